/* Stand-in for the hosting platform: entity metadata made from the entity name alone. */
package kd.bos.dataentity.metadata;

public class DataEntityType implements IDataEntityType {

    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return "t_" + name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

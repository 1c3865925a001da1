/* Stand-in for the hosting platform: the metadata of an entity (name, table alias, display name). */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    String getAlias();

    /** Its toString() is what messages show. */
    String getDisplayName();
}

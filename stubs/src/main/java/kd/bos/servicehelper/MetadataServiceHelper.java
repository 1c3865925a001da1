/* Stand-in for the hosting platform: entity metadata, made from the entity name. */
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;

public class MetadataServiceHelper {

    public static IDataEntityType getDataEntityType(String entityName) {
        return new DataEntityType(entityName);
    }
}

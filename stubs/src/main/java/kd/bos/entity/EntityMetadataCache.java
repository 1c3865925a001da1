/* Stand-in for the hosting platform: cached entity metadata, made from the entity name. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityMetadataCache {

    public static IDataEntityType getDataEntityType(String entityName) {
        return new DataEntityType(entityName);
    }
}

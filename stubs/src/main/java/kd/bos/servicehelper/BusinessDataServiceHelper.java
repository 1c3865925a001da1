/* Stand-in for the hosting platform: loads whole records from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /** Copies of the matching records in insert order; all fields are loaded whatever is asked. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = MemoryStore.find(entity, filters);
        return found.toArray(new DynamicObject[0]);
    }

    /** The record with that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        List<DynamicObject> found = MemoryStore.find(entity, new QFilter("id", "=", pk).toArray());
        return found.isEmpty() ? null : found.get(0);
    }
}

/* Stand-in for the hosting platform, host side: fills, reads and clears the in-memory stand-ins. */
package kd.bos.stub;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class StubStore {

    private StubStore() {
    }

    /**
     * Clears the records, the operation log, the distributed cache, the app caches, the calling
     * thread's ThreadCache and the gray-licence entries (services registered with
     * DispatchServiceHelper stay).
     */
    public static void reset() {
        MemoryStore.reset();
    }

    /** Copies of the stored records of the entity, in insert order. */
    public static List<DynamicObject> all(String entity) {
        return MemoryStore.find(entity, null);
    }

    /** Same as SaveServiceHelper.save. */
    public static void put(DynamicObject... records) {
        SaveServiceHelper.save(records);
    }
}

/* Stand-in for the hosting platform: saves records into the in-memory store. */
package kd.bos.servicehelper.operation;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.stub.MemoryStore;

public class SaveServiceHelper {

    private static long lastCreateTime;

    /**
     * Gives new records and entry rows ids from DB.genLongId, stamps "createtime" when absent, and
     * stores copies (a record whose id is stored already is replaced). Returns the saved objects.
     */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            giveIds(obj);
            if (obj.get("createtime") == null) {
                obj.set("createtime", now());
            }
            MemoryStore.store(obj);
        }
        return objects;
    }

    /** Replaces the stored record with the same id; nothing is stored when there is none. */
    public static void update(DynamicObject obj) {
        giveIds(obj);
        MemoryStore.replace(obj);
    }

    private static void giveIds(DynamicObject obj) {
        Object id = obj.get("id");
        if (id == null || "0".equals(id.toString()) || id.toString().trim().isEmpty()) {
            obj.set("id", DB.genLongId(obj.getDataEntityType().getAlias()));
        }
        for (String name : obj.getPropertyNames()) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                    giveIds(row);
                }
            }
        }
    }

    /** Now, but later than the previous stamp, so that "createtime" orders saves. */
    private static synchronized Date now() {
        lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
        return new Date(lastCreateTime);
    }
}

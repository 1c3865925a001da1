/* Stand-in for the hosting platform: the handle of a transaction begun by TX. */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> before;
    private boolean rollback;

    TXHandle(Map<String, List<DynamicObject>> before) {
        this.before = before;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback && before != null) {
            MemoryStore.restore(before);
        }
    }
}

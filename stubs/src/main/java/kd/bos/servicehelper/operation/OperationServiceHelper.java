/*
 * Stand-in for the hosting platform: runs an operation on stored records. "delete" removes them,
 * other operations change nothing; every call is kept in a log the host can read.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.MemoryStore;

public class OperationServiceHelper {

    private static final List<Call> LOG = Collections.synchronizedList(new ArrayList<Call>());

    static {
        MemoryStore.onReset(new Runnable() {
            @Override
            public void run() {
                LOG.clear();
            }
        });
    }

    /** Host: one logged call. */
    public static final class Call {
        public final String op;
        public final String entity;
        public final List<Object> ids;
        public final Map<String, String> options;

        private Call(String op, String entity, List<Object> ids, Map<String, String> options) {
            this.op = op;
            this.entity = entity;
            this.ids = ids;
            this.options = options;
        }

        @Override
        public String toString() {
            return op + " " + entity + " " + ids + " " + options;
        }
    }

    /** Fails, changing nothing, when an id is not stored; with "onlyvalidate"="true" nothing changes. */
    public static OperationResult executeOperate(String op, String entity, Object[] ids, OperateOption option) {
        List<Object> idList = ids == null ? Collections.emptyList() : Arrays.asList(ids.clone());
        Map<String, String> options = option == null ? Collections.<String, String>emptyMap() : option.getVariables();
        LOG.add(new Call(op, entity, Collections.unmodifiableList(idList), Collections.unmodifiableMap(options)));
        for (Object id : idList) {
            if (!MemoryStore.exists(entity, id)) {
                return new OperationResult(false, op + " failed: " + entity + " record " + id + " does not exist.");
            }
        }
        if ("delete".equals(op) && !"true".equals(options.get("onlyvalidate"))) {
            for (Object id : idList) {
                MemoryStore.delete(entity, id);
            }
        }
        return new OperationResult(true, op + " succeeded: " + idList.size() + " record(s).");
    }

    /** Host: the calls so far, oldest first. */
    public static List<Call> getLog() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }
}

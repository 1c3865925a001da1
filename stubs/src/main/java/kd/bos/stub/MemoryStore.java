/*
 * Stand-in for the hosting platform's database: the records of all entities, in memory, used by the
 * store helpers (BusinessDataServiceHelper, QueryServiceHelper, SaveServiceHelper, OperationServiceHelper).
 * Records go in and come out as copies (entry rows copied, referenced objects shared).
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, List<DynamicObject>> RECORDS = new LinkedHashMap<>();
    /** What else StubStore.reset() clears: registered by the stand-ins that keep state. */
    private static final List<Runnable> RESET_HOOKS = new CopyOnWriteArrayList<>();

    private MemoryStore() {
    }

    public static void onReset(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    static void reset() {
        synchronized (RECORDS) {
            RECORDS.clear();
        }
        for (Runnable hook : RESET_HOOKS) {
            hook.run();
        }
    }

    /** Copies of the stored records of the entity meeting every filter, in insert order. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        synchronized (RECORDS) {
            for (DynamicObject record : rows(entity)) {
                if (matches(record, filters)) {
                    found.add(copy(record));
                }
            }
        }
        return found;
    }

    /** Stores a copy: in place of the record with the same id, or appended when there is none. */
    public static void store(DynamicObject record) {
        synchronized (RECORDS) {
            List<DynamicObject> rows = rows(record.getDataEntityType().getName());
            int at = indexOf(rows, record.get("id"));
            if (at < 0) {
                rows.add(copy(record));
            } else {
                rows.set(at, copy(record));
            }
        }
    }

    /** Replaces the stored record with the same id; false when there is none. */
    public static boolean replace(DynamicObject record) {
        synchronized (RECORDS) {
            List<DynamicObject> rows = rows(record.getDataEntityType().getName());
            int at = indexOf(rows, record.get("id"));
            if (at >= 0) {
                rows.set(at, copy(record));
            }
            return at >= 0;
        }
    }

    public static boolean exists(String entity, Object id) {
        synchronized (RECORDS) {
            return indexOf(rows(entity), id) >= 0;
        }
    }

    public static void delete(String entity, Object id) {
        synchronized (RECORDS) {
            List<DynamicObject> rows = rows(entity);
            int at = indexOf(rows, id);
            if (at >= 0) {
                rows.remove(at);
            }
        }
    }

    /** For TX rollback: a copy of everything stored. */
    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> saved = new LinkedHashMap<>();
        synchronized (RECORDS) {
            for (Map.Entry<String, List<DynamicObject>> e : RECORDS.entrySet()) {
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject record : e.getValue()) {
                    rows.add(copy(record));
                }
                saved.put(e.getKey(), rows);
            }
        }
        return saved;
    }

    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        synchronized (RECORDS) {
            RECORDS.clear();
            RECORDS.putAll(snapshot);
        }
    }

    /** Entry collections are copied row by row; everything else (references too) is shared. */
    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType().getName());
        for (String name : record.getPropertyNames()) {
            Object value = record.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row == null ? null : copy(row));
                }
            } else {
                copy.set(name, value);
            }
        }
        return copy;
    }

    private static List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = RECORDS.get(entity);
        if (rows == null) {
            rows = new ArrayList<>();
            RECORDS.put(entity, rows);
        }
        return rows;
    }

    /** Whether the record meets every filter (null filters are skipped). */
    public static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int indexOf(List<DynamicObject> rows, Object id) {
        QFilter byId = new QFilter("id", "=", id);
        for (int i = 0; i < rows.size(); i++) {
            if (byId.test(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }
}

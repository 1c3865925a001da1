/* Stand-in for the hosting platform: flat query rows ("PlainObject") over the in-memory store. */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return query(entity, fields, filters, orderBy, -1);
    }

    /**
     * One row per matching record keyed by the selected names as written, or one per entry row when
     * an "entry.x" field is selected, for the rows that meet the filters; a referenced object is
     * given as its id. orderBy such as
     * "createtime desc, id"; a negative top means no limit.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> names = split(fields);
        List<DynamicObject[]> pairs = new ArrayList<>();
        for (DynamicObject record : MemoryStore.find(entity, filters)) {
            DynamicObjectCollection entries = entryOf(record, names);
            if (entries == null || entries.isEmpty()) {
                pairs.add(new DynamicObject[] {record, null});
            } else {
                for (DynamicObject row : entries) {
                    if (holdsForRow(record, entries, row, filters)) {
                        pairs.add(new DynamicObject[] {record, row});
                    }
                }
            }
        }
        for (String order : reversed(split(orderBy))) {
            String[] parts = order.split("\\s+");
            final String field = parts[0];
            final boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            Collections.sort(pairs, new Comparator<DynamicObject[]>() {
                @Override
                public int compare(DynamicObject[] a, DynamicObject[] b) {
                    int c = compareValues(valueOf(a, field), valueOf(b, field));
                    return desc ? -c : c;
                }
            });
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject[] pair : pairs) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject out = new DynamicObject("PlainObject");
            for (String name : names) {
                out.set(name, valueOf(pair, name));
            }
            result.add(out);
        }
        return result;
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<String> split(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    private static List<String> reversed(List<String> list) {
        Collections.reverse(list);
        return list;
    }

    /** The entry collection of the first selected "entry.x" field (null when none is selected). */
    private static DynamicObjectCollection entryOf(DynamicObject record, List<String> names) {
        for (String name : names) {
            int dot = name.indexOf('.');
            if (dot > 0 && record.get(name.substring(0, dot)) instanceof DynamicObjectCollection) {
                return (DynamicObjectCollection) record.get(name.substring(0, dot));
            }
        }
        return null;
    }

    /** Whether the filters hold for the record with its entry cut to the one row. */
    private static boolean holdsForRow(DynamicObject record, DynamicObjectCollection entries, DynamicObject row,
            QFilter[] filters) {
        DynamicObject cut = new DynamicObject(record.getDataEntityType().getName());
        for (String name : record.getPropertyNames()) {
            if (record.get(name) == entries) {
                cut.getDynamicObjectCollection(name).add(row);
            } else {
                cut.set(name, record.get(name));
            }
        }
        return MemoryStore.matches(cut, filters);
    }

    /** The field's value for a (record, entry row) pair; entry fields read the row. */
    private static Object valueOf(DynamicObject[] pair, String name) {
        DynamicObject record = pair[0];
        Object value;
        int dot = name.indexOf('.');
        if (dot > 0 && record.get(name.substring(0, dot)) instanceof DynamicObjectCollection) {
            DynamicObjectCollection entries = (DynamicObjectCollection) record.get(name.substring(0, dot));
            DynamicObject row = pair[1];
            value = row != null && entries.contains(row) ? row.get(name.substring(dot + 1)) : null;
        } else {
            value = record.get(name);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}

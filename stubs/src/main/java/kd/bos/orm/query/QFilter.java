/* Stand-in for the hosting platform: a query condition, evaluated in memory by the stand-in store. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;

/**
 * Only "=", "!=", "in" and "not in" are accepted, and any other compare throws KDBizException,
 * whereas the platform's QFilter also takes compares such as ">" or "like"; here the condition is
 * checked in memory through test, and joined conditions fold strictly left to right, so
 * a.or(b).and(c) means (a or b) and c.
 */
public class QFilter {

    private static final List<String> COMPARES = Arrays.asList("=", "!=", "in", "not in");

    private final String property;
    private final String cp;
    private final Object value;
    /** Further conditions, folded left to right: true = and, false = or. */
    private final List<QFilter> links = new ArrayList<>();
    private final List<Boolean> linkIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        if (!COMPARES.contains(this.cp)) {
            throw new KDBizException("QFilter stand-in: unsupported compare '" + cp + "'");
        }
    }

    public QFilter and(QFilter other) {
        links.add(other);
        linkIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        links.add(other);
        linkIsAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Stand-in store: whether the record meets this condition and the ones joined to it. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (int i = 0; i < links.size(); i++) {
            if (linkIsAnd.get(i)) {
                result = result && links.get(i).test(record);
            } else {
                result = result || links.get(i).test(record);
            }
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        for (Object v : valuesAt(record, property)) {
            boolean found = false;
            for (Object wanted : wantedValues()) {
                if (same(v, wanted)) {
                    found = true;
                    break;
                }
            }
            if (found == (cp.equals("=") || cp.equals("in"))) {
                return true;
            }
        }
        return false;
    }

    private List<Object> wantedValues() {
        if (cp.equals("=") || cp.equals("!=")) {
            return Collections.singletonList(value);
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** The values a path reaches: one for a field or reference, one per row through an entry. */
    private static List<Object> valuesAt(DynamicObject obj, String path) {
        if (obj == null) {
            return Collections.singletonList(null);
        }
        int dot = path.indexOf('.');
        if (obj.containsProperty(path) || dot < 0) {
            return Collections.singletonList(obj.get(path));
        }
        Object head = obj.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) head) {
                all.addAll(valuesAt(row, rest));
            }
            return all;
        }
        return valuesAt(head instanceof DynamicObject ? (DynamicObject) head : null, rest);
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).get("id") : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).get("id") : b;
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return toDecimal((Number) a).compareTo(toDecimal((Number) b)) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static BigDecimal toDecimal(Number n) {
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return new BigDecimal(n.toString());
    }
}

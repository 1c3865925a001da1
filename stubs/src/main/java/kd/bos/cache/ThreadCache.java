/* Stand-in for the hosting platform: values kept for the current thread. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.stub.MemoryStore;

public class ThreadCache {

    private static final ThreadLocal<Map<Object, Object>> VALUES = new ThreadLocal<Map<Object, Object>>() {
        @Override
        protected Map<Object, Object> initialValue() {
            return new HashMap<>();
        }
    };

    static {
        MemoryStore.onReset(new Runnable() {
            @Override
            public void run() {
                VALUES.remove();
            }
        });
    }

    public static void put(Object key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object get(Object key) {
        return VALUES.get().get(key);
    }

    public static boolean exists(Object key) {
        return VALUES.get().containsKey(key);
    }

    public static void remove(Object key) {
        VALUES.get().remove(key);
    }
}

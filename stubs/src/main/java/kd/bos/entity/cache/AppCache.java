/* Stand-in for the hosting platform: per-app caches, kept in memory. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.stub.MemoryStore;

public class AppCache {

    private static final Map<String, MemoryAppCache> CACHES = new ConcurrentHashMap<>();

    static {
        MemoryStore.onReset(new Runnable() {
            @Override
            public void run() {
                // Callers may hold a cache in a static field: empty each one, keep the instances.
                for (MemoryAppCache cache : CACHES.values()) {
                    cache.values.clear();
                }
            }
        });
    }

    public static IAppCache get(String app) {
        MemoryAppCache cache = CACHES.get(app);
        if (cache == null) {
            CACHES.putIfAbsent(app, new MemoryAppCache());
            cache = CACHES.get(app);
        }
        return cache;
    }

    private static final class MemoryAppCache implements IAppCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}

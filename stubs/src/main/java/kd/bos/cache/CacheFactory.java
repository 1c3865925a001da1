/* Stand-in for the hosting platform: hands out the distributed cache, kept in memory here. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.stub.MemoryStore;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final MemoryCache CACHE = new MemoryCache();

    static {
        MemoryStore.onReset(new Runnable() {
            @Override
            public void run() {
                CACHE.entries.clear();
            }
        });
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return CACHE;
    }

    private static final class MemoryCache implements DistributeSessionlessCache {

        /** key -> {value, expiry in epoch millis}. */
        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public void put(String key, String value) {
            entries.put(key, new Object[] {value, Long.MAX_VALUE});
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            put(key, value, timeoutSeconds, TimeUnit.SECONDS);
        }

        @Override
        public void put(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }

        @Override
        public String get(String key) {
            Object[] entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] <= System.currentTimeMillis()) {
                entries.remove(key, entry);
                return null;
            }
            return (String) entry[0];
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    }
}

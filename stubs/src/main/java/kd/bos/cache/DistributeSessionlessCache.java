/* Stand-in for the hosting platform: the distributed key/value cache whose entries expire. */
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

public interface DistributeSessionlessCache {

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    void put(String key, String value, int timeout, TimeUnit unit);

    /** Null when absent or expired. */
    String get(String key);

    void remove(String key);
}

/*
 * Gives the platform's distributed sessionless cache.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class TmcCacheHelper {

    /**
     * Fetches the distributed sessionless cache from the common cache factory on every call; this
     * helper keeps no reference of its own.
     */
    public static DistributeSessionlessCache getSessionlessCacheInstance() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }
}

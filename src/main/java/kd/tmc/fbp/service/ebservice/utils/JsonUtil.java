/*
 * JSON conversion of bank messages through fastjson.
 */
package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}

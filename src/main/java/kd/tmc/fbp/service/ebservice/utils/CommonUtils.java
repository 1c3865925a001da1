/*
 * Formatting of bank messages for the log.
 */
package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class CommonUtils {

    /**
     * JSON text indented for reading; text that is not JSON (or null) is returned as it is.
     */
    public static String prettyJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.toJSONString(JSON.parse(json), true);
        } catch (JSONException e) {
            return json;
        }
    }
}

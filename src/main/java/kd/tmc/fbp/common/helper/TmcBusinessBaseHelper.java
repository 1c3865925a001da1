/*
 * Small conversions shared by the business services.
 */
package kd.tmc.fbp.common.helper;

import java.util.Base64;

public class TmcBusinessBaseHelper {

    public static String toBase64String(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}

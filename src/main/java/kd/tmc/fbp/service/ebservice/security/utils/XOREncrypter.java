/*
 * Reverses the storage encoding of key material: Base64 text whose bytes were XOR-ed, cyclically,
 * with the bytes of the customer key.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class XOREncrypter {

    public static byte[] decode(String key, String text) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            throw new IllegalArgumentException("empty customer key");
        }
        byte[] bytes = Base64.getDecoder().decode(text);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return bytes;
    }
}

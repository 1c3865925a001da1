/*
 * Envelope ciphers shared by the request and response utilities. Data: AES-128-GCM under the
 * first 16 bytes of SHA-256 of the key text, Base64 of (12-byte IV + ciphertext). Key text: RSA
 * OAEP (SHA-256), Base64.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every method here takes and returns text: bytes cross this class only as Base64 or UTF-8.
 */
final class EBCipher {

    private static final String AES = "AES/GCM/NoPadding";
    private static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    /**
     * 12 bytes is the IV length GCM takes directly; the 128 given with it below is the tag length
     * in bits.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Shared across calls. Each encryption draws a new IV, since reusing an IV under the same key
     * breaks GCM.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    static String aesEncrypt(String keyText, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(keyText), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // copyOf puts the IV first and zero-fills up to the full length, then arraycopy writes the
        // ciphertext and tag after it. For example, 5 plain bytes become 21 encrypted bytes, so
        // the output is 33 bytes.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String aesDecrypt(String keyText, String data) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(data);
        // Input of 12 bytes or fewer cannot hold an IV and a tag, so it is rejected here. Data
        // that was altered or uses the wrong key fails later, in doFinal, with
        // AEADBadTagException. Text that is not Base64 throws IllegalArgumentException instead.
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("encrypted data too short");
        }
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, aesKey(keyText), new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    static String rsaEncrypt(Key publicKey, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // OAEP with SHA-256 caps the plaintext: with a 2048-bit key, 256 - 2*32 - 2 = 190 bytes of
        // UTF-8 key text.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String rsaDecrypt(Key privateKey, String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String keyText) throws GeneralSecurityException {
        // Any key text yields a 16-byte AES-128 key: the first half of its 32-byte SHA-256. The
        // same text gives the same key on both sides, and a null text throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}

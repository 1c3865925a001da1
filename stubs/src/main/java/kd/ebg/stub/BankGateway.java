/*
 * Stand-in for the bank gateway (EBG) that the RPC path reaches through DispatchServiceHelper
 * (cloud "ebg", apps "aqap", "receipt", "note"; method = service name; argument = the request
 * JSON; answer = ApiResult JSON whose data is the reply envelope). It checks the customer's
 * signature in the one algorithm it is set to expect, decrypts the data with its own key, answers
 * the business request, encrypts the answer for the customer and signs it. Wire format as the
 * customer side: AES-128-GCM under SHA-256(key text)[0..16] with the 12-byte IV in front, the key
 * text RSA-OAEP(SHA-256), all Base64.
 */
package kd.ebg.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Answers gateway calls in-process: aqapService, receiptService and noteService all pass the
 * request JSON to handle, which finds the registered certificate by customerID, rejects any
 * signAlgorithm other than the one set by expectAlgorithm, and verifies signData over the
 * customerID, timestamp, encryptAlgorithm, encryptKey, signAlgorithm and data fields joined in
 * that order. Only after that check passes is the data decrypted and answered. Once the request
 * has parsed, every outcome returns as ApiResult JSON, including security or runtime exceptions
 * from the checks. Its data holds either the signed, encrypted reply or a failure with a
 * responseCode and a responseMsg.
 */
public class BankGateway {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final BankKeys keys;
    private final Map<String, Certificate> customers = new ConcurrentHashMap<>();
    private volatile String expectedAlgorithm = "SHA256withRSA";

    public BankGateway(BankKeys keys) {
        this.keys = keys;
    }

    /** Host: the certificate the customer's signatures are checked against. */
    public BankGateway registerCustomer(String customerId, Certificate certificate) {
        customers.put(customerId, certificate);
        return this;
    }

    /** Host: the only signature algorithm accepted. */
    public BankGateway expectAlgorithm(String algorithm) {
        this.expectedAlgorithm = algorithm;
        return this;
    }

    /** Host: makes this gateway the one DispatchServiceHelper reaches. */
    public BankGateway register() {
        DispatchServiceHelper.register("aqap", "aqapService", this);
        DispatchServiceHelper.register("receipt", "receiptService", this);
        DispatchServiceHelper.register("note", "noteService", this);
        return this;
    }

    public String aqapService(String requestJson) {
        return handle(requestJson);
    }

    public String receiptService(String requestJson) {
        return handle(requestJson);
    }

    public String noteService(String requestJson) {
        return handle(requestJson);
    }

    private String handle(String requestJson) {
        JSONObject request = JSON.parseObject(requestJson);
        Certificate certificate = customers.get(String.valueOf(request.getString("customerID")));
        String algorithm = request.getString("signAlgorithm");
        String signed = request.getString("customerID") + request.getString("timestamp") + request.getString("encryptAlgorithm")
                + request.getString("encryptKey") + algorithm + request.getString("data");
        ApiResult result = new ApiResult();
        try {
            if (certificate == null) {
                result.setData(failure("auth_error", "unknown customer " + request.getString("customerID")));
            } else if (!expectedAlgorithm.equals(algorithm)
                    || !verify(algorithm, certificate.getPublicKey(), signed, request.getString("signData"))) {
                result.setData(failure("security_error", "EBGCLOUD_KD_000003: signature check failed"));
            } else {
                result.setData(encryptedAnswer(request, certificate.getPublicKey(), algorithm));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            result.setData(failure("decrypt_error", "request cannot be decrypted: " + e));
        }
        return JSON.toJSONString(result);
    }

    private JSONObject encryptedAnswer(JSONObject request, PublicKey customerKey, String algorithm) throws GeneralSecurityException {
        String plain = aes(Cipher.DECRYPT_MODE, rsa(Cipher.DECRYPT_MODE, keys.privateKey, request.getString("encryptKey")),
                request.getString("data"));
        String keyText = new BigInteger(60, RANDOM).toString(36);
        JSONObject response = new JSONObject();
        response.put("responseCode", "success");
        response.put("data", aes(Cipher.ENCRYPT_MODE, keyText, answer(JSON.parseObject(plain)).toJSONString()));
        response.put("encryptKey", rsa(Cipher.ENCRYPT_MODE, customerKey, keyText));
        response.put("signData", sign(algorithm, keys.privateKey,
                "success" + response.getString("encryptKey") + response.getString("data")));
        response.put("version", "1.0");
        return response;
    }

    private static JSONObject failure(String code, String message) {
        JSONObject response = new JSONObject();
        response.put("responseCode", code);
        response.put("responseMsg", message);
        return response;
    }

    /** The business answer: "ping" gets the request's header and an empty body, other types an "exception". */
    static JSONObject answer(JSONObject request) {
        JSONObject header = request.getJSONObject("header");
        String bizType = header == null ? null : header.getString("bizType");
        JSONObject answer = new JSONObject();
        answer.put("header", header);
        if ("ping".equals(bizType)) {
            answer.put("body", new JSONObject());
        } else {
            JSONObject exception = new JSONObject();
            exception.put("errorCode", "unsupported_biztype");
            exception.put("message", "business type not served: " + bizType);
            answer.put("exception", exception);
        }
        return answer;
    }

    static boolean verify(String algorithm, PublicKey key, String content, String sign) throws GeneralSecurityException {
        if (sign == null) {
            return false;
        }
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    private static String sign(String algorithm, PrivateKey key, String content) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String rsa(int mode, Key key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(mode, key);
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String aes(int mode, String keyText, String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 12 + encrypted.length);
            System.arraycopy(encrypted, 0, out, 12, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        }
        byte[] in = Base64.getDecoder().decode(text);
        cipher.init(mode, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}

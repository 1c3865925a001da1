/*
 * Decrypts a bank reply: first its key with the customer's private key, then its data under that key.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.security.GeneralSecurityException;

import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

public class AESDencryptUtil {

    /** The key travels RSA-encrypted whatever the signature algorithm, so signAlgorithm does not change it. */
    public static void getDecryptSkey(EBServiceResponse response, String signAlgorithm) throws GeneralSecurityException {
        EBKeyMaterial keys = EBKeyMaterial.load();
        response.setEncryptKey(EBCipher.rsaDecrypt(keys.customerKey, response.getEncryptKey()));
    }

    public static void getAESDecrypt(EBServiceResponse response) throws GeneralSecurityException {
        response.setData(EBCipher.aesDecrypt(response.getEncryptKey(), response.getData()));
    }
}

/*
 * Encrypts an outgoing request: the data under the request's random key, then that key for the
 * bank gateway (its certificate's public key). Call setEncrypt before setEncryptSKey.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.security.GeneralSecurityException;

import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

public class AESEncryptUtil {

    public static void setEncrypt(EBServiceRequest request) throws GeneralSecurityException {
        request.setData(EBCipher.aesEncrypt(request.getEncryptKey(), request.getData()));
    }

    public static void setEncryptSKey(EBServiceRequest request) throws GeneralSecurityException {
        EBKeyMaterial keys = EBKeyMaterial.load();
        request.setEncryptKey(EBCipher.rsaEncrypt(keys.bankCertificate.getPublicKey(), request.getEncryptKey()));
    }
}

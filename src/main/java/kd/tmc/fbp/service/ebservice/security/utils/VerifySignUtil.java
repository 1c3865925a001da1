/*
 * Checks the bank gateway's signature on a reply, against the certificate in "cafile_tag", over the
 * joined responseCode, encryptKey and data (UTF-8) as received.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import kd.tmc.fbp.service.ebservice.security.impl.EBSecurityFactory;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

public class VerifySignUtil {

    public static boolean verifyRequest(EBServiceResponse response, String signAlgorithm) throws GeneralSecurityException {
        String content = response.getResponseCode() + response.getEncryptKey() + response.getData();
        EBKeyMaterial keys = EBKeyMaterial.load();
        return EBSecurityFactory.INSTANCE.getEBSignature(signAlgorithm, null, keys.bankCertificate.getPublicKey().getEncoded())
                .verify(content.getBytes(StandardCharsets.UTF_8), response.getSignData());
    }
}

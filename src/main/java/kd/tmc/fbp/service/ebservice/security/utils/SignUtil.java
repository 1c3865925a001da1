/*
 * Signs an outgoing request with the customer's private key, in the request's sign algorithm,
 * over the joined customerID, timestamp, encryptAlgorithm, encryptKey, signAlgorithm and data
 * (UTF-8). Returns the Base64 signature.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import kd.tmc.fbp.service.ebservice.security.impl.EBSecurityFactory;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

public class SignUtil {

    public static String signRequest(EBServiceRequest request) throws GeneralSecurityException {
        String content = new StringBuilder().append(request.getCustomerID()).append(request.getTimestamp())
                .append(request.getEncryptAlgorithm()).append(request.getEncryptKey())
                .append(request.getSignAlgorithm()).append(request.getData()).toString();
        EBKeyMaterial keys = EBKeyMaterial.load();
        return EBSecurityFactory.INSTANCE.getEBSignature(request.getSignAlgorithm(), keys.customerKey.getEncoded(), null)
                .sign(content.getBytes(StandardCharsets.UTF_8));
    }
}

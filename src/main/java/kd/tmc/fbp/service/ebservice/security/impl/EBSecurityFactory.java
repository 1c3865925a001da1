/*
 * Makes RSA signers from encoded keys: the private key in PKCS8, the public key in X.509
 * (SubjectPublicKeyInfo) encoding. Either may be null when only the other operation is needed.
 */
package kd.tmc.fbp.service.ebservice.security.impl;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;

public enum EBSecurityFactory {
    INSTANCE;

    public ISignature getEBSignature(String algorithm, byte[] privateKeyBytes, byte[] publicKeyBytes)
            throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = privateKeyBytes == null ? null
                : keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
        PublicKey publicKey = publicKeyBytes == null ? null
                : keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        return new RSASignature(algorithm, privateKey, publicKey);
    }
}

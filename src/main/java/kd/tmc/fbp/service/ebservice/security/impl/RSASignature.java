/*
 * JCA signature in one algorithm (e.g. SHA256withRSA) over a given key pair.
 */
package kd.tmc.fbp.service.ebservice.security.impl;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;

/**
 * Package-private, so code outside this package gets instances through EBSecurityFactory, which
 * passes null for whichever key it was not given.
 */
class RSASignature implements ISignature {

    private final String algorithm;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    RSASignature(String algorithm, PrivateKey privateKey, PublicKey publicKey) {
        this.algorithm = algorithm;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    @Override
    public String sign(byte[] content) throws GeneralSecurityException {
        // A fresh Signature on each call, so calls on one instance share no Signature state.
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(privateKey);
        signature.update(content);
        // Standard Base64 with padding, the form that verify decodes.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** A sign that is not Base64 text fails the check like a wrong one. */
    @Override
    public boolean verify(byte[] content, String sign) throws GeneralSecurityException {
        // A null sign returns false before the algorithm is looked up, so an unknown algorithm
        // goes unreported on this path.
        if (sign == null) {
            return false;
        }
        byte[] signBytes;
        try {
            signBytes = Base64.getDecoder().decode(sign);
        } catch (IllegalArgumentException e) {
            return false;
        }
        Signature signature = Signature.getInstance(algorithm);
        // Problems with the key or algorithm still throw GeneralSecurityException instead of
        // returning false.
        signature.initVerify(publicKey);
        signature.update(content);
        return signature.verify(signBytes);
    }
}

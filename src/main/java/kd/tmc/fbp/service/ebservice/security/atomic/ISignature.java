/*
 * A signer/verifier bound to one algorithm and key pair; signatures travel as Base64 text.
 */
package kd.tmc.fbp.service.ebservice.security.atomic;

import java.security.GeneralSecurityException;

public interface ISignature {

    String sign(byte[] content) throws GeneralSecurityException;

    boolean verify(byte[] content, String sign) throws GeneralSecurityException;
}

/*
 * Key material or encryption of a bank exchange failed.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class BESecurityException extends KDException {

    public BESecurityException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

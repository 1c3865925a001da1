/*
 * A bank exchange failed in a way that may have reached the bank (not rolled back: the outcome is not certain).
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EBBizNCException extends KDException {

    public EBBizNCException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBBizNCException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}

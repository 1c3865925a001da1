/*
 * A bank exchange failure the business may roll back: the bank is known not to have acted.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EBRollBackableException extends KDException {

    public EBRollBackableException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

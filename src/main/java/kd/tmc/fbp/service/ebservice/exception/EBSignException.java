/*
 * Signing a bank request or checking a bank signature failed.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EBSignException extends KDException {

    public EBSignException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

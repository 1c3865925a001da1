/*
 * The bank-enterprise service could not be reached, or refused the token or login.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EBConnectException extends KDException {

    public EBConnectException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBConnectException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}

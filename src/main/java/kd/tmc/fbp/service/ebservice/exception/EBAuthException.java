/*
 * The bank-enterprise service refused the customer's authentication.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EBAuthException extends KDException {

    public EBAuthException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

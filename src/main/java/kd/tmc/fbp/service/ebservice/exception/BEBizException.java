/*
 * The bank-enterprise service configuration does not allow the call.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class BEBizException extends KDException {

    public BEBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

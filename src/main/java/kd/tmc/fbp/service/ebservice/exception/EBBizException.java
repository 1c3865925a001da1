/*
 * A pre-processing failure: the bank never got the request, so it can be rolled back.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

public class EBBizException extends EBRollBackableException {

    public EBBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}

/*
 * Error codes of a bank exchange: an empty or failed reply, connection and signature failures,
 * and the stage the gateway reports a failure in. "%s" takes the message the caller passes.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class EBBizErrorCode {

    /**
     * Each method builds a new ErrorCode on every call and loads its text through ResManager; the
     * code string, not the object, identifies the error.
     */
    public ErrorCode RESPONSE_ISNULL() {
        return new ErrorCode("EBBIZ_RESPONSE_ISNULL", ResManager.loadKDString("银企服务没有返回数据。", "EBBizErrorCode_0", "tmc-fbp-mservice"));
    }

    /**
     * The text keeps a literal %s, so whoever raises it must pass the message argument, as
     * NewEBRequestHandler does with the caught exception's message.
     */
    public ErrorCode CONNECT() {
        return new ErrorCode("EBBIZ_CONNECT", ResManager.loadKDString("连接银企服务失败：%s", "EBBizErrorCode_1", "tmc-fbp-mservice"));
    }

    public ErrorCode SIGN() {
        return new ErrorCode("EBBIZ_SIGN", ResManager.loadKDString("银企服务签名失败：%s", "EBBizErrorCode_2", "tmc-fbp-mservice"));
    }

    public ErrorCode RESPONSE() {
        return new ErrorCode("EBBIZ_RESPONSE", ResManager.loadKDString("银企服务返回失败：%s", "EBBizErrorCode_3", "tmc-fbp-mservice"));
    }

    /**
     * This text has no placeholder and takes no argument; EC_ISNULL_P below is the form to use
     * when a message is passed.
     */
    public ErrorCode EC_ISNULL() {
        return new ErrorCode("EBBIZ_EC_ISNULL", ResManager.loadKDString("银企服务返回异常，但没有错误码和异常信息。", "EBBizErrorCode_4", "tmc-fbp-mservice"));
    }

    public ErrorCode EC_ISNULL_P() {
        return new ErrorCode("EBBIZ_EC_ISNULL_P", ResManager.loadKDString("银企服务返回异常：%s", "EBBizErrorCode_5", "tmc-fbp-mservice"));
    }

    /**
     * Of the stage codes, only this text says the bank did not receive the request.
     */
    public ErrorCode PRE_PROCESS() {
        return new ErrorCode("EBBIZ_PRE_PROCESS", ResManager.loadKDString("银企服务预处理异常，银行未收到请求：%s", "EBBizErrorCode_6", "tmc-fbp-mservice"));
    }

    public ErrorCode PROCESSING() {
        return new ErrorCode("EBBIZ_PROCESSING", ResManager.loadKDString("银企服务处理异常：%s", "EBBizErrorCode_7", "tmc-fbp-mservice"));
    }

    public ErrorCode AFTER_PROCESS() {
        return new ErrorCode("EBBIZ_AFTER_PROCESS", ResManager.loadKDString("银企服务后处理异常：%s", "EBBizErrorCode_8", "tmc-fbp-mservice"));
    }

    public ErrorCode UNKNOWN_BATCH() {
        return new ErrorCode("EBBIZ_UNKNOWN_BATCH", ResManager.loadKDString("银企服务未知批次：%s", "EBBizErrorCode_9", "tmc-fbp-mservice"));
    }

    /**
     * Like the stage texts above, this one needs one argument for its %s.
     */
    public ErrorCode EC_UNKNOW() {
        return new ErrorCode("EBBIZ_EC_UNKNOW", ResManager.loadKDString("银企服务返回未知错误：%s", "EBBizErrorCode_10", "tmc-fbp-mservice"));
    }
}

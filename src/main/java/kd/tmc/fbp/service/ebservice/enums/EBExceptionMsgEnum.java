/*
 * Error codes the bank cloud answers with, each with its user message. Lookups turn a code, or a
 * bank message that carries one, into a platform ErrorCode whose code is the code text, so codes
 * can be compared with equals.
 */
package kd.tmc.fbp.service.ebservice.enums;

import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

public enum EBExceptionMsgEnum {

    EBGCLOUD_KD_000003("EBGCLOUD_KD_000003", new MultiLangEnumBridge("银企云验签失败，请检查签名算法与证书配置。", "EBExceptionMsgEnum_0", "tmc-fbp-mservice")),
    ACCTOKEN_ERROR("acctoken_error", new MultiLangEnumBridge("获取银企云应用令牌失败，请检查服务配置的appid与appsecret。", "EBExceptionMsgEnum_1", "tmc-fbp-mservice")),
    USER_ERROR("user_error", new MultiLangEnumBridge("银企云用户登录失败，请检查服务配置的登录用户。", "EBExceptionMsgEnum_2", "tmc-fbp-mservice")),
    URL_ERROR("url_error", new MultiLangEnumBridge("无法连接银企云服务地址，请检查服务配置。", "EBExceptionMsgEnum_3", "tmc-fbp-mservice")),
    EBGCLOUD_ERROR("ebgcloud_error", new MultiLangEnumBridge("银企云返回异常。", "EBExceptionMsgEnum_4", "tmc-fbp-mservice"));

    private final String errorCode;
    private final MultiLangEnumBridge message;

    EBExceptionMsgEnum(String errorCode, MultiLangEnumBridge message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public static ErrorCode getErrorCode(String code) {
        return getErrorCodeWithMessage(code, null);
    }

    /**
     * The entry's message for a known code, the general one for any other code; a non-empty
     * message is appended. The code is kept as given.
     */
    public static ErrorCode getErrorCodeWithMessage(String code, String message) {
        EBExceptionMsgEnum entry = EBGCLOUD_ERROR;
        for (EBExceptionMsgEnum value : values()) {
            if (value.errorCode.equals(code)) {
                entry = value;
            }
        }
        return new ErrorCode(code, withMessage(entry.message.loadKDString(), message));
    }

    /**
     * The entry whose code the bank's message carries (with that message appended when flag is
     * true); otherwise the general entry carrying the message.
     */
    public static ErrorCode getErrorCodeByCode(boolean flag, String responseMsg) {
        if (responseMsg != null) {
            for (EBExceptionMsgEnum value : values()) {
                if (value != EBGCLOUD_ERROR && responseMsg.contains(value.errorCode)) {
                    String text = value.message.loadKDString();
                    return new ErrorCode(value.errorCode, flag ? withMessage(text, responseMsg) : text);
                }
            }
        }
        return new ErrorCode(EBGCLOUD_ERROR.errorCode, withMessage(EBGCLOUD_ERROR.message.loadKDString(), responseMsg));
    }

    private static String withMessage(String text, String message) {
        return EmptyUtil.isEmpty(message) ? text : text + " " + message;
    }
}

/*
 * Error codes of calling the bank-enterprise service: building or reading an exchange, a missing
 * configuration, and the open-API token and login steps. "%s" takes the message the caller passes.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class EBErrorCode {

    public ErrorCode EB_BIZ_EXCEPTION() {
        return new ErrorCode("EB_BIZ_EXCEPTION", ResManager.loadKDString("银企服务请求异常：%s", "EBErrorCode_0", "tmc-fbp-mservice"));
    }

    public ErrorCode RESPONSE() {
        return new ErrorCode("EB_RESPONSE", ResManager.loadKDString("银企服务响应报文解析失败：%s", "EBErrorCode_1", "tmc-fbp-mservice"));
    }

    public ErrorCode CONFIGURE_NOTFOUND() {
        return new ErrorCode("EB_CONFIGURE_NOTFOUND", ResManager.loadKDString("没有找到启用的银企云服务配置。", "EBErrorCode_2", "tmc-fbp-mservice"));
    }

    public ErrorCode COMMON() {
        return new ErrorCode("EB_COMMON", ResManager.loadKDString("银企云连接异常：%s", "EBErrorCode_3", "tmc-fbp-mservice"));
    }

    public ErrorCode LOGIN_EXCEPTION() {
        return new ErrorCode("EB_LOGIN_EXCEPTION", ResManager.loadKDString("银企云登录失败：%s", "EBErrorCode_4", "tmc-fbp-mservice"));
    }
}

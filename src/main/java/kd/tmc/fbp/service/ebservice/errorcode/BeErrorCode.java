/*
 * Error codes of the bank-enterprise service configuration.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class BeErrorCode {

    public ErrorCode BE5000() {
        return new ErrorCode("BE5000", ResManager.loadKDString("没有启用的银企服务配置，请先启用银企服务配置。", "BeErrorCode_0", "tmc-fbp-mservice"));
    }

    /**
     * String.format fills the placeholder with serviceUrl right away, so the returned message is
     * already complete; a null serviceUrl shows as "null".
     */
    public ErrorCode TENANTID_ERROR(String serviceUrl) {
        return new ErrorCode("BE_TENANTID_ERROR", String.format(ResManager.loadKDString("银企服务配置不属于当前租户，不能连接服务地址：%s", "BeErrorCode_1", "tmc-fbp-mservice"), serviceUrl));
    }
}

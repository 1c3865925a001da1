/*
 * Runs a platform operation on records. With throwOnFail a failed operation raises a
 * KDBizException carrying the operation's message; the four-argument form throws too.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String operate, String entityName, Object[] ids, OperateOption option) {
        return execOperate(operate, entityName, ids, option, true);
    }

    public static OperationResult execOperate(String operate, String entityName, Object[] ids, OperateOption option,
            boolean throwOnFail) {
        OperationResult result = OperationServiceHelper.executeOperate(operate, entityName, ids, option);
        if (throwOnFail && !result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
        return result;
    }
}

/*
 * Starts the deletion of receipt and payment processing data. It finds the transaction handling
 * bills created from the business bills, runs a cancel operation on them with option flags, and
 * then registers the consistency request that does the remaining work. The context travels under
 * the request parameter key "RecPayConsistencyCtx", the same key the delete service reads it back
 * from.
 */
package kd.tmc.fbp.service.consistency.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.ConsistencyRequest;
import kd.tmc.fbp.common.enums.ConsistencySceneEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.MsProcessUtils;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class ConsistencyHelper {

    public static final String TX_IGNORE_VALIDATION = "ignoreTxValidation";

    public static void asyncDeleteRecPayInfo(RecPayConsistencyCtx context, ConsistencySceneEnum sceneEnum) {
        // Handling bills point back to the business bills through sourcebillid.
        QFilter filter = new QFilter("sourcebillid", "in", context.getBusinessIds());
        DynamicObjectCollection transHandleBills = QueryServiceHelper.query(context.getTransHandleName(), "id", filter.toArray());
        if (EmptyUtil.isEmpty(transHandleBills)) {
            // With no handling bills the request is still registered, but transHandleIds stays
            // empty, so the delete service looks them up again.
            registerConsistencyService(context, sceneEnum);
            return;
        }
        List<Object> transHandleIds = transHandleBills.stream().map(v -> v.get("id")).collect(Collectors.toList());
        // The ids are stored on the context before registration so the delete service can reuse
        // them instead of querying again.
        context.setTransHandleIds(transHandleIds);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("onlyvalidate", "true");
        // 取消时，忽略校验
        operateOption.setVariableValue("ignoreValidation", "true");
        TmcOperateServiceHelper.execOperate("canclepay", context.getTransHandleName(), transHandleIds.toArray(), operateOption);
        registerConsistencyService(context, sceneEnum);
    }

    public static void registerConsistencyService(RecPayConsistencyCtx context, ConsistencySceneEnum sceneEnum) {
        // Writes the scene's business type into the context before the context is attached, so the
        // service receives it too.
        context.setBusinessType(sceneEnum.getBusinessType());
        ConsistencyRequest request = ConsistencyRequest.newInstance(sceneEnum, context.getBusinessIds())
                .setAsync(context.getAsync())
                .setCallback(context.getCallback())
                .addParam("RecPayConsistencyCtx", context)
                .addParam("currUserId", RequestContext.get().getCurrUserId());
        MsProcessUtils.execute(request);
    }

    public static List<Object> getBillIdList(DynamicObject[] dataEntities) {
        if (EmptyUtil.isEmpty(dataEntities)) {
            // Null or empty input gives an immutable empty list rather than null.
            return Collections.emptyList();
        }
        return Arrays.stream(dataEntities).map(v -> v.get("id")).collect(Collectors.toList());
    }
}

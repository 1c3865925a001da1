/*
 * Undoes receipt and payment processing for a set of business bills as a consistency service. It
 * reads the RecPayConsistencyCtx stored by ConsistencyHelper, cancels the matching of transaction
 * details, cancels the transaction handling bills, and then moves the receipt or payment bills
 * back through their statuses until they can be deleted. The steps share the context: cancelMatch
 * may fill transHandleIds, which deleteTransBill depends on, so the order matters.
 */
package kd.tmc.fbp.service.consistency.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.consistency.AbstractConsistencyService;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class RecPayBillDeleteService extends AbstractConsistencyService {
    private static final Log logger = LogFactory.getLog(RecPayBillDeleteService.class);

    @Override
    public void doExecute(CommonParam commonParam, Object lastReturn, CommonDtxResponse response) {
        logger.info("删除收付款处理&收付款交易处理最终一致性服务类：参数{}", SerializationUtils.toJsonString(commonParam));
        RecPayConsistencyCtx context = (RecPayConsistencyCtx) commonParam.get("RecPayConsistencyCtx");
        // This must run first. When the helper found no handling bills, this step queries them
        // again and stores their ids, and deleteTransBill reads those ids only from the context.
        cancelMatch(context);
        deleteTransBill(context);
        deleteRecPayBill(context);
        logger.info("删除收付款处理&收付款交易处理最终一致性服务类执行完成");
    }

    /**
     * 取消交易明细匹配
     *
     * @param context 收付款一致性服务上下文参数
     */
    private void cancelMatch(RecPayConsistencyCtx context) {
        List<Object> transHandleIds = context.getTransHandleIds();
        // Empty ids mean the helper stored none, so the same sourcebillid query runs again. If it
        // still finds nothing, both detail matching and the handling cancel are skipped.
        if(EmptyUtil.isEmpty(transHandleIds)){
            QFilter filter = new QFilter("sourcebillid", "in", context.getBusinessIds());
            DynamicObjectCollection transHandleBills = QueryServiceHelper.query(context.getTransHandleName(), "id", filter.toArray());
            if(EmptyUtil.isEmpty(transHandleBills)){
                return;
            }
            transHandleIds = transHandleBills.stream().map(v -> v.get("id")).collect(Collectors.toList());
            context.setTransHandleIds(transHandleIds);
        }
        // Details are matched on both the handling ids and the handling entity name, so details
        // from another bill type that share the same ids are excluded.
        QFilter qFilter = new QFilter("sourcebillid", "in", transHandleIds).and("sourcebilltype", "=", context.getTransHandleName());
        DynamicObjectCollection transDetailsColl = QueryServiceHelper.query("ifm_transdetail", "id", qFilter.toArray());
        if (EmptyUtil.isEmpty(transDetailsColl)) {
            return;
        }
        List<Object> transDetailIds = transDetailsColl.stream().map(v -> v.get("id")).collect(Collectors.toList());
        context.setTransDetailIds(transDetailIds);
        // The whole context, which now holds the detail ids, is passed to the cancelMatch call of
        // TransDetailMatchService.
        DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(),
                "TransDetailMatchService", "cancelMatch", new Object[]{context});
    }

    /**
     * 删除收付款处理单
     *
     * @param context 收付款一致性服务上下文参数
     */
    private void deleteTransBill(RecPayConsistencyCtx context) {
        logger.info("删除收付款交易处理开始");
        List<Object> transHandleIds = context.getTransHandleIds();
        String entityName = context.getTransHandleName();
        if(EmptyUtil.isNoEmpty(transHandleIds)){
            // Queries again by id so that only handling bills that still exist are cancelled. An
            // empty result skips the operation.
            DynamicObjectCollection transHandleBills = QueryServiceHelper.query(entityName, "id", new QFilter[] {new QFilter("id", "in", transHandleIds.toArray())});
            if(EmptyUtil.isNoEmpty(transHandleBills)){
                Object[] idArr = transHandleBills.stream().map(v -> v.get("id")).toArray();
                TmcOperateServiceHelper.execOperate("canclepay", entityName, idArr, OperateOption.create());
            }
        }
        logger.info("删除收付款交易处理完成");
    }

    /**
     * 删除收付款单
     *
     * @param context 收付款一致性服务上下文参数
     */
    private void deleteRecPayBill(RecPayConsistencyCtx context) {
        String entityName = context.getRecPayName();
        String cancelOperate = context.getCancelOperate();
        List<Object> businessIds = context.getBusinessIds();
        QFilter filter = new QFilter("sourcebillid", "in", businessIds);
        DynamicObjectCollection billColl = QueryServiceHelper.query(entityName, "id,billstatus", filter.toArray());
        if (EmptyUtil.isEmpty(billColl)) {
            return;
        }
        // Groups bill ids by billstatus. Bills whose status is none of the four handled below are
        // left untouched.
        Map<String, List<Object>> dataGroupMap = billColl.stream().collect(Collectors.groupingBy(
                v -> v.getString("billstatus"), Collectors.mapping(v -> v.get("id"), Collectors.toList())));

        OperateOption operateOption = OperateOption.create();
        // 已收付款的单据做取消收付款操作
        List<Object> payIdList = dataGroupMap.getOrDefault(BillStatusEnum.PAYED.getValue(), Collections.emptyList());
        if (EmptyUtil.isNoEmpty(payIdList)) {
            TmcOperateServiceHelper.execOperate(cancelOperate, entityName, payIdList.toArray(), operateOption, true);
            // computeIfAbsent creates the audit group even when no bill started out audited, so
            // payed bills are still unaudited.
            dataGroupMap.computeIfAbsent(BillStatusEnum.AUDIT.getValue(), k -> new ArrayList<>()).addAll(payIdList);
        }
        // 已审核的收付款单做反审核操作
        List<Object> auditIdList = dataGroupMap.getOrDefault(BillStatusEnum.AUDIT.getValue(), Collections.emptyList());
        if (EmptyUtil.isNoEmpty(auditIdList)) {
            TmcOperateServiceHelper.execOperate("unaudit", entityName, auditIdList.toArray(), operateOption, true);
            dataGroupMap.computeIfAbsent(BillStatusEnum.SAVE.getValue(), k -> new ArrayList<>()).addAll(auditIdList);
        }
        // 已提交的收付款单做撤销操作
        List<Object> submitIdList = dataGroupMap.getOrDefault(BillStatusEnum.SUBMIT.getValue(), Collections.emptyList());
        if (EmptyUtil.isNoEmpty(submitIdList)) {
            TmcOperateServiceHelper.execOperate("unsubmit", entityName, submitIdList.toArray(), operateOption, true);
            dataGroupMap.computeIfAbsent(BillStatusEnum.SAVE.getValue(), k -> new ArrayList<>()).addAll(submitIdList);
        }
        // 暂存的收付款做删除操作
        List<Object> saveIdList = dataGroupMap.getOrDefault(BillStatusEnum.SAVE.getValue(), Collections.emptyList());
        if (EmptyUtil.isNoEmpty(saveIdList)) {
            TmcOperateServiceHelper.execOperate("delete", entityName, saveIdList.toArray(), operateOption, true);
        }
    }

}

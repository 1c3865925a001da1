/*
 * Exposes balance-model queries to callers by forwarding each call, with unchanged arguments, to
 * BizBalanceModelHelper or BalanceModelHelper. It holds no state, so its methods can be called in
 * any order. Only the batch method does work of its own, parsing its JSON argument first.
 */
package kd.tmc.fbp.service.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.bean.BalanceModelBean;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.helper.BalanceModelHelper;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 对外提供 余额模型相关服务
 */
public class BalanceModelService {

    /**
     * @param balanceType 余额类型编码 如aval_amt_balance
     * @param accountId   银行账户
     * @param currencyId  币种
     * @desc 获取在途余额
     */
    public BizBalanceModelBean getRunningBalance(String balanceType, long accountId,
        long currencyId) {
        // Returns whatever the helper yields for the balance type, account and currency.
        return BizBalanceModelHelper.getRunningBalance(balanceType, accountId, currencyId);
    }

    /**
     * @param params 请求参数
     * @desc 批量获取在途余额
     */
    public ModelRequestBean getRunningBalanceBatch(String params) throws Exception {
        // Any exception from parsing or from the helper leaves this method unhandled, as the
        // throws clause allows.
        ModelRequestBean bizBeans =
            SerializationUtils.fromJsonString(params, ModelRequestBean.class);
        return BizBalanceModelHelper.getRunningBalanceBatch(bizBeans);
    }

    /**
     * @param modelType 模型编码
     * @param bizBill 业务单据
     * @param accountId 银行账户
     * @param currencyId 币种
     * @desc 获取已计算的模型余额
     */
    @SuppressWarnings("squid:S107")
    public BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp, String balanceType,
        long accountId, long currencyId) {
        // accountBankProp and balanceType go to the helper along with the documented arguments, in
        // the same order.
        return BizBalanceModelHelper.getBalanceModelAmount(modelType, bizBill, accountBankProp, balanceType, accountId, currencyId);
    }

    /**
     * @param modelId 模型ID
     * @param billId 单据id
     * @param accountId 账户id
     * @param currencyId 币种id
     * @desc 获取模型已结算金额
     */
    public BigDecimal getBalanceModelAmount(Long modelId, long accountId, long currencyId, Long billId){
        // billId is passed last, matching this method's parameter order rather than the order in
        // the doc comment.
        return BizBalanceModelHelper.getBalanceModelAmount(modelId, accountId, currencyId, billId);
    }

    /**
     * 根据计数维度获取模型剩余张数
     *
     * @param countId    计数模型ID
     * @param accountId  银行账户ID
     * @param currencyId 币种ID
     * @param billId     单据ID
     * @return 剩余张数
     */
    public int getCountModelNum(Long countId, long accountId, long currencyId, Long billId) {
        // The remaining count is taken directly from the helper, with no adjustment here.
        return BizBalanceModelHelper.getCountModelNum(countId, accountId, currencyId,billId);
    }

    /**
     * @param modelId 模型ID
     * @param accountId 账户id
     * @param currencyId 币种id
     * @desc 获取模型明细id、模型明细金额
     */
    public Pair<Set<Long>, BigDecimal> getBalanceModelIdsAndAmount(Long modelId, long accountId, long currencyId){
        // The Pair returned here is the Apache Commons Lang one, not kd.tmc.fbp.common.bean.Pair.
        return BizBalanceModelHelper.getBalanceModelIdsAndAmount(modelId, accountId, currencyId);
    }

    /**
     *
     * 功能描述: 加载余额模型信息
     *
     * @param billid 单据ID
     * @param accountId 银行账户ID
     * @param currencyId 币种ID
     *
     */
    public List<BalanceModelBean> getBalaceModelBeanList(long billid, long accountId, long currencyId){
        // Unlike the other methods, this one goes to BalanceModelHelper rather than
        // BizBalanceModelHelper.
        return BalanceModelHelper.getBalaceModelBeanList(billid, accountId, currencyId);
    }
}

/*
 * Carries the data for writing back a receipt or payment bill: an operation code plus one
 * PayBillInfo holding the bill's amounts, dates, currencies, refund and settlement details. Both
 * classes are plain holders. Most setters return the object so calls can be chained, but
 * setMatchFlag and every setter after it return void and end a chain. Nothing is validated or
 * copied: values are stored as given, and only the two refund getters replace null with zero.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 回写收/付款单相关信息的参数
 *
 */
public class PayBillWriteBackParam {
    /**
     * No default, so getOperate returns null until setOperate is called.
     */
    private String operate;
    /**
     * Starts as an empty PayBillInfo, so getPayBill is non-null unless setPayBill(null) is called.
     */
    private PayBillInfo payBill  = new PayBillInfo();

    /**
     * Only the getter carries SdkDeprecated; setOperate below is not marked.
     */
    @SdkDeprecated
    public String getOperate() {
        return operate;
    }

    public PayBillWriteBackParam setOperate(String operate) {
        this.operate = operate;
        return this;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    /**
     * Replaces the whole info object with the reference given, so later changes made through that
     * reference show here.
     */
    public PayBillWriteBackParam setPayBill(PayBillInfo payBill) {
        this.payBill = payBill;
        return this;
    }

    /**
     * Every field starts null or false except remainRefundAmt, which starts at zero.
     */
    public static class PayBillInfo {
        private Long payBillId;//单据ID
        private String payBillNo;//单据编号
        private BigDecimal amount;//结算金额
        private Date bizDate;//业务日期
        private Long sourceBillId;//来源单据ID
        private Long sourceBillEntryId;//来源单据分录ID
        private String sourceBillType;//来源单据类型
        private String sourceBillNumber;//来源单据编号
        private boolean isDiffCur;//是否外币收/付款单
        private BigDecimal dpAmt;//本币结算金额
        private Long currencypk;//本位币
        private Long dpcurrency;//结算币种
        private String settletNumber;//结算号
        private Date payDate;//实付日期/实收日期
        private BigDecimal agreedrate;//折本汇率
        private String description;//摘要
        private BigDecimal refundamt;//需要退汇金额
        /**
         * Initialised to zero, unlike refundamt, although setRemainRefundAmt can still store null.
         */
        private BigDecimal remainRefundAmt = BigDecimal.ZERO; //剩余未退汇金额
        private String refundDesc;//处理说明
        private Long paymentidentify;//结算方式
        private String settleTag;//结算标志
        private boolean isCommitBe;//收/付款单是否已提交银企联
        private String bankReturnMsg;//银企联返回信息
        private boolean isFromWriteOff; //是否来源于冲销审核
        private String matchFlag; //匹配平台标记
        private Long payerId;

        // 参与匹配的草稿单据ID集合
        private Set<Long> draftIdSet;
        // 参与匹配的明细草稿ID集合
        private Set<Long> entryDraftIdSet;
        //明细的原始来源单据ID
        private Long entrySrcBillId;


        public String getSettleTag() {
            return settleTag;
        }

        public PayBillInfo setSettleTag(String settleTag) {
            this.settleTag = settleTag;
            return this;
        }

        public Long getPaymentidentify() {
            return paymentidentify;
        }

        public PayBillInfo setPaymentidentify(Long paymentidentify) {
            this.paymentidentify = paymentidentify;
            return this;
        }

        /**
         * Null is read as zero so callers can do arithmetic without a check; the field itself
         * keeps null.
         */
        public BigDecimal getRefundamt() {
            return refundamt != null ? refundamt : BigDecimal.ZERO;
        }

        public PayBillInfo setRefundamt(BigDecimal refundamt) {
            this.refundamt = refundamt;
            return this;
        }

        /**
         * Same null-to-zero rule as getRefundamt, covering a null passed to setRemainRefundAmt.
         */
        public BigDecimal getRemainRefundAmt() {
            return remainRefundAmt != null ? remainRefundAmt : BigDecimal.ZERO;
        }

        public PayBillInfo setRemainRefundAmt(BigDecimal remainRefundAmt) {
            this.remainRefundAmt = remainRefundAmt;
            return this;
        }

        public String getRefundDesc() {
            return refundDesc;
        }

        public PayBillInfo setRefundDesc(String refundDesc) {
            this.refundDesc = refundDesc;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public PayBillInfo setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Unlike the refund amounts, this returns null when unset.
         */
        public BigDecimal getAgreedrate() {
            return agreedrate;
        }

        public PayBillInfo setAgreedrate(BigDecimal agreedrate) {
            this.agreedrate = agreedrate;
            return this;
        }

        public Date getPayDate() {
            return payDate;
        }

        public PayBillInfo setPayDate(Date payDate) {
            this.payDate = payDate;
            return this;
        }

        public String getSettletNumber() {
            return settletNumber;
        }

        public PayBillInfo setSettletNumber(String settletNumber) {
            this.settletNumber = settletNumber;
            return this;
        }

        public Long getPayBillId() {
            return payBillId;
        }

        public PayBillInfo setPayBillId(Long payBillId) {
            this.payBillId = payBillId;
            return this;
        }

        public String getPayBillNo() {
            return payBillNo;
        }

        public PayBillInfo setPayBillNo(String payBillNo) {
            this.payBillNo = payBillNo;
            return this;
        }

        /**
         * Returns null when unset; there is no zero fallback here.
         */
        public BigDecimal getAmount() {
            return amount;
        }

        public PayBillInfo setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Date getBizDate() {
            return bizDate;
        }

        public PayBillInfo setBizDate(Date bizDate) {
            this.bizDate = bizDate;
            return this;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public PayBillInfo setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
            return this;
        }

        public Long getSourceBillEntryId() {
            return sourceBillEntryId;
        }

        public PayBillInfo setSourceBillEntryId(Long sourceBillEntryId) {
            this.sourceBillEntryId = sourceBillEntryId;
            return this;
        }

        public String getSourceBillType() {
            return sourceBillType;
        }

        public PayBillInfo setSourceBillType(String sourceBillType) {
            this.sourceBillType = sourceBillType;
            return this;
        }

        public String getSourceBillNumber() {
            return sourceBillNumber;
        }

        public PayBillInfo setSourceBillNumber(String sourceBillNumber) {
            this.sourceBillNumber = sourceBillNumber;
            return this;
        }

        /**
         * The boolean field isDiffCur is exposed as isDiffCur and setDiffCur, following the
         * JavaBean style for booleans.
         */
        public boolean isDiffCur() {
            return isDiffCur;
        }

        public PayBillInfo setDiffCur(boolean diffCur) {
            isDiffCur = diffCur;
            return this;
        }

        /**
         * Returns null when unset, like amount.
         */
        public BigDecimal getDpAmt() {
            return dpAmt;
        }

        public PayBillInfo setDpAmt(BigDecimal dpAmt) {
            this.dpAmt = dpAmt;
            return this;
        }

        public Long getCurrencypk() {
            return currencypk;
        }

        public PayBillInfo setCurrencypk(Long currencypk) {
            this.currencypk = currencypk;
            return this;
        }

        public Long getDpcurrency() {
            return dpcurrency;
        }

        public PayBillInfo setDpcurrency(Long dpcurrency) {
            this.dpcurrency = dpcurrency;
            return this;
        }

        /**
         * Same boolean accessor pattern as isDiffCur; false until setCommitBe(true).
         */
        public boolean isCommitBe() {
            return isCommitBe;
        }

        public PayBillInfo setCommitBe(boolean commitBe) {
            isCommitBe = commitBe;
            return this;
        }

        public String getBankReturnMsg() {
            return bankReturnMsg;
        }

        public PayBillInfo setBankReturnMsg(String bankReturnMsg) {
            this.bankReturnMsg = bankReturnMsg;
            return this;
        }

        /**
         * False until setFromWriteOff(true) is called.
         */
        public boolean isFromWriteOff() {
            return isFromWriteOff;
        }

        public PayBillInfo setFromWriteOff(boolean fromWriteOff) {
            isFromWriteOff = fromWriteOff;
            return this;
        }

        public String getMatchFlag() {
            return matchFlag;
        }

        /**
         * Returns void, so it cannot be chained like the setters above.
         */
        public void setMatchFlag(String matchFlag) {
            this.matchFlag = matchFlag;
        }

        public Long getPayerId() {
            return payerId;
        }

        /**
         * Returns void as well; payerId stays null until set.
         */
        public void setPayerId(Long payerId) {
            this.payerId = payerId;
        }

        /**
         * No initializer, so this is null until setDraftIdSet is called; the returned set is the
         * stored one itself.
         */
        public Set<Long> getDraftIdSet() {
            return draftIdSet;
        }

        /**
         * Stores the caller's set itself, so later changes to it are seen through the getter.
         */
        public void setDraftIdSet(Set<Long> draftIdSet) {
            this.draftIdSet = draftIdSet;
        }

        /**
         * Null until setEntryDraftIdSet is called, and the stored set is returned as is.
         */
        public Set<Long> getEntryDraftIdSet() {
            return entryDraftIdSet;
        }

        public void setEntryDraftIdSet(Set<Long> entryDraftIdSet) {
            this.entryDraftIdSet = entryDraftIdSet;
        }

        /**
         * Null until setEntrySrcBillId is called.
         */
        public Long getEntrySrcBillId() {
            return entrySrcBillId;
        }

        public void setEntrySrcBillId(Long entrySrcBillId) {
            this.entrySrcBillId = entrySrcBillId;
        }
    }
}

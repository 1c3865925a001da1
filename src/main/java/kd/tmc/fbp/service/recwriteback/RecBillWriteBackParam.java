/*
 * Carries the data needed to write a receipt bill back to its source: an operation name plus one
 * RecBillInfo holding the receipt's amounts, dates, source bill keys, settlement fields and draft
 * id sets. Callers build it with chained setters, since most setters return their own object, and
 * read it back through the getters. Only getRecAmount computes anything. Nothing is checked or
 * defaulted except recBill, which starts as an empty RecBillInfo, and isFromWriteOff, which starts
 * false.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

public class RecBillWriteBackParam {
    private String operate;
    /**
     * Starts as an empty instance, so getRecBill returns a usable object before any setter runs;
     * it becomes null only if null is passed to setPayBill.
     */
    private RecBillInfo recBill = new RecBillInfo();

    public String getOperate() {
        return operate;
    }

    public RecBillWriteBackParam setOperate(String operate) {
        this.operate = operate;
        return this;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }


    /**
     * Replaces the whole RecBillInfo held by this parameter, whatever the method name says, and
     * returns this for chaining.
     */
    public RecBillWriteBackParam setPayBill(RecBillInfo recBill) {
        this.recBill = recBill;
        return this;
    }

    /**
     * Holder for the receipt fields. Every field starts null except isFromWriteOff, which starts
     * false, and no setter validates what it is given.
     */
    public static class RecBillInfo {
        private Long recBillId;
        private String recBillNo;
        private BigDecimal amount;
        private Date bizDate;


        private Long sourceBillId;
        private Long sourceBillEntryId;
        private String sourceBillType;
        private String sourceBillNumber;
        private Long currencyId;
        private BigDecimal localamt;
        private BigDecimal fee;
        private String settletNumber;
        private Date payeeDate;
        private String description;
        //是否来自核销
        private boolean isFromWriteOff;
        private String matchFlag;
        private String settleTag;
        private Long orgId;
        private Set<Long> draftIdSet;
        private Set<Long> entryDraftIdSet;


        /**
         * 收款金额加费用金额，无费用时为收款金额
         */
        public BigDecimal getRecAmount() {
            // With amount 100.00 and fee 2.50 this returns 102.50. With fee null it returns amount
            // as it is, which may itself be null. When fee is set but amount is null, amount.add
            // throws NullPointerException.
            return this.fee != null? amount.add(fee) : amount;
        }
        /**
         * 收款单主单id
         */
        public Long getRecBillId() {
            return recBillId;
        }

        public RecBillInfo setRecBillId(Long recBillId) {
            this.recBillId = recBillId;
            return this;
        }

        /**
         * 收款单单据编号
         */
        public String getRecBillNo() {
            return recBillNo;
        }

        public RecBillInfo setRecBillNo(String recBillNo) {
            this.recBillNo = recBillNo;
            return this;
        }

        /**
         * 收款金额
         */
        public BigDecimal getAmount() {
            return amount;
        }

        public RecBillInfo setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        /**
         * 业务日期
         */
        public Date getBizDate() {
            return bizDate;
        }

        public RecBillInfo setBizDate(Date bizDate) {
            this.bizDate = bizDate;
            return this;
        }

        /**
         * 来源单据id
         */
        public Long getSourceBillId() {
            return sourceBillId;
        }

        public RecBillInfo setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
            return this;
        }

        /**
         * 来源单据类型
         */
        public String getSourceBillType() {
            return sourceBillType;
        }

        public RecBillInfo setSourceBillType(String sourceBillType) {
            this.sourceBillType = sourceBillType;
            return this;
        }

        /**
         * 来源单据编号
         */
        public String getSourceBillNumber() {
            return sourceBillNumber;
        }

        public RecBillInfo setSourceBillNumber(String sourceBillNumber) {
            this.sourceBillNumber = sourceBillNumber;
            return this;
        }

        /**
         * 币种
         */
        public Long getCurrencyId() {
            return currencyId;
        }

        public RecBillInfo setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
            return this;
        }

        /**
         * 本位币金额
         */
        public BigDecimal getLocalamt() {
            return localamt;
        }

        public RecBillInfo setLocalamt(BigDecimal localamt) {
            this.localamt = localamt;
            return this;
        }

        /**
         * 费用金额
         */
        public BigDecimal getFee() {
            return fee;
        }

        public RecBillInfo setFee(BigDecimal fee) {
            this.fee = fee;
            return this;
        }

        /**
         * 结算号
         */
        public String getSettletNumber() {
            return settletNumber;
        }

        public RecBillInfo setSettletNumber(String settletNumber) {
            this.settletNumber = settletNumber;
            return this;
        }

        /**
         * 收款日期
         */
        public Date getPayeeDate() {
            return payeeDate;
        }

        public RecBillInfo setPayeeDate(Date payeeDate) {
            this.payeeDate = payeeDate;
            return this;
        }

        /**
         * 摘要
         */
        public String getDescription() {
            return description;
        }

        /**
         * Unlike most setters here, this returns void, so it cannot be used inside a chain. The
         * same holds for setMatchFlag, setDraftIdSet and setEntryDraftIdSet.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isFromWriteOff() {
            return isFromWriteOff;
        }

        /**
         * The flag stays false unless this is called with true; isFromWriteOff reads it back.
         */
        public RecBillInfo setFromWriteOff(boolean fromWriteOff) {
            isFromWriteOff = fromWriteOff;
            return this;
        }

        public String getMatchFlag() {
            return matchFlag;
        }

        public void setMatchFlag(String matchFlag) {
            this.matchFlag = matchFlag;
        }

        public Long getSourceBillEntryId() {
            return sourceBillEntryId;
        }

        public RecBillInfo setSourceBillEntryId(Long sourceBillEntryId) {
            this.sourceBillEntryId = sourceBillEntryId;
            return this;
        }

        public RecBillInfo setSettleTag(String settleTag) {
            this.settleTag = settleTag;
            return this;
        }

        public String getSettleTag() {
            return settleTag;
        }

        public RecBillInfo setOrgId(Long orgId) {
            this.orgId = orgId;
            return this;
        }

        public Long getOrgId() {
            return orgId;
        }

        public Set<Long> getDraftIdSet() {
            return draftIdSet;
        }

        /**
         * Keeps the caller's set reference itself, so later changes to that set show through
         * getDraftIdSet; setEntryDraftIdSet behaves the same way.
         */
        public void setDraftIdSet(Set<Long> draftIdSet) {
            this.draftIdSet = draftIdSet;
        }

        public Set<Long> getEntryDraftIdSet() {
            return entryDraftIdSet;
        }

        public void setEntryDraftIdSet(Set<Long> entryDraftIdSet) {
            this.entryDraftIdSet = entryDraftIdSet;
        }
    }

}

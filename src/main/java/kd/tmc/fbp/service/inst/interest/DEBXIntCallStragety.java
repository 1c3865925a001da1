/*
 * Computes per-segment principal and interest for an equal-installment loan, where each period's
 * payment follows the annuity formulas in the comments below. getSubRate splits the rate history
 * into segments. getSubPrinciple then walks those segments in order, carrying the outstanding
 * principal. Each segment gets its principal from the formula (or, in the final period, from what
 * the repayment plans leave) and its interest from callDEBJInt. callInt only sums the interest
 * already stored on each segment and sets its basis days, and the per-period rate and date shifts
 * come from the repayment scheme loaded from cache by the bill's scheme id.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

public class DEBXIntCallStragety extends AbstractIntCallStragety {
    @Override
    protected List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request,
            List<IntBillDetailInfo> detailList) {
        List<PlanCallResult> repayList = request.getRepayList();
        BizBillInfo bizBill = request.getBizBill();
        Date endDate = bizBill.getEndDate();
        // Fills principal and interest on every segment in list order, using the bill's single
        // period number for all of them; only then are the segments ordered and dated against the
        // bill's end date.
        callSubPrinciple(detailList, bizBill, repayList, bizBill.getPeriod());
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    @Override
    protected BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill) {
        BigDecimal amount = BigDecimal.ZERO;
        for (IntBillDetailInfo detail : details) {
            // Each segment's amount holds the interest that callSubPrinciple stored, so the total
            // is the period's interest; the sum starts at zero, so an empty list returns zero.
            amount = amount.add(detail.getAmount());
            int basisDay = TermHelper.getBasis_YearDay(detail.getBeginDate(), detail.getEndDate(),
                bizBill.getBasis());
            detail.setBasisDay(basisDay);
        }
        return amount;
    }

    @Override
    protected List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate,
            Date endDate) {
        List<IntBillDetailInfo> detailList = IntSegmentHelper.getSubRateByDebx(rateList,
            beginDate);
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    public void callSubPrinciple(List<IntBillDetailInfo> detailList, BizBillInfo bizBill,
            List<PlanCallResult> repayList, int period) {
        // Starts from the full loan amount and subtracts each segment's returned principal, so
        // later segments are priced on what earlier ones left outstanding.
        BigDecimal principle = bizBill.getLoanAmount();
        for (IntBillDetailInfo detail : detailList) {
            BigDecimal repayAmt = callSubPrinciple(detail, bizBill, principle, repayList, period);
            principle = principle.subtract(repayAmt);
        }
    }

    /**
     * Returns a pair: the number of periods the formula spans, and the position of the current
     * period within them. Period 1 always gets (plan count, 1). Otherwise the first period-1
     * plans, in business-date order, are scanned. A plan whose float rate differs from this rate
     * drops one period from the total and restarts the position at 1; any other plan advances the
     * position. Example: with 12 plans, period 4 and only the second plan at another rate, the
     * position goes 2, 1, 2, giving (11, 2).
     */
    private Pair<Integer, Integer> getPeriodMap(List<PlanCallResult> repayList, BigDecimal rate, int period) {
        if (period == 1) {
            return Pair.of(repayList.size(), 1);
        }
        int totalPeriod = repayList.size();
        int initPeriod = 1;
        // Sorting builds a new list, so the caller's list keeps its order; getInitPrinciple and
        // the first-plan lookup below still use that original order.
        repayList = repayList.stream().sorted(Comparator.comparing(PlanCallResult::getBizDate))
            .collect(Collectors.toList());
        // Stops after period-1 plans or at the end of the list, whichever comes first.
        for (int i = 0; i < repayList.size() && i != period - 1; i++) {
            PlanCallResult plan = repayList.get(i);
            BigDecimal floatRate = plan.getFloatRate();
            if (floatRate != null && floatRate.compareTo(rate) != 0) {
                totalPeriod--;
                initPeriod = 1;
            } else {
                initPeriod++;
            }
        }
        return Pair.of(totalPeriod, initPeriod);
    }

    public BigDecimal callSubPrinciple(IntBillDetailInfo detail, BizBillInfo bizBill,
            BigDecimal principle, List<PlanCallResult> repayList, int period) {
        BigDecimal rate = detail.getRate();
        Pair<Integer, Integer> periodMap = getPeriodMap(repayList, rate, period);
        int totalPeriod = periodMap.getLeft();
        int repayPeriod = periodMap.getRight();
        // Converts the annual percentage rate to a per-period rate at scale 20.
        BigDecimal periodRate = callPeriodRate(bizBill, rate, period);
        // amount keeps the outstanding principal as passed, while principle is reduced below by
        // the plans that fall outside the formula's span.
        BigDecimal amount = principle;
        principle = getInitPrinciple(repayList, principle, totalPeriod);
        // In the final period the formula is not used: the principal is the passed principal less
        // every plan's principal, so the last installment takes the remainder.
        if (repayList.size() == period) {
            for (PlanCallResult repayBill : repayList) {
                amount = amount.subtract(repayBill.getPrinciple());
            }
        } else {
            //@formatter:off
            //本金=累计放款金额*月利率*(1+月利率)^(j-1)/((1+月利率)^n-1)
            //@formatter:on
            BigDecimal molecular =
                principle.multiply(periodRate).multiply(Constants.ONE.add(periodRate).pow(repayPeriod - 1));
            BigDecimal denominator = Constants.ONE.add(periodRate).pow(totalPeriod).subtract(Constants.ONE);
            // Example with principle 1200, periodRate 0.01, 12 periods, position 1: numerator 12,
            // denominator 1.01^12-1 ≈ 0.126825, principal ≈ 94.62. A zero periodRate makes the
            // denominator zero, and divide throws ArithmeticException.
            amount = molecular.divide(denominator, SCALE, ROUND);
        }
        detail.setPrinciple(amount);
        // Interest uses the reduced principle with the same span and position. In the example it
        // is 1200*0.01 = 12, so principal plus interest ≈ 106.62, the level installment.
        BigDecimal intAmt = callDEBJInt(principle, periodRate, totalPeriod, repayPeriod);
        Date startIntDate = bizBill.getStartIntDate();
        // Without an interest start date, the first period also gets interest from the bill's
        // begin date to the segment end moved back by the scheme's period, unless the begin date
        // falls on the segment's end day.
        if (startIntDate == null) {
            if (period == 1 && !DateUtils.isSameDay(bizBill.getBeginDate(), detail.getEndDate())) {
                Date endDate = getLastPeriodRepayDate(detail.getEndDate(), bizBill);
                BigDecimal zeroPeriodInt = callTotalInt(CalcIntInfo.build(bizBill.getBeginDate(),
                    endDate, principle, detail.getRate(), bizBill.getBasis())
                    .setStartIntDate(bizBill.getStartIntDate()));
                intAmt = intAmt.add(zeroPeriodInt);
            }
        }
        // 首期起息日与上期还款日不一致时，调整首期利息
        else if (period == 1 && repayList.size() > 1) {
            // The previous repayment date is the first plan's business date, in the list's own
            // order, moved back by the month count the scheme's period yields.
            Date lastPeriodRepayDate = getLastPeriodRepayDate(repayList.get(0).getBizDate(), bizBill);
            int compareResult = bizBill.getStartIntDate().compareTo(lastPeriodRepayDate);
            if (compareResult != 0) {
                // 起息日晚于上期还款日, 把多算的利息减掉
                if (compareResult > 0) {
                    BigDecimal zeroPeriodInt = callTotalInt(CalcIntInfo.build(lastPeriodRepayDate,
                        startIntDate, principle, detail.getRate(),
                        bizBill.getBasis()));
                    intAmt = intAmt.subtract(zeroPeriodInt);
                }
                // 起息日早于上期还款日, 补少算的利息
                else {
                    BigDecimal zeroPeriodInt = callTotalInt(CalcIntInfo.build(startIntDate,
                        lastPeriodRepayDate, principle, detail.getRate(),
                        bizBill.getBasis()));
                    intAmt = intAmt.add(zeroPeriodInt);
                }
            }
        }
        // Interest is stored in the segment's amount, which callInt later sums; the returned
        // principal is what the list overload subtracts from the outstanding balance.
        detail.setAmount(intAmt);
        return amount;
    }

    private BigDecimal getInitPrinciple(List<PlanCallResult> repayList, BigDecimal principle,
            int totalPeriod) {
        // When no periods were dropped for rate changes, the balance is used as is. Otherwise the
        // principal of the first plans, one per dropped period and in list order, is taken off.
        if (totalPeriod == repayList.size()) {
            return principle;
        }
        BigDecimal subPrinciple = repayList.stream().limit(repayList.size() - totalPeriod)
            .map(PlanCallResult::getPrinciple).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        return principle.subtract(subPrinciple);
    }

    private Date getLastPeriodRepayDate(Date firstPeriodDate, BizBillInfo bizBill) {
        // Reads only the period field of the repayment scheme; RepaySchemeEnum turns it into the
        // month count used to shift the date.
        DynamicObject repayScheme =
            TmcDataServiceHelper.loadSingleFromCache(bizBill.getRepaySchemeId(), "cfm_repayagingcheme",
                "period");
        int monthByPeriod =
            RepaySchemeEnum.getDiffMonthByPeriod(repayScheme.getString("period"));
        return DateUtils.getLastMonth(firstPeriodDate, monthByPeriod);
    }

    /**
     * Interest for position period out of totalPeriod on loanAmt. At position 1 it reduces to
     * loanAmt*periodRate, and it falls as the position rises because (1+r)^(j-1) grows.
     */
    protected BigDecimal callDEBJInt(BigDecimal loanAmt, BigDecimal periodRate, int totalPeriod,
            int period) {
        //@formatter:off
        //【等额本息】利息=累计放款金额*月利率*((1+月利率)^n-(1+月利率)^(j-1))/((1+月利率)^n-1)
        //@formatter:on
        BigDecimal molecular =
            loanAmt.multiply(periodRate).multiply(Constants.ONE.add(periodRate).pow(totalPeriod)
                .subtract(Constants.ONE.add(periodRate).pow(period - 1)));
        BigDecimal denominator = Constants.ONE.add(periodRate).pow(totalPeriod).subtract(Constants.ONE);
        return molecular.divide(denominator, SCALE, ROUND);
    }

    private BigDecimal callPeriodRate(BizBillInfo bizBill, BigDecimal yearRate, int period) {
        DynamicObject repayScheme =
            TmcDataServiceHelper.loadSingleFromCache(bizBill.getRepaySchemeId(), "cfm_repayagingcheme",
                "period");
        // Divides by 100 times the value RepaySchemeEnum.getMonthByPeriod gives for the scheme's
        // period code, at scale 20 rather than SCALE.
        return yearRate.divide(Constants.ONE_HUNDRED
                .multiply(RepaySchemeEnum.getMonthByPeriod(repayScheme.getString("period"))),
            20, ROUND);
    }

    @Override
    protected List<IntBillDetailInfo> getSubForActAct(List<IntBillDetailInfo> detailList,
            BizBillInfo bizBill) {
        //实际/实际 等额本息不走该逻辑
        return detailList;
    }
}

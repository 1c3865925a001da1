package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;

/**
 * An interest calculation strategy: calcInt splits the range into segments by rate, fills each
 * segment's principal and interest, applies the actual/actual split and totals the interest.
 */
public abstract class AbstractIntCallStragety {
    /** Decimal places of amounts. */
    protected static final int SCALE = 2;
    protected static final int ROUND = BigDecimal.ROUND_HALF_UP;

    /**
     * Runs the steps in order and gives the total interest (left) and the segments (right).
     */
    public Pair<BigDecimal, List<IntBillDetailInfo>> calcInt(IntCalRequest request) {
        BizBillInfo bizBill = request.getBizBill();
        List<IntBillDetailInfo> details = getSubRate(request.getRateSet(), request.getBeginDate(),
            request.getEndDate());
        details = getSubPrinciple(request, details);
        details = getSubForActAct(details, bizBill);
        return Pair.of(callInt(details, bizBill), details);
    }

    /** Segments of the range [beginDate, endDate) by the rates in force. */
    protected abstract List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate, Date endDate);

    /** Fills each segment's principal (and interest where the strategy prices it there). */
    protected abstract List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request,
            List<IntBillDetailInfo> detailList);

    /** Splits segments that cross a year end for the actual/actual basis. */
    protected abstract List<IntBillDetailInfo> getSubForActAct(List<IntBillDetailInfo> detailList,
            BizBillInfo bizBill);

    /** The total interest of the segments. */
    protected abstract BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill);

    protected BigDecimal callTotalInt(CalcIntInfo info) {
        return info.callTotalInt(SCALE, ROUND);
    }
}

package kd.tmc.fbp.service.inst.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;

/** Loan 1200 from 2023-01-21, 12 monthly plans from 2023-02-21, 12 % a year: 1 % a month. */
public class DEBXIntCallStragetyTest {
    private IntCalRequest request;
    private List<PlanCallResult> plans;

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("t1");
        RequestContext.set(ctx);
        plans = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            PlanCallResult plan = new PlanCallResult();
            plan.setBizDate(d("2023-02-21", i));
            plan.setPrinciple(BigDecimal.ZERO);
            plans.add(plan);
        }
        BizBillInfo bill = new BizBillInfo();
        bill.setBeginDate(d("2023-01-21", 0));
        bill.setLoanAmount(new BigDecimal(1200));
        bill.setBasis(BasisEnum.ISDA_Actual_365);
        bill.setRepaySchemeId(scheme("month"));
        request = new IntCalRequest();
        request.setBizBill(bill);
        request.setRepayList(plans);
        // the rate of 2024-06 is not yet in force on the begin dates used here
        request.setRateSet(new HashSet<>(Arrays.asList(rate("2022-01-01", 12), rate("2024-06-01", 6))));
    }

    private static Date d(String text, int months) {
        return Date.from(LocalDate.parse(text).plusMonths(months).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static RateInfo rate(String date, int rate) {
        RateInfo info = new RateInfo();
        info.setEffectiveDate(d(date, 0));
        info.setRate(new BigDecimal(rate));
        return info;
    }

    private static long scheme(String period) {
        DynamicObject scheme = new DynamicObject("cfm_repayagingcheme");
        scheme.set("period", period);
        StubStore.put(scheme);
        return scheme.getLong("id");
    }

    /** Runs period n (1-based) from plan n-1's date to plan n's; asserts principal, interest, total. */
    private IntBillDetailInfo period(int n, String principle, String interest) {
        Date begin = n == 1 ? d("2023-01-21", 0) : plans.get(n - 2).getBizDate();
        request.getBizBill().setPeriod(n);
        request.getBizBill().setEndDate(plans.get(n - 1).getBizDate());
        request.setBeginDate(begin);
        request.setEndDate(plans.get(n - 1).getBizDate());
        Pair<BigDecimal, List<IntBillDetailInfo>> result = new DEBXIntCallStragety().calcInt(request);
        IntBillDetailInfo segment = result.getRight().get(0);
        assertEquals(1, result.getRight().size());
        assertEquals(principle, segment.getPrinciple().toPlainString());
        assertEquals(interest, segment.getAmount().toPlainString());
        assertEquals(interest, result.getLeft().toPlainString());
        return segment;
    }

    @Test
    public void firstPeriod() {
        // principal 1200 x 0.01 / (1.01^12 - 1) = 12 / 0.126825 = 94.62; interest 1200 x 0.01 = 12
        IntBillDetailInfo segment = period(1, "94.62", "12.00");
        // one segment 01-21..02-21 at the 12 % in force then, 31 days, year of 2023: 365
        assertEquals(31, segment.getDays());
        assertEquals(365, segment.getBasisDay());
        assertEquals(12, segment.getRate().intValue());
    }

    @Test
    public void finalPeriodTakesRemainder() {
        // plans 1-11 hold 100 each, so the last principal is 1200 - 1100 = 100;
        // interest 1200 x 0.01 x (1.01^12 - 1.01^11) / (1.01^12 - 1) = 0.1338802 / 0.126825 = 1.06
        for (int i = 0; i < 11; i++) {
            plans.get(i).setPrinciple(new BigDecimal("100.00"));
        }
        period(12, "100.00", "1.06");
    }

    @Test
    public void planAtOtherRateShortensSpan() {
        // period 4, plan 2 at 10 %: span 11, position 2, principal 1200 - plan 1's 94.62 = 1105.38;
        // principal 1105.38 x 0.01 x 1.01 / (1.01^11 - 1) = 11.164338 / 0.115668 = 96.52;
        // interest 1105.38 x 0.01 x (1.01^11 - 1.01) / (1.01^11 - 1) = 1.168029 / 0.115668 = 10.10
        plans.get(0).setPrinciple(new BigDecimal("94.62"));
        plans.get(1).setFloatRate(BigDecimal.TEN);
        period(4, "96.52", "10.10");
    }

    @Test
    public void firstPeriodAdjustments() {
        // begin 10 days before the month: + 1200 x 10 x 0.12 / 365 = 3.95 -> 15.95
        request.getBizBill().setBeginDate(d("2023-01-11", 0));
        period(1, "94.62", "15.95");
        // start-interest date 01-26, previous repayment date 02-21 - 1 month = 01-21: the 5 days
        // 01-21..01-26, 1200 x 5 x 0.12 / 365 = 1.97, are taken off
        request.getBizBill().setStartIntDate(d("2023-01-26", 0));
        period(1, "94.62", "10.03");
        // start-interest date 01-16, earlier: the 5 days 01-16..01-21 are added, 12 + 1.97
        request.getBizBill().setStartIntDate(d("2023-01-16", 0));
        period(1, "94.62", "13.97");
    }

    @Test
    public void quarterlySchemeAndFailures() {
        // 12 % / 4 = 3 % a quarter over 4 quarterly plans from 04-21, a quarter after the begin
        // date: principal 36 / (1.03^4 - 1) = 286.83, interest 36 with nothing added before it
        request.getBizBill().setRepaySchemeId(scheme("quarter"));
        plans.subList(4, 12).clear();
        for (int i = 0; i < 4; i++) {
            plans.get(i).setBizDate(d("2023-04-21", 3 * i));
        }
        period(1, "286.83", "36.00");
        request.getBizBill().setRepaySchemeId(scheme("fortnight"));
        assertThrows(KDBizException.class, () -> period(1, "", ""));
        request.getBizBill().setRepaySchemeId(scheme("month"));
        request.setRateSet(new HashSet<>(Arrays.asList(rate("2024-06-01", 6))));
        assertThrows(KDBizException.class, () -> period(1, "", ""));
    }
}

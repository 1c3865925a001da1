package kd.tmc.fbp.service.inst.bean;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TermHelper;

public class CalcIntInfoTest {
    private static final int HALF_UP = BigDecimal.ROUND_HALF_UP;

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("t1");
        RequestContext.set(ctx);
    }

    static Date d(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static CalcIntInfo info(String begin, String end, int principle, String rate, BasisEnum basis) {
        return CalcIntInfo.build(d(begin), d(end), new BigDecimal(principle), new BigDecimal(rate), basis);
    }

    private static void check(String amount, int days, int basisDay, BigDecimal got, CalcIntInfo info) {
        assertEquals(amount, got.toPlainString());
        assertEquals(days, info.getDays());
        assertEquals(basisDay, info.getBasisDay());
    }

    @Test
    public void oneIntActual365() {
        // 10000 x 3.65 x 10 / (365 x 100) = 10.00; 1st to 10th inclusive is 10 days
        CalcIntInfo info = info("2023-01-01", "2023-01-10", 10000, "3.65", BasisEnum.ISDA_Actual_365);
        check("10.00", 10, 365, info.callOneInt(2, HALF_UP), info);
        // 2024 is a leap year: 365000 / 36600 = 9.9727 -> 9.97
        info = info("2024-01-01", "2024-01-10", 10000, "3.65", BasisEnum.ISDA_Actual_365);
        check("9.97", 10, 366, info.callOneInt(2, HALF_UP), info);
    }

    @Test
    public void periodInt30360() {
        // 2023-01-01 to 2024-03-05 inclusive = 1y2m5d -> 5 + 60 + 360 = 425 days;
        // months: 36000 x 10 x 14 / 1200 = 4200; days: 36000 x 0.1 x 5 / 360 = 50
        CalcIntInfo info = info("2023-01-01", "2024-03-05", 36000, "10", BasisEnum.ISDA_30_360);
        check("4250.00", 425, 360, info.callPeriodInt(2, HALF_UP), info);
    }

    @Test
    public void oneIntByThirty360Variant() {
        // 36000 at 10 % over 360 days earns 10 a day. The range end passed on is the day after the
        // inclusive end: A 01-15..03-31, B 02-28..03-31, C 01-31..02-28, D 2023-02-28..2024-02-29.
        String[][] ranges = {{"2023-01-15", "2023-03-30"}, {"2023-02-28", "2023-03-30"},
            {"2023-01-31", "2023-02-27"}, {"2023-02-28", "2024-02-28"}};
        // A: D2 31 kept unless D1 is 30 (bond, SIA, BMA) or always cut (30E);
        // B/D: a February-end D1 becomes 30 under 30E ISDA, SIA and BMA; C: a February-end D2 becomes
        // 30 under 30E ISDA only; D: SIA also makes D2 30 when both are February ends, BMA keeps 29.
        Object[][] expected = {{BasisEnum.ISDA_30_360, 76, 33, 28, 361}, {BasisEnum.European_30_360, 75, 32, 28, 361},
            {BasisEnum.ICMA_30_360, 75, 32, 28, 361}, {BasisEnum.DEP_30_360, 75, 30, 30, 360},
            {BasisEnum.SIA_30_360, 76, 30, 28, 360}, {BasisEnum.BMA_30_360, 76, 30, 28, 359}};
        for (Object[] row : expected) {
            for (int i = 0; i < ranges.length; i++) {
                CalcIntInfo info = info(ranges[i][0], ranges[i][1], 36000, "10", (BasisEnum) row[0]);
                int days = (Integer) row[i + 1];
                check(days * 10 + ".00", days, 360, info.callOneInt(2, HALF_UP), info);
            }
        }
        // 30E/360 ISDA keeps a February-end D2 that is the maturity date: 30 + (28 - 30) = 28
        assertEquals(28, TermHelper.getBasis_BetweenDay(d("2023-01-31"), d("2023-02-28"),
            BasisEnum.DEP_30_360, d("2023-02-28")));
    }

    @Test
    public void totalAndCompoundInt() {
        // 10 days (01-01 to 01-11), 36000 at 10 %, basis 360, earlier interest 360
        CalcIntInfo info = info("2023-01-01", "2023-01-11", 36000, "10", BasisEnum.ISDA_30_360)
            .setLastTotalInt(new BigDecimal(360));
        // 36000 x 10 x 0.1 / 360 = 100
        check("100.00", 10, 360, info.callTotalInt(2, HALF_UP), info);
        // (36000 + 360) x 10 x 0.1 / 360 = 101
        check("101.00", 10, 360, info.callCompInt(2, HALF_UP), info);
        // (36000 + 360 x 10) x 0.1 / 360 = 11
        check("11.00", 10, 360, info.callCompIntForZhye(2, HALF_UP), info);
        // one day: 36000 x 0.1 / 360 = 10
        check("10.00", 10, 360, info.callTotalIntForZhye(2, HALF_UP), info);
    }

    @Test
    public void actualBasisBranches() {
        // callPeriodInt under an actual basis counts actual days: 365 + 31 + 29 + 5 = 430;
        // months 4200 + days 36000 x 0.1 x 5 / 365 = 49.32
        CalcIntInfo info = info("2023-01-01", "2024-03-05", 36000, "10", BasisEnum.ISDA_Actual_365);
        check("4249.32", 430, 365, info.callPeriodInt(2, HALF_UP), info);
        // ISDA_Actual_365 takes the year from the begin date, not from a leap-year startIntDate
        info = info("2023-01-01", "2023-01-10", 10000, "3.65", BasisEnum.ISDA_Actual_365)
            .setStartIntDate(d("2024-01-01"));
        check("10.00", 10, 365, info.callOneInt(2, HALF_UP), info);
        // a null lastTotalInt reads as zero: 36000 x 10 x 0.1 / 360 = 100
        info = info("2023-01-01", "2023-01-11", 36000, "10", BasisEnum.ISDA_30_360).setLastTotalInt(null);
        check("100.00", 10, 360, info.callCompInt(2, HALF_UP), info);
    }
}

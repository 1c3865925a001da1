/*
 * Maps each "period" code to how many repayments fall in a year, and derives from that either the
 * count or the months between repayments. Both public methods look the code up through
 * getByPeriod. A code that matches no constant throws KDBizException with a localized message.
 */
package kd.tmc.fbp.common.enums;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Repayment period of a "cfm_repayagingcheme" record, by its "period" code.
 */
public enum RepaySchemeEnum {
    MONTH("month", 12), QUARTER("quarter", 4), HALFYEAR("halfyear", 2), YEAR("year", 1);

    private final String value;
    private final int timesAYear;

    RepaySchemeEnum(String value, int timesAYear) {
        this.value = value;
        this.timesAYear = timesAYear;
    }

    /** Repayments a year: month 12, quarter 4, half year 2, year 1. */
    public static BigDecimal getMonthByPeriod(String period) {
        return BigDecimal.valueOf(getByPeriod(period).timesAYear);
    }

    /** Months between two repayments. */
    public static int getDiffMonthByPeriod(String period) {
        // 12 divided by the repayments a year: quarter gives 12 / 4 = 3, half year gives 6.
        return 12 / getByPeriod(period).timesAYear;
    }

    /**
     * The match is exact and case-sensitive. A null period never equals a code, so it throws as
     * well.
     */
    private static RepaySchemeEnum getByPeriod(String period) {
        for (RepaySchemeEnum scheme : values()) {
            if (scheme.value.equals(period)) {
                return scheme;
            }
        }
        throw new KDBizException(String.format(
            ResManager.loadKDString("未知的还款周期：%s", "RepaySchemeEnum_0", "tmc-fbp-mservice"), period));
    }
}

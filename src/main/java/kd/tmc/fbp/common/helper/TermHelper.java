package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Day counts and year lengths per day-count basis, and the reading of term texts such as "1y2m5d".
 */
public class TermHelper {

    private static final Pattern TERM_PART = Pattern.compile("(-?\\d+)([ymd])");

    /**
     * Year length: 360 for the 30/360 family; for ISDA_Actual_365 366 when the start date's year is a
     * leap year, else 365. The reference date does not change the length for these bases.
     */
    public static int getBasis_YearDay(Date startDate, Date refDate, BasisEnum basis) {
        if (basis == BasisEnum.ISDA_Actual_365) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            return cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return 360;
    }

    /**
     * Days from begin to end under the basis: the 30/360 variants by their day rules (see BasisEnum),
     * actual days otherwise. maturityDate is the termination date that spares a February month end
     * under 30E/360 (ISDA); null means end is not the termination date.
     */
    public static int getBasis_BetweenDay(Date begin, Date end, BasisEnum basis, Date maturityDate) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(begin);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(end);
        int d1 = c1.get(Calendar.DAY_OF_MONTH);
        int d2 = c2.get(Calendar.DAY_OF_MONTH);
        boolean febEnd1 = isFebruaryEnd(c1);
        boolean febEnd2 = isFebruaryEnd(c2);
        switch (basis) {
            case European_30_360:
            case ICMA_30_360:
                d1 = Math.min(d1, 30);
                d2 = Math.min(d2, 30);
                break;
            case ISDA_30_360:
                d1 = Math.min(d1, 30);
                d2 = d2 == 31 && d1 == 30 ? 30 : d2;
                break;
            case DEP_30_360:
                d1 = febEnd1 ? 30 : Math.min(d1, 30);
                boolean maturity = maturityDate != null && DateUtils.isSameDay(end, maturityDate);
                d2 = febEnd2 && !maturity ? 30 : Math.min(d2, 30);
                break;
            case SIA_30_360:
                d2 = febEnd1 && febEnd2 ? 30 : d2;
                d1 = febEnd1 ? 30 : Math.min(d1, 30);
                d2 = d2 == 31 && d1 == 30 ? 30 : d2;
                break;
            case BMA_30_360:
                d1 = febEnd1 ? 30 : Math.min(d1, 30);
                d2 = d2 == 31 && d1 == 30 ? 30 : d2;
                break;
            default:
                return DateUtils.getDiffDays(begin, end);
        }
        return 360 * (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR))
            + 30 * (c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH)) + d2 - d1;
    }

    /**
     * Both figures for a range; the year length is measured from startIntDate when it is set, except
     * for ISDA_Actual_365, which measures from begin.
     */
    public static CalcBasisInfo getBaseBasisInfo(Date begin, Date end, BasisEnum basis, Date startIntDate,
            Date maturityDate) {
        Date yearStart = startIntDate == null || basis == BasisEnum.ISDA_Actual_365 ? begin : startIntDate;
        return new CalcBasisInfo(getBasis_BetweenDay(begin, end, basis, maturityDate),
            getBasis_YearDay(yearStart, begin, basis));
    }

    /**
     * Reads a term text as DateUtils.getDiff_ymd writes it ("1y2m5d"; absent parts are 0) into "y", "m", "d".
     */
    public static Map<String, Integer> getYMD(String term) {
        Map<String, Integer> ymd = new HashMap<>(4);
        ymd.put("y", 0);
        ymd.put("m", 0);
        ymd.put("d", 0);
        Matcher matcher = TERM_PART.matcher(term);
        while (matcher.find()) {
            ymd.put(matcher.group(2), Integer.parseInt(matcher.group(1)));
        }
        return ymd;
    }

    private static boolean isFebruaryEnd(Calendar cal) {
        return cal.get(Calendar.MONTH) == Calendar.FEBRUARY
            && cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

/*
 * Calendar arithmetic on java.util.Date in the default time zone: shifting by days or months,
 * whole-day differences, and the years-months-days term between two dates that TermHelper.getYMD
 * reads back (for example "1y2m5d").
 */
package kd.tmc.fbp.common.util;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date getNextDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Subtracts by negating days, so a negative count moves the date forward.
     */
    public static Date getLastDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    /**
     * Calendar clamps to the month's end: 31 March minus one month gives 28 February, or 29 in a
     * leap year.
     */
    public static Date getLastMonth(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    /**
     * Counts calendar days between the local dates and ignores time of day: 23:00 on the 1st to
     * 01:00 on the 2nd gives 1. An end before the begin gives a negative count.
     */
    public static int getDiffDays(Date begin, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(begin), toLocalDate(end));
    }

    public static boolean isSameDay(Date a, Date b) {
        // A null on either side gives false rather than an exception.
        return a != null && b != null && toLocalDate(a).equals(toLocalDate(b));
    }

    /**
     * Period.between gives 2020-01-15 to 2021-03-20 as "1y2m5d". An end before the begin gives
     * negative parts, such as "-1y0m0d".
     */
    public static String getDiff_ymd(Date begin, Date end) {
        Period period = Period.between(toLocalDate(begin), toLocalDate(end));
        return period.getYears() + "y" + period.getMonths() + "m" + period.getDays() + "d";
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}

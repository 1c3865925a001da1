/*
 * Holds the inputs for one deposit or loan interest calculation: principal, an annual rate given
 * as a percentage, a date range and a day-count basis. It offers several formulas over them.
 * Instances are made with build or the chained setters. The calc methods read the fields, write
 * the day count and the basis-year day count they used back into days and basisDay, and return the
 * interest rounded to the caller's scale and rounding mode. The year length comes from TermHelper
 * for the chosen basis, measured from startIntDate when it is set, except for ISDA_Actual_365,
 * which always measures from beginDate.
 */
package kd.tmc.fbp.service.inst.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 计息信息，用于计算存款/贷款利息
 *
 */
public class CalcIntInfo {

    /**
     * Divides principal × percent rate × months: 12 months times 100 for the percentage. For
     * example, 10000 at 3.6 over 2 months gives 10000 × 3.6 × 2 / 1200 = 60.
     */
    private static final BigDecimal MONTH_RATE = new BigDecimal(1200);

    private Date beginDate;
    private Date endDate;
    private BigDecimal principle;
    private BigDecimal rate;
    private BasisEnum basis;
    private IntCalMethodEnum calMethod;
    /**
     * Starts at zero, and a null lastTotalInt is also read as zero by the compound methods.
     */
    private BigDecimal curTotalInt = BigDecimal.ZERO;
    private BigDecimal lastTotalInt = BigDecimal.ZERO;
    /**
     * Output fields: each calc method overwrites them with the day count and year length it used,
     * so they reflect only the last call.
     */
    private int days;
    private int basisDay;
    private Date startIntDate;//计息起始日，计算年基础使用

    /**
     * 按间隔日计算利息
     * @param beginDate 起始日（含）
     * @param endDate 截至日（含）
     * @param principle 本金
     * @param rate 年利率 /100
     * @param basis 计息基础
     */
    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis) {
        return build(beginDate,endDate,principle,rate,basis,null);
    }

    /**
     * 按间隔日计算利息
     * @param principle 本金
     * @param rate 年利率 /100
     * @param basis 计息基础
     */
    public static CalcIntInfo build(BigDecimal principle, BigDecimal rate, BasisEnum basis) {
        // Leaves both dates null, so the date-based calc methods can't be used until setBeginDate
        // and setEndDate are called.
        return build(null, null, principle, rate, basis);
    }

    /**
     * 按间隔日计算利息
     * @param beginDate 起始日（含）
     * @param endDate 截至日（含）
     * @param principle 本金
     * @param rate 年利率 /100
     * @param basis 计息基础
     * @param calMethod 算头 算尾
     */
    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis, IntCalMethodEnum calMethod) {
        return new CalcIntInfo()
                .setBeginDate(beginDate)
                .setEndDate(endDate)
                .setPrinciple(principle)
                .setRate(rate)
                .setBasis(basis)
                .setCalMethod(calMethod);
    }

    /**
     * 区间利息计算（利息不计算复利）
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callOneInt(int scale, int roundingMode) {
        // endDate is inclusive, so one day is added before TermHelper measures the range; a
        // 1st-to-10th range is passed as 1st to 11th.
        CalcBasisInfo calcBasisInfo = TermHelper.getBaseBasisInfo(beginDate, DateUtils.getNextDay(endDate, 1), basis, startIntDate, null);
        int basisDay = calcBasisInfo.getBasisDay();
        // When TermHelper reports a year length of 0, the class's own basis-year lookup supplies
        // it instead.
        int yearDays = ( basisDay == 0 ? getBasisYearDay() : basisDay );
        setBasisDay( yearDays);
        Integer betweenDays = calcBasisInfo.getDays();
        setDays(betweenDays);
        // The divisor includes 100 because rate is a percentage. For example, 10000 × 3.65 × 10
        // days / (365 × 100) = 10.
        return principle.multiply(rate).multiply(new BigDecimal(betweenDays))
                .divide(new BigDecimal(yearDays).multiply(Constants.ONE_HUNDRED),scale, roundingMode);

    }

    /**
     * 每天利息计算（利息计算复利）
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callCompInt(int scale, int roundingMode) {
        // Unlike callOneInt, the day count here comes straight from DateUtils.getDiffDays, with no
        // extra day added for the end date.
        int days = DateUtils.getDiffDays(beginDate, endDate);
        BigDecimal totalInt = lastTotalInt != null ? lastTotalInt : BigDecimal.ZERO;
        setDays(days);
        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Compounds by adding the earlier accrued interest to principal, then applying rate × days
        // over the year length: (principle + lastTotalInt) × days × yearRate / basisDay.
        return principle.add(totalInt).multiply(BigDecimal.valueOf(days)).multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingMode);
    }

    /**
     * 每天利息计算（利息计算复利）-特殊处理：仅上期利息乘计息天数
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callCompIntForZhye(int scale, int roundingMode) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        BigDecimal totalInt = lastTotalInt != null ? lastTotalInt : BigDecimal.ZERO;

        // Only the earlier interest is scaled by the day count; principal is added unscaled, so
        // the result is (principle + lastTotalInt × days) × yearRate / basisDay.
        totalInt = totalInt.multiply(BigDecimal.valueOf(days));//利息*计息天数
        setDays(days);
        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        return principle.add(totalInt).multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingMode);
    }


    /**
     * 一笔业务利息总额计算（利息不计算复利）
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callTotalInt(int scale, int roundingMode) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        setDays(days);
        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Simple interest over the whole range with no compounding: principle × days × yearRate /
        // basisDay.
        return principle.multiply(new BigDecimal(days)).multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingMode);
    }

    /**
     * 日利息计算（利息不计算复利，不乘计息天数）
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callTotalIntForZhye(int scale, int roundingMode) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        setDays(days);
        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Gives a single day's interest; days is still measured and stored, but it plays no part
        // in the result.
        return principle.multiply(yearRate).divide(new BigDecimal(basisDay), scale, roundingMode);
    }

    /**
     * 计算一个周期内的从周期起始（包含）到周期结束（包含）的利息
     * @param scale 四舍五入的小数位数
     * @param roundingMode 四舍五入的方式
     */
    public BigDecimal callPeriodInt(int scale, int roundingMode) {
        Date nextDay = DateUtils.getNextDay(endDate, 1);
        // The inclusive period is split into whole years, months and leftover days, with one day
        // added to endDate as in callOneInt.
        String term = DateUtils.getDiff_ymd(beginDate, nextDay);

        Map<String, Integer> ymd = TermHelper.getYMD(term);
        int year = ymd.get("y");
        int month = ymd.get("m");
        int day = ymd.get("d");
        BigDecimal months = new BigDecimal(year * 12 + month);
        // The whole months are charged by the month without any day count, so each full month
        // earns the same interest whatever its length.
        BigDecimal mInt = principle.multiply(rate).multiply(months).divide(MONTH_RATE, scale, roundingMode);

        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Only the leftover days are charged per day over the basis year length, and the two parts
        // are rounded separately before being added.
        BigDecimal dInt = principle.multiply(yearRate).multiply(new BigDecimal(day))
                .divide(new BigDecimal(basisDay), scale, roundingMode);
        int days;
        switch (basis) {
            case European_30_360:
            case ICMA_30_360:
            case SIA_30_360:
            case ISDA_30_360:
            case BMA_30_360:
            case DEP_30_360:
                // 30/360 bases count 30 days per month and 360 per year. For example, 1 year, 2
                // months and 5 days gives 5 + 60 + 360 = 425.
                days = day + (30 * month) + (360 * year);
                break;
            default:
                // Every other basis takes the actual day count between beginDate and the day after
                // endDate from TermHelper.
                days = TermHelper.getBasis_BetweenDay(beginDate, nextDay, basis, null);
        }
        setDays(days);
        return mInt.add(dInt);
    }

    private int getBasisYearDay() {
        //如果计息方式为ISDA_Actual_365，则计算年基础使用开始日
        Date tmpStartIntDate = basis == BasisEnum.ISDA_Actual_365 ? beginDate : startIntDate;
        // With no startIntDate, beginDate is used both as the starting point and as the reference
        // date.
        return TermHelper.getBasis_YearDay(tmpStartIntDate == null ? beginDate : tmpStartIntDate, beginDate, basis);
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public CalcIntInfo setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public CalcIntInfo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public CalcIntInfo setPrinciple(BigDecimal principle) {
        this.principle = principle;
        return this;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public CalcIntInfo setRate(BigDecimal rate) {
        this.rate = rate;
        return this;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public CalcIntInfo setBasis(BasisEnum basis) {
        this.basis = basis;
        return this;
    }

    public IntCalMethodEnum getCalMethod() {
        return calMethod;
    }

    public CalcIntInfo setCalMethod(IntCalMethodEnum calMethod) {
        this.calMethod = calMethod;
        return this;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public CalcIntInfo setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    public BigDecimal getCurTotalInt() {
        return curTotalInt;
    }

    public CalcIntInfo setCurTotalInt(BigDecimal curTotalInt) {
        this.curTotalInt = curTotalInt;
        return this;
    }

    public int getDays() {
        return days;
    }

    public CalcIntInfo setDays(int days) {
        this.days = days;
        return this;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public CalcIntInfo setBasisDay(int basisDay) {
        this.basisDay = basisDay;
        return this;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    public CalcIntInfo setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
        return this;
    }
}

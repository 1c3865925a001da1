package kd.tmc.fbp.common.bean;

/**
 * Day count of a range and the year length (basis days) it is divided by.
 */
public class CalcBasisInfo {
    private final int days;
    private final int basisDay;

    public CalcBasisInfo(int days, int basisDay) {
        this.days = days;
        this.basisDay = basisDay;
    }

    public int getDays() {
        return days;
    }

    public int getBasisDay() {
        return basisDay;
    }
}

package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One interest segment: its range (end exclusive), days, year length, annual percentage rate,
 * principal and interest amount.
 */
@Getter
@Setter
public class IntBillDetailInfo {
    private Date beginDate;
    private Date endDate;
    private int days;
    private int basisDay;
    private BigDecimal rate;
    private BigDecimal principle;
    private BigDecimal amount;
}

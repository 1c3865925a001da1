package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import lombok.Getter;
import lombok.Setter;

/**
 * The loan an interest calculation is for: its begin date, the end of the range being calculated,
 * the start-interest date, the amount, the current period number (1-based), the day-count basis and
 * the id of its "cfm_repayagingcheme" repayment scheme.
 */
@Getter
@Setter
public class BizBillInfo {
    private Date beginDate;
    private Date endDate;
    private Date startIntDate;
    private BigDecimal loanAmount;
    private int period;
    private BasisEnum basis;
    private Long repaySchemeId;
}

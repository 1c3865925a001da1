package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One repayment plan of the loan: its date, the annual percentage rate it was priced at (null: the
 * current one) and its principal.
 */
@Getter
@Setter
public class PlanCallResult {
    private Date bizDate;
    private BigDecimal floatRate;
    private BigDecimal principle;
}

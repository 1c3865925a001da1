package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * An annual percentage rate and the date it takes effect.
 */
@Getter
@Setter
public class RateInfo {
    private Date effectiveDate;
    private BigDecimal rate;
}

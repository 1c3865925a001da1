/* One balance-model line ("fbp_balancemodeldetail") of a bill, as BalanceModelHelper returns it. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BalanceModelBean {
    private Long modelId;
    private String modelType;
    private String balanceType;
    private Long billId;
    private BigDecimal amount;
}

/* Running balance of one balance type, bank account and currency; amount is filled by BizBalanceModelHelper. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BizBalanceModelBean {
    private String balanceType;
    private long accountId;
    private long currencyId;
    private BigDecimal amount;
}

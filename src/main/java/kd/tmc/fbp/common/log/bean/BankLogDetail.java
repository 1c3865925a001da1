/*
 * One pay line of a bank log: the pay bill and the state the exchange left it in.
 */
package kd.tmc.fbp.common.log.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BankLogDetail {

    private Long payBillId;

    private String payState;
}

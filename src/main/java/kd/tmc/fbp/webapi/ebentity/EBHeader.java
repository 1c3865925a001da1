/*
 * Header of a bank-enterprise request: what business is asked for, by which client and customer,
 * and when (epoch milliseconds).
 */
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EBHeader implements Serializable {

    private String bizType;

    private String subBizType;

    private String accNo;

    private String customId;

    private String clientName;

    private String clientVersion;

    private String currency;

    private String identificationCode;

    private String operationName;

    private long requestTime;
}

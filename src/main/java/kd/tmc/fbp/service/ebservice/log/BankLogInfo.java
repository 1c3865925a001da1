/*
 * What a bank service tells its bank log about the business behind a request: the source bill,
 * its organization, currency and total, the pay lines and the request id.
 */
package kd.tmc.fbp.service.ebservice.log;

import java.math.BigDecimal;
import java.util.List;

import kd.tmc.fbp.common.log.bean.BankLogDetail;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BankLogInfo {

    private Long sourceId;

    private String srcBizId;

    private String billNo;

    private String entityName;

    private Long orgid;

    private Long payCurrencyId;

    private BigDecimal payTotalAmt;

    private List<BankLogDetail> logDetailList;

    private String requestId;
}

/* Stand-in for the cash app's (kd.fi.cas) refund bean RefundEntryInfo: one payment bill entry of a refund/renote request. */
package kd.fi.cas.refund;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefundEntryInfo {
    private List<SourceBillInfo> sourceInfos;
    private String targetBillNo;
    private BigDecimal amount;
    private Date bizdate;
    private Long currencyPk;
    private Boolean diffCur = Boolean.FALSE;
    private BigDecimal dpAmt;
    private Long dpCurrency;
    private BigDecimal refundAmt;
    private String reason;
    private Date paydate;
    private BigDecimal agreedRate;
}

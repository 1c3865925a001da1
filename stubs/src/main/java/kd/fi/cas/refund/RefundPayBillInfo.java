/* Stand-in for the cash app's (kd.fi.cas) refund bean RefundPayBillInfo: one payment bill of a refund/renote request. */
package kd.fi.cas.refund;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefundPayBillInfo {
    private Long targetPk;
    private BigDecimal totalRemainRefundAmt;
    private String settletnumber;
    private List<RefundEntryInfo> entryInfos;
}

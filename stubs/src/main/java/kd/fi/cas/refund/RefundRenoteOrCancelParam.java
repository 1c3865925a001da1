/* Stand-in for the cash app's (kd.fi.cas) refund bean RefundRenoteOrCancelParam: the refund/renote request a payment write-back receives. */
package kd.fi.cas.refund;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefundRenoteOrCancelParam {
    private String operate;
    private List<RefundPayBillInfo> refundPayInfos;
}

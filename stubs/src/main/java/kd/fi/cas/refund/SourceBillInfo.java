/* Stand-in for the cash app's (kd.fi.cas) refund bean SourceBillInfo: the source bill an entry of a refund/renote request came from. */
package kd.fi.cas.refund;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SourceBillInfo {
    private Long sourcePk;
    private String sourceEntity;
}

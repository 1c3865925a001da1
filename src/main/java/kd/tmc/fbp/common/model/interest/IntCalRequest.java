package kd.tmc.fbp.common.model.interest;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Input of an interest strategy: the loan, its repayment plans, its rate history and the range to
 * calculate (end exclusive).
 */
@Getter
@Setter
public class IntCalRequest {
    private BizBillInfo bizBill;
    private List<PlanCallResult> repayList;
    private Set<RateInfo> rateSet;
    private Date beginDate;
    private Date endDate;
}

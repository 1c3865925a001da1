package kd.tmc.fbp.service.inst.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Splits an interest range into segments and dates them.
 */
public class IntSegmentHelper {

    /**
     * One segment from beginDate at the rate in force that day: the rate with the latest effective
     * date not after beginDate. Fails when no rate is in force yet.
     */
    public static List<IntBillDetailInfo> getSubRateByDebx(Set<RateInfo> rates, Date beginDate) {
        RateInfo inForce = null;
        for (RateInfo rate : rates) {
            boolean effective = !rate.getEffectiveDate().after(beginDate)
                || DateUtils.isSameDay(rate.getEffectiveDate(), beginDate);
            if (effective && (inForce == null || rate.getEffectiveDate().after(inForce.getEffectiveDate()))) {
                inForce = rate;
            }
        }
        if (inForce == null) {
            throw new KDBizException(ResManager.loadKDString("计息开始日没有生效的利率。",
                "IntSegmentHelper_0", "tmc-fbp-mservice"));
        }
        IntBillDetailInfo detail = new IntBillDetailInfo();
        detail.setBeginDate(beginDate);
        detail.setRate(inForce.getRate());
        List<IntBillDetailInfo> list = new ArrayList<>(1);
        list.add(detail);
        return list;
    }

    /**
     * Sorts the segments by begin date, ends each where the next begins and the last at endDate,
     * and sets their days.
     */
    public static List<IntBillDetailInfo> orderAGenEndDateAndDays(List<IntBillDetailInfo> list, Date endDate) {
        list.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        for (int i = 0; i < list.size(); i++) {
            IntBillDetailInfo detail = list.get(i);
            detail.setEndDate(i + 1 < list.size() ? list.get(i + 1).getBeginDate() : endDate);
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
        }
        return list;
    }
}

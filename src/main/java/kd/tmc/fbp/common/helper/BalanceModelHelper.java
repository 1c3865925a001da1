/* Loads the balance-model lines ("fbp_balancemodeldetail") of one bill, account and currency as beans. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.bean.BalanceModelBean;

public class BalanceModelHelper {

    /**
     * One bean per matching line, with amounts not summed, and an empty list when nothing matches.
     * The lines come from BizBalanceModelHelper.lines, whose selected fields include the five read
     * here. accountId is matched against the line's accountbank.
     */
    public static List<BalanceModelBean> getBalaceModelBeanList(long billid, long accountId, long currencyId) {
        QFilter filter = new QFilter("billid", "=", billid).and("accountbank", "=", accountId)
            .and("currency", "=", currencyId);
        List<BalanceModelBean> beans = new ArrayList<>();
        for (DynamicObject line : BizBalanceModelHelper.lines(filter)) {
            BalanceModelBean bean = new BalanceModelBean();
            bean.setModelId(line.getLong("model"));
            bean.setModelType(line.getString("modeltype"));
            bean.setBalanceType(line.getString("balancetype"));
            bean.setBillId(line.getLong("billid"));
            bean.setAmount(line.getBigDecimal("amount"));
            beans.add(bean);
        }
        return beans;
    }
}

/*
 * Balance-model queries over the lines of "fbp_balancemodeldetail" (model, modeltype, balancetype,
 * bizbill, accountprop, accountbank, currency, billid, amount) and the models of "fbp_balancemodel"
 * (number = model type, balancetype, count for a count model).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class BizBalanceModelHelper {

    /**
     * Entity names, shared with the queries below.
     */
    static final String MODEL = "fbp_balancemodel";
    static final String DETAIL = "fbp_balancemodeldetail";

    /**
     * Sums every line of the balance type for this bank account and currency, across all models
     * and bills.
     */
    public static BizBalanceModelBean getRunningBalance(String balanceType, long accountId, long currencyId) {
        BizBalanceModelBean bean = new BizBalanceModelBean();
        bean.setBalanceType(balanceType);
        bean.setAccountId(accountId);
        bean.setCurrencyId(currencyId);
        fill(bean);
        return bean;
    }

    /**
     * Fills each bean in place with one query per bean and returns the same request object.
     */
    public static ModelRequestBean getRunningBalanceBatch(ModelRequestBean request) {
        for (BizBalanceModelBean bean : request.getBeans()) {
            fill(bean);
        }
        return request;
    }

    private static void fill(BizBalanceModelBean bean) {
        QFilter filter = new QFilter("balancetype", "=", bean.getBalanceType())
            .and("accountbank", "=", bean.getAccountId()).and("currency", "=", bean.getCurrencyId());
        // With no matching lines the amount is BigDecimal.ZERO, not null.
        bean.setAmount(sum(lines(filter)));
    }

    /** Sums the lines matching every argument that is given (not empty / not 0). */
    @SuppressWarnings("squid:S107")
    public static BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp,
        String balanceType, long accountId, long currencyId) {
        List<QFilter> filters = new ArrayList<>();
        addIfGiven(filters, "modeltype", modelType);
        addIfGiven(filters, "bizbill", bizBill);
        addIfGiven(filters, "accountprop", accountBankProp);
        addIfGiven(filters, "balancetype", balanceType);
        addIfGiven(filters, "accountbank", accountId);
        addIfGiven(filters, "currency", currencyId);
        // Selects only id and amount, the fields sum reads.
        return sum(QueryServiceHelper.query(DETAIL, "id,amount", filters.toArray(new QFilter[0])));
    }

    /** Sums the model's lines for the account and currency, leaving out the lines of billId. */
    public static BigDecimal getBalanceModelAmount(Long modelId, long accountId, long currencyId, Long billId) {
        // With a null billId the lines of every bill count.
        return sum(lines(otherBillsFilter(modelId, accountId, currencyId, billId)));
    }

    /** The count model's count less its lines for the account and currency other than billId's. */
    public static int getCountModelNum(Long countId, long accountId, long currencyId, Long billId) {
        DynamicObject model = QueryServiceHelper.queryOne(MODEL, "id,count", new QFilter("id", "=", countId).toArray());
        // A missing count model counts as 0. For example, a count of 5 with three lines of other
        // bills gives 2; with no model and three lines it gives -3.
        int count = model == null ? 0 : model.getInt("count");
        // Counts lines, not amounts.
        return count - lines(otherBillsFilter(countId, accountId, currencyId, billId)).size();
    }

    /**
     * Unlike the methods above, no bill is left out. The ids and the total come from the same
     * query, and the pair is the commons-lang3 one, not the project's own Pair.
     */
    public static Pair<Set<Long>, BigDecimal> getBalanceModelIdsAndAmount(Long modelId, long accountId, long currencyId) {
        List<DynamicObject> lines = lines(modelFilter(modelId, accountId, currencyId));
        Set<Long> ids = new HashSet<>();
        for (DynamicObject line : lines) {
            ids.add(line.getLong("id"));
        }
        return Pair.of(ids, sum(lines));
    }

    private static QFilter modelFilter(Long modelId, long accountId, long currencyId) {
        return new QFilter("model", "=", modelId).and("accountbank", "=", accountId).and("currency", "=", currencyId);
    }

    private static QFilter otherBillsFilter(Long modelId, long accountId, long currencyId, Long billId) {
        QFilter filter = modelFilter(modelId, accountId, currencyId);
        // The billid condition is added only when a bill id is given.
        return billId == null ? filter : filter.and("billid", "!=", billId);
    }

    /**
     * Package-private so BalanceModelHelper can reuse it. It selects the fields both helpers read,
     * amount among them.
     */
    static List<DynamicObject> lines(QFilter filter) {
        return QueryServiceHelper.query(DETAIL, "id,model,modeltype,balancetype,billid,amount", filter.toArray());
    }

    private static void addIfGiven(List<QFilter> filters, String property, Object value) {
        // Arguments that EmptyUtil counts as empty add no condition at all.
        if (EmptyUtil.isNoEmpty(value)) {
            filters.add(new QFilter(property, "=", value));
        }
    }

    private static BigDecimal sum(List<DynamicObject> lines) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject line : lines) {
            // Adds at full BigDecimal precision with no rounding, for example 10.5 + 2.25 = 12.75.
            total = total.add(line.getBigDecimal("amount"));
        }
        return total;
    }
}

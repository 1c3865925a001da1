/* Batch request for running balances: the beans to fill (parsed from JSON text by BalanceModelService). */
package kd.tmc.fbp.common.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ModelRequestBean {
    private List<BizBalanceModelBean> beans = new ArrayList<>();
}

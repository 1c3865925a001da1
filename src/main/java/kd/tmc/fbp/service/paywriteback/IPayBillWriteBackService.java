package kd.tmc.fbp.service.paywriteback;

/**
 * 付款单回写源单服务接口
 */
public interface IPayBillWriteBackService {

    /**
     * 回写入口：参数为付款单操作的参数列表、退款/退票参数对象或其单个map
     * @param params 回写参数
     */
    void execute(Object params);
}

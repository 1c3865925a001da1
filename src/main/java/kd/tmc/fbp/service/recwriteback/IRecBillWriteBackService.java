package kd.tmc.fbp.service.recwriteback;

/**
 * 收款单回写源单服务接口
 */
public interface IRecBillWriteBackService {

    /**
     * 回写入口：参数为收款单操作的参数列表
     * @param params 回写参数
     */
    void execute(Object params);
}

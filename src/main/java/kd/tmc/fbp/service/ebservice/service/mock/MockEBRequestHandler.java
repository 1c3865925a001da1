/*
 * Stands in for the HTTP request handler. It fetches a configured mock response through MockDraft
 * and records the request and response on the log passed in by the executor. It then returns the
 * response's data field, falling back to formattedData. The server URL and timeout arguments are
 * never used.
 */
package kd.tmc.fbp.service.ebservice.service.mock;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 银企联模拟(Mock)请求处理，从mock配置中获取返回数据
 *
 */
public class MockEBRequestHandler implements IEBRequestHandler {

    private static final Log logger = LogFactory.getLog(MockEBRequestHandler.class);
    protected BankLogService log;

    /**
     * 当前租户id
     */
    private String customerId;

    public MockEBRequestHandler(BankLogService log) {
        this.log = log;
        // The tenant id is read once at construction, and the executor copies it into the request
        // header.
        this.customerId = RequestContext.get().getTenantId();
    }

    @Override
    public String executeEBRequest(EBRequest request, String serverUrl, int timeout) {
        try {
            logger.info("------开始执行银企服务模拟(Mock)接口请求调用------");
            log.setRequest(request);
            // 获取mock返回数据
            String response = this.getEbResponseData(request, "");
            logger.info("response=================" + SerializationUtils.toJsonString(response));
            // Having no mock entry for this user and type ends the call here.
            if (response == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
            }
            log.setResponse(response);
            logger.info("-------执行银企服务模拟(Mock)接口请求调用完成并成功返回------");
            logger.info(SerializationUtils.toJsonString(response));
            // The stored mock string is an outer wrapper. Its data string is the envelope that the
            // executor checks and unwraps. If both fields are empty, null is returned, and
            // checkException then throws RESPONSE_ISNULL.
            String result = JSON.parseObject(response).getString("data");
            if (EmptyUtil.isEmpty(result)) {
                result = JSON.parseObject(response).getString("formattedData");
            }
            return result;
        } catch (EBBizNCException e) {
            // 设置返回异常后，将异常抛出
            logger.info("-------执行银企服务模拟(Mock)接口请求调用异常-其它异常" + e.getClass() + "------");
            // Only EBBizNCException is recorded here before it is rethrown. Other failures, such
            // as JSON parse errors, pass through and are recorded by the executor's catch.
            log.setResponseException(e);
            throw e;
        }
    }

    @Override
    public String getCustomerId() {
        return this.customerId;
    }

    /**
     * 交给Mock处理
     * @param request 银企联请求
     * @param token 未使用
     * @return mock返回串
     */
    private String getEbResponseData(EBRequest request, String token) {
        // A new MockDraft is created per call, and the token is ignored.
        return new MockDraft().request(request);
    }

}

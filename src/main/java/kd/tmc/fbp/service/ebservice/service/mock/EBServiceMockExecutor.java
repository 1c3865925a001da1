/*
 * Runs a bank service call against configured mock data instead of a remote endpoint, in three
 * guarded stages: validate and build the request, fetch and check the response, then let the
 * service process the body. A failure in any stage is recorded in the bank log and handed to the
 * service's rollback or exception handler, and then the service's current result is returned
 * early. Failures inside those handlers are only logged. The log is saved once the first stage
 * ends and is updated at the end of each later path.
 */
package kd.tmc.fbp.service.ebservice.service.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.BeiServiceConfigHelper;
import kd.tmc.fbp.service.ebservice.enums.EBErrorCodeEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBRollBackableException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.service.ebservice.service.IEBServiceExecutor;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 银企联服务调用封装实现类(Mock)
 *
 */
public class EBServiceMockExecutor implements IEBServiceExecutor {

    private static final Log logger = LogFactory.getLog(EBServiceMockExecutor.class);

    /**
     * Recreated at the start of every execute call from the service's log info. All three stages
     * of that call share it.
     */
    private BankLogService logService;

    @Override
    public <R> R execute(IEBService<R> service) {
        logger.info("execute is start");
        this.logService = new BankLogService(service.getBankLogInfo());
        EBRequest request;
        IEBRequestHandler requestHandler;
        int timeout;
        // 校验并构造请求
        try {
            boolean isValid = service.validate();
            logger.info("execute is isValid:" + isValid);
            // A failed validation returns before anything is built or saved to the log.
            if (!isValid) {
                return service.getEBResult();
            }
            // 请求前动作,包括业务检查以及赋值
            service.beforeRequest();
            // 构造请求信息
            request = service.getRequestBuilder().buildRequest();
            // 银企联服务配置信息，超时时间以分钟配置
            DynamicObject serviceConfig = BeiServiceConfigHelper.getServiceConfig();
            // The timeout is configured in minutes. With no config or a zero value it falls back
            // to 600000 ms (10 minutes), and a value of 3 gives 180000 ms. The mock handler does
            // not read it.
            if (serviceConfig == null || serviceConfig.getInt("timeout") == 0) {
                timeout = 10 * 60 * 1000;
            } else {
                timeout = serviceConfig.getInt("timeout") * 60 * 1000;
            }
            // 构造银企联请求持有者
            requestHandler = new MockEBRequestHandler(this.logService);
            // Stamps the tenant id that the handler read from the request context onto the header,
            // before the log stores the request.
            request.getHeader().setCustomId(requestHandler.getCustomerId());
            logService.setRequest(request);
            // The later stages call update, which follows this save.
            logService.save();
            logger.info("execute is save:");
        } catch (Exception e) {
            // 业务校验或请求构造异常
            logService.setBizException(e);
            try {
                // 异常回滚
                service.rollback(e.getMessage(), e);
                // The state is set only if rollback returns normally. A failed rollback leaves the
                // state unchanged and is only logged.
                logService.setBankayState(BeBillStatusEnum.SF.getValue(), BeBillStatusEnum.TF.getValue());
            } catch (Exception e1) {
                // 回滚失败只记录日志
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e1));
            }
            // Saved even on failure, so the exception recorded above is persisted.
            logService.save();
            return service.getEBResult();
        }
        String responseStr;
        try {
            // 发送请求
            logger.info("execute is save:");
            // Returns the data string of the mock entry, which checkException reads as an envelope
            // with an optional exception object and a body.
            responseStr = requestHandler.executeEBRequest(request, service.getServiceUrl(), timeout);
            logService.setResponse(responseStr);
            // 检查返回值
            this.checkException(responseStr);
            // 获取返回值 body
            JSONObject response = JSON.parseObject(responseStr);
            // Only the body element is passed on to the service.
            responseStr = JSONObject.toJSONString(response.get("body"));
        } catch (Exception e) {
            // 请求发送异常(response异常)
            logService.setResponseException(e);
            try {
                // Only EBRollBackableException leads to a rollback. Any other exception goes to
                // handleEBException with a null response, because no usable body exists at this
                // point.
                if (e instanceof EBRollBackableException) {
                    // 可回滚异常：回滚业务
                    service.rollback(e.getMessage(), e);
                    logService.setBankayState(BeBillStatusEnum.SF.getValue(), BeBillStatusEnum.TF.getValue());
                } else {
                    // 其它异常交由业务处理
                    service.handleEBException(null, e.getMessage(), e);
                }
            } catch (Exception e1) {
                logService.setBizException(e1);
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e1));
            }
            // Uses update because the request record was already saved in the first stage.
            logService.update();

            return service.getEBResult();
        }

        try {
            // 获取到返回结果,业务处理逻辑-->解析返回信息->业务处理->保存业务单据
            logger.info("execute is handleResultBody:");
            // Parsing the body and saving business data are left to the service. A failure there
            // is recorded and passed on together with the body string.
            service.handleResultBody(responseStr);
        } catch (Exception e) {
            // 处理返回值,并持久化到单据中异常
            logService.setBizException(e);
            try {
                // 处理返回异常,根据不同的接口,处理策略不同
                service.handleEBException(responseStr, e.getMessage(), e);
            } catch (Exception e1) {
                logService.setBizException(e1);
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e1));
            }
        }
        // Reached after success, or after a processing failure the service has handled.
        logService.update();
        logger.info("execute is update:");
        return service.getEBResult();
    }

    /**
     * 校验接口返回异常,如果是异常则直接抛出异常
     *
     * @param responseStr 接口返回串
     */
    protected void checkException(String responseStr) {
        logger.info("返回的字符串 responseStr = " + responseStr);
        // 若responseStr为空，抛出异常
        if (StringUtils.isEmpty(responseStr)) {
            // An empty or null response is rejected before any JSON parsing.
            throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
        }
        JSONObject response = JSON.parseObject(responseStr);
        logger.info("responseStr转Json response == " + response);
        JSONObject exception = null;
        // 如果返回对象中包含exception这个key，就说明发生了异常
        if (response.containsKey("exception")) {
            exception = (JSONObject) response.get("exception");
        }
        if (exception != null) {
            String errorCode = (String) exception.get("errorCode");
            String message = (String) exception.get("message");
            logger.info("-------银企服务请求调用返回异常：errorCode=" + errorCode + "；message=" + message + "------");
            // With no error code, the message decides the result: if it is empty too, the generic
            // EC_ISNULL error is thrown, otherwise the message is carried in EC_ISNULL_P.
            if (StringUtils.isEmpty(errorCode)) {
                // 错误码为空，若message也为空则返回自定义提示，不为空则返回原message
                if (StringUtils.isEmpty(message)) {
                    throw new EBBizNCException(new EBBizErrorCode().EC_ISNULL());
                }
                throw new EBBizNCException(new EBBizErrorCode().EC_ISNULL_P(), message);
            }
            // Only preException raises EBBizException. Every other code, including unlisted ones
            // that end in EC_UNKNOW, raises EBBizNCException with the returned message.
            if (EBErrorCodeEnum.preException.name().equals(errorCode)) {
                // 预处理异常
                throw new EBBizException(new EBBizErrorCode().PRE_PROCESS(), message);
            } else if (EBErrorCodeEnum.serviceException.name().equals(errorCode)) {
                // 处理异常
                throw new EBBizNCException(new EBBizErrorCode().PROCESSING(), message);
            } else if (EBErrorCodeEnum.afterException.name().equals(errorCode)) {
                // 后处理异常
                throw new EBBizNCException(new EBBizErrorCode().AFTER_PROCESS(), message);
            } else if (EBErrorCodeEnum.unknown_batch.name().equals(errorCode)) {
                // 未知批次
                throw new EBBizNCException(new EBBizErrorCode().UNKNOWN_BATCH(), message);
            } else {
                // 未列出的错误码默认按未知错误处理
                throw new EBBizNCException(new EBBizErrorCode().EC_UNKNOW(), message);
            }
        }
    }

}

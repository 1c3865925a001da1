/*
 * Runs a consistency request: creates the scene's service from its class name, hands it the
 * request parameters and tells the request's callback the outcome. A request marked async runs on
 * a thread of its own, otherwise on the caller's. Whatever the service throws reaches the callback
 * as a failure with the exception's message.
 */
package kd.tmc.fbp.common.util;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.bean.ConsistencyRequest;
import kd.tmc.fbp.service.consistency.AbstractConsistencyService;

public class MsProcessUtils {
    private static final Log logger = LogFactory.getLog(MsProcessUtils.class);

    public static void execute(ConsistencyRequest request) {
        logger.info("consistency request {} for business ids {}", request.getScene(), request.getBusinessIds());
        if (request.isAsync()) {
            Thread thread = new Thread(() -> run(request), "consistency-" + request.getScene());
            thread.start();
        } else {
            run(request);
        }
    }

    private static void run(ConsistencyRequest request) {
        CommonDtxResponse response = new CommonDtxResponse();
        try {
            Class<?> serviceClass = Class.forName(request.getScene().getServiceClass());
            AbstractConsistencyService service = (AbstractConsistencyService) serviceClass.getDeclaredConstructor().newInstance();
            CommonParam commonParam = new CommonParam();
            commonParam.putAll(request.getParams());
            response.setSuccess(true);
            service.doExecute(commonParam, null, response);
        } catch (Exception e) {
            logger.error("consistency request " + request.getScene() + " failed", e);
            response.setSuccess(false);
            response.setMessage(e.getMessage());
        }
        if (request.getCallback() != null) {
            request.getCallback().onFinished(response.isSuccess(), response.getMessage());
        }
    }
}

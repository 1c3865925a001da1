/*
 * Open-API path to the bank cloud: POSTs the request JSON to serveraddress2 + serverUrl of the
 * enabled (isenable2) bei_serviceconfig, with the access token from AccessTokenManager, and
 * returns the data text of the reply. Like RPCRequestHandler it records the response on the log,
 * a failure to get a token or to reach the server as a request exception, and any other failure
 * as a response exception. Its customer id is the configuration's customerid2.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.NewHttpHelper;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.token.AccessTokenManager;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class NewEBRequestHandler implements IEBRequestHandler {

    private static final Log logger = LogFactory.getLog(NewEBRequestHandler.class);
    protected BankLogService log;
    private final String customerID2;
    private final String serverAddress;

    public NewEBRequestHandler(BankLogService log) {
        this.log = log;
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
                "id, customerid2, serveraddress2", new QFilter[] {new QFilter("isenable2", "=", Boolean.TRUE)});
        if (EmptyUtil.isEmpty(serviceConfig)) {
            throw new EBBizNCException(new BeErrorCode().BE5000());
        }
        this.customerID2 = serviceConfig.getString("customerid2");
        this.serverAddress = serviceConfig.getString("serveraddress2");
    }

    @Override
    public String executeEBRequest(EBRequest request, String serverUrl, int timeout) {
        String url = serverAddress + serverUrl;
        String reply;
        try {
            logger.debug("------begin execute openApi EBG request: " + url + "------");
            reply = NewHttpHelper.post(url, JsonUtil.toJson(request), AccessTokenManager.getAccessToken(), timeout);
        } catch (IOException | EBConnectException e) {
            logger.error("-------execute openApi EBG request error--" + e.getClass() + "------");
            this.log.setRequestException(e);
            throw new EBConnectException(e, new EBBizErrorCode().CONNECT(), e.getMessage());
        }
        try {
            JSONObject replyObject = JSON.parseObject(reply);
            String data = replyObject == null ? null : replyObject.getString("data");
            if (StringUtils.isEmpty(data)) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL(),
                        replyObject == null ? null : replyObject.getString("message"));
            }
            this.log.setResponse(data);
            logger.debug("-------execute openApi EBG request end and response success------");
            return data;
        } catch (RuntimeException e) {
            logger.error("-------execute openApi EBG request error-otherException" + e.getClass() + "------");
            this.log.setResponseException(e);
            throw e;
        }
    }

    @Override
    public String getCustomerId() {
        return this.customerID2;
    }
}

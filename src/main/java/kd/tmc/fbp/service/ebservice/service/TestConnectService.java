/*
 * Tests connectivity for up to two bank-service configurations stored in one bei_serviceconfig
 * record. The configuration enabled by isenable gets a signed auth request over plain HTTP, with a
 * PKCS12 key decoded from the record. The configuration enabled by isenable2 gets a "ping" request
 * through an RPC or open-API handler, each given a new BankLogService. The caller receives
 * iserror, a combined message and successPkIds, which lists 1 and/or 2 for the services that
 * answered. checkTenantId stops a test when the record belongs to another tenant.
 */
package kd.tmc.fbp.service.ebservice.service;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BEBizException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.NewEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.RPCRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;
import kd.tmc.fbp.service.ebservice.security.impl.EBSecurityFactory;
import kd.tmc.fbp.service.ebservice.security.utils.HufuManager;
import kd.tmc.fbp.service.ebservice.security.utils.XOREncrypter;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.service.ebservice.utils.SSLClient;
import kd.tmc.fbp.webapi.ebentity.EBBody;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;
import kd.tmc.fbp.webapi.ebentity.auth.AuthRequest;
import kd.tmc.fbp.webapi.ebentity.biz.ping.EBPingRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class TestConnectService {
    private static final Log logger = LogFactory.getLog(TestConnectService.class);

    /**
     * Runs service 1 and then service 2, each only if its flag is set. Any exception thrown while
     * testing service 1 leaves the method, so service 2 is not tried.
     */
    public static Map<String, Object> testConnect() throws Exception {
        Map<String, Object> resultMap = new HashMap<>(2);
        // Starts as an error and is only ever switched to FALSE. One successful service therefore
        // leaves iserror FALSE even if the other fails.
        resultMap.put("iserror", Boolean.TRUE);
        // 连接成功的服务配置序号：1 独立版银企云，2 银企云
        List<Object> successPkIds = new ArrayList<>(2);

        String customerKey = HufuManager.getCustomerKey();
        // Matches a record with either service enabled. Loading it from the cache means a single
        // record carries both services' settings.
        QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);
        qFilter.or(new QFilter("isenable2", "=", Boolean.TRUE));
        DynamicObject config = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
            "customerid,customerid2,serveraddress,serveraddress2,cafile_tag,customerprivatekey,isenable,isenable2,appid,appsecret,isopenapi,mcup,tenantid", new QFilter[] {qFilter});
        if (config == null){
            throw new BEBizException(new BeErrorCode().BE5000());
        }
        // 独立版
            if(config.getBoolean("isenable")) {
                // Runs before any key material is decoded, so a record from another tenant stops
                // the test without any network call.
                checkTenantId(config, config.getString("serveraddress"));
                    String customerID = config.getString("customerid");
                String url = config.getString("serveraddress") + "/services/auth?customerID=" + customerID;
                String p12String = HufuManager.getValueByMcUp(config);
                String password = config.getString("customerprivatekey");
                // The stored password and the stored PKCS12 text are both decoded with the same
                // customer key before use.
                String decodePW = new String(XOREncrypter.decode(customerKey, password));

                AuthRequest authRequest = new AuthRequest();

                authRequest.setCustomerID(customerID);
                authRequest.setSignAlgorithm(AlgorithmEnum.SHA1withRAS.getAlgorithm());
                authRequest.setTimestamp(System.currentTimeMillis());
                authRequest.setData("auth request");

                StringBuilder sb = new StringBuilder();
                // The signed text joins customer id, timestamp, encrypt algorithm, encrypt key,
                // sign algorithm and ext data in this order. The "auth request" data itself is not
                // part of it.
                sb.append(authRequest.getCustomerID()).append(authRequest.getTimestamp()).append(authRequest.getEncryptAlgorithm()).append(authRequest.getEncryptKey()).append(authRequest.getSignAlgorithm()).append(authRequest.getExtData());
                String content = sb.toString();

                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(new ByteArrayInputStream(XOREncrypter.decode(customerKey, p12String)), decodePW.toCharArray());
                // The first alias in the store supplies both the private key and the certificate,
                // so the PKCS12 file is assumed to hold one entry.
                String alias = ks.aliases().nextElement();
                PrivateKey priKey = (PrivateKey)ks.getKey(alias, decodePW.toCharArray());
                Certificate cert = ks.getCertificate(alias);

                PublicKey pubKey = cert.getPublicKey();
                ISignature signature = EBSecurityFactory.INSTANCE.getEBSignature(AlgorithmEnum.SHA1withRAS.getAlgorithm(), priKey.getEncoded(), pubKey.getEncoded());
                // Signs the UTF-8 bytes of the joined text. The result goes into signData before
                // the request is turned into JSON.
                String signData = signature.sign(content.getBytes("UTF-8"));
                authRequest.setSignData(signData);
                String requestStr = JSON.toJSONString(authRequest);

                BasicHttpParams httpParams = new BasicHttpParams();
                // Both the connect timeout and the socket read timeout are 5000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 5000);
                DefaultHttpClient httpClient;
                if (url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                    httpClient = new SSLClient(httpParams);
                } else {
                    httpClient = new DefaultHttpClient(httpParams);
                }

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
                StringEntity se = new StringEntity(requestStr, "UTF-8");
                se.setContentType("text/json");
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response;
                int statusCode;
                String result;
                try {
                    response = httpClient.execute(httpPost);
                    statusCode = response.getStatusLine().getStatusCode();
                    result = EntityUtils.toString(response.getEntity());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                logger.info("银企互联-测试银企服务配置1(独立版银企云)连接-银企response：" + result);
                EBServiceResponse res = JSON.parseObject(result, EBServiceResponse.class);
                // Builds an error message from the body when responseCode contains "error". It
                // shows the code and message when data is empty, and the data otherwise.
                if (res.getResponseCode().contains("error")) {
                    if (EmptyUtil.isEmpty(res.getData())) {
                        String errorMsg = res.getResponseCode() + "{" + res.getResponseMsg() + "}" ;
                        resultMap.put("message",  String.format(ResManager.loadKDString("银企异常：%s", "TestConnectService_1", "tmc-fbp-mservice"), errorMsg));
                    } else {
                        resultMap.put("message",  String.format(ResManager.loadKDString("银企返回信息如下：“%s”。", "TestConnectService_2", "tmc-fbp-mservice"), res.getData()));
                    }

                }
                // Success needs status 200 and a body without an error code; a body error keeps
                // its message above, and any other status replaces it.
                if (statusCode == 200 && !res.getResponseCode().contains("error")) {
                    resultMap.put("iserror", Boolean.FALSE);
                    resultMap.put("message", ResManager.loadKDString("独立版银企云连接成功。", "TestConnectService_3", "tmc-fbp-mservice"));
                    successPkIds.add(1);
                } else if (statusCode != 200) {
                    String msg = String.format(ResManager.loadKDString("独立版银企云错误的响应码：%s", "TestConnectService_4", "tmc-fbp-mservice"), response.getStatusLine());
                    resultMap.put("message", msg);
                }
            }

        // 银企云
            if (config.getBoolean("isenable2")) {
                // A relative path; the chosen handler decides which server it is sent to.
                String url2 = "/kapi/app/aqap/aqap_service";
                EBPingRequest request = new EBPingRequest();
                EBHeader ebHeader = new EBHeader();
                ebHeader.setBizType("ping");
                ebHeader.setClientName(ResManager.loadKDString("示例下一代云ERP", "TestConnectService_5", "tmc-fbp-mservice"));
                ebHeader.setClientVersion("V1.0");
                ebHeader.setCurrency("CNY");
                ebHeader.setCustomId(config.getString("customerid2"));

                //识别码 格式：base64 编码（租户id+账号id）
                String identificationCode = TmcBusinessBaseHelper.toBase64String((RequestContext.get().getTenantId() + RequestContext.get().getAccountId()).getBytes());
                ebHeader.setIdentificationCode(identificationCode);
                ebHeader.setOperationName("ping");
                ebHeader.setRequestTime((new Date()).getTime());
                ebHeader.setSubBizType("connectTest");
                request.setHeader(ebHeader);
                request.setBody(new EBBody());
                logger.info("测试银企服务配置2(银企云)连接-请求体内容data：" + JSON.toJSONString(request) + ",url2 :" + url2);
                IEBRequestHandler handler;
                // isopenapi selects the handler. The tenant check against serveraddress2 runs only
                // on the open-API path.
                if (!config.getBoolean("isopenapi")) {
                    handler = new RPCRequestHandler(new BankLogService());
                } else {
                    checkTenantId(config, config.getString("serveraddress2"));
                    handler = new NewEBRequestHandler(new BankLogService());
                }
                // Replaces the customerid2 value set above with the id the chosen handler reports.
                request.getHeader().setCustomId(handler.getCustomerId());
                String response = handler.executeEBRequest(request, url2, 5000);
                logger.info("银企互联-测试银企服务配置2(银企云)连接-银企response：" + response);
                Map responseMap = JsonUtil.fromJson(response, Map.class);
                // Success means the parsed response has no "exception" entry, whatever else it
                // contains.
                if (responseMap.get("exception") == null) {
                    resultMap.put("iserror", Boolean.FALSE);
                    // Keeps service 1's outcome. Example: after "...连接成功。" the text becomes
                    // "...连接成功。;" and is prefixed to service 2's success message.
                    String message = resultMap.get("message") == null ? "" : (resultMap.get("message") + ";");
                    resultMap.put("message", String.format(ResManager.loadKDString("%s银企云连接成功。", "TestConnectService_6", "tmc-fbp-mservice"), message));
                    successPkIds.add(2);
                } else {
                    // The exception entry is turned back into a string and parsed again, to read
                    // its "message" value.
                    Map responseDataMap = JsonUtil.fromJson(responseMap.get("exception").toString(), Map.class);
                    String msg;
                    if (resultMap.get("message") != null) {
                        msg = String.format(ResManager.loadKDString("%1$s 银企云 错误的响应码：%2$s", "TestConnectService_7", "tmc-fbp-mservice"), resultMap.get("message"), responseDataMap.get("message"));
                    } else {
                        msg = String.format(ResManager.loadKDString("银企云 错误的响应码：%s", "TestConnectService_8", "tmc-fbp-mservice"), responseDataMap.get("message"));
                    }
                    resultMap.put("message", msg);
                }
            }
        // Lists the configuration numbers that succeeded. Example: [1, 2] when both pass and []
        // when neither does.
        resultMap.put("successPkIds", successPkIds);
            return resultMap;
    }

    /**
     * An empty tenantid in the record skips the check. Otherwise it must equal the current
     * request's tenant, or a TENANTID_ERROR naming the service URL is thrown.
     */
    private static void checkTenantId(DynamicObject config, String serviceUrl) {
        String tenantId = config.getString("tenantid");
        String sysTenantId = RequestContext.get().getTenantId();
        if (EmptyUtil.isNoEmpty(tenantId) && !sysTenantId.equals(tenantId)) {
            throw new BEBizException(new BeErrorCode().TENANTID_ERROR(serviceUrl));
        }
    }
}

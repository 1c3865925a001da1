/*
 * Sends a bank-enterprise request as an RPC call to a dispatched business service and returns the
 * decrypted reply payload. The constructor requires an enabled service configuration and binds the
 * handler to the tenant of the current request context. executeEBRequest drives getEBResponseData,
 * which builds a signed, AES-encrypted envelope and routes it by business type to one of three app
 * and service pairs. It then hands the reply to parseResponse to verify and decrypt. The signing
 * algorithm is shared across calls through the "fbp" app cache: it is stored when missing, removed
 * on a security_error reply, and swapped once for the other algorithm after a first-attempt
 * signature failure.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.AESDencryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.AESEncryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.SignUtil;
import kd.tmc.fbp.service.ebservice.security.utils.VerifySignUtil;
import kd.tmc.fbp.service.ebservice.utils.CommonUtils;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

import org.apache.commons.lang.RandomStringUtils;

public class RPCRequestHandler implements IEBRequestHandler {

    private static Log logger = LogFactory.getLog(RPCRequestHandler.class);
    private static final String SUCCESS = "success";
    private static final IAppCache APP_CACHE = AppCache.get("fbp");
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * Request log owned by the caller; it receives either the response or the exception of each
     * call.
     */
    protected BankLogService log;
    private String customerID2;

    public RPCRequestHandler(BankLogService log) {
        this.log = log;
        // Construction fails with the BE5000 error when no configuration has isenable2 set to
        // true, so a handler never exists without an enabled configuration.
        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
                "id, customerid2, cafile_tag, customerprivatekey, serveraddress2, mcup", new QFilter[] {qFilter});
        if (EmptyUtil.isEmpty(serviceConfig)) {
            throw new EBBizNCException(new BeErrorCode().BE5000());
        }
        this.customerID2 = RequestContext.get().getTenantId();
    }

    @Override
    public String executeEBRequest(EBRequest request, String serverUrl, int timeout) {
        try {
            logger.debug("------begin execute mservice EBG request------");
            // A null algorithm marks this as the first attempt, which is the only attempt allowed
            // to retry with the other signing algorithm.
            String response = this.getEBResponseData(request, null);
            // getEBResponseData returns null when the reply data serializes to an empty string,
            // and that case is reported here as an empty response.
            if (response == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
            }
            this.log.setResponse(response);
            logger.debug("-------execute mservice EBG request end and response success------");
            return response;
        } catch (EBAuthException | BESecurityException | EBConnectException | EBSignException e) {
            // These exceptions are logged as request exceptions, and all others as response
            // exceptions. Connection and signing failures are rethrown with the CONNECT or SIGN
            // business code carrying the original message; authentication and security exceptions
            // pass through unchanged.
            this.log.setRequestException(e);
            logger.error("-------execute mservice EBG request error--" + e.getClass() + "------");
            if (e instanceof EBConnectException) {
                throw new EBConnectException(new EBBizErrorCode().CONNECT(), new Object[]{e.getMessage()});
            } else if (e instanceof EBSignException) {
                throw new EBSignException(new EBBizErrorCode().SIGN(), new Object[]{e.getMessage()});
            } else {
                throw e;
            }
        } catch (Exception e) {
            logger.error("-------execute mservice EBG request error-otherException" + e.getClass() + "------");
            this.log.setResponseException(e);
            throw e;
        }
    }

    public String getCustomerId() {
        return this.customerID2;
    }

    private String getEBResponseData(EBRequest request, String signAlgorithm) {
        // Stays true only when the caller passed no algorithm, so a recursive retry cannot retry
        // again.
        Boolean isFirst = Boolean.TRUE;
        String requestJson;
        String service;
        String ebgAppId;
        try {
            EBServiceRequest serviceRequest = new EBServiceRequest();
            serviceRequest.setBizType(request.getHeader().getBizType());
            // Set to the tenant ID here, but the header's customer ID overwrites it before
            // signing, and that header value is what gets sent.
            serviceRequest.setCustomerID(this.customerID2);
            serviceRequest.setTimestamp(System.currentTimeMillis());
            // On the first attempt the algorithm comes from the shared cache, falling back to
            // SHA256withRSA when nothing is cached. A retry supplies its own algorithm and clears
            // isFirst.
            if (EmptyUtil.isEmpty(signAlgorithm)) {
                signAlgorithm = APP_CACHE.get("beiSignAlgorithm", String.class);
                if (EmptyUtil.isEmpty(signAlgorithm)) {
                    signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm();
                }
            } else {
                isFirst = Boolean.FALSE;
            }

            serviceRequest.setSignAlgorithm(signAlgorithm);
            serviceRequest.setCustomerID(request.getHeader().getCustomId());
            serviceRequest.setData(JsonUtil.toJson(request));
            serviceRequest.setEncryptAlgorithm("AES");
            serviceRequest.setEncryptKey(getRandomEncryptKey());
            serviceRequest.setVersion("1.0");
            // Both encryption steps run before signRequest, and the JSON is serialized only after
            // setSignData, so the sent message carries the signature.
            AESEncryptUtil.setEncrypt(serviceRequest);
            AESEncryptUtil.setEncryptSKey(serviceRequest);
            String signData = SignUtil.signRequest(serviceRequest);
            serviceRequest.setSignData(signData);
            requestJson = JsonUtil.toJson(serviceRequest);
            service = getService(serviceRequest);
            ebgAppId = getEbgAppId(serviceRequest);
        } catch (Exception e) {
            throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
        }

        try {
            String response = invokeRpcService(ebgAppId, service, requestJson);
            // The RPC result is an ApiResult whose data object is serialized back to JSON and then
            // parsed as an EBServiceResponse.
            ApiResult apiResult = JsonUtil.fromJson(response, ApiResult.class);
            Object dataObj = apiResult.getData();
            // A null data object fails with the ApiResult message.
            if (dataObj == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL(), new Object[]{apiResult.getMessage()});
            } else {
                String data = JsonUtil.toJson(dataObj);
                if (StringUtils.isEmpty(data)) {
                    logger.info("openApi 返回错误信息:" + response);
                    return null;
                } else {
                    EBServiceResponse ebServiceResponse = parseResponse(data, signAlgorithm);
                    if (ebServiceResponse == null) {
                        throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
                    } else if (!SUCCESS.equals(ebServiceResponse.getResponseCode()) && StringUtils.isEmpty(ebServiceResponse.getData())) {
                        throw new EBBizNCException(new EBBizErrorCode().RESPONSE(), new Object[]{ebServiceResponse.getResponseMsg()});
                    } else {
                        return ebServiceResponse.getData();
                    }
                }
            }
        } catch (Exception e) {
            // 首次请求签名校验失败时，切换签名算法重试一次
            if (e instanceof EBBizNCException && ((EBBizNCException)e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode())) && isFirst) {
                // Reached only on the first attempt and only for the error code mapped from
                // EBGCLOUD_KD_000003. SHA256withRSA (in any case) becomes SHA1withRAS, and any
                // other value becomes SHA256withRSA. The retry runs outside this try, so its
                // failures propagate directly. Every other failure, including business exceptions
                // raised above, is rewrapped with EB_BIZ_EXCEPTION.
                signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm) ? AlgorithmEnum.SHA1withRAS.getAlgorithm() : AlgorithmEnum.SHA256withRSA.getAlgorithm();
                logger.error("change signAlgorithm to reconnect:" + signAlgorithm);
                return this.getEBResponseData(request, signAlgorithm);
            } else {
                throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
            }
        }
    }

    private String invokeRpcService(String ebgAppId, String service, String request) {
        // TX.notSupported runs the dispatch outside any current transaction, and
        // try-with-resources closes the handle when the call returns or throws.
        try (TXHandle ignore = TX.notSupported()) {
            // The service name is passed as both the service and the method argument, with the
            // request JSON as the only parameter, and the result is cast to String.
            return (String)DispatchServiceHelper.invokeBizService("ebg", ebgAppId, service, service, new Object[]{request});
        }
    }

    private static String getRandomEncryptKey() {
        // Produces a new 10-character key of letters and digits, drawn from SecureRandom for each
        // request.
        return RandomStringUtils.random(10, 0, 0, true, true, null, SECURE_RANDOM);
    }

    private static EBServiceResponse parseResponse(String data, String signAlgorithm) {
        try {
            if (data != null) {
                logger.debug("data信息:" + data);
                EBServiceResponse ebServiceResponse = JsonUtil.fromJson(data, EBServiceResponse.class);
                ErrorCode errorCode;
                // A security_error reply removes the cached algorithm, so the next first attempt
                // starts from the SHA256withRSA default. It then throws the error code mapped from
                // the response message, which can trigger the caller's single retry.
                if ("security_error".equals(ebServiceResponse.getResponseCode())) {
                    APP_CACHE.remove("beiSignAlgorithm");
                    errorCode = EBExceptionMsgEnum.getErrorCodeByCode(false, ebServiceResponse.getResponseMsg());
                    throw new EBBizNCException(errorCode);
                } else {
                    logger.debug("beiSignAlgorithm:" + signAlgorithm);
                    // Caches the algorithm only when none is stored, so the first algorithm that
                    // gets a non-security_error reply stays until a security_error removes it.
                    if (EmptyUtil.isEmpty(APP_CACHE.get("beiSignAlgorithm", String.class))) {
                        APP_CACHE.put("beiSignAlgorithm", signAlgorithm);
                    }

                    // Verification and decryption happen only for signed replies, and an unsigned
                    // reply is returned as parsed. Decryption also needs an encrypt key, and the
                    // version is forced to 1.0 before the key is unwrapped and the payload
                    // decrypted.
                    if (ebServiceResponse.getSignData() != null) {
                        if (!VerifySignUtil.verifyRequest(ebServiceResponse, signAlgorithm)) {
                            logger.info("银企响应报文解密，验证签名失败");
                            errorCode = EBExceptionMsgEnum.getErrorCodeByCode(false, ebServiceResponse.getResponseMsg());
                            throw new EBBizNCException(errorCode);
                        }

                        if (ebServiceResponse.getEncryptKey() != null) {
                            ebServiceResponse.setVersion("1.0");
                            AESDencryptUtil.getDecryptSkey(ebServiceResponse, signAlgorithm);
                            AESDencryptUtil.getAESDecrypt(ebServiceResponse);
                        }
                    }

                    logger.debug("银企响应报文data= " + CommonUtils.prettyJson(ebServiceResponse.getData()));
                    return ebServiceResponse;
                }
            } else {
                logger.info("openApi响应报文data为空值");
                return null;
            }
        } catch (Exception e) {
            // The EBGCLOUD_KD_000003 code is rethrown bare, so the caller's equality check on the
            // error code still matches and can retry. Any other failure is wrapped with the
            // RESPONSE code, which the caller does not retry.
            if (e instanceof EBBizNCException && ((EBBizNCException)e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()))) {
                throw new EBBizNCException(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()));
            } else {
                logger.error("getEBResponseData data =" + data);
                throw new EBBizNCException(e, new EBErrorCode().RESPONSE(), e.getMessage());
            }
        }
    }

    private String getService(EBServiceRequest request) {
        // Receipt types are checked first, then note types, and everything else goes to aqap. For
        // example, "reconciliation" maps to receiptService, "queryNoteDetail" to noteService, and
        // an unlisted type such as "payment" to aqapService.
        if (receiptService.contains(request.getBizType())) {
            return "receiptService";
        } else {
            return noteService.contains(request.getBizType()) ? "noteService" : "aqapService";
        }
    }

    private String getEbgAppId(EBServiceRequest request) {
        // Follows the same routing as getService, so the app ID and service name always pair as
        // receipt/receiptService, note/noteService or aqap/aqapService.
        if (receiptService.contains(request.getBizType())) {
            return "receipt";
        } else {
            return noteService.contains(request.getBizType()) ? "note" : "aqap";
        }
    }

    /**
     * Fixed-size lists from Arrays.asList. Membership uses exact, case-sensitive string equality
     * on the business type, and a null type matches neither list, so it is routed to aqap.
     */
    static List<String> receiptService = Arrays.asList("receipt", "balanceReconciliate", "balanceReconciliationQuery", "reconciliation");
    static List<String> noteService = Arrays.asList("noteReceivable", "queryNoteDetail", "queryNoteReceivable", "notePayable", "queryNotePayable", "queryNoteInfo", "noteStatusUpdate");
}

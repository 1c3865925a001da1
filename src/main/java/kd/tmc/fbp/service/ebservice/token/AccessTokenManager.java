/*
 * Gets an access token for the external service set up in bei_serviceconfig and caches it. Two
 * HTTP calls do this: the first trades appid and appsecret for an app token, and the second logs
 * in with that app token to get the access token. getAccessToken returns the cached token while a
 * separate timestamp entry shows it is under 30 minutes old; otherwise it reloads the first
 * enabled configuration and repeats both calls. Token and timestamp sit in a distributed cache
 * under keys built from the current tenant and account, and removeAccessToken deletes both to
 * force a refresh.
 */
package kd.tmc.fbp.service.ebservice.token;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.NewHttpHelper;
import kd.tmc.fbp.service.ebservice.utils.CommonUtils;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.auth.AppTokenRequest;
import kd.tmc.fbp.webapi.ebentity.auth.LoginRequest;

import org.apache.commons.lang.ArrayUtils;

public class AccessTokenManager {
	
	private static final Log logger = LogFactory.getLog(AccessTokenManager.class);
	/**
	 * One cache instance shared by all callers; entries are keyed per tenant and account, so every
	 * request in the same tenant and account reuses one token.
	 */
	private static DistributeSessionlessCache accessTokenCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	
    public static String getAccessToken() {//获取最新的Token
    	
    	String accessToken = AccessTokenManager.getCachedAccessToken();
        // A refresh happens when the token entry is gone or the timestamp entry is missing,
        // unparseable or at least 30 minutes old.
        if (accessToken == null || AccessTokenManager.isTokenExpired()) {
        	//读取 服务配置
        	QFilter qFilter = new QFilter("isenable2","=", Boolean.TRUE);

        	// Only enabled configurations are loaded, and only the first one returned is used;
        	// with none, CONFIGURE_NOTFOUND is raised before any network call.
        	DynamicObject[] services = TmcDataServiceHelper.load("bei_serviceconfig", "id, customerid,customerprivatekey,serveraddress2,appid,appsecret,usertype,useraccount,accountid", new QFilter[] { qFilter });
            if(ArrayUtils.isEmpty(services) || services.length <= 0) {
            	throw new EBConnectException(new EBErrorCode().CONFIGURE_NOTFOUND());
            }
            DynamicObject serviceConfig = services[0];
            String url = serviceConfig.getString("serveraddress2");
            
            //若存在，联机
            if(StringUtils.isNotEmpty(url)) {
            	String response = null;
				try {
					response = getHttpToken(serviceConfig);
				}catch(Exception e) {
					// getHttpToken already wraps failures in EBConnectException, so this catch
					// wraps that exception again with a COMMON error code.
					logger.info(" ===== getHttpToken() ERROR ===== "+e.getMessage());
					//连接错误
					throw new EBConnectException(e, new EBErrorCode().COMMON(), e.getMessage());
				}

				Map mapAppToken = JsonUtil.fromJson(response, Map.class);
				String state = (String)mapAppToken.get("state");
				
				// The response must carry state "success"; any other value ends the flow with
				// acctoken_error, before the login call is attempted.
				if(!state.equals("success")) {//success|error
					ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("acctoken_error", null);
					throw new EBConnectException(errorCode);
        		}
				Map dataObj = (Map)mapAppToken.get("data");
				String appToken = (String)dataObj.get("app_token");

    			//第二步获取登录会话 accessToken
    			response = getLoginRequest(serviceConfig,appToken);
    			Map mapUserToken = JsonUtil.fromJson(response, Map.class);
    			
    			String state2 = (String)mapUserToken.get("state");
    			
				// A login response whose state is not "success" raises user_error and caches
				// nothing.
				if(!state2.equals("success")) {//success|error
					ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("user_error", null);
					throw new EBConnectException(errorCode);
        		}
				
				Map dataObj2 = (Map)mapUserToken.get("data");
				accessToken = (String) dataObj2.get("access_token");
            
                // 获取 token 记入缓存
                AccessTokenManager.cacheToken(accessToken);

                return accessToken;	
    	    }
        }

        return accessToken;
    }
    
    /**获取应用 app_token**/
    private static String getHttpToken(DynamicObject serviceConfig) {
		// Both endpoints hang off the configured serveraddress2; appid, appsecret and accountid
		// identify the application for this first step.
		String url = serviceConfig.getString("serveraddress2") +"/api/getAppToken.do";
		AppTokenRequest appTokenRequest = new AppTokenRequest();
		appTokenRequest.setAppId(serviceConfig.getString("appid"));
		appTokenRequest.setAppSecuret(serviceConfig.getString("appsecret"));
		appTokenRequest.setLanguage("zh_CN");
		appTokenRequest.setAccountId(serviceConfig.getString("accountid"));

    	String data = JsonUtil.toJson(appTokenRequest);
    	
    	logger.info("getHttpToken url ="+url);
    	try {
    		return NewHttpHelper.tokenPost(url,data);
		
    	}catch(Exception e) {
    		logger.info(" ===== getHttpToken() ERROR ===== "+e.getMessage());
			ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("url_error", e.getMessage());
			throw new EBConnectException(e, errorCode);
		}
    }
    
    /**
     * 获取登录请求
     */
    private static String getLoginRequest(DynamicObject serviceConfig,String appToken) {
		String url = serviceConfig.getString("serveraddress2") +"/api/login.do";
		
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setUser(serviceConfig.getString("useraccount"));//登录用户名
		loginRequest.setApptoken(appToken);// 应用app_token
		loginRequest.setUsertype(serviceConfig.getString("usertype"));//登录用户类型
		loginRequest.setAccountId(serviceConfig.getString("accountid")); //注册平台企业用户

    	String data = JsonUtil.toJson(loginRequest);
	    logger.info("getLoginRequest url ="+url);
	    logger.info("getLoginRequest data ="+CommonUtils.prettyJson(data));
	    try {
			return NewHttpHelper.tokenPost(url, data);
	    }catch(Exception e) {
	    	logger.info(" ===== getLoginRequest() ERROR ===== "+e.getMessage());
			throw new EBConnectException(e, new EBErrorCode().LOGIN_EXCEPTION(), e.getMessage());
		}
    }
    
    /** 令牌存入Redis**/
	private static void cacheToken(String token) {
		// The timeout is fixed at 30 minutes, the same figure isTokenExpired compares against.
		int tokenTimeout  = 30;
		String tokenTimeoutSetting = "30";
		if(tokenTimeoutSetting!=null)
		{
			tokenTimeout = Integer.parseInt(tokenTimeoutSetting);
		}
		logger.info("cacheToken:tokenTimeout="+tokenTimeout);
    	// The token entry expires on its own after the timeout, while the timestamp entry below is
    	// stored without an expiry.
    	accessTokenCache.put(AccessTokenManager.getRedisKey(), token, tokenTimeout, TimeUnit.MINUTES);
    	// The stored value is epoch milliseconds as text, which isTokenExpired parses back with
    	// Long.parseLong.
    	String timeStr = new Date().getTime()+"";
    	accessTokenCache.put(AccessTokenManager.getRedisTimeKey(), timeStr);
	}
    /** 缓存 Key**/
    private static String getRedisKey() {
		 String tenantId = RequestContext.get().getTenantId(); //租户
	     String accountId = RequestContext.get().getAccountId();//账号ID
		// Tenant id and account id are joined directly, so each tenant/account pair gets its own
		// token slot.
		return tenantId + accountId + ".eb.accesstoken";
	}
    /** 缓存 Time Key**/
    private static String getRedisTimeKey() {
    	String tenantId = RequestContext.get().getTenantId(); 
	    String accountId = RequestContext.get().getAccountId();
		return tenantId + accountId + ".eb.accesstoken.time";
	} 
    
    /**从Redis中获取**/
    private static String getCachedAccessToken() {
		return accessTokenCache.get(getRedisKey());
    }
    /**判断令牌是否过期**/
    private static boolean isTokenExpired() {
    	String timeStr = accessTokenCache.get(getRedisTimeKey());
     	if(timeStr!=null)
    	{
    		try {
    			long currTime = new Date().getTime();
	        	long prevTime = Long.parseLong(timeStr);
	        	// Integer division truncates: stored at 10:00:00 and checked at 10:29:59 gives 29
	        	// minutes, so not expired; at 10:30:00 it gives 30, so expired.
	        	long minuteDiff = (currTime - prevTime) / 1000 / 60;
	        	String tokenTimeoutSetting = "30";
	        	return minuteDiff >= Integer.parseInt(tokenTimeoutSetting);
	        	
         	}catch(Exception e) {
         		// A timestamp that can't be parsed counts as expired, forcing a new token.
         		return true;
         	}
    	}
     	return true;
    }
    /** 移除令牌**/
    public static void removeAccessToken() {
    	// Removing both keys makes the next getAccessToken call fetch a fresh token.
    	accessTokenCache.remove(getRedisKey());
    	accessTokenCache.remove(getRedisTimeKey());
    }
}

/*
 * Builds AliWork endpoint URLs and gets access tokens for each employee, keeping one stored token
 * pair per employee through RockAliworkTokenDoMapperExt. Each URL getter joins the configured
 * server, or a built-in default host when that is blank, with a base path and an endpoint path.
 * Every token request goes through the private requestAccessToken, which posts appKey, appSecret,
 * authType and the employee number, so those three values need to be set first. getAccessToken
 * reads the stored pair or requests and inserts one, getAccessTokenBecauseExpire refreshes the
 * stored pair and falls back to the other two, getAccessTokenBecauseNotExists replaces the pair,
 * and getAccessTokenOnline requests a token without storing it.
 */
package com.alibaba.rock.aliwork.object;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.common.HttpClientUtil;
import com.alibaba.rock.dal.entity.RockAliworkTokenDo;
import com.alibaba.rock.dal.sys.mapper.RockAliworkTokenDoMapperExt;
import com.alibaba.rock.encrypt.service.impl.DESEncryptServiceImpl;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class AliWorkHelper {

	private static Logger logger = LoggerFactory.getLogger(AliWorkHelper.class);

	/**
	 * Host that every URL getter uses when workAlibabaIncServer is null, empty or whitespace.
	 */
	private String workAlibabaIncServerDefault = "https://portal.example/";

	/**
	 * Base path for the group, message, phone and post endpoints; the two token endpoints use
	 * aliWorkOAuthServerUrl instead.
	 */
	private String aliWorkServerUrl = "/work/xservice/open/api";

	private final String createGroup = "/v1/group/createGroup.json";
	
	private final String queryGroupById="/v1/group/getEventByEventId.json";

	private final String notice = "/v1/msg/notice.json";

	private final String officePhoneCall = "/v1/common/makePhoneCall.json";

	private final String publishPost = "/v1/post/publishPost.json";

	private String aliWorkOAuthServerUrl = "/work/xservice/open/oauth";

	private final String requestAccessToken = "/v1/requestAccessToken.json";

	private final String refreshAccessToken = "/v1/refreshAccessToken.json";

	private String appKey;

	private String appSecret;

	private String authType;
	
	private String workAlibabaIncServer;


	@Autowired
	private HttpServletRequest request;

	@Autowired(required = false)
	private DESEncryptServiceImpl desEncryptService;
	
    @Autowired
    private RockAliworkTokenDoMapperExt rockAliworkTokenDoMapperExt;

	public String getAliWorkServerUrl() {
		return aliWorkServerUrl;
	}

	public void setAliWorkServerUrl(String aliWorkServerUrl) {
		this.aliWorkServerUrl = aliWorkServerUrl;
	}

	public String getAliWorkOAuthServerUrl() {
		return aliWorkOAuthServerUrl;
	}

	public void setAliWorkOAuthServerUrl(String aliWorkOAuthServerUrl) {
		this.aliWorkOAuthServerUrl = aliWorkOAuthServerUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	

	public String getWorkAlibabaIncServer() {
		return workAlibabaIncServer;
	}

	public void setWorkAlibabaIncServer(String workAlibabaIncServer) {
		this.workAlibabaIncServer = workAlibabaIncServer;
	}



	/**
	 * Returns the stored access token as it is, without checking expiry. Only when no row exists
	 * for the employee does it request a token and insert both tokens as a new row; it returns
	 * null if that request fails.
	 */
	public String getAccessToken(String employeeNo) {
		RockAliworkTokenDo tokenObject = rockAliworkTokenDoMapperExt.getAliworkTokenByEmployeeNo(employeeNo);
		if (tokenObject == null) {
			JSONObject jsonObject = requestAccessToken(employeeNo);
			if (jsonObject == null) {
				return null;
			}
			// The reply's content object holds tokenString and refreshTokenString, and both are
			// stored so that a later refresh can send the refresh token.
			String accessToken = jsonObject.getJSONObject("content").getString("tokenString");
            RockAliworkTokenDo token = new RockAliworkTokenDo();
            token.setAccessToken(jsonObject.getJSONObject("content").getString("tokenString"));
            token.setRefreshAccessToken(jsonObject.getJSONObject("content").getString("refreshTokenString"));
            token.setEmployeeNo(employeeNo);
            rockAliworkTokenDoMapperExt.insertSelective(token);
			return accessToken;
		}
		return tokenObject.getAccessToken();
	}

	/**
	 * Requests a new pair and passes it, with the employee number, to updateRockAliworkToken
	 * instead of insertSelective, so it writes to the employee's existing row rather than adding
	 * one. If the request fails it returns null and writes nothing.
	 */
	public String getAccessTokenBecauseNotExists(String employeeNo) {
		JSONObject jsonObject = requestAccessToken(employeeNo);
		if (jsonObject == null) {
			return null;
		}
		String accessToken = jsonObject.getJSONObject("content").getString("tokenString");
		String refreshAccessToken = jsonObject.getJSONObject("content").getString("refreshTokenString");

		// Only the employee number is logged, not the tokens.
		logger.info("get aliwork token, emplyeeNo=" + employeeNo);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", accessToken);
		map.put("refreshAccessToken", refreshAccessToken);
		map.put("employeeNo", employeeNo);
        rockAliworkTokenDoMapperExt.updateRockAliworkToken(map);
		return accessToken;
	}

	/**
	 * Returns a fresh token without reading or writing the stored row; a blank employee number
	 * gives null and no request is sent.
	 */
	public String getAccessTokenOnline(String employeeNo){
		String accessToken = null;
		if (!StringUtils.isBlank(employeeNo)){
			JSONObject jsonObject = requestAccessToken(employeeNo);
			if (jsonObject !=null){
				accessToken = jsonObject.getJSONObject("content").getString("tokenString");
			}
		}

		return accessToken;
	}

	/**
	 * Tries to renew the stored pair; the branches below choose between the refresh reply, a fresh
	 * request and the stored value.
	 */
	public String getAccessTokenBecauseExpire(String employeeNo) {
	RockAliworkTokenDo tokenObject = rockAliworkTokenDoMapperExt.getAliworkTokenByEmployeeNo(employeeNo);
		// No row exists yet, so getAccessToken requests a first pair and inserts it.
		if (tokenObject == null) {
			return getAccessToken(employeeNo);
		}
		String refreshToken = tokenObject.getRefreshAccessToken();
		String href = getRefreshAccessTokenUrl();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The refresh call sends both the current access token and the refresh token taken from
		// the stored row.
		paramsMap.put("accessToken", tokenObject.getAccessToken());
		paramsMap.put("refreshToken", refreshToken);

		String result = HttpClientUtil.sendSSLPostRequest(href, paramsMap);

		// A null parse result falls to the last branch, where getAccessToken finds the existing
		// row and returns its old access token.
		JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
		if(jsonObject!=null){
			Integer httpStatus = jsonObject.getInteger("httpStatus");
			if (httpStatus == HttpStatus.OK.value()) {
				String tokenString = jsonObject.getJSONObject("content").getString("tokenString");
				// A 200 reply with no token also ends in getAccessToken, which returns the stored
				// token unchanged.
				if (StringUtil.isBlank(tokenString)) {
					return getAccessToken(employeeNo);
				}else{
					// Only the access token changes; the stored refresh token is written back as
					// it was, because the reply is read only for tokenString.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accessToken", tokenString);
					map.put("refreshAccessToken", refreshToken);
					map.put("employeeNo", employeeNo);
		            rockAliworkTokenDoMapperExt.updateRockAliworkToken(map);
					return tokenString;
				}

			} else {
				// refresh rejected: request a brand-new token pair
				return getAccessTokenBecauseNotExists(employeeNo);
			}	
		}else{
			return getAccessToken(employeeNo);
		}
	}

	/**
	 * Every URL getter follows this pattern: the configured host, or the default host when blank,
	 * then the base path, then the endpoint path.
	 */
	public String getCreateGroupUrl() {
		StringBuffer createGroupUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			createGroupUrl.append(workAlibabaIncServer).append(aliWorkServerUrl).append(createGroup);
		} else {
			createGroupUrl.append(workAlibabaIncServerDefault).append(aliWorkServerUrl).append(createGroup);
		}
		return createGroupUrl.toString();
	}
	
	public String getQueryGroupByIdUrl(){
		StringBuffer queryGroupByIdUrl = new StringBuffer();
		if(StringUtil.isNotBlank(workAlibabaIncServer)){
			queryGroupByIdUrl.append(workAlibabaIncServer).append(aliWorkServerUrl).append(queryGroupById);
		}else{
			queryGroupByIdUrl.append(workAlibabaIncServerDefault).append(aliWorkServerUrl).append(queryGroupById);
		}
		
		return queryGroupByIdUrl.toString();
	}

	public String getNoticeUrl() {
		StringBuffer noticeUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			noticeUrl.append(workAlibabaIncServer).append(aliWorkServerUrl).append(notice);
		} else {
			noticeUrl.append(workAlibabaIncServerDefault).append(aliWorkServerUrl).append(notice);
		}
		return noticeUrl.toString();
	}

	public String getOfficePhoneCallUrl() {
		StringBuffer officePhoneCallUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			officePhoneCallUrl.append(workAlibabaIncServer).append(aliWorkServerUrl).append(officePhoneCall);
		} else {
			officePhoneCallUrl.append(workAlibabaIncServerDefault).append(aliWorkServerUrl).append(officePhoneCall);
		}
		return officePhoneCallUrl.toString();
	}

	public String getPublishPost() {
		StringBuffer publishPostUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			publishPostUrl.append(workAlibabaIncServer).append(aliWorkServerUrl).append(publishPost);
		} else {
			publishPostUrl.append(workAlibabaIncServerDefault).append(aliWorkServerUrl).append(publishPost);
		}
		return publishPostUrl.toString();
	}

	/**
	 * The two token URLs use the OAuth base path, for example host + "/work/xservice/open/oauth" +
	 * "/v1/requestAccessToken.json".
	 */
	public String getRequestAccessTokenUrl() {
		StringBuffer requestAccessTokenUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			requestAccessTokenUrl.append(workAlibabaIncServer).append(aliWorkOAuthServerUrl).append(requestAccessToken);
		} else {
			requestAccessTokenUrl.append(workAlibabaIncServerDefault).append(aliWorkOAuthServerUrl).append(requestAccessToken);
		}
		return requestAccessTokenUrl.toString();
	}

	public String getRefreshAccessTokenUrl() {
		StringBuffer refreshAccessTokenUrl = new StringBuffer();
		if (StringUtil.isNotBlank(workAlibabaIncServer)) {
			refreshAccessTokenUrl.append(workAlibabaIncServer).append(aliWorkOAuthServerUrl).append(refreshAccessToken);
		} else {
			refreshAccessTokenUrl.append(workAlibabaIncServerDefault).append(aliWorkOAuthServerUrl).append(refreshAccessToken);
		}
		return refreshAccessTokenUrl.toString();
	}

	/**
	 * Returns the parsed reply only when its httpStatus is 200, and null otherwise; callers then
	 * read content.tokenString from it.
	 */
	private JSONObject requestAccessToken(String employeeNo) {
		String href = getRequestAccessTokenUrl();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("appKey", appKey);
		paramsMap.put("appSecret", appSecret);
		paramsMap.put("authType", authType);
		paramsMap.put("userId", employeeNo);

		// The result != null guard stops contains from being called on a missing result; the check
		// below only logs, and the reply is still parsed afterwards.
		String result = HttpClientUtil.sendSSLPostRequest(href, paramsMap);
		// 990002: the configured appKey/appSecret are no longer valid
		if (result != null && result.contains("990002")) {
			logger.error("警告!内外appKey,appSecret失效, result=" + result);
		}
		// The status test below calls Integer.valueOf(200).equals(...), so a reply without
		// httpStatus compares false instead of failing on unboxing.
		JSONObject jsonObject = (JSONObject) JSONObject.parse(result);
		// 没有拿到token时返回null
		if (jsonObject == null || !Integer.valueOf(HttpStatus.OK.value()).equals(jsonObject.getInteger("httpStatus"))) {
			return null;
		}
		return jsonObject;

	}

}

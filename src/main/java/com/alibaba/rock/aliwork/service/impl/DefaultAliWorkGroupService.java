/*
 * Creates a group on the remote service on behalf of an employee. It posts the group description
 * and the member ids as JSON, together with the employee's access token, and returns the same
 * group object filled in with the id from the reply. createGroup makes one attempt. After any
 * failure it renews the token according to the error code, then makes one retransmission and
 * returns that result. Failures come back as results with success false and an error message
 * rather than as exceptions.
 */
package com.alibaba.rock.aliwork.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.aliwork.object.AliWorkErrorConstants;
import com.alibaba.rock.aliwork.object.AliWorkGroupObject;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkGroupService;
import com.alibaba.rock.common.HttpClientUtil;
import com.alibaba.rock.common.result.ResultBaseDo;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/****
 * 
 * AliWorkGroupService的默认实现类
 *
 * 
 */
public class DefaultAliWorkGroupService implements AliWorkGroupService {

	private static Logger logger = LoggerFactory.getLogger(DefaultAliWorkGroupService.class);

	/**
	 * Provides the create-group endpoint and the employee's token; both attempts dereference it.
	 */
	@Autowired(required = false)
	private AliWorkHelper aliWorkHelper;
	
	@Override
	public ResultBaseDo<AliWorkGroupObject> createGroup(AliWorkGroupObject aliWorkGroupObject, List<String> memberUserIds, String employeeNo) {
		
		ResultBaseDo<AliWorkGroupObject> sendResult = reallyCreateGroup(aliWorkGroupObject, memberUserIds, employeeNo, false);
		// Every failure is retried once, including null arguments and blank replies; only the
		// three token codes trigger a renewal in between.
		if (sendResult.isFailure()) {
			String errorCode = sendResult.getErrorMessages();
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_TOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseExpire(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessToken(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_NOT_EXISTS.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseNotExists(employeeNo);
			}
			// The retry's result replaces the first, so a persistent token error reaches the
			// caller as the mapped message rather than the raw code.
			sendResult = reallyCreateGroup(aliWorkGroupObject, memberUserIds, employeeNo, true);
		}
		return sendResult;
		
	}
	
	private ResultBaseDo<AliWorkGroupObject> reallyCreateGroup(AliWorkGroupObject aliWorkGroupObject, List<String> memberUserIds, String employeeNo, boolean retransmission) {
		ResultBaseDo<AliWorkGroupObject> result = new ResultBaseDo<AliWorkGroupObject>();
		// Only null is checked. An empty member list or a blank employee number still goes to the
		// remote call.
		boolean isNull = (aliWorkGroupObject == null || memberUserIds == null || employeeNo == null);
		if (isNull) {
			result.setSuccess(false);
			result.setErrorMessages(AliWorkErrorConstants.ALIWORK_PARAM_IS_NULL);
		    return result;
		}

		String href = aliWorkHelper.getCreateGroupUrl();
		// 请求参数设置
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The token is looked up on each attempt, so the retry asks the helper again after
		// renewal.
		paramsMap.put("accessToken", aliWorkHelper.getAccessToken(employeeNo));
		// Both the group and the members travel as JSON text inside form parameters; for example,
		// members u1 and u2 become the string ["u1","u2"].
		paramsMap.put("group", JSONObject.toJSONString(aliWorkGroupObject));
		paramsMap.put("memberUserIds", JSONObject.toJSONString(memberUserIds));

		// 请求接口获取返回值
		String workReturn = HttpClientUtil.sendSSLPostRequest(href, paramsMap);
		// A blank reply, or one that parses to null, becomes ALIWORK_RETURN_IS_NULL.
		if (StringUtil.isBlank(workReturn)) {
			result.setSuccess(false);
			result.setErrorMessages(AliWorkErrorConstants.ALIWORK_RETURN_IS_NULL);
			return result;
		}
		JSONObject workObject = (JSONObject) JSONObject.parse(workReturn);
		if (workObject == null) {
			result.setSuccess(false);
			result.setErrorMessages(AliWorkErrorConstants.ALIWORK_RETURN_IS_NULL);
			return result;
		}
		// 接口返回结果
		Integer httpStatus = workObject.getInteger("httpStatus");
		// For a status other than 200, codes that are missing from tokenErrorCodeMap or mapped to
		// a blank message become ALIWORK_ERROR_DEFAULT. Mapped codes return the raw code on the
		// first attempt, for createGroup to act on, and the readable message on the retry.
		if (httpStatus != HttpStatus.OK.value()) {
			logger.error("error aliwork return = " + workObject.toJSONString());
			String errorCode = (String) (workObject.get("errorCode"));
			String errorSent = AliWorkErrorConstants.tokenErrorCodeMap.get(errorCode);
			if (StringUtil.isBlank(errorSent)) {
				result.setSuccess(false);
				result.setErrorMessages(AliWorkErrorConstants.ALIWORK_ERROR_DEFAULT);
				return result;
			}
			if (retransmission) {
				result.setSuccess(false);
				result.setErrorMessages(errorSent);
				return result;
			} else {
				result.setSuccess(false);
				result.setErrorMessages(errorCode);
				return result;
			}
		}
		// 设置groupId
		aliWorkGroupObject.setGroupId(workObject.getString("content"));
		// The group id is read from the reply's content field and written into the caller's
		// object, so the module returned here is that same instance, now changed.
		result.setModule(aliWorkGroupObject);
		result.setSuccess(true);
	    return result;
		
	}

}

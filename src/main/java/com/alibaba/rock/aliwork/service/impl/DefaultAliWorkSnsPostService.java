/*
 * Publishes a post on the remote service as a given employee, with public or private scope and
 * always the NORMAL post type. publishPost makes one attempt. After any failure it renews the
 * employee's token if the error is one of three token codes, then tries once more as a
 * retransmission and returns that second result. Problems are reported in the result's error
 * message instead of being thrown.
 */
package com.alibaba.rock.aliwork.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.aliwork.object.AliWorkErrorConstants;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkSnsPostService;
import com.alibaba.rock.common.HttpClientUtil;
import com.alibaba.rock.common.result.ResultBaseDo;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/*****
 * 
 * 阿里内外微博的默认实现类
 *
 * 
 */
public class DefaultAliWorkSnsPostService implements AliWorkSnsPostService {
	
	private static Logger logger = LoggerFactory.getLogger(DefaultAliWorkSnsPostService.class);
	
	/**
	 * Supplies the publish endpoint and per-employee tokens; both attempts dereference it.
	 */
	@Autowired(required = false)
	private AliWorkHelper aliWorkHelper;

	@Override
	public ResultBaseDo<Boolean> publishPost(String employeeNo, String content, boolean isPrivate) {

		ResultBaseDo<Boolean> publishResult = reallyPublishPost(employeeNo, content, isPrivate, false);
		// Any failure is retried once, including blank content, which the second attempt rejects
		// again the same way.
		if (publishResult.isFailure()) {
			String errorCode = publishResult.getErrorMessages();
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_TOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseExpire(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessToken(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_NOT_EXISTS.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseNotExists(employeeNo);
			}
			// The second result is the one returned, so a persistent token error reaches the
			// caller as the mapped message.
			publishResult = reallyPublishPost(employeeNo, content, isPrivate, true);
		}
		return publishResult;
	}
	
	private ResultBaseDo<Boolean> reallyPublishPost(String employeeNo, String content, boolean isPrivate, boolean retransmission) {
		ResultBaseDo<Boolean> result = new ResultBaseDo<Boolean>();
		// Only the content is validated; employeeNo goes to the token lookup unchecked.
		boolean isNull = StringUtil.isBlank(content);
		if (isNull) {
			result.setSuccess(false);
			result.setErrorMessages(AliWorkErrorConstants.ALIWORK_PARAM_IS_NULL);
		    return result;
		}

		String href = aliWorkHelper.getPublishPost();
		// 请求参数设置
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Fetched on each attempt so that the retry uses whatever token the helper holds after
		// renewal.
		paramsMap.put("accessToken", aliWorkHelper.getAccessToken(employeeNo));
		paramsMap.put("content", content);
		// 是否是私密微博
		paramsMap.put("postScope", isPrivate ? "private" : "public");
		// 普通微博类型
		paramsMap.put("postBizType", "NORMAL");
		

		// 请求接口获取返回值
		String workReturn = HttpClientUtil.sendSSLPostRequest(href, paramsMap);
		// A blank reply, or one that parses to null, is reported as ALIWORK_RETURN_IS_NULL.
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
		// Any httpStatus other than 200 fails. Unmapped codes become ALIWORK_ERROR_DEFAULT, while
		// mapped codes return the raw code first and the readable message on the retry.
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

		// Success sets the module to true; the failure paths leave the module unset.
		result.setModule(true);
		result.setSuccess(true);
		return result;
	}


}

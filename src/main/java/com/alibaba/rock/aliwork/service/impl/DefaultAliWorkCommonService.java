/*
 * Asks the remote service to place an office phone call from an employee to an extension,
 * authorized by that employee's access token. makeOfficePhoneCall makes one attempt. After any
 * failure it renews the token if the error is one of three token codes, then makes one
 * retransmission and returns that result. Failures detected here are reported through the result's
 * success flag and error message rather than thrown.
 */
package com.alibaba.rock.aliwork.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.aliwork.object.AliWorkErrorConstants;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkCommonService;
import com.alibaba.rock.common.HttpClientUtil;
import com.alibaba.rock.common.result.ResultBaseDo;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/*****
 * 
 * 阿里内外的Common接口实现类
 *
 *
 */
public class DefaultAliWorkCommonService implements AliWorkCommonService {
	
	private static Logger logger = LoggerFactory.getLogger(DefaultAliWorkCommonService.class);

	/**
	 * Supplies the call endpoint and the per-employee tokens; both attempts depend on it.
	 */
	@Autowired(required = false)
	private AliWorkHelper aliWorkHelper;

	@Override
	public ResultBaseDo<Boolean> makeOfficePhoneCall(String employeeNo, String phone) {
		ResultBaseDo<Boolean> callResult = reallyMakeOfficePhoneCall(employeeNo, phone, false);
		// Any failure leads to the retry, even a bad extension, which the second attempt rejects
		// again. Only the three token codes below change anything between the attempts.
		if (callResult.isFailure()) {
			String errorCode = callResult.getErrorMessages();
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_TOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseExpire(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessToken(employeeNo);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_NOT_EXISTS.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseNotExists(employeeNo);
			}
			// The second result replaces the first, so if a token error persists, the caller sees
			// the mapped message rather than the raw code.
			callResult = reallyMakeOfficePhoneCall(employeeNo, phone, true);
		}
		return callResult;
	}
	
	private ResultBaseDo<Boolean> reallyMakeOfficePhoneCall(String employeeNo, String phone, boolean retransmission) {
		ResultBaseDo<Boolean> result = new ResultBaseDo<Boolean>();
		// 分机号码应在0-99999之间
		boolean rightPhone = false;
		try {
			// Non-numeric or null input such as "12a3" throws NumberFormatException and is
			// rejected. A number outside 0..99999, such as 100000 or -1, is logged and rejected.
			// "00123" parses to 123, passes, and is sent as the original string.
			int intPhone = Integer.parseInt(phone);
			if (intPhone < 0 || intPhone > 99999) {
				logger.error("有非法的电话号码传入，目前集团分机号在0-99999之间， phone=" + intPhone);
			} else {
				rightPhone = true;
			}

		} catch (NumberFormatException e) {
			logger.error("有非法的电话号码传入， phone=" + phone);
		}
		if (!rightPhone) {
			result.setSuccess(false);
			result.setErrorMessages(AliWorkErrorConstants.ALIWORK_OFFICEPHONE_ERROR);
			return result;
		}

		String href = aliWorkHelper.getOfficePhoneCallUrl();
		// 请求参数设置
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The caller's employee number selects whose token authorizes the call.
		paramsMap.put("accessToken", aliWorkHelper.getAccessToken(employeeNo));
		paramsMap.put("number", phone);
		

		// 请求接口获取返回值
		String workReturn = HttpClientUtil.sendSSLPostRequest(href, paramsMap);
		// A blank reply, or one that parses to null, is reported as ALIWORK_RETURN_IS_NULL instead
		// of being thrown.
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
		// a blank message become ALIWORK_ERROR_DEFAULT.
		if (httpStatus != HttpStatus.OK.value()) {
			logger.error("error aliwork return = " + workObject.toJSONString());
			String errorCode = (String) (workObject.get("errorCode"));
			String errorSent = AliWorkErrorConstants.tokenErrorCodeMap.get(errorCode);
			if (StringUtil.isBlank(errorSent)) {
				result.setSuccess(false);
				result.setErrorMessages(AliWorkErrorConstants.ALIWORK_ERROR_DEFAULT);
				return result;
			}
			// The first attempt returns the raw code so that makeOfficePhoneCall can pick the
			// renewal; the retry returns the mapped message.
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

		// Module true together with success true is the only successful outcome.
		result.setModule(true);
		result.setSuccess(true);
		return result;
	}

}

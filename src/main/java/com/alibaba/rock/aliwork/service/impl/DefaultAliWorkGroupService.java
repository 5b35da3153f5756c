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

	@Autowired(required = false)
	private AliWorkHelper aliWorkHelper;
	
	@Override
	public ResultBaseDo<AliWorkGroupObject> createGroup(AliWorkGroupObject aliWorkGroupObject, List<String> memberUserIds, String emplyeeNo) {
		
		// Any failure, including null arguments, triggers one retry; only the three codes cause a
		// token call first.
		ResultBaseDo<AliWorkGroupObject> sendResult = reallyCreateGroup(aliWorkGroupObject, memberUserIds, emplyeeNo, false);
		if (sendResult.isFailure()) {
			String errorCode = sendResult.getErrorMessages();
			if ("990007".equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseExpire(emplyeeNo);
			}
			if ("990004".equals(errorCode)) {
				aliWorkHelper.getAccessToken(emplyeeNo);
			}
			if ("990003".equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseNotExists(emplyeeNo);
			}
			sendResult = reallyCreateGroup(aliWorkGroupObject, memberUserIds, emplyeeNo, true);
		}
		return sendResult;
		
	}
	
	private ResultBaseDo<AliWorkGroupObject> reallyCreateGroup(AliWorkGroupObject aliWorkGroupObject, List<String> memberUserIds, String emplyeeNo, boolean retransmission) {
		ResultBaseDo<AliWorkGroupObject> result = new ResultBaseDo<AliWorkGroupObject>();
		// All three arguments must be non-null. An empty member list passes and is sent as "[]".
		boolean isNull = (aliWorkGroupObject == null || memberUserIds == null || emplyeeNo == null);
		if (isNull) {
			result.setSuccess(false);
			result.setErrorMessages("阿里内外参数传入为空!");
		    return result;
		}

		String href = aliWorkHelper.getCreateGroupUrl();
		// 请求参数设置
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The token is fetched per attempt, so the retry reads it again after the refresh in
		// createGroup.
		paramsMap.put("accessToken", aliWorkHelper.getAccessToken(emplyeeNo));
		paramsMap.put("group", JSONObject.toJSONString(aliWorkGroupObject));
		paramsMap.put("memberUserIds", JSONObject.toJSONString(memberUserIds));

		// 请求接口获取返回值
		String workReturn = HttpClientUtil.sendSSLPostRequest(href, paramsMap);
		if (StringUtil.isBlank(workReturn)) {
			result.setSuccess(false);
			result.setErrorMessages("阿里内外输出为空!");
			return result;
		}
		JSONObject workObject = (JSONObject) JSONObject.parse(workReturn);
		if (workObject == null) {
			result.setSuccess(false);
			result.setErrorMessages("阿里内外输出为空!");
			return result;
		}
		// 接口返回结果
		Integer httpStatus = workObject.getInteger("httpStatus");
		if (httpStatus != HttpStatus.OK.value()) {
			logger.error("error aliwork return = " + workObject.toJSONString());
			String errorCode = (String) (workObject.get("errorCode"));
			String errorSent = AliWorkErrorConstants.tokenErrorCodeMap.get(errorCode);
			if (StringUtil.isBlank(errorSent)) {
				result.setSuccess(false);
				result.setErrorMessages("调用阿里内外发生错误,原因未知");
				return result;
			}
			// The first attempt returns the raw code for createGroup to match. The retry returns
			// the mapped message, and no further attempt follows.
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
		result.setModule(aliWorkGroupObject);
		result.setSuccess(true);
	    return result;
		
	}

}

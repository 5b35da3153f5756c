/*
 * Holds AliWork result codes, fallback error messages, and maps from code to description that a
 * static initializer fills when the class is loaded.
 */
package com.alibaba.rock.aliwork.object;

import java.util.HashMap;

public class AliWorkErrorConstants {
	
	public static final String ALIWORK_ERROR_CODE_PARAM="100021";
	public static final String ALIWORK_ERROR_CODE_NOT_EXISTS="990003";
	public static final String ALIWORK_ERROR_CODE_TOKEN_REPIRE="990007";
	public static final String ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE="990004";
	public static final String ALIWORK_ERROR_DEFAULT="调用阿里内外发生错误,原因未知";
	public static final String ALIWORK_PARAM_IS_NULL="阿里内外参数传入为空!";
	public static final String ALIWORK_RETURN_IS_NULL="阿里内外输出为空!";
	public static final String ALIWORK_OFFICEPHONE_ERROR="阿里内外拨打电话，分机错误!";
	
	/**
	 * The maps are public, static and mutable HashMaps. The static block below puts one entry in
	 * messageErrorCodeMap and three in tokenErrorCodeMap, and leaves groupErrorCodeMap empty.
	 */
	public static HashMap<String, String> messageErrorCodeMap = new HashMap<String, String>();
	public static HashMap<String, String> groupErrorCodeMap = new HashMap<String, String>();
	public static HashMap<String, String> tokenErrorCodeMap = new HashMap<String, String>();
	static {
		messageErrorCodeMap.put(ALIWORK_ERROR_CODE_PARAM, "传输参数不正确");
		
		tokenErrorCodeMap.put(ALIWORK_ERROR_CODE_TOKEN_REPIRE, "当前请求的accessToken过期");
		tokenErrorCodeMap.put(ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE, "refreshTokenString过期");
		tokenErrorCodeMap.put(ALIWORK_ERROR_CODE_NOT_EXISTS, "TOKEN不存在");
	}
}

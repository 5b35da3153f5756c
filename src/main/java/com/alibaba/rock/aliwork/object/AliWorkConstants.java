/*
 * Gathers the fixed string values the AliWork integration shares: app settings, group setting
 * values, failure and token key names, message channel codes and property keys.
 */
package com.alibaba.rock.aliwork.object;

public class AliWorkConstants {

	public static final String APP_KEY = "YOUR_APP_KEY";
	
	public static final String AUTH_TYPE = "CCF";
	
	public static final String LOGO = "/img3_tbcdn_cn/tfscom/T1IHoFFopdXXccoVrX";

	public static final String ATTRIBUTE = "private";
	
	/**
	 * The four GFC_ values match the gfc fields of AliWorkGroupObject, but that class uses
	 * different defaults for publishing and joining.
	 */
	public static final String GFC_POST_READ = "all";
	
	public static final String GFC_POST_PUBLISH = "all";
	
	public static final String GFC_MEMBER_JOIN = "direct";
	
	public static final String GFC_POST_SEARCH = "enable";
	
	public static final String ACQUIRE_TOKEN_FAIL = "acquireTokenFail";
	
	public static final String CREATE_GROUP_FAIL = "createGroupFail";
	
	public static final String ACCESS_KEY = "accessKey";
	
	public static final String REFRESH_ACCESS_KEY = "refreshAccessKey";
	
	
	public static final String CHANNEL_WORK_MESSAGE = "1";
	
	public static final String CHANNEL_MAIL_MESSAGE = "2";
	
	public static final String PROPERTIES_MESSAGE_ALIWORK_URL = "aliwork_url";
	
	public static final String PROPERTIES_MESSAGE_ALIWORK_SENDER = "aliwork_sender"; 
	
	
}

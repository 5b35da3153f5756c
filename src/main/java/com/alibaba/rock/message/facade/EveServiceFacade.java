/*
 * Shared send-type and priority values, plus the one call that hands a task map and its list of
 * message maps to the Eve channel.
 */
package com.alibaba.rock.message.facade;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邮件调用层接口
 */
public interface EveServiceFacade {
	// 下面是可用类型
	public static final String EVE_EMAIL_SEND_TYPE = "e_mail";
	public static final String EVE_FAX_SEND_TYPE = "e_fax";
	public static final String EVE_ALITALK_SEND_TYPE = "alitalk";
	public static final String EVE_SMS_SEND_TYPE = "sms";

	// 下面是优先级

	public static final Integer EVE_PRIORITY_HIGH = 8;
	public static final Integer EVE_PRIORITY_MEDIUM = 4;
	public static final Integer EVE_PRIORITY_LOW = 2;

	// 调用层接口
	boolean sendMail(HashMap<String, Object> taskInfo, ArrayList<HashMap<String, Object>> messageList);
}

/*
 * Sends one HTML mail through EveServiceFacade by wrapping it in the map shapes the facade
 * expects. These are a task map naming sender, count, send type and priority, and a one-element
 * list holding a message map. The default sender name, the from-address and the facade are
 * injected via setters and read on every send.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.message.facade.EveServiceFacade;
import com.alibaba.rock.message.service.IMessageService;

import java.util.ArrayList;
import java.util.HashMap;

public class EveMessageServiceImpl implements IMessageService {

	private String defaultSendUser; // 默认发件人
	private String defaultEmailSendFrom; // 默认发件地址

	private EveServiceFacade eveServiceFacade;

	public String getDefaultSendUser() {
		return defaultSendUser;
	}

	public EveServiceFacade getEveServiceFacade() {
		return eveServiceFacade;
	}

	public void setEveServiceFacade(EveServiceFacade eveServiceFacade) {
		this.eveServiceFacade = eveServiceFacade;
	}

	public void setDefaultSendUser(String defaultSendUser) {
		this.defaultSendUser = defaultSendUser;
	}

	public String getDefaultEmailSendFrom() {
		return defaultEmailSendFrom;
	}

	public void setDefaultEmailSendFrom(String defaultEmailSendFrom) {
		this.defaultEmailSendFrom = defaultEmailSendFrom;
	}

	/**
	 * The keys taskName, sendUser, sendCount, sendType and priority are passed by the facade
	 * unchanged to the channel manager.
	 */
	private HashMap<String, Object> generateTaskInfo(String taskName, String sendUser, Integer sendCount,
			String sendType, Integer priority) {
		HashMap<String, Object> taskInfo = new HashMap<String, Object>();

		taskInfo.put("taskName", taskName);

		taskInfo.put("sendUser", sendUser);
		taskInfo.put("sendCount", sendCount);
		taskInfo.put("sendType", sendType);
		taskInfo.put("priority", priority);

		return taskInfo;
	}

	/**
	 * textContent may be null, as sendSimpleSingleMail passes it. from and recipientsTo are
	 * arrays, so a message map can carry more than one address.
	 */
	private HashMap<String, Object> generateMessage(String subject, String htmlContent, String textContent,
			String[] from, String[] recipientsTo) {
		HashMap<String, Object> message = new HashMap<String, Object>();

		message.put("subject", subject);
		message.put("htmlContent", htmlContent);
		message.put("textContent", textContent);
		message.put("from", from);
		message.put("recipientsTo", recipientsTo);
		return message;
	}

	@Override
	public boolean sendSimpleSingleMail(String subject, String htmlContent, String sendTo) {

		// sendCount is 1 to match the single message added below, and each such mail uses the high
		// priority of 8.
		HashMap<String, Object> taskInfo = generateTaskInfo("SendSimpleSingleMail", defaultSendUser, 1, EveServiceFacade.EVE_EMAIL_SEND_TYPE,
				EveServiceFacade.EVE_PRIORITY_HIGH);

		ArrayList<HashMap<String, Object>> messageList = new ArrayList<HashMap<String, Object>>();

		String[] from = new String[1];
		from[0] = defaultEmailSendFrom;

		String[] recipientsTo = new String[1];
		recipientsTo[0] = sendTo;

		// Only the HTML body is supplied, so the message map carries a null textContent.
		HashMap<String, Object> message = generateMessage(subject, htmlContent, null, from, recipientsTo);
		messageList.add(message);

		// The facade's boolean is returned as is: false covers both a channel-reported failure and
		// any caught exception.
		return eveServiceFacade.sendMail(taskInfo, messageList);
	}

}

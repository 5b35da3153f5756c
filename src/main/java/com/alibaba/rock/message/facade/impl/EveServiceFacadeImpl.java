/*
 * Passes a mail task to EsbChannelMessageManager.quickSendMails, with the configured source and
 * password as credentials, and reduces the outcome to a boolean. The manager, source and password
 * are injected through setters. The manager must be set before sendMail is called; otherwise the
 * null dereference is caught and false is returned.
 */
package com.alibaba.rock.message.facade.impl;

import com.alibaba.rock.message.facade.EveServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;

import org.esb.martini.EsbChannelMessageManager;
import org.mule.esb.model.tcc.result.EsbResultModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件调用层接口实现
 */
public class EveServiceFacadeImpl implements EveServiceFacade {
	private Logger logger = LoggerFactory.getLogger(EveServiceFacadeImpl.class);

	private String source; // Eve EsbServiceId
	private String password; // Eve EsbServicePassword

	private EsbChannelMessageManager esbChannelMessageManager;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public EsbChannelMessageManager getEsbChannelMessageManager() {
		return esbChannelMessageManager;
	}

	public void setEsbChannelMessageManager(EsbChannelMessageManager esbChannelMessageManager) {
		this.esbChannelMessageManager = esbChannelMessageManager;
	}

	@Override
	public boolean sendMail(HashMap<String, Object> taskInfo, ArrayList<HashMap<String, Object>> messageList) {
		try {
			EsbResultModel esbResult = this.esbChannelMessageManager.quickSendMails(this.source, this.password,
					taskInfo, messageList);
			if (esbResult.isSuccessed()) {
				if (logger.isDebugEnabled()) {
					// The return value is cast to a map and read for taskNo only when debug
					// logging is enabled, so this work is skipped otherwise.
					@SuppressWarnings("unchecked")
					String taskNo = (String) ((HashMap<String, Object>) esbResult.getReturnValue()).get("taskNo");
					logger.debug("send mail success taskNo:{}", taskNo);
				}
				return true;
			} else {
				logger.info("send mail failed because of:{}", esbResult.getExceptionDesc());
				return false;
			}
		} catch (Exception e) {
			// Any exception is logged and reported as false, including one from a null result
			// object. No checked or runtime exception escapes sendMail.
			logger.error("send mail failed because of:{}", e);
			return false;
		}
	}
}

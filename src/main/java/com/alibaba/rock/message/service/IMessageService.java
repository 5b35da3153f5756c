package com.alibaba.rock.message.service;

/**
 * The Eve implementation returns the facade's boolean unchanged; exceptions there come back as
 * false.
 */
public interface IMessageService {

	/**
	 * 发送单封邮件
	 * 
	 * @param subject : 主题
	 * @param htmlContent : html格式内容
	 * @param sendTo : 收件人
	 * @return 成功返回true,否则返回false
	 */
	boolean sendSimpleSingleMail(String subject, String htmlContent, String sendTo);

}

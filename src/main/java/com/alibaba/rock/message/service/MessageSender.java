/*
 * Contract for delivering one stored message entity.
 */
package com.alibaba.rock.message.service;

import com.alibaba.rock.dal.entity.CeresMessageDo;

public interface MessageSender {
	/**
	 * @param messageDo
	 *            消息实体
	 */
	void send(CeresMessageDo messageDo);

}

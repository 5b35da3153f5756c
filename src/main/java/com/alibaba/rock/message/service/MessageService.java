/*
 * Declares the message workflow backed by stored records: dispatching a send request, looking up
 * templates by type, reading the waiting queue, loading by id, and writing status changes. Only
 * signatures are declared, so the ordering between these calls is left to implementations.
 */
package com.alibaba.rock.message.service;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.dto.MessageSendDTO;

import java.util.LinkedList;

public interface MessageService {
	
	/**
	 * 用于将请求分发到各消息处理线程
	 * @param messageSendDto
	 */
	boolean sendMessage(MessageSendDTO messageSendDto);
	
	/**
	 * 根据类型获取消息模版
	 * @param templateType
	 */
	CeresMessageTemplateDo getMessageTemplateByType(String templateType);

	/**
	 * 获取当前的等待处理的消息
	 */
	LinkedList<CeresMessageDo> getMessagequeue();

	/**
	 * 更新消息状态（同时更新其他相关信息，例如错误信息）
	 * @param message
	 */
	boolean updateMessage(CeresMessageDo message);

	/**
	 * 获取消息
	 * @param id
	 */
	CeresMessageDo getMessageById(long id);

	/**
	 * 首先修改消息状态为sending，然后更新消息到数据库，这样做保证数据一致性
	 * @param messageDo
	 */
	boolean updateStatusIsSending(CeresMessageDo messageDo);
	
}

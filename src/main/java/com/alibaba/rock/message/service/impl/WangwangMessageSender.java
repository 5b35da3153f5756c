/*
 * Sends one stored message as a Wangwang notification through the Messenger MessageSenderService.
 * send builds a NickMessageTask on Channel.WANGWANG with the configured templateId, messageTypeId
 * and sourceId, targets the receivers string, and puts the whole content under the placeholder
 * key. No per-message override is read from the message's properties. A failed TaskResult, like
 * any other exception, is rethrown as a RuntimeException.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.MessageSender;
import com.taobao.messenger.service.MessageSenderService;
import com.taobao.messenger.service.common.Channel;
import com.taobao.messenger.task.MessageTask;
import com.taobao.messenger.task.TaskResult;
import com.taobao.messenger.task.impl.NickMessageTask;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WangwangMessageSender implements MessageSender {
    private static Logger logger = LoggerFactory.getLogger(WangwangMessageSender.class);
    /**
     * Optional injection lets the bean be created without a MessageSenderService.
     */
    @Autowired(required = false)
    MessageSenderService messageSenderService;
    /**
     * sourceId：用于标识消息所属的业务分类，便于消息统计和分析。
     * 必填，建议使用所属的应用名作为sourceid的前缀。
     */
    private String sourceId = "ceres*ceres1";

    /**
     * Template id for Channel.WANGWANG; it stays 0 unless set.
     */
    private int templateId;

    /**
     * 占位符
     */
    private String placeholder = "rock_velocity_content";

    private int messageTypeId;


    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    @Override
    public void send(CeresMessageDo ceresMessageDo) {
        try {
            logger.warn("ready send wangwang, templateId:" + templateId + ", messageTypeId:" + messageTypeId
                        + ", placehold:" + placeholder);
            MessageTask task = new NickMessageTask();
            // Every send uses the configured template id, since nothing in the message can change
            // it.
            task.addChannel(Channel.WANGWANG, templateId);
            // 发送目标
            String receivers = ceresMessageDo.getReceivers();
            task.addTarget(receivers);
            task.setMessageTypeId(messageTypeId);
            task.setSourceId(sourceId);
            // The context holds a single entry, e.g. rock_velocity_content mapped to the message
            // content.
            Map<String, Object> context = new HashMap<String, Object>();
            context.put(placeholder, ceresMessageDo.getContent());
            task.setContext(context);
            TaskResult result = messageSenderService.send(task);

            // A failure result becomes an exception with the task id and info, which the catch
            // wraps again; a success is only logged.
            if (!result.isSuccess()) {
                throw new RuntimeException("wangwang msg fail,taskId:" + result.getTaskID() + ","
                        + result.getInfo());
            } else {
                logger.warn("sms send success! taskId:" + result.getTaskID() + ","
                            + result.getInfo());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}

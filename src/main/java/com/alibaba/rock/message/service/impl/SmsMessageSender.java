/*
 * Sends one stored message as an SMS through the Messenger MessageSenderService. send starts from
 * the configured sourceId, templateId and messageTypeId, and the message's properties JSON may
 * override each of them. It builds a MobileMessageTask addressed to the receivers string and fills
 * the task context in one of two ways: under the placeholder key, or, when custom is "y", from a
 * map parsed out of the content. Any failure, including an unsuccessful TaskResult, surfaces as a
 * RuntimeException.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.MessageSender;
import com.taobao.messenger.service.MessageSenderService;
import com.taobao.messenger.service.common.Channel;
import com.taobao.messenger.task.MessageTask;
import com.taobao.messenger.task.TaskResult;
import com.taobao.messenger.task.impl.MobileMessageTask;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Messenger中的短信发送
 */
public class SmsMessageSender implements MessageSender {
    private static Logger logger = LoggerFactory.getLogger(SmsMessageSender.class);
    /**
     * Optional injection lets the bean be created even when no MessageSenderService is available.
     */
    @Autowired(required = false)
    MessageSenderService messageSenderService;

    /**
     * sourceId：用于标识消息所属的业务分类，便于消息统计和分析。必填，建议使用所属的应用名作为sourceid的前缀。
     */
    private String sourceId = "ceres*ceres";

    /**
     * Messenger template id used with Channel.SMS unless the message overrides it; it is 0 until
     * set.
     */
    private int templateId;

    private int messageTypeId;

    /**
     * 占位符
     */
    private String placeholder = "rock_velocity_content";

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    @Override
    public void send(CeresMessageDo ceresMessageDo) {
        try {
            logger.warn("ready send sms, templateId:" + this.templateId
                        + ", messageTypeId:" + this.messageTypeId + ", placehold:" + placeholder);
            String properties = ceresMessageDo.getProperties();
            // Defaults to "n" so that messages without properties use the placeholder context.
            String custom = "n";
            // Per-message overrides apply to this send only; the configured fields stay as they are.
            String taskSourceId = this.sourceId;
            int taskTemplateId = this.templateId;
            int taskMessageTypeId = this.messageTypeId;
            if(StringUtils.isNotBlank(properties)) {
                JSONObject jsonobject = JSONObject.parseObject(properties);
                String sourceId = jsonobject.getString("sourceId");
                String templateId = jsonobject.getString("templateId");
                String messageTypeId = jsonobject.getString("messageTypeId");
                // If the key is absent, custom becomes null and the placeholder branch is taken,
                // the same as for "n".
                custom = jsonobject.getString("custom");//y表示自定义占位符
                if(StringUtils.isNotBlank(sourceId)){
                    taskSourceId = sourceId;
                }
                if(StringUtils.isNotBlank(templateId)){
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // wraps; e.g. "1024" becomes template 1024.
                    taskTemplateId = Integer.valueOf(templateId);
                }
                if(StringUtils.isNotBlank(messageTypeId)){
                    taskMessageTypeId = Integer.valueOf(messageTypeId);
                }
            }
            MessageTask task = new MobileMessageTask();
            // 短信模版id
            task.addChannel(Channel.SMS, taskTemplateId);
            // 发送目标(传手机号)
            String receivers = ceresMessageDo.getReceivers();
            // The receivers string is passed unchanged as a single target.
            task.addTarget(receivers);
            task.setMessageTypeId(taskMessageTypeId);
            task.setSourceId(taskSourceId);
            // With custom "y", the content's JSON keys become context entries, e.g.
            // {"code":"1234"} sets code to 1234; blank content leaves the context unset.
            if("y".equals(custom)) {
                //从content取出参数map设置进去
                String content = ceresMessageDo.getContent();
                if(StringUtils.isNotBlank(content)) {
                    Map contentMap = JSONObject.parseObject(content, Map.class);
                    task.setContext(contentMap);
                }
            } else {
                // Otherwise the whole content goes under the one placeholder key, e.g.
                // rock_velocity_content maps to the message text.
                Map<String, Object> context = new HashMap<String, Object>();
                context.put(placeholder, ceresMessageDo.getContent());
                task.setContext(context);
            }
            TaskResult result = messageSenderService.send(task);
            // An unsuccessful result becomes an exception carrying the task id and info, and the
            // catch below wraps it once more.
            if (!result.isSuccess()) {
                throw new RuntimeException(
                    "sms fail,taskId:" + result.getTaskID() + "," + result.getInfo());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}

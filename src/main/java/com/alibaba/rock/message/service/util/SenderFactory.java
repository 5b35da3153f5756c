/*
 * Chooses the MessageSender bean for a message type string by matching substrings in a fixed
 * order. All six senders are injected as optional beans, so any of them may be null. getSender
 * returns null both for an unrecognized type and for a recognized type whose bean is absent, and
 * only the unrecognized case is logged.
 */
package com.alibaba.rock.message.service.util;

import com.alibaba.rock.aliwork.service.impl.AliWorkMessageSender;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.message.service.impl.MailMessageSender;
import com.alibaba.rock.message.service.impl.MultipartMailMessageSender;
import com.alibaba.rock.message.service.impl.SmsMessageSender;
import com.alibaba.rock.message.service.impl.WangwangMessageSender;
import com.alibaba.rock.message.service.impl.WebMessageSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 消息发送工厂类,根据不同的消息类型选择不同的消息sender
 * 
 */
public class SenderFactory {

    /** 日志基础对象 */
    private static Logger            logger = LoggerFactory.getLogger(SenderFactory.class);

    /**
     * With required=false the field stays null when no such bean exists, and getSender then
     * returns null for the matching type without logging.
     */
    @Autowired(required = false)
    private WebMessageSender         webMessageSender;

    @Autowired(required = false)
    private MailMessageSender        mailMessageSender;

    @Autowired(required = false)
    private SmsMessageSender         smsMessageSender;

    @Autowired(required = false)
    private AliWorkMessageSender     aliWorkMessageSender;

    @Autowired(required = false)
    private WangwangMessageSender    wangwangMessageSender;

    @Autowired(required = false)
    private MultipartMailMessageSender multipartMailMessageSender;

    /**
     * 根据拼接后的消息类型获得对应的消息发送类
     * 
     * @param messageType
     * @return Consumer对应的消息发送类
     */
    public MessageSender getSender(String messageType) {

        // Stays null when no branch matches, and callers must handle a null sender.
        MessageSender sender = null;

        // The first substring that matches wins, so "web_email" goes to the web sender. A null
        // messageType throws NullPointerException here.
        if (messageType.contains("web")) {
            sender = webMessageSender;

        } else if (messageType.contains("sms")) {
            sender = smsMessageSender;

        } else if (messageType.contains("email")) {
            // This branch matches "email", not "mail", so "multipart_mail" skips it and reaches
            // the multipart branch below.
            sender = mailMessageSender;

        } else if (messageType.contains("aliwork")) {
            sender = aliWorkMessageSender;
        } else if (messageType.contains("wangwang")) {
            sender = wangwangMessageSender;

        } else if (messageType.contains("multipart_mail")) {
            sender = multipartMailMessageSender;

        } else {
            // Only an error is logged; no exception is thrown, and null is returned.
            logger.error("消息类型未能识别,消息发送失败。 messageType=" + messageType);
        }
        return sender;
    }

}

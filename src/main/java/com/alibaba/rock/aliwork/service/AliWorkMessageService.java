package com.alibaba.rock.aliwork.service;

import com.alibaba.rock.message.service.MessageSender;

/***
 * 
 * 阿里内外通知发送Service
 *
 */
public interface AliWorkMessageService extends MessageSender {

}

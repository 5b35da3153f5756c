/*
 * Keeps a process-wide registry that maps a type name to its RockMessageType, and builds the
 * CeresMessageDo that starts a send. Each RockMessageType constructor registers itself here
 * through putType. A constant such as RockEnumConstants.ALIWORK_MESSAGE can therefore be found by
 * name only after its declaring class has been initialized. acquireCeresMessageDo only copies its
 * input into a new message, and MessageSendParamObject later fills any blank fields from a
 * template.
 */
package com.alibaba.rock.message.service.util;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.util.MessageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 消息处理上下文辅助类
 * 
 */
public class MessageHelper {

    /**
     * 当前所有支持的消息类型和发送类型。
     */
    public static HashMap<String, RockMessageType> messageType = new HashMap<String, RockMessageType>();

    public static void putType(String k, RockMessageType v) {
        // A second type with the same name replaces the earlier entry.
        messageType.put(k, v);
    }

    /**
     * 根据Type 类型获取接受者类型。
     * 
     * @param k
     * @return
     */
    public static RockMessageType getType(String k) {
        // Returns null for an unknown name, or for a name whose constant has not been created yet.
        return messageType.get(k);
    }

    
    /**
     * 构造消息Do. 作为构造原始消息使用，如果input不全面，会缺少字段信息。
     * 
     * @param receiver
     *            接受者信息
     * @param businessId
     *            业务id
     * @param messageType
     *            接受者类型，必须要和messageTemplates 对应上
     * @param title
     *            消息标题 如果没有特殊需求标题采用对应的消息模版标题
     * @param content
     *            消息体 如果没有特殊需求内容采用对应的消息模版主体
     * @return 消息常量信息
     */
    public static CeresMessageDo acquireCeresMessageDo(List<Long> receiver, Long businessId,
                                                              String messageType, String title,
                                                              String content) {

        CeresMessageDo original = new CeresMessageDo();

        original.setMessageType(messageType);
        original.setBusinessId(businessId);
        original.setTitle(title);
        original.setContent(content);
        // Receivers are stored as one string joined with ",". MessageSendParamObject splits them
        // back on the same separator.
        original.setReceivers(MessageUtil.convertArrayToSplitStr(MessageUtil
            .convertLonglist2String(receiver), ","));

        return original;
    }
}

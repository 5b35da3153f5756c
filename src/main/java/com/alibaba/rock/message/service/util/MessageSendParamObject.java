/*
 * Prepares one send from a stored message and its template. The constructor fills a blank title or
 * content from the template and splits the joined receiver string back into a list. It also
 * resolves the delivery type through the MessageHelper registry. The getters then expose these
 * three results unchanged.
 */
package com.alibaba.rock.message.service.util;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.util.MessageUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 发送参数对象
 * 
 */
public class MessageSendParamObject {

    private List<String>     receivers;
    private RockMessageType  rockMessageType;
    private CeresMessageDo ceresMessageDo;

    public MessageSendParamObject(CeresMessageDo paramMessageDo,
                                  CeresMessageTemplateDo template) {

        // The given message is kept and changed in place, so the caller's object also receives the
        // template title and content.
        ceresMessageDo = paramMessageDo;

        if (StringUtils.isBlank(ceresMessageDo.getTitle())) {
            ceresMessageDo.setTitle(template.getTitle());
        }

        // A blank content falls back to the template content.
        if (StringUtils.isBlank(ceresMessageDo.getContent())) {
            ceresMessageDo.setContent(template.getContent());
        }

        // Uses the same "," separator that MessageHelper.acquireCeresMessageDo uses to join
        // receivers.
        receivers = MessageUtil
            .getSplitListFromString(ceresMessageDo.getReceivers(), ",");

        // The type comes from the template's contentType, not from the message's messageType, and
        // it is null if no RockMessageType has registered that name.
        rockMessageType = MessageHelper.getType(template.getContentType());
    }

    /**
     * @return the receivers
     */
    public List<String> getReceivers() {
        return receivers;
    }

    /**
     * @return the rockMessageType
     */
    public RockMessageType getRockMessageType() {
        return rockMessageType;
    }

    /**
     * @return the ceresMessageDo
     */
    public CeresMessageDo getCeresMessageDo() {
        return ceresMessageDo;
    }

}

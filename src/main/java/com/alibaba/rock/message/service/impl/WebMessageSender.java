/*
 * Stores one message as a web message for a supplier rather than delivering it externally. send
 * copies the content type and business id and reads the receivers string as the numeric supplier
 * id. It renders the title and content as Velocity templates against a context built from the
 * message, then inserts the row through SupplierWebMessageDoMapperExt.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.SupplierWebMessageDo;
import com.alibaba.rock.dal.sys.mapper.SupplierWebMessageDoMapperExt;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.util.MessageUtil;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WebMessageSender implements MessageSender {
    private static Logger logger = LoggerFactory.getLogger(WebMessageSender.class);

    @Autowired
    private SupplierWebMessageDoMapperExt supplierWebMessageDoMapperExt;

    @Override
    public void send(CeresMessageDo ceresMessageDo) {
        //发送web消息
        SupplierWebMessageDo webMessageDo = new SupplierWebMessageDo();
        webMessageDo.setContentType(ceresMessageDo.getContentType());
        // Receivers must be a single numeric id such as "10086"; anything else throws
        // NumberFormatException here, before rendering and without wrapping.
        webMessageDo.setSupplierid(Long.valueOf(ceresMessageDo.getReceivers()));
        webMessageDo.setBusinessId(ceresMessageDo.getBusinessId());

        // One context serves both templates, so the title and content see the same variables.
        VelocityContext vc = MessageUtil.getVelocityContext(ceresMessageDo);
        String title = "";
        String content = "";
        try {
            title = MessageUtil.praseTemplateToString(ceresMessageDo.getTitle(), vc);
            // Content goes through getNotNullValue first, while the title is passed as it is.
            content = MessageUtil.praseTemplateToString(MessageUtil.getNotNullValue(ceresMessageDo.getContent()), vc);
        } catch (Exception e) {
            logger.error("velocity解析出错----", e);
            // A template error aborts the send before anything is inserted.
            throw new MessageSendException(e);
        }
        //最终填充内容
        webMessageDo.setTitle(title);
        webMessageDo.setContent(content);
        // The row is inserted only after both templates have rendered.
        supplierWebMessageDoMapperExt.insertSelective(webMessageDo);

    }
}

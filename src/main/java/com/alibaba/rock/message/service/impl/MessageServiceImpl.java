/*
 * Stores and reads message rows through the generated mappers, both for callers queuing new
 * messages and for the runner. sendMessage turns one DTO into one row per distinct, non-blank
 * receiver, each starting with fail count 0. getMessagequeue, getMessageById,
 * updateStatusIsSending and updateMessage are the reads and writes MessageRunnable makes while
 * sending. Template lookup by content type is separate and returns the first match or null.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDoExample;
import com.alibaba.rock.dal.sys.mapper.CeresMessageDoMapperExt;
import com.alibaba.rock.dal.sys.mapper.CeresMessageTemplateDoMapperExt;
import com.alibaba.rock.dto.MessageSendDTO;
import com.alibaba.rock.message.service.MessageService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MessageServiceImpl implements MessageService {


    private static Logger logger = LoggerFactory.getLogger(MessageServiceImpl.class);

    @Autowired
    private CeresMessageTemplateDoMapperExt ceresMessageTemplateDoMapperExt;

    @Autowired
    private CeresMessageDoMapperExt ceresMessageDoMapperExt;

    @Override
    public CeresMessageTemplateDo getMessageTemplateByType(String type) {
        CeresMessageTemplateDoExample example = new CeresMessageTemplateDoExample();
        example.createCriteria().andContentTypeEqualTo(type);
        List<CeresMessageTemplateDo> cList = ceresMessageTemplateDoMapperExt
                .selectByExample(example);
        // Several templates may share a type; only the first row of the mapper's result is used.
        return CollectionUtils.isNotEmpty(cList) ? cList.get(0) : null;
    }
    /**
     * 扫描消息，取出需要发送的消息
     * @return
     */
    @Override
    public LinkedList<CeresMessageDo> getMessagequeue(){
        // Copied into a LinkedList because the runner consumes it with poll; which rows count as
        // queued is decided by the mapper query.
        return new LinkedList<CeresMessageDo>(ceresMessageDoMapperExt.getCeresMessagequeue());

    }

    /**
     * 更新消息内容
     * @param messageDo
     * @return
     */
    @Override
    public boolean updateMessage(CeresMessageDo messageDo) {
        // The selective update writes only non-null fields, so the runner's changes to status,
        // fail count and modified time are stored without clearing other columns; true means a row
        // was changed.
        return ceresMessageDoMapperExt
                .updateByPrimaryKeySelective(messageDo) > 0;

    }

    /**
     * 根据id查询消息体
     * @param messageId
     * @return
     */
    @Override
    public CeresMessageDo getMessageById(long messageId){
        return ceresMessageDoMapperExt.selectByPrimaryKey(messageId);
    }

    /**
     * 插入消息
     * @param messageSendDTO
     * @return
     */

    @Override
    public boolean sendMessage(MessageSendDTO messageSendDTO) {

        if (messageSendDTO == null) {

            throw new MessageSendException("消息发送异常，DTO参数为空!");

        }

        List<String> receiveres = messageSendDTO.getReceiveres();

        //去掉重复接收人
        receiveres = removeRepeatReceiver(receiveres);

        for (String receiver : receiveres) {

            if (StringUtils.isBlank(receiver)) {
                continue;
            }

            CeresMessageDo ceresMessageDo = new CeresMessageDo();

            ceresMessageDo.setContentType(messageSendDTO.getContentType());
            ceresMessageDo.setReceiversType(messageSendDTO.getReceiverType());
            ceresMessageDo.setContent(messageSendDTO.getContent());
            ceresMessageDo.setTitle(messageSendDTO.getTitle());
            ceresMessageDo.setMessageType(messageSendDTO.getMessageType());
            ceresMessageDo.setReceivers(receiver);
            ceresMessageDo.setSendrule(messageSendDTO.getSendRule());

            if (messageSendDTO.getProperties() != null) {
                ceresMessageDo.setProperties(messageSendDTO.getProperties().toJSONString());
            }

            ceresMessageDo.setBusinessId(messageSendDTO.getBusinessId());
            
            if (messageSendDTO.getCreator() != null) {
                ceresMessageDo.setCreator(messageSendDTO.getCreator());
                ceresMessageDo.setModifier(messageSendDTO.getCreator());
            }

            //如果为空设置为失败
            if (receiver.equals("-")) {
                ceresMessageDo.setStatus("failed");
            } else {
                ceresMessageDo.setStatus("waiting");
            }

            ceresMessageDo.setFailcount(0L);
            try {
                int insertKey = ceresMessageDoMapperExt.insertSelective(ceresMessageDo);

                // The first insert that reports no row or throws ends the call with false; later
                // receivers are not inserted.
                if (insertKey <= 0) {

                    logger.error("数据插入异常， businessId = " + messageSendDTO.getBusinessId() + ", insertKey = " + insertKey);
                    return false;
                }
            } catch (Exception e) {
                logger.error("数据插入异常， businessId = " + messageSendDTO.getBusinessId(), e);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean updateStatusIsSending(CeresMessageDo message) {

        // The runner treats true as having claimed the row; what makes the claim exclusive lies in
        // the mapper's update condition.
        return ceresMessageDoMapperExt.updateStatusIsSending(message) > 0;
    }

    //去掉重复接收人
    private List<String> removeRepeatReceiver(List<String> receiverList) {

        // Keeps the first occurrence of each value in order, comparing with equals, so "a" and "a
        // " both stay; the contains check makes this quadratic in the list size.
        List<String> filterReceiverList = new ArrayList<String>();

        for (int i = 0; i < receiverList.size(); i++) {

            if (!filterReceiverList.contains(receiverList.get(i))) {
                filterReceiverList.add(receiverList.get(i));
            }
        }

        return filterReceiverList;
    }
}

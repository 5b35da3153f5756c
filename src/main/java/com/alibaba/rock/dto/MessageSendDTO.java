/*
 * Carries one message-send request and checks it on construction: both constructors run validate
 * first, which throws MessageSendException on the first blank or unknown field, and only then copy
 * the arguments in. Message and receiver types must be exact, case-sensitive entries of two static
 * whitelists filled once in the static block. Type, receivers, title, content, business id,
 * content type and receiver type are final after construction, while creator and send rule stay
 * settable. The receiver list and properties object are stored as passed, not copied, so later
 * changes by the caller show through the getters.
 */
package com.alibaba.rock.dto;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.message.service.impl.MessageSendException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 消息发送级别对象
 *
 */
public class MessageSendDTO {

    /**
     * 消息类型
     */
    private final String messageType;
    /**
     * 收信人
     */
    private List<String> receiveres = new ArrayList<String>();
    /**
     * 消息标题
     */
    private final String title;

    /**
     * 消息内容
     */
    private final String content;

    /**
     * 业务ID
     */
    private final long businessId;

    /**
     * 内容类型
     */
    private final String contentType;

    /**
     * 接收人类型
     */
    private final String receiverType;

    /**
     * 扩展属性
     */
    private JSONObject properties = new JSONObject();

    /**
     * Set by neither constructor; null until setCreator is called.
     */
    private String creator;
    
    /**
     * Only the nine-argument constructor sets it; otherwise null until setSendRule is called.
     */
    private String sendRule;
    /**
     * 消息类型APIS
     */
    static ArrayList<String> messageTypeList = new ArrayList<String>();

    /**
     * 有效接收人类型
     */
    static ArrayList<String> receiversTypeList = new ArrayList<String>();

    static {
        // Six accepted message types; List.contains matches whole strings case-sensitively, so
        // "email" passes and "Email" fails.
        messageTypeList.add("web");
        messageTypeList.add("aliwork");
        messageTypeList.add("email");
        messageTypeList.add("sms");
        messageTypeList.add("wangwang");
        messageTypeList.add("multipart_mail");

        // Seven accepted receiver types; for example "r_email" passes while "email" is rejected.
        receiversTypeList.add("r_worker_no");
        receiversTypeList.add("r_app_user_id");
        receiversTypeList.add("r_email");
        receiversTypeList.add("r_mobile");
        receiversTypeList.add("r_supplier_id");
        receiversTypeList.add("r_wangwang");
        receiversTypeList.add("r_multipart_mail");
    }

    /**
     * Checks fields in a fixed order and throws on the first failure, so a blank title together
     * with blank content reports only the title. businessId is passed in but never checked, and
     * nothing ties message type to receiver type, so "sms" with "r_email" passes.
     */
    private void validate(String messageType, List<String> receiveres, String title, String content, long businessId, String contentType,
            String receiverType) {
        /*判断消息类型*/
        if (StringUtil.isBlank(messageType)) {
            throw new MessageSendException("创建消息发送对象失败，消息类型为空!");
        }

        // Reached only for non-blank types, so a blank type always gets the empty-type message
        // rather than the unknown-type one.
        if (!messageTypeList.contains(messageType)) {
            throw new MessageSendException("创建消息发送对象失败，未知的消息类型，messageType=" +
                                           messageType);
        }

        /*判断收信人*/
        if (CollectionUtils.isEmpty(receiveres)) {
            // Null and empty receiver lists both end here; blank entries inside a non-empty list
            // are not checked.
            throw new MessageSendException("创建消息发送对象失败，发送人为空!");
        }

        /*判断标题*/
        if (StringUtil.isBlank(title)) {
            throw new MessageSendException("创建消息发送对象失败, 消息标题为空!");
        }

        /*判断发送内容*/
        if (StringUtil.isBlank(content)) {
            throw new MessageSendException("创建消息发送对象失败, 发送内容为空!");
        }

        /*判断模板类型*/
        if (StringUtil.isBlank(contentType)) {
            throw new MessageSendException("创建消息发送对象失败, 模板类型为空!");
        }

        /*判断消息接收人类型*/
        if (StringUtil.isBlank(receiverType)) {
            throw new MessageSendException("创建消息发送对象失败，消息接收人类型为空!");
        }

        // Same two-step check as message type: blank first, then whitelist membership.
        if (!receiversTypeList.contains(receiverType)) {
            throw new MessageSendException("创建消息发送对象失败，未知的接收人类型，receiversType=" +
                                           receiverType);
        }


    }

    /**
     * 消息体构造函数
     *
     * @param messageType
     * @param receiveres
     * @param title
     * @param content
     * @param businessId
     * @param contentType
     * @param receiverType
     * @param properties
     */
    public MessageSendDTO(String messageType, List<String> receiveres, String title,
                          String content, long businessId, String contentType,
                          String receiverType, JSONObject properties) {
        // Validation runs before any assignment, so invalid input throws before the final fields
        // are set and no instance is returned.
        this.validate(messageType, receiveres, title, content, businessId, contentType, receiverType);
        this.messageType = messageType;
        this.receiveres = receiveres;
        this.title = title;
        this.content = content;
        this.contentType = contentType;
        this.receiverType = receiverType;
        // properties is not validated; passing null replaces the empty default, and getProperties
        // then returns null.
        this.properties = properties;
        this.businessId = businessId;
    }

    /**
	 * 消息体构造函数
     *
     * @param messageType
     * @param receiveres
     * @param title
     * @param content
     * @param businessId
     * @param contentType
     * @param receiverType
     * @param properties
     * @param sendRule
     */
    public MessageSendDTO(String messageType, List<String> receiveres, String title,
                          String content, long businessId, String contentType,
                          String receiverType, JSONObject properties, String sendRule) {
        // Same checks and assignments as the eight-argument constructor, plus sendRule, which is
        // not validated and may be null.
        this.validate(messageType, receiveres, title, content, businessId, contentType, receiverType);
        this.messageType = messageType;
        this.receiveres = receiveres;
        this.title = title;
        this.content = content;
        this.contentType = contentType;
        this.receiverType = receiverType;
        this.properties = properties;
        this.businessId = businessId;
        this.sendRule = sendRule;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Returns the stored list itself, so edits through it change this object's receivers.
     */
    public List<String> getReceiveres() {
        return receiveres;
    }

    public String getTitle() {
        return title;
    }

    public long getBusinessId() {
		return businessId;
	}

	public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public JSONObject getProperties() {
        return properties;
    }


    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

	public String getSendRule() {
		return sendRule;
	}

	public void setSendRule(String sendRule) {
		this.sendRule = sendRule;
	}

}

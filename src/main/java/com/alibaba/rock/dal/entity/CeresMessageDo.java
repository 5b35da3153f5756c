/*
 * Mutable row object for ceres_message: each column is a private field with a plain getter and
 * setter, and anything else comes from BaseEntity. No field declared here is validated or
 * defaulted, so a new object has all of them null.
 */
package com.alibaba.rock.dal.entity;

import com.alibaba.rock.unittest.database.BaseEntity;

/**
 * 消息表 ceres_message
 */
public class CeresMessageDo extends BaseEntity {

    private String messageType;

    /**
     * receivers is a single string, so a caller with several receivers has to pack them into it.
     */
    private String receivers;

    private String receiversType;

    private String title;

    private String content;

    private String contentType;

    private String properties;

    /**
     * businessId and failcount are boxed Longs and can be null. Code that counts failures must
     * treat null as unset before adding to it.
     */
    private Long businessId;

    /**
     * status, receiversType, contentType and sendrule are free strings; this class does not
     * restrict their values.
     */
    private String status;

    private Long failcount;

    private String sendrule;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getReceiversType() {
        return receiversType;
    }

    public void setReceiversType(String receiversType) {
        this.receiversType = receiversType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getFailcount() {
        return failcount;
    }

    public void setFailcount(Long failcount) {
        this.failcount = failcount;
    }

    public String getSendrule() {
        return sendrule;
    }

    public void setSendrule(String sendrule) {
        this.sendrule = sendrule;
    }
}

/*
 * Optional extras for an email: attachment ids, copy and blind-copy recipients, sender name and
 * address, and a remark. Unlike the attendee lists of CalendarEmailPart, every list here starts
 * null, so readers must check for null before iterating.
 */
package com.alibaba.rock.dto;

import java.util.List;

/**
 * 邮件扩展属性：附件（上传文件id），抄送，密送，发件人
 */
public class EmailExtDTO {

    private List<String> attachments;

    private List<String> cc;

    private List<String> bcc;

    /**
     * senderName and senderMail are independent, and either can be set without the other.
     */
    private String senderName;

    private String senderMail;

    private String remark;

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = cc;
    }

    public List<String> getBcc() {
        return bcc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = bcc;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderMail() {
        return senderMail;
    }

    public void setSenderMail(String senderMail) {
        this.senderMail = senderMail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

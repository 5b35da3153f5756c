/*
 * Describes a multipart email: subject, to and cc lists, and the ordered list of parts that make
 * up the body. toList and ccList start null, while emailParts starts as an empty list.
 */
package com.alibaba.rock.dto;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Multipart邮件扩展属性：主题，收件人，抄送人和各邮件项
 */
public class MultipartExtDTO {

    private String subject;

    private List<String> toList;

    private List<String> ccList;

    /**
     * 每一项都带上类名，反序列化时才能还原成具体的邮件项
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    private List<EmailPart> emailParts = new ArrayList<EmailPart>();

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<String> getToList() {
        return toList;
    }

    public void setToList(List<String> toList) {
        this.toList = toList;
    }

    public List<String> getCcList() {
        return ccList;
    }

    public void setCcList(List<String> ccList) {
        this.ccList = ccList;
    }

    public List<EmailPart> getEmailParts() {
        return emailParts;
    }

    /**
     * Replaces the whole list; passing null makes getEmailParts return null.
     */
    public void setEmailParts(List<EmailPart> emailParts) {
        this.emailParts = emailParts;
    }
}

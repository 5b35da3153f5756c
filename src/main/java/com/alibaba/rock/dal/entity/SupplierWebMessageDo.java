/*
 * Mutable row object for a supplier's site message: supplier and business ids, a content type, a
 * title and content, alongside what BaseEntity declares.
 */
package com.alibaba.rock.dal.entity;

import com.alibaba.rock.unittest.database.BaseEntity;

/**
 * 供应商站内消息表 supplier_web_message
 */
public class SupplierWebMessageDo extends BaseEntity {

    /**
     * supplierid and businessId are boxed Longs and stay null until set.
     */
    private Long supplierid;

    private Long businessId;

    /**
     * contentType is a free string with no check here.
     */
    private String contentType;

    private String title;

    private String content;

    public Long getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(Long supplierid) {
        this.supplierid = supplierid;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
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
}

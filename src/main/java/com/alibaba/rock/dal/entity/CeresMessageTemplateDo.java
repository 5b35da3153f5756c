/*
 * Mutable row object for ceres_message_template, holding a title, content and contentType
 * alongside what BaseEntity declares.
 */
package com.alibaba.rock.dal.entity;

import com.alibaba.rock.unittest.database.BaseEntity;

/**
 * 消息模版表 ceres_message_template
 */
public class CeresMessageTemplateDo extends BaseEntity {

    private String title;

    private String content;

    private String contentType;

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

    /**
     * contentType is the column that CeresMessageTemplateDoExample.Criteria filters on.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}

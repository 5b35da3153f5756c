/*
 * Holds an HTML body plus a list of related parts; the list starts empty and non-null, but
 * setRelatedItems stores whatever it is given, including null.
 */
package com.alibaba.rock.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关项，比如bg图等
 *
 */
public class RelatedEmailPart implements EmailPart {

    /**
     * Html格式的正文
     */
    private String htmlContent;

    /**
     * 相关项，主要是图片等
     */
    private List<AttachementEmailPart> relatedItems = new ArrayList<AttachementEmailPart>();

    /**
     * Returns the stored list itself, so callers can add items in place.
     */
    public List<AttachementEmailPart> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(List<AttachementEmailPart> relatedItems) {
        this.relatedItems = relatedItems;
    }


    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }


}

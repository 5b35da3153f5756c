/*
 * Email part that carries the body twice, as plain text and as HTML; both default to null and
 * neither is checked.
 */
package com.alibaba.rock.dto;

/**
 * 纯文本和Html两种格式的正文
 */
public class AlternativeEmailPart implements EmailPart {

    private String text;

    private String html;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}

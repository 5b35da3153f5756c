/*
 * Carries a code, the display text, optional extra data and MessageFormat arguments for one page
 * message. Text is usually unset at construction and filled in later through setText, once a
 * renderer resolves the code.
 */
package com.alibaba.rock.exception.toast;

/**
 * 页面显示的Toast对象
 */
public class Toast {

    private String code;

    private String text;

    private Object extData;

    /**
     * 用于文本参数替换，配套Object[] 相关工具类 {@link java.text.MessageFormat}
     * 格式是 “言汉字 123 aaa{0, number, currency}”
     *        “This is a {0} exception {0}”
     */
    private Object[] textParams;

    public Toast(String code){
        this.code = code;
    }

    public Toast(String code, String text){
        this.code = code;
        this.text = text;
    }

    /**
     * Leaves text null, so the renderer looks up the code and applies textParams to the result.
     */
    public Toast(String code, Object[] textParams, Object extData){
        this.code = code;
        this.extData = extData;
        this.textParams = textParams;
    }

    public Toast(ErrorCode errorCode, Object[] textParams, Object extData) {
        this(errorCode.getCode(), textParams, extData);
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public Object getExtData() {
        return extData;
    }

    public Object[] getTextParams() {
        return textParams;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Resolves a toast's text from its code and supplies a fallback toast.
 */
package com.alibaba.rock.exception.toast;

/**
 * 异常消息体格式化
 */
public interface ToastRenderer {

    public void renderToast(Toast toast);

    public Toast getDefaultToast();

}

package com.alibaba.rock.exception;

import com.alibaba.rock.exception.toast.Toast;

/**
 * Unchecked, so it passes through callers without throws clauses. The toast is kept apart from the
 * message, which is meant only for logs.
 */
public class BizException extends RuntimeException {
    private static final long serialVersionUID = 8934102860699517978L;

    /**
     * 用于页面显示的Toast
     */
    private Toast toast;

    /**
     * @param message Exception标准message，用于打印日志，定位错误
     * @param toast 用于在页面上显示
     */
    public BizException(String message, Toast toast) {
        super(message);
        this.toast = toast;
    }

    /**
     * @param message Exception标准message，用于打印日志，定位错误
     * @param cause 上一个异常
     * @param toast 用于在页面上显示
     */
    public BizException(String message, Throwable cause, Toast toast) {
        super(message, cause);
        this.toast = toast;
    }

    public Toast getToast() {
        return toast;
    }

}

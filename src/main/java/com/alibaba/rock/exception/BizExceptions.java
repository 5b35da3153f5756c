/*
 * Builds BizException instances whose message is prefixed with a bracketed error code, and turns
 * any thrown exception into page-facing toast data. That data is either added to an ErrorContext
 * as an ErrorItem or returned as an ActionResult. Handling walks the cause chain for the first
 * BizException carrying a toast with text or with a code. A code-only toast is filled in by the
 * injected ToastRenderer, which also supplies the default toast when no usable one is found. The
 * create methods never touch the renderer, but every handle path can reach it.
 */
package com.alibaba.rock.exception;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.rock.exception.toast.ErrorCode;
import com.alibaba.rock.exception.toast.Toast;
import com.alibaba.rock.exception.toast.ToastRenderer;
import com.alibaba.rock.state.ActionResult;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 业务异常创建和处理类
 */
public class BizExceptions {

    private static final Logger logger = LoggerFactory.getLogger(BizExceptions.class);

    public static final String BIZ_ERROR = "BIZ_ERROR";

    /**
     * The first %s is the toast code and the second is the message: code MP100001 with message
     * "stock low" gives "[BIZ_ERROR]-[MP100001] stock low", and without a code the brackets stay
     * empty, as in "[BIZ_ERROR]-[] stock low".
     */
    public static final String BIZ_ERROR_FORMAT = "[BIZ_ERROR]-[%s] %s";

    /**
     * Injection is optional, but getFirstToastFromExceptionChain calls it for defaults and
     * code-only toasts, so exception handling depends on it being wired.
     */
    @Autowired(required = false)
    private ToastRenderer toastRenderer;

    /**
     * exception Message的格式化  [BIZ_ERROR]-[错误码] 错误信息
     *          统一异常类型，并且在Message中标识错误码。方面异常收集和数据分析
     *
     * @param message
     * @param toast
     * @return
     */
    private String formatMessage(String message, Toast toast) {
        String errorCode = "";
        if (toast != null && StringUtils.isEmpty(toast.getCode()) == false) {
            errorCode = toast.getCode();
        }

        return String.format(BIZ_ERROR_FORMAT, errorCode, message);
    }

    /**
     * 是否是业务异常
     *
     * @param t
     * @return
     */
    public static boolean isBizException(Throwable t) {
        return t != null && t instanceof BizException;
    }

    /***************************************************************
     * 创建异常
     ***************************************************************/

    public BizException create(String message) {
        return new BizException(formatMessage(message, null), null);
    }

    public BizException create(Toast toast, String message) {
        return new BizException(formatMessage(message, toast), toast);
    }

    public BizException create(Throwable cause, String message) {
        return new BizException(formatMessage(message, null), cause, null);
    }

    public BizException create(Throwable cause, Toast toast, String message) {
        return new BizException(formatMessage(message, toast), cause, toast);
    }

    public BizException create(ErrorCode errorCode, String message) {
        // The ErrorCode is reduced to a toast holding only its code, so its text is filled in by
        // the renderer later, when the exception is handled.
        return create(new Toast(errorCode.getCode()), message);
    }

    public BizException create(Throwable cause, ErrorCode errorCode, String message) {
        return create(cause, new Toast(errorCode.getCode()), message);
    }

    /***************************************************************
     * 处理异常
     ***************************************************************/
    public void handle(ErrorContext errorContext, Throwable t) {
        handle(errorContext, t, "");
    }

    public void handle(ErrorContext errorContext, Throwable t, String message) {
        logger.error(message, t);

        Toast toast = getBizExceptionToast(t);
        // The item's kind is always BIZ_ERROR, followed by the resolved toast's code and text.
        errorContext.addError(ErrorItem.create(BIZ_ERROR, toast.getCode(), toast.getText()));
    }

    public ActionResult handle(Throwable t) {
        return handle(t, "");
    }

    /**
     * 通用处理异常
     * @param t
     * @param message
     */
    public ActionResult handle(Throwable t, String message) {
        logger.error(message, t);

        Toast toast = getBizExceptionToast(t);
        return new ActionResult(toast.getCode(), toast.getText(), toast.getExtData());
    }

    /***************************************************************
     * help method
     ***************************************************************/
    public Toast getBizExceptionToast(Throwable t) {
        return getFirstToastFromExceptionChain(t);
    }

    /**
     * Recursive search. A toast that has text is returned as is. A code-only toast is rendered in
     * place, which mutates the toast stored on the exception, and then returned. Otherwise the
     * search moves to the cause, and the default toast is returned for null or at the end of the
     * chain. For example, an IOException caused by a BizException with code X yields X's rendered
     * toast.
     */
    private Toast getFirstToastFromExceptionChain(Throwable t) {
        if (t == null) {
            return toastRenderer.getDefaultToast();
        }

        if (isBizException(t)) {
            Toast toast = ((BizException) t).getToast();
            if (toast != null) {
                if (StringUtils.isNotEmpty(toast.getText())) {
                    return toast;
                }

                if (StringUtils.isNotEmpty(toast.getCode())) {
                    toastRenderer.renderToast(toast);
                    return toast;
                }
            }
        }
        
        if (t.getCause() == null) {
            return toastRenderer.getDefaultToast();
        }

        return getFirstToastFromExceptionChain(t.getCause());
    }

}

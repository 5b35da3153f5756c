/*
 * Renders a toast by looking up the key ERROR_CODE_ plus its code through I18nUtil, then applying
 * the toast's parameters with MessageFormat. The default toast has code BIZ_ERROR and the text
 * stored under DEFAULT_ERROR_KEY.
 */
package com.alibaba.rock.exception.toast;

import com.alibaba.rock.exception.BizExceptions;
import com.alibaba.rock.i18n.I18nUtil;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 使用Bacardi做Toast的格式化
 *
 *  <bean id="toastRender" class="com.alibaba.rock.exception.toast.ToastRendererByBacardi"
 *          lazy-init="false"/>
 */
public class ToastRendererByBacardi implements ToastRenderer {

    public static final String ERROR_CODE_PREFIX = "ERROR_CODE_";

    public static final String DEFAULT_ERROR_KEY = ERROR_CODE_PREFIX + "00000000";

    @Autowired(required = false)
    private I18nUtil i18nUtil;

    protected String getToastKey(String code) {
        return ERROR_CODE_PREFIX + code;
    }

    @Override
    public void renderToast(Toast toast) {
        // 从国际化获取text
        String textKey = getToastKey(toast.getCode());
        // I18nUtil.text returns the key itself when no value exists, so an unknown code MP1 shows
        // as "ERROR_CODE_MP1".
        String text = i18nUtil.text(textKey);
        // 格式化文本
        Object[] textParams = toast.getTextParams();
        // Null or empty params skip MessageFormat, so braces and quotes in the text stay literal.
        if (textParams != null && textParams.length > 0) {
            MessageFormat formatter = new MessageFormat(text);
            toast.setText(formatter.format(textParams));
        } else {
            toast.setText(text);
        }
    }

    @Override
    public Toast getDefaultToast() {
        Toast toast = new Toast(BizExceptions.BIZ_ERROR);
        toast.setText(i18nUtil.text(DEFAULT_ERROR_KEY));
        return toast;
    }

}

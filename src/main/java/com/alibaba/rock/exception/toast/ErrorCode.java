package com.alibaba.rock.exception.toast;

/**
 * The renderer builds the i18n key as ERROR_CODE_ plus getCode(), e.g. ERROR_CODE_MP100001.
 */
public interface ErrorCode {

    /**
     * I18N Key的前缀
     */
    String  I18N_KEY_PREFIX = "ERROR_CODE_";

    /**
     * 错误码 例如：MP100001 等
     */
    String getCode();

}

/* Stand-in for the common string utilities, over commons-lang. */
package com.alibaba.common.lang;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }
}

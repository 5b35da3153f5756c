/* Stand-in for the web framework's string utilities, over commons-lang. */
package com.alibaba.citrus.util;

import org.apache.commons.lang.StringUtils;

public class StringUtil {

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}

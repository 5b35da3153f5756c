/* Stand-in for the web framework's template context: the values a screen or control hands to its page. */
package com.alibaba.citrus.turbine;

import java.util.LinkedHashMap;

public class Context extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}

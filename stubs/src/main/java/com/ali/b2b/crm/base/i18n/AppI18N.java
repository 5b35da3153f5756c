/* Stand-in for the CRM resource item of type i18n: one text per language. */
package com.ali.b2b.crm.base.i18n;

import java.util.Map;

public class AppI18N {

    private final Map<String, String> values;

    public AppI18N(Map<String, String> values) {
        this.values = values;
    }

    /** The text for that language, or null when there is none. */
    public String getValue(String language) {
        return values.get(language);
    }
}

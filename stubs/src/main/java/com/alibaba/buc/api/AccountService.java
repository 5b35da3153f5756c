/* Stand-in for the sign-in service's account API: each employee's language comes from a setting. */
package com.alibaba.buc.api;

import com.alibaba.buc.api.enums.SiteLanguage;

import java.util.HashMap;
import java.util.Map;

public class AccountService {

    private Map<String, String> languages = new HashMap<String, String>();

    /** Employee id to language name (EN or ZH_CN). */
    public void setLanguages(Map<String, String> languages) {
        this.languages = languages;
    }

    public SiteLanguage getAccountLanguage(String empId) {
        String language = languages.get(empId);
        return language == null ? null : SiteLanguage.valueOf(language);
    }
}

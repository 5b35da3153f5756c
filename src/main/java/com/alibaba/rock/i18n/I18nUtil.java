/*
 * Resolves localized text for the current user: a key is looked up through I18nResourceService
 * under a language string such as "zh_CN", and an empty result falls back to a given default. The
 * locale comes first from a thread-local override set by setInitLocale. Failing that, it comes
 * from a request attribute, and failing that, from the SSO user's account language, which is then
 * stored in a cookie and in the request attribute. Any failure in that last lookup yields
 * simplified Chinese.
 */
package com.alibaba.rock.i18n;

import com.alibaba.buc.api.AccountService;
import com.alibaba.buc.api.enums.SiteLanguage;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * desc: 国际化用的一些util接口
 */
public class I18nUtil {

    private static final Logger log = LoggerFactory.getLogger(I18nUtil.class);

    static final String         LOCALE_KEY   = "I18N_LOCALE";

    @Autowired(required = false)
    I18nResourceService         i18nResourceService;

    @Autowired
    HttpServletRequest          request;

    @Autowired
    HttpServletResponse         response;

    @Autowired
    AccountService              accountService;

    /**
     * Per-thread override that getLocale checks before consulting the request; it starts as null
     * and is set only through setInitLocale.
     */
    private static ThreadLocal<Locale> initLocale   = new ThreadLocal<Locale>() {
                                                        @Override
                                                        public Locale initialValue() {
                                                            return null;
                                                        }
                                                    };

    public static void setInitLocale(Locale locale) {
        initLocale.set(locale);
    }

    public String text(String key, String locationText) {
        return getI18nMessage(key, locationText);
    }

    /**
     * Uses the given language directly instead of the request's locale; an empty lookup returns
     * locationText.
     */
    public String text(String key, String locationText, String language) {
        String value = i18nResourceService.getI18nValue(key, language);
        if (StringUtils.isEmpty(value)) {
            value = locationText;
        }
        return value;
    }

    /**
     * 将Key对应的国际化用户信息显示出来，如果Key不存在，则直接返回Key
     * @param text
     * @return
     */
    public String text(String text) {
        return text(text, text);
    }

    public String getI18nMessage(String key) {
        return getI18nMessage(key, key);
    }

    public String getI18nMessage(String key, String defaultKey) {
        String value = i18nResourceService.getI18nValue(key, getCurrentLanguage());
        if (StringUtils.isEmpty(value)) {
            value = defaultKey;
        }
        return value;
    }

    /**
     * 获取当前的语言，
     * @return
     */
    public String getCurrentLanguage() {
        Locale locale = getLocale();
        // For example, Locale.US gives "en_US" and Locale.SIMPLIFIED_CHINESE gives "zh_CN",
        // matching the language argument of getI18nValue.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public Locale getLocale() {
        Locale rt = initLocale.get();
        if (rt == null) {
            rt = getLocale(request, response);
        }
        return rt;
    }

    private Locale getLocale(HttpServletRequest request, HttpServletResponse response) {
        Locale locale = null;
        BucSSOUser user = null;
        try {
            // 如果locale信息已经被设置到request，则直接返回
            if (request.getAttribute(LOCALE_KEY) != null) {
                return (Locale) request.getAttribute(LOCALE_KEY);
            }

            user = SimpleUserUtil.getBucSSOUser(request);
            SiteLanguage language = accountService.getAccountLanguage(user.getEmpId());
            if (language == SiteLanguage.EN) {
                locale = Locale.US;
            } else if (language == SiteLanguage.ZH_CN) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }

            // Replaces any earlier locale cookie with the resolved one, then caches the Locale on
            // the request for later calls.
            CookieUtil.removeCookie(LOCALE_KEY, response);
            CookieUtil.addCookie(LOCALE_KEY, locale.toString(), response);
            request.setAttribute(LOCALE_KEY, locale);

        } catch (Exception e) {
            // Errors are logged only when an SSO user was found, so requests without a logged-in
            // user fall back silently.
            if (user != null) {
                log.error("get locale error ", e);
            }
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    /**
     * Maps any locale whose language and country equal those of SIMPLIFIED_CHINESE (zh, CN) to
     * that constant; every other locale, null included, becomes Locale.US.
     */
    public Locale processLocale(Locale locale) {
        if (locale != null
            && StringUtils.equals(locale.getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage())
            && StringUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.US;
    }

}

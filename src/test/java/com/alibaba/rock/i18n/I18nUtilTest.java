/*
 * Tests I18nUtil's text lookup and locale resolution. It uses the request and response mocks from
 * the context, which I18nUtil reads and writes as well. text looks a key up for a language and
 * falls back to a given default, or to the key itself. getLocale prefers a static init locale,
 * then a locale already stored on the request, then the signed-in account, and otherwise gives
 * simplified Chinese; an English choice is written to both a cookie and a request attribute.
 */
package com.alibaba.rock.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.rock.ExampleContextTest;

import java.util.Locale;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class I18nUtilTest extends ExampleContextTest {

    private static final String PRIVILEGE_EN = "Sorry, you have no privilege for this operation";

    @Autowired
    I18nUtil i18nUtil;

    @Autowired
    MockHttpServletRequest request;

    @Autowired
    MockHttpServletResponse response;

    @Test
    public void textByKeyAndLanguageWithFallbacks() {
        // The lower-case key resolves to the same English text that the upper-case key gives
        // later. An unsupported language such as fr_FR yields the default, not Chinese.
        assertEquals(PRIVILEGE_EN, i18nUtil.text("err_none_operate_privilege", "none", "en_US"));
        assertEquals("none", i18nUtil.text("ERR_NONE_OPERATE_PRIVILEGE", "none", "fr_FR"));
        assertEquals("none", i18nUtil.text("NO_SUCH_KEY", "none", "en_US"));
        // The one-argument form uses the current locale, which is Chinese with no user, and
        // returns the key itself when it is missing. The two-argument form returns the given
        // default instead.
        assertEquals("对不起，您没有操作权限", i18nUtil.text("ERR_NONE_OPERATE_PRIVILEGE"));
        assertEquals("NO_SUCH_KEY", i18nUtil.text("NO_SUCH_KEY"));
        assertEquals("none", i18nUtil.text("NO_SUCH_KEY", "none"));
    }

    @Test
    public void localeFromRequestThenAccountElseChinese() {
        assertEquals(Locale.SIMPLIFIED_CHINESE, i18nUtil.getLocale());
        // Account 000002 still resolves to Chinese, and nothing is stored on the request for it.
        signIn("000002");
        assertEquals(Locale.SIMPLIFIED_CHINESE, i18nUtil.getLocale());
        assertNull(request.getAttribute(I18nUtil.LOCALE_KEY));

        // Account 000001 resolves to US. getLocale appends an en_US cookie and stores Locale.US
        // under LOCALE_KEY, and later text calls then answer in English.
        signIn("000001");
        assertEquals(Locale.US, i18nUtil.getLocale());
        Cookie[] cookies = response.getCookies();
        assertEquals("en_US", cookies[cookies.length - 1].getValue());
        assertEquals(Locale.US, request.getAttribute(I18nUtil.LOCALE_KEY));
        assertEquals(PRIVILEGE_EN, i18nUtil.text("ERR_NONE_OPERATE_PRIVILEGE"));

        // Switching back to 000002 still gives en_US, because the locale already stored on the
        // request is read before the account.
        signIn("000002");
        assertEquals("en_US", i18nUtil.getCurrentLanguage());
        // The static init locale overrides the rest. It is reset in finally because a static value
        // would otherwise leak into other tests.
        I18nUtil.setInitLocale(Locale.GERMANY);
        try {
            assertEquals(Locale.GERMANY, i18nUtil.getLocale());
        } finally {
            I18nUtil.setInitLocale(null);
        }
    }

    @Test
    public void processLocaleKeepsOnlySimplifiedChinese() {
        // Only zh_CN maps to itself; traditional Chinese, bare Chinese and null all map to US.
        assertEquals(Locale.SIMPLIFIED_CHINESE, i18nUtil.processLocale(new Locale("zh", "CN")));
        assertEquals(Locale.US, i18nUtil.processLocale(Locale.TRADITIONAL_CHINESE));
        assertEquals(Locale.US, i18nUtil.processLocale(Locale.CHINESE));
        assertEquals(Locale.US, i18nUtil.processLocale(null));
    }

    /**
     * This replaces the session user under SimpleUserUtil.SESSION_USER. The request is shared
     * across the test, so attributes set by earlier calls remain.
     */
    private void signIn(String empId) {
        BucSSOUser user = new BucSSOUser();
        user.setEmpId(empId);
        request.getSession().setAttribute(SimpleUserUtil.SESSION_USER, user);
    }
}

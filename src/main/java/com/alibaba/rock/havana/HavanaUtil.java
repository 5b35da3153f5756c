/*
 * Reads, writes and removes the HAVANA cookie, whose value is a HavanaLoginObj serialised as JSON
 * and encrypted by the SSO client library. Reading decrypts the value with the client's cookie
 * cipher and parses the JSON. Any failure while reading is logged and yields null, and a padding
 * failure also expires the cookie in the response. Write and remove wrap every failure in an
 * IOException, so callers deal with one checked type.
 */
package com.alibaba.rock.havana;

import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HavanaUtil {

    public final static String COOKIE_NAME_HAVANA = "HAVANA";

    static Logger logger = LoggerFactory.getLogger(HavanaUtil.class);

    public static HavanaLoginObj getHavanaCookie(HttpServletRequest request, HttpServletResponse response)
                                                                                                         throws IOException,
                                                                                                         ServletException {
        Cookie cookie = CookieUtil.getCookie(COOKIE_NAME_HAVANA, request);
        if (cookie == null) {
            return null;
        }
        // Stays null when decryption fails, so both catch branches fall through to the null return
        // below.
        String jsonStr = null;
        try {
            jsonStr = SSOEncodeUtil.decodeText(FilterManager.getClientCookieDecryptCipher(), cookie.getValue(), "UTF-8");
        } catch (BadPaddingException e) {
            // 无法解密的cookie直接清除
            logger.error(e.getMessage(), e);
            // Path "/" with max age 0 asks the browser to delete the cookie, so the undecryptable
            // value is not sent again on later requests.
            cookie.setPath("/");
            cookie.setMaxAge(0);
            response.addCookie(cookie);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);

        }

        // An empty decoded string also returns null instead of an empty object.
        return StringUtil.isNotEmpty(jsonStr) ? JSON.parseObject(jsonStr, HavanaLoginObj.class) : null;
    }

    /**
     * @throws IOException
     */
    public static void writeHavanaCookie(HavanaLoginObj hLoginObj, HttpServletResponse response, int maxAge)
                                                                                                            throws IOException {
        try {
            // The object is turned into JSON first and then encoded, the reverse of the
            // decode-then-parse order in getHavanaCookie.
            String value = BucSSOClientUtil.encodeCookie(JSON.toJSONString(hLoginObj));
            CookieUtil.addCookie(COOKIE_NAME_HAVANA, value, maxAge, "/", null, true,
                response);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new IOException("can't write havana cookie.", ex);
        }
    }

    public static void removeHavanaCookie(HttpServletResponse response) throws IOException {
        try {
            CookieUtil.removeCookie(COOKIE_NAME_HAVANA, response);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new IOException("can't remove havana cookie.", ex);
        }
    }

}

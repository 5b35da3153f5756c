/* Stand-in for the sign-in client's cookie helper, over the servlet API. */
package com.alibaba.platform.buc.sso.common.tool;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

    public static Cookie getCookie(String name, HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    public static void addCookie(String name, String value, int maxAge, String path, String domain, boolean httpOnly,
                                 HttpServletResponse response) {
        Cookie cookie = new Cookie(name, value);
        cookie.setMaxAge(maxAge);
        cookie.setPath(path);
        if (domain != null) {
            cookie.setDomain(domain);
        }
        cookie.setHttpOnly(httpOnly);
        response.addCookie(cookie);
    }

    public static void addCookie(String name, String value, HttpServletResponse response) {
        addCookie(name, value, -1, "/", null, false, response);
    }

    public static void removeCookie(String name, HttpServletResponse response) {
        addCookie(name, "", 0, "/", null, false, response);
    }
}

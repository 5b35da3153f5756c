/* Stand-in for the web framework's CSRF token: one long-lived random token per session. */
package com.alibaba.citrus.turbine.util;

import java.util.UUID;

import javax.servlet.http.HttpSession;

public class CsrfToken {

    static final String SESSION_KEY = "_csrf_token_long_live";

    public static String getLongLiveTokenInSession(HttpSession session) {
        synchronized (session) {
            String token = (String) session.getAttribute(SESSION_KEY);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                session.setAttribute(SESSION_KEY, token);
            }
            return token;
        }
    }
}

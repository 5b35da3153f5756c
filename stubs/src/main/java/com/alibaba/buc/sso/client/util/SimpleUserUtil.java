/* Stand-in for the sign-in client's user lookup: the signed-in user is kept in the session. */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SimpleUserUtil {

    /** The session attribute that holds the signed-in BucSSOUser. */
    public static final String SESSION_USER = "BUC_SSO_USER";

    public static BucSSOUser getBucSSOUser(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (BucSSOUser) session.getAttribute(SESSION_USER);
    }

    public static SimpleSSOUser findUser(HttpServletRequest request) {
        return getBucSSOUser(request);
    }
}

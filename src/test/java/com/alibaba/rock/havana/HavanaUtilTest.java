/*
 * Round-trips a HavanaLoginObj through the cookie that HavanaUtil writes. The cookie goes onto a
 * mock response, is handed back on a mock request, and is read into an equal id, login id and
 * last-operate time. It also checks that an unreadable cookie reads as null and is cleared, and
 * that removeHavanaCookie writes the same clearing cookie.
 */
package com.alibaba.rock.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HavanaUtilTest {

    /**
     * JUnit creates a new test instance for each test method, so both mocks start empty every
     * time.
     */
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Test
    public void writtenCookieReadsBackAsSameLogin() throws Exception {
        HavanaLoginObj login = new HavanaLoginObj();
        login.setHavanaId(42L);
        login.setLoginId("rock");
        // A fixed millisecond timestamp; comparing the Dates afterwards shows the exact value
        // survives the encoding.
        login.setGmtLastOperate(new Date(1797465600000L));
        HavanaUtil.writeHavanaCookie(login, response, 3600);
        Cookie cookie = response.getCookie(HavanaUtil.COOKIE_NAME_HAVANA);
        assertEquals(3600, cookie.getMaxAge());
        assertEquals("/", cookie.getPath());
        assertTrue(cookie.isHttpOnly());

        request.setCookies(cookie);
        // A separate response receives anything the read writes, which keeps `response` holding
        // only the written cookie.
        HavanaLoginObj read = HavanaUtil.getHavanaCookie(request, new MockHttpServletResponse());
        assertEquals(42L, read.getHavanaId());
        assertEquals("rock", read.getLoginId());
        assertEquals(login.getGmtLastOperate(), read.getGmtLastOperate());
    }

    @Test
    public void undecodableCookieIsClearedAndRemoveClears() throws Exception {
        // The value is not one HavanaUtil wrote. The read returns null and writes a clearing
        // cookie to the response.
        request.setCookies(new Cookie(HavanaUtil.COOKIE_NAME_HAVANA, "bm90LWEtY29va2ll"));
        assertNull(HavanaUtil.getHavanaCookie(request, response));
        assertCleared(response);

        MockHttpServletResponse removed = new MockHttpServletResponse();
        HavanaUtil.removeHavanaCookie(removed);
        assertCleared(removed);
    }

    /**
     * Clearing means the same cookie name with max age 0 and path "/". The path must match the one
     * used when writing, or browsers keep the original cookie.
     */
    private static void assertCleared(MockHttpServletResponse response) {
        Cookie cookie = response.getCookie(HavanaUtil.COOKIE_NAME_HAVANA);
        assertEquals(0, cookie.getMaxAge());
        assertEquals("/", cookie.getPath());
    }
}

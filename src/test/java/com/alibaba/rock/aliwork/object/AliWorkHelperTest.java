/*
 * Checks AliWorkHelper's token handling against the StandIns portal server and the
 * rock_aliwork_token table. A first request is stored and later calls read the table, an expired
 * access token is refreshed, a refused refresh brings a whole new pair, and a refused request
 * stores nothing. Each test uses its own employee number, because the context, the table and the
 * portal last for the whole run.
 */
package com.alibaba.rock.aliwork.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class AliWorkHelperTest extends ExampleContextTest {

    @Autowired
    private AliWorkHelper aliWorkHelper;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private ApplicationContext context;

    /** The employee's stored access and refresh token. */
    private List<Object> row(String employeeNo) {
        // queryForMap requires exactly one row and keeps column order, so index 0 holds the access
        // token and index 1 the refresh token.
        return new ArrayList<Object>(new JdbcTemplate(dataSource).queryForMap("select access_token, refresh_access_token"
                + " from rock_aliwork_token where employee_no = ?", employeeNo).values());
    }

    @Test
    public void tokenRequestedOnceThenReadFromTable() {
        assertEquals(aliWorkHelper.getAccessToken("token-a"), row("token-a").get(0));
        // Overwriting the stored token shows that the next call reads the table rather than asking
        // the portal again.
        new JdbcTemplate(dataSource).update("update rock_aliwork_token set access_token = ? where employee_no = ?",
                "stored", "token-a");
        assertEquals("stored", aliWorkHelper.getAccessToken("token-a"));
    }

    @Test
    public void expiredTokenRefreshedAndRefusedRefreshRenewsPair() {
        String first = aliWorkHelper.getAccessTokenBecauseExpire("token-b");
        List<Object> issued = row("token-b");
        assertEquals(first, issued.get(0));

        StandIns.portal.expireAccessToken("token-b");
        String refreshed = aliWorkHelper.getAccessTokenBecauseExpire("token-b");
        assertNotEquals(first, refreshed);
        // A refresh replaces only the access token, and the refresh token stays as first issued.
        assertEquals(Arrays.asList(refreshed, issued.get(1)), row("token-b"));

        StandIns.portal.expireRefreshToken("token-b");
        String renewed = aliWorkHelper.getAccessTokenBecauseExpire("token-b");
        assertNotEquals(refreshed, renewed);
        assertEquals(renewed, row("token-b").get(0));
        // Once the refresh token is refused, both columns change, which means a whole new pair was
        // requested.
        assertNotEquals(issued.get(1), row("token-b").get(1));
    }

    @Test
    public void refusedTokenRequestGivesNoTokenAndStoresNone() {
        // A separate helper with the context's server and key but a wrong secret, so the shared
        // helper keeps working for the other tests.
        AliWorkHelper helper = new AliWorkHelper();
        context.getAutowireCapableBeanFactory().autowireBean(helper);
        helper.setWorkAlibabaIncServer(aliWorkHelper.getWorkAlibabaIncServer());
        helper.setAppKey(aliWorkHelper.getAppKey());
        helper.setAppSecret("revoked-secret");
        assertNull(helper.getAccessToken("token-c"));
        assertNull(helper.getAccessTokenBecauseNotExists("token-c"));
        assertEquals(0, new JdbcTemplate(dataSource).queryForObject(
                "select count(*) from rock_aliwork_token where employee_no = ?", Integer.class, "token-c").intValue());
    }
}

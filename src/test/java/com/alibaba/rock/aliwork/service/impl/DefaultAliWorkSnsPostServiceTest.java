/*
 * Checks post publishing through DefaultAliWorkSnsPostService. The privacy flag picks the post
 * scope that is sent, and expired or dropped tokens are replaced. Blank content is refused with no
 * portal call, and each scripted token code triggers one helper action and then one retry.
 */
package com.alibaba.rock.aliwork.service.impl;

import static com.alibaba.rock.aliwork.object.AliWorkErrorConstants.ALIWORK_PARAM_IS_NULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.aliwork.ScriptedPortal;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkSnsPostService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class DefaultAliWorkSnsPostServiceTest extends ExampleContextTest {

    @Autowired
    private AliWorkSnsPostService aliWorkSnsPostService;

    @Autowired
    private AliWorkHelper aliWorkHelper;

    @Autowired
    private AutowireCapableBeanFactory factory;

    /**
     * Finds the portal's recorded publish request by its content and returns its postScope. get
     * fails the test when nothing matches, so each content string must be unique within the run.
     */
    private static String scope(String content) {
        return StandIns.portal.getRequests("/v1/post/publishPost.json").stream().filter(r -> content.equals(r.get("content")))
                .findFirst().get().get("postScope");
    }

    @Test
    public void postPublishedPrivateOrPublic() {
        // true is sent as scope private, and false below as public.
        assertTrue(aliWorkSnsPostService.publishPost("post-a", "private post", true).getModule());
        assertEquals("private", scope("private post"));
        assertTrue(aliWorkSnsPostService.publishPost("post-a", "public post", false).getModule());
        assertEquals("public", scope("public post"));
    }

    @Test
    public void expiredOrUnknownTokenReplacedAndRetried() {
        aliWorkHelper.getAccessToken("post-b");
        StandIns.portal.expireAccessToken("post-b");
        assertTrue(aliWorkSnsPostService.publishPost("post-b", "expired post", true).isSuccess());
        StandIns.portal.dropTokens("post-b");
        assertTrue(aliWorkSnsPostService.publishPost("post-b", "dropped post", true).isSuccess());
    }

    @Test
    public void blankContentRefusedAndTokenCodesRetriedOnce() throws Exception {
        try (ScriptedPortal portal = new ScriptedPortal(factory, ScriptedPortal.RETRIES)) {
            AliWorkSnsPostService service = portal.wire(new DefaultAliWorkSnsPostService());
            // A content of only spaces counts as missing and gives ALIWORK_PARAM_IS_NULL before
            // any request is made.
            assertEquals(ALIWORK_PARAM_IS_NULL, service.publishPost("post-c", " ", true).getErrorMessages());
            assertEquals("", portal.calls());
            // The four results follow RETRY_RESULTS and the trace matches RETRY_CALLS in full,
            // including the retry of the unknown code.
            for (String expected : ScriptedPortal.RETRY_RESULTS) {
                assertEquals(expected, service.publishPost("post-c", "p", true).getErrorMessages());
            }
            assertEquals(ScriptedPortal.RETRY_CALLS, portal.calls());
        }
    }
}

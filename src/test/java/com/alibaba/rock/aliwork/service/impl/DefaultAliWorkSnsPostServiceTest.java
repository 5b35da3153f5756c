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

    private static String scope(String content) {
        return StandIns.portal.getRequests("/v1/post/publishPost.json").stream().filter(r -> content.equals(r.get("content")))
                .findFirst().get().get("postScope");
    }

    @Test
    public void postPublishedPrivateOrPublic() {
        assertTrue(aliWorkSnsPostService.publishPost("h5-j14-a", "h5 private", true).getModule());
        assertEquals("private", scope("h5 private"));
        assertTrue(aliWorkSnsPostService.publishPost("h5-j14-a", "h5 public", false).getModule());
        assertEquals("public", scope("h5 public"));
    }

    @Test
    public void expiredOrUnknownTokenReplacedAndRetried() {
        aliWorkHelper.getAccessToken("h5-j14-b");
        StandIns.portal.expireAccessToken("h5-j14-b");
        assertTrue(aliWorkSnsPostService.publishPost("h5-j14-b", "h5 expired", true).isSuccess());
        StandIns.portal.dropTokens("h5-j14-b");
        assertTrue(aliWorkSnsPostService.publishPost("h5-j14-b", "h5 dropped", true).isSuccess());
    }

    @Test
    public void blankContentRefusedAndTokenCodesRetriedOnce() throws Exception {
        try (ScriptedPortal portal = new ScriptedPortal(factory, ScriptedPortal.RETRIES)) {
            AliWorkSnsPostService service = portal.wire(new DefaultAliWorkSnsPostService());
            assertEquals(ALIWORK_PARAM_IS_NULL, service.publishPost("h5-j14-c", " ", true).getErrorMessages());
            assertEquals("", portal.calls());
            for (String expected : ScriptedPortal.RETRY_RESULTS) {
                assertEquals(expected, service.publishPost("h5-j14-c", "p", true).getErrorMessages());
            }
            assertEquals(ScriptedPortal.RETRY_CALLS, portal.calls());
        }
    }
}

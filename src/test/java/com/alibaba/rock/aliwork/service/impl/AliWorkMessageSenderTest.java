/*
 * Checks AliWorkMessageSender in four areas: the fields a notice sends to the portal, recovery
 * after an expired or dropped token, refusal of blank fields before any portal call, and how
 * scripted token error codes drive retries. The token sent is the one for the sender named in the
 * message properties.
 */
package com.alibaba.rock.aliwork.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.aliwork.ScriptedPortal;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.impl.MessageSendException;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class AliWorkMessageSenderTest extends ExampleContextTest {

    @Autowired
    private AliWorkMessageSender aliWorkMessageSender;

    @Autowired
    private AliWorkHelper aliWorkHelper;

    @Autowired
    private AutowireCapableBeanFactory factory;

    /**
     * Builds the properties JSON by string concatenation, so the url and sender arguments must not
     * contain quotes.
     */
    private static CeresMessageDo notice(String title, String content, String url, String sender) {
        CeresMessageDo message = new CeresMessageDo();
        message.setTitle(title);
        message.setContent(content);
        message.setReceivers("u1,u2");
        message.setProperties("{\"aliwork_url\":\"" + url + "\",\"aliwork_sender\":\"" + sender + "\"}");
        return message;
    }

    @Test
    public void noticeReachesPortal() {
        aliWorkMessageSender.send(notice("portal notice", "notice content", "http://portal.test/n", "notice-a"));
        // Requests are matched by title because the portal server keeps the requests of every test
        // in the run.
        Map<String, String> sent = StandIns.portal.getRequests("/v1/msg/notice.json").stream()
                .filter(r -> "portal notice".equals(r.get("title"))).findFirst().get();
        assertEquals("notice content", sent.get("content"));
        assertEquals("http://portal.test/n", sent.get("url"));
        // The comma-separated receivers reach the portal as a list, and the channels are sent as 2
        // and 1 in that order.
        assertEquals("[u1, u2]", sent.get("receiverIds"));
        assertEquals("[2, 1]", sent.get("channels"));
        // The token sent must be the one stored for the sender, notice-a.
        assertEquals(aliWorkHelper.getAccessToken("notice-a"), sent.get("accessToken"));
    }

    @Test
    public void expiredOrUnknownTokenReplacedAndSentAgain() {
        aliWorkHelper.getAccessToken("notice-b");
        StandIns.portal.expireAccessToken("notice-b");
        // There is no assertion here. The test passes as long as neither send throws, first after
        // the access token expires and then after all tokens are dropped.
        aliWorkMessageSender.send(notice("expired notice", "c", "u", "notice-b"));
        StandIns.portal.dropTokens("notice-b");
        aliWorkMessageSender.send(notice("dropped notice", "c", "u", "notice-b"));
    }

    @Test
    public void blankFieldsTokenErrorOnRetryAndUnknownCodeThrow() throws Exception {
        try (ScriptedPortal portal = new ScriptedPortal(factory, ScriptedPortal.RETRIES)) {
            AliWorkMessageSender sender = portal.wire(new AliWorkMessageSender());
            for (CeresMessageDo blank : Arrays.asList(notice(" ", "c", "u", "s"), notice("t", " ", "u", "s"),
                    notice("t", "c", " ", "s"), notice("t", "c", "u", " "))) {
                // Title, content, url and sender are blanked in turn, and the empty call trace
                // below shows that each one fails before reaching the portal.
                assertThrows(MessageSendException.class, () -> sender.send(blank));
            }
            assertEquals("", portal.calls());
            CeresMessageDo message = notice("t", "c", "u", "notice-c");
            // The four sends use up RETRIES. Sends one to three fail on the token error met again
            // on the retry, and the fourth fails at once on 100021, which leaves the last code
            // unused.
            for (int i = 0; i < 4; i++) {
                assertThrows(MessageSendException.class, () -> sender.send(message));
            }
            // as ScriptedPortal.RETRY_CALLS, but an unknown code is not retried
            assertEquals("request call call call request call call refresh call call", portal.calls());
        }
    }
}

/*
 * Checks office phone calls through DefaultAliWorkCommonService. The extension is sent unchanged
 * with the caller's token, and expired or dropped tokens are replaced. Malformed extensions are
 * refused locally, and each scripted token code leads to one helper action and then one retry.
 */
package com.alibaba.rock.aliwork.service.impl;

import static com.alibaba.rock.aliwork.object.AliWorkErrorConstants.ALIWORK_OFFICEPHONE_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.aliwork.ScriptedPortal;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkCommonService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class DefaultAliWorkCommonServiceTest extends ExampleContextTest {

    @Autowired
    private AliWorkCommonService aliWorkCommonService;

    @Autowired
    private AliWorkHelper aliWorkHelper;

    @Autowired
    private AutowireCapableBeanFactory factory;

    @Test
    public void extensionSentAsGiven() {
        // Leading zeros in 00123 must survive the trip, so the extension is passed along as text.
        assertTrue(aliWorkCommonService.makeOfficePhoneCall("phone-a", "00123").getModule());
        String token = aliWorkHelper.getAccessToken("phone-a");
        // The request is found by token and number together, since the portal keeps every request
        // of the run.
        assertTrue(StandIns.portal.getRequests("/v1/common/makePhoneCall.json").stream()
                .anyMatch(r -> token.equals(r.get("accessToken")) && "00123".equals(r.get("number"))));
    }

    @Test
    public void expiredOrUnknownTokenReplacedAndRetried() {
        aliWorkHelper.getAccessToken("phone-b");
        StandIns.portal.expireAccessToken("phone-b");
        assertTrue(aliWorkCommonService.makeOfficePhoneCall("phone-b", "201").isSuccess());
        StandIns.portal.dropTokens("phone-b");
        assertTrue(aliWorkCommonService.makeOfficePhoneCall("phone-b", "202").isSuccess());
    }

    @Test
    public void badExtensionRefusedAndTokenCodesRetriedOnce() throws Exception {
        try (ScriptedPortal portal = new ScriptedPortal(factory, ScriptedPortal.RETRIES)) {
            AliWorkCommonService service = portal.wire(new DefaultAliWorkCommonService());
            // abc is not a number, and 100000 is refused even though it is numeric. Both return
            // ALIWORK_OFFICEPHONE_ERROR before any portal call, as the empty trace shows.
            assertEquals(ALIWORK_OFFICEPHONE_ERROR, service.makeOfficePhoneCall("phone-c", "abc").getErrorMessages());
            assertEquals(ALIWORK_OFFICEPHONE_ERROR, service.makeOfficePhoneCall("phone-c", "100000").getErrorMessages());
            assertEquals("", portal.calls());
            // Unlike the message sender, the fourth call retries 100021 once. The trace therefore
            // matches RETRY_CALLS in full, and that call's result is ALIWORK_ERROR_DEFAULT.
            for (String expected : ScriptedPortal.RETRY_RESULTS) {
                assertEquals(expected, service.makeOfficePhoneCall("phone-c", "1").getErrorMessages());
            }
            assertEquals(ScriptedPortal.RETRY_CALLS, portal.calls());
        }
    }
}

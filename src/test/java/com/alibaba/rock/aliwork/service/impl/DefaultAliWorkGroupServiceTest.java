/*
 * Checks group creation through DefaultAliWorkGroupService. A created group carries the portal's
 * numeric id and the members go out as a JSON array. Any null argument fails with
 * ALIWORK_PARAM_IS_NULL, and expired or dropped tokens are replaced. Each scripted token code
 * causes one helper action and then one retry.
 */
package com.alibaba.rock.aliwork.service.impl;

import static com.alibaba.rock.aliwork.object.AliWorkErrorConstants.ALIWORK_PARAM_IS_NULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.aliwork.ScriptedPortal;
import com.alibaba.rock.aliwork.object.AliWorkGroupObject;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkGroupService;
import com.alibaba.rock.common.result.ResultBaseDo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class DefaultAliWorkGroupServiceTest extends ExampleContextTest {

    /**
     * The shared member list, whose order is kept in the JSON array sent to the portal.
     */
    private static final List<String> MEMBERS = Arrays.asList("u1", "u2");

    @Autowired
    private AliWorkGroupService aliWorkGroupService;

    @Autowired
    private AliWorkHelper aliWorkHelper;

    @Autowired
    private AutowireCapableBeanFactory factory;

    @Test
    public void createGroupReturnsPortalGroupId() {
        ResultBaseDo<AliWorkGroupObject> result =
                aliWorkGroupService.createGroup(new AliWorkGroupObject("project group"), MEMBERS, "group-a");
        assertTrue(result.isSuccess());
        // The group id is filled in from the portal's reply and must consist of digits only.
        assertTrue(result.getModule().getGroupId().matches("\\d+"));
        Map<String, String> sent = StandIns.portal.getRequests("/v1/group/createGroup.json").stream()
                .filter(r -> r.get("group").contains("\"name\":\"project group\"")).findFirst().get();
        assertEquals("[\"u1\",\"u2\"]", sent.get("memberUserIds"));
    }

    @Test
    public void nullArgumentsFail() {
        AliWorkGroupObject group = new AliWorkGroupObject("group");
        // Group, members and employee number are set to null in turn, and each case must give the
        // same error message.
        assertEquals(ALIWORK_PARAM_IS_NULL, aliWorkGroupService.createGroup(null, MEMBERS, "group-b").getErrorMessages());
        assertEquals(ALIWORK_PARAM_IS_NULL, aliWorkGroupService.createGroup(group, null, "group-b").getErrorMessages());
        assertEquals(ALIWORK_PARAM_IS_NULL, aliWorkGroupService.createGroup(group, MEMBERS, null).getErrorMessages());
    }

    @Test
    public void expiredOrUnknownTokenReplacedAndRetried() {
        aliWorkHelper.getAccessToken("group-c");
        StandIns.portal.expireAccessToken("group-c");
        // Success after expireAccessToken, and again after dropTokens, shows that both a refreshed
        // token and a newly requested one let the call through.
        assertTrue(aliWorkGroupService.createGroup(new AliWorkGroupObject("expired group"), MEMBERS, "group-c").isSuccess());
        StandIns.portal.dropTokens("group-c");
        assertTrue(aliWorkGroupService.createGroup(new AliWorkGroupObject("dropped group"), MEMBERS, "group-c").isSuccess());
    }

    @Test
    public void tokenCodesMakeTheirHelperCallThenOneRetry() throws Exception {
        try (ScriptedPortal portal = new ScriptedPortal(factory, ScriptedPortal.RETRIES)) {
            AliWorkGroupService service = portal.wire(new DefaultAliWorkGroupService());
            AliWorkGroupObject group = new AliWorkGroupObject("group");
            // The same group object is sent four times. The first three results give the message
            // for the code met again on the retry, and the last gives the default error for the
            // unknown 100021.
            for (String expected : ScriptedPortal.RETRY_RESULTS) {
                assertEquals(expected, service.createGroup(group, MEMBERS, "group-d").getErrorMessages());
            }
            assertEquals(ScriptedPortal.RETRY_CALLS, portal.calls());
        }
    }
}

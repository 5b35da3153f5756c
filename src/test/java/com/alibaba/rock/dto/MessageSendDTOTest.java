/*
 * Checks that the MessageSendDTO constructor throws MessageSendException for a blank title, an
 * unknown message type, or an empty receiver list.
 */
package com.alibaba.rock.dto;

import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.message.service.impl.MessageSendException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MessageSendDTOTest {

    @Test
    public void refusesBlankTitleUnknownTypeAndNoReceivers() {
        List<String> receivers = Arrays.asList("a@rock.test");
        // Each case changes a single argument: a title of only a space, the type "fax", and no
        // receivers.
        assertRefused("email", receivers, " ");
        assertRefused("fax", receivers, "title");
        assertRefused("email", Collections.<String>emptyList(), "title");
    }

    private static void assertRefused(String type, List<String> receivers, String title) {
        try {
            // All other constructor arguments stay fixed. The fail message lists the arguments
            // that were wrongly accepted.
            new MessageSendDTO(type, receivers, title, "content", 1L, "tpl", "r_email", new JSONObject());
            fail("accepted " + type + " " + receivers + " '" + title + "'");
        } catch (MessageSendException expected) {
        }
    }
}

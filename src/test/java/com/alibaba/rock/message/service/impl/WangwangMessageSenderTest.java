/*
 * Checks that the Wangwang sender hands the messenger service a `NickMessageTask` on the
 * `WANGWANG` channel with template 2, type 2, source `ceres*ceres1` and the content under
 * `rock_velocity_content`. It also checks that a refused nick makes `send` throw.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.rock.ExampleContextTest;
import com.taobao.messenger.service.MessageSenderService;
import com.taobao.messenger.service.common.Channel;
import com.taobao.messenger.task.MessageTask;
import com.taobao.messenger.task.impl.NickMessageTask;

import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class WangwangMessageSenderTest extends ExampleContextTest {

    @Autowired
    private WangwangMessageSender wangwangMessageSender;

    @Autowired
    private MessageSenderService messageSenderService;

    @Test
    public void nickTaskReachesMessengerAndRefusalThrows() {
        wangwangMessageSender.send(SmsMessageSenderTest.message("wangwang-nick", "wangwang text", null));
        // This loop keeps the last matching task. If none matched, `found` stays null and the
        // class check fails with a `NullPointerException`.
        MessageTask found = null;
        for (MessageTask task : messageSenderService.getDeliveredTasks()) {
            if (task.getTargets().equals(Collections.singletonList("wangwang-nick"))) {
                found = task;
            }
        }
        assertEquals(NickMessageTask.class, found.getClass());
        assertEquals(Collections.singletonMap(Channel.WANGWANG, 2), found.getChannels());
        assertEquals(2, found.getMessageTypeId());
        assertEquals("ceres*ceres1", found.getSourceId());
        assertEquals(Collections.singletonMap("rock_velocity_content", "wangwang text"), found.getContext());

        try {
            // A blank nick is expected to be refused, which must surface as a `RuntimeException`.
            wangwangMessageSender.send(SmsMessageSenderTest.message(" ", "wangwang refused", null));
            fail("a refused task passed");
        } catch (RuntimeException expected) {
        }
    }
}

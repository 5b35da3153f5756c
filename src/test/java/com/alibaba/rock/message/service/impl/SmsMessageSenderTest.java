/*
 * Checks how the SMS sender maps a stored message to a `MobileMessageTask` in the messenger
 * service: the SMS channel's template id, the message type, the source id and the context map. It
 * covers both the defaults and values overridden through the message properties. `delivered` finds
 * the resulting task among the service's delivered tasks by its target list. The `message` helper
 * is shared with the Wangwang test.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.taobao.messenger.service.MessageSenderService;
import com.taobao.messenger.service.common.Channel;
import com.taobao.messenger.task.MessageTask;
import com.taobao.messenger.task.impl.MobileMessageTask;

import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SmsMessageSenderTest extends ExampleContextTest {

    @Autowired
    private SmsMessageSender smsMessageSender;

    @Autowired
    private MessageSenderService messageSenderService;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Test
    public void mobileTaskCarriesTemplateTypeSourceAndContent() {
        // With null properties the context bean uses template 1, type 1 and source `ceres*ceres`,
        // and the content goes under `rock_velocity_content`.
        smsMessageSender.send(message("13904060001", "sms text", null));
        MessageTask task = delivered("13904060001");
        assertEquals(MobileMessageTask.class, task.getClass());
        assertEquals(Collections.singletonMap(Channel.SMS, 1), task.getChannels());
        assertEquals(1, task.getMessageTypeId());
        assertEquals("ceres*ceres", task.getSourceId());
        assertEquals(Collections.singletonMap("rock_velocity_content", "sms text"), task.getContext());
    }

    @Test
    public void propertiesOverrideIdsAndCustomContextComesFromContent() {
        // This is a new instance that is only autowired, not the context bean. Its defaults differ
        // from the bean's: the later send without properties yields template and type 0.
        SmsMessageSender sender = new SmsMessageSender();
        beanFactory.autowireBean(sender);
        // Properties override source, template and type. The context is expected to be the parsed
        // content JSON, so the extra `custom` property does not enter it.
        sender.send(message("13904060002", "{\"code\":\"4711\"}",
                "{\"sourceId\":\"own*source\",\"templateId\":\"7\",\"messageTypeId\":\"8\",\"custom\":\"y\"}"));
        MessageTask task = delivered("13904060002");
        assertEquals(Collections.singletonMap(Channel.SMS, 7), task.getChannels());
        assertEquals(8, task.getMessageTypeId());
        assertEquals("own*source", task.getSourceId());
        assertEquals(Collections.singletonMap("code", "4711"), task.getContext());
        // Overrides do not stick to the sender: the next message without properties falls back to
        // `ceres*ceres` and this instance's 0 ids.
        sender.send(message("13904060003", "sms next", null));
        task = delivered("13904060003");
        assertEquals(Collections.singletonMap(Channel.SMS, 0), task.getChannels());
        assertEquals(0, task.getMessageTypeId());
        assertEquals("ceres*ceres", task.getSourceId());
    }

    @Test
    public void refusedTaskThrows() {
        try {
            // The receiver `12345` is expected to be refused, and `send` must then throw a
            // `RuntimeException` rather than return.
            smsMessageSender.send(message("12345", "sms refused", null));
            fail("a refused task passed");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Package-private and static so `WangwangMessageSenderTest` can build its messages the same
     * way.
     */
    static CeresMessageDo message(String receiver, String content, String properties) {
        CeresMessageDo message = new CeresMessageDo();
        message.setReceivers(receiver);
        message.setContent(content);
        message.setProperties(properties);
        return message;
    }

    /**
     * Returns the first delivered task whose only target is the given receiver. Each test uses a
     * distinct number, so the match is unambiguous. Throws `AssertionError` when nothing was
     * delivered.
     */
    private MessageTask delivered(String target) {
        for (MessageTask task : messageSenderService.getDeliveredTasks()) {
            if (task.getTargets().equals(Collections.singletonList(target))) {
                return task;
            }
        }
        throw new AssertionError("no task for " + target);
    }
}

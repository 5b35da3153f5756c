/*
 * Checks that the context's IMessageService sends mail through EveServiceFacadeImpl and the
 * EsbChannelMessageManager to the mail server, where MailMessageSenderTest.received finds it by
 * subject. The second test wires its own service and facade around the same channel manager. It
 * expects the channel to refuse the send, so the service returns false and no mail arrives.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.message.facade.impl.EveServiceFacadeImpl;
import com.alibaba.rock.message.service.IMessageService;

import javax.mail.internet.MimeMessage;

import org.esb.martini.EsbChannelMessageManager;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class EveMessageServiceImplTest extends ExampleContextTest {

    @Autowired
    private IMessageService eveMessageService;

    @Autowired
    private EsbChannelMessageManager esbChannelMessageManager;

    @Test
    public void mailGoesThroughTheChannel() throws Exception {
        // A true result comes with the recipient and the HTML body arriving unchanged.
        assertTrue(eveMessageService.sendSimpleSingleMail("channel mail", "<i>channel</i>", "channel@rock.test"));
        MimeMessage mail = MailMessageSenderTest.received("channel mail").get(0);
        assertEquals("channel@rock.test", mail.getAllRecipients()[0].toString());
        assertEquals("<i>channel</i>", mail.getContent());
    }

    @Test
    public void refusedByTheChannelGivesFalse() throws Exception {
        // The facade is built by hand, with only a source and password set and the context's
        // channel manager shared, so this test needs no context bean.
        EveServiceFacadeImpl facade = new EveServiceFacadeImpl();
        facade.setSource("rock");
        facade.setPassword("");
        facade.setEsbChannelMessageManager(esbChannelMessageManager);
        EveMessageServiceImpl service = new EveMessageServiceImpl();
        service.setDefaultSendUser("Rock");
        service.setDefaultEmailSendFrom("rock@localhost");
        service.setEveServiceFacade(facade);
        // A refusal is reported as false rather than an exception, and no mail with that subject
        // reaches the server.
        assertFalse(service.sendSimpleSingleMail("channel refused", "<i>channel</i>", "channel@rock.test"));
        assertTrue(MailMessageSenderTest.received("channel refused").isEmpty());
    }
}

/*
 * Checks that the multipart mail sender turns a JSON list of email parts into one MIME message.
 * Each test builds part objects, and `send` serializes them through `MessageUtil` into a message's
 * properties and hands that to the context's sender. The delivered mail is then read back by
 * subject with the `MailMessageSenderTest` helpers. `calendar` fills a fixed attendee, organizer
 * and summary, so the tests vary only dates or text. The cases are: every part kind in one mail, a
 * malformed calendar date refused before delivery, and iCalendar text escaping.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dto.AlternativeEmailPart;
import com.alibaba.rock.dto.AttachementEmailPart;
import com.alibaba.rock.dto.CalendarEmailPart;
import com.alibaba.rock.dto.EmailPart;
import com.alibaba.rock.dto.MultipartExtDTO;
import com.alibaba.rock.dto.RelatedEmailPart;
import com.alibaba.rock.util.MessageUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class MultipartMailMessageSenderTest extends ExampleContextTest {

    @Autowired
    private MultipartMailMessageSender multipartMailMessageSender;

    @Test
    public void oneMailHoldsEveryListedPart() throws Exception {
        // Attachment parts read their file by path, so the file must exist before sending;
        // `mkdirs` keeps the `FileWriter` from failing when `target` is absent.
        new File("target").mkdirs();
        FileWriter writer = new FileWriter("target/report.txt");
        writer.write("report data");
        writer.close();
        AlternativeEmailPart alternative = new AlternativeEmailPart();
        alternative.setText("multipart text");
        alternative.setHtml("<p>multipart html</p>");
        AttachementEmailPart attachment = new AttachementEmailPart();
        attachment.setFilePath("target/report.txt");
        // Content ids are given with their angle brackets; the inline item's id matches the
        // `cid:inline-report` reference in the related HTML.
        attachment.setContentId("<report>");
        RelatedEmailPart related = new RelatedEmailPart();
        related.setHtmlContent("<img src=\"cid:inline-report\">");
        AttachementEmailPart inline = new AttachementEmailPart();
        inline.setFilePath("target/report.txt");
        inline.setContentId("<inline-report>");
        related.setRelatedItems(Collections.singletonList(inline));

        // The argument order becomes the part order of the mixed multipart, and the assertions
        // index parts 0 to 3 by it. The start keeps a time, and the check below expects
        // `DTSTART:20261217T093000`, so the 45 seconds are dropped. The date-only end gives
        // `DTEND:20261218`.
        send("multipart mail", alternative, attachment, related, calendar("2026-12-17 09:30:45", "2026-12-18"));

        // Each test uses its own subject, so lookup by subject finds only this test's mail.
        MimeMessage mail = MailMessageSenderTest.received("multipart mail").get(0);
        MimeMultipart mixed = (MimeMultipart) mail.getContent();
        assertEquals(4, mixed.getCount());
        assertTrue(mixed.getBodyPart(0).isMimeType("multipart/alternative"));
        BodyPart file = mixed.getBodyPart(1);
        assertEquals("report.txt", file.getFileName());
        assertEquals("report data", file.getContent());
        // The inline file is expected at index 1 of the related part, after its HTML content.
        MimeMultipart inner = (MimeMultipart) mixed.getBodyPart(2).getContent();
        assertTrue(mixed.getBodyPart(2).isMimeType("multipart/related"));
        assertEquals("<inline-report>", ((MimeBodyPart) inner.getBodyPart(1)).getContentID());
        assertTrue(mixed.getBodyPart(3).isMimeType("text/calendar"));
        // The calendar is checked as raw message text; `LOCATION` is expected empty because the
        // helper sets no location.
        String ics = MailMessageSenderTest.raw(mail);
        assertTrue(ics, ics.contains("DTSTART:20261217T093000") && ics.contains("DTEND:20261218\r\n")
                && ics.contains("ATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE:mailto:attendee@rock.test")
                && ics.contains("LOCATION:\r\n"));
    }

    @Test
    public void malformedCalendarDateIsRefused() throws Exception {
        try {
            // `17.12.2026` is not in the `yyyy-MM-dd` form the other tests use, so `send` must
            // throw `MessageSendException`.
            send("multipart bad date", calendar("17.12.2026", "2026-12-18"));
            fail("sent with a malformed date");
        } catch (MessageSendException expected) {
        }
        // No mail under this subject proves the refusal happens before anything is sent.
        assertTrue(MailMessageSenderTest.received("multipart bad date").isEmpty());
    }

    @Test
    public void calendarTextIsEscaped() throws Exception {
        CalendarEmailPart calendar = calendar("2026-12-17", "2026-12-18");
        // iCalendar text escaping is expected to turn the newline into `\n`, the semicolon into
        // `\;` and, in the location, the comma into `\,`.
        calendar.setDescription("Agenda:\nBudget; plans");
        calendar.setLocation("Room 1, floor 2");
        send("multipart escaped", calendar);
        String ics = MailMessageSenderTest.raw(MailMessageSenderTest.received("multipart escaped").get(0));
        assertTrue(ics, ics.contains("DESCRIPTION:Agenda:\\nBudget\\; plans\r\n")
                && ics.contains("LOCATION:Room 1\\, floor 2\r\n"));
    }

    /**
     * Builds a calendar part with one required attendee; only start and end vary between callers.
     */
    private static CalendarEmailPart calendar(String start, String end) {
        CalendarEmailPart calendar = new CalendarEmailPart();
        calendar.setRequiredEmails(Collections.singletonList("attendee@rock.test"));
        calendar.setOrganizer("Rock");
        calendar.setFromEmail("rock@localhost");
        calendar.setStartTime(start);
        calendar.setEndTime(end);
        calendar.setSummary("team meeting");
        return calendar;
    }

    /**
     * Sends to a single fixed recipient. The parts travel only inside the JSON properties; the
     * message content is left unset.
     */
    private void send(String subject, EmailPart... parts) {
        MultipartExtDTO dto = new MultipartExtDTO();
        dto.setSubject(subject);
        dto.setToList(Collections.singletonList("multipart@rock.test"));
        dto.setEmailParts(Arrays.asList(parts));
        CeresMessageDo message = new CeresMessageDo();
        message.setProperties(MessageUtil.convertMultipartExtDTOToJSONObject(dto).toJSONString());
        multipartMailMessageSender.send(message);
    }
}

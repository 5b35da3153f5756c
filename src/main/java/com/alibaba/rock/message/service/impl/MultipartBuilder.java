/*
 * Builds the body of a mixed MIME email step by step: each addEmailPart overload appends one body
 * part to the shared top-level multipart, in call order, and returns the builder so calls can be
 * chained. The overloads add an alternative text/HTML pair, a file attachment, an HTML body with
 * inline files, or an iCalendar meeting request built as text. getMimeMultipart returns the
 * accumulated object itself, ready to set as a message's content. Checked mail and I/O exceptions
 * are rethrown unchecked, so a failing step ends the chain.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.dto.AlternativeEmailPart;
import com.alibaba.rock.dto.AttachementEmailPart;
import com.alibaba.rock.dto.CalendarEmailPart;
import com.alibaba.rock.dto.RelatedEmailPart;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MultipartBuilder {

    private MimeMultipart mimeMultipart;

    public MultipartBuilder(){
        this.mimeMultipart = new MimeMultipart("mixed");
    }

    public MultipartBuilder addEmailPart(AlternativeEmailPart emailPart) {
        MimeBodyPart contentBody = new MimeBodyPart();
        MimeMultipart multipart = new MimeMultipart("alternative");
        try {
            MimeBodyPart text = new MimeBodyPart();
            MimeBodyPart html = new MimeBodyPart();
            // Plain text goes first and HTML last because in multipart/alternative the last part a
            // client can show is the preferred one.
            text.setText(emailPart.getText(), "UTF-8");
            html.setContent(emailPart.getHtml(), "text/html; charset=UTF-8");
            multipart.addBodyPart(text);
            multipart.addBodyPart(html);
            contentBody.setContent(multipart);

            mimeMultipart.addBodyPart(contentBody);
            return this;
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    public MultipartBuilder addEmailPart(AttachementEmailPart emailPart) {
        MimeBodyPart attachmentPart = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written, so a bad path surfaces
        // at send time rather than here. The content ID lets an HTML part point at this file with
        // a cid: reference.
        FileDataSource fds = new FileDataSource(emailPart.getFilePath());
        try {
            attachmentPart.setDataHandler(new DataHandler(fds));
            attachmentPart.setFileName(fds.getName());
            attachmentPart.setContentID(emailPart.getContentId());
            mimeMultipart.addBodyPart(attachmentPart);
            return this;
        } catch(MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    public MultipartBuilder addEmailPart(RelatedEmailPart emailPart) {
        MimeBodyPart relatedEmailBody = new MimeBodyPart();
        MimeMultipart multipart = new MimeMultipart("related");
        try{
            MimeBodyPart textBody = new MimeBodyPart();
            // The HTML comes first because in multipart/related it is the root, and the items
            // after it are found through their content IDs, so each ID must match a cid: reference
            // in the HTML. Unlike standalone attachments, these items get no file name.
            textBody.setContent(emailPart.getHtmlContent(), "text/html;charset=UTF-8");
            multipart.addBodyPart(textBody);
            for(AttachementEmailPart attachementEmailPart : emailPart.getRelatedItems()) {
                MimeBodyPart jpgBody = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(attachementEmailPart.getFilePath());
                jpgBody.setDataHandler(new DataHandler(fds));
                jpgBody.setContentID(attachementEmailPart.getContentId());
                multipart.addBodyPart(jpgBody);
            }
            relatedEmailBody.setContent(multipart);
            mimeMultipart.addBodyPart(relatedEmailBody);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public MultipartBuilder addEmailPart(CalendarEmailPart emailPart) {
        //创建日历邀请正文，采用UTF-8编码
        StringBuffer bodyCalendar = new StringBuffer();
        bodyCalendar.append("BEGIN:VCALENDAR\n");
        bodyCalendar.append("VERSION:2.0\n");
        bodyCalendar.append("METHOD:REQUEST\n");
        bodyCalendar.append("BEGIN:VEVENT\n");
        bodyCalendar.append("CLASS:PUBLIC\n");
        for(String requiredEmail : emailPart.getRequiredEmails()) {
            // Every attendee is asked to reply; required and optional ones differ only in ROLE.
            bodyCalendar.append("ATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE:mailto:"+requiredEmail+"\n");
        }
        for(String optionalEmail : emailPart.getOptionalEmails()) {
            bodyCalendar.append("ATTENDEE;ROLE=OPT-PARTICIPANT;RSVP=TRUE:mailto:"+optionalEmail+"\n");
        }
        bodyCalendar.append("CREATED:" + getCurrentTime() + "\n");
        bodyCalendar.append("LAST-MODIFIED:" + getCurrentTime() + "\n");
        bodyCalendar.append("DESCRIPTION:"+escapeText(emailPart.getDescription())+"\n");
        bodyCalendar.append("ORGANIZER;CN=\""+ emailPart.getOrganizer() + "\":mailto:"
                +emailPart.getFromEmail()+"\n");
        bodyCalendar.append("DTSTART:"+handleDateTimeOrDate(emailPart.getStartTime())+"\n");
        bodyCalendar.append("DTEND:"+handleDateTimeOrDate(emailPart.getEndTime())+"\n");
        bodyCalendar.append("LOCATION:"+ escapeText(emailPart.getLocation()) + "\n");
        bodyCalendar.append("SEQUENCE:0\n");
        // A random UID with SEQUENCE 0 makes each call a new event, so a second invitation is
        // added as another event rather than updating the first.
        bodyCalendar.append("UID:" + UUID.randomUUID().toString() + "\n");
        bodyCalendar.append("DTSTAMP:" + getCurrentTime() + "\n");
        bodyCalendar.append("SUMMARY:"+ escapeText(emailPart.getSummary())+"\n");
        bodyCalendar.append("BEGIN:VALARM\n");
        // The alarm shows a reminder 15 minutes before the event start.
        bodyCalendar.append("TRIGGER:-PT15M\n");
        bodyCalendar.append("ACTION:DISPLAY\n");
        bodyCalendar.append("DESCRIPTION:Reminder\n");
        bodyCalendar.append("END:VALARM\n");
        bodyCalendar.append("END:VEVENT\n");
        bodyCalendar.append("END:VCALENDAR");
        BodyPart messageBodyPart = new MimeBodyPart();
        try {
            // ByteArrayDataSource encodes the text with the charset named in the content type, so
            // charset=UTF-8 there decides the bytes sent.
            messageBodyPart.setDataHandler(new DataHandler( new ByteArrayDataSource(bodyCalendar.toString(),
                    "text/calendar;method=REQUEST;charset=UTF-8")));
            mimeMultipart.addBodyPart(messageBodyPart);
            return this;
        } catch(MessagingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public MimeMultipart getMimeMultipart() {
        return this.mimeMultipart;
    }

    /**
     * Replaces the accumulator; parts added before the call are not in the new one.
     */
    protected void setMimeMultipart(MimeMultipart mimeMultipart) {
        this.mimeMultipart = mimeMultipart;
    }

    private String handleDateTimeOrDate(String date) {
        // String.matches tests the whole value, so trailing text or a 'T' separator is rejected
        // with an exception.
        if(date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
            return handleDateTime(date);
        } else if(date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            return handleDate(date);
        } else {
            throw new RuntimeException("error date format");
        }
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss 格式的时间转成yyyyMMdd'T'HHmm'00'
     * @param date
     * @return
     */
    private String handleDateTime(String date) {
        try {
            // Seconds are dropped: 09:30:45 becomes T093000. Both formats use the default time
            // zone, so the clock time is unchanged and carries no zone, unlike the UTC stamps. The
            // parser is lenient, so month 13 rolls into the next year instead of failing.
            SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'");
            Date dateTime = originFormat.parse(date);
            return toFormat.format(dateTime);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 将yyyy-MM-dd 格式的日期转成yyyyMMdd
     * @param date
     * @return
     */
    private String handleDate(String date) {
        try {
            SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The same lenient parsing rolls an out-of-range day into the next month.
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMdd");
            Date dateTime = originFormat.parse(date);
            return toFormat.format(dateTime);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
    }

    private String getCurrentTime() {
        // Minute precision with the seconds fixed at 00, in UTC as the literal Z says.
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00Z'");
        toFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return toFormat.format(new Date());
    }

    /**
     * 日历文本转义：反斜杠、分号、逗号和换行，未填的值为空
     * @param text
     * @return
     */
    private String escapeText(String text) {
        if (text == null) {
            return "";
        }
        // Backslashes are doubled first so the ones added for ';' and ',' are not doubled again.
        // \r\n is tried before \r and \n, so a Windows line break becomes a single \n escape:
        // "a;b" followed by CRLF and "c" becomes a\;b\nc.
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replaceAll("\r\n|\r|\n", "\\\\n");
    }
}

/*
 * Sends one stored message as a multipart MIME email over SMTP. send parses the message's
 * properties JSON into a MultipartExtDTO and builds a new mail Session from the configured host,
 * port and credentials. It then hands each email part to a MultipartBuilder according to its
 * concrete type, adds the TO and CC addresses, and sends the result through Transport. The setters
 * must run before send, because send reads smtpuser, smtpkey, smtphost and smtpPort at call time.
 * Any failure is logged and rethrown wrapped in MessageSendException.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dto.AlternativeEmailPart;
import com.alibaba.rock.dto.AttachementEmailPart;
import com.alibaba.rock.dto.CalendarEmailPart;
import com.alibaba.rock.dto.EmailPart;
import com.alibaba.rock.dto.MultipartExtDTO;
import com.alibaba.rock.dto.RelatedEmailPart;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.util.MessageUtil;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.DefaultAuthenticator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultipartMailMessageSender implements MessageSender {

    private static Logger logger = LoggerFactory.getLogger(MultipartMailMessageSender.class);

    private String smtpuser;
    private String smtpkey;
    private String smtpname;
    private String smtphost;
    /**
     * Default SMTP port, kept as a string because it is put straight into the mail Properties.
     */
    private String smtpPort = "25";
    /**
     * This is final and never assigned, so it stays null and getProps falls back to the JVM system
     * properties.
     */
    private final Properties props = null;

    public void setSmtpuser(String smtpuser) {
        this.smtpuser = smtpuser;
    }

    public void setSmtpkey(String smtpkey) {
        this.smtpkey = smtpkey;
    }

    public void setSmtphost(String smtphost) {
        this.smtphost = smtphost;
        // getProps returns System.getProperties() here, so this writes mail.smtp.host into the
        // process-wide system properties; send builds its own Properties and does not read this
        // entry.
        getProps().put("mail.smtp.host", smtphost);
    }

    public void setSmtpname(String smtpname) {
        this.smtpname = smtpname;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public Properties getProps() {
        if(props == null) {
            return System.getProperties();
        }
        return props;
    }

    @Override
    public void send(CeresMessageDo ceresMessageDo) {

        try {
            // The message's properties column holds the JSON that carries subject, recipients and
            // parts; a parse or conversion failure lands in the catch below.
            MultipartExtDTO multipartExtDTO = MessageUtil.convertJSONObjectToMultipartExtDTO(JSONObject.parseObject(ceresMessageDo.getProperties()));
            String fromEmail = smtpuser;
            // A new Properties per call keeps each Session's SMTP settings apart from the system
            // properties and from other sends.
            Properties props = new Properties();
            props.put("mail.smtp.port", smtpPort);
            props.put("mail.smtp.host", smtphost);
            props.put("mail.transport.protocol", "smtp");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.ssl", "true");
            // smtpuser and smtpkey are the login, and smtpuser is also used as the From address.
            Authenticator authenticator  = new DefaultAuthenticator(smtpuser, smtpkey);
            Session session = Session.getInstance(props, authenticator);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromEmail));
            // A blank or missing subject in the JSON falls back to the stored title, e.g. a
            // subject of " " sends getTitle() instead.
            if(StringUtil.isNotBlank(multipartExtDTO.getSubject())) {
                message.setSubject(multipartExtDTO.getSubject());
            } else {
                message.setSubject(ceresMessageDo.getTitle());
            }
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            // Parts are added in list order, and a part that is none of the four checked types is
            // skipped without error.
            for (EmailPart emailPart: multipartExtDTO.getEmailParts()) {

                System.out.println(emailPart.getClass());

                // Each cast selects the addEmailPart overload for that part type.
                if(emailPart instanceof AlternativeEmailPart) {

                    multipartBuilder.addEmailPart((AlternativeEmailPart)emailPart);

                } else if(emailPart instanceof AttachementEmailPart) {

                    multipartBuilder.addEmailPart((AttachementEmailPart)emailPart);

                } else if(emailPart instanceof RelatedEmailPart) {

                    multipartBuilder.addEmailPart((RelatedEmailPart)emailPart);

                } else if(emailPart instanceof CalendarEmailPart) {

                    multipartBuilder.addEmailPart((CalendarEmailPart)emailPart);
                }

            }
            // The builder's multipart becomes the whole message body, so this call comes only
            // after every part has been added.
            message.setContent(multipartBuilder.getMimeMultipart());
            // A null or empty TO list is skipped; each address is parsed by InternetAddress, so a
            // malformed one throws AddressException and aborts the send.
            if (multipartExtDTO.getToList() != null && !multipartExtDTO.getToList().isEmpty()) {
                InternetAddress[] toInternetAddress = new InternetAddress[multipartExtDTO.getToList().size()];
                for (int i = 0; i < multipartExtDTO.getToList().size(); i++) {
                    toInternetAddress[i] = new InternetAddress(multipartExtDTO.getToList().get(i));
                }
                message.addRecipients(MimeMessage.RecipientType.TO, toInternetAddress);
            }
            // The CC list is handled the same way as TO.
            if (multipartExtDTO.getCcList() != null && !multipartExtDTO.getCcList().isEmpty()) {
                InternetAddress[] ccInternetAddress = new InternetAddress[multipartExtDTO.getCcList().size()];
                for (int i = 0; i < multipartExtDTO.getCcList().size(); i++) {
                    ccInternetAddress[i] = new InternetAddress(multipartExtDTO.getCcList().get(i));
                }
                message.addRecipients(MimeMessage.RecipientType.CC, ccInternetAddress);
            }
            // Transport.send uses the Session's authenticator, so the message goes out under the
            // configured user and key.
            Transport.send(message);

        } catch (Exception e) {
            // The log shows receivers and content from the stored message, while the recipients
            // actually used come from the JSON.
            logger.error("Multipart邮件发送失败！ receiver:" + ceresMessageDo.getReceivers()
                    + ", content:" + ceresMessageDo.getContent() + ", ", e);
            throw new MessageSendException(e);
        }
    }

}

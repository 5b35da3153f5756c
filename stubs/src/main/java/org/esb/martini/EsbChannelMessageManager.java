/* Stand-in for the ESB mail channel: each message is sent through javax.mail to the configured SMTP server. */
package org.esb.martini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.mule.esb.model.tcc.result.EsbResultModel;

/**
 * Message maps take the keys subject, htmlContent, textContent, from (String[]) and recipientsTo
 * (String[]). The task info is not used. On success the return value is a map with a new "taskNo".
 */
public class EsbChannelMessageManager {

    private String smtpHost = "localhost";
    private int smtpPort = 25;

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public EsbResultModel quickSendMails(String source, String password, HashMap<String, Object> taskInfo,
            ArrayList<HashMap<String, Object>> messageList) {
        if (StringUtils.isBlank(source) || StringUtils.isBlank(password)) {
            return new EsbResultModel(false, null, "source and password must not be blank");
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        Session session = Session.getInstance(props);
        try {
            for (Map<String, Object> mail : messageList) {
                MimeMessage message = new MimeMessage(session);
                for (String from : (String[]) mail.get("from")) {
                    message.addFrom(InternetAddress.parse(from));
                }
                for (String to : (String[]) mail.get("recipientsTo")) {
                    message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                }
                message.setSubject((String) mail.get("subject"), "UTF-8");
                String html = (String) mail.get("htmlContent");
                if (html != null) {
                    message.setContent(html, "text/html; charset=UTF-8");
                } else {
                    message.setText((String) mail.get("textContent"), "UTF-8");
                }
                Transport.send(message);
            }
        } catch (Exception e) {
            return new EsbResultModel(false, null, "send mail failed: " + e);
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("taskNo", UUID.randomUUID().toString());
        return new EsbResultModel(true, result, null);
    }
}

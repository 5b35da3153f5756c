/*
 * Sends a CeresMessageDo as e-mail by one of two paths, chosen in send by whether an S/MIME signer
 * was built at startup. afterPropertiesSet loads a certificate and PEM key pair only when certPath
 * is set. With a signer, sendSignedMail wraps the HTML body in a signed multipart and sends it
 * through a JavaMail Session. Without one, sendMail builds a commons-email HtmlEmail. Both paths
 * read cc, bcc and attachment ids from the JSON in getProperties, download attachments to
 * temporary files next to the NAS store, and delete those files after sending. SMTP settings are
 * written into the JVM system properties returned by getProps.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.dto.EmailExtDTO;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.storage.service.UploadFileService;
import com.alibaba.rock.storage.service.impl.NasFileHandleServiceImpl;
import com.alibaba.rock.util.MessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PasswordFinder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 邮件消息发送
 * 
 */
public class MailMessageSender implements MessageSender, InitializingBean {

    /**
     * Optional beans, used only when the message properties list attachment ids; if either is
     * absent then, the resulting exception is caught in handleEmail and rethrown as
     * MessageSendException.
     */
    @Autowired(required = false)
    private NasFileHandleServiceImpl nasFileHandleService;

    @Autowired(required = false)
    private UploadFileService uploadFileService;

    private static Logger logger = LoggerFactory.getLogger(MailMessageSender.class);

    // smtp server config
    private String smtpuser;
    /**
     * SMTP password, paired with smtpuser both in HtmlEmail.setAuthentication and in the
     * DefaultAuthenticator of the signed path.
     */
    private String smtpkey;
    /**
     * Display name attached to the smtpuser sender address on both paths, unless message
     * properties set another sender name on the plain path.
     */
    private String smtpname;
    /**
     * Kept as strings; sendMail applies each only if it is numeric, so a value such as "25a" is
     * skipped and HtmlEmail keeps its own default port.
     */
    private String smtpPort = "25";
    private String sslSmtpPort = "465";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w-+.]+@\\w+[-.\\w]+\\.\\w+[-.\\w+]+");

    /**
     * Non-null selects the signed path in send; only afterPropertiesSet assigns it.
     */
    private SMIMESignedGenerator gen = null;
    private String certPath = null;
    private String keyPath = null;

    /**
     * Never assigned, so getProps always returns System.getProperties() and the host, port and
     * auth settings below are written JVM-wide.
     */
    private final Properties props = null;

    public void setSmtpuser(String smtpuser) {
        this.smtpuser = smtpuser;
    }

    public void setSmtpkey(String smtpkey) {
        this.smtpkey = smtpkey;
    }

    public void setSmtphost(String smtphost) {
        // The signed path builds its Session from these properties, so the host must arrive here
        // rather than on the HtmlEmail.
        getProps().put("mail.smtp.host", smtphost);
    }

    public void setSmtpname(String smtpname) {
        this.smtpname = smtpname;
    }

    private void setGen(SMIMESignedGenerator gen) {
        this.gen = gen;
    }

    private SMIMESignedGenerator getGen() {
        return gen;
    }

    public Properties getProps() {
        return props == null ? System.getProperties() : props;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
        // The key file is expected beside the certificate, e.g. "/etc/mail/sign.crt" gives
        // "/etc/mail/sign.key"; a path without ".crt" leaves keyPath equal to certPath.
        keyPath = certPath.replace(".crt", ".key");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alibaba.rock.message.service.MessageSender#send(com.alibaba.rock.dal.entity.CeresMessageDo)
     */
    @Override
    public void send(CeresMessageDo ceresMessageDo) {
        String receivers = ceresMessageDo.getReceivers();
        // A blank receiver string is logged and dropped without an exception, so the caller sees
        // the send as done.
        if (StringUtils.isBlank(receivers)) {
            logger.error("发送人不存在， messageId = " + ceresMessageDo.getId());
            return;
        }
        try {
            if (gen != null) {
                // 发送已签名邮件
                sendSignedMail(smtpuser, receivers, ceresMessageDo);
            } else {
                // 普通邮件
                sendMail(smtpuser, receivers, ceresMessageDo);
            }
        } catch (Exception e) {
            logger.error("邮件发送失败！ receiver:" + receivers + ", content:" + ceresMessageDo.getContent() + ", ", e);
            // Every failure on either path reaches the caller as MessageSendException, after the
            // receivers and content are logged.
            throw new MessageSendException(e);
        }
    }

    /**
     * Builds and sends an HtmlEmail from smtpuser; recipients come from the semicolon-separated
     * receivers, and handleEmail then adds cc, bcc, attachments and a possible sender override
     * before send.
     */
    private void sendMail(String from, String receivers, CeresMessageDo ceresMessageDo) throws EmailException {
        HtmlEmail email = new HtmlEmail();
        email.setAuthentication(smtpuser, smtpkey);
        email.setCharset("UTF-8");
        email.setFrom(from, smtpname, "UTF-8");
        if (StringUtil.isNumeric(smtpPort)) {
            email.setSmtpPort(Integer.parseInt(smtpPort));
        }
        if (StringUtil.isNumeric(sslSmtpPort)) {
            email.setSslSmtpPort(sslSmtpPort);
        }
        List<String> receiverList = MessageUtil.getSplitListFromString(receivers, ";");
        if (receiverList != null && receiverList.size() > 0) {
            for (String receiver : receiverList) {
                if (!EMAIL_PATTERN.matcher(receiver).matches()) {
                    logger.error("邮件发送失败！ 收件人email格式错误:" + receiver + ", content:" + ceresMessageDo.getContent() + ", id:"
                            + ceresMessageDo.getId());
                    continue;
                }
                email.addTo(receiver);
            }
        }
        email.setSubject(ceresMessageDo.getTitle());
        email.setHtmlMsg(ceresMessageDo.getContent());
        // Must run after setFrom above, because handleEmail may replace the sender set there.
        List<File> attachments = handleEmail(email, from, ceresMessageDo);
        try {
            email.send();
        } catch (Exception e) {
            throw new MessageSendException(e);
        } finally {
            // 删除文件
            if (attachments != null && attachments.size() > 0) {
                // Runs whether or not send succeeded, so the temporary .attachment copies never
                // outlive the attempt; a failed delete is logged and the loop goes on.
                for (File file : attachments) {
                    try {
                        if (file.isFile()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        logger.error("删除文件失败,file=" + file.getName(), e);
                    }
                }
            }
        }

    }

    /**
     * Parses the properties JSON into EmailExtDTO and applies it to the HtmlEmail; returns the
     * temporary files it created so the caller can delete them, and an empty list when properties
     * are blank.
     */
    private List<File> handleEmail(HtmlEmail email, String from, CeresMessageDo ceresMessageDo) {
        List<File> attachments = new ArrayList<File>();
        if (ceresMessageDo != null && StringUtil.isNotBlank(ceresMessageDo.getProperties())) {
            try {
                EmailExtDTO dto = JSONObject.parseObject(ceresMessageDo.getProperties(), EmailExtDTO.class);
                if (dto.getAttachments() != null && dto.getAttachments().size() > 0) {
                    for (String fileId : dto.getAttachments()) {
                        UploadFileDo uploadFile = uploadFileService.getUploadFileById(Long.parseLong(fileId));
                        // The copy is written inside the NAS root with an .attachment suffix, e.g.
                        // root "/nas" and url "a/b.pdf" give "/nas/a/b.pdf.attachment".
                        String fileUrl = nasFileHandleService.getNasDiskPosition() + File.separator + uploadFile.getUrl()
                                + ".attachment";
                        File file = new File(fileUrl);
                        inputstreamToFile(nasFileHandleService.downloadByUrl(uploadFile.getUrl(), uploadFile.getResourceId()), file);

                        EmailAttachment attachment = new EmailAttachment();
                        // Encodes the display name so non-ASCII file names survive in the MIME
                        // header.
                        attachment.setName(MimeUtility.encodeText(uploadFile.getFileName()));
                        attachment.setPath(fileUrl);
                        attachment.setDisposition(EmailAttachment.ATTACHMENT);
                        email.attach(attachment);
                        attachments.add(file);
                    }
                }
                if (dto.getCc() != null && dto.getCc().size() > 0) {
                    for (String cc : dto.getCc()) {
                        if (!EMAIL_PATTERN.matcher(cc).matches()) {
                            logger.error("邮件抄送失败！ 抄送人email格式错误:" + cc + ", content:" + ceresMessageDo.getContent() + ", ");
                            continue;
                        }
                        email.addCc(cc);
                    }
                }
                if (dto.getBcc() != null && dto.getBcc().size() > 0) {
                    for (String bcc : dto.getBcc()) {
                        if (!EMAIL_PATTERN.matcher(bcc).matches()) {
                            logger.error("邮件密送失败！ 密送人email格式错误:" + bcc + ", content:" + ceresMessageDo.getContent() + ", ");
                            continue;
                        }
                        email.addBcc(bcc);
                    }
                }
                // The sender is overridden only when a sender name is given: a valid senderMail
                // replaces the address, an invalid or blank one keeps the default from address
                // under the new name; a senderMail without a name is ignored.
                if (StringUtils.isNotBlank(dto.getSenderName())) {
                    if (StringUtils.isNotBlank(dto.getSenderMail())) {
                        if (EMAIL_PATTERN.matcher(dto.getSenderMail()).matches()) {
                            email.setFrom(dto.getSenderMail(), dto.getSenderName(), "UTF-8");

                        } else {
                            logger.error("发件人email格式错误:" + dto.getSenderMail() + ", content:" + ceresMessageDo.getContent()
                                    + ", ");
                            email.setFrom(from, dto.getSenderName(), "UTF-8");
                        }
                    } else {
                        email.setFrom(from, dto.getSenderName(), "UTF-8");
                    }
                }
            } catch (Exception e) {
                logger.error("处理邮件抄送，密送，附件功能失败！ EmailExtDTO:" + ceresMessageDo.getProperties() + ", content:"
                        + ceresMessageDo.getContent() + ", ", e);
                throw new MessageSendException(e);
            }
        }
        // The caller deletes these temporary files after sending; a failure above is thrown and
        // the mail is not sent.
        return attachments;
    }

    /**
     * 输入流保存到文件
     * 
     * @param ins
     * @param file
     * @throws IOException
     */
    public void inputstreamToFile(InputStream ins, File file) throws IOException {
        // A null stream or file returns at once without writing anything or closing the stream.
        if (ins == null || file == null) {
            return;
        }
        try {
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            try {
                // Copies in 8192-byte chunks until read reports end of stream with -1; a read or
                // write error is logged and rethrown after the output is closed.
                while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                logger.error("写邮件附失败，file=" + file.getName(), e);
                throw e;
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Opening the output file failing is logged and swallowed, so the method returns
            // normally with the file unwritten.
            logger.error("文件不存在，file=" + file.getName(), e);
        } finally {
            if (ins != null) {
                // The input stream is closed on every path after the null check, so the caller
                // must not reuse it.
                ins.close();
            }
        }
    }

    /**
     * 处理邮件的附件，抄送，密送
     * 
     * @param email
     * @param ceresMessageDo
     */
    private List<File> handleEmail(MimeMessage email, CeresMessageDo ceresMessageDo) {
        // Signed-path counterpart of the HtmlEmail variant: adds cc, bcc and attachments to an
        // already built MimeMessage, but has no sender override.
        List<File> attachments = new ArrayList<File>();
        if (ceresMessageDo != null && StringUtil.isNotBlank(ceresMessageDo.getProperties())) {
            try {
                EmailExtDTO dto = JSONObject.parseObject(ceresMessageDo.getProperties(), EmailExtDTO.class);
                // Attachments go into the multipart of the first (signed) body part, which
                // sendSignedMail always sets, so the signature covers them.
                if (dto.getAttachments() != null && email.getContent() instanceof Multipart) {
                    // The message content is the top multipart; its first body part is the
                    // dataPart from sendSignedMail, whose content is the mixed multipart holding
                    // the HTML.
                    Multipart multipart = (Multipart) ((Multipart) email.getContent()).getBodyPart(0).getContent();
                    for (String fileId : dto.getAttachments()) {
                        UploadFileDo uploadFile = uploadFileService.getUploadFileById(Long.parseLong(fileId));
                        MimeBodyPart mdp = new MimeBodyPart();
                        String fileUrl = nasFileHandleService.getNasDiskPosition() + File.separator + uploadFile.getUrl()
                                + ".attachment";
                        File file = new File(fileUrl);
                        inputstreamToFile(nasFileHandleService.downloadByUrl(uploadFile.getUrl(), uploadFile.getResourceId()), file);
                        FileDataSource fds = new FileDataSource(file); // 得到数据源
                        mdp.setDataHandler(new DataHandler(fds)); // 得到附件本身并至入BodyPart
                        mdp.setFileName(uploadFile.getFileName()); // 得到文件名同样至入BodyPart
                        multipart.addBodyPart(mdp);
                        attachments.add(file);
                    }
                }
                // No size check is needed here: an empty list just skips the loop.
                if (dto.getCc() != null) {
                    for (String cc : dto.getCc()) {
                        if (!EMAIL_PATTERN.matcher(cc).matches()) {
                            logger.error("邮件抄送失败！ 抄送人email格式错误:" + cc + ", content:" + ceresMessageDo.getContent() + ", ");
                            continue;
                        }
                        email.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
                    }
                }
                if (dto.getBcc() != null) {
                    for (String bcc : dto.getBcc()) {
                        if (!EMAIL_PATTERN.matcher(bcc).matches()) {
                            logger.error("邮件密送失败！ 密送人email格式错误:" + bcc + ", content:" + ceresMessageDo.getContent() + ", ");
                            continue;
                        }
                        email.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
                    }
                }
            } catch (Exception e) {
                logger.error("处理邮件抄送，密送，附件功能失败！ EmailExtDTO:" + ceresMessageDo.getProperties() + ", content:"
                        + ceresMessageDo.getContent() + ", ", e);
                throw new MessageSendException(e);
            }
        }
        return attachments;
    }

    /**
     * Builds a body part holding the HTML, signs it when a generator exists, wraps it in a
     * MimeMessage to the receivers, adds extras and sends it, deleting temporary attachments
     * afterwards.
     */
    private void sendSignedMail(String from, String to, CeresMessageDo ceresMessageDo) throws MessagingException,
            NoSuchAlgorithmException, NoSuchProviderException, SMIMEException, UnsupportedEncodingException {

        MimeBodyPart dataPart = new MimeBodyPart();

        // The HTML goes into a multipart of its own, so attachments added later are signed with it.
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setContent(ceresMessageDo.getContent(), "text/html; charset=UTF-8");
        MimeMultipart mixedPart = new MimeMultipart();
        mixedPart.addBodyPart(htmlPart);
        dataPart.setContent(mixedPart);

        MimeMultipart multiPart = null;

        if (getGen() != null) {
            // The generator returns a multipart/signed holding dataPart and its signature, using
            // the provider afterPropertiesSet registered.
            multiPart = getGen().generate(dataPart, BouncyCastleProvider.PROVIDER_NAME);
        } else {
            multiPart = new MimeMultipart();
            multiPart.addBodyPart(dataPart);
        }

        Session session = getSendMailSession();

        // The content type is taken from the multipart so its boundary and, when signed, its
        // protocol parameters reach the message header.
        MimeMessage mail = createMimeMessage(from, to, ceresMessageDo.getTitle(), multiPart, multiPart.getContentType(),
                session);
        // Transport.send calls saveChanges again, so parts and recipients added here after
        // createMimeMessage are included in the sent message; the signature is computed when it
        // is written out.
        List<File> attachments = handleEmail(mail, ceresMessageDo);
        try {
            Transport.send(mail);
        } finally {
            // 删除文件
            for (File file : attachments) {
                // Deletes each temporary copy even when Transport.send failed.
                file.delete();
            }
        }
    }

    /**
     * Creates the message from the from address with smtpname as display name, adds each receiver
     * that matches EMAIL_PATTERN as TO, and sets a UTF-8 subject and the given multipart content.
     */
    private MimeMessage createMimeMessage(String from, String receivers, String subject, MimeMultipart content,
            String contentType, Session session) throws MessagingException, UnsupportedEncodingException {

        // from
        InternetAddress fromUser = new InternetAddress(from);
        fromUser.setPersonal(smtpname, "UTF-8");

        MimeMessage message = new MimeMessage(session);
        message.setFrom(fromUser);

        // to
        List<String> receiverList = MessageUtil.getSplitListFromString(receivers, ";");
        if (receiverList != null && receiverList.size() > 0) {
            for (String receiver : receiverList) {
                if (!EMAIL_PATTERN.matcher(receiver).matches()) {
                    logger.error("邮件发送失败！ 收件人email格式错误:" + receiver);
                    continue;
                }
                Address toUser = new InternetAddress(receiver);
                message.addRecipient(Message.RecipientType.TO, toUser);
            }
        }
        message.setSubject(subject, "UTF-8");
        message.setContent(content, contentType);
        // Updates the headers such as Content-Type and Message-ID from the content set above.
        message.saveChanges();

        return message;
    }

    private Session getSendMailSession() {
        // Built per call from smtpuser and smtpkey, so credentials set later are used on the next
        // send.
        Authenticator authz = new DefaultAuthenticator(smtpuser, smtpkey);
        // A session of its own: the JVM-wide default session is refused to any caller whose
        // authenticator differs from the one that created it.
        return Session.getInstance(getProps(), authz);
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        // Without a certificate path no signer is created, gen stays null and every message takes
        // the plain path.
        if (StringUtils.isBlank(certPath)) {
            logger.error("没有配置certPath（可选配置）");
            return;
        }

        FileInputStream fis = null;
        FileInputStream fisKey = null;

        try {
            // Security.addProvider has no effect when the BouncyCastle provider is already
            // registered, so repeated startup does not add it twice.
            Security.addProvider(new BouncyCastleProvider());

            fis = new FileInputStream(new File(certPath));
            fisKey = new FileInputStream(new File(keyPath));

            // "BC" is the name of the provider registered just above.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");

            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(fis);

            // The PEM key is decrypted with the password the PasswordFinder returns.
            PEMReader reader = new PEMReader(new InputStreamReader(fisKey), new PasswordFinder() {

                public char[] getPassword() {
                    return "<KEY_PASSWORD>".toCharArray();
                }
            });

            // For a private key PEM the reader returns a KeyPair; any other object fails the cast
            // and is handled by the catch below.
            KeyPair keyPair = (KeyPair) reader.readObject();

            reader.close();

            PrivateKey pk = keyPair.getPrivate();

            setGen(new SMIMESignedGenerator());

            // Signatures use SHA-1 digests with the loaded key and certificate.
            getGen().addSigner(pk, certificate, SMIMESignedGenerator.DIGEST_SHA1);

            // The signed path authenticates through the Session, so SMTP auth is switched on in
            // the shared properties.
            getProps().put("mail.smtp.auth", "true");
        } catch (Exception e) {
            logger.error("certPath:" + certPath);
            logger.error("keyPath:" + keyPath);
            logger.error("邮件服务初始化失败", e);
        } finally {
            // Close failures are ignored; both streams are closed whatever happened above.
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            if (null != fisKey) {
                try {
                    fisKey.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Read by sendMail only; the signed path takes no SSL port.
     */
    public String getSslSmtpPort() {
        return sslSmtpPort;
    }

    public void setSslSmtpPort(String sslSmtpPort) {
        this.sslSmtpPort = sslSmtpPort;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        // Also written into the shared properties so the Session of the signed path uses the same
        // port; the default "25" reaches them only through this setter.
        this.smtpPort = smtpPort;
        // The signed path sends through the session built on getProps, so the port goes there too.
        getProps().put("mail.smtp.port", smtpPort);
    }

}

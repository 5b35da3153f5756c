/*
 * Tests MailMessageSender, which turns a CeresMessageDo into SMTP mail delivered to StandIns.mail;
 * mails are found again by their unique subject. The properties JSON adds cc, bcc, a sender name
 * and address, and attachments given by upload-file id and read from NAS storage. An attachment id
 * that finds no file makes send throw MessageSendException before anything goes out. signer()
 * builds a second sender around a freshly generated self-signed certificate, so its mail leaves as
 * S/MIME multipart/signed. The package-level helpers message, received and raw are also used by
 * EveMessageServiceImplTest and MessageRunnableTest.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.service.UploadFileService;
import com.alibaba.rock.storage.service.impl.NasFileHandleServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class MailMessageSenderTest extends ExampleContextTest {

    @Autowired
    private MailMessageSender mailMessageSender;

    @Autowired
    private NasFileHandleServiceImpl nasFileHandleService;

    @Autowired
    private UploadFileService uploadFileService;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Test
    public void htmlMailArrives() throws Exception {
        // With null properties the mail has only its To address and the HTML body.
        mailMessageSender.send(message("mail html", "html@rock.test", null));
        MimeMessage mail = received("mail html").get(0);
        assertEquals("html@rock.test", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        // The raw MIME source is searched because it holds both the content type and the body
        // text.
        String raw = raw(mail);
        assertTrue(raw, raw.contains("text/html") && raw.contains("<b>mail</b>"));
    }

    @Test
    public void propertiesAddCcBccSenderAndNasAttachmentBadAddressesSkipped() throws Exception {
        // uplaod stores the bytes under "mail", and insertTmpUploadFile records the file, after
        // which file.getId() is used as the attachment reference.
        UploadFileDo file = nasFileHandleService.uplaod("note.txt", "mail",
                new ByteArrayInputStream("mail attachment data".getBytes("UTF-8")));
        uploadFileService.insertTmpUploadFile(file, "mail");
        // The keys the sender reads are cc and bcc (address lists), senderName, senderMail, and
        // attachments (upload ids as strings).
        String properties = "{\"cc\":[\"cc@rock.test\",\"bad cc\"],\"bcc\":[\"bcc@rock.test\"],"
                + "\"senderName\":\"Mail Sender\",\"senderMail\":\"from@rock.test\",\"attachments\":[\"" + file.getId()
                + "\"]}";
        // Receivers are split on ";". "not-an-address" is dropped here, and "bad cc" from the cc
        // list is dropped too.
        mailMessageSender.send(message("mail extras", "not-an-address;to@rock.test", properties));

        List<MimeMessage> copies = received("mail extras");
        // The server keeps a copy per envelope recipient, and the copies share their headers, so
        // checking the first one is enough.
        assertEquals(3, copies.size()); // to, cc and bcc
        MimeMessage mail = copies.get(0);
        assertEquals("[to@rock.test]", Arrays.toString(mail.getRecipients(Message.RecipientType.TO)));
        assertEquals("[cc@rock.test]", Arrays.toString(mail.getRecipients(Message.RecipientType.CC)));
        InternetAddress from = (InternetAddress) mail.getFrom()[0];
        // The From address takes its display name and address from senderName and senderMail.
        assertEquals("Mail Sender from@rock.test", from.getPersonal() + " " + from.getAddress());
        String raw = raw(mail);
        assertTrue(raw, raw.contains("note.txt") && raw.contains("mail attachment data"));
    }

    @Test
    public void missingAttachmentFailsTheMail() throws Exception {
        assertSendFails(mailMessageSender, "mail lost");
    }

    @Test
    public void missingAttachmentFailsTheSignedMail() throws Exception {
        assertSendFails(signer(), "signed mail lost");
    }

    @Test
    public void signedMailKeepsAttachmentUnderTheSignature() throws Exception {
        UploadFileDo file = nasFileHandleService.uplaod("signed.txt", "mail",
                new ByteArrayInputStream("signed attachment data".getBytes("UTF-8")));
        uploadFileService.insertTmpUploadFile(file, "mail");
        signer().send(message("signed mail file", "signed@rock.test", "{\"attachments\":[\"" + file.getId() + "\"]}"));

        // A signed mail has two parts: the signed content, which still contains the attachment,
        // and the signature.
        MimeMultipart parts = (MimeMultipart) received("signed mail file").get(0).getContent();
        assertEquals(2, parts.getCount());
        assertTrue(raw(parts.getBodyPart(0)).contains("signed attachment data"));
        Object signer = new SMIMESigned(parts).getSignerInfos().getSigners().iterator().next();
        // The signature is verified against the certificate that signer() just wrote, using the
        // "BC" provider it registered.
        assertTrue(((SignerInformation) signer).verify((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("target/mail-signer.crt")), "BC"));
    }

    /**
     * The attachment id "-1" matches no upload file. send must throw, and the empty received list
     * shows the failure comes before any delivery.
     */
    private static void assertSendFails(MailMessageSender sender, String subject) throws Exception {
        try {
            sender.send(message(subject, "lost@rock.test", "{\"attachments\":[\"-1\"]}"));
            fail("sent without its attachment");
        } catch (MessageSendException expected) {
        }
        assertTrue(received(subject).isEmpty());
    }

    @Test
    public void certificateSignsTheMail() throws Exception {
        signer().send(message("signed mail", "signed@rock.test", null));

        MimeMessage mail = received("signed mail").get(0);
        // Setting certPath is enough to make the sender produce multipart/signed mail.
        assertTrue(mail.getContentType(), mail.getContentType().startsWith("multipart/signed"));
    }

    private MailMessageSender signer() throws Exception {
        // Security.addProvider returns -1 and changes nothing if BouncyCastle is already
        // installed, so calling this from several tests is harmless.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Each call makes a new RSA key pair and overwrites the files in target, so every test
        // signs with its own certificate.
        KeyPair pair = generator.generateKeyPair();
        // The certificate is self-signed, with the same name as issuer and subject and signed by
        // its own private key. It is valid from 60000 ms in the past to 3600000 ms ahead.
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=rock");
        cert.setSerialNumber(BigInteger.ONE);
        cert.setIssuerDN(name);
        cert.setSubjectDN(name);
        cert.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        cert.setPublicKey(pair.getPublic());
        cert.setSignatureAlgorithm("SHA1WithRSAEncryption");
        // mkdirs ensures the directory exists before FileWriter creates the PEM files.
        new File("target").mkdirs();
        writePem("target/mail-signer.crt", cert.generate(pair.getPrivate(), "BC"));
        writePem("target/mail-signer.key", pair.getPrivate());

        MailMessageSender signer = new MailMessageSender();
        signer.setSmtphost("127.0.0.1");
        // The SMTP port is read from the smtp.port system property.
        signer.setSmtpPort(System.getProperty("smtp.port"));
        signer.setSmtpuser("rock@localhost");
        signer.setSmtpkey("rock");
        signer.setSmtpname("Rock");
        signer.setCertPath("target/mail-signer.crt");
        // afterPropertiesSet must run after every setter. autowireBean then fills the sender's
        // @Autowired dependencies from the context, which the setters do not cover.
        signer.afterPropertiesSet();
        beanFactory.autowireBean(signer);
        return signer;
    }

    /**
     * close flushes the PEMWriter; without it the file could be left incomplete.
     */
    private static void writePem(String path, Object object) throws Exception {
        PEMWriter writer = new PEMWriter(new FileWriter(path));
        writer.writeObject(object);
        writer.close();
    }

    /**
     * Every mail built here has the same body, "<b>mail</b>"; a null properties string means no
     * extras.
     */
    static CeresMessageDo message(String title, String receivers, String properties) {
        CeresMessageDo message = new CeresMessageDo();
        message.setTitle(title);
        message.setContent("<b>mail</b>");
        message.setReceivers(receivers);
        message.setProperties(properties);
        return message;
    }

    /**
     * Filters all received mail by exact subject, so each test uses its own subject to avoid
     * seeing other tests' mail.
     */
    static List<MimeMessage> received(String subject) throws Exception {
        List<MimeMessage> found = new ArrayList<MimeMessage>();
        for (MimeMessage mail : StandIns.mail.getReceivedMessages()) {
            if (subject.equals(mail.getSubject())) {
                found.add(mail);
            }
        }
        return found;
    }

    /**
     * writeTo writes the full MIME source, headers included, which is decoded here as UTF-8.
     */
    static String raw(Part mail) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mail.writeTo(out);
        return out.toString("UTF-8");
    }
}

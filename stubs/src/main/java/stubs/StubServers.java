/* Stand-in for the outside servers the library talks to: starts the work portal stand-in (open API,
   OAuth and bulletin feed, see PortalServer) and a GreenMail SMTP server in place of the mail server,
   both on loopback, and runs until killed. */
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class StubServers {

    public static void main(String[] args) throws Exception {
        int portalPort = Integer.getInteger("portal.port", 18081);
        int smtpPort = Integer.getInteger("smtp.port", 3025);

        final PortalServer portal = new PortalServer(System.getProperty("portal.appKey", "rock-app-key"),
                System.getProperty("portal.appSecret", "rock-app-secret"));
        String bulletin = System.getProperty("bulletin.message");
        if (bulletin != null) {
            long now = System.currentTimeMillis();
            long halfDay = TimeUnit.HOURS.toMillis(12);
            portal.setBulletin(bulletin, new Date(now - halfDay), new Date(now + halfDay));
        }
        portal.start(portalPort);

        final GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser(System.getProperty("smtp.user", "rock@localhost"), System.getProperty("smtp.password", "rock"));
        mail.start();

        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                mail.stop();
                portal.stop();
            }
        }));
        System.out.println("portal (open API, OAuth, bulletin) on http://127.0.0.1:" + portal.getPort()
                + " (bulletin at /bulletin)");
        System.out.println("SMTP (GreenMail) on 127.0.0.1:" + smtpPort);
        Thread.currentThread().join();
    }
}

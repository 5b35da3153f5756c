package com.alibaba.rock;

import com.alibaba.rock.example.ExampleHost;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

import stubs.PortalServer;

/**
 * Starts the stand-in portal and bulletin server and a GreenMail SMTP server once per test run on free loopback
 * ports, and points the example context's settings at them (system properties, so the example host sees them too).
 */
public class StandIns implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    public static PortalServer portal;

    public static GreenMail mail;

    private static String hostUrl;

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        start();
    }

    public static synchronized void start() {
        if (portal != null) {
            return;
        }
        try {
            portal = new PortalServer("rock-app-key", "rock-app-secret");
            portal.start(0);
            ServerSocket socket = new ServerSocket(0);
            int smtpPort = socket.getLocalPort();
            socket.close();
            mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            mail.setUser("rock@localhost", "rock@localhost", "rock");
            mail.start();
            System.setProperty("portal.port", String.valueOf(portal.getPort()));
            System.setProperty("smtp.port", String.valueOf(smtpPort));
            System.setProperty("rock.dataDir", "target/test-data");
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }

    /** The example host, started once on a free loopback port; returns its base URL. */
    public static synchronized String host() throws Exception {
        if (hostUrl == null) {
            start();
            Server server = ExampleHost.start(0);
            hostUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return hostUrl;
    }
}

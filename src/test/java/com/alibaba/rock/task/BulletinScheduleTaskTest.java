/*
 * Checks the bulletin path from the portal feed to the page. BulletinTask fetches notices from a
 * URL and updates the shared BulletinSingleton, and the Bulletin control copies that state into a
 * page context. The portal behind StandIns.portal serves a notice with a start and end time, and
 * the tests place that window before, around or after now. Because the singleton is shared, each
 * test sets hasTips itself before polling.
 */
package com.alibaba.rock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.citrus.turbine.Context;
import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.common.BulletinSingleton;
import com.alibaba.rock.sys.module.control.Bulletin;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BulletinScheduleTaskTest extends ExampleContextTest {

    /**
     * One hour in milliseconds, used to place notice windows relative to now.
     */
    private static final long HOUR = 3600000L;

    @Autowired
    BulletinScheduleTask bulletinScheduleTask;

    @Autowired
    Bulletin bulletinControl;

    @Test
    public void scheduledPollShowsCurrentNoticeOnPage() throws Exception {
        String url = StandIns.host() + "/bulletin.htm";
        long now = System.currentTimeMillis();
        StandIns.portal.setBulletin("系统升级", new Date(now - HOUR), new Date(now + HOUR));
        // Cleared first, so the page can only show a tip after the scheduled poll has set it.
        BulletinSingleton.getInstance().setHasTips(false);
        bulletinScheduleTask.schedule();
        String body = null;
        // The scheduled poll runs in the background, so the page is reread every 50 ms for up to
        // five seconds until a tip appears; if none does, the last body fails the assert.
        for (long deadline = now + 5000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            InputStream in = new URL(url).openStream();
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            if (body.contains("hasTips")) {
                break;
            }
        }
        assertEquals("{\"hasTips\":true,\"bulletin\":\"系统升级\"}", body);
    }

    @Test
    public void pollTakesNoticeOnlyInsideItsWindowAndEmptyFeedClears() {
        // Polls the portal directly, on the port given by the portal.port system property, without
        // scheduling.
        BulletinTask poll = new BulletinTask("http://127.0.0.1:" + System.getProperty("portal.port") + "/bulletin");
        BulletinSingleton tip = BulletinSingleton.getInstance();
        long now = System.currentTimeMillis();
        StandIns.portal.setBulletin("now", new Date(now - HOUR), new Date(now + HOUR));
        poll.run();
        assertTrue(tip.isHasTips());
        assertEquals("now", tip.getMessage());

        // A window that starts an hour from now leaves hasTips false.
        StandIns.portal.setBulletin("later", new Date(now + HOUR), new Date(now + 2 * HOUR));
        poll.run();
        assertFalse(tip.isHasTips());
        // Set to true first, so the past window must actively clear it; the control then adds
        // nothing to the context.
        tip.setHasTips(true);
        StandIns.portal.setBulletin("past", new Date(now - 2 * HOUR), new Date(now - HOUR));
        poll.run();
        Context context = new Context();
        bulletinControl.execute(context);
        assertTrue(context.isEmpty());

        tip.setHasTips(true);
        // A feed with no notice also clears a tip that was set.
        StandIns.portal.clearBulletin();
        poll.run();
        assertFalse(tip.isHasTips());
        context.clear();
        bulletinControl.execute(context);
        assertTrue(context.isEmpty());
    }

    @Test
    public void emptyArrayFromFeedClearsNotice() throws Exception {
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", e -> {
            // Answers with a two-byte empty JSON array, which the poll must treat as having no
            // notice.
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("[]".getBytes());
            e.close();
        });
        feed.start();
        BulletinSingleton.getInstance().setHasTips(true);
        new BulletinTask("http://127.0.0.1:" + feed.getAddress().getPort() + "/").run();
        feed.stop(0);
        assertFalse(BulletinSingleton.getInstance().isHasTips());
    }
}

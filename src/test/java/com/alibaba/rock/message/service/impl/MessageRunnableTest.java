/*
 * Tests MessageRunnable, which takes queued ceres_message rows, sends the due ones through
 * SenderFactory, and writes back a status of success, failed or timeout. Rows are inserted with
 * plain SQL and a chosen gmt_modified age. MessageSenderService's delivered tasks are counted per
 * channel and target to show what was actually sent. Apart from the first test, rows carry
 * is_deleted "y", and run() hands them straight to one pass of the runnable through a
 * MessageServiceImpl whose queue holds only those rows.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.MessageService;
import com.alibaba.rock.message.service.util.SenderFactory;
import com.taobao.messenger.service.MessageSenderService;
import com.taobao.messenger.service.common.Channel;
import com.taobao.messenger.task.MessageTask;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class MessageRunnableTest extends ExampleContextTest {

    @Autowired
    private MessageService messageService;

    @Autowired
    private SenderFactory senderFactory;

    @Autowired
    private MessageSenderService messageSenderService;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Autowired
    private DataSource dataSource;

    @Test
    public void runSendsDueMessageAndWritesSuccess() throws Exception {
        // is_deleted "n" leaves this row visible to the context's own sending loop as well.
        long id = insert("sms", "13904030001", "waiting", 0, 1, null, "n");
        new MessageRunnable(messageService, senderFactory, 0).run();
        // the context's own loop may have taken the row in the meantime; either way it ends sent
        long deadline = System.currentTimeMillis() + 5000;
        while (!"success".equals(row(id).getStatus()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("success", row(id).getStatus());
        // Exactly one SMS task shows the row was sent once, even if both loops saw it.
        assertEquals(1, tasks(Channel.SMS, "13904030001"));
    }

    @Test
    public void failuresCountUpBackOffAndTimeOut() {
        // "not-a-mobile" cannot be sent, so one pass sets status failed and a fail count of 1, and
        // refreshes gmt_modified.
        long failing = insert("sms", "not-a-mobile", "waiting", 0, 1, null, "y");
        // fail count, minutes since the last change, status after the run
        Object[][] cases = {{1, 4, "failed"}, {1, 6, "success"}, {2, 9, "failed"}, {2, 11, "success"},
                {3, 14, "failed"}, {3, 16, "success"}, {0, 25 * 60, "timeout"}};
        // The cases bracket the retry wait. One failure is retried at 6 minutes but not 4, two at
        // 11 but not 9, and three at 16 but not 14. A row last changed 25 * 60 = 1500 minutes ago
        // becomes timeout without being sent.
        Long[] ids = new Long[cases.length + 1];
        ids[0] = failing;
        for (int i = 0; i < cases.length; i++) {
            // Each case gets its own number, 13904030100 up to 13904030106, so its tasks can be
            // counted separately.
            ids[i + 1] = insert("sms", "1390403010" + i, "failed", (Integer) cases[i][0], (Integer) cases[i][1], null, "y");
        }
        long start = System.currentTimeMillis();
        run(ids);

        CeresMessageDo failed = row(failing);
        assertEquals("failed", failed.getStatus());
        assertEquals(1L, failed.getFailcount().longValue());
        // gmt_modified was rewritten during the run; one second of slack is allowed below the
        // start time.
        assertTrue(failed.getGmtModified().getTime() >= start - 1000);
        for (int i = 0; i < cases.length; i++) {
            String expected = (String) cases[i][2];
            assertEquals(Arrays.toString(cases[i]), expected, row(ids[i + 1]).getStatus());
            // Only rows that were sent have a task; rows still waiting out their retry delay and
            // timed-out rows have none.
            assertEquals(Arrays.toString(cases[i]), "success".equals(expected) ? 1 : 0,
                    tasks(Channel.SMS, "1390403010" + i));
        }
    }

    @Test
    public void cronRuleAndClaimElsewhereHoldTheMessage() {
        // "0 0 0 1 1 ? 2099" only matches in 2099, so that row stays waiting. "* * * * * ?"
        // matches every second, so that row is sent. A row already "sending" is left unsent and
        // unchanged.
        long outside = insert("sms", "13904030201", "waiting", 0, 1, "0 0 0 1 1 ? 2099", "y");
        long inside = insert("sms", "13904030202", "waiting", 0, 1, "* * * * * ?", "y");
        long claimed = insert("sms", "13904030203", "sending", 0, 1, null, "y");
        run(outside, inside, claimed);
        assertEquals("waiting", row(outside).getStatus());
        assertEquals(0, tasks(Channel.SMS, "13904030201"));
        assertEquals(1, tasks(Channel.SMS, "13904030202"));
        assertEquals(0, tasks(Channel.SMS, "13904030203"));
        assertEquals("sending", row(claimed).getStatus());
    }

    @Test
    public void everyTypeIsSentEmailOnceOthersPerReceiver() throws Exception {
        // Types are comma-separated. Receivers may be split by ";" or by ",", as the two rows
        // show.
        long mixed = insert("email,wangwang", "mixed-a@rock.test;mixed-b@rock.test", "waiting", 0, 1, null, "y");
        long comma = insert("sms", "13904030301,13904030302", "waiting", 0, 1, null, "y");
        run(mixed, comma);
        assertEquals("success", row(mixed).getStatus());
        assertEquals("success", row(comma).getStatus());
        // wangwang and SMS get one task per receiver, while email goes out as one mail with both
        // addresses in To.
        assertEquals(1, tasks(Channel.WANGWANG, "mixed-a@rock.test"));
        assertEquals(1, tasks(Channel.WANGWANG, "mixed-b@rock.test"));
        assertEquals(1, tasks(Channel.SMS, "13904030301"));
        assertEquals(1, tasks(Channel.SMS, "13904030302"));
        int copies = 0;
        for (MimeMessage mail : StandIns.mail.getReceivedMessages()) {
            // The subject is "due " plus the receivers string, as insert writes it. The server
            // keeps one copy per recipient, which gives two copies.
            if (("due " + "mixed-a@rock.test;mixed-b@rock.test").equals(mail.getSubject())) {
                copies++;
                assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
            }
        }
        assertEquals(2, copies);
    }

    /** One pass of the loop over the given rows only; they are kept off the shared queue by is_deleted. */
    private void run(final Long... ids) {
        // getMessagequeue reloads each row by id when the pass asks for its queue, so the pass
        // sees the rows as they are in the database. autowireBean must inject the service's
        // dependencies before the run, because the service is created outside the context.
        MessageServiceImpl service = new MessageServiceImpl() {
            @Override
            public LinkedList<CeresMessageDo> getMessagequeue() {
                LinkedList<CeresMessageDo> queue = new LinkedList<CeresMessageDo>();
                for (Long id : ids) {
                    queue.add(getMessageById(id));
                }
                return queue;
            }
        };
        beanFactory.autowireBean(service);
        new MessageRunnable(service, senderFactory, 0).run();
    }

    /**
     * The title is "due " plus the receivers string, and gmt_modified is set minutesAgo * 60000 ms
     * in the past.
     */
    private long insert(String type, String receivers, String status, long failcount, long minutesAgo, String rule,
            String deleted) {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("insert into ceres_message (message_type, receivers, title, content, status, failcount, sendrule,"
                + " gmt_modified, is_deleted) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", type, receivers, "due " + receivers,
                "due body", status, failcount, rule, new Timestamp(System.currentTimeMillis() - minutesAgo * 60000),
                deleted);
        // max(id) picks the newest row with these receivers, even when earlier runs left rows with
        // the same value.
        return jdbc.queryForObject("select max(id) from ceres_message where receivers = ?", Long.class, receivers);
    }

    private CeresMessageDo row(long id) {
        return messageService.getMessageById(id);
    }

    /**
     * Delivered tasks pile up over the whole context, so targets must be unique to each test for
     * these counts to hold.
     */
    private int tasks(Channel channel, String target) {
        int count = 0;
        for (MessageTask task : messageSenderService.getDeliveredTasks()) {
            if (task.getChannels().containsKey(channel) && task.getTargets().contains(target)) {
                count++;
            }
        }
        return count;
    }
}

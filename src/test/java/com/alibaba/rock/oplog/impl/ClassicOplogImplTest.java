/*
 * Tests an operation logger that appends one JSON line per `OpObject`. The context bean writes to
 * `oplog/rock-oplog.log` under the `rock.dataDir` system property. A logger configured by hand
 * writes `<appId>-oplog.log` in its `oplogDir`, with `deployMode` derived from the configured
 * mode.
 */
package com.alibaba.rock.oplog.impl;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.oplog.OpLogger;
import com.alibaba.rock.oplog.OpObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

public class ClassicOplogImplTest extends ExampleContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Autowired
    private OpLogger opLogger;

    @Test
    public void logWritesOneEntryWithChangeAndDescription() throws Exception {
        // The log file is shared with other runs, so a unique trace id picks out this test's line;
        // exactly one must match.
        String trace = "trace-" + System.nanoTime();
        OpObject op = new OpObject();
        op.setTraceId(trace);
        op.setOperatorId("000123");
        op.setKey("status");
        op.setOldValue("draft");
        op.setNewValue("submitted");
        op.setOpDesc("submit order");
        opLogger.log(op);
        List<String> entries = Files.readAllLines(new File(System.getProperty("rock.dataDir"), "oplog/rock-oplog.log")
                .toPath()).stream().filter(line -> line.contains(trace)).collect(Collectors.toList());
        assertEquals(1, entries.size());
        // Fields are checked as substrings, so their order within the JSON line does not matter.
        for (String field : new String[] { "\"operatorId\":\"000123\"", "\"opDesc\":\"submit order\"", "\"appId\":\"rock\"",
                "\"opContents\":[{\"key\":\"status\",\"oldValue\":\"draft\",\"newValue\":\"submitted\"}]",
                "\"deployMode\":\"DAILY_LOCAL_ASYNC\"" }) {
            assertTrue(field, entries.get(0).contains(field));
        }
    }

    @Test
    public void onlineModeOnlyForExactValue() throws Exception {
        // Only the exact value `online` gives `ONLINE_LOCAL_ASYNC`; `Online` falls back to
        // `DAILY_LOCAL_ASYNC`. Both loggers append to the same file, in loop order.
        for (String mode : new String[] { "online", "Online" }) {
            ClassicOplogImpl logger = new ClassicOplogImpl();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("appId", "modes");
            properties.put("appName", "modes");
            // App properties supply the `appId` used in the file name and entry. Log properties
            // supply the directory and mode, and `afterPropertiesSet` must follow both setters and
            // precede `log`.
            logger.setAppProperties(properties);
            properties = new HashMap<String, String>();
            properties.put("oplogDir", folder.getRoot().getPath());
            properties.put("deployMode", mode);
            logger.setOpLogProperties(properties);
            logger.afterPropertiesSet();
            logger.log(new OpObject());
        }
        List<String> entries = Files.readAllLines(new File(folder.getRoot(), "modes-oplog.log").toPath());
        assertTrue(entries.get(0).contains("\"deployMode\":\"ONLINE_LOCAL_ASYNC\""));
        assertTrue(entries.get(1).contains("\"deployMode\":\"DAILY_LOCAL_ASYNC\""));
    }
}

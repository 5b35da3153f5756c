/*
 * Fetches /rockMonitor.htm from the running host at StandIns.host() and expects the exact body
 * {"value":"ok"}.
 */
package com.alibaba.rock.example;

import static org.junit.Assert.assertEquals;

import com.alibaba.rock.StandIns;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class ExampleHostTest {

    @Test
    public void hostAnswersMonitorFromDatabase() throws Exception {
        InputStream in = new URL(StandIns.host() + "/rockMonitor.htm").openStream();
        // The "\\A" delimiter makes Scanner return the whole stream as a single token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertEquals("{\"value\":\"ok\"}", body);
    }
}

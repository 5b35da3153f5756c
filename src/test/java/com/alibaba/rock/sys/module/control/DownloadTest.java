/*
 * Calls the downloadList endpoint over HTTP with a URL-encoded JSON list of files and reads the
 * JSON reply. An entry lacking a resourceId must get one, encrypted from its id with the context's
 * IdUtil. A null entry and an existing resourceId must pass through unchanged.
 */
package com.alibaba.rock.sys.module.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.encrypt.IdUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DownloadTest extends ExampleContextTest {

    @Autowired
    private IdUtil idUtil;

    @Test
    public void downloadListGetsEncryptedIdsWhereMissing() throws Exception {
        // Entry 17 has no resourceId, the middle entry is null, and entry 18 already carries one.
        String files = URLEncoder.encode("[{\"id\":17},null,{\"id\":18,\"resourceId\":\"kept\"}]", "UTF-8");
        JsonNode list = new ObjectMapper().readTree(new URL(StandIns.host() + "/downloadList.htm?downloadFiles=" + files)).get("downloadFiles");
        assertEquals(idUtil.aesEncode(17), list.get(0).get("resourceId").asText());
        assertTrue(list.get(1).isNull());
        assertEquals("kept", list.get(2).get("resourceId").asText());
    }
}

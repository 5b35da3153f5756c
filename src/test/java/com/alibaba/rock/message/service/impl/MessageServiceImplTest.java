/*
 * Checks that sendMessage stores one ceres_message row per distinct receiver and reads the rows
 * back with plain SQL by business id 4101. The repeated receiver is stored once and the blank " "
 * entry is dropped. "-" is stored but marked failed, while the other rows wait with a fail count
 * of 0.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dto.MessageSendDTO;
import com.alibaba.rock.message.service.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class MessageServiceImplTest extends ExampleContextTest {

    @Autowired
    private MessageService messageService;

    @Autowired
    private DataSource dataSource;

    @Test
    public void sendMessageStoresOneRowPerDistinctReceiver() {
        // the rule matches only in 2099, so the sending loops leave these rows as they are
        MessageSendDTO dto = new MessageSendDTO("email",
                Arrays.asList("receiver-a@rock.test", "receiver-a@rock.test", " ", "-", "receiver-b@rock.test"), "enqueued title", "enqueued body",
                4101L, "email_tpl", "r_email", new JSONObject(), "0 0 0 1 1 ? 2099");
        assertTrue(messageService.sendMessage(dto));

        // Column keys come back upper-case, as this database reports its column labels.
        List<Map<String, Object>> rows = new JdbcTemplate(dataSource).queryForList(
                "select receivers, status, failcount, title from ceres_message where business_id = ? order by id", 4101L);
        List<String> got = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            assertEquals("enqueued title", row.get("TITLE"));
            got.add(row.get("RECEIVERS") + " " + row.get("STATUS") + " " + row.get("FAILCOUNT"));
        }
        // Rows ordered by id follow each receiver's first appearance in the list.
        assertEquals(Arrays.asList("receiver-a@rock.test waiting 0", "- failed 0", "receiver-b@rock.test waiting 0"), got);
    }
}

/*
 * Sends a web message and reads the stored row from `supplier_web_message` with JDBC. It checks
 * that the receiver becomes `supplierid` and that title and content are rendered from
 * Velocity-style directives before they are stored.
 */
package com.alibaba.rock.message.service.impl;

import static org.junit.Assert.assertEquals;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageDo;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class WebMessageSenderTest extends ExampleContextTest {

    @Autowired
    private WebMessageSender webMessageSender;

    @Autowired
    private DataSource dataSource;

    @Test
    public void storesRowWithRenderedTitleAndContent() {
        CeresMessageDo message = new CeresMessageDo();
        message.setReceivers("4108");
        // The business id is the key the row is later found by; here it equals the receiver.
        message.setBusinessId(4108L);
        message.setContentType("web_notice");
        // `#set` assigns 3 to `$n`, so the title renders as `3 new bids`; `#if(true)` keeps only
        // the first branch, giving `bids open`.
        message.setTitle("#set($n = 3)$n new bids");
        message.setContent("#if(true)bids open#else closed#end");
        webMessageSender.send(message);

        // `queryForMap` throws unless exactly one row matches business id 4108.
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap(
                "select supplierid, content_type, title, content from supplier_web_message where business_id = ?", 4108L);
        // Compared with a `Long`, so the column must come back as a `Long` for `equals` to hold.
        assertEquals(4108L, row.get("supplierid"));
        assertEquals("web_notice", row.get("content_type"));
        assertEquals("3 new bids", row.get("title"));
        assertEquals("bids open", row.get("content"));
    }
}

package com.alibaba.rock.message.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.message.service.MessageService;

import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class MessageSendParamObjectTest extends ExampleContextTest {

    @Autowired
    private MessageService messageService;

    @Autowired
    private DataSource dataSource;

    @Test
    public void templateFillsBlankTitleAndContent() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        for (String n : Arrays.asList("1", "2")) {
            jdbc.update("insert into ceres_message_template (title, content, content_type) values (?, ?, ?)",
                    "J2 title " + n, "J2 content " + n, "j2_notice");
        }
        RockMessageType type = new RockMessageType("j2_notice", "r_app_user_id", Void.class);

        CeresMessageTemplateDo template = messageService.getMessageTemplateByType("j2_notice");
        assertEquals("J2 title 1", template.getTitle());
        assertNull(messageService.getMessageTemplateByType("j2_none"));

        CeresMessageDo blank = MessageHelper.acquireCeresMessageDo(Arrays.asList(7L, null, 8L), 42L, "web", " ", null);
        MessageSendParamObject param = new MessageSendParamObject(blank, template);
        assertEquals(Arrays.asList("7", "8"), param.getReceivers());
        assertSame(type, param.getRockMessageType());
        assertEquals("J2 title 1", param.getCeresMessageDo().getTitle());
        assertEquals("J2 content 1", param.getCeresMessageDo().getContent());

        CeresMessageDo own = MessageHelper.acquireCeresMessageDo(Collections.singletonList(9L), 42L, "web", "Own", "Body");
        param = new MessageSendParamObject(own, template);
        assertEquals("Own", param.getCeresMessageDo().getTitle());
        assertEquals("Body", param.getCeresMessageDo().getContent());
    }
}

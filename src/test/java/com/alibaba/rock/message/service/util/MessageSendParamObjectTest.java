/*
 * Seeds two templates with the same content type. It checks that template lookup returns the first
 * one and returns null for an unknown type. Then it checks that `MessageSendParamObject` drops
 * null receiver ids and turns the rest into strings. A blank title and null content are filled
 * from the template, while a given title and content are kept.
 */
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
        // Both rows share `template_notice`; the lookup below is expected to yield the one
        // inserted first.
        for (String n : Arrays.asList("1", "2")) {
            jdbc.update("insert into ceres_message_template (title, content, content_type) values (?, ?, ?)",
                    "stored title " + n, "stored content " + n, "template_notice");
        }
        // The param object is expected to hand back this very instance for `template_notice`, as
        // the `assertSame` below checks.
        RockMessageType type = new RockMessageType("template_notice", "r_app_user_id", Void.class);

        CeresMessageTemplateDo template = messageService.getMessageTemplateByType("template_notice");
        assertEquals("stored title 1", template.getTitle());
        assertNull(messageService.getMessageTemplateByType("unknown_notice"));

        // Receivers `[7, null, 8]` become `["7", "8"]`. The title `" "` counts as blank and the
        // content is null, so both come from the template.
        CeresMessageDo blank = MessageHelper.acquireCeresMessageDo(Arrays.asList(7L, null, 8L), 42L, "web", " ", null);
        MessageSendParamObject param = new MessageSendParamObject(blank, template);
        assertEquals(Arrays.asList("7", "8"), param.getReceivers());
        assertSame(type, param.getRockMessageType());
        assertEquals("stored title 1", param.getCeresMessageDo().getTitle());
        assertEquals("stored content 1", param.getCeresMessageDo().getContent());

        // With its own title and body, the message keeps them and the template is ignored.
        CeresMessageDo own = MessageHelper.acquireCeresMessageDo(Collections.singletonList(9L), 42L, "web", "Own", "Body");
        param = new MessageSendParamObject(own, template);
        assertEquals("Own", param.getCeresMessageDo().getTitle());
        assertEquals("Body", param.getCeresMessageDo().getContent());
    }
}

/*
 * Tests that BaseDao runs a generic operation by naming a mapper interface class and an entity,
 * and that it fills the entity's stamp fields on the way. The first test calls seven DAO
 * operations against CeresMessageDo, CeresMessageTemplateDo and UploadFileDo rows. A JdbcTemplate
 * on the same DataSource seeds or checks rows directly, so those checks do not depend on the DAO's
 * own read path. The second test shows that naming a mapper which lacks the operation raises
 * DaoException.
 */
package com.alibaba.rock.dal;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDoExample;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.dal.sys.mapper.CeresMessageDoMapperExt;
import com.alibaba.rock.dal.sys.mapper.CeresMessageTemplateDoMapperExt;
import com.alibaba.rock.dal.sys.mapper.UploadFileDoMapperExt;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class DefaultBaseDaoTest extends ExampleContextTest {

    @Autowired
    private BaseDao baseDao;
    @Autowired
    private DataSource dataSource;

    @Test
    public void sevenOperationsThroughMappersWithStamps() throws Exception {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // The nanoTime suffix keeps this run's template row apart from rows left by earlier runs
        // in the same database, so the count by content type below is exactly 1.
        String tag = "dao-" + System.nanoTime();
        CeresMessageDo inserted = message(tag);
        CeresMessageDo selective = message(tag);
        assertEquals(1, baseDao.insert(CeresMessageDoMapperExt.class, inserted));
        assertEquals(1, baseDao.insertSelective(CeresMessageDoMapperExt.class, selective));
        // insertSelective stamps is_deleted "n" and both gmt times onto the object that was passed
        // in, which is why they are read from `selective` after the call.
        assertEquals("n", selective.getIsDeleted());
        assertNotNull(selective.getGmtCreate());
        assertNotNull(selective.getGmtModified());
        // The select works by id only because insert wrote the generated key back into `inserted`.
        // The row then reads back with is_deleted "n", although the entity never set it.
        Object read = baseDao.selectByPrimaryKey(CeresMessageDoMapperExt.class, inserted.getId());
        assertEquals("n", ((CeresMessageDo) read).getIsDeleted());

        // `change` carries only an id and a title, so the selective update touches just that
        // column, and it stamps gmtModified onto `change` itself.
        CeresMessageDo change = new CeresMessageDo();
        change.setId(inserted.getId());
        change.setTitle("changed");
        assertEquals(1, baseDao.updateByPrimaryKeySelective(CeresMessageDoMapperExt.class, change));
        assertNotNull(change.getGmtModified());
        assertEquals("changed", jdbc.queryForObject("select title from ceres_message where id = ?", String.class, change.getId()));

        // The template row is seeded with plain SQL, so countByExample and selectByExample are the
        // only DAO calls that see it; its content_type is the unique tag.
        jdbc.update("insert into ceres_message_template (title, content_type) values (?, ?)", "t", tag);
        CeresMessageTemplateDoExample example = new CeresMessageTemplateDoExample();
        example.createCriteria().andContentTypeEqualTo(tag);
        assertEquals(1, baseDao.countByExample(CeresMessageTemplateDoMapperExt.class, example));
        Object template = baseDao.selectByExample(CeresMessageTemplateDoMapperExt.class, example).get(0);
        assertEquals("t", ((CeresMessageTemplateDo) template).getTitle());

        // An empty UploadFileDo gets its key from insertSelective. The first delete removes one
        // row and the second finds none and returns 0. deleteByPrimaryKey takes the whole entity,
        // not a bare id.
        UploadFileDo file = new UploadFileDo();
        baseDao.insertSelective(UploadFileDoMapperExt.class, file);
        assertEquals(1, baseDao.deleteByPrimaryKey(UploadFileDoMapperExt.class, file));
        assertEquals(0, baseDao.deleteByPrimaryKey(UploadFileDoMapperExt.class, file));
    }

    /**
     * CeresMessageDoMapperExt offers no deleteByPrimaryKey, and the DAO reports the missing method
     * as DaoException rather than a reflection error.
     */
    @Test(expected = DaoException.class)
    public void mapperWithoutTheMethodGivesDaoException() throws Exception {
        baseDao.deleteByPrimaryKey(CeresMessageDoMapperExt.class, message("undeletable"));
    }

    /**
     * Builds a message with status "held" and a fail count of 0; the id stays null until an insert
     * fills it.
     */
    private static CeresMessageDo message(String title) {
        CeresMessageDo message = new CeresMessageDo();
        message.setTitle(title);
        message.setStatus("held");
        message.setFailcount(0L);
        return message;
    }
}

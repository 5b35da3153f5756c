/*
 * Checks the MyBatis second-level cache stored in Tair. A repeated mapper query is answered from
 * the cache even after the row changes underneath it, and deleting the mapper's entry sends the
 * next query to the database. put, get, remove, size and clear must behave as the assertions fix
 * them for both MCTairCache and MybatisTairCache. Cached objects are compared field by field with
 * reflectionEquals.
 */
package com.alibaba.rock.cache;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDoExample;
import com.alibaba.rock.dal.sys.mapper.CeresMessageTemplateDoMapperExt;
import com.taobao.tair.impl.mc.MultiClusterExtendTairManager;

import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class MybatisTairCacheTest extends ExampleContextTest {

    @Autowired
    private CeresMessageTemplateDoMapperExt mapper;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private MultiClusterExtendTairManager tairManager;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    @Autowired
    private MCTairCache mcTairCache;

    @Test
    public void secondQueryIsAnsweredFromTairAsTheSameObjects() {
        // A content type unique to this run keeps rows from other tests and earlier runs out of
        // the query.
        String type = "cached-" + System.nanoTime();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("insert into ceres_message_template (title, content_type) values (?, ?)", "first", type);
        List<CeresMessageTemplateDo> first = mapper.selectByExample(example(type));
        // The update goes through JDBC rather than the mapper, so MyBatis does not flush its cache
        // and the next select still returns the title "first".
        jdbc.update("update ceres_message_template set title = ? where content_type = ?", "second", type);
        List<CeresMessageTemplateDo> cached = mapper.selectByExample(example(type));
        // same class and fields, with the title from before the change
        assertTrue(EqualsBuilder.reflectionEquals(first.get(0), cached.get(0)));
        // Deleting the entry under 33 and the mapper's class name removes the cached results, so
        // the next select reads "second" from the table.
        tairManager.delete(33, CeresMessageTemplateDoMapperExt.class.getName());
        assertEquals("second", mapper.selectByExample(example(type)).get(0).getTitle());
    }

    @Test
    public void cacheOperationsAsWritten() {
        // mcTairCache must be the very instance MyBatis registered as rock-mc-cache.
        assertSame(mcTairCache, sqlSessionFactory.getConfiguration().getCache("rock-mc-cache"));
        CeresMessageTemplateDo value = new CeresMessageTemplateDo();
        value.setGmtCreate(new Date());
        // A MybatisTairCache with a fresh id starts with no entries left over from other runs.
        for (Cache cache : new Cache[] { mcTairCache, new MybatisTairCache("cache-" + System.nanoTime()) }) {
            cache.clear();
            cache.putObject("a", "x");
            cache.putObject("b", value);
            assertEquals(2, cache.getSize());
            assertTrue(EqualsBuilder.reflectionEquals(value, cache.getObject("b")));
            // removeObject returns 0 for a key that is present and null for one already removed.
            assertEquals(0, cache.removeObject("b"));
            assertNull(cache.getObject("b"));
            assertNull(cache.removeObject("b"));
            assertEquals(1, cache.getSize());
            cache.clear();
            assertNull(cache.getObject("a"));
        }
        try {
            // An Integer is not serialized data, so deSerialize must reject it with a
            // CacheException.
            SerializeUtil.deSerialize(42);
            fail();
        } catch (CacheException expected) {
        }
    }

    /**
     * Criteria that match only rows of the given content type.
     */
    private static CeresMessageTemplateDoExample example(String type) {
        CeresMessageTemplateDoExample example = new CeresMessageTemplateDoExample();
        example.createCriteria().andContentTypeEqualTo(type);
        return example;
    }
}

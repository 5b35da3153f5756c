/*
 * Checks that rows written two ways get the same audit defaults: through a BaseEntityDataMap
 * subclass handed to SimpleJdbcInsert as plain column values, and through an UploadFileDo passed
 * through BaseEntityStub.setCreator and the mapper's insertSelective. Each row is read back by
 * primary key and must show creator and modifier test and is_deleted n.
 */
package com.alibaba.rock.unittest.database;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.dal.sys.mapper.UploadFileDoMapperExt;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class BaseEntityDataMapTest extends ExampleContextTest {

    @SuppressWarnings("serial")
    static class UploadFileDataMap extends BaseEntityDataMap {
    }

    @Autowired
    private DataSource dataSource;
    @Autowired
    private UploadFileDoMapperExt mapper;

    @Test
    public void dataMapRowAndStubbedDoGetDefaultAuditColumns() {
        UploadFileDataMap map = new UploadFileDataMap();
        long sequence = map.getSequence();
        // Two calls must give different values, so getSequence hands out a new number on each
        // call.
        assertNotEquals(sequence, map.getSequence());
        // Only FILE_NAME is set here, so the audit columns checked below must come from the map
        // itself.
        map.put("FILE_NAME", "file-" + sequence);
        // The generated id column comes back as the key and is used to read the row through the
        // mapper.
        Number id = new SimpleJdbcInsert(dataSource).withTableName("upload_file").usingGeneratedKeyColumns("id")
                .executeAndReturnKey(map);
        assertAudited(mapper.selectByPrimaryKey(id.longValue()));

        UploadFileDo file = new UploadFileDo();
        // setCreator must return the very object it was given.
        assertSame(file, BaseEntityStub.setCreator(file));
        mapper.insertSelective(file);
        assertAudited(mapper.selectByPrimaryKey(file.getId()));
    }

    private static void assertAudited(UploadFileDo row) {
        assertEquals("test", row.getCreator());
        assertEquals("test", row.getModifier());
        assertEquals("n", row.getIsDeleted());
    }
}

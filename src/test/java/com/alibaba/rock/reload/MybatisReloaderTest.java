/*
 * Tests a reloader that watches a directory of mapper XML and re-parses changed files into the
 * live `SqlSessionFactory`. `watch` copies a compiled mapper into a temporary folder, points the
 * reloader at that folder and starts it; `stopWatching` destroys it after each test. Reloading is
 * asynchronous, so each check polls through `await` until the expected value or a 10 second
 * deadline. The `finally` blocks restore the original XML and wait for it, so later tests in the
 * shared context see the original SQL.
 */
package com.alibaba.rock.reload;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDoExample;
import com.alibaba.rock.dal.sys.mapper.CeresMessageTemplateDoMapperExt;
import com.alibaba.rock.dal.sys.mapper.MonitorMapperExt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class MybatisReloaderTest extends ExampleContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    @Autowired
    private MonitorMapperExt monitor;
    @Autowired
    private CeresMessageTemplateDoMapperExt templates;
    @Autowired
    private DataSource dataSource;

    /**
     * JUnit makes a new test instance per test, so each test gets its own reloader.
     */
    private MybatisReloader reloader = new MybatisReloader();

    @Test
    public void changedMapperTakesEffectAndOtherRootsAreLeftAlone() throws Exception {
        Path xml = watch("MonitorMapperExt.xml");
        String original = new String(Files.readAllBytes(xml));
        try {
            // The mapper's SQL literal `'ok'` is swapped, so the query result shows which version
            // is loaded.
            write(xml, original.replace("'ok'", "'reloaded'"));
            assertEquals("reloaded", await(() -> monitor.selectMonitor(), "reloaded"));
            // Other.xml has a `sqlMap` root instead of `mapper` and would return `'bad'`; the
            // reloader is expected to leave it alone.
            write(xml.resolveSibling("Other.xml"),
                    "<sqlMap>" + original.substring(original.indexOf("<mapper")).replace("'ok'", "'bad'") + "</sqlMap>");
            // once this later file is loaded, the watcher has passed Other.xml
            write(xml.resolveSibling("Probe.xml"), original.replace(MonitorMapperExt.class.getName(), "reload.Probe"));
            assertEquals(true, await(() -> sqlSessionFactory.getConfiguration().hasStatement("reload.Probe.selectMonitor"), true));
            // Had Other.xml been loaded, this would now return `bad`.
            assertEquals("reloaded", monitor.selectMonitor());
        } finally {
            write(xml, original);
            // Waits for the restore to take effect before the next test runs.
            assertEquals("ok", await(() -> monitor.selectMonitor(), "ok"));
        }
    }

    @Test
    public void changedMapperWithCacheTakesEffectAndKeepsItsOtherStatements() throws Exception {
        // A unique content type keeps the two inserted rows apart from any other rows.
        String type = "reload-" + System.nanoTime();
        new JdbcTemplate(dataSource).update("insert into ceres_message_template (title, content_type) values (?, ?), (?, ?)",
                "first", type, "second", type);
        CeresMessageTemplateDoExample example = new CeresMessageTemplateDoExample();
        example.createCriteria().andContentTypeEqualTo(type);
        Path xml = watch("CeresMessageTemplateDoMapperExt.xml");
        String original = new String(Files.readAllBytes(xml));
        try {
            // Reversing the order makes `second` the first row, which shows the new SQL is live.
            write(xml, original.replace("order by id", "order by id desc"));
            assertEquals("second", await(() -> templates.selectByExample(example).get(0).getTitle(), "second"));
            // The count statement from the same mapper must still work after the reload and see
            // both rows.
            assertEquals(2, await(() -> templates.countByExample(example), 2));
        } finally {
            write(xml, original);
            assertEquals("first", await(() -> templates.selectByExample(example).get(0).getTitle(), "first"));
        }
    }

    @Test
    public void changedMapperWithSelectKeyAndNestedMapTakesEffect() throws Exception {
        Path xml = watch("MonitorMapperExt.xml");
        // `head` is everything before `<mapper`, such as the XML declaration and doctype, reused
        // so Key.xml parses with the same header.
        String head = new String(Files.readAllBytes(xml)).split("<mapper")[0];
        // The file is written twice. The second pass checks that a reload replaces an existing
        // `reload.Key.add!selectKey` statement, not only a first load, while the mapper also holds
        // a result map with a nested association.
        for (String sql : new String[] {"select 1", "select 2"}) {
            write(xml.resolveSibling("Key.xml"), head + "<mapper namespace='reload.Key'><resultMap id='r' type='map'>"
                    + "<association property='a' javaType='map'/></resultMap><insert id='add'><selectKey "
                    + "keyProperty='id' resultType='long'>" + sql + "</selectKey>insert into t</insert></mapper>");
            assertEquals(sql, await(() -> sqlSessionFactory.getConfiguration()
                    .getMappedStatement("reload.Key.add!selectKey").getBoundSql(null).getSql(), sql));
        }
    }

    @After
    public void stopWatching() throws Exception {
        reloader.destroy();
    }

    /**
     * Reads the mapper from `target/classes`, so compiled resources must exist. The factory and
     * folder must be set before `afterPropertiesSet` starts watching.
     */
    private Path watch(String mapperFile) throws Exception {
        Path xml = folder.getRoot().toPath().resolve(mapperFile);
        Files.copy(Paths.get("target/classes/com/alibaba/rock/dal/sys/mapper/" + mapperFile), xml);
        reloader.setSqlSessionFactory(sqlSessionFactory);
        reloader.setMonitorLocation(folder.getRoot().getPath());
        reloader.afterPropertiesSet();
        return xml;
    }

    private static void write(Path file, String text) throws Exception {
        // `Files.write` truncates and rewrites the file, using the platform default charset.
        Files.write(file, text.getBytes());
    }

    /**
     * Polls every 20 ms. It returns the last value read even after the deadline, so the caller's
     * `assertEquals` shows the actual value.
     */
    private static Object await(Callable<Object> read, Object expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        Object value;
        while (!expected.equals(value = call(read)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return value;
    }

    /**
     * A `RuntimeException` thrown while a mapper is half reloaded becomes its string, which never
     * equals the expected value, so polling continues; checked exceptions still propagate.
     */
    private static Object call(Callable<Object> read) throws Exception {
        try {
            return read.call();
        } catch (RuntimeException e) {
            return e.toString();
        }
    }
}

/*
 * Exercises the project's small helpers: StaticResourceUtil's versioned links to files under
 * target/htdocs, work-number padding and comparison in CommonUtil, PropertiesUtil's reading and
 * writing of flat JSON strings, and MessageUtil's splitting, joining, null handling and Velocity
 * templates. Only StaticResourceUtil comes from the Spring context; the other helpers are called
 * statically.
 */
package com.alibaba.rock.util;

import static org.junit.Assert.*;

import com.alibaba.rock.ExampleContextTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.velocity.VelocityContext;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CommonUtilTest extends ExampleContextTest {

    @Autowired
    private StaticResourceUtil staticResourceUtil;

    @Test
    public void includeAppendsLengthAndModifiedOnceAndCachesIt() throws Exception {
        // The nanoTime suffix gives a path that no earlier run can have cached, since include must
        // keep its first answer.
        String path = "/script-" + System.nanoTime() + ".js";
        File file = new File("target/htdocs" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "var a;".getBytes());
        // The expected link carries the size in bytes and the last-modified millis, e.g. the
        // 6-byte text gives ?v=6.<millis>.
        String versioned = path + "?v=" + file.length() + "." + file.lastModified();
        assertEquals(versioned, staticResourceUtil.include(path));
        // The file grows to 10 bytes, yet the same link must come back, so the first result is
        // cached; the extra first argument "2" does not change it.
        Files.write(file.toPath(), "var a = 1;".getBytes());
        assertEquals(versioned, staticResourceUtil.include("2", path));
        // A file that does not exist gets size and time 0, so the link ends in v=0.0.
        assertEquals(path + "x?v=0.0", staticResourceUtil.include(path + "x"));
    }

    @Test
    public void workNumbersArePaddedTrimmedAndCompared() {
        // Plain digits are left-padded with zeros to six characters, a number with letters stays
        // as it is, and blank input gives null.
        assertEquals("000123", CommonUtil.toShortWorkNo("123"));
        assertEquals("WB12", CommonUtil.toShortWorkNo("WB12"));
        assertNull(CommonUtil.toShortWorkNo(" "));
        // Leading zeros are removed from 000123, while the five-character 00123 is returned
        // unchanged.
        assertEquals("123", CommonUtil.toFullWorkNo("000123"));
        assertEquals("00123", CommonUtil.toFullWorkNo("00123"));
        // Comparison ignores zero padding; two nulls count as equal, but a null and a value never
        // do.
        assertTrue(CommonUtil.isWorkNoEqual("123", "000123"));
        assertTrue(CommonUtil.isWorkNoEqual(null, null));
        assertFalse(CommonUtil.isWorkNoEqual(null, "123") || CommonUtil.isWorkNoEqual("123", null));
        assertFalse(CommonUtil.isWorkNoEqual("000123", "000124"));
    }

    @Test
    public void propertiesJsonReadAndWritten() {
        assertNull(PropertiesUtil.getValue(" ", "a"));
        assertEquals("1", PropertiesUtil.getValue("{\"a\":1}", "a"));
        // Starting from null yields a new object; a new key is appended after the existing ones,
        // an existing key is overwritten in place, and values are stored as strings.
        String json = PropertiesUtil.putValue(null, "a", "1");
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", PropertiesUtil.putValue(json, "b", "2"));
        assertEquals("{\"a\":\"3\"}", PropertiesUtil.putValue(json, "a", "3"));
        // Empty text parses to an empty object, while text that is not JSON gives null rather than
        // throwing.
        assertTrue(PropertiesUtil.parse("").isEmpty());
        assertEquals("x", PropertiesUtil.parse("{\"b\":\"x\"}").getString("b"));
        assertNull(PropertiesUtil.parse("not json"));
    }

    @Test
    public void splitJoinNullValuesAndTemplates() throws Exception {
        // Empty and blank pieces are dropped when splitting.
        assertEquals(Arrays.asList("a", "b"), MessageUtil.getSplitListFromString("a,, ,b", ","));
        assertEquals("a,b", MessageUtil.fromString2StringUnion(Arrays.asList("a", "b"), ","));
        assertEquals("a;b", MessageUtil.convertArrayToSplitStr(Arrays.asList("a", "b"), ";"));
        // Null entries are skipped when longs are turned into strings.
        assertEquals(Arrays.asList("1", "3"), MessageUtil.convertLonglist2String(Arrays.asList(1L, null, 3L)));
        // Both null and the literal text NULL become the empty string.
        assertEquals("", MessageUtil.getNotNullValue(null) + MessageUtil.getNotNullValue("NULL"));
        VelocityContext context = new VelocityContext();
        context.put("name", "Rock");
        assertEquals("Hello Rock", MessageUtil.praseTemplateToString("Hello $name", context));
    }
}

/*
 * Tests TfsServiceFacadeImpl built by hand and then autowired from the test context, so the buffer
 * size and URL prefixes can be set before the context's dependencies are injected. With a 16-byte
 * buffer, a 15-byte upload is stored in one call and gets an id starting with T. A 40-byte upload
 * is streamed and gets an id starting with L. Both kinds read back whole, and a deleted file reads
 * as null.
 */
package com.alibaba.rock.storage.facade.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class TfsServiceFacadeImplTest extends ExampleContextTest {

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Test
    public void smallFileSavedInOneCallLargeStreamedBothReadBackAndDeleted() throws Exception {
        TfsServiceFacadeImpl tfs = new TfsServiceFacadeImpl();
        // A 16-byte buffer means 15 bytes fit in one read, while 40 bytes take three reads of 16,
        // 16 and 8.
        tfs.setTfsInputStreamBuffer(16);
        tfs.setTfsSmallFileHttpUrl("http://small/");
        tfs.setTfsBigFileHttpUrl("http://big/");
        // Injects the context's collaborators into the hand-built instance after the setters have
        // run.
        beanFactory.autowireBean(tfs);
        byte[] small = "fifteen bytes..".getBytes();
        byte[] large = "forty bytes, streamed in three buffers..".getBytes();
        Map<String, Object> savedSmall = tfs.createFile("s.txt", "txt", new ByteArrayInputStream(small));
        Map<String, Object> savedLarge = tfs.createFile("l.txt", "txt", new ByteArrayInputStream(large));
        String smallId = (String) savedSmall.get("tfsId");
        String largeId = (String) savedLarge.get("tfsId");
        assertEquals(15, savedSmall.get("size"));
        assertEquals(40, savedLarge.get("size"));
        assertTrue(smallId.startsWith("T") && largeId.startsWith("L"));
        try (InputStream smallIn = tfs.readFile(smallId); InputStream largeIn = tfs.readFile(largeId)) {
            assertArrayEquals(small, IOUtils.toByteArray(smallIn));
            assertArrayEquals(large, IOUtils.toByteArray(largeIn));
        }
        // getUrl picks the prefix from the size it is passed: 15 gives the small URL and 16 the
        // big one, matching the buffer size.
        assertEquals("http://small/" + smallId, tfs.getUrl(smallId, 15));
        assertEquals("http://big/" + largeId, tfs.getUrl(largeId, 16));
        assertTrue(tfs.delete(largeId));
        // After delete, readFile returns null rather than throwing.
        assertNull(tfs.readFile(largeId));
    }

    @Test
    public void streamReadInPartsIsStoredWhole() throws Exception {
        TfsServiceFacadeImpl tfs = new TfsServiceFacadeImpl();
        tfs.setTfsInputStreamBuffer(16);
        beanFactory.autowireBean(tfs);
        byte[] data = "a stream read in two parts, longer than the buffer".getBytes();
        // The first part yields only 10 bytes, fewer than the buffer, before the second continues;
        // the full size and readback show a short read is not taken as the end of input.
        Map<String, Object> saved = tfs.createFile("p.txt", "txt", new SequenceInputStream(
                new ByteArrayInputStream(data, 0, 10), new ByteArrayInputStream(data, 10, data.length - 10)));
        assertEquals(data.length, saved.get("size"));
        try (InputStream in = tfs.readFile((String) saved.get("tfsId"))) {
            assertArrayEquals(data, IOUtils.toByteArray(in));
        }
    }
}

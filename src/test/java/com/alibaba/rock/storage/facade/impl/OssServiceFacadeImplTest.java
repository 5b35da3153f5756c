/*
 * Exercises OssServiceFacadeImpl against a local directory. The oss() helper points the endpoint
 * at a JUnit temporary folder, so bucket "b" becomes the subdirectory folder/b and each stored
 * object becomes a file there. Each test builds a fresh facade from that helper and changes one or
 * two setters. It then checks results through the facade's own read, metadata, URL and delete
 * calls and also directly on disk. The helper turns encoding on, so a test that compares raw bytes
 * on disk switches it off first.
 */
package com.alibaba.rock.storage.facade.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.openservices.oss.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OssServiceFacadeImplTest {

    /**
     * Nine bytes; the size test sets fileMaxSize to exactly this length, so one more byte crosses
     * the limit.
     */
    private static final byte[] DATA = "oss plain".getBytes();

    /**
     * A fresh directory for each test, so files written by one test never show up in another's
     * listings.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createMakesMissingBucketAndRefusesFilesOverMaxSize() throws Exception {
        OssServiceFacadeImpl oss = oss();
        oss.setFileMaxSize(DATA.length);
        // With checkBucket left at its default, this first upload is expected to create the
        // missing bucket directory.
        oss.createFile("a.txt", "txt", new ByteArrayInputStream(DATA), DATA.length);
        assertTrue(new File(folder.getRoot(), "b").isDirectory());
        try {
            // The declared length is 10 while the limit is 9, so the call must throw before
            // anything is written.
            oss.createFile("b.txt", "txt", new ByteArrayInputStream(DATA), DATA.length + 1);
            fail("over fileMaxSize");
        } catch (Exception e) {
            // Two entries still present means the refused upload left neither data nor metadata
            // behind.
            assertEquals(2, new File(folder.getRoot(), "b").list().length); // a.txt and its metadata only
        }
        OssServiceFacadeImpl unchecked = oss();
        unchecked.setDefaultBucketName("absent");
        // With the bucket check off, nothing creates "absent", so the upload is expected to fail
        // and the directory to stay missing.
        unchecked.setCheckBucket(false);
        try {
            unchecked.createFile("c.txt", "txt", new ByteArrayInputStream(DATA), DATA.length);
            fail("bucket not checked");
        } catch (Exception e) {
            assertFalse(new File(folder.getRoot(), "absent").exists());
        }
    }

    @Test
    public void formatRequiredSetsContentTypeFromExtensionOtherwiseUserMetadata() throws Exception {
        OssServiceFacadeImpl oss = oss();
        oss.setFormatRequired(true);
        // Under formatRequired the id keeps the original extension lower-cased (.pptx), and the
        // content type follows that extension rather than the passed "ppt".
        String id = (String) oss.createFile("Deck.PPTX", "ppt", new ByteArrayInputStream(DATA), DATA.length).get("ossFileId");
        assertTrue(id, id.endsWith(".pptx"));
        assertEquals("application/x-ppt", oss.getFileMetadata(id).getContentType());
        oss.setFormatRequired(false);
        // Without formatRequired no content type is set, and the original name, case intact, goes
        // into user metadata under "filename".
        id = (String) oss.createFile("Deck.PPTX", "ppt", new ByteArrayInputStream(DATA), DATA.length).get("ossFileId");
        ObjectMetadata meta = oss.getFileMetadata(id);
        assertNull(meta.getContentType());
        assertEquals("Deck.PPTX", meta.getUserMetadata().get("filename"));
    }

    @Test
    public void plainFileUnderDefaultFilePathReadsSizesUrlsAndDeletes() throws Exception {
        OssServiceFacadeImpl oss = oss();
        oss.setEncode(false);
        oss.setDefaultFilePath("docs");
        String id = (String) oss.createFile("a.txt", "txt", new ByteArrayInputStream(DATA), DATA.length).get("ossFileId");
        // defaultFilePath becomes a subdirectory inside the bucket, giving folder/b/docs/<id>.
        File stored = new File(folder.getRoot(), "b/docs/" + id);
        assertArrayEquals(DATA, Files.readAllBytes(stored.toPath()));
        try (InputStream in = oss.readFile(id)) {
            assertArrayEquals(DATA, IOUtils.toByteArray(in));
        }
        assertEquals(DATA.length, oss.getFileMetadata(id).getContentLength());
        // With no ossFileHttpUrl configured, getUrl yields an empty string, not null.
        assertEquals("", oss.getUrl(id));
        oss.setOssFileHttpUrl("http://files/get.htm");
        assertEquals("http://files/get.htm?resourceId=" + id, oss.getUrl(id));
        // The two-argument form appends the bucket as a second query parameter after resourceId.
        assertEquals("http://files/get.htm?resourceId=" + id + "&bucketName=b", oss.getUrl("b", id));
        assertTrue(oss.delete(id));
        assertFalse(stored.exists());
    }

    @Test
    public void metadataLeavesTheObjectClosed() throws Exception {
        OssServiceFacadeImpl oss = oss();
        String id = (String) oss.createFile("a.txt", "txt", new ByteArrayInputStream(DATA), DATA.length).get("ossFileId");
        oss.getFileMetadata(id);
        String stored = new File(folder.getRoot(), "b/" + id).getCanonicalPath();
        // Walks this process's open descriptors under /proc; any link that resolves to the stored
        // file means getFileMetadata left a stream open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(stored, fd.getCanonicalPath());
        }
    }

    private OssServiceFacadeImpl oss() {
        OssServiceFacadeImpl oss = new OssServiceFacadeImpl();
        oss.setEndpoint(folder.getRoot().getPath());
        oss.setOssKey("k");
        oss.setOssSecret("s");
        oss.setDefaultBucketName("b");
        oss.setEncode(true);
        oss.setEncodeKey("e");
        return oss;
    }
}

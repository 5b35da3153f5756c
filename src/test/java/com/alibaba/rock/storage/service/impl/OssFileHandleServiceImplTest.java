/*
 * Uploads through OssFileHandleServiceImpl using the context's configuration, which stores bucket
 * "rock" under target/test-data/oss. It then checks the encoded file on disk, the readback, the
 * size the size service reports, and deletion through the facade. An empty upload is expected to
 * return null.
 */
package com.alibaba.rock.storage.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.facade.OssServiceFacade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class OssFileHandleServiceImplTest extends ExampleContextTest {

    @Autowired
    private OssFileHandleServiceImpl ossFileHandleService;

    @Autowired
    private OssFileSizeServiceImpl ossFileSizeService;

    @Autowired
    private OssServiceFacade ossServiceFacade;

    @Test
    public void uploadStoresEncodedFileThatReadsBackSizesAndDeletes() throws Exception {
        // 32 bytes: exactly two 16-byte blocks.
        byte[] data = "oss file, two AES blocks of data".getBytes();
        UploadFileDo file = ossFileHandleService.uplaod("Plan.pdf", data.length, new ByteArrayInputStream(data));
        assertEquals("OSS", file.getStorageType());
        assertEquals("Plan.pdf", file.getFileName());
        // An OSS upload's url is expected to be empty; the read below goes through the resource
        // id.
        assertEquals("", file.getUrl());
        File stored = new File("target/test-data/oss/rock", file.getResourceId());
        byte[] encoded = Files.readAllBytes(stored.toPath());
        // The encoded length is the input rounded down to whole 16-byte blocks plus one more
        // block, so 32 bytes of data give 48 on disk.
        assertEquals(data.length / 16 * 16 + 16, encoded.length);
        // The first 32 stored bytes differ from the input, so the content is not kept in plain
        // form.
        assertFalse(Arrays.equals(data, Arrays.copyOf(encoded, data.length)));
        try (InputStream in = ossFileHandleService.downloadByUrl(file.getUrl(), file.getResourceId())) {
            assertArrayEquals(data, IOUtils.toByteArray(in));
        }
        // The size service reports the stored, encoded length (48), not the original 32.
        assertEquals(encoded.length, ossFileSizeService.getUploadFileSize(file));
        assertTrue(ossServiceFacade.delete(file.getResourceId()));
        assertFalse(stored.exists());
        assertNull(ossFileHandleService.uplaod("empty.pdf", 0, new ByteArrayInputStream(new byte[0])));
    }
}

/*
 * Uploads through the context's NasFileHandleServiceImpl and checks the returned record. It then
 * reads the bytes back both by the record's url and by its resource id. A blank file name is
 * expected to give null rather than a record.
 */
package com.alibaba.rock.storage.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.UploadFileDo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class NasFileHandleServiceImplTest extends ExampleContextTest {

    @Autowired
    private NasFileHandleServiceImpl nasFileHandleService;

    @Test
    public void uploadedFileReadsBackByUrlAndId() throws Exception {
        byte[] data = "nas data".getBytes("UTF-8");
        UploadFileDo file = nasFileHandleService.uplaod("Scan.PNG", "scan", new ByteArrayInputStream(data));
        assertEquals("NAS", file.getStorageType());
        assertEquals("Scan.PNG", file.getFileName());
        // The stored name starts with the business type and an underscore and ends with the
        // lower-cased extension, so "Scan.PNG" with type "scan" gives scan_….png.
        assertTrue(file.getUrl(), file.getUrl().startsWith("scan_") && file.getUrl().endsWith(".png"));
        // The second argument is null here; the url alone locates the NAS file.
        try (InputStream byUrl = nasFileHandleService.downloadByUrl(file.getUrl(), null);
                InputStream byId = nasFileHandleService.downloadByFileId(file.getResourceId())) {
            assertArrayEquals(data, IOUtils.toByteArray(byUrl));
            assertArrayEquals(data, IOUtils.toByteArray(byId));
        }
        assertNull(nasFileHandleService.uplaod(" ", "scan", new ByteArrayInputStream(data)));
    }
}

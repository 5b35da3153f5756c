/*
 * Tests the Download screen both over HTTP and by calling execute directly with mock request and
 * response beans from the context. row() inserts a record with a storage type, resource id and
 * file name and returns its id. execute receives that id encrypted and must stream the stored
 * bytes from NAS, TFS or OSS. Success means no redirect and matching bytes in the response, while
 * a tampered or unknown id must redirect to the 404 page.
 */
package com.alibaba.rock.sys.module.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.Navigator;
import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.encrypt.IdUtil;
import com.alibaba.rock.storage.facade.OssServiceFacade;
import com.alibaba.rock.storage.facade.TfsServiceFacade;
import com.alibaba.rock.storage.service.UploadFileService;
import com.alibaba.rock.storage.service.impl.NasFileHandleServiceImpl;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DownloadTest extends ExampleContextTest {

    private static final byte[] DATA = "download data".getBytes();

    @Autowired
    private Download download;

    @Autowired
    private UploadFileService uploadFileService;

    @Autowired
    private NasFileHandleServiceImpl nasFileHandleService;

    @Autowired
    private TfsServiceFacade tfsServiceFacade;

    @Autowired
    private OssServiceFacade ossServiceFacade;

    @Autowired
    private IdUtil idUtil;

    @Autowired
    private MockHttpServletRequest request;

    @Autowired
    private MockHttpServletResponse response;

    @Test
    public void downloadServesNasFileOverHostAndWritesOplog() throws Exception {
        // The NAS upload's record is saved as returned, so its storage type and url carry into the
        // row the download looks up.
        UploadFileDo file = uploadFileService.insertTmpUploadFile(nasFileHandleService.uplaod("manual.txt", "manual", new ByteArrayInputStream(DATA)), null);
        String resourceId = idUtil.aesEncode(file.getId());
        HttpURLConnection c = get("/download.htm?resourceId=" + resourceId);
        assertEquals("attachment; filename=\"manual.txt\"", c.getHeaderField("Content-Disposition"));
        assertArrayEquals(DATA, IOUtils.toByteArray(c.getInputStream()));
        JsonNode entry = null;
        // Keeps the last log line that mentions this resource id, so entries earlier runs appended
        // to the same log are ignored.
        for (String line : Files.readAllLines(new File("target/test-data/oplog/rock-oplog.log").toPath())) {
            entry = line.contains(resourceId) ? new ObjectMapper().readTree(line) : entry;
        }
        // The encrypted id is logged as opItem and the plain row id as opItemId.
        assertEquals(resourceId, entry.get("opItem").asText());
        assertEquals(String.valueOf(file.getId()), entry.get("opItemId").asText());
        assertEquals("download", entry.get("opContents").get(0).get("key").asText());
    }

    @Test
    public void downloadReadsTfsBlankAndOssByStorageType() throws Exception {
        String tfsId = (String) tfsServiceFacade.createFile("t.txt", "txt", new ByteArrayInputStream(DATA)).get("tfsId");
        assertDownloads(row("TFS", tfsId, "t.txt"), DATA);
        // A null storage type is expected to be served as TFS, since only the TFS id is stored.
        assertDownloads(row(null, tfsId, "b.txt"), DATA);
        String ossId = (String) ossServiceFacade.createFile("o.txt", "txt", new ByteArrayInputStream(DATA), DATA.length).get("ossFileId");
        assertDownloads(row("OSS", ossId, "o.txt"), DATA);
    }

    @Test
    public void downloadTakesFixedKeyIdFromOutsideAndEncodesNameForIe() throws Exception {
        long id = row("TFS", (String) tfsServiceFacade.createFile("f.txt", "txt", new ByteArrayInputStream(DATA)).get("tfsId"), "报告 1.txt");
        IdUtil fixed = new IdUtil();
        fixed.setAesKey("rock-fix-key");
        request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0)");
        Navigator nav = new Navigator();
        // With "partner" as the second argument, execute must accept an id encrypted by this
        // separately keyed IdUtil instead of the context's one.
        download.execute(fixed.aesEncode(id), "partner", new Context(), nav);
        assertNull(nav.getRedirectLocation());
        assertArrayEquals(DATA, response.getContentAsByteArray());
        // The IE 11 user agent makes the name percent-encoded UTF-8, with the space as %20 rather
        // than +.
        assertEquals("attachment; filename=\"%E6%8A%A5%E5%91%8A%201.txt\"", response.getHeader("Content-Disposition"));
    }

    @Test
    public void downloadRedirectsTamperedIdAndUnknownRowTo404() throws Exception {
        String resourceId = idUtil.aesEncode(row("NAS", "none", "n.txt"));
        // Changing only the first character keeps the length but guarantees the ciphertext differs
        // from the valid one.
        String tampered = (resourceId.charAt(0) == 'A' ? "B" : "A") + resourceId.substring(1);
        // Both the tampered id and a well-formed id with no row behind it must end in the same 302
        // to /404.htm.
        for (String id : new String[] {tampered, idUtil.aesEncode(987654321L)}) {
            HttpURLConnection c = get("/download.htm?resourceId=" + id);
            assertEquals(302, c.getResponseCode());
            assertTrue(c.getHeaderField("Location").endsWith("/404.htm"));
        }
    }

    private void assertDownloads(long id, byte[] data) {
        Navigator nav = new Navigator();
        download.execute(idUtil.aesEncode(id), null, new Context(), nav);
        assertNull(nav.getRedirectLocation());
        assertArrayEquals(data, response.getContentAsByteArray());
    }

    private long row(String storageType, String resourceId, String fileName) {
        UploadFileDo file = new UploadFileDo();
        file.setStorageType(storageType);
        file.setResourceId(resourceId);
        file.setFileName(fileName);
        // The creator is a fixed name; only the returned id is used by callers.
        return uploadFileService.insertTmpUploadFile(file, "u16").getId();
    }

    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.host() + path).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible.
        c.setInstanceFollowRedirects(false);
        return c;
    }
}

/*
 * Tests TfsFileHandleServiceImpl from the test context. An upload returns a TFS record whose url
 * is the small-file prefix plus the id, and that record reads back by id. downloadByUrl is checked
 * against a local HTTP server, which must return the served bytes, and against a file: URI, which
 * must give null.
 */
package com.alibaba.rock.storage.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TfsFileHandleServiceImplTest extends ExampleContextTest {

    private static final byte[] DATA = "tfs data".getBytes();

    @Autowired
    private TfsFileHandleServiceImpl tfsFileHandleService;

    @Test
    public void uploadedFileReadsBackById() throws Exception {
        UploadFileDo file = tfsFileHandleService.uplaod("Notes.TXT", "notes", new ByteArrayInputStream(DATA));
        assertEquals("TFS", file.getStorageType());
        // The eight-byte upload is expected to get the small-file prefix.
        assertEquals("http://127.0.0.1/tfs/small/" + file.getResourceId(), file.getUrl());
        try (InputStream in = tfsFileHandleService.downloadByFileId(file.getResourceId())) {
            assertArrayEquals(DATA, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void downloadByUrlReadsHttpAndRefusesOtherProtocols() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            // The fixed length sent with the headers equals DATA, so the client reads exactly
            // those bytes before the exchange closes.
            exchange.sendResponseHeaders(200, DATA.length);
            exchange.getResponseBody().write(DATA);
            exchange.close();
        });
        server.start();
        try (InputStream in = tfsFileHandleService.downloadByUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/f", null)) {
            assertArrayEquals(DATA, IOUtils.toByteArray(in));
        } finally {
            // Stopped in finally so the port is released even if the read fails.
            server.stop(0);
        }
        // pom.xml is a file that exists, so a null result shows the file: protocol itself is
        // refused, not a missing file.
        assertNull(tfsFileHandleService.downloadByUrl(new File("pom.xml").toURI().toString(), null));
    }
}

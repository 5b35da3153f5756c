/*
 * Posts hand-built multipart requests to upload.json and reads the JSON reply. A good upload must
 * report no error and answer with an encrypted resource id. It must also insert an upload_file row
 * holding the form fields and store the bytes as a NAS file under target/test-data/nas. A refused
 * upload must carry hasError true, the expected message and null content.
 */
package com.alibaba.rock.sys.module.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.StandIns;
import com.alibaba.rock.encrypt.IdUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class UploadRpcTest extends ExampleContextTest {

    @Autowired
    private IdUtil idUtil;

    @Autowired
    private DataSource dataSource;

    @Test
    public void uploadStoresOnNasInsertsRowAndAnswersEncryptedId() throws Exception {
        byte[] data = "contract upload".getBytes("UTF-8");
        // The Windows-style path checks that only the part after the last backslash is kept as
        // file_name.
        JsonNode answer = post("C:\\docs\\contract.txt", data, "appUserId", "uploader", "status", "save", "businessId", "1515", "businessType", "contract");
        assertEquals("false", answer.get("hasError").asText());
        long id = idUtil.aesDecode(answer.get("content").get("resourceId").asText());
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap("select * from upload_file where id = ?", id);
        assertEquals("contract.txt", row.get("file_name"));
        assertEquals("save", row.get("status"));
        // The column comes back as a long, so it is compared with 1515L.
        assertEquals(1515L, row.get("business_id"));
        assertEquals("contract", row.get("business_type"));
        assertEquals("uploader", row.get("creator"));
        assertEquals("NAS", row.get("storage_type"));
        // The row's url is the file name relative to the NAS root, so joining it to that directory
        // finds the stored bytes.
        assertArrayEquals(data, Files.readAllBytes(new File("target/test-data/nas", (String) row.get("url")).toPath()));
    }

    @Test
    public void uploadRefusesMissingOversizedAndForbiddenFiles() throws Exception {
        // A request with no fileInput part at all, only a status field, must get the empty-file
        // message.
        assertRefused(post(null, null, "status", "save"), "上传文件不能为空,请确认");
        // One byte over 1 MiB with fileMaxSize 1 must be refused with the size message naming the
        // 1M limit.
        assertRefused(post("big.txt", new byte[1024 * 1024 + 1], "fileMaxSize", "1"), "上传文件大小超过1M,请重试");
        // A one-byte .exe is refused on its suffix alone.
        assertRefused(post("run.exe", new byte[1]), "非法文件格式!");
    }

    private static void assertRefused(JsonNode answer, String message) {
        assertEquals("true", answer.get("hasError").asText());
        assertEquals(message, answer.get("errors").get(0).get("message").asText());
        assertTrue(answer.get("content").isNull());
    }

    /**
     * Builds the body with boundary b0: each name/value pair becomes a form-data part, then comes
     * the optional file part named fileInput, then the closing boundary. fields must hold an even
     * number of entries, or fields[i + 1] runs past the end.
     */
    private static JsonNode post(String fileName, byte[] data, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        if (fileName != null) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"fileInput\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write("--b0--\r\n".getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.host() + "/upload/upload.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        c.getOutputStream().write(body.toByteArray());
        // Reading the input stream sends the request; an error status would throw here, so every
        // case, refused ones included, expects a JSON reply.
        return new ObjectMapper().readTree(c.getInputStream());
    }
}

/*
 * Runs UploadFileService against the test database. insert() creates rows through
 * insertTmpUploadFile, and ids() reduces result lists to their ids so that order can be compared.
 * The first test shows that defaults are filled in and that selectUploadFiles returns only saved
 * rows matching both business id and type. The second test pins down which file suffixes
 * isValidFormat accepts.
 */
package com.alibaba.rock.storage.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.rock.ExampleContextTest;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.encrypt.IdUtil;
import com.alibaba.rock.storage.service.UploadFileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class UploadFileServiceImplTest extends ExampleContextTest {

    @Autowired
    private UploadFileService uploadFileService;

    @Autowired
    private IdUtil idUtil;

    @Test
    public void recordsAreInsertedUpdatedAndSelectedAsSavedFilesOfTheirBusiness() {
        // A null status and a blank creator are expected to become "upload" and "SYSTEM".
        UploadFileDo tmp = uploadFileService.getUploadFileById(insert(null, 18L, "invoice").getId());
        assertEquals("upload", tmp.getStatus());
        assertEquals("SYSTEM", tmp.getCreator());
        UploadFileDo saved = insert("save", 18L, "invoice");
        insert("save", 18L, "invoice-other");
        insert("save", 19L, "invoice");
        // Of the three saved rows, only one matches both 18 and "invoice"; the temp row is still
        // "upload" and is left out.
        assertEquals(Arrays.asList(saved.getId()), ids(uploadFileService.selectUploadFiles(18L, "invoice")));
        UploadFileDo change = new UploadFileDo();
        change.setId(tmp.getId());
        change.setStatus("save");
        uploadFileService.updateUploadFile(change);
        // Once its status is "save", tmp joins the result and, being inserted first, comes before
        // saved.
        assertEquals(Arrays.asList(tmp.getId(), saved.getId()), ids(uploadFileService.selectUploadFiles(18L, "invoice")));
        // listUploadFileById returns rows in the order of the ids given, not in id order.
        assertEquals(Arrays.asList(saved.getId(), tmp.getId()), ids(uploadFileService.listUploadFileById(Arrays.asList(saved.getId(), tmp.getId()))));
        // A null business id or a blank business type gives an empty list.
        assertTrue(uploadFileService.selectUploadFiles(null, "invoice").isEmpty());
        assertTrue(uploadFileService.selectUploadFiles(18L, " ").isEmpty());
        // selectEncryptUploadFile returns the row id encrypted, and decoding it with the same
        // IdUtil gives the id back.
        assertEquals(saved.getId().longValue(), idUtil.aesDecode(uploadFileService.selectEncryptUploadFile(saved.getId())));
    }

    @Test
    public void suffixCheckAllowsListedSuffixesAndNamesWithoutOne() {
        // The suffix check ignores case, and names with no suffix or an empty one after the dot
        // pass.
        for (String name : new String[] {"a.dot", "b.PDF", "c.txt", "no-suffix", "d."}) {
            assertTrue(name, uploadFileService.isValidFormat(name));
        }
        // Only the whole final suffix counts: "ot" and "do" fail although they are pieces of the
        // allowed "dot", and "d.txt.jsp" is judged on "jsp".
        for (String name : new String[] {"a.exe", "b.do", "c.ot", "d.txt.jsp"}) {
            assertFalse(name, uploadFileService.isValidFormat(name));
        }
    }

    private UploadFileDo insert(String status, Long businessId, String businessType) {
        UploadFileDo file = new UploadFileDo();
        file.setStatus(status);
        file.setBusinessId(businessId);
        file.setBusinessType(businessType);
        // Rows without a status also get a blank creator, to exercise the "SYSTEM" default; the
        // other rows get "clerk".
        return uploadFileService.insertTmpUploadFile(file, status == null ? " " : "clerk");
    }

    private static List<Long> ids(List<UploadFileDo> files) {
        List<Long> ids = new ArrayList<Long>();
        for (UploadFileDo file : files) {
            ids.add(file.getId());
        }
        return ids;
    }
}

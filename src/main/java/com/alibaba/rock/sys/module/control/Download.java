/*
 * Fills in an encrypted "resourceId" on each entry of the context's "downloadFiles" JSON array
 * that lacks one, encoding the entry's numeric "id" with the injected id utility. Entries are
 * changed in place, so whatever later reads the same array from the context sees the new keys. A
 * missing, non-array or empty value ends the call with no changes.
 */
package com.alibaba.rock.sys.module.control;

import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.Navigator;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.encrypt.IdUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 为下载文件列表中缺少resourceId的文件补充加密后的resourceId
 */
public class Download {

    @Autowired(required = false)
    private IdUtil idUtil;

    @Autowired
    private HttpServletResponse response;

    @Autowired
    private HttpServletRequest request;

    public void execute(Context context, Navigator nav) {
        if (!context.containsKey("downloadFiles")) {
            return;
        }

        Object object = context.get("downloadFiles");
        if (object == null || !(object instanceof JSONArray)) {
            return;
        }
        JSONArray downloadFiles = (JSONArray) object;
        if (downloadFiles == null || downloadFiles.isEmpty()) {
            return;
        }

        Iterator<Object> it = downloadFiles.iterator();
        while (it.hasNext()) {
            // The cast assumes every array element is a JSON object; any other element type throws
            // ClassCastException and stops the loop.
            JSONObject downloadFile = (JSONObject) it.next();
            if (downloadFile == null || downloadFile.containsKey("resourceId")) {
                continue;
            }

            // Entries that already carry a resourceId are skipped above, so existing ids are never
            // re-encoded; getLongValue gives 0 when "id" is absent, so such an entry is encoded
            // from id 0.
            downloadFile.put("resourceId", idUtil.aesEncode(downloadFile.getLongValue("id")));
        }
    }
}

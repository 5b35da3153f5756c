/*
 * Prepares a download filename for a response header, choosing the encoding by User-Agent.
 */
package com.alibaba.rock.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * 上传下载工具
 */
public class UploadUtil {

    /**
     * 下载文件名编码：IE系浏览器用URL编码，其他浏览器用UTF-8字节
     */
    public static String getFilename(HttpServletRequest request, String name) throws UnsupportedEncodingException {
        // A null request is treated like a request without a User-Agent.
        String agent = request == null ? null : request.getHeader("User-Agent");
        if (agent != null && (agent.contains("MSIE") || agent.contains("Trident") || agent.contains("Edge"))) {
            // URLEncoder writes spaces as +, so they are turned into %20: "a b.txt" gives
            // "a%20b.txt".
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        }
        // Each UTF-8 byte becomes one ISO-8859-1 char, so a header written as Latin-1 carries the
        // original UTF-8 bytes.
        return new String(name.getBytes("UTF-8"), "ISO-8859-1");
    }
}

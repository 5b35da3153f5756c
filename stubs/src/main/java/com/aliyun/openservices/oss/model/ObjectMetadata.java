/* Stand-in for the OSS client's object metadata: content type, length, user metadata and headers. */
package com.aliyun.openservices.oss.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contentType;
    private long contentLength;
    private final Map<String, String> userMetadata = new LinkedHashMap<String, String>();
    private final Map<String, Object> headers = new LinkedHashMap<String, Object>();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void addUserMetadata(String key, String value) {
        userMetadata.put(key, value);
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }

    /**
     * Only serialized into .meta here, so a non-Serializable value fails putObject; the real
     * client sends headers over HTTP.
     */
    public void setHeader(String key, Object value) {
        headers.put(key, value);
    }
}

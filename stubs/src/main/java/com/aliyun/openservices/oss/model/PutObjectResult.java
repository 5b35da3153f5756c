/* Stand-in for the OSS client's upload result: the ETag (hex MD5) of the stored bytes. */
package com.aliyun.openservices.oss.model;

public class PutObjectResult {

    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}

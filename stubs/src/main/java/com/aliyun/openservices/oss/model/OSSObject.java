/* Stand-in for the OSS client's stored object: its content stream and metadata. */
package com.aliyun.openservices.oss.model;

import java.io.InputStream;

public class OSSObject {

    private final InputStream objectContent;
    private final ObjectMetadata objectMetadata;

    public OSSObject(InputStream objectContent, ObjectMetadata objectMetadata) {
        this.objectContent = objectContent;
        this.objectMetadata = objectMetadata;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }
}

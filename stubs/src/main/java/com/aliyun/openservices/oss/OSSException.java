/* Stand-in for the OSS client's error: a missing bucket or object, or a failed local read/write. */
package com.aliyun.openservices.oss;

public class OSSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}

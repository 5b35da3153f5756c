/* Stand-in for the operation-log collector's error: an entry could not be written. */
package com.alibaba.oplog.collector.client;

public class OPLogCollectException extends Exception {

    private static final long serialVersionUID = 1L;

    public OPLogCollectException(String message) {
        super(message);
    }

    public OPLogCollectException(String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in for the operation-log collector's change entry: a key with its old and new value. */
package com.alibaba.oplog.collector.client;

public class OpContent {

    private final String key;
    private final String oldValue;
    private final String newValue;

    public OpContent(String key, String oldValue, String newValue) {
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getKey() {
        return key;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }
}

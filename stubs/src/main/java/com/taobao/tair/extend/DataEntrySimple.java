/* Stand-in for the Tair cache client's value entry, as returned by hget. */
package com.taobao.tair.extend;

public class DataEntrySimple {

    private final Object value;

    public DataEntrySimple(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

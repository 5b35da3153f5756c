/* Stand-in for the Tair cache client's numeric entry, as returned by hlen. */
package com.taobao.tair.extend;

public class DataEntryLong {

    private final Long value;

    public DataEntryLong(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}

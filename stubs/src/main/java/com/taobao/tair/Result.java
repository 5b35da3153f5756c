/* Stand-in for the Tair cache client's result: a result code with the value read. */
package com.taobao.tair;

public class Result<T> {

    private final ResultCode rc;
    private final T value;

    public Result(ResultCode rc, T value) {
        this.rc = rc;
        this.value = value;
    }

    public boolean isSuccess() {
        return rc.isSuccess();
    }

    public T getValue() {
        return value;
    }

    public ResultCode getRc() {
        return rc;
    }
}

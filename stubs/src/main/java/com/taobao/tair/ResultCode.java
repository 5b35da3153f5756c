/* Stand-in for the Tair cache client's result code: a numeric code with a message. */
package com.taobao.tair;

public class ResultCode {

    public static final ResultCode SUCCESS = new ResultCode(0, "success");
    public static final ResultCode DATANOTEXSITS = new ResultCode(1, "data not exist");
    public static final ResultCode INVALIDARG = new ResultCode(2, "invalid argument");

    private final int code;
    private final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}

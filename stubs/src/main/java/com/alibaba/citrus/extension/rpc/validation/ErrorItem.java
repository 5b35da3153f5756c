/* Stand-in for the web framework's RPC error item. */
package com.alibaba.citrus.extension.rpc.validation;

public class ErrorItem {

    private final String type;
    private final String code;
    private final String message;

    private ErrorItem(String type, String code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public static ErrorItem create(String type, String code, String message) {
        return new ErrorItem(type, code, message);
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/* Stand-in for the web framework's RPC error context: the errors met while answering one request. */
package com.alibaba.citrus.extension.rpc.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrorContext {

    /** The type of the error the framework adds when a request's CSRF token is wrong. */
    public static final String CSRF_TOKEN_ERROR = "CSRF_TOKEN_ERROR";

    private final List<ErrorItem> errors = new ArrayList<ErrorItem>();

    public void addError(ErrorItem item) {
        errors.add(item);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public boolean hasCSRFTokenError() {
        for (ErrorItem item : errors) {
            if (CSRF_TOKEN_ERROR.equals(item.getType())) {
                return true;
            }
        }
        return false;
    }

    public Iterator<ErrorItem> getErrrors() {
        return errors.iterator();
    }
}

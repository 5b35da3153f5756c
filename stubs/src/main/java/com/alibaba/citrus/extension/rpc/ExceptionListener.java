/* Stand-in for the web framework's RPC exception hook. */
package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

public interface ExceptionListener {

    void onException(RPCRequestContext requestContext, ErrorContext errorContext, Throwable exception);
}

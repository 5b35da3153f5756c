/* Stand-in for the web framework's RPC result hook: turns a module's return value into the answer. */
package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

public interface RPCResultGenerator {

    Object generate(Object result, RPCRequestContext requestContext, ErrorContext errorContext);
}

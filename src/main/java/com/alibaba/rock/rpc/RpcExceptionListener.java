/*
 * Logs each exception raised while handling an RPC request, together with the request URL and
 * stack trace. It leaves the error context and the result unchanged.
 */
package com.alibaba.rock.rpc;

import com.alibaba.citrus.extension.rpc.ExceptionListener;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcExceptionListener implements ExceptionListener {
	static final Logger logger = LoggerFactory.getLogger(RpcExceptionListener.class);

	@Override
	public void onException(RPCRequestContext requestContext, ErrorContext errorContext, Throwable exception) {
		String url = requestContext.getUrl();
		logger.error("rpc handle " + url + " erorr", exception);
	}

}

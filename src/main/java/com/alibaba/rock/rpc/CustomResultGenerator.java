/*
 * Shapes each RPC return value. A CSRF token is read from the session when the request checks CSRF
 * and found no token error. The result is then thrown or returned bare for URLs containing "ntfe",
 * returned bare when resultformat=flat, and otherwise wrapped in GenericWebRPCResult with the
 * error flag, error items and token.
 */
package com.alibaba.rock.rpc;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.RPCResultGenerator;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.citrus.turbine.util.CsrfToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomResultGenerator implements RPCResultGenerator {
	public static final String RESULT_FORMAT = "resultformat";
	public static final String RESULT_FORMAT_FLAT = "flat";

	public Object generate(Object result, RPCRequestContext requestContext, ErrorContext errorContext) {
		String csrfToken = null;
		if (requestContext.isCheckCSRF() && !errorContext.hasCSRFTokenError()) {
			csrfToken = CsrfToken.getLongLiveTokenInSession(requestContext.getRequest().getSession());
		}

		// A null result skips this branch even on an ntfe URL and falls through to the format
		// check below.
		if (null != result && requestContext.getUrl().contains("ntfe")) {
			// 如果是ntfe 请求，有错误时直接抛出异常
			if (errorContext.hasError()) {
				throw new NTFERpcException("ntfe error ");
			} else {
				return result;
			}
		}

		String resultFormat = requestContext.getRequest().getParameter(RESULT_FORMAT);
		// The comparison ignores case, so resultformat=FLAT also returns the bare result, while a
		// missing parameter gets the wrapper.
		if (resultFormat == null || !resultFormat.equalsIgnoreCase(RESULT_FORMAT_FLAT)) {
			return new GenericWebRPCResult(result, csrfToken, errorContext);
		}
		return result;
	}

	public static class GenericWebRPCResult {
		public GenericWebRPCResult(Object resultContent, String csrfToken, ErrorContext errorContext) {
			this.hasError = errorContext.hasError();
			// Content is dropped whenever the error context reports an error, so callers see
			// either content or errors.
			if (!this.hasError) {
				this.content = resultContent;
			}
			this.csrfToken = csrfToken;
			Iterator<ErrorItem> errorIter = errorContext.getErrrors();
			if (errorIter != null) {
				this.errors = new ArrayList<ErrorItem>();
				while (errorIter.hasNext()) {
					this.errors.add(errorIter.next());
				}
				// An iterator with no items leaves errors null rather than an empty list.
				if (this.errors.isEmpty())
					this.errors = null;
			}
		}

		private boolean hasError;

		private List<ErrorItem> errors;

		private String csrfToken;

		private Object content;

		public boolean isHasError() {
			return hasError;
		}

		public List<ErrorItem> getErrors() {
			return errors;
		}

		public String getCsrfToken() {
			return csrfToken;
		}

		public Object getContent() {
			return content;
		}
	}
}

/*
 * Unchecked version of the client API exception, so callers need not declare it. Its single
 * constructor requires a cause and a Response, and fixes debugOnlyLog to false, so isDebugOnlyLog
 * always returns false.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ws.rs.core.Response;

public class ClientApiOperationRuntimeException extends RuntimeException implements ClientApiException {

	private static final long serialVersionUID = -3846386213431513570L;
	private final Response response;
	private final boolean debugOnlyLog;

	public ClientApiOperationRuntimeException(final String msg, final Throwable ex, final Response response) {
		super(msg, ex);
		this.response = response;
		this.debugOnlyLog = false;
	}

	@Override
	public Response getResponse() {
		return response;
	}

	@Override
	public boolean isDebugOnlyLog() {
		return debugOnlyLog;
	}
}

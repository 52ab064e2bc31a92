/*
 * Works like ClientApiOperationException, but is declared with rollback = false, so an EJB that
 * throws it leaves the current transaction active. It carries the Response to send and a
 * debug-only logging flag. Two constructors fix the flag to false, and two let the caller set it,
 * each with or without a cause.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

@ApplicationException(rollback = false)
public class ClientApiOperationNoRollbackException extends Exception implements ClientApiException {

	private static final long serialVersionUID = 4197990052728768436L;
	private final Response response;
	private final boolean debugOnlyLog;

	public ClientApiOperationNoRollbackException(final String msg, final Throwable ex, final Response response) {
		super(msg, ex);
		this.response = response;
		this.debugOnlyLog = false;
	}

	public ClientApiOperationNoRollbackException(final String msg, final Response response) {
		super(msg);
		this.response = response;
		this.debugOnlyLog = false;
	}

	/**
	 * The only form that takes both a cause and an explicit debug-only flag.
	 */
	public ClientApiOperationNoRollbackException(final String msg, final Throwable ex, final Response response, final boolean debugOnlyLog) {
		super(msg, ex);
		this.response = response;
		this.debugOnlyLog = debugOnlyLog;
	}

	public ClientApiOperationNoRollbackException(final String msg, final Response response, final boolean debugOnlyLog) {
		super(msg);
		this.response = response;
		this.debugOnlyLog = debugOnlyLog;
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

/*
 * Checked client API failure that carries the JAX-RS Response to return and a flag saying whether
 * it should be logged only at debug level. Thrown from an EJB, it marks the transaction for
 * rollback. Two constructors fix the flag to false; only the third lets the caller choose it.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

@ApplicationException(rollback = true)
public class ClientApiOperationException extends Exception implements ClientApiException {

	private static final long serialVersionUID = 4197990052728768436L;
	/**
	 * Final and set once in every constructor; it may be null if the caller passes null.
	 */
	private final Response response;
	private final boolean debugOnlyLog;

	public ClientApiOperationException(final String msg, final Throwable ex, final Response response) {
		super(msg, ex);
		this.response = response;
		this.debugOnlyLog = false;
	}
	
	public ClientApiOperationException(final String msg, final Response response) {
		super(msg);
		this.response = response;
		this.debugOnlyLog = false;
	}
	
	public ClientApiOperationException(final String msg, final Response response, final boolean debugOnlyLog) {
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

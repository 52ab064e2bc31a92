/*
 * Contract for exceptions that carry a ready HTTP Response and a debug-only logging flag.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ws.rs.core.Response;

public interface ClientApiException {
	public Response getResponse();
	public boolean isDebugOnlyLog();
}

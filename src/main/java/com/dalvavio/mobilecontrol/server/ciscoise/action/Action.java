/*
 * Serves three POST endpoints under /action. Each one forwards the raw authorization header and
 * the request body bytes to the injected action bean, then returns whatever Response the bean
 * builds. Any exception from the bean is logged and becomes an empty HTTP 500, so callers never
 * see a stack trace. When debug logging is on, each call first logs the request headers,
 * parameters and path info, with the authorization value masked.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.action;

import com.dalvavio.mobilecontrol.server.ciscoise.CiscoISEActionBean;

import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Request scoped, so the injected servlet request belongs to the call being served.
 */
@RequestScoped
@Named("Action")
@Path("/action")
public class Action {

  private static final Logger LOGGER = Logger.getLogger(Action.class);

  @Context
  private HttpServletRequest request;

  @Inject
  private CiscoISEActionBean ciscoISEActionBean;

  @POST
  @Path("/pin_lock")
  public Response actionPinLock(@HeaderParam("authorization") final String auth, final byte[] data) {
    LOGGER.debug("actionPinLock()");
    // The check avoids walking all headers and parameters when debug output would be dropped
    // anyway.
    if (LOGGER.isDebugEnabled()) {
      logRequest();
    }
    Response response = null;
    try {
      response = ciscoISEActionBean.actionPinLock(auth, data);
    } catch (Exception e) {
      LOGGER.error("could not handle post request", e);
      // No body is sent, and the exception detail stays in the server log only.
      response = Response.serverError().build();
    }
    return response;
  }

  @POST
  @Path("/corporate_wipe")
  public Response actionDecomission(@HeaderParam("authorization") final String auth, final byte[] data) {
    LOGGER.debug("actionDecomission()");
    if (LOGGER.isDebugEnabled()) {
      logRequest();
    }
    Response response = null;
    try {
      // Delegates unchanged; the bean decides what the body must contain.
      response = ciscoISEActionBean.actionDecomission(auth, data);
    } catch (Exception e) {
      LOGGER.error("could not handle post request", e);
      response = Response.serverError().build();
    }
    return response;
  }

  @POST
  @Path("/full_wipe")
  public Response actionWipe(@HeaderParam("authorization") final String auth, final byte[] data) {
    LOGGER.debug("actionWipe()");
    if (LOGGER.isDebugEnabled()) {
      logRequest();
    }
    Response response = null;
    try {
      response = ciscoISEActionBean.actionWipe(auth, data);
    } catch (Exception e) {
      LOGGER.error("could not handle post request", e);
      response = Response.serverError().build();
    }
    return response;
  }

  /**
   * Logs every header by value, except the authorization header passed to the actions, whose value
   * is masked.
   */
  void logRequest() {
    logHttpHeaders(request);
    logParameters(request);
    LOGGER.debug("requested path is \"" + request.getPathInfo() + "\"");
  }

  void logHttpHeaders(HttpServletRequest request) {
    Enumeration<String> enumeration = request.getHeaderNames();
    String headerName = null;
    LOGGER.debug("Http header: ");
    while (enumeration.hasMoreElements()) {
      headerName = enumeration.nextElement();
      // Compared ignoring case because servlet containers may report header names in any case.
      if ("authorization".equalsIgnoreCase(headerName)) {
        LOGGER.debug(headerName + ": ****");
      } else {
        LOGGER.debug(headerName + ": " + request.getHeader(headerName));
      }
    }
  }

  /**
   * Logs only the first value of each parameter, since getParameter returns one value for a
   * multi-valued name.
   */
  void logParameters(HttpServletRequest request) {
    Enumeration<String> enumeration = request.getParameterNames();
    String paramName = null;
    LOGGER.debug("Http Params: ");
    while (enumeration.hasMoreElements()) {
      paramName = enumeration.nextElement();
      LOGGER.debug(paramName + ": " + request.getParameter(paramName));
    }
  }

}

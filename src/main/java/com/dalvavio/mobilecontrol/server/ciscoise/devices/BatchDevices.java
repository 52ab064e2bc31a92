/*
 * Serves two POST lookups under /batchdevices, one selecting devices by compliance and one by MAC
 * addresses. Each takes a paging value and an attribute filter from the path, plus the
 * authorization header and the raw body. Both forward everything to the injected batch devices
 * bean and return its Response, and any exception becomes a logged, empty HTTP 500. With debug
 * logging on, the headers (authorization masked), parameters and path info are logged first.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import com.dalvavio.mobilecontrol.server.ciscoise.CiscoISEBatchDevicesBean;

import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@RequestScoped
@Named("BatchDevices")
@Path("/batchdevices")
public class BatchDevices {

  private static final Logger LOGGER = Logger.getLogger(BatchDevices.class);

  @Context
  private HttpServletRequest request;

  @Inject
  private CiscoISEBatchDevicesBean ciscoISEBatchDevicesBean;

  /**
   * For example, /5/compliance/imei binds paging 5 and attribute filter imei. A non-numeric paging
   * segment fails JAX-RS conversion before this method runs.
   */
  @POST
  @Path("/{paging}/compliance/{attributefilter}")
  public Response getDevicesByCompliance(@PathParam("paging") final int paging, @PathParam("attributefilter") final String attributeFilter,
      @HeaderParam("authorization") final String auth, final byte[] data) {
    LOGGER.debug("getDevicesByCompliance()");
    if (LOGGER.isDebugEnabled()) {
      logRequest();
    }

    Response response = null;
    try {
      // The argument order here is auth, paging, filter, body, which differs from the order in the
      // path.
      response = ciscoISEBatchDevicesBean.getDevicesByCompliance(auth, paging, attributeFilter, data);
    } catch (Exception e) {
      LOGGER.error("could not handle post request", e);
      response = Response.serverError().build();
    }
    return response;
  }

  @POST
  @Path("/{paging}/macaddress/{attributefilter}")
  public Response getDevicesByMacaddresses(@PathParam("paging") final int paging, @PathParam("attributefilter") final String attributeFilter,
      @HeaderParam("authorization") final String auth, final byte[] data) {
    LOGGER.debug("getDevicesByMacaddresses()");
    if (LOGGER.isDebugEnabled()) {
      logRequest();
    }
    Response response;
    try {
      // Same delegation as the compliance lookup, with the body passed as raw bytes for the bean
      // to parse.
      response = ciscoISEBatchDevicesBean.getDevicesByMacaddresses(auth, paging, attributeFilter, data);
    } catch (Exception e) {
      LOGGER.error("could not handle post request", e);
      response = Response.serverError().build();
    }

    return response;

  }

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
      // The authorization name is masked in any casing.
      LOGGER.debug(headerName + ": " + ("authorization".equalsIgnoreCase(headerName) ? "***" : request.getHeader(headerName)));
    }
  }

  void logParameters(HttpServletRequest request) {
    Enumeration<String> enumeration = request.getParameterNames();
    String paramName = null;
    LOGGER.debug("Http Params: ");
    while (enumeration.hasMoreElements()) {
      paramName = enumeration.nextElement();
      // Only the first value of a repeated parameter is logged.
      LOGGER.debug(paramName + ": " + request.getParameter(paramName));
    }
  }

}

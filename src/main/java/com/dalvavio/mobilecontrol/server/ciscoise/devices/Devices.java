/*
 * Exposes HTTP GET endpoints under /devices that pass paging, query criteria, an attribute filter
 * and the raw authorization header to the injected CiscoISEDevicesBean, which builds the actual
 * Response. Each handler follows the same order: optionally dump the request to the debug log,
 * delegate to the bean, and turn any exception into an empty 500 response. Three handlers take
 * their inputs from path segments, while the root handler reads them from query parameters of the
 * injected request.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import com.dalvavio.mobilecontrol.server.ciscoise.CiscoISEDevicesBean;

import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Jax-rs webservice for the Cisco ISE device queries.
 * Request:
 * /devices/^page^/compliance/^true^/^params^
 * /devices/^page^/macaddress/^00-00-00-00-00-00^/^params^
 */
@RequestScoped
@Named("Devices")
@Path("/devices")
public class Devices {

    private static final Logger LOGGER = Logger.getLogger(Devices.class);

    /**
     * url parameter for defining the returned page
     */
    public static final String REQUEST_PARAMETER_PAGING = "paging";
    
    /**
     * Query parameter names read only by getDevices; the paging name doubles as the path parameter
     * name of the other handlers.
     */
    public static final String REQUEST_PARAMETER_QUERY_CRITERIA = "querycriteria";
    
    public static final String REQUEST_PARAMETER_CRIERIA_VALUE = "value";
    
    public static final String REQUEST_PARAMETER_FILTER = "filter";
    
    /**
     * Injected by JAX-RS for each request of this request-scoped class; getDevices and the logging
     * helpers read it, so they only work while a request is being served.
     */
    @Context
    private HttpServletRequest request;
    
    @Inject 
    private CiscoISEDevicesBean ciscoISEBean;

    public Devices() {
    }
    
    /**
     * Each {name} template matches one path segment, so /devices/2/compliance/true/x lands here
     * while /devices/2/x goes to getDevicesByAttributeFilter. The compliance segment becomes true
     * only for "true" in any case, otherwise false; a non-numeric paging segment is rejected by
     * the runtime with 404 before this method runs.
     */
    @GET
    @Path("/{paging}/compliance/{compliance}/{attributefilter}")
    public Response getDevicesByCompliance(@PathParam(REQUEST_PARAMETER_PAGING) final int paging,
                                           @PathParam("compliance") final boolean compliance,
                                           @PathParam("attributefilter") final String attributeFilter,
                                           @HeaderParam("authorization") final String auth) {
        LOGGER.debug("getDevicesByCompliance()");
        // The guard avoids enumerating every header and parameter when debug output is off.
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            // The header value reaches the bean unchanged, including its scheme prefix; the bean
            // decides authorization and the response status.
            response = ciscoISEBean.getDevicesByCompliance(auth, paging, compliance, attributeFilter);
        } catch(Exception e) {
            LOGGER.error("could not handle get request", e);
            // Catching Exception keeps failures from reaching the container; the client gets a
            // bare 500 without a body, and the cause appears only in the error log.
            response = Response.serverError().build();
        }
        return response;
    }

    @GET
    @Path("/{paging}/macaddress/{macaddress}/{attributefilter}")
    public Response getDeviceByMacaddress(@PathParam(REQUEST_PARAMETER_PAGING) final int paging,
                                          @PathParam("macaddress") final String macaddress,
                                          @PathParam("attributefilter") final String attributeFilter,
                                          @HeaderParam("authorization") final String auth) {
        LOGGER.debug("getDeviceByMacaddress()");
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            response = ciscoISEBean.getDeviceByMacaddress(auth, paging, macaddress, attributeFilter);
        } catch(Exception e) {
            LOGGER.error("could not handle get request", e);
            response = Response.serverError().build();
        }
        return response;
    }

    @GET
    @Path("/{paging}/{attributefilter}")
    public Response getDevicesByAttributeFilter( @PathParam(REQUEST_PARAMETER_PAGING) final int paging,
                                                 @PathParam("attributefilter") final String attributeFilter,
                                                 @HeaderParam("authorization") final String auth) {
        LOGGER.debug("getDevicesByAttributeFilter()");
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            response = ciscoISEBean.getDevicesByAttributeFilter(auth, paging, attributeFilter);
        } catch(Exception e) {
            LOGGER.error("could not handle get request", e);
            response = Response.serverError().build();
        }
        return response;
    }
    
    /**
     * Unlike the path-based handlers, every input here is optional: an absent query parameter
     * reaches the bean as null, and paging stays an unparsed string such as "2" from ?paging=2.
     */
    @GET
    @Path("/")
    public Response getDevices(@HeaderParam("authorization") final String auth) {
        LOGGER.debug("getDevicesByAttributeFilter()");
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            final String queryCriteria = request.getParameter(REQUEST_PARAMETER_QUERY_CRITERIA);
            final String critieriaValue = request.getParameter(REQUEST_PARAMETER_CRIERIA_VALUE);
            final String filter = request.getParameter(REQUEST_PARAMETER_FILTER);
            final String paging = request.getParameter(REQUEST_PARAMETER_PAGING);
            
            response = ciscoISEBean.getDevices(auth, paging, filter, queryCriteria, critieriaValue);
        } catch(Exception e) {
            LOGGER.error("could not handle get request", e);
            response = Response.serverError().build();
        }
        return response;
    }

    /**
     * Writes headers, then parameters, then the path info; every caller in this class runs it only
     * when debug logging is enabled.
     */
    void logRequest() {
        logHttpHeaders(this.request);
        logParameters(this.request);
        LOGGER.debug("requested path is \"" + this.request.getPathInfo() + "\"");
    }
    
    /**
     * Header names are compared ignoring case because HTTP clients may send them in any case; that
     * one header's value is masked with asterisks and every other header is logged as sent.
     */
    void logHttpHeaders(HttpServletRequest request) {
        Enumeration<String> enumeration = request.getHeaderNames();
        String headerName = null;
        LOGGER.debug("Http header: ");
        while(enumeration.hasMoreElements()){
            headerName = enumeration.nextElement();
            // never write credentials to the log
            if ("authorization".equalsIgnoreCase(headerName)) {
                LOGGER.debug(headerName + ": ***");
            } else {
                LOGGER.debug(headerName + ": " + request.getHeader(headerName));
            }
        }
    }
    
    /**
     * Parameter values are logged in full; for a repeated parameter getParameter yields only the
     * first value.
     */
    void logParameters(HttpServletRequest request) {
        Enumeration<String> enumeration = request.getParameterNames();
        String paramName = null;
        LOGGER.debug("Http Params: ");
        while(enumeration.hasMoreElements()){
            paramName = enumeration.nextElement();
            LOGGER.debug(paramName + ": " + request.getParameter(paramName));
        }
    }
}

/*
 * Serves GET /mdminfo by reading the optional ise_api_version query parameter and passing it with
 * the raw authorization header to the injected CiscoISEMdmInfoBean, which builds the response.
 * When debug is enabled the request is dumped to the log first, and any exception from the bean
 * becomes an empty 500.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.mdminfo;

import com.dalvavio.mobilecontrol.server.ciscoise.CiscoISEMdmInfoBean;

import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Jax-rs webservice returning the MDM info for the Cisco ISE connection.
 */
@RequestScoped
@Named("Mdminfo")
@Path("/mdminfo")
public class MDMInfo {

    private static final Logger LOGGER = Logger.getLogger(MDMInfo.class);
        
    /**
     * Query parameter name; when it is absent the bean receives a null version.
     */
    public static final String API_VERSION_PARAMETER = "ise_api_version";
    
    @Context
    private HttpServletRequest request;

    @Inject
    private CiscoISEMdmInfoBean ciscoISEMdmInfoBean;
    
    public MDMInfo() {
        
    }
    
    @GET
    @Path("/")
    public Response getMdmInfo(@HeaderParam("authorization") final String auth) {
        LOGGER.debug("getDeviceByAttributeFilter()");
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            
            // Read from the query string rather than the path, so /mdminfo?ise_api_version=2
            // passes "2".
            final String version = request.getParameter(API_VERSION_PARAMETER);
            response = ciscoISEMdmInfoBean.getMdmInfo(auth, version);
        } catch(Exception e) {
            LOGGER.error("could not handle get request", e);
            // Any failure in the bean yields a bare 500 with no body; the cause appears only in
            // the error log.
            response = Response.serverError().build();
        }
        return response;
    }
    
    void logRequest() {
        logHttpHeaders(this.request);
        logParameters(this.request);
        LOGGER.debug("requested path is \"" + this.request.getPathInfo() + "\"");
    }
    
    /**
     * The authorization header, matched ignoring case, is logged as asterisks while every other
     * header is logged as sent.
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
     * Each parameter name is logged with only its first value.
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

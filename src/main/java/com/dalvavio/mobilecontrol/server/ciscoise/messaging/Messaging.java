/*
 * Accepts PUT /sendmessage with the request body as raw bytes and forwards it, together with the
 * raw authorization header, to the injected CiscoISEActionBean, which interprets the payload and
 * builds the response. The class does no parsing or validation of its own; when debug is enabled
 * the request is logged first, and any exception becomes an empty 500.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.messaging;

import com.dalvavio.mobilecontrol.server.ciscoise.CiscoISEActionBean;

import java.util.Enumeration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Jax-rs webservice for sending messages through the Cisco ISE connection.
 */
@RequestScoped
@Named("Messaging")
@Path("/sendmessage")
public class Messaging {

    private static final Logger LOGGER = Logger.getLogger(Messaging.class);
    
    @Context
    private HttpServletRequest request;
    
    @Inject 
    private CiscoISEActionBean ciscoISEActionBean;
    
    public Messaging() {       
    }
    
    @PUT
    public Response sendMessage(@HeaderParam("authorization") final String auth, final byte[] data) {
        LOGGER.debug("sendMessage()");
        if (LOGGER.isDebugEnabled()) {
            logRequest();
        }
        Response response = null;
        try {
            // Only the bean sees the payload; logRequest writes headers and query parameters but
            // never the body.
            response = ciscoISEActionBean.actionSendMessage(auth, data);
        } catch(Exception e) {
            LOGGER.error("could not handle put request", e);
            // The client gets a bare 500 with no body; the cause goes only to the error log.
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
     * The authorization header value is replaced by asterisks, matched ignoring case; other
     * headers are logged as sent.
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

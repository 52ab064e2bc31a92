/*
 * Offers one POST endpoint that hands the device id, the mdm-signature header and the raw body to
 * AfwBean to generate an authentication token, with the class-level interceptors applied to the
 * call.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.afw;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.afw.AfwBean;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Client API v3 Android for Work requests of the SMC app.
 */
@RequestScoped
@Path("/")
@Named("AfwInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class AfwInterface {

    private static final Logger LOGGER = Logger.getLogger(AfwInterface.class);

    @Inject
    private AfwBean afwBean;

    // The path regex admits only digits in the id segment; the response is declared as the v3
    // vendor JSON type.
    @POST
    @Path("{deviceId: [0-9]*}/afw/authentication-token")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postAfwAuthenticationToken(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The bean is called only inside the lambda, so SynchronousRetryHandler decides when it
        // runs and builds the Response, given the logger, the flag and a message naming the device
        // id.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> afwBean.generateAfwAuthenticationToken(deviceId, signature, data), LOGGER, true,
                "could not handle post AFW authentication token for device with id " + deviceId);
    }
}

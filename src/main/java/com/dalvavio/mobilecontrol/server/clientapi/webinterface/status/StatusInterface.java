/*
 * Receives the signed v2 POST requests of the SMC app for status and server information of one
 * device. Both methods forward the device id, the mdm-signature header and the raw body unchanged
 * to one StatusBean. The call runs inside SynchronousRetryHandler, whose Response is returned. The
 * SMC v3 interface has the same paths, so the v2 media type in @Produces is what routes a request
 * here rather than there.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.StatusBean;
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
 * Client API v2 status of the SMC app ("/client-api/{deviceId}", see EnrollmentUtils.generateClientApiUrl).
 */
@RequestScoped
@Path("/")
@Named("StatusInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class StatusInterface {

    // Given to the retry handler with both calls, together with a message naming the request kind
    // and the device id.
    private static final Logger LOGGER = Logger.getLogger(StatusInterface.class);

    // Handles both endpoints of this class.
    @Inject
    private StatusBean statusBean;

    // Same path and method as the SMC v3 status endpoint; vnd.dalvavio-v2+json against the
    // client's Accept header selects this one.
    @POST
    @Path("{deviceId: [0-9]*}/status")
    @Produces("application/vnd.dalvavio-v2+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postStatus(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The lambda lets the retry handler run the bean call and build the Response. Signature
        // and body are forwarded as received.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostStatusRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post status for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/server-information")
    @Produces("application/vnd.dalvavio-v2+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postServerInformation(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Same bean as the status call, through its server-information handler; here too only the
        // v2 media type separates it from the v3 endpoint.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostServerInformationRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post server information for device with id " + deviceId);
    }
}

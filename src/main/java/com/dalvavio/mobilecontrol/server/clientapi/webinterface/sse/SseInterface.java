/*
 * Receives the signed v3 POST requests of the SSE app for one device: status, server information,
 * results and unenroll, all below the path segment sse. Every method forwards the device id, the
 * mdm-signature header and the raw body unchanged to a backend bean. The call runs inside
 * SynchronousRetryHandler, which returns the Response. One bean answers status and server
 * information, and results and unenroll each use their own bean. The sse segment keeps these paths
 * apart from the SMC endpoints directly below the device id.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.sse;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.SseBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.results.SseResultsBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.unenroll.SseUnenrollBean;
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
 * Client API v3 of the SSE app, below the app URL that the enrollment hands out
 * ("/client-api/{deviceId}/sse").
 */
@RequestScoped
@Path("/")
@Named("SseInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class SseInterface {

    // Given to the retry handler with every call, together with a message naming the SSE request
    // kind and the device id.
    private static final Logger LOGGER = Logger.getLogger(SseInterface.class);

    // Serves both the status and the server-information endpoints.
    @Inject
    private SseBean statusBean;
    @Inject
    private SseResultsBean resultsBean;
    @Inject
    private SseUnenrollBean unenrollBean;

    // The device id template admits digits only, so the path parameter reaches the Long conversion
    // as a digit string. The event type puts the call among the SSE v3 requests for the
    // performance interceptor.
    @POST
    @Path("{deviceId: [0-9]*}/sse/status")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSE_CLIENT_API_V3)
    public Response postStatus(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The lambda hands the bean call to the retry handler, which runs it and returns its
        // Response. Signature and body are passed on untouched, so the bean does any checking.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostStatusRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SSE status for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/sse/server-information")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSE_CLIENT_API_V3)
    public Response postServerInformation(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Uses the status bean again, through its server-information handler.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostServerInformationRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SSE server information for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/sse/results")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSE_CLIENT_API_V3)
    public Response postResults(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The error message names the results request and the device so failures can be traced in
        // the log.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> resultsBean.handleResults(deviceId, signature, data), LOGGER, true,
                "could not handle post SSE results for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/sse/unenroll")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSE_CLIENT_API_V3)
    public Response postUnenroll(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Unenrollment uses its own bean; this method adds nothing but the retry wrapper and the
        // error message.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> unenrollBean.handleUnenroll(deviceId, signature, data), LOGGER, true,
                "could not handle post SSE unenroll for device with id " + deviceId);
    }
}

/*
 * Receives the signed v3 POST requests of the SSW app for one device: status, server information,
 * results, unenroll and an SGN keyring request, all below the path segment ssw. Each method
 * forwards the device id, the mdm-signature header and the raw body unchanged to a backend bean.
 * The call runs inside SynchronousRetryHandler, whose Response is returned. The status bean
 * answers three of the five endpoints (status, server information and keyring), while results and
 * unenroll have their own beans. The ssw segment keeps these paths apart from the SMC endpoints
 * directly below the device id.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.ssw;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.SswBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.results.SswResultsBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.unenroll.SswUnenrollBean;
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
 * Client API v3 of the SSW app, below the app URL that the enrollment hands out
 * ("/client-api/{deviceId}/ssw").
 */
@RequestScoped
@Path("/")
@Named("SswInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class SswInterface {

    // Given to the retry handler with every call, together with a message naming the SSW request
    // kind and the device id.
    private static final Logger LOGGER = Logger.getLogger(SswInterface.class);

    // Serves the status, server-information and SGN keyring endpoints, so changes to this bean
    // affect all three.
    @Inject
    private SswBean statusBean;
    @Inject
    private SswResultsBean resultsBean;
    @Inject
    private SswUnenrollBean unenrollBean;

    // The event type files the call among the SSW v3 requests for the performance interceptor
    // listed on the class.
    @POST
    @Path("{deviceId: [0-9]*}/ssw/status")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSW_CLIENT_API_V3)
    public Response postStatus(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The bean call is wrapped in a lambda so that the retry handler runs it and builds the
        // Response. Signature and body reach the bean as received.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostStatusRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SSW status for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/ssw/server-information")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSW_CLIENT_API_V3)
    public Response postServerInformation(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Uses the status bean again, through its server-information handler.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostServerInformationRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SSW server information for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/ssw/results")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSW_CLIENT_API_V3)
    public Response postResults(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The error message names the results request and the device so failures can be traced in
        // the log.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> resultsBean.handleResults(deviceId, signature, data), LOGGER, true,
                "could not handle post SSW results for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/ssw/unenroll")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSW_CLIENT_API_V3)
    public Response postUnenroll(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Unenrollment goes to its own bean, with the same retry wrapper as the other calls.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> unenrollBean.handleUnenroll(deviceId, signature, data), LOGGER, true,
                "could not handle post SSW unenroll for device with id " + deviceId);
    }

    // Although the bean method is named as a get, the keyring is requested by POST, so the signed
    // body travels the same way as in the other calls.
    @POST
    @Path("{deviceId: [0-9]*}/ssw/sgn-keyring")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SSW_CLIENT_API_V3)
    public Response postSgnKeyring(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The third endpoint served by the status bean, through its keyring handler, with the same
        // signature and body hand-over as the status call.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handleGetSGNKeyringRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SSW SGN keyring request for device with id " + deviceId);
    }
}

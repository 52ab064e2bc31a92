/*
 * Receives the signed v3 POST requests of the SMC app for one device: status, server information,
 * results and unenroll. Each method hands the device id, the mdm-signature header and the raw body
 * unchanged to a backend bean, inside a lambda run by SynchronousRetryHandler, and returns the
 * Response that the handler yields. The status and server-information endpoints share one bean,
 * while results and unenroll each have their own. The status, server-information and unenroll
 * paths are the same as in the v2 interfaces, so the produced media type vnd.dalvavio-v3+json is
 * what tells these methods apart from the v2 ones, matched against the client's Accept header.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.smc;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.SmcBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.results.SmcResultsBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.unenroll.SmcUnenrollBean;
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
 * Client API v3 of the SMC app, below the app URL that the enrollment hands out
 * ("/client-api/{deviceId}").
 */
@RequestScoped
@Path("/")
@Named("SmcInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class SmcInterface {

    // Given to the retry handler in every method, together with a message naming the request kind
    // and the device id.
    private static final Logger LOGGER = Logger.getLogger(SmcInterface.class);

    // Serves both the status and the server-information endpoints.
    @Inject
    private SmcBean statusBean;
    @Inject
    private SmcResultsBean resultsBean;
    @Inject
    private SmcUnenrollBean unenrollBean;

    // The v3 media type separates this method from the v2 status endpoint on the same path, and
    // the event type groups the call with the other SMC v3 requests for the performance
    // interceptor listed on the class.
    @POST
    @Path("{deviceId: [0-9]*}/status")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postStatus(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The bean call sits in a lambda so that it runs inside the retry handler, which produces
        // the returned Response. Signature and body are forwarded untouched, so checking the
        // signature is left to the bean.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostStatusRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SMC status for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/server-information")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postServerInformation(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Same bean as the status call, with its own handler method. Here too, only the v3 media
        // type separates this from the v2 server-information endpoint.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> statusBean.handlePostServerInformationRequest(deviceId, signature, data), LOGGER, true,
                "could not handle post SMC server information for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/results")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postResults(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Results go to their own bean, and the error message names the results request so
        // failures can be told apart in the log.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> resultsBean.handleResults(deviceId, signature, data), LOGGER, true,
                "could not handle post SMC results for device with id " + deviceId);
    }

    @POST
    @Path("{deviceId: [0-9]*}/unenroll")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postUnenroll(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Shares its path with the v2 unenroll endpoint; the v3 media type in @Produces is what
        // routes a request here.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> unenrollBean.handleUnenroll(deviceId, signature, data), LOGGER, true,
                "could not handle post SMC unenroll for device with id " + deviceId);
    }
}

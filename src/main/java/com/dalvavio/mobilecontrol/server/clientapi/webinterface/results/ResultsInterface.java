/*
 * Exposes two HTTP endpoints keyed by a numeric device id in the path: a POST that hands an
 * uploaded results body to ResultsBean, and a GET that returns an app file built by the same bean.
 * The POST call is wrapped by SynchronousRetryHandler, while the GET catches
 * ClientApiOperationException itself and turns it into that exception's response. Each call also
 * passes through the debug and performance interceptors declared on the class.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultsBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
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
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * A new instance is created per request, and the three interceptors wrap every resource method
 * below.
 */
@RequestScoped
@Path("/")
@Named("ResultsInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class ResultsInterface {

    private static final Logger LOGGER = Logger.getLogger(ResultsInterface.class);

    @Inject
    private ResultsBean resultsBean;

    // The raw body bytes, the mdm-signature header and the device id go unchanged to
    // handleResults, whose Response is returned; the message text is handed to the handler along
    // with the logger.
    @POST
    @Path("{deviceId: [0-9]*}/results")
    @Produces("application/vnd.dalvavio-v2+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postResult(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> resultsBean.handleResults(deviceId, signature, data), LOGGER, true,
                "could not handle post results for device with id " + deviceId);
    }

    // Only appId is bound here; the device id segment must match the path pattern but is not read.
    @GET
    @Path("{deviceId: [0-9]*}/download-app/{appId: [0-9]*}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS)
    public Response getAppFile(
            @PathParam("appId") final Long appId) {
        LOGGER.debug("getAppFile()");

        try {
            LOGGER.info("building app file response. AppId=" + appId);
            return resultsBean.getAppFile(appId);

        } catch (ClientApiOperationException e) {
            final String message = "could not handle get app file request for id " + appId;

            // An exception with a cause is logged as an error with its stack trace; one without a
            // cause is left to ExceptionConstants.handleKnownException to log.
            if (e.getCause() != null) {
                LOGGER.error(message, e);
            } else {
                ExceptionConstants.handleKnownException(LOGGER, e, message);
            }
            // The exception carries the HTTP response for the client, so a failure returns that
            // response instead of propagating.
            return e.getResponse();
        }
    }

}

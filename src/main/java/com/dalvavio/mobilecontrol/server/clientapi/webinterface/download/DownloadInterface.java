/*
 * Serves files to devices over GET: an app package by managed object id, reachable at two paths,
 * and transition data by transition id. Each request goes straight to DownloadBean, which builds
 * the response; no retry handler is involved. A ClientApiOperationException is logged as a known
 * failure and its own response is returned. Any other exception propagates out of the method.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.download;

import com.dalvavio.mobilecontrol.server.clientapi.backend.download.DownloadBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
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
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The download links that the status answers and the installPackage command hand to the devices
 * (app/v2/status/DownloadLinkBuilder, app/v3/smc/status/DownloadLinkBuilder).
 */
@RequestScoped
@Path("/")
@Named("DownloadInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class DownloadInterface {

    private static final Logger LOGGER = Logger.getLogger(DownloadInterface.class);

    @Inject
    private DownloadBean downloadBean;

    // No @Produces is set, so the content type is whatever the bean puts on its response. deviceId
    // and deviceToken are optional query parameters and arrive as null when absent.
    @GET
    @Path("download/app/{managedObjectId: [0-9]*}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS)
    public Response getApp(@PathParam("managedObjectId") Long managedObjectId, @QueryParam("deviceId") Long deviceId,
                           @QueryParam("deviceToken") String deviceToken) {
        try {
            return downloadBean.getAppFile(managedObjectId, deviceId, deviceToken);
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle app download request for id " + managedObjectId);
            // The exception carries its own response, so the status and body the device sees are
            // decided where it was thrown.
            return e.getResponse();
        }
    }

    // The link of the managed apps (task=1): the same file.
    @GET
    @Path("download/app/{managedObjectId: [0-9]*}/managed")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS)
    public Response getManagedApp(@PathParam("managedObjectId") Long managedObjectId, @QueryParam("deviceId") Long deviceId,
                                  @QueryParam("deviceToken") String deviceToken) {
        // Delegating keeps both links identical in behaviour, including the app-download log text
        // on failure.
        return getApp(managedObjectId, deviceId, deviceToken);
    }

    // Takes no deviceToken, only the optional deviceId.
    @GET
    @Path("download/transition/{transitionId: [0-9]*}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS)
    public Response getTransitionData(@PathParam("transitionId") Long transitionId, @QueryParam("deviceId") Long deviceId) {
        try {
            return downloadBean.getTransitionFile(transitionId, deviceId);
        } catch (ClientApiOperationException e) {
            // Same handling as getApp, with the transition id in the log text.
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle transition download request for id " + transitionId);
            return e.getResponse();
        }
    }
}

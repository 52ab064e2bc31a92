/*
 * Receives the signed v2 unenroll request of the SMC app for one device. It passes the device id,
 * the mdm-signature header and the raw body unchanged to UnenrollBean. The call runs inside
 * SynchronousRetryHandler, and the handler's Response is returned.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.unenroll;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.unenroll.UnenrollBean;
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
 * Client API v2 unenrollment of the SMC app.
 */
@RequestScoped
@Path("/")
@Named("UnenrollInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class UnenrollInterface {

    // Given to the retry handler together with a message naming the unenroll request and the
    // device id.
    private static final Logger LOGGER = Logger.getLogger(UnenrollInterface.class);

    @Inject
    private UnenrollBean unenrollBean;

    // The v3 SMC interface uses the same path, so the v2 media type in @Produces, matched against
    // the Accept header, is what routes an unenroll request here.
    @POST
    @Path("{deviceId: [0-9]*}/unenroll")
    @Produces("application/vnd.dalvavio-v2+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postUnenroll(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The bean call sits in a lambda that the retry handler runs; signature and body reach the
        // bean untouched, so any checking happens there.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> unenrollBean.handleUnenroll(deviceId, signature, data), LOGGER, true,
                "could not handle post unenroll for device with id " + deviceId);
    }
}

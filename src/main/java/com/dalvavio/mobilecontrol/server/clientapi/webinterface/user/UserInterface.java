/*
 * Exposes three POST endpoints under {deviceId}/user/ (authentication, information and secret).
 * Each takes the raw body and the mdm-signature header and passes device id, signature and bytes
 * to the matching UserBean method. Every call goes through SynchronousRetryHandler, which receives
 * the bean call as a lambda together with the logger, a true flag and a message naming the device;
 * the Response it gives back is returned unchanged. All three produce the v3 vendor JSON media
 * type and count under the same USER_CLIENT_API_V3 event type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.user;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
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
 * Client API v3 user requests of a device; the requesting app names itself in the signed body.
 */
@RequestScoped
@Path("/")
@Named("UserInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class UserInterface {

    private static final Logger LOGGER = Logger.getLogger(UserInterface.class);

    @Inject
    private UserBean userBean;

    // Only this endpoint marks its body with ObscureToLog; the information and secret endpoints
    // leave their bodies unmarked.
    @POST
    @Path("{deviceId: [0-9]*}/user/authentication")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.USER_CLIENT_API_V3)
    public Response postUserAuthentication(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            @ObscureToLog final byte[] data) {
        // The body carries the user's credentials, so the message names only the device.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> userBean.authenticateUser(deviceId, signature, data), LOGGER, true,
                "could not handle post user authentication for device with id " + deviceId);
    }

    // The signature header is not examined here; it is handed to the bean together with the
    // unchanged body.
    @POST
    @Path("{deviceId: [0-9]*}/user/information")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.USER_CLIENT_API_V3)
    public Response postUserInformation(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> userBean.getUserInformation(deviceId, signature, data), LOGGER, true,
                "could not handle post user information for device with id " + deviceId);
    }

    // Apart from its path and bean method this is the same as postUserInformation, including the
    // unmarked body, so a further user endpoint can follow the same lambda, logger and message
    // pattern.
    @POST
    @Path("{deviceId: [0-9]*}/user/secret")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.USER_CLIENT_API_V3)
    public Response postAuthUserSecret(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> userBean.getAuthUserSecret(deviceId, signature, data), LOGGER, true,
                "could not handle post auth user secret for device with id " + deviceId);
    }
}

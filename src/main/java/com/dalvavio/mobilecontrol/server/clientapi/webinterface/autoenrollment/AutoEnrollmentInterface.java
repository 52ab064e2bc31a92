/*
 * Maps the auto-enrollment endpoints onto two backend beans. Device-group enrollment takes a
 * customer id and a UUID from the path and an optional body, with GET sharing the POST handler.
 * Apple DEP enrollment adds the Authorization header. Android enrollment parses a JSON body into
 * AutoenrollmentRequest and also forwards the configuration token header. Each handler passes its
 * bean call as a lambda to SynchronousRetryHandler, which builds the Response.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.autoenrollment;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.AutoEnrollmentBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.AndroidAutoEnrollmentBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json.AutoenrollmentRequest;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;

import java.util.UUID;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The auto-enrollment addresses that the admin console hands out: the enrollment URL of a device
 * group (DeviceGroupModelManager), the URL of the Apple DEP profiles (AppleDepProfileSettingsBean)
 * and the MDM address of the Android Knox, Zero-touch and QR code settings
 * (AbstractAndroidAutoEnrollmentSettingsBean), whose token the device sends in the
 * X-Configuration-Token header. Where the settings ask for user authentication, the device sends
 * its user's credentials as Basic authorization.
 */
@RequestScoped
@Path("/")
@Named("AutoEnrollmentInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class AutoEnrollmentInterface {

    private static final Logger LOGGER = Logger.getLogger(AutoEnrollmentInterface.class);

    // Handles device-group and DEP enrollment.
    @Inject
    private AutoEnrollmentBean autoEnrollmentBean;
    // Handles only the Android JSON enrollment.
    @Inject
    private AndroidAutoEnrollmentBean androidAutoEnrollmentBean;

    // Opened on the device (GET, without machine info) or fetched with the device's machine info.
    @GET
    @Path("auto-enrollment/{customerId: [0-9]+}/{uuid: [0-9a-fA-F-]+}")
    public Response getDeviceGroupAutoEnrollment(@PathParam("customerId") final Long customerId, @PathParam("uuid") final String uuid) {
        // GET reuses the POST handler with a null body, so the bean receives data == null for a
        // plain GET.
        return postDeviceGroupAutoEnrollment(customerId, uuid, null);
    }

    // customerId must be digits and uuid may contain only hex digits and hyphens, otherwise the
    // route does not match.
    @POST
    @Path("auto-enrollment/{customerId: [0-9]+}/{uuid: [0-9a-fA-F-]+}")
    public Response postDeviceGroupAutoEnrollment(@PathParam("customerId") final Long customerId, @PathParam("uuid") final String uuid, final byte[] data) {
        LOGGER.debug("postDeviceGroupAutoEnrollment()");

        // The customer id is the only request detail in the failure message.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> autoEnrollmentBean.processDeviceGroupAutoEnrollment(customerId, uuid, data), LOGGER, true,
                "could not handle auto enrollment for customer with id " + customerId);
    }

    // The Authorization header is forwarded unparsed; ObscureToLog marks it for the logging
    // interceptors.
    @POST
    @Path("auto-enrollment/dep/{customerId: [0-9]+}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.APPLE_DEP)
    public Response postDepAutoEnrollment(@PathParam("customerId") final Long customerId,
                                          @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization, final byte[] data) {
        LOGGER.debug("postDepAutoEnrollment()");

        // The bean takes the body before the authorization value, the reverse of this method's
        // parameters.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> autoEnrollmentBean.processDepAutoEnrollment(customerId, data, authorization), LOGGER, true,
                "could not handle DEP auto enrollment for customer with id " + customerId);
    }

    // The trailing slash is part of the path, and the body is bound from JSON into
    // AutoenrollmentRequest.
    @POST
    @Path("android-auto-enrollment/{identifier: [0-9a-fA-F-]+}/")
    @Consumes(MediaType.APPLICATION_JSON)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.ANDROID_AUTO_ENROLLMENT)
    public Response postAndroidAutoEnrollment(@PathParam("identifier") final String identifier,
                                              @ObscureToLog @HeaderParam(ClientApiConstants.HEADER_X_CONFIGURATION_TOKEN) final String token,
                                              @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                              final AutoenrollmentRequest request) {
        LOGGER.debug("postAndroidAutoEnrollment()");

        // The regex admits strings that are not UUIDs, such as "abc"; UUID.fromString then throws
        // IllegalArgumentException inside the lambda, where SynchronousRetryHandler receives it.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> androidAutoEnrollmentBean.processAutoEnrollment(UUID.fromString(identifier), token, authorization, request), LOGGER, true,
                "could not handle android auto enrollment for " + identifier);
    }
}

package com.dalvavio.mobilecontrol.server.clientapi.webinterface.enrollment;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v1.enrollment.EnrollmentBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v1.enrollment.EnrollmentCheckInRequest;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.EnrollmentBeanV2;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinPutRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinRequestJson;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.net.URI;
import java.util.Optional;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Enrollment of the apps below "/client-api/enroll/" (see EnrollmentUtils): the enrollment link,
 * the configuration redirect, the iOS mobileconfig and the check-ins of API v1 and v2, which share
 * their paths and differ by media type.
 */
@RequestScoped
@Path("/")
@Named("EnrollmentInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class EnrollmentInterface {

    private static final Logger LOGGER = Logger.getLogger(EnrollmentInterface.class);
    // Media type of the v1 check-in body; postCheckInV1 is chosen when the request's Content-Type
    // matches it.
    private static final String MEDIA_TYPE_V1 = "application/vnd.dalvavio-v1+json";
    // Media type of the v2 check-in and task bodies, and the answer type of
    // postEnrollSecondaryApp.
    private static final String MEDIA_TYPE_V2 = "application/vnd.dalvavio-v2+json";
    // Query parameter that EnrollmentUtils.generateEnrollmentUrlForConfiguratorAutoEnrolledDevice
    // appends; a check-in that names it enrolls that already created device.
    static final String CONFIGURATOR_AUTO_ENROLLMENT_DEVICE_PARAM = "configuratorAutoEnrollmentDevice";

    // v1 backend for the enrollment link, the redirect, the mobileconfig and the v1 check-ins.
    @Inject
    private EnrollmentBean enrollmentBean;
    // v2 backend for the v2 check-ins, the task update, supported APIs and secondary apps.
    @Inject
    private EnrollmentBeanV2 enrollmentBeanV2;

    // EnrollmentUtils.generateEnrollmentUrl: the link in the enrollment mail or QR code.
    @GET
    @Path("enroll/{enrollmentToken}")
    public Response getEnroll(@PathParam("enrollmentToken") final String enrollmentToken, @QueryParam("email") final String email) {
        LOGGER.debug("getEnroll()");

        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBean.processEnroll(enrollmentToken, email), LOGGER, true,
                "could not handle enrollment request with token " + AdditionalStringUtils.obfuscate(enrollmentToken));
    }

    // EnrollmentUtils.generateConfigurationUrl: redirects to the app link that configures the app.
    @GET
    @Path("enroll/enrollment-config-redirect/{enrollmentToken}/{transitionId: [0-9]*}")
    public Response getEnrollmentConfigRedirect(@PathParam("enrollmentToken") final String enrollmentToken,
                                                @PathParam("transitionId") final Long transitionId) {
        LOGGER.debug("getEnrollmentConfigRedirect()");

        // The lambda can throw the checked URISyntaxException from new URI, so the handler's call
        // type must admit checked exceptions. On success the answer is 303 See Other, with the
        // bean's URL as Location.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(
                () -> Response.seeOther(new URI(enrollmentBean.getConfigRedirectUrl(transitionId, enrollmentToken))).build(), LOGGER, true,
                "could not handle enrollment config redirect for transition with id " + transitionId);
    }

    // EnrollmentUtils.generateMobileConfigUrl
    @GET
    @Path("enroll/mobileconfig/{transitionId: [0-9]*}")
    public Response getMobileConfig(@PathParam("transitionId") final Long transitionId) {
        LOGGER.debug("getMobileConfig()");

        // The profile carries the customer CA, so the customer PKI must exist first. An unknown
        // transition passes here and gets its 404 from processGetMobileConfig.
        Optional<Response> pkiCreationResponse = SynchronousRetryHandler.processAndRetryVoidCall(() -> enrollmentBean.createPkiIfNecessary(transitionId),
                LOGGER, "could not create customer pki for transition with id " + transitionId);
        // An empty Optional lets orElseGet run processGetMobileConfig. A present one is returned
        // as it is, and the profile is never built. orElse would have built the profile eagerly,
        // even then.
        return pkiCreationResponse.orElseGet(() -> SynchronousRetryHandler.processAndRetryInterfaceCall(
                () -> enrollmentBean.processGetMobileConfig(transitionId), LOGGER, true,
                "could not handle get mobileconfig for transition with id " + transitionId));
    }

    // Shares its path with postCheckInV2. JAX-RS picks one of the two by matching the request's
    // Content-Type against their @Consumes types.
    @POST
    @Path("enroll/checkin")
    @Consumes(MEDIA_TYPE_V1)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postCheckInV1(final EnrollmentCheckInRequest request,
                                  @QueryParam(CONFIGURATOR_AUTO_ENROLLMENT_DEVICE_PARAM) final Long autoEnrollmentDeviceId) {
        LOGGER.debug("postCheckInV1()");

        // Any numeric value of the configurator parameter selects the auto-enrollment branch. A
        // value that is not a number fails query parameter conversion in JAX-RS before this method
        // runs.
        if (autoEnrollmentDeviceId != null) {
            // The request body and the device id from the link go to the v1 auto-enrollment
            // check-in.
            return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBean.processAutoEnrollCheckIn(request, autoEnrollmentDeviceId), LOGGER, true,
                    "could not handle v1 auto enrollment check in for device with id " + autoEnrollmentDeviceId);
        }
        // Without the parameter this is a plain v1 check-in. The failure text names no device,
        // since the request carries no id outside its body.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBean.processCheckInEnrollment(request), LOGGER, true,
                "could not handle v1 enrollment check in");
    }

    @POST
    @Path("enroll/checkin")
    @Consumes(MEDIA_TYPE_V2)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postCheckInV2(final CheckinRequestJson request,
                                  @QueryParam(CONFIGURATOR_AUTO_ENROLLMENT_DEVICE_PARAM) final Long autoEnrollmentDeviceId) {
        LOGGER.debug("postCheckInV2()");

        // Same branching as postCheckInV1, routed to the v2 bean.
        if (autoEnrollmentDeviceId != null) {
            return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBeanV2.processAutoEnrollCheckIn(request, autoEnrollmentDeviceId), LOGGER, true,
                    "could not handle v2 auto enrollment check in for device with id " + autoEnrollmentDeviceId);
        }
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBeanV2.processCheckInEnrollment(request), LOGGER, true,
                "could not handle v2 enrollment check in");
    }

    // EnrollmentUtils.generateEnrollmentCheckinUrl: the app reports the state of its enrollment task.
    @PUT
    @Path("enroll/{enrollmentToken}/checkin")
    @Consumes(MEDIA_TYPE_V2)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response putEnrollmentTask(@PathParam("enrollmentToken") final String enrollmentToken, final CheckinPutRequestJson request) {
        LOGGER.debug("putEnrollmentTask()");

        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBeanV2.putEnrollmentTask(request, enrollmentToken), LOGGER, true,
                "could not handle put enrollment task with token " + AdditionalStringUtils.obfuscate(enrollmentToken));
    }

    @GET
    @Path("enroll/{enrollmentToken}/supported-apis")
    @Produces("application/json")
    public Response getSupportedApis(@PathParam("enrollmentToken") final String enrollmentToken) {
        // Answered directly, without retry handling or a performance event, so an exception from
        // the bean propagates out.
        return enrollmentBeanV2.getSupportedApis(enrollmentToken);
    }

    // An enrolled app enrolls a further app of the same device below its client API URL.
    @POST
    @Path("{deviceId: [0-9]*}/enroll")
    @Produces(MEDIA_TYPE_V2)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postEnrollSecondaryApp(@PathParam("deviceId") final Long deviceId,
                                           @HeaderParam("mdm-signature") final String signature,
                                           final byte[] data) {
        // The numeric device id, the mdm-signature header and the raw body go to
        // enrollSecondaryApp. No @Consumes is set, so any body type is read as bytes.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> enrollmentBeanV2.enrollSecondaryApp(deviceId, signature, data), LOGGER, true,
                "could not handle secondary app enrollment for device with id " + deviceId);
    }
}

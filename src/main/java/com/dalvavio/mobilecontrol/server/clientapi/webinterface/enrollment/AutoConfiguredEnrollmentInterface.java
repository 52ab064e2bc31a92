/*
 * Handles enrollments that arrive without an enrollment token. A customer-scoped check-in
 * authenticates with the X-Configuration-Token header and is split by the request's app identifier
 * between processCheckInGSuite and the generic processCheckIn. An MTD check-in is keyed by a
 * central customer id string and passes the Authorization header instead. A supported-apis lookup
 * answers for a customer and token. All work is done in AutoConfiguredEnrollmentBeanV2, and only
 * the check-ins go through SynchronousRetryHandler.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.enrollment;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.autoconfigured.AutoConfiguredCheckinRequestJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.autoconfigured.AutoConfiguredEnrollmentBeanV2;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;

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
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Auto-configured (third party) enrollment below "/client-api/enroll/auto-configured"
 * (EnrollmentUtils.ENROLLMENT_THIRD_PARTY_EMM_AUTO_CONFIGURED). The app gets the customer id and
 * the configuration token from the configuration code and sends the token in the
 * X-Configuration-Token header. MTD devices authenticate with the JWT whose audience is
 * ".../enroll/auto-configured/mtd-device/{centralCustomerId}/checkin".
 */
@RequestScoped
@Path("/")
@Named("AutoConfiguredEnrollmentInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class AutoConfiguredEnrollmentInterface {

    private static final Logger LOGGER = Logger.getLogger(AutoConfiguredEnrollmentInterface.class);
    // Both check-ins consume only this media type, so a request with another Content-Type does not
    // reach them.
    private static final String MEDIA_TYPE_V2 = "application/vnd.dalvavio-v2+json";
    // The Chrome extension enrolls through the G Suite configuration.
    private static final String APP_IDENTIFIER_CHROME_EXTENSION =
            com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants.APP_IDENTIFIER_CHROME_EXTENSION;

    // Single backend for every endpoint in this class.
    @Inject
    private AutoConfiguredEnrollmentBeanV2 autoConfiguredEnrollmentBean;

    // Called directly, with no retry handler and no performance event, so an exception from the
    // bean leaves this method unhandled. The answer is plain application/json.
    @GET
    @Path("enroll/auto-configured/{customerId: [0-9]*}/supported-apis")
    @Produces("application/json")
    public Response getSupportedApis(@PathParam("customerId") final Long customerId,
                                     @ObscureToLog @HeaderParam(ClientApiConstants.HEADER_X_CONFIGURATION_TOKEN) final String token) {
        return autoConfiguredEnrollmentBean.getSupportedApis(customerId, token);
    }

    // The customer id must be all digits, or the path does not match.
    @POST
    @Path("enroll/auto-configured/{customerId: [0-9]*}/checkin")
    @Consumes(MEDIA_TYPE_V2)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postCheckIn(@PathParam("customerId") final Long customerId,
                                @ObscureToLog @HeaderParam(ClientApiConstants.HEADER_X_CONFIGURATION_TOKEN) final String token,
                                final AutoConfiguredCheckinRequestJson request) {
        LOGGER.debug("postCheckIn()");

        // Comparing from the constant avoids a NullPointerException when the app identifier is
        // missing. A null request, or any other identifier, falls through to the generic check-in.
        if (request != null && APP_IDENTIFIER_CHROME_EXTENSION.equals(request.getAppIdentifier())) {
            // processCheckInGSuite gets the same request, customer id and token as the generic
            // path, but no third-party type.
            return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> autoConfiguredEnrollmentBean.processCheckInGSuite(request, customerId, token), LOGGER, true,
                    "could not handle G Suite auto-configured check in for customer with id " + customerId);
        }
        // The device name comes from the request; there is no user for a generic enrollment.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(
                () -> autoConfiguredEnrollmentBean.processCheckIn(request, customerId, token, ThirdPartyType.GENERIC_SMSEC, null, null), LOGGER, true,
                "could not handle auto-configured check in for customer with id " + customerId);
    }

    // Unlike postCheckIn, the customer id here is a free string with no digit pattern.
    // Authentication comes from the Authorization header rather than the configuration token.
    @POST
    @Path("enroll/auto-configured/mtd-device/{centralCustomerId}/checkin")
    @Consumes(MEDIA_TYPE_V2)
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V2)
    public Response postMtdCheckIn(@PathParam("centralCustomerId") final String centralCustomerId,
                                   @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authHeader,
                                   final AutoConfiguredCheckinRequestJson request) {
        LOGGER.debug("postMtdCheckIn()");

        // The header is passed whole, prefix included; checking the JWT is left to
        // processMtdCheckIn.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(() -> autoConfiguredEnrollmentBean.processMtdCheckIn(request, centralCustomerId, authHeader), LOGGER, true,
                "could not handle mtd device check in for central customer " + centralCustomerId);
    }
}

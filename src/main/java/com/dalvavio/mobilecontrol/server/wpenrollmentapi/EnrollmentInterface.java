/*
 * Exposes the Windows enrollment endpoints over JAX-RS and leaves the protocol logic to
 * EnrollmentBean. Each POST decodes the raw body as UTF-8, parses it into the matching request
 * type and passes it on. A parse failure becomes a 400 for discovery but a SOAP message-format
 * fault for the policy and token services. The token endpoint runs in two steps: first PKI
 * creation for the customer, then the token request itself.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.DiscoveryRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.EnrollmentProtocolUtils;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.GetPoliciesRequest;
import com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol.SecurityTokenRequest;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.logging.Logger;

/**
 * Apart from the injected bean, the resource holds no state, so each request-scoped instance only
 * forwards calls.
 */
@Named("WinPhoneEnrollmentInterface")
@Path("/")
@RequestScoped
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class EnrollmentInterface {
    private static final Logger LOGGER = Logger.getLogger(EnrollmentInterface.class);

    @Inject
    private EnrollmentBean enrollmentBean;

    public EnrollmentInterface() {
        // default constructor
    }

    @GET
    @Path("/Discovery.svc")
    public Response handleDiscoveryRequestGet() {
        // A GET on the discovery path returns an empty 200; only POST carries the discovery
        // exchange.
        return Response.ok().build();
    }

    @POST
    @Path("/Discovery.svc")
    @Consumes({"application/soap+xml"})
    @Produces({"application/soap+xml"})
    public Response handleDiscoveryRequest(@Context UriInfo info, byte[] data) {
        try {
            // The body is decoded as UTF-8 whatever charset the request header states.
            String content = new String(data, StandardCharsets.UTF_8);
            DiscoveryRequest req = DiscoveryRequest.fromString(content);

            return enrollmentBean.handleDiscoveryRequest(req);
        } catch (ParseException e) {
            LOGGER.error(String.format("%s: %s", "could not parse Windows Phone enrollment request of type Discovery", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // Unlike the other two services, discovery answers a parse failure with a bare 400
            // rather than a SOAP fault.
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    @POST
    @Path("/PolicyService.svc")
    @Consumes({"application/soap+xml"})
    @Produces({"application/soap+xml; charset=utf-8"})
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handlePolicyService(@Context UriInfo info, byte[] data) {
        try {
            String content = new String(data, StandardCharsets.UTF_8);
            GetPoliciesRequest req = GetPoliciesRequest.fromString(content);
            Response resp = enrollmentBean.handlePolicyService(req);

            return resp;
        } catch (ParseException e) {
            LOGGER.error(String.format("%s: %s", "could not parse Windows Phone enrollment request of type PolicyService", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // The message-format fault is sent with status 200, matching the bean's other SOAP
            // faults.
            return Response.ok(EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT, "could not parse request")).build();
        }
    }

    @POST
    @Path("/Service.svc")
    @Consumes({"application/soap+xml"})
    @Produces({"application/soap+xml; charset=utf-8"})
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleService(@Context UriInfo info, byte[] data) {
        SecurityTokenRequest req = null;
        
        try {
            String content = new String(data, StandardCharsets.UTF_8);
            req = SecurityTokenRequest.fromString(content);
        } catch (ParseException e) {
            LOGGER.error(String.format("%s: %s", "could not parse Windows Phone enrollment request of type Service", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return Response.ok(EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT, "could not parse")).build();
        }
        
        // Copied into an effectively final variable, because req is reassigned above and the
        // lambdas below could not capture it otherwise.
        SecurityTokenRequest reqToUse = req;
        // PKI creation goes through SynchronousRetryHandler; when that handler returns a response,
        // that response is sent and no token is issued, and only an empty result lets
        // handleService run.
        Optional<Response> pkiCreationResponse = 
                SynchronousRetryHandler.processAndRetryVoidCall(() -> enrollmentBean.createPkiIfNecessary(reqToUse),
                        LOGGER,"could not create customer pki for customer with name " 
                                + AdditionalStringUtils.obfuscate(reqToUse.getCustomerName()));
        return pkiCreationResponse.orElseGet(() -> enrollmentBean.handleService(reqToUse));
    }

    /**
     * Returns the PPKG enrollment file for the given transition.
     *
     * @param transitionId the id of the enrollment transition
     * @param uuid         the windows enrollment uuid stored in the transition
     * @return everything was ok if the PPKG file could be downloaded
     */
    @GET
    @Path("/ppkg/{transitionId: [0-9]*}/{uuid}")
    @Produces({"application/octet-stream"})
    public Response handleGetPPKGFile(@PathParam("transitionId") Long transitionId,
                                      @PathParam("uuid") String uuid) {

        // The path pattern accepts only digits for transitionId; the bean answers 404 for an
        // unknown or inactive transition and for a UUID that does not match.
        return enrollmentBean.handleGetPPKGFile(transitionId, uuid);
    }


}

/*
 * Answers one device's SCEP requests. GET picks the capability, CA certificate or PKI-operation
 * handler of SCEPBean from the operation query parameter. POST accepts only a PKI operation whose
 * body is the raw message. Before the CA certificate is returned, the device's PKI is created if
 * needed, under the retry handler. Any other operation, or a GET PKI operation without a message,
 * is logged at info level and answered with 400 Bad Request.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.scep;

import com.dalvavio.mobilecontrol.server.clientapi.backend.scep.SCEPBean;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * SCEP endpoint of the devices, as EnrollmentUtils.generateScepUrl builds it
 * ("/client-api/scep/{deviceId}"); the SCEP operation comes in the query parameter "operation".
 */
@RequestScoped
@Path("/")
@Named("ScepInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class ScepInterface {

    // Serves the debug trace of each call and the info log of rejected requests, and is passed to
    // the retry handler during PKI creation.
    private static final Logger LOGGER = Logger.getLogger(ScepInterface.class);

    @Inject
    private SCEPBean scepBean;

    @GET
    @Path("scep/{deviceId: [0-9]*}")
    public Response getScep(@PathParam("deviceId") final Long deviceId,
                            @QueryParam("operation") final String operation,
                            @QueryParam("message") final String message) {
        LOGGER.debug("getScep()");

        // Each check is written as constant.equals(operation), so a missing operation parameter
        // (null) matches no branch and ends in 400 instead of throwing.
        if (SCEPBean.SCEP_OPERATION_GETCACAPS.equals(operation)) {
            // The capability answer does not depend on the device, so deviceId is not passed on.
            return scepBean.handleGetCACapsOperation();
        } else if (SCEPBean.SCEP_OPERATION_GETCACERT.equals(operation)) {
            // the customer's CA and RA are created on the first request, as for the iOS profile download
            return SynchronousRetryHandler.processAndRetryVoidCall(() -> scepBean.createPkiIfNecessary(deviceId), LOGGER,
                    "could not create customer pki for device with id " + deviceId).orElseGet(() -> scepBean.handleGetCaCert(deviceId));
        } else if (SCEPBean.SCEP_OPERATION_PKIOPERATION.equals(operation) && message != null) {
            // With GET the PKI message travels base64 encoded in the query; the bean takes it decoded.
            return scepBean.handlePKIOperation(deviceId, Base64.decodeBase64(message));
        }

        LOGGER.info("could not handle SCEP GET request with operation \"" + operation + "\" for device with id " + deviceId);
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    @POST
    @Path("scep/{deviceId: [0-9]*}")
    public Response postScep(@PathParam("deviceId") final Long deviceId,
                             @QueryParam("operation") final String operation,
                             final byte[] data) {
        LOGGER.debug("postScep()");

        // POSTPKIOperation: the body is the binary PKI message.
        if (SCEPBean.SCEP_OPERATION_PKIOPERATION.equals(operation)) {
            // The body bytes go undecoded to the same handler that the GET branch feeds with its
            // decoded message, so both ways of sending a PKI message share one code path.
            return scepBean.handlePKIOperation(deviceId, data);
        }

        LOGGER.info("could not handle SCEP POST request with operation \"" + operation + "\" for device with id " + deviceId);
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}

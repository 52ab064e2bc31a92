/*
 * Accepts certificate hash uploads from two apps of an enrolled device and hands each one to
 * CertificateHashBean, tagged with the app that the path names. Both endpoints take the device id
 * from the path, plus the mdm-signature header and the raw body. Each wraps the bean call in
 * SynchronousRetryHandler, whose Response is returned. They differ only in path, offered media
 * types and recorded performance event.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.certhash;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash.CertificateHashBean;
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
 * Certificate hash requests of the SMC app (below "/client-api/{deviceId}") and of the SMSEC app
 * (below "/client-api/{deviceId}/smsec"); the URL decides which app the hash is pushed to.
 */
@RequestScoped
@Path("/")
@Named("CertificateHashInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class CertificateHashInterface {

    private static final Logger LOGGER = Logger.getLogger(CertificateHashInterface.class);

    // Shared by both endpoints; the RequestingApp argument is the only thing that tells their
    // calls apart.
    @Inject
    private CertificateHashBean certificateHashBean;

    // The digits-only path pattern keeps non-numeric device ids from matching. This endpoint
    // answers in either the v2 or the v3 media type and counts toward SMC_CLIENT_API_V3.
    @POST
    @Path("{deviceId: [0-9]*}/certificate-hash")
    @Produces({"application/vnd.dalvavio-v2+json", "application/vnd.dalvavio-v3+json"})
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.SMC_CLIENT_API_V3)
    public Response postCertificateHash(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // The bean call is passed as a lambda, so the handler decides when it runs. The message
        // labels a failure with the device id.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(
                () -> certificateHashBean.handleRequestCertificateHash(deviceId, signature, data, CertificateHashBean.RequestingApp.SMC), LOGGER, true,
                "could not handle post certificate hash for device with id " + deviceId);
    }

    // Offers only the v3 media type and counts toward INTERCEPTX_CLIENT_API_V3, not the SMC event
    // type.
    @POST
    @Path("{deviceId: [0-9]*}/smsec/certificate-hash")
    @Produces("application/vnd.dalvavio-v3+json")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.INTERCEPTX_CLIENT_API_V3)
    public Response postSmSecCertificateHash(
            @PathParam("deviceId") final Long deviceId,
            @HeaderParam("mdm-signature") final String signature,
            final byte[] data) {
        // Same inputs as the SMC endpoint; only RequestingApp.SMSEC and the log text differ.
        return SynchronousRetryHandler.processAndRetryInterfaceCall(
                () -> certificateHashBean.handleRequestCertificateHash(deviceId, signature, data, CertificateHashBean.RequestingApp.SMSEC), LOGGER, true,
                "could not handle post SMSEC certificate hash for device with id " + deviceId);
    }
}

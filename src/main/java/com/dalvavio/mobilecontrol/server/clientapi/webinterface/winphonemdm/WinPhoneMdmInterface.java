/*
 * Receives the OMA-DM SyncML messages of a Windows device, in XML or WBXML, and passes the device
 * id, body, request content type and attempt number to WinPhoneMdmBean. The bean call is repeated
 * while it fails with an optimistic lock exception, up to a limit. A ClientApiOperationException
 * ends the loop with the Response it carries, and any other failure ends it with a 500. The two
 * media type constants serve both Consumes and Produces.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.winphonemdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WinPhoneMdmBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.OptimisticLockExceptionUtilties;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Windows MDM (OMA-DM) endpoint of a device: the service URL that the enrollment provisions is
 * the configured Windows service URL followed by the device id ("/client-api/winphone-mdm/{deviceId}").
 */
@RequestScoped
@Path("/")
@Named("WinPhoneMdmInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class WinPhoneMdmInterface {

    private static final Logger LOGGER = Logger.getLogger(WinPhoneMdmInterface.class);
    // Public constants, because annotation values must be compile-time constants and the same
    // strings appear in both Consumes and Produces.
    public static final String CONTENT_TYPE_XML = "application/vnd.syncml.dm+xml";
    public static final String CONTENT_TYPE_WBXML = "application/vnd.syncml.dm+wbxml";

    @Inject
    private WinPhoneMdmBean mdmBean;

    @POST
    @Path("winphone-mdm/{deviceId: [0-9]*}")
    @Consumes({CONTENT_TYPE_XML, CONTENT_TYPE_WBXML})
    @Produces({CONTENT_TYPE_XML, CONTENT_TYPE_WBXML})
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.WINDOWS_MDM)
    public Response postWinPhoneMdm(@PathParam("deviceId") final Long deviceId, final byte[] data, @Context final HttpServletRequest request) {
        LOGGER.debug("postWinPhoneMdm()");

        Response response = null;
        int attempts = 0;
        // The loop runs until one of the three exit paths sets this flag; a retried lock failure
        // is the only path that leaves it false.
        boolean requestHandled = false;

        // The bean is told the attempt number (starting at 1), so an optimistic lock failure is
        // retried here rather than by the generic retry handler.
        while (!requestHandled) {
            attempts++;
            try {
                // The content type is read from the servlet request rather than fixed, so the bean
                // learns whether this message is XML or WBXML.
                response = mdmBean.handleMdmRequest(deviceId, data, request.getContentType(), attempts);
                requestHandled = true;
            } catch (ClientApiOperationException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "could not handle windows phone mdm request for device with id " + deviceId);
                response = e.getResponse();
                requestHandled = true;
            } catch (Exception e) {
                if (!OptimisticLockExceptionUtilties.isOptimisticLockException(e) || attempts > OptimisticLockExceptionUtilties.MAX_OPTIMISTIC_LOCK_RETRIES) {
                    LOGGER.error("could not handle windows phone mdm request for device with id " + deviceId, e);
                    // Every failure other than a retriable lock failure ends here, including lock
                    // failures once the limit is passed, so the client gets a bare 500 and the
                    // cause goes only to the log.
                    response = Response.serverError().build();
                    requestHandled = true;
                }
            }
        }
        return response;
    }
}

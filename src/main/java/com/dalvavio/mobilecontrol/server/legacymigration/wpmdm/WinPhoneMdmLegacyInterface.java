/*
 * Accepts SyncML device-management posts from Windows Phone devices enrolled through the legacy
 * interface. Each request body is parsed as XML to read the device's source URI. That URI is
 * looked up in the application-wide cache to get an internal device id, and only then is the raw
 * body passed to the MDM bean. A missing identifier gives 400 and an unknown one gives 403. An
 * optimistic-lock failure gets one retry before the request ends in 500.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.wpmdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WinPhoneMdmBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.OptimisticLockExceptionUtilties;
import com.dalvavio.mobilecontrol.server.commons.exception.RequestParseException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Interface to handle Windows Phone MDM requests on servers with configured legacy windows phone mdm interface.
 */
@Path("/")
@SessionScoped
@Named("WinPhoneMdmLegacyInterface")
@Interceptors({
        DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class
})
public class WinPhoneMdmLegacyInterface implements Serializable {

    private static final long serialVersionUID = 2495256955391794766L;
    private static final Logger LOGGER = Logger.getLogger(WinPhoneMdmLegacyInterface.class);
    // Compared case-insensitively against the whole Content-Type header value; a match makes
    // parsing reject the request.
    public static final String CONTENT_TYPE_WBXML = "application/vnd.syncml.dm+wbxml";
    // Number of extra attempts allowed after an optimistic-lock failure, so a value of one means
    // the bean is called at most twice.
    public static final Integer MAX_OPTIMISTIC_LOCK_RETRIES = 1;

    @Inject
    private WinPhoneMdmBean mdmBean;

    @Inject
    WinPhoneMDMLegacyInterfaceCache redirectCache;

    @POST
    @Path("WinPhoneMDMServlet")
    public Response doPost(byte[] data, @Context HttpServletRequest request) {
        return handleMessage(data, request);
    }


    /**
     * processes each request
     *
     * @param messageData the raw SyncML request body
     * @param request the http request
     * @return the response for the device
     */
    @POST
    @Path("WinPhoneMDMServlet/{var:.*}")
    @Consumes({
            "application/vnd.syncml.dm+xml",
            CONTENT_TYPE_WBXML
    })
    @Produces({
            "application/vnd.syncml.dm+xml",
            CONTENT_TYPE_WBXML
    })
    public Response handleMessage(
            byte[] messageData,
            @Context HttpServletRequest request) {
        LOGGER.debug("handleMessage() called");
        String uuid = getUuidFromRequestData(messageData, request.getContentType());

        // Null covers unparseable bodies, rejected WBXML and messages without a sync header; all
        // of these give 400 without a cache lookup.
        if( uuid == null ) {
            LOGGER.info("could not find device uuid in request");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // A device that parses correctly but is absent from the cache is refused with 403 before
        // the bean is called.
        Long deviceId = redirectCache.getDeviceId(uuid);
        if (deviceId == null) {
            LOGGER.info("could not find uuid \"" + uuid + "\" in windows phone legacy device cache");
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        Response response = null;
        int retries = 0;
        boolean requestHandled = false;
        final Integer maxRetries = MAX_OPTIMISTIC_LOCK_RETRIES;

        // Each pass counts an attempt and passes the count to the bean. Trace with the limit of
        // one: on the first attempt retries is 1, so a lock failure passes 1 <= 1 and the loop
        // runs again. On the second attempt retries is 2, so a second lock failure fails the check
        // and ends in 500.
        while (requestHandled == false) {
            retries++;
            try {
                response = mdmBean.handleMdmRequest(deviceId, messageData, request.getContentType(), retries);
                requestHandled = true;

            } catch (ClientApiOperationException e) {
                // A known client API error ends the loop at once, returning the response carried
                // by the exception without a retry.
                ExceptionConstants.handleKnownException(LOGGER, e,
                        "could not handle windows phone mdm request for device with id " + deviceId);
                response = e.getResponse();
                requestHandled = true;

            } catch (Exception e) {
                // Only an optimistic-lock failure within the limit leaves requestHandled false.
                // Every other exception is logged and ends with an empty 500.
                if (OptimisticLockExceptionUtilties.isOptimisticLockException(e) && retries <= maxRetries) {
                    // retry again if this was an optimistic lock exception
                } else {
                    LOGGER.error("could not handle windows phone request for device with id " + deviceId, e);
                    response = Response.serverError().build();
                    requestHandled = true;
                }
            }
        }
        return response;
    }

    // Returns the LocURI of the SyncHdr's Source element, or null when there is no header or
    // parsing throws RequestParseException. Only that exception is caught here, so any other
    // failure during extraction propagates to handleMessage.
    String getUuidFromRequestData(byte[] requestData, String mimeType) {

        SyncML requestML = null;
        try {

            requestML = parseSyncMLRequest(requestData, mimeType);

            if (requestML != null && requestML.getSyncHdr() != null) {
                return requestML.getSyncHdr().getSource().getLocURI();
            }
        } catch (RequestParseException e) {
            LOGGER.error(String.format("%s: %s", "could not parse windows phone mdm request", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        return null;
    }
    SyncML parseSyncMLRequest(byte[] requestData, String mimeType) throws RequestParseException {

        // WBXML bodies are refused before any parsing is attempted. Any other content type, null
        // included, is read as XML.
        if (CONTENT_TYPE_WBXML.equalsIgnoreCase(mimeType)) {
            String message = "WBXML is no longer supported. Please re-enroll the device.";
            LOGGER.error(message);
            throw new RequestParseException(message);
        }

        byte[] msg = requestData;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(msg);
            // A new SafePersister is built on each call. Any failure while reading, including
            // malformed XML, is wrapped in RequestParseException with the cause attached.
            Serializer serializer = new SafePersister();

            SyncML result = serializer.read(SyncML.class, in);

            return result;
        } catch (Exception e) {
            throw new RequestParseException("could not parse windows phone request message", e);
        }
    }

}

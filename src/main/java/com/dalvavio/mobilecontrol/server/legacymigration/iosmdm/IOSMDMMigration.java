package com.dalvavio.mobilecontrol.server.legacymigration.iosmdm;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm.IOSMDMBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm.IOSMDMCheckInBean;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.codec.binary.StringUtils;
import org.jboss.logging.Logger;

/**
 * interface for redirecting ios mdm requests to a different server if the device is legacy migrated.
 * this class handles the IOSMDMServlet and IOSMDMCheckinServlet endpoints.
 */
@Path("/")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class IOSMDMMigration
{
    private static final Logger LOGGER = Logger.getLogger(IOSMDMMigration.class);
    public static final String MDM_SIGNATURE_HEADER = "mdm-signature";

    @Inject
    IOSMDMRedirectCache redirectCache;

    @Inject
    private IOSMDMCheckInBean checkInBean;

    @Inject
    private IOSMDMBean mdmBean;

    @GET
    @Path("IOSMDMServlet")
    public Response doGet(@Context UriInfo uriInfo)
    {
        LOGGER.debug("doGet()");
        return doGetVariable(uriInfo);
    }

    @GET
    @Path("IOSMDMServlet/{var:.*}")
    public Response doGetVariable(@Context UriInfo uriInfo)
    {
        LOGGER.debug("doGetVariable()");
        return Response.ok("Legacy migration IOSMDMServlet running").build();
    }

    @PUT
    @Path("IOSMDMServlet")
    public Response doPut(byte[] data, @Context HttpServletRequest request)
    {
        LOGGER.debug("doPut()");
        return doPutVariable(data, request);
    }

    @PUT
    @Path("IOSMDMServlet/{var:.*}")
    public Response doPutVariable(byte[] rawData, @Context HttpServletRequest request)
    {
        LOGGER.debug("doPutVariable()");

        // remove control chars and chars outside the basic multilingual plane before parsing
        byte[] data = StringUtils
                .newStringUtf8(rawData)
                .replaceAll("(\\p{Cc})|[^\\u0000-\\uFFFF]", "").getBytes(StandardCharsets.UTF_8);

        String udid = getUdidFromRequestData(data);

        if (udid == null)
        {
            LOGGER.info("could not find device udid in request");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        else
        {
            String redirectUrl = null;
            try
            {
                redirectUrl = redirectCache.getMdmRedirectUrl(udid);
            }
            catch (IllegalStateException e)
            {
                LOGGER.error("could not handle do put operation", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
            if (redirectUrl == null)
            {
                Long deviceId = null;
                try
                {
                    deviceId = redirectCache.getDeviceIdFromUdid(udid);
                }
                catch (IllegalStateException e)
                {
                    LOGGER.error("could not handle do put operation", e);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
                }
                if (deviceId == null)
                {
                    LOGGER.info("mdm request failed. Could not find a device id for device with udid \"" + udid + "\"");
                    return Response.status(Response.Status.UNAUTHORIZED).build();
                }
                else
                {
                    String signature = request.getHeader(MDM_SIGNATURE_HEADER);
                    final Long deviceIdToUse = deviceId;
                    return SynchronousRetryHandler.processAndRetryInterfaceCall(
                            () -> mdmBean.handleMdmRequest(deviceIdToUse, signature, rawData), LOGGER, true,
                            "could not handle ios mdm put request for device with id " + deviceIdToUse);
                }
            }
            else
            {
                return Response.status(Response.Status.FOUND).header(HttpHeaders.LOCATION, redirectUrl).build();
            }
        }

    }

    @GET
    @Path("IOSMDMCheckinServlet")
    public Response doGetCheckIn(@Context UriInfo uriInfo)
    {
        LOGGER.debug("doGetCheckIn()");
        return doGetCheckInVariable(uriInfo);
    }

    @GET
    @Path("IOSMDMCheckinServlet/{var:.*}")
    public Response doGetCheckInVariable(@Context UriInfo uriInfo)
    {
        LOGGER.debug("doGetCheckInVariable()");
        return Response.ok("Legacy migration IOSMDMCheckinServlet running").build();
    }

    @PUT
    @Path("IOSMDMCheckinServlet")
    public Response doPutCheckIn(byte[] data, @Context HttpServletRequest request)
    {
        LOGGER.debug("doPutCheckIn()");
        return doPutCheckInVariable(data, request);
    }

    @PUT
    @Path("IOSMDMCheckinServlet/{var:.*}")
    public Response doPutCheckInVariable(byte[] data, @Context HttpServletRequest request)
    {
        LOGGER.debug("doPutCheckInVariable()");
        String udid = getUdidFromRequestData(data);

        if (udid == null)
        {
            LOGGER.info("could not find device udid in request");
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        else
        {
            String redirectUrl = null;
            try
            {
                redirectUrl = redirectCache.getCheckinRedirectUrl(udid);
            }
            catch (IllegalStateException e)
            {
                LOGGER.error("could not handle do check in operation", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
            if (redirectUrl == null)
            {
                Long deviceId = null;
                try
                {
                    deviceId = redirectCache.getDeviceIdFromUdid(udid);
                }
                catch (IllegalStateException e)
                {
                    LOGGER.error("could not handle do check in operation", e);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
                }
                if (deviceId == null)
                {
                    LOGGER.info("checkin request failed. Could not find a device id for device with udid \"" + udid + "\"");
                    return Response.status(Response.Status.UNAUTHORIZED).build();
                }
                else
                {
                    final Long deviceIdToUse = deviceId;
                    String signature = request.getHeader(MDM_SIGNATURE_HEADER);
                    return SynchronousRetryHandler.processAndRetryInterfaceCall(
                            () -> checkInBean.processCheckIn(deviceIdToUse, data, signature), LOGGER, true,
                            "could not process ios mdm check in for device with id " + deviceIdToUse);
                }
            }
            else
            {
                return Response.status(Response.Status.FOUND).header(HttpHeaders.LOCATION, redirectUrl).build();
            }

        }
    }

    /**
     * parses the udid from the given request data which is a plist document
     *
     * @param data the data from the request
     * @return the udid or null if not found or parsable
     */
    String getUdidFromRequestData(byte[] data)
    {
        try
        {
            NSObject content = PropertyListParser.parse(data);
            NSDictionary dict = (NSDictionary) content;
            NSObject object = dict.get("UDID");

            if (object == null)
            {
                return null;
            }
            else
            {
                return object.toString();
            }
        }
        catch (Exception e)
        {
            LOGGER.error("could not parse received ios mdm data to plist");
            LOGGER.debug(e);
            return null;
        }
    }
}

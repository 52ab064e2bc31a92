/*
 * Receives the raw body of a device's file upload as a POST to {deviceId}/upload-file/{token} and
 * hands the device id, token and bytes to UploadFileBean, returning its Response. A
 * ClientApiOperationException from the bean is logged through ExceptionConstants and turned into
 * the Response it carries. Any other exception is not caught here. The three interceptors named on
 * the class run around each call.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.upload;

import com.dalvavio.mobilecontrol.server.clientapi.backend.upload.UploadFileBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The upload address of the collectLogFiles command (TransitionUtils.UPLOAD_DEVICE_FILE_CONTEXT_PART).
 */
@RequestScoped
@Path("/")
@Named("UploadFileInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class UploadFileInterface {

    private static final Logger LOGGER = Logger.getLogger(UploadFileInterface.class);

    @Inject
    private UploadFileBean uploadFileBean;

    // The deviceId pattern admits digits only, so other paths never reach this method. The token
    // is passed on from the path unchanged.
    @POST
    @Path("{deviceId: [0-9]*}/upload-file/{token}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.UPLOAD_CLIENT_API_V3)
    public Response postFile(@PathParam("deviceId") Long deviceId, @PathParam("token") String token, byte[] data) {
        try {
            return uploadFileBean.handleUpload(deviceId, token, data);
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle file upload of device with id " + deviceId);
            return e.getResponse();
        }
    }
}

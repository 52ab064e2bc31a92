/*
 * Serves a device's WebDAV folder read-only. PROPFIND describes a path and GET fetches a named
 * file; both pass the device id, the raw Authorization header and a name relative to the device
 * folder to WebdavBean and return its Response. The nested PROPFIND annotation is what lets JAX-RS
 * route that verb to a method at all. A ClientApiOperationException from the bean is logged and
 * its Response returned, while other exceptions are not caught.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.webdav;

import com.dalvavio.mobilecontrol.server.clientapi.backend.webdav.WebdavBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The managed documents of the encryption app (ProfileTools: https://<fqdn>/client-api/webdav/<deviceId>/),
 * read-only: PROPFIND and GET.
 */
@RequestScoped
@Path("/")
@Named("WebdavInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class})
public class WebdavInterface {

    private static final Logger LOGGER = Logger.getLogger(WebdavInterface.class);

    // RUNTIME retention is needed because the JAX-RS runtime finds the HttpMethod meta-annotation
    // by reflection; with a shorter retention, PROPFIND requests would match no method.
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @HttpMethod("PROPFIND")
    public @interface PROPFIND {
    }

    @Inject
    private WebdavBean webdavBean;

    // The name group (/.*)? is either empty or starts with a slash, and the call below strips that
    // slash: "/docs/a.pdf" becomes "docs/a.pdf". That is the same form GET receives, since GET's
    // slash lies outside its name. The Depth header is passed unparsed and is null when the client
    // omits it.
    @PROPFIND
    @Path("webdav/{deviceId: [0-9]*}{name: (/.*)?}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.WEBDAV)
    public Response propfind(@PathParam("deviceId") Long deviceId, @PathParam("name") String name,
                             @HeaderParam("Authorization") String authorization, @HeaderParam("Depth") String depth) {
        try {
            return webdavBean.propfind(deviceId, authorization, name.replaceFirst("^/", ""), depth);
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle WebDAV PROPFIND of device with id " + deviceId);
            return e.getResponse();
        }
    }

    // Unlike PROPFIND, the pattern .+ requires a non-empty name after the device id, so a GET of
    // the folder itself matches no method.
    @GET
    @Path("webdav/{deviceId: [0-9]*}/{name: .+}")
    @HttpRequestKeyPerformanceContributor(eventType = HttpRequestPerformanceEventType.WEBDAV)
    public Response get(@PathParam("deviceId") Long deviceId, @PathParam("name") String name,
                        @HeaderParam("Authorization") String authorization) {
        try {
            return webdavBean.get(deviceId, authorization, name);
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle WebDAV GET of device with id " + deviceId);
            return e.getResponse();
        }
    }
}

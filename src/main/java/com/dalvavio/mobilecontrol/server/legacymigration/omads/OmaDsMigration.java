package com.dalvavio.mobilecontrol.server.legacymigration.omads;

import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.logging.Logger;

/**
 * OMA Data Sync endpoint for the migration of legacy clients. (xml based protocol)
 *
 */
@RequestScoped
@Path("/OmaDsServlet")
@Named("OmaDsMigration")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class OmaDsMigration {

    private static final Logger LOGGER = Logger.getLogger(OmaDsMigration.class);

    @Inject
    OmaDsBean omaDsBean;

    /**
     * Handles GET requests.
     *
     * @return "Legacy migration OmaDsServlet running" message
     */
    @GET
    @Path("{var:.*}")
    public Response doGetVariable(@Context UriInfo uriInfo) {
        // Any GET below this path returns the same fixed text, which makes it usable as a liveness
        // check.
        return Response.ok("Legacy migration OmaDsServlet running").build();
    }

    /**
     * Handles the POST request with the sync ml message.
     *
     * @param message the sync ml message
     * @return the response
     */
    @POST
    @Path("{var:.*}")
    public Response handleMessageVariable(byte[] message) {
        // ClientApiOperationException already carries its response (400, 401 or 500), which is
        // returned as is. Any other exception from the bean, such as a failed device id parse,
        // becomes a plain 500.
        try {
            return omaDsBean.handleMessage(message);
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not handle oma ds request");
            return e.getResponse();
        } catch (Exception e) {
            LOGGER.error("could not handle oma ds request", e);
            return Response.serverError().build();
        }
    }

    // make sure the url also works without an additional trailing slash
    @GET
    @Path("/")
    public Response doGet(@Context UriInfo uriInfo) {
        return doGetVariable(uriInfo);
    }

    // make sure the url also works without an additional trailing slash
    @POST
    @Path("/")
    public Response handleMessage(byte[] message) {
        return handleMessageVariable(message);
    }
}

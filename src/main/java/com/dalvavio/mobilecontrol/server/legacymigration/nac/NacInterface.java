/*
 * Exposes a single POST endpoint under /nac that hands the raw servlet request to NacInterfaceBean
 * and returns its response. A ClientApiOperationException is answered with the response it
 * carries, and any other exception becomes a 500.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.nac;

import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

@RequestScoped
@Path("/nac")
@Named("NacInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class NacInterface {

    private static final Logger LOGGER = Logger.getLogger(NacInterface.class);

    @Inject
    private NacInterfaceBean nacInterfaceBean;

    @POST
    @Path("/")
    public Response handlePost(@Context HttpServletRequest request) {
        LOGGER.debug("handlePost()");

        Response response = null;

        try {
            response = nacInterfaceBean.handleRequest(request);
        } catch (ClientApiOperationException e) {
            // Known failures already hold the status chosen by the bean, such as 403 for a missing
            // signature header, and that response is returned unchanged.
            ExceptionConstants.handleKnownException(LOGGER, e, "Request failed");
            response = e.getResponse();
        } catch (Exception e) {
            LOGGER.error("could not handle custom nac request", e);
            response = Response.serverError().build();
        }

        return response;
    }
}

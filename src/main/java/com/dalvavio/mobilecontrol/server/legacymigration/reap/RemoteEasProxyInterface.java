/*
 * Exposes a request-scoped JAX-RS resource under /reap. GET answers with a fixed liveness text
 * plus the current epoch milliseconds. POST passes the protocol version header, the signature
 * header and the raw body to the injected bean and returns whatever response the bean builds. Both
 * calls pass through the two debug interceptors.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Interface to handle ActiveSync requests on servers with configured remote eas proxy.
 */
@RequestScoped
@Path("/reap")
@Named("RemoteEasProxyInterface")
@Interceptors({
        DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class
})
public class RemoteEasProxyInterface {

    private static final Logger LOGGER = Logger.getLogger(RemoteEasProxyInterface.class);

    @Inject
    RemoteEasProxyBean remoteEasProxyBean;

    public RemoteEasProxyInterface() {
        super();
    }

    /**
     * returns standard response, informs caller that the remote eas proxy is running
     * @return response with a running message and the current timestamp
     */
    @GET
    @Path("/")
    public Response doGet() {

        return Response.ok("RemoteEasProxyServlet running, timestamp=" +
                System.currentTimeMillis()).build();
    }

    @POST
    @Path("/")
    @Produces("text/plain; charset=UTF-8")
    @Consumes({
            "*/*"
    })
    public Response doPost(
            @HeaderParam("mdm-proto-version") @DefaultValue("1") String protocolVersion,
            @HeaderParam("mdm-signature") String signature,
            byte[] content) {
        LOGGER.debug("doPost()");
        try {
            return remoteEasProxyBean.handleRemoteEasproxyRequest(protocolVersion, signature, content);
        } catch (Exception e) {
            LOGGER.error("could not handle remote eas proxy request", e);
        }
        return Response.serverError().build();

    }
}

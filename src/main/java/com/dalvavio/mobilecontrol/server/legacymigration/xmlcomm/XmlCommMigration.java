/*
 * Exposes a JAX-RS resource under /XmlServlet that answers GET probes with plain text and passes
 * the raw bytes of a POST body to the injected XmlCommBean, turning its result into the HTTP
 * response. The root-path GET and POST methods delegate to their wildcard-path versions, so the
 * sub-path after /XmlServlet never changes the outcome. Request scope gives each request its own
 * instance, and the two debug interceptors wrap the calls to its methods.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm;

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

@Interceptors(value = {DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
@RequestScoped
@Path("/XmlServlet")
@Named("XmlCommMigration")
public class XmlCommMigration {

    private static final Logger LOGGER = Logger.getLogger(XmlCommMigration.class);

    @Inject
    private XmlCommBean xmlCommBean;

    @GET
    @Path("/")
    public Response listProtoLevels(@Context UriInfo uriInfo) {
        return listProtoLevelsVariable(uriInfo);
    }

    @GET
    @Path("{var:.*}")
    public Response listProtoLevelsVariable(@Context UriInfo uriInfo) {
        // Only the query string is checked, as a plain substring: a query such as ?protolevel or
        // ?x=protolevel1 gets the body 4;, and a missing or other query gets the running message.
        if (uriInfo.getRequestUri().getQuery() != null && uriInfo.getRequestUri().getQuery().contains("protolevel")) {
            return Response
                    .ok("4;")
                    .build();
        }
        return Response
                .ok("Legacy migration XmlServlet running")
                .build();
    }

    @POST
    @Path("/")
    public Response handleMessage(byte[] data) {
        return handleMessageVariable(data);
    }

    @POST
    @Path("{var:.*}")
    public Response handleMessageVariable(byte[] data) {
        Response response = null;

        try {
            response = xmlCommBean.handleXmlCommRequest(data);

        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "received api operation exeption from xmlComm bean");
            response = e.getResponse();
        } catch (Exception e) {
            response = Response.serverError().build();
        }

        return response;
    }


}

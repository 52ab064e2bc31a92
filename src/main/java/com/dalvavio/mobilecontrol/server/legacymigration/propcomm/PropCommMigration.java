/*
 * Answers the legacy PropServlet path with fixed replies and no device handling. A GET whose query
 * mentions "protolevel" gets protocol level "1;", any other GET gets a status text, and every POST
 * gets an empty 200. The "/" mappings delegate to the "{var:.*}" ones, so the path works with or
 * without further segments.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.propcomm;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@RequestScoped
@Path("/PropServlet")
@Named("PropCommMigration")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class PropCommMigration
{

    @GET
    @Path("/")
    public Response listProtoLevels(@Context UriInfo uriInfo)
    {

        return listProtoLevelsVariable(uriInfo);
    }

    @GET
    @Path("{var:.*}")
    public Response listProtoLevelsVariable(@Context UriInfo uriInfo)
    {
        // The match is a substring test, so "?protolevel" and "?x=protolevel2" both qualify. A
        // request without a query string falls through to the status page.
        if (uriInfo.getRequestUri().getQuery() != null &&
            uriInfo.getRequestUri().getQuery().contains("protolevel")) {
            // a protocol level query always gets a fixed protocol level
            return Response.ok("1;").build();
        } else {
            // otherwise we return the status page
            return Response.ok("Legacy migration PropServlet running").build();
        }
    }

    @POST
    @Path("/")
    public Response doPost(@Context UriInfo uriInfo)
    {

        return doPostVariable(uriInfo);
    }

    // The request body is never read.
    @POST
    @Path("{var:.*}")
    public Response doPostVariable(@Context UriInfo uriInfo)
    {
        // always report success
        return Response.ok().build();
    }

}

/*
 * Serves fixed GET endpoints under the errors path, each answering with the HTTP status code in
 * its path and a plain text body made from a shared prefix plus that code.
 */
package com.dalvavio.mobilecontrol.server.health.errorcheck;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * This class implements Services that will return different HTTP status codes.
 */
@RequestScoped
@Path("/errors")
public class ErrorInterface {

    /**
     * Package-private, so code in the same package can match the body; for example, the 404
     * endpoint returns this prefix followed by "404".
     */
    final static String SMC_ERROR_TEST = "SMC error response test - ";

    /**
     * Each path segment equals the returned status, so a request to /errors/400 gets status 400.
     */
    @GET
    @Path("/400")
    public Response get400(){
        return Response.status(400).entity(SMC_ERROR_TEST + "400").build();
    }

    @GET
    @Path("/401")
    public Response get401(){
        return Response.status(401).entity(SMC_ERROR_TEST + "401").build();
    }

    @GET
    @Path("/403")
    public Response get403(){
        return Response.status(403).entity(SMC_ERROR_TEST + "403").build();
    }

    @GET
    @Path("/404")
    public Response get404(){
        return Response.status(404).entity(SMC_ERROR_TEST + "404").build();
    }

    @GET
    @Path("/451")
    public Response get451(){
        return Response.status(451).entity(SMC_ERROR_TEST + "451").build();
    }

    @GET
    @Path("/500")
    public Response get500(){
        return Response.status(500).entity(SMC_ERROR_TEST + "500").build();
    }

}

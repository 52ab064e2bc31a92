/*
 * JAX-RS resource base that serves app records for a single OS platform: listing, showing,
 * downloading the file, creating, updating metadata or file, and deleting. Every endpoint reads
 * the session token from the X-SMCRS-Auth-Session header and passes it, the request's own
 * arguments and the platform fixed at construction to the injected RSAppBean, which does the work.
 * The subclasses supply the platform and the root path, so the same bean calls are scoped per
 * platform. A @RolesAllowed role guards each endpoint.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.qmino.miredot.annotations.BodyType;
import com.qmino.miredot.annotations.MireDotIgnore;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@MireDotIgnore
public abstract class AbstractApp
{

    /**
     * Set once in the public constructor and passed to every bean call, so a request can only
     * address records of this platform.
     */
    protected OsPlatform platform;

    @Inject
    protected RSAppBean rsAppBean;

    /**
     * Because this constructor is private, subclasses cannot use it and must call the public
     * constructor with a platform.
     */
    @SuppressWarnings( "unused" )
    private AbstractApp()
    {
        // prevent the use of the default constructor
    }

    /**
     * Constructor for this abstract class.
     *
     * @param platform
     *            One of the OsPlatform enumerators. This will be used to get
     *            the records for this platform only.
     */
    public AbstractApp(OsPlatform platform)
    {
        this();
        this.platform = platform;
    }

    /**
     * @return the platform for the current app object
     */
    public OsPlatform getPlatform()
    {
        return this.platform;
    }

    @GET
    @Path( "/" )
    @RolesAllowed( {"SOFTWARE_BROWSE"} )
    @Produces( MediaType.APPLICATION_JSON )
    public List<RSAppResult> getList( @HeaderParam( "X-SMCRS-Auth-Session" ) String authToken )
    {
        // Returns only the records the bean finds for this platform.
        return this.rsAppBean.getList( authToken, this.platform );
    }

    /**
     * The id segment must match [0-9]*, so a non-numeric id never reaches this method.
     */
    @GET
    @Path( "/{id: [0-9]*}" )
    @RolesAllowed( {"SOFTWARE_SHOW"} )
    @Produces( MediaType.APPLICATION_JSON )
    public RSAppDetailedResult getDetailed( @PathParam( "id" ) Long policyId, @HeaderParam(
            "X-SMCRS-Auth-Session" ) String authToken )
    {
        return this.rsAppBean.getDetailed( authToken, policyId, this.platform );
    }

    /**
     * This path has no pattern. The id segment is converted to Long by the standard JAX-RS
     * parameter rules, and the bean builds the octet-stream response.
     */
    @GET
    @Path( "/{id}/file" )
    @RolesAllowed( {"SOFTWARE_SHOW"} )
    @Produces( MediaType.APPLICATION_OCTET_STREAM )
    public Response getAppFile( @PathParam( "id" ) Long appId, @HeaderParam( "X-SMCRS-Auth-Session" ) String authToken )
    {
        return this.rsAppBean.getAppFile( authToken, appId, this.platform );
    }

    @POST
    @Path( "/" )
    @RolesAllowed( {"SOFTWARE_CREATE"} )
    @Consumes( MediaType.MULTIPART_FORM_DATA )
    @Produces( MediaType.APPLICATION_JSON )
    @BodyType( value = "com.dalvavio.mobilecontrol.server.rs.app.RSApp" )
    public RSAppDetailedResult createApp( MultipartFormDataInput multipartInput, @HeaderParam(
            "X-SMCRS-Auth-Session" ) String authToken )
    {
        return this.rsAppBean.createApp( authToken, multipartInput, this.platform );
    }

    /**
     * Same path and role as the JSON update, and JAX-RS picks between them by Content-Type. Here
     * the RSApp comes from the "app" form field through JAX-RS parameter conversion.
     */
    @Deprecated
    @PUT
    @Path( "/{id}" )
    @RolesAllowed( {"SOFTWARE_UPDATE"} )
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public void updateAppFormBased( @PathParam( "id" ) Long id, @FormParam( value = "app" ) RSApp rsApp, @HeaderParam(
            "X-SMCRS-Auth-Session" ) String authToken )
    {
        this.rsAppBean.updateApp( authToken, id, rsApp, this.platform );
    }

    @PUT
    @Path( "/{id}" )
    @RolesAllowed( {"SOFTWARE_UPDATE"} )
    @Consumes( MediaType.APPLICATION_JSON )
    public void updateApp( @PathParam( "id" ) Long id, RSApp rsApp, @HeaderParam( "X-SMCRS-Auth-Session" ) String authToken )
    {
        // Calls the same bean method as the form-based variant, so both update paths behave alike
        // after parsing.
        this.rsAppBean.updateApp( authToken, id, rsApp, this.platform );
    }

    @PUT
    @Path( "/{id}/file" )
    @RolesAllowed( {"SOFTWARE_UPDATE"} )
    @Consumes( MediaType.MULTIPART_FORM_DATA )
    public void updateAppFile( @PathParam( "id" ) Long id, MultipartFormDataInput multipartInput, @HeaderParam(
            "X-SMCRS-Auth-Session" ) String authToken )
    {
        this.rsAppBean.updateAppFile( authToken, id, multipartInput, this.platform );
    }

    /**
     * The method returns void, so JAX-RS answers a successful delete with 204 No Content.
     */
    @DELETE
    @Path( "/{id}" )
    @RolesAllowed( {"SOFTWARE_DELETE"} )
    public void deleteApp( @PathParam( "id" ) Long id, @HeaderParam( "X-SMCRS-Auth-Session" ) String authToken )
    {
        this.rsAppBean.deleteApp( authToken, id, this.platform );
    }

}

/*
 * Exposes user certificates under /usercertificate as JSON: each endpoint reads the
 * X-SMCRS-Auth-Session header and path values and hands them to RSUserCertificateBean, which does
 * all lookup, encryption and error mapping. GET lists all certificates, those of one system id, or
 * one detailed record; DELETE removes one; PUT creates or updates one from either a form field or
 * a JSON body.
 */
package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/usercertificate")
@RequestScoped
public class UserCertificate {
    
    @Inject
    private RSUserCertificateBean userCertificateBean;
    
    public UserCertificate() {

    }    

    /**
     * Collection root: with no system id, certificates of every system of the caller's customer
     * are listed.
     */
    @GET
    @Path("/")
    @Produces("application/json")
    public List<RSUserCertificateResult> getList( @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {
        return userCertificateBean.getList( authToken );
    }    
    
    @GET
    @Path("/{systemid}")
    @Produces("application/json")
    public List<RSUserCertificateResult> getList( @PathParam( "systemid" ) String systemId,
            @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {
        return userCertificateBean.getList( authToken, systemId );
    }  
    
    /**
     * The raw path user name is passed on unchanged; decoding and Base64 keying happen in the
     * bean.
     */
    @GET
    @Path("/{systemid}/{username}")
    @Produces("application/json")
    public RSUserCertificateDetailedResult getDetailed( @PathParam( "systemid" ) String systemId,
            @PathParam( "username" ) String userName, @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {
        return userCertificateBean.getDetailed( authToken, systemId, userName );
    }

    /**
     * Returns no body; for a void resource method JAX-RS answers 204 No Content on success.
     */
    @DELETE
    @Path("/{systemid}/{username}")
    public void deleteUserCertificate( @PathParam( "systemid" ) String systemId,
            @PathParam( "username" ) String username, @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {

        userCertificateBean.deleteUserCertificate( authToken, systemId, username );
    }
    
    /**
     * Form variant sharing path and HTTP method with the JSON one; the two are told apart by the
     * request Content-Type. The certificate form field must be convertible to RSUserCertificate
     * under the JAX-RS parameter conversion rules.
     */
    @PUT
    @Deprecated
    @Path("/{systemid}/{username}")
    @Produces("application/json")
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public RSUserCertificateDetailedResult updateUserCertificateFormBased( @PathParam( "systemid" ) String systemId,
            @PathParam( "username" ) String userName,
            @FormParam( value = "certificate" ) RSUserCertificate certificate,
            @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {

        return userCertificateBean.updateUserCertificate( authToken, systemId, userName, certificate );
    }
    
    /**
     * JSON variant: the unannotated parameter is the request entity, deserialised into
     * RSUserCertificate.
     */
    @PUT
    @Path("/{systemid}/{username}")
    @Produces("application/json")
    @Consumes( MediaType.APPLICATION_JSON )
    public RSUserCertificateDetailedResult updateUserCertificate( @PathParam( "systemid" ) String systemId,
            @PathParam( "username" ) String userName,
            RSUserCertificate certificate,
            @HeaderParam( value = "X-SMCRS-Auth-Session" ) String authToken ) {

        return userCertificateBean.updateUserCertificate( authToken, systemId, userName, certificate );
    }
    

}

/*
 * Exposes the iOS profile operations as a REST resource under /iosprofile, with one instance per
 * request. Every endpoint forwards to the injected RSIosProfileBean, along with the session token
 * from the X-SMCRS-Auth-Session header, and returns whatever it gets back. Each method has its own
 * role check, and the whole class carries the PLATFORM_IOS_ENABLED customer-property annotation.
 */
package com.dalvavio.mobilecontrol.server.rs.iosprofile;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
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

/**
 *         RESTful access to RSIosProfileBean operations
 */
@Path("/iosprofile")
@RequestScoped
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_IOS_ENABLED")
public class IosProfile {

    // This is the only collaborator, and all work happens in it. Nothing is validated in this
    // class, so a missing or null header token is passed through unchanged.
    @Inject
    private RSIosProfileBean iosProfileBean;

    @GET
    @Path("/")
    @RolesAllowed("IPHONE_PROFILE_BROWSE")
    @Produces({ MediaType.APPLICATION_JSON })
    public List<RSIosProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return iosProfileBean.getList(authToken);
    }

    // This filtered list shares the two-segment shape of "/{id}/file". JAX-RS prefers templates
    // with more literal characters, so GET "/5/file" goes to getDetailedFile. Only other
    // two-segment paths, such as "/name/abc", reach this method.
    @GET
    @Path("/{propName}/{propValue}")
    @RolesAllowed("IPHONE_PROFILE_BROWSE")
    @Produces({ MediaType.APPLICATION_JSON })
    public List<RSIosProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("propName") String propName, @PathParam("propValue") String propValue) {
        return iosProfileBean.getList(authToken, propName, propValue);
    }

    // The digit-only pattern means "/42" reaches this method. A single segment like "/abc" matches
    // no GET path here.
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("IPHONE_PROFILE_SHOW")
    @Produces({ MediaType.APPLICATION_JSON })
    public RSIosProfileDetailedResult getDetailed(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return iosProfileBean.getDetailed(authToken, id);
    }

    /**
     * Downloads the IOS Profile in a form that can be installed on the iPhone.
     * 
     * @param id
     *            id of IOS profile on RS
     */
    @GET
    @Path("/{id}/file")
    @RolesAllowed("IPHONE_PROFILE_SHOW")
    @Produces({ "application/x-apple-aspen-config" })
    public Response getDetailedFile(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The bean builds the whole Response. The annotation only declares the Apple configuration
        // content type it is served as.
        return iosProfileBean.getDetailedFile(authToken, id);
    }

    // BodyType documents the JSON shape of the profile, but the bean reads the raw multipart input
    // itself.
    @POST
    @Path("/")
    @RolesAllowed("IPHONE_PROFILE_CREATE")
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    @Produces({ MediaType.APPLICATION_JSON })
    @BodyType("com.dalvavio.mobilecontrol.server.rs.iosprofile.RSIosProfile")
    public RSIosProfileDetailedResult createIosProfile(final MultipartFormDataInput input, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return iosProfileBean.createIosProfile(authToken, input);
    }

    /**
     * UPDATE the iOS MobileConfig profile
     * 
     * @param profile
     *            RSProfile as urlencoded json string
     */
    @Deprecated
    @PUT
    @Path("/{id}")
    @RolesAllowed("IPHONE_PROFILE_UPDATE")
    @Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
    public void updateIosProfileFormBased(@PathParam("id") Long id, @FormParam("profile") RSIosProfile profile,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // JAX-RS turns the "profile" form field into an object through
        // RSIosProfile.valueOf(String). Malformed JSON there becomes an HTTP 400 before this
        // method runs.
        iosProfileBean.updateIosProfile(authToken, id, profile);
    }

    // This method shares the path and verb with the form-based update. The request's Content-Type
    // decides which one handles it.
    @PUT
    @Path("/{id}")
    @RolesAllowed("IPHONE_PROFILE_UPDATE")
    @Consumes({ MediaType.APPLICATION_JSON })
    public void updateIosProfile(@PathParam("id") Long id, RSIosProfile profile,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        iosProfileBean.updateIosProfile(authToken, id, profile);
    }
    
    @PUT
    @Path("/{id}/file")
    @RolesAllowed("IPHONE_PROFILE_UPDATE")
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    public void updateIosProfileFile(@PathParam("id")Long id, final MultipartFormDataInput input, @HeaderParam("X-SMCRS-Auth-Session") String authToken){
        // This path replaces the stored file only. The profile's metadata is changed through PUT
        // "/{id}" instead.
        iosProfileBean.updateIosProfileFile(authToken, id, input);
    }

    @DELETE
    @Path("/{id}")
    @RolesAllowed("IPHONE_PROFILE_DELETE")
    public void deleteIosProfile(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The call returns nothing, so the client sees an empty response unless the bean throws.
        iosProfileBean.deleteIosProfile(authToken, id);
    }

}

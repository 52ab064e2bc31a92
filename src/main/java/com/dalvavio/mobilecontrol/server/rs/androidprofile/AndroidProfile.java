/*
 * Maps the /androidprofile REST paths onto RSAndroidProfileBean: listing, filtered listing, detail
 * as JSON or as an XML file, multipart creation, metadata or file updates, and deletion. Every
 * method passes the X-SMCRS-Auth-Session token through unchanged, and each is limited to one
 * ANDROID_PROFILE_* role. The class-level annotation ties all endpoints to the
 * PLATFORM_ANDROID_ENABLED customer property key.
 */
package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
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

@Path("/androidprofile")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_ANDROID_ENABLED")
public class AndroidProfile {

    @Inject
    private RSAndroidProfileBean androidProfileBean;

    @GET
    @Path("/")
    @RolesAllowed("ANDROID_PROFILE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSAndroidProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return androidProfileBean.getList(authToken);
    }

    /**
     * Matches any two free path segments. For example, /androidprofile/name/test lands here with
     * propName "name" and propValue "test", and both reach the bean unchanged.
     */
    @GET
    @Path("/{propName}/{propValue}")
    @RolesAllowed("ANDROID_PROFILE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSAndroidProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
                                               @PathParam("propName") String propName,
                                               @PathParam("propValue") String propValue) {
        return androidProfileBean.getList(authToken, propName, propValue);
    }

    /**
     * The regex admits only digits, so /androidprofile/42 resolves here, while a single
     * non-numeric segment matches no GET method.
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("ANDROID_PROFILE_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public RSAndroidProfileDetailedResult getDetailed(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return androidProfileBean.getDetailed(authToken, id);
    }

    /**
     * For /androidprofile/42/file, both this path and the two-segment filter path match. JAX-RS
     * prefers the template with more literal characters, so the file endpoint wins and the
     * filtered list never receives "file" as propValue.
     */
    @GET
    @Path("/{id}/file")
    @RolesAllowed("ANDROID_PROFILE_SHOW")
    @Produces(MediaType.APPLICATION_XML)
    public Response getDetailedFile(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return androidProfileBean.getDetailedFile(authToken, id);
    }

    @POST
    @Path("/")
    @RolesAllowed("ANDROID_PROFILE_CREATE")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.androidprofile.RSAndroidProfile")
    public RSAndroidProfileDetailedResult createAndroidProfile(MultipartFormDataInput input,
                                                              @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return androidProfileBean.createAndroidProfile(authToken, input);
    }

    /**
     * Marked deprecated. It shares its path and verb with the JSON update and is chosen only for
     * form-encoded bodies. The "profile" form field is converted through RSAndroidProfile.valueOf,
     * so malformed JSON in it yields HTTP 400.
     */
    @Deprecated
    @PUT
    @Path("/{id}")
    @RolesAllowed("ANDROID_PROFILE_UPDATE")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public void updateAndroidProfileFormBased(@PathParam("id") Long id,
                                              @FormParam("profile") RSAndroidProfile profile,
                                              @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        androidProfileBean.updateAndroidProfile(authToken, id, profile);
    }

    /**
     * Selected when the Content-Type is application/json; both update variants end in the same
     * bean call.
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed("ANDROID_PROFILE_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateAndroidProfile(@PathParam("id") Long id,
                                     RSAndroidProfile profile,
                                     @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        androidProfileBean.updateAndroidProfile(authToken, id, profile);
    }

    @PUT
    @Path("/{id}/file")
    @RolesAllowed("ANDROID_PROFILE_UPDATE")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void updateAndroidProfileFile(@PathParam("id") Long id,
                                         MultipartFormDataInput input,
                                         @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        androidProfileBean.updateAndroidProfileFile(authToken, id, input);
    }

    @DELETE
    @Path("/{id}")
    @RolesAllowed("ANDROID_PROFILE_DELETE")
    public void deleteAndroidProfile(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        androidProfileBean.deleteAndroidProfileFile(authToken, id);
    }

}

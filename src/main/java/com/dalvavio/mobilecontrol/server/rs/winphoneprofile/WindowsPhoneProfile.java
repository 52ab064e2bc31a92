package com.dalvavio.mobilecontrol.server.rs.winphoneprofile;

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

/**
 * This class handles all calls for windows phone profiles.
 *
 * There are two different result types, RSWinphoneProfileResult and RSWinphoneProfileDetailedResult.
 * The latter contains more information.
 *
 */
@Path("/windowsphoneprofile")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_WINDOWSPHONE_ENABLED")
public class WindowsPhoneProfile {

    // ///////////////////////////////////////////////////////////////////////////
    // //
    // Member V a r i a b l e s
    // //
    // ///////////////////////////////////////////////////////////////////////////

    @Inject
    private RSWinphoneProfileBean winphoneProfileBean;

    /**
     * This method returns an array of all windows phone profiles, which are available for the customer.
     * The result object contains information about all profiles.
     *
     * @param authToken the authentication token
     * @return Array of RSWinphoneProfileResult objects.
     * @see RSWinphoneProfileResult
     * @response.representation.200.mediaType application/json
     * @response.representation.200.doc This method returns a list of all windows phone profiles.
     * @response.representation.200.example {@code
     * [
     * {"name":"WinPhoneProfile1","version":"2","rcsObjectId":4567123,"editable":true},
     * {"name":"WinPhoneProfile2","version":"23","rcsObjectId":201234,"editable":true}
     * ]
     * }
     */
    @GET
    @Path("/")
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_BROWSE")
    public List<RSWinphoneProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Which profiles count as available to the customer, and how the token is checked, is
        // decided in the bean; this resource only maps the request and the BROWSE role.
        return winphoneProfileBean.getList(authToken);
    }

    /**
     * This method returns an array of all windows phone profiles, where the property
     * is equal to a specific value.
     *
     * @param authToken the authentication token
     * @param propName the name of the property
     * @param propValue the value of the property
     * @return Array of RSWinphoneProfileResult objects.
     * @see RSWinphoneProfileResult
     * @response.representation.200.mediaType application/json
     * @response.representation.200.doc This method returns a list of the matching windows phone profiles.
     * @response.representation.200.example {@code
     * [
     * {"name":"WinPhoneProfile1","version":"2","rcsObjectId":4567123,"editable":true},
     * {"name":"WinPhoneProfile2","version":"23","rcsObjectId":201234,"editable":true}
     * ]
     * }
     */
    @GET
    @Path("/{propName}/{propValue}")
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_BROWSE")
    public List<RSWinphoneProfileResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
                                                 @PathParam("propName") String propName, @PathParam("propValue") String propValue) {
        // This path also matches a single numeric segment only if it has two segments, so it never
        // clashes with the "/{id}" lookup; propName and propValue are passed on unchanged for the
        // bean to interpret.
        return winphoneProfileBean.getList(authToken, propName, propValue);
    }

    /**
     * This method returns a windows phone profiles object.
     * The object contains more information.
     *
     * @param id the rcs object id of the windows phone profile
     * @param authToken the authentication token
     * @return RSWinphoneProfileDetailedResult object.
     * @see RSWinphoneProfileDetailedResult
     * @response.representation.200.mediaType application/json
     * @response.representation.200.doc This method returns a windows phone profiles.
     */
    @GET
    @Path("/{id: [0-9]*}")
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_SHOW")
    public RSWinphoneProfileDetailedResult getDetailed(@PathParam(value = "id") Long id,
                                                       @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The regex on the path allows an empty digit run, but an empty segment never reaches this
        // method because "/" is routed to getList; the id is converted to a Long before the bean
        // is called.
        return winphoneProfileBean.getDetailed(authToken, id);
    }

    /**
     * This method returns a windows phone profiles object as xml file.
     *
     * @param id the rcs object id of the windows phone profile
     * @param authToken the authentication token
     * @return xml file
     * @response.representation.200.mediaType application/xml
     * @response.representation.200.doc This method returns a windows phone profile xml file
     */
    @GET
    @Path("/{id}/file")
    @Produces({MediaType.APPLICATION_XML})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_SHOW")
    public Response getDetailedFile(@PathParam(value = "id") Long id,
                       @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The bean builds the whole Response here, so the status, headers and XML body are not set
        // by this resource; the path has no digit pattern, so a non-numeric id fails the Long
        // conversion before this line.
        return winphoneProfileBean.getDetailedFile(authToken, id);
    }

    /**
     * Create a new windows phone profiles from the uploaded form data.
     *
     * @param input multipart form data containing the profile
     * @param authToken the authentication token
     * @return The new windows phone profiles object.
     * @see RSWinphoneProfileDetailedResult
     * @response.representation.200.mediaType application/json
     * @response.representation.200.doc This method returns the created windows phone profiles.
     */
    @POST
    @Path("/")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_CREATE")
    @BodyType("com.dalvavio.mobilecontrol.server.rs.winphoneprofile.RSWinphoneProfile")
    public RSWinphoneProfileDetailedResult createWinphoneProfile(MultipartFormDataInput input,
                                                                 @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The uploaded form data is passed on unparsed; the BodyType annotation only documents the
        // expected part as RSWinphoneProfile and does not convert it.
        return winphoneProfileBean.createWinphoneProfile(authToken, input);
    }

    /**
     * Update a windows phone profile with an updated profile
     *
     * @param profile the updated profile.
     * @param id the rcs object id of the windows phone profile to be updated
     * @param authToken the authentication token
     */
    @Deprecated
    @PUT
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_UPDATE")
    public void updateWinphoneProfileFormBased(@PathParam(value = "id") Long id,
                                               @FormParam("profile") RSWinphoneProfile profile,
                                               @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The old form based variant and the JSON variant below share the same path and role, and
        // the request's content type alone decides which of them is called; both go to the same
        // bean method.
        winphoneProfileBean.updateWinphoneProfile(authToken, id, profile);
    }

    /**
     * Update a windows profile with an updated profile
     *
     * @param profile the updated profile.
     * @param id the rcs object id of the windows phone profile to be updated
     * @param authToken the authentication token
     */
    @PUT
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_UPDATE")
    public void updateWinphoneProfile(@PathParam(value = "id") Long id,
                                 RSWinphoneProfile profile,
                                @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The profile is read from the JSON body; the id from the path is passed separately, so
        // the bean decides which profile to update, not any id inside the body.
        winphoneProfileBean.updateWinphoneProfile(authToken, id, profile);
    }

    /**
     * Update a windows profile with an updated file
     *
     * @param input multipart form data containing the updated profile file
     * @param id the rcs object id of the windows profile to be updated
     * @param authToken the authentication token
     */
    @PUT
    @Path("/{id}/file")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    @RolesAllowed("WINDOWS_PHONE_PROFILE_UPDATE")
    public void updateWinphoneProfileFile(@PathParam(value = "id") Long id,
                                 MultipartFormDataInput input,
                                @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The same "/{id}/file" path serves the XML download on GET and the replacement upload on
        // PUT, with the SHOW and UPDATE roles kept apart.
        winphoneProfileBean.updateWinphoneProfileFile(authToken, id, input);
    }

    /**
     * Delete a windows phone profile from the server
     *
     * @param id the rcs object id of the windows phone profile to be deleted
     * @param authToken the authentication token
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed("WINDOWS_PHONE_PROFILE_DELETE")
    public void deleteWinphoneProfile(@PathParam(value = "id") Long id,
                                      @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // No result is returned, so the client gets an empty response when the bean returns
        // normally; any failure has to come from the bean as an exception.
        winphoneProfileBean.deleteWinphoneProfile(authToken, id);
    }


}

package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.qmino.miredot.annotations.BodyType;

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

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@Path("/adminuser")
@RequestScoped
public class AdminUser {
    /**
     * All lookups, validation, customer checks and persistence are done by this bean. This class
     * only maps HTTP routes onto it.
     */
    @Inject
    private RSAdminUserBean adminUserBean;


    /**
     * List all admin users for the current customer.
     * The user needs USER_BROWSE permission
     *
     * @return the list of admin users
     */
    @GET
    @Path("/")
    @RolesAllowed("USER_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSAdminUserResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The list is limited to the customer stored with the session token. A database error
        // gives an empty list, not an error status.
        return adminUserBean.getList(authToken);
    }


    /**
     * Get the details for a given admin user.
     * The user needs USER_SHOW permission
     *
     * @param id        the id of the admin user
     * @param authToken the session token
     * @return the admin user details
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("USER_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public RSAdminUserResultDetail getDetailed(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The id template only accepts digits, so a non-numeric segment never matches this route.
        // A user owned by another customer gives 404 unless the caller is the MTA customer.
        return adminUserBean.getDetailed(authToken, id);
    }

    /**
     * This method is designed for multipart/form-data post requests. The admin user will not be read as an admin user object or parameter, but as a
     * part in the post data set with parameter name "adminuser".
     * <p>
     * Create a new admin user with the same customer id as the current customer. The user needs USER_CREATE permission.
     *
     * @param input     the encoded data, with the admin user as part in the post data. Missing necessary values leads to an HTTP 400 response
     * @param authToken the session token
     * @return the new admin user details
     */
    @Deprecated
    @POST
    @Path("/")
    @RolesAllowed("USER_CREATE")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public RSAdminUserResultDetail createAdminUserFormBased(MultipartFormDataInput input, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The "adminuser" part is parsed before anything is created. A missing, repeated or
        // unreadable part ends the request with 400.
        return adminUserBean.createAdminUser(authToken, adminUserBean.getAdminUserFromMultipartForm(input));
    }

    /**
     * This method is designed for multipart/form-data post requests. The admin user will not be read as an admin user object or parameter, but as a
     * part in the post data set with parameter name "adminuser".
     * <p>
     * Only MTA users can create new admin users for customers specified by customer id.
     * The user needs USER_CREATE permission
     *
     * @param input     the encoded data, with the admin user as part in the post data. Missing necessary values leads to an HTTP 400 response
     * @param authToken the session token
     * @param id        the owning customer id
     * @return the new admin user details
     */
    @Deprecated
    @POST
    @Path("/{customerid: [0-9]*}")
    @RolesAllowed("USER_CREATE")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public RSAdminUserResultDetail createAdminUserFormBased(MultipartFormDataInput input, @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("customerid") Long id) {
        // A customer id in the path is accepted only when the caller itself belongs to the MTA
        // customer. Any other caller gets 404.
        return adminUserBean.createAdminUserWithCustomer(authToken, adminUserBean.getAdminUserFromMultipartForm(input), id);
    }

    /**
     * Create a new admin user with the same customer id as the current customer. The user needs USER_CREATE permission
     *
     * @param adminUser the new admin user. Missing necessary values leads to an HTTP 400 response
     * @param authToken the session token
     * @return the new admin user details
     */
    @POST
    @Path("/")
    @RolesAllowed("USER_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public RSAdminUserResultDetail createAdminUser(RSAdminUser adminUser, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Same as the form-based create, but the admin user comes as the JSON request body.
        return adminUserBean.createAdminUser(authToken, adminUser);
    }

    /**
     * Only MTA users can create new admin users for customers specified by customer id.
     * The user needs USER_CREATE permission
     *
     * @param adminUser the new admin user. Missing necessary values leads to an HTTP 400 response
     * @param authToken the session token
     * @param id        the owning customer id
     * @return the new admin user details
     */
    @POST
    @Path("/{customerid: [0-9]*}")
    @RolesAllowed("USER_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public RSAdminUserResultDetail createAdminUser(RSAdminUser adminUser, @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("customerid") Long id) {
        // Same as the form-based MTA create, but with a JSON body. Non-MTA callers get 404 before
        // the body is checked.
        return adminUserBean.createAdminUserWithCustomer(authToken, adminUser, id);
    }

    /**
     * Set an admin user property with propKey and propValue.
     * The user needs USER_UPDATE permission
     *
     * @param authToken the session token
     * @param id        the id of the admin user
     * @param propKey   the property key
     * @param propValue the property value
     */
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}/{propValue}")
    @RolesAllowed("USER_UPDATE")
    @Produces(MediaType.APPLICATION_JSON)
    public void setAdminUserProperty(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id, @PathParam("propKey") String propKey,
            @PathParam("propValue") String propValue) {
        // Key and value use the default template, which matches one path segment, so neither can
        // hold an unencoded slash.
        adminUserBean.setAdminUserProperty(authToken, id, propKey, propValue);
    }

    /**
     * Set an admin user property to empty string ("").
     * The user needs USER_UPDATE permission
     *
     * @param authToken the session token
     * @param id        the id of the admin user
     * @param propKey   the property key
     */
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}")
    @RolesAllowed("USER_UPDATE")
    @Produces(MediaType.APPLICATION_JSON)
    public void setAdminUserPropertyToEmptyString(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id,
            @PathParam("propKey") String propKey) {
        // A template variable cannot match an empty segment, so this separate route stores the
        // empty string.
        adminUserBean.setAdminUserProperty(authToken, id, propKey, "");
    }

    /**
     * Get a list of all properties from the admin user.
     * The user needs USER_SHOW permission
     *
     * @param authToken the session token
     * @param id        the id of the user
     * @return the list of properties
     */
    @GET
    @Path("/{id: [0-9]*}/prop")
    @RolesAllowed("USER_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSAdminUserProperty> getAdminUserPropertyList(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id) {
        // Reads the properties of one admin user, with the same owner-or-MTA rule as getDetailed.
        return adminUserBean.getAdminUserPropertiesList(authToken, id);
    }

    /**
     * Delete the admin user with a specific id.
     * The user needs USER_DELETE permission
     *
     * @param id        the id of the admin user
     * @param authToken the session token
     */
    @DELETE
    @Path("/{id: [0-9]*}")
    @RolesAllowed("USER_DELETE")
    public void deleteAdminUser(@PathParam("id") Long id, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Fails with 404 when the user is unknown or belongs to another customer and the caller is
        // not MTA.
        adminUserBean.deleteAdminUser(authToken, id);
    }

    /**
     * Update an admin user. Unset fields are not changed at the existing admin user
     *
     * @param id        the id of the admin user
     * @param adminuser user data with changed settings
     * @param authToken the session token
     */
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("USER_UPDATE")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public void updateAdminUserFormBased(@PathParam("id") Long id, @FormParam("adminuser") RSAdminUser adminuser,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Form-encoded variant. JAX-RS builds the "adminuser" form value through RSAdminUser, and
        // both updates share the same bean logic.
        adminUserBean.updateAdminUser(authToken, id, adminuser);
    }

    /**
     * Update an admin user. Unset fields are not changed at the existing admin user
     *
     * @param id        the id of the admin user
     * @param adminuser user data with changed settings
     * @param authToken the session token
     */
    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("USER_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser")
    public void updateAdminUser(@PathParam("id") Long id, RSAdminUser adminuser, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Empty or null fields keep their stored value, so this call cannot clear a field to
        // empty.
        adminUserBean.updateAdminUser(authToken, id, adminuser);
    }
}

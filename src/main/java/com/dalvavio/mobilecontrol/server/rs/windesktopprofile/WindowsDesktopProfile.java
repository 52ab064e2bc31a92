/*
 * Exposes Windows desktop profiles as a REST resource under /windowsdesktopprofile, with list,
 * filter, detail, file download, create, update, file replacement and delete. Every method
 * forwards to the injected RSWindesktopProfileBean, passing along the session token taken from the
 * X-SMCRS-Auth-Session header; the bean takes the token as its first argument. Access is declared
 * per method through roles, and the class carries RequiredTrueCustomerProperty for
 * PLATFORM_WINDOWSDESKTOP_ENABLED. The resource is request-scoped, so a new instance with its
 * injected bean serves each request.
 */
package com.dalvavio.mobilecontrol.server.rs.windesktopprofile;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * The RestService End Point for Windows Desktop Profiles.
 */
@Path("/windowsdesktopprofile")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_WINDOWSDESKTOP_ENABLED")

public class WindowsDesktopProfile {

    /**
     * All profile logic lives in this bean; the endpoints only map HTTP details onto its calls.
     */
    @Inject
    private RSWindesktopProfileBean windesktopProfileBean;

    @GET
    @Path("/")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_BROWSE"})
    @Produces({"application/json"})
    public List<RSWindesktopProfileResult> getList(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return windesktopProfileBean.getList(authToken);
    }

    /**
     * A two-segment path selects profiles by a property name and value.
     */
    @GET
    @Path("/{propName}/{propValue}")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_BROWSE"})
    @Produces({"application/json"})
    public List<RSWindesktopProfileResult> getList(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("propName") String propName,
            @PathParam("propValue") String propValue) {
        return windesktopProfileBean.getList(authToken, propName, propValue);
    }

    /**
     * The digits-only pattern keeps non-numeric single segments from being routed to this detail
     * lookup.
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_SHOW"})
    @Produces({"application/json"})
    public RSWindesktopProfileDetailedResult getDetailed(
            @PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return windesktopProfileBean.getDetailed(authToken, id);
    }

    /**
     * Returns a raw Response, letting the bean set the XML file body and headers itself.
     */
    @GET
    @Path("/{id}/file")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_SHOW"})
    @Produces({"application/xml"})
    public Response getDetailedFile(
            @PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return windesktopProfileBean.getDetailedFile(authToken, id);
    }

    /**
     * The body arrives as raw multipart data, so BodyType tells the documentation tool to describe
     * it as RSWindesktopProfile.
     */
    @POST
    @Path("/")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_CREATE"})
    @Consumes({"multipart/form-data"})
    @Produces({"application/json"})
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.windesktopprofile.RSWindesktopProfile")
    public RSWindesktopProfileDetailedResult createWindesktopProfile(
            MultipartFormDataInput input,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return windesktopProfileBean.createWindesktopProfile(authToken, input);
    }

    /**
     * Updates profile data from a JSON body, while the file itself is replaced through the
     * separate /{id}/file endpoint below.
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_UPDATE"})
    @Consumes({"application/json"})
    public void updateWindesktopProfile(
            @PathParam("id") Long id,
            RSWindesktopProfile rsWindesktopProfile,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        windesktopProfileBean.updateWindesktopProfile(authToken, id, rsWindesktopProfile);
    }

    /**
     * File replacement takes multipart form data like creation does, but returns no body.
     */
    @PUT
    @Path("/{id}/file")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_UPDATE"})
    @Consumes({"multipart/form-data"})
    public void updateWindesktopProfileFile(
            @PathParam("id") Long id,
            MultipartFormDataInput input,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        windesktopProfileBean.updateWindesktopProfileFile(authToken, id, input);
    }

    /**
     * Deletion needs its own role, separate from the update role.
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed({"WINDOWS_DESKTOP_PROFILE_DELETE"})
    public void deleteWindesktopProfile(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        windesktopProfileBean.deleteWindesktopProfile(authToken, id);
    }

}

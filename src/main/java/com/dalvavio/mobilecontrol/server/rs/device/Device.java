package com.dalvavio.mobilecontrol.server.rs.device;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceApp;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceAssignedObject;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceCertificate;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceComplianceViolation;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceProfile;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceProperty;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDevicePropertyResult;
import com.dalvavio.mobilecontrol.server.rs.transition.RSTransitionResult;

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

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * RestService endpoint for single devices
 *
 */
@Path("/device")
@RequestScoped
@Interceptors({
        // Both interceptors wrap every resource method of this class; each endpoint below only
        // delegates to the bean, so request handling beyond routing, role checks and JSON binding
        // happens there.
        DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class
})
public class Device {

    // A fresh resource instance exists per request (RequestScoped), so this injected bean is the
    // only collaborator and holds no per-call state here.
    @Inject
    private RSDeviceBean rsDeviceBean;

    /**
     * Get a list of devices.
     *
     * @param authToken Auth token for client's session
     * @return List of devices
     */
    @GET
    @Path("/")
    @RolesAllowed("DEVICE_BROWSE")
    @Produces("application/json")
    public List<RSDeviceResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The auth token is passed through unchecked; the role named in RolesAllowed is enforced
        // by the container before this line runs.
        return this.rsDeviceBean.getList(authToken);
    }

    /**
     * Get all available details of device with id {@code deviceID}.
     *
     * @see RSDeviceDetailedResult
     *
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return All information available for the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public RSDeviceDetailedResult getDetailed(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceID) {
        // The path pattern allows digits only, but also matches an empty id, which binds as a null
        // Long; the bean receives it as is.
        return this.rsDeviceBean.getDetailed(authToken, deviceID);
    }

    /**
     * Get a list of all device certificates on the device with id {@code deviceID}
     *
     * @see RSDeviceCertificate
     *
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return A list of all device certificates for the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}/certs")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDeviceCertificate> getCertificates(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceID) {
        // Same digit-only id rule as getDetailed; a non-numeric id does not match this route.
        return this.rsDeviceBean.getCertificateList(authToken, deviceID);
    }

    /**
     * Get a list of all apps on the device with id {@code deviceID}
     *
     * @see RSDeviceApp
     *
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return A list of all apps for the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}/apps")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDeviceApp> getApps(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceID) {
        // Read-only listing guarded by DEVICE_SHOW like the other per-device lists.
        return this.rsDeviceBean.getAppList(authToken, deviceID);
    }

    /**
     * Get a list of all assigned profiles on the device with id {@code deviceID}
     *
     * @see RSDeviceProfile
     *
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return A list of all profiles for the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}/profiles")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDeviceProfile> getProfiles(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceID) {
        // Delegates unchanged; the returned list is serialized straight to JSON.
        return this.rsDeviceBean.getProfileList(authToken, deviceID);
    }

    /**
     * Get a list of all compliance violations on the device with id {@code deviceID}
     *
     * @see RSDeviceComplianceViolation
     *
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return A list of all compliance violation for the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}/compliances")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDeviceComplianceViolation> getComplianceViolations(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceID) {
        // Delegates unchanged; an empty list is serialized as an empty JSON array.
        return this.rsDeviceBean.getComplianceViolationList(authToken, deviceID);
    }

    /**
     * Get a list of all asset objects assigned to the device with id {@code deviceID}
     *
     * @see RSDeviceAssignedObject
     * @param deviceID ID of the device to get all information about
     * @param authToken Auth token for client's session
     * @return A list of all asset objects assigned to the device with the {@code deviceID}
     */
    @GET
    @Path("/{id: [0-9]*}/assignedobjects")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDeviceAssignedObject> getAssignedObjects(
        @HeaderParam("X-SMCRS-Auth-Session") String authToken,
        @PathParam("id") Long deviceID) {
        // Delegates unchanged to the assigned-object listing.
        return this.rsDeviceBean.getAssignedObjectList(authToken, deviceID);
    }


    /**
     * Gets list of RSTransitionResult for the device with the specified id
     *
     * @return List of RSTransitionResult for given deviceId
     */
    @GET
    @Path("/{id: [0-9]*}/transitions")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSTransitionResult> getTransitionLists(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId) {
        // Delegates unchanged to the transition listing for this device.
        return this.rsDeviceBean.getTransitionList(authToken, deviceId);
    }

    /**
     * List all freetext properties of a given device
     */
    @GET
    @Path("/{id: [0-9]*}/prop")
    @RolesAllowed("DEVICE_SHOW")
    @Produces("application/json")
    public List<RSDevicePropertyResult> getDevicePropertyLists(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId) {
        // Lists freetext properties; writes go through the setDeviceProperty overloads below.
        return this.rsDeviceBean.getDevicePropertiesList(authToken, deviceId);
    }

    /**
     * Delete or update a freetext property of a device
     * @deprecated
     */
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}/{propValue}")
    @RolesAllowed("DEVICE_UPDATE")
    @Produces("application/json")
    public void setDeviceProperty(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId,
            @PathParam("propKey") String propKey,
            @PathParam("propValue") String propValue) {
        // Key and value come from path segments here, so a value containing a slash cannot reach
        // this route.
        this.rsDeviceBean.setDeviceProperty(authToken, deviceId, propKey, propValue);
    }

    // JSON body variant of setting a property; all three property routes end in the same bean
    // call.
    @PUT
    @Path("/{id: [0-9]*}/prop")
    @RolesAllowed("DEVICE_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setDeviceProperty(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId,
            RSDeviceProperty deviceProperty) {
        // A request with no body leaves deviceProperty null and this dereference throws before the
        // bean is called.
        this.rsDeviceBean.setDeviceProperty(authToken, deviceId,
                deviceProperty.getPropertyKey(),
                deviceProperty.getPropertyValue());
    }

    /**
     * Set a freetext property of a device to an empty string
     * @deprecated
     */
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}")
    @RolesAllowed("DEVICE_UPDATE")
    @Produces("application/json")
    public void setDevicePropertyToEmptyString(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId,
            @PathParam("propKey") String propKey) {
        // Passes the empty string explicitly instead of null, so the bean always receives a
        // non-null value on this route.
        this.rsDeviceBean.setDeviceProperty(authToken, deviceId, propKey, "");
    }


    /**
     * Delete device with id <code>id</code>.
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed("DEVICE_DELETE")
    public void deleteDevice(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId) {
        // Unlike the GET routes, this path has no digit-only pattern, so the id must still convert
        // to a Long or the request fails before this call.
        this.rsDeviceBean.deleteDevice(authToken, deviceId);
    }

    /**
     * Update device with id <code>id</code> using <code>device</code>.
     *
     * @param deviceId id of device to update.
     * @param authToken Token of active session.
     */
    @Deprecated
    @PUT
    @Path("/{id}")
    @RolesAllowed("DEVICE_UPDATE")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public void updateDeviceFormBased(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId,
            @FormParam("device") RSDevice device) {
        // The form field is turned into an RSDevice by RSDevice.valueOf, which answers malformed
        // JSON with status 400.
        this.rsDeviceBean.updateDevice(authToken, deviceId, device);
    }

    /**
     * Update device with id <code>id</code> using <code>device</code>.
     *
     * @param deviceId id of device to update.
     * @param authToken Token of active session.
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed("DEVICE_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateDevice(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("id") Long deviceId,
            RSDevice device) {
        // Same bean call as the form-based variant; only the body encoding differs, chosen by
        // Content-Type.
        this.rsDeviceBean.updateDevice(authToken, deviceId, device);
    }

    /**
     * Create Device from multipart formdata.
     */
    @Deprecated
    @POST
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.device.RSDevice")
    @Path("/")
    @RolesAllowed("DEVICE_CREATE")
    @Consumes("multipart/form-data")
    @Produces("application/json")
    public RSDeviceDetailedResult createDeviceFormBased(
            MultipartFormDataInput formdataInput,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The bean first builds the RSDevice from the multipart parts, then creation runs exactly
        // as in the JSON variant.
        return this.rsDeviceBean.createDevice(
                authToken,
                this.rsDeviceBean.getDeviceFromMultiPartForm(formdataInput));
    }

    /**
     * Create device from given {@code device}
     *
     * @param authToken Session token
     * @param device Device to be created
     * @return An instance of {@link RSDeviceDetailedResult} for the newly created device
     */
    @POST
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.device.RSDevice")
    @Path("/")
    @RolesAllowed("DEVICE_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public RSDeviceDetailedResult createDevice(
            RSDevice device,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Returns the detailed view of the newly created device as JSON.
        return this.rsDeviceBean.createDevice(authToken, device);
    }

}

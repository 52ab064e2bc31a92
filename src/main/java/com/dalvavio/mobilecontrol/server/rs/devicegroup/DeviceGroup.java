/*
 * Exposes device-group create, read, update and delete over REST under /devicegroup. Each endpoint
 * is guarded by its own role and passes the X-SMCRS-Auth-Session header token straight to
 * RSDeviceGroupBean, which does all lookup, validation and persistence. The resource keeps no
 * state beyond the injected bean and never inspects the token or the body. Create and update each
 * have a JSON endpoint and a deprecated form-based one. Both variants of an operation reach the
 * same bean method, so they differ only in how the RSDeviceGroup body is decoded.
 */
package com.dalvavio.mobilecontrol.server.rs.devicegroup;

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

@Path("/devicegroup")
@RequestScoped
public class DeviceGroup {

    @Inject
    private RSDeviceGroupBean deviceGroupBean;

    @GET
    @Path("/")
    @RolesAllowed("DEVICEGROUP_BROWSE")
    @Produces("application/json")
    public List<RSDeviceGroupResult> getList(@HeaderParam("X-SMCRS-Auth-Session")
                                             String authToken) {
        return deviceGroupBean.getList(authToken);
    }

    /**
     * The [0-9]* pattern means a path such as /devicegroup/abc does not match this method at all,
     * rather than matching it and then failing to convert the id.
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("DEVICEGROUP_SHOW")
    @Produces("application/json")
    public RSDeviceGroupResultDetail getDetailed(@PathParam("id") Long id,
                                                         @HeaderParam("X-SMCRS-Auth-Session")
                                                         String authToken) {
        return deviceGroupBean.getDetailed(authToken, id);
    }

    @Deprecated
    @POST
    @Path("/")
    @RolesAllowed("DEVICEGROUP_CREATE")
    @Consumes("multipart/form-data")
    @Produces("application/json")
    @BodyType("com.dalvavio.mobilecontrol.server.rs.devicegroup.RSDeviceGroup")
    public RSDeviceGroupResultDetail createDeviceGroupFormBased(MultipartFormDataInput input,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // The multipart body is first decoded by the bean into an RSDeviceGroup, which gives 400
        // if the devicegroup part is missing, repeated or unreadable. The result is then handled
        // exactly like the JSON create.
        return deviceGroupBean.createDeviceGroup(authToken, deviceGroupBean.getDeviceGroupFromMultiPartForm(input));
    }

    @POST
    @Path("/")
    @RolesAllowed("DEVICEGROUP_CREATE")
    @Consumes("application/json")
    @Produces("application/json")
    @BodyType("com.dalvavio.mobilecontrol.server.rs.devicegroup.RSDeviceGroup")
    public RSDeviceGroupResultDetail createDeviceGroup(RSDeviceGroup rsDeviceGroup,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return deviceGroupBean.createDeviceGroup(authToken, rsDeviceGroup);
    }

    @DELETE
    @Path("/{id}")
    @RolesAllowed("DEVICEGROUP_DELETE")
    public void deleteDeviceGroup(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        deviceGroupBean.deleteDeviceGroup(authToken, id);
    }
    
    @Deprecated
    @PUT
    @Path("/{id}")
    @RolesAllowed("DEVICEGROUP_UPDATE")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public void updateDeviceGroupFormBased(@PathParam("id") Long id,
            @FormParam("devicegroup") RSDeviceGroup devicegroup,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        deviceGroupBean.updateDeviceGroup(authToken, id, devicegroup);
    }
    
    @PUT
    @Path("/{id}")
    @RolesAllowed("DEVICEGROUP_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)    
    public void updateDeviceGroup(@PathParam("id") Long id,
            RSDeviceGroup devicegroup,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        deviceGroupBean.updateDeviceGroup(authToken, id, devicegroup);
    }
    
}

/*
 * Exposes two read-only JSON endpoints under /duo/android, both limited to the DEVICE_BROWSE role.
 * Each hands the X-SMCRS-Auth-Session header, and for the second also the serial from the path,
 * straight to the injected RSDuoBean and returns its device list unchanged.
 */
package com.dalvavio.mobilecontrol.server.rs.duo;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * REST entry point for Duo: lists the customer's Android devices, all or by serial number.
 */
@Path("/duo")
@RequestScoped
public class Duo {

    @Inject
    private RSDuoBean rsDuoBean;

    @GET
    @Path("/android")
    @RolesAllowed("DEVICE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSDuoDeviceResult> getAndroidList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return rsDuoBean.getAndroidList(authToken);
    }

    @GET
    @Path("/android/{serial}")
    @RolesAllowed("DEVICE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSDuoDeviceResult> getAndroidBySerial(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
            @PathParam("serial") String serialNumber) {
        // Even a lookup by serial answers with a list; the bean decides how many entries match.
        return rsDuoBean.getAndroidBySerial(authToken, serialNumber);
    }
}

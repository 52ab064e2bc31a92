/*
 * Exposes two JSON GET endpoints under /nac, both limited to the DEVICE_BROWSE role. /nac/mac
 * lists device MAC addresses split into allowed and denied, and /nac/denieduser lists users with
 * denied devices; each passes the session header to RSNetworkAccessControlBean and returns its
 * result unchanged.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/nac")
@RequestScoped
public class NetworkAccessControl {

   @Inject
   private RSNetworkAccessControlBean nacBean;

   @GET
   @Path("/mac")
   @RolesAllowed({
      "DEVICE_BROWSE"
   })
   @Produces(MediaType.APPLICATION_JSON)
   public RSMacResponse getMacList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
      return nacBean.getMacList(authToken);
   }

   @GET
   @Path("/denieduser")
   @RolesAllowed({
      "DEVICE_BROWSE"
   })
   @Produces(MediaType.APPLICATION_JSON)
   public List<RSDeniedNacUserResponse> getUserList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
      return nacBean.getUserList(authToken);
   }
}

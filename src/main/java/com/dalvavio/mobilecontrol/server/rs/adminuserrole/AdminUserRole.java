/*
 * Exposes GET /adminuserrole to callers holding the USER_BROWSE role. It hands the session token
 * from the X-SMCRS-Auth-Session header straight to RSAdminUserRoleBean and returns its role list
 * as JSON.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuserrole;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/adminuserrole")
@RequestScoped
public class AdminUserRole {

    @Inject
    private RSAdminUserRoleBean adminUserRoleBean;

    @GET
    @Path("/")
    @RolesAllowed("USER_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSAdminUserRoleResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        return adminUserRoleBean.getList(authToken);
    }
}

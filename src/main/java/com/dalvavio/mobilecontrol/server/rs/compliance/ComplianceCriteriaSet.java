package com.dalvavio.mobilecontrol.server.rs.compliance;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Request-scoped resource that only delegates to the bean; authorization is declared per method
 * through roles.
 */
@Path("/compliancecriteriaset")
@RequestScoped
public class ComplianceCriteriaSet {

    @Inject
    private RSComplianceCriteriaSetBean complianceBean;

    /**
     * Get a list of all compliance criteria set items
     *
     * @param authToken
     * @return list of compliance criteria set instances
     */
    @GET
    @Path("/")
    @RolesAllowed("COMPLIANCECRITERIASET_BROWSE")
    @Produces("application/json")
    public List<RSComplianceCriteriaSetResult> getList(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        // The auth header value is passed through unchanged; the bean resolves it to the caller's
        // customer.
        return complianceBean.getList(authToken);
    }

}

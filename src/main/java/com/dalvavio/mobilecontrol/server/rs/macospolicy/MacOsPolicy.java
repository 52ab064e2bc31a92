package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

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
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * MacOS policy rest webservice class
 */
@Path("/macospolicy")
@RequestScoped
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_MACOS_ENABLED")
public class MacOsPolicy {

    @Inject
    private RSMacOsPolicyBean macOsPolicyBean;

    /**
     * Gets a list of all mac os policies
     * 
     * @param authToken
     *            login data token
     * 
     * @return list of rest service mac os policies, empty if exception occures
     */
    @GET
    @Path("/")
    @RolesAllowed("MACOS_PROFILE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSMacOsPolicyResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The customer comes from the cached login data, so each caller only sees its own
        // customer's policies.
        return macOsPolicyBean.getList(authToken);
    }

    /**
     * Gets a list of all mac os policies matching one property filter
     * 
     * @param authToken
     *            login data token
     * @param propName
     *            property name to search
     * @param propValue
     *            property value to search
     * 
     * @return list of rest service mac os policies, empty if exception occures
     */
    @GET
    @Path("/{propName}/{propValue}")
    @RolesAllowed("MACOS_PROFILE_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSMacOsPolicyResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken,
            @PathParam("propName") final String propName, @PathParam("propValue") final String propValue) {
        // A failure in the lookup yields an empty list rather than an error status, so callers
        // cannot tell "none found" from "query failed".
        return macOsPolicyBean.getList(authToken, propName, propValue);
    }

    /**
     * Gets a RSMacOsPolicyDetailed with more details
     * 
     * @param id
     *            mac os policy id
     * @param authToken
     *            login data token
     * 
     * @return rest service mac os policy detailed
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("MACOS_PROFILE_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public RSMacOsPolicyDetailedResult getDetailed(@PathParam("id") final Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The regex on the path makes this route match only numeric ids; an empty id also matches
        // and reaches the bean.
        return macOsPolicyBean.getDetailed(authToken, id);
    }

    /**
     * Gets the mac os policy binary file (mobileconfig)
     * 
     * @param id
     *            the policy id
     * @param authToken
     *            the login session token
     * @return response containing the binary data
     */
    @GET
    @Path("/{id}/file")
    @RolesAllowed("MACOS_PROFILE_SHOW")
    @Produces(RSMacOsPolicyBean.MEDIA_TYPE_APPLE_CONFIG)
    public Response getDetailedFile(@PathParam("id") final Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // Unlike getDetailed, the id here has no regex, so a non-numeric id fails conversion to
        // Long before the bean runs.
        return macOsPolicyBean.getDetailedFile(authToken, id);
    }

    /**
     * Update a Mac OS Policy
     * 
     * @param id
     *            the mac os policy id
     * @param policy
     *            the reduced policy
     * @param authToken
     *            login data token
     * @deprecated use new put function with JSON as body
     */
    @Deprecated
    @PUT
    @Path("/{id}")
    @RolesAllowed("MACOS_PROFILE_UPDATE")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public void updatePolicyFormBased(@PathParam("id") final Long id,
            @FormParam(RSMacOsPolicyBean.MULTIPART_FORM_DATA_POLICY) RSMacOsPolicy policy,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The form field value is turned into RSMacOsPolicy through RSMacOsPolicy.valueOf, which
        // turns bad JSON into 400.
        macOsPolicyBean.updateMacOsPolicy(authToken, id, policy);
    }

    /**
     * Update a Mac OS Policy
     * 
     * @param id
     *            the mac os policy id
     * @param policy
     *            the reduced policy
     * @param authToken
     *            login data token
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed("MACOS_PROFILE_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateMacOsPolicy(@PathParam("id") final Long id, RSMacOsPolicy policy,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // Shares the path with the form-based variant; JAX-RS picks between them by the request
        // Content-Type.
        macOsPolicyBean.updateMacOsPolicy(authToken, id, policy);
    }

    /**
     * Delete a MacOs policy
     * 
     * @param id
     *            mac os policy id
     * @param authToken
     *            login data token
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed("MACOS_PROFILE_DELETE")
    public void deleteMacOsPolicy(@PathParam("id") final Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // No @Consumes is declared, so a DELETE is accepted whatever body type is sent.
        macOsPolicyBean.deleteMacOsPolicy(authToken, id);
    }
}

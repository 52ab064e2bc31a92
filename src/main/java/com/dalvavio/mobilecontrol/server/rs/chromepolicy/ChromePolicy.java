package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

import com.qmino.miredot.annotations.BodyType;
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
 * REST api interface.
 *
 */
@Path("/chromepolicy")
@RequestScoped
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_CHROME_ENABLED")
public class ChromePolicy {

    /**
     * Bean to handle CRUD requests.
     */
    @Inject
    private RSChromePolicyBean chromePolicyBean;

    /**
     * Create a Chrome Policy.
     *
     * @param input
     *            multipart form data of the policy to create (no id).
     * @param authToken
     *            user session
     */
    @POST
    @Path("/")
    @RolesAllowed ( {"CHROME_POLICY_CREATE"})
    @Consumes ( {MediaType.MULTIPART_FORM_DATA} )
    @Produces ( { MediaType.APPLICATION_JSON } )
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.chromepolicy.RSChromePolicy")
    public RSChromePolicyDetailedResult createChromePolicy(final MultipartFormDataInput input,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The bean takes the session token first and the form data second, in the reverse order of
        // this method's parameters.
        return this.chromePolicyBean.createChromePolicy(authToken, input);
    }

    /**
     * @param authToken
     *            user session
     * @return a list of chrome policies
     */
    @GET
    @Path("/")
    @RolesAllowed ({"CHROME_POLICY_BROWSE"})
    @Produces ( { MediaType.APPLICATION_JSON })
    public List<RSChromePolicyResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // Returns the reduced overview form of each policy; the detailed form is served by
        // getPolicy.
        return this.chromePolicyBean.getList(authToken);
    }

    /**
     * Get a chrome policy.
     *
     * @param id
     *            chrome policy id
     * @param authToken
     *            user session
     * @return chrome policy
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed ({"CHROME_POLICY_SHOW"}) 
    @Produces ( { MediaType.APPLICATION_JSON })
    public RSChromePolicyDetailedResult getPolicy(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The id pattern accepts only digits, so non-numeric paths fall through to the two-segment
        // filter route or to no match.
        return this.chromePolicyBean.getDetailed(authToken, id);
    }

    /**
     * @param authToken
     *            user session
     * @param propName
     *            property name to be used for sorting and filtering
     * @param propValue
     *            property value to be used for sorting and filtering
     * @return a list of policies
     */
    @GET
    @Path("/{propName}/{propValue}")
    @RolesAllowed ({"CHROME_POLICY_BROWSE"})
    @Produces ( { MediaType.APPLICATION_JSON })
    public List<RSChromePolicyResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken,
            @PathParam("propName") String propName,
            @PathParam("propValue") String propValue) {
        // Both segments are free text; this route only matches paths with two segments, so it does
        // not collide with the single-segment numeric id route.
        return this.chromePolicyBean.getList(authToken, propName, propValue);
    }

    // Returns the stored policy file as XML for the given id; the response is built by the bean.
    @GET
    @Path("/{id}/file")
    @RolesAllowed ({"CHROME_POLICY_SHOW"}) 
    @Produces ({ MediaType.APPLICATION_XML })
    public Response getDetailedFile(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        return this.chromePolicyBean.getDetailedFile(authToken, id);
    }

    // Replaces only the policy file through multipart upload; the JSON update below changes the
    // policy data instead.
    @PUT
    @Path("/{id}/file")
    @RolesAllowed ( {"CHROME_POLICY_UPDATE"})
    @Consumes ( {MediaType.MULTIPART_FORM_DATA} )
    public void updateChromePolicy(@PathParam("id") Long id,
            final MultipartFormDataInput input,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The bean receives the token, then the id, then the upload, which differs from this
        // method's parameter order.
        this.chromePolicyBean.updateChromePolicyFile(authToken, id, input);
    }

    /**
     * Update a chrome policy.
     *
     * @param id policy id
     * @param policy policy data
     * @param authToken user session
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed ( {"CHROME_POLICY_UPDATE"})
    @Consumes ( { MediaType.APPLICATION_JSON })
    public void updateChromePolicy(@PathParam("id") Long id,
            final RSChromePolicy policy,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // A JSON body is mapped to RSChromePolicy; this overload and the file upload share a name
        // but use different paths and media types.
        this.chromePolicyBean.updateChromePolicy(authToken, id, policy);
    }

    /**
     * Delete a chrome policy.
     *
     * @param id policy id
     * @param authToken user session
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed ( {"CHROME_POLICY_DELETE"})
    public void deleteChromePolicy(@PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // No body is returned; any failure has to come from the bean as an exception.
        this.chromePolicyBean.deleteChromePolicy(authToken, id);
    }
}

/*
 * Maps listing, reading, creating, updating and deleting internal SSP users onto HTTP verbs under
 * /internalsspuser. Each handler is guarded by its own role and forwards the X-SMCRS-Auth-Session
 * header, path ids and JSON body to RSInternalSspUserBean, returning its result as JSON. The id
 * and customer id patterns accept only digit segments, so a segment with other characters matches
 * none of these routes.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspuser;

import com.qmino.miredot.annotations.BodyType;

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
import javax.ws.rs.core.MediaType;

/**
 * REST resource for internal SSP users; each method checks one role and passes the session header
 * to the bean.
 */
@Path("/internalsspuser")
@RequestScoped
public class InternalSspUser {

    /**
     * Receives every call; the resource itself keeps no state and does no checks of its own.
     */
    @Inject
    protected RSInternalSspUserBean internalSspUserBean;

    @GET
    @Path("/")
    @RolesAllowed("INTERNAL_USER_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSInternalSspUserResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        return internalSspUserBean.getList(authToken);
    }

    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public RSInternalSspUserResultDetail getDetailed(@PathParam("id") final Long id, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // JAX-RS parses the id into a Long. The bean takes the token first and the id second, the
        // reverse of this method's parameter order.
        return internalSspUserBean.getDetailed(authToken, id);
    }

    /**
     * The bare POST creates without a customer id; the overload below is routed when a numeric
     * segment follows. BodyType is a MireDot annotation that only documents the payload type.
     */
    @POST
    @Path("/")
    @RolesAllowed("INTERNAL_USER_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.internalsspuser.RSInternalSspUser")
    public RSInternalSspUserResultDetail createInternalSspUser(final RSInternalSspUser internalSspUser, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        return internalSspUserBean.createInternalSspUser(authToken, internalSspUser);
    }

    /**
     * Only MTA users may create internal SSP users for another customer, given by its id.
     */
    @POST
    @Path("/{customerid: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.internalsspuser.RSInternalSspUser")
    public RSInternalSspUserResultDetail createInternalSspUser(final RSInternalSspUser internalSspUser, @HeaderParam("X-SMCRS-Auth-Session") final String authToken,
            @PathParam("customerid") final Long customerId) {
        // Java overload of the create above: JAX-RS tells the two apart by path, and the bean
        // method differs by name. The role check is the same as for the plain create, and this
        // method does nothing with customerId beyond passing it on.
        return internalSspUserBean.createInternalSspUserWithCustomer(authToken, internalSspUser, customerId);
    }

    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.internalsspuser.RSInternalSspUser")
    public void updateInternalSspUser(@PathParam("id") final Long id, final RSInternalSspUser internalSspUser, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The method returns void, so a successful update is answered by JAX-RS with 204 and no
        // body.
        internalSspUserBean.updateInternalSspUser(authToken, id, internalSspUser);
    }

    @DELETE
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_DELETE")
    public void deleteInternalSspUser(@PathParam("id") final Long id, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // No @Consumes or @Produces is needed: the delete takes no body and, like the update,
        // answers 204 on success.
        internalSspUserBean.deleteInternalSspUser(authToken, id);
    }
}

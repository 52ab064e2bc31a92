package com.dalvavio.mobilecontrol.server.rs.internalsspusergroup;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.commons.exception.NameNotValidException;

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
 * REST resource for internal SSP user groups; each method checks one role and passes the session
 * header straight to the bean.
 */
@Path("/internalsspusergroup")
@RequestScoped
public class InternalSspUserGroup {

    @Inject
    protected RSInternalSspUserGroupBean internalSspUserGroupBean;

    /**
     * Retrieves a list of all available {@linkplain RSInternalSspUserGroup}s
     *
     * @return a list of RSInternalSspUserGroup objects
     */
    @GET
    @Path("/")
    @RolesAllowed("INTERNAL_USER_BROWSE")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RSInternalSspUserGroupResult> getList(@HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        // The token is handed on unchecked; the bean resolves it to login data and rejects
        // customers without an internal directory.
        return internalSspUserGroupBean.getList(authToken);
    }

    /**
     * Retrieves a detailed object describing certain {@linkplain RSInternalSspUserGroup}.
     *
     * @param id        id of requested id
     * @param authToken authentication token
     * @return detailed representation of {@linkplain RSInternalSspUserGroup} with given id
     */
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_SHOW")
    @Produces(MediaType.APPLICATION_JSON)
    public RSInternalSspUserGroupResultDetail getDetailed(@PathParam("id") final Long id, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        return internalSspUserGroupBean.getDetailed(authToken, id);
    }

    /**
     * Creates new {@linkplain RSInternalSspUserGroup}
     *
     * @param internalSspUserGroup given RSInternalSspUserGroup to handle
     * @param authToken            authentication token
     * @return detailed representation of the {@linkplain RSInternalSspUserGroup}, containing it's new id
     * @throws NameNotValidException if the given group name is not valid
     */
    @POST
    @Path("/")
    @RolesAllowed("INTERNAL_USER_CREATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.internalsspusergroup.RSInternalSspUserGroup")
    public RSInternalSspUserGroupResultDetail createInternalSspUserGroup(final RSInternalSspUserGroup internalSspUserGroup, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) throws NameNotValidException {
        return internalSspUserGroupBean.createInternalSspUserGroup(authToken, internalSspUserGroup);
    }

    /**
     * Deletes an existing {@linkplain RSInternalSspUserGroup}
     *
     * @param id        id of RSInternalSspUserGroup to delete
     * @param authToken authentication token
     */
    @DELETE
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_DELETE")
    public void deleteInternalSspUserGroup(@PathParam("id") final Long id, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) {
        internalSspUserGroupBean.deleteInternalSspUserGroup(authToken, id);
    }

    /**
     * Updates an existing {@linkplain RSInternalSspUserGroup}
     * <p/>
     * to update the name of an RSInternalSspUserGroup set the name field
     *
     * @param id        id of RSInternalSspUserGroup to update
     * @param internalSspUserGroup given RSInternalSspUserGroup to handle
     * @param authToken authentication token
     * @throws NameNotValidException if the given group name is not valid
     */
    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("INTERNAL_USER_UPDATE")
    @Consumes(MediaType.APPLICATION_JSON)
    @BodyType("com.dalvavio.mobilecontrol.server.rs.internalsspusergroup.RSInternalSspUserGroup")
    public void updateInternalSspUser(@PathParam("id") final Long id, final RSInternalSspUserGroup internalSspUserGroup, @HeaderParam("X-SMCRS-Auth-Session") final String authToken) throws NameNotValidException {
        internalSspUserGroupBean.updateInternalSspUserGroup(authToken, id, internalSspUserGroup);
    }
}

package com.dalvavio.mobilecontrol.server.rs.appgroup;

import com.qmino.miredot.annotations.BodyType;
import com.qmino.miredot.annotations.MireDotIgnore;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.List;

import javax.annotation.security.RolesAllowed;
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

/** Base class for the platform-specific classes. Implements all of the
 * endpoints and redirects to the helper bean.
 */
@MireDotIgnore
public abstract class AbstractAppGroup {
    
    /** The platform used for this app group **/
    protected OsPlatform platform;
    
    /** helper bean **/
    @Inject protected RSAppGroupBean rsAppGroupBean;
    
    /**
     * Keeps a platform-less instance from being built directly; every subclass has to go through
     * the public constructor and name its platform.
     */
    private AbstractAppGroup() { }
    
    /**
     * Each subclass passes a fixed OsPlatform here, and every endpoint below forwards it, so one
     * class serves one platform only.
     */
    public AbstractAppGroup(OsPlatform platform) {
        this();
        this.platform = platform;
    }

    public OsPlatform getPlatform() {
        return platform;
    }
    
    /** This call returns the list of app groups for this platform.
     * <br>
     * <b>GET</b> /xxappgroup/
     * 
     * @param authToken API Authentication token
     * @return JSON
     */
    @RolesAllowed({"APP_GROUPS_BROWSE"})
    @GET
    @Path("/")
    @Produces("application/json")
    public List<RSAppGroupResult> getList (
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        
        // Only groups of this class's platform are listed; the bean returns an empty list, not an
        // error, when the database read fails.
        return rsAppGroupBean.getList(authToken, platform);
    }
    
    /** This call returns detailed Data for an App Reputation.
     * <br>
     * <b>GET</b> /xxappgroup/{id: [0-9]*}
     * 
     * @param id the app groups id
     * @param authToken API Authentication token
     * @return JSON
     */
    @RolesAllowed({"APP_GROUPS_SHOW"})
    @GET
    @Path("/{id: [0-9]*}")
    @Produces("application/json")	
    public RSAppGroupDetailedResult getDetailed (
            @PathParam("id") Long id,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        // The bean rejects an id that exists but belongs to another platform with 400, so ids
        // cannot be read across platform endpoints.
        return rsAppGroupBean.getDetailed(authToken, id, platform);
    }

    /** Creates an app group.
     * <br>
     * <b>POST</b> /xxappgroup/
     * 
     * @param entity JSON
     * @param authToken API Authentication token
     * @return JSON
     */
    @POST
    @Path("/")
    @RolesAllowed({"APP_GROUPS_CREATE"})
    @Produces("application/json")
    @Consumes("application/json")
    @BodyType(value="com.dalvavio.mobilecontrol.server.rs.appgroup.RSAppGroup")
    public RSAppGroupDetailedResult createAppGroup(
            RSAppGroup entity,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        
        // The platform comes from the endpoint, not from the body, so a client cannot create a
        // group for a platform it did not call.
        return rsAppGroupBean.createAppGroup(authToken, entity, platform);
    }

    
    /** Updates an app group.
     * <br>
     * <b>PUT</b> /xxappgroup/{id}
     * @param id the app groups id
     * @param entity json object of the app group
     * @param authToken API Authentication token
     */
    @PUT
    @Path("/{id}")
    @RolesAllowed({"APP_GROUPS_UPDATE"})
    @Consumes("application/json")
    public void updateAppGroup(
            @PathParam("id") Long id, 
            RSAppGroup entity,
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        
        // Unlike GET, this path has no digits-only pattern; a non-numeric id fails when it is
        // converted to Long.
        rsAppGroupBean.updateAppGroup(authToken, id, entity, platform);
    }
    
    /** Deletes an app group
     * <br>
     * <b>DELETE</b> /xxappgroup/{id}
     * @param id the app groups id
     * @param authToken API Authentication token
     */
    @DELETE
    @Path("/{id}")
    @RolesAllowed({"APP_GROUPS_DELETE"})
    public void deleteAppGroup(
            @PathParam("id") Long id, 
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        // Deleting also needs the group to be owned by the caller's customer; an assigned but not
        // owned group gives 401.
        rsAppGroupBean.deleteAppGroup(authToken, id, platform);
    }
}

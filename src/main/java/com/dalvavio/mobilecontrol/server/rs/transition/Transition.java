/*
 * Maps the /transition REST paths onto RSTransitionBean without logic of its own. Each endpoint
 * demands a role, reads the session token from the X-SMCRS-Auth-Session header and returns JSON.
 */
package com.dalvavio.mobilecontrol.server.rs.transition;

import com.qmino.miredot.annotations.BodyType;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/transition")
@RequestScoped
public class Transition {

	@Inject
	private RSTransitionBean transitionBean;

	@GET
	@Path("/")
	@RolesAllowed("TRANSITION_BROWSE")
	@Produces("application/json")
	public List<RSTransitionResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
		// Yields an empty list when the bean hits a database error.
		return transitionBean.getList(authToken);
	}

	@GET
	@Path("/{id: [0-9]*}")
	@RolesAllowed("TRANSITION_SHOW")
	@Produces("application/json")
	public RSTransitionResult get(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id) {
		return transitionBean.get(authToken, id);
	}

	/**
	 * The JSON body is bound to RSTransition, whose deviceId, managedObjectId and ISO 8601
	 * scheduledDate drive the profile installation.
	 */
	@POST
	@Path("/installandroidprofile")
	@RolesAllowed("ANDROID_PROFILE_TRANSFER")
	@Consumes("application/json")
	@Produces("application/json")
	@BodyType(value = "com.dalvavio.mobilecontrol.server.rs.transition.RSTransition")
	public RSTransitionResult createTaskInstallAndroidDeviceProfile(RSTransition transition,
																	@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
		return transitionBean.createInstallAndroidDeviceProfileTransition(authToken, transition);
	}

	/**
	 * Takes the same RSTransition body as the profile endpoint, with managedObjectId naming the
	 * task bundle.
	 */
	@POST
	@Path("/transfertaskbundle")
	@RolesAllowed("TASKBUNDLE_TRANSFER")
	@Consumes("application/json")
	@Produces("application/json")
	@BodyType(value = "com.dalvavio.mobilecontrol.server.rs.transition.RSTransition")
	public RSTransitionResult createTaskTransferTaskBundle(RSTransition transition,
			@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
		return transitionBean.createTransferTaskBundleTransition(authToken, transition);
	}
}

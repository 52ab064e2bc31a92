package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.qmino.miredot.annotations.MireDotIgnore;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * REST-schnittstelle fuer operationen der TaskBundles
 * 
 */
@MireDotIgnore
public abstract class AbstractTaskBundle {

	/**
	 * Platform of the Taskbundle
	 */
	protected OsPlatform platform;

	@Inject
	private RSTaskBundleBean taskBundleBean;

	/**
	 * Default constructor.
	 */
	private AbstractTaskBundle() {
	}

	/**
	 * Parameterized constructor to set {@link #platform}
	 */
	public AbstractTaskBundle(OsPlatform platform) {
		this();
		this.platform = platform;
	}

	public OsPlatform getPlatform() {
		return platform;
	}

	/**
	 * liefert eine Liste der verfuegbaren Taskbundles fuer den customer
	 * 
	 * @param authToken
	 * @return Liste der TaskBundles
	 */
	@GET
	@Path("/")
	@RolesAllowed("TASKBUNDLE_BROWSE")
	@Produces(MediaType.APPLICATION_JSON)
	public List<RSTaskBundleResult> getList(
			@HeaderParam("X-SMCRS-Auth-Session") String authToken) {

		// The platform comes from the concrete subclass, so each resource path lists only the task
		// bundles of its own platform.
		return taskBundleBean.getList(authToken, platform);
	}

	/**
	 * liefert eine Liste aller Taskbundles die als Compliance-Aktion verwendet
	 * werden koennen
	 * 
	 * @param authToken
	 * @return Liste der TaskBundles
	 */
	@GET
	@Path("/usableascomplianceaction")
	@RolesAllowed({ "TASKBUNDLE_BROWSE" })
	@Produces(MediaType.APPLICATION_JSON)
	public List<RSTaskBundleResult> getListOfUseableAsComplianceAction(
			@HeaderParam("X-SMCRS-Auth-Session") String authToken) {

		// Same rule as getList: the platform is fixed by the subclass and is never taken from the
		// request.
		return taskBundleBean.getListOfUseableAsComplianceAction(authToken,
				platform);
	}

}

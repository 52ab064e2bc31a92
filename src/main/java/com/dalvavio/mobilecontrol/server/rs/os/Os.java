/*
 * Single GET at /os that hands the session header to RSOsBean and returns its list as JSON.
 */
package com.dalvavio.mobilecontrol.server.rs.os;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * REST entry point for the list of operating systems.
 */
@Path("/os")
@RequestScoped
public class Os {

	@Inject
	private RSOsBean rsOsBean;

	@GET
	@Path("/")
	@Produces(MediaType.APPLICATION_JSON)
	public List<RSOsResult> getList(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
		return rsOsBean.getList(authToken);
	}
}

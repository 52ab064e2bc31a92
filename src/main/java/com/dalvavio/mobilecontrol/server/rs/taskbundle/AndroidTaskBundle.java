/*
 * REST resource at /androidtaskbundle that serves the inherited task bundle listings fixed to the
 * Android platform, guarded by the customer property PLATFORM_ANDROID_ENABLED.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.RequiredTrueCustomerProperty;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Path;

@Path("/androidtaskbundle")
@RequestScoped
@RequiredTrueCustomerProperty(propertyKey = "PLATFORM_ANDROID_ENABLED")
public class AndroidTaskBundle extends AbstractTaskBundle {
	public AndroidTaskBundle() {
		super(OsPlatform.android);
	}
}

package com.dalvavio.mobilecontrol.easproxy.easproxyservlet.accesslog;

import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache.TrafficPermission;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import org.jboss.logging.Logger;

public final class AccessLogger {
	private static final Logger LOGGER = org.jboss.logging.Logger.getLogger(AccessLogger.class);

	private AccessLogger() {
		// prevent instantiation
	}
	
	public static void logAccess(String activeSyncId, String username, TrafficPermission permission) {
		LOGGER.info("user \"" + AdditionalStringUtils.obfuscate(username) + "\" with active sync id \"" + activeSyncId + "\" has permission \"" + permission + "\"");
	}
}

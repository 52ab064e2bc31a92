/*
 * Maps each redirect target to a fixed context path under /client-api/, which getContextPath
 * returns; every path ends with a slash.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

public enum CentralExportRedirectPaths {
	IOS_MDM("/client-api/ios-mdm/"),
	IOS_MDM_CHECKIN("/client-api/ios-mdm-checkin/"),
	MAC_OS("/client-api/macos-mdm/"),
	MAC_OS_CHECKIN("/client-api/macos-mdm-checkin/"),
	WINDOWS_MDM("/client-api/winphone-mdm/");
	
	private String contextPath;
	
	CentralExportRedirectPaths(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getContextPath() {
		return contextPath;
	}
}

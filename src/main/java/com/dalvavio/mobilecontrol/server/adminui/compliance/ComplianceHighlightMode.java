/*
 * Names the compliance highlight modes; the constants carry no data.
 */
package com.dalvavio.mobilecontrol.server.adminui.compliance;

public enum ComplianceHighlightMode {
	
	NONE(),
	SMC_FULL_MANAGEMENT(),
	SMSEC_ONLY_MANAGEMENT(),
	DALVAVIO_CONTAINER_ONLY_MANAGEMENT(),
	IOS_USER_ENROLLMENT();

}

/*
 * Device self-provisioning states; UNKNOWN is SSPStateConverter's fallback constant.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

public enum SSPState {
	SELFPROVISIONING_INPROGRESS,
	
	SELFPROVISIONING_FINISHED,
	
	SELFPROVISIONING_FAILED,
	
	SELFPROVISIONING_DECOMMISSIONED,
	
	UNKNOWN;
}

package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event;

/**
 * Reasons for a call to the MTD backend.
 */
public enum MTDRequestEventTrigger {
	/**
	 * Constants have no explicit values; reordering them changes their ordinal() but not their
	 * name.
	 */
	DEVICE_ACTIVATED, DEVICE_ENROLLED, DEVICE_UNENROLLED, DEVICE_DELETED, DEVICE_COMPLIANCE_CHECKED, DEVICE_ROOT_STATE_CHANGED, SCAN_RESULTS_CHANGED, CUSTOMER_PROVISIONED,
	SCAN_RESULT_NEEDS_FULL_SYNC
}

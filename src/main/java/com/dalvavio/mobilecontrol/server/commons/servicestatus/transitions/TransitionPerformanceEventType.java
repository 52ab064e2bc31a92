package com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions;

/**
 * Type of the {@link TransitionPerformanceEvent}.
 */
public enum TransitionPerformanceEventType {
	/**
	 * Each constant becomes a counter named by its camel-case form, so renaming one changes the
	 * reported key.
	 */
	STARTED,
	FAILED,
	SUCCESSFUL
}

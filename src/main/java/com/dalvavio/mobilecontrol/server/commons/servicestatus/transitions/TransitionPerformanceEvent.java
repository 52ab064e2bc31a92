package com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions;

import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

/**
 * An event which is fired when a device transition is started, failed or executed successfully.
 */
public class TransitionPerformanceEvent {
	/**
	 * Both values are used as map keys by TransitionPerformance, so a null in either makes
	 * consumeEvent throw.
	 */
	private TransitionPerformanceEventType eventType;
	private TransitionType transitionType;
	
	public TransitionPerformanceEvent(TransitionPerformanceEventType eventType, TransitionType transitionType) {
		this.eventType = eventType;
		this.transitionType = transitionType;
	}
	
	public TransitionPerformanceEventType getEventType() {
		return eventType;
	}
	
	public TransitionType getTransitionType() {
		return transitionType;
	}
}

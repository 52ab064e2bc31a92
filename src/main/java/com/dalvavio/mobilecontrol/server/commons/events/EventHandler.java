package com.dalvavio.mobilecontrol.server.commons.events;

import java.util.List;

import javax.enterprise.event.Observes;

/**
 * used to handle all incoming event data for the distribution of the
 * events
 * 
 *
 */
public interface EventHandler
{
	/**
	 * Observes single EventData fired through CDI.
	 */
	public void handleEventData(@Observes EventData eventData);

	/**
	 * Batched variant observing a list payload.
	 */
	public void handleEventDataList(@Observes List<EventData> eventDataList);
}

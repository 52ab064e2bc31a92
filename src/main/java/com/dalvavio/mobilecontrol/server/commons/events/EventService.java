/*
 * Contract for handling a single event or a list of events.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import java.util.List;

public interface EventService {
	void handleEvent(EventData eventData);

	void handleEvents(List<EventData> eventDataList);
}

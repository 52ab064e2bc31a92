/*
 * Holds an immutable pair of event type and metric type; TriggerMessagePerformance observes it as
 * a CDI event and increments the one counter matching both values.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages;

/**
 * An event which is fired by an user of the module.
 */
public class TriggerMessagePerformanceEvent {

    private final TriggerMessagePerformanceEventType eventType;
    private final TriggerMessagePerformanceMetricType metricType;

    public TriggerMessagePerformanceEvent(TriggerMessagePerformanceEventType eventType, TriggerMessagePerformanceMetricType metricType) {
        this.eventType = eventType;
        this.metricType = metricType;
    }

    public TriggerMessagePerformanceEventType getEventType() {
        return eventType;
    }

    public TriggerMessagePerformanceMetricType getMetricType() {
        return metricType;
    }
}

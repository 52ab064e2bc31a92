/*
 * Counts successes and failures of trigger messages for each context in
 * TriggerMessagePerformanceEventType, covering consumed queue messages and each device platform,
 * with hourly-rolled counters fed by CDI events. init builds a fixed nested enum map, consumeEvent
 * enables the bean and increments one counter, updateHourly rolls all counters, and
 * getKeyPerformanceIndicators and getLogText read them. The reading and rolling methods are
 * synchronized on the bean, and unlike the transition bean it is loggable and reports failure
 * totals as text.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages;

import com.dalvavio.mobilecontrol.server.commons.servicestatus.AbstractPerformanceBean;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.CounterBasedPerHourMetric;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * This bean keeps track of success and failure metrics of trigger messages per platform as well as
 * of consumed queue messages.
 */
@ApplicationScoped
public class TriggerMessagePerformance extends AbstractPerformanceBean {

    /**
     * Names the bean's context and keys the JSON report.
     */
    static final String CONTEXT_NAME = "TriggerMessagePerformance";
    /**
     * Filled once in init with a counter for every pair of event type and metric type; only the
     * outer map is wrapped as unmodifiable.
     */
    private Map<TriggerMessagePerformanceEventType, Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric>> metricsPerEventType;

    @PostConstruct
    void init() {
        // ensure lastUpdateTimestamp is set upon server start
        updateLastUpdateTimestamp();

        Map<TriggerMessagePerformanceEventType, Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric>> tmpMetricsPerEventType =
                new EnumMap<>(TriggerMessagePerformanceEventType.class);
        for (TriggerMessagePerformanceEventType eventType : TriggerMessagePerformanceEventType.values()) {
            Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric> tmpMetricsPerMetricType =
                    new EnumMap<>(TriggerMessagePerformanceMetricType.class);
            for (TriggerMessagePerformanceMetricType metricType : TriggerMessagePerformanceMetricType.values()) {
                // Counter names come from the camel-cased metric type, so each event type's JSON
                // object carries one set of fields for successes and one for failures.
                tmpMetricsPerMetricType.put(metricType,
                        new CounterBasedPerHourMetric(CommonUtilities.snakeCaseToCamelCase(metricType.name())));
            }

            tmpMetricsPerEventType.put(eventType, tmpMetricsPerMetricType);
        }
        metricsPerEventType = Collections.unmodifiableMap(tmpMetricsPerEventType);
    }

    void consumeEvent(@Observes TriggerMessagePerformanceEvent event) {
        // An event enables the bean, so later hourly calls roll counters instead of returning
        // early.
        enable();
        // Every pair was created in init, so any event with both types set finds its counter.
        metricsPerEventType.get(event.getEventType())
                .get(event.getMetricType()).increment();
    }

    @Override
    public String getContextName() {
        return CONTEXT_NAME;
    }

    @Override
    public synchronized JsonObject getKeyPerformanceIndicators(String subType) {
        JsonObjectBuilder objBuilder = Json.createObjectBuilder();

        // A null or blank subType turns the filter off and reports all event types.
        boolean filter = StringUtils.isNotBlank(subType);
        for (Entry<TriggerMessagePerformanceEventType, Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric>> metricsByEventAndMetricType :
                metricsPerEventType.entrySet()) {
            // Matching uses the camel-cased event type name ignoring case; an unmatched subType
            // yields an empty context object.
            if (filter && !CommonUtilities.snakeCaseToCamelCase(metricsByEventAndMetricType.getKey().name()).equalsIgnoreCase(subType)) {
                // if the subtype does not match, skip the rest
                continue;
            }

            Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric> metricsByMetricType = metricsByEventAndMetricType.getValue();
            JsonObjectBuilder subObjBuilder = Json.createObjectBuilder();
            for (Entry<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric> metric : metricsByMetricType.entrySet()) {
                // The fields of each metric's JSON are merged into one object per event type.
                subObjBuilder.addAll(metric.getValue().getAsJson());
            }
            objBuilder.add(CommonUtilities.snakeCaseToCamelCase(metricsByEventAndMetricType.getKey().name()), subObjBuilder);
        }

        // Wraps the per-event-type objects under CONTEXT_NAME next to the base class's common
        // fields.
        return addCommonFields(Json.createObjectBuilder()).add(CONTEXT_NAME, objBuilder.build()).build();
    }

    @Override
    public synchronized void updateHourly() {
        if (!isEnabled()) {
            // performance module is not enabled - most likely there were
            // not be any events which needed to be counted then
            return;
        }

        // Refreshed only when the bean is enabled, so it records the last actual roll.
        updateLastUpdateTimestamp();

        for (Entry<TriggerMessagePerformanceEventType, Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric>> metricsByEventAndMetricType :
                metricsPerEventType.entrySet()) {
            Map<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric> metricsByMetricType = metricsByEventAndMetricType.getValue();
            for (Entry<TriggerMessagePerformanceMetricType, CounterBasedPerHourMetric> counter : metricsByMetricType.entrySet()) {
                // Each counter is rolled, even ones that were idle this hour.
                counter.getValue().update();
            }
        }
    }

    @Override
    public boolean isLoggable() {
        // Marks the bean for logging, whose text getLogText supplies.
        return true;
    }

    @Override
    public synchronized String getLogText() {
        StringBuilder sb = new StringBuilder();
        sb.append(CONTEXT_NAME);
        sb.append(" - Total failures since server start");
        // Walks all eight event types in declaration order, appending ", name=sum" after the
        // header and reading only the FAILED counter's getSum, so successes never appear; for
        // example "TriggerMessagePerformance - Total failures since server start, <name>=3, ..."
        // with one pair per type.
        for (TriggerMessagePerformanceEventType eventType : TriggerMessagePerformanceEventType.values()) {
            sb.append(", ");
            sb.append(CommonUtilities.snakeCaseToCamelCase(eventType.name()));
            sb.append('=');
            sb.append(metricsPerEventType.get(eventType).get(TriggerMessagePerformanceMetricType.FAILED).getSum());
        }
        return sb.toString();
    }

}

/*
 * Keeps hourly-rolled counters of transition events for every pair of transition type and event
 * type (started, failed, successful), fed by CDI events and reported as JSON. init builds a fixed
 * nested enum map once, consumeEvent enables the bean and increments one counter, updateHourly
 * rolls every counter over, and getKeyPerformanceIndicators reads them. The reporting and rolling
 * methods are synchronized on the bean, so a report is not built while an hourly roll is in
 * progress.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions;

import com.dalvavio.mobilecontrol.server.commons.servicestatus.AbstractPerformanceBean;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.CounterBasedPerHourMetric;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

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
 * This class counts transition events (started, failed, successful) per transition type.
 */
@ApplicationScoped
public class TransitionPerformance extends AbstractPerformanceBean {
    
    /**
     * Used both as the context name and as the key that wraps all per-type metrics in the JSON
     * report.
     */
    static final String CONTEXT_NAME = "TransitionPerformance";
    
    /**
     * Built once in init and never replaced; both map levels are unmodifiable, so the set of
     * counters stays fixed for the bean's life.
     */
    private Map<TransitionType, Map<TransitionPerformanceEventType, CounterBasedPerHourMetric>> transitionEventMetricsByTransitionType;
    
    @PostConstruct
    void init() {
        // ensure lastUpdateTimestamp is set upon server start
        updateLastUpdateTimestamp();
        
        // EnumMap keeps entries in enum declaration order, which fixes the order of types and
        // counters in the JSON report.
        Map<TransitionType, Map<TransitionPerformanceEventType, CounterBasedPerHourMetric>> tmpMetricsByTransitionType = new EnumMap<>(TransitionType.class);
        for (TransitionType transitionType : TransitionType.values()) {
            Map<TransitionPerformanceEventType, CounterBasedPerHourMetric> metricByTransitionPerformanceEventType = new EnumMap<>(TransitionPerformanceEventType.class);
            for (TransitionPerformanceEventType transitionPerformanceEventType : TransitionPerformanceEventType.values()) {
                // Each counter is named after its event type in camel case, so each transition
                // type's JSON object gets one set of fields per event type.
                metricByTransitionPerformanceEventType.put(transitionPerformanceEventType,
                        new CounterBasedPerHourMetric(CommonUtilities.snakeCaseToCamelCase(transitionPerformanceEventType.name())));
            }
            tmpMetricsByTransitionType.put(transitionType, Collections.unmodifiableMap(metricByTransitionPerformanceEventType));
        }
        transitionEventMetricsByTransitionType = Collections.unmodifiableMap(tmpMetricsByTransitionType);
    }
    
    public void consumeEvent(@Observes TransitionPerformanceEvent event) {
        // Enabling on an event is what lets updateHourly start rolling counters; until the first
        // event arrives they are left untouched.
        enable();
        // init filled in every enum pair, so this lookup finds a counter for any event whose two
        // types are set.
        transitionEventMetricsByTransitionType.get(event.getTransitionType()).get(event.getEventType()).increment();
    }
    
    @Override
    public String getContextName() {
        return CONTEXT_NAME;
    }
    
    @Override
    public synchronized JsonObject getKeyPerformanceIndicators(String subType) {
        JsonObjectBuilder objBuilder = Json.createObjectBuilder();
        
        // A null, empty or whitespace-only subType means no filter, so every transition type is
        // reported.
        boolean filter = StringUtils.isNotBlank(subType);
        // loop over transitionType metrics
        for (Entry<TransitionType, Map<TransitionPerformanceEventType, CounterBasedPerHourMetric>> metricyByTransitionType : transitionEventMetricsByTransitionType.entrySet()) {
            Map<TransitionPerformanceEventType, CounterBasedPerHourMetric> counters = metricyByTransitionType.getValue();
            // The filter compares the camel-cased type name ignoring case; a subType that matches
            // nothing leaves the context object empty rather than failing.
            if (filter && !(CommonUtilities.snakeCaseToCamelCase(metricyByTransitionType.getKey().name()).equalsIgnoreCase(subType))) {
                continue;
            }
            
            JsonObjectBuilder subObjBuilder = Json.createObjectBuilder();
            for (Entry<TransitionPerformanceEventType, CounterBasedPerHourMetric> counter : counters.entrySet()) {
                // Merges the fields of each counter's JSON into one object for this transition
                // type.
                subObjBuilder.addAll(counter.getValue().getAsJson());
            }
            objBuilder.add(CommonUtilities.snakeCaseToCamelCase(metricyByTransitionType.getKey().name()), subObjBuilder);
        }
        
        // The result holds the base class's common fields plus one entry named CONTEXT_NAME
        // containing the per-type objects.
        return addCommonFields(Json.createObjectBuilder()).add(CONTEXT_NAME, objBuilder.build()).build();
    }
    
    @Override
    public synchronized void updateHourly() {
        if (!isEnabled()) {
            // performance module is not enabled - most likely there were
            // not be any events which needed to be counted then
            return;
        }
        
        // The timestamp is refreshed only when a roll actually happens, so it marks the last real
        // hourly update.
        updateLastUpdateTimestamp();

        for (Entry<TransitionType, Map<TransitionPerformanceEventType, CounterBasedPerHourMetric>> metricyByTransitionType : transitionEventMetricsByTransitionType.entrySet()) {            
            Map<TransitionPerformanceEventType, CounterBasedPerHourMetric> counters = metricyByTransitionType.getValue();
            for (Entry<TransitionPerformanceEventType, CounterBasedPerHourMetric> counter : counters.entrySet()) {
                // Every counter of every type is rolled, including those that saw no events this
                // hour.
                counter.getValue().update();
            }
        }
    }
    
    @Override
    public boolean isLoggable() {
        // Marks this bean as not meant for logging; unlike the trigger message bean it does not
        // override getLogText.
        return false;
    }
    
}

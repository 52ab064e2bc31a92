/*
 * Counts compliance checks for devices from CDI events and reports the count as key performance
 * indicators. Every observed event calls enable(), but only PERFORMED_CHECK_FOR_DEVICE events
 * increment the single devicesChecked counter. The hourly update advances that counter only once
 * isEnabled() reports true. The counter is created in init after construction, so the observer and
 * the report methods rely on init having run first.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.compliancecheck;

import com.dalvavio.mobilecontrol.server.commons.servicestatus.AbstractPerformanceBean;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.CounterBasedPerHourMetric;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

@ApplicationScoped
public class ComplianceCheckPerformance extends AbstractPerformanceBean {

  static final String CONTEXT_NAME = "ComplianceCheckPerformance";

  private CounterBasedPerHourMetric devicesCheckedMetric;

  @PostConstruct
  void init() {
    updateLastUpdateTimestamp();
    devicesCheckedMetric = new CounterBasedPerHourMetric("devicesChecked");
  }

  public void consumeEvent(@Observes ComplianceCheckPerformanceEvent event) {
    enable();

    if (ComplianceCheckPerformanceEventType.PERFORMED_CHECK_FOR_DEVICE == event.getEventType()) {
      devicesCheckedMetric.increment();
    }
  }

  @Override
  public String getContextName() {
    return CONTEXT_NAME;
  }

  @Override
  public synchronized JsonObject getKeyPerformanceIndicators(String subType) {
    JsonObjectBuilder objBuilder = Json.createObjectBuilder();

    objBuilder.addAll(devicesCheckedMetric.getAsJson());

    // The counter's fields are nested under the CONTEXT_NAME key, next to whatever addCommonFields
    // puts at the top level.
    return addCommonFields(Json.createObjectBuilder()).add(CONTEXT_NAME, objBuilder.build()).build();
  }

  @Override
  public synchronized void updateHourly() {
    if (!isEnabled()) {
      return;
    }
    updateLastUpdateTimestamp();

    devicesCheckedMetric.update();
  }

  @Override
  public boolean isLoggable() {
    return false;
  }

}

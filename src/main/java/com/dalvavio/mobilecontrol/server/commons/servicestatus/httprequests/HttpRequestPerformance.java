/*
 * Counts HTTP responses per request event type and per status family, fed by
 * HttpRequestPerformanceEvent instances fired by the interceptor. init builds a fixed, read-only
 * grid with one counter for every event type and every Family, so handling an event only looks up
 * a counter and increments it. getKeyPerformanceIndicators renders the grid as nested JSON,
 * optionally narrowed to one event type. updateHourly advances every counter, and getLogText sums
 * each family across all event types.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests;

import static com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities.snakeCaseToCamelCase;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.dalvavio.mobilecontrol.server.commons.servicestatus.AbstractPerformanceBean;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.CounterBasedPerHourMetric;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status.Family;

@ApplicationScoped
public class HttpRequestPerformance extends AbstractPerformanceBean {

  static final String CONTEXT_NAME = "HttpRequestPerformance";

  /**
   * The outer key is the event type and the inner key is the status family. Both levels are
   * complete and unmodifiable after init, so a lookup with non-null keys always finds a counter.
   */
  private Map<HttpRequestPerformanceEventType, Map<Family, CounterBasedPerHourMetric>> countersByEventAndFamily;

  @PostConstruct
  void init() {
    updateLastUpdateTimestamp();
    Map<HttpRequestPerformanceEventType, Map<Family, CounterBasedPerHourMetric>> tempCountersByEventAndFamily = new EnumMap<>(
        HttpRequestPerformanceEventType.class);

    for (HttpRequestPerformanceEventType httpRequestPerformanceEventType : HttpRequestPerformanceEventType
        .values()) {
      Map<Family, CounterBasedPerHourMetric> countersByFamily = new EnumMap<>(Family.class);
      for (Family family : Family.values()) {
        // Each counter is labelled with the camel-case form of its family name.
        countersByFamily.put(family, new CounterBasedPerHourMetric(snakeCaseToCamelCase(family.name())));
      }
      tempCountersByEventAndFamily.put(httpRequestPerformanceEventType,
          Collections.unmodifiableMap(countersByFamily));
    }

    countersByEventAndFamily = Collections.unmodifiableMap(tempCountersByEventAndFamily);
  }

  public void consumeEvent(@Observes HttpRequestPerformanceEvent event) {
    enable();
    // Both event fields must be non-null. EnumMap.get(null) returns null, and increment then
    // throws NullPointerException.
    countersByEventAndFamily.get(event.getEventType()).get(event.getHttpStatusFamily()).increment();
  }

  @Override
  public String getContextName() {
    return CONTEXT_NAME;
  }

  @Override
  public synchronized JsonObject getKeyPerformanceIndicators(String subType) {
    JsonObjectBuilder objBuilder = Json.createObjectBuilder();

    // A null or blank subType turns off filtering, so every event type is reported.
    boolean filter = isNotBlank(subType);

    for (Map.Entry<HttpRequestPerformanceEventType, Map<Response.Status.Family, CounterBasedPerHourMetric>> countersByFamily : countersByEventAndFamily
        .entrySet()) {
      Map<Family, CounterBasedPerHourMetric> counters = countersByFamily.getValue();

      if (filter) {
        // subType is compared case-insensitively with the camel-case name of the event type. A
        // subType that matches no event type yields an empty object under CONTEXT_NAME.
        if (!snakeCaseToCamelCase(countersByFamily.getKey().name()).equalsIgnoreCase(subType)) {
          continue;
        }
      }

      JsonObjectBuilder subObjBuilder = Json.createObjectBuilder();

      for (Map.Entry<Family, CounterBasedPerHourMetric> counter : counters.entrySet()) {
        // addAll merges every family counter's JSON into one flat object per event type. If two
        // counters' JSON share a name, the later one replaces the earlier one.
        subObjBuilder.addAll(counter.getValue().getAsJson());
      }

      objBuilder.add(snakeCaseToCamelCase(countersByFamily.getKey().name()), subObjBuilder);
    }

    return addCommonFields(Json.createObjectBuilder()).add(CONTEXT_NAME, objBuilder.build()).build();
  }

  @Override
  public synchronized void updateHourly() {
    // Returns without advancing counters or the timestamp while isEnabled() is false; consumeEvent
    // is the method that calls enable().
    if (!isEnabled()) {
      return;
    }
    updateLastUpdateTimestamp();

    for (Map.Entry<HttpRequestPerformanceEventType, Map<Response.Status.Family, CounterBasedPerHourMetric>> countersByFamily : countersByEventAndFamily
        .entrySet()) {
      Map<Family, CounterBasedPerHourMetric> counters = countersByFamily.getValue();

      for (Map.Entry<Family, CounterBasedPerHourMetric> counter : counters.entrySet()) {
        counter.getValue().update();
      }
    }
  }

  @Override
  public boolean isLoggable() {
    return true;
  }

  @Override
  public synchronized String getLogText() {
    long informational = 0;
    long serverError = 0;
    long clientError = 0;
    long redirection = 0;
    long other = 0;
    long successful = 0;
    StringBuilder sb = new StringBuilder();

    sb.append(CONTEXT_NAME);
    sb.append(" - Total responses since server start: ");

    // Each family is summed over all event types. For example, 3 successful responses for one type
    // and 4 for another give successful = 7.
    for (HttpRequestPerformanceEventType eventType : HttpRequestPerformanceEventType.values()) {
      successful += countersByEventAndFamily.get(eventType).get(Response.Status.Family.SUCCESSFUL).getSum();
      serverError += countersByEventAndFamily.get(eventType).get(Response.Status.Family.SERVER_ERROR)
          .getSum();
      clientError += countersByEventAndFamily.get(eventType).get(Response.Status.Family.CLIENT_ERROR)
          .getSum();
      informational += countersByEventAndFamily.get(eventType).get(Response.Status.Family.INFORMATIONAL)
          .getSum();
      redirection += countersByEventAndFamily.get(eventType).get(Response.Status.Family.REDIRECTION)
          .getSum();
      other += countersByEventAndFamily.get(eventType).get(Response.Status.Family.OTHER).getSum();
    }

    sb.append("successful (2xx)");
    sb.append(" = ");
    sb.append(successful);

    sb.append(", serverError (5xx)");
    sb.append(" = ");
    sb.append(serverError);

    sb.append(", clientError (4xx)");
    sb.append(" = ");
    sb.append(clientError);

    sb.append(", redirection (3xx)");
    sb.append(" = ");
    sb.append(redirection);

    sb.append(", informational (1xx)");
    sb.append(" = ");
    sb.append(informational);

    // OTHER holds responses outside the 1xx to 5xx families listed before it.
    sb.append(", other");
    sb.append(" = ");
    sb.append(other);

    return sb.toString();
  }

}

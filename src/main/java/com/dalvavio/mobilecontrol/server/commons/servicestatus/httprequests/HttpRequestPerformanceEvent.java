/*
 * Payload that pairs an annotated request event type with a response status family;
 * HttpRequestPerformance uses the pair to choose which counter to increment. Neither field has a
 * setter.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests;

import javax.ws.rs.core.Response.Status.Family;

public class HttpRequestPerformanceEvent {

  private HttpRequestPerformanceEventType eventType;
  private Family httpStatusFamily;

  public HttpRequestPerformanceEvent(HttpRequestPerformanceEventType eventType, Family httpStatusFamily) {
    this.eventType = eventType;
    this.httpStatusFamily = httpStatusFamily;
  }

  public HttpRequestPerformanceEventType getEventType() {
    return eventType;
  }

  public Family getHttpStatusFamily() {
    return httpStatusFamily;
  }

}

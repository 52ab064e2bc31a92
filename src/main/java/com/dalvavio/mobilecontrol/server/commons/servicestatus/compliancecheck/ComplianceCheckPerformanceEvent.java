/*
 * Event payload that carries one compliance check event type for ComplianceCheckPerformance to
 * observe.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.compliancecheck;

public class ComplianceCheckPerformanceEvent {

  private final ComplianceCheckPerformanceEventType type;

  public ComplianceCheckPerformanceEvent(ComplianceCheckPerformanceEventType type) {
    this.type = type;
  }

  public ComplianceCheckPerformanceEventType getEventType() {
    return type;
  }
}

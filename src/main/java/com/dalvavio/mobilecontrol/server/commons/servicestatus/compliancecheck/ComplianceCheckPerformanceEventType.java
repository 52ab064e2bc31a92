/*
 * Kinds of compliance check event; the single constant marks one device check.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.compliancecheck;

public enum ComplianceCheckPerformanceEventType {
  PERFORMED_CHECK_FOR_DEVICE;
}

/*
 * Severity levels for a system message, where unknown is the constant the converter reports.
 */
package com.dalvavio.mobilecontrol.server.commons.systemmessage;

public enum SystemMessageSeverity {
    note, warning, critical, unknown;
}

/*
 * Names the compliance severities a device can have, pairing each one with a lower-case transfer
 * name and the UEM health status it implies.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Different severities for a device
 */
public enum ComplianceViolationSeverity {
    COMPLIANT("compliant", UemHealthStatus.GREEN_BY_COMPLIANCE),
    NOT_COMPLIANT_SEVERITY_HIGH("high", UemHealthStatus.RED_BY_COMPLIANCE),
    NOT_COMPLIANT_SEVERITY_MEDIUM("medium", UemHealthStatus.YELLOW_BY_COMPLIANCE),
    /**
     * Low severity maps to green, the same as COMPLIANT; medium is the only yellow one, and
     * UNKNOWN shares red with high.
     */
    NOT_COMPLIANT_SEVERITY_LOW("low", UemHealthStatus.GREEN_BY_COMPLIANCE),
    UNKNOWN("unknown", UemHealthStatus.RED_BY_COMPLIANCE);

    private String transferName;
    private UemHealthStatus uemHealthStatus;

    ComplianceViolationSeverity(String transferName, UemHealthStatus uemHealthStatus) {
        this.transferName = transferName;
        this.uemHealthStatus = uemHealthStatus;
    }

    public String getTransferName() {
        return transferName;
    }

    public UemHealthStatus getUemHealthStatus() {
        return uemHealthStatus;
    }

}

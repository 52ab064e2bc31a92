package com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport;

// The usage report could not be created or posted.
public class UsageReportException extends Exception {

    private static final long serialVersionUID = 3180473516372283716L;

    public UsageReportException(final String message) {
        super(message);
    }

    /**
     * Used by UsageReport.toJsonString to keep the Jackson error as the cause.
     */
    public UsageReportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

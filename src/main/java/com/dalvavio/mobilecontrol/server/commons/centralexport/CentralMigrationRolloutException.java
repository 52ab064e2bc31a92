/*
 * Checked exception for rollout operations of the migration, so callers must catch it or declare
 * it. Each constructor only passes its arguments to the matching Exception constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

/**
 * Exception for rollout based operations, like
 * creating, deleting webhooks or obtaining
 * the central credentials for the migration
 *
 *
 */
public class CentralMigrationRolloutException extends Exception {
    private static final long serialVersionUID = 8739579221576849479L;

    public CentralMigrationRolloutException() {
        super();
    }

    /**
     * Lets a caller turn off suppression or stack trace capture; both flags go straight to
     * Exception.
     */
    public CentralMigrationRolloutException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public CentralMigrationRolloutException(String message, Throwable cause) {
        super(message, cause);
    }

    public CentralMigrationRolloutException(String message) {
        super(message);
    }

    public CentralMigrationRolloutException(Throwable cause) {
        super(cause);
    }

}

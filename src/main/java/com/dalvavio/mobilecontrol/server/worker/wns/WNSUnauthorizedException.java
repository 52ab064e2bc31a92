/*
 * Checked exception that WNSConnectionManager throws when the token endpoint answers 400, and
 * which triggerDevice maps to FAILURE_INVALID_CREDENTIALS.
 */
package com.dalvavio.mobilecontrol.server.worker.wns;

public class WNSUnauthorizedException extends Exception {
    private static final long serialVersionUID = 303525005440724410L;

    public WNSUnauthorizedException() {
    }

    public WNSUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public WNSUnauthorizedException(String message) {
        super(message);
    }

    public WNSUnauthorizedException(Throwable cause) {
        super(cause);
    }

}

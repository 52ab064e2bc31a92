/*
 * Checked exception with the four standard constructors, which WNSConnectionManager uses for
 * network errors, non-200 token replies other than 400 and unreadable replies, and which
 * triggerDevice maps to FAILURE_UNKNOWN.
 */
package com.dalvavio.mobilecontrol.server.worker.wns;

public class WNSConnectionException extends Exception {
    private static final long serialVersionUID = -774380558511001960L;

    public WNSConnectionException() {
    }

    public WNSConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public WNSConnectionException(String message) {
        super(message);
    }

    public WNSConnectionException(Throwable cause) {
        super(cause);
    }

}

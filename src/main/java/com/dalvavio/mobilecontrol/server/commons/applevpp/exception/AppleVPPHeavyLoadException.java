/*
 * Checked exception for an overloaded Apple VPP service; it carries no message, only the time
 * after which a retry may be made.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.exception;

public class AppleVPPHeavyLoadException extends Exception {
    
    private static final long serialVersionUID = 6116252673413654594L;
    
    /**
     * UTC date represented as milliseconds since java epoch
     */
    private final long retryAfterDateMillis;

    public AppleVPPHeavyLoadException(final long retryAfter) {
        super();
        this.retryAfterDateMillis = retryAfter;
    }

    public long getRetryAfterDateMillis() {
        return retryAfterDateMillis;
    }
    
}

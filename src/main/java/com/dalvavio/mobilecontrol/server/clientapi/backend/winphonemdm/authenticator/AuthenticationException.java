package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator;

/**
 * Raised when the credentials of a Windows MDM (OMA DM) session cannot be checked.
 */
public class AuthenticationException extends Exception {

    /**
     * A fixed serial version keeps serialized instances compatible as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = -4188371512640339873L;

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable throwable) {
        super(throwable);
    }
}

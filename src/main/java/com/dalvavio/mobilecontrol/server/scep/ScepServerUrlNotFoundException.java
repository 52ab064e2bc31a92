/*
 * Checked exception that signals a SCEP request path could not be matched to a device, so no
 * customer SCEP configuration could be chosen for it.
 */
package com.dalvavio.mobilecontrol.server.scep;

public class ScepServerUrlNotFoundException extends Exception {
    private static final long serialVersionUID = -7701328598239499639L;

    public ScepServerUrlNotFoundException() {
    }

    public ScepServerUrlNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScepServerUrlNotFoundException(String message) {
        super(message);
    }

    public ScepServerUrlNotFoundException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception that holds only a caller-supplied message, so methods throwing it need not
 * declare it.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class ImportLicenseNotConsistentException extends RuntimeException {
    private static final long serialVersionUID = 910709567619560028L;

    public ImportLicenseNotConsistentException (String message) {
        super(message);
    }
}

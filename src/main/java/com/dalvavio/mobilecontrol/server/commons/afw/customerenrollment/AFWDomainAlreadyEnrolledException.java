/*
 * Checked exception that enrollCustomer throws when the remote enrollment service answers with the
 * domain-already-enrolled status; each constructor hands its message and cause unchanged to
 * Exception.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

/**
 * An exception that indicates that a given domain has already been enrolled
 */
public class AFWDomainAlreadyEnrolledException extends Exception {

    private static final long serialVersionUID = 6490365066441179652L;

    public AFWDomainAlreadyEnrolledException() {
        super();
    }

    public AFWDomainAlreadyEnrolledException(String message, Throwable cause) {
        super(message, cause);
    }

    public AFWDomainAlreadyEnrolledException(String message) {
        super(message);
    }

    public AFWDomainAlreadyEnrolledException(Throwable cause) {
        super(cause);
    }

}

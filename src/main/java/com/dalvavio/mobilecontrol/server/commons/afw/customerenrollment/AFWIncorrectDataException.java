/*
 * Checked exception that enrollCustomer throws when the remote enrollment service answers with the
 * incorrect-data status; each constructor forwards its message and cause unchanged to Exception.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

/**
 * An exception that indicates that the given data is incorrect
 */
public class AFWIncorrectDataException extends Exception {

    private static final long serialVersionUID = 4046378577561156490L;

    public AFWIncorrectDataException() {
        super();
    }

    public AFWIncorrectDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public AFWIncorrectDataException(String message) {
        super(message);
    }

    public AFWIncorrectDataException(Throwable cause) {
        super(cause);
    }

}

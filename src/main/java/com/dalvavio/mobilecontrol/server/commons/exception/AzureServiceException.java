/*
 * Checked exception for Azure service failures, with the four usual constructor forms: empty,
 * message, cause, and message with cause.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class AzureServiceException extends Exception {
    private static final long serialVersionUID = 1358485742166750036L;

    public AzureServiceException() {
        super();
    }

    public AzureServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AzureServiceException(final String message) {
        super(message);
    }

    public AzureServiceException(final Throwable cause) {
        super(cause);
    }
}

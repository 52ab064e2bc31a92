package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

// The device model mappings could not be obtained from the model mapping service.
public class ModelMapperException extends Exception {

    private static final long serialVersionUID = -4046520180815546521L;

    public ModelMapperException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays available.
     */
    public ModelMapperException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

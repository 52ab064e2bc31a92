/*
 * IOException subtype for external service failures that adds a tracking id and an HTTP status.
 * Each new instance gets a random UUID and status 500 before any constructor body runs. The fluent
 * setters return this, so callers can chain them to override either value after construction.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.io.IOException;
import java.util.UUID;

public class ExternalServiceIOException extends IOException {

    private static final long serialVersionUID = 8129624909718456148L;
    /**
     * Set per instance, so two exceptions created for the same failure get different ids unless
     * one is overwritten.
     */
    private UUID trackingId = UUID.randomUUID();
    private int httpStatus = 500;

    public ExternalServiceIOException() {
        super();
    }

    public ExternalServiceIOException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ExternalServiceIOException(final String message) {
        super(message);
    }

    public ExternalServiceIOException(final Throwable cause) {
        super(cause);
    }

    public UUID getTrackingId() {
        return trackingId;
    }

    public ExternalServiceIOException setTrackingId(final UUID trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public ExternalServiceIOException setHttpStatus(final int httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }
}

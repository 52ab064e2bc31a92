/*
 * Checked exception for failed external service preconditions. Besides the message and cause, it
 * holds whether the response should be signed, the HTTP status, the log level, a tracking id and
 * an optional retry-after value. The field initializers run right after super(), before each
 * constructor body, so any value a constructor does not set keeps its default. The getters expose
 * these values. Three setters return this for chaining, and setRetryAfter does not.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.util.UUID;

import org.jboss.logging.Logger.Level;

public class ExternalServicePreconditionException extends Exception {

    private static final long serialVersionUID = -1937124292957663824L;
    /**
     * Defaults to true. Only constructors with a signResponse parameter change it.
     */
    private boolean signResponse = true;
    /**
     * Defaults to 500. For example, (message, true, Level.WARN) leaves the status at 500 and
     * changes only the level.
     */
    private int httpStatus = 500;
    /**
     * Defaults to ERROR. A constructor given a null Level stores null, and getLevel then returns
     * null.
     */
    private Level level = Level.ERROR;
    /**
     * A new random UUID per instance; setTrackingId can replace it with an id shared elsewhere.
     */
    private UUID trackingId = UUID.randomUUID();
    /**
     * Null unless setRetryAfter is called; no constructor sets it.
     */
    private Long retryAfter;

    /**
     * The only form that combines the Throwable suppression and stack trace flags with
     * signResponse and the level. The status stays 500.
     */
    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final boolean enableSuppression,
                                                final boolean writableStackTrace,
                                                final boolean signResponse,
                                                final Level logLevel) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.signResponse = signResponse;
        this.level = logLevel;
    }

    public ExternalServicePreconditionException() {
        super();
    }

    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final boolean enableSuppression,
                                                final boolean writableStackTrace) {
        // Sets only the Throwable flags, so signing, status and level keep their defaults.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * The status stays 500 and signing stays on; only the level changes.
     */
    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final Level logLevel) {
        super(message, cause);
        this.level = logLevel;
    }

    public ExternalServicePreconditionException(final String message) {
        super(message);
    }

    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final boolean signResponse,
                                                final Level logLevel) {
        super(message, cause);
        this.signResponse = signResponse;
        this.level = logLevel;
    }

    public ExternalServicePreconditionException(final String message, final boolean signResponse, final Level logLevel) {
        super(message);
        this.signResponse = signResponse;
        this.level = logLevel;
    }

    /**
     * Sets signing and status but keeps the level at ERROR. An int parameter in this place, not a
     * Level, chooses this form instead of the one above.
     */
    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final boolean signResponse,
                                                final int httpStatus) {
        super(message, cause);
        this.signResponse = signResponse;
        this.httpStatus = httpStatus;
    }

    public ExternalServicePreconditionException(final String message, final boolean signResponse, final int httpStatus) {
        super(message);
        this.signResponse = signResponse;
        this.httpStatus = httpStatus;
    }

    /**
     * The message-only form that sets all three: signing, status and level.
     */
    public ExternalServicePreconditionException(final String message,
                                                final boolean signResponse,
                                                final int httpStatus,
                                                final Level logLevel) {
        super(message);
        this.signResponse = signResponse;
        this.httpStatus = httpStatus;
        this.level = logLevel;
    }

    /**
     * The widest common form; it overrides every default except the tracking id and retry-after.
     */
    public ExternalServicePreconditionException(final String message,
                                                final Throwable cause,
                                                final boolean signResponse,
                                                final int httpStatus,
                                                final Level logLevel) {
        super(message, cause);
        this.signResponse = signResponse;
        this.httpStatus = httpStatus;
        this.level = logLevel;
    }

    public ExternalServicePreconditionException(final Throwable cause) {
        super(cause);
    }

    /**
     * Calls super() implicitly, so the message and cause stay null and only signing and status are
     * set.
     */
    public ExternalServicePreconditionException(final boolean signResponse, final int httpStatus) {
        this.signResponse = signResponse;
        this.httpStatus = httpStatus;
    }

    public boolean isSignResponse() {
        return signResponse;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Returns this, so it can be chained after a constructor.
     */
    public ExternalServicePreconditionException setTrackingId(final UUID trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public UUID getTrackingId() {
        return trackingId;
    }

    /**
     * Overrides whatever status a constructor set.
     */
    public ExternalServicePreconditionException setHttpStatus(final int httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }

    public ExternalServicePreconditionException setLevel(final Level level) {
        this.level = level;
        return this;
    }

    public Long getRetryAfter() {
        return retryAfter;
    }

    /**
     * Returns void, unlike the other setters, so it must be the last call in a chain or a separate
     * statement.
     */
    public void setRetryAfter(final Long retryAfter) {
        this.retryAfter = retryAfter;
    }
}

/*
 * Checked exception for a failed mail send that carries a MailerExceptionType, so callers can
 * tell, for example, an unreachable server from empty recipients or empty content. Both
 * constructors require the type.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// Sending a mail failed; the type tells callers why.
public class MailerException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum MailerExceptionType {
        UNKNOWN, COULD_NOT_CONNECT, UNSUPPORTED_ENCODING, RECIPIENTS_EMPTY, CONTENT_IS_EMPTY
    }

    /**
     * Final and set by each constructor; it is null only if a caller passes null.
     */
    private final MailerExceptionType exceptionType;

    public MailerException(final String message, final MailerExceptionType exceptionType) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public MailerException(final String message, final Throwable cause, final MailerExceptionType exceptionType) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    public MailerExceptionType getExceptionType() {
        return exceptionType;
    }
}

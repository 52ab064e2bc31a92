/*
 * Static holder for message templates and helpers that log a handled exception in one line at a
 * chosen level, with the stack trace sent only to debug.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import org.jboss.logging.Logger;

public class ExceptionConstants {
    public static final String EXCEPTION_MESSAGE_TEMPLATE = "%s: %s";
    /**
     * The first slot is placed inside brackets, so ("id", "text") gives "[id] text".
     */
    public static final String EXCEPTION_TRACKING_ID_PREFIX = "[%s] %s";
    public static final String EXCEPTION_TYPE_AND_MESSAGE_TEMPLATE = "[%s] %s: %s: %s";
    public static final String STACKTRACE_TEMPLATE = "Stacktrace of caught error";

    public static final String EMPTY_MESSAGE_PLACEHOLDER = "-no exception message provided-";

    private ExceptionConstants() {
        // static stuff
    }

    /**
     * Builds "message: exception message". When the direct cause is a
     * PlaceholderReplacementException, its message is appended in brackets. Example: message
     * "Import failed", t message "bad file", cause message "x" gives "Import failed: bad file
     * [x]".
     */
    public static final void handleKnownException(final Logger logger,
                                                  final Throwable t,
                                                  final String message,
                                                  final Logger.Level level) {
        String messageToLog = t.getMessage();
        Throwable cause = t.getCause();

        if (cause != null && (cause instanceof PlaceholderReplacementException)) {
            messageToLog = messageToLog.concat(" [" + cause.getMessage() + "]");
        }

        logger.log(level, String.format(EXCEPTION_MESSAGE_TEMPLATE, message, messageToLog));
        // The stack trace appears only when debug logging is on, which keeps the leveled line
        // short.
        logger.debug(STACKTRACE_TEMPLATE, t);
    }

    public static final void handleKnownException(final Logger logger,
                                                  final Throwable t,
                                                  final String message) {
        // Shorthand for the four-argument form that logs at ERROR.
        handleKnownException(logger, t, message, Logger.Level.ERROR);
    }

    public static final void handleKnownException(final Logger logger,
                                                  final Throwable t,
                                                  final Logger.Level level) {
        // Uses a fixed prefix instead of a caller message and skips the placeholder-cause step.
        logger.log(level, String.format(EXCEPTION_MESSAGE_TEMPLATE, "Exception caught:", t.getMessage()));
        logger.debug(STACKTRACE_TEMPLATE, t);
    }
}

/*
 * Detects an optimistic-lock failure anywhere in an exception's cause chain, and logs caught
 * exceptions under a random tracking id. Lock conflicts stay terse by putting their stack trace at
 * debug level, while other failures log theirs at error level. The retry loops in
 * SynchronousRetryHandler use the limit constant and both public methods to decide whether to try
 * again.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.util.UUID;

import javax.persistence.OptimisticLockException;

import org.jboss.logging.Logger;

public class OptimisticLockExceptionUtilties {

    /**
     * Compared with a 1-based attempt counter using >, so a value of 2 allows three attempts in
     * total before giving up.
     */
    public static final Integer MAX_OPTIMISTIC_LOCK_RETRIES = 2;

    private OptimisticLockExceptionUtilties() {
        // Util class
    }

    public static boolean isOptimisticLockException(Throwable t) {
        return extractOptimisticLockException(t) != null;
    }

    /**
     * Walks getCause recursively and returns the outermost OptimisticLockException, or null when t
     * is null or the chain ends without one.
     */
    protected static Throwable extractOptimisticLockException(Throwable t) {
        if (t == null) {
            return null;
        }

        if (t instanceof OptimisticLockException) {
            return t;
        }

        return extractOptimisticLockException(t.getCause());
    }

    public static void logPotentialOptimisticLockException(Logger logger, Exception e, String message) {
        final String trackingId = UUID.randomUUID().toString();
        final String trackingIdAndStackTraceTemplate = String.format("[%s] %s", trackingId, "Stacktrace of caught error");
        final String mainExceptionClassName = e.getClass().getName();

        Throwable optimisticLockException = OptimisticLockExceptionUtilties.extractOptimisticLockException(e);

        if (optimisticLockException != null) {
            String exceptionMessage = "-no exception message provided-";
            String className = optimisticLockException.getClass().getName();
            if (optimisticLockException.getMessage() != null) {
                exceptionMessage = optimisticLockException.getMessage();
            }
            // When the lock exception is only a cause, the wrapper's class is named too, e.g.
            // "javax.persistence.OptimisticLockException (cause of javax.ejb.EJBException)".
            if (!mainExceptionClassName.equals(className)) {
                className += " (cause of " + mainExceptionClassName + ")";
            }

            logger.error(String.format("[%s] %s: %s: %s", trackingId, className, message, exceptionMessage));
            logger.debug(trackingIdAndStackTraceTemplate, e);
        } else {
            String exceptionMessage = e.getMessage() != null ? e.getMessage() : "-no exception message provided-";

            logger.error(String.format("[%s] %s: %s: %s", trackingId, mainExceptionClassName, message, exceptionMessage));
            logger.error(trackingIdAndStackTraceTemplate, e);
        }
    }
}

package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;

import org.jboss.logging.Logger;

/**
 * Utility class for invoking a method that calls TeamViewer and retrying it
 * if a specific transient fault could be determined (e.g. an access token is
 * expired).
 *
 * <p> The entrypoints are the static methods {@link #retry} and {@link #retryAndReturnParameter},
 * which perform all necessary action to get the result. For thread-safety reasons any state
 * is kept local. If a process requires additional customized retry-action, these
 * could be implemented using lambdas of {@link Actor} or {@link ActorMultiTypes}.
 */
public class TeamViewerRetryHandler {

    /**
     * This Functional provides an invocation for a method of return type T and a parameter of type C.
     *
     * @param <T> Return type of the invocation method
     * @param <C> Parameter type of the invocation method
     */
    @FunctionalInterface
    public interface ActorMultiTypes<T, C> {

        T process(C acting) throws TeamViewerServiceException;
    }

    /**
     * This functional is the counterpart of {@link ActorMultiTypes} for
     * scenarios where parameter and return type are the same.
     *
     * @param <T> Parameter and return type of the invoked method
     */
    @FunctionalInterface
    public interface Actor<T> {

        /**
         * Processes the T object and returns the T object to use from now on.
         */
        T process(T acting) throws TeamViewerServiceException;
    }

    /**
     * Calls <i>methodInvocation</i> and returns with the result per default. If
     * a TeamViewerServiceException has a set cause, it will be
     * compared to errorCause, if they are equal a retry is done. If the method still fails after
     * <i>max attempts</i> are consumed, the exception is passed upwards.
     *
     * <p> Example usage:
     * <pre>{@code
     * // helperFunc1 calls a teamviewer API and has a single parameter, a Customer
     * ActorMultiTypes<String, Customer> m1 = (c) -> helperFunc1(c);
     *
     * // If a retry is necessary, helperFunc2 returns an updated Customer
     * Actor<Customer> m2 = (c) -> helperFunc2(c);
     *
     * Customer c = ...
     *
     * // Result contains the return value of helperFunc1
     * String result = retry(m1, m2, c, LOGGER, TeamViewerErrorCause.TOKEN_EXPIRED, 1);
     * }
     * </pre>
     *
     * @param <T>                     Return type of the methodInvocation
     * @param <C>                     Parameter type of the methodInvocation
     * @param methodInvocation        Lambda expression that calls a method with
     *                                return type of T that throws a
     *                                {@link TeamViewerServiceException}
     * @param preRetryAction          Lambda expression that returns a new
     *                                invocationParameter and may throw a
     *                                TeamViewerServiceException.
     * @param invocationParameter     Parameter for methodInvocation and
     *                                preRetryAction.
     * @param logger                  Logger to use
     * @param errorCauseToBeRetried   TeamViewerErrorCause that triggers retry
     * @param maxAttempts             number of max retries before a final
     *                                failure occurred
     * @return The result of methodInvocation if successful.
     * @throws TeamViewerServiceException in case of final failure
     */
    public static <T, C> T retry(final ActorMultiTypes<T, C> methodInvocation, final Actor<C> preRetryAction, final C invocationParameter,
            final Logger logger, final TeamViewerErrorCause errorCauseToBeRetried, final int maxAttempts)
            throws TeamViewerServiceException {

        // Stays null until a call succeeds. The loop only exits through success or a thrown
        // exception.
        T result = null;
        C parameter = invocationParameter;
        boolean requestFinal = false;
        int attemptsTmp = 0;

        while (!requestFinal) {
            try {
                // Total calls are at most maxAttempts + 1. With maxAttempts 1, a failure with the
                // expected cause triggers preRetryAction and one more call, and a second failure
                // is rethrown.
                result = methodInvocation.process(parameter);
                requestFinal = true;
            } catch (final TeamViewerServiceException e) {
                // Rethrows at once for any other cause or once the limit is passed, so
                // preRetryAction runs only before an actual retry.
                attemptsTmp = handleServiceException(logger, errorCauseToBeRetried, maxAttempts, attemptsTmp, e);
                // The replacement parameter is used for every following call. An exception from
                // preRetryAction itself ends the loop and reaches the caller.
                parameter = preRetryAction.process(parameter);
            }
        }
        return result;
    }

    /**
     * Calls <i>methodInvocation</i> and returns the parameter it was called
     * with, if the call is successful. If a TeamViewerServiceException has a set cause,
     * it will be compared to errorCause and if they are equal, before returning
     * to caller, a retry is made.
     *
     * <p>If the method still fails after <i>max attempts</i> are
     * consumed, the exception is passed upwards.</p>
     *
     * <p>Example usage:
     * <pre>{@code
     * // helperFunc1 calls a teamviewer API and has a single parameter, a Customer
     * ActorMultiTypes<String, Customer> m1 = (c) -> helperFunc1(c);
     *
     * // If a retry is necessary, helperFunc2 returns an updated Customer
     * Actor<Customer> m2 = (c) -> helperFunc2(c);
     *
     * Customer c = ...
     *
     * // result contains the value of parameter given to methodInvocation
     * Customer result = retryAndReturnParameter(m1, m2, c, LOGGER, TeamViewerErrorCause.TOKEN_EXPIRED, 1);
     * }
     * </pre>
     *
     * <p>Note that the return value is not necessarily the same as the parameter provided
     * initially, as <i>preRetryAction</i> may replace it. The result of <i>methodInvocation</i>
     * is discarded.</p>
     *
     * @param <T>                     Return value of methodInvocation
     * @param <C>                     Parameter type of methodInvocation and preRetryAction
     * @param methodInvocation        Lambda expression that calls a method with
     *                                return type of T that throws a
     *                                {@link TeamViewerServiceException}
     * @param preRetryAction          Lambda expression that returns a new
     *                                invocationParameter and may throw a
     *                                TeamViewerServiceException.
     * @param invocationParameter     Parameter for methodInvocation and
     *                                preRetryAction.
     * @param logger                  Logger to use
     * @param errorCauseToBeRetried   TeamViewerErrorCause that triggers retry
     * @param maxAttempts             number of max retries
     * @return The provided parameter of invocation method
     * @throws TeamViewerServiceException if exception occurs
     */
    public static <T, C> C retryAndReturnParameter(final ActorMultiTypes<T, C> methodInvocation, final Actor<C> preRetryAction,
            final C invocationParameter,
            final Logger logger, final TeamViewerErrorCause errorCauseToBeRetried, final int maxAttempts)
            throws TeamViewerServiceException {

        // Holds the parameter that the last call used. On success it is returned, and the
        // invocation's own result is dropped.
        C result = invocationParameter;
        boolean requestFinal = false;
        int attemptsTmp = 0;

        while (!requestFinal) {
            try {
                methodInvocation.process(result);
                requestFinal = true;
            } catch (final TeamViewerServiceException e) {
                attemptsTmp = handleServiceException(logger, errorCauseToBeRetried, maxAttempts, attemptsTmp, e);
                // Replaces the parameter for the next attempt, so the caller gets the refreshed
                // value rather than the original one.
                result = preRetryAction.process(result);
            }
        }
        return result;
    }

    /**
     * Returns the incremented attempt count, or throws the original exception. A cause that does
     * not match, including a null cause, is never retried.
     */
    private static int handleServiceException(final Logger logger, final TeamViewerErrorCause errorCauseToBeRetried, final int maxAttempts,
            final int attempts, final TeamViewerServiceException e)
            throws TeamViewerServiceException {

        int attemptsTmp = attempts;
        // Compares from errorCauseToBeRetried, so a null cause on the exception counts as a
        // mismatch instead of failing.
        if (!errorCauseToBeRetried.equals(e.getErrorCause())) {
            logger.error("Caught error other than " + errorCauseToBeRetried + ", breaking retry handling.");
            throw e;
        }

        attemptsTmp++;

        // Uses a strict comparison. For example, with maxAttempts 1 the first failure gives count
        // 1 and a retry follows, while the second gives count 2 and the exception is thrown. With
        // maxAttempts 0, no retry happens.
        if (attemptsTmp > maxAttempts) {
            logger.error("Reached max retry attempts, breaking retry handling.");
            throw e;

        }

        return attemptsTmp;
    }
}

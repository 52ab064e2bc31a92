package com.dalvavio.mobilecontrol.server.commons.exception;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Class to encapsulate an operation (aka triggered by a REST call on the interface) which should be run again on OptimisticLocks.
 * The class can handle exact one operation which throws an entity-related optimistic lock only.
 * If the method encapsulates more than one entity operation, use the asynchronous method retry mechanism.
 */
public class SynchronousRetryHandler {

    /**
     * @see SynchronousRetryHandler#processAndRetryInterfaceCall(Actor, Logger, boolean, String, Optional, Optional, Optional, Optional)
     */
    public static Response processAndRetryInterfaceCall(Actor actor, Logger logger,
                                                        boolean regardClientApiOperation, String errorMessage) {
        // Overload with no special exception handling, and with a plain server error when the
        // retries run out.
        return processAndRetryInterfaceCall(actor, logger, regardClientApiOperation, errorMessage, Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * Method to encapsulate an operation (aka triggered by a REST call on the interface) which should be run again on OptimisticLocks.
     * The method can handle exact one operation which throws an entity-related optimistic lock only.
     * If the method encapsulates more than one entity operation, use the asynchronous method retry mechanism.
     *
     * @param actor                    Like actor in a classic actor-command-pattern (https://sourcemaking.com/design_patterns/command)
     *                                 which handles the business logic
     * @param logger                   Logger used for logging different errors and exit steps.
     * @param regardClientApiOperation Some REST calls on the Interface throw some
     *                                 {@link com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException} s to indicate a certain response,
     *                                 for example a "404 Not Found". Set this parameter to consider this exception type.
     * @param errorMessage             Message used for logging if any error occurred.
     * @param specialException         If some operations should throw a different exception which should lead to a certain response based
     *                                 on its response, define the exception class here.
     * @param specialExceptionResponse Define the response which should be returned in relation to the given specialException value.
     * @param specialExceptionLogMessage Define a alternative log message if a exception of
     *                                   the type {@code specialException} was catched.
     * @param optimisticLockResponse   Response returned if the operation finally failed, defaults to a server error.
    */
    public static Response processAndRetryInterfaceCall(Actor actor, Logger logger,
                                                        boolean regardClientApiOperation, String errorMessage,
                                                        Optional<Class<? extends Exception>> specialException,
                                                        Optional<Response> specialExceptionResponse,
                                                        Optional<String> specialExceptionLogMessage,
                                                        Optional<Response> optimisticLockResponse) {
        // One id per call, so the log lines from every attempt of the same request can be matched
        // up.
        final String trackingId = UUID.randomUUID().toString();
        Response response = null;
        int attempts = 0;
        boolean requestFinal = false;

        // The loop ends only when requestFinal is set. An optimistic lock failure within the limit
        // leaves it false, so process() runs again; the limit allows at most three runs in total.
        while (!requestFinal) {
            attempts++;
            try {
                response = actor.process();
                requestFinal = true;
            } catch (ClientApiOperationException | ClientApiOperationNoRollbackException e) {
                if (regardClientApiOperation) {
                    String message = e.getMessage();
                    if (message == null) message = "-no exception message provided-";
                    Throwable cause = e.getCause();
                    // A placeholder failure's message, including its placeholder suffix, is
                    // appended so the log shows which placeholder failed.
                    if (cause != null && cause instanceof PlaceholderReplacementException) {
                        message = message.concat(" [" + cause.getMessage() + "]");
                    }

                    // Both caught types are treated as ClientApiException here to read the log
                    // level and the response.
                    if (((ClientApiException) e).isDebugOnlyLog()) {
                        logger.debug(String.format("[%s] %s: %s: %s", trackingId, e.getClass().getName(), errorMessage, message));
                    } else {
                        logger.error(String.format("[%s] %s: %s: %s", trackingId, e.getClass().getName(), errorMessage, message));
                    }

                    logger.debug(String.format("[%s] %s", trackingId, "Stacktrace of caught error"), e);
                    response = ((ClientApiException) e).getResponse();
                    requestFinal = true;
                } else {
                    OptimisticLockExceptionUtilties.logPotentialOptimisticLockException(logger, e, errorMessage);
                    response = Response.serverError().build();
                    requestFinal = true;
                }
            } catch (Exception e) {
                // The special exception is checked first, so it wins even when its cause chain
                // holds an optimistic lock. Subclasses of the given class match as well.
                if (specialException.isPresent() && specialException.get().isAssignableFrom(e.getClass())) {
                    logger.error(String.format("%s: %s", specialExceptionLogMessage.orElse(errorMessage), e.getMessage()));
                    response = specialExceptionResponse.orElse(Response.serverError().build());
                    requestFinal = true;
                } else if (!OptimisticLockExceptionUtilties.isOptimisticLockException(e) || attempts > OptimisticLockExceptionUtilties.MAX_OPTIMISTIC_LOCK_RETRIES) {
                    OptimisticLockExceptionUtilties.logPotentialOptimisticLockException(logger, e, errorMessage);
                    response = optimisticLockResponse.orElse(Response.serverError().build());
                    requestFinal = true;
                }
            }
        }

        return response;
    }

    /**
     * Method to encapsulate void operations triggered by a REST call on the interface which should be run again on OptimisticLocks.
     * Has nearly the same calling parameters like {@link SynchronousRetryHandler#processAndRetryInterfaceCall(Actor, Logger, boolean, String, Optional, Optional, Optional, Optional)}.
     *
     * @return Returns a {@code Optional.empty()} if processing worked fine, else the corresponding not returned {@link Response}.
     * @see SynchronousRetryHandler#processAndRetryInterfaceCall
     */
    public static Optional<Response> processAndRetryVoidCall(VoidActor actor, Logger logger, String errorMessage) {
        // Same optimistic lock rule as above: at most three runs, with no special exception
        // handling.
        boolean requestFinal = false;
        int attempts = 0;

        while (!requestFinal) {
            attempts++;
            try {
                actor.process();
                requestFinal = true;
            } catch (Exception e) {
                // Any failure other than an optimistic lock returns a server error after the first
                // attempt.
                if (!OptimisticLockExceptionUtilties.isOptimisticLockException(e) || attempts > OptimisticLockExceptionUtilties.MAX_OPTIMISTIC_LOCK_RETRIES) {
                    OptimisticLockExceptionUtilties.logPotentialOptimisticLockException(logger, e, errorMessage);
                    return Optional.of(Response.serverError().build());
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Generic method to encapsulate void operations which should be tried again in case of an exception.
     * <p></p>
     * <b>Warning</b>: This method is only useful for calls where the exception thrown is always the same!
     * Do NOT use this method if the exception thrown may differ on multiple retries!
     *
     * @param actor                    Like actor in a classic actor-command-pattern (https://sourcemaking.com/design_patterns/command)
     *                                 which handles the business logic.
     * @param logger                   Logger used for logging different errors and exit steps.
     * @param maxRetries    maximum number of times that action should be tried again.
     * @param exceptionHandler function to map an exception to the expected return type.
     * @param successValue     value if processing the action succeeded. Return type must be the same type as used in exceptionHandler.
     *                          Cannot handle {@code Optional.empty()} as success value, won't recognize success then!
     * @param <T>              depending on the actor method call.
     * @return depending on the success of the actor method call.
     */
    public static <T> T processAndRetryGenericVoidCall(VoidActor actor, Logger logger, int maxRetries, Function<Exception, T> exceptionHandler, T successValue) {
        // Runs maxRetries + 1 times at most, since the check is "attempts > maxRetries". Example:
        // maxRetries 2 gives three tries; 0 gives one.
        boolean requestFinal = false;
        int attempts = 0;
        Throwable exception = null;

        while (!requestFinal) {
            attempts++;
            try {
                actor.process();
                // Success is recognised only by a null exception, so the result of an earlier
                // failed attempt is discarded here.
                exception = null;
                requestFinal = true;
            } catch (Exception e) {
                exception = e;
                // Every failure is logged at debug level only; the caller decides through
                // exceptionHandler how the final failure is reported.
                logger.debug(String.format("%s: %s", "Error on retrying void call number " + attempts, e.getMessage()));
                logger.debug("Stacktrace of caught error", e);
                if (attempts > maxRetries) {
                    break;
                }
            }
        }

        if (exception != null) {
            // Only the last exception reaches the handler; exceptions from earlier attempts are
            // dropped.
            return exceptionHandler.apply((Exception) exception);
        } else {
            return successValue;
        }
    }


    /**
     * Generic method to encapsulate void operations which should be tried again in case of an exception.
     * <p></p>
     * <b>Warning</b>: This method is only useful for calls where the exception thrown is always the same!
     * Do NOT use this method if the exception thrown may differ on multiple retries!
     *
     * @param actor                    Like actor in a classic actor-command-pattern (https://sourcemaking.com/design_patterns/command)
     *                                 which handles the business logic.
     * @param logger                   Logger used for logging different errors and exit steps.
     * @param maxRetries    maximum number of times that action should be tried again.
     * @param toBeRetried specific exception type that should be handled with the retries.
     *                                  All other exceptions rethrow the original exception.
     */
    public static void processAndRetryVoidCall(VoidActor actor, Logger logger, int maxRetries, Class<? extends Exception> toBeRetried) throws Exception {
        // Unlike the generic variant, this one counts maxRetries as total attempts, because the
        // check is "attempts >= maxRetries". Example: maxRetries 3 gives three tries; 0 or 1 gives
        // one.
        boolean requestFinal = false;
        int attempts = 0;

        while (!requestFinal) {
            attempts++;
            try {
                actor.process();
                requestFinal = true;
            } catch (Exception e) {
                logger.debug(String.format("%s: %s", "Error on retrying void call number " + attempts, e.getMessage()));
                logger.debug("Stacktrace of caught error", e);
                // Exception types other than toBeRetried, including subclasses of other types, are
                // rethrown unchanged on the first occurrence.
                if (!toBeRetried.isAssignableFrom(e.getClass()) || attempts >= maxRetries) {
                    throw e;
                }
            }
        }
    }

    /**
     * Functional Interface to pass the business logic method to retry.
     */
    @FunctionalInterface
    public interface Actor {
        Response process() throws Exception;
    }

    /**
     * Functional Interface to pass a void business logic method to retry.
     */
    @FunctionalInterface
    public interface VoidActor {
        void process() throws Exception;
    }
}

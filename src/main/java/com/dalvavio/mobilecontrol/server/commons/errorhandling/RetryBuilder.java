package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.jboss.logging.Logger;

/**
 * Fluent builder for one retry setup. Defaults are 3 repeats and a 100 ms delay. The
 * cancel-condition list is shared by reference with every RetryState built from this builder, so
 * conditions added later also reach states that already exist.
 */
public class RetryBuilder {

    private static final Logger LOGGER = Logger.getLogger(RetryBuilder.class);

    private int timesToRepeat = 3;
    private long millisToDelay = 100;
    private List<Predicate<Exception>> cancelConditions;
    private RetryHandler retryHandler;
    private RetryHandler.RetryAction preRetryAction = null;

    RetryBuilder(RetryHandler retryHandler) {
        this.retryHandler = retryHandler;
        this.cancelConditions = new LinkedList<>();
    }

    /**
     * Sets the number of retries the action should be executed in case of exception. Positive integer is needed.
     */
    public RetryBuilder times(int timesToRepeat) {
        // 0 is rejected because the action would never be retried, or with executeDelayed would
        // never run at all.
        if (timesToRepeat < 1) {
            throw new IllegalArgumentException("timesToRepeat must be greater than zero.");
        }
        this.timesToRepeat = timesToRepeat;
        return this;
    }

    /**
     * Sets the delay after which the action should be retried
     */
    public RetryBuilder delay(long millisToDelay) {
        // A delay of 0 is allowed and schedules the timer immediately.
        if (millisToDelay < 0) {
            throw new IllegalArgumentException("delay must not be negative");
        }
        this.millisToDelay = millisToDelay;
        return this;
    }

    /**
     * If the predicate applied on the exception returns true, no more retries are performed
     */
    public RetryBuilder cancelRetryOnException(Predicate<Exception> cancelCondition) {
        this.cancelConditions.add(cancelCondition);
        return this;
    }

    /**
     * The implementation of this interface will be performed before every retry. If it throws an exception, the
     * retry counts as failed and the action itself is not executed in that attempt.
     */
    public RetryBuilder preRetryAction(RetryHandler.RetryAction preRetryAction) {
        this.preRetryAction = preRetryAction;
        return this;
    }

    /**
     * This method schedules the given action to be executed after the delay. In case of an exception, the action is
     * retried until the maxRetries are met. In case of success, no more retries are performed.
     */
    public void executeDelayed(RetryHandler.RetryAction action) {
        // Here the first run itself happens in the timer, so it uses up one of the timesToRepeat
        // executions.
        RetryState retryState = new RetryState(action, timesToRepeat, millisToDelay, cancelConditions, preRetryAction);
        retryHandler.addTimer(retryState);
    }

    /**
     * This method executes the action immediately as it would be executed without a retrying strategy in place.
     * <p>
     * If an exception occurs, a RetryState is added to the pending timers to restart the action after the specified
     * delay.
     * <p>
     * The exception will not be thrown!
     */
    public void execute(RetryHandler.RetryAction action) {
        boolean needsRetry = false;
        RetryState retryState = new RetryState(action, timesToRepeat, millisToDelay, cancelConditions, preRetryAction);

        try {
            // The first run happens in the caller's thread and counts as execution 1, so at most
            // timesToRepeat runs happen in total. For example, with 3 repeats there is 1 run here
            // plus up to 2 timer runs.
            retryState.executeAction();
        } catch (Exception e) {
            needsRetry = true;

            // A matching cancel condition stops any retry. The first match ends the check.
            for (Predicate<Exception> cancelCondition : retryState.getCancelConditions()) {
                if (cancelCondition.test(e)) {
                    LOGGER.error("canceling retry due to exception: " + e.getClass().getSimpleName());
                    needsRetry = false;
                    break;
                }
            }

            if (needsRetry && timesToRepeat > 1) {
                ExceptionHandler.handleRetryExceptions(e, LOGGER, "action executed with error. creating 1 of "
                        + timesToRepeat + " retry actions. will be executed in " + millisToDelay + " ms");

                // The preRetryAction is not run before this first attempt, only before
                // timer-driven retries.
                retryHandler.addTimer(retryState);
            } else {
                ExceptionHandler.handleRetryExceptions(e, LOGGER, "action finally failed. no more retries left.");
            }
        }
    }

    public int getTimesToRepeat() {
        return timesToRepeat;
    }

    public long getMillisToDelay() {
        return millisToDelay;
    }
}

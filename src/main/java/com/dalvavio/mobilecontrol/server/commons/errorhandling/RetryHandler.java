/*
 * Runs retry attempts on non-persistent single-action EJB timers, outside any transaction. retry()
 * hands out a RetryBuilder bound to this bean; addTimer stores a RetryState as the timer info, and
 * onTimeout reads it back so executeAction can run the optional pre-retry action and then the
 * action. On an exception the cancel predicates are checked first, then the state is rescheduled
 * while attempts remain, otherwise the final failure is logged; exceptions are logged rather than
 * thrown to the caller.
 */
package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import java.util.function.Predicate;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RetryHandler {

    private static final Logger LOGGER = Logger.getLogger(RetryHandler.class);

    @Resource
    private TimerService timerService;

    public RetryBuilder retry() {
        return new RetryBuilder(this);
    }

    void addTimer(RetryState retryState) {
        TimerConfig timerConfig = new TimerConfig();
        // A non-persistent timer is lost on server restart, and the action, pre-retry action and
        // cancel conditions in RetryState are transient, so a stored copy could not restore them
        // anyway.
        timerConfig.setPersistent(false);
        timerConfig.setInfo(retryState);
        timerService.createSingleActionTimer(retryState.getMillisToDelay(), timerConfig);
    }

    @Timeout
    void onTimeout(Timer timer) {
        // Timers carrying any other info, or none, are ignored.
        if (timer.getInfo() instanceof RetryState) {
            RetryState state = (RetryState) timer.getInfo();
            LOGGER.debug("starting retry " + state.getTimesExecuted() + " of " + state.getTimesToRepeat());
            executeAction(state);
        }
    }

    void executeAction(RetryState state) {
        try {
            // first do this to check if an action is successful, use the exception mechanism to handle errors
            if (state.getPreRetryAction() != null) {
                LOGGER.debug("performing preRetryAction");
                // If this throws, executeAction is skipped, so the failed attempt is counted here.
                try {
                    state.getPreRetryAction().process();
                } catch (Exception e) {
                    state.countSkippedExecution();
                    throw e;
                }
            }
            state.executeAction();
        } catch (Exception e) {

            for (Predicate<Exception> cancelCondition : state.getCancelConditions()) {
                if (cancelCondition.test(e)) {
                    LOGGER.error("canceling retry due to exception: " + e.getClass().getSimpleName());
                    return;
                }
            }

            // With timesToRepeat 3, attempts 1 and 2 fail and reschedule (3 > 1, 3 > 2), while the
            // third raises the count to 3, so 3 > 3 is false and the sequence ends.
            if (state.getTimesToRepeat() > state.getTimesExecuted()) {
                ExceptionHandler.handleRetryExceptions(e, LOGGER, "action executed with error. creating "
                        + state.getTimesExecuted() + " of " + state.getTimesToRepeat() + " retry actions. will be executed in "
                        + state.getMillisToDelay() + " ms");

                addTimer(state);
            } else {
                ExceptionHandler.handleRetryExceptions(e, LOGGER, "action finally failed. no more retries left.");
            }
        }
    }

    @FunctionalInterface
    public interface RetryAction {

        void process() throws Exception;
    }
}

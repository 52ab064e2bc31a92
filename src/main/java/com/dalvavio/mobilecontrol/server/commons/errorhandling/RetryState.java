/*
 * Carries one retry sequence from timer callback to timer callback: the action, the optional
 * pre-retry action, the cancel predicates, the delay, the limit and a count of attempts made. Only
 * the counter, limit and delay survive serialization; the callbacks are transient.
 */
package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import java.io.Serializable;
import java.util.List;
import java.util.function.Predicate;

public class RetryState implements Serializable {

    private static final long serialVersionUID = -180063365548646152L;

    private int timesExecuted = 0;
    private transient RetryHandler.RetryAction action;
    private int timesToRepeat;
    private long millisToDelay;
    /**
     * The builder's own list, not a copy, so predicates added to that builder afterwards also
     * apply here.
     */
    private transient List<Predicate<Exception>> cancelConditions;
    private transient RetryHandler.RetryAction preRetryAction = null;

    /*
     * this is package-private so the constructor can only be used by the retry classes of this package
     */
    RetryState(RetryHandler.RetryAction action, int timesToRepeat, long millisToDelay,
        List<Predicate<Exception>> cancelConditions, RetryHandler.RetryAction preRetryAction) {
        this.action = action;
        this.timesToRepeat = timesToRepeat;
        this.millisToDelay = millisToDelay;
        this.cancelConditions = cancelConditions;
        this.preRetryAction = preRetryAction;
    }

    void executeAction() throws Exception {
        // Counted before process runs, so an attempt that throws still counts toward
        // timesToRepeat.
        timesExecuted++;
        action.process();
    }

    void countSkippedExecution() {
        // Used when the pre-retry action throws, so that attempt counts even though the action
        // never ran.
        timesExecuted++;
    }

    int getTimesExecuted() {
        return timesExecuted;
    }

    RetryHandler.RetryAction getAction() {
        return action;
    }

    RetryHandler.RetryAction getPreRetryAction() {
        return preRetryAction;
    }

    int getTimesToRepeat() {
        return timesToRepeat;
    }

    public long getMillisToDelay() {
        return millisToDelay;
    }

    List<Predicate<Exception>> getCancelConditions() {
        return cancelConditions;
    }
}

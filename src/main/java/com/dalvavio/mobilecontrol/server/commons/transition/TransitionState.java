package com.dalvavio.mobilecontrol.server.commons.transition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

/**
 * State codes for transitions, plus the state groupings used in queries and checks. The numeric
 * values are persisted, so changing one misreads existing rows.
 */
public class TransitionState {

    private TransitionState() {
    }

    /**
     * state if a transition is delayed
     */
    public static final int STATE_DELAYED = -1;

    /**
     * state used if it is unknown if a transition is scheduled
     */
    public static final int STATE_NEW = 0;

    /**
     * state if a transition has failed but should be resent again
     */
    public static final int STATE_RETRY = 1;

    /**
     * a transition has started
     */
    public static final int STATE_STARTED = 2;

    /**
     * state if the push message has been sent to the device
     */
    public static final int STATE_NOTIFIED = 6;

    /**
     * Counted as active and open, and shown with the yellow icon.
     */
    public static final int STATE_EXPORTED = 7;

    /**
     * state if the result of a transition has been received
     */
    public static final int STATE_RESULT_RECEIVED = 8;

    /**
     * state if a taskbundle transition is started but still in proress
     */
    public static final int STATE_TASKBUNDLE_INPROGRESS = 10;

    /**
     * state if a is waiting for a user input, e.g. for confirming an iOS VPP invitation
     */
    public static final int STATE_WAITS_FOR_USER_INTERACTION = 11;

    /**
     * transition not active yet,
     * e.g. tasks within a taskbundle waiting for their turn
     */
    public static final int STATE_NOT_ACTIVE = 12;

    /**
     * state if a transition is scheduled but not started yet
     */
    public static final int STATE_WAITS_FOR_EXECUTION = 13;

    /**
     * state if a transition has been finished successfully
     */
    public static final int STATE_RESULT_SUCCESSFUL = 100;

    /**
     * state if a transition has been skipped
     */
    public static final int STATE_SKIPPED = 101;

    /**
     * state if a transition has finished in a negative state
     */
    public static final int STATE_COMPLETELY_FAILED = -3;

    /**
     * Grouped with the active states and with the commands not yet sent to the device, even though
     * its value is above 100.
     */
    public static final int STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC = 102;

    /**
     * device has blocking compliance rule and lock screen is active
     */
    public static final int STATE_DEVICE_IS_LOCKED = 107;

    /**
     * Delayed (-1) and not-active (12) both count as scheduled here, but neither is in the active
     * list.
     */
    public static final List<Integer> STATES_SCHEDULED = Collections.unmodifiableList(Arrays.asList(STATE_NEW, STATE_RETRY, STATE_DELAYED, STATE_NOT_ACTIVE));
    public static final List<Integer> STATES_SUCCESSFUL = Collections.unmodifiableList(Arrays.asList(STATE_RESULT_SUCCESSFUL));
    public static final List<Integer> STATES_SKIPPED = Collections.unmodifiableList(Arrays.asList(STATE_SKIPPED));
    public static final List<Integer> STATES_FAILED = Collections.unmodifiableList(Arrays.asList(STATE_COMPLETELY_FAILED));
    /**
     * Taskbundle-in-progress is left out here and added only in the next list, so bundle parents
     * are excluded from plain active checks.
     */
    public static final List<Integer> ACTIVE_TRANSITION_STATES = Collections.unmodifiableList(Arrays.asList(STATE_STARTED, STATE_NOTIFIED, STATE_EXPORTED, STATE_RESULT_RECEIVED, STATE_WAITS_FOR_USER_INTERACTION, STATE_DEVICE_IS_LOCKED, STATE_WAITS_FOR_EXECUTION, STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC));
    public static final List<Integer> ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE = Collections.unmodifiableList(ListUtils.union(ACTIVE_TRANSITION_STATES, Arrays.asList(STATE_TASKBUNDLE_INPROGRESS)));
    /**
     * Every state that is not in FINAL_TRANSITON_STATES. A new non-final state has to be added
     * here and, where it applies, to the active lists.
     */
    public static final List<Integer> OPEN_TRANSITION_STATES = Collections.unmodifiableList(Arrays.asList(STATE_NEW, STATE_STARTED, STATE_NOTIFIED, STATE_EXPORTED, STATE_RESULT_RECEIVED, STATE_WAITS_FOR_USER_INTERACTION, STATE_DEVICE_IS_LOCKED, STATE_DELAYED, STATE_RETRY, STATE_NOT_ACTIVE, STATE_TASKBUNDLE_INPROGRESS, STATE_WAITS_FOR_EXECUTION, STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC));
    public static final List<Integer> ACTIVE_COMMAND_NOT_SENT_TO_DEVICE_TRANSITION_STATES = Collections.unmodifiableList(Arrays.asList(STATE_STARTED, STATE_NOTIFIED, STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC));
    /**
     * Membership in this list is what triggers handleFinalState. Failed is -3, so it cannot be
     * treated as "status >= 100".
     */
    public static final List<Integer> FINAL_TRANSITON_STATES = Collections.unmodifiableList(Arrays.asList(STATE_COMPLETELY_FAILED, STATE_RESULT_SUCCESSFUL, STATE_SKIPPED));

    /**
     * Built with List.of, so unlike the others it also rejects contains(null) with a
     * NullPointerException.
     */
    public static final List<Integer> CLIENT_SIDE_SUPPORTED = List.of(STATE_COMPLETELY_FAILED);

    private static final String PIC_YELLOW = "fa fas fa-dot-circle taskStatusIconYellow";
    private static final String PIC_RED = "fa fas fa-times-circle taskStatusIconRed";
    private static final String PIC_BLUE = "fa fas fa-circle taskStatusIconBlue";
    private static final String PIC_GREEN = "fa fas fa-check-circle taskStatusIconGreen";
    private static final String PIC_GREY = "fa fas fa-circle taskStatusIconGrey";
    private static final String PIC_UNKNOWN = "fa fas fa-question-circle taskStatusIconUnknown";

    /**
     * Returns the CSS icon classes for the given transition status
     *
     * @param status status the icon classes are returned for
     * @return CSS classes of the status icon
     */
    public static final String getTransitionStateIconForStatus(Integer status) {
        String ret = "";

        // Switching on an Integer unboxes it, so a null status throws a NullPointerException
        // instead of falling through to the unknown icon.
        switch (status) {
            case STATE_NEW:
                ret = PIC_BLUE;
                break;
            case STATE_RETRY:
                ret = PIC_BLUE;
                break;
            case STATE_DELAYED:
                ret = PIC_BLUE;
                break;
            case STATE_STARTED:
                ret = PIC_YELLOW;
                break;
            case STATE_NOTIFIED:
                ret = PIC_YELLOW;
                break;
            case STATE_EXPORTED:
                ret = PIC_YELLOW;
                break;
            case STATE_RESULT_RECEIVED:
                ret = PIC_YELLOW;
                break;
            case STATE_TASKBUNDLE_INPROGRESS:
                ret = PIC_YELLOW;
                break;
            case STATE_WAITS_FOR_USER_INTERACTION:
                ret = PIC_YELLOW;
                break;

            // STATE_NOT_ACTIVE (12) has no case here, so inactive bundle tasks fall through to the
            // unknown icon.
            case STATE_SKIPPED:
                ret = PIC_GREY;
                break;
            case STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC:
                ret = PIC_YELLOW;
                break;
            case STATE_RESULT_SUCCESSFUL:
                ret = PIC_GREEN;
                break;
            case STATE_COMPLETELY_FAILED:
                ret = PIC_RED;
                break;
            case STATE_WAITS_FOR_EXECUTION:
                ret = PIC_YELLOW;
                break;
            case STATE_DEVICE_IS_LOCKED:
                ret = PIC_YELLOW;
                break;

            default:
                ret = PIC_UNKNOWN;
                break;
        }

        return ret;
    }

}

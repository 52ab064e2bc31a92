/*
 * Turns the numeric result a client reports for a command into a new state for the command's
 * transition: successful, completely failed with a matching error code, or waiting for user
 * interaction. ResultsBean finds the methods annotated with ResultHandlerMethod by command id and
 * calls handleResultTransition for every other command. The wipe and decommission handlers also
 * reset the device's data to the matching managed state and fire an unenroll event before
 * returning. Every handler parses the status first with getResultStatus and sends failures through
 * the shared handleErrorResults mapping, always passing the performance event source into the
 * transition update.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status.StatusCommandConstants;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.CascadedNotRollbackedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * MANDATORY means every business method must be called inside an existing transaction, or the
 * container rejects the call; ResultsBean.handleResults supplies one with REQUIRES_NEW.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class StatusCommandResultHandler {

    private static final Logger LOGGER = Logger.getLogger(StatusCommandResultHandler.class);

    /**
     * Carries both event qualifiers; only the wipe and decommission handlers fire it, to report an
     * unenrollment.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Passed into every updateTransitionState call so each state change can be reported as a
     * performance event.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Handles results of the HardReset command; only a success code changes device data.
     */
    @ResultHandlerMethod(commandId = StatusCommandConstants.COMMAND_WIPE, commandName = "HardReset")
    public Response handleResultWipeTransition(Transition transition,
                                               Device device, Command command) throws CascadedNotRollbackedException {
        // A non-numeric status throws here, before the device or the transition is touched.
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            // The device data is reset first, then the transition is marked successful, then the
            // unenroll event is fired.
            DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                    transitionPerformanceEvents);
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            LOGGER.debug(device + " successfully wiped");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        // The returned response is built on every path, but ResultsBean does not use it.
        return Response.ok().build();
    }

    /**
     * Same flow as the wipe handler, except that the device ends in the decommissioned managed
     * state.
     */
    @ResultHandlerMethod(commandId = StatusCommandConstants.COMMAND_DECOMMISSION, commandName = "Decommission")
    public Response handleResultDecommissionTransition(Transition transition,
                                                       Device device, Command command) throws CascadedNotRollbackedException {
        // As in the wipe handler, parsing fails before any state changes.
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                    transitionPerformanceEvents);
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            LOGGER.debug(device + " successfully decommissioned");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    /**
     * Handles results of applyConfigProfile; success only updates the transition and leaves the
     * device's data as it is.
     */
    @ResultHandlerMethod(commandId = StatusCommandConstants.COMMAND_INSTALL_PROFILE, commandName = "applyConfigProfile")
    public Response handleResultInstallProfileTransition(Transition transition,
                                                         Device device, Command command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                    transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    /**
     * Fallback for every command id without an annotated method: success marks the transition
     * successful, and any other code goes through handleErrorResults.
     */
    public Response handleResultTransition(Transition transition,
                                           Device device, Command command) throws CascadedNotRollbackedException {
        // Worked case: a result of "abc" throws CascadedNotRollbackedException here, and
        // ResultsBean then marks the transition completely failed with an internal error.
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_NO_ERROR) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                    transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    // maps the result status delivered by the client to a transition state and substate
    private void handleErrorResults(Transition transition, Device device, Long resultStatus) {
        // Callers filter the success code out before calling this, so it only sees failure or
        // pending codes. Each known code maps one to one onto a TransitionErrorCodes value.
        if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_NOT_FOUND) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_FOUND,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_GENERAL) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_CANCEL) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CANCEL,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_OUT_OF_MEMORY) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_OUT_OF_MEMORY,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_NOT_SUPPORTED) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_SUPPORTED,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_WRONG_ARGUMENT) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_WRONG_ARGUMENT,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_ALREADY_EXIST) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ALREADY_EXIST,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_IN_USE) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IN_USE,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_COMPLETION) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMPLETION,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_NOT_READY) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_READY,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_UNKNOWN) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_UNKNOWN,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_CORRUPT) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CORRUPT,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_ACCESS_DENIED) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACCESS_DENIED,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_LOCKED) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LOCKED,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_WRITE) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_WRITE,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_UNKNOWN_COMMAND) {
            // An unknown-command report from the client maps to ERROR_COMMAND_UNKNOWN, whose name
            // differs from the result constant's.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMMAND_UNKNOWN,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_TIMED_OUT) {
            // A client-side timeout maps to ERROR_TIMEOUT_CLIENT_COMMAND rather than a plain
            // timeout code.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_TIMEOUT_CLIENT_COMMAND,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_COMMAND_FAILED_MULTIPLE_TIMES) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_COMMAND_FAILED_MULTIPLE_TIMES,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_PERMISSION_DENIED) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_PERMISSION_DENIED,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_PENDING) {
            // Pending is the only code here that does not fail the transition; it waits for user
            // interaction and keeps NO_ERROR.
            transition.updateTransitionState(TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionErrorCodes.NO_ERROR, "system",
                    transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_INTERNAL) {
            // Reported internal errors share the error code used for unrecognized statuses and for
            // handler exceptions in ResultsBean.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == StatusCommandConstants.COMMAND_RESULT_CODE_ERROR_CANCELLED_BY_USER) {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_CANCELLED_BY_USER,
                    "system", transitionPerformanceEvents);
        } else {
            // Any status not matched above, including the success code if passed in directly, is
            // logged and treated as an internal error.
            LOGGER.error("delivered result status \"" + resultStatus + "\" is currently unknown and " +
                    "therefore marked as internal error, for " +
                    transition);
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Returns the client's result as a non-null Long, or throws CascadedNotRollbackedException.
     */
    private Long getResultStatus(Command command) throws CascadedNotRollbackedException {
        String resultStatusStr = command.getResult();
        Long resultStatus = null;
        try {
            // parseLong rejects null, blanks and surrounding spaces with NumberFormatException but
            // accepts a leading sign, so "+5" yields 5 and " 5" fails.
            resultStatus = Long.parseLong(resultStatusStr);
        } catch (NumberFormatException e) {
            String error = "delivered resultStatus is not valid: " + resultStatusStr;
            LOGGER.error(String.format("%s: %s", error, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // The parse failure is kept as the cause. In ResultsBean the generic catch handles it
            // like any other handler failure.
            throw new CascadedNotRollbackedException(error, e);
        }
        return resultStatus;
    }
}

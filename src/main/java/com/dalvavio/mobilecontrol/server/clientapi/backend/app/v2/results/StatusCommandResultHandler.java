package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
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

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * MANDATORY means every method here must be called inside an existing transaction, as ResultsBean
 * supplies.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class StatusCommandResultHandler {

    private static final Logger LOGGER = Logger.getLogger(StatusCommandResultHandler.class);

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Selected when the low bits of the command UUID equal 1005.
     */
    @ResultHandlerMethod(commandId = 1005L, commandName = "HardReset")
    public Response handleResultWipeTransition(Transition transition,
                                               Device device, Command command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        // Status 0 is success; anything else goes through the shared error mapping.
        if (resultStatus.longValue() == 0L) {
            // Device data is reset before the transition reaches 100 and the unenroll event fires.
            DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
            transition.updateTransitionState(100, 0, "system",
                    transitionPerformanceEvents);
            // The unenroll event fires only after a successful wipe, never on an error result.
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            LOGGER.debug(device + " successfully wiped");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    @ResultHandlerMethod(commandId = 1004L, commandName = "Decommission")
    public Response handleResultDecommissionTransition(Transition transition,
                                                       Device device, Command command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == 0L) {
            // Same flow as the wipe handler, but the device is left in the decommissioned state.
            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            transition.updateTransitionState(100, 0, "system",
                    transitionPerformanceEvents);
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "smc"));
            LOGGER.debug(device + " successfully decommissioned");
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    @ResultHandlerMethod(commandId = 1006L, commandName = "applyConfigProfile")
    public Response handleResultInstallProfileTransition(Transition transition,
                                                         Device device, Command command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == 0L) {
            transition.updateTransitionState(100, 0, "system",
                    transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    /**
     * Fallback for commands without an annotated handler: it only moves the transition to 100 on
     * status 0 or maps the error, with no device side effects.
     */
    public Response handleResultTransition(Transition transition,
                                           Device device, Command command) throws CascadedNotRollbackedException {
        Long resultStatus = getResultStatus(command);

        if (resultStatus.longValue() == 0L) {
            transition.updateTransitionState(100, 0, "system",
                    transitionPerformanceEvents);
        } else {
            handleErrorResults(transition, device, resultStatus);
        }
        return Response.ok().build();
    }

    // maps the result status delivered by the client to a transition state and substate
    private void handleErrorResults(Transition transition, Device device, Long resultStatus) {
        if (resultStatus.longValue() == -1L) {
            transition.updateTransitionState(-3, -81,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -2L) {
            transition.updateTransitionState(-3, -82,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -3L) {
            transition.updateTransitionState(-3, -83,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -4L) {
            transition.updateTransitionState(-3, -68,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -5L) {
            transition.updateTransitionState(-3, -84,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -6L) {
            transition.updateTransitionState(-3, -85,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -11L) {
            transition.updateTransitionState(-3, -86,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -14L) {
            transition.updateTransitionState(-3, -87,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -17L) {
            transition.updateTransitionState(-3, -88,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -18L) {
            transition.updateTransitionState(-3, -89,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -19L) {
            transition.updateTransitionState(-3, -90,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -20L) {
            transition.updateTransitionState(-3, -91,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -21L) {
            transition.updateTransitionState(-3, -92,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -22L) {
            transition.updateTransitionState(-3, -93,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -23L) {
            transition.updateTransitionState(-3, -94,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -28L) {
            transition.updateTransitionState(-3, -28,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -33L) {
            transition.updateTransitionState(-3, -73,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -39L) {
            transition.updateTransitionState(-3, -95,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -46L) {
            transition.updateTransitionState(-3, -69,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -47L) {
            transition.updateTransitionState(-3, -80,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -100L) {
            // -100 is the only status here that does not fail the transition; it moves to state 11
            // with substate 0.
            transition.updateTransitionState(11, 0, "system",
                    transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -500L) {
            // -500 ends in the same -3/-27 state that unknown statuses and handler failures use.
            transition.updateTransitionState(-3, -27,
                    "system", transitionPerformanceEvents);
        } else if (resultStatus.longValue() == -30471L) {
            transition.updateTransitionState(-3, -70,
                    "system", transitionPerformanceEvents);
        } else {
            // Unknown statuses fall back to -3/-27 and are logged rather than rejected.
            LOGGER.error("delivered result status \"" + resultStatus + "\" is currently unknown and " +
                    "therefore marked as internal error, for " +
                    transition);
            transition.updateTransitionState(-3,
                    -27, "system", transitionPerformanceEvents);
        }
    }

    /**
     * A null or non-numeric result throws, so handlers never receive a null status.
     */
    private Long getResultStatus(Command command) throws CascadedNotRollbackedException {
        String resultStatusStr = command.getResult();
        Long resultStatus = null;
        try {
            resultStatus = Long.parseLong(resultStatusStr);
        } catch (NumberFormatException e) {
            String error = "delivered resultStatus is not valid: " + resultStatusStr;
            LOGGER.error(String.format("%s: %s", error, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            // When thrown from a reflectively invoked handler this arrives wrapped, and the caller
            // then marks the transition -3/-27.
            throw new CascadedNotRollbackedException(error, e);
        }
        return resultStatus;
    }
}

/*
 * An application-scoped CDI bean that turns the static error-code checks of TransitionUtils into
 * injectable instance methods, and that ends enrollment transitions which were rejected. Each
 * determine method forwards its arguments to the static method and returns its int result
 * unchanged. handleInvalidEnrollmentTransition logs the abort and moves the transition to
 * STATE_COMPLETELY_FAILED, passing the performance event channel along. If the error code means
 * the email notification failed and the device has a user, it then fires a user-email-missing
 * event on the on-prem and central channel.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@ApplicationScoped
public class TransitionUtilsService {
    private static final Logger LOGGER = Logger.getLogger(TransitionUtilsService.class);

    /**
     * Channel for general event data, qualified as both an on-prem and a central event; in this
     * class it carries only the user-email-missing notice.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Passed to Transition.updateTransitionState rather than fired here, so the transition itself
     * decides which performance events to emit.
     */
    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    public int determineSendMessageTransitionErrorCode(Device device) {
        return TransitionUtils.determineSendMessageTransitionErrorCode(device);
    }

    public int determineLocateDeviceTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        return TransitionUtils.determineLocateDeviceTransitionErrorCode(device, customer, creator);
    }

    /**
     * The static counterpart is named determineDecommissionTransitionErrorCode, without the word
     * Device; the same applies to the delete variant below.
     */
    public int determineDecommissionDeviceTransitionErrorCode(Device device, TransitionCreator creator) {
        return TransitionUtils.determineDecommissionTransitionErrorCode(device, creator);
    }

    public int determineLockTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        return TransitionUtils.determineLockTransitionErrorCode(device, customer, creator);
    }

    public int determineDeleteDeviceTransitionErrorCode(Device device, TransitionCreator creator) {
        return TransitionUtils.determineDeleteTransitionErrorCode(device, creator);
    }

    public int determineWipeTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        return TransitionUtils.determineWipeTransitionErrorCode(device, customer, creator);
    }

    public int determineWipeAfwTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        return TransitionUtils.determineWipeAfwTransitionErrorCode(device, customer, creator);
    }

    /**
     * retryCount is passed through unchanged, so whatever limit applies to it is enforced inside
     * TransitionUtils.
     */
    public int determineCollectLogFilesTransitionErrorCode(Device device, Customer customer, TransitionCreator creator, int retryCount) {
        return TransitionUtils.determineCollectLogFilesTransitionErrorCode(device, customer, creator, retryCount);
    }

    public int determineEnrollmentAndReconfigureSmcTransitionErrorCode(Device device) {
        return TransitionUtils.determineEnrollmentAndReconfigureSmcTransitionErrorCode(device);
    }

    /**
     * The transition is always marked completely failed, whatever the error code; the modifier is
     * recorded with the state change.
     */
    public void handleInvalidEnrollmentTransition(Device device, Transition transition, int errorCode, String modifier) {
        // The email-failure check is done once, before the state update, and decides whether a
        // notice is sent afterwards.
        boolean emailFailed = TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED == errorCode;
        LOGGER.info(String.format("aborting transition of type %s for %s due to error reason %d", transition.getTransitionType(), device, errorCode));
        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, modifier, transitionPerformanceEvents);
        // The user null check skips the notice for devices with no user. getDeviceGroup() and its
        // customer are dereferenced without a check, so the device must belong to a group.
        if (emailFailed && device.getUser() != null) {
            eventDataEvents.fire(EventGenerator.generateUserEmailMissingEventData(device.getDeviceGroup().getCustomer(), device.getUser()));
        }
    }
}

/*
 * Creates one transition that resets the app protection password on an Android device. The public
 * method opens a new transaction and delegates to a private worker, which checks the device's
 * customer, builds the transition and records it as new. It marks the transition completely failed
 * for a non-Android device, an unmanaged device, or an enrollment mode that rejects the action.
 * The transition is persisted and passed to the state handler whatever its state. A JPA failure is
 * rethrown as a PersistenceOperationException without firing an error event.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ResetAppProtectionPasswordWizard {

    private static final Logger LOGGER = Logger.getLogger(ResetAppProtectionPasswordWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private TransitionStateHandler transitionStateHandler;
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    // Returns the transition even when it is marked completely failed; the rejection shows only in
    // its state.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition resetAppProtectionPassword(Long deviceId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        return resetAppProtectionPasswordForSingleDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
    }

    private Transition resetAppProtectionPasswordForSingleDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        LOGGER.debug("resetAppProtectionPasswordForSingleDevice()");

        try {

            Device device = em.find(Device.class, deviceId);
            // A device of another customer raises an unchecked SecurityException before any
            // transition is built; a missing device id fails here with a NullPointerException.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create reset app protection password transition for "
                        + device
                        + " with session customer id"
                        + customerId);
            }

            Transition transition = TransitionUtils.createResetAppProtectionPasswordTransition(device, scheduledDate, createdBy, transitionCreator);
            transition.updateTransitionState(
                    TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents
            );

            // The platform is tested first, so an unmanaged iOS device reports
            // ERROR_DEVICE_OS_WRONG rather than ERROR_DEVICE_NOT_MANAGED. At most one error code
            // is set, from the first check that fails.
            if (!device.getOs().isAndroidPlatform()) {

                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents
                );

            } else if (device.getManagedState() != ManagedState.managed) {

                LOGGER.info("cancelling device reset app protection password because " + device + " is not managed");
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents
                );

            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {

                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents
                );

            }

            // Persisted in every outcome, including the failed ones, before the state handler sees
            // it.
            em.persist(transition);

            transitionStateHandler.handleTransitionState(transition);

            return transition;

        } catch (PersistenceException e) {
            // The message carries only the device id, with no error id to match it against a log
            // entry.
            throw new PersistenceOperationException("could not create reset app protection password transition for device with id " + deviceId, e);
        }
    }

}

/*
 * Creates a transition that disables lost mode on a single device. The device is loaded, checked
 * against the session customer and given a new transition marked STATE_NEW. An else-if chain then
 * fails the transition if the device is not iOS, is not managed, is below OS version 9.3 or is not
 * allowed by its enrollment mode. The transition is persisted and passed to the transition state
 * handler in every case. A persistence failure is fired as an error event and rethrown with an
 * error id.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsUtils;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.UUID;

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
@Interceptors(DebugMethodCallInterceptor.class)
public class DisableLostModeWizard {

    private static final Logger LOGGER = Logger.getLogger(DisableLostModeWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Returns the persisted transition, whose state shows whether a check failed. Only
     * PersistenceException is caught, so the SecurityException for a device of another customer
     * reaches the caller unchanged.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition disableLostModeForDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
                                                                   TransitionCreator transitionCreator)
        throws PersistenceOperationException
    {

        try {

            Device device = em.find(Device.class, deviceId);

            // check if customer belongs to session
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create disable lost mode transition for " + device + " with session customer id " + customerId);
            }

            final Transition transition = TransitionUtils.createDisableLostModeTransition(device, scheduledDate, createdBy,
                transitionCreator);

            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy,
                transitionPerformanceEvents);

            // The first failing check wins: for example, an unmanaged device that is not iOS gets
            // only ERROR_DEVICE_OS_WRONG.
            if (!device.getOs().isIosPlatform()) {
                LOGGER.info("cancelling disable lost mode because " + device + " is not an iOS device");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents);
            }
            else if (device.getManagedState() != ManagedState.managed) {
                LOGGER.info("cancelling disable lost mode because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                    "system", transitionPerformanceEvents);
            }
            else if (OsUtils.compareVersion(device.getOs().getVersion(), "9.3") < 0) {

                // A negative result of compareVersion against "9.3" fails the transition with the
                // same ERROR_DEVICE_OS_WRONG code as the platform check, so the two cases differ
                // only in their log line.
                LOGGER.info("cancelling disable lost mode because " + device + " OS version 9.3 is required");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                    "system", transitionPerformanceEvents);

            }
            else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {

                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                    "system", transitionPerformanceEvents);
            }

            // Failed transitions are stored and handed on too, keeping their error code.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;

        } catch (PersistenceException e) {

            // The random id appears both in the fired event and in the thrown message's [id=...]
            // prefix, linking the two.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create disable lost mode transition for device with id " + deviceId;

            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH,
                msg, ErrorEvent.ErrorCategory.JPA, errid));

            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }

    }
}

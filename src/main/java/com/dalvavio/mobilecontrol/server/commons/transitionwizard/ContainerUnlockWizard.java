package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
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
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

/**
 * These methods are used to create the transitions that do a container unlock for android devices.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class ContainerUnlockWizard {
    private static final Logger LOGGER = Logger.getLogger(ContainerUnlockWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Resource
    private SessionContext sessionContext;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Asynchronously creates a container unlock transition for each of the given devices
     * in a new transaction. Failures for single devices are logged.
     *
     * @param deviceIDs         The list of device-IDs to unlock the container for
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          unlock the container of devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void containerUnlockForDevices(List<Long> deviceIDs, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) {
        // Each device gets its own call, so one device failing with a
        // PersistenceOperationException, a SecurityException or other runtime exception is
        // logged and the loop moves on.
        for (Long id : deviceIDs) {
            try {
                // This call goes through the container proxy, so each device runs in its own
                // new transaction.
                sessionContext.getBusinessObject(ContainerUnlockWizard.class)
                        .containerUnlockForDevice(id, scheduledDate, customerID, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create container unlock transition for device with id " + id;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Wraps the private method containerUnlockForSingleDevice in a new transaction.
     *
     * @param deviceID          id of device to unlock container
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          unlock the container of devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     * @return Transition object
     * @throws PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition containerUnlockForDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        // Through the container proxy, this gives the single unlock its own transaction,
        // independent of the caller's.
        return containerUnlockForSingleDevice(deviceID, scheduledDate, customerID, createdBy, transitionCreator);
    }

    /**
     * Creates a Transition to do a container unlock for the given device.
     *
     * @param deviceID The ID of the device to be unlocked.
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          unlock the container of devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     * @return The Transition object which was created
     * @throws PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     * @throws SecurityException             Is thrown if the current session is not allowed to access the
     *                                       device due to a different customer id
     */
    private Transition containerUnlockForSingleDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        LOGGER.debug("containerUnlockForSingleDevice()");
        try {
            // A missing device surfaces as a PersistenceOperationException.
            Device device = em.find(Device.class, deviceID);
            if (device == null) {
                throw new EntityNotFoundException("device with id " + deviceID + " not found");
            }

            // make sure the device is in the range of the SessionContext's customer id
            if (!customerID.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create container unlock transition for "
                        + device + " with session customer id" + customerID);
            }

            Transition transition = TransitionUtils.createContainerUnlockTransition(device, scheduledDate, createdBy, transitionCreator);

            // The transition starts at state 0 under the requesting user. The checks below may
            // then override it with a -3 cancel under "system".
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // Only the first failing check applies. The OS check comes before managed state, and
            // managed state comes before enrollment mode.
            if (!device.getOs().isAndroidPlatform()) {
                //wrong os -> cancel transition
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
            } else if (!ManagedState.managed.equals(device.getManagedState())) {
                //container unlock only allowed on devices under management
                LOGGER.info("cancelling container unlock because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support " +
                        "the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                        "system", transitionPerformanceEvents);
            }

            // Cancelled transitions are persisted as well, so every request leaves a record.
            em.persist(transition);

            // The handler is called after persist so it acts on the stored transition in its final
            // state.
            transitionStateHandler.handleTransitionState(transition);
            return transition;
        } catch (PersistenceException e) {
            // The same generated id goes into the error event and the exception text so the two
            // can be correlated.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create container unlock transition for device with id " + deviceID;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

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
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

/**
 * These methods are used to create the transitions that do a container password reset for
 * android devices.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class ContainerResetPasswordWizard {
    private static final Logger LOGGER = Logger.getLogger(ContainerResetPasswordWizard.class);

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
     * Asynchronously creates a container password reset transition for each of the given devices
     * in a new transaction. Failures for single devices are logged.
     *
     * @param deviceIDs      The list of device-IDs to reset the container password for
     * @param scheduledDate  scheduled for field of transition to be created
     * @param customerID     The SessionContext's customer id to make sure the session can only
     *                       reset the container password of devices that belong to its own customer
     * @param createdBy      user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void containerResetPasswordForDevices(List<Long> deviceIDs, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) {
        // Each device gets its own call, so one device failing with a
        // PersistenceOperationException, a SecurityException or any other runtime exception is
        // logged and the rest of the list is still processed.
        for (Long id : deviceIDs) {
            try {
                // The call goes through the container, so the REQUIRES_NEW on
                // containerResetPasswordForDevice applies and each device gets its own transaction.
                sessionContext.getBusinessObject(ContainerResetPasswordWizard.class)
                        .containerResetPasswordForDevice(id, scheduledDate, customerID, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create \"reset container password\" transition for device with id " + id;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Wraps the private method containerResetPasswordForSingleDevice in a new transaction.
     *
     * @param deviceID         id of device to reset container password
     * @param scheduledDate    scheduled for field of transition to be created
     * @param customerID       The SessionContext's customer id to make sure the session can only
     *                         reset the container password of devices that belong to its own customer
     * @param createdBy        user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     * @return Transition object
     * @throws PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition containerResetPasswordForDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        // Called through the container, this opens a fresh transaction for the single device,
        // separate from any transaction the caller holds.
        return containerResetPasswordForSingleDevice(deviceID, scheduledDate, customerID, createdBy, transitionCreator);
    }

    /**
     * Creates a Transition to do a container password reset for the given device.
     *
     * @param deviceID         The ID of the device to be reset.
     * @param scheduledDate    scheduled for field of transition to be created
     * @param customerID       The SessionContext's customer id to make sure the session can only
     *                         reset the container password of devices that belong to its own customer
     * @param createdBy        user-name that will be set as "createdBy" in transitions
     * @param transitionCreator TransitionCreator
     * @return The Transition object which was created
     * @throws PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     * @throws SecurityException Is thrown if the current session is not allowed to access the
     * device due to a different customer id
     */
    private Transition containerResetPasswordForSingleDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        LOGGER.debug("containerResetPasswordForSingleDevice()");
        try {
            // An unknown id fails with a PersistenceOperationException through the catch below.
            Device device = em.find(Device.class, deviceID);
            if (device == null) {
                throw new PersistenceException("no device found with id " + deviceID);
            }

            // make sure the device is in the range of the SessionContext's customer id
            if (!customerID.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create \"reset container password\" transition for "
                        + device + " with session customer id" + customerID);
            }

            Transition transition = TransitionUtils.createContainerResetPasswordTransition(device, scheduledDate, createdBy, transitionCreator);

            // The transition is first moved to state 0 by the requesting user. Any cancellation
            // below is layered on top of it, attributed to "system".
            transition.updateTransitionState(     TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // The checks are tried in order and only the first that fails sets the cancel code.
            // The OS check wins over the managed-state check, which in turn wins over the
            // enrollment-mode check.
            if (!device.getOs().isAndroidPlatform()) {
                //wrong os -> cancel transition
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
            } else if (!ManagedState.managed.equals(device.getManagedState())) {
                //container reset only allowed on devices under management
                LOGGER.info("cancelling \"reset container password\" because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support " +
                        "the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                        "system", transitionPerformanceEvents);
            }

            // The transition is persisted whether or not it was cancelled, so refused requests are
            // stored too.
            em.persist(transition);

            // The state handler runs only after persist, so it sees a managed transition carrying
            // its final state.
            transitionStateHandler.handleTransitionState(transition);
            return transition;
        } catch (PersistenceException e) {
            // The random id is placed in both the fired error event and the exception message, so
            // a log entry can be matched with the error record.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create \"reset container password\" transition for device with id " + deviceID;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

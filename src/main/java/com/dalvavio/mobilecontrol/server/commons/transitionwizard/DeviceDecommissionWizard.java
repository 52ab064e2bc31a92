package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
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
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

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
 * These methods are used to create the transitions that decommission devices.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceDecommissionWizard {
    private static final Logger LOGGER = Logger.getLogger(DeviceDecommissionWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Resource
    private SessionContext sessionContext;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private SMSecDecommissionWizard smSecDecommissionWizard;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Asynchronously creates a decommission transition for each of the given devices
     * in a new transaction. Failures for single devices are logged.
     *
     * @param deviceIDs         The list of device-IDs to be decommissioned
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          decommission devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator {@link TransitionCreator}
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void decommissionDevices(List<Long> deviceIDs, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) {
        // Each device's failure, with a PersistenceOperationException or another runtime
        // exception such as SecurityException, is logged and skipped.
        for (Long id : deviceIDs) {
            try {
                // Called through the container, so REQUIRES_NEW on decommissionDevice takes effect
                // and each device runs in its own transaction.
                sessionContext.getBusinessObject(DeviceDecommissionWizard.class)
                        .decommissionDevice(id, scheduledDate, customerID, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create decommission transition for device with id " + id;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Wraps the private method decommissionSingleDevice in a new transaction.
     *
     * @param deviceID          id of device to decommission
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          decommission devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator {@link TransitionCreator}
     * @return Transition object
     * @throws PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition decommissionDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        // Invoked through the container, this runs the decommission for one device in its own new
        // transaction.
        return decommissionSingleDevice(deviceID, scheduledDate, customerID, createdBy, transitionCreator);
    }

    /**
     * A transaction attribute on a private method is not applied by the container. Only the public
     * entry points decide the transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private Transition decommissionSingleDevice(Long deviceID, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        LOGGER.debug("decommissionSingleDevice()");
        try {
            // An unknown id is logged and no transition is created for it.
            Device device = em.find(Device.class, deviceID);
            if (device == null) {
                LOGGER.error("could not create decommission transition, no device with id " + deviceID);
                return null;
            }

            // differentiate whether this is a SMSec only device or one of the other devices
            Transition transition = null;

            // Devices that are enrolled only for SMSec are handed to the SMSec wizard in full, so
            // the customer check and error-code logic below do not run for them here.
            if (DeviceUtils.isSmSecOnlyEnrolled(device)) {

                // SMSec only devices are decommissioned by the SMSec wizard
                transition = smSecDecommissionWizard.decommissionSMSecForSingleDevice(device, scheduledDate, customerID, createdBy, transitionCreator);
            } else {

                // all other devices
                transition = decommissionSingleDevice(device, scheduledDate, customerID, createdBy, transitionCreator);
            }

            return transition;

        } catch (PersistenceException e) {
            // This catch only sees PersistenceException from the lookup or the SMSec wizard. The
            // overload called below already converts its own persistence errors to
            // PersistenceOperationException.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create decommission transition for device with id " + deviceID;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * Creates a Transition to decommission the given device.
     *
     * @param device            The device to be decommissioned.
     * @param scheduledDate     scheduled for field of transition to be created
     * @param customerID        The SessionContext's customer id to make sure the session can only
     *                          decommission devices that belong to its own customer
     * @param createdBy         user-name that will be set as "createdBy" in transitions
     * @param transitionCreator {@link TransitionCreator}
     * @return The Transition object which was created
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException Is thrown if persisting the Transition object wasn't possible.
     * @throws SecurityException Is thrown if the current session is not allowed to access the
     * device due to a different customer id
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private Transition decommissionSingleDevice(Device device, Date scheduledDate, Long customerID, String createdBy, TransitionCreator transitionCreator) throws PersistenceOperationException {
        LOGGER.debug("decommissionSingleDevice()");
        try {
            // make sure the device is in the range of the SessionContext's customer id
            if (!customerID.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create decommission transition for "
                        + device + " with session customer id" + customerID);
            }

            Transition transition = TransitionUtils.createDecommissionTransition(device, scheduledDate, createdBy, transitionCreator);

            // State 0 is set by the requesting user before validation. A non-zero code below
            // replaces it with a -3 cancel by "system".
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // A non-zero result from the service is used directly as the cancel code. 0 means the
            // device passed and the enrollment-mode check is tried next.
            int errorCode = transitionUtilsService.determineDecommissionDeviceTransitionErrorCode(
                    device, transitionCreator);

            if (errorCode != TransitionErrorCodes.NO_ERROR) {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, "system", transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support " +
                        "the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                        "system", transitionPerformanceEvents);
            }

            // The transition is persisted even when cancelled, so refused decommissions are kept.
            em.persist(transition);

            transitionStateHandler.handleTransitionState(transition);
            return transition;

        } catch (PersistenceException e) {
            // The id links the fired error event with the thrown exception message.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create decommission transition for device with id " + device.getDeviceId();
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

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
 * Wizard for creating Container Remove All Settings Transitions for single Devices and for multiple Devices.
 *
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class ContainerRemoveAllSettingsWizard {
    private static final Logger LOGGER = Logger.getLogger(ContainerRemoveAllSettingsWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Resource
    private SessionContext sessionContext;

    /**
     * Create Container "Remove all settings" transition for multiple Devices.
     * 
     * @param deviceIds         IDs of selected devices
     * @param scheduledDate     scheduled date for transition
     * @param customerId        ID of customer at which this wizard is started
     * @param createdBy         audit trail info
     * @param transitionCreator audit trail info
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void containerRemoveAllSettingsForDevices(List<Long> deviceIds, Date scheduledDate,
                                        Long customerId, String createdBy, TransitionCreator transitionCreator) {
        // The try sits inside the loop, so one failing device does not stop the others.
        for (Long deviceId : deviceIds) {
            try {
                // A SecurityException for a device owned by another customer is logged and skipped
                // as well.
                sessionContext.getBusinessObject(ContainerRemoveAllSettingsWizard.class)
                        .containerRemoveAllSettingsForDevice(deviceId, scheduledDate, customerId,
                                                               createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create \"remove all settings\" transition for device with id " + deviceId;
                LOGGER.error(msg, e);
                //do not rethrow exception
            }
        }
    }

    /**
     * Create Container "Remove all settings" transition for device.
     *
     * @param deviceId  ID of selected device
     * @param scheduledDate   scheduled date for transition
     * @param customerId      ID of customer at which this wizard is started
     * @param createdBy       audit trail info
     * @param transitionCreator  audit trail info
     *
     * @throws PersistenceOperationException if persistence fails
     * @return transition   the Transition
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition containerRemoveAllSettingsForDevice(Long deviceId, Date scheduledDate,
                                                             Long customerId, String createdBy,
                                                             TransitionCreator transitionCreator)
                                                                 throws PersistenceOperationException {

        // The batch method calls this through the bean proxy, so each device runs in its own new
        // transaction; here failures are passed on to the caller.
        return containerRemoveAllSettingsForSingleDevice(deviceId,
                                                             scheduledDate,
                                                             customerId,
                                                             createdBy,
                                                             transitionCreator);
    }

    private Transition containerRemoveAllSettingsForSingleDevice(Long deviceId, Date scheduledDate,
                               Long customerId, String createdBy, TransitionCreator transitionCreator)
                                                                  throws PersistenceOperationException {
        LOGGER.debug("containerRemoveAllSettingsForSingleDevice()");
        
        try {
            // em.find returns null for an unknown id, so deviceId must name an existing device
            // that has a device group.
            Device device = em.find(Device.class, deviceId);
            // The session customer must own the device through its group; a mismatch throws before
            // any transition exists.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create \"remove all container settings\" transition for " +
                device + " with session customer id" + customerId);
            }

            // create "Remove All Settings" transition
            Transition transition = TransitionUtils.createContainerRemoveAllSettingsTransition(device,
                                                                                     scheduledDate,
                                                                                     createdBy,
                                                                                     transitionCreator);

            // The transition starts in state 0 with code 0 under createdBy; cancellations below
            // are recorded under "system".
            transition.updateTransitionState(TransitionState.STATE_NEW,
                                                        TransitionErrorCodes.NO_ERROR,
                                                        createdBy,
                                                        transitionPerformanceEvents);

            // This action is Android-only; the checks run in order and only the first failing one
            // sets the state: -64 for platform, -55 for managed state, -115 for enrollment mode.
            if (!device.getOs().isAndroidPlatform()) {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                                            TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                                                            "system",
                                                            transitionPerformanceEvents);
            } else if (!ManagedState.managed.equals(device.getManagedState())) {
                LOGGER.info("cancelling \"remove all container settings\" because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                                     TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                                                     "system",
                                                     transitionPerformanceEvents);
            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition,
                                                                                   device,
                                                                                   false,
                                                                                   createdBy)) {
                LOGGER.info(MessageFormat.format(
                        "cancelling transition because {0} does not support the action due to its enrollment mode",
                        device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                               TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                                               "system",
                                               transitionPerformanceEvents);
            }

            // The transition is stored whether or not it was cancelled, so the outcome stays
            // recorded.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);

            return transition;
        } catch (PersistenceException e) {
            // The random id links the fired error event to the message of the thrown exception.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create \"remove all settings\" transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

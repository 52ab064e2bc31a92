/*
 * Creates trigger-SMSec-scan-now transitions for one device or, asynchronously, for a list of
 * devices. The bulk method calls the single-device method once per id through the bean's own
 * business proxy, so each call goes through the container and gets its own REQUIRES_NEW
 * transaction. The single-device path checks that the device belongs to the session customer and
 * creates the transition in STATE_NEW. It then fails the transition at once if the device is not
 * Android, has no enrolled SMSec app, or has an enrollment mode that rejects the action. The
 * transition is persisted and handed to the TransitionStateHandler whatever its state; persistence
 * errors are reported as ErrorEvents and rethrown.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.Serializable;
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
 * Methods run without a transaction by default; both public methods override this with
 * REQUIRES_NEW.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class TriggerSmsecScanNowWizard implements Serializable {

    private static final long serialVersionUID = 2019480578816897217L;

    /**
     * Shared prefix of the log and error messages; the device id is appended directly after its
     * trailing space.
     */
    private static final String COULD_NOT_CREATE_TRIGGER_SM_SEC_SCAN_NOW_TRANSITION_FOR_DEVICE_WITH_ID = "could not create trigger SMSec scan now transition for device with id ";

    // The logging system
    private static final Logger LOGGER = Logger.getLogger(TriggerSmsecScanNowWizard.class);

    // The entity manager
    @PersistenceContext
    private EntityManager em;

    /**
     * Gives access to this bean's own business proxy. A plain call on this would bypass the
     * container and its transaction attribute.
     */
    @Resource
    private SessionContext sessionContext;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Create TriggerSMSecScan transitions for a list of devices.
     *
     * @param deviceIds, list of device Ids
     * @param scheduledDate, transition's scheduled date
     * @param customerId, customerId
     * @param createdBy, user who sends the request
     * @param transitionCreator, creator of the transition
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void triggerSMSecScanForDevices(List<Long> deviceIds, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator) {
        // Calls triggerSMSecScanForDevice through the bean proxy, so every device runs in its own
        // new transaction and a failure does not undo transitions created for other devices.
        for (Long deviceId : deviceIds) {
            try {
                // A failure for one device is logged and the loop continues with the remaining
                // devices.
                sessionContext.getBusinessObject(TriggerSmsecScanNowWizard.class)
                        .triggerSMSecScanForDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                // This also catches PersistenceOperationException: the loop declares no checked
                // exceptions, so that type must be unchecked for this to compile. No ErrorEvent is
                // fired at this level, because the single-device path has already fired one for
                // persistence failures.
                String msg = COULD_NOT_CREATE_TRIGGER_SM_SEC_SCAN_NOW_TRANSITION_FOR_DEVICE_WITH_ID + deviceId;
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Create TriggerSMSecScan transition for a single device
     *
     * @param deviceId, device id
     * @param scheduledDate, transition's scheduled date
     * @param customerId, customerId
     * @param createdBy, user who sends the request
     * @param transitionCreator, creator of the transition
     * @return the created transition
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition triggerSMSecScanForDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator)
            throws PersistenceOperationException {
        // The REQUIRES_NEW attribute takes effect only when this method is called through the
        // container, as the bulk method does.
        return triggerSMSecScanForSingleDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
    }

    private Transition triggerSMSecScanForSingleDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator)
            throws PersistenceOperationException {
        LOGGER.debug("triggerSMSecScanForSingleDevice()");

        try {

            Device device = em.find(Device.class, deviceId);

            // The device's group must belong to the session customer. A mismatch throws
            // SecurityException, which the PersistenceException catch below does not handle.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create trigger SMSec scan now transition for " + device + " with session customer id" + customerId);
            }

            Transition transition = TransitionUtils.createTriggerSMSecScanNowTransition(device, scheduledDate, createdBy, transitionCreator);
            // The transition enters STATE_NEW first. At most one of the checks below then fails
            // it, tested in the order OS, SMSec enrollment, enrollment mode.
            transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            if (!device.getOs().isAndroidPlatform()) {
                LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);

            } else if (!BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.enrolled"))) {
                // if the SMSec app is not enrolled the transition is cancelled
                LOGGER.info("cancelling device trigger SMSec scan now because SMSec is not enrolled for " + device);
                // Only a property value that BooleanParser accepts as true lets the device pass
                // this check.
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_RELATED_APP_UNENROLLED, "system", transitionPerformanceEvents);

            } else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy)) {
                // Example: an Android device with smsec_app.enrolled true whose enrollment mode is
                // rejected ends in STATE_COMPLETELY_FAILED with
                // ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE.
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
            }
            // Persisted in every outcome, so failed requests are stored too, before the state
            // handler sees the transition.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);
            return transition;
        } catch (PersistenceException e) {
            String errid = UUID.randomUUID().toString();
            String msg = COULD_NOT_CREATE_TRIGGER_SM_SEC_SCAN_NOW_TRANSITION_FOR_DEVICE_WITH_ID + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            // The fresh error id prefixes the exception message and matches the fired event, so
            // the bulk loop's log entry can be traced back to that event.
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

/*
 * Creates a lost-mode transition for a single device in its own transaction, after checking that
 * the device belongs to the caller's customer. The transition is first marked new. It is then
 * marked completely failed by the first check that fails, in this order: non-iOS platform, not
 * managed, OS version below MINIMUM_IOS_VERSION, and an enrollment mode that rejects the action. A
 * failed transition is still persisted and handed to the state handler, so a rejected request
 * leaves a stored record. JPA failures fire a high-severity error event and are rethrown; both
 * carry one generated id.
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

/**
 * Without a transaction by default; only enableLostModeForDevice opens one, through its own
 * REQUIRES_NEW attribute.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EnableLostModeWizard
{

    private final static Logger LOGGER = Logger.getLogger(EnableLostModeWizard.class);
    /**
     * Compared with OsUtils.compareVersion against the device's OS version. A device whose version
     * compares lower fails with ERROR_DEVICE_OS_WRONG, the same code used for a non-iOS device.
     */
    public static final String MINIMUM_IOS_VERSION = "9.3";

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * REQUIRES_NEW suspends any caller transaction, so the new transition is committed on its own
     * and is not undone if the caller later rolls back.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition enableLostModeForDevice (Long deviceId,
                                               Date scheduledDate,
                                               Long customerId,
                                               String createdBy,
                                               String message,
                                               String phoneNumber,
                                               String footnote,
                                               TransitionCreator transitionCreator) throws PersistenceOperationException
    {
        try
        {
            // For an unknown id, find returns null and the ownership check then throws
            // NullPointerException, which the PersistenceException handler below does not catch.
            Device device = em.find(Device.class, deviceId);
            // customerId must not be null. On a mismatch the unchecked SecurityException leaves
            // before any transition is built or persisted.
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId()))
            {
                throw new SecurityException("could not create enable lost mode transition for " + device +
                        " with session customer id " + customerId);
            }
            Transition transition = TransitionUtils.createEnableLostModeTransition(device, message, phoneNumber, footnote, scheduledDate,
                    createdBy, transitionCreator);
            // NEW is recorded under the caller's name before any check. A rejected transition
            // therefore goes through NEW and then COMPLETELY_FAILED, and the second change is
            // recorded as "system".
            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR,
                    createdBy,
                    transitionPerformanceEvents);

            // Only the first failing branch applies. For example, an Android device with an old
            // version gets ERROR_DEVICE_OS_WRONG from this branch, and the version check never
            // runs.
            if(!device.getOs().isIosPlatform())
            {
                LOGGER.info("cancelling enable lost mode because " + device + " is not an iOS device");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                        "system", transitionPerformanceEvents);

            }
            else if(!(device.getManagedState() == ManagedState.managed))
            {
                LOGGER.info("cancelling enable lost mode because " + device + " is not managed");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED,
                        "system", transitionPerformanceEvents);
            }
            else if(OsUtils.compareVersion(device.getOs().getVersion(), MINIMUM_IOS_VERSION) < 0)
            {
                LOGGER.info("cancelling enable lost mode because " + device + " OS version " + MINIMUM_IOS_VERSION + " is required");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                        "system", transitionPerformanceEvents);
            }
            else if (!TransitionUtils.validateTransitionForCurrentEnrollmentMode(transition, device, false, createdBy))
            {
                // Reached only when platform, managed state and version all passed.
                LOGGER.info(MessageFormat.format("cancelling transition because {0} does not support the action due to its enrollment mode", device));
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE,
                        "system", transitionPerformanceEvents);
            }
            // Runs for both accepted and failed transitions, so the handler always receives a
            // persisted entity.
            em.persist(transition);
            transitionStateHandler.handleTransitionState(transition);
            return transition;
        }
        catch (PersistenceException e)
        {
            // The same id goes into the error event and the exception message, so a report can be
            // matched to the log entry.
            String errid = UUID.randomUUID().toString();
            String msg = "could not create enable lost mode transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA,
                    errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }
}

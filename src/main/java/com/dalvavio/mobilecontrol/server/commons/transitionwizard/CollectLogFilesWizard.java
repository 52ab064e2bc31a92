package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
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
 * Wizard for creating Collect Log Files Transitions for single Devices.
 *
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class CollectLogFilesWizard {

    private static final Logger LOGGER = Logger.getLogger(CollectLogFilesWizard.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Create transition: Collect Log Files - for device.
     *
     * @param deviceId       ID of selected device
     * @param scheduledDate  scheduled date for transition
     * @param customerId     ID of customer at which this wizard is started
     * @param createdBy      audit trail info
     * @param transitionCreator  audit trail info
     * @param includeBugReport   whether a bug report is to be included
     * @param email          e-mail address passed to the transition
     * 
     * @return transition   the new transition
     *
     * @throws PersistenceOperationException if persistence fails
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Transition collectLogFiles(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
            TransitionCreator transitionCreator,
            boolean includeBugReport,
            String email)
            throws PersistenceOperationException {

        LOGGER.debug("collectLogFiles()");

        try {
            // Unlike the other wizards, a missing device is reported through
            // ObjectNotFoundException instead of failing later on null.
            Device device = em.find(Device.class, deviceId);

            if (device == null) {
                throw new ObjectNotFoundException("could not find device with id " + deviceId);
            }

            // Ownership is checked through the device's own customer, not through its device
            // group.
            if (!customerId.equals(device.getCustomer().getCustomerId())) {
                throw new SecurityException("could not create collect log files transition for " +
                        device + " with session customer id " + customerId);
            }

            // The email and bug report flag are passed through to the transition as given.
            Transition transition = TransitionUtils.createCollectLogFilesTransition(device, scheduledDate, createdBy,
                    transitionCreator, email, includeBugReport);

            transition.updateTransitionState(TransitionState.STATE_NEW,
                    TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);

            // Zero means every check passed; any other value becomes the cancellation reason code.
            int errorCode = determineErrorCode(transition, device);
            if (TransitionErrorCodes.NO_ERROR != errorCode) {
                // The cancellation is recorded under createdBy, while the other wizards record
                // theirs under "system".
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, createdBy,
                        transitionPerformanceEvents);
            }

            // Cancelled transitions are persisted as well, and the state handler only runs after
            // persist.
            em.persist(transition);

            transitionStateHandler.handleTransitionState(transition);

            return transition;
        } catch (PersistenceException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not create collect log files transition for device with id " + deviceId;
            errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null,
                    ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
            throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
        }
    }

    /**
     * A transition may be rejected if certain criteria are not met.
     * This is checked by the TransitionUtilsService.
     * 
     * @param transition the transition to check
     * @param device     the target device
     * @return Error code or 0 if ok.
     */
    protected int determineErrorCode(Transition transition, Device device) {
        // This passes the device's own customer and the transition's creator; subclasses can
        // override it to change the rules.
        return transitionUtilsService.determineCollectLogFilesTransitionErrorCode(device, device.getCustomer(),
                transition.getTransitionCreator(), 0);
    }
}

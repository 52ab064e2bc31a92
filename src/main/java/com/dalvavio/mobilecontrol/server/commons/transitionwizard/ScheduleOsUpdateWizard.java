/*
 * Creates an OS update transition for one device in its own transaction. The device is loaded,
 * checked against the session customer, and the new transition is set to STATE_NEW. Four checks
 * then run in order: iOS platform, managed state, scheduled OS update support and enrollment mode;
 * the first one that fails marks the transition completely failed. The transition is persisted and
 * passed to the state handler either way, and persistence errors become a HIGH JPA error event
 * plus a PersistenceOperationException.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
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
public class ScheduleOsUpdateWizard {

	private static final Logger LOGGER = Logger
	        .getLogger(ScheduleOsUpdateWizard.class);

	@PersistenceContext
	private EntityManager em;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private TransitionStateHandler transitionStateHandler;

	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * REQUIRES_NEW overrides the class default of no transaction, so the persist below commits
	 * independently of any caller transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Transition scheduleOsUpdateForDevice(Long deviceId,
	        Date scheduledDate, Long customerId, String createdBy,
	        TransitionCreator transitionCreator)
					throws PersistenceOperationException {

		try {
			// An unknown id makes find return null, and the ownership check then fails with a
			// NullPointerException, which is not caught here.
			Device device = em.find(Device.class, deviceId);

			// A device of another customer is rejected with SecurityException before the persist,
			// so no transition record is left.
			if (!customerId.equals(device.getDeviceGroup().getCustomer()
			        .getCustomerId())) {
				throw new SecurityException("could not create schedule os "
				        + "update transition for " + device
				        + " with session customer id " + customerId);
			}

			Transition transition = TransitionUtils.createOsUpdateTransition(
			        device, scheduledDate, createdBy, transitionCreator);
			// STATE_NEW is recorded under the creator before any check, so a rejected transition
			// moves from NEW to COMPLETELY_FAILED under the system user.
			transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy,
			        transitionPerformanceEvents);

			// Only the first failing check applies; an Android device, for example, gets
			// ERROR_DEVICE_OS_WRONG even if it is also unmanaged.
			if (!device.getOs().isIosPlatform()) {
				LOGGER.info("cancelling transition because " + device
				        + " has wrong OsPlatform");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
				        transitionPerformanceEvents);
			} else if (device.getManagedState() != ManagedState.managed) {
				LOGGER.info("cancel schedule os update because " + device
				        + " is not managed");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
				        transitionPerformanceEvents);
			} else if (!DeviceUtils.supportsScheduledOsUpdate(device)) {
				// A device without scheduled update support gets the generic ERROR_GENERAL code,
				// so only this log line tells the cause apart.
				LOGGER.info("cancelling device schedule os update because "
				        + device
				        + " does not support scheduled os updates");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL, "system",
				        transitionPerformanceEvents);
			} else if (!TransitionUtils
			        .validateTransitionForCurrentEnrollmentMode(transition,
			                device, false, createdBy)) {
				LOGGER.info(MessageFormat
				        .format("cancelling transition because {0} does not support the action due to its enrollment mode",
				                device));
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system",
				        transitionPerformanceEvents);
			}

			// Failed transitions are persisted too, and the state handler receives each transition
			// only after it is persisted.
			em.persist(transition);
			transitionStateHandler.handleTransitionState(transition);
			return transition;
		} catch (PersistenceException e) {
			// The random id links the fired error event to the message of the rethrown exception.
			String errid = UUID.randomUUID().toString();
			String msg = "could not create schedule os update transition for "
			        + "device with id " + deviceId;
			errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy,
			        null, ErrorEvent.Severity.HIGH, msg,
			        ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg,
			        e);
		}
	}
}

/*
 * Creates a scream transition for one iOS device in its own transaction. After the ownership
 * check, the transition is set to STATE_NEW. Five checks then run in order: iOS platform, managed
 * state, OS version at least MINIMUM_IOS_VERSION, lost mode enabled and enrollment mode; the first
 * failure marks the transition completely failed with a matching error code. In every case that
 * ends without an exception, the transition is persisted and handed to the state handler.
 * Persistence errors are reported as a HIGH JPA error event and rethrown.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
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
 * 
 * a stateless bean for creating scream transitions at runtime.
 * 
 * 
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class ScreamWizard {

	private static final Logger LOGGER = Logger.getLogger(ScreamWizard.class);
	/**
	 * The lowest iOS version accepted, compared through OsUtils.compareVersion; it is also quoted
	 * in the log line of the version check.
	 */
	public static final String MINIMUM_IOS_VERSION = "10.3";

	@PersistenceContext
	private EntityManager em;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private TransitionStateHandler transitionStateHandler;

	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * REQUIRES_NEW replaces the class default of no transaction, giving the persist below a
	 * transaction of its own.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Transition screamDevice(Long deviceId, Date scheduledDate,
			Long customerId, String createdBy,
			TransitionCreator transitionCreator)
			throws PersistenceOperationException {

		try {
			// For an unknown id, find returns null and the ownership check below throws a
			// NullPointerException, which passes through the catch.
			Device device = em.find(Device.class, deviceId);

			// A customer mismatch throws SecurityException before any persist, so no transition
			// record remains.
			if (!customerId.equals(device.getDeviceGroup().getCustomer()
					.getCustomerId())) {
				throw new SecurityException(
						"could not create scream transition for " + device
								+ " with session customer id " + customerId);
			}

			Transition transition = TransitionUtils.createScreamTransition(
					device, scheduledDate, createdBy, transitionCreator);
			transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy,
					transitionPerformanceEvents);

			// Order matters: the platform is tested before the version, so a non-iOS device never
			// reaches the iOS version comparison.
			if (!device.getOs().isIosPlatform()) {
				LOGGER.info("cancelling scream because " + device
						+ " is not an iOS device");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
						transitionPerformanceEvents);
			} else if (device.getManagedState() != ManagedState.managed) {
				LOGGER.info("cancelling scream because " + device
						+ " is not managed");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
						transitionPerformanceEvents);
			} else if (OsUtils.compareVersion(device.getOs().getVersion(),
					MINIMUM_IOS_VERSION) < 0) {
				// Reached when compareVersion returns a negative value against 10.3. It reuses
				// ERROR_DEVICE_OS_WRONG, so only the log line tells a too-old iOS device from a
				// non-iOS one.
				LOGGER.info("cancelling scream because " + device
						+ " OS version " + MINIMUM_IOS_VERSION + " is required");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
						transitionPerformanceEvents);
			} else if (!DeviceUtils.isIosDeviceLostModeEnabled(device)) {
				// Lost mode is read through DeviceUtils; a device without it enabled is rejected
				// with its own error code.
				LOGGER.info("cancelling scream because " + device
						+ " is not in Lost Mode");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_IN_LOST_MODE, "system",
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

			// Failed transitions are persisted as well, and the state handler sees each one only
			// after the persist.
			em.persist(transition);
			transitionStateHandler.handleTransitionState(transition);
			return transition;
		} catch (PersistenceException e) {
			// The random id ties the error event to the rethrown message.
			String errid = UUID.randomUUID().toString();
			String msg = "could not create scream transition for device with id "
					+ deviceId;
			errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy,
					null, ErrorEvent.Severity.HIGH, msg,
					ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg,
					e);
		}
	}
}

/*
 * Creates decommission_smsec transitions and persists each one even when its checks fail. The
 * asynchronous bulk method calls the per-device entry point through the container proxy, so every
 * device gets its own transaction. That entry point loads the device and passes it to the Device
 * overload. The overload checks customer ownership, sets STATE_NEW, marks the transition
 * completely failed on the first failing check, persists it and hands it to the state handler.
 * Persistence failures fire a HIGH JPA error event and are rethrown with a generated id.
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
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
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
 * 
 * a stateless bean for creating decommission SMSec app transitions at runtime.
 * 
 * 
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class SMSecDecommissionWizard {

	private static final Logger LOGGER = Logger
	        .getLogger(SMSecDecommissionWizard.class);

	@PersistenceContext
	private EntityManager em;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private TransitionStateHandler transitionStateHandler;

	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * Supplies this bean's container proxy, so the bulk method's per-device calls pass through the
	 * container and get their own transaction.
	 */
	@Resource
	private SessionContext sessionContext;

	/**
	 * Returns to the caller at once. Since each device runs in its own REQUIRES_NEW transaction, a
	 * failure rolls back only that device's transition and the loop goes on.
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void decommissionSMSecForDevices(List<Long> deviceIds,
	        Date scheduledDate, Long customerId, String createdBy,
	        TransitionCreator transitionCreator) {
		for (Long deviceId : deviceIds) {
			try {
				// A plain self-call would bypass the container, losing REQUIRES_NEW and running
				// every device in this one transaction.
				sessionContext.getBusinessObject(SMSecDecommissionWizard.class)
				        .decommissionSMSecForDevice(deviceId, scheduledDate,
				                customerId, createdBy, transitionCreator);
			} catch (RuntimeException e) {
				// A runtime failure, such as the SecurityException on a customer mismatch, is only
				// logged; the asynchronous caller never sees it.
				LOGGER.error("could not create decommission SMSec transition for device with id "
				        + deviceId, e);
			}
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Transition decommissionSMSecForDevice(Long deviceId,
	        Date scheduledDate, Long customerId, String createdBy,
	        TransitionCreator transitionCreator)
	        throws PersistenceOperationException {
		// This is a call within the instance, so the container does not apply the overload's
		// REQUIRED attribute; the work runs in the transaction started here.
		return decommissionSMSecForSingleDevice(deviceId, scheduledDate,
		        customerId, createdBy, transitionCreator);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Transition decommissionSMSecForSingleDevice(Device device,
	        Date scheduledDate, Long customerId, String createdBy,
	        TransitionCreator transitionCreator)
	        throws PersistenceOperationException {
		LOGGER.debug("decommissionSMSecForSingleDevice()");
		try {
			// The device's group must belong to the session customer. A mismatch throws
			// SecurityException, which passes through the catch below, so nothing is persisted.
			if (!customerId.equals(device.getDeviceGroup().getCustomer()
			        .getCustomerId())) {
				throw new SecurityException(
				        "could not create decommission SMSec transition for "
				                + device + " with session customer id"
				                + customerId);
			}

			Transition transition = TransitionUtils
			        .createDecommissionSecondaryAppTransition(device,
			                scheduledDate, createdBy, transitionCreator,
			                TransitionType.decommission_smsec);
			// Recording STATE_NEW first means a failed check below shows as a move from NEW to
			// COMPLETELY_FAILED by the system user.
			transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy,
			        transitionPerformanceEvents);
			// Only the first failing check sets the state; for example, a device on neither
			// Android nor iOS gets ERROR_DEVICE_OS_WRONG and its enrollment property is never
			// read.
			if (!device.getOs().isAndroidPlatform()
			        && !device.getOs().isIosPlatform()) {
				LOGGER.info("cancelling transition because " + device
				        + " has wrong OsPlatform");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
				        transitionPerformanceEvents);
			} else if (!BooleanParser.isValueTrue(device
			        .getPropertyValue("smsec_app.enrolled"))) {
				LOGGER.info("cancelling device decommission SMSec because SMSec is not enrolled for "
				        + device);
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_RELATED_APP_UNENROLLED, "system",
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

			// The transition is persisted even after a failed check, so each attempt leaves a
			// record; the state handler then acts on whatever state it ended with.
			em.persist(transition);
			transitionStateHandler.handleTransitionState(transition);
			return transition;
		} catch (PersistenceException e) {
			// The same random id goes into the error event and the rethrown message, so a logged
			// failure can be matched to its event.
			String errid = UUID.randomUUID().toString();
			String msg = "could not create decommission SMSec transition for device with id "
			        + device.getDeviceId();
			errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy,
			        null, ErrorEvent.Severity.HIGH, msg,
			        ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg,
			        e);
		}
	}

	/**
	 * Loads the device and delegates. For an unknown id, find returns null, and the delegate's
	 * ownership check then throws NullPointerException rather than a persistence error.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Transition decommissionSMSecForSingleDevice(Long deviceId,
	        Date scheduledDate, Long customerId, String createdBy,
	        TransitionCreator transitionCreator)
	        throws PersistenceOperationException {
		LOGGER.debug("decommissionSMSecForSingleDevice()");
		try {
			Device device = em.find(Device.class, deviceId);
			return decommissionSMSecForSingleDevice(device, scheduledDate,
			        customerId, createdBy, transitionCreator);
		} catch (PersistenceException e) {
			String errid = UUID.randomUUID().toString();
			String msg = "could not create decommission SMSec transition for device with id "
			        + deviceId;
			errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy,
			        null, ErrorEvent.Severity.HIGH, msg,
			        ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg,
			        e);
		}
	}

}

/*
 * Creates synchronization transitions for a single device, for listed devices and for all devices
 * of given groups, optionally filtered by OS platform. Every path ends in the private creator. It
 * loads the device, checks customer ownership and sets STATE_NEW, then marks the transition
 * completely failed if the device is unmanaged or its enrollment mode forbids the action, persists
 * it and passes it to the state handler. The public methods only set the transaction boundary: the
 * single-device call gets its own transaction, while each bulk call runs all its devices in one
 * asynchronous transaction.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Asynchronous;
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
 * a stateless bean for creating sync transitions at runtime.
 * 
 * 
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class SynchronizationWizard {

	private static final Logger LOGGER = Logger
			.getLogger(SynchronizationWizard.class);

	@PersistenceContext
	private EntityManager em;

	@Inject
	private Event<ErrorEvent> errorEvents;

	@Inject
	private TransitionStateHandler transitionStateHandler;

	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	/**
	 * Create synchronization transitions for devices asynchronously
	 * 
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void synchronizeDevices(List<Long> deviceIds, Date scheduledDate,
			Long customerId, String createdBy,
			TransitionCreator transitionCreator) {
		try {
			// The loop sits inside the try, so the first PersistenceOperationException ends it and
			// later ids get no transition. A SecurityException for a foreign device is not caught
			// and leaves the asynchronous method, so the container rolls back the whole
			// transaction, including transitions already persisted for earlier ids.
			for (Long deviceId : deviceIds) {
				// This is a direct private call, so all devices share this method's transaction.
				createSynchronizationTransition(deviceId, scheduledDate,
						customerId, createdBy, transitionCreator);
			}
		} catch (PersistenceOperationException e) {
			String msg = "could not create synchronization transitions for multiple devices";
			// errors already handled in the single call
			LOGGER.error(msg, e);
		}
	}

	/**
	 * Create synchronization transition for device in a new transaction.
	 * 
	 * @param deviceId
	 * @param scheduledDate
	 * @param customerId
	 * @param createdBy
	 * @param transitionCreator
	 * @return a new synchronization transition object for the provided device
	 *         id.
	 * @throws PersistenceOperationException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Transition synchronizeDevice(Long deviceId, Date scheduledDate,
			Long customerId, String createdBy,
			TransitionCreator transitionCreator)
			throws PersistenceOperationException {
		// Gives the private creator a transaction boundary, since a private method is not
		// intercepted and carries no transaction attribute of its own.
		return createSynchronizationTransition(deviceId, scheduledDate,
				customerId, createdBy, transitionCreator);
	}

	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void synchronizeDevicesInDeviceGroupsByPlatform(
			List<Long> deviceGroupIds, Date scheduledDate, Long customerId,
			String createdBy, OsPlatform osPlatform,
			TransitionCreator transitionCreator) {
		try {
			// Devices from all groups are collected first. A group id listed twice adds its
			// devices twice, and each copy goes through the creator.
			List<Device> devicesInDeviceGroup = new ArrayList<Device>();
			for (Long groupId : deviceGroupIds) {
				// Groups are not checked against customerId here; ownership is checked per device
				// in the creator. An unknown group id makes find return null, and the next access
				// throws a NullPointerException.
				DeviceGroup deviceGroup = em.find(DeviceGroup.class, groupId);
				// A null platform selects every device of the group; otherwise only devices whose
				// OS platform equals it are kept, so groups 1 and 2 with iOS give the iOS devices
				// of both.
				if (osPlatform != null) {
					for (Device device : deviceGroup.getDevices()) {
						if (device.getOs().getPlatform().equals(osPlatform)) {
							devicesInDeviceGroup.add(device);
						}
					}
				} else {
					devicesInDeviceGroup.addAll(deviceGroup.getDevices());
				}
			}
			for (Device device : devicesInDeviceGroup) {
				// Only the id is passed, so the creator finds the device again; within the same
				// persistence context this returns the already loaded entity.
				createSynchronizationTransition(device.getDeviceId(),
						scheduledDate, customerId, createdBy, transitionCreator);
			}
		} catch (PersistenceOperationException e) {
			String msg = "could not create synchronization transitions for multiple devices";
			// errors already handled in the single call
			LOGGER.error(msg, e);
		}
	}

	/**
	 * Create synchronization transition for the provided device id.<br/>
	 * <b>NOTE:</b> the caller is responsible for the security of the provided
	 * parameters like customerId<br/>
	 * 
	 * @param deviceId
	 * @param scheduledDate
	 * @param customerId
	 * @param createdBy
	 * @throws PersistenceOperationException
	 * @return the new transition.
	 */
	private Transition createSynchronizationTransition(Long deviceId,
			Date scheduledDate, Long customerId, String createdBy,
			TransitionCreator transitionCreator)
			throws PersistenceOperationException {
		LOGGER.debug("createSynchronizationTransition()");
		try {
			// An unknown id makes find return null, and the ownership check then throws a
			// NullPointerException rather than a persistence error.
			Device device = em.find(Device.class, deviceId);

			// check if device is from current customer
			if (!customerId.equals(device.getDeviceGroup().getCustomer()
					.getCustomerId())) {
				// SecurityException is not the caught type, so it reaches the caller and skips the
				// persist.
				throw new SecurityException("could not create synchronization "
						+ "transition for " + device
						+ " with session customer id " + customerId);
			}

			Transition transition = TransitionUtils.createSyncTransition(
					device, scheduledDate, createdBy, transitionCreator);
			transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy,
					transitionPerformanceEvents);

			// No OS platform check is made. Only managed state and then enrollment mode can fail
			// the transition, and the first failure decides the error code.
			if (device.getManagedState() != ManagedState.managed) {
				LOGGER.info("cancel device synchronization"
						+ " because " + device
						+ " is not managed");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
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

			// The transition is persisted even when marked failed, so the state handler sees each
			// attempt.
			em.persist(transition);

			transitionStateHandler.handleTransitionState(transition);

			return transition;
		} catch (PersistenceException e) {
			// The random id links the fired error event to the rethrown message.
			String errid = UUID.randomUUID().toString();
			String msg = "could not create synchronization transition for device with id "
					+ deviceId;
			errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy,
					null, ErrorEvent.Severity.HIGH, msg,
					ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg,
					e);
		}
	}
}

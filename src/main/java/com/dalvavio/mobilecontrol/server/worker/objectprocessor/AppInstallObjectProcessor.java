/*
 * Handles an app install transition by device platform. It first rejects unmanaged devices and
 * platforms the managed object revision does not support. Then it wakes Apple devices via APNS,
 * Windows desktop via WNS and regular Android via GCM, while Android for Work enrolled devices get
 * the app installed directly through AndroidForWorkConnectionManager. The AfW path needs an
 * approved AfW app object, an assigned user with a Google user id and a stored approved revision;
 * each missing piece ends the transition as completely failed, and API errors go to handleAfwError
 * or fail with ERROR_AFW_GENERAL.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppRevision;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AppInstallObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger.getLogger(AppInstallObjectProcessor.class);
	// Shared prefix for the cancellation log messages below.
	private static final String CANCEL_INSTALL_BECAUSE = "cancel install app transition because ";

	@Inject
	private AndroidForWorkConnectionManager androidForWorkConnectionManager;

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(Transition transition) {
		Device device = transition.getDevice();
		ManagedObjectType managedObjectType = transition.getManagedObjectRevision().getManagedObjectType();
		Long managedObjectRevisionId = transition.getManagedObjectRevision().getManagedObjectRevisionId();

		// The managed check runs first, so an unmanaged device fails with ERROR_DEVICE_NOT_MANAGED
		// even if its platform is also unsupported.
		if (!ManagedState.managed.equals(device.getManagedState())) {
			LOGGER.info("cancelling install app transition because " + device +
					" is not managed");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system",
					transitionPerformanceEvents);
			return;
		}

		// A platform the revision does not support is reported as PROCESSOR_WRONG_OBJECTTYPE, not
		// as a wrong OS.
		if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(),
				transition.getManagedObjectRevision())) {
			LOGGER.error(CANCEL_INSTALL_BECAUSE + device +
					" does not have the required platform");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.PROCESSOR_WRONG_OBJECTTYPE, "system",
					transitionPerformanceEvents);
			return;
		}

		// The AfW-enrolled Android branch must come before the plain Android branch; swapped, AfW
		// devices would get a GCM trigger instead of the direct API install.
		if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
			triggerDeviceViaAPNS(transition, device);
		} else if (device.getOs().isAndroidPlatform() && DeviceUtils.isAfwEnrolled(device)) {
			handleAfwAppInstallation(transition, device, managedObjectType, managedObjectRevisionId);
		} else if (device.getOs().isAndroidPlatform()) {
			// Plain Android devices may only receive regular apps, so an afwapprovedapp transition
			// fails here rather than being pushed via GCM.
			if (ManagedObjectType.afwapprovedapp.equals(managedObjectType)) {
				LOGGER.error(CANCEL_INSTALL_BECAUSE + device +
						" is not Android for Work-enrolled but install AfW approved app transition was triggered.");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_NOT_ENROLLED_AFW_APP_INSTALLATION_NOT_PERMITTED, "system",
						transitionPerformanceEvents);
				return;
			}
			triggerDeviceViaGCM(transition, device);
		} else if (device.getOs().isWinDesktopPlatform()){
			triggerDeviceViaWNS(transition, device);
		} else {
			// Platforms not matched above, such as Chrome, fail with ERROR_DEVICE_OS_WRONG.
			LOGGER.error("handle " + transition + " for object processor " + this.getClass() +
					" for " + device + " is unsupported");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
					transitionPerformanceEvents);
		}
	}

	// Runs its checks in order and the first failing one ends the transition: a plain app type is
	// refused on AfW devices (the reverse of the rule in handleTransitionSpecific), then the user,
	// the Google user id and the approved revision must all be present before the install call.
	protected void handleAfwAppInstallation(Transition transition, Device device, ManagedObjectType managedObjectType,
											Long managedObjectRevisionId) {
		if (ManagedObjectType.app.equals(managedObjectType)) {
			LOGGER.error(CANCEL_INSTALL_BECAUSE + device +
					" is Android for Work-enrolled but install app transition was triggered.");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_REGULAR_APP_INSTALLATION_NOT_PERMITTED, "system",
					transitionPerformanceEvents);
			return;
		}

		// The user is checked before reading its property, so a device without a user fails
		// cleanly instead of on a null dereference.
		if (transition.getDevice().getUser() == null) {
			LOGGER.error(CANCEL_INSTALL_BECAUSE + device +
					" is Android for Work-enrolled but has no assigned user");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN, "system",
					transitionPerformanceEvents);
			return;
		}

		String afwUserId = transition.getDevice().getUser()
				.getPropertyValue("google_user_id");

		// StringUtils.isEmpty treats a null or zero-length id alike, and both fail with the same
		// code as a missing user.
		if (StringUtils.isEmpty(afwUserId)) {
			LOGGER.error(CANCEL_INSTALL_BECAUSE + device +
					" is Android for Work-enrolled but AfW user id is unknown");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN, "system",
					transitionPerformanceEvents);
			return;
		}

		// The AfW revision is looked up by the transition's revision id; no matching entry counts
		// as an internal error.
		ApprovedAfwAppRevision appRevision =
				em.find(ApprovedAfwAppRevision.class, managedObjectRevisionId);

		if (appRevision == null) {
			LOGGER.error(CANCEL_INSTALL_BECAUSE + "no Android for Work AppRevision was found for revision id " +
					managedObjectRevisionId);
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system",
					transitionPerformanceEvents);
			return;
		}

		String appProductId = appRevision.getProductId();
		// The AfW device id is passed to the install call without a presence check.
		String afwDeviceId = device.getPropertyValue("afw_android_id");

		try {
			// Success is recorded only after installApp returns without throwing.
			androidForWorkConnectionManager.installApp(transition.getCustomer().getCustomerId(),
					afwUserId,
					afwDeviceId,
					appProductId);
			transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
					transitionPerformanceEvents);
		} catch (GoogleJsonResponseException e) {
			LOGGER.error("failed to install app on " + device + " with reason " + e.getMessage());
			LOGGER.debug(e);
			handleAfwError(e, transition);
		} catch (IOException e) {
			// Other I/O failures fail the transition with ERROR_AFW_GENERAL and no retry.
			LOGGER.error("failed to install app on " + device + " with reason " + e.getMessage());
			LOGGER.debug(e);
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_AFW_GENERAL, "system",
					transitionPerformanceEvents);
		}
	}
}

/*
 * Handles an app uninstall transition by platform: Apple devices via APNS, Android for Work
 * enrolled devices through a direct uninstall call on AndroidForWorkConnectionManager, other
 * Android via GCM, Windows desktop via WNS, and anything else fails with ERROR_DEVICE_OS_WRONG.
 * Unlike installation, no managed-state, platform-support or object-type checks run before
 * dispatch. The AfW path needs an assigned user with a Google user id and takes the app to remove
 * from the transition's appIdentifier property.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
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
public class AppUninstallObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger.getLogger(AppUninstallObjectProcessor.class);

	@Inject
	private AndroidForWorkConnectionManager androidForWorkConnectionManager;

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(Transition transition) {
		Device device = transition.getDevice();
		if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
			triggerDeviceViaAPNS(transition, device);
		} else if (device.getOs().isAndroidPlatform() && DeviceUtils.isAfwEnrolled(device)) {
			handleUninstallAfwApp(transition, device);
		} else if (device.getOs().isAndroidPlatform()) {
			triggerDeviceViaGCM(transition, device);
		} else if (device.getOs().isWinDesktopPlatform()) {
			triggerDeviceViaWNS(transition, device);
		} else {
			LOGGER.error("handle transition called for " + this.getClass() + " on os " +
					device.getOs() + " (which is unsupported)");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
					transitionPerformanceEvents);
		}
	}

	// Checks for an assigned user and then for a non-empty Google user id, failing with
	// ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN at whichever step is missing, before calling
	// uninstallApp.
	protected void handleUninstallAfwApp(Transition transition, Device device) {
		if (transition.getDevice().getUser() == null) {
			LOGGER.error("cancel uninstall app transition because " + device +
					" is Android for Work-enrolled but has no assigned user");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN, "system",
					transitionPerformanceEvents);
			return;
		}

		String afwUserId = transition.getDevice().getUser()
				.getPropertyValue("google_user_id");

		if (StringUtils.isEmpty(afwUserId)) {
			LOGGER.error("cancel uninstall app transition because " + device +
					" is Android for Work-enrolled but AfW user id is unknown");
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN, "system",
					transitionPerformanceEvents);
			return;
		}

		// The app to remove comes from a transition property rather than a stored revision and is
		// passed on without an emptiness check.
		String appIdentifier =
				transition.getPropertyValue("appIdentifier");
		String afwDeviceId = device.getPropertyValue("afw_android_id");

		try {
			androidForWorkConnectionManager.uninstallApp(transition.getCustomer().getCustomerId(),
					afwUserId,
					afwDeviceId,
					appIdentifier);
			// Success is recorded only after uninstallApp returns without throwing.
			transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
					transitionPerformanceEvents);
		} catch (GoogleJsonResponseException e) {
			LOGGER.error("failed to uninstall app on " + device + " with reason " + e.getMessage());
			LOGGER.debug(e);
			handleAfwError(e, transition);
		} catch (IOException e) {
			LOGGER.error("failed to uninstall app on " + device + " with reason " + e.getMessage());
			LOGGER.debug(e);
			// Other I/O failures end the transition with ERROR_AFW_GENERAL and no retry.
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_AFW_GENERAL, "system",
					transitionPerformanceEvents);
		}
	}
}

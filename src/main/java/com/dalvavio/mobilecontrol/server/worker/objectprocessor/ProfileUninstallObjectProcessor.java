/*
 * Handles a profile-removal transition: user-enrolled iOS devices fail with the enrollment-mode
 * error, iOS and Android devices are handed to the inherited APNS or GCM trigger, and any other OS
 * fails with ERROR_DEVICE_OS_WRONG. Unlike installation there is no check of the managed object
 * revision's supported platforms, and MANDATORY makes the method run in the caller's transaction
 * instead of opening its own.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Provides the objectprocessor for uninstalling profiles.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ProfileUninstallObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger
			.getLogger(ProfileUninstallObjectProcessor.class);

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();

		// Tested first, so for these devices the enrollment-mode failure wins over the OS dispatch
		// below.
		if (DeviceUtils.isIosUserEnrolled(device)) {
			// if device belongs to user enrolled iOS customer, transitions for this supported managed objects fail
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
					TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system",
					this.transitionPerformanceEvents);
		} else {
			if (device.getOs().isIosPlatform()) { // used iOS
				this.triggerDeviceViaAPNS(transition, device);
			} else if (device.getOs().isAndroidPlatform()) { // used Android
				this.triggerDeviceViaGCM(transition, device);
			} else { // other OS not supported
				LOGGER.error("handle transition called for " + this.getClass() + " on windows phone (which is unsupported)");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
						"system", this.transitionPerformanceEvents);
			}
		}
	}

}

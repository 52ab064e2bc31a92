/*
 * Handles a profile-installation transition by either failing it or handing it to the inherited
 * push trigger for the device's platform. The checks run in a fixed order: user-enrolled iOS
 * devices are rejected first, then devices whose OS platform the transition's managed object
 * revision does not support, and only then does the device's OS pick APNS for iOS, GCM for
 * Android, or a failure for anything else. Every failure is recorded as STATE_COMPLETELY_FAILED by
 * "system", each with its own error code.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Provides the objectprocessor for installing profiles.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class InstallProfileObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger
			.getLogger(InstallProfileObjectProcessor.class);

	/**
	 * REQUIRES_NEW makes the container run this in a fresh transaction and suspend any caller's
	 * transaction, unlike the MANDATORY used by the other processors here.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();

		// Tested before the platform check, so a user-enrolled iOS device gets the enrollment-mode
		// error code even when its platform would also be unsupported.
		if (DeviceUtils.isIosUserEnrolled(device)) {
			// if device belongs to a user enrolled iOS customer, transitions for
			// these supported managed objects must fail
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
					TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system",
					this.transitionPerformanceEvents);
		} else {

			// check if platform is supported
			if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(),
					transition.getManagedObjectRevision())) {
				// if device does not have the correct platform, cancel the transition
				LOGGER.error("cancel install profile transition because "
						+ device
						+ " does not have the required platform");
				// A platform that the revision does not support is reported as
				// PROCESSOR_WRONG_OBJECTTYPE; this method uses ERROR_DEVICE_OS_WRONG only for a
				// supported platform that is neither iOS nor Android.
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.PROCESSOR_WRONG_OBJECTTYPE, "system",
						this.transitionPerformanceEvents);
			} else if (device.getOs().isIosPlatform()) { // used iOS
				this.triggerDeviceViaAPNS(transition, device);
			} else if (device.getOs().isAndroidPlatform()) { // used Android

				this.triggerDeviceViaGCM(transition, device);

			} else { // other OS
				LOGGER.error("handle " + transition + " for object processor " + this.getClass()
						+ " for " + device + " is unsupported");
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
						this.transitionPerformanceEvents);

			}
		}
	}

}

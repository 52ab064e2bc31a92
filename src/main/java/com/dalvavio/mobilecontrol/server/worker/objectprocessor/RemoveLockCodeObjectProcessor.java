/*
 * Forwards a lock-code removal transition to the inherited push trigger for the device's platform:
 * APNS for iOS, GCM for Android, WNS for Windows Phone. Any other platform falls through all three
 * branches, so its transition is neither notified nor given a new state here.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Provides the objectprocessor for removing a lock code.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class RemoveLockCodeObjectProcessor extends AbstractObjectProcessor {

	/**
	 * MANDATORY requires a transaction from the caller; without one the container rejects the
	 * call.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();
		if (device.getOs().isIosPlatform()) { // used iOS
			this.triggerDeviceViaAPNS(transition, device);
		} else if (device.getOs().isAndroidPlatform()) { // used Android
			this.triggerDeviceViaGCM(transition, device);
		} else if (device.getOs().isWinPhonePlatform()) { // Windows Phone
			this.triggerDeviceViaWNS(transition, device);
		}
	}
}

/*
 * Forwards an app-protection password reset to the inherited GCM trigger, only for Android
 * devices. For any other platform handleTransitionSpecific returns without notifying the device or
 * changing the transition's state, inside the caller's transaction that MANDATORY requires.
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
 * Provides the objectprocessor for resetting the app protection password.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ResetAppProtectionPasswordObjectProcessor extends AbstractObjectProcessor {

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();

		// only Android is handled
		if (device.getOs().isAndroidPlatform()) {
			this.triggerDeviceViaGCM(transition, device);
		}
	}
}

/*
 * Sends the decommission notice for the SMC app by push: Android devices go through GCM with the
 * "smsec_app." prefix and iOS devices through the SmSec app APNS trigger, both inherited from
 * AbstractObjectProcessor.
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
 * Object processor for sending decommission message to SMC app.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SMSecDecommissionObjectProcessor extends AbstractObjectProcessor {

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(final Transition transition) {

		final Device device = transition.getDevice();
		if (device.getOs().isAndroidPlatform()) {
			this.triggerDeviceViaGCM(transition, device, "smsec_app.");
		}
		// Tested independently of the Android check rather than as an else-if; a device matching
		// neither platform gets no notification and no state change.
		if (device.getOs().isIosPlatform()) {
			this.triggerDeviceViaSmSecAppAPNS(transition, device);
		}

	}

}

/*
 * Handles a container remove-all-settings transition by sending a GCM trigger to Android devices
 * through triggerDeviceViaGCM.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ContainerRemoveAllSettingsObjectProcessor extends AbstractObjectProcessor {

	// MANDATORY requires the caller's transaction, overriding the class-level NOT_SUPPORTED.
	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void handleTransitionSpecific(Transition transition) {
		Device device = transition.getDevice();
		// Devices on other platforms are skipped and the transition state is left unchanged.
		if (device.getOs().isAndroidPlatform()) {
			triggerDeviceViaGCM(transition, device);
		}
	}
}

/*
 * Handles an AirPlay wizard transition by waking iOS devices through triggerDeviceViaAPNS.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AirPlayWizardObjectProcessor extends AbstractObjectProcessor {

	private static final Logger LOGGER = Logger.getLogger(AirPlayWizardObjectProcessor.class);

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	protected void handleTransitionSpecific(Transition transition) {
		LOGGER.debug("handleTransition()");
		Device device = transition.getDevice();
		// Devices on any other platform fall through with no state update, so the transition keeps
		// whatever state it had.
		if (device.getOs().isIosPlatform()) {
			triggerDeviceViaAPNS(transition, device);
		}
	}

}

/*
 * Sends a message transition to a device by push notification, after TransitionUtilsService has
 * cleared the device for messaging. handleTransitionSpecific fails the transition with whatever
 * error code that service returns, or otherwise calls triggerDeviceForSendMessage, which picks the
 * channel from the device's OS platform and management type. For iOS the APNS send result is
 * mapped onto the transition by handleAppApnsResult, while the Android, Windows Phone and Chrome
 * triggers are inherited from AbstractObjectProcessor.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class MessageObjectProcessor extends AbstractObjectProcessor {
	private static final Logger LOGGER = Logger
			.getLogger(MessageObjectProcessor.class);

	@Inject
	protected TransitionUtilsService transitionUtilsService;

	/**
	 * Uses the APNS connection for the regular app; the SMSEC_ONLY variant below differs only in
	 * using the SmSec app connection and shares the same result handling.
	 */
	protected void triggerIOSAppForMessage(final Transition transition, final Device device) {
		final AppApnsResult result = this.apnsConnectionManagerForApp.sendMessageNotification(device);
		this.handleAppApnsResult(transition, result);
	}

	protected void triggerIOSSmSecAppForMessage(final Transition transition, final Device device) {
		final AppApnsResult result = this.apnsConnectionManagerForSmSecApp.sendMessageNotification(device);
		this.handleAppApnsResult(transition, result);
	}

	/**
	 * Turns an APNS send result into a transition state: successful becomes STATE_NOTIFIED, the
	 * three missing-data results fail outright with their own codes, and only connectionFailed
	 * goes through retryTransitionOrCompletelyFailed with the configured notify retry count and
	 * delay. Any other result falls to ERROR_INTERNAL_ERROR, and a null result makes the switch
	 * throw NullPointerException.
	 */
	protected void handleAppApnsResult(final Transition transition, final AppApnsResult result) {
		switch (result) {
			case successful:
				transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
						"system", transitionPerformanceEvents);
				break;
			case noDeviceAppApnsToken:
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE, "system",
						transitionPerformanceEvents);
				break;
			case noDeviceUdid:
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE, "system",
						transitionPerformanceEvents);
				break;
			case noAppApnsData:
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE, "system",
						transitionPerformanceEvents);
				break;
			case connectionFailed:
				this.retryTransitionOrCompletelyFailed(transition,
						TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED, config.getCoreMaxNotifyRetries(),
						config.getCoreNotifyRetryDelay());
				break;
			default:
				transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
						TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	protected void handleTransitionSpecific(final Transition transition) {
		LOGGER.debug("handleTransition()");

		final Device device = transition.getDevice();

		// Any value other than NO_ERROR is stored unchanged as the failure code, so the service
		// alone decides which reason the transition reports.
		int errorCode = transitionUtilsService.determineSendMessageTransitionErrorCode(device);
		if (errorCode == TransitionErrorCodes.NO_ERROR) {
			// everything is ok, sent message to the device/smcApp to display
			triggerDeviceForSendMessage(transition, device);
		} else {
			transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, "system",
					transitionPerformanceEvents);
		}
	}

	/**
	 * A device whose platform matches none of the four branches gets no notification and no state
	 * update from this method.
	 */
	protected void triggerDeviceForSendMessage(final Transition transition, final Device device) {
		if (device.getOs().isIosPlatform()) {
			// Constant-first equals returns false for a null management type, so such a device
			// takes the regular-app branch instead of throwing.
			if (ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
				// iOS SMC app management
				triggerIOSSmSecAppForMessage(transition, device);
			} else { // other iOS management types
				triggerIOSAppForMessage(transition, device);
			}
		} else if (device.getOs().isAndroidPlatform()) {
			// Android SMSEC_ONLY devices use the GCM overload with the "smsec_app." prefix; all
			// other Android management types, including null, use the plain overload.
			if (ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
				// Android SMC app management
				triggerDeviceViaGCM(transition, device, "smsec_app.");
			} else {
				// other Android management types
				triggerDeviceViaGCM(transition, device);
			}
		} else if (device.getOs().isWinPhonePlatform()) {
			// Windows Phone
			triggerDeviceViaAppMPNS(transition, device);
		} else if (device.getOs().isChromePlatform()) {
			// Chrome
			triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
		}
	}
}

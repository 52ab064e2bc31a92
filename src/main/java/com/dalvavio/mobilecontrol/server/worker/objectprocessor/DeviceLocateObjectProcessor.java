/*
 * Handles locate-device transitions in two stages. First the transition utility service decides
 * whether the device may be located, and only a NO_ERROR result leads to a push.
 * triggerDeviceForLocateTransition then picks the channel from the platform. For iOS devices
 * outside lost mode, triggerIOSAppForLocate maps the outcome of a silent app push to a transition
 * state and retries only on connection failure. Both trigger methods are protected, so subclasses
 * can reuse or override them.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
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

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DeviceLocateObjectProcessor extends AbstractObjectProcessor {

    // Supplies the pre-check that yields a TransitionErrorCodes value from the device, its
    // customer and the transition creator.
    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(final Transition transition) {

        int returncode = transitionUtilsService.determineLocateDeviceTransitionErrorCode(transition.getDevice(), transition.getDevice().getCustomer(), transition.getTransitionCreator());

        // Any code other than NO_ERROR ends the transition as completely failed with that same
        // code, attributed to "system", and no push is sent.
        if (returncode == TransitionErrorCodes.NO_ERROR) {
            this.triggerDeviceForLocateTransition(transition, transition.getDevice());
        } else {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, returncode, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Triggers the device.
     *
     * @param transition Transition - locate device transition
     * @param device     Device - device that should be located
     */
    protected void triggerDeviceForLocateTransition(Transition transition, final Device device) {
        // Platforms outside these branches, and Chrome devices under another management type, get
        // no push and no state change from this method.
        if (device.getOs().isIosPlatform()) {


            // A device in lost mode is reached through the MDM APNS channel. Otherwise the locate
            // request goes to the device's app as a silent push.
            if (DeviceUtils.isIosDeviceLostModeEnabled(device)) {
                this.triggerDeviceViaAPNS(transition, device);
            } else {
                this.triggerIOSAppForLocate(transition, device);
            }

        } else if (device.getOs().isAndroidPlatform()) {

            this.triggerDeviceViaGCM(transition, device);

        } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {

            // Windows devices accepted by DeviceUtils.isWindowsMajorVersionOver10 use WNS. The
            // rest are reached through the app's MPNS channel.
            if (DeviceUtils.isWindowsMajorVersionOver10(device)) {
                triggerDeviceViaWNS(transition, device);
            } else {
                triggerDeviceViaAppMPNS(transition, device);
            }

        } else if (device.getOs().isChromePlatform() && ManagementType.CHROME_SECURITY.equals(device.getManagementType())) {
            triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
        }
    }

    /**
     * Triggers an iOS devices app to communicate with the server - locating only devices
     *
     * @param transition Transition - locate device transition
     * @param device     iOS Device that should be located
     */
    protected void triggerIOSAppForLocate(Transition transition, final Device device) {
        // send push
        final AppApnsResult resultPush = this.apnsConnectionManagerForApp
                .sendSilentCommandPushNotification(device, "Synchronize", null, null);

        // Only a successful push moves the transition to notified. A missing app token, UDID or
        // app APNS data is a final failure, each with its own error code.
        switch (resultPush) {
            case successful:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                break;
            case noDeviceAppApnsToken:
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE,
                        "system",
                        transitionPerformanceEvents);
                break;
            case noDeviceUdid:
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE,
                        "system",
                        transitionPerformanceEvents);
                break;
            case noAppApnsData:
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE,
                        "system",
                        transitionPerformanceEvents);
                break;
            // A connection failure is the only case that may be retried. It is passed to
            // retryTransitionOrCompletelyFailed with the configured maximum notify retries and
            // retry delay, which choose between another attempt and a final failure.
            case connectionFailed:
                this.retryTransitionOrCompletelyFailed(
                        transition,
                        TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED,
                        this.config.getCoreMaxNotifyRetries(),
                        this.config.getCoreNotifyRetryDelay());
                break;
            // Any other AppApnsResult value ends the transition as completely failed with an
            // internal error.
            default:
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system",
                        transitionPerformanceEvents);
                break;
        }
    }

}

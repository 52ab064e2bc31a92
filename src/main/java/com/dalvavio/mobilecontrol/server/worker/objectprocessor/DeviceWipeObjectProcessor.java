/*
 * Handles device-wipe transitions. iOS devices enrolled as user devices are rejected first.
 * Otherwise the device is pushed over MDM APNS for iOS and macOS, GCM for Android and WNS for
 * Windows phone and desktop. Other platforms get no push and no state change.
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

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DeviceWipeObjectProcessor
        extends AbstractObjectProcessor {

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(final Transition transition) {

        final Device device = transition.getDevice();

        // This check runs before any platform branch, so a user-enrolled iOS device never gets a
        // wipe push. It fails with the enrollment-mode error code.
        if (DeviceUtils.isIosUserEnrolled(device)) {
            // Do not wipe if ios device is enrolled as user
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system", transitionPerformanceEvents);
            return;
        }

        if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {

            this.triggerDeviceViaAPNS(transition, device);

        } else if (device.getOs().isAndroidPlatform()) {

            this.triggerDeviceViaGCM(transition, device);

        } else if (device.getOs().isWinPhonePlatform()) {

            // Windows phone and Windows desktop take separate branches but make the same WNS call.
            this.triggerDeviceViaWNS(transition, device);

        } else if (device.getOs().isWinDesktopPlatform()) {

            this.triggerDeviceViaWNS(transition, device);

        }
    }
}

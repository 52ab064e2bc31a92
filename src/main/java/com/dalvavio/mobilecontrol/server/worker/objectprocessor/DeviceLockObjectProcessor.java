/*
 * Handles device-lock transitions by sending a push over the channel for the device's platform:
 * MDM APNS for iOS and macOS, GCM for Android and WNS for Windows phone. Any other platform,
 * Windows desktop included, gets no push and no state change here.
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
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DeviceLockObjectProcessor
        extends AbstractObjectProcessor {

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(final Transition transition) {

        final Device device = transition.getDevice();

        // iOS and macOS share the MDM APNS path, so one condition covers both.
        if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {

            this.triggerDeviceViaAPNS(transition, device);

        } else if (device.getOs().isAndroidPlatform()) {

            this.triggerDeviceViaGCM(transition, device);

        } else if (device.getOs().isWinPhonePlatform()) {

            this.triggerDeviceViaWNS(transition, device);

        }
    }
}

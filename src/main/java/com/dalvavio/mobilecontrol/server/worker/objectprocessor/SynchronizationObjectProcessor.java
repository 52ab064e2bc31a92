/*
 * Routes a synchronization transition to a push trigger chosen by platform and management type.
 * Any device whose managed state is not managed is failed first. iOS devices are split further by
 * handleIos, while Android, Windows Phone, Windows desktop, macOS and Chrome each map to an
 * inherited trigger helper, some with a prefix string such as "smsec_app.". The branches are
 * tested top to bottom and the first match wins.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SynchronizationObjectProcessor extends AbstractObjectProcessor {
    private static final Logger LOGGER = Logger.getLogger(SynchronizationObjectProcessor.class);

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(Transition transition) {
        Device device = transition.getDevice();

        if (device.getManagedState() != ManagedState.managed) {
            LOGGER.info("cancel device synchronization because " + device + " is not managed");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED, "system", transitionPerformanceEvents);
            // Returning here keeps an unmanaged device away from every trigger below.
            return;
        }

        // Trigger device using appropriate push services based on platform and
        // management type.
        if (device.getOs().isIosPlatform()) {
            handleIos(transition, device);
        } else if (device.getOs().isAndroidPlatform() && (DeviceUtils.isSmcEnrolledSomehow(device) || DeviceUtils.isDalvavioContainerOnlyEnrolled(device))) {
            triggerDeviceViaGCM(transition, device);
        } else if (device.getOs().isAndroidPlatform() && DeviceUtils.isSmSecAppEnrolled(device)) {
            triggerDeviceViaGCM(transition, device, "smsec_app.");
        } else if (device.getOs().isWinPhonePlatform()) {
            triggerDeviceViaWNS(transition, device);
        } else if (device.getOs().isWinDesktopPlatform()) {
            triggerDeviceViaWNS(transition, device);
        } else if (device.getOs().isMacOsPlatform()) {
            triggerDeviceViaMacOsMdmAgentAPNS(transition, device);
        } else if (device.getOs().isChromePlatform() && ManagementType.CHROME_SECURITY.equals(device.getManagementType())) {
            triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
        }
    }

    // Picks the iOS trigger by management type: DALVAVIO_CONTAINER_ONLY and SMSEC_ONLY each have
    // their own helper. Every other type, including a null one since the constant's equals returns
    // false for it, falls back to triggerDeviceViaAPNS.
    private void handleIos(Transition transition, Device device) {
        if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
            triggerDeviceViaAppAPNS(transition, device);
        } else if (ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
            triggerDeviceViaSmSecAppAPNS(transition, device);
        } else {
            triggerDeviceViaAPNS(transition, device);
        }
    }
}

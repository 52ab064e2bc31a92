/*
 * Picks decommission steps and a push channel from the transition device's platform. iOS and macOS
 * devices first lose their Apple VPP device licenses through the injected assigner. iOS and
 * Android devices then get two server-side container flags written before any push is sent.
 * Windows phone and desktop devices, and Chrome devices under CHROME_SECURITY management, only get
 * a push.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Handles decommission transitions by clearing Apple VPP licenses where relevant, flagging the
 * Dalvavio container and pushing the device over its platform channel.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DeviceDecommisonObjectProcessor
        extends AbstractObjectProcessor {
    @Inject
    private OndemandLicenseAssigner licenseAssigner;

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(final Transition transition) {

        Device device = transition.getDevice();

        // This iOS block is a separate if, not part of the else-if chain below, so an iOS device
        // still passes through the later platform checks after it runs.
        if (device.getOs().isIosPlatform()) {
            licenseAssigner.unassignAllAppleVppDeviceLicenses(device, transition);
            decommissionDalvavioContainer(device);

            // Devices managed only through the container app are woken through the app's APNS
            // channel. Every other iOS management type goes through the MDM APNS path.
            if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
                triggerDeviceViaAppAPNS(transition, device);
            } else {
                triggerDeviceViaAPNS(transition, device);
            }
        }

        // macOS releases VPP licenses like iOS, but no container flags are written for it.
        if (device.getOs().isMacOsPlatform()) {
            licenseAssigner.unassignAllAppleVppDeviceLicenses(device, transition);
            triggerDeviceViaAPNS(transition, device);
        } else if (device.getOs().isAndroidPlatform()) {
            decommissionDalvavioContainer(device);
            triggerDeviceViaGCM(transition, device);
        } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
            triggerDeviceViaWNS(transition, device);
        } else if (device.getOs().isChromePlatform() && ManagementType.CHROME_SECURITY.equals(device.getManagementType())) {
            triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
        }
    }

    // Sets the value "1" under both container property keys, each typed as a server property.
    private void decommissionDalvavioContainer(Device device) {
        device.setProperty("sse_app.dalvavioContainer_decommissionTriggered",
                "1", DevicePropertyType.server);

        device.setProperty("ssw_app.dalvavioContainer_decommissionTriggered",
                "1", DevicePropertyType.server);
    }
}

/*
 * Gates a scream transition with three checks in a fixed order and triggers the device only when
 * all of them pass: the device must be iOS, must not compare below OS version "10.3", and must
 * have Lost Mode enabled. Each failure sets STATE_COMPLETELY_FAILED with actor "system" and stops
 * there. Because of this order, the version and Lost Mode lookups run only for iOS devices.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsUtils;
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
public class ScreamObjectProcessor extends AbstractObjectProcessor {

    private static final Logger LOGGER = org.jboss.logging.Logger.getLogger(ScreamObjectProcessor.class);

    // MANDATORY means this method runs only inside an existing transaction, unlike the class
    // default of NOT_SUPPORTED.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(Transition transition) {
        LOGGER.debug("handleTransition()");
        Device device = transition.getDevice();

        if (!device.getOs().isIosPlatform()) {
            LOGGER.info("cancelling scream because " + device + " is not an iOS device");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        } else if (OsUtils.compareVersion(device.getOs().getVersion(), "10.3") < 0) {
            LOGGER.info("cancelling scream because " + device + " OS version 10.3 is required");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        } else if (!DeviceUtils.isIosDeviceLostModeEnabled(device)) {
            LOGGER.info("cancelling scream because " + device + " is not in Lost Mode");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_NOT_IN_LOST_MODE, "system", transitionPerformanceEvents);
        } else {
            // Reached only for iOS devices that do not compare below "10.3" and have Lost Mode
            // enabled.
            triggerDeviceViaAPNS(transition, device);
        }
    }
}

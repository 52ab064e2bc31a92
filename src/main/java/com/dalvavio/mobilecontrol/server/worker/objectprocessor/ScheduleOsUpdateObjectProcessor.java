/*
 * Decides how a scheduled OS update transition proceeds for its device. Supervised iOS devices go
 * to the inherited triggerDeviceViaAPNS helper. Unsupervised iOS devices are marked skipped, and
 * every other platform is marked completely failed. On the triggering path the state is left to
 * the helper; on the other two paths it is set here with the actor "system".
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

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ScheduleOsUpdateObjectProcessor extends AbstractObjectProcessor {

    private static final Logger LOGGER = Logger.getLogger(ScheduleOsUpdateObjectProcessor.class);

    // MANDATORY overrides the class-level NOT_SUPPORTED for this method, so the container rejects
    // the call unless a transaction is already active. The state updates below join the caller's
    // transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(Transition transition) {
        LOGGER.debug("handleTransition()");
        Device device = transition.getDevice();

        if (device.getOs().isIosPlatform()) {
            // for supervised devices
            if (DeviceUtils.isIosDeviceSupervised(device)) {
                triggerDeviceViaAPNS(transition, device);
            } else {
                LOGGER.info("skipping device schedule os update because " + device + " is not supervised");
                // The device is skipped rather than failed because it is the right platform and
                // only lacks supervision; this is recorded as ERROR_DEVICE_NOT_SUPERVISED.
                transition.updateTransitionState(TransitionState.STATE_SKIPPED, TransitionErrorCodes.ERROR_DEVICE_NOT_SUPERVISED, "system", transitionPerformanceEvents);
            }
        } else {
            LOGGER.info("cancelling device schedule os update because " + device + " is not a iOS device");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        }
    }
}

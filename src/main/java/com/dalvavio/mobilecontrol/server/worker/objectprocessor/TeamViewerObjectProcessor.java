/*
 * Handles a remote control transition by triggering Android devices through the inherited
 * triggerDeviceViaGCM helper and iOS devices through triggerDeviceViaAPNS. Every other platform is
 * marked completely failed with ERROR_DEVICE_OS_WRONG and actor "system".
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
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
public class TeamViewerObjectProcessor extends AbstractObjectProcessor {

    private static final Logger LOGGER = org.jboss.logging.Logger.getLogger(TeamViewerObjectProcessor.class);

    // MANDATORY means this method runs only inside an existing transaction, unlike the class
    // default of NOT_SUPPORTED.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(Transition transition) {
        LOGGER.debug("handleTransitionSpecific()");
        Device device = transition.getDevice();

        // The outer test only separates supported from unsupported platforms. Inside it Android is
        // checked first, so it takes precedence over iOS.
        if (device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()) {
            if (device.getOs().isAndroidPlatform()) {
                triggerDeviceViaGCM(transition, device);
            } else if (device.getOs().isIosPlatform()) {
                triggerDeviceViaAPNS(transition, device);
            }
        } else {
            LOGGER.info("cancelling remote control because platform is not supported for: " + device);
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        }
    }
}

/*
 * Handles disable-lost-mode transitions for iOS only. Other platforms fail the transition with
 * ERROR_DEVICE_OS_WRONG. For iOS devices the stored lost-mode properties are removed, and then an
 * MDM APNS push is triggered.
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
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class DisableLostModeObjectProcessor
        extends AbstractObjectProcessor {

    private static final Logger LOGGER = Logger.getLogger(DisableLostModeObjectProcessor.class);

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(final Transition transition) {

        LOGGER.debug("handleTransition()");

        Device device = transition.getDevice();

        // The platform check comes first, so a non-iOS device keeps its lost-mode properties and
        // gets no push.
        if (!device.getOs().isIosPlatform()) {
            LOGGER.info("cancelling disable lost mode because " + device + " is not an iOS device");

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        } else {
            // All four lost-mode keys are removed before the push is triggered. This includes
            // "LostMode recover", which EnableLostModeObjectProcessor does not write.
            device.removeProperty("LostMode footnote");
            device.removeProperty("LostMode message");
            device.removeProperty("LostMode phonenumber");
            device.removeProperty("LostMode recover");

            this.triggerDeviceViaAPNS(transition, device);
        }
    }
}

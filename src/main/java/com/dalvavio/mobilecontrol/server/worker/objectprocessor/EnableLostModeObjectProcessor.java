/*
 * Handles enable-lost-mode transitions for supervised iOS devices. Two guards run in order,
 * platform first and supervision second, and each ends the transition as completely failed with
 * its own error code. For accepted devices, the lock-screen footnote, message and phone number are
 * copied from transition properties into server-type device properties. An MDM APNS push is then
 * triggered.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class})
public class EnableLostModeObjectProcessor
        extends AbstractObjectProcessor {

    private static final Logger LOGGER = Logger.getLogger(EnableLostModeObjectProcessor.class);

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected void handleTransitionSpecific(final Transition transition) {

        LOGGER.debug("handleTransition()");

        Device device = transition.getDevice();

        // A non-iOS device fails here before supervision is checked, so it never reports
        // ERROR_DEVICE_NOT_SUPERVISED.
        if (!device.getOs().isIosPlatform()) {
            LOGGER.info("cancelling enable lost mode because " + device + " is not an iOS device");

            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system", transitionPerformanceEvents);
        } else if (!DeviceUtils.isIosDeviceSupervised(device)) {
            LOGGER.info("cancelling enable lost mode because " + device + " is not supervised");

            transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_DEVICE_NOT_SUPERVISED,
                    "system",
                    transitionPerformanceEvents);
        } else {
            String val = transition.getPropertyValue("lockScreenFootnote");

            // Blank or missing values are skipped rather than written, so values stored by an
            // earlier enable stay on the device. For example, a footnote of "Call IT" with a blank
            // message updates only "LostMode footnote".
            if (StringUtils.isNotBlank(val)) {
                device.setProperty("LostMode footnote", val, DevicePropertyType.server);
            }

            val = transition.getPropertyValue("lockScreenMessage");

            if (StringUtils.isNotBlank(val)) {
                device.setProperty("LostMode message", val, DevicePropertyType.server);
            }

            val = transition.getPropertyValue("lockScreenPhonenumber");

            if (StringUtils.isNotBlank(val)) {
                device.setProperty("LostMode phonenumber", val, DevicePropertyType.server);
            }

            // The push is triggered even when all three texts were blank.
            this.triggerDeviceViaAPNS(transition, device);
        }
    }
}

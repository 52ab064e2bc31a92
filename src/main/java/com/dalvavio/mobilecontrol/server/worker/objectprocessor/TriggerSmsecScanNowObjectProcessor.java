/*
 * Triggers an Android device through the inherited triggerDeviceViaGCM helper with the
 * "smsec_app." prefix, the same call SynchronizationObjectProcessor makes for SmSec-app enrolled
 * devices. For any other platform the method does nothing and leaves the transition's state
 * untouched.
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
@Interceptors({DebugMethodCallInterceptor.class})
public class TriggerSmsecScanNowObjectProcessor extends AbstractObjectProcessor {


    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(Transition transition) {
        Device device = transition.getDevice();
        if (device.getOs().isAndroidPlatform()) {
            triggerDeviceViaGCM(transition, device, "smsec_app.");
        }
    }
}

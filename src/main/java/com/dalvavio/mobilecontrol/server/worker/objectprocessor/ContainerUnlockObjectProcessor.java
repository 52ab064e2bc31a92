/*
 * Handles container-unlock transitions by pushing only Android devices over GCM. For any other
 * platform the method returns without sending anything.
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
public class ContainerUnlockObjectProcessor extends AbstractObjectProcessor {

    // The method-level MANDATORY attribute overrides the class-level NOT_SUPPORTED default, so
    // this method runs only inside the caller's existing transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionSpecific(final Transition transition) {

        final Device device = transition.getDevice();

        // Non-Android devices are skipped without changing the transition's state here.
        if (device.getOs().isAndroidPlatform()) {
            triggerDeviceViaGCM(transition, device);
        }
    }
}

/*
 * Serves as the CentralNotificationService selected by the @BasicCentralNotificationService
 * qualifier, as a stateless EJB whose calls each pass through DebugMethodCallInterceptor; none of
 * its five methods reads its device argument or keeps state between calls.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.central.notifications;

import com.dalvavio.mobilecontrol.server.commons.central.BasicCentralNotificationService;
import com.dalvavio.mobilecontrol.server.commons.central.CentralNotificationResult;
import com.dalvavio.mobilecontrol.server.commons.central.CentralNotificationService;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Central notification service which sends no notifications and reports every request as a failed connection.
 */
@Stateless
@BasicCentralNotificationService
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralNotificationServiceImpl implements CentralNotificationService {

    @Override
    public CentralNotificationResult sendMessageNotification(Device device) {
        return CentralNotificationResult.CONNECTION_FAILED;
    }

    @Override
    public CentralNotificationResult sendNotCompliantPushNotification(Device device) {
        // The compliant and not-compliant variants return the same constant, so the device's
        // compliance state never changes the outcome.
        return CentralNotificationResult.CONNECTION_FAILED;
    }

    @Override
    public CentralNotificationResult sendCompliantPushNotification(Device device) {
        return CentralNotificationResult.CONNECTION_FAILED;
    }

    @Override
    public CentralNotificationResult sendSilentCommandPushNotification(Device device) {
        // Silent command pushes get the same fixed result, and no wake-up is sent from here.
        return CentralNotificationResult.CONNECTION_FAILED;
    }

    @Override
    public CentralNotificationResult sendCertificateHashNotification(Device device) {
        // No certificate hash is computed or sent before returning.
        return CentralNotificationResult.CONNECTION_FAILED;
    }
}

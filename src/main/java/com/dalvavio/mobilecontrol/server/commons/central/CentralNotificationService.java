package com.dalvavio.mobilecontrol.server.commons.central;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * Every send method reports its outcome as a CentralNotificationResult instead of throwing, so
 * callers branch on the returned value.
 */
public interface CentralNotificationService {

    /**
     * Send a MessageNotification command to SPC.
     *
     * @param device A specified device
     * @return the CentralNotificationResult
     */
    CentralNotificationResult sendMessageNotification(Device device);

    /**
     * Send a notCompliant push notification to SPC.
     *
     * @param device A specified device
     * @return the CentralNotificationResult
     */
    CentralNotificationResult sendNotCompliantPushNotification(Device device);

    /**
     * Send a compliant push notification to SPC.
     *
     * @param device A specified device
     * @return the CentralNotificationResult
     */
    CentralNotificationResult sendCompliantPushNotification(Device device);

    /**
     * Send a silent push notification to SPC.
     *
     * @param device A specified device
     * @return the CentralNotificationResult
     */
    CentralNotificationResult sendSilentCommandPushNotification(Device device);

    /**
     * Send a certificateHashNotification to SPC.
     *
     * @param device A specified device
     * @return the CentralNotificationResult
     */
    CentralNotificationResult sendCertificateHashNotification(Device device);

}

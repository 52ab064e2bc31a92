package com.dalvavio.mobilecontrol.server.commons.apns;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * Push operations for a device's app, each returning an AppApnsResult. Callers get results rather
 * than exceptions, so they should check the result to learn whether the send worked.
 */
public interface APNSConnectionManagerForApp
{
    /**
     * sends the user a message notification
     *
     * @param device the device
     * @return APNS result object
     */
    AppApnsResult sendMessageNotification(Device device);

    /**
     * send the user a catalog notification with device non-compliant message
     *
     * @param device the device
     */
    AppApnsResult sendNowNonCompliantPushNotification(Device device);

    /**
     * send the user a catalog notification with device compliant message
     *
     * @param device the device
     */
    AppApnsResult sendNowCompliantPushNotification(Device device);


    /**
     * sends a silent push notification to the artifact application
     *
     * @param device      the recipient
     * @param command     command to transmit
     * @param artifactId  id of the artifact
     * @param devicePolId id of the device policy
     * @return APNS result object
     */
    AppApnsResult sendSilentCommandPushNotification(Device device, String command, Long artifactId, Long devicePolId);

    /**
     * send the user a certificate information notification
     *
     * @param device the device
     */
    AppApnsResult sendCertificateHashNotification(Device device);

    /**
     * send the user a start migration notification
     *
     * @param device the device
     */
    AppApnsResult sendStartMigrationPushNotification(Device device);
}

package com.dalvavio.mobilecontrol.server.commons.apns;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * Push operations for the SmSec app. It mirrors the app interface and adds the user activity
 * verification push, so new app push types usually need adding to both.
 */
public interface APNSConnectionManagerForSmSecApp
{
    /**
     * sends the user a message notification
     *
     * @param device the device
     * @return APNS result object
     */
    AppApnsResult sendMessageNotification(Device device);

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
     * @return APNS result object
     */
    AppApnsResult sendCertificateHashNotification(Device device);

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
     * sends a silent push notification to the artifact application with user activity verification command
     *
     * @param device       the recipient
     * @param verification notification's verification message
     * @return APNS result object
     */
    AppApnsResult sendUserActivityVerificationNotification(Device device, String verification);

    /**
     * send the user a start migration notification
     *
     * @param device the device
     */
    AppApnsResult sendStartMigrationPushNotification(Device device);
}

package com.dalvavio.mobilecontrol.server.commons.taskbundle.android;

/**
 * The different task types for task bundles.
 *
 */
public enum AndroidTaskBundleTaskType {
    /**
     * Enroll Android for Work as profile owner.
     */
    ENROLL_AE_PROFILE_OWNER,
    /**
     * Enroll Android for Work as device owner.
     */
    ENROLL_AE_DEVICE_OWNER,
    /**
     * Enroll Android device as device admin.
     */
    ENROLL_DEVICE_ADMIN,
    /**
     * Enroll Dalvavio Container.
     */
    ENROLL_DALVAVIO_CONTAINER,
    /**
     * Enroll SMSec.
     */
    ENROLL_SMSEC,
    /**
     * Assign the Android for Work policy as profile owner.
     */
    ASSIGN_AE_PROFILE_OWNER_POLICY,
    /**
     * Assign the Android for Work policy as device owner.
     */
    ASSIGN_AE_DEVICE_OWNER_POLICY,
    /**
     * Install the profile on classic or Knox devices as a LockDown profile.
     */
    INSTALL_PROFILE,
    /**
     * Uninstall the profile on classic or Knox devices as a LockDown profile.
     */
    UNINSTALL_PROFILE,
    /**
     * Assign the Dalvavio Container policy to Dalvavio Container devices.
     */
    ASSIGN_DALVAVIO_CONTAINER_POLICY,
    /**
     * Assign the SMSec policy to SMSec devices.
     */
    ASSIGN_SMSEC_POLICY,
    /**
     * Assign Knox policy to Knox devices.
     */
    INSTALL_KNOX_POLICY,
    /**
     * Install a classic app.
     */
    INSTALL_APP,
    /**
     * Uninstall a classic app.
     */
    UNINSTALL_APP,
    /**
     * Install an Android for Work app.
     */
    INSTALL_AE_APP,
    /**
     * Lock the Knox container.
     */
    LOCK_KNOX_CONTAINER,
    /**
     * Unlock the Knox container.
     */
    UNLOCK_KNOX_CONTAINER,
    /**
     * Reset the Knox container password.
     */
    RESET_KNOX_CONTAINER_PASSWORD,
    /**
     * Wipe the Knox container.
     */
    WIPE_KNOX_CONTAINER,
    /**
     * Send a message to the device.
     */
    SEND_MESSAGE,
    /**
     * Trigger SMSec On-Demand scan.
     */
    TRIGGER_SMSEC_SCAN,
    /**
     * Unenroll the device.
     */
    UNENROLL,
    /**
     * Wipe the device.
     */
    WIPE;
}

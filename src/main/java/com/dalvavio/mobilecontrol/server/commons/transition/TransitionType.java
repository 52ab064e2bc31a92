/*
 * Lists the kinds of action a transition can perform. Each is paired with a message key for
 * human-readable text and a camelCase type identifier, and getMessageByIdentifier maps an
 * identifier back to its message key.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

/**
 * Type of transition action
 *
 */
public enum TransitionType {

    /**
     * The first argument is the message key and the second the type identifier; identifiers differ
     * from constant names, so install_app is identified as installApp.
     */
    deassign_app("transition_types_deassign_app", "deassignApp"),

    /**
     * decommission, lock and wipe take message keys with the inv_devices_ prefix instead of
     * transition_types_.
     */
    decommission("inv_devices_decommissionDevice", "decommission"),

    /**
     * TransitionStateHandler checks for enroll when deciding whether to update the SSP state of
     * Windows devices.
     */
    enroll("transition_types_enroll", "enroll"),

    install_app("transition_types_install_app", "installApp"),

    install_profile("transition_types_install_profile", "installProfile"),

    legacy("transition_types_legacy", "legacy"),

    lock("inv_devices_lock", "lock"),

    //Message absenden
    send_msg("transition_types_send_msg", "sendMsg"),
    sync("transition_types_send_sync", "sync"),

    /**
     * Transisiton Bundle
     */
    taskbundle("transition_types_send_taskbundle", "taskbundle"),

    uninstall_app("transition_types_uninstall_app", "uninstallApp"),

    uninstall_profile("transition_types_uninstall_profile", "uninstallProfile"),

    unlock("transition_types_send_unlock", "unlock"),

    wipe("inv_devices_wipe", "wipe"),

    locate("transition_types_locate", "locate"),

    reset_app_protection_password("transition_types_reset_app_protection_password", "resetAppProtectionPassword"),

    airplay("transition_types_airplay", "airplay"),

    container_lock("transition_types_container_lock", "containerLock"),
    container_unlock("transition_types_container_unlock", "containerUnlock"),
    container_reset_password("transition_types_container_reset_password", "containerResetPassword"),
    container_remove_all_settings("transition_types_container_remove_all_settings", "containerRemoveAllSettings"),

    reconfigure_smc_app("transition_types_reconfigure_smc_app", "reconfigureSmcApp"),

    activation_lock_bypass("transition_types_activation_lock_bypass", "activationLockBypass"),

    trigger_smsec_scan_now("transition_types_trigger_smsec_scan_now", "triggerSmsecScanNow"),

    decommission_smsec("transition_types_decommission_smsec", "decommissionSmsec"),

    schedule_os_update("transition_types_schedule_os_update", "scheduleOsUpdate"),

    scream("transition_types_scream", "scream"),

    enable_lost_mode("transition_types_enable_lost_mode", "enableLostMode"),

    disable_lost_mode("transition_types_disable_lost_mode", "disableLostMode"),

    open_teamviewer_session("transition_types_open_teamviewer_session", "openTeamViewerSession"),

    migrate_device("transition_types_migrate_device", "migrateDevice"),

    collect_client_log_files("transition_types_collect_client_log_files", "collectClientLogFiles"),

    unassign_ios_user_policy("transition_types_unassign_ios_user_policy", "unassignIosUserPolicy"),

    /**
     * Its message key uses the errordescr_ prefix rather than transition_types_.
     */
    unknown("errordescr_server_unknown", "unknown");

    // message of the transition type, can be used to create a human readable message.
    private String msgString;

    // identifier to identify the transition type
    private String typeIdentifier;

    /**
     * Enum constructors are implicitly private, so the two strings are fixed per constant.
     */
    private TransitionType(String msgString, String typeIdentifier) {
        this.msgString = msgString;
        this.typeIdentifier = typeIdentifier;
    }

    public String getMessage() {
        return msgString;
    }

    /**
     * Returns the type identifier of a transition type
     *
     * @return the type identifier
     */
    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    /**
     * Returns the message of a transition type searching by identifier
     *
     * @param typeIdentifier identifier of the transition type
     * @return the message, or null if no transition type has this identifier
     */
    public static String getMessageByIdentifier(String typeIdentifier) {
        // Linear scan over values(), which returns a new array on each call; the first constant
        // whose identifier equals the argument wins. The identifiers are all distinct, so
        // "installApp" gives "transition_types_install_app", while "install_app" or null matches
        // nothing and gives null.
        for (TransitionType typeTmp : TransitionType.values()) {
            if (typeTmp.getTypeIdentifier().equals(typeIdentifier)) {
                return typeTmp.getMessage();
            }
        }
        return null;
    }
}

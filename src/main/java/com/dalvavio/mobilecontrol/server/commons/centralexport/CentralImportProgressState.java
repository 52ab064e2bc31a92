/*
 * Lists the states an import run can report, each tied to a fixed message string returned by
 * getMessage; UNKNOWN is the constant the converter names as its unknown value.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

public enum CentralImportProgressState {
    FILE_NOT_UPLOADED( "central_import_file_not_uploaded" ),
    FILE_UPLOADED( "central_import_file_uploaded" ),
    MESSAGE_SENT( "central_import_message_sent" ),
    STARTED( "central_import_started" ),
    DEVICE_GROUPS_DONE( "central_import_device_groups_done" ),
    PROFILES_DONE( "central_import_profiles_done" ),
    TASK_BUNDLES_DONE( "central_import_task_bundles_done" ),
    APPS_DONE( "central_import_apps_done" ),
    APPGROUPS_DONE( "central_import_app_groups_done" ),
    COMPLIANCE_RULES_DONE( "central_import_compliance_policies_done" ),
    SYSTEM_SETTINGS_DONE( "central_import_system_settings_done" ),
    FINISHED( "central_import_finished" ),
    FAILED( "central_import_failed" ),
    FAILED_TO_RESOLVE_USER_GROUPS("central_import_failed_to_resolve_user_groups"),
    UNKNOWN( "central_import_unknown" );

    /**
     * Assigned once in the constructor and never changed afterwards, since no setter exists.
     */
    private String message;

    CentralImportProgressState( String message ) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}

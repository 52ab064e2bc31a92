package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Enumeration to map the current state of an export progress.
 *
 */
public enum CentralExportProgressState {

    /**
     * The export procedure has not yet been confirmed by the user. Not running yet.
     */
    WELCOME_NOT_CONFIRMED("central_export_welcome_not_confirmed", false, false, false),

    /**
     * The active technical pre condition check has failed. Not running yet.
     */
    PRECONDITION_CHECK_FAILED("central_export_precondition_check_failed", false, false, false),

    /**
     * The export of the selected configuration has been started.
     */
    STARTED("central_export_started", false, false, false),

    /**
     * The app groups have been exported.
     */
    APPGROUPS_DONE("central_export_app_groups_done", false, false, false),

    /**
     * The profiles and policies have been exported.
     */
    PROFILES_DONE("central_export_profiles_done", false, false, false),

    /**
     * The compliance policies have been exported.
     */
    COMPLIANCE_RULES_DONE("central_export_compliance_policies_done", false, false, false),

    /**
     * The device groups have been exported.
     */
    DEVICE_GROUPS_DONE("central_export_device_groups_done", false, false, false),

    /**
     * The apps have been exported.
     */
    APPS_DONE("central_export_apps_done", false, false, false),

    /**
     * The task bundles have been exported.
     */
    TASK_BUNDLES_DONE("central_export_task_bundles_done", false, false, false),

    /**
     * The system settings have been exported.
     */
    SYSTEM_SETTINGS_DONE("central_export_system_settings_done", false, false, false),

    /**
     * The source system has not been setup in Central yet. Not running yet.
     */
    NEEDS_COPY_FROM_SUPERADMIN("central_export_needs_copy_from_superadmin", false, false, false),

    /**
     * The source system is currently being copied in Central. Not running yet.
     */
    COPY_FROM_SUPERADMIN_IN_PROGRESS("central_export_copy_from_superadmin_in_progress", false, false, false),

    /**
     * Copying the source system in Central has failed. Not running yet.
     */
    COPY_FROM_SUPERADMIN_FAILED("central_export_copy_from_superadmin_failed", false, false, false),

    /**
     * The app binaries of the source system need to be copied again.
     */
    NEEDS_COPY_OF_APP_BINARIES_FROM_SUPERADMIN("central_export_needs_copy_of_app_binaries_from_superadmin", false, false, false),

    /**
     * The source system has been setup in Central. Not running yet.
     */
    SOURCE_SYSTEM_CLEAN("central_export_source_system_is_clean", false, false, false),

    /**
     * The target file has not yet been uploaded. Not running yet.
     */
    TARGET_FILE_NOT_UPLOADED("central_export_target_file_not_uploaded", false, false, false),

    /**
     * The target file has successfully been uploaded but not yet validated. Not running yet.
     */
    TARGET_FILE_UPLOADED("central_export_target_file_uploaded", false, false, false),

    /**
     * The target file has been uploaded, but a connection error occurred. Not running yet.
     */
    TARGET_FILE_UPLOADED_CONNECTION_ERROR("central_export_target_file_uploaded_connection_error", false, false, false),

    /**
     * There has been no migration so far.
     */
    NOT_STARTED("central_export_not_started", true, false, true),

    /**
     * The data is being transferred to Central.
     */
    TRANSFERING_DATA("central_export_transfering_data", true, false, true),

    /**
     * The tokens are being transferred to Central.
     */
    TRANSFERING_TOKEN("central_export_transfering_tokens", true, false, true),

    /**
     * The token transfer has failed.
     */
    TRANSFERING_TOKEN_FAILED("central_export_transfering_tokens_failed", true, false, true),
    
    /**
     * Missing binaries are being uploaded.
     */
    TRANSFERING_BINARIES("central_export_data_transfered", true, false, true),

    /**
     * Waiting after a failed binary upload.
     */
    WAIT_FOR_FAILED_BINARY_UPLOAD("central_export_data_transfered", true, false, true),
    		
    /**
     * Waiting for the DEP synchronization.
     */
    WAIT_FOR_DEP_SYNC("central_export_wait_for_dep_sync", true, false, true),

    /**
     * Devices are being migrated.
     */
    MIGRATE_DEVICES("central_export_migrate_devices", true, true, true),

    /**
     * The migration has successfully been completed.
     */
    FINISHED("central_export_finished", false, true, false),

    /**
     * An unexpected error occurred during the migration.
     */
    FAILED("central_export_failed", true, false, false),

    /**
     * Used when migration failed due wrong credentials
     */
    FAILED_UNAUTHORIZED("central_export_failed_unauthorized", false, false, false),

    /**
     * Used when an unknown status was read from the database.
     */
    UNKNOWN("central_export_unknown", false, false, false);

    /**
     * the message to display for the named state
     */
    private String message;

    /**
     * true if state should be used for polling in migrate step
     */
    private boolean pollInMigrate;

    /**
     * true if state should be used for allowing all EAS traffic
     */
    private boolean easAllowAllTraffic;

    /**
     * true if state means, that a migration is in active
     */
    private boolean activeMigrationState;

    /**
     * Flags are fixed per constant: pollInMigrate selects states polled by the migrate step,
     * easAllowAllTraffic opens all EAS traffic, activeMigrationState marks a running migration.
     */
    CentralExportProgressState(String message, boolean pollInMigrate, boolean easAllowAllTraffic, boolean activeMigrationState) {
        this.message = message;
        this.pollInMigrate = pollInMigrate;
        this.easAllowAllTraffic = easAllowAllTraffic;
        this.activeMigrationState = activeMigrationState;
    }

    /**
     * message text
     */
    public String getMessage() {
        // Returns the message key given to the constant, not display text; TRANSFERING_BINARIES
        // and WAIT_FOR_FAILED_BINARY_UPLOAD share the same key.
        return message;
    }

    /**
     * all states that should be used to poll for the migration wizard.
     */
    public static List<CentralExportProgressState> getPollingStatesForMigrateStep() {
        // Follows declaration order, so the list runs NOT_STARTED through MIGRATE_DEVICES, then
        // FAILED. FINISHED is excluded because its pollInMigrate is false.
        return Stream.of(CentralExportProgressState.values())
                .filter(s -> s.pollInMigrate)
                .collect(Collectors.toList());
    }

    /**
     * all states for which allowing all EAS traffic must be activated
     */
    public static List<CentralExportProgressState> getStatesForEasAllowTraffic() {
        // Only MIGRATE_DEVICES and FINISHED carry this flag, so EAS traffic stays open once
        // devices start migrating and after a successful finish.
        return Stream.of(CentralExportProgressState.values())
                .filter(s -> s.easAllowAllTraffic)
                .collect(Collectors.toList());
    }

    /**
     * NOT_STARTED through MIGRATE_DEVICES count as active; FAILED, FINISHED, UNKNOWN and every
     * pre-transfer state do not. Adding a constant needs a deliberate choice of all three flags.
     */
    public static List<CentralExportProgressState> getStatesForActiveMigration() {
        return Stream.of(CentralExportProgressState.values())
                .filter(s -> s.activeMigrationState)
                .collect(Collectors.toList());
    }
}

/*
 * String constants naming user property keys. UserUtils uses the two Google keys to tell a
 * managed-domain account (user id set, account identifier blank) from an EMM-managed one (both
 * set).
 */
package com.dalvavio.mobilecontrol.server.commons.user;

public class UserPropertyKeys {

    private UserPropertyKeys() {
        // Constants holder only, not instantiable
    }

    public static final String PWD_FAILED_LOGIN_COUNT = "pwd_failed_login_count";

    public static final String SGN_KEYRING_SYNC = "sgn_keyring_sync";

    public static final String GOOGLE_USER_ID = "google_user_id";

    public static final String GOOGLE_USER_ACCOUNT_ID = "google_user_account_identifier";

    public static final String GOOGLE_USER_PRIMARY_EMAIL = "google_user_primary_email";

    public static final String CENTRAL_EXPORT_MIGRATION_FLAG = "CentralExportMigrationFlag";

    public static final String CENTRAL_IMPORT_MIGRATION_FLAG = "CentralImportMigrationFlag";
}

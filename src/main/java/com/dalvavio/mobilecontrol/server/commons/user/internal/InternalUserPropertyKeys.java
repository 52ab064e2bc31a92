package com.dalvavio.mobilecontrol.server.commons.user.internal;

/**
 * Collection of Keys in the property-Table which are used in the management server.
 */
public class InternalUserPropertyKeys {
    /**
     * These values are stored as keys in the property table, so renaming one breaks lookup of rows
     * already written under the old key.
     */
    public static final String PASSWORD_RESET_TOKEN = "resetToken";
    public static final String PWD_NEEDS_CHANGE = "pwd_needs_change";
    public static final String PWD_LAST_CHANGE = "pwd_last_change";
    public static final String PWD_PREVIOUS_PASSWORDS = "pwd_previous_passwords";
    public static final String LEGACY_MIGRATION_LOGIN = "legacy_migration_login";
    public static final String LEGACY_MIGRATION_SALT = "legacy_migration_salt";

    /**
     * Holds constants only and is never instantiated.
     */
    private InternalUserPropertyKeys() {

    }
}

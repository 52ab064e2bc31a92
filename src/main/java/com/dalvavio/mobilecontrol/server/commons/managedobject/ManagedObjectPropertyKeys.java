/*
 * Defines the string keys under which managed-object properties are stored, plus two lists that
 * group the keys holding app reputation IDs. Every key is a compile-time constant, so it is
 * inlined wherever it is used. The only state built at runtime is the two lists, which are created
 * once when the class loads, in declaration order. The second list is filtered from the first, so
 * the first must already be set when the second is built.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.Size;

public class ManagedObjectPropertyKeys {
    /**
     * Key strings are case-sensitive and do not follow the constant names. For example,
     * SYSTEMID_REF maps to "SystemId". Always look a property up through the constant, never
     * through a string built from the name.
     */
    public static final String APP_RECOMMENDEDSTATUS = "AppRecommendedStatus";
    public static final String SYSTEMID_REF = "SystemId";
    public static final String IOSMANAGEDAPP_CONFIGURATION = "iOSManagedAppConfiguration";
    public static final String IOSMANAGEDAPP_VPNUUID = "iOSManagedAppVpnUUID";
    public static final String ANDROIDAPP_CONTAINERONLYINSTALL = "AndroidAppContainerOnlyInstall"; // android app container only install

    // id of the app reputation assigned to the app
    public static final String APP_REPUTATION_FOR_APP_CONTROL = "AppReputationIdForAppControl";
    /**
     * Each APP_REPUTATION_FOR_* key must also be added by hand to APP_REPUTATION_ID_PROPERTIES
     * below. Nothing checks that list against these constants, so a key left out there is silently
     * missing from both lists.
     */
    public static final String APP_REPUTATION_FOR_APP_PROTECTION = "AppReputationIdForAppProtection";
    public static final String APP_REPUTATION_FOR_SMSEC = "AppReputationIdForSmSec";
    /**
     * The stored strings do not share one pattern. This one is
     * "AppReputationIdContainerBlackWhiteList" with no "For", while its neighbours use
     * "AppReputationIdFor...". Keys therefore cannot be rebuilt by joining a prefix and a suffix.
     */
    public static final String APP_REPUTATION_FOR_CONTAINER_BLACK_WHITE_LIST = "AppReputationIdContainerBlackWhiteList";

    public static final String APP_REPUTATION_FOR_APP_RESTRICTIONS = "AppReputationIdForAppRestrictions";

    public static final String APP_REPUTATION_FOR_RESTRICTIONS_BLACK_WHITE_LIST = "AppReputationIdRestrictionsBlackWhiteList";
    /** Delimits items in the network usage rules for an iOS app. */
    public static final String NETWORKUSAGE_DELIMITER = ";";

    /**
     * AppReputationId item(s) for the network usage rules.
     */
    public static final String APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES = "AppReputationIdIosNetworkUsageRules";

    /**
     * AppReputationId item(s) for the ios key woth restricion values
     */
    public static final String APP_REPUTATION_FOR_IOS_RESTRICTIONS_BLACK_WHITE_LIST = "AppReputationIdIosRestrictionsBlackWhiteList";

    public static final String APP_REPUTATION_FOR_AFW_PERMITTED_ACCESSIBILITY_SERVICES = "AppReputationIdAfwPermittedAccessibilityServices";

    public static final String APP_REPUTATION_FOR_AFW_KIOSK_MODE = "AppReputationIdAfwKioskMode";

    public static final String APP_REPUTATION_FOR_MACOS_FIREWALL_ALLOWED_CONNECTIONS = "AppReputationIdMacosFirewallAllowedConnections";
    public static final String APP_REPUTATION_FOR_MACOS_FIREWALL_FORBIDDEN_CONNECTIONS = "AppReputationIdMacosFirewallForbiddenConnections";

    /**
     * The stored values here begin with a different prefix than the constant names. Search for the
     * value string, not the constant name, when tracing these keys in stored data.
     */
    public static final String SOPHOSCONTAINER_SMSEC_CONFIGURED = "DalvavioContainerSmsecConfigured";
    public static final String SOPHOSCONTAINER_SSE_CONFIGURED = "DalvavioContainerSseConfigured";
    public static final String SOPHOSCONTAINER_SSW_CONFIGURED = "DalvavioContainerSswConfigured";
    public static final String SOPHOSCONTAINER_SSB_CONFIGURED = "DalvavioContainerSsbConfigured";
    public static final String SOPHOSCONTAINER_GENERAL_CONFIGURED = "DalvavioContainerGeneralConfigured";

    public static final String CLOUD_MIGRATION_FRAGMENT_TYPE = "CloudMigrationFragmentType";
    public static final String CLOUD_MIGRATION_PARENT_POLICY_IDENTIFIER = "CloudMigrationParentPolicyIdentifier";

    @Size(max = LengthValidationConstants.MAX_AFW_APP_RESTRICTIONS_LENGTH)
    public static final String ANDROID_FOR_WORK_APP_RESTRICTIONS_CONFIG = "AndroidForWorkAppRestrictionsConfig";

    @Size(max = LengthValidationConstants.MAX_AFW_APP_RESTRICTIONS_LENGTH)
    public static final String ANDROID_FOR_WORK_APP_RESTRICTIONS_SCHEMA = "AndroidForWorkAppRestrictionsSchema";

    public static final String ANDROID_FOR_WORK_APP_RESTRICTIONS_SCHEMA_ENABLED = "AndroidForWorkAppRestrictionsSchemaEnabled";
    public static final String ANDROID_FOR_WORK_APP_RESTRICTIONS_SCHEMA_AVAILABLE = "AndroidForWorkAppRestrictionsSchemaAvailable";
    public static final String ANDROID_FOR_WORK_APP_RESTRICTIONS_SCHEMA_REMOVE_ON_NEXT_SYNC = "AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync";

    private ManagedObjectPropertyKeys() {
        // Empty; prevent instantiation
    }

    /**
     * Lists all 12 AppReputationId keys declared above, in declaration order. Arrays.asList gives
     * a fixed-size list, and the unmodifiable wrapper also blocks element replacement, so callers
     * can read it but cannot change it.
     */
    public static final List<String> APP_REPUTATION_ID_PROPERTIES = Collections.unmodifiableList(
            Arrays.asList(
                    APP_REPUTATION_FOR_APP_CONTROL
                    , APP_REPUTATION_FOR_APP_PROTECTION
                    , APP_REPUTATION_FOR_SMSEC
                    , APP_REPUTATION_FOR_CONTAINER_BLACK_WHITE_LIST
                    , APP_REPUTATION_FOR_APP_RESTRICTIONS
                    , APP_REPUTATION_FOR_RESTRICTIONS_BLACK_WHITE_LIST
                    , APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES
                    , APP_REPUTATION_FOR_IOS_RESTRICTIONS_BLACK_WHITE_LIST
                    , APP_REPUTATION_FOR_AFW_PERMITTED_ACCESSIBILITY_SERVICES
                    , APP_REPUTATION_FOR_AFW_KIOSK_MODE
                    , APP_REPUTATION_FOR_MACOS_FIREWALL_ALLOWED_CONNECTIONS
                    , APP_REPUTATION_FOR_MACOS_FIREWALL_FORBIDDEN_CONNECTIONS));

    /**
     * Static fields initialise in textual order. This field must stay below
     * APP_REPUTATION_ID_PROPERTIES, or the stream would run on a null list and class loading would
     * fail. The filter drops only the network usage rules key, whose value can hold several items
     * separated by NETWORKUSAGE_DELIMITER. That leaves 11 keys in their original order.
     */
    public static final List<String> APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY = Collections.unmodifiableList(
            APP_REPUTATION_ID_PROPERTIES.stream()
                    .filter(key -> !APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES.equals(key))
                    .collect(Collectors.toList()));

    /**
     * The derived keys are constant concatenations, so PROFILE_CERT_EXPIRY_ROOT is
     * "ProfileCertExpiryRoot" and PROFILE_CERT_EXPIRY_CLIENT is "ProfileCertExpiryClient".
     * Changing the prefix renames both stored keys.
     */
    public static final String PROFILE_CERT_EXPIRY_PREFIX           = "ProfileCertExpiry";
    public static final String PROFILE_CERT_EXPIRY_ROOT             = PROFILE_CERT_EXPIRY_PREFIX + "Root";
    public static final String PROFILE_CERT_EXPIRY_CLIENT           = PROFILE_CERT_EXPIRY_PREFIX + "Client";
    public static final String PER_APP_VPN_INFO                     = "PerAppVpnInfo";

    public static final String SHA_256_FILE_HASH = "SHA256FileHash";
    public static final String WINDOWS_DESKTOP_MSI_INSTALL_COMMAND_LINE = "WinDesktopMsiCommandLine";

    public static final String WINDOWS_FAMILY_NAME = "WindowsFamilyName";
    public static final String WINDOWS_SKUID = "WindowsSkuid";

    public static final String SCEP_RENEWAL_DURATION = "ScepRenewalDuration";
    public static final String MACOS_PKG_ADDITIONAL_ITEMS = "MacOsPkgAdditionalItems";

    public static final String IOS_SMSEC_POLICY_CONTAINS_WEB_FILTERING = "IosSmSecPolicyContainsWebFiltering";

    public static final String CENTRAL_EXPORT_MIGRATION_FLAG = "CentralExportMigrationFlag";
    public static final String CENTRAL_EXPORT_MIGRATION_FLAG_PREFIX = "Migrated";

    public static final String CENTRAL_IMPORT_MIGRATION_FLAG = "CentralImportMigrationFlag";

    public static final String CENTRAL_EXPORT_NEEDS_COPY_OF_BINARY_FROM_SUPERADMIN = "CentralExportNeedsCopyOfBinaryFromSuperadmin";
    public static final String CENTRAL_EXPORT_MIGRATE_BINARY_ATTEMPTS = "CentralExportMigrateBinaryAttempts";
    public static final String CENTRAL_EXPORT_MIGRATE_BINARY_FAILED_MARKER = "CentralExportMigrateBinaryFailedMarker";

    public static final String POLICY_PASSCODE_SETTINGS_CONFIGURED = "PolicyPasscodeSettingsConfigured";
}

/*
 * Catalog of the compliance criterion keys. Each constant is bound at construction to a violation
 * severity and to five flags. The flags say whether the criterion applies under container-only and
 * smsec-only modes on Android and iOS, and under iOS user enrollment. All data passes through one
 * positional constructor, is read back through getters, and is never changed afterwards. The
 * converter in this package offers these constants to JPA, with unknown as the fallback, and three
 * app-list criteria are grouped in a fixed set.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import static com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH;
import static com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW;
import static com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;

import java.util.Set;

/**
 * Constants are grouped only by their name prefixes general_, android_, ios_, wp_, wd_, macos_ and
 * chrome_, and no field records a platform.
 */
public enum ComplianceCriteriaType {
    /**
     * Arguments are positional in constructor order: severity, then container-only Android,
     * smsec-only Android, container-only iOS, smsec-only iOS and iOS user enrollment. Swapping two
     * booleans still compiles but changes the meaning. Here all five flags are true, so the
     * criterion counts as compatible in every mode.
     */
    general_managed(NOT_COMPLIANT_SEVERITY_LOW, true, true, true, true, true),

    general_min_osversion(NOT_COMPLIANT_SEVERITY_MEDIUM, true, true, true, true, true),
    general_max_osversion(NOT_COMPLIANT_SEVERITY_MEDIUM, true, true, true, true, true),
    /**
     * Worked example of the flag order: container-only Android true, smsec-only Android false,
     * container-only iOS true, smsec-only iOS false, iOS user enrollment true.
     */
    general_min_clientversion(NOT_COMPLIANT_SEVERITY_MEDIUM, true, false, true, false, true),

    general_max_client_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, true),

    general_blacklisted_apps(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    general_whitelisted_apps(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    general_mandatory_apps(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, true),

    general_passcode_present(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, true),
    general_data_roaming_enabled(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, false),
    general_voice_roaming_enabled(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, true),

    general_smsec_max_scan_gap(NOT_COMPLIANT_SEVERITY_LOW, true, true, true, false, true),

    general_smsec_malware_allowed(NOT_COMPLIANT_SEVERITY_HIGH, true, true, true, false, true),
    general_smsec_suspicious_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, true, true, true, false, true),
    general_smsec_unwanted_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, true, true, true, false, true),

    general_smsec_usage_access(NOT_COMPLIANT_SEVERITY_LOW, true, true, true, false, true),

    general_container_active(NOT_COMPLIANT_SEVERITY_LOW, true, false, true, false, true),

    general_max_smsec_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, true, true, true, true, true),

    general_3rdparty_profiles_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    general_nonstore_apps_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, true),
    
    general_policy_integrity(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, true),

    // Deprecated compliance criterion
    @Deprecated
    general_dalvavio_av_endpoint_enabled(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, true),

    /**
     * The iOS flags are set independently of the name prefix: this Android-prefixed criterion
     * reports true for both iOS mode flags.
     */
    android_root_allowed(NOT_COMPLIANT_SEVERITY_HIGH, true, true, true, true, false),
    android_nonmarket_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, true, false, false, false, false),

    android_encryption_active(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    android_adb_allowed(NOT_COMPLIANT_SEVERITY_HIGH, true, false, false, false, false),
    android_usage_access(NOT_COMPLIANT_SEVERITY_LOW, true, false, false, false, false),
    android_safetynet_integrity_check_required(NOT_COMPLIANT_SEVERITY_HIGH, true, true, false, false, false),
    android_device_administrator_management_allowed(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),

    ios_jailbreak_allowed(NOT_COMPLIANT_SEVERITY_HIGH, true, false, true, true, true),
    ios_max_app_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, true, false, true, false, true),
    ios_mandatory_profiles(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, true),
    ios_encryption_active(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, true),
    ios_app_locate_active(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, true),
    ios_mandatory_os_update(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    ios_unmanaged_nonstore_app_installed(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    /**
     * Compatible with container-only and smsec-only iOS but with neither Android mode nor iOS user
     * enrollment.
     */
    ios_app_web_filtering_active(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, true, true, false),

    wp_max_app_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, false),
    wp_encryption_active(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    wd_encryption_active(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    wd_defender_enabled(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    wd_defender_computer_state_clean(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    wd_defender_signature_up_to_date(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    @Deprecated
    wd_max_app_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, false),
    macos_encryption_active(NOT_COMPLIANT_SEVERITY_HIGH, false, false, false, false, false),
    macos_firewall_enabled(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    macos_sys_integrity_protection_enabled(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    macos_security_updates_enabled(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    @Deprecated
    macos_max_app_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, false),

    chrome_min_extension_version(NOT_COMPLIANT_SEVERITY_MEDIUM, false, false, false, false, false),
    chrome_max_extension_sync_gap(NOT_COMPLIANT_SEVERITY_LOW, false, false, false, false, false),

    // Default entry when nothing else matches
    unknown(ComplianceViolationSeverity.UNKNOWN, false, false, false, false, false);

    /**
     * Guava immutable enum set holding exactly the three app-list criteria. It cannot be modified
     * at runtime, and it iterates in declaration order.
     */
    public static final Set<ComplianceCriteriaType> COMPLIANCE_CRITERIA_APP_TYPE_LIST =
            Sets.immutableEnumSet(
                    general_blacklisted_apps,
                    general_whitelisted_apps,
                    general_mandatory_apps);

    /**
     * Severity reported for a violation of this criterion; unknown carries
     * ComplianceViolationSeverity.UNKNOWN instead of one of the graded levels.
     */
    private ComplianceViolationSeverity severity;
    /**
     * Each flag is assigned only in the constructor, and enum constants are singletons, so every
     * reader of a given constant sees the same value.
     */
    private boolean containerOnlyModeCompatibleAndroid;
    private boolean smsecOnlyModeCompatibleAndroid;
    private boolean containerOnlyModeCompatibleIos;
    private boolean smsecOnlyModeCompatibleIos;
    private boolean userEnrollmentCompatibleIos;

    /**
     * Enum constructors are implicitly private, so these values can come only from the constant
     * declarations above.
     */
    ComplianceCriteriaType(ComplianceViolationSeverity severity,
                           boolean containerOnlyModeCompatibleAndroid,
                           boolean smsecOnlyModeCompatibleAndroid, boolean containerOnlyModeCompatibleIos,
                           boolean smsecOnlyModeCompatibleIos, boolean userEnrollmentCompatibleIos) {
        this.severity = severity;
        this.containerOnlyModeCompatibleAndroid = containerOnlyModeCompatibleAndroid;
        this.smsecOnlyModeCompatibleAndroid = smsecOnlyModeCompatibleAndroid;
        this.containerOnlyModeCompatibleIos = containerOnlyModeCompatibleIos;
        this.smsecOnlyModeCompatibleIos = smsecOnlyModeCompatibleIos;
        this.userEnrollmentCompatibleIos = userEnrollmentCompatibleIos;
    }

    public ComplianceViolationSeverity getSeverity() {
        return severity;
    }

    /**
     * Each getter returns its stored flag unchanged; for unknown every flag is false.
     */
    public boolean isContainerOnlyModeCompatibleAndroid() {
        return containerOnlyModeCompatibleAndroid;
    }

    public boolean isSmsecOnlyModeCompatibleAndroid() {
        return smsecOnlyModeCompatibleAndroid;
    }

    public boolean isContainerOnlyModeCompatibleIos() {
        return containerOnlyModeCompatibleIos;
    }

    public boolean isSmsecOnlyModeCompatibleIos() {
        return smsecOnlyModeCompatibleIos;
    }

    public boolean isUserEnrollmentCompatibleIos() {
        return userEnrollmentCompatibleIos;
    }
}

/*
 * Resolves user-facing texts from the messages.core_messages resource bundle for one locale and
 * fills their numbered placeholders. An instance picks its bundle once in the constructor, falling
 * back to English, and every instance method reads that bundle: plain lookups, placeholder
 * substitution, compliance criterion display names, date patterns and the server time zone. The
 * static mapEventHistoryTypeToDescription works differently: it takes a caller-supplied
 * key-to-text function and switches on the event type. It then hands the base text to a
 * type-specific generator, which checks the event subclass and fills {0}, {1} and so on with event
 * fields and localized dates. Placeholders are replaced literally with String.replace rather than
 * through MessageFormat.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwClientConnectionErrorEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwRequiredAppNotApprovedEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.AfwUnapprovedAppUsedInOtherObjectEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ComplianceViolationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceCertExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceTaskEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.DeviceUnenrollmentEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ManInTheMiddleAttackEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.PlaceholderMissingEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.ProfileCertExpirationEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.SmSecEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.VppMultiUserInviteFailedEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.WebFilteringEventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.json.ManInTheMiddleAttackEventDetailsJson;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ManInTheMiddleAttackingType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Some tools to simplify handling of messages methods/method calls are
 * provided. This class uses always the core_messages resource file.
 *
 */
public class MessageUtils {
    /**
     * Base name passed to ResourceBundle.getBundle; in dotted form it resolves to core_messages in
     * the messages package, together with its locale-suffixed variants.
     */
    public static final String MESSAGE_BUNDLE = "messages.core_messages";
    /**
     * Placed on both sides of an unresolved key so that a missing translation shows up as text
     * instead of raising an exception; the surrounding spaces are part of the marker.
     */
    public static final String MISSING_MESSAGE_MARKER = " MISSING ";


    // common
    public static final String MSG_COULD_NOT_FIND = "could_not_find";
    public static final String MSG_COULD_NOT_SAVE = "could_not_save";
    public static final String MSG_ERROR_OCCURED = "error_occurred";
    /**
     * Unlike the other keys, this one is the dotted JSF standard message identifier for a missing
     * required input value.
     */
    public static final String MSG_PF_INPUT_REQUIRED = "javax.faces.component.UIInput.REQUIRED";

    /**
     * The compliance keys below are looked up by mapCriteriaKeyToDisplayName. The string value,
     * not the constant name, must exist in the bundle, and several values differ from their names,
     * such as POLICY_TAMPERING_DETECTED resolving to compliance_violation_policy_integrity.
     */
    public static final String MSG_APP_IDENTIFIER_ALREADY_EXISTS = "app_identifier_already_exists";
    /**
     * Template for criteria that have no branch in mapCriteriaKeyToDisplayName; its {0} receives
     * String.valueOf of the criterion, which is "null" for a null argument.
     */
    public static final String MSG_COMPLIANCE_VIOLATION_UNKNOWN_CRITERIA_TYPE = "compliance_violation_unknown_criteria_type";
    public static final String MSG_COMPLIANCE_VIOLATION_LOCATION_FEATURE_NOT_ACTIVE = "compliance_violation_location_feature_not_active";
    public static final String MSG_COMPLIANCE_VIOLATION_ANDROID_DEBUG_BRIDGE_ENABLED = "compliance_violation_android_debug_bridge_enabled";
    public static final String MSG_COMPLIANCE_VIOLATION_UNWANTED_APP_DETECTED = "compliance_violation_unwanted_app_detected";
    public static final String MSG_COMPLIANCE_VIOLATION_SUSPICIOUS_APP_DETECTED = "compliance_violation_suspicious_app_detected";
    public static final String MSG_COMPLIANCE_VIOLATION_SMSEC_SCAN_GAP_TOO_LARGE = "compliance_violation_smsec_scan_gap_too_large";
    public static final String MSG_COMPLIANCE_VIOLATION_SMSEC_SYNC_GAP_TOO_LARGE = "compliance_violation_smsec_sync_gap_too_large";
    public static final String MSG_COMPLIANCE_VIOLATION_MALWARE_DETECTED = "compliance_violation_malware_detected";
    public static final String MSG_COMPLIANCE_VIOLATION_APP_NOT_WHITELISTED = "compliance_violation_app_not_whitelisted";
    public static final String MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE = "compliance_violation_app_sync_gap_too_large";
    public static final String MSG_COMPLIANCE_VIOLATION_IOS_WEBFILTERING_NOT_TURNED_ON = "compliance_violation_webfiltering_not_turned_on";
    public static final String MSG_COMPLIANCE_VIOLATION_MANDATORY_IOS_PROFILE_NOT_INSTALLED = "compliance_violation_mandatory_ios_profile_not_installed";
    public static final String MSG_COMPLIANCE_VIOLATION_JAILBREAK_DETECTED = "compliance_violation_jailbreak_detected";
    public static final String MSG_COMPLIANCE_VIOLATION_ROOT_RIGHTS_DETECTED = "compliance_violation_root_rights_detected";
    public static final String MSG_COMPLIANCE_VIOLATION_FAILED_SAFETYNET_INTEGRITY_CHECK_DETECTED = "compliance_violation_android_safetynet_integrity_check";
    public static final String MSG_COMPLIANCE_VIOLATION_NON_MARKET_APPS_ALLOWED = "compliance_violation_non_market_apps_allowed";
    public static final String MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE = "compliance_violation_encryption_not_active";
    public static final String MSG_COMPLIANCE_VIOLATION_VOICE_ROAMING_ACTIVE = "compliance_violation_voice_roaming_active";
    public static final String MSG_COMPLIANCE_VIOLATION_NO_PASSCODE_PRESENT = "compliance_violation_no_passcode_present";
    public static final String MSG_COMPLIANCE_VIOLATION_OS_VERSION_TOO_LOW = "compliance_violation_os_version_too_low";
    public static final String MSG_COMPLIANCE_VIOLATION_POLICY_TAMPERING_DETECTED = "compliance_violation_policy_integrity";
    public static final String MSG_COMPLIANCE_VIOLATION_CLIENT_VERSION_TOO_LOW = "compliance_violation_client_version_too_low";
    public static final String MSG_COMPLIANCE_VIOLATION_SYNC_GAP_TOO_LARGE = "compliance_violation_sync_gap_too_large";
    public static final String MSG_COMPLIANCE_VIOLATION_MANDATORY_APP_NOT_INSTALLED = "compliance_violation_mandatory_app_not_installed";
    public static final String MSG_COMPLIANCE_VIOLATION_NOT_MANAGED = "compliance_violation_not_managed";
    public static final String MSG_COMPLIANCE_VIOLATION_DATA_ROAMING_ACTIVE = "compliance_violation_data_roaming_active";
    public static final String MSG_COMPLIANCE_VIOLATION_FOUND_BLACKLISTED_APP = "compliance_violation_found_blacklisted_app";
    public static final String MSG_COMPLIANCE_VIOLATION_CONTAINER_ACTIVE = "compliance_violation_container_active";
    public static final String MSG_COMPLIANCE_VIOLATION_MAX_OSVERSION = "compliance_violation_os_version_too_high";
    public static final String MSG_COMPLIANCE_VIOLATION_ANDROID_USAGE_ACCESS = "compliance_violation_android_usage_access_not_active";
    public static final String MSG_COMPLIANCE_VIOLATION_SMSEC_USAGE_ACCESS = "compliance_violation_smsec_usage_access_not_active";
    public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_COMPUTER_STATE_NOT_CLEAN = "compliance_violation_windowsdesktop_defender_computer_state_not_clean";
    public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_SIGNATURES_NOT_UP_TO_DATE = "compliance_violation_windowsdesktop_defender_signatures_not_up_to_date";
    public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_TURNED_OFF = "compliance_violation_windowsdesktop_defender_turned_off";
    /**
     * These macOS and Chrome keys start with violation_ rather than compliance_violation_, so the
     * bundle entries must be named the same way.
     */
    public static final String MSG_COMPLIANCE_VIOLATION_MACOS_FIREWALL_ENABLED = "violation_macos_firewall_enabled";
    public static final String MSG_COMPLIANCE_VIOLATION_MACOS_ENCRYPTION_ACTIVE = "violation_macos_encryption_active";
    public static final String MSG_COMPLIANCE_VIOLATION_MACOS_SYS_INTEGRITY_PROTECTION_ENABLED = "violation_macos_sys_integrity_protection_enabled";
    public static final String MSG_COMPLIANCE_VIOLATION_MACOS_SECURITY_UPDATES_ENABLED = "violation_macos_security_updates_enabled";
    public static final String MSG_COMPLIANCE_VIOLATION_CHROME_MAX_EXTENSION_SYNC_GAP = "violation_chrome_max_extension_sync_gap";
    public static final String MSG_COMPLIANCE_VIOLATION_CHROME_MIN_EXTENSION_VERSION = "violation_chrome_min_extension_version";
    public static final String MSG_CONFIG_ANDROID_EDITCONFIGURATION_GENERALRESTRICTIONS = "config_android_editConfiguration_generalRestrictions";
    public static final String MSG_CONFIG_ANDROID_EDITCONFIGURATION_WIFI_EAPPEAP = "config_android_editConfiguration_wifi_eapPeap";
    public static final String MSG_CONFIG_ANDROID_EDITCONFIGURATION_WIFI_EAPTLS = "config_android_editConfiguration_wifi_eapTls";
    public static final String MSG_CONFIG_ANDROID_EDITCONFIGURATION_WIFI_EAPTTLS = "config_android_editConfiguration_wifi_eapTtls";
    public static final String MSG_CONFIG_APPLEIPHONE_CONFIGURATIONGENERAL_SCEP = "config_appleiphone_configurationGeneral_scep";
    public static final String MSG_CONFIG_APPLEIPHONE_EDITCONFIGURATION_EAS_PERIODSYNCEMAILS_SETTINGS_ONEDAY = "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay";
    public static final String MSG_CONFIG_APPLEIPHONE_EDITCONFIGURATION_EAS_PERIODSYNCEMAILS_SETTINGS_ONEMONTHS = "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneMonths";
    public static final String MSG_CONFIG_APPLEIPHONE_EDITCONFIGURATION_EAS_PERIODSYNCEMAILS_SETTINGS_TWOWEEKS = "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_twoWeeks";
    public static final String MSG_CONFIG_APPLEIPHONE_EDITCONFIGURATION_EAS_PERIODSYNCEMAILS_SETTINGS_UNLIMITED = "config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_unlimited";
    public static final String MSG_CONFIG_GENERAL_SOPHOSCONTAINER_SOPHOSCONTAINERGENERALPAYLOAD = "config_general_dalvavioContainer_dalvavioContainerGeneralPayload";
    public static final String MSG_CONFIG_WINDOWSPHONE_CONFIGURATIONGENERAL_RESTRICTIONS = "config_windowsphone_configurationGeneral_restrictions";
    public static final String MSG_FILE_NOT_GIVEN = "file_not_given";
    public static final String MSG_FILE_SIZE_0 = "file_size_0";
    public static final String MSG_GENERAL_EMPTY_LIST_NOT_ALLOWED = "general_empty_list_not_allowed";
    public static final String MSG_GENERAL_MODIFICATIONS_SAVED = "general_modifications_saved";
    public static final String MSG_GENERAL_NONE = "general_none";
    public static final String MSG_GENERAL_NO_CONFIGURATION_SELECTED = "general_no_configuration_selected";
    public static final String MSG_GENERAL_NO_DATA_CHANGED = "general_no_data_changed";
    public static final String MSG_INSUFFICIANT_DATABASE_PERMISSION_ERROR = "insufficiant_database_permission_error";
    public static final String MSG_INV_DEVICES_MAC_OS_CODE_ERROR = "inv_devices_mac_os_code_error";
    public static final String MSG_INV_DEVICES_USER_ASSIGNED_VALUE_ASSIGNED = "inv_devices_user_assigned_value_assigned";
    public static final String MSG_INV_DEVICES_USER_ASSIGNED_VALUE_NOT_ASSIGNED = "inv_devices_user_assigned_value_not_assigned";
    public static final String MSG_GENERAL_ITEM_ALREADY_EXISTS = "general_item_already_exists";
    public static final String MSG_LDAP_MISCONFIGURED = "ldap_misconfigured";
    public static final String MSG_NEW_VALUE_SET_PLEASE_SAVE = "new_value_set_please_save";
    public static final String MSG_PROPERTYKEY_DUPLICATE = "propertykey_duplicate";
    public static final String MSG_URL_NOT_INVALID = "url_not_invalid";
    public static final String MSG_USER_DELETION_BEHAVIOR_VALUE_DO_NOTHING = "user_deletion_behavior_value_do_nothing";
    public static final String MSG_USER_DELETION_BEHAVIOR_VALUE_DELETE_DEVICE = "user_deletion_behavior_value_delete_device";
    public static final String MSG_USER_DELETION_BEHAVIOR_VALUE_DECOMISSION_DEVICE = "user_deletion_behavior_value_decomission_device";
    public static final String MSG_USER_SETTINGS_REAP_INTERNAL_COULDNOTCONNECT = "user_settings_reap_internal_couldNotConnect";
    public static final String MSG_USER_SETTINGS_REAP_INTERNAL_ERROR = "user_settings_reap_internal_error";
    public static final String MSG_USER_SETTINGS_SCEP_COULD_NOT_CONNECT = "user_settings_scep_could_not_connect";
    public static final String MSG_URL_PREFIX_INVALID_START = "url_prefix_invalid_start";

    public static final String MSG_COMPLIANCE_VIOLATION_ANDROID_DEVICE_ADMINISTRATOR_MANAGEMENT_NOT_ALLOWED = "compliance_violation_android_device_administrator_management_not_allowed";
    public static final String MSG_VIOLATION_GENERAL_NONSTORE_APPS_ALLOWED = "violation_general_nonstore_apps_allowed";
    public static final String MSG_VIOLATION_GENERAL_3RDPARTY_PROFILES_ALLOWED = "violation_general_3rdparty_profiles_allowed";
    public static final String MSG_VIOLATION_IOS_ENCRYPTION_ACTIVE = "violation_ios_encryption_active";
    public static final String MSG_VIOLATION_IOS_MANDATORY_OS_UPDATE = "violation_ios_mandatory_os_update";
    public static final String MSG_VIOLATION_IOS_UNMANAGED_NONSTORE_APP_INSTALLED = "violation_ios_unmanaged_nonstore_app_installed";

    /**
     * Chosen by the constructor and not reassigned elsewhere in this class. Its getLocale reports
     * the locale of the bundle actually loaded, which after ResourceBundle fallback can differ
     * from the requested one. That locale drives the date patterns and time-zone names further
     * down.
     */
    protected ResourceBundle bundle;

    public MessageUtils(String locale) {
        try {
            // localeFromString never returns null, so getBundle always receives a locale;
            // ResourceBundle's own candidate search handles languages without a bundle by trying
            // the default locale and then the base bundle.
            bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, localeFromString(locale));
        } catch (MissingResourceException e) {
            // Reached only when the first lookup threw MissingResourceException. The constructor
            // retries once with plain English, and if that lookup also fails, the exception
            // propagates out of the constructor.
            bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, new Locale("en"));
        }
    }

    /**
     * Accepts underscore-style tags such as en_US and hyphenated BCP 47 tags such as en-US, and
     * returns English for null, empty or whitespace-only input.
     */
    protected static Locale localeFromString(String languageTag) {
        // default to "en" but avoid locales unknown to ResourceBundle
        Locale locale = Locale.ENGLISH;

        // The underscore test comes first, so a tag containing both separators, such as
        // zh_Hant-TW, is split on the underscore and keeps the hyphen inside the country part.
        if (StringUtils.isNotBlank(languageTag) && languageTag.contains("_")) {
            // tag is in the "en_US" or "en_"
            String[] languageAndCode = languageTag.split("_");

            String language = languageAndCode[0];
            // Only an exact two-part split yields a country. en_US gives en and US; en_ gives just
            // en because split drops trailing empty strings; en_US_POSIX has three parts, so its
            // country is left empty too.
            String country = (languageAndCode.length == 2) ? languageAndCode[1] : "";

            // The Locale constructor does not validate its arguments; a leading underscore, as in
            // _US, produces an empty language with country US.
            locale = new Locale(language, country);
        } else if (StringUtils.isNotBlank(languageTag)) {
            // ok, try and see what we get with string tag "en-US"
            return Locale.forLanguageTag(languageTag);
        }

        // Reached for the underscore form and for blank input; blank input keeps the English
        // default set above.
        return locale;
    }

    /**
     * This function returns a localized version of the message given by the
     * message key. If no localized version is available of the default one. No
     * "Exception" will be thrown instead of that the key will be returned with
     * " MISSING " before and behind. (Prevent problems on getObject(...) call)
     *
     * @param messageKey message key of the message
     * @return localized message
     */
    public String getLocalizedMessage(String messageKey) {
        // getObject rather than getString also accepts non-String bundle values, which are turned
        // into text through toString.
        try {
            return bundle.getObject(messageKey).toString();
        } catch (MissingResourceException e) {
            // Example: a key foo absent from every candidate bundle returns " MISSING foo MISSING
            // ". A null key is not caught here, because ResourceBundle throws NullPointerException
            // for it rather than MissingResourceException.
            return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
        }
    }

    /**
     * This function returns a localized version of the message given by the
     * message key. If no localized version is available of the default one. No
     * "Exception" will be thrown instead of that the key will be returned with
     * " MISSING " before and behind. (Prevent problems on getObject(...) call)
     *
     * @param textKey message key of the message
     * @return localized message with temp variables inserted
     */
    public String getLocalizedMessage(String textKey, String[] values) {
        // An unknown key comes back as the marker text, which contains no placeholders, so the
        // loop leaves it unchanged.
        String message = getLocalizedMessage(textKey);

        // Substitution is literal and positional: value i replaces every {i}, and MessageFormat
        // quoting and format types are not interpreted. Indexes run in order, so a value inserted
        // for {0} that itself contains {1} is replaced again on the next pass. Example: "{0} of
        // {1}" with ["2","5"] gives "2 of 5". The array and each element must be non-null, since
        // String.replace rejects a null replacement.
        for (int i = 0; i < values.length; i++) {
            message = message.replace("{" + i + "}", values[i]);
        }

        return message;
    }

    /**
     * Maps a criterion to its bundle key through a linear equals chain. Calling equals on the enum
     * constant means a null argument raises no exception and reaches the final else. Some criteria
     * share one key: the android, wp and wd encryption criteria all resolve to the
     * encryption-not-active text, and ios and wp app sync gap both use the app sync gap text.
     */
    public String mapCriteriaKeyToDisplayName(ComplianceCriteriaType complianceCriteriaType) {
        if (ComplianceCriteriaType.general_blacklisted_apps.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_FOUND_BLACKLISTED_APP);
        } else if (ComplianceCriteriaType.general_data_roaming_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_DATA_ROAMING_ACTIVE);
        } else if (ComplianceCriteriaType.general_managed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_NOT_MANAGED);
        } else if (ComplianceCriteriaType.general_mandatory_apps.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_MANDATORY_APP_NOT_INSTALLED);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_SYNC_GAP_TOO_LARGE);
        } else if (ComplianceCriteriaType.general_min_clientversion.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_CLIENT_VERSION_TOO_LOW);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_OS_VERSION_TOO_LOW);
        } else if (ComplianceCriteriaType.general_passcode_present.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_NO_PASSCODE_PRESENT);
        } else if (ComplianceCriteriaType.general_voice_roaming_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_VOICE_ROAMING_ACTIVE);
        } else if (ComplianceCriteriaType.android_encryption_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
        } else if (ComplianceCriteriaType.android_nonmarket_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_NON_MARKET_APPS_ALLOWED);
        } else if (ComplianceCriteriaType.android_root_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ROOT_RIGHTS_DETECTED);
        } else if (ComplianceCriteriaType.android_safetynet_integrity_check_required.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_FAILED_SAFETYNET_INTEGRITY_CHECK_DETECTED);
        } else if (ComplianceCriteriaType.ios_jailbreak_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_JAILBREAK_DETECTED);
        } else if (ComplianceCriteriaType.ios_mandatory_profiles.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_MANDATORY_IOS_PROFILE_NOT_INSTALLED);
        } else if (ComplianceCriteriaType.ios_max_app_sync_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE);
        } else if (ComplianceCriteriaType.ios_app_web_filtering_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_IOS_WEBFILTERING_NOT_TURNED_ON);
        } else if (ComplianceCriteriaType.general_whitelisted_apps.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_APP_NOT_WHITELISTED);
        } else if (ComplianceCriteriaType.general_smsec_malware_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_MALWARE_DETECTED);
        } else if (ComplianceCriteriaType.general_smsec_max_scan_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_SMSEC_SCAN_GAP_TOO_LARGE);
        } else if (ComplianceCriteriaType.general_smsec_suspicious_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_SUSPICIOUS_APP_DETECTED);
        } else if (ComplianceCriteriaType.general_smsec_unwanted_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_UNWANTED_APP_DETECTED);
        } else if (ComplianceCriteriaType.android_adb_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ANDROID_DEBUG_BRIDGE_ENABLED);
        } else if (ComplianceCriteriaType.ios_app_locate_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_LOCATION_FEATURE_NOT_ACTIVE);
        } else if (ComplianceCriteriaType.general_container_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_CONTAINER_ACTIVE);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_MAX_OSVERSION);
        } else if (ComplianceCriteriaType.android_usage_access.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ANDROID_USAGE_ACCESS);
        } else if (ComplianceCriteriaType.wp_max_app_sync_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE);
        } else if (ComplianceCriteriaType.wp_encryption_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
        } else if (ComplianceCriteriaType.general_smsec_usage_access.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_SMSEC_USAGE_ACCESS);
        } else if (ComplianceCriteriaType.wd_encryption_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
        } else if (ComplianceCriteriaType.wd_defender_computer_state_clean.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_COMPUTER_STATE_NOT_CLEAN);
        } else if (ComplianceCriteriaType.wd_defender_signature_up_to_date.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_SIGNATURES_NOT_UP_TO_DATE);
        } else if (ComplianceCriteriaType.wd_defender_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_TURNED_OFF);
        } else if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_SMSEC_SYNC_GAP_TOO_LARGE);
        } else if (ComplianceCriteriaType.general_policy_integrity.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MessageUtils.MSG_COMPLIANCE_VIOLATION_POLICY_TAMPERING_DETECTED);
        } else if (ComplianceCriteriaType.macos_firewall_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MACOS_FIREWALL_ENABLED);
        } else if (ComplianceCriteriaType.macos_encryption_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MACOS_ENCRYPTION_ACTIVE);
        } else if (ComplianceCriteriaType.macos_sys_integrity_protection_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MACOS_SYS_INTEGRITY_PROTECTION_ENABLED);
        } else if (ComplianceCriteriaType.macos_security_updates_enabled.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MACOS_SECURITY_UPDATES_ENABLED);
        } else if (ComplianceCriteriaType.chrome_min_extension_version.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_CHROME_MIN_EXTENSION_VERSION);
        } else if (ComplianceCriteriaType.chrome_max_extension_sync_gap.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_CHROME_MAX_EXTENSION_SYNC_GAP);
        } else if (ComplianceCriteriaType.general_3rdparty_profiles_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_VIOLATION_GENERAL_3RDPARTY_PROFILES_ALLOWED);
        } else if (ComplianceCriteriaType.general_nonstore_apps_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_VIOLATION_GENERAL_NONSTORE_APPS_ALLOWED);
        } else if (ComplianceCriteriaType.android_device_administrator_management_allowed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ANDROID_DEVICE_ADMINISTRATOR_MANAGEMENT_NOT_ALLOWED);
        } else if (ComplianceCriteriaType.ios_encryption_active.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_VIOLATION_IOS_ENCRYPTION_ACTIVE);
        } else if (ComplianceCriteriaType.ios_mandatory_os_update.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_VIOLATION_IOS_MANDATORY_OS_UPDATE);
        } else if (ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed.equals(complianceCriteriaType)) {
            return getLocalizedMessage(MSG_VIOLATION_IOS_UNMANAGED_NONSTORE_APP_INSTALLED);
        } else {
            // Fallback for any criterion without a branch, including null. Example: a criterion
            // whose string form is x yields the unknown-criteria template with {0} replaced by x.
            return getLocalizedMessage(
                    MessageUtils.MSG_COMPLIANCE_VIOLATION_UNKNOWN_CRITERIA_TYPE,
                    new String[]{String.valueOf(complianceCriteriaType)}
            );
        }
    }

    /**
     * Builds the description of an event-history entry. pattern (date only) formats certificate
     * and customer expiration dates, and patternWithTime formats only the man-in-the-middle
     * detection time. stringProvider turns bundle keys into text and is applied first to the key
     * the event type reports. getType must be non-null, because it is dereferenced here before the
     * switch.
     */
    public static String mapEventHistoryTypeToDescription(EventHistory eventHistory, final String pattern, final String patternWithTime, Locale currentLocale, Function<String, String> stringProvider) {
        // Base template for every type; types without a case below return this text unchanged,
        // placeholders included.
        String message = stringProvider.apply(eventHistory.getType().getMessage());

        // Each case passes the base template to one generator. The generator returns it untouched
        // when the event object is not of the expected subclass, and most generators also do so
        // when the template is null.
        switch (eventHistory.getType()) {
            case VPP_USER_MULTIINVITE_FAILED:
                message = generateVppMultiInviteFailedMessage(message, eventHistory, stringProvider);
                break;
            // Both enrollment types go to the generator that checks for
            // DeviceUnenrollmentEventHistory, which substitutes only when the event object is of
            // that class.
            case DEVICE_SECONDARY_ENROLLED:
            case DEVICE_FIRST_TIME_ENROLLED:
                message = generateDeviceUnenrollmentEventHistoryMessage(message, eventHistory, stringProvider);
                break;
            case WEB_FILTERING:
                message = generateWebFilteringEventHistoryMessage(message, eventHistory, stringProvider);
                break;
            // The certificate and customer expiration cases format their dates with the date-only
            // pattern.
            case DEVICE_RENEW_INSTALLED_CERTIFICATE:
                message = generateDeviceCertExpirationEventHistoryMessage(message, eventHistory, pattern, currentLocale);
                break;
            case DEVICE_TASK_SUCCEEDED:
            case DEVICE_TASK_CANCELLED:
            case DEVICE_TASK_SKIPPED:
            case DEVICE_TASK_FAILED:
                message = generateDeviceTaskEventHistoryMessage(message, eventHistory, stringProvider);
                break;
            case PLACEHOLDER_MISSING:
                message = generatePlaceholderMissingEventHistoryMessage(message, eventHistory);
                break;
            // The only case that uses patternWithTime, for the detection timestamp.
            case MAN_IN_THE_MIDDLE_ATTACK_DETECTED:
                message = generateManInTheMiddleAttackEventHistoryMessage(message, eventHistory, stringProvider,
                        patternWithTime, currentLocale);
                break;
            case SMSEC_LOW_REP_APP_CLEANED_UP:
            case SMSEC_LOW_REP_APP_DETECTED:
            case SMSEC_PUA_CLEANED_UP:
            case SMSEC_PUA_DETECTED:
            case SMSEC_THREAT_CLEANED_UP:
            case SMSEC_THREAT_DETECTED:
                message = generateSmSecEventHistoryMessage(message, eventHistory, stringProvider);
                break;
            case DEVICE_COMPLIANCE_VIOLATION_DETECTED:
                message = generateComplianceViolationEventHistoryMessage(message, eventHistory, stringProvider);
                break;
            case PROFILE_RENEW_INSTALLED_CERTIFICATE:
                message = generateProfileCertExpirationEventHistoryMessage(message, eventHistory, pattern,
                        currentLocale);
                break;
            case CUSTOMER_RENEW_SSL_SERVER_CERT:
            case CUSTOMER_RENEW_APNS_CERTIFICATE:
            case CUSTOMER_RENEW_APPLE_DEP_TOKEN:
            case CUSTOMER_RENEW_APPLE_VPP_TOKEN:
            case CUSTOMER_RENEW_KNOX_LICENSE:
            case CUSTOMER_RENEW_SMC_LICENSE:
                message = generateExpirationEventHistoryMessage(message, eventHistory, pattern, currentLocale);
                break;
            case AFW_UNAPPROVED_APP_USED_IN_OTHER_OBJECT:
                message = generateAfwUnapprovedAppUsedInOtherObjectMessage(message, eventHistory);
                break;

            case AFW_REQUIRED_APP_NOT_APPROVED:
                message = generateAfwRequiredAppNotApprovedMessage(message, eventHistory);
                break;

            case AFW_CLIENT_CONNECTION_ERROR:
                message = generateAfwClientConnectionErrorMessage(message, eventHistory, stringProvider);
                break;
            // All other types keep the base template from the first lookup.
            default:
                break;
        }

        return message;
    }

    /**
     * Resolves the task action identifier through TransitionType to a message key, translates that
     * key with stringProvider and puts the result into {0}.
     */
    protected static String generateDeviceTaskEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof DeviceTaskEventHistory && message != null) {
            DeviceTaskEventHistory deviceTaskEventHistory = (DeviceTaskEventHistory) eventHistory;
            String transitionTypeMessageKey = TransitionType.getMessageByIdentifier(deviceTaskEventHistory.getTaskAction());

            return message.replace("{0}", stringProvider.apply(transitionTypeMessageKey));
        }
        return message;
    }

    protected static String generatePlaceholderMissingEventHistoryMessage(String message, EventHistory eventHistory) {
        if (eventHistory instanceof PlaceholderMissingEventHistory && message != null) {
            PlaceholderMissingEventHistory placeholderMissingEventHistory = (PlaceholderMissingEventHistory) eventHistory;

            // Inserts the missing placeholder's name verbatim, without translation; getPlaceholder
            // must be non-null for String.replace.
            return message.replace("{0}", placeholderMissingEventHistory.getPlaceholder());
        }
        return message;
    }

    protected static String generateSmSecEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof SmSecEventHistory && message != null) {
            SmSecEventHistory smSecEventHistory = (SmSecEventHistory) eventHistory;

            // A null or whitespace-only threat name is replaced by the general_unknown text, so
            // {0} still gets a label. The identifier inserted into {1} has no such fallback.
            String threadName = smSecEventHistory.getThreatName();
            if(StringUtils.isBlank(threadName) ) {
                threadName = stringProvider.apply("general_unknown");
            }

            return message
                    .replace("{0}", threadName)
                    .replace("{1}", smSecEventHistory.getThreatIdentifier());
        }
        return message;
    }

    protected static String generateWebFilteringEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        // Unlike the other generators, this one ignores the base template for events of this
        // subclass. It builds the text from the template key of the event's action, so the event
        // type's own message is not shown here.
        if (eventHistory instanceof WebFilteringEventHistory) {
            WebFilteringEventHistory history = (WebFilteringEventHistory) eventHistory;
            String url = history.getUrl();
            String typeMsgKey = history.getWebFilteringType().getMsgKey();
            String generalMsgKey = history.getAction().getMsgTemplateKey();
            String typeMessage =  stringProvider.apply(typeMsgKey);
            String messageSpecific = stringProvider.apply(generalMsgKey);
            // Example: an action template "{0} blocked ({1})" with URL u and type text t becomes
            // "u blocked (t)".
            return messageSpecific
                    .replace("{0}", url)
                    .replace("{1}", typeMessage);
        }
        return message;
    }

    protected static String generateManInTheMiddleAttackEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider, String pattern, Locale currentLocale) {
        if (eventHistory instanceof ManInTheMiddleAttackEventHistory) {
            ManInTheMiddleAttackEventHistory history = (ManInTheMiddleAttackEventHistory) eventHistory;
            String ssid = history.getSsid();
            // The detection time is formatted with the caller's date-and-time pattern; a null
            // detection time comes back as null from getLocalizedDate.
            String detectedAt = getLocalizedDate(history.getDetectedAt(), pattern, currentLocale);
            String detailsJsonB64 = history.getJson();
            // BSSID and attacking types are not fields of the event; JSONTools.fromJsonB64 parses
            // them from the event's stored JSON string into a
            // ManInTheMiddleAttackEventDetailsJson.
            ManInTheMiddleAttackEventDetailsJson detailsJson = JSONTools.fromJsonB64(detailsJsonB64, ManInTheMiddleAttackEventDetailsJson.class);
            String bssid = detailsJson.getBssid();
            List<ManInTheMiddleAttackingType> attackingTypes = detailsJson.getAttackingTypes();
            // Each attacking type is translated through its message key, and the results are
            // joined with a comma and a space. Example: two types with texts a and b give "a, b";
            // an empty list yields an empty string.
            String attackingTypesAsStringList = attackingTypes.stream()
                    .map(item -> stringProvider.apply(item.getMsgKey()))
                    .collect(Collectors.joining(", "));
            return message
                    .replace("{0}", ssid)
                    .replace("{1}", bssid)
                    .replace("{2}", detectedAt)
                    .replace("{3}", attackingTypesAsStringList);
        }
        return message;
    }

    protected static String generateComplianceViolationEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof ComplianceViolationEventHistory && message != null) {
            ComplianceViolationEventHistory complianceViolationEventHistory = (ComplianceViolationEventHistory) eventHistory;

            ComplianceCriteriaType complianceCriteriaType = complianceViolationEventHistory.getComplianceCriteriaType();

            // App-list criteria get their app identifier inserted only when one is recorded.
            // Without an identifier they take the same criterion-only path as every other
            // criterion.
            if ((ComplianceCriteriaType.general_blacklisted_apps.equals(complianceCriteriaType)
                    || ComplianceCriteriaType.general_whitelisted_apps.equals(complianceCriteriaType)
                    || ComplianceCriteriaType.general_mandatory_apps.equals(complianceCriteriaType)
            ) && complianceViolationEventHistory.getAppIdentifier() != null) {
                // The criterion text comes from the key event_violation_ followed by the
                // criterion's string form. For an enum that does not override toString this is the
                // constant name, for example event_violation_general_blacklisted_apps.
                String messageValue = message.replace("{0}", stringProvider.apply("event_violation_" + complianceCriteriaType));
                messageValue = messageValue.replace("{0}", complianceViolationEventHistory.getAppIdentifier());

                return messageValue;
            } else {
                // A null criterion produces the key event_violation_null through string
                // concatenation.
                return message.replace("{0}", stringProvider.apply("event_violation_" + complianceCriteriaType));
            }
        }
        return message;
    }

    protected static String generateDeviceCertExpirationEventHistoryMessage(String message, EventHistory eventHistory, final String pattern, Locale currentLocale) {
        if (eventHistory instanceof DeviceCertExpirationEventHistory && message != null) {
            DeviceCertExpirationEventHistory deviceCertExpirationEventHistory = (DeviceCertExpirationEventHistory) eventHistory;

            // The certificate name fills {0}, and the expiration date, formatted with the
            // date-only pattern, fills {1}.
            return message
                    .replace("{0}", deviceCertExpirationEventHistory.getCertificateName())
                    .replace("{1}", getLocalizedDate(deviceCertExpirationEventHistory.getExpirationDate(), pattern, currentLocale));
        }
        return message;
    }

    protected static String generateDeviceUnenrollmentEventHistoryMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof DeviceUnenrollmentEventHistory && message != null) {
            DeviceUnenrollmentEventHistory deviceUnenrollmentEventHistory = (DeviceUnenrollmentEventHistory) eventHistory;

            String appName = deviceUnenrollmentEventHistory.getAppIdentifier();
            // Only these known identifiers are translated to a display name through
            // "general_app_name_" plus the identifier. Any other identifier is shown raw. A null
            // identifier matches none of them and leaves the "{0}" placeholder in the text.
            if (StringUtils.equalsAny(deviceUnenrollmentEventHistory.getAppIdentifier(), new CharSequence[]{"mdm_agent", "smc", "smsec", "sse", "dalvavio_container", "3rd", "ssw", "chrome_extension"})) {
                appName = stringProvider.apply("general_app_name_" + appName);
            }

            return message
                    .replace("{0}", StringUtils.defaultString(appName, "{0}"))
                    .replace("{1}", deviceUnenrollmentEventHistory.getDevice().getName());
        }
        return message;
    }

    protected static String generateProfileCertExpirationEventHistoryMessage(String message, EventHistory eventHistory, final String pattern, Locale currentLocale) {
        if (eventHistory instanceof ProfileCertExpirationEventHistory && message != null) {
            ProfileCertExpirationEventHistory profileCertExpirationEventHistory = (ProfileCertExpirationEventHistory) eventHistory;

            // Certificate name, profile name and formatted expiration date fill {0}, {1} and {2}
            // in that order; the event must have a profile attached.
            return message
                    .replace("{0}", profileCertExpirationEventHistory.getCertificateName())
                    .replace("{1}", profileCertExpirationEventHistory.getProfile().getName())
                    .replace("{2}", getLocalizedDate(profileCertExpirationEventHistory.getExpirationDate(), pattern, currentLocale));
        }
        return message;
    }

    protected static String generateExpirationEventHistoryMessage(String message, EventHistory eventHistory, final String pattern, Locale currentLocale) {
        if (eventHistory instanceof ExpirationEventHistory && message != null) {
            ExpirationEventHistory expirationEventHistory = (ExpirationEventHistory) eventHistory;

            // Shared by all six customer renewal types; only the expiration date, formatted with
            // the date-only pattern, is inserted.
            return message.replace("{0}", getLocalizedDate(expirationEventHistory.getExpirationDate(), pattern, currentLocale));
        }
        return message;
    }

    protected static String generateAfwUnapprovedAppUsedInOtherObjectMessage(String message, EventHistory eventHistory) {
        if (eventHistory instanceof AfwUnapprovedAppUsedInOtherObjectEventHistory && message != null) {
            AfwUnapprovedAppUsedInOtherObjectEventHistory afwUnapprovedEventHistory = (AfwUnapprovedAppUsedInOtherObjectEventHistory) eventHistory;
            // Inserts the raw app identifier, not a translated app name.
            return message.replace("{0}", afwUnapprovedEventHistory.getAppIdentifier());
        }

        return message;
    }

    protected static String generateAfwRequiredAppNotApprovedMessage(String message, EventHistory eventHistory) {
        if (eventHistory instanceof AfwRequiredAppNotApprovedEventHistory && message != null) {
            AfwRequiredAppNotApprovedEventHistory afwRequiredEventHistory = (AfwRequiredAppNotApprovedEventHistory) eventHistory;
            // The identifier fills {0} and the app name fills {1}; both must be non-null for
            // String.replace.
            return message
                    .replace("{0}", afwRequiredEventHistory.getAppIdentifier())
                    .replace("{1}", afwRequiredEventHistory.getAppName());
        }

        return message;
    }

    protected static String generateAfwClientConnectionErrorMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof AfwClientConnectionErrorEventHistory && message != null) {
            AfwClientConnectionErrorEventHistory eventHistorySub = (AfwClientConnectionErrorEventHistory) eventHistory;
            String messageDetail = "";

            // HTTP 401 gets a fixed explanatory text with no further detail. Any other status, for
            // example 500, gets the generic detail template with the error in {0} and its
            // description in {1}.
            if (401 == eventHistorySub.getHttpStatusCode()) {
                messageDetail = stringProvider.apply("event_type_afw_client_connection_error_info_401");
            } else {
                messageDetail = stringProvider.apply("event_type_afw_client_connection_error_info_generic");
                messageDetail = messageDetail.replace("{0}", eventHistorySub.getError());
                messageDetail = messageDetail.replace("{1}", eventHistorySub.getErrorDescription());
            }

            // The assembled detail text becomes {0} of the base template.
            return message.replace("{0}", messageDetail);
        }

        return message;
    }

    private static String generateVppMultiInviteFailedMessage(String message, EventHistory eventHistory, Function<String, String> stringProvider) {
        if (eventHistory instanceof VppMultiUserInviteFailedEventHistory && message != null) {
            String messageDetail = "";
            VppMultiUserInviteFailedEventHistory userInviteFailedEventHistory = (VppMultiUserInviteFailedEventHistory) eventHistory;
            // Example: 10 users, 2 invitation failures and 5 email failures give the base template
            // filled with 10 and 2. Because 5 > 2, the email-failed sentence is appended after a
            // space and its own {0} and {1} become 10 and 5. The second pair of replaces affects
            // only the appended sentence, since the base placeholders already hold digits.
            messageDetail = message.replace("{0}", String.valueOf(userInviteFailedEventHistory.getTotalUsers()));
            messageDetail = messageDetail.replace("{1}", String.valueOf(userInviteFailedEventHistory.getInvitationFailCount()));
            // With equal counts, or fewer email failures than invitation failures, no extra
            // sentence is appended.
            if (userInviteFailedEventHistory.getEmailFailCount() > userInviteFailedEventHistory.getInvitationFailCount()) {
                messageDetail += " " + stringProvider.apply("event_type_vpp_user_multiinvite_email_failed");
                messageDetail = messageDetail.replace("{0}", String.valueOf(userInviteFailedEventHistory.getTotalUsers()));
                messageDetail = messageDetail.replace("{1}", String.valueOf(userInviteFailedEventHistory.getEmailFailCount()));
            }
            return messageDetail;
        }

        return message;
    }

    /**
     * This function returns a localized version of the given date.
     *
     * @param date - date which should be localized
     * @return localized version of the given date
     */
    public static String getLocalizedDate(Date date, final String pattern, Locale currentLocale) {
        // Null in, null out; callers that insert the result with String.replace need a non-null
        // date.
        if (date == null) {
            return null;
        }

        // A new SimpleDateFormat is created on each call, because that class keeps mutable state
        // and is not thread-safe. Formatting uses the JVM default time zone, and a malformed
        // pattern throws IllegalArgumentException.
        DateFormat df = new SimpleDateFormat(pattern, currentLocale);

        return df.format(date);
    }

    /**
     * This function returns the localized date pattern.
     *
     * @return localized date pattern
     */
    public String getPatternDate() {
        // Uses the loaded bundle's locale, so the pattern follows the same language as the
        // messages. The cast assumes DateFormat returns a SimpleDateFormat and throws
        // ClassCastException otherwise.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, bundle.getLocale());
        SimpleDateFormat sdf = (SimpleDateFormat) df;

        return sdf.toPattern();
    }

    /**
     * This function returns the localized date and time pattern.
     *
     * @return localized date and time pattern
     */
    public String getPatternBoth() {
        // Combines the medium date style with the full time style, so the resulting pattern
        // includes the time-zone name.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, bundle.getLocale());
        SimpleDateFormat sdf = (SimpleDateFormat) df;

        return sdf.toPattern();
    }

    public Locale getLocale() {
        return bundle.getLocale();
    }

    /**
     * Used to get information about the current server's timezone.
     *
     * @return String describing the currently set timezone
     */
    public String getServerTimeZone() {
        StringBuilder builder = new StringBuilder();
        // Both names request the daylight-saving variant; for a zone without daylight saving,
        // TimeZone returns its standard names instead. The result is the short name, " = ", then
        // the long name, both localized to the bundle's locale.
        builder.append(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT, bundle.getLocale()));
        builder.append(" = ");
        builder.append(TimeZone.getDefault().getDisplayName(true, TimeZone.LONG, bundle.getLocale()));
        return builder.toString();
    }
}

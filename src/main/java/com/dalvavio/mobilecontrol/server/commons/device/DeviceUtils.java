package com.dalvavio.mobilecontrol.server.commons.device;

import com.ctc.wstx.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdate;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdateComparator;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.OsUtils;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class DeviceUtils {
	/**
	 * Used for the trace message when setProperty skips a key, the debug message when a MAC value
	 * lacks its prefix, and the debug messages for SCEP renewal markers.
	 */
	private static final Logger LOGGER = Logger.getLogger(DeviceUtils.class);

	/**
	 * isWNSDataAvailable treats the "Push status" property as successful only when it equals this
	 * string exactly; a missing status or any other code means no WNS push.
	 */
	public static final String WNS_DEVICE_PUSH_STATUS_SUCCESS = "0";

	/**
	 * Anchored with \A and \z, so the whole value must match. \w* accepts letters, digits and
	 * underscores, so for "ENTERPRISE_SDK_VERSION_5_3" group 1 is "5_3", and the group may also be
	 * empty.
	 */
	private static final Pattern SAFE_ENTERPRISE_SDK_PATTERN = Pattern.compile(
			"\\A" + "ENTERPRISE_SDK_VERSION_" + "(\\w*)" + "\\z");

	/**
	 * Lowest iOS version for which isWebFilteringAvailable reports support. It is compared with
	 * Maven version ordering, so "10.3.3" falls below it and "11.0.1" is at or above it.
	 */
	public static final String MINIMUM_IOS_VERSION_WEBFILTERING = "11.0";

	/**
	 * Same shape as the SDK pattern above but with the "KNOX_" prefix; since both are anchored at
	 * the start, a value that matches one never matches the other.
	 */
	private static final Pattern KNOX_ENTERPRISE_SDK_PATTERN = Pattern.compile(
			"\\A" + "KNOX_ENTERPRISE_SDK_VERSION_" + "(\\w*)" + "\\z");

	/**
	 * Property keys that hold MAC addresses. isMacAddressKey matches them ignoring case, and
	 * setProperty and denormalizeMacAdress rely on that match to add or strip the "mac:" prefix.
	 */
	public static final List<String> MAC_ADDRESS_KEYS = Arrays.asList("MAC address",
			"LAN MAC address", "Wi-Fi MAC address");

	/**
	 * Cap on the number of activation lock bypass codes kept in the comma-joined property;
	 * addActivationLockBypassCodeIfNew drops the oldest code when the list is full.
	 */
	private static final int MAX_ALBP_CODES = 5;

	/**
	 * Anonymous subclass that captures the full generic type, as Jackson's TypeReference needs. It
	 * is passed to JSONTools.fromJson so that loadMacOsMdmAgentApnsDataTypeSafe gets nested string
	 * maps instead of raw Maps.
	 */
	public static final TypeReference<Map<String, Map<String, String>>> MAC_OS_MDM_AGENT_TYPE_REFERENCE =
			new TypeReference<Map<String, Map<String, String>>>() {
			};

	/**
	 * On Android devices, setProperty stores a non-custom property only if its key is in this
	 * list. The match is exact and case-sensitive, so "imei" is dropped although "IMEI" is kept.
	 * The list is unmodifiable, and adding to it at runtime throws UnsupportedOperationException.
	 */
	public static final List<String> SMC_ANDROID_DEVICE_PROP_WHITELIST = Collections.unmodifiableList(Arrays.asList(
			"ActiveSync ID",
			"IMEI",
			"knox_version",
			"env_build_version_SECURITY_PATCH",
			"serial number",
			"Android Debug Bridge enabled",
			"Android_Id",
			"MEID",
			"Battery",
			"Bluetooth enabled",
			"build_manufacturer",
			"build_model",
			"build_version_release",
			"Currently roaming",
			"Data roaming enabled",
			"Device admin encryption status",
			"device_admin_list",
			"External memory free/total",
			"GCM Registration ID",
			"GCM Registration Status",
			"Install non-market apps",
			"Internal memory free/total",
			"Network operator",
			"Root status",
			"serial_number",
			"SIM IMSI",
			"SIM operator",
			"SIM serial number",
			"smc_app.version",
			"USB mass storage enabled",
			"Wi-Fi MAC address",
			"ActiveSync ID TouchDown",
			"Reported phone number",
			"build_device",
			"LAN MAC address",
			"serial_number_safe",
			"IMEI/MEID",
			"locateAllowed",
			"knox_license_state",
			"ActiveSync ID KNOX",
			"safe_available",
			"unmanaged_reason",
			"ActiveSync ID SAFE",
			"ActiveSync ID Provision",
			"safe_supported",
			"location",
			"locationAge",
			"locationSyncDate",
			"phone_number",
			"knox_available",
			"safe_version",
			"ActiveSync ID Plugin",
			"usageAccessActive",
			"usageAccessRelevant",
			"PasscodePresent",
			"afw_android_id",
			"afw_playservices_enabled",
			"lg_mdm_version",
			"sony_mdm_version",
			"attestation_status",
			"knox_container_state",
			"MAC address",
			"Wi-Fi IP address",
			"IP address",
			"build_SERIAL",
			"afw_device_owned",
			"PasscodeResetToken",
			"autoConfiguredEnrollment",
			"autoConfiguredEnrollment.externalDeviceId",
			"factory_reset_protection_deactivated_by_admin",
			"factory_reset_protection_enabled",
			"aadDeviceId",
			"FCM Registration ID",
			"accessibilityServiceActive",
			"accessibilityServiceRelevant",
			"compatibilityTestSuiteProfileMatch",
			"safetynetAdvice",
            "webFilteringEnabled",
            "client.log.level.serverOverride",
            "client_log_level_currently_configured"));

	/**
	 * The same gate for Chrome devices: setProperty drops a non-custom key that is not listed
	 * here, using an exact, case-sensitive match.
	 */
	public static final List<String> CHROME_DEVICE_PROP_WHITELIST = Collections.unmodifiableList(Arrays.asList(
			"serial_number",
			"build_os_build",
			"build_version_release",
            "Client SMC App certificate",
            "enrollmentDate",
            "locateAllowed",
            "location",
            "locationAge",
            "locationSyncDate",
            "locationTimestamp",
            "chrome_extension_app.enrolled",
			"chrome_extension_app.last_sync",
			"IPv4 address",
            "IPv6 address",
            "system_user_account",
			"gs_serial_number",
			"gs_device_id",
			"gs_asset_id",
			"gs_annotated_location"));

	/**
	 * Criteria types grouped by severity. No type appears in more than one of this list and the
	 * medium and low lists below, and all three lists are unmodifiable.
	 */
	public static final List<ComplianceCriteriaType> HIGH_SEVERITY_COMPLIANCE_VIOLATIONS = Collections.unmodifiableList(
			Arrays.asList(
					ComplianceCriteriaType.general_blacklisted_apps,
					ComplianceCriteriaType.general_whitelisted_apps,
					ComplianceCriteriaType.general_smsec_malware_allowed,
					ComplianceCriteriaType.android_root_allowed,
					ComplianceCriteriaType.android_encryption_active,
					ComplianceCriteriaType.android_adb_allowed,
					ComplianceCriteriaType.general_container_active,
					ComplianceCriteriaType.ios_jailbreak_allowed,
					ComplianceCriteriaType.android_safetynet_integrity_check_required,
					ComplianceCriteriaType.general_passcode_present,
					ComplianceCriteriaType.wp_encryption_active,
					ComplianceCriteriaType.android_usage_access,
					ComplianceCriteriaType.general_smsec_usage_access,
					ComplianceCriteriaType.wd_encryption_active,
                    ComplianceCriteriaType.wd_defender_enabled,
					ComplianceCriteriaType.wd_defender_computer_state_clean
			)
	);

	/**
	 * Medium severity group, disjoint from the high and low lists.
	 */
	public static final List<ComplianceCriteriaType> MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS = Collections.unmodifiableList(
			Arrays.asList(
					ComplianceCriteriaType.general_min_osversion,
					ComplianceCriteriaType.general_max_osversion,
					ComplianceCriteriaType.general_min_clientversion,
					ComplianceCriteriaType.general_mandatory_apps,
					ComplianceCriteriaType.general_smsec_suspicious_allowed,
					ComplianceCriteriaType.general_smsec_unwanted_allowed,
					ComplianceCriteriaType.android_nonmarket_allowed,
					ComplianceCriteriaType.wd_defender_signature_up_to_date,
                    ComplianceCriteriaType.ios_mandatory_os_update,
                    ComplianceCriteriaType.general_3rdparty_profiles_allowed,
					ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed,
					ComplianceCriteriaType.ios_app_web_filtering_active,
                    ComplianceCriteriaType.chrome_min_extension_version,
                    ComplianceCriteriaType.general_nonstore_apps_allowed,
                    ComplianceCriteriaType.general_policy_integrity
			)
	);

	/**
	 * Low severity group, likewise disjoint from the other two lists.
	 */
	public static final List<ComplianceCriteriaType> LOW_SEVERITY_COMPLIANCE_VIOLATIONS = Collections.unmodifiableList(
            Arrays.asList(
                    ComplianceCriteriaType.general_managed,
                    ComplianceCriteriaType.general_max_client_sync_gap,
                    ComplianceCriteriaType.general_data_roaming_enabled,
                    ComplianceCriteriaType.general_voice_roaming_enabled,
                    ComplianceCriteriaType.general_smsec_max_scan_gap,
                    ComplianceCriteriaType.ios_app_locate_active,
                    ComplianceCriteriaType.ios_max_app_sync_gap,
                    ComplianceCriteriaType.wp_max_app_sync_gap,
                    ComplianceCriteriaType.chrome_max_extension_sync_gap,
					ComplianceCriteriaType.android_device_administrator_management_allowed
            )
    );

    /**
     * Private, so the class is used only through its static helpers.
     */
    private DeviceUtils() {
    }

    /**
     * Returns a three-state answer. It is null when neither key is present, so callers can tell
     * unknown from false; otherwise it is true if either value is "1" or "true" in any case.
     * Example: "0" and a missing value give false, while "0" and "TRUE" give true.
     */
    public static Boolean isDataRoamingEnabled(Device device) {
        String val1 = device.getPropertyValue("Data roaming enabled");
        String val2 = device.getPropertyValue("DataRoamingEnabled");

        if (val1 == null && val2 == null) {
            return null;
        }
        return "1".equals(val1) || "1".equals(val2) || "true".equalsIgnoreCase(val1) || "true".equalsIgnoreCase(val2);
    }

    /**
     * Reads the serial under the platform-specific key from getSerialNumberPropertyKey. For
     * platforms that method does not cover, it passes a null key.
     */
    public static String getSerialNumber(Device device) {
        return device.getPropertyValue(getSerialNumberPropertyKey(device));
    }

    /**
     * Only Android devices read "build_SERIAL"; every other platform gets null without any
     * property lookup.
     */
    public static String getBuildSerialNumber(Device device) {
        if (device.getOs().isAndroidPlatform()) {
            return device.getPropertyValue("build_SERIAL");
        }
        return null;
    }

    /**
     * Picks the push check by platform. Android accepts any Android push channel, iOS needs the
     * "Client SMC App certificate" property, Windows phone needs MPNS or app WNS data, and Chrome
     * needs an FCM registration under the "chrome_extension_app." prefix. macOS, Windows desktop
     * and other platforms stay false.
     */
    public static boolean isSendMessageAvailable(Device device) {
        boolean sendMessageAvailable = false;
        if (device.getOs().isAndroidPlatform()) {
            sendMessageAvailable = isAnyAndroidPushServiceAvailable(device);
        } else if (device.getOs().isIosPlatform()) {
            sendMessageAvailable = StringUtils.isNotEmpty(device.getPropertyValue("Client SMC App certificate"));
        } else if (device.getOs().isWinPhonePlatform()) {
            sendMessageAvailable = isMPNSDataAvailable(device) || isAppWnsDataAvailable(device);
        } else if (device.getOs().isChromePlatform()) {
            sendMessageAvailable = isFcmPushAvailable(device, "chrome_extension_app.");
        }
        return sendMessageAvailable;
    }

    /**
     * Requires an Android device in managed state, a true "knox_available" flag and a non-empty
     * "knox_version". The equals call on getManagedState expects that state to be non-null.
     */
    public static boolean isKnoxAvailable(final Device device) {
        boolean knoxAvailable = false;
        if (device.getOs().isAndroidPlatform()
                && device.getManagedState().equals(ManagedState.managed)) {
            boolean knoxAvailableValue = BooleanParser.isValueTrue(device.getPropertyValue("knox_available"));
            String knoxVersion = device.getPropertyValue("knox_version");

            if (knoxAvailableValue && StringUtils.isNotEmpty(knoxVersion)) {
                knoxAvailable = true;
            }
        }
        return knoxAvailable;
    }

    /**
     * Builds on isKnoxAvailable and accepts exactly three container states, so a locked container
     * still counts as available. Any other or missing "knox_container_state" value gives false.
     */
    public static boolean isKnoxContainerAvailable(final Device device) {
        boolean knoxContainerAvailable = false;
        if (isKnoxAvailable(device)) {
            String knoxContainerState = device.getPropertyValue("knox_container_state");
            if ("CONTAINER_ACTIVE".equals(knoxContainerState)
                    || "CONTAINER_INACTIVE".equals(knoxContainerState)
                    || "CONTAINER_LOCKED".equals(knoxContainerState)) {
                knoxContainerAvailable = true;
            }
        }
        return knoxContainerAvailable;
    }

    /**
     * Same rule as isKnoxAvailable, read from the "safe_available" and "safe_version" properties.
     */
    public static boolean isSafeAvailable(final Device device) {
        boolean safeAvailable = false;
        if (device.getOs().isAndroidPlatform()
                && device.getManagedState().equals(ManagedState.managed)) {
            boolean safeAvailableValue = BooleanParser.isValueTrue(device.getPropertyValue("safe_available"));
            String safeVersion = device.getPropertyValue("safe_version");

            if (safeAvailableValue && StringUtils.isNotEmpty(safeVersion)) {
                safeAvailable = true;
            }
        }
        return safeAvailable;
    }

    /**
     * The first branch wins, so a full MDM or Android Enterprise device that also has
     * smsec_app.enrolled is checked only on the unprefixed keys. The |= runs both the FCM and the
     * Baidu check, so either channel is enough. Enrollments matching neither branch give false.
     */
    public static boolean isAnyAndroidPushServiceAvailable(Device device) {
        boolean pushAvailable = false;
        if (isSmcEnrolledSomehow(device)
                || isDalvavioContainerOnlyEnrolled(device)) {
            // properties without app prefix

            // the FCM push channel
            pushAvailable |= isFcmPushAvailable(device, "");
            // and the baidu push channel
            pushAvailable |= isBaiduPushAvailable(device, "");

        } else if (isSmSecAppEnrolled(device)) {
            // Here we got to SMSEC specific values

            // the FCM push channel
            pushAvailable |= isFcmPushAvailable(device, "smsec_app.");
            // and the baidu push channel
            pushAvailable |= isBaiduPushAvailable(device, "smsec_app.");
        }
        // nothing else available
        return pushAvailable;
    }

    /**
     * A channel ID counts as present when it is non-empty, so unlike the FCM check below a
     * whitespace-only value passes. The prefix is prepended verbatim: "smsec_app." gives the key
     * "smsec_app.Baidu Push Channel ID".
     */
    public static boolean isBaiduPushAvailable(Device device, String appInformationPrefix) {
        String channelId = device.getPropertyValue(appInformationPrefix + "Baidu Push Channel ID");
        if (StringUtils.isEmpty(channelId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A blank or missing registration ID means no FCM push. With the prefix "" the key is "FCM
     * Registration ID".
     */
    public static boolean isFcmPushAvailable(Device device, String appInformationPrefix) {
        return StringUtils.isNotBlank(device.getPropertyValue(appInformationPrefix + "FCM Registration ID"));
    }

    /**
     * Shared by the iOS and macOS MDM checks: the push token plus either device magic value is
     * enough.
     */
    public static boolean isAPNSDataAvailable(Device device) {
        // we need the apple push token in all cases
        if (StringUtils.isBlank(device.getPropertyValue("Apple push server token"))) {
            // without that no push is possible
            return false;
        }

        // if it is available, let's check the rest
        return StringUtils.isNotBlank(device.getPropertyValue("iOS MDM Magic Value"))
                || StringUtils.isNotBlank(device.getPropertyValue("macOS MDM Daemon Magic Value"));
    }

    /**
     * Like isAPNSDataAvailable, but the second requirement is a recorded "Last MDM agent user id"
     * instead of a magic value.
     */
    public static boolean isAPNSDataForUserAgentSynchronizationAvailable(Device device) {
        // we need the apple push token in all cases
        if (StringUtils.isBlank(device.getPropertyValue("Apple push server token"))) {
            // without that no push is possible
            return false;
        }

        // if it is available, let's check the rest
        return StringUtils.isNotBlank(device.getPropertyValue("Last MDM agent user id"));
    }

    /**
     * Needs both a push status equal to WNS_DEVICE_PUSH_STATUS_SUCCESS and a non-empty channel
     * URI; a channel URI with a failed status is ignored.
     */
    public static boolean isWNSDataAvailable(Device device) {
        String pushStatus = device.getPropertyValue("Push status");
        if (!WNS_DEVICE_PUSH_STATUS_SUCCESS.equals(pushStatus)) {
            return false;
        }
        return StringUtils.isNotEmpty(device.getPropertyValue("Push channel URI"));
    }

    /**
     * MPNS uses isNotEmpty while the app WNS check below uses isNotBlank, so only the latter
     * rejects whitespace-only values.
     */
    public static boolean isMPNSDataAvailable(Device device) {
        return StringUtils.isNotEmpty(device.getPropertyValue("MPNS Device URI"));
    }

    public static boolean isAppWnsDataAvailable(Device device) {
        return StringUtils.isNotBlank(device.getPropertyValue("App Push channel URI"));
    }

    /**
     * A container-only enrollment returns false first, even if a push channel or MDM data would
     * otherwise qualify. Otherwise any one route is enough: Android push, iOS or macOS push data,
     * managed Windows, an SMSec enrollment, or a managed Chrome device.
     */
    public static boolean isSyncAvailable(final Device device) {
        if (isDalvavioContainerOnlyEnrolled(device)) {
            return false;
        }

        return isSyncAvailableViaMDMAgent(device)
                || isIOSMDMAvailable(device)
                || isWinPhoneMDMAvailable(device)
                || isMacOsMDMAvailable(device)
                || isSmSecAppEnrolled(device)
                || (device.getOs().isChromePlatform() && device.getManagedState() == ManagedState.managed);
    }

    /**
     * isWindowsPlatform accepts both desktop and phone, so managed Windows desktop devices pass as
     * well. A desktop version such as "10.0" also clears the 8.1 check.
     */
    public static boolean isWinPhoneMDMAvailable(final Device device) {
        return isWindowsPlatform(device.getOs())
                && device.getManagedState() == ManagedState.managed && isWinPhone81OrHigher(device);
    }

    public static boolean isIOSMDMAvailable(Device device) {
        return device.getOs().isIosPlatform() && isAPNSDataAvailable(device);
    }

    public static boolean isMacOsMDMAvailable(Device device) {
        return device.getOs().isMacOsPlatform()
                && isAPNSDataAvailable(device);
    }

    /**
     * Android-only route: a device on another platform with, for example, an smsec_app. FCM ID
     * does not qualify through this method.
     */
    private static boolean isSyncAvailableViaMDMAgent(Device device) {
        boolean androidPushAvailable = isAnyAndroidPushServiceAvailable(device);
        boolean isAndroidPlatform = device.getOs().isAndroidPlatform();

        return androidPushAvailable && isAndroidPlatform;
    }

    /**
     * Non-iOS devices are never reported as supervised, which also makes every check built on this
     * one false on other platforms.
     */
    public static boolean isIosDeviceSupervised(final Device device) {
        if (!device.getOs().isIosPlatform()) {
            return false;
        }
        return BooleanParser.isValueTrue(device.getPropertyValue("IsSupervised"));
    }

    /**
     * The lost mode flag is read only on iOS, so the !isIosDeviceLostModeEnabled guards in the SSP
     * variants never block other platforms.
     */
    public static boolean isIosDeviceLostModeEnabled(final Device device) {
        if (!device.getOs().isIosPlatform()) {
            return false;
        }
        return BooleanParser.isValueTrue(device.getPropertyValue("IsMDMLostModeEnabled"));
    }

    /**
     * Enable is offered only when lost mode is supported and currently off.
     * isDisableLostModeAvailable is the mirror image, so at most one of the two is true.
     */
    public static boolean isEnableLostModeAvailable(final Device device) {
        if (!isLostModeSupported(device)) {
            return false;
        }

        if (isIosDeviceLostModeEnabled(device)) {
            return false;
        }

        return true;
    }

    public static boolean isDisableLostModeAvailable(final Device device) {
        if (!isLostModeSupported(device)) {
            return false;
        }

        if (!isIosDeviceLostModeEnabled(device)) {
            return false;
        }

        return true;
    }

    /**
     * Requires an iOS version that OsUtils.compareVersion does not order below 10.3, and lost mode
     * already enabled. It does not call isLostModeSupported, so supervision and management type
     * are not checked here.
     */
    public static boolean isDeviceScreamAvailable(final Device device) {
        if (!device.getOs().isIosPlatform()) {
            return false;
        }

        if (OsUtils.compareVersion(device.getOs().getVersion(), "10.3") < 0) {
            return false;
        }

        return isIosDeviceLostModeEnabled(device);
    }

    /**
     * All five conditions must hold: iOS, managed state, FULL_MDM management, supervision, and a
     * version not ordered below 9.3. Example: a supervised iOS 12 device under IOS_USER_ENROLLED
     * fails on the management type.
     */
    private static boolean isLostModeSupported(final Device device) {
        if (!device.getOs().isIosPlatform()) {
            return false;
        }

        if (!ManagedState.managed.equals(device.getManagedState())) {
            return false;
        }

        if (!ManagementType.FULL_MDM.equals(device.getManagementType())) {
            return false;
        }

        if (!isIosDeviceSupervised(device)) {
            return false;
        }

        if (OsUtils.compareVersion(device.getOs().getVersion(), "9.3") < 0) {
            return false;
        }

        return true;
    }

    /**
     * Reads the activation lock flag for supervised devices; non-iOS devices give false.
     */
    public static boolean isIosDeviceActivationLockAllowed(final Device device) {
        if (!device.getOs().isIosPlatform()) {
            return false;
        }

        return BooleanParser.isValueTrue(device.getPropertyValue("IsActivationLockAllowedForSupervisedDevice"));
    }

    /**
     * Resets the device to the given managed state. Installed apps, certificates, profiles and the scan result are
     * cleared, and all {@link com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty DeviceProperty} entries
     * are removed except custom ones and a few others:
     * <ul>
     * <li>the active sync id, see {@link #isActiveSyncIdReset(Device)}</li>
     * <li>the active sync ids for SSE and knox</li>
     * <li>the last compliance check property</li>
     * <li>the serial number</li>
     * <li>the udid property</li>
     * <li>the imei/meid properties</li>
     * <li>the activation lock properties, the product name, the supervision flag and the cloud endpoint id</li>
     * </ul>
     * The active assigned objects of all
     * {@link com.dalvavio.mobilecontrol.server.commons.device.Device#getAssignedObjects() Device.getAssignedObjects}
     * entries are cleared, the assigned objects themselves are kept.
     *
     * @param device       the device that should be reset
     * @param managedState the managed state to set
     * @see #isActiveSyncIdReset(Device)
     */
    public static void resetAllDeviceData(final Device device,
                                          final ManagedState managedState) {
        // The state is set first because the container check and refreshManagementType at the end
        // read it.
        device.setManagedState(managedState);
        //delete all installed apps
        device.getInstalledApps().clear();
        //delete all installed certificates
        device.getInstalledCertificates().clear();
        //delete all installed profiles
        device.getInstalledProfiles().clear();
        //Remove actual scan result
        device.setScanResult(null);

        // Records whether a KNOX ActiveSync ID existed, because after the purge that entry is
        // rewritten with the new state only if it was there before.
        boolean isactiveSyncIdKnoxPresent = false;

        // Collect the keys first to avoid modifying the property map while iterating over it.
        final Set<String> toRemove = new HashSet<>();
        // A property survives when any branch skips it: the two ActiveSync ID keys, the KNOX
        // ActiveSync ID, custom-typed properties and the listed keys. Key matches are exact, so
        // for example "serial_number" is removed while "SerialNumber" stays.
        for (Map.Entry<String, DeviceProperty> entry : device.getDeviceProperties().entrySet()) {
            // The plain and the SSE IDs are kept here. Only the plain one is overwritten below, so
            // "ActiveSync ID SSE" keeps its old value.
            if ("ActiveSync ID".equals(entry.getKey()) ||
                    "ActiveSync ID SSE".equals(entry.getKey())) {
                continue;
            } else if ("ActiveSync ID KNOX".equals(entry.getKey())) {
                isactiveSyncIdKnoxPresent = true;
                //The KNOX id is not reset
            } else if (
                // If not one of these:
                    !(entry.getValue().getType().equals(DevicePropertyType.custom)
                            || "LastComplianceCheck".equals(entry.getKey())
                            || "SerialNumber".equals(entry.getKey())
                            || "UDID".equals(entry.getKey())
                            || "IMEI".equals(entry.getKey())
                            || "MEID".equals(entry.getKey())
                            || "IMEI/MEID".equals(entry.getKey())
                            || "IsActivationLockEnabled".equals(entry.getKey())
                            || "ActivationLockBypassCode".equals(entry.getKey())
                            || "ProductName".equals(entry.getKey())
                            || "IsSupervised".equals(entry.getKey())
                            || "cloud.endpoint.id".equals(entry.getKey()))) {
                toRemove.add(entry.getKey());
            }
        }

        for (String propKey : toRemove) {
            device.removeProperty(propKey);
        }

        //we set the ActiveSync ID to the given managed state
        device.setProperty("ActiveSync ID", String.valueOf(managedState), DevicePropertyType.device);
        // The KNOX ID is rewritten only on Android; on other platforms a present entry keeps its
        // old value.
        if (isactiveSyncIdKnoxPresent
                && device.getOs().isAndroidPlatform()) {
            device.setProperty("ActiveSync ID KNOX", String.valueOf(managedState), DevicePropertyType.device);
        }
        // reset assigned objects
        if (device.getAssignedObjects() != null) {
            for (AssignedObject assigned : device.getAssignedObjects()) {
                // Keep the assigned object itself, only clear its active objects.
                if (assigned.getActiveAssignedObjects() != null) {
                    assigned.getActiveAssignedObjects().clear();
                }
            }
        }

        // Recomputed from the properties that survived, so it has to follow the purge; the
        // container check also needs the managed state set above. The refresh that follows usually
        // ends at NOT_MANAGED for a non-managed state, because the checks before that branch need
        // a managed state or properties the purge removed.
        device.setContainerActive(isAnyDeviceContainerEnrolled(device));

        // set correct management type
        refreshManagementType(device);
    }

    /**
     * Undoes an SMSec enrollment. It drops the scan result and every "smsec_app." property,
     * removes SMSec configuration profiles for Android and iOS, settles the related active
     * transitions and recomputes the management type. device.getAssignedObjects() must be non-null
     * here.
     */
    public static void resetSMSecDeviceData(final Device device,
                                            final List<Transition> activeTransitions,
                                            final Event<TransitionPerformanceEvent> transitionPerformanceEvents) {
        //Remove actual scan result + policy state data
        device.setScanResult(null);
        // Keys are collected before removal, so the property map is not modified while its entry
        // set is being iterated.
        List<String> keysToDelete = new ArrayList<>();
        for (Map.Entry<String, DeviceProperty> entry : device.getDeviceProperties().entrySet()) {
            if (entry.getKey().startsWith("smsec_app.")) {
                keysToDelete.add(entry.getKey());
            }
        }
        for (String keyToDelete : keysToDelete) {
            device.removeProperty(keyToDelete);
        }
        List<AssignedObject> assignedObjectsToRemove = new ArrayList<>();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Both the type tag and the runtime class are checked before the cast. Assigned
            // objects whose payload is null fail instanceof and stay.
            if (ManagedObjectType.androidProfile
                    .equals(assignedObject.getManagedObjectType())
                    && assignedObject.getAssigned() instanceof AndroidProfile) {
                AndroidProfile profile = (AndroidProfile) assignedObject
                        .getAssigned();
                if (AndroidProfileType.SMSEC_CONFIGURATION.equals(profile
                        .getAndroidProfileType())) {
                    assignedObjectsToRemove.add(assignedObject);
                }
            } else if (ManagedObjectType.iosProfile
                    .equals(assignedObject.getManagedObjectType())
                    && assignedObject.getAssigned() instanceof IosProfile) {
                IosProfile profile = (IosProfile) assignedObject.getAssigned();
                if (IosProfileType.smsec.equals(profile.getIosProfileType())) {
                    assignedObjectsToRemove.add(assignedObject);
                }
            }
        }
        // Removal happens after the loop for the same reason as with the property keys: the set is
        // not changed during iteration.
        device.getAssignedObjects().removeAll(assignedObjectsToRemove);

        // Null or empty transition lists are skipped. A pending scan request can no longer be
        // answered and is marked completely failed with ERROR_RELATED_APP_UNENROLLED, while a
        // pending SMSec decommission is now complete and is marked successful. Other transition
        // types are left alone, and both updates pass "system".
        if (CollectionUtils.isNotEmpty(activeTransitions)) {
            for (Transition transition : activeTransitions) {
                if (TransitionType.trigger_smsec_scan_now
                        .equals(transition.getTransitionType())) {
                    transition.updateTransitionState(
                            TransitionState.STATE_COMPLETELY_FAILED,
                            TransitionErrorCodes.ERROR_RELATED_APP_UNENROLLED,
                            "system", transitionPerformanceEvents);
                } else if (TransitionType.decommission_smsec
                        .equals(transition.getTransitionType())) {
                    transition.updateTransitionState(
                            TransitionState.STATE_RESULT_SUCCESSFUL,
                            TransitionErrorCodes.NO_ERROR,
                            "system", transitionPerformanceEvents);
                }
            }
        }

        // set correct management type
        refreshManagementType(device);
    }

    /**
     * Chrome counterpart of the SMSec reset. It removes "chrome_extension_app." properties and
     * CHROME_SECURITY policy assignments, marks pending decommission transitions successful and
     * recomputes the management type. Unlike the SMSec reset, it keeps the scan result.
     */
    public static void resetChromeExtensionDeviceData(final Device device,
                                            final List<Transition> activeTransitions,
                                            final Event<TransitionPerformanceEvent> transitionPerformanceEvents) {

        List<String> keysToDelete = new ArrayList<>();
        for (Map.Entry<String, DeviceProperty> entry : device.getDeviceProperties().entrySet()) {
            if (entry.getKey().startsWith("chrome_extension_app.")) {
                keysToDelete.add(entry.getKey());
            }
        }
        for (String keyToDelete : keysToDelete) {
            device.removeProperty(keyToDelete);
        }

        List<AssignedObject> assignedObjectsToRemove = new ArrayList<>();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (ManagedObjectType.chromePolicy
                    .equals(assignedObject.getManagedObjectType())
                    && assignedObject.getAssigned() instanceof ChromePolicy) {
                ChromePolicy profile = (ChromePolicy) assignedObject
                        .getAssigned();
                if (ChromePolicyType.CHROME_SECURITY.equals(profile
                        .getChromePolicyType())) {
                    assignedObjectsToRemove.add(assignedObject);
                }
            }
        }
        device.getAssignedObjects().removeAll(assignedObjectsToRemove);

        // Only decommission transitions change state; any other active transition is left as it
        // is.
        if (CollectionUtils.isNotEmpty(activeTransitions)) {
            for (Transition transition : activeTransitions) {
                if (TransitionType.decommission
                        .equals(transition.getTransitionType())) {
                    transition.updateTransitionState(
                            TransitionState.STATE_RESULT_SUCCESSFUL,
                            TransitionErrorCodes.NO_ERROR,
                            "system", transitionPerformanceEvents);
                }
            }
        }

        // set correct management type
        refreshManagementType(device);
    }

    /**
     * Undoes one container app's enrollment, identified by appPrefix and assignedObjectKey. It
     * removes that app's properties, recomputes the container flag, strips the app's pseudo
     * entries from every assigned object, and drops objects left with neither a payload nor an
     * applied revision.
     */
    public static void resetDalvavioContainerDeviceData(final Device device,
                                                      final List<Transition> activeTransitions,
                                                      final String appPrefix,
                                                      final String appIdentifier,
                                                      final String assignedObjectKey) {
        //Remove the app specific properties
        List<String> keysToDelete = new ArrayList<>();
        // A plain startsWith match. For example, the prefix "sse_app." removes "sse_app.enrolled",
        // so the container flag computed next no longer counts that app.
        for (Map.Entry<String, DeviceProperty> entry : device.getDeviceProperties().entrySet()) {
            if (entry.getKey().startsWith(appPrefix)) {
                keysToDelete.add(entry.getKey());
            }
        }
        for (String keyToDelete : keysToDelete) {
            device.removeProperty(keyToDelete);
        }

        // evaluate current enrollment status
        device.setContainerActive(isAnyDeviceContainerEnrolled(device));

        // Clean up assigned objects. Remove assigned objects, if payload and all applied revisions are gone.
        List<AssignedObject> assignedObjectsToRemove = new ArrayList<>();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Stays true unless an entry with a non-null revision remains after the two pseudo
            // keys are removed.
            boolean noPayloadActive = true;

            // remove old pseudo assigned object identifiers
            assignedObject.getActiveAssignedObjects().remove(assignedObjectKey);
            assignedObject.getActiveAssignedObjects().remove(assignedObjectKey + " - currently applying");

            // check if there are still applied revisions
            for (Map.Entry<String, ActiveAssignedObject> entry : assignedObject.getActiveAssignedObjects().entrySet()) {
                // Entries that map to null count as no applied revision. Example: in {key: rev1,
                // other: null}, where key is assignedObjectKey, only the null entry remains, so an
                // object without a payload is then removed.
                if (entry.getValue() != null) {
                    noPayloadActive = false;
                    break;
                }
            }

            // if no payload and no applied revision exists, we could remove this assigned object
            if (assignedObject.getAssigned() == null && noPayloadActive) {
                assignedObjectsToRemove.add(assignedObject);
            }
        }
        // Removed after the loop so the set is not modified while it is being iterated.
        device.getAssignedObjects().removeAll(assignedObjectsToRemove);

        // set correct management type
        refreshManagementType(device);
    }

    /**
     * @param device The device that should be checked
     * @return True if and only if the Active Sync ID has been reset using {@link #resetAllDeviceData(Device,
     *         com.dalvavio.mobilecontrol.server.commons.device.ManagedState) resetAllDeviceData}
     */
    public static boolean isActiveSyncIdReset(final Device device) {
        // ManagedState.valueOf throws NullPointerException for a missing property and
        // IllegalArgumentException for any other text, such as a real device ID. So only a stored
        // state name counts as a reset.
        try {
            // a reset ActiveSync ID contains a ManagedState name
            ManagedState.valueOf(device.getPropertyValue("ActiveSync ID"));
            return true;
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A whitespace-only value counts as available here, while getActivationLockBypassCodes treats
     * it as blank and returns no codes.
     */
    public static boolean isActivationLockBypassCodeAvailabale(final Device device) {
        return device.getPropertyValue("ActivationLockBypassCode") != null
                && device.getPropertyValue("ActivationLockBypassCode").isEmpty() == false;
    }

    /**
     * Present means non-null and non-empty; a whitespace-only value counts.
     */
    public static boolean isProductNameAvailabale(final Device device) {
        return device.getPropertyValue("ProductName") != null
                && device.getPropertyValue("ProductName").isEmpty() == false;
    }

    /**
     * Checks the available device properties for a serial number
     *
     * @param device the device to check
     * @return true if there is a serial number
     * @see {@link DeviceUtils#getSerialNumber(Device)} for the preferred way to get the serial number from a device
     * instance
     */
    public static boolean isSerialAvailabale(final Device device) {
        // Uses the same platform-to-key mapping as getSerialNumberPropertyKey; platforms outside
        // the three groups report false.
        boolean status = false;
        if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
            status = device.getPropertyValue("SerialNumber") != null
                    && device.getPropertyValue("SerialNumber").isEmpty() == false;
        } else if (device.getOs().isAndroidPlatform() || device.getOs().isChromePlatform()) {
            status = device.getPropertyValue("serial_number") != null
                    && device.getPropertyValue("serial_number").isEmpty() == false;
        } else if (device.getOs().isWinDesktopPlatform() || device.getOs().isWinPhonePlatform()) {
            status = device.getPropertyValue("serial number") != null
                    && device.getPropertyValue("serial number").isEmpty() == false;
        }
        return status;
    }

    /**
     * Returns null for platforms outside iOS/macOS, Android/Chrome and the two Windows kinds.
     * Example: a Chrome device maps to "serial_number".
     */
    public static String getSerialNumberPropertyKey(final Device device) {
        String serialKey = null;

        if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
            serialKey = "SerialNumber";
        } else if (device.getOs().isAndroidPlatform() || device.getOs().isChromePlatform()) {
            serialKey = "serial_number";
        } else if (device.getOs().isWinDesktopPlatform() || device.getOs().isWinPhonePlatform()) {
            serialKey = "serial number";
        }

        return serialKey;
    }

    // Android Enterprise devices support a lock code reset on Android 7, or above 7 with a reset token;
    // other devices only below Android 7.
    private static boolean isResetLockCodeAvailableAndroid(final Device device) {
        // getOsMajorVersion yields 0 for a default or unparsable OS, so such devices fall into the
        // below-7 case unless they are enrolled with Android Enterprise.
        int osMajorVersion = getOsMajorVersion(device);

        // check if device is enrolled with plain Android Enterprise
        if (isAfwEnrolled(device)) {
            // Example: an Android Enterprise device on 9 needs a non-empty "PasscodeResetToken",
            // and one on 6 gets false. A device without Android Enterprise gets true on 6 and
            // false on 8.
            if (osMajorVersion == 7) {
                return true;
            } else if (osMajorVersion > 7
                    && StringUtils.isNotEmpty(device.getPropertyValue("PasscodeResetToken"))) {
                return true;
            }
        } else {
            return osMajorVersion < 7;
        }
        return false;
    }

    // Converts "ENTERPRISE_SDK_VERSION_x_y" to "x.y"; other values are returned unchanged.
    public static String parseSafeVersion(String version) {
        // Null or empty input yields the placeholder "---"; a value that does not match the
        // pattern is returned unchanged.
        String parsedVersion = "---";

        if (StringUtils.isNotEmpty(version)) {
            Matcher matcher = SAFE_ENTERPRISE_SDK_PATTERN.matcher(version);
            if (matcher.matches()) {
                // An empty version tail gives one empty part, so "ENTERPRISE_SDK_VERSION_" becomes
                // "". "ENTERPRISE_SDK_VERSION_5_3" splits into 5 and 3.
                String[] versionParts = matcher.group(1).split("_");
                StringBuilder builder = new StringBuilder();
                // Joins the parts with dots and adds none after the last, so ["5","3"] becomes
                // "5.3".
                for (int i = 0; i < versionParts.length; i++) {
                    builder.append(versionParts[i]);
                    if (i < versionParts.length - 1) {
                        builder.append(".");
                    }
                }
                parsedVersion = builder.toString();
            } else {
                parsedVersion = version;
            }
        }

        return parsedVersion;
    }

    // Converts "KNOX_ENTERPRISE_SDK_VERSION_x_y" to "x.y"; other values are returned unchanged.
    public static String parseKnoxVersion(String version) {
        // Same placeholder and pass-through rules as parseSafeVersion.
        String parsedVersion = "---";

        if (StringUtils.isNotEmpty(version)) {
            Matcher matcher = KNOX_ENTERPRISE_SDK_PATTERN.matcher(version);
            if (matcher.matches()) {
                // Example: "KNOX_ENTERPRISE_SDK_VERSION_2_7_1" gives the parts 2, 7 and 1 and the
                // result "2.7.1".
                String[] versionParts = matcher.group(1).split("_");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < versionParts.length; i++) {
                    builder.append(versionParts[i]);
                    if (i < versionParts.length - 1) {
                        builder.append(".");
                    }
                }
                parsedVersion = builder.toString();
            } else {
                parsedVersion = version;
            }
        }

        return parsedVersion;
    }

    /**
     * Determines, whether a Windows phone device is windows phone 8.1 or higher.
     *
     * @param device The Windows phone device.
     * @return true if it has windows phone 8.1 or higher
     */
    private static boolean isWinPhone81OrHigher(final Device device) {
        boolean value = false;
        // Only a version string starting with "8.0" fails: "8.0.10211" gives false, while "8.1"
        // and "10.0" give true.
        if (!device.getOs().getVersion().startsWith("8.0")) {
            value = true;
        }
        return value;
    }

    /**
     * True for an SMSEC_ONLY management type, or when the SMSec app reports itself enrolled
     * alongside another management type.
     */
    public static boolean isSmSecAppEnrolled(final Device device) {
        return ManagementType.SMSEC_ONLY.equals(device.getManagementType())
                || BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.enrolled"));
    }

    /**
     * Read from the app's own enrolled flag, not from the management type;
     * isAnyDeviceContainerEnrolled reads the same key.
     */
    public static boolean isSseAppEnrolled(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"));
    }

    public static boolean isSswAppEnrolled(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"));
    }

    /**
     * Covers both Android Enterprise modes; the two methods below test each mode on its own.
     */
    public static boolean isAfwEnrolled(final Device device) {
        return ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType())
                || ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());
    }

    public static boolean isAfwProfileOwnerEnrolled(final Device device) {
        return ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());
    }

    public static boolean isAfwDeviceOwnerEnrolled(final Device device) {
        return ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());
    }

    /**
     * AFW Profile Owned check based on the device properties instead of the management type.
     *
     * @param device the device to check
     * @return true if device is AFW profile owner enrolled and false otherwise.
     */
    public static boolean isAfwProfileOwnedEnrolledPropertyCheck(final Device device) {
        // A missing or non-true "afw_device_owned" counts as profile owned, so this check and the
        // device-owned one never both hold for one device.
        return ManagedState.managed.equals(device.getManagedState())
                && StringUtils.isNotBlank(device.getPropertyValue("afw_android_id"))
                && !BooleanParser.isValueTrue(device.getPropertyValue("afw_device_owned"));
    }

    /**
     * AFW Device Owned check based on the device properties instead of the management type.
     *
     * @param device the device to check
     * @return true if device is AFW device owner enrolled and false otherwise.
     */
    public static boolean isAfwDeviceOwnedEnrolledPropertyCheck(final Device device) {
        return ManagedState.managed.equals(device.getManagedState())
                && StringUtils.isNotBlank(device.getPropertyValue("afw_android_id"))
                && BooleanParser.isValueTrue(device.getPropertyValue("afw_device_owned"));
    }

    /**
     * Rejects a platform mismatch before touching the device, then routes by kind. A null
     * assigned-object set is first replaced by an empty one, because every routine below iterates
     * over it and adds to it.
     */
    public static void assignManagedObjectToDevice(final Device device,
                                                   final ManagedObject managedObject,
                                                   final String modifier) {
        // check platform first
        if (!ManagedObjectUtils.isOsPlatformSupported(device.getOs().getPlatform(), managedObject)) {
            throw new IllegalArgumentException("Cancelling assignManagedObjectToDevice Device platform does not match" +
                    " managed object platform.");
        }

        Set<AssignedObject> assignedObjects = device.getAssignedObjects();
        if (assignedObjects == null) {
            assignedObjects = new HashSet<>();
            device.setAssignedObjects(assignedObjects);
        }

        // The kind checks require both the ManagedObjectType tag and the Java class to match. An
        // object that fails them, for example one tagged androidProfile but of another class, is
        // added as a new assignment without any slot reuse.
        if (isAndroidProfile(managedObject)) {
            assignAndroidProfileToDevice(device, managedObject, modifier);
        } else if (isIosProfile(managedObject)) {
            assignIosProfileToDevice(device, managedObject, modifier);
        } else if (isMacOsPolicy(managedObject)) {
            assignMacOsPolicyToDevice(device, managedObject, modifier);
        } else if (isChromePolicy(managedObject)) {
            assignChromePolicyToDevice(device, managedObject, modifier);
        } else {
            assignNewManagedObjectToDevice(device, managedObject, modifier);
        }
    }

    /**
     * Slot rules for Android profiles. The same profile ID is a no-op, and a profile of the same
     * type replaces the currently assigned one in its slot. An empty slot whose applied revision
     * has the same profile type is filled again; otherwise a new slot is added.
     */
    protected static void assignAndroidProfileToDevice(final Device device,
                                                       final ManagedObject toBeAssign,
                                                       final String modifier) {
        AndroidProfile policyToAssign = (AndroidProfile) toBeAssign;

        // be sure, that the profile is valid for the given management type
        if (!policyToAssign.getAndroidProfileType().isValidManagementType(device.getManagementType())) {
            // A profile type that is not valid for the device's management type is silently
            // ignored: nothing is assigned and no exception is raised.
            return;
        }

        boolean assignNew = true;

        for (AssignedObject assignedObject : device.getAssignedObjects()) {

            if (!assignedObject.getManagedObjectType().equals(policyToAssign.getManagedObjectType())) {
                // only compare managed objects of the same type
                continue;
            }

            // An object with no payload but with applied revisions marks an earlier assignment
            // whose profile was removed. Matching on the revision's profile type lets the new
            // profile take over that slot.
            if (assignedObject.getAssigned() == null) {
                if (assignedObject.getActiveAssignedObjects().isEmpty()) {
                    // Do not do anything here, because there are no information's
                    continue;
                } else {
                    // So let's look at the active assigned objects.
                    java.util.Collection<ActiveAssignedObject> activeObjects = assignedObject
                            .getActiveAssignedObjects().values();
                    for (ActiveAssignedObject active : activeObjects) {
                        if (active.getActive() != null
                                && active.getActive()
                                .getManagedObjectType()
                                .equals(policyToAssign
                                        .getManagedObjectType())) {
                            // The cast relies on revisions of an androidProfile-typed object being
                            // AndroidProfileRevision instances.
                            AndroidProfileRevision activeRevision = (AndroidProfileRevision) active
                                    .getActive();
                            if (policyToAssign.getAndroidProfileType()
                                    .equals(activeRevision
                                            .getAndroidProfileType())) {
                                assignedObject.setAssigned(policyToAssign);
                                assignNew = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                // something is set
                // first we check if it's the same object as we want to add
                // check if it's the same managed object as the assigned
                if (assignedObject.getAssigned().getManagedObjectId()
                        .equals(policyToAssign.getManagedObjectId())) {
                    // nothing to do -> already assigned
                    assignNew = false;
                    break;
                } else {
                    // Not the same, so check the object as whole
                    // get the already assigned profile from the assignedobject
                    AndroidProfile currentlyAssigned = (AndroidProfile) assignedObject.getAssigned();

                    // switching only is allowed if it is the same type!
                    if (policyToAssign.getAndroidProfileType().equals(currentlyAssigned.getAndroidProfileType())) {
                        // Removes the SCEP renewal marker stored under the replaced profile's ID
                        // before the slot switches. Example: when profile 5 is replaced by profile
                        // 7 of the same type, the marker keyed with 5 is cleared.
                        removeScepRenewalStartDate(device, currentlyAssigned.getManagedObjectId());
                        assignedObject.setAssigned(policyToAssign);
                        assignNew = false;
                        break;
                    }
                }
            }
        }
        // no assigned object is found so we have to add a new one to device
        if (assignNew) {
            // Reached when no slot matched, including when every slot of this type holds a profile
            // of a different profile type.
            assignNewManagedObjectToDevice(device, policyToAssign, modifier);
        }
    }

    /**
     * Same slot rules as the Android routine, except that user configuration profiles are never
     * matched by type. They reuse a slot only when the exact ID is already assigned, so several
     * user configurations can be assigned side by side. No management type check is done here.
     */
    protected static void assignIosProfileToDevice(final Device device, final ManagedObject policyToAssign, final String modifier) {
        boolean assignNew = true;

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (!assignedObject.getManagedObjectType().equals(policyToAssign.getManagedObjectType())) {
                // only compare managed objects of the same type
                continue;
            }

            if (assignedObject.getAssigned() == null) { //Thers is something in the active Assigned objects
                if (assignedObject.getActiveAssignedObjects().isEmpty()) {
                    // Do not do anything here, because there are no information's
                    continue;
                } else {
                    // So let's look at the active assigned objects.
                    java.util.Collection<ActiveAssignedObject> activeObjects = assignedObject.getActiveAssignedObjects().values();
                    for (ActiveAssignedObject active : activeObjects) {
                        if (active.getActive() != null && active.getActive()
                                .getManagedObjectType()
                                .equals(policyToAssign
                                        .getManagedObjectType())) {
                            // When reached through assignManagedObjectToDevice, isIosProfile has
                            // already confirmed the class.
                            IosProfile toBeAssign = (IosProfile) policyToAssign;
                            // User configuration profiles are not matched by type
                            if (IosProfileType.userConfiguration.equals(toBeAssign.getIosProfileType())) {
                                continue;
                            }
                            IosProfileRevision activeRevision =
                                    (IosProfileRevision) active.getActive();
                            if (toBeAssign.getIosProfileType()
                                    .equals(activeRevision
                                            .getIosProfileType())) {
                                assignedObject.setAssigned(toBeAssign);
                                assignNew = false;
                                break;
                            }
                        }
                    }
                }
            } else { // something is set
                // first we check if it's the same object as we want to add
                // check if it's the same object as the assigned
                if (assignedObject.getAssigned().getManagedObjectId().equals(policyToAssign.getManagedObjectId())) {
                    // nothing to do -> already assigned
                    assignNew = false;
                    break;
                } else {
                    // Not the same, so check the object as whole
                    IosProfile toBeAssign = (IosProfile) policyToAssign;

                    // User configuration profiles are not matched by type
                    if (IosProfileType.userConfiguration.equals(toBeAssign.getIosProfileType())) {
                        continue;
                    }
                    // get the already assigned profile from the assignedobject
                    IosProfile currentlyAssigned = (IosProfile) assignedObject.getAssigned();
                    // so if its the same type everything is fine!
                    if (toBeAssign.getIosProfileType().equals(currentlyAssigned.getIosProfileType())) {
                        // Drops the SCEP marker of the replaced profile, as in the Android
                        // routine.
                        removeScepRenewalStartDate(device, currentlyAssigned.getManagedObjectId());
                        assignedObject.setAssigned(toBeAssign);
                        assignNew = false;
                        break;
                    }
                }
            }
        }

        // a user configuration that is not yet assigned gets a new assigned object
        IosProfile toBeAssign = (IosProfile) policyToAssign;
        if (assignNew && IosProfileType.userConfiguration.equals(toBeAssign.getIosProfileType())) {
            assignNew = true;
        }

        // no assigned object is found so we have to add a new one to device
        if (assignNew) {
            // A new slot is added when nothing matched. For a user configuration this also happens
            // when only other user configurations are assigned.
            assignNewManagedObjectToDevice(device, policyToAssign, modifier);
        }
    }

    /**
     * Checks only whether the same policy is already assigned in a slot of its policy type. If it
     * is not, assignNewMacOsPolicyToDevice empties the same-type slots before adding one; unlike
     * the Android and iOS routines, slots are never reused.
     */
    protected static void assignMacOsPolicyToDevice(final Device device, final ManagedObject objectToAssign, final String modifier) {
        boolean assignNew = true;

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Slots without a payload are skipped here; assignNewMacOsPolicyToDevice handles them.
            if (assignedObject.getAssigned() == null) {
                continue;
            }

            if (!ManagedObjectType.macosPolicy.equals(assignedObject.getManagedObjectType())) {
                continue;
            }

            // The cast helpers return null for other classes, so objects tagged macosPolicy are
            // expected to be MacOsPolicy instances.
            MacOsPolicy assignedPolicy = castManagedObjectToMacOsPolicy(assignedObject.getAssigned());
            MacOsPolicy policyToAssign = castManagedObjectToMacOsPolicy(objectToAssign);

            if (!assignedPolicy.getMacOsPolicyType().equals(policyToAssign.getMacOsPolicyType())) {
                continue;
            }

            // There is no break, so the loop covers every slot; the flag only ever goes from true
            // to false.
            if (assignedPolicy.getManagedObjectId().equals(policyToAssign.getManagedObjectId())) {
                assignNew = false;
            }
        }

        if (assignNew) {
            assignNewMacOsPolicyToDevice(device, objectToAssign, modifier);
        }
    }

    /**
     * Returns null instead of throwing when the object is not a MacOsPolicy. This includes null
     * input, since Class.isInstance(null) is false.
     */
    protected static MacOsPolicy castManagedObjectToMacOsPolicy(final ManagedObject object) {
        MacOsPolicy policy = null;
        if (MacOsPolicy.class.isInstance(object)) {
            policy = MacOsPolicy.class.cast(object);
        }

        return policy;
    }

    /**
     * Same null-returning rule for ChromePolicy.
     */
    protected static ChromePolicy castManagedObjectToChromePolicy(final ManagedObject object) {
        ChromePolicy policy = null;
        if (ChromePolicy.class.isInstance(object)) {
            policy = ChromePolicy.class.cast(object);
        }

        return policy;
    }

    /**
     * Clears earlier macOS policies of the same policy type before adding the new slot. A
     * same-type slot loses its payload and its SCEP marker, and is kept only while one of its
     * applied revisions is non-null. Slots already without a payload are removed only when they
     * have no active entries at all.
     */
    protected static void assignNewMacOsPolicyToDevice(final Device device, final ManagedObject managedObject, final String modifier) {
        List<AssignedObject> objectsToRemove = new ArrayList<>();
        for (AssignedObject object : device.getAssignedObjects()) {
            if (!ManagedObjectType.macosPolicy.equals(object.getManagedObjectType())) {
                // do nothing if object is not a macos policy
                continue;
            }

            // Returns true for every slot without a payload, so the casts below only see assigned
            // policies; the helper has already queued the empty ones for removal.
            if (isObjectToBeRemovedFromDevice(object, objectsToRemove)) {
                // Do not check that again if already done
                continue;
            }


            MacOsPolicy assignedPolicy = castManagedObjectToMacOsPolicy(object.getAssigned());
            MacOsPolicy policyToAssign = castManagedObjectToMacOsPolicy(managedObject);

            if (!assignedPolicy.getMacOsPolicyType().equals(policyToAssign.getMacOsPolicyType())) {
                continue;
            }

            if (object.getAssigned() != null) {
                // The marker is removed before the payload is cleared, while the ID can still be
                // read from it.
                removeScepRenewalStartDate(device, object.getAssigned().getManagedObjectId());
                object.setAssigned(null);
            }
            // Looks for any applied revision; a slot whose entries are all null, or that has none,
            // is queued for removal. Example: a slot with {rev: null} is removed, while one with
            // {rev: r1} stays with its payload cleared.
            Optional<ActiveAssignedObject> revisionNotNull = object
                    .getActiveAssignedObjects()
                    .values()
                    .stream()
                    .filter(aao -> aao.getActive() != null).findFirst();

            if (!revisionNotNull.isPresent()) {
                objectsToRemove.add(object);
            }
        }

        // Removing after the loop avoids changing the set during iteration, and the new slot is
        // added only afterwards.
        device.getAssignedObjects().removeAll(objectsToRemove);

        assignNewManagedObjectToDevice(device, managedObject, modifier);
    }

    /**
     * Chrome counterpart of assignMacOsPolicyToDevice, with the same rule that slots are never
     * reused.
     */
    protected static void assignChromePolicyToDevice(final Device device, final ManagedObject objectToAssign, final String modifier) {
        boolean assignNew = true;

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (assignedObject.getAssigned() == null) {
                continue;
            }
            if (!ManagedObjectType.chromePolicy.equals(assignedObject.getManagedObjectType())) {
                continue;
            }
            ChromePolicy assignedPolicy = castManagedObjectToChromePolicy(assignedObject.getAssigned());
            ChromePolicy policyToAssign = castManagedObjectToChromePolicy(objectToAssign);

            if (!assignedPolicy.getChromePolicyType().equals(policyToAssign.getChromePolicyType())) {
                continue;
            }

            if (assignedPolicy.getManagedObjectId().equals(policyToAssign.getManagedObjectId())) {
                assignNew = false;
            }
        }

        if (assignNew) {
            assignNewChromePolicyToDevice(device, objectToAssign, modifier);
        }
    }

    /**
     * Same clearing steps as the macOS routine, applied to Chrome policies of the new policy's
     * type.
     */
    protected static void assignNewChromePolicyToDevice(final Device device, final ManagedObject managedObject, final String modifier) {
        List<AssignedObject> objectsToRemove = new ArrayList<>();
        for (AssignedObject object : device.getAssignedObjects()) {
            if (!ManagedObjectType.chromePolicy.equals(object.getManagedObjectType())) {
                // do nothing if object is not a Chrome OS policy
                continue;
            }

            if (isObjectToBeRemovedFromDevice(object, objectsToRemove)) {
                // Do not check that again if already done
                continue;
            }

            ChromePolicy assignedPolicy = castManagedObjectToChromePolicy(object.getAssigned());
            ChromePolicy policyToAssign = castManagedObjectToChromePolicy(managedObject);

            if (!assignedPolicy.getChromePolicyType().equals(policyToAssign.getChromePolicyType())) {
                continue;
            }

            if (object.getAssigned() != null) {
                removeScepRenewalStartDate(device, object.getAssigned().getManagedObjectId());
                object.setAssigned(null);
            }

            Optional<ActiveAssignedObject> revisionNotNull = object
                    .getActiveAssignedObjects()
                    .values()
                    .stream()
                    .filter(aao -> aao.getActive() != null).findFirst();

            if (!revisionNotNull.isPresent()) {
                objectsToRemove.add(object);
            }
        }

        device.getAssignedObjects().removeAll(objectsToRemove);

        assignNewManagedObjectToDevice(device, managedObject, modifier);
    }

    /**
     * Creates the join record that links device and object. It records the modifier as the
     * inserter and copies the object's type tag, which later slot matching compares. The device's
     * set must already exist.
     */
    protected static void assignNewManagedObjectToDevice(final Device device, final ManagedObject managedObject, final String modifier) {
        AssignedObject assignedObject = new AssignedObject();
        assignedObject.setDevice(device);
        assignedObject.setAssigned(managedObject);
        assignedObject.setInsertedBy(modifier);
        assignedObject.setManagedObjectType(managedObject.getManagedObjectType());
        device.getAssignedObjects().add(assignedObject);
    }

    /**
     * The result means "skip this slot", not "remove it". Every slot without a payload returns
     * true, but it is queued for removal only when its active map is null or empty. Slots with a
     * payload return false and are left to the caller.
     */
    protected static boolean isObjectToBeRemovedFromDevice(final AssignedObject object, final List<AssignedObject> objectsToRemove){
        boolean toBeRemoved = false;
        if (object.getAssigned() == null) {
            toBeRemoved = true;
            if (MapUtils.isEmpty(object.getActiveAssignedObjects())) {
                // if the assigned object is empty and there are no active objects, we can safely delete it
                objectsToRemove.add(object);
            }
        }
        return toBeRemoved;
    }

    /**
     * Both the type tag and the class must match; the type tag alone is not enough.
     */
    protected static boolean isAndroidProfile(final ManagedObject managedObject) {
        return ManagedObjectType.androidProfile.equals(managedObject.getManagedObjectType())
                && AndroidProfile.class.isInstance(managedObject);
    }

    protected static boolean isIosProfile(final ManagedObject managedObject) {
        return ManagedObjectType.iosProfile.equals(managedObject.getManagedObjectType())
                && IosProfile.class.isInstance(managedObject);
    }

    /**
     * Checks the class first so the cast below cannot fail; the tag must still be macosPolicy.
     */
    protected static boolean isMacOsPolicy(final ManagedObject managedObject) {
        if (!MacOsPolicy.class.isInstance(managedObject)) {
            return false;
        }

        MacOsPolicy policy = (MacOsPolicy) managedObject;

        return ManagedObjectType.macosPolicy.equals(policy.getManagedObjectType());
    }

    protected static boolean isChromePolicy(final ManagedObject managedObject) {
        if (!ChromePolicy.class.isInstance(managedObject)) {
            return false;
        }

        ChromePolicy policy = (ChromePolicy) managedObject;

        return ManagedObjectType.chromePolicy.equals(policy.getManagedObjectType());
    }

    /**
     * Activation is needed only when the app is not activated and no attempt is recorded. Once
     * "smsec_app.lastActivationAttempt" exists, whatever its value, this stays false.
     */
    public static boolean isSmSecActivationNeeded(final Device device) {
        return !BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.activated"))
                && device.getPropertyValue("smsec_app.lastActivationAttempt") == null;
    }

    /**
     * Same rule for the sse_app. keys; the ssw_app. variant below follows it too.
     */
    public static boolean isSseActivationNeeded(final Device device) {
        return !BooleanParser.isValueTrue(device.getPropertyValue("sse_app.activated"))
                && device.getPropertyValue("sse_app.lastActivationAttempt") == null;
    }

    public static boolean isSswActivationNeeded(final Device device) {
        return !BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.activated"))
                && device.getPropertyValue("ssw_app.lastActivationAttempt") == null;
    }

    public static boolean isSseTriggerNeeded(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("sse_app.triggerNeeded"));
    }

    public static boolean isSswTriggerNeeded(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.triggerNeeded"));
    }

    /**
     * Returns the Wi-Fi and LAN Mac addresses of the device, without the "mac:" prefix and separators.
     *
     * @param device the device that should be used to get Mac Addresses
     * @return a list of Mac Addresses of this device
     */
    public static List<String> getMacAddresses(final Device device) {
        // Wi-Fi entries come first, then LAN entries. Each value loses its "mac:" prefix, is split
        // at ", " and cleaned, and a missing property adds nothing. Example: "mac:AABB, CCDD"
        // gives AABB and CCDD.
        List<String> result = new ArrayList<>();

        String wifi = device.getPropertyValue("Wi-Fi MAC address");
        result.addAll(splitMacPropertyValue(DeviceUtils.denormalizeMacAdress(wifi)));

        String lan = device.getPropertyValue("LAN MAC address");
        result.addAll(splitMacPropertyValue(DeviceUtils.denormalizeMacAdress(lan)));

        return result;
    }

    /**
     * Returns a set, so duplicates within the Wi-Fi value collapse and the order is not kept.
     */
    public static Set<String> getWifiMacAddresses(final Device device) {
        Set<String> result = new HashSet<>();

        String wifi = device.getPropertyValue("Wi-Fi MAC address");
        result.addAll(splitMacPropertyValue(DeviceUtils.denormalizeMacAdress(wifi)));

        return result;
    }

    // Breaks up the Mac property value, as sometimes several Mac addresses are separated by a ', '
    public static List<String> splitMacPropertyValue(final String macValue) {
        // Null input yields an empty list, and empty pieces are skipped. Each piece keeps only
        // ASCII letters and digits and is upper-cased, so "aa:bb:cc" becomes "AABBCC".
        List<String> result = new ArrayList<>();
        if (macValue != null) {
            for (String s : macValue.split(", ")) {
                if (!s.isEmpty()) {
                    result.add(s.replaceAll("[^A-Za-z0-9]", "").toUpperCase());
                }
            }
        }
        return result;
    }

    /**
     * Only keys whose type this method knows may be written. MAC and IMEI/MEID keys become device
     * properties, and any other key throws IllegalArgumentException before anything is written.
     */
    public static void setProperty(Device device, String key, String value) {
        final DevicePropertyType type;

        if (isMacAddressKey(key)) {
            type = DevicePropertyType.device;
        } else if (isMeidOrEmeidKey(key)) {
            type = DevicePropertyType.device;
        } else {
            type = null;
        }

        // That if clause has to fail fast
        // Properties should only be set after we know the propertie's type or if it's a custom one
        if (type == null) {
            throw new IllegalArgumentException("You have to implement type resolution for this property");
        }

        setProperty(device, key, value, type);
    }

    /**
     * The gate accepts any custom-typed property and any property on platforms other than Android
     * and Chrome. On those two platforms a non-custom key must be in that platform's whitelist.
     * Example: an Android "Battery" device property is stored, while a key "foo" of type device is
     * skipped with a trace message.
     */
    public static void setProperty(final Device device,
                                   final String key,
                                   final String value,
                                   final DevicePropertyType type) {
        // prerequisites
        boolean setProperty = DevicePropertyType.custom.equals(type)
                || (!OsPlatform.android.equals(device.getOs().getPlatform())
                && !OsPlatform.chrome.equals(device.getOs().getPlatform()));

        setProperty |= OsPlatform.android.equals(device.getOs().getPlatform())
                && SMC_ANDROID_DEVICE_PROP_WHITELIST.contains(key);

        setProperty |= OsPlatform.chrome.equals(device.getOs().getPlatform())
                && CHROME_DEVICE_PROP_WHITELIST.contains(key);

        if (!setProperty) {
            LOGGER.trace("Skipping device property with "
                    + key
                    + " because the property key is not contained "
                    + "in the whitelist");
            return;
        }

        String valueToSet = value;
        String keyToSet = key;

        // The whitelist check above uses the key as given; normalization happens only after it.
        if (isMacAddressKey(key)) {
            // MAC values gain the "mac:" prefix, so "aa:bb:cc" is stored as "mac:AABBCC".
            valueToSet = DeviceUtils.normalizeMacAdress(value);
        } else if (isMeidOrEmeidKey(key)) {
            // IMEI/MEID values lose their spaces and are upper-cased, and so is the key: "imei"
            // would be stored as "IMEI". On Android, though, the lowercase key already fails the
            // exact whitelist check above.
            valueToSet = value.replace(" ", "").toUpperCase();
            keyToSet = key.toUpperCase();
        }

        // set the property
        device.setProperty(keyToSet, valueToSet, type);
    }

    /**
     * Keeps letters, digits, parentheses, commas and spaces. A multi-address value such as "aa:bb,
     * cc:dd" therefore becomes "mac:AABB, CCDD", which splitMacPropertyValue can still split at ",
     * ".
     */
    public static String normalizeMacAdress(String macAdress) {
        return "mac:" + macAdress.replaceAll("[^A-Za-z0-9(, )]", "").toUpperCase();
    }

    /**
     * Delegates with the property's key and value, so only MAC-keyed properties are changed.
     */
    public static String denormalizeMacAdress(DeviceProperty deviceProperty) {
        return DeviceUtils.denormalizeMacAdress(deviceProperty.getPropertyKey(), deviceProperty.getValue());
    }

    /**
     * Values of non-MAC keys pass through untouched.
     */
    public static String denormalizeMacAdress(String key, String value) {
        String result = value;
        if (isMacAddressKey(key)) {
            result = DeviceUtils.denormalizeMacAdress(result);
        }

        return result;
    }

    /**
     * Strips one "mac:" prefix. Values without it, including null and blank ones, are returned
     * unchanged after a debug message.
     */
    public static String denormalizeMacAdress(String devicePropertyValue) {
        if (StringUtils.isNotBlank(devicePropertyValue) && devicePropertyValue.startsWith("mac:")) {
            return devicePropertyValue.substring("mac:".length());
        }
        LOGGER.log(Logger.Level.DEBUG, "Could not denormalize Mac address " + devicePropertyValue);
        return devicePropertyValue;
    }

    /**
     * Matches MAC_ADDRESS_KEYS ignoring case; a null key gives false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isMacAddressKey(String key) {
        return DeviceUtils.MAC_ADDRESS_KEYS.stream().anyMatch(listEntry -> listEntry.equalsIgnoreCase(key));
    }

    /**
     * Upper-cases the key and compares it, ignoring case, with the three IMEI/MEID names, so
     * "imei/meid" matches.
     */
    public static boolean isMeidOrEmeidKey(String key) {
        String compareKey = key.toUpperCase();
        return
                "IMEI/MEID".equalsIgnoreCase(compareKey) ||
                        "MEID".equalsIgnoreCase(compareKey) ||
                        "IMEI".equalsIgnoreCase(compareKey);
    }

    /**
     * Wraps the cleaned address in % wildcards, so "aa:bb" gives "mac:%AABB%". Used in a SQL LIKE,
     * it matches stored "mac:" values that contain that address, including inside a comma-joined
     * list.
     */
    public static String prepareMacAdressForInStatement(String macAdress) {
        return "mac:%" + macAdress.replaceAll("[^A-Za-z0-9]", "").toUpperCase()+ "%";
    }

    /**
     * A missing "primaryAppIdentifier" counts as the smc app, so devices without the property are
     * treated as smc-primary.
     */
    public static boolean isSmcPrimaryApp(final Device device) {
        return device.getPropertyValue("primaryAppIdentifier") == null
                || device.getPropertyValue("primaryAppIdentifier")
                .equals("smc");
    }

    /**
     * This check and the Chrome one below need the identifier to be present and exactly equal,
     * case-sensitive.
     */
    public static boolean isSmSecPrimaryApp(final Device device) {
        return device.getPropertyValue("primaryAppIdentifier") != null
                && device.getPropertyValue("primaryAppIdentifier")
                .equals("smsec");
    }

    public static boolean isChromePrimaryApp(final Device device) {
        return device.getPropertyValue("primaryAppIdentifier") != null
                && device.getPropertyValue("primaryAppIdentifier")
                .equals("chrome_extension");
    }

    public static boolean isSmcActivationTriggered(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("smc_app.activationTriggered"));
    }

    /**
     * All three conditions must hold: not activated, no recorded attempt, and an activation
     * trigger set.
     */
    public static boolean isSmcActivationNeeded(final Device device) {
        return !BooleanParser.isValueTrue(device.getPropertyValue("smc_app.activated"))
                && device.getPropertyValue("smc_app.lastActivationAttempt") == null
                && isSmcActivationTriggered(device);
    }

    /**
     * Decided by the management type alone: FULL_MDM or either Android Enterprise mode.
     */
    public static boolean isSmcEnrolledSomehow(final Device device) {
        return ManagementType.FULL_MDM.equals(device.getManagementType())
                || isAfwEnrolled(device);
    }

    /**
     * Checks the SMC enrollment based on the device properties instead of the management type.
     * @param device the device to check
     * @return true if the device is enrolled through SMC and false otherwise.
     */
    public static boolean isSmcEnrolledSomehowPropertyCheck(final Device device) {
        // For an smc-primary device, including one with no identifier, managed state is enough;
        // otherwise the "smc_app.enrolled" flag decides. Example: primary "smsec" with
        // "smc_app.enrolled" true gives true.
        return (DeviceUtils.isSmcPrimaryApp(device)
                && ManagedState.managed.equals(device.getManagedState()))
                || (!DeviceUtils.isSmcPrimaryApp(device)
                && BooleanParser.isValueTrue(device.getPropertyValue("smc_app.enrolled")));
    }

    public static boolean isSmSecOnlyEnrolled(final Device device) {
        return ManagementType.SMSEC_ONLY.equals(device.getManagementType());
    }

    /**
     * Checks the SMSec only enrollment based on the device properties instead of the management type.
     * @param device the device to check
     * @return true if the device is enrolled through SMSec only
     */
    public static boolean isSmSecOnlyEnrolledPropertyCheck(final Device device) {
        // Since the primary app must be "smsec", the nested smc check reduces to
        // "smc_app.enrolled" not being true. A device with both apps enrolled is therefore not
        // SMSec-only.
        return ManagedState.managed.equals(device.getManagedState())
                && device.getPropertyValue("primaryAppIdentifier") != null
                && device.getPropertyValue("primaryAppIdentifier")
                    .equals("smsec")
                && !isSmcEnrolledSomehowPropertyCheck(device);
    }

    public static boolean isDalvavioContainerOnlyEnrolled(final Device device) {
        return ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType());
    }

    public static boolean isIosUserEnrolled(final Device device) {
        return ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType());
    }


    /**
     * Checks the Dalvavio Container only enrollment based on the device properties instead of the management type.
     * @param device the device to check
     * @return true if the device is enrolled through the Dalvavio Container only
     */
    public static boolean isDalvavioContainerOnlyEnrolledPropertyCheck(final Device device) {
        return isDalvavioContainerPrimaryApp(device)
                && ManagedState.managed.equals(device.getManagedState());
    }

    /**
     * Exact, case-sensitive match on the "primaryAppIdentifier" property; a missing value gives
     * false.
     */
    public static boolean isDalvavioContainerPrimaryApp(final Device device) {
        return "dalvavio_container".equals(device.getPropertyValue("primaryAppIdentifier"));
    }

    /**
     * Returns 0 for a missing or default OS. Maven's DefaultArtifactVersion handles forms such as
     * "7.1.2". For a value it cannot split into its numeric parts, such as "10.0.19041.1", it
     * reports major 0, so the first dot-separated part is parsed instead and 10 is returned. Text
     * that is not a number there, such as "abc", yields 0.
     */
    public static int getOsMajorVersion(final Device device) {
        if ((device.getOs() == null)
                || (device.getOs().isDefaultOs())) {
            return 0;
        }
        //break down the given version component wise.
        DefaultArtifactVersion version = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));

        // A real major version of 0, such as "0.9", also lands here, and the fallback returns 0 as
        // well.
        if (version.getMajorVersion() == 0) {
            // fall back to parsing the first version component
            String[] versions = device.getOs().getVersion().replaceAll(" ", "").split("\\.");
            try {
                return Integer.parseInt(versions[0]);
            } catch (Exception e) {
                return 0;
            }
        }

        return version.getMajorVersion();
    }

    /**
     * Only approval by the admin or by compliance counts; any other state, or null, gives false.
     */
    public static boolean isEasAllowed(final Device device) {
        final List<EASState> validValues = Arrays.asList(EASState.ALLOWED_BY_ADMIN, EASState.ALLOWED_BY_COMPLIANCE);

        return validValues.contains(device.getEasState());
    }

    /**
     * Checks whether the EAS policy can be assigned to a {@link Device}.
     *
     * @param device the device to check
     * @return true if the device supports the assignment of an EAS policy.
     */
    public static boolean isEasSupported(final Device device) {
        // Starts from true, and only macOS, Chrome and SMSec-only devices are excluded; unknown
        // platforms count as supported.
        boolean easAvailable = true;

        boolean macOsPlatform = device.getOs().isMacOsPlatform();
        boolean chromePlatform = device.getOs().isChromePlatform();
        boolean smSecOnlyEnrolled = isSmSecOnlyEnrolled(device);

        if (macOsPlatform
                || chromePlatform
                || smSecOnlyEnrolled) {
            easAvailable = false;
        }
        return easAvailable;
    }

    /**
     * Checks whether the NAC policy can be assigned to a {@link Device}.
     *
     * @param device the device to check
     * @return true if the device supports the assignment of an NAC policy.
     */
    public static boolean isNacSupported(final Device device) {
        // Excluded are container-only enrollments, SMSec-only enrollments on platforms other than
        // Android, and iOS user enrollments; an SMSec-only Android device stays supported.
        boolean nacAvailable = true;

        boolean dalvavioContainerOnlyEnrolled = isDalvavioContainerOnlyEnrolled(device);
        boolean smSecOnlyEnrolled = isSmSecOnlyEnrolled(device);
        boolean androidPlatform = device.getOs().isAndroidPlatform();
        boolean iosUserEnrolled = isIosUserEnrolled(device);

        if (dalvavioContainerOnlyEnrolled) {
            nacAvailable = false;
        } else if (smSecOnlyEnrolled
                && !androidPlatform) {
            nacAvailable = false;
        } else if (iosUserEnrolled) {
            nacAvailable = false;
        }
        return nacAvailable;
    }

    /**
     * Needs both an SMSEC_ONLY management type and a true "autoConfiguredEnrollment" flag.
     */
    public static boolean isAutoconfiguredSmSecDevice(final Device device) {
        boolean smSecOnlyEnrolled = isSmSecOnlyEnrolled(device);
        boolean autoConfiguredDevice = isAutoConfiguredDevice(device);

        return smSecOnlyEnrolled && autoConfiguredDevice;
    }

    /**
     * Green and allowed states count, whether set by the admin or by compliance; any other state,
     * or null, gives false.
     */
    public static boolean isNacAllowed(final Device device) {
        final List<NACState> validValues = Arrays.asList(NACState.ALLOWED_BY_ADMIN, NACState.ALLOWED_BY_COMPLIANCE,
                NACState.GREEN_BY_ADMIN, NACState.GREEN_BY_COMPLIANCE);

        return validValues.contains(device.getNacState());
    }

    public static boolean isContainerAllowed(final Device device) {
        final List<ContainerState> validValues = Arrays.asList(ContainerState.ALLOWED_BY_ADMIN,
                ContainerState.ALLOWED_BY_COMPLIANCE);

        return validValues.contains(device.getContainerState());
    }

    /**
     * The comparison is >= 10, so version 10 itself passes; platforms other than Windows give
     * false.
     */
    public static boolean isWindowsMajorVersionOver10(final Device device) {
        OsPlatform osPlatform = device.getOs().getPlatform();

        return ((OsPlatform.windowsphone.equals(osPlatform)
                || OsPlatform.windowsdesktop.equals(osPlatform))
                && getOsMajorVersion(device) >= 10);
    }

    /**
     * Any owner other than corporate, including null, gets the employee set; the device group must
     * be non-null.
     */
    public static ComplianceCriteriaSet getActiveComplianceCriteriaSet(Device device) {
        if (DeviceOwner.corporate.equals(device.getDeviceOwner())) {
            return device.getDeviceGroup().getCorporateComplianceCriteriaSet();
        } else {
            return device.getDeviceGroup().getEmployeeComplianceCriteriaSet();
        }
    }

    /**
     * Any one signal is enough: the ssw or sse app flag, a non-blank "afw_android_id", or
     * isKnoxContainerAvailable. resetAllDeviceData and the container reset use this to refresh the
     * container flag.
     */
    public static boolean isAnyDeviceContainerEnrolled(Device device) {
        if (BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"))) {
            return true;
        } else if (BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"))) {
            return true;
        } else if (StringUtils.isNotBlank(device.getPropertyValue("afw_android_id"))) {
            return true;
        } else if (isKnoxContainerAvailable(device)) {
            return true;
        }

        return false;
    }

    /**
     * Returns a fixed key for each Android Enterprise mode, and null for devices not enrolled with
     * Android Enterprise.
     */
    public static String getAfwAssignedObjectKey(final Device device) {
        String result = null;

        if (isAfwProfileOwnerEnrolled(device)) {
            result = "afw config profile";
        } else if (isAfwDeviceOwnerEnrolled(device)) {
            result = "afw device owner config profile";
        }

        return result;
    }

    /**
     * Parses the JSON list in "availableOsUpdateList", sorts a copy with
     * AvailableOSUpdateComparator and returns it unmodifiable, so callers cannot reorder it.
     */
    public static List<AvailableOSUpdate> getListOfAvailableOSUpdate(final Device device) {

        List<AvailableOSUpdate> tmpList = JSONTools.listFromJson(
                device.getPropertyValue("availableOsUpdateList"), AvailableOSUpdate.class);

        ArrayList<AvailableOSUpdate> sorted = new ArrayList<>(tmpList);
        Collections.sort(sorted, new AvailableOSUpdateComparator());

        return Collections.unmodifiableList(sorted);
    }

    /**
     * Returns the first critical update in comparator order, or empty when none is critical; which
     * update counts as highest depends on the comparator's ordering.
     */
    public static Optional<AvailableOSUpdate> getHighestCriticalAvailableOSUpdate(final Device device) {
        List<AvailableOSUpdate> availableUpdates = getListOfAvailableOSUpdate(device);

        return availableUpdates.stream().filter((update) -> {
            return update.isCritical();
        }).findFirst();
    }

    /**
     * Returns the first update in comparator order, or empty when the list is empty.
     */
    public static Optional<AvailableOSUpdate> getHighestAvailableOSUpdate(final Device device) {
        List<AvailableOSUpdate> availableUpdates = getListOfAvailableOSUpdate(device);

        return availableUpdates.stream().findFirst();
    }

    public static boolean isAppleDEPDevice(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("AppleDepEnrollment"));
    }

    /**
     * Container-primary devices are excluded first. Otherwise the device must be supervised iOS
     * and either run at least 10.3.0 by Maven ordering or have "AppleDepEnrollment" true. For
     * example, a supervised device on 10.2 with that flag qualifies. Non-iOS devices fail the
     * supervision check.
     */
    public static boolean supportsScheduledOsUpdate(final Device device) {
        if (isDalvavioContainerPrimaryApp(device)) {
            return false;
        }

        boolean isSupported = false;
        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("10.3.0");
        DefaultArtifactVersion currentVersion = new DefaultArtifactVersion(device.getOs().getVersion().trim());
        int compareResult = currentVersion.compareTo(minVersion);

        if (isIosDeviceSupervised(device) && (compareResult >= 0 || isAppleDEPDevice(device))) {
            isSupported = true;
        }

        return isSupported;
    }

    /**
     * Updates the management type of a device. This method is to be called, if a
     * device lost the secondary app enrollment to set the correct management type
     * again. In order to check the existing management type, the method checks, if
     * the client app is enrolled or if the device is managed by the
     * DalvavioContainer (android) or smSec (android). If the device is not managed,
     * the management type is set to NOT_MANAGED.
     *
     * @param device The {@link Device} that should be checked.
     */
    public static void refreshManagementType(Device device) {
        // The first matching check wins, so the order matters: SMSec-only comes before
        // container-only, then the Android Enterprise modes, iOS user enrollment and the generic
        // smc check. Example: a managed Android device with primary "smsec" and "smc_app.enrolled"
        // true skips SMSEC_ONLY and, unless an Android Enterprise check matches first, lands on
        // FULL_MDM through the smc check.
        if (DeviceUtils.isSmSecOnlyEnrolledPropertyCheck(device)) {
            device.setManagementType(ManagementType.SMSEC_ONLY);
        } else if (DeviceUtils.isDalvavioContainerOnlyEnrolledPropertyCheck(device)) {
            device.setManagementType(ManagementType.DALVAVIO_CONTAINER_ONLY);
        } else if (DeviceUtils.isAfwDeviceOwnedEnrolledPropertyCheck(device)) {
            device.setManagementType(ManagementType.AFW_DEVICE_OWNED);
        } else if (DeviceUtils.isAfwProfileOwnedEnrolledPropertyCheck(device)) {
            device.setManagementType(ManagementType.AFW_PROFILE_OWNED);
        } else if (DeviceUtils.isIosUserEnrolledPropertyCheck(device)) {
            device.setManagementType(ManagementType.IOS_USER_ENROLLED);
        } else if (DeviceUtils.isSmcEnrolledSomehowPropertyCheck(device)) {
            // A managed device without a primary identifier gets FULL_MDM here on any platform,
            // since isSmcPrimaryApp treats a missing identifier as smc.
            device.setManagementType(ManagementType.FULL_MDM);
        } else if (ManagedState.managed.equals(device.getManagedState())
                && (device.getOs().isIosPlatform()
                || device.getOs().isWinDesktopPlatform()
                || device.getOs().isWinPhonePlatform())) {
            device.setManagementType(ManagementType.FULL_MDM);
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            device.setManagementType(ManagementType.NOT_MANAGED);
        } else if (ManagedState.managed.equals(device.getManagedState()) && device.getOs().isChromePlatform()) {
            // Reached only by a managed Chrome device whose primary identifier is set to something
            // other than "smc" and that has no true "smc_app.enrolled", for example primary
            // "chrome_extension". Any remaining managed device, such as an Android device whose
            // identifier none of the earlier checks recognizes, gets UNKNOWN.
            device.setManagementType(ManagementType.CHROME_SECURITY);
        } else {
            device.setManagementType(ManagementType.UNKNOWN);
        }
    }

    /**
     * Both "rooted" and "maybe rooted" count; a missing status is not rooted.
     */
    public static boolean isRooted(final Device device) {
        final String rootStatus = device.getPropertyValue("Root status");
        return StringUtils.equalsAny(rootStatus, "rooted", "maybe rooted");
    }

    public static boolean isRootStatusDetailsAvailable(final Device device) {
        return StringUtils.isNotBlank(device.getPropertyValue("Root status"));
    }

    /**
     * Each platform has its own source for the encryption status; other platforms report no
     * details.
     */
    public static boolean isEncryptionDetailsAvailable(final Device device) {
        if (device.getOs().isAndroidPlatform()) {
            return StringUtils.isNotBlank(device.getPropertyValue("Device admin encryption status"));
        } else if (device.getOs().isIosPlatform()) {
            return StringUtils.isNotBlank(device.getPropertyValue("HardwareEncryptionCaps"));
        } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
            return StringUtils.isNotBlank(device.getPropertyValue("Device encryption status"));
        }
        return false;
    }

    /**
     * Android needs exactly "Active", iOS one of three hardware encryption capability texts, and
     * Windows a true boolean. Devices on other platforms are never reported as encrypted here.
     */
    public static boolean isDeviceEncrypted(final Device device) {
        if (device.getOs().isAndroidPlatform()) {
            return StringUtils.equals(device.getPropertyValue("Device admin encryption status"), "Active");
        } else if (device.getOs().isIosPlatform()) {
            return StringUtils.equalsAny(device.getPropertyValue("HardwareEncryptionCaps"),
                    "File-level encryption", "Block-level encryption", "Block-level and file-level encryption");
        } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
            return BooleanParser.isValueTrue(device.getPropertyValue("Device encryption status"));
        }
        return false;
    }

    /**
     * iOS user enrollments always report details as available, since isPasscodePresent reads
     * "PasscodePolicyApplied" for them instead of "PasscodePresent".
     */
    public static boolean isPasscodeDetailsAvailble(final Device device) {
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return true;
        }

        return StringUtils.isNotBlank(device.getPropertyValue("PasscodePresent"));
    }

    public static boolean isPasscodePresent(final Device device) {
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return BooleanParser.isValueTrue(device.getPropertyValue("PasscodePolicyApplied"));
        } else {
            return BooleanParser.isValueTrue(device.getPropertyValue("PasscodePresent"));
        }
    }

    /**
     * Untyped variant that returns raw inner maps; the type-safe method below returns string-keyed
     * maps of strings.
     */
    @Deprecated
    public static Map<String, Map> loadMacOsMdmAgentApnsData(final Device device) {
        return JSONTools.mapFromJson(device.getPropertyValue("MDM agent user data"),
                String.class, Map.class);
    }

    /**
     * Passes an empty map to JSONTools as the default value for this key.
     */
    public static Map<String, Map<String, String>> loadMacOsMdmAgentApnsDataTypeSafe(final Device device) {
        return JSONTools.fromJson(device.getPropertyValue("MDM agent user data"),
                DeviceUtils.MAC_OS_MDM_AGENT_TYPE_REFERENCE, Collections.emptyMap());
    }

    public static boolean isIosOsUpdateListRefreshFailed(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("osUpdateListRefreshFailed"));
    }

    /**
     * Groups Windows desktop and Windows phone for the checks that handle both alike.
     */
    public static boolean isWindowsPlatform(final Os os) {
        return OsPlatform.windowsdesktop.equals(os.getPlatform()) || OsPlatform.windowsphone.equals(os.getPlatform());
    }

    /**
     * False for every Windows desktop device and for Windows phones whose version starts with
     * "8.0"; true for everything else, including non-Windows platforms. Example: a phone on "8.1"
     * gives true, a desktop on "10.0" gives false.
     */
    public static boolean isWinPhone81OrHigherOrOtherPlatform(final Device device) {
        if (!((device.getOs().isWinDesktopPlatform()) ||
                (device.getOs().isWinPhonePlatform() && device.getOs().getVersion().startsWith("8.0")))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-Android devices always count as lower than 7. The version has its spaces removed and is
     * compared with Maven ordering, so "6.0.1" is lower, while "7.0" ranks equal to "7" and is
     * not.
     */
    public static boolean isAndroidVersionLowerThan7(final Device device) {
        DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ",
                ""));

        DefaultArtifactVersion maxVersion = new DefaultArtifactVersion("7");
        return !device.getOs().isAndroidPlatform() || actualVersion.compareTo(maxVersion) < 0;
    }

    /**
     * Inclusive comparison with Maven ordering. With "11.0", a device on "11.0" or "12.4" passes
     * and one on "10.3.3" does not.
     */
    public static boolean isOsVersionHigherOrEqualGiven(Device device, String osVersion) {
        DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", "")
        );
        DefaultArtifactVersion minVersion = new DefaultArtifactVersion(osVersion);

        int result = actualVersion.compareTo(minVersion);

        return result >= 0;
    }

    /**
     * Managed devices only, and never Android Enterprise enrollments.
     */
    public static boolean isDecommissionAvailable(final Device device) {
        return ManagedState.managed.equals(device.getManagedState()) && !isAfwEnrolled(device);
    }

    /**
     * Adds the lost-mode exclusion, which only affects iOS since the flag is read only there.
     */
    public static boolean isDecommissionAvailableForSsp(Device device) {
        return isDecommissionAvailable(device)
                && !isIosDeviceLostModeEnabled(device);
    }

    /**
     * Returns true for every device; the restrictions are in isDeleteAvailableForSsp.
     */
    public static boolean isDeleteAvailable(Device device) {
        return true;
    }

    /**
     * Through this path, only devices that are neither managed nor in lost mode may be deleted.
     */
    public static boolean isDeleteAvailableForSsp(Device device) {
        return isDeleteAvailable(device)
                && !ManagedState.managed.equals(device.getManagedState())
                && !isIosDeviceLostModeEnabled(device);
    }

    /**
     * Managed devices only. Android needs "locateAllowed", iOS that flag or lost mode, Windows
     * version 10 or later or the flag, and Chrome a CHROME_SECURITY management type. macOS and
     * other platforms give false.
     */
    public static boolean isLocateAvailable(final Device device) {
        if (!ManagedState.managed.equals(device.getManagedState())) {
            return false;
        }

        boolean locateAvailable = false;
        if (device.getOs().isAndroidPlatform()) {
            locateAvailable = BooleanParser.isValueTrue(device.getPropertyValue("locateAllowed"));
        } else if (device.getOs().isIosPlatform()) {
            locateAvailable = BooleanParser.isValueTrue(device.getPropertyValue("locateAllowed")) ||
                    isIosDeviceLostModeEnabled(device);
        } else if (isWindowsPlatform(device.getOs())) {
            locateAvailable = (
                    isWindowsMajorVersionOver10(device) ||
                            BooleanParser.isValueTrue(device.getPropertyValue("locateAllowed")));
        } else if (device.getOs().isChromePlatform() &&
                ManagementType.CHROME_SECURITY.equals(device.getManagementType())) {
            locateAvailable = true;
        }

        return locateAvailable;
    }

    /**
     * Puts the SSP state check in front; the managed-state check is inside isLocateAvailable.
     */
    public static boolean isLocateAvailableForSsp(final Device lazyDevice) {
        if (!isSspStateOk(lazyDevice)) {
            return false;
        }

        return isLocateAvailable(lazyDevice);
    }

    /**
     * A series of exclusions, each returning false: unmanaged, container-only, SMSec-only, Android
     * without full MDM or Android Enterprise, Windows phone 8.0, Chrome, and Windows desktop. What
     * remains, such as managed iOS or macOS, gets true.
     */
    public static boolean isLockAvailable(final Device device) {
        if (!ManagedState.managed.equals(device.getManagedState())) {
            return false;
        }

        if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
            return false;
        }

        if (ManagementType.SMSEC_ONLY.equals(device.getManagementType())) {
            return false;
        }

        if (device.getOs().isAndroidPlatform() && !isSmcEnrolledSomehow(device)) {
            return false;
        }

        if (device.getOs().isWinPhonePlatform() && !isWinPhone81OrHigher(device)) {
            return false;
        }

        if (device.getOs().isChromePlatform()) {
            return false;
        }

        if (device.getOs().isWinDesktopPlatform()) {
            return false;
        }

        return true;
    }

    public static boolean isLockAvailableForSsp(final Device lazyDevice) {
        if (!isSspStateOk(lazyDevice)) {
            return false;
        }

        return isLockAvailable(lazyDevice);
    }

    /**
     * Only managed devices with an acceptable SSP state on iOS or Windows phone qualify. iOS
     * additionally excludes lost mode, container-only, SMSec-only and user enrollments, and every
     * other platform gets false.
     */
    public static boolean isReconfigureSmcAppAvailableForSsp(final Device lazyDevice) {
        if (!(ManagedState.managed.equals(lazyDevice.getManagedState())
                && isSspStateOk(lazyDevice))) {
            return false;
        } else if (lazyDevice.getOs().isIosPlatform()) {
            return !isDalvavioContainerOnlyEnrolled(lazyDevice)
                    && !isIosDeviceLostModeEnabled(lazyDevice)
                    && !isSmSecOnlyEnrolled(lazyDevice)
                    && !isIosUserEnrolled(lazyDevice);
        } else if (lazyDevice.getOs().isWinPhonePlatform()) {
            return !isDalvavioContainerOnlyEnrolled(lazyDevice);
        } else {
            return false;
        }
    }

    /**
     * Android only, and not for container-only or SMSec-only enrollments.
     */
    public static boolean isResetAppProtectionAvailableForSsp(final Device lazyDevice) {
        if (!(ManagedState.managed.equals(lazyDevice.getManagedState())
                && isSspStateOk(lazyDevice))) {
            return false;
        }

        return lazyDevice.getOs().isAndroidPlatform()
                && !isDalvavioContainerOnlyEnrolled(lazyDevice)
                && !isSmSecOnlyEnrolled(lazyDevice);
    }

    /**
     * Needs Android or iOS with the ssw or sse app enrolled, after the managed and SSP state
     * checks.
     */
    public static boolean isResetSmeAvailableForSsp(final Device lazyDevice) {
        if (!(ManagedState.managed.equals(lazyDevice.getManagedState())
                && isSspStateOk(lazyDevice))) {
            return false;
        }

        return (lazyDevice.getOs().isAndroidPlatform()
                || lazyDevice.getOs().isIosPlatform())
                && (isSswAppEnrolled(lazyDevice)
                || isSseAppEnrolled(lazyDevice));
    }

    /**
     * Checked in order: managed with an acceptable SSP state, not macOS, and not SMSec-only,
     * container-only or iOS user enrolled. After that, iOS always qualifies, Android qualifies
     * below 7 or with a passing lock code reset check, and Windows phone unless it is on 8.0.
     * Other platforms, including Windows desktop, get false.
     */
    public static boolean isUnlockAvailable(final Device lazyDevice) {
        if (!(ManagedState.managed.equals(lazyDevice.getManagedState())
                && isSspStateOk(lazyDevice))) {
            return false;
        }

        // nothing to unlock on mac devices
        if (OsPlatform.macos.equals(lazyDevice.getOs().getPlatform())) {
            return false;
        }

        // not available for SMSec only enrollments
        if (isSmSecOnlyEnrolled(lazyDevice)) {
            return false;
        }

        // not available for container only enrollments
        if (isDalvavioContainerOnlyEnrolled(lazyDevice)) {
            return false;
        }

        // IOS user enrollment can't unlock
        if (isIosUserEnrolled(lazyDevice)) {
            return false;
        }

        if (lazyDevice.getOs().isIosPlatform()) {
            return true;
        } else if (lazyDevice.getOs().isAndroidPlatform()) {
            // isAndroidVersionLowerThan7 already covers devices below 7, so the second check adds
            // Android Enterprise devices on 7, or later with a reset token.
            return isAndroidVersionLowerThan7(lazyDevice) || isResetLockCodeAvailableAndroid(lazyDevice);
        } else if (lazyDevice.getOs().isWinPhonePlatform()) {
            return isWinPhone81OrHigherOrOtherPlatform(lazyDevice);
        } else {
            return false;
        }
    }

    /**
     * Full MDM devices and Android Enterprise device owners may be wiped; profile owners go
     * through isWipeAfwAvailable instead.
     */
    public static boolean isWipeAvailable(final Device device) {
        if (!ManagedState.managed.equals(device.getManagedState())) {
            return false;
        }

        boolean nonAfwDeviceCondition = ManagementType.FULL_MDM.equals(device.getManagementType());
        boolean afwDeviceCondition = isAfwDeviceOwnerEnrolled(device);

        return nonAfwDeviceCondition || afwDeviceCondition;
    }

    /**
     * Checks the SSP state, then the plain wipe rules, then that iOS lost mode is off.
     */
    public static boolean isWipeAvailableForSsp(Device device) {
        if (!isSspStateOk(device)) {
            return false;
        }

        return isWipeAvailable(device)
                && !isIosDeviceLostModeEnabled(device);
    }

    public static boolean isWipeAfwAvailable(final Device device) {
        return isAfwProfileOwnerEnrolled(device);
    }

    public static boolean isWipeAfwAvailableForSsp(Device device) {
        if (!isSspStateOk(device)) {
            return false;
        }

        return isWipeAfwAvailable(device);
    }

    /**
     * Requires managed state and an acceptable SSP state first, then the platform sync routes of
     * isSyncAvailable.
     */
    public static boolean isSyncAvailableForSsp(final Device device) {
        if (!(ManagedState.managed.equals(device.getManagedState())
                && isSspStateOk(device))) {
            return false;
        }

        return isSyncAvailable(device);
    }

    public static boolean isEnableLostModeAvailableForSsp(final Device lazyDevice) {
        if (!isSspStateOk(lazyDevice)) {
            return false;
        }

        return isEnableLostModeAvailable(lazyDevice);
    }

    public static boolean isDisableLostModeAvailableForSsp(final Device lazyDevice) {
        if (!isSspStateOk(lazyDevice)) {
            return false;
        }

        return isDisableLostModeAvailable(lazyDevice);
    }

    public static boolean isDeviceScreamAvailableForSsp(final Device device) {
        if (!(ManagedState.managed.equals(device.getManagedState())
                && isSspStateOk(device))) {
            return false;
        }

        return isDeviceScreamAvailable(device);
    }
      
    /**
     * Only SELFPROVISIONING_FAILED blocks; null and every other state count as acceptable.
     */
    public static boolean isSspStateOk(final Device device) {
        return (device.getSspState() == null) || !SSPState.SELFPROVISIONING_FAILED.equals(device.getSspState());
    }

    public static boolean isAutoConfiguredDevice(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("autoConfiguredEnrollment"));
    }

    public static boolean isFactoryResetProtectionDeactivatedByAdmin(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("factory_reset_protection_deactivated_by_admin"));
    }

    public static boolean isFactoryResetProtectionEnabledOnDevice(final Device device) {
        return BooleanParser.isValueTrue(device.getPropertyValue("factory_reset_protection_enabled"));
    }

    /**
     * Stores the current time in epoch milliseconds as a server-typed property under the
     * profile-keyed name.
     */
    public static void setScepRenewalStartDate(final Device device, final String profileIdentifier) {
        String propertkey = getScepRenewalDevicePropertyKey(profileIdentifier);
        Long installDate = new Date().getTime();

        device.setProperty(propertkey, String.valueOf(installDate), DevicePropertyType.server);

        LOGGER.debug("Added SCEP renewal flag for device: " + device.getDeviceId()
                + " and profile: " + profileIdentifier);
    }

    /**
     * Profile identifiers use the "profile;" key family, for example "SCEP auto renewal
     * profile;abc". Numeric policy IDs use the separate "policy;" family below, so the two never
     * collide.
     */
    public static String getScepRenewalDevicePropertyKey(final String profileIdentifier) {
        return "SCEP auto renewal profile;" + profileIdentifier;
    }

    /**
     * Removes the property only when it exists, so the debug message marks an actual removal.
     */
    public static void removeScepRenewalStartDate(final Device device, final String profileIdentifier) {
        String propertkey = getScepRenewalDevicePropertyKey(profileIdentifier);

        if (device.getDeviceProperties().get(propertkey) != null) {
            device.removeProperty(propertkey);

            LOGGER.debug("Removed SCEP renewal flag for device: " + device.getDeviceId()
                    + " and profile: " + profileIdentifier);
        }
    }

    /**
     * Numeric overload: ID 42 is stored under "SCEP auto renewal policy;42", again as epoch
     * milliseconds.
     */
    public static void setScepRenewalStartDate(final Device device, final Long managedObjectId) {
        String propertkey = getScepRenewalDevicePropertyKey(managedObjectId);
        Long installDate = new Date().getTime();

        device.setProperty(propertkey, String.valueOf(installDate), DevicePropertyType.server);

        LOGGER.debug("Added SCEP renewal flag for device: " + device.getDeviceId()
                + " and policy: " + managedObjectId);
    }

    /**
     * Same existence check as the profile-keyed overload, applied to the "policy;" key family.
     */
    public static void removeScepRenewalStartDate(final Device device, final Long managedObjectId) {
        String propertkey = getScepRenewalDevicePropertyKey(managedObjectId);

        if (device.getDeviceProperties().get(propertkey) != null) {
            device.removeProperty(propertkey);

            LOGGER.debug("Removed SCEP renewal flag for device: " + device.getDeviceId()
                    + " and policy: " + managedObjectId);
        }
    }

    public static String getScepRenewalDevicePropertyKey(final Long managedObjectId) {
        return "SCEP auto renewal policy;" + managedObjectId;
    }

    public static String getOsEdition(final Device device) {
        return device.getPropertyValue("OS Edition");
    }

    /**
     * Splits on commas and trims each code; StringTokenizer skips empty tokens, so "A, B,,C" gives
     * A, B and C. A blank or missing value gives a new empty list, which the caller may modify.
     */
    public static List<String> getActivationLockBypassCodes(final Device device) {
        final String codes = device.getPropertyValue("ActivationLockBypassCode");

        if (StringUtils.isBlank(codes)) {
            return new ArrayList<>();
        }

        StringTokenizer st = new StringTokenizer(codes, ",");
        List<String> codeList = new ArrayList<>();

        while (st.hasMoreTokens()) {
            codeList.add(st.nextToken().trim());
        }

        return codeList;
    }

    /**
     * Add a new activation lock bypass code in the reported codes if it is not already there.
     * Only MAX_ALBP_CODES are accepted.
     *
     * @param device the device
     * @param code   the code to add
     */
    public static void addActivationLockBypassCodeIfNew(final Device device, final String code){
        // Duplicates are ignored. At MAX_ALBP_CODES the oldest code, at index 0, is dropped first:
        // with five codes c1 to c5, adding c6 stores c2 to c6. The list is written back,
        // comma-joined, as a device property.
        List<String> codeList = getActivationLockBypassCodes(device);
        if (!codeList.contains(code)) {
            if (codeList.size() >= DeviceUtils.MAX_ALBP_CODES) {
                codeList.remove(0);
            }
            codeList.add(code);
            device.setProperty("ActivationLockBypassCode",
                    StringUtil.concatEntries(codeList, ",", null), DevicePropertyType.device);
        }
    }


    /**
     * Collects password sections from every installed profile. Each payload is decrypted with a
     * key derived for the customer, read as an SMCProfile and filtered to "passwordPolicy" and
     * "afw_work_challenge" sections. Any decryption or parsing error propagates, and no partial
     * result is returned.
     */
    public static List<ProfileSection> getAndroidPasswordPolicies(final Device device,
                                                                  final Long customerId,
                                                                  final MdmSystemConfiguration mdmSystemConfiguration) throws Exception{

        Predicate<ProfileSection> passwordSection = (section) -> "passwordPolicy".equals(section.getType());
        Predicate<ProfileSection> afwWorkChallengeSection = (section) -> "afw_work_challenge".equals(section.getType());

        List<ProfileSection> passwordPolicySections = new ArrayList<>();

        byte[] aesKey = null;

        try {
            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

            for (InstalledProfile profile : device.getInstalledProfiles()) {

                Serializer serializer = new SafePersister();

                // The decrypted bytes are read from memory, and the stream is closed after each
                // profile even when reading fails.
                try(InputStream in = new ByteArrayInputStream(
                        AES.decodeAndDecrypt(profile.getPayload(), aesKey))){

                    SMCProfile tmpAndroidProfile = serializer.read(SMCProfile.class, in);

                    passwordPolicySections.addAll(
                            tmpAndroidProfile
                                    .getProfileSections()
                                    .stream()
                                    .filter(passwordSection.or(afwWorkChallengeSection))
                                    .collect(Collectors.toList()));
                }
            }
        } finally {
            // Runs whether the loop completes or throws, handing the derived key to
            // clearByteArrays.
            CommonUtilities.clearByteArrays(aesKey);
        }

        return passwordPolicySections;
    }

  /**
   * Returns the ID of the first object with a payload in the set's iteration order, or null when
   * none has one; with several payloads, that order decides which one is returned. The set must be
   * non-null.
   */
  public static Long getManagedObjectIdFromAssignedObject(final Device device){
        Set<AssignedObject> assignedObjects = device.getAssignedObjects();

        for (AssignedObject assignedObject : assignedObjects) {
            if(assignedObject.getAssigned() != null){
                return assignedObject.getAssigned().getManagedObjectId();
            }
        }
        return null;
    }

    /**
     * Checks whether the given device is managed by MobileControl client app.
     *
     * @param device the device to check.
     * @return true if the device is managed by the client app.
     */
    public static boolean isManagedByClientApp(final Device device){
        // The presence of "migration.capable", with any value, even an empty one, counts as
        // managed by the client app.
        return device.getPropertyValue("migration.capable") != null;
    }

    /**
     * This reader and the server-side one below pass the raw value to ClientLogLevel.fromString,
     * which decides how a missing value maps.
     */
    public static ClientLogLevel getClientLogLevel(Device device) {
		return ClientLogLevel.fromString(device.getPropertyValue("client_log_level_currently_configured"));
	}

	public static ClientLogLevel getClientLogLevelConfiguredOnServer(Device device) {
        return ClientLogLevel.fromString(device.getPropertyValue("client.log.level.serverOverride"));
    }

    /**
     * Unlike isSmcPrimaryApp, this does not treat a missing identifier as smc, so devices without
     * "primaryAppIdentifier" are never supported.
     */
    public static boolean isClientLogLevelSupported(Device device) {
        return isClientLogLevelSupported(device, device.getPropertyValue("primaryAppIdentifier"));
    }

    /**
     * Requires managed state and one of four exact identifiers. This overload takes the identifier
     * as an argument instead of reading the property.
     */
    public static boolean isClientLogLevelSupported(Device device, String primaryAppIdentifier) {


        boolean managed = ManagedState.managed.equals(device.getManagedState());

        boolean smSecPrimaryApp = "smsec".equals(primaryAppIdentifier);
        boolean smcPrimaryApp = "smc".equals(primaryAppIdentifier);
        boolean chromePrimaryApp = "chrome_extension".equals(primaryAppIdentifier);
		boolean containerOnlyPrimaryApp = "dalvavio_container".equals(primaryAppIdentifier);

		boolean supportedPrimaryApp = smSecPrimaryApp || smcPrimaryApp || chromePrimaryApp || containerOnlyPrimaryApp;

        return managed && supportedPrimaryApp;
    }

    /**
     * Checks whether the client supports the web filtering functionality.
     *
     * @param device the device to check
     * @return true if web filtering is available on the device.
     */
    public static boolean isWebFilteringAvailable(final Device device) {
        // Non-iOS devices always report support. iOS needs supervision and at least
        // MINIMUM_IOS_VERSION_WEBFILTERING, and the &= keeps the result false once either check
        // fails.
        boolean webfilteringAvailable = true;

        if (device.getOs().isIosPlatform()) {
            webfilteringAvailable &= DeviceUtils.isIosDeviceSupervised(device);
            webfilteringAvailable &= DeviceUtils.isOsVersionHigherOrEqualGiven(device, DeviceUtils.MINIMUM_IOS_VERSION_WEBFILTERING);
        }
        return webfilteringAvailable;
    }

    /**
     * Removes every Android profile assignment of the given type, matching on both the type tag
     * and the class; assignments with a null payload stay. A null type throws before anything
     * changes, and a null or empty set returns early.
     */
    public static void removeAndroidPolicyAssigment(Device device, AndroidProfileType policyType) {
        if (policyType == null) {
            throw new IllegalArgumentException("Policy type must not be null");
        }

        if (CollectionUtils.isEmpty(device.getAssignedObjects())) {
            return;
        }

        List<AssignedObject> assignedObjectsToRemove = new ArrayList<>();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (ManagedObjectType.androidProfile
                    .equals(assignedObject.getManagedObjectType())
                    && assignedObject.getAssigned() instanceof AndroidProfile) {
                AndroidProfile profile = (AndroidProfile) assignedObject
                        .getAssigned();
                if (policyType.equals(profile.getAndroidProfileType())) {
                    assignedObjectsToRemove.add(assignedObject);
                }
            }
        }
        device.getAssignedObjects().removeAll(assignedObjectsToRemove);
      }

		/**
		 * Checks if this device supports initiating an OS update check on the device.
		 *
		 * @param device The device to check
		 * @return true if the refresh AvailableOsUpdates command is supported.
		 */
		public static boolean isIosAvailableOsUpdatesCommandSupported(final Device device) {
			// Only full MDM iOS devices are considered; every other device returns false before
			// the version is read.
			boolean availableOsUpdatesCmdSupported = false;

			if (!device.getOs().isIosPlatform()
					|| !ManagementType.FULL_MDM.equals(device.getManagementType())) {
				return availableOsUpdatesCmdSupported;
			}

			int majorOsVersion = DeviceUtils.getOsMajorVersion(device);

			// iOS 9 to 13 are supported, iOS 14 and later only for supervised devices
			availableOsUpdatesCmdSupported = (majorOsVersion >= 14) && isIosDeviceSupervised(device);
			// Example: iOS 12 gives true, iOS 15 gives true only when supervised, and iOS 8, or a
			// version that parses as 0, gives false.
			availableOsUpdatesCmdSupported |= (majorOsVersion >= 9 && majorOsVersion < 14);

			return availableOsUpdatesCmdSupported;
	}

		/**
		 * User enrollment check based on the device properties instead of the management type.
		 * @param device the device to check
		 * @return true the device is userenrolled
		 */
		public static boolean isIosUserEnrolledPropertyCheck(final Device device) {
			// Accepts the enrolling state as well as managed, so refreshManagementType can assign
			// IOS_USER_ENROLLED during enrollment; the "EnrollmentID" property must be non-blank.
			return	(ManagedState.managed.equals(device.getManagedState())
					|| ManagedState.enrolling.equals(device.getManagedState()))
					&& device.getOs().isIosPlatform()
					&& StringUtils.isNotBlank(device.getPropertyValue("EnrollmentID"));
		}

}

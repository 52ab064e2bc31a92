package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Request types for iOS commands. Use these each time when you create a request.
 */
public abstract class IOSMDMCommand {

	/**
	 * Force iOS Device to send the list of installed apps again with the next checkin.
	 */
	public static final String REQUEST_INSTALLED_APPS = "InstalledApplicationList";

	/**
	 * Force iOS Device to send the security info again with the next checkin.
	 */
	public static final String REQUEST_SECURITY_INFO = "SecurityInfo";

	/**
	 * Force iOS Device to send the list of managed apps again with the next checkin.
	 */
	public static final String REQUEST_MANAGED_APPS = "ManagedApplicationList";
	
	/**
	 * Force iOS Device to send the list of installed profiles again with the next checkin.
	 */
	public static final String REQUEST_PROFILES = "ProfileList";
	
	/**
	 * Force iOS Device to send the list of installed provisioning profiles again with the next checkin.
	 */
	public static final String REQUEST_PROVISIONING_PROFILES = "ProvisioningProfileList";
	
	/**
	 * Force iOS Device to send the list of installed certificates again with the next checkin.
	 */
	public static final String REQUEST_CERTIFICATES = "CertificateList";

	/**
	 * Request device info from mobile device.
	 */
	public static final String REQUEST_DEVICE_INFORMATION = "DeviceInformation";
	
	/**
	 * Request the information about available OS updates
	 */
	public static final String REQUEST_AVAILABLE_OS_UPDATES = "AvailableOSUpdates";
	
	/**
	 * Request the schedule of available updates
	 */
	public static final String REQUEST_SCHEDULE_OS_UPDATE = "ScheduleOSUpdate";

	/**
	 * Send a Lock command
	 */
	public static final String LOCK_DEVICE = "DeviceLock";

	/**
	 * Trigger the removal of the specified profile
	 */
	public static final String REMOVE_PROFILE = "RemoveProfile";

	/**
	 * Trigger the removal of the specified provisioning profile
	 */
	public static final String REMOVE_PROVISIONING_PROFILE = "RemoveProvisioningProfile";
	
	/**
	 * Trigger the removal of an app
	 */
	public static final String REMOVE_APP = "RemoveApplication";

	/**
	 * Remove the user passcode from the device
	 */
	public static final String CLEAR_PASSCODE = "ClearPasscode";

	/**
	 * Trigger the installation of the specified profile
	 */
	public static final String INSTALL_PROFILE = "InstallProfile";

	/**
	 * Trigger the installation of the specified provisionig profile
	 */
	public static final String INSTALL_PROVISIONING_PROFILE = "InstallProvisioningProfile";

	/**
	 * Trigger the installation of the specified app
	 */
	public static final String INSTALL_APP = "InstallApplication";

	/**
	 * Trigger the installation of the specified extended profile (includes web content filter)
	 */
	public static final String INSTALL_EXTENDED_PROFILE = "InstallExtendedProfile";
	
	/**
	 * Trigger the distribution of the certain spropierty list. The settings will be applied to the specified app
	 */
	public static final String SEND_APP_SETTINGS = "SendAppSettings";

	/**
	 * Wipe all data from the mobile device
	 */
	public static final String WIPE_DEVICE = "EraseDevice";

	/**
	 * send an AirPlay mirroring request to the device
	 */
	public static final String REQUEST_AIRPLAY_MIRRORING = "RequestMirroring";
	
	/**
	 * Sends a message to the iOS device to indicate that it must install the latest version of the SMC app
	 */
	public static final String INSTALL_SMC_APP = "InstallSMCApp";
	
	/**
	 * Sends a config for the SSW app, which will be collected at the next checkin to remove the app
	 */
	public static final String MIGRATE_SSW_LEGACY_APP_SETTINGS = "MigrateSswLegacyAppSettings";
	
	/**
	 * Set the "Activation lock allowed" flag of a supervised device
	 */
	public static final String ALLOW_ACTIVATION_LOCK = "AllowActivationLockForSupervisedDevice";
	
	/**
	 * Request the generation of a bypass code to disable activation lock
	 */
	public static final String REQUEST_ACTIVATION_LOCK_BYPASS_CODE = "ActivationLockBypassCode";

	/**
	 * Enable Lost Mode
	 */
	public static final String ENABLE_LOST_MODE = "EnableLostMode";

	/**
	 * Disable Lost Mode
	 */
	public static final String DISABLE_LOST_MODE = "DisableLostMode";

	/**
	 * Request device location
	 */
	public static final String DEVICE_LOCATION = "DeviceLocation";

	/**
	 * Play sound in lOst Mode
	 */
	public static final String PLAY_LOST_MODE_SOUND = "PlayLostModeSound";

	// Command codes from server

	/**
	 * DeviceInformation query to the device.
	 */
	public static final long REQUEST_DEVICE_INFO_ID = 1;

	/**
	 * Get external restriction and availability of apps
	 */
	public static final long REQUEST_RESTRICTIONS_ID = 2;

	/**
	 * SecurityInformationQuery to the device.
	 */
	public static final long REQUEST_SECURITY_INFO_ID = 3;

	/**
	 * Pull list of installed profiles from device
	 */
	public static final long REQUEST_INSTALLED_PROFILES_ID = 4;

	/**
	 * Pull list of installed provisioning profiles from device
	 */
	public static final long REQUEST_INSTALLED_PROVISIONING_PROFILES_ID = 5;

	/**
	 * Pull list of installed certificates from device
	 */
	public static final long REQUEST_INSTALLED_CERTIFICATES_ID = 6;

	/**
	 * Pull list of installed managed apps from iOS 7 device
	 */
	public static final long REQUEST_MANAGED_APPS_LIST_ID = 7;

	/**
	 * Pull list of installed apps from iOS device
	 */
	public static final long REQUEST_INSTALLED_APPS_ID = 8;
	
	/**
	 * Request information about available OS updates
	 */
	public static final long REQUEST_AVAILABLE_OS_UPDATES_ID = 9;
	
	/**
	 * schedule an available OS update
	 */
	public static final long REQUEST_SCHEDULE_OS_UPDATE_ID = 10;
	
	/**
	 * Pull list of installed macapps from macOS device
	 */
	public static final long REQUEST_INSTALLED_MACOS_APPS_ID = 11;

	// codes beyond 99 are used for "actions" on iOS, executed by the
	// services (e.g. deploying apps etc) or reports etc

	/**
	 * Lock an iOS device.
	 */
	public static final long LOCK_DEVICE_ID = 1000;

	/**
	 * Clear the iOS passcode.
	 */
	public static final long CLEAR_PASSCODE_ID = 1001;

	/**
	 * Wipe an iOS device
	 */
	public static final long WIPE_DEVICE_ID = 1002;

	/**
	 * Send an AirPlay mirroring request
	 */
	public static final long REQUEST_AIRPLAY_ID = 1003;

	/**
	 * Deploy a profile to the device
	 */
	public static final long INSTALL_PROFILE_ID = 1004;

	/**
	 * Remove an installed profile from the device
	 */
	public static final long REMOVE_PROFILE_ID = 1005;

	/**
	 * Deploy a provisioning profile to the device
	 */
	public static final long INSTALL_PROVISIONING_PROFILE_ID = 1006;
	
	/**
	 * Remove an installed provisioning profile from the device
	 */
	public static final long REMOVE_PROVISIONING_PROFILE_ID = 1007;

	/**
	 * Deploy an app to the device
	 */
	public static final long INSTALL_APP_ID = 1008;
	
	/**
	 * Remove an app from the device
	 */
	public static final long REMOVE_APP_ID = 1009;

	/**
	 * Transmit a config for MobileControl messages
	 */
	public static final long MANAGED_SETTINGS_EXTENDED_CONFIG_ID = 1010;
	
	/**
	 * Transmit a config for an app on the device
	 */
	public static final long MANAGED_SETTINGS_FOR_APP_ID = 1012;
	
	/**
	 * Send a message to the iOS device to indicate that it must install the latest version of the SMC app
	 */
	public static final long INSTALL_SMC_APP_ID = 1013;
	
	/**
	 * Set the "Activation lock allowed" flag of a supervised device
	 */
	public static final long ALLOW_ACTIVATION_LOCK_ID = 1014;
	
	/**
	 * Request the generation of a bypass code to disable activation lock
	 */
	public static final long REQUEST_ACTIVATION_LOCK_BYPASS_CODE_ID = 1015;
	
	/**
	 * Sends a config for the SSW app, which will be collected at the next checkin to remove the app
	 */
	public static final long MIGRATE_LEGACY_SSW_MANAGED_SETTINGS_ID = 1016;

	/**
	 * Enable Lost Mode
	 */
	public static final long ENABLE_LOST_MODE_ID = 1017;

	/**
	 * Disable Lost Mode
	 */
	public static final long DISABLE_LOST_MODE_ID = 1018;

	/**
	 * Request device location
	 */
	public static final long DEVICE_LOCATION_ID = 1019;

	/**
	 * Play sound in lOst Mode
	 */
	public static final long PLAY_LOST_MODE_SOUND_ID = 1020;

	/**
	 * Adds the new license to vpp-app
	 */
	public static final long UPDATE_VPP_APP_ID = 1021;
	
	/**
	 * Install Dalvavio Web Content Filter Profile
	 */
	public static final long INSTALL_SMSEC_WEB_CONTENT_FILTER_PROFILE = 1022;

	/**
	 * Remove Dalvavio Web Content Filter Profile from device
	 */
	public static final long REMOVE_SMSEC_WEB_CONTENT_FILTER_PROFILE = 1023;
	
	/**
	 * Request list Dalvavio Web Content Filter profiles from device
	 */
	public static final long REQUEST_SMSEC_WEB_CONTENT_PROFILE_LIST = 1024;

	/**
	 * Deploy the policy to the iOS device
	 */
	public static final long INSTALL_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID = 1025;

	/**
	 * Remove the policy from the iOS device
	 */
	public static final long REMOVE_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID = 1026;
	
	/**
	 * Commands that the user must explicitly assign to a certain object.
	 */
	public static final List<Long> ASSIGNED_OBJECT_COMMAND_IDS = Collections
			.unmodifiableList( Arrays.asList( INSTALL_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID, REMOVE_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID ));
	
	/**
	 * Private constructor to ensure no instance of this class
	 */
	private IOSMDMCommand() {
	}
}

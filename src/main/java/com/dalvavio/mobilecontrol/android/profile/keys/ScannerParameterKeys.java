/*
 * Defines the string keys of the scanner policy section: one section type name plus fifteen
 * setting keys, all starting with smsec.android. As interface fields they are implicitly public
 * static final compile-time constants, so classes that use them hold copies of the literals and
 * must be recompiled after a value changes.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface ScannerParameterKeys
{
	String SECTION_TYPE_SCANNER = "scannerPolicy";

	String SMSEC_ANDROID_SCAN_SYSTEM_APPLICATIONS = "smsec.android.scanSystemApplications";
	String SMSEC_ANDROID_SCAN_SD_CARD = "smsec.android.scanSDCard";
	String SMSEC_ANDROID_ONLINE_SCAN_MODE = "smsec.android.onlineScanMode";
	String SMSEC_ANDROID_ALLOW_USER_TO_IGNORE_APPS = "smsec.android.allowUserToIgnoreApps";
	String SMSEC_ANDROID_DETECT_PUAS = "smsec.android.detectPUAs";
	String SMSEC_ANDROID_SCAN_INTERVAL = "smsec.android.scanInterval";
	String SMSEC_ANDROID_SCAN_NOTIFICATIONS = "smsec.android.scanNotifications";
	String SMSEC_ANDROID_STORAGE_OBSERVER = "smsec.android.storageObserver";
	String SMSEC_ANDROID_SCAN_DOWNLOADED_APK = "smsec.android.scanDownloadedApk";
	String SMSEC_ANDROID_BLOCK_THREATS = "smsec.android.blockThreats";
	String SMSEC_ANDROID_BLOCK_PUAS = "smsec.android.blockPUAs";
    String SMSEC_ANDROID_BLOCK_SUSPICIOUS_APPS = "smsec.android.blockSuspiciousApps";
    String SMSEC_ANDROID_APP_REPUTATION = "smsec.android.appReputationMode";
    /**
     * The constant names say allowlist, but the key text says adminWhitelist and systemWhitelist;
     * only the literal is the key.
     */
    String SMSEC_ANDROID_AR_ADMIN_ALLOWLIST = "smsec.android.appReputation.adminWhitelist";
	String SMSEC_ANDROID_AR_SYSTEM_ALLOWLIST = "smsec.android.appReputation.systemWhitelist";
}

/*
 * Holds the edit state of an Android profile's restriction and premium-restriction pages as
 * boolean fields. It loads those fields from a ProfileSectionExtended by string parameter key,
 * writes them back on save, and counts how many are active for the section's summary text. A
 * caller sets the profile type first, fills the fields with the default or from-profile
 * initialisers, lets the page bind through the getters and setters, and then saves, which hands
 * the section to the SmcProfileContainer. Container profiles, as decided by
 * AndroidProfileUtils.isContainerProfile, read, write and count a smaller set of keys than device
 * profiles. An optional app white- or blacklist is linked through an app reputation id that is
 * stored as a profile property.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Dependent scope gives each injection point its own instance, so every field below is edit state
 * owned by the injecting bean rather than shared state. The class implements Serializable, so its
 * field types must stay serializable as well.
 */
@Dependent
public class AndroidProfileRestrictionsBean implements Serializable {
    private static final long serialVersionUID = -8095095514987216411L;
    private static final Logger LOGGER = Logger.getLogger(AndroidProfileRestrictionsBean.class);

    /**
     * Both loadAppReputation overloads fetch through this service by numeric id, passing an empty
     * Object array as the second argument.
     */
    @Inject
    protected AppReputationService appReputationService;

    /**
     * Only onSaveRestrictions sets this, and only to true after the section was handed to the
     * container; the public setter is the only way to clear it again.
     */
    private boolean restrictionsConfigured;
    /**
     * Only onSavePremiumRestrictions sets this, and only to true; as with restrictionsConfigured,
     * clearing it is left to callers of the setter.
     */
    private boolean premiumRestrictionsConfigured;

    /**
     * The "restrictions" name prefix matters: countForDeviceRestrictions finds these fields by
     * reflection, and an Allow-style field counts as one restriction when it is false. Renaming a
     * field or adding a new boolean field with this prefix changes the count shown in the section
     * details.
     */
    private boolean restrictionsAllowFactoryReset;
    private boolean restrictionsAllowSettingsChanges;
    private boolean restrictionsAllowNonMarketApps;
    private boolean restrictionsAllowBackup;
    private boolean restrictionsAllowBluetooth;
    private boolean restrictionsAllowBluetoothTethering;
    private boolean restrictionsAllowCamera;
    private boolean restrictionsAllowCellularData;
    private boolean restrictionsAllowClipboard;
    private boolean restrictionsAllowNfc;
    private boolean restrictionsAllowScreenCapture;
    private boolean restrictionsAllowUsb;
    private boolean restrictionsAllowSdCard;
    private boolean restrictionsAllowUsbDebugging;
    private boolean restrictionsAllowUsbTethering;
    private boolean restrictionsAllowWifi;
    private boolean restrictionsAllowWifiTethering;
    private boolean restrictionsAllowPlayStore;
    private boolean restrictionsAllowNativeBrowser;
    private boolean restrictionsAllowSyncWhileRoaming;
    private boolean restrictionsAllowCellularDataWhileRoaming;
    private boolean restrictionsAllowVoiceCallsWhileRoaming;
    private boolean restrictionsAllowCrashReports;
    private boolean restrictionsAllowLockScreenWidgets;
    private boolean restrictionsAllowLockScreenCamera;
    private boolean restrictionsAllowOTAUpgrade;
    private boolean restrictionsAllowVideoRecording;
    private boolean restrictionsAllowActivationLock;
    private boolean restrictionsAllowAirplaneMode;
    private boolean restrictionsAllowAndroidBeam;
    private boolean restrictionsAllowAudioRecording;
    private boolean restrictionsAllowDeveloperMode;
    private boolean restrictionsAllowFastEncryption;
    private boolean restrictionsAllowFirmwareRecovery;
    private boolean restrictionsAllowGoogleAccountsAutoSync;
    private boolean restrictionsAllowSBeam;
    private boolean restrictionsAllowSDCardMove;
    private boolean restrictionsAllowSDCardWrite;
    private boolean restrictionsAllowSVoice;
    private boolean restrictionsAllowShareList;
    private boolean restrictionsAllowUserMobileDataLimit;
    private boolean restrictionsAllowVpn;
    private boolean restrictionsAllowWallpaperChange;
    private boolean restrictionsAllowWifiDirect;
    private boolean restrictionsAllowMicrophone;
    private boolean restrictionsAllowMockLocation;
    private boolean restrictionsAllowTethering;
    private boolean restrictionsAllowUsbMediaPlayer;

    /**
     * The premium fields are counted by reflection through the "premiumRestrictions" prefix. Names
     * continuing with Prevent or Enforce count when true and every other name counts when false,
     * so renaming one of these fields can flip how it is counted.
     */
    private boolean premiumRestrictionsAllowFirmwareAutoUpdate;
    private boolean premiumRestrictionsEnableODETrustedBootVerification;
    private boolean premiumRestrictionsPreventAdminInstallation;
    private boolean premiumRestrictionsPreventAdminActivation;
    private boolean premiumRestrictionsSetCCMode;

    // knox restriction params
    private boolean restrictionsEnforceKeypad;
    /**
     * Account addition is read and written for both profile types. The reflective device loop
     * skips it by name and then adds it once explicitly, so it is never counted twice.
     */
    private boolean restrictionsAllowAccountAddition;
    /**
     * Name starts with "restrictionsSetStorageEncryption", which the device count treats as active
     * when true, unlike the Allow fields.
     */
    private boolean restrictionsSetStorageEncryption;
    /**
     * Holds "addAppWhiteList" or "addAppBlackList"; these strings are the SelectItem values, the
     * values compared on save and also the parameter names that initContainerRestriction looks for
     * in the section.
     */
    private String selectedKnoxList;
    /**
     * Null until initRestrictionSelectables runs; it is then replaced with a fresh two-entry list
     * on each call.
     */
    private List<SelectItem> selectableKnoxAppList;
    /**
     * Id picked on the page. On save it is used to load the reputation and is stored as a decimal
     * string in the profile property; on load it is set back from the reputation that was found.
     */
    private Long restrictionsKnoxWhiteOrBlackListAppReputationSelected;
    /**
     * Overwritten on every save from the selected id, so a value set through the setter does not
     * survive onSaveRestrictions.
     */
    private AppReputation restrictionsKnoxWhiteOrBlackListAppReputation;
    /**
     * Stored under "enableMultiFactorAuthenticationContainer" and read or written only for
     * container profiles. It counts when true, and the device loop skips it by name.
     */
    private boolean restrictionsKnoxMultiFactorAuthentication;
    private boolean restrictionsAllowApplicationInstall;
    private boolean restrictionsAllowMircaCast;
    private boolean restrictionsAllowRemoveGoogleAccount;
    private boolean restrictionsAllowSafeMode;
    private boolean restrictionsAllowSendSms;
    private boolean restrictionsAllowApplicationUninstall;
    private boolean restrictionsAllowUnsignedApplications;
    /**
     * The Force fields use inverted logic: their default is false, and the device count adds one
     * for each that is true.
     */
    private boolean restrictionsForceEmergencyCallOnly;
    private boolean restrictionsForceUseGps;
    private boolean restrictionsForceUseMobile;
    private boolean restrictionsForceManualSyncRoaming;
    private boolean restrictionsAllowMultipleUsers;
    /**
     * Stored as "allowDataSyncContainer" for container profiles only. The device loop skips it by
     * name, while the container count adds one when it is false, which the defaults trigger.
     */
    private boolean restrictionsDataSyncContainer;
    /**
     * Stored as "allowFileMoveContainer" for container profiles only. Unlike the data sync flag it
     * is not skipped by name in the device loop, so in device mode it still counts as one when
     * false.
     */
    private boolean restrictionsFileMoveContainer;
    private boolean restrictionsCallerIDDisplay;
    /**
     * Saved under "allowClipboardShare" only in the device branch, and written as false whenever
     * clipboard use itself is disallowed, whatever this field holds.
     */
    private boolean restrictionsClipboardShare;
    private boolean restrictionsWifiApSettingUserModification;
    /**
     * Counted when true by the device loop through its explicit
     * "restrictionsSetExternalStorageEncryption" prefix check.
     */
    private boolean restrictionsSetExternalStorageEncryption;
    /**
     * The browser Setting fields are stored under "set..." keys, but the device count treats them
     * like Allow fields and adds one for each that is false.
     */
    private boolean restrictionsAutoFillSetting;
    private boolean restrictionsCookiesSetting;
    private boolean restrictionsJavaScriptSetting;
    private boolean restrictionsPopupsSetting;
    private boolean restrictionsDateTimeChangeEnabled;
    private boolean restrictionsAllowPowerSavingMode;
    private boolean restrictionsAllowUsbHostStorage;
    private boolean restrictionsAllowBluetoothA2DP;
    private boolean restrictionsAllowBluetoothAVRCP;
    private boolean restrictionsAllowBluetoothHFP;
    private boolean restrictionsAllowBluetoothHSP;
    private boolean restrictionsAllowBluetoothPBAP;
    private boolean restrictionsAllowBluetoothSPP;

    /**
     * Chooses between the container and device paths in loading, saving and counting. No method
     * here assigns it except setAndroidProfileType, so that setter has to run before those calls.
     */
    private AndroidProfileType androidProfileType;

    /**
     * The two option values must match the strings compared in onSaveRestrictions and
     * initContainerRestriction; the labels come from the localized message bundle.
     */
    public void initRestrictionSelectables() {
        selectableKnoxAppList = new ArrayList<>(3);
        selectableKnoxAppList.add(new SelectItem("addAppWhiteList", Utilities.getLocalizedMessage("compliance_settings_generalWhitelistedApps")));
        selectableKnoxAppList.add(new SelectItem("addAppBlackList", Utilities.getLocalizedMessage("compliance_settings_generalBlacklistedApps")));
    }

    /**
     * Resets every device and container flag to a permissive state, and resets the list selection,
     * before a profile is edited. Premium fields are untouched here;
     * initPremiumRestrictionsDefault handles them. With these values countForDeviceRestrictions
     * gives 0, while countForContainerRestrictions gives 1 because the data sync flag starts
     * false. The method returns the string "restrictionsKnox".
     */
    public String initRestrictionsDefault() {
        LOGGER.debug("initRestrictionsDefault()");
        // Allow flags start true, so each of them adds nothing to the device count until a user
        // clears it.
        restrictionsAllowFactoryReset = true;
        restrictionsAllowSettingsChanges = true;
        restrictionsAllowNonMarketApps = true;
        restrictionsAllowBackup = true;
        restrictionsAllowBluetooth = true;
        restrictionsAllowBluetoothA2DP = true;
        restrictionsAllowBluetoothAVRCP = true;
        restrictionsAllowBluetoothHFP = true;
        restrictionsAllowBluetoothHSP = true;
        restrictionsAllowBluetoothPBAP = true;
        restrictionsAllowBluetoothSPP = true;
        restrictionsAllowBluetoothTethering = true;
        restrictionsAllowCamera = true;
        restrictionsAllowCellularData = true;
        restrictionsAllowClipboard = true;
        restrictionsAllowNfc = true;
        restrictionsAllowScreenCapture = true;
        restrictionsAllowSdCard = true;
        restrictionsAllowUsbDebugging = true;
        restrictionsAllowUsbTethering = true;
        restrictionsAllowWifi = true;
        restrictionsAllowWifiTethering = true;
        // Starting true means onSaveRestrictions writes "true" to all three USB keys unless the
        // user changes it.
        restrictionsAllowUsb = true;
        restrictionsAllowPlayStore = true;
        restrictionsAllowNativeBrowser = true;
        restrictionsAllowSyncWhileRoaming = true;
        restrictionsAllowCellularDataWhileRoaming = true;
        restrictionsAllowVoiceCallsWhileRoaming = true;
        restrictionsAllowCrashReports = true;
        restrictionsAllowLockScreenWidgets = true;
        restrictionsAllowLockScreenCamera = true;
        restrictionsAllowOTAUpgrade = true;
        restrictionsAllowVideoRecording = true;
        //samsung knox
        restrictionsAllowActivationLock = true;
        restrictionsAllowAirplaneMode = true;
        restrictionsAllowAndroidBeam = true;
        restrictionsAllowAudioRecording = true;
        restrictionsAllowDeveloperMode = true;
        restrictionsAllowFastEncryption = true;
        restrictionsAllowFirmwareRecovery = true;
        restrictionsAllowGoogleAccountsAutoSync = true;
        restrictionsAllowSBeam = true;
        restrictionsAllowSDCardMove = true;
        restrictionsAllowSDCardWrite = true;
        restrictionsAllowSVoice = true;
        restrictionsAllowShareList = true;
        restrictionsAllowUserMobileDataLimit = true;
        restrictionsAllowVpn = true;
        restrictionsAllowWallpaperChange = true;
        restrictionsAllowWifiDirect = true;
        restrictionsAllowMicrophone = true;
        restrictionsAllowMockLocation = true;
        restrictionsAllowTethering = true;
        restrictionsAllowUsbMediaPlayer = true;
        // Encryption starts off; because it counts when true, this keeps the default count at
        // zero.
        restrictionsSetStorageEncryption = false;
        restrictionsAllowApplicationInstall = true;
        restrictionsAllowMircaCast = true;
        restrictionsAllowRemoveGoogleAccount = true;
        restrictionsAllowSafeMode = true;
        restrictionsAllowSendSms = true;
        restrictionsAllowApplicationUninstall = true;
        restrictionsAllowUnsignedApplications = true;
        // The four Force flags start false; they count when true, so they also add nothing by
        // default.
        restrictionsForceEmergencyCallOnly = false;
        restrictionsForceUseGps = false;
        restrictionsForceUseMobile = false;
        restrictionsForceManualSyncRoaming = false;
        restrictionsAllowMultipleUsers = true;
        restrictionsCallerIDDisplay = true;
        restrictionsClipboardShare = true;
        restrictionsWifiApSettingUserModification = true;
        // Like internal storage encryption, this counts when true and so starts false.
        restrictionsSetExternalStorageEncryption = false;
        restrictionsAutoFillSetting = true;
        restrictionsCookiesSetting = true;
        restrictionsJavaScriptSetting = true;
        restrictionsPopupsSetting = true;
        restrictionsDateTimeChangeEnabled = true;
        restrictionsAllowPowerSavingMode = true;
        restrictionsAllowUsbHostStorage = true;
        // Keypad enforcement counts when true in the container count and starts off.
        restrictionsEnforceKeypad = false;
        restrictionsAllowAccountAddition = true;
        // The whitelist is the default list choice; it matches the first option built by
        // initRestrictionSelectables.
        selectedKnoxList = "addAppWhiteList";
        // Clearing both the loaded reputation and the selected id makes
        // isKnoxWhiteListFilledAndAppsNotEmpty false, so the list adds nothing to either count.
        restrictionsKnoxWhiteOrBlackListAppReputation = null;
        restrictionsKnoxWhiteOrBlackListAppReputationSelected = null;
        // False here, and countForContainerRestrictions counts this field when false, so a fresh
        // container profile reports one restriction.
        restrictionsDataSyncContainer = false;
        restrictionsFileMoveContainer = true;
        restrictionsKnoxMultiFactorAuthentication = false;
        // The returned string matches the container section name that onSaveRestrictions uses.
        return "restrictionsKnox";
    }

    /**
     * Loads the list link first, then overrides each field whose key is present in the section.
     * Absent keys leave the field at its current value, such as one set by
     * initRestrictionsDefault. Values go through Boolean.parseBoolean, so only "true" in any
     * letter case gives true; for example "yes" or "1" gives false. Container-only keys come last
     * through initKnoxContainerRestrictions.
     */
    public void initRestrictionsFromProfile(ProfileSectionExtended pse, AndroidProfile profile) {
        LOGGER.debug("initRestrictionsFromProfile()");
        // Needs the profile as well as the section, because the list id lives in a profile
        // property rather than in a section parameter.
        initContainerRestriction(pse, profile);

        // Presence is tested with getParameter before getParameterValue is read; every key below
        // follows this pattern so that missing keys never overwrite a default.
        if (pse.getParameter("allowAccountAddition") != null) {
            restrictionsAllowAccountAddition = Boolean.parseBoolean(pse.getParameterValue("allowAccountAddition"));
        }
        // This key and most that follow are written only by the device branch of
        // onSaveRestrictions, so in a container profile they usually stay at their prior values.
        if (pse.getParameter("allowFactoryReset") != null) {
            restrictionsAllowFactoryReset = Boolean.parseBoolean(pse.getParameterValue("allowFactoryReset"));
        }
        if (pse.getParameter("allowSettingsChanges") != null) {
            restrictionsAllowSettingsChanges = Boolean.parseBoolean(pse.getParameterValue("allowSettingsChanges"));
        }
        if (pse.getParameter("allowNonMarketApps") != null) {
            restrictionsAllowNonMarketApps = Boolean.parseBoolean(pse.getParameterValue("allowNonMarketApps"));
        }
        if (pse.getParameter("allowBackup") != null) {
            restrictionsAllowBackup = Boolean.parseBoolean(pse.getParameterValue("allowBackup"));
        }
        if (pse.getParameter("allowBluetooth") != null) {
            restrictionsAllowBluetooth = Boolean.parseBoolean(pse.getParameterValue("allowBluetooth"));
        }
        if (pse.getParameter("allowBluetoothTethering") != null) {
            restrictionsAllowBluetoothTethering = Boolean.parseBoolean(pse.getParameterValue("allowBluetoothTethering"));
        }
        if (pse.getParameter("allowCamera") != null) {
            restrictionsAllowCamera = Boolean.parseBoolean(pse.getParameterValue("allowCamera"));
        }
        if (pse.getParameter("allowCellularData") != null) {
            restrictionsAllowCellularData = Boolean.parseBoolean(pse.getParameterValue("allowCellularData"));
        }
        if (pse.getParameter("allowClipboard") != null) {
            restrictionsAllowClipboard = Boolean.parseBoolean(pse.getParameterValue("allowClipboard"));
        }
        if (pse.getParameter("allowNfc") != null) {
            restrictionsAllowNfc = Boolean.parseBoolean(pse.getParameterValue("allowNfc"));
        }
        if (pse.getParameter("allowScreenCapture") != null) {
            restrictionsAllowScreenCapture = Boolean.parseBoolean(pse.getParameterValue("allowScreenCapture"));
        }
        if (pse.getParameter("allowSdCard") != null) {
            restrictionsAllowSdCard = Boolean.parseBoolean(pse.getParameterValue("allowSdCard"));
        }
        if (pse.getParameter("allowUsbDebugging") != null) {
            restrictionsAllowUsbDebugging = Boolean.parseBoolean(pse.getParameterValue("allowUsbDebugging"));
        }
        if (pse.getParameter("allowUsbTethering") != null) {
            restrictionsAllowUsbTethering = Boolean.parseBoolean(pse.getParameterValue("allowUsbTethering"));
        }
        if (pse.getParameter("allowWifi") != null) {
            restrictionsAllowWifi = Boolean.parseBoolean(pse.getParameterValue("allowWifi"));
        }
        if (pse.getParameter("allowWifiTethering") != null) {
            restrictionsAllowWifiTethering = Boolean.parseBoolean(pse.getParameterValue("allowWifiTethering"));
        }
        // From here several stored keys differ from the field names: allowAndroidMarket feeds the
        // Play Store flag, and allowAndroidBrowser, allowRoamingSync, allowRoamingData,
        // allowRoamingVoiceCalls, allowCrashReport and the two allowKeyGuard keys follow the same
        // rename. The save path uses the same key spellings.
        if (pse.getParameter("allowAndroidMarket") != null) {
            restrictionsAllowPlayStore = Boolean.parseBoolean(pse.getParameterValue("allowAndroidMarket"));
        }
        if (pse.getParameter("allowAndroidBrowser") != null) {
            restrictionsAllowNativeBrowser = Boolean.parseBoolean(pse.getParameterValue("allowAndroidBrowser"));
        }
        if (pse.getParameter("allowRoamingSync") != null) {
            restrictionsAllowSyncWhileRoaming = Boolean.parseBoolean(pse.getParameterValue("allowRoamingSync"));
        }
        if (pse.getParameter("allowRoamingData") != null) {
            restrictionsAllowCellularDataWhileRoaming = Boolean.parseBoolean(pse.getParameterValue("allowRoamingData"));
        }
        if (pse.getParameter("allowRoamingVoiceCalls") != null) {
            restrictionsAllowVoiceCallsWhileRoaming = Boolean.parseBoolean(pse.getParameterValue("allowRoamingVoiceCalls"));
        }
        // The stored key is singular, "allowCrashReport", while the field is plural.
        if (pse.getParameter("allowCrashReport") != null) {
            restrictionsAllowCrashReports = Boolean.parseBoolean(pse.getParameterValue("allowCrashReport"));
        }
        // The lock-screen flags are stored under "allowKeyGuard..." keys.
        if (pse.getParameter("allowKeyGuardWidgets") != null) {
            restrictionsAllowLockScreenWidgets = Boolean.parseBoolean(pse.getParameterValue("allowKeyGuardWidgets"));
        }
        if (pse.getParameter("allowKeyGuardSecureCamera") != null) {
            restrictionsAllowLockScreenCamera = Boolean.parseBoolean(pse.getParameterValue("allowKeyGuardSecureCamera"));
        }
        // USB is read from the stored "allowUsb" key; only a section without it derives USB from
        // two stored keys, and a section missing either of those yields false.
        initUsbAllowed(pse);
        // Comes after the USB derivation; the two do not share a field, so their order does not
        // matter.
        if (pse.getParameter("allowOTAUpgrade") != null) {
            restrictionsAllowOTAUpgrade = Boolean.parseBoolean(pse.getParameterValue("allowOTAUpgrade"));
        }
        if (pse.getParameter("allowVideoRecording") != null) {
            restrictionsAllowVideoRecording = Boolean.parseBoolean(pse.getParameterValue("allowVideoRecording"));
        }
        //samsung knox
        if (pse.getParameter("allowActivationLock") != null) {
            restrictionsAllowActivationLock = Boolean.parseBoolean(pse.getParameterValue("allowActivationLock"));
        }
        if (pse.getParameter("allowAirplaneMode") != null) {
            restrictionsAllowAirplaneMode = Boolean.parseBoolean(pse.getParameterValue("allowAirplaneMode"));
        }
        if (pse.getParameter("allowAndroidBeam") != null) {
            restrictionsAllowAndroidBeam = Boolean.parseBoolean(pse.getParameterValue("allowAndroidBeam"));
        }
        if (pse.getParameter("allowAudioRecording") != null) {
            restrictionsAllowAudioRecording = Boolean.parseBoolean(pse.getParameterValue("allowAudioRecording"));
        }
        if (pse.getParameter("allowDeveloperMode") != null) {
            restrictionsAllowDeveloperMode = Boolean.parseBoolean(pse.getParameterValue("allowDeveloperMode"));
        }
        if (pse.getParameter("allowFastEncryption") != null) {
            restrictionsAllowFastEncryption = Boolean.parseBoolean(pse.getParameterValue("allowFastEncryption"));
        }
        if (pse.getParameter("allowFirmwareRecovery") != null) {
            restrictionsAllowFirmwareRecovery = Boolean.parseBoolean(pse.getParameterValue("allowFirmwareRecovery"));
        }
        if (pse.getParameter("allowGoogleAccountsAutoSync") != null) {
            restrictionsAllowGoogleAccountsAutoSync = Boolean.parseBoolean(pse.getParameterValue("allowGoogleAccountsAutoSync"));
        }
        if (pse.getParameter("allowSBeam") != null) {
            restrictionsAllowSBeam = Boolean.parseBoolean(pse.getParameterValue("allowSBeam"));
        }
        if (pse.getParameter("allowSDCardMove") != null) {
            restrictionsAllowSDCardMove = Boolean.parseBoolean(pse.getParameterValue("allowSDCardMove"));
        }
        if (pse.getParameter("allowSDCardWrite") != null) {
            restrictionsAllowSDCardWrite = Boolean.parseBoolean(pse.getParameterValue("allowSDCardWrite"));
        }
        if (pse.getParameter("allowSVoice") != null) {
            restrictionsAllowSVoice = Boolean.parseBoolean(pse.getParameterValue("allowSVoice"));
        }
        // The key carries a trailing space, and both save branches and
        // initKnoxContainerRestrictions use that exact spelling; changing it in only one place
        // would stop saved values from being read back.
        if (pse.getParameter("allowShareList ") != null) {
            restrictionsAllowShareList = Boolean.parseBoolean(pse.getParameterValue("allowShareList "));
        }
        if (pse.getParameter("allowUserMobileDataLimit") != null) {
            restrictionsAllowUserMobileDataLimit = Boolean.parseBoolean(pse.getParameterValue("allowUserMobileDataLimit"));
        }
        if (pse.getParameter("allowVpn") != null) {
            restrictionsAllowVpn = Boolean.parseBoolean(pse.getParameterValue("allowVpn"));
        }
        if (pse.getParameter("allowWallpaperChange") != null) {
            restrictionsAllowWallpaperChange = Boolean.parseBoolean(pse.getParameterValue("allowWallpaperChange"));
        }
        if (pse.getParameter("allowWifiDirect") != null) {
            restrictionsAllowWifiDirect = Boolean.parseBoolean(pse.getParameterValue("allowWifiDirect"));
        }
        if (pse.getParameter("allowMicrophone") != null) {
            restrictionsAllowMicrophone = Boolean.parseBoolean(pse.getParameterValue("allowMicrophone"));
        }

        //samsung premium
        if (pse.getParameter("allowMockLocation") != null) {
            // Mock location, tethering and the USB media player are read here for both profile
            // types but written only by the device branch.
            restrictionsAllowMockLocation = Boolean.parseBoolean(pse.getParameterValue("allowMockLocation"));
        }
        if (pse.getParameter("allowTethering") != null) {
            restrictionsAllowTethering = Boolean.parseBoolean(pse.getParameterValue("allowTethering"));
        }
        // Fills the separate media player flag from the same "allowUsbMediaPlayer" key that
        // initUsbAllowed falls back on when "allowUsb" is missing.
        if (pse.getParameter("allowUsbMediaPlayer") != null) {
            restrictionsAllowUsbMediaPlayer = Boolean.parseBoolean(pse.getParameterValue("allowUsbMediaPlayer"));
        }
        //device owner
        if (pse.getParameter("allowApplicationInstall") != null) {
            // Device-owner keys; from setStorageEncryption onward some keys use a "set" prefix
            // although the fields they feed are Allow-style or Setting fields.
            restrictionsAllowApplicationInstall = Boolean.parseBoolean(pse.getParameterValue("allowApplicationInstall"));
        }
        if (pse.getParameter("allowMircaCast") != null) {
            restrictionsAllowMircaCast = Boolean.parseBoolean(pse.getParameterValue("allowMircaCast"));
        }
        if (pse.getParameter("allowRemoveGoogleAccount") != null) {
            restrictionsAllowRemoveGoogleAccount = Boolean.parseBoolean(pse.getParameterValue("allowRemoveGoogleAccount"));
        }
        if (pse.getParameter("allowSafeMode") != null) {
            restrictionsAllowSafeMode = Boolean.parseBoolean(pse.getParameterValue("allowSafeMode"));
        }
        if (pse.getParameter("allowSendSms") != null) {
            restrictionsAllowSendSms = Boolean.parseBoolean(pse.getParameterValue("allowSendSms"));
        }
        if (pse.getParameter("allowApplicationUninstall") != null) {
            restrictionsAllowApplicationUninstall = Boolean.parseBoolean(pse.getParameterValue("allowApplicationUninstall"));
        }
        if (pse.getParameter("allowUnsignedApplications") != null) {
            restrictionsAllowUnsignedApplications = Boolean.parseBoolean(pse.getParameterValue("allowUnsignedApplications"));
        }
        // Force keys map to fields that count when true, so a stored "true" here adds one to the
        // device count.
        if (pse.getParameter("forceEmergencyCallOnly") != null) {
            restrictionsForceEmergencyCallOnly = Boolean.parseBoolean(pse.getParameterValue("forceEmergencyCallOnly"));
        }
        if (pse.getParameter("forceUseGps") != null) {
            restrictionsForceUseGps = Boolean.parseBoolean(pse.getParameterValue("forceUseGps"));
        }
        if (pse.getParameter("forceUseMobile") != null) {
            restrictionsForceUseMobile = Boolean.parseBoolean(pse.getParameterValue("forceUseMobile"));
        }
        if (pse.getParameter("forceManualSyncRoaming") != null) {
            restrictionsForceManualSyncRoaming = Boolean.parseBoolean(pse.getParameterValue("forceManualSyncRoaming"));
        }
        if (pse.getParameter("allowMultipleUsers") != null) {
            restrictionsAllowMultipleUsers = Boolean.parseBoolean(pse.getParameterValue("allowMultipleUsers"));
        }
        // Stored "true" switches encryption on and adds one to the device count.
        if (pse.getParameter("setStorageEncryption") != null) {
            restrictionsSetStorageEncryption = Boolean.parseBoolean(pse.getParameterValue("setStorageEncryption"));
        }
        if (pse.getParameter("allowCallerIDDisplay") != null) {
            restrictionsCallerIDDisplay = Boolean.parseBoolean(pse.getParameterValue("allowCallerIDDisplay"));
        }
        if (pse.getParameter("allowClipboardShare") != null) {
            restrictionsClipboardShare = Boolean.parseBoolean(pse.getParameterValue("allowClipboardShare"));
        }
        if (pse.getParameter("allowWifiApSettingUserModification") != null) {
            restrictionsWifiApSettingUserModification = Boolean.parseBoolean(pse.getParameterValue("allowWifiApSettingUserModification"));
        }
        // External storage encryption follows the same rule as setStorageEncryption: "true" adds
        // one to the count.
        if (pse.getParameter("setExternalStorageEncryption") != null) {
            restrictionsSetExternalStorageEncryption = Boolean.parseBoolean(pse.getParameterValue("setExternalStorageEncryption"));
        }
        // The four browser keys are stored with a "set" prefix; a stored "false" makes the field
        // count as one restriction.
        if (pse.getParameter("setAutoFillSetting") != null) {
            restrictionsAutoFillSetting = Boolean.parseBoolean(pse.getParameterValue("setAutoFillSetting"));
        }
        if (pse.getParameter("setCookiesSetting") != null) {
            restrictionsCookiesSetting = Boolean.parseBoolean(pse.getParameterValue("setCookiesSetting"));
        }
        if (pse.getParameter("setJavaScriptSetting") != null) {
            restrictionsJavaScriptSetting = Boolean.parseBoolean(pse.getParameterValue("setJavaScriptSetting"));
        }
        if (pse.getParameter("setPopupsSetting") != null) {
            restrictionsPopupsSetting = Boolean.parseBoolean(pse.getParameterValue("setPopupsSetting"));
        }
        if (pse.getParameter("setDateTimeChangeEnabled") != null) {
            restrictionsDateTimeChangeEnabled = Boolean.parseBoolean(pse.getParameterValue("setDateTimeChangeEnabled"));
        }
        // Power saving and USB host storage use "setAllow..." keys, unlike the plain "allow..."
        // keys above.
        if (pse.getParameter("setAllowPowerSavingMode") != null) {
            restrictionsAllowPowerSavingMode = Boolean.parseBoolean(pse.getParameterValue("setAllowPowerSavingMode"));
        }
        if (pse.getParameter("setAllowUsbHostStorage") != null) {
            restrictionsAllowUsbHostStorage = Boolean.parseBoolean(pse.getParameterValue("setAllowUsbHostStorage"));
        }
        // Each Bluetooth profile has its own "setAllowBluetooth..." key, independent of the
        // general "allowBluetooth" key read earlier.
        if (pse.getParameter("setAllowBluetoothA2DP") != null) {
            restrictionsAllowBluetoothA2DP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothA2DP"));
        }
        if (pse.getParameter("setAllowBluetoothAVRCP") != null) {
            restrictionsAllowBluetoothAVRCP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothAVRCP"));
        }
        if (pse.getParameter("setAllowBluetoothHFP") != null) {
            restrictionsAllowBluetoothHFP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothHFP"));
        }
        if (pse.getParameter("setAllowBluetoothHSP") != null) {
            restrictionsAllowBluetoothHSP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothHSP"));
        }
        if (pse.getParameter("setAllowBluetoothPBAP") != null) {
            restrictionsAllowBluetoothPBAP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothPBAP"));
        }
        if (pse.getParameter("setAllowBluetoothSPP") != null) {
            restrictionsAllowBluetoothSPP = Boolean.parseBoolean(pse.getParameterValue("setAllowBluetoothSPP"));
        }

        // Runs last, so for container profiles it re-reads shared keys such as allowCamera and
        // allowNfc and adds the four container-only keys. For device profiles it does nothing.
        initKnoxContainerRestrictions(pse);
    }

    /**
     * Reads USB from the "allowUsb" key, since the media player key also holds its own checkbox.
     * Without that key USB is allowed only when both mass storage and media player are present and
     * parse to true. Example: massStorage "true" with mediaPlayer missing gives false.
     */
    void initUsbAllowed(ProfileSectionExtended pse) {
        if (pse.getParameter("allowUsb") != null) {
            restrictionsAllowUsb = Boolean.parseBoolean(pse.getParameterValue("allowUsb"));
        } else if (usbRestrictionsAreNotNull(pse) && usbRestrictionsAreAllowed(pse)) {
            restrictionsAllowUsb = true;
        } else {
            restrictionsAllowUsb = false;
        }
    }

    /**
     * Builds the restrictions section from the current fields and registers it with the container.
     * The flow is: pick the section name by profile type, prepare the section, write account
     * addition, resolve the app list, then write either the container or the device key set, and
     * finally set the label and count. It returns the section, or null when writing the app list
     * fails; in that case no section is added and restrictionsConfigured is left unchanged.
     */
    public ProfileSectionExtended onSaveRestrictions(ProfileSectionExtended profileSectionExtended, AndroidProfile profile, SmcProfileContainer smcProfileContainer) {
        LOGGER.debug("onSaveRestrictions()");

        // The incoming section is replaced by the helper's result on the next statements; every
        // parameter after that goes to the returned object.
        ProfileSectionExtended pse = profileSectionExtended;
        AppReputationListJson appRepListJson;
        String sectionName = "restrictions";
        String name = "SMC Restriction";
        // Container profiles get their own section name and label, which matches the string
        // returned by initRestrictionsDefault.
        if(AndroidProfileUtils.isContainerProfile(androidProfileType)){
            sectionName = "restrictionsKnox";
            name = "SMC Knox Restriction";
        }
        // The section and label names are passed to AndroidProfileUtils, and all later writes use
        // the section it returns.
        pse = prepareTmpProfileSectionExtendedForPasscode(pse, sectionName, name);

        /*
         * serialize listbox ids into section profile
         * if no whiteapp or blackapp is chosen, delete property
         */
        pse.addParameter("allowAccountAddition", String.valueOf(restrictionsAllowAccountAddition));

        // Reloads the reputation from the selected id on every save, replacing the field. A null
        // id gives null; an id the service cannot find is logged and also gives null.
        restrictionsKnoxWhiteOrBlackListAppReputation = loadAppReputation(getRestrictionsKnoxWhiteOrBlackListAppReputationSelected());

        // The reputation is turned into the JSON list form that both the emptiness check and the
        // section writer use.
        appRepListJson = AppReputationUtils.loadAppReputationListJson(restrictionsKnoxWhiteOrBlackListAppReputation);
        // The same two property keys are chosen, by the same type test, in
        // initContainerRestriction, so load and save stay paired.
        String managedObjectProperty = "AppReputationIdContainerBlackWhiteList";
        if (!AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            managedObjectProperty = "AppReputationIdRestrictionsBlackWhiteList";
        }

        // A missing reputation, or one whose JSON list has no apps, removes the profile property
        // and writes no list parameter. For example, a selected reputation with zero apps unlinks
        // the list.
        if (!isAppRepListJsonNotBlank(appRepListJson)) {
            profile.removeProperty(managedObjectProperty);
        } else {
            // The id is stored as a decimal string, which loadAppReputation(String,
            // AndroidProfile) parses back with Long.parseLong. The property is set before the list
            // is written, so a failure in the try block below leaves the property set while the
            // method returns null.
            profile.setProperty(managedObjectProperty, restrictionsKnoxWhiteOrBlackListAppReputationSelected.toString());
            // Any selection other than "addAppBlackList", including null, writes the list under
            // the whitelist parameter.
            String sectionParam = "addAppWhiteList";
            if ("addAppBlackList".equals(selectedKnoxList)) {
                sectionParam = "addAppBlackList";
            }
            try {
                // Any exception while writing the list is caught here, logged, reported as a
                // global error message and ends the save.
                AppReputationUtils.addAppReputationListAsWhiteBlackListJsonToExtendedProfileSection(appRepListJson, pse, sectionParam);
            } catch (Exception e) {
                LOGGER.error("could not write WhiteOrBlackListApps to json", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // Null tells the caller that nothing was added; the section-details and container
                // steps below are skipped.
                return null;
            }
        }

        // Container profiles write only these eleven keys plus account addition and the list; the
        // device-only fields keep their values in memory but are not saved to this section.
        if(AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            pse.addParameter("allowCamera", String.valueOf(restrictionsAllowCamera));
            pse.addParameter("allowScreenCapture", String.valueOf(restrictionsAllowScreenCapture));
            pse.addParameter("allowClipboard", String.valueOf(restrictionsAllowClipboard));
            // The trailing space in the key must match initRestrictionsFromProfile and
            // initKnoxContainerRestrictions.
            pse.addParameter("allowShareList ", String.valueOf(restrictionsAllowShareList));
            pse.addParameter("allowMicrophone", String.valueOf(restrictionsAllowMicrophone));
            pse.addParameter("enforceKeypad", String.valueOf(restrictionsEnforceKeypad));
            pse.addParameter("allowDataSyncContainer", String.valueOf(restrictionsDataSyncContainer));
            pse.addParameter("allowFileMoveContainer", String.valueOf(restrictionsFileMoveContainer));
            pse.addParameter("allowBluetooth", String.valueOf(restrictionsAllowBluetooth));
            pse.addParameter("allowNfc", String.valueOf(restrictionsAllowNfc));
            pse.addParameter("enableMultiFactorAuthenticationContainer", String.valueOf(restrictionsKnoxMultiFactorAuthentication));
        } else {
            // The device branch writes every device key; the four container-only keys are not
            // written here.
            pse.addParameter("allowFactoryReset", String.valueOf(restrictionsAllowFactoryReset));
            pse.addParameter("allowSettingsChanges", String.valueOf(restrictionsAllowSettingsChanges));
            pse.addParameter("allowNonMarketApps", String.valueOf(restrictionsAllowNonMarketApps));
            pse.addParameter("allowBackup", String.valueOf(restrictionsAllowBackup));
            pse.addParameter("allowBluetooth", String.valueOf(restrictionsAllowBluetooth));
            pse.addParameter("allowBluetoothTethering", String.valueOf(restrictionsAllowBluetoothTethering));
            pse.addParameter("allowCamera", String.valueOf(restrictionsAllowCamera));
            pse.addParameter("allowCellularData", String.valueOf(restrictionsAllowCellularData));

            pse.addParameter("allowClipboard", String.valueOf(restrictionsAllowClipboard));
            // Clipboard share depends on clipboard use: with clipboard disallowed, "false" is
            // stored even if the share field is true.
            if (restrictionsAllowClipboard) {
                pse.addParameter("allowClipboardShare", String.valueOf(restrictionsClipboardShare));
            } else {
                pse.addParameter("allowClipboardShare", "false");
            }

            pse.addParameter("allowNfc", String.valueOf(restrictionsAllowNfc));
            pse.addParameter("allowScreenCapture", String.valueOf(restrictionsAllowScreenCapture));

            pse.addParameter("allowUsbDebugging", String.valueOf(restrictionsAllowUsbDebugging));
            pse.addParameter("allowSdCard", String.valueOf(restrictionsAllowSdCard));
            pse.addParameter("allowUsbTethering", String.valueOf(restrictionsAllowUsbTethering));
            pse.addParameter("allowWifi", String.valueOf(restrictionsAllowWifi));
            pse.addParameter("allowWifiTethering", String.valueOf(restrictionsAllowWifiTethering));
            pse.addParameter("allowAndroidMarket", String.valueOf(restrictionsAllowPlayStore));
            pse.addParameter("allowAndroidBrowser", String.valueOf(restrictionsAllowNativeBrowser));
            pse.addParameter("allowRoamingSync", String.valueOf(restrictionsAllowSyncWhileRoaming));
            pse.addParameter("allowRoamingData", String.valueOf(restrictionsAllowCellularDataWhileRoaming));
            pse.addParameter("allowRoamingVoiceCalls", String.valueOf(restrictionsAllowVoiceCallsWhileRoaming));
            pse.addParameter("allowCrashReport", String.valueOf(restrictionsAllowCrashReports));
            pse.addParameter("allowKeyGuardWidgets", String.valueOf(restrictionsAllowLockScreenWidgets));
            pse.addParameter("allowKeyGuardSecureCamera", String.valueOf(restrictionsAllowLockScreenCamera));
            // One USB flag drives all three keys, matching how initUsbAllowed reads them back.
            if (restrictionsAllowUsb) {
                pse.addParameter("allowUsbMassStorage", "true");
                pse.addParameter("allowUsbMediaPlayer", "true");
                pse.addParameter("allowUsb", "true");
            } else {
                pse.addParameter("allowUsbMassStorage", "false");
                pse.addParameter("allowUsbMediaPlayer", "false");
                pse.addParameter("allowUsb", "false");
            }
            // OTA and video recording follow the USB block and are written from their own fields.
            pse.addParameter("allowOTAUpgrade", String.valueOf(restrictionsAllowOTAUpgrade));
            pse.addParameter("allowVideoRecording", String.valueOf(restrictionsAllowVideoRecording));

            //kmod samsung knox:
            pse.addParameter("allowActivationLock", String.valueOf(restrictionsAllowActivationLock));
            pse.addParameter("allowAirplaneMode", String.valueOf(restrictionsAllowAirplaneMode));
            pse.addParameter("allowAndroidBeam", String.valueOf(restrictionsAllowAndroidBeam));
            pse.addParameter("allowAudioRecording", String.valueOf(restrictionsAllowAudioRecording));
            pse.addParameter("allowDeveloperMode", String.valueOf(restrictionsAllowDeveloperMode));
            pse.addParameter("allowFastEncryption", String.valueOf(restrictionsAllowFastEncryption));
            pse.addParameter("allowFirmwareRecovery", String.valueOf(restrictionsAllowFirmwareRecovery));
            pse.addParameter("allowGoogleAccountsAutoSync", String.valueOf(restrictionsAllowGoogleAccountsAutoSync));
            pse.addParameter("allowSBeam", String.valueOf(restrictionsAllowSBeam));
            pse.addParameter("allowSDCardMove", String.valueOf(restrictionsAllowSDCardMove));
            pse.addParameter("allowSDCardWrite", String.valueOf(restrictionsAllowSDCardWrite));
            pse.addParameter("allowSVoice", String.valueOf(restrictionsAllowSVoice));
            // Same trailing-space key as in the container branch.
            pse.addParameter("allowShareList ", String.valueOf(restrictionsAllowShareList));
            pse.addParameter("allowUserMobileDataLimit", String.valueOf(restrictionsAllowUserMobileDataLimit));
            pse.addParameter("allowVpn", String.valueOf(restrictionsAllowVpn));
            pse.addParameter("allowWallpaperChange", String.valueOf(restrictionsAllowWallpaperChange));
            pse.addParameter("allowWifiDirect", String.valueOf(restrictionsAllowWifiDirect));
            pse.addParameter("allowMicrophone", String.valueOf(restrictionsAllowMicrophone));

            //kmod samsung premium:
            pse.addParameter("allowMockLocation", String.valueOf(restrictionsAllowMockLocation));
            pse.addParameter("allowTethering", String.valueOf(restrictionsAllowTethering));
            // "allowUsbMediaPlayer" was already written in the USB block above; this later call
            // passes the separate media player field for the same key.
            pse.addParameter("allowUsbMediaPlayer", String.valueOf(restrictionsAllowUsbMediaPlayer));
            // Storage encryption is saved only in the device branch, although it is read for both
            // types.
            pse.addParameter("setStorageEncryption", String.valueOf(restrictionsSetStorageEncryption));

            //device owner
            pse.addParameter("allowApplicationInstall", String.valueOf(restrictionsAllowApplicationInstall));
            pse.addParameter("allowMircaCast", String.valueOf(restrictionsAllowMircaCast));
            pse.addParameter("allowRemoveGoogleAccount", String.valueOf(restrictionsAllowRemoveGoogleAccount));
            pse.addParameter("allowSafeMode", String.valueOf(restrictionsAllowSafeMode));
            pse.addParameter("allowSendSms", String.valueOf(restrictionsAllowSendSms));
            pse.addParameter("allowApplicationUninstall", String.valueOf(restrictionsAllowApplicationUninstall));
            pse.addParameter("allowUnsignedApplications", String.valueOf(restrictionsAllowUnsignedApplications));
            pse.addParameter("forceEmergencyCallOnly", String.valueOf(restrictionsForceEmergencyCallOnly));
            pse.addParameter("forceUseGps", String.valueOf(restrictionsForceUseGps));
            pse.addParameter("forceUseMobile", String.valueOf(restrictionsForceUseMobile));
            pse.addParameter("forceManualSyncRoaming", String.valueOf(restrictionsForceManualSyncRoaming));
            pse.addParameter("allowMultipleUsers", String.valueOf(restrictionsAllowMultipleUsers));
            pse.addParameter("allowCallerIDDisplay", String.valueOf(restrictionsCallerIDDisplay));
            pse.addParameter("allowWifiApSettingUserModification", String.valueOf(restrictionsWifiApSettingUserModification));
            pse.addParameter("setExternalStorageEncryption", String.valueOf(restrictionsSetExternalStorageEncryption));
            pse.addParameter("setAutoFillSetting", String.valueOf(restrictionsAutoFillSetting));
            pse.addParameter("setCookiesSetting", String.valueOf(restrictionsCookiesSetting));
            pse.addParameter("setJavaScriptSetting", String.valueOf(restrictionsJavaScriptSetting));
            pse.addParameter("setPopupsSetting", String.valueOf(restrictionsPopupsSetting));
            pse.addParameter("setDateTimeChangeEnabled", String.valueOf(restrictionsDateTimeChangeEnabled));
            pse.addParameter("setAllowPowerSavingMode", String.valueOf(restrictionsAllowPowerSavingMode));
            pse.addParameter("setAllowUsbHostStorage", String.valueOf(restrictionsAllowUsbHostStorage));
            pse.addParameter("setAllowBluetoothA2DP", String.valueOf(restrictionsAllowBluetoothA2DP));
            pse.addParameter("setAllowBluetoothAVRCP", String.valueOf(restrictionsAllowBluetoothAVRCP));
            pse.addParameter("setAllowBluetoothHFP", String.valueOf(restrictionsAllowBluetoothHFP));
            pse.addParameter("setAllowBluetoothHSP", String.valueOf(restrictionsAllowBluetoothHSP));
            pse.addParameter("setAllowBluetoothPBAP", String.valueOf(restrictionsAllowBluetoothPBAP));
            pse.addParameter("setAllowBluetoothSPP", String.valueOf(restrictionsAllowBluetoothSPP));
        }

        // The display name is replaced by a localized label. The details read as the count, a
        // space and that label; for example, two cleared Allow flags give "2 " followed by the
        // label.
        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
        pse.setDetails(countRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
        // The section is handed to the container only after all parameters and labels are set.
        smcProfileContainer.addOrReplaceProfileSectionExtended(pse);
        // Reached only on the successful path, after the section was added.
        setRestrictionsConfigured(true);

        return pse;
    }

    /**
     * Returns null for a null id without calling the service; a not-found id is logged with its
     * value and also yields null, and no page message is added.
     */
    private AppReputation loadAppReputation(Long appReputationId) {
        AppReputation appRep = null;
        if (appReputationId != null) {
            try {
                appRep = appReputationService.get(appReputationId, new Object[0]);
            } catch (ObjectNotFoundException e) {
                LOGGER.error("could not load app reputation for id " + appReputationId, e);
            }
        }
        return appRep;
    }

    /**
     * Reads the id from the named profile property and fetches the reputation. A non-numeric value
     * or an unknown id is logged, a global error message is added for the page, and null is
     * returned; for example, the value "abc" ends in the NumberFormatException branch.
     */
    AppReputation loadAppReputation(String appReputationManagedObjectPropertyKey, AndroidProfile profile) {
        AppReputation returner = null;
        Long appReputationId = null;
        try {
            // Long.parseLong throws NumberFormatException on null, so initContainerRestriction
            // only calls this after checking that the property value is not null.
            appReputationId = Long.parseLong(profile.getPropertyValue(appReputationManagedObjectPropertyKey));
            returner = appReputationService.get(appReputationId, new Object[0]);
        } catch (NumberFormatException | ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not read app reputation for " + appReputationManagedObjectPropertyKey, e.getMessage()));
            // The full stack trace is logged only at debug level, while the error line above
            // carries only the message.
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return returner;
    }

    /**
     * True only when both fallback USB keys are present; a section with just one of them falls to
     * the false branch of initUsbAllowed.
     */
    boolean usbRestrictionsAreNotNull(ProfileSectionExtended pse) {
        return pse.getParameter("allowUsbMassStorage") != null && pse.getParameter("allowUsbMediaPlayer") != null;
    }

    /**
     * Both values must parse as true; for example, "true" and "false" give false.
     */
    boolean usbRestrictionsAreAllowed(ProfileSectionExtended pse) {
        return Boolean.parseBoolean(pse.getParameterValue("allowUsbMassStorage")) && Boolean.parseBoolean(pse.getParameterValue("allowUsbMediaPlayer"));
    }

    /**
     * Null means no reputation could be loaded; an empty app list is treated the same, so both
     * remove the property on save.
     */
    boolean isAppRepListJsonNotBlank(AppReputationListJson appRepListJson) {
        return appRepListJson != null && !appRepListJson.getApps().isEmpty();
    }

    /**
     * Acts only for container profiles. It re-reads keys that initRestrictionsFromProfile already
     * read and adds the four container-only keys: keypad, data sync, file move and multi-factor
     * authentication. As elsewhere, absent keys leave the field unchanged.
     */
    void initKnoxContainerRestrictions(ProfileSectionExtended pse) {
        if (AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            if (pse.getParameter("allowCamera") != null) {
                restrictionsAllowCamera = Boolean.parseBoolean(pse.getParameterValue("allowCamera"));
            }
            if (pse.getParameter("allowScreenCapture") != null) {
                restrictionsAllowScreenCapture = Boolean.parseBoolean(pse.getParameterValue("allowScreenCapture"));
            }
            if (pse.getParameter("allowClipboard") != null) {
                restrictionsAllowClipboard = Boolean.parseBoolean(pse.getParameterValue("allowClipboard"));
            }
            if (pse.getParameter("allowShareList ") != null) {
                restrictionsAllowShareList = Boolean.parseBoolean(pse.getParameterValue("allowShareList "));
            }
            if (pse.getParameter("allowMicrophone") != null) {
                restrictionsAllowMicrophone = Boolean.parseBoolean(pse.getParameterValue("allowMicrophone"));
            }
            if (pse.getParameter("enforceKeypad") != null) {
                restrictionsEnforceKeypad = Boolean.parseBoolean(pse.getParameterValue("enforceKeypad"));
            }
            if (pse.getParameter("allowDataSyncContainer") != null) {
                restrictionsDataSyncContainer = Boolean.parseBoolean(pse.getParameterValue("allowDataSyncContainer"));
            }
            if (pse.getParameter("allowFileMoveContainer") != null) {
                restrictionsFileMoveContainer = Boolean.parseBoolean(pse.getParameterValue("allowFileMoveContainer"));
            }
            if (pse.getParameter("allowBluetooth") != null) {
                restrictionsAllowBluetooth = Boolean.parseBoolean(pse.getParameterValue("allowBluetooth"));
            }
            if (pse.getParameter("allowNfc") != null) {
                restrictionsAllowNfc = Boolean.parseBoolean(pse.getParameterValue("allowNfc"));
            }
            if (pse.getParameter("enableMultiFactorAuthenticationContainer") != null) {
                restrictionsKnoxMultiFactorAuthentication = Boolean.parseBoolean(pse.getParameterValue("enableMultiFactorAuthenticationContainer"));
            }
        }
    }

    /**
     * Restores the app list link and the list choice when a profile is loaded. The property key
     * depends on the profile type and matches the key used on save.
     */
    void initContainerRestriction(ProfileSectionExtended pse, AndroidProfile profile) {

        String managedObjectPropertyKey = "AppReputationIdContainerBlackWhiteList";
        if(!AndroidProfileUtils.isContainerProfile(androidProfileType)){
            managedObjectPropertyKey = "AppReputationIdRestrictionsBlackWhiteList";
        }

        // Only a present property triggers a load; otherwise the loaded reputation keeps whatever
        // value it had before, such as null from initRestrictionsDefault.
        if(profile.getPropertyValue(managedObjectPropertyKey) != null){
            restrictionsKnoxWhiteOrBlackListAppReputation = loadAppReputation(managedObjectPropertyKey, profile);
        }

        // The selected id follows the loaded reputation. If the load failed and the field is null,
        // the selected id keeps its previous value.
        if (restrictionsKnoxWhiteOrBlackListAppReputation != null) {
            restrictionsKnoxWhiteOrBlackListAppReputationSelected = restrictionsKnoxWhiteOrBlackListAppReputation.getAppReputationId();
        }
        // If both list parameters exist, the whitelist check runs second and wins; if neither
        // exists, the previous choice stays.
        if (pse.getParameter("addAppBlackList") != null) {
            selectedKnoxList = "addAppBlackList";
        }
        if (pse.getParameter("addAppWhiteList") != null) {
            selectedKnoxList = "addAppWhiteList";
        }
    }

    /**
     * Overrides each premium field whose key is present, parsing with Boolean.parseBoolean; absent
     * keys keep their current values.
     */
    public void initPremiumRestrictionsFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initPremiumRestrictionsFromProfile()");
        if (pse.getParameter("allowFirmwareAutoUpdate") != null) {
            premiumRestrictionsAllowFirmwareAutoUpdate = Boolean.parseBoolean(pse.getParameterValue("allowFirmwareAutoUpdate"));
        }
        if (pse.getParameter("enableODETrustedBootVerification") != null) {
            premiumRestrictionsEnableODETrustedBootVerification = Boolean.parseBoolean(pse.getParameterValue("enableODETrustedBootVerification"));
        }
        if (pse.getParameter("preventAdminInstallation") != null) {
            premiumRestrictionsPreventAdminInstallation = Boolean.parseBoolean(pse.getParameterValue("preventAdminInstallation"));
        }
        if (pse.getParameter("preventAdminActivation") != null) {
            premiumRestrictionsPreventAdminActivation = Boolean.parseBoolean(pse.getParameterValue("preventAdminActivation"));
        }
        if (pse.getParameter("setCCMode") != null) {
            premiumRestrictionsSetCCMode = Boolean.parseBoolean(pse.getParameterValue("setCCMode"));
        }
    }

    /**
     * With these defaults countForPremiumRestrictions gives 0: the two Prevent flags are false,
     * and the three other flags, which count when false, are true.
     */
    public void initPremiumRestrictionsDefault() {
        LOGGER.debug("initRestrictionsDefault()");
        premiumRestrictionsAllowFirmwareAutoUpdate = true;
        premiumRestrictionsEnableODETrustedBootVerification = true;
        premiumRestrictionsPreventAdminInstallation = false;
        premiumRestrictionsPreventAdminActivation = false;
        premiumRestrictionsSetCCMode = true;
    }

    /**
     * Writes all five premium keys, labels the section and registers it. Unlike onSaveRestrictions
     * there is no failure path here, so the configured flag is always set when the method returns
     * normally.
     */
    public void onSavePremiumRestrictions(ProfileSectionExtended profileSectionExtended, SmcProfileContainer smcProfileContainer) {
        LOGGER.debug("onSavePremiumRestrictions()");

        ProfileSectionExtended pse = profileSectionExtended;
        String sectionName = "premiumRestrictions";
        String name = "SMC Premium Restriction";
        // Uses the same literal section and label names as the local variables above.
        pse = prepareTmpProfileSectionExtendedForPasscode(pse, "premiumRestrictions", "SMC Premium Restriction");

        pse.addParameter("allowFirmwareAutoUpdate", String.valueOf(premiumRestrictionsAllowFirmwareAutoUpdate));
        pse.addParameter("enableODETrustedBootVerification", String.valueOf(premiumRestrictionsEnableODETrustedBootVerification));
        pse.addParameter("preventAdminInstallation", String.valueOf(premiumRestrictionsPreventAdminInstallation));
        pse.addParameter("preventAdminActivation", String.valueOf(premiumRestrictionsPreventAdminActivation));
        pse.addParameter("setCCMode", String.valueOf(premiumRestrictionsSetCCMode));

        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPremiumRestrictions"));
        // The premium label names the section, but the details suffix uses the general
        // restrictions label; for example, one cleared premium flag gives "1 " followed by that
        // label.
        pse.setDetails(countForPremiumRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(pse);
        setPremiumRestrictionsConfigured(true);
    }

    /**
     * Delegates to AndroidProfileUtils with the same three arguments and returns its result
     * unchanged.
     */
    public ProfileSectionExtended prepareTmpProfileSectionExtendedForPasscode(ProfileSectionExtended pse, String sectionName, String name) {
        return AndroidProfileUtils.prepareTmpProfileSectionExtendedForPasscode(pse, sectionName, name);
    }

    /**
     * True only when an id is selected, a reputation is loaded, and its app list string is not
     * blank. StringUtils.isNotBlank rejects null, empty and whitespace-only text, so such a list
     * adds nothing to the counts.
     */
    boolean isKnoxWhiteListFilledAndAppsNotEmpty() {
        return (restrictionsKnoxWhiteOrBlackListAppReputationSelected != null) && (restrictionsKnoxWhiteOrBlackListAppReputation != null)
                && (StringUtils.isNotBlank(restrictionsKnoxWhiteOrBlackListAppReputation.getAppList()));
    }

    /**
     * Counts active device restrictions by walking this class's declared fields. Each boolean
     * field whose name starts with "restrictions" counts either when false or, for a fixed set of
     * prefixes, when true; four names are skipped, and account addition and the app list are then
     * added explicitly.
     */
    private int countForDeviceRestrictions() {
        int count = 0;
        // getDeclaredFields returns the fields in no guaranteed order, which is harmless here
        // because only a sum is built.
        for (Field field : this.getClass().getDeclaredFields()) {
            // The simple type name "boolean" matches only primitive fields, so Long and object
            // fields with the same prefix are never read. restrictionsConfigured is excluded by
            // name because it carries the prefix but is not a restriction.
            if (field.getName().startsWith("restrictions") &&
                    !field.getName().startsWith("restrictionsConfigured") &&
                    "boolean".equals(field.getType().getSimpleName())) {
                // Four names are skipped: keypad, data sync and multi-factor authentication are
                // container-only, and account addition is added once after the loop.
                try {
                    //some fields are having positive logic, others negative --> true is not allowed or similar, like "enforceKeypad" etc.
                    if (!("restrictionsEnforceKeypad".equals(field.getName()) ||
                            "restrictionsAllowAccountAddition".equals(field.getName()) ||
                            "restrictionsDataSyncContainer".equals(field.getName()) ||
                            "restrictionsKnoxMultiFactorAuthentication".equals(field.getName()))) {
                        // These prefixes mark inverted fields that count when true: storage
                        // encryption, external storage encryption, Prevent, Enforce and Force. For
                        // example, forceUseGps set to true adds one.
                        if (field.getName().startsWith("restrictionsSetStorageEncryption") || field.getName().startsWith("restrictionsPrevent") || field.getName().startsWith("restrictionsEnforce") ||
                                field.getName().startsWith("restrictionsForce") || field.getName().startsWith("restrictionsSetExternalStorageEncryption")) {
                            if (field.getBoolean(this)) {
                                count++;
                            }
                        } else {
                            // Every other field counts when false; for example,
                            // restrictionsAllowCamera set to false adds one.
                            if (!field.getBoolean(this)) {
                                count++;
                            }
                        }
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // A reflection failure on one field is logged and reported on the page, and
                    // the loop continues with the remaining fields.
                    LOGGER.error("could not count restrictions", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                }
            }
        }
        // Account addition adds one when disallowed, which makes up for skipping it in the loop.
        if (!restrictionsAllowAccountAddition) {
            count++;
        }
        // A selected reputation with a non-blank app list adds exactly one, whatever the list
        // length.
        if (isKnoxWhiteListFilledAndAppsNotEmpty()) {
            count++;
        }
        // Example: starting from the defaults and setting camera false, forceUseGps true and
        // account addition false gives 1 + 1 + 1 = 3.
        return count;
    }

    /**
     * Counts active premium restrictions the same way as the device loop, with no name exclusions
     * beyond the configured flag.
     */
    public int countForPremiumRestrictions() {
        int count = 0;
        for (Field field : this.getClass().getDeclaredFields()) {
            if (field.getName().startsWith("premiumRestrictions") &&
                    !field.getName().startsWith("premiumRestrictionsConfigured") &&
                    "boolean".equals(field.getType().getSimpleName())) {
                try {

                    // Only Prevent and Enforce prefixes count when true.
                    // EnableODETrustedBootVerification starts with Enable, so it counts when
                    // false, as do AllowFirmwareAutoUpdate and SetCCMode. For example, CC mode off
                    // plus admin installation prevented gives 2.
                    if (field.getName().startsWith("premiumRestrictionsPrevent") || field.getName().startsWith("premiumRestrictionsEnforce")) {
                        if (field.getBoolean(this)) {
                            count++;
                        }
                    } else {
                        if (!field.getBoolean(this)) {
                            count++;
                        }
                    }


                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // As in the device loop, a failure on one field is reported and the loop
                    // continues.
                    LOGGER.error("could not count premium restrictions", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                }
            }
        }
        return count;
    }

    /**
     * The profile type picks the counter, so the same fields can give different totals for
     * container and device profiles.
     */
    public int countRestrictions() {
        if (AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            return countForContainerRestrictions();
        } else {
            return countForDeviceRestrictions();
        }

    }

    /**
     * Counts eleven container conditions explicitly, without reflection. With the values from
     * initRestrictionsDefault the result is 1, from data sync being false; clearing camera as well
     * gives 2.
     */
    private int countForContainerRestrictions() {
        int count = 0;
        if (!restrictionsAllowCamera) {
            count++;
        }
        if (!restrictionsAllowScreenCapture) {
            count++;
        }
        if (!restrictionsAllowClipboard) {
            count++;
        }
        if (!restrictionsAllowShareList) {
            count++;
        }
        if (!restrictionsAllowMicrophone) {
            count++;
        }
        // Keypad enforcement is inverted and counts when true.
        if (restrictionsEnforceKeypad) {
            count++;
        }
        if (!restrictionsAllowAccountAddition) {
            count++;
        }
        // Data sync counts when false, so it is active under the defaults.
        if (!restrictionsDataSyncContainer) {
            count++;
        }
        if (!restrictionsFileMoveContainer) {
            count++;
        }
        // Multi-factor authentication is inverted and counts when true.
        if (restrictionsKnoxMultiFactorAuthentication) {
            count++;
        }
        // The app list adds one on the same terms as in the device count.
        if (isKnoxWhiteListFilledAndAppsNotEmpty()) {
            count++;
        }

        return count;
    }

    public boolean isRestrictionsConfigured() {
        return restrictionsConfigured;
    }

    public void setRestrictionsConfigured(boolean restrictionsConfigured) {
        this.restrictionsConfigured = restrictionsConfigured;
    }

    public boolean isPremiumRestrictionsConfigured() {
        return premiumRestrictionsConfigured;
    }

    public void setPremiumRestrictionsConfigured(boolean premiumRestrictionsConfigured) {
        this.premiumRestrictionsConfigured = premiumRestrictionsConfigured;
    }

    /**
     * Returns the reputation last loaded on save or profile load.
     */
    public AppReputation getRestrictionsKnoxWhiteOrBlackListAppReputation() {
        return restrictionsKnoxWhiteOrBlackListAppReputation;
    }

    /**
     * A value set here is replaced on the next onSaveRestrictions, which reloads from the selected
     * id.
     */
    public void setRestrictionsKnoxWhiteOrBlackListAppReputation(AppReputation restrictionsKnoxWhiteOrBlackListAppReputation) {
        this.restrictionsKnoxWhiteOrBlackListAppReputation = restrictionsKnoxWhiteOrBlackListAppReputation;
    }

    /**
     * Returns the id that onSaveRestrictions uses to load the reputation.
     */
    public Long getRestrictionsKnoxWhiteOrBlackListAppReputationSelected() {
        return restrictionsKnoxWhiteOrBlackListAppReputationSelected;
    }

    /**
     * Setting null makes the next save remove the app list property from the profile.
     */
    public void setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(Long restrictionsKnoxWhiteOrBlackListAppReputationSelected) {
        this.restrictionsKnoxWhiteOrBlackListAppReputationSelected = restrictionsKnoxWhiteOrBlackListAppReputationSelected;
    }

    /**
     * Factory reset is saved only in the device branch.
     */
    public boolean isRestrictionsAllowFactoryReset() {
        return restrictionsAllowFactoryReset;
    }

    public void setRestrictionsAllowFactoryReset(boolean restrictionsAllowFactoryReset) {
        this.restrictionsAllowFactoryReset = restrictionsAllowFactoryReset;
    }

    public boolean isRestrictionsAllowSettingsChanges() {
        return restrictionsAllowSettingsChanges;
    }

    public void setRestrictionsAllowSettingsChanges(boolean restrictionsAllowSettingsChanges) {
        this.restrictionsAllowSettingsChanges = restrictionsAllowSettingsChanges;
    }

    public boolean isRestrictionsAllowNonMarketApps() {
        return restrictionsAllowNonMarketApps;
    }

    public void setRestrictionsAllowNonMarketApps(boolean restrictionsAllowNonMarketApps) {
        this.restrictionsAllowNonMarketApps = restrictionsAllowNonMarketApps;
    }

    public boolean isRestrictionsAllowBackup() {
        return restrictionsAllowBackup;
    }

    public void setRestrictionsAllowBackup(boolean restrictionsAllowBackup) {
        this.restrictionsAllowBackup = restrictionsAllowBackup;
    }

    /**
     * Bluetooth is written in both branches under "allowBluetooth"; the per-profile Bluetooth keys
     * are separate fields.
     */
    public boolean isRestrictionsAllowBluetooth() {
        return restrictionsAllowBluetooth;
    }

    public void setRestrictionsAllowBluetooth(boolean restrictionsAllowBluetooth) {
        this.restrictionsAllowBluetooth = restrictionsAllowBluetooth;
    }
    
    public boolean isRestrictionsAllowBluetoothTethering() {
        return restrictionsAllowBluetoothTethering;
    }
    
    public void setRestrictionsAllowBluetoothTethering(boolean restrictionsAllowBluetoothTethering) {
        this.restrictionsAllowBluetoothTethering = restrictionsAllowBluetoothTethering;
    }

    /**
     * Camera is written in both branches and counted by both counters when false.
     */
    public boolean isRestrictionsAllowCamera() {
        return restrictionsAllowCamera;
    }

    public void setRestrictionsAllowCamera(boolean restrictionsAllowCamera) {
        this.restrictionsAllowCamera = restrictionsAllowCamera;
    }

    public boolean isRestrictionsAllowCellularData() {
        return restrictionsAllowCellularData;
    }

    public void setRestrictionsAllowCellularData(boolean restrictionsAllowCellularData) {
        this.restrictionsAllowCellularData = restrictionsAllowCellularData;
    }

    /**
     * Clipboard also decides whether the clipboard share value is stored as given or forced to
     * false.
     */
    public boolean isRestrictionsAllowClipboard() {
        return restrictionsAllowClipboard;
    }

    public void setRestrictionsAllowClipboard(boolean restrictionsAllowClipboard) {
        this.restrictionsAllowClipboard = restrictionsAllowClipboard;
    }

    /**
     * NFC is written in both branches under "allowNfc".
     */
    public boolean isRestrictionsAllowNfc() {
        return restrictionsAllowNfc;
    }

    public void setRestrictionsAllowNfc(boolean restrictionsAllowNfc) {
        this.restrictionsAllowNfc = restrictionsAllowNfc;
    }

    /**
     * Screen capture is written in both branches and counted by both counters when false.
     */
    public boolean isRestrictionsAllowScreenCapture() {
        return restrictionsAllowScreenCapture;
    }

    public void setRestrictionsAllowScreenCapture(boolean restrictionsAllowScreenCapture) {
        this.restrictionsAllowScreenCapture = restrictionsAllowScreenCapture;
    }

    /**
     * A single USB flag; on save it sets "allowUsb", "allowUsbMassStorage" and
     * "allowUsbMediaPlayer" together.
     */
    public boolean isRestrictionsAllowUsb() {
        return restrictionsAllowUsb;
    }

    /**
     * Changing this flips all three USB keys on the next device save.
     */
    public void setRestrictionsAllowUsb(boolean restrictionsAllowUsb) {
        this.restrictionsAllowUsb = restrictionsAllowUsb;
    }

    public boolean isRestrictionsAllowSdCard() {
        return restrictionsAllowSdCard;
    }

    public void setRestrictionsAllowSdCard(boolean restrictionsAllowSdCard) {
        this.restrictionsAllowSdCard = restrictionsAllowSdCard;
    }

    public boolean isRestrictionsAllowUsbDebugging() {
        return restrictionsAllowUsbDebugging;
    }

    public void setRestrictionsAllowUsbDebugging(boolean restrictionsAllowUsbDebugging) {
        this.restrictionsAllowUsbDebugging = restrictionsAllowUsbDebugging;
    }

    public boolean isRestrictionsAllowUsbTethering() {
        return restrictionsAllowUsbTethering;
    }

    public void setRestrictionsAllowUsbTethering(boolean restrictionsAllowUsbTethering) {
        this.restrictionsAllowUsbTethering = restrictionsAllowUsbTethering;
    }

    public boolean isRestrictionsAllowWifi() {
        return restrictionsAllowWifi;
    }

    public void setRestrictionsAllowWifi(boolean restrictionsAllowWifi) {
        this.restrictionsAllowWifi = restrictionsAllowWifi;
    }

    public boolean isRestrictionsAllowWifiTethering() {
        return restrictionsAllowWifiTethering;
    }

    public void setRestrictionsAllowWifiTethering(boolean restrictionsAllowWifiTethering) {
        this.restrictionsAllowWifiTethering = restrictionsAllowWifiTethering;
    }

    /**
     * Stored under the key "allowAndroidMarket".
     */
    public boolean isRestrictionsAllowPlayStore() {
        return restrictionsAllowPlayStore;
    }

    public void setRestrictionsAllowPlayStore(boolean restrictionsAllowPlayStore) {
        this.restrictionsAllowPlayStore = restrictionsAllowPlayStore;
    }

    /**
     * Stored under the key "allowAndroidBrowser".
     */
    public boolean isRestrictionsAllowNativeBrowser() {
        return restrictionsAllowNativeBrowser;
    }

    public void setRestrictionsAllowNativeBrowser(boolean restrictionsAllowNativeBrowser) {
        this.restrictionsAllowNativeBrowser = restrictionsAllowNativeBrowser;
    }

    /**
     * Stored under the key "allowRoamingSync".
     */
    public boolean isRestrictionsAllowSyncWhileRoaming() {
        return restrictionsAllowSyncWhileRoaming;
    }

    public void setRestrictionsAllowSyncWhileRoaming(boolean restrictionsAllowSyncWhileRoaming) {
        this.restrictionsAllowSyncWhileRoaming = restrictionsAllowSyncWhileRoaming;
    }

    /**
     * Stored under the key "allowRoamingData".
     */
    public boolean isRestrictionsAllowCellularDataWhileRoaming() {
        return restrictionsAllowCellularDataWhileRoaming;
    }

    public void setRestrictionsAllowCellularDataWhileRoaming(boolean restrictionsAllowCellularDataWhileRoaming) {
        this.restrictionsAllowCellularDataWhileRoaming = restrictionsAllowCellularDataWhileRoaming;
    }

    /**
     * Stored under the key "allowRoamingVoiceCalls".
     */
    public boolean isRestrictionsAllowVoiceCallsWhileRoaming() {
        return restrictionsAllowVoiceCallsWhileRoaming;
    }

    public void setRestrictionsAllowVoiceCallsWhileRoaming(boolean restrictionsAllowVoiceCallsWhileRoaming) {
        this.restrictionsAllowVoiceCallsWhileRoaming = restrictionsAllowVoiceCallsWhileRoaming;
    }

    /**
     * Stored under the key "allowCrashReport".
     */
    public boolean isRestrictionsAllowCrashReports() {
        return restrictionsAllowCrashReports;
    }

    public void setRestrictionsAllowCrashReports(boolean restrictionsAllowCrashReports) {
        this.restrictionsAllowCrashReports = restrictionsAllowCrashReports;
    }

    /**
     * Stored under the key "allowKeyGuardWidgets".
     */
    public boolean isRestrictionsAllowLockScreenWidgets() {
        return restrictionsAllowLockScreenWidgets;
    }

    public void setRestrictionsAllowLockScreenWidgets(boolean restrictionsAllowLockScreenWidgets) {
        this.restrictionsAllowLockScreenWidgets = restrictionsAllowLockScreenWidgets;
    }

    /**
     * Stored under the key "allowKeyGuardSecureCamera".
     */
    public boolean isRestrictionsAllowLockScreenCamera() {
        return restrictionsAllowLockScreenCamera;
    }

    public void setRestrictionsAllowLockScreenCamera(boolean restrictionsAllowLockScreenCamera) {
        this.restrictionsAllowLockScreenCamera = restrictionsAllowLockScreenCamera;
    }

    public boolean isRestrictionsAllowOTAUpgrade() {
        return restrictionsAllowOTAUpgrade;
    }

    public void setRestrictionsAllowOTAUpgrade(boolean restrictionsAllowOTAUpgrade) {
        this.restrictionsAllowOTAUpgrade = restrictionsAllowOTAUpgrade;
    }

    public boolean isRestrictionsAllowVideoRecording() {
        return restrictionsAllowVideoRecording;
    }

    public void setRestrictionsAllowVideoRecording(boolean restrictionsAllowVideoRecording) {
        this.restrictionsAllowVideoRecording = restrictionsAllowVideoRecording;
    }

    public boolean isRestrictionsAllowActivationLock() {
        return restrictionsAllowActivationLock;
    }

    public void setRestrictionsAllowActivationLock(boolean restrictionsAllowActivationLock) {
        this.restrictionsAllowActivationLock = restrictionsAllowActivationLock;
    }

    public boolean isRestrictionsAllowAirplaneMode() {
        return restrictionsAllowAirplaneMode;
    }

    public void setRestrictionsAllowAirplaneMode(boolean restrictionsAllowAirplaneMode) {
        this.restrictionsAllowAirplaneMode = restrictionsAllowAirplaneMode;
    }

    public boolean isRestrictionsAllowAndroidBeam() {
        return restrictionsAllowAndroidBeam;
    }

    public void setRestrictionsAllowAndroidBeam(boolean restrictionsAllowAndroidBeam) {
        this.restrictionsAllowAndroidBeam = restrictionsAllowAndroidBeam;
    }

    public boolean isRestrictionsAllowAudioRecording() {
        return restrictionsAllowAudioRecording;
    }

    public void setRestrictionsAllowAudioRecording(boolean restrictionsAllowAudioRecording) {
        this.restrictionsAllowAudioRecording = restrictionsAllowAudioRecording;
    }

    public boolean isRestrictionsAllowDeveloperMode() {
        return restrictionsAllowDeveloperMode;
    }

    public void setRestrictionsAllowDeveloperMode(boolean restrictionsAllowDeveloperMode) {
        this.restrictionsAllowDeveloperMode = restrictionsAllowDeveloperMode;
    }

    public boolean isRestrictionsAllowFastEncryption() {
        return restrictionsAllowFastEncryption;
    }

    public void setRestrictionsAllowFastEncryption(boolean restrictionsAllowFastEncryption) {
        this.restrictionsAllowFastEncryption = restrictionsAllowFastEncryption;
    }

    public boolean isRestrictionsAllowFirmwareRecovery() {
        return restrictionsAllowFirmwareRecovery;
    }

    public void setRestrictionsAllowFirmwareRecovery(boolean restrictionsAllowFirmwareRecovery) {
        this.restrictionsAllowFirmwareRecovery = restrictionsAllowFirmwareRecovery;
    }

    public boolean isRestrictionsAllowGoogleAccountsAutoSync() {
        return restrictionsAllowGoogleAccountsAutoSync;
    }

    public void setRestrictionsAllowGoogleAccountsAutoSync(boolean restrictionsAllowGoogleAccountsAutoSync) {
        this.restrictionsAllowGoogleAccountsAutoSync = restrictionsAllowGoogleAccountsAutoSync;
    }

    public boolean isRestrictionsAllowSBeam() {
        return restrictionsAllowSBeam;
    }

    public void setRestrictionsAllowSBeam(boolean restrictionsAllowSBeam) {
        this.restrictionsAllowSBeam = restrictionsAllowSBeam;
    }

    public boolean isRestrictionsAllowSDCardMove() {
        return restrictionsAllowSDCardMove;
    }

    public void setRestrictionsAllowSDCardMove(boolean restrictionsAllowSDCardMove) {
        this.restrictionsAllowSDCardMove = restrictionsAllowSDCardMove;
    }

    public boolean isRestrictionsAllowSDCardWrite() {
        return restrictionsAllowSDCardWrite;
    }

    public void setRestrictionsAllowSDCardWrite(boolean restrictionsAllowSDCardWrite) {
        this.restrictionsAllowSDCardWrite = restrictionsAllowSDCardWrite;
    }

    public boolean isRestrictionsAllowSVoice() {
        return restrictionsAllowSVoice;
    }

    public void setRestrictionsAllowSVoice(boolean restrictionsAllowSVoice) {
        this.restrictionsAllowSVoice = restrictionsAllowSVoice;
    }

    /**
     * Stored under "allowShareList" with a trailing space in both branches.
     */
    public boolean isRestrictionsAllowShareList() {
        return restrictionsAllowShareList;
    }

    public void setRestrictionsAllowShareList(boolean restrictionsAllowShareList) {
        this.restrictionsAllowShareList = restrictionsAllowShareList;
    }

    public boolean isRestrictionsAllowUserMobileDataLimit() {
        return restrictionsAllowUserMobileDataLimit;
    }

    public void setRestrictionsAllowUserMobileDataLimit(boolean restrictionsAllowUserMobileDataLimit) {
        this.restrictionsAllowUserMobileDataLimit = restrictionsAllowUserMobileDataLimit;
    }

    public boolean isRestrictionsAllowVpn() {
        return restrictionsAllowVpn;
    }

    public void setRestrictionsAllowVpn(boolean restrictionsAllowVpn) {
        this.restrictionsAllowVpn = restrictionsAllowVpn;
    }

    public boolean isRestrictionsAllowWallpaperChange() {
        return restrictionsAllowWallpaperChange;
    }

    public void setRestrictionsAllowWallpaperChange(boolean restrictionsAllowWallpaperChange) {
        this.restrictionsAllowWallpaperChange = restrictionsAllowWallpaperChange;
    }

    public boolean isRestrictionsAllowWifiDirect() {
        return restrictionsAllowWifiDirect;
    }

    public void setRestrictionsAllowWifiDirect(boolean restrictionsAllowWifiDirect) {
        this.restrictionsAllowWifiDirect = restrictionsAllowWifiDirect;
    }

    /**
     * Microphone is written in both branches and counted by both counters when false.
     */
    public boolean isRestrictionsAllowMicrophone() {
        return restrictionsAllowMicrophone;
    }

    public void setRestrictionsAllowMicrophone(boolean restrictionsAllowMicrophone) {
        this.restrictionsAllowMicrophone = restrictionsAllowMicrophone;
    }

    public boolean isRestrictionsAllowMockLocation() {
        return restrictionsAllowMockLocation;
    }

    public void setRestrictionsAllowMockLocation(boolean restrictionsAllowMockLocation) {
        this.restrictionsAllowMockLocation = restrictionsAllowMockLocation;
    }

    public boolean isRestrictionsAllowTethering() {
        return restrictionsAllowTethering;
    }

    public void setRestrictionsAllowTethering(boolean restrictionsAllowTethering) {
        this.restrictionsAllowTethering = restrictionsAllowTethering;
    }

    /**
     * Has its own field, but it shares the "allowUsbMediaPlayer" key with the USB block on save.
     */
    public boolean isRestrictionsAllowUsbMediaPlayer() {
        return restrictionsAllowUsbMediaPlayer;
    }

    public void setRestrictionsAllowUsbMediaPlayer(boolean restrictionsAllowUsbMediaPlayer) {
        this.restrictionsAllowUsbMediaPlayer = restrictionsAllowUsbMediaPlayer;
    }

    /**
     * Counts as a premium restriction when false.
     */
    public boolean isPremiumRestrictionsAllowFirmwareAutoUpdate() {
        return premiumRestrictionsAllowFirmwareAutoUpdate;
    }

    public void setPremiumRestrictionsAllowFirmwareAutoUpdate(boolean premiumRestrictionsAllowFirmwareAutoUpdate) {
        this.premiumRestrictionsAllowFirmwareAutoUpdate = premiumRestrictionsAllowFirmwareAutoUpdate;
    }

    /**
     * Despite the Enable prefix, this counts when false in countForPremiumRestrictions.
     */
    public boolean isPremiumRestrictionsEnableODETrustedBootVerification() {
        return premiumRestrictionsEnableODETrustedBootVerification;
    }

    public void setPremiumRestrictionsEnableODETrustedBootVerification(boolean premiumRestrictionsEnableODETrustedBootVerification) {
        this.premiumRestrictionsEnableODETrustedBootVerification = premiumRestrictionsEnableODETrustedBootVerification;
    }

    /**
     * Prevent prefix: counts when true.
     */
    public boolean isPremiumRestrictionsPreventAdminInstallation() {
        return premiumRestrictionsPreventAdminInstallation;
    }

    public void setPremiumRestrictionsPreventAdminInstallation(boolean premiumRestrictionsPreventAdminInstallation) {
        this.premiumRestrictionsPreventAdminInstallation = premiumRestrictionsPreventAdminInstallation;
    }

    public boolean isPremiumRestrictionsPreventAdminActivation() {
        return premiumRestrictionsPreventAdminActivation;
    }

    public void setPremiumRestrictionsPreventAdminActivation(boolean premiumRestrictionsPreventAdminActivation) {
        this.premiumRestrictionsPreventAdminActivation = premiumRestrictionsPreventAdminActivation;
    }

    /**
     * Counts when false, so turning CC mode off adds one.
     */
    public boolean isPremiumRestrictionsSetCCMode() {
        return premiumRestrictionsSetCCMode;
    }

    public void setPremiumRestrictionsSetCCMode(boolean premiumRestrictionsSetCCMode) {
        this.premiumRestrictionsSetCCMode = premiumRestrictionsSetCCMode;
    }

    /**
     * Container only; it counts when true and is skipped by the device loop.
     */
    public boolean isRestrictionsEnforceKeypad() {
        return restrictionsEnforceKeypad;
    }

    public void setRestrictionsEnforceKeypad(boolean restrictionsEnforceKeypad) {
        this.restrictionsEnforceKeypad = restrictionsEnforceKeypad;
    }

    /**
     * Saved for both profile types, and counted once when false by either counter.
     */
    public boolean isRestrictionsAllowAccountAddition() {
        return restrictionsAllowAccountAddition;
    }

    public void setRestrictionsAllowAccountAddition(boolean restrictionsAllowAccountAddition) {
        this.restrictionsAllowAccountAddition = restrictionsAllowAccountAddition;
    }

    /**
     * Read for both types but saved only in the device branch; counts when true.
     */
    public boolean isRestrictionsSetStorageEncryption() {
        return restrictionsSetStorageEncryption;
    }

    public void setRestrictionsSetStorageEncryption(boolean restrictionsSetStorageEncryption) {
        this.restrictionsSetStorageEncryption = restrictionsSetStorageEncryption;
    }

    /**
     * Compared against "addAppBlackList" on save; any other value stores the list as a whitelist.
     */
    public String getSelectedKnoxList() {
        return selectedKnoxList;
    }

    public void setSelectedKnoxList(String selectedKnoxList) {
        this.selectedKnoxList = selectedKnoxList;
    }

    /**
     * Null until initRestrictionSelectables has run.
     */
    public List<SelectItem> getSelectableKnoxAppList() {
        return selectableKnoxAppList;
    }

    public void setSelectableKnoxAppList(List<SelectItem> selectableKnoxAppList) {
        this.selectableKnoxAppList = selectableKnoxAppList;
    }

    /**
     * Stored as "enableMultiFactorAuthenticationContainer" for container profiles only.
     */
    public boolean isRestrictionsKnoxMultiFactorAuthentication() {
        return restrictionsKnoxMultiFactorAuthentication;
    }

    public void setRestrictionsKnoxMultiFactorAuthentication(boolean restrictionsKnoxMultiFactorAuthentication) {
        this.restrictionsKnoxMultiFactorAuthentication = restrictionsKnoxMultiFactorAuthentication;
    }

    public boolean isRestrictionsAllowApplicationInstall() {
        return restrictionsAllowApplicationInstall;
    }

    public void setRestrictionsAllowApplicationInstall(boolean restrictionsAllowApplicationInstall) {
        this.restrictionsAllowApplicationInstall = restrictionsAllowApplicationInstall;
    }

    public boolean isRestrictionsAllowMircaCast() {
        return restrictionsAllowMircaCast;
    }

    public void setRestrictionsAllowMircaCast(boolean restrictionsAllowMircaCast) {
        this.restrictionsAllowMircaCast = restrictionsAllowMircaCast;
    }

    public boolean isRestrictionsAllowRemoveGoogleAccount() {
        return restrictionsAllowRemoveGoogleAccount;
    }

    public void setRestrictionsAllowRemoveGoogleAccount(boolean restrictionsAllowRemoveGoogleAccount) {
        this.restrictionsAllowRemoveGoogleAccount = restrictionsAllowRemoveGoogleAccount;
    }

    public boolean isRestrictionsAllowSafeMode() {
        return restrictionsAllowSafeMode;
    }

    public void setRestrictionsAllowSafeMode(boolean restrictionsAllowSafeMode) {
        this.restrictionsAllowSafeMode = restrictionsAllowSafeMode;
    }

    public boolean isRestrictionsAllowSendSms() {
        return restrictionsAllowSendSms;
    }

    public void setRestrictionsAllowSendSms(boolean restrictionsAllowSendSms) {
        this.restrictionsAllowSendSms = restrictionsAllowSendSms;
    }

    public boolean isRestrictionsAllowApplicationUninstall() {
        return restrictionsAllowApplicationUninstall;
    }

    public void setRestrictionsAllowApplicationUninstall(boolean restrictionsAllowApplicationUninstall) {
        this.restrictionsAllowApplicationUninstall = restrictionsAllowApplicationUninstall;
    }

    public boolean isRestrictionsAllowUnsignedApplications() {
        return restrictionsAllowUnsignedApplications;
    }

    public void setRestrictionsAllowUnsignedApplications(boolean restrictionsAllowUnsignedApplications) {
        this.restrictionsAllowUnsignedApplications = restrictionsAllowUnsignedApplications;
    }

    /**
     * Force flag; counts when true.
     */
    public boolean isRestrictionsForceEmergencyCallOnly() {
        return restrictionsForceEmergencyCallOnly;
    }

    public void setRestrictionsForceEmergencyCallOnly(boolean restrictionsForceEmergencyCallOnly) {
        this.restrictionsForceEmergencyCallOnly = restrictionsForceEmergencyCallOnly;
    }

    public boolean isRestrictionsForceUseGps() {
        return restrictionsForceUseGps;
    }

    public void setRestrictionsForceUseGps(boolean restrictionsForceUseGps) {
        this.restrictionsForceUseGps = restrictionsForceUseGps;
    }

    public boolean isRestrictionsForceUseMobile() {
        return restrictionsForceUseMobile;
    }

    public void setRestrictionsForceUseMobile(boolean restrictionsForceUseMobile) {
        this.restrictionsForceUseMobile = restrictionsForceUseMobile;
    }

    public boolean isRestrictionsForceManualSyncRoaming() {
        return restrictionsForceManualSyncRoaming;
    }

    public void setRestrictionsForceManualSyncRoaming(boolean restrictionsForceManualSyncRoaming) {
        this.restrictionsForceManualSyncRoaming = restrictionsForceManualSyncRoaming;
    }

    public boolean isRestrictionsAllowMultipleUsers() {
        return restrictionsAllowMultipleUsers;
    }

    public void setRestrictionsAllowMultipleUsers(boolean restrictionsAllowMultipleUsers) {
        this.restrictionsAllowMultipleUsers = restrictionsAllowMultipleUsers;
    }

    /**
     * Container-only key "allowDataSyncContainer"; counts when false in the container count.
     */
    public boolean isRestrictionsDataSyncContainer() {
        return restrictionsDataSyncContainer;
    }

    public void setRestrictionsDataSyncContainer(boolean restrictionsDataSyncContainer) {
        this.restrictionsDataSyncContainer = restrictionsDataSyncContainer;
    }

    /**
     * Container-only key "allowFileMoveContainer"; it is still counted when false by the device
     * loop.
     */
    public boolean isRestrictionsFileMoveContainer() {
        return restrictionsFileMoveContainer;
    }

    public void setRestrictionsFileMoveContainer(boolean restrictionsFileMoveContainer) {
        this.restrictionsFileMoveContainer = restrictionsFileMoveContainer;
    }

    /**
     * Stored under "allowCallerIDDisplay".
     */
    public boolean isRestrictionsCallerIDDisplay() {
        return restrictionsCallerIDDisplay;
    }

    public void setRestrictionsCallerIDDisplay(boolean restrictionsCallerIDDisplay) {
        this.restrictionsCallerIDDisplay = restrictionsCallerIDDisplay;
    }

    /**
     * Ignored on save while clipboard use is disallowed, because "false" is stored then.
     */
    public boolean isRestrictionsClipboardShare() {
        return restrictionsClipboardShare;
    }

    public void setRestrictionsClipboardShare(boolean restrictionsClipboardShare) {
        this.restrictionsClipboardShare = restrictionsClipboardShare;
    }

    public boolean isRestrictionsWifiApSettingUserModification() {
        return restrictionsWifiApSettingUserModification;
    }

    public void setRestrictionsWifiApSettingUserModification(boolean restrictionsWifiApSettingUserModification) {
        this.restrictionsWifiApSettingUserModification = restrictionsWifiApSettingUserModification;
    }

    /**
     * Counts when true through the external storage encryption prefix check.
     */
    public boolean isRestrictionsSetExternalStorageEncryption() {
        return restrictionsSetExternalStorageEncryption;
    }

    public void setRestrictionsSetExternalStorageEncryption(boolean restrictionsSetExternalStorageEncryption) {
        this.restrictionsSetExternalStorageEncryption = restrictionsSetExternalStorageEncryption;
    }

    /**
     * Stored under "setAutoFillSetting" but counted like an Allow flag, when false.
     */
    public boolean isRestrictionsAutoFillSetting() {
        return restrictionsAutoFillSetting;
    }

    public void setRestrictionsAutoFillSetting(boolean restrictionsAutoFillSetting) {
        this.restrictionsAutoFillSetting = restrictionsAutoFillSetting;
    }

    public boolean isRestrictionsCookiesSetting() {
        return restrictionsCookiesSetting;
    }

    public void setRestrictionsCookiesSetting(boolean restrictionsCookiesSetting) {
        this.restrictionsCookiesSetting = restrictionsCookiesSetting;
    }

    public boolean isRestrictionsJavaScriptSetting() {
        return restrictionsJavaScriptSetting;
    }

    public void setRestrictionsJavaScriptSetting(boolean restrictionsJavaScriptSetting) {
        this.restrictionsJavaScriptSetting = restrictionsJavaScriptSetting;
    }

    public boolean isRestrictionsPopupsSetting() {
        return restrictionsPopupsSetting;
    }

    public void setRestrictionsPopupsSetting(boolean restrictionsPopupsSetting) {
        this.restrictionsPopupsSetting = restrictionsPopupsSetting;
    }

    /**
     * Stored under "setDateTimeChangeEnabled"; counts when false.
     */
    public boolean isRestrictionsDateTimeChangeEnabled() {
        return restrictionsDateTimeChangeEnabled;
    }

    public void setRestrictionsDateTimeChangeEnabled(boolean restrictionsDateTimeChangeEnabled) {
        this.restrictionsDateTimeChangeEnabled = restrictionsDateTimeChangeEnabled;
    }

    /**
     * Stored under "setAllowPowerSavingMode".
     */
    public boolean isRestrictionsAllowPowerSavingMode() {
        return restrictionsAllowPowerSavingMode;
    }

    public void setRestrictionsAllowPowerSavingMode(boolean restrictionsAllowPowerSavingMode) {
        this.restrictionsAllowPowerSavingMode = restrictionsAllowPowerSavingMode;
    }

    /**
     * Stored under "setAllowUsbHostStorage".
     */
    public boolean isRestrictionsAllowUsbHostStorage() {
        return restrictionsAllowUsbHostStorage;
    }

    public void setRestrictionsAllowUsbHostStorage(boolean restrictionsAllowUsbHostStorage) {
        this.restrictionsAllowUsbHostStorage = restrictionsAllowUsbHostStorage;
    }

    /**
     * Each Bluetooth profile flag is stored under its own "setAllowBluetooth..." key and counted
     * when false.
     */
    public boolean isRestrictionsAllowBluetoothA2DP() {
        return restrictionsAllowBluetoothA2DP;
    }

    public void setRestrictionsAllowBluetoothA2DP(boolean restrictionsAllowBluetoothA2DP) {
        this.restrictionsAllowBluetoothA2DP = restrictionsAllowBluetoothA2DP;
    }

    public boolean isRestrictionsAllowBluetoothAVRCP() {
        return restrictionsAllowBluetoothAVRCP;
    }

    public void setRestrictionsAllowBluetoothAVRCP(boolean restrictionsAllowBluetoothAVRCP) {
        this.restrictionsAllowBluetoothAVRCP = restrictionsAllowBluetoothAVRCP;
    }

    public boolean isRestrictionsAllowBluetoothHFP() {
        return restrictionsAllowBluetoothHFP;
    }

    public void setRestrictionsAllowBluetoothHFP(boolean restrictionsAllowBluetoothHFP) {
        this.restrictionsAllowBluetoothHFP = restrictionsAllowBluetoothHFP;
    }

    public boolean isRestrictionsAllowBluetoothHSP() {
        return restrictionsAllowBluetoothHSP;
    }

    public void setRestrictionsAllowBluetoothHSP(boolean restrictionsAllowBluetoothHSP) {
        this.restrictionsAllowBluetoothHSP = restrictionsAllowBluetoothHSP;
    }

    public boolean isRestrictionsAllowBluetoothPBAP() {
        return restrictionsAllowBluetoothPBAP;
    }

    public void setRestrictionsAllowBluetoothPBAP(boolean restrictionsAllowBluetoothPBAP) {
        this.restrictionsAllowBluetoothPBAP = restrictionsAllowBluetoothPBAP;
    }

    public boolean isRestrictionsAllowBluetoothSPP() {
        return restrictionsAllowBluetoothSPP;
    }

    public void setRestrictionsAllowBluetoothSPP(boolean restrictionsAllowBluetoothSPP) {
        this.restrictionsAllowBluetoothSPP = restrictionsAllowBluetoothSPP;
    }

    /**
     * Must be called before loading, saving or counting, since those branch on the type; there is
     * no getter in this class.
     */
    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }
}

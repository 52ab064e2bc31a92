package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.util.UUID;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

/**
 * Model manager for the Android for Work device owner profile. Reads profile parameters into the
 * password-code and restriction fields, saves the password code section, and handles changes to
 * the code type.
 */
@ViewScoped
@Named(value = "androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean
        implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    /**
     * Target of onSaveCode. Only what is added here outlives the edit page.
     */
    protected SmcProfileContainer smcProfileContainer;
    // holds a temporary ProfileSection object
    // - the edited values are stored to the SmcProfileContainer object only on save
    protected ProfileSectionExtended tmpProfileSectionExtended;

    /**
     * Flag to indicate if the code section is configured.
     */
    protected boolean codeConfigured;

    /**
     * The selected password complexity type; "2" means no password settings are stored.
     */
    protected String passwordType;

    protected String passwordPolicyMinLength;

    protected String passwordPolicyMaxInactivity;

    protected String passwordPolicyExpirationTimeInDay;

    protected String passwordPolicyMinLetters;

    protected String passwordPolicyMinLowerCase;

    protected String passwordPolicyMinNonLetter;

    protected String passwordPolicyMinNumeric;

    protected String passwordPolicyMinSymbol;

    protected String passwordPolicyMinUpperCase;

    protected String passwordPolicyMinHistoryLength;

    protected String passwordPolicyMaxFailedAttempts;

    /**
     * Show the form for the code length settings.
     */
    protected boolean showCodeLength;

    /**
     * Show the form for the minimum complexity settings.
     */
    protected boolean showCodeComplex;

    /**
     * Disable apps control.
     */
    protected boolean restrictionsDisallowAppsControl;

    /**
     * Disable bluetooth config.
     */
    protected boolean restrictionsDisallowConfigBluetooth;

    /**
     * Disable cell broadcast config.
     */
    protected boolean restrictionsDisallowConfigCellBroadcasts;

    /**
     * Disable credentials config.
     */
    protected boolean restrictionsDisallowConfigCredentials;

    /**
     * Disable mobile network config.
     */
    protected boolean restrictionsDisallowConfigMobileNetworks;

    /**
     * Disable tethering config.
     */
    protected boolean restrictionsDisallowConfigTethering;

    /**
     * Disable VPN config.
     */
    protected boolean restrictionsDisallowConfigVpn;

    /**
     * Disable WiFi config.
     */
    protected boolean restrictionsDisallowConfigWifi;

    /**
     * Disable data roaming.
     */
    protected boolean restrictionsDisallowDataRoaming;

    /**
     * Disable debugging features.
     */
    protected boolean restrictionsDisallowDebugging;

    /**
     * Disable factory reset.
     */
    protected boolean restrictionsDisallowFactoryReset;

    /**
     * Disable installation of apps from unknown sources.
     */
    protected boolean restrictionsDisallowInstallUnknownSources;

    /**
     * Disable modifying accounts.
     */
    protected boolean restrictionsDisallowModifyAccounts;

    /**
     * Allow managing Google accounts.
     */
    protected boolean restrictionsAllowModifyGoogleAccounts;

    /**
     * Disable mounting physical media.
     */
    protected boolean restrictionsDisallowPhysicalMedia;

    /**
     * Disable network reset.
     */
    protected boolean restrictionsDisallowNetworkReset;

    /**
     * Disable Android Beam.
     */
    protected boolean restrictionsDisallowOutgoingBeam;

    /**
     * Disable outgoing calls.
     */
    protected boolean restrictionsDisallowOutgoingCalls;

    /**
     * Disable safe boot.
     */
    protected boolean restrictionsDisallowSafeBoot;

    /**
     * Disable user icon change.
     */
    protected boolean restrictionsDisallowSetUserIcon;

    /**
     * Disable wallpaper change.
     */
    protected boolean restrictionsDisallowSetWallpaper;

    /**
     * Disable location sharing.
     */
    protected boolean restrictionsDisallowShareLocation;

    /**
     * Disable sending and receiving SMS messages.
     */
    protected boolean restrictionsDisallowSms;

    /**
     * Disable app uninstall.
     */
    protected boolean restrictionsDisallowUninstallApps;

    /**
     * Disable microphone unmute.
     */
    protected boolean restrictionsDisallowUnmuteMicrophone;

    /**
     * Ensure app verification.
     */
    protected boolean restrictionsEnsureVerifyApps;

    /**
     * Set auto time as required.
     */
    protected boolean restrictionsSetAutoTimeRequired;

    /**
     * Disable the camera.
     */
    protected boolean restrictionsDisallowCamera;

    /**
     * Disable the fingerprint lockscreen.
     */
    protected boolean restrictionsDisallowFingerprintLockscreen;

    /**
     * Disallow trust agents on the lockscreen.
     */
    protected boolean restrictionsDisallowTrustAgentsLockscreen;

    /**
     * Disallow unredacted notifications.
     */
    protected boolean restrictionsDisallowUnredactedNotifications;

    /**
     * Disable screen capture.
     */
    protected boolean restrictionsDisallowScreenCapture;

    /**
     * Activate storage encryption.
     */
    protected boolean restrictionsSetStorageEncryption;

    /**
     * Disable USB file transfer.
     */
    protected boolean restrictionsDisallowUsbFileTransfer;

    /**
     * Disable USB mass storage.
     */
    protected boolean restrictionsDisallowUsbMassStorage;

    /**
     * The selected value for restrictionsSystemUpdatePolicy.
     */
    protected String restrictionsSystemUpdatePolicySelected;

    /**
     * Start time of system update window.
     */
    protected String restrictionsSystemUpdatePolicyStart;

    /**
     * Stop time of system update window.
     */
    protected String restrictionsSystemUpdatePolicyEnd;

    /**
     * Short support message.
     */
    protected String restrictionsSupportMessageShort;

    /**
     * Long support message.
     */
    protected String restrictionsSupportMessageLong;

    /**
     * The selected app reputation id for permitted accessibility services.
     */
    protected Long restrictionsPermittedAccessibilityServicesSelected;

    /**
     * The app reputation for permitted accessibility services.
     */
    protected AppReputation restrictionsPermittedAccessibilityServicesListAppReputation;

    /**
     * Enable system apps.
     */
    protected boolean restrictionsEnableSystemApps;

    /**
     * Copies each password parameter that is present into its field. Fields whose parameter is
     * missing are left untouched, not cleared. The section is kept so onSaveCode can reuse its
     * UUID.
     */
    protected void initCodeFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initCodeFromProfile()");
        // save this section for later - do changes only after save button has pressed
        tmpProfileSectionExtended = pse;

        // Complexity "4" shows both the length and the complexity forms. "2" shows neither, and
        // any other value shows only the length form. This method only ever sets the two flags to
        // true. A missing complexity parameter, or type "2", leaves them as they were.
        if (pse.getParameter("complexity") != null) {
            passwordType = pse.getParameterValue("complexity");
            if ("4".equals(passwordType)) {
                showCodeLength = true;
                showCodeComplex = true;
            } else if (!"2".equals(passwordType)) {
                showCodeLength = true;
            }
        }

        // Stored names differ from field names: expirationTimeout, historyLength,
        // maximumTimeToLock and deviceWipeThreshold map to the expiration, history, inactivity and
        // failed-attempts fields. onSaveCode writes the same names back, so both places must
        // change together.
        if (pse.getParameter("expirationTimeout") != null) {
            passwordPolicyExpirationTimeInDay = pse
                    .getParameterValue("expirationTimeout");
        }

        if (pse.getParameter("historyLength") != null) {
            passwordPolicyMinHistoryLength = pse
                    .getParameterValue("historyLength");
        }

        if (pse.getParameter("maximumTimeToLock") != null) {
            passwordPolicyMaxInactivity = pse
                    .getParameterValue("maximumTimeToLock");
        }

        if (pse.getParameter("minimumLength") != null) {
            passwordPolicyMinLength = pse.getParameterValue("minimumLength");
        }

        if (pse.getParameter("minimumLetters") != null) {
            passwordPolicyMinLetters = pse
                    .getParameterValue("minimumLetters");
        }

        if (pse.getParameter("minimumLowerCase") != null) {
            passwordPolicyMinLowerCase = pse
                    .getParameterValue("minimumLowerCase");
        }

        if (pse.getParameter("minimumNonLetter") != null) {
            passwordPolicyMinNonLetter = pse
                    .getParameterValue("minimumNonLetter");
        }

        if (pse.getParameter("minimumNumeric") != null) {
            passwordPolicyMinNumeric = pse.getParameterValue("minimumNumeric");
        }

        if (pse.getParameter("minimumSymbols") != null) {
            passwordPolicyMinSymbol = pse.getParameterValue("minimumSymbols");
        }

        if (pse.getParameter("minimumUpperCase") != null) {
            passwordPolicyMinUpperCase = pse
                    .getParameterValue("minimumUpperCase");
        }

        if (pse.getParameter("deviceWipeThreshold") != null) {
            passwordPolicyMaxFailedAttempts = pse
                    .getParameterValue("deviceWipeThreshold");
        }
    }

    /**
     * Resets the form to type "2" with both sub-forms hidden. Nulling every value matters because
     * onSaveCode skips null fields, so none of them can leak into a saved section.
     */
    protected void initCodeDefault() {
        LOGGER.debug("initCodeDefault()");
        passwordType = "2";
        showCodeLength = false;
        showCodeComplex = false;

        // set all values to null and prevent later save in update section
        passwordPolicyMinLength = null;
        passwordPolicyMaxInactivity = null;
        passwordPolicyExpirationTimeInDay = null;
        passwordPolicyMinLetters = null;
        passwordPolicyMinLowerCase = null;
        passwordPolicyMinNonLetter = null;
        passwordPolicyMinNumeric = null;
        passwordPolicyMinSymbol = null;
        passwordPolicyMinUpperCase = null;
        passwordPolicyMinHistoryLength = null;
        passwordPolicyMaxFailedAttempts = null;
    }

    /**
     * Builds the "passwordPolicy" section from the current fields and stores it in the container
     * under version "1". It then marks the code section as configured and returns to the profile
     * overview page.
     */
    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");
        String sectionName = "passwordPolicy";
        String displayTitle = "SMC Password Policy";
        if (tmpProfileSectionExtended != null) {
            // The section is rebuilt from scratch on every save. Parameters not written below are
            // dropped rather than carried over from the loaded section. The UUID of the section
            // kept by initCodeFromProfile is reused so the saved section keeps the same id.
            // Without one, a random UUID is used.
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionName, "1", tmpProfileSectionExtended.getUuid(), displayTitle));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), displayTitle));
        }

        tmpProfileSectionExtended.addParameter("complexity", passwordType);
        // Only a non-"2" type stores the detail parameters. For type "2" the section holds just
        // "complexity".
        if (!"2".equals(passwordType)) {
            if (passwordPolicyExpirationTimeInDay != null) {
                tmpProfileSectionExtended.addParameter("expirationTimeout",
                        passwordPolicyExpirationTimeInDay);
            }
            if (passwordPolicyMinHistoryLength != null) {
                tmpProfileSectionExtended.addParameter("historyLength",
                        passwordPolicyMinHistoryLength);
            }
            if (passwordPolicyMaxInactivity != null) {
                tmpProfileSectionExtended.addParameter("maximumTimeToLock",
                        passwordPolicyMaxInactivity);
            }
            if (passwordPolicyMinLength != null) {
                tmpProfileSectionExtended.addParameter("minimumLength",
                        passwordPolicyMinLength);
            }
            if (passwordPolicyMinLetters != null) {
                tmpProfileSectionExtended.addParameter("minimumLetters",
                        passwordPolicyMinLetters);
            }
            if (passwordPolicyMinLowerCase != null) {
                tmpProfileSectionExtended.addParameter("minimumLowerCase",
                        passwordPolicyMinLowerCase);
            }
            if (passwordPolicyMinNonLetter != null) {
                tmpProfileSectionExtended.addParameter("minimumNonLetter",
                        passwordPolicyMinNonLetter);
            }
            if (passwordPolicyMinNumeric != null) {
                tmpProfileSectionExtended.addParameter("minimumNumeric",
                        passwordPolicyMinNumeric);
            }
            if (passwordPolicyMinSymbol != null) {
                tmpProfileSectionExtended.addParameter("minimumSymbols",
                        passwordPolicyMinSymbol);
            }
            if (passwordPolicyMinUpperCase != null) {
                tmpProfileSectionExtended.addParameter("minimumUpperCase",
                        passwordPolicyMinUpperCase);
            }
            if (passwordPolicyMaxFailedAttempts != null) {
                tmpProfileSectionExtended.addParameter("deviceWipeThreshold",
                        passwordPolicyMaxFailedAttempts);
            }
        } else {
            // password type "2" - so reset all other values
            initCodeDefault();
        }

        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
        // The summary always starts with the type label. The minimum length is added when it is
        // set. Failed attempts are added only when the minimum length is also set and the value is
        // not "0". For example, length "6" with attempts "10" gives type, ", <length label> 6,
        // <attempts label> 10". Length "6" with attempts "0" stops after the length.
        tmpProfileSectionExtended.setDetails(
                Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") + " " +
                        getPasswordDetailType(passwordType) +
                        (passwordPolicyMinLength != null ? "," +
                                              " " + Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_code_minimumPasscodeLength") + " " +
                                              passwordPolicyMinLength : "")
                        + (passwordPolicyMinLength != null && passwordPolicyMaxFailedAttempts != null
                        && !"0".equals(passwordPolicyMaxFailedAttempts) ? "," +
                                                                          " " + Utilities
                    .getLocalizedMessage(
                            "config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts") + " " +
                                                                          passwordPolicyMaxFailedAttempts : ""));

        // The edited section reaches the container only here. Until this point every change lives
        // in the fields and in tmpProfileSectionExtended.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        codeConfigured = true;
        // Clearing the temporary section means a later save without a fresh initCodeFromProfile
        // gets a new random UUID instead of this one.
        tmpProfileSectionExtended = null;

        /* go back to 'show profile' page */
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Re-derives form visibility from the selected type, using the same rule as
     * initCodeFromProfile. Returning null keeps JSF on the current view.
     */
    public String onChangeCodeType() {
        LOGGER.debug("onChangeCodeType()");
        // Both flags are cleared first so that switching from "4" to another type hides the
        // complexity form. initCodeFromProfile never clears them.
        showCodeLength = false;
        showCodeComplex = false;
        if ("4".equals(passwordType)) {
            showCodeLength = true;
            showCodeComplex = true;
        } else if (!"2".equals(passwordType)) {
            showCodeLength = true;
        }
        return null;
    }

    /**
     * Copies restriction parameters into their fields, negating most booleans as noted below. Each
     * field changes only when its parameter is present.
     */
    protected void initRestrictionsFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initRestrictionsFromProfile()");
        // NOTE: most restriction values are stored negated in the profile
        if (pse.getParameter("disallowAppsControl")
                != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case. After negation,
            // a stored "false", an empty value or any other text all set the field true. A flag
            // whose parameter is absent keeps whatever value it already had.
            restrictionsDisallowAppsControl = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowAppsControl"));
        }

        if (pse.getParameter("disallowConfigBluetooth") != null) {
            restrictionsDisallowConfigBluetooth = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigBluetooth"));
        }

        if (pse.getParameter("disallowConfigCellBroadcasts") != null) {
            restrictionsDisallowConfigCellBroadcasts = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigCellBroadcasts"));
        }

        if (pse.getParameter("disallowConfigCredentials") != null) {
            restrictionsDisallowConfigCredentials = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigCredentials"));
        }

        if (pse.getParameter("disallowConfigMobileNetworks") != null) {
            restrictionsDisallowConfigMobileNetworks = !Boolean.parseBoolean(
                    pse.getParameterValue("disallowConfigMobileNetworks"));
        }

        if (pse.getParameter("disallowConfigTethering") != null) {
            restrictionsDisallowConfigTethering = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigTethering"));
        }

        if (pse.getParameter("disallowConfigVpn") != null) {
            restrictionsDisallowConfigVpn = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigVpn"));
        }

        if (pse.getParameter("disallowConfigWifi") != null) {
            restrictionsDisallowConfigWifi = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigWifi"));
        }

        if (pse.getParameter("disallowDataRoaming") != null) {
            restrictionsDisallowDataRoaming = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowDataRoaming"));
        }

        if (pse.getParameter("disallowDebugging")
                != null) {
            restrictionsDisallowDebugging = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowDebugging"));
        }

        if (pse.getParameter("disallowFactoryReset") != null) {
            restrictionsDisallowFactoryReset = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowFactoryReset"));
        }

        if (pse.getParameter("disallowInstallUnknownSources") != null) {
            restrictionsDisallowInstallUnknownSources = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowInstallUnknownSources"));
        }

        if (pse.getParameter("disallowModifyAccounts")
                != null) {
            restrictionsDisallowModifyAccounts = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowModifyAccounts"));
        }

        if (pse.getParameter("allowManagingGoogleAccounts")
                != null) {
            // Unlike the neighbouring flags, this value is read without negation, so a stored
            // "true" sets the field true. Adding a "!" here, or removing one elsewhere, silently
            // flips the checkbox the admin sees.
            restrictionsAllowModifyGoogleAccounts = Boolean.parseBoolean(pse.getParameterValue(
                    "allowManagingGoogleAccounts"));
        }

        if (pse.getParameter("disallowPhysicalMedia") != null) {
            restrictionsDisallowPhysicalMedia = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowPhysicalMedia"));
        }

        if (pse.getParameter("disallowNetworkReset") != null) {
            restrictionsDisallowNetworkReset = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowNetworkReset"));
        }

        if (pse.getParameter("disallowOutgoingBeam") != null) {
            restrictionsDisallowOutgoingBeam = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowOutgoingBeam"));
        }

        if (pse.getParameter("disallowOutgoingCalls") != null) {
            restrictionsDisallowOutgoingCalls = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowOutgoingCalls"));
        }

        if (pse.getParameter("disallowSafeBoot") != null) {
            restrictionsDisallowSafeBoot = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSafeBoot"));
        }

        if (pse.getParameter("disallowSetUserIcon") != null) {
            restrictionsDisallowSetUserIcon = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSetUserIcon"));
        }

        if (pse.getParameter("disallowSetWallpaper") != null) {
            restrictionsDisallowSetWallpaper = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSetWallpaper"));
        }

        if (pse.getParameter("disallowShareLocation") != null) {
            restrictionsDisallowShareLocation = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowShareLocation"));
        }

        if (pse.getParameter("disallowSms") != null) {
            restrictionsDisallowSms = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSms"));
        }

        if (pse.getParameter("disallowUninstallApps") != null) {
            restrictionsDisallowUninstallApps = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUninstallApps"));
        }

        if (pse.getParameter("disallowUnmuteMicrophone") != null) {
            restrictionsDisallowUnmuteMicrophone = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUnmuteMicrophone"));
        }

        // ensureVerifyApps, setAutoTimeRequired and setStorageEncryption are negated too, even
        // though their names do not start with "disallow". Negation follows the stored format, not
        // the field name.
        if (pse.getParameter("ensureVerifyApps") != null) {
            restrictionsEnsureVerifyApps = !Boolean.parseBoolean(pse.getParameterValue(
                    "ensureVerifyApps"));
        }

        if (pse.getParameter("setAutoTimeRequired") != null) {
            restrictionsSetAutoTimeRequired = !Boolean.parseBoolean(pse.getParameterValue(
                    "setAutoTimeRequired"));
        }

        if (pse.getParameter("disallowCamera")
                != null) {
            restrictionsDisallowCamera = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowCamera"));
        }

        if (pse.getParameter("disallowFingerprintLockscreen") != null) {
            restrictionsDisallowFingerprintLockscreen = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowFingerprintLockscreen"));
        }

        if (pse.getParameter("disallowTrustAgentsLockscreen") != null) {
            restrictionsDisallowTrustAgentsLockscreen = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowTrustAgentsLockscreen"));
        }

        if (pse.getParameter("disallowUnredactedNotifications") != null) {
            restrictionsDisallowUnredactedNotifications = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUnredactedNotifications"));
        }

        if (pse.getParameter("disallowScreenCapture") != null) {
            restrictionsDisallowScreenCapture = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowScreenCapture"));
        }

        if (pse.getParameter("setStorageEncryption") != null) {
            restrictionsSetStorageEncryption = !Boolean.parseBoolean(pse.getParameterValue(
                    "setStorageEncryption"));
        }

        if (pse.getParameter("disallowUsbFileTransfer") != null) {
            restrictionsDisallowUsbFileTransfer = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUsbFileTransfer"));
        }

        if (pse.getParameter("disallowUsbMassStorage") != null) {
            restrictionsDisallowUsbMassStorage = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUsbMassStorage"));
        }

        if (pse.getParameter("enableSystemApps") != null) {
            // Like allowManagingGoogleAccounts, this flag is read as stored, not negated.
            restrictionsEnableSystemApps = Boolean.parseBoolean(pse.getParameterValue(
                    "enableSystemApps"));
        }

        // The system update policy, its window times and both support messages are copied as
        // stored strings, with no parsing or range check.
        if (pse.getParameter("systemUpdatePolicy") != null) {
            restrictionsSystemUpdatePolicySelected = pse
                    .getParameterValue("systemUpdatePolicy");
        }

        if (pse.getParameter("systemUpdatePolicyStart") != null) {
            restrictionsSystemUpdatePolicyStart = pse
                    .getParameterValue("systemUpdatePolicyStart");
        }

        if (pse.getParameter("systemUpdatePolicyEnd") != null) {
            restrictionsSystemUpdatePolicyEnd = pse
                    .getParameterValue("systemUpdatePolicyEnd");
        }

        if (pse.getParameter("supportMessageShort") != null) {
            restrictionsSupportMessageShort = pse
                    .getParameterValue("supportMessageShort");
        }

        if (pse.getParameter("supportMessageLong") != null) {
            restrictionsSupportMessageLong = pse
                    .getParameterValue("supportMessageLong");
        }

        // load the permitted accessibility services
        final String permittedAccessibilityServicesProperty = "AppReputationIdAfwPermittedAccessibilityServices";
        // The reputation is loaded only when the profile property is present. When it is absent,
        // the field keeps any reputation it already held, and the branch below then still reads
        // its id.
        if (profile.getPropertyValue(permittedAccessibilityServicesProperty) != null) {
            restrictionsPermittedAccessibilityServicesListAppReputation = loadAppReputation(
                permittedAccessibilityServicesProperty);
        }
        // The selection has three outcomes. It is the reputation's id when one is loaded. It is -1
        // when the section has a setPermittedAccessibilityServices parameter but no reputation is
        // loaded. It is null when neither exists.
        if (restrictionsPermittedAccessibilityServicesListAppReputation != null) {
            restrictionsPermittedAccessibilityServicesSelected = restrictionsPermittedAccessibilityServicesListAppReputation
                    .getAppReputationId();
        } else if (pse.getParameter("setPermittedAccessibilityServices") != null) {
            restrictionsPermittedAccessibilityServicesSelected = -1L;
        } else {
            restrictionsPermittedAccessibilityServicesSelected = null;
        }
    }
}

package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Android profile model manager. Holds the editing state for kiosk mode, APN settings,
 * profile certificates, app protection and app control.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable,
    HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

    /**
     * Holds the SMC profile sections
     */
    protected SmcProfileContainer smcProfileContainer;

    protected ProfileSectionExtended tmpProfileSectionExtended;
    private String sectionType;

    /**
     * components for app protection
     */
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;
    protected String appProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;
    protected boolean appProtectionAllowFingerprint;

    /**
     * components for app control
     */
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;

    /**
     * components for profile certificates
     */
    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;

    /**
     * components for APN settings
     */
    protected String apn;
    protected String apnName;
    protected String apnPort;
    protected String apnProxy;
    protected String apnUserName;
    protected String apnUserPassword;
    protected String apnServer;
    protected String apnMmsc;
    protected String apnMmsPort;
    protected String apnMmsProxy;
    protected String apnMcc;
    protected String apnMnc;
    protected String apnAuthenticationType;
    protected String apnType;
    protected boolean apnMakeDefault;
    protected String apnBearer;
    protected String apnProtocol;
    protected String apnRoamingProtocol;

    /**
     * components for kiosk mode
     */
    protected List<SelectItem> selectableAppsAndroid;
    protected SelectItem selectedApp;
    private final Map<String, String> mapIdentifierToName = new HashMap<>();
    protected List<SelectItem> selectableKioskModeTypes;
    protected String kioskModeType;
    protected String kioskModeIdentifier;
    protected boolean kioskModeConfigured;
    /* kiosk mode options */
    protected boolean kioskAllowHomeKey, kioskAllowMenuKey, kioskAllowBackKey, kioskAllowPowerKey;
    protected boolean kioskAllowVolumeUp, kioskAllowVolumeDown, kioskAllowVolumeMute;
    protected boolean kioskAllowMultipleWindow, kioskAllowTaskManager, kioskHideNavigationBar, kioskHideSystemUI;
    protected boolean kioskAllowAirCommandMode, kioskAllowAirViewMode;

    //~ APN methods ---------------------------------------------------------------------------------------------------

    protected void initApnDataForTmpProfileSectionExtended() {
        if (apn != null) {
            tmpProfileSectionExtended.addParameter("apn", apn);
        }
        if (apnName != null) {
            tmpProfileSectionExtended.addParameter("apnName", apnName);
        }
        if (apnPort != null) {
            tmpProfileSectionExtended.addParameter("apnPort", apnPort);
        }
        if (apnProxy != null) {
            tmpProfileSectionExtended.addParameter("apnProxy", apnProxy);
        }
        if (apnUserName != null) {
            tmpProfileSectionExtended.addParameter("apnUserName", apnUserName);
        }
        if (apnUserPassword != null) {
            tmpProfileSectionExtended.addParameter("apnUserPassword", apnUserPassword);
        }
        if (apnServer != null) {
            tmpProfileSectionExtended.addParameter("apnServer", apnServer);
        }
        if (apnMmsc != null) {
            tmpProfileSectionExtended.addParameter("apnMmsc", apnMmsc);
        }
        if (apnMmsPort != null) {
            tmpProfileSectionExtended.addParameter("apnMmsPort", apnMmsPort);
        }
        if (apnMmsProxy != null) {
            tmpProfileSectionExtended.addParameter("apnMmsProxy", apnMmsProxy);
        }
        if (apnMcc != null) {
            tmpProfileSectionExtended.addParameter("apnMcc", apnMcc);
        }
        if (apnMnc != null) {
            tmpProfileSectionExtended.addParameter("apnMnc", apnMnc);
        }
        if (apnAuthenticationType != null) {
            tmpProfileSectionExtended
                    .addParameter("apnAuthenticationType", apnAuthenticationType);
        }
        if (apnType != null) {
            tmpProfileSectionExtended.addParameter("apnType", apnType);
        }
        if (apnBearer != null) {
            tmpProfileSectionExtended.addParameter("apnBearer", apnBearer);
        }
        if (apnProtocol != null) {
            tmpProfileSectionExtended.addParameter("apnProtocol", apnProtocol);
        }
        if (apnRoamingProtocol != null) {
            tmpProfileSectionExtended
                    .addParameter("apnRoamingProtocol", apnRoamingProtocol);
        }
    }

    /**
     * Checks if kiosk mode data is valid.
     *
     * @return true if data is valid otherwise false.
     */
    protected boolean validateKioskMode() {
        boolean isValid = true;
        // Type "0" needs a typed package name and "1" needs an app picked from the list; "-1" is
        // always valid. Both failures report the same message key.
        if ("0".equals(kioskModeType) && StringUtils.isBlank(kioskModeIdentifier)) {
            isValid = false;
            Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
        } else if ("1".equals(kioskModeType) && selectedApp == null) {
            isValid = false;
            Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
        }

        return isValid;
    }

    /**
     * Checks if the values of APN input field are valid
     *
     * @return true if inputs are valid, false otherwise
     */
    protected boolean validateApn(String uuid) {
        boolean apnNameAlreadyConfigured = false;
        boolean useAsDefaultAlreadyConfigured = false;
        // Sections with the given uuid are skipped, so an APN being edited does not conflict with
        // its own stored entry.
        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (AndroidProfileConfigType.apn.toString().equals(pse.getType())
                    && !pse.getUuid().equals(uuid)) {
                // An exact, case-sensitive match on the "apn" value counts as a duplicate.
                if (pse.getParameterValue("apn").equals(apn)) {
                    apnNameAlreadyConfigured = true;
                }
                if (Boolean.parseBoolean(pse.getParameterValue("apnMakeDefault"))) {
                    useAsDefaultAlreadyConfigured = true;
                }
            }
        }
        return isApnValid(apnNameAlreadyConfigured, useAsDefaultAlreadyConfigured);
    }

    protected boolean isApnValid(boolean apnNameAlreadyConfigured, boolean useAsDefaultAlreadyConfigured) {
        boolean isValid = true;
        if (apnNameAlreadyConfigured) {
            Utilities.addGlobalMessageToContext(
                    "config_android_editConfiguration_apn_nameAlreadyConfigured", FacesMessage.SEVERITY_ERROR);
            isValid = false;
        }
        // Another default APN only matters when this APN also asks to be the default. A name clash
        // is reported regardless, so both messages can appear together.
        if (useAsDefaultAlreadyConfigured && apnMakeDefault) {
            Utilities.addGlobalMessageToContext("config_android_editConfiguration_apn_makeDefaultAlreadyConfigured",
                    FacesMessage.SEVERITY_ERROR);
            isValid = false;
        }
        return isValid;
    }

    //~ Kiosk mode methods --------------------------------------------------------------------------------------------
    protected void initKioskModeSelectables() {
        // The values "-1", "0" and "1" are the kiosk mode type codes tested by validation and by
        // the save step.
        selectableKioskModeTypes = new ArrayList<>();
        selectableKioskModeTypes.add(new SelectItem("-1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_none")));
        selectableKioskModeTypes.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_selectCustomApp")));
        selectableKioskModeTypes.add(new SelectItem("1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_selectAppsFromList")));

        // The app list is loaded once and then reused for the lifetime of the view.
        if (selectableAppsAndroid == null) {
            selectableAppsAndroid = Utilities
                    .getListOfUniqueApps(deviceService, applicationService, null, OsPlatform.android,
                            mapIdentifierToName, null);
        }
    }

    protected void initKioskModeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initKioskModeFromProfile()");
        tmpProfileSectionExtended = pse;
        // Parameters absent from the section leave the matching fields at their current values;
        // nothing is reset here.
        if (pse.getParameter("kioskPackage") != null) {
            kioskModeIdentifier = pse.getParameterValue("kioskPackage");
        }
        if (pse.getParameter("kioskAllowHomeKey") != null) {
            kioskAllowHomeKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowHomeKey"));
        }
        if (pse.getParameter("kioskAllowMenuKey") != null) {
            kioskAllowMenuKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowMenuKey"));
        }
        if (pse.getParameter("kioskAllowBackKey") != null) {
            kioskAllowBackKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowBackKey"));
        }
        // The stored key "kioskAllowShutdown" feeds the power key field; the names differ.
        if (pse.getParameter("kioskAllowShutdown") != null) {
            kioskAllowPowerKey = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowShutdown"));
        }
        if (pse.getParameter("kioskAllowVolumeUp") != null) {
            kioskAllowVolumeUp = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeUp"));
        }
        if (pse.getParameter("kioskAllowVolumeDown") != null) {
            kioskAllowVolumeDown = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeDown"));
        }
        if (pse.getParameter("kioskAllowVolumeMute") != null) {
            kioskAllowVolumeMute = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeMute"));
        }
        if (pse.getParameter("kioskAllowMultipleWindow") != null) {
            kioskAllowMultipleWindow = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowMultipleWindow"));
        }
        if (pse.getParameter("kioskAllowTaskManager") != null) {
            kioskAllowTaskManager = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowTaskManager"));
        }
        if (pse.getParameter("kioskHideNavigationBar") != null) {
            // The stored "kioskHideNavigationBar" value is the negation of this field, so field
            // true means parameter "false". The save step negates it again, which keeps the round
            // trip consistent.
            this.kioskHideNavigationBar = !Boolean
                    .parseBoolean(pse.getParameterValue("kioskHideNavigationBar"));
        }
        if (pse.getParameter("kioskHideSystemUI") != null) {
            // Same inversion as the navigation bar: the field holds the opposite of the stored
            // "kioskHideSystemUI" value.
            this.kioskHideSystemUI = !Boolean
                    .parseBoolean(pse.getParameterValue("kioskHideSystemUI"));
        }
        if (pse.getParameter("kioskAllowAirCommandMode") != null) {
            this.kioskAllowAirCommandMode = Boolean.parseBoolean(pse.getParameterValue("kioskAllowAirCommandMode"));
        }
        if (pse.getParameter("kioskAllowAirViewMode") != null) {
            this.kioskAllowAirViewMode = Boolean.parseBoolean(pse.getParameterValue("kioskAllowAirViewMode"));
        }
        // Any stored package maps to type "0". A kiosk app chosen from the list ("1") is saved as
        // a plain package, so it reopens as a custom package entry.
        if (kioskModeIdentifier != null) {
            kioskModeType = "0";
        } else {
            kioskModeType = "-1";
        }
    }

    protected void initKioskModeDefault() {
        LOGGER.debug("initKioskModeDefault()");
        kioskModeIdentifier = null;
        kioskAllowHomeKey = true;
        kioskAllowMenuKey = true;
        kioskAllowBackKey = true;
        kioskAllowPowerKey = true;
        kioskAllowVolumeUp = true;
        kioskAllowVolumeDown = true;
        kioskAllowVolumeMute = true;
        kioskAllowMultipleWindow = true;
        kioskAllowTaskManager = true;
        kioskHideNavigationBar = true;
        kioskHideSystemUI = true;
        kioskAllowAirCommandMode = true;
        kioskAllowAirViewMode = true;
        kioskModeType = "-1";
    }

    public void onSaveKioskMode() {
        LOGGER.debug("onSaveKioskMode()");
        if (!validateKioskMode()) {
            return;
        }
        // Order matters: validation runs first, the fresh section must exist before parameters are
        // filled in, and only the filled section goes into the container.
        prepareTmpProfileSectionExtendedForKioskMode();
        initKioskModeDataForTmpProfileSectionExtended();
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        // Set even when the type is "-1"; in that case the section is stored without a
        // "kioskPackage" parameter.
        kioskModeConfigured = true;

        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    protected void initKioskModeDataForTmpProfileSectionExtended() {
        // Validation has already ensured a non-blank identifier for "0" and a selected app for
        // "1". Type "-1" writes no package and keeps the default description.
        if ("0".equals(kioskModeType)) {
            // Trimmed, so surrounding whitespace from the input field never reaches the stored
            // package name.
            tmpProfileSectionExtended.addParameter("kioskPackage", kioskModeIdentifier.trim());
            tmpProfileSectionExtended.setDescription(kioskModeIdentifier.trim());
        } else if ("1".equals(kioskModeType)) {
            tmpProfileSectionExtended.addParameter("kioskPackage", String.valueOf(selectedApp
                    .getValue()));
            tmpProfileSectionExtended.setDescription(String.valueOf(selectedApp.getValue()));
        }

        tmpProfileSectionExtended.addParameter("kioskAllowHomeKey",
                String.valueOf(kioskAllowHomeKey));
        tmpProfileSectionExtended.addParameter("kioskAllowMenuKey",
                String.valueOf(kioskAllowMenuKey));
        tmpProfileSectionExtended.addParameter("kioskAllowBackKey",
                String.valueOf(kioskAllowBackKey));
        tmpProfileSectionExtended.addParameter("kioskAllowShutdown",
                String.valueOf(kioskAllowPowerKey));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeUp",
                String.valueOf(kioskAllowVolumeUp));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeDown",
                String.valueOf(kioskAllowVolumeDown));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeMute",
                String.valueOf(kioskAllowVolumeMute));
        tmpProfileSectionExtended.addParameter("kioskAllowMultipleWindow",
                String.valueOf(kioskAllowMultipleWindow));
        tmpProfileSectionExtended.addParameter("kioskAllowTaskManager",
                String.valueOf(kioskAllowTaskManager));
        // Written negated to mirror the load: with the default field value true, the stored
        // parameter is "false".
        tmpProfileSectionExtended
                .addParameter("kioskHideNavigationBar", String.valueOf(!kioskHideNavigationBar));
        // Negated to match the inverted load of "kioskHideSystemUI"; both sides must change
        // together.
        tmpProfileSectionExtended.addParameter("kioskHideSystemUI", String.valueOf(!kioskHideSystemUI));
        tmpProfileSectionExtended.addParameter("kioskAllowAirCommandMode",
                String.valueOf(kioskAllowAirCommandMode));
        tmpProfileSectionExtended.addParameter("kioskAllowAirViewMode",
                String.valueOf(kioskAllowAirViewMode));
        tmpProfileSectionExtended.setSectionName(Utilities
                .getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
    }

    /**
     * Always builds a fresh section, so parameters of the previous kiosk section are dropped. When
     * a section was already being edited, its UUID is reused so the container can replace that
     * entry instead of adding a second one.
     */
    protected void prepareTmpProfileSectionExtendedForKioskMode() {
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection("kioskmode",
                                    "1", tmpProfileSectionExtended.getUuid(), "Kiosk mode Configuration"));
        } else {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection("kioskmode",
                                    "1", UUID.randomUUID().toString(), "Kiosk mode Configuration"));
        }
    }

    //~ Certificate methods -------------------------------------------------------------------------------------------

    /**
     * calculates hash value of input certificate
     */
    protected String calculateHash(String certValue) throws CertificateException {
        byte[] decodedValue = Base64.decodeBase64(certValue);
        try (InputStream in = new ByteArrayInputStream(decodedValue)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            // The digest covers the parsed certificate's encoded form, not the Base64 input string
            // itself.
            byte[] result = DigestUtils.sha256(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading "1", so
                // every byte yields exactly two lowercase digits with its leading zero kept. For
                // example 0x0a gives "10a", then "0a", and 0xff gives "1ff", then "ff". A SHA-256
                // digest of 32 bytes becomes 64 characters.
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new CertificateException("could not calculate certificate hash", e);
        }
    }

    /**
     * initializes profile certificates
     */
    protected void initProfileCertificates() {
        LOGGER.debug("initProfileCertificates()");

        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            // A "certificate" section whose "type" parameter is "certificate" is a root
            // certificate; any other type value is a client certificate. SCEP aliases always count
            // as client certificates.
            if (pse.getType().equals("certificate")) {
                String certName = pse.getParameterValue("name");
                if (pse.getParameterValue("type").equals("certificate")) {
                    profileRootCertificates.add(new SelectItem(certName, certName));
                } else {
                    profileClientCertificates.add(new SelectItem(certName, certName));
                }
            } else if (pse.getType().equals("scep")) {
                String alias = pse.getParameterValue("alias");
                profileClientCertificates.add(new SelectItem(alias, alias));

            }
        }
        Collections.sort(profileClientCertificates, new SelectItemComparator());
        Collections.sort(profileRootCertificates, new SelectItemComparator());

        // Inserted after sorting so that "none", with an empty value, always stays first. The root
        // list gets no such entry.
        profileClientCertificates.add(0,
                new SelectItem("", Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * initializes selectables
     */
    protected void initAppProtectionSelectables() {
        LOGGER.debug("initAppProtectionSelectables()");

        // Codes "0" through "5" are the stored "pwdComplexity" values; the default init sets null,
        // not "0".
        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("0",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("1",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("2",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("3",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("4",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("5",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        // The default grace period set in the default init ("5") must remain one of these values.
        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));
    }

    public boolean isContainerProfile() {
        return AndroidProfileUtils.isContainerProfile(androidProfileType);
    }

    /**
     * initializes app protection from profile
     */
    protected void initAppProtectionFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppProtectionFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended
                .getParameter("gracePeriod") != null) {
            appProtectionMaxGracePeriod =
                    tmpProfileSectionExtended.getParameterValue("gracePeriod");
        }
        if (tmpProfileSectionExtended
                .getParameter("pwdComplexity") != null) {
            appProtectionPwdComplexity =
                    tmpProfileSectionExtended.getParameterValue("pwdComplexity");
        }

        String appReputationManagedObjectPropertyKey = "AppReputationIdForAppProtection";
        // The reputation is loaded only when the section has an app list with descriptions and the
        // profile holds the property. Otherwise the current reputation fields are left unchanged.
        if (isAppListFilled(appReputationManagedObjectPropertyKey)) {
            appProtectionAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);
            if (appProtectionAppReputation != null) {
                appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
            }
        }
        if (tmpProfileSectionExtended
                .getParameter("allowFingerPrint") != null) {
            appProtectionAllowFingerprint =
                    Boolean.parseBoolean(tmpProfileSectionExtended
                            .getParameterValue("allowFingerPrint"));
        }
    }

    protected boolean isAppListFilled(String appReputationManagedObjectPropertyKey) {
        // The "appList" parameter is expected to be an AppList; another type fails the cast.
        return tmpProfileSectionExtended.getParameter("appList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("appList"))
                .getAppDescriptions() != null
                && profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null;
    }

    protected void initAppControlFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppControlFromProfile()");
        tmpProfileSectionExtended = pse;

        String appReputationManagedObjectPropertyKey = "AppReputationIdForAppControl";

        // Without a filled block list and the profile property, the app control reputation fields
        // keep their previous values.
        if (isBlockListFilled(appReputationManagedObjectPropertyKey)) {
            appControlAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);
            if (appControlAppReputation != null) {
                appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
            }
        }
    }

    protected boolean isBlockListFilled(String appReputationManagedObjectPropertyKey) {
        // The "blockList" parameter is expected to be an AppList, like "appList" for app
        // protection.
        return tmpProfileSectionExtended.getParameter("blockList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("blockList"))
                .getAppDescriptions() != null
                && profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null;
    }

    /**
     * Initializes the app protection page with default values.
     */
    protected void initAppProtectionDefault() {
        LOGGER.debug("initAppProtectionDefault()");

        appProtectionMaxGracePeriod = "5";
        appProtectionPwdComplexity = null;
        appProtectionAppReputation = null;
        appProtectionAppReputationSelected = null;
        appProtectionAllowFingerprint = true;

        // sectionType is assigned only here, not when app protection is loaded from a profile.
        sectionType = "appProtection";
    }

}

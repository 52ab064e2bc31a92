package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.file.UploadedFile;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    protected SmcProfileContainer smcProfileContainer;
    protected ProfileSectionExtended tmpProfileSectionExtended;

    // type of the section whose defaults were last initialized
    private String sectionType;

    // #################### APP PROTECTION
    // data of app protection configuration
    protected boolean appProtectionConfigured;
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;
    protected String appProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;
    protected boolean appProtectionAllowFingerprint;

    // #################### APP CONTROL
    // data of app control configuration
    protected boolean appControlConfigured;
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;

    // #################### CERTIFICATE
    private UploadedFile uploadedFile;
    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;
    protected String certificateContent;

    // #################### EAS / EXCHANGE
    // data of EAS configuration
    protected boolean easConfigured;
    protected List<SelectItem> selectableEasSyncLookBacks;
    protected String easDisplayName;
    protected String easEmailAddress;
    protected String easUser;
    protected String easServerPassword;
    protected String easSyncLookback;
    protected String easSenderName;
    protected String easServerAddress;
    protected String easIdentityCertificate;
    protected String easDefaultEmailSignature;
    protected List<SelectItem> selectableEasAuthenticationMethods;
    protected String easAuthenticationMethod;
    protected boolean easAllowUnmanagedAccounts;
    protected boolean easUseSsl;
    protected boolean easUseTls;
    protected boolean easAcceptAllCertificates;

    // #####################################################################
    // #####################  INIT FUNCTIONS  ##############################
    // #####################################################################
    protected void initAppProtectionSelectables() {

        LOGGER.debug("initAppProtectionSelectables()");
        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));
        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));

    }

    protected void initAppProtectionFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppProtectionFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("gracePeriod") != null) {
            appProtectionMaxGracePeriod = tmpProfileSectionExtended.getParameterValue("gracePeriod");
        }


        if (tmpProfileSectionExtended.getParameter("pwdComplexity") != null) {
            appProtectionPwdComplexity = tmpProfileSectionExtended.getParameterValue("pwdComplexity");
        }

        if (tmpProfileSectionExtended.getParameter("appList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("appList")).getAppDescriptions() != null) {

            // restore the app group assigned to the profile
            if (profile.getPropertyValue("AppReputationIdForAppProtection") != null) {
                appProtectionAppReputation = loadAppReputation("AppReputationIdForAppProtection");
                if (appProtectionAppReputation != null) {
                    appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
                }
            }
        }

        if (tmpProfileSectionExtended.getParameter("allowFingerPrint") != null) {
            appProtectionAllowFingerprint = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("allowFingerPrint"));
        }
    }

    protected void initAppProtectionDefault() {
        LOGGER.debug("initAppProtectionDefault()");
        appProtectionMaxGracePeriod = "5";
        appProtectionPwdComplexity = null;
        appProtectionAppReputation = null;
        appProtectionAppReputationSelected = null;
        appProtectionAllowFingerprint = true;
        sectionType = "appProtection";
    }

    public void onSaveAppProtection(){
        LOGGER.debug("onSaveAppProtection()");
        appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);

        // an app group is required
        if (isAppReputationListJsonBlank(appRepListJson)) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1",
                    tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1",
                    UUID.randomUUID().toString(), "App Protection Configuration"));
        }

        tmpProfileSectionExtended.addParameter("ap_mode", "1");
        if (appProtectionMaxGracePeriod != null) {
            tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
        }
        if (appProtectionPwdComplexity != null) {
            tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
        }
        tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

        // save app group assignment
        profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());

        // add the app list to sections parameters in the extended section
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended,
                "appList");


        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
        tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appProtectionConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected void initAppControlFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppControlFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("blockList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("blockList")).getAppDescriptions() != null) {

            if (profile.getPropertyValue("AppReputationIdForAppControl") != null) {
                appControlAppReputation = loadAppReputation("AppReputationIdForAppControl");
                if (appControlAppReputation != null) {
                    appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
                }
            }
        }
    }

    protected void initAppControlDefault() {
        LOGGER.debug("initAppControlDefault()");
        appControlAppReputation = null;
        appControlAppReputationSelected = null;
        sectionType = "applicationControl";
    }
    public void onSaveAppControl() {

        LOGGER.debug("onSaveAppControl()");
        appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);

        // an app group is required
        if (isAppReputationListJsonBlank(appRepListJson)) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1",
                    tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1",
                    UUID.randomUUID().toString(), "App Control Configuration"));
        }


        // save app group assignment
        profile.setProperty("AppReputationIdForAppControl", appControlAppReputation.getAppReputationId().toString());

        // add the app list to sections parameters in the extended section
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended,
                "blockList");

        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
        tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appControlConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected void initEasSelectables() {
        LOGGER.debug("initEasSelectables()");
        selectableEasSyncLookBacks = new ArrayList<>();
        selectableEasSyncLookBacks.add(new SelectItem("0", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_syncAll")));
        selectableEasSyncLookBacks.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasSyncLookBacks.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasSyncLookBacks.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasSyncLookBacks.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasSyncLookBacks.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));
        selectableEasAuthenticationMethods = new ArrayList<>();
        selectableEasAuthenticationMethods.add(new SelectItem("basic", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasic")));
        selectableEasAuthenticationMethods.add(new SelectItem("modern", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationModern")));
        selectableEasAuthenticationMethods.add(new SelectItem("both", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasicAndModern")));

    }

    protected void initEasFromProfile(ProfileSectionExtended pse) {

        LOGGER.debug("initEasFromProfile()");

        // no password is copied from existing section

        tmpProfileSectionExtended = pse;

        String tmpEasServerPathPrefix;
        String tmpEasServerHost = null;

        if (tmpProfileSectionExtended.getParameter("displayName") != null) {
            easDisplayName = tmpProfileSectionExtended.getParameterValue("displayName");
        }
        if (tmpProfileSectionExtended.getParameter("emailAddress") != null) {
            easEmailAddress = tmpProfileSectionExtended.getParameterValue("emailAddress");
        }
        if (tmpProfileSectionExtended.getParameter("easUser") != null) {
            easUser = tmpProfileSectionExtended.getParameterValue("easUser");
        }
        if (tmpProfileSectionExtended.getParameter("syncLookback") != null) {
            easSyncLookback = tmpProfileSectionExtended.getParameterValue("syncLookback");
        }
        if (tmpProfileSectionExtended.getParameter("senderName") != null) {
            easSenderName = tmpProfileSectionExtended.getParameterValue("senderName");
        }
        tmpEasServerPathPrefix = tmpProfileSectionExtended.getParameterValue("serverPathPrefix");
        if (tmpProfileSectionExtended.getParameter("serverAddress") != null) {
            tmpEasServerHost = tmpProfileSectionExtended.getParameterValue("serverAddress");
        }
        easIdentityCertificate = tmpProfileSectionExtended.getParameterValue("clientCertificate");

        easUseSsl = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useSsl"));
        easUseTls = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useTls"));
        easAcceptAllCertificates = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("acceptAllCertificates"));
        if (tmpProfileSectionExtended.getParameter("signature") != null) {
            easDefaultEmailSignature = tmpProfileSectionExtended.getParameterValue("signature");
        }
        if (tmpProfileSectionExtended.getParameter("auth_type") != null) {
            easAuthenticationMethod = tmpProfileSectionExtended.getParameterValue("auth_type");
        }
        easAllowUnmanagedAccounts = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("allowUnmanagedAccounts"));

        if (tmpEasServerPathPrefix != null) {
            easServerAddress = tmpEasServerHost + "/" + tmpEasServerPathPrefix;
        } else {
            easServerAddress = tmpEasServerHost;
        }
    }

    protected void initEasDefault() {
        LOGGER.debug("initEasDefault()");
        easDisplayName = null;
        easEmailAddress = "%_EMAILADDRESS_%";
        easUser = "%_USERNAME_%";
        easServerPassword = null;
        easSyncLookback = null;
        easSenderName = "%_EMAILADDRESS_%";
        easServerAddress = null;
        easIdentityCertificate = null;
        easUseSsl = true;
        easUseTls = false;
        easAcceptAllCertificates = false;
        easDefaultEmailSignature = null;
        easAuthenticationMethod = "modern";
        easAllowUnmanagedAccounts = false;
    }

    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");
        String sectionName = "exchangeAccount";

        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), easDisplayName));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), easDisplayName));
        }

        String tmpEasServerPathPrefix = null;
        if (easServerAddress.toLowerCase().startsWith("http://")) {
            easServerAddress = easServerAddress.substring("http://".length());
        } else if (easServerAddress.toLowerCase().startsWith("https://")) {
            easServerAddress = easServerAddress.substring("https://".length());
        }

        String[] split = easServerAddress.split("/", 2);

        String tmpEasServerHost = split[0];
        if (split.length > 1) {
            tmpEasServerPathPrefix = split[1];
        }

        tmpProfileSectionExtended.addParameter("displayName", easDisplayName);
        tmpProfileSectionExtended.addParameter("emailAddress", easEmailAddress);
        tmpProfileSectionExtended.addParameter("easUser", easUser);
        tmpProfileSectionExtended.addParameter("easDomain", "");
        tmpProfileSectionExtended.addParameter("syncLookback", easSyncLookback);
        tmpProfileSectionExtended.addParameter("senderName", easSenderName);
        tmpProfileSectionExtended.addParameter("serverAddress", tmpEasServerHost);
        if (StringUtils.isNotBlank(tmpEasServerPathPrefix)) {
            tmpProfileSectionExtended.addParameter("serverPathPrefix", tmpEasServerPathPrefix);
        }
        tmpProfileSectionExtended.addParameter("useSsl", String.valueOf(easUseSsl));
        tmpProfileSectionExtended.addParameter("useTls", String.valueOf(easUseTls));
        tmpProfileSectionExtended.addParameter("acceptAllCertificates", String.valueOf(easAcceptAllCertificates));

        if (StringUtils.isNotBlank(easIdentityCertificate) && !easIdentityCertificate.equals(" - - - ")) {
            tmpProfileSectionExtended.addParameter("clientCertificate", easIdentityCertificate);
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
        tmpProfileSectionExtended.setDescription(easDisplayName);
        if (StringUtils.isNotBlank(easDefaultEmailSignature)) {
            tmpProfileSectionExtended.addParameter("signature", easDefaultEmailSignature);
        }
        tmpProfileSectionExtended.addParameter("allowUnmanagedAccounts", String.valueOf(easAllowUnmanagedAccounts));
        tmpProfileSectionExtended.addParameter("auth_type", easAuthenticationMethod);

        String ssl = "";
        if (easUseSsl) {
            ssl = ", SSL";
        }
        tmpProfileSectionExtended.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        easConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected void initCertificateDefault() {
        LOGGER.debug("initCertificateDefault()");
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;

    }

    protected void initCertificateFromProfile(ProfileSectionExtended pse) {

        LOGGER.debug("initCertificateFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("name") != null) {
            certificateName = tmpProfileSectionExtended.getParameterValue("name");
            oldCertName = tmpProfileSectionExtended.getParameterValue("name");
        }
        if (tmpProfileSectionExtended.getParameter("value") != null) {
            certificateContent = tmpProfileSectionExtended.getParameterValue("value");
        }
        if (tmpProfileSectionExtended.getParameter("password") != null) {
            certificatePassword = tmpProfileSectionExtended.getParameterValue("password");
            tmpCertificatePassword = certificatePassword;
        }
    }


}

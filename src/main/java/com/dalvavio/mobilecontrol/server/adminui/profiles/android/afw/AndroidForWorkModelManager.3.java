package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean
        implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    /**
     * represents all SMC specific configurations (extended + cert)
     */
    protected SmcProfileContainer smcProfileContainer;

    protected ProfileSectionExtended tmpProfileSectionExtended;

    /**
     * true if a password policy section is set
     */
    protected boolean codeConfigured;

    protected String passwordType;
    /**
     * true when Type is complex (switch)
     */
    protected boolean showCodeComplex;

    /**
     * max inactivity time without password required (android)
     */
    protected String passwordPolicyMaxInactivity;

    /* Password policy for Android for Work profiles */
    protected String passwordPolicyMinLength;

    protected List<SelectItem> selectablePasswordPolicyMinLength;

    /**
     * password history length
    */
    protected String passwordPolicyMinHistoryLength;

    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;

    protected boolean showCodeLength;
    /**
     * password expiration time in days
     */
    protected String passwordPolicyExpirationTimeInDay;

    /**
     * true if AppProtectionConfig is set
     */
    protected boolean appProtectionConfigured;

    /**
     * ID of the app reputation selected for app protection config
     */
    protected Long appProtectionAppReputationSelected;
    /**
     * Currently selected app reputation for the app protection config
     */
    protected AppReputation appProtectionAppReputation;

    /**
     * true if AppControl is set
     */
    protected boolean appControlConfigured;

    /**
     * ID of the app reputation selected for app control config
     */
    protected Long appControlAppReputationSelected;

    /**
     * App reputation for the app control config
     */
    protected AppReputation appControlAppReputation;

    /**
     * true if Restrictions are set
     */
    protected boolean restrictionsConfigured;


    /**
     * true if the Play Store is configured
     */
    protected boolean playstoreConfigured;

    /**
     * true if EAS is configured
     */
    protected boolean easConfigured;

    boolean appRuntimepermissionsConfigured;

    /**
     * true if AFW work challenge config is added to the profile.
     */
    protected boolean afwChallengeConfigured;
    /**
     * true if vpn is configured
     */
    protected boolean vpnConfigured;

    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam("smc_param_objectId");

        String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();

        if (type.equals(AndroidProfileConfigType.passwordPolicy.toString())) {
            codeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_work_challenge.toString())) {
            afwChallengeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw.toString())) {
            restrictionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_runtime_permissions.toString())) {
            appRuntimepermissionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.appProtection.toString())) {
            appProtectionConfigured = false;
            profile.removeProperty("AppReputationIdForAppProtection");
            appProtectionAppReputation = null;
            appProtectionAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.applicationControl.toString())) {
            appControlConfigured = false;
            profile.removeProperty("AppReputationIdForAppControl");
            appControlAppReputation = null;
            appControlAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.exchangeAccount.toString())) {
            easConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_vpn.toString())) {
            vpnConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_playstore.toString())) {
            playstoreConfigured = false;
        }

        smcProfileContainer.removeProfileSectionExtended(uuid);

    }

    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/afw/configs/generalConfig.xhtml");
        }
    }

    /**
     * Check, if this certificate is used by an other section of this profile.
     *
     * @param pse
     * @return true, if the cert is used elsewhere, false otherwise
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {

        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            String type = section.getType();

            // 1. skip certificate sections
            if (AndroidProfileConfigType.pkcs12.toString().equals(type)
                    || AndroidProfileConfigType.certificate.toString().equals(type)) {
                continue;
            }

            // 2. check EAS
            if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("clientCertificate"))) {
                    return true;
                }
                continue;
            }

            // 3. check SCEP
            if (AndroidProfileConfigType.scep.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("caAlias"))
                        && certName.equals(section.getParameterValue("name"))) {
                    return true;
                }
                continue;
            }

            // 4. check VPN
            if (AndroidProfileConfigType.vpn.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("caCertificate"))
                        || certName.equals(section.getParameterValue("userCertificate"))) {
                    return true;
                }
                continue;
            }

            // 5. check WIFI
            if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("caCertificate"))
                        || certName.equals(section.getParameterValue("clientCertification"))) {
                    return true;
                }
            }
        }

        return false;
    }

    protected List<SelectItem> selectablePasswordType;

    /**
     * list of selectable work challenge types
     */
    protected List<SelectItem> selectableAfwChallengeType;

    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;

    /**
     * dalvavio specific password policy: maximum number of attempts to sign in
     */
    protected String passwordPolicyMaxFailedAttempts;

    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;

    /**
     * dalvavio specific password policy: minimum number of letters required in a
     * complex password
     */
    protected String passwordPolicyMinLetters;

    protected List<SelectItem> selectablePasswordPolicyMinLetters;

    /**
     * dalvavio specific password policy: minimum number of lower case letters
     * required in the password
     */
    protected String passwordPolicyMinLowerCase;

    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;

    /**
     * dalvavio specific password policy: minimum number of non letters required in
     * a complex password
     */
    protected String passwordPolicyMinNonLetter;

    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;

    /**
     * dalvavio specific password policy: minimum number of digits required in a
     * complex password
     */
    protected String passwordPolicyMinNumeric;

    protected List<SelectItem> selectablePasswordPolicyMinNumeric;

    /**
     * dalvavio specific password policy: minimum number of special symbols
     * required in a complex password
     */
    protected String passwordPolicyMinSymbol;

    protected List<SelectItem> selectablePasswordPolicyMinSymbol;

    /**
     * dalvavio specific password policy: minimum number of upper case letters
     * required in a complex password
     */
    protected String passwordPolicyMinUpperCase;

    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;

    protected void initCodeSelectables() {
        LOGGER.debug("initCodeSelectables()");

        selectablePasswordType = new ArrayList<>();
        selectablePasswordType.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny")));
        selectablePasswordType.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic")));
        selectablePasswordType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin")));
        selectablePasswordType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric")));
        selectablePasswordType.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex")));

        selectableAfwChallengeType = new ArrayList<>();
        selectableAfwChallengeType.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny")));
        selectableAfwChallengeType.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic")));
        selectableAfwChallengeType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin")));
        selectableAfwChallengeType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric")));
        selectableAfwChallengeType.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex")));
        selectableAfwChallengeType.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeBiometricWeak")));

        selectablePasswordPolicyMinLength = new ArrayList<>();
        for (int i = 4; i <= 16; i++) {
            selectablePasswordPolicyMinLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        selectablePasswordPolicyMaxInactivitiy = new ArrayList<>();
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("15", Utilities.getLocalizedMessage("general_interval_15seconds")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("30", Utilities.getLocalizedMessage("general_interval_30seconds")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("60", Utilities.getLocalizedMessage("general_interval_1minute")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("120", Utilities.getLocalizedMessage("general_interval_2minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("180", Utilities.getLocalizedMessage("general_interval_3minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("240", Utilities.getLocalizedMessage("general_interval_4minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("300", Utilities.getLocalizedMessage("general_interval_5minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("600", Utilities.getLocalizedMessage("general_interval_10minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("900", Utilities.getLocalizedMessage("general_interval_15minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("1800", Utilities.getLocalizedMessage("general_interval_30minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("3600", Utilities.getLocalizedMessage("general_interval_1hour")));

        selectablePasswordPolicyMaxFailedAttempts = new ArrayList<>();
        for (int i = 4; i <= 10; i++) {
            selectablePasswordPolicyMaxFailedAttempts.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        selectablePasswordPolicyMinLetters = new ArrayList<>();
        selectablePasswordPolicyMinHistoryLength = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            selectablePasswordPolicyMinLetters.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
            selectablePasswordPolicyMinHistoryLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        selectablePasswordPolicyMinLowerCase = new ArrayList<>();
        selectablePasswordPolicyMinUpperCase = new ArrayList<>();
        selectablePasswordPolicyMinNonLetter = new ArrayList<>();
        selectablePasswordPolicyMinNumeric = new ArrayList<>();
        selectablePasswordPolicyMinSymbol = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            String val = String.valueOf(i);
            SelectItem item = new SelectItem(val, val);

            selectablePasswordPolicyMinLowerCase.add(item);
            selectablePasswordPolicyMinUpperCase.add(item);
            selectablePasswordPolicyMinNonLetter.add(item);
            selectablePasswordPolicyMinNumeric.add(item);
            selectablePasswordPolicyMinSymbol.add(item);
        }
    }

    protected void initCodeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initCodeFromProfile()");

        tmpProfileSectionExtended = pse;

        // 0 = alphanumeric, 1 = PIN, 2 = any, 3 = alphabetical, 4 =
        // complex
        if (pse.getParameter("complexity") != null) {
            passwordType = pse.getParameterValue("complexity");
            if ("4".equals(passwordType)) {
                showCodeLength = true;
                showCodeComplex = true;
            } else if (!"2".equals(passwordType)) {
                showCodeLength = true;
            }
        }

        if (pse.getParameter("expirationTimeout") != null) {
            passwordPolicyExpirationTimeInDay = pse.getParameterValue("expirationTimeout");
        }

        if (pse.getParameter("historyLength") != null) {
            passwordPolicyMinHistoryLength = pse.getParameterValue("historyLength");
        }

        if (pse.getParameter("maximumTimeToLock") != null) {
            passwordPolicyMaxInactivity = pse.getParameterValue("maximumTimeToLock");
        }

        if (pse.getParameter("minimumLength") != null) {
            passwordPolicyMinLength = pse.getParameterValue("minimumLength");
        }

        if (pse.getParameter("minimumLetters") != null) {
            passwordPolicyMinLetters = pse.getParameterValue("minimumLetters");
        }

        if (pse.getParameter("minimumLowerCase") != null) {
            passwordPolicyMinLowerCase = pse.getParameterValue("minimumLowerCase");
        }

        if (pse.getParameter("minimumNonLetter") != null) {
            passwordPolicyMinNonLetter = pse.getParameterValue("minimumNonLetter");
        }

        if (pse.getParameter("minimumNumeric") != null) {
            passwordPolicyMinNumeric = pse.getParameterValue("minimumNumeric");
        }

        if (pse.getParameter("minimumSymbols") != null) {
            passwordPolicyMinSymbol = pse.getParameterValue("minimumSymbols");
        }

        if (pse.getParameter("minimumUpperCase") != null) {
            passwordPolicyMinUpperCase = pse.getParameterValue("minimumUpperCase");
        }

        if (pse.getParameter("deviceWipeThreshold") != null) {
            passwordPolicyMaxFailedAttempts = pse.getParameterValue("deviceWipeThreshold");
        }
    }

    /**
     * initialize password quality and strength with default values
     */
    protected void initCodeDefault() {
        LOGGER.debug("initCodeDefault()");

        passwordType = "2";
        showCodeLength = false;
        showCodeComplex = false;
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

    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");

        String sectionName = "passwordPolicy";

        String name = "SMC Password Policy";

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter("complexity", passwordType);

        if (!"2".equals(passwordType)) {
            if (passwordPolicyExpirationTimeInDay != null) {
                tmpProfileSectionExtended.addParameter("expirationTimeout", passwordPolicyExpirationTimeInDay);
            }
            if (passwordPolicyMinHistoryLength != null) {
                tmpProfileSectionExtended.addParameter("historyLength", passwordPolicyMinHistoryLength);
            }
            if (passwordPolicyMaxInactivity != null) {
                tmpProfileSectionExtended.addParameter("maximumTimeToLock", passwordPolicyMaxInactivity);
            }
            if (passwordPolicyMinLength != null) {
                tmpProfileSectionExtended.addParameter("minimumLength", passwordPolicyMinLength);
            }
            if (passwordPolicyMinLetters != null) {
                tmpProfileSectionExtended.addParameter("minimumLetters", passwordPolicyMinLetters);
            }
            if (passwordPolicyMinLowerCase != null) {
                tmpProfileSectionExtended.addParameter("minimumLowerCase", passwordPolicyMinLowerCase);
            }
            if (passwordPolicyMinNonLetter != null) {
                tmpProfileSectionExtended.addParameter("minimumNonLetter", passwordPolicyMinNonLetter);
            }
            if (passwordPolicyMinNumeric != null) {
                tmpProfileSectionExtended.addParameter("minimumNumeric", passwordPolicyMinNumeric);
            }
            if (passwordPolicyMinSymbol != null) {
                tmpProfileSectionExtended.addParameter("minimumSymbols", passwordPolicyMinSymbol);
            }
            if (passwordPolicyMinUpperCase != null) {
                tmpProfileSectionExtended.addParameter("minimumUpperCase", passwordPolicyMinUpperCase);
            }
            if (passwordPolicyMaxFailedAttempts != null) {
                tmpProfileSectionExtended.addParameter("deviceWipeThreshold", passwordPolicyMaxFailedAttempts);
            }
        } else {
            initCodeDefault();
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwCode"));
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                             + " "
                                             + getPasswordDetailType(passwordType)
                                             + (this.passwordPolicyMinLength != null ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                                     + " " + this.passwordPolicyMinLength : "")
                                             + (this.passwordPolicyMinLength != null && this.passwordPolicyMaxFailedAttempts != null && !"0".equals(this.passwordPolicyMaxFailedAttempts) ? ", "
                                                     + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                                     + " " + this.passwordPolicyMaxFailedAttempts
                                                : ""));

        /*
         * replaces the section if it already has been there, create a new
         * section if not yet existing
         */
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        this.codeConfigured = true;

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    public String onChangeCodeType() {
        LOGGER.debug("onChangeCodeType()");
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

}

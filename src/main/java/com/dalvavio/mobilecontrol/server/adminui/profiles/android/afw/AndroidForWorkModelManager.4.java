package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    protected SmcProfileContainer smcProfileContainer;

    protected ProfileSectionExtended tmpProfileSectionExtended;

    protected boolean restrictionsConfigured;
    protected boolean restrictionsAllowCamera;
    protected boolean restrictionsAllowScreenCapture;
    protected boolean restrictionsAllowOutGoingBeam;
    protected boolean restrictionsAllowConfigVPN;
    protected boolean restrictionsAllowConfigCredentials;
    protected boolean restrictionsAllowAppsControl;
    protected boolean restrictionsAllowCrossProfileCp;
    protected boolean restrictionsAllowFingerprint;
    protected boolean restrictionsAllowTrustAgents;
    protected boolean restrictionsAllowInstallUnknownSources;
    protected boolean restrictionsAllowShareLocation;
    protected boolean restrictionsAllowWebLinkToParent;
    protected boolean restrictionsAllowDebuggingFeatures;
    protected boolean restrictionsAllowModifyAccounts;
    protected boolean restrictionsAllowUninstallApps;
    protected String  restrictionsSupportMessageShort;
    protected String  restrictionSupportMessageLong;
    protected boolean restrictionsAllowDisableVerifyApps;
    protected boolean restrictionsAllowProfileCallerIdDisabled;
    protected boolean restrictionsAllowProfileContactsSearchDisabled;
    protected boolean restrictionsAllowBluetoothContactSharingDisabled;

    // settings for Android for Work challenge (passwordPolicy)
    protected boolean afwChallengeConfigured;
    protected String  afwChallengeType;
    protected String  afwChallengePolicyMinLength;
    protected String  afwChallengePolicyMaxInactivity;
    protected String  afwChallengePolicyExpirationTimeInDay;
    protected String  afwChallengePolicyMinLetters;
    protected String  afwChallengePolicyMinLowerCase;
    protected String  afwChallengePolicyMinNonLetter;
    protected String  afwChallengePolicyMinNumeric;
    protected String  afwChallengePolicyMinSymbol;
    protected String  afwChallengePolicyMinUpperCase;
    protected String  afwChallengePolicyMinHistoryLength;
    protected String  afwChallengePolicyMaxFailedAttempts;

    protected boolean showAfwChallengeLength;
    protected boolean showAfwChallengeComplex;

    protected void initAfwChallengeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAfwChallengeFromProfile()");
        tmpProfileSectionExtended = pse;

        if ( pse.getParameter( "complexity" ) != null ) {
            afwChallengeType = pse.getParameterValue( "complexity" );
            if ( "4".equals(afwChallengeType) ) {
                showAfwChallengeLength = true;
                showAfwChallengeComplex = true;
            } else if (   !"2".equals( afwChallengeType )
                       && !"5".equals( afwChallengeType ) ) {
                showAfwChallengeLength = true;
            }
        }

        if ( pse.getParameter( "expirationTimeout" ) != null ) {
            afwChallengePolicyExpirationTimeInDay = pse.getParameterValue( "expirationTimeout" );
        }
        if ( pse.getParameter( "historyLength" ) != null ) {
            afwChallengePolicyMinHistoryLength = pse.getParameterValue( "historyLength" );
        }
        if ( pse.getParameter( "maximumTimeToLock" ) != null ) {
            afwChallengePolicyMaxInactivity = pse.getParameterValue( "maximumTimeToLock" );
        }
        if ( pse.getParameter( "minimumLength" ) != null ) {
            afwChallengePolicyMinLength = pse.getParameterValue( "minimumLength" );
        }
        if ( pse.getParameter( "minimumLetters" ) != null ) {
            afwChallengePolicyMinLetters = pse.getParameterValue( "minimumLetters" );
        }
        if ( pse.getParameter( "minimumLowerCase" ) != null ) {
            afwChallengePolicyMinLowerCase = pse.getParameterValue( "minimumLowerCase" );
        }
        if ( pse.getParameter( "minimumNonLetter" ) != null ) {
            afwChallengePolicyMinNonLetter = pse.getParameterValue( "minimumNonLetter" );
        }
        if ( pse.getParameter( "minimumNumeric" ) != null ) {
            afwChallengePolicyMinNumeric = pse.getParameterValue( "minimumNumeric" );
        }
        if ( pse.getParameter( "minimumSymbols" ) != null ) {
            afwChallengePolicyMinSymbol = pse.getParameterValue( "minimumSymbols" );
        }
        if ( pse.getParameter( "minimumUpperCase" ) != null ) {
            afwChallengePolicyMinUpperCase = pse.getParameterValue( "minimumUpperCase" );
        }
        if ( pse.getParameter( "deviceWipeThreshold" ) != null ) {
            afwChallengePolicyMaxFailedAttempts = pse.getParameterValue( "deviceWipeThreshold" );
        }
    }

    protected void initAfwChallengeDefault() {
        LOGGER.debug("initAfwChallengeDefault()");
        afwChallengeType = "2";
        showAfwChallengeLength = false;
        showAfwChallengeComplex = false;
        afwChallengePolicyMinLength = null;
        afwChallengePolicyMaxInactivity = null;
        afwChallengePolicyExpirationTimeInDay = null;
        afwChallengePolicyMinLetters = null;
        afwChallengePolicyMinLowerCase = null;
        afwChallengePolicyMinNonLetter = null;
        afwChallengePolicyMinNumeric = null;
        afwChallengePolicyMinSymbol = null;
        afwChallengePolicyMinUpperCase = null;
        afwChallengePolicyMinHistoryLength = null;
        afwChallengePolicyMaxFailedAttempts = null;
    }

    public void onSaveAfwChallenge() {
        LOGGER.debug("onSaveAfwChallenge()");

        String sectionName = "afw_work_challenge";
        String name = "SMC Work profile password policies";

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter( "complexity", afwChallengeType );

        if (   "2".equals(afwChallengeType)
            || "5".equals(afwChallengeType) ) {
            initAfwChallengeDefault();
        } else {
            if ( afwChallengePolicyExpirationTimeInDay != null ) {
                tmpProfileSectionExtended.addParameter( "expirationTimeout", afwChallengePolicyExpirationTimeInDay );
            }
            if ( afwChallengePolicyMinHistoryLength != null ) {
                tmpProfileSectionExtended.addParameter( "historyLength", afwChallengePolicyMinHistoryLength );
            }
            if ( afwChallengePolicyMaxInactivity != null ) {
                tmpProfileSectionExtended.addParameter( "maximumTimeToLock", afwChallengePolicyMaxInactivity );
            }
            if ( afwChallengePolicyMinLength != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLength", afwChallengePolicyMinLength );
            }
            if ( afwChallengePolicyMinLetters != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLetters", afwChallengePolicyMinLetters );
            }
            if ( afwChallengePolicyMinLowerCase != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLowerCase", afwChallengePolicyMinLowerCase );
            }
            if ( afwChallengePolicyMinNonLetter != null ) {
                tmpProfileSectionExtended.addParameter( "minimumNonLetter", afwChallengePolicyMinNonLetter );
            }
            if ( afwChallengePolicyMinNumeric != null ) {
                tmpProfileSectionExtended.addParameter( "minimumNumeric", afwChallengePolicyMinNumeric );
            }
            if ( afwChallengePolicyMinSymbol != null ) {
                tmpProfileSectionExtended.addParameter( "minimumSymbols", afwChallengePolicyMinSymbol );
            }
            if ( afwChallengePolicyMinUpperCase != null ) {
                tmpProfileSectionExtended.addParameter( "minimumUpperCase", afwChallengePolicyMinUpperCase );
            }
            if ( afwChallengePolicyMaxFailedAttempts != null ) {
                tmpProfileSectionExtended.addParameter( "deviceWipeThreshold", afwChallengePolicyMaxFailedAttempts );
            }
        }

        // details information
        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge") );
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") +
                " " + getPasswordDetailType(afwChallengeType) +
                (
                        afwChallengePolicyMinLength != null ?
                        ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength") +
                        " " + afwChallengePolicyMinLength : ""
                ) +
                (
                        ( afwChallengePolicyMinLength != null) &&
                        ( afwChallengePolicyMaxFailedAttempts != null ) &&
                        ( !"0".equals( afwChallengePolicyMaxFailedAttempts ) ) ?
                        ", " + Utilities.getLocalizedMessage( "config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts" ) +
                        " " + afwChallengePolicyMaxFailedAttempts : ""
                )
        );

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        afwChallengeConfigured = true;

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    public String onChangeAfwChallengeType() {
        LOGGER.debug( "onChangeAfwChallengeType()" );

        showAfwChallengeLength = false;
        showAfwChallengeComplex = false;

        if ("4".equals(afwChallengeType)) {         // complex
            showAfwChallengeLength = true;
            showAfwChallengeComplex = true;
        } else if (   "2".equals( afwChallengeType )
                      || "5".equals( afwChallengeType ) ) {
            showAfwChallengeLength = false;
        } else {
            showAfwChallengeLength = true;
        }
        return null;
    }

    protected String getPasswordDetailType(String type) {
        int passwordTypeInt = Integer.parseInt(type);
        String passwordTypeDetail = "";

        switch (passwordTypeInt) {
            case 0:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric");
                break;

            case 1:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin");
                break;

            case 2:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny");
                break;

            case 3:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic");
                break;

            case 4:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex");
                break;
            case 5:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeBiometricWeak");
                break;
        }

        return passwordTypeDetail;
    }

    protected void initRestrictionsFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initRestrictionsFromProfile()");

        if (pse.getParameter("allowCamera") != null) {
            restrictionsAllowCamera = Boolean.parseBoolean(pse.getParameterValue("allowCamera"));
        }
        if (pse.getParameter("allowScreenCapture") != null) {
            restrictionsAllowScreenCapture = Boolean.parseBoolean(pse.getParameterValue("allowScreenCapture"));
        }
        if (pse.getParameter("allowOutGoingBeam") != null) {
            restrictionsAllowOutGoingBeam = Boolean.parseBoolean(pse.getParameterValue("allowOutGoingBeam"));
        }
        if (pse.getParameter("allowConfigVPN") != null) {
            restrictionsAllowConfigVPN = Boolean.parseBoolean(pse.getParameterValue("allowConfigVPN"));
        }
        if (pse.getParameter("allowConfigCredentials") != null) {
            restrictionsAllowConfigCredentials = Boolean.parseBoolean(pse.getParameterValue("allowConfigCredentials"));
        }
        if (pse.getParameter("allowAppsControl") != null) {
            restrictionsAllowAppsControl = Boolean.parseBoolean(pse.getParameterValue("allowAppsControl"));
        }
        if (pse.getParameter("allowCrossProfileCp") != null) {
            restrictionsAllowCrossProfileCp = Boolean.parseBoolean(pse.getParameterValue("allowCrossProfileCp"));
        }
        if (pse.getParameter("allowFingerprint") != null) {
            restrictionsAllowFingerprint = Boolean.parseBoolean(pse.getParameterValue("allowFingerprint"));
        }
        if (pse.getParameter("allowTrustAgents") != null) {
            restrictionsAllowTrustAgents = Boolean.parseBoolean(pse.getParameterValue("allowTrustAgents"));
        }
        if (pse.getParameter("allowInstallUnknownSources") != null) {
            restrictionsAllowInstallUnknownSources = Boolean.parseBoolean(pse.getParameterValue("allowInstallUnknownSources"));
        }
        if (pse.getParameter("allowShareLocation") != null) {
            restrictionsAllowShareLocation = Boolean.parseBoolean(pse.getParameterValue("allowShareLocation"));
        }
        if (pse.getParameter("allowWebLinkToParent") != null) {
            restrictionsAllowWebLinkToParent = Boolean.parseBoolean(pse.getParameterValue("allowWebLinkToParent"));
        }
        if (pse.getParameter("allowDebuggingFeatures") != null) {
            restrictionsAllowDebuggingFeatures = Boolean.parseBoolean(pse.getParameterValue("allowDebuggingFeatures"));
        }
        if (pse.getParameter("allowModifyAccounts") != null) {
            restrictionsAllowModifyAccounts = Boolean.parseBoolean(pse.getParameterValue("allowModifyAccounts"));
        }
        if (pse.getParameter("allowUninstallApps") != null) {
            restrictionsAllowUninstallApps = Boolean.parseBoolean(pse.getParameterValue("allowUninstallApps"));
        }
        if (pse.getParameter("supportMessageShort") != null) {
            restrictionsSupportMessageShort = pse.getParameterValue("supportMessageShort");
        }
        if (pse.getParameter("supportMessageLong") != null) {
            restrictionSupportMessageLong = pse.getParameterValue("supportMessageLong");
        }
        if (pse.getParameter("allowDisableVerifyApps") != null) {
            restrictionsAllowDisableVerifyApps = Boolean.parseBoolean(pse.getParameterValue("allowDisableVerifyApps"));
        }
        if (pse.getParameter("setCrossProfileCallerIdDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowProfileCallerIdDisabled = !Boolean.parseBoolean(pse.getParameterValue("setCrossProfileCallerIdDisabled"));
        }
        if (pse.getParameter("setCrossProfileContactsSearchDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowProfileContactsSearchDisabled = !Boolean.parseBoolean(pse.getParameterValue("setCrossProfileContactsSearchDisabled"));
        }
        if (pse.getParameter("setBluetoothContactSharingDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowBluetoothContactSharingDisabled = !Boolean.parseBoolean(pse.getParameterValue("setBluetoothContactSharingDisabled"));
        }
    }

    protected void initRestrictionsDefault() {
        LOGGER.debug("initRestrictionsDefault()");

        restrictionsAllowCamera = true;
        restrictionsAllowScreenCapture = true;
        restrictionsAllowOutGoingBeam = true;
        restrictionsAllowConfigVPN = true;
        restrictionsAllowConfigCredentials = true;
        restrictionsAllowAppsControl = true;
        restrictionsAllowCrossProfileCp = true;
        restrictionsAllowFingerprint = true;
        restrictionsAllowTrustAgents = true;
        restrictionsAllowInstallUnknownSources = false;
        restrictionsAllowShareLocation = true;
        restrictionsAllowWebLinkToParent = true;
        restrictionsAllowDebuggingFeatures = false;
        restrictionsAllowModifyAccounts = true;
        restrictionsAllowUninstallApps = true;
        restrictionsAllowDisableVerifyApps = true;
        restrictionsAllowProfileCallerIdDisabled = true;
        restrictionsAllowProfileContactsSearchDisabled = true;
        restrictionsAllowBluetoothContactSharingDisabled = true;

        restrictionsSupportMessageShort = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault");
        restrictionSupportMessageLong = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault");
    }

    public void onSaveRestrictions() {
        LOGGER.debug( "onSaveRestrictions()" );

        String sectionName = "afw";
        String name = "SMC Restriction";

        if ( tmpProfileSectionExtended != null ) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter( "allowCamera", String.valueOf( restrictionsAllowCamera ) );
        tmpProfileSectionExtended.addParameter( "allowScreenCapture", String.valueOf( restrictionsAllowScreenCapture ) );
        tmpProfileSectionExtended.addParameter( "allowOutGoingBeam", String.valueOf( restrictionsAllowOutGoingBeam ) );
        tmpProfileSectionExtended.addParameter( "allowConfigVPN", String.valueOf( restrictionsAllowConfigVPN ) );
        tmpProfileSectionExtended.addParameter( "allowConfigCredentials", String.valueOf( restrictionsAllowConfigCredentials ) );
        tmpProfileSectionExtended.addParameter( "allowAppsControl", String.valueOf( restrictionsAllowAppsControl ) );
        tmpProfileSectionExtended.addParameter( "allowCrossProfileCp", String.valueOf( restrictionsAllowCrossProfileCp ) );
        tmpProfileSectionExtended.addParameter( "allowFingerprint", String.valueOf( restrictionsAllowFingerprint ) );
        tmpProfileSectionExtended.addParameter( "allowTrustAgents", String.valueOf( restrictionsAllowTrustAgents ) );
        tmpProfileSectionExtended.addParameter( "allowInstallUnknownSources", String.valueOf( restrictionsAllowInstallUnknownSources ) );
        tmpProfileSectionExtended.addParameter( "allowShareLocation", String.valueOf( restrictionsAllowShareLocation ) );
        tmpProfileSectionExtended.addParameter( "allowWebLinkToParent", String.valueOf( restrictionsAllowWebLinkToParent ) );
        tmpProfileSectionExtended.addParameter( "allowDebuggingFeatures", String.valueOf( restrictionsAllowDebuggingFeatures ) );
        tmpProfileSectionExtended.addParameter( "allowModifyAccounts", String.valueOf( restrictionsAllowModifyAccounts ) );
        tmpProfileSectionExtended.addParameter( "allowUninstallApps", String.valueOf( restrictionsAllowUninstallApps ) );
        tmpProfileSectionExtended.addParameter( "supportMessageShort", restrictionsSupportMessageShort );
        tmpProfileSectionExtended.addParameter( "supportMessageLong", restrictionSupportMessageLong );
        tmpProfileSectionExtended.addParameter( "allowDisableVerifyApps", String.valueOf( restrictionsAllowDisableVerifyApps ) );
        tmpProfileSectionExtended.addParameter( "setCrossProfileCallerIdDisabled", String.valueOf( !restrictionsAllowProfileCallerIdDisabled ) );
        tmpProfileSectionExtended.addParameter( "setCrossProfileContactsSearchDisabled", String.valueOf( !restrictionsAllowProfileContactsSearchDisabled ) );
        tmpProfileSectionExtended.addParameter( "setBluetoothContactSharingDisabled", String.valueOf( !restrictionsAllowBluetoothContactSharingDisabled ) );

        // details information
        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalRestrictions" ));
        tmpProfileSectionExtended.setDetails( countRestrictions() + " " + Utilities.getLocalizedMessage( "config_android_editConfiguration_generalRestrictions" ) );

        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

        restrictionsConfigured = true;

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected int countRestrictions() {

        int count = 0;

        Field[] fields = getClass().getDeclaredFields();

        for ( Field field : fields ) {
            if ( field.getName().startsWith( "restrictions") && !field.getName().startsWith( "restrictionsConfigured" )) {

                if ( "boolean".equals( field.getType().getSimpleName() ) ) {
                    try {
                        if ( field.getBoolean( this ) == false ) {
                            count++;
                        }
                    } catch ( IllegalArgumentException | IllegalAccessException ex ) {
                        LOGGER.error( "could not count restrictions", ex );
                        Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
                    }
                }
            }
        }

        return count;
    }
}

package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.model.Policy;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("androidForWorkModelManager")
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle
{
    // logging
    private static final Logger LOGGER = Logger.getLogger( AndroidForWorkModelManager.class );
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    protected SmcProfileContainer smcProfileContainer;
    protected ProfileSectionExtended tmpProfileSectionExtended;

    private String sectionType;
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
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;
    protected String appProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;
    protected String appControlApp;

    protected String scepAlternativeSubjectType;

    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    protected String wifiPasswordForEap;
    protected String wifiPassword;
    protected boolean showWifiEap = false;
    protected boolean showWifiCodeForPskAndWep = false;
    protected boolean showWifiPhase2 = false;
    protected boolean showPhase2ForEapPeap = false;
    protected List<SelectItem> selectableWifiSecurityTypes;

    protected boolean playstoreConfigured;
    protected String selectedPlaystoreProductAvailabilityPolicy;
    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;
    protected String selectedPlaystoreAutoUpdatePolicy;
    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    protected void initWifiFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initWifiFromProfile()" );
        this.tmpProfileSectionExtended = pse;
        if ( this.tmpProfileSectionExtended.getParameter( "ssid" ) != null )
        {
            this.wifiSSID = this.tmpProfileSectionExtended.getParameterValue( "ssid" );
        }
        if ( this.tmpProfileSectionExtended.getParameter( "security" ) != null )
        {
            this.wifiSecurityType = this.tmpProfileSectionExtended.getParameterValue( "security" );
        }

        if ( this.wifiSecurityType.equals( "psk" ) )
        {
            if ( this.tmpProfileSectionExtended.getParameter( "psk" ) != null )
            {
                this.wifiPassword = this.tmpProfileSectionExtended.getParameterValue( "psk" );
            }
            this.showWifiCodeForPskAndWep = true;
        }
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            if ( this.tmpProfileSectionExtended.getParameter( "wepKey1" ) != null )
            {
                this.wifiPassword = this.tmpProfileSectionExtended.getParameterValue( "wepKey1" );
            }
            this.showWifiCodeForPskAndWep = true;
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            this.showWifiEap = true;
            this.showWifiPhase2 = false;
            this.showPhase2ForEapPeap = false;
            if ( this.tmpProfileSectionExtended.getParameter( "userIdentity" ) != null )
            {
                this.wifiUserIdentityForEap = this.tmpProfileSectionExtended.getParameterValue( "userIdentity" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "anonymousIdentity" ) != null )
            {
                this.wifiAnonymousIdentity = this.tmpProfileSectionExtended.getParameterValue( "anonymousIdentity" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "clientCertification" ) != null )
            {
                this.wifiClientCertificate = this.tmpProfileSectionExtended.getParameterValue( "clientCertification" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "caCertificate" ) != null )
            {
                this.wifiCaCertificate = this.tmpProfileSectionExtended.getParameterValue( "caCertificate" );
            }

            if ( wifiSecurityType.equals( "eap-tls" ) )
            {
                if ( this.tmpProfileSectionExtended.getParameter( "privateKey" ) != null )
                {
                    this.wifiPasswordEap = this.tmpProfileSectionExtended.getParameterValue( "privateKey" );
                }
            }
            else
            {
                if ( wifiSecurityType.equals( "eap-ttls" ) )
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    {
                        this.wifiPhase2AuthType = this.tmpProfileSectionExtended.getParameterValue( "phase2" );
                    }
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                    this.showWifiPhase2 = true;
                }
                else if ( wifiSecurityType.equals( "eap-peap" ) )
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    {
                        this.wifiPhase2AuthType = this.tmpProfileSectionExtended.getParameterValue( "phase2" );
                    }
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                    this.showPhase2ForEapPeap = true;
                }
                else
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                }
            }
        }
    }

    public void onSaveWifi()
    {
        LOGGER.debug( "onSaveWifi()" );
        if ( this.tmpProfileSectionExtended != null )
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "wifi", "1", tmpProfileSectionExtended.getUuid(),
                            wifiSSID ) );
        }
        else
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "wifi", "1", UUID.randomUUID().toString(), wifiSSID ) );
        }

        this.tmpProfileSectionExtended.addParameter( "ssid", this.wifiSSID );
        this.tmpProfileSectionExtended.addParameter( "security", this.wifiSecurityType );

        if ( this.wifiSecurityType.equals( "psk" ) )
        {
            this.tmpProfileSectionExtended.addParameter( "psk", this.wifiPassword );
        }
        else if ( this.wifiSecurityType.equals( "wep" ) )
        {
            this.tmpProfileSectionExtended.addParameter( "wepKeyId", "0" );
            this.tmpProfileSectionExtended.addParameter( "wepKey1", this.wifiPassword );
        }
        else if ( !this.wifiSecurityType.equals( "none" ) )
        {
            this.tmpProfileSectionExtended.addParameter( "userIdentity", this.wifiUserIdentityForEap );
            this.tmpProfileSectionExtended.addParameter( "anonymousIdentity", this.wifiAnonymousIdentity );

            if ( StringUtils.isNotEmpty( this.wifiClientCertificate ) && !" - - - ".equals( this.wifiClientCertificate ) )
            {
                this.tmpProfileSectionExtended.addParameter( "clientCertification", this.wifiClientCertificate );
            }
            // If is EAPTLS we need clientCertificate, otherwise just go back
            else if ( isEAPTLS() )
            {
                return;
            }
            if ( StringUtils.isNotEmpty( this.wifiCaCertificate ) && !" - - - ".equals( this.wifiCaCertificate ) )
            {
                this.tmpProfileSectionExtended.addParameter( "caCertificate", this.wifiCaCertificate );
            }

            if ( this.wifiSecurityType.equals( "eap-tls" ) )
            {
                this.tmpProfileSectionExtended.addParameter( "privateKey", this.wifiPasswordForEap );
            }
            else if ( this.wifiSecurityType.equals( "eap-ttls" ) )
            {
                this.tmpProfileSectionExtended.addParameter( "phase2", this.wifiPhase2AuthType );
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
            else if ( this.wifiSecurityType.equals( "eap-peap" ) )
            {
                if ( !"none".equals( this.wifiPhase2AuthType ) )
                {
                    this.tmpProfileSectionExtended.addParameter( "phase2", this.wifiPhase2AuthType );
                }
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
            else
            {
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
        }

        String securityType = "";

        for ( SelectItem item : this.selectableWifiSecurityTypes )
        {
            if ( item.getValue().equals( this.wifiSecurityType ) )
            {
                if ( item.getValue().equals( "eap-peap" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" );
                }
                else if ( item.getValue().equals( "eap-tls" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" );
                }
                else if ( item.getValue().equals( "eap-ttls" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" );
                }
                else
                {
                    securityType = item.getLabel();
                }
                break;
            }
        }

        this.tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
        this.tmpProfileSectionExtended.setDescription( this.wifiSSID );
        this.tmpProfileSectionExtended.setDetails(
                Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );
        this.smcProfileContainer.addOrReplaceProfileSectionExtended( this.tmpProfileSectionExtended );
        this.tmpProfileSectionExtended = null;

        changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );
    }

    public void onChangeWifiSecurityType( ValueChangeEvent event )
    {
        LOGGER.debug( "onChangeWifiSecurityType()" );

        String newValue = (String) event.getNewValue();
        this.showWifiEap = false;
        this.showWifiCodeForPskAndWep = false;
        this.showWifiPhase2 = false;
        this.showPhase2ForEapPeap = false;

        if ( newValue.contains( "eap" ) )
        {
            this.showWifiEap = true;
            if ( newValue.contains( "ttls" ) )
            {
                this.showWifiPhase2 = true;
            }
            else if ( newValue.contains( "eap-peap" ) )
            {
                this.showPhase2ForEapPeap = true;
            }
        }
        else if ( !"none".equals( newValue ) )
        {
            this.showWifiCodeForPskAndWep = true;
        }
    }

    protected void initPlaystoreSelectables()
    {
        LOGGER.debug( "initPlaystoreSelectables()" );
        this.selectablePlaystoreProductAvailabilityPolicies = new ArrayList<>();
        this.selectablePlaystoreProductAvailabilityPolicies.add( new SelectItem( "allApproved",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved" ) ) );

        this.selectablePlaystoreProductAvailabilityPolicies.add( new SelectItem( "all",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_product_availability_policy_allApps" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies = new ArrayList<>();
        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "always",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_always" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "wifiOnly",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_wifiOnly" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "never",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_never" ) ) );
        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "choiceToTheUser",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_choiceToTheUser" ) ) );
    }

    protected void initPlaystoreFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initPlaystoreFromProfile()" );
        Policy policy = null;
        try
        {
            String policyJsonString = new String( Base64.decodeBase64(
                                                          pse.getParameterValue( "playstorePolicy" ) ),
                    StandardCharsets.UTF_8 );
            policy = ( Policy ) JSON_FACTORY.createJsonParser( policyJsonString ).parse( Policy.class );
        }
        catch ( IOException e )
        {
            LOGGER.error( String.format( "%s: %s", "could not load playstore policy ", e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );

            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return;
        }
        this.selectedPlaystoreAutoUpdatePolicy = policy.getAutoUpdatePolicy();
        this.selectedPlaystoreProductAvailabilityPolicy = policy.getProductAvailabilityPolicy();
    }

    protected void initPlaystoreDefault()
    {
        LOGGER.debug( "initPlaystoreDefault()" );
        this.selectedPlaystoreAutoUpdatePolicy = "always";
        this.selectedPlaystoreProductAvailabilityPolicy = "allApproved";
    }

    public void onSavePlaystore()
    {
        LOGGER.debug( "onSavePlaystore()" );
        if ( this.tmpProfileSectionExtended != null )
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "afw_playstore", "1", tmpProfileSectionExtended.getUuid(),
                            "Playstore configuration" ) );
        }
        else
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "afw_playstore", "1", UUID.randomUUID().toString(), "Playstore configuration" ) );
        }

        Policy policy = new Policy();
        policy.setAutoUpdatePolicy( this.selectedPlaystoreAutoUpdatePolicy );
        if ( "allApproved".equals( this.selectedPlaystoreProductAvailabilityPolicy ) )
        {
            policy.setProductAvailabilityPolicy( null );
        }
        else
        {
            policy.setProductAvailabilityPolicy( this.selectedPlaystoreProductAvailabilityPolicy );
        }
        try
        {
            this.tmpProfileSectionExtended.addParameter( "playstorePolicy",
                    Base64.encodeBase64String( JSON_FACTORY.toByteArray( policy ) ) );
        }
        catch ( IOException e )
        {
            LOGGER.error( String.format( "%s: %s", "could not save playstore policy ", e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );

            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return;
        }

        this.tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage( "config_android_editConfiguration_generalPlaystore" ) );
        this.tmpProfileSectionExtended.setDetails( getPlaystoreDetails() );

        this.smcProfileContainer.addOrReplaceProfileSectionExtended( this.tmpProfileSectionExtended );
        this.tmpProfileSectionExtended = null;
        this.playstoreConfigured = true;

        changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );
    }

    protected String getPlaystoreDetails()
    {
        if ( "all".equals( this.selectedPlaystoreProductAvailabilityPolicy ) )
        {
            return Utilities.getLocalizedMessage(
                    "config_android_editConfiguration_afw_playstore_product_availability_policy_allApps" );
        }
        return Utilities.getLocalizedMessage(
                "config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved" );
    }

    public boolean checkDeleteConfig( String type )
    {
        return !"afw".equals( type );
    }

    protected boolean isAppReputationListJsonBlank( AppReputationListJson appRepListJson )
    {
        return ( appRepListJson == null ) || appRepListJson.getApps().isEmpty();
    }

    @Override
    public boolean isScepRenewalDurationVisible()
    {
        return scepRenewal.hasScepPayload( smcProfileContainer );
    }

    public String getSectionType()
    {
        return sectionType;
    }

    public void setSectionType( String sectionType )
    {
        this.sectionType = sectionType;
    }

    public String getPasswordType()
    {
        return passwordType;
    }

    public void setPasswordType( String passwordType )
    {
        this.passwordType = passwordType;
    }

    public String getPasswordPolicyMinLength()
    {
        return passwordPolicyMinLength;
    }

    public void setPasswordPolicyMinLength( String passwordPolicyMinLength )
    {
        this.passwordPolicyMinLength = passwordPolicyMinLength;
    }

    public String getPasswordPolicyMaxInactivity()
    {
        return passwordPolicyMaxInactivity;
    }

    public void setPasswordPolicyMaxInactivity( String passwordPolicyMaxInactivity )
    {
        this.passwordPolicyMaxInactivity = passwordPolicyMaxInactivity;
    }

    public String getPasswordPolicyExpirationTimeInDay()
    {
        return passwordPolicyExpirationTimeInDay;
    }

    public void setPasswordPolicyExpirationTimeInDay( String passwordPolicyExpirationTimeInDay )
    {
        this.passwordPolicyExpirationTimeInDay = passwordPolicyExpirationTimeInDay;
    }

    public String getPasswordPolicyMinLetters()
    {
        return passwordPolicyMinLetters;
    }

    public void setPasswordPolicyMinLetters( String passwordPolicyMinLetters )
    {
        this.passwordPolicyMinLetters = passwordPolicyMinLetters;
    }

    public String getPasswordPolicyMinLowerCase()
    {
        return passwordPolicyMinLowerCase;
    }

    public void setPasswordPolicyMinLowerCase( String passwordPolicyMinLowerCase )
    {
        this.passwordPolicyMinLowerCase = passwordPolicyMinLowerCase;
    }

    public String getPasswordPolicyMinNonLetter()
    {
        return passwordPolicyMinNonLetter;
    }

    public void setPasswordPolicyMinNonLetter( String passwordPolicyMinNonLetter )
    {
        this.passwordPolicyMinNonLetter = passwordPolicyMinNonLetter;
    }

    public String getPasswordPolicyMinNumeric()
    {
        return passwordPolicyMinNumeric;
    }

    public void setPasswordPolicyMinNumeric( String passwordPolicyMinNumeric )
    {
        this.passwordPolicyMinNumeric = passwordPolicyMinNumeric;
    }

    public String getPasswordPolicyMinSymbol()
    {
        return passwordPolicyMinSymbol;
    }

    public void setPasswordPolicyMinSymbol( String passwordPolicyMinSymbol )
    {
        this.passwordPolicyMinSymbol = passwordPolicyMinSymbol;
    }

    public String getPasswordPolicyMinUpperCase()
    {
        return passwordPolicyMinUpperCase;
    }

    public void setPasswordPolicyMinUpperCase( String passwordPolicyMinUpperCase )
    {
        this.passwordPolicyMinUpperCase = passwordPolicyMinUpperCase;
    }

    public String getPasswordPolicyMinHistoryLength()
    {
        return passwordPolicyMinHistoryLength;
    }

    public void setPasswordPolicyMinHistoryLength( String passwordPolicyMinHistoryLength )
    {
        this.passwordPolicyMinHistoryLength = passwordPolicyMinHistoryLength;
    }

    public String getPasswordPolicyMaxFailedAttempts()
    {
        return passwordPolicyMaxFailedAttempts;
    }

    public void setPasswordPolicyMaxFailedAttempts( String passwordPolicyMaxFailedAttempts )
    {
        this.passwordPolicyMaxFailedAttempts = passwordPolicyMaxFailedAttempts;
    }

    public Long getAppProtectionAppReputationSelected()
    {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected( Long appProtectionAppReputationSelected )
    {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public AppReputation getAppProtectionAppReputation()
    {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation( AppReputation appProtectionAppReputation )
    {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    public String getAppProtectionPwdComplexity()
    {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity( String appProtectionPwdComplexity )
    {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    public String getAppProtectionMaxGracePeriod()
    {
        return appProtectionMaxGracePeriod;
    }

    public void setAppProtectionMaxGracePeriod( String appProtectionMaxGracePeriod )
    {
        this.appProtectionMaxGracePeriod = appProtectionMaxGracePeriod;
    }

    public Long getAppControlAppReputationSelected()
    {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected( Long appControlAppReputationSelected )
    {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    public AppReputation getAppControlAppReputation()
    {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation( AppReputation appControlAppReputation )
    {
        this.appControlAppReputation = appControlAppReputation;
    }

    public String getAppControlApp()
    {
        return appControlApp;
    }

    public void setAppControlApp( String appControlApp )
    {
        this.appControlApp = appControlApp;
    }

    public String getScepAlternativeSubjectType()
    {
        return scepAlternativeSubjectType;
    }
}

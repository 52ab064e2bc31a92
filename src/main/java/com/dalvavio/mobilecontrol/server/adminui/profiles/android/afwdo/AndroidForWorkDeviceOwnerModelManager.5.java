package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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
 * View-scoped JSF bean that edits the extended profile sections of an Android for Work device
 * owner profile, such as SCEP and kiosk mode, held in smcProfileContainer. It also supplies the
 * password policy selectables.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements
        Serializable,
        HasScepRenewalBean,
        PageTitle
{
    private static final Logger LOGGER = Logger.getLogger( AndroidForWorkDeviceOwnerModelManager.class );

    ////////////////////////////////////////////////////////////
    //
    // member variables
    //
    ////////////////////////////////////////////////////////////

    protected SmcProfileContainer smcProfileContainer;

    // Currently edited extended profile section, if available
    protected ProfileSectionExtended tmpProfileSectionExtended;

    // code policy selectables
    protected List<SelectItem> selectablePasswordType;

    protected List<SelectItem> selectablePasswordPolicyMinLength;

    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;

    protected List<SelectItem> selectablePasswordPolicyMinLetters;

    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;

    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;

    protected List<SelectItem> selectablePasswordPolicyMinNumeric;

    protected List<SelectItem> selectablePasswordPolicyMinSymbol;

    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;

    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;

    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;

    protected String scepAlternativeSubjectType;

    protected String scepCaCertificate;

    protected String scepChallenge;

    protected String scepCertificateAlias;

    protected String scepSubject;

    protected String scepKeySize;

    protected String scepUrl;

    protected String scepSubjectAltName;

    protected String scepSubjectAltNtUserName;

    protected boolean scepUseForKeyEncryption;

    protected boolean scepUseDigitalSignature;

    protected List<SelectItem> selectableAppsAndroid;

    protected SelectItem selectedApp;

    protected final Map<String, String> mapIdentifierToName = new HashMap<>();

    protected List<SelectItem> selectableKioskModeTypes;

    protected String kioskModeType;

    protected String kioskModeIdentifier;

    protected boolean kioskModeConfigured;

    protected boolean kioskAllowVolumeChange;

    protected boolean kioskDisableKeyguard;

    protected boolean kioskStayOnWhilePluggedIn;

    protected Long kioskModeSelectedAppGroup;

    protected AppReputation kioskModeAppReputation;

    protected boolean kioskEnableNotifications;

    ////////////////////////////////////////////////////////////
    //
    // Callbacks
    //
    ////////////////////////////////////////////////////////////

    /**
     * Saves the SCEP settings as an extended profile section.
     */
    public void onSaveScep()
    {
        LOGGER.debug("onSaveScep()");

        if ( null != scepSubject )
        {
            // The check is case-sensitive, and a null subject skips it entirely.
            if ( !scepSubject.contains( "CN=" ) )
            {
                Utilities.addGlobalMessageToContext( "config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR );
                return;
            }
        }

        // " - - - " is the placeholder entry of the CA selection and counts as no certificate
        // chosen.
        if ( StringUtils.isEmpty( scepCaCertificate ) || scepCaCertificate.equals( " - - - " ) )
        {
            // no CA certificate selected => report error
            Utilities.addErrorToComponent( "androidProfileForm:androidProfileCaCertSelect", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR );
            return;
        }
        else
        {
            if ( tmpProfileSectionExtended != null )
            {
                // existing section => recreate from existing one
                tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "scep", "1", tmpProfileSectionExtended.getUuid(), scepCertificateAlias ) );
            }
            else
            {
                tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "scep", "1", UUID.randomUUID().toString(), scepCertificateAlias ) );
            }

            // key type == RSA
            tmpProfileSectionExtended.addParameter( "keyType", "RSA" );

            tmpProfileSectionExtended.addParameter( "caAlias", scepCaCertificate );

            // Try to read the x.509 certificate, calculate the comparison hash
            // and add the hash and the certificate name to the section parameters
            try
            {
                // If no certificate section has a name matching the selected CA alias, the loop
                // ends without adding caFingerprint or name, and the save still goes ahead.
                for ( ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections() )
                {
                    if ( section.getType().equals( "certificate" ) )
                    {
                        String certName = section.getParameterValue( "name" );
                        if ( scepCaCertificate.equals( certName ) )
                        {
                            // A matching certificate section without a "value" parameter throws
                            // here, and the catch below reports that as an unreadable certificate.
                            String certValue = section.getParameter( "value" ).getValue();

                            tmpProfileSectionExtended.addParameter( "caFingerprint", calculateHash( certValue ) );
                            tmpProfileSectionExtended.addParameter( "name", certName );
                            break;
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                LOGGER.warn( "could not read x.509 certificate", e );
                Utilities.addGlobalMessageToContext( "x509_cert_not_readable", FacesMessage.SEVERITY_ERROR );
                return;
            }

            if ( scepSubject != null )
            {
                tmpProfileSectionExtended.addParameter( "subject", scepSubject );
            }
            if ( scepUrl != null )
            {
                tmpProfileSectionExtended.addParameter( "url", scepUrl );
            }
            if ( scepChallenge != null )
            {
                tmpProfileSectionExtended.addParameter( "challenge", scepChallenge );
            }
            if ( scepCertificateAlias != null )
            {
                tmpProfileSectionExtended.addParameter( "alias", scepCertificateAlias );
            }
            if ( scepKeySize != null )
            {
                tmpProfileSectionExtended.addParameter( "keySize", scepKeySize );
            }

            // Only rfc822, dns and uri map to an alternative-name parameter; other types add none.
            // The NT principal name is still added whenever it is non-null.
            if ( scepAlternativeSubjectType != null )
            {
                if ( "rfc822".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "rfc822Name", scepSubjectAltName );
                }
                else if ( "dns".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "dNSName", scepSubjectAltName );
                }
                else if ( "uri".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "uniformResourceIdentifier", scepSubjectAltName );
                }

                if ( scepSubjectAltNtUserName != null )
                {
                    tmpProfileSectionExtended.addParameter( "ntPrincipalName", scepSubjectAltNtUserName );
                }
            }

            if ( scepUseForKeyEncryption && scepUseDigitalSignature )
            {
                // keyUsage is a bit mask: 1 is digital signature, 4 is key encryption, so both
                // together give 1 | 4 = 5, and neither gives 0.
                tmpProfileSectionExtended.addParameter( "keyUsage", "5" );
            }
            else if ( scepUseForKeyEncryption )
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "4" );
            }
            else if ( scepUseDigitalSignature )
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "1" );
            }
            else
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "0" );
            }

            tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_scep" ) );
            tmpProfileSectionExtended.setDescription( scepCertificateAlias );
            tmpProfileSectionExtended.setDetails( scepUrl );

            smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

            // This is cleared so that the next SCEP edit without a loaded section creates a new
            // section with a fresh UUID.
            tmpProfileSectionExtended = null;

            changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
        }
    }

    /**
     * "-1" (none) and any unknown type always pass. Each check reports the same message and fails
     * only the branch for its own type.
     */
    protected boolean validateKioskMode()
    {
        boolean isValid = true;

        if ( "0".equals( kioskModeType ) && StringUtils.isBlank( kioskModeIdentifier ) )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }
        else if ( "1".equals( kioskModeType ) && selectedApp == null )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }
        else if ( "2".equals( kioskModeType ) && kioskModeSelectedAppGroup == null )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }

        return isValid;
    }

    private void initKioskModeSelectables()
    {
        selectableKioskModeTypes = new ArrayList<>();

        // These values are the kiosk type codes tested in validateKioskMode, onSaveKioskMode and
        // initKioskModeFromProfile: -1 none, 0 custom package, 1 app from list, 2 app group.
        selectableKioskModeTypes.add( new SelectItem( "-1", Utilities.getLocalizedMessage( "general_none" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "0", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectCustomApp" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "1", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectAppsFromList" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "2", Utilities.getLocalizedMessage( "config_android_editConfiguration_appControl_appGroup" ) ) );

        // The app list is built only when it is not already present, so repeated initialisation
        // reuses it for the life of the bean.
        if ( null == selectableAppsAndroid )
        {
            // Generate the list of available apps
            selectableAppsAndroid = Utilities.getListOfUniqueApps( deviceService, applicationService, null, OsPlatform.android, mapIdentifierToName, null );
        }
    }

    void initKioskModeFromProfile( final ProfileSectionExtended pse )
    {
        LOGGER.debug( "initKioskModeFromProfile()" );

        tmpProfileSectionExtended = pse;

        // A parameter that is absent leaves the current field value unchanged rather than
        // resetting it.
        if ( pse.getParameter( "kioskPackage" ) != null )
        {
            kioskModeIdentifier = pse.getParameterValue( "kioskPackage" );
        }
        if ( pse.getParameter( "kioskAllowVolumeChange" ) != null )
        {
            kioskAllowVolumeChange = Boolean.parseBoolean( pse.getParameterValue( "kioskAllowVolumeChange" ) );
        }
        if ( pse.getParameter( "kioskDisableKeyguard" ) != null )
        {
            kioskDisableKeyguard = Boolean.parseBoolean( pse.getParameterValue( "kioskDisableKeyguard" ) );
        }
        if ( pse.getParameter( "kioskStayOnWhilePluggedIn" ) != null )
        {
            kioskStayOnWhilePluggedIn = Boolean.parseBoolean( pse.getParameterValue( "kioskStayOnWhilePluggedIn" ) );
        }
        if ( pse.getParameter( "kioskEnableNotifications" ) != null )
        {
            kioskEnableNotifications = Boolean.parseBoolean( pse.getParameterValue( "kioskEnableNotifications" ) );
        }

        final String managedObjectProperty = "AppReputationIdAfwKioskMode";
        // kioskModeAppReputation is only reassigned when the profile property exists, so the group
        // id below may come from an earlier value of that field.
        if ( profile.getPropertyValue( managedObjectProperty ) != null )
        {
            kioskModeAppReputation = loadAppReputation( managedObjectProperty );
        }
        if ( kioskModeAppReputation != null )
        {
            kioskModeSelectedAppGroup = kioskModeAppReputation.getAppReputationId();
        }

        // The order decides the type when both are present: a stored package wins over an app
        // group. Type "1" is never derived, so an app picked from the list reloads as a custom
        // package "0".
        if ( kioskModeIdentifier != null )
        {
            kioskModeType = "0";
        } // custom
        else if ( kioskModeSelectedAppGroup != null )
        {
            kioskModeType = "2";
        } // app group
        else
        {
            kioskModeType = "-1";
        } // none

    }

    private void initKioskModeDefault()
    {
        LOGGER.debug( "initKioskModeDefault()" );

        // reset the kiosk mode settings to their defaults
        kioskModeIdentifier = null;
        // Only these fields are reset; the notification flag and the selected app group keep their
        // current values.
        kioskAllowVolumeChange = true;
        kioskDisableKeyguard = false;
        kioskStayOnWhilePluggedIn = true;
        kioskModeType = "-1";
    }

    public void onSaveKioskMode()
    {
        LOGGER.debug( "onSaveKioskMode()" );

        if ( !validateKioskMode() )
        {
            return;
        }

        // Create a 'new' extended profile section for the current profile
        if ( tmpProfileSectionExtended != null )
        {
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "kioskmode", "1", tmpProfileSectionExtended.getUuid(), "Kiosk mode Configuration" ) );
        }
        else
        {
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "kioskmode", "1", UUID.randomUUID().toString(), "Kiosk mode Configuration" ) );
        }

        final String managedObjectProperty = "AppReputationIdAfwKioskMode";
        // The app-group property is removed first and set again only for type "2" with a non-empty
        // group. Switching to another kiosk type therefore leaves no stale group id on the
        // profile.
        profile.removeProperty( managedObjectProperty );

        // Add the kiosk mode configuration data to the 'new' extended profile section
        if ( "0".equals( kioskModeType ) )
        {
            // validateKioskMode has already ensured this identifier is not blank, so trim() cannot
            // hit null here.
            tmpProfileSectionExtended.addParameter( "kioskPackage", kioskModeIdentifier.trim() );
        }
        else if ( "1".equals( kioskModeType ) )
        {
            // For type "1", validation guarantees that selectedApp is set.
            tmpProfileSectionExtended.addParameter( "kioskPackage", String.valueOf( selectedApp.getValue() ) );
        }
        else if ( "2".equals( kioskModeType ) )
        {
            kioskModeAppReputation = loadAppReputation( kioskModeSelectedAppGroup );
            final AppReputationListJson appRepListJson = loadAppReputationListJson( kioskModeAppReputation );

            // A missing or empty app group stores the section without any group entries and
            // without the profile property.
            if ( appRepListJson != null && !appRepListJson.getApps().isEmpty() )
            {
                profile.setProperty( managedObjectProperty, kioskModeSelectedAppGroup.toString() );

                try
                {
                    AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
                        appRepListJson,
                        tmpProfileSectionExtended,
                        "kioskAppGroup" );
                }
                catch ( final Exception e )
                {
                    LOGGER.error( "could not write app groups for kiosk mode to json", e );
                    Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
                    return;
                }
            }
        }
        tmpProfileSectionExtended.addParameter( "kioskAllowVolumeChange", String.valueOf( kioskAllowVolumeChange ) );
        tmpProfileSectionExtended.addParameter( "kioskDisableKeyguard", String.valueOf( kioskDisableKeyguard ) );
        tmpProfileSectionExtended.addParameter( "kioskStayOnWhilePluggedIn", String.valueOf( kioskStayOnWhilePluggedIn ) );
        tmpProfileSectionExtended.addParameter( "kioskEnableNotifications", String.valueOf( kioskEnableNotifications ) );

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalKioskMode" ) );

        // Only the package-based types get a description; the app-group type "2" and none "-1"
        // leave it unset.
        if ( "0".equals( kioskModeType ) )
        {
            tmpProfileSectionExtended.setDescription( kioskModeIdentifier.trim() );
        }
        else if ( "1".equals( kioskModeType ) )
        {
            tmpProfileSectionExtended.setDescription( String.valueOf( selectedApp.getValue() ) );
        }

        // Add the new extended profile section by replacing the currently edited extended profile section
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

        kioskModeConfigured = true;
        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Decodes a Base64 certificate and returns the SHA-256 of its encoding as lowercase hex, used
     * as the SCEP caFingerprint.
     */
    protected String calculateHash( final String certValue ) throws CertificateException
    {
        final byte[] decodedValue = Base64.decodeBase64( certValue );
        try ( final InputStream in = new ByteArrayInputStream( decodedValue ) )
        {
            final CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
            final X509Certificate cert = (X509Certificate) cf.generateCertificate( in );
            // The digest is taken over the DER encoding of the parsed certificate, not over the
            // decoded input bytes, so the input must parse as X.509 before any fingerprint exists.
            final byte[] result = DigestUtils.sha256( cert.getEncoded() );
            final StringBuilder sb = new StringBuilder();
            for ( int i = 0; i < result.length; i++ )
            {
                // Adding 0x100 lifts each unsigned byte into 256..511, which always has three hex
                // digits, and substring(1) drops the leading "1". This yields two lowercase digits
                // with zero padding: 0x0a gives 266, then "10a", then "0a"; 0xff gives 511, then
                // "1ff", then "ff". A SHA-256 digest of 32 bytes becomes 64 characters.
                sb.append( Integer.toString( ( result[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
            }
            return sb.toString();

        }
        catch ( final Exception e )
        {
            // Any failure while decoding, parsing or hashing reaches the caller as a
            // CertificateException; onSaveScep catches it and aborts the save.
            throw new CertificateException( "could not calculate certificate hash", e );
        }
    }

    protected void initCodeSelectables()
    {

        LOGGER.debug( "initCodeSelectables()" );

        // Initialize code type selectables
        selectablePasswordType = new ArrayList<>();
        // The list order sets the display order and differs from the numeric order of the stored
        // codes.
        selectablePasswordType.add( new SelectItem( "2", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAny" ) ) );
        selectablePasswordType.add( new SelectItem( "3", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAlphabetic" ) ) );
        selectablePasswordType.add( new SelectItem( "1", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typePin" ) ) );
        selectablePasswordType.add( new SelectItem( "0", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAlphanumeric" ) ) );
        selectablePasswordType.add( new SelectItem( "4", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeComplex" ) ) );

        // initialize code policy selectables
        selectablePasswordPolicyMinLength = new ArrayList<>();
        // Minimum length ranges from 4 to 16, which gives 13 entries.
        for ( int i = 4; i <= 16; i++ )
        {
            selectablePasswordPolicyMinLength.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        // Values are seconds, from 15 up to 3600 (one hour).
        selectablePasswordPolicyMaxInactivitiy = new ArrayList<>();
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "15", Utilities.getLocalizedMessage( "general_interval_15seconds" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "30", Utilities.getLocalizedMessage( "general_interval_30seconds" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "60", Utilities.getLocalizedMessage( "general_interval_1minute" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "120", Utilities.getLocalizedMessage( "general_interval_2minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "180", Utilities.getLocalizedMessage( "general_interval_3minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "240", Utilities.getLocalizedMessage( "general_interval_4minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "300", Utilities.getLocalizedMessage( "general_interval_5minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "600", Utilities.getLocalizedMessage( "general_interval_10minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "900", Utilities.getLocalizedMessage( "general_interval_15minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "1800", Utilities.getLocalizedMessage( "general_interval_30minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "3600", Utilities.getLocalizedMessage( "general_interval_1hour" ) ) );

        selectablePasswordPolicyMaxFailedAttempts = new ArrayList<>();
        // Maximum failed attempts range from 4 to 10.
        for ( int i = 4; i <= 10; i++ )
        {
            selectablePasswordPolicyMaxFailedAttempts.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        selectablePasswordPolicyMinLetters = new ArrayList<>();
        selectablePasswordPolicyMinHistoryLength = new ArrayList<>();
        for ( int i = 1; i <= 10; i++ )
        {
            selectablePasswordPolicyMinLetters.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
            selectablePasswordPolicyMinHistoryLength.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        selectablePasswordPolicyMinLowerCase = new ArrayList<>();
        selectablePasswordPolicyMinUpperCase = new ArrayList<>();
        // Upper case and non-letter start with a "0" entry labelled "--", while lower case,
        // numeric and symbol start at 1.
        selectablePasswordPolicyMinUpperCase.add( new SelectItem( "0", "--" ) );

        selectablePasswordPolicyMinNonLetter = new ArrayList<>();
        selectablePasswordPolicyMinNonLetter.add( new SelectItem( "0", "--" ) );

        selectablePasswordPolicyMinNumeric = new ArrayList<>();
        selectablePasswordPolicyMinSymbol = new ArrayList<>();
        for ( int i = 1; i <= 5; i++ )
        {
            final String val = String.valueOf( i );
            // The same SelectItem instance is shared by all five lists.
            final SelectItem item = new SelectItem( val, val );

            selectablePasswordPolicyMinLowerCase.add( item );
            selectablePasswordPolicyMinUpperCase.add( item );
            selectablePasswordPolicyMinNonLetter.add( item );
            selectablePasswordPolicyMinNumeric.add( item );
            selectablePasswordPolicyMinSymbol.add( item );
        }
    }

}

package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

@ViewScoped()
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle
{
    private static final Logger LOGGER = Logger.getLogger( AndroidForWorkDeviceOwnerModelManager.class );

    protected SmcProfileContainer smcProfileContainer;
    /**
     * One slot is shared by the wifi, VPN and certificate editors. Whichever init*FromProfile ran
     * last decides the UUID that onSaveWifi or onSaveVpn reuses, so only one section can be edited
     * at a time.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;
    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiPrivateKeyForEapTls;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    protected String wifiWepKeyIndex = "0";
    protected String wifiPasswordForEap;
    protected String wifiPassword;
    protected boolean showWifiEap = false;
    protected boolean showWifiCodeForPskAndWep = false;
    protected boolean showWifiPhase2 = false;
    protected boolean showPhase2ForEapPeap = false;
    protected List<SelectItem> wifiCaCertificates;

    protected List<SelectItem> selectableWifiSecurityTypes;
    protected List<SelectItem> selectableWifiPhase2AuthType;
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;
    protected boolean vpnConfigured;
    protected String vpnPackageName;
    protected boolean vpnLockdownEnabled;

    protected UploadedFile uploadedFile;
    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;
    protected String certificateContent;
    protected boolean showClientCertPasswordDialog;
    protected byte[] uploadedKeyStoreBytes;

    /**
     * These option values are the strings compared in initWifiFromProfile, onSaveWifi and
     * onChangeWifiSecurityType, and stored under "security". Renaming one breaks all of these
     * places.
     */
    protected void initWifiSelectables()
    {
        LOGGER.debug( "initWifiSelectables()" );
        selectableWifiSecurityTypes = new ArrayList<>();
        selectableWifiSecurityTypes.add( new SelectItem( "none", Utilities.getLocalizedMessage( "general_none" ) ) );
        selectableWifiSecurityTypes.add( new SelectItem( "wep", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_wep" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "psk", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_psk" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-peap", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-tls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-ttls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" )) );

        selectableWifiPhase2AuthType = new ArrayList<>();
        selectableWifiPhase2AuthType.add( new SelectItem( "PAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_pap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "CHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_chap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" )) );

        // The "none" entry here is what onSaveWifi turns into an absent "phase2" parameter for
        // PEAP.
        selectableWifiPhase2EapPeapAuthType = new ArrayList<>();
        selectableWifiPhase2EapPeapAuthType.add( new SelectItem( "none", Utilities.getLocalizedMessage( "general_none" )) );
        selectableWifiPhase2EapPeapAuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" )) );
    }

    /**
     * Resets only the wifi fields. tmpProfileSectionExtended is left as it is, so a following
     * onSaveWifi still reuses its UUID unless it was cleared.
     */
    protected void initWifiDefault()
    {
        LOGGER.debug( "initWifiDefault()" );
        wifiSSID = null;
        wifiPasswordEap = null;
        wifiAnonymousIdentity = null;
        wifiCaCertificate = null;
        wifiClientCertificate = null;
        wifiPhase2AuthType = null;
        wifiPrivateKeyForEapTls = null;
        wifiSecurityType = null;
        wifiUserIdentityForEap = null;
        wifiWepKeyIndex = null;
        wifiPasswordForEap = null;
        wifiPassword = null;
        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;
        wifiCaCertificates = null;
    }

    /**
     * Parameters missing from pse leave the current field values untouched, so leftovers from an
     * earlier edit survive unless initWifiDefault ran first.
     */
    protected void initWifiFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initWifiFromProfile()" );
        tmpProfileSectionExtended = pse;
        if ( tmpProfileSectionExtended.getParameter( "ssid" ) != null )
            wifiSSID = tmpProfileSectionExtended.getParameterValue( "ssid" );
        if ( tmpProfileSectionExtended.getParameter( "security" ) != null )
            wifiSecurityType = tmpProfileSectionExtended.getParameterValue( "security" );

        // wifiSecurityType must be non-null here. After initWifiDefault it is null unless pse
        // carries "security".
        if ( wifiSecurityType.equals( "psk" ) )
        {
            if ( tmpProfileSectionExtended.getParameter( "psk" ) != null )
                wifiPassword = tmpProfileSectionExtended.getParameterValue( "psk" );
            showWifiCodeForPskAndWep = true;
        }
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            if ( tmpProfileSectionExtended.getParameter( "wepKey1" ) != null )
                wifiPassword = tmpProfileSectionExtended.getParameterValue( "wepKey1" );
            showWifiCodeForPskAndWep = true;
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            // Both phase-2 flags are cleared first, so only the branch below for the actual type
            // can turn one on.
            showWifiEap = true;
            showWifiPhase2 = false;
            showPhase2ForEapPeap = false;
            if ( tmpProfileSectionExtended.getParameter( "userIdentity" ) != null )
                wifiUserIdentityForEap = tmpProfileSectionExtended.getParameterValue( "userIdentity" );
            if ( tmpProfileSectionExtended.getParameter( "anonymousIdentity" ) != null )
                wifiAnonymousIdentity = tmpProfileSectionExtended.getParameterValue( "anonymousIdentity" );
            if ( tmpProfileSectionExtended.getParameter( "clientCertification" ) != null )
                wifiClientCertificate = tmpProfileSectionExtended.getParameterValue( "clientCertification" );
            if ( tmpProfileSectionExtended.getParameter( "caCertificate" ) != null )
                wifiCaCertificate = tmpProfileSectionExtended.getParameterValue( "caCertificate" );

            if ( wifiSecurityType.equals( "eap-tls" ) )
            {
                if ( tmpProfileSectionExtended.getParameter( "privateKey" ) != null )
                    wifiPasswordEap = tmpProfileSectionExtended.getParameterValue( "privateKey" );
            }
            else if ( wifiSecurityType.equals( "eap-ttls" ) )
            {
                if ( tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue( "phase2" );
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
                showWifiPhase2 = true;
            }
            else if ( wifiSecurityType.equals( "eap-peap" ) )
            {
                if ( tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue( "phase2" );
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
                showPhase2ForEapPeap = true;
            }
            else
            {
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
            }
        }
    }

    public void onSaveWifi()
    {
        LOGGER.debug( "onSaveWifi()" );
        // A fresh section is built on every save, so parameters of the earlier security type are
        // not carried over. The UUID of the section being edited is kept, and a new one is drawn
        // only when no section is being edited.
        if ( tmpProfileSectionExtended != null )
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "wifi", "1", tmpProfileSectionExtended.getUuid(), wifiSSID ) );
        else
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "wifi", "1", UUID.randomUUID().toString(), wifiSSID ) );

        tmpProfileSectionExtended.addParameter( "ssid",                 wifiSSID );
        tmpProfileSectionExtended.addParameter( "security",             wifiSecurityType );

        if ( wifiSecurityType.equals( "psk" ) )
            tmpProfileSectionExtended.addParameter( "psk", wifiPassword );
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            // The key id is fixed at 0 and the key goes into "wepKey1", which is the parameter
            // initWifiFromProfile reads back.
            tmpProfileSectionExtended.addParameter( "wepKeyId", "0" );
            tmpProfileSectionExtended.addParameter( "wepKey1", wifiPassword );
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            tmpProfileSectionExtended.addParameter( "userIdentity",         wifiUserIdentityForEap );
            tmpProfileSectionExtended.addParameter( "anonymousIdentity",    wifiAnonymousIdentity );

            // An empty selection and the " - - - " entry both count as no client certificate. When
            // isEAPTLS() is true and there is no certificate, the method returns before the
            // container is updated and before the page changes. tmpProfileSectionExtended is then
            // left holding the partly built section.
            if ( StringUtils.isNotEmpty( wifiClientCertificate ) && !" - - - ".equals( wifiClientCertificate ) )
                tmpProfileSectionExtended.addParameter( "clientCertification",  wifiClientCertificate );
            else if ( isEAPTLS() )
                return;

            if ( StringUtils.isNotEmpty( wifiCaCertificate ) && !" - - - ".equals( wifiCaCertificate ) )
                tmpProfileSectionExtended.addParameter( "caCertificate", wifiCaCertificate );

            if ( wifiSecurityType.equals( "eap-tls" ) )
                tmpProfileSectionExtended.addParameter( "privateKey",   wifiPasswordForEap );
            else if ( wifiSecurityType.equals( "eap-ttls" ) )
            {
                tmpProfileSectionExtended.addParameter( "phase2", wifiPhase2AuthType );
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
            }
            else if ( wifiSecurityType.equals( "eap-peap" ) )
            {
                // PEAP with phase 2 "none" stores no "phase2" parameter at all, rather than the
                // text "none".
                if ( !"none".equals( wifiPhase2AuthType ) )
                    tmpProfileSectionExtended.addParameter( "phase2", wifiPhase2AuthType );
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
            }
            else
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
        }

        // Needs initWifiSelectables to have run. If no item matches, securityType stays "" and the
        // details end in the label plus a space.
        String securityType = "";
        for ( SelectItem item : selectableWifiSecurityTypes )
        {
            if ( item.getValue().equals( wifiSecurityType ) )
            {
                if ( item.getValue().equals( "eap-peap" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");
                else if ( item.getValue().equals( "eap-tls" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");
                else if ( item.getValue().equals( "eap-ttls" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                else
                    securityType = item.getLabel();
                break;
            }
        }

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
        tmpProfileSectionExtended.setDescription( wifiSSID );
        tmpProfileSectionExtended.setDetails( Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );
        
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );
        // Clearing this makes the next onSaveWifi or onSaveVpn without a prior init*FromProfile
        // call draw a new UUID instead of reusing this one.
        tmpProfileSectionExtended = null;

        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    public void onChangeWifiSecurityType( ValueChangeEvent event )
    {
        LOGGER.debug( "onChangeWifiSecurityType()" );
        String newValue = (String) event.getNewValue();

        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;

        // Every EAP value contains "eap". "ttls" is tested before "eap-peap", and psk and wep fall
        // through to the password field. newValue must not be null.
        if ( newValue.contains( "eap" ) )
        {
            showWifiEap = true;
            if ( newValue.contains( "ttls" ) )
                showWifiPhase2 = true;
            else if ( newValue.contains( "eap-peap" ) )
                showPhase2ForEapPeap = true;
        }
        else if ( !"none".equals( newValue ) )
            showWifiCodeForPskAndWep = true;
    }

    public void initVpnDefault()
    {
        vpnPackageName = null;
        vpnLockdownEnabled = false;
    }

    public void initVpnFromProfile( ProfileSectionExtended pse )
    {
        tmpProfileSectionExtended = pse;
        if ( tmpProfileSectionExtended.getParameter( "vpn_package_name" ) != null )
            vpnPackageName = tmpProfileSectionExtended.getParameterValue( "vpn_package_name" );

        // When the parameter is absent, the value stays whatever it was, false after
        // initVpnDefault.
        if ( tmpProfileSectionExtended.getParameter( "vpn_lockdown_enabled" ) != null )
            vpnLockdownEnabled = BooleanParser.isValueTrue( tmpProfileSectionExtended.getParameterValue( "vpn_lockdown_enabled" ) );
    }

    public void onSaveVpn()
    {
        LOGGER.debug( "onSaveVpn()" );
        // Every VPN section gets this same fixed name, unlike wifi, whose name is the SSID.
        String name = "SMC AFW VPN";
        if ( tmpProfileSectionExtended != null )
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "afw_vpn", "1", tmpProfileSectionExtended.getUuid(), name ) );
        else
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "afw_vpn", "1", UUID.randomUUID().toString(), name ) );

        tmpProfileSectionExtended.addParameter( "vpn_package_name",      vpnPackageName );
        // The flag is stored as text, and initVpnFromProfile reads it back with
        // BooleanParser.isValueTrue.
        tmpProfileSectionExtended.addParameter( "vpn_lockdown_enabled",  BooleanParser.parseStringText( vpnLockdownEnabled ) );

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalVpn" ) );
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );
        tmpProfileSectionExtended = null;
        // Only set here, so it becomes true after the first VPN save in this view.
        vpnConfigured = true;

        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    protected void initCertificateDefault()
    {
        LOGGER.debug( "initCertificateDefault()" );
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;
    }

    protected void initCertificateFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initCertificateFromProfile()" );
        tmpProfileSectionExtended = pse;
        // oldCertName keeps the name as loaded, so it stays available after certificateName is
        // edited.
        if ( tmpProfileSectionExtended.getParameter( "name" ) != null )
        {
            certificateName = tmpProfileSectionExtended.getParameterValue( "name" );
            oldCertName     = tmpProfileSectionExtended.getParameterValue( "name" );
        }
        if ( tmpProfileSectionExtended.getParameter( "value" ) != null )
            certificateContent = tmpProfileSectionExtended.getParameterValue( "value" );
        if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
        {
            certificatePassword = tmpProfileSectionExtended.getParameterValue( "password" );
            // The temporary copy starts equal to the stored password, so an untouched dialog
            // leaves the password unchanged.
            tmpCertificatePassword = certificatePassword;
        }
    }

    /**
     * isRootCert selects the path. Root certificates are parsed and stored as Base64 DER with a
     * name taken from the subject. Anything else is kept as raw bytes for the password dialog.
     * Failures are reported as a global faces message, never thrown.
     */
    protected void uploadCertificate( boolean isRootCert, FileUploadEvent event )
    {
        LOGGER.debug( "onUploadCertificate()" );
        try
        {
            uploadedFile = event.getFile();
            if ( null == uploadedFile )
                return;

            // An empty upload is rejected before any parsing.
            if ( uploadedFile.getSize() == 0 )
            {
                Utilities.addGlobalMessageToContext( "file_size_0", FacesMessage.SEVERITY_ERROR );
                return;
            }
            String filename = uploadedFile.getFileName();
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");
            String contentType = uploadedFile.getContentType();

            if ( org.apache.commons.lang3.StringUtils.isEmpty( contentType ) )
                contentType = "application/octet-stream";

            InputStream in = null;
            try
            {
                in = new BufferedInputStream( uploadedFile.getInputStream());
                if ( isRootCert )
                {
                    try
                    {
                        // The certificate is re-encoded, so PEM and DER uploads of the same
                        // certificate end up as the same Base64 DER content.
                        CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
                        X509Certificate cert = (X509Certificate) cf.generateCertificate( in );
                        uploadedKeyStoreBytes = cert.getEncoded();
                        String subjectDn = cert.getSubjectX500Principal().toString();
                        // filter control characters
                        subjectDn = subjectDn.replaceAll( "[\\p{Cntrl}]", "" );
                        // The display name is capped. A 75-character DN becomes its first 60
                        // characters plus "...", 63 in all. A DN of exactly 60 characters also
                        // gets "..." appended.
                        if ( subjectDn.length() >= 60 )
                            certificateName = subjectDn.substring( 0, 60 ) + "...";
                        else
                            certificateName = subjectDn;
                        certificateContent = Base64.encodeBase64String( uploadedKeyStoreBytes );
                    }
                    catch ( Exception e )
                    {
                        LOGGER.warn( "could not read x.509 certificate", e );
                        Utilities.addGlobalMessageToContext( "x509_cert_not_readable", FacesMessage.SEVERITY_ERROR );
                        // Clearing both values keeps a failed upload from leaving the name or
                        // content of an earlier upload in place.
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }
                }
                else
                {
                    // Non-root uploads are kept as raw bytes. Name and content are not set here,
                    // and the password dialog is opened to continue.
                    uploadedKeyStoreBytes = IOUtils.toByteArray( in );
                    showClientCertPasswordDialog = true;
                }
            }
            finally
            {
                // Runs on every path, including the early return after a parse failure. The upload
                // is dropped and the stream is closed either way.
                uploadedFile = null;
                if ( null != in )
                    IOUtils.closeQuietly( in );
            }
        }
        catch ( Exception e )
        {
            LOGGER.error( "could not upload certificate", e );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }
    }

}

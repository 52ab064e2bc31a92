/*
 * A view-scoped JSF bean behind the iOS client settings page. It loads two boolean customer
 * properties and the currently configured trustful signing keystore, lets the user upload a
 * replacement keystore or mark the current one for removal, and writes the result on save. A new
 * keystore passes through three requests: the upload stores its raw bytes and opens a password
 * dialog, the confirm step parses and validates it, and the save writes it. Because these steps
 * share the byte array, the password copy and the pending flags, their order matters. Each of
 * these steps checks permissions again before acting.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.KeystoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

@Named(value = "iosClientSettingsBean")
@ViewScoped
public class IosClientSettingsBean extends AbstractSettingsBean implements Serializable
{
    private static final long serialVersionUID = 5096165261449413123L;

    private static final Logger LOGGER = Logger.getLogger( IosClientSettingsBean.class );

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    /**
     * Form-bound value of the customer property "native.ios.activationLockBypassEnabled". It is
     * loaded in init and written back on save only if the user holds the matching right.
     */
    private boolean nativeIosActivationLockBypassEnabled;

    private boolean nativeIosSyncDeviceNameEnabled;

    /**
     * Keystore content as raw bytes, either re-serialised from the configured keystore or taken
     * from an uploaded file. KeystoreTools parses it, save Base64-encodes it, and it is set to
     * null when a certificate is rejected.
     */
    byte[] trustfulSigningKeystoreBytes;

    private String trustfulSigningKeystorePassword;

    /**
     * Char copy of the uploaded keystore's password. It is kept until save writes it to
     * configuration and then cleared with clearCharArrays, and it is also cleared when validation
     * fails.
     */
    char[] trustfulSigningKeystorePasswordUpload;

    private boolean showTrustfulSigningKeystorePasswordDialog;

    private boolean showCertificateDetails;

    /**
     * Set when the configured keystore's validity end lies in the past. Only a successful
     * validation of an upload resets it to false.
     */
    private boolean trustfulSigningKeystoreValidToExpired;

    private Date trustfulSigningKeystoreValidTo;

    private String trustfulSigningKeystoreSubject;

    private String trustfulSigningKeystoreFingerprint;

    /**
     * Pending-save flag, set to true only after a confirmed, valid upload. It makes
     * onSaveIosSettings write the keystore, password and expiry date, and it is reset at the end
     * of a completed save.
     */
    boolean saveTrustfulSigningKeystore;

    /**
     * Pending-removal flag set by onRemoveTrustfulSigningKeystore. Every confirm of the password
     * dialog clears it, and on save a pending upload takes precedence over it.
     */
    boolean removeKeystoreOnSave;

    @Override
    @PostConstruct
    public void init()
    {
        LOGGER.debug( "init()" );

        super.init();

        this.nativeIosActivationLockBypassEnabled = customerProvider.getPropertyValueAsBoolean( "native.ios.activationLockBypassEnabled" );
        this.nativeIosSyncDeviceNameEnabled = customerProvider.getPropertyValueAsBoolean( "native.ios.syncDeviceNameEnabled" );

        // Loads the stored keystore's details so the first render can show its subject,
        // fingerprint and expiry.
        refreshTrustfulSigningKeystore();
    }

    /**
     * Serialises the configured keystore back into bytes with its own password, so the same
     * KeystoreTools parsing used for uploads can read its details. If either the keystore or the
     * password is absent, the details panel is hidden and the bytes are left unchanged. It is also
     * used to restore the displayed state after a failed upload.
     */
    void refreshTrustfulSigningKeystore()
    {
        try
        {
            final KeyStore trustSigningKeystore = mdmSystemConfig.getCoreTrustfulSigningKeyStore();

            final char[] password = mdmSystemConfig.getCoreTrustfulSigningKeyStorePassword();

            if ( trustSigningKeystore != null && password != null )
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                trustSigningKeystore.store( out, password );

                this.trustfulSigningKeystoreBytes = out.toByteArray();
		
                readPropertiesFromKeystore( password );

                // Compares the current time with the expiry just filled in by
                // readPropertiesFromKeystore. For example, an expiry of 1000 ms with a current
                // time of 2000 ms sets the flag. This method never clears the flag.
                if( System.currentTimeMillis() > trustfulSigningKeystoreValidTo.getTime() )
                {
                    this.trustfulSigningKeystoreValidToExpired = true;
                }

                setShowCertificateDetails( true );
            }
            else
            {
                setShowCertificateDetails( false );
            }
        }
        catch ( KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e )
        {
            LOGGER.error( "Could not load trustful signing keystore" );
            // The stack trace goes only to debug level, and the user sees a generic error message.
            LOGGER.debug( e );

            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }
    }

    /**
     * Stores the uploaded file's bytes without parsing them, because parsing needs the password
     * that the dialog opened here collects. A null file is only logged and an empty file is
     * reported to the user; in both cases the earlier bytes stay.
     */
    public void onUploadTrustfulSigningKeystore( FileUploadEvent event )
    {
        if( !checkUpdateTrustfulSigningKeystore( false ) )
        {
            return;
        }

        UploadedFile uploadedAPNSKeystoreFile = event.getFile();

        if( uploadedAPNSKeystoreFile == null )
        {
            IosClientSettingsBean.LOGGER.error( "onUploadAPNSKeystore() - uploadedFile is null" );
            return;
        }

        if( uploadedAPNSKeystoreFile.getSize() == 0 )
        {
            Utilities.addGlobalMessageToContext( "file_size_0", FacesMessage.SEVERITY_ERROR );
            return;
        }

        // The new bytes replace the current ones at once. Cancelling the dialog only closes it and
        // leaves these bytes in place.
        try( InputStream in = event.getFile().getInputStream() )
        {
            this.trustfulSigningKeystoreBytes = IOUtils.toByteArray( in );

            setShowTrustfulSigningKeystorePasswordDialog( true );
        }
        catch( IOException e )
        {
            ExceptionConstants.handleKnownException( LOGGER, e, "Failed to read uploaded bytes" );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }
    }

    /**
     * Parses the certificate details first, which throws KeyStoreException on a wrong password or
     * unreadable data, then checks that the certificate can sign and has not expired. On any
     * failure the configured keystore is reloaded and the pending save is dropped. The finally
     * block clears a pending removal and closes the dialog in every outcome.
     */
    public void onConfirmTrustfulSigningKeystorePasswordDialog()
    {
        if( !checkUpdateTrustfulSigningKeystore( false ) )
        {
            return;
        }

        try
        {
            // The password is copied into a char array so it can be wiped after use.
            this.trustfulSigningKeystorePasswordUpload = trustfulSigningKeystorePassword.toCharArray();

            readPropertiesFromKeystore( trustfulSigningKeystorePasswordUpload );

            if( !isTrustfulSigningKeystoreValid( trustfulSigningKeystorePasswordUpload ) )
            {
                // A rejected certificate has left the bytes null; refreshing restores the
                // configured keystore's bytes and details when one exists.
                refreshTrustfulSigningKeystore();

                CommonUtilities.clearCharArrays( trustfulSigningKeystorePasswordUpload );

                saveTrustfulSigningKeystore = false;
            }
            else
            {
                setShowCertificateDetails( true );

                saveTrustfulSigningKeystore = true;

                // Nothing is persisted yet; the info message asks the user to save.
                Utilities.addGlobalMessageToContext( "new_value_set_please_save", FacesMessage.SEVERITY_INFO );
            }
        }
        catch ( KeyStoreException e )
        {
            refreshTrustfulSigningKeystore();
            saveTrustfulSigningKeystore = false;
            Utilities.addGlobalMessageToContext( "user_settings_trustful_signing_certificate_upload_error", FacesMessage.SEVERITY_ERROR );

            LOGGER.error( "Could not read keystore" );
            LOGGER.debug( e );

            // The details panel is hidden even if the refresh above had shown the configured
            // keystore.
            setShowCertificateDetails( false );
        }
        finally
        {
            removeKeystoreOnSave = false;
            setShowTrustfulSigningKeystorePasswordDialog( false );
        }
    }

    /**
     * Parses trustfulSigningKeystoreBytes with the given password and overwrites the displayed
     * expiry, subject and SHA-256 fingerprint. The bytes must be set before the call, and if the
     * KeystoreTools constructor throws, the fields keep their previous values.
     */
    void readPropertiesFromKeystore( char[] password ) throws KeyStoreException
    {
        final KeystoreTools keystoreTools = new KeystoreTools( trustfulSigningKeystoreBytes, password );

        this.trustfulSigningKeystoreValidTo = keystoreTools.getValidTo();
        this.trustfulSigningKeystoreSubject = keystoreTools.getSubject();
        this.trustfulSigningKeystoreFingerprint = keystoreTools.getSha256Fingerprint();
    }

    /**
     * Returns false with an error message when the certificate cannot sign or has expired; in both
     * cases it drops the bytes and clears the passed array, which the caller shares as
     * trustfulSigningKeystorePasswordUpload. A KeyStoreException is only logged and leaves the
     * bytes as they are. Only the success path resets the expired flag.
     */
    boolean isTrustfulSigningKeystoreValid( char[] password )
    {
        try
        {
            final KeystoreTools keystoreTools = new KeystoreTools( trustfulSigningKeystoreBytes, password );

            if( !keystoreTools.isDigitalSignatureCapable() )
            {
                this.trustfulSigningKeystoreBytes = null;

                CommonUtilities.clearCharArrays( password );

                Utilities.addGlobalMessageToContext( "user_settings_trustful_signing_certificate_not_signatureCapable", FacesMessage.SEVERITY_ERROR );

                return false;
            }

            // The expiry is checked at the moment of confirmation, so a certificate whose end lies
            // one second in the past is rejected.
            if( System.currentTimeMillis() > keystoreTools.getValidTo().getTime() )
            {
                this.trustfulSigningKeystoreBytes = null;

                CommonUtilities.clearCharArrays( password );

                Utilities.addGlobalMessageToContext( "user_settings_trustful_signing_certificate_expired", FacesMessage.SEVERITY_ERROR );

                return false;
            }
        }
        catch (  KeyStoreException e )
        {
            LOGGER.error( e.getMessage() );
            LOGGER.debug( e );

            return false;
        }

        this.trustfulSigningKeystoreValidToExpired = false;

        return true;
    }

    public void onCancelTrustfulSigningKeystorePasswordDialog()
    {
        setShowTrustfulSigningKeystorePasswordDialog( false );
    }

    /**
     * Only marks the keystore for removal and cancels any pending upload save. The configuration
     * is unchanged until onSaveIosSettings runs, and the bytes are kept.
     */
    public void onRemoveTrustfulSigningKeystore()
    {
        this.removeKeystoreOnSave = true;

        this.saveTrustfulSigningKeystore = false;

        this.showCertificateDetails = false;

        Utilities.addGlobalMessageToContext( "new_value_set_please_save", FacesMessage.SEVERITY_INFO );
    }

    /**
     * Combines the right check with tab visibility. Passing true only returns the result for
     * rendering; passing false also calls SecurityUtilities.rejectRequest when the check fails.
     */
    public boolean checkUpdateIosNativeSettingsSyncDeviceName( boolean methodCallByUi )
    {
        boolean status = SecurityUtilities.hasUserSufficientRights( "UPDATE_IOS_SYNC_DEVICE_NAME_SETTINGS" ) && checkShowIosClientTab();

        if( !status && !methodCallByUi )
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Editing is allowed if either right holds. Both checks are called with true, so this method
     * never calls rejectRequest, whatever its argument.
     */
    public boolean checkUpdateIosClientTab( boolean methodCallByUi )
    {
        return this.checkUpdateIosNativeSettings( true ) || this.checkUpdateIosNativeSettingsSyncDeviceName( true );
    }

    public boolean checkShowIosClientTab()
    {
        return userBean.isSmcAvailable() && isPlatformIosAvailable() && isPlatformIos();
    }

    public boolean checkUpdateIosNativeSettings( boolean methodCallByUi )
    {
        boolean status = SecurityUtilities.hasUserSufficientRights( "UPDATE_ACTIVATION_LOCK_BYPASS_SETTINGS" ) && checkShowIosClientTab();

        if( !status && !methodCallByUi )
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Keystore editing is possible only when isMtaInMtaCustomer is true and isSmcInCloud is false.
     * Outside that case it returns false without calling rejectRequest, even when the argument is
     * false; otherwise it uses the activation-lock-bypass right check.
     */
    public boolean checkUpdateTrustfulSigningKeystore( boolean methodCallByUi )
    {
        if ( userBean.isMtaInMtaCustomer() && !userBean.isSmcInCloud() )
        {
            return checkUpdateIosNativeSettings( methodCallByUi );
        }
        return false;
    }

    /**
     * Writes the keystore changes to system configuration before the customer properties. Because
     * of the else-if, an upload wins over a removal.
     */
    public void onSaveIosSettings()
    {
        LOGGER.debug( "onSaveIosSettings()" );

        if( !checkUpdateIosClientTab( false ) )
        {
            return;
        }

        if( saveTrustfulSigningKeystore )
        {
            if( !checkUpdateTrustfulSigningKeystore( false ) )
            {
                // If the right is lost between confirm and save, the password is wiped and the
                // pending save is dropped.
                CommonUtilities.clearCharArrays( this.trustfulSigningKeystorePasswordUpload );

                saveTrustfulSigningKeystore = false;

                return;
            }

            // The password is stored as a String and the keystore as Base64 text; both writes pass
            // "system" as the third argument.
            this.mdmSystemConfig.setConfiguration( "config.trustful.signing.keystorePassword", new String( trustfulSigningKeystorePasswordUpload ), "system" );
            this.mdmSystemConfig.setConfiguration( "config.trustful.signing.keystore", new String( Base64.encodeBase64( trustfulSigningKeystoreBytes ), StandardCharsets.UTF_8 ), "system" );

            CommonUtilities.clearCharArrays( this.trustfulSigningKeystorePasswordUpload );
        }
        else if( removeKeystoreOnSave )
        {
            if ( !checkUpdateTrustfulSigningKeystore( false ) )
            {
                return;
            }
            // Removal writes empty strings for both configuration keys.
            this.mdmSystemConfig.setConfiguration( "config.trustful.signing.keystore", "", "system" );
            this.mdmSystemConfig.setConfiguration( "config.trustful.signing.keystorePassword", "", "system" );
        }

        // The callback applies changes to the customer. Inside it the checks run with true, so a
        // missing right only skips that property.
        customerProvider.save( customer ->
        {
            if ( checkUpdateIosNativeSettings( true ) )
            {
                customer.setProperty( "native.ios.activationLockBypassEnabled", BooleanParser.parseStringNumber( nativeIosActivationLockBypassEnabled ) );
            }
            if ( checkUpdateIosNativeSettingsSyncDeviceName( true ) )
            {
                customer.setProperty( "native.ios.syncDeviceNameEnabled", BooleanParser.parseStringNumber( nativeIosSyncDeviceNameEnabled ) );
            }
            if( saveTrustfulSigningKeystore )
            {
                // Stores the expiry set at confirm time as epoch milliseconds; for example,
                // getTime() 86400000 becomes the string "86400000".
                customer.setProperty( "TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE", String.valueOf( this.trustfulSigningKeystoreValidTo.getTime() ) );
            }
            if( removeKeystoreOnSave )
            {
                customer.deleteProperty( "TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE" );
            }
        } );

        // Resetting the flag stops a later save from writing the keystore again, since the
        // password array has already been cleared.
        saveTrustfulSigningKeystore = false;
    }

    public boolean isNativeIosActivationLockBypassEnabled()
    {
        return nativeIosActivationLockBypassEnabled;
    }

    public void setNativeIosActivationLockBypassEnabled( boolean nativeIosActivationLockBypassEnabled )
    {
        this.nativeIosActivationLockBypassEnabled = nativeIosActivationLockBypassEnabled;
    }

    public boolean isNativeIosSyncDeviceNameEnabled()
    {
        return nativeIosSyncDeviceNameEnabled;
    }

    public void setNativeIosSyncDeviceNameEnabled( boolean nativeIosSyncDeviceNameEnabled )
    {
        this.nativeIosSyncDeviceNameEnabled = nativeIosSyncDeviceNameEnabled;
    }

    public boolean isTrustfulSigningKeystoreValidToExpired()
    {
        return trustfulSigningKeystoreValidToExpired;
    }

    public void setTrustfulSigningKeystoreValidToExpired( boolean trustfulSigningKeystoreValidToExpired )
    {
        this.trustfulSigningKeystoreValidToExpired = trustfulSigningKeystoreValidToExpired;
    }

    public Date getTrustfulSigningKeystoreValidTo()
    {
        return trustfulSigningKeystoreValidTo;
    }

    public void setTrustfulSigningKeystoreValidTo( Date trustfulSigningKeystoreValidTo )
    {
        this.trustfulSigningKeystoreValidTo = trustfulSigningKeystoreValidTo;
    }

    /**
     * Dialog-bound password string. Unlike the char copy, it keeps its value after confirm.
     */
    public String getTrustfulSigningKeystorePassword()
    {
        return trustfulSigningKeystorePassword;
    }

    public void setTrustfulSigningKeystorePassword( String trustfulSigningKeystorePassword )
    {
        this.trustfulSigningKeystorePassword = trustfulSigningKeystorePassword;
    }

    public String getTrustfulSigningKeystoreSubject()
    {
        return trustfulSigningKeystoreSubject;
    }

    public void setTrustfulSigningKeystoreSubject( String trustfulSigningKeystoreSubject )
    {
        this.trustfulSigningKeystoreSubject = trustfulSigningKeystoreSubject;
    }

    public String getTrustfulSigningKeystoreFingerprint()
    {
        return trustfulSigningKeystoreFingerprint;
    }

    public void setTrustfulSigningKeystoreFingerprint( String trustfulSigningKeystoreFingerprint )
    {
        this.trustfulSigningKeystoreFingerprint = trustfulSigningKeystoreFingerprint;
    }

    public boolean isShowTrustfulSigningKeystorePasswordDialog()
    {
        return showTrustfulSigningKeystorePasswordDialog;
    }

    public void setShowTrustfulSigningKeystorePasswordDialog( boolean showTrustfulSigningKeystorePasswordDialog )
    {
        this.showTrustfulSigningKeystorePasswordDialog = showTrustfulSigningKeystorePasswordDialog;
    }

    public boolean isShowCertificateDetails()
    {
        return showCertificateDetails;
    }

    public void setShowCertificateDetails( boolean showCertificateDetails )
    {
        this.showCertificateDetails = showCertificateDetails;
    }
}

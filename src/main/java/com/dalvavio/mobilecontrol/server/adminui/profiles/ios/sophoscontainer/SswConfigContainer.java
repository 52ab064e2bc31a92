/*
 * Keeps the admin UI's editable copy of an iOS container configuration. It holds one provider list
 * inside config and a field for each provider, and after setConfig or initPolicyDefault each field
 * points at the same object that sits in that list. The constructor copies a given configuration
 * through setConfig, and initPolicyDefault instead builds a fresh twelve-entry default list. Ajax
 * handlers clear a provider's dependent flags when it is disabled. Egnyte and the three WebDAV
 * providers are edited in a dialog through tmpProvider, providerToSave and showProviderDialog: an
 * onEdit method opens it, and onApplyProvider or onCancelEditProvider closes it.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration.ProviderData;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration.ProviderDataIdentifier;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.ios.SswConfigurationIos;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections4.CollectionUtils;

public class SswConfigContainer
{
   /**
    * container for configuration data of secure dalvavio container
    */
   private SswConfigurationIos                                config;
   /**
    * Set only by the constructor, when a non-null configuration was passed in, or through
    * setConfigured. Neither setConfig nor initPolicyDefault changes it.
    */
   private boolean                                            configured;
   /**
    * Built once by initPolicySelectables in the constructor. Each item's value is an Integer
    * length and its label is a localized message.
    */
   private List< SelectItem >                                 selectableKeyringPassphraseComplexity;

   /**
    * data for each data provider
    */
   private SswConfiguration.ProviderData                      providerSecure;
   /**
    * Each field below holds the same object as the matching entry in config.getProviders() once
    * setConfig or initPolicyDefault has run, so the handlers' edits change the configuration's
    * list. initProvidersOnLoad placeholders are the exception, because they are never added to the
    * list.
    */
   private SswConfiguration.ProviderData                      providerLocal;
   private SswConfiguration.ProviderData                      providerDropbox;
   private SswConfiguration.ProviderData                      providerGoogleDrive;
   private SswConfiguration.ProviderData                      providerMediacenter;
   private SswConfiguration.ProviderData                      providerOnedrive;
   private SswConfiguration.ProviderData                      providerDocuments;
   private SswConfiguration.ProviderData                      providerBox;
   private SswConfiguration.ProviderData                      providerEgnyte;
   /**
    * Exposed only through its getter and setter. Nothing in this class sets it.
    */
   private boolean                                            providerEgnyteError;

   private SswConfiguration.ProviderData                      providerWebdav1;
   private boolean                                            providerWebdav1Error;

   private SswConfiguration.ProviderData                      providerWebdav2;
   private boolean                                            providerWebdav2Error;

   private SswConfiguration.ProviderData                      providerWebdav3;
   private boolean                                            providerWebdav3Error;

   /**
    * temporary data for WebDAV and Egnyte provider
    */
   private SswConfiguration.ProviderData                      tmpProvider             = new SswConfiguration.ProviderData();
   /**
    * True from an onEdit method until onApplyProvider succeeds or onCancelEditProvider runs. A
    * failed URL check leaves it true, so the dialog can stay open.
    */
   private boolean                                            showProviderDialog;
   /**
    * Slot the dialog writes back to in onApplyProvider: 0 Egnyte, 1 to 3 WebDAV 1 to 3. It stays
    * null until an onEdit method sets it.
    */
   private Integer                                            providerToSave;

   /**
    * Package-private, so other code in this package creates it. A null sswConfig leaves config
    * null and configured false. Such a caller would need initPolicyDefault before any method that
    * reads config.
    */
   SswConfigContainer( SswConfigurationIos sswConfig )
   {
      // Runs first so the complexity list exists whichever branch setConfig takes.
      initPolicySelectables();
      setConfig( sswConfig );
      // config is non-null exactly when sswConfig was non-null, because setConfig first nulls it
      // and only rebuilds it from a non-null argument.
      if( config != null )
      {
         configured = true;
      }
   }

   /**
    * Rebuilds the list on each call, so calling it again replaces the list rather than adding more
    * items. The labels are fetched from Utilities.getLocalizedMessage at the moment it runs.
    */
   void initPolicySelectables()
   {
      this.selectableKeyringPassphraseComplexity = new ArrayList<SelectItem>();
      // complexities: 4, 6, 8, 10
      this.selectableKeyringPassphraseComplexity.add( new SelectItem( Integer.valueOf( 4 ),
                                                                      Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity4CharPassword" ) ) );

      this.selectableKeyringPassphraseComplexity.add( new SelectItem( Integer.valueOf( 6 ),
                                                                      Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity6CharPassword" ) ) );

      this.selectableKeyringPassphraseComplexity.add( new SelectItem( Integer.valueOf( 8 ),
                                                                      Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity8CharPassword" ) ) );

      this.selectableKeyringPassphraseComplexity.add( new SelectItem( Integer.valueOf( 10 ),
                                                                      Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity10CharPassword" ) ) );

   }

   /**
    * Replaces config with a new configuration whose list holds twelve providers in this order:
    * securelocal, local, dropbox, egnyte, googledrive, mediacenter, onedrive, box, corpdoc, then
    * genericwebdav1 to 3. Each one is also kept in its field. Any earlier config and its providers
    * are dropped, and configured is not touched.
    */
   void initPolicyDefault()
   {
      this.config = new SswConfigurationIos();
      this.config.setProviders( new ArrayList<ProviderData>() );

      // init default for providers
      providerSecure = new ProviderData( ProviderDataIdentifier.securelocal.toString(), Boolean.valueOf( true ),
                                         Boolean.valueOf( true ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                         Boolean.valueOf( true ), null, null, null, null,
                                         Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_secureStorage" ) );
      // The same object is added to the list and kept in the field. A change made through the
      // field, such as a handler clearing flags, is therefore already in the configuration.
      config.getProviders().add( providerSecure );

      providerLocal = new ProviderData( ProviderDataIdentifier.local.toString(), Boolean.valueOf( true ),
                                        Boolean.valueOf( true ), Boolean.valueOf( true ), Boolean.valueOf( true ),
                                        Boolean.valueOf( true ), null, null, null, null,
                                        Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_localStorage" ) );
      this.config.getProviders().add( providerLocal );

      providerDropbox = new ProviderData( ProviderDataIdentifier.dropbox.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_dropbox" ) );
      this.config.getProviders().add( providerDropbox );

      providerEgnyte = new ProviderData( ProviderDataIdentifier.egnyte.toString(), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), null, null, null, null,
                                         Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_egnyte" ) );
      this.config.getProviders().add( providerEgnyte );

      providerGoogleDrive = new ProviderData( ProviderDataIdentifier.googledrive.toString(), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), null, null, null, null,
                                              Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_googleDrive" ) );
      this.config.getProviders().add( providerGoogleDrive );

      providerMediacenter = new ProviderData( ProviderDataIdentifier.mediacenter.toString(), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), null, null, null, null,
                                              Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_mediaCenter" ) );
      this.config.getProviders().add( providerMediacenter );

      providerOnedrive = new ProviderData( ProviderDataIdentifier.onedrive.toString(), Boolean.valueOf( false ),
                                           Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                           Boolean.valueOf( false ), null, null, null, null,
                                           Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_oneDrive" ) );
      this.config.getProviders().add( providerOnedrive );

      providerBox = new ProviderData( ProviderDataIdentifier.box.toString(), Boolean.valueOf( false ),
                                      Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                      Boolean.valueOf( false ), null, null, null, null,
                                      Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_box" ) );
      this.config.getProviders().add( providerBox );

      // corpdoc is the only default entry whose three string arguments are filled, here with fixed
      // placeholder strings, rather than null.
      providerDocuments = new ProviderData( ProviderDataIdentifier.corpdoc.toString(), Boolean.valueOf( true ),
                                            Boolean.valueOf( true ), Boolean.valueOf( true ), Boolean.valueOf( true ),
                                            Boolean.valueOf( true ), "%_SME_MCM_URL_%", "%_SME_MCM_USERNAME_%",
                                            "%_SME_MCM_PASSWORD_%", null, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_corpDoc" ) );
      this.config.getProviders().add( providerDocuments );

      // The three WebDAV entries share one localized label and differ only by identifier.
      providerWebdav1 = new ProviderData( ProviderDataIdentifier.genericwebdav1.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );
      this.config.getProviders().add( providerWebdav1 );

      providerWebdav2 = new ProviderData( ProviderDataIdentifier.genericwebdav2.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );
      this.config.getProviders().add( providerWebdav2 );

      providerWebdav3 = new ProviderData( ProviderDataIdentifier.genericwebdav3.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );
      this.config.getProviders().add( providerWebdav3 );

      // A default of 6 equals the value of one of the items built in initPolicySelectables (4, 6,
      // 8, 10), so a selector bound to this value starts on an existing item.
      this.config.setPassphraseMinimumLength( 6 );
   }

   /**
    * Gives every provider field a non-null object with all five flags false. setConfig then
    * overwrites the fields of the providers present in the loaded list. These objects are not
    * added to config's list, so a provider missing from the loaded configuration keeps a field
    * that is outside config.getProviders(). Without this step the Ajax handlers and getters would
    * meet null fields, or leftovers from an earlier configuration, for such providers.
    */
   void initProvidersOnLoad()
   {
      // init default for providers
      providerSecure = new ProviderData( ProviderDataIdentifier.securelocal.toString(), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), null, null, null, null,
                                         Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_secureStorage" ) );

      providerLocal = new ProviderData( ProviderDataIdentifier.local.toString(), Boolean.valueOf( false ),
                                        Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                        Boolean.valueOf( false ), null, null, null, null,
                                        Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_localStorage" ) );

      providerDropbox = new ProviderData( ProviderDataIdentifier.dropbox.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_dropbox" ) );

      providerEgnyte = new ProviderData( ProviderDataIdentifier.egnyte.toString(), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                         Boolean.valueOf( false ), null, null, null, null,
                                         Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_egnyte" ) );

      providerGoogleDrive = new ProviderData( ProviderDataIdentifier.googledrive.toString(), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), null, null, null, null,
                                              Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_googleDrive" ) );

      providerMediacenter = new ProviderData( ProviderDataIdentifier.mediacenter.toString(), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                              Boolean.valueOf( false ), null, null, null, null,
                                              Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_mediaCenter" ) );

      providerOnedrive = new ProviderData( ProviderDataIdentifier.onedrive.toString(), Boolean.valueOf( false ),
                                           Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                           Boolean.valueOf( false ), null, null, null, null,
                                           Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_oneDrive" ) );

      providerBox = new ProviderData( ProviderDataIdentifier.box.toString(), Boolean.valueOf( false ),
                                      Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                      Boolean.valueOf( false ), null, null, null, null,
                                      Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_box" ) );

      // Keeps the same placeholder strings as the default corpdoc entry, while every flag starts
      // false.
      providerDocuments = new ProviderData( ProviderDataIdentifier.corpdoc.toString(), Boolean.valueOf( false ),
                                            Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                            Boolean.valueOf( false ), "%_SME_MCM_URL_%", "%_SME_MCM_USERNAME_%",
                                            "%_SME_MCM_PASSWORD_%", null, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_corpDoc" ) );

      providerWebdav1 = new ProviderData( ProviderDataIdentifier.genericwebdav1.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );

      providerWebdav2 = new ProviderData( ProviderDataIdentifier.genericwebdav2.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );

      providerWebdav3 = new ProviderData( ProviderDataIdentifier.genericwebdav3.toString(), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
                                          Boolean.valueOf( false ), null, null, null, null,
                                          Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_webDAV" ) );

   }

   /**
    * Counts only entries in config.getProviders(), so it expects config to be set. Field
    * placeholders outside the list are not counted. For example, a list where securelocal, local
    * and corpdoc report enabled yields "2", because corpdoc is skipped.
    */
   public String getNumberOfEnabledProviders()
   {
      int numberOfEnabledProviders = 0;
      for( ProviderData provider : config.getProviders() )
      {
         // Corporate documents never add to the count, whatever their enable flag says.
         if( !ProviderDataIdentifier.corpdoc.toString().equals( provider.getIdentifier() ) )
         {
            if( provider.getEnable() )
            {
               numberOfEnabledProviders++;
            }
         }
      }
      // The count is passed as the single string argument of the localized message, not returned
      // as a number.
      return Utilities.getLocalizedMessage( "config_android_editConfiguration_number_of_enabled_providers",
                                            new String[] { String.valueOf( numberOfEnabledProviders ) } );
   }

   /**
    * Called after the UI has written the new enable value, and only reacts when it is now false.
    * Re-enabling leaves the other flags as they were, so the user switches them back on. The local
    * provider is the one handler here that leaves setOffline untouched.
    */
   public void onChangeLocalStorageEnable( final AjaxBehaviorEvent e )
   {
      if( !providerLocal.getEnable() )
      {
         providerLocal.setOpenWithEncrypted( false );
         providerLocal.setOpenWithPlain( false );
         providerLocal.setClipboard( false );
      }
   }

   /**
    * Same pattern as the other enable handlers: disabling also clears offline, both open-with
    * flags and clipboard.
    */
   public void onChangeCorporateDocumentsEnable( final AjaxBehaviorEvent e )
   {
      if( !providerDocuments.getEnable() )
      {
         providerDocuments.setOffline( false );
         providerDocuments.setOpenWithEncrypted( false );
         providerDocuments.setOpenWithPlain( false );
         providerDocuments.setClipboard( false );
      }
   }

   /**
    * Acts on the field object, which is the list entry itself when the provider was loaded or
    * defaulted.
    */
   public void onChangeDropboxEnable( final AjaxBehaviorEvent e )
   {
      if( !providerDropbox.getEnable() )
      {
         providerDropbox.setOffline( false );
         providerDropbox.setOpenWithEncrypted( false );
         providerDropbox.setOpenWithPlain( false );
         providerDropbox.setClipboard( false );
      }
   }

   /**
    * Disabling Egnyte clears its flags but leaves any data edited through the dialog in place.
    */
   public void onChangeEgnyteEnable( final AjaxBehaviorEvent e )
   {
      if( !providerEgnyte.getEnable() )
      {
         providerEgnyte.setOffline( false );
         providerEgnyte.setOpenWithEncrypted( false );
         providerEgnyte.setOpenWithPlain( false );
         providerEgnyte.setClipboard( false );
      }
   }

   /**
    * Same clearing rule as the other providers: offline, both open-with flags and clipboard are
    * cleared.
    */
   public void onChangeGoogleDriveEnable( final AjaxBehaviorEvent e )
   {
      if( !providerGoogleDrive.getEnable() )
      {
         providerGoogleDrive.setOffline( false );
         providerGoogleDrive.setOpenWithEncrypted( false );
         providerGoogleDrive.setOpenWithPlain( false );
         providerGoogleDrive.setClipboard( false );
      }
   }

   /**
    * Same clearing rule, here for the media center provider.
    */
   public void onChangeMediaCenterEnable( final AjaxBehaviorEvent e )
   {
      if( !providerMediacenter.getEnable() )
      {
         providerMediacenter.setOffline( false );
         providerMediacenter.setOpenWithEncrypted( false );
         providerMediacenter.setOpenWithPlain( false );
         providerMediacenter.setClipboard( false );
      }
   }

   /**
    * Same clearing rule, here for the OneDrive provider.
    */
   public void onChangeOnedriveEnable( final AjaxBehaviorEvent e )
   {
      if( !providerOnedrive.getEnable() )
      {
         providerOnedrive.setOffline( false );
         providerOnedrive.setOpenWithEncrypted( false );
         providerOnedrive.setOpenWithPlain( false );
         providerOnedrive.setClipboard( false );
      }
   }

   /**
    * Same clearing rule, here for the Box provider.
    */
   public void onChangeBoxEnable( final AjaxBehaviorEvent e )
   {
      if( !providerBox.getEnable() )
      {
         providerBox.setOffline( false );
         providerBox.setOpenWithEncrypted( false );
         providerBox.setOpenWithPlain( false );
         providerBox.setClipboard( false );
      }
   }

   /**
    * The three WebDAV handlers are identical apart from the field they touch.
    */
   public void onChangeWebDAV1Enable( final AjaxBehaviorEvent e )
   {
      if( !providerWebdav1.getEnable() )
      {
         providerWebdav1.setOffline( false );
         providerWebdav1.setOpenWithEncrypted( false );
         providerWebdav1.setOpenWithPlain( false );
         providerWebdav1.setClipboard( false );
      }
   }

   /**
    * Same clearing rule as for WebDAV 1.
    */
   public void onChangeWebDAV2Enable( final AjaxBehaviorEvent e )
   {
      if( !providerWebdav2.getEnable() )
      {
         providerWebdav2.setOffline( false );
         providerWebdav2.setOpenWithEncrypted( false );
         providerWebdav2.setOpenWithPlain( false );
         providerWebdav2.setClipboard( false );
      }
   }

   /**
    * Same clearing rule as for WebDAV 1.
    */
   public void onChangeWebDAV3Enable( final AjaxBehaviorEvent e )
   {
      if( !providerWebdav3.getEnable() )
      {
         providerWebdav3.setOffline( false );
         providerWebdav3.setOpenWithEncrypted( false );
         providerWebdav3.setOpenWithPlain( false );
         providerWebdav3.setClipboard( false );
      }
   }

   /**
    * The dialog works on a new ProviderData built from the stored one, so typing in the dialog
    * does not change providerEgnyte until onApplyProvider runs. Index 0 sends the result back to
    * Egnyte.
    */
   public void onEditEgnyte()
   {
      this.tmpProvider = new ProviderData( providerEgnyte );
      this.providerToSave = 0;
      this.showProviderDialog = true;
   }

   /**
    * Same as onEditEgnyte, with index 1 sending the result back to WebDAV 1.
    */
   public void onEditWebDAV1()
   {
      this.tmpProvider = new ProviderData( providerWebdav1 );
      this.providerToSave = 1;
      this.showProviderDialog = true;
   }

   /**
    * Same as onEditEgnyte, with index 2 sending the result back to WebDAV 2.
    */
   public void onEditWebDAV2()
   {
      this.tmpProvider = new ProviderData( providerWebdav2 );
      this.providerToSave = 2;
      this.showProviderDialog = true;
   }

   /**
    * Same as onEditEgnyte, with index 3 sending the result back to WebDAV 3.
    */
   public void onEditWebDAV3()
   {
      this.tmpProvider = new ProviderData( providerWebdav3 );
      this.providerToSave = 3;
      this.showProviderDialog = true;
   }

   /**
    * Throws away the dialog's working copy and leaves the stored provider untouched.
    * providerToSave keeps its last value, but the next onEdit method overwrites it.
    */
   public void onCancelEditProvider()
   {
      this.tmpProvider = new ProviderData();
      this.showProviderDialog = false;
   }

   /**
    * Requires an onEdit method to have run first so providerToSave holds 0 to 3. On success it
    * stores the dialog data and closes the dialog. On failure it returns early, with tmpProvider
    * and showProviderDialog unchanged.
    */
   public void onApplyProvider()
   {

      // check data format
      String serverUrl = tmpProvider.getUrl();
      if( serverUrl == null || !serverUrl.startsWith( "https://" ) )
      {
         // The error is attached both to the URL input component of the form and to the page's
         // global messages.
         Utilities.addErrorToComponent( "iosProfileFormV3:providerUrl",
                                        "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                                        "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                                        FacesMessage.SEVERITY_ERROR );

         Utilities.addGlobalMessageToContext( "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                                              FacesMessage.SEVERITY_ERROR );
         return;
      }

      switch( providerToSave )
      {
         case 0:
            // A fresh copy of the temporary data is stored, so the reset of tmpProvider below
            // cannot reach the stored provider; it also takes the old one's place in the
            // configuration's provider list.
            providerEgnyte = config.replaceProvider( providerEgnyte, new ProviderData( tmpProvider ) );
            break;

         case 1:
            providerWebdav1 = config.replaceProvider( providerWebdav1, new ProviderData( tmpProvider ) );
            break;

         case 2:
            providerWebdav2 = config.replaceProvider( providerWebdav2, new ProviderData( tmpProvider ) );
            break;

         case 3:
            providerWebdav3 = config.replaceProvider( providerWebdav3, new ProviderData( tmpProvider ) );
            break;

         // Any other index stores nothing, but the dialog is still closed and tmpProvider reset
         // below.
         default:
            break;
      }

      // Resetting only after the switch means the copy handed to replaceProvider was taken from
      // the filled-in data.
      this.tmpProvider = new ProviderData();
      this.showProviderDialog = false;
   }

   /**
    * Returns the live object, so callers see later edits made through the provider fields and
    * handlers.
    */
   public SswConfigurationIos getConfig()
   {
      return config;
   }

   /**
    * Builds a new working configuration from sswConfig rather than keeping it. For each entry in
    * the caller's list, a new ProviderData is added here, so the caller's list itself is not
    * modified. A null argument leaves config null, and any previous configuration is dropped
    * either way.
    */
   public void setConfig( SswConfigurationIos sswConfig )
   {
      this.config = null;
      if( sswConfig != null )
      {
         this.config = new SswConfigurationIos();
         // Only the minimum passphrase length, the providers and the custom corporate documents
         // properties are carried over.
         this.config.setPassphraseMinimumLength( sswConfig.getPassphraseMinimumLength() );
         this.config.setProviders( new ArrayList<ProviderData>() );

         // Must run before the loop so that every field already holds a placeholder, which the
         // loop then replaces for each provider found.
         initProvidersOnLoad();

         if( CollectionUtils.isNotEmpty( sswConfig.getProviders() ) )
         {
            // Create local copy
            for( ProviderData prov : sswConfig.getProviders() )
            {
               // The new object goes both into the list and, by the switch below, into its field,
               // which keeps the field and the list entry the same object.
               ProviderData provider = new ProviderData( prov );

               this.config.getProviders().add( provider );

               // Enum valueOf needs the exact constant name. An identifier that is null or matches
               // no constant throws, ending the load part-way with config already replaced.
               ProviderDataIdentifier identifier = ProviderDataIdentifier.valueOf( provider.getIdentifier() );

               // If two entries share an identifier, both stay in the list and the field ends up
               // pointing at the later one.
               switch( identifier )
               {
                  case corpdoc:
                     providerDocuments = provider;
                     continue;
                  case dropbox:
                     providerDropbox = provider;
                     continue;
                  case egnyte:
                     providerEgnyte = provider;
                     continue;
                  case genericwebdav1:
                     providerWebdav1 = provider;
                     continue;
                  case genericwebdav2:
                     providerWebdav2 = provider;
                     continue;
                  case genericwebdav3:
                     providerWebdav3 = provider;
                     continue;
                  case googledrive:
                     providerGoogleDrive = provider;
                     continue;
                  case local:
                     providerLocal = provider;
                     continue;
                  case mediacenter:
                     providerMediacenter = provider;
                     continue;
                  case onedrive:
                     providerOnedrive = provider;
                     continue;
                  case box:
                     providerBox = provider;
                     continue;
                  case securelocal:
                     providerSecure = provider;
                     continue;
               }
            }
         }

         // Passed as the returned object, so the new configuration receives the same properties
         // object the source holds.
         if( sswConfig.getCustomCorporateDocumentsProperties() != null )
         {
            this.config.setAllCustomCorporateDocumentsProperties( sswConfig.getCustomCorporateDocumentsProperties() );
         }
      }
   }

   /**
    * Reports the flag set at construction or by setConfigured, not whether config is currently
    * non-null.
    */
   public boolean isConfigured()
   {
      return configured;
   }

   public void setConfigured( boolean configured )
   {
      this.configured = configured;
   }

   public List< SelectItem > getSelectableKeyringPassphraseComplexity()
   {
      return selectableKeyringPassphraseComplexity;
   }

   /**
    * Replaces the whole list. initPolicySelectables would rebuild it again.
    */
   public void setSelectableKeyringPassphraseComplexity( List< SelectItem > selectableKeyringPassphraseComplexity )
   {
      this.selectableKeyringPassphraseComplexity = selectableKeyringPassphraseComplexity;
   }

   public ProviderData getProviderLocal()
   {
      return providerLocal;
   }

   /**
    * Like each provider setter here, it changes only the field, not the entry in
    * config.getProviders(). After a call, the field and the list can hold different objects.
    */
   public void setProviderLocal( ProviderData providerLocal )
   {
      this.providerLocal = providerLocal;
   }

   public ProviderData getProviderDropbox()
   {
      return providerDropbox;
   }

   public void setProviderDropbox( ProviderData providerDropbox )
   {
      this.providerDropbox = providerDropbox;
   }

   public ProviderData getProviderEgnyte()
   {
      return providerEgnyte;
   }

   public void setProviderEgnyte( ProviderData providerEgnyte )
   {
      this.providerEgnyte = providerEgnyte;
   }

   public ProviderData getProviderGoogleDrive()
   {
      return providerGoogleDrive;
   }

   public void setProviderGoogleDrive( ProviderData providerGoogleDrive )
   {
      this.providerGoogleDrive = providerGoogleDrive;
   }

   public ProviderData getProviderMediacenter()
   {
      return providerMediacenter;
   }

   public void setProviderMediacenter( ProviderData providerMediacenter )
   {
      this.providerMediacenter = providerMediacenter;
   }

   public ProviderData getProviderOnedrive()
   {
      return providerOnedrive;
   }

   public void setProviderOnedrive( ProviderData providerOnedrive )
   {
      this.providerOnedrive = providerOnedrive;
   }

   public ProviderData getProviderDocuments()
   {
      return providerDocuments;
   }

   public void setProviderDocuments( ProviderData providerDocuments )
   {
      this.providerDocuments = providerDocuments;
   }

   public ProviderData getProviderWebdav1()
   {
      return providerWebdav1;
   }

   public void setProviderWebdav1( ProviderData providerWebdav1 )
   {
      this.providerWebdav1 = providerWebdav1;
   }

   public ProviderData getProviderWebdav2()
   {
      return providerWebdav2;
   }

   public void setProviderWebdav2( ProviderData providerWebdav2 )
   {
      this.providerWebdav2 = providerWebdav2;
   }

   public ProviderData getProviderWebdav3()
   {
      return providerWebdav3;
   }

   public void setProviderWebdav3( ProviderData providerWebdav3 )
   {
      this.providerWebdav3 = providerWebdav3;
   }

   public boolean isShowProviderDialog()
   {
      return showProviderDialog;
   }

   public void setShowProviderDialog( boolean showProviderDialog )
   {
      this.showProviderDialog = showProviderDialog;
   }

   /**
    * Bound by the provider dialog. Its edits stay here until onApplyProvider copies them into the
    * configuration.
    */
   public ProviderData getTmpProvider()
   {
      return tmpProvider;
   }

   /**
    * A value set here is what onApplyProvider validates and copies, so it needs a URL for the
    * check.
    */
   public void setTmpProvider( ProviderData tmpProvider )
   {
      this.tmpProvider = tmpProvider;
   }

   /**
    * Exposed only through this getter and its setter; nothing in this class sets these WebDAV
    * error flags.
    */
   public boolean isProviderWebdav1Error()
   {
      return providerWebdav1Error;
   }

   public void setProviderWebdav1Error( boolean providerWebdav1Error )
   {
      this.providerWebdav1Error = providerWebdav1Error;
   }

   public boolean isProviderWebdav2Error()
   {
      return providerWebdav2Error;
   }

   public void setProviderWebdav2Error( boolean providerWebdav2Error )
   {
      this.providerWebdav2Error = providerWebdav2Error;
   }

   public boolean isProviderWebdav3Error()
   {
      return providerWebdav3Error;
   }

   public void setProviderWebdav3Error( boolean providerWebdav3Error )
   {
      this.providerWebdav3Error = providerWebdav3Error;
   }

   public ProviderData getProviderBox()
   {
      return providerBox;
   }

   public void setProviderBox( ProviderData providerBox )
   {
      this.providerBox = providerBox;
   }

   /**
    * The securelocal entry has no enable handler and no dialog, so this getter and setter are its
    * only access here.
    */
   public ProviderData getProviderSecure()
   {
      return providerSecure;
   }

   public void setProviderSecure( ProviderData providerSecure )
   {
      this.providerSecure = providerSecure;
   }

   public boolean isProviderEgnyteError()
   {
      return providerEgnyteError;
   }

   public void setProviderEgnyteError( boolean providerEgnyteError )
   {
      this.providerEgnyteError = providerEgnyteError;
   }
}

package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

  private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

  @Inject
  private SystemProperties systemProperties;

  @Inject
  private AndroidProfileRestrictionsBean restrictionsBean;

  @Inject
  private AndroidProfilePasswordPolicyBean passwordBean;

  @Inject
  private AndroidProfileWifiBean wifiBean;
  @Inject
  private AndroidProfileEasBean easBean;

  private SMCProfile smcProfile;

  protected SmcProfileContainer smcProfileContainer;

  protected ProfileSectionExtended tmpProfileSectionExtended;

  /**
   * Tells the shared restrictions and app pages which kind of section they are editing.
   */
  private String sectionType;

  protected boolean appProtectionConfigured;
  protected Long appProtectionAppReputationSelected;
  protected AppReputation appProtectionAppReputation;

  protected boolean appControlConfigured;
  protected Long appControlAppReputationSelected;
  protected AppReputation appControlAppReputation;

  // automatic profile update dialog
  protected String oldProfileChecksum;
  protected boolean showAutomaticProfileUpdateDialog;
  /**
   * Filled by onSave and read by onConfirmUpdateProfilesOndevices.
   */
  protected List<Long> devicesForProfileUpdate;

  protected String apn;

  protected boolean kioskModeConfigured;

  protected boolean appRuntimePermissionsConfigured;


  public String onSave() {
    LOGGER.debug("onSave()");

    // An empty outcome keeps the user on the current view, with any messages added.
    if (!checkSave(false)) {
      return "";
    }

    if (StringUtils.isBlank(tmpProfileName)) {
      Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
          "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
      return "";
    }
    profile.setName(tmpProfileName);

    // An MTA working in its own account always owns the profile. The assignment list is rebuilt
    // from the current customer plus the automatically assigned ones, so earlier assignments are
    // dropped.
    if (sessionInformation.isMtaWorkingInMtaAccount()) {
      LOGGER.debug("adding assigned customers to object");
      profile.getAssignedCustomers().clear();
      profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
      addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
    }

    refreshCertificatePurposes();

    // Only profiles that already exist get a new version; a new profile has no managed object id
    // yet.
    if (profile.getManagedObjectId() != null) {
      profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
    }

    // The encryption key is cleared in the finally block whether or not writing the content
    // succeeded. Any failure here leaves the user on the page with a generic error, and nothing is
    // saved.
    smcProfile = smcProfileContainer.getSmcProfile();
    byte[] encryptionKey = null;
    try {
      encryptionKey = mdmSystemConfiguration
        .generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
      ManagedObjectUtils.setAndroidProfileContent(smcProfile, profile, smcProfileContainer, encryptionKey,
          systemProperties.isCentralBackend());
    } catch (final Exception e) {
      LOGGER.error(e.getMessage(), e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      return "";
    } finally {
      CommonUtilities.clearByteArrays(encryptionKey);
    }

    // Expiry dates and SCEP renewal are derived from the content just written, so they must follow
    // setAndroidProfileContent.
    ManagedObjectUtils.initProfileCertExpiryDates(profile, smcProfile);
    scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

    try {
      androidProfileService.save(profile, sessionInformation.getLoggedInUserName());
      scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getAndroidProfileIdentifier(),
          smcProfileContainer);
    } catch (NonUniqueException e) {
      LOGGER.error(String.format("%s: %s", "could not save android profile \"" + profile + "\" - not unique",
          e.getMessage()));
      Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch(ConcurrentModificationException cme) {
      LOGGER.warn(String.format("%s: %s", "could not save android profile \"" + profile + "\"",
        cme.getMessage()));
      LOGGER.debug("Stacktrace of caught error", cme);
      try {
        profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(), false, false, new Object[0]);
      } catch (ObjectNotFoundException e) {
        LOGGER.error(String.format("%s: %s", "could not find android profile with id " + profile.getManagedObjectId(),
          e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
        Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
      } catch (PersistenceOperationException | NonUniqueException e) {
        LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - database error", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      }
      // Shown even when the reload failed, next to that error.
      Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch (PersistenceOperationException e) {
      LOGGER.error("could not save android profile with id " + profile.getManagedObjectId() + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      return "";
    }
    Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

    // Offer to push the profile to devices only outside MTA mode, only when a checksum was
    // recorded before editing and the content changed, and only when some device uses the profile.
    // Returning "" keeps the view so the dialog can render instead of redirecting.
    if ((!sessionInformation.isMtaWorkingInMtaAccount())
        && (oldProfileChecksum != null)
        && !oldProfileChecksum.equals(profile.getChecksum())) {
      devicesForProfileUpdate = androidProfileService.getListOfIDevicesForManagedObject(profile);
      if (CollectionUtils.isNotEmpty(devicesForProfileUpdate)) {
        showAutomaticProfileUpdateDialog = true;
        return "";
      }
    }

    return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
  }

  /**
   * Leaves the section being edited once the password bean has stored it, then goes back to the
   * profile overview.
   */
  public void onSaveCode() {
    passwordBean.onSaveCode(tmpProfileSectionExtended, smcProfileContainer);
    tmpProfileSectionExtended = null;
    changeCurrentPage("/content/profiles/android/showProfile.xhtml");
  }

  public void onChangeCodeType() {
    passwordBean.onChangeCodeType();
  }

  /**
   * A null result from the Wi-Fi bean keeps the editor open with the section being edited
   * unchanged.
   */
  public void onSaveWifi() {
    if (wifiBean.onSaveWifi(tmpProfileSectionExtended, smcProfileContainer) == null) {
      return;
    }
    tmpProfileSectionExtended = null;
    changeCurrentPage("/content/profiles/android/showProfile.xhtml");
  }

  public void onChangeWifiSecurityType(ValueChangeEvent event) {
    wifiBean.onChangeWifiSecurityType(event);
  }

  /**
   * Rebuilds the purpose flags on every pkcs12 and certificate section from scratch, so a purpose
   * disappears as soon as the payload that used the certificate is removed. Runs before the
   * profile content is written in onSave, so the stored content carries current flags.
   */
  public void refreshCertificatePurposes() {

    // reset available certificate purposes
    for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
      if (!AndroidProfileConfigType.pkcs12.toString().equals(pse.getType()) && !AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
        continue;
      }
      String certName = pse.getSection().getParameterValue("name");

      // Reset all four purposes first; only the checks below may set them back to true.
      pse.addParameter("certificatePurposeSystem", "false");
      pse.addParameter("certificatePurposeVpn", "false");
      pse.addParameter("certificatePurposeWifi", "false");
      pse.addParameter("certificatePurposeEmail", "false");


      // Root certificates (parameter type "certificate") are always usable system-wide. A
      // certificate section whose parameter type is "pkcs12" does not get this flag.
      if (pse.getParameterValue("type").equals("certificate")) {
        pse.addParameter("certificatePurposeSystem", "true");
      }

      // Each other section adds at most one purpose, tested in the order EAS, VPN, Wi-Fi. A
      // section matching both EAS and VPN marks only email.
      for (ProfileSectionExtended section: smcProfileContainer.getExtendedProfileSections()) {
        String type = section.getType();

        // Certificate sections never count as users of another certificate.
        if (isTypePkcs12OrCertificate(type)) {
          continue;
        }

        if (isEasReferencedInPayload(certName, section, type)) {
          pse.addParameter("certificatePurposeEmail", "true");
          continue;
        }

        if (isVpnReferencedInPayload(certName, section, type)) {
          pse.addParameter("certificatePurposeVpn", "true");
          continue;
        }

        if (isWifiReferencedInPayload(certName, section, type)) {
          pse.addParameter("certificatePurposeWifi", "true");
        }
      }
    }
  }

  /**
   * Uses the device list stored by onSave, which opened this dialog. Tasks are created with the
   * current time.
   */
  public String onConfirmUpdateProfilesOndevices() {

    LOGGER.debug("onConfirmUpdateProfilesOndevices()");

    showAutomaticProfileUpdateDialog = false;

    installProfileWizard.installProfileForDevices(devicesForProfileUpdate, profile.getManagedObjectId(), new Date());

    Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
    return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
  }

  public String onCancelUpdateProfilesOndevicesDialog() {

    LOGGER.debug("onCancelUpdateProfilesOndevicesDialog()");

    showAutomaticProfileUpdateDialog = false;
    return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
  }

  public String onDuplicateProfile() {
    LOGGER.debug("onDuplicateProfile()");

    if (!checkDuplicateProfile(false)) {
      return "";
    }
    try {

      AndroidProfile copied = androidProfileService.duplicate(profile);
      Utilities.addGlobalMessageToContext("profile_duplicated", new String[] {copied.getName()},
          FacesMessage.SEVERITY_INFO);

    } catch (NonUniqueException e) {
      LOGGER.error("could not duplicate " + profile + ": "
          + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
    } catch (Exception e) {
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not duplicate " + profile, e);
    }

    // A forward rather than a redirect, so the messages added above are still in the faces context
    // when the list renders, on success and on failure.
    return "/content/profiles/android/listProfiles.xhtml";
  }

  /**
   * Starts the type selection for a new section with no option preselected.
   */
  public void onAddNewConfig() {
    LOGGER.debug("onAddNewConfig()");
    configOption = null;
    editMode=true;
    initProfileCertificates();
    changeCurrentPage("/content/profiles/android/configs/generalConfig.xhtml");
  }

  /**
   * Opens the editor for a new section: modifyPayload false and no section selected yet. valueOf
   * throws IllegalArgumentException for a name that is not a constant. Types without a case here,
   * such as the Knox variants, leave the page unchanged.
   */
  public void onSelectConfig(final String configOption) {
    LOGGER.debug("onSelectConfig()");
    //-- if no config type was selected, exit with a message
    if (StringUtils.isNotBlank(configOption)) {
      configType = AndroidProfileConfigType.valueOf(configOption);
      tmpProfileSectionExtended = null;
      modifyPayload = false;
      editMode=true;
      switch (configType) {

        case passwordPolicy:
          passwordBean.initCodeSelectables();
          passwordBean.initCodeDefault(false);
          changeCurrentPage("/content/profiles/android/configs/code.xhtml");
          break;
        case restrictions:
          restrictionsBean.initRestrictionSelectables();
          // The restriction defaults decide sectionType for the restrictions page.
          sectionType = restrictionsBean.initRestrictionsDefault();
          changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
          break;
        case premiumRestrictions:
          restrictionsBean.initPremiumRestrictionsDefault();
          changeCurrentPage("/content/profiles/android/configs/premiumRestrictions.xhtml");
          break;
        case appProtection:
          initAppProtectionSelectables();
          initAppProtectionDefault();
          changeCurrentPage("/content/profiles/android/configs/appProtection.xhtml");
          break;
        case applicationControl:
          initAppControlDefault();
          changeCurrentPage("/content/profiles/android/configs/appControl.xhtml");
          break;
        case runtime_permissions:
          initAppRuntimePermissionsSelectables();
          initAppRuntimePermissionsDefault();
          changeCurrentPage("/content/profiles/android/configs/permissions.xhtml");
          break;
        case exchangeAccount:
          easBean.initEasSelectbales();
          easBean.initEasDefault();
          changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
          break;
        case wifi:
          wifiBean.initWifiSelectables();
          wifiBean.initWifiDefault();
          changeCurrentPage("/content/profiles/android/configs/wifi.xhtml");
          break;
        case vpn:
          initVpnSelectables();
          initVpnDefault();
          changeCurrentPage("/content/profiles/android/configs/vpn.xhtml");
          break;
        case certificate:
          initCertificateDefault();
          changeCurrentPage("/content/profiles/android/configs/rootCert.xhtml");
          break;
        case pkcs12:
          initCertificateDefault();
          changeCurrentPage("/content/profiles/android/configs/clientCert.xhtml");
          break;
        case scep:
          initScepDefault();
          initScepSelectables();
          changeCurrentPage("/content/profiles/android/configs/scep.xhtml");
          break;
        case apn:
          initApnSelectables();
          initApnDefault();
          changeCurrentPage("/content/profiles/android/configs/apn.xhtml");
          break;
        case kioskmode:
          initKioskModeSelectables();
          initKioskModeDefault();
          changeCurrentPage("/content/profiles/android/configs/kioskMode.xhtml");
          break;
      }
    } else {
      Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
    }
  }

  public void onCancelSelectConfig() {
    LOGGER.debug("onCancelSelectConfig()");
    changeCurrentPage("/content/profiles/android/showProfile.xhtml");
  }

  /**
   * The create-new flag and profile type are read before the request map is copied. When creating
   * a new profile they are put back afterwards so they survive the copy.
   */
  public void onShowConfig() {
    LOGGER.debug("onShowConfig()");
    final boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
    final String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    if (tmpCreateNew) {
      params.addRequestParameter("smc_param_createNew", "1");
      params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
    }
    modifyPayload = true;
    final String uuid = params.getAsStringParam("smc_param_objectId");
    editMode = params.getParamAsBoolean("smc_param_editMode");
    tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);
    // valueOf throws IllegalArgumentException if the stored type is not a known constant.
    AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());

    // Client certificates may be stored as "certificate" sections with parameter type "pkcs12";
    // those open the client certificate page.
    if (ct.equals(AndroidProfileConfigType.certificate)) {
      if (tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12")) {
        ct = AndroidProfileConfigType.pkcs12;
      }
    }
    // Loaded before any page opens, so pages that reference certificates can list them.
    initProfileCertificates();
    switch (ct) {
      case passwordPolicy:
        passwordBean.initCodeSelectables();
        changeCurrentPage("/content/profiles/android/configs/code.xhtml");
        break;
      case restrictions:
        restrictionsBean.initRestrictionSelectables();
        changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
        break;
      case premiumRestrictions:
        changeCurrentPage("/content/profiles/android/configs/premiumRestrictions.xhtml");
        break;
      case appProtection:
        initAppProtectionSelectables();
        changeCurrentPage("/content/profiles/android/configs/appProtection.xhtml");
        sectionType = "appProtection";
        initAppProtectionFromProfile(tmpProfileSectionExtended);
        break;
      case applicationControl:
        changeCurrentPage("/content/profiles/android/configs/appControl.xhtml");
        sectionType = "applicationControl";
        initAppControlFromProfile(tmpProfileSectionExtended);
        break;
      case runtime_permissions:
        initAppRuntimePermissionsSelectables();
        initAppRuntimePermissionsFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/permissions.xhtml");
        break;
      case exchangeAccount:
        easBean.initEasSelectbales();
        // The EAS bean returns the section to edit, which replaces the one found by uuid.
        tmpProfileSectionExtended = easBean.initEasFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
        break;
      case wifi:
        wifiBean.initWifiSelectables();
        // Defaults are applied first so fields absent from the stored section keep a default
        // value; the stored values then overwrite them.
        wifiBean.initWifiDefault();
        wifiBean.initWifiFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/wifi.xhtml");
        break;
      case vpn:
        initVpnSelectables();
        initVpnFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/vpn.xhtml");
        break;
      case certificate:
        initCertificateFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/rootCert.xhtml");
        break;
      case pkcs12:
        initCertificateFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/clientCert.xhtml");
        break;
      case scep:
        initScepFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/scep.xhtml");
        break;
      case apn:
        initApnSelectables();
        initApnFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/apn.xhtml");
        break;
      case kioskmode:
        initKioskModeSelectables();
        changeCurrentPage("/content/profiles/android/configs/kioskMode.xhtml");
        break;
      case passwordPolicyKnox:
        passwordBean.initCodeSelectables();
        changeCurrentPage("/content/profiles/android/configs/code.xhtml");
        break;
      case restrictionsKnox:
        restrictionsBean.initRestrictionSelectables();
        // Defaults first, then the stored values. If reading the stored app list fails, the method
        // returns before the page changes and before sectionType becomes "restrictionsKnox".
        sectionType = restrictionsBean.initRestrictionsDefault();
        try {
          restrictionsBean.initRestrictionsFromProfile(tmpProfileSectionExtended, profile);
        } catch (Exception e) {
          LOGGER.error("could not read WhiteOrBlackListApps from json", e);
          Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
          return;
        }
        sectionType = "restrictionsKnox";
        changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
        break;
      case exchangeAccountKnox:
        easBean.initEasSelectbales();
        tmpProfileSectionExtended = easBean.initEasFromProfile(tmpProfileSectionExtended);
        changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
        break;
    }
  }

  /**
   * Removes the section with the uuid from the request. For most types it first clears the
   * matching configured flag and any stored app reputation selection, so the type can be added
   * again.
   */
  public void onDeleteConfig() {
    LOGGER.debug("onDeleteConfig()");
    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    final String uuid = params.getAsStringParam("smc_param_objectId");

    final String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();

    // Both password policy variants share one configured flag.
    if (isOneOfType(type, AndroidProfileConfigType.passwordPolicy, AndroidProfileConfigType.passwordPolicyKnox)) {
      passwordBean.setCodeConfigured(false);
    } else if (isOneOfType(type, AndroidProfileConfigType.restrictions)) {
      restrictionsBean.setRestrictionsConfigured(false);
      profile.removeProperty("AppReputationIdRestrictionsBlackWhiteList");
    } else if (isOneOfType(type, AndroidProfileConfigType.restrictionsKnox)) {
      profile.removeProperty("AppReputationIdContainerBlackWhiteList");
      restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputation(null);
      restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(null);
      restrictionsBean.setRestrictionsConfigured(false);
    } else if (type.equals(AndroidProfileConfigType.premiumRestrictions.toString())) {
      restrictionsBean.setPremiumRestrictionsConfigured(false);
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
    } else if (type.equals(AndroidProfileConfigType.runtime_permissions.toString())) {
      appRuntimePermissionsConfigured = false;
    } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
      final ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
      //check if this certificate is already used in payload
      if(isCertReferencedInPayload(pse)) {
        Utilities.addGlobalMessageToContext(
          "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
        return;
      }
    } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
      final ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
      //check if this certificate is already used in payload
      if(isCertReferencedInPayload(pse)) {
        Utilities.addGlobalMessageToContext(
          "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
        return;
      }
    } else if (type.equals(AndroidProfileConfigType.kioskmode.toString())) {
      kioskModeConfigured = false;
    }
    // Reached for every type except a certificate still in use. Unlisted types are removed without
    // resetting any flag.
    smcProfileContainer.removeProfileSectionExtended(uuid);
  }
}

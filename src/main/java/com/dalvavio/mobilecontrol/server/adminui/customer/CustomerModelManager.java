/*
 * Backs, as a view-scoped JSF bean, both the page that creates, shows or edits a customer and the
 * user-management page of the settings, and tells the two apart by the view id in init. init
 * chooses create, show or edit mode from request parameters, loads the customer, decrypts its LDAP
 * server config with a key derived from the customer id, and copies customer properties into UI
 * flags. selectedLadpConfiguration holds the user-management mode ("none", "internal", "azure" or
 * "external") and drives the option list, the blockers and both save paths. A four-tab wizard in
 * handleExternalLdapFlow queries the LDAP server for search bases and attribute names.
 * onApplyExternalLdapSettings only marks the result for saving, while onSave and
 * onSaveFromSettings write properties back, encrypt the lookup password and persist through
 * CustomerService.
 */
package com.dalvavio.mobilecontrol.server.adminui.customer;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.LdapSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.DalvavioSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupHelper;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppUserService;
import com.dalvavio.mobilecontrol.server.session.service.compliance.ComplianceCriteriaSetService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.license.LicenseService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * Registered under the name customerModelManager for EL in the views; being view-scoped, one
 * instance lives as long as its view, so every field below carries state between the AJAX requests
 * of one page, and the class implements Serializable because view scope is a passivating CDI
 * scope.
 */
@Named("customerModelManager")
@ViewScoped
public class CustomerModelManager implements Serializable, PageTitle {

  private static final long serialVersionUID = 6000928135273565710L;

  private static final Logger LOGGER = Logger.getLogger(CustomerModelManager.class);

  /**
   * Name given to the device group that onSave creates, and the compliance criteria set name
   * searched for when picking the default set for that group.
   */
  private static final String VALUE_DEFAULT = "Default";
  /**
   * Tab ids of the four wizard steps; handleExternalLdapFlow compares the FlowEvent's old and new
   * step with these, so they must match the tab ids used in the view exactly.
   */
  public static final String LDAP_WIZARD_TAB_FIRST = "ladpServerSettingsTab";
  public static final String LDAP_WIZARD_TAB_SECOND = "ldapSerachBaseTab";
  public static final String LDAP_WIZARD_TAB_THIRD = "ldapEnterFieldsTab";
  public static final String LDAP_WIZARD_TAB_LAST = "ldapSspSettingsTab";

  /**
   * Client id of the directory group input that receives error messages and pushed values; init
   * points it at the settings form or the customer form, and it stays empty until then.
   */
  private String UI_DIRECTORY_GROUP_ID = "";
  public static final String UI_DIRECTORY_GROUP_ID_FROM_MTA = "customerModelForm:ldapSspGroup";
  public static final String UI_DIRECTORY_GROUP_ID_FROM_SETTINGS =
          "externalLdapSettingsForm:ldapSspGroup";

  /**
   * Attribute names preselected in the third wizard step when the server's attribute list contains
   * them and the config has no stored field name yet.
   */
  public static final String DEFAULT_LDAP_MAIL_FIELD = "mail";
  public static final String DEFAULT_LDAP_USERNAME_FIELD = "sAMAccountName";
  public static final String DEFAULT_LDAP_MOBILE_FIELD = "mobile";
  static final String DEFAULT_LDAP_FIRSTNAME_FIELD = "firstname";
  static final String DEFAULT_LDAP_LASTNAME_FIELD = "lastname";

  @Inject
  private CustomerService customerService;

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  private SessionParams params;

  @Inject
  private CertImporter certImporter;

  @Inject
  private DeviceService deviceService;

  @Inject
  private MdmSystemConfiguration mdmSystemConfiguration;

  @Inject
  private LicenseService licenseService;

  @Inject
  private AppleVppUserService appleVppUserService;

  @Inject
  private AppleDepProfileService appleDepProfileService;

  @Inject
  private MdmUserService mdmUserService;

  @Inject
  private ComplianceCriteriaSetService complianceCriteriaSetService;

  @Inject
  private UserBean userBean;

  @Inject
  private LdapLookupService ldapLookupService;

  @Inject
  private FacesContextService facesContextService;

  @Inject
  private OsDAO osDAO;

  @Inject
  protected PrimeFaces primeFaces;

  @Inject
  private LdapSettingsBean ldapSettingsBean;

  /**
   * The customer being shown or edited; init either creates a fresh one or loads it through
   * loadCustomer, and each later reload replaces the instance.
   */
  private Customer customer;

  /**
   * Read from the smc_param_editMode request parameter; create mode forces it to true, and
   * loadCustomer reads the parameter again on every reload.
   */
  boolean editMode;

  private boolean disabled;

  /**
   * Mirror the PLATFORM_*_ENABLED customer properties; initPlatforms fills them and onSave writes
   * them back, with Chrome further gated by license conditions.
   */
  private boolean platformAndroid;
  private boolean platformChrome;
  private boolean platformIos;
  private boolean platformWindowsPhone;
  private boolean platformWindowsDesktop;
  private boolean platformMacOs;

  private boolean locateSsp;
  private boolean locateAdmin;

  private boolean appsVisibilityForAdminsAllowed;

  /**
   * Chooses saveAndCloneMtaSettings over a plain save in onSave; init sets it for new customers
   * and loadCustomer resets it to false.
   */
  boolean cloneSettings;

  /**
   * advancedLicenseAllowed reflects whether the customer has the advanced features,
   * advancedLicenseAvailable whether the user bean reports them as offered; handleAdvancedFeatures
   * acts only when the latter is true.
   */
  private boolean advancedLicenseAllowed;
  private boolean advancedLicenseAvailable;

  /**
   * amount of used licenses
   */
  private Long usedLicenses;

  // LDAP user management
  private String ldapSettings;
  /**
   * Current user-management mode as a string: the helper predicates at the end of the class
   * compare it with none, internal, azure and external, onSaveFromSettings also with cloud, and
   * both saves write it to general.usermanagement.mode.
   */
  String selectedLadpConfiguration;
  private List<SelectItem> selectableLdapSettings;
  /**
   * Decrypted LDAP config of the customer, or null when none is stored; refreshLdapSettings swaps
   * null for an empty config so the wizard can fill it, and the save paths set it back to null
   * when the config is removed.
   */
  private LdapServerConfig ldapServerConfig;
  /**
   * Options filled by the second and third wizard steps and filtered by completeSearchBase and
   * completeLdapFields.
   */
  protected List<SelectItem> selectableSearchbases;
  protected List<SelectItem> selectableLdapFields;
  private List<SelectItem> ldapServerTypes;

  // fields for wizard config
  private String ldapServerType;
  private String ldapPrimaryUrl;
  private boolean ldapPrimarySsl;
  private String ldapBackupUrl;
  private boolean ldapBackupSsl;
  private String ldapPassword;

  private String ldapFieldUserName;
  private String ldapFieldMail;
  private String ldapFieldFirstName;
  private String ldapFieldLastName;

  private boolean showExternalLdapDialog = false;

  /**
   * Visibility of the wizard's Next, Back and Apply buttons, updated on each step transition.
   */
  private boolean showWizardNext = true;
  private boolean showWizardBack = false;
  private boolean showWizardApply = false;

  /**
   * Set when the wizard result has been applied, or by init when an external config already
   * exists; both save paths encrypt and store the config only while it is true, and
   * onShowExternalLdapConfig clears it.
   */
  boolean saveLdapSettings = false;
  /**
   * externalLdapConfigAvailable is true for the external and none modes; the three management
   * flags report the mode found by refreshLdapSettings.
   */
  private boolean externalLdapConfigAvailable = false;
  private boolean externalUserManagement;
  private boolean internalUserManagement;
  private boolean azureUserManagement;

  /**
   * Result of the last group check in onCheckLdapSspGroup; every wizard step transition clears it.
   */
  private boolean testGroupOk;
  /**
   * Whether self-service login is limited to a directory group; when false, onSave stores an empty
   * group instead of the entered one.
   */
  private boolean allowSspToLdapGroup = true;
  protected List<SelectItem> selectableAllowSspToLdapGroup;

  /**
   * Field names captured by rememberOldLdapFields when the wizard opens, so ldapFieldsChanged can
   * tell after saving whether existing external users need updating.
   */
  String oldLdapUsername;
  String oldLdapEmail;
  String oldLdapFirstName;
  String oldLdapLastName;

  /**
   * True when the bean serves the settings page; selects form ids, skips the rights checks in init
   * and picks the save path in onLdapToNone.
   */
  boolean fromSettings;

  /**
   * True only in create mode; checkSave then requires the create right instead of the update
   * right.
   */
  private boolean newCustomer;

  /**
   * Blockers computed in init for an existing customer, each the negation of the matching check
   * method; any of them disables the mode options and shows its notice in edit mode.
   */
  protected boolean vppUserRegistered;
  protected boolean ldapAdmins;
  protected boolean depProfiles;
  protected boolean afwConfigured;

  /**
   * Derived from the session's current customer in init; limits the offered platforms and decides
   * which feature set a new customer receives.
   */
  boolean smSecOnly;
  private List<SelectItem> userDeletionBehaviorSelectables;
  private String selectedUserDeletionBehavior;
  /**
   * Computed once at the end of init, so it reflects the mode at that moment.
   */
  private String pageTitle;

  /**
   * valid until date in acc/dc mode
   */
  protected String validUntilDate;

  /**
   * Index of the active entry in the step indicator, 0 to 3, kept in step with the wizard tab by
   * handleExternalLdapFlow.
   */
  private int stepsActiveIndex;

  @PostConstruct
  public void init() {
    // Order matters: page origin and smSecOnly are settled first, then the mode from request
    // parameters, then license and LDAP state that depend on the loaded or created customer; each
    // rights or lookup rejection displays an error, requests navigation to the index page and
    // returns before the later steps.
    LOGGER.debug("init()");
    // Only this exact view id counts as the settings page; every other view, including the
    // customer pages, uses the customer form ids.
    String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
    fromSettings = false;
    if (viewId.equals("/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml")) {
      fromSettings = true;
    }
    if (fromSettings) {
      UI_DIRECTORY_GROUP_ID = UI_DIRECTORY_GROUP_ID_FROM_SETTINGS;
    } else {
      UI_DIRECTORY_GROUP_ID = UI_DIRECTORY_GROUP_ID_FROM_MTA;
    }

    smSecOnly = CustomerUtils.isSmSecOnly(sessionInformation.getCurrentCustomerWithProperties());

    // A present object id means show or edit mode; without it the page is accepted only with
    // smc_param_createNew set, and then only for users holding the create right.
    Long customerId = params.getParamAsLong("smc_param_objectId");
    if (customerId != null) {
      // edit or show mode
      editMode = params.getParamAsBoolean("smc_param_editMode");
      newCustomer = false;

      if (!fromSettings) {
        // access rights are only checked here when not opened from the settings
        if (editMode && !SecurityUtilities.hasUserSufficientRights("CUSTOMER_UPDATE", true)) {
          LOGGER
                  .error("user has insufficient rights. could not start customer edit mode.");
          facesContextService.displayErrorOccuredMessage();
          Utilities.navigateToPage("/content/index.xhtml");
          return;
        }
        if (!editMode && !SecurityUtilities.hasUserSufficientRights("CUSTOMER_SHOW", true)) {
          LOGGER
                  .error("user has insufficient rights. could not start customer show mode.");
          facesContextService.displayErrorOccuredMessage();
          Utilities.navigateToPage("/content/index.xhtml");
          return;
        }
      }

      byte[] aesKey = null;
      // aesKey is declared outside the try so the finally block wipes it whether loading succeeds
      // or throws.
      try {
        // parameter customerId must be given when opening the jsf page
        loadCustomer(customerId, false);

        // The key is derived from the customer id and used here only to decrypt the stored LDAP
        // config; it is not kept in a field.
        aesKey = mdmSystemConfiguration
                .generateCustomerSpecificKey(customer.getCustomerId());

        ldapServerConfig =
                CustomerUtils.getLdapServerConfig(this.customer,
                        aesKey);

        // A null expiry shows as an empty string, matching onSave, which turns a blank string back
        // into null for unlimited validity.
        if (customer.getValidUntil() != null) {
          validUntilDate = Utilities.getAccDcCalendarStringFromDate(customer.getValidUntil());
        } else {
          validUntilDate = "";
        }

      } catch (ObjectNotFoundException e) {
        LOGGER.error("could not find customer with id " + customerId + ": " + e.getMessage());
        LOGGER.debug("Stacktrace of caught error", e);
        Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        Utilities.navigateToPage("/content/index.xhtml");
        return;
      } finally {
        CommonUtilities.clearByteArrays(aesKey);
      }

      // Each check returns true when nothing blocks a mode change, so these negations are true
      // when something does; for example, one registered VPP user makes checkVppUsers false and
      // vppUserRegistered true.
      vppUserRegistered = !checkVppUsers();
      ldapAdmins = !checkAdminUsers();
      depProfiles = !checkDepProfiles();

      afwConfigured = !checkAfwConfigured();

    } else {
      // new customer creation mode
      if (!params.getParamAsBoolean("smc_param_createNew")) {
        LOGGER.error("could not determine which mode is requested, rejecting access.");
        facesContextService.displayErrorOccuredMessage();
        Utilities.navigateToPage("/content/index.xhtml");
        return;
      }

      if (!SecurityUtilities.hasUserSufficientRights("CUSTOMER_CREATE", true)) {
        LOGGER
                .error("user has insufficient rights. could not start customer creation mode.");
        facesContextService.displayErrorOccuredMessage();
        Utilities.navigateToPage("/content/index.xhtml");
        return;
      }

      // Create mode starts from a fresh customer without advanced features, with the default
      // platforms, location and admin app visibility switched on, and with settings cloning
      // enabled.
      customer = customerService.create();
      advancedLicenseAllowed = false;
      initPlatforms(customer, true);
      editMode = true;
      newCustomer = true;
      disabled = false;
      locateSsp = true;
      locateAdmin = true;
      appsVisibilityForAdminsAllowed = true;
      cloneSettings = true;

      customer.setSmcLicenses(null);
      customer.setDescription("");

      usedLicenses = 0l;

      // add features for new customer
      if (smSecOnly) {
        CustomerUtils.addSMSecFeature(customer);
      } else {
        CustomerUtils.addSmcFeature(customer);
      }

      // On failure the error is shown and navigation to the index page is requested, but init goes
      // on with the steps below.
      try {
        CustomerUtils.createNewCustomerSSLTrustStore(customer, mdmSystemConfiguration);
      } catch (Exception e) {
        LOGGER.error("could not create custom truststore for customer "
                        + customer.getCustomerId() + ": " + e.getMessage());
        LOGGER.debug("Stacktrace of caught error", e);
        facesContextService.displayErrorOccuredMessage();
        Utilities.navigateToPage("/content/index.xhtml");
      }
    }

    // The user bean is refreshed before its availability flags are read, so
    // advancedLicenseAvailable reflects the current session.
    userBean.refresh();
    advancedLicenseAvailable = userBean.isSmSecAvailable()
            && userBean.isDalvavioContainerAvailable();

    // refreshLdapSettings derives the mode through CustomerUtils, but the raw property read next
    // replaces it: a missing property becomes internal, and an MTA customer in internal mode is
    // shown as none.
    refreshLdapSettings();
    selectedLadpConfiguration = customer
            .getPropertyValue("general.usermanagement.mode");
    if (selectedLadpConfiguration == null) {
      selectedLadpConfiguration = "internal";
    }
    if (customer.isMtaCustomer() && "internal".equals(selectedLadpConfiguration)) {
      selectedLadpConfiguration = "none";
    }

    // An existing external config counts as already applied, so validateInput accepts saving
    // without running the wizard again.
    if (externalLdapSelected() && ldapServerConfig != null) {
      saveLdapSettings = true;
    }

    // Preselects the stored deletion behaviour; only onSaveFromSettings writes it back, and only
    // for internal or cloud mode.
    selectedUserDeletionBehavior = customer.getPropertyValue("user.deletion.behavior");

    fillSelectableAllowSspToLdapGroup();

    // Runs after editMode is final, since the title depends on it.
    pageTitle = calculatePageTitle();
    stepsActiveIndex = 0;
  }

  /*
   * the given customer must have its property list loaded
   */
  void initPlatforms(Customer customerForInit, boolean isNew) {

    // A new customer gets the defaults; an existing one reads each flag from its stored property,
    // with Chrome also needing the advanced license, smSecOnly or the core SMCaaS setting, and
    // macOS and both Windows platforms needing not smSecOnly. Example: stored
    // PLATFORM_MACOS_ENABLED true with smSecOnly true gives platformMacOs false.
    // advancedLicenseAllowed must already be set, which loadCustomer does before calling this.
    if (isNew) {
      platformAndroid = true;
      platformChrome =
              isAdvancedLicenseAllowed() || isSmSecOnly() || mdmSystemConfiguration.getCoreSMCaaS();
      platformIos = true;
      platformMacOs = !smSecOnly;
      platformWindowsPhone = !smSecOnly;
      platformWindowsDesktop = !smSecOnly;
    } else {
      platformAndroid =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_ANDROID_ENABLED"));
      platformChrome =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_CHROME_ENABLED"))
                      && (isAdvancedLicenseAllowed() || isSmSecOnly() || mdmSystemConfiguration.getCoreSMCaaS());
      platformIos =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_IOS_ENABLED"));
      platformMacOs =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_MACOS_ENABLED"))
                      && !smSecOnly;
      platformWindowsPhone =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_WINDOWSPHONE_ENABLED"))
                      && !smSecOnly;
      platformWindowsDesktop =
              BooleanParser.isValueTrue(customerForInit
                      .getPropertyValue("PLATFORM_WINDOWSDESKTOP_ENABLED"))
                      && !smSecOnly;
    }

  }

  /**
   * Overwrites the Chrome checkbox with the value isChromePlatformActive computes from the request
   * and the stored property, discarding any unsaved change to it.
   */
  public void renderChromePlatformWithRightState() {
    if (isChromePlatformActive()) {
      platformChrome = true;
    } else {
      platformChrome = false;
    }
  }

  protected boolean isChromePlatformActive(){
    // && binds tighter than ||, so smc_param_createNew alone yields true; otherwise the stored
    // property must be true and one of the three license conditions must hold.
    return params.getParamAsBoolean("smc_param_createNew") ||
            BooleanParser.isValueTrue(customer
                    .getPropertyValue("PLATFORM_CHROME_ENABLED"))
            && (isAdvancedLicenseAllowed() || isSmSecOnly() || mdmSystemConfiguration.getCoreSMCaaS());
  }

  /**
   * Rebuilt on each call with two entries, false then true, labelled through localized message
   * keys.
   */
  protected void fillSelectableAllowSspToLdapGroup() {
    selectableAllowSspToLdapGroup = new ArrayList<>();
    // LDAP disabled
    selectableAllowSspToLdapGroup.add(new SelectItem(false, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapSspConfig_disable")));
    // LDAP enabled
    selectableAllowSspToLdapGroup.add(new SelectItem(true, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapSspConfig_enable")));
  }

  /**
   * Action button "Cancel" during customer create mode
   *
   * @return returns to customer list
   */
  public String onCancel() {
    // Outcome with faces-redirect, so the browser issues a new GET for the index page and this
    // view, with its bean, ends.
    LOGGER.debug("onCancel()");
    return "/content/index.xhtml?faces-redirect=true";
  }

  /**
   * Checks if @Link onSwitchToEditMode():
   *
   * @param methodCallByUi false if called from java code / true if called from frontend.
   * @return true, if user has sufficient rights and edit Mode is set to false.
   */
  public boolean checkSwitchToEditMode(boolean methodCallByUi) {
    // Passes methodCallByUi through to the rights check and also requires that edit mode is not
    // active yet.
    return SecurityUtilities.hasUserSufficientRights("CUSTOMER_UPDATE",
            methodCallByUi) && !editMode;
  }

  /**
   * enable edit mode for customer
   *
   * @return always empty string
   */
  public String onSwitchToEditMode() {
    LOGGER.debug("onSwitchToEditMode()");
    // Passes false so the rights check treats this as a call from Java code, as the contract of
    // checkSwitchToEditMode describes.
    if (!checkSwitchToEditMode(false)) {
      return "";
    }
    editMode = true;

    // The mode options are rebuilt because isLdapSettingDisabled depends on editMode, which just
    // changed.
    refreshLdapSettings();

    return "";
  }

  /**
   * Called from init, after switching to edit mode and after saving from the settings; it
   * recomputes selectedLadpConfiguration from the customer, so an unsaved selection is discarded.
   */
  public void refreshLdapSettings() {
    LOGGER.debug("refreshLdapSettings()");
    String showExtension = "";
    // With no stored config an empty one is created so the wizard has an object to fill.
    if (ldapServerConfig == null) {
      ldapServerConfig = new LdapServerConfig();
      ldapPrimaryUrl = "";
      ldapBackupUrl = "";
    } else {
      // An existing config fills the wizard fields: the password field is blanked, prefixes are
      // moved into the SSL flags, and a non-empty display name is appended in parentheses to the
      // external option's label.
      ldapServerType = ldapServerConfig.getType().toString();
      ldapPassword = "";

      hideLdapPrefix();

      String ldapDisplayName = ldapServerConfig.getDisplayName();
      if (StringUtils.isNotEmpty(ldapDisplayName)) {
        showExtension = " (" + ldapDisplayName + ")";
      }
    }

    // In the cloud variants both SSL flags are forced on, overriding what hideLdapPrefix derived
    // from the URLs.
    if ((mdmSystemConfiguration.getCoreSMCaaS() || userBean.isSmcInCloud())) {
      ldapPrimarySsl = true;
      ldapBackupSsl = true;
    }

    selectedLadpConfiguration = CustomerUtils.getUserManagementMode(customer);
    externalLdapConfigAvailable = false;
    internalUserManagement = false;
    azureUserManagement = false;
    // The external wizard is reachable in external and none modes; internalUserManagement and
    // azureUserManagement are reset above, and each management flag is set for its matching mode.
    if (externalLdapSelected() || userManagementNoneSelected()) {
      externalLdapConfigAvailable = true;
    }
    if (externalLdapSelected()) {
      externalUserManagement = true;
    }
    if (internalLdapSelected()) {
      internalUserManagement = true;
    }
    if (azureDirectorySelected()) {
      azureUserManagement = true;
    }

    // Options are rebuilt from scratch, and every one is disabled by the same
    // isLdapSettingDisabled result, so any blocker locks the whole choice; that call may query the
    // device count once per option.
    selectableLdapSettings = new ArrayList<>();


      // The none label differs only for an MTA user in the MTA account on the settings page.
      if (sessionInformation.isMtaWorkingInMtaAccount() && fromSettings) {
          selectableLdapSettings.add(new SelectItem("none",
                  Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_none_mta"), "", isLdapSettingDisabled()));
      } else {
          selectableLdapSettings.add(new SelectItem("none",
                  Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_none"), "", isLdapSettingDisabled()));
      }
      // "internal" is offered from the settings outside the MTA account or for customer management
      // in the MTA account, if no mode is set or the mode is internal or none
      if (((!sessionInformation.isMtaWorkingInMtaAccount() && fromSettings)
                      || (sessionInformation.isMtaWorkingInMtaAccount() && !fromSettings))
              && (StringUtils.isEmpty(selectedLadpConfiguration)
              || internalLdapSelected()
              || userManagementNoneSelected())) {
          selectableLdapSettings.add(new SelectItem("internal",
                  Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_internal"), "", isLdapSettingDisabled()));
      }
      // Azure is offered only while the current mode allows moving to it; see
      // isAzureAdOptionAvailable.
      if (isAzureAdOptionAvailable()) {
          selectableLdapSettings.add(new SelectItem("azure",
                  Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_azure"), "", isLdapSettingDisabled()));
      }

      // External is offered when no mode is set or the mode is external or none, so an internal or
      // azure customer cannot pick it from this list.
      if (StringUtils.isEmpty(selectedLadpConfiguration) || externalLdapSelected() || userManagementNoneSelected()) {
          selectableLdapSettings.add(new SelectItem("external",
                  Utilities.getLocalizedMessage("customer_mgnt_ldapConfig_external") + showExtension, "",
                  isLdapSettingDisabled()));
      }
      userDeletionBehaviorSelectables = Utilities.generateUserDeletionBehaviorSelectables();
  }

    /**
     * Requires a stored tenant id; then azure is offered when no mode is set, azure or none is
     * selected, or external is selected and sgn.serverUrl is empty. Example: external with a
     * non-empty sgn.serverUrl hides the option.
     */
    protected boolean isAzureAdOptionAvailable() {
        String sgnUrl = customer.getPropertyValue("sgn.serverUrl");
        return azureSettingsAvailable() && (StringUtils.isEmpty(selectedLadpConfiguration)
                || azureDirectorySelected()
                || userManagementNoneSelected()
                || (externalLdapSelected() && StringUtils.isEmpty(sgnUrl)));
    }

    /**
     * True if the user may not update the LDAP tab, the page is not in edit mode, devices are
     * assigned, or any init blocker is set; || short-circuits, so the device count is queried only
     * when the first two checks pass.
     */
    protected boolean isLdapSettingDisabled() {
        return !ldapSettingsBean.checkUpdateLdapTab(true) || !editMode || getNumberOfLdapDevices() > 0 || vppUserRegistered
                || depProfiles || ldapAdmins || afwConfigured;
    }

    /**
     * This notice and the three below show only in edit mode and stay hidden for cloud
     * installations; each pairs with one condition that isLdapSettingDisabled also checks.
     */
    public boolean isLdapNotConfigurableRendered() {
        return editMode && getNumberOfLdapDevices() > 0 && !userBean.isSmcInCloud();
    }

  public boolean isLdapNotConfigurableVppUsers() {
      return editMode && vppUserRegistered && !userBean.isSmcInCloud();
  }

    public boolean isLdapNotConfigurableLdapAdmins() {
        return editMode && ldapAdmins && !userBean.isSmcInCloud();
    }

    public boolean isLdapNotConfigurableDepProfiles() {
        return editMode && depProfiles && !userBean.isSmcInCloud();
    }

    public boolean isLdapNotConfigurableAfwConfigured() {
        return editMode && afwConfigured && !userBean.isSmcInCloud();
    }

  /**
   * Azure counts as configured when microsoft.azure.tenantid is non-empty; a null and an empty
   * value behave the same.
   */
  protected boolean azureSettingsAvailable() {
        return !StringUtils.isEmpty(customer.getPropertyValue("microsoft.azure.tenantid"));
    }

    /**
   * checks if @Link onSaveFromSettings():
   *
   * @param methodCallByUi false if called from java code / true if called from frontend.
   * @return true if user has rights to update the ldap settings.
   */
  public boolean checkSaveFromSettings(boolean methodCallByUi) {
        // Only the UPDATE_LDAP_SETTINGS right is checked; edit mode is not required for the
        // settings save.
        return SecurityUtilities
                .hasUserSufficientRights("UPDATE_LDAP_SETTINGS", methodCallByUi);
  }

  /**
   * save customer while editing a customer from settings -> ldap settings
   *
   * @return String containing page to return to (user setup tab of the settings).
   */
  public String onSaveFromSettings() {
    // Saves only the user-management part: validates the chosen mode, reloads the customer,
    // applies mode, user removal, LDAP config and deletion behaviour, saves once and redirects to
    // the user setup tab.
    LOGGER.debug("onSaveFromSettings()");
    if (!checkSaveFromSettings(false)) {
      return "";
    }

    // double check
      if (StringUtils.isBlank(selectedLadpConfiguration)) {
          // A blank selection falls back to the stored mode, so the branches below see a real
          // mode.
          selectedLadpConfiguration =
                  this.customer.getPropertyValue("general.usermanagement.mode");
      }
    // External mode needs a primary URL; without applied wizard changes nothing new is stored and
    // an info message is shown instead.
    if (externalLdapSelected()) {
      // external LDAP config
      if (ldapServerConfig == null || StringUtils.isEmpty(ldapServerConfig.getPrimaryUrl())) {
        Utilities.addGlobalMessageToContext("ldap_not_configured",
                FacesMessage.SEVERITY_ERROR);
        return "";
      }
      if (!saveLdapSettings) {
        Utilities.addGlobalMessageToContext("general_no_data_changed",
                FacesMessage.SEVERITY_INFO);
        return "";
      }
    }

      // Switching to none is refused while VPP users, admins with a distinguished name, or DEP
      // profiles with user authentication exist; a check that throws also blocks, since all three
      // methods return false on error.
      if (userManagementNoneSelected()) {
          if (!checkVppUsers()) {
              Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_registered_vpp_users",
                      FacesMessage.SEVERITY_ERROR);
              return "";
          }
          if (!checkAdminUsers()) {
              Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_ldap_admin_users",
                      FacesMessage.SEVERITY_ERROR);
              return "";
          }
          if (!checkDepProfiles()) {
              Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_dep_profiles",
                      FacesMessage.SEVERITY_ERROR);
              return "";
          }
      }


    showExternalLdapDialog = false;

    // Reloads from the database before the mode is applied, passing true so the truststore
    // property held in memory survives the reload; other unsaved customer fields are replaced by
    // the stored state.
    loadCustomer(this.customer.getCustomerId(), true);

    this.customer.setProperty("general.usermanagement.mode",
            selectedLadpConfiguration);

      // Moving to none detaches every user: event history entries lose their user reference first,
      // then the customer's user collection is cleared.
      if (userManagementNoneSelected()) {
          // remove all assigned users from the customer
          customerService.updateEventHistorySetUserNullByCustomer(this.customer.getCustomerId());
          this.customer.getUsers().clear();
      }

      // The LDAP config is dropped for internal and none, and for azure unless ldap.user.auth is
      // true; external, and azure with ldap.user.auth, keep it and store it when saveLdapSettings
      // is set.
      if (internalLdapSelected() || userManagementNoneSelected()
              || (azureDirectorySelected() && !BooleanParser.isValueTrue(this.customer.getPropertyValue("ldap.user.auth")))) {
          CustomerUtils.removeLdapServerConfig(this.customer);
          this.customer.deleteProperty("ldap.user.auth");
          ldapServerConfig = null;
          //external or azure
      } else {
      if (saveLdapSettings) {
          // Both buffers are declared before the try so the finally block can wipe them after
          // success or failure.
          char[] lookupPw = null;
          byte[] aesKey = null;
          try {

              aesKey = mdmSystemConfiguration
                      .generateCustomerSpecificKey(this.customer.getCustomerId());

              // The lookup password is encrypted as UTF-8 bytes with the customer-specific key and
              // kept as a char array so it can be cleared once CustomerUtils has stored it.
              lookupPw = AES.encryptAndEncode(
                              ldapServerConfig.getLookupPassword()
                                      .getBytes(StandardCharsets.UTF_8), aesKey)
                      .toCharArray();

            CustomerUtils
                    .setLdapServerConfig(this.customer, ldapServerConfig,
                            lookupPw);
          } catch (EncryptionException e) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not encrypt ldap password for ldapConfig: "
                    + ldapServerConfig, e);
            return "";
          } finally {
              CommonUtilities.clearCharArrays(lookupPw);
              CommonUtilities.clearByteArrays(aesKey);
          }
      }
      }


      // The deletion behaviour is kept only for internal or cloud mode with a non-empty choice;
      // every other case deletes the property.
      if (("internal".equals(selectedLadpConfiguration) || "cloud".equals(selectedLadpConfiguration))
              && StringUtils.isNotEmpty(selectedUserDeletionBehavior)) {
          this.customer.setProperty("user.deletion.behavior", selectedUserDeletionBehavior);
      } else {
          this.customer.deleteProperty("user.deletion.behavior");
      }

    try {
      customerService.save(this.customer);
    } catch (NonUniqueException nue) {
      Utilities.addGlobalMessageToContext("customer_mgnt_customerAlreadyExists",
              FacesMessage.SEVERITY_ERROR);
      LOGGER.info("could not save customer, customer name is not unique");
      return "";
    } catch (ConcurrentModificationException cme) {
      // On a concurrent change the customer is reloaded so the page shows current data; if it was
      // deleted meanwhile, the user is sent to the index page.
      LOGGER.warn("could not save customer \"" + this.customer + "\": " + cme.getMessage());
      LOGGER.debug("Stacktrace of caught error", cme);

      // reload customer
      try {
        loadCustomer(this.customer.getCustomerId(), true);
      } catch (ObjectNotFoundException ex) {
        LOGGER.info("customer is deleted " + this.customer);
        Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        return "/content/index.xhtml?faces-redirect=true";
      }

      Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch (PersistenceOperationException poe) {
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not save customer: " + poe.getMessage());
      LOGGER.debug("Stacktrace of caught error", poe);
      return "";
    }

    // Refreshed after saving so the options and flags match the persisted mode.
    refreshLdapSettings();

    // Existing external users are updated only when the wizard changed a field mapping and the
    // mode is external; when the wizard was never opened the old values stay null and
    // ldapFieldsChanged returns false.
    if (ldapFieldsChanged()) {
      if ("external".equals(selectedLadpConfiguration)) {
        customerService.updateExternalLdapUser(this.customer);
      }
    }

    // user list needs to be updated
    userBean.refresh();
    // passing this customer to the account cloner
    userBean.setSelectedCustomerForMTA(String.valueOf(this.customer.getCustomerId()));

    // The menu form is re-rendered via AJAX before the redirect URL is returned.
    Utilities.addGlobalMessageToContext("general_modifications_saved",
            FacesMessage.SEVERITY_INFO);
    primeFaces.ajax().update("menuForm");
    // Redirect to users tab
    RequestUrlBuilder rub = new RequestUrlBuilder(
            "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
    // The tab parameter selects the user setup tab, and faces-redirect makes JSF send a redirect
    // instead of a forward.
    rub.addParameter("tab",
            DalvavioSetupTabsBean.DalvavioSetupTabs.USER_SETUP.getUrlParam());
    rub.addParameter("faces-redirect", "true");
    return rub.buildUrl();
  }

  /**
   * checks if @Link onSave():
   *
   * @param methodCallByUi false if called from java code / true if called from frontend.
   * @return true if user has rights to update (or, for a new customer, create) customers in edit mode.
   */
  public boolean checkSave(boolean methodCallByUi) {
    // Edit mode is required; an existing customer then needs CUSTOMER_UPDATE and a new one
    // CUSTOMER_CREATE. Example: in show mode the result is false whatever the rights, and for a
    // Java-side call the request is then rejected.
    boolean status = false;
    if (editMode && !newCustomer
            && SecurityUtilities.hasUserSufficientRights("CUSTOMER_UPDATE")) {
      status = true;
    } else if (editMode && newCustomer
            && SecurityUtilities.hasUserSufficientRights("CUSTOMER_CREATE")) {
      status = true;
    }
    if (!status && !methodCallByUi) {
      SecurityUtilities.rejectRequest();
    }
    return status;
  }

  /**
   * Action button "Save" in customer edit mode.
   *
   * @return String containing page to return to (index page).
   */
  public String onSave() {
    // Full save of the customer form: validates input, writes expiry, features, platform and
    // location properties, creates a default compliance set and device group if absent, applies
    // the mode, saves, then in a second step stores or removes the LDAP config.
    LOGGER.debug("onSave()");
    if (!checkSave(false)) {
      return "";
    }

    // containsInvalidCharacters returns an offending character or null; that character is passed
    // to the message as its argument.
    String invalidCharacter = CommonUtilities.containsInvalidCharacters(this.customer.getName());
    if (invalidCharacter != null) {
      LOGGER.warn("could not save customer, backslash found in name");
      Utilities.addGlobalMessageToContext("customer_name_contains_invalid_character",
              new String[]{invalidCharacter}, FacesMessage.SEVERITY_ERROR);
      return "";
    }

    // double check
    showExternalLdapDialog = false;

    if (!validateInput()) {
      return "";
    }

    // The date string is parsed in the logged-in user's time zone; a blank string clears the
    // expiry.
    if (StringUtils.isNotBlank(validUntilDate)) {
      Date tmpDate = Utilities.getDateFromAccDcCalendarString(validUntilDate,
              TimeZone.getTimeZone(userBean.getTimeZone()), true);

      this.customer.setValidUntil(tmpDate);
    } else {
      // set valid date unlimited
      this.customer.setValidUntil(null);
    }

    // Adds or removes the advanced features according to the checkbox before the properties are
    // written; see handleAdvancedFeatures.
    handleAdvancedFeatures();

    // Chrome is stored as enabled only together with the advanced license or smSecOnly. Example:
    // Chrome ticked, advanced license off and not smSecOnly stores the disabled value.
    boolean chromePlatformEnabled =
            platformChrome && (isAdvancedLicenseAllowed() || isSmSecOnly());

    // Each UI flag is written back as a string property through BooleanParser.parseStringNumber.
    this.customer.setDisabled(disabled);
    this.customer.setProperty("PLATFORM_ANDROID_ENABLED",
            BooleanParser.parseStringNumber(platformAndroid));
    this.customer.setProperty("PLATFORM_CHROME_ENABLED",
            BooleanParser.parseStringNumber(chromePlatformEnabled));
    this.customer.setProperty("PLATFORM_IOS_ENABLED",
            BooleanParser.parseStringNumber(platformIos));
    this.customer.setProperty("PLATFORM_MACOS_ENABLED",
            BooleanParser.parseStringNumber(platformMacOs));
    this.customer.setProperty("PLATFORM_WINDOWSPHONE_ENABLED",
            BooleanParser.parseStringNumber(platformWindowsPhone));
    this.customer.setProperty("PLATFORM_WINDOWSDESKTOP_ENABLED",
            BooleanParser.parseStringNumber(platformWindowsDesktop));
    this.customer.setProperty("general.locate",
            BooleanParser.parseStringNumber(locateSsp));
    this.customer.setProperty("general.allowAdminLocate",
            BooleanParser.parseStringNumber(locateAdmin));
    this.customer.setProperty("general.allowAdminAppsVisibility",
            BooleanParser.parseStringNumber(appsVisibilityForAdminsAllowed));

    // if there are no existing compliance criteria sets create a default one
    Set<ComplianceCriteriaSet> complianceCriteriaSets = this.customer.getComplianceCriteriaSets();
    ComplianceCriteriaSet defaultComplianceCriteriaSet = null;
    // A customer without compliance sets gets default PCI and HIPAA OS data and a default set; any
    // failure here aborts the customer save with an error message.
    if (CollectionUtils.isEmpty(complianceCriteriaSets)) {
      try {
        // first create default PCI and HIPAA os data sets
        osDAO.createDefaultPciHipaaOss("system");

        defaultComplianceCriteriaSet = complianceCriteriaSetService.createDefault(this.customer);
        defaultComplianceCriteriaSet
                .setInsertedBy(sessionInformation.getLoggedInUserName());
        complianceCriteriaSets = new HashSet<>();
        complianceCriteriaSets.add(defaultComplianceCriteriaSet);
        this.customer.setComplianceCriteriaSets(complianceCriteriaSets);
      } catch (Exception e) {
        LOGGER.error("could not create default compliance rules for customer", e);
        Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        return "";
      }
    } else {
      // With existing sets, the one named Default is chosen, otherwise whichever element the set's
      // iterator returns first.
      defaultComplianceCriteriaSet = complianceCriteriaSets.stream()
              .filter(ccs -> VALUE_DEFAULT.equals(ccs.getName())).findFirst()
              .orElse(complianceCriteriaSets.iterator().next());
    }

    // adding default group if no group exists
    Set<DeviceGroup> deviceGroups = this.customer.getDeviceGroups();
    // A customer without device groups gets one group named Default that uses the chosen
    // compliance set for both corporate and employee devices.
    if (CollectionUtils.isEmpty(deviceGroups)) {
      deviceGroups = new HashSet<>();
      DeviceGroup group = new DeviceGroup();
      group.setCustomer(this.customer);
      group.setName(VALUE_DEFAULT);
      group.setDescription(VALUE_DEFAULT);
      group.setInsertedBy(sessionInformation.getLoggedInUserName());
      // setting the compliance criteria set for corporate and employee devices too
      group.setCorporateComplianceCriteriaSet(defaultComplianceCriteriaSet);
      group.setEmployeeComplianceCriteriaSet(defaultComplianceCriteriaSet);
      deviceGroups.add(group);
      this.customer.setDeviceGroups(deviceGroups);
    }

    // Same fallback and blockers as in onSaveFromSettings; they run after the property writes
    // above, which remain only in memory when a blocker returns.
    if (StringUtils.isBlank(selectedLadpConfiguration)) {
      selectedLadpConfiguration = this.customer.getPropertyValue("general.usermanagement.mode");
    }

    if (userManagementNoneSelected()) {
        if (!checkVppUsers()) {
            Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_registered_vpp_users",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }
        if (!checkAdminUsers()) {
            Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_ldap_admin_users",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }
        if (!checkDepProfiles()) {
            Utilities.addGlobalMessageToContext("customer_mgnt_user_to_none_error_because_of_dep_profiles",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    this.customer.setProperty("general.usermanagement.mode",
            selectedLadpConfiguration);

    // The user collection is cleared only when the customer has one.
    if (userManagementNoneSelected() && this.customer.getUsers() != null) {
        // remove all assigned users from the customer
        customerService.updateEventHistorySetUserNullByCustomer(this.customer.getCustomerId());
        this.customer.getUsers().clear();
    }

      // Removes the stored LDAP config and ldap.user.auth before the main save, under the same
      // rule as onSaveFromSettings.
      if (internalLdapSelected() || userManagementNoneSelected()
              || (azureDirectorySelected() && !BooleanParser.isValueTrue(this.customer.getPropertyValue("ldap.user.auth")))) {
          CustomerUtils.removeLdapServerConfig(this.customer);
          this.customer.deleteProperty("ldap.user.auth");
      }

    try {

      // cloneSettings, true only for new customers, decides whether MTA settings are cloned along
      // with the save.
      if (cloneSettings) {
        customerService.saveAndCloneMtaSettings(this.customer);
      } else {
        customerService.save(this.customer);
      }

    } catch (NonUniqueException nue) {
      Utilities.addGlobalMessageToContext("customer_mgnt_customerAlreadyExists",
              FacesMessage.SEVERITY_ERROR);
      LOGGER.info("could not save customer, customer name is not unique");
      return "";
    } catch (ConcurrentModificationException cme) {
      LOGGER.warn("could not save customer \"" + this.customer + "\": " + cme.getMessage());
      LOGGER.debug("Stacktrace of caught error", cme);

      // reload customer
      try {
        loadCustomer(this.customer.getCustomerId(), true);
      } catch (ObjectNotFoundException ex) {
        LOGGER.info("customer is deleted " + this.customer);
        Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        return "/content/index.xhtml?faces-redirect=true";
      }

      Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
      return "";
    } catch (PersistenceOperationException poe) {
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not save customer", poe);
      return "";
    } catch (Exception e) {
      // Any other exception from either save also ends with a generic error and keeps the page.
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error("could not save customer", e);
      return "";
    }

    // After the main save, internal, none and azure modes clear the config on the in-memory
    // customer regardless of ldap.user.auth and set ldapServerConfig to null.
    if (internalLdapSelected()
            || userManagementNoneSelected()
            || azureDirectorySelected()) {
        // remove ldap/azure settings
        try {
            CustomerUtils.setLdapServerConfig(this.customer, null, null);
            ldapServerConfig = null;
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not encrypt ldap password for ldapConfig: " + ldapServerConfig, e);
            return "";
        }
    } else {
    // Other modes store the wizard config in a second save, and only when saveLdapSettings is set.
    if (saveLdapSettings) {
      byte[] aesKey = null;

      // When self-service login is not restricted to a group, the group is stored as an empty
      // string.
      if (!isAllowSspToLdapGroup()) {
        ldapServerConfig.setSspLoginGroup("");
      }

      char[] lookupPw = null;
      // The customer is reloaded, keeping its in-memory truststore property, so the encrypted
      // config is applied to the state the main save just persisted before saving again.
      try {
        // reload customer
        loadCustomer(this.customer.getCustomerId(), true);

        aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(this.customer.getCustomerId());

        lookupPw = AES.encryptAndEncode(
                ldapServerConfig.getLookupPassword()
                        .getBytes(StandardCharsets.UTF_8), aesKey)
                .toCharArray();

        CustomerUtils.setLdapServerConfig(this.customer, ldapServerConfig, lookupPw);
        customerService.save(this.customer);

        // Existing external users follow changed field mappings only after the config has been
        // saved.
        if (ldapFieldsChanged()) {
          customerService.updateExternalLdapUser(this.customer);
        }

      } catch (EncryptionException e) {
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        LOGGER.error("could not encrypt ldap password for ldapConfig: " + ldapServerConfig, e);
        return "";
      } catch (NonUniqueException nue) {
        Utilities.addGlobalMessageToContext("customer_mgnt_customerAlreadyExists",
                FacesMessage.SEVERITY_ERROR);
        LOGGER.info("could not save customer, customer name is not unique");
        return "";
      } catch (ConcurrentModificationException cme) {
        LOGGER.warn("could not save customer \"" + this.customer + "\": " + cme.getMessage());
        LOGGER.debug("Stacktrace of caught error", cme);

        // reload customer
        try {
          loadCustomer(this.customer.getCustomerId(), true);
        } catch (ObjectNotFoundException ex) {
          LOGGER.info("customer is deleted " + this.customer);
          Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
          return "/content/index.xhtml?faces-redirect=true";
        }

        Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        return "";
      } catch (PersistenceOperationException poe) {
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        LOGGER.error("could not save customer", poe);
        return "";
      } catch (ObjectNotFoundException e) {
        LOGGER.info("customer is deleted " + this.customer);
        Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        return "/content/index.xhtml?faces-redirect=true";
      } finally {
        // Password and key buffers are wiped on every exit from the try, including the early
        // returns.
        CommonUtilities.clearCharArrays(lookupPw);
        CommonUtilities.clearByteArrays(aesKey);
      }
    }
    }

    // The MTA customer list in the user bean is refreshed after a successful save.
    userBean.refreshCustomerListForMTA();

    Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    return "/content/index.xhtml?faces-redirect=true";
  }

  void handleAdvancedFeatures() {
    // Acts only when the environment offers advanced features: ticked adds them, unticked removes
    // them; when they are not offered the customer's features are left as they are.
    if (advancedLicenseAvailable && advancedLicenseAllowed) {
      CustomerUtils.addAdvancedFeatures(customer);
    } else if (advancedLicenseAvailable && !advancedLicenseAllowed) {
      CustomerUtils.removeAdvancedFeatures(customer);
    }

  }

  boolean validateInput() {
    LOGGER.debug("validateInput()");
    // Rejects a form with every platform unticked, and external mode without a primary URL or
    // without applied wizard settings; each failure adds a global message and returns false.
    if (!platformAndroid && !platformChrome && !platformIos && !platformMacOs
            && !platformWindowsPhone && !platformWindowsDesktop) {
      Utilities.addGlobalMessageToContext("platform_not_given", FacesMessage.SEVERITY_ERROR);
      return false;
    }
      if ("external"
              .equals(selectedLadpConfiguration)) {
          if (ldapServerConfig == null || ldapServerConfig.getPrimaryUrl() == null
                  || ldapServerConfig.getPrimaryUrl().isEmpty() || !saveLdapSettings) {
              Utilities.addGlobalMessageToContext("ldap_not_configured", FacesMessage.SEVERITY_ERROR);
              return false;
          }
      }
    return true;
  }

  void rememberOldLdapFields() {
    // Requires a non-null ldapServerConfig; snapshots the four field names before the wizard can
    // change them.
    oldLdapUsername = ldapServerConfig.getFieldUsername();
    oldLdapEmail = ldapServerConfig.getFieldEmailAddress();
    oldLdapFirstName = ldapServerConfig.getFieldFirstName();
    oldLdapLastName = ldapServerConfig.getFieldLastName();
  }

  boolean ldapFieldsChanged() {
    // Any null old value means there is no complete snapshot and counts as unchanged; otherwise
    // any differing field counts. Example: old mail field mail and new userPrincipalName returns
    // true.
    if (oldLdapUsername == null || oldLdapEmail == null || oldLdapFirstName == null
            || oldLdapLastName == null) {
      return false;
    }

    if (oldLdapUsername.equals(ldapServerConfig.getFieldUsername())
            && oldLdapEmail.equals(ldapServerConfig.getFieldEmailAddress())
            && oldLdapFirstName.equals(ldapServerConfig.getFieldFirstName())
            && oldLdapLastName.equals(ldapServerConfig.getFieldLastName())) {
      return false;
    }
    return true;
  }

  // ---- helper methods
  void loadCustomer(Long customerId, boolean backupSSLTruststore)
          throws ObjectNotFoundException {
    // parameter customerId must be given when opening the jsf page

    try {
      // sslTruststore keeps the current in-memory truststore property when backupSSLTruststore is
      // true, which needs customer to be non-null; init passes false because no customer exists
      // yet.
      String sslTruststore = null;

      if (backupSSLTruststore) {
        sslTruststore = customer.getPropertyValue("config.SSLTrustStore");
      }

      customer = customerService.findCustomerToEdit(customerId);

      // A blank backup leaves the freshly loaded property untouched.
      if (backupSSLTruststore && StringUtils.isNotBlank(sslTruststore)) {
        customer.setProperty("config.SSLTrustStore", sslTruststore);
      }

      // check if the advanced features are set for the customer
      advancedLicenseAllowed = CustomerUtils.hasAdvancedFeatures(customer);
      // advancedLicenseAllowed is set just before this call because the Chrome rule in
      // initPlatforms reads it.
      initPlatforms(customer, false);
      disabled = customer.getDisabled();
      locateSsp =
              BooleanParser.isValueTrue(customer.getPropertyValue("general.locate"));
      locateAdmin = BooleanParser
              .isValueTrue(customer.getPropertyValue("general.allowAdminLocate"));
      appsVisibilityForAdminsAllowed = CustomerUtils.hasAdminInstalledAppsVisibilityRight(customer);
      usedLicenses = (long) licenseService.countUsedLicenses(customer.getCustomerId());

    } catch (PersistenceOperationException e) {
      // A database error is only logged and reported; the method still resets cloneSettings and
      // editMode and does not throw, so callers go on with the previous or a partly refreshed
      // customer.
      LOGGER.error("could not load customer with id " + customerId + " - database error", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    }

    cloneSettings = false;
    // editMode is re-read from the request parameter, so a reload during a save returns to the
    // mode that parameter carries.
    editMode = params.getParamAsBoolean("smc_param_editMode");
  }

  public void closeWizard() {
    LOGGER.debug("closeWizard()");
    showExternalLdapDialog = false;

  }

  /**
   * Decides each wizard transition: returning newStep lets the wizard move on, returning oldStep
   * keeps the current tab along with the added messages. Forward steps validate input and query
   * the LDAP server; backward steps only adjust buttons and the step index.
   */
  public String handleExternalLdapFlow(FlowEvent event) {
    String oldStep = event.getOldStep();
    String newStep = event.getNewStep();

    // Any step change invalidates an earlier group check.
    testGroupOk = false;

    // Prefix for component client ids, matching the form that hosts the wizard.
    String form = "customerModelForm";
    if (fromSettings) {
      form = "externalLdapSettingsForm";
    }

    if (LDAP_WIZARD_TAB_FIRST.equals(oldStep) && LDAP_WIZARD_TAB_SECOND.equals(newStep)) {
      LOGGER.debug("handleExternalLdapFlow() - step: server details entered");
      selectableSearchbases = new ArrayList<>();
      ldapServerConfig.setPrimaryUrl(adjustLdapUrlPrefix(ldapPrimaryUrl, ldapPrimarySsl));
      ldapServerConfig.setBackupUrl(adjustLdapUrlPrefix(ldapBackupUrl, ldapBackupSsl));
      ldapServerConfig.setDisplayName("LDAP on " + ldapServerConfig.getPrimaryUrl());

      boolean urlInvalid = false;
      // A backslash in either URL rejects the step; both URLs are checked so each field can get
      // its own error.
      if (ldapServerConfig.getPrimaryUrl().contains("\\")) {
        Utilities.addErrorToComponent(form + ":ldapPrimaryUrl",
                "ldap_misconfigured", "ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
        urlInvalid = true;
      }
      if (ldapServerConfig.getBackupUrl().contains("\\")) {
        Utilities.addErrorToComponent(form + ":ldapBackupUrl",
                "ldap_misconfigured", "ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
        urlInvalid = true;
      }

      if (urlInvalid) {
        LOGGER.error("ldap url format mismatch");
        return oldStep;
      }

      // Without a server type the step returns an empty id instead of either tab id.
      if (StringUtils.isNotBlank(ldapServerType)) {
        ldapServerConfig.setType(LdapServerType.valueOf(ldapServerType));
        // The entered password becomes the lookup password before the connection test, which reads
        // it from the config.
        ldapServerConfig.setLookupPassword(ldapPassword);

        // Connections are tested first; only if they succeed is a session opened to read the
        // available search bases.
        if (testLdapConfiguration(form)) {
          LdapContext ctx = null;
          try {
            KeyStore sslTrustStore =
                    CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();

            ctx = ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd,
                    sslTrustStore);

            // Reading namingContexts from the empty name queries the root DSE; each value becomes
            // a search base option with identical value and label.
            Attributes attributes = ctx.getAttributes("",
                    new String[]{"namingContexts"});
            Attribute attribute = attributes.get("namingContexts");
            NamingEnumeration<?> all = attribute.getAll();
            while (all.hasMoreElements()) {
              String next = all.nextElement().toString();
              selectableSearchbases.add(new SelectItem(next, next));
            }
          } catch (LdapLookupException e) {
            LOGGER.warn("could not connect to ldap server with entered data \""
                    + ldapServerConfig + "\": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
            return oldStep;
          } catch (AuthenticationException e) {
            // AuthenticationException, ServiceUnavailableException and CommunicationException
            // extend NamingException, so they are caught before it; each maps to its own message
            // and keeps the first tab.
            LOGGER.warn("could not connect to ldap server with entered data \""
                    + ldapServerConfig + "\": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("ldap_invalidCredentials",
                    FacesMessage.SEVERITY_ERROR);
            return oldStep;
          } catch (ServiceUnavailableException e) {
            LOGGER.warn("could not connect to ldap server with entered data \""
                    + ldapServerConfig + "\": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("ldap_service_unavailable", FacesMessage.SEVERITY_ERROR);
            return oldStep;
          } catch (CommunicationException e) {
            LOGGER.warn("could not connect to ldap server with entered data \""
                    + ldapServerConfig + "\"", e);
            Utilities.addGlobalMessageToContext("ldap_communication_error", FacesMessage.SEVERITY_ERROR);
            return oldStep;
          } catch (NamingException e) {
            // other naming errors (e.g. from ctx.getAttributes()) are ignored,
            // the wizard continues with the next page
          }
          catch (Exception e) {
            LOGGER.error("could not connect to or query from ldap", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return oldStep;
          } finally {
            // The context is closed in every case; a failure to close is only logged.
            if (ctx != null) {
              try {
                ctx.close();
              } catch (Exception e) {
                LOGGER.error("could not close ldap connection", e);
              }
            }
          }

          // Success shows Back and moves the step indicator to the second entry.
          showWizardBack = true;
          stepsActiveIndex = 1;
          return newStep;
        } else {
          // wrong ldap server settings
          return oldStep;
        }

      } else {
        return "";
      }
    } else if (oldStep.equals(LDAP_WIZARD_TAB_SECOND)
            && newStep.equals(LDAP_WIZARD_TAB_THIRD)) {
      // user entered searchbase
      LOGGER.debug("handleExternalLdapFlow() - step: searchbase entered");

      // Lists attribute names by searching the subtree under the lookup search base for the lookup
      // user's own entry and collecting the attribute ids found.
      selectableLdapFields = new ArrayList<>();
      List<String> tmpSelectableFieldValues = new ArrayList<>();

      // Asking for * returns all user attributes of each match.
      String[] returnAttrs = {"*"};

      SearchControls sc = new SearchControls();
      sc.setReturningAttributes(returnAttrs);
      sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

      LdapContext ctx = null;

      try {
        KeyStore sslTrustStore =
                CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
        KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
        String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();

        ctx =
                ldapLookupService.connect(ldapServerConfig,
                        sslKeyStore, sslKeyStorePwd, sslTrustStore);

        String filter = "";
        // With an extractable sAMAccountName the filter matches it as sAMAccountName or cn;
        // otherwise the lookup user, cut to its first comma-separated part, is encoded into the
        // filter. Example: lookup user cn=svc,ou=x gives a term built from cn=svc.
        String sAMAccountName = getSamAccountName(ldapServerConfig.getLookupUser());

        if (sAMAccountName != null) {
          filter =
                  "(&(objectClass=person)(|(" + DEFAULT_LDAP_USERNAME_FIELD + "="
                          + sAMAccountName + ")(cn=" + sAMAccountName + ")))";
        } else {
          String filterUsername = ldapServerConfig.getLookupUser();
          if (filterUsername.contains(",")) {
            // lookup user is DN - only the first part (CN) is used for the search

            // TODO
            // This is still not perfect, since the DN may contain a comma, which then would
            // destroy the search filter again.
            filterUsername = filterUsername.split(",")[0];
          }

          filter =
                  "(&(objectClass=person)(" + LdapLookupHelper.encodeForLDAP(filterUsername, false)
                          + "))";
        }

        // lookupSearchBase should contain the base DN of the default naming context and can be
        // used for search base and external group configuration if all users belongs to the
        // same naming context
        NamingEnumeration<SearchResult> results =
                ctx.search(ldapServerConfig.getLookupSearchBase(), filter, sc);

        // Attribute ids of every matching entry are collected, so several matches can produce
        // duplicate names.
        while (results.hasMore()) {
          SearchResult sr = results.next();
          Attributes attrs = sr.getAttributes();
          if (attrs != null) {
            // only one entry is expected since the filter uses the username or sAMAccountname
            NamingEnumeration<?> ae = attrs.getAll();
            while (ae.hasMore()) {
              Attribute attr = (Attribute) ae.next();
              tmpSelectableFieldValues.add(attr.getID());
            }
          }
        }
      } catch (NamingException e) {
        // other naming errors (e.g. from ctx.search()) are ignored,
        // the wizard continues with the fields found so far
      } catch (LdapLookupException e) {
        LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig
                + "\": " + e.getMessage());
        LOGGER.debug("Stacktrace of caught error", e);
        Utilities.addGlobalMessageToContext("ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
        // Connection failures keep the second tab but reset the step indicator to the first entry.
        stepsActiveIndex = 0;
        return oldStep;
      } catch (Exception e) {
        LOGGER.error("could not load ssl key store", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        stepsActiveIndex = 0;
        return oldStep;
      } finally {
        if (ctx != null) {
          try {
            ctx.close();
          } catch (NamingException e) {
            LOGGER.error("could not close ldap connection", e);
          }
        }
      }

      // Names are sorted before they become options whose value and label are the same.
      Collections.sort(tmpSelectableFieldValues);

      for (String s : tmpSelectableFieldValues) {
        selectableLdapFields.add(new SelectItem(s, s));
      }

      // try to set the default values from ladp via query or userAttribute for user (if existing)
      if (ldapServerConfig.getFieldUsername() != null) {
        // Preselection order for each field: the name already in the config, else the default name
        // if the server returned it, else an empty string. Example: no stored mail field and an
        // attribute list containing mail preselects mail.
        ldapFieldUserName = ldapServerConfig.getFieldUsername();
      } else {
        if (tmpSelectableFieldValues.contains(DEFAULT_LDAP_USERNAME_FIELD)) {
          ldapFieldUserName = DEFAULT_LDAP_USERNAME_FIELD;
        } else {
          ldapFieldUserName = "";
        }
      }
      if (tmpSelectableFieldValues != null) {
        // Username and mail are also pushed into their input components so the page shows them;
        // first and last name are only set in the fields.
        Utilities.setValueToComponent(form + ":ldapFieldUserName", ldapFieldUserName);
      }

      if (ldapServerConfig.getFieldEmailAddress() != null) {
        ldapFieldMail = ldapServerConfig.getFieldEmailAddress();
      } else {
        if (tmpSelectableFieldValues.contains(DEFAULT_LDAP_MAIL_FIELD)) {
          ldapFieldMail = DEFAULT_LDAP_MAIL_FIELD;
        } else {
          ldapFieldMail = "";
        }
      }
      if (ldapFieldMail != null) {
        Utilities.setValueToComponent(form + ":ldapFieldMail", ldapFieldMail);
      }

      if (ldapServerConfig.getFieldFirstName() != null) {
        ldapFieldFirstName = ldapServerConfig.getFieldFirstName();
      } else {
        if (tmpSelectableFieldValues.contains(DEFAULT_LDAP_FIRSTNAME_FIELD)) {
          ldapFieldFirstName = DEFAULT_LDAP_FIRSTNAME_FIELD;
        } else {
          ldapFieldFirstName = "";
        }
      }

      if (ldapServerConfig.getFieldLastName() != null) {
        ldapFieldLastName = ldapServerConfig.getFieldLastName();
      } else {
        if (tmpSelectableFieldValues.contains(DEFAULT_LDAP_LASTNAME_FIELD)) {
          ldapFieldLastName = DEFAULT_LDAP_LASTNAME_FIELD;
        } else {
          ldapFieldLastName = "";
        }
      }

      // For an MTA user in the MTA account on the settings page, Apply replaces Next on this step.
      if (sessionInformation.isMtaWorkingInMtaAccount() && fromSettings) {
        showWizardApply = true;
        showWizardNext = false;
      }
      stepsActiveIndex = 2;
      return newStep;
    } else if (oldStep.equals(LDAP_WIZARD_TAB_THIRD)
            && newStep.equals(LDAP_WIZARD_TAB_LAST)) {
      // user chosed field names
      LOGGER.debug("handleExternalLdapFlow() - step: fields entered");
      // The username attribute also serves as the alternative login field.
      ldapServerConfig.setFieldUsername(ldapFieldUserName);
      ldapServerConfig.setAlternativeLoginField(ldapFieldUserName);
      ldapServerConfig.setFieldEmailAddress(ldapFieldMail);
      ldapServerConfig.setFieldFirstName(ldapFieldFirstName);
      ldapServerConfig.setFieldLastName(ldapFieldLastName);

      // A blank group becomes *, which onCheckLdapSspGroup accepts without a directory lookup.
      if (StringUtils.isBlank(ldapServerConfig.getSspLoginGroup())) {
        ldapServerConfig.setSspLoginGroup("*");
      }

      // The group value is pushed into the directory group input so it shows on the last tab.
      Utilities.setValueToComponent(UI_DIRECTORY_GROUP_ID,
              ldapServerConfig.getSspLoginGroup());

      showWizardNext = false;
      showWizardApply = true;
      stepsActiveIndex = 3;
      return newStep;
    } else if (oldStep.equals(LDAP_WIZARD_TAB_LAST)
            && newStep.equals(LDAP_WIZARD_TAB_THIRD)) {
      showWizardNext = true;
      showWizardApply = false;
      stepsActiveIndex = 2;
      return newStep;
    } else if (oldStep.equals(LDAP_WIZARD_TAB_THIRD)
            && newStep.equals(LDAP_WIZARD_TAB_SECOND)) {
      showWizardNext = true;
      showWizardBack = true;
      showWizardApply = false;

      // when going back from 3rd to 2nd page, the error message
      // is not reset, so we reset it explicitly.
      try {
        // A failed removal is only logged at debug level; the step change goes ahead.
        Utilities.removeErrorFromComponent(form + ":ldapFieldUsername");
      } catch (Exception e) {
        LOGGER.debug("error of component could not be removed", e);
      }
      stepsActiveIndex = 1;
      return newStep;
    } else if (oldStep.equals(LDAP_WIZARD_TAB_SECOND)
            && newStep.equals(LDAP_WIZARD_TAB_FIRST)) {
      showWizardBack = false;
      stepsActiveIndex = 0;
      return newStep;
    }
    // catch-all
    stepsActiveIndex = 0;
    return newStep;
  }

  protected boolean testLdapConfiguration(String form) {
    // success starts true and is ANDed with the backup test when a backup URL is configured, so
    // either failure yields false; AuthenticationException is caught before its superclass
    // NamingException to show the credentials message.
    boolean success = true;
    try {
      success = testLdapConnection(ldapServerConfig.getPrimaryUrl(),
              ldapServerConfig.getLookupUser(), ldapServerConfig.getLookupPassword());

      if (LdapLookupService.checkIsBackupUrlConfigured(ldapServerConfig)) {
        success &= testLdapConnection(ldapServerConfig.getBackupUrl(),
                ldapServerConfig.getLookupUser(), ldapServerConfig.getLookupPassword());
      }
    } catch (AuthenticationException e) {
      LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig
              + "\": " + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("ldap_invalidCredentials", FacesMessage.SEVERITY_ERROR);
      success = false;
    } catch (NamingException e) {
      LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig
              + "\": " + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      Utilities.addGlobalMessageToContext("ldap_misconfigured", FacesMessage.SEVERITY_ERROR);
      success = false;
    } catch (KeyStoreException e) {
      LOGGER.error("could not load ssl trust store", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      success = false;
    }
    return success;
  }


    /**
     * Returns false after adding a message for TLS, unavailable-service and communication
     * failures; other naming errors are rethrown and any other failure is wrapped in
     * KeyStoreException, both for testLdapConfiguration to report. The connection is opened only
     * to verify the credentials and closed right away.
     */
    protected boolean testLdapConnection(String ldapUrl, String username, String password) throws NamingException, KeyStoreException{

    // For ldaps URLs, untrusted server certificates are added to the customer's truststore before
    // connecting, so the connection below can use them.
    if (ldapUrl.startsWith("ldaps://")) {
      try {
        importCertificate(ldapUrl);
      } catch (Exception e) {
        LOGGER.warn("could not check or trust SSL certificates for host=\"" + ldapUrl + "\"", e);
        Utilities.addGlobalMessageToContext("ldap_tls_error", FacesMessage.SEVERITY_ERROR);
        return false;
      }
    }

      LdapContext ctx = null;
      String sslKeyStorePwd = null;
      try {
          KeyStore sslTrustStore =
                  CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
          KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
          sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
          ctx =
                  ldapLookupService.connect(ldapUrl,
                          username, password, sslKeyStore, sslKeyStorePwd, sslTrustStore);
      } catch (ServiceUnavailableException e) {
          LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig
                  + "\": " + e.getMessage());
          LOGGER.debug("Stacktrace of caught error", e);
          Utilities.addGlobalMessageToContext("ldap_service_unavailable", FacesMessage.SEVERITY_ERROR);
          return false;
      } catch (CommunicationException e) {
          LOGGER.warn("could not connect to ldap server with entered data \"" + ldapServerConfig
                  + "\"", e);
          Utilities.addGlobalMessageToContext("ldap_communication_error", FacesMessage.SEVERITY_ERROR);
          return false;
      } catch (NamingException e) {
          throw e;
      } catch (Exception e) {
          throw new KeyStoreException("could not load ssl trust store", e);
      } finally {
          sslKeyStorePwd = null;
          if (ctx != null) {
              try {
                  ctx.close();
              } catch (Exception e) {
                  LOGGER.error("could not close ldap connection", e);
                  Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
              }
          }
      }
      return true;
  }

  void importCertificate(String url) throws Exception {
    String hostAndPort = url.substring("ldaps://".length());
    String[] split = hostAndPort.split(":");
    String host = split[0];

    int port;
    if (split.length > 1) {
      port = NumberUtils.toInt(split[1], 636);
    } else {
      port = NumberUtils
              .toInt("636", 636);
    }

    KeyStore sslTrustStore =
            CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
    CertImporter.X509CertificateInfo[] certs =
            certImporter.getCertDetails(host, port, sslTrustStore, false);
    // Only certificates not yet trusted are added, each under its alias with -ldap appended.
    for (CertImporter.X509CertificateInfo certInfo : certs) {
      if (!certInfo.isTrusted()) {
        certImporter.addCertIntoCustomerTruststore(certInfo.getCertificate(),
                certInfo.getAlias() + "-ldap", sslTrustStore, customer);
      }
    }
  }

  protected String adjustLdapUrlPrefix(String enteredLdapUrl, boolean useSsl) {
    String tmpUrl = enteredLdapUrl.toLowerCase();
    if (useSsl) {
      if (tmpUrl.startsWith("ldap://")) {
        tmpUrl = tmpUrl.replaceFirst("ldap://", "ldaps://");
      } else if (!tmpUrl.startsWith("ldaps://")) {
        tmpUrl = "ldaps://" + tmpUrl;
      }
    } else {
      if (tmpUrl.startsWith("ldaps://")) {
        tmpUrl = tmpUrl.replaceFirst("ldaps://", "ldap://");
      } else if (!tmpUrl.startsWith("ldap://")) {
        tmpUrl = "ldap://" + tmpUrl;
      }
    }
    return tmpUrl;
  }

  void hideLdapPrefix() {
    String[] searchList = {"ldap://", "ldaps://"};
    String[] replacementList = {"", ""};

    ldapPrimarySsl =
            StringUtils.startsWith(ldapServerConfig.getPrimaryUrl(),
                    "ldaps://") || mdmSystemConfiguration.getCoreSMCaaS() || userBean.isSmcInCloud();
    ldapPrimaryUrl =
            StringUtils.replaceEach(ldapServerConfig.getPrimaryUrl(), searchList,
                    replacementList);

    ldapBackupSsl =
            StringUtils.startsWith(ldapServerConfig.getBackupUrl(),
                    "ldaps://") || mdmSystemConfiguration.getCoreSMCaaS() || userBean.isSmcInCloud();
    ldapBackupUrl =
            StringUtils.replaceEach(ldapServerConfig.getBackupUrl(), searchList,
                    replacementList);
  }

  /**
   * extracts the sam account name from a given domain user name (ex: exampledomain\jdoe)
   * if sAMAccountName is not required we return the given user name otherwise we
   * encode the extracted sAMAccountName
   *
   * @param username domain username
   * @return if sAMAccountName is selected we return only user sAMAccountName otherwise the given
   *         username
   */
  public String getSamAccountName(String username) {
    // handleExternalLdapFlow treats a null result as no sAMAccountName and falls back to a filter
    // built from the lookup user itself.
    return LdapLookupHelper.extractAndEncodeSamAccountName(username);
  }

  public void onCheckLdapSspGroup() {
    LOGGER.debug("onCheckLdapSspGroup()");

    // testGroupOk starts true and is cleared on each failure path; the group is required only
    // while self-service login is restricted to a group.
    testGroupOk = true;
    if (allowSspToLdapGroup && StringUtils.isBlank(ldapServerConfig.getSspLoginGroup())) {
      // SSP group is required if LDAP enabled is enabled
      facesContextService.addErrorToComponent(UI_DIRECTORY_GROUP_ID,
              "javax.faces.component.UIInput.REQUIRED");
      // The focus script names the group input of the form in use.
      if (fromSettings) {
        primeFaces.executeScript("setNextFocusElement("
                + "'" + UI_DIRECTORY_GROUP_ID_FROM_SETTINGS + "')");
      } else {
        primeFaces.executeScript("setNextFocusElement("
                + "'" + UI_DIRECTORY_GROUP_ID_FROM_MTA + "')");
      }
      testGroupOk = false;
      return;
    }

    // An empty or * group is confirmed without contacting the server.
    if (StringUtils.isEmpty(ldapServerConfig.getSspLoginGroup())
            || "*".equals(ldapServerConfig.getSspLoginGroup())) {
      // allow if everything i allowed
      // tested above to catch missing isAllowSspToLdapGroup()
      Utilities.addGlobalMessageToContext(
              "customer_mgnt_editCustomer_ldapSspGroup_groupConfirmed_aria",
              FacesMessage.SEVERITY_INFO);
      return;
    } else {
      // domain group we search for the entered group name as group

      LdapContext ctx = null;
      try {
        KeyStore sslTrustStore =
                CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
        KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
        String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();

        ctx =
                ldapLookupService.connect(ldapServerConfig,
                        sslKeyStore, sslKeyStorePwd, sslTrustStore);

        // Create the default search control
        SearchControls sc = new SearchControls();
        // Groups are searched in the whole subtree under the lookup search base.
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // in most cases ldapServerConfig.getSspLoginGroup() only contains the 'cn=' part
        String filter =
                "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))(cn="
                        + LdapLookupHelper
                        .encodeForLDAP(ldapServerConfig.getSspLoginGroup(), false) + "))";

        // a full DN (cn=...,dc=...) is searched by distinguishedName or entryDN
        if ((ldapServerConfig.getSspLoginGroup().startsWith("cn=")
                || ldapServerConfig.getSspLoginGroup().startsWith("CN="))
                && (ldapServerConfig.getSspLoginGroup().indexOf("dc=") > 0
                || ldapServerConfig.getSspLoginGroup().indexOf("DC=") > 0)) {
          // Example: cn=staff,dc=corp matches by distinguishedName or entryDN; CN=staff without a
          // dc= part is used as a filter term on its own; a bare name such as staff uses the cn=
          // filter built above.
          filter =
                  "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))"
                          + "(|(distinguishedName=" + LdapLookupHelper
                          .encodeForLDAP(ldapServerConfig.getSspLoginGroup(), false)
                          + ")(entryDN=" + LdapLookupHelper
                          .encodeForLDAP(ldapServerConfig.getSspLoginGroup(), false) + "))"
                          + ")";
        } else if (ldapServerConfig.getSspLoginGroup().startsWith("cn=")
                || ldapServerConfig.getSspLoginGroup().startsWith("CN=")) {
          filter =
                  "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))("
                          + LdapLookupHelper
                          .encodeForLDAP(ldapServerConfig.getSspLoginGroup(), false) + ")" + ")";
        }

        // lookupSearchBase should contain the base DN of the default naming context and can be
        // used for search base and external group configuration if all users belongs to the
        // same naming context
        NamingEnumeration<SearchResult> results =
                ctx.search(ldapServerConfig.getLookupSearchBase(),
                        filter, sc);

        // Only the first match is used; its name is relative to the search base, which is appended
        // to form the full DN. Example: cn=staff,ou=groups under dc=corp becomes
        // cn=staff,ou=groups,dc=corp.
        if (results != null && results.hasMoreElements()) {
          SearchResult si = results.next();
          String dn = si.getName();
          if (ldapServerConfig.getLookupSearchBase() != null
                  && ldapServerConfig.getLookupSearchBase().length() > 0) {
            dn += "," + ldapServerConfig.getLookupSearchBase();
          }

          ldapServerConfig.setSspLoginGroup(dn);
          Utilities.addGlobalMessageToContext(
                  "customer_mgnt_editCustomer_ldapSspGroup_groupConfirmed_aria",
                  FacesMessage.SEVERITY_INFO);
        } else {
          // With no match the group falls back to * and the check fails, so the entered name is
          // replaced and an error is shown at the group input.
          ldapServerConfig.setSspLoginGroup("*");
          Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found",
                  "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
          testGroupOk = false;
        }
      } catch (PartialResultException e) {
        // PartialResultException is a NamingException subclass caught first; both lead to the same
        // fallback to * and a failed check.
        ldapServerConfig.setSspLoginGroup("*");
        Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found",
            "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
        testGroupOk = false;
      } catch (NamingException e) {
        ldapServerConfig.setSspLoginGroup("*");
        Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found",
                "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
        testGroupOk = false;
      } catch (LdapLookupException e) {
        LOGGER.warn("could not connect to ldap server with entered data \""
                + ldapServerConfig + "\": " + e.getMessage());
        LOGGER.debug("Stacktrace of caught error", e);
        Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID,
                "errordescr_server_ldap_unavailable", "errordescr_server_ldap_unavailable",
                FacesMessage.SEVERITY_ERROR);
        testGroupOk = false;
      } catch (Exception e) {
        LOGGER.error("could not load ssl key store", e);
        Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "error_occurred",
                "error_occurred", FacesMessage.SEVERITY_ERROR);
        testGroupOk = false;
      } finally {
        if (ctx != null) {
          try {
            ctx.close();
          } catch (Exception e) {
            LOGGER.error("could not close ldap connection", e);
          }
        }
      }
    }
  }

  public void onApplyExternalLdapSettings() {
    LOGGER.debug("onApplyExternalLdapSettings()");

    // For an MTA user in the MTA account on the settings page the wizard ends on the fields step,
    // so username and mail are required and copied into the config here; elsewhere the fields were
    // copied on the way to the last tab and only the group requirement is checked.
    if (sessionInformation.isMtaWorkingInMtaAccount() && fromSettings) {
      if (StringUtils.isBlank(ldapFieldUserName)) {
        facesContextService.addErrorToComponent("externalLdapSettingsForm:ldapFieldUsername",
                "javax.faces.component.UIInput.REQUIRED");
        return;
      }

      if (StringUtils.isBlank(ldapFieldMail)) {
        facesContextService.addErrorToComponent("externalLdapSettingsForm:ldapFieldMail",
                "javax.faces.component.UIInput.REQUIRED");
        return;
      }

      ldapServerConfig.setAlternativeLoginField(ldapFieldUserName);
      ldapServerConfig.setFieldUsername(ldapFieldUserName);
      ldapServerConfig.setFieldEmailAddress(ldapFieldMail);
      ldapServerConfig.setFieldFirstName(ldapFieldFirstName);
      ldapServerConfig.setFieldLastName(ldapFieldLastName);
    } else {
      if (allowSspToLdapGroup && StringUtils.isBlank(ldapServerConfig.getSspLoginGroup())) {
        // SSP group is required if LDAP enabled is enabled
        facesContextService.addErrorToComponent(UI_DIRECTORY_GROUP_ID,
                "javax.faces.component.UIInput.REQUIRED");
        testGroupOk = false;
        return;
      }
    }

    // Applying only marks the config for saving and sets the mode to external; nothing is
    // persisted until onSave or onSaveFromSettings runs.
    saveLdapSettings = true;
    selectedLadpConfiguration = "external";
    showExternalLdapDialog = false;
    stepsActiveIndex = 0;
    Utilities.addGlobalMessageToContext("new_value_set_please_save",
            FacesMessage.SEVERITY_INFO);
  }

  /**
   * determines if it is allowed to show the external ldap configuration for the system setup page.
   *
   * @param methodCallByUi false if called from java code / true if called from frontend.
   * @return true if the user may update ldap settings and the external ldap config is available
   */
  public boolean checkShowExternalLdapConfigForSystemSetup(boolean methodCallByUi) {
    // Both the UPDATE_LDAP_SETTINGS right and an available external config are required.
    return SecurityUtilities
            .hasUserSufficientRights("UPDATE_LDAP_SETTINGS", methodCallByUi)
            && isExternalLdapConfigAvailable();
  }

  /**
   * determines if it is allowed to show the external ldap configuration for the customer form.
   *
   * @param methodCallByUi false if called from java code / true if called from frontend.
   * @return true if the external ldap config is available
   */
  public boolean checkShowExternalLdapConfigForCustomer(boolean methodCallByUi) {
    // Ignores methodCallByUi and checks no right, only whether the external config is available.
    return isExternalLdapConfigAvailable();
  }

  /**
   * open wizard window to allow edit of external LDAP settings
   *
   * @param calledFromPage - contains information from wich page the method was called.
   */
  public void onShowExternalLdapConfig(String calledFromPage) {
    // Opens the wizard: checks access for the two known pages, resets saveLdapSettings so only
    // Apply sets it again, selects external mode, refills the prefix-free fields and server type
    // options, resets the buttons and snapshots the field names.
    LOGGER.debug("onShowExternalLdapConfig()");

    // Any other calledFromPage value skips both access checks.
    if ("/content/settings/dalvavio_setup/showLdapConfig.xhtml".equals(calledFromPage)) {
      if (!checkShowExternalLdapConfigForSystemSetup(false)) {
        return;
      }
    } else if ("/content/mta/customer/showCustomer.xhtml".equals(calledFromPage)) {
      if (!checkShowExternalLdapConfigForCustomer(false)) {
        return;
      }
    }

    saveLdapSettings = false;
    selectedLadpConfiguration = "external";

    hideLdapPrefix();

    ldapServerTypes = new ArrayList<>();
    ldapServerTypes.add(new SelectItem(LdapServerType.ActiveDirectory, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapServerTypeActiveDirectory")));
    ldapServerTypes.add(new SelectItem(LdapServerType.Domino, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapServerTypeDomino")));
    ldapServerTypes.add(new SelectItem(LdapServerType.eDirectory, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapServerTypeEDirectory")));
    ldapServerTypes.add(new SelectItem(LdapServerType.RedHatDirectory, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapServerTypeRedHat")));
    ldapServerTypes.add(new SelectItem(LdapServerType.Zimbra, Utilities
            .getLocalizedMessage("customer_mgnt_editCustomer_ldapServerTypeZimbra")));

    showWizardBack = false;
    showWizardNext = true;
    showWizardApply = false;

    rememberOldLdapFields();

    showExternalLdapDialog = true;
  }

  /**
   * Checks if @Link onLdapToNone()
   */
  public boolean checkLdapToNone(boolean methodCallByUi) {

    // Only edit mode is required; methodCallByUi is not used.
    return editMode;
  }

  /**
   * Say good bye to external LDAP access.
   *
   * @return String containing page to return to (customers page).
   */
  public String onLdapToNone() {
    LOGGER.debug("onLdapToNone()");
    if (!checkLdapToNone(false)) {
      return "";
    }

      // A blank customer name is rejected up front, since the save paths below may run
      // immediately.
      if (StringUtils.isBlank(customer.getName())) {
          Utilities.addErrorToComponent("customerModelForm:customerName", "javax.faces.component.UIInput.REQUIRED",
                  FacesMessage.SEVERITY_ERROR);
          return "";
      }

      // Changing an existing customer from another stored mode to none, or from external to azure,
      // first asks for confirmation in a dialog and returns an empty outcome; otherwise the page's
      // own save path runs at once.
      if (customer.getCustomerId() != null && userManagementNoneSelected()
              && !"none".equals(CustomerUtils.getUserManagementMode(customer))) {
          primeFaces.executeScript("PF('ldapToNoneDialogWidgetVar').show();");
      } else if (customer.getCustomerId() != null && azureDirectorySelected()
              && "external".equals(CustomerUtils.getUserManagementMode(customer))) {
          primeFaces.executeScript("PF('externalToAzureDialogWidgetVar').show();");
      } else {
          if (fromSettings) {
              return onSaveFromSettings();
          }
          return onSave();
      }
      return "";
  }



  /**
   * Returns true if the set of vpp users registered with the customer is empty
   */
  boolean checkVppUsers() {
    try {

      // The VPP users checked are those of the edited customer for an MTA user in the MTA account,
      // otherwise those of the session's current customer; an exception is reported and yields
      // false, the same result as users being present.
      if (sessionInformation.isMtaWorkingInMtaAccount()) {
        return appleVppUserService.list(customer.getCustomerId()).isEmpty();
      } else {
        return appleVppUserService.list(sessionInformation.getCurrentCustomerId()).isEmpty();
      }

    } catch (Exception e) {
      LOGGER.error("An error occurred while loading appleVppUsers: " + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      facesContextService.displayErrorOccuredMessage();
    }
    return false;
  }

  /**
   * Returns true, if there are no DEP profiles with user authentication
   */
  boolean checkDepProfiles() {
    try {

      // Any DEP profile with user authentication returns false; the customer scope is chosen as in
      // checkVppUsers, and an error also returns false.
      if (sessionInformation.isMtaWorkingInMtaAccount()) {
        for (AppleDepProfile profile : appleDepProfileService.listByCustomer(customer.getCustomerId())) {
          if (profile.isUserAuthentication()) {
            return false;
          }
        }
      } else {
        for (AppleDepProfile profile : appleDepProfileService
                .listByCustomer(sessionInformation.getCurrentCustomerId())) {
          if (profile.isUserAuthentication()) {
            return false;
          }
        }
      }

    } catch (Exception e) {
      LOGGER.error("An error occurred while loading appleVppUsers: " + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      facesContextService.displayErrorOccuredMessage();
      return false;
    }
    return true;
  }

  /**
   * Returns true, if there are no ldap admin users registered
   */
  boolean checkAdminUsers() {

    if (customer.getCustomerId() == null) {
      // default to true for new customers
      return true;
    }

    long adminCount;
    try {

      // Counts MDM users whose distinguished name is set and non-empty, for the edited customer in
      // the MTA account and otherwise through the overload without a customer id; any count above
      // zero, or an error, returns false.
      if (sessionInformation.isMtaWorkingInMtaAccount()) {
        adminCount =
                mdmUserService.countByDistinguishedNameIsNotNullAndNotEmpty(customer.getCustomerId()
                        .longValue());
      } else {
        adminCount = mdmUserService.countByDistinguishedNameIsNotNullAndNotEmpty();
      }

    } catch (Exception e) {
      LOGGER.error("An error occurred while loading mdmUsers: " + e.getMessage());
      LOGGER.debug("Stacktrace of caught error", e);
      facesContextService.displayErrorOccuredMessage();
      return false;
    }

    if (adminCount > 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns true, if AFW is not configured for the customer.
   */
  boolean checkAfwConfigured() {

    if (customer.getCustomerId() == null) {
      // default to true for new customers
      return true;
    }

    // For a saved customer, CustomerUtils.isAfwConfigured decides, and a configured customer
    // returns false.
    if (CustomerUtils.isAfwConfigured(customer)) {
      return false;
    }
    return true;
  }

  public List<String> completeSearchBase(String input) {
    List<String> result = new ArrayList<>();

    // Case-insensitive substring match on the labels; selectableSearchbases must have been filled
    // by the second wizard step.
    for (SelectItem item : selectableSearchbases) {
      // TODO what about umlauts?
      if (StringUtils.containsIgnoreCase(item.getLabel(), input)) {
        // we need to set only the label names
        // in order to restore the ldapServerConfig.getLookupSearchBase() value
        result.add(item.getLabel());
      }
    }
    return result;
  }

  public List<String> completeLdapFields(String input) {
    List<String> result = new ArrayList<>();

    // Same matching over the attribute names; selectableLdapFields is filled when the wizard
    // reaches the third step.
    for (SelectItem item : selectableLdapFields) {
      // TODO what about umlauts?
      if (StringUtils.containsIgnoreCase(item.getLabel(), input)) {
        // we need to set only the label names
        // in order to restore the ldapServerConfig.getFieldXYZz() value
        result.add(item.getLabel());
      }
    }
    return result;
  }

  protected String calculatePageTitle() {
    // The show or edit caption is chosen from editMode at call time; init calls this once, so a
    // later onSwitchToEditMode does not change the stored title.
    String pageTitlePlatformKey = "customer_mgnt_showCustomer_caption";
    if (editMode) {
      pageTitlePlatformKey = "customer_mgnt_editCustomer_caption";
    }
    String pageTitlePlatform = facesContextService.getLocalizedMessage(pageTitlePlatformKey);

    return pageTitlePlatform;
  }

  public void updateWizardFocus() {
    primeFaces.ajax().update("customerModelForm:externalLdapConfigWizardFocus");
  }

  /**
   * These four predicates compare with string constants, so a null selection makes all of them
   * false.
   */
  public boolean internalLdapSelected() {
      return "internal".equals(selectedLadpConfiguration);
  }

  public boolean externalLdapSelected() {
      return "external".equals(selectedLadpConfiguration);
  }

    public boolean azureDirectorySelected() {
        return "azure".equals(selectedLadpConfiguration);
    }

  public boolean userManagementNoneSelected() {
      return "none".equals(selectedLadpConfiguration);
  }

  /**
   * Queries the device service on every call, including each call from isLdapSettingDisabled and
   * isLdapNotConfigurableRendered.
   */
  public int getNumberOfLdapDevices() {
    return deviceService.countAssignedDevicesToCustomer(customer.getCustomerId());
  }

  public void onCancelExternalLdapConfig() {
    showExternalLdapDialog = false;
  }

  public boolean isShowChromePlatform() {
    // The third condition comes from the user bean's isSmcaaS flag.
    return advancedLicenseAllowed || isSmSecOnly() || userBean.isSmcaaS();
  }

  // ---------- Getters/Setters

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public List<CustomerProperty> getProperties() {
    // Returns a new list built from the property map's values, so adding or removing entries in it
    // does not change the map.
    return new ArrayList<>(customer.getCustomerProperties().values());
  }

  public boolean isEditMode() {
    return editMode;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public List<SelectItem> getSelectableLdapSettings() {
    return selectableLdapSettings;
  }

  public void setSelectableLdapSettings(List<SelectItem> selectableLdapSettings) {
    this.selectableLdapSettings = selectableLdapSettings;
  }

  public boolean isPlatformAndroid() {
    return platformAndroid;
  }

  public void setPlatformAndroid(boolean platformAndroid) {
    this.platformAndroid = platformAndroid;
  }

  public boolean isPlatformIos() {
    return platformIos;
  }

  public void setPlatformIos(boolean platformIos) {
    this.platformIos = platformIos;
  }

  public boolean isPlatformWindowsPhone() {
    return platformWindowsPhone;
  }

  public void setPlatformWindowsPhone(boolean platformWindowsPhone) {
    this.platformWindowsPhone = platformWindowsPhone;
  }

  public boolean isLocateSsp() {
    return locateSsp;
  }

  public void setLocateSsp(boolean locateSsp) {
    this.locateSsp = locateSsp;
  }

  public boolean isLocateAdmin() {
    return locateAdmin;
  }

  public void setLocateAdmin(boolean locateAdmin) {
    this.locateAdmin = locateAdmin;
  }

  public boolean isAppsVisibilityForAdminsAllowed() {
    return appsVisibilityForAdminsAllowed;
  }

  public void setAppsVisibilityForAdminsAllowed(boolean appsVisibilityForAdminsAllowed) {
    this.appsVisibilityForAdminsAllowed = appsVisibilityForAdminsAllowed;
  }

  public boolean isCloneSettings() {
    return cloneSettings;
  }

  public void setCloneSettings(boolean cloneSettings) {
    this.cloneSettings = cloneSettings;
  }

  public String getLdapSettings() {
    return ldapSettings;
  }

  public void setLdapSettings(String ldapSettings) {
    this.ldapSettings = ldapSettings;
  }

  public String getSelectedLadpConfiguration() {
    return selectedLadpConfiguration;
  }

  public void setSelectedLadpConfiguration(String selectedLadpConfiguration) {
    this.selectedLadpConfiguration = selectedLadpConfiguration;
  }

  public boolean isAdvancedLicenseAllowed() {
    return advancedLicenseAllowed;
  }

  public void setAdvancedLicenseAllowed(boolean advancedLicenseAllowed) {
    this.advancedLicenseAllowed = advancedLicenseAllowed;
  }

  public boolean isAdvancedLicenseAvailable() {
    return advancedLicenseAvailable;
  }

  public void setAdvancedLicenseAvailable(boolean advancedLicenseAvailable) {
    this.advancedLicenseAvailable = advancedLicenseAvailable;
  }

  public Long getUsedLicenses() {
    return usedLicenses;
  }

  public void setUsedLicenses(Long usedLicenses) {
    this.usedLicenses = usedLicenses;
  }

  public boolean isShowExternalLdapDialog() {
    return showExternalLdapDialog;
  }

  public void setShowExternalLdapDialog(boolean showExternalLdapDialog) {
    this.showExternalLdapDialog = showExternalLdapDialog;
  }

  public String getLdapPrimaryUrl() {
    return ldapPrimaryUrl;
  }

  public void setLdapPrimaryUrl(String ldapPrimaryUrl) {
    this.ldapPrimaryUrl = ldapPrimaryUrl;
  }

  public boolean isLdapPrimarySsl() {
    return ldapPrimarySsl;
  }

  public void setLdapPrimarySsl(boolean ldapPrimarySsl) {
    this.ldapPrimarySsl = ldapPrimarySsl;
  }

  public String getLdapBackupUrl() {
    return ldapBackupUrl;
  }

  public void setLdapBackupUrl(String ldapBackupUrl) {
    this.ldapBackupUrl = ldapBackupUrl;
  }

  public boolean isLdapBackupSsl() {
    return ldapBackupSsl;
  }

  public void setLdapBackupSsl(boolean ldapBackupSsl) {
    this.ldapBackupSsl = ldapBackupSsl;
  }

  public boolean isShowWizardNext() {
    return showWizardNext;
  }

  public void setShowWizardNext(boolean showWizardNext) {
    this.showWizardNext = showWizardNext;
  }

  public boolean isShowWizardBack() {
    return showWizardBack;
  }

  public void setShowWizardBack(boolean showWizardBack) {
    this.showWizardBack = showWizardBack;
  }

  public boolean isShowWizardApply() {
    return showWizardApply;
  }

  public void setShowWizardApply(boolean showWizardApply) {
    this.showWizardApply = showWizardApply;
  }

  public LdapServerConfig getLdapServerConfig() {
    return ldapServerConfig;
  }

  public void setLdapServerConfig(LdapServerConfig ldapServerConfig) {
    this.ldapServerConfig = ldapServerConfig;
  }

  public List<SelectItem> getSelectableSearchbases() {
    return selectableSearchbases;
  }

  public void setSelectableSearchbases(List<SelectItem> selectableSearchbases) {
    this.selectableSearchbases = selectableSearchbases;
  }

  public List<SelectItem> getSelectableLdapFields() {
    return selectableLdapFields;
  }

  public void setSelectableLdapFields(List<SelectItem> selectableLdapFields) {
    this.selectableLdapFields = selectableLdapFields;
  }

  public String getLdapFieldUserName() {
    return ldapFieldUserName;
  }

  public void setLdapFieldUserName(String ldapFieldUserName) {
    this.ldapFieldUserName = ldapFieldUserName;
  }

  public String getLdapFieldMail() {
    return ldapFieldMail;
  }

  public void setLdapFieldMail(String ldapFieldMail) {
    this.ldapFieldMail = ldapFieldMail;
  }

  public List<SelectItem> getLdapServerTypes() {
    return ldapServerTypes;
  }

  public void setLdapServerTypes(List<SelectItem> ldapServerTypes) {
    this.ldapServerTypes = ldapServerTypes;
  }

  public String getLdapFieldFirstName() {
    return ldapFieldFirstName;
  }

  public void setLdapFieldFirstName(String ldapFieldFirstName) {
    this.ldapFieldFirstName = ldapFieldFirstName;
  }

  public String getLdapFieldLastName() {
    return ldapFieldLastName;
  }

  public void setLdapFieldLastName(String ldapFieldLastName) {
    this.ldapFieldLastName = ldapFieldLastName;
  }

  public String getLdapServerType() {
    return ldapServerType;
  }

  public void setLdapServerType(String ldapServerType) {
    this.ldapServerType = ldapServerType;
  }

  public String getLdapPassword() {
    return ldapPassword;
  }

  public void setLdapPassword(String ldapPassword) {
    this.ldapPassword = ldapPassword;
  }

  public boolean isFromSettings() {
    return fromSettings;
  }

  public void setFromSettings(boolean fromSettings) {
    this.fromSettings = fromSettings;
  }

  public boolean isExternalLdapConfigAvailable() {
    return externalLdapConfigAvailable;
  }

  public void setExternalLdapConfigAvailable(boolean externalLdapConfigAvailable) {
    this.externalLdapConfigAvailable = externalLdapConfigAvailable;
  }

  public boolean isVppUserRegistered() {
    return vppUserRegistered;
  }

  public void setVppUserRegistered(boolean vppUserRegistered) {
    this.vppUserRegistered = vppUserRegistered;
  }

  public boolean isLdapAdmins() {
    return ldapAdmins;
  }

  public void setLdapAdmins(boolean ldapAdmins) {
    this.ldapAdmins = ldapAdmins;
  }

  /**
   * This getter and the two below ask the customer service on every call.
   */
  public double getDocFileSizeMb() {
    return customerService.getDocFileSizeMb(customer.getCustomerId());
  }

  public double getAppFileSizeMbAndroid() {
    return customerService.getAppFileSizeMbAndroid(customer.getCustomerId());
  }

  public double getAppFileSizeMbIos() {
    return customerService.getAppFileSizeMbIos(customer.getCustomerId());
  }

  public boolean isDepProfiles() {
    return depProfiles;
  }

  public void setDepProfiles(boolean depProfiles) {
    this.depProfiles = depProfiles;
  }

  public boolean isPlatformWindowsDesktop() {
    return platformWindowsDesktop;
  }

  public void setPlatformWindowsDesktop(boolean platformWindowsDesktop) {
    this.platformWindowsDesktop = platformWindowsDesktop;
  }

  public boolean isAllowSspToLdapGroup() {
    return allowSspToLdapGroup;
  }

  public void setAllowSspToLdapGroup(boolean allowSspToLdapGroup) {
    this.allowSspToLdapGroup = allowSspToLdapGroup;
  }

  public List<SelectItem> getSelectableAllowSspToLdapGroup() {
    return selectableAllowSspToLdapGroup;
  }

  public void setSelectableAllowSspToLdapGroup(List<SelectItem> selectableAllowSspToLdapGroup) {
    this.selectableAllowSspToLdapGroup = selectableAllowSspToLdapGroup;
  }

  public boolean isPlatformMacOs() {
    return platformMacOs;
  }

  public void setPlatformMacOs(boolean platformMacOs) {
    this.platformMacOs = platformMacOs;
  }

  public boolean isSmSecOnly() {
    return smSecOnly;
  }

  public boolean isAfwConfigured() {
    return afwConfigured;
  }

  public void setAfwConfigured(boolean afwConfigured) {
    this.afwConfigured = afwConfigured;
  }

  public boolean isTestGroupOk() {
    return testGroupOk;
  }

  public List<SelectItem> getUserDeletionBehaviorSelectables() {
    return userDeletionBehaviorSelectables;
  }

  public void setSelectedUserDeletionBehavior(String selectedUserDeletionBehavior) {
    this.selectedUserDeletionBehavior = selectedUserDeletionBehavior;
  }

  public String getSelectedUserDeletionBehavior() {
    return selectedUserDeletionBehavior;
  }

  public boolean isInternalUserManagement() {
    return internalUserManagement;
  }

    public boolean isAzureUserManagement() {
        return azureUserManagement;
    }

    public boolean isExternalUserManagement() {
    return externalUserManagement;
  }

  public boolean isPlatformChrome() {
    return platformChrome;
  }

  public void setPlatformChrome(boolean platformChrome) {
    this.platformChrome = platformChrome;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  @Override
  public String getPageTitle() {
    return pageTitle;
  }

  public String getValidUntilDate() {
    return validUntilDate;
  }

  public void setValidUntilDate(String validUntilDate) {
    this.validUntilDate = validUntilDate;
  }

  public int getStepsActiveIndex() {
    return stepsActiveIndex;
  }

  /**
   * MTA customers get three step labels without the self-service step; determineWizardItemsAmount
   * must agree with this count.
   */
  public List<String> getWizardSteps() {
    if(customer.isMtaCustomer()) {
      return Arrays.asList(
              facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapServerDetails"),
              facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchBase"),
              facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchFields"));
    }

    return Arrays.asList(
            facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapServerDetails"),
            facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchBase"),
            facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSearchFields"),
            facesContextService.getLocalizedMessage("customer_mgnt_editCustomer_ldapSspConfig"));
  }

  public String determineWizardItemsAmount(){
    // Uses the same isMtaCustomer test as getWizardSteps, so threeItems or fourItems matches the
    // number of labels shown.
    return customer.isMtaCustomer() ? "threeItems" : "fourItems";
  }

}

/*
 * Backs the SSP settings tab as a view-scoped JSF bean: init loads the current customer, derives
 * the active platforms and the row pages to include, builds the select lists and id-to-name maps
 * for device groups, task bundles and profiles, then copies the stored SSP properties into fields.
 * Edits stay in these fields until a save handler reloads the customer, writes the relevant
 * properties or the provisioning config list into it, and calls saveCustomer, which reports the
 * outcome as a global message. Provisioning configs are edited in a dialog through a detached copy
 * (editableSspProvisioningConfig) and a target object (tmpSspProvisioningConfig); delete, add and
 * priority moves only change the in-memory list until onSaveSspGroupSettings persists it. Most
 * handlers that change state first check the UPDATE_SSP_SETTINGS right and return silently without
 * it.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.comparators.CustomerComparator;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SspPreselectedOwnership;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupHelper;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupDTO;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.validation.constraints.Size;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The bean which is responsible for the ssp tab view.
 * <p/>
 * An MTA account working in the MTA account can set a preselected customer for the SSP or a default customer. If a
 * default customer is set, the customer field of the SSP is not editable; a preselected customer stays editable.
 */
@Named("sspSettingsBean")
@ViewScoped
public class SspSettingsBean implements Serializable {

    /**
     * Fixed serialization id; the bean implements Serializable because JSF view-scoped beans may
     * be stored with the view state, and this id ties stored instances to the class shape.
     */
    private static final long serialVersionUID = -4781427835939020499L;
    private static final Logger LOGGER = Logger.getLogger(SspSettingsBean.class);

    /**
     * Source of the current customer id, the logged-in user name and the MTA checks; also used to
     * switch an MTA back to its own customer when the current customer can no longer be found.
     */
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    protected Event<ErrorEvent> errorEvents;
    /**
     * Loads and saves the customer; get takes the customer id followed by metamodel attributes
     * such as customerProperties and deviceGroups that a call asks for together with the entity.
     */
    @Inject
    private CustomerService customerService;
    /**
     * Writes the system-wide SSP default and preselected customer names when an MTA works in its
     * own account; the values are read back through mdmSystemConfiguration in
     * refreshCustomerListForPreselection.
     */
    @Inject
    private MdmSystemConfigurationService configService;
    /**
     * Lists task bundles per OS platform together with their tasks; the fill methods keep only
     * bundles whose first task enrolls.
     */
    @Inject
    private TaskBundleService taskBundleService;
    /**
     * Lists internal user groups; queried only when the customer's user management mode is
     * internal.
     */
    @Inject
    private InternalUserGroupService internalUserGroupService;
    /**
     * Lists Windows Phone profiles; every returned profile is offered, with no enroll filter as
     * applied to task bundles.
     */
    @Inject
    private WinPhoneProfileService winphoneProfileService;
    /**
     * System-wide configuration shared by all customers: the two login page switches, the SSP
     * default and preselected customer, the customer-specific key and the core SSL key store used
     * for LDAP connections.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    /**
     * Read once in init, only for the cloud flag.
     */
    @Inject
    private UserBean userBean;
    /**
     * Opens LDAP connections for onCheckLdapSspGroup.
     */
    @Inject
    private LdapLookupService ldapLookupService;

    /**
     * Looks up user groups by name for onCheckCloudUserGroup; the qualifier selects which
     * UserGroupService implementation is injected.
     */
    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;

    protected static final Integer MAX_SSP_TEXT_LENGTH = 30000;

    /**
     * Platform flags, set once per view in getCustomerAndActivePlatforms; they decide which row
     * pages are included and whether onAddNewSspProvisioningConfig copies a platform's form values
     * or resets them to -1, empty names and disabled.
     */
    private boolean isPlatformAndroidActive;
    /**
     * When false, onAddNewSspProvisioningConfig blanks both AFW enforcement values of the config
     * it commits.
     */
    private boolean isAfwConfigured;
    private boolean isPlatformIosActive;
    private boolean isPlatformMacOsActive;

    private boolean isPlatformWindowsPhoneActive;
    private boolean isPlatformWindowsDesktopActive;

    /**
     * Copied from userBean in init and only exposed through a getter.
     */
    private boolean isSmcInCloud;

    /**
     * The two values of sspSelectedCustomerFieldMode: with none, onSaveConfiguration clears both
     * stored customers; with preSelected it stores sspSelectedCustomer as default or preselected
     * depending on sspCustomerFieldEditable.
     */
    private static final String SSP_CUSTOMER_FIELD_MODE_NONE = "none";
    private static final String SSP_CUSTOMER_FIELD_MODE_PRESELECTED = "preSelected";

    // Property 'ssp.maxalloweddevices' for maximum allowed devices
    private List<SelectItem> sspMaxAllowedDevicesItems;
    /**
     * Selected value of ssp.maxalloweddevices as a string; refreshConfiguration turns a blank
     * stored value into the string of Integer.MAX_VALUE, which is the unlimited item of the
     * select.
     */
    private String sspMaxAllowedDevies;
    /**
     * Owner preselection choices, one per SspPreselectedOwnership constant, built in
     * refreshConfiguration.
     */
    private List<SelectItem> sspDeviceOwnerPreselectItems;
    /**
     * Written with toString by onSaveConfiguration, so it is expected to hold a value once
     * refreshConfiguration has read it from the customer.
     */
    private SspPreselectedOwnership sspDeviceOwnerPreselect;

    // Property 'ssp.syncdevice' for force sync available
    private boolean sspSyncDevice;

    // Property 'ssp.lockdevice' for devices lock available
    private boolean sspLockDevice;

    // Property 'ssp.unLockdevice' for devices unlock available
    private boolean sspUnLockDevice;

    // Property 'ssp.wipedevice' for wipe device available
    private boolean sspWipeDevice;

    // Property 'ssp.locatedevice' for devices locate available
    private boolean sspLocateDevice;

    // Property 'ssp.reconfiguredevice' for devices reconfigure available
    private boolean sspReconfigureDevice;

    // Property 'ssp.showviolations' for devices violations available
    private boolean sspShowViolations;

    // Property 'ssp.deletedevice' for delete available
    private boolean sspDeleteDevice;

    // Property 'ssp.decommissiondevice' for devices decommission available
    private boolean sspDecommissionDevice;

    // Property 'ssp.resetAppProtectionPwd' for app protection password reset available
    private boolean sspResetAppProtectionPwd;

    // Property 'ssp.resetSMEPwd' for SME password reset available
    private boolean sspResetSMEPwd;

    // Property 'ssp.reconfigureSmcApp' for SMC App Reconfigure available
    private boolean sspReconfigureSmcApp;
    // Property 'ssp.wipeAfwdevice' for afw only wipe device available
    private boolean sspWipeAfwDevice;

    /**
     * Stored as ssp.lostModeAllowed.
     */
    private boolean sspLostModeAllowed;

    /**
     * Stored as ssp.deviceScream.
     */
    private boolean sspDeviceScream;

    /**
     * One of the two mode constants; set by refreshCustomerListForPreselection from the stored
     * default and preselected customers, and by the page.
     */
    protected String sspSelectedCustomerFieldMode;
    /**
     * Names of all non-MTA customers in CustomerComparator order, offered for the SSP customer
     * field; the value is the raw name and the label has double quotes replaced by two single
     * quotes.
     */
    private List<SelectItem> sspSelectableCustomers;
    /**
     * Customer name chosen for the SSP; an empty string when neither a default nor a preselected
     * customer is stored.
     */
    private String sspSelectedCustomer;
    /**
     * false means the chosen customer is saved as the SSP default and the field is locked; true
     * means it is saved as preselected and stays editable.
     */
    private boolean sspCustomerFieldEditable;
    /**
     * System-wide login page switch, read from and written to mdmSystemConfiguration rather than
     * the customer.
     */
    private boolean sspPasswordResetOnLoginPage;
    /**
     * System-wide login page switch, handled like sspPasswordResetOnLoginPage.
     */
    private boolean sspLinkToAdminPortalOnLoginPage;
    /**
     * From the customer's general.locate property, forced to true in refreshConfiguration when an
     * MTA works in its own account.
     */
    private boolean locateAvailable;

    /**
     * Committed agreement text: holds text applied by onApplyAgreementText until onSaveAgreement
     * writes it to ssp.agreementtext.
     */
    protected String sspAgreementText;
    /**
     * Committed post-install text: holds text applied by onApplyPostInstallMessage until
     * onSavePostInstallText writes it to ssp.postinstallmessage.
     */
    protected String sspPostInstallMessage;
    /**
     * Working list of provisioning configs in the order of Collections.sort; delete, add and
     * priority moves change it, and onSaveSspGroupSettings writes it into a freshly loaded
     * customer and saves. Row actions pass an index into this list.
     */
    protected List<SSPProvisioningConfig> sspProvisioningConfigs;
    private String tmpSspGroupName;
    private String tmpSspDirectoryGroup;
    private boolean tmpActiveAndroid;
    private boolean tmpActiveIOS;
    private boolean tmpActiveMacOs;
    private boolean tmpActiveWindowsPhone;
    private boolean tmpActiveWindowsDesktop;
    /**
     * Whether the provisioning config dialog is open; set by onShowEditSspProvisioningConfig,
     * cleared on apply and on close.
     */
    private boolean showSspProvisioningConfig = false;
    /**
     * Device groups offered in every platform's group select, sorted by name, with the group id as
     * value; onShowEditSspProvisioningConfig uses its first entry as the default for new configs.
     */
    protected List<SelectItem> selectableSspProvisioningDeviceGroups;
    /**
     * Select lists per platform and ownership; each starts with a -1 entry labelled with a prompt,
     * followed by the eligible bundles or profiles. Corporate and personal lists of a platform
     * hold the same entries.
     */
    protected List<SelectItem> selectableAndroidSspTaskBundleCorporate;
    protected List<SelectItem> selectableAndroidSspTaskBundlePersonal;
    protected List<SelectItem> selectableIosSspTaskBundleCorporate;
    protected List<SelectItem> selectableIosSspTaskBundlePersonal;
    protected List<SelectItem> selectableMacOsSspTaskBundleCorporate;
    protected List<SelectItem> selectableMacOsSspTaskBundlePersonal;

    protected List<SelectItem> selectableWindowsPhoneSspProfilesCorporate;
    protected List<SelectItem> selectableWindowsPhoneSspProfilesPersonal;
    protected List<SelectItem> selectableWindowsDesktopSspTaskBundlesCorporate;
    protected List<SelectItem> selectableWindowsDesktopSspTaskBundlesPersonal;

    /**
     * Target of the dialog: a new object for a new config, or the list element itself when
     * editing; onAddNewSspProvisioningConfig copies the form values into it and places it in the
     * list.
     */
    protected SSPProvisioningConfig tmpSspProvisioningConfig;
    /**
     * Form model bound to the dialog, filled field by field so that closing the dialog leaves the
     * list untouched; it is compared with list entries by equals in the duplicate check and in the
     * remove before adding.
     */
    protected SSPProvisioningConfig editableSspProvisioningConfig;
    /**
     * Device group id to raw name; onAddNewSspProvisioningConfig fills each platform's device
     * group name from the chosen id through this map.
     */
    protected Map<Long, String> mapDeviceGroups;
    /**
     * Id to name for Android, iOS and macOS enroll bundles in one shared map, plus -1 mapped to
     * the none label added by fillAndroidTaskBundle.
     */
    protected Map<Long, String> mapTaskBundles;
    /**
     * Windows Phone profile id to name, with -1 mapped to the none label.
     */
    protected Map<Long, String> mapWinPhoneProfiles;
    /**
     * Windows desktop enroll bundle id to name, with -1 mapped to the none label.
     */
    protected Map<Long, String> mapWinDesktopTaskBundleNames;
    /**
     * Current customer; replaced by a fresh load before each save except
     * onSaveWelcomeEmailSettings, and still null after init when the first load fails.
     */
    protected Customer customer;
    /**
     * User management mode read from the customer; only the value internal fills
     * selectableInternalUserGroups.
     */
    protected String userMode;
    /**
     * '*' followed by the names of all internal user groups; built only in internal mode and
     * iterated by completeUserGroups.
     */
    protected List<SelectItem> selectableInternalUserGroups;

    /**
     * Editor buffer for the agreement text; onApplyAgreementText validates it and copies it to
     * sspAgreementText, cancel sets it to null.
     */
    @Size(max = LengthValidationConstants.MAX_SSP_TEXT)
    protected String tmpSspAgreementText;
    /**
     * Whether the agreement editor is open.
     */
    private boolean showAgreementTextEditor = false;
    /**
     * Editor buffer for the post-install text, handled like tmpSspAgreementText.
     */
    @Size(max = LengthValidationConstants.MAX_SSP_TEXT)
    protected String tmpSspPostInstallMessage;
    private boolean showPostInstallMessageEditor = false;
    /**
     * Localized label for the blank AFW enforcement choice, resolved when the bean is created.
     */
    private String afwEnforcementBlank = Utilities.getLocalizedMessage("user_settings_android_afw_enforcement_blank");
    private String tmpAfwEnforcementCorporate = "";
    private String tmpAfwEnforcementPersonal = "";
    /**
     * Ids of Android enroll bundles holding an AFW configuration or AFW device owner configuration
     * profile; afwEnforcementStateCorporate and afwEnforcementStatePersonal test the form's bundle
     * ids against it.
     */
    protected List<Long> afwTaskBundleIdList;
    /**
     * Whether the corporate Android bundle chosen in the dialog is in afwTaskBundleIdList; cleared
     * when the dialog is applied or closed.
     */
    private boolean isAfwCorporateTaskBundle;
    /**
     * Same as isAfwCorporateTaskBundle for the personal bundle.
     */
    private boolean isAfwPersonalTaskBundle;

    /**
     * Client id of the group name input to which the directory and cloud group check errors are
     * attached; it has to match the component tree of the page.
     */
    protected static final String UI_DIRECTORY_GROUP_ID = "sspSettingsTabView:sspTabView:groupnamefield";

    /**
     * Label stored under key -1 in the id-to-name maps, so a config with no selection resolves to
     * this text.
     */
    private String nonSelection = Utilities.getLocalizedMessage("general_none");
    /**
     * Prompt label of the -1 entry in every task bundle select list.
     */
    protected String nonSelectionTaskbundle = Utilities.getLocalizedMessage("user_settings_ssp_config_select_taskbundle");
    /**
     * Prompt label of the -1 entry in the Windows Phone profile select lists.
     */
    private String nonSelectionPolicy = Utilities.getLocalizedMessage("user_settings_ssp_config_select_policy");

    /*
     * number of active platforms in the SSP User Group Settings section, for rowspan property
     */
    private int activePlatformsRowspan = 0;

    /*
     * name of the page file name of the first showGroupSettingsRowContent_<platform>.xhtml included as included
     */
    private String firstActivePlatformRowPage = null;

    /*
     * list of page file names of the following showGroupSettingsRowContent_<platform>.xhtml pages included as included,
     * one entry per active platform
     */
    private List<String> followingActivePlatformRowPages = new ArrayList<>();

    /**
     * Runs once after injection. The customer and the platform flags are loaded first because
     * every later step reads customer; if that load fails customer stays null and the bean is left
     * without lists or settings. The fill steps then build the select lists and id maps, and the
     * refresh steps copy stored values into the editable fields.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Captured once; the getter returns this copy.
        isSmcInCloud = userBean.isSmcInCloud();
        // Created here rather than in a fill method because the Android, iOS and macOS fills all
        // add to this one map.
        mapTaskBundles = new HashMap<>();

        // Reset so the row page layout reflects only this load.
        firstActivePlatformRowPage = null;
        followingActivePlatformRowPages = new ArrayList<>();

        // Sets customer, the platform and AFW flags, the working config list and the row page
        // layout.
        getCustomerAndActivePlatforms();
        // customer is null when loading failed; the error path has already queued a message and
        // possibly navigation.
        if (customer == null) {
            return;
        }

        // Sets the property fields and, for an MTA in its own account, the customer preselection.
        refreshConfiguration();
        // Needs the device groups fetched with the customer; must run before the dialog opens,
        // which takes its first entry as default.
        fillDeviceGroupsForSelection();
        // The Android fill is the one that puts the -1 entry into mapTaskBundles shared with iOS
        // and macOS, and it builds afwTaskBundleIdList.
        fillAndroidTaskBundle();
        fillIosTaskBundles();
        fillMacOsTaskBundles();
        fillWp8Profiles();
        fillWindowsDesktopTaskBundles();
        // Needs customer for the user management mode.
        fillInternalOrCloudGroups();
        refreshAgreement();
        refreshConfiguration();
        // Re-reads the config list from customer and gives tmpSspProvisioningConfig a new empty
        // object.
        refreshGroupSettings();
        refreshPostInstallText();
    }

    /**
     * Loads current customer and fills isActivePlatform booleans.
     */
    void getCustomerAndActivePlatforms() {
        try {
            // Device groups and properties are fetched with the customer because
            // fillDeviceGroupsForSelection reads getDeviceGroups and the refresh methods read
            // properties.
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties, Customer_.deviceGroups);
            isPlatformAndroidActive = CustomerUtils.isPlatformAndroidActive(customer);
            isPlatformIosActive = CustomerUtils.isPlatformIosActive(customer);
            isPlatformMacOsActive = CustomerUtils.isPlatformMacOsActive(customer);
            isPlatformWindowsPhoneActive = CustomerUtils.isPlatformWindowsPhoneActive(customer);
            isPlatformWindowsDesktopActive = CustomerUtils.isPlatformWindowsDesktopActive(customer);
            isAfwConfigured = CustomerUtils.isAfwConfigured(customer);
            // Working copy of the provisioning configs; tmp and editable start as empty objects so
            // the dialog bindings have a target before any dialog opens.
            sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
            tmpSspProvisioningConfig = new SSPProvisioningConfig();
            editableSspProvisioningConfig = new SSPProvisioningConfig();

            // Platforms are checked in a fixed order; the first active one goes to
            // firstActivePlatformRowPage, each later one is appended to
            // followingActivePlatformRowPages, and activePlatformsRowspan counts them. Example:
            // iOS and Windows desktop active gives rowspan 2, first page ios, following list
            // holding the wd page.
            String content;
            // Android is checked first, so it can become the first page without a null check.
            if (isPlatformAndroidActive) {
                activePlatformsRowspan++;
                content = "/content/settings/ssp/old/showGroupSettingsRowContent_android.xhtml";
                firstActivePlatformRowPage = content;
            }

            if (isPlatformIosActive) {
                activePlatformsRowspan++;
                content = "/content/settings/ssp/old/showGroupSettingsRowContent_ios.xhtml";
                if (firstActivePlatformRowPage == null) {
                    firstActivePlatformRowPage = content;
                } else {
                    followingActivePlatformRowPages.add(content);
                }
            }

            if (isPlatformMacOsActive) {
                activePlatformsRowspan++;
                content = "/content/settings/ssp/old/showGroupSettingsRowContent_macos.xhtml";
                if (firstActivePlatformRowPage == null) {
                    firstActivePlatformRowPage = content;
                } else {
                    followingActivePlatformRowPages.add(content);
                }
            }

            if (isPlatformWindowsPhoneActive) {
                activePlatformsRowspan++;
                content = "/content/settings/ssp/old/showGroupSettingsRowContent_wp.xhtml";
                if (firstActivePlatformRowPage == null) {
                    firstActivePlatformRowPage = content;
                } else {
                    followingActivePlatformRowPages.add(content);
                }
            }

            if (isPlatformWindowsDesktopActive) {
                activePlatformsRowspan++;
                content = "/content/settings/ssp/old/showGroupSettingsRowContent_wd.xhtml";
                if (firstActivePlatformRowPage == null) {
                    firstActivePlatformRowPage = content;
                } else {
                    followingActivePlatformRowPages.add(content);
                }
            }
        } catch (ObjectNotFoundException ex) {
            // The session's customer id no longer exists. An MTA is switched back to the MTA
            // customer and sent to the index page; other users are sent there and their session is
            // invalidated. customer keeps its previous value, null on the first init, so init
            // stops.
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            if (sessionInformation.isMtaAccount()) {
                sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                Utilities.navigateToPage("/content/index.xhtml");
            } else {
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            }
        } catch (PersistenceOperationException e) {
            // Database failure: only a message is queued, with no navigation; customer keeps its
            // previous value, null on the first init.
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Rebuilds the device group select and the id-to-name map from the customer's device groups
     * sorted case-insensitively by name. The label has double quotes replaced by two single quotes
     * while the map keeps the raw name; the SelectItem arguments after the label are description
     * null, disabled false and escape true.
     */
    void fillDeviceGroupsForSelection() {
        mapDeviceGroups = new HashMap<>();
        selectableSspProvisioningDeviceGroups = new ArrayList<>();

        List<DeviceGroup> sortedList = sortDeviceGroups(customer.getDeviceGroups());
        for (DeviceGroup group : sortedList) {
            selectableSspProvisioningDeviceGroups.add(new SelectItem(group.getDeviceGroupId(), StringUtils.replace(group.getName(), "\"", "''"), null, false, true));
            mapDeviceGroups.put(group.getDeviceGroupId(), group.getName());
        }
    }

    /**
     * Sorts a set of device groups and returns an ArrayList that holds them sorted.
     *
     * @param deviceGroups the set of device groups to sort
     * @return a list of sorted device groups
     */
    protected List<DeviceGroup> sortDeviceGroups(Set<DeviceGroup> deviceGroups) {
        // Copies the set into a new list so the caller's set is not reordered or changed.
        List<DeviceGroup> tmpDeviceGroups = new ArrayList<>(deviceGroups);

        // Case-insensitive name order: e.g. beta sorts before Gamma, whereas plain compareTo would
        // put Gamma first because uppercase letters sort lower. Collections.sort is stable, so
        // names differing only in case keep the set's iteration order.
        Collections.sort(tmpDeviceGroups, new Comparator<DeviceGroup>() {

            @Override
            public int compare(DeviceGroup dg1, DeviceGroup dg2) {
                return dg1.getName().compareToIgnoreCase(dg2.getName());
            }

        });

        return tmpDeviceGroups;
    }

    /**
     * Keeps Android bundles whose first task has transition type enroll; bundles without tasks are
     * skipped. Each kept bundle goes into both select lists and mapTaskBundles, and its id is also
     * added to afwTaskBundleIdList when any of its tasks holds an AndroidProfile of either AFW
     * configuration type.
     */
    void fillAndroidTaskBundle() {
        // Recreated on each call so ids from an earlier fill do not linger.
        afwTaskBundleIdList = new ArrayList<>();
        selectableAndroidSspTaskBundleCorporate = new ArrayList<>();
        selectableAndroidSspTaskBundleCorporate.add(new SelectItem(-1L, nonSelectionTaskbundle));
        selectableAndroidSspTaskBundlePersonal = new ArrayList<>();
        selectableAndroidSspTaskBundlePersonal.add(new SelectItem(-1L, nonSelectionTaskbundle));
        // -1 is the value of the prompt entries, so a config without a bundle resolves to the none
        // label in getTaskBundleNameById.
        mapTaskBundles.put(-1L, nonSelection);

        for (TaskBundle bundle : taskBundleService.listWithTaskBundleTasks(OsPlatform.android)) {
            // Only the first task's transition type is checked, so a bundle whose enroll task is
            // not first is not offered; the isEmpty test guards get(0).
            if (!bundle.takeTaskBundleTasksList().isEmpty() && bundle.takeTaskBundleTasksList().get(0).getTransitionType().equals(TransitionType.enroll)) {

                // The break after the first AFW match keeps a bundle's id from being added more
                // than once.
                for (TaskBundleTask task : bundle.takeTaskBundleTasksList()) {
                    // Both AFW profile types count; the constants are on the left of equals, so a
                    // null profile type simply does not match.
                    if (task.getManagedObject() != null && task.getManagedObject() instanceof AndroidProfile &&
                            (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType()) ||
                                    AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType()))) {
                        afwTaskBundleIdList.add(bundle.getManagedObjectId());
                        break;
                    }
                }

                // Added for every enroll bundle, AFW or not; the AFW list only drives the
                // enforcement fields in the dialog.
                selectableAndroidSspTaskBundleCorporate.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                selectableAndroidSspTaskBundlePersonal.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(bundle.getManagedObjectId(), bundle.getName());
            }
        }
    }

    /**
     * Same enroll filter as Android but without AFW detection; entries go into mapTaskBundles
     * shared with Android and macOS, whose -1 entry comes from fillAndroidTaskBundle.
     */
    void fillIosTaskBundles() {
        selectableIosSspTaskBundleCorporate = new ArrayList<>();
        selectableIosSspTaskBundleCorporate.add(new SelectItem(-1L, nonSelectionTaskbundle));
        selectableIosSspTaskBundlePersonal = new ArrayList<>();
        selectableIosSspTaskBundlePersonal.add(new SelectItem(-1L, nonSelectionTaskbundle));

        for (TaskBundle bundle : taskBundleService.listWithTaskBundleTasks(OsPlatform.ios)) {
            if (!bundle.takeTaskBundleTasksList().isEmpty() && bundle.takeTaskBundleTasksList().get(0).getTransitionType().equals(TransitionType.enroll)) {
                selectableIosSspTaskBundleCorporate.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                selectableIosSspTaskBundlePersonal.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(bundle.getManagedObjectId(), bundle.getName());
            }
        }
    }

    /**
     * Same enroll filter and shared map as the iOS fill, for macOS bundles.
     */
    void fillMacOsTaskBundles() {
        selectableMacOsSspTaskBundleCorporate = new ArrayList<>();
        selectableMacOsSspTaskBundleCorporate.add(new SelectItem(-1L, nonSelectionTaskbundle));
        selectableMacOsSspTaskBundlePersonal = new ArrayList<>();
        selectableMacOsSspTaskBundlePersonal.add(new SelectItem(-1L, nonSelectionTaskbundle));

        for (TaskBundle bundle : taskBundleService.listWithTaskBundleTasks(OsPlatform.macos)) {
            if (!bundle.takeTaskBundleTasksList().isEmpty() && bundle.takeTaskBundleTasksList().get(0).getTransitionType().equals(TransitionType.enroll)) {
                selectableMacOsSspTaskBundleCorporate.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                selectableMacOsSspTaskBundlePersonal.add(new SelectItem(bundle.getManagedObjectId(), StringUtils.replace(bundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(bundle.getManagedObjectId(), bundle.getName());
            }
        }
    }

    /**
     * Offers every Windows Phone profile with no enroll filter, using the policy prompt for the -1
     * entry and its own id-to-name map where -1 maps to the none label.
     */
    void fillWp8Profiles() {
        mapWinPhoneProfiles = new HashMap<>();
        selectableWindowsPhoneSspProfilesCorporate = new ArrayList<>();
        selectableWindowsPhoneSspProfilesCorporate.add(new SelectItem(-1L, nonSelectionPolicy));
        selectableWindowsPhoneSspProfilesPersonal = new ArrayList<>();
        selectableWindowsPhoneSspProfilesPersonal.add(new SelectItem(-1L, nonSelectionPolicy));
        mapWinPhoneProfiles.put(-1L, nonSelection);

        for (WindowsPhoneProfile profile : winphoneProfileService.list()) {
            selectableWindowsPhoneSspProfilesCorporate.add(new SelectItem(profile.getManagedObjectId(), StringUtils.replace(profile.getName(), "\"", "''"), null, false, true));
            selectableWindowsPhoneSspProfilesPersonal.add(new SelectItem(profile.getManagedObjectId(), StringUtils.replace(profile.getName(), "\"", "''"), null, false, true));
            mapWinPhoneProfiles.put(profile.getManagedObjectId(), profile.getName());
        }
    }

    /**
     * Same enroll filter as the other bundle fills, but with its own id-to-name map for Windows
     * desktop, where -1 maps to the none label.
     */
    void fillWindowsDesktopTaskBundles() {
        mapWinDesktopTaskBundleNames = new HashMap<>();
        selectableWindowsDesktopSspTaskBundlesCorporate = new ArrayList<>();
        selectableWindowsDesktopSspTaskBundlesCorporate.add(new SelectItem(-1L, nonSelectionTaskbundle));
        selectableWindowsDesktopSspTaskBundlesPersonal = new ArrayList<>();
        selectableWindowsDesktopSspTaskBundlesPersonal.add(new SelectItem(-1L, nonSelectionTaskbundle));
        mapWinDesktopTaskBundleNames.put(-1L, nonSelection);

        for (TaskBundle taskBundle : taskBundleService.listWithTaskBundleTasks(OsPlatform.windowsdesktop)) {
            if (!taskBundle.takeTaskBundleTasksList().isEmpty() && taskBundle.takeTaskBundleTasksList().get(0).getTransitionType().equals(TransitionType.enroll)) {
                selectableWindowsDesktopSspTaskBundlesCorporate.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle.getName(), "\"", "''"), null, false, true));
                selectableWindowsDesktopSspTaskBundlesPersonal.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle.getName(), "\"", "''"), null, false, true));
                mapWinDesktopTaskBundleNames.put(taskBundle.getManagedObjectId(), taskBundle.getName());
            }
        }
    }

    /**
     * Reads the user management mode; only internal mode builds the list of internal group names,
     * and in any other mode selectableInternalUserGroups is left as it was.
     */
    void fillInternalOrCloudGroups() {
        userMode = CustomerUtils.getUserManagementMode(customer);

        if ("internal".equals(userMode)) {
            List<InternalUserGroup> groups = internalUserGroupService.list();

            selectableInternalUserGroups = new ArrayList<>();
            // add wildcard for applying configuration to all users
            selectableInternalUserGroups.add(new SelectItem("*"));

            for (InternalUserGroup internalUserGroup : groups) {
                // Value and label are both the group name; completeUserGroups matches on the
                // label.
                selectableInternalUserGroups.add(new SelectItem(internalUserGroup.getName()));
            }
        }
    }

    /**
     * Writes the general SSP switches. The customer is reloaded first and only the SSP keys listed
     * here are overwritten; booleans are stored through BooleanParser.parseStringNumber. The login
     * page switches go to the system configuration under the logged-in user name. Only an MTA
     * working in its own account stores the default or preselected customer, and saveCustomer
     * reports the result.
     */
    public void onSaveConfiguration() {
        LOGGER.debug("onSaveConfiguration()");


        // Returns without saving when the user lacks UPDATE_SSP_SETTINGS.
        if (!checkUpdateSspTab(false)) {
            return;
        }

        // Fresh load with properties and device groups, so the save starts from the stored
        // customer rather than the copy loaded when the view opened.
        customer = customerService.get(customer.getCustomerId(), Customer_.customerProperties, Customer_.deviceGroups);
        customer.setProperty("ssp.maxalloweddevices", sspMaxAllowedDevies);
        customer.setProperty("ssp.syncdevice", BooleanParser.parseStringNumber(sspSyncDevice));
        customer.setProperty("ssp.lockdevice", BooleanParser.parseStringNumber(sspLockDevice));
        customer.setProperty("ssp.unLockdevice", BooleanParser.parseStringNumber(sspUnLockDevice));
        customer.setProperty("ssp.wipedevice", BooleanParser.parseStringNumber(sspWipeDevice));
        customer.setProperty("ssp.wipeAfwdevice", BooleanParser.parseStringNumber(sspWipeAfwDevice));
        customer.setProperty("ssp.locatedevice", BooleanParser.parseStringNumber(sspLocateDevice));
        customer.setProperty("ssp.reconfiguredevice", BooleanParser.parseStringNumber(sspReconfigureDevice));
        customer.setProperty("ssp.showviolations", BooleanParser.parseStringNumber(sspShowViolations));
        customer.setProperty("ssp.decommissiondevice", BooleanParser.parseStringNumber(sspDecommissionDevice));
        customer.setProperty("ssp.deletedevice", BooleanParser.parseStringNumber(sspDeleteDevice));
        customer.setProperty("ssp.resetAppProtectionPwd", BooleanParser.parseStringNumber(sspResetAppProtectionPwd));
        customer.setProperty("ssp.resetSMEPwd", BooleanParser.parseStringNumber(sspResetSMEPwd));
        // The enum's toString is stored; refreshConfiguration reads it back through
        // CustomerUtils.getSspDeviceOwnershipPreselect.
        customer.setProperty("ssp.deviceOwnershipPreselect", sspDeviceOwnerPreselect.toString());
        customer.setProperty("ssp.reconfigureSmcApp", BooleanParser.parseStringNumber(sspReconfigureSmcApp));
        customer.setProperty("ssp.lostModeAllowed", BooleanParser.parseStringNumber(sspLostModeAllowed));
        customer.setProperty("ssp.deviceScream", BooleanParser.parseStringNumber(sspDeviceScream));

        // System-wide rather than per customer; the logged-in user name is passed with each value.
        mdmSystemConfiguration.setConfiguration("config.ssp.resetPasswordOnLoginPage", BooleanParser.parseStringNumber(sspPasswordResetOnLoginPage), sessionInformation.getLoggedInUserName());
        mdmSystemConfiguration.setConfiguration("config.ssp.linkToAdminPortalOnLoginPage", BooleanParser.parseStringNumber(sspLinkToAdminPortalOnLoginPage), sessionInformation.getLoggedInUserName());

        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            if (SSP_CUSTOMER_FIELD_MODE_PRESELECTED.equals(sspSelectedCustomerFieldMode)) {
                // Editable field: the customer is stored as preselected and the default cleared,
                // so at most one of the two values is non-empty.
                if (sspCustomerFieldEditable) {
                    configService.setSspDefaultCustomer("");
                    configService.setSspPreselectedCustomer(sspSelectedCustomer);
                } else {
                    // Locked field: the customer is stored as the default and the preselected
                    // value cleared.
                    configService.setSspDefaultCustomer(sspSelectedCustomer);
                    configService.setSspPreselectedCustomer("");
                }
            } else {
                // Any mode other than preSelected clears both values and resets the field to
                // editable, matching the none branch of refreshCustomerListForPreselection.
                sspCustomerFieldEditable = true;
                configService.setSspDefaultCustomer("");
                configService.setSspPreselectedCustomer("");
            }
        }

        // Reports success or failure as a global message.
        saveCustomer();
    }

    /**
     * Refreshes the ssp-settings tab, the system settings are refreshed first. If the logged in user
     * is an mta account the customer list will be refreshed too.
     */
    public void refreshConfiguration() {
        LOGGER.debug("refreshConfiguration()");


        // Seven fixed choices: 0 labelled none, 1 to 5, and Integer.MAX_VALUE labelled unlimited;
        // values are strings because the property is a string.
        sspMaxAllowedDevicesItems = new ArrayList<>(7);
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(0), Utilities.getLocalizedMessage("user_settings_ssp_maxDevices_none")));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(1), "1"));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(2), "2"));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(3), "3"));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(4), "4"));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(5), "5"));
        sspMaxAllowedDevicesItems.add(new SelectItem(String.valueOf(Integer.MAX_VALUE), Utilities.getLocalizedMessage("user_settings_ssp_maxDevices_unlimited")));

        // One item per SspPreselectedOwnership constant, with the enum constant itself as the
        // value.
        sspDeviceOwnerPreselectItems = new ArrayList<>(5);
        sspDeviceOwnerPreselectItems.add(new SelectItem(SspPreselectedOwnership.NO_PRESELECT, Utilities.getLocalizedMessage("user_settings_ssp_preselectedOwnership_noPreselect")));
        sspDeviceOwnerPreselectItems.add(new SelectItem(SspPreselectedOwnership.CORPORATE_PRESELECTED, Utilities.getLocalizedMessage("user_settings_ssp_preselectedOwnership_corporatePreselected")));
        sspDeviceOwnerPreselectItems.add(new SelectItem(SspPreselectedOwnership.CORPORATE_FIXED, Utilities.getLocalizedMessage("user_settings_ssp_preselectedOwnership_corporateFixed")));
        sspDeviceOwnerPreselectItems.add(new SelectItem(SspPreselectedOwnership.EMPLOYEE_PRESELECTED, Utilities.getLocalizedMessage("user_settings_ssp_preselectedOwnership_employeePreselected")));
        sspDeviceOwnerPreselectItems.add(new SelectItem(SspPreselectedOwnership.EMPLOYEE_FIXED, Utilities.getLocalizedMessage("user_settings_ssp_preselectedOwnership_employeeFixed")));

        sspDeviceOwnerPreselect = CustomerUtils.getSspDeviceOwnershipPreselect(customer);

        // A blank stored value defaults to unlimited: e.g. an empty string becomes 2147483647.
        sspMaxAllowedDevies = customer.getPropertyValue("ssp.maxalloweddevices");
        if (StringUtils.isBlank(sspMaxAllowedDevies)) {
            sspMaxAllowedDevies = String.valueOf(Integer.MAX_VALUE);
        }

        // Each switch is true only when BooleanParser.isValueTrue accepts the stored string.
        locateAvailable = BooleanParser.isValueTrue(customer.getPropertyValue("general.locate"));
        sspSyncDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.syncdevice"));
        sspLockDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.lockdevice"));
        sspUnLockDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.unLockdevice"));
        sspWipeDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.wipedevice"));
        sspWipeAfwDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.wipeAfwdevice"));
        sspLocateDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.locatedevice"));
        sspReconfigureDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.reconfiguredevice"));
        sspShowViolations = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.showviolations"));
        sspDecommissionDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.decommissiondevice"));
        sspDeleteDevice = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.deletedevice"));
        sspResetAppProtectionPwd = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.resetAppProtectionPwd"));
        sspResetSMEPwd = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.resetSMEPwd"));
        sspReconfigureSmcApp = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.reconfigureSmcApp"));
        sspLostModeAllowed = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.lostModeAllowed"));
        sspDeviceScream = BooleanParser.isValueTrue(customer.getPropertyValue("ssp.deviceScream"));

        // Read from the system configuration, shared by all customers.
        sspPasswordResetOnLoginPage = mdmSystemConfiguration.getSspPasswordResetOnLoginPage();
        sspLinkToAdminPortalOnLoginPage = mdmSystemConfiguration.getSspLinkToAdminPortalOnLoginPage();

        // Only an MTA in its own account works with the SSP customer preselection, so only then is
        // the customer list loaded.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // if mta is working set the locate for all clients active
            this.locateAvailable = true;

            refreshCustomerListForPreselection();
        }
    }

    /**
     * Central method to refresh the customer list.
     */
    protected void refreshCustomerListForPreselection() {
        LOGGER.debug("refreshCustomerListForPreselection()");

        List<Customer> customers;
        // A database error leaves an empty list plus an error message, so the mode fields below
        // are still set.
        try {
            customers = customerService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customers for " + sessionInformation.getLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            customers = new ArrayList<>();
        }

        // Sorted with CustomerComparator before the MTA customer is filtered out.
        Collections.sort(customers, new CustomerComparator());

        sspSelectableCustomers = new ArrayList<>();
        // The loop variable shadows the customer field; the field is not changed here.
        for (Customer customer : customers) {
            // MTA customer is skipped within the selection
            if (!customer.isMtaCustomer()) {
                // Value is the raw name, the label has double quotes replaced by two single
                // quotes.
                sspSelectableCustomers.add(new SelectItem(customer.getName(), StringUtils.replace(customer.getName(), "\"", "''"), null, false, true));
            }
        }

        // Handling of pre-selected customer for mta account
        String defaultCustomer = mdmSystemConfiguration.getSspDefaultCustomer();
        // The default takes precedence over the preselected customer: when both are set, the
        // default is shown and the field locked. Example: default empty and preselected A gives
        // editable true, selected A, mode preSelected.
        String preSelectedCustomer = mdmSystemConfiguration.getSspPreselectedCustomer();
        if (StringUtils.isNotBlank(defaultCustomer)) {
            // customer = default -> field is not editable
            sspCustomerFieldEditable = false;
            sspSelectedCustomer = defaultCustomer;
            sspSelectedCustomerFieldMode = SSP_CUSTOMER_FIELD_MODE_PRESELECTED;
        } else if (StringUtils.isNotBlank(preSelectedCustomer)) {
            // customer = pre-selected, field is editable but pre-selected
            sspCustomerFieldEditable = true;
            sspSelectedCustomer = preSelectedCustomer;
            sspSelectedCustomerFieldMode = SSP_CUSTOMER_FIELD_MODE_PRESELECTED;
        } else {
            sspCustomerFieldEditable = true;
            sspSelectedCustomer = "";
            sspSelectedCustomerFieldMode = SSP_CUSTOMER_FIELD_MODE_NONE;
        }

    }

    /**
     * Checks whether the current user may modify the settings of the ssp tab view, by the permission
     * UPDATE_SSP_SETTINGS.
     *
     * @param methodCallByUi whether the check is triggered from the UI
     * @return true if the current user is allowed to store ssp settings
     */
    public boolean checkUpdateSspTab(boolean methodCallByUi) {
        // Handlers in this class pass false.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_SSP_SETTINGS", methodCallByUi);
    }

    /**
     * Saves the text held in sspAgreementText, normally set by onApplyAgreementText; only the
     * customer properties are reloaded before the one property is set.
     */
    public void onSaveAgreement() {
        LOGGER.debug("onSaveAgreement()");


        if (!checkUpdateSspTab(false)) {
            return;
        }

        reloadCustomer();
        customer.setProperty("ssp.agreementtext", sspAgreementText);
        saveCustomer();
    }

    /**
     * Reloads only with customerProperties, by the id of the customer already held;
     * onSaveSspGroupSettings instead loads by the session's current customer id.
     */
    protected void reloadCustomer() {
        customer = customerService.get(customer.getCustomerId(), Customer_.customerProperties);
    }

    /**
     * Saves sspPostInstallMessage the same way onSaveAgreement saves the agreement text.
     */
    public void onSavePostInstallText() {
        LOGGER.debug("onSavePostInstallText()");


        if (!checkUpdateSspTab(false)) {
            return;
        }

        reloadCustomer();
        customer.setProperty("ssp.postinstallmessage", sspPostInstallMessage);
        saveCustomer();
    }

    /**
     * Reads the stored text; onEditAgreementText turns a null value into an empty string for the
     * editor.
     */
    public void refreshAgreement() {
        LOGGER.debug("refreshSSPAgreement()");

        sspAgreementText = customer.getPropertyValue("ssp.agreementtext");
    }

    /**
     * Reads the stored text; onEditPostInstallMessage turns a null value into an empty string for
     * the editor.
     */
    public void refreshPostInstallText() {
        LOGGER.debug("refreshPostInstallText()");
        sspPostInstallMessage = customer.getPropertyValue("ssp.postinstallmessage");
    }

    /**
     * Two checks in order: length through validateLength, then Utilities.validatePrettyInput; the
     * first failure attaches its message to the agreement editor and returns false, so at most one
     * error is shown.
     */
    protected boolean validateAgreementInput() {
        if (!validateLength(tmpSspAgreementText)) {
            Utilities.addErrorToComponent("sspSettingsTabView:sspTabView:editorSspAgreementText",
                    "user_settings_ssp_text_maxlength", "user_settings_ssp_text_maxlength", new String[]{MAX_SSP_TEXT_LENGTH.toString()},
                    FacesMessage.SEVERITY_ERROR);
            return false;
        }
        if (!Utilities.validatePrettyInput(tmpSspAgreementText)) {
            Utilities.addErrorToComponent("sspSettingsTabView:sspTabView:editorSspAgreementText",
                    "ssp_settings_messageInvalid", "ssp_settings_messageInvalid", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Same two checks as validateAgreementInput, with errors attached to the post-install editor.
     */
    protected boolean validatePostInstallTextInput() {
        if (!validateLength(tmpSspPostInstallMessage)) {
            Utilities.addErrorToComponent("sspSettingsTabView:sspTabView:editorSspPostInstallMessage",
                    "user_settings_ssp_text_maxlength", "user_settings_ssp_text_maxlength", new String[]{MAX_SSP_TEXT_LENGTH.toString()},
                    FacesMessage.SEVERITY_ERROR);
            return false;
        }
        if (!Utilities.validatePrettyInput(tmpSspPostInstallMessage)) {
            Utilities.addErrorToComponent("sspSettingsTabView:sspTabView:editorSspPostInstallMessage",
                    "ssp_settings_messageInvalid", "ssp_settings_messageInvalid", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Blank text, including null, passes; otherwise up to MAX_SSP_TEXT_LENGTH characters pass.
     * Example: 30000 characters pass, 30001 fail. length counts UTF-16 code units.
     */
    protected boolean validateLength(String message) {
        if (StringUtils.isBlank(message)) {
            return true;
        }
        if (message.length() > MAX_SSP_TEXT_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * Loads the customer by the session's current id, writes the working list into it, re-reads
     * the list so sspProvisioningConfigs holds what CustomerUtils returns from the customer, then
     * saves.
     */
    public void onSaveSspGroupSettings() {
        LOGGER.debug("onSaveSspGroupSettings()");


        if (!checkUpdateSspTab(false)) {
            return;
        }

        customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties, Customer_.deviceGroups);
        CustomerUtils.setSSPProvisioningConfig(customer, sspProvisioningConfigs);
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
        saveCustomer();
    }

    /**
     * Removes the config at the list index and closes the gap in priority numbers: each config
     * with a larger number moves down by one. Example: priorities 1,2,3,4, deleting the one with 2
     * leaves 1,3,4, which become 1,2,3. The change is in memory only and the user is asked to
     * save.
     */
    public void onDeleteSspProvisioningConfig(Integer index) {
        LOGGER.debug("onDeleteSspProvisioningConfig()");

        if (!checkUpdateSspTab(false)) {
            return;
        }

        // For safety
        if (index == null) {
            return;
        }

        // tmpSspProvisioningConfig is reused to hold the element being removed.
        tmpSspProvisioningConfig = sspProvisioningConfigs.get(index);
        int tmpPrio = sspProvisioningConfigs.get(index).getPriority();
        // remove(Object) drops the first element equal to it.
        sspProvisioningConfigs.remove(tmpSspProvisioningConfig);

        // Update priority
        for (SSPProvisioningConfig tmpConfig : sspProvisioningConfigs) {
            if (tmpConfig.getPriority() > tmpPrio) {
                tmpConfig.setPriority(tmpConfig.getPriority() - 1);
            }
        }
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Commits the dialog: rejects a display name used by another config (exact match) or a group
     * name used by another config (case-insensitive), copies the form into
     * tmpSspProvisioningConfig, puts it into the list and sorts. Example: display name Sales
     * beside an existing sales passes, group Staff beside staff fails.
     */
    public void onAddNewSspProvisioningConfig() {
        LOGGER.debug("onAddNewSspprovisioningConfig()");

        if (!checkUpdateSspTab(false)) {
            return;
        }

        // Check if same displayName or groupName is used
        for (SSPProvisioningConfig config : sspProvisioningConfigs) {
            // List entries equal to the edited config are left out of the comparison.
            if (config.getDisplayName().equals(editableSspProvisioningConfig.getDisplayName()) && !config.equals(editableSspProvisioningConfig)) {
                Utilities.addGlobalMessageToContext("group_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (config.getGroupName().equalsIgnoreCase(editableSspProvisioningConfig.getGroupName()) && !config.equals(editableSspProvisioningConfig)) {
                Utilities.addGlobalMessageToContext("group_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            }

        }

        // Common fields first; the priority is the one set when the dialog opened.
        tmpSspProvisioningConfig.setDisplayName(editableSspProvisioningConfig.getDisplayName());
        tmpSspProvisioningConfig.setEnableAgreement(editableSspProvisioningConfig.isEnableAgreement());
        tmpSspProvisioningConfig.setEnablePostInstallText(editableSspProvisioningConfig.isEnablePostInstallText());
        tmpSspProvisioningConfig.setGroupName(editableSspProvisioningConfig.getGroupName());
        tmpSspProvisioningConfig.setPriority(editableSspProvisioningConfig.getPriority());

        // For an active platform the chosen ids are copied and the device group name is looked up
        // in mapDeviceGroups, so the stored name follows the chosen id.
        if (isPlatformAndroidActive) {
            tmpSspProvisioningConfig.setAndroidDeviceGroupId(editableSspProvisioningConfig.getAndroidDeviceGroupId());
            tmpSspProvisioningConfig.setAndroidDeviceGroupName(mapDeviceGroups.get(editableSspProvisioningConfig.getAndroidDeviceGroupId()));
            tmpSspProvisioningConfig.setAndroidEnabled(editableSspProvisioningConfig.isAndroidEnabled());
            tmpSspProvisioningConfig.setAndroidTaskBundleIdCorporate(editableSspProvisioningConfig.getAndroidTaskBundleIdCorporate());
            tmpSspProvisioningConfig.setAndroidTaskBundleIdPersonal(editableSspProvisioningConfig.getAndroidTaskBundleIdPersonal());

            // AFW enforcement values are kept only when AFW is configured, otherwise both are
            // stored empty.
            if (isAfwConfigured) {
                tmpSspProvisioningConfig.setAfwEnforcementCorporate(editableSspProvisioningConfig.getAfwEnforcementCorporate());
                tmpSspProvisioningConfig.setAfwEnforcementPersonal(editableSspProvisioningConfig.getAfwEnforcementPersonal());
            } else if (!isAfwConfigured) {
                tmpSspProvisioningConfig.setAfwEnforcementCorporate("");
                tmpSspProvisioningConfig.setAfwEnforcementPersonal("");
            }
        } else if (!isPlatformAndroidActive) {
            // Inactive platform: -1 ids, an empty name and disabled, matching the -1 prompt
            // entries of the select lists.
            tmpSspProvisioningConfig.setAndroidDeviceGroupId(-1L);
            tmpSspProvisioningConfig.setAndroidDeviceGroupName("");
            tmpSspProvisioningConfig.setAndroidEnabled(false);
            tmpSspProvisioningConfig.setAndroidTaskBundleIdCorporate(-1L);
            tmpSspProvisioningConfig.setAndroidTaskBundleIdPersonal(-1L);
        }

        if (isPlatformIosActive) {
            tmpSspProvisioningConfig.setIosDeviceGroupId(editableSspProvisioningConfig.getIosDeviceGroupId());
            tmpSspProvisioningConfig.setIosDeviceGroupName(mapDeviceGroups.get(editableSspProvisioningConfig.getIosDeviceGroupId()));
            tmpSspProvisioningConfig.setIosEnabled(editableSspProvisioningConfig.isIosEnabled());
            tmpSspProvisioningConfig.setIosTaskBundleIdCorporate(editableSspProvisioningConfig.getIosTaskBundleIdCorporate());
            tmpSspProvisioningConfig.setIosTaskBundleIdPersonal(editableSspProvisioningConfig.getIosTaskBundleIdPersonal());
        } else if (!isPlatformIosActive) {
            tmpSspProvisioningConfig.setIosDeviceGroupId(-1L);
            tmpSspProvisioningConfig.setIosDeviceGroupName("");
            tmpSspProvisioningConfig.setIosEnabled(false);
            tmpSspProvisioningConfig.setIosTaskBundleIdCorporate(-1L);
            tmpSspProvisioningConfig.setIosTaskBundleIdPersonal(-1L);
        }

        if (isPlatformMacOsActive) {
            tmpSspProvisioningConfig.setMacOsDeviceGroupId(editableSspProvisioningConfig.getMacOsDeviceGroupId());
            tmpSspProvisioningConfig.setMacOsDeviceGroupName(mapDeviceGroups.get(editableSspProvisioningConfig.getMacOsDeviceGroupId()));
            tmpSspProvisioningConfig.setMacOsEnabled(editableSspProvisioningConfig.isMacOsEnabled());
            tmpSspProvisioningConfig.setMacOsTaskBundleIdCorporate(editableSspProvisioningConfig.getMacOsTaskBundleIdCorporate());
            tmpSspProvisioningConfig.setMacOsTaskBundleIdPersonal(editableSspProvisioningConfig.getMacOsTaskBundleIdPersonal());
        } else if (!isPlatformMacOsActive) {
            tmpSspProvisioningConfig.setMacOsDeviceGroupId(-1L);
            tmpSspProvisioningConfig.setMacOsDeviceGroupName("");
            tmpSspProvisioningConfig.setMacOsEnabled(false);
            tmpSspProvisioningConfig.setMacOsTaskBundleIdCorporate(-1L);
            tmpSspProvisioningConfig.setMacOsTaskBundleIdPersonal(-1L);
        }

        if (isPlatformWindowsPhoneActive) {
            tmpSspProvisioningConfig.setWinPhoneDeviceGroupId(editableSspProvisioningConfig.getWinPhoneDeviceGroupId());
            tmpSspProvisioningConfig.setWinPhoneDeviceGroupName(mapDeviceGroups.get(editableSspProvisioningConfig.getWinPhoneDeviceGroupId()));
            tmpSspProvisioningConfig.setWinPhoneEnabled(editableSspProvisioningConfig.isWinPhoneEnabled());
            tmpSspProvisioningConfig.setWinPhoneProfileIdCorporate(editableSspProvisioningConfig.getWinPhoneProfileIdCorporate());
            tmpSspProvisioningConfig.setWinPhoneProfileIdPersonal(editableSspProvisioningConfig.getWinPhoneProfileIdPersonal());
        } else if (!isPlatformWindowsPhoneActive) {
            tmpSspProvisioningConfig.setWinPhoneDeviceGroupId(-1L);
            tmpSspProvisioningConfig.setWinPhoneDeviceGroupName("");
            tmpSspProvisioningConfig.setWinPhoneEnabled(false);
            tmpSspProvisioningConfig.setWinPhoneProfileIdCorporate(-1L);
            tmpSspProvisioningConfig.setWinPhoneProfileIdPersonal(-1L);
        }

        if (isPlatformWindowsDesktopActive) {
            tmpSspProvisioningConfig.setWinDesktopDeviceGroupId(editableSspProvisioningConfig.getWinDesktopDeviceGroupId());
            tmpSspProvisioningConfig.setWinDesktopDeviceGroupName(mapDeviceGroups.get(editableSspProvisioningConfig.getWinDesktopDeviceGroupId()));
            tmpSspProvisioningConfig.setWinDesktopEnabled(editableSspProvisioningConfig.isWinDesktopEnabled());
            tmpSspProvisioningConfig.setWinDesktopTaskBundleIdCorporate(editableSspProvisioningConfig.getWinDesktopTaskBundleIdCorporate());
            tmpSspProvisioningConfig.setWinDesktopTaskBundleIdPersonal(editableSspProvisioningConfig.getWinDesktopTaskBundleIdPersonal());
        } else if (!isPlatformWindowsDesktopActive) {
            tmpSspProvisioningConfig.setWinDesktopDeviceGroupId(-1L);
            tmpSspProvisioningConfig.setWinDesktopDeviceGroupName("");
            tmpSspProvisioningConfig.setWinDesktopEnabled(false);
            tmpSspProvisioningConfig.setWinDesktopTaskBundleIdCorporate(-1L);
            tmpSspProvisioningConfig.setWinDesktopTaskBundleIdPersonal(-1L);
        }

        // Which element remove drops is decided by SSPProvisioningConfig.equals against the form
        // copy; when editing, tmpSspProvisioningConfig is the list element itself and was already
        // updated in place above.
        sspProvisioningConfigs.remove(editableSspProvisioningConfig);
        sspProvisioningConfigs.add(tmpSspProvisioningConfig);
        // Sorts by SSPProvisioningConfig's natural order, so list indexes used by the row actions
        // can change after this.
        Collections.sort(sspProvisioningConfigs);
        // Closes the dialog and clears both AFW flags so the next dialog starts without
        // enforcement fields.
        showSspProvisioningConfig = false;
        this.isAfwCorporateTaskBundle = false;
        this.isAfwPersonalTaskBundle = false;
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

    }

    /**
     * Opens the dialog. A new config gets defaults: empty display name, group '*', every platform
     * disabled with null bundle or profile ids and the first device group, and a priority one
     * above the current maximum. An existing config is copied field by field from the list element
     * at index into a new form object, then the AFW flags are recomputed.
     */
    public void onShowEditSspProvisioningConfig(Integer index, boolean isNewConfig) {
        LOGGER.debug("onShowEditSspProvisioningConfig()");

        if (!checkUpdateSspTab(false)) {
            return;
        }

        showSspProvisioningConfig = true;
        editableSspProvisioningConfig = new SSPProvisioningConfig();
        tmpSspProvisioningConfig = new SSPProvisioningConfig();

        if (isNewConfig) {
            // The first sorted device group is used as the default for every platform.
            Long defaultDeviceGroupId = (Long) selectableSspProvisioningDeviceGroups.get(0).getValue();
            String defaultDeviceGroupName = selectableSspProvisioningDeviceGroups.get(0).getLabel();
            editableSspProvisioningConfig.setDisplayName("");
            editableSspProvisioningConfig.setGroupName("*");
            editableSspProvisioningConfig.setAndroidEnabled(false);
            editableSspProvisioningConfig.setAndroidTaskBundleIdCorporate(null);
            editableSspProvisioningConfig.setAndroidTaskBundleIdPersonal(null);
            editableSspProvisioningConfig.setAndroidDeviceGroupId(defaultDeviceGroupId);
            editableSspProvisioningConfig.setAndroidDeviceGroupName(defaultDeviceGroupName);
            editableSspProvisioningConfig.setIosEnabled(false);
            editableSspProvisioningConfig.setIosTaskBundleIdCorporate(null);
            editableSspProvisioningConfig.setIosTaskBundleIdPersonal(null);
            editableSspProvisioningConfig.setIosDeviceGroupId(defaultDeviceGroupId);
            editableSspProvisioningConfig.setIosDeviceGroupName(defaultDeviceGroupName);
            editableSspProvisioningConfig.setMacOsEnabled(false);
            editableSspProvisioningConfig.setMacOsTaskBundleIdCorporate(null);
            editableSspProvisioningConfig.setMacOsTaskBundleIdPersonal(null);
            editableSspProvisioningConfig.setMacOsDeviceGroupId(defaultDeviceGroupId);
            editableSspProvisioningConfig.setMacOsDeviceGroupName(defaultDeviceGroupName);
            editableSspProvisioningConfig.setWinPhoneEnabled(false);
            editableSspProvisioningConfig.setWinPhoneProfileIdCorporate(null);
            editableSspProvisioningConfig.setWinPhoneProfileIdPersonal(null);
            editableSspProvisioningConfig.setWinPhoneDeviceGroupId(defaultDeviceGroupId);
            editableSspProvisioningConfig.setWinPhoneDeviceGroupName(defaultDeviceGroupName);
            editableSspProvisioningConfig.setWinDesktopEnabled(false);
            editableSspProvisioningConfig.setWinDesktopTaskBundleIdCorporate(null);
            editableSspProvisioningConfig.setWinDesktopTaskBundleIdPersonal(null);
            editableSspProvisioningConfig.setWinDesktopDeviceGroupId(defaultDeviceGroupId);
            editableSspProvisioningConfig.setWinDesktopDeviceGroupName(defaultDeviceGroupName);
            editableSspProvisioningConfig.setEnableAgreement(false);
            editableSspProvisioningConfig.setEnablePostInstallText(false);

            // Insert new ssp provisioning config with lowest priority
            int prio = 0;
            for (SSPProvisioningConfig tmp : sspProvisioningConfigs) {
                if (prio < tmp.getPriority()) {
                    prio = tmp.getPriority();
                }
            }
            prio++; // Lowest priority
            editableSspProvisioningConfig.setPriority(prio);

        } else {
            // For safety
            if (index == null) {
                return;
            }

            // The live list element; it is only changed when onAddNewSspProvisioningConfig applies
            // the form.
            tmpSspProvisioningConfig = sspProvisioningConfigs.get(index);
            editableSspProvisioningConfig.setAndroidDeviceGroupId(tmpSspProvisioningConfig.getAndroidDeviceGroupId());
            editableSspProvisioningConfig.setAndroidDeviceGroupName(tmpSspProvisioningConfig.getAndroidDeviceGroupName());
            editableSspProvisioningConfig.setAndroidEnabled(tmpSspProvisioningConfig.isAndroidEnabled());
            editableSspProvisioningConfig.setAndroidTaskBundleIdCorporate(tmpSspProvisioningConfig.getAndroidTaskBundleIdCorporate());
            editableSspProvisioningConfig.setAndroidTaskBundleIdPersonal(tmpSspProvisioningConfig.getAndroidTaskBundleIdPersonal());
            editableSspProvisioningConfig.setAfwEnforcementCorporate(tmpSspProvisioningConfig.getAfwEnforcementCorporate());
            editableSspProvisioningConfig.setAfwEnforcementPersonal(tmpSspProvisioningConfig.getAfwEnforcementPersonal());

            editableSspProvisioningConfig.setDisplayName(tmpSspProvisioningConfig.getDisplayName());
            editableSspProvisioningConfig.setEnableAgreement(tmpSspProvisioningConfig.isEnableAgreement());
            editableSspProvisioningConfig.setEnablePostInstallText(tmpSspProvisioningConfig.isEnablePostInstallText());
            editableSspProvisioningConfig.setGroupName(tmpSspProvisioningConfig.getGroupName());
            editableSspProvisioningConfig.setIosDeviceGroupId(tmpSspProvisioningConfig.getIosDeviceGroupId());
            editableSspProvisioningConfig.setIosDeviceGroupName(tmpSspProvisioningConfig.getIosDeviceGroupName());
            editableSspProvisioningConfig.setIosEnabled(tmpSspProvisioningConfig.isIosEnabled());
            editableSspProvisioningConfig.setIosTaskBundleIdCorporate(tmpSspProvisioningConfig.getIosTaskBundleIdCorporate());
            editableSspProvisioningConfig.setIosTaskBundleIdPersonal(tmpSspProvisioningConfig.getIosTaskBundleIdPersonal());
            editableSspProvisioningConfig.setMacOsDeviceGroupId(tmpSspProvisioningConfig.getMacOsDeviceGroupId());
            editableSspProvisioningConfig.setMacOsDeviceGroupName(tmpSspProvisioningConfig.getMacOsDeviceGroupName());
            editableSspProvisioningConfig.setMacOsEnabled(tmpSspProvisioningConfig.isMacOsEnabled());
            editableSspProvisioningConfig.setMacOsTaskBundleIdCorporate(tmpSspProvisioningConfig.getMacOsTaskBundleIdCorporate());
            editableSspProvisioningConfig.setMacOsTaskBundleIdPersonal(tmpSspProvisioningConfig.getMacOsTaskBundleIdPersonal());
            editableSspProvisioningConfig.setPriority(tmpSspProvisioningConfig.getPriority());
            editableSspProvisioningConfig.setWinPhoneDeviceGroupId(tmpSspProvisioningConfig.getWinPhoneDeviceGroupId());
            editableSspProvisioningConfig.setWinPhoneDeviceGroupName(tmpSspProvisioningConfig.getWinPhoneDeviceGroupName());
            editableSspProvisioningConfig.setWinPhoneEnabled(tmpSspProvisioningConfig.isWinPhoneEnabled());
            editableSspProvisioningConfig.setWinPhoneProfileIdCorporate(tmpSspProvisioningConfig.getWinPhoneProfileIdCorporate());
            editableSspProvisioningConfig.setWinPhoneProfileIdPersonal(tmpSspProvisioningConfig.getWinPhoneProfileIdPersonal());
            editableSspProvisioningConfig.setWinDesktopDeviceGroupId(tmpSspProvisioningConfig.getWinDesktopDeviceGroupId());
            editableSspProvisioningConfig.setWinDesktopDeviceGroupName(tmpSspProvisioningConfig.getWinDesktopDeviceGroupName());
            editableSspProvisioningConfig.setWinDesktopEnabled(tmpSspProvisioningConfig.isWinDesktopEnabled());
            editableSspProvisioningConfig.setWinDesktopTaskBundleIdCorporate(tmpSspProvisioningConfig.getWinDesktopTaskBundleIdCorporate());
            editableSspProvisioningConfig.setWinDesktopTaskBundleIdPersonal(tmpSspProvisioningConfig.getWinDesktopTaskBundleIdPersonal());
            // Recomputes the AFW flags from the copied Android bundle ids so the enforcement
            // fields match the bundles shown.
            afwEnforcementStateCorporate();
            afwEnforcementStatePersonal();
        }

    }

    /**
     * Discards the dialog without touching the list; tmp and editable keep their values until the
     * next open replaces them.
     */
    public void onCloseSspProvisioningConfig() {
        LOGGER.debug("onCloseNewSspProvisioningConfig");
        showSspProvisioningConfig = false;
        this.isAfwCorporateTaskBundle = false;
        this.isAfwPersonalTaskBundle = false;
    }

    /**
     * Re-reads the configs from the customer held in memory, so list changes not written into it
     * are dropped; priority moves write into it and are kept.
     */
    public void refreshGroupSettings() {
        LOGGER.debug("refreshGroupSettings()");
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
        tmpSspProvisioningConfig = new SSPProvisioningConfig();
    }

    /**
     * Gives the selected config the largest priority number and moves each config with a larger
     * number than its old one down by one, keeping the numbers contiguous. Example: 1,2,3,4,
     * moving the one with 2: 3 becomes 2, 4 becomes 3, the largest number seen is 4, so the moved
     * config gets 4. The list is then sorted, written into the in-memory customer and re-read;
     * nothing is saved here.
     */
    public void onSspProvisioningConfigPrioToTop(Integer index) {
        if (!checkUpdateSspTab(false)) {
            return;
        }

        // For safety
        if (index == null) {
            return;
        }

        int currentPrio = sspProvisioningConfigs.get(index).getPriority();
        // Starting at 1 lets a single config keep 1; the maximum is taken before the decrement of
        // the same element in the same pass.
        int highestPrio = 1;

        for (SSPProvisioningConfig tmp : sspProvisioningConfigs) {
            if (tmp.getPriority() > highestPrio) {
                highestPrio = tmp.getPriority();
            }
            if (tmp.getPriority() > currentPrio) {
                tmp.setPriority(tmp.getPriority() - 1);
            }
        }

        // index still points at the same element because sorting happens only afterward.
        sspProvisioningConfigs.get(index).setPriority(highestPrio);
        Collections.sort(sspProvisioningConfigs);
        CustomerUtils.setSSPProvisioningConfig(customer, sspProvisioningConfigs);
        // The working list is replaced by what CustomerUtils returns from the customer; later row
        // actions index into this new list.
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
    }

    /**
     * Gives the selected config priority 1 and moves each config with a smaller, non-zero number
     * up by one. Example: 1,2,3,4, moving the one with 3: 1 becomes 2, 2 becomes 3, the moved
     * config gets 1 and 4 stays; result 1,2,3,4. Configs with 0 are not shifted.
     */
    public void onSspProvisioningConfigPrioToBottom(Integer index) {
        if (!checkUpdateSspTab(false)) {
            return;
        }

        // For safety
        if (index == null) {
            return;
        }

        int currentPrio = sspProvisioningConfigs.get(index).getPriority();

        for (SSPProvisioningConfig tmp : sspProvisioningConfigs) {
            if (tmp.getPriority() < currentPrio && tmp.getPriority() != 0) {
                tmp.setPriority(tmp.getPriority() + 1);
            }
        }

        sspProvisioningConfigs.get(index).setPriority(1);
        Collections.sort(sspProvisioningConfigs);
        CustomerUtils.setSSPProvisioningConfig(customer, sspProvisioningConfigs);
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
    }

    /**
     * Swaps numbers with the config holding current plus one; if there is none, as for the largest
     * number, the numbers stay as they are and only the sort and write-back run. Example: configs
     * at 2 and 3 end at 3 and 2.
     */
    public void onSspProvisioningConfigPrioOneUp(Integer index) {
        if (!checkUpdateSspTab(false)) {
            return;
        }

        // For safety
        if (index == null) {
            return;
        }

        int currentPrio = sspProvisioningConfigs.get(index).getPriority();
        int desiredPrio = currentPrio + 1;

        for (SSPProvisioningConfig tmp : sspProvisioningConfigs) {
            if (tmp.getPriority() == desiredPrio) {
                tmp.setPriority(currentPrio);
                sspProvisioningConfigs.get(index).setPriority(desiredPrio);
                break;
            }
        }

        Collections.sort(sspProvisioningConfigs);
        CustomerUtils.setSSPProvisioningConfig(customer, sspProvisioningConfigs);
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);
    }

    /**
     * Swaps numbers with the config holding current minus one. At priority 1 the target would be
     * 0, so the call returns before the sort and write-back. Example: configs at 3 and 2 end at 2
     * and 3.
     */
    public void onSspProvisioningConfigPrioOneDown(Integer index) {
        if (!checkUpdateSspTab(false)) {
            return;
        }

        // For safety
        if (index == null) {
            return;
        }

        int currentPrio = sspProvisioningConfigs.get(index).getPriority();
        int desiredPrio = currentPrio - 1;

        if (desiredPrio == 0) {
            return;
        }

        for (SSPProvisioningConfig tmp : sspProvisioningConfigs) {
            if (tmp.getPriority() == desiredPrio) {
                tmp.setPriority(currentPrio);
                sspProvisioningConfigs.get(index).setPriority(desiredPrio);
                break;
            }
        }

        Collections.sort(sspProvisioningConfigs);
        CustomerUtils.setSSPProvisioningConfig(customer, sspProvisioningConfigs);
        sspProvisioningConfigs = CustomerUtils.getSSPProvisioningConfig(customer);

    }

    /**
     * Saves the customer as held in memory, without reloading it first.
     */
    public void onSaveWelcomeEmailSettings() {
        LOGGER.debug("onSaveWelcomeEmailSettings");

        saveCustomer();
    }

    /**
     * Saves the customer field and queues a success message. On ConcurrentModificationException
     * the customer is reloaded by the session's current id and could_not_save is shown, so the
     * bean holds the stored entity afterwards; a failed reload gets the same not-found handling as
     * getCustomerAndActivePlatforms, and a database error there returns before could_not_save. Any
     * other exception is logged and reported as could_not_save.
     */
    protected void saveCustomer() {
        try {
            customerService.save(this.customer);
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save customer \"" + this.customer + "\"", cme);

            try {
                // This reload names no associations, unlike the loads in the handlers.
                this.customer = customerService.get(sessionInformation.getCurrentCustomerId());
            } catch (ObjectNotFoundException ex) {
                LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                if (sessionInformation.isMtaAccount()) {
                    sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                    Utilities.navigateToPage("/content/index.xhtml");
                } else {
                    Utilities.navigateToPage("/content/index.xhtml");
                    FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
                }
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }

            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            LOGGER.error("could not save customer \"" + this.customer + "\"", e);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Resolves the group name typed in the dialog against the customer's LDAP directory. A value
     * starting with cn= and containing dc= later is searched as a distinguished name through
     * distinguishedName or entryDN; another cn= value is used, encoded, as the filter term; a
     * plain name is matched against cn. A hit replaces the name with the first result's full name,
     * no hit or a naming error resets it to '*' with an error on the group field.
     */
    public void onCheckLdapSspGroup() {
        LOGGER.debug("onCheckLdapSspGroup()");

        // Customer-specific key passed to getLdapServerConfig; the finally block clears it.
        byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

        LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);

        String groupName = editableSspProvisioningConfig.getGroupName();

        // '*' stands for all users and null for no entry; neither is looked up.
        if (groupName == null || "*".equals(groupName)) {
            return;
        }

        LdapContext ctx = null;
        try {
            // Trust store from the customer, client key store and its password from the system
            // configuration; all go to connect.
            KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();

            // creates a connection to the LDAP server defined by the ldapServerConfig
            ctx = ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            // maximum search depth
            SearchControls sc = new SearchControls();
            // Subtree scope searches every level below the search base.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Search for groups with the given group name
            String filter = "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))(cn="
                    + LdapLookupHelper.encodeForLDAP(groupName, false) + "))";
            // indexOf greater than 0 requires dc= after the start; for example
            // cn=Staff,dc=example,dc=com uses the distinguished name filter, while cn=Staff uses
            // the second form.
            if ((StringUtils.startsWithIgnoreCase(groupName, "cn=")) && (StringUtils.indexOfIgnoreCase(groupName, "dc=") > 0)) {
                filter = "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))(|(distinguishedName="
                        + LdapLookupHelper.encodeForLDAP(groupName, false) + ")(entryDN="
                        + LdapLookupHelper.encodeForLDAP(groupName, false) + ")))";
            } else if ((StringUtils.startsWithIgnoreCase(groupName, "cn="))) {
                filter = "(&(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))("
                        + LdapLookupHelper.encodeForLDAP(groupName, false) + "))";
            }

            // returns a list of groups which match the filter
            NamingEnumeration<SearchResult> results = ctx.search(ldapServerConfig.getLookupSearchBase(), filter, sc);

            // Only the first result is used; further matches are ignored.
            if (results != null && results.hasMoreElements()) {
                // get attributes of found group element
                SearchResult si = results.next();
                // build distinct name of group
                String dn = si.getName();
                if (StringUtils.isNotBlank(ldapServerConfig.getLookupSearchBase())) {
                    dn = dn + "," + ldapServerConfig.getLookupSearchBase();
                }

                editableSspProvisioningConfig.setGroupName(dn);
            } else {
                editableSspProvisioningConfig.setGroupName("*");

                Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found", "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
            }
        } catch (PartialResultException e) {
            // Treated like no match: the name is reset to '*' with the not-found error.
            editableSspProvisioningConfig.setGroupName("*");
            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found", "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
        } catch (NamingException e) {
            // Any other naming error also resets the name to '*' with the not-found error.
            editableSspProvisioningConfig.setGroupName("*");
            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "ldap_no_directory_group_found", "ldap_no_directory_group_found", FacesMessage.SEVERITY_ERROR);
        } catch (LdapLookupException e) {
            // A connection failure leaves the entered name unchanged and shows the server
            // unavailable error.
            LOGGER.warn(String.format("%s: %s", "could not connect to ldap server with entered data \"" + ldapServerConfig + "\"", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "errordescr_server_ldap_unavailable", "errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            // Any other failure, such as loading the key stores, leaves the name unchanged and
            // shows a generic error.
            LOGGER.error(String.format("%s: %s", "could not load ssl key store", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "error_occurred", "error_occurred", FacesMessage.SEVERITY_ERROR);
        } finally {
            // Runs however the try block ends, clearing the key bytes and closing an opened
            // context.
            CommonUtilities.clearByteArrays(aesKey);
            if (ctx != null) {
                try {
                    // A failure while closing is only logged.
                    ctx.close();
                } catch (Exception e) {
                    LOGGER.error("could not close ldap connection", e);
                }
            }
        }
    }

    /**
     * Same contract as the LDAP check for the cloud directory: null or '*' is skipped, the first
     * match's name replaces the input, and no match resets it to '*'. When the service call fails
     * results stays null, so both the unavailable error and the not-found error are attached and
     * the name becomes '*'.
     */
    public void onCheckCloudUserGroup() {
        String groupName = editableSspProvisioningConfig.getGroupName();

        if (groupName == null || "*".equals(groupName)) {
            return;
        }

        List<UserGroupDTO> results = null;

        try {
            results = userGroupService.listByName(groupName, customer.getCustomerId());
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            LOGGER.error(String.format("%s: %s", "could not find user groups via pec conntection", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "errordescr_server_cloud_directory_unavailable", "errordescr_server_cloud_directory_unavailable", FacesMessage.SEVERITY_ERROR);
        }
        if (CollectionUtils.isNotEmpty(results)) {
            editableSspProvisioningConfig.setGroupName(results.get(0).getName());
        } else {
            editableSspProvisioningConfig.setGroupName("*");

            Utilities.addErrorToComponent(UI_DIRECTORY_GROUP_ID, "cloud_no_user_group_found", "cloud_no_user_group_found", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Opens the editor on a copy of the current text, using an empty string instead of null.
     */
    public void onEditAgreementText() {
        LOGGER.debug("onEditAgreementText()");

        if (!checkUpdateSspTab(false)) {
            return;
        }

        tmpSspAgreementText = sspAgreementText != null ? sspAgreementText : "";
        showAgreementTextEditor = true;
    }

    /**
     * Moves the validated buffer into sspAgreementText and closes the editor; the text is
     * persisted only by onSaveAgreement. On failed validation the editor stays open with its
     * error.
     */
    public void onApplyAgreementText() {
        LOGGER.debug("onApplyAgreementText()");

        if (!validateAgreementInput()) {
            return;
        }

        sspAgreementText = tmpSspAgreementText;
        showAgreementTextEditor = false;
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Discards the buffer; sspAgreementText keeps its value.
     */
    public void onCancelEditAgreementText() {
        LOGGER.debug("onCancelEditAgreementText()");
        tmpSspAgreementText = null;
        showAgreementTextEditor = false;
    }

    /**
     * Opens the editor on a copy of the current post-install text, using an empty string instead
     * of null.
     */
    public void onEditPostInstallMessage() {
        LOGGER.debug("onEditPostInstallMessage()");

        if (!checkUpdateSspTab(false)) {
            return;
        }

        tmpSspPostInstallMessage = sspPostInstallMessage != null ? sspPostInstallMessage : "";
        showPostInstallMessageEditor = true;
    }

    /**
     * Moves the validated buffer into sspPostInstallMessage and closes the editor;
     * onSavePostInstallText persists it.
     */
    public void onApplyPostInstallMessage() {
        LOGGER.debug("onApplyPostInstallMessage()");

        if (!validatePostInstallTextInput()) {
            return;
        }

        sspPostInstallMessage = tmpSspPostInstallMessage;
        showPostInstallMessageEditor = false;
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Discards the buffer; sspPostInstallMessage keeps its value.
     */
    public void onCancelEditPostInstallMessage() {
        LOGGER.debug("onCancelEditPostInstallMessage()");
        tmpSspPostInstallMessage = null;
        showPostInstallMessageEditor = false;
    }

    /**
     * Checks whether the originator field is editable.
     *
     * @return true if account is MTA-account, otherwise whether some GUI settings are modifiable by MTA only
     */
    public boolean isOriginatorFieldEditable() {
        // An MTA account may edit; for other accounts the system value
        // isGuiSomeSettingsModifiableByMtaOnly is returned as is.
        if (sessionInformation.isMtaAccount()) {
            return true;
        } else {
            return mdmSystemConfiguration.isGuiSomeSettingsModifiableByMtaOnly();
        }
    }

    /**
     * Called when the corporate Android bundle select changes, so the AFW enforcement field
     * follows the new choice.
     */
    public void handleTaskBundleCorporateValueChange() {
        this.afwEnforcementStateCorporate();
    }

    /**
     * Called when the personal Android bundle select changes.
     */
    public void handleTaskBundlePersonalValueChange() {
        this.afwEnforcementStatePersonal();
    }

    /**
     * True only when the form's corporate Android bundle id is in afwTaskBundleIdList; an empty
     * list, a null id or -1 give false. contains compares with Long.equals, so a different Long
     * object with the same value matches.
     */
    public void afwEnforcementStateCorporate() {
        isAfwCorporateTaskBundle = false;

        if (CollectionUtils.isNotEmpty(this.afwTaskBundleIdList)) {
            if (afwTaskBundleIdList.contains(editableSspProvisioningConfig.getAndroidTaskBundleIdCorporate())) {
                this.isAfwCorporateTaskBundle = true;
            } else {
                this.isAfwCorporateTaskBundle = false;
            }
        }
    }

    /**
     * Same test as afwEnforcementStateCorporate for the personal bundle id.
     */
    public void afwEnforcementStatePersonal() {
        isAfwPersonalTaskBundle = false;

        if (CollectionUtils.isNotEmpty(this.afwTaskBundleIdList)) {
            if (afwTaskBundleIdList.contains(editableSspProvisioningConfig.getAndroidTaskBundleIdPersonal())) {
                this.isAfwPersonalTaskBundle = true;
            } else {
                this.isAfwPersonalTaskBundle = false;
            }
        }
    }

    /**
     * Tells whether the preselected customer field of the SSP is enabled.
     *
     * @return true if the preselectd customer should be used, false otherwise
     */
    public boolean isSspCustomerFieldEditableEnabled() {
        // Comparing with the constant on the left tolerates a null mode.
        return SSP_CUSTOMER_FIELD_MODE_PRESELECTED.equals(sspSelectedCustomerFieldMode);
    }

    /**
     * Called from the SSP use default/pre-selected customer selection. In case of selecting "no default, no pre-selected" the customer
     * field is always editable.
     */
    public void onChangeSspSelectedCustomerFieldMode() {
        // Switching to preSelected leaves the editable flag as it was.
        if (SSP_CUSTOMER_FIELD_MODE_NONE.equals(sspSelectedCustomerFieldMode)) {
            sspCustomerFieldEditable = true;
        }
    }

    /**
     * Autocomplete for the group field: returns the labels containing the input
     * case-insensitively, in list order, '*' included when it matches. Example: sta matches Staff
     * and Guest Staff; an empty input returns every label. It iterates
     * selectableInternalUserGroups, which is built only in internal mode.
     */
    public List<String> completeUserGroups(String input) {
        List<String> result = new ArrayList<>();

        for (SelectItem item : selectableInternalUserGroups) {
            if (StringUtils.containsIgnoreCase(item.getLabel(), input)) {
                result.add(item.getLabel());
            }
        }

        return result;
    }

    /**
     * Built by fillAndroidTaskBundle; the AFW state methods test against it.
     */
    public List<Long> getAfwTaskBundleIdList() {
        return afwTaskBundleIdList;
    }

    /**
     * Replacing the list changes what the AFW state methods match on their next call.
     */
    public void setAfwTaskBundleIdList(List<Long> afwTaskBundleIdList) {
        this.afwTaskBundleIdList = afwTaskBundleIdList;
    }

    /**
     * Covers Android, iOS and macOS enroll bundle ids plus -1; an unknown id returns null.
     */
    public String getTaskBundleNameById(Long id) {
        return mapTaskBundles.get(id);
    }

    /**
     * This map has no -1 entry, so -1 returns null.
     */
    public String getDeviceGroupNameById(Long id) {
        return mapDeviceGroups.get(id);
    }

    /**
     * -1 resolves to the none label.
     */
    public String getWinPhoneProfileNameById(Long id) {
        return mapWinPhoneProfiles.get(id);
    }

    /**
     * -1 resolves to the none label.
     */
    public String getWinDesktopTaskBundleNameById(Long id) {
        return mapWinDesktopTaskBundleNames.get(id);
    }

    /**
     * Seven fixed items rebuilt by refreshConfiguration.
     */
    public List<SelectItem> getSspMaxAllowedDevicesItems() {
        return sspMaxAllowedDevicesItems;
    }

    public void setSspMaxAllowedDevicesItems(List<SelectItem> sspMaxAllowedDevicesItems) {
        this.sspMaxAllowedDevicesItems = sspMaxAllowedDevicesItems;
    }

    public String getSspMaxAllowedDevies() {
        return sspMaxAllowedDevies;
    }

    /**
     * Stored unchanged by onSaveConfiguration; the select offers 0 to 5 and the string of
     * Integer.MAX_VALUE.
     */
    public void setSspMaxAllowedDevies(String sspMaxAllowedDevies) {
        this.sspMaxAllowedDevies = sspMaxAllowedDevies;
    }

    public boolean isSspSyncDevice() {
        return sspSyncDevice;
    }

    /**
     * Bound switches like this one are written to their property only by onSaveConfiguration.
     */
    public void setSspSyncDevice(boolean sspSyncDevice) {
        this.sspSyncDevice = sspSyncDevice;
    }

    public boolean isSspLockDevice() {
        return sspLockDevice;
    }

    public void setSspLockDevice(boolean sspLockDevice) {
        this.sspLockDevice = sspLockDevice;
    }

    public boolean isSspUnLockDevice() {
        return sspUnLockDevice;
    }

    public void setSspUnLockDevice(boolean sspUnLockDevice) {
        this.sspUnLockDevice = sspUnLockDevice;
    }

    public boolean isSspWipeDevice() {
        return sspWipeDevice;
    }

    public void setSspWipeDevice(boolean sspWipeDevice) {
        this.sspWipeDevice = sspWipeDevice;
    }

    public boolean isSspLocateDevice() {
        return sspLocateDevice;
    }

    public void setSspLocateDevice(boolean sspLocateDevice) {
        this.sspLocateDevice = sspLocateDevice;
    }

    public boolean isSspReconfigureDevice() {
        return sspReconfigureDevice;
    }

    public void setSspReconfigureDevice(boolean sspReconfigureDevice) {
        this.sspReconfigureDevice = sspReconfigureDevice;
    }

    public boolean isSspShowViolations() {
        return sspShowViolations;
    }

    public void setSspShowViolations(boolean sspShowViolations) {
        this.sspShowViolations = sspShowViolations;
    }

    public boolean isSspDeleteDevice() {
        return sspDeleteDevice;
    }

    public void setSspDeleteDevice(boolean sspDeleteDevice) {
        this.sspDeleteDevice = sspDeleteDevice;
    }

    public boolean isSspDecommissionDevice() {
        return sspDecommissionDevice;
    }

    public void setSspDecommissionDevice(boolean sspDecommissionDevice) {
        this.sspDecommissionDevice = sspDecommissionDevice;
    }

    /**
     * none or preSelected as set by refreshCustomerListForPreselection or the page.
     */
    public String getSspSelectedCustomerFieldMode() {
        return sspSelectedCustomerFieldMode;
    }

    /**
     * onSaveConfiguration handles any value other than preSelected like none and clears both
     * stored customers.
     */
    public void setSspSelectedCustomerFieldMode(String sspSelectedCustomerFieldMode) {
        this.sspSelectedCustomerFieldMode = sspSelectedCustomerFieldMode;
    }

    /**
     * Filled only for an MTA working in its own account.
     */
    public List<SelectItem> getSspSelectableCustomers() {
        return sspSelectableCustomers;
    }

    public void setSspSelectableCustomers(List<SelectItem> sspSelectableCustomers) {
        this.sspSelectableCustomers = sspSelectableCustomers;
    }

    public String getSspSelectedCustomer() {
        return sspSelectedCustomer;
    }

    /**
     * Customer name, stored only for an MTA in its own account.
     */
    public void setSspSelectedCustomer(String sspSelectedCustomer) {
        this.sspSelectedCustomer = sspSelectedCustomer;
    }

    public boolean isSspCustomerFieldEditable() {
        return sspCustomerFieldEditable;
    }

    /**
     * false makes onSaveConfiguration store the selection as the default customer, true as the
     * preselected one.
     */
    public void setSspCustomerFieldEditable(boolean sspCustomerFieldEditable) {
        this.sspCustomerFieldEditable = sspCustomerFieldEditable;
    }

    public boolean isLocateAvailable() {
        return locateAvailable;
    }

    /**
     * Not persisted by onSaveConfiguration; refreshConfiguration overwrites it.
     */
    public void setLocateAvailable(boolean locateAvailable) {
        this.locateAvailable = locateAvailable;
    }

    public String getSspAgreementText() {
        return sspAgreementText;
    }

    /**
     * Sets the committed text directly, without the checks of onApplyAgreementText.
     */
    public void setSspAgreementText(String sspAgreementText) {
        this.sspAgreementText = sspAgreementText;
    }

    public String getSspPostInstallMessage() {
        return sspPostInstallMessage;
    }

    /**
     * Sets the committed text directly, without the checks of onApplyPostInstallMessage.
     */
    public void setSspPostInstallMessage(String sspPostInstallMessage) {
        this.sspPostInstallMessage = sspPostInstallMessage;
    }

    public boolean isSspResetAppProtectionPwd() {
        return sspResetAppProtectionPwd;
    }

    public void setSspResetAppProtectionPwd(boolean sspResetAppProtectionPwd) {
        this.sspResetAppProtectionPwd = sspResetAppProtectionPwd;
    }

    public boolean isSspResetSMEPwd() {
        return sspResetSMEPwd;
    }

    public void setSspResetSMEPwd(boolean sspResetSMEPwd) {
        this.sspResetSMEPwd = sspResetSMEPwd;
    }

    /**
     * The list the row actions index into; it is replaced after each priority move.
     */
    public List<SSPProvisioningConfig> getSspProvisioningConfigs() {
        return sspProvisioningConfigs;
    }

    /**
     * Replaces the working list; delete, add and priority moves act on whatever list is set here.
     */
    public void setSspProvisioningConfigs(List<SSPProvisioningConfig> sspProvisioningConfigs) {
        this.sspProvisioningConfigs = sspProvisioningConfigs;
    }

    public String getTmpSspGroupName() {
        return tmpSspGroupName;
    }

    public void setTmpSspGroupName(String tmpSspGroupName) {
        this.tmpSspGroupName = tmpSspGroupName;
    }

    public String getTmpSspDirectoryGroup() {
        return tmpSspDirectoryGroup;
    }

    public void setTmpSspDirectoryGroup(String tmpSspDirectoryGroup) {
        this.tmpSspDirectoryGroup = tmpSspDirectoryGroup;
    }

    public boolean isTmpActiveAndroid() {
        return tmpActiveAndroid;
    }

    public void setTmpActiveAndroid(boolean tmpActiveAndroid) {
        this.tmpActiveAndroid = tmpActiveAndroid;
    }

    public boolean isTmpActiveIOS() {
        return tmpActiveIOS;
    }

    public void setTmpActiveIOS(boolean tmpActiveIOS) {
        this.tmpActiveIOS = tmpActiveIOS;
    }

    public boolean isTmpActiveWindowsPhone() {
        return tmpActiveWindowsPhone;
    }

    public void setTmpActiveWindowsPhone(boolean tmpActiveWindowsPhone) {
        this.tmpActiveWindowsPhone = tmpActiveWindowsPhone;
    }

    public boolean isPlatformAndroidActive() {
        return isPlatformAndroidActive;
    }

    /**
     * Changing a platform flag after init does not rebuild the row pages or the rowspan, only the
     * copy or reset choice in onAddNewSspProvisioningConfig.
     */
    public void setPlatformAndroidActive(boolean isPlatformAndroidActive) {
        this.isPlatformAndroidActive = isPlatformAndroidActive;
    }

    public boolean isPlatformIosActive() {
        return isPlatformIosActive;
    }

    public void setPlatformIosActive(boolean isPlatformIosActive) {
        this.isPlatformIosActive = isPlatformIosActive;
    }

    public boolean isPlatformWindowsPhoneActive() {
        return isPlatformWindowsPhoneActive;
    }

    public void setPlatformWindowsPhoneActive(boolean isPlatformWindowsPhoneActive) {
        this.isPlatformWindowsPhoneActive = isPlatformWindowsPhoneActive;
    }

    public boolean isShowSspProvisioningConfig() {
        return showSspProvisioningConfig;
    }

    /**
     * Opening through this setter skips the form preparation of onShowEditSspProvisioningConfig.
     */
    public void setShowSspProvisioningConfig(boolean showSspProvisioningConfig) {
        this.showSspProvisioningConfig = showSspProvisioningConfig;
    }

    public SSPProvisioningConfig getTmpSspProvisioningConfig() {
        return tmpSspProvisioningConfig;
    }

    /**
     * The object onAddNewSspProvisioningConfig fills and places in the list.
     */
    public void setTmpSspProvisioningConfig(SSPProvisioningConfig tmpSspProvisioningConfig) {
        this.tmpSspProvisioningConfig = tmpSspProvisioningConfig;
    }

    public List<SelectItem> getSelectableSspProvisioningDeviceGroups() {
        return selectableSspProvisioningDeviceGroups;
    }

    public void setSelectableSspProvisioningDeviceGroups(List<SelectItem> selectableSspProvisioningDeviceGroups) {
        this.selectableSspProvisioningDeviceGroups = selectableSspProvisioningDeviceGroups;
    }

    public List<SelectItem> getSspDeviceOwnerPreselectItems() {
        return sspDeviceOwnerPreselectItems;
    }

    public void setSspDeviceOwnerPreselectItems(List<SelectItem> sspDeviceOwnerPreselectItems) {
        this.sspDeviceOwnerPreselectItems = sspDeviceOwnerPreselectItems;
    }

    public SspPreselectedOwnership getSspDeviceOwnerPreselect() {
        return sspDeviceOwnerPreselect;
    }

    public void setSspDeviceOwnerPreselect(SspPreselectedOwnership sspDeviceOwnerPreselect) {
        this.sspDeviceOwnerPreselect = sspDeviceOwnerPreselect;
    }

    public SSPProvisioningConfig getEditableSspProvisioningConfig() {
        return editableSspProvisioningConfig;
    }

    /**
     * The AFW flags are not recomputed here; the select change handlers do that.
     */
    public void setEditableSspProvisioningConfig(SSPProvisioningConfig editableSspProvisioningConfig) {
        this.editableSspProvisioningConfig = editableSspProvisioningConfig;
    }

    public boolean isSspReconfigureSmcApp() {
        return sspReconfigureSmcApp;
    }

    public void setSspReconfigureSmcApp(boolean sspReconfigureApp) {
        this.sspReconfigureSmcApp = sspReconfigureApp;
    }

    /**
     * internal is the only value that fills the group select.
     */
    public String getUserMode() {
        return userMode;
    }

    public void setUserMode(String userMode) {
        this.userMode = userMode;
    }

    /**
     * Filled only when the user management mode is internal.
     */
    public List<SelectItem> getSelectableInternalUserGroups() {
        return selectableInternalUserGroups;
    }

    public void setSelectableInternalUserGroups(List<SelectItem> selectableInternalUserGroups) {
        this.selectableInternalUserGroups = selectableInternalUserGroups;
    }

    public boolean isShowAgreementTextEditor() {
        return showAgreementTextEditor;
    }

    public void setShowAgreementTextEditor(boolean showAgreementTextEditor) {
        this.showAgreementTextEditor = showAgreementTextEditor;
    }

    public String getTmpSspAgreementText() {
        return tmpSspAgreementText;
    }

    public void setTmpSspAgreementText(String tmpSspAgreementText) {
        this.tmpSspAgreementText = tmpSspAgreementText;
    }

    public String getTmpSspPostInstallMessage() {
        return tmpSspPostInstallMessage;
    }

    public void setTmpSspPostInstallMessage(String tmpSspPostInstallMessage) {
        this.tmpSspPostInstallMessage = tmpSspPostInstallMessage;
    }

    public boolean isShowPostInstallMessageEditor() {
        return showPostInstallMessageEditor;
    }

    public void setShowPostInstallMessageEditor(boolean showPostInstallMessageEditor) {
        this.showPostInstallMessageEditor = showPostInstallMessageEditor;
    }

    public List<SelectItem> getSelectableAndroidSspTaskBundleCorporate() {
        return selectableAndroidSspTaskBundleCorporate;
    }

    public void setSelectableAndroidSspTaskBundleCorporate(List<SelectItem> selectableAndroidSspTaskBundleCorporate) {
        this.selectableAndroidSspTaskBundleCorporate = selectableAndroidSspTaskBundleCorporate;
    }

    public List<SelectItem> getSelectableAndroidSspTaskBundlePersonal() {
        return selectableAndroidSspTaskBundlePersonal;
    }

    public void setSelectableAndroidSspTaskBundlePersonal(List<SelectItem> selectableAndroidSspTaskBundlePersonal) {
        this.selectableAndroidSspTaskBundlePersonal = selectableAndroidSspTaskBundlePersonal;
    }

    public List<SelectItem> getSelectableIosSspTaskBundleCorporate() {
        return selectableIosSspTaskBundleCorporate;
    }

    public void setSelectableIosSspTaskBundleCorporate(List<SelectItem> selectableIosSspTaskBundleCorporate) {
        this.selectableIosSspTaskBundleCorporate = selectableIosSspTaskBundleCorporate;
    }

    public List<SelectItem> getSelectableIosSspTaskBundlePersonal() {
        return selectableIosSspTaskBundlePersonal;
    }

    public void setSelectableIosSspTaskBundlePersonal(List<SelectItem> selectableIosSspTaskBundlePersonal) {
        this.selectableIosSspTaskBundlePersonal = selectableIosSspTaskBundlePersonal;
    }

    public List<SelectItem> getSelectableWindowsPhoneSspProfilesCorporate() {
        return selectableWindowsPhoneSspProfilesCorporate;
    }

    public void setSelectableWindowsPhoneSspProfilesCorporate(List<SelectItem> selectableWindowsPhoneSspProfilesCorporate) {
        this.selectableWindowsPhoneSspProfilesCorporate = selectableWindowsPhoneSspProfilesCorporate;
    }

    public List<SelectItem> getSelectableWindowsPhoneSspProfilesPersonal() {
        return selectableWindowsPhoneSspProfilesPersonal;
    }

    public void setSelectableWindowsPhoneSspProfilesPersonal(List<SelectItem> selectableWindowsPhoneSspProfilesPersonal) {
        this.selectableWindowsPhoneSspProfilesPersonal = selectableWindowsPhoneSspProfilesPersonal;
    }

    public boolean isPlatformWindowsDesktopActive() {
        return isPlatformWindowsDesktopActive;
    }

    public void setPlatformWindowsDesktopActive(boolean isPlatformWindowsDesktopActive) {
        this.isPlatformWindowsDesktopActive = isPlatformWindowsDesktopActive;
    }

    public boolean isTmpActiveWindowsDesktop() {
        return tmpActiveWindowsDesktop;
    }

    public void setTmpActiveWindowsDesktop(boolean tmpActiveWindowsDesktop) {
        this.tmpActiveWindowsDesktop = tmpActiveWindowsDesktop;
    }

    public List<SelectItem> getSelectableWindowsDesktopSspTaskBundlesCorporate() {
        return selectableWindowsDesktopSspTaskBundlesCorporate;
    }

    public void setSelectableWindowsDesktopSspTaskBundlesCorporate(List<SelectItem> selectableWindowsDesktopSspTaskBundlesCorporate) {
        this.selectableWindowsDesktopSspTaskBundlesCorporate = selectableWindowsDesktopSspTaskBundlesCorporate;
    }

    public List<SelectItem> getSelectableWindowsDesktopSspTaskBundlesPersonal() {
        return selectableWindowsDesktopSspTaskBundlesPersonal;
    }

    public void setSelectableWindowsDesktopSspTaskBundlesPersonal(List<SelectItem> selectableWindowsDesktopSspTaskBundlesPersonal) {
        this.selectableWindowsDesktopSspTaskBundlesPersonal = selectableWindowsDesktopSspTaskBundlesPersonal;
    }

    public boolean isSspPasswordResetOnLoginPage() {
        return sspPasswordResetOnLoginPage;
    }

    public void setSspPasswordResetOnLoginPage(boolean sspPasswordResetOnLoginPage) {
        this.sspPasswordResetOnLoginPage = sspPasswordResetOnLoginPage;
    }

    public boolean isSspLinkToAdminPortalOnLoginPage() {
        return sspLinkToAdminPortalOnLoginPage;
    }

    public void setSspLinkToAdminPortalOnLoginPage(boolean sspLinkToAdminPortalOnLoginPage) {
        this.sspLinkToAdminPortalOnLoginPage = sspLinkToAdminPortalOnLoginPage;
    }

    public boolean isAfwConfigured() {
        return isAfwConfigured;
    }

    /**
     * Read by onAddNewSspProvisioningConfig to keep or blank AFW enforcement values.
     */
    public void setAfwConfigured(boolean isAfwConfigured) {
        this.isAfwConfigured = isAfwConfigured;
    }

    public String getTmpAfwEnforcementCorporate() {
        return tmpAfwEnforcementCorporate;
    }

    public void setTmpAfwEnforcementCorporate(String tmpAfwEnforcementCorporate) {
        this.tmpAfwEnforcementCorporate = tmpAfwEnforcementCorporate;
    }

    public String getTmpAfwEnforcementPersonal() {
        return tmpAfwEnforcementPersonal;
    }

    public void setTmpAfwEnforcementPersonal(String tmpAfwEnforcementPersonal) {
        this.tmpAfwEnforcementPersonal = tmpAfwEnforcementPersonal;
    }

    /**
     * Label resolved once when the bean was created.
     */
    public String getAfwEnforcementBlank() {
        return afwEnforcementBlank;
    }

    public void setAfwEnforcementBlank(String afwEnforcementBlank) {
        this.afwEnforcementBlank = afwEnforcementBlank;
    }

    /**
     * Recomputed by afwEnforcementStateCorporate; cleared when the dialog is applied or closed.
     */
    public boolean isAfwCorporateTaskBundle() {
        return isAfwCorporateTaskBundle;
    }

    public void setAfwCorporateTaskBundle(boolean isAfwCorporateTaskBundle) {
        this.isAfwCorporateTaskBundle = isAfwCorporateTaskBundle;
    }

    /**
     * Recomputed by afwEnforcementStatePersonal; cleared when the dialog is applied or closed.
     */
    public boolean isAfwPersonalTaskBundle() {
        return isAfwPersonalTaskBundle;
    }

    public void setAfwPersonalTaskBundle(boolean isAfwPersonalTaskBundle) {
        this.isAfwPersonalTaskBundle = isAfwPersonalTaskBundle;
    }

    /**
     * Has no setter; fixed in init.
     */
    public boolean isSmcInCloud() {
        return isSmcInCloud;
    }

    public boolean isSspWipeAfwDevice() {
        return sspWipeAfwDevice;
    }

    public void setSspWipeAfwDevice(boolean sspWipeAfwDevice) {
        this.sspWipeAfwDevice = sspWipeAfwDevice;
    }

    /**
     * Counted once in init; it has no setter.
     */
    public int getActivePlatformsRowspan() {
        return activePlatformsRowspan;
    }

    public List<SelectItem> getSelectableMacOsSspTaskBundleCorporate() {
        return selectableMacOsSspTaskBundleCorporate;
    }

    public void setSelectableMacOsSspTaskBundleCorporate(List<SelectItem> selectableMacOsSspTaskBundleCorporate) {
        this.selectableMacOsSspTaskBundleCorporate = selectableMacOsSspTaskBundleCorporate;
    }

    public List<SelectItem> getSelectableMacOsSspTaskBundlePersonal() {
        return selectableMacOsSspTaskBundlePersonal;
    }

    public void setSelectableMacOsSspTaskBundlePersonal(List<SelectItem> selectableMacOsSspTaskBundlePersonal) {
        this.selectableMacOsSspTaskBundlePersonal = selectableMacOsSspTaskBundlePersonal;
    }

    public boolean isPlatformMacOsActive() {
        return isPlatformMacOsActive;
    }

    public void setPlatformMacOsActive(boolean isPlatformMacOsActive) {
        this.isPlatformMacOsActive = isPlatformMacOsActive;
    }

    public boolean isTmpActiveMacOs() {
        return tmpActiveMacOs;
    }

    public void setTmpActiveMacOs(boolean tmpActiveMacOs) {
        this.tmpActiveMacOs = tmpActiveMacOs;
    }

    /**
     * Written as ssp.lostModeAllowed by onSaveConfiguration.
     */
    public boolean isSspLostModeAllowed() {
        return sspLostModeAllowed;
    }

    public void setSspLostModeAllowed(boolean sspLostModeAllowed) {
        this.sspLostModeAllowed = sspLostModeAllowed;
    }

    /**
     * Written as ssp.deviceScream by onSaveConfiguration.
     */
    public boolean isSspDeviceScream() {
        return sspDeviceScream;
    }

    public void setSspDeviceScream(boolean sspDeviceScream) {
        this.sspDeviceScream = sspDeviceScream;
    }

    /**
     * null when no platform is active.
     */
    public String getFirstActivePlatformRowPage() {
        return firstActivePlatformRowPage;
    }

    /**
     * Pages of the active platforms after the first, in the fixed platform order.
     */
    public List<String> getFollowingActivePlatformRowPages() {
        return followingActivePlatformRowPages;
    }
}

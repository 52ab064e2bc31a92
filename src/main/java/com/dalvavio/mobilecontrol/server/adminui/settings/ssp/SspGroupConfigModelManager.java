/*
 * Backs a view-scoped JSF page that shows, creates or edits one SspGroupConfiguration of the
 * current customer. init picks the mode from request parameters, session data and permission
 * checks, loads or builds the config, and initData fills the working group lists and select
 * options. Dialog handlers edit in-memory lists of assigned user groups (internal, external
 * directory, Azure or cloud, whichever kind UserBean reports first in that order) and the config's
 * enrollment configurations, and write nothing to the database. onSave merges the working group
 * list into the config's SspGroup set, stores the chosen actions and persists the entity through
 * the DAO.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.ssp;

import com.dalvavio.mobilecontrol.server.adminui.comparators.InternalUserGroupNameComparator;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.Group;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupHelper;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.DuplicateSspGroupException;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspAvailableUserAction;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspAvailableUserActionTools;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration_;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupDTO;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Pages reach this bean under the name sspGroupConfigModelManager. View scope keeps the working
 * lists, the tmp* values and the show* dialog flags alive across the ajax requests of one page
 * view. That is why the bean and its nested helper classes implement Serializable. Each dialog's
 * create or show handler must run before its apply or cancel handler, because those read the tmp*
 * state the first one set.
 */
@Named("sspGroupConfigModelManager")
@ViewScoped
public class SspGroupConfigModelManager implements Serializable, PageTitle
{
    private static final long serialVersionUID = 2487398948668342079L;

    private static final Logger LOGGER = Logger.getLogger(SspGroupConfigModelManager.class);

    /**
     * Platforms whose enrollment package is a TaskBundle. initEnrollmentData and
     * onEnrollmentConfigApply test membership here to choose the task bundle service. A platform
     * in neither list gets an empty package select, and apply sets no package for it.
     */
    protected static final List<OsPlatform> PLATFORMS_WITH_TASKBUNDLES = Arrays.asList(
        OsPlatform.android, OsPlatform.chrome, OsPlatform.ios, OsPlatform.macos, OsPlatform.windowsdesktop);

    /**
     * Windows Phone takes a WindowsPhoneProfile instead of a task bundle as its enrollment
     * package, so both the option list and the apply lookup go through WinPhoneProfileService for
     * it.
     */
    protected static final List<OsPlatform> PLATFORMS_WITHOUT_TASKBUNDLES = Arrays.asList(OsPlatform.windowsphone);

    /**
     * Message keys passed to facesContextService, which resolves them to localized text.
     * REQUIRED_MSG_KEY is the standard JSF key for a required input left empty.
     */
    protected static final String USER_GROUP_ALREADY_EXISTS_MSG_KEY = "user_settings_ssp_config_userGroup_alreadyExists";
    protected static final String NEW_VALUE_SET_MSG_KEY = "new_value_set_please_save";
    protected static final String USER_GROUPS_EMPTY_MSG_KEY = "user_settings_ssp_config_userGroup_empty";
    protected static final String REQUIRED_MSG_KEY = "javax.faces.component.UIInput.REQUIRED";
    protected static final String LDAP_NO_DIRECTORY_MSG_KEY = "ldap_no_directory_group_found";
    /**
     * Client ids of inputs in the sspGroupConfig form. addErrorToComponent uses them so an error
     * shows next to the matching field rather than as a global message.
     */
    protected static final String UI_GROUP_NAME_INPUT_ID = "sspGroupConfig:groupNameInput";
    protected static final String UI_CLOUD_GROUP_NAME_INPUT_ID = "sspGroupConfig:cloudGroupNameInput";
    protected static final String UI_GROUP_NAME_INPUT_ID_AZURE = "sspGroupConfig:azureGroupNameInput";

    /**
     * Supplies the current customer id, the logged-in user name and the config id chosen on the
     * list page. Every load and save in this bean is scoped to that customer.
     */
    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected SessionParams params;

    /**
     * Decides the create, edit, show and delete rights that init, checkSave, checkSwitchToEditMode
     * and checkShowUserGroupOptions test.
     */
    @Inject
    protected SspGroupConfigSecurityContext securityContext;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected SspGroupConfigurationDAO dao;

    @Inject
    protected DeviceGroupService deviceGroupService;

    @Inject
    protected SspTextTemplateDAO textTemplateDAO;

    @Inject
    protected TaskBundleService taskBundleService;

    @Inject
    protected WinPhoneProfileService winPhoneProfileService;

    @Inject
    protected InternalUserGroupService internalUserGroupService;

    @Inject
    protected CustomerService customerService;

    /**
     * Derives the customer-specific key used to read the LDAP server settings, and provides the
     * core SSL key store and its password for the LDAP connection in onCheckLdapSspGroup.
     */
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected LdapLookupService ldapLookupService;

    @Inject
    protected UserBean userBean;

    @Inject
    protected LocaleChanger localeChangerBean;

    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;

    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Used together with graphApi only in onCheckAzureSspGroup. It obtains a token per customer
     * before the group search runs.
     */
    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    @Inject
    private MicrosoftGraphAPI graphApi;

    /**
     * The entity being shown or edited. Its SspGroup set changes only inside onSave through the
     * prepareSave* methods. Its enrollment set changes directly in the enrollment dialog handlers.
     * onCancel sets it to null.
     */
    protected SspGroupConfiguration config;
    protected Customer customer;
    /**
     * True only in create mode. It selects which right checkSave requires, and whether initData
     * starts with empty lists instead of reading them from config.
     */
    protected boolean createNewParam;
    protected boolean editMode;
    protected boolean showEnrollmentConfigDialog;
    protected boolean showEnrollmentConfigDeleteDialog;
    /**
     * The enrollment configuration held by the open dialog. In show or edit mode it is the same
     * object as the entry in enrollmenConfigurations, so apply changes that entry in place. Create
     * builds a fresh object. Cancel, apply and delete replace it with a fresh object.
     */
    protected SspEnrollmentConfiguration tmpEnrollmentConfig;
    protected String tmpEnrollmentConfigName;
    /**
     * Sorted list copy of the config's enrollment configurations, rebuilt after every add or
     * remove. The index arguments of onEnrollmentConfigShow and onEnrollmentConfigDelete refer to
     * positions in this list.
     */
    protected List<SspEnrollmentConfiguration> enrollmenConfigurations;
    protected boolean modifyEnrollmentConfig;
    protected boolean newEnrollmentConfig;
    protected List<SelectItem> deviceOwnerSelect;
    protected List<SelectItem> deviceGroupSelect;
    protected List<SelectItem> enrollmentPackageSelect;
    protected List<SelectItem> termsOfUseSelect;
    protected List<SelectItem> postInstallSelect;
    /**
     * Ids chosen in the enrollment dialog. They are turned into entities only in
     * onEnrollmentConfigApply, so a dialog that is cancelled leaves the stored config untouched.
     */
    protected Long selectedDeviceGroup;
    protected Long selectedEnrollmentPackage;
    protected Long selectedTermsOfUse;
    protected Long selectedPostIstall;
    /**
     * Fixed device-count choices built in initData. The stored value Integer.MAX_VALUE stands for
     * unlimited.
     */
    List<SelectItem> numberOfAllowedDevicesSelect;
    List<SelectItem> actionsSelect;
    /**
     * Holds the toString values of the chosen SspAvailableUserAction constants. onSave joins them
     * with semicolons into the config's availableUserActions string.
     */
    protected List<String> selectedActions;

    //for internal, external, azure and cloud user groups
    protected boolean newUserGroup;
    /**
     * One delete dialog is shared by all four group kinds. userGroupToDelete carries the name it
     * displays, and the kind-specific *ToDelete field carries the object.
     */
    protected boolean showUserGroupDeleteDialog;

    //for internal user groups
    protected boolean showInternalUserGroupDialog;
    /**
     * Select options that mirror internalUserGroups, which is the pool of internal groups not yet
     * referenced by any configuration. Applying a group moves it from the pool and these options
     * into internalUserGroupsSelected. Deleting a group moves it back.
     */
    protected List<SelectItem> internalUserGroupsSelect;
    protected List<InternalUserGroup> internalUserGroups;
    protected List<InternalUserGroup> internalUserGroupsSelected;
    protected InternalUserGroup internalUserGroupToDelete;
    protected Long tmpInternalUserGroupId;

    //for external user groups
    protected boolean showExternalUserGroupDialog;
    /**
     * Directory groups stored as text, normally a DN after onCheckLdapSspGroup has resolved it.
     * tmpExternalOldUserGroup keeps the value the dialog opened with, so apply can replace that
     * entry.
     */
    protected List<String> externalUserGroups;
    protected String tmpExternalUserGroup;
    protected String tmpExternalOldUserGroup;

    //for cloud user groups
    protected boolean showCloudUserGroupDialog;
    /**
     * Cloud groups as uuid and name pairs. Only the uuids are persisted, as cloudUserGroupId. The
     * names come from the user group service and are used for display and sorting.
     */
    protected List<CloudUserGroupData> cloudUserGroups;
    protected CloudUserGroupData cloudUserGroupToDelete;
    protected String tmpCloudUserGroupUuid;
    protected String tmpCloudUserGroupName;

    // for azure user groups
    protected boolean showAzureUserGroupDialog;
    /**
     * Azure groups are kept as text such as "Name (id)" and persisted in the same
     * externalUserGroupDn field that external groups use. Only one of the two lists is active,
     * because the kind checks are chained with else-if.
     */
    protected List<String> azureUserGroups;
    protected String tmpAzureUserGroup;
    protected String tmpAzureOldUserGroup;

    //user group name in deletion dialog
    protected String userGroupToDelete;

    /**
     * Names of the groups that the last save reported through DuplicateSspGroupException. onSave
     * resets it to an empty list on each save that passes validation.
     */
    protected List<String> alreadyUsedGroupsError;


    private String pageTitle;

    /**
     * Runs once per page view. It takes one of three paths: create mode with a fresh config, show
     * or edit mode with the config whose id is in the session, or an error message plus redirect
     * to the list page. Each redirect path returns early, so pageTitle and the working lists stay
     * unset.
     */
    public void init()
    {
        LOGGER.debug("init()");

        // re-apply the current locale
        localeChangerBean.changeLocale(localeChangerBean.getCurrentLocale());

        final Long configId = sessionInformation.getSspGroupConfigId();

        if (params.getParamAsBoolean("smc_param_createNew")) {
            // True when the customer already has at least one configuration. When there is none,
            // the new config gets priority 0 and becomes the default, which validateSave lets save
            // with no user groups.
            final boolean hasDefault = !dao.list(sessionInformation.getCurrentCustomerId()).isEmpty();

            createNewParam = true;

            // Create rights are checked before any entity is built, so a user without them never
            // reaches the edit form.
            if (!securityContext.checkGroupConfigSettingsCreate(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp group config creation mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
                return;
            }

            // Both sets start empty, not null, so the enrollment handlers and the prepareSave*
            // methods can stream and add to them at once.
            config = new SspGroupConfiguration();
            config.setCustomer(sessionInformation.getCurrentCustomer());
            config.setSspEnrollmentConfigurations(new HashSet<SspEnrollmentConfiguration>());
            config.setSspGroups(new HashSet<SspGroup>());
            // Any config that is not the first keeps a null priority. isPrioNullOrGreaterZero
            // treats null as a regular config, so validateSave requires at least one user group
            // for it.
            if(!hasDefault)
            {
                //the first config becomes the default
                config.setPriority(0);
            }
            // Create mode is always editable. The title computed below therefore uses the edit
            // caption.
            editMode = true;
        }
        else {
            // Without the create flag and without a session config id, the page cannot tell which
            // config to show, so access is rejected.
            if (configId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
                return;
            }

            // Edit and show each need their own right. A user with only show rights who asks for
            // edit mode is redirected instead of being downgraded to show mode.
            editMode = params.getParamAsBoolean("smc_param_editMode");
            if (editMode && !securityContext.checkGroupConfigSettingsEdit(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp group config edit mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
                return;
            }
            if (!editMode && !securityContext.checkGroupConfigSettingsShow(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp group config show mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
                return;
            }

            // loadConfig has already shown the message and started navigation when it returns
            // null. Returning here keeps initData from touching a null config.
            config = loadConfig(configId);
            if (config == null) {
                return;
            }

        }

        // Runs after editMode is final, and initData runs after config is set, because it reads
        // config's groups, enrollment sets and action settings.
        calculatePageTitle();

        initData();

    }

    /**
     * Chooses the localized edit or show caption from editMode. onSwitchToEditMode calls it again
     * after the mode changes.
     */
    private void calculatePageTitle() {
        if (editMode) {
            pageTitle = Utilities.getLocalizedMessage("user_settings_ssp_settings_edit_caption");
        }
        else {
            pageTitle = Utilities.getLocalizedMessage("user_settings_ssp_settings_show_caption");
        }
    }


    /**
     * Loads the config by id with an owner check against the current customer, and requests the
     * sspEnrollmentConfigurations attribute along with it. On a database or concurrency error it
     * shows a message, navigates to the list page and returns null, so every caller must check for
     * null.
     */
    protected SspGroupConfiguration loadConfig(final Long configId)
    {
        LOGGER.debug("loadConfig()");

        SspGroupConfiguration tmpConfig = null;
        try {
            tmpConfig = dao.getByIdWithOwnerCheck(configId, sessionInformation.getCurrentCustomerId(), SspGroupConfiguration_.sspEnrollmentConfigurations);
        }
        catch (PersistenceOperationException e) {
            LOGGER.error("could not load ssp group config with id " + configId + " - database error", e);
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
        }
        catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not load ssp group config with id " + configId + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
        }

        return tmpConfig;
    }


    /**
     * Builds all working state from config and customer. The group kind is chosen with the order
     * internal, external, Azure, cloud. validateSave, onSave and onUserGroupDeleteConfirm use the
     * same order, so a maintainer adding a kind must keep all four chains in step. Lists of
     * inactive kinds stay null.
     */
    protected void initData()
    {
        LOGGER.debug("initData()");

        // The customer with its properties. Action visibility and the LDAP, Azure and cloud
        // lookups all read from it.
        customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

        // start with empty group lists for a new configuration
        if (createNewParam) {
            // In create mode only the active kind's list is created. The lists of the other kinds
            // remain null.
            if (userBean.isInternalUserAvailable()) {
                internalUserGroupsSelected = new ArrayList<>();
            }
            else if (userBean.isExternalUserAvailable()) {
                externalUserGroups = new ArrayList<>();
            }
            else if (userBean.isAzureUserAvailable()) {
                azureUserGroups = new ArrayList<>();
            } else if (userBean.isCloudUserAvailable()) {
                cloudUserGroups = new ArrayList<>();
            }
            enrollmenConfigurations = new ArrayList<>();
        }
        // load internal, external, azure and cloud user groups
        else {
            if (userBean.isInternalUserAvailable()) {
                // Keeps only SspGroups that reference an internal group and sorts them by name for
                // display. Group ids are compared later in prepareSaveInternal.
                internalUserGroupsSelected = config.getSspGroups()
                    .stream()
                    .filter(group -> group.getInternalUserGroup() != null)
                    .map(group -> group.getInternalUserGroup())
                    .collect(Collectors.toList());
                internalUserGroupsSelected.sort(new InternalUserGroupNameComparator());
            }
            else if (userBean.isExternalUserAvailable()) {
                // External groups are the SspGroups with a non-null DN, sorted case-insensitively.
                // The same DN field is read for Azure below.
                externalUserGroups = config.getSspGroups()
                    .stream()
                    .filter(group -> group.getExternalUserGroupDn() != null)
                    .map(group -> group.getExternalUserGroupDn())
                    .collect(Collectors.toList());
                externalUserGroups.sort(String::compareToIgnoreCase);
            } else if (userBean.isAzureUserAvailable()) {
                    azureUserGroups = config.getSspGroups()
                            .stream()
                            .filter(group -> group.getExternalUserGroupDn() != null)
                            .map(group -> group.getExternalUserGroupDn())
                            .collect(Collectors.toList());
                    azureUserGroups.sort(String::compareToIgnoreCase);
            }
            else if (userBean.isCloudUserAvailable()) {
                // Collects the stored cloud group ids, which the service resolves to display names
                // in a single call.
                final String[] cloudUserGroupIds = config.getSspGroups()
                    .stream()
                    .filter(group -> group.getCloudUserGroupId() != null)
                    .map(group -> group.getCloudUserGroupId())
                    .toArray(String[]::new);

                // Starts empty so the page still works when resolution fails or the service
                // returns null. In those cases no cloud groups are listed.
                cloudUserGroups = new ArrayList<>();
                try {
                    final Map<String, String> resolvedGroupsResult = userGroupService.resolveNamesByIds(cloudUserGroupIds, sessionInformation.getCurrentCustomerId());
                    if(resolvedGroupsResult != null){
                        cloudUserGroups = resolvedGroupsResult.entrySet()
                        .stream()
                        .map(entry -> new CloudUserGroupData(entry.getKey(), entry.getValue()))
                        .collect(Collectors.toList());

                        // A count mismatch means some stored ids got no name back. For example, 3
                        // stored ids with 2 resolved adds an info message and refreshes the
                        // messages form. The unresolved id is not in cloudUserGroups, so
                        // prepareSaveCloud drops it from the config on the next save.
                        if (cloudUserGroups.size() != cloudUserGroupIds.length) {
                            facesContextService.addGlobalMessageToContext("user_settings_ssp_config_userGroup_removed", FacesMessage.SEVERITY_INFO);
                            primeFaces.ajax().update(":facesMessagesForm");
                        }

                        cloudUserGroups.sort(new CloudUserGroupDataComparator());
                    }
                }
                catch (com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException | ExternalServicePreconditionException e) {
                    LOGGER.error(String.format("%s: %s", "could not find user groups via pec conntection", e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    facesContextService.addGlobalMessageToContext("errordescr_server_cloud_directory_unavailable", FacesMessage.SEVERITY_ERROR);
                }
            }
            // Enrollment configurations are ordered by the natural order of
            // SspEnrollmentConfiguration, and the dialog indices depend on that order.
            enrollmenConfigurations = config.getSspEnrollmentConfigurationsAsList();
            Collections.sort(enrollmenConfigurations);
        }

        // load all available internal user groups that are not yet referenced by a ssp group configuration
        if (userBean.isInternalUserAvailable()) {
            // The pool holds internal groups not yet referenced by any configuration. It is loaded
            // in both modes, so groups already assigned elsewhere are never offered.
            internalUserGroups = internalUserGroupService.listWithoutSspGroupConfigReferences();

            // fill the selectable list
            internalUserGroupsSelect = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(internalUserGroups)) {
                // SelectItem(value, label, description, disabled, escape): the group id as value,
                // and the name as label with each double quote replaced by two single quotes,
                // rendered escaped and enabled.
                internalUserGroups.forEach(group -> internalUserGroupsSelect.add(new SelectItem(group.getInternalUserGroupId(), StringUtils.replace(group.getName(), "\"", "''"), null, false, true)));
                Collections.sort(internalUserGroupsSelect, new SelectItemComparator());
                // Preselects the first option after sorting. An empty pool leaves
                // tmpInternalUserGroupId unchanged.
                tmpInternalUserGroupId = (Long) internalUserGroupsSelect.get(0).getValue();
            }
        }

        // Seven choices: 0 (labelled none), 1 to 5, and Integer.MAX_VALUE (labelled unlimited). A
        // config with no stored value is given MAX_VALUE further down, so the select always finds
        // a match.
        numberOfAllowedDevicesSelect = new ArrayList<>(7);
        numberOfAllowedDevicesSelect.add(new SelectItem(0, facesContextService.getLocalizedMessage("user_settings_ssp_maxDevices_none")));
        numberOfAllowedDevicesSelect.add(new SelectItem(1, "1"));
        numberOfAllowedDevicesSelect.add(new SelectItem(2, "2"));
        numberOfAllowedDevicesSelect.add(new SelectItem(3, "3"));
        numberOfAllowedDevicesSelect.add(new SelectItem(4, "4"));
        numberOfAllowedDevicesSelect.add(new SelectItem(5, "5"));
        numberOfAllowedDevicesSelect.add(new SelectItem(Integer.MAX_VALUE, facesContextService.getLocalizedMessage("user_settings_ssp_maxDevices_unlimited")));

        actionsSelect = new ArrayList<>();
        for (final SspAvailableUserAction action :
            SspAvailableUserAction.values()) {

            // Offers only actions that SspAvailableUserActionTools marks visible for this
            // customer. A stored action the customer may no longer see can still appear in
            // selectedActions.
            if (SspAvailableUserActionTools.isVisibleForConfigInAdminUi(action, customer)) {
                if (
                        SspAvailableUserAction.LOST_MODE.equals(action) ||
                                SspAvailableUserAction.SCREAM.equals(action)
                ) {
                    // LOST_MODE and SCREAM get a label with a localized hint passed in as a
                    // message argument. They use an empty description and escape false, unlike the
                    // other actions.
                    actionsSelect.add(new SelectItem(action.toString(), Utilities.getLocalizedMessage(
                            action.getMessageKey(),
                            new String[]{Utilities.getLocalizedMessage("general_label_ios_supervised_with_platform")}
                    ), "", false, false));
                }
                else {
                    actionsSelect.add(new SelectItem(action.toString(), Utilities.getLocalizedMessage(action.getMessageKey())));
                }
            }
        }

        // check if numberOfAllowedDevices is set, otherwise set the default value to unlimited (Integer.MAX_VALUE)
        if (config.getNumberOfAllowedDevices() == null) {
            config.setNumberOfAllowedDevices(Integer.MAX_VALUE);
        }

        // check if available user actions are set
        selectedActions = new ArrayList<>();
        // Splits the stored string that onSave wrote (action names joined with ";") back into
        // names. A null or blank value leaves no action selected.
        if (StringUtils.isNotBlank(config.getAvailableUserActions())) {
            SspAvailableUserAction.toList(config.getAvailableUserActions()).forEach(action -> selectedActions.add(action.toString()));
        }
    }


    /**
     * Builds the enrollment dialog's option lists for one platform and sets the initial
     * selections. Callers must set tmpEnrollmentConfig and newEnrollmentConfig first, because both
     * are read here: a new config gets corporate ownership and empty selections, while an existing
     * one has its stored choices copied in.
     */
    protected void initEnrollmentData(final OsPlatform platform)
    {
        LOGGER.debug("initEnrollmentData()");

        deviceOwnerSelect = new ArrayList<>(2);

        // Ownership offers only corporate and employee, with localized labels from each enum
        // constant's message key.
        deviceOwnerSelect.add(new SelectItem(DeviceOwner.corporate, facesContextService.getLocalizedMessage(DeviceOwner.corporate.getMessageKey())));
        deviceOwnerSelect.add(new SelectItem(DeviceOwner.employee, facesContextService.getLocalizedMessage(DeviceOwner.employee.getMessageKey())));

        // set defaults for new enroll config
        if (newEnrollmentConfig) {
            tmpEnrollmentConfig.setOwnership(DeviceOwner.corporate);
        }

        final List<DeviceGroup> deviceGroups = deviceGroupService.listDeviceGroups();
        deviceGroupSelect = new ArrayList<>(deviceGroups.size());
        deviceGroups.forEach(dg -> deviceGroupSelect.add(new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true)));
        selectedDeviceGroup = (Long) deviceGroupSelect.get(0).getValue();

        // Text templates are fetched once and split by type into the terms-of-use options and the
        // post-install options.
        final List<SspTextTemplate> textTemplates = textTemplateDAO.list(sessionInformation.getCurrentCustomerId());
        termsOfUseSelect = new ArrayList<>();
        textTemplates.stream()
            .filter(tt -> tt.getSspTextTemplateType().equals(SspTextTemplateType.TERMS_OF_USE))
            .forEach(tt -> termsOfUseSelect.add(new SelectItem(tt.getSspTextTemplateId(), StringUtils.replace(tt.getName(), "\"", "''"), null, false, true)));

        postInstallSelect = new ArrayList<>();
        textTemplates.stream()
            .filter(tt -> tt.getSspTextTemplateType().equals(SspTextTemplateType.POST_INSTALL_TEXT))
            .forEach(tt -> postInstallSelect.add(new SelectItem(tt.getSspTextTemplateId(), StringUtils.replace(tt.getName(), "\"", "''"), null, false, true)));

        enrollmentPackageSelect = new ArrayList<>();
        // Task bundle options start with a null "select" placeholder. A bundle is offered only if
        // it has tasks and its first task has transition type enroll.
        if (PLATFORMS_WITH_TASKBUNDLES.contains(platform)) {
            List<TaskBundle> taskBundles = taskBundleService.listWithTaskBundleTasks(platform);;
            enrollmentPackageSelect = new ArrayList<>();
            if (!taskBundles.isEmpty()) {
                enrollmentPackageSelect.add(new SelectItem(null, Utilities.getLocalizedMessage("user_settings_ssp_config_select_taskbundle")));
                taskBundles.stream()
                    .filter(tb -> !tb.takeTaskBundleTasksList().isEmpty() && TransitionType.enroll.equals(tb.takeTaskBundleTasksList().get(0).getTransitionType()))
                    .forEach(tb -> enrollmentPackageSelect.add(new SelectItem(tb.getManagedObjectId(), StringUtils.replace(tb.getName(), "\"", "''"), null, false, true)));
            }

            // If only the placeholder is left, the list is emptied. For example, three bundles,
            // none starting with an enroll task, give size 1 and therefore no options at all.
            if (enrollmentPackageSelect.size() == 1) {
                enrollmentPackageSelect = new ArrayList<>();
            }
        }
        else if (PLATFORMS_WITHOUT_TASKBUNDLES.contains(platform)) {
            // Windows Phone profiles are all offered, behind a null placeholder, with no filter.
            // An empty profile list yields no options.
            final List<WindowsPhoneProfile> winPhoneProfiles = winPhoneProfileService.list();
            enrollmentPackageSelect = new ArrayList<>();
            if (!winPhoneProfiles.isEmpty()) {
                enrollmentPackageSelect.add(new SelectItem(null, Utilities.getLocalizedMessage("user_settings_ssp_config_select_policy")));
                winPhoneProfiles.stream()
                    .forEach(p -> enrollmentPackageSelect.add(new SelectItem(p.getManagedObjectId(), StringUtils.replace(p.getName(), "\"", "''"), null, false, true)));
            }
        }

        // init selected values from existing enroll config
        if (!newEnrollmentConfig) {
            // An existing config is expected to have a device group and an enrollment package.
            // Terms of use and post-install text are optional and map to null.
            selectedDeviceGroup = tmpEnrollmentConfig.getDeviceGroup().getDeviceGroupId();
            selectedEnrollmentPackage = tmpEnrollmentConfig.getEnrollmentPackage().getManagedObjectId();
            if (tmpEnrollmentConfig.getTermsOfUse() != null) {
                selectedTermsOfUse = tmpEnrollmentConfig.getTermsOfUse().getSspTextTemplateId();
            }
            else {
                selectedTermsOfUse = null;
            }
            if (tmpEnrollmentConfig.getPostInstallText() != null) {
                selectedPostIstall = tmpEnrollmentConfig.getPostInstallText().getSspTextTemplateId();
            }
            else {
                selectedPostIstall = null;
            }
        }
        else {
            // a new enroll config starts without selections
            selectedDeviceGroup = null;
            selectedEnrollmentPackage = null;
            selectedTermsOfUse = null;
            selectedPostIstall = null;
        }
    }


    /**
     * Opens the internal group dialog in add mode. onInternalUserGroupApply reads newUserGroup to
     * decide whether to add.
     */
    public void onInternalUserGroupCreate()
    {
        LOGGER.debug("onInternalUserGroupCreate()");

        tmpInternalUserGroupId = null;
        newUserGroup = true;
        showInternalUserGroupDialog = true;
    }


    /**
     * Closes the dialog without changing any list.
     */
    public void onInternalUserGroupCancel()
    {
        LOGGER.debug("onInternalUserGroupCancel()");

        tmpInternalUserGroupId = null;
        newUserGroup = false;
        showInternalUserGroupDialog = false;
    }


    /**
     * Adds the selected group to the internal user groups, if a group is
     * selected.
     */
    public void onInternalUserGroupApply() {
        // Rejects an id already in the assigned list. Otherwise it moves the group from the pool
        // into the assigned list, re-sorts, and closes the dialog. If the id is not in the pool
        // (for example null), the dialog closes without a message or change. The config itself
        // changes only on save.
        if (newUserGroup) {
            final boolean duplicate = internalUserGroupsSelected.stream().anyMatch(group -> group.getInternalUserGroupId().equals(tmpInternalUserGroupId));
            if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                return;
            }

            final Optional<InternalUserGroup> tmpOpt = internalUserGroups.stream()
                    .filter(group -> group.getInternalUserGroupId().equals(tmpInternalUserGroupId)).findFirst();
            if (tmpOpt.isPresent()) {
                internalUserGroupsSelected.add(tmpOpt.get());
                Collections.sort(internalUserGroupsSelected, new InternalUserGroupNameComparator());
                showInternalUserGroupDialog = false;
                tmpInternalUserGroupId = null;
                facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);

                // remove from selection
                internalUserGroups.remove(tmpOpt.get());
                final Optional<SelectItem> siOpt = internalUserGroupsSelect.stream()
                    .filter(si -> si.getValue().equals(tmpOpt.get().getInternalUserGroupId())).findFirst();
                if (siOpt.isPresent()) {
                    internalUserGroupsSelect.remove(siOpt.get());
                }
            }
            else {
                showInternalUserGroupDialog = false;
                tmpInternalUserGroupId = null;
            }
        }
        else {
            // With no add pending, the dialog only closes and shows the reminder to save.
            showInternalUserGroupDialog = false;
            tmpInternalUserGroupId = null;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
        }
    }


    /**
     * Only records which group to remove and opens the shared delete dialog. The removal happens
     * in onUserGroupDeleteConfirm.
     */
    public void onInternalUserGroupDelete(final InternalUserGroup userGroup) {
        LOGGER.debug("onUserGroupDelete()");

        internalUserGroupToDelete = userGroup;
        userGroupToDelete = userGroup.getName();
        showUserGroupDeleteDialog = true;
    }


    /**
     * Opens the external dialog in add mode with an empty input and no remembered old value.
     */
    public void onExternalUserGroupCreate()
    {
        LOGGER.debug("onExternalUserGroupCreate()");

        tmpExternalUserGroup = null;
        tmpExternalOldUserGroup = null;
        newUserGroup = true;
        showExternalUserGroupDialog = true;
    }


    /**
     * Opens the dialog for an existing entry. Both fields get the entry's text, so apply can tell
     * whether the user changed it.
     */
    public void onExternalUserGroupShow(final String userGroup)
    {
        LOGGER.debug("onExternalUserGroupShow()");

        tmpExternalUserGroup = userGroup;
        tmpExternalOldUserGroup = userGroup;
        newUserGroup = false;
        showExternalUserGroupDialog = true;
    }


    /**
     * Clears the input and closes the dialog. newUserGroup keeps its value until the next create
     * or show sets it.
     */
    public void onExternalUserGroupCancel()
    {
        LOGGER.debug("onExternalUserGroupCancel()");

        tmpExternalUserGroup = null;
        tmpExternalOldUserGroup = null;
        showExternalUserGroupDialog = false;
    }


    /**
     * Stores the entry's text. Confirm removes it from externalUserGroups by string equality.
     */
    public void onExternalUserGroupDelete(final String userGroup)
    {
        LOGGER.debug("onExternalUserGroupDelete()");

        userGroupToDelete = userGroup;
        showUserGroupDeleteDialog = true;
    }

    /**
     * Adds the entered user group, if the entered user group is not empty and not already in the list of
     * external user groups. If the user was called from 'show/edit' the group will be replaced by the entered
     * one. If the user was called from 'create' it will be added to the list.
     */
    public void onExternalUserGroupApply() {
        LOGGER.debug("onExternalUserGroupApply()");

        // A blank input gets a required-field error on the input and nothing else happens.
        if (StringUtils.isBlank(tmpExternalUserGroup)) {
            facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID, REQUIRED_MSG_KEY);
            return;
        }
        
        // a star is not allowed as group name, so it is treated like a duplicate
        boolean duplicate = externalUserGroups.contains(tmpExternalUserGroup) || "*".equals(tmpExternalUserGroup);

        // The duplicate test is case-sensitive, while sorting ignores case. So "Sales" and "sales"
        // can both be added and end up next to each other.
        if (newUserGroup) {
            if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                return;
            }
            externalUserGroups.add(tmpExternalUserGroup);
            externalUserGroups.sort(String::compareToIgnoreCase);
            showExternalUserGroupDialog = false;
            tmpExternalUserGroup = null;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
        }
        else {
            // The unchanged-value test comes before the duplicate test. The old value is still in
            // the list, so an unchanged entry would otherwise be reported as a duplicate of
            // itself.
            if (tmpExternalUserGroup.equals(tmpExternalOldUserGroup)) {
                showExternalUserGroupDialog = false;
                tmpExternalUserGroup = null;
                facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
            }
            else if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
            }
            else {
                // Replaces the entry by removing the old text and adding the new one, then
                // re-sorts. The position is not kept.
                externalUserGroups.remove(tmpExternalOldUserGroup);
                externalUserGroups.add(tmpExternalUserGroup);
                externalUserGroups.sort(String::compareToIgnoreCase);
                showExternalUserGroupDialog = false;
                tmpExternalUserGroup = null;
                tmpExternalOldUserGroup = null;
                facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
            }
        }
    }


    /**
     * Resolves the text typed in the external dialog to a group DN in the customer's LDAP
     * directory and writes the DN back into tmpExternalUserGroup. The user still has to apply it.
     * A null input or "*" skips the lookup. Every failure is reported on the group name input.
     */
    public void onCheckLdapSspGroup()
    {
        LOGGER.debug("onCheckLdapSspGroup()");

        // retrieve ldap server configuration with the customer specific key
        final byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
        // The LDAP server settings are read from the customer with the customer-specific key
        // derived just before.
        final LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);

        final String groupName = StringUtils.trim(tmpExternalUserGroup);
        if (groupName != null &&
            !"*".equals(groupName)
        ) {
            LdapContext ctx = null;
            try {
                SearchResult si;
                // The trust store comes from the customer's settings. The client key store and its
                // password come from the system configuration. All three are handed to connect.
                final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
                final KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
                final String sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();

                ctx = ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);

                final SearchControls sc = new SearchControls();
                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

                // Any of the four common group object classes is accepted.
                final String objectClassFilter = "(|(objectClass=posixGroup)(objectClass=group)(objectClass=groupofuniquenames)(objectClass=groupofnames))";

                // assume a plain group name and search by cn
                String filter = "(&" + objectClassFilter + "(cn=" + LdapLookupHelper.encodeForLDAP(groupName, false) + "))";


                // maybe we got a full DN
                if (StringUtils.startsWithIgnoreCase(groupName, "cn=") &&
                    StringUtils.indexOfIgnoreCase(groupName, "dc=") > 0) {
                    // Input that starts with "cn=" and contains "dc=" after position 0 is taken as
                    // a full DN and matched against distinguishedName or entryDN. Example:
                    // "cn=Sales,ou=Groups,dc=example,dc=com" takes this branch, "cn=Sales" takes
                    // the next branch, and plain "Sales" uses the cn filter built above.
                    filter = "(&" + objectClassFilter + "(|(distinguishedName=" + LdapLookupHelper.encodeForLDAP(groupName, false) + ")"
                                                      + "(entryDN=" + LdapLookupHelper.encodeForLDAP(groupName, false) + ")))";
                }
                // cn given without domain components
                else if (StringUtils.startsWithIgnoreCase(groupName, "cn=")) {
                    // A "cn=" value without domain components is placed, encoded, inside the
                    // parentheses as the filter assertion.
                    filter = "(&" + objectClassFilter + "(" + LdapLookupHelper.encodeForLDAP(groupName, false) + "))";
                }

                // The search runs below the configured lookup search base with subtree scope, so
                // nested organizational units are included.
                final NamingEnumeration<SearchResult> results = ctx.search(ldapServerConfig.getLookupSearchBase(), filter, sc);

                if (results != null &&
                    results.hasMoreElements()) {
                    // Only the first hit is used. With several matching groups, the directory's
                    // result order decides which DN is taken.
                    si = results.next();
                    // A SearchResult name is relative to the search base, so the base is appended.
                    // Example: "cn=Sales,ou=Groups" with base "dc=example,dc=com" becomes
                    // "cn=Sales,ou=Groups,dc=example,dc=com".
                    String dn = si.getName(); //get qualified name

                    if (StringUtils.isNotBlank(ldapServerConfig.getLookupSearchBase())) {
                        dn += "," + ldapServerConfig.getLookupSearchBase();
                    }

                    tmpExternalUserGroup = dn;
                }
                else {
                    // An empty result leaves the typed text unchanged and marks the input as not
                    // found.
                    facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID, LDAP_NO_DIRECTORY_MSG_KEY);
                }

            }
            catch (final NamingException e) {
                // A naming error during the search is reported the same way as an empty result.
                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID, LDAP_NO_DIRECTORY_MSG_KEY);
            }
            catch (final LdapLookupException e) {
                // A failed connection gets a directory-unavailable error instead of not found. The
                // server settings are logged with the warning.
                LOGGER.warn(String.format("%s: %s", "could not connect to ldap server with entered data \"" + ldapServerConfig + "\"", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID, "errordescr_server_ldap_unavailable");
            }
            catch (final Exception e) {
                // The catch-all covers errors such as loading the SSL key stores, and shows a
                // generic error on the input.
                LOGGER.error(String.format("%s: %s", "could not load ssl key store", e.getMessage()));
                LOGGER.debug( "Stacktrace of caught error", e );

                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID, "error_occurred");
            } finally {
                // Wipes the derived key bytes once the lookup ends, whether it succeeded or
                // failed, and then closes the LDAP context if one was opened.
                CommonUtilities.clearByteArrays(aesKey);
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (final Exception e) {
                        LOGGER.error("could not close ldap connection", e);
                    }
                }
            }
        }
    }


    /**
     * Opens the Azure dialog in add mode. It mirrors onExternalUserGroupCreate but uses the Azure
     * fields.
     */
    public void onAzureUserGroupCreate()
    {
        LOGGER.debug("onAzureUserGroupCreate()");

        tmpAzureUserGroup = null;
        tmpAzureOldUserGroup = null;
        newUserGroup = true;
        showAzureUserGroupDialog = true;
    }


    /**
     * Remembers the original entry in both fields so onAzureUserGroupApply can tell an unchanged
     * entry from a rename.
     */
    public void onAzureUserGroupShow(final String userGroup)
    {
        LOGGER.debug("onAzureUserGroupShow()");

        tmpAzureUserGroup = userGroup;
        tmpAzureOldUserGroup = userGroup;
        newUserGroup = false;
        showAzureUserGroupDialog = true;
    }


    public void onAzureUserGroupCancel()
    {
        LOGGER.debug("onAzureUserGroupCancel()");

        tmpAzureUserGroup = null;
        tmpAzureOldUserGroup = null;
        showAzureUserGroupDialog = false;
    }


    /**
     * Stores the entry text for the shared delete dialog. Confirm removes it from azureUserGroups
     * by string equality.
     */
    public void onAzureUserGroupDelete(String userGroup)
    {
        LOGGER.debug("onAzureUserGroupDelete()");

        userGroupToDelete = userGroup;
        showUserGroupDeleteDialog = true;
    }

    /**
     * Adds the entered group, if the entered group is not empty and not already in the list of
     * azure user groups. If the user was called from 'show/edit' the group will be replaced by the entered
     * one. If the user was called from 'create' it will be added to the list.
     */
    public void onAzureUserGroupApply() {
        // Follows the same rules as onExternalUserGroupApply: blank input is rejected, "*" counts
        // as a duplicate, the unchanged check runs before the duplicate check, and a rename
        // removes the old entry and adds the new one. Errors go to the Azure input.
        LOGGER.debug("onAzureUserGroupApply()");

        if (StringUtils.isBlank(tmpAzureUserGroup)) {
            facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, REQUIRED_MSG_KEY);
            return;
        }

        // a star is not allowed as group name, so it is treated like a duplicate
        boolean duplicate = azureUserGroups.contains(tmpAzureUserGroup) || "*".equals(tmpAzureUserGroup);

        if (newUserGroup) {
            if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                return;
            }
            azureUserGroups.add(tmpAzureUserGroup);
            azureUserGroups.sort(String::compareToIgnoreCase);
            showAzureUserGroupDialog = false;
            tmpAzureUserGroup = null;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
        }
        else {
            if (tmpAzureUserGroup.equals(tmpAzureOldUserGroup)) {
                showAzureUserGroupDialog = false;
                tmpAzureUserGroup = null;
                facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
            }
            else if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
            }
            else {
                azureUserGroups.remove(tmpAzureOldUserGroup);
                azureUserGroups.add(tmpAzureUserGroup);
                azureUserGroups.sort(String::compareToIgnoreCase);
                showAzureUserGroupDialog = false;
                tmpAzureUserGroup = null;
                tmpAzureOldUserGroup = null;
                facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
            }
        }
    }


    /**
     * Looks the typed name up through Microsoft Graph using a token for the customer. Only exactly
     * one match is accepted, and it replaces the input with "displayName (id)". Zero or several
     * matches show the not-found message on the Azure input. Unlike the LDAP check, the input is
     * not trimmed.
     */
    public void onCheckAzureSspGroup()
    {
        LOGGER.debug("onCheckAzureSspGroup()");

        final String groupName = tmpAzureUserGroup;
        if (groupName != null &&
                !"*".equals(groupName)
        ) {
            try {
                final AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(
                        customer.getCustomerId()
                );
                final List<Group> result = graphApi.getGroupByName(azureTokenResponse.getAccessToken(), groupName);
                if (result != null &&
                        result.size() == 1) {
                    tmpAzureUserGroup = result.get(0).getDisplayName() + " (" + result.get(0).getId() + ")";
                } else {
                    facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, LDAP_NO_DIRECTORY_MSG_KEY);
                }

            } catch (MicrosoftGraphApiThrottlingException e) {
                // The throttling exception carries the time after which a retry is allowed. The
                // log shows the difference from now divided by 1000.
                long retryAfterDate = e.getRetryAfterDateMillis();
                final int seconds = (int) (retryAfterDate -  System.currentTimeMillis()) / 1000;
                LOGGER.error("could not load azure users - retry after " + seconds + " seconds", e);
                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, "error_occurred");
            } catch (MicrosoftGraphApiException e) {
                final int responseCode = e.getResponseCode();
                LOGGER.error("could not load azure users - graph api exception with responsecode " + responseCode, e);

                // Hands the response code and customer id to the authentication service before
                // showing the error.
                microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());

                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, "error_occurred");
            } catch (final IOException e) {
                LOGGER.error("could not load azure users - io exception", e);
                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, "error_occurred");
            } catch (ExecutionException e) {
                LOGGER.error("could not load azure users - execution exception", e);
                facesContextService.addErrorToComponent(UI_GROUP_NAME_INPUT_ID_AZURE, "error_occurred");
            }

        }
    }


    /**
     * Opens the cloud dialog in add mode with no name and no uuid. A uuid is set only by a
     * successful onCheckCloudUserGroup.
     */
    public void onCloudUserGroupCreate()
    {
        LOGGER.debug("onCloudUserGroupCreate()");

        tmpCloudUserGroupUuid = null;
        tmpCloudUserGroupName = null;
        newUserGroup = true;
        showCloudUserGroupDialog = true;
    }


    public void onCloudUserGroupCancel()
    {
        LOGGER.debug("onCloudUserGroupCancel()");

        tmpCloudUserGroupUuid = null;
        tmpCloudUserGroupName = null;
        showCloudUserGroupDialog = false;
    }


    /**
     * Stores the object and its name. Confirm removes from cloudUserGroups by uuid equality.
     */
    public void onCloudUserGroupDelete(final CloudUserGroupData userGroup)
    {
        LOGGER.debug("onCloudUserGroupDelete()");

        cloudUserGroupToDelete = userGroup;
        userGroupToDelete = userGroup.getName();
        showUserGroupDeleteDialog = true;
    }


    /**
     * Without a uuid, meaning no successful lookup has run, apply returns silently. A blank name
     * gets a required-field error. The uuid is checked first, so a filled name with no uuid shows
     * no message.
     */
    public void onCloudUserGroupApply()
    {
        LOGGER.debug("onCloudUserGroupApply()");

        if (StringUtils.isBlank(tmpCloudUserGroupUuid)) {
            return;
        }

        if (StringUtils.isBlank(tmpCloudUserGroupName)) {
            facesContextService.addErrorToComponent(UI_CLOUD_GROUP_NAME_INPUT_ID, REQUIRED_MSG_KEY);
            return;
        }

        // CloudUserGroupData equality uses the uuid only, so the duplicate check ignores the name.
        // The same group found under a different name is still rejected.
        final CloudUserGroupData tmpGroup = new CloudUserGroupData(tmpCloudUserGroupUuid, tmpCloudUserGroupName);
        if (newUserGroup) {
            final boolean duplicate = cloudUserGroups.contains(tmpGroup);
            if (duplicate) {
                facesContextService.addGlobalMessageToContext(USER_GROUP_ALREADY_EXISTS_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                return;
            }
            cloudUserGroups.add(tmpGroup);
            cloudUserGroups.sort(new CloudUserGroupDataComparator());
            showCloudUserGroupDialog = false;
            tmpCloudUserGroupName = null;
            tmpCloudUserGroupUuid = null;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
        }
        else {
            // With no add pending, nothing is added. The fields are cleared and the dialog closes.
            showCloudUserGroupDialog = false;
            tmpCloudUserGroupName = null;
            tmpCloudUserGroupUuid = null;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
        }
    }


    /**
     * Clears the state set by the delete handlers and by the external and Azure dialogs, then
     * hides the delete dialog. The lists keep their entries.
     */
    public void onUserGroupDeleteCancel() {
        LOGGER.debug("onUserGroupDeleteCancel()");

        tmpInternalUserGroupId = null;
        internalUserGroupToDelete = null;
        userGroupToDelete = null;
        tmpExternalUserGroup = null;
        tmpAzureUserGroup = null;
        showUserGroupDeleteDialog = false;
    }


    /**
     * Removes the pending group from the active kind's list, using the same kind order as
     * initData. An internal group also goes back into the pool and its select options, and the
     * preselection is reset to the first option, which exists because an item was just added.
     */
    public void onUserGroupDeleteConfirm() {
        LOGGER.debug("onUserGroupDeleteConfirm()");

        if (userBean.isInternalUserAvailable()) {
            internalUserGroupsSelected.remove(internalUserGroupToDelete);
            internalUserGroupsSelected.sort(new InternalUserGroupNameComparator());

            internalUserGroups.add(internalUserGroupToDelete);
            internalUserGroupsSelect.add(new SelectItem(internalUserGroupToDelete.getInternalUserGroupId(), StringUtils.replace(internalUserGroupToDelete.getName(), "\"", "''"), null, false, true));
            Collections.sort(internalUserGroupsSelect, new SelectItemComparator());
            tmpInternalUserGroupId = (Long) internalUserGroupsSelect.get(0).getValue();
            internalUserGroupToDelete = null;
        }
        else if (userBean.isExternalUserAvailable()) {
            // External and Azure entries are removed by string equality on the stored text. Only
            // the first equal entry is removed.
            externalUserGroups.remove(userGroupToDelete);
            externalUserGroups.sort(String::compareToIgnoreCase);
            tmpExternalUserGroup = null;
        } else if (userBean.isAzureUserAvailable()) {
            azureUserGroups.remove(userGroupToDelete);
            azureUserGroups.sort(String::compareToIgnoreCase);
            tmpAzureUserGroup = null;
        }
        else if (userBean.isCloudUserAvailable()) {
            cloudUserGroups.remove(cloudUserGroupToDelete);
            cloudUserGroups.sort(new CloudUserGroupDataComparator());
            cloudUserGroupToDelete = null;
        }

        userGroupToDelete = null;
        showUserGroupDeleteDialog = false;
        facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);
    }


    /**
     * Searches cloud groups by the typed name. The first result whose name contains the input,
     * ignoring case, supplies both the name and the uuid. Example: "sal" against ["Finance",
     * "Sales EU"] picks "Sales EU". Results with no containing name leave both fields unchanged. A
     * failed or empty search clears the uuid and marks the input.
     */
    public void onCheckCloudUserGroup() {
        final String groupName = tmpCloudUserGroupName;
        if (groupName != null &&
            !"*".equals(groupName)) {

            List<UserGroupDTO> results = null;
            try {
                results = userGroupService.listByName(groupName, customer.getCustomerId());
            }
            catch (com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException | ExternalServicePreconditionException e) {
                LOGGER.error(String.format("%s: %s", "could not find user groups via pec conntection", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addErrorToComponent(UI_CLOUD_GROUP_NAME_INPUT_ID, "errordescr_server_cloud_directory_unavailable");
            }

            if (CollectionUtils.isNotEmpty(results)) {
                for (final UserGroupDTO userGroupDTO : results) {
                    if (StringUtils.containsIgnoreCase(userGroupDTO.getName(), groupName)) {
                        tmpCloudUserGroupName = userGroupDTO.getName();
                        tmpCloudUserGroupUuid = userGroupDTO.getCloudId();
                        return;
                    }
                }
            }
            else {
                tmpCloudUserGroupUuid = null;
                facesContextService.addErrorToComponent(UI_CLOUD_GROUP_NAME_INPUT_ID, "cloud_no_user_group_found");
            }
        }
    }


    public void onEnrollmentConfigCreate(final String platform)
    {
        LOGGER.debug("onEnrollmentConfigCreate()");

        // valueOf throws IllegalArgumentException unless the string is exactly the name of an
        // OsPlatform constant.
        final OsPlatform plat = OsPlatform.valueOf(platform);

        // The flags and the new object are set before initEnrollmentData, which reads them to
        // apply defaults and empty selections.
        newEnrollmentConfig = true;
        modifyEnrollmentConfig = true;
        tmpEnrollmentConfig = new SspEnrollmentConfiguration();
        tmpEnrollmentConfig.setPlatform(plat);

        initEnrollmentData(plat);

        showEnrollmentConfigDialog = true;
    }


    /**
     * The index refers to the sorted enrollmenConfigurations. With edit false,
     * modifyEnrollmentConfig is false and validateEnrollmentConfigInput refuses any apply, so the
     * dialog is read-only.
     */
    public void onEnrollmentConfigShow(final int index,
                                       final boolean edit)
    {
        LOGGER.debug("onEnrollmentConfigShow()");

        tmpEnrollmentConfig = enrollmenConfigurations.get(index);
        newEnrollmentConfig = false;
        modifyEnrollmentConfig = edit;
        tmpEnrollmentConfigName = tmpEnrollmentConfig.getName();
        selectedEnrollmentPackage = tmpEnrollmentConfig.getEnrollmentPackage().getManagedObjectId();

        initEnrollmentData(tmpEnrollmentConfig.getPlatform());
        showEnrollmentConfigDialog = true;
    }


    /**
     * Drops all dialog option lists and selections and closes the dialog. The stored enrollment
     * configurations are not touched.
     */
    public void onEnrollmentConfigCancel()
    {
        LOGGER.debug("onEnrollmentConfigCancel()");

        deviceGroupSelect = null;
        enrollmentPackageSelect = null;
        termsOfUseSelect = null;
        postInstallSelect = null;
        selectedDeviceGroup = null;
        selectedEnrollmentPackage = null;
        selectedTermsOfUse = null;
        selectedPostIstall = null;
        tmpEnrollmentConfigName = null;
        tmpEnrollmentConfig = new SspEnrollmentConfiguration();
        newEnrollmentConfig = false;
        modifyEnrollmentConfig = false;
        showEnrollmentConfigDialog = false;
    }


    /**
     * Returns false at once, with no message, when the dialog is read-only. Otherwise it checks
     * every rule and adds all errors. Names are compared case-sensitively: a new name must not
     * exist yet. An edit fails only when the typed name belongs to another entry. For example,
     * renaming "A" to "B" fails when "B" exists, but keeping "A" passes.
     */
    protected boolean validateEnrollmentConfigInput() {
        boolean status = true;

        if (!modifyEnrollmentConfig) {
            return false;
        }

        if (StringUtils.isBlank(tmpEnrollmentConfigName)) {
            facesContextService.addErrorToComponent("sspGroupConfig:sspGroupEnrollmentConfigName", REQUIRED_MSG_KEY);
            status = false;
        }
        if (selectedEnrollmentPackage == null) {
            facesContextService.addErrorToComponent("sspGroupConfig:sspGroupEnrollmentConfigEnrollmentPackage", REQUIRED_MSG_KEY);
            status = false;
        }

        if (newEnrollmentConfig) {
            Optional<SspEnrollmentConfiguration> configOptional = findSspConfiurationByName(tmpEnrollmentConfigName);
            if (configOptional.isPresent()) {
                facesContextService.addGlobalMessageToContext("user_settings_ssp_config_enrollmentConfig_alreadyExists", FacesMessage.SEVERITY_ERROR);
                status = false;
            }
        }
        else {
            Optional<SspEnrollmentConfiguration> configOptional = findSspConfiurationByName(tmpEnrollmentConfigName);
            if (configOptional.isPresent() && !configOptional.get().getName().equals(tmpEnrollmentConfig.getName())) {
                facesContextService.addGlobalMessageToContext("user_settings_ssp_config_enrollmentConfig_alreadyExists", FacesMessage.SEVERITY_ERROR);
                status = false;
            }
        }
        return status;
    }

    /**
     * Adds the specified enrollment configuration to the list of the current ssp group configuration.
     * The changes won't be stored into the database.
     */
    public void onEnrollmentConfigApply() {
        // Resolves the selected ids in the order device group, enrollment package, then text
        // templates. Any lookup failure shows a message and returns with the dialog still open.
        // The name is set and the config is added only after all lookups succeed. Nothing is
        // persisted until onSave.
        LOGGER.debug("onEnrollmentConfigApply()");

        if (!validateEnrollmentConfigInput()) {
            return;
        }
        
        try {
            tmpEnrollmentConfig.setDeviceGroup(deviceGroupService.get(selectedDeviceGroup, false, new Object[0]));
        }
        catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find deviceGroup with id " + selectedDeviceGroup + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            return;
        }
        catch (com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not find deviceGroup with id " + selectedDeviceGroup + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e );
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        try {
            // The platform lists decide which service turns the selected id into the package
            // entity. A platform in neither list gets no package.
            if (PLATFORMS_WITH_TASKBUNDLES.contains(tmpEnrollmentConfig.getPlatform())) {
                tmpEnrollmentConfig.setEnrollmentPackage(taskBundleService.get(selectedEnrollmentPackage, false, false, new Object[0]));
            }
            else if (PLATFORMS_WITHOUT_TASKBUNDLES.contains(tmpEnrollmentConfig.getPlatform())) {
                tmpEnrollmentConfig.setEnrollmentPackage(winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(selectedEnrollmentPackage, false, false, new Object[0]));
            }
        }
        catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find enrollment package with id " + selectedEnrollmentPackage + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            return;
        }
        catch (com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not find enrollment package with id " + selectedEnrollmentPackage + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        try {
            // A null selection clears the text. A chosen id is loaded with an owner check against
            // the current customer.
            if (selectedTermsOfUse != null) {
                tmpEnrollmentConfig.setTermsOfUse(textTemplateDAO.getByIdWithOwnerCheck(selectedTermsOfUse, sessionInformation.getCurrentCustomerId()));
            }
            else {
                tmpEnrollmentConfig.setTermsOfUse(null);
            }

            if (selectedPostIstall != null) {
                tmpEnrollmentConfig.setPostInstallText(textTemplateDAO.getByIdWithOwnerCheck(selectedPostIstall, sessionInformation.getCurrentCustomerId()));
            }
            else {
                tmpEnrollmentConfig.setPostInstallText(null);
            }
        }
        catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find ssp text preset with id " + selectedTermsOfUse + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            return;
        }
        catch (com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not find ssp text preset with id " + selectedPostIstall + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        tmpEnrollmentConfig.setName(tmpEnrollmentConfigName);
        
        // Adds the dialog's object to the config's enrollment set, then rebuilds and re-sorts the
        // list, which may shift the indices of other entries.
        config.addSspEnrollmentConfiguration(tmpEnrollmentConfig);
        enrollmenConfigurations = config.getSspEnrollmentConfigurationsAsList();
        Collections.sort(enrollmenConfigurations);
        tmpEnrollmentConfig = new SspEnrollmentConfiguration();
        tmpEnrollmentConfigName = null;
        facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_MSG_KEY, FacesMessage.SEVERITY_INFO);

        showEnrollmentConfigDialog = false;

        // re-enable the focus handling on the client side
        primeFaces.executeScript("setNextFocusElementActive(true);");
    }


    /**
     * Remembers the entry at the index of the sorted list until the user confirms or cancels.
     */
    public void onEnrollmentConfigDelete(final int index)
    {
        LOGGER.debug("onEnrollmentConfigDelete()");

        tmpEnrollmentConfig = enrollmenConfigurations.get(index);
        showEnrollmentConfigDeleteDialog = true;
    }


    public void onEnrollmentConfigDeleteConfirm()
    {
        LOGGER.debug("onEnrollmentConfigDeleteConfirm()");

        // Removes the entry from the config's in-memory set. The database changes only when onSave
        // persists the config.
        config.getSspEnrollmentConfigurations().remove(tmpEnrollmentConfig);
        enrollmenConfigurations = config.getSspEnrollmentConfigurationsAsList();
        Collections.sort(enrollmenConfigurations);
        tmpEnrollmentConfig = new SspEnrollmentConfiguration();

        facesContextService.displayObjectDeletedMessage();
        showEnrollmentConfigDeleteDialog = false;
    }


    public void onEnrollmentConfigDeleteCancel()
    {
        LOGGER.debug("onEnrollmentConfigDeleteCancel()");

        tmpEnrollmentConfig = new SspEnrollmentConfiguration();
        showEnrollmentConfigDeleteDialog = false;
    }


    /**
     * Saving is allowed only in edit mode, with the create right for a new config or the edit
     * right otherwise. The config must also belong to the current customer. Called with false and
     * denied, it rejects the request through SecurityUtilities. Called with true, it only returns
     * the result. Example: show mode always gives false.
     */
    public boolean checkSave(final boolean methodCallByUi)
    {
        LOGGER.debug("checkSave()");

        boolean status = false;
        if (editMode) {
            if ((!createNewParam && securityContext.checkGroupConfigSettingsEdit(methodCallByUi)) ||
                (createNewParam && securityContext.checkGroupConfigSettingsCreate(methodCallByUi))) {
                status = true;
            }
        }

        if (status) {
            status = config != null && config.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }


    /**
     * The name is required. User groups of the active kind are required unless the priority is
     * exactly 0. Example: the default config with priority 0 saves with no groups, while priority
     * null or 3 with an empty list gets the empty-groups error.
     */
    protected boolean validateSave() {
        boolean status = true;

        if (StringUtils.isBlank(config.getName())) {
            facesContextService.addErrorToComponent("sspGroupConfig:sspGroupConfigName", REQUIRED_MSG_KEY);
            status = false;
        }

        //userGroupsRequired only if prio is != 0
        if(isPrioNullOrGreaterZero()) {
            if (userBean.isInternalUserAvailable()) {
                if (CollectionUtils.isEmpty(internalUserGroupsSelected)) {
                    facesContextService.addGlobalMessageToContext(USER_GROUPS_EMPTY_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                    status = false;
                }
            }
            else if (userBean.isExternalUserAvailable()) {
                if (CollectionUtils.isEmpty(externalUserGroups)) {
                    facesContextService.addGlobalMessageToContext(USER_GROUPS_EMPTY_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                    status = false;
                }
            }
            else if (userBean.isAzureUserAvailable()) {
                if (CollectionUtils.isEmpty(azureUserGroups)) {
                    facesContextService.addGlobalMessageToContext(USER_GROUPS_EMPTY_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                    status = false;
                }
            }
            else if (userBean.isCloudUserAvailable() &&
                    CollectionUtils.isEmpty(cloudUserGroups)) {
                facesContextService.addGlobalMessageToContext(USER_GROUPS_EMPTY_MSG_KEY, FacesMessage.SEVERITY_ERROR);
                status = false;
            }
        }

        return status;
    }

    /**
     * Adds the selected internal user groups to the list of the current sspgroup configuration
     * and removes the unselected user groups from it, if necessary. The changes won't be stored into the database.
     */
    void prepareSaveInternal()
    {
        // create new groups if not existing in current config
        for (final InternalUserGroup internalGroup : internalUserGroupsSelected) {
            // An SspGroup already in the config is kept when its internal group id is selected, so
            // only missing groups become new SspGroup entities. The removal step then drops every
            // SspGroup whose internal group is not selected. Example: config {A, B} with selection
            // {B, C} ends as {B, C}.
            boolean hasGroup = config.getSspGroups()
                .stream()
                .map(group -> group.getInternalUserGroup())
                .anyMatch(group -> group.getInternalUserGroupId().equals(internalGroup.getInternalUserGroupId()));
            if (!hasGroup) {
                final SspGroup tmp = new SspGroup();
                tmp.setInternalUserGroup(internalGroup);
                config.addSspGroup(tmp);
            }
        }

        // delete groups from current config
        config.getSspGroups()
            .removeIf(sspGroup -> !internalUserGroupsSelected.contains(sspGroup.getInternalUserGroup()));
    }


    /**
     * Adds the entered external user groups to the list of the current sspgroup configuration
     * and removes the groups from it, if necessary. The changes won't be stored into the database.
     */
    void prepareSaveExternal()
    {
        // create new groups if not existing in current config
        for (final String externalGroup : externalUserGroups) {
            // Matches stored DNs by exact string equality. A case-only change such as "Sales" to
            // "sales" therefore adds a new SspGroup and removes the old one.
            boolean hasGroup = config.getSspGroups()
                .stream()
                .map(group -> group.getExternalUserGroupDn())
                .anyMatch(group -> group.equals(externalGroup));
            if (!hasGroup) {
                final SspGroup tmp = new SspGroup();
                tmp.setExternalUserGroupDn(externalGroup);
                config.addSspGroup(tmp);
            }
        }

        // delete groups from current config
        config.getSspGroups()
            .removeIf(sspGroup -> !externalUserGroups.contains(sspGroup.getExternalUserGroupDn()));
    }


    /**
     * Same merge as prepareSaveExternal, using the Azure list. Azure groups are stored in the
     * externalUserGroupDn field.
     */
    void prepareSaveAzure()
    {
        // create new groups if not existing in current config
        for (final String azureGroup : azureUserGroups) {
            boolean hasGroup = config.getSspGroups()
                    .stream()
                    .map(group -> group.getExternalUserGroupDn())
                    .anyMatch(group -> group.equals(azureGroup));
            if (!hasGroup) {
                final SspGroup tmp = new SspGroup();
                tmp.setExternalUserGroupDn(azureGroup);
                config.addSspGroup(tmp);
            }
        }

        // delete groups from current config
        config.getSspGroups()
                .removeIf(sspGroup -> !azureUserGroups.contains(sspGroup.getExternalUserGroupDn()));
    }

    /**
     * Adds the entered cloud user groups to the list of the current sspgroup configuration
     * and removes the groups from it, if necessary. The changes won't be stored into the database.
     */
    void prepareSaveCloud()
    {
        // create new groups if not existing in current config
        for (final CloudUserGroupData cloudGroupData : cloudUserGroups) {
            // Cloud groups are matched by uuid. The removal step below compares against the list
            // of uuids, so a changed display name never causes an SspGroup to be replaced.
            boolean hasGroup = config.getSspGroups()
                .stream()
                .map(group -> group.getCloudUserGroupId())
                .anyMatch(group -> group.equals(cloudGroupData.getUuid()));
            if (!hasGroup) {
                final SspGroup tmp = new SspGroup();
                tmp.setCloudUserGroupId(cloudGroupData.getUuid());
                config.addSspGroup(tmp);
            }
        }

        // delete groups from current config
        final List<String> uuids = cloudUserGroups.stream()
            .map(cg -> cg.getUuid())
            .collect(Collectors.toList());
        config.getSspGroups()
            .removeIf(sspGroup -> !uuids.contains(sspGroup.getCloudUserGroupId()));
    }


    /**
     * Returns an empty outcome to stay on the page, or a redirect to the list after a successful
     * save. The order matters: rights and validation, then the group merge, the actions string,
     * and finally persistOrMerge. The merge changes config in memory before persisting, so a
     * failed save leaves those changes in the bean.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false) ||
            !validateSave()) {
            return "";
        }
        alreadyUsedGroupsError = new ArrayList<>();
        try {
            //set groups
            if (userBean.isInternalUserAvailable()) {
                prepareSaveInternal();
            }
            else if (userBean.isExternalUserAvailable()) {
                prepareSaveExternal();
            } else if (userBean.isAzureUserAvailable()) {
                prepareSaveAzure();
            }
            else if (userBean.isCloudUserAvailable()) {
                prepareSaveCloud();
            }

            //save availableActions
            if (CollectionUtils.isNotEmpty(selectedActions)) {
                // Joins the chosen action names. Example: ["LOST_MODE", "SCREAM"] becomes
                // "LOST_MODE;SCREAM". An empty selection stores null, which initData reads back as
                // no actions.
                config.setAvailableUserActions(StringUtils.join(selectedActions, ";"));
            }
            else {
                config.setAvailableUserActions(null);
            }

            // Persists the config together with its groups and enrollment configurations,
            // recording the logged-in user name.
            dao.persistOrMerge(config, sessionInformation.getLoggedInUserName());
            facesContextService.displayGeneralModificationsSavedMessage();
            return "/content/settings/ssp/listSspGroupConfigs.xhtml?faces-redirect=true";
        }
        catch (DuplicateSspGroupException e) {
            // The DAO reports groups already in use. For cloud groups it returns uuids, which are
            // mapped to display names through cloudUserGroups. Other kinds are shown as reported.
            // The user stays on the page.
            LOGGER.debug("could not save ssp group config with name " + config.getName() + " - duplicate groups " + e.getMessage());
            //map the duplicate cloud group ids to their names for the ui
            if(userBean.isCloudUserAvailable()){
                final List<String> tmpGroups = e.getDuplicateSspGroups();
                for (final CloudUserGroupData grp : cloudUserGroups) {
                    if(tmpGroups.contains(grp.getUuid())){
                        alreadyUsedGroupsError.add(grp.getName());
                    }
                }
            }else{
                alreadyUsedGroupsError = e.getDuplicateSspGroups();
            }
            return "";
        }
        catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not save ssp group config with name " + config.getName() + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
            return "";
        }
        catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save ssp group config with name " + config.getName() + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            // After a concurrency conflict the config is reloaded while the working lists keep the
            // user's edits. loadConfig may return null after navigating away.
            config = loadConfig(config.getSspGroupConfigurationId());
            return "";
        }
        catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not save ssp group config with name " + config.getName() + " - object deleted", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            Utilities.navigateToPage("/content/settings/ssp/listSspGroupConfigs.xhtml");
            return "";
        }

    }


    /**
     * Switching is allowed only with the edit right, from show mode, and for a config of the
     * current customer. The rejection behaves as in checkSave when methodCallByUi is false.
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi)
    {
        LOGGER.debug("checkSwitchToEditMode()");

        boolean status = securityContext.checkGroupConfigSettingsEdit(methodCallByUi) && (!editMode &&
            config != null &&
            config.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }


    /**
     * Turns the show page into an edit page in place: it flips the mode and recomputes the title,
     * and an empty outcome keeps the view and its state.
     */
    public String onSwitchToEditMode()
    {
        LOGGER.debug("onSwitchToEditMode()");

        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        editMode = true;

        calculatePageTitle();

        return "";
    }


    /**
     * Drops the config and redirects to the list. Nothing changed in the dialogs is persisted.
     */
    public String onCancel()
    {
        LOGGER.debug("onCancel()");
        config = null;
        return "/content/settings/ssp/listSspGroupConfigs.xhtml?faces-redirect=true";
    }

    /**
     * Group editing controls need any of the create, edit or delete rights, a non-default priority
     * and edit mode. The checks pass true, so a denial only hides the controls.
     */
    public boolean checkShowUserGroupOptions(){
        return (
            securityContext.checkGroupConfigSettingsCreate(true) ||
            securityContext.checkGroupConfigSettingsEdit(true) ||
            securityContext.checkGroupConfigSettingsDelete(true)
        )
        && isPrioNullOrGreaterZero()
        && editMode;
    }

    /**
     * True for a null priority or any value other than 0. Example: null gives true, 0 gives false,
     * 5 gives true. Only the default config, with priority 0, skips the user-group rules.
     */
    boolean isPrioNullOrGreaterZero(){
        return config.getPriority() == null || config.getPriority() != 0;
    }

    /**
     * Returns the first enrollment configuration whose name equals the given name exactly, case
     * included, or an empty Optional.
     */
    protected Optional<SspEnrollmentConfiguration> findSspConfiurationByName(String name) {
        return enrollmenConfigurations.stream().filter(x -> x.getName().equals(name)).findFirst();
    }

    /**
     * Holds the id and the display name of a cloud user group.
     */
    public static class CloudUserGroupData implements Serializable
    {
        private static final long serialVersionUID = 4727001259586806826L;
        
        protected String uuid;
        protected String name;


        public CloudUserGroupData(final String uuid, final String name)
        {
            this.uuid = uuid;
            this.name = name;
        }


        public String getUuid()
        {
            return uuid;
        }


        public void setUuid(final String uuid)
        {
            this.uuid = uuid;
        }


        public String getName()
        {
            return name;
        }


        public void setName(final String name)
        {
            this.name = name;
        }


        /**
         * Compares only the uuid and ignores the name. contains and remove on cloudUserGroups
         * therefore match by uuid.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o != null &&
                o instanceof CloudUserGroupData) {
                final CloudUserGroupData that = (CloudUserGroupData) o;
                return Objects.equals(uuid, that.uuid);
            }
            else {
                return false;
            }
        }


        /**
         * Kept consistent with equals, so two objects with the same uuid produce the same hash
         * whatever their names.
         */
        @Override
        public int hashCode()
        {
            // equality is based on the uuid only
            return Objects.hash(uuid);
        }
    }


    /**
     * Orders cloud groups by name, ignoring case. Example: "beta" and "Alpha" become "alpha" and
     * "beta", so Alpha comes first.
     */
    public static class CloudUserGroupDataComparator implements Comparator<CloudUserGroupData>, Serializable {
        private static final long serialVersionUID = 9034594573471088226L;

        @Override
        public int compare(final CloudUserGroupData o1, final CloudUserGroupData o2) {
            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
        }
    }


    public SspGroupConfiguration getConfig()
    {
        return config;
    }


    /**
     * Replaces the entity only. The working group and enrollment lists that initData built from
     * the previous config are not rebuilt.
     */
    public void setConfig(final SspGroupConfiguration config)
    {
        this.config = config;
    }


    public boolean isEditMode()
    {
        return editMode;
    }


    /**
     * Does not recompute pageTitle. Only init and onSwitchToEditMode call calculatePageTitle.
     */
    public void setEditMode(final boolean editMode)
    {
        this.editMode = editMode;
    }


    public boolean isShowEnrollmentConfigDialog()
    {
        return showEnrollmentConfigDialog;
    }


    public void setShowEnrollmentConfigDialog(final boolean showEnrollmentConfigDialog)
    {
        this.showEnrollmentConfigDialog = showEnrollmentConfigDialog;
    }


    public SspEnrollmentConfiguration getTmpEnrollmentConfig()
    {
        return tmpEnrollmentConfig;
    }


    public void setTmpEnrollmentConfig(final SspEnrollmentConfiguration tmpEnrollmentConfig)
    {
        this.tmpEnrollmentConfig = tmpEnrollmentConfig;
    }


    public boolean isShowEnrollmentConfigDeleteDialog()
    {
        return showEnrollmentConfigDeleteDialog;
    }


    public void setShowEnrollmentConfigDeleteDialog(final boolean showEnrollmentConfigDeleteDialog)
    {
        this.showEnrollmentConfigDeleteDialog = showEnrollmentConfigDeleteDialog;
    }


    public boolean isModifyEnrollmentConfig()
    {
        return modifyEnrollmentConfig;
    }


    public void setModifyEnrollmentConfig(final boolean modifyEnrollmentConfig)
    {
        this.modifyEnrollmentConfig = modifyEnrollmentConfig;
    }


    public List<SelectItem> getDeviceOwnerSelect()
    {
        return deviceOwnerSelect;
    }


    public void setDeviceOwnerSelect(final List<SelectItem> deviceOwnerSelect)
    {
        this.deviceOwnerSelect = deviceOwnerSelect;
    }


    public List<SelectItem> getDeviceGroupSelect()
    {
        return deviceGroupSelect;
    }


    public void setDeviceGroupSelect(final List<SelectItem> deviceGroupSelect)
    {
        this.deviceGroupSelect = deviceGroupSelect;
    }


    public List<SelectItem> getEnrollmentPackageSelect()
    {
        return enrollmentPackageSelect;
    }


    public void setEnrollmentPackageSelect(final List<SelectItem> enrollmentPackageSelect)
    {
        this.enrollmentPackageSelect = enrollmentPackageSelect;
    }


    public List<SelectItem> getTermsOfUseSelect()
    {
        return termsOfUseSelect;
    }


    public void setTermsOfUseSelect(final List<SelectItem> termsOfUseSelect)
    {
        this.termsOfUseSelect = termsOfUseSelect;
    }


    public List<SelectItem> getPostInstallSelect()
    {
        return postInstallSelect;
    }


    public void setPostInstallSelect(final List<SelectItem> postInstallSelect)
    {
        this.postInstallSelect = postInstallSelect;
    }


    public Long getSelectedDeviceGroup()
    {
        return selectedDeviceGroup;
    }


    public void setSelectedDeviceGroup(final Long selectedDeviceGroup)
    {
        this.selectedDeviceGroup = selectedDeviceGroup;
    }


    public Long getSelectedEnrollmentPackage()
    {
        return selectedEnrollmentPackage;
    }


    public void setSelectedEnrollmentPackage(final Long selectedEnrollmentPackage)
    {
        this.selectedEnrollmentPackage = selectedEnrollmentPackage;
    }


    public Long getSelectedTermsOfUse()
    {
        return selectedTermsOfUse;
    }


    public void setSelectedTermsOfUse(final Long selectedTermsOfUse)
    {
        this.selectedTermsOfUse = selectedTermsOfUse;
    }


    public Long getSelectedPostIstall()
    {
        return selectedPostIstall;
    }


    public void setSelectedPostIstall(final Long selectedPostIstall)
    {
        this.selectedPostIstall = selectedPostIstall;
    }


    public boolean isShowUserGroupDeleteDialog()
    {
        return showUserGroupDeleteDialog;
    }


    public void setShowUserGroupDeleteDialog(final boolean showUserGroupDeleteDialog)
    {
        this.showUserGroupDeleteDialog = showUserGroupDeleteDialog;
    }


    public boolean isShowExternalUserGroupDialog()
    {
        return showExternalUserGroupDialog;
    }


    public void setShowExternalUserGroupDialog(final boolean showExternalUserGroupDialog)
    {
        this.showExternalUserGroupDialog = showExternalUserGroupDialog;
    }


    public List<SelectItem> getInternalUserGroupsSelect()
    {
        return internalUserGroupsSelect;
    }


    public void setInternalUserGroupsSelect(final List<SelectItem> internalUserGroupsSelect)
    {
        this.internalUserGroupsSelect = internalUserGroupsSelect;
    }


    public List<String> getSelectedActions()
    {
        return selectedActions;
    }


    public void setSelectedActions(final List<String> selectedActions)
    {
        this.selectedActions = selectedActions;
    }


    public String getTmpEnrollmentConfigName()
    {
        return tmpEnrollmentConfigName;
    }


    public void setTmpEnrollmentConfigName(final String tmpEnrollmentConfigName)
    {
        this.tmpEnrollmentConfigName = tmpEnrollmentConfigName;
    }


    /**
     * Positions in this list are the indices that onEnrollmentConfigShow and
     * onEnrollmentConfigDelete expect.
     */
    public List<SspEnrollmentConfiguration> getEnrollmenConfigurations()
    {
        return enrollmenConfigurations;
    }


    public void setEnrollmenConfigurations(final List<SspEnrollmentConfiguration> enrollmenConfigurations)
    {
        this.enrollmenConfigurations = enrollmenConfigurations;
    }


    /**
     * Returns the live list that the apply and delete handlers change, and that
     * prepareSaveInternal merges into the config.
     */
    public List<InternalUserGroup> getInternalUserGroupsSelected()
    {
        return internalUserGroupsSelected;
    }


    public void setInternalUserGroupsSelected(final List<InternalUserGroup> internalUserGroupsSelected)
    {
        this.internalUserGroupsSelected = internalUserGroupsSelected;
    }


    public List<String> getExternalUserGroups()
    {
        return externalUserGroups;
    }


    public void setExternalUserGroups(final List<String> externalUserGroups)
    {
        this.externalUserGroups = externalUserGroups;
    }


    /**
     * Null unless cloud groups are the active kind, because initData creates only the active
     * kind's list.
     */
    public List<CloudUserGroupData> getCloudUserGroups()
    {
        return cloudUserGroups;
    }


    public void setCloudUserGroups(final List<CloudUserGroupData> cloudUserGroups)
    {
        this.cloudUserGroups = cloudUserGroups;
    }


    public Long getTmpInternalUserGroupId()
    {
        return tmpInternalUserGroupId;
    }


    public void setTmpInternalUserGroupId(final Long tmpInternalUserGroupId)
    {
        this.tmpInternalUserGroupId = tmpInternalUserGroupId;
    }


    public boolean isShowInternalUserGroupDialog()
    {
        return showInternalUserGroupDialog;
    }


    public void setShowInternalUserGroupDialog(final boolean showInternalUserGroupDialog)
    {
        this.showInternalUserGroupDialog = showInternalUserGroupDialog;
    }


    public String getUserGroupToDelete()
    {
        return userGroupToDelete;
    }


    public void setUserGroupToDelete(final String userGroupToDelete)
    {
        this.userGroupToDelete = userGroupToDelete;
    }


    public String getTmpExternalUserGroup()
    {
        return tmpExternalUserGroup;
    }


    public void setTmpExternalUserGroup(final String tmpExternalUserGroup)
    {
        this.tmpExternalUserGroup = tmpExternalUserGroup;
    }


    public String getTmpCloudUserGroupUuid()
    {
        return tmpCloudUserGroupUuid;
    }


    public void setTmpCloudUserGroupUuid(final String tmpCloudUserGroupUuid)
    {
        this.tmpCloudUserGroupUuid = tmpCloudUserGroupUuid;
    }


    public String getTmpCloudUserGroupName()
    {
        return tmpCloudUserGroupName;
    }


    public void setTmpCloudUserGroupName(final String tmpCloudUserGroupName)
    {
        this.tmpCloudUserGroupName = tmpCloudUserGroupName;
    }


    public boolean isShowCloudUserGroupDialog()
    {
        return showCloudUserGroupDialog;
    }


    public void setShowCloudUserGroupDialog(final boolean showCloudUserGroupDialog)
    {
        this.showCloudUserGroupDialog = showCloudUserGroupDialog;
    }


    public List<SelectItem> getNumberOfAllowedDevicesSelect()
    {
        return numberOfAllowedDevicesSelect;
    }


    public void setNumberOfAllowedDevicesSelect(final List<SelectItem> numberOfAllowedDevicesSelect)
    {
        this.numberOfAllowedDevicesSelect = numberOfAllowedDevicesSelect;
    }


    public List<SelectItem> getActionsSelect()
    {
        return actionsSelect;
    }


    public void setActionsSelect(final List<SelectItem> actionsSelect)
    {
        this.actionsSelect = actionsSelect;
    }


    /**
     * Null until a save gets past checkSave and validateSave. After that it is empty unless the
     * DAO reported duplicate groups.
     */
    public List<String> getAlreadyUsedGroupsError()
    {
        return alreadyUsedGroupsError;
    }


    public void setAlreadyUsedGroupsError(final List<String> alreadyUsedGroupsError)
    {
        this.alreadyUsedGroupsError = alreadyUsedGroupsError;
    }


    public boolean isShowAzureUserGroupDialog() {
        return showAzureUserGroupDialog;
    }

    public void setShowAzureUserGroupDialog(boolean showAzureUserGroupDialog) {
        this.showAzureUserGroupDialog = showAzureUserGroupDialog;
    }

    public List<String> getAzureUserGroups() {
        return azureUserGroups;
    }

    public void setAzureUserGroups(List<String> azureUserGroups) {
        this.azureUserGroups = azureUserGroups;
    }

    public String getTmpAzureUserGroup() {
        return tmpAzureUserGroup;
    }

    public void setTmpAzureUserGroup(String tmpAzureUserGroup) {
        this.tmpAzureUserGroup = tmpAzureUserGroup;
    }

    /**
     * Stays null when init returned early through one of its redirect paths, because
     * calculatePageTitle never ran.
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}

/*
 * Backs a JSF page that shows, edits or creates one compliance criteria set and keeps its state
 * for the life of the view. On construction, init fills the dropdown lists through initSelectables
 * and reads the customer's feature flags. It then picks create, edit or show mode from request
 * parameters and the session id, checks rights, loads or creates the set and wraps it in a
 * per-platform container. The page binds to that container and to the selected app reputation ids.
 * onSave turns those ids back into entities, rebuilds the set from the container and saves it.
 */
package com.dalvavio.mobilecontrol.server.adminui.compliance;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet_;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MandatoryBlacklistAppInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.appreputation.AppReputationService;
import com.dalvavio.mobilecontrol.server.session.service.compliance.ComplianceCriteriaSetService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Manager for compliance criteria set show / edit page.
 * Processes only single compliance criteria set.
 * 
 */
@Named("complianceCriteriaSetModelManager")
@ViewScoped
public class ComplianceCriteriaSetModelManager implements Serializable, PageTitle
{
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -1403376079704152214L;

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ComplianceCriteriaSetModelManager.class);

    /**
     * Request parameters that init reads to choose the mode: the create flag, the template name
     * and the edit flag.
     */
    @Inject
    private SessionParams                       params;

    /**
     * Session state. It supplies the id of the set to show, the current customer id and the
     * logged-in user name that onSave passes to the service.
     */
    @Inject
    private SessionInformation                  sessionInfo;

    /**
     * Passed together with the customer to CustomerUtils.isNac when init decides nacAvailable.
     */
    @Inject
    private MdmSystemConfiguration              mdmSystemConfig;

    /**
     * Manager for compliance criteria set lists.
     */
    @Inject
    private ComplianceCriteriaSetService        complianceCriteriaSetService;

    /**
     * Loads the OS version list of each platform in initSelectables.
     */
    @Inject
    private OsService                           osService;

    /**
     * Scratch list that initSelectables reuses for each platform's OS versions. After init it
     * holds the Windows desktop list, or an empty list if that load failed. Later code reads only
     * the select item lists built from it.
     */
    private List<Os>                            oss;

    /**
     * Manager for customer lists.
     */
    @Inject
    private CustomerService                     customerService;

    /**
     * Current customer, loaded once in init. Its flags decide feature availability in init and the
     * three options that onSave passes to createComplianceCriteriaSet.
     */
    private Customer                            customer;

    /**
     * Service to provide TaskBundles
     */
    @Inject
    private TaskBundleService                   taskBundleService;

    /**
     * Lists app reputations per platform for the dropdowns. In onSave it also resolves each
     * selected id back to an entity.
     */
    @Inject
    private AppReputationService                appReputationService;

    /**
     * Global system properties model manager.
     */
    @Inject
    private SystemProperties                    systemProperties;

    /**
     * Currently logged in user.
     */
    @Inject
    private UserBean                            userBean;

    /**
     * Contains a compliance criteria set which is displayed or going to be saved.
     */
    private ComplianceCriteriaSet               complianceCriteriaSet;

    /**
     * Temporary container that contains a compliance criteria set for every platform. Only one of these sets will be
     * displayed, but all must be filled with data because every set could be changed via copy operations.
     */
    private ComplianceCriteriaSetContainer      tmpCriteriaSetContainer;

    /**
     * Supplies the localized page title that init picks from editMode.
     */
    @Inject
    private FacesContextService                 facesContextService;

    /**
     * Value for rendered attribute of editable form elements.
     */
    boolean                                     editMode;

    /**
     * Path to the site, which has to be displayed.
     */
    String                                      currentPage;

    /**
     * Select items for enable / disable dropdown fields.
     */
    private List<SelectItem>                    enableDisableSelectItems;

    /**
     * Select items for sync gap dropdown.
     */
    private List<SelectItem>                    syncGapSelectItems;

    /**
     * Select items for scan gap dropdown.
     */
    private List<SelectItem>                    scanGapSelectItems;

    /**
     * Select items for Android OS version dropdowns.
     */
    private List<SelectItem>                    androidOsSelectItems;

    /**
     * Select items for Chrome OS version dropdowns. getLabelForChromeVersion also searches this
     * list.
     */
    private List<SelectItem>                    chromeOsSelectItems;

    /**
     * Select items for iOS OS version dropdowns.
     */
    private List<SelectItem>                    iosOsSelectItems;

    /**
     * Select items for macOS version dropdowns. getLabelForMacOsVersion also searches this list.
     */
    private List<SelectItem>                    macOsOsSelectItems;

    /**
     * Select items for iOS mandatory os update dropdowns.
     */
    private List<SelectItem>                    iosMandatoryOsUpdateSelectItems;

    /**
     * Select items for Windows Phone OS version dropdowns.
     */
    private List<SelectItem>                    winPhoneOsSelectItems;

    /**
     * Select items for Windows Desktop OS version dropdowns.
     */
    private List<SelectItem>                    winDesktopOsSelectItems;

    /**
     * Select items for report health dropdowns.
     */
    private List<SelectItem>                    reportHealthSelectItems;

    /**
     * Select items for app list mode dropdowns.
     */
    private List<SelectItem>                    appListModeSelectItems;

    /**
     * Select items for android task bundle list
     */
    private List<SelectItem>                    taskBundlesAndroid;

    /**
     * Select items for chrome task bundle list
     */
    private List<SelectItem>                    taskBundlesChrome;

    /**
     * Select items for ios task bundle list
     */
    private List<SelectItem>                    taskBundlesIOS;

    /**
     * Select items for macOs task bundle list
     */
    private List<SelectItem>                    taskBundlesMacOs;

    /**
     * Select items for windows task bundle list
     */
    private List<SelectItem>                    taskBundlesWindowsDesktop;

    /**
     * List to resolve TaskBundleId to Task bundle name.
     */
    private Map<String, String>                 mapTaskBundles;

    /**
     * List for android blacklist and mandatory app reputation
     */
    private List<SelectItem>                    appReputationsAndroid;

    /**
     * List for chrome blacklist and mandatory app reputation
     */
    private List<SelectItem>                    appReputationsChrome;

    /**
     * List for ios blacklist and mandatory app reputation
     */
    private List<SelectItem>                    appReputationsIos;

    /**
     * List for macOs blacklist and mandatory app reputation
     */

    private List<SelectItem>                    appReputationsMacOs;
    /**
     * List for windows desktop mandatory app reputation
     */
    private List<SelectItem>                    appReputationsWinDesktop;

    /**
     * Selected blacklist app reputation for android
     */
    private Long                                blackWhiteListAppReputationSelectedAndroid;

    /**
     * Selected blacklist app reputation for chrome
     */
    private Long                                blackWhiteListAppReputationSelectedChrome;

    /**
     * Selected blacklist app reputation for ios
     */
    private Long                                blackWhiteListAppReputationSelectedIos;

    /**
     * Selected blacklist app reputation for macos
     */
    private Long                                blackWhiteListAppReputationSelectedMacOs;

    /**
     * Selected mandatory app reputation for android
     */
    private Long                                mandatoryAppReputationSelectedAndroid;

    /**
     * Selected mandatory app reputation for chrome
     */
    private Long                                mandatoryAppReputationSelectedChrome;

    /**
     * Selected mandatory app reputation for ios
     */
    private Long                                mandatoryAppReputationSelectedIos;

    /**
     * Selected mandatory app reputation for macos
     */
    private Long                                mandatoryAppReputationSelectedMacOs;

    /**
     * Selected mandatory app reputation for windows desktop
     */
    private Long                                mandatoryAppReputationSelectedWinDesktop;

    /**
     * Indicates, if Container is activated for current customer, depending on customer properties
     */
    private boolean                             containerActiveForCustomer = false;

    /**
     * Customer has activated ActiveSync technology.
     */
    private boolean                             easAvailable;

    /**
     * Customer has activated NAC technology.
     */
    private boolean                             nacAvailable;

    /**
     * True only when the customer has AFW configured and is not limited to SM-Sec only. It adds a
     * column in getAndroidSecondColSpan and is set only in init or through its setter.
     */
    private boolean                             afwAvailable;

    /**
     * Global system über mode boolean.
     */
    protected boolean                           isCentral;

    /**
     * True if the current compliance criteria set is newly to create.
     */
    private boolean                             newComplianceCriteriaSet;

    /**
     * Selectable android highlight modes to choose for dropdown
     */
    private List<SelectItem>                    androidSelectableHighlightModes;

    /**
     * android highlight modes selected in dropdown
     */
    private ComplianceHighlightMode             androidSelectedHighlightMode;

    /**
     * Selectable ios highlight modes to choose for dropdown
     */
    private List<SelectItem>                    iosSelectableHighlightModes;

    /**
     * ios highlight modes selected in dropdown
     */
    private ComplianceHighlightMode             iosSelectedHighlightMode;
    
    /**
     * title for the page title in the header
     */
    private String pageTitle;

    /**
     * OS-specific tab index switcher
     */
    protected TabCalculator<ComplianceCriteriaTab> tabCalculator;

    /**
     * Runs once after injection, before the page is rendered. The dropdown lists are built first,
     * before the mode is known, so they exist even when init later returns early. Create mode
     * needs COMPLIANCECRITERIASET_CREATE. Otherwise a set id in the session is required, and the
     * edit flag decides whether UPDATE or SHOW rights are needed. A failed check adds an error
     * message, navigates to the list page and returns, leaving the set, the container and the page
     * title null.
     */
    @PostConstruct
    public void init()
    {
        // Logged at debug level only, so it appears just when debug logging is enabled for this
        // class.
        LOGGER.debug("init()");

        // read session parameter
        final Long id = sessionInfo.getComplianceCriteriaSetId();

        // initiate all dialog selectables
        initSelectables();

        // Loads the current customer by the session's customer id and asks for customerProperties
        // to be fetched with it. The flags below and the save in onSave both use this one
        // instance.
        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);

        // EAS availability comes from the user bean. The other three flags are computed from the
        // customer.
        easAvailable = userBean.isEasAvailable();
        // Both conditions must hold. For example, a customer with AFW configured but limited to
        // SM-Sec only gets false.
        afwAvailable = CustomerUtils.isAfwConfigured(customer) && !CustomerUtils.isSmSecOnly(customer);
        nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig);
        // Container availability also depends on whether this is a central backend, a value read
        // from system properties.
        containerActiveForCustomer = CustomerUtils.isAnyContainerAvailable(customer,
        		systemProperties.isCentralBackend());

        // Must be assigned before the containers are built below, because each container
        // constructor receives it. getChromeSecondColSpan also counts it.
        isCentral = systemProperties.isCentralUI();

        // first check for create mode
        if (params.getParamAsBoolean("smc_param_createNew"))
        {
            // in create mode, the user must have "create" rights.
            if (!SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_CREATE", true))
            {
                // Create mode without create rights. The method leaves before any set is built, so
                // complianceCriteriaSet stays null and redirectIfDeleted reports the list page.
                LOGGER.error("user has insufficient rights. could not start compliance criteria set creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
                return;
            }

            // retrieve the value of the compliance template to create the correct new compliance criteria set;
            final String complianceTemplate = params.getAsStringParam("smc_param_complianceTemplate");

            // Picks the template. 'hipaa' and 'pci' get their preset sets, and any other value,
            // including a missing one, gets the default set. For example, 'pci' calls createPci,
            // while 'gdpr' or null falls through to createDefault.
            try
            {
                // create a new compliance criteria set with reasonable data.
                if ("hipaa".equals(complianceTemplate))
                {
                    complianceCriteriaSet = complianceCriteriaSetService.createHipaa(customer);
                }
                else if ("pci".equals(complianceTemplate))
                {
                    complianceCriteriaSet = complianceCriteriaSetService.createPci(customer);
                }
                else
                {
                    // Only the default template has its name blanked. The hipaa and pci sets keep
                    // whatever name the service gave them, so the user starts from that name.
                    complianceCriteriaSet = complianceCriteriaSetService.createDefault(customer);
                    
                    //ensure that we are not using the same name for the new created compliance criteria set
                    complianceCriteriaSet.setName("");
                }

                // Every template, preset or default, starts with an empty description.
                complianceCriteriaSet.setDescription("");

                // The container is built from the new, not yet saved set. Each platform's data
                // comes from this one set.
                tmpCriteriaSetContainer = new ComplianceCriteriaSetContainer(complianceCriteriaSet, isCentral);

            }
            catch (Exception e)
            {
                // When creation fails the container stays null, so the app reputation seeding
                // below is skipped.
                LOGGER.error("could not create compliance criteria set", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

                // redirect to compliance criteria set list page
                Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
            }

            // Create mode is always editable, whatever the edit parameter says. This assignment
            // also runs after the catch above.
            editMode = true;

            // this is a new compliance criteria set
            newComplianceCriteriaSet = true;

            // from now on the show is the same as the edit page
        }
        else
        {
            // Without the create flag, the session must carry the id of an existing set.
            if (id == null)
            {
                // reject request if the intension is not clear
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                // The same error message and redirect are used as for missing rights, so the user
                // cannot tell the two cases apart from the message.
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                // redirect to compliance criteria set list page
                Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
                return;
            }

            // now the user must have the right to update a compliance criteria set
            editMode = params.getParamAsBoolean("smc_param_editMode");
            // Edit needs update rights. A show request is checked separately below, so each
            // request needs exactly one of the two rights.
            if (editMode && !SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE", true))
            {
                LOGGER.error("user has insufficient rights. could not start compliance criteria set edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // redirect to compliance criteria set list page
                Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
                // Returning here leaves editMode true while the set and container stay null.
                return;

            }

            // or read rights, if not requested in edit mode
            if (!editMode && !SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_SHOW", true))
            {
                LOGGER.error("user has insufficient rights. could not start compliance criteria set show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // redirect to compliance criteria set list page
                Utilities.navigateToPage("/content/compliance/listComplianceCriteriaSets.xhtml");
                // A show request without show rights ends the same way as the edit case: message,
                // redirect and early return.
                return;
            }

            try
            {
                // Loads the set by id and asks the service to fetch its criteria and both device
                // group collections with it. The boolean argument is passed through as given.
                complianceCriteriaSet = complianceCriteriaSetService.get(id, true, ComplianceCriteriaSet_.complianceCriterias,
                        ComplianceCriteriaSet_.employeeDeviceGroups, ComplianceCriteriaSet_.corporateDeviceGroups);
                tmpCriteriaSetContainer = new ComplianceCriteriaSetContainer(complianceCriteriaSet, isCentral);
            }
            catch (Exception e)
            {
                // A failed load leaves complianceCriteriaSet null, which redirectIfDeleted turns
                // into a redirect to the list page. If the load itself threw, the container also
                // stays null and the seeding below is skipped.
                LOGGER.error("could not find compliance criteria set with id " + id, e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                complianceCriteriaSet = null;
            }
            // Set only after a successful rights check, so a later checkSave asks for update
            // rather than create rights.
            newComplianceCriteriaSet = false;
        }

        // container is missing if loading or creating the compliance criteria set failed
        if (tmpCriteriaSetContainer != null)
        {
            // Seeds the dropdown selections from the container. Each non-null app list or
            // mandatory app reputation supplies its reputation id, and a null one leaves the field
            // null. onSave does the reverse mapping.
            if (tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().getAppList() != null)
            {
                blackWhiteListAppReputationSelectedAndroid = tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet()
                        .getAppList().getAppReputationId();
            }
            if (tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().getMandatoryAppReputation() != null)
            {
                mandatoryAppReputationSelectedAndroid = tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet()
                        .getMandatoryAppReputation().getAppReputationId();
            }

            // Chrome has both an app list and a mandatory reputation, like Android.
            if (tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().getAppList() != null)
            {
                blackWhiteListAppReputationSelectedChrome = tmpCriteriaSetContainer.getChromeComplianceCriteriaSet()
                        .getAppList().getAppReputationId();
            }
            if (tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().getMandatoryAppReputation() != null)
            {
                mandatoryAppReputationSelectedChrome = tmpCriteriaSetContainer.getChromeComplianceCriteriaSet()
                        .getMandatoryAppReputation().getAppReputationId();
            }

            // The iOS and macOS entries are seeded in interleaved order. Order has no effect,
            // because each assignment reads a separate entry of the container.
            if (tmpCriteriaSetContainer.getIosComplianceCriteriaSet().getAppList() != null)
            {
                blackWhiteListAppReputationSelectedIos = tmpCriteriaSetContainer.getIosComplianceCriteriaSet().getAppList()
                        .getAppReputationId();
            }

            // The macOS app list is read from the macOS set of the container, separately from iOS.
            if (tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().getAppList() != null)
            {
                blackWhiteListAppReputationSelectedMacOs = tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet()
                        .getAppList().getAppReputationId();
            }

            if (tmpCriteriaSetContainer.getIosComplianceCriteriaSet().getMandatoryAppReputation() != null)
            {
                mandatoryAppReputationSelectedIos = tmpCriteriaSetContainer.getIosComplianceCriteriaSet()
                        .getMandatoryAppReputation().getAppReputationId();
            }
            if (tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().getMandatoryAppReputation() != null)
            {
                mandatoryAppReputationSelectedMacOs = tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet()
                        .getMandatoryAppReputation().getAppReputationId();
            }

            // Windows desktop has only a mandatory app reputation. There is no app list selection
            // for it on this page.
            if (tmpCriteriaSetContainer.getWinDesktopComplianceCriteriaSet().getMandatoryAppReputation() != null)
            {
                mandatoryAppReputationSelectedWinDesktop = tmpCriteriaSetContainer.getWinDesktopComplianceCriteriaSet()
                        .getMandatoryAppReputation().getAppReputationId();
            }
        }
        
        //set page title for header
        currentPage = "/content/compliance/showComplianceCriteriaSet.xhtml";
        // The title is fixed here from editMode. A later switch through onSwitchToEditMode does
        // not change it, so a page opened in show mode keeps the show caption.
        pageTitle = editMode ?
              facesContextService.getLocalizedMessage("compliance_settings_editCompliance_caption")
              :  facesContextService.getLocalizedMessage("compliance_settings_showCompliance_caption");
    }

    /**
     * Returns the list page path when no set is held. That happens when creation, loading or a
     * rights check failed, or after onCancel. Otherwise it returns the empty string.
     */
    public String redirectIfDeleted()
    {
        if (complianceCriteriaSet == null)
        {
            // The plain path is returned, without the faces-redirect parameter that the action
            // methods append.
            return "/content/compliance/listComplianceCriteriaSets.xhtml";
        }
        else
        {
            return "";
        }
    }

    /**
     * Creates the lists for selectables.
     */
    void initSelectables()
    {
        // Builds every dropdown list. Each OS and app reputation load has its own try block, so a
        // database error on one platform logs, adds a generic error message and leaves that list
        // empty while the others still load.
        LOGGER.debug("initSelectables()");

        // load task bundle list
        try
        {
            // The five task bundle lists share one try block. If a query fails partway, the later
            // platforms' lists stay empty, without even the none entry.
            taskBundlesAndroid = new ArrayList<SelectItem>();
            taskBundlesChrome = new ArrayList<SelectItem>();
            taskBundlesIOS = new ArrayList<SelectItem>();
            taskBundlesMacOs = new ArrayList<SelectItem>();
            taskBundlesWindowsDesktop = new ArrayList<SelectItem>();

            // show none value
            String noTaskBundleSelectionString = Utilities.getLocalizedMessage("general_none");
            // Name lookup for getTaskBundleNameById, keyed by the managed object id as a string.
            // It collects bundles of all platforms, and a bundle returned for several platforms
            // only overwrites its own entry.
            mapTaskBundles = new HashMap<String, String>();

            // Each platform list starts with an entry whose value is null, labelled with the
            // localized 'none', so choosing no task bundle is possible.
            taskBundlesAndroid.add(new SelectItem(null, noTaskBundleSelectionString));
            // Each bundle becomes an item whose value is its managed object id. Double quotes in
            // the label become two single quotes, so say "hi" becomes say ''hi''. The item has no
            // description, is enabled and has escaping on. The map keeps the unchanged name.
            for (final TaskBundle taskBundle : taskBundleService.listForCompliance(OsPlatform.android, true))
            {
                // add task bundle with managed object id as value
                taskBundlesAndroid.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(
                        taskBundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(String.valueOf(taskBundle.getManagedObjectId()), taskBundle.getName());
            }

            // Chrome follows the same steps as Android: none entry, bundles from
            // listForCompliance, and map entries.
            taskBundlesChrome.add(new SelectItem(null, noTaskBundleSelectionString));
            for (final TaskBundle taskBundle : taskBundleService.listForCompliance(OsPlatform.chrome, true))
            {
                // add task bundle with managed object id as value
                taskBundlesChrome.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(
                        taskBundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(String.valueOf(taskBundle.getManagedObjectId()), taskBundle.getName());
            }

            // iOS bundles, same steps. The list field's name uses IOS in capitals, which the
            // getter and setter mirror.
            taskBundlesIOS.add(new SelectItem(null, noTaskBundleSelectionString));
            for (final TaskBundle taskBundle : taskBundleService.listForCompliance(OsPlatform.ios, true))
            {
                // add task bundle with managed object id as value
                taskBundlesIOS.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle
                        .getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(String.valueOf(taskBundle.getManagedObjectId()), taskBundle.getName());
            }

            // macOS bundles, same steps.
            taskBundlesMacOs.add(new SelectItem(null, noTaskBundleSelectionString));
            for (final TaskBundle taskBundle : taskBundleService.listForCompliance(OsPlatform.macos, true))
            {
                // add task bundle with managed object id as value
                taskBundlesMacOs.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(taskBundle
                        .getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(String.valueOf(taskBundle.getManagedObjectId()), taskBundle.getName());
            }

            // Windows desktop bundles, same steps. This is the last query in the shared try block.
            taskBundlesWindowsDesktop.add(new SelectItem(null, noTaskBundleSelectionString));
            for (final TaskBundle taskBundle : taskBundleService.listForCompliance(OsPlatform.windowsdesktop, true))
            {
                // add task bundle with managed object id as value
                taskBundlesWindowsDesktop.add(new SelectItem(taskBundle.getManagedObjectId(), StringUtils.replace(
                        taskBundle.getName(), "\"", "''"), null, false, true));
                mapTaskBundles.put(String.valueOf(taskBundle.getManagedObjectId()), taskBundle.getName());
            }

        }
        catch (PersistenceOperationException poe)
        {
            // Logs the user from the session and the exception message at error level. The full
            // stack trace goes only to debug level on the next line.
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load task bundle list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        // Load android os list
        try
        {
            // Each OS platform follows the same steps. The service lists its versions, a database
            // error falls back to an empty list, and Utilities.generateOsVersionSelectItems
            // converts the result. The oss field is overwritten each time.
            oss = osService.list(OsPlatform.android);
        }
        catch (PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load android os list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // The empty fallback keeps generateOsVersionSelectItems from being called with the
            // previous platform's list or with null.
            oss = new ArrayList<>();
        }

        // convert to select items
        androidOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // Load chrome os list
        try
        {
            // Chrome versions, same load and fallback steps.
            oss = osService.list(OsPlatform.chrome);
        }
        catch (PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load chrome os list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            oss = new ArrayList<>();
        }

        // convert to select items
        chromeOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // Load ios os list
        try
        {
            // iOS versions, same load and fallback steps.
            oss = osService.list(OsPlatform.ios);
        }
        catch (final PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load ios os list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            oss = new ArrayList<Os>();
        }

        // convert to select items
        iosOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // Load macOs list
        try
        {
            // macOS versions, same load and fallback steps.
            oss = osService.list(OsPlatform.macos);
        }
        catch (final PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load ios os list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error",
                    poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            oss = new ArrayList<Os>();
        }

        // convert to select items
        macOsOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // Load windows phone os list
        try
        {
            // Windows phone versions are loaded for the version dropdown and label lookup,
            // although this bean builds no Windows phone task bundle or app reputation list.
            oss = osService.list(OsPlatform.windowsphone);
        }
        catch (PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load winphone os list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            oss = new ArrayList<>();
        }

        // convert to select items
        winPhoneOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // Load windows desktop os list
        try
        {
            // Windows desktop versions are the last load, so oss ends up holding this list.
            oss = osService.list(OsPlatform.windowsdesktop);
        }
        catch (PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load windesktop os list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            oss = new ArrayList<>();
        }

        // convert to select items
        winDesktopOsSelectItems = Utilities.generateOsVersionSelectItems(oss);

        // generate mandatory os update dropdown
        iosMandatoryOsUpdateSelectItems = new ArrayList<>();
        // The value strings stay the same in every locale and only the labels are translated. A
        // value changed here would therefore no longer match values chosen before the change.
        iosMandatoryOsUpdateSelectItems.add(new SelectItem("None", Utilities
                .getLocalizedMessage("ios_mandatory_os_update_none")));
        iosMandatoryOsUpdateSelectItems.add(new SelectItem("Latest available update", Utilities
                .getLocalizedMessage("ios_mandatory_os_update_latest")));
        iosMandatoryOsUpdateSelectItems.add(new SelectItem("Latest required update", Utilities
                .getLocalizedMessage("ios_mandatory_os_update_critical")));

        // boolean dropdown selectable
        enableDisableSelectItems = new ArrayList<>();
        // Yes comes first, then no. The item values are whatever BooleanParser.parseStringNumber
        // returns for true and for false.
        enableDisableSelectItems.add(new SelectItem(BooleanParser.parseStringNumber(true), Utilities
                .getLocalizedMessage("general_yes")));
        enableDisableSelectItems.add(new SelectItem(BooleanParser.parseStringNumber(false), Utilities
                .getLocalizedMessage("general_no")));

        // create sync gap selectables
        syncGapSelectItems = new ArrayList<>();
        // Sync gap values are the string forms of the ComplianceCriteriaSetTools constants, listed
        // from none up to four weeks.
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_NONE.toString(), Utilities
                .getLocalizedMessage("general_interval_none")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_6HOURS.toString(), Utilities
                .getLocalizedMessage("general_interval_6hours")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_12HOURS.toString(), Utilities
                .getLocalizedMessage("general_interval_12hours")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_1DAY.toString(), Utilities
                .getLocalizedMessage("general_interval_1day")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_3DAYS.toString(), Utilities
                .getLocalizedMessage("general_interval_3days")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_1WEEK.toString(), Utilities
                .getLocalizedMessage("general_interval_1week")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_2WEEKS.toString(), Utilities
                .getLocalizedMessage("general_interval_2weeks")));
        syncGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SYNC_GAP_4WEEKS.toString(), Utilities
                .getLocalizedMessage("general_interval_4weeks")));

        // create jailbreak scan gap selectables
        scanGapSelectItems = new ArrayList<>();
        // Scan gap uses its own constants. It has a two-day step that sync gap lacks and stops at
        // three days, with no weekly steps.
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_NONE.toString(), Utilities
                .getLocalizedMessage("general_interval_none")));
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_6HOURS.toString(), Utilities
                .getLocalizedMessage("general_interval_6hours")));
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_12HOURS.toString(), Utilities
                .getLocalizedMessage("general_interval_12hours")));
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_1DAY.toString(), Utilities
                .getLocalizedMessage("general_interval_1day")));
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_2DAYS.toString(), Utilities
                .getLocalizedMessage("general_interval_2days")));
        scanGapSelectItems.add(new SelectItem(ComplianceCriteriaSetTools.SCAN_GAP_3DAYS.toString(), Utilities
                .getLocalizedMessage("general_interval_3days")));

        // create app list mode selectables
        appListModeSelectItems = new ArrayList<>();
        // App list mode values are ComplianceCriteriaType constants themselves, not strings. They
        // choose between the blacklist and the whitelist.
        appListModeSelectItems.add(new SelectItem(ComplianceCriteriaType.general_blacklisted_apps, Utilities
                .getLocalizedMessage("compliance_settings_generalBlacklistedApps")));
        appListModeSelectItems.add(new SelectItem(ComplianceCriteriaType.general_whitelisted_apps, Utilities
                .getLocalizedMessage("compliance_settings_generalWhitelistedApps")));
        
        // Report health items are listed as green, yellow, red, while their values are '0', '2',
        // '1'. The dropdown submits the value string, not the position, so the display order can
        // change without changing meaning.
        reportHealthSelectItems = new ArrayList<SelectItem>();
        reportHealthSelectItems.add(
                new SelectItem("0", Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_green")));
        reportHealthSelectItems.add(new SelectItem("2",
                Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_yellow")));
        reportHealthSelectItems.add(
                new SelectItem("1", Utilities.getLocalizedMessage("compliance_settings_action_reportHealth_red")));

        // Each app reputation platform uses the same load, fallback and convert steps as the OS
        // lists. appReps is the shared scratch variable.
        List<AppReputation> appReps = null;
        // load android app reputations
        try
        {
            appReps = appReputationService.listByPlatform(OsPlatform.android);
        }
        catch (PersistenceOperationException pe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load android app reputation list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", pe.getMessage()));
            LOGGER.error("Stacktrace of caught error", pe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // set list to empty list
            appReps = new ArrayList<>();
        }

        // convert to select items
        appReputationsAndroid = Utilities.generateAppReputationSelectItems(appReps);

        // Either the try or the catch reassigns appReps before it is converted, so this reset does
        // not change which list is used.
        appReps = null;

        // load chrome app reputations
        try
        {
            // Chrome app reputations, same steps.
            appReps = appReputationService.listByPlatform(OsPlatform.chrome);
        }
        catch (PersistenceOperationException pe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load chrome app reputation list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", pe.getMessage()));
            LOGGER.error("Stacktrace of caught error", pe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // set list to empty list
            appReps = new ArrayList<>();
        }

        // convert to select items
        appReputationsChrome = Utilities.generateAppReputationSelectItems(appReps);

        appReps = null;

        // load ios app reputations
        try
        {
            // iOS app reputations, same steps. This catch logs the stack trace at debug level,
            // while the Android and Chrome catches use error level.
            appReps = appReputationService.listByPlatform(OsPlatform.ios);
        }
        catch (final PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load ios app reputation list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // set list to empty list
            appReps = new ArrayList<AppReputation>();
        }

        appReputationsIos = Utilities.generateAppReputationSelectItems(appReps);

        // load macOs app reputations
        try
        {
            // macOS app reputations, same steps.
            appReps = appReputationService.listByPlatform(OsPlatform.macos);
        }
        catch (PersistenceOperationException poe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load macOs app reputation list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // set list to empty list
            appReps = new ArrayList<>();
        }

        // convert to select items
        appReputationsMacOs = Utilities.generateAppReputationSelectItems(appReps);

        // load windows desktop app reputations
        try
        {
            // Windows desktop app reputations, same steps. This list feeds only the mandatory
            // reputation dropdown.
            appReps = appReputationService.listByPlatform(OsPlatform.windowsdesktop);
        }
        catch (PersistenceOperationException pe)
        {
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s",
                    "could not load android app reputation list for " + sessionInfo.obfuscateLoggedInUserName()
                            + " - database error", pe.getMessage()));
            LOGGER.error("Stacktrace of caught error", pe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // set list to empty list
            appReps = new ArrayList<>();
        }

        // convert to select items
        appReputationsWinDesktop = Utilities.generateAppReputationSelectItems(appReps);

        // Both highlight selections start at NONE, so shouldComplianceCriteriaBeHighlighted
        // returns false until the user picks another mode.
        androidSelectedHighlightMode = ComplianceHighlightMode.NONE;
        androidSelectableHighlightModes = new ArrayList<>();

        iosSelectedHighlightMode = ComplianceHighlightMode.NONE;
        iosSelectableHighlightModes = new ArrayList<>();

        // NONE is always the first item of both lists.
        androidSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.NONE, Utilities
                .getLocalizedMessage("compliance_settings_androidHighlightNone")));

        iosSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.NONE, Utilities
                .getLocalizedMessage("compliance_settings_androidHighlightNone")));

        // The optional modes depend on the user bean's availability flags. SMC adds full
        // management for both platforms and user enrollment for iOS, SM-Sec adds SM-Sec only, and
        // the container adds container only.
        if (userBean.isSmcAvailable())
        {
            androidSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.SMC_FULL_MANAGEMENT, Utilities
                    .getLocalizedMessage("compliance_settings_androidHighlightSmcFull")));

            iosSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.SMC_FULL_MANAGEMENT, Utilities
                    .getLocalizedMessage("compliance_settings_iosHighlightSmcFull")));
            iosSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.IOS_USER_ENROLLMENT,
                    Utilities.getLocalizedMessage("compliance_settings_iosHighlightUserEnrollment")));
        }
        // SM-Sec adds the same mode to both platform lists.
        if (userBean.isSmSecAvailable())
        {
            androidSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT,
                    Utilities.getLocalizedMessage("compliance_settings_androidHighlightSmSecOnly")));

            iosSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT,
                    Utilities.getLocalizedMessage("compliance_settings_iosHighlightSmSecOnly")));
        }
        // Container availability adds the container-only mode to both platform lists.
        if (userBean.isDalvavioContainerAvailable())
        {
            androidSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.DALVAVIO_CONTAINER_ONLY_MANAGEMENT,
                    Utilities.getLocalizedMessage("compliance_settings_androidHighlightDalvavioContainerOnly")));

            iosSelectableHighlightModes.add(new SelectItem(ComplianceHighlightMode.DALVAVIO_CONTAINER_ONLY_MANAGEMENT,
                    Utilities.getLocalizedMessage("compliance_settings_iosHighlightDalvavioContainerOnly")));
        }

        // A list with fewer than three items holds NONE and at most one mode, so it is emptied.
        // Example: with only SMC, Android holds NONE and full management (2) and is cleared, while
        // iOS holds NONE, full management and user enrollment (3) and is kept.
        if (androidSelectableHighlightModes.size() < 3)
        {
            androidSelectableHighlightModes.clear();
        }

        if (iosSelectableHighlightModes.size() < 3)
        {
            iosSelectableHighlightModes.clear();
        }
    }

    /**
     * Checks, whether the user has the right to save the current compliance criteria set.
     * 
     * @param methodCallByUi
     *            - True if called by the ui; otherwise the request is rejected when the rights are missing.
     * @return True is user has rights to update or create, otherwise false.
     */
    public boolean checkSave(final boolean methodCallByUi)
    {
        // Saving is allowed only in edit mode. An existing set needs update rights and a new one
        // needs create rights. When the rights are missing and the call does not come from the UI,
        // rejectRequest runs before false is returned.
        boolean status = false;

        // can user save a compliance criteria set?
        if (editMode && !newComplianceCriteriaSet && SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE"))
        {
            // yes, the user has update rights
            status = true;
        }
        else if (editMode && newComplianceCriteriaSet && SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_CREATE"))
        {
            // yes, the user has create rights
            status = true;
        }

        // user has not the right to save a compliance criteria set
        if (!status && !methodCallByUi)
        {
            // Only non-UI callers such as onSave trigger the rejection. A UI call simply gets
            // false.
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Saves the current compliance criteria set, if the current user has the rights to do so.
     * 
     * @return "/content/compliance/listComplianceCriteriaSets.xhtml" on success.
     */
    public String onSave()
    {
        // Checks rights, then maps each selected reputation id to an entity on the matching
        // platform set of the container. It rebuilds the set from the container with the
        // customer's container, SM-Sec and AFW flags and saves it under the logged-in user name.
        // Each failure type gets its own message and navigation result.
        LOGGER.debug("onSave()");

        // ----------------------------------------------------------
        // check rights
        if (!checkSave(false))
        {
            // Returning the empty string keeps the current view.
            return "";
        }
        // ----------------------------------------------------------
        // Try to save the current compliance criteria set.
        try
        {
            // A null id clears the entry, so deselecting a reputation in the dropdown removes it
            // on save. Each non-null id costs one service lookup.
            if (blackWhiteListAppReputationSelectedAndroid != null)
            {
                tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().setAppList(
                        appReputationService.get(blackWhiteListAppReputationSelectedAndroid));
            }
            else
            {
                tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().setAppList(null);

            }

            // Android mandatory reputation. It uses the same null-clears rule as the app list.
            if (mandatoryAppReputationSelectedAndroid != null)
            {
                tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().setMandatoryAppReputation(
                        appReputationService.get(mandatoryAppReputationSelectedAndroid));
            }
            else
            {
                tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().setMandatoryAppReputation(null);
            }

            // Chrome app list and mandatory reputation follow the Android pattern.
            if (blackWhiteListAppReputationSelectedChrome != null)
            {
                tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().setAppList(
                        appReputationService.get(blackWhiteListAppReputationSelectedChrome));
            }
            else
            {
                tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().setAppList(null);

            }

            if (mandatoryAppReputationSelectedChrome != null)
            {
                tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().setMandatoryAppReputation(
                        appReputationService.get(mandatoryAppReputationSelectedChrome));
            }
            else
            {
                tmpCriteriaSetContainer.getChromeComplianceCriteriaSet().setMandatoryAppReputation(null);
            }

            // iOS and macOS are written in the same interleaved order in which init seeded them.
            // Each setter touches only its own platform set.
            if (blackWhiteListAppReputationSelectedIos != null)
            {
                tmpCriteriaSetContainer.getIosComplianceCriteriaSet().setAppList(
                        appReputationService.get(blackWhiteListAppReputationSelectedIos));
            }
            else
            {
                tmpCriteriaSetContainer.getIosComplianceCriteriaSet().setAppList(null);
            }

            if (blackWhiteListAppReputationSelectedMacOs != null)
            {
                tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().setAppList(
                        appReputationService.get(blackWhiteListAppReputationSelectedMacOs));
            }
            else
            {
                tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().setAppList(null);
            }

            if (mandatoryAppReputationSelectedIos != null)
            {
                tmpCriteriaSetContainer.getIosComplianceCriteriaSet().setMandatoryAppReputation(
                        appReputationService.get(mandatoryAppReputationSelectedIos));
            }
            else
            {
                tmpCriteriaSetContainer.getIosComplianceCriteriaSet().setMandatoryAppReputation(null);
            }

            if (mandatoryAppReputationSelectedMacOs != null)
            {
                tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().setMandatoryAppReputation(
                        appReputationService.get(mandatoryAppReputationSelectedMacOs));
            }
            else
            {
                tmpCriteriaSetContainer.getMacOsComplianceCriteriaSet().setMandatoryAppReputation(null);
            }

            // Windows desktop again has only the mandatory reputation to write back.
            if (mandatoryAppReputationSelectedWinDesktop != null)
            {
                tmpCriteriaSetContainer.getWinDesktopComplianceCriteriaSet().setMandatoryAppReputation(
                        appReputationService.get(mandatoryAppReputationSelectedWinDesktop));
            }
            else
            {
                tmpCriteriaSetContainer.getWinDesktopComplianceCriteriaSet().setMandatoryAppReputation(null);
            }
            // The container builds the set that is saved, so edits made on the per-platform sets
            // reach complianceCriteriaSet only here. The field is replaced by the returned object.
            complianceCriteriaSet = tmpCriteriaSetContainer.createComplianceCriteriaSet(CustomerUtils
                    .isDalvavioContainerAvailable(customer), CustomerUtils.isSmSecAvailable(customer), CustomerUtils
                    .isAfwConfigured(customer));

            // A null id marks a set not yet stored, as in create mode. The check only chooses the
            // log message.
            if (complianceCriteriaSet.getComplianceCriteriaSetId() != null)
            {
                LOGGER.debug("trying to save compliance criteria set with the id "
                        + complianceCriteriaSet.getComplianceCriteriaSetId());
            }
            else
            {
                LOGGER.debug("trying to save new compliance criteria set (" + complianceCriteriaSet.getName() + ")");
            }

            complianceCriteriaSetService.save(complianceCriteriaSet, sessionInfo.getLoggedInUserName());
        }
        catch (ConcurrentModificationException cme)
        {
            // A concurrent change returns a redirect to another page. The other failures return
            // the empty string and keep the user on the form.
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s", "Could not save the compliance criteria set "
                    + complianceCriteriaSet + ". A concurrent modification occured. ", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "/content/compliance/showComplianceCriteriaSetContainer.xhtml?faces-redirect=true";
        }
        catch (NonUniqueException nue)
        {
            // Name clash. The user stays on the form with the name error so the name can be
            // changed and saved again.
            Utilities.addGlobalMessageToContext("compliance_name_already_exists", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s",
                    "could not save compianceCriteriaSet, its name is not unique. ", nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            return "";
        }
        catch (PersistenceOperationException poe)
        {
            // Database errors keep the form open with the general database message.
            Utilities.addGlobalMessageToContext("errordescr_server_database_general_error", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s", "Could not retrieve the compliance criteria set "
                    + complianceCriteriaSet + ". There is something wrong with the database. ", poe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", poe);
            return "";
        }
        catch (MinMaxOsInconsistentException mmoe)
        {
            // Raised when the minimum and maximum OS versions do not fit together. It gets its own
            // message so the user can correct the version dropdowns.
            Utilities.addGlobalMessageToContext("compliance_min_max_os_version_inconsistent", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s", "Could not retrieve the compliance criteria set "
                    + complianceCriteriaSet + ". Min-Max-Os version are inconsistent. ", mmoe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", mmoe);
            return "";
        }
        catch (MandatoryBlacklistAppInconsistentException mbe)
        {
            // Raised when the mandatory and blacklisted app choices conflict. The form stays open
            // with its own message.
            Utilities.addGlobalMessageToContext("compliance_mandatory_blacklisted_app_inconsistent", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s", "could not save compianceCriteriaSet "
                    + complianceCriteriaSet + ", mandatory and blacklisted apps are inconsistent. ", mbe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", mbe);
            return "";
        }
        catch (Exception e)
        {
            // Any other exception thrown in the try block ends here. Only its toString is logged,
            // with no stack trace.
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.info("Could not retrieve the compliance criteria set "
                    + complianceCriteriaSet + ". There is something wrong with the database. " + e);
            return "";
        }

        // Reached only when save returned normally. The faces-redirect parameter makes the browser
        // load the list page anew, which leaves this view.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // navigate to the compliance-criteria-set list page.
        return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";
    }

    /**
     * Resolve task bundle name.
     * 
     * @param managedObjectId A taskbundle by its managed object id.
     * @return the name of the given taskbundle. Return null, if ManagedObjectId is invalid.
     */
    public String getTaskBundleNameById(String managedObjectId)
    {
        // Looks up the name stored by initSelectables. The id must be given in its String.valueOf
        // form, and an unknown id returns null.
        return mapTaskBundles.get(managedObjectId);
    }

    /**
     * Checks, if the current user has the rights to switch to edit mode.
     * 
     * @param methodCallByUi
     *            - True if called by the ui.
     * @return True when the user has edit rights.
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi)
    {
        // Both the update right and not already editing are required, so this is true only in show
        // mode. The methodCallByUi flag is passed through to the rights check.
        return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_UPDATE", methodCallByUi) && !editMode;
    }

    /**
     * Switches to the edit mode.
     * 
     * @return Empty string.
     */
    public String onSwitchToEditMode()
    {
        // Switches to edit mode in place and returns the empty string, so the same view stays open
        // with its loaded data.
        LOGGER.debug("switchToEditMode()");

        // ----------------------------------------------------------
        // check rights
        if (!checkSwitchToEditMode(false))
        {
            return "";
        }
        // ----------------------------------------------------------
        editMode = true;

        return "";
    }

    /**
     * To cancel without saving any changes.
     * 
     * @return The compliance criteria set list page.
     */
    public String onCancel()
    {
        LOGGER.debug("onCancel()");

        // Drops both references before leaving. A later redirectIfDeleted call on this bean would
        // then report the list page.
        tmpCriteriaSetContainer = null;
        complianceCriteriaSet = null;

        return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";
    }

    /**
     * Checks, whether the user has rights to duplicate the current compliance criteria set.
     * 
     * @param methodCallByUi
     *            - True if called by the ui.
     * @return True is user has rights to create and currently not in edit mode, otherwise false.
     */
    public boolean checkDuplicateComplianceCriteriaSet(final boolean methodCallByUi)
    {
        // Allowed only outside edit mode, so onDuplicateComplianceCriteriaSet copies
        // complianceCriteriaSet as loaded, never the container's unsaved edits.
        return SecurityUtilities.hasUserSufficientRights("COMPLIANCECRITERIASET_CREATE", methodCallByUi) && !editMode;
    }

    /**
     * Creates a deep copy of the current compliance criteria set and saves it.
     * 
     * @return The compliance criteria set list page on success, otherwise an empty string.
     */
    public String onDuplicateComplianceCriteriaSet()
    {
        LOGGER.debug("onDuplicateTaskBundle()");

        // ----------------------------------------------------------
        // check rights
        if (!checkDuplicateComplianceCriteriaSet(false))
        {
            return "";
        }
        // ----------------------------------------------------------

        // generate a duplicated compliance criteria set
        try
        {
            // The name of the returned copy is passed as the message parameter, so the user sees
            // the name the service chose for the copy.
            final ComplianceCriteriaSet copied = complianceCriteriaSetService.duplicate(complianceCriteriaSet);
            Utilities.addGlobalMessageToContext("compliance_criteria_set_duplicated",
                    new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);

            // navigate to the compliance-criteria-sets list page.
            return "/content/compliance/listComplianceCriteriaSets.xhtml?faces-redirect=true";
        }
        catch (NonUniqueException nue)
        {
            // name of the copy is not unique
            Utilities.addGlobalMessageToContext("compliance_name_already_exists", FacesMessage.SEVERITY_ERROR);
            // A name clash on the copy keeps the user on the page with the same message that
            // onSave uses.
            ComplianceCriteriaSetModelManager.LOGGER.info(String.format("%s: %s",
                    "could not save compianceCriteriaSet, its name is not unique. ", nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            return "";
        }
        catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            ComplianceCriteriaSetModelManager.LOGGER.error(String.format("%s: %s", "could not duplicate "
                    + complianceCriteriaSet, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            return "";
        }

    }

    /**
     * Returns the style String for the android rules in compliance criteria set eas-locked or nac-quarantined.
     * 
     * @return style string, empty String if type is not set to highlight.
     */
    public String getEasNacLockContainerHighlightStyleAndroid()
    {
        // The white background applies only when the Android managed type is highlighted and the
        // Android mode is SM-Sec only. The managed type is tested, not a single criterion.
        final ComplianceCriteriaType type = tmpCriteriaSetContainer.getAndroidComplianceCriteriaSet().getManagedType();
        if (shouldAndroidComplianceCriteriaBeHighlighted(type)
                && ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT.equals(androidSelectedHighlightMode))
        {
            return "background-color:white;";
        }

        return "";
    }

    /**
     * Returns the style String for the ios rules in compliance criteria set nac-quarantined.
     * 
     * @return style string, empty String if type is not set to highlight.
     */
    public String getNacHighlightStyleIos()
    {
        final ComplianceCriteriaType type = tmpCriteriaSetContainer.getIosComplianceCriteriaSet().getManagedType();
        // For iOS the NAC style also applies in user enrollment mode.
        // getEasLockContainerHighlightStyleIos needs SM-Sec only.
        if (shouldIosComplianceCriteriaBeHighlighted(type)
                && (ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT.equals(iosSelectedHighlightMode) || ComplianceHighlightMode.IOS_USER_ENROLLMENT
                        .equals(iosSelectedHighlightMode)))
        {
            return "background-color:white;";
        }

        return "";
    }

    /**
     * Returns the style String for the ios rules in compliance criteria set eas-locked.
     * 
     * @return style string, empty String if type is not set to highlight.
     */
    public String getEasLockContainerHighlightStyleIos()
    {
        // Reads the iOS managed type from the container, so the container must be present when the
        // page asks for this style.
        final ComplianceCriteriaType type = tmpCriteriaSetContainer.getIosComplianceCriteriaSet().getManagedType();
        if (shouldIosComplianceCriteriaBeHighlighted(type)
                && ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT.equals(iosSelectedHighlightMode))
        {
            return "background-color:white;";
        }

        return "";
    }

    public ComplianceCriteriaSet getComplianceCriteriaSet()
    {
        return complianceCriteriaSet;
    }

    public void setComplianceCriteriaSet(ComplianceCriteriaSet complianceCriteriaSet)
    {
        this.complianceCriteriaSet = complianceCriteriaSet;
    }

    public boolean isEditMode()
    {
        // Reflects the choice made in init and onSwitchToEditMode. No method here sets it back to
        // false.
        return editMode;
    }

    public ComplianceCriteriaSetContainer getTmpCriteriaSetContainer()
    {
        // The page binds through this container. It is null when init could not build it and after
        // onCancel.
        return tmpCriteriaSetContainer;
    }

    public void setTmpCriteriaSetContainer(ComplianceCriteriaSetContainer tmpCriteriaSetContainer)
    {
        this.tmpCriteriaSetContainer = tmpCriteriaSetContainer;
    }

    public List<SelectItem> getEnableDisableSelectItems()
    {
        return enableDisableSelectItems;
    }

    public void setEnableDisableSelectItems(List<SelectItem> enableDisableSelectItems)
    {
        this.enableDisableSelectItems = enableDisableSelectItems;
    }

    public List<SelectItem> getSyncGapSelectItems()
    {
        return syncGapSelectItems;
    }

    public void setSyncGapSelectItems(List<SelectItem> syncGapSelectItems)
    {
        this.syncGapSelectItems = syncGapSelectItems;
    }

    public List<SelectItem> getScanGapSelectItems()
    {
        return scanGapSelectItems;
    }

    public void setScanGapSelectItems(List<SelectItem> scanGapSelectItems)
    {
        this.scanGapSelectItems = scanGapSelectItems;
    }

    public List<SelectItem> getAndroidOsSelectItems()
    {
        return androidOsSelectItems;
    }

    public void setAndroidOsSelectItems(List<SelectItem> androidOsSelectItems)
    {
        this.androidOsSelectItems = androidOsSelectItems;
    }

    public List<SelectItem> getChromeOsSelectItems()
    {
        return chromeOsSelectItems;
    }

    public void setChromeOsSelectItems(List<SelectItem> chromeOsSelectItems)
    {
        this.chromeOsSelectItems = chromeOsSelectItems;
    }

    public List<SelectItem> getIosOsSelectItems()
    {
        return iosOsSelectItems;
    }

    public void setIosOsSelectItems(List<SelectItem> iosOsSelectItems)
    {
        this.iosOsSelectItems = iosOsSelectItems;
    }

    public List<SelectItem> getIosMandatoryOsUpdateSelectItems()
    {
        return iosMandatoryOsUpdateSelectItems;
    }

    public void setIosMandatoryOsUpdateSelectItems(List<SelectItem> iosMandatoryOsUpdateSelectItems)
    {
        this.iosMandatoryOsUpdateSelectItems = iosMandatoryOsUpdateSelectItems;
    }

    public List<SelectItem> getWinPhoneOsSelectItems()
    {
        return winPhoneOsSelectItems;
    }

    public void setWinPhoneOsSelectItems(List<SelectItem> winPhoneOsSelectItems)
    {
        this.winPhoneOsSelectItems = winPhoneOsSelectItems;
    }

    public List<SelectItem> getAppListModeSelectItems()
    {
        return appListModeSelectItems;
    }

    public void setAppListModeSelectItems(List<SelectItem> appListModeSelectItems)
    {
        this.appListModeSelectItems = appListModeSelectItems;
    }

    public String getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }

    public List<SelectItem> getTaskBundlesChrome()
    {
        return taskBundlesChrome;
    }

    public void setTaskBundlesChrome(List<SelectItem> taskBundlesChrome)
    {
        this.taskBundlesChrome = taskBundlesChrome;
    }

    public List<SelectItem> getTaskBundlesAndroid()
    {
        return taskBundlesAndroid;
    }

    public void setTaskBundlesAndroid(List<SelectItem> taskBundlesAndroid)
    {
        this.taskBundlesAndroid = taskBundlesAndroid;
    }

    public List<SelectItem> getTaskBundlesIOS()
    {
        return taskBundlesIOS;
    }

    public void setTaskBundlesIOS(List<SelectItem> taskBundlesIOS)
    {
        this.taskBundlesIOS = taskBundlesIOS;
    }

    public List<SelectItem> getTaskBundlesMacOs()
    {
        return taskBundlesMacOs;
    }

    public void setTaskBundlesMacOs(List<SelectItem> taskBundlesMacOs)
    {
        this.taskBundlesMacOs = taskBundlesMacOs;
    }

    public boolean isContainerActiveForCustomer()
    {
        return containerActiveForCustomer;
    }

    public void setContainerActiveForCustomer(boolean containerActiveForCustomer)
    {
        this.containerActiveForCustomer = containerActiveForCustomer;
    }

    public boolean isEasAvailable()
    {
        return easAvailable;
    }

    public void setEasAvailable(boolean easAvailable)
    {
        this.easAvailable = easAvailable;
    }

    public boolean isNacAvailable()
    {
        return nacAvailable;
    }

    public void setNacAvailable(boolean nacAvailable)
    {
        this.nacAvailable = nacAvailable;
    }

    public List<SelectItem> getAppReputationsAndroid()
    {
        return appReputationsAndroid;
    }

    public List<SelectItem> getAppReputationsChrome()
    {
        return appReputationsChrome;
    }

    public List<SelectItem> getAppReputationsIos()
    {
        return appReputationsIos;
    }

    public List<SelectItem> getAppReputationsMacOs()
    {
        return appReputationsMacOs;
    }

    /**
     * The reputation id chosen for the Android app list. Null means none and clears the app list
     * on save.
     */
    public Long getBlackWhiteListAppReputationSelectedAndroid()
    {
        return blackWhiteListAppReputationSelectedAndroid;
    }

    public void setBlackWhiteListAppReputationSelectedAndroid(
            final Long blackWhiteListAppReputationSelectedAndroid)
    {
        this.blackWhiteListAppReputationSelectedAndroid = blackWhiteListAppReputationSelectedAndroid;
    }

    public Long getMandatoryAppReputationSelectedAndroid()
    {
        return mandatoryAppReputationSelectedAndroid;
    }

    public void setMandatoryAppReputationSelectedAndroid(
            final Long mandatoryAppReputationSelectedAndroid)
    {
        this.mandatoryAppReputationSelectedAndroid = mandatoryAppReputationSelectedAndroid;
    }

    public Long getBlackWhiteListAppReputationSelectedChrome()
    {
        return blackWhiteListAppReputationSelectedChrome;
    }

    public void setBlackWhiteListAppReputationSelectedChrome(
            final Long blackWhiteListAppReputationSelectedChrome)
    {
        this.blackWhiteListAppReputationSelectedChrome = blackWhiteListAppReputationSelectedChrome;
    }

    public Long getMandatoryAppReputationSelectedChrome()
    {
        return mandatoryAppReputationSelectedChrome;
    }

    public void setMandatoryAppReputationSelectedChrome(
            final Long mandatoryAppReputationSelectedChrome)
    {
        this.mandatoryAppReputationSelectedChrome = mandatoryAppReputationSelectedChrome;
    }

    public Long getBlackWhiteListAppReputationSelectedIos()
    {
        return blackWhiteListAppReputationSelectedIos;
    }

    public void setBlackWhiteListAppReputationSelectedIos(
            final Long blackWhiteListAppReputationSelectedIos)
    {
        this.blackWhiteListAppReputationSelectedIos = blackWhiteListAppReputationSelectedIos;
    }

    public Long getBlackWhiteListAppReputationSelectedMacOs()
    {
        return blackWhiteListAppReputationSelectedMacOs;
    }

    public void setBlackWhiteListAppReputationSelectedMacOs(
            final Long blackWhiteListAppReputationSelectedMacOs)
    {
        this.blackWhiteListAppReputationSelectedMacOs = blackWhiteListAppReputationSelectedMacOs;
    }

    public Long getMandatoryAppReputationSelectedIos()
    {
        return mandatoryAppReputationSelectedIos;
    }

    public void setMandatoryAppReputationSelectedIos(final Long mandatoryAppReputationSelectedIos)
    {
        this.mandatoryAppReputationSelectedIos = mandatoryAppReputationSelectedIos;
    }

    public Long getMandatoryAppReputationSelectedMacOs()
    {
        return mandatoryAppReputationSelectedMacOs;
    }

    public void setMandatoryAppReputationSelectedMacOs(final Long mandatoryAppReputationSelectedMacOs)
    {
        this.mandatoryAppReputationSelectedMacOs = mandatoryAppReputationSelectedMacOs;
    }

    public List<SelectItem> getWinDesktopOsSelectItems()
    {
        return winDesktopOsSelectItems;
    }

    public void setWinDesktopOsSelectItems(List<SelectItem> winDesktopOsSelectItems)
    {
        this.winDesktopOsSelectItems = winDesktopOsSelectItems;
    }

    static Predicate<SelectItem> isVersionEqualTo(String version)
    {
        // Matches a select item when its value equals the given version string, using the value's
        // equals method.
        final Predicate<SelectItem> predicateForLabel = selectItem -> selectItem.getValue().equals(version);
        return predicateForLabel;
    }

    /**
     * Returns the label of the first item whose value matches, or '---' when none does. Example:
     * with item values '10' and '11', version '11' returns that item's label and '9' returns
     * '---'.
     */
    String getLabelForVersion(String version, List<SelectItem> selectItems)
    {
        return selectItems.stream().filter(isVersionEqualTo(version)).map(selectItem -> selectItem.getLabel())
                .findFirst().orElse("---");
    }

    public boolean shouldAndroidComplianceCriteriaBeHighlighted(final ComplianceCriteriaType type)
    {
        // Uses the current Android dropdown selection as the mode.
        return shouldComplianceCriteriaBeHighlighted(type, androidSelectedHighlightMode, OsPlatform.android);
    }

    public boolean shouldIosComplianceCriteriaBeHighlighted(final ComplianceCriteriaType type)
    {
        // Uses the current iOS dropdown selection as the mode.
        return shouldComplianceCriteriaBeHighlighted(type, iosSelectedHighlightMode, OsPlatform.ios);
    }

    /**
     * Checks if given compliance criteria type shall be highlighted for current management mode.
     * 
     * @param type The type of compliance criteria to check for.
     * @param selectedHighlightmode Mode to highlight for.
     * @param platform only android and ios can be highlighted and handled differently.
     * @return True if criteria shall be marked, otherwise false.
     */
    protected boolean shouldComplianceCriteriaBeHighlighted(final ComplianceCriteriaType type,
            final ComplianceHighlightMode selectedHighlightmode, final OsPlatform platform)
    {
        // Checks in order. NONE never highlights and SMC full management always does. The other
        // modes highlight only when the platform matches and the type reports compatibility for
        // that mode and platform. Android with user enrollment matches no branch and returns
        // false. type is read only in the later branches, so null is accepted for NONE and full
        // management.
        boolean status = false;

        if (ComplianceHighlightMode.NONE.equals(selectedHighlightmode))
        {
            status = false;
        }
        // SMC full management mode means everything has to be highlighted
        else if (ComplianceHighlightMode.SMC_FULL_MANAGEMENT.equals(selectedHighlightmode))
        {
            status = true;
        }
        // For android and SM-Sec only mode also check, if the compliance criteria in the current
        // mode (android) is set or not
        else if (OsPlatform.android.equals(platform)
                && ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT.equals(selectedHighlightmode)
                && type.isSmsecOnlyModeCompatibleAndroid())
        {
            status = true;
        }
        // Same for android container only mode
        else if (OsPlatform.android.equals(platform)
                && ComplianceHighlightMode.DALVAVIO_CONTAINER_ONLY_MANAGEMENT.equals(selectedHighlightmode)
                && type.isContainerOnlyModeCompatibleAndroid())
        {
            status = true;
        }
        // For ios and SM-Sec only mode also check, if the compliance criteria in the current
        // mode (ios) is set or not
        else if (OsPlatform.ios.equals(platform)
                && ComplianceHighlightMode.SMSEC_ONLY_MANAGEMENT.equals(selectedHighlightmode)
                && type.isSmsecOnlyModeCompatibleIos())
        {
            status = true;
        }
        // Same for ios container only mode
        else if (OsPlatform.ios.equals(platform)
                && ComplianceHighlightMode.DALVAVIO_CONTAINER_ONLY_MANAGEMENT.equals(selectedHighlightmode)
                && type.isContainerOnlyModeCompatibleIos())
        {
            status = true;
        }
        // Same for ios user enrollment mode
        else if (OsPlatform.ios.equals(platform)
                && ComplianceHighlightMode.IOS_USER_ENROLLMENT.equals(selectedHighlightmode)
                && type.isUserEnrollmentCompatibleIos())
        {
            status = true;
        }

        return status;
    }

    /**
     * @return The index of the compliance tab which shall be active if a compliance criteria set is shown/edited.
     */
    public Integer getActiveComplianceTabIndex()
    {
        // The calculator is created once per bean on first read and then kept. Subclasses choose
        // it through getTabCalcutator.
        if (tabCalculator == null)
        {
            // created lazily on first access
            tabCalculator = getTabCalcutator();
        }

        return tabCalculator.getActiveTabIndex();
    }

    /**
     * Dummy setter, the given value is ignored.
     */
    public void setActiveComplianceTabIndex(final Integer activeComplianceTabIndex)
    {
        // NOP
    }

    /**
     * May be overridden for different tabs per OS.
     */
    protected TabCalculator<ComplianceCriteriaTab> getTabCalcutator()
    {
        // The string is the JSF client id of the OS tab view inside its form, with the colon
        // separating form and component. The enum class lists the tabs.
        return new TabCalculator<ComplianceCriteriaTab>("complianceCriteriaSetContainerForm:complianceCriteriaOsTabView",
                ComplianceCriteriaTab.class);
    }

    public String getLabelForWindowsDesktopVersion(String version)
    {
        // Each label getter searches its own platform's version list through getLabelForVersion,
        // so a version missing from that list shows '---'.
        return getLabelForVersion(version, winDesktopOsSelectItems);
    }

    public String getLabelForWindowsPhoneVersion(String version)
    {
        return getLabelForVersion(version, winPhoneOsSelectItems);
    }

    public String getLabelForAndroidVersion(String version)
    {
        return getLabelForVersion(version, androidOsSelectItems);
    }

    public String getLabelForChromeVersion(String version)
    {
        return getLabelForVersion(version, chromeOsSelectItems);
    }

    public String getLabelForIosVersion(String version)
    {
        return getLabelForVersion(version, iosOsSelectItems);
    }

    public String getLabelForMacOsVersion(String version)
    {
        return getLabelForVersion(version, macOsOsSelectItems);
    }

    public boolean isAfwAvailable()
    {
        return afwAvailable;
    }

    public List<SelectItem> getAndroidSelectableHighlightModes()
    {
        return androidSelectableHighlightModes;
    }

    public void setAndroidSelectableHighlightModes(List<SelectItem> androidSelectableHighlightModes)
    {
        this.androidSelectableHighlightModes = androidSelectableHighlightModes;
    }

    public ComplianceHighlightMode getAndroidSelectedHighlightMode()
    {
        return androidSelectedHighlightMode;
    }

    public void setAndroidSelectedHighlightMode(ComplianceHighlightMode androidSelectedHighlightMode)
    {
        this.androidSelectedHighlightMode = androidSelectedHighlightMode;
    }

    public List<SelectItem> getIosSelectableHighlightModes()
    {
        return iosSelectableHighlightModes;
    }

    public void setIosSelectableHighlightModes(List<SelectItem> iosSelectableHighlightModes)
    {
        this.iosSelectableHighlightModes = iosSelectableHighlightModes;
    }

    public ComplianceHighlightMode getIosSelectedHighlightMode()
    {
        return iosSelectedHighlightMode;
    }

    public void setIosSelectedHighlightMode(final ComplianceHighlightMode iosSelectedHighlightMode)
    {
        this.iosSelectedHighlightMode = iosSelectedHighlightMode;
    }

    public List<SelectItem> getAppReputationsWinDesktop()
    {
        return appReputationsWinDesktop;
    }

    public Long getMandatoryAppReputationSelectedWinDesktop()
    {
        return mandatoryAppReputationSelectedWinDesktop;
    }

    public void setMandatoryAppReputationSelectedWinDesktop(
            final Long mandatoryAppReputationSelectedWinDesktop)
    {
        this.mandatoryAppReputationSelectedWinDesktop = mandatoryAppReputationSelectedWinDesktop;
    }

    public List<SelectItem> getMacOsOsSelectItems()
    {
        return macOsOsSelectItems;
    }

    public void setMacOsOsSelectItems(List<SelectItem> macOsOsSelectItems)
    {
        this.macOsOsSelectItems = macOsOsSelectItems;
    }

    public List<SelectItem> getTaskBundlesWindowsDesktop()
    {
        return taskBundlesWindowsDesktop;
    }

    public void setTaskBundlesWindowsDesktop(List<SelectItem> taskBundlesWindowsDesktop)
    {
        this.taskBundlesWindowsDesktop = taskBundlesWindowsDesktop;
    }

    public void setAfwAvailable(boolean afwAvailable)
    {
        this.afwAvailable = afwAvailable;
    }

    public boolean isCentral()
    {
        // Reads system properties on every call instead of the isCentral field that init caches.
        return systemProperties.isCentralUI();
    }

    public int getMacOsSecondColSpan()
    {
        // Starts at one and adds one each for NAC and SMC. Example: NAC available and SMC not
        // gives 2.
        int span = 1;

        if (nacAvailable)
        {
            span++;
        }
        if (userBean.isSmcAvailable())
        {
            span++;
        }

        return span;
    }

    public int getAndroidSecondColSpan()
    {
        // Starts at one, adds EAS, container or AFW, NAC and SMC. Example: EAS and AFW only gives
        // 3, and everything available gives 5.
        int span = 1;

        if (easAvailable)
        {
            span++;
        }
        // Dalvavio container and AFW share a single column, so having both still adds only one.
        if (userBean.isDalvavioContainerAvailable() || afwAvailable)
        {
            span++;
        }
        if (this.nacAvailable)
        {
            span++;
        }
        if (userBean.isSmcAvailable())
        {
            span++;
        }

        return span;
    }

    public int getChromeSecondColSpan()
    {
        // Chrome counts the central UI flag cached in init instead of EAS or NAC. Example: central
        // with SMC gives 3.
        int span = 1;

        if (isCentral)
        {
            span++;
        }
        if (userBean.isSmcAvailable())
        {
            span++;
        }

        return span;
    }

    public int getIosSecondColSpan()
    {
        // Same counting as Android except that AFW is not counted, only the container. All four
        // flags together give 5.
        int span = 1;

        if (easAvailable)
        {
            span++;
        }
        if (userBean.isDalvavioContainerAvailable())
        {
            span++;
        }
        if (this.nacAvailable)
        {
            span++;
        }
        if (userBean.isSmcAvailable())
        {
            span++;
        }

        return span;
    }

    public List<SelectItem> getReportHealthSelectItems()
    {
        return reportHealthSelectItems;
    }

    public void setReportHealthSelectItems(List<SelectItem> reportHealthSelectItems)
    {
        this.reportHealthSelectItems = reportHealthSelectItems;
    }

    @Override
    public String getPageTitle()
    {
        // The title chosen at the end of init. It stays null when init returned early after a
        // failed rights check or a missing id.
        return pageTitle;
    }

}

/*
 * Backs the JSF pages that create, show and edit one app entry of any supported type, and keeps
 * the app and all page state for as long as the view lives. init reads the requested app type and
 * mode, chooses platform, page and upload limits, and then creates or loads the app along with its
 * device groups, customers and decrypted iOS managed configuration. Page actions change app
 * fields, the uploaded file, store lookups, managed parameters and VPP license selections in
 * memory only. onSave or onSaveAssignedApp persists the app first and then calls saveVppChanges,
 * which sends the differences between the UI license lists and their original copies; vppLock
 * keeps that apart from initVppSettings.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.SelectableVppDeviceForApp;
import com.dalvavio.mobilecontrol.server.adminui.applevpp.SelectableVppUserForApp;
import com.dalvavio.mobilecontrol.server.adminui.converters.DeviceModelNameShortener;
import com.dalvavio.mobilecontrol.server.adminui.converters.TimestampToStringConverter;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;
import com.dalvavio.mobilecontrol.server.commons.appsearch.AppSearchException;
import com.dalvavio.mobilecontrol.server.commons.appsearch.AppSearchResult;
import com.dalvavio.mobilecontrol.server.commons.appsearch.IosAppSearch;
import com.dalvavio.mobilecontrol.server.commons.appsearch.IosResult;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.APKParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.IPAParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfigurationParam;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.PerAppVpnJson;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AndroidAPKTools;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IOSIPATools;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.AppDataResultJson;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.WindowsAppSearch;
import com.dalvavio.mobilecontrol.server.commons.windowsapp.WindowsAppSearchException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppUtils;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * View-scoped, so one instance serves the view while the user stays on it, and every action below
 * works on the same app and working configuration. It is Serializable so the container can keep it
 * with the view state.
 */
@Named("appModelManager")
@ViewScoped
public class AppModelManager implements CustomerAssignmentInterface, PageTitle, Serializable {

    private static final long serialVersionUID = 1049954039427291818L;

    private static final Logger LOGGER = Logger.getLogger(AppModelManager.class);

    /**
     * Message key for the generic error that most failures show; in init it goes together with
     * navigation back to the app list.
     */
    private static final String ERROR_OCCURRED = "error_occurred";

    /**
     * calculatePageTitleAndHelpId picks a help id per page. The Win32 link page takes
     * WINDESKTOP_APP_PACKAGE_HELP_ID, the desktop store link page takes
     * WINDESKTOP_APP_LINK_HELP_ID, and the managed settings page takes
     * GENERAL_APP_PACKAGE_HELP_ID.
     */
    private static final String ANDROID_APP_LINK_HELP_ID = "androidapplink";

    private static final String ANDROID_APP_PACKAGE_HELP_ID = "androidapppackage";

    private static final String IOS_APP_LINK_HELP_ID = "iosapplink";

    private static final String IOS_APP_PACKAGE_HELP_ID = "iosapppackage";

    private static final String MACOS_APP_LINK_HELP_ID = "macosapplink";

    private static final String MACOS_APP_PACKAGE_HELP_ID = "macosapppackage";

    private static final String WINMOBILE_APP_LINK_HELP_ID = "wmapplink";

    private static final String WINDESKTOP_APP_LINK_HELP_ID = "wdapplink";

    private static final String WINDESKTOP_APP_PACKAGE_HELP_ID = "wdapppackage";

    private static final String GENERAL_APP_PACKAGE_HELP_ID = "application";

    /**
     * Request parameters, read only in init: smc_param_appType, smc_param_createNew and
     * smc_param_editMode decide the type and mode of the page.
     */
    @Inject
    private SessionParams params;

    /**
     * Source of the current customer, the logged-in user, the app id to show and whether the
     * session works in its MTA account. That last flag switches customer and device group handling
     * throughout the bean.
     */
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppService applicationService;

    /**
     * Reads and caches VPP assets, licenses and users, and sends license changes. initVppSettings
     * refreshes its caches, and saveVppChanges updates them after each change.
     */
    @Inject
    private AppleVppService appleVppService;

    /**
     * Supplies the default upload limits and the customer-specific key used by every managed
     * configuration read or write and by every file upload. Each caller here hands the key to
     * clearByteArrays after use.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Used only to queue an install job for a macOS device right after its VPP license was
     * assigned.
     */
    @Inject
    private AppInstallWizard appInstallWizard;

    @Inject
    private DeviceGroupService deviceGroupService;

    /**
     * list of all accessible device groups
     */
    private List<DeviceGroup> deviceGroups;
    /**
     * list of selected device group ids for selectAssignedDeviceGroupListBox
     */
    private List<Long> selectedDeviceGroupIds;
    /**
     * list of selectable device group components in selectAssignedDeviceGroupListBox
     */
    protected List<SelectItem> selectableDeviceGroups;

    @Inject
    private OsService osService;

    @Inject
    private CustomerService customerService;
    /**
     * Filled only when isMtaWorkingInMtaAccount is true. Otherwise it stays null and the customer
     * select list is not built.
     */
    private List<Customer> customers;

    /**
     * list of currently selected customer ids in the select list
     */
    protected List<Long> selectedCustomerIds;
    /**
     * list of all selectable customer entries in the select list
     */
    private List<SelectItem> selectableCustomers;
    @Inject
    private IosAppSearch iosAppSearch;

    @Inject
    private DeviceService deviceService;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private UserBean userBean;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Provides the temporary file path for uploads and deletes that file afterwards.
     */
    @Inject
    private FileSystemDAO fileSystemDAO;

    /**
     * Looks up the name, product id and package family name for a Windows store URL.
     */
    @Inject
    private WindowsAppSearch windowsAppSearch;

    @Inject
    private FacesContextService facesContextService;
    
    /**
     * Supplies the set of adam ids that checkVppApp compares against the id in the app link.
     */
    @Inject
    private AppleVppUtils appleVppUtils;

    /**
     * The app being created or edited. init creates or loads it, the actions change it in memory,
     * and only onSave or onSaveAssignedApp persists it.
     */
    private App app;

    /**
     * Taken from smc_param_appType in init. It drives the page, the platform, the store lookup and
     * the return page, while onSave checks app.getAppType() instead.
     */
    private AppType appType;

    private String appSearchName;

    private String appSearchCountry;

    private boolean appSearchExtended;

    /**
     * Raw hits of the last iOS store search; searchResultModel wraps the same list for the result
     * table.
     */
    private List<AppSearchResult> searchResults = new ArrayList<>();

    private AppSearchResult selectedSearchResult;

    private AppSearchResultModel searchResultModel;

    /**
     * Change it through setEditMode so that the page title follows; assigning the field directly
     * keeps the old title.
     */
    protected boolean editMode;
    
    private String currentPage;

    private String pageTitle;

    private String helpId;

    private boolean showConfirmDialog = false;

    private boolean managedSettingsAvailable;

    /**
     * Working copy of the iOS managed app configuration, decrypted from the app properties. Dialog
     * edits change only this object until onApplyManagedSettings or onSave write it back, and
     * onCancelManagedSettings reloads it from the stored properties.
     */
    private IOSManagedAppConfiguration tmpManagedAppConfig;

    /**
     * Parameter shown in the add/edit dialog. For an existing key it is the very object held in
     * tmpManagedAppConfig's list; for a new key it is a fresh object that is appended on apply.
     */
    private IOSManagedAppConfigurationParam tmpManagedAppConfigParam;

    private boolean showManagedAppConfigDialog;

    /**
     * Built once per view by initManagedAppVpn, and null until the managed settings page is first
     * opened.
     */
    private List<SelectItem> managedAppVpns;

    /**
     * Selected per-app VPN UUID. The strings "---" and "" both mean no VPN, and onSave treats
     * null, empty and "---" alike.
     */
    private String tmpVpnUUID;

    private boolean showVpnLegacyProfileWarning;

    /**
     * The four parameter types offered in the dialog, built in init.
     */
    private List<SelectItem> managedAppConfigTypes;

    private IOSManagedAppConfigurationParam.ParamType tmpManagedType;

    /**
     * Key the edit dialog was opened with, so onApplyManagedAppConfigurationParam can find the
     * stored entry; it is cleared after a successful apply.
     */
    private String submittedParamKey;

    private boolean newManagedAppConfigParam;

    /**
     * Tells the dialog whether a value must be entered; it is true for every type except string.
     */
    private boolean managedValueRequired;

    private boolean showManagedParamDeleteDialog;

    /**
     * True only for the two Android types, when the session works in its MTA account or the
     * customer's licence key property is non-empty.
     */
    private boolean knoxAvailable = false;

    /**
     * Mirrors the AndroidAppContainerOnlyInstall property. init reads it for loaded apps, and
     * onSave writes it back for Android types.
     */
    private boolean containerOnlyInstall;

    private boolean managedInstallationAvailable;

    /**
     * License counts of the VPP asset, copied from it in initVppSettings.
     */
    private int availableVppLicenses;

    private int usedVppLicenses;

    /**
     * The UI is bound to the first list and the user changes its selected flags.
     * selectableVppUsersOriginal is built from the same users in the same order and keeps the
     * initial state, so saveVppChanges can compare the two lists entry by entry. The filtered list
     * only holds the table's filter result.
     */
    private List<SelectableVppUserForApp> selectableVppUsers;
    private List<SelectableVppUserForApp> filteredSelectableVppUsers;
    private List<SelectableVppUserForApp> selectableVppUsersOriginal;

    /**
     * Same pairing as the user lists: the device list is edited in the UI, and the Original list
     * keeps the selected flags found in the license cache.
     */
    private List<SelectableVppDeviceForApp> selectableVppDevices;
    private List<SelectableVppDeviceForApp> filteredSelectableVppDevices;
    private List<SelectableVppDeviceForApp> selectableVppDevicesOriginal;

    /**
     * initVppSettings sets this true only when it finds an asset with at least one license; while
     * it is false, saveVppChanges sends nothing.
     */
    private boolean vppAvailable = false;

    private boolean showIosVppDialog = false;

    /**
     * Set in init for store links outside MTA sessions, and cleared at the end of an
     * initVppSettings run that does not return early.
     */
    private boolean showVppLoadingSpinner;

    /**
     * True when appleVppService reports VPP as not available; set at the start of initVppSettings.
     */
    private boolean vppDisabledBecauseOfError;

    /**
     * Read once in init from the VPP service. Without it, initVppSettings loads nothing and
     * checkVppApp reports false.
     */
    private boolean hasStoken;

    /**
     * Monitor created in init that makes initVppSettings and saveVppChanges exclusive, so a save
     * never reads the VPP lists while they are being rebuilt.
     */
    private Object vppLock;

    /**
     * Asset for the store id of the app link, loaded in initVppSettings; its adam id and pricing
     * parameter go with every license change.
     */
    private AssetJson vppAsset;

    private Map<String, String> userNameOfClientUserIdStr;

    /**
     * Value of the assignment type select: "0" stands for user licenses and "1" for device
     * licenses. initVppSettings sets it to "1" for macOS links, where no user option is offered.
     */
    private String iosVppAssignType;

    private List<SelectItem> selectableIosVppAssignTypes;

    /**
     * Copied from the asset. When it is false, no device rows are built and the device assignment
     * option is disabled.
     */
    private boolean vppDeviceAssignable;

    /**
     * Set only when the asset load in initVppSettings completed without an exception.
     */
    private boolean vppInitialized = false;

    /**
     * Decides in checkSave whether SOFTWARE_CREATE or SOFTWARE_UPDATE is required.
     */
    private boolean newApp;
    
    /**
     * Customers of the task bundles that contain the app. They are shown disabled in the customer
     * select list, and setSelectedCustomerIds appends them to every submitted selection.
     */
    protected List<Long> automaticallyAssignedCustomerIds;
    
    /**
     * These limits come from the customer properties config.maxFileSize.androidApk and
     * config.maxFileSize.iosIpa when those hold a number, and otherwise from the system
     * configuration.
     */
    private Long maxFileUploadApkSize;
    
    private Long maxFileUploadIpaSize;
    
    /**
     * Active limit for the page; only the androidFile and iosFile branches of init set it, from
     * the APK or the IPA limit.
     */
    private Long maxFileUploadSize;
    
    /**
     * Localized store labels used as the version text of store link apps; they are resolved when
     * the bean is constructed.
     */
    private final String VERSION_STORE_ANDROID = Utilities.getLocalizedMessage("general_store_name_android");
    
    private final String VERSION_STORE_IOS = Utilities.getLocalizedMessage("general_store_name_ios");
    
    private final String VERSION_STORE_WINDOWS = Utilities.getLocalizedMessage("general_store_name_windows_mobile");

    private final String VERSION_STORE_WINDOWS_DESKTOP = Utilities.getLocalizedMessage("general_store_name_windows_desktop");
    
    /**
     * Set in init from the app type and left null for types the switch does not list. It selects
     * the OS list for VPP devices and decides whether macOS installs follow a license assignment.
     */
    protected OsPlatform platform;

    /**
     * Windows desktop values kept outside the app and copied to and from its properties: fileHash
     * and commandLine for Win32 links, skuId and packageFamilyName for store links.
     */
    private String fileHash; 

    private String commandLine;

    private String skuId;

    private String packageFamilyName;

    /**
     * Set from the platform in init; checkVppApp requires one of the two to be true.
     */
    private boolean showIos;

    private boolean showMacOs;

    /**
     * Adam ids known to the VPP utilities and the id taken from the app link; checkVppApp sets
     * vppApp when the set contains the link's id.
     */
    private Set<String> appleVppAdamIds;

    private String appleVppAdamId;

    boolean vppApp;

    /**
     * Set by onUploadFile after a file was stored on the app; onSave then drops the
     * CentralImportMigrationFlag property for file types.
     */
    boolean newFileUploaded;

    /**
     * Runs once after injection and prepares the whole view. Any failure that makes the page
     * unusable queues an error message, navigates to the app list and returns early. Order
     * matters: the page is chosen before setEditMode so the title can be computed, and the app
     * must exist before its device groups, customers and managed configuration are read.
     * identifierChanged and checkVppApp run last because they read the fully loaded app.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        userBean.checkSmcLicense(LOGGER);

        // Must exist before the task bundle loop below and before setSelectedCustomerIds can be
        // called.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // Created before any VPP call, because initVppSettings and saveVppChanges synchronize on
        // it.
        vppLock = new Object();

        Long appId = sessionInformation.getApplicationId();

        String appTypeParam = params.getAsStringParam("smc_param_appType");
        // Without an app type no mode can be chosen. valueOf below throws IllegalArgumentException
        // for a name that is not an AppType constant.
        if (appTypeParam == null) {
            LOGGER.error("could not determine which mode is requested, rejecting access.");
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
            return;
        }
        appType = AppType.valueOf(appTypeParam);

        platform = null;
        appSearchExtended = false;

        // load Samsung Knox license key of customer
        Customer tmpCustomer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
        String knoxLicenseKey = tmpCustomer.getPropertyValue("samsung.knox.licenseKey");

        // NumberUtils.toLong returns the default -1 for a missing or non-numeric property, and -1
        // selects the system value. For example, "52428800" gives 52428800, while "abc" or no
        // property gives getCoreMaxFilesizeApk().
        final Long maxApkSizeByCustomerPropertyKey = NumberUtils.toLong(tmpCustomer.getPropertyValue("config.maxFileSize.androidApk"), -1L);
        final Long maxIpaSizeByCustomerPropertyKey = NumberUtils.toLong(tmpCustomer.getPropertyValue("config.maxFileSize.iosIpa"), -1L);

        maxFileUploadApkSize = (maxApkSizeByCustomerPropertyKey != -1L ? maxApkSizeByCustomerPropertyKey : mdmSystemConfiguration.getCoreMaxFilesizeApk());
        maxFileUploadIpaSize = (maxIpaSizeByCustomerPropertyKey != -1L ? maxIpaSizeByCustomerPropertyKey : mdmSystemConfiguration.getCoreMaxFilesizeIpa());

        // Each listed type fixes platform and page. changeCurrentPage computes the title while
        // editMode is still false, and setEditMode recomputes it later. A type not listed, such as
        // winphoneFile, only logs and leaves platform and page null.
        switch (appType) {
        case androidFile:
            platform = OsPlatform.android;
            changeCurrentPage("/content/appmanagement/android/showAndroidAppFile.xhtml");
            setMaxFileUploadSize(getMaxFileUploadApkSize());
            // Android container options are offered when the session works in its MTA account or
            // when the customer's licence key property is non-empty.
            if (sessionInformation.isMtaWorkingInMtaAccount() || StringUtils.isNotEmpty(knoxLicenseKey)) {
                knoxAvailable = true;
            }
            break;
        case androidLink:
            platform = OsPlatform.android;
            changeCurrentPage("/content/appmanagement/android/showAndroidAppLink.xhtml");
            if (sessionInformation.isMtaWorkingInMtaAccount() || StringUtils.isNotEmpty(knoxLicenseKey)) {
                knoxAvailable = true;
            }
            break;
        case iosFile:
            platform = OsPlatform.ios;
            changeCurrentPage("/content/appmanagement/ios/showIosAppFile.xhtml");
            setMaxFileUploadSize(getMaxFileUploadIpaSize());
            break;
        case iosLink:
            platform = OsPlatform.ios;
            changeCurrentPage("/content/appmanagement/ios/showIosAppLink.xhtml");
            break;
        case macosPkgFile:
            platform = OsPlatform.macos;
            changeCurrentPage("/content/appmanagement/macos/showMacOsAppFile.xhtml");
            break;
        case macosLink:
            platform = OsPlatform.macos;
            changeCurrentPage("/content/appmanagement/macos/showMacOsAppLink.xhtml");
            break;
        case winphoneLink:
            platform = OsPlatform.windowsphone;
            changeCurrentPage("/content/appmanagement/winphone/showWinPhoneAppLink.xhtml");
            break;
        case windesktopWin32Link:
            platform = OsPlatform.windowsdesktop;
            changeCurrentPage("/content/appmanagement/windesktop/showWinDesktopWin32Link.xhtml");
            break;
        case windesktopAppStoreLink:
            platform = OsPlatform.windowsdesktop;
            changeCurrentPage("/content/appmanagement/windesktop/showWinDesktopAppStoreLink.xhtml");
            break;
        default:
            LOGGER.error("found unrecognized app type \"" + appType + "\"");
        }
        
        if (OsPlatform.ios.equals(platform)) {
            showIos = true;
        } else if (OsPlatform.macos.equals(platform)) {
            showMacOs = true;
        }
        
        // Managed installation is offered for the iOS package and iOS link types only.
        if (appType == AppType.iosFile || appType == AppType.iosLink) {
            managedInstallationAvailable = true;
        }

        try {
            deviceGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not load device groups - the database access failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
            return;
        }
        // Labels are escaped, and double quotes are replaced by two single quotes, so the name My
        // "A" becomes My ''A''.
        selectableDeviceGroups = new ArrayList<>(deviceGroups.size());
        for (final DeviceGroup deviceGroup : deviceGroups) {
            selectableDeviceGroups.add(new SelectItem(deviceGroup.getDeviceGroupId(), StringUtils.replace(deviceGroup.getName(), "\"", "''"), null, false, true));
        }

        // new application requested?
        if (params.getParamAsBoolean("smc_param_createNew")) {
            // Creation needs SOFTWARE_CREATE; the true argument marks the check as a UI call.
            if (!SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start app creation mode.");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            }

            newApp = true;
            setEditMode(true);
            // A new app is managed unless it is a Windows Phone type. It starts with an empty
            // device group set so that onSave can clear and refill it.
            app = applicationService.create(appType);
            if (!(AppType.winphoneFile.equals(appType) || AppType.winphoneLink.equals(appType))) {
                app.setManaged(true);
            }
            app.setAssignedRecommendedDeviceGroups(new HashSet<DeviceGroup>());
            containerOnlyInstall = false;

            // Store link types get a localized store label as their version, and macOS links reuse
            // the iOS label; Win32 links and file types start without a preset version.
            if (AppType.androidLink.equals(appType)) {
                app.setVersion(VERSION_STORE_ANDROID);
            } else if (AppType.iosLink.equals(appType) || AppType.macosLink.equals(appType)) {
                app.setVersion(VERSION_STORE_IOS);
            } else if (AppType.winphoneLink.equals(appType)) {
                app.setVersion(VERSION_STORE_WINDOWS);
            } else if (AppType.windesktopAppStoreLink.equals(appType)) {
                app.setVersion(VERSION_STORE_WINDOWS_DESKTOP);
            }

            // Android and iOS links get the placeholder %_appstoretext_% as their stored
            // description text.
            if (AppType.androidLink.equals(appType) || AppType.iosLink.equals(appType)) {
                app.setDescription("%_appstoretext_%");
            }

        } else {    // application should be shown
            // Showing or editing needs an app id from the session; edit mode then needs
            // SOFTWARE_UPDATE and show mode needs SOFTWARE_SHOW.
            if (appId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            }

            setEditMode(params.getParamAsBoolean("smc_param_editMode"));

            newApp = false;
            if (editMode && !SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start app edit mode.");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            }
            if (!editMode && !SecurityUtilities.hasUserSufficientRights("SOFTWARE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start app show mode.");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            }

            try {
                // Loads the app with its properties, device groups, customers and files, and reads
                // containerOnlyInstall from the stored property.
                app = applicationService.get(appId, true, true, App_.managedObjectProperties, App_.assignedRecommendedDeviceGroups, App_.assignedCustomers, App_.mdmFiles);
                containerOnlyInstall = BooleanParser.isValueTrue(app.getPropertyValue("AndroidAppContainerOnlyInstall"));
                // customers of the app's task bundles are assigned automatically
                List<TaskBundle> taskBundles = app.getTaskBundles();
                // Collects the customers of every task bundle holding the app, with repeats when a
                // customer is in several bundles.
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find app with id " + appId, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error(String.format("%s: %s", "could not find app with id " + appId + " - database error", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
                return;
            }
        }

        // Applies to loaded apps too, so an iOS package is managed whatever was stored before.
        if (AppType.iosFile.equals(app.getAppType())) {
            app.setManaged(true);
        }

        // The UI selection starts from the device groups already assigned to the app.
        selectedDeviceGroupIds = new ArrayList<>();
        for (final DeviceGroup deviceGroup : app.getAssignedRecommendedDeviceGroups()) {
            selectedDeviceGroupIds.add(deviceGroup.getDeviceGroupId());
        }

        // if mta in mta account -> get all customers
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            try {
                customers = customerService.listAllNonMta();
            } catch (final PersistenceOperationException e1) {
                LOGGER.trace(e1);
                LOGGER.error("could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                customers = new ArrayList<>();
            }
            selectableCustomers = new ArrayList<>(customers.size());
            for (final Customer cust : customers) {
                final SelectItem selectItem = new SelectItem(cust.getCustomerId(), StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            }
            // Preselects the customers stored on the app; outside MTA sessions selectedCustomerIds
            // stays null.
            selectedCustomerIds = new ArrayList<>();
            for (final Customer cust : app.getAssignedCustomers()) {
                selectedCustomerIds.add(cust.getCustomerId());
            }
        }

        // fill iOSManagedAppConfiguration
        byte[] decryptionKey = null;
        // The key is derived for the app's own customer and passed to clearByteArrays in finally
        // whatever happens. A missing stored configuration yields an empty one, so later code can
        // use the object without null checks.
        try {
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());
            tmpManagedAppConfig = ManagedObjectUtils.createManagedAppConfigFromProperties(app.getPropertyValue("iOSManagedAppConfiguration"), app.getPropertyValue("iOSManagedAppVpnUUID"), decryptionKey);
            if (tmpManagedAppConfig == null) {
                tmpManagedAppConfig = new IOSManagedAppConfiguration();
            }
        } catch (UnknownException e) {
            // On failure an empty configuration is used and navigation to the list is queued, but
            // init carries on with the remaining steps.
            tmpManagedAppConfig = new IOSManagedAppConfiguration();
            LOGGER.error("could not load IOSManagedAppConfiguration from software package: " + app.getName(), e);

            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }

        // A missing or empty VPN UUID is shown as "---", the same marker onSave and
        // initManagedAppVpn treat as no VPN.
        tmpVpnUUID = tmpManagedAppConfig.getVpnUUID();
        if (StringUtils.isEmpty(tmpVpnUUID)) {
            tmpVpnUUID = "---";
        }
        managedAppConfigTypes = new ArrayList<>();
        managedAppConfigTypes.add(new SelectItem(IOSManagedAppConfigurationParam.ParamType.string, "String"));
        managedAppConfigTypes.add(new SelectItem(IOSManagedAppConfigurationParam.ParamType.bool, "Bool"));
        managedAppConfigTypes.add(new SelectItem(IOSManagedAppConfigurationParam.ParamType.integer, "Integer"));
        managedAppConfigTypes.add(new SelectItem(IOSManagedAppConfigurationParam.ParamType.real, "Real"));

        // Computes managedSettingsAvailable now that the app, appType and the identifier are
        // known.
        identifierChanged();

        // VPP checks apply to iOS and macOS store links outside MTA sessions. initVppSettings is
        // not called here, and the spinner flag stays on until that call completes.
        if ((app.getAppType().equals(AppType.iosLink) || app.getAppType().equals(AppType.macosLink)) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            showVppLoadingSpinner = true;
            vppDisabledBecauseOfError = false;
            hasStoken = appleVppService.hasStoken();

            checkVppApp();
        }

        if (AppType.windesktopWin32Link.equals(app.getAppType())) {
            fileHash = app.getPropertyValue("SHA256FileHash");
            commandLine = app.getPropertyValue("WinDesktopMsiCommandLine");

            // A Win32 link with no stored command line starts with /quiet in the field, and onSave
            // then writes that value back as a property.
            if (commandLine == null) {
                commandLine = "/quiet";
            }
        }

        if (AppType.windesktopAppStoreLink.equals(app.getAppType())) {
            skuId = app.getPropertyValue("WindowsSkuid");
            // A store link without a stored SKU id starts with 0010 in the field.
            if (skuId == null) {
                skuId = "0010";
            }
            packageFamilyName = app.getPropertyValue("WindowsFamilyName");
        }
    }

    /**
     * Maps the current page to a help id and a localized title, choosing the edit or show caption
     * from editMode. A null page returns at once and an unknown page only logs, so both keep the
     * previous title and help id.
     */
    public void calculatePageTitleAndHelpId() {
        if (currentPage == null) {
            return;
        }

        if (currentPage.contentEquals("/content/appmanagement/android/showAndroidAppFile.xhtml")) {
            helpId = ANDROID_APP_PACKAGE_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editAndroidPackage");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showAndroidPackage");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/android/showAndroidAppLink.xhtml")) {
            helpId = ANDROID_APP_LINK_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editAndroidLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showAndroidLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/ios/showIosAppFile.xhtml")) {
            helpId = IOS_APP_PACKAGE_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editIosPackage");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showIosPackage");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/ios/showIosAppLink.xhtml")) {
            helpId = IOS_APP_LINK_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editIosLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showIosLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/macos/showMacOsAppFile.xhtml")) {
            helpId = MACOS_APP_PACKAGE_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editMacOsPkgFile");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showMacOsPkgFile");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/macos/showMacOsAppLink.xhtml")) {
            helpId = MACOS_APP_LINK_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editMacOsLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showMacOsLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/winphone/showWinPhoneAppLink.xhtml")) {
            helpId = WINMOBILE_APP_LINK_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editWindowsMobileLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showWindowsMobileLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/windesktop/showWinDesktopWin32Link.xhtml")) {
            helpId = WINDESKTOP_APP_PACKAGE_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editWindowsDesktopMsiLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showWindowsDesktopMsiLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/windesktop/showWinDesktopAppStoreLink.xhtml")) {
            helpId = WINDESKTOP_APP_LINK_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_editWindowsAppStoreLink");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_caption_showWindowsAppStoreLink");
            }

        } else if (currentPage.contentEquals("/content/appmanagement/ios/showIosManagedSettings.xhtml")) {
            helpId = GENERAL_APP_PACKAGE_HELP_ID;
            if (editMode) {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_showPackages_managedAppConfiguration_edit_caption");
            } else {
                pageTitle = facesContextService.getLocalizedMessage("appl_software_showPackages_managedAppConfiguration_show_caption");
            }

        } else {
            LOGGER.warn("could not map page title for page \"" + currentPage + "\"");
        }
    }

    /**
     * Every internal page switch goes through this method so that title and help id follow;
     * setCurrentPage only stores the value.
     */
    void changeCurrentPage(String page) {
        this.currentPage = page;
        calculatePageTitleAndHelpId();
    }

    /**
     * Loads VPP data for the app's store link under vppLock. It refreshes assets, and when the
     * asset has licenses it also refreshes licenses and users, then builds the user and device
     * lists, their original copies and the assignment type choices. Without a store id, a stoken
     * or an available service nothing is loaded, and only the spinner flag is cleared.
     */
    public void initVppSettings() {
        synchronized (vppLock) {
            LOGGER.debug("initVppSettings()");
            String adamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());

            vppDisabledBecauseOfError = !appleVppService.isVppAvailable();

            List<Os> oss = new ArrayList<Os>();
            if (adamId != null && hasStoken && !vppDisabledBecauseOfError) {
                try {
                    // A failing OS query adds an error message, but the method continues with an
                    // empty list, which leaves the device list empty.
                    oss = osService.list(this.platform);
                } catch (Exception e) {
                    LOGGER.error(String.format("%s: %s", "could not load os list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                }

                try {
                    appleVppService.refreshAssets();
                    vppAsset = appleVppService.getAssetByAdamId(adamId);

                    // An unknown asset, or one with no licenses, leaves vppAvailable false, so
                    // saveVppChanges sends nothing.
                    if (vppAsset != null && vppAsset.getTotalCount() > 0) {
                        appleVppService.refreshLicenses();
                        appleVppService.refreshUsers();

                        availableVppLicenses = vppAsset.getAvailableCount();
                        usedVppLicenses = vppAsset.getAssignedCount();

                        // All four lists are replaced on each call; the Original copies are
                        // separate objects with the same initial state.
                        selectableVppUsers = new ArrayList<>();
                        selectableVppUsersOriginal = new ArrayList<>();
                        selectableVppDevices = new ArrayList<>();
                        selectableVppDevicesOriginal = new ArrayList<>();
                        List<VppLicense> licensesWithDeviceSerialNumber = appleVppService.getLicensesOfAppWithDeviceSerialNumberNotEmpty(adamId);

                        // User assignment ("0") is preselected, and the device option ("1") is
                        // disabled when the asset is not device-assignable. macOS links offer only
                        // the device option and preselect it.
                        iosVppAssignType = "0";
                        selectableIosVppAssignTypes = new ArrayList<>();
                        vppDeviceAssignable = vppAsset.isDeviceAssignable();

                        if (!AppType.macosLink.equals(appType)) {
                            selectableIosVppAssignTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("appl_software_showPackages_vpp_typeUser")));
                            selectableIosVppAssignTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("appl_software_showPackages_vpp_typeDevice"), "", !vppDeviceAssignable));
                        } else {
                            iosVppAssignType = "1";
                            selectableIosVppAssignTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("appl_software_showPackages_vpp_typeDevice"), "", !vppDeviceAssignable));
                        }

                        List<AppleVppUser> vppUsers = appleVppService.synchronizedList();
                        userNameOfClientUserIdStr = new HashMap<>();

                        // Only users that have a VPP user enter the name map. Of those, only
                        // registered or associated users become selectable, and each is added once
                        // to both lists in the same order.
                        for (AppleVppUser appleVppUser : vppUsers) {
                            if (appleVppUser.getVppUser() != null) {
                                // map clientUserIdStr to UserName
                                userNameOfClientUserIdStr.put(appleVppUser.getClientUserIdStr(), appleVppUser.getUser().getDisplayName());

                                // only registered or associated users are selectable
                                if (appleVppUser.isRegistered() || appleVppUser.isAssociated()) {
                                    selectableVppUsers.add(new SelectableVppUserForApp(adamId, appleVppUser));
                                    selectableVppUsersOriginal.add(new SelectableVppUserForApp(adamId, appleVppUser));
                                }
                            }
                        }

                        // devices
                        if (vppDeviceAssignable) {
                            List<Os> osList = new ArrayList<>(oss.size());
                            for (Os os : oss) {
                                DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(os.getVersion().replaceAll(" ", ""));
                                DefaultArtifactVersion minVersion = new DefaultArtifactVersion("9");
                                if (actualVersion.compareTo(minVersion) >= 0) {
                                    osList.add(os);
                                }
                            }

                            List<Device> tmpDevices = new ArrayList<>();
                            // The device query runs only when at least one OS version passed the
                            // filter.
                            if (!osList.isEmpty()) {
                                tmpDevices = deviceService.listDevicesForVppDeviceAssignment(osList);
                            }

                            // An irrevocable asset makes every device row read-only.
                            boolean selectable = !vppAsset.isIrrevocable();
                            boolean selected;
                            String serial;
                            // A device starts selected when its serial number matches any license
                            // of the app that carries a serial number. For example, serial S1 with
                            // a license for S1 gives a checked row, and for an irrevocable asset
                            // that row is also locked.
                            for (Device device : tmpDevices) {
                                selected = false;
                                serial = deviceService.getPropertyValueOfDevice(device, "SerialNumber");
                                for (VppLicense vppLic : licensesWithDeviceSerialNumber) {
                                    if (serial.equals(vppLic.getSerialNumber())) {
                                        selected = true;
                                    }
                                }

                                selectableVppDevices.add(new SelectableVppDeviceForApp(selected, selectable, device, serial));
                                selectableVppDevicesOriginal.add(new SelectableVppDeviceForApp(selected, selectable, device, serial));
                            }
                        }
                        vppAvailable = true;
                    } else {
                        vppAvailable = false;
                    }
                    vppInitialized = true;
                } catch (AppleVPPException e) {
                    if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                        vppAvailable = false;
                        LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9601", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                        vppAvailable = false;
                        LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9622", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                } catch (AppleVPPWebserviceInterfaceException e) {
                    // Web service failures disable VPP for this view and return without clearing
                    // the spinner flag.
                    vppAvailable = false;
                    LOGGER.error("There is an error accessing the Apple VPP web service", e);
                    return;
                }
            }

            showVppLoadingSpinner = false;
        }
    }

    /**
     * init managed app vpn; called by onShowManagedSettings()
     */
    protected void initManagedAppVpn() {
        // Builds the VPN choices once per view: an empty entry for no VPN, then every per-app VPN
        // of all iOS profiles. The legacy warning is set when the selected VPN is in no profile
        // any more. Later calls only reset the warning to false, because the list already exists.
        // On a database error the list keeps only the empty entry.
        LOGGER.debug("initManagedAppVpn()");
        showVpnLegacyProfileWarning = false;
        if (managedAppVpns == null) {
            managedAppVpns = new ArrayList<>();
            // empty entry for no vpn
            managedAppVpns.add(new SelectItem("", "---"));
            try {
                List<PerAppVpnJson> perAppVpns = applicationService.findAllPerAppVpnInAllIosProfiles();
                perAppVpns.forEach(vpn -> managedAppVpns.add(new SelectItem(vpn.getVpnUUID(), StringUtils.replace(vpn.getUserDefinedName(), "\"", "''"), null, false, true)));

                if (tmpVpnUUID != null && !"---".equals(tmpVpnUUID)) {
                    showVpnLegacyProfileWarning = perAppVpns.stream().noneMatch(vpn -> vpn.getVpnUUID().equals(tmpVpnUUID));
                }
            } catch (final PersistenceOperationException e) {
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                LOGGER.error(String.format("%s: %s", "could not findAllPerAppVpnInAllIosProfiles - database error", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }
    }

    public void onApplyManagedAppConfigurationParam() {
        // Validates the dialog input and stores it. A new parameter is checked for a duplicate
        // key, gets its type and is appended; an existing one is found by submittedParamKey and
        // gets key, value and type copied. A failed check returns with the dialog still open and
        // an error shown on the field.
        LOGGER.debug("onApplyManagedAppConfigurationParam()");

        if (newManagedAppConfigParam) {
            // validate the value against the selected type
            if (!validateManagedAppConfigurationParam(true)) {
                return;
            }
            tmpManagedAppConfigParam.setType(IOSManagedAppConfigurationParam.ParamType.valueOf(tmpManagedType.toString()));
            tmpManagedAppConfig.getParams().add(tmpManagedAppConfigParam);
        } else { // editing mode, managed param already exists
            // validate the value against the selected type
            if (!validateManagedAppConfigurationParam(false)) {
                return;
            }

            for (IOSManagedAppConfigurationParam param : tmpManagedAppConfig.getParams()) {
                if (param.getParamKey().equals(submittedParamKey)) {
                    param.setParamKey(tmpManagedAppConfigParam.getParamKey());
                    param.setParamValue(tmpManagedAppConfigParam.getParamValue());
                    param.setType(IOSManagedAppConfigurationParam.ParamType.valueOf(tmpManagedType.toString()));
                }
            }
        }

        // The edited key is forgotten and the dialog closed only after a successful apply.
        submittedParamKey = null;
        showManagedAppConfigDialog = false;
    }

    public String getDeviceModelName(Device device) {
        return Utilities.getDeviceModelName(device);
    }

    /**
     * Any owner other than corporate, null included, is labelled as employee.
     */
    public String ownerFilter(final DeviceOwner owner) {
        if (DeviceOwner.corporate.equals(owner)) {
            return Utilities.getLocalizedMessage("inv_devices_deviceOwner_corporate");
        } else {
            return Utilities.getLocalizedMessage("inv_devices_deviceOwner_employee");
        }
    }

    public String lastSeenStateFilter(final Date lastSeenDate) {
        // Serves as a table filter function; the converter is called without a context or a
        // component.
        TimestampToStringConverter converter = new TimestampToStringConverter();
        return converter.getAsString(null, null, lastSeenDate);
    }

    public String modelFilter(Device device) {
        DeviceModelNameShortener converter = new DeviceModelNameShortener();
        return converter.getAsString(null, null, getDeviceModelName(device));
    }

    public String getUserDisplayName(Device device) {
        // Returns "---" when there is no device, no user or no display name.
        return (device == null || device.getUser() == null || device.getUser().getDisplayName() == null) ? "---" : device.getUser().getDisplayName();
    }

    /**
     * checking iosManagedAppConfiguration params submitted by the UI
     *
     * @param duplicateCheck does this managed param need to be checked against duplicate keys
     * @return params valid
     *   false: params are not valid
     *   true: params are valid
     */
    private boolean validateManagedAppConfigurationParam(boolean duplicateCheck) {
        LOGGER.debug("validateManagedAppConfigParam()");

        IOSManagedAppConfigurationParam.ParamType valType = tmpManagedType;

        // check for duplicate key values with existing keys before
        if (duplicateCheck) {
            for (IOSManagedAppConfigurationParam param : tmpManagedAppConfig.getParams()) {
                if (param.getParamKey().equals(tmpManagedAppConfigParam.getParamKey())) {
                    Utilities.addErrorToComponent("appContainerForm:iosManagedSettings:managedSettingsParameter",
                        "appl_software_managedAppConfig_paramKeyAlreadyExists",
                        "appl_software_managedAppConfig_paramKeyAlreadyExists",
                        null, FacesMessage.SEVERITY_ERROR);
                    return false;
                }
            }
        }

        // String values are accepted as they are; a null type also ends at the final return true.
        if (valType == IOSManagedAppConfigurationParam.ParamType.string) {
            return true;
        } else if (valType == IOSManagedAppConfigurationParam.ParamType.bool) {
            // Boolean values are accepted in any case and stored in lower case, so "TRUE" becomes
            // "true" while "yes" is rejected.
            if (!"true".equalsIgnoreCase(tmpManagedAppConfigParam.getParamValue())
                && !"false".equalsIgnoreCase(tmpManagedAppConfigParam.getParamValue())) {
                Utilities.addErrorToComponent("appContainerForm:iosManagedSettings:managedSettingsValue",
                    "appl_software_managedAppConfig_boolean",
                    "appl_software_managedAppConfig_boolean",
                    null, FacesMessage.SEVERITY_ERROR);
                return false;
            }
            // store boolean values in lowercase
            tmpManagedAppConfigParam.setParamValue(tmpManagedAppConfigParam.getParamValue().toLowerCase());
            return true;
        } else if (valType == IOSManagedAppConfigurationParam.ParamType.integer) {
            try {
                // The value must fit a Java int: "42" and "-7" pass, while "3000000000" and "4.2"
                // fail.
                Integer.parseInt(tmpManagedAppConfigParam.getParamValue());
                return true;
            } catch (NumberFormatException e) {
                Utilities.addErrorToComponent("appContainerForm:iosManagedSettings:managedSettingsValue",
                    "appl_software_managedAppConfig_integer",
                    "appl_software_managedAppConfig_integer",
                    null, FacesMessage.SEVERITY_ERROR);
                return false;
            }
        } else if (valType == IOSManagedAppConfigurationParam.ParamType.real) {
            try {
                // Double.parseDouble accepts forms such as "3.5", "1e3" and "NaN", while "3,5"
                // fails.
                Double.parseDouble(tmpManagedAppConfigParam.getParamValue());
                return true;
            } catch (NumberFormatException e) {
                Utilities.addErrorToComponent("appContainerForm:iosManagedSettings:managedSettingsValue",
                    "appl_software_managedAppConfig_real",
                    "appl_software_managedAppConfig_real",
                    null, FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }

        return true;
    }

    public void onCancelManagedAppConfigurationParam() {
        // Closes the dialog and drops the dialog's parameter reference and type without removing
        // anything from the configuration list.
        LOGGER.debug("onCancelManagedAppConfigurationParam()");
        showManagedAppConfigDialog = false;
        tmpManagedAppConfigParam = null;
        tmpManagedType = null;
    }

    public void onNewManagedAppConfigurationParam() {
        // Opens the dialog for a new, empty parameter; no type is preset, so no value is required
        // yet.
        LOGGER.debug("onNewManagedAppConfigurationParam()");
        newManagedAppConfigParam = true;
        tmpManagedAppConfigParam = new IOSManagedAppConfigurationParam();
        showManagedAppConfigDialog = true;
        tmpManagedType = null;
        managedValueRequired = false;
    }

    public void onShowManagedAppConfigurationParam(final String paramKey) {
        // Opens the dialog on the stored parameter whose key matches, and a value becomes required
        // for non-string types. When no key matches, the dialog opens with whatever
        // tmpManagedAppConfigParam held before.
        LOGGER.debug("onShowManagedAppConfigurationParam()");
        newManagedAppConfigParam = false;
        managedValueRequired = false;
        submittedParamKey = paramKey;

        for (IOSManagedAppConfigurationParam param : tmpManagedAppConfig.getParams()) {
            if (param.getParamKey().equals(paramKey)) {
                tmpManagedAppConfigParam = param;
                tmpManagedType = tmpManagedAppConfigParam.getType();

                if (!IOSManagedAppConfigurationParam.ParamType.string.equals(tmpManagedType)) {
                    managedValueRequired = true;
                }
            }
        }
        showManagedAppConfigDialog = true;
    }

    public void onShowManagedSettings() {
        // The VPN choices must exist before the settings page renders, so they are built first.
        LOGGER.debug("onShowManagedSettings()");
        initManagedAppVpn();
        changeCurrentPage("/content/appmanagement/ios/showIosManagedSettings.xhtml");
    }

    public void onDeleteManagedParam(final String paramKey) {
        // First step of a two-step delete: it remembers the matching parameter and opens the
        // confirmation, and onConfirmDeleteManagedParam then removes it.
        LOGGER.debug("onDeleteManagedParam()");
        for (IOSManagedAppConfigurationParam param : tmpManagedAppConfig.getParams()) {
            if (param.getParamKey().equals(paramKey)) {
                tmpManagedAppConfigParam = param;
                break;
            }
        }
        showManagedParamDeleteDialog = true;
    }

    public void onConfirmDeleteManagedParam() {
        LOGGER.debug("onConfirmDeleteManagedParam()");
        showManagedParamDeleteDialog = false;
        // Removes the remembered parameter from the working configuration only; the app properties
        // change when the settings are applied or saved.
        tmpManagedAppConfig.getParams().remove(tmpManagedAppConfigParam);
        tmpManagedAppConfigParam = null;
    }

    public void onCancelDeleteManagedParamDialog() {
        LOGGER.debug("onCancelDeleteManagedParamDialog()");
        showManagedParamDeleteDialog = false;
    }

    public void onCancelManagedSettings() {
        // Discards managed settings edits by decrypting the configuration again from the stored
        // app properties, then runs onApplyManagedSettings to write it back and return to the app
        // page. If decryption fails, the edited working copy is kept and applied instead.
        LOGGER.debug("onCancelManagedSettings()");
        byte[] decryptionKey = null;

        try {
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());
            tmpManagedAppConfig =
                ManagedObjectUtils.createManagedAppConfigFromProperties(
                    app.getPropertyValue("iOSManagedAppConfiguration"),
                    app.getPropertyValue("iOSManagedAppVpnUUID"),
                    decryptionKey);
            if (tmpManagedAppConfig == null) {
                tmpManagedAppConfig = new IOSManagedAppConfiguration();
            }
        } catch (UnknownException e) {
            LOGGER.error("could not load IOSManagedAppConfiguration from software package: " + app.getName(), e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }

        tmpVpnUUID = tmpManagedAppConfig.getVpnUUID();
        onApplyManagedSettings();
    }

    public void identifierChanged() {
        // disable or enable settingsTab
        if ((appType != AppType.iosFile) && (appType != AppType.iosLink) || !StringUtils.isNotEmpty(app.getIdentifier()) || isIosSmcApp() || !app.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())) {
            managedSettingsAvailable = false;
        } else {
            managedSettingsAvailable = true;
        }
    }

    /**
     * checks if SOFTWARE_UPDATE right exists
     *
     * @param methodCallByUi
     *            true, if called from ui
     * @return true if SOFTWARE_UPDATE right exists and edit mode not switched on
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", methodCallByUi) && !editMode;
    }

    /**
     * Set app page to edit mode
     */
    public String onSwitchToEditMode() {
        // Reloads the app with its associations, so unsaved in-memory changes to the app are
        // dropped when editing starts. The empty outcome keeps the user on the same view.
        LOGGER.debug("switchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }
        setEditMode(true);
        // reload the app with its associations
        app = applicationService.get(app.getManagedObjectId(), true, true, App_.managedObjectProperties, App_.assignedRecommendedDeviceGroups, App_.assignedCustomers, App_.mdmFiles);
        return "";
    }

    /**
     * Goes back to app overview
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * check if user has sufficient rights to save app
     *
     * @param methodCallByUi
     *            true, if called from ui
     * @return true, if user has sufficient rights, else false
     */
    public boolean checkSave(final boolean methodCallByUi) {
        // Saving needs edit mode plus SOFTWARE_UPDATE for an existing app or SOFTWARE_CREATE for a
        // new one, so show mode never passes. A failed check on a call not made from the UI is
        // rejected through SecurityUtilities.rejectRequest.
        boolean status = false;
        if (editMode && !newApp && SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE")) {
            status = true;
        } else if (editMode && newApp && SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE")) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * returns upload progress from 0 (0%) to 100 (100%)
     */
    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(app);
    }

    protected boolean checkIfAppFileUrlIsValid() {

        if (AppType.APP_LINK_TYPES.contains(app.getAppType())) {
            try {
                @SuppressWarnings("unused")
                URL url = new URL(app.getFileUrl());
            } catch (MalformedURLException mURLE) {
                LOGGER.error("app URL not valid");
                Utilities.addGlobalMessageToContext("url_not_invalid", FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }
        return true;
    }

    /**
     * app file upload completed -> save app entry to database, go to app
     * overview
     */
    public String onSave() {
        // Validates the input, moves page state into the app, persists it and then applies VPP
        // license changes. Each failure adds a message and returns an empty outcome so the user
        // stays on the page; only full success redirects to the list.
        LOGGER.debug("onSave()");
        if (!checkSave(false)) {
            return "";
        }
        if (app == null) {
            LOGGER.error("app to be saved is null");
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Check if a file is given or it is a link
        boolean mdmFilesNotEmpty = false;
        // onUploadFile keeps at most one file on the app, so the size of the first file decides,
        // and a file of size 0 counts as missing.
        if (CollectionUtils.isNotEmpty(app.getMdmFiles())) {
            for (final MdmFile mdmFile : app.getMdmFiles()) {
                mdmFilesNotEmpty = mdmFile.getSize() > 0;
                break;
            }
        }

        // Either a non-empty file or a link type is required.
        if (!(mdmFilesNotEmpty || AppType.APP_LINK_TYPES.contains(app.getAppType()))) {
            Utilities.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // check if url of the app is valid
        if (!checkIfAppFileUrlIsValid()) {
            return "";
        }

        // removing leading and trailing blanks from app link
        if (AppType.APP_LINK_TYPES.contains(app.getAppType()) && app.getFileUrl() != null) {
            app.setFileUrl(app.getFileUrl().trim());
        }

        // in mta account, assign the current customer plus the selected customers
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // In an MTA session the customer assignment is rebuilt from scratch: the current
            // customer is added first, then addAssignedCustomers receives the task bundle customer
            // ids and the loaded customer list.
            LOGGER.debug("adding assigned customers to object");
            app.getAssignedCustomers().clear();
            app.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, app, customers);
        }

        // in mta account keep the device groups, otherwise assign the selected device groups
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // In an MTA session the existing groups are kept. Otherwise the assigned groups are
            // replaced by the selected ids, each matched against the groups loaded in init, and
            // ids without a loaded group are skipped.
            if (app.getAssignedRecommendedDeviceGroups() == null) {
                app.setAssignedRecommendedDeviceGroups(new HashSet<DeviceGroup>());
            }
        } else {
            if (CollectionUtils.isEmpty(app.getAssignedRecommendedDeviceGroups())) {
                app.setAssignedRecommendedDeviceGroups(new HashSet<DeviceGroup>());
            } else {
                app.getAssignedRecommendedDeviceGroups().clear();
            }
            for (final Long deviceGroupID : selectedDeviceGroupIds) {
                for (final DeviceGroup deviceGroup : deviceGroups) {
                    if (deviceGroupID.equals(deviceGroup.getDeviceGroupId())) {
                        app.getAssignedRecommendedDeviceGroups().add(deviceGroup);
                        break;
                    }
                }
            }
        }

        if (app.getAppType().equals(AppType.iosLink) || app.getAppType().equals(AppType.iosFile)) {
            // For iOS apps the managed configuration is stored only when a VPN or at least one
            // parameter is set; otherwise both properties are removed. For the SmcEnc app the
            // parameters are emptied, but the configuration is still stored if the rule above said
            // so. For an iOS SMC app that is not the SmcEnc app, nothing is stored. For example,
            // VPN "---" with no parameters removes the properties, while a set VPN with no
            // parameters stores the VPN alone.
            boolean saveManagedAppConfig = true;

            if ((tmpVpnUUID == null || "---".equals(tmpVpnUUID) || tmpVpnUUID.isEmpty()) && tmpManagedAppConfig.getParams().isEmpty()) {
                saveManagedAppConfig = false;
            }
            tmpManagedAppConfig.setVpnUUID(tmpVpnUUID);

            if (isSmcEncApp()) {
                // reset iosManagedAppConfigParams
                tmpManagedAppConfig.setParams(new ArrayList<IOSManagedAppConfigurationParam>());
            } else if (isIosSmcApp()) {
                saveManagedAppConfig = false;
            }

            if (saveManagedAppConfig) {
                byte[] decryptionKey =
                    mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());

                try {
                    ManagedObjectUtils.setIosManagedAppConfiguration(app, tmpManagedAppConfig, decryptionKey);
                } catch (UnknownException e) {
                    LOGGER.error("could not load decrypt key for app: " + app.getName(), e);
                } finally {
                    CommonUtilities.clearByteArrays(decryptionKey);
                }
            } else {
                app.removeProperty("iOSManagedAppConfiguration");
                app.removeProperty("iOSManagedAppVpnUUID");
            }
        }

        if (app.getAppType().equals(AppType.androidFile) || app.getAppType().equals(AppType.androidLink)) {
            // Written through BooleanParser.parseStringNumber, the form that init reads back with
            // isValueTrue.
            app.setProperty("AndroidAppContainerOnlyInstall", BooleanParser.parseStringNumber(containerOnlyInstall));
        }

        if (app.getAppType().equals(AppType.windesktopWin32Link)) {
            // Curly braces are removed from the product code: "{1A2B-3C}" becomes "1A2B-3C", and
            // "{}" becomes empty, which stops the save.
            app.setIdentifier(app.getIdentifier().replaceAll("[{}]", ""));
            if (StringUtils.isEmpty(app.getIdentifier())) {
                Utilities.addGlobalMessageToContext("appl_software_editPackage_productCode_invalid", FacesMessage.SEVERITY_ERROR);
                return "";
            }
            // Empty fields leave any stored property as it is rather than removing it.
            if (!StringUtils.isEmpty(fileHash)) {
                app.setProperty("SHA256FileHash", fileHash);
            }

            if (!StringUtils.isEmpty(commandLine)) {
                app.setProperty("WinDesktopMsiCommandLine", commandLine);
            }
        }

        if (app.getAppType().equals(AppType.windesktopAppStoreLink)) {
            if (!StringUtils.isEmpty(skuId)) {
                app.setProperty("WindowsSkuid", skuId);
            }

            if (!StringUtils.isEmpty(packageFamilyName)) {
                app.setProperty("WindowsFamilyName", packageFamilyName);
            }
        }

        // AppRecommendedStatus is removed on each save that passes the checks above.
        app.removeProperty("AppRecommendedStatus");

        // A newly uploaded file for a file type clears the migration flag, so isFileInMigrateState
        // turns false and the download button can appear again.
        if (newFileUploaded && AppType.APP_FILE_TYPES.contains(app.getAppType())) {
            app.removeProperty("CentralImportMigrationFlag");
        }

        try {
            LOGGER.debug("fileurl: " + app.getFileUrl() + ", lengthlimited: " + app.getFileUrlLengthLimited());

            // The app is stored before the VPP changes are sent, so a VPP failure leaves the app
            // saved while the user stays on the page.
            applicationService.save(app, sessionInformation.getLoggedInUserName());
            if (!saveVppChanges()) {
                return "";
            }
        } catch (final ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - Concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - entity already exists", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("app_already_exists_name_version_platform", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        // display info message
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";

    }

    /**
     * save device group assignment
     */
    public String onSaveAssignedApp() {
        // Saves only the device group assignment through the service, then applies pending VPP
        // changes the same way onSave does.
        LOGGER.debug("onSaveAssignedApp()");
        if (!checkSave(false)) {
            return "";
        }

        if (app == null) {
            LOGGER.error("app to be saved is null");
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The selected ids are copied into a new list before they are handed to the service.
        List<Long> groupIds = new ArrayList<>(selectedDeviceGroupIds.size());
        groupIds.addAll(selectedDeviceGroupIds);
        try {
            applicationService.saveGroupAssigment(app, groupIds);
            if (!saveVppChanges()) {
                return "";
            }
        } catch (final ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - Concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - entity already exists", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("app_already_exists_name_version_platform", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        // display info message
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    protected boolean saveVppChanges() {
        // Compares each entry of the Original VPP lists with its counterpart in the UI lists,
        // located by the index of the original entry because both lists were filled in the same
        // order. Checked before and unchecked now means disassociate; unchecked before and checked
        // now means associate, unless the asset has no licenses. For example, user U unchecked at
        // load and checked now puts U's client user id into the associate list. Nothing is sent
        // while vppAvailable is false.
        synchronized (vppLock) {
            // list for associate users
            List<String> associateUserList = new ArrayList<>();
            // list for disassociate users
            List<String> disassociateUserList = new ArrayList<>();
            List<String> associateDeviceList = new ArrayList<>();
            List<String> disassociateDeviceList = new ArrayList<>();

            if (vppAvailable) { // vpp available
                // collect users with changed associate/disassociate status
                for (SelectableVppUserForApp userForApp : selectableVppUsersOriginal) {
                    if (userForApp.isSelected() || vppAsset.getTotalCount() <= 0) { // user for app already associated or no licenses available
                        if (userForApp.isSelected() && !selectableVppUsers.get(selectableVppUsersOriginal.indexOf(userForApp)).isSelected()) {
                            disassociateUserList.add(userForApp.getAppleVppUser().getClientUserIdStr());
                        }
                    } else if (selectableVppUsers.get(selectableVppUsersOriginal.indexOf(userForApp)).isSelected()) { // user had no license before but is selected now
                        associateUserList.add(userForApp.getAppleVppUser().getClientUserIdStr());
                    }
                }

                // collect devices with changed associate/disassociate status
                for (SelectableVppDeviceForApp deviceForApp : selectableVppDevicesOriginal) {
                    if (deviceForApp.isSelected() || vppAsset.getTotalCount() <= 0) { // device for app already associated or no licenses available
                        if (deviceForApp.isSelected() && !selectableVppDevices.get(selectableVppDevicesOriginal.indexOf(deviceForApp)).isSelected()) {
                            disassociateDeviceList.add(deviceForApp.getSerialNumber());
                        }
                    } else if (selectableVppDevices.get(selectableVppDevicesOriginal.indexOf(deviceForApp)).isSelected()) { // device had no license before but is selected now
                        associateDeviceList.add(deviceForApp.getSerialNumber());
                    }
                }

                // building association types
                AssociationType atu;
                // Each type is NONE when its list is empty; users are keyed by client user id and
                // devices by serial number.
                if (associateUserList.isEmpty()) {
                    atu = AssociationType.NONE;
                } else {
                    atu = AssociationType.CLIENT_USER_ID_STR;
                }

                AssociationType atd;
                if (associateDeviceList.isEmpty()) {
                    atd = AssociationType.NONE;
                } else {
                    atd = AssociationType.SERIAL_NUMBER;
                }

                // building disassociation types
                DisassociationType dtu;
                if (disassociateUserList.isEmpty()) {
                    dtu = DisassociationType.NONE;
                } else {
                    dtu = DisassociationType.CLIENT_USER_ID_STR;
                }

                DisassociationType dtd;
                if (disassociateDeviceList.isEmpty()) {
                    dtd = DisassociationType.NONE;
                } else {
                    dtd = DisassociationType.SERIAL_NUMBER;
                }

                try {
                    List<ManageLicenseResult> resultListUser = new ArrayList<>();
                    List<ManageLicenseResult> resultListDevice = new ArrayList<>();

                    // Users and devices go out in separate calls, and each call is made only when
                    // there is something to associate or disassociate.
                    if (!associateUserList.isEmpty() || !disassociateUserList.isEmpty()) {
                        resultListUser = appleVppService.managedLicenses(vppAsset.getAdamIdStr(), vppAsset.getPricingParam(), atu, dtu, associateUserList, disassociateUserList);
                    }

                    if (!associateDeviceList.isEmpty() || !disassociateDeviceList.isEmpty()) {
                        resultListDevice = appleVppService.managedLicenses(vppAsset.getAdamIdStr(), vppAsset.getPricingParam(), atd, dtd, associateDeviceList, disassociateDeviceList);
                    }

                    // process the results of the user license changes
                    for (ManageLicenseResult mlr : resultListUser) {

                        // For each result: a failed association for lack of a license shows a
                        // message naming the app, an already assigned license is ignored, and an
                        // irrevocable license shows an error. A failed disassociation for a
                        // missing association drops the license from the cache. A successful
                        // disassociation removes the license from the cache by its id.
                        if (mlr.getErrorCode() != 0) { // error

                            if (mlr.isAssociate() && (mlr.getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE || mlr.getErrorCode() == ErrorCode.LICENSE_NOT_FOUND)) {
                                LOGGER.error("There is no free license");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_none_free_for_app", new String[] {app.getName()}, FacesMessage.SEVERITY_ERROR);
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_ALREADY_ASSIGNED) {
                                LOGGER.debug("license already assigned");
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_IRREVOCABLE) {
                                LOGGER.error("License irrevocable");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_not_unassignable", FacesMessage.SEVERITY_ERROR);
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_NOT_ASSOCIATED || mlr.getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE) {
                                // a failed disassociation means the license is gone already
                                if (!mlr.isAssociate()) {
                                    LOGGER.debug("license already disassociated");
                                    appleVppService.deleteLicenseFromCacheByClientUserIdStr(mlr.getClientUserIdStr(), vppAsset.getAdamIdStr());
                                }
                            }
                        } else if (mlr.getErrorCode() == 0) { // success
                            if (!mlr.isAssociate()) { // disassociate
                                appleVppService.deleteLicenseFromCacheByLicenseId(mlr.getLicenseIdStr());
                            }
                        }
                    }

                    // process the results of the device license changes
                    for (ManageLicenseResult mlr : resultListDevice) {

                        // Device results follow the same rules, keyed by serial number; in
                        // addition, a successful association on macOS creates an install job for
                        // that device.
                        if (mlr.getErrorCode() != 0) { // error

                            if (mlr.isAssociate() && (mlr.getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE || mlr.getErrorCode() == ErrorCode.LICENSE_NOT_FOUND)) {
                                LOGGER.error("There is no free license");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_none_free_for_app", new String[] {app.getName()}, FacesMessage.SEVERITY_ERROR);
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_ALREADY_ASSIGNED) {
                                LOGGER.debug("license already assigned");
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_IRREVOCABLE) {
                                LOGGER.error("License irrevocable");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_not_unassignable", FacesMessage.SEVERITY_ERROR);
                            } else if (mlr.getErrorCode() == ErrorCode.LICENSE_NOT_ASSOCIATED || mlr.getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE) {
                                // a failed disassociation means the license is gone already
                                if (!mlr.isAssociate()) {
                                    LOGGER.debug("license already disassociated");
                                    appleVppService.deleteLicenseFromCacheBySerialNumberAndAdamId(mlr.getSerialNumber(), vppAsset.getAdamIdStr());
                                }
                            }
                        } else if (mlr.getErrorCode() == 0) { // success
                            if (!mlr.isAssociate()) { // disassociate
                                appleVppService.deleteLicenseFromCacheByLicenseId(mlr.getLicenseIdStr());
                            } else if (mlr.getErrorCode() == 0 && mlr.isAssociate() && OsPlatform.macos.equals(platform)) {
                                installAppForMacOsAfterLicenseAssignment(mlr);
                            }
                        }
                    }

                    // Update the license cache
                    appleVppService.refreshLicenses();

                } catch (AppleVPPWebserviceInterfaceException e) {
                    LOGGER.error("There is an error accessing the Apple VPP web service", e);
                    Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
                    return false;
                } catch (AppleVPPException e) {
                    // Only the login-required and invalid-stoken codes turn into false; with any
                    // other code the method ends with true.
                    if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                        LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9601", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
                        return false;
                    } else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                        LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9622", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Creates an app install job for the macOS device the license was assigned to
     *
     * @param mlr result of the license assignment
     */
    private void installAppForMacOsAfterLicenseAssignment(ManageLicenseResult mlr) {
        // The device is looked up by serial number in the UI list, and with no match no job is
        // created. The job is scheduled for the current time, for the current customer, with the
        // system as creator.
        Optional<SelectableVppDeviceForApp> deviceForApp = selectableVppDevices.stream().filter(vppDev -> vppDev.getSerialNumber().equals(mlr.getSerialNumber())).findFirst();
        if (deviceForApp.isPresent()) {
            LOGGER.debug("Installing app on macOS device (" + mlr.getSerialNumber() + ") after license assignment");
            appInstallWizard.installAppForDevice(deviceForApp.get().getDevice().getDeviceId(), app.getManagedObjectId(), false, new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), TransitionCreator.system);
        }
    }
    
    /**
     * On change of the ManagedType a value is required unless the type is string
     */
    public void onChangeManagedType(final AjaxBehaviorEvent e) {
        LOGGER.debug("onChangeLocalStorageEnable(");
        // tmpManagedType must be set when this runs, because its name is compared with "string".
        managedValueRequired = false;
        if (!"string".equals(tmpManagedType.toString())) {
            managedValueRequired = true;
        }
    }

    /**
     * Apply changes to the iOSManagedAppConfiguration
     */
    public void onApplyManagedSettings() {
        // Stores the VPN choice in the working configuration, writes the configuration into the
        // app with the key of the app's customer, and clears the key. iOS package and link apps
        // then return to their main page, while other types stay on the current page. Only onSave
        // persists the app.
        LOGGER.debug("onApplyManagedSettings()");
        tmpManagedAppConfig.setVpnUUID(tmpVpnUUID);

        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());
        try {
            ManagedObjectUtils.setIosManagedAppConfiguration(app, tmpManagedAppConfig, decryptionKey);
        } catch (UnknownException e) {
            LOGGER.error("could not load decrypt key for app: " + app.getName(), e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        if (appType.equals(AppType.iosFile)) {
            changeCurrentPage("/content/appmanagement/ios/showIosAppFile.xhtml");
        } else if (appType.equals(AppType.iosLink)) {
            changeCurrentPage("/content/appmanagement/ios/showIosAppLink.xhtml");
        }
    }

    /**
     * write name and store link of the selected store result to the app object
     */
    public void onAppStoreResultSelected(final AppSearchResult result) {
        LOGGER.debug("onAppStoreResultSelected()");

        // Only the name and the link are taken here; identifier and category are not set, unlike
        // in onSearchResultRowSelect.
        app.setName(result.getName());
        // set store link as path
        app.setFileUrl(result.getStoreLink());
    }

    public void onUploadFile(final FileUploadEvent event) {
        // Stores an uploaded package on the app. The upload is copied to a temporary file, which
        // is read once to parse identifier and version and once to build the encrypted MdmFile,
        // and the temporary file is deleted in every case. A null or empty upload is ignored;
        // parse failures only warn, and failures after the copy are only logged.
        LOGGER.debug("onUploadFile()");

        UploadedFile uploadedFile = event.getFile();
        if (uploadedFile != null && uploadedFile.getSize() > 0) {
            byte[] encryptionKey = null;

            File tmpFile = null;
            try {
                // If creating or filling the temporary file fails, the file is removed and an
                // error is shown before anything on the app changes.
                tmpFile = new File(fileSystemDAO.getTmpFilePath());

                FileUtils.copyInputStreamToFile(uploadedFile.getInputStream(), tmpFile);
            } catch (Exception e) {
                LOGGER.error("Failed creating temp file", e);

                FileUtils.deleteQuietly(tmpFile);

                facesContextService.displayErrorOccuredMessage();
                return;
            }

            // Two streams read the same file, because parsing consumes one and persistence needs
            // the content from the start.
            try (FileInputStream finForUnzip = new FileInputStream(tmpFile); FileInputStream finForPersistence = new FileInputStream(tmpFile)) {
                LOGGER.debug("upload file " + uploadedFile.getFileName());

                String tmpIdentifier = null;
                String tmpVersion = null;

                // set identifier for packages
                if (appType == AppType.androidFile) {
                    AndroidAPKTools androidAPKTools = new AndroidAPKTools(finForUnzip);
                    try {
                        tmpIdentifier = androidAPKTools.getAppIdentifier();
                    } catch (APKParseException | java.lang.ArrayIndexOutOfBoundsException e) {
                        LOGGER.debug("could not parse APK file", e);
                        LOGGER.warn("could not parse APK file  [" + e.getMessage() + "]");
                        // display warning message
                        facesContextService.addGlobalMessageToContext("appl_software_android_couldNotParseIdentifierFromApk", FacesMessage.SEVERITY_WARN);
                    }

                    try {
                        tmpVersion = androidAPKTools.getAppVersion();
                    } catch (APKParseException | java.lang.ArrayIndexOutOfBoundsException e) {
                        LOGGER.debug("could not parse APK file", e);
                        LOGGER.warn("could not parse APK file  [" + e.getMessage() + "]");
                        // display warning message
                        facesContextService.addGlobalMessageToContext("appl_software_android_couldNotParseVersionFromApk", FacesMessage.SEVERITY_WARN);
                    }

                } else if (appType == AppType.iosFile) {
                    try {
                        IOSIPATools ipaTools = new IOSIPATools();
                        tmpIdentifier = ipaTools.getBundleIdentifierFromIPA(finForUnzip);
                    } catch (IPAParseException e) {
                        LOGGER.debug("could not parse IPA file", e);
                        LOGGER.warn("could not parse IPA file  [" + e.getMessage() + "]");
                    }
                }

                // Parsed values overwrite only when non-empty, and the file name becomes the app
                // name only when the app has no name.
                if (StringUtils.isNotEmpty(tmpIdentifier)) {
                    app.setIdentifier(tmpIdentifier);
                }

                if (StringUtils.isEmpty(app.getName())) {
                    app.setName(uploadedFile.getFileName());
                }

                if (StringUtils.isNotEmpty(tmpVersion)) {
                    app.setVersion(tmpVersion);
                }

                LOGGER.debug("app identifier detected: " + app.getIdentifier());
                LOGGER.debug("app version detected: " + app.getVersion());

                // The file is encrypted with the key of the current session customer, and the key
                // is cleared in finally.
                encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(finForPersistence, uploadedFile.getFileName(), uploadedFile.getContentType(), encryptionKey, systemProperties.isCentralBackend());
                // Any earlier file is dropped, so the app holds at most one file after an upload.
                if (app.getMdmFiles() == null) {
                    app.setMdmFiles(new HashSet<>());
                } else {
                    app.getMdmFiles().clear();
                }

                app.getMdmFiles().add(mdmFile);
                newFileUploaded = true;
            } catch (Exception e) {
                LOGGER.error("could not read uploaded file", e);
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);

                fileSystemDAO.deleteTmpFile(tmpFile);
            }
        }
    }

    /**
     * deletes file from app object
     */
    public void onDeleteFile() {
        // Only the in-memory app changes; onSave then refuses to save a file type without a file.
        LOGGER.debug("onDeleteFile()");
        if (app.getMdmFiles() != null) {
            app.getMdmFiles().clear();
        }
    }

    public List<String> onCompleteCountryCode(final String query) {
        // Suggests ISO country codes that start with the typed text, ignoring case. For example,
        // "d" yields codes such as DE, DJ, DK, DM, DO and DZ, and an empty query yields all codes.
        LOGGER.debug("onCompleteCountryCode");
        List<String> results = new ArrayList<>();

        String[] countries = Locale.getISOCountries();

        for (String country : countries) {
            if (country.toLowerCase().startsWith(query.toLowerCase())) {
                results.add(country);
            }
        }

        return results;
    }

    /**
     * action method performing the search using the search parameters
     */
    public String onSearch() {
        // Searches the iOS store with name, country and the extended flag, and wraps the hits in a
        // table model; on failure the previous results stay. Returning null keeps the current
        // view.
        LOGGER.debug("onSearch()");
        try {
            searchResults = iosAppSearch.search(appSearchName, appSearchCountry, appSearchExtended);
            searchResultModel = new AppSearchResultModel(searchResults);
        } catch (AppSearchException e) {
            LOGGER.error("app search failed", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
        }

        return null;
    }

    /**
     * called by row select in search result data table and writes data to the app object
     */
    public String onSearchResultRowSelect() {
        // Copies the selected hit into the app: its name, its genre as category, its store link
        // and, when the lookup of the link succeeds, its bundle id. Without a selection the
        // response status becomes 404. The selection is then cleared and managed settings
        // availability is recomputed from the new identifier.
        LOGGER.debug("onSearchResultRowSelect()");

        if (selectedSearchResult == null) {
            HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        LOGGER.debug("selected result is " + selectedSearchResult);

        app.setName(selectedSearchResult.getName());
        app.setCategory(selectedSearchResult.getGenre());

        try {
            IosResult result = iosAppSearch.getIosResult(selectedSearchResult.getStoreLink());
            app.setIdentifier(result.getBundleId());
        } catch (AppSearchException e) {
            LOGGER.trace(e);
            LOGGER.error("could not find app identifier from link");
        }

        app.setFileUrl(selectedSearchResult.getStoreLink());
        selectedSearchResult = null;
        identifierChanged();
        return null;
    }

    /**
     * show vpp settings
     */
    public void onShowVppSettings() {
        LOGGER.debug("onShowVppSettings()");
        showIosVppDialog = true;
    }

    /**
     * cancel vpp settings
     */
    public void onCancelVppSettings() {
        LOGGER.debug("onCancelVppSettings()");
        showIosVppDialog = false;
    }

    /**
     * apply vpp settings
     */
    public void onApplyVppSettings() {
        LOGGER.debug("onApplyVppSettings()");
        // Only closes the dialog; the checkbox changes stay in the UI lists and reach the VPP
        // service when the app is saved.
        showIosVppDialog = false;
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    public void onGetInformationFromUrl() {
        // Fills the identifier and, for some types, the name from the store link. Android links
        // give only an identifier parsed from the URL, iOS links give name and bundle id, and
        // Windows store links give name, product id and package family name. Other link types get
        // no DTO and so always end in the error branch. An invalid URL, a missing identifier or,
        // for Windows, a missing family name resets the store-derived data.
        LOGGER.debug("onGetInformationFromUrl()");

        if (!checkIfAppFileUrlIsValid()) {
            resetAppData();
            return;
        }

        AppDataDTO appDataDTO = null;

        if (AppType.androidLink.equals(appType)) {
            appDataDTO = retrieveAndroidAppDataFromLink(app);
        } else if (AppType.iosLink.equals(appType)) {
            appDataDTO = retrieveIosAppDataFromLink(app);
        } else if (AppType.windesktopAppStoreLink.equals(appType)) {
            appDataDTO = retrieveWindowsDesktopAppDataFromLink(app);
        }

        if (appDataDTO != null && !StringUtils.isEmpty(appDataDTO.getIdentifier())) {

            if (AppType.windesktopAppStoreLink.equals(appType) && StringUtils.isEmpty(appDataDTO.getPackageFamilyName())) {
                LOGGER.warn("app URL not valid, could not retrieve package family name id from URL");
                Utilities.addGlobalMessageToContext("appl_software_editPackage_linkUrl_error_retrieving_app_values_from_url", FacesMessage.SEVERITY_ERROR);
                resetAppData();
                return;
            }

            if (AppType.windesktopAppStoreLink.equals(appType)) {
                packageFamilyName = appDataDTO.getPackageFamilyName();
            }

            if (AppType.iosLink.equals(appType) || AppType.windesktopAppStoreLink.equals(appType)) {
                app.setName(appDataDTO.getProductName());
            }
            app.setIdentifier(appDataDTO.getIdentifier());
            identifierChanged();
        } else { // appDataDTO == null || StringUtils.isEmpty(appDataDTO.getIdentifier())
            LOGGER.warn("app URL not valid, could not retrieve product id from URL");
            Utilities.addGlobalMessageToContext("appl_software_editPackage_linkUrl_error_retrieving_app_values_from_url", FacesMessage.SEVERITY_ERROR);
            resetAppData();
        }
    }

    protected void resetAppData() {
        // on fail reset the app data taken from the store link
        if (AppType.windesktopAppStoreLink.equals(appType)) {
            app.setName(null);
            packageFamilyName = null;

        } else if (AppType.iosLink.equals(appType)) {
            app.setName(null);
        }
        app.setIdentifier(null);
    }

    /**
     * Holds the values a store lookup found; fields the lookup did not fill stay null.
     */
    static class AppDataDTO {

        private String identifier;

        private String packageFamilyName;

        private String productName;

        /**
         * @param identifier the identifier to set
         */
        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        /**
         * @param packageFamilyName the packageFamilyName to set
         */
        public void setPackageFamilyName(String packageFamilyName) {
            this.packageFamilyName = packageFamilyName;
        }

        /**
         * @param productName the productName to set
         */
        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * @return the identifier
         */
        public String getIdentifier() {
            return identifier;
        }

        /**
         * @return the packageFamilyName
         */
        public String getPackageFamilyName() {
            return packageFamilyName;
        }

        /**
         * @return the productName
         */
        public String getProductName() {
            return productName;
        }
    }

    protected AppDataDTO retrieveWindowsDesktopAppDataFromLink(App app) {
        // Always returns a DTO. When the service returns nothing or throws, its fields stay null
        // and the caller reports the error.
        AppDataDTO appDataDTO = new AppDataDTO();

        try {
            AppDataResultJson result = this.windowsAppSearch.getAppDataForAppStoreUrl(app.getFileUrl());

            if (result != null) {
                appDataDTO.setProductName(result.getProductName());
                appDataDTO.setIdentifier(result.getProductIdFromUrl());
                appDataDTO.setPackageFamilyName(result.getPackageFamilyName());
            } else {
                LOGGER.error("could not retrieve app data json from URL");
            }

        } catch (WindowsAppSearchException e) {
            LOGGER.error(String.format("%s: %s", "could not retrieve app data json from link \"" + app.getFileUrl() + "\"", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
        return appDataDTO;
    }

    protected AppDataDTO retrieveIosAppDataFromLink(final App app) {
        // The name comes from the track name and the identifier from the bundle id; a failed
        // lookup leaves both null.
        AppDataDTO appDataDTO = new AppDataDTO();
        try {
            IosResult result = iosAppSearch.getIosResult(app.getFileUrl());
            appDataDTO.setProductName(result.getTrackName());
            appDataDTO.setIdentifier(result.getBundleId());
        } catch (AppSearchException e) {
            LOGGER.error(String.format("%s: %s", "could not find app identifier from link \"" + app.getFileUrl() + "\"", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
        return appDataDTO;
    }

    protected AppDataDTO retrieveAndroidAppDataFromLink(App app) {
        // Only the identifier is filled. It is the empty string when the URL could not be parsed,
        // and the caller treats that as a failure.
        AppDataDTO appDataDTO = new AppDataDTO();
        String url = app.getFileUrl();
        appDataDTO.setIdentifier(getIdentifierFromUrl(url));
        return appDataDTO;
    }

    public MdmFile getCurrentAppFile() {
        // Returns the first file of the set, or null when there is none; onUploadFile keeps at
        // most one file.
        return (app.getMdmFiles() != null && app.getMdmFiles().size() > 0) ? app.getMdmFiles().iterator().next() : null;
    }

    public boolean isDeviceGroupAssignmentActive() {
        // True when there are groups to choose from and the session is either not working in its
        // MTA account or userBean.isSmcInCloud() is true. For example, an MTA session with
        // isSmcInCloud false gives false.
        boolean deviceGroupsAvailable = CollectionUtils.isNotEmpty(selectableDeviceGroups);
        boolean mtaWorkingInMtaAccount = sessionInformation.isMtaWorkingInMtaAccount();
        boolean smcInCloud = userBean.isSmcInCloud();
        return deviceGroupsAvailable && (!mtaWorkingInMtaAccount||smcInCloud);
    }

    public boolean isShowDownloadButton() {
        // Download is offered only in show mode, for a file with a non-blank name, and not while
        // the migration flag is set.
        return (getCurrentAppFile() != null) && StringUtils.isNotBlank(getCurrentAppFile().getFileName()) && !editMode && !isFileInMigrateState();
    }

    public boolean isFileInMigrateState() {
        // While the CentralImportMigrationFlag property is present, isShowDownloadButton hides the
        // download.
        if (app.getManagedObjectProperties() != null && app.getManagedObjectProperties().containsKey("CentralImportMigrationFlag")) {
            return true;
        }
        return false;
    }

    private static String getIdentifierFromUrl(String stringUrl) {
        String identifier = "";

        try {
            // Any exception from parsing is logged at trace level and leaves the empty string as
            // the result.
            identifier = ManagedObjectUtils.getAndroidAppIdentifierFromUrl(stringUrl);
        } catch (Exception e) {
            LOGGER.trace(e);
        }

        return identifier;
    }

    /**
     * is the package the iOS SMC app
     *
     * @return true, if package is the iOS SMC app
     */
    public boolean isIosSmcApp() {
        return Utilities.isIosSmcApp(app.getIdentifier());
    }

    public boolean isSmcEncApp() {
        return Utilities.isSmcEncApp(app.getIdentifier());
    }

    // GETTER & SETTER

    public App getApp() {
        return app;
    }

    public void setApp(final App app) {
        this.app = app;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(final boolean editMode) {
        // Recomputes title and help id, because both depend on edit mode.
        this.editMode = editMode;
        calculatePageTitleAndHelpId();
    }

    public String getAppSearchName() {
        return appSearchName;
    }

    public void setAppSearchName(final String appSearchName) {
        this.appSearchName = appSearchName;
    }

    public AppSearchResult getSelectedSearchResult() {
        return selectedSearchResult;
    }

    public void setSelectedSearchResult(final AppSearchResult selectedSearchResult) {
        this.selectedSearchResult = selectedSearchResult;
    }

    public AppSearchResultModel getSearchResultModel() {
        return searchResultModel;
    }

    public void setSearchResultModel(final AppSearchResultModel searchResultModel) {
        this.searchResultModel = searchResultModel;
    }

    public String getAppSearchCountry() {
        return appSearchCountry;
    }

    public void setAppSearchCountry(final String appSearchCountry) {
        this.appSearchCountry = appSearchCountry;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(final boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    public boolean isAppTypeWinPhone() {
        // This and the following type checks use the stored app type, while most page decisions
        // use appType from the request.
        return AppType.winphoneFile.equals(app.getAppType()) || AppType.winphoneLink.equals(app.getAppType());
    }

    public boolean isAppTypeWinDesktopWin32LinkOrAppStoreLink() {
        return app.getAppType().equals(AppType.windesktopWin32Link) || app.getAppType().equals(AppType.windesktopAppStoreLink);
    }

    public boolean isAppTypeWinDesktopWin32Link() {
        return app.getAppType().equals(AppType.windesktopWin32Link);
    }

    public boolean isAppTypeWinDesktopAppStoreLink() {
        return app.getAppType().equals(AppType.windesktopAppStoreLink);
    }

    public boolean isAppTypeMacOsLink() {
        return app.getAppType().equals(AppType.macosLink);
    }

    public boolean isAppTypeIOsLink() {
        return app.getAppType().equals(AppType.iosLink);
    }

    public boolean isAppTypeIOsFile() {
        return app.getAppType().equals(AppType.iosFile);
    }

    public boolean isAppTypeMacOsFile() {
        return app.getAppType().equals(AppType.macosPkgFile);
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(final List<Long> selectedCustomerIds) {
        // Task bundle customers are appended to every submitted selection, so they stay assigned
        // whatever the user picks: [5] with bundle customers [7] becomes [5, 7].
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);
        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(final List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    public boolean isManagedSettingsAvailable() {
        return managedSettingsAvailable;
    }

    public void setManagedSettingsAvailable(final boolean managedSettingsAvailable) {
        this.managedSettingsAvailable = managedSettingsAvailable;
    }

    public List<SelectItem> getManagedAppVpns() {
        return managedAppVpns;
    }

    public void setManagedAppVpns(final List<SelectItem> managedAppVpns) {
        this.managedAppVpns = managedAppVpns;
    }

    public IOSManagedAppConfiguration getTmpManagedAppConfig() {
        return tmpManagedAppConfig;
    }

    public void setTmpManagedAppConfig(final IOSManagedAppConfiguration tmpManagedAppConfig) {
        this.tmpManagedAppConfig = tmpManagedAppConfig;
    }

    public String getTmpVpnUUID() {
        return tmpVpnUUID;
    }

    public void setTmpVpnUUID(final String tmpVpnUUID) {
        this.tmpVpnUUID = tmpVpnUUID;
    }

    public IOSManagedAppConfigurationParam getTmpManagedAppConfigParam() {
        return tmpManagedAppConfigParam;
    }

    public void setTmpManagedAppConfigParam(final IOSManagedAppConfigurationParam tmpManagedAppConfigParam) {
        this.tmpManagedAppConfigParam = tmpManagedAppConfigParam;
    }

    public boolean isShowManagedAppConfigDialog() {
        return showManagedAppConfigDialog;
    }

    public void setShowManagedAppConfigDialog(final boolean showManagedAppConfigDialog) {
        this.showManagedAppConfigDialog = showManagedAppConfigDialog;
    }

    public List<SelectItem> getManagedAppConfigTypes() {
        return managedAppConfigTypes;
    }

    public void setManagedAppConfigTypes(final List<SelectItem> managedAppConfigTypes) {
        this.managedAppConfigTypes = managedAppConfigTypes;
    }

    public IOSManagedAppConfigurationParam.ParamType getTmpManagedType() {
        return tmpManagedType;
    }

    public void setTmpManagedType(final IOSManagedAppConfigurationParam.ParamType tmpManagedType) {
        this.tmpManagedType = tmpManagedType;
    }

    public boolean isShowManagedParamDeleteDialog() {
        return showManagedParamDeleteDialog;
    }

    public void setShowManagedParamDeleteDialog(final boolean showManagedParamDeleteDialog) {
        this.showManagedParamDeleteDialog = showManagedParamDeleteDialog;
    }

    public String getCurrentPage() {
        return currentPage;
    }
    
    public void setCurrentPage(final String currentPage) {
        // Unlike changeCurrentPage, this does not recompute title and help id.
        this.currentPage = currentPage;
    }
    
    public AppType getAppType() {
        return appType;
    }

    public void setAppType(final AppType appType) {
        this.appType = appType;
    }

    public boolean isNewManagedAppConfigParam() {
        return newManagedAppConfigParam;
    }

    public boolean isVppAvailable() {
        return vppAvailable;
    }

    public void setVppAvailable(final boolean vppAvailable) {
        this.vppAvailable = vppAvailable;
    }

    public boolean isShowIosVppDialog() {
        return showIosVppDialog;
    }

    public void setShowIosVppDialog(final boolean showIosVppDialog) {
        this.showIosVppDialog = showIosVppDialog;
    }

    public int getAvailableVppLicenses() {
        return availableVppLicenses;
    }

    public void setAvailableVppLicenses(final int availableVppLicenses) {
        this.availableVppLicenses = availableVppLicenses;
    }

    public int getUsedVppLicenses() {
        return usedVppLicenses;
    }

    public void setUsedVppLicenses(final int usedVppLicenses) {
        this.usedVppLicenses = usedVppLicenses;
    }

    public List<SelectableVppUserForApp> getSelectableVppUsers() {
        return selectableVppUsers;
    }

    public void setSelectableVppUsers(final List<SelectableVppUserForApp> selectableVppUsers) {
        this.selectableVppUsers = selectableVppUsers;
    }

    public List<Long> getSelectedDeviceGroupIds() {
        return selectedDeviceGroupIds;
    }

    public void setSelectedDeviceGroupIds(final List<Long> selectedDeviceGroupIds) {
        this.selectedDeviceGroupIds = selectedDeviceGroupIds;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public void setSelectableDeviceGroups(final List<SelectItem> selectableDeviceGroups) {
        this.selectableDeviceGroups = selectableDeviceGroups;
    }

    public boolean isKnoxAvailable() {
        return knoxAvailable;
    }

    public void setKnoxAvailable(final boolean knoxAvailable) {
        this.knoxAvailable = knoxAvailable;
    }

    public boolean isContainerOnlyInstall() {
        return containerOnlyInstall;
    }

    public void setContainerOnlyInstall(final boolean containerOnlyInstall) {
        this.containerOnlyInstall = containerOnlyInstall;
    }

    public boolean isShowVppLoadingSpinner() {
        return showVppLoadingSpinner;
    }

    public void setShowVppLoadingSpinner(final boolean showVppLoadingSpinner) {
        this.showVppLoadingSpinner = showVppLoadingSpinner;
    }

    public boolean isVppDisabledBecauseOfError() {
        return vppDisabledBecauseOfError;
    }

    public void setVppDisabledBecauseOfError(final boolean vppDisabledBecauseOfErorr) {
        this.vppDisabledBecauseOfError = vppDisabledBecauseOfErorr;
    }

    public boolean isHasStoken() {
        return hasStoken;
    }

    public void setHasStoken(final boolean hasStoken) {
        this.hasStoken = hasStoken;
    }

    public boolean isNewApp() {
        return newApp;
    }

    public boolean isManagedValueRequired() {
        return managedValueRequired;
    }

    public void setManagedValueRequired(boolean managedValueRequired) {
        this.managedValueRequired = managedValueRequired;
    }

    public List<SelectableVppUserForApp> getFilteredSelectableVppUsers() {
        return filteredSelectableVppUsers;
    }

    public void setFilteredSelectableVppUsers(final List<SelectableVppUserForApp> filteredVppUsers) {
        this.filteredSelectableVppUsers = filteredVppUsers;
    }

    public String getIosVppAssignType() {
        return iosVppAssignType;
    }

    public void setIosVppAssignType(final String vppAssignType) {
        this.iosVppAssignType = vppAssignType;
    }

    public List<SelectableVppDeviceForApp> getSelectableVppDevices() {
        return selectableVppDevices;
    }

    public void setSelectableVppDevices(final List<SelectableVppDeviceForApp> selectableVppDevices) {
        this.selectableVppDevices = selectableVppDevices;
    }

    public List<SelectableVppDeviceForApp> getFilteredSelectableVppDevices() {
        return filteredSelectableVppDevices;
    }

    public void setFilteredSelectableVppDevices(final List<SelectableVppDeviceForApp> filteredSelectableVppDevices) {
        this.filteredSelectableVppDevices = filteredSelectableVppDevices;
    }

    public List<SelectableVppDeviceForApp> getSelectableVppDevicesOriginal() {
        return selectableVppDevicesOriginal;
    }

    public void setSelectableVppDevicesOriginal(final List<SelectableVppDeviceForApp> selectableVppDevicesOriginal) {
        this.selectableVppDevicesOriginal = selectableVppDevicesOriginal;
    }

    public List<SelectItem> getSelectableIosVppAssignTypes() {
        return selectableIosVppAssignTypes;
    }

    public void setSelectableIosVppAssignTypes(final List<SelectItem> selectableIosVppAssignTypes) {
        this.selectableIosVppAssignTypes = selectableIosVppAssignTypes;
    }

    public boolean isVppDeviceAssignable() {
        return vppDeviceAssignable;
    }

    public void setVppDeviceAssignable(final boolean vppDeviceAssignable) {
        this.vppDeviceAssignable = vppDeviceAssignable;
    }

    public boolean isVppInitialized() {
        return vppInitialized;
    }

    public void setVppInitialized(final boolean vppInitialized) {
        this.vppInitialized = vppInitialized;
    }

    public List<String> getCategorySuggestions(final String query) {
        // Returns the application service's suggestions for the query and the current customer, or
        // an empty list on any error. A non-blank query that is not already listed goes first:
        // "Tools" with ["Games"] gives ["Tools", "Games"].
        List<String> sugesstions = null;

        try {
            sugesstions = applicationService.listSuggestionAppCategories(query, sessionInformation.getCurrentCustomerId());
        } catch (Exception e) {
            LOGGER.trace(e);
            sugesstions = new ArrayList<>();
        }

        if (StringUtils.isNotBlank(query) && !sugesstions.contains(query)) {
            sugesstions.add(0, query);
        }

        return sugesstions;
    }

    public boolean isManagedInstallationAvailable() {
        return managedInstallationAvailable;
    }

    public Long getMaxFileUploadApkSize() {
        return maxFileUploadApkSize;
    }

    public Long getMaxFileUploadIpaSize() {
        return maxFileUploadIpaSize;
    }

    public boolean isShowEditVersion() {
        // The version field is editable in edit mode except for store link types, whose version
        // holds a store label; Win32 links and file types can edit it.
        return editMode && !(AppType.androidLink.equals(appType) ||
                        AppType.iosLink.equals(appType) ||
                        AppType.macosLink.equals(appType) ||
                        AppType.winphoneLink.equals(appType) ||
                        AppType.windesktopAppStoreLink.equals(appType));
    }

    public boolean isAppLink() {
        // Link types come from AppType.APP_LINK_TYPES, the same set onSave uses to accept apps
        // without a file.
        return AppType.APP_LINK_TYPES.contains(appType);
    }

    public boolean isShowDescriptionInfoAndroid() {
        // Description hints appear only while editing Android or iOS links, the types that get the
        // %_appstoretext_% placeholder when they are created.
        return editMode && AppType.androidLink.equals(appType);
    }

    public boolean isShowDescriptionInfoiOS() {
        return editMode && AppType.iosLink.equals(appType);
    }

    public Long getMaxFileUploadSizeInMb() {
        // Integer division gives whole megabytes, rounded down: 52428800 gives 50, and 1500000
        // gives 1.
        return maxFileUploadSize / 1024 / 1024;
    }

    public Long getMaxFileUploadSize() {
        return maxFileUploadSize;
    }

    public void setMaxFileUploadSize(Long maxFileUploadSize) {
        this.maxFileUploadSize = maxFileUploadSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(final String fileHash) {
        this.fileHash = fileHash;
    }

    public String getCommandLine() {
        return commandLine;
    }

    public void setCommandLine(final String commandLine) {
        this.commandLine = commandLine;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPackageFamilyName() {
        return packageFamilyName;
    }

    public void setPackageFamilyName(String packageFamilyName) {
        this.packageFamilyName = packageFamilyName;
    }
    
    public boolean isVppApp() {
        return vppApp;
    }

    protected void checkVppApp() {
        // vppApp is true only for iOS and macOS store links with a stoken whose link store id is
        // in the adam id set of the VPP utilities; every other case gives false.
        if (app != null && (showIos || showMacOs) && hasStoken && (appType == AppType.iosLink || appType == AppType.macosLink)) {
            appleVppAdamIds = appleVppUtils.getAppleVppAdamIds();
            appleVppAdamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());
            vppApp = appleVppAdamIds.contains(appleVppAdamId);
        } else {
            vppApp = false;
        }
    }

    public boolean disableVppLicenseCheckboxes(SelectableVppUserForApp user) {
        // A checkbox is disabled when the user row is not selectable and either no external user
        // is available or the page is in show mode. A row that is not selectable in show mode
        // gives true, and a selectable row gives false in every mode.
        return (!userBean.isExternalUserAvailable() || !editMode) && !user.isSelectable();
    }

    public boolean isMacOs() {
        return OsPlatform.macos.equals(platform);
    }
    
    public boolean isAppSearchExtended() {
        return appSearchExtended;
    }
    
    public void setAppSearchExtended(boolean appSearchExtended) {
        this.appSearchExtended = appSearchExtended;
    }
    
    @Override
    public String getPageTitle() {
        return pageTitle;
    }
    
    public String getHelpId() {
        return helpId;
    }
    
    public void validateFileUrl(FacesContext ctx, UIComponent component, Object value) {
        // JSF validator for the link field: any value that java.net.URL can parse passes, and
        // anything else raises a ValidatorException carrying the localized invalid-URL message.
        String urlAsString = value.toString();
        try {
            URL url = new URL(urlAsString);
            return;
        } catch (MalformedURLException e) {
            LOGGER.trace(e);
            throw new ValidatorException(new FacesMessage(Utilities.getLocalizedMessage("appl_software_editPackage_linkUrl_error_invalid_url")));
        }
    }

    public boolean isShowVpnLegacyProfileWarning() {
        return this.showVpnLegacyProfileWarning;
    }

    /**
     * @return true in edit mode for a non-VPP app of the current customer
     */
    public boolean isRenderIosGetDataButton() {
        return editMode && !isVppApp() && Objects.equals(sessionInformation.getCurrentCustomerId(), app.getCustomer().getCustomerId());
    }
}

/*
 * Backs the app list page for the one OS platform taken from the session. init() turns that
 * platform into the matching show flag, loads the platform's apps through AppService, reads the
 * customer's s-token and AFW state, and fixes the page title. Actions follow a check-then-act
 * pattern: each checkX method with methodCallByUi false rejects a request that lacks the right,
 * while with true it only returns the flag. Deletion takes two requests: onDeleteApp keeps the
 * chosen app in tmpApp and opens a dialog, and onConfirmDeleteApp deletes it and reloads the list.
 * VPP import compares App Store ids of existing link apps with assets from the Apple VPP service
 * and creates apps for new ones of the current platform.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.SelectableVppDeviceForApp;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppUtils;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Named view-scoped bean, so its state (tmpApp, the dialog flags, the loaded list) lasts across
 * the ajax requests of one view, which the two-step delete and the import dialog depend on. Being
 * Serializable means its non-transient fields must be serializable too.
 */
@Named("appListManager")
@ViewScoped
public class AppListManager implements Serializable, PageTitle {

    private static final long serialVersionUID = 2668771243281294377L;
    private static final Logger LOGGER = Logger.getLogger(AppListManager.class);

    /**
     * Prefix for the log lines written when the VPP service reports a login or s-token error; each
     * catch branch appends its own fixed code after it.
     */
    public static final String VALID_S_TOKEN_REQUIRED_MESSAGE = "The Apple VPP service requires a valid s-token - error code: "; //$NON-NLS-1$

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppService applicationService;

    @Inject
    private AppleVppService appleVppService;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private AppleVppUtils appleVppUtils;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected PrimeFaces primeFaces;

    @Inject
    protected SystemProperties systemProperties;

    /**
     * Loaded once in init() with its customerProperties and then read by the AFW checks, so those
     * checks see the customer as it was when the view was created.
     */
    Customer customer;

    /**
     * Apps of the current platform only. loadAppList() replaces it after init, delete and import,
     * and those paths set an empty list when loading fails so the table gets a non-null list.
     */
    protected List<App> applications;
    /**
     * Holds the table's filtered subset as written back by the view through the setter; nothing in
     * this class fills it.
     */
    private List<App> filteredApplications;
    /**
     * initPlatform() sets at most one of these five flags. They drive rendering, the rights checks
     * and calculatePageTitle().
     */
    protected boolean showAndroid;
    private boolean showIos;
    private boolean showMacOs;
    private boolean showWinPhone;
    private boolean showWinDesktop;
    /**
     * App picked in step 1 of deletion, loaded with its task bundles. A successful delete or a
     * redirecting failure clears it; it is kept when the delete is refused for assigned objects or
     * task bundles.
     */
    private App tmpApp;
    private boolean showDeleteDialog = false;
    private boolean showNotDeletablePartOfTaskBundleDialog = false;
    /**
     * Read from the VPP service at init and set to false when an import hits a login or s-token
     * error, after which isVppApp() returns false for every app until the view is rebuilt.
     */
    private boolean hasStoken;
    protected boolean showImportVppAppsDialog;
    private boolean vppStokenExpired;
    /**
     * Stays false when the AFW check in init() throws, so the approved AFW list is then refused.
     */
    protected boolean afwAvailable;
    protected OsPlatform platform;
    /**
     * App Store ids known to the VPP account. initPlatform() fills it only for iOS and macOS, and
     * each successful import adds the new app's id.
     */
    Set<String> appleVppAdamIds;

    protected boolean showRemoveVppLicenseDialog;
    protected List<SelectableVppDeviceForApp> selectableVppDevicesForApp;
    /**
     * Computed once at the end of init() and returned by getPageTitle().
     */
    private String pageTitle;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()"); //$NON-NLS-1$

        // The license check runs first, before the platform is resolved or any data is loaded.
        userBean.checkSmcLicense(LOGGER);

        initPlatform();
        // Without a known platform there is nothing to list, so an error message is added and the
        // user is sent to the index page. The remaining fields keep their defaults: applications
        // stays null and pageTitle stays unset.
        if (platform == null) {
            LOGGER.error("could not determine which mode is requested, rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            return;
        }

        hasStoken = appleVppService.hasStoken();
        customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
        vppStokenExpired = false;
        // Expiry is only evaluated outside the case of an MTA user working in the MTA account; in
        // that case the flag stays false.
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            vppStokenExpired = CustomerUtils.isVppTokenExpired(customer, config);
        }

        // A database failure while loading does not stop init: the page shows an error message and
        // an empty table.
        try {
            loadAppList();
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not load app list for " + sessionInformation.obfuscateLoggedInUserName()
                    + " - database error", e.getMessage()));
            LOGGER.debug(e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            applications = new ArrayList<App>();
        }

        // Either exception leaves afwAvailable false and only adds a global error message; the
        // page title is still computed afterwards.
        try {
            afwAvailable = CustomerUtils.isAfwConfigured(customer);
        } catch (ConcurrentModificationException e) {
            LOGGER.trace(e);
            LOGGER.error("could not load app list for " + sessionInformation.obfuscateLoggedInUserName() + " - concurrency issue");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } catch (PersistenceOperationException e) {
            LOGGER.trace(e);
            LOGGER.error("could not load app list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        // Runs after initPlatform(), so the show flags that choose the platform key are already
        // set.
        pageTitle = calculatePageTitle();
    }

    /**
     * Maps the session's platform to the matching show flag. Only the Apple platforms also fetch
     * the VPP App Store ids that isVppApp() and the import rely on. A platform outside these five
     * leaves every flag false, and a null platform makes init() stop early.
     */
    protected void initPlatform() {
        platform = sessionInformation.getPlatform();
        if (OsPlatform.android.equals(platform)) {
            showAndroid = true;
        } else if (OsPlatform.ios.equals(platform)) {
            appleVppAdamIds = appleVppUtils.getAppleVppAdamIds();
            showIos = true;
        } else if (OsPlatform.macos.equals(platform)) {
            appleVppAdamIds = appleVppUtils.getAppleVppAdamIds();
            showMacOs = true;
        } else if (OsPlatform.windowsphone.equals(platform)) {
            showWinPhone = true;
        } else if (OsPlatform.windowsdesktop.equals(platform)) {
            showWinDesktop = true;
        }
    }

    /**
     * Replaces the whole list rather than merging, so changes made elsewhere show up on every
     * reload. Every caller catches PersistenceOperationException.
     */
    void loadAppList() {
        applications = applicationService.listByPlatform(platform);
    }

    /**
     * Used to check if the current user has application create rights.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkSoftwareCreate(boolean methodCallByUi) {
        // methodCallByUi is passed unchanged to the security helper; onShowApplication calls this
        // with false.
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE", methodCallByUi);
    }

    /**
     * Used to check if the current user has application show rights.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkSoftwareShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_SHOW", methodCallByUi);
    }

    /**
     * Used to check if the current user has application update rights.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkSoftwareUpdate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", methodCallByUi);
    }

    /**
     * Opens an app in view, edit or create mode. It copies the request parameters into
     * SessionParams, reads the app id from the session and checks the right that fits the mode:
     * update for an existing app in edit mode, show for an existing app otherwise, create when no
     * id is set and smc_param_createNew is true. With no id and createNew false, no right is
     * checked here. An unknown or missing app type stops navigation.
     */
    public String onShowApplication() {
        LOGGER.debug("onShowApplication()"); //$NON-NLS-1$

        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExternalContext externalContext = facesContext.getExternalContext();
        // Must run before the params reads below, so mode and app type come from this request and
        // not from an earlier one.
        params.copyRequestParameters(externalContext.getRequestParameterMap());
        Long appId = sessionInformation.getApplicationId();
        Boolean editMode = params.getParamAsBoolean("smc_param_editMode");

        if (appId != null) {
            if (editMode) {
                if (!checkSoftwareUpdate(false)) {
                    return ""; //$NON-NLS-1$
                }
            } else {
                if (!checkSoftwareShow(false)) {
                    return ""; //$NON-NLS-1$
                }
            }
        } else {
            if (params.getParamAsBoolean("smc_param_createNew")) {
                if (!checkSoftwareCreate(false)) {
                    return ""; //$NON-NLS-1$
                }
            }
        }

        AppType currentAppType = null;

        try {
            currentAppType = AppType.valueOf(params.getAsStringParam("smc_param_appType"));
        } catch (IllegalArgumentException | NullPointerException e) {
            LOGGER.trace(e);
            LOGGER.warn("found unknown app type \"" + params.getAsStringParam("smc_param_appType") + "\"");
            return "";
        }

        // Example: on the macOS page an app of type macosPkgFile goes to showMacOsAppFile.xhtml,
        // while an iOS or macOS link app goes to the shared showAppContainer.xhtml.
        if (OsPlatform.macos.equals(platform) && currentAppType.equals(AppType.macosPkgFile)) {
            return "/content/appmanagement/macos/showMacOsAppFile.xhtml?faces-redirect=true"; //$NON-NLS-1$
        }
        return "/content/appmanagement/showAppContainer.xhtml?faces-redirect=true"; //$NON-NLS-1$
    }

    /**
     * Used to check if the current user can delete an application.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkDeleteApp(boolean methodCallByUi, Long customerId) {
        // Deleting needs the SOFTWARE_DELETE right, and the given customer id must equal the
        // session's current customer id; equals is false for a null customerId. When the check
        // fails and methodCallByUi is false, the request is rejected; otherwise only the flag is
        // returned.
        boolean status = false;
        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_DELETE") &&
                sessionInformation.getCurrentCustomerId().equals(customerId)) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Initiates the process to delete an application (step 1).
     */
    public String onDeleteApp(Long id, Long customerId) {
        LOGGER.debug("onDeleteApp()"); //$NON-NLS-1$

        // The rights check runs before the id check, so a request without rights is rejected even
        // when no id was sent.
        if (!checkDeleteApp(false, customerId)) {
            return ""; //$NON-NLS-1$
        }

        if (id == null) {
            return ""; //$NON-NLS-1$
        }

        try {
            // Loads the app together with its task bundles, which the next step inspects; the
            // loaded object is kept in tmpApp for step 2.
            tmpApp = applicationService.get(id, false, false, ManagedObject_.taskBundles);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return ""; //$NON-NLS-1$
        } catch (PersistenceOperationException | NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + id + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return ""; //$NON-NLS-1$
        }

        // An app in any task bundle only gets the informational dialog. Otherwise the delete
        // dialog content is re-rendered first so it shows the new tmpApp, and only then opened.
        // Both dialogs are opened by PrimeFaces widget scripts on the client, and the boolean
        // flags mirror that state for the view.
        if (CollectionUtils.isNotEmpty(tmpApp.getTaskBundles())) {
            showNotDeletablePartOfTaskBundleDialog = true;
            primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
        } else {
            primeFaces.ajax().update("listApplicationsForm:deleteDialogContent");
            this.showDeleteDialog = true;
            primeFaces.executeScript("PF('deleteDialogWidgetVar').show();");
        }
        return ""; //$NON-NLS-1$
    }

    public String onConfirmNotDeletableDialog() {
        LOGGER.debug("onConfirmNotDeletableDialog()"); //$NON-NLS-1$

        // Closes both dialog flags. tmpApp stays set until the next onDeleteApp overwrites it.
        this.showDeleteDialog = false;
        this.showNotDeletablePartOfTaskBundleDialog = false;
        return ""; //$NON-NLS-1$
    }

    /**
     * Initiates the process to delete an application (step 2).
     */
    public String onConfirmDeleteApp(Long customerId) {
        LOGGER.debug("onConfirmDeleteApp()"); //$NON-NLS-1$

        // The flag is cleared before the rights check, so a refused request still closes the
        // dialog.
        this.showDeleteDialog = false;

        // Rights are checked again because step 2 arrives as a separate request.
        if (!checkDeleteApp(false, customerId)) {
            return ""; //$NON-NLS-1$
        }

        // With tmpApp null nothing is deleted, but the code still reloads the list and adds the
        // deleted message.
        if (tmpApp != null) {
            try {
                // Concurrency and database failures clear tmpApp and redirect to the list.
                // Refusals for assigned objects or task bundles keep tmpApp and stay on the page
                // with an error message.
                applicationService.delete(tmpApp);
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app with id " + tmpApp.getIdentifier() + " - concurrency issue",
                        e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                tmpApp = null;
                return "/content/appmanagement/listApplications.xhtml?faces-redirect=true"; //$NON-NLS-1$
            } catch (PersistenceOperationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app with id " + tmpApp.getIdentifier() + " - database error",
                        e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                tmpApp = null;
                return "/content/appmanagement/listApplications.xhtml?faces-redirect=true"; //$NON-NLS-1$
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s",
                        "could not delete app with id " + tmpApp.getIdentifier() + " - it has assigned objects", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return ""; //$NON-NLS-1$
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s",
                        "could not delete app with id " + tmpApp.getIdentifier() + " - it is part of taskbundle", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return ""; //$NON-NLS-1$
            }
        }
        // Reached after a successful delete or when no app was chosen.
        tmpApp = null;

        try {
            loadAppList();
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not load app list for " + sessionInformation.obfuscateLoggedInUserName()
                    + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            applications = new ArrayList<App>();
        }

        // Added even when the reload above failed, next to that error message.
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true"; //$NON-NLS-1$
    }

    public void onCancelDeleteDialog() {
        // Only closes the dialog; tmpApp stays set.
        this.showDeleteDialog = false;
    }

    /**
     * Used to check if the current user can install an application.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkInstallApp(boolean methodCallByUi) {
        boolean status = false;
        // Installing needs SOFTWARE_INSTALL, must not happen while an MTA user works in the MTA
        // account, and is unavailable on the Windows Phone list. Refused calls with methodCallByUi
        // false are rejected.
        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_INSTALL") &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                !isShowWinPhone()) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Navigates to the page for installing an application on clients.
     */
    public String onInstallApp() {
        LOGGER.debug("onInstallApp()"); //$NON-NLS-1$

        if (!checkInstallApp(false)) {
            return ""; //$NON-NLS-1$
        }
        return "/content/appmanagement/installApp.xhtml?faces-redirect=true"; //$NON-NLS-1$
    }

    /**
     * Used to check if the current user can uninstall an application.
     *
     * @return true if current user has rights, false otherwise
     */
    public boolean checkUninstallApp(boolean methodCallByUi) {
        boolean status = false;
        // Same conditions as install, with the macOS list also excluded. macOS apps reach the same
        // uninstall page only through checkUnassignVppLicense, which also needs an App Store id.
        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_UNINSTALL") &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                !isShowWinPhone() && !isShowMacOs()) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Navigates to the page for uninstalling an application from clients.
     */
    public String onUninstallApp() {
        LOGGER.debug("onUninstallApp()"); //$NON-NLS-1$

        if (!checkUninstallApp(false)) {
            return ""; //$NON-NLS-1$
        }
        return "/content/appmanagement/uninstallApp.xhtml?faces-redirect=true"; //$NON-NLS-1$
    }

    public void onCancelDialogAction() {
        // Same effect as onCancelDeleteDialog: closes the dialog flag and keeps tmpApp.
        this.showDeleteDialog = false;
    }

    public void onImportVppApps() {
        LOGGER.debug("onImportVppApps()"); //$NON-NLS-1$

        // Only opens the confirmation dialog; onConfirmImportVppApps does the work.
        showImportVppAppsDialog = true;
    }

    /**
     * Imports VPP assets as managed link apps of the current platform. It collects the App Store
     * ids of link apps already listed and fetches the VPP assets. For each asset with an unknown
     * id, it fetches metadata in the current UI locale and creates an app only when the metadata
     * platform matches the page. A save failure for one asset adds an error message and the loop
     * goes on. A service failure ends the method before anything is created.
     */
    public void onConfirmImportVppApps() {
        LOGGER.debug("onConfirmImportVppApps()"); //$NON-NLS-1$

        showImportVppAppsDialog = false;

        // Example: on the iOS page, an iosLink app whose URL yields id 123 adds "123". A macosLink
        // app sets platformToCompare to macos, which does not equal ios, so it is skipped. Other
        // app types leave it null and never match.
        Set<String> existingAdamIds = new HashSet<String>();
        for (App app : applications) {
            OsPlatform platformToCompare = null;
            if (AppType.iosLink.equals(app.getAppType())) {
                platformToCompare = OsPlatform.ios;
            } else if (AppType.macosLink.equals(app.getAppType())) {
                platformToCompare = OsPlatform.macos;
            }
            if (platform.equals(platformToCompare)) {
                String adamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());
                // Links from which no id can be extracted are ignored, so their assets count as
                // new.
                if (StringUtils.isNotEmpty(adamId)) {
                    existingAdamIds.add(adamId);
                }
            }
        }

        List<AssetJson> assets = null;
        try {
            // An unavailable service goes to the same catch as a web service failure, so both show
            // the connection error.
            if (!appleVppService.isVppAvailable()) {
                throw new AppleVPPWebserviceInterfaceException();
            }
            assets = this.appleVppService.getAssets(true);
        } catch (AppleVPPWebserviceInterfaceException e) {
            LOGGER.error("There is an error accessing the Apple VPP web service", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_connection_error", FacesMessage.SEVERITY_ERROR);
            return;
        } catch (AppleVPPException e) {
            // Login-required and invalid s-token errors set hasStoken to false, so the page stops
            // marking VPP apps. Any other VPP error only shows the generic message.
            if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                LOGGER.error(String.format("%s: %s", VALID_S_TOKEN_REQUIRED_MESSAGE + "9601", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
                return;
            } else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                LOGGER.error(String.format("%s: %s", VALID_S_TOKEN_REQUIRED_MESSAGE + "9622", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
                return;
            } else {
                LOGGER.error(String.format("%s: %s", "could not load Apple VPP assets", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        // A null or empty asset list skips creation but still reloads the list and reports
        // success.
        if (CollectionUtils.isNotEmpty(assets)) {
            // The customer is loaded again here instead of reusing the field, and is passed to
            // each metadata call.
            Customer tmpCustomer = this.customerService.get(this.sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            // loop through assets not yet present as apps
            for (AssetJson asset : assets) {
                String adamId = asset.getAdamIdStr();
                // Assets whose id is already listed are skipped, so a repeated import adds only
                // apps that are still missing.
                if (!existingAdamIds.contains(adamId)) {
                    try {
                        AppleVppService.MetaDataResultJSON metaData = this.appleVppService.getVppAppMetadata(adamId, tmpCustomer, localeChanger
                                .getCurrentLocale());
                        // Null metadata or another platform, for example a macOS asset on the iOS
                        // page, is skipped without any message.
                        if (metaData != null && platform.equals(metaData.getOsPlatform())) {
                            // create entity
                            App app = this.applicationService.create(metaData.getAppType());
                            app.setName(metaData.getName());
                            app.setDescription("");
                            app.setVersion("App Store");
                            app.setIdentifier(metaData.getBundleId());
                            // Saving the store URL as the file URL is what lets id extraction
                            // recognise this app later, both in the next import and in isVppApp().
                            // The category is the first genre name.
                            app.setFileUrl(metaData.getUrl());
                            app.setManaged(true);
                            app.setCategory(metaData.getGenreNames().get(0));
                            this.applicationService.save(app, this.sessionInformation.getLoggedInUserName());
                            // Adds the new app's id to the VPP id set, so isVppApp() marks the new
                            // row without reloading the set.
                            appleVppAdamIds.add(MdmUtils.extractAppStoreIdFromLink(app.getFileUrl()));
                        }
                    } catch (ConcurrentModificationException e) {
                        LOGGER.error(String.format("%s: %s", "could not save app with id " + adamId + " - Concurrency issue",
                                e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    } catch (PersistenceOperationException e) {
                        LOGGER.error(String.format("%s: %s", "could not save app with id " + adamId + " - database error", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    } catch (NonUniqueException e) {
                        // Raised when a matching app already exists; it gets its own message key
                        // instead of the generic error.
                        LOGGER.error(String.format("%s: %s", "could not save app with id " + adamId + " - entity already exists",
                                e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.addGlobalMessageToContext("app_already_exists_name_version_platform", FacesMessage.SEVERITY_ERROR);
                    }
                }
            }
        }

        // update list table
        try {
            // The list is reloaded even if some assets failed, so the rows that were saved still
            // appear.
            loadAppList();
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not load app list for " + sessionInformation.obfuscateLoggedInUserName()
                    + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            applications = new ArrayList<App>();
        }

        // The saved message is always added on this path, next to any per-asset error messages.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Checks whether the list of approved AFW apps may be shown: the user needs the SOFTWARE_BROWSE right, the Android
     * platform must be shown, AFW must be configured and the customer must use the enterprise management mode.
     *
     * @param methodCallByUi
     *            if true the method call is from the UI directly, otherwise from a functionality
     * @return true if the list of approved AFW apps may be shown
     */
    public boolean checkListApprovedAfwApps(boolean methodCallByUi) {
        // Only the rights call receives methodCallByUi; the other three conditions just return
        // false without rejecting the request.
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE", methodCallByUi) &&
                showAndroid &&
                afwAvailable &&
                CustomerUtils.isAndroidManagementModeEnterprise(customer);
    }

    /**
     * Navigates to the app list containing currently all AFW approved apps.
     */
    public String onListApprovedAfwApps() {
        LOGGER.debug("onListApprovedAfwApps()"); //$NON-NLS-1$

        if (!checkListApprovedAfwApps(false)) {
            return ""; //$NON-NLS-1$
        }

        // The faces-redirect parameter added to the URL makes JSF answer with a redirect instead
        // of a forward.
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/appmanagement/listApprovedAfwApplications.xhtml");
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    public void onCancelImportVppApps() {
        LOGGER.debug("onCancelImportVppApps()"); //$NON-NLS-1$

        // Only closes the dialog; nothing is fetched or saved.
        showImportVppAppsDialog = false;
    }

    public boolean checkUnassignVppLicense(boolean methodCallByUi, App app) {
        // An App Store id is extracted only for iOS or macOS link apps with a non-blank URL. A
        // null app or any other type leaves it null, and the check then fails. Success also needs
        // SOFTWARE_UNINSTALL, no MTA user working in the MTA account, and the macOS page. Example:
        // an iosLink app on the iOS page has an id, but isShowMacOs() is false, so the result is
        // false.
        boolean status = false;

        Long adamIdAsNumber = null;

        if (app != null && (AppType.iosLink == app.getAppType() || AppType.macosLink == app.getAppType()) && StringUtils
                .isNotBlank(app.getFileUrl())) {
            adamIdAsNumber = IOSMDMTools.extractAppStoreIdFromLink(app.getFileUrl());
        }

        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_UNINSTALL") &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                isShowMacOs() && adamIdAsNumber != null) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Navigates to the uninstall page for removing the VPP license of the given app.
     */
    public String onUnassignVppLicense(App app) {
        LOGGER.debug("onUnassignVppLicense()"); //$NON-NLS-1$

        if (!checkUnassignVppLicense(false, app)) {
            return ""; //$NON-NLS-1$
        }
        // Uses the same uninstall page as onUninstallApp.
        return "/content/appmanagement/uninstallApp.xhtml?faces-redirect=true"; //$NON-NLS-1$
    }

    /**
     * Navigates back to the AFW app list page.
     */
    public String onBackToAFWAppList() {
        LOGGER.debug("onBackToAppList()"); //$NON-NLS-1$
        // Same target and parameter as onListApprovedAfwApps, but without a rights check.
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/appmanagement/listApprovedAfwApplications.xhtml");
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * If the back button to the AFW app list view should be rendered or not.
     */
    public boolean checkBackButtonRendered() {
        // Unlike checkListApprovedAfwApps, this needs no right, checks AFW configuration on the
        // customer field instead of the afwAvailable flag, and hides the button while an MTA user
        // works in the MTA account.
        return CustomerUtils.isAndroidManagementModeEnterprise(customer) &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                CustomerUtils.isAfwConfigured(customer) && showAndroid;
    }

    public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
        // Resolves the button label first and inserts it as the single argument of the tooltip
        // message.
        return Utilities.getLocalizedMessage(ttMessageKey, new String[] { Utilities.getLocalizedMessage(ttButtonMessageKey) });
    }

    /******************************************** BEANS ***************************************************/

    public List<App> getApplications() {
        return applications;
    }

    public void setApplications(List<App> applications) {
        this.applications = applications;
    }

    public List<App> getFilteredApplications() {
        return filteredApplications;
    }

    public void setFilteredApplications(List<App> filteredApplications) {
        this.filteredApplications = filteredApplications;
    }

    public App getTmpApp() {
        return tmpApp;
    }

    public void setTmpApp(App tmpApp) {
        this.tmpApp = tmpApp;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }

    public boolean isShowAndroid() {
        return showAndroid;
    }

    public void setShowAndroid(boolean showAndroid) {
        this.showAndroid = showAndroid;
    }

    public boolean isShowIos() {
        return showIos;
    }

    public void setShowIos(boolean showIos) {
        this.showIos = showIos;
    }

    public boolean isShowWinPhone() {
        return showWinPhone;
    }

    public void setShowWinPhone(boolean showWinPhone) {
        this.showWinPhone = showWinPhone;
    }

    public boolean isShowNotDeletablePartOfTaskBundleDialog() {
        return showNotDeletablePartOfTaskBundleDialog;
    }

    public void setShowNotDeletablePartOfTaskBundleDialog(boolean showNotDeletablePartOfTaskBundleDialog) {
        this.showNotDeletablePartOfTaskBundleDialog = showNotDeletablePartOfTaskBundleDialog;
    }

    public boolean isHasStoken() {
        return hasStoken;
    }

    public void setHasStoken(boolean hasStoken) {
        this.hasStoken = hasStoken;
    }

    public boolean isShowImportVppAppsDialog() {
        return showImportVppAppsDialog;
    }

    public void setShowImportVppAppsDialog(boolean showImportVppAppsDialog) {
        this.showImportVppAppsDialog = showImportVppAppsDialog;
    }

    public double getAppFileSizeMbAndroid() {
        // The size limits are read from the customer service on every call, not cached in the
        // bean.
        return customerService.getAppFileSizeMbAndroid();
    }

    public double getAppFileSizeMbIos() {
        return customerService.getAppFileSizeMbIos();
    }

    public double getAppFileSizeMbMacOs() {
        return customerService.getAppFileSizeMbMacOs();
    }

    public boolean isVppApp(App app) {
        // An app counts as VPP only on an Apple page with an s-token and only for link apps whose
        // extracted App Store id is in appleVppAdamIds. The Apple-page check comes before the set
        // lookup, and initPlatform() fills the set only for Apple platforms.
        if (app != null && isApplePlatformShown() && hasStoken && isAppleAppLink(app)) {
            String adamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());
            return appleVppAdamIds.contains(adamId);
        }
        return false;
    }

    protected boolean isApplePlatformShown() {
        // True on the iOS or macOS page; initPlatform() sets at most one of the two.
        return showIos || showMacOs;
    }

    protected boolean isAppleAppLink(App app) {
        // Only iosLink and macosLink carry App Store URLs that id extraction works on.
        return AppType.iosLink.equals(app.getAppType()) || AppType.macosLink.equals(app.getAppType());
    }

    public boolean isVppStokenExpired() {
        return vppStokenExpired;
    }

    public void setVppStokenExpired(boolean vppStokenExpired) {
        this.vppStokenExpired = vppStokenExpired;
    }

    public boolean isShowWinDesktop() {
        return showWinDesktop;
    }

    public boolean isShowMacOs() {
        return showMacOs;
    }

    public void setShowMacOs(boolean showMacOs) {
        this.showMacOs = showMacOs;
    }

    public boolean isShowRemoveVppLicenseDialog() {
        return showRemoveVppLicenseDialog;
    }

    public void setShowRemoveVppLicenseDialog(boolean showRemoveVppLicenseDialog) {
        this.showRemoveVppLicenseDialog = showRemoveVppLicenseDialog;
    }

    public List<SelectableVppDeviceForApp> getSelectableVppDevicesForApp() {
        return selectableVppDevicesForApp;
    }

    public void setSelectableVppDevicesForApp(List<SelectableVppDeviceForApp> selectableVppDevicesForApp) {
        this.selectableVppDevicesForApp = selectableVppDevicesForApp;
    }

    String calculatePageTitle() {
        // Builds "<caption> - <platform>". Each if overwrites the previous key, so if several
        // flags were set through the setters, the last one (macOS) would win. Example: on the iOS
        // page the key is platform_ios, and the title is the localized caption, " - ", and the
        // localized iOS label.
        String pageTitleApp = facesContextService.getLocalizedMessage("appl_software_showPackages_caption") + " - ";
        String pageTitlePlatformKey = "";
        if (showAndroid) {
            pageTitlePlatformKey = "general_tblhdr_android_legacy";
        }
        if (showIos) {
            pageTitlePlatformKey = "platform_ios";
        }
        if (showWinPhone) {
            pageTitlePlatformKey = "general_tblhdr_windowsMobile";
        }
        if (showWinDesktop) {
            pageTitlePlatformKey = "general_tblhdr_windowsDesktop";
        }
        if (showMacOs) {
            pageTitlePlatformKey = "general_tblhdr_macos_short";
        }
        String pageTitlePlatform = facesContextService.getLocalizedMessage(pageTitlePlatformKey);
        return pageTitleApp + pageTitlePlatform;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public String getPageTitle() {
        // Returns the title fixed in init(); setPageTitle can replace it.
        return pageTitle;
    }

    public boolean isCentral() {
        // Read from the system properties on every call, not cached.
        return systemProperties.isCentralUI();
    }
}

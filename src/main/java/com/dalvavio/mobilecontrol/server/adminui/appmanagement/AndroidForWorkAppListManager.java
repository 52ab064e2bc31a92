/*
 * View-scoped JSF bean behind the list of approved AFW apps. init loads the list from
 * ApprovedAfwAppService and decides from customer properties whether a sync still counts as
 * running. Each action first checks a user right and returns a navigation outcome, where "" keeps
 * the current view. Both sync flows take two steps: an on* action opens a confirmation flag, then
 * the confirm handler starts the service call, marks the sync as in progress and posts an info
 * message, while cancel only clears the flag. openPlaystore obtains and caches a web token for the
 * embedded store, and onAppSelected handles the JSON event posted back from it.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.AfwStoreLayoutPageCategoryCounter;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.AfwStoreLayoutPageCategoryCounter.PageCategoryDTO;
import com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw.PlaystoreProductSelectEvent;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

@Named("androidForWorkAppListManager")
@ViewScoped
public class AndroidForWorkAppListManager implements Serializable {

    private static final long serialVersionUID = -3303557673790751339L;

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkAppListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private ApprovedAfwAppService approvedAfwAppService;

    @Inject
    private CustomerService customerService;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected PrimeFaces primeFaces;

    @Inject
    protected UserBean userBean;

    /**
     * Set by init; it becomes an empty list if loading fails. checkStoreLayoutConsistency and
     * isInfoColumnExportable stream over it.
     */
    private List<ApprovedAfwApp> applications;
    /**
     * Holds whatever subset the view assigns through the setter. This bean never computes it.
     */
    private List<ApprovedAfwApp> filteredApplications;

    private ApprovedAfwApp tmpApp;
    /**
     * Opened by onSyncAfwApps and closed again by the confirm and cancel handlers.
     */
    private boolean showSyncAfwAppsConfirmationDialog;
    /**
     * Opened only when the layout check in onSyncPlaystoreLayout passes. The confirm and cancel
     * handlers close it again.
     */
    private boolean showSyncPlaystoreConfirmationDialog;

    /**
     * Becomes true in init or after either confirm handler. Nothing in this bean resets it to
     * false, so it stays true for the rest of the view.
     */
    protected boolean playstoreSynchronizationInProgress;

    protected Customer customer;

    /**
     * Cached for the lifetime of the view. openPlaystore requests a new token only while this is
     * blank.
     */
    protected String playstoreiFrameWebToken;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Loaded outside the try block; checkListLegacyApps reads this customer.
        customer = sessionInformation.getCurrentCustomerWithProperties();
        try {
            applications = approvedAfwAppService.list();
            // A second lookup by the current customer id that loads customerProperties, which the
            // two AFWUtils timing checks read.
            Customer c = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            // True if either the last approved-app sync or the last store-layout update is not yet
            // long enough ago. For example, a recent layout update alone is enough to show the
            // sync as in progress.
            playstoreSynchronizationInProgress = 
                            !AFWUtils.isLastApprovedAppSyncLongEnoughAgo(c) ||
                            !AFWUtils.isLastUpdatePlayStoreLongEnoughAgo(c);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load approved afw app list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // The empty list keeps the later stream calls working.
            // playstoreSynchronizationInProgress stays false on this path.
            applications = new ArrayList<ApprovedAfwApp>();
        }
    }

    /**
     * The methodCallByUi flag is passed unchanged to SecurityUtilities.
     */
    public boolean checkSoftwareUpdate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", methodCallByUi);
    }

    public boolean checkSoftwareShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_SHOW", methodCallByUi);
    }

    /**
     * When the check fails this returns "" to stay on the page. It passes false, so
     * checkInstallApp also calls rejectRequest.
     */
    public String onInstallApp() {
        LOGGER.debug("onInstallApp()");
        if (!checkInstallApp(false)) {
            return "";
        }

        return "/content/appmanagement/installAfwApp.xhtml?faces-redirect=true";
    }

    public String onUninstallApp() {
        LOGGER.debug("onUninstallApp()");
        if (!checkUninstallApp(false)) {
            return "";
        }
        return "/content/appmanagement/uninstallAfwApp.xhtml?faces-redirect=true";
    }

    /**
     * Copies the request parameters into SessionParams first, so that the session values read next
     * reflect this request.
     */
    public String onShowApplication() {
        LOGGER.debug("onShowApplication()");

        final Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        params.copyRequestParameters(requestParameterMap);
        final Long managedObjectId = sessionInformation.getApprovedAfwManagedObjectId();

        final Boolean editMode = params.getParamAsBoolean("smc_param_editMode");

        // The edit mode picks the right: SOFTWARE_SHOW for viewing and SOFTWARE_UPDATE for
        // editing. Example: an id of 42 with editMode true checks SOFTWARE_UPDATE. With no managed
        // object id, no right is checked and navigation goes ahead.
        if (managedObjectId != null && !editMode) {
            if (!this.checkSoftwareShow(false)) {
                return "";
            }
        } else if (managedObjectId != null && editMode) {
            if (!this.checkSoftwareUpdate(false)) {
                return "";
            }
        }
        return "/content/appmanagement/showApprovedApp.xhtml?faces-redirect=true";
    }

    /**
     * Install is allowed only with SOFTWARE_INSTALL while the session is not an MTA working in its
     * MTA account. A UI call (true) just gets false for rendering; a non-UI call that fails is
     * also rejected.
     */
    public boolean checkInstallApp(boolean methodCallByUi) {
        boolean status = false;
        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_INSTALL") && !sessionInformation.isMtaWorkingInMtaAccount()) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Same pattern as checkInstallApp, but with the SOFTWARE_UNINSTALL right.
     */
    public boolean checkUninstallApp(boolean methodCallByUi) {
        boolean status = false;
        if (SecurityUtilities.hasUserSufficientRights("SOFTWARE_UNINSTALL") && !sessionInformation.isMtaWorkingInMtaAccount()) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public boolean checkSyncAfwApps(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("ANDROID_FOR_WORK_APP_SNYC", methodCallByUi);
    }

    public boolean checkSyncPlaystoreLayout(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("ANDROID_FOR_WORK_PLAYSTORE_LAYOUT_SNYC", methodCallByUi);
    }

    /**
     * Only opens the confirmation dialog. The sync itself starts in onConfirmSyncAfwAppsDialog.
     */
    public String onSyncAfwApps() {
        LOGGER.debug("onChangeMultipleDeviceGroup()");
        if (checkSyncAfwApps(false)) {
            showSyncAfwAppsConfirmationDialog = true;
        }
        return "";
    }

    /**
     * Counts the apps per page and per category across the whole list and compares the counts with
     * the two limits from the system configuration. Both checks always run, so a layout that
     * breaks both limits shows both error messages. It returns true only when the counter reports
     * no violation of either kind.
     */
    boolean checkStoreLayoutConsistency(){
        boolean isStoreLayoutConsistent = true;
        long maxCategoriesPerPage = mdmSystemConfiguration.getAfwStoreLayoutMaxAllowedCategoriesPerPage();
        long maxAppsPerCategory = mdmSystemConfiguration.getAfwStoreLayoutMaxAllowedAppsPerCategory();
        
        // Obtained through an overridable factory method instead of a direct constructor call.
        AfwStoreLayoutPageCategoryCounter pageCategoryCounter = generateAfwStoreLayoutPageCategoryCounter();

        //count apps per category and per page
        applications.stream().forEach(app -> pageCategoryCounter.increaseAppCount(app.getPage(), app.getCategory()));
        
        //get pages' violation of max categories and categorie's violation of max apps
        List<String> pagesExceedingMaxCategories = pageCategoryCounter.getPagesExceedingMaxCategories(maxCategoriesPerPage);
        // Each entry names the page and category of one category over the app limit, as reported
        // by the counter.
        List<PageCategoryDTO> categoriesExeedingMaxApps = pageCategoryCounter.getCategoriesExeedingMaxApps(maxAppsPerCategory);
        
        //check if page's threshold reached
        if (CollectionUtils.isNotEmpty(pagesExceedingMaxCategories)){
            handlePagesExceedingMaxCategories(maxCategoriesPerPage, pagesExceedingMaxCategories);
            isStoreLayoutConsistent = false;
        }
        
        //check if category's threshold reached
        if (CollectionUtils.isNotEmpty(categoriesExeedingMaxApps)){
            handleCategoriesExceedingMaxApps(maxAppsPerCategory, categoriesExeedingMaxApps);
            isStoreLayoutConsistent = false;
        }

        return isStoreLayoutConsistent;
    }

    /**
     * Builds one error message that lists every category over the app limit. Each entry reads
     * 'page/category', or just 'page' when the category is blank, and the page is translated only
     * when AFWUtils returns a message key for it. Example: with a limit of 5 and an untranslated
     * page "home" with categories "Tools" and "", the list is 'home/Tools', 'home'.
     */
    protected void handleCategoriesExceedingMaxApps(long maxAppsPerCategory,
                    List<PageCategoryDTO> categoriesExeedingMaxApps) {
        // prepare message surfix to be translated
        Function<PageCategoryDTO, String> translateCategoryAndPageFunc = dto -> {
            String page = dto.getPage();
            String category = StringUtils.isNotBlank(dto.getCategory()) ? "/" + dto.getCategory() : "";

            // translated page in related user locale
            String messageKeyForPage = AFWUtils.getMessageKeyForPage(page);
            // Falls back to the raw page name when no message key exists.
            page = messageKeyForPage != null ? Utilities.getLocalizedMessage(messageKeyForPage) : page;

            return "'" + page + category + "'";
        };

        // translating categories and putting to a comma separated string
        String categoriesAsString = categoriesExeedingMaxApps.stream().map(dto -> translateCategoryAndPageFunc.apply(dto)).collect(Collectors.joining(", "));

        // message parameterization
        List<String> parameterList = Arrays.asList(String.valueOf(maxAppsPerCategory), categoriesAsString);
        String textKey = "appl_software_afw_sync_playstore_error_max_apps_per_category_exceeded";
        // Passes two parameters: the limit first, then the joined list.
        Utilities.addGlobalMessageToContext(textKey, parameterList.toArray(new String[2]), FacesMessage.SEVERITY_ERROR);
    }

    /**
     * Same as the category handler, but each entry is only the page, translated where AFWUtils
     * knows a message key.
     */
    protected void handlePagesExceedingMaxCategories(long maxCategoriesPerPage,
                    List<String> pagesExceedingMaxCategories) {
        // prepare message surfix to be translated
        Function<String, String> translatePageFunc = page -> {
            String messageKeyForPage = AFWUtils.getMessageKeyForPage(page);
            String pageTranslated = messageKeyForPage != null ? Utilities.getLocalizedMessage(messageKeyForPage) : page;
            return "'" + pageTranslated + "'";
        };

        // translating pages and putting to a comma separated string
        String pagesAsString = pagesExceedingMaxCategories.stream().map(page -> translatePageFunc.apply(page)).collect(Collectors.joining(", "));
        
        // message parameterization
        List<String> parameterList = Arrays.asList(String.valueOf(maxCategoriesPerPage), pagesAsString);
        String textKey = "appl_software_afw_sync_playstore_error_max_categories_per_page_exceeded";
        Utilities.addGlobalMessageToContext(textKey, parameterList.toArray(new String[2]), FacesMessage.SEVERITY_ERROR);
    }

    /**
     * Exists so a subclass can supply its own counter.
     */
    protected AfwStoreLayoutPageCategoryCounter generateAfwStoreLayoutPageCategoryCounter(){
        return new AfwStoreLayoutPageCategoryCounter();
    }
    
    /**
     * Closes the dialog, starts the approved-app sync through the service, then marks the sync as
     * in progress and posts an info message. The handler returns "" to stay on the view.
     */
    public String onConfirmSyncAfwAppsDialog() {
        LOGGER.debug("onConfirmSyncAfwAppsDialog()");
        showSyncAfwAppsConfirmationDialog = false;
        approvedAfwAppService.synchronizeApprovedApps();
        playstoreSynchronizationInProgress = true;
        Utilities.addGlobalMessageToContext("appl_software_afw_synchronizationStarted", FacesMessage.SEVERITY_INFO);
        return "";
    }

    public String onCancelSyncAfwAppsDialog() {
        LOGGER.debug("onCancelSyncAfwAppsDialog()");
        showSyncAfwAppsConfirmationDialog = false;
        return "";
    }

    public String onSyncPlaystoreLayout() {
        LOGGER.debug("onChangeMultipleDeviceGroup()");
        // Gated by the layout-sync right. The confirmation dialog only opens when the store layout
        // is consistent; otherwise error messages are shown instead.
        if (checkSyncPlaystoreLayout(false)) {
            // This assigns both outcomes, so a failed layout check also closes a dialog flag that
            // was open before.
            showSyncPlaystoreConfirmationDialog = checkStoreLayoutConsistency();
        }
        return "";
    }

    /**
     * The layout-update counterpart of onConfirmSyncAfwAppsDialog; it sets the same in-progress
     * flag.
     */
    public String onConfirmSyncPlaystoreDialog() {
        LOGGER.debug("onConfirmSyncPlaystoreDialog()");
        showSyncPlaystoreConfirmationDialog = false;
        approvedAfwAppService.updatePlaystoreLayout();
        playstoreSynchronizationInProgress = true;
        Utilities.addGlobalMessageToContext("appl_software_afw_playstoreLayoutUpdateStarted", FacesMessage.SEVERITY_INFO);
        return "";
    }

    public String onCancelsyncPlaystoreDialog() {
        LOGGER.debug("onCancelsyncPlaystoreDialog()");
        showSyncPlaystoreConfirmationDialog = false;
        return "";
    }

    public String openPlaystore() {
        try {
            if (StringUtils.isBlank(playstoreiFrameWebToken)) {
                String parentFrame = "https://" + facesContextService.getFacesContext().getExternalContext().getRequestServerName();
                playstoreiFrameWebToken = approvedAfwAppService.requestAdministratorWebToken(parentFrame);
            }
            // The URL carries the cached token, the user's locale and the APPROVE mode.
            String url = "https://play.google.com/work/embedded/search?token=" + playstoreiFrameWebToken + "&locale=" + userBean.getLocale() + "&mode=APPROVE";

            // The URL is handed to a client-side openPlaystore function that is run as a script.
            primeFaces.executeScript("openPlaystore('" + url + "')");
        } catch (IOException e) {
            LOGGER.error("could not open playstore iFrame", e);
            facesContextService.displayErrorOccuredMessage();
        }
        return "";
    }

    /**
     * Reads the appSelectedEventJson request parameter sent back by the embedded store and parses
     * it into a PlaystoreProductSelectEvent.
     */
    public void onAppSelected(){
        LOGGER.trace("onAppSelected()");
        String appSelectedEventJson = facesContextService.getFacesContext().getExternalContext().getRequestParameterMap().get("appSelectedEventJson");
        PlaystoreProductSelectEvent selectEvent = JSONTools.fromJson(appSelectedEventJson, PlaystoreProductSelectEvent.class);
        
        // Only the approved and unapproved actions count as changes; those post an info message
        // and hide the store dialog. Any other action, including a null one, posts a warning and
        // leaves the dialog open.
        if (StringUtils.equalsAny(selectEvent.getAction(), "approved", "unapproved")){
            facesContextService.addGlobalMessageToContext("appl_software_afw_playstore_dialog_changedMade", FacesMessage.SEVERITY_INFO);
            primeFaces.executeScript("PF('playStoreContainerDialogWidgetVar').hide()");
        } else {
            facesContextService.addGlobalMessageToContext("appl_software_afw_playstore_dialog_unknownAction", FacesMessage.SEVERITY_WARN);
        }
    }
    
    /**
     * Needs the SOFTWARE_BROWSE right and a customer in device-admin management mode. Because of
     * the short-circuit, the mode is read only when the rights check passes.
     */
    public boolean checkListLegacyApps(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_BROWSE", methodCallByUi) && CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
    }

    /**
     * On success this returns the list page URL with faces-redirect=true added as a parameter, so
     * JSF redirects.
     */
    public String onListLegacyApps() {
        LOGGER.debug("onListApprovedAfwApps()");
        if (!checkListLegacyApps(false)) {
            return "";
        }
        RequestUrlBuilder rub = new RequestUrlBuilder("/content/appmanagement/listApplications.xhtml");
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * True if the service reports at least one listed app as missing; an empty list gives false.
     */
    public boolean isInfoColumnExportable() {
        return applications.stream().anyMatch(app -> isMissingApp(app));
    }

    public List<ApprovedAfwApp> getApplications() {
        return applications;
    }

    public void setApplications(List<ApprovedAfwApp> applications) {
        this.applications = applications;
    }

    public List<ApprovedAfwApp> getFilteredApplications() {
        return filteredApplications;
    }

    public void setFilteredApplications(List<ApprovedAfwApp> filteredApplications) {
        this.filteredApplications = filteredApplications;
    }

    public ApprovedAfwApp getTmpApp() {
        return tmpApp;
    }

    public void setTmpApp(ApprovedAfwApp tmpApp) {
        this.tmpApp = tmpApp;
    }

    public boolean isShowSyncAfwAppsConfirmationDialog() {
        return showSyncAfwAppsConfirmationDialog;
    }

    public void setShowSyncAfwAppsConfirmationDialog(boolean showSyncAfwAppsConfirmationDialog) {
        this.showSyncAfwAppsConfirmationDialog = showSyncAfwAppsConfirmationDialog;
    }

    public boolean isShowSyncPlaystoreConfirmationDialog() {
        return showSyncPlaystoreConfirmationDialog;
    }

    public void setShowSyncPlaystoreConfirmationDialog(boolean showSyncPlaystoreConfirmationDialog) {
        this.showSyncPlaystoreConfirmationDialog = showSyncPlaystoreConfirmationDialog;
    }

    public boolean isMissingApp(ApprovedAfwApp afwApprovedApp) {
        return approvedAfwAppService.isMissingApp(afwApprovedApp);
    }

    public boolean isPlaystoreSynchronizationInProgress() {
        return playstoreSynchronizationInProgress;
    }
    
}

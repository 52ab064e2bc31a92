package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.exception.ModelManagerInitializationFailedException;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PKGParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.macospkg.MacOsPkgData;
import com.dalvavio.mobilecontrol.server.commons.tools.macospkg.MacOsPkgTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * The Class MacOsPkgAppModelManager.
 */
@Named("macOsPkgAppModelManager")
@ViewScoped
public class MacOsPkgAppModelManager
        implements CustomerAssignmentInterface, Serializable, PageTitle {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3517178857586713304L;

    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(MacOsPkgAppModelManager.class);

    /**
     * The logged in user's bean, used for the license check.
     */
    @Inject
    protected UserBean userBean;

    /**
     * Service to give parameters specific to this user's session
     */
    @Inject
    protected SessionParams params;

    /**
     * DataModel to give access to customer details.
     */
    @Inject
    protected SessionInformation sessionInformation;

    /**
     * a business service to persist App instances
     */
    @Inject
    protected AppService applicationService;

    /**
     * Injected Service to display growl messages.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Service to persist and access Customer instances.
     */
    @Inject
    protected CustomerService customerService;

    /**
     * Injected system configuration
     */
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Injected system properties.
     */
    @Inject
    protected SystemProperties systemProperties;

    /**
     * Service to manage filesystem access.
     */
    @Inject
    protected FileSystemDAO fileSystemDAO;

    /**
     * The app
     */
    protected App app;

    /**
     * The name of the pkg file
     */
    protected String fileName;

    /**
     * The customer that is currently logged in
     */
    protected Customer customer;

    /**
     * size of the pkg file
     */
    protected long fileSize;

    /**
     * max size a pkg file can have in bytes calculated by the configuration
     */
    protected long maxFileUploadPkgSize;

    /**
     * flag indicating whether we are in edit mode
     */
    protected boolean editMode;

    /**
     * flag indicating whether we are about to create a new app.
     */
    protected boolean newApp;

    /**
     * Customer ids that are assigned to the app through its task bundles
     */
    protected List<Long> automaticallyAssignedCustomerIds;

    /**
     * The customers the logged in user should be allowed to assign apps to.
     */
    protected List<Customer> customers;

    /**
     * The customers selected by the logged in user to make the app accessible in.
     */
    protected List<Long> selectedCustomerIds;

    /**
     * The customers selectable by the logged in user to make the app available in.
     */
    protected List<SelectItem> selectableCustomers;

    /**
     * The helper to access file details
     */
    protected MacOsPkgTools macOsTools;

    /**
     * The data decoded from the mac os pkg file
     */
    protected MacOsPkgData macOsPkgData;

    /**
     * the page title
     */
    private String pageTitle;

    /**
     * flag indicating whether a new file has been uploaded.
     */
    boolean newFileUploaded;

    /**
     * The special initializer method initializing this bean.
     */
    @PostConstruct
    public void init() {
        // Order matters: the customer is read before initializeMaxFileUploadPkgSize needs it, and
        // the app is loaded before prepareMtaCustomerAssignmentData reads its assigned customers
        // and the automatically assigned ids.
        LOGGER.debug("init()");

        userBean.checkSmcLicense(LOGGER);

        // Filled by reloadApp from the task bundles; it must exist before reloadApp clears it and
        // before the customer select items are built.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        Long appId = sessionInformation.getApplicationId();
        customer = sessionInformation.getCurrentCustomerWithProperties();
        try {
            // check mta permissions & check get request parameters
            if (params.getParamAsBoolean("smc_param_createNew")) {
                initializeNewApp();
            } else if (appId != null) {
                initializeExistingApp(appId);
            }

            // initialize the upload package maxFileSize
            initializeMaxFileUploadPkgSize();

            prepareMtaCustomerAssignmentData();

            macOsTools = new MacOsPkgTools();
        } catch (ModelManagerInitializationFailedException e) {
            LOGGER.error(String.format("%s: %s", "could not initialize MacOsPkgAppModelManager", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
        calculatePageTitle();
    }

    private void calculatePageTitle() {
        if (editMode) {
            pageTitle = Utilities.getLocalizedMessage("appl_software_caption_editMacOsPkgFile");
        } else {
            pageTitle = Utilities.getLocalizedMessage("appl_software_caption_showMacOsPkgFile");
        }
    }

    /**
     * Manually initialize the maximum file-size for a pkg file. If the customer property
     * "config.maxFileSize.macosPkg" has been set use that value, otherwise use the system wide default.
     */
    protected void initializeMaxFileUploadPkgSize() {
        // A missing or non-numeric customer property parses to -1 and falls back to the system
        // default; any other value, including 0 or a negative other than -1, is used as it stands.
        long maxPkgSizeByCustomerPropertyKey = NumberUtils
                .toLong(customer.getPropertyValue("config.maxFileSize.macosPkg"), -1);
        maxFileUploadPkgSize = (maxPkgSizeByCustomerPropertyKey != -1) ? maxPkgSizeByCustomerPropertyKey
                : mdmSystemConfiguration.getCoreMaxFilesizePkg();

    }

    /**
     * Initializes this backing bean with an existing App.
     *
     * @param appId The id of the app.
     */
    protected void initializeExistingApp(Long appId) throws ModelManagerInitializationFailedException {

        LOGGER.trace("initializeExistingApp()");

        editMode = params.getParamAsBoolean("smc_param_editMode");
        newApp = false;

        // Missing rights only trigger a message and navigation here; the app is still loaded
        // below, since no exception is thrown on this path.
        if (editMode && !SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", true)) {
            LOGGER.error("user has insufficient rights. could not start app edit mode.");
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
        } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("SOFTWARE_SHOW", true)) {
            LOGGER.error("user has insufficient rights. could not start app show mode.");
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
        }

        try {
            reloadApp(appId);
        } catch (ObjectNotFoundException e) {
            facesContextService.displayCouldNotFindMessage();
            facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
            throw new ModelManagerInitializationFailedException("could not find app with id " + appId, e);
        } catch (PersistenceOperationException e) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
            throw new ModelManagerInitializationFailedException(
                    "could not find app with id " + appId + " - database error", e);
        }
    }

    /**
     * Reloads the app from database.
     *
     * @param appId The App id.
     */
    protected void reloadApp(Long appId) throws ObjectNotFoundException, PersistenceOperationException {
        app = applicationService.get(appId, true, true, ManagedObject_.managedObjectProperties,
                App_.assignedRecommendedDeviceGroups, ManagedObject_.assignedCustomers,
                ManagedObject_.taskBundles, App_.mdmFiles);

        // Only the first file of the collection is shown, which fits the one-file-per-app rule
        // kept by onUploadFile.
        if (CollectionUtils.isNotEmpty(app.getMdmFiles())) {
            MdmFile mdmFile = IterableUtils.get(app.getMdmFiles(), 0);
            fileName = mdmFile.getFileName();
            fileSize = mdmFile.getSize();
        }

        List<TaskBundle> taskBundles = app.getTaskBundles();
        // Cleared first so a reload, such as switching to edit mode, does not pile up duplicate
        // ids; the same customer may still appear more than once when several task bundles assign
        // it.
        automaticallyAssignedCustomerIds.clear();
        for (TaskBundle tb : taskBundles) {
            for (Customer cus : tb.getAssignedCustomers()) {
                automaticallyAssignedCustomerIds.add(cus.getCustomerId());
            }
        }
    }

    /**
     * Create a new macos pkg file app object
     *
     * @throws ModelManagerInitializationFailedException if the current user does not have sufficient rights to create a
     * new app
     */
    protected void initializeNewApp() throws ModelManagerInitializationFailedException {
        LOGGER.trace("initializeNewApp()");

        if (!SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE", true)) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
            throw new ModelManagerInitializationFailedException(
                    "user has insufficient rights. could not start app creation mode.");
        }

        newApp = true;
        editMode = true;

        // Both flags are set before the app is created, so checkSave later demands the create
        // right rather than the update right for this bean.
        app = applicationService.create(AppType.macosPkgFile);
    }

    /**
     * Prepares the customer assignment data, i.e. decides which user is able to assign which customer.In order to do
     * this, first it is checked, whether the current user works from within a managed account or the management account
     * himself. In the second case, the customers must be loaded and rights must be assigned accordingly.
     *
     * @throws ModelManagerInitializationFailedException if database could not be accessed
     */
    protected void prepareMtaCustomerAssignmentData() throws ModelManagerInitializationFailedException {

        LOGGER.trace("prepareMtaCustomerAssignmentData()");

        // Customer lists are only built for a user working in the management account; otherwise
        // customers, selectableCustomers and selectedCustomerIds stay null.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            try {
                customers = customerService.listAllNonMta();
                selectableCustomers = new ArrayList<>(customers.size());
                for (Customer cust : customers) {
                    SelectItem selectItem = new SelectItem(cust.getCustomerId(),
                            StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                    // Customers that get the app through a task bundle are disabled in the
                    // selection, so the user cannot remove that assignment by hand.
                    selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                    selectableCustomers.add(selectItem);
                }

                // list of customers this resource is already assigned to
                selectedCustomerIds = new ArrayList<>();
                for (Customer cust : app.getAssignedCustomers()) {
                    selectedCustomerIds.add(cust.getCustomerId());
                }

            } catch (PersistenceOperationException e1) {
                facesContextService.displayErrorOccuredMessage();
                facesContextService.navigateToPage("/content/appmanagement/listApplications.xhtml");
                throw new ModelManagerInitializationFailedException(
                        "could not load customer list for " + sessionInformation.getLoggedInUserName() + " - database "
                                + "error", e1);
            }
        }
    }

    public void onUploadFile(FileUploadEvent event) throws PKGParseException {
        LOGGER.debug("onUploadFile()");
        UploadedFile uploadedFile = event.getFile();
        if (uploadedFile != null && uploadedFile.getSize() > 0) {
            // Held outside the try so the finally block can wipe the key bytes whether or not the
            // upload succeeds; clearing runs even when key generation itself threw and the array
            // is still null.
            byte[] encryptionKey = null;
            // The stream is closed by try-with-resources, but loadAppInformationFromPkgFile opens
            // a second stream on the same upload to copy it into a temporary file, so the pkg is
            // read twice.
            try (InputStream in = uploadedFile.getInputStream()) {
                encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation
                        .getCurrentCustomerId());

                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(in, uploadedFile.getFileName(),
                        uploadedFile.getContentType(), encryptionKey, systemProperties.isCentralBackend());

                // Only one file is kept per app: an existing set is emptied rather than replaced
                // so the same collection instance stays attached to the app, and a fresh upload
                // always supersedes the previous file.
                if (app.getMdmFiles() == null) {
                    app.setMdmFiles(new HashSet<MdmFile>());
                } else {
                    // remove old file
                    app.getMdmFiles().clear();
                }
                app.getMdmFiles().add(mdmFile);

                fileName = mdmFile.getFileName();
                fileSize = mdmFile.getSize();
                // Runs after the file has been attached, so a pkg that fails to parse still leaves
                // the uploaded file on the app; only identifier, version, name and additional
                // items are left unchanged, with a warning shown.
                loadAppInformationFromPkgFile(uploadedFile);

                // on save this flag causes an old migration flag to be removed
                newFileUploaded = true;

            } catch (EncryptionException | IOException e) {
                LOGGER.error("could not create mdmfile from uploaded file", e);
                facesContextService.displayErrorOccuredMessage();
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
    }

    /**
     * Opens the uploaded pkg and loads identifier, version, name and additional items into the app.
     */
    protected void loadAppInformationFromPkgFile(UploadedFile uploadedFile) throws PKGParseException {
        File convertedFile = null;
        try {
            // The temporary file is needed because the pkg decoder works on a File, not on a
            // stream.
            convertedFile = new File(fileSystemDAO.getTmpFilePath());
            FileUtils.copyInputStreamToFile(uploadedFile.getInputStream(), convertedFile);
        } catch (Exception e) {
            LOGGER.error("Failed creating temp file", e);
            // If the copy fails part way, the partial temporary file is removed here, because the
            // finally block below is not reached on this early return.
            FileUtils.deleteQuietly(convertedFile);
            facesContextService.displayErrorOccuredMessage();
            return;
        }
        try {
            macOsPkgData = macOsTools.decodePkgData(convertedFile);
            readFromPkgData();
            // The additional items are stored as a JSON property; when the new pkg has none, the
            // property is removed so items from a previously uploaded pkg do not survive.
            if (CollectionUtils.isNotEmpty(macOsPkgData.getItems())) {
                app.setProperty("MacOsPkgAdditionalItems", JSONTools.toJsonString(macOsPkgData
                        .getItems()));
            } else {
                app.removeProperty("MacOsPkgAdditionalItems");
            }
        } catch (PKGParseException e) {
            LOGGER.error("An error occurred. Could not decode pkg data", e);
            facesContextService.addGlobalMessageToContext("appl_software_macos_couldNotParsePkg",
                    FacesMessage.SEVERITY_WARN);
            return;
        } finally {
            // Runs on success and on parse failure alike, so each decode attempt removes its
            // temporary copy.
            fileSystemDAO.deleteTmpFile(convertedFile);
        }
    }

    /**
     * Each field is copied only when non-blank; a blank value keeps what the app already had and
     * adds a warning instead, so a partly readable pkg can still fill in some fields.
     */
    protected void readFromPkgData() {
        if (StringUtils.isNotBlank(macOsPkgData.getIdentifier())) {
            app.setIdentifier(macOsPkgData.getIdentifier());
        } else {
            facesContextService.addGlobalMessageToContext("appl_software_macos_couldNotParseIdentifierFromPkg",
                    FacesMessage.SEVERITY_WARN);
        }
        if (StringUtils.isNotBlank(macOsPkgData.getVersion())) {
            app.setVersion(macOsPkgData.getVersion());
        } else {
            facesContextService.addGlobalMessageToContext("appl_software_macos_couldNotParseVersionFromPkg",
                    FacesMessage.SEVERITY_WARN);
        }
        if (StringUtils.isNotBlank(macOsPkgData.getName())) {
            app.setName(macOsPkgData.getName());
        } else {
            facesContextService.addGlobalMessageToContext("appl_software_macos_couldNotParseNameFromPkg",
                    FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Handles the conversion of the uploaded file.
     *
     * @param uploadedFile the uploaded file
     */
    protected File convertUploadedFile(UploadedFile uploadedFile) {
        try {
            String tmpFilePath = fileSystemDAO.getTmpFilePath();
            FileUtils.copyInputStreamToFile(uploadedFile.getInputStream(), new File(tmpFilePath));
            return new File(tmpFilePath);
        } catch (Exception e) {
            LOGGER.error("Failed creating temp file", e);
            return null;
        }
    }

    /**
     * Cancels editing the app.
     *
     * @return The outcome.
     */
    public String onCancel() {
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Switches to edit mode.
     *
     * @return The outcome.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }
        editMode = true;
        reloadApp(app.getManagedObjectId());
        return "";
    }

    /**
     * Saves the application and returns to the list of all the applications.
     *
     * @return The name of the navigation.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false)) {
            return "";
        }

        if (!validateInput()) {
            return "";
        }

        // if we are in mta mode we want to handle the customer assignment manually
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // Assignments are rebuilt from scratch: the current customer is always included, then
            // the automatically assigned customers are added from the loaded customer list.
            app.getAssignedCustomers().clear();
            app.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, app, customers);
        }

        // if there still is an old migration flag but we have a "new" file there is no web link anymore because we
        // edited the file we have to remove this flag
        if (newFileUploaded && AppType.APP_FILE_TYPES.contains(app.getAppType())) {
            app.removeProperty("CentralImportMigrationFlag");
        }

        try {
            applicationService.save(app, sessionInformation.getLoggedInUserName());
            facesContextService.displayGeneralModificationsSavedMessage();
            return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier()
                    + " - entity already exists", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("app_already_exists_name_version_platform",
                    FacesMessage.SEVERITY_WARN);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier() + " - Concurrency "
                    + "issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayConcurrentModification();
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not save app with id " + app.getIdentifier()
                    + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }
    }

    /**
     * Validates the user input to save: a file must be given, doesn't matter if uploaded or existing.
     *
     * @return true, if successful
     */
    protected boolean validateInput() {
        boolean valid = true;

        if (CollectionUtils.isEmpty(this.app.getMdmFiles())) {
            facesContextService.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        return valid;
    }

    /**
     * Checks whether a save operation should be executed.
     *
     * @param methodCallByUi if method call is triggered by user
     * @return true if it should be executed
     */
    public boolean checkSave(boolean methodCallByUi) {
        // Saving requires edit mode together with the create right for a new app or the update
        // right for an existing one.
        boolean status = false;

        if (editMode) {
            if ((newApp) && (SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE"))) {
                status = true;
            } else if (!newApp && (SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE"))) {
                status = true;
            }
        }

        // When called from server side code rather than to render the UI, a refusal also rejects
        // the request.
        if ((!status) && (!methodCallByUi)) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Checks whether a switch to edit mode operation should be executed.
     *
     * @param methodCallByUi if method call is triggered by user
     * @return true if it should be executed
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Also false when already in edit mode, so the switch cannot happen twice.
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", methodCallByUi) && !editMode;
    }

    /**
     * Checks whether a save a new application operation should be executed.
     *
     * @param methodCallByUi if method call is triggered by user
     * @return true if it should be executed
     */
    public boolean checkSoftwareCreate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_CREATE", methodCallByUi);
    }

    /**
     * Checks whether a show application operation should be executed.
     *
     * @param methodCallByUi if method call is triggered by user
     * @return true if it should be executed
     */
    public boolean checkSoftwareShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_SHOW", methodCallByUi);
    }

    /**
     * Checks whether a update an existing application operation should be executed.
     *
     * @param methodCallByUi if method call is triggered by user
     * @return true if it should be executed
     */
    public boolean checkSoftwareUpdate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SOFTWARE_UPDATE", methodCallByUi);
    }

    /**
     * Checks rights for an application.
     *
     * @return The navigation name.
     */
    public String onShowApplication() {
        LOGGER.debug("onShowApplication()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // check rights based on editMode
        Long appId = sessionInformation.getApplicationId();
        editMode = params.getParamAsBoolean("smc_param_editMode");
        // The right checked depends on the request: update for editing, show for viewing an
        // existing app, and create only when the create parameter is set; with neither an id nor
        // that parameter, no right is checked.
        if (appId != null && editMode) {
            if (!checkSoftwareUpdate(false)) {
                return "";
            }
        } else if (appId != null && !editMode) {
            if (!checkSoftwareShow(false)) {
                return "";
            }
        } else {
            if (params.getParamAsBoolean("smc_param_createNew")) {
                if (!checkSoftwareCreate(false)) {
                    return "";
                }
            }
        }
        try {
            // The value is only validated; a missing or unknown app type stays on the current
            // page, and the target page is fixed whatever the type.
            AppType.valueOf(params.getAsStringParam("smc_param_appType"));
            return "/content/appmanagement/macos/showMacOsAppFile.xhtml?faces-redirect=true";
        } catch (IllegalArgumentException | NullPointerException e) {
            LOGGER.trace(e);
            LOGGER.warn("found unknown app type \"" + params.getAsStringParam("smc_param_appType")
                    + "\"");
            return "";
        }
    }

    /**
     * Gets the category suggestions.
     *
     * @param query The query.
     * @return The category suggestions.
     */
    public List<String> getCategorySuggestions(String query) {
        List<String> sugesstions = null;
        try {
            sugesstions = applicationService.listSuggestionAppCategories(query,
                    sessionInformation.getCurrentCustomerId());
        } catch (Exception e) {
            LOGGER.trace(e);
            sugesstions = new ArrayList<>();
        }
        // The user's own non-blank text is always placed first unless it is already among the
        // suggestions.
        if (StringUtils.isNotBlank(query) && !sugesstions.contains(query)) {
            sugesstions.add(0, query);
        }
        return sugesstions;
    }

    /**
     * Is app with type macos link
     */
    public boolean isVppApp() {
        return AppType.macosLink.equals(app.getAppType());
    }

    public boolean isShowDownloadButton() {
        return StringUtils.isNotBlank(fileName) && !editMode && !isFileInMigrateState();
    }

    public boolean isFileInMigrateState() {
        // Apps with this property are treated as not yet migrated, which hides the download
        // button.
        if (app.getManagedObjectProperties().containsKey("CentralImportMigrationFlag")) {
            // we have an old app that still needs migration
            return true;
        }
        return false;
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
        this.selectedCustomerIds = selectedCustomerIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public AppType getAppType() {
        return AppType.macosPkgFile;
    }

    public long getMaxFileUploadPkgSize() {
        return maxFileUploadPkgSize;
    }

    public void setMaxFileUploadPkgSize(long maxFileUploadPkgSize) {
        this.maxFileUploadPkgSize = maxFileUploadPkgSize;
    }

    /**
     * Integer division rounds down, for example 157286400 bytes gives 150 and 1048575 bytes gives
     * 0.
     */
    public Long getMaxFileUploadPkgSizeInMb() {
        return maxFileUploadPkgSize / 1024 / 1024;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}

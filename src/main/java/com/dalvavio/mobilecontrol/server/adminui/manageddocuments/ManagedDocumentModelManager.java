/*
 * View-scoped controller behind the page that creates, shows or edits one managed document of the
 * current customer. init runs once per view: it resolves the upload size limit and loads the
 * device groups as select items. It then picks creation, edit or show mode from request parameters
 * and user rights, and on a rights, lookup or database failure it sends the user back to the list
 * page. The page then attaches a file through onUploadFile and edits category and group choices
 * through complete and the setters. onSave copies those choices into the document and persists it.
 * checkSave and checkSwitchToEditMode serve both the markup, to decide what to render, and the
 * actions, to reject requests.
 */
package com.dalvavio.mobilecontrol.server.adminui.manageddocuments;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.manageddocument.ManagedDocumentService;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * ManagedDocumentModelManager is the controller for the managed documents detail
 * view page.
 */
@Named("managedDocumentModelManager")
@ViewScoped
public class ManagedDocumentModelManager implements Serializable, PageTitle {
    private static final long serialVersionUID = -3787984829177413163L;
    private static final Logger LOGGER = Logger.getLogger(ManagedDocumentModelManager.class);

    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private ManagedDocumentService managedDocService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private DeviceGroupService deviceGroupService;
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;
    @Inject
    private UserBean userBean;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private FacesContextService facesContextService;

    /**
     * Device group entities loaded in init; onSave maps the selected ids back to these instances.
     * Stays null if listing them failed.
     */
    List<DeviceGroup> deviceGroups;
    /**
     * Ids bound to the group selection widget, seeded from the document's assigned groups in init.
     */
    private List<Long> selectedDeviceGroupIds;
    private List<SelectItem> selectableDeviceGroups;

    /**
     * Existing categories of the customer, offered by complete. init turns a null result into an
     * empty list.
     */
    List<String> categorySuggestions;
    /**
     * Edited category, kept apart from the entity and written into it only when onSave runs.
     */
    private String category;

    private ManagedDocument managedDocument;
    private UploadedFile uploadedFile;

    boolean editMode;
    private boolean showConfirmDialog = false;

    /**
     * Upload limit for the page: the customer's own setting if it parses as a number, otherwise
     * the system-wide value.
     */
    private Long maxFileSizeDocument;

    private String pageTitle;

    /**
     * Set only after a successful upload in this view; onSave uses it to tell whether the file
     * changed.
     */
    boolean newFileUploaded;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Container license check runs first, before any data is loaded.
        userBean.checkDalvavioContainerLicense(LOGGER);

        Long managedDocumentId = sessionInformation.getManagedDocumentId();

        Customer tmpCustomer = customerDAO.getById(sessionInformation.getCurrentCustomerId(),
                Customer_.customerProperties);
        // toLong yields -1 when the property is absent or not numeric. For example "5000" gives
        // 5000, and a missing value gives -1, which selects the system value below. A stored "-1"
        // also falls back.
        Long maxFileSizeDocumentByCustomer = NumberUtils.toLong(tmpCustomer.getPropertyValue("config.maxFileSize.managedDocument"), -1L);
        maxFileSizeDocument = maxFileSizeDocumentByCustomer != -1
                ? maxFileSizeDocumentByCustomer : mdmSystemConfiguration.getCoreMaxFilesizeDocument();
        try {
            deviceGroups = deviceGroupService.listDeviceGroups();
            // Built in the same order as deviceGroups, so labels and values line up with the
            // entities.
            selectableDeviceGroups = new ArrayList<>(deviceGroups.size());
            for (DeviceGroup deviceGroup : deviceGroups) {
                // Label has double quotes replaced by two single quotes, so a"b shows as a''b. The
                // arguments are value id, label, no description, not disabled and escaped.
                selectableDeviceGroups.add(new SelectItem(deviceGroup.getDeviceGroupId(),
                        StringUtils.replace(deviceGroup.getName(), "\"", "''"), null, false, true));
            }
        } catch (PersistenceOperationException e) {
            // Only logged: the page still opens, with no group list.
            LOGGER.error("could not load device groups - the database access failed", e);
        }

        // Creation mode is chosen by the request parameter alone; a document id left in the
        // session is then ignored.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            //initialize for creation
            if (!SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start managed document creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;
            }
            // A new document opens straight in edit mode, starts at version "0" and is assigned
            // every loaded device group by default.
            editMode = true;
            managedDocument = managedDocService.create();
            managedDocument.setVersion("0");
            managedDocument.setAssignedDeviceGroups(new HashSet<>(deviceGroups));
        } else {
            // Without the creation flag a document id is required, since otherwise no mode can be
            // decided.
            if (managedDocumentId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;

            }
            //initialize for managed document details view
            editMode = params.getParamAsBoolean("smc_param_editMode");
            // Edit and show mode each need their own right, so a user with only the show right
            // cannot open the page in edit mode.
            if (editMode && !SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start managed document edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;
            }
            if (!editMode && !SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start managed document show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;
            }
            try {
                // Assigned groups, customers and properties are fetched together with the
                // document, as the page and the ownership checks read them later.
                managedDocument = managedDocService.get(managedDocumentId, false, true,
                        ManagedDocument_.managedObjectProperties,
                        ManagedDocument_.assignedDeviceGroups,
                        ManagedDocument_.assignedCustomers);

                // Category is copied out so edits stay in the field until save.
                category = managedDocument.getCategory();

            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find managed document with id " + managedDocumentId, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not find managed document with id " + managedDocumentId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
                return;
            }
        }

        try {
            // Done after the mode is set up, so a failure here also returns to the list page even
            // for a document that loaded fine.
            categorySuggestions = managedDocService.listCategoriesByCustomer();
            if (categorySuggestions == null) {
                categorySuggestions = new ArrayList<>();
            }

        } catch (PersistenceOperationException e) {
            LOGGER.error("could not get managed document categories for customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
            return;

        }

        // Pre-selects the groups already assigned. In creation mode that is every loaded group.
        selectedDeviceGroupIds = new ArrayList<>();

        for (DeviceGroup deviceGroup : managedDocument.getAssignedDeviceGroups()) {
            selectedDeviceGroupIds.add(deviceGroup.getDeviceGroupId());
        }

        // Title is fixed here. Creation mode gets the edit caption because editMode is already
        // true.
        pageTitle = editMode ? facesContextService.getLocalizedMessage("managed_documents_caption_editDocument") :
                facesContextService.getLocalizedMessage("managed_documents_caption_showDocument");

    }

    /**
     * With methodCallByUi true the result only decides what the page renders. With false a denied
     * check also calls rejectRequest.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;
        // The creation flag decides which right is needed: CREATE for a new document, UPDATE for
        // an existing one. Outside edit mode status stays false.
        if (editMode && !params.getParamAsBoolean("smc_param_createNew")
                && SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_UPDATE")) {
            status = true;
        } else if (editMode && params.getParamAsBoolean("smc_param_createNew")
                && SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_CREATE")) {
            status = true;
        }
        // Beyond the right, the document must belong to the current customer, unless an MTA works
        // in the MTA account.
        if (status) {
            // access is permitted in general; now validate access for the data object
            status = sessionInformation.isMtaWorkingInMtaAccount()
                    || (managedDocument != null
                    && managedDocument.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()));
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();    // request is not allowed
        }
        return status;
    }

    /**
     * Returns "" to stay on the page with a message, or a redirect to the list after a successful
     * save.
     */
    public String onSave() {
        LOGGER.debug("onSave()");
        if (!checkSave(false)) {
            return "";
        }
        if (managedDocument == null) {
            LOGGER.error("managed document to be saved is null");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // A document can only be saved with an attached file of positive size; otherwise the user
        // gets file_not_given and nothing is written.
        boolean mdmFilesNotEmpty = (managedDocument.getMdmFile() != null && managedDocument.getMdmFile().getSize() > 0);

        if (mdmFilesNotEmpty) {

            // Version is reset to "0" on every save, for edits as well as new documents.
            managedDocument.setVersion("0");
            managedDocument.setCategory(category);
            // An existing collection is cleared in place rather than replaced, and a missing or
            // empty one is replaced by a new set.
            if (CollectionUtils.isEmpty(managedDocument.getAssignedDeviceGroups())) {
                managedDocument.setAssignedDeviceGroups(new HashSet<>());
            } else {
                managedDocument.getAssignedDeviceGroups().clear();
            }
            // Each selected id is matched against the loaded entities; ids with no match in
            // deviceGroups are dropped without a message. Selecting ids 3 and 7 when only 3 was
            // loaded assigns just group 3.
            for (Long deviceGroupID : selectedDeviceGroupIds) {
                for (DeviceGroup deviceGroup : deviceGroups) {
                    if (deviceGroupID.equals(deviceGroup.getDeviceGroupId())) {
                        managedDocument.getAssignedDeviceGroups().add(deviceGroup);
                        break;
                    }
                }
            }

            // The migration property is removed only when a file was uploaded in this view, so
            // saving metadata alone keeps it.
            if (newFileUploaded) { // means file has changed
                managedDocument.removeProperty("CentralImportMigrationFlag");
            }

            // The user name is passed along with the entity on save.
            try {
                managedDocService.save(managedDocument, sessionInformation.getLoggedInUserName());
            } catch (ConcurrentModificationException e) {
                // entity had been modified before
                LOGGER.error(String.format("%s: %s",
                        "could not save managed document with name " + managedDocument.getName() +
                                " - Concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not save managed document with name " + managedDocument.getName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (NonUniqueException e) {
                LOGGER.error(String.format("%s: %s",
                        "could not save managed document with id " + managedDocument.getName() + " - entity already exists", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                // A duplicate gets its own message key, unlike the other failures, which show the
                // generic error.
                Utilities.addGlobalMessageToContext("managed_documents_alreadyExists", FacesMessage.SEVERITY_ERROR);
                return "";
            }
            // Message is queued before the redirect so it can appear on the list page.
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            return "/content/manageddocuments/listManagedDocuments.xhtml?faces-redirect=true";
        } else {
            Utilities.addGlobalMessageToContext("file_not_given", FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    /**
     * Discards unsaved changes simply by leaving the view, which ends its scoped state.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        return "/content/manageddocuments/listManagedDocuments.xhtml?faces-redirect=true";

    }

    /**
     * Replaces the document's file and sets the document name to the uploaded file name. The
     * content is wrapped in an MdmFile encrypted with a key derived for the current customer.
     */
    public void onUploadFile(FileUploadEvent event) {
        LOGGER.debug("onUploadFile()");

        uploadedFile = event.getFile();
        // Empty or missing uploads are rejected before the document is touched.
        if (uploadedFile == null || uploadedFile.getSize() <= 0) {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Declared outside the try so the finally block can clear it even when reading fails.
        byte[] encryptionKey = null;
        try (InputStream in = uploadedFile.getInputStream()) {

            LOGGER.debug("upload file " + uploadedFile.getFileName());

            // Name is set before the key is made and the file is read, so if a later step fails
            // the name has changed while the old file stays attached.
            managedDocument.setName(uploadedFile.getFileName());
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(in, uploadedFile.getFileName(),
                    uploadedFile.getContentType(), encryptionKey, systemProperties.isCentralBackend());

            managedDocument.setMdmFile(mdmFile);

            // Set only after the file is attached; a failed upload leaves the flag as it was.
            newFileUploaded = true;

        } catch (Exception e) {
            // Any failure is only logged, and no message reaches the user.
            LOGGER.error("could not read uploaded file", e);
        } finally {
            // clear the encryption key
            CommonUtilities.clearByteArrays(encryptionKey);
        }
    }

    /**
     * After this, onSave refuses to save with file_not_given until another file is uploaded.
     */
    public void onDeleteFile() {
        LOGGER.debug("onDeleteFile()");
        managedDocument.setMdmFile(null);
    }

    /**
     * Returns false when already in edit mode, so the switch control is hidden. It needs the
     * UPDATE right and the same customer ownership rule as checkSave.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("MANAGED_DOCUMENTS_UPDATE") && !editMode
                && (sessionInformation.isMtaWorkingInMtaAccount()
                || (managedDocument != null
                && managedDocument.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())));
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();    // request is not allowed
        }
        return status;
    }

    /**
     * Returns "" so the same view stays active with its state, now in edit mode.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }
        editMode = true;
        return "";
    }

    /**
     * Case-insensitive prefix match over a copy of the customer's categories, dropping empty
     * entries. The typed text is put first when it is not blank and not an exact match. Categories
     * "Finance", "forms" and "" with query "f" give "f", "Finance", "forms".
     */
    public List<String> complete(String query) {
        LOGGER.debug("complete()");

        List<String> suggestions = new ArrayList<>(categorySuggestions);

        suggestions = suggestions
                .stream()
                .filter(c -> c.toLowerCase().startsWith(query.toLowerCase()))
                .filter(c -> !c.isEmpty())
                .collect(Collectors.toList());

        // The contains check is case-sensitive: query "finance" gives "finance" followed by
        // "Finance".
        if (StringUtils.isNotBlank(query) && !suggestions.contains(query)) {
            suggestions.add(0, query);
        }

        return suggestions;
    }

    /**
     * Progress for the current document's file, as reported by the upload listener.
     */
    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(managedDocument);
    }


    /*
     ****************************************************************************************
     ******** getter + setter ***************************************************************
     ****************************************************************************************
     */
    public ManagedDocument getManagedDocument() {
        return managedDocument;
    }

    public void setManagedDocument(ManagedDocument managedDocument) {
        this.managedDocument = managedDocument;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    public List<Long> getSelectedDeviceGroupIds() {
        return selectedDeviceGroupIds;
    }

    public void setSelectedDeviceGroupIds(List<Long> selectedDeviceGroupIds) {
        this.selectedDeviceGroupIds = selectedDeviceGroupIds;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public void setSelectableDeviceGroups(List<SelectItem> selectableDeviceGroups) {
        this.selectableDeviceGroups = selectableDeviceGroups;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Read by the page to limit upload size; it is the value resolved in init.
     */
    public Long getMaxFileSizeDocument() {
        return maxFileSizeDocument;
    }

    public void setMaxFileSizeDocument(Long maxFileSizeDocument) {
        this.maxFileSizeDocument = maxFileSizeDocument;
    }

    /**
     * Title is computed once in init; onSwitchToEditMode does not change it.
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}

/*
 * Backs the task bundle list page for the one platform the session is browsing. It loads that
 * platform's bundles when the view is created and builds a localized page title. It routes show,
 * create, transfer, duplicate and delete actions after checking the user's rights. Deletion takes
 * two steps: onDeleteTaskBundle loads the chosen bundle into tmpTaskBundle and opens either a
 * confirmation dialog or one of several not-deletable dialogs, and onConfirmDeleteTaskBundle later
 * deletes whatever tmpTaskBundle holds. The dialog flags, activeDialogWidgetVar and the reference
 * lists are view-scoped state that the page reads through the getters, and a successful duplicate
 * or delete reloads the list from TaskBundleService.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("taskBundleListManager")
@ViewScoped
public class TaskBundleListManager implements Serializable, PageTitle {

    private static final long serialVersionUID = 7091693842685876672L;

    private final static Logger LOGGER = Logger.getLogger(TaskBundleListManager.class);

    /**
     * onShowTaskBundle copies request parameters into this object before it reads the edit and
     * create flags from it.
     */
    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private TaskBundleService taskBundleService;
    @Inject
    private AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;
    @Inject
    protected FacesContextService facesContextService;

    // The list of taskbundles to display:
    private List<TaskBundle> taskBundles;

    /**
     * Read and written only through its accessors; nothing in this class fills or clears it, so it
     * keeps whatever value was last set.
     */
    private List<TaskBundle> filteredTaskBundles;

    // The platform currently browsed, taken from the session:
    private OsPlatform platform;

    // The task bundle that was most recently selected in the table and that might be deleted / duplicated:
    private TaskBundle tmpTaskBundle;

    /**
     * Set only by onDeleteTaskBundle once every reference check passes; cleared by both cancel
     * handlers, by onConfirmNotDeletableDialog and at the start of onConfirmDeleteTaskBundle.
     */
    protected boolean showDeleteDialog;

    /**
     * Widget name of the dialog chosen by the latest onDeleteTaskBundle call; nothing resets it,
     * so after a dialog closes it still names the last one opened.
     */
    protected String activeDialogWidgetVar;

    /**
     * Null until an onDeleteTaskBundle call gets past the rights, id and lookup steps; each such
     * call overwrites it.
     */
    private List<ComplianceCriteriaSet> referenceComplianceCriteriaSets = null;

    /**
     * Shared by four checks in onDeleteTaskBundle (SSP, Knox, zero-touch, QR code), each of which
     * overwrites it. It holds the list of the check that matched, or the possibly empty QR-code
     * list if none matched. If the compliance check matched first, it keeps its value from an
     * earlier call.
     */
    private List<Customer> referenceCustomers = null;

    private List<AppleDepProfile> referenceAppleDepProfiles = null;

    /**
     * Each of these six flags pairs with one reference check in onDeleteTaskBundle;
     * onConfirmNotDeletableDialog resets all six at once.
     */
    protected boolean showNotDeletablePartOfComplianceRuleDialog = false;

    protected boolean showNotDeletablePartOfSspGroupSettingDialog = false;

    protected boolean showNotDeletablePartOfAppleDepProfileDialog = false;

    protected boolean showNotDeletablePartOfKnoxMobileEnrollmentDialog = false;

    protected boolean showNotDeletablePartOfZeroTouchEnrollmentDialog = false;

    protected boolean showNotDeletablePartOfAeQrCodeEnrollmentDialog = false;

    // Page title, calculated once on init
    private String pageTitle;

    @PostConstruct
    public void init() {
        // Captured once per view. The browsing* checks and the list reloads use this copy, while
        // onShowTaskBundle re-reads the session platform on every call.
        platform = sessionInformation.getPlatform();
        try {
            taskBundles = taskBundleService.list(platform);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load taskBundles list for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // The empty-list fallback keeps getTaskBundles from returning null after a load
            // failure.
            taskBundles = new ArrayList<>();
        }
        // Must run after platform is set, because calculatePageTitle picks the label through the
        // browsing* checks.
        pageTitle = calculatePageTitle();
    }

    /**
     * Resolves the menu key, appends " - " and then the platform label, testing platforms in a
     * fixed order and stopping at the first match. With a null or unmatched platform the result
     * keeps the trailing " - ". Example: if "menu_taskbundles" resolves to T and the platform is
     * android, the result is T + " - " + the text of "general_tblhdr_android".
     */
    private String calculatePageTitle() {
        String title = facesContextService.getLocalizedMessage("menu_taskbundles") + " - ";
        if (browsingWinDesktop()) {
            return title.concat(facesContextService.getLocalizedMessage("general_tblhdr_windowsDesktop"));
        } else if (browsingMacOs()) {
            return title.concat(facesContextService.getLocalizedMessage("general_tblhdr_macos_short"));
        } else if (browsingIos()) {
            return title.concat(facesContextService.getLocalizedMessage("platform_ios"));
        } else if (browsingAndroid()) {
            return title.concat(facesContextService.getLocalizedMessage("general_tblhdr_android"));
        } else if (browsingChrome()) {
            return title.concat(facesContextService.getLocalizedMessage("general_tblhdr_chrome"));
        }
        return title;
    }

    /**
     * Each check passes methodCallByUi straight to SecurityUtilities with its right name; the
     * action methods in this class call them with false.
     */
    public boolean checkTaskBundleCreate(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_CREATE", methodCallByUi);
    }

    public boolean checkTaskBundleShow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_SHOW", methodCallByUi);
    }

    /**
     * Needs both the update right and a customerId equal to the session's current customer id; a
     * null customerId never matches.
     */
    public boolean checkTaskBundleUpdate(boolean methodCallByUi, Long customerId) {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_UPDATE", methodCallByUi)
                && sessionInformation.getCurrentCustomerId().equals(customerId);
    }

    public String onShowTaskBundle(Long customerId) {
        LOGGER.debug("onShowTaskBundle()");

        // The copy must come first, because the editMode and createNew flags below are read from
        // params, not from the request.
        params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // The bundle id comes from the session information, not from an argument; customerId is
        // used only for the update check.
        Long taskBundleId = sessionInformation.getTaskBundleId();
        Boolean editMode = params.getParamAsBoolean("smc_param_editMode");

        // Chooses which right to test: an id in edit mode needs update, an id outside edit mode
        // needs show, and the createNew flag needs create. A failed check returns an empty outcome
        // and skips navigation.
        if (taskBundleId != null && editMode) {
            if (!checkTaskBundleUpdate(false, customerId)) {
                return StringUtils.EMPTY;
            }
        } else if (taskBundleId != null && !editMode) {
            if (!checkTaskBundleShow(false)) {
                return StringUtils.EMPTY;
            }
        } else if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkTaskBundleCreate(false)) {
                return StringUtils.EMPTY;
            }
        }

        // The target view depends on the session platform at call time; a platform outside these
        // five gives an empty outcome.
        if (OsPlatform.android.equals(sessionInformation.getPlatform())) {
            return "/content/taskbundle/android/showTaskBundle.xhtml?faces-redirect=true";
        } else if (OsPlatform.ios.equals(sessionInformation.getPlatform())) {
            return "/content/taskbundle/ios/showTaskBundle.xhtml?faces-redirect=true";
        } else if (OsPlatform.windowsdesktop.equals(sessionInformation.getPlatform())) {
            return "/content/taskbundle/windesktop/showTaskBundle.xhtml?faces-redirect=true";
        } else if (OsPlatform.macos.equals(sessionInformation.getPlatform())) {
            return "/content/taskbundle/macos/showTaskBundle.xhtml?faces-redirect=true";
        } else if (OsPlatform.chrome.equals(sessionInformation.getPlatform())) {
            return "/content/taskbundle/chrome/showTaskBundle.xhtml?faces-redirect=true";
        }

        return StringUtils.EMPTY;
    }

    /**
     * Applies the same customer match as checkTaskBundleUpdate, so this check passes only for
     * bundles of the current customer.
     */
    public boolean checkDeleteTaskBundle(boolean methodCallByUi, Long customerId) {
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_DELETE", methodCallByUi)
                && sessionInformation.getCurrentCustomerId().equals(customerId);
    }

    /**
     * Don't delete the selected task bundle!
     */
    public void onCancelDialogAction() {
        LOGGER.debug("onCancelDialogAction()");
        // Clears only the confirmation flag; the not-deletable flags keep their values.
        showDeleteDialog = false;
    }

    /**
     * Show a confirmation dialog before actually deleting the task bundle. The deletion must be confirmed by
     * clicking the delete button in the dialog. Clicking the cancel button closes the dialog.
     * If the task bundle is still referenced elsewhere, a not-deletable dialog is shown instead.
     */
    public void onDeleteTaskBundle(Long id, Long customerId) {
        LOGGER.debug("onDeleteTaskBundle()");

        // Rights are checked before the bundle is loaded, so a refused call leaves tmpTaskBundle,
        // the reference lists and every dialog flag unchanged.
        if (!checkDeleteTaskBundle(false, customerId)) {
            return;
        }

        // A null id returns silently, without any message.
        if (id == null) {
            return;
        }

        try {
            // The bundle stays in tmpTaskBundle across requests so onConfirmDeleteTaskBundle can
            // delete it later without an id. When the lookup throws, tmpTaskBundle keeps its
            // earlier value.
            tmpTaskBundle = taskBundleService.get(id, false, false);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find taskBundle with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
            return;
        } catch (PersistenceOperationException | NonUniqueException e) {
            LOGGER.error("could not find taskBundle with id " + id + " - database error", e);
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        // References are checked in a fixed order, and the first non-empty list wins: compliance
        // sets, SSP customers, Knox, zero-touch and QR-code auto-enrollment customers, then Apple
        // DEP profiles. Example: a bundle with no compliance sets but two SSP customers opens the
        // SSP dialog, and neither the three Android queries nor the DEP query run.
        referenceComplianceCriteriaSets = taskBundleService.getListOfComplianceCriteriaSetReferences(tmpTaskBundle);
        if (CollectionUtils.isNotEmpty(referenceComplianceCriteriaSets)) {
            showNotDeletablePartOfComplianceRuleDialog = true;
            activeDialogWidgetVar = "notDeletablePartOfComplianceRuleDialog";
            return;
        }

        referenceCustomers = taskBundleService.getListOfSSPCustomerReferences(tmpTaskBundle);
        if (CollectionUtils.isNotEmpty(referenceCustomers)) {
            showNotDeletablePartOfSspGroupSettingDialog = true;
            activeDialogWidgetVar = "sspGroupSettingDialogWidgetVar";
            return;
        }

        // From here each Android enrollment type query overwrites referenceCustomers again, so the
        // dialog that opens reads the list of its own type.
        referenceCustomers = androidAutoEnrollmentSettingsDAO.listCustomerByTaskBundleReferencesAndType(
                tmpTaskBundle, AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT);

        if (CollectionUtils.isNotEmpty(referenceCustomers)) {
            showNotDeletablePartOfKnoxMobileEnrollmentDialog = true;
            activeDialogWidgetVar = "androidKnoxMobileEnrollmentDialogWidgetVar";
            return;
        }

        referenceCustomers = androidAutoEnrollmentSettingsDAO.listCustomerByTaskBundleReferencesAndType(
                tmpTaskBundle, AndroidAutoEnrollmentType.ZERO_TOUCH);

        if (CollectionUtils.isNotEmpty(referenceCustomers)) {
            showNotDeletablePartOfZeroTouchEnrollmentDialog = true;
            activeDialogWidgetVar = "androidZerotouchEnrollmentDialogWidgetVar";
            return;
        }

        referenceCustomers = androidAutoEnrollmentSettingsDAO.listCustomerByTaskBundleReferencesAndType(
                tmpTaskBundle, AndroidAutoEnrollmentType.QR_CODE);

        if (CollectionUtils.isNotEmpty(referenceCustomers)) {
            showNotDeletablePartOfAeQrCodeEnrollmentDialog = true;
            activeDialogWidgetVar = "androidEnterpriseQrCodeEnrollmentDialogWidgetVar";
            return;
        }

        // check if there are related Apple DEP profiles
        referenceAppleDepProfiles = taskBundleService.getListOfAppleDepProfileReferences(tmpTaskBundle);
        if (CollectionUtils.isNotEmpty(referenceAppleDepProfiles)) {
            showNotDeletablePartOfAppleDepProfileDialog = true;
            activeDialogWidgetVar = "notDeletablePartOfAppleDepProfileDialog";
            return;
        }

        // Reached only when all six lists are empty or null; CollectionUtils.isNotEmpty treats
        // null as empty.
        activeDialogWidgetVar = "deleteDialog";
        showDeleteDialog = true;
    }

    public String onConfirmNotDeletableDialog() {
        // Closes any delete-related dialog by clearing all seven flags; tmpTaskBundle, the
        // reference lists and activeDialogWidgetVar keep their values, and an empty outcome is
        // returned.
        LOGGER.debug("onConfirmNotDeletableDialog()");
        showDeleteDialog = false;
        showNotDeletablePartOfComplianceRuleDialog = false;
        showNotDeletablePartOfSspGroupSettingDialog = false;
        showNotDeletablePartOfAppleDepProfileDialog = false;
        showNotDeletablePartOfKnoxMobileEnrollmentDialog = false;
        showNotDeletablePartOfZeroTouchEnrollmentDialog = false;
        showNotDeletablePartOfAeQrCodeEnrollmentDialog = false;
        return StringUtils.EMPTY;
    }

    /**
     * Delete the selected task bundle.
     */
    public String onConfirmDeleteTaskBundle(Long customerId) {
        LOGGER.debug("onConfirmDeleteTaskBundle()");

        // Cleared before the rights check, so the confirmation dialog closes even when the delete
        // right is missing.
        showDeleteDialog = false;

        if (!checkDeleteTaskBundle(false, customerId)) {
            return StringUtils.EMPTY;
        }

        // tmpTaskBundle is the bundle loaded by the last onDeleteTaskBundle or
        // onDuplicateTaskBundle call in this view; no id is passed here, so the delete depends on
        // that earlier call.
        if (tmpTaskBundle != null) {
            try {
                taskBundleService.delete(tmpTaskBundle);
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete taskBundle with id " +
                        tmpTaskBundle.getManagedObjectId() + " - concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not delete taskBundle with id " + tmpTaskBundle.getManagedObjectId() +
                        " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app with id " +
                        tmpTaskBundle.getName() + " - it has assigned objects", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // The assigned-objects and part-of-taskbundle failures return here and keep
                // tmpTaskBundle set; the concurrency and database failures fall through to the
                // reload and redirect below.
                return StringUtils.EMPTY;
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s",
                        "could not delete profile with id " + tmpTaskBundle.getName() + " - it is part of taskbundle",
                        e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return StringUtils.EMPTY;
            }
        }

        // Cleared so a later confirmation without a new onDeleteTaskBundle call finds no bundle to
        // delete.
        tmpTaskBundle = null;

        try {
            // Reloaded with the platform captured in init, falling back to an empty list on
            // failure as init does.
            taskBundles = taskBundleService.list(platform);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load taskBundles list for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            taskBundles = new ArrayList<>();
        }

        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);

        // The faces-redirect flag makes the browser issue a new GET for the list view.
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    public boolean checkTransferTaskBundle(boolean methodCallByUi) {
        // Needs the transfer right and is refused while isMtaWorkingInMtaAccount is true for the
        // session.
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_TRANSFER", methodCallByUi)
                && !sessionInformation.isMtaWorkingInMtaAccount();
    }

    public String onTransferTaskBundle() {
        LOGGER.debug("onTransferTaskBundle()");

        if (!checkTransferTaskBundle(false)) {
            return StringUtils.EMPTY;
        }

        // Only the rights check guards this navigation; no bundle is selected or stored here.
        return "/content/taskbundle/transferTaskBundle.xhtml?faces-redirect=true";
    }

    public String onDuplicateTaskBundle(Long id) {
        LOGGER.debug("onDuplicateProfile()");
        // Duplicating is guarded by the create right only.
        if (!checkTaskBundleCreate(false)) {
            return StringUtils.EMPTY;
        }
        try {
            // The source bundle is stored in tmpTaskBundle, the same field the delete confirmation
            // reads.
            tmpTaskBundle = taskBundleService.get(id, false, false);
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find taskBundle with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return StringUtils.EMPTY;
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load taskBundle for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return StringUtils.EMPTY;
        }
        try {
            // NonUniqueException has to be caught before the general Exception handler. It maps a
            // name clash of the copy to its own message, while every other failure shows the
            // generic error.
            TaskBundle copied = taskBundleService.duplicate(tmpTaskBundle);
            // The success message takes the copy's name as its single argument.
            Utilities.addGlobalMessageToContext("taskBundle_duplicated", new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error("taskBundle could not be saved. A TaskBundle with this name exists.");
            Utilities.addGlobalMessageToContext("config_taskBundle_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
            return StringUtils.EMPTY;
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + tmpTaskBundle, e);
            return StringUtils.EMPTY;
        }
        try {
            // On a reload failure the previous list is kept, unlike init and the delete path,
            // which fall back to an empty list.
            taskBundles = taskBundleService.list(platform);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load taskBundle for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        // Every path of this method returns an empty outcome, whether the duplicate succeeded or
        // failed.
        return StringUtils.EMPTY;
    }

    /**
     * Hide the dialog.
     */
    public void onCancelDeleteDialog() {
        // Same effect as onCancelDialogAction, without the debug log.
        showDeleteDialog = false;
    }

    // Getters / Setters

    public List<TaskBundle> getTaskBundles() {
        return taskBundles;
    }

    public void setTaskBundles(List<TaskBundle> taskBundles) {
        this.taskBundles = taskBundles;
    }

    public TaskBundle getTmpTaskBundle() {
        return tmpTaskBundle;
    }

    public void setTmpTaskBundle(TaskBundle tmpTaskBundle) {
        this.tmpTaskBundle = tmpTaskBundle;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showAnyDialog) {
        // Writes only showDeleteDialog; the other dialog flags keep their values.
        this.showDeleteDialog = showAnyDialog;
    }

    public List<TaskBundle> getFilteredTaskBundles() {
        return filteredTaskBundles;
    }

    public void setFilteredTaskBundles(List<TaskBundle> filteredTaskBundles) {
        this.filteredTaskBundles = filteredTaskBundles;
    }

    public boolean isShowNotDeletablePartOfComplianceRuleDialog() {
        return showNotDeletablePartOfComplianceRuleDialog;
    }

    public void setShowNotDeletablePartOfComplianceRuleDialog(boolean showNotDeletablePartOfComplianceRuleDialog) {
        this.showNotDeletablePartOfComplianceRuleDialog = showNotDeletablePartOfComplianceRuleDialog;
    }

    public boolean isShowNotDeletablePartOfSspGroupSettingDialog() {
        return showNotDeletablePartOfSspGroupSettingDialog;
    }

    public void setShowNotDeletablePartOfSspGroupSettingDialog(boolean showNotDeletablePartOfSspGroupSettingDialog) {
        this.showNotDeletablePartOfSspGroupSettingDialog = showNotDeletablePartOfSspGroupSettingDialog;
    }

    public List<ComplianceCriteriaSet> getReferenceComplianceCriteriaSets() {
        return referenceComplianceCriteriaSets;
    }

    public void setReferenceComplianceCriteriaSets(List<ComplianceCriteriaSet> referenceComplianceCriteriaSets) {
        this.referenceComplianceCriteriaSets = referenceComplianceCriteriaSets;
    }

    public List<Customer> getReferenceCustomers() {
        return referenceCustomers;
    }

    public void setReferenceCustomers(List<Customer> referenceCustomers) {
        this.referenceCustomers = referenceCustomers;
    }

    public void setShowNotDeletablePartOfAppleDepProfileDialog(boolean showNotDeletablePartOfAppleDepProfileDialog) {
        this.showNotDeletablePartOfAppleDepProfileDialog = showNotDeletablePartOfAppleDepProfileDialog;
    }

    public boolean browsingAndroid() {
        // Each browsing* check calls equals on the constant with the platform captured in init, so
        // a null platform gives false instead of an exception.
        return OsPlatform.android.equals(platform);
    }

    public boolean browsingChrome() {
        return OsPlatform.chrome.equals(platform);
    }

    public boolean browsingMacOs() {
        return OsPlatform.macos.equals(platform);
    }

    public boolean browsingIos() {
        return OsPlatform.ios.equals(platform);
    }

    public boolean browsingWinDesktop() {
        return OsPlatform.windowsdesktop.equals(platform);
    }

    public List<AppleDepProfile> getReferenceAppleDepProfiles() {
        // Null until an onDeleteTaskBundle call passes every earlier reference check and reaches
        // the DEP query.
        return referenceAppleDepProfiles;
    }

    public boolean isShowNotDeletablePartOfAppleDepProfileDialog() {
        return showNotDeletablePartOfAppleDepProfileDialog;
    }

    public boolean isShowNotDeletablePartOfKnoxMobileEnrollmentDialog() {
        return showNotDeletablePartOfKnoxMobileEnrollmentDialog;
    }

    public boolean isShowNotDeletablePartOfZeroTouchEnrollmentDialog() {
        return showNotDeletablePartOfZeroTouchEnrollmentDialog;
    }

    public boolean isShowNotDeletablePartOfAeQrCodeEnrollmentDialog() {
        return showNotDeletablePartOfAeQrCodeEnrollmentDialog;
    }

    @Override
    public String getPageTitle() {
        // Returns the title cached in init; it is not recomputed on later calls.
        return pageTitle;
    }

    public String getActiveDialogWidgetVar() {
        // Null until an onDeleteTaskBundle call reaches a dialog decision; afterwards it holds the
        // widget name chosen by the latest such call.
        return activeDialogWidgetVar;
    }
}

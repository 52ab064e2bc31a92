/*
 * View-scoped backing bean for the Android IoT policy list: it loads all policies when
 * constructed, guards the show, create, edit, duplicate, delete and assign actions with permission
 * checks, and returns navigation outcomes. Action methods return an empty string to stay on the
 * current page or a faces-redirect URL to move on. Deletion takes two calls on the same view
 * instance: onDeletePolicy loads the policy into tmpPolicy and raises one of three dialog flags,
 * then onConfirmDeletePolicy deletes whatever tmpPolicy holds. After a successful duplicate or
 * delete the list is reloaded from the service.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.androidiot;

import static com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities.hasUserSufficientRights;
import static com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities.rejectRequest;
import static com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.androidiot;
import static javax.faces.application.FacesMessage.SEVERITY_ERROR;
import static javax.faces.application.FacesMessage.SEVERITY_INFO;
import static org.apache.commons.collections4.CollectionUtils.isNotEmpty;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidiotpolicy.AndroidIotPolicyService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Serializable because a view-scoped bean can be stored with the view state between requests.
 */
@Named("androidIotPolicyListManager")
@ViewScoped
public class AndroidIotPolicyListManager implements Serializable {

    private static final long serialVersionUID = 900641479974195963L;

    private static final Logger LOGGER = Logger.getLogger(AndroidIotPolicyListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private AndroidIotPolicyService androidIotPolicyService;

    /**
     * Stays null if the load in init fails; if a later reload fails it keeps its previous
     * contents.
     */
    private List<AndroidIotPolicy> policies;

    /**
     * Only stored and returned for the view through its getter and setter; no method here reads
     * it.
     */
    private List<AndroidIotPolicy> filteredpolicies;

    /**
     * Shared between the duplicate and delete flows: onDeletePolicy fills it,
     * onConfirmDeletePolicy deletes it and clears it only on success.
     */
    private AndroidIotPolicy tmpPolicy;

    /**
     * Each onDeletePolicy call that gets past its checks sets one of these three flags, and
     * onConfirmNotDeletableDialog clears all three.
     */
    private boolean showDeleteDialog = false;

    private boolean showNotDeletableAssignedObjectsDialog = false;

    private boolean showNotDeletablePartOfTaskBundleDialog = false;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Failures are reported as a global message instead of being thrown, so the page still
        // renders, with a null list.
        try {
            policies = androidIotPolicyService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidIotPolicyList for " + sessionInfo.getLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }
    }

    public boolean checkShowPolicy(boolean methodCallByUi) {
        return hasUserSufficientRights("ANDROID_IOT_PROFILE_SHOW", methodCallByUi);
    }

    /**
     * Editing also requires the policy to belong to the current customer; a null policy fails
     * before getCustomer is reached because && short-circuits. When methodCallByUi is false, as it
     * is from action methods, a failed check also calls rejectRequest; from the UI it only returns
     * false.
     */
    public boolean checkEditPolicy(boolean methodCallByUi, final AndroidIotPolicy androidIotPolicy) {
        boolean status = hasUserSufficientRights("ANDROID_IOT_PROFILE_UPDATE")
                && androidIotPolicy != null
                && androidIotPolicy.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());

        if (!status && !methodCallByUi) {
            rejectRequest();
        }

        return status;
    }

    public boolean checkCreatePolicy(boolean methodCallByUi) {
        return hasUserSufficientRights("ANDROID_IOT_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * Sets appropriate session params and redirects
     */
    public String onShowPolicy(final AndroidIotPolicy androidIotPolicy) {
        LOGGER.debug("onShowPolicy()");

        // Copies the request parameters into the session params first, so the flags read below
        // reflect this request.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // Create mode is tested first: if both smc_param_createNew and smc_param_editMode are
        // true, only the create right is checked.
        if (params.getParamAsBoolean("smc_param_createNew")) {

            if (!checkCreatePolicy(false)) {
                return "";
            }

        } else if (params.getParamAsBoolean("smc_param_editMode")) {

            if (!checkEditPolicy(false, androidIotPolicy)) {
                return "";
            }

        } else if (!params.getParamAsBoolean("smc_param_createNew")
                && !params.getParamAsBoolean("smc_param_editMode")
                && !checkShowPolicy(false)) {

            return "";
        }

        return "/content/profiles/android_iot/showPolicyContainer.xhtml?faces-redirect=true";
    }

    public boolean checkDuplicatePolicy(boolean methodCallByUi) {
        // Uses the create right, since duplicating produces a new policy; no policy or customer is
        // involved in this check.
        boolean status = hasUserSufficientRights("ANDROID_IOT_PROFILE_CREATE");

        if (!status && !methodCallByUi) {
            rejectRequest();
        }

        return status;
    }

    public String onDuplicatePolicy(final Long id) {
        LOGGER.debug("onDuplicatePolicy()");

        // Rights are checked before loading, so a refused request never reaches the service.
        if (!checkDuplicatePolicy(false)) {
            return "";
        }

        try {
            // The loaded policy goes into tmpPolicy, the same field the delete flow uses.
            tmpPolicy = androidIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find androidIotPolicy with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load androidIotPolicy for " + sessionInfo.getLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            return "";
        }

        try {
            final AndroidIotPolicy copied = androidIotPolicyService.duplicate(tmpPolicy);
            Utilities.addGlobalMessageToContext("policy_duplicated", new String[]{copied.getName()}, SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error("Policy could not be saved. A policy with this name and version already exists.", e);
            Utilities.addGlobalMessageToContext("config_android_iot_policy_name_alreadyExists", SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + tmpPolicy, e);
            return "";
        }

        // Reloads so the new copy appears; a failed reload keeps the old list and still stays on
        // the page, because the copy itself succeeded.
        try {
            policies = androidIotPolicyService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidIotPolicyList for " + sessionInfo.getLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
        }

        return "";
    }

    public boolean checkDeletePolicy(boolean methodCallByUi, final AndroidIotPolicy androidIotPolicy) {
        boolean status = hasUserSufficientRights("ANDROID_IOT_PROFILE_DELETE")
                && androidIotPolicy != null
                && androidIotPolicy.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());

        if (!status && !methodCallByUi) {
            rejectRequest();
        }

        return status;
    }

    public String onDeletePolicy(final Long id) {
        LOGGER.debug("onDeletePolicy");

        // A null id returns without a message or a dialog.
        if(id == null) {
            return "";
        }

        try {
            // Also fetches taskBundles and assignedObjects so the dialog choice below can read
            // them; the rights check follows the load because it needs the policy's customer.
            tmpPolicy = androidIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false, ManagedObject_.taskBundles, ManagedObject_.assignedObjects);

            if (!checkDeletePolicy(false, tmpPolicy)) {
                return "";
            }
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find androidIotPolicy with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load androidIotPolicy for " + sessionInfo.getLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            return "";
        }

        // Assigned objects take priority: a policy with both assigned objects and task bundles
        // shows only the assigned-objects dialog, and only a policy with neither gets the delete
        // confirmation.
        if (isNotEmpty(tmpPolicy.getAssignedObjects())) {
            showNotDeletableAssignedObjectsDialog = true;
        } else if (isNotEmpty(tmpPolicy.getTaskBundles())) {
            showNotDeletablePartOfTaskBundleDialog = true;
        } else {
            showDeleteDialog = true;
        }
        return "";
    }

    public String onConfirmNotDeletableDialog() {
        // Clears all three flags so that whichever dialog was open closes.
        LOGGER.debug("onConfirmNotDeletableDialog()");
        showDeleteDialog = false;
        showNotDeletableAssignedObjectsDialog = false;
        showNotDeletablePartOfTaskBundleDialog = false;
        return "";
    }

    public String onConfirmDeletePolicy() {
        LOGGER.debug("onConfirmDeletePolicy()");

        // The dialog is closed before any check, so it is hidden even when the delete is refused
        // or fails.
        showDeleteDialog = false;

        // The rights and ownership check is repeated on the stored policy because the confirmation
        // arrives as a separate request; with no stored policy the check fails.
        if (!checkDeletePolicy(false, tmpPolicy)) {
            return "";
        }

        if (tmpPolicy != null) {
            try {
                androidIotPolicyService.delete(tmpPolicy);
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not delete androidIotPolicy with name " + tmpPolicy.getName() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete androidIotPolicy with id " + tmpPolicy.getName() + " - concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_delete", SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy.getName() + " - it has assigned objects", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s", "could not delete policy with id " + tmpPolicy.getName() + " - it is part of taskbundle", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
                return "";
            }
        }

        // Cleared only after a successful delete, since every failure path above has already
        // returned.
        tmpPolicy = null;

        try {
            policies = androidIotPolicyService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidIotPolicyList for " + sessionInfo.getLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_object_deleted", SEVERITY_INFO);
        // Unlike the other actions, a successful delete redirects to the list page rather than
        // returning an empty outcome.
        return "/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true";
    }

    public boolean checkAssignPolicy(boolean methodCallByUi) {
        // Refused whenever isMtaWorkingInMtaAccount is true, whatever rights the user holds.
        boolean status = hasUserSufficientRights("ANDROID_IOT_PROFILE_TRANSFER") && !sessionInfo.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            rejectRequest();
        }

        return status;
    }

    public String onAssignPolicy() {
        LOGGER.debug("onAssignPolicy()");

        if (!checkAssignPolicy(false)) {
            return "";
        }

        // Stores the Android IoT platform in the session information before redirecting to the
        // assign page.
        sessionInfo.setProfileType(androidiot);

        return "/content/profiles/android_iot/assignPolicy.xhtml?faces-redirect=true";
    }

    /**
     * Clears only the delete-confirmation flag; the two not-deletable dialogs are closed by
     * onConfirmNotDeletableDialog.
     */
    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    public List<AndroidIotPolicy> getFilteredpolicies() {
        return filteredpolicies;
    }

    public void setFilteredpolicies(List<AndroidIotPolicy> filteredpolicies) {
        this.filteredpolicies = filteredpolicies;
    }

    public AndroidIotPolicy getTmpPolicy() {
        return tmpPolicy;
    }

    public void setTmpPolicy(AndroidIotPolicy tmpPolicy) {
        this.tmpPolicy = tmpPolicy;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public boolean isShowNotDeletableAssignedObjectsDialog() {
        return showNotDeletableAssignedObjectsDialog;
    }

    public boolean isShowNotDeletablePartOfTaskBundleDialog() {
        return showNotDeletablePartOfTaskBundleDialog;
    }

    public List<AndroidIotPolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<AndroidIotPolicy> policies) {
        this.policies = policies;
    }
}

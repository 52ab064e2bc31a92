/*
 * Backs the list view of internal user groups. On view creation it loads all groups and rejects
 * the view unless the current customer's user management mode is "internal". onShowInternalGroup
 * checks the permission that matches the requested mode and then redirects to the group detail
 * page. Deletion runs in two steps: onDeleteInternalGroup loads the group into tmpInternalGroup
 * and opens a confirmation dialog, and onConfirmDeleteInternalGroup deletes that held group and
 * reloads the list. Every action checks the user's rights first and returns an empty outcome when
 * they are refused.
 */
package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Managed bean for the list of internal groups.
 *
 */
@Named("internalGroupListManager")
@ViewScoped
public class InternalGroupListManager implements Serializable {

    /**
     * Serial Version id.
     */
    private static final long serialVersionUID = 4908489890773755019L;

    private static final Logger LOGGER = Logger.getLogger(InternalGroupListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private CustomerService customerService;

    @Inject
    private InternalUserGroupService internalGroupService;

    /**
     * Stays null if the initial load fails, and is replaced by a fresh load after each successful
     * delete.
     */
    private List<InternalUserGroup> internalGroups;

    /**
     * Touched here only through its getter and setter.
     */
    private List<InternalUserGroup> filteredInternalGroups;

    /**
     * Flag for the visibility of the delete dialog.
     */
    private boolean showDeleteDialog = false;

    /**
     * Temporary internal group used for transient tasks (e.g. deletion).
     */
    private InternalUserGroup tmpInternalGroup;

    /**
     * Called by the container.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        try {
            // The groups are loaded before the mode check below, so the mode check still runs and
            // can redirect even after a database error.
            internalGroups = internalGroupService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load internal groups for " + sessionInfo.obfuscateLoggedInUserName()
                + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        // The customerProperties attribute is passed along with the id, and the mode lookup below
        // reads one of those properties.
        Customer customer = customerService.get(sessionInfo.getCurrentCustomerId(),
            new Object[]{Customer_.customerProperties});

        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

        // Any value other than exactly "internal", including a missing property, sends the user to
        // the start page with an error.
        if (!"internal".equals(userManagementMode)) {
            LOGGER.error("wrong management mode view requested. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
            return;
        }
    }

    /**
     * Each check method wraps SecurityUtilities.hasUserSufficientRights with a single right; the
     * action handlers in this class pass false for methodCallByUi.
     */
    public boolean checkShowInternalGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_SHOW", methodCallByUi);
    }

    public boolean checkEditInternalGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_UPDATE", methodCallByUi);
    }

    public boolean checkCreateInternalGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_CREATE", methodCallByUi);
    }

    public String onShowInternalGroup() {
        LOGGER.debug("onShowInternalGroup()");

        // Copies the request parameters into the session params, so that InternalGroupModelManager
        // can read smc_param_objectId, smc_param_editMode and smc_param_createNew after the
        // redirect.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // createNew wins over editMode when both are set. createNew needs INTERNAL_USER_CREATE,
        // editMode needs INTERNAL_USER_UPDATE, and plain viewing needs INTERNAL_USER_SHOW.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCreateInternalGroup(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditInternalGroup(false)) {
                return "";
            }
        } else if (!params.getParamAsBoolean("smc_param_createNew") && !params.getParamAsBoolean(
            "smc_param_editMode") && !checkShowInternalGroup(false)) {
            return "";
        }

        return "/content/internalusers/showInternalGroup.xhtml?faces-redirect=true";
    }

    public boolean checkDeleteInternalGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_DELETE", methodCallByUi);
    }

    public String onDeleteInternalGroup(Long id) {
        LOGGER.debug("onDeleteInternalGroup()");

        if (!checkDeleteInternalGroup(false)) {
            return "";
        }

        // A null id neither loads a group nor opens the dialog.
        if (id != null) {
            try {
                // The group is kept in the view-scoped bean so that the later confirm request
                // knows which group to delete.
                tmpInternalGroup = internalGroupService.get(id);
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find group with id " + id, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not find group with id " + id + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        } else {
            return "";
        }

        // show the delete dialog
        showDeleteDialog = true;

        return "";
    }

    public String onConfirmDeleteInternalGroup() {
        LOGGER.debug("onConfirmDeleteInternalGroup()");
        // Rights are checked again here rather than relying on the check made when the dialog was
        // opened.
        if (!checkDeleteInternalGroup(false)) {
            return "";
        }

        // The dialog is closed before the delete, so it is also closed when the delete fails;
        // tmpInternalGroup is kept in that case.
        showDeleteDialog = false;

        try {
            // Deletes the group that onDeleteInternalGroup loaded earlier in this view.
            internalGroupService.delete(tmpInternalGroup);
        } catch (PersistenceOperationException e) {
            LOGGER.error("database error", e);
            Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "The ssp group has already been deleted by another transaction", e
                .getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Cleared only after a successful delete.
        tmpInternalGroup = null;

        try {
            // Reloaded so the deleted group no longer shows. If the reload fails, the old list,
            // which still contains the deleted group, is kept and the success message is skipped.
            internalGroups = internalGroupService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load internal groups for " + sessionInfo.obfuscateLoggedInUserName()
                + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);

        return "/content/internalusers/listInternalGroups.xhtml?faces-redirect=true";
    }

    /**
     * Closes the dialog without clearing tmpInternalGroup.
     */
    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    public String onCancel() {
        LOGGER.debug("onCancel()");
        // Navigates to the internal users list, not to the groups list.
        return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
    }

    public List<InternalUserGroup> getInternalGroups() {
        return internalGroups;
    }

    public void setInternalGroups(List<InternalUserGroup> internalGroups) {
        this.internalGroups = internalGroups;
    }

    public List<InternalUserGroup> getFilteredInternalGroups() {
        return filteredInternalGroups;
    }

    public void setFilteredInternalGroups(List<InternalUserGroup> filteredInternalGroups) {
        this.filteredInternalGroups = filteredInternalGroups;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public InternalUserGroup getTmpInternalGroup() {
        return tmpInternalGroup;
    }

    public void setTmpInternalGroup(InternalUserGroup tmpInternalGroup) {
        this.tmpInternalGroup = tmpInternalGroup;
    }
}

/*
 * Backs the detail page for one internal user group in show, edit or create mode. init reads the
 * parameters held in SessionParams: an object id loads an existing group, with edit mode taken
 * from smc_param_editMode. smc_param_createNew instead makes a new group in edit mode, and
 * anything else is rejected. The view is then rejected unless the customer's user management mode
 * is "internal", and the localized page title is set. checkSave and checkSwitchToEditMode gate the
 * actions by edit state and rights, and onSave stores the group and maps each failure to a message
 * and an outcome.
 */
package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NameNotValidException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Managed bean for model of an internal group.
 *
 */
@Named("internalGroupModelManager")
@ViewScoped
public class InternalGroupModelManager implements Serializable, PageTitle {

    /**
     * Serial Version id.
     */
    private static final long serialVersionUID = 8049201729231577873L;

    private static final Logger LOGGER = Logger.getLogger(InternalGroupModelManager.class);

    @Inject
    private InternalUserGroupService internalGroupService;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private CustomerService customerService;

    @Inject
    private FacesContextService facesContextService;

    /**
     * Flag for the edit mode.
     */
    boolean editMode;

    /**
     * True only for a group made through smc_param_createNew; it decides whether saving needs
     * INTERNAL_USER_CREATE or INTERNAL_USER_UPDATE.
     */
    boolean newInternalGroup;

    /**
     * Internal group being shown or edited.
     */
    private InternalUserGroup internalGroup;

    /**
     * Set at the end of init and when switching to edit mode; it stays null when init rejects the
     * request.
     */
    private String pageTitle;

    /**
     * Called by the container.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // The id takes precedence over smc_param_createNew, so when both are present an existing
        // group is loaded.
        Long internalGroupId = params.getParamAsLong("smc_param_objectId");

        if (internalGroupId != null) {
            try {
                internalGroup = internalGroupService.get(internalGroupId);
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find internal group with id " + internalGroupId, e
                    .getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                // navigateToPage does not end the method; execution continues below with
                // internalGroup unchanged.
                Utilities.navigateToPage("/content/internalusers/listInternalGroups.xhtml");
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not find internal group with id " + internalGroupId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalGroups.xhtml");
            }

            // When this flag is false, the loaded group is shown read-only.
            editMode = params.getParamAsBoolean("smc_param_editMode");
            newInternalGroup = false;
        } else if (params.getParamAsBoolean("smc_param_createNew")) {
            // A new group starts in edit mode with an empty name, so the form opens ready for
            // input.
            internalGroup = internalGroupService.create();

            editMode = true;
            newInternalGroup = true;
            internalGroup.setName("");
        } else {
            LOGGER.error("could not determine which mode is requested, rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/internalusers/listInternalGroups.xhtml");
            return;
        }

        // The same management mode check as in the list bean; it runs after the group has been
        // looked up.
        Customer customer = customerService.get(sessionInfo.getCurrentCustomerId(),
            new Object[]{Customer_.customerProperties});

        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

        if (!"internal".equals(userManagementMode)) {
            LOGGER.error("wrong management mode view requested. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
            return;
        }

        // The title follows the mode chosen above: the edit caption for editing or creating, the
        // show caption otherwise.
        pageTitle = (editMode ? facesContextService.getLocalizedMessage("user_mgnt_editGroup_caption") :
            facesContextService.getLocalizedMessage("user_mgnt_showGroup_caption"));

    }

    /**
     * Saving is allowed only in edit mode, with INTERNAL_USER_UPDATE for an existing group and
     * INTERNAL_USER_CREATE for a new one. When methodCallByUi is false, as in onSave, a refusal
     * also calls SecurityUtilities.rejectRequest; when it is true, the method only returns false.
     */
    public boolean checkSave(boolean methodCallByUi) {

        boolean status = false;
        if (editMode && !newInternalGroup && SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_UPDATE")) {
            status = true;
        } else if (editMode && newInternalGroup && SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_CREATE")) {
            status = true;
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onSave() {
        LOGGER.debug("save()");

        if (!checkSave(false)) {
            return "";
        }

        try {
            internalGroupService.save(internalGroup);
        } catch (NonUniqueException nue) {
            Utilities.addGlobalMessageToContext("group_already_exists", FacesMessage.SEVERITY_ERROR);
            LOGGER.info("could not save internalGroup, internalGroup name is not unique");
            return "";
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save internal group \"" + internalGroup + "\"", cme);
            // reload internalGroup and show current version
            try {
                internalGroup = internalGroupService.get(internalGroup.getInternalUserGroupId());
            } catch (ObjectNotFoundException ex) {
                LOGGER.info(String.format("%s: %s", "internalGroup is deleted " + internalGroup, ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                // Any failure during the reload leaves the page and goes to the internal users
                // list.
                return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
            } catch (NonUniqueException e) {
                LOGGER.info(String.format("%s: %s", "could not save internalGroup, internalGroup name is not unique " +
                    internalGroup, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
            } catch (PersistenceOperationException e) {
                LOGGER.error("database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
            }

            // After a successful reload the user stays on the page, now seeing the stored version,
            // with a could_not_save error.
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException poe) {
            LOGGER.error("database error", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (NameNotValidException nnve) {
            LOGGER.error("Name for SSP group is not allowed.");
            Utilities.addGlobalMessageToContext("internalUserGroup_name_not_valid", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            LOGGER.error("could not save internalGroup", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // A successful save returns to the group list.
        return "/content/internalusers/listInternalGroups.xhtml?faces-redirect=true";
    }

    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // True only while not yet editing and only for users with INTERNAL_USER_UPDATE. For a new
        // group editMode is already true, so this is false there.
        boolean status = SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_UPDATE") && !editMode;

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        // newInternalGroup is left unchanged, so a later checkSave still requires
        // INTERNAL_USER_UPDATE for this existing group.
        editMode = true;
        pageTitle = facesContextService.getLocalizedMessage("user_mgnt_editGroup_caption");
        return "";
    }

    public String onCancel() {
        LOGGER.debug("onCancel()");
        // Drops the group, so no edited state stays in the bean after leaving.
        internalGroup = null;
        return "/content/internalusers/listInternalGroups.xhtml?faces-redirect=true";
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public InternalUserGroup getInternalGroup() {
        return internalGroup;
    }

    public void setInternalGroup(InternalUserGroup internalGroup) {
        this.internalGroup = internalGroup;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}

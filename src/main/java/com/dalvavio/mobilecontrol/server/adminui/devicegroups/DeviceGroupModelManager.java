package com.dalvavio.mobilecontrol.server.adminui.devicegroups;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.compliance.ComplianceCriteriaSetService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Administration UI Model-Manager for a device group.
 *
 */
@Named("deviceGroupModelManager")
@ViewScoped
public class DeviceGroupModelManager implements Serializable, PageTitle {

    private static final long serialVersionUID = -1321276025289721548L;

    private static final Logger LOGGER = Logger.getLogger(DeviceGroupModelManager.class);

    private static final String RIGHT_DEVICEGROUP_CREATE = "DEVICEGROUP_CREATE";

    @Inject
    private SessionParams params;

    @Inject
    private DeviceGroupService deviceGroupService;

    @Inject
    private ComplianceCriteriaSetService complianceCriteriaService;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private UserBean userBean;

    @Inject
    private MdmSystemConfiguration systemConfig;

    @Inject
    private FacesContextService facesContextService;

    private DeviceGroup deviceGroup;

    boolean editMode;

    boolean newDeviceGroup;

    private List<SelectItem> selectbaleComplianceCriteriaSets;

    // a tmp variable to simulate a SelectItem for corp and emp compliancePolicies
    Long tmpComplianceCriteriaSetCorporate;
    Long tmpComplianceCriteriaSetEmployee;

    Boolean originalAutoEnrollmentEnabled;
    Boolean originalInstallClientAfterAutoEnrollment;

    private String pageTitle;

    @PostConstruct
    void init() {
        LOGGER.debug("init()");

        // check, if the user wants to create a new device group or edit an existing one

        final Long id = sessionInfo.getDeviceGroupId();

        // Create mode ignores the session's group id and the edit flag, and always starts in edit
        // mode.
        if (params.getParamAsBoolean("smc_param_createNew")) {

            // rights check for create mode
            if (!SecurityUtilities.hasUserSufficientRights(RIGHT_DEVICEGROUP_CREATE, true)) {
                LOGGER.error("user has insufficient rights. could not start device creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
                return;
            }

            // newDeviceGroup decides which right checkSave asks for: CREATE for a new group,
            // UPDATE for an existing one.
            deviceGroup = deviceGroupService.create();
            newDeviceGroup = true;
            editMode = true;

        } else {

            // get the edit flag
            editMode = params.getParamAsBoolean("smc_param_editMode");
            newDeviceGroup = false;

            // rights check for edit mode
            if (editMode
                    && !SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start device group edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
                return;
            }

            // rights check for show detail mode
            if (!editMode
            && !SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start device group show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
                return;
            }

            // Any failure to load sends the user back to the list with a message. The tmp ids
            // below are never read from a missing group.
            try {
                deviceGroup = deviceGroupService.get(id, false);
            } catch (ObjectNotFoundException e) {
                LOGGER.error("could not find devicegroup with id " + id, e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
                return;
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not find devicegroup with id " + id + " - Database error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/devicegroups/listDeviceGroups.xhtml");
                return;
            }

            // Only an existing group gets its criteria set ids copied into the tmp fields; the
            // page binds these ids, and onSave turns them back into objects. In create mode they
            // stay as set by the page.
            tmpComplianceCriteriaSetCorporate = deviceGroup.getCorporateComplianceCriteriaSet()
                    .getComplianceCriteriaSetId();
            tmpComplianceCriteriaSetEmployee = deviceGroup.getEmployeeComplianceCriteriaSet()
                    .getComplianceCriteriaSetId();

        }

        // fill the selectable compliance criteria sets

        List<ComplianceCriteriaSet> ccsList;
        try {
            // A failed load still shows the page, with an error message and an empty selection
            // list instead of a redirect.
            ccsList = complianceCriteriaService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load complianceList for " + sessionInfo.obfuscateLoggedInUserName()
                    + " - database error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            ccsList = new ArrayList<>();
        }
        selectbaleComplianceCriteriaSets = new ArrayList<>();
        for (ComplianceCriteriaSet ccs : ccsList) {
            // Double quotes in names become two single quotes before use as labels. The arguments
            // are value = set id, label = name, no description, not disabled, and the label is
            // escaped.
            selectbaleComplianceCriteriaSets.add(new SelectItem(ccs.getComplianceCriteriaSetId(), StringUtils
                    .replace(ccs.getName(), "\"", "''"), null, false, true));
        }

        // fill missing fields
        if (StringUtils.isEmpty(deviceGroup.getAutoEnrollmentUrl()) && !sessionInfo.isMtaWorkingInMtaAccount()) {
            // Only filled when the group has no URL yet and the session is not an MTA working in
            // the MTA account. A stored URL is never replaced.
            final String serverUrl = systemConfig.getCustomerizedServerUrl(userBean.getCustomerFqdn());
            deviceGroup.setAutoEnrollmentUrl("https://" + serverUrl + "/client-api/auto-enrollment/" + sessionInfo.getCurrentCustomerId()
                    + "/" + UUID.randomUUID().toString());
        }

        /*
        * Cache the original values to be able to check on save whether the autoEnrollment settings were modified
        * and, if so, whether that modification is allowed.
        */
        originalAutoEnrollmentEnabled = deviceGroup.getAutoEnrollmentEnabled();
        originalInstallClientAfterAutoEnrollment = deviceGroup.getInstallClientAfterAutoEnrollment();

        // check rights have to be done in the jsf page
        if (editMode) {
            // Set here and in onSwitchToEditMode; getPageTitle only returns the cached value.
            this.pageTitle = facesContextService.getLocalizedMessage("inv_devicegroups_editDevicegroup_caption");
        } else {
            this.pageTitle = facesContextService.getLocalizedMessage("inv_devicegroups_showDevicegroup_caption");
        }
    }

    /**
     * Checks, if it is possible to SWITCH into edit mode
     *
     * @param methodCallByUi <code>true</code>, if the method was called due to a user request in the GUI, otherwise
     *                       <code>false</code>. If <code>false</code> but the rights are not sufficient for editing, the method
     *                       call will be rejected.
     *
     * @return <code>true</code>, if the rights are sufficient to SWITCH into the edit mode and we are not already in the
     *         edit mode, otherwise <code>false</code>
     */
    public boolean checkSwitchToEditMode(final boolean methodCallByUi) {

        // Returns false when the page is already in edit mode, so the switch is offered only from
        // show mode.
        final boolean status = SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_UPDATE")
                && !editMode;

        // A false result is rejected only for calls that come from an action handler. A UI call
        // that only decides whether to render gets plain false.
        if (!status && !methodCallByUi) {
        	SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /*
     * Action-Handler method. Will set the internal flag to editMode, that then changes the page.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("switchToEditMode()");
        // check edit UPDATE RIGHT
        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        // The title is updated along with the flag, so the caption matches the new mode.
        editMode = true;
        this.pageTitle = facesContextService.getLocalizedMessage("inv_devicegroups_editDevicegroup_caption");
        return "";
    }

    /**
     * Checks, if it is possible to SAVE a DeviceGroup.
     *
     * This checks, if the user has the <code>DEVICEGROUP_UPDATE</code> or <code>DEVICEGROUP_CREATE</code> right as well
     * as it will allow to SAVE,
     * because the page is currently in edit mode. If no valid situation is found, <code>false</code> is returned,
     * meaning saving is not possible.
     *
     * @param methodCallByUi <code>true</code>, if the method was called due to a user request in the GUI, otherwise
     *                       <code>false</code>. If <code>false</code> but saving is not possible, the method call will be rejected.
     *
     * @return <code>true</code>, if saving is possible. <code>false</code> otherwise.
     */
    public boolean checkSave(final boolean methodCallByUi) {

        // Saving needs edit mode plus the right that fits the state: UPDATE for an existing group,
        // CREATE for a new one. Every other state is false.
        boolean status = false;

        // if we are in edit mode and have to update
        if (editMode && !newDeviceGroup
                && SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_UPDATE")) {
            status = true;
        }
        // new devicegroup and rights to create a new one ?
        else if (editMode && newDeviceGroup
                && SecurityUtilities.hasUserSufficientRights(RIGHT_DEVICEGROUP_CREATE)) {
            status = true;
        }

        // Rejects only calls that come from an action handler, as in checkSwitchToEditMode.
        if (!status && !methodCallByUi) {
        	SecurityUtilities.rejectRequest();
        }

        return status;

    }

    /**
    * Utility method that confirms the fact that an eventual modification to AutoEnrollment settings is legitimate.
    *
    * Legitimacy checks regard whether the corresponding rights are active, and/or the account is in the MTA mode.
    *
    * @return <code>true</code> if auto enrollment details were modified as the rights required, or not modified at
    * all (then we don't care of rights), and <code>false</code> otherwise.
    */
    protected boolean checkValidIosAutoEnrollmentDetailsModification() {

        // Starts as true, so a save whose auto-enrollment flags are unchanged passes no matter
        // what rights the user has.
        boolean checkResult = true;

       /*
        * Check for eventual modifications to auto enrollment details (not allowed due to the active rights).
        */
       if (originalAutoEnrollmentEnabled != deviceGroup.getAutoEnrollmentEnabled()
               || originalInstallClientAfterAutoEnrollment != deviceGroup.getInstallClientAfterAutoEnrollment()) {

           // Only a change to one of the two cached flags needs the modify check: the details must
           // be visible, the page must be in edit mode and the user needs AUTO_ENROLLMENT_UPDATE.
           checkResult = checkModifyIosAutoEnrollmentDetails();
       }

       return checkResult;
    }

    /*
     * Action-Handler method. Will save the changes and navigate back to the list view
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // check valid status
        if (!checkSave(false)) {
            // button has no return action, just navigate on the page
            return "";
        }

        /*
        * Check for eventual modifications to auto enrollment details (not allowed due to the active rights).
        */
        if (!checkValidIosAutoEnrollmentDetailsModification()) {
            return "";
        }

        // save

        try {
            // the hidden fields for CriteriaSets have to be merged into the compliance object
            deviceGroup.setCorporateComplianceCriteriaSet(complianceCriteriaService.get(tmpComplianceCriteriaSetCorporate));
            deviceGroup.setEmployeeComplianceCriteriaSet(complianceCriteriaService.get(tmpComplianceCriteriaSetEmployee));

            // After a successful save the flag is cleared, so a later check asks for UPDATE, not
            // CREATE.
            deviceGroupService.save(deviceGroup, sessionInfo.getLoggedInUserName());

            // the device group is no longer new, once everything was saved
            newDeviceGroup = false;

        } catch (ConcurrentModificationException e) {
            // update the object to the database state
            try {
                // On a conflict the group is reloaded from the database. The user's unsaved edits
                // are dropped, and the page shows the stored state.
                deviceGroup = deviceGroupService.get(deviceGroup.getDeviceGroupId(), false);
            } catch (ObjectNotFoundException e1) {
                LOGGER.info("device group is deleted " + deviceGroup + ": " + e1.getMessage());
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
            } catch (PersistenceOperationException e1) {
                LOGGER.error("device group not saved because of an database error", e1);
                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
            } catch (ConcurrentModificationException e1) {
                LOGGER.error("device group not saved because of concurrency issues: " + e1.getMessage());
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
            }

            // modified concurrently, so it was not saved
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

            // The user stays on the page with the reloaded data and can edit again.
            return "";
        } catch (NonUniqueException e) {
            Utilities.addGlobalMessageToContext("inv_devicegroups_deviceGroupAlreadyExists", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not save device group, device group name is not unique: " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            return "";
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("a database error occured", e);
            return "";
        } catch (ObjectNotFoundException e) {
            LOGGER.info("device group is deleted " + deviceGroup + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
        }

        // go back to the list view
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // faces-redirect=true makes the browser request the list again, so a reload does not post
        // the form a second time.
        return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
    }


    /**
    * Utility method that confirms the conditions for showing iOS AutoEnrollment specific details panel are fulfilled.
    *
    * Conditions regard whether, the corresponding platform is active, the MDM is an SMC one and the account is not in
    * the MTA mode.
    *
    * @return <code>true</code> if AutoEnrollment details panel is to be shown, and <code>false</code> otherwise.
    */
    public boolean checkShowIosAutoEnrollmentDetails() {

    	// Hidden in an MTA account or when iOS or the SMC is not available;
    	// checkModifyIosAutoEnrollmentDetails builds on this.
    	return !sessionInfo.isMtaWorkingInMtaAccount() && userBean.isPlatformIosActive() && userBean.isSmcAvailable();
    }

    /**
    * Utility method that confirms the conditions for modifying iOS AutoEnrollment specific details are fulfilled.
    *
    * Conditions are defined by whether, the maximum level of visibility is available (see
    * {@link #checkShowIosAutoEnrollmentDetails()}), the page is under editing and there is a sufficient backing right.
    *
    * @return <code>true</code> if AutoEnrollment details may be modified, and <code>false</code> otherwise.
    */
    public boolean checkModifyIosAutoEnrollmentDetails() {

        // The same visibility rules apply to editing, so a user cannot change a detail that is not
        // shown.
        return checkShowIosAutoEnrollmentDetails() && editMode
                && SecurityUtilities.hasUserSufficientRights("AUTO_ENROLLMENT_UPDATE");
    }

    /*
     * Action-Handler method. Will leave the page and change back to the list view
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");

        // Unsaved changes are dropped, since nothing is saved on cancel.
        return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
    }

    // Getter and Setter Methods

    public DeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(DeviceGroup deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<SelectItem> getSelectbaleComplianceCriteriaSets() {
        return selectbaleComplianceCriteriaSets;
    }

    public Long getTmpComplianceCriteriaSetCorporate() {
        return tmpComplianceCriteriaSetCorporate;
    }

    public void setTmpComplianceCriteriaSetCorporate(Long tmpComplianceCriteriaSetCorporate) {
        this.tmpComplianceCriteriaSetCorporate = tmpComplianceCriteriaSetCorporate;
    }

    public Long getTmpComplianceCriteriaSetEmployee() {
        return tmpComplianceCriteriaSetEmployee;
    }

    public void setTmpComplianceCriteriaSetEmployee(Long tmpComplianceCriteriaSetEmployee) {
        this.tmpComplianceCriteriaSetEmployee = tmpComplianceCriteriaSetEmployee;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

}

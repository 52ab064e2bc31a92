/*
 * Backs the device group list view with a view-scoped bean that loads all device groups when
 * built, guards navigation by permission checks, and deletes a group in two steps.
 * onDeleteDeviceGroup loads the group, refuses deletion when an enrollment configuration or
 * customer profile still refers to it, and otherwise prepares the target groups for its devices
 * and opens the confirm dialog. onConfirmDeleteDeviceGroup then deletes the group remembered in
 * tmpDeviceGroup, moves its devices to selectedDeviceGroupForMoving, and reloads the list. So the
 * confirm call only works after a delete request in the same view, and the dialog flags read
 * through the getters are shared state between these steps.
 */
package com.dalvavio.mobilecontrol.server.adminui.devicegroups;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View scope keeps this state across the requests of one view, which lets tmpDeviceGroup survive
 * between the delete request and the confirm request; the bean therefore implements Serializable.
 */
@Named(value = "deviceGroupListManager")
@ViewScoped
public class DeviceGroupListManager implements Serializable {

    private static final long serialVersionUID = -3576967352693976654L;
    private static final Logger LOGGER = Logger
            .getLogger(DeviceGroupListManager.class);

    @Inject
    private DeviceGroupService deviceGroupService;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private PrimeFaces primeFaces;


    /**
     * Loaded in init and reloaded after each confirmed delete; its size also decides whether
     * deletion is allowed at all.
     */
    private List<DeviceGroup> deviceGroups;

    /**
     * Only written and read through its own accessors; no method in this class uses it.
     */
    private List<DeviceGroup> filteredDeviceGroups;

    /**
     * Rebuilt on each delete request with every group except the one being deleted, and left empty
     * when that group has no devices.
     */
    private List<SelectItem> selectableDeviceGroups;

    private Set<Device> devicesInSelectedGroup;

    /**
     * Target group id for the devices of the deleted group; set to the first selectable group only
     * when the group has devices, otherwise it keeps its previous value.
     */
    private Long selectedDeviceGroupForMoving;

    /**
     * The group pending deletion: set by onDeleteDeviceGroup, reloaded by
     * onConfirmDeleteDeviceGroup and set back to null after it.
     */
    DeviceGroup tmpDeviceGroup;
    /**
     * Dialog flags; at most one of the four not-deletable flags is set per delete request, because
     * each check returns as soon as it matches.
     */
    private boolean showDeleteDialog = false;
    private boolean showNotDeletableDialog = false;
    private boolean showNotDeletableBecauseOfDepDialog = false;
    private boolean showNotDeletableBecauseOfThirdPartyEnrollmentConfig = false;
    private boolean showNotDeletableBecauseOfSamsungKnoxMobileEnrollment = false;
    /**
     * Customers whose device enrollment program profiles refer to the group; filled only when the
     * SSP check passes.
     */
    private List<Customer> referenceDepProfileCustomers = null;

    public DeviceGroupListManager() {

    }

    /**
     * The flag is passed on unchanged to SecurityUtilities, which decides what a denied UI call
     * does.
     */
    public boolean checkShowDeviceGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_SHOW",
                methodCallByUi);
    }

    public boolean checkEditDeviceGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_UPDATE",
                methodCallByUi);
    }

    public boolean checkCreateDeviceGroup(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICEGROUP_CREATE",
                methodCallByUi);
    }

    /**
     * Copies the request parameters into the session params before checking, so the target page
     * can read the same mode flags. createNew takes precedence over editMode, and neither flag
     * falls back to the show right. A denied check returns "" and stays on the current view;
     * otherwise it redirects.
     */
    public String onShowDeviceGroup() {

        LOGGER.debug("onShowDeviceGroup()");

        params.copyRequestParameters(FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap());

        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCreateDeviceGroup(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditDeviceGroup(false)) {
                return "";
            }
        } else if (!params.getParamAsBoolean("smc_param_createNew")
                && !params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkShowDeviceGroup(false)) {
                return "";
            }
        }

        return "/content/devicegroups/showDeviceGroup.xhtml?faces-redirect=true";
    }

    /**
     * Only clears the delete and SSP dialog flags; the other not-deletable flags keep their values
     * until onConfirmNotDeletableDialog or the next delete request.
     */
    public String query() {
        LOGGER.debug("query()");
        showDeleteDialog = false;
        showNotDeletableDialog = false;
        return "";
    }

    /**
     * Deletion needs the right and more than one cached group, so the last group can never be
     * deleted; after a failed load the list is empty and this returns false. A denied non-UI call
     * also triggers rejectRequest.
     */
    public boolean checkDeleteDeviceGroup(boolean methodCallByUi) {
        boolean status = SecurityUtilities
                .hasUserSufficientRights("DEVICEGROUP_DELETE")
                && deviceGroups.size() > 1;
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Prepares deletion of the group with the given id. Every path returns "" and stays on the
     * view; only the final path opens the confirm dialog.
     */
    public String onDeleteDeviceGroup(Long id) {

        LOGGER.debug("onDeleteDeviceGroup()");

        if (!checkDeleteDeviceGroup(false)) {
            // no rights, cancel operation, send error message to ui
            Utilities.addGlobalMessageToContext(
                    "error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return "";
        }

        if (id == null) {
            // no id submitted, cancel operation
            return "";
        }

        // Asks for the devices and both enrollment configuration associations to be loaded,
        // because all three are read below.
        try {
            // check that there are no related SSP enrollment configurations
            tmpDeviceGroup = deviceGroupService.get(id, false,
                    DeviceGroup_.devices,
                    DeviceGroup_.sspEnrollmentConfigurations,
                    DeviceGroup_.thirdPartyEnrollmentConfigurations);

            // Clears flags left from an earlier attempt so only the dialog for the current reason
            // is shown.
            showNotDeletableDialog = false;
            showNotDeletableBecauseOfDepDialog = false;
            showNotDeletableBecauseOfThirdPartyEnrollmentConfig = false;
            showNotDeletableBecauseOfSamsungKnoxMobileEnrollment = false;
            // Checks run in a fixed order (SSP, DEP, third party, Samsung Knox), and the first
            // match decides which dialog is shown.
            if (CollectionUtils.isNotEmpty(tmpDeviceGroup.getSspEnrollmentConfigurations())) {

                showNotDeletableDialog = true;
                primeFaces.executeScript("PF('notDeletablePartOfSspGroupSettingDialog').show();");
                return "";
            }

            // check that there are no related Device Enrollment Program Profiles
            referenceDepProfileCustomers = deviceGroupService.getListOfDepCustomerReferences(tmpDeviceGroup);
            if (!referenceDepProfileCustomers.isEmpty()) {

                showNotDeletableBecauseOfDepDialog = true;
                primeFaces.executeScript("PF('notDeletableBecauseOfDepDialog').show();");
                return "";
            }

            // check that there are no related Third Party enrollment configurations
            if (CollectionUtils.isNotEmpty(tmpDeviceGroup.getThirdPartyEnrollmentConfigurations())) {

                showNotDeletableBecauseOfThirdPartyEnrollmentConfig = true;
                primeFaces.executeScript("PF('notDeletableBecauseOfThirdPartyEnrollmentConfigDialog').show();");
                return "";
            }

            // check that there are no related SamsungKnox Mobile Enrollment Program Profiles
            if (!deviceGroupService.getListOfAndroidAutoEnrollmentCustomerReferences(tmpDeviceGroup).isEmpty()) {

                showNotDeletableBecauseOfSamsungKnoxMobileEnrollment = true;
                primeFaces.executeScript("PF('notDeletableBecauseOfSamsungKnoxMobileEnrollmentDialog').show();");
                return "";
            }

            // From here on the group has no blocking references, so deletion may proceed.
            devicesInSelectedGroup = tmpDeviceGroup.getDevices();

            // Rebuilt from scratch so targets from an earlier request do not remain. Each item
            // uses the group id as value and the name with every double quote replaced by two
            // single quotes as label, with no description, not disabled, and escaped.
            selectableDeviceGroups = new ArrayList<>();
            if (!devicesInSelectedGroup.isEmpty()) {
                for (DeviceGroup devGroup : deviceGroupService
                        .listDeviceGroups()) {
                    if (!devGroup.getDeviceGroupId().equals(
                            tmpDeviceGroup.getDeviceGroupId())) {
                        selectableDeviceGroups.add(new SelectItem(devGroup
                                .getDeviceGroupId(), StringUtils.replace(devGroup.getName(), "\"", "''"),
                                null,
                                false, true));
                    }
                }
                // Defaults the target to the first other group; get(0) needs the freshly loaded
                // list to contain at least one group besides this one.
                selectedDeviceGroupForMoving = (Long) selectableDeviceGroups
                        .get(0).getValue();
            }
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s",
                    "could not find deviceGroup with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(
                    "could_not_delete_item",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find deviceGroup with id " + id
                    + " - Database error", e);
            Utilities.addGlobalMessageToContext(
                    "could_not_delete_item",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }


        // Updates the dialog content, then shows it and focuses its confirm button, so the page
        // renders the values just prepared.
        showDeleteDialog = true;

        primeFaces.ajax().update("listDeviceGroupsForm:dialogContentdeleteDeviceGroupDialog");
        primeFaces.executeScript("PF('deleteDialog').show();");
        primeFaces.focus("listDeviceGroupsForm:deleteDeviceGroupDialogConfirmMultiActionBtn");

        return "";
    }

    /**
     * Runs as its own request, so the rights are checked again here, not only in
     * onDeleteDeviceGroup.
     */
    public String onConfirmDeleteDeviceGroup() {
        LOGGER.info("onConfirmDeleteDeviceGroup");

        showDeleteDialog = false;

        if (!checkDeleteDeviceGroup(false)) {
            return "";
        }

        // Null when no delete request came first in this view, or after a previous confirm cleared
        // it.
        if (this.tmpDeviceGroup == null) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        try {
            // reload deviceGroup out of database to prevent stale data problems
            this.tmpDeviceGroup = deviceGroupService.get(
                    this.tmpDeviceGroup.getDeviceGroupId(), false);
            deviceGroupService
                    .deleteDeviceGroupWithMovingDevicesToOtherDeviceGroup(
                            this.tmpDeviceGroup,
                            this.selectedDeviceGroupForMoving);
        } catch (OperationFailedException e) {
            LOGGER.error(String
                    .format("%s: %s",
                            "could not delete deviceGroup - it has been deleted by another transaction",
                            e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String
                    .format("%s: %s",
                            "could not delete deviceGroup - it has been deleted by another transaction",
                            e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String
                    .format("%s: %s",
                            "could not delete deviceGroup - it has been deleted by another transaction",
                            e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete deviceGroup - the database access failed", e);
            Utilities.addGlobalMessageToContext(
                    "could_not_delete_item",
                    FacesMessage.SEVERITY_ERROR);
        }
        // reinit device groups for UI
        try {
            // Reloading keeps the table and the size check in checkDeleteDeviceGroup in line with
            // the database after the delete.
            this.deviceGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            LOGGER.error(
                    "could not load device group list for "
                            + sessionInformation.obfuscateLoggedInUserName()
                            + " - database error", e);
            Utilities.addGlobalMessageToContext(
                    "error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            // An empty list makes checkDeleteDeviceGroup refuse further deletes until the list is
            // loaded again.
            this.deviceGroups = new ArrayList<>();
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String
                    .format("%s: %s",
                            "could not load device group list for "
                                    + sessionInformation.obfuscateLoggedInUserName()
                                    + " - concurrency issue", e
                                    .getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(
                    "error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            this.deviceGroups = new ArrayList<>();
        }

        Utilities.addGlobalMessageToContext("general_object_deleted",
                FacesMessage.SEVERITY_INFO);

        // cleanup bean
        this.tmpDeviceGroup = null;

        // Redirects to the list view, so the page is requested again and not re-posted.
        return "/content/devicegroups/listDeviceGroups.xhtml?faces-redirect=true";
    }

    /**
     * Only hides the dialog; tmpDeviceGroup and the target selection stay set until the next
     * delete request.
     */
    public void onCancelGroupDeleteDialog() {
        showDeleteDialog = false;
    }

    /**
     * Resets every dialog flag, unlike query(), so no not-deletable dialog reappears.
     */
    public String onConfirmNotDeletableDialog() {

        LOGGER.debug("onConfirmNotDeletableDialog()");

        showDeleteDialog = false;
        showNotDeletableDialog = false;
        showNotDeletableBecauseOfDepDialog = false;
        showNotDeletableBecauseOfThirdPartyEnrollmentConfig = false;
        showNotDeletableBecauseOfSamsungKnoxMobileEnrollment = false;
        return "";
    }

    /**
     * Runs once after injection. On a database error it falls back to an empty list, which
     * disables deletion, and adds no UI message.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // init device groups for UI
        try {
            deviceGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load device groups - the database access failed", e);

            deviceGroups = new ArrayList<>();
        }
    }

    public List<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public List<DeviceGroup> getFilteredDeviceGroups() {
        return filteredDeviceGroups;
    }

    public void setFilteredDeviceGroups(List<DeviceGroup> filteredDeviceGroups) {
        this.filteredDeviceGroups = filteredDeviceGroups;
    }

    public DeviceGroup getTmpDeviceGroup() {
        return tmpDeviceGroup;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public Set<Device> getDevicesInSelectedGroup() {
        return devicesInSelectedGroup;
    }

    public void setDevicesInSelectedGroup(Set<Device> devicesInSelectedGroup) {
        this.devicesInSelectedGroup = devicesInSelectedGroup;
    }

    public Long getSelectedDeviceGroupForMoving() {
        return selectedDeviceGroupForMoving;
    }

    /**
     * Bound to the target selection in the delete dialog; onConfirmDeleteDeviceGroup passes this
     * value on.
     */
    public void setSelectedDeviceGroupForMoving(
            Long selectedDeviceGroupForMoving) {
        this.selectedDeviceGroupForMoving = selectedDeviceGroupForMoving;
    }

    public boolean isShowNotDeletableDialog() {
        return showNotDeletableDialog;
    }

    public boolean isShowNotDeletableBecauseOfDepDialog() {
        return showNotDeletableBecauseOfDepDialog;
    }

    public void setShowNotDeletableBecauseOfDepDialog(boolean showNotDeletableBecauseOfDepDialog) {
        this.showNotDeletableBecauseOfDepDialog = showNotDeletableBecauseOfDepDialog;
    }

    public boolean isShowNotDeletableBecauseOfThirdPartyEnrollmentConfig() {
        return showNotDeletableBecauseOfThirdPartyEnrollmentConfig;
    }

    public boolean isShowNotDeletableBecauseOfSamsungKnoxMobileEnrollment() {
        return showNotDeletableBecauseOfSamsungKnoxMobileEnrollment;
    }

    public void setShowNotDeletableBecauseOfSamsungKnoxMobileEnrollment(boolean showNotDeletableBecauseOfSamsungKnoxMobileEnrollment) {
        this.showNotDeletableBecauseOfSamsungKnoxMobileEnrollment = showNotDeletableBecauseOfSamsungKnoxMobileEnrollment;
    }
}

package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import org.jboss.logging.Logger;

public abstract class AbstractDeviceModelManager implements Serializable {

    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    @Inject
    protected SystemProperties systemProperties;

    /**
     * The current device.
     */
    protected Device device;

    // helper fields used for the select object dialog

    /**
     * true, if the select object dialog should be displayed.
     */
    protected boolean showSelectObjectDialog;

    /**
     * The header text of the select object dialog.
     */
    protected String dialogHeader;

    /**
     * The message text of the select object dialog.
     */
    protected String dialogMessage;

    /**
     * The method to call if the dialog was confirmed.
     */
    protected String dialogConfirmMethod;

    /**
     * The method to call if the dialog was closed.
     */
    protected String dialogCloseMethod;

    /**
     * The items to show in the select object dialog.
     */
    protected List<SelectItem> dialogSelectableItems;

    /**
     * The item which is selected in the select object dialog.
     */
    protected String dialogSelectedItem;

    /**
     * If true escape the HTML to prevent XSS.
     */
    protected boolean escapeHtml = true;

    /**
     * Show search filter field
     */
    protected boolean dialogShowSearch;

    /**
     * Placeholder for optional search filter field
     */
    protected String selectOneLabel = "";

    protected Customer customer;

    protected boolean redirectToReferer;

    /**
     * Called when the admin wants to modify the NAC/compliance state.
     */
    public void onModifyNacState() {
        LOGGER.debug("onModifyNacState()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<>(3);
        dialogMessage = "";
        // Chooses between the two option sets. The same check decides the preselection below, so
        // both branches must stay in step or the preselected value may not match any listed item.
        if (!checkCoreSmcInCloud()) {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_nac_mode_change_confirm");
            dialogSelectableItems.add(
                    new SelectItem(NACState.ALLOWED_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            dialogSelectableItems.add(
                    new SelectItem(NACState.ALLOWED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
            dialogSelectableItems.add(
                    new SelectItem(NACState.DENIED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        } else {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_reportHealthChange_confirm");
            // The five-argument form passes no description, enabled, and escape set to false, so
            // these labels are rendered without HTML escaping.
            dialogSelectableItems.add(
                    new SelectItem(NACState.GREEN_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.GREEN_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.YELLOW_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.RED_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red"),
                            (String) null, false, false));
        }

        dialogConfirmMethod = "onModifyNacStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        // Defaults to the first option (auto) so the dialog always has a selection, even when the
        // device has no NAC state yet.
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        if (device.getNacState() != null) {
            if (!checkCoreSmcInCloud()) {
                if (NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState())) {
                    // Both compliance-derived states map to the single auto option, because the
                    // dialog offers no separate denied-by-compliance entry.
                    dialogSelectedItem = NACState.ALLOWED_BY_COMPLIANCE.toString();
                } else if (NACState.ALLOWED_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.ALLOWED_BY_ADMIN.toString();
                } else {
                    // Any other non-null state falls through to denied, including values that
                    // belong only to the other option set.
                    dialogSelectedItem = NACState.DENIED_BY_ADMIN.toString();
                }
            } else {
                if (NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.RED_BY_COMPLIANCE.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.GREEN_BY_COMPLIANCE.toString();
                } else if (NACState.GREEN_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.GREEN_BY_ADMIN.toString();
                } else if (NACState.YELLOW_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.YELLOW_BY_ADMIN.toString();
                } else {
                    dialogSelectedItem = NACState.RED_BY_ADMIN.toString();
                }
            }
        }
        dialogShowSearch = false;
        // Set after the items and the selection are ready, so the dialog opens with consistent
        // data.
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_nac_mode_change");
        selectOneLabel = Utilities.getLocalizedMessage("general_nac_select");
    }

    /**
     * This method gets called when onModifyNacState was called and the
     * NAC/compliance modify dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyNacStateConfirmed() { // NOSONAR
        LOGGER.debug("onModifyEasStateConfirmed()");

        if (!checkModifyNacState()) {
            LOGGER.warn("user does not have permission to modify nac state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The value comes from an enum item's toString, so valueOf matches it. Any other string
        // makes valueOf throw IllegalArgumentException before the try block is reached.
        NACState selectedState = NACState.valueOf(dialogSelectedItem);

        // Keeping the same state skips saving and closing the dialog, but the method still returns
        // the redirect URL.
        if (!selectedState.equals(device.getNacState())) {
            String logMsg = "changing nac mode/health for device \"";

            if (NACState.ALLOWED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to allowed");
            } else if (NACState.DENIED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to denied");
            } else if (NACState.ALLOWED_BY_COMPLIANCE.equals(selectedState) || NACState.GREEN_BY_COMPLIANCE.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to auto mode");
            } else if (NACState.GREEN_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to green");
            } else if (NACState.YELLOW_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to yellow");
            } else if (NACState.RED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to red");
            }

            // The new state is set on the in-memory device before saving. If saving fails, the
            // device keeps the unsaved state, except after a concurrent modification, where it is
            // reloaded.
            device.setNacState(selectedState);
            try {
                // Reassigned because save returns the persisted instance, which later steps and
                // the redirect id rely on.
                device = deviceService.save(device);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                // Reloads the device to drop the stale copy, so a retry starts from current data.
                loadDevice(device.getDeviceId());
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                // Runs on success and on every caught failure, before the empty return, so the
                // dialog never stays open after a save attempt.
                onCloseDialog();
            }
        }

        // The URL points back to the device page by id. faces-redirect=true makes JSF send a
        // redirect instead of a forward.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        // Passed through so the target page can send the user back to where they came from.
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * Called when the admin wants to modify the container state.
     */
    public void onModifyContainerAccessState() {
        LOGGER.debug("onModifyDalvavioContainerAccessState()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<SelectItem>(3);
        dialogSelectableItems.add(new SelectItem(ContainerState.ALLOWED_BY_COMPLIANCE,
                facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
        dialogSelectableItems.add(new SelectItem(ContainerState.ALLOWED_BY_ADMIN,
                facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
        dialogSelectableItems.add(new SelectItem(ContainerState.DENIED_BY_ADMIN,
                facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_container_lockMode_change_confirm");
        dialogConfirmMethod = "onModifyContainerAccessStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        // Defaults to auto when the device has no container state.
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        if (device.getContainerState() != null) {
            // Both compliance-derived container states map to the single auto option.
            if (device.getContainerState().equals(ContainerState.ALLOWED_BY_COMPLIANCE)
                    || device.getContainerState().equals(ContainerState.DENIED_BY_COMPLIANCE)) {
                dialogSelectedItem = ContainerState.ALLOWED_BY_COMPLIANCE.toString();
            } else if (device.getContainerState().equals(ContainerState.ALLOWED_BY_ADMIN)) {
                dialogSelectedItem = ContainerState.ALLOWED_BY_ADMIN.toString();
            } else {
                dialogSelectedItem = ContainerState.DENIED_BY_ADMIN.toString();
            }
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_container_access");
        selectOneLabel = Utilities.getLocalizedMessage("general_select_container_access_mode");
    }

    /**
     * This method gets called when onModifyContainerAccessState was called and the
     * container modify dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyContainerAccessStateConfirmed() { // NOSONAR
        LOGGER.debug("onModifyContainerAccessStateConfirmed()");

        if (!checkModifyContainerAccessState()) {
            LOGGER.warn("user does not have permission to modify container access state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Same rule as for NAC: the selection must be a ContainerState name, or valueOf throws
        // outside the try block.
        ContainerState selectedState = ContainerState.valueOf(dialogSelectedItem);

        if (!selectedState.equals(device.getContainerState())) {
            // Logs the enum name directly, unlike the NAC handler, which maps states to words.
            LOGGER.info("changing container mode for device \"" + device + "\" to " + selectedState);

            device.setContainerState(selectedState);
            try {
                device = deviceService.save(device);
                // Pushes the change to the device right after the save. It sits inside the try, so
                // if the trigger fails the error message is shown even though the save has already
                // gone through.
                deviceService.triggerSmcNowSilently(device);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * This method gets called when the modify client log level dialog is opened
     */
    public void onModifyClientLogLevel() {
        LOGGER.debug("onModifyClientLogLevel()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<SelectItem>(ClientLogLevel.values().length + 1);

        // The empty-value item stands for the device default. The confirm handler treats a null
        // result from fromString as removing the server override.
        dialogSelectableItems.add(new SelectItem("", facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_DEVICE_DEFAULT")));
        List<SelectItem> levels = Arrays.stream(ClientLogLevel.values())
                .map(level -> new SelectItem(level, facesContextService.getLocalizedMessage(level.getMsgKey())))
                .collect(Collectors.toList());
        dialogSelectableItems.addAll(levels);

        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_confirm");

        dialogConfirmMethod = "onModifyClientLogLevelConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        // A level overridden on the server takes precedence over the level the device reports. If
        // neither is set, the default entry stays selected.
        if (DeviceUtils.getClientLogLevelConfiguredOnServer(device) != null) {
            dialogSelectedItem = DeviceUtils.getClientLogLevelConfiguredOnServer(device).toString();
        } else if (DeviceUtils.getClientLogLevel(device) != null) {
            dialogSelectedItem = DeviceUtils.getClientLogLevel(device).toString();
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel");
    }

    /**
     * This method gets called when onModifyClientLogLevel was called and the
     * client log level dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyClientLogLevelConfirmed() { // NOSONAR
        LOGGER.debug("onModifyClientLogLevelConfirmed()");

        if (!checkModifyClientLogLevel()) {
            LOGGER.warn("user does not have permission to modify client log level");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        boolean modify = false;

        ClientLogLevel selectedLevel = ClientLogLevel.fromString(dialogSelectedItem);

        if (selectedLevel == null) {
            LOGGER.info("removing client log level for device \"" + device + "\"");

            // Removal always counts as a change and is saved, even when no override existed.
            device.removeProperty("client.log.level.serverOverride");
            modify = true;
        } else {
            // An unchanged override is not saved again and no trigger is sent.
            if (!selectedLevel.equals(DeviceUtils.getClientLogLevelConfiguredOnServer(device))) {
                LOGGER.info("changing client log level for device \"" + device + "\" to " + selectedLevel);
                device.setProperty("client.log.level.serverOverride", selectedLevel.toString(),
                        DevicePropertyType.server);
                modify = true;
            }
        }

        if (modify) {
            try {
                device = deviceService.save(device);
                // The notification goes to whichever app is primary on the device. Exactly one
                // trigger is sent per save.
                if (DeviceUtils.isSmSecPrimaryApp(device)) {
                    deviceService.triggerSmSecNowSilently(device);
                } else if (DeviceUtils.isChromePrimaryApp(device)) {
                    deviceService.triggerChromeSecurityExtension(device);
                } else {
                    deviceService.triggerSmcNowSilently(device);
                }
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (ObjectNotFoundException e) {
                LOGGER.warn(String.format("%s: %s",
                        "could not save device with id " + device.getDeviceId(), e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.displayCouldNotFindMessage();
                return "/content/devices/listDevices.xhtml"; // the device page for this id would fail the same way
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException | PersistenceOperationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (ExternalServiceIOException | OperationFailedException | ExternalServicePreconditionException ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * checks if the factory reset protection should be available for this device.
     *
     * @return true, if the UI element should be active
     */
    public boolean checkFactoryResetProtection() {
        boolean checkAfwAction = checkAfwAction();
        boolean frpAvailable = isFrpAvailable();

        // Requires both the AFW action check and FRP availability. A customer locked for migration
        // blocks it, except in the central UI.
        return checkAfwAction && frpAvailable && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * returns if the device supports the feature and if it is enabled by the customer.
     *
     * @return true if the frp options should be shown
     */
    public boolean isFrpAvailable() {
        // FRP needs device-owner enrollment on the device and FRP configured for the customer.
        // Both must hold.
        boolean afwDeviceOwnerEnrolled = DeviceUtils.isAfwDeviceOwnerEnrolled(device);
        boolean factoryResetProtectionConfigured = CustomerUtils.isFactoryResetProtectionConfigured(customer);

        return afwDeviceOwnerEnrolled && factoryResetProtectionConfigured;
    }

    /**
     * whether the frp is actually turned on on the device.
     */
    public boolean isFrpActive() {
        return DeviceUtils.isFactoryResetProtectionEnabledOnDevice(device);
    }

    /**
     * whether the frp is not deactivated by the admin
     */
    public boolean isFrpEnabled() {
        // True unless an admin has explicitly deactivated FRP, regardless of whether the device
        // reports it as active.
        return !DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);
    }

    /**
     * Called when the admin wants to modify the frp state.
     */
    public void onModifyFrpState() {
        LOGGER.debug("onModifyFrpState()");

        // Values are Booleans, so the selection is held as the string "true" or "false".
        dialogSelectableItems = new ArrayList<SelectItem>(2);
        dialogSelectableItems.add(
                new SelectItem(true, facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_allowed")));
        dialogSelectableItems.add(
                new SelectItem(false, facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_denied")));

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration");
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_confirm");
        dialogConfirmMethod = "onModifyFrpStateConfirmed";
        dialogCloseMethod = "onCloseDialog";

        selectOneLabel = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration");

        // Must run after dialogSelectableItems is filled, because the preselection reads items by
        // index.
        preselectFrpItem();

        dialogShowSearch = false;
        showSelectObjectDialog = true;
        // Turns off escaping of the dialog texts for this dialog. The flag stays false for later
        // dialogs opened through this instance, since the other openers here do not reset it.
        escapeHtml = false;
    }

    /**
     * Relies on the item order built in onModifyFrpState: index 0 is allowed (true) and index 1 is
     * denied (false). Reordering the items inverts the preselection.
     */
    protected void preselectFrpItem() {
        // preselect the current state
        if (!DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device)) {
            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
        } else {
            dialogSelectedItem = dialogSelectableItems.get(1).getValue().toString();
        }
    }

}

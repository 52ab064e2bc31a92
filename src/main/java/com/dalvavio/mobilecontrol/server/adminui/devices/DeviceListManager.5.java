package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.jboss.logging.Logger;

@Named(value = "deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface,
        ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    @Inject
    private DeviceService deviceService;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private UserBean userBean;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private FacesContextService facesContextService;


    /**
     * The devices that all multi-device actions work on; decommission clears it after a successful
     * run.
     */
    protected List<Device> selectedDevices = new ArrayList<>();

    /**
     * The migration lock and SmSec-only checks read this customer; a null value is passed straight
     * to CustomerUtils.
     */
    protected Customer customer;


    // variables for multiple NAC state handling -- start
    /** selectable NAC modes */
    private List<SelectItem> selectableNacModes;

    /** currently selected NAC mode */
    private NACState selectedNacMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleNacStateDialog = false;
    // variables for multiple NAC state handling -- end

    // variables for multiple EAS state handling -- start
    /** selectable EAS modes */
    private List<SelectItem> selectableEasModes;

    /** currently selected EAS mode */
    private EASState selectedEasMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleEasStateDialog = false;
    // variables for multiple EAS state handling -- end


    // variables for multiple client log level state handling -- start
    /** selectable client log modes */
    protected List<SelectItem> selectableClientLogLevels;

    /** currently selected client log level */
    protected String selectedClientLogLevel;

    /** if the multi select dialog should be shown */
    protected boolean showMultipleClientLogLevelDialog = false;
    // variables for multiple client log level state handling -- end


    // variables for multiple container state handling -- start
    /** selectable SME modes */
    private List<SelectItem> selectableContainerModes;

    /** currently selected SME mode */
    private ContainerState selectedContainerMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleContainerStateDialog = false;
    // variables for multiple container state handling -- end


    private boolean multipleWipe = false;

    private boolean multipleDecommission = false;

    private boolean showMultipleDecommissionDialog = false;

    private boolean showMultipleWipeDialog = false;

    // variables for device filter -- start
    /** if EAS is available for things like handling EAS modes */
    boolean easAvailable;
    // variables for device filter -- end

    /**
     * If the multi device action was triggered from the user detail page, this
     * is true.
     */
    boolean fromUser;

    protected String dialogNote;

    /**
     * Start to change the mode for network access control for the selected devices.
     * Shows a dialog with selectable modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleNacState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleNacState()");

        if (!checkChangeMultipleNacState(false)) {
            return "";
        }

        // Recorded so the confirm step can decide whether to return to the user details page.
        fromUser = isUserDetailsPage;

        // Capacity 3 matches the non-cloud branch; the cloud branch adds four items and the list
        // grows.
        selectableNacModes = new ArrayList<>(3);

        // Cloud mode offers the compliance-health states green/yellow/red instead of the
        // allowed/denied states, so the selected NACState differs by mode.
        if (!isRunningInCloudMode()) {
            selectableNacModes.add(new SelectItem(
                    NACState.ALLOWED_BY_COMPLIANCE,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            selectableNacModes.add(new SelectItem(
                    NACState.ALLOWED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
            selectableNacModes.add(new SelectItem(
                    NACState.DENIED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        } else {
            selectableNacModes.add(new SelectItem(
                    NACState.GREEN_BY_COMPLIANCE,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            selectableNacModes.add(new SelectItem(
                    NACState.GREEN_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green")));
            selectableNacModes.add(new SelectItem(
                    NACState.YELLOW_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow")));
            selectableNacModes.add(new SelectItem(
                    NACState.RED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red")));
        }

        // The first item is always the default: ALLOWED_BY_COMPLIANCE outside cloud mode,
        // GREEN_BY_COMPLIANCE in cloud mode.
        selectedNacMode = (NACState) selectableNacModes.get(0).getValue();

        showMultipleNacStateDialog = true;
        return "";
    }

    /**
     * Confirm the mode selection for the network access control of the selected
     * devices and set the mode.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleNacState() {
        LOGGER.debug("onConfirmChangeMultipleNacState()");

        if (!checkChangeMultipleNacState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // Devices reporting NOT_SUPPORTED are left out of the update; getNacState() is called
            // on each device, so a device with a null state would fail here.
            if (!device.getNacState().equals(NACState.NOT_SUPPORTED)) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleNacStateDialog = false;

        // An empty id list is treated as success and no service call is made; the user is passed
        // as null because no device was changed.
        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            deviceService.changeNacStateForDevices(ids, selectedNacMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify network access control permissions",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance",
                    ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        // The user is looked up only after a successful change, so the follow-up page can depend
        // on the multi-device action's user.
        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed access and if the migration is not
     * locked.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleClientLogLevel(boolean methodCallByUi) {
        // Migration lock blocks the action unless the central UI is in use; methodCallByUi is
        // passed through so the rights check itself decides whether to reject.
        return SecurityUtilities.hasUserSufficientRights(
                "DEVICE_UPDATE_CLIENT_LOG_LEVEL", methodCallByUi) &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Choose the client log level for the selected devices,
     * shows the client log level dialog
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleClientLogLevel(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleClientLogLevel()");

        if (!checkChangeMultipleClientLogLevel(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        // Capacity is one more than the enum size because the device-default entry is placed ahead
        // of all ClientLogLevel values.
        selectableClientLogLevels = new ArrayList<>(ClientLogLevel.values().length + 1);
        selectableClientLogLevels.add(
                new SelectItem("",
                        facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_DEVICE_DEFAULT")));

        List<SelectItem> levels = Arrays.stream(ClientLogLevel.values())
                .map(level -> new SelectItem(level,
                        facesContextService.getLocalizedMessage(level.getMsgKey())))
                .collect(Collectors.toList());
        selectableClientLogLevels.addAll(levels);

        // The first entry is the device-default item whose value is the empty string, so the
        // preselection is "" rather than a ClientLogLevel; onConfirmChangeMultipleClientLogLevel
        // passes this string to ClientLogLevel.fromString.
        selectedClientLogLevel = selectableClientLogLevels.get(0).getValue().toString();

        showMultipleClientLogLevelDialog = true;
        return "";
    }

    /**
     * Confirm the client log level selection and set it to the selected devices
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleClientLogLevel() {
        LOGGER.debug("onConfirmChangeMultipleClientLogLevel()");

        if (!checkChangeMultipleClientLogLevel(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // The primary app identifier is read per device, so confirming costs one property
            // lookup on deviceService for each selected device.
            String primaryAppIdentifier = deviceService.getPropertyValueOfDeviceOrNull(device, "primaryAppIdentifier");
            // Devices that do not support a client log level are skipped without a message; if
            // none remain, the success message is still shown.
            if (DeviceUtils.isClientLogLevelSupported(device, primaryAppIdentifier)) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleClientLogLevelDialog = false;

        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            // Parsing sits inside the try, but only the three listed exceptions are caught;
            // anything else thrown by fromString propagates to the caller.
            ClientLogLevel clientLogLevel = ClientLogLevel.fromString(selectedClientLogLevel);

            deviceService.changeClientLogLevelForDevices(ids, clientLogLevel);
        } catch (ObjectNotFoundException | PersistenceOperationException | ConcurrentModificationException e) {
            LOGGER.error(String.format("could not modify client log levels: %s", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to access the page and if the user
     * is allowed to modify the EAS permission.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleEasState(boolean methodCallByUi) {
        // The rights check is called without methodCallByUi here; rejection is instead done below
        // only when the caller is not the UI.
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "MODIFY_EAS_PERMISSION") && easAvailable
                && !CustomerUtils.isSmSecOnly(customer)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());

        // For non-UI callers a failed check rejects the request; UI callers only get false, for
        // example to hide the action.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Choose the EAS mode for the selected devices,
     * shows a dialog with selectable EAS modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleEasState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleEasState()");

        if (!checkChangeMultipleEasState(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        selectableEasModes = new ArrayList<>(3);
        selectableEasModes.add(new SelectItem(
                EASState.ALLOWED_BY_COMPLIANCE,
                Utilities.getLocalizedMessage("inv_devices_nacModeAuto")));
        selectableEasModes.add(new SelectItem(
                EASState.ALLOWED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeAllowed")));
        selectableEasModes.add(new SelectItem(
                EASState.DENIED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeDenied")));

        selectedEasMode = (EASState) selectableEasModes.get(0).getValue();

        showMultipleEasStateDialog = true;
        return "";
    }

    /**
     * Confirm the EAS mode selection and set the mode.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleEasState() {
        LOGGER.debug("onConfirmChangeMultipleEasState()");

        if (!checkChangeMultipleEasState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // getEasState() is dereferenced directly, so every selected device must have a
            // non-null EAS state.
            if (!device.getEasState().equals(EASState.NOT_SUPPORTED)) {
                ids.add(device.getDeviceId());
            }
        }

        // Unlike the NAC and container variants, this early return happens before
        // showMultipleEasStateDialog is reset, so when no selected device supports EAS the flag
        // stays true.
        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        // The dialog flag is cleared before the service call, so on a caught failure the method
        // returns "" with the dialog already hidden.
        showMultipleEasStateDialog = false;

        try {
            deviceService.changeEasStateForDevices(ids, selectedEasMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify activesync permissions", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to access this page and if the
     * Dalvavio Mobile Encryption setting is allowed to be modified.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleContainerState(boolean methodCallByUi) {
        // Besides rights and the migration lock, the container action needs the Dalvavio container
        // feature to be available for the current user bean.
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "DEVICE_MODIFY_SME_AUTO_LOCK") && userBean.isDalvavioContainerAvailable()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Choose the Dalvavio Mobile Encryption setting for the selected devices,
     * show a dialog with selectable modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleContainerState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleContainerState()");

        if (!checkChangeMultipleContainerState(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        selectableContainerModes = new ArrayList<>(3);
        selectableContainerModes.add(new SelectItem(
                ContainerState.ALLOWED_BY_COMPLIANCE,
                Utilities.getLocalizedMessage("inv_devices_nacModeAuto")));
        selectableContainerModes.add(new SelectItem(
                ContainerState.ALLOWED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeAllowed")));
        selectableContainerModes.add(new SelectItem(
                ContainerState.DENIED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeDenied")));

        selectedContainerMode = (ContainerState) selectableContainerModes.get(0).getValue();

        showMultipleContainerStateDialog = true;
        return "";
    }

    /**
     * Confirm the Dalvavio Mobile Encryption setting the selected devices.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleContainerState() {
        LOGGER.debug("onConfirmChangeMultipleContainerState()");

        if (!checkChangeMultipleContainerState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // The constant is the receiver here, so a device whose container state is null counts
            // as supported and is included.
            if (!ContainerState.NOT_SUPPORTED.equals(device.getContainerState())) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleContainerStateDialog = false;

        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            deviceService.changeContainerStateForDevices(ids, selectedContainerMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify container permissions", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to decommission device now for the
     * selected devices.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkDecommissionMultipleDevices(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_DECOMMISSION", methodCallByUi);
    }

    /**
     * Shows a dialog to decommission the selected devices NOW.
     *
     * @return empty string
     */
    public String onDecommissionMultipleDevices() {
        LOGGER.debug("onDecommissionMultipleDevices()");

        if (!checkDecommissionMultipleDevices(false)) {
            return "";
        }

        // An empty selection shows no dialog, so decommission can only be confirmed with at least
        // one device selected.
        if (selectedDevices.isEmpty()) {
            return "";
        }

        showMultipleDecommissionDialog = true;
        multipleDecommission = true;

        boolean showIosLostModeWarning = selectedDevices.stream().anyMatch(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform()));
        // Only iOS devices in the selection trigger the lost-mode note; for a selection with no
        // iOS device the note is reset to null so a note from an earlier dialog does not carry
        // over.
        dialogNote = showIosLostModeWarning
                ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteMultiUnenrollDevices")
                : null;

        return "";
    }

    /**
     * Shows a dialog to wipe the selected devices.
     *
     * @return empty string
     */
    public String onWipeMultipleDevices() {
        LOGGER.debug("onWipeMultipleDevices()");

        if (!checkWipeMultipleDevices(false)) {
            return "";
        }

        // Unlike decommission, the wipe dialog opens even when the selection is empty.
        showMultipleWipeDialog = true;
        multipleWipe = true;
        return "";
    }

    /**
     * Cancel the dialog to wipe the selected devices.
     *
     * @return empty string
     */
    public String onCancelMultipleWipeDialog() {
        LOGGER.debug("onCancelMultipleWipeDialog()");

        showMultipleWipeDialog = false;
        multipleWipe = false;
        return "";
    }

    /**
     * Cancel the dialog to decommission the selected devices NOW.
     *
     * @return empty string
     */
    public String onCancelMultipleDecommissionDialog() {
        LOGGER.debug("onCancelMultipleDecommissionDialog()");

        // With an empty selection the cancel returns before clearing the flags, so
        // showMultipleDecommissionDialog and multipleDecommission keep whatever values they had.
        if (selectedDevices.isEmpty()) {
            return "";
        }

        showMultipleDecommissionDialog = false;
        multipleDecommission = false;
        return "";
    }

    /**
     * Decommissions the selected devices NOW.
     *
     * @return redirect to taskview
     */
    public String onConfirmDecommissionMultipleDevices() {
        LOGGER.debug("onDecommissionMultipleDevices()");

        if (!checkDecommissionMultipleDevices(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        // All selected devices are included; there is no per-device support filter as in the state
        // changes.
        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        showMultipleDecommissionDialog = false;
        multipleDecommission = false;

        // Only PersistenceOperationException is handled; on that error the selection is kept so
        // the user can retry.
        try {
            deviceService.decommissionDevicesNow(ids);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not decommission multiple devices", e);
            return "";
        }

        // clear selected devices list to remove not existing devices
        selectedDevices.clear();

        // set objectId of param to 1
        params.addRequestParameter("smc_param_objectId", "1");

        // The redirect goes to the task view that follows the decommission, with the object id
        // parameter set just before.
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Checks if the page import devices can be shown.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the page can be shown
     */
    public boolean checkPrepareImportDevices(boolean methodCallByUi) {
        // Import is also refused while the session reports isMtaWorkingInMtaAccount.
        if (SecurityUtilities.hasUserSufficientRights("DEVICE_IMPORT", methodCallByUi)
                && !sessionInformation.isMtaWorkingInMtaAccount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the current user is allowed to show the page import devices,
     * returns the import devices page URL.
     *
     * @return page import devices URL or empty string if forbidden
     */
    public String onPrepareImportDevices() {
        LOGGER.debug("onPrepareImportDevices()");

        if (!checkPrepareImportDevices(false)) {
            return "";
        }
        return "/content/devices/importDevices.xhtml?faces-redirect=true";
    }

}

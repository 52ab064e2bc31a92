package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import org.jboss.logging.Logger;

/**
 * Base backing bean for device actions that follow a two-step pattern. An onX method fills the
 * dialog fields and opens a dialog. The matching onXConfirmed method checks the user's right again
 * and then performs the action. Confirm methods return "" to stay on the current view, or a URL to
 * navigate to.
 */
public abstract class AbstractDeviceModelManager implements Serializable {

    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    // data model attributes

    protected Device device;

    // misc state
    protected boolean showConfirmDialog;
    /**
     * Used by the EAS state dialog, which offers a selection list instead of a plain yes/no
     * confirmation like showConfirmDialog.
     */
    protected boolean showSelectObjectDialog;

    protected String dialogHeader;
    protected String dialogMessage;
    protected String dialogNote;

    /**
     * These hold method names as plain strings, so each value must match a public method name on
     * this bean exactly. Renaming a method without updating the string here breaks the dialog's
     * buttons.
     */
    protected String dialogConfirmMethod;
    protected String dialogCloseMethod;

    protected List<SelectItem> dialogSelectableItems;
    protected String dialogSelectedItem;

    protected boolean dialogShowSearch;

    /**
     * Starts as "" rather than null, so it always holds a string even before the EAS dialog has
     * been opened.
     */
    protected String selectOneLabel = "";

    protected boolean redirectToReferer;

    public void onRemoveLockCode() {
        LOGGER.debug("onRemoveLockCode()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_removeLockCode");
        dialogConfirmMethod = "onRemoveLockCodeConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_removeLockCode_confirm");
    }

    /**
     * The permission is checked again here because this method can be called without going through
     * onRemoveLockCode first.
     */
    public String onRemoveLockCodeConfirmed() {
        LOGGER.debug("onRemoveLockCodeConfirmed()");
        if (checkRemoveLockCode()) {
            try {
                // The finally block closes the dialog on both success and a persistence failure.
                // When the request is rejected for lack of permission, the dialog is not closed.
                deviceService.removeLockCodeNow(device.getDeviceId(), null);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create remove lock code transition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to remove lock code from device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onResetSswPassword() {
        LOGGER.debug("onResetSswPassword()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetSMEPassword");
        dialogConfirmMethod = "onResetSswPasswordConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetSMEPasswordConfirm");
    }

    public String onResetSswPasswordConfirmed() {
        LOGGER.debug("onResetSswPasswordConfirmed()");
        if (checkResetSswPassword()) {
            // The device is reloaded before the property is set, so the save starts from the
            // currently stored state rather than a stale copy held by the bean. If the reload
            // fails, nothing is saved and the warning further down is shown instead.
            if (loadDevice(device.getDeviceId())) {
                // The value "1" is stored as a server-side property. The device picks up the reset
                // from this property rather than through a task.
                device.setProperty("SME reset", "1", DevicePropertyType.server);
                try {
                    device = deviceService.save(device);
                    facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                } catch (ConcurrentModificationException cme) {
                    LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", cme);
                    facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                    // After a concurrent modification, the bean's copy is reloaded so the page
                    // shows the stored state. The device id is read from the stale copy, which
                    // still carries the same id.
                    loadDevice(device.getDeviceId());
                    return "";
                } catch (NoMoreDevicesAllowedException e) {
                    LOGGER.error(String.format("%s: %s", "could not save - no more devices allowed" + device, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                    return "";
                } catch (Exception ex) {
                    LOGGER.error("could not save " + device, ex);
                    facesContextService.displayErrorOccuredMessage();
                    return "";
                } finally {
                    onCloseDialog();
                }
                // Redirects back to the platform-specific device page with the device id. Setting
                // faces-redirect=true makes JSF send a client redirect, so reloading the page does
                // not resend the form.
                RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
                rub.addParameter("id", String.valueOf(device.getDeviceId()));
                if (redirectToReferer) {
                    rub.addParameter("redirectToReferer", "true");
                }
                rub.addParameter("faces-redirect", "true");
                return rub.buildUrl();
            }
            LOGGER.warn("could not save device \"" + device + "\"");
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            return "";
        } else {
            LOGGER.warn("user does not have permission to reset ssw app password");
            deviceSecurityContext.rejectRequest();
            return "";
        }
    }

    public void onReconfigureSmcApp() {
        LOGGER.debug("onReconfigureSmcApp()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_reconfigureSmcApp");
        dialogConfirmMethod = "onReconfigureSmcAppConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_reconfigureSmcApp_confirm");
    }

    public String onReconfigureSmcAppConfirmed() {
        LOGGER.debug("onReconfigureSmcAppConfirmed()");
        // Unlike the other confirm methods, the right check is done inline here, and it also
        // requires the device to be managed.
        if (deviceSecurityContext.hasReconfigureSmcAppRight() && isDeviceManaged()) {
            try {
                deviceService.reconfigureSmcAppForDeviceNow(device.getDeviceId());
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not reconfigure smc app for device with id: " + device.getDeviceId(), e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to reconfigure smc app");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onDecommissionDevice() {
        LOGGER.debug("onDecommissionDevice()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDevice");
        dialogConfirmMethod = "onDecommissionDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDevice_confirm");
        // Only iOS devices are reloaded. This ensures the lost mode check below sees the current
        // stored state.
        if (device.getOs().isIosPlatform()) {
            loadDevice(device.getDeviceId());
        }
        // dialogNote stays null unless lost mode is enabled, so the note only appears in that
        // case.
        dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device) ? facesContextService
                .getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleUnenrollDevice") : null;
    }

    public String onDecommissionDeviceConfirmed() {
        LOGGER.debug("onDecommissionDeviceConfirmed()");
        if (checkDecommissionDevice()) {
            try {
                deviceService.decommissionDeviceNow(device.getDeviceId());
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create decomission transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to decommission device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onDecommissionDalvavioContainer() {
        LOGGER.debug("onDecommissionDalvavioContainer()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceDalvavioContainer");
        dialogConfirmMethod = "onDecommissionDalvavioContainerConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceDalvavioContainer_confirm");
    }

    public String onDecommissionDalvavioContainerConfirmed() {
        LOGGER.debug("onDecommissionDalvavioContainerConfirmed()");
        // The device is reloaded before the check and before the assignments are changed, so the
        // edits apply to fresh data. The return value is not checked.
        loadDevice(device.getDeviceId());
        if (checkDecommissionDalvavioContainer()) {
            boolean immediatelyDecommissioned = false;

            // remove dalvavio container profiles from assignments
            for (AssignedObject assignedObject : device.getAssignedObjects()) {
                // The instanceof test already excludes null. Clearing setAssigned keeps the
                // assignment entry in the list and only drops the container profile it points to.
                // Profiles of any other type are left unchanged.
                if (ManagedObjectType.androidProfile.equals(assignedObject.getManagedObjectType())
                        && assignedObject.getAssigned() != null
                        && assignedObject.getAssigned() instanceof AndroidProfile) {
                    AndroidProfile profile = (AndroidProfile) assignedObject.getAssigned();
                    if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                        assignedObject.setAssigned(null);
                    }
                } else if (ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType())
                        && assignedObject.getAssigned() != null
                        && assignedObject.getAssigned() instanceof IosProfile) {
                    IosProfile profile = (IosProfile) assignedObject.getAssigned();
                    if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
                        assignedObject.setAssigned(null);
                    }
                }
            }

            boolean syncOfSmcNeeded = false;
            // The data is reset at once only when neither container app is enrolled. Otherwise the
            // enrolled apps are flagged, and the actual decommission happens later on the device.
            if (!DeviceUtils.isSseAppEnrolled(device) && !DeviceUtils.isSswAppEnrolled(device)) {
                // neither container app is enrolled: remove sse and ssw properties right away
                DeviceUtils.resetDalvavioContainerDeviceData(device, null, "ssw_app.", "ssw", "ssw config profile");
                DeviceUtils.resetDalvavioContainerDeviceData(device, null, "sse_app.", "sse", "sse config profile");
                immediatelyDecommissioned = true;
            } else {
                // at least one container app is enrolled: set the decommission trigger for it
                if (DeviceUtils.isSseAppEnrolled(device)) {
                    // On Android there is also a trigger flag, and a sync of the SMC app is
                    // requested so it picks up the trigger. Other platforms only get the
                    // decommission flag.
                    device.setProperty("sse_app.dalvavioContainer_decommissionTriggered", "1", DevicePropertyType.server);
                    if (device.getOs().isAndroidPlatform()) {
                        device.setProperty("sse_app.triggerNeeded", "true", DevicePropertyType.server);
                        syncOfSmcNeeded = true;
                    }
                }

                if (DeviceUtils.isSswAppEnrolled(device)) {
                    device.setProperty("ssw_app.dalvavioContainer_decommissionTriggered", "1", DevicePropertyType.server);
                    if (device.getOs().isAndroidPlatform()) {
                        device.setProperty("ssw_app.triggerNeeded", "true", DevicePropertyType.server);
                        syncOfSmcNeeded = true;
                    }
                }

                // clear the last activation attempts
                device.removeProperty("sse_app.lastActivationAttempt");
                device.removeProperty("ssw_app.lastActivationAttempt");
            }

            try {
                device = deviceService.save(device);
                // The sync runs only after a successful save and uses the returned device, so the
                // SMC app sees the stored properties. If the save fails, no sync is triggered.
                if (syncOfSmcNeeded) {
                    deviceService.triggerSmcNowSilently(device);
                }
                // The message differs because an immediate decommission is already complete. A
                // triggered one is only finished when the device reacts.
                if (immediatelyDecommissioned) {
                    facesContextService.addGlobalMessageToContext("inv_devices_dalvavioContainer_decommissionedImmediately",
                            FacesMessage.SEVERITY_INFO);
                } else {
                    facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                }
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save device \"" + device + "\"", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
            RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
            rub.addParameter("id", String.valueOf(device.getDeviceId()));
            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }
            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();
        }
        LOGGER.warn("user does not have permission for dalvavio container decommission");
        deviceSecurityContext.rejectRequest();
        return "";
    }

    public void onWipeDevice() {
        LOGGER.debug("onWipeDevice()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_wipeDevice");
        dialogConfirmMethod = "onWipeDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_wipeDevice_confirm");
    }

    public String onWipeDeviceConfirmed() {
        LOGGER.debug("onWipeDeviceConfirmed()");
        if (checkWipeDevice()) {
            try {
                deviceService.wipeDeviceNow(device.getDeviceId(), "", false, false);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create wipe transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to wipe device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onModifyEasState() {
        LOGGER.debug("onModifyEasState()");
        // The order matters because the item at index 0, automatic mode, is the default selection
        // when the device has no EAS state.
        dialogSelectableItems = new ArrayList<>(3);
        dialogSelectableItems.add(new SelectItem(EASState.ALLOWED_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
        dialogSelectableItems.add(new SelectItem(EASState.ALLOWED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
        dialogSelectableItems.add(new SelectItem(EASState.DENIED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_eas_mode_change_confirm");
        dialogConfirmMethod = "onModifyEasStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
        if (device.getEasState() != null) {
            // DENIED_BY_COMPLIANCE is not offered as a choice, so it maps to automatic mode, the
            // same as ALLOWED_BY_COMPLIANCE. The final else covers DENIED_BY_ADMIN and any other
            // state.
            if (EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState())
                    || EASState.DENIED_BY_COMPLIANCE.equals(device.getEasState())) {
                dialogSelectedItem = EASState.ALLOWED_BY_COMPLIANCE.toString();
            } else if (EASState.ALLOWED_BY_ADMIN.equals(device.getEasState())) {
                dialogSelectedItem = EASState.ALLOWED_BY_ADMIN.toString();
            } else {
                dialogSelectedItem = EASState.DENIED_BY_ADMIN.toString();
            }
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_email_access_change");
        selectOneLabel = Utilities.getLocalizedMessage("general_eas_select");
    }

    public String onModifyEasStateConfirmed() {
        LOGGER.debug("onModifyEasStateConfirmed()");
        if (checkModifyEasState()) {
            // dialogSelectedItem must hold an EASState constant name. Otherwise valueOf throws
            // IllegalArgumentException, and that happens outside the try block.
            EASState selectedState = EASState.valueOf(dialogSelectedItem);
            // If the chosen state equals the current one, nothing is saved and the method goes
            // straight to the redirect.
            if (!selectedState.equals(device.getEasState())) {
                if (EASState.ALLOWED_BY_ADMIN.equals(selectedState)) {
                    LOGGER.info("changing active sync mode for device \"" + device + "\" to allowed");
                } else if (EASState.DENIED_BY_ADMIN.equals(selectedState)) {
                    LOGGER.info("changing active sync control mode for device \"" + device + "\" to denied");
                } else if (EASState.ALLOWED_BY_COMPLIANCE.equals(selectedState)) {
                    LOGGER.info("changing active sync mode for device \"" + device + "\" to auto mode");
                }
                // DENIED_BY_COMPLIANCE is never selectable, so only the three offered states can
                // be written here.
                device.setEasState(selectedState);
                try {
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
            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }
            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();

        } else {
            // no permission
            LOGGER.warn("user does not have permission to modify eas state");
            deviceSecurityContext.rejectRequest();
            return "";
        }
    }
}

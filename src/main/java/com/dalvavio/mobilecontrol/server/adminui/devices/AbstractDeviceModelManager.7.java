package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AbstractDeviceModelManager implements Serializable{

    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    @Inject
    protected UserBean userBean;

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    protected Device device;

    protected boolean editMode;

    protected Integer countOfOpenTasks = 0;

    protected boolean showConfirmDialog;

    protected boolean showSelectObjectDialog;

    protected boolean showEnrollmentComOnly;

    protected boolean showEnrollmentChrome;

    protected String dialogHeader;

    protected String dialogMessage;

    protected String dialogNote;

    protected String dialogMessageParameter;

    protected String dialogConfirmMethod;

    protected String dialogCloseMethod;

    protected List<SelectItem> dialogSelectableItems;

    protected String dialogSelectedItem;

    protected boolean showConfirmDialogCheckbox1 = false;
    protected boolean confirmDialogCheckBox1Value;
    protected String confirmDialogCheckbox1Msg;

    protected boolean dialogShowSearch;

    protected Customer customer;

    protected boolean sspToFinishedAvailable;

    protected InstalledProfile tmpInstalledProfileToDelete;

    protected boolean redirectToReferer;

    public String onModifyFrpStateConfirmed() {
        LOGGER.debug("onModifyFrpStateConfirmed()");
        if (!checkFactoryResetProtection()) {
            LOGGER.warn("user does not have permission to modify frp state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Dialog selections arrive as strings; Boolean.valueOf yields true only for "true" (any
        // case), so a null or unknown selection counts as deactivating protection.
        boolean selectedState = Boolean.valueOf(dialogSelectedItem);
        // The stored property records deactivation, so activation is its negation; compare like
        // with like before deciding whether to write.
        boolean frpActivated = !DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);
        //frp_deactivated is opposite value to activated
        if (frpActivated != selectedState) {
            LOGGER.info("changing container mode for device \"" +
                    device + "\" to " + selectedState);

            // Stores the inverse of the selection, e.g. selecting "true" (activate) writes the
            // string form of false into the deactivated flag.
            device.setProperty(
                    "factory_reset_protection_deactivated_by_admin",
                    BooleanParser.parseStringNumber(!selectedState),
                    DevicePropertyType.server
            );

            // On save failure the error message is already queued and the dialog closed, so stay
            // on the page instead of redirecting.
            if (!saveDeviceFromStateDialog()) {
                return "";
            }
        }

        // The redirect carries the device id and keeps the referer flag so the detail page reopens
        // in the same navigation context.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * Saves the current device, then triggers a silent device sync; returns true only when both
     * succeed. The dialog is closed in every outcome.
     */
    protected boolean saveDeviceFromStateDialog() {
        boolean status = false;
        try {
            // Keep the returned instance; later steps and the redirect read from the saved device.
            device = deviceService.save(device);
            deviceService.triggerSmcNowSilently(device);

            this.facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            status = true;
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            loadDevice(device.getDeviceId());
        } catch (Exception ex) {
            LOGGER.error("could not save device", ex);
            this.facesContextService.displayErrorOccuredMessage();
        } finally {
            // Runs on success and on every failure so the confirm dialog never stays open with old
            // state.
            onCloseDialog();
        }

        return status;
    }

    public void onSspStateToFinish() {
        LOGGER.debug("onSspStateToFinish()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_setSspFinished");
        this.dialogConfirmMethod = "onSspStateToFinishConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_setSspFinished_confirm");
    }

    /**
     * Marks self-provisioning finished after re-checking permission, since the confirm action can
     * be invoked apart from the dialog.
     */
    public String onSspStateToFinishConfirmed() {
        LOGGER.debug("onSspStateToFinishConfirmed()");

        if (!checkSspStateToFinish()) {
            LOGGER.warn("user does not have permission to set ssp state to finish");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The state is set before saving; on failure the in-memory device keeps the new state
        // though nothing was persisted.
        device.setSspState(SSPState.SELFPROVISIONING_FINISHED);
        try {
            device = deviceService.save(device);
            // Hide the action only after a successful save so a failed attempt can be retried.
            this.sspToFinishedAvailable = false;
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not update device in cloud " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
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

    public void onSetDeviceToUnmanaged() {
        LOGGER.debug("onSetDeviceToUnmanaged()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_setDeviceToUnmanaged");
        this.dialogConfirmMethod = "onSetDeviceToUnmanagedConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_setDeviceToUnmanaged_confirm");
        this.dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device) ?
                this.facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleUnenrollDevice") : null;
    }

    /**
     * Unenrolls the device: resets its data to not managed, saves, and announces the unenrollment
     * as a threat defense event.
     */
    public String onSetDeviceToUnmanagedConfirmed() {
        LOGGER.debug("onSetDeviceToUnmanagedConfirmed()");

        if (!checkSetDeviceToUnmanaged()) {
            LOGGER.warn("user does not have permission to set device to unmanaged");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Read these external ids before the reset, because resetAllDeviceData may clear the
        // properties they live in and the event still needs them.
        String azureDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
        String centralEndpointId = device.getPropertyValue("cloud.endpoint.id");

        DeviceUtils.resetAllDeviceData(device, ManagedState.notManaged);

        try {
            // The event is fired only after the save succeeds, so a failed save never announces an
            // unenrollment.
            device = deviceService.save(device, true);
            mtdRequestMessageEvent.fire(new MTDRequestEvent(
                    device.getDeviceId(),
                    device.getCustomer().getCustomerId(),
                    MTDRequestEventTrigger.DEVICE_UNENROLLED,
                    null,
                    azureDeviceId,
                    centralEndpointId,
                    null
            ));
            this.facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            loadDevice(device.getDeviceId());
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (Exception ex) {
            LOGGER.error("could not save " + device, ex);
            this.facesContextService.displayErrorOccuredMessage();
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

    public void onLockDevice() {
        LOGGER.debug("onLockDevice()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_lockDevice_header");
        this.dialogConfirmMethod = "onLockDeviceConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_lockDevice");
    }

    /**
     * Queues a lock command rather than locking directly, so success sends the user to the task
     * list.
     */
    public String onLockDeviceConfirmed() {
        LOGGER.debug("onLockDeviceConfirmed()");

        if (!checkLockDevice()) {
            LOGGER.warn("user does not have permission to lock device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Empty strings are passed for the optional lock parameters.
            this.deviceService.lockDeviceNow(device.getDeviceId(), "", "", "");
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create lock transition for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    public void onScream() {
        LOGGER.debug("onScream()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_scream");
        this.dialogConfirmMethod = "onScreamConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_scream_confirm");
    }

    public String onScreamConfirmed() {
        LOGGER.debug("onScreamConfirmed()");

        if (!checkScream()) {
            LOGGER.warn("user does not have permission to scream device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            this.deviceService.screamDevice(device.getDeviceId());
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create scream transition for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    /**
     * Remembers the installed profile matching the container's UUID so the confirm step can act on
     * it after the postback.
     */
    public void onDeleteInstalledProfile(AssignedProfileContainer assignedProfileContainer) {
        LOGGER.debug("onDeleteIosInstalledMdmProfile()");

        Optional<InstalledProfile> installedProfile = device.getInstalledProfiles().stream().filter(ip -> ip.getUuid().equals(assignedProfileContainer.getUuid())).findFirst();
        // When no profile matches, the previous selection is kept; if there was none, reading its
        // name below throws.
        if (installedProfile.isPresent()) {
            this.tmpInstalledProfileToDelete = installedProfile.get();
        }

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_header");
        this.dialogConfirmMethod = "onDeleteInstalledProfileConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_confirm");
        this.dialogMessageParameter = tmpInstalledProfileToDelete.getName();
    }

    public String onDeleteInstalledProfileConfirmed() {
        LOGGER.debug("onDeleteInstalledProfileConfirmed()");

        // The permission check is given the remembered profile, so it checks the same object that
        // will be uninstalled.
        if (!checkDeleteInstalledProfile(tmpInstalledProfileToDelete)) {
            LOGGER.warn("user does not have permission delete installed profile");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            this.deviceService.uninstallProfileForSingleDevice(device.getDeviceId(), this.tmpInstalledProfileToDelete);
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not start uninstall profile with id " + this.tmpInstalledProfileToDelete.getInstalledProfileId() + " for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    /**
     * Checks whether the given app can be uninstalled, based on its identifier.
     * The SMC apps and apps on container-only enrolled devices are not uninstallable.
     *
     * @param app can be android or iOS app
     * @return true if the app is uninstallable, false otherwise
     */
    public boolean checkAppIsUninstallable(InstalledApp app) {
        // Each condition can only clear the flag; any one that fails makes the app not
        // uninstallable.
        boolean isAppUninstallable = true;
        // Matched case-insensitively against the configured app ids for both platforms, whatever
        // the device platform.
        isAppUninstallable &= !mdmSystemConfig.getAndroidSmcId().equalsIgnoreCase(app.getIdentifier());
        isAppUninstallable &= !mdmSystemConfig.getIosSmcId().equalsIgnoreCase(app.getIdentifier());
        isAppUninstallable &= !(DeviceUtils.isDalvavioContainerOnlyEnrolled(device));
        return isAppUninstallable;
    }

    /**
     * Installing needs the right, read-only view (not edit mode), and a device not enrolled only
     * for the container.
     */
    public boolean checkInstallApp() {
        boolean status = true;
        status &= deviceSecurityContext.hasAppsInstallRight();
        status &= !editMode;
        status &= !(DeviceUtils.isDalvavioContainerOnlyEnrolled(device));
        return status;
    }

    /**
     * The tooltip form drops the label and count; e.g. with 3 tasks the visible text is the label,
     * " 3 ", then the aria text.
     */
    public String getTooltipMessageForOpenTasks(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_openTasks") + " ";
            message = message + this.countOfOpenTasks + " ";
        }

        message = message + this.facesContextService.getLocalizedMessage("inv_devices_openTasks_aria");

        return message;
    }

    public String getTooltipMessageForComplianceViolation(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_status_compliant") + " ";
        }

        message = message + this.facesContextService.getLocalizedMessage("general_not_compliant") + " ";

        if (device.getComplianceViolations() != null && !device.getComplianceViolations().isEmpty()) {
            if (isTooltip) {
                // Tooltips render as HTML, so the link hint goes on its own line there; plain text
                // only uses spaces.
                message = message + "<br/>";
            }
            message = message + this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationLink_aria");
        }

        return message;
    }

    public String getTooltipMessageForComplianceViolationSeverity(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_status_compliant_severity") + " ";
        }

        // An unknown or null severity adds no severity word, leaving only the prefix and link
        // hint.
        if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_low") + " ";
        } else if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_medium") + " ";
        } else if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_high") + " ";
        }

        if (device.getComplianceViolations() != null && !device.getComplianceViolations().isEmpty()) {
            if (isTooltip) {
                message = message + "<br/>";
            }
            message = message + this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationLink_aria");
        }

        return message;
    }

    /**
     * Resets every dialog field so the next dialog starts from defaults. The header, message
     * parameter and profile to delete are not reset here, so each opener sets them itself.
     */
    public void onCloseDialog() {
        LOGGER.debug("onCloseDialog()");

        this.showConfirmDialog = false;
        this.showSelectObjectDialog = false;
        this.dialogMessage = null;
        this.dialogConfirmMethod = null;
        this.dialogCloseMethod = null;
        this.dialogSelectableItems = null;
        this.dialogSelectedItem = null;
        this.showConfirmDialogCheckbox1 = false;
        this.confirmDialogCheckBox1Value = false;
        this.confirmDialogCheckbox1Msg = null;
        this.dialogNote = null;
        this.showEnrollmentComOnly = false;
        this.dialogShowSearch = false;
        this.showEnrollmentChrome = false;
    }

    public Date parseDateOutOfPropertyValue(String propertyKey) {
        String propVal = device.getPropertyValue(propertyKey);
        // Only all-digit values are treated as epoch milliseconds, e.g. "1700000000000"; null,
        // empty, negative or non-numeric values give null. Too many digits make parseLong throw.
        return (propVal != null && propVal.matches("\\d+")) ? new Date(Long.parseLong(propVal)) : null;
    }

    public SelectItem createSelectItemFromManagedObject(ManagedObject managedObject, boolean includeVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(managedObject.getName());

        if (includeVersion && StringUtils.isNotBlank(managedObject.getVersion())) {
            sb.append(" (" + managedObject.getVersion() + ")");
        }

        // The value is the id as a string. Double quotes in the label become two single quotes so
        // the label can sit inside double-quoted markup. The item is not disabled and has its
        // label escaped.
        return new SelectItem(
                String.valueOf(managedObject.getManagedObjectId()),
                StringUtils.replace(sb.toString(), "\"", "''"),
                null, false, true);
    }

    /**
     * By default the label includes the version when one is set, e.g. "Name (2.1)".
     */
    public SelectItem createSelectItemFromManagedObject(ManagedObject managedObject) {
        return createSelectItemFromManagedObject(managedObject, true);
    }

    public boolean checkAfwAction() {
        return deviceSecurityContext.hasContainerActionsRight() && isAfwEnrolled();
    }

    public boolean checkContainerAccessControl() {
        // Needs a container action right as well as an enrolled container app; in either case the
        // action is blocked while the customer is locked for migration, except in the central UI.
        return (checkAfwAction() || (deviceSecurityContext.hasModifySmeAutoLockRight() && userBean.isDalvavioContainerAvailable() &&
                (BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled")) ||
                        BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"))))) &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkDeviceNac() {
        // Access counts as granted for any allowed or green state, whether set by an admin or by
        // compliance.
        return NACState.ALLOWED_BY_ADMIN.equals(device.getNacState()) ||
                NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState()) ||
                NACState.GREEN_BY_ADMIN.equals(device.getNacState()) ||
                NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByCompliance() {
        return checkCoreSmcInCloud() && NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByAdmin() {
        return checkCoreSmcInCloud() && NACState.GREEN_BY_ADMIN.equals(device.getNacState());
    }

}

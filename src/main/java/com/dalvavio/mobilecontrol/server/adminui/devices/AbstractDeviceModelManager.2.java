package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.faces.application.FacesMessage;
import javax.inject.Inject;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AbstractDeviceModelManager implements Serializable {

    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    @Inject
    protected DeviceService deviceService;
    @Inject
    protected DeviceGroupService deviceGroupService;
    @Inject
    protected FacesContextService facesContextService;
    @Inject
    protected DeviceSecurityContext deviceSecurityContext;
    @Inject
    protected UserBean userBean;
    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    protected Device device;
    protected Device deviceOriginal;
    protected boolean editMode;
    protected Long tmpSelectedDeviceGroupId;
    protected List<Map.Entry<String, String>> clientDeviceProperties;
    protected List<Map.Entry<String, String>> serverDeviceProperties;
    protected List<CustomDeviceProperty> customDeviceProperties;
    protected List<CustomDeviceProperty> filteredCustomDeviceProperties;
    protected List<Map.Entry<String, String>> filteredServerDevicePropertyEntries;
    protected List<Map.Entry<String, String>> filteredClientDevicePropertyEntries;
    protected Set<String> devicePropertiesShowStatusOnly;
    protected String phoneNumberToShow;
    protected String dialogNote;
    protected boolean escapeHtml = true;

    protected Customer customer;
    protected boolean easAvailable;
    protected boolean nacAvailable;
    protected boolean sendTextMessageAvailable;
    protected boolean locateForAdminAllowed;
    protected boolean requestDeviceLocationAvailable;
    protected boolean deviceLocationAvailable;
    protected boolean installedAppsVisibilityAdminAllowed;
    protected boolean sspToFinishedAvailable;

    protected boolean redirectToReferer;

    protected abstract boolean isUserAllowedToCreatePlatform();

    /**
     * Keys listed in devicePropertiesShowStatusOnly always show a localized placeholder instead of
     * their value; other values pass through MAC address denormalization.
     */
    public String getDevicePropertyValueToShow(String propertyKey, String propertyValue) {
        String result = DeviceUtils.denormalizeMacAdress(propertyKey, propertyValue);
        // Prevent showing at least these properties.
        return (devicePropertiesShowStatusOnly.contains(propertyKey)
                ? facesContextService.getLocalizedMessage("inv_devices_deviceProperty_showStatusOnly")
                : result);
    }

    /**
     * Rebuilds all three lists from the device and clears the filtered lists, so stale table
     * filters never show properties that are gone.
     */
    protected void refreshDeviceProperties() {
        LOGGER.debug("refreshDeviceProperties()");
        customDeviceProperties = new ArrayList<>();
        serverDeviceProperties = new ArrayList<>();
        clientDeviceProperties = new ArrayList<>();

        // Split the device properties into client, custom and server lists
        if (!device.getDeviceProperties().isEmpty()) {
            for (final DeviceProperty devProp : device.getDeviceProperties().values()) {
                if (DevicePropertyType.device.equals(devProp.getType())) {
                    addPropertyToEntryList(clientDeviceProperties, devProp.getPropertyKey(), getDevicePropertyValueToShow(devProp.getPropertyKey(), devProp.getValue()));
                } else if (DevicePropertyType.custom.equals(devProp.getType())) {
                    customDeviceProperties.add(new CustomDeviceProperty(devProp.getPropertyKey(), devProp.getValue()));
                } else {
                    addPropertyToEntryList(serverDeviceProperties, devProp.getPropertyKey(), getDevicePropertyValueToShow(devProp.getPropertyKey(), DeviceUtils.denormalizeMacAdress(devProp)));
                }
            }
        }

        filteredCustomDeviceProperties = null;
        filteredServerDevicePropertyEntries = null;
        filteredClientDevicePropertyEntries = null;

        // Custom properties are sorted using CustomDeviceProperty's natural order.
        Collections.sort(customDeviceProperties);
    }

    /**
     * Helper for refreshDeviceProperties().
     * Adds an Entry<String,String> whose setValue has no effect to the given list.
     */
    void addPropertyToEntryList(List<Map.Entry<String, String>> listToAdd, final String key, final String value) {
        // Entries are read-only snapshots for display; edits to client and server properties are
        // never written back to the device.
        listToAdd.add(new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String setValue(String value) {
                return value;
            }
        });
    }

    protected void createNewDevice() {
        LOGGER.debug("createNewDevice()");
        device = createNewDevicePlatformSpecific();
        initializeDeviceInformation();
    }

    /**
     * Reloads the device from storage before editing so edits start from the stored state, not
     * from what the view currently holds.
     */
    public String onEditDevice() {
        if (!loadDevice(device.getDeviceId())) {
            return "/content/devices/listDevices.xhtml";
        }

        // An empty outcome keeps the user on the current page; only when edit-mode setup succeeds
        // is editMode set.
        if (!initializeEditMode()) {
            facesContextService.displayErrorOccuredMessage();
            return "/content/devices/listDevices.xhtml";
        } else {
            editMode = true;
            return "";
        }
    }

    /**
     * Returns true only when the device exists, matches this view's platform and was initialized;
     * on a lookup error a message is shown and false is returned.
     */
    protected boolean loadDevice(Long deviceIdParam) {
        LOGGER.debug("loadDevice()");
        // Concatenation turns a null id into the text "null" for logging instead of throwing.
        String paramDeviceId = deviceIdParam + "";
        try {
            // Loads the device with all listed associations so the detail view can read them
            // without further queries.
            device = deviceService.get(deviceIdParam, true, true, true, Device_.deviceProperties, Device_.assignedObjects, Device_.complianceViolations, Device_.installedApps, Device_.installedCertificates, Device_.installedProfiles, Device_.transitions, Device_.scanResult);
            // A device of another platform is rejected before initialization, so the view state is
            // not filled from it.
            if (!checkViewOsMatch()) {
                // the loaded device does not match the platform of this view
                return false;
            }
            initializeDeviceInformation();
            return true;
        } catch (ObjectNotFoundException e1) {
            LOGGER.warn(String.format("%s: %s", "could not find device with id " + paramDeviceId, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            facesContextService.displayCouldNotFindMessage();
        } catch (Exception e2) {
            LOGGER.error("could not find device with id " + paramDeviceId + " - database error", e2);
            facesContextService.displayErrorOccuredMessage();
        }
        return false;
    }

    public String onSaveDevice() {
        LOGGER.debug("onSaveDevice()");
        if (!validateInput()) {
            return "";
        }

        // New devices are checked against the platform create right; existing ones against the
        // update right. A rejected request saves nothing.
        if (isNewDevice() && !isUserAllowedToCreatePlatform()) {
            LOGGER.warn("reject create new device request because user does not have permission to create a new device with the specific platform");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        if (!isNewDevice() && !deviceSecurityContext.hasUpdateRight()) {
            LOGGER.warn("reject update device request because user does not have permission to update a device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        // For an existing device, every field the user has no right to change is reset to the
        // value loaded in deviceOriginal, so values posted from the form for those fields are
        // discarded.
        if (!isNewDevice()) {
            if (!checkDeviceNameEditable()) {
                device.setName(deviceOriginal.getName());
            }
            if (!deviceSecurityContext.hasUpdateDescriptionRight()) {
                device.setDescription(deviceOriginal.getDescription());
            }
            if (!deviceSecurityContext.hasUpdatePhoneNumberRight()) {
                device.setPhonenumber(deviceOriginal.getPhonenumber());
            }
            if (!deviceSecurityContext.hasUpdateEmailAddressRight()) {
                device.setEmail(deviceOriginal.getEmail());
            }
            // This reset is overwritten below by the group loaded from tmpSelectedDeviceGroupId,
            // which is applied regardless of this right.
            if (!deviceSecurityContext.hasUpdateDeviceGroupRight()) {
                device.setDeviceGroup(deviceOriginal.getDeviceGroup());
            }
            if (!deviceSecurityContext.hasUpdateDeviceOwnerRight()) {
                device.setDeviceOwner(deviceOriginal.getDeviceOwner());
            }
        }

        // remove removed custom properties
        for (final Map.Entry<String, DeviceProperty> propertyEntry : new ArrayList<>(device.getDeviceProperties().entrySet())) {
            // A custom property is dropped when no pair in the edited list has the same key and
            // value. A changed value therefore removes the old entry here and the next loop adds
            // it again with the new value.
            if (DevicePropertyType.custom.equals(propertyEntry.getValue().getType())
                    && !customDeviceProperties.contains(new CustomDeviceProperty(propertyEntry.getKey(), propertyEntry.getValue().getValue()))) {
                device.removeProperty(propertyEntry.getKey());
            }
        }

        // add or update new/changed properties
        for (final CustomDeviceProperty property : customDeviceProperties) {
            device.setProperty(property.getKey(), property.getValue(), DevicePropertyType.custom);
        }

        try {
            // A failure to load the group aborts the save and keeps the user on the page with an
            // error shown.
            DeviceGroup selectedDeviceGroup = deviceGroupService.get(tmpSelectedDeviceGroupId, true);
            device.setDeviceGroup(selectedDeviceGroup);
        } catch (Exception e) {
            LOGGER.error("could not load device group with id " + tmpSelectedDeviceGroupId, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        // Set containerActive flag from the enrolled device containers.
        device.setContainerActive(DeviceUtils.isAnyDeviceContainerEnrolled(device));

        // An empty phone number in the form falls back to the reported "phone_number" device
        // property; if both are blank the blank form value is stored.
        if (StringUtils.isBlank(phoneNumberToShow) &&
                StringUtils.isNotBlank(device.getPropertyValue("phone_number"))) {
            // fall back to the phone number reported as device property
            device.setPhonenumber(device.getPropertyValue("phone_number"));
        } else {
            device.setPhonenumber(phoneNumberToShow);
        }

        try {
            // The saved instance replaces the edited one so the redirect below uses the id
            // assigned by the save.
            device = deviceService.save(device);
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ObjectNotFoundException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
            return "/content/devices/listDevices.xhtml";
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.warn(String.format("%s: %s", "could not save " + device + ", no more devices allowed", e.getMessage()));
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_WARN);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            // The return value is ignored; if the reload fails, loadDevice has already shown its
            // own message.
            loadDevice(device.getDeviceId());
            return "";
        } catch (Exception e) {
            LOGGER.error("could not save " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        // The faces-redirect parameter makes the browser reload the view, so the saved device is
        // read again instead of reusing stale form state.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Clears the device and dialog state and restores HTML escaping before leaving the page.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        device = null;
        dialogNote = null;
        escapeHtml = true;
        return determinePageAfterCancel();
    }

    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        rub.addParameter("edit", "true");
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    protected String requestTasksUrl() {
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "task");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /*-*****************************************
     * SECTION: ALLOWED ACTIONS               *
     */
    public boolean checkSyncDeviceNow() {
        return deviceSecurityContext.hasSyncRight()
                && DeviceUtils.isSyncAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Needs either location request or stored location to be available, besides the admin
     * permission flag.
     */
    public boolean checkLocateDevice() {
        return locateForAdminAllowed && (requestDeviceLocationAvailable || deviceLocationAvailable)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Needs both the admin permission flag and app visibility granted for the customer; migration
     * lock does not matter here.
     */
    public boolean checkInstalledAppsVisibilityTab() {
        return installedAppsVisibilityAdminAllowed && CustomerUtils.isAppVisibilityGranted(customer);
    }

    public boolean checkSendTextMessageToDevice() {
        return sendTextMessageAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean hasSswFeature() {
        return false;
    }

    public boolean checkResetSswPassword() {
        return deviceSecurityContext.hasResetSswPasswordRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && (BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"))
                    || BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled")));
    }

    public boolean checkTransferTaskbundle() {
        return deviceSecurityContext.hasTransferTaskBundleRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && (DeviceUtils.isSmcEnrolledSomehow(device) || DeviceUtils.isDalvavioContainerOnlyEnrolled(device) || DeviceUtils.isSmSecOnlyEnrolled(device));
    }

    /**
     * An error code of 0 from the transition service means the transition is currently possible;
     * any other code hides the action.
     */
    public boolean checkDecommissionDevice() {
        return deviceSecurityContext.hasDecommissionRight()
                && transitionUtilsService.determineDecommissionDeviceTransitionErrorCode(device, TransitionCreator.admin) == 0;
    }

    public boolean checkDeleteDevice() {
        return deviceSecurityContext.hasDeleteRight()
                && transitionUtilsService.determineDeleteDeviceTransitionErrorCode(device, TransitionCreator.admin) == 0;
    }

    /**
     * Returns true if the reset app password action is allowed (for smc apps only).
     */
    public boolean checkResetAppProtectionPassword() {
        return DeviceUtils.isSmcEnrolledSomehow(device)
                && deviceSecurityContext.hasResetAppProtectionPasswordRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkWipeDevice() {
        return deviceSecurityContext.hasWipeRight()
                && transitionUtilsService.determineWipeTransitionErrorCode(device, customer, TransitionCreator.admin) == 0;
    }

    public boolean checkWipeAfwDevice() {
        return deviceSecurityContext.hasWipeRight()
                && (transitionUtilsService.determineWipeAfwTransitionErrorCode(device, customer, TransitionCreator.admin) == 0);
    }

    public boolean checkScream() {
        return deviceSecurityContext.hasScreamRight()
                && DeviceUtils.isDeviceScreamAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Returns true if decommission dalvavio container is allowed.
     * The device must be sse or ssw enrolled or have any config profile assigned relevant for sse/ssw.
     * Never allowed for devices managed as dalvavio container only.
     *
     * @return true if allowed.
     */
    public boolean checkDecommissionDalvavioContainer() {
        if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
            return false;
        }

        boolean checkResult = false;

        if (DeviceUtils.isSseAppEnrolled(device)) {
            checkResult = true;
        } else if (DeviceUtils.isSswAppEnrolled(device)) {
            checkResult = true;
        } else {
            // For an assignment without an assigned object, the actively assigned objects are
            // checked for an sse or ssw config profile. For an assignment with one, its contents
            // are checked. The first match ends the loop.
            for (AssignedObject ao : this.device.getAssignedObjects()) {
                // check the actively assigned sse/ssw config profiles
                if (ao.getAssigned() == null
                        && ao.getActiveAssignedObjects() != null
                        && (ao.getActiveAssignedObjects().get("sse config profile") != null
                            || ao.getActiveAssignedObjects().get("ssw config profile") != null)) {
                    checkResult = true;
                    break;
                }
                if (ao.getAssigned() != null &&
                        (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(ao.getAssigned())
                        || ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(ao.getAssigned()))
                ) {
                    checkResult = true;
                    break;
                }
            }
        }
        return checkResult;
    }

    public boolean checkModifyEasState() {
        return deviceSecurityContext.hasModifyEasPermissionRight()
                && easAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkModifyNacState() {
        return deviceSecurityContext.hasUpdateNacStateRight()
                && nacAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkModifyContainerAccessState() {
        return checkContainerAccessControl();
    }

    public boolean checkModifyClientLogLevel() {
        boolean hasUpdateClientLogLevelRight = deviceSecurityContext.hasUpdateClientLogLevelRight();
        boolean clientLogLevelSupported = DeviceUtils.isClientLogLevelSupported(device);
        return hasUpdateClientLogLevelRight
                && clientLogLevelSupported
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Requires a stored device, shown by a non-null id, that is not already unmanaged.
     */
    public boolean checkSetDeviceToUnmanaged() {
        return deviceSecurityContext.hasResetLoginDataRight()
                && device.getDeviceId() != null
                && device.getManagedState() != ManagedState.notManaged
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkSspStateToFinish() {
        return deviceSecurityContext.hasUpdateRight()
                && sspToFinishedAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkLockDevice() {
        return deviceSecurityContext.hasLockRight()
                && transitionUtilsService.determineLockTransitionErrorCode(device, customer, TransitionCreator.admin) == 0;
    }

    public boolean checkRemoveLockCode() {
        return deviceSecurityContext.hasLockRight()
                && DeviceUtils.isUnlockAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkDeleteInstalledProfile(AssignedProfileContainer installedProfile) {
        return false;
    }

    public boolean checkDeleteInstalledProfile(InstalledProfile installedProfile) {
        return false;
    }

    /* Checks if the ui field holding the device name should be editable. Only then something will be saved.
     */
    public boolean checkDeviceNameEditable() {
        return (editMode && deviceSecurityContext.hasUpdateNameRight());
    }

    /**
     * Allowed for managed iOS devices whose primary app is neither the dalvavio container nor SmSec
     * and that are not user-enrolled, and for managed Windows Phone devices.
     */
    public boolean checkReconfigureSmcApp() {
        return deviceSecurityContext.hasReconfigureSmcAppRight()
                && isDeviceManaged()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && ((OsPlatform.ios.equals(device.getOs().getPlatform())
                        && !DeviceUtils.isDalvavioContainerPrimaryApp(device)
                        && !DeviceUtils.isSmSecPrimaryApp(device)
                        && !DeviceUtils.isIosUserEnrolled(device))
                    || OsPlatform.windowsphone.equals(device.getOs().getPlatform()));
    }

    /**
     * Only offered for devices that are not managed yet and when the dalvavio container is available
     * to the user.
     */
    public boolean checkEnrollContainerOnly() {
        return deviceSecurityContext.hasEnrollRight()
                && !isDeviceManaged()
                && userBean.isDalvavioContainerAvailable()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Returns true if the central UI is used.
     */
    public boolean checkCoreSmcInCloud() {
        return systemProperties.isCentralUI();
    }

    public boolean checkNacDisallowed(String nacState) {
        // any state other than "0" counts as disallowed
        return !"0".equals(nacState);
    }
}

/*
 * Backs the Windows IoT device page as a view-scoped JSF bean, adding platform-specific behaviour
 * on top of the shared device model manager. Initialization loads localized state labels and two
 * device properties, then builds the assigned-policy list by comparing each assigned policy
 * revision with the one active on the native client. Assigning a policy takes two steps: the
 * assign handler fills the shared selection-dialog fields, and the confirm handler reads the
 * chosen id back, calls the device service and redirects to the policy tab. The detail view
 * decrypts the first installed profile's payload with a customer-specific key and splits it into
 * displayable sections.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.WindowsIotDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.profiles.windowsiot.WindowsIotConfigWithState;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot.WindowsIotConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windowsiotpolicy.WindowsIotPolicyService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * ModelManager for the Windows Iot device page.
 */
@Named("windowsIotDeviceModelManager")
@ViewScoped
public class WindowsIotDeviceModelManager extends AbstractDeviceModelManager {

    private static final long serialVersionUID = 6046686572580902281L;

    private static final Logger LOGGER = Logger.getLogger(WindowsIotDeviceModelManager.class);

    /**
     * Used only by the assign handler, to list the policies offered in the selection dialog.
     */
    @Inject
    protected WindowsIotPolicyService windowsIotPolicyService;

    /**
     * Rebuilt by refreshAssignedWindowsIotPolicies, with one container per usable windowsIotPolicy
     * assigned object. It is empty when the device has no assigned objects, and null until
     * initialization has run.
     */
    protected List<AssignedProfileContainer> assignedWindowsIotPolicies;

    /*
     * to show details on assigned windows iot policy
     */
    // determine if the details for the assigned windows iot policy sections
    // should be displayed
    protected boolean showAssignedWindowsIotPolicyDetails;
    // temporary to hold the assigned windows iot policy for detail display
    protected List<WindowsIotConfigWithState> tmpWindowsIotPolicySectionsWithState;
    /**
     * Holds the first installed profile of the device once the detail handler has run; the error
     * log of that handler also prints it.
     */
    protected InstalledProfile tmpAssignedPolicy;

    /**
     * These localized labels become the state text of each assigned-policy container, so they must
     * be loaded before the list is refreshed.
     */
    protected String windowsIotPolicyStateApplied;
    protected String windowsIotPolicyStateApplying;
    protected String windowsIotPolicyStateUpdate;
    protected String windowsIotPolicyStateRemove;

    protected String computerName;

    protected String edition;

    @Override
    protected Device createNewDevicePlatformSpecific() {
        LOGGER.debug("create new windows IoT device");
        // Creates a device bound to the windowsiot platform and to the customer of the current
        // session.
        return deviceService.create(OsPlatform.windowsiot, sessionInfo.getCurrentCustomerId());
    }

    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        LOGGER.debug("initializePlatformSpecificDeviceInformation()");

        windowsIotPolicyStateApplied = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applied");
        windowsIotPolicyStateApplying = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applying");
        windowsIotPolicyStateUpdate = facesContextService.getLocalizedMessage("windowsMobile_profile_state_update");
        windowsIotPolicyStateRemove = facesContextService.getLocalizedMessage("windowsMobile_profile_state_remove");

        computerName = device.getPropertyValue("User specified device name");
        edition = device.getPropertyValue("OS Edition");

        // Location requests are offered only when the device passes the Windows major-version
        // check; onLocateDevice may later set this flag to true, but never resets it.
        requestDeviceLocationAvailable = DeviceUtils.isWindowsMajorVersionOver10(device);

        // Runs last because the containers it builds take their state text from the labels loaded
        // above.
        refreshAssignedWindowsIotPolicies();
    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        // The same base URL is reused by the confirm handler to build its redirect back to this
        // page.
        return new RequestUrlBuilder("/content/devices/showDevice/windowsIotDevice.xhtml");
    }

    /** Loads the assigned windows iot policies of the current device. */
    protected void refreshAssignedWindowsIotPolicies() {
        LOGGER.debug("refreshAssignedWindowsIotPolicies()");

        // A fresh list replaces the old one on every call, so stale entries disappear, and a
        // device without assigned objects yields an empty list rather than null.
        assignedWindowsIotPolicies = new ArrayList<>();
        if (device.getAssignedObjects() == null) {
            return;
        }

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (!ManagedObjectType.windowsIotPolicy.equals(assignedObject.getManagedObjectType())) {
                continue;
            }

            AssignedProfileContainer container = new AssignedProfileContainer();
            ManagedObjectRevision active = null;
            // Only the revision registered under the native client key counts as active; entries
            // under other keys leave active null.
            if (assignedObject.getActiveAssignedObjects().containsKey("native windows iot client")) {
                active = assignedObject.getActiveAssignedObjects().get("native windows iot client")
                        .getActive();
            }

            // The four branches cover every combination of assigned and active revisions: assigned
            // only gives Applying, active only gives Remove, both give Applied or Update, and
            // neither is logged and skipped.
            if (assignedObject.getAssigned() != null && active == null) {
                // the policy has been assigned but not applied
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setState(windowsIotPolicyStateApplying);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());
            } else if (assignedObject.getAssigned() == null && active != null) {
                // the policy has been applied but was removed from assigned
                // policies
                container.setName(active.getName());
                container.setDescription(active.getDescription());
                container.setVersion(active.getVersion());
                container.setState(windowsIotPolicyStateRemove);
                container.setManagedObjectId(active.getManagedObjectId());
            } else if (active != null) {
                // the policy has been applied and is in assigned
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());
                // Equal checksums mean the device runs the assigned revision. For example,
                // matching checksums mark the policy installed and Applied, while differing
                // checksums leave it uninstalled with the Update state.
                if (active.getChecksum().equals(assignedObject.getAssigned().getChecksum())) {
                    container.setInstalled(true);
                    container.setState(windowsIotPolicyStateApplied);
                } else {
                    container.setState(windowsIotPolicyStateUpdate);
                }
            } else {
                LOGGER.warn("found a broken assigned object entry for " + device + " with " + assignedObject);
                continue;
            }

            assignedWindowsIotPolicies.add(container);
        }
    }

    /** Handler to assign a policy. */
    public void onAssignWindowsIotPolicy() {
        LOGGER.debug("onAssignWindowsIotPolicy()");

        try {
            // Every policy the service lists is offered, each converted into a select item by the
            // base-class helper.
            final List<WindowsIotPolicy> tmpPoliciesToAssign = windowsIotPolicyService.list();
            dialogSelectableItems = new ArrayList<>(tmpPoliciesToAssign.size());
            for (WindowsIotPolicy tmpPolicyToAssign : tmpPoliciesToAssign) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(tmpPolicyToAssign));
            }
            // With nothing to choose, a warning is shown and the dialog is never opened.
            if (dialogSelectableItems.isEmpty()) {
                facesContextService.addGlobalMessageToContext("general_no_profile_to_install",
                        FacesMessage.SEVERITY_WARN);
                return;
            }

            // Sorting happens before the first item is taken as the default below, so the default
            // is the first entry in comparator order.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());

            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_policy_confirm");
            // This string names the confirm handler of this class, so the string and the method
            // name must change together.
            dialogConfirmMethod = "onAssignWindowsIotPolicyConfirmed";
            dialogCloseMethod = "onCloseDialog";

            // The confirm handler parses this value back with Long.valueOf, so the item values
            // must be numeric ids.
            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

            showSelectObjectDialog = true;
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load windows Iot policies", e);
        }
    }

    /**
     * Assigns a windows iot policy when the user has confirmed the assignment.
     *
     * @return URL of the device page, triggering page reload
     */
    public String onAssignWindowsIotPolicyConfirmed() {
        LOGGER.debug("onAssignWindowsIotPolicyConfirmed()");

        // The right is checked before anything changes; without it the request is rejected and an
        // empty outcome is returned instead of the redirect URL.
        if (!deviceSecurityContext.hasAssignWindowsIotPolicyRight()) {
            LOGGER.warn("user does not have permission to assign a windows Iot policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // The service works on a list of device ids, so the single current device is wrapped
            // in one.
            List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());
            // A value that does not parse as a number throws here and ends in the catch block
            // below.
            Long selectedId = Long.valueOf(dialogSelectedItem);
            deviceService.assignWindowsIotPolicyForDevices(ids, selectedId,
                    ManagedState.managed.equals(device.getManagedState()));
            refreshAssignedWindowsIotPolicies();
        } catch (Exception e) {
            LOGGER.error("could not assign policy with " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // Closing the dialog in finally resets it on success, on failure and on the early
            // error return alike.
            onCloseDialog();
        }

        // return to same page
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "windowsIotPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /** Preparing the page for detail output. */
    public void onShowAssignedWindowsIotPolicyDetails() {
        LOGGER.debug("onShowAssignedWindowsIotPolicyDetails()");

        // Showing details needs the show right, not the assign right used by the confirm handler.
        if (!deviceSecurityContext.hasShowWindowsIotPoliciesRight()) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("user does not have permission to assign a windows Iot policy");
            return;
        }

        // The flag is set before loading, so it stays true even when no profile exists or parsing
        // fails below.
        showAssignedWindowsIotPolicyDetails = true;

        // The key starts as null so that the finally block can clear it on every exit path,
        // including those that occur before it is generated.
        byte[] aesKey = null;
        try {
            // Only the first installed profile is read; any further profiles are not shown.
            final Iterator<InstalledProfile> installedProfilesIter = device.getInstalledProfiles().iterator();
            if (!installedProfilesIter.hasNext()) {
                LOGGER.error("no assigned policies for device:" + device.getDeviceId());
                return;
            }

            tmpAssignedPolicy = installedProfilesIter.next();

            // The payload is decrypted with a key derived from the customer id, and the plaintext
            // is read as UTF-8 XML.
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            byte[] decryptedPayload = AES.decodeAndDecrypt(tmpAssignedPolicy.getPayload(), aesKey);
            WindowsIotConfig tmpWinIotConfig = WindowsIotConfig.fromXml(new String(
                    decryptedPayload, StandardCharsets.UTF_8));

            Restrictions tmpRestrictions = null;
            List<Wifi> tmpWifiPolicy = null;
            List<RootCertificate> tmpCaCerts = null;


            // A new list replaces the sections of any earlier detail view.
            tmpWindowsIotPolicySectionsWithState = new ArrayList<>();


            // Sections are added in a fixed order: the restrictions, then each Wi-Fi entry, then
            // each root certificate. A section the config does not contain is skipped.
            if (tmpWinIotConfig.getRestrictions() != null) {
                tmpRestrictions = tmpWinIotConfig.getRestrictions();
                tmpWindowsIotPolicySectionsWithState.add(new WindowsIotConfigWithState(tmpRestrictions));
            }

            if (tmpWinIotConfig.getWifis() != null) {
                tmpWifiPolicy = tmpWinIotConfig.getWifis();
                for (Wifi wifi : tmpWifiPolicy) {
                    tmpWindowsIotPolicySectionsWithState.add(new WindowsIotConfigWithState(wifi));
                }
            }

            if (tmpWinIotConfig.getRootCertificates() != null) {
                tmpCaCerts = tmpWinIotConfig.getRootCertificates();
                for (RootCertificate caCert : tmpCaCerts) {
                    tmpWindowsIotPolicySectionsWithState.add(new WindowsIotConfigWithState(caCert));
                }
            }
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not parse WindowsIotConfig from assigned policy \"" + tmpAssignedPolicy
                    + "\" for device \"" + device + "\".", e);
            return;
        } finally {
            // Wiping the key bytes in finally covers the normal path, the early return and
            // exceptions alike.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /** Closes the windows iot policy detail view. */
    public void onCancelShowAssignedWindowsIotPolicyDetails() {
        // This only hides the view; the loaded profile and sections stay until the next show
        // replaces them.
        LOGGER.debug("onCancelShowAssignedWindowsIotPolicyDetails()");
        showAssignedWindowsIotPolicyDetails = false;
    }

    @Override
    protected void refreshPhoneNumberToShow() {
        // This platform displays no phone number, so the field is always blank.
        phoneNumberToShow = "";
    }

    @Override
    public boolean checkLocateDevice() {
        // Locating is offered only when all three conditions hold: the version check passes, the
        // user has the locate right, and locating is allowed for admins.
        return DeviceUtils.isWindowsMajorVersionOver10(device)
                && deviceSecurityContext.hasLocateRight()
                && locateForAdminAllowed;
    }

    @Override
    public void onLocateDevice() {
        LOGGER.debug("onLocateDevice()");

        // The rights test matches checkLocateDevice without the version check, so the dialog still
        // opens on older versions, where only the request flag stays unset.
        if (!deviceSecurityContext.hasLocateRight() || !locateForAdminAllowed) {
            LOGGER.warn("user does not have permission to show device location.");
            deviceSecurityContext.rejectRequest();
            return;
        }

        if (DeviceUtils.isWindowsMajorVersionOver10(device)) {
            requestDeviceLocationAvailable = true;
        }

        // Date and accuracy of the last stored location are read from the device for display in
        // the dialog.
        locationDate = DeviceLocationTools.getLocationDate(device);
        locationLocationAccuracy = DeviceLocationTools.getLocationAccuracy(device);

        showLocateDeviceDialog = true;
    }

    @Override
    protected boolean checkViewOsMatch() {
        // The page accepts a device only if its OS reports the Windows IoT platform.
        return device.getOs().isWinIotPlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        // Creating a device requires both the Windows IoT platform to be active for the user and
        // the create right.
        return userBean.isPlatformWindowsIotActive() && deviceSecurityContext.hasCreateRight();
    }

    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        // Knowledge-base information is never displayed for this platform.
        return false;
    }

    public boolean isShowAssignedWindowsIotPolicyDetails() {
        return showAssignedWindowsIotPolicyDetails;
    }

    public InstalledProfile getTmpAssignedPolicy() {
        return tmpAssignedPolicy;
    }

    public List<WindowsIotConfigWithState> getTmpWindowsIotPolicySectionsWithState() {
        return tmpWindowsIotPolicySectionsWithState;
    }

    /**
     * @return the computerName
     */
    public String getComputerName() {
        return computerName;
    }

    /**
     * @return the edition
     */
    public String getEdition() {
        return edition;
    }

    public List<AssignedProfileContainer> getAssignedWindowsIotPolicies() {
        return assignedWindowsIotPolicies;
    }

    @Override
    protected TabCalculator<?> getTabCalcutator() {
        // Binds the tab view component id to the Windows IoT tab enum, so tab names in URLs
        // resolve against that enum.
        return new TabCalculator<>("showDeviceForm:deviceModelTabView", WindowsIotDeviceTab.class);
    }

    @Override
    public String getPageByPolicyType() {
        // Navigation target used when a policy is opened from this page, requested as a redirect.
        return "/content/profiles/windows_iot/showProfileContainer.xhtml?faces-redirect=true";

    }

}

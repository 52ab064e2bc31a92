/*
 * View-scoped JSF bean behind the macOS device page: it prepares the device's installed profiles,
 * installed apps and assigned macOS policies for display, and it handles the lock, wipe,
 * assign-policy and unassign-policy dialogs. It overrides platform hooks of
 * AbstractDeviceModelManager, and initializePlatformSpecificDeviceInformation loads the localized
 * policy state labels before refreshAssignedMacOsPolicies turns the device's assigned objects into
 * AssignedMacOsPolicyContainer rows. Each dialog follows one pattern: an opening method resets its
 * input and sets a show flag the page reads, a confirming method checks rights and input and calls
 * deviceService, and a closing method clears the flag. Policy changes return a faces-redirect URL
 * to the policies tab so the page is rebuilt, while lock and wipe return the tasks URL.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedMacOsPolicyErrorToString;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.MacOsDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppUninstallWizard;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppUtils;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("macOsDeviceModelManager")
@ViewScoped
public class MacOsDeviceModelManager extends AbstractDeviceModelManager {

    private static final long serialVersionUID = 8284712227554116269L;
    private static final Logger LOGGER_SUB = Logger.getLogger(MacOsDeviceModelManager.class);

    @Inject
    protected MacOsPolicyService macOsPolicyService;
    @Inject
    protected AppUninstallWizard appUninstallWizard;
    @Inject
    protected ManagedObjectRevisionService managedObjectRevisionService;

    /**
     * Copy of the device's installed profiles, filled in
     * initializePlatformSpecificDeviceInformation; stays an empty list when the device has none.
     */
    protected List<InstalledProfile> installedMdmProfiles;
    /**
     * Filtered subset handed in through its setter; this class only stores and returns it and
     * never derives it from installedMdmProfiles.
     */
    protected List<InstalledProfile> filteredInstalledMdmProfiles;
    /**
     * Flag and selected profile for a profile detail view; both are changed only through their
     * setters.
     */
    protected boolean showInstalledMacOsProfile;
    protected InstalledProfile tmpInstalledProfile;

    protected List<InstalledApp> filteredInstalledMacOsApps;
    protected List<InstalledApp> installedMacOsApps;

    /**
     * Lock and wipe dialog state: each show flag is set by the matching on... method, and each
     * code is reset to an empty string both when its dialog opens and when it closes. A code is
     * accepted only if it is exactly six digits.
     */
    protected boolean showLockDeviceDialog;
    protected String macOsLockCode;
    protected boolean showWipeDeviceDialog;
    /**
     * Taken from the device property "DeviceName" at initialization; null if the device has no
     * such property.
     */
    protected String computerName;
    protected String macOsWipeCode;

    /**
     * Localized labels that are stored directly as the state of each policy row, so they must be
     * loaded before the rows are built.
     */
    protected String macOsPolicyStateApplied;

    protected String macOsPolicyStateApplying;

    protected String macOsPolicyStateUpdate;
    protected String macOsPolicyStateRemove;

    /**
     * Rows for the policies tab, rebuilt from scratch by refreshAssignedMacOsPolicies;
     * onUnassignPolicy looks rows up in this list by id.
     */
    protected List<AssignedMacOsPolicyContainer> assignedMacOsPolicies;

    /**
     * policySelectionType holds String.valueOf of MacOsPolicyType.device or MacOsPolicyType.user
     * and decides which of the two selected ids onAssignPolicyConfirmed uses.
     */
    protected boolean showSelectPolicyDialog;
    protected List<SelectItem> selectablePolicyTypes;
    protected String policySelectionType;

    /**
     * Holds the string form of a SelectItem value; assignPolicy parses it with Long.valueOf, so it
     * must be a numeric id.
     */
    protected String devicePolicySelected;
    protected List<SelectItem> selectableDevicePolicies;

    protected String userPolicySelected;
    protected List<SelectItem> selectableUserPolicies;

    /**
     * tmpContainer is the row chosen in onUnassignPolicy; onUnassignPolicyConfirmed reads its id
     * and then sets it to null.
     */
    protected boolean showUnassignPolicyDialog;
    protected AssignedMacOsPolicyContainer tmpContainer;

    protected boolean showInstallAppDialog;

    protected AppleVppUtils vppUtils;

    protected boolean showUnassignVppAppDialog;
    protected App selectedVppApp;

    @Override
    protected boolean checkViewOsMatch() {
        // A view is treated as matching only when the loaded device runs the macOS platform.
        return device.getOs().isMacOsPlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        // Creating a macOS device requires both an active macOS platform for the user and the
        // create right.
        return userBean.isPlatformMacOsActive() && deviceSecurityContext.hasCreateRight();
    }

    @Override
    protected Device createNewDevicePlatformSpecific() {
        LOGGER_SUB.debug("create new macos device");
        // The new device belongs to the customer currently selected in the session.
        return deviceService.create(OsPlatform.macos, sessionInfo.getCurrentCustomerId());
    }

    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        LOGGER.debug("initializePlatformSpecificDeviceInformation()");
        // The labels are loaded first because refreshAssignedMacOsPolicies, called at the end,
        // copies them into every row's state.
        macOsPolicyStateApplied = facesContextService.getLocalizedMessage("macOs_policy_state_applied");
        macOsPolicyStateApplying = facesContextService.getLocalizedMessage("macOs_policy_state_applying");
        macOsPolicyStateUpdate = facesContextService.getLocalizedMessage("macOs_policy_state_update");
        macOsPolicyStateRemove = facesContextService.getLocalizedMessage("macOs_policy_state_remove");

        installedMdmProfiles = new ArrayList<>();
        // A null profile collection leaves an empty list, so the page always gets a non-null list.
        if (device.getInstalledProfiles() != null) {
            for (InstalledProfile installedProfile : device.getInstalledProfiles()) {
                installedMdmProfiles.add(installedProfile);
            }
        }

        computerName = device.getPropertyValue("DeviceName");

        if (device.getInstalledApps() == null) {
            // Collections.emptyList is immutable; a replacement list can still be set through
            // setInstalledMacOsApps.
            installedMacOsApps = Collections.emptyList();
        } else {
            // A new ArrayList so later changes to this list do not write into the device's own
            // collection object.
            installedMacOsApps = new ArrayList<>(device.getInstalledApps());
        }

        refreshAssignedMacOsPolicies();
    }

    @Override
    protected void refreshPhoneNumberToShow() {
        // macOS devices show no phone number, so the shown value is always the empty string.
        phoneNumberToShow = "";
    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        return new RequestUrlBuilder("/content/devices/showDevice/macOsDevice.xhtml");
    }

    /**
     * Ties tab handling to the tab view component of the device form and the MacOsDeviceTab
     * values.
     */
    @Override
    protected TabCalculator<?> getTabCalcutator() {
        return new TabCalculator<>("showDeviceForm:deviceModelTabView", MacOsDeviceTab.class);
    }

    protected void refreshAssignedMacOsPolicies() {
        LOGGER.debug("refreshAssignedMacOsPolicies");
        // A new list on each call, so calling this again never duplicates rows.
        assignedMacOsPolicies = new ArrayList<>();
        if (CollectionUtils.isEmpty(device.getAssignedObjects())) {
            return;
        }
        // The display names map active-assignment keys to user names shown in each row.
        final Map<String, String> userDisplayName = prepareUserDisplayNames();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Assigned objects of other managed object types are skipped; only macOS policies
            // become rows.
            if (!ManagedObjectType.macosPolicy.equals(assignedObject.getManagedObjectType())) {
                continue;
            }
            // An assigned object without an assigned policy is one that was unassigned but may
            // still be active on the device, so its active entries become "remove" rows; otherwise
            // the rows show applying, applied or update states.
            if (assignedObject.getAssigned() == null) {
                assignedMacOsPolicies.addAll(getAllRemoveStates(assignedObject.getActiveAssignedObjects(), userDisplayName));
            } else {
                assignedMacOsPolicies.addAll(getAllApplyingStates(assignedObject, userDisplayName));
            }
        }
    }

    /**
     * Keys match the keys of the active-assignment maps. Example: an agent entry with key K and
     * "User name long" of "Ann Lee" yields "native macos mdm agent: K" mapped to "Ann Lee"; an
     * entry without that field maps to null.
     */
    protected Map<String, String> prepareUserDisplayNames() {
        final Map<String, String> userDisplayName = new HashMap<>();
        /* The native macOS mdm daemon is not bound to a user */
        userDisplayName.put("native macos mdm daemon", "---");
        // Any key of an active-assignment map missing from this map gets a null user name in its
        // row.
        final Map<String, Map<String, String>> mdmAgentData = DeviceUtils.loadMacOsMdmAgentApnsDataTypeSafe(device);
        for (Map.Entry<String, Map<String, String>> entry : mdmAgentData.entrySet()) {
            final String userGuid = "native macos mdm agent: " + entry.getKey();
            String userLongName = null;
            if (entry.getValue().containsKey("User name long")) {
                userLongName = String.valueOf(entry.getValue().get("User name long"));
            }
            userDisplayName.put(userGuid, userLongName);
        }
        return userDisplayName;
    }

    protected List<AssignedMacOsPolicyContainer> getAllApplyingStates(AssignedObject assignedObject, Map<String, String> userDisplayName) {
        // A non-MacOsPolicy assigned value yields no rows rather than a cast failure.
        if (!MacOsPolicy.class.isInstance(assignedObject.getAssigned())) {
            return Collections.emptyList();
        }
        final MacOsPolicy policy = MacOsPolicy.class.cast(assignedObject.getAssigned());
        final List<AssignedMacOsPolicyContainer> returnList = new ArrayList<>();
        // One row per active entry, as each entry stands for one receiver (the daemon or an agent
        // user) on the device.
        if (MapUtils.isNotEmpty(assignedObject.getActiveAssignedObjects())) {
            for (Map.Entry<String, ActiveAssignedObject> entry : assignedObject.getActiveAssignedObjects().entrySet()) {
                // Entries whose key ends with " - currently applying" are skipped so a receiver is
                // not listed twice.
                if (entry.getKey().endsWith(" - currently applying")) {
                    continue;
                }
                final AssignedMacOsPolicyContainer container = new AssignedMacOsPolicyContainer();
                container.setName(policy.getName());
                // The row id comes from the active entry's id, which is the id later passed to
                // unassignPolicy.
                container.setId(entry.getValue().getId().getAssignedObjectId());
                container.setDescription(policy.getDescription());
                container.setVersion(policy.getVersion());
                container.setType(policy.getMacOsPolicyType());
                container.setUserName(userDisplayName.get(entry.getKey()));
                // The state compares the policy's current checksum with the revision active on the
                // device.
                container.setState(determineAssignmentState(entry.getValue().getActive(), policy));
                container.setError(determineErrorState(entry.getValue()));
                container.setManagedObjectId(policy.getManagedObjectId());
                returnList.add(container);
            }
        } else { // no active assignment information -> only applying
            final AssignedMacOsPolicyContainer container = new AssignedMacOsPolicyContainer();
            container.setName(policy.getName());
            container.setId(assignedObject.getAssignedObjectId());
            container.setDescription(policy.getDescription());
            container.setVersion(policy.getVersion());
            container.setType(policy.getMacOsPolicyType());
            container.setState(macOsPolicyStateApplying);
            container.setManagedObjectId(policy.getManagedObjectId());
            // Device policies are not bound to a user, so they show "---"; user policies leave the
            // user name null here.
            if (MacOsPolicyType.device.equals(policy.getMacOsPolicyType())) {
                container.setUserName("---");
            }
            returnList.add(container);
        }
        return returnList;
    }

    /**
     * Example: active null gives the applying label; policy and active checksums "abc" and "abc"
     * give applied; "abc" and "abd" give update. StringUtils.equals also treats two null checksums
     * as equal, giving applied.
     */
    protected String determineAssignmentState(ManagedObjectRevision active, final MacOsPolicy policy) {
        if (active == null) {
            return macOsPolicyStateApplying;
        } else if (StringUtils.equals(policy.getChecksum(), active.getChecksum())) {
            return macOsPolicyStateApplied;
        } else {
            return macOsPolicyStateUpdate;
        }
    }

    /**
     * Returns null for NO_ERROR so the row shows no error text; any other error is converted to
     * its display string with the converter's getAsString, passing null context and component.
     */
    protected String determineErrorState(final ActiveAssignedObject active) {
        final ActiveAssignedMacOsPolicyErrorToString converter = new ActiveAssignedMacOsPolicyErrorToString();
        if (!ActiveAssignedObjectError.NO_ERROR.equals(active.getError())) {
            return converter.getAsString(null, null, active.getError());
        } else {
            return null;
        }
    }

    /**
     * Builds the containers for policies that are no longer assigned but still active on the device.
     */
    protected List<AssignedMacOsPolicyContainer> getAllRemoveStates(Map<String, ActiveAssignedObject> activeAssignedObjects,
            final Map<String, String> userDisplayName) {
        final List<AssignedMacOsPolicyContainer> returnList = new ArrayList<>();
        if (MapUtils.isNotEmpty(activeAssignedObjects)) {
            for (Map.Entry<String, ActiveAssignedObject> entry : activeAssignedObjects.entrySet()) {
                // Skipped are "currently applying" duplicates, entries with no active revision,
                // and active revisions that are not macOS policy revisions; only these last three
                // checks guard the cast below.
                if (entry.getKey().endsWith(" - currently applying") || entry.getValue().getActive() == null || !MacOsPolicyRevision.class
                        .isInstance(entry.getValue().getActive())) {
                    continue;
                }

                final MacOsPolicyRevision revision = MacOsPolicyRevision.class.cast(entry.getValue().getActive());
                final AssignedMacOsPolicyContainer container = new AssignedMacOsPolicyContainer();
                // With the policy no longer assigned, name, version and type come from the
                // revision still active on the device.
                container.setName(revision.getName());
                container.setId(entry.getValue().getId().getAssignedObjectId());
                container.setDescription(revision.getDescription());
                container.setVersion(revision.getVersion());
                container.setType(revision.getMacOsPolicyType());
                container.setState(macOsPolicyStateRemove);
                container.setUserName(userDisplayName.get(entry.getKey()));
                container.setError(this.determineErrorState(entry.getValue()));
                container.setManagedObjectId(revision.getManagedObjectId());
                returnList.add(container);
            }
        }
        return returnList;
    }

    @Override
    public void onLockDevice() {
        LOGGER_SUB.debug("onLockDevice()");
        // Opening the dialog always starts with an empty code so an earlier entry is not shown
        // again.
        showLockDeviceDialog = true;
        macOsLockCode = "";
    }

    @Override
    public String onLockDeviceConfirmed() {
        LOGGER_SUB.debug("onLockDeviceConfirmed()");

        // The right is checked again on confirm, because the request can arrive without the button
        // being shown.
        if (!checkLockDevice()) {
            LOGGER_SUB.warn("user does not have permission to lock device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        if (doesMacOsCodeMatch(macOsLockCode)) {
            // The dialog is closed before the call, so it stays closed even when creating the task
            // fails.
            showLockDeviceDialog = false;

            try {
                // The six-digit code is passed as the last argument; the two null arguments are
                // left unset for macOS.
                deviceService.lockDeviceNow(device.getDeviceId(), null, null, macOsLockCode);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER_SUB.error("could not create lock transition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            }
            // Success navigates to the tasks page, where the created lock task is listed.
            return requestTasksUrl();
        } else {
            // An invalid code keeps the dialog open and attaches the error message to the code
            // input field.
            Utilities.addErrorToComponent("showDeviceForm:macOsCodeInputLock", "inv_devices_mac_os_code_error", FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    protected boolean doesMacOsCodeMatch(String code) {
        // Accepts exactly six ASCII digits, e.g. "042917" passes, while "12345", "1234567" and
        // "12a456" fail; blank or null input fails before the regex runs.
        return StringUtils.isNotBlank(code) && code.matches("^[0-9]{6}$");
    }

    public void onCloseLockDeviceDialog() {
        LOGGER_SUB.debug("onCloseLockDeviceDialog()");
        macOsLockCode = "";
        showLockDeviceDialog = false;
    }

    @Override
    public void onWipeDevice() {
        LOGGER.debug("onWipeDevice");
        showWipeDeviceDialog = true;
        macOsWipeCode = "";
    }

    @Override
    public String onWipeDeviceConfirmed() {
        LOGGER.debug("onWipeDeviceConfirmed()");

        // As with locking, the wipe right is checked on confirm and a missing right rejects the
        // request and stays on the page.
        if (!checkWipeDevice()) {
            LOGGER.warn("user does not have permission to wipe device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        if (doesMacOsCodeMatch(macOsWipeCode)) {
            try {
                // The two false flags are passed as given; only the code is specific to macOS.
                deviceService.wipeDeviceNow(device.getDeviceId(), macOsWipeCode, false, false);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create wipe transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                // The finally block closes the dialog on both success and persistence failure,
                // unlike locking, which closes it before the call.
                showWipeDeviceDialog = false;
            }
            return requestTasksUrl();
        } else {
            // An invalid wipe code keeps the dialog open and marks the wipe code input.
            Utilities.addErrorToComponent("showDeviceForm:macOsCodeInputWipe", "inv_devices_mac_os_code_error", FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    public void onCloseWipeDeviceDialog() {
        LOGGER_SUB.debug("onCloseWipeDeviceDialog()");
        macOsWipeCode = "";
        showWipeDeviceDialog = false;
    }

    /**
     * Assigns the policy selected for the given type to this device only and returns the
     * policies-tab URL, or an empty string to stay on the page on failure.
     */
    protected String assignPolicy(MacOsPolicyType type) {
        if (!doesPolicyTypeMatches(type)) {
            LOGGER_SUB.warn("wrong macOS policy type");
            return "";
        }

        try {
            final Long selectedId;
            if (MacOsPolicyType.device.equals(type)) {
                // Long.valueOf needs the selected value to be a numeric id string.
                selectedId = Long.valueOf(devicePolicySelected);
            } else {
                selectedId = Long.valueOf(userPolicySelected);
            }
            final List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());
            // The service takes a list of device ids, so the single device id is wrapped in a
            // one-element list.
            deviceService.assignMacOsPolicyForDevices(ids, selectedId, false);
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not assign policy with id " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // Runs on success and on persistence failure, so the selection dialog is closed in
            // both cases.
            if (doesPolicyTypeMatches(type)) {
                onClosePolicySelectDialog();
            } else {
                onCloseDialog();
            }
        }

        // faces-redirect=true makes JSF issue a redirect, so the page reloads on the policies tab
        // with fresh device data including the new assignment.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "macosPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        // The success message is added before the redirect so it is shown on the reloaded page.
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return rub.buildUrl(); // retrigger rendering of form
    }

    protected boolean doesPolicyTypeMatches(MacOsPolicyType type) {
        // Only the device and user policy types are accepted; any other value, including null, is
        // rejected.
        return MacOsPolicyType.device.equals(type) || MacOsPolicyType.user.equals(type);
    }

    public void onAssignPolicy() {
        LOGGER_SUB.debug("onSelectPolicy()");
        // Opening the dialog reloads policies from the service on each call, so the choices
        // reflect the current set.
        loadMacOsPolicies();
    }

    public String onAssignPolicyConfirmed() {
        LOGGER_SUB.debug("onAssignPolicyConfirmed()");
        // Any selection type other than the device string, including null, is handled as a user
        // policy.
        if (String.valueOf(MacOsPolicyType.device).equals(policySelectionType)) {
            return assignPolicy(MacOsPolicyType.device);
        } else {
            return assignPolicy(MacOsPolicyType.user);
        }
    }

    protected void loadMacOsPolicies() {
        try {
            // The two type choices are offered even if one of the policy lists turns out empty.
            selectablePolicyTypes = new ArrayList<>();
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.device), Utilities.getLocalizedMessage("config_general_createDevicePolicy")));
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.user), Utilities.getLocalizedMessage("config_general_createUserPolicy")));

            final List<MacOsPolicy> tmpDevicePolicies = macOsPolicyService.listByType(Arrays.asList(MacOsPolicyType.device));
            final List<MacOsPolicy> tmpUserPolicies = macOsPolicyService.listByType(Arrays.asList(MacOsPolicyType.user));
            selectableDevicePolicies = new ArrayList<>(tmpDevicePolicies.size());
            selectableUserPolicies = new ArrayList<>(tmpUserPolicies.size());

            // With no policies of either type a warning is shown and the dialog is not opened; the
            // selectable lists stay empty.
            if (arePoliciesEmpty(tmpDevicePolicies, tmpUserPolicies)) {
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
                return;
            }

            // Each list is sorted with SelectItemComparator so the first entry, preselected below,
            // is the first one in that order.
            tmpDevicePolicies.forEach(policy -> selectableDevicePolicies.add(createSelectItemFromManagedObject(policy)));
            Collections.sort(selectableDevicePolicies, new SelectItemComparator());
            tmpUserPolicies.forEach(policy -> selectableUserPolicies.add(createSelectItemFromManagedObject(policy)));
            Collections.sort(selectableUserPolicies, new SelectItemComparator());

            if (CollectionUtils.isNotEmpty(selectableDevicePolicies)) {
                devicePolicySelected = String.valueOf(selectableDevicePolicies.get(0).getValue());
            }

            if (CollectionUtils.isNotEmpty(selectableUserPolicies)) {
                userPolicySelected = String.valueOf(selectableUserPolicies.get(0).getValue());
            }

            // Device is the default type when device policies exist; otherwise user, which is then
            // the only type with entries.
            if (CollectionUtils.isNotEmpty(selectableDevicePolicies)) {
                policySelectionType = String.valueOf(MacOsPolicyType.device);
            } else {
                policySelectionType = String.valueOf(MacOsPolicyType.user);
            }
            showSelectPolicyDialog = true;
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER_SUB.error("could not load macOS policies", e);

        }
    }

    protected boolean arePoliciesEmpty(List<MacOsPolicy> devicePolicies, List<MacOsPolicy> userPolicies) {
        // True only when both lists are null or empty; one non-empty list is enough to open the
        // dialog.
        return CollectionUtils.isEmpty(devicePolicies) && CollectionUtils.isEmpty(userPolicies);
    }

    public void onUnassignPolicy(AssignedMacOsPolicyContainer assignedPolicy) {
        LOGGER_SUB.debug("onUnassignPolicy()");
        // If no row has the given id, tmpContainer remains this fresh, empty container.
        tmpContainer = new AssignedMacOsPolicyContainer();

        // The row is looked up again by id in assignedMacOsPolicies, so the instance from the
        // current list is used rather than the argument.
        Optional<AssignedMacOsPolicyContainer> tmpAssignedPolicy = assignedMacOsPolicies.stream()
                .filter(obj -> obj.getId().equals(assignedPolicy.getId()))
                .findFirst();

        if (tmpAssignedPolicy.isPresent()) {
            tmpContainer = tmpAssignedPolicy.get();
        }

        showUnassignPolicyDialog = true;
    }

    public String onUnassignPolicyConfirmed() {
        LOGGER_SUB.debug("onRemoveDevicePolicy()");

        // The id is the row's assigned object id, taken from the active entry or from the
        // assignment itself.
        deviceService.unassignPolicy(device.getDeviceId(), tmpContainer.getId());
        tmpContainer = null;
        onCloseUnassignDialog();

        // Same redirect as after assigning, so the policies tab is rebuilt and the unassigned
        // policy shows its remove state or disappears.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();

        rub.addParameter("tab", "macosPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl(); // retrigger rendering of form
    }

    public void onCloseUnassignDialog() {
        LOGGER_SUB.debug("onCloseRemoveDialog()");
        showUnassignPolicyDialog = false;
    }

    public void onClosePolicySelectDialog() {
        LOGGER.debug("onClosePolicySelectDialog()");
        showSelectPolicyDialog = false;
    }

    public boolean checkAssignPolicy() {
        // Assigning needs the macOS policy right and no active edit mode; a customer locked for
        // migration blocks it unless the system runs as the central UI.
        return deviceSecurityContext.hasAssignMacOsPolicyRight() && !editMode && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    @Override
    public String getDevicePropertyValueToShow(String propertyKey, String propertyValue) {

        // The superclass value is the default and is what is returned if decryption fails.
        String propertyValueForShow = super.getDevicePropertyValueToShow(propertyKey, propertyValue);

        // Only the wipe and unlock passcode properties are stored encrypted; they are decrypted
        // with a key derived for the device's customer.
        if ("Wipe passcode".equals(propertyKey) || "Unlock passcode".equals(propertyKey)) {
            byte[] aesKey = null;
            try {

                aesKey = mdmSystemConfig.generateCustomerSpecificKey(device.getCustomer().getCustomerId());
                // The decrypted bytes are read as UTF-8 to get the passcode text.
                propertyValueForShow = new String(AES.decodeAndDecrypt(propertyValue, aesKey), StandardCharsets.UTF_8);
            } catch (DecryptionException e) {
                // The random id appears both in the log line and in the fired error event, so the
                // two can be matched.
                final String errid = UUID.randomUUID().toString();
                final String msg = "could not dencrypt message for customer " + device.getCustomer();
                LOGGER_SUB.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
                LOGGER_SUB.debug("Stacktrace of caught error", e);
                errorEvents.fire(new ErrorEvent(e, new Date(), sessionInfo.getLoggedInCustomerName(), sessionInfo.getLoggedInUserName(), null, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.OTHER, errid));

                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } finally {
                // The key bytes are cleared in finally so the key does not stay in memory after
                // success or failure.
                CommonUtilities.clearByteArrays(new byte[][]{aesKey});
            }
        }

        return propertyValueForShow;
    }

    /**
     * Check if the 'Installed apps' tab could be shown for this device.
     *
     * @return <code>true</code> if the 'Installed apps' tab could be shown.
     */
    public boolean checkShowInstalledAppsTab() {
        // All three conditions must hold: the apps show right, a managed device, and the tab's
        // visibility check.
        return deviceSecurityContext.hasAppsShowRight() && isDeviceManaged() && checkInstalledAppsVisibilityTab();
    }

    /**
     * For UI if there is no PolicySelectItem for select, disable the confirmation dialog
     *
     * @return Boolean for disable attribute of Button
     */
    public boolean isAssignPolicyConfirmButtonDisabled() {
        // Example: type "device" selected with no device policies gives true; type "device" with
        // two device policies gives false even if the user list is empty.
        return (CollectionUtils.isEmpty(selectableDevicePolicies) && String.valueOf(MacOsPolicyType.device).equals(policySelectionType))
                || (CollectionUtils.isEmpty(selectableUserPolicies) && String.valueOf(MacOsPolicyType.user).equals(policySelectionType));
    }

    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        /* Do not show KBA information */
        return false;
    }

    public List<InstalledProfile> getInstalledMdmProfiles() {
        return installedMdmProfiles;
    }

    public boolean isShowLockDeviceDialog() {
        return showLockDeviceDialog;
    }

    public List<InstalledProfile> getFilteredInstalledMdmProfiles() {
        return filteredInstalledMdmProfiles;
    }

    public void setFilteredInstalledMdmProfiles(List<InstalledProfile> filteredInstalledMdmProfiles) {
        this.filteredInstalledMdmProfiles = filteredInstalledMdmProfiles;
    }

    public List<InstalledApp> getFilteredInstalledMacOsApps() {
        return filteredInstalledMacOsApps;
    }

    public void setFilteredInstalledMacOsApps(List<InstalledApp> filteredInstalledMacOsApps) {
        this.filteredInstalledMacOsApps = filteredInstalledMacOsApps;
    }

    public List<InstalledApp> getInstalledMacOsApps() {
        return installedMacOsApps;
    }

    public void setInstalledMacOsApps(List<InstalledApp> installedMacOsApps) {
        this.installedMacOsApps = installedMacOsApps;
    }

    public void setInstalledMdmProfiles(List<InstalledProfile> installedMdmProfiles) {
        this.installedMdmProfiles = installedMdmProfiles;
    }

    public void setShowLockDeviceDialog(boolean showLockDeviceDialog) {
        this.showLockDeviceDialog = showLockDeviceDialog;
    }

    public String getMacOsLockCode() {
        return macOsLockCode;
    }

    public void setMacOsLockCode(String macOslockCode) {
        this.macOsLockCode = macOslockCode;
    }

    public String getMacOsWipeCode() {
        return macOsWipeCode;
    }

    public void setMacOsWipeCode(String macOsWipeCode) {
        this.macOsWipeCode = macOsWipeCode;
    }

    public boolean isShowWipeDeviceDialog() {
        return showWipeDeviceDialog;
    }

    public void setShowWipeDeviceDialog(boolean showWipeDeviceDialog) {
        this.showWipeDeviceDialog = showWipeDeviceDialog;
    }

    public boolean isShowInstalledMacOsProfile() {
        return showInstalledMacOsProfile;
    }

    public void setShowInstalledMacOsProfile(boolean showInstalledMacOsProfile) {
        this.showInstalledMacOsProfile = showInstalledMacOsProfile;
    }

    public InstalledProfile getTmpInstalledProfile() {
        return tmpInstalledProfile;
    }

    public void setTmpInstalledProfile(InstalledProfile tmpInstalledProfile) {
        this.tmpInstalledProfile = tmpInstalledProfile;
    }

    public MacOsPolicyService getMacOsPolicyService() {
        return macOsPolicyService;
    }

    public void setMacOsPolicyService(MacOsPolicyService macOsPolicyService) {
        this.macOsPolicyService = macOsPolicyService;
    }

    public String getMacOsPolicyStateApplied() {
        return macOsPolicyStateApplied;
    }

    public void setMacOsPolicyStateApplied(String macOsPolicyStateApplied) {
        this.macOsPolicyStateApplied = macOsPolicyStateApplied;
    }

    public String getMacOsPolicyStateApplying() {
        return macOsPolicyStateApplying;
    }

    public void setMacOsPolicyStateApplying(String macOsPolicyStateApplying) {
        this.macOsPolicyStateApplying = macOsPolicyStateApplying;
    }

    public String getMacOsPolicyStateUpdate() {
        return macOsPolicyStateUpdate;
    }

    public void setMacOsPolicyStateUpdate(String macOsPolicyStateUpdate) {
        this.macOsPolicyStateUpdate = macOsPolicyStateUpdate;
    }

    public String getMacOsPolicyStateRemove() {
        return macOsPolicyStateRemove;
    }

    public void setMacOsPolicyStateRemove(String macOsPolicyStateRemove) {
        this.macOsPolicyStateRemove = macOsPolicyStateRemove;
    }

    public boolean isShowSelectPolicyDialog() {
        return showSelectPolicyDialog;
    }

    public void setShowSelectPolicyDialog(boolean showSelectPolicyDialog) {
        this.showSelectPolicyDialog = showSelectPolicyDialog;
    }

    public List<AssignedMacOsPolicyContainer> getAssignedMacOsPolicies() {
        return assignedMacOsPolicies;
    }

    public void setAssignedMacOsPolicies(List<AssignedMacOsPolicyContainer> assignedMacOsPolicies) {
        this.assignedMacOsPolicies = assignedMacOsPolicies;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    public String getPolicySelectionType() {
        return policySelectionType;
    }

    public void setPolicySelectionType(String policySelectionType) {
        this.policySelectionType = policySelectionType;
    }

    public List<SelectItem> getSelectableDevicePolicies() {
        return selectableDevicePolicies;
    }

    public void setSelectableDevicePolicies(List<SelectItem> selectableDevicePolicies) {
        this.selectableDevicePolicies = selectableDevicePolicies;
    }

    public List<SelectItem> getSelectableUserPolicies() {
        return selectableUserPolicies;
    }

    public void setSelectableUserPolicies(List<SelectItem> selectableUserPolicies) {
        this.selectableUserPolicies = selectableUserPolicies;
    }

    public String getDevicePolicySelected() {
        return devicePolicySelected;
    }

    public void setDevicePolicySelected(String devicePolicySelected) {
        this.devicePolicySelected = devicePolicySelected;
    }

    public String getUserPolicySelected() {
        return userPolicySelected;
    }

    public void setUserPolicySelected(String userPolicySelected) {
        this.userPolicySelected = userPolicySelected;
    }

    public boolean isShowUnassignPolicyDialog() {
        return showUnassignPolicyDialog;
    }

    public void setShowUnassignPolicyDialog(boolean showUnassignPolicyDialog) {
        this.showUnassignPolicyDialog = showUnassignPolicyDialog;
    }

    public AssignedMacOsPolicyContainer getTmpContainer() {
        return tmpContainer;
    }

    public void setTmpContainer(AssignedMacOsPolicyContainer tmpContainer) {
        this.tmpContainer = tmpContainer;
    }

    @Override
    public String getPageByPolicyType() {
        // The same policy container page is returned for every policy type.
        return "/content/profiles/macos/showPolicyContainer.xhtml?faces-redirect=true";
    }

    public boolean isShowInstallAppDialog() {
        return showInstallAppDialog;
    }

    public void setShowInstallAppDialog(boolean showInstallAppDialog) {
        this.showInstallAppDialog = showInstallAppDialog;
    }

    public boolean isShowUnassignVppAppDialog() {
        return showUnassignVppAppDialog;
    }

    public void setShowUnassignVppAppDialog(boolean showassignVppAppDialog) {
        this.showUnassignVppAppDialog = showassignVppAppDialog;
    }

    public App getSelectedVppApp() {
        return selectedVppApp;
    }

    public void setSelectedVppApp(App selectedVppApp) {
        this.selectedVppApp = selectedVppApp;
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

}

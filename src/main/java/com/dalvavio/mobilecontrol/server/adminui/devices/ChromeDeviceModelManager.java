/*
 * Backs the JSF page for a single Chrome device: it shows the device's assigned Chrome security
 * policies with a derived state per row, lists its installed apps, and runs the dialogs that
 * assign a policy or enroll the device. It extends AbstractDeviceModelManager and fills in its
 * platform hooks: the OS check, device creation, URL builder, tab calculator and per-platform
 * initialisation. The per-platform initialisation loads the localized state labels first and then
 * rebuilds assignedPolicies and installedApps from the inherited device field. Policy assignment
 * takes two calls: onAssignPolicy fills the selection list and opens the dialog, and
 * onAssignPolicyConfirmed reads policySelectedItem, assigns, closes the dialog and returns a
 * redirect URL.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedComponentTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedObjectErrorToString;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.ChromeDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

@Named("chromeDeviceModelManager")
@ViewScoped
public class ChromeDeviceModelManager extends AbstractDeviceModelManager {

    private static final long serialVersionUID = -5390166352150479441L;

    /**
     * A separate logger for this subclass; some methods here still log through the inherited
     * LOGGER.
     */
    private static final Logger LOGGER_SUB = Logger.getLogger(
            ChromeDeviceModelManager.class);

    @Inject
    protected ChromePolicyService chromePolicyService;

    /**
     * Localized state labels, each appended after a "<type>: " prefix to form a row's state text;
     * they stay null until initializePlatformSpecificDeviceInformation runs.
     */
    protected String policyStateApplied;
    protected String policyStateApplying;
    protected String policyStateUpdate;
    protected String policyStateRemove;
    /**
     * Managed object id of the chosen policy, kept as the string value of the select item; it is
     * preselected to the first sorted item and checked to be numeric before use.
     */
    protected String policySelectedItem;
    /**
     * Drives whether the policy selection dialog is shown; loadPolicies sets it, and
     * onClosePolicySelectDialog clears it after every confirm attempt.
     */
    protected boolean showSelectPolicyDialog = false;

    /**
     * Rows of the assigned-policies table, replaced each time refreshAssignedChromePolicies passes
     * its null check.
     */
    protected List<AssignedProfileContainer> assignedPolicies;

    /**
     * Chrome security policies offered in the assign dialog, also exposed under the
     * getSelectableSmsecPolicies accessor pair.
     */
    protected List<SelectItem> selectablePolicies;
    protected List<InstalledApp> installedApps;
    /**
     * Only read and written through its accessors in this class.
     */
    protected List<InstalledApp> filteredInstalledApps;

    public void onAssignPolicy() {
        LOGGER_SUB.debug("onAssignPolicy()");
        // Opening the dialog depends on loadPolicies finding at least one security policy;
        // otherwise a warning is shown instead.
        loadPolicies();
    }

    public String onAssignPolicyConfirmed() {
        LOGGER_SUB.debug("onAssignPolicyConfirmed()");
        try {
            // A missing or non-numeric selection returns an empty outcome without assigning
            // anything, and the finally block still closes the dialog.
            if (!NumberUtils.isCreatable(policySelectedItem)) {
                return StringUtils.EMPTY;
            }
            Long selectedId = Long.valueOf(policySelectedItem);
            List<Long> ids = new ArrayList<>();

            // The service assigns to a list of devices, so this device's id is wrapped in a
            // one-element list.
            ids.add(device.getDeviceId());
            deviceService.assignChromePolicyForDevices(ids, selectedId, isDeviceManaged());

            // The security extension is only triggered for managed devices, matching the managed
            // flag passed to the assignment.
            if (isDeviceManaged()) {
                deviceService.triggerChromeSecurityExtension(device);
            }
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not assign policy with id" + policySelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return StringUtils.EMPTY;
        } finally {
            // Runs on success, on the early empty return and on a persistence failure, so the
            // dialog never stays open after a confirm.
            onClosePolicySelectDialog();
        }

        // Builds the redirect back to this device page on the policies tab, for example
        // tab=chromePolicies and id=42 for device 42, keeping redirectToReferer when it is set.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "chromePolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        return rub.buildUrl();
    }

    public void onClosePolicySelectDialog() {
        LOGGER.debug("onClosePolicySelectDialog()");
        showSelectPolicyDialog = false;
    }

    @Override
    public void onEnrollDeviceNow() {
        LOGGER.debug("onEnrollDeviceNow()");

        // Enrollment requires at least one Chrome security policy; with none, only a warning is
        // shown and the enrollment dialog flag is cleared.
        List<ChromePolicy> tmpPolicies = chromePolicyService.listByType(Arrays.asList(ChromePolicyType.CHROME_SECURITY));

        if (!tmpPolicies.isEmpty()) {

            dialogSelectableItems = new ArrayList<>(tmpPolicies.size());
            for (ChromePolicy tmpPolicy : tmpPolicies) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(tmpPolicy));
            }

            // Items are sorted before taking index 0, so the preselection is the first item in
            // SelectItemComparator order.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            // The cast requires the select item value to be a String, whereas loadPolicies uses
            // toString on the same kind of item.
            dialogSelectedItem = (String) dialogSelectableItems.get(0).getValue();

            showEnrollmentChrome = true;
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_enroll_chrome");
            // The dialog's close and confirm handlers are given by method name as strings in the
            // inherited dialog fields.
            dialogCloseMethod = "onCloseDialog";
            dialogConfirmMethod = "onEnrollDeviceNowConfirmed";
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_enroll_chrome_confirm");
        } else {
            showEnrollmentChrome = false;
            facesContextService.addGlobalMessageToContext("inv_devices_enroll_chrome_required_policy",
                    FacesMessage.SEVERITY_WARN);
        }
    }

    protected void loadPolicies() {
        try {
            // When the list is empty, selectablePolicies and policySelectedItem keep whatever
            // values they had before.
            List<ChromePolicy> tmpPolicies = chromePolicyService.listByType(Arrays.asList(ChromePolicyType.CHROME_SECURITY));

            if (CollectionUtils.isNotEmpty(tmpPolicies)) {
                selectablePolicies = new ArrayList<>(tmpPolicies.size());
                tmpPolicies.forEach(prof -> selectablePolicies.add(createSelectItemFromManagedObject(prof)));
                Collections.sort(selectablePolicies, new SelectItemComparator());
                policySelectedItem = selectablePolicies.get(0).getValue().toString();
            }

            if (CollectionUtils.isEmpty(tmpPolicies)) {
                showSelectPolicyDialog = false;
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
            } else {
                showSelectPolicyDialog = true;
            }
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER_SUB.error("could not load Chrome policies", e);
        }
    }

    @Override
    protected boolean checkViewOsMatch() {
        // The page accepts only devices whose OS reports the Chrome platform.
        return device.getOs().isChromePlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        return userBean.isPlatformChromeActive() && deviceSecurityContext.hasCreateRight();
    }

    @Override
    public String getPageByPolicyType() {
        // Returns the same security policy container page with faces-redirect for every policy
        // type.
        return "/content/profiles/chrome/security/showSecurityPolicyContainer.xhtml?faces-redirect=true";
    }

    @Override
    protected Device createNewDevicePlatformSpecific() {
        // New devices are created on the Chrome platform under the session's current customer.
        return deviceService.create(OsPlatform.chrome, sessionInfo.getCurrentCustomerId());
    }

    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        LOGGER_SUB.debug("initializePlatformSpecificDeviceInformation()");

        //Policies
        this.policyStateApplied = facesContextService.getLocalizedMessage("config_chrome_policy_state_applied");
        this.policyStateApplying = facesContextService.getLocalizedMessage("config_chrome_policy_state_applying");
        this.policyStateUpdate = facesContextService.getLocalizedMessage("config_chrome_policy_state_update");
        this.policyStateRemove = facesContextService.getLocalizedMessage("config_chrome_policy_state_remove");
        // Must run after the four labels are loaded, because the rows concatenate them; in the
        // reverse order a state would read "<prefix>: null".
        refreshAssignedChromePolicies();
        //Apps
        refreshInstalledApps();
    }

    @Override
    protected void refreshPhoneNumberToShow() {
        // n.a. for Chrome
    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        return new RequestUrlBuilder("/content/devices/showDevice/chromeDevice.xhtml");
    }

    @Override
    protected TabCalculator<?> getTabCalcutator() {
        // Ties the tab view component id to the ChromeDeviceTab type for resolving the active tab.
        return new TabCalculator<>("showDeviceForm:deviceModelTabView", ChromeDeviceTab.class);
    }

    public boolean checkPoliciesTab() {
        return deviceSecurityContext.hasShowAndroidPoliciesRight();
    }

    /**
     * Assignment needs the Chrome policy right, is hidden while editing, and is blocked for
     * customers locked for migration unless the central UI is running.
     */
    public boolean checkAssignPolicy() {
        return deviceSecurityContext.hasAssignChromePolicyRight() && !editMode &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    protected void refreshAssignedChromePolicies() {
        // With no assigned objects the list is not rebuilt, so assignedPolicies keeps its previous
        // value, which may be null.
        if (device.getAssignedObjects() == null) {
            return;
        }
        // Must be set before any addAssignedObjectContainer call, since that method appends to
        // this list.
        assignedPolicies = new ArrayList<>();

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Only Chrome policy assignments become rows; every other managed object type is
            // skipped.
            if (!ManagedObjectType.chromePolicy.equals(assignedObject.getManagedObjectType())) {
                continue;
            }

            // A null assigned object means the policy was removed; a row is added for each
            // non-empty active entry still reported, each marked with the remove state.
            if (assignedObject.getAssigned() == null) {
                // This is a chrome security policy which has been removed. Check if there is an active assigned
                // object of type "chrome security policy":
                for (Map.Entry<String, ActiveAssignedObject> entry : assignedObject.getActiveAssignedObjects().entrySet()) {
                    if (entry.getValue() == null || entry.getValue().getActive() == null) {
                        continue;
                    }
                    AssignedProfileContainer container = new AssignedProfileContainer();
                    String state;
                    ActiveAssignedComponentTypeToString tmp = new ActiveAssignedComponentTypeToString();
                    // The prefix is converted from the map key alone, with no faces context or
                    // component, followed by ": ".
                    String statePrefix = tmp.getAsString(null, null, entry.getKey()) + ": ";
                    state = statePrefix + policyStateRemove;
                    String name = entry.getValue().getActive().getName();
                    String description = entry.getValue().getActive().getDescription();
                    String version = entry.getValue().getActive().getVersion();
                    Long managedObjectId = entry.getValue().getActive().getManagedObjectId();
                    ActiveAssignedObjectError error = entry.getValue().getError();

                    addAssignedObjectContainer(container, state, name, description, version, managedObjectId, error);
                }
                // at this point the Chrome policy which has been removed is handled
                continue;
            }

            // handle chrome policy types:
            ChromePolicy chromePolicy = (ChromePolicy) assignedObject.getAssigned();

            if (ChromePolicyType.CHROME_SECURITY.equals(chromePolicy.getChromePolicyType())) {
                // The active object for an assigned security policy is looked up under this exact
                // map key; null means nothing is active yet.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get("chrome security policy");
                AssignedProfileContainer container = new AssignedProfileContainer();
                String state;
                String statePrefix = facesContextService.getLocalizedMessage("general_managementtype_chrome_security") + ": ";
                // Defaults to applied. A device that is not managed shows the inherited
                // not-managed text. A managed device with an active object whose checksum differs
                // shows update. A managed device without an active object shows applying.
                state = statePrefix + policyStateApplied;

                if (!ManagedState.managed.equals(device.getManagedState())) {
                    state = statePrefix + profileStateAppNotManaged;
                } else if (activeAssignedObject != null && activeAssignedObject.getActive() != null) {
                    if (!chromePolicy.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                        state = statePrefix + policyStateUpdate;
                    }
                } else {
                    state = statePrefix + policyStateApplying;
                }

                String name = assignedObject.getAssigned().getName();
                String description = assignedObject.getAssigned().getDescription();
                String version = assignedObject.getAssigned().getVersion();
                Long managedObjectId = assignedObject.getAssigned().getManagedObjectId();
                // Without an active object the error is null; null does not equal NO_ERROR, so it
                // is passed to the converter in addAssignedObjectContainer.
                ActiveAssignedObjectError error = activeAssignedObject != null ? activeAssignedObject.getError() : null;

                addAssignedObjectContainer(container, state, name, description, version, managedObjectId, error);

            } else {
                // Other Chrome policy types are logged and produce no row.
                LOGGER_SUB.error("Unmapped chrome policy type " + chromePolicy.getChromePolicyType().toString());
            }

        }

    }

    /**
     * Fills one table row and appends it to assignedPolicies; every row is typed as a Chrome
     * security policy, removed ones included.
     */
    void addAssignedObjectContainer(AssignedProfileContainer container, String state, String name, String description,
                                    String version, Long managedObjectId, ActiveAssignedObjectError error) {
        container.setName(name);
        container.setDescription(description);
        container.setVersion(version);
        container.setState(state);
        container.setManagedObjectId(managedObjectId);
        container.setChromePolicyType(ChromePolicyType.CHROME_SECURITY);
        ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();

        // Only a real error gets text; NO_ERROR clears the row's error so the table shows none.
        if (!ActiveAssignedObjectError.NO_ERROR.equals(error)) {
            container.setError(converter.getAsString(null, null, error));
        } else {
            container.setError(null);
        }

        assignedPolicies.add(container);
    }

    void refreshInstalledApps() {
        LOGGER_SUB.debug("refreshInstalledAndroidApps()");
        try {
            // Only apps with status "store" or "nonstore" are listed; on failure installedApps
            // keeps its previous value and a generic error is shown.
            List<String> statusList = Arrays.asList("store", "nonstore");
            installedApps = deviceService.listInstalledAppsByDeviceAndStatusList(device.getDeviceId(), statusList);
        } catch (Exception ofe) {
            LOGGER_SUB.error("could not get list of installed apps for device " + device, ofe);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public boolean renderPolicyNameAsLink(AssignedProfileContainer policy) {
        boolean renderLink = false;
        // Rows without a managed object id show the name as plain text.
        if (policy.getManagedObjectId() != null) {
            renderLink = true;
        }
        return renderLink;
    }

    @Override
    public boolean checkModifyNacState() {
        // Modifying is off on customers locked for migration unless running in the central UI.
        return deviceSecurityContext.hasUpdateNacStateRight() && nacAvailable &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    //----------------------------
    // Methods for enrolment
    //----------------------------

    public String showEnrollDalvavioContainerOnlyDialog() {
        // Returns a client-side PrimeFaces call that opens the enrollment select dialog when at
        // least one Chrome security policy exists, otherwise an empty script.
        return CollectionUtils.isNotEmpty(chromePolicyService.listByType(Arrays.asList(ChromePolicyType.CHROME_SECURITY))) ?
                "PF('confirmEnrollmentSelectDialogWidgetVar').show();" : StringUtils.EMPTY;
    }

    // ------------------------------
    // Setter and Getter
    // ------------------------------

    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        // Always false for this platform.
        return false;
    }

    public ChromePolicyService getChromePolicyService() {
        return chromePolicyService;
    }

    public String getPolicyStateApplied() {
        return policyStateApplied;
    }

    public void setPolicyStateApplied(String policyStateApplied) {
        this.policyStateApplied = policyStateApplied;
    }

    public String getPolicyStateApplying() {
        return policyStateApplying;
    }

    public void setPolicyStateApplying(String policyStateApplying) {
        this.policyStateApplying = policyStateApplying;
    }

    public String getPolicyStateUpdate() {
        return policyStateUpdate;
    }

    public void setPolicyStateUpdate(String policyStateUpdate) {
        this.policyStateUpdate = policyStateUpdate;
    }

    public String getPolicyStateRemove() {
        return policyStateRemove;
    }

    public void setPolicyStateRemove(String policyStateRemove) {
        this.policyStateRemove = policyStateRemove;
    }

    public String getPolicySelectedItem() {
        return policySelectedItem;
    }

    public void setPolicySelectedItem(String policySelectedItem) {
        this.policySelectedItem = policySelectedItem;
    }

    public List<AssignedProfileContainer> getAssignedPolicies() {
        return assignedPolicies;
    }

    public void setAssignedPolicies(List<AssignedProfileContainer> assignedPolicies) {
        this.assignedPolicies = assignedPolicies;
    }

    /**
     * Same list as getSelectablePolicies, under a second accessor name.
     */
    public List<SelectItem> getSelectableSmsecPolicies() {
        return selectablePolicies;
    }

    public void setSelectableSmsecPolicies(List<SelectItem> selectableSmsecPolicies) {
        this.selectablePolicies = selectableSmsecPolicies;
    }

    public List<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<InstalledApp> installedApps) {
        this.installedApps = installedApps;
    }

    public List<InstalledApp> getFilteredInstalledApps() {
        return filteredInstalledApps;
    }

    public void setFilteredInstalledApps(List<InstalledApp> filteredInstalledApps) {
        this.filteredInstalledApps = filteredInstalledApps;
    }

    public boolean isShowSelectPolicyDialog() {
        return showSelectPolicyDialog;
    }

    public List<SelectItem> getSelectablePolicies() {
        return selectablePolicies;
    }


}

/*
 * Backs the Android IoT device page in a view-scoped JSF bean, filling the platform hooks of the
 * shared device manager. On initialisation it loads localised state labels, then builds the list
 * of assigned IoT policies, each with a state and an error text. It then loads the user and system
 * apps installed on the device. Assigning a policy takes two calls: onAssignAndroidIotPolicy fills
 * the inherited dialog fields, and onAssignAndroidIotPolicyConfirmed reads the chosen id, checks
 * permission, assigns and closes the dialog. The confirm step then returns a redirect to the
 * policies tab.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedObjectErrorToString;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.AndroidIotDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidiotpolicy.AndroidIotPolicyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("androidIotDeviceModelManager")
@ViewScoped
public class AndroidIotDeviceModelManager extends AbstractDeviceModelManager {

    private static final long serialVersionUID = -5745529408942969082L;

    private static final Logger LOGGER_SUB = Logger.getLogger(AndroidIotDeviceModelManager.class);

    /**
     * One converter is shared by all instances and is always called with a null context and
     * component.
     */
    private static final ActiveAssignedObjectErrorToString activeAssignedObjectErrorToStringConverter =
            new ActiveAssignedObjectErrorToString();

    @Inject
    protected AndroidIotPolicyService androidIotPolicyService;

    /**
     * # Assigned Objects #
     */

    protected List<AssignedProfileContainer> assignedAndroidIotPolicies;

    /**
     * # Apps #
     */

    protected List<InstalledApp> installedAppsByUser;
    /**
     * The filtered lists are only read and written through their setters and getters in this
     * class.
     */
    protected List<InstalledApp> filteredInstalledAppsByUser;

    protected List<InstalledApp> installedSystemApps;
    protected List<InstalledApp> filteredInstalledSystemApps;

    /**
     * # Android Policy assigned object # ACTIVE ASIGNED OBJECTS provide the state
     */
    protected String androidProfileStateApplied;
    protected String androidProfileStateApplying;
    protected String androidProfileStateUpdate;
    protected String androidProfileStateRemove;
    protected String androidProfileStateNotManaged;

    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        LOGGER_SUB.debug("initializePlatformSpecificDeviceInformation()");

        // The labels must be loaded before refreshAssignedAndroidIotProfiles runs, because it
        // copies them into each container as the state text.
        androidProfileStateNotManaged = facesContextService.getLocalizedMessage("config_android_iot_policy_state_nopolicyreceived");
        androidProfileStateApplied = facesContextService.getLocalizedMessage("config_android_iot_policy_state_applied");
        androidProfileStateApplying = facesContextService.getLocalizedMessage("config_android_iot_policy_state_applying");
        androidProfileStateUpdate = facesContextService.getLocalizedMessage("config_android_iot_policy_state_update");
        androidProfileStateRemove = facesContextService.getLocalizedMessage("config_android_iot_policy_state_remove");

        refreshAssignedAndroidIotProfiles();
        refreshInstalledAndroidIotApps();
        refreshInstalledAndroidIotSystemApps();
    }

    /**
     * Rebuilds the policy list from the device's assigned objects on each call. If the device has
     * no assigned objects it returns at once, leaving the list as it was, which is null on a first
     * call.
     */
    protected void refreshAssignedAndroidIotProfiles() {
        if(device.getAssignedObjects() == null){
            return;
        }

        assignedAndroidIotPolicies = new ArrayList<>();

        for(AssignedObject assignedObject : device.getAssignedObjects()){

            // Only assignments of the Android IoT policy type are turned into rows.
            if(!ManagedObjectType.androidIotPolicy.equals(assignedObject.getManagedObjectType())){
                continue;
            }

            // With nothing assigned, any active copy still stored under the key "android iot
            // policy" becomes a row in the remove state, described by that active copy's name,
            // version and id.
            if(assignedObject.getAssigned() == null){
                List<AssignedProfileContainer> tmpPolicies = assignedObject.getActiveAssignedObjects().entrySet().stream()
                                                                           .filter(entry -> "android iot policy".equals(entry.getKey())
                                                                                                    && entry.getValue() != null
                                                                                                    && entry.getValue().getActive() != null)
                                                                           .map(entry -> generateAssignedProfileContainer(
                                                                                   entry.getValue().getActive().getName(),
                                                                                   entry.getValue().getActive().getDescription(),
                                                                                   entry.getValue().getActive().getVersion(),
                                                                                   androidProfileStateRemove,
                                                                                   entry.getValue().getActive().getManagedObjectId(),
                                                                                   entry.getValue().getError()))
                                                                           .collect(Collectors.toList());
                assignedAndroidIotPolicies.addAll(tmpPolicies);
            }else{

                // The cast expects every assignment of this type to hold an AndroidIotPolicy; any
                // other object would throw ClassCastException.
                AndroidIotPolicy androidIotPolicy = ((AndroidIotPolicy) assignedObject.getAssigned());
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects()
                                                                     .get("android iot policy");

                // When no active entry exists there is no error to report, so NO_ERROR is used.
                ActiveAssignedObjectError error = activeAssignedObject != null ?
                        activeAssignedObject.getError() :
                        ActiveAssignedObjectError.NO_ERROR;

                // A device not enrolled gets the not-managed state. An active copy whose checksum
                // differs from the assigned one gets update, and a matching checksum gets applied.
                // An enrolled device with no active copy yet gets applying.
                String state = androidProfileStateApplied;

                if(!DeviceUtils.isSmcEnrolledSomehow(device)){
                    state = androidProfileStateNotManaged;
                }else if(activeAssignedObject != null && activeAssignedObject.getActive() != null){
                    // The assigned policy's checksum is dereferenced here, so it must be non-null
                    // whenever an active copy exists.
                    if (!androidIotPolicy.getChecksum().equals(activeAssignedObject.getActive().getChecksum()) ) {
                        state = androidProfileStateUpdate;
                    } else {
                        state = androidProfileStateApplied;
                    }
                } else{
                    state = androidProfileStateApplying;
                }

                AssignedProfileContainer container = generateAssignedProfileContainer(assignedObject.getAssigned().getName(),
                        assignedObject.getAssigned().getDescription(),
                        assignedObject.getAssigned().getVersion(),
                        state,
                        assignedObject.getAssigned().getManagedObjectId(),
                        error);

                            assignedAndroidIotPolicies.add(container);

            }
        }
    }

    /**
     * Any error other than NO_ERROR is turned into display text by the shared converter; NO_ERROR
     * leaves the container's error null.
     */
    protected AssignedProfileContainer generateAssignedProfileContainer(String name, String description, String version, String state, Long managedObjectId, ActiveAssignedObjectError error) {
        AssignedProfileContainer container = new AssignedProfileContainer();
        container.setName(name);
        container.setDescription(description);
        container.setVersion(version);
        container.setState(state);
        container.setManagedObjectId(managedObjectId);

        if(!ActiveAssignedObjectError.NO_ERROR.equals(error)){
            container.setError(activeAssignedObjectErrorToStringConverter.getAsString(null, null, error));
        }else{
            container.setError(null);
        }

        return container;
    }

    @Override
    protected void refreshPhoneNumberToShow() {
        // nothing to refresh for this platform
    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        // Base page for this platform; the confirm handler adds tab, id and redirect parameters to
        // it.
        return new RequestUrlBuilder("/content/devices/showDevice/androidIotDevice.xhtml");
    }

    /**
     * The policies tab shows only when the user has the show right and the customer has SMC
     * available; both must hold.
     */
    public boolean checkAndroidIotPoliciesTab() {
        boolean assignedObjectTabAvailable = deviceSecurityContext.hasShowAndroidIotPoliciesRight();
        assignedObjectTabAvailable &= CustomerUtils.isSmcAvailable(customer);
        return assignedObjectTabAvailable;
    }

    /**
     * Assigning is offered only with the assign right, SMC available to the user, and the page not
     * in edit mode.
     */
    public boolean checkAssignAndroidIotPolicy() {
        boolean assignObjectRendered = deviceSecurityContext.hasAssignAndroidIotPoliciesRight();
        assignObjectRendered &= userBean.isSmcAvailable() && !editMode;
        return assignObjectRendered;
    }

    /**
     * #########
     * # Apps ##
     * #########
     */

        protected void refreshInstalledAndroidIotApps() {

            LOGGER_SUB.debug("refreshInstalledAndroidIotApps()");

            try {
                // The status "installed" selects user apps, and the next method uses "system". On
                // failure the field keeps its earlier value and a generic error message is shown.
                installedAppsByUser = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "installed");
            } catch (Exception ofe) {
                LOGGER_SUB.error("could not get list of installed apps for device " + device, ofe);
                facesContextService.displayErrorOccuredMessage();
            }
        }

        protected void refreshInstalledAndroidIotSystemApps() {

            LOGGER_SUB.debug("refreshInstalledAndroidIotSystemApps()");

            try {
                installedSystemApps = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "system");

            } catch (Exception e) {
                LOGGER_SUB.error("could not get list of system apps for device " + device, e);
                facesContextService.displayErrorOccuredMessage();
            }
        }

    @Override
    protected Device createNewDevicePlatformSpecific() {
        LOGGER_SUB.debug("create new android iot device");
        // The new device belongs to the customer of the current session.
        return deviceService.create(OsPlatform.androidiot, sessionInfo.getCurrentCustomerId());
    }

    /**
     * Lists every policy as a select item, sorts the items and preselects the first one before
     * opening the dialog. With no policies a warning is shown and the dialog stays closed. Any
     * exception shows a generic error instead.
     */
    public void onAssignAndroidIotPolicy() {
        LOGGER_SUB.debug("onAssignAndroidIotPolicy()");
        try {
            List<AndroidIotPolicy> tmpProfiles = androidIotPolicyService.list();
            dialogSelectableItems = tmpProfiles.stream().map( policy -> createSelectItemFromManagedObject(policy))
                    .collect(Collectors.toList());

            if (dialogSelectableItems.isEmpty()) {
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
                return;
            }

            Collections.sort(dialogSelectableItems, new SelectItemComparator());

            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_policy_confirm");
            // These strings equal the names of the confirm handler below and the inherited
            // onCloseDialog.
            dialogConfirmMethod = "onAssignAndroidIotPolicyConfirmed";
            dialogCloseMethod = "onCloseDialog";
            // The selected value is kept as text and parsed back with Long.valueOf on confirm, so
            // item values must be numeric ids.
            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
            showSelectObjectDialog = true;

        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER_SUB.error("could not load android iot policies", e);
        }
    }


    public String onAssignAndroidIotPolicyConfirmed() {

        // Permission is checked again on confirm. Without it the request is rejected and an empty
        // outcome is returned without assigning.
        if (!checkAssignAndroidIotPolicy()) {
            LOGGER.warn("user does not have permission to assign an android iot policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // The finally block closes the dialog whether the assignment succeeds, throws
            // PersistenceOperationException, or throws anything else.
            deviceService.assignAndroidIotPolicyForDevices(Arrays.asList(device.getDeviceId()),
                    Long.valueOf(dialogSelectedItem), isDeviceManaged());
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not assign policy with id" + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }


        // On success the outcome redirects to the device page with the policies tab selected and
        // the device id set.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "androidIotPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    @Override
    protected boolean checkViewOsMatch() {
        return device.getOs().isAndroidIotPlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        return userBean.isPlatformAndroidIotActive() && deviceSecurityContext.hasCreateRight();
    }

    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        // KBA information is never shown to admins on this platform.
        return false;
    }

    // --------------- getter and setter ---------------------------------

    public List<InstalledApp> getFilteredInstalledAppsByUser() {
        return filteredInstalledAppsByUser;
    }

    public void setFilteredInstalledAppsByUser(List<InstalledApp> filteredInstalledAppsByUser) {
        this.filteredInstalledAppsByUser = filteredInstalledAppsByUser;
    }

    public List<InstalledApp> getFilteredInstalledSystemApps() {
        return filteredInstalledSystemApps;
    }

    public void setFilteredInstalledSystemApps(List<InstalledApp> filteredInstalledSystemApps) {
        this.filteredInstalledSystemApps = filteredInstalledSystemApps;
    }

    public List<AssignedProfileContainer> getAssignedAndroidIotPolicies() {
        return assignedAndroidIotPolicies;
    }

    public List<InstalledApp> getInstalledAppsByUser() {
        return installedAppsByUser;
    }

    public List<InstalledApp> getInstalledSystemApps() {
        return installedSystemApps;
    }

    @Override
    protected TabCalculator<?> getTabCalcutator() {
        // Binds tab selection to the tab view with this component id, using the Android IoT tab
        // enum.
        return new TabCalculator<AndroidIotDeviceTab>("showDeviceForm:deviceModelTabView", AndroidIotDeviceTab.class);
    }

    @Override
    public String getPageByPolicyType() {
        return "/content/profiles/android_iot/showPolicyContainer.xhtml?faces-redirect=true";
    }
}

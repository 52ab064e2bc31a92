package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.primefaces.event.FlowEvent;

@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    @Inject
    private DeviceService deviceService;
    @Inject
    private FilterSettingsBean filterSettingsBean;
    @Inject
    private FacesContextService facesContextService;
    @Inject
    private AndroidProfileService androidProfileService;
    @Inject
    private IosProfileService iosProfileService;
    @Inject
    private WindowsDesktopProfileService windowsDesktopProfileService;
    @Inject
    private WinPhoneProfileService windowsPhoneProfileService;
    @Inject
    private InstallProfileWizardService installProfileWizard;

    @Inject
    protected MacOsPolicyService macOsPolicyService;

    @Inject
    protected ChromePolicyService chromePolicyService;

    protected List<Device> selectedDevices = new ArrayList<>();

    protected boolean showMultipleInstallProfileDialog = false;

    // button flags for the install wizard
    protected boolean showMultipleInstallWizardNextButton = false;
    protected boolean showMultipleInstallWizardBackButton = false;
    protected boolean showMultipleInstallWizardCloseButton = false;
    protected boolean showMultipleInstallWizardFinishButton = false;

    // for the multi device wizard
    protected String multipleInstallSelectedPlatformForInstallProfile;
    protected boolean allDeviceHaveSamePlatform;
    protected long multipleInstallFeasibleDeviceCount;
    protected List<Long> multiInstallDeviceIds;
    protected Set<Long> multiInstallManagedDeviceIds;

    protected List<SelectItem> multipleInstallAvailableProfiles;
    protected Long multipleInstallSelectedProfile;

    protected List<SelectItem> selectablePolicyTypes;
    protected String policySelectionType;
    protected List<SelectItem> multipleInstallAvailableMacOsDevicePolicies;
    protected List<SelectItem> multipleInstallAvailableMacOsUserPolicies;

    protected AndroidProfile tmpMultiAndroidProf;
    protected IosProfile tmpMultIosProf;

    protected String currentInstallPolicyStep;

    // variable used to tell whether the user is currently filtering the result set or not
    private boolean currentlyFiltering;

    protected String currentGlobalFilterValue;

    private int stepsMultipleInstallProfileActiveIndex;


    /**
     * Drives the multi-device install wizard. PrimeFaces calls this with the step being left and
     * the step requested; the returned id is the step actually shown. Each recognised transition
     * also sets the button flags and the step indicator index (0 platform, 1 package, 2 finish).
     * Any other transition is passed through unchanged.
     */
    public String handleMultipleInstallProfileWizardFlow(FlowEvent event) {

        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        currentInstallPolicyStep = newStep;

        final String platformStep = "multiWizardPlatformProfile";
        final String packageStep = "multiWizardPackageProfile";
        final String finalStep = "multiWizardFinishProfile";

        if (platformStep.equals(oldStep) && packageStep.equals(newStep)) {

            initMultiInstallProfileSelectItems();

            stepsMultipleInstallProfileActiveIndex = 1;

            return packageStep;
        } else if (packageStep.equals(oldStep) && finalStep.equals(newStep)) {

            // prepare some lambda methods
            Predicate<Device> predPlatformAndroid = device -> OsPlatform.android.equals(device.getOs().getPlatform());
            Predicate<Device> predDeviceManaged = device -> ManagedState.managed.equals(device.getManagedState());
            Predicate<Device> predNotContainerOnly = device -> !ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType());
            Predicate<Device> predNotSmsecOnly = device -> !ManagementType.SMSEC_ONLY.equals(device.getManagementType());

            Function<Device, Long> funcDeviceId = device -> device.getDeviceId();

            if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                Predicate<Device> predNotAfwManaged = device -> !ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = (AndroidProfile)androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                // Container configuration profiles skip the managed-state check, so they also
                // reach devices that are not managed. Only AFW-owned and SMSEC-only devices are
                // excluded. For example, three Android devices (one managed, one container-only,
                // one SMSEC-only) give two targets: the managed and the container-only one.
                if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {

                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformAndroid.and(predNotAfwManaged).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());

                } else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {
                    // SMSEC configuration profiles accept every non-AFW Android device, including
                    // SMSEC-only and unmanaged ones.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformAndroid.and(predNotAfwManaged)).
                            map(funcDeviceId).collect(Collectors.toList());
                } else {
                    // Any other Android profile type needs a fully managed device that is neither
                    // AFW profile-owned, container-only nor SMSEC-only.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predDeviceManaged.and(predPlatformAndroid).and(predNotAfwManaged).and(predNotContainerOnly).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());
                }

            } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Work-profile AFW ("androidafw") targets only profile-owned Android devices,
                // regardless of managed state.
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = (AndroidProfile)androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformAndroid.and(predAfwManaged)).
                        map(funcDeviceId).collect(Collectors.toList());

            } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Device-owner AFW ("androidafwdo") targets only device-owned Android devices.
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = (AndroidProfile)androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformAndroid.and(predAfwManaged)).
                        map(funcDeviceId).collect(Collectors.toList());


            } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                Predicate<Device> predPlatformIos = device -> OsPlatform.ios.equals(device.getOs().getPlatform());

                tmpMultIosProf = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        multipleInstallSelectedProfile, false, false);

                // The iOS branches follow the Android rules. Container configuration excludes only
                // SMSEC-only devices, SMSEC accepts every iOS device, and other types need a fully
                // managed device that is not container-only or SMSEC-only.
                if (IosProfileType.dalvavioContainerConfiguration.equals(tmpMultIosProf.getIosProfileType())) {

                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformIos.and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());

                } else if (IosProfileType.smsec.equals(tmpMultIosProf.getIosProfileType())) {
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformIos).
                            map(funcDeviceId).collect(Collectors.toList());
                } else {
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predDeviceManaged.and(predPlatformIos).and(predNotContainerOnly).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());
                }

            } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Windows desktop, Windows phone, macOS and Chrome filter by platform alone; no
                // profile is loaded and managed state is not checked.
                Predicate<Device> predPlatformWD = device -> OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformWD).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {
                Predicate<Device> predPlatformWP = device -> OsPlatform.windowsphone.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformWP).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {
                Predicate<Device> predPlatformMacOs = device -> OsPlatform.macos.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformMacOs).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                Predicate<Device> predPlatformChrome = device -> OsPlatform.chrome.equals(device.getOs().getPlatform());

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformChrome).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else {
                // An unknown platform gives no targets, so the feasible count shown on the finish
                // step is 0.
                multiInstallDeviceIds = Collections.emptyList();
            }

            // This set holds every selected managed device, whatever the chosen platform. On
            // finish it restricts the immediate sync to managed devices among the install targets,
            // so unmanaged targets get the assignment without a sync request.
            multiInstallManagedDeviceIds = selectedDevices.stream().filter(predDeviceManaged).
                    map(funcDeviceId).
                    collect(Collectors.toSet());

            // This is the number of devices the profile will actually be applied to, which can be
            // smaller than the selection.
            multipleInstallFeasibleDeviceCount = multiInstallDeviceIds.size();

            showMultipleInstallWizardBackButton = true;
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = true;

            stepsMultipleInstallProfileActiveIndex = 2;

            return finalStep;
        } else if (finalStep.equals(oldStep) && packageStep.equals(newStep)) {

            // The back button on the package step is offered only when the platform step was not
            // skipped. The platform step is needed only if the selection mixed platforms.
            if (!allDeviceHaveSamePlatform) {
                showMultipleInstallWizardBackButton = true;
            } else {
                showMultipleInstallWizardBackButton = false;
            }

            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;

            stepsMultipleInstallProfileActiveIndex = 1;

            return packageStep;
        } else if (packageStep.equals(oldStep) && platformStep.equals(newStep)) {

            showMultipleInstallWizardBackButton = false;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;

            stepsMultipleInstallProfileActiveIndex = 0;

            return platformStep;
        } else {
            // Unhandled transitions still reset the indicator when they land on the platform step,
            // so it stays in sync.
            if (platformStep.equals(newStep)) {
                stepsMultipleInstallProfileActiveIndex = 0;
            }

            return newStep;
        }
    }

    /**
     * Fills the profile choices for the chosen platform and sets the buttons for the package step.
     * macOS fills two separate device/user lists instead of multipleInstallAvailableProfiles. That
     * is why the emptiness check below looks at all three lists.
     */
    private void initMultiInstallProfileSelectItems() {

        if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfAndroidProfilesWithoutAfw(androidProfileService);

        } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfAndroidAfwPolicies(androidProfileService);

        } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfAndroidAfwDeviceOwnerPolicies(androidProfileService);

        } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfIosProfiles(iosProfileService);

        } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfWindowsDesktopProfiles(windowsDesktopProfileService);

        } else if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfWindowsPhoneProfiles(windowsPhoneProfileService);

        } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            selectablePolicyTypes = new ArrayList<>();
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.device), Utilities.getLocalizedMessage("config_general_createDevicePolicy")));
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.user), Utilities.getLocalizedMessage("config_general_createUserPolicy")));

            multipleInstallAvailableMacOsDevicePolicies = Utilities.getListOfMacOsPolicies(macOsPolicyService, Arrays.asList(MacOsPolicyType.device));
            multipleInstallAvailableMacOsUserPolicies = Utilities.getListOfMacOsPolicies(macOsPolicyService, Arrays.asList(MacOsPolicyType.user));

            if (CollectionUtils.isNotEmpty(multipleInstallAvailableMacOsDevicePolicies)) {
                // Defaults the macOS type selector to device policies when any exist, otherwise to
                // user policies even if that list is empty too.
                policySelectionType = String.valueOf(MacOsPolicyType.device);
            } else {
                policySelectionType = String.valueOf(MacOsPolicyType.user);
            }

        } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfChromePolicies(chromePolicyService, Arrays.asList(ChromePolicyType.CHROME_SECURITY));

        }

        if (!allDeviceHaveSamePlatform) {
            showMultipleInstallWizardBackButton = true;
        }

        // With nothing to pick, the wizard can only be closed; Next would lead to a finish step
        // without a profile.
        if (CollectionUtils.isEmpty(multipleInstallAvailableProfiles) && CollectionUtils.isEmpty(multipleInstallAvailableMacOsDevicePolicies) && CollectionUtils.isEmpty(multipleInstallAvailableMacOsUserPolicies)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else {
            // if we have profiles, select the first one
            if (CollectionUtils.isNotEmpty(multipleInstallAvailableProfiles)) {
                // Preselects the first entry so Next can go ahead without an explicit choice. The
                // select value is expected to be the profile id as a Long.
                multipleInstallSelectedProfile = (Long)multipleInstallAvailableProfiles.get(0).getValue();
            }

            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }

        showMultipleInstallWizardFinishButton = false;
    }

    /**
     * Resets the variables that have been used to save the multi install profile wizard state.
     */
    public void onCloseMultiProfileWizard() {

        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallSelectedProfile = null;
        multipleInstallSelectedPlatformForInstallProfile = "";

        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardNextButton = true;
        showMultipleInstallWizardCloseButton = false;
        showMultipleInstallWizardFinishButton = false;

        showMultipleInstallProfileDialog = false;
        tmpMultiAndroidProf = null;
        tmpMultIosProf = null;

        // Reset to false so that the next opening shows the back button until the platform check
        // sets it again.
        allDeviceHaveSamePlatform = false;
    }

    /**
     * Applies the selected profile to the devices computed on the finish step. Profiles installed
     * through tasks navigate to the task view and return early, skipping the wizard reset and the
     * return navigation below. Direct assignments end by closing the wizard and returning to the
     * page chosen for the user of the selection.
     */
    public void onFinishMultiInstallProfile() {

        if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            deviceService.assignWinPhoneProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            // Only targets that are also managed are synced; the assignment itself covers all
            // targets.
            deviceService.syncDevicesNow(multiInstallDeviceIds.stream().
                    filter(l -> multiInstallManagedDeviceIds.contains(l)).collect(Collectors.toList()));

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            deviceService.assignWinDesktopProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            deviceService.syncDevicesNow(multiInstallDeviceIds.stream().
                    filter(l -> multiInstallManagedDeviceIds.contains(l)).collect(Collectors.toList()));

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile) ||
                "androidafw".equals(multipleInstallSelectedPlatformForInstallProfile) ||
                "androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Android device and container configuration profiles are installed through scheduled
            // tasks starting now; every other Android type is assigned directly.
            if (AndroidProfileType.DEVICE_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType()) ||
                    AndroidProfileType.CONTAINER_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {
                
                installProfileWizard.installProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, new Date());
                
                facesContextService.displayGeneralTasksCreatedMessage();
                facesContextService.navigateToPage("/content/taskview/taskview.xhtml");

                return;
            
            } else {
                
                installProfileWizard.assignAndroidProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile,
                        tmpMultiAndroidProf.getAndroidProfileType(), true);

                facesContextService.displayGeneralModificationsSavedMessage();
            }

        } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // macOS and Chrome assignments do not trigger a sync here.
            deviceService.assignMacOsPolicyForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            deviceService.assignChromePolicyForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, true);

            facesContextService.displayGeneralModificationsSavedMessage();

        } else {

            // ios process
            // configuration and provisioning profiles are installed via tasks, the others are assigned directly
            if (IosProfileType.configuration.equals(tmpMultIosProf.getIosProfileType()) ||
                    IosProfileType.importedConfiguration.equals(tmpMultIosProf.getIosProfileType()) ||
                    IosProfileType.provisioning.equals(tmpMultIosProf.getIosProfileType())) {
                installProfileWizard.installProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, new Date());

                facesContextService.displayGeneralTasksCreatedMessage();
                facesContextService.navigateToPage("/content/taskview/taskview.xhtml");

                return;
            } else {
                installProfileWizard.assignIosProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, tmpMultIosProf
                        .getIosProfileType(), true);

                facesContextService.displayGeneralModificationsSavedMessage();
            }
        }

        // The user is read before onCloseMultiProfileWizard clears the wizard state, so the
        // follow-up page can still be chosen.
        User user = getUserFromMultiDeviceAction();

        onCloseMultiProfileWizard();

        facesContextService.navigateToPage(determinePageAfterActionPerformed(user), false);
    }

    /**
     * Any data table filter event clears the selection, so that devices hidden by the filter are
     * not acted on.
     */
    public void onDataTableFilter(AjaxBehaviorEvent event) {
        selectedDevices = new ArrayList<>();
        currentlyFiltering = false;
    }
    
    /**
     * Clears the selection only when the global filter text actually changed since the last call.
     * The first call (stored value still null) only records the current value.
     */
    public void onHandleDataTableFilter() {
        if (currentGlobalFilterValue != null && !currentGlobalFilterValue.equals(filterSettingsBean.getGlobalFilterSettings().
                getGlobalFilterDeviceList())) {
            selectedDevices = new ArrayList<>();
            currentlyFiltering = true;
        }

        currentGlobalFilterValue = filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList();
    }

    public boolean checkDeviceManaged(Device device) {
        return (ManagedState.managed == device.getManagedState());
    }

    public boolean checkDeviceCheckedOut(Device device) {
        return (ManagedState.checkedOut == device.getManagedState());
    }
    
    public boolean checkDeviceEnrolling(Device device) {
        return (ManagedState.enrolling == device.getManagedState());
    }
    
    public boolean checkDeviceDecommissioned(Device device) {
        return (ManagedState.decommissioned == device.getManagedState());
    }
    
    public boolean checkDeviceWiped(Device device) {
        return (ManagedState.wiped == device.getManagedState());
    }

    /**
     * Unboxes the flag, so a null compliance value would throw here.
     */
    public boolean checkDeviceCompliant(Device device) {
        return device.getCompliant();
    }

    /**
     * Counts as EAS-allowed when allowed either by the admin or by compliance.
     */
    public boolean checkDeviceEas(Device device) {
        return (EASState.ALLOWED_BY_ADMIN.equals(device.getEasState()) ||
                EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState()));
    }

}

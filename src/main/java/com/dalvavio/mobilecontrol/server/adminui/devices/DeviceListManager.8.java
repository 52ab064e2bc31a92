package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private FacesContextService facesContextService;

    /**
     * affected devices
     */
    protected List<Device> selectedDevices = new ArrayList<>();

    /**
     * customer of the devices
     */
    protected Customer customer;

    /**
     * app install wizard dialog showing
     */
    protected boolean showMultipleInstallAppDialog = false;
    /**
     * profile install wizard dialog showing
     */
    protected boolean showMultipleInstallProfileDialog = false;
    /**
     * app & profile installation wizard dialog show next button or finish button
     */
    protected boolean showMultipleInstallWizardNextButton = false;
    /**
     * app & profile installation wizard dialog show back button
     */
    protected boolean showMultipleInstallWizardBackButton = false;
    /**
     * app &profile installation wizard dialog show close button
     */
    protected boolean showMultipleInstallWizardCloseButton = false;
    /**
     * app & profile installation wizard show finish button
     */
    protected boolean showMultipleInstallWizardFinishButton = false;
    /**
     * installable platforms in app wizard
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallApp;
    /**
     * selected platform in app wizard
     */
    protected String multipleInstallSelectedPlatformForInstallApp;
    /**
     * installable platforms in profile wizard
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile;
    /**
     * selected platform in profile wizard
     */
    protected String multipleInstallSelectedPlatformForInstallProfile;
    /**
     * single platform selected so dont display this step
     */
    protected boolean allDeviceHaveSamePlatform;
    /**
     * feasible devices in app & profile wizard
     */
    protected long multipleInstallFeasibleDeviceCount;
    /**
     * feasible devices in app & profile wizard
     */
    protected List<Long> multiInstallDeviceIds;
    /**
     * feasible apps in app wizard
     */
    protected List<SelectItem> multipleInstallAvailableApps;
    /**
     * selected feasible apps in app wizard
     */
    protected Long multipleInstallSelectedApp;
    /**
     * active step index of the install wizards
     */
    private int stepsMultipleInstallProfileActiveIndex;

    @Inject
    private AppService appService;

    @Inject
    private ApprovedAfwAppService afwAppService;

    @Inject
    private AppInstallWizard appInstallWizard;

    /**
     * Gets the installable platforms for all the selected devices
     *
     * @param profiles add profile platform to the list
     */
    protected void multiInstallAvailablePlatforms(boolean profiles) {
        multipleInstallAvailablePlatformsForInstallApp = new ArrayList<>();
        multipleInstallAvailablePlatformsForInstallProfile = new ArrayList<>();

        // Every selected device must have a non-null OS, or these counts throw a
        // NullPointerException.
        long countAnd = selectedDevices.stream().filter(dev -> OsPlatform.android.equals(dev.getOs().getPlatform())).count();
        long countIos = selectedDevices.stream().filter(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform())).count();
        long countWd = selectedDevices.stream().filter(dev -> OsPlatform.windowsdesktop.equals(dev.getOs().getPlatform())).count();
        long countMacOs = selectedDevices.stream().filter(dev -> OsPlatform.macos.equals(dev.getOs().getPlatform())).count();
        long countChrome = selectedDevices.stream().filter(dev -> OsPlatform.chrome.equals(dev.getOs().getPlatform())).count();

        if (countAnd > 0) {
            // True when fewer selected devices are AFW enrolled than are Android, i.e. at least
            // one Android device is not AFW enrolled. For example, 3 Android devices with 1
            // enrolled gives 1 < 3, so plain Android is offered. The enrolled count runs over all
            // selected devices, not only the Android ones.
            boolean nonAfwAndroidExisting = selectedDevices.stream().filter(dev -> DeviceUtils.isAfwEnrolled(dev)).count() < countAnd;
            // These checks run over every selected device, not only those counted as Android.
            boolean anyAfwProfileOwner = selectedDevices.stream().anyMatch(dev -> ManagementType.AFW_PROFILE_OWNED.equals(dev.getManagementType()));
            boolean anyAfwDeviceOwner = selectedDevices.stream().anyMatch(dev -> ManagementType.AFW_DEVICE_OWNED.equals(dev.getManagementType()));

            if (nonAfwAndroidExisting) {
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.android.toString(), Utilities.getLocalizedMessage("platform_android")));
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.android.toString(), Utilities.getLocalizedMessage("platform_android")));
            }

            // Profile mode lists profile-owned and device-owned AFW as separate entries. App mode
            // merges them into the single "androidafwboth" entry.
            if (profiles) {
                if (anyAfwProfileOwner) {
                    multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem("androidafw", Utilities.getLocalizedMessage("user_settings_android_afw_po_caption")));
                }
                if (anyAfwDeviceOwner) {
                    multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem("androidafwdo", Utilities.getLocalizedMessage("user_settings_android_afw_do_caption")));
                }
            } else if (anyAfwDeviceOwner || anyAfwProfileOwner) {
                //add android afw device or profile item if at least one device is afw managed
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem("androidafwboth", Utilities.getLocalizedMessage("user_settings_android_afw_caption")));
            }
        }
        if (countIos > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.ios.toString(), Utilities.getLocalizedMessage("platform_ios")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.ios.toString(), Utilities.getLocalizedMessage("platform_ios")));
        }
        // Windows desktop goes into the app list only in app mode. In profile mode it is added to
        // the profile list below instead.
        if (countWd > 0 && !profiles) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.windowsdesktop.toString(), Utilities.getLocalizedMessage("platform_windowsdesktop")));
        }
        if (countMacOs > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.macos.toString(), Utilities.getLocalizedMessage("platform_macos")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.macos.toString(), Utilities.getLocalizedMessage("platform_macos")));
        }
        if (profiles) {
            long countWm = selectedDevices.stream().filter(dev -> OsPlatform.windowsphone.equals(dev.getOs().getPlatform())).count();

            // Windows phone and Chrome items are added to both lists only when profiles is true.
            // The app list built in that mode is not the one the app wizard uses.
            if (countWm > 0) {
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.windowsphone.toString(), Utilities.getLocalizedMessage("platform_windowsphone")));
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.windowsphone.toString(), Utilities.getLocalizedMessage("platform_windowsphone")));
            }

            if (countWd > 0) {
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.windowsdesktop.toString(), Utilities.getLocalizedMessage("platform_windowsdesktop")));
            }
        }
        if (profiles && countChrome > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.chrome.toString(), Utilities.getLocalizedMessage("platform_chrome")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.chrome.toString(), Utilities.getLocalizedMessage("platform_chrome")));
        }

        if (CollectionUtils.isNotEmpty(multipleInstallAvailablePlatformsForInstallApp)) {
            // The first item added becomes the preselected platform, so the order of the adds
            // above sets the default (Android first, then AFW, iOS, and so on).
            multipleInstallSelectedPlatformForInstallApp = (String) multipleInstallAvailablePlatformsForInstallApp.get(0).getValue();
        }
        if (CollectionUtils.isNotEmpty(multipleInstallAvailablePlatformsForInstallProfile)) {
            multipleInstallSelectedPlatformForInstallProfile = (String) multipleInstallAvailablePlatformsForInstallProfile.get(0).getValue();
        }
    }

    /**
     * Returns true, if the app installation for devices is allowed
     *
     * @param methodCallByUi Used to add a facesmessage
     * @return true, if the app installation for devices is allowed
     */
    public boolean checkInstallAppForDevicesNow(boolean methodCallByUi) {
        // The rights check runs first and short-circuits, so a faces message is added only for a
        // missing right. SmSec-only customers are always refused. Customers locked for migration
        // are allowed only on the central UI.
        return SecurityUtilities.hasUserSufficientRights("MULTIACTION_INSTALL_SOFTWARE", methodCallByUi)
                && !CustomerUtils.isSmSecOnly(this.customer)
                && (!CustomerUtils.isLockedForMigration(this.customer) || systemProperties.isCentralUI());
    }

    /**
     * Opens a dialog to trigger the app installation for the selected devices
     */
    public void onInstallAppForDevicesNow() {
        LOGGER.debug("onInstallAppForDevicesNow()");

        if (!checkInstallAppForDevicesNow(false)) {
            return;
        }

        // With nothing selected, no dialog opens and the previous wizard state stays as it was.
        if (this.selectedDevices.isEmpty()) {
            return;
        }
        // get in this.multipleInstallAvailablePlatformsForInstallApp all
        // installable platforms
        multiInstallAvailablePlatforms(false);

        // Clear results from any earlier run, so a reopened wizard starts without a stale app or
        // count.
        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallAvailableApps = new ArrayList<>();
        multipleInstallSelectedApp = null;

        showMultipleInstallAppDialog = true;
        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardFinishButton = false;
        // With no installable platform, the dialog opens showing only Close.
        if (CollectionUtils.isEmpty(multipleInstallAvailablePlatformsForInstallApp)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else if (multipleInstallAvailablePlatformsForInstallApp.size() == 1) {
            // if only one platform is selected then no need to show that
            // platform selection dialog
            multipleInstallSelectedPlatformForInstallApp = (String) multipleInstallAvailablePlatformsForInstallApp.get(0)
                    .getValue();
            allDeviceHaveSamePlatform = true;
            // Index 1 skips the platform step, since the single platform is chosen automatically.
            stepsMultipleInstallProfileActiveIndex = 1;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            // Apps for the auto-chosen platform are loaded right away, because the platform step
            // that would normally trigger this is skipped.
            initMultiInstallAppSelectItems();
        } else {
            // handling of platform selection in the wizard
            stepsMultipleInstallProfileActiveIndex = 0;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
    }

    public String handleMultipleInstallAppWizardFlow(final FlowEvent event) {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Overview
        final String platformStep = "multiWizardPlatformApp";
        // Package
        final String packageStep = "multiWizardPackageApp";
        // Finish
        final String finalStep = "multiWizardFinishApp";
        // The returned step name is where PrimeFaces moves the wizard. The active index and button
        // flags must be set to match that step before returning.
        if (platformStep.equals(oldStep) && packageStep.equals(newStep)) {
            initMultiInstallAppSelectItems();
            stepsMultipleInstallProfileActiveIndex = 1;
            return packageStep;
        } else if (packageStep.equals(oldStep) && finalStep.equals(newStep)) {

            // Plain Android, iOS, macOS and Windows desktop targets require the device to be in
            // the managed state. The AFW branches filter only on management type.
            Predicate<Device> predPlatformAndroid = device -> OsPlatform.android.equals(device.getOs().getPlatform());
            Predicate<Device> predDeviceManaged = device -> ManagedState.managed.equals(device.getManagedState());
            Function<Device, Long> funcDeviceId = Device::getDeviceId;

            // Each platform value maps to one filter over the selected devices. The resulting ids
            // are the targets used later by onFinishMultiInstallApp.
            if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformAndroid))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafwboth".equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType())
                        || ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatformIos = device -> OsPlatform.ios.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformIos))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatFormMacOs = device -> OsPlatform.macos.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatFormMacOs))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatformIsWinDesktop = device -> OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformIsWinDesktop))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else {
                // Any unrecognised platform value yields no target devices, so the finish step
                // reports a count of 0.
                multiInstallDeviceIds = Collections.emptyList();
            }

            // The count shown in the finish step is derived from the id list, so the two always
            // agree.
            this.multipleInstallFeasibleDeviceCount = multiInstallDeviceIds.size();
            showMultipleInstallWizardBackButton = true;
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = true;
            stepsMultipleInstallProfileActiveIndex = 2;
            return finalStep;
        } else if (finalStep.equals(oldStep) && packageStep.equals(newStep)) {

            // Going back from finish shows Back again only if the platform step exists to return
            // to.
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
        } else if (platformStep.equals(newStep)) {
            stepsMultipleInstallProfileActiveIndex = 0;
        }
        // Transitions not matched above pass through unchanged, without touching the button flags.
        return newStep;
    }

    private void initMultiInstallAppSelectItems() {
        if ("androidafw".equals(multipleInstallSelectedPlatformForInstallApp)
                || "androidafwdo".equals(multipleInstallSelectedPlatformForInstallApp)
                || "androidafwboth".equals(multipleInstallSelectedPlatformForInstallApp)) {

            multipleInstallAvailableApps = Utilities.getListOfAfwApprovedApps(afwAppService);
        } else {
            // valueOf throws IllegalArgumentException unless the value is an exact OsPlatform
            // constant name. That is why the AFW pseudo-platform values must be handled in the
            // branch above before this line is reached.
            OsPlatform tmpPlat = OsPlatform.valueOf(multipleInstallSelectedPlatformForInstallApp);
            multipleInstallAvailableApps = Utilities.getListOfInstallableApps(appService, tmpPlat);

        }
        // Back is shown only when the platform step was actually presented, i.e. there was more
        // than one platform to choose from.
        if (!allDeviceHaveSamePlatform) {
            showMultipleInstallWizardBackButton = true;
        }
        // With no installable apps, the wizard cannot go forward, so only Close is offered.
        if (CollectionUtils.isEmpty(multipleInstallAvailableApps)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else {
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
        showMultipleInstallWizardFinishButton = false;
    }

    public void onFinishMultiInstallApp() {
        // The install call is made even when the id list is empty. Navigation and the
        // tasks-created message happen only when there were target devices.
        appInstallWizard.installAppForDevices(multiInstallDeviceIds, this.multipleInstallSelectedApp, false,
                new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                TransitionCreator.admin);
        // The dialog is closed before navigating, so it is not reopened on the task view.
        showMultipleInstallAppDialog = false;
        if (CollectionUtils.isNotEmpty(multiInstallDeviceIds)) {
            facesContextService.navigateToPage("/content/taskview/taskview.xhtml");
            facesContextService.displayGeneralTasksCreatedMessage();
        }
    }

    public void onCloseMultiAppWizard() {
        this.multipleInstallFeasibleDeviceCount = 0;
        this.multipleInstallSelectedApp = null;
        // The selected platform is reset to an empty string, not null, so a later choice must set
        // it again before the apps are loaded.
        this.multipleInstallSelectedPlatformForInstallApp = "";
        this.showMultipleInstallWizardBackButton = false;
        this.showMultipleInstallWizardNextButton = true;
        this.showMultipleInstallWizardCloseButton = false;
        this.showMultipleInstallWizardFinishButton = false;
        this.showMultipleInstallAppDialog = false;
        // Reset so the next opening recomputes whether the platform step is needed.
        this.allDeviceHaveSamePlatform = false;
    }

    /**
     * Returns true, if installing profiles for devices is allowed
     *
     * @param methodCallByUi Used to add a facesmessage
     * @return true, if installing profiles for devices is allowed
     */
    public boolean checkInstallProfileForDevicesNow(boolean methodCallByUi) {
        // The double negation reads as: the user has the right, and the customer is not (locked
        // for migration while not on the central UI). Unlike the app check, there is no SmSec-only
        // restriction.
        return !(!SecurityUtilities.hasUserSufficientRights("MULTIACTION_INSTALL_PROFILE", methodCallByUi)
                || (CustomerUtils.isLockedForMigration(this.customer) && !systemProperties.isCentralUI()));
    }

    /**
     * Opens a dialog to trigger the profile installation for the selected devices
     */
    public void onInstallProfileForDevicesNow() {
        LOGGER.debug("onInstallProfileForDevicesNow()");

        if (!checkInstallProfileForDevicesNow(false)) {
            return;
        }

        if (this.selectedDevices.isEmpty()) {
            return;
        }

        // get in this.multipleInstallAvailablePlatformsForInstallProfile all
        // installable platforms
        multiInstallAvailablePlatforms(true);
        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallAvailableApps = new ArrayList<>();
        multipleInstallSelectedApp = null;

        showMultipleInstallProfileDialog = true;
        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardFinishButton = false;
        // Same dialog setup as the app wizard, but driven by the profile platform list.
        if (CollectionUtils.isEmpty(multipleInstallAvailablePlatformsForInstallProfile)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else if (multipleInstallAvailablePlatformsForInstallProfile.size() == 1) {
            // if only one platform is selected then no need to show that
            // platform selection dialog
            multipleInstallSelectedPlatformForInstallProfile = (String) multipleInstallAvailablePlatformsForInstallProfile
                    .get(0).getValue();
            allDeviceHaveSamePlatform = true;
            // Index 1 skips the platform step when only one profile platform applies.
            stepsMultipleInstallProfileActiveIndex = 1;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            initMultiInstallProfileSelectItems();
        } else {
            // handling of platform selection in the wizard
            stepsMultipleInstallProfileActiveIndex = 0;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
    }

}

/*
 * Runs the general app removal wizard for the platform stored in the session, targeting selected
 * devices or device groups. It has two paths, chosen at finish by the inherited
 * unassignVppLicenseWizard flag. One path schedules an uninstall of selectedInstalledApp through
 * AppUninstallWizardService at the chosen date. The other immediately unassigns the Apple VPP
 * licenses of selectedVppApp from the devices' serial numbers and returns to the app list. For
 * macOS, init presets the device filter to the serial numbers that hold a license for the app's
 * store id. That step also loads selectedVppApp, which the unassignment later needs.
 * initInstalledApps picks the device-service query by platform and by whether devices or groups
 * are selected.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppUtils;
import com.dalvavio.mobilecontrol.server.session.service.uninstallapp.AppUninstallWizardService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named(value = "appRemoveWizard")
@ViewScoped
public class AppRemoveWizard extends InstallWizard implements Serializable {

    private static final long serialVersionUID = 1745417628863550823L;
    private static final Logger LOGGER = Logger.getLogger(AppRemoveWizard.class);

    @Inject
    private UserBean userBean;

    @Inject
    private SessionParams params;

    @Inject
    private AppUninstallWizardService appUninstallWizard;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    protected ManagedObjectRevisionService managedObjectRevisionService;

    @Inject
    protected AppleVppUtils vppUtils;

    @Inject
    protected AppDAO appDAO;

    @Inject
    protected DeviceDAO deviceDAO;

    protected List<Device> devicesWithProperties;

    /**
     * Customer with its properties, reloaded on every finish and passed to the VPP unassignment.
     */
    protected Customer currentCustomer;

    /**
     * The SMC license check runs before the base init, and the platform is taken from the session,
     * so one bean serves every platform.
     */
    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");

        userBean.checkSmcLicense(LOGGER);

        super.init();

        uninstallAppWizard = true;

        platform = sessionInfo.getPlatform();

        // show devices first
        executionMode = "0";
        setShowDeviceSelection(true);

        // macOS uses the VPP serial-number filter with full MDM only; iOS also accepts
        // user-enrolled devices; every other platform uses full MDM only.
        if (platform.equals(OsPlatform.macos)) {
            initDeviceFilterForVppUnassignment(platform, ManagementType.FULL_MDM);
        } else if(platform.equals(OsPlatform.ios)) {
            initDeviceFilter(platform, ManagementType.FULL_MDM, ManagementType.IOS_USER_ENROLLED);
        } else {
            initDeviceFilter(platform, ManagementType.FULL_MDM);
        }

        createPageTitle();
    }

    @Override
    public String onCancelWizard() {
        LOGGER.debug("onCancel()");
        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    /**
     * Applies the normal type filter, then presets the SerialNumber property filter with the
     * licensed serial numbers. The preset is written both into initialFilterSettings and into the
     * current filter fields, so it is stored as the initial setting and also applied at once.
     */
    public void initDeviceFilterForVppUnassignment(OsPlatform osPlatform, ManagementType ... supportedTypes) {
        initDeviceFilter(osPlatform, Arrays.asList(supportedTypes));

        List<String> devicePropertyMultiValue = getSerialNumbersForSelectedVppApp();
        LOGGER.debug("device serial numbers related to given app (" + devicePropertyMultiValue.size() + "): " +
                String.join(",", devicePropertyMultiValue));

        // preset the device filter with a property value pair
        initialFilterSettings.setDevicePropertyMultiKey("SerialNumber");
        initialFilterSettings.setDevicePropertyMultiValue(devicePropertyMultiValue);

        setFilterDevicePropertyMultiKey("SerialNumber");
        setFilterDevicePropertyMultiValue(devicePropertyMultiValue);
    }

    /**
     * Besides returning serial numbers, this sets selectedVppApp from the session's application
     * id, checked against the current customer as owner. An app whose file URL yields no store id
     * gives an empty list without querying licenses.
     */
    protected List<String> getSerialNumbersForSelectedVppApp() {

        // load the selected app to read its adamId
        selectedVppApp = appDAO.getByIdWithOwnerCheck(sessionInfo.getApplicationId(), sessionInfo.getCurrentCustomerId());
        Long adamIdAsNumber = IOSMDMTools.extractAppStoreIdFromLink(selectedVppApp.getFileUrl());

        if (adamIdAsNumber == null) {
            return Collections.emptyList();
        }

        String adamId = String.valueOf(adamIdAsNumber);
        LOGGER.debug("chosen applicationId: " + sessionInfo.getApplicationId());

        List<VppLicense> vppLicenses = vppUtils.listVppLicensesWithAdamId(adamId);
        LOGGER.debug("vppLicenses count to given app: " + vppLicenses.size());

        // create a list with unique serials numbers where the vpp license is assigned
        List<String> devicePropertyMultiValue = vppLicenses
                .stream()
                .map(lic -> lic.getSerialNumber())
                .distinct()
                .collect(Collectors.toList());

        return devicePropertyMultiValue;
    }

    @Override
    public void onGoToGroupsSelection() {
        LOGGER.debug("onGoToGroupsSelection()");
        changePageTitle("general_select_device_groups");

        setShowDeviceSelection(false);
    }

    @Override
    public void onGoToDeviceSelection() {
        LOGGER.debug("onGoToDeviceSelection()");
        changePageTitle("general_select_devices");

        setShowDeviceSelection(true);
    }

    /**
     * An unreadable execution date yields an empty outcome and stops here; otherwise the outcome
     * defaults to the task view, and only the VPP branches change it.
     */
    @Override
    public String onFinishElementToInstallWizard(String formId) {
        LOGGER.debug("onFinishElementToInstallWizard()");

        Date execDate = getExecDate(userBean.getTimeZone(), formId);
        if (execDate == null) {
            return "";
        }

        String redirectPage = "/content/taskview/taskview.xhtml?faces-redirect=true";

        // Loaded before branching because both VPP unassignment calls need the customer with its
        // properties.
        currentCustomer = sessionInfo.getCurrentCustomerWithProperties();

        if (isShowDeviceSelection()) {
            List<Long> ids = new ArrayList<>();
            for (Device device : selectedDevices) {
                ids.add(device.getDeviceId());
            }

            // The VPP branch first re-runs the filter setup, which reloads selectedVppApp from the
            // session. It then converts the selected device ids into their SerialNumber values and
            // unassigns the licenses right away; execDate is not used. A success message is shown,
            // and the wizard returns to the app list.
            if (unassignVppLicenseWizard) {
                initDeviceFilterForVppUnassignment(platform, ManagementType.FULL_MDM);
                List<String> selectedDeviceSerialNumbers =
                        deviceDAO.listPropertyValuesByDeviceIds("SerialNumber", ids,
                                  sessionInfo.getCurrentCustomerId());
                appUninstallWizard.unassignVppLicenseFromDevices(selectedDeviceSerialNumbers, selectedVppApp, currentCustomer);
                Utilities.addGlobalMessageToContext("apple_vpp_deassign_app_license_successful", FacesMessage.SEVERITY_INFO);
                redirectPage = "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
            } else {
                // Schedules removal of selectedInstalledApp from the selected devices at execDate.
                appUninstallWizard.uninstallAppForDevices(ids, selectedInstalledApp, execDate);
            }
        } else {
            List<Long> ids = new ArrayList<>();
            for (DeviceGroup group : selectedDeviceGroups) {
                ids.add(group.getDeviceGroupId());
            }

            if (unassignVppLicenseWizard) {
                initDeviceFilterForVppUnassignment(platform, ManagementType.FULL_MDM);
                // Same VPP path for groups, except that the serial numbers are looked up by the
                // selected group ids.
                List<String> serialNumbersAssignedToSelectedVppApp =
                        deviceDAO.listPropertyValuesByDeviceGroupIds("SerialNumber", ids, sessionInfo.getCurrentCustomerId());
                appUninstallWizard.unassignVppLicenseFromDevices(serialNumbersAssignedToSelectedVppApp, selectedVppApp, currentCustomer);
                Utilities.addGlobalMessageToContext("apple_vpp_deassign_app_license_successful", FacesMessage.SEVERITY_INFO);
                redirectPage = "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
            } else {
                // The group uninstall also receives the wizard platform.
                appUninstallWizard.uninstallAppForGroups(ids, selectedInstalledApp, execDate, platform);
            }
        }
        // Redirect to the task view
        params.addRequestParameter("smc_param_objectId", "1");

        // redirect
        return redirectPage;
    }

    @Override
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale) {
        LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * Only Android, iOS and Windows desktop have removable-app queries; any other platform, macOS
     * included, gets an empty list. In the device branch an OperationFailedException is only
     * logged. In the group branch any exception shows a global error and is logged. In both
     * branches a failure leaves installedApps unchanged.
     */
    @Override
    protected void initInstalledApps() {
        if (isShowDeviceSelection()) {
            List<Long> ids = new ArrayList<>(selectedDevices.size());
            for (Device device : selectedDevices) {
                ids.add(device.getDeviceId());
            }

            try {
                if (OsPlatform.android.equals(platform)) {
                    installedApps = deviceService.listOfRemovableAndroidAppsByDevices(ids);
                } else if (OsPlatform.ios.equals(platform)) {
                    installedApps = deviceService.listOfRemovableIosAppsByDevices(ids);
                } else if (OsPlatform.windowsdesktop.equals(platform)) {
                    installedApps = deviceService.listOfRemovableWDAppsByDevices(ids);
                } else {
                    installedApps = Collections.emptyList();
                }
            } catch (OperationFailedException e) {
                LOGGER.error("init installed apps failed", e);
            }
        } else {
            List<Long> ids = new ArrayList<>(selectedDeviceGroups.size());
            for (DeviceGroup group : selectedDeviceGroups) {
                ids.add(group.getDeviceGroupId());
            }

            try {
                if (OsPlatform.android.equals(platform)) {
                    installedApps = deviceService.listOfRemovableAndroidAppsByDeviceGroups(ids);
                } else if (OsPlatform.ios.equals(platform)) {
                    installedApps = deviceService.listOfRemovableIosAppsByDeviceGroups(ids);
                } else if (OsPlatform.windowsdesktop.equals(platform)) {
                    installedApps = deviceService.listOfRemovableWDAppsByDeviceGroups(ids);
                } else {
                    installedApps = Collections.emptyList();
                }
            } catch (Exception e) {
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not load installed apps for selected groups", e);
            }
        }
    }

    /**
     * returns the device platform of the wizard
     */
    @Override
    public OsPlatform getPlatform() {
        return platform;
    }

    public List<Device> getDevicesWithProperties() {
        return devicesWithProperties;
    }

    public void setDevicesWithProperties(List<Device> devicesWithProperties) {
        this.devicesWithProperties = devicesWithProperties;
    }

    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    /**
     * Replaces the customer that the next finish would otherwise overwrite with a fresh session
     * lookup.
     */
    public void setCurrentCustomer(Customer currentCustomer) {
        this.currentCustomer = currentCustomer;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Sets the general uninstall header; the navigation handlers replace it with selection-step
     * titles.
     */
    @Override
    protected void createPageTitle() {
        changePageTitle("install_wizard_header_appInstall_appUninstall");
    }
}

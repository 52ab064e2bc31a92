/*
 * Runs a view-scoped wizard that removes an app from Android devices whose management type is AFW
 * profile-owned or AFW device-owned, either by device or by device group. init sets the inherited
 * InstallWizard state: the uninstall flag, the Android platform, the execution mode, the
 * device-first target and the device filter. The two navigation handlers switch the shared
 * showDeviceSelection flag. initInstalledApps and onFinishElementToInstallWizard read that flag to
 * decide whether selectedDevices or selectedDeviceGroups supply the ids. Finishing hands the ids,
 * the chosen app and the session's customer and user data to AppUninstallWizard, then redirects to
 * the task view.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppUninstallWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * This is the wizard backing bean to execute the remove app work flow
 * for android for work apps
 */
@Named(value = "afwAppRemoveWizard")
@ViewScoped
public class AndroidForWorkAppRemoveWizard extends InstallWizard implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkAppRemoveWizard.class);
    private static final long serialVersionUID = 7562784597785876149L;

    @Inject
    private SessionParams params;

    @Inject
    private AppUninstallWizard appUninstallWizard;

    @Inject
    private SessionInformation sessionInfo;

    /**
     * Calls the base init first, then marks this as an uninstall flow, fixes the platform to
     * Android and starts on device selection so that device ids are used until the user switches
     * to groups.
     */
    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        super.init();

        uninstallAppWizard = true;

        platform = OsPlatform.android;

        // show devices first
        executionMode = "0";
        setShowDeviceSelection(true);
        // Only devices of the Android platform in the two AFW management types are offered, so
        // apps on devices under other management types cannot be targeted here.
        initDeviceFilter(platform, ManagementType.AFW_PROFILE_OWNED, ManagementType.AFW_DEVICE_OWNED);
        createPageTitle();
    }

    /**
     * Leaving the wizard returns to the approved AFW app list; faces-redirect=true makes JSF send
     * a browser redirect instead of a forward.
     */
    @Override
    public String onCancelWizard() {
        LOGGER.debug("onCancel()");
        return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
    }

    /**
     * Clearing showDeviceSelection makes both initInstalledApps and the finish step read
     * selectedDeviceGroups instead of selectedDevices.
     */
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
     * When no execution date can be read from the form, an empty outcome is returned, so nothing
     * is scheduled and no redirect happens.
     */
    @Override
    public String onFinishElementToInstallWizard(String formId) {
        LOGGER.debug("onFinishElementToInstallWizard()");

        Date execDate = getExecDate(userBean.getTimeZone(), formId);
        if (execDate == null) {
            return "";
        }

        // For example, with devices 5 and 9 selected the call gets ids [5, 9]; the group branch
        // passes group ids and also the wizard platform.
        if (isShowDeviceSelection()) {
            List<Long> ids = new ArrayList<>();
            for (Device device : selectedDevices) {
                ids.add(device.getDeviceId());
            }
            appUninstallWizard.uninstallAppForDevices(ids, selectedInstalledApp, execDate, sessionInfo.getCurrentCustomerId(),
                    sessionInfo.getLoggedInUserName(), sessionInfo.getTransitionCreator());
        } else {
            List<Long> ids = new ArrayList<>();
            for (DeviceGroup group : selectedDeviceGroups) {
                ids.add(group.getDeviceGroupId());
            }
            appUninstallWizard.uninstallAppForGroups(ids, selectedInstalledApp, execDate, sessionInfo.getCurrentCustomerId(),
                    sessionInfo.getLoggedInUserName(), sessionInfo.getTransitionCreator(), platform);
        }

        // Redirect to the task view
        params.addRequestParameter("smc_param_objectId", "1");

        // redirect
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Delegates the last-seen column filter to the shared device filter helper.
     */
    @Override
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale) {
        LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * Loads the removable AFW apps for the active selection; on any exception it shows a global
     * error and logs it, and installedApps keeps its previous value.
     */
    @Override
    protected void initInstalledApps() {
        if (isShowDeviceSelection()) {
            List<Long> ids = new ArrayList<>(selectedDevices.size());
            for (Device device : selectedDevices) {
                ids.add(device.getDeviceId());
            }

            try {
                installedApps = deviceService.getListOfRemovableAndroidAfwAppsByDevices(ids);
            } catch (Exception e) {
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not load installed apps for selected devices", e);
            }
        } else {
            List<Long> ids = new ArrayList<>(selectedDeviceGroups.size());
            for (DeviceGroup group : selectedDeviceGroups) {
                ids.add(group.getDeviceGroupId());
            }

            try {
                installedApps = deviceService.listOfRemovableAndroidAfwAppsByDeviceGroups(ids);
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

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Sets the AFW uninstall header; the navigation handlers later replace it with selection-step
     * titles.
     */
    @Override
    protected void createPageTitle() {
        changePageTitle("install_wizard_header_appInstall_appUninstall_AE");
    }
}

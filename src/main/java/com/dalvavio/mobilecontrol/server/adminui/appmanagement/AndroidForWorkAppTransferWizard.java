/*
 * Schedules installation of one approved AFW app onto Android devices or device groups whose
 * management type is AFW profile-owned or AFW device-owned. init loads that app from the id stored
 * in the session and keeps it in the app field. It also sets the platform and filter and starts on
 * device selection. The navigation handlers switch the showDeviceSelection flag.
 * onFinishElementToInstallWizard reads the flag to collect device or group ids and passes them to
 * AppInstallWizard with the app's managed object id. It also passes the managed-settings-only
 * choice and the session's customer and user data, then redirects to the task view.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;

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
 * This is the wizard backing bean to execute the transfer app work flow
 * for approved android for work apps
 */
@Named(value = "afwAppTransferWizard")
@ViewScoped
public class AndroidForWorkAppTransferWizard extends InstallWizard implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkAppTransferWizard.class);
    private static final long serialVersionUID = 2350828536014683797L;

    @Inject
    private ApprovedAfwAppService afwAppService;

    @Inject
    private UserBean userBean;

    @Inject
    private SessionParams params;

    @Inject
    private AppInstallWizard appInstallWizard;

    @Inject
    private SessionInformation sessionInfo;

    /**
     * Approved app chosen before the wizard opened; loaded once in init and read again when the
     * install is scheduled, so the finish step relies on that load having succeeded.
     */
    private ApprovedAfwApp app;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        super.init();

        //read app from session
        Long appId = sessionInfo.getApprovedAfwManagedObjectId();
        // Platform and device filter are set only when the lookup succeeds; a failed lookup leaves
        // them as the base init left them and only shows an error message.
        try {
            app = afwAppService.get(appId);
            platform = OsPlatform.android;
            initDeviceFilter(platform, ManagementType.AFW_PROFILE_OWNED, ManagementType.AFW_DEVICE_OWNED);
        } catch (ObjectNotFoundException e) {
            LOGGER.error("could not find app with id " + appId);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
        } catch (PersistenceOperationException e) {
            LOGGER.trace(e);
            LOGGER.error("could not find app with id " + appId + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        // The managed-settings-only choice is held as a string and turned into a boolean with
        // BooleanParser.isValueTrue when the install is scheduled.
        sendManagedSettingsOnly = "0";
        // show devices first
        executionMode = "0";
        setShowDeviceSelection(true);
        createPageTitle();
    }

    /**
     * Cancelling returns to the approved AFW app list with a JSF browser redirect.
     */
    @Override
    public String onCancelWizard() {
        LOGGER.debug("onCancel()");
        return "/content/appmanagement/listApprovedAfwApplications.xhtml?faces-redirect=true";
    }

    /**
     * Clearing showDeviceSelection makes the finish step send selected group ids instead of device
     * ids.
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
     * An unreadable execution date yields an empty outcome, so no install is scheduled and the
     * page is not redirected.
     */
    @Override
    public String onFinishElementToInstallWizard(String formId) {
        LOGGER.debug("onFinishElementToInstallWizard()");

        Date execDate = getExecDate(userBean.getTimeZone(), formId);
        if (execDate == null) {
            return "";
        }

        if (isShowDeviceSelection()) {
            List<Long> ids = new ArrayList<>();
            for (Device device : selectedDevices) {
                ids.add(device.getDeviceId());
            }
            // The device and group calls take the same arguments apart from the id list; for
            // example, with groups 3 and 7 selected the group call receives [3, 7].
            appInstallWizard.installAppForDevices(ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue(sendManagedSettingsOnly), execDate,
                    sessionInfo.getCurrentCustomerId(), sessionInfo.getLoggedInUserName(),
                    sessionInfo.getTransitionCreator());
        } else {
            List<Long> ids = new ArrayList<>();
            for (DeviceGroup group : selectedDeviceGroups) {
                ids.add(group.getDeviceGroupId());
            }

            appInstallWizard.installAppForGroups(ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue(sendManagedSettingsOnly), execDate,
                    sessionInfo.getCurrentCustomerId(), sessionInfo.getLoggedInUserName(),
                    sessionInfo.getTransitionCreator());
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
     * returns the device platform of the wizard
     */
    @Override
    public OsPlatform getPlatform() {
        return platform;
    }

    /**
     * Replaces the platform that init set to Android; the stored value is what getPlatform
     * returns.
     */
    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Sets the AFW header; the navigation handlers replace it with selection-step titles.
     */
    @Override
    protected void createPageTitle() {
        changePageTitle("install_wizard_header_appInstall_appUninstall_AE");
    }
}

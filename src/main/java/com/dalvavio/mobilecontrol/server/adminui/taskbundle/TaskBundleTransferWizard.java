/*
 * Drives the admin wizard that schedules the task bundle held in the session for chosen devices or
 * device groups. init reads the bundle id and platform from the session, loads the bundle, and
 * builds the management types that the inherited device filter offers for that platform. The group
 * and device navigation handlers flip the showDeviceSelection flag, and
 * onFinishElementToInstallWizard reads the same flag to decide whether devices or groups receive
 * the transition. The taskBundle field is shared between init and the finish handler, so finishing
 * relies on init having loaded it.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.taskbundle.TaskBundleWizardService;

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

@Named("taskBundleTransferWizard")
@ViewScoped
public class TaskBundleTransferWizard extends InstallWizard implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(TaskBundleTransferWizard.class);

    private static final long serialVersionUID = -3438961975417136190L;

    @Inject
    private TaskBundleService taskBundleService;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private TaskBundleWizardService taskBundleWizard;

    /**
     * Loaded once in init; its platform shapes the device filter and its managed object id is
     * passed to every transition created on finish.
     */
    private TaskBundle taskBundle;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        // Copied into the inherited field before super.init(), so the value is already set for
        // anything the base initialisation reads.
        platform = sessionInfo.getPlatform();

        super.init();

        // Without a bundle id there is nothing to transfer: the user goes to the task bundle list
        // when a platform is known, otherwise to the start page, and init returns before any
        // filter is built.
        if (sessionInfo.getTaskBundleId() == null) {
            String redirectPage = "/content/index.xhtml";
            if (sessionInfo.getPlatform() != null) {
                redirectPage = "/content/taskbundle/listTaskBundles.xhtml";
            }
            LOGGER.error("missing taskBundleId, redirecting to " + redirectPage);
            Utilities.navigateToPage(redirectPage);
            return;
        }
        final long taskBundleId = sessionInfo.getTaskBundleId();
        // Device selection is the starting mode; the finish handler reads this flag to choose
        // devices over groups.
        setShowDeviceSelection(true);
        executionMode = "0"; // set executionmode after instantiating device wizard

        try {
            // On either kind of load failure a global error message is shown and init returns,
            // leaving the device filter and page title unset.
            taskBundle = taskBundleService.get(taskBundleId, false, false);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find taskBundle with id " + taskBundleId,
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find",
                    FacesMessage.SEVERITY_ERROR);
            return;
        } catch (PersistenceOperationException | NonUniqueException e) {
            LOGGER.error("could not find taskBundle with id " + taskBundleId +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Built in a fixed order, e.g. android yields FULL_MDM, NOT_MANAGED,
        // DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED, while a Chrome
        // platform yields only CHROME_SECURITY and NOT_MANAGED.
        final List<ManagementType> supportedTypes = new ArrayList<>();
        // depending on the OS, different management modes are supported
        if (OsPlatform.CHROME_PLATFORMS.contains(taskBundle.getPlatform())) {
            supportedTypes.add(ManagementType.CHROME_SECURITY);
        } else {
            // full MDM is supported by all other OSes
            supportedTypes.add(ManagementType.FULL_MDM);
        }
        // NOT_MANAGED is offered for every platform.
        supportedTypes.add(ManagementType.NOT_MANAGED);
        if (OsPlatform.android.equals(taskBundle.getPlatform()) || OsPlatform.ios.equals(taskBundle.getPlatform())) {
            supportedTypes.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
            supportedTypes.add(ManagementType.SMSEC_ONLY);
        }
        if (OsPlatform.android.equals(taskBundle.getPlatform())) {
            supportedTypes.add(ManagementType.AFW_PROFILE_OWNED);
            supportedTypes.add(ManagementType.AFW_DEVICE_OWNED);
        }
        if (OsPlatform.ios.equals(taskBundle.getPlatform())) {
            supportedTypes.add(ManagementType.IOS_USER_ENROLLED);
        }

        initDeviceFilter(taskBundle.getPlatform(), supportedTypes);

        createPageTitle();
    }

    /**
     * reimplemented method
     */
    @Override
    public String onFinishElementToInstallWizard(String formId) {
        LOGGER.debug("onFinishElementToInstallWizard()");

            // A null date means no execution date could be taken from the form, so an empty
            // outcome is returned and no transition is created.
            final Date execDate = getExecDate(userBean.getTimeZone(), formId);
            if (execDate == null) {
                return "";
            }

            // Only one selection is used: in device mode the chosen devices are sent and any
            // selected groups are ignored, and the reverse holds in group mode.
            if (isShowDeviceSelection()) {
                final List<Long> ids = new ArrayList<>();
                for (Device device : selectedDevices) {
                    ids.add(device.getDeviceId());
                }
                taskBundleWizard.createTaskBundleTransitionForDevices(ids,
                        taskBundle.getManagedObjectId(), execDate);
            } else {
                final List<Long> ids = new ArrayList<>();
                for (DeviceGroup group : selectedDeviceGroups) {
                    ids.add(group.getDeviceGroupId());
                }
                taskBundleWizard.createTaskBundleTransitionForDeviceGroups(ids,
                        taskBundle.getManagedObjectId(), execDate);
            }

            // Runs only after the transitions were requested, then navigation goes to the task
            // view as a redirect.
            params.addRequestParameter("smc_param_objectId", "1");
            return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    @Override
    public String onCancelWizard() {
        LOGGER.debug("onCancel()");
        // Cancelling creates nothing and redirects back to the task bundle list.
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }

    /**
     * reimplemented method
     */
    @Override
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale) {
        LOGGER.debug("onFilterByLastSeen()");

        // Last-seen filtering is delegated unchanged to the shared utility.
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * reimplemented method
     */
    @Override
    public void onGoToGroupsSelection() {
        LOGGER.debug("onGoToGroupsSelection()");
        // Only the title and the mode flag change; earlier selections are not cleared here, and
        // finish simply reads the one matching the flag.
        changePageTitle("general_select_device_groups");
        setShowDeviceSelection(false);
    }

    /**
     * reimplemented method
     */
    @Override
    public void onGoToDeviceSelection() {
        LOGGER.debug("onGoToDeviceSelection()");
        // Returning to device mode makes finish use the selected devices again.
        changePageTitle("general_select_devices");
        setShowDeviceSelection(true);
    }

    /**
     * @return the platform
     */
    @Override
    public OsPlatform getPlatform() {
        // Holds the platform copied from the session in init unless setPlatform has replaced it.
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    /**
     * reimplemented method
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * reimplemented method
     */
    @Override
    protected void createPageTitle() {
        // Sets the default heading; the group and device handlers replace it with their own
        // message keys.
        changePageTitle("install_wizard_header_taskbundleInstall");
    }
}

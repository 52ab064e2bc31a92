/*
 * Backs a profile uninstall wizard in which the user picks devices or device groups, then one
 * installed profile or assigned policy, then when to run it. init checks rights for each platform
 * and builds the device filter. initInstalledProfiles turns the chosen targets into
 * AssignedPolicyContainer choices, and onFinishElementToInstallWizard either unassigns a policy or
 * schedules the uninstall for those devices or groups. The showDeviceSelection flag holds whether
 * devices or groups are in play; the two navigation handlers toggle it, and both later steps read
 * it. For iOS user configuration profiles the choices are assigned policies, not installed
 * profiles.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles;

import com.dalvavio.mobilecontrol.server.adminui.template.AssignedPolicyContainer;
import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.uninstallprofile.ProfileUninstallWizardService;

import java.io.Serializable;
import java.util.ArrayList;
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

@Named("profileUninstallWizardUI")
@ViewScoped
public class ProfileUninstallWizardUI extends InstallWizard implements Serializable
{
    private static final Logger LOGGER = Logger.getLogger(ProfileUninstallWizardUI.class);

    private static final long serialVersionUID = 147533361479843667L;

    /**
     * Session parameters: init reads the iOS profile type from them, and finishing writes the task
     * view object id into them.
     */
    @Inject
    private SessionParams params;

    @Inject
    private ProfileUninstallWizardService profileUninstallWizard;

    /**
     * False here; the skip-selection subclass sets it to true.
     */
    protected boolean skipLoading = false;

    /**
     * Set only in init and only for iOS. It stays null on other platforms, so the user
     * configuration checks in initInstalledProfiles fail there and installed profiles are listed.
     */
    protected IosProfileType selectedIosProfileType;

    @Override
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");

        // The parent setup runs before the platform is read from the session, so any use of
        // this.platform inside it sees the earlier value.
        super.init();

        this.uninstallProfileWizard = true;
        this.platform = this.sessionInformation.getProfileType();

        // When rights are missing or the platform is refused, an error and a redirect are already
        // queued, so setup stops before the filter and the title are built.
        if(!checkUninstallRights())
        {
            return;
        }

        // Execution mode starts at "0", and the device list is shown first instead of the group
        // list.
        this.executionMode = "0";
        this.setShowDeviceSelection(true);

        List<ManagementType> supportedTypes = new ArrayList<>();
        if(OsPlatform.ios.equals(this.platform))
        {
            // Enum valueOf throws if the parameter is missing or is not an exact constant name. A
            // user configuration profile limits the filter to user-enrolled iOS devices; every
            // other iOS type and every other platform use full MDM devices.
            selectedIosProfileType = IosProfileType.valueOf(this.params.getAsStringParam("smc_param_iosProfileType"));
            if(IosProfileType.userConfiguration.equals(selectedIosProfileType))
            {
                supportedTypes.add(ManagementType.IOS_USER_ENROLLED);
            }
            else
            {
                supportedTypes.add(ManagementType.FULL_MDM);
            }
        }
        else
        {
            supportedTypes.add(ManagementType.FULL_MDM);
        }
        initDeviceFilter(this.platform, supportedTypes);

        createPageTitle();
    }

    @Override
    public String onCancelWizard()
    {
        LOGGER.debug("onCancel()");

        // Returns the profile list page of the current platform. Only the Android outcome requests
        // a redirect, and a platform not listed gives an empty outcome.
        if(OsPlatform.android.equals(this.platform))
        {
            return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
        }
        else if(OsPlatform.ios.equals(this.platform))
        {
            return "/content/profiles/ios/listProfiles.xhtml";
        }
        else if(OsPlatform.macos.equals(this.platform))
        {
            return "/content/profiles/macos/listPolicies.xhtml";
        }
        else if(OsPlatform.windowsdesktop.equals(this.platform))
        {
            return "/content/profiles/windesktop/listProfiles.xhtml";
        }
        else if(OsPlatform.windowsphone.equals(this.platform))
        {
            return "/content/profiles/winphone/listProfiles.xhtml";
        }
        else
        {
            return "";
        }
    }

    /**
     * Checks the license and rights for the current platform. On failure it queues an error,
     * navigates to that platform's list page and returns false. iOS has its own if and then
     * matches nothing in the following chain, so it returns true. macOS and Android each need
     * their own uninstall right. Windows Phone and Windows desktop are always refused after the
     * license check, and any other platform passes unchecked.
     */
    protected boolean checkUninstallRights()
    {
        if(OsPlatform.ios.equals(this.platform))
        {
            userBean.checkSmcLicense(LOGGER);

            if(!SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UNINSTALL", true))
            {
                LOGGER.error("user has insufficient rights. could not start profile uninstall UI wizard.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return false;
            }
        }

        if(OsPlatform.macos.equals(this.platform))
        {
            userBean.checkSmcLicense(LOGGER);

            if(!SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_UNINSTALL", true))
            {
                LOGGER.error("user has insufficient rights. could not start profile uninstall UI wizard.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                return false;
            }
        }
        else if(OsPlatform.android.equals(this.platform))
        {
            if(!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UNINSTALL", true))
            {
                LOGGER.error("user has insufficient rights. could not start profile uninstall UI wizard.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return false;
            }
        }
        else if(OsPlatform.windowsphone.equals(this.platform))
        {
            userBean.checkSmcLicense(LOGGER);
            LOGGER.error("unsupported platform windowsphone.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
            return false;
        }
        else if(OsPlatform.windowsdesktop.equals(this.platform))
        {
            userBean.checkSmcLicense(LOGGER);
            LOGGER.error("unsupported platform windowsdesktop.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
            return false;
        }
        return true;
    }

    /**
     * Switching to groups makes profile loading and finishing use selectedDeviceGroups instead of
     * selectedDevices.
     */
    @Override
    public void onGoToGroupsSelection()
    {
        LOGGER.debug("onGoToGroupsSelection()");
        this.setShowDeviceSelection(false);
    }

    @Override
    public void onGoToDeviceSelection()
    {
        LOGGER.debug("onGoToDeviceSelection()");
        this.setShowDeviceSelection(true);
    }

    @Override
    public String onFinishElementToInstallWizard(String formId)
    {
        LOGGER.debug("onFinishElementToInstallWizard()");

        // A null date from getExecDate means the form's execution time gave no usable date, so
        // finishing stops with an empty outcome.
        Date execDate = null;
        execDate = getExecDate(this.userBean.getTimeZone(), formId);

        if(execDate == null)
        {
            return "";
        }

        // The device or group mode chosen in the wizard decides which selection is turned into
        // ids.
        if(this.isShowDeviceSelection())
        {
            List<Long> ids = new ArrayList<>();
            for(Device device : this.selectedDevices)
            {
                ids.add(device.getDeviceId());
            }
            // A container not flagged as an installed profile carries an assigned policy. Its
            // managed object id is unassigned without the execution date, and the user returns to
            // the iOS list with an info message.
            if(!this.selectedInstalledProfile.isTypeIsInstalledProfile())
            {
                // Otherwise it is an assigned policy which must only be unassigned, not uninstalled
                this.profileUninstallWizard.unassignPolicyForDevices(ids, this.selectedInstalledProfile.getAssignedObject().getAssigned().getManagedObjectId());
                this.facesContextService.addGlobalMessageToContext("policy_unassigned", FacesMessage.SEVERITY_INFO);
                this.updateGlobalMessageGrowl();
                return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
            }

            // Otherwise the wrapped installed profile is scheduled for uninstall at execDate on
            // each selected device.
            this.profileUninstallWizard.uninstallProfileForDevices(ids, this.selectedInstalledProfile.getInstalledProfile(), execDate);
        }
        else
        {
            List<Long> ids = new ArrayList<>();
            for(DeviceGroup group : this.selectedDeviceGroups)
            {
                ids.add(group.getDeviceGroupId());
            }

            // Same choice as in the device branch, but unassigning from groups also passes the
            // platform.
            if(!this.selectedInstalledProfile.isTypeIsInstalledProfile())
            {
                // Otherwise it is an assigned policy which must only be unassigned, not uninstalled
                this.profileUninstallWizard.unassignPolicyForGroups(ids, this.selectedInstalledProfile.getAssignedObject().getAssigned().getManagedObjectId(), this.platform);
                this.facesContextService.addGlobalMessageToContext("policy_unassigned", FacesMessage.SEVERITY_INFO);
                this.updateGlobalMessageGrowl();
                return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
            }

            this.profileUninstallWizard.uninstallProfileForGroups(ids, this.selectedInstalledProfile.getInstalledProfile(), execDate);
        }

        // Object id "1" goes to the task view through the session params before the redirect.
        this.params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    @Override
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale)
    {
        LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * Builds the selectable list from the devices or groups chosen earlier, one id per selected
     * item.
     */
    @Override
    protected void initInstalledProfiles()
    {
        if(this.isShowDeviceSelection())
        {
            List<Long> ids = new ArrayList<>(this.selectedDevices.size());
            for(Device device : this.selectedDevices)
            {
                ids.add(device.getDeviceId());
            }
            try
            {
                // For the iOS user configuration type, assigned policies are listed instead. Only
                // those whose assigned object is a user configuration IosProfile are kept, and a
                // cast failure on any other type is caught below. The containers get false and the
                // policy, and Finish replaces Next.
                if (IosProfileType.userConfiguration.equals(this.selectedIosProfileType))
                {
                    this.installedProfiles = this.deviceService.listAssignedPoliciesByDevices(ids).stream()
                            .filter(assignedObject -> IosProfileType.userConfiguration.equals(IosProfile.class.cast(assignedObject.getAssigned()).getIosProfileType()))
                            .map(assignedPolicy -> new AssignedPolicyContainer(assignedPolicy.getAssignedObjectId(),
                                                                                assignedPolicy.getAssigned().getName(), assignedPolicy.getAssigned().getVersion(),
                                                                                false, null, assignedPolicy)).collect(Collectors.toList());
                    this.showWizardFinish = true;
                    this.showWizardNext = false;
                }
                else
                {
                    // Installed profiles are wrapped with true and the profile itself, so
                    // finishing uninstalls them.
                    this.installedProfiles = this.deviceService.listInstalledProfilesByDevices(ids).stream()
                        .map(installedProfile -> new AssignedPolicyContainer(installedProfile.getInstalledProfileId(),
                                installedProfile.getName(), installedProfile.getVersion(),
                                true, installedProfile, null))
                        .collect(Collectors.toList());
                }
            }
            catch(Exception e)
            {
                // On failure installedProfiles keeps its previous value and only a log entry is
                // written.
                LOGGER.error("init installed profiles failed", e);
            }
        }
        else
        {
            List<Long> ids = new ArrayList<>(this.selectedDeviceGroups.size());
            for(DeviceGroup group : this.selectedDeviceGroups)
            {
                ids.add(group.getDeviceGroupId());
            }

            try
            {
                if (IosProfileType.userConfiguration.equals(this.selectedIosProfileType))
                {
                    // Group lookups also pass the platform; filtering and wrapping are the same as
                    // in the device branch.
                    this.installedProfiles = this.deviceService.listAssignedPoliciesByDeviceGroups(ids, this.platform).stream()
                            .filter(assignedObject -> IosProfileType.userConfiguration.equals(IosProfile.class.cast(assignedObject.getAssigned()).getIosProfileType()))
                            .map(assignedPolicy -> new AssignedPolicyContainer(assignedPolicy.getAssignedObjectId(),
                                                                                assignedPolicy.getAssigned().getName(), assignedPolicy.getAssigned().getVersion(),
                                                                                false, null, assignedPolicy)).collect(Collectors.toList());
                    this.showWizardFinish = true;
                    this.showWizardNext = false;
                }
                else
                {
                    this.installedProfiles= this.deviceService.listInstalledProfilesByDeviceGroups(ids, this.platform).stream()
                        .map(installedProfile -> new AssignedPolicyContainer(installedProfile.getInstalledProfileId(),
                                installedProfile.getName(), installedProfile.getVersion(), true,
                                installedProfile, null))
                        .collect(Collectors.toList());
                }
            }
            catch(Exception e)
            {
                // Unlike the device branch, a failure here is also shown to the user as an error
                // message.
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not load installed profiles for selected groups", e);
            }
        }
    }

    @Override
    public OsPlatform getPlatform()
    {
        return this.platform;
    }

    @Override
    public String getPageTitle()
    {
        return this.pageTitle;
    }

    @Override
    protected void createPageTitle()
    {
        // The title always comes from this one message key, whatever the platform.
        changePageTitle("install_wizard_header_profileAssignment_profileUnassignment");
    }

}

/*
 * Runs the profile uninstall wizard for one installed profile that was chosen earlier and whose id
 * is read from the session, so the profile selection step is skipped. init accepts only iOS and
 * Android and checks rights before running the parent setup. It then wraps the stored profile as
 * the fixed selection and narrows the device filter to managed devices of that platform that have
 * a profile of that name installed. onFlowProcess jumps over the elementToUninstall step in both
 * directions.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles;

import com.dalvavio.mobilecontrol.server.adminui.template.AssignedPolicyContainer;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;

@Named("profileUninstallWizardSkipProfileSelection")
@ViewScoped
public class ProfileUninstallWizardSkipProfileSelection extends ProfileUninstallWizardUI
{
    private static final Logger LOGGER = Logger.getLogger(ProfileUninstallWizardSkipProfileSelection.class);

    private static final long serialVersionUID = -8378148245460358386L;

    @Inject
    private IosProfileService iosProfileService;

    @Override
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");

        this.skipLoading = true;
        this.platform = this.sessionInformation.getProfileType();
        this.uninstallProfileWizard = true;

        // A platform other than iOS or Android, including a null one, gets a general error
        // message, and the bean is left with no selection and no filter.
        if(!OsPlatform.ios.equals(platform) && !OsPlatform.android.equals(platform))
        {
            Utilities.addGlobalMessageToContext("general_error", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // On failure the rights check has already queued an error and navigated to the platform's
        // list page, so init only has to stop.
        if(!checkUninstallRights())
        {
            return;
        }

        // The parent setup runs only after both checks pass; the filter settings it prepares are
        // adjusted further below.
        super.init();

        Long installedProfileId = this.sessionInformation.getInstalledProfileId();
        // The profile is loaded through the iOS profile service whatever the platform; the wrapper
        // is flagged true as an installed profile, so finishing uninstalls it instead of
        // unassigning it.
        InstalledProfile installedProfile = this.iosProfileService.getInstalledProfileById(installedProfileId);

        this.setSelectedInstalledProfile(new AssignedPolicyContainer(installedProfile.getInstalledProfileId(),
                                                                     installedProfile.getName(), installedProfile.getVersion(),
                                                                     true, installedProfile, null));

        // The filter keeps only managed devices of this platform that report a profile with this
        // name installed; the bean's own filter fields are set to match.
        initialFilterSettings.setManagedState(ManagedState.managed);
        initialFilterSettings.setOsPlatform(this.platform);
        initialFilterSettings.setProfileInstalled(true);
        this.filterProfileInstalled = true;
        initialFilterSettings.setInstalledProfileName(this.selectedInstalledProfile.getName());
        this.filterProfileName = this.selectedInstalledProfile.getName();

        // Only full MDM devices are offered, and this list is then applied by
        // initializeSupportedManagementTypes.
        this.supportedManagementTypes =
            Arrays.asList(ManagementType.FULL_MDM);
        this.initializeSupportedManagementTypes();

        // OS ids are deduplicated. Because the earlier check lets only iOS and Android through,
        // the else branch always means Android.
        List<Long> osIds = this.osService.list(this.platform).stream().map(Os::getOsId).distinct().collect(Collectors.toList());
        if(OsPlatform.ios.equals(this.platform))
        {
            this.initialFilterSettings.setOssIos(osIds);
        }
        else
        {
            this.initialFilterSettings.setOssAndroid(osIds);
        }
    }

    /**
     * Left empty: the profile to remove is fixed in init, so there is no list of installed
     * profiles to build.
     */
    @Override
    protected void initInstalledProfiles()
    {
        //NOP
    }

    @Override
    public String onFlowProcess(FlowEvent event)
    {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Moving forward from device selection skips elementToUninstall and lands on
        // lastSelection, but only for a valid selection; otherwise the wizard stays on the current
        // step. Back is enabled and Finish replaces Next.
        if(oldStep.equals("deviceOrGroupSelection") && newStep.equals("elementToUninstall"))
        {
            if(!this.checkSelectionValid())
            {
                return oldStep;
            }

            this.showWizardBack = true;
            this.showWizardNext = false;
            this.showWizardFinish = true;
            return "lastSelection";
        }
        // Going back from lastSelection also skips elementToUninstall and returns to device
        // selection. The execution time error is cleared and Next replaces Back and Finish.
        if(oldStep.equals("lastSelection") && newStep.equals("elementToUninstall"))
        {
            Utilities.removeErrorFromComponent("uninstallProfilesFormSkipProfileSelection:executionModeSwitch:executionTime");
            this.showWizardBack = false;
            this.showWizardNext = true;
            this.showWizardFinish = false;
            return "deviceOrGroupSelection";
        }
        // Every other transition is handled by the parent.
        return super.onFlowProcess(event);
    }
}

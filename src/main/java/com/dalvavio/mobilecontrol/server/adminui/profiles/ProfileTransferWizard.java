/*
 * Runs a view-scoped wizard that puts one existing profile or policy onto selected devices or
 * device groups, for the platform named in the session. init reads the platform and the profile id
 * from sessionInformation, checks that platform's rights key, loads the profile through the
 * matching service, and builds the management types that are handed to the device filter. The
 * profile field and the inherited platform field, both set in init, are later read by
 * onFinishElementToInstallWizard. That method branches on platform, on profile type and on whether
 * devices or groups are selected, to choose the service call and the page to return to.
 * onGoToGroupsSelection and onGoToDeviceSelection switch between the device and group paths at any
 * point between init and finish.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidiotpolicy.AndroidIotPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windowsiotpolicy.WindowsIotPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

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

@Named("profileTransferWizard")
@ViewScoped
public class ProfileTransferWizard extends InstallWizard implements Serializable
{
    private static final Logger LOGGER = Logger.getLogger(ProfileTransferWizard.class);
    private static final long serialVersionUID = -6375029906210155371L;

    /**
     * There is one lookup service per platform, and init uses only the one that matches the
     * session platform to fill profile.
     */
    @Inject
    private IosProfileService iosProfileService;

    @Inject
    private MacOsPolicyService macOsPolicyService;

    @Inject
    private WinPhoneProfileService winPhoneProfileService;

    @Inject
    private WindowsDesktopProfileService windowsDesktopProfileService;

    @Inject
    private AndroidProfileService androidProfileService;

    @Inject
    private ChromePolicyService chromePolicyService;

    @Inject
    private AndroidIotPolicyService androidIotPolicyService;

    @Inject
    private WindowsIotPolicyService windowsIotPolicyService;

    /**
     * Used only after a successful finish, to add a request parameter before the outcome is
     * returned.
     */
    @Inject
    private SessionParams params;

    /**
     * Handles scheduled installs with an execution date for both devices and groups. On the device
     * path it also does the direct assignment of other iOS and Android profile types.
     */
    @Inject
    private InstallProfileWizardService installProfileWizard;

    /**
     * Null until init's platform branch loads it. Finish casts it to AndroidProfile or IosProfile
     * according to platform, so it must come from the service that matches platform.
     */
    ManagedObject profile;

    /**
     * Called once by the container after injection. When the rights check fails or the lookup
     * throws, it adds a global error message, navigates to a list page and returns early, so
     * profile may be unset and the device filter is never built.
     */
    @PostConstruct
    @Override
    public void init()
    {
        ProfileTransferWizard.LOGGER.debug("init()");
        super.init();

        // The platform taken from the session decides which rights key, profile service, list page
        // and management types apply. If it matches none of the branches, profile stays null, and
        // reading its platform at the end fails.
        platform = sessionInformation.getProfileType();
        // Declared outside the try so that both catch blocks can log it. It is still null if the
        // failure happens before the branch reads it.
        Long profileId = null;

        // Windows Phone, Windows Desktop, macOS, Chrome and the two IoT platforms always finish in
        // one step. For iOS and Android these flags are only defaults, which the profile type may
        // override below.
        showWizardFinish = (OsPlatform.windowsphone.equals(platform)) || (OsPlatform.windowsdesktop.equals(platform)) ||
                OsPlatform.macos.equals(platform) || OsPlatform.chrome.equals(platform) ||
                OsPlatform.androidiot.equals(platform) || OsPlatform.windowsiot.equals(platform);

        // Next is always the opposite of Finish, and every later change in this class sets both
        // together.
        showWizardNext = !showWizardFinish;

        // Filled by the matching platform branch and handed, together with the profile's platform,
        // to initDeviceFilter at the end of init.
        List<ManagementType> supportedTypes = new ArrayList<>();
        try
        {
            if (OsPlatform.ios.equals(platform))
            {
                // iOS, like Android, checks rights only, with no license check.
                if (!SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    return;
                }

                profileId = sessionInformation.getIosProfileId();
                // Loads the profile into the field and appends the allowed types to
                // supportedTypes. For some iOS types it also switches the wizard to a single
                // Finish step.
                initSupportedIosManagementTypesByProfileType(profileId, supportedTypes);
            }
            else if (OsPlatform.macos.equals(platform))
            {
                // macOS, Windows Phone, Windows Desktop and the IoT platforms check the license
                // before the rights check. Chrome uses checkSmSecLicense instead.
                userBean.checkSmcLicense(LOGGER);
                if (!SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
                    return;
                }
                // Each platform reads its own id getter from sessionInformation. The ids stored
                // for other platforms are ignored.
                profileId = sessionInformation.getMacOsPolicyId();
                profile = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                supportedTypes.add(ManagementType.FULL_MDM);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
            else if (OsPlatform.android.equals(platform))
            {
                if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                    return;
                }

                profileId = sessionInformation.getAndroidProfileId();
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                // A typed view of the same object. The cast depends on androidProfileService
                // returning an AndroidProfile.
                AndroidProfile tmpProfile = (AndroidProfile) profile;
                // these profile types are assigned directly, so the wizard ends without a next step

                if (AndroidProfileType.SMSEC_CONFIGURATION.equals(tmpProfile.getAndroidProfileType())
                        || AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(tmpProfile.getAndroidProfileType())
                        || AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(tmpProfile.getAndroidProfileType())
                        || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(tmpProfile.getAndroidProfileType()))
                {
                    showWizardFinish = true;
                    showWizardNext = false;
                }

                if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(tmpProfile.getAndroidProfileType()))
                {
                    // Work-profile configurations are offered only for profile-owned devices, and
                    // device-owner configurations only for device-owned ones.
                    supportedTypes.add(ManagementType.AFW_PROFILE_OWNED);
                }
                else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(tmpProfile.getAndroidProfileType()))
                {
                    supportedTypes.add(ManagementType.AFW_DEVICE_OWNED);
                }
                else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(tmpProfile.getAndroidProfileType()))
                {
                    // Example: a DALVAVIO_CONTAINER_CONFIGURATION profile ends with five types
                    // (FULL_MDM, DALVAVIO_CONTAINER_ONLY, AFW_PROFILE_OWNED, AFW_DEVICE_OWNED,
                    // NOT_MANAGED). An SMSEC_CONFIGURATION profile gets the same five plus
                    // SMSEC_ONLY, six in all.
                    supportedTypes.add(ManagementType.FULL_MDM);
                    supportedTypes.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
                    supportedTypes.add(ManagementType.AFW_PROFILE_OWNED);
                    supportedTypes.add(ManagementType.AFW_DEVICE_OWNED);
                    supportedTypes.add(ManagementType.NOT_MANAGED);
                }
                else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(tmpProfile.getAndroidProfileType()))
                {
                    supportedTypes.add(ManagementType.FULL_MDM);
                    supportedTypes.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
                    supportedTypes.add(ManagementType.SMSEC_ONLY);
                    supportedTypes.add(ManagementType.AFW_PROFILE_OWNED);
                    supportedTypes.add(ManagementType.AFW_DEVICE_OWNED);
                    supportedTypes.add(ManagementType.NOT_MANAGED);
                }
                else
                {
                    // Any other Android type, such as DEVICE_CONFIGURATION or
                    // CONTAINER_CONFIGURATION, offers only FULL_MDM. It keeps the Next button,
                    // because the flag block above did not match it.
                    supportedTypes.add(ManagementType.FULL_MDM);
                }
            }
            else if (OsPlatform.windowsphone.equals(platform))
            {
                userBean.checkSmcLicense(LOGGER);
                if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
                    return;
                }

                profileId = sessionInformation.getWinPhoneProfileId();
                profile = winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                supportedTypes.add(ManagementType.FULL_MDM);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
            else if (OsPlatform.windowsdesktop.equals(platform))
            {
                userBean.checkSmcLicense(LOGGER);
                if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
                    return;
                }

                profileId = sessionInformation.getWinDesktopProfileId();
                profile = windowsDesktopProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                supportedTypes.add(ManagementType.FULL_MDM);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
            else if (OsPlatform.chrome.equals(platform))
            {
                userBean.checkSmSecLicense(LOGGER);
                // Chrome checks the assign right CHROME_POLICY_ASSIGN, not a transfer right as the
                // other platforms do.
                if (!SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_ASSIGN", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
                    return;
                }

                profileId = sessionInformation.getChromePolicyId();
                profile = chromePolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                // Chrome offers CHROME_SECURITY where the other platforms offer FULL_MDM.
                supportedTypes.add(ManagementType.CHROME_SECURITY);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
            else if (OsPlatform.androidiot.equals(platform))
            {
                userBean.checkSmcLicense(LOGGER);
                if (!SecurityUtilities.hasUserSufficientRights("ANDROID_IOT_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/android_iot/listPolicies.xhtml");
                    return;
                }

                profileId = sessionInformation.getAndroidIotPolicyId();
                profile = androidIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                supportedTypes.add(ManagementType.FULL_MDM);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
            else if (OsPlatform.windowsiot.equals(platform))
            {
                userBean.checkSmcLicense(LOGGER);
                if (!SecurityUtilities.hasUserSufficientRights("WINDOWS_IOT_PROFILE_TRANSFER", true))
                {
                    ProfileTransferWizard.LOGGER.error("user has insufficient rights. could not start profile transfer wizard.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/windows_iot/listProfiles.xhtml");
                    return;
                }

                profileId = sessionInformation.getWindowsIotPolicyId();
                profile = windowsIotPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
                supportedTypes.add(ManagementType.FULL_MDM);
                supportedTypes.add(ManagementType.NOT_MANAGED);
            }
        }
        catch (ObjectNotFoundException e)
        {
            // Not-found errors log only the message at error level and keep the stack trace for
            // debug. Database errors below log the full exception at error level. Both return
            // before profile is dereferenced.
            ProfileTransferWizard.LOGGER.error(String.format("%s: %s", "could not find profile with id " + profileId, e.getMessage()));
            ProfileTransferWizard.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return;
        }
        catch (PersistenceOperationException | NonUniqueException e)
        {
            ProfileTransferWizard.LOGGER.error("could not find profile with id " + profileId + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return;
        }

        executionMode = "0";
        // The wizard starts on device selection, and finish reads this flag to choose between the
        // device path and the group path.
        setShowDeviceSelection(true);

        // The filter gets the platform stored on the loaded profile, not the session platform read
        // at the start.
        initDeviceFilter(profile.getOsPlatform(), supportedTypes);
        createPageTitle();
    }

    /**
     * Loads the iOS profile into the field and appends the management types its iOS type allows to
     * the caller's list. dalvavioContainerConfiguration, smsec and userConfiguration switch the
     * wizard to one Finish step. Every other type falls to the last branch with FULL_MDM only and
     * keeps Next.
     */
    protected void initSupportedIosManagementTypesByProfileType(Long profileId, List<ManagementType> supportedTypes)
    {
        // The method declares no throws clause, yet init catches ObjectNotFoundException and the
        // persistence exceptions around this call, so a failed lookup here is handled there.
        profile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, false, false);
        IosProfile tmpProfile = (IosProfile) profile;
        // these profile types are assigned directly, so the wizard ends without a next step

        if (IosProfileType.dalvavioContainerConfiguration.equals(tmpProfile.getIosProfileType()))
        {
            showWizardFinish = true;
            showWizardNext = false;

            supportedTypes.add(ManagementType.FULL_MDM);
            supportedTypes.add(ManagementType.IOS_USER_ENROLLED);
            supportedTypes.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
            supportedTypes.add(ManagementType.NOT_MANAGED);
        }
        else if (IosProfileType.smsec.equals(tmpProfile.getIosProfileType()))
        {
            // Example: an smsec profile yields FULL_MDM, IOS_USER_ENROLLED,
            // DALVAVIO_CONTAINER_ONLY, SMSEC_ONLY and NOT_MANAGED, which is the container list
            // plus SMSEC_ONLY.
            showWizardFinish = true;
            showWizardNext = false;

            supportedTypes.add(ManagementType.FULL_MDM);
            supportedTypes.add(ManagementType.IOS_USER_ENROLLED);
            supportedTypes.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
            supportedTypes.add(ManagementType.SMSEC_ONLY);
            supportedTypes.add(ManagementType.NOT_MANAGED);
        }
        else if (IosProfileType.userConfiguration.equals(tmpProfile.getIosProfileType()))
        {
            // userConfiguration allows only user-enrolled devices. The two types above also list
            // FULL_MDM and NOT_MANAGED.
            showWizardFinish = true;
            showWizardNext = false;

            supportedTypes.add(ManagementType.IOS_USER_ENROLLED);
        }
        else
        {
            supportedTypes.add(ManagementType.FULL_MDM);
        }
    }

    /**
     * Maps the platform to its list page. Android, Chrome and the two IoT platforms return a
     * redirect outcome, while iOS, macOS, Windows Desktop and Windows Phone return the plain view
     * path. A platform outside these eight yields an empty outcome.
     */
    @Override
    public String onCancelWizard()
    {
        ProfileTransferWizard.LOGGER.debug("onCancel()");

        if (OsPlatform.android.equals(platform))
        {
            return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
        }
        if (OsPlatform.ios.equals(platform))
        {
            return "/content/profiles/ios/listProfiles.xhtml";
        }
        if (OsPlatform.macos.equals(platform))
        {
            return "/content/profiles/macos/listPolicies.xhtml";
        }
        if (OsPlatform.windowsdesktop.equals(platform))
        {
            return "/content/profiles/windesktop/listProfiles.xhtml";
        }
        if (OsPlatform.windowsphone.equals(platform))
        {
            return "/content/profiles/winphone/listProfiles.xhtml";
        }
        if (OsPlatform.chrome.equals(platform))
        {
            return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
        }
        if (OsPlatform.androidiot.equals(platform))
        {
            return "/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true";
        }
        if (OsPlatform.windowsiot.equals(platform))
        {
            return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
        }

        return "";
    }

    /**
     * Performs the assignment and returns the navigation outcome. An empty string means nothing
     * was assigned, because getExecDate gave null or checkSelectionValid failed. Install-type iOS
     * and Android profiles are scheduled through installProfileWizard with execDate and lead to
     * the task view; every other case is assigned directly and leads back to the platform's list
     * page.
     */
    @Override
    public String onFinishElementToInstallWizard(String formId)
    {
        ProfileTransferWizard.LOGGER.debug("onFinishElementToInstallWizard()");

        // getExecDate receives the user's time zone and formId. The date is passed on only for
        // install-type profiles, but a null result stops every path before any assignment.
        Date execDate = getExecDate(userBean.getTimeZone(), formId);
        if (execDate == null)
        {
            return "";
        }

        // Marks a direct iOS or Android assignment, so the outcome returns to that platform's list
        // instead of the task view.
        boolean v3Profile = false;
        // Picks the confirmation message shown after the assignment.
        boolean deviceGroupsSelected = false;
        if (isShowDeviceSelection())
        {
            // ids holds every selected device, and managedIds only those whose state is managed;
            // only managedIds are passed to syncDevicesNow. Example: three selected devices, two
            // of them managed, give ids of size 3 and managedIds of size 2.
            List<Long> ids = new ArrayList<>();
            List<Long> managedIds = new ArrayList<>();
            for (Device device : selectedDevices)
            {
                ids.add(device.getDeviceId());
                if (ManagedState.managed.equals(device.getManagedState()))
                {
                    managedIds.add(device.getDeviceId());
                }
            }

            if (platform.equals(OsPlatform.windowsphone))
            {
                // checkSelectionValid runs only before direct assignments. The scheduled installs
                // for install-type profiles skip it.
                if (!checkSelectionValid())
                {
                    return "";
                }

                deviceService.assignWinPhoneProfileForDevices(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNow(managedIds);
            }
            else if (platform.equals(OsPlatform.windowsdesktop))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }

                deviceService.assignWinDesktopProfileForDevices(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNow(managedIds);
            }
            else if (platform.equals(OsPlatform.android))
            {
                AndroidProfile tmpProfile = (AndroidProfile) profile;
                if (isAndroidInstallProfile(tmpProfile))
                {
                    // Scheduled install. execDate is passed here and v3Profile stays false, so the
                    // wizard ends on the task view.
                    installProfileWizard.installProfileForDevices(ids, profile.getManagedObjectId(), execDate);
                }
                else
                {
                    // Set before the validity check. An invalid selection returns early anyway, so
                    // this order does not change the outcome.
                    v3Profile = true;
                    if (!checkSelectionValid())
                    {
                        return "";
                    }
                    installProfileWizard.assignAndroidProfileForDevices(ids, profile.getManagedObjectId(), tmpProfile.getAndroidProfileType(), true);
                }
            }
            else if (platform.equals(OsPlatform.macos))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }

                // Unlike Windows, Chrome and the IoT platforms, the macOS device assignment is not
                // followed by syncDevicesNow.
                deviceService.assignMacOsPolicyForDevices(ids, profile.getManagedObjectId(), true);
            }
            else if (OsPlatform.chrome.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }

                deviceService.assignChromePolicyForDevices(ids, profile.getManagedObjectId(), true);
                deviceService.syncDevicesNow(managedIds);
            }
            else if (OsPlatform.androidiot.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }

                deviceService.assignAndroidIotPolicyForDevices(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNow(managedIds);
            }
            else if (OsPlatform.windowsiot.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }

                deviceService.assignWindowsIotPolicyForDevices(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNow(managedIds);
            }
            else
            {
                // Any platform not matched above is handled as iOS, so profile must be an
                // IosProfile here.
                IosProfile tmpProfile = (IosProfile) profile;
                if (isIosInstallProfile(tmpProfile))
                {
                    installProfileWizard.installProfileForDevices(ids, profile.getManagedObjectId(), execDate);
                }
                else
                {
                    if (!checkSelectionValid())
                    {
                        return "";
                    }
                    v3Profile = true;
                    installProfileWizard.assignIosProfileForDevices(ids, profile.getManagedObjectId(), tmpProfile.getIosProfileType(), true);
                }
            }
        }
        else
        {
            // Group path. Only group ids are collected, and synchronization, where it is done,
            // gets the group ids and the platform instead of device ids.
            deviceGroupsSelected = true;
            List<Long> ids = new ArrayList<>();
            for (DeviceGroup group : selectedDeviceGroups)
            {
                ids.add(group.getDeviceGroupId());
            }

            if (OsPlatform.windowsphone.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }
                deviceService.assignWinPhoneProfileForDeviceGroups(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNowInDeviceGroupsByPlatform(ids, OsPlatform.windowsphone);
            }
            else if (OsPlatform.windowsdesktop.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }
                deviceService.assignWinDesktopProfileForDeviceGroups(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNowInDeviceGroupsByPlatform(ids, OsPlatform.windowsdesktop);
            }
            else if (OsPlatform.macos.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }
                // For groups, macOS passes false as the third argument and does sync. Its device
                // path passes true and does not sync.
                deviceService.assignMacOsPolicyForDeviceGroups(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNowInDeviceGroupsByPlatform(ids, OsPlatform.macos);
            }
            else if (OsPlatform.chrome.equals(platform))
            {
                if (!checkSelectionValid())
                {
                    return "";
                }
                deviceService.assignChromePolicyForDeviceGroups(ids, profile.getManagedObjectId(), false);
                deviceService.syncDevicesNowInDeviceGroupsByPlatform(ids, OsPlatform.chrome);
            }
            else if (OsPlatform.android.equals(platform))
            {
                AndroidProfile tmpProfile = (AndroidProfile) profile;
                if (isAndroidInstallProfile(tmpProfile))
                {
                    // Same scheduled install as on the device path, but keyed by group ids.
                    installProfileWizard.installProfileForGroups(ids, profile.getManagedObjectId(), execDate);
                }
                else
                {
                    if (!checkSelectionValid())
                    {
                        return "";
                    }
                    v3Profile = true;
                    deviceService.assignAndroidProfileForDeviceGroups(ids, profile.getManagedObjectId(), tmpProfile.getAndroidProfileType(), true);
                }
            }
            else
            {
                IosProfile tmpProfile = (IosProfile) profile;
                if (IosProfileType.configuration.equals(tmpProfile.getIosProfileType())
                        || IosProfileType.importedConfiguration.equals(tmpProfile.getIosProfileType()))
                {
                    installProfileWizard.installProfileForGroups(ids, profile.getManagedObjectId(), execDate);
                }
                else
                {
                    if (!checkSelectionValid())
                    {
                        return "";
                    }
                    v3Profile = true;
                    // Direct iOS and Android group assignments go through deviceService, while the
                    // device path uses installProfileWizard for the same step.
                    deviceService.assignIosProfileForDeviceGroups(ids, profile.getManagedObjectId(), tmpProfile.getIosProfileType(), true);
                }
            }
        }

        // Added on every finish that gets this far, whichever branch ran.
        params.addRequestParameter("smc_param_objectId", "1");
        // Groups get a message about suitable devices, because only some devices in a group may
        // receive the profile.
        if (deviceGroupsSelected)
        {
            Utilities.addGlobalMessageToContext("general_action_performed_on_suitable_devices", FacesMessage.SEVERITY_INFO);
        }
        else
        {
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        }
        
        // Platforms with no scheduled-install branch return to their list page whatever v3Profile
        // is.
        if (OsPlatform.windowsphone.equals(platform))
        {
            return "/content/profiles/winphone/listProfiles.xhtml?faces-redirect=true";
        }
        if (OsPlatform.windowsdesktop.equals(platform))
        {
            return "/content/profiles/windesktop/listProfiles.xhtml?faces-redirect=true";
        }
        if (OsPlatform.macos.equals(platform))
        {
            return "/content/profiles/macos/listPolicies.xhtml?faces-redirect=true";
        }
        if (OsPlatform.chrome.equals(platform))
        {
            return "/content/profiles/chrome/listPolicies.xhtml?faces-redirect=true";
        }
        if (OsPlatform.androidiot.equals(platform))
        {
            return "/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true";
        }
        if (OsPlatform.windowsiot.equals(platform))
        {
            return "/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true";
        }
        if (v3Profile)
        {
            if (OsPlatform.android.equals(platform))
            {
                return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
            }
            else
            {
                return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
            }
        }
        // Reached only for iOS and Android install-type profiles, which were scheduled rather than
        // assigned. For example, an Android DEVICE_CONFIGURATION profile sent to two devices ends
        // here.
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Android types that are scheduled with an execution date instead of assigned directly. Any
     * other type, including a null type, returns false.
     */
    public boolean isAndroidInstallProfile(AndroidProfile tmpProfile)
    {
        return AndroidProfileType.DEVICE_CONFIGURATION.equals(tmpProfile.getAndroidProfileType())
                || AndroidProfileType.CONTAINER_CONFIGURATION.equals(tmpProfile.getAndroidProfileType());
    }

    /**
     * iOS types scheduled with an execution date on the device path. Any other type, including a
     * null type, returns false and is assigned directly.
     */
    public boolean isIosInstallProfile(IosProfile tmpProfile)
    {
        return IosProfileType.configuration.equals(tmpProfile.getIosProfileType())
                || IosProfileType.importedConfiguration.equals(tmpProfile.getIosProfileType())
                || IosProfileType.provisioning.equals(tmpProfile.getIosProfileType());
    }

    /**
     * Delegates the last-seen column filter to the shared device filter in Utilities, passing
     * value, filter and locale on unchanged.
     */
    @Override
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale)
    {
        ProfileTransferWizard.LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * Switches finish to the group path. While this flag is false, finish does not read
     * selectedDevices.
     */
    @Override
    public void onGoToGroupsSelection()
    {
        ProfileTransferWizard.LOGGER.debug("onGoToGroupsSelection()");
        setShowDeviceSelection(false);
    }

    /**
     * Switches finish back to the device path, the state init starts in.
     */
    @Override
    public void onGoToDeviceSelection()
    {
        ProfileTransferWizard.LOGGER.debug("onGoToDeviceSelection()");
        setShowDeviceSelection(true);
    }

    /**
     * Returns the inherited field that init set from the session.
     */
    @Override
    public OsPlatform getPlatform()
    {
        return this.platform;
    }

    /**
     * A changed platform is read by the next finish or cancel, but profile and the supported types
     * built in init are not reloaded.
     */
    public void setPlatform(OsPlatform platform)
    {
        this.platform = platform;
    }

    /**
     * Exposes the loaded profile to the view. It is null if init returned before a lookup.
     */
    public ManagedObject getProfile()
    {
        return this.profile;
    }

    /**
     * Uses one fixed title key for every platform and profile type. init calls it as its last
     * step.
     */
    @Override
    protected void createPageTitle()
    {
        changePageTitle("install_wizard_header_profileAssignment_profileUnassignment");
    }

    @Override
    public String getPageTitle()
    {
        return this.pageTitle;
    }
}

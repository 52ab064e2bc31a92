/*
 * Backs the iOS profile list page as a view-scoped JSF bean: init loads the customer's profiles,
 * the ids of profiles that can be uninstalled and the uninstall/unassign flags. The check methods
 * gate each action by user right, by isMtaWorkingInMtaAccount, by customer ownership and by the
 * features available to the customer. The on methods run the actions and return navigation
 * outcomes, where an empty string keeps the current page. Called with methodCallByUi false, a
 * check rejects the request when it fails, so action handlers call it that way and rendering code
 * passes true. Deleting a profile and updating it on related devices are two-step flows: the first
 * request stores tmpProfile and the device or installed-profile lists, and the confirming request
 * acts on them.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.converters.IosProfileTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ProfileTransferWizard;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.uninstallprofile.ProfileUninstallWizardService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Registered as iosProfileListManager and view-scoped, so the fields below keep their values
 * across the requests of one page view; the delete and device-update confirmations rely on this to
 * find what the first step stored.
 */
@Named("iosProfileListManager")
@ViewScoped
public class IosProfileListManager implements Serializable, PageTitle {
    private static final long serialVersionUID = 2298429422375052921L;
    private static final Logger LOGGER = Logger.getLogger(IosProfileListManager.class);

    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInfo;
    @Inject
    private IosProfileService iosProfileService;
    @Inject
    private ProfileUninstallWizardService profileUninstallWizard;
    @Inject
    private UserBean userBean;
    @Inject
    private ProfileTransferWizard profileTransferWizard;
    @Inject
    protected InstallProfileWizardService installProfileWizard;
    @Inject
    protected FacesContextService facesContextService;
    @Inject
    private PrimeFaces primeFaces;

    /**
     * Profiles shown in the table; loaded in init and loaded again after a successful delete or
     * duplicate, and left unset if the first load fails.
     */
    private List<IosProfile> profiles;
    /**
     * Held only through its getter and setter; no method here reads it.
     */
    private List<IosProfile> filteredprofiles;
    /**
     * Profile the current action works on: set by onDeleteProfile, onDuplicateProfile and
     * onUpdateProfileForRelatedDevices, read again by the matching confirm handler, and cleared
     * after a successful delete confirmation.
     */
    private IosProfile tmpProfile;
    /**
     * Written by generateNavigationString from the smc_param_iosProfileType request parameter just
     * before it picks the page.
     */
    private IosProfileType iosProfileType;
    /**
     * Dialog flags read by the page; onDeleteProfile sets one of them per outcome,
     * onConfirmNotDeletableDialog clears all five, and showDeleteDialog is also cleared by the
     * delete confirmation and by cancel.
     */
    private boolean showDeleteDialog = false;
    private boolean showNotDeletableAssignedObjectsDialog = false;
    private boolean showNotDeletablePartOfTaskBundleDialog = false;
    private boolean showNotDeletablePerAppVpnReferencedByApp = false;
    private boolean showNotDeletablePartOfThirdPartyEnrollment = false;
    /**
     * Apps that reference a per-app VPN of the profile being deleted; a non-empty list blocks
     * deletion and is shown in its dialog.
     */
    private List<ManagedObject> referencingApps;
    /**
     * True only when onUpdateProfileForRelatedDevices found at least one device to update.
     */
    private boolean showAutomaticProfileUpdateDialog;
    /**
     * Set when the profile to delete is found installed, so the delete dialog can offer creating
     * removal tasks.
     */
    private boolean showAutomaticProfileRemovalDialog;
    /**
     * Device ids collected by onUpdateProfileForRelatedDevices and passed to the install wizard on
     * confirmation.
     */
    private List<Long> devicesForProfileUpdate;
    /**
     * Device ids linked to the profile being deleted; only loaded when isMtaWorkingInMtaAccount is
     * false, and null before any delete dialog.
     */
    private List<Long> devicesForProfileRemoval;
    /**
     * Set through its setter from the delete dialog, reset to false each time that dialog is
     * prepared, and read by onConfirmDeleteProfile to decide whether uninstall tasks are created.
     */
    private boolean createRemoveTasks;
    /**
     * Installed instances of the profile being deleted; handed to the uninstall wizard when
     * createRemoveTasks is true.
     */
    private List<InstalledProfile> tmpInstalledProfileList;
    /**
     * Ids of profiles that are installed somewhere; init starts it empty and fills it only when
     * isMtaWorkingInMtaAccount is false.
     */
    protected List<Long> profileIdsCanBeUninstalled;
    private String pageTitle;
    /**
     * Derived once in init from the two flags below it.
     */
    protected boolean noPoliciesOrProfilesForUninstallExists;
    protected boolean profilesForUninstallExists;
    protected boolean policiesForUnassignExists;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Joins two localized messages with " - " to form the title returned by getPageTitle.
        pageTitle = facesContextService.getLocalizedMessage("config_general_showPolicies_caption") + " - " + facesContextService.getLocalizedMessage("platform_ios");
        referencingApps = new ArrayList<>();
        // Starts empty so checkProfileUninstallable can call contains even when the load below is
        // skipped or fails.
        profileIdsCanBeUninstalled = new ArrayList<>();
        profilesForUninstallExists = iosProfileService.profilesForUninstallExists();
        policiesForUnassignExists = iosProfileService.policiesForUnassignExists();
        // True only when both service checks returned false; for example false and true give false
        // here.
        noPoliciesOrProfilesForUninstallExists = !profilesForUninstallExists && !policiesForUnassignExists;
        try {
            profiles = iosProfileService.list();
            // In this mode the uninstallable id list stays empty, so checkProfileUninstallable
            // returns false for every profile.
            if (!sessionInfo.isMtaWorkingInMtaAccount()) {
                profileIdsCanBeUninstalled = iosProfileService.findProfileIdsOfInstalledProfiles();
            }
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load ios profiles for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Picks the required feature by profile type: the container configuration type needs the
     * container feature, smsec needs the SmSec feature, and every other type needs isSmcAvailable.
     */
    public boolean checkCustomerHasMatchingFeatures(IosProfile profile) {
        if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
            return userBean.isDalvavioContainerAvailable();
        } else if (IosProfileType.smsec.equals(profile.getIosProfileType())) {
            return userBean.isSmSecAvailable();
        }
        return userBean.isSmcAvailable();
    }

    /**
     * Combines the uninstall permission with membership in the ids loaded by init; for example id
     * 42 yields true only if the check passes and 42 was returned by
     * findProfileIdsOfInstalledProfiles.
     */
    public boolean checkProfileUninstallable(Long profileId, boolean methodCallByUi) {
        if (!checkUninstallProfile(methodCallByUi)) {
            return false;
        }
        return profileIdsCanBeUninstalled.contains(profileId);
    }

    /*
     * Checks, if user is allowed to access the page transfer profile page via url
     */
    public boolean checkTransferProfile(boolean methodCallByUi, IosProfile profile) {
        // The null test comes before checkCustomerHasMatchingFeatures, so a null profile makes the
        // result false without that method dereferencing it.
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_TRANSFER") &&
                !sessionInfo.isMtaWorkingInMtaAccount() && profile != null && checkCustomerHasMatchingFeatures(profile);

        // Only calls coming from an action handler, with methodCallByUi false, reject the request;
        // rendering calls just get the boolean.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * True for configuration, importedConfiguration and provisioning types; every other type gives
     * false.
     */
    public boolean checkSupportedTypeForTransferProfile(IosProfile profile) {
        return IosProfileType.configuration.equals(profile.getIosProfileType()) ||
                IosProfileType.importedConfiguration.equals(profile.getIosProfileType()) ||
                IosProfileType.provisioning.equals(profile.getIosProfileType());
    }

    /**
     * The container configuration type uses the container assignment check, smsec and
     * userConfiguration both use the SmSec assignment check, and any other type gives false; true
     * is passed so rendering never rejects the request.
     */
    public boolean checkRenderAssignPolicyButton(IosProfile policy) {
        if (IosProfileType.dalvavioContainerConfiguration.equals(policy.getIosProfileType())) {
            return checkAssignContainerProfile(true);
        } else if (IosProfileType.smsec.equals(policy.getIosProfileType())) {
            return checkAssignSmSecProfile(true);
        } else if (IosProfileType.userConfiguration.equals(policy.getIosProfileType())) {
            return checkAssignSmSecProfile(true);
        } else {
            return false;
        }
    }

    /**
     * Requires the assignment right, the container feature and isMtaWorkingInMtaAccount being
     * false.
     */
    public boolean checkAssignContainerProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_POLICY_ASSIGNMENT") &&
                userBean.isDalvavioContainerAvailable() && !sessionInfo.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Same rule as the container check, but requires the SmSec feature.
     */
    public boolean checkAssignSmSecProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_POLICY_ASSIGNMENT") &&
                userBean.isSmSecAvailable() && !sessionInfo.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Reads the profile stored in the transfer wizard, checks it with rejection enabled, and
     * redirects to the transfer page for installable profiles or to the assign page otherwise.
     */
    public String onTransferProfile() {
        LOGGER.debug("onTransferProfile()");
        // The platform is stored in the session before the rights check, so it is set even when
        // the check fails and an empty outcome is returned.
        sessionInfo.setProfileType(OsPlatform.ios);

        // The wizard holds a general profile; this cast assumes the iOS list put an IosProfile
        // there.
        IosProfile profile = (IosProfile) profileTransferWizard.getProfile();

        if (!checkTransferProfile(false, profile)) {
            return "";
        }

        if (profileTransferWizard.isIosInstallProfile(profile)) {
            return "/content/profiles/ios/transferProfile.xhtml?faces-redirect=true";
        } else {
            //is assign object (e.g. dalvavio container policy, user policy)
            return "/content/profiles/ios/assignProfile.xhtml?faces-redirect=true";
        }
    }

    /**
     * Unlike edit and delete, this check does not compare the profile's customer with the current
     * customer, so a profile visible from an assigned customer can pass here.
     */
    public boolean checkShowProfile(boolean methodCallByUi, IosProfile profile) {
        return SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_SHOW", methodCallByUi)
                && profile != null && checkCustomerHasMatchingFeatures(profile);
    }

    public boolean checkEditProfile(boolean methodCallByUi, IosProfile profile) {
        // The customer id comparison limits editing to profiles owned by the current customer; the
        // null test precedes it so getCustomer is never called on null.
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UPDATE")
                && profile != null && profile.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId()) &&
                checkCustomerHasMatchingFeatures(profile);

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkCreateProfile(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * Copies the request parameters into the session first, because both the edit-mode flag read
     * here and the profile type read by generateNavigationString come from them.
     */
    public String onEditProfile(IosProfile profile) {
        LOGGER.debug("onEditProfile()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditProfile(false, profile)) {
                return "";
            }
        } else {
            SecurityUtilities.rejectRequest();
        }
        return generateNavigationString();
    }

    /*
     * Checks the rights for create mode, edit mode or show mode and navigates to the view of the profile type
     */
    public String onShowProfile(IosProfile iosProfile) {
        LOGGER.debug("onShowProfile()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        // The flags are tested in order, so when both createNew and editMode are set only the
        // create permission is checked.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCreateProfile(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditProfile(false, iosProfile)) {
                return "";
            }
        } else if (!params.getParamAsBoolean("smc_param_createNew") && !params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkShowProfile(false, iosProfile)) {
                return "";
            }
        }
        return generateNavigationString();
    }


    /**
     * Maps the profile type from the copied request parameters to its detail page; callers must
     * copy the request parameters first.
     */
    String generateNavigationString() {
        // Enum valueOf throws for a name that is no IosProfileType constant, so the default branch
        // below only handles constants that have no case here.
        iosProfileType = IosProfileType.valueOf(params.getAsStringParam("smc_param_iosProfileType"));

        switch (iosProfileType) {
            case configuration: {
                return "/content/profiles/ios/showProfileContainer.xhtml?faces-redirect=true";
            }
            // Imported configurations and provisioning profiles share the import page.
            case importedConfiguration: {
                return "/content/profiles/ios/showImportProfile.xhtml?faces-redirect=true";
            }
            case provisioning: {
                return "/content/profiles/ios/showImportProfile.xhtml?faces-redirect=true";
            }
            case dalvavioContainerConfiguration: {
                return "/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
            }
            case smsec: {
                return "/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
            }
            case userConfiguration: {
                return "/content/profiles/ios/user/showPolicyContainer.xhtml?faces-redirect=true";
            }
            // Logs the type and returns an empty outcome, which keeps the user on the list.
            default: {
                LOGGER.warn("found unknown ios profile type \"" + iosProfileType + "\"");
                return "";
            }
        }
    }

    /**
     * Same ownership rule as editing, but without the feature check, so a profile can be deletable
     * even where its feature is not available.
     */
    public boolean checkDeleteProfile(boolean methodCallByUi, IosProfile profile) {
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_DELETE") &&
                profile != null && profile.getCustomer().getCustomerId().equals(sessionInfo.getCurrentCustomerId());

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * First step of deletion: loads the profile, checks rights, then either opens one blocking
     * dialog explaining why it cannot be deleted or opens the confirm dialog; it always returns an
     * empty outcome so the list stays shown.
     */
    public String onDeleteProfile(Long id) {
        LOGGER.debug("onDeleteProfile");

        // A missing id is ignored without any message.
        if (id == null) {
            return "";
        }

        // Kept at zero until the count is loaded; if loading fails the method returns before it is
        // read.
        Long numberOfAssignedObjects = 0l;

        try {
            try {
                // The two metamodel attributes name the collections that the dialog choice below
                // reads from tmpProfile.
                tmpProfile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, true,
                        ManagedObject_.taskBundles, ManagedObject_.thirdPartyEnrollmentPackages);
                numberOfAssignedObjects = iosProfileService.countAssignedObjectsByManagedObjectIdAndCustomerId(id);
                if (!checkDeleteProfile(false, tmpProfile)) {
                    return "";
                }
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not load ios profile with id " + id + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // Reached only after the rights check passed; an ObjectNotFoundException from here or
            // from the lookups above is handled by the outer catch.
            MobileConfig mobileConfig = iosProfileService.loadMobileConfig(tmpProfile);

            if (mobileConfig != null) {
                // Collects the VPN UUIDs of all per-app VPNs in the profile; a set drops
                // duplicates, so two entries with the same UUID give one lookup key.
                Set<String> perAppVpnUuids = mobileConfig.getPerAppVpns().stream()
                        .map(pAVpn -> pAVpn.getVpnUUID())
                        .collect(Collectors.toSet());
                referencingApps = iosProfileService.findAppsReferencingPerAppVpn(perAppVpnUuids);
            }

            // Blockers are checked in a fixed order and only the first one found is shown; for
            // example a profile with 2 assigned objects that is also in a task bundle only gets
            // the assigned-objects dialog.
            if (numberOfAssignedObjects > 0) {
                showNotDeletableAssignedObjectsDialog = true;
                primeFaces.executeScript("PF('notDeletableAssignedObjectsDialogWidgetVar').show();");
            } else if (CollectionUtils.isNotEmpty(tmpProfile.getTaskBundles())) {
                showNotDeletablePartOfTaskBundleDialog = true;
                primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
            } else if (!CollectionUtils.isEmpty(referencingApps)) {
                setShowNotDeletablePerAppVpnReferencedByApp(true);
                primeFaces.executeScript("PF('notDeletablePerAppVpnWidgetVar').show();");
            } else if (CollectionUtils.isNotEmpty(tmpProfile.getThirdPartyEnrollmentPackages())) {
                showNotDeletablePartOfThirdPartyEnrollment = true;
                primeFaces.executeScript("PF('notDeletablePartOfThirdPartyEnrollmentDialogWidgetVar').show();");
            } else {
                // Device and installed-profile lists are only gathered outside MTA-account mode,
                // so in that mode the confirm dialog offers no removal tasks.
                if (!sessionInfo.isMtaWorkingInMtaAccount()) {
                    devicesForProfileRemoval = iosProfileService.getListOfIDevicesForManagedObject(tmpProfile);
                    tmpInstalledProfileList = iosProfileService.getInstalledProfilesByIdentifier(tmpProfile);
                    // Resets the option each time so an earlier choice in this view does not carry
                    // over to a different profile.
                    createRemoveTasks = false;

                    if (CollectionUtils.isNotEmpty(tmpInstalledProfileList)) {
                        showAutomaticProfileRemovalDialog = true;
                    }
                }
                showDeleteDialog = true;
                // The dialog is re-rendered before it is shown so it displays the newly loaded
                // profile and device data; the confirm button then gets focus.
                primeFaces.ajax().update(new String[]{"listIosProfilesForm:iosProfileDeleteDialog"});
                primeFaces.executeScript("PF('deleteDialog').show();");
                primeFaces.focus("listIosProfilesForm:dialogConfirmBtn");
            }
        } catch (ObjectNotFoundException e) {
            // The error text goes to the log with the stack trace only at debug level, and the
            // user sees a generic could-not-delete message.
            LOGGER.error(String.format("%s: %s", "could not find ios profile with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
        }
        return "";
    }

    /**
     * Clears the confirm dialog flag and all four blocking-dialog flags whichever one was shown.
     */
    public String onConfirmNotDeletableDialog() {
        LOGGER.debug("onConfirmNotDeletableDialog()");
        showDeleteDialog = false;
        showNotDeletableAssignedObjectsDialog = false;
        showNotDeletablePartOfTaskBundleDialog = false;
        showNotDeletablePerAppVpnReferencedByApp = false;
        showNotDeletablePartOfThirdPartyEnrollment = false;
        return "";
    }

    /**
     * Second step of deletion, run in a later request of the same view; it deletes tmpProfile as
     * stored by onDeleteProfile and then optionally schedules uninstalls.
     */
    public String onConfirmDeleteProfile() {
        LOGGER.debug("onConfirmDeleteProfile()");
        showDeleteDialog = false;
        showAutomaticProfileRemovalDialog = false;

        // Rights are checked again on the stored profile because this is a separate request and
        // the session's current customer may have changed.
        if (!checkDeleteProfile(false, tmpProfile)) {
            return "";
        }

        if (tmpProfile != null) {
            try {
                // Each failure below logs, shows a generic error and returns before any uninstall
                // task is created, leaving tmpProfile set.
                iosProfileService.delete(tmpProfile);
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete ios profile with id " +
                                tmpProfile.getIosProfileIdentifier() + " - concurrency issue",
                        e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not delete ios profile with id " + tmpProfile.getIosProfileIdentifier() +
                        " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app with id " + tmpProfile.getName()
                        + " - it has assigned objects", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s", "could not delete profile with id " + tmpProfile.getName()
                        + " - it is part of taskbundle", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // Uninstall tasks are only created after the delete succeeded, using the
            // installed-profile list stored by onDeleteProfile and the current time.
            if (createRemoveTasks) {
                profileUninstallWizard.uninstallProfiles(tmpInstalledProfileList, new Date());
                Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
            }
        }

        // Clearing the stored profile keeps a repeated confirmation from acting on the deleted
        // profile.
        tmpProfile = null;

        // If reloading fails, the user sees both the error and the deleted message, since the
        // delete itself already succeeded.
        try {
            profiles = iosProfileService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load ios profiles for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        // Redirects to the list page so it is rendered fresh after the deletion.
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Provisioning profiles can never be duplicated; the other types need the create right and
     * their matching feature.
     */
    public boolean checkDuplicateProfile(boolean methodCallByUi, IosProfile iosProfile) {
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE") &&
                checkCustomerHasMatchingFeatures(iosProfile) &&
                !IosProfileType.provisioning.equals(iosProfile.getIosProfileType());

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Loads the profile, checks the duplicate rule with rejection enabled, asks the service for a
     * copy and reports the copy's name, then reloads the list and stays on the page.
     */
    public String onDuplicateProfile(Long id) {
        LOGGER.debug("onDuplicateProfile()");
        try {
            // Called without extra attributes, unlike the delete lookup, because only the profile
            // itself is needed for copying.
            tmpProfile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);
            if (!checkDuplicateProfile(false, tmpProfile)) {
                return "";
            }
            IosProfile copied = iosProfileService.duplicate(tmpProfile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()}, FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + tmpProfile, e.getMessage()));
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            // Any other failure, including a missing profile, ends with a generic error message
            // and no list reload.
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + tmpProfile, e);
            return "";
        }

        // Only reached after a successful copy, so the new profile appears in the table.
        try {
            profiles = iosProfileService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load ios profiles for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return "";
    }

    /**
     * Requires the uninstall right, isMtaWorkingInMtaAccount being false and isSmcAvailable.
     */
    public boolean checkUninstallProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UNINSTALL") &&
                !sessionInfo.isMtaWorkingInMtaAccount() && userBean.isSmcAvailable();

        if (!status && !methodCallByUi) SecurityUtilities.rejectRequest();
        return status;
    }


    /**
     * Variant without a profile: copies the request parameters and sends the user to the uninstall
     * page, where the profile is chosen.
     */
    public String onUninstallProfile() {
        LOGGER.debug("onUninstallProfile()");

        if (!checkUninstallProfile(false)) {
            return "";
        }

        // Parameters are copied only after the rights check passed, so a rejected call leaves the
        // session parameters unchanged.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        sessionInfo.setProfileType(OsPlatform.ios);

        return "/content/profiles/ios/uninstallProfile.xhtml?faces-redirect=true";
    }

    /**
     * Variant for one profile: looks up its installed instance, stores that id in the session and
     * goes to the page that skips profile selection.
     */
    public String onUninstallProfile(IosProfile profile) {
        LOGGER.debug("onUninstallProfile()");

        if (!checkUninstallProfile(false)) {
            return "";
        }

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        sessionInfo.setProfileType(OsPlatform.ios);

        // The installed-profile id put into the session is what lets the next page skip profile
        // selection.
        InstalledProfile installedProfile = iosProfileService.getInstalledProfileByIdentifier(profile);
        sessionInfo.setInstalledProfileId(installedProfile.getInstalledProfileId());

        return "/content/profiles/uninstallProfileSkipProfileSelection.xhtml?faces-redirect=true";
    }

    /**
     * Called when cancel profile delete button is pressed
     */
    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    /**
     * First step of pushing a changed profile to its devices: loads the profile, applies the
     * transfer check with rejection enabled and collects the linked device ids.
     */
    public String onUpdateProfileForRelatedDevices(Long id) {
        LOGGER.debug("onUpdateProfileForRelatedDevices");

        if (id == null) {
            return "";
        }

        try {
            tmpProfile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);
            if (!checkTransferProfile(false, tmpProfile)) {
                return "";
            }
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find iosProfile with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load iosProfile for " + sessionInfo.obfuscateLoggedInUserName()
                    + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The result decides below whether a confirmation dialog is needed at all.
        devicesForProfileUpdate = iosProfileService.getListOfIDevicesForManagedObject(tmpProfile);

        // With no devices an info message replaces the dialog; for example an empty list sets the
        // flag false and shows profile_update_on_related_devices_not_necessary.
        if (CollectionUtils.isNotEmpty(devicesForProfileUpdate)) {
            showAutomaticProfileUpdateDialog = true;
        } else {
            showAutomaticProfileUpdateDialog = false;
            Utilities.addGlobalMessageToContext("profile_update_on_related_devices_not_necessary", FacesMessage.SEVERITY_INFO);
        }

        return "";
    }

    /**
     * Called when cancel profile update for related devices button is pressed
     */
    public void onCancelUpdateProfileForRelatedDevices() {
        showAutomaticProfileUpdateDialog = false;
    }

    public String onUpdateProfileForRelatedDevicesConfirmed() {
        LOGGER.debug("onConfirmUpdateProfilesOndevices()");
        showAutomaticProfileUpdateDialog = false;
        // Relies on tmpProfile and devicesForProfileUpdate set by onUpdateProfileForRelatedDevices
        // in this same view; the transfer rights are checked again on the stored profile.
        if (!checkTransferProfile(false, tmpProfile)) {
            return "";
        }
        // Creates install tasks for every stored device id with the profile's managed object id
        // and the current time.
        installProfileWizard.installProfileForDevices(devicesForProfileUpdate, tmpProfile.getManagedObjectId(), new Date());
        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Creates a new converter on each call and passes null for context and component, so only the
     * type is used to form the filter text.
     */
    public String iosProfileTypeFilter(IosProfileType type) {
        IosProfileTypeToString converter = new IosProfileTypeToString();
        return converter.getAsString(null, null, type);
    }

    /**
     * Passes true to each check so none of them rejects the request, and returns true if the
     * profile allows at least one of show, edit, delete, transfer or duplicate.
     */
    public boolean checkRenderProfileOptions(boolean methodCallByUi, IosProfile iosProfile) {
        return checkShowProfile(true, iosProfile) || checkEditProfile(true, iosProfile) ||
                checkDeleteProfile(true, iosProfile) || checkTransferProfile(true, iosProfile) ||
                checkDuplicateProfile(true, iosProfile);
    }

    public SessionParams getParams() {
        return params;
    }

    public void setParams(SessionParams params) {
        this.params = params;
    }

    public SessionInformation getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInformation sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public List<IosProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<IosProfile> profiles) {
        this.profiles = profiles;
    }

    public List<IosProfile> getFilteredprofiles() {
        return filteredprofiles;
    }

    public void setFilteredprofiles(List<IosProfile> filteredprofiles) {
        this.filteredprofiles = filteredprofiles;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public IosProfile getTmpProfile() {
        return tmpProfile;
    }

    public void setTmpProfile(IosProfile tmpProfile) {
        this.tmpProfile = tmpProfile;
    }

    public boolean isShowNotDeletableAssignedObjectsDialog() {
        return showNotDeletableAssignedObjectsDialog;
    }

    public boolean isShowNotDeletablePartOfTaskBundleDialog() {
        return showNotDeletablePartOfTaskBundleDialog;
    }

    public boolean isShowAutomaticProfileUpdateDialog() {
        return showAutomaticProfileUpdateDialog;
    }

    public boolean isCreateRemoveTasks() {
        return createRemoveTasks;
    }

    public List<Long> getDevicesForProfileRemoval() {
        return devicesForProfileRemoval;
    }

    public void setCreateRemoveTasks(boolean createRemoveTasks) {
        this.createRemoveTasks = createRemoveTasks;
    }

    /**
     * Returns 0 while the removal list is null, which is the case before any delete dialog and in
     * MTA-account mode.
     */
    public int getDevicesForProfileRemovalCount() {
        if (devicesForProfileRemoval == null) {
            return 0;
        }
        return devicesForProfileRemoval.size();
    }

    public boolean isShowAutomaticProfileRemovalDialog() {
        return showAutomaticProfileRemovalDialog;
    }

    public List<Long> getDevicesForProfileUpdate() {
        return devicesForProfileUpdate;
    }

    public boolean isShowNotDeletablePerAppVpnReferencedByApp() {
        return showNotDeletablePerAppVpnReferencedByApp;
    }

    public void setShowNotDeletablePerAppVpnReferencedByApp(boolean showNotDeletablePerAppVpnReferencedByApp) {
        this.showNotDeletablePerAppVpnReferencedByApp = showNotDeletablePerAppVpnReferencedByApp;
    }

    public List<ManagedObject> getReferencingApps() {
        return referencingApps;
    }

    public void setReferencingApps(List<ManagedObject> referencingApps) {
        this.referencingApps = referencingApps;
    }


    public boolean isShowNotDeletablePartOfThirdPartyEnrollment() {
        return showNotDeletablePartOfThirdPartyEnrollment;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public boolean isNoPoliciesOrProfilesForUninstallExists() {
        return noPoliciesOrProfilesForUninstallExists;
    }

    public boolean isProfilesForUninstallExists() {
        return profilesForUninstallExists;
    }

    public boolean isPoliciesForUnassignExists() {
        return policiesForUnassignExists;
    }
}

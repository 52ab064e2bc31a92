/*
 * Backs the Android profile list page of the admin UI. init loads the current customer, the
 * profile list, the feature flags and the ids of installed profiles. Each check* method gates one
 * action by right, customer match and feature availability, and calls
 * SecurityUtilities.rejectRequest only when methodCallByUi is false, that is, when an action
 * handler calls it rather than page rendering. Each on* handler runs its check, then calls
 * AndroidProfileService or a wizard and returns a redirect outcome, or "" to stay on the page.
 * Delete and update-on-devices take two requests: the first handler stores tmpProfile and device
 * ids and opens a dialog, and the confirm handler checks again and acts on that stored state.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.server.adminui.converters.AndroidProfileTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ProfileTransferWizard;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.uninstallprofile.ProfileUninstallWizardService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * View scope keeps this bean, including tmpProfile and the device lists, alive across the ajax
 * requests of one page view, so a confirm handler sees what the matching first-step handler
 * stored; JSF requires view-scoped beans to be Serializable.
 */
@Named("androidProfileListManager")
@ViewScoped
public class AndroidProfileListManager implements Serializable {
    private static final long serialVersionUID = 900641479974195963L;

    private static final Logger LOGGER = Logger.getLogger(AndroidProfileListManager.class);

    @Inject
    private SessionParams params;

    @Inject
    private AndroidProfileService androidProfileService;

    @Inject
    private ProfileUninstallWizardService profileUninstallWizard;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    @Inject
    private ProfileTransferWizard profileTransferWizard;

    @Inject
    protected InstallProfileWizardService installProfileWizard;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Loaded in init and loaded again after a successful duplicate or delete, so the table shows
     * the new state; foundSmSecProfile and foundContainerProfile scan this list.
     */
    private List<AndroidProfile> profiles;
    private List<AndroidProfile> filteredprofiles;
    /**
     * The profile picked by the last onDuplicateProfile, onDeleteProfile or
     * onUpdateProfileForRelatedDevices call; onConfirmDeleteProfile and
     * onUpdateProfileForRelatedDevicesConfirmed act on it, so the matching first step must run
     * before them.
     */
    private AndroidProfile tmpProfile;
    /**
     * Dialog visibility flags read by the page; onDeleteProfile sets at most one of them per call,
     * and onConfirmNotDeletableDialog clears them.
     */
    private boolean showDeleteDialog = false;
    private boolean showNotDeletableAssignedObjectsDialog = false;
    private boolean showNotDeletablePartOfTaskBundleDialog = false;
    private boolean showNotDeletablePartOfThirdPartyEnrollment = false;
    private boolean showAutomaticProfileUpdateDialog;
    private boolean showAutomaticProfileRemovalDialog;
    /**
     * Device ids filled by onUpdateProfileForRelatedDevices and used unchanged by its confirm
     * handler to create install tasks.
     */
    private List<Long> devicesForProfileUpdate;
    /**
     * Device ids filled by onDeleteProfile, and only outside the MTA-in-MTA-account case; null
     * until the first such call, which getDevicesForProfileRemovalCount handles.
     */
    private List<Long> devicesForProfileRemoval;
    /**
     * Bound through its setter to the page's choice whether to create uninstall tasks on delete;
     * onDeleteProfile resets it to false so an earlier choice does not carry over to the next
     * profile.
     */
    private boolean createRemoveTasks;
    /**
     * Installed-profile record of tmpProfile, captured in onDeleteProfile so the uninstall tasks
     * can still name it after the profile itself is deleted.
     */
    private InstalledProfile tmpsInstalledProfile;
    private boolean knoxLicenseAvailable = false;
    protected boolean androidForWorkAvailable;

    /**
     * Ids of profiles that have installed instances; checkProfileUninstallable answers by
     * membership in this list.
     */
    protected List<Long> profileIdsCanBeUninstalled;

    private boolean androidManagementModeDevice;
    private boolean androidManagementModeEnterprise;

    /**
     * True when no approved app matches the product id for that feature for this customer; set
     * once in init and read by the page.
     */
    private boolean smSecNotApproved;
    private boolean containerNotApproved;

    /**
     * Runs once per view. A PersistenceOperationException anywhere in the try stops loading, adds
     * an error message and leaves every later field at its default.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Set before the try so checkProfileUninstallable finds an empty list rather than null
        // when the load fails or the MTA case skips it.
        profileIdsCanBeUninstalled = new ArrayList<>();

        try {
            // Loads the customer with its customerProperties attribute requested, which the
            // property lookup on the next line reads.
            Customer customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            String knoxLicenseKey = customer.getPropertyValue("samsung.knox.licenseKey");
            // Stored in a field because checkCustomerHasMatchingFeatures and checkAssignAfwPolicy
            // read it on later requests without reloading the customer.
            androidForWorkAvailable = checkAndroidForWorkAvailable(customer);

            // only change knox global usage, if the license key is avail
            if (knoxLicenseKey != null && userBean.isSmcAvailable()) {
                knoxLicenseAvailable = true;
            }

            profiles = androidProfileService.list();

            // In the MTA-in-MTA-account case the list stays empty, so checkProfileUninstallable
            // reports no profile as uninstallable.
            if (!sessionInformation.isMtaWorkingInMtaAccount()) {
                profileIdsCanBeUninstalled = androidProfileService.findProfileIdsOfInstalledProfiles();
            }

            androidManagementModeDevice = CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
            androidManagementModeEnterprise = CustomerUtils.isAndroidManagementModeEnterprise(customer);

            smSecNotApproved = checkSmSecNotApproved(customer);
            containerNotApproved = checkContainerNotApproved(customer);

        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidProfileList for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Returns whether the customer can use the AFW profile types. In the MTA-in-MTA-account case
     * only the enterprise management mode counts; otherwise the mode must be enterprise, SMC must
     * be available and AFW must be configured for the customer. Example: enterprise mode with SMC
     * available but AFW not configured gives true in the MTA case and false otherwise.
     */
    protected boolean checkAndroidForWorkAvailable(Customer customer) {
        if(sessionInformation.isMtaWorkingInMtaAccount()){
            return CustomerUtils.isAndroidManagementModeEnterprise(customer);
        }

        return CustomerUtils.isAndroidManagementModeEnterprise(customer)
                && userBean.isSmcAvailable()
                && CustomerUtils.isAfwConfigured(customer);
    }

    /**
     * Builds the product id by putting "app:" before the configured SMSEC id and returns true when
     * the count of approved apps with that id for this customer is 0.
     */
    protected boolean checkSmSecNotApproved(Customer customer) {
        String androidSmsecId = config.getAndroidSmsecId();
        String androidSmsecIdAfw = "app:" + androidSmsecId;
        return 0 == approvedAfwAppDAO.countByProductId(androidSmsecIdAfw, customer.getCustomerId());
    }

    /**
     * Returns true only when neither of the two configured ids, each with "app:" in front, has an
     * approved app for this customer; one approved app is enough to make it false.
     */
    protected boolean checkContainerNotApproved(Customer customer) {
        String androidSswId = config.getAndroidSswId();
        String androidSswIdAfw = "app:" + androidSswId;

        String androidSseId = config.getAndroidSseId();
        String androidSseIdAfw = "app:" + androidSseId;

        return 0 == approvedAfwAppDAO.countByProductId(androidSseIdAfw, customer.getCustomerId()) &&
                0 == approvedAfwAppDAO.countByProductId(androidSswIdAfw, customer.getCustomerId());
    }

    public List<AndroidProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<AndroidProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Allows viewing when the show right is held, the profile is non-null and the customer has the
     * feature for its type. The rights call gets methodCallByUi itself, and the null test comes
     * before the feature test, so && never passes null to checkCustomerHasMatchingFeatures.
     */
    public boolean checkShowProfile(boolean methodCallByUi, AndroidProfile androidProfile) {
        return SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_SHOW", methodCallByUi) &&
                androidProfile != null &&
                checkCustomerHasMatchingFeatures(androidProfile);
    }

    /**
     * Editing also needs the profile to belong to the session's current customer, so a profile
     * that passes checkShowProfile can still fail here when its customer id differs.
     */
    public boolean checkEditProfile(boolean methodCallByUi, AndroidProfile androidProfile) {
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_UPDATE") &&
                androidProfile != null &&
                androidProfile.getCustomer().getCustomerId().equals(
                        sessionInformation.getCurrentCustomerId()) &&
                checkCustomerHasMatchingFeatures(androidProfile);

        // Rejects only when called from an action handler; page rendering passes true and just
        // gets false back.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Maps the profile type to the flag that unlocks it: both AFW types to
     * androidForWorkAvailable, the container type and the SMSEC type to their user flags, and any
     * other type to SMC availability. Example: a CONTAINER_CONFIGURATION profile falls through to
     * isSmcAvailable. The profile must be non-null.
     */
    public boolean checkCustomerHasMatchingFeatures(AndroidProfile androidProfile) {
        if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(androidProfile.getAndroidProfileType()) ||
                AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
            return androidForWorkAvailable;
        }

        if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
            return userBean.isDalvavioContainerAvailable();
        }

        if (AndroidProfileType.SMSEC_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
            return userBean.isSmSecAvailable();
        }

        return userBean.isSmcAvailable();
    }

    /**
     * Puts the platform and the installed-profile id into the session for the uninstall page that
     * skips profile selection, then redirects there.
     */
    public String onUninstallProfile(AndroidProfile profile) {
        LOGGER.debug("onUninstallProfile()");

        if (!checkUninstallProfile(false)) {
            return "";
        }

        sessionInformation.setProfileType(OsPlatform.android);
        InstalledProfile installedProfile = androidProfileService.getInstalledProfileByIdentifier(profile);
        sessionInformation.setInstalledProfileId(installedProfile.getInstalledProfileId());
        return "/content/profiles/uninstallProfileSkipProfileSelection.xhtml?faces-redirect=true";
    }

    /**
     * Needs the uninstall right first; only then does it look up the id in the list filled by
     * init, which only holds profiles with installed instances.
     */
    public boolean checkProfileUninstallable(Long profileId, boolean methodCallByUi) {
        if (!checkUninstallProfile(methodCallByUi)) {
            return false;
        }

        return profileIdsCanBeUninstalled.contains(profileId);
    }

    public boolean checkCreateProfile(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_CREATE", methodCallByUi);
    }

    public String onShowProfile(AndroidProfile androidProfile) {
        LOGGER.debug("onShowProfile()");

        // Copies the request parameters into SessionParams first, because the mode flags and the
        // type read below come from there.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // The mode parameters pick the check: create needs the create right, edit runs
        // checkEditProfile and neither runs checkShowProfile. In create mode the androidProfile
        // argument is not checked.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCreateProfile(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkEditProfile(false, androidProfile)) {
                return "";
            }
        } else if (!params.getParamAsBoolean("smc_param_createNew") &&
                !params.getParamAsBoolean("smc_param_editMode")) {
            if (!checkShowProfile(false, androidProfile)) {
                return "";
            }
        }

        // The target page is chosen from the type request parameter, not from androidProfile.
        // Example: "SMSEC_CONFIGURATION" opens the SMSEC page, and a missing or unknown value
        // falls through to the generic page.
        if (AndroidProfileType.SMSEC_CONFIGURATION.name().equals(params.getAsStringParam("smc_param_androidProfileType"))) {
            return "/content/profiles/android/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
        }

        if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.name().equals(params.getAsStringParam("smc_param_androidProfileType"))) {
            return "/content/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
        }

        if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.name().equals(params.getAsStringParam("smc_param_androidProfileType"))) {
            return "/content/profiles/android/afw/showAndroidForWorkContainer.xhtml?faces-redirect=true";
        }

        if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.name().equals(params.getAsStringParam("smc_param_androidProfileType"))) {
            return "/content/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml?faces-redirect=true";
        }

        if (AndroidProfileType.CONTAINER_CONFIGURATION.name().equals(params.getAsStringParam("smc_param_androidProfileType"))) {
            return "/content/profiles/android/showProfileContainerKnox.xhtml?faces-redirect=true";
        } else {
            return "/content/profiles/android/showProfileContainer.xhtml?faces-redirect=true";
        }
    }

    /**
     * Needs the create right and the feature for the profile's type; unlike edit and delete it
     * does not compare the profile's customer with the current customer. The profile is
     * dereferenced in the feature test, so it must be non-null.
     */
    public boolean checkDuplicateProfile(boolean methodCallByUi, AndroidProfile androidProfile) {
        boolean status = SecurityUtilities
                .hasUserSufficientRights("ANDROID_PROFILE_CREATE") 
                && checkCustomerHasMatchingFeatures(androidProfile);
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Loads the profile, checks the duplicate right on it, asks the service to copy it and reloads
     * the list. Every path returns "", so the user stays on the list page and only the added
     * message differs.
     */
    public String onDuplicateProfile(Long id) {
        LOGGER.debug("onDuplicateProfile()");
        try {
            tmpProfile =
                    androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                            false, false);
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find androidProfile with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load androidProfile for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The check runs after loading because it needs the profile's type for the feature test.
        if (!checkDuplicateProfile(false, tmpProfile)) {
            return "";
        }

        try {
            AndroidProfile copied = androidProfileService.duplicate(tmpProfile);
            Utilities.addGlobalMessageToContext("profile_duplicated",
                    new String[]{copied.getName()}, FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error("Profile could not be saved. A profile with this name and version already exists.", e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + tmpProfile, e);
            return "";
        }

        // A failed reload keeps the previous list but does not undo the copy that already
        // succeeded.
        try {
            profiles = androidProfileService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidProfileList for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return "";
    }

    /**
     * Needs the delete right, a non-null profile and that it belongs to the current customer;
     * unlike the other profile checks there is no feature test.
     */
    public boolean checkDeleteProfile(boolean methodCallByUi, AndroidProfile androidProfile) {
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_DELETE") &&
                androidProfile != null &&
                androidProfile.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * First step of deleting. Loads the profile with its task bundles and third-party enrollment
     * packages, counts its assigned objects, then opens exactly one dialog in this order: assigned
     * objects, task bundle, third-party enrollment, or else the delete confirmation. Example: 0
     * assigned objects but one task bundle opens the task bundle dialog. A null id returns at once
     * with no dialog.
     */
    public String onDeleteProfile(Long id) {
        LOGGER.debug("onDeleteProfile");
        if (id == null) {
            return "";
        }

        Long numberOfAssignedObjects = 0L;
        try {
            // The two extra attributes are requested so that getTaskBundles and
            // getThirdPartyEnrollmentPackages can be read below.
            tmpProfile =
                    androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                            false, false, ManagedObject_.taskBundles, ManagedObject_.thirdPartyEnrollmentPackages);

            numberOfAssignedObjects = androidProfileService.countAssignedObjectsByManagedObjectIdAndCustomerId(id);

            // The right is checked inside the try, after the load, because it needs the loaded
            // profile's customer; a failed check returns before any dialog opens.
            if (!checkDeleteProfile(false, tmpProfile)) {
                return "";
            }
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find androidProfile with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load androidProfile for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        if (numberOfAssignedObjects > 0L) {
            showNotDeletableAssignedObjectsDialog = true;
            primeFaces.executeScript("PF('notDeletableAssignedObjectsDialogWidgetVar').show();");
        } else if (CollectionUtils.isNotEmpty(tmpProfile.getTaskBundles())) {
            showNotDeletablePartOfTaskBundleDialog = true;
            primeFaces.executeScript("PF('notDeletableTaskBundleDialogWidgetVar').show();");
        } else if (CollectionUtils.isNotEmpty(tmpProfile.getThirdPartyEnrollmentPackages())) {
            showNotDeletablePartOfThirdPartyEnrollment = true;
            primeFaces.executeScript("PF('notDeletablePartOfThirdPartyEnrollmentDialogWidgetVar').show();");
        } else {
            // In the MTA-in-MTA-account case no device list or installed profile is loaded, so the
            // removal option stays hidden and only the plain confirmation opens.
            if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            	devicesForProfileRemoval = androidProfileService.getListOfIDevicesForManagedObject(tmpProfile);
            	tmpsInstalledProfile = androidProfileService.getInstalledProfileByIdentifier(tmpProfile);
            	createRemoveTasks = false;
            	
            	// The removal option is offered only when at least one device holds the profile.
            	if (CollectionUtils.isNotEmpty(devicesForProfileRemoval)) {
            		showAutomaticProfileRemovalDialog = true;
            	}
            }
        	
            showDeleteDialog = true;
            // The dialog is updated before it is shown so it renders with the flags just set;
            // focus then goes to its confirm button.
            primeFaces.ajax().update("listAndroidProfilesForm:androidProfileDeleteDialog");
            primeFaces.executeScript("PF('deleteDialog').show();");
            primeFaces.focus("listAndroidProfilesForm:dialogConfirmBtn");
        }
        return "";
    }

    /**
     * Closes the delete dialog and every not-deletable dialog together, whichever one was open.
     */
    public String onConfirmNotDeletableDialog() {
        LOGGER.debug("onConfirmNotDeletableDialog()");
        showDeleteDialog = false;
        showNotDeletableAssignedObjectsDialog = false;
        showNotDeletablePartOfTaskBundleDialog = false;
        showNotDeletablePartOfThirdPartyEnrollment = false;
        return "";
    }

    /**
     * Second step of deleting, acting on tmpProfile from onDeleteProfile. Both dialog flags are
     * cleared before the check so the dialogs stay closed even when it fails. The delete right is
     * checked again on this request, and each failure in the service call returns "" with an error
     * message and keeps tmpProfile.
     */
    public String onConfirmDeleteProfile() {
        LOGGER.debug("onConfirmDeleteProfile()");
        showDeleteDialog = false;
        showAutomaticProfileRemovalDialog = false;
        if (!checkDeleteProfile(false, tmpProfile)) {
            return "";
        }

        if (tmpProfile != null) {
            try {
                androidProfileService.delete(tmpProfile);
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not delete androidProfile with name " + tmpProfile.getName() +
                        " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not delete androidProfile with id " + tmpProfile.getName() +
                        " - concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectHasAssignedObjectsException e) {
                LOGGER.error(String.format("%s: %s", "could not delete app with id " +
                        tmpProfile.getName() + " - it has assigned objects", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ManagedObjectPartOfTaskBundleException e) {
                LOGGER.error(String.format("%s: %s", "could not delete profile with id " +
                        tmpProfile.getName() + " - it is part of taskbundle", e.getMessage()));
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // Uninstall tasks are created only after the delete succeeded, for the devices and
            // installed profile stored by onDeleteProfile, and scheduled for the current time.
            if (createRemoveTasks) {
            	profileUninstallWizard.uninstallProfileForDevices(devicesForProfileRemoval, tmpsInstalledProfile, new Date());
            	Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
            }
        }

        // Cleared so that a repeated confirm without a new onDeleteProfile fails the null test in
        // checkDeleteProfile.
        tmpProfile = null;

        try {
            profiles = androidProfileService.list();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load androidProfileList for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        // The deleted message is added after the reload even if the reload failed; the redirect
        // then reloads the list page.
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Needs the transfer right, not the MTA-in-MTA-account case, a non-null profile and the
     * feature for its type; onUpdateProfileForRelatedDevices and its confirm handler also use this
     * check.
     */
    public boolean checkTransferProfile(boolean methodCallByUi, AndroidProfile androidProfile) {
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_TRANSFER") &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                androidProfile != null &&
                checkCustomerHasMatchingFeatures(androidProfile);

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Only AFW, Dalvavio container and SMSEC profiles get an assign button. Other types return
     * false. The checks are called with methodCallByUi set to true, so rendering never rejects the
     * request.
     */
    public boolean checkRenderAssignPolicyButton(AndroidProfile policy) {
        // Both AFW types share one check, which also needs androidForWorkAvailable from init.
        if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(policy.getAndroidProfileType()) ||
                AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(policy.getAndroidProfileType())) {
            return checkAssignAfwPolicy(true);
        }

        if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(policy.getAndroidProfileType())) {
            return checkAssignContainerProfile(true);
        }

        if (AndroidProfileType.SMSEC_CONFIGURATION.equals(policy.getAndroidProfileType())) {
            return checkAssignSmSecProfile(true);
        }

        return false;
    }

    /**
     * Needs the policy assignment right, the container feature and not the MTA-in-MTA-account
     * case.
     */
    public boolean checkAssignContainerProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities
                .hasUserSufficientRights("ANDROID_POLICY_ASSIGNMENT")
                && userBean.isDalvavioContainerAvailable()
                && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Same rule as checkAssignContainerProfile, with the SMSEC feature flag instead of the
     * container flag.
     */
    public boolean checkAssignSmSecProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities
                .hasUserSufficientRights("ANDROID_POLICY_ASSIGNMENT")
                && userBean.isSmSecAvailable()
                && !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkAssignAfwPolicy(boolean methodCallByUi) {
        boolean status = SecurityUtilities
                .hasUserSufficientRights("ANDROID_POLICY_ASSIGNMENT");
        // &= does not short-circuit, so isMtaWorkingInMtaAccount is called even when the right is
        // missing; the result is the same as chaining with &&.
        status &= androidForWorkAvailable;
        status &= !sessionInformation.isMtaWorkingInMtaAccount();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Reads the profile held by ProfileTransferWizard, so that wizard must already hold an Android
     * profile, and this handler casts it. An installable profile goes to the transfer page and any
     * other to the assign page.
     */
    public String onTransferProfile() {
        LOGGER.debug("onTransferProfile()");

        sessionInformation.setProfileType(OsPlatform.android);

        AndroidProfile profile = (AndroidProfile) profileTransferWizard.getProfile();

        if (!checkTransferProfile(false, profile)) {
            return "";
        }

        if (profileTransferWizard.isAndroidInstallProfile(profile)) {
            return "/content/profiles/android/transferProfile.xhtml?faces-redirect=true";
        } else {
            return "/content/profiles/android/assignProfile.xhtml?faces-redirect=true";
        }
    }

    /**
     * Needs the uninstall right, not the MTA-in-MTA-account case and SMC availability; both
     * onUninstallProfile handlers and checkProfileUninstallable depend on it.
     */
    public boolean checkUninstallProfile(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "ANDROID_PROFILE_UNINSTALL") &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                userBean.isSmcAvailable();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Negates the service answer so the page can disable the uninstall action when nothing can be
     * uninstalled.
     */
    public boolean checkNoProfileForUninstallExists() {
        return !androidProfileService.checkProfileForUninstallExists();
    }

    /**
     * Opens the general uninstall page, where the profile is picked there, unlike the overload
     * that takes a profile and skips the selection.
     */
    public String onUninstallProfile() {
        LOGGER.debug("onUninstallProfile()");

        if (!checkUninstallProfile(false)) {
            return "";
        }

        sessionInformation.setProfileType(OsPlatform.android);

        return "/content/profiles/android/uninstallProfile.xhtml?faces-redirect=true";
    }

    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    /**
     * First step of pushing a changed profile to the devices that have it. Loads the profile,
     * applies the transfer check and stores the ids of the devices holding it. With no devices it
     * shows an info message and no dialog; otherwise it opens the dialog so the user confirms.
     */
    public String onUpdateProfileForRelatedDevices(Long id) {
        LOGGER.debug("onUpdateProfileForRelatedDevices");
        if (id == null) {
            return "";
        }
        try {
            tmpProfile =
                    androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, false, false);
            if (!checkTransferProfile(false, tmpProfile)) {
                return "";
            }
        } catch (ObjectNotFoundException e1) {
            LOGGER.error(String.format("%s: %s", "could not find androidProfile with id " + id, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException | NonUniqueException e1) {
            LOGGER.error("could not load androidProfile for " + sessionInformation.obfuscateLoggedInUserName() +
                    " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        devicesForProfileUpdate = androidProfileService.getListOfIDevicesForManagedObject(tmpProfile);
        if (CollectionUtils.isNotEmpty(devicesForProfileUpdate)) {
            showAutomaticProfileUpdateDialog = true;
        } else {
            showAutomaticProfileUpdateDialog = false;
            Utilities.addGlobalMessageToContext("profile_update_on_related_devices_not_necessary",
                    FacesMessage.SEVERITY_INFO);
        }
        return "";
    }

    /**
     * Linear scan that stops at the first SMSEC profile; an empty list gives false.
     */
    public boolean foundSmSecProfile() {
        for (AndroidProfile profile : this.profiles) {
            if (AndroidProfileType.SMSEC_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                return true;
            }
        }

        return false;
    }

    public boolean foundContainerProfile() {
        for (AndroidProfile profile : this.profiles) {
            if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                return true;
            }
        }

        return false;
    }

    public void onCancelUpdateProfileForRelatedDevices() {
        showAutomaticProfileUpdateDialog = false;
    }

    /**
     * Second step: checks the transfer right on the stored tmpProfile again, then creates install
     * tasks for the device ids stored by onUpdateProfileForRelatedDevices, scheduled for the
     * current time, and redirects to the list.
     */
    public String onUpdateProfileForRelatedDevicesConfirmed() {
        LOGGER.debug("onConfirmUpdateProfilesOndevices()");
        showAutomaticProfileUpdateDialog = false;
        if (!checkTransferProfile(false, tmpProfile)) {
            return "";
        }
        installProfileWizard.installProfileForDevices(devicesForProfileUpdate, tmpProfile.getManagedObjectId(),
                new Date());
        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Creates a converter on each call and passes null for the context and the component, so only
     * the type decides the label used for filtering.
     */
    public String androidProfileTypeFilter(AndroidProfileType type) {
        AndroidProfileTypeToString converter = new AndroidProfileTypeToString();
        return converter.getAsString(null, null, type);
    }

    /**
     * Shows the options menu when any one action is allowed. Each check gets true regardless of
     * methodCallByUi, so rendering never rejects the request, and || stops at the first allowed
     * action.
     */
    public boolean checkRenderProfileOptions(boolean methodCallByUi, AndroidProfile androidProfile) {
        return checkShowProfile(true, androidProfile)
                || checkEditProfile(true, androidProfile)
                || checkDeleteProfile(true, androidProfile)
                || checkTransferProfile(true, androidProfile)
                || checkDuplicateProfile(true, androidProfile);
    }

    public List<AndroidProfile> getFilteredprofiles() {
        return filteredprofiles;
    }

    public void setFilteredprofiles(List<AndroidProfile> filteredprofiles) {
        this.filteredprofiles = filteredprofiles;
    }

    public AndroidProfile getTmpProfile() {
        return tmpProfile;
    }

    public void setTmpProfile(AndroidProfile tmpProfile) {
        this.tmpProfile = tmpProfile;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public boolean isShowNotDeletableAssignedObjectsDialog() {
        return showNotDeletableAssignedObjectsDialog;
    }

    public boolean isShowNotDeletablePartOfTaskBundleDialog() {
        return showNotDeletablePartOfTaskBundleDialog;
    }

    public boolean isCreateRemoveTasks() {
        return createRemoveTasks;
    }

    public void setCreateRemoveTasks(boolean createRemoveTasks) {
        this.createRemoveTasks = createRemoveTasks;
    }

    public boolean isShowAutomaticProfileUpdateDialog() {
        return showAutomaticProfileUpdateDialog;
    }

    public List<Long> getDevicesForProfileRemoval() {
        return devicesForProfileRemoval;
    }

    public boolean isKnoxLicenseAvailable() {
        return knoxLicenseAvailable;
    }

    public void setKnoxLicenseAvailable(boolean knoxLicenseAvailable) {
        this.knoxLicenseAvailable = knoxLicenseAvailable;
    }

    /**
     * Returns 0 before any delete dialog has loaded devices, or in the MTA case where they are
     * never loaded.
     */
    public int getDevicesForProfileRemovalCount() {
    	if (devicesForProfileRemoval == null)
    		return 0;
    	
    	return devicesForProfileRemoval.size();
    }

    public boolean isAndroidForWorkAvailable() {
        return androidForWorkAvailable;
    }

	public boolean isShowAutomaticProfileRemovalDialog() {
		return showAutomaticProfileRemovalDialog;
	}

    public List<Long> getDevicesForProfileUpdate() {
        return devicesForProfileUpdate;
    }

    public boolean isShowNotDeletablePartOfThirdPartyEnrollment() {
        return showNotDeletablePartOfThirdPartyEnrollment;
    }

    public boolean isAndroidManagementModeDevice() {
        return androidManagementModeDevice;
    }

    public void setAndroidManagementModeDevice(boolean androidManagementModeDevice) {
        this.androidManagementModeDevice = androidManagementModeDevice;
    }

    public boolean isAndroidManagementModeEnterprise() {
        return androidManagementModeEnterprise;
    }

    public void setAndroidManagementModeEnterprise(boolean androidManagementModeEnterprise) {
        this.androidManagementModeEnterprise = androidManagementModeEnterprise;
    }

    public boolean isSmSecNotApproved() {
        return smSecNotApproved;
    }

    public void setSmSecNotApproved(boolean smSecNotApproved) {
        this.smSecNotApproved = smSecNotApproved;
    }

    public boolean isContainerNotApproved() {
        return containerNotApproved;
    }

    public void setContainerNotApproved(boolean containerNotApproved) {
        this.containerNotApproved = containerNotApproved;
    }

}

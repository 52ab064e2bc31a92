package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    @Inject
    private SystemProperties systemProperties;

    protected MobileConfig mobileConfig;

    String oldProfileChecksum;

    // update profile dialog
    private boolean showAutomaticProfileUpdateDialog;
    private boolean showAutomaticProfileUpdateForEasDialog;
    private boolean showAutomaticImportedProfileUpdateDialog;

    private List<Long> devicesForProfileUpdate;

    /**
     * Saves a profile to the database. Checks first if the profile name is blank.
     */
    public String onSave() {
        LOGGER.debug("save()");

        if (!checkSave(false)) {
            return "";
        }

        // The name is validated on the temporary field before it is copied into the profile, so a
        // blank name never reaches the entity; the error is attached to the name field of
        // whichever form renders this profile type.
        if (StringUtils.isBlank(tmpProfileName)) {

            if (IosProfileType.configuration.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileForm:iosProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            } else if (IosProfileType.importedConfiguration.equals(profile.getIosProfileType())
                    || IosProfileType.provisioning.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileForm:iosImportProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileFormV3:iosDalvavioContainerProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            if (IosProfileType.smsec.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileFormV3:iosSmSecProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            return "";
        }

        profile.setName(tmpProfileName);

        // check whether an MTA works in the MTA account, then set assigned customers
        if (this.sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            // Assigned customers are rebuilt from scratch so that the current customer is always
            // included and no stale assignment survives, before the automatically assigned ones
            // are added.
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(this.sessionInformation.getCurrentCustomer());
            this.addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        // if not a new profile: generate a new version
        if (profile.getManagedObjectId() != null) {
            // Only persisted profiles get a new version; a new profile keeps its initial version
            // until the first save assigns an id.
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // check if profile is not empty
        if (iosProfileType.equals(IosProfileType.configuration)) {
            if ((this.mobileConfig == null) || this.mobileConfig.isEmpty()) {
                LOGGER.debug("could not save ios profile, because it is empty");
                Utilities.addGlobalMessageToContext("config_ios_profile_is_empty",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // The key is derived per current customer and wiped in the finally block, so it is
            // cleared whether preparation succeeds or throws; any new early return here must stay
            // inside the try to keep that guarantee.
            final byte[] encryptionKey = this.mdmSystemConfiguration
                    .generateCustomerSpecificKey(this.sessionInformation.getCurrentCustomerId());
            try {
                ManagedObjectUtils.prepareIosProfileForSave(this.mobileConfig, profile, encryptionKey,
                        this.systemProperties.isCentralBackend());
            } catch (final Exception e) {
                LOGGER.error(e.getMessage(), e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }

        } else { // all other profile types need an uploaded file
            if (profile.getMdmFile() == null) {
                Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }

        // These steps read from the mobile config, which is null for uploaded profile types; they
        // run after the type-specific checks so the profile content is final.
        ManagedObjectUtils.initProfileCertExpiryDates(profile, this.mobileConfig);
        ManagedObjectUtils.initPerAppVpns(profile, this.mobileConfig);

        this.scepRenewal.setScepRenewalDuration(profile, this.mobileConfig);

        try {
            this.iosProfileService.save(profile, this.sessionInformation.getLoggedInUserName());
            // Renewal device properties are adjusted only after the save succeeded, so a failed
            // save leaves them untouched.
            this.scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getIosProfileIdentifier(),
                    mobileConfig);
        } catch (final NonUniqueException e) {
            // For configuration profiles only the name must be unique; other types clash on name
            // or identifier, hence the different messages.
            if (iosProfileType.equals(IosProfileType.configuration)) {
                Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
            } else {
                Utilities.addGlobalMessageToContext("config_ios_profile_name_identifier_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
            }
            return "";
        } catch (final ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save ios profile \"" + profile + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            try {
                // On a concurrent modification the bean reloads the stored profile and its mobile
                // config, so the form shows the current database state; the user's unsaved edits
                // are discarded and the user stays on the page with a "could not save" message.
                profile = this.iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profile.getManagedObjectId(), false, false);
                this.mobileConfig = this.iosProfileService.loadMobileConfig(profile);
                // A configuration profile cannot be edited without its mobile config, so a missing
                // one sends the user back to the profile list instead of leaving an unusable form.
                if ((this.mobileConfig == null) && IosProfileType.configuration.equals(this.iosProfileType)) {
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                }
            } catch (final ObjectNotFoundException ex) {
                LOGGER.info(String.format("%s: %s", "ios profile is deleted " + profile, ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "/content/index.xhtml?faces-redirect=true";
            } catch (final PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not find ios profile with id " + profile.getManagedObjectId() + " - database error",
                        e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "/content/index.xhtml?faces-redirect=true";
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not save ios profile with id " + profile.getManagedObjectId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "/content/index.xhtml?faces-redirect=true";
        }
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // The update dialog is offered only outside the MTA account and only when the checksum
        // taken at load differs from the saved one; a null old checksum, as for a profile never
        // loaded from the database, skips the dialog and goes straight to the list.
        if (!this.sessionInformation.isMtaWorkingInMtaAccount() && (this.oldProfileChecksum != null)
                && !this.oldProfileChecksum.equals(profile.getChecksum())) {
            this.devicesForProfileUpdate = this.iosProfileService.getListOfIDevicesForManagedObject(profile);

            // Returning an empty outcome keeps the user on this view so one of the three dialogs
            // can render; navigation then happens through the confirm or cancel handler.
            if (CollectionUtils.isNotEmpty(this.devicesForProfileUpdate)) {
                if (IosProfileType.importedConfiguration.equals(this.profile.getIosProfileType())) {
                    this.showAutomaticImportedProfileUpdateDialog = true;
                } else {
                    // A null mobile config, as for non-configuration types, falls into the EAS
                    // dialog branch, as does a config that has any EAS account.
                    if ((this.mobileConfig != null) && this.mobileConfig.getEasAccounts().isEmpty()) {
                        this.showAutomaticProfileUpdateDialog = true;
                    } else {
                        this.showAutomaticProfileUpdateForEasDialog = true;
                    }
                }
                return "";
            }
        }
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Creates install tasks for the devices collected at save time, scheduled at the current time,
     * and clears all update dialogs before leaving for the list.
     */
    public String onConfirmUpdateProfilesOndevices() {
        LOGGER.debug("onConfirmUpdateProfilesOndevices()");
        this.showAutomaticProfileUpdateDialog = false;
        this.showAutomaticProfileUpdateForEasDialog = false;
        this.showAutomaticImportedProfileUpdateDialog = false;
        this.installProfileWizard.installProfileForDevices(this.devicesForProfileUpdate,
                this.profile.getManagedObjectId(), new Date());
        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Leaves installed devices on the old profile content; the save itself has already been
     * committed.
     */
    public String onCancelUpdateProfilesOndevicesDialog() {
        LOGGER.debug("onCancelUpdateProfilesOndevicesDialog()");
        this.showAutomaticProfileUpdateDialog = false;
        this.showAutomaticProfileUpdateForEasDialog = false;
        this.showAutomaticImportedProfileUpdateDialog = false;
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Duplication errors are reported as messages but still navigate to the list, without a
     * redirect, so the messages stay visible in the same request.
     */
    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        if (!checkDuplicateProfile(false)) {
            return "";
        }
        try {
            final IosProfile copied = (IosProfile) this.iosProfileService.duplicate(profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (final NonUniqueException e) {
            LOGGER.error("Profile could not be saved. A profile with this name and version already exists.");
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
        } catch (final Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
        }
        return "/content/profiles/ios/listProfiles.xhtml";
    }

    /**
     * Normalises the passcode policy before showing the profile: each numeric limit that is
     * missing, unparsable or out of range becomes null so that it is left out of the policy
     * instead of being stored as zero.
     */
    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");

        // A false alphanumeric requirement is stored as null so that the setting is omitted rather
        // than written as an explicit false.
        if (!this.mobileConfig.getPasswordPolicy().getRequireAlphanumeric()) {
            this.mobileConfig.getPasswordPolicy().setRequireAlphanumeric(null);
        }
        Integer tmpInt = IosProfileUtils
                .getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxFailedAttempts()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxFailedAttempts(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxFailedAttempts(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxGracePeriod()));
        // The grace period accepts zero, unlike the other limits, which need a value of at least
        // one; for example 0 is kept here while a minimum length of 0 becomes null.
        if ((tmpInt != null) && (tmpInt >= 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxGracePeriod(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxGracePeriod(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxInactivity()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxInactivity(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxInactivity(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxPinAgeInDays()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMinComplexChars()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMinComplexChars(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMinComplexChars(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMinLength()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMinLength(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMinLength(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getPinHistory()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setPinHistory(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setPinHistory(null);
        }

        // The description is regenerated after all values are normalised so it reflects the final
        // policy.
        IosProfileUtils.setDescriptionForPasswordPolicy(this.mobileConfig.getPasswordPolicy());
        this.changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
}

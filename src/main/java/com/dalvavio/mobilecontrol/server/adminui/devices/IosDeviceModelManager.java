/*
 * Backs the iOS device detail page as a view-scoped JSF bean, adding iOS-only state and actions to
 * the shared device model manager it extends. initializePlatformSpecificDeviceInformation fills
 * the version flags, the installed profile and app lists, the OS update flags and the policy rows
 * that refreshAssignedIosProfiles builds. The page reads the check* methods to decide which
 * buttons, columns and tabs to render. An on* method opens a dialog by setting show flags and
 * shared dialog fields, and the matching on*Confirmed method checks the permission again, calls
 * deviceService and returns a redirect URL or an empty outcome. Dialog choices are kept in fields
 * between these paired calls, so each confirm method depends on its opener having run earlier in
 * the same view.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedComponentTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedObjectErrorToString;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.IosDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdate;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestination;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestinationConfiguration;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.Size;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * Named "iosDeviceModelManager" for EL and kept for the life of the view, so the fields set when a
 * dialog opens are still there when a later postback runs the confirm action. It also implements
 * the telecom expense interface; the TEM accessors near the end supply the state that the
 * interface's default methods read and write.
 */
@Named("iosDeviceModelManager")
@ViewScoped
public class IosDeviceModelManager extends AbstractDeviceModelManager implements TelecomExpenseManagementInterface {

    private static final long serialVersionUID = 2476135489973413596L;
    /**
     * A separate logger for this class; the methods that log through LOGGER use the one inherited
     * from the base class.
     */
    private static final Logger LOGGER_SUB = Logger.getLogger(IosDeviceModelManager.class);
    /**
     * Bit masks tested against an app's management flag by isRemoveAppWithMDMProfile and
     * isAppDataPreventFromBackup. The two bits are independent, so a flag of 5 sets both and a
     * flag of 4 sets only the backup bit.
     */
    private static final int MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE = 1;
    private static final int MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP = 4;

    /**
     * Supplies the iOS profile lists, filtered by profile type, that fill the policy selection
     * dialogs and the container-only enrollment dialog.
     */
    @Inject
    protected IosProfileService iosProfileService;

    // these variables are used to display the correct profile states at UI
    protected String iosProfileStateApplied;
    protected String iosProfileStateApplying;
    protected String iosProfileStateUpdate;
    protected String iosProfileStateRemove;

    /**
     * A list owned by this bean, copied from the device's installed profiles at init;
     * onShowInstalledIosMdmProfileDetails searches it by uuid. The filtered list is only written
     * through its setter.
     */
    protected List<InstalledProfile> installedMdmProfiles;
    protected List<InstalledProfile> filteredInstalledMdmProfiles;
    /**
     * Rows of the policies tab, rebuilt by refreshAssignedIosProfiles. A single assigned profile
     * can yield several rows, one for each component it applies to.
     */
    protected List<AssignedProfileContainer> assignedIosPolicies;

    /**
     * Sorted choices and the chosen profile id, held as a string, for the device configuration
     * category of the assign dialog. onAssignPolicy replaces both only when that category has at
     * least one profile.
     */
    protected List<SelectItem> selectableDevicePolicies;
    protected String devicePolicySelectedItem;

    /**
     * Same pattern for the smsec category; the selected value must be all digits for
     * onAssignPolicyConfirmed to use it.
     */
    protected List<SelectItem> selectableSmsecPolicies;
    protected String smSecPolicySelectedItem;

    /**
     * Same pattern for the container configuration category.
     */
    protected List<SelectItem> selectableContainerPolicies;
    protected String dalvavioContainerPolicySelectedItem;

    /**
     * Same pattern for user configuration profiles, which are offered only to user-enrolled
     * devices.
     */
    protected List<SelectItem> selectableUserPolicies;
    protected String userPolicySelectedItem;

    /**
     * Shows the assign policy dialog. selectablePolicyTypes lists only the categories that had
     * profiles, and policySelectionType holds the chosen category as an IosProfileType constant
     * name, which is parsed with valueOf on confirm.
     */
    protected boolean showSelectPolicyDialog = false;
    protected List<SelectItem> selectablePolicyTypes;
    protected String policySelectionType;

    /**
     * Shows the details dialog for one installed profile; onShowInstalledIosMdmProfileDetails
     * picks that profile by uuid.
     */
    protected boolean showInstalledIosProfile;
    protected InstalledProfile tmpInstalledProfile;
    /**
     * Set by onUnassignPolicy and read by onUnassignPolicyConfirmed, so the confirm step acts on
     * the object that was chosen when the dialog opened.
     */
    protected AssignedObject tmpAssignedObjectToUnassign;

    /**
     * Installed apps copied from the device at init, or an immutable empty list when the device
     * reports none.
     */
    protected List<InstalledApp> filteredInstalledIosApps;
    protected List<InstalledApp> installedIosApps;

    /**
     * True only for version 7 or higher when the customer has at least one destination configured.
     * airPlayDestinationConfig is the parsed customer configuration, kept so the confirm step can
     * find the chosen destination.
     */
    protected boolean requestAirPlayMirroringAvailable;
    protected IOSAirPlayDestinationConfiguration airPlayDestinationConfig;

    /**
     * Lock dialog inputs. Both texts are reset to empty strings when the dialog opens and again
     * when it is closed.
     */
    protected boolean showLockDeviceDialog;
    @Size(max = 500)
    protected String lockScreenMessage;
    protected String lockScreenPhonenumber;
    @Size(max = 500)
    protected boolean showEnableLostModeDialog;
    /**
     * Lost mode inputs. The message must not be blank for onEnableLostModeConfirmed to go on,
     * while the phone number and footnote may stay empty.
     */
    protected String lostModeScreenMessage;
    protected String lostModeScreenPhonenumber;
    protected String lostModeScreenFootnote;

    /**
     * Update dialog flag and the update data read by refreshAvailableOsUpdates. The highest
     * updates are stored as the device reports them, even when they are not newer than the
     * installed version.
     */
    protected boolean showMandatoryOsUpdateListDialog;
    protected List<AvailableOSUpdate> availableOsUpdateList;
    protected AvailableOSUpdate highestCriticalUpdate;
    protected AvailableOSUpdate highestAvailableUpdate;

    /**
     * ios7Device and ios7AndSupervised are set at init; ios7AndSupervised holds only the
     * supervision result. In this class iosSupervisedAndDEPEnrollment changes only through its
     * setter.
     */
    protected boolean ios7Device;
    protected boolean ios7AndSupervised;
    protected boolean iosSupervisedAndDEPEnrollment;
    /**
     * supportsScheduledIosUpdate combines the enforce right with device support. The two
     * availability flags become true only when a reported update is newer than the installed
     * version, and updateListRefreshFailed reflects the device's failed-refresh marker.
     */
    protected boolean supportsScheduledIosUpdate;
    protected boolean criticalUpdateAvailable;
    protected boolean updateAvailable;
    protected boolean updateListRefreshFailed;

    /**
     * Telecom expense values, loaded by initTemValuesForDevice at init and exchanged with the
     * interface through the accessors below.
     */
    private boolean showTemDialog;
    private long temPlanThreshold;
    private long temDataIncludedInPlan;
    private long temCurrentPeriodValue;
    private int temDayOfMonthlyReset;
    private int temStatusPercent;
    private boolean temEnabled;

    /**
     * Wipe option passed to wipeDeviceNow; isPreserveDataPlanAllowed compares osVersion with the
     * minimum version this option needs.
     */
    protected boolean preserveDataPlan;

    /**
     * Wipe option passed to wipeDeviceNow; isDisallowProximitySetupAllowed gates it by OS version
     * in the same way.
     */
    protected boolean disallowProximitySetup;

    protected boolean showWipeDeviceDialog;

    /**
     * The device's OS version, parsed at init without stripping spaces; it is used by the wipe
     * option checks.
     */
    protected DefaultArtifactVersion osVersion;

    /**
     * Read at init from the device properties "smsec_app.enrolled" and "smsec_app.last_sync"; the
     * date stays null when the property yields no date.
     */
    protected boolean smSecEnrolled;
    protected Date lastSmSecSyncDate;

    /**
     * Set at init by comparing the space-stripped version with 11.3. For example, "11.2.6" gives
     * false, while "11.3" and "12" give true.
     */
    private boolean iosVersionGreaterEqual11_3;

    private boolean iosUserEnrolled;

    /**
     * Creates a new iOS device record for the session's current customer through deviceService.
     */
    @Override
    protected Device createNewDevicePlatformSpecific() {
        LOGGER_SUB.debug("create new ios device");
        return deviceService.create(OsPlatform.ios, sessionInfo.getCurrentCustomerId());
    }

    /**
     * Fills all iOS-specific view state for the loaded device. The four profile state labels are
     * read first because refreshAssignedIosProfiles builds its row states from them, and the
     * version flags are set before requestAirPlayMirroringAvailable, which depends on ios7Device.
     */
    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        LOGGER_SUB.debug("initializePlatformSpecificDeviceInformation()");
        iosProfileStateApplied = facesContextService.getLocalizedMessage("config_appleiphone_profile_state_applied");
        iosProfileStateApplying = facesContextService.getLocalizedMessage("config_appleiphone_profile_state_applying");
        iosProfileStateUpdate = facesContextService.getLocalizedMessage("config_appleiphone_profile_state_update");
        iosProfileStateRemove = facesContextService.getLocalizedMessage("config_appleiphone_profile_state_remove");

        // Any value that BooleanParser does not accept as true, including a missing property,
        // leaves smSecEnrolled false.
        smSecEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.enrolled"));
        lastSmSecSyncDate = parseDateOutOfPropertyValue("smsec_app.last_sync");

        // Copies into a new list so this bean owns it; a device without installed profiles gives
        // an empty list rather than null.
        installedMdmProfiles = new ArrayList<>();
        if (device.getInstalledProfiles() != null) {
            for (InstalledProfile installedProfile : device.getInstalledProfiles()) {
                installedMdmProfiles.add(installedProfile);
            }
        }

        // Spaces are removed before parsing, so "16 .1" parses like "16.1". Version segments
        // compare as numbers, so "16.4.1" against "7" gives a positive result and ios7Device
        // becomes true, while "6.1.3" gives a negative one.
        final DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
        final DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7");
        final int result = actualVersion.compareTo(minVersion);
        ios7Device = result >= 0;
        ios7AndSupervised = DeviceUtils.isIosDeviceSupervised(device);

        final DefaultArtifactVersion minVersion11_3 = new DefaultArtifactVersion("11.3");
        iosVersionGreaterEqual11_3 = actualVersion.compareTo(minVersion11_3) >= 0;

        // The && short-circuits, so below version 7 the customer's destination configuration is
        // not parsed at all.
        requestAirPlayMirroringAvailable = ios7Device && airPlayDestinationsAvailable();

        if (device.getInstalledApps() == null) {
            installedIosApps = Collections.emptyList();
        } else {
            installedIosApps = new ArrayList<>(device.getInstalledApps());
        }

        // Unlike actualVersion above, this keeps the raw string, spaces included.
        osVersion = new DefaultArtifactVersion(device.getOs().getVersion());

        iosUserEnrolled = DeviceUtils.isIosUserEnrolled(device);

        // Both refresh calls read fields set above, the OS version and the localized state labels,
        // so they must stay after those assignments.
        refreshAvailableOsUpdates();
        refreshAssignedIosProfiles();

        // Loads the telecom expense fields last, after the profile and update state.
        initTemValuesForDevice(device);
    }

    /**
     * Recomputes supportsScheduledIosUpdate from checkOsUpdateEnforcement, which needs both the
     * enforce right and device support. The flag is reset first, so a failed check clears an
     * earlier true.
     */
    protected void refreshAvailableOsUpdatesForCompliance() {
        supportsScheduledIosUpdate = false;

        if (checkOsUpdateEnforcement()) {
            supportsScheduledIosUpdate = true;
        }
    }

    /**
     * Reads the OS update data stored on the device and decides whether the installed version is
     * behind. If the device marks the last list refresh as failed, it returns at once with
     * supportsScheduledIosUpdate false and leaves the list and the highest updates as they were.
     * Otherwise it compares the highest update and the highest critical update with the installed
     * version, one at a time. The two availability flags are only ever set to true here.
     */
    protected void refreshAvailableOsUpdates() {
        supportsScheduledIosUpdate = false;
        updateListRefreshFailed = false;

        if (DeviceUtils.isIosOsUpdateListRefreshFailed(device)) {
            updateListRefreshFailed = true;
            return;
        }

        availableOsUpdateList = DeviceUtils.getListOfAvailableOSUpdate(device);

        Optional<AvailableOSUpdate> highestAvailableUpdateOptional = DeviceUtils.getHighestAvailableOSUpdate(device);

        Optional<AvailableOSUpdate> highestCriticalUpdateOptional = DeviceUtils.getHighestCriticalAvailableOSUpdate(device);

        if (highestAvailableUpdateOptional.isPresent()) {
            highestAvailableUpdate = highestAvailableUpdateOptional.get();

            // For example, device "16.5" against update "16.6" gives a negative result, so
            // updateAvailable becomes true; an update of "16.5" gives 0 and leaves the flag
            // unchanged.
            int comparedResult = compareAvailableUpdateWithCurrentDeviceOsVersion(device.getOs().getVersion(), highestAvailableUpdate.getVersion());
            if (comparedResult < 0) {
                updateAvailable = true;
            }
        }

        if (highestCriticalUpdateOptional.isPresent()) {
            highestCriticalUpdate = highestCriticalUpdateOptional.get();

            int comparedResult = compareAvailableUpdateWithCurrentDeviceOsVersion(device.getOs().getVersion(), highestCriticalUpdate.getVersion());
            if (comparedResult < 0) {
                criticalUpdateAvailable = true;
            }
        }

        // Runs last, so the early return for a failed refresh also skips it and enforcement stays
        // off.
        refreshAvailableOsUpdatesForCompliance();
    }

    /**
     * Trims both strings, then compares them with Maven version ordering. The result is negative
     * when the device version is lower, zero when equal and positive when higher; "16.10" ranks
     * above "16.9" because segments compare as numbers.
     */
    protected int compareAvailableUpdateWithCurrentDeviceOsVersion(final String version, final String update) {
        DefaultArtifactVersion currentDeviceOsVersion = new DefaultArtifactVersion(version.trim());
        DefaultArtifactVersion updateVersion = new DefaultArtifactVersion(update.trim());

        return currentDeviceOsVersion.compareTo(updateVersion);
    }

    /**
     * Prefers the stored phone number and falls back to the "Reported phonenumber" property only
     * when the stored number is null or empty. When both are empty, the stored value is kept.
     */
    @Override
    protected void refreshPhoneNumberToShow() {
        phoneNumberToShow = device.getPhonenumber();
        String phoneNumberPropValue = device.getPropertyValue("Reported phonenumber");

        if (StringUtils.isEmpty(phoneNumberToShow) && StringUtils.isNotEmpty(phoneNumberPropValue)) {
            phoneNumberToShow = phoneNumberPropValue;
        }
    }

    /**
     * The base page URL; requestPoliciesUrl and onConfirmTemDialog add their own parameters to it.
     */
    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        return new RequestUrlBuilder("/content/devices/showDevice/iosDevice.xhtml");
    }

    /**
     * Rebuilds the rows of the policies tab from two sources: profiles reported as installed on
     * the device, then iOS profile assignments. Each assignment can add rows for several
     * components, such as user enrollment, smsec, sse and ssw, and each row's state comes from
     * that component's active entry. The state is applying while no version is active, update when
     * the active checksum differs from the profile's, and applied when they match.
     */
    protected void refreshAssignedIosProfiles() {
        // With no assigned object list the method returns before creating a new list, so
        // assignedIosPolicies keeps its previous content, which is null on first load, and
        // installed profiles are not listed either.
        if (device.getAssignedObjects() == null) {
            return;
        }

        assignedIosPolicies = new ArrayList<>();

        // installed configuration profiles
        if (!ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType()) &&
                device.getInstalledProfiles() != null) {
            // Installed profiles are left out for user-enrolled devices. Each row gets the
            // "general_smc" prefix, the applied state and the installed profile's uuid, which
            // checkDeleteInstalledProfile later uses to find the profile again.
            for (InstalledProfile installedProfile : device.getInstalledProfiles()) {
                AssignedProfileContainer container = new AssignedProfileContainer();
                final String statePrefix = Utilities.getLocalizedMessage("general_smc") + ": ";
                container.setName(installedProfile.getName());
                container.setDescription(installedProfile.getDescription());
                container.setVersion(installedProfile.getVersion());
                container.setState(statePrefix + iosProfileStateApplied);
                container.setUuid(installedProfile.getUuid());
                if (installedProfile.getProvisioningProfile()) {
                    container.setTypeIos(IosProfileType.provisioning);
                } else {
                    container.setTypeIos(IosProfileType.configuration);
                }
                assignedIosPolicies.add(container);
            }
        }

        // Only iOS profile assignments count; assignments of other managed object types are
        // skipped.
        for (AssignedObject assignedObject : device.getAssignedObjects()) {

            if (!ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType())) {
                continue;
            }

            // With no assigned profile, rows come only from the active entries reported per
            // component key. Each such row shows the remove state, and entries without an active
            // version are skipped.
            if (null == assignedObject.getAssigned()) {
                for (Map.Entry<String, ActiveAssignedObject> entry: assignedObject.getActiveAssignedObjects().entrySet()) {
                    if (null == entry.getValue() || null == entry.getValue().getActive()) {
                        continue;
                    }

                    AssignedProfileContainer container = new AssignedProfileContainer();

                    ActiveAssignedComponentTypeToString tmp = new ActiveAssignedComponentTypeToString();
                    // The converter turns the component key into a localized label. For example,
                    // key "smsec config profile" yields that label followed by ": " and the remove
                    // text.
                    final String statePrefix = tmp.getAsString(null, null, entry.getKey()) + ": ";

                    container.setName(entry.getValue().getActive().getName());
                    container.setDescription(entry.getValue().getActive().getDescription());
                    container.setVersion(entry.getValue().getActive().getVersion());
                    container.setState(statePrefix + iosProfileStateRemove);
                    container.setManagedObjectId(entry.getValue().getActive().getManagedObjectId());
                    // Here the uuid holds the assigned object id, not a profile uuid.
                    container.setUuid(String.valueOf(assignedObject.getAssignedObjectId()));
                    // Keys other than the four checked leave the row's iOS type unset.
                    if ("smsec config profile".equals(entry.getKey())) {
                        container.setTypeIos(IosProfileType.smsec);
                    } else if ("sse config profile".equals(entry.getKey())
                            || "ssw config profile".equals(entry.getKey())) {
                        container.setTypeIos(IosProfileType.dalvavioContainerConfiguration);
                    } else if ("native ios mdm user enrolled".equals(entry.getKey())) {
                        container.setTypeIos(IosProfileType.userConfiguration);
                    }

                    ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
                    // NO_ERROR gives a row without error text; any other error is converted to its
                    // localized text.
                    if (!ActiveAssignedObjectError.NO_ERROR.equals(entry.getValue().getError())) {
                        container.setError(converter.getAsString(null, null, entry.getValue().getError()));
                    } else {
                        container.setError(null);
                    }

                    assignedIosPolicies.add(container);
                }

                // Skips the per-component checks below, which need a non-null assigned profile.
                continue;
            }

            // One profile can pass several of the following checks and so add up to four rows,
            // each taking its state from its own component entry.
            IosProfile iosProfile = (IosProfile) assignedObject.getAssigned();

            // user enrollment configuration profile
            if (IosProfileType.userConfiguration.equals(iosProfile.getIosProfileType())) {
                // The state is computed only while the device is managed and user-enrolled;
                // otherwise the row shows the base label profileStateAppNotManaged without any
                // prefix.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get("native ios mdm user enrolled");
                AssignedProfileContainer container = new AssignedProfileContainer();
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setTypeIos(IosProfileType.userConfiguration);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());
                container.setUuid(String.valueOf(assignedObject.getAssignedObjectId()));

                if (ManagedState.managed.equals(device.getManagedState())
                        && ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
                    if (activeAssignedObject == null
                            || activeAssignedObject.getActive() == null) {
                        container.setState(iosProfileStateApplying);
                    } else if (!iosProfile.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                        container.setState(iosProfileStateUpdate);
                    } else {
                        container.setState(iosProfileStateApplied);
                    }
                } else {
                    container.setState(profileStateAppNotManaged);
                }

                ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
                // A missing component entry counts as having no error.
                if (activeAssignedObject != null && !ActiveAssignedObjectError.NO_ERROR.equals(activeAssignedObject.getError())) {
                    container.setError(converter.getAsString(null, null, activeAssignedObject.getError()));
                } else {
                    container.setError(null);
                }

                assignedIosPolicies.add(container);
            }

            // The smsec row is only built for profiles carrying an smsec-specific payload. When
            // the smsec app is not enrolled, the row shows not managed before any active entry is
            // checked. These rows set no uuid.
            if (ManagedObjectUtils.containsSmsecSpecificPayload(iosProfile)) {
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get("smsec config profile");
                AssignedProfileContainer container = new AssignedProfileContainer();
                final String statePrefix = facesContextService.getLocalizedMessage("general_smsec") + ": ";
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setTypeIos(IosProfileType.smsec);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

                if (!DeviceUtils.isSmSecAppEnrolled(device)) {
                    container.setState(statePrefix + profileStateAppNotManaged);
                } else if (activeAssignedObject == null
                        || activeAssignedObject.getActive() == null) {
                    container.setState(statePrefix + iosProfileStateApplying);
                } else if (!iosProfile.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                    container.setState(statePrefix + iosProfileStateUpdate);
                } else {
                    container.setState(statePrefix + iosProfileStateApplied);
                }

                ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
                if (activeAssignedObject != null && !ActiveAssignedObjectError.NO_ERROR.equals(activeAssignedObject.getError())) {
                    container.setError(converter.getAsString(null, null, activeAssignedObject.getError()));
                } else {
                    container.setError(null);
                }

                assignedIosPolicies.add(container);
            }

            // dalvavio container
            if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(iosProfile)) {
                // Same pattern for the "sse config profile" entry, gated by SSE app enrollment and
                // prefixed with the "general_sse" label.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects()
                        .get("sse config profile");
                AssignedProfileContainer container = new AssignedProfileContainer();
                final String statePrefix = facesContextService.getLocalizedMessage("general_sse") + ": ";
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setTypeIos(IosProfileType.dalvavioContainerConfiguration);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

                if (!DeviceUtils.isSseAppEnrolled(device)) {
                    container.setState(statePrefix + profileStateAppNotManaged);
                } else if (activeAssignedObject == null
                        || activeAssignedObject.getActive() == null) {
                    container.setState(statePrefix + iosProfileStateApplying);
                } else if (!iosProfile.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                    container.setState(statePrefix + iosProfileStateUpdate);
                } else {
                    container.setState(statePrefix + iosProfileStateApplied);
                }

                ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
                if (activeAssignedObject != null && !ActiveAssignedObjectError.NO_ERROR.equals(activeAssignedObject.getError())) {
                    container.setError(converter.getAsString(null, null, activeAssignedObject.getError()));
                } else {
                    container.setError(null);
                }

                assignedIosPolicies.add(container);
            }

            // dalvavio secure workspace
            if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(iosProfile)) {
                // Same pattern for the "ssw config profile" entry, gated by SSW app enrollment and
                // prefixed with the "general_sme" label.
                ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects()
                        .get("ssw config profile");
                AssignedProfileContainer container = new AssignedProfileContainer();
                final String statePrefix = facesContextService.getLocalizedMessage("general_sme") + ": ";
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setTypeIos(IosProfileType.dalvavioContainerConfiguration);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

                if (!DeviceUtils.isSswAppEnrolled(device)) {
                    container.setState(statePrefix + profileStateAppNotManaged);
                } else if (activeAssignedObject == null
                        || activeAssignedObject.getActive() == null) {
                    container.setState(statePrefix + iosProfileStateApplying);
                } else if (!iosProfile.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                    container.setState(statePrefix + iosProfileStateUpdate);
                } else {
                    container.setState(statePrefix + iosProfileStateApplied);
                }

                ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
                if (activeAssignedObject != null && !ActiveAssignedObjectError.NO_ERROR.equals(activeAssignedObject.getError())) {
                    container.setError(converter.getAsString(null, null, activeAssignedObject.getError()));
                } else {
                    container.setError(null);
                }

                assignedIosPolicies.add(container);
            }
        }
    }

    /**
     * The tab shows when the device has any assignment or the customer has any of the three
     * features, and only if the user holds the show right as well. For example, a device with no
     * assignments for a customer with no features gives false even with the right.
     */
    public boolean checkShowAssignPoliciesTab() {
        boolean assignedObjectTabAvailable = CollectionUtils.isNotEmpty(device.getAssignedObjects());
        assignedObjectTabAvailable |= CustomerUtils.isSmcAvailable(customer);
        assignedObjectTabAvailable |= CustomerUtils.isDalvavioContainerAvailable(customer);
        assignedObjectTabAvailable |= CustomerUtils.isSmSecAvailable(customer);
        assignedObjectTabAvailable &= deviceSecurityContext.hasShowIosPoliciesRight();
        return assignedObjectTabAvailable;
    }

    @Override
    public boolean hasSswFeature() {
        return userBean.isDalvavioContainerAvailable();
    }

    /**
     * Container policies are not offered for a device enrolled only through the smsec app, nor
     * while the page is in edit mode. onAssignPolicy and onAssignPolicyConfirmed both use this
     * check.
     */
    public boolean checkAssignDalvavioContainerPolicy() {
        boolean hasAssignIosPoliciesRight = deviceSecurityContext.hasAssignIosPoliciesRight();
        boolean dalvavioContainerAvailable = userBean.isDalvavioContainerAvailable();
        boolean smSecOnlyEnrolled = DeviceUtils.isSmSecOnlyEnrolled(device);

        return hasAssignIosPoliciesRight && dalvavioContainerAvailable && !smSecOnlyEnrolled && !editMode;
    }

    /**
     * User policies are offered only for user-enrolled devices, outside edit mode, with the assign
     * right.
     */
    public boolean checkAssignUserPolicy() {
        return deviceSecurityContext.hasAssignIosPoliciesRight()
                && !editMode
                && ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType());
    }

    /**
     * Device configuration profiles need the transfer right, no edit mode, an SMC enrollment found
     * by the property check, and a device that is not user-enrolled. This check also decides
     * whether onAssignPolicy lists the device category.
     */
    public boolean checkInstallProfile() {
        boolean hasIosProfileTransferRight = deviceSecurityContext.hasIosProfileTransferRight();
        boolean smcEnrolledSomehowPropertyCheck = DeviceUtils.isSmcEnrolledSomehowPropertyCheck(device);
        boolean userEnrolledDevice = ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType());

        return hasIosProfileTransferRight && !editMode && smcEnrolledSomehowPropertyCheck && !userEnrolledDevice;
    }

    /**
     * Used both to fill the smsec category and to check again when an smsec policy is confirmed.
     */
    public boolean checkAssignSmSecPolicy() {
        return deviceSecurityContext.hasAssignIosPoliciesRight() && userBean.isSmSecAvailable() && !editMode;
    }

    /**
     * The assign button needs at least one of the three features. A customer locked for migration
     * blocks it unless this runs in the central UI, a rule repeated in several checks below.
     */
    public boolean checkAssignPolicy() {
        return deviceSecurityContext.hasAssignIosPoliciesRight()
                && (userBean.isSmcAvailable() || userBean.isSmSecAvailable() || userBean.isDalvavioContainerAvailable())
                && !editMode
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * For example, flag 5 (binary 101) gives 5 & 1 = 1, so true; flag 4 gives 4 & 1 = 0, so false.
     * A null flag counts as no bits set.
     */
    public boolean isRemoveAppWithMDMProfile(final Integer managementFlag) {
        if (managementFlag == null) {
            return false;
        }

        return MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE == (managementFlag & MANAGEMENT_FLAG_REMOVE_WITH_MDMPROFILE);
    }

    /**
     * Flags 4 and 5 give true since 5 & 4 = 4; flag 1 gives 1 & 4 = 0, so false.
     */
    public boolean isAppDataPreventFromBackup(final Integer managementFlag) {
        if (managementFlag == null) {
            return false;
        }

        return MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP == (managementFlag & MANAGEMENT_FLAG_PREVENT_APPDATA_BACKUP);
    }

    /**
     * Every condition must hold: the right, the version-and-destination flag from init, a managed
     * device, the container not being the primary app, no smsec-only enrollment, and the migration
     * rule. onRequestAirplayMirroringConfirmed checks this again before acting.
     */
    public boolean checkRequestAirplayMirroring() {
        return deviceSecurityContext.hasRequestMirroringRight()
                && requestAirPlayMirroringAvailable
                && isDeviceManaged()
                && !DeviceUtils.isDalvavioContainerPrimaryApp(device)
                && !isSmSecOnlyEnrolled()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Needs a device id, the product name and bypass code present on the device, supervision and
     * the customer's bypass feature. It also requires that the container is not the primary app,
     * plus the migration rule.
     */
    public boolean checkActivationLockBypass() {
        return deviceSecurityContext.hasActivationLockBypassRight()
                && DeviceUtils.isProductNameAvailabale(device)
                && deviceId != null
                && DeviceUtils.isActivationLockBypassCodeAvailabale(device)
                && DeviceUtils.isIosDeviceSupervised(device)
                && CustomerUtils.isActivationLockBypassActivated(customer)
                && !DeviceUtils.isDalvavioContainerPrimaryApp(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Finds the installed profile whose uuid equals the row's uuid and applies the profile-based
     * check; a row whose uuid matches no installed profile gives false.
     */
    @Override
    public boolean checkDeleteInstalledProfile(final AssignedProfileContainer assignedProfileContainer) {
        InstalledProfile installedProfile = null;
        Optional<InstalledProfile> result = device.getInstalledProfiles().stream()
            .filter(ip -> ip.getUuid().equals(assignedProfileContainer.getUuid()))
            .findFirst();

        if (result.isPresent()) {
            installedProfile = result.get();
            return checkDeleteInstalledProfile(installedProfile);
        }

        return false;
    }

    /**
     * Provisioning profiles need only the uninstall right. Configuration profiles must also not
     * carry either of the two identifiers listed, and must be managed or on a supervised device; a
     * null managed flag counts as unmanaged. For example, an unmanaged profile on an unsupervised
     * device cannot be deleted.
     */
    @Override
    public boolean checkDeleteInstalledProfile(final InstalledProfile installedProfile) {
        boolean status;

        if (installedProfile.getProvisioningProfile()) {
            status = deviceSecurityContext.hasIosProfileUninstallRight();
        } else {
            status = deviceSecurityContext.hasIosProfileUninstallRight();
            status = status && !"com.mdm".equals(installedProfile.getIdentifier());
            status = status && !"com.dalvavio.mobile.security.webcontentfilter".equals(installedProfile.getIdentifier());
            status = status && (Boolean.TRUE.equals(installedProfile.getIsManaged()) || ios7AndSupervised);
        }

        return status;
    }

    /**
     * Finds the assignment whose profile has the row's managed object id, skipping assignments
     * without a profile, then applies the object-based check; no match gives false.
     */
    public boolean checkUnassignPolicy(AssignedProfileContainer assignedProfileContainer) {
        AssignedObject assignedObject = null;
        Optional<AssignedObject> result = device.getAssignedObjects().stream()
            .filter(ao -> ao.getAssigned() != null)
            .filter(ao -> ao.getAssigned().getManagedObjectId().equals(assignedProfileContainer.getManagedObjectId()))
            .findFirst();

        if (result.isPresent()) {
            assignedObject = result.get();
            return checkUnassignPolicy(assignedObject);
        }

        return false;
    }

    /**
     * Only user configuration profiles can be unassigned here. The null check comes before the
     * cast, so getIosProfileType is never called on a missing profile.
     */
    public boolean checkUnassignPolicy(AssignedObject assignedObject) {
        return deviceSecurityContext.hasIosProfileUninstallRight()
                && ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType())
                && assignedObject.getAssigned() != null
                && IosProfileType.userConfiguration.equals(((IosProfile) assignedObject.getAssigned()).getIosProfileType());
    }

    /**
     * Besides the base rules, editing is blocked only when the customer enables name sync and the
     * device also reports its name as synced; either one alone leaves the name editable.
     */
    @Override
    public boolean checkDeviceNameEditable() {
        boolean status = super.checkDeviceNameEditable();

        status &= !BooleanParser.isValueTrue(customer.getPropertyValue("native.ios.syncDeviceNameEnabled"))
                || !BooleanParser.isValueTrue(device.getPropertyValue("iOS MDM device name synced"));

        return status;
    }

    /**
     * An app is uninstallable with the right, outside edit mode, and when its status is exactly
     * "managed" in lower case or it looks corrupted. The result is then ANDed with the base check,
     * which can still veto it.
     */
    @Override
    public boolean checkAppIsUninstallable(InstalledApp app) {
        boolean isAppUninstallable = false;

        boolean isCorruptedApp = false;
        // An app counts as corrupted when its reported size is 0 and its version is "?".
        if (Long.valueOf(0).equals(app.getAppSize()) && "?".equals(app.getVersion())) {
            isCorruptedApp = true;
        }

        if (deviceSecurityContext.hasAppsUninstallRight()
                && !editMode
                && (StringUtils.lowerCase("Managed").equals(app.getStatus()) || isCorruptedApp)) {
            isAppUninstallable = true;
        }

        isAppUninstallable &= super.checkAppIsUninstallable(app);

        return isAppUninstallable;
    }

    /**
     * This page accepts only devices whose OS reports the iOS platform.
     */
    @Override
    protected boolean checkViewOsMatch() {
        return device.getOs().isIosPlatform();
    }

    /**
     * Creation requires the iOS platform to be active for the user as well as the create right.
     */
    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        return userBean.isPlatformIosActive()
                && deviceSecurityContext.hasCreateRight();
    }

    /**
     * Relies on the flags from refreshAvailableOsUpdates, so it reflects the device state at load
     * time; either kind of update enables it.
     */
    public boolean checkOsUpdate() {
        return supportsScheduledIosUpdate && !editMode
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && (updateAvailable || criticalUpdateAvailable);
    }

    /**
     * Only checks that the raw property is present and not blank, without comparing versions, so a
     * list holding only older updates still gives true.
     */
    public boolean isOsUpdateAvailable() {
        return StringUtils.isNotBlank(device.getPropertyValue("availableOsUpdateList"));
    }

    /**
     * Also drives supportsScheduledIosUpdate through refreshAvailableOsUpdatesForCompliance, and
     * is checked again by onForceUpdateInstallation.
     */
    public boolean checkOsUpdateEnforcement() {
        return deviceSecurityContext.hasEnforceOsUpdateRights() && supportsScheduledUpdate();
    }

    /**
     * The lock right and the device-side lost mode availability, plus the migration rule;
     * onEnableLostModeConfirmed checks it again.
     */
    public boolean checkEnableLostMode() {
        return deviceSecurityContext.hasLockRight()
                && DeviceUtils.isEnableLostModeAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Mirrors checkEnableLostMode with the disable availability check; onDisableLostModeConfirmed
     * checks it again.
     */
    public boolean checkDisableLostMode() {
        return deviceSecurityContext.hasLockRight()
                && DeviceUtils.isDisableLostModeAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean supportsScheduledUpdate() {
        return DeviceUtils.supportsScheduledOsUpdate(device);
    }

    /**
     * The update-available column is shown from version 12.1 upward.
     */
    public boolean checkRenderAppUpdateAvailableColumn() {
        return DeviceUtils.isOsVersionHigherOrEqualGiven(device, "12.1");
    }

    /**
     * Shown from version 13.0 upward, but not while lost mode is enabled.
     */
    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
        return DeviceUtils.isOsVersionHigherOrEqualGiven(device, "13.0") && !DeviceUtils.isIosDeviceLostModeEnabled(device);
    }

    /**
     * Only opens the dialog; the preserve and proximity options keep whatever values they last
     * had.
     */
    @Override
    public void onWipeDevice() {
        LOGGER.debug("onWipeDevice");
        showWipeDeviceDialog = true;
    }

    /**
     * User-enrolled devices are never offered a wipe, whatever the base rules allow.
     */
    @Override
    public boolean checkWipeDevice() {
        return super.checkWipeDevice() && !DeviceUtils.isIosUserEnrolled(device);
    }

    /**
     * Checks the permission again before the try block, so a rejected request leaves the dialog
     * open. Once the wipe is attempted, the finally block closes the dialog on both success and
     * failure.
     */
    @Override
    public String onWipeDeviceConfirmed() {
        LOGGER.debug("onWipeDeviceConfirmed()");

        if (!checkWipeDevice()) {
            LOGGER.warn("user does not have permission to wipe device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.wipeDeviceNow(device.getDeviceId(), "", preserveDataPlan, disallowProximitySetup);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create wipe transisition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            showWipeDeviceDialog = false;
        }

        return requestTasksUrl();
    }

    public void onCloseWipeDeviceDialog() {
        LOGGER_SUB.debug("onCloseWipeDeviceDialog()");
        showWipeDeviceDialog = false;
    }

    /**
     * Installs the selected device profile as a task. The selected id is parsed with Long.valueOf;
     * onAssignPolicyConfirmed only calls this after checking that the value is all digits. The
     * finally block closes both the shared select dialog and the policy dialog, so either way into
     * this method ends with them closed.
     */
    public String onInstallProfileConfirmed() {
        LOGGER_SUB.debug("onInstallProfileConfirmed()");

        if (!deviceSecurityContext.hasIosProfileTransferRight()) {
            LOGGER_SUB.warn("user does not have permission to install an ios profile");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            Long selectedId = Long.valueOf(devicePolicySelectedItem);
            deviceService.installProfileForSingleDevice(device.getDeviceId(), selectedId);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not start install profile with " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog(); // close the Profile assign dialog
            onClosePolicySelectDialog(); // close the Policy assign dialog
        }

        return requestTasksUrl();
    }

    /**
     * Opens the details dialog even when no profile matches, in which case tmpInstalledProfile
     * keeps its earlier value. When uuids repeat, the last match wins because the loop does not
     * stop.
     */
    public void onShowInstalledIosMdmProfileDetails(String uuid) {
        LOGGER_SUB.debug("onShowInstalledIosMdmProfileDetails()");

        if (!deviceSecurityContext.hasShowIosProfilesRight()) {
            LOGGER_SUB.warn("user does not have permission to show ios profile details");
            deviceSecurityContext.rejectRequest();
            return;
        }

        showInstalledIosProfile = true;

        for (InstalledProfile profile : installedMdmProfiles) {
            if (uuid.equals(profile.getUuid())) {
                tmpInstalledProfile = profile;
            }
        }
    }

    public void onCancelShowIosMdmInstalledProfileDialog() {
        // clean up
        showInstalledIosProfile = false;
    }

    /**
     * Prepares the assign dialog. For each category the user may assign, it loads the matching
     * profiles, adds the category to the type selector, and fills and sorts its choice list with
     * the first entry preselected. Categories are added in the order device, user, smsec and
     * container, so the first one with profiles becomes the default type. When no category yields
     * profiles, only a warning is shown.
     */
    public void onAssignPolicy() {
        LOGGER_SUB.debug("onAssignPolicy()");
        try {
            boolean checkAssignDevicePolicy = checkInstallProfile();
            boolean checkAssignUserPolicy = checkAssignUserPolicy();
            boolean checkAssignSmSecPolicy = checkAssignSmSecPolicy();
            boolean checkAssignDalvavioContainerPolicy = checkAssignDalvavioContainerPolicy();

            List<IosProfile> tmpDeviceProfiles = null;
            List<IosProfile> tmpUserPolicies = null;
            List<IosProfile> tmpSmSecProfiles = null;
            List<IosProfile> tmpContainerProfiles = null;

            selectablePolicyTypes = new ArrayList<>();

            if (checkAssignDevicePolicy) {
                // The device category also lists imported and provisioning profiles, but they are
                // all offered under the configuration type.
                tmpDeviceProfiles = iosProfileService.listByType(Arrays.asList(
                        IosProfileType.configuration, IosProfileType.importedConfiguration, IosProfileType.provisioning));

                if (CollectionUtils.isNotEmpty(tmpDeviceProfiles)) {
                    selectablePolicyTypes.add(new SelectItem(IosProfileType.configuration.toString(), Utilities.getLocalizedMessage("config_general_createDevicePolicy")));
                    selectableDevicePolicies = new ArrayList<>(tmpDeviceProfiles.size());
                    tmpDeviceProfiles.forEach(prof -> selectableDevicePolicies.add(createSelectItemFromManagedObject(prof)));
                    Collections.sort(selectableDevicePolicies, new SelectItemComparator());

                    // initialize the selected item with first profile -> this ensures that this value at UI is set to first item from list
                    devicePolicySelectedItem = selectableDevicePolicies.get(0).getValue().toString();
                }
            }

            if (checkAssignUserPolicy) {
                tmpUserPolicies = iosProfileService.listByType(Arrays.asList(IosProfileType.userConfiguration));
                if (CollectionUtils.isNotEmpty(tmpUserPolicies)) {
                    selectablePolicyTypes.add(new SelectItem(IosProfileType.userConfiguration.toString(), Utilities.getLocalizedMessage("config_general_createUserPolicy")));
                    selectableUserPolicies = new ArrayList<>(tmpUserPolicies.size());
                    tmpUserPolicies.forEach(prof -> selectableUserPolicies.add(createSelectItemFromManagedObject(prof)));
                    Collections.sort(selectableUserPolicies, new SelectItemComparator());

                    // initialize the selected item with first profile -> this ensures that this value at UI is set to first item from list
                    userPolicySelectedItem = selectableUserPolicies.get(0).getValue().toString();
                }
            }

            if (checkAssignSmSecPolicy) {
                tmpSmSecProfiles = iosProfileService.listByType(Arrays.asList(IosProfileType.smsec));

                if (CollectionUtils.isNotEmpty(tmpSmSecProfiles)) {
                    selectablePolicyTypes.add(new SelectItem(IosProfileType.smsec.toString(), Utilities.getLocalizedMessage("config_general_createSmSecProfile")));
                    selectableSmsecPolicies = new ArrayList<>(tmpSmSecProfiles.size());
                    tmpSmSecProfiles.forEach(prof -> selectableSmsecPolicies.add(createSelectItemFromManagedObject(prof)));
                    Collections.sort(selectableSmsecPolicies, new SelectItemComparator());

                    // initialize the selected item with first profile -> this ensures that this value at UI is set to first item from list
                    smSecPolicySelectedItem = selectableSmsecPolicies.get(0).getValue().toString();
                }
            }

            if (checkAssignDalvavioContainerPolicy) {
                tmpContainerProfiles = iosProfileService.listByType(Arrays.asList(IosProfileType.dalvavioContainerConfiguration));

                if (CollectionUtils.isNotEmpty(tmpContainerProfiles)) {
                    selectablePolicyTypes.add(new SelectItem(IosProfileType.dalvavioContainerConfiguration.toString(), Utilities.getLocalizedMessage("config_general_createDalvavioContainerProfile")));
                    selectableContainerPolicies = new ArrayList<>(tmpContainerProfiles.size());
                    tmpContainerProfiles.forEach(prof -> selectableContainerPolicies.add(createSelectItemFromManagedObject(prof)));
                    Collections.sort(selectableContainerPolicies, new SelectItemComparator());

                    // initialize the selected item with first profile -> this ensures that this value at UI is set to first item from list
                    dalvavioContainerPolicySelectedItem = selectableContainerPolicies.get(0).getValue().toString();
                }
            }

            // A category that was not permitted keeps its list null, and one with no profiles is
            // empty; both count as empty here.
            if (CollectionUtils.isEmpty(tmpDeviceProfiles)
                    && CollectionUtils.isEmpty(tmpSmSecProfiles)
                    && CollectionUtils.isEmpty(tmpContainerProfiles)
                    && CollectionUtils.isEmpty(tmpUserPolicies)) {
                showSelectPolicyDialog = false;
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
                return;
            } else {
                policySelectionType = selectablePolicyTypes.get(0).getValue().toString();
            }

            showSelectPolicyDialog = true;
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER_SUB.error("could not load ios policies", e);
        }
    }

    public void onClosePolicySelectDialog() {
        LOGGER.debug("onClosePolicySelectDialog()");
        showSelectPolicyDialog = false;
    }

    /**
     * Assigns the chosen policy to this device. The type comes from the client, so the matching
     * permission check runs again before its selected id is used. Device configuration is handed
     * to onInstallProfileConfirmed, and the other types are assigned through deviceService.
     */
    public String onAssignPolicyConfirmed() {
        LOGGER_SUB.debug("onAssignPolicyConfirmed()");

        IosProfileType selectedType = null;

        try {
            // valueOf throws for a null or unknown name; both are caught and handled as a rejected
            // request.
            selectedType = IosProfileType.valueOf(policySelectionType);
        } catch (Exception e) {
            LOGGER_SUB.debug("could not parse selected IosProfileType " + policySelectionType, e);
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The configuration type has no check here because onInstallProfileConfirmed checks the
        // transfer right itself.
        if (IosProfileType.dalvavioContainerConfiguration.equals(selectedType) && !checkAssignDalvavioContainerPolicy()) {
            LOGGER_SUB.warn("user does not have permission to assign an ios dalvavio container policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        if (IosProfileType.smsec.equals(selectedType) && !checkAssignSmSecPolicy()) {
            LOGGER_SUB.warn("user does not have permission to assign an ios SMSec policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        if (IosProfileType.userConfiguration.equals(selectedType) && !checkAssignUserPolicy()) {
            LOGGER_SUB.warn("user does not have permission to assign an ios user policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        Long selectedId = null;

        // Only the selected item of the chosen type is read, and it must be all digits. For
        // example, type smsec with "42" gives id 42, while "abc", an empty string or null leaves
        // the id null.
        if (IosProfileType.dalvavioContainerConfiguration.equals(selectedType)
                && NumberUtils.isDigits(dalvavioContainerPolicySelectedItem)) {
            selectedId = Long.valueOf(dalvavioContainerPolicySelectedItem);
        } else if (IosProfileType.smsec.equals(selectedType)
                && NumberUtils.isDigits(smSecPolicySelectedItem)) {
            selectedId = Long.valueOf(smSecPolicySelectedItem);
        } else if (IosProfileType.userConfiguration.equals(selectedType)
                && NumberUtils.isDigits(userPolicySelectedItem)) {
            selectedId = Long.valueOf(userPolicySelectedItem);
        } else if (IosProfileType.configuration.equals(selectedType) &&
                NumberUtils.isDigits(devicePolicySelectedItem)) {
            return onInstallProfileConfirmed();
        }

        // A type without a valid selection, including imported and provisioning types, ends here
        // with an empty outcome, no message and the dialog still open.
        if (selectedId == null) {
            return "";
        }

        try {
            List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());

            // The service takes a list of device ids, so the single id is wrapped; the managed
            // state is passed along.
            deviceService.assignIosProfileForDevices(ids, selectedId, selectedType, isDeviceManaged());
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not assign policy with id" + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // Closes the policy dialog whether or not the assignment succeeded.
            onClosePolicySelectDialog();
        }

        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return requestPoliciesUrl();
    }

    /**
     * Opens the shared select dialog with the customer's destinations, read from the
     * "apple.airplay.destinations" property as UTF-8 bytes. Each item's value is the device name,
     * and its label replaces every double quote with two single quotes. Items are sorted and the
     * first is preselected. The parsed configuration is kept in airPlayDestinationConfig for the
     * confirm step.
     */
    public void onRequestAirplayMirroring() {
        try {
            final String tmpConfigString = customer.getPropertyValue("apple.airplay.destinations");
            airPlayDestinationConfig = null;
            if (tmpConfigString != null) {
                airPlayDestinationConfig = IOSAirPlayDestinationConfiguration.readFromBytes(tmpConfigString.getBytes(StandardCharsets.UTF_8));
            }

            if (airPlayDestinationConfig == null || airPlayDestinationConfig.getParams().isEmpty()) {
                facesContextService.addGlobalMessageToContext("inv_devices_airplayDestination_noDestinations", FacesMessage.SEVERITY_WARN);
                return;
            }

            dialogSelectableItems = new ArrayList<>(airPlayDestinationConfig.getParams().size());
            for (IOSAirPlayDestination destination : airPlayDestinationConfig.getParams()) {
                dialogSelectableItems.add(new SelectItem(destination.getDeviceName(), StringUtils.replace(destination.getDeviceName(), "\"", "''"), null, false, true));
            }
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            dialogNote = facesContextService.getLocalizedMessage("inv_devices_airplayDestination_dialogNote");
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_requestAirPlayMirroring");
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_airplayDestination_dialog");
            // The shared dialog is given the names of its confirm and close actions as strings, so
            // these names must match the methods in this bean.
            dialogConfirmMethod = "onRequestAirplayMirroringConfirmed";
            dialogCloseMethod = "onCloseDialog";
            selectOneLabel = facesContextService.getLocalizedMessage("user_settings_airplay_caption");

            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
            dialogShowSearch = false;

            showSelectObjectDialog = true;
        } catch (ParseException e) {
            LOGGER_SUB.error(String.format("%s: %s",
                    "could not parse AirPlay destination json for customer with id=" + customer.getCustomerId() + ", reason",
                    e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (Exception e) {
            LOGGER_SUB.error("could not load ios airplay destinations", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Checks the permission again, then finds the destination by the chosen device name in the
     * configuration parsed when the dialog opened. When names repeat, the last match wins. A
     * destination that cannot be serialized to JSON is reported as an error.
     */
    public String onRequestAirplayMirroringConfirmed() {
        LOGGER_SUB.debug("onRequestAirplayMirroringConfirmed()");

        if (!checkRequestAirplayMirroring()) {
            LOGGER_SUB.warn("user does not have permission to request airplay mirroring");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        IOSAirPlayDestination airPlayDestination = null;

        for (IOSAirPlayDestination destination : airPlayDestinationConfig.getParams()) {
            if (dialogSelectedItem.equals(destination.getDeviceName())) {
                airPlayDestination = destination;
            }
        }

        if (airPlayDestination == null) {
            LOGGER_SUB.info("could not request AirPlay mirroring for " + device + ", because airPlayDestination could not be found");
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        try {
            deviceService.requestAirPlayMirroringNow(device.getDeviceId(), airPlayDestination.toJsonString());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not request AirPlay mirroring for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } catch (UnknownException e) {
            LOGGER_SUB.error("could not read destination json string", e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        return requestTasksUrl();
    }

    /**
     * Reuses the shared confirm dialog; onActivationLockBypassConfirmed checks
     * checkActivationLockBypass again before creating the task.
     */
    public void onActivationLockBypass() {
        LOGGER_SUB.debug("onActivationLockBypass()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_activationLockBypass");
        dialogConfirmMethod = "onActivationLockBypassConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_activationLockBypass_confirm");
    }

    public String onActivationLockBypassConfirmed() {
        LOGGER_SUB.debug("onActivationLockBypassConfirmed()");

        if (!checkActivationLockBypass()) {
            LOGGER_SUB.warn("user does not have permission for activation lock bypass");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.activationLockBypassForDeviceNow(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not perform activation lock bypass for device with id: " + device.getDeviceId(), e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        return requestTasksUrl();
    }

    /**
     * Opens the lock dialog with both texts cleared so an earlier entry does not show.
     */
    @Override
    public void onLockDevice() {
        LOGGER_SUB.debug("onLockDevice()");
        showLockDeviceDialog = true;
        lockScreenMessage = "";
        lockScreenPhonenumber = "";
    }

    /**
     * The dialog is closed after the permission check and before the service call, so it closes
     * even when creating the lock task fails.
     */
    @Override
    public String onLockDeviceConfirmed() {
        LOGGER_SUB.debug("onLockDeviceConfirmed()");

        if (!checkLockDevice()) {
            LOGGER_SUB.warn("user does not have permission to lock device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        showLockDeviceDialog = false;

        try {
            deviceService.lockDeviceNow(device.getDeviceId(), lockScreenMessage, lockScreenPhonenumber, null);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create lock transition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        return requestTasksUrl();
    }

    public void onCloseLockDeviceDialog() {
        LOGGER_SUB.debug("onCloseLockDeviceDialog()");
        lockScreenMessage = "";
        lockScreenPhonenumber = "";
        showLockDeviceDialog = false;
    }

    public void onEnableLostMode() {
        LOGGER_SUB.debug("onEnableLostMode()");
        showEnableLostModeDialog = true;

        lostModeScreenMessage = "";
        lostModeScreenPhonenumber = "";
        lostModeScreenFootnote = "";
    }

    /**
     * A blank message attaches the standard JSF required error to the textarea component and keeps
     * the dialog open; phone number and footnote may be empty.
     */
    public String onEnableLostModeConfirmed() {
        LOGGER_SUB.debug("onEnableLostModeConfirmed()");

        if (!checkEnableLostMode()) {
            LOGGER_SUB.warn("user does not have permission to enable lost mode");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        if (StringUtils.isBlank(lostModeScreenMessage)) {
            Utilities.addErrorToComponent("showDeviceForm:enableLostModeMessageTextarea",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // Closed before the service call, so a failure still closes the dialog.
        showEnableLostModeDialog = false;

        try {
            deviceService.enableLostMode(device.getDeviceId(), lostModeScreenMessage, lostModeScreenPhonenumber, lostModeScreenFootnote);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create enable lost mode transition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        return requestTasksUrl();
    }

    public void onCloseEnableLostModeDialog() {
        LOGGER_SUB.debug("onCloseEnableLostModeDialog()");
        lostModeScreenMessage = "";
        lostModeScreenPhonenumber = "";
        lostModeScreenFootnote = "";

        showEnableLostModeDialog = false;
    }

    /**
     * Reuses the shared confirm dialog with the disable texts; the permission is checked again on
     * confirm.
     */
    public void onDisableLostMode() {
        LOGGER_SUB.debug("onDisableLostMode()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_ios_disableLostMode");
        dialogConfirmMethod = "onDisableLostModeConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_ios_disableLostMode_confirm");
    }

    public String onDisableLostModeConfirmed() {
        LOGGER_SUB.debug("onDisableLostModeConfirmed()");

        if (!checkDisableLostMode()) {
            LOGGER_SUB.warn("user does not have permission to disable lost mode");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        // Closed only after the permission check passes.
        showConfirmDialog = false;

        try {
            deviceService.disableLostMode(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create disable lost mode transition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        return requestTasksUrl();
    }

    public void onShowMandatoryOsUpdateListDialog() {
        LOGGER_SUB.debug("onShowMandatoryOsUpdateListDialog()");
        showMandatoryOsUpdateListDialog = true;
    }

    /**
     * Checks enforcement again (the right and device support), creates the update task, closes the
     * update dialog and redirects to the tasks page.
     */
    public String onForceUpdateInstallation() {
        LOGGER_SUB.debug("onForceUpdateInstallation()");

        if (!checkOsUpdateEnforcement()) {
            LOGGER_SUB.warn("user does not have permission to enforce OS updates");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        deviceService.enforceOsUpdateNow(device.getDeviceId());

        showMandatoryOsUpdateListDialog = false;
        facesContextService.addGlobalMessageToContext("general_task_created", FacesMessage.SEVERITY_INFO);

        return requestTasksUrl();
    }

    public void onCloseShowMandatoryOsUpdateListDialog() {
        LOGGER_SUB.debug("onCloseShowMandatoryOsUpdateListDialog()");
        showMandatoryOsUpdateListDialog = false;
    }

    /**
     * Opens the shared dialog for enrolling only the container, listing container configuration
     * profiles sorted with the first preselected. The cast assumes string item values. Without any
     * such profile, only a warning is shown.
     */
    public void onEnrollContainerOnly() {
        LOGGER.debug("onEnrollContainerOnly()");
        List<IosProfile> tmpProfiles = iosProfileService.listByType(Arrays.asList(IosProfileType.dalvavioContainerConfiguration));
        if (!tmpProfiles.isEmpty()) {
            dialogSelectableItems = new ArrayList<>(tmpProfiles.size());
            for (IosProfile tmpProfile : tmpProfiles) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(tmpProfile));
            }
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            dialogSelectedItem = (String) dialogSelectableItems.get(0).getValue();
            showEnrollmentComOnly = true;
            dialogCloseMethod = "onCloseDialog";
            dialogConfirmMethod = "onEnrollDeviceNowConfirmed";
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_enroll_only_container_confirm");
        } else {
            facesContextService.addGlobalMessageToContext("inv_devices_enroll_only_container_required_policy", FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Every type except user configuration shows the profile view; a null type also gives true.
     */
    public boolean checkShowProfile(String policyType) {
        return !IosProfileType.userConfiguration.toString().equals(policyType);
    }

    /**
     * Uses the same lookup as checkUnassignPolicy(AssignedProfileContainer) and stores the match
     * for the confirm step; the profile name fills the dialog message parameter.
     */
    public void onUnassignPolicy(AssignedProfileContainer assignedProfileContainer) {
        Optional<AssignedObject> assignedObject = device.getAssignedObjects().stream()
            .filter(ao -> ao.getAssigned() != null)
            .filter(ao -> ao.getAssigned().getManagedObjectId().equals(assignedProfileContainer.getManagedObjectId()))
            .findFirst();

        if (assignedObject.isPresent()) {
            tmpAssignedObjectToUnassign = assignedObject.get();

            showConfirmDialog = true;
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_header");
            dialogConfirmMethod = "onUnassignPolicyConfirmed";
            dialogCloseMethod = "onCloseDialog";
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_confirm");
            dialogMessageParameter = tmpAssignedObjectToUnassign.getAssigned().getName();
        } else {
            facesContextService.addGlobalMessageToContext("general_no_profile_to_uninstall", FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Checks permission against the object stored when the dialog opened, not the current row. The
     * finally block closes the dialog on success and failure.
     */
    public String onUnassignPolicyConfirmed() {
        LOGGER.debug("onUnassignPolicyConfirmed()");

        if (!checkUnassignPolicy(tmpAssignedObjectToUnassign)) {
            LOGGER.warn("user does not have permission unassign policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.unassignPolicy(device.getDeviceId(), tmpAssignedObjectToUnassign.getAssignedObjectId());
            facesContextService.displayGeneralModificationsSavedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not unassign policy with id " + tmpAssignedObjectToUnassign.getAssigned().getManagedObjectId() + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        return requestPoliciesUrl();
    }

    /**
     * Usable as a table filter predicate; a null managed flag counts as unmanaged.
     */
    public boolean profileManagedStateFilter(InstalledProfile profile) {
        if (profile.getIsManaged() == null) {
            return false;
        }
        return profile.getIsManaged();
    }

    /**
     * Builds the redirect to the policies tab with parameters tab, id, an optional
     * redirectToReferer and faces-redirect=true.
     */
    protected String requestPoliciesUrl() {
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();

        rub.addParameter("tab", "iosPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));

        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }

        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Runs during init for iOS 7 and later. A missing property gives false. A parse error also
     * gives false, and in that case it shows the generic error message on the page and logs the
     * cause. Only ParseException is caught here.
     */
    protected boolean airPlayDestinationsAvailable() {
        try {
            final String tmpConfigString = customer.getPropertyValue("apple.airplay.destinations");
            IOSAirPlayDestinationConfiguration tmpAirPlayDestinationConfig = null;
            if (tmpConfigString != null) {
                tmpAirPlayDestinationConfig = IOSAirPlayDestinationConfiguration.readFromBytes(tmpConfigString.getBytes(StandardCharsets.UTF_8));
            }

            if (tmpAirPlayDestinationConfig == null || tmpAirPlayDestinationConfig.getParams().isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            LOGGER_SUB.error(String.format("%s: %s",
                    "could not parse AirPlay destination json for customer with id=" + customer.getCustomerId() + ", reason",
                    e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return false;
        }
    }

    /**
     * True only when the chosen type's own list has entries. For example, type smsec with an empty
     * or null smsec list gives false, even if other lists are filled. valueOf throws if the stored
     * type is not a constant name.
     */
    public boolean isConfirmButtonForPolicyAssignmentAvailable() {
        if (policySelectionType == null) {
            return false;
        }
        final IosProfileType selectedPolicyType = IosProfileType.valueOf(this.policySelectionType);

        return (CollectionUtils.isNotEmpty(selectableDevicePolicies) && selectedPolicyType.equals(IosProfileType.configuration))
                || (CollectionUtils.isNotEmpty(selectableSmsecPolicies) && selectedPolicyType.equals(IosProfileType.smsec))
                || (CollectionUtils.isNotEmpty(selectableContainerPolicies) && selectedPolicyType.equals(IosProfileType.dalvavioContainerConfiguration))
                || (CollectionUtils.isNotEmpty(selectableUserPolicies) && selectedPolicyType.equals(IosProfileType.userConfiguration));
    }

    /**
     * && binds tighter than ||, so this is true when no type is offered or when all four choice
     * lists are empty at once.
     */
    public boolean arePolicySelectionListsEmpty() {
        return CollectionUtils.isEmpty(selectablePolicyTypes)
                || CollectionUtils.isEmpty(selectableContainerPolicies)
                    && CollectionUtils.isEmpty(selectableDevicePolicies)
                    && CollectionUtils.isEmpty(selectableSmsecPolicies)
                    && CollectionUtils.isEmpty(selectableUserPolicies);
    }

    /**
     * Formats the progress bar label with the current status percent as its only parameter.
     */
    @Override
    public String getTemCurrentDataUsageOfPlan() {
        String[] messageParams = {String.valueOf(getTemStatusPercent())};
        return getFacesContextService().getLocalizedMessage("inv_devices_telecomExpenseManagementDialog_status_progressbar", messageParams);
    }

    public List<InstalledProfile> getInstalledMdmProfiles() {
        return installedMdmProfiles;
    }

    public void setInstalledMdmProfiles(List<InstalledProfile> installedMdmProfiles) {
        this.installedMdmProfiles = installedMdmProfiles;
    }

    public List<InstalledProfile> getFilteredInstalledMdmProfiles() {
        return filteredInstalledMdmProfiles;
    }

    public void setFilteredInstalledMdmProfiles(List<InstalledProfile> filteredInstalledMdmProfiles) {
        this.filteredInstalledMdmProfiles = filteredInstalledMdmProfiles;
    }

    public boolean isShowInstalledIosProfile() {
        return showInstalledIosProfile;
    }

    public void setShowInstalledIosProfile(boolean showInstalledIosProfile) {
        this.showInstalledIosProfile = showInstalledIosProfile;
    }

    public InstalledProfile getTmpInstalledProfile() {
        return tmpInstalledProfile;
    }

    public void setTmpInstalledProfile(InstalledProfile tmpInstalledProfile) {
        this.tmpInstalledProfile = tmpInstalledProfile;
    }

    /**
     * Returns the same list as getAssignedIosPolicies.
     */
    public List<AssignedProfileContainer> getAssignedIosDalvavioContainerPolicies() {
        return assignedIosPolicies;
    }

    public void setAssignedIosDalvavioContainerPolicies(List<AssignedProfileContainer> assignedIosDalvavioContainerPolicies) {
        this.assignedIosPolicies = assignedIosDalvavioContainerPolicies;
    }

    public List<InstalledApp> getFilteredInstalledIosApps() {
        return filteredInstalledIosApps;
    }

    public void setFilteredInstalledIosApps(List<InstalledApp> filteredInstalledIosApps) {
        this.filteredInstalledIosApps = filteredInstalledIosApps;
    }

    public boolean isShowLockDeviceDialog() {
        return showLockDeviceDialog;
    }

    public void setShowLockDeviceDialog(boolean showLockDeviceDialog) {
        this.showLockDeviceDialog = showLockDeviceDialog;
    }

    public boolean isShowEnableLostModeDialog() {
        return showEnableLostModeDialog;
    }

    public void setShowEnableLostModeDialog(boolean showEnableLostModeDialog) {
        this.showEnableLostModeDialog = showEnableLostModeDialog;
    }

    public String getLockScreenMessage() {
        return lockScreenMessage;
    }

    public void setLockScreenMessage(String lockScreenMessage) {
        this.lockScreenMessage = lockScreenMessage;
    }

    public String getLockScreenPhonenumber() {
        return lockScreenPhonenumber;
    }

    public void setLockScreenPhonenumber(String lockScreenPhonenumber) {
        this.lockScreenPhonenumber = lockScreenPhonenumber;
    }

    public boolean isIos7AndSupervised() {
        return ios7AndSupervised;
    }

    public void setInstalledIosApps(List<InstalledApp> installedIosApps) {
        this.installedIosApps = installedIosApps;
    }

    public List<InstalledApp> getInstalledIosApps() {
        return installedIosApps;
    }

    public boolean isCriticalUpdateAvailable() {
        return criticalUpdateAvailable;
    }

    public void setCriticalUpdateAvailable(boolean criticalUpdateAvailable) {
        this.criticalUpdateAvailable = criticalUpdateAvailable;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isShowMandatoryOsUpdateListDialog() {
        return showMandatoryOsUpdateListDialog;
    }

    public void setShowMandatoryOsUpdateListDialog(boolean showMandatoryOsUpdateListDialog) {
        this.showMandatoryOsUpdateListDialog = showMandatoryOsUpdateListDialog;
    }

    public List<AvailableOSUpdate> getAvailableOsUpdateList() {
        return availableOsUpdateList;
    }

    public void setAvailableOsUpdateList(List<AvailableOSUpdate> availableOsUpdateList) {
        this.availableOsUpdateList = availableOsUpdateList;
    }

    public AvailableOSUpdate getHighestCriticalUpdate() {
        return highestCriticalUpdate;
    }

    public void setHighestCriticalUpdate(AvailableOSUpdate highestCriticalUpdate) {
        this.highestCriticalUpdate = highestCriticalUpdate;
    }

    public AvailableOSUpdate getHighestAvailableUpdate() {
        return highestAvailableUpdate;
    }

    public void setHighestAvailableUpdate(AvailableOSUpdate highestAvailableUpdate) {
        this.highestAvailableUpdate = highestAvailableUpdate;
    }

    public boolean isSupportsScheduledIosUpdate() {
        return supportsScheduledIosUpdate;
    }

    public void setSupportsScheduledIosUpdate(boolean iosSupervisedAndDEPEnrollment) {
        this.supportsScheduledIosUpdate = iosSupervisedAndDEPEnrollment;
    }

    public boolean isIosSupervisedAndDEPEnrollment() {
        return iosSupervisedAndDEPEnrollment;
    }

    public void setIosSupervisedAndDEPEnrollment(boolean iosSupervisedAndDEPEnrollment) {
        this.iosSupervisedAndDEPEnrollment = iosSupervisedAndDEPEnrollment;
    }

    /**
     * Ties tab handling to the tab view component id and the IosDeviceTab set of tabs.
     */
    @Override
    protected TabCalculator<?> getTabCalcutator() {
        return new TabCalculator<>("showDeviceForm:deviceModelTabView", IosDeviceTab.class);
    }

    @Override
    public boolean isShowTemDialog() {
        return showTemDialog;
    }

    @Override
    public void setShowTemDialog(boolean showTelecomExpenseManagementDialog) {
        this.showTemDialog = showTelecomExpenseManagementDialog;
    }

    @Override
    public long getTemDataIncludedInPlan() {
        return temDataIncludedInPlan;
    }

    @Override
    public void setTemDataIncludedInPlan(long dataIncludedInPlan) {
        this.temDataIncludedInPlan = dataIncludedInPlan;
    }

    @Override
    public long getTemPlanThreshold() {
        return temPlanThreshold;
    }

    @Override
    public void setTemPlanThreshold(long planThreshold) {
        this.temPlanThreshold = planThreshold;
    }

    @Override
    public long getTemCurrentPeriodValue() {
        return temCurrentPeriodValue;
    }

    @Override
    public void setTemCurrentPeriodValue(long telecomExpenseManagementCurrentValue) {
        this.temCurrentPeriodValue = telecomExpenseManagementCurrentValue;
    }

    @Override
    public int getTemDayOfMonthlyReset() {
        return temDayOfMonthlyReset;
    }

    @Override
    public void setTemDayOfMonthlyReset(int dayOfMonthlyReset) {
        this.temDayOfMonthlyReset = dayOfMonthlyReset;
    }

    /**
     * Saves the telecom expense values for this device, calls the interface's default confirm,
     * then redirects to the device page without a tab parameter. A missing device sends the user
     * to the device list, the license limit shows a warning, and a concurrent change reloads the
     * device and stays. Any other failure shows the generic error. A failed check returns an empty
     * outcome without a message.
     */
    @Override
    public String onConfirmTemDialog() {
        try {
            if (!checkTelecomExpenseManagement(false)) {
                return "";
            }

            setTemValuesForDevice(device.getDeviceId(), deviceService);
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

            TelecomExpenseManagementInterface.super.onConfirmTemDialog();

            RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
            rub.addParameter("id", String.valueOf(device.getDeviceId()));

            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }

            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();
        } catch (ObjectNotFoundException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(),
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
            return "/content/devices/listDevices.xhtml";
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.warn(String.format("%s: %s",
                    "could not save " + device + ", no more devices allowed", e.getMessage()));
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached",
                    FacesMessage.SEVERITY_WARN);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            loadDevice(device.getDeviceId());
            return "";
        } catch (Exception e) {
            LOGGER.error("could not save " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }
    }

    @Override
    public int getTemStatusPercent() {
        return temStatusPercent;
    }

    @Override
    public void setTemStatusPercent(int status) {
        this.temStatusPercent = status;
    }

    @Override
    public boolean isTemEnabled() {
        return temEnabled;
    }

    @Override
    public void setTemEnabled(boolean flag) {
        this.temEnabled = flag;
    }

    /**
     * The SMC feature and the migration rule decide whether telecom expense management is offered.
     */
    @Override
    public boolean isSmcAvailableForTem() {
        return userBean.isSmcAvailable() && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Adds SMC enrollment and OS version 8 or higher to the interface's own check, which runs
     * last.
     */
    @Override
    public boolean checkTelecomExpenseManagement(boolean methodCallByUi) {
        return DeviceUtils.isSmcEnrolledSomehow(device)
                && DeviceUtils.isOsVersionHigherOrEqualGiven(device, "8")
                && TelecomExpenseManagementInterface.super.checkTelecomExpenseManagement(methodCallByUi);
    }

    public boolean isUpdateListRefreshFailed() {
        return updateListRefreshFailed;
    }

    public void setUpdateListRefreshFailed(boolean updateListRefreshFailed) {
        this.updateListRefreshFailed = updateListRefreshFailed;
    }

    /**
     * Maps the request parameter, which must be an IosProfileType constant name, to the matching
     * profile page; any other type opens the general profile page. An unknown or missing name
     * makes valueOf throw.
     */
    @Override
    public String getPageByPolicyType() {
        final IosProfileType selectedType = IosProfileType.valueOf(params.getAsStringParam("smc_param_iosProfileType"));

        if (IosProfileType.smsec.equals(selectedType)) {
            return "/content/profiles/ios/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
        } else if (IosProfileType.dalvavioContainerConfiguration.equals(selectedType)) {
            return "/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
        } else if (IosProfileType.userConfiguration.equals(selectedType)) {
            return "/content/profiles/ios/user/showPolicyContainer.xhtml?faces-redirect=true";
        }
        return "/content/profiles/ios/showProfileContainer.xhtml?faces-redirect=true";
    }

    /**
     * Options appear outside edit mode with the uninstall right, and only for configuration,
     * provisioning and user configuration rows.
     */
    public boolean checkShowPolicyOptions(String policyType) {
        return !editMode && deviceSecurityContext.hasIosProfileUninstallRight() &&
                ( IosProfileType.configuration.toString().equals(policyType)
                || IosProfileType.provisioning.toString().equals(policyType)
                || IosProfileType.userConfiguration.toString().equals(policyType));
    }

    /**
     * Returns a PrimeFaces script that shows the enrollment dialog widget when container
     * configuration profiles exist, otherwise an empty script.
     */
    public String showEnrollDalvavioContainerOnlyDialog() {
        return CollectionUtils.isNotEmpty(iosProfileService.listByType(Arrays.asList(IosProfileType.dalvavioContainerConfiguration)))
                ? "PF('confirmEnrollmentSelectDialogWidgetVar').show();" : "";
    }

    public boolean isShowWipeDeviceDialog() {
        return showWipeDeviceDialog;
    }

    public boolean isPreserveDataPlan() {
        return preserveDataPlan;
    }

    public void setPreserveDataPlan(boolean preserveDataPlan) {
        this.preserveDataPlan = preserveDataPlan;
    }

    public boolean isDisallowProximitySetup() {
        return disallowProximitySetup;
    }

    public void setDisallowProximitySetup(boolean disallowProximitySetup) {
        this.disallowProximitySetup = disallowProximitySetup;
    }

    /**
     * Both checks compare against minimum versions defined in IOSMDMTools and need osVersion,
     * which is set during init.
     */
    public boolean isPreserveDataPlanAllowed() {
        return osVersion.compareTo(IOSMDMTools.PRESERVE_DATAPLAN_MIN_VERSION) >= 0;
    }

    public boolean isDisallowProximitySetupAllowed() {
        return osVersion.compareTo(IOSMDMTools.DISALLOW_PROXIMITY_SETUP_MIN_VERSION) >= 0;
    }

    public String getLostModeScreenMessage() {
        return lostModeScreenMessage;
    }

    public void setLostModeScreenMessage(String lostModeScreenMessage) {
        this.lostModeScreenMessage = lostModeScreenMessage;
    }

    public String getLostModeScreenPhonenumber() {
        return lostModeScreenPhonenumber;
    }

    public void setLostModeScreenPhonenumber(String lostModeScreenPhonenumber) {
        this.lostModeScreenPhonenumber = lostModeScreenPhonenumber;
    }

    public String getLostModeScreenFootnote() {
        return lostModeScreenFootnote;
    }

    public void setLostModeScreenFootnote(String lostModeScreenFootnote) {
        this.lostModeScreenFootnote = lostModeScreenFootnote;
    }

    public boolean isSmSecEnrolled() {
        return smSecEnrolled;
    }

    /**
     * True when the device is enrolled only through the smsec app or uses it as its primary app.
     */
    public boolean isSmSecPrimaryEnrolled() {
        return DeviceUtils.isSmSecOnlyEnrolled(device) || DeviceUtils.isSmSecPrimaryApp(device);
    }

    /**
     * Returns a new Date, so callers cannot change the stored sync time.
     */
    public Date getLastSmSecSyncDate() {
        if (null == lastSmSecSyncDate) {
            return null;
        }
        return new Date(lastSmSecSyncDate.getTime());
    }

    public List<AssignedProfileContainer> getAssignedIosPolicies() {
        return assignedIosPolicies;
    }

    public List<SelectItem> getSelectableSmsecPolicies() {
        return selectableSmsecPolicies;
    }

    public String getSmSecPolicySelectedItem() {
        return smSecPolicySelectedItem;
    }

    public List<SelectItem> getSelectableContainerPolicies() {
        return selectableContainerPolicies;
    }

    public String getDalvavioContainerPolicySelectedItem() {
        return dalvavioContainerPolicySelectedItem;
    }

    public boolean isShowSelectPolicyDialog() {
        return showSelectPolicyDialog;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSmSecPolicySelectedItem(String smSecPolicySelectedItem) {
        this.smSecPolicySelectedItem = smSecPolicySelectedItem;
    }

    public void setDalvavioContainerPolicySelectedItem(String dalvavioContainerPolicySelectedItem) {
        this.dalvavioContainerPolicySelectedItem = dalvavioContainerPolicySelectedItem;
    }

    public void setPolicySelectionType(String policySelectionType) {
        this.policySelectionType = policySelectionType;
    }

    public String getPolicySelectionType() {
        return policySelectionType;
    }

    public boolean isIosVersionGreaterEqual11_3() {
        return iosVersionGreaterEqual11_3;
    }

    public List<SelectItem> getSelectableDevicePolicies() {
        return selectableDevicePolicies;
    }

    public void setSelectableDevicePolicies(List<SelectItem> selectableDevicePolicies) {
        this.selectableDevicePolicies = selectableDevicePolicies;
    }

    public String getDevicePolicySelectedItem() {
        return devicePolicySelectedItem;
    }

    public void setDevicePolicySelectedItem(String devicePolicySelectedItem) {
        this.devicePolicySelectedItem = devicePolicySelectedItem;
    }

    /**
     * Exposed for the telecom expense interface, whose default methods need localized messages.
     */
    @Override
    public FacesContextService getFacesContextService() {
        return facesContextService;
    }

    public List<SelectItem> getSelectableUserPolicies() {
        return selectableUserPolicies;
    }

    public void setSelectableUserPolicies(List<SelectItem> selectableUserPolicies) {
        this.selectableUserPolicies = selectableUserPolicies;
    }

    public String getUserPolicySelectedItem() {
        return userPolicySelectedItem;
    }

    public void setUserPolicySelectedItem(String userPolicySelectedItem) {
        this.userPolicySelectedItem = userPolicySelectedItem;
    }

    @Override
    public boolean isIosUserEnrolled() {
        return iosUserEnrolled;
    }
}

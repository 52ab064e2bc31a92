/*
 * Backs the Android device detail page as a view-scoped JSF bean, extending the shared device
 * model manager with Android-specific state, permission checks and actions. The overridden
 * initializePlatformSpecificDeviceInformation reads device properties and customer settings into
 * fields, then rebuilds the policy table rows and the app, scan and telecom expense lists that the
 * page getters expose. Policy assignment takes two steps: onAssignPolicy fills one select list per
 * policy type and preselects entries, and onAssignPolicyConfirmed sends the chosen type to
 * assignPolicy or onInstallProfileConfirmed. Most device actions share one pattern: an onX method
 * fills the inherited confirm-dialog fields and names its confirm method as a string, and
 * onXConfirmed checks the permission again, asks deviceService to create the task, closes the
 * dialog and returns a redirect URL, or an empty string to stay on the page.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedComponentTypeToString;
import com.dalvavio.mobilecontrol.server.adminui.converters.ActiveAssignedObjectErrorToString;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.AndroidDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileSectionWithState;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.Size;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Manager class for showing android devices.
 */
@Named(value = "androidDeviceModelManager")
@ViewScoped
public class AndroidDeviceModelManager extends AbstractDeviceModelManager implements TelecomExpenseManagementInterface {

    private static final long serialVersionUID = -7153352561809588512L;
    /**
     * Logger for this subclass. Several methods log through the inherited LOGGER instead, so the
     * output of one page action can end up under either logger category.
     */
    private static final org.jboss.logging.Logger LOGGER_SUB = org.jboss.logging.Logger.getLogger(AndroidDeviceModelManager.class);

    /**
     * Lists Android profiles by profile type, both for the policy selection dialog in
     * loadAndroidPolicies and for the container-only enrollment in onEnrollContainerOnly and
     * showEnrollDalvavioContainerOnlyDialog.
     */
    @Inject
    protected AndroidProfileService androidProfileService;

    /**
     * Used only by onInstallApp, and only when the device is AFW-enrolled; there it replaces the
     * platform app listing as the source of selectable apps.
     */
    @Inject
    protected ApprovedAfwAppService approvedAfwAppService;

    /**
     * Localized state labels, loaded once at the start of initialization. Each policy row joins
     * one of them to a component prefix such as "<label>: ". They must be set before
     * refreshAssignedAndroidProfiles runs, because a label that is still null would be
     * concatenated as the text "null".
     */
    protected String androidProfileStateApplied;
    protected String androidProfileStateApplying;
    protected String androidProfileStateUpdate;
    protected String androidProfileStateRemove;

    /**
     * Read from the "smsec_app.enrolled" property through BooleanParser during initialization;
     * lastSmSecSyncDate is parsed from "smsec_app.last_sync" by the inherited parser.
     */
    protected boolean smSecEnrolled;
    protected Date lastSmSecSyncDate;

    /**
     * Set only while knoxAvailable is true during initialization; otherwise this field and the two
     * knox state texts keep whatever value they had before.
     */
    protected String knoxVersion;

    /**
     * True only when the device reports knox support and the customer also holds a knox license;
     * it gates the knox detail fields and both knox container action checks.
     */
    protected boolean knoxAvailable;

    /**
     * Localized text for the container state property, or an empty string when the device reports
     * no state (see getKnoxContainerState).
     */
    protected String knoxContainerState;

    protected String knoxLicenseState;

    protected boolean knoxContainerAvailable;

    /**
     * Null when the device has no "safe_version" property; otherwise the value returned by
     * DeviceUtils.parseSafeVersion.
     */
    protected String safeVersion;

    /**
     * Raw property value shown as is, with no parsing; null when the device does not report it.
     * sonyApiVersion below is handled the same way.
     */
    protected String lgGateVersion;

    protected String sonyApiVersion;

    protected boolean showAndroidInstalledProfile;

    /**
     * Switch the installed-profile dialog between the whole-profile view and a single-section
     * view. The event handlers set them as a pair, so at most one of the two is true.
     */
    protected boolean showAndroidInstalledProfileDetails;
    protected boolean showAndroidInstalledProfileSectionDetails;
    /**
     * Profile decrypted and deserialized from the payload of the installed profile picked last; it
     * stays in view scope while the dialog is open.
     */
    protected SMCProfile tmpAndroidProfile;
    /**
     * Sections of tmpAndroidProfile in payload order, each wrapped with a state.
     * onShowAndroidProfileSection indexes into this list, so it only works after a profile has
     * been opened.
     */
    protected List<AndroidProfileSectionWithState> androidProfileSections;
    protected AndroidProfileSectionWithState androidProfileSection;

    protected List<InstalledProfile> installedAndroidProfiles;
    protected List<InstalledProfile> filteredInstalledAndroidProfiles;

    /**
     * Rows of the policies table, rebuilt from scratch by refreshAssignedAndroidProfiles:
     * installed SMC profiles first, then rows for components being removed, then one row per
     * component of each assigned Android profile.
     */
    protected List<AssignedProfileContainer> assignedAndroidPolicies;

    /**
     * Copy of the device scan details; after refreshScanResults it is never null, only empty.
     */
    protected List<ScanDetail> scanResultDetails;
    /**
     * Only accessed through its getter and setter here; the filtered lists below are handled the
     * same way.
     */
    protected List<ScanDetail> filteredScanResult;

    /**
     * Apps installed by the user. The set of install statuses queried depends on afwEnrolled,
     * which is why that flag must be set before the app lists are refreshed.
     */
    protected List<InstalledApp> installedAppsByUser;
    protected List<InstalledApp> filteredInstalledAppsByUser;

    protected List<InstalledApp> installedSystemApps;
    protected List<InstalledApp> filteredInstalledSystemApps;

    /**
     * Apps inside the container, queried with status "container"; the container system apps below
     * use "containerNonRemovable".
     */
    protected List<InstalledApp> installedContainerApps;
    protected List<InstalledApp> filteredInstalledContainerApps;

    protected List<InstalledApp> installedContainerSystemApps;
    protected List<InstalledApp> filteredInstalledContainerSystemApps;

    /**
     * Lock code generated by onRemoveLockCode from the device password policies, shown in the
     * confirm dialog and sent by onRemoveLockCodeConfirmed; the view scope keeps it between those
     * two requests.
     */
    protected String removeLockCodeForAndroid;

    /**
     * Three AFW enrollment flags copied from DeviceUtils at initialization. afwDeviceOwner decides
     * which lock dialog onLockDevice opens, and afwProfileOwner selects the lock-code reset
     * message.
     */
    protected boolean afwEnrolled;
    protected boolean afwProfileOwner;
    protected boolean afwDeviceOwner;

    /**
     * Select items for device and container configuration profiles. loadAndroidPolicies replaces
     * the list only when its listing is not empty, so a list from an earlier load can remain.
     */
    protected List<SelectItem> selectableDevicePolicies;
    /**
     * String form of the preselected or chosen profile id; onInstallProfileConfirmed turns it into
     * a Long with Long.valueOf.
     */
    protected String devicePolicySelectedItem;

    /**
     * Starts empty rather than null. Like the container and AFW lists below, loadAndroidPolicies
     * replaces it only when matching profiles exist, so an empty listing leaves the earlier
     * contents in place.
     */
    protected List<SelectItem> selectableSmsecPolicies = new ArrayList<>();
    /**
     * Currently selected smSec policy
     */
    protected String smSecPolicySelectedItem;

    /**
     * Select items for DALVAVIO_CONTAINER_CONFIGURATION profiles and the chosen id as a string,
     * read by assignPolicy for that type.
     */
    protected List<SelectItem> selectableContainerPolicies = new ArrayList<>();
    protected String dalvavioContainerPolicySelectedItem;

    /**
     * Select items for AFW profiles of either AFW type, whichever suits the device; the chosen id
     * is read by assignPolicy for both AFW types.
     */
    protected List<SelectItem> selectableAfwPolicies = new ArrayList<>();
    protected String afwPolicySelectedItem;

    /**
     * Opened by loadAndroidPolicies only when at least one policy type has profiles; closed by
     * onClosePolicySelectDialog after every assignment attempt.
     */
    protected boolean showSelectPolicyDialog = false;

    /**
     * Selectable android policy types
     */
    protected List<SelectItem> selectablePolicyTypes;

    /**
     * Currently selected android policy type
     */
    protected String policySelectionType;

    /**
     * Telecom expense values of the device. initTemValuesForDevice fills them at the end of
     * initialization, and onConfirmTemDialog writes them back through setTemValuesForDevice; both
     * go through the getters and setters below.
     */
    private boolean temEnabled;

    /**
     * Percentage that getTemCurrentDataUsageOfPlan puts into the localized progress bar text.
     */
    private int temStatusPercent;

    private int temDayOfMonthlyReset;

    private long temCurrentPeriodValue;

    private long temPlanThreshold;

    private long temDataIncludedInPlan;

    private boolean showTemDialog;

    /**
     * Customer-level Android management mode flags set during initialization;
     * isEnrollmentActionAvailable combines them with afwAvailable.
     */
    private boolean deviceManagementMode;

    private boolean enterpriseManagementMode;

    /**
     * True when the customer has AFW configured; it only feeds isEnrollmentActionAvailable.
     */
    private boolean afwAvailable;

    /**
     * Shown instead of the inherited lock dialog when the device is an AFW device owner, so that a
     * lock screen message can be entered.
     */
    protected boolean showLockDeviceDialog;

    /**
     * Bean validation limits the message to at most 500 characters; it is reset to an empty string
     * each time the dialog opens or closes.
     */
    @Size(max = 500)
    protected String lockScreenMessage;

    /**
     * @see AbstractDeviceModelManager#createNewDevicePlatformSpecific()
     */
    @Override
    protected Device createNewDevicePlatformSpecific() {
        LOGGER_SUB.debug("create new android device");
        // The new device is always created for the Android platform and for the customer of the
        // current session.
        return deviceService.create(OsPlatform.android, sessionInfo.getCurrentCustomerId());
    }

    @Override
    protected void initializePlatformSpecificDeviceInformation() {
        // Order matters below: the localized labels are read first because the policy rows use
        // them, and the AFW flags are set before refreshInstalledAndroidApps, which branches on
        // afwEnrolled.
        LOGGER_SUB.debug("initializePlatform,SpecificDeviceInformation()");

        //initialize localized messages
        androidProfileStateApplied = facesContextService.getLocalizedMessage("config_android_profile_state_applied");
        androidProfileStateApplying = facesContextService.getLocalizedMessage("config_android_profile_state_applying");
        androidProfileStateUpdate = facesContextService.getLocalizedMessage("config_android_profile_state_update");
        androidProfileStateRemove = facesContextService.getLocalizedMessage("config_android_profile_state_remove");

        // Devices without this property come out as not enrolled, as the value is read through
        // BooleanParser.isValueTrue.
        smSecEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.enrolled"));
        lastSmSecSyncDate = parseDateOutOfPropertyValue("smsec_app.last_sync");

        // Requires both the device capability and the customer license; either one missing hides
        // all knox detail values.
        knoxAvailable = DeviceUtils.isKnoxAvailable(device)
                && CustomerUtils.isKnoxLicenseAvailable(customer);

        // Computed on its own, unlike the other knox values, so it can be true while knoxAvailable
        // is false; the container checks require both.
        knoxContainerAvailable = DeviceUtils.isKnoxContainerAvailable(device);

        if (knoxAvailable) {
            // Parsed only here. When knox is not available, these three fields are not reset and
            // keep their earlier values.
            knoxVersion = DeviceUtils.parseKnoxVersion(device.getPropertyValue("knox_version"));
            knoxContainerState = getKnoxContainerState(device.getPropertyValue("knox_container_state"));
            knoxLicenseState = getKnoxLicenseState(device.getPropertyValue("knox_license_state"));
        }

        // A missing property leaves safeVersion null instead of passing null to the parser.
        final String safeVersionPropValue = device.getPropertyValue("safe_version");
        if (safeVersionPropValue == null) {
            safeVersion = null;
        } else {
            safeVersion = DeviceUtils.parseSafeVersion(safeVersionPropValue);
        }

        lgGateVersion = device.getPropertyValue("lg_mdm_version");
        sonyApiVersion = device.getPropertyValue("sony_mdm_version");

        // Must come before the app list refreshes below, which read afwEnrolled.
        afwEnrolled = DeviceUtils.isAfwEnrolled(device);
        afwProfileOwner = DeviceUtils.isAfwProfileOwnerEnrolled(device);
        afwDeviceOwner = DeviceUtils.isAfwDeviceOwnerEnrolled(device);

        deviceManagementMode = CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
        enterpriseManagementMode = CustomerUtils.isAndroidManagementModeEnterprise(customer);
        // Uses the setter; isEnrollmentActionAvailable reads the result.
        setAfwAvailable(CustomerUtils.isAfwConfigured(customer));

        // The assigned-profile refresh does not catch exceptions, while each app list refresh
        // catches its own, so a failing app query shows an error but does not stop the lists after
        // it.
        refreshAssignedAndroidProfiles();
        refreshInstalledAndroidApps();
        refreshInstalledAndroidSystemApps();
        refreshInstalledContainerAndroidApps();
        refreshInstalledContainerSystemAndroidApps();
        refreshScanResults();
        // Fills the telecom expense fields from the device; this is the last step, after all lists
        // have been rebuilt.
        initTemValuesForDevice(device);
    }

    /**
     * Determine whether enrollment action is available <br/>
     *
     * @return true if action is available; otherwise false
     */
    public boolean isEnrollmentActionAvailable() {
        // True only for an AFW-configured customer in enterprise management mode and not in device
        // admin mode; for example afwAvailable=true, deviceManagementMode=false,
        // enterpriseManagementMode=true gives true, and switching deviceManagementMode to true
        // gives false.
        return afwAvailable && !deviceManagementMode && enterpriseManagementMode;
    }

    protected void refreshScanResults() {
        // Both the scan result and its details may be null; either case yields a new empty list,
        // and otherwise the details are copied into a new list the page owns.
        if (device.getScanResult() != null && device.getScanResult().getScanDetails() != null) {
            scanResultDetails = new ArrayList<>(device.getScanResult().getScanDetails());
        } else {
            scanResultDetails = new ArrayList<>();
        }
    }

    /**
     * Extracts phonenumber from device, sets it to phoneNumberToShow <br/>
     */
    @Override
    protected void refreshPhoneNumberToShow() {
        // The phonenumber field wins; the "phone_number" property is used only when that field is
        // empty. For example a null field and property "123" show "123", while a field "456" shows
        // "456" whatever the property holds.
        phoneNumberToShow = device.getPhonenumber();
        final String phoneNumberPropValue = device.getPropertyValue("phone_number");
        if (StringUtils.isEmpty(phoneNumberToShow) && StringUtils.isNotEmpty(phoneNumberPropValue)) {
            phoneNumberToShow = phoneNumberPropValue;
        }
    }

    @Override
    protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
        // Base URL of the Android device page; callers add the tab, id and redirect parameters
        // before building it.
        return new RequestUrlBuilder("/content/devices/showDevice/androidDevice.xhtml");
    }

    protected void refreshAssignedAndroidProfiles() {
        // With no assigned objects the method returns before rebuilding, so the rows from the
        // previous refresh stay, or null on first load, and installed SMC profiles are not listed
        // either.
        if (device.getAssignedObjects() == null) {
            return;
        }

        // A fresh list on each refresh keeps repeated refreshes from duplicating rows; installed
        // profile rows are added first.
        assignedAndroidPolicies = new ArrayList<>();

        refreshInstalledProfiles();

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // An assigned object whose assigned value is null is treated as being removed from the
            // device; onDecommissionAfwConfirmed creates this state by setting assigned to null.
            boolean androidProfileType = ManagedObjectType.androidProfile.equals(assignedObject.getManagedObjectType());
            boolean assignedObjectInRemovalState = assignedObject.getAssigned() == null;

            boolean skipAssignmentHandling = !androidProfileType || assignedObjectInRemovalState;

            // Removal rows are added before the type check, so objects of any managed object type
            // in removal state get rows, not only Android profiles.
            if (assignedObjectInRemovalState) {
                refreshAssignedObjectRemoval(assignedObject);
            }

            if (skipAssignmentHandling) {
                continue;
            }

            // The cast relies on the managed object type check above, since objects of other types
            // have already been skipped.
            final AndroidProfile androidProfile = (AndroidProfile) assignedObject.getAssigned();
            // One profile can produce several rows, one for each component it carries, and each
            // row looks up its own active-assigned key and enrollment flag. For example a profile
            // with smSec payload and SSE-relevant container config gives two rows, prefixed with
            // the localized general_smsec and general_sse labels.
            if (ManagedObjectUtils.containsSmsecSpecificPayload(androidProfile)) {
                assignedAndroidPolicies.add(determineAssignedPolicyState(assignedObject, androidProfile, facesContextService.getLocalizedMessage("general_smsec") + ": ", "smsec config profile", DeviceUtils.isSmSecAppEnrolled(device)));
            }

            if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(androidProfile)) {
                assignedAndroidPolicies.add(determineAssignedPolicyState(assignedObject, androidProfile, facesContextService.getLocalizedMessage("general_sse") + ": ", "sse config profile", DeviceUtils.isSseAppEnrolled(device)));
            }

            if (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(androidProfile)) {
                assignedAndroidPolicies.add(determineAssignedPolicyState(assignedObject, androidProfile, facesContextService.getLocalizedMessage("general_sme") + ": ", "ssw config profile", DeviceUtils.isSswAppEnrolled(device)));
            }

            // Both AFW profile types give two rows: one under the device's AFW assigned-object key
            // and one under the "afw play emm api" key, both judged by AFW enrollment.
            if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(androidProfile.getAndroidProfileType())
                    || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
                assignedAndroidPolicies.add(determineAssignedPolicyState(assignedObject, androidProfile, facesContextService.getLocalizedMessage("general_afw") + ": ", DeviceUtils.getAfwAssignedObjectKey(device), DeviceUtils.isAfwEnrolled(device)));
                assignedAndroidPolicies.add(determineAssignedPolicyState(assignedObject, androidProfile, facesContextService.getLocalizedMessage("general_afw_play_emm_api") + ": ", "afw play emm api", DeviceUtils.isAfwEnrolled(device)));
            }
        }
    }

    private void refreshInstalledProfiles() {
        // Installed SMC profiles are listed only for devices that are not AFW-enrolled. Each row
        // is always shown as applied, with no error and no managed object id, so
        // renderPolicyNameAsLink never links it.
        if (device.getInstalledProfiles() != null && !DeviceUtils.isAfwEnrolled(device)) {
            for (InstalledProfile installedProfile : device.getInstalledProfiles()) {
                AssignedProfileContainer container = new AssignedProfileContainer();
                String statePrefix = Utilities.getLocalizedMessage("general_smc") + ": ";
                container.setName(installedProfile.getName());
                container.setDescription(installedProfile.getDescription());
                container.setVersion(installedProfile.getVersion());
                container.setState(statePrefix + androidProfileStateApplied);
                // The installed profile's container flag decides between CONTAINER_CONFIGURATION
                // and DEVICE_CONFIGURATION, which later decides the page getPageByPolicyType
                // opens.
                if (installedProfile.getContainerProfile()) {
                    container.setType(AndroidProfileType.CONTAINER_CONFIGURATION);
                } else {
                    container.setType(AndroidProfileType.DEVICE_CONFIGURATION);
                }
                container.setUuid(installedProfile.getUuid());
                assignedAndroidPolicies.add(container);
            }
        }
    }

    private void refreshAssignedObjectRemoval(AssignedObject assignedObject) {
        // One row per active component entry. Entries with no active object or no active version
        // are skipped, since there is no deployed profile name or version to show.
        for (Map.Entry<String, ActiveAssignedObject> entry : assignedObject.getActiveAssignedObjects().entrySet()) {
            final ActiveAssignedObject activeAssignedObject = entry.getValue();
            if (activeAssignedObject == null || activeAssignedObject.getActive() == null) {
                continue;
            }

            AssignedProfileContainer container = new AssignedProfileContainer();
            ActiveAssignedComponentTypeToString tmp = new ActiveAssignedComponentTypeToString();
            // The prefix is the converter's text for the component key, so removal rows name the
            // component that is still carrying the profile.
            String statePrefix = tmp.getAsString(null, null, entry.getKey()) + ": ";
            container.setName(activeAssignedObject.getActive().getName());
            container.setDescription(activeAssignedObject.getActive().getDescription());
            container.setVersion(activeAssignedObject.getActive().getVersion());
            container.setState(statePrefix + androidProfileStateRemove);
            // The id comes from the still-active version, which lets renderPolicyNameAsLink link
            // the row even though the assignment itself is gone.
            container.setManagedObjectId(activeAssignedObject.getActive().getManagedObjectId());

            // Maps the component key to a profile type. Both SSE and SSW keys map to the Dalvavio
            // container type. Any other key leaves the type unset.
            if ("smsec config profile".equals(entry.getKey())) {
                container.setType(AndroidProfileType.SMSEC_CONFIGURATION);
            } else if ("sse config profile".equals(entry.getKey()) || "ssw config profile".equals(entry.getKey())) {
                container.setType(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION);
            } else if ("afw config profile".equals(entry.getKey())) {
                container.setType(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
            } else if ("afw device owner config profile".equals(entry.getKey())) {
                container.setType(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION);
            }

            // Unlike determineAssignedPolicyState, removal rows always show the stored error of
            // the active object, because there is no applied state that clears it.
            ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
            container.setError(converter.getAsString(null, null, activeAssignedObject.getError()));
            assignedAndroidPolicies.add(container);
        }
    }

    /**
     * Sets the assigned android profile state <br/>
     *
     * @param assignedObject           Assigned object to show state for
     * @param androidProfile           Android profile that was assigned
     * @param statePrefix              prefix of the shown state
     * @param activeAssignedComponent  name of activeAssignedComponent of profile
     * @param enrolled                 specifies whether app is enrolled
     * @return returns an {@link AssignedProfileContainer}
     */
    protected AssignedProfileContainer determineAssignedPolicyState(final AssignedObject assignedObject,
                                                                    final AndroidProfile androidProfile, final String statePrefix, final String activeAssignedComponent,
                                                                    boolean enrolled) {
        // Name, description, version and id come from the assignment while the type comes from the
        // profile; both arguments are the same object in every call in this class.
        final AssignedProfileContainer container = new AssignedProfileContainer();
        container.setName(assignedObject.getAssigned().getName());
        container.setDescription(assignedObject.getAssigned().getDescription());
        container.setVersion(assignedObject.getAssigned().getVersion());
        container.setType(androidProfile.getAndroidProfileType());
        container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());

        // The active entry is looked up by component key, so each component of one profile can be
        // in a different state.
        ActiveAssignedObject activeAssignedObject = assignedObject.getActiveAssignedObjects().get(activeAssignedComponent);

        // States are chosen in order: app not enrolled gives the inherited not-managed label with
        // no error; no active entry or no active version gives applying; differing checksums give
        // update; equal checksums give applied. For example an enrolled app whose active checksum
        // differs from the profile checksum shows "<prefix>: <update label>" with the stored
        // error.
        if (!enrolled) {
            container.setState(statePrefix + profileStateAppNotManaged);
        } else if (activeAssignedObject == null) {
            container.setState(statePrefix + androidProfileStateApplying);
        } else {
            ActiveAssignedObjectError error = activeAssignedObject.getError();
            if (activeAssignedObject.getActive() == null) {
                container.setState(statePrefix + androidProfileStateApplying);
            } else if (!androidProfile.getChecksum().equals(activeAssignedObject.getActive().getChecksum())) {
                container.setState(statePrefix + androidProfileStateUpdate);
            } else {
                container.setState(statePrefix + androidProfileStateApplied);
                // Once the versions match, any stored error is replaced with NO_ERROR so an old
                // failure is not shown next to an applied state.
                error = ActiveAssignedObjectError.NO_ERROR;
            }

            // Only enrolled rows get an error text; rows for apps that are not enrolled leave the
            // error unset.
            ActiveAssignedObjectErrorToString converter = new ActiveAssignedObjectErrorToString();
            container.setError(converter.getAsString(null, null, error));
        }

        return container;
    }

    /**
     * Checks whether the smSec app is flagged as enrolled on the device
     */
    public boolean isSmSecEnrolled() {
        return smSecEnrolled;
    }

    /**
     * Checks whether the smSec app is the primary application of the device
     */
    public boolean isSmSecPrimaryEnrolled() {
        // Read from the device on every call rather than cached during initialization like the
        // enrollment flag above.
        return DeviceUtils.isSmSecPrimaryApp(device);
    }


    public Date getLastSmSecSyncDate() {
        return lastSmSecSyncDate;
    }
    public void setLastSmSecSyncDate(Date smSecLastSyncDate) {
        this.lastSmSecSyncDate = smSecLastSyncDate;
    }

    public String getKnoxVersion() {
        return knoxVersion;
    }

    public boolean isKnoxAvailable() {
        return knoxAvailable;
    }

    public String getKnoxContainerState() {
        return knoxContainerState;
    }

    public String getKnoxLicenseState() {
        return knoxLicenseState;
    }

    public String getSafeVersion() {
        return safeVersion;
    }

    public String getLgGateVersion() {
        return lgGateVersion;
    }

    public String getSonyApiVersion() {
        return sonyApiVersion;
    }

    protected String getKnoxContainerState(String knoxState) {
        // Null or empty input returns an empty string. Otherwise the state is lowercased into a
        // message key, for example "ACTIVE" gives "inv_devices_knox_container_state_active", so
        // every reported state needs a matching message entry.
        String parsedKnoxContainerState = "";

        if (StringUtils.isNotEmpty(knoxState)) {
            final String msgKey = "inv_devices_knox_container_state_" + knoxState.toLowerCase();
            parsedKnoxContainerState = facesContextService.getLocalizedMessage(msgKey);
        }

        return parsedKnoxContainerState;
    }

    protected String getKnoxLicenseState(String knoxLicenseState) {
        // Same scheme as the container state: empty input gives "", otherwise the lowercased state
        // is appended to "inv_devices_knox_license_state_" to form the message key.
        String parsedKnoxLicenseState = "";

        if (StringUtils.isNotEmpty(knoxLicenseState)) {
            final String msgKey = "inv_devices_knox_license_state_" + knoxLicenseState.toLowerCase();
            parsedKnoxLicenseState = facesContextService.getLocalizedMessage(msgKey);
        }

        return parsedKnoxLicenseState;
    }

    /**
     * Loads all android policies available for assignment and opens the policy select dialog <br/>
     *
     * @see #selectableDevicePolicies
     * @see #selectableSmsecPolicies
     * @see #selectableContainerPolicies
     */
    protected void loadAndroidPolicies() {

        try {
            // All four permission checks run first. A type that is not allowed is never queried,
            // and its tmp list stays null, which CollectionUtils.isEmpty treats as empty.
            boolean checkDevicePolicy = checkAssignDeviceProfile();
            boolean checkAssignSmSecPolicy = checkAssignSmSecPolicy();
            boolean checkAssignDalvavioContainerPolicy = checkAssignDalvavioContainerPolicy();
            boolean checkAssignAfwPolicy = checkAssignAfwPolicy();
            // These tmp lists decide whether the dialog opens at all; the select list fields only
            // decide what it shows.
            List<AndroidProfile> tmpDeviceProfiles = null, tmpSmSecProfiles = null, tmpContainerProfiles = null, tmpAfwProfiles = null;

            //reset all policy lists
            selectablePolicyTypes = new ArrayList<>();

            //fetch all android device policies
            if (checkDevicePolicy) {
                // The device listing covers device and container configuration profiles, yet both
                // are offered under the single DEVICE_CONFIGURATION type entry.
                tmpDeviceProfiles = androidProfileService.listByType(Arrays.asList(AndroidProfileType.DEVICE_CONFIGURATION, AndroidProfileType.CONTAINER_CONFIGURATION));

                if (CollectionUtils.isNotEmpty(tmpDeviceProfiles)) {
                    selectableDevicePolicies = new ArrayList<>(tmpDeviceProfiles.size());

                    // A type entry is added only when profiles of that type exist, so each entry
                    // in selectablePolicyTypes always has a non-empty list behind it.
                    selectablePolicyTypes.add(new SelectItem(AndroidProfileType.DEVICE_CONFIGURATION.toString(), Utilities.getLocalizedMessage("config_general_createAndroidDevicePolicy")));

                    tmpDeviceProfiles.forEach(prof -> selectableDevicePolicies.add(createSelectItemFromManagedObject(prof)));

                    // Sorted with SelectItemComparator before preselection, so the preselected
                    // entry is the first in sorted order; get(0) is reached only after the
                    // non-empty check.
                    Collections.sort(selectableDevicePolicies, new SelectItemComparator());

                    //preselect the first entry in the list
                    devicePolicySelectedItem = selectableDevicePolicies.get(0).getValue().toString();
                }
            }

            //fetch all android smSec policies
            if (checkAssignSmSecPolicy) {
                tmpSmSecProfiles = androidProfileService.listByType(Arrays.asList(AndroidProfileType.SMSEC_CONFIGURATION));

                if (CollectionUtils.isNotEmpty(tmpSmSecProfiles)) {
                    selectableSmsecPolicies = new ArrayList<>(tmpSmSecProfiles.size());

                    selectablePolicyTypes.add(new SelectItem(AndroidProfileType.SMSEC_CONFIGURATION.toString(), Utilities.getLocalizedMessage("config_general_createSmSecProfile")));
                    tmpSmSecProfiles.forEach(prof -> selectableSmsecPolicies.add(createSelectItemFromManagedObject(prof)));

                    Collections.sort(selectableSmsecPolicies, new SelectItemComparator());

                    //preselect the first entry in the list
                    smSecPolicySelectedItem = selectableSmsecPolicies.get(0).getValue().toString();
                }
            }

            //fetch all android container policies
            if (checkAssignDalvavioContainerPolicy) {
                tmpContainerProfiles = androidProfileService.listByType(Arrays.asList(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION));

                if (CollectionUtils.isNotEmpty(tmpContainerProfiles)) {
                    selectablePolicyTypes.add(new SelectItem(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.toString(), Utilities.getLocalizedMessage("config_general_createDalvavioContainerProfile")));

                    selectableContainerPolicies = new ArrayList<>(tmpContainerProfiles.size());

                    tmpContainerProfiles.forEach(prof -> selectableContainerPolicies.add(createSelectItemFromManagedObject(prof)));

                    Collections.sort(selectableContainerPolicies, new SelectItemComparator());

                    //preselect the first entry in the list
                    dalvavioContainerPolicySelectedItem = selectableContainerPolicies.get(0).getValue().toString();
                }
            }

            //fetch all android for work policies
            if (checkAssignAfwPolicy) {
                // Only one AFW type is offered per device: device-owner devices get
                // ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION profiles with their own label, all
                // others get ANDROID_FOR_WORK_CONFIGURATION.
                AndroidProfileType androidProfileType = AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION;
                String selectionLabel = "config_general_createAndroidForWorkProfile";

                if (DeviceUtils.isAfwDeviceOwnerEnrolled(device)) {
                    androidProfileType = AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION;
                    selectionLabel = "config_general_createAndroidForWorkDeviceOwnerPolicy";
                }

                tmpAfwProfiles = androidProfileService.listByType(Arrays.asList(androidProfileType));

                if (CollectionUtils.isNotEmpty(tmpAfwProfiles)) {
                    selectablePolicyTypes.add(new SelectItem(androidProfileType.toString(), Utilities.getLocalizedMessage(selectionLabel)));

                    selectableAfwPolicies = new ArrayList<>(tmpAfwProfiles.size());

                    tmpAfwProfiles.forEach(prof -> selectableAfwPolicies.add(createSelectItemFromManagedObject(prof)));

                    Collections.sort(selectableAfwPolicies, new SelectItemComparator());

                    //preselect the first entry in the list
                    afwPolicySelectedItem = selectableAfwPolicies.get(0).getValue().toString();
                }
            }

            //abort if there are no policies to be assigned
            if (CollectionUtils.isEmpty(tmpDeviceProfiles) && CollectionUtils.isEmpty(tmpSmSecProfiles) && CollectionUtils.isEmpty(tmpContainerProfiles) && CollectionUtils.isEmpty(tmpAfwProfiles)) {
                showSelectPolicyDialog = false;
                facesContextService.addGlobalMessageToContext("general_no_policy_to_assign", FacesMessage.SEVERITY_WARN);
                return;
            }

            //pre-select the first policy type
            policySelectionType = selectablePolicyTypes.get(0).getValue().toString();

            showSelectPolicyDialog = true;
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER_SUB.error("could not load android policies", e);
        }
    }

    /**
     * Option to set the policySelectionType outside of {@link #loadAndroidPolicies()} if none is set yet <br/>
     *
     * @see #policySelectionType
     * @see #onAssignPolicy()
     *
     * @param type
     */
    protected void setPolicySelectionType(AndroidProfileType type)
    {
        // Sets the type only while none is chosen, so a type already set by loadAndroidPolicies or
        // by the page is never overwritten.
        if(StringUtils.isBlank(policySelectionType))
        {
            policySelectionType = type.toString();
        }
    }

    /**
     * Checks if a android for work policy type is selected for assignment <br/>
     *
     * @return flag
     */
    public boolean isAfwPolicySelection()
    {
        // A null type counts as not AFW. Any other value must be an exact constant name, because
        // AndroidProfileType.valueOf throws IllegalArgumentException for anything else.
        if(policySelectionType == null){
            return false;
        }
        else{
            AndroidProfileType androidProfileType = AndroidProfileType.valueOf(policySelectionType);
            return AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(androidProfileType)
                    || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfileType);
        }
    }

    /**
     * Assigns a smSec/dalvavio container/afw policy <br/>
     *
     * @param type
     * @return redirect url string
     */
    protected String assignPolicy(AndroidProfileType type) {
        // check if action has to be allowed
        if (!AndroidProfileType.SMSEC_CONFIGURATION.equals(type) && !AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(type) &&
            !AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(type) && !AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(type)) {
            // Only the smSec, container and two AFW types may be assigned here; device
            // configuration profiles go through onInstallProfileConfirmed. Every refusal rejects
            // the request and returns an empty string.
            LOGGER_SUB.warn("wrong android policy type");
            deviceSecurityContext.rejectRequest();
            return "";
        } else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(type) && !checkAssignDalvavioContainerPolicy()) {
            LOGGER.warn("user does not have permission to assign an android dalvavio container policy");
            deviceSecurityContext.rejectRequest();
            return "";
        } else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(type) && !checkAssignSmSecPolicy()) {
            LOGGER.warn("user does not have permission to assign an android smSec policy");
            deviceSecurityContext.rejectRequest();
            return "";
        } else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(type) && (!checkAssignAfwPolicy() || DeviceUtils.isAfwDeviceOwnerEnrolled(device))) {
            LOGGER.warn("user does not have permission to assign an AFW WP policy");
            deviceSecurityContext.rejectRequest();
            return "";
        } else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(type) && (!checkAssignAfwPolicy() || DeviceUtils.isAfwProfileOwnerEnrolled(device))) {
            LOGGER.warn("user does not have permission to assign an AFW DO policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The selected id comes from the field that matches the type. A value NumberUtils does not
        // accept as a number ends the method with an empty string and no message, but the finally
        // block still closes the dialog.
        try {
            Long selectedId;

            if (AndroidProfileType.SMSEC_CONFIGURATION.equals(type)) {
                //smSec policy type
                if (!NumberUtils.isCreatable(smSecPolicySelectedItem)) {
                    return "";
                }

                selectedId = Long.valueOf(smSecPolicySelectedItem);
            } else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(type)) {
                // dalvavio container policy
                if (!NumberUtils.isCreatable(dalvavioContainerPolicySelectedItem)) {
                    return "";
                }

                selectedId = Long.valueOf(dalvavioContainerPolicySelectedItem);
            } else {
                //afw policy type; hint: type is already classified in the conditions above
                if (!NumberUtils.isCreatable(afwPolicySelectedItem)) {
                    return "";
                }

                selectedId = Long.valueOf(afwPolicySelectedItem);
            }

            // The service takes a list of device ids; here it holds just this device. The device's
            // managed state is passed along with it.
            List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());

            deviceService.assignAndroidProfileForDevices(ids, selectedId, type, isDeviceManaged());
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not assign policy with id" + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            // Runs on every exit from the try block, including the early returns for an invalid
            // selection and the persistence failure, so the selection dialog never stays open.
            onClosePolicySelectDialog();
        }

        // On success the page is reopened on the androidPolicies tab of the same device, keeping
        // the referer flag, with a faces redirect so the rows are rebuilt from fresh data.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "androidPolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        return rub.buildUrl();
    }

    protected void refreshInstalledAndroidApps() {
        LOGGER_SUB.debug("refreshInstalledAndroidApps()");
        try {
            // AFW-enrolled devices also list apps with status "installedfromapk"; other devices
            // list only the "installed" status.
            if (afwEnrolled) {
                installedAppsByUser = deviceService.listInstalledAppsByDeviceAndStatusList(device.getDeviceId(), Arrays.asList("installed", "installedfromapk"));
            } else {
                installedAppsByUser = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "installed");
            }
        } catch (Exception ofe) {
            LOGGER_SUB.error("could not get list of installed apps for device " + device, ofe);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    protected void refreshInstalledContainerAndroidApps() {
        LOGGER_SUB.debug("refreshInstalledContainerAndroidApps()");
        try {
            installedContainerApps = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "container");
        } catch (Exception ofe) {
            LOGGER_SUB.error("could not get list of container apps for device " + device, ofe);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    protected void refreshInstalledContainerSystemAndroidApps() {
        LOGGER_SUB.debug("refreshInstalledContainerSystemAndroidApps()");
        try {
            installedContainerSystemApps = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "containerNonRemovable");
        } catch (Exception ofe) {
            LOGGER_SUB.error("could not get list of container system apps for device " + device, ofe);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    protected void refreshInstalledAndroidSystemApps() {
        LOGGER_SUB.debug("refreshInstalledAndroidSystemApps()");
        try {
            installedSystemApps = deviceService.listInstalledAppsByDeviceAndStatus(device.getDeviceId(), "system");
        } catch (Exception ofe) {
            LOGGER_SUB.error("could not get list of system apps for device " + device, ofe);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * The app counts as container-only when its "AndroidAppContainerOnlyInstall" property parses
     * as true; a missing property gives false.
     */
    protected static boolean isContainerOnlyApp(ManagedObject mo) {
        return BooleanParser.isValueTrue(mo.getPropertyValue("AndroidAppContainerOnlyInstall"));
    }

    /**
     * Checks if user has the right to access the sub tabs for sse <br/>
     */
    @Override
    public boolean hasSswFeature() {
        return userBean.isDalvavioContainerAvailable();
    }

    /**
     * Checks if device profiles to android devices can be assigned <br/>
     *
     * @return flag
     */
    public boolean checkAssignDeviceProfile() {
        // Every condition must hold: the install and export right, SMC available to the user, not
        // in edit mode, not AFW-enrolled, and SMC enrollment detected from device properties.
        final boolean hasInstAndProfileExportRight = deviceSecurityContext.hasInstAndProfileExportRight();
        final boolean smcAvailable = userBean.isSmcAvailable();
        final boolean afwEnrolledTmp = isAfwEnrolled();
        final boolean smcEnrolledSomehowPropertyCheck = DeviceUtils.isSmcEnrolledSomehowPropertyCheck(device);

        return hasInstAndProfileExportRight && smcAvailable && !editMode && !afwEnrolledTmp && smcEnrolledSomehowPropertyCheck;
    }


    public boolean checkAssignPolicy() {
        // The user needs the assign right and at least one of SMC, smSec, container or AFW
        // assignment. A customer locked for migration is refused unless this is the central UI.
        return deviceSecurityContext.hasAssignAndroidPoliciesRight()
                && (userBean.isSmcAvailable() || userBean.isSmSecAvailable() || userBean.isDalvavioContainerAvailable() || checkAssignAfwPolicy())
                && !editMode
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkAssignSmSecPolicy() {
        // Needs only the assign right, smSec available to the user and no edit mode; unlike the
        // generic check it ignores the migration lock.
        return deviceSecurityContext.hasAssignAndroidPoliciesRight()
                && userBean.isSmSecAvailable()
                && !editMode;
    }

    public boolean checkAssignDalvavioContainerPolicy() {
        boolean hasAssignAndroidPoliciesRight = deviceSecurityContext.hasAssignAndroidPoliciesRight();
        boolean dalvavioContainerAvailable = userBean.isDalvavioContainerAvailable();
        // Devices enrolled with smSec only cannot take Dalvavio container policies.
        boolean smSecOnlyEnrolled = DeviceUtils.isSmSecOnlyEnrolled(device);

        return hasAssignAndroidPoliciesRight
                && dalvavioContainerAvailable
                && !smSecOnlyEnrolled
                && !editMode;
    }

    /**
     * Checks if an android for work policy type is allowed to be assigned to current device <br/>
     *
     * @return flag
     */
    public boolean checkAssignAfwPolicy() {
        // AFW policies need the assign right, a managed device, AFW enrollment read from the
        // cached flag, and no edit mode.
        return deviceSecurityContext.hasAssignAndroidPoliciesRight()
                && isDeviceManaged()
                && isAfwEnrolled()
                && !editMode;
    }

    public boolean checkAndroidContainerAppsTab() {
        // The container app tab needs the app show right, a managed SMC-enrolled device, knox and
        // container availability, and a device that is not enrolled with the container app alone.
        return deviceSecurityContext.hasAppsShowRight() && isDeviceManaged() && DeviceUtils.isSmcEnrolledSomehow(device)
                && isKnoxAvailable() && isKnoxContainerAvailable()
                && !DeviceUtils.isDalvavioContainerOnlyEnrolled(device);
    }

    public boolean checkAndroidContainerSystemAppsTab() {
        // Uses exactly the same conditions as the container apps tab.
        return checkAndroidContainerAppsTab();
    }

    /**
     * Check the rights for resetting the ActiveSync Id <br/>
     *
     * @return boolean flag
     */
    public boolean checkResetActiveSyncId() {
        // The non-short-circuit &= operators evaluate every condition, including the DeviceUtils
        // calls, even after result is already false.
        boolean result = deviceSecurityContext.hasResetActiveSyncIdRight();
        result &= isDeviceManaged();
        // Requires SMC enrollment or the Dalvavio container as the primary app, and a non-blank
        // ActiveSync ID that can be reset.
        result &= DeviceUtils.isSmcEnrolledSomehow(device) || DeviceUtils.isDalvavioContainerPrimaryApp(device);

        // There must be a non-blank "ActiveSync ID" property to reset; a device that never
        // reported one gets no reset action.
        result &= StringUtils.isNotBlank(device.getPropertyValue("ActiveSync ID"));
        result &= !editMode;
        result &= !CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI();
        return result;
    }

    public boolean checkAndroidPoliciesTab() {
        // Any one of AFW enrollment or SMC, smSec or container availability makes the tab
        // relevant, but the final &= still requires the show right. For example an AFW device
        // without that right gives false.
        boolean result = isAfwEnrolled();
        result |= userBean.isSmcAvailable();
        result |= userBean.isSmSecAvailable();
        result |= userBean.isDalvavioContainerAvailable();
        result &= deviceSecurityContext.hasShowAndroidPoliciesRight();
        return result;
    }

    @Override
    public boolean checkRemoveLockCode() {
        // Unlock availability comes from the device; the migration lock refuses the action unless
        // this is the central UI.
        return (deviceSecurityContext.hasLockRight() && DeviceUtils.isUnlockAvailable(device))
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkTriggerSmsec() {
        // Requires the scan right and an enrolled smSec app, with the same migration-lock
        // exception as the other actions.
        return deviceSecurityContext.hasSmsecScanNowRight() && DeviceUtils.isSmSecAppEnrolled(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkKnoxContainerAction() {
        // Lock, unlock and password reset of the container share this check; the
        // remove-all-settings action below has its own.
        return deviceSecurityContext.hasContainerActionsRight() && isKnoxAvailable() && isKnoxContainerAvailable();
    }

    public boolean checkKnoxContainerRemoveAllSettings() {
        // Unlike checkKnoxContainerAction, this needs no container on the device but does respect
        // the migration lock.
        return deviceSecurityContext.hasContainerActionsRight() && isKnoxAvailable()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    @Override
    public boolean checkDeleteInstalledProfile(AssignedProfileContainer assignedProfileContainer) {
        // The argument is ignored; uninstall is allowed for any row when the user has the right
        // and the device is not AFW-enrolled, and the overload below follows the same rule.
        return (deviceSecurityContext.hasAndroidProfileUninstallRight() && !DeviceUtils.isAfwEnrolled(device));
    }

    @Override
    public boolean checkDeleteInstalledProfile(InstalledProfile installedProfile) {
        return (deviceSecurityContext.hasAndroidProfileUninstallRight() && !DeviceUtils.isAfwEnrolled(device));
    }

    @Override
    public boolean isEnrollmentButtonHidden() {
        // A customer locked for migration outside the central UI always hides the button.
        // Otherwise it is hidden when the customer is neither in device-admin mode nor smSec-only,
        // or when the device is already managed; for example an unmanaged device of a device-admin
        // customer shows it.
        if (CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI()) {
            return true;
        } else return (!CustomerUtils.isAndroidManagementModeDeviceAdmin(customer) && !CustomerUtils.isSmSecOnly(customer))
                || isDeviceManaged();
    }

    public void onDecommissionAfw() {
        LOGGER.debug("onDecommissionAfw()");

        // Only fills the confirm dialog; the dialog calls onDecommissionAfwConfirmed by the method
        // name stored here.
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceAfw");
        dialogConfirmMethod = "onDecommissionAfwConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceAfw_confirm");
    }

    public String onDecommissionAfwConfirmed() {
        LOGGER.debug("onDecommissionAfw()");

        // The permission is checked again on confirm, because the opening handler checks nothing.
        if (!checkAfwAction()) {
            LOGGER.warn("user does not have permission to decommission afw");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Every assigned AFW profile of either AFW type gets assigned set to null in memory, which
        // refreshAssignedAndroidProfiles then shows as removal and the device reads as a removal
        // request once saved.
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (ManagedObjectType.androidProfile.equals(assignedObject.getManagedObjectType())) {
                if (assignedObject.getAssigned() != null && assignedObject.getAssigned() instanceof AndroidProfile) {
                    final AndroidProfile profile = (AndroidProfile) assignedObject.getAssigned();

                    if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(profile.getAndroidProfileType())
                            || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                        //set assigned to null; so the device knows it should be removed
                        assignedObject.setAssigned(null);
                    }
                }
            }
        }

        try {
            // save device
            device = deviceService.save(device);

            // Runs only after a successful save, so the device is never asked to sync before the
            // removal markers are stored.
            deviceService.triggerSmcNowSilently(device);

        } catch (ConcurrentModificationException cme) {
            LOGGER.warn("could not save device \"" + device + "\"", cme);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);

            // reload device to prevent new saves with same exception
            loadDevice(device.getDeviceId());
            return "";
        } catch (NoMoreDevicesAllowedException nmdae) {
            LOGGER.error("could not save device \"" + device + "\"", nmdae);
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception ex) {
            LOGGER.info("could not save device", ex);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // Closes the confirm dialog on success and on every failure path alike.
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    /**
     * Installs a device policy! <br/>
     *
     * @return redirect url string
     */
    public String onInstallProfileConfirmed() {
        LOGGER_SUB.debug("onInstallProfileConfirmed()");

        // Requires the profile transfer right; the id comes from devicePolicySelectedItem as
        // preselected by loadAndroidPolicies or chosen in the dialog.
        if (!deviceSecurityContext.hasAndroidProfileTransferRight()) {
            LOGGER_SUB.warn("user does not have permission to install an android profile");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            Long selectedId = Long.valueOf(devicePolicySelectedItem);
            // Creates an install task for this one device instead of an assignment, which is why
            // the success message speaks of a created task.
            deviceService.installProfileForSingleDevice(device.getDeviceId(), selectedId);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not start install profile with " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    /**
     * Shows the details of the installed android profile with the given uuid <br/>
     *
     * @param uuid uuid of installed profile
     */
    public void onShowInstalledAndroidProfileDetails(String uuid) {
        LOGGER_SUB.debug("onShowInstalledAndroidProfileDetails()");

        // check if action has to be allowed
        if (!deviceSecurityContext.hasShowAndroidProfilesRight()) {
            LOGGER_SUB.warn("user does not have permission to show android profile details");
            deviceSecurityContext.rejectRequest();
            return;
        }

        // Searches the installed profiles for the uuid and processes only the first match before
        // returning; an unknown uuid leaves all dialog state unchanged.
        for (InstalledProfile profile : device.getInstalledProfiles()) {
            if (uuid.equals(profile.getUuid())) {
                byte[] aesKey = null;
                try {
                    // The key is derived per customer and cleared in the finally block, whether
                    // decryption and parsing succeed or fail.
                    aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
                    Serializer serializer = new SafePersister();
                    // The stored payload is decoded and decrypted with the customer key, then
                    // deserialized from XML into an SMCProfile by the SafePersister serializer.
                    tmpAndroidProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(AES.decodeAndDecrypt(profile.getPayload(), aesKey)));
                    androidProfileSections = new ArrayList<>();
                    for (ProfileSection section : tmpAndroidProfile.getProfileSections()) {
                        androidProfileSections.add(new AndroidProfileSectionWithState(section));
                    }
                    // Set only after every section is wrapped, so a parse failure leaves the
                    // dialog closed or on its previous view.
                    showAndroidInstalledProfileDetails = true;
                    showAndroidInstalledProfileSectionDetails = false;
                } catch (Exception e) {
                    LOGGER_SUB.error("could not parse android smc profile", e);
                    facesContextService.displayErrorOccuredMessage();
                } finally {
                    CommonUtilities.clearByteArrays(aesKey);
                }
                return;
            }
        }
    }

    /**
     * close dialog event.
     */
    public void onCloseAndroidInstalledProfileDialog() {
        LOGGER_SUB.debug("onCancelAndroidInstalledProfileDialog()");
        showAndroidInstalledProfileDetails = false;
        // Both flags are cleared; the loaded profile and sections stay in memory until another
        // profile is opened.
        showAndroidInstalledProfileSectionDetails = false;

    }

    /**
     * Shows the chosen section of the installed android profile <br/>
     *
     * @param index index of along side list to chosen section
     */
    public void onShowAndroidProfileSection(Integer index) {
        LOGGER_SUB.debug("onShowAndroidProfileSection()");
        // check if action has to be allowed
        if (!deviceSecurityContext.hasShowAndroidProfilesRight()) {
            LOGGER_SUB.warn("user does not have permission to show android profile details");
            deviceSecurityContext.rejectRequest();
            return;
        }

        // The index refers to androidProfileSections as built by
        // onShowInstalledAndroidProfileDetails, so a profile must have been opened first.
        androidProfileSection = androidProfileSections.get(index);
        showAndroidInstalledProfileDetails = false;
        showAndroidInstalledProfileSectionDetails = true;
    }

    /**
     * event is fired when clicking the back button in the profile section dialog.
     */
    public void onBackAndroidInstalledProfileSection() {
        LOGGER_SUB.debug("onBackAndroidInstalledProfileSection()");
        // Returns to the whole-profile view with the same loaded profile; nothing is reloaded.
        showAndroidInstalledProfileDetails = true;
        showAndroidInstalledProfileSectionDetails = false;

    }

    /**
     * This event is called from a command button and will call an assign policy dialog <br/>
     *
     * @see #loadAndroidPolicies()
     */
    public void onAssignPolicy() {
        LOGGER_SUB.debug("onAssignPolicy()");

        //loads all android policies for assignment
        loadAndroidPolicies();
    }

    /**
     * This event is called from the confirm dialog in the assign policy modal <br/>
     *
     * @return redirect url in success case; otherwise empty string
     */
    public String onAssignPolicyConfirmed() {
        LOGGER_SUB.debug("onAssignSmSecPolicyConfirmed()");

        // Any selection not matched by the cases below, including null, falls through to the
        // Dalvavio container assignment.
        if (AndroidProfileType.SMSEC_CONFIGURATION.toString().equals(policySelectionType)) {
            return assignPolicy(AndroidProfileType.SMSEC_CONFIGURATION);
        } else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.toString().equals(policySelectionType)) {
            return assignPolicy(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
        } else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.toString().equals(policySelectionType)) {
            return assignPolicy(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION);
        } else if (AndroidProfileType.DEVICE_CONFIGURATION.toString().equals(policySelectionType)) {
            // Device configuration profiles are installed as a task rather than assigned, so this
            // type goes to onInstallProfileConfirmed.
            return onInstallProfileConfirmed();
        } else {
            return assignPolicy(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION);
        }
    }

    /**
     * Closes the policy select dialog <br/>
     */
    public void onClosePolicySelectDialog() {
        LOGGER.debug("onClosePolicySelectDialog()");
        // Only hides the dialog; the select lists and chosen items stay for the next opening.
        showSelectPolicyDialog = false;
    }

    /**
     * Starts a dialog to install an app. onInstallAppConfirmed method is called by dialog.
     */
    public void onInstallApp(boolean containerApp) {
        LOGGER.debug("onInstallApp()");

        try {
            List<? extends ManagedObject> tmpApps = null;
            // Devices that are not AFW-enrolled list apps by platform and by the container-only
            // flag; AFW-enrolled devices list the approved AFW apps, built with the two-argument
            // createSelectItemFromManagedObject.
            if (!DeviceUtils.isAfwEnrolled(device)) {
                tmpApps = appService.listByPlatformAndContainerInstallOnlyProperty(device.getOs().getPlatform(), containerApp);

                dialogSelectableItems = new ArrayList<>(tmpApps.size());
                for (ManagedObject mo : tmpApps) {
                    dialogSelectableItems.add(createSelectItemFromManagedObject(mo));
                }

                if (dialogSelectableItems.isEmpty()) {
                    facesContextService.addGlobalMessageToContext("general_no_apps_found", FacesMessage.SEVERITY_WARN);
                    return;
                }

            } else {
                tmpApps = approvedAfwAppService.list();
                dialogSelectableItems = new ArrayList<>(tmpApps.size());

                for (ManagedObject mo : tmpApps) {
                    dialogSelectableItems.add(createSelectItemFromManagedObject(mo, false));
                }
            }

            // Both branches end here, so an empty AFW listing also gives the no-apps warning and
            // no dialog.
            if (dialogSelectableItems.isEmpty()) {
                facesContextService.addGlobalMessageToContext("general_no_apps_found", FacesMessage.SEVERITY_WARN);
                return;
            }

            // Sorted before the first item is preselected, so the default is the first in sorted
            // order.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());

            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_installApp");
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_app_confirm");
            dialogConfirmMethod = "onInstallAppConfirmed";
            dialogCloseMethod = "onCloseDialog";

            //prepare selectable items
            dialogSelectedSelectItem = dialogSelectableItems.get(0);

            // Opens the selectable object dialog with search; the confirm method name set above
            // decides what runs when the user confirms.
            dialogShowSearch = true;
            showSelectObjectDialog = true;
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load android apps", e);
        }
    }

    @Override
    public void onRemoveLockCode() {
        LOGGER_SUB.debug("onResetLockCode()");
        try {
            // The new lock code is generated now from the device's password policies, using the
            // customer id and system config, so that the dialog can show it before the admin
            // confirms.
            List<ProfileSection> passwordPolicySections = DeviceUtils.getAndroidPasswordPolicies(device, customer.getCustomerId(), mdmSystemConfig);
            removeLockCodeForAndroid = AndroidProfileUtils.generatePasswordFromPasswordPolicies(passwordPolicySections);

            showConfirmDialog = true;
            dialogConfirmMethod = "onRemoveLockCodeConfirmed";
            dialogCloseMethod = "onCloseDialog";

            String messageStringKey = "inv_devices_resetCurrentLockCode";
            // AFW profile-owner devices get their own message text; the generated code is passed
            // as the message parameter in both cases.
            if (isAfwProfileOwner()) {
                messageStringKey = "inv_devices_resetCurrentLockCode_afw_profile_owned";
            }

            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetLockCode");
            dialogMessage = facesContextService.getLocalizedMessage(messageStringKey);
            dialogMessageParameter = removeLockCodeForAndroid;
        } catch (Exception e) {
            // Any failure in reading the policies or generating the code keeps the confirm dialog
            // closed.
            LOGGER_SUB.error("could not parse android smc profile for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            showConfirmDialog = false;
        }
    }

    /**
     * Removes lock code <br/>
     *
     * @return string containing url
     */
    @Override
    public String onRemoveLockCodeConfirmed() {
        LOGGER_SUB.debug("onResetLockCodeConfirmed()");

        // check if action has to be allowed
        if (!checkRemoveLockCode()) {
            LOGGER_SUB.warn("user does not have permission to reset lock code");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Sends the code generated when the dialog opened, so the device gets the same code
            // the admin was shown.
            deviceService.removeLockCodeNow(device.getDeviceId(), removeLockCodeForAndroid);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create remove lock code transisition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    /**
     * Opens the wipe device confirm dialog <br/>
     */
    @Override
    public void onWipeDevice() {
        LOGGER.debug("onWipeDevice()");
        showConfirmDialog = true;
        dialogConfirmMethod = "onWipeDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";

        // AFW profile-owner devices get the AFW wipe header and message; all other devices get the
        // general wipe texts.
        if (DeviceUtils.isAfwProfileOwnerEnrolled(device)) {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_wipeDevice_afw_confirm");
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_wipe_afw");
        } else {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_wipeDevice_confirm");
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_wipeDevice");
        }

        // The factory reset protection checkbox appears only when FRP is enabled on the device,
        // not already deactivated by an admin, and checkAfwAction passes; it starts unchecked.
        boolean frpEnabledOnDevice = DeviceUtils.isFactoryResetProtectionEnabledOnDevice(device);
        boolean frpDeactivatedByAdmin = DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);

        boolean checkAfwAction = checkAfwAction();

        if (frpEnabledOnDevice && !frpDeactivatedByAdmin && checkAfwAction) {
            //let the admin decide whether frp stays enabled for the wipe
            showConfirmDialogCheckbox1 = true;
            confirmDialogCheckBox1Value = false;
            confirmDialogCheckbox1Msg = facesContextService.getLocalizedMessage("inv_devices_wipeDevice_confirm_enable_frp");
        }
    }

    /**
     * Wipes Device
     *
     * @return string containing url
     */
    @Override
    public String onWipeDeviceConfirmed() {
        LOGGER.debug("onWipeDeviceConfirmed()");

        // Passing either wipe check is enough, so users with only the AFW wipe right can still
        // confirm.
        if (!checkWipeDevice() && !checkWipeAfwDevice()) {
            LOGGER.warn("user does not have permission to wipe device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // mark frp as deactivated by admin if enabling it was not confirmed
            if (!confirmDialogCheckBox1Value) {
                loadDevice(device.getDeviceId());
                device.setProperty("factory_reset_protection_deactivated_by_admin", "1", DevicePropertyType.server);
                device = deviceService.save(device);
            }
            // Creates the wipe task for the current device; any exception, including one from the
            // save above, shows the generic error and returns an empty string.
            deviceService.wipeDeviceNow(device.getDeviceId(), "", false, false);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (Exception e) {
            LOGGER.error("could not create wipe transisition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    public void onTriggerSmsecScan() {
        LOGGER_SUB.debug("onTriggerSmsecScan()");

        // Only fills the confirm dialog texts and method name; the scan is started by
        // onTriggerSmsecScanConfirmed.
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_triggerSMSecScanNow");
        dialogConfirmMethod = "onTriggerSmsecScanConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_triggerSMSecScanNow_confirm");
    }

    public String onTriggerSmsecScanConfirmed() {
        LOGGER_SUB.debug("onTriggerSmsecScanConfirmed()");

        // Checks again that the smSec app is enrolled and the right is held before the scan task
        // is created.
        if (!checkTriggerSmsec()) {
            LOGGER_SUB.warn("user does not have permission to trigger smsec scan");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.triggerSMSecScanNow(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create trigger SMSec scan now transition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    public void onResetAppProtectionPassword() {
        LOGGER_SUB.debug("onResetAppProtectionPassword()");

        // Opens the confirm dialog for the app protection password reset; the permission is
        // checked on confirm.
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetAndroidAppProtectionPassword");
        dialogConfirmMethod = "onResetAppProtectionPasswordConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetAndroidAppProtectionPasswordConfirm");
    }

    public String onResetAppProtectionPasswordConfirmed() {
        LOGGER_SUB.debug("onResetAppProtectionPasswordConfirmed()");

        // Uses the inherited checkResetAppProtectionPassword before the reset task is created.
        if (!checkResetAppProtectionPassword()) {
            LOGGER_SUB.warn("user does not have permission to reset app protection password");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.resetAppProtectionPasswordNow(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not reset app protection password for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    /**
     * Opens the confirm dialog for resetting the ActiveSync Id <br/>
     */
    public void onResetActiveSyncId() {
        LOGGER_SUB.debug("onResetActiveSyncId()");

        // Opens the confirm dialog that calls onResetActiveSyncIdConfirmed.
        showConfirmDialog = true;
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetActiveSyncId");
        dialogConfirmMethod = "onResetActiveSyncIdConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetActiveSyncIdConfirm");
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetActiveSyncId");
    }

    /**
     * Reset the ActiveSync Id <br/>
     *
     * @return redirect url string or empty string
     */
    public String onResetActiveSyncIdConfirmed() {
        LOGGER_SUB.debug("onResetActiveSyncIdConfirmed()");

        // The confirm step checks only the right and the managed state, fewer conditions than
        // checkResetActiveSyncId uses to show the action.
        if (!isDeviceManaged() || !deviceSecurityContext.hasResetActiveSyncIdRight()) {
            LOGGER_SUB.warn("user does not have permission to reset activesynid");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // The reset stores an empty "ActiveSync ID" custom property, which
            // checkResetActiveSyncId then treats as nothing to reset, and saves the device right
            // away instead of creating a device task.
            device.setProperty("ActiveSync ID", "", DevicePropertyType.custom);
            // save device
            device = deviceService.save(device);
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ConcurrentModificationException cme) {
            // Only the message is logged as a warning; the full stack trace goes to debug level.
            LOGGER_SUB.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", cme);
            // Reloading the device keeps the next save from failing on the same conflict.
            loadDevice(device.getDeviceId());
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (NoMoreDevicesAllowedException nmdae) {
            LOGGER_SUB.error(String.format("%s: %s", "could not save " + device, nmdae.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", nmdae);
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception ex) {
            LOGGER_SUB.error("could not save " + device, ex);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        // Redirects to the same device without a tab parameter, keeping the referer flag, so the
        // page shows the saved property.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    public void onKnoxContainerLock() {
        LOGGER_SUB.debug("onKnoxContainerLock()");

        // Opens the container lock confirm dialog; unlock, password reset and remove-all-settings
        // below follow the same pattern.
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_knox_container_lock");
        dialogConfirmMethod = "onKnoxContainerLockConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_knox_container_lock_confirm");
    }

    public String onKnoxContainerLockConfirmed() {
        LOGGER_SUB.debug("onKnoxContainerLockConfirmed()");

        // Container lock, unlock and password reset all require checkKnoxContainerAction again at
        // confirm time.
        if (!checkKnoxContainerAction()) {
            LOGGER_SUB.warn("user does not have permission to lock knox container");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Creates a lock task for the device's container; a persistence failure shows the
            // error and keeps the user on the page.
            deviceService.containerLockNowForDevice(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not lock container for device with id: " + device.getDeviceId(), e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    public void onKnoxContainerUnlock() {
        LOGGER_SUB.debug("onKnoxContainerUnlock()");

        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_knox_container_unlock");
        dialogConfirmMethod = "onKnoxContainerUnlockConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_knox_container_unlock_confirm");
    }

    public String onKnoxContainerUnlockConfirmed() {
        LOGGER_SUB.debug("onKnoxContainerUnlockConfirmed()");

        if (!checkKnoxContainerAction()) {
            LOGGER_SUB.warn("user does not have permission to unlock knox container");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Creates the unlock task; failures are handled as for the lock action.
            deviceService.containerUnlockNowForDevice(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not unlock container for device with id: " + device.getDeviceId(), e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    public void onKnoxContainerResetPassword() {
        LOGGER_SUB.debug("onKnoxContainerResetPassword()");

        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_knox_container_reset_password");
        dialogConfirmMethod = "onKnoxContainerResetPasswordConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_knox_container_reset_password_confirm");
    }

    public String onKnoxContainerResetPasswordConfirmed() {
        LOGGER_SUB.debug("onKnoxContainerResetPasswordConfirmed()");

        if (!checkKnoxContainerAction()) {
            LOGGER_SUB.warn("user does not have permission to reset knox container password");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Creates the container password reset task for this device.
            deviceService.containerResetPasswordNowForDevice(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not reset knox container password for device with id: " + device.getDeviceId(), e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    public void onKnoxContainerRemoveAllSettings() {
        LOGGER_SUB.debug("onKnoxContainerRemoveAllSettings()");

        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_knox_container_remove_all_settings");
        dialogConfirmMethod = "onKnoxContainerRemoveAllSettingsConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_knox_container_remove_all_settings_confirm");
    }

    public String onKnoxContainerRemoveAllSettingsConfirmed() {
        LOGGER_SUB.debug("onKnoxContainerRemoveAllSettingsConfirmed()");

        // Remove-all-settings uses its own check, which needs no container but respects the
        // migration lock.
        if (!checkKnoxContainerRemoveAllSettings()) {
            LOGGER_SUB.warn("user does not have permission to remove all knox container settings");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // Creates the task that removes all container settings on the device.
            deviceService.containerRemoveAllSettingsNowForDevice(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not remove all knox container settings for device with id: " + device.getDeviceId(), e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        } finally {
            onCloseDialog();
        }
        return requestTasksUrl();
    }

    /**
     * Checks whether the device os is an android platform.
     *
     * @return flag
     */
    @Override
    protected boolean checkViewOsMatch() {
        // Lets the base class refuse a device whose OS is not an Android platform.
        return device.getOs().isAndroidPlatform();
    }

    @Override
    protected boolean isUserAllowedToCreatePlatform() {
        // Creating Android devices needs the Android platform to be active for the user and the
        // create right.
        return userBean.isPlatformAndroidActive() &&
                deviceSecurityContext.hasCreateRight();
    }

    /**
     * Called when user wants to enroll an android device for container only <br/>
     */
    public void onEnrollContainerOnly() {
        LOGGER.debug("onEnrollContainerOnly()");
        // Checks for container profiles before opening any dialog. Without one a warning is shown
        // and nothing else changes.
        List<AndroidProfile> tmpProfiles = androidProfileService.listByType(Arrays.asList(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION));

        // Without any Dalvavio container profile the enrollment cannot go ahead, so a warning is
        // shown and no dialog opens.
        if (!tmpProfiles.isEmpty()) {
            dialogSelectableItems = new ArrayList<>(tmpProfiles.size());
            for (AndroidProfile tmpProfile : tmpProfiles) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(tmpProfile));
            }
            // Sorted before the first value is preselected; the value is cast to String because
            // createSelectItemFromManagedObject's values are read as ids in string form.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            dialogSelectedItem = (String) dialogSelectableItems.get(0).getValue();

            // Opens the container-only enrollment dialog, whose confirm calls
            // onEnrollDeviceNowConfirmed by name.
            showEnrollmentComOnly = true;
            dialogCloseMethod = "onCloseDialog";
            dialogConfirmMethod = "onEnrollDeviceNowConfirmed";
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_enroll_only_container");
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_enroll_only_container_confirm");
        } else {
            facesContextService.addGlobalMessageToContext("inv_devices_enroll_only_container_required_policy", FacesMessage.SEVERITY_WARN);
        }
    }

    @Override
    public void onLockDevice() {
        LOGGER_SUB.debug("onLockDevice()");
        // AFW device owners get the dialog with a lock screen message; every other device uses the
        // inherited lock flow.
        if (afwDeviceOwner) {
            showLockDeviceDialog = true;
            lockScreenMessage = "";
        } else {
            super.onLockDevice();
        }
    }

    public String onLockDeviceWithMessageConfirmed() {
        LOGGER_SUB.debug("onLockDeviceWithMessageConfirmed()");

        // check if action has to be allowed
        if (!checkLockDevice()) {
            LOGGER_SUB.warn("user does not have permission to lock device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The dialog is closed before the task call, so it also closes when the call fails; this
        // method has no finally block.
        showLockDeviceDialog = false;

        try {
            // Passes the entered lock screen message with the device id when creating the lock
            // task.
            deviceService.lockDeviceNow(device.getDeviceId(), lockScreenMessage, "", null);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER_SUB.error("could not create lock transition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            //for proper recovery
            return "";
        }
        return requestTasksUrl();
    }

    /**
     * Called if lock Device dialog shall be closed <br/>
     */
    public void onCloseLockDeviceDialog() {
        LOGGER_SUB.debug("onCloseLockDeviceDialog()");
        // Clears the message as well, so reopening the dialog starts empty.
        lockScreenMessage = "";
        showLockDeviceDialog = false;
    }

    public List<AndroidProfileSectionWithState> getAndroidProfileSections() {
        return androidProfileSections;
    }

    public AndroidProfileSectionWithState getAndroidProfileSection() {
        return androidProfileSection;
    }

    public boolean isShowAndroidInstalledProfileDetails() {
        return showAndroidInstalledProfileDetails;
    }

    public boolean isShowAndroidInstalledProfileSectionDetails() {
        return showAndroidInstalledProfileSectionDetails;
    }

    public SMCProfile getTmpAndroidProfile() {
        return tmpAndroidProfile;
    }

    public boolean isKnoxContainerAvailable() {
        return knoxContainerAvailable;
    }

    public void setKnoxContainerAvailable(boolean knoxContainerAvailable) {
        this.knoxContainerAvailable = knoxContainerAvailable;
    }

    public List<AssignedProfileContainer> getAssignedAndroidPolicies() {
        return assignedAndroidPolicies;
    }

    public void setAssignedAndroidPolicies(List<AssignedProfileContainer> assignedAndroidPolicies) {
        this.assignedAndroidPolicies = assignedAndroidPolicies;
    }

    public List<ScanDetail> getFilteredScanResult() {
        return filteredScanResult;
    }

    public void setFilteredScanResult(List<ScanDetail> filteredScanResult) {
        this.filteredScanResult = filteredScanResult;
    }

    public List<InstalledApp> getInstalledAppsByUser() {
        return installedAppsByUser;
    }

    public void setInstalledAppsByUser(List<InstalledApp> installedAppsByUser) {
        this.installedAppsByUser = installedAppsByUser;
    }

    public List<InstalledApp> getFilteredInstalledAppsByUser() {
        return filteredInstalledAppsByUser;
    }

    public void setFilteredInstalledAppsByUser(List<InstalledApp> filteredInstalledAppsByUser) {
        this.filteredInstalledAppsByUser = filteredInstalledAppsByUser;
    }

    public List<InstalledApp> getInstalledSystemApps() {
        return installedSystemApps;
    }

    public void setInstalledSystemApps(List<InstalledApp> installedSystemApps) {
        this.installedSystemApps = installedSystemApps;
    }

    public List<InstalledApp> getFilteredInstalledSystemApps() {
        return filteredInstalledSystemApps;
    }

    public void setFilteredInstalledSystemApps(List<InstalledApp> filteredInstalledSystemApps) {
        this.filteredInstalledSystemApps = filteredInstalledSystemApps;
    }

    public List<InstalledApp> getInstalledContainerApps() {
        return installedContainerApps;
    }

    public void setInstalledContainerApps(List<InstalledApp> installedContainerApps) {
        this.installedContainerApps = installedContainerApps;
    }

    public List<InstalledApp> getFilteredInstalledContainerApps() {
        return filteredInstalledContainerApps;
    }

    public void setFilteredInstalledContainerApps(List<InstalledApp> filteredInstalledContainerApps) {
        this.filteredInstalledContainerApps = filteredInstalledContainerApps;
    }

    public List<InstalledApp> getInstalledContainerSystemApps() {
        return installedContainerSystemApps;
    }

    public void setInstalledContainerSystemApps(List<InstalledApp> installedContainerSystemApps) {
        this.installedContainerSystemApps = installedContainerSystemApps;
    }

    public List<InstalledApp> getFilteredInstalledContainerSystemApps() {
        return filteredInstalledContainerSystemApps;
    }

    public void setFilteredInstalledContainerSystemApps(List<InstalledApp> filteredInstalledContainerSystemApps) {
        this.filteredInstalledContainerSystemApps = filteredInstalledContainerSystemApps;
    }

    public boolean isShowAndroidInstalledProfile() {
        return showAndroidInstalledProfile;
    }

    public void setShowAndroidInstalledProfile(boolean showAndroidInstalledProfile) {
        this.showAndroidInstalledProfile = showAndroidInstalledProfile;
    }

    public List<InstalledProfile> getInstalledAndroidProfiles() {
        return installedAndroidProfiles;
    }

    public void setInstalledAndroidProfiles(List<InstalledProfile> installedAndroidProfiles) {
        this.installedAndroidProfiles = installedAndroidProfiles;
    }

    @Override
    public boolean isAfwEnrolled() {
        return afwEnrolled;
    }

    @Override
    public boolean isAfwProfileOwner() {
        return afwProfileOwner;
    }

    @Override
    public boolean isAfwDeviceOwner() {
        return afwDeviceOwner;
    }

    public List<ScanDetail> getScanResultDetails() {
        return scanResultDetails;
    }

    @Override
    protected TabCalculator<?> getTabCalcutator() {
        // Tab positions of the Android page are resolved through the AndroidDeviceTab type and the
        // tab view component with this id.
        return new TabCalculator<AndroidDeviceTab>("showDeviceForm:deviceModelTabView", AndroidDeviceTab.class);
    }

    /**
     * Returns the collection of all available smsec policies <br/>
     *
     * @return list of select items
     */
    public List<SelectItem> getSelectableSmsecPolicies() {
        return selectableSmsecPolicies;
    }

    public void setSelectableSmsecPolicies(List<SelectItem> selectableSmsecPolicies) {
        this.selectableSmsecPolicies = selectableSmsecPolicies;
    }

    /**
     * Returns the current selected smSec policy <br/>
     *
     * @return id of currently selected item
     */
    public String getSmSecPolicySelectedItem() {
        return smSecPolicySelectedItem;
    }

    /**
     * Sets the current selected smSec policy <br/>
     *
     * @param smSecPolicySelectedItem id of selected item as string
     */
    public void setSmSecPolicySelectedItem(String smSecPolicySelectedItem) {
        this.smSecPolicySelectedItem = smSecPolicySelectedItem;
    }

    /**
     * Returns a collection of all available android dalvavio container policies <br/>
     *
     * @return list of select items
     */
    public List<SelectItem> getSelectableContainerPolicies() {
        return selectableContainerPolicies;
    }

    public void setSelectableContainerPolicies(List<SelectItem> selectableContainerPolicies) {
        this.selectableContainerPolicies = selectableContainerPolicies;
    }

    /**
     * Returns the current selected dalvavioContainer policy <br/>
     *
     * @return id of selected item as string
     */
    public String getDalvavioContainerPolicySelectedItem() {
        return dalvavioContainerPolicySelectedItem;
    }

    /**
     * Sets the current selected dalvavioContainer policy <br/>
     */
    public void setDalvavioContainerPolicySelectedItem(String dalvavioContainerPolicySelectedItem) {
        this.dalvavioContainerPolicySelectedItem = dalvavioContainerPolicySelectedItem;
    }

    /**
     * Observability of the device policy selection dialog <br/>
     *
     * @return flag
     */
    public boolean isShowSelectPolicyDialog() {
        return showSelectPolicyDialog;
    }

    public void setShowSelectPolicyDialog(boolean showSelectPolicyDialog) {
        this.showSelectPolicyDialog = showSelectPolicyDialog;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    /**
     * Current selected type of android policies
     *
     * @return type of the selected policy (container, dalvavio container, ...)
     */
    public String getPolicySelectionType() {
        return policySelectionType;
    }

    public void setPolicySelectionType(String policySelectionType) {
        this.policySelectionType = policySelectionType;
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

    @Override
    public String onConfirmTemDialog() {
        try {
            // Called with false, unlike a UI check; when the check fails the method returns an
            // empty string without a message.
            if (!checkTelecomExpenseManagement(false)) {
                return "";
            }

            // Writes the edited expense values for this device through deviceService; the
            // exceptions caught below come from this step.
            setTemValuesForDevice(device.getDeviceId(), deviceService);
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

            // The interface's own confirm step runs only after the values are saved.
            TelecomExpenseManagementInterface.super.onConfirmTemDialog();

            // Redirects to the same device page with the referer flag kept, so the saved values
            // are reloaded.
            final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
            rub.addParameter("id", String.valueOf(device.getDeviceId()));
            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }
            rub.addParameter("faces-redirect", "true");

            return rub.buildUrl();

        } catch (ObjectNotFoundException onfe) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), onfe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", onfe);
            facesContextService.displayCouldNotFindMessage();

            // A device that no longer exists sends the user to the device list instead of back to
            // the detail page.
            return "/content/devices/listDevices.xhtml";

        } catch (NoMoreDevicesAllowedException nmdae) {
            LOGGER.warn(String.format("%s: %s", "could not save " + device + ", no more devices allowed", nmdae.getMessage()));

            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_WARN);

            return "";

        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);

            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);

            //reload device to prevent new saves with same exception
            loadDevice(device.getDeviceId());

            return "";

        } catch (Exception ex) {
            LOGGER.error("could not save " + device, ex);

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

    @Override
    public boolean isSmcAvailableForTem() {
        // The telecom expense feature needs SMC for the user, and a migration-locked customer only
        // gets it in the central UI.
        return userBean.isSmcAvailable() && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    @Override
    public boolean checkTelecomExpenseManagement(boolean methodCallByUi) {
        // Requires a device that is not an AFW profile owner, is SMC-enrolled and reports OS
        // version "6" or higher, on top of the interface's own check.
        return !DeviceUtils.isAfwProfileOwnerEnrolled(device)
                && DeviceUtils.isSmcEnrolledSomehow(device)
                && DeviceUtils.isOsVersionHigherOrEqualGiven(device, "6")
                && TelecomExpenseManagementInterface.super.checkTelecomExpenseManagement(methodCallByUi);
    }

    public boolean isShowLockMessage() {
        // Hidden only for AFW device owners below Android 7; for example a device owner on Android
        // 8 shows it, and so does any device that is not a device owner.
        return !DeviceUtils.isAfwDeviceOwnerEnrolled(device) || !DeviceUtils.isAndroidVersionLowerThan7(device);
    }

    @Override
    public String getPageByPolicyType() {
        // Reads the type from the request parameter; a missing or unknown value makes
        // AndroidProfileType.valueOf throw.
        AndroidProfileType selectedType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));

        if (AndroidProfileType.SMSEC_CONFIGURATION.equals(selectedType)) {
            return "/content/profiles/android/smsec/showSmSecProfileContainer.xhtml?faces-redirect=true";
        } else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(selectedType)) {
            return "/content/profiles/android/sophoscontainer/showDalvavioContainerProfileContainer.xhtml?faces-redirect=true";
        } else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(selectedType)) {
            return "/content/profiles/android/afw/showAndroidForWorkContainer.xhtml?faces-redirect=true";
        } else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(selectedType)) {
            return "/content/profiles/android/afwdo/showAndroidForWorkDeviceOwnerContainer.xhtml?faces-redirect=true";
        } else if (AndroidProfileType.CONTAINER_CONFIGURATION.equals(selectedType)) {
            return "/content/profiles/android/showProfileContainerKnox.xhtml?faces-redirect=true";
        } else {
            return "/content/profiles/android/showProfileContainer.xhtml?faces-redirect=true";
        }
    }

    public boolean isShowLockDeviceDialog() {
        return showLockDeviceDialog;
    }

    public void setShowLockDeviceDialog(boolean showLockDeviceDialog) {
        this.showLockDeviceDialog = showLockDeviceDialog;
    }

    public String getLockScreenMessage() {
        return lockScreenMessage;
    }

    public void setLockScreenMessage(String lockScreenMessage) {
        this.lockScreenMessage = lockScreenMessage;
    }

    public boolean renderPolicyNameAsLink(final AssignedProfileContainer policy) {
        // Rows without a managed object id never link, such as installed-profile rows. AFW rows
        // link only while the customer has AFW configured, and all other rows with an id always
        // link.
        boolean renderLink = false;

        // only render link if assigned profile is still available
        if (policy.getManagedObjectId() != null) {
            if (isAfwPolicyType(policy)) {
                if (CustomerUtils.isAfwConfigured(customer)) {
                    renderLink = true;
                }
            } else {
                renderLink = true;
            }
        }

        return renderLink;
    }

    /**
     * Helper Function to determine if AssignedProfileContainer is of type AfwPolicy
     *
     * @param policy
     * @return
     */
    protected boolean isAfwPolicyType(final AssignedProfileContainer policy) {
        // Covers both AFW profile types; a row with a null type counts as not AFW.
        return AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(policy.getType()) || AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(policy.getType());
    }

    /**
     * Determines whether the confirm button for the policy assignment dialog should be available <br/>
     */
    public boolean isConfirmButtonForPolicyAssignmentAvailable() {
        if(policySelectionType == null) {
            return false;
        }
        else {
            // The type string must match a constant name or valueOf throws. DEVICE_CONFIGURATION
            // never passes here, even when device policies are listed.
            AndroidProfileType selectedPolicyType = AndroidProfileType.valueOf(policySelectionType);

            // The confirm button is offered only for the smSec, Dalvavio container and AFW types,
            // and only when the list for that type is not empty.
            return (CollectionUtils.isNotEmpty(selectableSmsecPolicies) && selectedPolicyType.equals(AndroidProfileType.SMSEC_CONFIGURATION))
                    || (CollectionUtils.isNotEmpty(selectableContainerPolicies) && selectedPolicyType.equals(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION))
                    || (CollectionUtils.isNotEmpty(selectableAfwPolicies) && isAfwPolicySelection());
        }
    }


    /**
     * Calculates if all policy selection lists are empty <br/>
     *
     * @return flag
     */
    public boolean arePolicySelectionListsEmpty()
    {
        // && binds tighter than ||, so this is true when there are no type entries, or when all
        // four lists are empty; for example an empty types list with a non-empty AFW list still
        // gives true.
        return CollectionUtils.isEmpty(selectablePolicyTypes)
                || CollectionUtils.isEmpty(selectableAfwPolicies) && CollectionUtils.isEmpty(selectableContainerPolicies) && CollectionUtils.isEmpty(selectableDevicePolicies) && CollectionUtils.isEmpty(selectableSmsecPolicies);
    }

    /**
     * 
     * getTemCurrentDataUsageOfPlan()
     * 
     * @return String for the progress bar
     */
    @Override
    public String getTemCurrentDataUsageOfPlan() {
    	// The status percent is the only message parameter; for example 40 gives the progress bar
    	// text with "40" filled in.
    	String[] messageParams = { String.valueOf(getTemStatusPercent()) };
    	return getFacesContextService().getLocalizedMessage("inv_devices_telecomExpenseManagementDialog_status_progressbar", messageParams);
    }

    /**
     * Determines whether scripts for the enroll dalvavio container only on android method can be executed <br/>
     */
    public String showEnrollDalvavioContainerOnlyDialog(){
        String result = "";

        // Returns the client-side script that opens the enrollment select dialog when container
        // profiles exist, and an empty string otherwise, so the page runs nothing.
        List<AndroidProfile> tmpProfiles = androidProfileService.listByType(Arrays.asList(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION));

        if(CollectionUtils.isNotEmpty(tmpProfiles)) {
            result = "PF('confirmEnrollmentSelectDialogWidgetVar').show();";
        }

        return result;
    }

    /**
	 * @return always false for android devices
	 */
    @Override
    public boolean checkDisplayKbaInformationForAdmin() {
		return false;
	}

    public List<SelectItem> getSelectableAfwPolicies() {
        return selectableAfwPolicies;
    }

    public void setSelectableAfwPolicies(List<SelectItem> selectableAfwPolicies) {
        this.selectableAfwPolicies = selectableAfwPolicies;
    }

    public String getAfwPolicySelectedItem() {
        return afwPolicySelectedItem;
    }

    public void setAfwPolicySelectedItem(String afwPolicySelectedItem) {
        this.afwPolicySelectedItem = afwPolicySelectedItem;
    }

    public boolean isDeviceManagementMode() {
        return deviceManagementMode;
    }

    public void setDeviceManagementMode(boolean deviceManagementMode) {
        this.deviceManagementMode = deviceManagementMode;
    }

    public boolean isEnterpriseManagementMode() {
        return enterpriseManagementMode;
    }

    public void setEnterpriseManagementMode(boolean enterpriseManagementMode) {
        this.enterpriseManagementMode = enterpriseManagementMode;
    }

    public boolean isAfwAvailable() {
        return afwAvailable;
    }

    public void setAfwAvailable(boolean afwAvailable) {
        this.afwAvailable = afwAvailable;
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

    @Override
    public FacesContextService getFacesContextService() {
        // Exposes the injected service through the interface, which getTemCurrentDataUsageOfPlan
        // uses to localize the progress bar text.
        return this.facesContextService;
    }
}

/*
 * Builds the export form of one device: fromEntity copies the device's scalar state into a new
 * instance, resolves two references held as properties (the central device group id on the device
 * and a UUID on its user), then fills each child list through a static helper that converts one
 * element at a time with the matching JSON type's fromEntity. The helpers share no state besides
 * the target object. The only value passed between them is the boolean returned by
 * addDevicePoperties, so that helper must run before addAssignedObjects. An unresolvable reference
 * or a failed decryption throws, so no partly filled object is ever returned.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Mutable holder with paired getters and setters; every field is an object or wrapper type, so any
 * field can hold null.
 */
public class CentralExportDeviceJSON {
    /**
     * Copied straight from the source device's id; unlike centralDeviceGroupId it is never parsed
     * or checked.
     */
    private Long sourceDeviceId;
    /**
     * Read from the user's CentralExportMigrationFlag property; stays null when the device has no
     * user.
     */
    private String userUUID;
    /**
     * Parsed from the device property central.devicegroupid; fromEntity never leaves it null,
     * because a missing or non-digit value throws instead.
     */
    private Long centralDeviceGroupId;
    private String name;
    private String description;
    private String phonenumber;
    private String email;
    private Date lastSeenDate;
    private Date lastNativeSyncDate;
    private Date lastAppSyncDate;
    private ManagedState managedState;
    private Boolean compliant;
    private EASState easState;
    private ContainerState containerState;
    private Boolean containerActive;
    private DeviceOwner deviceOwner;
    private NACState nacState;
    private SSPState sspState;
    private ComplianceViolationSeverity complianceViolationSeverity;
    private String modelName;
    private ManagementType managementType;
    /**
     * Nested exports built by their own fromEntity from device.getOs() and device.getScanResult().
     */
    private CentralExportOsJSON os;
    private CentralExportScanResultJSON scanResult;
    /**
     * Device properties without the group id and migration.capable keys, with a non-empty password
     * value replaced by its decrypted text.
     */
    private List<CentralExportDevicePropertyJSON> deviceProperties;
    private List<CentralExportInstalledAppJSON> installedApps;
    private List<CentralExportInstalledCertificateJSON> installedCertificates;
    private List<CentralExportComplianceViolationJSON> complianceViolations;
    private List<CentralExportInstalledProfileJSON> installedProfiles;
    /**
     * Filled last, because every entry is built with the flag that records whether a password was
     * decrypted.
     */
    private List<CentralExportAssignedObjectJSON> assignedObjects;

    /**
     * customer is passed to the exceptions and to the violation and assigned-object conversions,
     * taskBundlesForViolationActions goes unchanged to every violation, and customerKey is used
     * for the password property and the installed profiles. Throws DecryptionException when either
     * decryption fails and CentralExportUnresolvedReferenceException when the group id or user
     * UUID cannot be resolved.
     */
    public static CentralExportDeviceJSON fromEntity(Customer customer, Device device,
            List<TaskBundle> taskBundlesForViolationActions, byte[] customerKey)
            throws DecryptionException {
        CentralExportDeviceJSON deviceJSON = new CentralExportDeviceJSON();

        // Scalar fields are copied exactly as the device returns them, with no null checks or
        // defaults.
        deviceJSON.setSourceDeviceId(device.getDeviceId());
        deviceJSON.setName(device.getName());
        deviceJSON.setDescription(device.getDescription());
        deviceJSON.setPhonenumber(device.getPhonenumber());
        deviceJSON.setEmail(device.getEmail());
        deviceJSON.setLastSeenDate(device.getLastSeenDate());
        deviceJSON.setLastNativeSyncDate(device.getLastNativeSyncDate());
        deviceJSON.setLastAppSyncDate(device.getLastAppSyncDate());
        deviceJSON.setManagedState(device.getManagedState());
        deviceJSON.setCompliant(device.getCompliant());
        deviceJSON.setEasState(device.getEasState());
        deviceJSON.setContainerState(device.getContainerState());
        deviceJSON.setContainerActive(device.getContainerActive());
        deviceJSON.setDeviceOwner(device.getDeviceOwner());
        deviceJSON.setNacState(device.getNacState());
        deviceJSON.setSspState(device.getSspState());
        deviceJSON.setComplianceViolationSeverity(device.getComplianceViolationSeverity());
        deviceJSON.setModelName(device.getModelName());
        deviceJSON.setManagementType(device.getManagementType());
        // NumberUtils.isDigits is false for null, empty, signed or decimal text, so "42" becomes
        // 42L while null, "-5" or "4.0" fall to the else branch.
        String centralDeviceGroupId = device.getPropertyValue("central.devicegroupid");
        if (NumberUtils.isDigits(centralDeviceGroupId)) {
            // isDigits does not bound the length, so a digit string above Long.MAX_VALUE passes
            // the check and Long.valueOf throws NumberFormatException.
            deviceJSON.setCentralDeviceGroupId(Long.valueOf(centralDeviceGroupId));
        } else {
            // The raw value, which may be null, goes into the exception together with the customer
            // and device.
            throw new CentralExportUnresolvedReferenceException(customer, device, "Central device group id not found for device", centralDeviceGroupId);
        }
        // A device without a user leaves userUUID null; only an assigned user must carry the UUID.
        if (device.getUser() != null) {
            String userUUID = device.getUser().getPropertyValue("CentralExportMigrationFlag");
            // StringUtils.isEmpty treats null and a zero-length value alike, so both fail here,
            // while whitespace-only text passes.
            if (StringUtils.isEmpty(userUUID)) {
                // The exception carries the user's id, since there is no UUID to report.
                throw new CentralExportUnresolvedReferenceException(customer, device, "User UUID not set for user: ", String.valueOf(device.getUser().getId()));
            } else {
                deviceJSON.setUserUUID(userUUID);
            }
        }

        // Must run before addAssignedObjects: its result records whether a password was decrypted
        // and is handed to every assigned-object conversion below.
        boolean updatePolicies = addDevicePoperties(deviceJSON, device, customerKey);
        deviceJSON.setOs(CentralExportOsJSON.fromEntity(device.getOs()));
        deviceJSON.setScanResult(CentralExportScanResultJSON.fromEntity(device.getScanResult()));

        addInstalledApps(deviceJSON, device);

        addInstalledCertificates(deviceJSON, device);

        // Every violation receives the same task bundle list; it is not filtered per violation
        // here.
        addComlianceViolations(customer, deviceJSON, device, taskBundlesForViolationActions);

        // Profiles need customerKey too, so a DecryptionException here stops the export after the
        // earlier lists are already set, and fromEntity then returns nothing.
        addInstalledProfiles(deviceJSON, device, customerKey);

        // Runs last so that the updatePolicies flag from the properties is already final.
        addAssignedObjects(customer, deviceJSON, device, updatePolicies);

        return deviceJSON;
    }

    /**
     * Converts each installed profile in the collection's iteration order; an empty collection
     * yields an empty list, not null, and a DecryptionException from any single profile ends the
     * loop.
     */
    static void addInstalledProfiles(CentralExportDeviceJSON deviceJSON, Device device, byte[] customerKey) throws DecryptionException {
        List<CentralExportInstalledProfileJSON> installedProfileJSONs = new ArrayList<>();
        for (InstalledProfile installedProfile : device.getInstalledProfiles()) {
            CentralExportInstalledProfileJSON installedProfileJSON = CentralExportInstalledProfileJSON.fromEntity(installedProfile, customerKey);
            installedProfileJSONs.add(installedProfileJSON);
        }
        deviceJSON.setInstalledProfiles(installedProfileJSONs);
    }

    /**
     * Builds one entry per device violation, forwarding the customer and the shared task bundle
     * list; the new list replaces any list already on deviceJSON.
     */
    static void addComlianceViolations(Customer customer, CentralExportDeviceJSON deviceJSON, Device device, List<TaskBundle> taskBundlesForViolationActions) {
        List<CentralExportComplianceViolationJSON> complianceViolationJSONs = new ArrayList<>();
        for (ComplianceViolation complianceViolation : device.getComplianceViolations()) {
            CentralExportComplianceViolationJSON complianceViolationJSON = CentralExportComplianceViolationJSON.fromEntity(customer, complianceViolation, taskBundlesForViolationActions);
            complianceViolationJSONs.add(complianceViolationJSON);
        }
        deviceJSON.setComplianceViolations(complianceViolationJSONs);
    }

    /**
     * One entry per installed certificate, converted without any key; an empty collection gives an
     * empty list.
     */
    static void addInstalledCertificates(CentralExportDeviceJSON deviceJSON, Device device) {
        List<CentralExportInstalledCertificateJSON> certificateJSONs = new ArrayList<>();
        for (InstalledCertificate installedCertificate : device.getInstalledCertificates()) {
            CentralExportInstalledCertificateJSON certificateJSON = CentralExportInstalledCertificateJSON.fromEntity(installedCertificate);
            certificateJSONs.add(certificateJSON);
        }
        deviceJSON.setInstalledCertificates(certificateJSONs);
    }

    /**
     * One entry per installed app in iteration order; an empty collection gives an empty list.
     */
    static void addInstalledApps(CentralExportDeviceJSON deviceJSON, Device device) {
        List<CentralExportInstalledAppJSON> installedAppJSONs = new ArrayList<>();
        for (InstalledApp installedApp : device.getInstalledApps()) {
            CentralExportInstalledAppJSON installedAppJSON = CentralExportInstalledAppJSON.fromEntity(installedApp);
            installedAppJSONs.add(installedAppJSON);
        }
        deviceJSON.setInstalledApps(installedAppJSONs);
    }

    /**
     * Turns every device property into a key, value and type entry, except central.devicegroupid,
     * which fromEntity exports as its own field, and migration.capable. Returns true only when a
     * non-empty password property was decrypted. Output order follows the property map's iteration
     * order. Example: the group id, migration.capable, one plain key and a stored password give
     * two entries and return true; without the password, or with it empty, the result is false.
     */
    static boolean addDevicePoperties(CentralExportDeviceJSON deviceJSON, Device device, byte[] customerKey) throws DecryptionException {
        boolean updatePolicies = false;
        List<CentralExportDevicePropertyJSON> centralExportPropertyJSONs = new ArrayList<>();
        for (Map.Entry<String, DeviceProperty> propEntry : device.getDeviceProperties().entrySet()) {

            // The group id is already exported as centralDeviceGroupId, and migration.capable is
            // left out of the export entirely.
            if ("central.devicegroupid".equals(propEntry.getKey()) || "migration.capable".equals(propEntry.getKey())) {
                continue;
            }

            // By default the stored value is kept unchanged, including null.
            String value = propEntry.getValue().getValue();

            // Only the password property is transformed; a null or empty stored value is copied as
            // is and leaves updatePolicies false.
            if ("SME MCM password".equals(propEntry.getKey()) && StringUtils.isNotEmpty(propEntry.getValue().getValue())) {
                // AES.decodeAndDecrypt uses the customer key and returns bytes, which are read as
                // UTF-8 and replace the stored value in the entry.
                value = new String(AES.decodeAndDecrypt(propEntry.getValue().getValue(), customerKey), StandardCharsets.UTF_8);
                // Once set, the flag is never cleared within the loop.
                updatePolicies = true;
            }

            // The type is copied unchanged even when the value was decrypted.
            DevicePropertyType type = propEntry.getValue().getType();
            CentralExportDevicePropertyJSON propertyJSON = new CentralExportDevicePropertyJSON(propEntry.getKey(), value, type);

            centralExportPropertyJSONs.add(propertyJSON);
        }
        // Assigned only after the loop, so a DecryptionException leaves deviceProperties unset on
        // this object.
        deviceJSON.setDeviceProperties(centralExportPropertyJSONs);
        return updatePolicies;
    }

    /**
     * Converts each assignment with the shared customer and the updatePolicies flag; the flag has
     * the same value for every entry on this device.
     */
    static void addAssignedObjects(Customer customer, CentralExportDeviceJSON deviceJSON, Device device, boolean updatePolicies) {
        List<CentralExportAssignedObjectJSON> assignedObjectJSONs = new ArrayList<>();
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            CentralExportAssignedObjectJSON assignedObjectJSON = CentralExportAssignedObjectJSON.fromEntity(customer, assignedObject, updatePolicies);
            assignedObjectJSONs.add(assignedObjectJSON);
        }
        deviceJSON.setAssignedObjects(assignedObjectJSONs);
    }

    public String getUserUUID() {
        return userUUID;
    }

    /**
     * fromEntity calls this only after the value has passed the emptiness check.
     */
    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public CentralExportOsJSON getOs() {
        return os;
    }

    public void setOs(CentralExportOsJSON os) {
        this.os = os;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getLastSeenDate() {
        return lastSeenDate;
    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    public Date getLastNativeSyncDate() {
        return lastNativeSyncDate;
    }

    public void setLastNativeSyncDate(Date lastNativeSyncDate) {
        this.lastNativeSyncDate = lastNativeSyncDate;
    }

    public Date getLastAppSyncDate() {
        return lastAppSyncDate;
    }

    public void setLastAppSyncDate(Date lastAppSyncDate) {
        this.lastAppSyncDate = lastAppSyncDate;
    }

    public ManagedState getManagedState() {
        return managedState;
    }

    public void setManagedState(ManagedState managedState) {
        this.managedState = managedState;
    }

    public Boolean getCompliant() {
        return compliant;
    }

    public void setCompliant(Boolean compliant) {
        this.compliant = compliant;
    }

    public EASState getEasState() {
        return easState;
    }

    public void setEasState(EASState easState) {
        this.easState = easState;
    }

    public ContainerState getContainerState() {
        return containerState;
    }

    public void setContainerState(ContainerState containerState) {
        this.containerState = containerState;
    }

    public Boolean getContainerActive() {
        return containerActive;
    }

    public void setContainerActive(Boolean containerActive) {
        this.containerActive = containerActive;
    }

    public DeviceOwner getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(DeviceOwner deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public NACState getNacState() {
        return nacState;
    }

    public void setNacState(NACState nacState) {
        this.nacState = nacState;
    }

    public SSPState getSspState() {
        return sspState;
    }

    public void setSspState(SSPState sspState) {
        this.sspState = sspState;
    }

    public ComplianceViolationSeverity getComplianceViolationSeverity() {
        return complianceViolationSeverity;
    }

    public void setComplianceViolationSeverity(ComplianceViolationSeverity complianceViolationSeverity) {
        this.complianceViolationSeverity = complianceViolationSeverity;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public List<CentralExportDevicePropertyJSON> getDeviceProperties() {
        return deviceProperties;
    }

    /**
     * Stores the list reference as given; addDevicePoperties passes a freshly built list each
     * time.
     */
    public void setDeviceProperties(List<CentralExportDevicePropertyJSON> deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    public List<CentralExportInstalledAppJSON> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<CentralExportInstalledAppJSON> installedApps) {
        this.installedApps = installedApps;
    }

    public List<CentralExportInstalledCertificateJSON> getInstalledCertificates() {
        return installedCertificates;
    }

    public void setInstalledCertificates(List<CentralExportInstalledCertificateJSON> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public List<CentralExportComplianceViolationJSON> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(List<CentralExportComplianceViolationJSON> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    public List<CentralExportInstalledProfileJSON> getInstalledProfiles() {
        return installedProfiles;
    }

    public void setInstalledProfiles(List<CentralExportInstalledProfileJSON> installedProfiles) {
        this.installedProfiles = installedProfiles;
    }

    public List<CentralExportAssignedObjectJSON> getAssignedObjects() {
        return assignedObjects;
    }

    public void setAssignedObjects(List<CentralExportAssignedObjectJSON> assignedObjects) {
        this.assignedObjects = assignedObjects;
    }

    /**
     * Holds the value parsed by fromEntity; isDigits is the only check on it, so it is never
     * negative.
     */
    public Long getCentralDeviceGroupId() {
        return centralDeviceGroupId;
    }

    public void setCentralDeviceGroupId(Long centralDeviceGroupId) {
        this.centralDeviceGroupId = centralDeviceGroupId;
    }

    public ManagementType getManagementType() {
        return managementType;
    }

    public void setManagementType(ManagementType managementType) {
        this.managementType = managementType;
    }

    public CentralExportScanResultJSON getScanResult() {
        return scanResult;
    }

    public void setScanResult(CentralExportScanResultJSON scanResult) {
        this.scanResult = scanResult;
    }

    public Long getSourceDeviceId() {
        return sourceDeviceId;
    }

    public void setSourceDeviceId(Long sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }
}

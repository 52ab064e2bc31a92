/*
 * Converts an Apple DEP profile into an export entry that refers to its device group and task
 * bundle by the UUIDs those objects carry in the same export, not by database ids. fromEntity
 * copies the plain fields, gives the entry a new random UUID and lists the serial numbers of the
 * assigned DEP devices. It then resolves the two references by scanning the lists already held in
 * the CentralExportJSON. Because of that lookup, device groups and task bundles have to be placed
 * into the export before any DEP profile is converted, or resolution throws
 * CentralExportUnresolvedReferenceException.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class CenralExportDepProfileJSON {

    /**
     * UUID of this entry inside the export, drawn at random on each call to fromEntity, so the
     * same profile gets a different value on every run.
     */
    private String uuid;

    /**
     * Holds the entity's profileId, which is separate from the profileUUID string in the next
     * field.
     */
    private Long sourceId;

    private String profileUUID;

    private String profileName;

    private String description;

    private String deviceGroupUuid;

    private String taskBundleUuid;

    /**
     * Raw JSON text copied unchanged from the entity's getJson().
     */
    private String json;

    private boolean userAuthentication;

    private boolean installClientAfterEnrollment;

    private OsPlatform platform;

    /**
     * Serial numbers read from the id of each assigned DEP device, in stream order; a profile with
     * no DEP devices yields an empty list.
     */
    private List<String> assignedDevices;

    public static CenralExportDepProfileJSON fromEntity(final CentralExportJSON json, AppleDepProfile entity) {
        CenralExportDepProfileJSON profileJSON = new CenralExportDepProfileJSON();
        profileJSON.setSourceId(entity.getProfileId());
        profileJSON.setDescription(entity.getDescription());
        profileJSON.setInstallClientAfterEnrollment(entity.isInstallClientAfterEnrollment());
        profileJSON.setJson(entity.getJson());
        profileJSON.setPlatform(entity.getPlatform());
        profileJSON.setProfileName(entity.getProfileName());
        profileJSON.setUserAuthentication(entity.isUserAuthentication());
        profileJSON.setProfileUUID(entity.getProfileUUID());
        profileJSON.setUuid(UUID.randomUUID().toString());
        List<String> assignedDevices = entity.getDepDevices().stream().map(d -> d.getId().getSerialNumber()).collect(
                Collectors.toList());
        profileJSON.setAssignedDevices(assignedDevices);
        // deviceGroupUuid
        profileJSON.setDeviceGroupUuid(resolveDeviceGroupUuid(json, entity));
        // taskBundle
        profileJSON.setTaskBundleUuid(resolveTaskBundleUuid(json, entity));
        return profileJSON;
    }

    /**
     * Returns null when the profile has no task bundle. Otherwise it returns the UUID of the first
     * exported task bundle whose sourceId equals the bundle's managed object id. For example, id
     * 42 matches an entry with sourceId 42 and returns that entry's UUID, and when no entry has 42
     * the method throws with "42" as the unresolved reference.
     */
    static String resolveTaskBundleUuid(CentralExportJSON json, AppleDepProfile entity) {
        if (entity.getTaskBundle() != null) {
            Long taskBundleId = entity.getTaskBundle().getManagedObjectId();
            final Optional<String> taskBundleUuid = json.getTaskBundles()
                    .stream()
                    .filter(tb -> tb.getSourceId().equals(taskBundleId))
                    .map(CentralExportManagedObjectJSON::getUuid)
                    .findFirst();
            if (taskBundleUuid.isPresent()) {
                return taskBundleUuid.get();
            } else {
                throw new CentralExportUnresolvedReferenceException(entity.getCustomer(), entity,
                        "Can't resolve taskbundle for DEP profile", String.valueOf(taskBundleId));
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike the task bundle, the device group has no null branch, so the profile is expected to
     * have one. When no exported group has a matching sourceId, the export fails and the exception
     * carries the group id.
     */
    static String resolveDeviceGroupUuid(CentralExportJSON json, AppleDepProfile entity) {
        Long deviceGroupId = entity.getDeviceGroup().getDeviceGroupId();
        final Optional<String> deviceGroupUuidOpt = json.getDeviceGroups()
                .stream()
                .filter(dg -> dg.getSourceId().equals(deviceGroupId))
                .map(CentralExportDeviceGroupJSON::getUuid)
                .findFirst();
        if (deviceGroupUuidOpt.isPresent()) {
            return deviceGroupUuidOpt.get();
        } else {
            throw new CentralExportUnresolvedReferenceException(entity.getCustomer(), entity,
                    "Can't resolve device group for Apple DEP profile", String.valueOf(deviceGroupId));
        }
    }

    public String getProfileUUID() {
        return profileUUID;
    }

    public void setProfileUUID(String profileUUID) {
        this.profileUUID = profileUUID;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceGroupUuid() {
        return deviceGroupUuid;
    }

    public void setDeviceGroupUuid(String deviceGroupUuid) {
        this.deviceGroupUuid = deviceGroupUuid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(boolean userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public boolean isInstallClientAfterEnrollment() {
        return installClientAfterEnrollment;
    }

    public void setInstallClientAfterEnrollment(boolean installClientAfterEnrollment) {
        this.installClientAfterEnrollment = installClientAfterEnrollment;
    }

    public String getTaskBundleUuid() {
        return taskBundleUuid;
    }

    public void setTaskBundleUuid(String taskBundleUuid) {
        this.taskBundleUuid = taskBundleUuid;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public List<String> getAssignedDevices() {
        return assignedDevices;
    }

    public void setAssignedDevices(List<String> assignedDevices) {
        this.assignedDevices = assignedDevices;
    }

    /**
     * Leaves out description, the raw json text and both boolean flags; the profile name goes
     * through AdditionalStringUtils before it is printed.
     */
    @Override
    public String toString() {
        return "CenralExportDepProfileJSON [uuid=" + uuid + ", sourceId=" + sourceId + ", profileUUID=" + profileUUID
                + ", profileName=" + AdditionalStringUtils.obfuscate(profileName) + ", deviceGroupUuid=" + deviceGroupUuid
                + ", taskBundleUuid=" + taskBundleUuid + ", platform=" + platform + ", assignedDevices="
                + assignedDevices + "]";
    }

}

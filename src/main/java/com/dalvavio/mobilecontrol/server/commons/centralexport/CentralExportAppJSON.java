/*
 * Builds the export record for an App. The base fromEntity fills the shared managed-object fields
 * and the app fields are copied. For file-backed app types, the first attached MdmFile supplies
 * the checksum, file suffix, MIME type and size. Recommended device groups are linked in a second
 * step, updateAssignedRecommendedDeviceGroups. It finds the app's own record and each group's
 * record in the CentralExportJSON by sourceId and appends the group's uuid. So both the apps list
 * and the device group records, with their uuids, must exist before that step runs.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAppJSON extends CentralExportManagedObjectJSON {

    private String fileUrl;
    private AppType appType;
    private String identifier;
    private String category;
    private boolean managed;
    private Long fileSize;
    /**
     * fromEntity starts this as an empty list. updateAssignedRecommendedDeviceGroups then appends
     * to it directly.
     */
    private List<String> assignedRecommendedDeviceGroupUuids;

    public static CentralExportAppJSON fromEntity(App entity, CentralExportJSON centralExportJSON) {
	CentralExportAppJSON json = new CentralExportAppJSON();
	// Set first, so every record built here has a non-null list to append to.
	json.setAssignedRecommendedDeviceGroupUuids(new LinkedList<>());
	CentralExportManagedObjectJSON.fromEntity(entity, json, centralExportJSON);
	json.setAppType(entity.getAppType());
	json.setCategory(entity.getCategory());
	json.setFileUrl(entity.getFileUrl());
	json.setIdentifier(entity.getIdentifier());
	json.setManaged(entity.getManaged());
	// The managed object id is the key that updateAssignedRecommendedDeviceGroups later uses to
	// find this record.
	json.setSourceId(entity.getManagedObjectId());

	// File data is copied only for app types in APP_FILE_TYPES that have at least one MdmFile, and
	// only the first file from the iterator is used. Other apps leave checksum, suffix, MIME type
	// and file size unset.
	if (AppType.APP_FILE_TYPES.contains(entity.getAppType()) && entity.getMdmFiles() != null && entity.getMdmFiles().iterator().hasNext()) {
	    MdmFile file = entity.getMdmFiles().iterator().next();
	    json.setChecksum(file.getChecksum());
	    String mdmFileName = file.getFileName();
	    if (StringUtils.isNotEmpty(mdmFileName) && mdmFileName.contains(".")) {
		// Splits on a literal dot. "app.apk" gives two parts, so the suffix is "apk". "my.app.apk"
		// gives three parts, so the whole name becomes the suffix. "app." gives one part, because
		// split drops trailing empty strings, so the whole name is stored too. A name with no dot
		// leaves the suffix unset.
		String[] nameAndSuffix = mdmFileName.split("\\.");
		if (nameAndSuffix.length == 2) {
		    json.setMdmFileNameSuffix(nameAndSuffix[1]);
		} else {
		    json.setMdmFileNameSuffix(mdmFileName);
		}
	    }
	    json.setMdmFileMimeType(file.getMimeType());
	    json.setFileSize(file.getSize());
	}

	return json;
    }

    /**
     * Call this only after fromEntity has put the app's record into centralExportJSON.getApps()
     * and after the device groups are exported with uuids. If either lookup fails, that group is
     * skipped silently. A null group collection returns at once.
     */
    public static void updateAssignedRecommendedDeviceGroups(App entity, CentralExportJSON centralExportJSON) {
	if (entity.getAssignedRecommendedDeviceGroups() == null) {
	    return;
	}

	for (DeviceGroup deviceGroup : entity.getAssignedRecommendedDeviceGroups()) {
	    // Takes the uuid of the first device group record whose sourceId equals the group's id.
	    Optional<String> deviceGroupUuid = centralExportJSON.getDeviceGroups().stream().filter(c -> c.getSourceId().equals(deviceGroup.getId())).map(CentralExportDeviceGroupJSON::getUuid).findFirst();
	    // Finds the app's record by its managed object id, which is the value fromEntity stored as
	    // sourceId.
	    Optional<CentralExportAppJSON> appJsonToUpdate = centralExportJSON.getApps().stream().filter(c -> c.getSourceId().equals(entity.getManagedObjectId())).findFirst();
	    if (appJsonToUpdate.isPresent() && deviceGroupUuid.isPresent()) {
		// The list is not deduplicated, so a group that appears twice in the entity adds its uuid
		// twice.
		appJsonToUpdate.get().getAssignedRecommendedDeviceGroupUuids().add(deviceGroupUuid.get());
	    }
	}
    }

    public String getFileUrl() {
	return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
	this.fileUrl = fileUrl;
    }

    public AppType getAppType() {
	return appType;
    }

    public void setAppType(AppType appType) {
	this.appType = appType;
    }

    public String getIdentifier() {
	return identifier;
    }

    public void setIdentifier(String identifier) {
	this.identifier = identifier;
    }

    public String getCategory() {
	return category;
    }

    public void setCategory(String category) {
	this.category = category;
    }

    public boolean isManaged() {
	return managed;
    }

    public void setManaged(boolean managed) {
	this.managed = managed;
    }

    public List<String> getAssignedRecommendedDeviceGroupUuids() {
	return assignedRecommendedDeviceGroupUuids;
    }

    public void setAssignedRecommendedDeviceGroupUuids(List<String> assignedRecommendedDeviceGroupUuids) {
	this.assignedRecommendedDeviceGroupUuids = assignedRecommendedDeviceGroupUuids;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}

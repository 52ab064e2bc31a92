/*
 * Builds the export entry for an app and, in a separate pass, links it to recommended device
 * groups. fromEntity copies the common managed-object fields, the app attributes and sourceId, and
 * starts with an empty list of recommended group UUIDs. It adds checksum, file name, MIME type and
 * size only for app types in AppType.APP_FILE_TYPES that have at least one MdmFile.
 * updateAssignedRecommendedDeviceGroups must run after this app's entry and the device group
 * entries are in the export. It looks up both there by sourceId and appends the group UUIDs to the
 * stored app entry.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * Central export json entity for apps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAppJSON extends CentralExportManagedObjectJSON {

    private String fileUrl;
    private AppType appType;
    private String identifier;
    private String category;
    private boolean managed;
    private Long fileSize;
    /**
     * Holds export UUIDs of device groups, not database ids, and is filled only by
     * updateAssignedRecommendedDeviceGroups.
     */
    private List<String> assignedRecommendedDeviceGroupUuids;

    public static CentralExportAppJSON fromEntity(App app, CentralExportJSON exportJSON) {
        CentralExportAppJSON json = new CentralExportAppJSON();
        CentralExportManagedObjectJSON.fromEntity(app, json, exportJSON);
        // Starts as an empty LinkedList so the later pass can append to it without a null check.
        json.setAssignedRecommendedDeviceGroupUuids(new LinkedList<>());

        json.setAppType(app.getAppType());
        json.setCategory(app.getCategory());
        json.setFileUrl(app.getFileUrl());
        json.setIdentifier(app.getIdentifier());
        json.setManaged(app.getManaged());
        // The managed object id becomes sourceId, and the recommended-group pass finds this entry
        // again by that value.
        json.setSourceId(app.getManagedObjectId());

        // only app types backed by a binary file carry file details
        if (AppType.APP_FILE_TYPES.contains(app.getAppType()) && app.getMdmFiles() != null && app.getMdmFiles().iterator().hasNext()) {
            // Only the first file from the collection's iterator is exported. With several files,
            // which one is taken depends on the collection's order.
            MdmFile file = app.getMdmFiles().iterator().next();
            json.setChecksum(file.getChecksum());
            json.setMdmFileName(file.getFileName());
            json.setMdmFileMimeType(file.getMimeType());
            json.setFileSize(file.getSize());
        }

        return json;
    }

    /**
     * Does nothing when the app has no recommended-group collection. For each group, such as one
     * with id 12, it finds the device group entry whose sourceId equals 12 and the app entry whose
     * sourceId equals the app's managed object id, then appends that group's UUID. If either
     * lookup fails, it throws CentralExportUnresolvedReferenceException naming the group id, and
     * UUIDs already appended for earlier groups stay in the list.
     */
    public static void updateAssignedRecommendedDeviceGroups(App app, CentralExportJSON exportJSON) {
        if (app.getAssignedRecommendedDeviceGroups() != null) {
            for (DeviceGroup deviceGroup : app.getAssignedRecommendedDeviceGroups()) {
                Optional<String> deviceGroupUuid = exportJSON.getDeviceGroups().stream().filter(dg -> dg.getSourceId().equals(deviceGroup.getId()))
                        .map(CentralExportDeviceGroupJSON::getUuid)
                        .findFirst();
                Optional<CentralExportAppJSON> appJsonToUpdate = exportJSON.getApps().stream().filter(a -> a.getSourceId().equals(app.getManagedObjectId()))
                        .findFirst();
                if (appJsonToUpdate.isPresent() && deviceGroupUuid.isPresent()) {
                    // Appends to the entry held in the export rather than to a copy. Calling this
                    // twice for the same app therefore adds each UUID again.
                    appJsonToUpdate.get().getAssignedRecommendedDeviceGroupUuids().add(deviceGroupUuid.get());
                } else {
                    throw new CentralExportUnresolvedReferenceException(app.getCustomer(), app, "Can't resolve recommended device group for app",
                            String.valueOf(deviceGroup.getId()));
                }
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

    /**
     * Prints the app fields first, then appends the superclass string inside the same brackets.
     */
    @Override
    public String toString() {
        return "CentralExportAppJSON [appType=" + appType + ", identifier=" + identifier + ", fileSize=" + fileSize + ", assignedRecommendedDeviceGroupUuids="
                + assignedRecommendedDeviceGroupUuids + " " + super.toString() + "]";
    }
}

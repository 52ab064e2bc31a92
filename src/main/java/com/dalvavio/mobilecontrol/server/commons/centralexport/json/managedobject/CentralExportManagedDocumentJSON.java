/*
 * Builds the export object for a managed document, carrying the category, three DLP flags, file
 * metadata and the UUIDs of the device groups the document is assigned to. Group UUIDs are not
 * taken from the entity; they are looked up among the device groups already placed in exportJSON,
 * so those groups have to be exported before documents. A group that cannot be found aborts the
 * whole conversion with CentralExportUnresolvedReferenceException.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class CentralExportManagedDocumentJSON extends CentralExportManagedObjectJSON {

  private String category;
  /**
   * The DLP flags are boxed Booleans, so a null on the entity stays null rather than becoming
   * false.
   */
  private Boolean dlpTakeOffline;
  private Boolean dlpShare;
  private Boolean dlpCopyContent;
  /**
   * Holds export UUIDs, not entity ids, in the order the entity's assigned groups are iterated.
   */
  private List<String> assignedDeviceGroupUuids;
  private Long fileSize;


  public static CentralExportManagedDocumentJSON fromEntity(ManagedDocument managedDocument, CentralExportJSON exportJSON) {
    CentralExportManagedDocumentJSON json = new CentralExportManagedDocumentJSON();
    // The list is created first so the lookup loop can append to it, and so a document with no
    // assigned groups exports an empty list instead of null.
    json.setAssignedDeviceGroupUuids(new LinkedList<>());
    CentralExportManagedObjectJSON.fromEntity(managedDocument, json, exportJSON);
    json.setCategory(managedDocument.getCategory());
    json.setDlpCopyContent(managedDocument.getDlpCopyContent());
    json.setDlpShare(managedDocument.getDlpShare());
    json.setDlpTakeOffline(managedDocument.getDlpTakeOffline());
    // A document without an MdmFile is allowed; the checksum, file name, MIME type and size
    // setters are then skipped.
    if (managedDocument.getMdmFile() != null) {
      MdmFile file = managedDocument.getMdmFile();
      json.setChecksum(file.getChecksum());
      json.setMdmFileName(file.getFileName());
      json.setMdmFileMimeType(file.getMimeType());
      json.setFileSize(file.getSize());
    }
    if (managedDocument.getAssignedDeviceGroups() != null) {
      for (DeviceGroup deviceGroup : managedDocument.getAssignedDeviceGroups()) {
        // Matches the entity's group id against each exported group's sourceId and takes the first
        // hit. Example: a document has groups with ids 5 and 7, and exportJSON holds only sourceId
        // 5. The uuid for 5 is added, then id 7 finds nothing and the method throws.
        Optional<String> deviceGroupUuid = exportJSON.getDeviceGroups().stream().filter(dg -> dg.getSourceId().equals(deviceGroup.getId()))
                .map(CentralExportDeviceGroupJSON::getUuid).findFirst();

        if (deviceGroupUuid.isPresent()) {
          json.getAssignedDeviceGroupUuids().add(deviceGroupUuid.get());
        } else {
          throw new CentralExportUnresolvedReferenceException(managedDocument.getCustomer(), managedDocument,
                  "Can't resolve device group for managed document", String.valueOf(deviceGroup.getId()));
        }
      }
    }
    return json;
  }


  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public Boolean getDlpTakeOffline() {
    return dlpTakeOffline;
  }

  public void setDlpTakeOffline(Boolean dlpTakeOffline) {
    this.dlpTakeOffline = dlpTakeOffline;
  }

  public Boolean getDlpShare() {
    return dlpShare;
  }

  public void setDlpShare(Boolean dlpShare) {
    this.dlpShare = dlpShare;
  }

  public Boolean getDlpCopyContent() {
    return dlpCopyContent;
  }

  public void setDlpCopyContent(Boolean dlpCopyContent) {
    this.dlpCopyContent = dlpCopyContent;
  }

  public List<String> getAssignedDeviceGroupUuids() {
    return assignedDeviceGroupUuids;
  }

  public void setAssignedDeviceGroupUuids(List<String> assignedDeviceGroupUuids) {
    this.assignedDeviceGroupUuids = assignedDeviceGroupUuids;
  }

  public Long getFileSize() {
    return fileSize;
  }

  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }

  @Override
  public String toString() {
    return "CentralExportManagedDocumentJSON [assignedDeviceGroupUuids=" + assignedDeviceGroupUuids + ", fileSize=" + fileSize + " " + super.toString() + "]";
  }
}

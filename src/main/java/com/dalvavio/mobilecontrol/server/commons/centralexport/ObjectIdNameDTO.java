package com.dalvavio.mobilecontrol.server.commons.centralexport;

/**
 * DTO contains object ID and object name
 *
 */
public class ObjectIdNameDTO {
  private Long objectId;
  private String objectName;
  
  /**
   * Both values are stored as given and may be null; only appendSuperAdminSuffix changes the name
   * afterwards.
   */
  public ObjectIdNameDTO(Long objectId, String objectName) {
    this.objectId = objectId;
    this.objectName = objectName;
  }

  public Long getObjectId() {
    return objectId;
  }

  public String getObjectName() {
    return objectName;
  }
  
  /**
   * Appends a space and the super admin's name in parentheses to the existing object name.
   * 
   * @param superAdminName Name of the super admin to appended.
   */
  public void appendSuperAdminSuffix(String superAdminName) {
    // Mutates the name in place; for example "Devices" with "admin" becomes "Devices (admin)".
    // Calling it twice appends the suffix twice.
    objectName = new StringBuilder(objectName).append(" (").append(superAdminName).append(")").toString();
  }
}

/*
 * Describes one enrollment configuration inside an exported group configuration: its name,
 * description, ownership and platform, plus UUID strings that point at other exported entries. The
 * UUID fields are filled by the resolve methods of CentralExportSspGroupConfigurationJSON, which
 * look up the exported device group, task bundle and text templates.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspEnrollmentConfigurationJSON {

  /**
   * The fields are protected, so subclasses can read and assign them directly without going
   * through the setters.
   */
  protected String name;

  protected String description;

  protected DeviceOwner ownership;

  protected OsPlatform platform;

  /**
   * Holds the uuid of the exported device group entry, not the database id of the source device
   * group.
   */
  protected String deviceGroupUuid;

  protected String enrollmentPackageUuid;

  protected String termsOfUseUuid;

  protected String postInstallTextUuid;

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

  public DeviceOwner getOwnership() {
    return ownership;
  }

  public void setOwnership(DeviceOwner ownership) {
    this.ownership = ownership;
  }

  public OsPlatform getPlatform() {
    return platform;
  }

  public void setPlatform(OsPlatform platform) {
    this.platform = platform;
  }

  public String getDeviceGroupUuid() {
    return deviceGroupUuid;
  }

  public void setDeviceGroupUuid(String deviceGroupUuid) {
    this.deviceGroupUuid = deviceGroupUuid;
  }

  public String getEnrollmentPackageUuid() {
    return enrollmentPackageUuid;
  }

  public void setEnrollmentPackageUuid(String enrollmentPackageUuid) {
    this.enrollmentPackageUuid = enrollmentPackageUuid;
  }

  public String getTermsOfUseUuid() {
    return termsOfUseUuid;
  }

  public void setTermsOfUseUuid(String termsOfUseUuid) {
    this.termsOfUseUuid = termsOfUseUuid;
  }

  public String getPostInstallTextUuid() {
    return postInstallTextUuid;
  }

  public void setPostInstallTextUuid(String postInstallTextUuid) {
    this.postInstallTextUuid = postInstallTextUuid;
  }


  /**
   * Omits description and ownership. The class also overrides neither equals nor hashCode, so a
   * HashSet of these keeps every instance, even two with identical fields.
   */
  @Override
  public String toString() {
    return "CentralExportSspEnrollmentConfigurationJSON [name=" + name + ", platform=" + platform + ", deviceGroupUuid="
        + deviceGroupUuid + ", enrollmentPackageUuid=" + enrollmentPackageUuid + ", termsOfUseUuid=" + termsOfUseUuid
        + ", postInstallTextUuid=" + postInstallTextUuid + "]";
  }


}

/*
 * XML mapping for the attribute block of one device, which the attribute builder fills according
 * to the requested filter. Every element is optional, so a field the builder leaves unset stays
 * null and reads back as null. Boolean wrappers let a field stay null, separate from false, when
 * the builder does not set it for a platform.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import org.simpleframework.xml.Element;

public class Attributes {

  @Element(name = "register_status", required = false)
  private Boolean registerStatus;

  /**
   * Nested element holding compliance status, failure reason and remediation text as set by the
   * builder.
   */
  @Element(name = "compliance", required = false)
  private Compliance compliance;

  @Element(name = "disk_encryption_on", required = false)
  private Boolean diskEncryptionOn;

  @Element(name = "pin_lock_on", required = false)
  private Boolean pinLockOn;

  @Element(name = "jail_broken", required = false)
  private Boolean jailBroken;

  @Element(name = "manufacturer", required = false)
  private String manufacturer;

  @Element(name = "model", required = false)
  private String model;

  @Element(name = "imei", required = false)
  private String imei;

  @Element(name = "meid", required = false)
  private String meid;

  @Element(name = "udid", required = false)
  private String udid;

  @Element(name = "serial_number", required = false)
  private String serialNumber;

  @Element(name = "os_version", required = false)
  private String osVersion;

  @Element(name = "phone_number", required = false)
  private String phoneNumber;

  public Compliance getCompliance() {
    return compliance;
  }

  public void setCompliance(Compliance compliance) {
    this.compliance = compliance;
  }

  /**
   * Returns the wrapper, so callers that unbox it must handle null for platforms the builder
   * skips.
   */
  public Boolean isDiskEncryptionOn() {
    return diskEncryptionOn;
  }

  public void setDiskEncryptionOn(Boolean diskEncryptionOn) {
    this.diskEncryptionOn = diskEncryptionOn;
  }

  public Boolean isPinLockOn() {
    return pinLockOn;
  }

  public void setPinLockOn(Boolean pinLockOn) {
    this.pinLockOn = pinLockOn;
  }

  public Boolean isJailBroken() {
    return jailBroken;
  }

  public void setJailBroken(Boolean jailBroken) {
    this.jailBroken = jailBroken;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  /**
   * The builder sets an empty string rather than null when no IMEI property exists.
   */
  public String getImei() {
    return imei;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  /**
   * The builder sets this to an empty string when the device has a blank phone number.
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * The builder sets this to true only when the device's managed state is managed.
   */
  public Boolean getRegisterStatus() {
    return registerStatus;
  }

  public void setRegisterStatus(Boolean registerStatus) {
    this.registerStatus = registerStatus;
  }

  public String getMeid() {
    return meid;
  }

  public void setMeid(String meid) {
    this.meid = meid;
  }

  /**
   * Filled only for iOS and macOS devices, and null otherwise.
   */
  public String getUdid() {
    return udid;
  }

  public void setUdid(String udid) {
    this.udid = udid;
  }

}

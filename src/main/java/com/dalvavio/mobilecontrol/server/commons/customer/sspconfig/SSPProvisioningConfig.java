/*
 * Holds one named provisioning option: a display name, a priority, agreement and post-install text
 * flags, and, for each of five platforms, an enabled flag, a device group id and name, and
 * corporate and personal bundle or profile ids. Apart from getters and setters, the only logic is
 * identity and ordering, and both rest on priority alone. Two instances with the same priority are
 * equal and hash alike whatever their other fields hold, so a hash set or map keeps only one of
 * them. Sorting puts higher priorities first.
 */
package com.dalvavio.mobilecontrol.server.commons.customer.sspconfig;

import java.util.Objects;

/**
 * Describes settings for platform independent configure devices function
 */
public class SSPProvisioningConfig implements Comparable<SSPProvisioningConfig>{

  private String groupName;

  private String displayName;

  /**
   * Sole key for equals, hashCode and compareTo. A null value is allowed for equals and hashCode,
   * but compareTo needs it set on both sides.
   */
  private Integer priority;

  /**
   * Each platform block that follows has the same shape: an enabled flag, a device group id and
   * name, and a corporate and a personal id. This class keeps the flag and the ids independent, so
   * ids may be set while the flag is false.
   */
  private boolean androidEnabled;

  private Long androidDeviceGroupId;

  private String androidDeviceGroupName;

  private Long androidTaskBundleIdCorporate;

  private Long androidTaskBundleIdPersonal;

  /**
   * Free-form strings: nothing in this class checks or interprets their values.
   */
  private String afwEnforcementCorporate;
  private String afwEnforcementPersonal;

  private boolean iosEnabled;

  private Long iosDeviceGroupId;

  private String iosDeviceGroupName;

  private Long iosTaskBundleIdCorporate;

  private Long iosTaskBundleIdPersonal;

  private boolean macOsEnabled;

  private Long macOsDeviceGroupId;

  private String macOsDeviceGroupName;

  private Long macOsTaskBundleIdCorporate;

  private Long macOsTaskBundleIdPersonal;

  private boolean winPhoneEnabled;

  private Long winPhoneDeviceGroupId;

  private String winPhoneDeviceGroupName;

  /**
   * The winPhone block stores profile ids where the other platforms store task bundle ids, and its
   * getters and setters are named to match.
   */
  private Long winPhoneProfileIdCorporate;

  private Long winPhoneProfileIdPersonal;

  private boolean winDesktopEnabled;

  private Long winDesktopDeviceGroupId;

  private String winDesktopDeviceGroupName;

  private Long winDesktopTaskBundleIdCorporate;

  private Long winDesktopTaskBundleIdPersonal;

  private boolean enableAgreement;

  private boolean enablePostInstallText;

  /**
   * Objects.hashCode gives 0 for a null priority, which agrees with equals treating two null
   * priorities as equal.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(getPriority());
  }

  @Override
  public boolean equals(Object o) {
    // Null, or an object of any other class including a subclass, falls back to Object.equals,
    // which compares identity, so the result is false.
    if (o == null || !getClass().equals(o.getClass())) {
      return super.equals(o);
    } else {
      // A null priority on this side equals only another null priority.
      if( getPriority() == null && ((SSPProvisioningConfig)o).getPriority() != null){
        return false;
      } else if( getPriority() == null && ((SSPProvisioningConfig)o).getPriority() == null){
        return true;
      } else {
        // This priority is non-null here, so Integer.equals returns false when the other side is
        // null; for example, 3 against 3 gives true and 3 against null gives false.
        return getPriority().equals(((SSPProvisioningConfig)o).getPriority());
      }
    }
  }

  /**
   * The argument's priority is compared against this one, which reverses natural order so that
   * higher priorities sort first. With this at 10 and o at 5, 5.compareTo(10) is negative, so this
   * sorts before o. A null priority on either side throws NullPointerException. For non-null
   * priorities the result agrees with equals, since both look only at priority.
   */
  @Override
  public int compareTo(SSPProvisioningConfig o) {
    return o.getPriority().compareTo(this.getPriority());
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public Integer getPriority() {
    return priority;
  }

  /**
   * Because identity and ordering depend on priority, changing it while the object sits in a
   * hash-based or sorted collection leaves it stored under its old position.
   */
  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public Long getAndroidDeviceGroupId() {
    return androidDeviceGroupId;
  }

  public void setAndroidDeviceGroupId(Long androidDeviceGroupId) {
    this.androidDeviceGroupId = androidDeviceGroupId;
  }

  public boolean isAndroidEnabled() {
    return androidEnabled;
  }

  public void setAndroidEnabled(boolean androidEnabled) {
    this.androidEnabled = androidEnabled;
  }

  public Long getIosDeviceGroupId() {
    return iosDeviceGroupId;
  }

  public void setIosDeviceGroupId(Long iosDeviceGroupId) {
    this.iosDeviceGroupId = iosDeviceGroupId;
  }

  public boolean isIosEnabled() {
    return iosEnabled;
  }

  public void setIosEnabled(boolean iosEnabled) {
    this.iosEnabled = iosEnabled;
  }

  public Long getWinPhoneDeviceGroupId() {
    return winPhoneDeviceGroupId;
  }

  public void setWinPhoneDeviceGroupId(Long winPhoneDeviceGroupId) {
    this.winPhoneDeviceGroupId = winPhoneDeviceGroupId;
  }

  public boolean isWinPhoneEnabled() {
    return winPhoneEnabled;
  }

  public void setWinPhoneEnabled(boolean winPhoneEnabled) {
    this.winPhoneEnabled = winPhoneEnabled;
  }

  public String getAndroidDeviceGroupName() {
    return androidDeviceGroupName;
  }

  public void setAndroidDeviceGroupName(String androidDeviceGroupName) {
    this.androidDeviceGroupName = androidDeviceGroupName;
  }

  public String getIosDeviceGroupName() {
    return iosDeviceGroupName;
  }

  public void setIosDeviceGroupName(String iosDeviceGroupName) {
    this.iosDeviceGroupName = iosDeviceGroupName;
  }

  public String getWinPhoneDeviceGroupName() {
    return winPhoneDeviceGroupName;
  }

  public void setWinPhoneDeviceGroupName(String winPhoneDeviceGroupName) {
    this.winPhoneDeviceGroupName = winPhoneDeviceGroupName;
  }

  public boolean isEnableAgreement() {
    return enableAgreement;
  }

  /**
   * The parameter name differs, but the value is stored in enableAgreement and read back by
   * isEnableAgreement.
   */
  public void setEnableAgreement(boolean showAgreement) {
    this.enableAgreement = showAgreement;
  }

  public boolean isEnablePostInstallText() {
    return enablePostInstallText;
  }

  /**
   * The value is stored in enablePostInstallText, whatever the parameter is called.
   */
  public void setEnablePostInstallText(boolean showPostInstallText) {
    this.enablePostInstallText = showPostInstallText;
  }

  public Long getAndroidTaskBundleIdCorporate() {
    return androidTaskBundleIdCorporate;
  }

  public void setAndroidTaskBundleIdCorporate(Long androidTaskBundleIdCorporate) {
    this.androidTaskBundleIdCorporate = androidTaskBundleIdCorporate;
  }

  public Long getAndroidTaskBundleIdPersonal() {
    return androidTaskBundleIdPersonal;
  }

  public void setAndroidTaskBundleIdPersonal(Long androidTaskBundleIdPersonal) {
    this.androidTaskBundleIdPersonal = androidTaskBundleIdPersonal;
  }

  public Long getIosTaskBundleIdCorporate() {
    return iosTaskBundleIdCorporate;
  }

  public void setIosTaskBundleIdCorporate(Long iosTaskBundleIdCorporate) {
    this.iosTaskBundleIdCorporate = iosTaskBundleIdCorporate;
  }

  public Long getIosTaskBundleIdPersonal() {
    return iosTaskBundleIdPersonal;
  }

  public void setIosTaskBundleIdPersonal(Long iosTaskBundleIdPersonal) {
    this.iosTaskBundleIdPersonal = iosTaskBundleIdPersonal;
  }

  public Long getWinPhoneProfileIdCorporate() {
    return winPhoneProfileIdCorporate;
  }

  public void setWinPhoneProfileIdCorporate(Long winPhoneProfileIdCorporate) {
    this.winPhoneProfileIdCorporate = winPhoneProfileIdCorporate;
  }

  public Long getWinPhoneProfileIdPersonal() {
    return winPhoneProfileIdPersonal;
  }

  public void setWinPhoneProfileIdPersonal(Long winPhoneProfileIdPersonal) {
    this.winPhoneProfileIdPersonal = winPhoneProfileIdPersonal;
  }

  public boolean isWinDesktopEnabled() {
    return winDesktopEnabled;
  }

  public void setWinDesktopEnabled(boolean winDesktopEnabled) {
    this.winDesktopEnabled = winDesktopEnabled;
  }

  public Long getWinDesktopDeviceGroupId() {
    return winDesktopDeviceGroupId;
  }

  public void setWinDesktopDeviceGroupId(Long winDesktopDeviceGroupId) {
    this.winDesktopDeviceGroupId = winDesktopDeviceGroupId;
  }

  public String getWinDesktopDeviceGroupName() {
    return winDesktopDeviceGroupName;
  }

  public void setWinDesktopDeviceGroupName(String winDesktopDeviceGroupName) {
    this.winDesktopDeviceGroupName = winDesktopDeviceGroupName;
  }

  public Long getWinDesktopTaskBundleIdCorporate() {
    return winDesktopTaskBundleIdCorporate;
  }

  /**
   * The parameter says profile, but the value goes into the winDesktop task bundle field, unlike
   * the winPhone block, which really stores profile ids.
   */
  public void setWinDesktopTaskBundleIdCorporate(Long winDesktopProfileIdCorporate) {
    this.winDesktopTaskBundleIdCorporate = winDesktopProfileIdCorporate;
  }

  public Long getWinDesktopTaskBundleIdPersonal() {
    return winDesktopTaskBundleIdPersonal;
  }

  /**
   * As with the corporate setter, the value lands in winDesktopTaskBundleIdPersonal.
   */
  public void setWinDesktopTaskBundleIdPersonal(Long winDesktopProfileIdPersonal) {
    this.winDesktopTaskBundleIdPersonal = winDesktopProfileIdPersonal;
  }

  public String getAfwEnforcementCorporate() {
    return afwEnforcementCorporate;
  }

  public void setAfwEnforcementCorporate(String afwEnforcementCorporate) {
    this.afwEnforcementCorporate = afwEnforcementCorporate;
  }

  public String getAfwEnforcementPersonal() {
    return afwEnforcementPersonal;
  }

  public void setAfwEnforcementPersonal(String afwEnforcementPersonal) {
    this.afwEnforcementPersonal = afwEnforcementPersonal;
  }

  public boolean isMacOsEnabled() {
    return macOsEnabled;
  }

  public void setMacOsEnabled(boolean macOsEnabled) {
    this.macOsEnabled = macOsEnabled;
  }

  public Long getMacOsDeviceGroupId() {
    return macOsDeviceGroupId;
  }

  public void setMacOsDeviceGroupId(Long macOsDeviceGroupId) {
    this.macOsDeviceGroupId = macOsDeviceGroupId;
  }

  public String getMacOsDeviceGroupName() {
    return macOsDeviceGroupName;
  }

  public void setMacOsDeviceGroupName(String macOsDeviceGroupName) {
    this.macOsDeviceGroupName = macOsDeviceGroupName;
  }

  public Long getMacOsTaskBundleIdCorporate() {
    return macOsTaskBundleIdCorporate;
  }

  public void setMacOsTaskBundleIdCorporate(Long macOsTaskBundleIdCorporate) {
    this.macOsTaskBundleIdCorporate = macOsTaskBundleIdCorporate;
  }

  public Long getMacOsTaskBundleIdPersonal() {
    return macOsTaskBundleIdPersonal;
  }

  public void setMacOsTaskBundleIdPersonal(Long macOsTaskBundleIdPersonal) {
    this.macOsTaskBundleIdPersonal = macOsTaskBundleIdPersonal;
  }
}

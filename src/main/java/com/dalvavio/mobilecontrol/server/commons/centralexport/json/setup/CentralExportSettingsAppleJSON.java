/*
 * Carries the Apple part of the exported settings: device flags, the signing and push keystores
 * with their passwords, VPP token data, DEP account details and the list of exported DEP profiles.
 * It is a plain Jackson bean; apart from the accessors, its only code is toString, which prints a
 * short summary.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown properties are skipped on read, so JSON that holds extra Apple settings still loads into
 * this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSettingsAppleJSON {

  /**
   * Primitive booleans in this class read as false when the property is missing from the JSON.
   */
  private boolean activationLockBypassEnabled;

  private boolean synchronizeDeviceName;

  /**
   * The keystore and its password are carried as strings; this class neither encodes nor checks
   * them.
   */
  private String trustfulSigningKeystore;

  private String trustfulSigningKeystorePassword;

  /**
   * The expiry dates here are strings, while vppSTokenUploadDate is a Long, so each date field
   * keeps the form the exporter wrote.
   */
  private String trustfulSigningKeystoreExpiryDate;

  private String pushServerTopic;

  private String pushServerPKCS12Keystore;

  private String pushServerAppleId;

  private String pushServerPKCS12KeystorePassword;

  private String apnsExpiryDate;

  private boolean apnsRevoked;

  /**
   * A single string rather than a structured object, so this class does not parse its content.
   */
  private String airPlayConfiguration;

  private String vppSToken;

  private Long vppSTokenUploadDate;

  private String vppAppleId;

  private String vppCountry;

  /**
   * A string, not a boolean like vppAppAutoUpdate below.
   */
  private String vppAutoAssign;

  private boolean vppAppAutoUpdate;

  private boolean appleDepConfigured;

  private String appleDepAccountDetails;

  /**
   * Both default profile UUIDs are plain strings; nothing in this class checks that they match an
   * entry in appDepProfiles.
   */
  private String appleDepDefaultIosProfileUuid;

  private String appleDepDefaultMacosProfileUuid;

  /**
   * Starts as an empty list, so a fresh object never returns null here. The setter can still
   * replace it with null, and Jackson does so when the JSON holds an explicit null.
   */
  private List<CenralExportDepProfileJSON> appDepProfiles = new ArrayList<>();

  public boolean isActivationLockBypassEnabled() {
    return activationLockBypassEnabled;
  }

  public void setActivationLockBypassEnabled(boolean activationLockBypassEnabled) {
    this.activationLockBypassEnabled = activationLockBypassEnabled;
  }

  public boolean isSynchronizeDeviceName() {
    return synchronizeDeviceName;
  }

  public void setSynchronizeDeviceName(boolean synchronizeDeviceName) {
    this.synchronizeDeviceName = synchronizeDeviceName;
  }

  public String getTrustfulSigningKeystore() {
    return trustfulSigningKeystore;
  }

  public void setTrustfulSigningKeystore(String trustfulSigningKeystore) {
    this.trustfulSigningKeystore = trustfulSigningKeystore;
  }

  public String getTrustfulSigningKeystorePassword() {
    return trustfulSigningKeystorePassword;
  }

  public void setTrustfulSigningKeystorePassword(String trustfulSigningKeystorePassword) {
    this.trustfulSigningKeystorePassword = trustfulSigningKeystorePassword;
  }

  public String getTrustfulSigningKeystoreExpiryDate() {
    return trustfulSigningKeystoreExpiryDate;
  }

  public void setTrustfulSigningKeystoreExpiryDate(String trustfulSigningKeystoreExpiryDate) {
    this.trustfulSigningKeystoreExpiryDate = trustfulSigningKeystoreExpiryDate;
  }

  public String getPushServerTopic() {
    return pushServerTopic;
  }

  public void setPushServerTopic(String pushServerTopic) {
    this.pushServerTopic = pushServerTopic;
  }

  public String getPushServerPKCS12Keystore() {
    return pushServerPKCS12Keystore;
  }

  public void setPushServerPKCS12Keystore(String pushServerPKCS12Keystore) {
    this.pushServerPKCS12Keystore = pushServerPKCS12Keystore;
  }

  public String getPushServerAppleId() {
    return pushServerAppleId;
  }

  public void setPushServerAppleId(String pushServerAppleId) {
    this.pushServerAppleId = pushServerAppleId;
  }

  public String getPushServerPKCS12KeystorePassword() {
    return pushServerPKCS12KeystorePassword;
  }

  public void setPushServerPKCS12KeystorePassword(String pushServerPKCS12KeystorePassword) {
    this.pushServerPKCS12KeystorePassword = pushServerPKCS12KeystorePassword;
  }

  public String getApnsExpiryDate() {
    return apnsExpiryDate;
  }

  public void setApnsExpiryDate(String apnsExpiryDate) {
    this.apnsExpiryDate = apnsExpiryDate;
  }

  public String getVppSToken() {
    return vppSToken;
  }

  /**
   * Jackson takes the property name from the setter's name, so the parameter names sToken,
   * sTokenAppleId and sTokenCountry do not change the JSON keys, which stay vppSToken, vppAppleId
   * and vppCountry.
   */
  public void setVppSToken(String sToken) {
    this.vppSToken = sToken;
  }

  public String getVppAppleId() {
    return vppAppleId;
  }

  public void setVppAppleId(String sTokenAppleId) {
    this.vppAppleId = sTokenAppleId;
  }

  public String getVppCountry() {
    return vppCountry;
  }

  public void setVppCountry(String sTokenCountry) {
    this.vppCountry = sTokenCountry;
  }

  public String getVppAutoAssign() {
    return vppAutoAssign;
  }

  public void setVppAutoAssign(String vppAutoAssign) {
    this.vppAutoAssign = vppAutoAssign;
  }

  public boolean isVppAppAutoUpdate() {
    return vppAppAutoUpdate;
  }

  public void setVppAppAutoUpdate(boolean vppAppAutoUpdate) {
    this.vppAppAutoUpdate = vppAppAutoUpdate;
  }

  public String getAirPlayConfiguration() {
    return airPlayConfiguration;
  }

  public void setAirPlayConfiguration(String airPlayConfiguration) {
    this.airPlayConfiguration = airPlayConfiguration;
  }

  public Long getVppSTokenUploadDate() {
    return vppSTokenUploadDate;
  }

  /**
   * As with the other VPP setters, the key stays vppSTokenUploadDate whatever the parameter is
   * called.
   */
  public void setVppSTokenUploadDate(Long sTokenUploadDate) {
    this.vppSTokenUploadDate = sTokenUploadDate;
  }

  public boolean isApnsRevoked() {
    return apnsRevoked;
  }

  public void setApnsRevoked(boolean apnsRevoked) {
    this.apnsRevoked = apnsRevoked;
  }

  public String getAppleDepAccountDetails() {
    return appleDepAccountDetails;
  }

  public void setAppleDepAccountDetails(String appleDepAccountDetails) {
    this.appleDepAccountDetails = appleDepAccountDetails;
  }

  public List<CenralExportDepProfileJSON> getAppDepProfiles() {
    return appDepProfiles;
  }

  public void setAppDepProfiles(List<CenralExportDepProfileJSON> appDepProfiles) {
    this.appDepProfiles = appDepProfiles;
  }

  public String getAppleDepDefaultIosProfileUuid() {
    return appleDepDefaultIosProfileUuid;
  }

  public void setAppleDepDefaultIosProfileUuid(String appleDepDefaultIosProfileUuid) {
    this.appleDepDefaultIosProfileUuid = appleDepDefaultIosProfileUuid;
  }

  public String getAppleDepDefaultMacosProfileUuid() {
    return appleDepDefaultMacosProfileUuid;
  }

  public void setAppleDepDefaultMacosProfileUuid(String appleDepDefaultMacosProfileUuid) {
    this.appleDepDefaultMacosProfileUuid = appleDepDefaultMacosProfileUuid;
  }

  public boolean isAppleDepConfigured() {
    return appleDepConfigured;
  }

  public void setAppleDepConfigured(boolean appleDepConfigured) {
    this.appleDepConfigured = appleDepConfigured;
  }

  @Override
  public String toString() {
    // Prints only the push topic, the DEP flag, the two default profile UUIDs and the profile
    // list, and leaves the keystores, passwords and VPP token out. Each profile prints through its
    // own toString, which passes the profile name through AdditionalStringUtils.
    return "CentralExportSettingsAppleJSON [pushServerTopic=" + pushServerTopic + ", appleDepConfigured=" + appleDepConfigured + ", appleDepDefaultIosProfileUuid=" + appleDepDefaultIosProfileUuid + ", appleDepDefaultMacosProfileUuid=" + appleDepDefaultMacosProfileUuid + ", appDepProfiles=" + appDepProfiles + "]";
  }

}

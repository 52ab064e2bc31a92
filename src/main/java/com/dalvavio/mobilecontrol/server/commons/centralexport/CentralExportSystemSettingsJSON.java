/*
 * Holds system-wide settings as a plain bean that Jackson reads and writes through its getters and
 * setters. Each property maps to the JSON key that its accessor pair implies. No method does more
 * than store or return its field, so instances carry no behaviour and need no call order. The only
 * nested structures are the custom property list and the AirPlay configuration object. Because
 * unknown properties are ignored, a document with extra keys still deserializes, and a missing key
 * leaves its field at the Java default: false, 0, null, or the empty list.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestinationConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * Defines the system settings exported into a central customer export JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSystemSettingsJSON {

  /**
   * Primitive, so it reads false rather than null when the JSON omits the key; the other boolean
   * fields behave the same way.
   */
  private boolean smcClientConfigDisableUnenrollment;

  /**
   * Kept as free text rather than an enum, so any string, including null, passes through without a
   * check.
   */
  private String androidManagementMode;

  private boolean baiduPushEnabled;

  private boolean activationLockBypassEnabled;

  private boolean synchronizeDeviceName;

  /**
   * Primitive long that stays 0 when absent; no unit or range is enforced here, and the desktop
   * interval below behaves the same way.
   */
  private long windowsMobilePollInterval;

  private long windowsDesktopPollInterval;

  private String emailConfigLanguage;

  private String emailConfigOriginatorName;

  private String technicalContactFirstName;

  private String technicalContactLastName;

  private String technicalContactEmail;

  private String technicalContactPhoneNumber;

  private String technicalContactMobileNumber;

  private String technicalContactInfo;

  /**
   * Starts as an empty list, so an export without custom properties serializes as an empty array
   * instead of null; only a setter call with null makes it null.
   */
  private List<CentralExportPropertyJSON> customCustomerProperties = new LinkedList<>();


  /**
   * Stored as an opaque string; this class neither parses nor validates its content, and the same
   * holds for the Azure keystore field.
   */
  private String apnsKeystore;

  /**
   * Written out as a plain string next to the keystore it belongs to, with no transformation in
   * this class.
   */
  private String apnsPassword;

  /**
   * Nested object that Jackson maps through that type's own accessors; it stays null when the
   * source had none.
   */
  private IOSAirPlayDestinationConfiguration airplayConfiguration;

  private String knoxLicenseKey;

  /**
   * Stays 0 when the JSON omits it, so a zero here cannot be told apart from a missing value.
   */
  private long knoxNumberOfLicense;

  /**
   * Kept as a raw long with no conversion or check applied in this class.
   */
  private long knoxValidUntil;

  private String microsoftAzureApplicationId;

  private String microsoftAzureTenantId;

  private String microsoftAzureKeystore;

  private String microsoftAzureKeystorePassword;

  public boolean isSmcClientConfigDisableUnenrollment() {
    return smcClientConfigDisableUnenrollment;
  }

  /**
   * Jackson binds this setter to the key derived from the method name, not from the parameter
   * name.
   */
  public void setSmcClientConfigDisableUnenrollment( boolean smcClientConfigDisableUnerollment ) {
    smcClientConfigDisableUnenrollment = smcClientConfigDisableUnerollment;
  }

  public boolean isBaiduPushEnabled() {
    return baiduPushEnabled;
  }

  public void setBaiduPushEnabled( boolean baiduPushEnabled ) {
    this.baiduPushEnabled = baiduPushEnabled;
  }

  public String getAndroidManagementMode() {
    return androidManagementMode;
  }

  public void setAndroidManagementMode( String androidManagementMode ) {
    this.androidManagementMode = androidManagementMode;
  }

  public boolean isActivationLockBypassEnabled() {
    return activationLockBypassEnabled;
  }

  public void setActivationLockBypassEnabled( boolean activationLockBypassEnabled ) {
    this.activationLockBypassEnabled = activationLockBypassEnabled;
  }

  public boolean isSynchronizeDeviceName() {
    return synchronizeDeviceName;
  }

  public void setSynchronizeDeviceName( boolean synchronizeDeviceName ) {
    this.synchronizeDeviceName = synchronizeDeviceName;
  }

  public long getWindowsMobilePollInterval() {
    return windowsMobilePollInterval;
  }

  public void setWindowsMobilePollInterval( long windowsMobilePollInterval ) {
    this.windowsMobilePollInterval = windowsMobilePollInterval;
  }

  public long getWindowsDesktopPollInterval() {
    return windowsDesktopPollInterval;
  }

  public void setWindowsDesktopPollInterval( long windowsDesktopPollInterval ) {
    this.windowsDesktopPollInterval = windowsDesktopPollInterval;
  }

  public String getEmailConfigLanguage() {
    return emailConfigLanguage;
  }

  public void setEmailConfigLanguage( String emailConfigLanguage ) {
    this.emailConfigLanguage = emailConfigLanguage;
  }

  public String getEmailConfigOriginatorName() {
    return emailConfigOriginatorName;
  }

  public void setEmailConfigOriginatorName( String emailConfigOriginatorName ) {
    this.emailConfigOriginatorName = emailConfigOriginatorName;
  }

  public String getTechnicalContactFirstName() {
    return technicalContactFirstName;
  }

  public void setTechnicalContactFirstName( String technicalContactFirstName ) {
    this.technicalContactFirstName = technicalContactFirstName;
  }

  public String getTechnicalContactLastName() {
    return technicalContactLastName;
  }

  public void setTechnicalContactLastName( String technicalContactLastName ) {
    this.technicalContactLastName = technicalContactLastName;
  }

  public String getTechnicalContactEmail() {
    return technicalContactEmail;
  }

  public void setTechnicalContactEmail( String technicalContactEmail ) {
    this.technicalContactEmail = technicalContactEmail;
  }

  public String getTechnicalContactPhoneNumber() {
    return technicalContactPhoneNumber;
  }

  public void setTechnicalContactPhoneNumber( String technicalContactPhoneNumber ) {
    this.technicalContactPhoneNumber = technicalContactPhoneNumber;
  }

  public String getTechnicalContactMobileNumber() {
    return technicalContactMobileNumber;
  }

  public void setTechnicalContactMobileNumber( String technicalContactMobileNumber ) {
    this.technicalContactMobileNumber = technicalContactMobileNumber;
  }

  public String getTechnicalContactInfo() {
    return technicalContactInfo;
  }

  public void setTechnicalContactInfo( String technicalContactInfo ) {
    this.technicalContactInfo = technicalContactInfo;
  }

  /**
   * Returns the live list rather than a copy, so a caller that adds to it changes this object
   * directly.
   */
  public List<CentralExportPropertyJSON> getCustomCustomerProperties() {
    return customCustomerProperties;
  }

  /**
   * Replaces the list reference outright; passing null makes the getter return null afterwards.
   */
  public void setCustomCustomerProperties( List<CentralExportPropertyJSON> customCustomerProperties ) {
    this.customCustomerProperties = customCustomerProperties;
  }

  public String getApnsKeystore() {
    return apnsKeystore;
  }

  public void setApnsKeystore( String apnsKeystore ) {
    this.apnsKeystore = apnsKeystore;
  }

  public String getApnsPassword() {
    return apnsPassword;
  }

  public void setApnsPassword( String apnsPassword ) {
    this.apnsPassword = apnsPassword;
  }

  public IOSAirPlayDestinationConfiguration getAirplayConfiguration() {
    return airplayConfiguration;
  }

  public void setAirplayConfiguration( IOSAirPlayDestinationConfiguration airplayConfiguration ) {
    this.airplayConfiguration = airplayConfiguration;
  }

  public String getKnoxLicenseKey() {
    return knoxLicenseKey;
  }

  public void setKnoxLicenseKey( String knoxLicenseKey ) {
    this.knoxLicenseKey = knoxLicenseKey;
  }

  public long getKnoxNumberOfLicense() {
    return knoxNumberOfLicense;
  }

  public void setKnoxNumberOfLicense( long knoxNumberOfLicense ) {
    this.knoxNumberOfLicense = knoxNumberOfLicense;
  }

  public long getKnoxValidUntil() {
    return knoxValidUntil;
  }

  public void setKnoxValidUntil( long knoxValidUntil ) {
    this.knoxValidUntil = knoxValidUntil;
  }

  public String getMicrosoftAzureApplicationId() {
    return microsoftAzureApplicationId;
  }

  public void setMicrosoftAzureApplicationId( String microsoftAzureApplicationId ) {
    this.microsoftAzureApplicationId = microsoftAzureApplicationId;
  }

  public String getMicrosoftAzureTenantId() {
    return microsoftAzureTenantId;
  }

  public void setMicrosoftAzureTenantId( String microsoftAzureTenantId ) {
    this.microsoftAzureTenantId = microsoftAzureTenantId;
  }

  public String getMicrosoftAzureKeystore() {
    return microsoftAzureKeystore;
  }

  public void setMicrosoftAzureKeystore( String microsoftAzureKeystore ) {
    this.microsoftAzureKeystore = microsoftAzureKeystore;
  }

  /**
   * Set independently of the keystore above, so nothing here checks that both or neither are
   * present.
   */
  public String getMicrosoftAzureKeystorePassword() {
    return microsoftAzureKeystorePassword;
  }

  public void setMicrosoftAzureKeystorePassword( String microsoftAzureKeystorePassword ) {
    this.microsoftAzureKeystorePassword = microsoftAzureKeystorePassword;
  }
}

package com.dalvavio.mobilecontrol.server.commons.ldap;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

/**
 * Data holder class to keep LDAP lookup configurations.
 *
 */
public class LdapServerConfig {

  /**
   * The login name inside the ldap_search-filter will be replaced with this code.
   */
  public static final String SSP_LOGIN_USER_NAME_REPLACEMENT = "%_USER_%";

  private String displayName;
  private String primaryUrl;
  private String backupUrl;
  private String lookupSearchBase;
  private String lookupUser;
  private String lookupPassword;
  private String sspLoginGroup;

  private String alternativeGUID;

  private String alternativeLoginField;

  private String fieldUsername;
  private String fieldEmailAddress;
  private String fieldFirstName;
  private String fieldLastName;

  /**
   * A new config starts as Unknown. setType accepts null.
   */
  private LdapServerType type = LdapServerType.Unknown;

  public LdapServerConfig() {
  }

  /**
   * serverId and customerId are accepted but not stored.
   */
  LdapServerConfig(Integer serverId, Integer customerId, String displayName, String searchBase, String primaryUrl,
      String backupUrl, String lookupUser, String lookupPassword, LdapServerType ldapType) {
    this.lookupSearchBase = searchBase;
    this.displayName = displayName;
    this.primaryUrl = primaryUrl;
    this.backupUrl = backupUrl;
    this.lookupUser = lookupUser;
    this.lookupPassword = lookupPassword;
    this.type = ldapType;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getLookupSearchBase() {
    return lookupSearchBase;
  }

  public void setLookupSearchBase(String searchBase) {
    this.lookupSearchBase = searchBase;
  }

  public String getPrimaryUrl() {
    return primaryUrl;
  }

  public void setPrimaryUrl(String primaryUrl) {
    this.primaryUrl = primaryUrl;
  }

  public String getBackupUrl() {
    return backupUrl;
  }

  public void setBackupUrl(String backupUrl) {
    this.backupUrl = backupUrl;
  }

  public String getLookupUser() {
    return lookupUser;
  }

  public void setLookupUser(String lookupUser) {
    this.lookupUser = lookupUser;
  }

  public String getLookupPassword() {
    return lookupPassword;
  }

  public void setLookupPassword(String lookupPassword) {
    this.lookupPassword = lookupPassword;
  }

  public String getSspLoginGroup() {
    return sspLoginGroup;
  }

  public void setSspLoginGroup(String sspLoginGroup) {
    this.sspLoginGroup = sspLoginGroup;
  }

  /**
   * @return Field name of the GUID
   */
  public String getAlternativeGUID() {
    return alternativeGUID;
  }

  /**
   * @param fieldGuid Field name of the GUID
   */
  public void setAlternativeGUID(String fieldGuid) {
    this.alternativeGUID = fieldGuid;
  }

  /**
   * @return The alternative field to use for logins
   */
  public String getAlternativeLoginField() {
    return alternativeLoginField;
  }

  /**
   * @param alternativeLoginField The alternative field to use for logins
   */
  public void setAlternativeLoginField(String alternativeLoginField) {
    this.alternativeLoginField = alternativeLoginField;
  }

  /**
   * @return Type of LDAP server (i.e. active directory or other)
   */
  public LdapServerType getType() {
    return type;
  }

  /**
   * @param type One of the supported LDAP server types
   */
  public void setType(LdapServerType type) {
    this.type = type;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("Display name: " + AdditionalStringUtils.obfuscate(this.getDisplayName()));
    sb.append(", Ldap type: " + this.getType());

    return sb.toString();
  }

  /**
   * Checks if the LDAP config is correctly configured:
   * - a primary LDAP URL must exist
   * - a display name must exist
   * - a global search user/admin user must exist
   *
   * @return false if config is not complete, true otherwise
   */
  public boolean isCorrectlyConfigured() {
    return !(this.getPrimaryUrl() == null || this.getPrimaryUrl().length() <= 0 || this.getDisplayName() == null || this
        .getDisplayName().length() <= 0 || this.getLookupUser() == null || this.getLookupUser().length() <= 0);
  }

  /**
   * @return the fieldUsername
   */
  public String getFieldUsername() {
    return fieldUsername;
  }

  /**
   * @param fieldUsername the fieldUsername to set
   */
  public void setFieldUsername(String fieldUsername) {
    this.fieldUsername = fieldUsername;
  }

  /**
   * @return the fieldEmailAddress
   */
  public String getFieldEmailAddress() {
    return fieldEmailAddress;
  }

  /**
   * @param fieldEmailAdress the fieldEmailAddress to set
   */
  public void setFieldEmailAddress(String fieldEmailAdress) {
    this.fieldEmailAddress = fieldEmailAdress;
  }

  /**
   * @return the fieldFirstName
   */
  public String getFieldFirstName() {
    return fieldFirstName;
  }

  /**
   * @param fieldFirstName the fieldFirstName to set
   */
  public void setFieldFirstName(String fieldFirstName) {
    this.fieldFirstName = fieldFirstName;
  }

  /**
   * @return the fieldLastName
   */
  public String getFieldLastName() {
    return fieldLastName;
  }

  /**
   * @param fieldLastName the fieldLastName to set
   */
  public void setFieldLastName(String fieldLastName) {
    this.fieldLastName = fieldLastName;
  }

}

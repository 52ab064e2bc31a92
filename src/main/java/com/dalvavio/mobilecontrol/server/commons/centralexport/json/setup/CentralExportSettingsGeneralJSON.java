/*
 * Holds general export settings as a flat bean: an unenrollment flag, e-mail event configuration,
 * technical contact details and two privacy grants. Each value is only read and written through
 * its getter and setter, with no checks or derived values.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped when reading, so JSON carrying extra keys still deserializes
 * into this class instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSettingsGeneralJSON {

  /**
   * Primitive boolean, so it defaults to false when never set; Jackson pairs the is-prefixed
   * getter with its setter to form the property name smcAppDenyUserInitiatedUnenrollment.
   */
  private boolean smcAppDenyUserInitiatedUnenrollment;
  /**
   * Free-text String; the class does not check it against any list of languages.
   */
  private String emailConfigurationDefaultLanguage;
  private String emailConfigurationOriginator;
  private String emailConfigurationEventSeverity;
  /**
   * Recipients and times are each held in one String; any list structure inside them is neither
   * split nor checked by this class.
   */
  private String emailConfigurationEventMailRecipients;
  private String emailConfigurationEventMailTimes;
  /**
   * The six technical contact fields are independent free-text Strings; none is required, and all
   * start null.
   */
  private String technicalContactFirstName;
  private String technicalContactLastName;
  private String technicalContactEmail;
  private String technicalContactPhoneNumber;
  private String technicalContactMobileNumber;
  private String technicalContactInfo;
  /**
   * Both privacy grants are primitive booleans, so once read, a grant absent from the source and
   * an explicit false cannot be told apart.
   */
  private boolean privacyAdminLocateGranted;
  private boolean privacyAppVisibilityGranted;

  public boolean isSmcAppDenyUserInitiatedUnenrollment() {
    return smcAppDenyUserInitiatedUnenrollment;
  }

  public void setSmcAppDenyUserInitiatedUnenrollment(boolean smcAppDenyUserInitiatedUnenrollment) {
    this.smcAppDenyUserInitiatedUnenrollment = smcAppDenyUserInitiatedUnenrollment;
  }

  public String getEmailConfigurationDefaultLanguage() {
    return emailConfigurationDefaultLanguage;
  }

  public void setEmailConfigurationDefaultLanguage(String emailConfigurationDefaultLanguage) {
    this.emailConfigurationDefaultLanguage = emailConfigurationDefaultLanguage;
  }

  public String getEmailConfigurationOriginator() {
    return emailConfigurationOriginator;
  }

  public void setEmailConfigurationOriginator(String emailConfigurationOriginator) {
    this.emailConfigurationOriginator = emailConfigurationOriginator;
  }

  public String getEmailConfigurationEventSeverity() {
    return emailConfigurationEventSeverity;
  }

  public void setEmailConfigurationEventSeverity(String emailConfigurationEventSeverity) {
    this.emailConfigurationEventSeverity = emailConfigurationEventSeverity;
  }

  public String getEmailConfigurationEventMailRecipients() {
    return emailConfigurationEventMailRecipients;
  }

  public void setEmailConfigurationEventMailRecipients(String emailConfigurationEventMailRecipients) {
    this.emailConfigurationEventMailRecipients = emailConfigurationEventMailRecipients;
  }

  public String getEmailConfigurationEventMailTimes() {
    return emailConfigurationEventMailTimes;
  }

  public void setEmailConfigurationEventMailTimes(String emailConfigurationEventMailTimes) {
    this.emailConfigurationEventMailTimes = emailConfigurationEventMailTimes;
  }

  public String getTechnicalContactFirstName() {
    return technicalContactFirstName;
  }

  public void setTechnicalContactFirstName(String technicalContactFirstName) {
    this.technicalContactFirstName = technicalContactFirstName;
  }

  public String getTechnicalContactLastName() {
    return technicalContactLastName;
  }

  public void setTechnicalContactLastName(String technicalContactLastName) {
    this.technicalContactLastName = technicalContactLastName;
  }

  public String getTechnicalContactEmail() {
    return technicalContactEmail;
  }

  public void setTechnicalContactEmail(String technicalContactEmail) {
    this.technicalContactEmail = technicalContactEmail;
  }

  public String getTechnicalContactPhoneNumber() {
    return technicalContactPhoneNumber;
  }

  public void setTechnicalContactPhoneNumber(String technicalContactPhoneNumber) {
    this.technicalContactPhoneNumber = technicalContactPhoneNumber;
  }

  public String getTechnicalContactMobileNumber() {
    return technicalContactMobileNumber;
  }

  public void setTechnicalContactMobileNumber(String technicalContactMobileNumber) {
    this.technicalContactMobileNumber = technicalContactMobileNumber;
  }

  public String getTechnicalContactInfo() {
    return technicalContactInfo;
  }

  public void setTechnicalContactInfo(String technicalContactInfo) {
    this.technicalContactInfo = technicalContactInfo;
  }

  /**
   * As with the other booleans, the is prefix on this getter makes the JSON property name
   * privacyAdminLocateGranted.
   */
  public boolean isPrivacyAdminLocateGranted() {
    return privacyAdminLocateGranted;
  }

  public void setPrivacyAdminLocateGranted(boolean privacyAdminLocateGranted) {
    this.privacyAdminLocateGranted = privacyAdminLocateGranted;
  }

  public boolean isPrivacyAppVisibilityGranted() {
    return privacyAppVisibilityGranted;
  }

  /**
   * The setters assign directly without validation, so any combination of the two privacy flags is
   * accepted.
   */
  public void setPrivacyAppVisibilityGranted(boolean privacyAppVisibilityGranted) {
    this.privacyAppVisibilityGranted = privacyAppVisibilityGranted;
  }

}

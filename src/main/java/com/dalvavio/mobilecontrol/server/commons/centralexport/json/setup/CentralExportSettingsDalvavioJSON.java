/*
 * Carries the SCEP challenge settings, a parallel set of duoScep settings, a default
 * device-properties string and a list of custom customer properties for the export. It is a plain
 * bean with no logic: every field is read and written only through its getter and setter pair. The
 * class carries no ignoreUnknown annotation, so unknown properties are handled however the reading
 * mapper is configured.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;

import java.util.List;

/**
 * Dalvavio specific settings to export.
 */
public class CentralExportSettingsDalvavioJSON {

  private String scepServerUrl;
  private String scepServerChallengeUrl;
  private String scepChallengeUser;
  private String scepChallengePwd;
  /**
   * Held as a String, not a number, so nothing here checks that the value is numeric or positive.
   */
  private String scepChallengeLength;
  private String scepChallengeCharacters;
  /**
   * Primitive boolean, so an instance whose setter is never called reports false, and there is no
   * null state.
   */
  private boolean scepUseProxy;
  /**
   * These four duoScep fields mirror the first four scep fields one for one; there are no duoScep
   * counterparts for challenge length, challenge characters or proxy use.
   */
  private String duoScepServerUrl;
  private String duoScepServerChallengeUrl;
  private String duoScepChallengeUser;
  private String duoScepChallengePwd;
  /**
   * A single String rather than a nested object, so whatever JSON it contains travels as one
   * string value and is not parsed or validated here.
   */
  private String defaultDevicePropertiesJson;
  /**
   * Not initialised, so it stays null until set; callers that iterate it must handle null.
   */
  private List<CentralExportPropertyJSON> customCustomerProperties;

  public String getDefaultDevicePropertiesJson() {
    return defaultDevicePropertiesJson;
  }

  public void setDefaultDevicePropertiesJson(String defaultDevicePropertiesJson) {
    this.defaultDevicePropertiesJson = defaultDevicePropertiesJson;
  }

  public List<CentralExportPropertyJSON> getCustomCustomerProperties() {
    return customCustomerProperties;
  }

  public void setCustomCustomerProperties(List<CentralExportPropertyJSON> customCustomerProperties) {
    this.customCustomerProperties = customCustomerProperties;
  }

  public String getScepServerUrl() {
    return scepServerUrl;
  }

  public void setScepServerUrl(String scepServerUrl) {
    this.scepServerUrl = scepServerUrl;
  }

  public String getScepServerChallengeUrl() {
    return scepServerChallengeUrl;
  }

  public void setScepServerChallengeUrl(String scepServerChallengeUrl) {
    this.scepServerChallengeUrl = scepServerChallengeUrl;
  }

  public String getScepChallengeUser() {
    return scepChallengeUser;
  }

  public void setScepChallengeUser(String scepChallengeUser) {
    this.scepChallengeUser = scepChallengeUser;
  }

  public String getScepChallengePwd() {
    return scepChallengePwd;
  }

  public void setScepChallengePwd(String scepChallengePwd) {
    this.scepChallengePwd = scepChallengePwd;
  }

  public String getScepChallengeLength() {
    return scepChallengeLength;
  }

  public void setScepChallengeLength(String scepChallengeLength) {
    this.scepChallengeLength = scepChallengeLength;
  }

  public String getScepChallengeCharacters() {
    return scepChallengeCharacters;
  }

  public void setScepChallengeCharacters(String scepChallengeCharacters) {
    this.scepChallengeCharacters = scepChallengeCharacters;
  }

  public boolean isScepUseProxy() {
    return scepUseProxy;
  }

  public void setScepUseProxy(boolean scepUseProxy) {
    this.scepUseProxy = scepUseProxy;
  }

  public String getDuoScepServerUrl() {
    return duoScepServerUrl;
  }

  public void setDuoScepServerUrl(String duoScepServerUrl) {
    this.duoScepServerUrl = duoScepServerUrl;
  }

  public String getDuoScepServerChallengeUrl() {
    return duoScepServerChallengeUrl;
  }

  public void setDuoScepServerChallengeUrl(String duoScepServerChallengeUrl) {
    this.duoScepServerChallengeUrl = duoScepServerChallengeUrl;
  }

  public String getDuoScepChallengeUser() {
    return duoScepChallengeUser;
  }

  public void setDuoScepChallengeUser(String duoScepChallengeUser) {
    this.duoScepChallengeUser = duoScepChallengeUser;
  }

  public String getDuoScepChallengePwd() {
    return duoScepChallengePwd;
  }

  public void setDuoScepChallengePwd(String duoScepChallengePwd) {
    this.duoScepChallengePwd = duoScepChallengePwd;
  }

  /**
   * Prints only defaultDevicePropertiesJson and customCustomerProperties; none of the scep or
   * duoScep fields appear in the output.
   */
  @Override
  public String toString() {
    return "CentralExportSettingsDalvavioJSON [defaultDevicePropertiesJson=" + defaultDevicePropertiesJson
        + ", customCustomerProperties=" + customCustomerProperties + "]";
  }
}

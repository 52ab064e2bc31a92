/*
 * Maps each client feature to the string used for it in JSON. Jackson writes a constant as its
 * transfer name through toString and reads it back through fromString. Names the server does not
 * know map to UNKNOWN instead of failing deserialization, so clients may send features this server
 * lacks.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration to describe features which are implemented in the client and need to be handled on server side.
 */
public enum ClientFeatures {

  SUPPORT("support"),
  MESSAGES("messages"),
  COMPLIANCE_VIOLATIONS("compliance_violations"),
  AFW_APPS("afw_apps"),
  ENTERPRISE_APPS("enterprise_apps"),
  APP_PROTECTION("app_protection"),
  APP_CONTROL("app_control"),
  LOCATE("locate"),
  MOBILE_TRAFFIC_STATS("mobile_traffic_stats"),
  USER_INITIATED_UNENROLLMENT_DENIAL("user_initiated_unenrollment_denial"),
  MICROSOFT_MTD("microsoft_mtd"),
  SCANNER("scanner"),
  WEB_FILTERING("web_filtering"),
  SPAM_PROTECTION("spam_protection"),
  PRIVACY_ADVISOR("privacy_advisor"),
  NETWORK("network"),
  USER_ATTESTATION("user_attestation"),
  ENTERPRISE_APPS_ON_DEMAND("enterprise_apps_on_demand"),
  UNKNOWN("unknown");

  private String transferName;

  /**
   * Built once at class load and keyed by transfer name; Collectors.toMap throws on duplicate
   * keys, so two constants sharing a name would break class initialization.
   */
  private static Map<String, ClientFeatures> JSON_VALUE_TO_ENUM = Arrays.stream(ClientFeatures.values()).collect(Collectors.toMap(ClientFeatures::toString, Function.identity()));

  ClientFeatures(String transferName) {
    this.transferName = transferName;
  }

  @JsonValue
  @Override
  public String toString() {
    return transferName;
  }

  @JsonCreator
  public static ClientFeatures fromString(String value) {
    // Any unlisted value, including a misspelled one, yields UNKNOWN; the string unknown also maps
    // to UNKNOWN through the table.
    return JSON_VALUE_TO_ENUM.getOrDefault(value, UNKNOWN);
  }
}

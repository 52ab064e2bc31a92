/*
 * Carries one integrity item as JSON: an smcId, a cloud id and an update date kept as a plain
 * string. Getter detection is switched off, so Jackson serializes through the @JsonProperty
 * fields. Null fields are left out of the output, and unknown properties are skipped when reading.
 */
package com.dalvavio.mobilecontrol.server.commons.central;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility= JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegrityItemResponseJson {
  @JsonProperty("smcId")
  private Long smcId;

  @JsonProperty("cloudId")
  private String cloudId;

  @JsonProperty("updateDate")
  private String updateDate;

  /**
   * Default constructor for JSON deserialization
   */
  public IntegrityItemResponseJson(){}

  public IntegrityItemResponseJson(Long smcId, String cloudId, String updateDate){
    this.smcId = smcId;
    this.cloudId = cloudId;
    this.updateDate = updateDate;
  }

  /**
   * Leaves smcId null; with NON_NULL inclusion the written JSON then has no smcId key at all.
   */
  public IntegrityItemResponseJson(String cloudId, String updateDate){
    this.cloudId = cloudId;
    this.updateDate = updateDate;
  }

  public Long getSmcId() {
    return smcId;
  }

  public void setSmcId(Long smcId) {
    this.smcId = smcId;
  }

  public String getCloudId() {
    return cloudId;
  }

  public void setCloudId(String cloudId) {
    this.cloudId = cloudId;
  }

  public String getUpdateDate() {
    return updateDate;
  }

  public void setUpdateDate(String updateDate) {
    this.updateDate = updateDate;
  }
}

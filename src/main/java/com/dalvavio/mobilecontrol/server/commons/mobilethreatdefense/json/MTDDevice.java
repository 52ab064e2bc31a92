/*
 * Holds four device values that Jackson reads and writes through the annotated fields, because
 * getter auto-detection is turned off. Null fields are left out on output and unknown input
 * properties are skipped. Instances come either from the four-argument constructor or from the
 * no-argument one plus setters, and no method checks or converts a value.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureDeviceState;

import java.util.Date;
import java.util.UUID;

/**
 * The device part of a Mobile Threat Defense request: its Azure device id, its endpoint id, its
 * state and when that state was last updated. Like MTDThreat, only the annotated fields are
 * mapped.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MTDDevice {

  /**
   * Read and written as UUID text; this id and the next two properties are flagged as required in
   * the mapping.
   */
  @JsonProperty(value = "azureDeviceId", required = true)
  private UUID azureDeviceId;

  /**
   * A second UUID, kept separate from azureDeviceId and mapped in the same way.
   */
  @JsonProperty(value = "centralEndpointId", required = true)
  private UUID centralEndpointId;

  /**
   * The JSON form of this value follows the AzureDeviceState enum's own Jackson mapping.
   */
  @JsonProperty(value = "azureDeviceState", required = true)
  private AzureDeviceState azureDeviceState;

  /**
   * Same text format as the lastUpdateTime of MTDThreat.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
      timezone = "UTC")
  @JsonProperty(value = "lastUpdateTime", required = true)
  private Date lastUpdateTime;

  /**
   * Lets Jackson create an empty object and then fill the annotated fields.
   */
  public MTDDevice() {
  }

  /**
   * Stores the values exactly as given, nulls included; each null field is then omitted when the
   * object is written.
   */
  public MTDDevice(UUID azureDeviceId, UUID centralEndpointId, AzureDeviceState azureDeviceState,
      Date lastUpdateTime) {
    this.azureDeviceId = azureDeviceId;
    this.centralEndpointId = centralEndpointId;
    this.azureDeviceState = azureDeviceState;
    this.lastUpdateTime = lastUpdateTime;
  }

  public UUID getAzureDeviceId() {
    return azureDeviceId;
  }

  public void setAzureDeviceId(UUID azureDeviceId) {
    this.azureDeviceId = azureDeviceId;
  }

  public UUID getCentralEndpointId() {
    return centralEndpointId;
  }

  public void setCentralEndpointId(UUID centralEndpointId) {
    this.centralEndpointId = centralEndpointId;
  }

  public AzureDeviceState getAzureDeviceState() {
    return azureDeviceState;
  }

  public void setAzureDeviceState(AzureDeviceState azureDeviceState) {
    this.azureDeviceState = azureDeviceState;
  }

  public Date getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(Date lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  @Override
  public String toString() {
    // Prints lastUpdateTime through Date.toString in the JVM's default time zone, not in the JSON
    // pattern with its UTC offset.
    return "MTDDevice [azureDeviceId=" + azureDeviceId + ", centralEndpointId=" + centralEndpointId
        + ", azureDeviceState=" + azureDeviceState + ", lastUpdateTime=" + lastUpdateTime + "]";
  }
}

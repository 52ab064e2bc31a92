/*
 * Holds one request body: a customer UUID, one device and an optional list of threats. Jackson
 * binds it to and from JSON through the annotated fields. Jackson creates an instance with the
 * no-argument constructor, while code builds one with the three-argument constructor. equals and
 * hashCode cover all three fields and accept nulls, so instances can be compared or used as map
 * keys.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.UUID;

/**
 * Getters are hidden from auto-detection, so only the annotated fields decide the JSON names. Null
 * fields are left out when writing, and unknown keys are skipped when reading, so extra input
 * properties don't fail the parse.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MTDRequest {
  @JsonProperty(value = "centralCustomerId", required = true)
  private UUID centralCustomerId;

  /**
   * The JSON name is "device", not the field name, so renaming the field keeps the wire format but
   * changing this value breaks it.
   */
  @JsonProperty(value = "device", required = true)
  private MTDDevice mtdDevice;

  @JsonProperty("threats")
  private List<MTDThreat> mtdThreats;

  /**
   * Constructor of MTDRequest.
   *
   * @param centralCustomerId  customerId
   * @param mtdDevice          The object of Mobile Threat Defense Device
   * @param mtdThreats         The list {@link MTDThreat}
   */
  public MTDRequest(UUID centralCustomerId, MTDDevice mtdDevice, List<MTDThreat> mtdThreats) {
    // The list is stored as passed, not copied, so later changes by the caller show through this
    // object and its hash code.
    this.centralCustomerId = centralCustomerId;
    this.mtdDevice = mtdDevice;
    this.mtdThreats = mtdThreats;
  }

  public MTDRequest() {
    // BLANK as this is for JACKSON
  }

  public UUID getCentralCustomerId() {
    return centralCustomerId;
  }

  public void setCentralCustomerId(UUID centralCustomerId) {
    this.centralCustomerId = centralCustomerId;
  }

  public MTDDevice getMtdDevice() {
    return mtdDevice;
  }

  public void setMtdDevice(MTDDevice mtdDevice) {
    this.mtdDevice = mtdDevice;
  }

  public List<MTDThreat> getMtdThreats() {
    return mtdThreats;
  }

  public void setMtdThreats(List<MTDThreat> mtdThreats) {
    this.mtdThreats = mtdThreats;
  }

  @Override
  public int hashCode() {
    // Each field is folded in with the usual 31 multiplier, and a null counts as 0. With all three
    // fields null the result is 31*(31*(31*1)) = 29791, consistent with equals treating two
    // all-null requests as equal.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((centralCustomerId == null) ? 0 : centralCustomerId.hashCode());
    result = prime * result + ((mtdDevice == null) ? 0 : mtdDevice.hashCode());
    result = prime * result + ((mtdThreats == null) ? 0 : mtdThreats.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The classes must match exactly, so an MTDRequestMessage holding the same values is never
    // equal to an MTDRequest.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MTDRequest other = (MTDRequest) obj;
    if (centralCustomerId == null) {
      if (other.centralCustomerId != null) {
        return false;
      }
    } else if (!centralCustomerId.equals(other.centralCustomerId)) {
      return false;
    }
    if (mtdDevice == null) {
      if (other.mtdDevice != null) {
        return false;
      }
    } else if (!mtdDevice.equals(other.mtdDevice)) {
      return false;
    }
    if (mtdThreats == null) {
      if (other.mtdThreats != null) {
        return false;
      }
    } else if (!mtdThreats.equals(other.mtdThreats)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "MTDRequest [centralCustomerId=" + centralCustomerId + ", mtdDevice=" + mtdDevice
        + ", mtdThreats=" + mtdThreats + "]";
  }

}

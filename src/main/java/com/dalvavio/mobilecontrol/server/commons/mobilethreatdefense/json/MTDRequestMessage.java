/*
 * Carries the same three values as MTDRequest (customer UUID, device and optional threat list)
 * with identical JSON names and Jackson settings. It is also marked Serializable so it can pass
 * through Java serialization, where the fixed serialVersionUID must stay unchanged for data
 * written by one build to be read by another. Jackson fills it through the no-argument
 * constructor, while code builds it with the three-argument one. equals and hashCode cover every
 * field and accept nulls.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Only annotated fields drive the JSON: getters are ignored, null fields are omitted on output and
 * unknown input keys are dropped. This gives the JSON the same shape as MTDRequest's.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MTDRequestMessage implements Serializable {

  /**
   * Version UID.
   */
  private static final long serialVersionUID = -7490819363569086147L;

  /**
   * These fields are not creator parameters, so Jackson does not enforce required here. If the key
   * is missing from the input, the field simply stays null.
   */
  @JsonProperty(value = "centralCustomerId", required = true)
  private UUID centralCustomerId;

  @JsonProperty(value = "device", required = true)
  private MTDDevice mtdDevice;

  @JsonProperty("threats")
  private List<MTDThreat> mtdThreats;

  /**
   * Constructor of MTDRequestMessage.
   *
   * @param centralCustomerId customerId
   * @param mtdDevice         The object of Mobile Threat Defense Device
   * @param mtdThreats        The list {@link MTDThreat}
   */
  public MTDRequestMessage(UUID centralCustomerId, MTDDevice mtdDevice, List<MTDThreat> mtdThreats) {
    // The list reference is kept as given, with no copy taken.
    this.centralCustomerId = centralCustomerId;
    this.mtdDevice = mtdDevice;
    this.mtdThreats = mtdThreats;
  }

  public MTDRequestMessage() {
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
    // Uses the same 31-based fold over the same field order as MTDRequest. Equal field values
    // therefore give equal hashes in both classes, even though equals keeps the two classes apart.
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
    // The check uses getClass rather than instanceof, so neither subclasses nor MTDRequest
    // instances ever compare equal to this class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MTDRequestMessage other = (MTDRequestMessage) obj;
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

package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * Message announcing that the endpoint of a device needs an update.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateEndpointMessage {

  /**
   * Every instance gets a fresh random uuid; deserialization replaces it with the sender's uuid.
   */
  @JsonProperty(required = true)
  private String uuid = UUID.randomUUID().toString();

  @JsonProperty(required = true)
  private Long deviceId;

  public UpdateEndpointMessage() {
  }

  @Override
  public String toString() {
    return "UpdateEndpointMessage " + this.uuid + " [DeviceId=" + this.deviceId + "]";
  }

  /**
   * Build a update endpoint message.
   *
   * @param deviceId
   * @return an UpdateEndpointMessage
   */
  public static UpdateEndpointMessage buildUpdateEndpointMessage(Long deviceId) {
    // Only deviceId is set; uuid keeps the random value assigned at construction.
    UpdateEndpointMessage triggerMessage = new UpdateEndpointMessage();

    triggerMessage.setDeviceId(deviceId);
    return triggerMessage;
  }

  /**
   * @return the deviceId
   */
  public Long getDeviceId() {
    return deviceId;
  }

  /**
   * @param deviceId the deviceId to set
   */
  public void setDeviceId(Long deviceId) {
    this.deviceId = deviceId;
  }

}

/*
 * Maps device ownership between transfer-name strings, the DeviceOwner type and these constants,
 * where DEVICE_OWNER_NONE stands for no ownership. Both lookups resolve blank or null input to
 * NONE and throw for anything they do not recognise.
 */
package com.dalvavio.mobilecontrol.server.commons.customer.sspconfig;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes possible ownerships a device can have
 */
public enum SspOwnerShip {

  DEVICE_OWNER_PRIVATE("private", DeviceOwner.employee),
  DEVICE_OWNER_CORPORATE("corporate", DeviceOwner.corporate),
  /**
   * Its transfer name and owner are null, so the lookups reach it only through their blank or null
   * checks and never by matching.
   */
  DEVICE_OWNER_NONE(null, null);

  private String transferName;
  private DeviceOwner deviceOwner;

  SspOwnerShip(String transferName, DeviceOwner deviceOwner) {
    this.transferName = transferName;
    this.deviceOwner = deviceOwner;
  }

  public String getTransferName() {
    return transferName;
  }

  public DeviceOwner getDeviceOwner() {
    return deviceOwner;
  }

  public static SspOwnerShip getByTransferName(String transferNameToCheck) {
    // Blank covers null, empty and whitespace-only input.
    if ( StringUtils.isBlank(transferNameToCheck) ) {
      return DEVICE_OWNER_NONE;
    }
    // Matching is exact and case-sensitive, so "Private" or " private" falls through to the
    // IllegalArgumentException.
    if (DEVICE_OWNER_PRIVATE.getTransferName().equals(transferNameToCheck)) {
      return DEVICE_OWNER_PRIVATE;
    }
    if (DEVICE_OWNER_CORPORATE.getTransferName().equals(transferNameToCheck)) {
      return DEVICE_OWNER_CORPORATE;
    }
    throw new IllegalArgumentException("unknown value");
  }

  public static SspOwnerShip getByDeviceOwner(DeviceOwner deviceOwner) {
    if(deviceOwner == null){
      return DEVICE_OWNER_NONE;
    }
    // DeviceOwner.employee maps to DEVICE_OWNER_PRIVATE; any value other than employee or
    // corporate throws.
    if(DEVICE_OWNER_PRIVATE.getDeviceOwner().equals(deviceOwner)){
      return DEVICE_OWNER_PRIVATE;
    }
    if(DEVICE_OWNER_CORPORATE.getDeviceOwner().equals(deviceOwner)){
      return DEVICE_OWNER_CORPORATE;
    }
    throw new IllegalArgumentException("unknown value");
  }
}

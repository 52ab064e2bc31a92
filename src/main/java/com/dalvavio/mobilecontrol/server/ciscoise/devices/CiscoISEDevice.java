/*
 * XML mapping of one device entry in a lookup response, with a required MAC address element and a
 * required attributes element; because strict is false, unknown elements are ignored on read.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "device", strict = false)
public class CiscoISEDevice {

  @Element(name = "macaddress")
  private String macAddress;

  @Element(name = "attributes")
  private Attributes attributes;

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public Attributes getAttributes() {
    return attributes;
  }

  public void setAttributes(Attributes attributes) {
    this.attributes = attributes;
  }

}

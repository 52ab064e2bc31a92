/*
 * XML mapping of one device's action result entry, with a required MAC address element and a
 * required result element; because strict is false, unknown child elements are ignored on read.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.action;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "device", strict = false)
public class ActionDevice {

  @Element(name = "macaddress")
  private String macAddress;

  @Element(name = "result")
  private Result result;

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

}

/*
 * Holds the reply to an action request, read or written with Simple XML. Because the root is not
 * strict, unknown elements are skipped when reading.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.action;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Response envelope of the actions: one device entry with its result per requested MAC address.
 */
@Root(name = "ise_api", strict = false)
public class ActionResponse {

  /**
   * Unlike in the request, name and api_version do not set required=false, so each must be set
   * before writing and be present when reading. The same holds for the device list.
   */
  @Element(name = "name")
  private String name;

  @Element(name = "api_version")
  private String apiVersion;

  @ElementList(name = "deviceList", entry = "device", inline = false)
  private ArrayList<ActionDevice> deviceList;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public ArrayList<ActionDevice> getDeviceList() {
    return deviceList;
  }

  public void setDeviceList(ArrayList<ActionDevice> deviceList) {
    this.deviceList = deviceList;
  }
}

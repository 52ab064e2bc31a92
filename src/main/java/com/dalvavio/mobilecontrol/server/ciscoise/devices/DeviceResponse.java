/*
 * XML root of a device lookup response carrying a name, API version, paging info and the device
 * list; unknown elements are ignored on read.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ise_api", strict = false)
public class DeviceResponse {

  @Element(name = "name")
  private String name;

  @Element(name = "api_version")
  private String apiVersion;

  /**
   * Paging info is carried as free text and is not parsed here.
   */
  @Element(name = "paging_info")
  private String paginInfo;

  /**
   * Because the list is not inline, its entries are wrapped in a deviceList element, each written
   * as a device element holding one mapped device.
   */
  @ElementList(name = "deviceList", entry = "device", inline = false)
  private ArrayList<CiscoISEDevice> deviceList;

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

  public String getPaginInfo() {
    return paginInfo;
  }

  public void setPaginInfo(String paginInfo) {
    this.paginInfo = paginInfo;
  }

  public ArrayList<CiscoISEDevice> getDeviceList() {
    return deviceList;
  }

  public void setDeviceList(ArrayList<CiscoISEDevice> deviceList) {
    this.deviceList = deviceList;
  }

}

package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Request envelope of the batch device queries: the MAC addresses to look up, or for the compliance
 * query a single "true"/"false" value.
 */
@Root(name = "ise_api", strict = false)
public class BatchDevicesRequest {

  @Element(name = "name", required = false)
  private String name;

  @Element(name = "api_version", required = false)
  private String apiVersion;

  /**
   * Required, so a request without valueList fails to parse. Entries are plain strings: MAC
   * addresses, or the single true/false value of the compliance query.
   */
  @ElementList(name = "valueList", entry = "value", inline = false)
  private List<String> valueList;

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

  public List<String> getValueList() {
    return valueList;
  }

  public void setValueList(List<String> valueList) {
    this.valueList = valueList;
  }
}

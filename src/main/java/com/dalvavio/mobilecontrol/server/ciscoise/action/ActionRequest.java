package com.dalvavio.mobilecontrol.server.ciscoise.action;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Request envelope of the pin lock, corporate wipe and full wipe actions: the devices to act on,
 * wrapped in an identifiers element.
 */
@Root(name = "ise_api", strict = false)
public class ActionRequest {

  /**
   * Both optional on input; with the root not strict, elements other than those mapped here are
   * skipped rather than failing the read.
   */
  @Element(name = "name", required = false)
  private String name;

  @Element(name = "api_version", required = false)
  private String apiVersion;

  /**
   * Required by default, so a request without an identifiers element fails to parse. Not inline,
   * so the entries sit inside one wrapping identifiers element.
   */
  @ElementList(name = "identifiers", entry = "identifier", inline = false)
  private ArrayList<Identifier> identifiers;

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

  public ArrayList<Identifier> getIdentifiers() {
    return identifiers;
  }

  public void setIdentifiers(ArrayList<Identifier> identifiers) {
    this.identifiers = identifiers;
  }
}

package com.dalvavio.mobilecontrol.server.ciscoise.action;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One device named in an action request, by MAC address and/or user name; both are optional.
 */
@Root(name = "identifier", strict = false)
public class Identifier {

  /**
   * Both elements are optional, so an identifier can arrive with neither set; readers must expect
   * two nulls.
   */
  @Element(name = "macaddress", required = false)
  private String macaddress;

  @Element(name = "username", required = false)
  private String username;

  public String getMacaddress() {
    return macaddress;
  }

  public void setMacaddress(String macaddress) {
    this.macaddress = macaddress;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}

package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

/**
 * Class which holds the data of an app alert
 */
public class AlertContainer {

  /**
   * Both fields are set by ProtocolTools from the first item of a matching alert and may be null.
   */
  String locURI;
  String data;

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getLocURI() {
    return locURI;
  }

  public void setLocURI(String locURI) {
    this.locURI = locURI;
  }

}

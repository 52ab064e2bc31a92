/*
 * Holds one mutable SGN server URL, read and written through a plain getter and setter that do no
 * checks.
 */
package com.dalvavio.mobilecontrol.server.commons.customer.sgnconfig;

/**
 * Describes configuration settings for SGN server
 */
public class SgnServerConfiguration {

  private String sgnServerUrl;

  public String getSgnServerUrl() {
    return sgnServerUrl;
  }

  public void setSgnServerUrl(String sgnServerUrl) {
    this.sgnServerUrl = sgnServerUrl;
  }
}

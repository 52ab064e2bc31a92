/*
 * JSON response body that returns the AFW authentication token in the single field
 * afw_authentication_token. Unknown properties are ignored when Jackson reads this type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.afw;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON model for the AFW authentication token response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AfwAuthenticationTokenResponseJson {

  @JsonProperty(value = "afw_authentication_token", required = true)
  private String afwAuthenticationToken;

  public String getAfwAuthenticationToken() {
    return afwAuthenticationToken;
  }

  public void setAfwAuthenticationToken(String afwAuthenticationToken) {
    this.afwAuthenticationToken = afwAuthenticationToken;
  }
}

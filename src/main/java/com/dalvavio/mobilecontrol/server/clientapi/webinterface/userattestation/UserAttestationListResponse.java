/*
 * Holds the list of attestation entries for the active attestations payload, mapped to the JSON
 * key "attestations" (marked required) and accessed through a plain getter and setter.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.userattestation;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Class to represent the payload of the active attestations response.
 */
public class UserAttestationListResponse
{
  @JsonProperty( required = true, value = "attestations" )
  private List<UserAttestationResponse> attestations;

  public List<UserAttestationResponse> getAttestations()
  {
    return attestations;
  }

  public void setAttestations( List<UserAttestationResponse> attestations )
  {
    this.attestations = attestations;
  }
}

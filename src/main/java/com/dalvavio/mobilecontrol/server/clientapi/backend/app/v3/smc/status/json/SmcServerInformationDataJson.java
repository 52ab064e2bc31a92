package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a server information request of the SMC app. Its content is not evaluated; parsing only
 * checks that the signed body is a JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcServerInformationDataJson {
}

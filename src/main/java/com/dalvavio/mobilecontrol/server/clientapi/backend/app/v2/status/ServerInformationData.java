package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a server information request. Its content is not evaluated; parsing only checks that
 * the signed body is a JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerInformationData {
}

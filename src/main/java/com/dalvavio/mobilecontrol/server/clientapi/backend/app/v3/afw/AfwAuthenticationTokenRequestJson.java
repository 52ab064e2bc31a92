package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.afw;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an AFW authentication token request. Its content is not evaluated; parsing only checks
 * that the signed body is a JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AfwAuthenticationTokenRequestJson {
}

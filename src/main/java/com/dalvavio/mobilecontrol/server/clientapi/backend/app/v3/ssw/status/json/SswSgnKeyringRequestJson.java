package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an SGN keyring request of the SSW app. Its content is not evaluated; parsing only checks
 * that the signed body is a JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SswSgnKeyringRequestJson {
}

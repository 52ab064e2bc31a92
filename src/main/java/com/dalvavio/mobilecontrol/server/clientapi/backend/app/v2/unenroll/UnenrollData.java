package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.unenroll;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an unenroll request. Its content is not evaluated; parsing only checks that the signed
 * body is a JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnenrollData {
}

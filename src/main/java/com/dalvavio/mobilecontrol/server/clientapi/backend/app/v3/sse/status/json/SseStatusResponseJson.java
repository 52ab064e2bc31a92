/*
 * Status response body for SSE; its app entries are typed as the base AppResponseJson, and unknown
 * JSON properties are ignored when reading.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SseStatusResponseJson extends StatusResponseJson<AppResponseJson> {
}

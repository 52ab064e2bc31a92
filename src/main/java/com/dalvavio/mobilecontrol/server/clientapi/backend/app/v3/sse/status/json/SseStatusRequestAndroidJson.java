/*
 * Android status request body for SSE: a StatusRequestJson whose app entries are SseAppDataJson
 * carrying Google push information, with unknown JSON properties skipped on parsing.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SseStatusRequestAndroidJson extends StatusRequestJson<SseAppDataJson<PushInformationGoogleJson>> {
}

/*
 * Response model for an SSE app entry; it adds nothing to AppResponseJson but ignores unknown JSON
 * properties.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SseAppResponseJson extends AppResponseJson {
}

/*
 * Jackson model for an app entry in an SSE status request: it reuses AppDataJson with an open
 * push-information type and skips unknown JSON properties.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SseAppDataJson<PUSHINFORMATIONTYPE extends PushInformationJson> extends AppDataJson<PUSHINFORMATIONTYPE> {
}

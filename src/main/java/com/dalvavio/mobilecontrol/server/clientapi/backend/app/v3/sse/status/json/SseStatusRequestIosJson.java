/*
 * iOS counterpart of the Android request: app entries are SseAppDataJson carrying iOS push
 * information, and unknown JSON properties are skipped when parsing.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SseStatusRequestIosJson extends StatusRequestJson<SseAppDataJson<PushInformationIosJson>> {
}

/*
 * Status response whose app payload is SmcAppResponseJson; Jackson skips unknown JSON keys when it
 * reads one.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcStatusResponseJson extends StatusResponseJson<SmcAppResponseJson> {
}

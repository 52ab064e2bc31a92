/*
 * SSW status response that binds StatusResponseJson to AppResponseJson; it adds no fields and
 * skips unknown keys when read.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SswStatusResponseJson extends StatusResponseJson<AppResponseJson> {

}

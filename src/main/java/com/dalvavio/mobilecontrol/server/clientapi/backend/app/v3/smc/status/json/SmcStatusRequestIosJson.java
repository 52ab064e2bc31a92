/*
 * iOS status request whose app data binds to SmcAppDataIosJson; Jackson skips unknown JSON keys on
 * read.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcStatusRequestIosJson extends StatusRequestJson<SmcAppDataIosJson> {
}

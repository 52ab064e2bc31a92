/*
 * iOS variant of the app data, fixing the push information type to PushInformationIosJson; Jackson
 * skips unknown JSON keys on read.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationIosJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcAppDataIosJson extends SmcAppDataJson<PushInformationIosJson> {
}

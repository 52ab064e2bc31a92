/*
 * Android variant of the app data, fixing the push information type to PushInformationGoogleJson;
 * Jackson skips unknown JSON keys on read.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcAppDataAndroidJson extends SmcAppDataJson<PushInformationGoogleJson> {
}

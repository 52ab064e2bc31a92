/*
 * Android variant of the SSW status request: it binds StatusRequestJson to SswAppDataJson carrying
 * PushInformationGoogleJson, so Jackson reads push data as that type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SswStatusRequestAndroidJson extends StatusRequestJson<SswAppDataJson<PushInformationGoogleJson>> {

}

/*
 * iOS variant of the SSW status request, binding StatusRequestJson to SswAppDataJson with
 * PushInformationIosJson as the push type; unknown keys are skipped.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SswStatusRequestIosJson extends StatusRequestJson<SswAppDataJson<PushInformationIosJson>> {

}

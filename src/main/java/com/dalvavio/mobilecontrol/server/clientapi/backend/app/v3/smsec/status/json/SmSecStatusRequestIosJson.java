package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationIosJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

/**
 * data structure for ios devices status request
 *
 * @see {@link SmSecStatusRequestAndroidJson}
 * @see {@link StatusRequestJson}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmSecStatusRequestIosJson
        extends StatusRequestJson<SmSecAppDataJson<PushInformationIosJson>>
{

}

package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

/**
 * this class represents the JSON data send by an SMSEC application for smsec status request
 * <p/>
 * it extends the normal JSON status request by some smsec specific information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmSecStatusRequestAndroidJson
        extends StatusRequestJson<SmSecAppDataJson<PushInformationGoogleJson>>
{

}

/*
 * Status response for SMSEC clients: the shared status response with SmSecAppResponseJson as its
 * app section, ignoring unknown keys.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmSecStatusResponseJson
        extends StatusResponseJson<SmSecAppResponseJson>
{

}

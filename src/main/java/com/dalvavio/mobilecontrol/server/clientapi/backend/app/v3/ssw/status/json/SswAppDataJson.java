/*
 * Binds the SSW app data section, adding nothing to AppDataJson except a concrete class whose type
 * parameter fixes the push information type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SswAppDataJson<PUSHINFORMATIONTYPE extends PushInformationJson> extends AppDataJson<PUSHINFORMATIONTYPE> {
}

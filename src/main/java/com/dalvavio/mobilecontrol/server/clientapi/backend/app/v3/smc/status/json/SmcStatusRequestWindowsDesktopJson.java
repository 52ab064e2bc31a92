/*
 * Binds a Windows desktop status request by fixing the app-data type of StatusRequestJson to
 * SmcAppDataWindowsDesktopJson; unknown JSON fields are skipped.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcStatusRequestWindowsDesktopJson extends StatusRequestJson<SmcAppDataWindowsDesktopJson>
{

}

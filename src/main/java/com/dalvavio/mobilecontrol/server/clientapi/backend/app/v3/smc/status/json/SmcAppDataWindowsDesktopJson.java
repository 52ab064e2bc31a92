/*
 * Specializes SmcAppDataJson with Windows desktop push information for Jackson binding, skipping
 * any unknown JSON fields instead of failing.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationWindowsDesktopJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcAppDataWindowsDesktopJson extends SmcAppDataJson<PushInformationWindowsDesktopJson>
{

}

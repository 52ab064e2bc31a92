/*
 * Status request from a Chrome extension that binds the generic request to the Chrome app data
 * type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusRequestJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChromeExtensionStatusRequestJson extends StatusRequestJson<ChromeExtensionAppDataJson> {
}

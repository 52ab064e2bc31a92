/*
 * Status response for a Chrome extension that binds the generic status response to the Chrome app
 * response type.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.StatusResponseJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChromeExtensionResponseJson extends StatusResponseJson<ChromeExtensionAppResponseJson> {

}

/*
 * Jackson model of the app data that a Chrome extension sends with a status request. It adds
 * installed apps and web filtering to the shared app data and binds the push-information type to a
 * Google push variant. Unknown JSON fields are ignored, so extra fields from the client do not
 * make parsing fail.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.InstalledAppJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json.WebFilteringJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationGoogleJson;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChromeExtensionAppDataJson extends AppDataJson<ChromeExtensionAppDataJson.ChromeExtensionPushInformationJson> {

	/**
	 * Optional on input. NON_NULL drops the key from serialized output while the list is null; an
	 * empty list is still written.
	 */
	@JsonProperty(value = "installed_apps", required = false)
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private List<InstalledAppJson> installedApps;
	
	/**
	 * Optional on input as well, but unlike installedApps it has no NON_NULL rule attached.
	 */
	@JsonProperty(value = "webfiltering", required = false)
	private WebFilteringJson webfiltering;
	
	
	public List<InstalledAppJson> getInstalledApps() {
		return installedApps;
	}

	public void setInstalledApps(List<InstalledAppJson> installedApps) {
		this.installedApps = installedApps;
	}

	public WebFilteringJson getWebfiltering() {
		return webfiltering;
	}

	public void setWebfiltering(WebFilteringJson webfiltering) {
		this.webfiltering = webfiltering;
	}

	/**
	 * Empty subclass that fixes the generic push-information parameter for Chrome. It ignores
	 * unknown fields independently of the outer class.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ChromeExtensionPushInformationJson extends PushInformationGoogleJson {

	}
}

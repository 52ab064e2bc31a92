/*
 * Holds third-party tokens for an export: an Apple DEP server token and a map of AFW customer
 * settings. The map starts empty, and its getter returns that same live map, so callers' changes
 * write through.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.util.HashMap;
import java.util.Map;

public class CentralExport3rdPartyTokenJson {
	private String appleDepServerToken;
	private Map<String, String> afwCustomerSettings = new HashMap<String, String>();

	public String getAppleDepServerToken() {
		return appleDepServerToken;
	}

	public void setAppleDepServerToken(String appleDepServerToken) {
		this.appleDepServerToken = appleDepServerToken;
	}

	public Map<String, String> getAfwCustomerSettings(){
		return afwCustomerSettings;
	}

	public void setAfwCustomerSettings(Map<String, String> afwCustomerSettings){
		this.afwCustomerSettings = afwCustomerSettings;
	}
}

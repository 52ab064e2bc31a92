/*
 * Holds one AirPrint printer as an IP address and a resource path, kept as plist strings so they
 * go straight into the entry dictionary that MacOsAirPrint collects.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class MacOsAirPrintEntry extends MacOsPayload {
	public static final String KEY_IPADDRESS = "IPAddress";
	public static final String KEY_RESOURCEPATH = "ResourcePath";

	private NSString ipAddress;
	private NSString resourcePath;

	/**
	 * Both keys go through the private NSString setters, so a missing key sets its field back to
	 * null, and a value that is not a string throws ClassCastException.
	 */
	@Override
	protected void initFromDict(NSDictionary dict) {
		setIpAddress((NSString) dict.objectForKey(KEY_IPADDRESS));
		setResourcePath((NSString) dict.objectForKey(KEY_RESOURCEPATH));
	}

	@Override
	protected String getSupportedPayloadType() {
		return null;
	}

	@Override
	protected NSDictionary toDict() {
		// No shared payload properties are appended here: the dictionary holds only the keys whose
		// fields are set, and is empty if neither is.
		NSDictionary dict = new NSDictionary();

		if(ipAddress != null){
			dict.put(KEY_IPADDRESS, ipAddress);
		}
		if(resourcePath != null){
			dict.put(KEY_RESOURCEPATH, resourcePath);
		}

		return dict;
	}

	public String getIpAddress() {
		if(ipAddress != null){
			return ipAddress.toString();
		} else {
			return null;
		}
	}

	private void setIpAddress(NSString ipAddress){
		this.ipAddress = ipAddress;
	}

	public void setIpAddress(String ipAddress){
		this.ipAddress = new NSString(ipAddress);
	}

	public String getResourcePath() {
		if(resourcePath != null){
			return resourcePath.toString();
		} else {
			return null;
		}
	}

	private void setResourcePath(NSString resourcePath){
		this.resourcePath = resourcePath;
	}

	public void setResourcePath(String resourcePath){
		this.resourcePath = new NSString(resourcePath);
	}
}

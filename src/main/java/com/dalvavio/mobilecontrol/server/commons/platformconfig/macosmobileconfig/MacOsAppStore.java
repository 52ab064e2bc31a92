/*
 * Represents an App Store restrictions payload made of four optional boolean flags, each kept as a
 * plist number so that "not set" stays distinct from false when serialising. The constructor sets
 * the fixed payload fields and a random UUID-based identity. initFromDict loads the flags from a
 * dictionary, and toDict writes back only those that are set, after the shared payload properties.
 * getClone relies on that pair to copy a payload through its dictionary form.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

public class MacOsAppStore extends MacOsPayload{
	//Key of the PayloadType property of the payload.
	public static final String PAYLOAD_TYPE = "com.apple.appstore";
	
	/**
	 * Whether an administrator is required to install apps: true or false
	 */
	public static final String KEY_REQUIRE_ADMIN_TO_INSTALL = "restrict-store-require-admin-to-install";
	
	/**
	 * When set to true, the App Store is limited to software updates
	 */
	public static final String KEY_SOFTWARE_UPDATE_ONLY = "restrict-store-softwareupdate-only";
	
	public static final String KEY_DISABLE_APP_ADOPTION = "restrict-store-disable-app-adoption";
	
	/**
	 * Determines whether the computer sends notifications to all users of the computer
	 * when new software updates are available. Defaults to false.
	 */
	public static final String KEY_DISABLE_SOFTWARE_UPDATE_NOTIFICATIONS = "DisableSoftwareUpdateNotifications";

	
	/**
	 * A null flag means unset; the boolean getters report it as false, so only toDict's output
	 * shows the difference.
	 */
	private NSNumber requireAdminToInstall;
	private NSNumber softwareUpdateOnly;
	private NSNumber disableAppAdoption;
	private NSNumber disableSoftwareUpdateNotification;
	
	public MacOsAppStore(){
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("This payload configures App Store settings.");
		setPayloadOrganization("");
		setPayloadDisplayName("App Store");
		
		// One random base supplies both values; dashes become dots in the identifier.
		String base = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(base);
		setPayloadIdentifier(base.replaceAll("-", "."));
	}

	@Override
	protected void initFromDict(NSDictionary dict) {
		setRequireAdminToInstall((NSNumber) dict.objectForKey(KEY_REQUIRE_ADMIN_TO_INSTALL));
		setSoftwareUpdateOnly((NSNumber) dict.objectForKey(KEY_SOFTWARE_UPDATE_ONLY));
		setDisableAppAdoption((NSNumber) dict.objectForKey(KEY_DISABLE_APP_ADOPTION));
		setDisableSoftwareUpdateNotification((NSNumber) dict.objectForKey(KEY_DISABLE_SOFTWARE_UPDATE_NOTIFICATIONS));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		// Shared properties go in first; the four flags follow only when non-null, so an
		// unconfigured payload carries none of the restriction keys.
		appendBasicPropsToDict(dict);
		
		if(requireAdminToInstall != null){
			dict.put(KEY_REQUIRE_ADMIN_TO_INSTALL, requireAdminToInstall);
		}
		if(softwareUpdateOnly != null){
			dict.put(KEY_SOFTWARE_UPDATE_ONLY, softwareUpdateOnly);
		}
		if(disableAppAdoption != null){
			dict.put(KEY_DISABLE_APP_ADOPTION, disableAppAdoption);
		}
		if(disableSoftwareUpdateNotification != null){
			dict.put(KEY_DISABLE_SOFTWARE_UPDATE_NOTIFICATIONS, disableSoftwareUpdateNotification);
		}
		
		return dict;
	}

	public boolean getRequireAdminToInstall() {
		if(requireAdminToInstall != null){
			return requireAdminToInstall.boolValue();
		} else {
			return false;
		}
	}
	
	/**
	 * Accepts null, which clears the flag; the boolean overload below can only store true or
	 * false.
	 */
	public void setRequireAdminToInstall(NSNumber requireAdminToInstall){
		this.requireAdminToInstall = requireAdminToInstall;
	}

	public void setRequireAdminToInstall(boolean requireAdminToInstall){
		this.requireAdminToInstall = new NSNumber(requireAdminToInstall);
	}

	public boolean getSoftwareUpdateOnly() {
		if(softwareUpdateOnly != null){
			return softwareUpdateOnly.boolValue();
		} else {
			return false;
		}
	}
	
	public void setSoftwareUpdateOnly(NSNumber softwareUpdateOnly){
		this.softwareUpdateOnly = softwareUpdateOnly;
	}
	
	public void setSoftwareUpdateOnly(boolean softwareUpdateOnly){
		this.softwareUpdateOnly = new NSNumber(softwareUpdateOnly);
	}
	
	public boolean getDisableAppAdoption() {
		if(disableAppAdoption != null){
			return disableAppAdoption.boolValue();
		} else {
			return false;
		}
	}

	public void setDisableAppAdoption(NSNumber disableAppAdoption){
		this.disableAppAdoption = disableAppAdoption;
	}
	
	public void setDisableAppAdoption(boolean disableAppAdoption){
		this.disableAppAdoption = new NSNumber(disableAppAdoption);
	}
	
	public boolean getDisableSoftwareUpdateNotification() {
		if(disableSoftwareUpdateNotification != null){
			return disableSoftwareUpdateNotification.boolValue();
		} else {
			return false;
		}
	}

	public void setDisableSoftwareUpdateNotification(NSNumber disableSoftwareUpdateNotification){
		this.disableSoftwareUpdateNotification = disableSoftwareUpdateNotification;
	}
	
	public void setDisableSoftwareUpdateNotification(boolean disableSoftwareUpdateNotification){
		this.disableSoftwareUpdateNotification = new NSNumber(disableSoftwareUpdateNotification);
	}

	/**
	 * Copies by serialising with toDict and loading the result into a new instance through
	 * fromDict, so only what toDict writes carries over, and unset flags stay unset rather than
	 * turning false.
	 */
	public MacOsAppStore getClone(){
		NSDictionary dictionary = toDict();
		MacOsAppStore clone = new MacOsAppStore();
		clone.fromDict(dictionary);
		return clone;
	}
}

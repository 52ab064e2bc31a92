package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

/**
 * Nested rule dictionary with no PayloadType of its own. Unlike AppLock, its toDict writes no
 * basic payload properties.
 */
public class ApplicationRules extends Payload{

	//-----------------------------------------------------------------------
	// KEYS
	//-----------------------------------------------------------------------
	
	public static final String KEY_APPIDENTIFIERMATCHES = "AppIdentifierMatches";
	public static final String KEY_ALLOWROAMINGCELLULARDATA = "AllowRoamingCellularData";
	public static final String KEY_ALLOWCELLULARDATA = "AllowCellularData";
	
	//-----------------------------------------------------------------------
	// Fields
	//-----------------------------------------------------------------------
	
	private NSArray appIdentifierMatches;
	private NSNumber allowRoamingCellularData;
	private NSNumber allowCellularData;
	
	public ApplicationRules(){
		super();
	}
	
	@Override
	protected void initFromDict(NSDictionary dict) {
		// Every key is optional here. A missing key leaves its field null, but a value of the
		// wrong type throws ClassCastException.
		setAppIdentifierMatches((NSArray) dict.objectForKey(KEY_APPIDENTIFIERMATCHES));
		setAllowCellularData((NSNumber) dict.objectForKey(KEY_ALLOWCELLULARDATA));
		setAllowRoamingCellularData((NSNumber) dict.objectForKey(KEY_ALLOWROAMINGCELLULARDATA));		
	}

	@Override
	protected String getSupportedPayloadType() {
		// A null type means no PayloadType matches this class.
		return null;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		
		// Absent fields are left out, so an empty instance produces an empty dictionary.
		if(appIdentifierMatches != null) dict.put(KEY_APPIDENTIFIERMATCHES, appIdentifierMatches);
		if(allowRoamingCellularData != null) dict.put(KEY_ALLOWROAMINGCELLULARDATA, allowRoamingCellularData);
		if(allowCellularData != null) dict.put(KEY_ALLOWCELLULARDATA, allowCellularData);
		
		return dict;
	}
	
	/**
	 * Set the AllowRoamingCellularData field.
	 * @param allowRoamingCellularData The new value
	 */
	public void setAllowRoamingCellularData(boolean allowRoamingCellularData) {
		this.allowRoamingCellularData = new NSNumber(allowRoamingCellularData);
	}
	
	/**
	 * Get the AllowRoamingCellularData field.
	 * @return false if the field is empty
	 */
	public boolean getAllowRoamingCellularData() {
		if (allowRoamingCellularData != null) {
			return allowRoamingCellularData.boolValue();
		}
		return false;
	}
	
	/**
	 * Set the AllowRoamingCellularData field.
	 * @param allowRoamingCellularData The new NSNumber
	 */
	private void setAllowRoamingCellularData(NSNumber allowRoamingCellularData) {
		this.allowRoamingCellularData = allowRoamingCellularData;
	}
	
	/**
	 * Set the AllowCellularData field.
	 * @param allowCellularData The new value
	 */
	public void setAllowCellularData(boolean allowCellularData) {
		this.allowCellularData = new NSNumber(allowCellularData);
	}
	
	/**
	 * Get the AllowCellularData field.
	 * @return false if the field is empty
	 */
	public boolean getAllowCellularData() {
		if (allowCellularData != null) {
			return allowCellularData.boolValue();
		}
		return false;
	}
	
	/**
	 * Set the AllowCellularData field.
	 * @param allowCellularData The new NSNumber
	 */
	private void setAllowCellularData(NSNumber allowCellularData) {
		this.allowCellularData = allowCellularData;
	}
		
	/**
	 * Set the AppIdentifierMatches field.
	 * @param appIdentifierMatches The new identifiers, or null to clear the field
	 */
	public void setAppIdentifierMatches(String[] appIdentifierMatches) {
		if(appIdentifierMatches == null) this.appIdentifierMatches = null;
		else{
			// Each element is filled in place through the backing array, so the NSArray length
			// equals the input length. A null element becomes an NSString built from null.
			this.appIdentifierMatches = new NSArray(appIdentifierMatches.length);
			for(int i = 0; i < appIdentifierMatches.length; i++) this.appIdentifierMatches.getArray()[i] = new NSString(appIdentifierMatches[i]);				
		}
	}
	
	/**
	 * Get the AppIdentifierMatches field.
	 * @return null if the field is not set
	 */
	public String[] getAppIdentifierMatches() {
		
		// Null stays null, and an empty array comes back as a zero-length result.
		if(appIdentifierMatches == null) return null;		
		String[] ret = new String[appIdentifierMatches.count()];
		
		// Elements are read with toString, so a non-string element parsed from a dictionary yields
		// its text form and no error.
		for(int i = 0; i < ret.length; i++) ret[i] = appIdentifierMatches.getArray()[i].toString();	
		
		return ret;
	}
	
	/**
	 * Set the AppIdentifierMatches field.
	 * @param appIdentifierMatches The new NSArray
	 */
	private void setAppIdentifierMatches(NSArray appIdentifierMatches) {		
		this.appIdentifierMatches = appIdentifierMatches;		
	}
}

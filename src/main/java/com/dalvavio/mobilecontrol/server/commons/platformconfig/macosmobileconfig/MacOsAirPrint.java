/*
 * Models an AirPrint payload as a list of printer entries and converts it to and from a
 * property-list dictionary. The constructor fills in the fixed payload fields and a fresh random
 * identity. initFromDict rebuilds the entry list from the "AirPrint" array, and toDict writes the
 * shared payload properties followed by each entry's own dictionary. Callers can edit the list in
 * place through the getter, or through the add and remove helpers, before serialising.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MacOsAirPrint extends MacOsPayload{
	public static final String PAYLOAD_TYPE = "com.apple.airprint";

	public static final String KEY_AIRPRINT_DICT = "AirPrint";
	
	/**
	 * Stays null until entries are added, set or read from a dictionary; while null, toDict leaves
	 * the "AirPrint" key out entirely, whereas an empty list writes an empty collection.
	 */
	private List<MacOsAirPrintEntry> airPrintEntries;

	
	public MacOsAirPrint(){
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("This payload configures an AirPrint printer list.");
		setPayloadOrganization("");
		setPayloadDisplayName("AirPrint");
		
		// The UUID is used as is for the payload UUID and, with dashes turned into dots, as the
		// identifier: "1B4E28BA-2FA1-11D2-883F-0016D3CCA427" gives
		// "1B4E28BA.2FA1.11D2.883F.0016D3CCA427".
		String base = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(base);
		setPayloadIdentifier(base.replaceAll("-", "."));
	}
	
	@Override
	protected void initFromDict(NSDictionary dict) {
		NSArray airPrintArray = (NSArray) dict.objectForKey(KEY_AIRPRINT_DICT);
		// An absent key leaves the current list untouched; a present one replaces it with a new
		// list, and each element must be a dictionary or the cast throws ClassCastException.
		if(airPrintArray != null){
			NSObject[] tmp = airPrintArray.getArray();
			airPrintEntries = new ArrayList<>();
			for(int i = 0; i < tmp.length; i++){
				NSDictionary tmpDict = (NSDictionary) tmp[i];
				MacOsAirPrintEntry tmpAirPrintEntry = new MacOsAirPrintEntry();
				tmpAirPrintEntry.fromDict(tmpDict);
				airPrintEntries.add(tmpAirPrintEntry);
			}
			setAirPrintEntries(airPrintEntries);
		}
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		
		appendBasicPropsToDict(dict);
		
		if(airPrintEntries != null){
			// Entries are written as an NSSet, which the XML plist holds as an array in list
			// order (equal entries once); initFromDict reads that array back as an NSArray.
			NSSet s = new NSSet();
			for(MacOsAirPrintEntry airPrintEntry : airPrintEntries){
				s.addObject(airPrintEntry.toDict());
			}
			dict.put(KEY_AIRPRINT_DICT, s);
		}
		
		return dict;
	}

	public List<MacOsAirPrintEntry> getAirPrintEntries() {
		return airPrintEntries;
	}

	public void setAirPrintEntries(List<MacOsAirPrintEntry> airPrintEntries) {
		this.airPrintEntries = airPrintEntries;
	}
	
	public void addAirPrintEntry(MacOsAirPrintEntry airPrintEntry){
		if(airPrintEntries == null){
			airPrintEntries = new ArrayList<>();
		}
		airPrintEntries.add(airPrintEntry);
	}

	public void removeAirPrintEntry(MacOsAirPrintEntry airPrintEntry) {
		if(airPrintEntry == null){
			return;
		}
		if(airPrintEntries == null){
			return;
		}
		airPrintEntries.remove(airPrintEntry);
	}

	
}

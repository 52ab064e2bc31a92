/*
 * Models a plist payload that holds a list of AirPrint printers built from AirPrintEntry objects.
 * initFromDict reads the "AirPrint" array and turns each dictionary element into an entry through
 * that entry's fromDict. toDict writes the shared payload properties, then writes the entries'
 * dictionaries back under the same key. The entry list is shared state that is created lazily and
 * edited through add and remove.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * payload for configuring an AirPrint printer list.
 */
public class AirPrint extends Payload {

    public static final String KEY_AIRPRINT_DICT = "AirPrint";

    public static final String PAYLOAD_TYPE = "com.apple.airprint";
    private List<AirPrintEntry> airPrintEntries;

    public AirPrint() {
        super();
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("This payload configures an AirPrint printer list.");
        setPayloadOrganization("");
        setPayloadDisplayName("AirPrint");

        // Each new instance gets a fresh random uppercase UUID, and the identifier is the same
        // string with dashes replaced by dots, e.g. "1A2B-3C4D" becomes "1A2B.3C4D".
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) {

        NSArray tmpDict = (NSArray) dict.objectForKey(KEY_AIRPRINT_DICT);
        // A missing key leaves the current list untouched; when the key is present, the list is
        // replaced by a new one rather than merged.
        if (tmpDict != null) {
            NSObject tmp[] = tmpDict.getArray();

            airPrintEntries = new ArrayList<AirPrintEntry>();

            //get each array element
            for (int i = 0; i < tmp.length; i++) {
                // Every element must be a dictionary, otherwise the cast throws
                // ClassCastException.
                NSDictionary tmpDict_2 = (NSDictionary)tmp[i];
                AirPrintEntry tmpAirPrintEntry = new AirPrintEntry();
                tmpAirPrintEntry.fromDict(tmpDict_2);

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

        // A null list omits the key entirely, while an empty list still writes an empty
        // collection.
        if(airPrintEntries != null) {
            NSSet array = new NSSet();
            for(AirPrintEntry airPrintEntry : airPrintEntries) {
                array.addObject(airPrintEntry.toDict());
            }

            dict.put(KEY_AIRPRINT_DICT, array);
        }

        return dict;
    }

    public List<AirPrintEntry> getAirPrintEntries() {
        return airPrintEntries;
    }

    public void setAirPrintEntries(List<AirPrintEntry> airPrintEntries) {
        this.airPrintEntries = airPrintEntries;
    }

    public void addAirPrintEntry(AirPrintEntry airPrintEntry) {
        // The list is created on the first add, so entries can be added without calling the setter
        // first.
        if(airPrintEntries == null) {
            airPrintEntries = new ArrayList<AirPrintEntry>();
        }

        airPrintEntries.add(airPrintEntry);
    }

    public void removeAirPrintEntry(AirPrintEntry airPrintEntry) {
        if(airPrintEntry == null) {
            return;
        }

        if(airPrintEntries == null) {
            return;
        }

        airPrintEntries.remove(airPrintEntry);
    }
}

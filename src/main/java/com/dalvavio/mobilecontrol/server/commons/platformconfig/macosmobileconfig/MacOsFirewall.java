/*
 * Models a firewall settings payload as three optional boolean flags plus a list of
 * per-application entries, and converts between these fields and a plist NSDictionary.
 * initFromDict reads the flags and the nested entry dictionaries into fields. toDict writes back
 * only the fields that are set, and the boolean getters report false for any unset flag. getClone
 * serializes toDict's output to XML and parses it back, so the copy is built from freshly parsed
 * objects.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.jboss.logging.Logger;
import org.xml.sax.SAXException;

public class MacOsFirewall extends MacOsPayload {
    private final static Logger LOGGER = Logger.getLogger(MacOsFirewall.class);

    public final static String PAYLOAD_TYPE = "com.apple.security.firewall";

    public final static String KEY_ENABLEFIREWALL = "EnableFirewall";
    public final static String KEY_BLOCKALLINCOMING = "BlockAllIncoming";
    public final static String KEY_ENABLESTEALTHMODE = "EnableStealthMode";
    public final static String KEY_APPLICATIONS = "Applications";

    /**
     * Each flag stays null until it is set or read, so toDict can leave its key out entirely;
     * through the getters a null flag and a false flag both read as false.
     */
    private NSNumber enableFirewall;
    private NSNumber blockAllIncoming;
    private NSNumber enableStealthMode;
    private List<MacOsFirewallEntry> applications;


    public MacOsFirewall() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("This payload configures the firewall.");
        setPayloadOrganization("");
        setPayloadDisplayName("Firewall");
        // The uppercase random UUID doubles as the identifier with hyphens turned into dots, e.g.
        // A1B2C3D4-E5F6-... becomes A1B2C3D4.E5F6..., so every new instance starts with its own
        // pair.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }


    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }


    @Override
    protected void initFromDict(NSDictionary dict) {
        // A missing key yields null and leaves that flag unset; a value of another plist type
        // fails the cast with ClassCastException.
        setEnableFirewall((NSNumber) dict.objectForKey(KEY_ENABLEFIREWALL));
        setBlockAllIncoming((NSNumber) dict.objectForKey(KEY_BLOCKALLINCOMING));
        setEnableStealthMode((NSNumber) dict.objectForKey(KEY_ENABLESTEALTHMODE));

        // When the key is absent the current list is kept. When it is present a new list replaces
        // it, every element must be a dictionary, and each is parsed by a fresh entry's fromDict
        // in source order.
        NSArray applicationsArray = (NSArray) dict.objectForKey(KEY_APPLICATIONS);
        if (applicationsArray != null) {
            NSObject[] tmp = applicationsArray.getArray();
            applications = new ArrayList<>();
            for (int i = 0; i < tmp.length; i++) {
                NSDictionary tmpDict = (NSDictionary) tmp[i];
                MacOsFirewallEntry tmpFirewallEntry = new MacOsFirewallEntry();
                tmpFirewallEntry.fromDict(tmpDict);
                applications.add(tmpFirewallEntry);
            }
            setApplications(applications);
        }
    }


    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        if (enableFirewall != null) {
            dict.put(KEY_ENABLEFIREWALL, enableFirewall);
        }

        if (blockAllIncoming != null) {
            dict.put(KEY_BLOCKALLINCOMING, blockAllIncoming);
        }

        if (enableStealthMode != null) {
            dict.put(KEY_ENABLESTEALTHMODE, enableStealthMode);
        }

        // An empty but non-null list still writes the key, as an empty set; a null list omits it.
        if (applications != null) {
            NSSet array = new NSSet();
            for (MacOsFirewallEntry applicationEntry : applications) {
                array.addObject(applicationEntry.toDict());
            }
            dict.put(KEY_APPLICATIONS, array);
        }
        return dict;
    }


    public boolean getEnableFirewall() {
        if (enableFirewall != null) {
            return enableFirewall.boolValue();
        }
        //silent fall back
        return false;
    }


    private void setEnableFirewall(NSNumber enableFirewall) {
        this.enableFirewall = enableFirewall;
    }


    public void setEnableFirewall(boolean enableFirewall) {
        this.enableFirewall = new NSNumber(enableFirewall);
    }


    public boolean getBlockAllIncoming() {
        if (blockAllIncoming != null) {
            return blockAllIncoming.boolValue();
        }
        //silent fall back
        return false;
    }


    private void setBlockAllIncoming(NSNumber blockAllIncoming) {
        this.blockAllIncoming = blockAllIncoming;
    }


    public void setBlockAllIncoming(boolean blockAllIncoming) {
        this.blockAllIncoming = new NSNumber(blockAllIncoming);
    }


    public boolean getEnableStealthMode() {
        if (enableStealthMode != null) {
            return enableStealthMode.boolValue();
        }
        //silent fall back
        return false;
    }


    private void setEnableStealthMode(NSNumber enableStealthMode) {
        this.enableStealthMode = enableStealthMode;
    }


    public void setEnableStealthMode(boolean enableStealthMode) {
        this.enableStealthMode = new NSNumber(enableStealthMode);
    }


    /**
     * Returns the live list, or null if none was set or read, so changes made by callers show up
     * in the next toDict.
     */
    public List<MacOsFirewallEntry> getApplications() {
        return applications;
    }


    public void setApplications(List<MacOsFirewallEntry> applications) {
        this.applications = applications;
    }


    /**
     * Creates the list on first use, so adding works on a payload that never had applications.
     */
    public void addApplication(MacOsFirewallEntry application) {
        if (applications == null) {
            applications = new ArrayList<>();
        }
        applications.add(application);
    }


    /**
     * Removes the first element equal to the argument; a null argument or a missing list is
     * ignored.
     */
    public void removeApplication(MacOsFirewallEntry application) {
        if (application == null) {
            return;
        }
        if (applications == null) {
            return;
        }
        applications.remove(application);
    }


    public MacOsFirewall getClone() {
        // The round trip through XML text keeps the clone from sharing plist objects with this
        // instance; if parsing fails the error is only logged and the clone is returned as
        // constructed, with its own UUID.
        String dictionary = toDict().toXMLPropertyList();
        MacOsFirewall clone = new MacOsFirewall();
        try {
            NSObject content = PropertyListParser.parse(dictionary.getBytes());
            NSDictionary dict = (NSDictionary) content;
            clone.fromDict(dict);
        } catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException
                | SAXException e) {
            LOGGER.error("An error occurred while cloning firewall.", e);
        }
        return clone;
    }
}

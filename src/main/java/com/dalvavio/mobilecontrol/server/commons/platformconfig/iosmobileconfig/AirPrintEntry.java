/*
 * Represents one printer inside the AirPrint payload as four optional plist values: IP address,
 * resource path, port and a TLS flag. initFromDict copies the matching keys through private
 * plist-typed setters, and toDict writes back only the fields that are set, without the shared
 * payload properties. Public getters and setters convert between plist objects and plain Java
 * types.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

/**
 * Printer entry of the "AirPrint" payload
 */
public class AirPrintEntry extends Payload {

    public static final String KEY_IPADDRESS = "IPAddress";
    public static final String KEY_RESOURCEPATH = "ResourcePath";
    public static final String KEY_PORT = "Port";
    public static final String KEY_FORCETLS = "ForceTLS";

    private NSString ipAddress;
    private NSString resourcePath;
    private NSNumber port;
    private NSNumber forceTls;

    @Override
    protected void initFromDict(NSDictionary dict) {
        // Absent keys set the field to null; a value of another plist type makes the cast throw
        // ClassCastException.
        setIpAddress((NSString)dict.objectForKey(KEY_IPADDRESS));
        setResourcePath((NSString)dict.objectForKey(KEY_RESOURCEPATH));
        setPort((NSNumber)dict.objectForKey(KEY_PORT));
        setForceTls((NSNumber)dict.objectForKey(KEY_FORCETLS));
    }

    @Override
    protected String getSupportedPayloadType() {
        // Returns null because an entry is nested inside AirPrint and has no payload type of its
        // own.
        return null;
    }

    @Override
    protected NSDictionary toDict() {
        // Fields left null are skipped, so only the keys that were actually set appear in the
        // output dictionary.
        NSDictionary dict = new NSDictionary();

        if(ipAddress != null) {
            dict.put(KEY_IPADDRESS, ipAddress);
        }

        if(resourcePath != null) {
            dict.put(KEY_RESOURCEPATH, resourcePath);
        }

        if(port != null) {
            dict.put(KEY_PORT, port);
        }

        if(forceTls != null) {
            dict.put(KEY_FORCETLS, forceTls);
        }

        return dict;
    }

    public String getIpAddress() {
        if(ipAddress != null) {
            return ipAddress.toString();
        } else {
            return null;
        }
    }

    private void setIpAddress(NSString ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = new NSString(ipAddress);
    }

    public String getResourcePath() {
        if(resourcePath != null) {
            return resourcePath.toString();
        } else {
            return null;
        }
    }

    private void setResourcePath(NSString resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = new NSString(resourcePath);
    }

    public Integer getPort() {
        if(port != null) {
            // A null port gives null rather than 0.
            return port.intValue();
        } else {
            return null;
        }
    }

    private void setPort(NSNumber port) {
        this.port = port;
    }

    /**
     * Passing null clears the port, so toDict then omits the key.
     */
    public void setPort(Integer port) {
        if (port != null) {
            this.port = new NSNumber(port.intValue());
        } else {
            this.port = null;
        }
    }

    /**
     * An unset flag reads as false, so callers cannot tell an absent key from an explicit false.
     */
    public boolean getForceTls() {
        if(forceTls != null) {
            return forceTls.boolValue();
        } else {
            return false;
        }
    }

    private void setForceTls(NSNumber forceTls) {
        this.forceTls = forceTls;
    }

    public void setForceTls(boolean forceTls) {
        this.forceTls = new NSNumber(forceTls);
    }
}

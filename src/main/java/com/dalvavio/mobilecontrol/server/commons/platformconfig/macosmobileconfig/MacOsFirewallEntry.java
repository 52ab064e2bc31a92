/*
 * Holds one application rule for the firewall payload, a bundle identifier and an allowed flag,
 * and maps it to and from a small plist dictionary nested in the firewall's application list.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

public class MacOsFirewallEntry extends MacOsPayload {

    public static final String KEY_BUNDLEID = "BundleID";
    public static final String KEY_ALLOWED = "Allowed";


    private NSString bundleId;
    private NSNumber allowed;


    @Override
    protected void initFromDict(NSDictionary dict) {
        setBundleId((NSString) dict.objectForKey(KEY_BUNDLEID));
        setAllowed((NSNumber) dict.objectForKey(KEY_ALLOWED));
    }


    @Override
    protected String getSupportedPayloadType() {
        // Returns null because an entry is not a standalone payload type; its toDict also skips
        // the basic payload properties and writes only those of its two keys that are set.
        return null;
    }


    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        if (bundleId != null) {
            dict.put(KEY_BUNDLEID, bundleId);
        }

        if (allowed != null) {
            dict.put(KEY_ALLOWED, allowed);
        }

        return dict;
    }


    public String getBundleId() {
        if (bundleId != null) {
            return bundleId.toString();
        } else {
            return null;
        }
    }


    private void setBundleId(NSString bundleId) {
        this.bundleId = bundleId;
    }


    public void setBundleId(String bundleId) {
        this.bundleId = new NSString(bundleId);
    }


    /**
     * An unset flag reads as false, the same as an explicit false.
     */
    public boolean getAllowed() {
        if (allowed != null) {
            return allowed.boolValue();
        }
        // silent fall back
        return false;
    }


    private void setAllowed(NSNumber allowed) {
        this.allowed = allowed;
    }


    public void setAllowed(boolean allowed) {
        this.allowed = new NSNumber(allowed);
    }
}

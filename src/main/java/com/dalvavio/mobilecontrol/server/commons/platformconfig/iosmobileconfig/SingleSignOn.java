/*
 * Models a single sign-on payload that holds a name and Kerberos settings, converting between Java
 * strings and dd-plist objects. Unlike Scep, it reads and writes its keys at the top level of the
 * payload dictionary, with the Kerberos settings nested in their own dictionary. initFromDict
 * requires that Kerberos dictionary to be present. toDict always writes it, leaving out null
 * values and empty arrays. Getters return null for unset values.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * This profile configures the Kerberos settings for Single-Sign-On.<br/>
 * Besides "Name", only the "Kerberos" key is supported with the sub keys "PrincipalName", "Realm",
 * "URLPrefixMatches" and "AppIdentifierMatches".
 */
public class SingleSignOn extends Payload {
    /**
     * Returned by getSupportedPayloadType and set as the payload type in the constructor.
     */
    public static final String PAYLOAD_TYPE = "com.apple.sso";

    protected static final String KEY_NAME = "Name";
    protected static final String KEY_KERBEROS = "Kerberos";
    /**
     * Sub-keys inside the Kerberos dictionary, while Name sits beside Kerberos at the top level.
     */
    protected static final String KEY_KERBEROS_PRINCIPALNAME = "PrincipalName";
    protected static final String KEY_KERBEROS_REALM = "Realm";
    protected static final String KEY_KERBEROS_URLPREFIXMATCHES = "URLPrefixMatches";
    protected static final String KEY_KERBEROS_APPIDENTIFIERMATCHES = "AppIdentifierMatches";

    private NSString name;
    private NSString principalName;
    private NSString realm;
    /**
     * The match lists are kept as plist arrays of NSString and converted to and from String[] at
     * the public boundary.
     */
    private NSArray urlPrefixMatches;
    private NSArray appIdentifierMatches;

    public SingleSignOn() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures single sign-on");
        setPayloadOrganization("");
        setPayloadDisplayName("Single Sign-On");

        // Same identity scheme as the other payloads: an upper-case random UUID, with dashes
        // turned into dots for the identifier.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        setName((NSString) dict.objectForKey(KEY_NAME));
        // A missing Kerberos key makes the next line throw NullPointerException, whereas a missing
        // Name or sub-key just stores null.
        final NSDictionary kerberosDict = (NSDictionary) dict.objectForKey(KEY_KERBEROS);
        setRealm((NSString) kerberosDict.objectForKey(KEY_KERBEROS_REALM));
        setPrincipalName((NSString) kerberosDict.objectForKey(KEY_KERBEROS_PRINCIPALNAME));
        setAppIdentifierMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_APPIDENTIFIERMATCHES));
        setUrlPrefixMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_URLPREFIXMATCHES));
    }

    @Override
    protected NSDictionary toDict() {
        final NSDictionary dict = new NSDictionary();
        // Base properties go in first, and the payload's own keys are added after them in the same
        // dictionary.
        appendBasicPropsToDict(dict);
        if (name != null)
            dict.put(KEY_NAME, name);
        // The Kerberos dictionary is always written, even when it ends up empty.
        NSDictionary kerberosDict = new NSDictionary();
        if (principalName != null)
            kerberosDict.put(KEY_KERBEROS_PRINCIPALNAME, principalName);
        if (realm != null)
            kerberosDict.put(KEY_KERBEROS_REALM, realm);
        // An empty array is treated like an absent one, so a zero-length list passed to the setter
        // is not written, though the getter still returns a zero-length array.
        if (appIdentifierMatches != null && appIdentifierMatches.count() > 0)
            kerberosDict.put(KEY_KERBEROS_APPIDENTIFIERMATCHES, appIdentifierMatches);
        if (urlPrefixMatches != null && urlPrefixMatches.count() > 0)
            kerberosDict.put(KEY_KERBEROS_URLPREFIXMATCHES, urlPrefixMatches);
        dict.put(KEY_KERBEROS, kerberosDict);

        return dict;
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * The private plist-typed overloads serve initFromDict, and the public String overloads
     * further down wrap their input.
     */
    private void setName(NSString name) {
        this.name = name;
    }

    private void setPrincipalName(NSString principalName) {
        this.principalName = principalName;
    }

    private void setRealm(NSString realm) {
        this.realm = realm;
    }

    private void setUrlPrefixMatches(NSArray urlPrefixMatches) {
        this.urlPrefixMatches = urlPrefixMatches;
    }

    private void setAppIdentifierMatches(NSArray appIdentifierMatches) {
        this.appIdentifierMatches = appIdentifierMatches;
    }

    public String getName() {
        if (this.name != null)
            return this.name.toString();
        return null;
    }

    public String getPrincipalName() {
        if (this.principalName != null)
            return this.principalName.toString();
        return null;
    }

    public String getRealm() {
        if (this.realm != null)
            return this.realm.toString();
        return null;
    }

    /**
     * Converts each element with toString; a null field gives null, and an empty array gives a
     * zero-length result.
     */
    public String[] getUrlPrefixMatches() {
        if (this.urlPrefixMatches == null)
            return null;
        final String[] ret = new String[this.urlPrefixMatches.count()];
        for (int i=0; i<ret.length; i++) {
            ret[i] = this.urlPrefixMatches.getArray()[i].toString();
        }
        return ret;
    }

    public String[] getAppIdentifierMatches() {
        if (this.appIdentifierMatches == null)
            return null;
        final String[] ret = new String[this.appIdentifierMatches.count()];
        for (int i=0; i<ret.length; i++) {
            ret[i] = this.appIdentifierMatches.getArray()[i].toString();
        }
        return ret;
    }

    public void setName(final String name) {
        if (name == null) {
            this.name = null;
        } else {
            this.name = new NSString(name);
        }
    }

    public void setPrincipalName(final String principalName) {
        if (principalName == null) {
            this.principalName = null;
        } else {
            this.principalName = new NSString(principalName);
        }
    }

    public void setRealm(final String realm) {
        if (realm == null) {
            this.realm = null;
        } else {
            this.realm = new NSString(realm);
        }
    }

    /**
     * Builds an NSArray of the same length and fills each slot with the matching string, and a
     * null argument clears the list.
     */
    public void setUrlPrefixMatches(final String[] urlPrefixMatches) {
        if (urlPrefixMatches == null) {
            this.urlPrefixMatches = null;
        } else {
            this.urlPrefixMatches = new NSArray(urlPrefixMatches.length);
            for (int i=0; i<urlPrefixMatches.length; i++) {
                this.urlPrefixMatches.getArray()[i] = new NSString(urlPrefixMatches[i]);
            }
        }
    }

    public void setAppIdentifierMatches(final String[] appIdentifierMatches) {
        if (appIdentifierMatches == null) {
            this.appIdentifierMatches = null;
        } else {
            this.appIdentifierMatches = new NSArray(appIdentifierMatches.length);
            for (int i=0; i<appIdentifierMatches.length; i++) {
                this.appIdentifierMatches.getArray()[i] = new NSString(appIdentifierMatches[i]);
            }
        }
    }
}

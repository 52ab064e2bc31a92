/*
 * Models a macOS configuration-profile payload that holds a Kerberos single sign-on account,
 * keeping each setting as a dd-plist object. A new instance fills the standard payload header,
 * including a fresh random UUID. initFromDict reads a parsed payload dictionary into the fields.
 * toDict writes them back as a top-level dictionary holding Name and a nested Kerberos dictionary.
 * The public String-based getters and setters convert to and from NSString and NSArray values, and
 * null stands for an unset value.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Payload to specify Kerberos accounts and settings.
 */
public class MacOsSingleSignOn extends MacOsPayload {

    /**
     * Payload type written into the header by the constructor and also returned by
     * getSupportedPayloadType.
     */
    public static final String PAYLOAD_TYPE = "com.apple.sso";

    protected static final String KEY_NAME = "Name";
    protected static final String KEY_KERBEROS = "Kerberos";

    protected static final String KEY_KERBEROS_PRINCIPALNAME = "PrincipalName";
    protected static final String KEY_KERBEROS_REALM = "Realm";
    protected static final String KEY_KERBEROS_URLPREFIXMATCHES = "URLPrefixMatches";
    protected static final String KEY_KERBEROS_APPIDENTIFIERMATCHES = "AppIdentifierMatches";

    private NSString name;
    private NSString principalName;
    private NSString realm;
    private NSArray  urlPrefixMatches;
    private NSArray  appIdentifierMatches;

    public MacOsSingleSignOn() {
        super();

        this.setPayloadType(PAYLOAD_TYPE);
        this.setPayloadVersion(1);
        this.setPayloadDescription("Configures single sign-on");
        this.setPayloadOrganization("");
        this.setPayloadDisplayName("Single Sign-On");

        // Generate a random uuid and derive the identifier from it
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        // The identifier is the same UUID with each dash turned into a dot, so "1A2B-3C4D" becomes
        // "1A2B.3C4D". replaceAll takes a regex, but a lone dash matches itself.
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));

    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        // If the Name key is absent, name stays null, and toDict then leaves the key out.
        setName((NSString) dict.objectForKey(KEY_NAME));
        // The payload must contain a Kerberos dictionary, because the next four lookups
        // dereference it directly. A key missing inside it leaves the matching field null.
        final NSDictionary kerberosDict = (NSDictionary) dict.objectForKey(KEY_KERBEROS);
        setRealm((NSString) kerberosDict.objectForKey(KEY_KERBEROS_REALM));
        setPrincipalName((NSString) kerberosDict.objectForKey(KEY_KERBEROS_PRINCIPALNAME));
        setAppIdentifierMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_APPIDENTIFIERMATCHES));
        setUrlPrefixMatches((NSArray) kerberosDict.objectForKey(KEY_KERBEROS_URLPREFIXMATCHES));
    }

    @Override
    protected NSDictionary toDict() {

        final NSDictionary dict = new NSDictionary();
        // Header properties held by the base class go into the same top-level dictionary as Name
        // and Kerberos.
        appendBasicPropsToDict(dict);

        if (name != null) {
            dict.put(KEY_NAME, name);
        }

        // This dictionary is written even when all four of its entries are unset, so the output
        // always has a Kerberos key.
        final NSDictionary kerberosDict = new NSDictionary();
        if (principalName != null) {
            kerberosDict.put(KEY_KERBEROS_PRINCIPALNAME, principalName);
        }
        if (realm != null) {
            kerberosDict.put(KEY_KERBEROS_REALM, realm);
        }
        // Arrays are written only when they have at least one element, so an empty array set
        // through the public setter is dropped. Principal name and realm are written whenever they
        // are non-null.
        if (appIdentifierMatches != null && appIdentifierMatches.count() > 0) {
            kerberosDict.put(KEY_KERBEROS_APPIDENTIFIERMATCHES, appIdentifierMatches);
        }
        if (urlPrefixMatches != null && urlPrefixMatches.count() > 0) {
            kerberosDict.put(KEY_KERBEROS_URLPREFIXMATCHES, urlPrefixMatches);
        }

        dict.put(KEY_KERBEROS, kerberosDict);

        return dict;
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * These private NSString setters serve initFromDict and store the parsed plist objects
     * directly. The public String overloads further down wrap each value in a new NSString
     * instead.
     */
    private void setName(final NSString name) {
        this.name = name;
    }

    private void setPrincipalName(final NSString principalName) {
        this.principalName = principalName;
    }

    private void setRealm(final NSString realm) {
        this.realm = realm;
    }

    private void setUrlPrefixMatches(final NSArray urlPrefixMatches) {
        this.urlPrefixMatches = urlPrefixMatches;
    }

    private void setAppIdentifierMatches(final NSArray appIdentifierMatches) {
        this.appIdentifierMatches = appIdentifierMatches;
    }

    /**
     * Getters return null for an unset value, not an empty string, which mirrors how the setters
     * treat null.
     */
    public String getName() {
        if (name != null) {
            return name.toString();
        }
        return null;
    }

    public String getPrincipalName() {
        if (principalName != null) {
            return principalName.toString();
        }
        return null;
    }

    public String getRealm() {
        if (realm != null) {
            return realm.toString();
        }
        return null;
    }

    public String[] getUrlPrefixMatches() {
        if (urlPrefixMatches == null) {
            return null;
        }

        // Builds a new String array of the stored array's length by calling toString on each
        // element. Changes to the returned array therefore do not reach the stored NSArray.
        final String[] ret = new String[urlPrefixMatches.count()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = urlPrefixMatches.getArray()[i].toString();
        }
        return ret;
    }

    public String[] getAppIdentifierMatches() {
        if (appIdentifierMatches == null) {
            return null;
        }

        final String[] ret = new String[appIdentifierMatches.count()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = appIdentifierMatches.getArray()[i].toString();
        }
        return ret;
    }

    // Setters

    public void setName(final String name) {
        // Passing null clears the setting so that toDict omits Name. Any other string is wrapped
        // in a new NSString.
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

    public void setUrlPrefixMatches(final String[] urlPrefixMatches) {
        if (urlPrefixMatches == null) {
            this.urlPrefixMatches = null;
        } else {
            // Allocates an NSArray sized to the input and fills its backing array in place through
            // getArray(). A zero-length input yields an empty NSArray, which toDict leaves out.
            this.urlPrefixMatches = new NSArray(urlPrefixMatches.length);
            for (int i = 0; i < urlPrefixMatches.length; i++) {
                this.urlPrefixMatches.getArray()[i] = new NSString(urlPrefixMatches[i]);
            }
        }
    }

    public void setAppIdentifierMatches(final String[] appIdentifierMatches) {
        if (appIdentifierMatches == null) {
            this.appIdentifierMatches = null;
        } else {
            // Converts element by element, in the same way as setUrlPrefixMatches, keeping the
            // input order.
            this.appIdentifierMatches = new NSArray(appIdentifierMatches.length);
            for (int i = 0; i < appIdentifierMatches.length; i++) {
                this.appIdentifierMatches.getArray()[i] = new NSString(appIdentifierMatches[i]);
            }
        }
    }
}

/*
 * Models the MDM enrollment payload of a macOS configuration profile: check-in and server URLs,
 * topic, identity certificate UUID, an access rights bitmask, two flags and a server capabilities
 * array, all held as plist objects. initFromDict reads each key through the plist-typed setters,
 * and toDict writes the base payload entries and then only the fields that are set. Most settings
 * have two setters, one taking the plist object and one taking a plain Java value. Getters convert
 * back to Java types and give null, 0 or false for unset values.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class MacOsMdm extends MacOsPayload
{
    public static final String PAYLOAD_TYPE = "com.apple.mdm";
    /**
     * Value meant for the server capabilities array, where setServerCapabilities(String[]) wraps
     * it as a plist string.
     */
    public static final String SERVERCAPABILITIES = "com.apple.mdm.per-user-connections";

    /**
     * 2047 is 2^11 - 1 and 8191 is 2^13 - 1, so these set the low 11 and the low 13 bits
     * respectively.
     */
    public static final int ACCESS_RIGHTS_IOS4 = 2047; // bitmask values
    public static final int ACCESS_RIGHTS_IOS5 = 8191;

    protected static final String KEY_ACCESSRIGHTS = "AccessRights";
    protected static final String KEY_CHECKINURL = "CheckInURL";
    protected static final String KEY_CHECKOUTWHENREMOVED = "CheckOutWhenRemoved";
    protected static final String KEY_TOPIC = "Topic";
    protected static final String KEY_SIGNMESSAGE = "SignMessage";
    protected static final String KEY_SERVERURL = "ServerURL";
    protected static final String KEY_IDENTITYCERTIFICATEUUID = "IdentityCertificateUUID";
    protected static final String KEY_SERVERCAPABILITIES = "ServerCapabilities";

    private NSString checkInUrl;
    private NSString serverUrl;
    private NSString topic;
    private NSString identityCertificateUuid;
    private NSArray serverCapabilities; // for per-user connections
    private NSNumber accessRights;
    private NSNumber checkOutWhenRemoved;
    private NSNumber signMessage;

    public MacOsMdm()
    {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("MDM profile for Dalvavio Mobile");
        setPayloadOrganization("Dalvavio Ltd.");
        setPayloadDisplayName("Dalvavio Mobile");

        // Each new instance gets a random upper-case UUID, and its form with hyphens replaced by
        // dots serves as the identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override protected void initFromDict(NSDictionary dict)
    {
        // Each cast both checks the stored plist type and picks the plist-typed setter overload. A
        // missing key passes null and clears the field, and a value of another type throws
        // ClassCastException.
        setAccessRights((NSNumber) dict.objectForKey(KEY_ACCESSRIGHTS));
        setCheckInUrl((NSString) dict.objectForKey(KEY_CHECKINURL));
        setCheckOutWhenRemoved((NSNumber) dict.objectForKey(KEY_CHECKOUTWHENREMOVED));
        setIdentityCertificateUuid((NSString) dict.objectForKey(KEY_IDENTITYCERTIFICATEUUID));
        setServerUrl((NSString) dict.objectForKey(KEY_SERVERURL));
        setSignMessage((NSNumber) dict.objectForKey(KEY_SIGNMESSAGE));
        setTopic((NSString) dict.objectForKey(KEY_TOPIC));
        setServerCapabilities((NSArray) dict.objectForKey(KEY_SERVERCAPABILITIES));
    }

    @Override protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    @Override protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        // Fields that are still null are left out, so a payload read from a dictionary writes back
        // the same MDM keys it was given.
        if (accessRights != null)
            dict.put(KEY_ACCESSRIGHTS, accessRights);

        if (checkInUrl != null)
            dict.put(KEY_CHECKINURL, checkInUrl);

        if (checkOutWhenRemoved != null)
            dict.put(KEY_CHECKOUTWHENREMOVED, checkOutWhenRemoved);

        if (identityCertificateUuid != null)
            dict.put(KEY_IDENTITYCERTIFICATEUUID, identityCertificateUuid);

        if (serverUrl != null)
            dict.put(KEY_SERVERURL, serverUrl);

        if (signMessage != null)
            dict.put(KEY_SIGNMESSAGE, signMessage);

        if (topic != null)
            dict.put(KEY_TOPIC, topic);

        if (serverCapabilities != null)
            dict.put(KEY_SERVERCAPABILITIES, serverCapabilities);

        return dict;
    }

    /**
     * @param checkInUrl the checkInUrl to set
     */
    public void setCheckInUrl(NSString checkInUrl)
    {
        this.checkInUrl = checkInUrl;
    }

    /**
     * @param serverCapabilities the serverCapabilities to set
     */
    public void setServerCapabilities(NSArray serverCapabilities)
    {
        this.serverCapabilities = serverCapabilities;
    }

    public void setCheckInUrl(String checkInUrl)
    {
        if ( checkInUrl == null )
            this.checkInUrl = null;
        else
            this.checkInUrl = new NSString(checkInUrl);
    }

    public String getCheckInUrl()
    {
        if ( checkInUrl != null )
            return checkInUrl.toString();
        return null;
    }

    /**
     * @param serverUrl the serverUrl to set
     */
    public void setServerUrl(NSString serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public void setServerUrl(String serverUrl)
    {
        if ( serverUrl == null )
            this.serverUrl = null;
        else
            this.serverUrl = new NSString(serverUrl);
    }

    public String getServerUrl()
    {
        if ( serverUrl != null )
            return serverUrl.toString();
        return null;
    }

    /**
     * @param accessRights the accessRights to set
     */
    public void setAccessRights(NSNumber accessRights)
    {
        this.accessRights = accessRights;
    }

    /**
     * The int overload always stores a value, so toDict then writes the key even for 0.
     */
    public void setAccessRights(int accessRights)
    {
        this.accessRights = new NSNumber(accessRights);
    }

    /**
     * Returns 0 both for unset rights and for an explicit 0.
     */
    public int getAccessRights()
    {
        if ( accessRights != null )
            return accessRights.intValue();
        return 0;
    }

    /**
     * @param checkOutWhenRemoved the checkOutWhenRemoved to set
     */
    public void setCheckOutWhenRemoved(NSNumber checkOutWhenRemoved)
    {
        this.checkOutWhenRemoved = checkOutWhenRemoved;
    }

    /**
     * The boolean form always makes the key appear in toDict output, false included, and only the
     * NSNumber overload given null can unset it.
     */
    public void setCheckOutWhenRemoved(boolean checkOutWhenRemoved)
    {
        this.checkOutWhenRemoved = new NSNumber(checkOutWhenRemoved);
    }

    public boolean getCheckOutWhenRemoved()
    {
        if ( checkOutWhenRemoved != null )
            return checkOutWhenRemoved.boolValue();
        return false;
    }

    /**
     * @param topic the topic to set
     */
    public void setTopic(NSString topic)
    {
        this.topic = topic;
    }

    public void setTopic(String topic)
    {
        if ( topic == null )
            this.topic = null;
        else
            this.topic = new NSString(topic);
    }

    public String getTopic()
    {
        if ( topic != null )
            return topic.toString();
        return null;
    }

    /**
     * @param signMessage the signMessage to set
     */
    public void setSignMessage(NSNumber signMessage)
    {
        this.signMessage = signMessage;
    }

    public void setSignMessage(boolean signMessage)
    {
        this.signMessage = new NSNumber(signMessage);
    }

    /**
     * Returns false both when signing is off and when it was never set.
     */
    public boolean getSignMessage()
    {
        if ( signMessage != null )
            return signMessage.boolValue();
        return false;
    }

    public void setIdentityCertificateUuid( NSString uuid )
    {
        identityCertificateUuid = uuid;
    }

    public void setIdentityCertificateUuid( String uuid )
    {
        if ( uuid == null ) {
            identityCertificateUuid = null;
        } else {
            identityCertificateUuid = new NSString(uuid);
        }
    }

    public String getIdentityCertificateUuid()
    {
        if ( identityCertificateUuid != null )
            return identityCertificateUuid.toString();
        return null;
    }

    /**
     * Returns the stored NSArray itself, so edits to it change what toDict writes.
     */
    public NSArray getServerCapabilities()
    {
        return serverCapabilities;
    }

    /**
     * Builds a plist array of the same length and fills each slot in place through getArray with
     * the string wrapped as NSString, keeping order. For example, a one-element array holding
     * SERVERCAPABILITIES becomes a one-element NSArray with that string, and null clears the
     * field.
     */
    public void setServerCapabilities(String[] serverCapabilities)
    {
        if ( serverCapabilities == null ) {
            this.serverCapabilities = null;
        } else {
            this.serverCapabilities = new NSArray(serverCapabilities.length);
            for ( int i = 0; i < serverCapabilities.length; i++ ) {
                this.serverCapabilities.getArray()[i] = new NSString(serverCapabilities[i]);
            }
        }
    }
}

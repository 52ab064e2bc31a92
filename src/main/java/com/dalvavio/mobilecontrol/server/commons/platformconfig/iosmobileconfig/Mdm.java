/*
 * Holds the settings of a plist payload of type com.apple.mdm as NSString and NSNumber objects,
 * and converts them to and from an NSDictionary. initFromDict copies eight keys into the fields.
 * toDict writes each non-null field back, after the common properties from appendBasicPropsToDict.
 * Each setting has a plist-typed setter, used when parsing, and a Java-typed overload for callers.
 * Getters turn an unset field into null, 0 or false.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * The Dalvavio Mobile mobile config for MDM.
 */
public class Mdm extends Payload
{
    public static final String PAYLOAD_TYPE = "com.apple.mdm";

    /* Access rights are defined as flags, which may be bitwise ORed. */
    public static final int ACCESS_RIGHTS_IOS4 = 2047;
    public static final int ACCESS_RIGHTS_IOS5 = 8191;

    protected static final String KEY_ACCESSRIGHTS = "AccessRights";
    protected static final String KEY_CHECKINURL = "CheckInURL";
    protected static final String KEY_CHECKOUTWHENREMOVED = "CheckOutWhenRemoved";
    protected static final String KEY_TOPIC = "Topic";
    protected static final String KEY_SIGNMESSAGE = "SignMessage";
    protected static final String KEY_SERVERURL = "ServerURL";
    protected static final String KEY_IDENTITYCERTIFICATEUUID = "IdentityCertificateUUID";
    public static final String KEY_MANAGEDAPPLEID = "ManagedAppleID";

    /**
     * A null field means the setting is absent, and toDict then leaves its key out.
     */
    private NSString checkInUrl;
    private NSString serverUrl;
    private NSString topic;
    private NSString identityCertificateUuid;
    private NSString managedAppleId;
    private NSNumber accessRights;
    private NSNumber checkOutWhenRemoved;
    private NSNumber signMessage;

    /**
     * Sets a fixed description, organization and display name. The identifier is the random
     * upper-case UUID with its dashes replaced by dots.
     */
    public Mdm()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "MDM profile for Dalvavio Mobile" );
        setPayloadOrganization( "Dalvavio Ltd." );
        setPayloadDisplayName( "Dalvavio Mobile" );
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // Every field is overwritten, so a key missing from dict sets its field to null instead of
        // keeping the old value. A value of the wrong plist type makes the cast throw
        // ClassCastException.
        setAccessRights( (NSNumber) dict.objectForKey( KEY_ACCESSRIGHTS ) );
        setCheckInUrl( (NSString) dict.objectForKey( KEY_CHECKINURL ) );
        setCheckOutWhenRemoved( (NSNumber) dict.objectForKey( KEY_CHECKOUTWHENREMOVED ) );
        setIdentityCertificateUuid( (NSString) dict.objectForKey( KEY_IDENTITYCERTIFICATEUUID ) );
        setServerUrl( (NSString) dict.objectForKey( KEY_SERVERURL ) );
        setSignMessage( (NSNumber) dict.objectForKey( KEY_SIGNMESSAGE ) );
        setTopic( (NSString) dict.objectForKey( KEY_TOPIC ) );
        setManagedAppleId( (NSString) dict.objectForKey( KEY_MANAGEDAPPLEID ) );
    }

    @Override
    protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict( dict );
        // A field holding 0 or false is still written; only null is skipped, so an explicit false
        // stays distinct from an unset value in the output.
        if( accessRights != null )
        {
            dict.put( KEY_ACCESSRIGHTS, accessRights );
        }
        if( checkInUrl != null )
        {
            dict.put( KEY_CHECKINURL, checkInUrl );
        }
        if( checkOutWhenRemoved != null )
        {
            dict.put( KEY_CHECKOUTWHENREMOVED, checkOutWhenRemoved );
        }
        if( identityCertificateUuid != null )
        {
            dict.put( KEY_IDENTITYCERTIFICATEUUID, identityCertificateUuid );
        }
        if( serverUrl != null )
        {
            dict.put( KEY_SERVERURL, serverUrl );
        }
        if( signMessage != null )
        {
            dict.put( KEY_SIGNMESSAGE, signMessage );
        }
        if( topic != null )
        {
            dict.put( KEY_TOPIC, topic );
        }
        if( managedAppleId != null )
        {
            dict.put( KEY_MANAGEDAPPLEID, managedAppleId );
        }
        return dict;
    }

    public void setCheckInUrl( NSString checkInUrl )
    {
        this.checkInUrl = checkInUrl;
    }

    /**
     * Passing null clears the setting, so toDict then omits CheckInURL. Any other text is wrapped
     * in a new NSString.
     */
    public void setCheckInUrl( String checkInUrl )
    {
        if( checkInUrl == null )
        {
            this.checkInUrl = null;
        }
        else
        {
            this.checkInUrl = new NSString( checkInUrl );
        }
    }

    /**
     * Returns the text of the stored NSString, or null when nothing is set.
     */
    public String getCheckInUrl()
    {
        if( checkInUrl != null )
        {
            return checkInUrl.toString();
        }
        else
        {
            return null;
        }
    }

    public void setServerUrl( NSString serverUrl )
    {
        this.serverUrl = serverUrl;
    }

    /**
     * Same null rule as setCheckInUrl(String): null removes ServerURL from the output.
     */
    public void setServerUrl( String serverUrl )
    {
        if( serverUrl == null )
        {
            this.serverUrl = null;
        }
        else
        {
            this.serverUrl = new NSString( serverUrl );
        }
    }

    public String getServerUrl()
    {
        if( serverUrl != null )
        {
            return serverUrl.toString();
        }
        else
        {
            return null;
        }
    }

    public void setAccessRights( NSNumber accessRights )
    {
        this.accessRights = accessRights;
    }

    /**
     * The int overload always stores a value; only setAccessRights(NSNumber) with null can clear
     * it again.
     */
    public void setAccessRights( int accessRights )
    {
        this.accessRights = new NSNumber( accessRights );
    }

    /**
     * Unset reads as 0, the same as an explicit 0, but toDict writes AccessRights only in the
     * second case.
     */
    public int getAccessRights()
    {
        if( accessRights != null )
        {
            return accessRights.intValue();
        }
        else
        {
            return 0;
        }
    }

    public void setCheckOutWhenRemoved( NSNumber checkOutWhenRemoved )
    {
        this.checkOutWhenRemoved = checkOutWhenRemoved;
    }

    /**
     * Stores an NSNumber built from the boolean, so a later toDict writes CheckOutWhenRemoved even
     * when it is false.
     */
    public void setCheckOutWhenRemoved( boolean checkOutWhenRemoved )
    {
        this.checkOutWhenRemoved = new NSNumber( checkOutWhenRemoved );
    }

    /**
     * Returns false when unset, so this getter cannot tell unset apart from false.
     */
    public boolean getCheckOutWhenRemoved()
    {
        if( checkOutWhenRemoved != null )
        {
            return checkOutWhenRemoved.boolValue();
        }
        else
        {
            return false;
        }
    }

    public void setTopic( NSString topic )
    {
        this.topic = topic;
    }

    /**
     * Null removes Topic from the output; other text is wrapped in a new NSString.
     */
    public void setTopic( String topic )
    {
        if( topic == null )
        {
            this.topic = null;
        }
        else
        {
            this.topic = new NSString( topic );
        }
    }

    public String getTopic()
    {
        if( topic != null )
        {
            return topic.toString();
        }
        else
        {
            return null;
        }
    }

    public void setSignMessage( NSNumber signMessage )
    {
        this.signMessage = signMessage;
    }

    public void setSignMessage( boolean signMessage )
    {
        this.signMessage = new NSNumber( signMessage );
    }

    /**
     * Same fallback as getCheckOutWhenRemoved: unset reads as false.
     */
    public boolean getSignMessage()
    {
        if( signMessage != null )
        {
            return signMessage.boolValue();
        }
        else
        {
            return false;
        }
    }

    public void setIdentityCertificateUuid( NSString identityCertificateUuid )
    {
        this.identityCertificateUuid = identityCertificateUuid;
    }

    /**
     * Null clears IdentityCertificateUuid. The text is not checked to be a UUID.
     */
    public void setIdentityCertificateUuid( String identityCertificateUuid )
    {
        if( identityCertificateUuid == null )
        {
            this.identityCertificateUuid = null;
        }
        else
        {
            this.identityCertificateUuid = new NSString( identityCertificateUuid );
        }
    }

    public String getIdentityCertificateUuid()
    {
        if( identityCertificateUuid != null )
        {
            return identityCertificateUuid.toString();
        }
        else
        {
            return null;
        }
    }

    public void setManagedAppleId( NSString managedAppleId )
    {
        this.managedAppleId = managedAppleId;
    }

    /**
     * Null removes ManagedAppleID from the output; other text is wrapped in a new NSString.
     */
    public void setManagedAppleId( String managedAppleId )
    {
        if( managedAppleId == null )
        {
            this.managedAppleId = null;
        }
        else
        {
            this.managedAppleId = new NSString( managedAppleId );
        }
    }

    /**
     * Returns the text of the stored NSString, or null when unset.
     */
    public String getManagedAppleId()
    {
        if( managedAppleId != null )
        {
            return managedAppleId.toString();
        }
        else
        {
            return null;
        }
    }
}

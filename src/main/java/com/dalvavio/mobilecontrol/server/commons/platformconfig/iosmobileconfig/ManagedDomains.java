/*
 * Holds two lists of domain names for a plist payload of type com.apple.domains and converts them
 * both ways. initFromDict reads the WebDomains and EmailDomains arrays into String arrays, and
 * toDict writes them back, after the common properties added by appendBasicPropsToDict. A null
 * field is left out of the output, while an empty array is still written as an empty set.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Configuration profile payload for a managed domain.
 */
public class ManagedDomains extends Payload
{
    public static final String PAYLOAD_TYPE = "com.apple.domains";

    protected static final String KEY_WEB_DOMAINS = "WebDomains";
    protected static final String KEY_EMAIL_DOMAINS = "EmailDomains";

    private String[] webDomains;
    private String[] emailDomains;

    /**
     * Each instance gets a fresh random UUID in upper case, and the identifier is the same text
     * with dashes turned into dots, so 6F1C0A2E-94B3-4D7A-8E21-3C5B9F0D7A11 gives
     * 6F1C0A2E.94B3.4D7A.8E21.3C5B9F0D7A11.
     */
    public ManagedDomains()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "Configures managed web and email domains." );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Managed domains" );
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // If the key is missing, the field keeps its current value, because the setter is called
        // only inside the null check. A value of another plist type makes the cast throw
        // ClassCastException.
        NSArray webDomainsArray = (NSArray)dict.objectForKey( KEY_WEB_DOMAINS );
        if( webDomainsArray != null )
        {
            NSObject[] tmp = webDomainsArray.getArray();

            // convert each entry into a string
            String[] webDomainsTmp = new String[tmp.length];

            for( int i = 0; i < tmp.length; i++ )
            {
                // Elements are not checked to be strings; each one becomes text through its own
                // toString.
                webDomainsTmp[i] = tmp[i].toString();
            }

            setWebDomains( webDomainsTmp );
        }
        
        NSArray emailDomainsArray = (NSArray)dict.objectForKey( KEY_EMAIL_DOMAINS );
        if( emailDomainsArray != null )
        {
            NSObject[] tmp = emailDomainsArray.getArray();

            // convert each entry into a string
            String[] emailDomainsTmp = new String[tmp.length];

            for( int i = 0; i < tmp.length; i++ )
            {
                emailDomainsTmp[i] = tmp[i].toString();
            }

            setEmailDomains( emailDomainsTmp );
        }        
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
        if( webDomains != null )
        {
            // The value is stored as an NSSet plist object, holding one NSString per domain.
            NSSet array = new NSSet();
            for( String token : webDomains )
            {
                NSString str = new NSString( token ) ;
                array.addObject( str );
            }
            dict.put( KEY_WEB_DOMAINS, array );
        }
        if( emailDomains != null )
        {
            NSSet array = new NSSet();
            for( String token : emailDomains )
            {
                NSString str = new NSString( token ) ;
                array.addObject( str );
            }
            dict.put( KEY_EMAIL_DOMAINS, array );
        }        
        return dict;
    }

    /**
     * Returns the stored array itself, and the setters keep the caller's array, so later changes
     * to it show up in the next toDict.
     */
    public String[] getWebDomains()
    {
        return webDomains;
    }

    public void setWebDomains( String[] webDomains )
    {
        this.webDomains = webDomains;
    }

    public String[] getEmailDomains()
    {
        return emailDomains;
    }

    public void setEmailDomains( String[] emailDomains )
    {
        this.emailDomains = emailDomains;
    }
}

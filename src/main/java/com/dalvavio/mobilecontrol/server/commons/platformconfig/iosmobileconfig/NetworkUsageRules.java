/*
 * Holds a list of ApplicationRules entries for a payload of type com.apple.networkusagerules.
 * initFromDict turns each dictionary in the ApplicationRules array into an ApplicationRules object
 * through its fromDict. toDict puts each entry's own toDict result into a set under the same key,
 * after the common properties from appendBasicPropsToDict. A null list leaves the key out.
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
 * Configuration profile payload for a network usage rules.
 */
public class NetworkUsageRules extends Payload
{
    public static final String PAYLOAD_TYPE = "com.apple.networkusagerules";

    public static final String KEY_APPLICATION_RULES = "ApplicationRules";

    private List<ApplicationRules> applicationRules;

    public NetworkUsageRules()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "This payload configures an Network Usage Rules configuration." );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Network Usage rules" );
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // If the key is missing, the current list is kept. A value that is not an array makes the
        // cast throw ClassCastException.
        NSArray applicationRulesArray = (NSArray)dict.objectForKey( KEY_APPLICATION_RULES );
        if( applicationRulesArray != null )
        {
            NSObject[] tmp = applicationRulesArray.getArray();

            // Each parse builds a new list that replaces any earlier one. An empty array gives an
            // empty list, which toDict later writes as an empty set.
            applicationRules = new ArrayList<ApplicationRules>();
            
            // build an ApplicationRules object from each dictionary entry
            for( int i = 0; i < tmp.length; i++ )
            {

                // Each element must be a dictionary, or the cast throws ClassCastException.
                // Because the new list is already assigned to the field, that leaves it partly
                // filled.
                NSDictionary tmpDict = (NSDictionary)tmp[i];
                
                ApplicationRules tmpAppRules = new ApplicationRules();
                tmpAppRules.fromDict( tmpDict );
                
                applicationRules.add( tmpAppRules );
            }

            setApplicationRules( applicationRules );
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
        if( applicationRules != null )
        {
            // Entries are collected into an NSSet plist object, not an array.
            NSSet array = new NSSet();
            for( ApplicationRules appRules : applicationRules )
            {
                array.addObject( appRules.toDict() );
            }
            dict.put( KEY_APPLICATION_RULES, array );
        }

        return dict;
    }

    public void setApplicationRules( List<ApplicationRules> applicationRules )
    {
        this.applicationRules = applicationRules;
    }

    /**
     * Returns the stored list itself, not a copy, so edits to it change what toDict writes; the
     * result is null when unset.
     */
    public List<ApplicationRules> getApplicationRules()
    {
        if( applicationRules != null )
        {
            return applicationRules;
        }
        else
        {
            return null;
        }
    }
}

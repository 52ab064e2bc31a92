/*
 * Models a privacy-preferences policy payload as eleven optional lists of identity entries, one
 * per service key such as Camera or AppleEvents, and converts it to and from an NSDictionary.
 * initFromDict looks inside the nested Services dictionary and, for each service key found there,
 * builds a list through readIdentityEntries, which hands each array element to the identity
 * class's fromDict. toDict goes the other way: it writes the base payload properties, then a
 * Services dictionary holding one NSSet of serialized identities for each non-null list. The
 * getters and setters hold lists by reference, so a list changed after it is set still affects the
 * next toDict.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Payload type com.apple.TCC.configuration-profile-policy
 */
public class MacOsPrivacyPreferencesPolicyControl extends MacOsPayload
{
    /**
     * Written as the payload type by the constructor and also returned by getSupportedPayloadType.
     */
    public static final String PAYLOAD_TYPE = "com.apple.TCC.configuration-profile-policy";
    /**
     * Service names used as keys inside the Services dictionary, both when reading and when
     * writing; each one has a matching identity list field below.
     */
    public static final String KEY_ADDRESSBOOK = "AddressBook";
    public static final String KEY_CALENDAR = "Calendar";
    public static final String KEY_REMINDERS = "Reminders";
    public static final String KEY_PHOTOS = "Photos";
    public static final String KEY_CAMERA = "Camera";
    public static final String KEY_MICROPHONE = "Microphone";
    public static final String KEY_ACCESSIBILITY = "Accessibility";
    public static final String KEY_POSTEVENT = "PostEvent";
    public static final String KEY_SYSTEMPOLICYALLFILES = "SystemPolicyAllFiles";
    public static final String KEY_SYSTEMPOLICYSYSADMINFILES = "SystemPolicySysAdminFiles";
    public static final String KEY_APPLEEVENTS = "AppleEvents";

    /**
     * Key of the nested dictionary that holds every service entry; no service key is read or
     * written at the top level of the payload.
     */
    public static final String KEY_SERVICES_DICT = "Services";

    /**
     * A null list means the service is absent from the payload, while an empty list still produces
     * an empty entry in toDict.
     */
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> addressBookIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> calendarIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> remindersIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> photosIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> cameraIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> microphoneIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> accessibilityIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> postEventIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> systemPolicyAllFilesIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> systemPolicySysAdminFilesIdentities;
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> appleEventsIdentities;

    public MacOsPrivacyPreferencesPolicyControl()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "This payload configures the privacy preferences policy." );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Privacy Preferences" );
        // A new random UUID is drawn for each instance and upper-cased. The identifier reuses it
        // with every hyphen replaced by a dot.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // A Services value that is not a dictionary fails this cast with a ClassCastException.
        NSDictionary servicesDict = (NSDictionary) dict.get( KEY_SERVICES_DICT );

        // With no Services dictionary nothing is read, and every identity list keeps the value it
        // already had, which is null on a fresh instance.
        if ( servicesDict == null )
        {
            return;
        }

        // Each service below is handled the same way. A missing key leaves its list untouched
        // rather than clearing it, while a present array replaces the list with newly built
        // entries; a non-array value fails the cast.
        NSArray identityArray = (NSArray) servicesDict.objectForKey( KEY_ADDRESSBOOK );

        if ( identityArray != null )
        {
            this.setAddressBookIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_CALENDAR );

        if ( identityArray != null )
        {
            this.setCalendarIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_REMINDERS );

        if ( identityArray != null )
        {
            this.setRemindersIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_PHOTOS );

        if ( identityArray != null )
        {
            this.setPhotosIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_CAMERA );

        if ( identityArray != null )
        {
            this.setCameraIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_MICROPHONE );

        if ( identityArray != null )
        {
            this.setMicrophoneIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_ACCESSIBILITY );

        if ( identityArray != null )
        {
            this.setAccessibilityIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_POSTEVENT );

        if ( identityArray != null )
        {
            this.setPostEventIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_SYSTEMPOLICYALLFILES );

        if ( identityArray != null )
        {
            this.setSystemPolicyAllFilesIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_SYSTEMPOLICYSYSADMINFILES );

        if ( identityArray != null )
        {
            this.setSystemPolicySysAdminFilesIdentities( readIdentityEntries( identityArray ) );
        }

        identityArray = (NSArray) servicesDict.objectForKey( KEY_APPLEEVENTS );

        if ( identityArray != null )
        {
            this.setAppleEventsIdentities( readIdentityEntries( identityArray ) );
        }
    }

    /**
     * Converts each element of one service's array into an identity entry and keeps the array
     * order in the returned ArrayList. An empty array gives an empty list, and the identity
     * class's fromDict decides how each entry reads its own fields.
     */
    private List<MacOsPrivacyPreferencesPolicyControlIdentity> readIdentityEntries( NSArray identityArray )
    {
        NSObject[] tmp = identityArray.getArray();

        List<MacOsPrivacyPreferencesPolicyControlIdentity> identityEntries = new ArrayList<MacOsPrivacyPreferencesPolicyControlIdentity>();

        MacOsPrivacyPreferencesPolicyControlIdentity tmpIdentityEntry;

        NSDictionary tmpDict;

        for ( int i = 0; i < tmp.length; i++ )
        {
            // Every element must be a dictionary; any other plist type throws ClassCastException
            // and aborts the whole read.
            tmpDict = (NSDictionary) tmp[i];

            // A new entry object is made for each element, so lists built by separate reads never
            // share entries.
            tmpIdentityEntry = new MacOsPrivacyPreferencesPolicyControlIdentity();

            tmpIdentityEntry.fromDict( tmpDict );

            identityEntries.add( tmpIdentityEntry );
        }
        // A new list is returned on each call, so the setter that receives it replaces any earlier
        // list instead of appending to it.
        return identityEntries;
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

        // The base payload properties go into the dictionary first, and the Services dictionary is
        // added after them.
        appendBasicPropsToDict( dict );

        // Services is always written, even when every list is null; in that case it is an empty
        // dictionary.
        NSDictionary innerDict = new NSDictionary();

        // One variable is reused for each service's set; every block assigns a fresh NSSet, so no
        // entries carry over between services.
        NSSet array;

        // For each non-null list, every identity is serialized with its own toDict and collected
        // into an NSSet stored under the service key. The same pattern repeats for all eleven
        // services.
        if ( addressBookIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : addressBookIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_ADDRESSBOOK, array );
        }

        if ( calendarIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : calendarIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_CALENDAR, array );
        }

        if ( remindersIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : remindersIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_REMINDERS, array );
        }

        if ( photosIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : photosIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_PHOTOS, array );
        }

        if ( cameraIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : cameraIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_CAMERA, array );
        }

        // For example, a microphone list with two identities produces a set of two serialized
        // dictionaries under Microphone, and an empty list produces an empty set under that key.
        if ( microphoneIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : microphoneIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_MICROPHONE, array );
        }

        if ( accessibilityIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : accessibilityIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_ACCESSIBILITY, array );
        }

        if ( postEventIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : postEventIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_POSTEVENT, array );
        }

        // The two SystemPolicy services use separate keys and separate lists, so setting one has
        // no effect on the other.
        if ( systemPolicyAllFilesIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : systemPolicyAllFilesIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_SYSTEMPOLICYALLFILES, array );
        }

        if ( systemPolicySysAdminFilesIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : systemPolicySysAdminFilesIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_SYSTEMPOLICYSYSADMINFILES, array );
        }

        // AppleEvents entries are serialized exactly like the other services; any extra fields
        // they carry are written by the identity class's toDict.
        if ( appleEventsIdentities != null )
        {
            array = new NSSet();

            for ( MacOsPrivacyPreferencesPolicyControlIdentity service : appleEventsIdentities )
            {
                array.addObject( service.toDict() );
            }
            innerDict.put( KEY_APPLEEVENTS, array );
        }

        // The nested dictionary is attached only after every service has been added to it.
        dict.put( KEY_SERVICES_DICT, innerDict );

        return dict;
    }

    /**
     * Getters return the stored list itself, not a copy, so changes made through it show up in the
     * next toDict.
     */
    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getAddressBookIdentities()
    {
        return addressBookIdentities;
    }

    /**
     * Setters keep the caller's list by reference, and passing null drops the service from
     * toDict's output.
     */
    public void setAddressBookIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> addressBookIdentities )
    {
        this.addressBookIdentities = addressBookIdentities;
    }

    /**
     * Null unless it was set directly or an array was read under SystemPolicyAllFiles.
     */
    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getSystemPolicyAllFilesIdentities()
    {
        return systemPolicyAllFilesIdentities;
    }

    public void setSystemPolicyAllFilesIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> systemPolicyAllFilesIdentities )
    {
        this.systemPolicyAllFilesIdentities = systemPolicyAllFilesIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getCalendarIdentities()
    {
        return calendarIdentities;
    }

    public void setCalendarIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> calendarIdentities )
    {
        this.calendarIdentities = calendarIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getRemindersIdentities()
    {
        return remindersIdentities;
    }

    public void setRemindersIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> remindersIdentities )
    {
        this.remindersIdentities = remindersIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getPhotosIdentities()
    {
        return photosIdentities;
    }

    public void setPhotosIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> photosIdentities )
    {
        this.photosIdentities = photosIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getCameraIdentities()
    {
        return cameraIdentities;
    }

    public void setCameraIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> cameraIdentities )
    {
        this.cameraIdentities = cameraIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getMicrophoneIdentities()
    {
        return microphoneIdentities;
    }

    public void setMicrophoneIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> microphoneIdentities )
    {
        this.microphoneIdentities = microphoneIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getAccessibilityIdentities()
    {
        return accessibilityIdentities;
    }

    public void setAccessibilityIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> accessibilityIdentities )
    {
        this.accessibilityIdentities = accessibilityIdentities;
    }

    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getPostEventIdentities()
    {
        return postEventIdentities;
    }

    public void setPostEventIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> postEventIdentities )
    {
        this.postEventIdentities = postEventIdentities;
    }

    /**
     * Null unless it was set directly or an array was read under SystemPolicySysAdminFiles.
     */
    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getSystemPolicySysAdminFilesIdentities()
    {
        return systemPolicySysAdminFilesIdentities;
    }

    public void setSystemPolicySysAdminFilesIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> systemPolicySysAdminFilesIdentities )
    {
        this.systemPolicySysAdminFilesIdentities = systemPolicySysAdminFilesIdentities;
    }

    /**
     * Returns the same list reference that toDict will serialize under AppleEvents.
     */
    public List<MacOsPrivacyPreferencesPolicyControlIdentity> getAppleEventsIdentities()
    {
        return appleEventsIdentities;
    }

    public void setAppleEventsIdentities( List<MacOsPrivacyPreferencesPolicyControlIdentity> appleEventsIdentities )
    {
        // Replacing this list after initFromDict discards the entries that were read, because no
        // other field keeps them.
        this.appleEventsIdentities = appleEventsIdentities;
    }
}

/*
 * Models a restrictions payload of type "com.apple.applicationaccess" as a set of optional
 * property-list values. Each setting is an NSNumber that stays null until it is set. initFromDict
 * fills the settings from a parsed dictionary, and toDict writes the inherited payload properties
 * followed by only the settings that are non-null, so unset keys are left out of the output.
 * Public setters wrap Java booleans, or an Integer for the update delay, while private NSNumber
 * overloads let loading store raw values directly. getClone copies an instance by writing it to
 * XML plist text and parsing that text back.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.jboss.logging.Logger;
import org.xml.sax.SAXException;

/**
 * Fills in the subclass hooks of MacOsPayload: the payload type, loading from a dictionary and
 * writing back to one. Base fields such as UUID and display name are set only through the
 * inherited setters.
 */
public class MacOsRestrictions extends MacOsPayload {

    /**
     * Used only by getClone, to record a failed parse. The failure is not passed on to the caller.
     */
    private static final Logger LOGGER = Logger.getLogger(MacOsRestrictions.class);

    /**
     * Serves as the payload type set by the constructor and as the value returned from
     * getSupportedPayloadType. Both places read this one constant, so they cannot drift apart.
     */
    public static final String PAYLOAD_TYPE = "com.apple.applicationaccess";

    /**
     * These 28 keys are the exact dictionary keys that initFromDict reads and toDict writes. Each
     * key constant is used once in each of those methods, so changing a value here changes both
     * reading and writing together.
     */
    protected static final String KEY_ALLOWCAMERA = "allowCamera";
    protected static final String KEY_ALLOWSPOTLIGHTINTERNETRESULTS = "allowSpotlightInternetResults";
    protected static final String KEY_ALLOWMUSICSERVICE = "allowMusicService";
    protected static final String KEY_ALLOWCLOUDBACKUP = "allowCloudBackup";
    protected static final String KEY_ALLOWCLOUDKEYCHAINSYNC = "allowCloudKeychainSync";
    protected static final String KEY_ALLOWCLOUDPHOTOLIBRARY = "allowCloudPhotoLibrary";
    protected static final String KEY_ALLOWFINGERPRINTFORUNLOCK = "allowFingerprintForUnlock";
    protected static final String KEY_ALLOWCLOUDDOCUMNENTSYNC = "allowCloudDocumentSync";
    protected static final String KEY_ALLOWDEFINITIONLOOKUP = "allowDefinitionLookup";
    protected static final String KEY_ALLOWCLOUDBTMM = "allowCloudBTMM";
    protected static final String KEY_ALLOWCLOUDFMM = "allowCloudFMM";
    protected static final String KEY_ALLOWCLOUDBOOKMARKS = "allowCloudBookmarks";
    protected static final String KEY_ALLOWCLOUDMAIL = "allowCloudMail";
    protected static final String KEY_ALLOWCLOUDCALENDAR = "allowCloudCalendar";
    protected static final String KEY_ALLOWCLOUDREMINDERS = "allowCloudReminders";
    protected static final String KEY_ALLOWCLOUDADDRESSBOOK = "allowCloudAddressBook";
    protected static final String KEY_ALLOWCLOUDNOTES = "allowCloudNotes";
    protected static final String KEY_ALLOWAUTOUNLOCK = "allowAutoUnlock";
    protected static final String KEY_ALLOWCLOUDDESKTOPANDDOCUMENTS = "allowCloudDesktopAndDocuments";
    protected static final String KEY_ALLOWITUNESFILESHARING = "allowiTunesFileSharing";
    protected static final String KEY_ALLOWAIRPRINT = "allowAirPrint";
    protected static final String KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT = "forceAirPrintTrustedTLSRequirement";
    protected static final String KEY_ALLOWAIRPRINTIBEACONDISCOVERY = "allowAirPrintiBeaconDiscovery";

    /**
     * Unlike the other keys, the delay key carries a number and not a boolean. Its field is read
     * through intValue, not boolValue.
     */
    protected static final String KEY_ENFORCEDSOFTWAREUPDATEDELAY = "enforcedSoftwareUpdateDelay";
    protected static final String KEY_FORCEDELAYEDSOFTWAREUPDATES = "forceDelayedSoftwareUpdates";

    /**
     * The password keys are listed in a different order from their fields below. The order has no
     * effect, because each key is paired with its field by name in both initFromDict and toDict.
     */
    protected static final String KEY_ALLOWPASSWORDAUTOFILL = "allowPasswordAutoFill";
    protected static final String KEY_ALLOWPASSWORDSHARING = "allowPasswordSharing";
    protected static final String KEY_ALLOWPASSWORDPROXIMITYREQUESTS = "allowPasswordProximityRequests";

    /**
     * In every settings field, null means "not set" and leads toDict to omit the key. A non-null
     * value is written exactly as it is stored, whether true or false.
     */
    private NSNumber allowCamera;
    private NSNumber allowSpotlightInternetResults;
    private NSNumber allowMusicService;
    private NSNumber allowCloudBackup;
    private NSNumber allowCloudKeychainSync;
    private NSNumber allowCloudPhotoLibrary;
    private NSNumber allowFingerprintForUnlock;
    private NSNumber allowCloudDocumentSync;
    private NSNumber allowDefinitionLookup;
    private NSNumber allowCloudBTMM;
    private NSNumber allowCloudFMM;
    private NSNumber allowCloudBookmarks;
    private NSNumber allowCloudMail;
    private NSNumber allowCloudCalendar;
    private NSNumber allowCloudReminders;
    private NSNumber allowCloudAddressBook;
    private NSNumber allowCloudNotes;
    private NSNumber allowAutoUnlock;
    private NSNumber allowCloudDesktopAndDocuments;
    private NSNumber allowiTunesFileSharing;
    private NSNumber allowAirPrint;
    private NSNumber forceAirPrintTrustedTLSRequirement;
    private NSNumber allowAirPrintiBeaconDiscovery;

    /**
     * This is the only numeric setting. Its getter returns null when the value is unset instead of
     * defaulting to false or zero.
     */
    private NSNumber enforcedSoftwareUpdateDelay;
    private NSNumber forceDelayedSoftwareUpdates;

    private NSNumber allowPasswordAutoFill;
    private NSNumber allowPasswordProximityRequests;
    private NSNumber allowPasswordSharing;

    /**
     * Sets defaults that every new instance starts with, including a fresh random UUID. Separate
     * objects therefore get separate identifiers unless inherited setters later overwrite them.
     */
    public MacOsRestrictions() {
        super();
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "" );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Restrictions" );
        // The random UUID is upper-cased before use, so both the UUID and the identifier derived
        // from it contain only upper-case hex digits.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        // The identifier is the UUID with each hyphen replaced by a dot. For example,
        // "1B4E28BA-2FA1-11D2-883F-0016D3CCA427" becomes "1B4E28BA.2FA1.11D2.883F.0016D3CCA427".
        // The hyphen has no special meaning in a regex here, so replaceAll matches it literally.
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
    }

    /**
     * Replaces all 28 settings from the given dictionary. A key that is absent makes objectForKey
     * return null, which clears any earlier value of that field. A value of another plist type,
     * such as a string, fails the NSNumber cast with a ClassCastException and stops loading
     * partway, so the fields assigned before it keep their new values.
     */
    @Override
    protected void initFromDict( final NSDictionary dict ) {
        // The argument's static type is NSNumber, so Java picks the private NSNumber overload. The
        // value is stored unchanged, and a null value is allowed through.
        setAllowCamera( (NSNumber)dict.objectForKey( KEY_ALLOWCAMERA ) );
        setAllowSpotlightInternetResults( (NSNumber)dict.objectForKey( KEY_ALLOWSPOTLIGHTINTERNETRESULTS ) );
        setAllowMusicService( (NSNumber)dict.objectForKey( KEY_ALLOWMUSICSERVICE ) );
        setAllowCloudBackup( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDBACKUP ) );
        setAllowCloudKeychainSync( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDKEYCHAINSYNC ) );
        setAllowCloudPhotoLibrary( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDPHOTOLIBRARY ) );
        // The constant's name is spelled differently from its key string. Only the string
        // "allowCloudDocumentSync" reaches the dictionary.
        setAllowCloudDocumentSync( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDDOCUMNENTSYNC ) );
        setAllowDefinitionLookup( (NSNumber)dict.objectForKey( KEY_ALLOWDEFINITIONLOOKUP ) );
        setAllowCloudBTMM( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDBTMM ) );
        setAllowCloudFMM( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDFMM ) );
        setAllowCloudBookmarks( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDBOOKMARKS ) );
        setAllowCloudMail( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDMAIL ) );
        setAllowCloudCalendar( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDCALENDAR ) );
        setAllowCloudReminders( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDREMINDERS ) );
        setAllowCloudAddressBook( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDADDRESSBOOK ) );
        setAllowCloudNotes( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDNOTES ) );
        setAllowAutoUnlock( (NSNumber)dict.objectForKey( KEY_ALLOWAUTOUNLOCK ) );
        setAllowCloudDesktopAndDocuments( (NSNumber)dict.objectForKey( KEY_ALLOWCLOUDDESKTOPANDDOCUMENTS ) );
        setAllowiTunesFileSharing( (NSNumber)dict.objectForKey( KEY_ALLOWITUNESFILESHARING ) );
        setAllowAirPrint( (NSNumber)dict.objectForKey( KEY_ALLOWAIRPRINT ) );

        // Reading order does not matter here, because every key is looked up independently and
        // sets only its own field.
        setAllowFingerprintForUnlock( (NSNumber)dict.objectForKey( KEY_ALLOWFINGERPRINTFORUNLOCK ) );

        setAllowAirPrintiBeaconDiscovery( (NSNumber)dict.objectForKey( KEY_ALLOWAIRPRINTIBEACONDISCOVERY ) );
        setForceAirPrintTrustedTLSRequirement( (NSNumber)dict.objectForKey( KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT ) );

        // The delay is stored exactly as read, with no range check. Any integer, including zero or
        // a negative number, passes through to toDict unchanged.
        setEnforcedSoftwareUpdateDelay( (NSNumber)dict.objectForKey( KEY_ENFORCEDSOFTWAREUPDATEDELAY ) );
        setForceDelayedSoftwareUpdates( (NSNumber)dict.objectForKey( KEY_FORCEDELAYEDSOFTWAREUPDATES ) );

        // The password settings finish the load. After this line every one of the 28 fields
        // reflects the dictionary: it holds either the value read or null.
        setAllowPasswordAutoFill( (NSNumber)dict.objectForKey( KEY_ALLOWPASSWORDAUTOFILL ) );
        setAllowPasswordProximityRequests( (NSNumber)dict.objectForKey( KEY_ALLOWPASSWORDPROXIMITYREQUESTS ) );
        setAllowPasswordSharing( (NSNumber)dict.objectForKey( KEY_ALLOWPASSWORDSHARING ) );
    }

    /**
     * Returns the same constant that the constructor passes to setPayloadType.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds the plist form of this payload. getClone relies on this output being a dictionary it
     * can parse back.
     */
    @Override
    protected NSDictionary toDict() {
        // Each call creates a new dictionary. The NSNumber values put into it are this object's
        // own field instances, not copies.
        final NSDictionary dict = new NSDictionary();
        // The inherited payload properties are added first, and the settings follow.
        appendBasicPropsToDict( dict );

        // Only null is skipped. For example, after setAllowCamera(false) the key is written with
        // the value false, but if the setting was never set and not loaded, the key is absent from
        // the result.
        if( allowCamera != null ) {
            dict.put( KEY_ALLOWCAMERA, allowCamera );
        }

        if( allowSpotlightInternetResults != null ) {
            dict.put( KEY_ALLOWSPOTLIGHTINTERNETRESULTS, allowSpotlightInternetResults );
        }

        if( allowMusicService != null ) {
            dict.put( KEY_ALLOWMUSICSERVICE, allowMusicService );
        }

        if( allowCloudBackup != null ) {
            dict.put( KEY_ALLOWCLOUDBACKUP, allowCloudBackup );
        }

        if( allowCloudKeychainSync != null ) {
            dict.put( KEY_ALLOWCLOUDKEYCHAINSYNC, allowCloudKeychainSync );
        }

        if( allowCloudPhotoLibrary != null ) {
            dict.put( KEY_ALLOWCLOUDPHOTOLIBRARY, allowCloudPhotoLibrary );
        }

        if( allowFingerprintForUnlock != null ) {
            dict.put( KEY_ALLOWFINGERPRINTFORUNLOCK, allowFingerprintForUnlock );
        }

        if( allowCloudDocumentSync != null ) {
            dict.put( KEY_ALLOWCLOUDDOCUMNENTSYNC, allowCloudDocumentSync );
        }

        if( allowDefinitionLookup != null ) {
            dict.put( KEY_ALLOWDEFINITIONLOOKUP, allowDefinitionLookup );
        }

        if( allowCloudBTMM != null ) {
            dict.put( KEY_ALLOWCLOUDBTMM, allowCloudBTMM );
        }

        if( allowCloudFMM != null ) {
            dict.put( KEY_ALLOWCLOUDFMM, allowCloudFMM );
        }

        if( allowCloudBookmarks != null ) {
            dict.put( KEY_ALLOWCLOUDBOOKMARKS, allowCloudBookmarks );
        }

        if( allowCloudMail != null ) {
            dict.put( KEY_ALLOWCLOUDMAIL, allowCloudMail );
        }

        if( allowCloudCalendar != null ) {
            dict.put( KEY_ALLOWCLOUDCALENDAR, allowCloudCalendar );
        }

        if( allowCloudReminders != null ) {
            dict.put( KEY_ALLOWCLOUDREMINDERS, allowCloudReminders );
        }

        if( allowCloudAddressBook != null ) {
            dict.put( KEY_ALLOWCLOUDADDRESSBOOK, allowCloudAddressBook );
        }

        if( allowCloudNotes != null ) {
            dict.put( KEY_ALLOWCLOUDNOTES, allowCloudNotes );
        }

        if( allowAutoUnlock != null ) {
            dict.put( KEY_ALLOWAUTOUNLOCK, allowAutoUnlock );
        }

        if( allowCloudDesktopAndDocuments != null ) {
            dict.put( KEY_ALLOWCLOUDDESKTOPANDDOCUMENTS, allowCloudDesktopAndDocuments );
        }

        if( allowiTunesFileSharing != null ) {
            dict.put( KEY_ALLOWITUNESFILESHARING, allowiTunesFileSharing );
        }

        if( allowAirPrint != null ) {
            dict.put( KEY_ALLOWAIRPRINT, allowAirPrint );
        }

        if( forceAirPrintTrustedTLSRequirement != null ) {
            dict.put( KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT, forceAirPrintTrustedTLSRequirement );
        }

        if( allowAirPrintiBeaconDiscovery != null ) {
            dict.put( KEY_ALLOWAIRPRINTIBEACONDISCOVERY, allowAirPrintiBeaconDiscovery );
        }

        // Written as a number, unlike the boolean settings around it. A value cleared through the
        // Integer setter is dropped here.
        if( enforcedSoftwareUpdateDelay != null ) {
            dict.put( KEY_ENFORCEDSOFTWAREUPDATEDELAY, enforcedSoftwareUpdateDelay );
        }

        if( forceDelayedSoftwareUpdates != null ) {
            dict.put( KEY_FORCEDELAYEDSOFTWAREUPDATES, forceDelayedSoftwareUpdates );
        }

        if( allowPasswordAutoFill != null ) {
            dict.put( KEY_ALLOWPASSWORDAUTOFILL, allowPasswordAutoFill );
        }

        if( allowPasswordProximityRequests != null ) {
            dict.put( KEY_ALLOWPASSWORDPROXIMITYREQUESTS, allowPasswordProximityRequests );
        }

        if( allowPasswordSharing != null ) {
            dict.put( KEY_ALLOWPASSWORDSHARING, allowPasswordSharing );
        }

        // The result holds the inherited properties plus anywhere from zero to 28 settings,
        // depending on how many fields are non-null.
        return dict;
    }

    /**
     * Only initFromDict calls this, and it is the only path by which a setting can be reset to
     * null.
     */
    private void setAllowCamera( final NSNumber allowCamera ) {
        this.allowCamera = allowCamera;
    }

    /**
     * Wraps the primitive in a new NSNumber. Through this public API the setting can be changed
     * but never cleared back to unset.
     */
    public void setAllowCamera( final boolean allowCamera ) {
        this.allowCamera = new NSNumber( allowCamera );
    }

    /**
     * Returns false both when the setting is unset and when it is explicitly false. Only the
     * output of toDict shows the difference: the key is missing or holds false.
     */
    public boolean getAllowCamera() {
        if( allowCamera != null ) {
            return allowCamera.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Stores the loaded value as given, including null when the key was absent from the
     * dictionary.
     */
    private void setAllowCloudBackup( final NSNumber allowCloudBackup ) {
        this.allowCloudBackup = allowCloudBackup;
    }

    /**
     * After this call the key always appears in toDict output, because the field can no longer be
     * null.
     */
    public void setAllowCloudBackup( final boolean allowCloudBackup ) {
        this.allowCloudBackup = new NSNumber( allowCloudBackup );
    }

    /**
     * A missing value is reported as false, so callers cannot tell "never set" apart from
     * "disallowed".
     */
    public boolean getAllowCloudBackup() {
        if( allowCloudBackup != null ) {
            return allowCloudBackup.boolValue();
        } else {
            // NSNumber has no default value
            return false;
        }
    }

    /**
     * Used only by initFromDict. Passing null resets the setting to unset.
     */
    private void setAllowCloudKeychainSync( final NSNumber allowCloudKeychainSync ) {
        this.allowCloudKeychainSync = allowCloudKeychainSync;
    }

    /**
     * Wraps the boolean so that toDict writes it under "allowCloudKeychainSync".
     */
    public void setAllowCloudKeychainSync( final boolean allowCloudKeychainSync ) {
        this.allowCloudKeychainSync = new NSNumber( allowCloudKeychainSync );
    }

    /**
     * Falls back to false when the field is null. It does not read the dictionary again.
     */
    public boolean getAllowCloudKeychainSync() {
        if( allowCloudKeychainSync != null ) {
            return allowCloudKeychainSync.boolValue();
        } else {
            // NSNumber has no default value
            return false;
        }
    }

    /**
     * Stores the raw value, which initFromDict reads after the AirPrint keys.
     */
    private void setAllowFingerprintForUnlock( final NSNumber allowFingerprintForUnlock ) {
        this.allowFingerprintForUnlock = allowFingerprintForUnlock;
    }

    /**
     * Sets the fingerprint-unlock setting. It is then written on the next toDict call.
     */
    public void setAllowFingerprintForUnlock( final boolean allowFingerprintForUnlock ) {
        this.allowFingerprintForUnlock = new NSNumber( allowFingerprintForUnlock );
    }

    /**
     * The fallback is false, as with every other boolean getter here.
     */
    public boolean getAllowFingerprintForUnlock() {
        if( allowFingerprintForUnlock != null ) {
            return allowFingerprintForUnlock.boolValue();
        } else {
            // NSNumber has no default value
            return false;
        }
    }

    /**
     * Loading path for the Spotlight setting. Null leaves the key out of later output.
     */
    private void setAllowSpotlightInternetResults( final NSNumber allowSpotlightInternetResults ) {
        this.allowSpotlightInternetResults = allowSpotlightInternetResults;
    }

    /**
     * Wraps the boolean in a new NSNumber on every call, replacing any instance that was loaded
     * before.
     */
    public void setAllowSpotlightInternetResults( final boolean allowSpotlightInternetResults ) {
        this.allowSpotlightInternetResults = new NSNumber( allowSpotlightInternetResults );
    }

    /**
     * Unwraps the stored NSNumber through boolValue, or returns false when the field is null.
     */
    public boolean getAllowSpotlightInternetResults() {
        if( allowSpotlightInternetResults != null ) {
            return allowSpotlightInternetResults.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Private overload for loading. Here the getter comes before the public setter, which makes no
     * difference to behaviour.
     */
    private void setAllowCloudPhotoLibrary( final NSNumber allowCloudPhotoLibrary ) {
        this.allowCloudPhotoLibrary = allowCloudPhotoLibrary;
    }

    /**
     * Returns false for an unset photo library setting.
     */
    public boolean getAllowCloudPhotoLibrary() {
        if( allowCloudPhotoLibrary != null ) {
            return allowCloudPhotoLibrary.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Public boolean form. Once it is called, the setting can be cleared again only by a later
     * load.
     */
    public void setAllowCloudPhotoLibrary( final boolean allowCloudPhotoLibrary ) {
        this.allowCloudPhotoLibrary = new NSNumber( allowCloudPhotoLibrary );
    }

    /**
     * Receives the value read for "allowMusicService", or null.
     */
    private void setAllowMusicService( final NSNumber allowMusicService ) {
        this.allowMusicService = allowMusicService;
    }

    /**
     * Unset and false look the same from here.
     */
    public boolean getAllowMusicService() {
        if( allowMusicService != null ) {
            return allowMusicService.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Marks the music setting as set, so toDict includes it.
     */
    public void setAllowMusicService( final boolean allowMusicService ) {
        this.allowMusicService = new NSNumber( allowMusicService );
    }

    /**
     * Loading overload. The field it sets is written under the key whose string is
     * "allowCloudDocumentSync".
     */
    private void setAllowCloudDocumentSync( final NSNumber allowCloudDocumentSync ) {
        this.allowCloudDocumentSync = allowCloudDocumentSync;
    }

    /**
     * Returns false when the document sync setting is unset.
     */
    public boolean getAllowCloudDocumentSync() {
        if( allowCloudDocumentSync != null ) {
            return allowCloudDocumentSync.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the caller's boolean. A null cannot reach this method, because its parameter is a
     * primitive.
     */
    public void setAllowCloudDocumentSync( final boolean allowCloudDocumentSync ) {
        this.allowCloudDocumentSync = new NSNumber( allowCloudDocumentSync );
    }

    /**
     * Stores the loaded definition-lookup value unchanged.
     */
    private void setAllowDefinitionLookup( final NSNumber allowDefinitionLookup ) {
        this.allowDefinitionLookup = allowDefinitionLookup;
    }

    /**
     * The boolean fallback for this getter is false.
     */
    public boolean getAllowDefinitionLookup() {
        if( allowDefinitionLookup != null ) {
            return allowDefinitionLookup.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Once this is called, toDict always writes "allowDefinitionLookup".
     */
    public void setAllowDefinitionLookup( final boolean allowDefinitionLookup ) {
        this.allowDefinitionLookup = new NSNumber( allowDefinitionLookup );
    }

    /**
     * Loading overload for the setting keyed "allowCloudBTMM".
     */
    private void setAllowCloudBTMM( final NSNumber allowCloudBTMM ) {
        this.allowCloudBTMM = allowCloudBTMM;
    }

    /**
     * Returns false when the value is null.
     */
    public boolean getAllowCloudBTMM() {
        if( allowCloudBTMM != null ) {
            return allowCloudBTMM.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Public setter that wraps a primitive.
     */
    public void setAllowCloudBTMM( final boolean allowCloudBTMM ) {
        this.allowCloudBTMM = new NSNumber( allowCloudBTMM );
    }

    /**
     * Loading overload for the setting keyed "allowCloudFMM".
     */
    private void setAllowCloudFMM( final NSNumber allowCloudFMM ) {
        this.allowCloudFMM = allowCloudFMM;
    }

    /**
     * Returns false when the value is null.
     */
    public boolean getAllowCloudFMM() {
        if( allowCloudFMM != null ) {
            return allowCloudFMM.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the boolean. The name is used here as it stands.
     */
    public void setAllowCloudFMM( final boolean allowCloudFMM ) {
        this.allowCloudFMM = new NSNumber( allowCloudFMM );
    }

    /**
     * Stores the raw bookmarks value from the dictionary.
     */
    private void setAllowCloudBookmarks( final NSNumber allowCloudBookmarks ) {
        this.allowCloudBookmarks = allowCloudBookmarks;
    }

    /**
     * An unset bookmarks setting reads as false.
     */
    public boolean getAllowCloudBookmarks() {
        if( allowCloudBookmarks != null ) {
            return allowCloudBookmarks.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Marks the bookmarks setting as present for toDict.
     */
    public void setAllowCloudBookmarks( final boolean allowCloudBookmarks ) {
        this.allowCloudBookmarks = new NSNumber( allowCloudBookmarks );
    }

    /**
     * Loading overload for the cloud mail setting.
     */
    private void setAllowCloudMail( final NSNumber allowCloudMail ) {
        this.allowCloudMail = allowCloudMail;
    }

    /**
     * Reads as false when the mail setting is unset.
     */
    public boolean getAllowCloudMail() {
        if( allowCloudMail != null ) {
            return allowCloudMail.boolValue();
        } else {
            return false;
        }
    }

    /**
     * A new NSNumber replaces any value loaded earlier.
     */
    public void setAllowCloudMail( final boolean allowCloudMail ) {
        this.allowCloudMail = new NSNumber( allowCloudMail );
    }

    /**
     * Stores the loaded calendar value, or null.
     */
    private void setAllowCloudCalendar( final NSNumber allowCloudCalendar ) {
        this.allowCloudCalendar = allowCloudCalendar;
    }

    /**
     * Unwraps the stored calendar value, with false as the fallback.
     */
    public boolean getAllowCloudCalendar() {
        if( allowCloudCalendar != null ) {
            return allowCloudCalendar.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Always leaves the field non-null.
     */
    public void setAllowCloudCalendar( final boolean allowCloudCalendar ) {
        this.allowCloudCalendar = new NSNumber( allowCloudCalendar );
    }

    /**
     * Loading overload for the reminders setting.
     */
    private void setAllowCloudReminders( final NSNumber allowCloudReminders ) {
        this.allowCloudReminders = allowCloudReminders;
    }

    /**
     * Reads as false when the reminders setting is unset.
     */
    public boolean getAllowCloudReminders() {
        if( allowCloudReminders != null ) {
            return allowCloudReminders.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the caller's choice for reminders.
     */
    public void setAllowCloudReminders( final boolean allowCloudReminders ) {
        this.allowCloudReminders = new NSNumber( allowCloudReminders );
    }

    /**
     * Stores the loaded address book value unchanged.
     */
    private void setAllowCloudAddressBook( final NSNumber allowCloudAddressBook ) {
        this.allowCloudAddressBook = allowCloudAddressBook;
    }

    /**
     * Returns false when the address book setting is unset.
     */
    public boolean getAllowCloudAddressBook() {
        if( allowCloudAddressBook != null ) {
            return allowCloudAddressBook.boolValue();
        } else {
            return false;
        }
    }

    /**
     * After this call "allowCloudAddressBook" is always written.
     */
    public void setAllowCloudAddressBook( final boolean allowCloudAddressBook ) {
        this.allowCloudAddressBook = new NSNumber( allowCloudAddressBook );
    }

    /**
     * Loading overload for the notes setting.
     */
    private void setAllowCloudNotes( final NSNumber allowCloudNotes ) {
        this.allowCloudNotes = allowCloudNotes;
    }

    /**
     * Reads the notes setting, with false as the fallback.
     */
    public boolean getAllowCloudNotes() {
        if( allowCloudNotes != null ) {
            return allowCloudNotes.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the notes boolean.
     */
    public void setAllowCloudNotes( final boolean allowCloudNotes ) {
        this.allowCloudNotes = new NSNumber( allowCloudNotes );
    }

    /**
     * Stores the raw auto-unlock value from the dictionary.
     */
    private void setAllowAutoUnlock( final NSNumber allowAutoUnlock ) {
        this.allowAutoUnlock = allowAutoUnlock;
    }

    /**
     * Reads as false when the auto-unlock setting is unset.
     */
    public boolean getAllowAutoUnlock() {
        if( allowAutoUnlock != null ) {
            return allowAutoUnlock.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Makes the auto-unlock setting present in later output.
     */
    public void setAllowAutoUnlock( final boolean allowAutoUnlock ) {
        this.allowAutoUnlock = new NSNumber( allowAutoUnlock );
    }

    /**
     * Loading overload for the desktop-and-documents setting.
     */
    private void setAllowCloudDesktopAndDocuments( final NSNumber allowCloudDesktopAndDocuments ) {
        this.allowCloudDesktopAndDocuments = allowCloudDesktopAndDocuments;
    }

    /**
     * Reads as false when the desktop-and-documents setting is null.
     */
    public boolean getAllowCloudDesktopAndDocuments() {
        if( allowCloudDesktopAndDocuments != null ) {
            return allowCloudDesktopAndDocuments.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Public form that takes a primitive.
     */
    public void setAllowCloudDesktopAndDocuments( final boolean allowCloudDesktopAndDocuments ) {
        this.allowCloudDesktopAndDocuments = new NSNumber( allowCloudDesktopAndDocuments );
    }

    /**
     * Stores the loaded file sharing value. The lowercase "i" in the name matches its key string.
     */
    private void setAllowiTunesFileSharing( final NSNumber allowiTunesFileSharing ) {
        this.allowiTunesFileSharing = allowiTunesFileSharing;
    }

    /**
     * An unset file sharing setting reads as false.
     */
    public boolean getAllowiTunesFileSharing() {
        if( allowiTunesFileSharing != null ) {
            return allowiTunesFileSharing.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the file sharing boolean.
     */
    public void setAllowiTunesFileSharing( final boolean allowiTunesFileSharing ) {
        this.allowiTunesFileSharing = new NSNumber( allowiTunesFileSharing );
    }

    /**
     * Loading overload for the "allowAirPrint" setting.
     */
    private void setAllowAirPrint( final NSNumber allowAirPrint ) {
        this.allowAirPrint = allowAirPrint;
    }

    /**
     * Reads as false when unset. This is independent of the two other AirPrint settings, because
     * no getter here looks at another field.
     */
    public boolean getAllowAirPrint() {
        if( allowAirPrint != null ) {
            return allowAirPrint.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Sets only the AirPrint setting itself. The TLS and beacon settings stay as they were.
     */
    public void setAllowAirPrint( final boolean allowAirPrint ) {
        this.allowAirPrint = new NSNumber( allowAirPrint );
    }

    /**
     * Stores the loaded beacon discovery value.
     */
    private void setAllowAirPrintiBeaconDiscovery( final NSNumber allowAirPrintiBeaconDiscovery ) {
        this.allowAirPrintiBeaconDiscovery = allowAirPrintiBeaconDiscovery;
    }

    /**
     * Returns false when the beacon discovery setting is null.
     */
    public boolean getAllowAirPrintiBeaconDiscovery() {
        if( allowAirPrintiBeaconDiscovery != null ) {
            return allowAirPrintiBeaconDiscovery.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the beacon discovery boolean.
     */
    public void setAllowAirPrintiBeaconDiscovery( final boolean allowAirPrintiBeaconDiscovery ) {
        this.allowAirPrintiBeaconDiscovery = new NSNumber( allowAirPrintiBeaconDiscovery );
    }

    /**
     * Loading overload for the one setting here whose name starts with "force" in the AirPrint
     * group.
     */
    private void setForceAirPrintTrustedTLSRequirement( final NSNumber forceAirPrintTrustedTLSRequirement ) {
        this.forceAirPrintTrustedTLSRequirement = forceAirPrintTrustedTLSRequirement;
    }

    /**
     * Reads as false when unset, just as the "allow" settings do.
     */
    public boolean getForceAirPrintTrustedTLSRequirement() {
        if( forceAirPrintTrustedTLSRequirement != null ) {
            return forceAirPrintTrustedTLSRequirement.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the AirPrint TLS boolean.
     */
    public void setForceAirPrintTrustedTLSRequirement( final boolean forceAirPrintTrustedTLSRequirement ) {
        this.forceAirPrintTrustedTLSRequirement = new NSNumber( forceAirPrintTrustedTLSRequirement );
    }

    /**
     * Returns null when the delay is unset. A caller that assigns the result to an int would get a
     * NullPointerException from auto-unboxing.
     */
    public Integer getEnforcedSoftwareUpdateDelay() {
        if( enforcedSoftwareUpdateDelay != null ) {
            return enforcedSoftwareUpdateDelay.intValue();
        } else {
            return null;
        }
    }

    /**
     * Loading overload. It keeps whatever NSNumber the dictionary held, or null.
     */
    private void setEnforcedSoftwareUpdateDelay( final NSNumber enforcedSoftwareUpdateDelay ) {
        this.enforcedSoftwareUpdateDelay = enforcedSoftwareUpdateDelay;
    }

    /**
     * This is the only public setter that can clear a setting. Passing null removes the delay key
     * from the next toDict output, and any other value is stored as a new integer NSNumber.
     */
    public void setEnforcedSoftwareUpdateDelay( final Integer enforcedSoftwareUpdateDelay ) {
        if( enforcedSoftwareUpdateDelay != null ) {
            this.enforcedSoftwareUpdateDelay = new NSNumber( enforcedSoftwareUpdateDelay.intValue() );
        } else {
            this.enforcedSoftwareUpdateDelay = null;
        }
    }

    /**
     * Stores the loaded value for "forceDelayedSoftwareUpdates".
     */
    private void setForceDelayedSoftwareUpdates( final NSNumber forceDelayedSoftwareUpdates ) {
        this.forceDelayedSoftwareUpdates = forceDelayedSoftwareUpdates;
    }

    /**
     * Returns false when the field is null. The delay field is not consulted.
     */
    public boolean getForceDelayedSoftwareUpdates() {
        if( forceDelayedSoftwareUpdates != null ) {
            return forceDelayedSoftwareUpdates.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Sets the flag on its own. The delay value is left unchanged.
     */
    public void setForceDelayedSoftwareUpdates( final boolean forceDelayedSoftwareUpdates ) {
        this.forceDelayedSoftwareUpdates = new NSNumber( forceDelayedSoftwareUpdates );
    }

    /**
     * In the password group the public setter comes first. The order does not affect overload
     * selection, which depends only on the argument's type.
     */
    public void setAllowPasswordAutoFill( final boolean allowPasswordAutoFill ) {
        this.allowPasswordAutoFill = new NSNumber( allowPasswordAutoFill );
    }

    /**
     * Private loading overload for the password auto-fill setting.
     */
    private void setAllowPasswordAutoFill( final NSNumber allowPasswordAutoFill ) {
        this.allowPasswordAutoFill = allowPasswordAutoFill;
    }

    /**
     * Reads as false when the auto-fill setting is unset.
     */
    public boolean getAllowPasswordAutoFill() {
        if( allowPasswordAutoFill != null ) {
            return allowPasswordAutoFill.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the proximity-request boolean.
     */
    public void setAllowPasswordProximityRequests( final boolean allowPasswordProximityRequests ) {
        this.allowPasswordProximityRequests = new NSNumber( allowPasswordProximityRequests );
    }

    /**
     * Stores the loaded proximity value, or null.
     */
    private void setAllowPasswordProximityRequests( final NSNumber allowPasswordProximityRequests ) {
        this.allowPasswordProximityRequests = allowPasswordProximityRequests;
    }

    /**
     * Returns false when the proximity setting is null.
     */
    public boolean getAllowPasswordProximityRequests() {
        if( allowPasswordProximityRequests != null ) {
            return allowPasswordProximityRequests.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Wraps the password-sharing boolean.
     */
    public void setAllowPasswordSharing( final boolean allowPasswordSharing ) {
        this.allowPasswordSharing = new NSNumber( allowPasswordSharing );
    }

    /**
     * Loading overload for "allowPasswordSharing".
     */
    private void setAllowPasswordSharing( final NSNumber allowPasswordSharing ) {
        this.allowPasswordSharing = allowPasswordSharing;
    }

    /**
     * Reads as false when the password-sharing setting is unset.
     */
    public boolean getAllowPasswordSharing() {
        if( allowPasswordSharing != null ) {
            return allowPasswordSharing.boolValue();
        } else {
            return false;
        }
    }

    /**
     * Copies this payload by writing it to plist text and reading that text into a new instance.
     * The clone holds new NSNumber objects rather than this object's field instances.
     */
    public MacOsRestrictions getClone() {
        // Every non-null setting and every inherited property that appendBasicPropsToDict adds
        // takes part in the copy.
        final String dictionary = toDict().toXMLPropertyList();

        // The clone is created before parsing, so a usable object carrying its own constructor
        // defaults is returned even when parsing fails.
        final MacOsRestrictions clone = new MacOsRestrictions();

        try {
            // The parser works out the plist format from the bytes themselves. Here those bytes
            // are the XML text produced just above.
            final NSObject content = PropertyListParser.parse( dictionary.getBytes() );
            // The cast holds because the top-level object written by toDict is always a
            // dictionary.
            final NSDictionary dict = (NSDictionary)content;
            // Hands the parsed dictionary to the clone through the inherited fromDict.
            clone.fromDict( dict );
        } catch( IOException | PropertyListFormatException | ParseException | ParserConfigurationException |
                 SAXException e ) {
            // The exception is logged and not rethrown. When parsing throws, fromDict is never
            // reached, so the returned clone holds none of the original's settings.
            LOGGER.error( "An error occurred while cloning restriction.", e );
        }

        // The clone is returned in both the success path and the failure path.
        return clone;
    }
}

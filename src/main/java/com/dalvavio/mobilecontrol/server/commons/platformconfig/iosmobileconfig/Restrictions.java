/*
 * Models the restrictions payload of an iOS configuration profile as a set of optional settings.
 * Each setting is held as a property-list object (NSNumber, NSString or String array), and null
 * means unset. initFromDict copies values key by key out of a parsed NSDictionary. toDict writes
 * the shared payload properties and then only the set values into a new NSDictionary, and getClone
 * chains the two through an XML property-list round trip. Public typed accessors convert between
 * Java values and the stored plist objects, while NSNumber overloads let initFromDict store parsed
 * objects unchanged.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.jboss.logging.Logger;
import org.xml.sax.SAXException;

/**
 * Subclass of Payload that fills in the three overridden methods: initFromDict to load fields,
 * getSupportedPayloadType to name the type, and toDict to serialize. Everything else is
 * per-setting state plus accessors that translate between plain Java values and plist objects.
 */
public class Restrictions extends Payload {
    /**
     * Used only by getClone, to record a failed serialize-and-parse round trip.
     */
    private static final Logger LOGGER = Logger.getLogger(Restrictions.class);
    /**
     * The constructor assigns this string as the payload type and getSupportedPayloadType returns
     * it, so a change here alters what is written and what this class says it handles at the same
     * time.
     */
    public static final String PAYLOAD_TYPE = "com.apple.applicationaccess";

    /**
     * Each KEY_ constant is the exact property-list key for one setting. initFromDict and toDict
     * both look settings up through these strings, so an edit changes the key that is read and the
     * key that is written together, and dictionary keys are matched case-sensitively.
     */
    protected static final String KEY_ALLOWACCOUNTMODIFICATION = "allowAccountModification";
    protected static final String KEY_ALLOWAIRDROP = "allowAirDrop";
    protected static final String KEY_ALLOWADDINGGAMECENTERFRIENDS = "allowAddingGameCenterFriends";
    protected static final String KEY_ALLOWAPPCELLULARDATAMODIFICATION = "allowAppCellularDataModification";
    protected static final String KEY_ALLOWAPPINSTALLATION = "allowAppInstallation";
    protected static final String KEY_ALLOWAPPREMOVAL = "allowAppRemoval";
    protected static final String KEY_ALLOWASSISTANT = "allowAssistant";
    protected static final String KEY_ALLOWASSISTANTUSERGENERATEDCONTENT = "allowAssistantUserGeneratedContent";
    protected static final String KEY_ALLOWASSISTANTWHILELOCKED = "allowAssistantWhileLocked";
    protected static final String KEY_ALLOWBOOKSTORE = "allowBookstore";
    protected static final String KEY_ALLOWBOOKSTOREEROTICA = "allowBookstoreErotica";
    protected static final String KEY_ALLOWCAMERA = "allowCamera";
    protected static final String KEY_ALLOWCHAT = "allowChat";
    protected static final String KEY_ALLOWCLOUDBACKUP = "allowCloudBackup";
    protected static final String KEY_ALLOWCLOUDDOCUMENTSYNC = "allowCloudDocumentSync";
    protected static final String KEY_ALLOWCLOUDKEYCHAINSYNC = "allowCloudKeychainSync";
    protected static final String KEY_ALLOWDIAGNOSTICSUBMISSION = "allowDiagnosticSubmission";
    protected static final String KEY_ALLOWEXPLICITCONTENT = "allowExplicitContent";
    protected static final String KEY_ALLOWFINDMYFRIENDSMODIFICATION = "allowFindMyFriendsModification";
    protected static final String KEY_ALLOWFINGERPRINTFORUNLOCK = "allowFingerprintForUnlock";
    protected static final String KEY_ALLOWGAMECENTER = "allowGameCenter";
    protected static final String KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING = "allowGlobalBackgroundFetchWhenRoaming";
    protected static final String KEY_ALLOWHOSTPAIRING = "allowHostPairing";
    protected static final String KEY_ALLOWINAPPPURCHASES = "allowInAppPurchases";
    protected static final String KEY_ALLOWLOCKSCREENCONTROLCENTER = "allowLockScreenControlCenter";
    protected static final String KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW = "allowLockScreenNotificationsView";
    protected static final String KEY_ALLOWLOCKSCREENTODAYVIEW = "allowLockScreenTodayView";
    protected static final String KEY_ALLOWLOCKSCREENWIFIMODIFICATION = "allowLockScreenWiFiModification";
    protected static final String KEY_ALLOWMULTIPLAYERGAMING = "allowMultiplayerGaming";
    protected static final String KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED = "allowOpenFromManagedToUnmanaged";
    protected static final String KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED = "allowOpenFromUnmanagedToManaged";
    protected static final String KEY_ALLOWOTAPKIUPDATES = "allowOTAPKIUpdates";
    protected static final String KEY_ALLOWPASSBOOKWHILELOCKED = "allowPassbookWhileLocked";
    protected static final String KEY_ALLOWPHOTOSTREAM = "allowPhotoStream";
    protected static final String KEY_ALLOWSAFARI = "allowSafari";
    protected static final String KEY_ALLOWSCREENSHOT = "allowScreenShot";
    protected static final String KEY_ALLOWSHAREDSTREAM = "allowSharedStream";
    protected static final String KEY_ALLOWTEXTDEFINE = "allowTextDefine";
    protected static final String KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION = "allowUIConfigurationProfileInstallation";
    protected static final String KEY_ALLOWUNTRUSTEDTLSPROMPT = "allowUntrustedTLSPrompt";
    protected static final String KEY_ALLOWVIDEOCONFERENCING = "allowVideoConferencing";
    protected static final String KEY_ALLOWVOICEDIALING = "allowVoiceDialing";
    protected static final String KEY_ALLOWYOUTUBE = "allowYouTube";
    protected static final String KEY_ALLOWITUNES = "allowiTunes";
    /**
     * Key for a list value rather than a flag: initFromDict reads it as an NSArray of strings,
     * while toDict writes it back as an NSSet of NSString.
     */
    protected static final String KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS = "autonomousSingleAppModePermittedAppIDs";
    protected static final String KEY_FORCEASSISTANTPROFANITYFILTER = "forceAssistantProfanityFilter";
    protected static final String KEY_FORCEENCRYPTEDBACKUP = "forceEncryptedBackup";
    protected static final String KEY_FORCEITUNESSTOREPASSWORDENTRY = "forceITunesStorePasswordEntry";
    protected static final String KEY_FORCELIMITADTRACKING = "forceLimitAdTracking";
    /**
     * ratingRegion is the only key held as a string (NSString); the three rating keys after it
     * hold integer NSNumbers set through int setters.
     */
    protected static final String KEY_RATINGREGION = "ratingRegion";
    protected static final String KEY_RATINGAPPS = "ratingApps";
    protected static final String KEY_RATINGMOVIES = "ratingMovies";
    protected static final String KEY_RATINGTVSHOWS = "ratingTVShows";
    /**
     * Unlike the neighbouring Safari keys, this one carries a number, not a flag;
     * setSafariAcceptCookies decides between an integer and a real encoding.
     */
    protected static final String KEY_SAFARIACCEPTCOOKIES = "safariAcceptCookies";
    protected static final String KEY_SAFARIALLOWAUTOFILL = "safariAllowAutoFill";
    protected static final String KEY_SAFARIALLOWJAVASCRIPT = "safariAllowJavaScript";
    protected static final String KEY_SAFARIALLOWPOPUPS = "safariAllowPopups";
    protected static final String KEY_SAFARIFORCEFRAUDWARNING = "safariForceFraudWarning";

    protected static final String KEY_ALLOWMANAGEDAPPSCLOUDSYNC = "allowManagedAppsCloudSync";
    protected static final String KEY_ALLOWERASECONTENTANDSETTINGS = "allowEraseContentAndSettings";
    protected static final String KEY_ALLOWSPOTLIGHTINTERNETRESULTS = "allowSpotlightInternetResults";

    protected static final String KEY_ALLOWENABLINGRESTRICTIONS = "allowEnablingRestrictions";
    protected static final String KEY_ALLOWACTIVITYCONTINUATION = "allowActivityContinuation";
    protected static final String KEY_ALLOWENTERPRISEBOOKBACKUP = "allowEnterpriseBookBackup";
    protected static final String KEY_ALLOWENTERPRISEBOOKMETADATASYNC = "allowEnterpriseBookMetadataSync";
    /**
     * initFromDict and toDict both refer to the allowPredictiveKeyboard key through this constant
     * name, so this is the name to search for when tracing that setting.
     */
    protected static final String KEY_ALLOWPREDICITVEKEYBOARD = "allowPredictiveKeyboard";
    protected static final String KEY_ALLOWAUTOCORRECTION = "allowAutoCorrection";
    protected static final String KEY_ALLOWSPELLCHECK = "allowSpellCheck";
    protected static final String KEY_FORCEWATCHWRISTDETECTION = "forceWatchWristDetection";
    /**
     * Short constant name, full key value; both initFromDict and toDict use it for the
     * forceAirPlayOutgoingRequestsPairingPassword field.
     */
    protected static final String KEY_FORCEAIRPLAYOUTGOINGREQUESTSPAIRINGPWD = "forceAirPlayOutgoingRequestsPairingPassword";

    protected static final String KEY_FORCEAIRDROPUNMANAGED = "forceAirDropUnmanaged";
    protected static final String KEY_ALLOWUIAPPINSTALLATION = "allowUIAppInstallation";
    protected static final String KEY_ALLOWKEYBOARDSHORTCUTS = "allowKeyboardShortcuts";
    protected static final String KEY_ALLOWPAIREDWATCH = "allowPairedWatch";
    protected static final String KEY_ALLOWPASSCODEMODIFICATION = "allowPasscodeModification";
    protected static final String KEY_ALLOWDEVICENAMEMODIFICATION = "allowDeviceNameModification";
    protected static final String KEY_ALLOWWALLPAPERMODIFICATION = "allowWallpaperModification";
    protected static final String KEY_ALLOWAUTOMATICAPPDOWNLOADS = "allowAutomaticAppDownloads";
    protected static final String KEY_ALLOWENTERPRISEAPPTRUST = "allowEnterpriseAppTrust";
    protected static final String KEY_ALLOWCLOUDPHOTOLIBRARY = "allowCloudPhotoLibrary";
    protected static final String KEY_ALLOWNEWS = "allowNews";
    protected static final String KEY_ALLOWMUSICSERVICE = "allowMusicService";
    protected static final String KEY_ALLOWRADIOSERVICE = "allowRadioService";

    /**
     * Both app-list keys hold arrays of bundle identifier strings and go through the same
     * array-to-String[] and String[]-to-NSSet loops as the autonomous single-app list.
     */
    protected static final String KEY_BLACKLISTEDAPPBUNDLEIDS = "blacklistedAppBundleIDs";
    protected static final String KEY_WHITELISTEDAPPBUNDLEIDS = "whitelistedAppBundleIDs";
    protected static final String KEY_ALLOWNOTIFICATIONSMODIFICATION = "allowNotificationsModification";
    protected static final String KEY_ALLOWBLUETOOTHMODIFICATION = "allowBluetoothModification";
    protected static final String KEY_FORCEWIFIWHITELISTING = "forceWiFiWhitelisting";
    protected static final String KEY_ALLOWDICTATION = "allowDictation";
    protected static final String KEY_ALLOWAIRPRINT = "allowAirPrint";
    protected static final String KEY_ALLOWAIRPRINTCREDENTIALSSTORAGE = "allowAirPrintCredentialsStorage";
    protected static final String KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT = "forceAirPrintTrustedTLSRequirement";
    protected static final String KEY_ALLOWAIRPRINTIBEACONDISCOVERY = "allowAirPrintiBeaconDiscovery";
    protected static final String KEY_ALLOWPROXIMITYSETUPTONEWDEVICE = "allowProximitySetupToNewDevice";
    protected static final String KEY_ALLOWSYSTEMAPPREMOVAL = "allowSystemAppRemoval";
    protected static final String KEY_ALLOWVPNCREATION = "allowVPNCreation";
    protected static final String KEY_FORCEAUTHENTICATIONBEFOREAUTOFILL = "forceAuthenticationBeforeAutoFill";
    /**
     * Integer-valued key, read back through getEnforcedSoftwareUpdateDelay as an Integer rather
     * than as a Boolean like most keys around it.
     */
    protected static final String KEY_ENFORCEDSOFTWAREUPDATEDELAY = "enforcedSoftwareUpdateDelay";
    protected static final String KEY_FORCEDELAYEDSOFTWAREUPDATES = "forceDelayedSoftwareUpdates";

    /**
     * This last group is read at the end of initFromDict and written at the end of toDict, in the
     * same order as listed here.
     */
    protected static final String KEY_ALLOWUSBRESTRICTEDMODE = "allowUSBRestrictedMode";
    protected static final String KEY_ALLOWMANAGEDTOWRITEUNMANAGEDCONTACTS = "allowManagedToWriteUnmanagedContacts";
    protected static final String KEY_ALLOWUNMANAGEDTOREADMANAGEDCONTACTS = "allowUnmanagedToReadManagedContacts";
    protected static final String KEY_ALLOWPASSWORDAUTOFILL = "allowPasswordAutoFill";
    protected static final String KEY_ALLOWPASSWORDPROXIMITYREQUESTS = "allowPasswordProximityRequests";
    protected static final String KEY_ALLOWPASSWORDSHARING = "allowPasswordSharing";
    protected static final String KEY_FORCEAUTOMATICDATEANDTIME = "forceAutomaticDateAndTime";
    protected static final String KEY_ALLOWCONTINUOUSPATHKEYBOARD = "allowContinuousPathKeyboard";
    protected static final String KEY_ALLOWFINDMYDEVICE = "allowFindMyDevice";
    protected static final String KEY_ALLOWFINDMYFRIENDS = "allowFindMyFriends";
    protected static final String KEY_FORCEWIFIPOWERON = "forceWiFiPowerOn";
    protected static final String KEY_ALLOWFILESNETWORKDRIVEACCESS = "allowFilesNetworkDriveAccess";
    protected static final String KEY_ALLOWFILESUSBDRIVEACCESS = "allowFilesUSBDriveAccess";
    protected static final String KEY_ALLOWSHAREDDEVICETEMPORARYSESSION = "allowSharedDeviceTemporarySession";

    /**
     * Each NSNumber field holds either a boolean NSNumber built by a Boolean setter or whatever
     * number object initFromDict found under its key. Null means unset, and toDict then leaves the
     * key out entirely rather than writing false.
     */
    private NSNumber allowAccountModification;
    private NSNumber allowAirDrop;
    private NSNumber allowAddingGameCenterFriends;
    private NSNumber allowAppCellularDataModification;
    private NSNumber allowAppInstallation;
    private NSNumber allowAppRemoval;
    private NSNumber allowAssistant;
    private NSNumber allowAssistantUserGeneratedContent;
    private NSNumber allowAssistantWhileLocked;
    private NSNumber allowBookstore;
    private NSNumber allowBookstoreErotica;
    private NSNumber allowCamera;
    private NSNumber allowChat;
    private NSNumber allowCloudBackup;
    private NSNumber allowCloudDocumentSync;
    private NSNumber allowCloudKeychainSync;
    private NSNumber allowDiagnosticSubmission;
    private NSNumber allowExplicitContent;
    private NSNumber allowFindMyFriendsModification;
    private NSNumber allowFingerprintForUnlock;
    private NSNumber allowGameCenter;
    private NSNumber allowGlobalBackgroundFetchWhenRoaming;
    private NSNumber allowHostPairing;
    private NSNumber allowInAppPurchases;
    private NSNumber allowLockScreenControlCenter;
    private NSNumber allowLockScreenNotificationsView;
    private NSNumber allowLockScreenTodayView;
    /**
     * Field and accessor names spell Wifi, while the key constant holds
     * allowLockScreenWiFiModification; only the key string ever reaches the dictionary.
     */
    private NSNumber allowLockScreenWifiModification;
    private NSNumber allowMultiplayerGaming;
    /**
     * The accessor names for this pair keep the UnManaged capitalisation of the fields, while the
     * keys written are allowOpenFromManagedToUnmanaged and allowOpenFromUnmanagedToManaged.
     */
    private NSNumber allowOpenFromManagedToUnManaged;
    private NSNumber allowOpenFromUnManagedToManaged;
    private NSNumber allowOTAPKIUpdates;
    private NSNumber allowPhotoStream;
    private NSNumber allowSharedStream;
    private NSNumber allowPassbookWhileLocked;
    private NSNumber allowSafari;
    private NSNumber allowScreenShot;
    private NSNumber allowTextDefine;
    private NSNumber allowUIConfigurationProfileInstallation;
    private NSNumber allowUntrustedTLSPrompt;
    private NSNumber allowVideoConferencing;
    private NSNumber allowVoiceDialing;
    private NSNumber allowYouTube;
    private NSNumber allowiTunes;
    private NSNumber allowManagedAppsCloudSync;
    private NSNumber allowEraseContentAndSettings;
    private NSNumber allowSpotlightInternetResults;

    private NSNumber allowEnablingRestrictions;
    private NSNumber allowActivityContinuation;
    private NSNumber allowEnterpriseBookBackup;
    private NSNumber allowEnterpriseBookMetadataSync;
    private NSNumber allowPredictiveKeyboard;
    private NSNumber allowAutoCorrection;
    private NSNumber allowSpellCheck;
    private NSNumber forceWatchWristDetection;
    private NSNumber forceAirPlayOutgoingRequestsPairingPassword;
    /**
     * Stored as a plain Java array, not a plist object. toDict converts it to an NSSet on every
     * call, and the setter and getter pass the same array reference in and out, so changing the
     * array elsewhere changes this payload.
     */
    private String[] autonomousSingleAppModePermittedAppIDs;
    private NSNumber forceAssistantProfanityFilter;
    private NSNumber forceEncryptedBackup;
    private NSNumber forceITunesStorePasswordEntry;
    private NSNumber forceLimitAdTracking;
    /**
     * The rating fields hold integer NSNumbers from the int setters or whatever number
     * initFromDict read; the getters report them through intValue.
     */
    private NSNumber ratingApps;
    private NSNumber ratingMovies;
    /**
     * The only NSString field; setRatingRegion(String) maps null to unset instead of failing,
     * unlike the Boolean setters.
     */
    private NSString ratingRegion;
    private NSNumber ratingTVShows;
    /**
     * Numeric, not boolean: the public setter stores an integer NSNumber for whole values and a
     * real one otherwise, and the getter reports 0 when unset.
     */
    private NSNumber safariAcceptCookies;
    private NSNumber safariAllowAutoFill;
    private NSNumber safariAllowJavaScript;
    private NSNumber safariAllowPopups;
    private NSNumber safariForceFraudWarning;

    private NSNumber forceAirDropUnmanaged;
    private NSNumber allowUIAppInstallation;
    private NSNumber allowKeyboardShortcuts;
    private NSNumber allowPairedWatch;
    private NSNumber allowPasscodeModification;
    private NSNumber allowDeviceNameModification;
    private NSNumber allowWallpaperModification;
    private NSNumber allowAutomaticAppDownloads;
    private NSNumber allowEnterpriseAppTrust;
    private NSNumber allowCloudPhotoLibrary;
    private NSNumber allowNews;
    private NSNumber allowMusicService;
    private NSNumber allowRadioService;

    /**
     * Handled like autonomousSingleAppModePermittedAppIDs: plain arrays shared by reference with
     * callers and converted to NSSet only inside toDict.
     */
    private String[] whitelistedAppBundleIDs;
    private String[] blacklistedAppBundleIDs;
    private NSNumber allowNotificationsModification;
    private NSNumber allowBluetoothModification;
    private NSNumber forceWiFiWhitelisting;
    private NSNumber allowDictation;
    private NSNumber allowAirPrint;
    private NSNumber allowAirPrintCredentialsStorage;
    private NSNumber forceAirPrintTrustedTLSRequirement;
    private NSNumber allowAirPrintiBeaconDiscovery;
    private NSNumber allowProximitySetupToNewDevice;
    private NSNumber allowSystemAppRemoval;
    private NSNumber allowVPNCreation;
    private NSNumber forceAuthenticationBeforeAutoFill;
    /**
     * Integer-valued setting whose public setter, unlike the Boolean setters, accepts null and
     * clears the field.
     */
    private NSNumber enforcedSoftwareUpdateDelay;
    private NSNumber forceDelayedSoftwareUpdates;

    private NSNumber allowUSBRestrictedMode;
    private NSNumber allowManagedToWriteUnmanagedContacts;
    private NSNumber allowUnmanagedToReadManagedContacts;
    private NSNumber allowPasswordAutoFill;
    private NSNumber allowPasswordProximityRequests;
    private NSNumber allowPasswordSharing;
    private NSNumber forceAutomaticDateAndTime;
    private NSNumber allowContinuousPathKeyboard;
    private NSNumber allowFindMyDevice;
    private NSNumber allowFindMyFriends;
    private NSNumber forceWiFiPowerOn;
    private NSNumber allowFilesNetworkDriveAccess;
    private NSNumber allowFilesUSBDriveAccess;
    private NSNumber allowSharedDeviceTemporarySession;

    /**
     * Builds an empty restrictions payload. The header fields are filled in and every setting
     * field stays null, so toDict on a fresh instance writes only the basic properties added by
     * appendBasicPropsToDict.
     */
    public Restrictions() {
        super();
        setPayloadType(PAYLOAD_TYPE);
        // Every new instance starts at payload version 1, including the one getClone creates
        // before it loads the copied values.
        setPayloadVersion(1);
        setPayloadDescription("");
        setPayloadOrganization("");
        // The display name defaults to Restrictions; the inherited setter used here can rename it
        // afterwards.
        setPayloadDisplayName("Restrictions");
        // A random version-4 UUID, uppercased, so each new Restrictions gets a distinct UUID in
        // the usual 36-character 8-4-4-4-12 hex form with letters A to F. This includes the
        // instance getClone creates.
        final String uuid = java.util.UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        // The identifier is the same UUID text with each of its four hyphens replaced by a dot, so
        // it stays 36 characters long. replaceAll treats the hyphen as a literal because it has no
        // special meaning outside a character class.
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Copies each listed key from dict into its field. For flag and number keys the lookup result
     * is cast and stored as it is: an absent key yields null and clears the field. A value of
     * another plist type throws ClassCastException and stops the load part way through, leaving
     * the earlier fields already assigned. Keys not listed are ignored.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {
        // The argument's static type is NSNumber, so overload resolution picks the NSNumber
        // setter, which accepts null, rather than the Boolean one, which would throw on null
        // during unboxing.
        setAllowAccountModification((NSNumber) dict.objectForKey(KEY_ALLOWACCOUNTMODIFICATION));
        setAllowAirDrop((NSNumber) dict.objectForKey(KEY_ALLOWAIRDROP));
        setAllowAddingGameCenterFriends((NSNumber) dict.objectForKey(KEY_ALLOWADDINGGAMECENTERFRIENDS));
        setAllowAppCellularDataModification((NSNumber) dict.objectForKey(KEY_ALLOWAPPCELLULARDATAMODIFICATION));
        setAllowAppInstallation((NSNumber) dict.objectForKey(KEY_ALLOWAPPINSTALLATION));
        setAllowAppRemoval((NSNumber) dict.objectForKey(KEY_ALLOWAPPREMOVAL));
        setAllowAssistant((NSNumber) dict.objectForKey(KEY_ALLOWASSISTANT));
        setAllowAssistantUserGeneratedContent((NSNumber) dict.objectForKey(KEY_ALLOWASSISTANTUSERGENERATEDCONTENT));
        setAllowAssistantWhileLocked((NSNumber) dict.objectForKey(KEY_ALLOWASSISTANTWHILELOCKED));
        setAllowCamera((NSNumber) dict.objectForKey(KEY_ALLOWCAMERA));
        setAllowChat((NSNumber) dict.objectForKey(KEY_ALLOWCHAT));
        setAllowCloudBackup((NSNumber) dict.objectForKey(KEY_ALLOWCLOUDBACKUP));
        setAllowCloudDocumentSync((NSNumber) dict.objectForKey(KEY_ALLOWCLOUDDOCUMENTSYNC));
        setAllowCloudKeychainSync((NSNumber) dict.objectForKey(KEY_ALLOWCLOUDKEYCHAINSYNC));
        setAllowDiagnosticSubmission((NSNumber) dict.objectForKey(KEY_ALLOWDIAGNOSTICSUBMISSION));
        setAllowExplicitContent((NSNumber) dict.objectForKey(KEY_ALLOWEXPLICITCONTENT));
        setAllowFindMyFriendsModification((NSNumber) dict.objectForKey(KEY_ALLOWFINDMYFRIENDSMODIFICATION));
        setAllowFingerprintForUnlock((NSNumber) dict.objectForKey(KEY_ALLOWFINGERPRINTFORUNLOCK));
        setAllowGlobalBackgroundFetchWhenRoaming((NSNumber) dict.objectForKey(KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING));
        setAllowHostPairing((NSNumber) dict.objectForKey(KEY_ALLOWHOSTPAIRING));
        setAllowInAppPurchases((NSNumber) dict.objectForKey(KEY_ALLOWINAPPPURCHASES));
        setAllowLockScreenControlCenter((NSNumber) dict.objectForKey(KEY_ALLOWLOCKSCREENCONTROLCENTER));
        setAllowLockScreenNotificationsView((NSNumber) dict.objectForKey(KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW));
        setAllowLockScreenTodayView((NSNumber) dict.objectForKey(KEY_ALLOWLOCKSCREENTODAYVIEW));
        setAllowLockScreenWifiModification((NSNumber) dict.objectForKey(KEY_ALLOWLOCKSCREENWIFIMODIFICATION));
        setAllowMultiplayerGaming((NSNumber) dict.objectForKey(KEY_ALLOWMULTIPLAYERGAMING));
        setAllowOpenFromManagedToUnManaged((NSNumber) dict.objectForKey(KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED));
        setAllowOpenFromUnManagedToManaged((NSNumber) dict.objectForKey(KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED));
        setAllowOTAPKIUpdates((NSNumber) dict.objectForKey(KEY_ALLOWOTAPKIUPDATES));
        setAllowPhotoStream((NSNumber) dict.objectForKey(KEY_ALLOWPHOTOSTREAM));
        setAllowSharedStream((NSNumber) dict.objectForKey(KEY_ALLOWSHAREDSTREAM));
        setAllowPassbookWhileLocked((NSNumber) dict.objectForKey(KEY_ALLOWPASSBOOKWHILELOCKED));
        setAllowSafari((NSNumber) dict.objectForKey(KEY_ALLOWSAFARI));
        setAllowScreenShot((NSNumber) dict.objectForKey(KEY_ALLOWSCREENSHOT));
        setAllowTextDefine((NSNumber) dict.objectForKey(KEY_ALLOWTEXTDEFINE));
        setAllowUntrustedTLSPrompt((NSNumber) dict.objectForKey(KEY_ALLOWUNTRUSTEDTLSPROMPT));
        setAllowVideoConferencing((NSNumber) dict.objectForKey(KEY_ALLOWVIDEOCONFERENCING));
        setAllowVoiceDialing((NSNumber) dict.objectForKey(KEY_ALLOWVOICEDIALING));
        setAllowYouTube((NSNumber) dict.objectForKey(KEY_ALLOWYOUTUBE));
        setAllowiTunes((NSNumber) dict.objectForKey(KEY_ALLOWITUNES));
        setAllowBookstore((NSNumber) dict.objectForKey(KEY_ALLOWBOOKSTORE));
        setAllowBookstoreErotica((NSNumber) dict.objectForKey(KEY_ALLOWBOOKSTOREEROTICA));
        setAllowGameCenter((NSNumber) dict.objectForKey(KEY_ALLOWGAMECENTER));
        setAllowUIConfigurationProfileInstallation((NSNumber) dict.objectForKey(KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION));

        // List keys take their own path: the value is cast to NSArray and each element is turned
        // into a String.
        NSArray autonomousPermittedAppIdsArray = (NSArray) dict.objectForKey(KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS);
        // Unlike the scalar keys, an absent list key leaves the field as it was instead of
        // resetting it to null, so loading into an object that already holds IDs keeps them.
        if (autonomousPermittedAppIdsArray != null) {
            NSObject[] tmp = autonomousPermittedAppIdsArray.getArray();
            // The output array matches the input one for one. An empty plist array yields an
            // empty, non-null String array, which toDict later writes back as an empty set instead
            // of omitting the key.
            String[] autonomousPermittedAppIdsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++)
                autonomousPermittedAppIdsTmp[i] = tmp[i].toString();
            setAutonomousSingleAppModePermittedAppIDs(autonomousPermittedAppIdsTmp);
        }

        setForceAssistantProfanityFilter((NSNumber) dict.objectForKey(KEY_FORCEASSISTANTPROFANITYFILTER));
        setForceEncryptedBackup((NSNumber) dict.objectForKey(KEY_FORCEENCRYPTEDBACKUP));
        setForceITunesStorePasswordEntry((NSNumber) dict.objectForKey(KEY_FORCEITUNESSTOREPASSWORDENTRY));
        setForceLimitAdTracking((NSNumber) dict.objectForKey(KEY_FORCELIMITADTRACKING));
        setRatingApps((NSNumber) dict.objectForKey(KEY_RATINGAPPS));
        setRatingMovies((NSNumber) dict.objectForKey(KEY_RATINGMOVIES));
        // Cast to NSString because ratingRegion is string-valued; a number stored under this key
        // throws ClassCastException here.
        setRatingRegion((NSString) dict.objectForKey(KEY_RATINGREGION));
        setRatingTVShows((NSNumber) dict.objectForKey(KEY_RATINGTVSHOWS));
        setSafariAcceptCookies((NSNumber) dict.objectForKey(KEY_SAFARIACCEPTCOOKIES));
        setSafariAllowAutoFill((NSNumber) dict.objectForKey(KEY_SAFARIALLOWAUTOFILL));
        setSafariAllowJavaScript((NSNumber) dict.objectForKey(KEY_SAFARIALLOWJAVASCRIPT));
        setSafariAllowPopups((NSNumber) dict.objectForKey(KEY_SAFARIALLOWPOPUPS));
        setSafariForceFraudWarning((NSNumber) dict.objectForKey(KEY_SAFARIFORCEFRAUDWARNING));

        setAllowManagedAppsCloudSync((NSNumber) dict.objectForKey(KEY_ALLOWMANAGEDAPPSCLOUDSYNC));
        setAllowEraseContentAndSettings((NSNumber) dict.objectForKey(KEY_ALLOWERASECONTENTANDSETTINGS));
        setAllowSpotlightInternetResults((NSNumber) dict.objectForKey(KEY_ALLOWSPOTLIGHTINTERNETRESULTS));
        setAllowEnablingRestrictions((NSNumber) dict.objectForKey(KEY_ALLOWENABLINGRESTRICTIONS));
        setAllowActivityContinuation((NSNumber) dict.objectForKey(KEY_ALLOWACTIVITYCONTINUATION));
        setAllowEnterpriseBookBackup((NSNumber) dict.objectForKey(KEY_ALLOWENTERPRISEBOOKBACKUP));
        setAllowEnterpriseBookMetadataSync((NSNumber) dict.objectForKey(KEY_ALLOWENTERPRISEBOOKMETADATASYNC));
        setAllowSpellCheck((NSNumber) dict.objectForKey(KEY_ALLOWSPELLCHECK));
        setForceWatchWristDetection((NSNumber) dict.objectForKey(KEY_FORCEWATCHWRISTDETECTION));
        setForceAirPlayOutgoingRequestsPairingPassword(
                (NSNumber) dict.objectForKey(KEY_FORCEAIRPLAYOUTGOINGREQUESTSPAIRINGPWD));
        setAllowPredictiveKeyboard((NSNumber) dict.objectForKey(KEY_ALLOWPREDICITVEKEYBOARD));
        setAllowAutoCorrection((NSNumber) dict.objectForKey(KEY_ALLOWAUTOCORRECTION));
        setForceAirDropUnmanaged((NSNumber) dict.objectForKey(KEY_FORCEAIRDROPUNMANAGED));
        setAllowUIAppInstallation((NSNumber) dict.objectForKey(KEY_ALLOWUIAPPINSTALLATION));
        setAllowScreenShot((NSNumber) dict.objectForKey(KEY_ALLOWSCREENSHOT));
        setAllowKeyboardShortcuts((NSNumber) dict.objectForKey(KEY_ALLOWKEYBOARDSHORTCUTS));
        setAllowPairedWatch((NSNumber) dict.objectForKey(KEY_ALLOWPAIREDWATCH));
        setAllowPasscodeModification((NSNumber) dict.objectForKey(KEY_ALLOWPASSCODEMODIFICATION));
        setAllowDeviceNameModification((NSNumber) dict.objectForKey(KEY_ALLOWDEVICENAMEMODIFICATION));
        setAllowWallpaperModification((NSNumber) dict.objectForKey(KEY_ALLOWWALLPAPERMODIFICATION));
        setAllowAutomaticAppDownloads((NSNumber) dict.objectForKey(KEY_ALLOWAUTOMATICAPPDOWNLOADS));
        setAllowEnterpriseAppTrust((NSNumber) dict.objectForKey(KEY_ALLOWENTERPRISEAPPTRUST));
        setAllowCloudPhotoLibrary((NSNumber) dict.objectForKey(KEY_ALLOWCLOUDPHOTOLIBRARY));
        setAllowNews((NSNumber) dict.objectForKey(KEY_ALLOWNEWS));
        setAllowMusicService((NSNumber) dict.objectForKey(KEY_ALLOWMUSICSERVICE));
        setAllowRadioService((NSNumber) dict.objectForKey(KEY_ALLOWRADIOSERVICE));
        setAllowNotificationsModification((NSNumber) dict.objectForKey(KEY_ALLOWNOTIFICATIONSMODIFICATION));
        setForceWiFiWhitelisting((NSNumber) dict.objectForKey(KEY_FORCEWIFIWHITELISTING));
        setAllowDictation((NSNumber) dict.objectForKey(KEY_ALLOWDICTATION));

        // Same conversion as the autonomous app list: cast to NSArray, copy each element's text,
        // and replace the field only when the key exists.
        NSArray blacklistedBundleIdsArray = (NSArray) dict.objectForKey(KEY_BLACKLISTEDAPPBUNDLEIDS);
        if (blacklistedBundleIdsArray != null) {
            NSObject[] tmp = blacklistedBundleIdsArray.getArray();
            String[] blacklistedBundleIdsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++)
                blacklistedBundleIdsTmp[i] = tmp[i].toString();
            setBlacklistedAppBundleIDs(blacklistedBundleIdsTmp);
        }

        // The whitelist is handled exactly like the blacklist above. The two arrays are
        // independent, and nothing here checks whether both are present.
        NSArray whitelistedBundleIdsArray = (NSArray) dict.objectForKey(KEY_WHITELISTEDAPPBUNDLEIDS);
        if (whitelistedBundleIdsArray != null) {
            NSObject[] tmp = whitelistedBundleIdsArray.getArray();
            String[] whitelistedBundleIdsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++)
                whitelistedBundleIdsTmp[i] = tmp[i].toString();
            setWhitelistedAppBundleIDs(whitelistedBundleIdsTmp);
        }

        setAllowBluetoothModification((NSNumber) dict.objectForKey(KEY_ALLOWBLUETOOTHMODIFICATION));
        setAllowAirPrint((NSNumber) dict.objectForKey(KEY_ALLOWAIRPRINT));
        setAllowAirPrintCredentialsStorage((NSNumber) dict.objectForKey(KEY_ALLOWAIRPRINTCREDENTIALSSTORAGE));
        setForceAirPrintTrustedTLSRequirement((NSNumber) dict.objectForKey(KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT));
        setAllowAirPrintiBeaconDiscovery((NSNumber) dict.objectForKey(KEY_ALLOWAIRPRINTIBEACONDISCOVERY));
        setAllowProximitySetupToNewDevice((NSNumber) dict.objectForKey(KEY_ALLOWPROXIMITYSETUPTONEWDEVICE));
        setAllowSystemAppRemoval((NSNumber) dict.objectForKey(KEY_ALLOWSYSTEMAPPREMOVAL));
        setAllowVPNCreation((NSNumber) dict.objectForKey(KEY_ALLOWVPNCREATION));
        setForceAuthenticationBeforeAutoFill((NSNumber) dict.objectForKey(KEY_FORCEAUTHENTICATIONBEFOREAUTOFILL));
        // Integer-valued key read through the same NSNumber cast as the flags, so a stored integer
        // arrives unchanged and getEnforcedSoftwareUpdateDelay later reads it through intValue.
        setEnforcedSoftwareUpdateDelay((NSNumber) dict.objectForKey(KEY_ENFORCEDSOFTWAREUPDATEDELAY));
        setForceDelayedSoftwareUpdates((NSNumber) dict.objectForKey(KEY_FORCEDELAYEDSOFTWAREUPDATES));

        setAllowUSBRestrictedMode((NSNumber) dict.objectForKey(KEY_ALLOWUSBRESTRICTEDMODE));
        setAllowManagedToWriteUnmanagedContacts((NSNumber) dict.objectForKey(KEY_ALLOWMANAGEDTOWRITEUNMANAGEDCONTACTS));
        setAllowUnmanagedToReadManagedContacts((NSNumber) dict.objectForKey(KEY_ALLOWUNMANAGEDTOREADMANAGEDCONTACTS));
        setAllowPasswordAutoFill((NSNumber) dict.objectForKey(KEY_ALLOWPASSWORDAUTOFILL));
        setAllowPasswordProximityRequests((NSNumber) dict.objectForKey(KEY_ALLOWPASSWORDPROXIMITYREQUESTS));
        setAllowPasswordSharing((NSNumber) dict.objectForKey(KEY_ALLOWPASSWORDSHARING));
        setForceAutomaticDateAndTime((NSNumber) dict.objectForKey(KEY_FORCEAUTOMATICDATEANDTIME));

        // The qualified Restrictions.KEY_ references are the same constants as the unqualified
        // ones used above.
        setAllowContinuousPathKeyboard(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWCONTINUOUSPATHKEYBOARD)));
        setAllowFindMyDevice(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWFINDMYDEVICE)));
        setAllowFindMyFriends(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWFINDMYFRIENDS)));
        setForceWiFiPowerOn(((NSNumber) dict.objectForKey(Restrictions.KEY_FORCEWIFIPOWERON)));
        setAllowFilesNetworkDriveAccess(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWFILESNETWORKDRIVEACCESS)));
        setAllowFilesUSBDriveAccess(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWFILESUSBDRIVEACCESS)));
        setAllowSharedDeviceTemporarySession(((NSNumber) dict.objectForKey(Restrictions.KEY_ALLOWSHAREDDEVICETEMPORARYSESSION)));
    }

    /**
     * Reports the payload type this class handles by returning the same constant the constructor
     * assigns.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds a fresh NSDictionary on every call from the current field values. Nothing is cached,
     * so setter calls made later show up only in the next call's result.
     */
    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        // The shared payload properties go in first, and the restriction keys are added beside
        // them.
        appendBasicPropsToDict(dict);

        // Every setting follows one rule: a null field means unset and its key is omitted, while a
        // non-null NSNumber is stored as it is. A field set to false therefore appears as an
        // explicit false entry.
        if (allowAccountModification != null)
            dict.put(KEY_ALLOWACCOUNTMODIFICATION, allowAccountModification);
        if (allowAirDrop != null)
            dict.put(KEY_ALLOWAIRDROP, allowAirDrop);
        if (allowAddingGameCenterFriends != null)
            dict.put(KEY_ALLOWADDINGGAMECENTERFRIENDS, allowAddingGameCenterFriends);
        if (allowAppCellularDataModification != null)
            dict.put(KEY_ALLOWAPPCELLULARDATAMODIFICATION, allowAppCellularDataModification);
        if (allowAppInstallation != null)
            dict.put(KEY_ALLOWAPPINSTALLATION, allowAppInstallation);
        if (allowAppRemoval != null)
            dict.put(KEY_ALLOWAPPREMOVAL, allowAppRemoval);
        if (allowAssistant != null)
            dict.put(KEY_ALLOWASSISTANT, allowAssistant);
        if (allowAssistantUserGeneratedContent != null)
            dict.put(KEY_ALLOWASSISTANTUSERGENERATEDCONTENT, allowAssistantUserGeneratedContent);
        if (allowAssistantWhileLocked != null)
            dict.put(KEY_ALLOWASSISTANTWHILELOCKED, allowAssistantWhileLocked);
        if (allowCamera != null)
            dict.put(KEY_ALLOWCAMERA, allowCamera);
        if (allowChat != null)
            dict.put(KEY_ALLOWCHAT, allowChat);
        if (allowCloudBackup != null)
            dict.put(KEY_ALLOWCLOUDBACKUP, allowCloudBackup);
        if (allowCloudDocumentSync != null)
            dict.put(KEY_ALLOWCLOUDDOCUMENTSYNC, allowCloudDocumentSync);
        if (allowCloudKeychainSync != null)
            dict.put(KEY_ALLOWCLOUDKEYCHAINSYNC, allowCloudKeychainSync);
        if (allowDiagnosticSubmission != null)
            dict.put(KEY_ALLOWDIAGNOSTICSUBMISSION, allowDiagnosticSubmission);
        if (allowExplicitContent != null)
            dict.put(KEY_ALLOWEXPLICITCONTENT, allowExplicitContent);
        if (allowFindMyFriendsModification != null)
            dict.put(KEY_ALLOWFINDMYFRIENDSMODIFICATION, allowFindMyFriendsModification);
        if (allowFingerprintForUnlock != null)
            dict.put(KEY_ALLOWFINGERPRINTFORUNLOCK, allowFingerprintForUnlock);
        if (allowGlobalBackgroundFetchWhenRoaming != null)
            dict.put(KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING, allowGlobalBackgroundFetchWhenRoaming);
        if (allowHostPairing != null)
            dict.put(KEY_ALLOWHOSTPAIRING, allowHostPairing);
        if (allowInAppPurchases != null)
            dict.put(KEY_ALLOWINAPPPURCHASES, allowInAppPurchases);
        if (allowLockScreenControlCenter != null)
            dict.put(KEY_ALLOWLOCKSCREENCONTROLCENTER, allowLockScreenControlCenter);
        if (allowLockScreenNotificationsView != null)
            dict.put(KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW, allowLockScreenNotificationsView);
        if (allowLockScreenTodayView != null)
            dict.put(KEY_ALLOWLOCKSCREENTODAYVIEW, allowLockScreenTodayView);
        if (allowLockScreenWifiModification != null)
            dict.put(KEY_ALLOWLOCKSCREENWIFIMODIFICATION, allowLockScreenWifiModification);
        if (allowMultiplayerGaming != null)
            dict.put(KEY_ALLOWMULTIPLAYERGAMING, allowMultiplayerGaming);
        if (allowOpenFromManagedToUnManaged != null)
            dict.put(KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED, allowOpenFromManagedToUnManaged);
        if (allowOpenFromUnManagedToManaged != null)
            dict.put(KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED, allowOpenFromUnManagedToManaged);
        if (allowOTAPKIUpdates != null)
            dict.put(KEY_ALLOWOTAPKIUPDATES, allowOTAPKIUpdates);
        if (allowPhotoStream != null)
            dict.put(KEY_ALLOWPHOTOSTREAM, allowPhotoStream);
        if (allowPassbookWhileLocked != null)
            dict.put(KEY_ALLOWPASSBOOKWHILELOCKED, allowPassbookWhileLocked);
        if (allowSharedStream != null)
            dict.put(KEY_ALLOWSHAREDSTREAM, allowSharedStream);
        if (allowSafari != null)
            dict.put(KEY_ALLOWSAFARI, allowSafari);
        if (allowScreenShot != null)
            dict.put(KEY_ALLOWSCREENSHOT, allowScreenShot);
        if (allowTextDefine != null)
            dict.put(KEY_ALLOWTEXTDEFINE, allowTextDefine);
        if (allowUntrustedTLSPrompt != null)
            dict.put(KEY_ALLOWUNTRUSTEDTLSPROMPT, allowUntrustedTLSPrompt);
        if (allowVideoConferencing != null)
            dict.put(KEY_ALLOWVIDEOCONFERENCING, allowVideoConferencing);
        if (allowVoiceDialing != null)
            dict.put(KEY_ALLOWVOICEDIALING, allowVoiceDialing);
        if (allowYouTube != null)
            dict.put(KEY_ALLOWYOUTUBE, allowYouTube);
        if (allowiTunes != null)
            dict.put(KEY_ALLOWITUNES, allowiTunes);
        if (allowPredictiveKeyboard != null)
            dict.put(KEY_ALLOWPREDICITVEKEYBOARD, allowPredictiveKeyboard);
        if (allowAutoCorrection != null)
            dict.put(KEY_ALLOWAUTOCORRECTION, allowAutoCorrection);
        if (allowSpellCheck != null)
            dict.put(KEY_ALLOWSPELLCHECK, allowSpellCheck);

        if (forceWatchWristDetection != null)
            dict.put(KEY_FORCEWATCHWRISTDETECTION, forceWatchWristDetection);
        if (forceAirPlayOutgoingRequestsPairingPassword != null)
            dict.put(KEY_FORCEAIRPLAYOUTGOINGREQUESTSPAIRINGPWD, forceAirPlayOutgoingRequestsPairingPassword);

        // Arrays are rebuilt as an NSSet of NSString on each call, while initFromDict reads the
        // same key as an NSArray; a change to the container type on one side needs the other side
        // kept in step. An empty array still produces an empty set entry.
        if (autonomousSingleAppModePermittedAppIDs != null) {
            NSSet array = new NSSet();
            for (String s : autonomousSingleAppModePermittedAppIDs)
                array.addObject(new NSString(s));
            dict.put(KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS, array);
        }

        if (forceAssistantProfanityFilter != null)
            dict.put(KEY_FORCEASSISTANTPROFANITYFILTER, forceAssistantProfanityFilter);
        if (forceEncryptedBackup != null)
            dict.put(KEY_FORCEENCRYPTEDBACKUP, forceEncryptedBackup);
        if (forceLimitAdTracking != null)
            dict.put(KEY_FORCELIMITADTRACKING, forceLimitAdTracking);
        if (forceITunesStorePasswordEntry != null)
            dict.put(KEY_FORCEITUNESSTOREPASSWORDENTRY, forceITunesStorePasswordEntry);
        // The rating values are written as the integer NSNumbers built by the int setters, or as
        // whatever numbers initFromDict read.
        if (ratingApps != null)
            dict.put(KEY_RATINGAPPS, ratingApps);
        if (ratingMovies != null)
            dict.put(KEY_RATINGMOVIES, ratingMovies);
        if (ratingRegion != null)
            dict.put(KEY_RATINGREGION, ratingRegion);
        if (ratingTVShows != null)
            dict.put(KEY_RATINGTVSHOWS, ratingTVShows);
        // Written exactly as stored: an integer NSNumber when setSafariAcceptCookies got a whole
        // value, a real one otherwise.
        if (safariAcceptCookies != null)
            dict.put(KEY_SAFARIACCEPTCOOKIES, safariAcceptCookies);
        if (safariAllowAutoFill != null)
            dict.put(KEY_SAFARIALLOWAUTOFILL, safariAllowAutoFill);
        if (safariAllowJavaScript != null)
            dict.put(KEY_SAFARIALLOWJAVASCRIPT, safariAllowJavaScript);
        if (safariAllowPopups != null)
            dict.put(KEY_SAFARIALLOWPOPUPS, safariAllowPopups);
        if (safariForceFraudWarning != null)
            dict.put(KEY_SAFARIFORCEFRAUDWARNING, safariForceFraudWarning);
        if (allowBookstore != null)
            dict.put(KEY_ALLOWBOOKSTORE, allowBookstore);
        if (allowBookstoreErotica != null)
            dict.put(KEY_ALLOWBOOKSTOREEROTICA, allowBookstoreErotica);
        if (allowGameCenter != null)
            dict.put(KEY_ALLOWGAMECENTER, allowGameCenter);
        if (allowUIConfigurationProfileInstallation != null)
            dict.put(KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION, allowUIConfigurationProfileInstallation);
        if (allowManagedAppsCloudSync != null)
            dict.put(KEY_ALLOWMANAGEDAPPSCLOUDSYNC, allowManagedAppsCloudSync);
        if (allowEraseContentAndSettings != null)
            dict.put(KEY_ALLOWERASECONTENTANDSETTINGS, allowEraseContentAndSettings);
        if (allowSpotlightInternetResults != null)
            dict.put(KEY_ALLOWSPOTLIGHTINTERNETRESULTS, allowSpotlightInternetResults);
        if (allowEnablingRestrictions != null)
            dict.put(KEY_ALLOWENABLINGRESTRICTIONS, allowEnablingRestrictions);
        if (allowActivityContinuation != null)
            dict.put(KEY_ALLOWACTIVITYCONTINUATION, allowActivityContinuation);
        if (allowEnterpriseBookBackup != null)
            dict.put(KEY_ALLOWENTERPRISEBOOKBACKUP, allowEnterpriseBookBackup);
        if (allowEnterpriseBookMetadataSync != null)
            dict.put(KEY_ALLOWENTERPRISEBOOKMETADATASYNC, allowEnterpriseBookMetadataSync);

        if (forceAirDropUnmanaged != null)
            dict.put(KEY_FORCEAIRDROPUNMANAGED, forceAirDropUnmanaged);
        if (allowUIAppInstallation != null)
            dict.put(KEY_ALLOWUIAPPINSTALLATION, allowUIAppInstallation);
        if (allowKeyboardShortcuts != null)
            dict.put(KEY_ALLOWKEYBOARDSHORTCUTS, allowKeyboardShortcuts);
        if (allowPairedWatch != null)
            dict.put(KEY_ALLOWPAIREDWATCH, allowPairedWatch);
        if (allowPasscodeModification != null)
            dict.put(KEY_ALLOWPASSCODEMODIFICATION, allowPasscodeModification);
        if (allowDeviceNameModification != null)
            dict.put(KEY_ALLOWDEVICENAMEMODIFICATION, allowDeviceNameModification);
        if (allowWallpaperModification != null)
            dict.put(KEY_ALLOWWALLPAPERMODIFICATION, allowWallpaperModification);
        if (allowAutomaticAppDownloads != null)
            dict.put(KEY_ALLOWAUTOMATICAPPDOWNLOADS, allowAutomaticAppDownloads);
        if (allowEnterpriseAppTrust != null)
            dict.put(KEY_ALLOWENTERPRISEAPPTRUST, allowEnterpriseAppTrust);
        if (allowCloudPhotoLibrary != null)
            dict.put(KEY_ALLOWCLOUDPHOTOLIBRARY, allowCloudPhotoLibrary);
        if (allowNews != null)
            dict.put(KEY_ALLOWNEWS, allowNews);
        if (allowMusicService != null)
            dict.put(KEY_ALLOWMUSICSERVICE, allowMusicService);
        if (allowRadioService != null)
            dict.put(KEY_ALLOWRADIOSERVICE, allowRadioService);
        if (allowNotificationsModification != null)
            dict.put(KEY_ALLOWNOTIFICATIONSMODIFICATION, allowNotificationsModification);
        if (forceWiFiWhitelisting != null)
            dict.put(KEY_FORCEWIFIWHITELISTING, forceWiFiWhitelisting);
        if (allowDictation != null)
            dict.put(KEY_ALLOWDICTATION, allowDictation);

        // The blacklist goes through the same NSSet conversion as the autonomous list, with each
        // Java string wrapped in a new NSString.
        if (blacklistedAppBundleIDs != null) {
            NSSet array = new NSSet();
            for (String s : blacklistedAppBundleIDs)
                array.addObject(new NSString(s));
            dict.put(KEY_BLACKLISTEDAPPBUNDLEIDS, array);
        }

        // The whitelist is written independently of the blacklist; if both arrays are set, both
        // keys appear in the output.
        if (whitelistedAppBundleIDs != null) {
            NSSet array = new NSSet();
            for (String s : whitelistedAppBundleIDs)
                array.addObject(new NSString(s));
            dict.put(KEY_WHITELISTEDAPPBUNDLEIDS, array);
        }

        if (allowBluetoothModification != null)
            dict.put(KEY_ALLOWBLUETOOTHMODIFICATION, allowBluetoothModification);
        if (allowAirPrint != null)
            dict.put(KEY_ALLOWAIRPRINT, allowAirPrint);
        if (allowAirPrintCredentialsStorage != null)
            dict.put(KEY_ALLOWAIRPRINTCREDENTIALSSTORAGE, allowAirPrintCredentialsStorage);
        if (forceAirPrintTrustedTLSRequirement != null)
            dict.put(KEY_FORCEAIRPRINTTRUSTEDTLSREQUIREMENT, forceAirPrintTrustedTLSRequirement);
        if (allowAirPrintiBeaconDiscovery != null)
            dict.put(KEY_ALLOWAIRPRINTIBEACONDISCOVERY, allowAirPrintiBeaconDiscovery);
        if (allowProximitySetupToNewDevice != null)
            dict.put(KEY_ALLOWPROXIMITYSETUPTONEWDEVICE, allowProximitySetupToNewDevice);
        if (allowSystemAppRemoval != null)
            dict.put(KEY_ALLOWSYSTEMAPPREMOVAL, allowSystemAppRemoval);
        if (allowVPNCreation != null)
            dict.put(KEY_ALLOWVPNCREATION, allowVPNCreation);
        if (forceAuthenticationBeforeAutoFill != null)
            dict.put(KEY_FORCEAUTHENTICATIONBEFOREAUTOFILL, forceAuthenticationBeforeAutoFill);
        // Integer-valued; written as the NSNumber that setEnforcedSoftwareUpdateDelay built or
        // that initFromDict read.
        if (enforcedSoftwareUpdateDelay != null)
            dict.put(KEY_ENFORCEDSOFTWAREUPDATEDELAY, enforcedSoftwareUpdateDelay);
        if (forceDelayedSoftwareUpdates != null)
            dict.put(KEY_FORCEDELAYEDSOFTWAREUPDATES, forceDelayedSoftwareUpdates);

        if (allowUSBRestrictedMode != null)
            dict.put(KEY_ALLOWUSBRESTRICTEDMODE, allowUSBRestrictedMode);
        if (allowManagedToWriteUnmanagedContacts != null)
            dict.put(KEY_ALLOWMANAGEDTOWRITEUNMANAGEDCONTACTS, allowManagedToWriteUnmanagedContacts);
        if (allowUnmanagedToReadManagedContacts != null)
            dict.put(KEY_ALLOWUNMANAGEDTOREADMANAGEDCONTACTS, allowUnmanagedToReadManagedContacts);
        if (allowPasswordAutoFill != null)
            dict.put(KEY_ALLOWPASSWORDAUTOFILL, allowPasswordAutoFill);
        if (allowPasswordProximityRequests != null)
            dict.put(KEY_ALLOWPASSWORDPROXIMITYREQUESTS, allowPasswordProximityRequests);
        if (allowPasswordSharing != null)
            dict.put(KEY_ALLOWPASSWORDSHARING, allowPasswordSharing);
        if (forceAutomaticDateAndTime != null)
            dict.put(KEY_FORCEAUTOMATICDATEANDTIME, forceAutomaticDateAndTime);

        if (allowContinuousPathKeyboard != null)
            dict.put(KEY_ALLOWCONTINUOUSPATHKEYBOARD, allowContinuousPathKeyboard);
        if (allowFindMyDevice != null)
            dict.put(KEY_ALLOWFINDMYDEVICE, allowFindMyDevice);
        if (allowFindMyFriends != null)
            dict.put(KEY_ALLOWFINDMYFRIENDS, allowFindMyFriends);
        if (forceWiFiPowerOn != null)
            dict.put(KEY_FORCEWIFIPOWERON, forceWiFiPowerOn);
        if (allowFilesNetworkDriveAccess != null)
            dict.put(KEY_ALLOWFILESNETWORKDRIVEACCESS, allowFilesNetworkDriveAccess);
        if (allowFilesUSBDriveAccess != null)
            dict.put(KEY_ALLOWFILESUSBDRIVEACCESS, allowFilesUSBDriveAccess);
        if (allowSharedDeviceTemporarySession != null)
            dict.put(KEY_ALLOWSHAREDDEVICETEMPORARYSESSION, allowSharedDeviceTemporarySession);

        return dict;
    }

    /**
     * Private overload reached only from inside the class, such as initFromDict's NSNumber cast.
     * It stores the parsed object untouched, including null for an absent key.
     */
    private void setAllowAccountModification(NSNumber allowAccountModification) {
        this.allowAccountModification = allowAccountModification;
    }

    /**
     * Unboxes the Boolean for the boolean NSNumber constructor. A null argument throws
     * NullPointerException before the assignment, so the old value stays.
     */
    public void setAllowAccountModification(Boolean allowAccountModification) {
        this.allowAccountModification = new NSNumber(allowAccountModification);
    }

    /**
     * Three-way result: null when the setting is unset, otherwise the stored number's boolValue.
     * Callers can therefore tell unset apart from false.
     */
    public Boolean getAllowAccountModification() {
        if (allowAccountModification != null)
            return allowAccountModification.boolValue();
        else
            return null;
    }

    private void setAllowAirDrop(NSNumber allowAirDrop) {
        this.allowAirDrop = allowAirDrop;
    }

    /**
     * Outside this class only this Boolean overload is visible, since the NSNumber one is private,
     * so callers can set true or false but cannot return allowAirDrop to unset.
     */
    public void setAllowAirDrop(Boolean allowAirDrop) {
        this.allowAirDrop = new NSNumber(allowAirDrop);
    }

    public Boolean getAllowAirDrop() {
        if (allowAirDrop != null)
            return allowAirDrop.boolValue();
        else
            return null;
    }

    private void setAllowAddingGameCenterFriends(NSNumber allowAddingGameCenterFriends) {
        this.allowAddingGameCenterFriends = allowAddingGameCenterFriends;
    }

    /**
     * Once set here, toDict writes allowAddingGameCenterFriends with an explicit true or false.
     * Only a null field, which this method cannot produce, leaves the key out.
     */
    public void setAllowAddingGameCenterFriends(Boolean allowAddingGameCenterFriends) {
        this.allowAddingGameCenterFriends = new NSNumber(allowAddingGameCenterFriends);
    }

    public Boolean getAllowAddingGameCenterFriends() {
        if (allowAddingGameCenterFriends != null)
            return allowAddingGameCenterFriends.boolValue();
        else
            return null;
    }

    private void setAllowAppCellularDataModification(NSNumber allowAppCellularDataModification) {
        this.allowAppCellularDataModification = allowAppCellularDataModification;
    }

    /**
     * Each call replaces the field with a new NSNumber built from the argument; passing null fails
     * during unboxing instead of clearing the setting.
     */
    public void setAllowAppCellularDataModification(Boolean allowAppCellularDataModification) {
        this.allowAppCellularDataModification = new NSNumber(allowAppCellularDataModification);
    }

    /**
     * Null when allowAppCellularDataModification was never set, or when the last initFromDict
     * found no such key.
     */
    public Boolean getAllowAppCellularDataModification() {
        if (allowAppCellularDataModification != null)
            return allowAppCellularDataModification.boolValue();
        else
            return null;
    }

    private void setAllowAppInstallation(NSNumber allowAppInstallation) {
        this.allowAppInstallation = allowAppInstallation;
    }

    /**
     * Passing false is not the same as never calling this: false is written to the dictionary,
     * while unset is omitted.
     */
    public void setAllowAppInstallation(Boolean allowAppInstallation) {
        this.allowAppInstallation = new NSNumber(allowAppInstallation);
    }

    public Boolean getAllowAppInstallation() {
        if (allowAppInstallation != null)
            return allowAppInstallation.boolValue();
        else
            return null;
    }

    /**
     * Private NSNumber overload; initFromDict uses it, so an absent allowAppRemoval key resets
     * this field to null on every load.
     */
    private void setAllowAppRemoval(NSNumber allowAppRemoval) {
        this.allowAppRemoval = allowAppRemoval;
    }

    public void setAllowAppRemoval(Boolean allowAppRemoval) {
        this.allowAppRemoval = new NSNumber(allowAppRemoval);
    }

    public Boolean getAllowAppRemoval() {
        if (allowAppRemoval != null)
            return allowAppRemoval.boolValue();
        else
            return null;
    }

    private void setAllowAssistant(NSNumber allowAssistant) {
        this.allowAssistant = allowAssistant;
    }

    /**
     * Wraps the flag as a boolean NSNumber; toDict then emits allowAssistant with that value.
     */
    public void setAllowAssistant(Boolean allowAssistant) {
        this.allowAssistant = new NSNumber(allowAssistant);
    }

    /**
     * Any number that initFromDict loaded is reported through boolValue here, not rejected by
     * type.
     */
    public Boolean getAllowAssistant() {
        if (allowAssistant != null)
            return allowAssistant.boolValue();
        else
            return null;
    }

    private void setAllowAssistantUserGeneratedContent(NSNumber allowAssistantUserGeneratedContent) {
        this.allowAssistantUserGeneratedContent = allowAssistantUserGeneratedContent;
    }

    /**
     * A null argument unboxes and throws, so callers clear nothing; the private overload above is
     * the only path to null for this field.
     */
    public void setAllowAssistantUserGeneratedContent(Boolean allowAssistantUserGeneratedContent) {
        this.allowAssistantUserGeneratedContent = new NSNumber(allowAssistantUserGeneratedContent);
    }

    public Boolean getAllowAssistantUserGeneratedContent() {
        if (allowAssistantUserGeneratedContent != null)
            return allowAssistantUserGeneratedContent.boolValue();
        else
            return null;
    }

    private void setAllowAssistantWhileLocked(NSNumber allowAssistantWhileLocked) {
        this.allowAssistantWhileLocked = allowAssistantWhileLocked;
    }

    /**
     * Boolean-to-NSNumber conversion identical to the other flag setters; the resulting object is
     * what toDict writes under allowAssistantWhileLocked.
     */
    public void setAllowAssistantWhileLocked(Boolean allowAssistantWhileLocked) {
        this.allowAssistantWhileLocked = new NSNumber(allowAssistantWhileLocked);
    }

    public Boolean getAllowAssistantWhileLocked() {
        if (allowAssistantWhileLocked != null)
            return allowAssistantWhileLocked.boolValue();
        else
            return null;
    }

    private void setAllowCamera(NSNumber allowCamera) {
        this.allowCamera = allowCamera;
    }

    /**
     * Sets allowCamera as an explicit flag. A later initFromDict call on this object replaces it,
     * and resets it to null if the loaded dictionary lacks the key.
     */
    public void setAllowCamera(Boolean allowCamera) {
        this.allowCamera = new NSNumber(allowCamera);
    }

    /**
     * Returns null rather than a default when unset, so callers must handle null before unboxing
     * to boolean.
     */
    public Boolean getAllowCamera() {
        if (allowCamera != null)
            return allowCamera.boolValue();
        else
            return null;
    }

    private void setAllowChat(NSNumber allowChat) {
        this.allowChat = allowChat;
    }

    /**
     * Throws NullPointerException on a null argument because the Boolean is unboxed for the
     * NSNumber constructor.
     */
    public void setAllowChat(Boolean allowChat) {
        this.allowChat = new NSNumber(allowChat);
    }

    public Boolean getAllowChat() {
        if (allowChat != null)
            return allowChat.boolValue();
        else
            return null;
    }

    private void setAllowCloudBackup(NSNumber allowCloudBackup) {
        this.allowCloudBackup = allowCloudBackup;
    }

    /**
     * Sets allowCloudBackup; the value survives getClone because the clone is rebuilt from toDict
     * output, which includes every non-null field.
     */
    public void setAllowCloudBackup(Boolean allowCloudBackup) {
        this.allowCloudBackup = new NSNumber(allowCloudBackup);
    }

    public Boolean getAllowCloudBackup() {
        if (allowCloudBackup != null)
            return allowCloudBackup.boolValue();
        else
            return null;
    }

    private void setAllowCloudDocumentSync(NSNumber allowCloudDocumentSync) {
        this.allowCloudDocumentSync = allowCloudDocumentSync;
    }

    /**
     * Like the other flag setters, this accepts only true or false in practice; null fails during
     * unboxing.
     */
    public void setAllowCloudDocumentSync(Boolean allowCloudDocumentSync) {
        this.allowCloudDocumentSync = new NSNumber(allowCloudDocumentSync);
    }

    public Boolean getAllowCloudDocumentSync() {
        if (allowCloudDocumentSync != null)
            return allowCloudDocumentSync.boolValue();
        else
            return null;
    }

    private void setAllowCloudKeychainSync(NSNumber allowCloudKeychainSync) {
        this.allowCloudKeychainSync = allowCloudKeychainSync;
    }

    /**
     * The value stored here is an NSNumber, not the Boolean object passed in, so later changes to
     * the caller's variable do not affect this field.
     */
    public void setAllowCloudKeychainSync(Boolean allowCloudKeychainSync) {
        this.allowCloudKeychainSync = new NSNumber(allowCloudKeychainSync);
    }

    public Boolean getAllowCloudKeychainSync() {
        if (allowCloudKeychainSync != null)
            return allowCloudKeychainSync.boolValue();
        else
            return null;
    }

    private void setAllowDiagnosticSubmission(NSNumber allowDiagnosticSubmission) {
        this.allowDiagnosticSubmission = allowDiagnosticSubmission;
    }

    public void setAllowDiagnosticSubmission(Boolean allowDiagnosticSubmission) {
        this.allowDiagnosticSubmission = new NSNumber(allowDiagnosticSubmission);
    }

    /**
     * Null when unset, otherwise boolValue of the stored number, so the getter and setter
     * round-trip true and false unchanged.
     */
    public Boolean getAllowDiagnosticSubmission() {
        if (allowDiagnosticSubmission != null)
            return allowDiagnosticSubmission.boolValue();
        else
            return null;
    }

    private void setAllowExplicitContent(NSNumber allowExplicitContent) {
        this.allowExplicitContent = allowExplicitContent;
    }

    /**
     * Outside callers reach only this overload, so the explicit-content flag cannot be unset again
     * once given a value from outside.
     */
    public void setAllowExplicitContent(Boolean allowExplicitContent) {
        this.allowExplicitContent = new NSNumber(allowExplicitContent);
    }

    public Boolean getAllowExplicitContent() {
        if (allowExplicitContent != null)
            return allowExplicitContent.boolValue();
        else
            return null;
    }

    private void setAllowFindMyFriendsModification(NSNumber allowFindMyFriendsModification) {
        this.allowFindMyFriendsModification = allowFindMyFriendsModification;
    }

    /**
     * A null argument throws during unboxing; no setting is cleared.
     */
    public void setAllowFindMyFriendsModification(Boolean allowFindMyFriendsModification) {
        this.allowFindMyFriendsModification = new NSNumber(allowFindMyFriendsModification);
    }

    public Boolean getAllowFindMyFriendsModification() {
        if (allowFindMyFriendsModification != null)
            return allowFindMyFriendsModification.boolValue();
        else
            return null;
    }

    private void setAllowFingerprintForUnlock(NSNumber allowFingerprintForUnlock) {
        this.allowFingerprintForUnlock = allowFingerprintForUnlock;
    }

    /**
     * Stores a boolean NSNumber that toDict writes under allowFingerprintForUnlock.
     */
    public void setAllowFingerprintForUnlock(Boolean allowFingerprintForUnlock) {
        this.allowFingerprintForUnlock = new NSNumber(allowFingerprintForUnlock);
    }

    public Boolean getAllowFingerprintForUnlock() {
        if (allowFingerprintForUnlock != null)
            return allowFingerprintForUnlock.boolValue();
        else
            return null;
    }

    private void setAllowGlobalBackgroundFetchWhenRoaming(NSNumber allowGlobalBackgroundFetchWhenRoaming) {
        this.allowGlobalBackgroundFetchWhenRoaming = allowGlobalBackgroundFetchWhenRoaming;
    }

    /**
     * Sets the roaming background-fetch flag; passing false produces an explicit false key, not an
     * omitted one.
     */
    public void setAllowGlobalBackgroundFetchWhenRoaming(Boolean allowGlobalBackgroundFetchWhenRoaming) {
        this.allowGlobalBackgroundFetchWhenRoaming = new NSNumber(allowGlobalBackgroundFetchWhenRoaming);
    }

    public Boolean getAllowGlobalBackgroundFetchWhenRoaming() {
        if (allowGlobalBackgroundFetchWhenRoaming != null)
            return allowGlobalBackgroundFetchWhenRoaming.boolValue();
        else
            return null;
    }

    private void setAllowHostPairing(NSNumber allowHostPairing) {
        this.allowHostPairing = allowHostPairing;
    }

    /**
     * Each call allocates a fresh NSNumber; the field never shares an object with other settings
     * set through Boolean setters.
     */
    public void setAllowHostPairing(Boolean allowHostPairing) {
        this.allowHostPairing = new NSNumber(allowHostPairing);
    }

    public Boolean getAllowHostPairing() {
        if (allowHostPairing != null)
            return allowHostPairing.boolValue();
        else
            return null;
    }

    private void setAllowInAppPurchases(NSNumber allowInAppPurchases) {
        this.allowInAppPurchases = allowInAppPurchases;
    }

    /**
     * A null argument unboxes and throws, leaving any earlier value of allowInAppPurchases in
     * place.
     */
    public void setAllowInAppPurchases(Boolean allowInAppPurchases) {
        this.allowInAppPurchases = new NSNumber(allowInAppPurchases);
    }

    public Boolean getAllowInAppPurchases() {
        if (allowInAppPurchases != null)
            return allowInAppPurchases.boolValue();
        else
            return null;
    }

    private void setAllowLockScreenControlCenter(NSNumber allowLockScreenControlCenter) {
        this.allowLockScreenControlCenter = allowLockScreenControlCenter;
    }

    /**
     * Only true or false can be set from outside; the NSNumber overload that accepts null is
     * private.
     */
    public void setAllowLockScreenControlCenter(Boolean allowLockScreenControlCenter) {
        this.allowLockScreenControlCenter = new NSNumber(allowLockScreenControlCenter);
    }

    public Boolean getAllowLockScreenControlCenter() {
        if (allowLockScreenControlCenter != null)
            return allowLockScreenControlCenter.boolValue();
        else
            return null;
    }

    private void setAllowLockScreenNotificationsView(NSNumber allowLockScreenNotificationsView) {
        this.allowLockScreenNotificationsView = allowLockScreenNotificationsView;
    }

    public void setAllowLockScreenNotificationsView(Boolean allowLockScreenNotificationsView) {
        this.allowLockScreenNotificationsView = new NSNumber(allowLockScreenNotificationsView);
    }

    /**
     * Returns null when unset, so a caller that unboxes the result directly to boolean fails on an
     * unset setting.
     */
    public Boolean getAllowLockScreenNotificationsView() {
        if (allowLockScreenNotificationsView != null)
            return allowLockScreenNotificationsView.boolValue();
        else
            return null;
    }

    private void setAllowLockScreenTodayView(NSNumber allowLockScreenTodayView) {
        this.allowLockScreenTodayView = allowLockScreenTodayView;
    }

    /**
     * Same pattern as the other lock-screen flags: the boolean becomes an NSNumber that toDict
     * writes only while non-null.
     */
    public void setAllowLockScreenTodayView(Boolean allowLockScreenTodayView) {
        this.allowLockScreenTodayView = new NSNumber(allowLockScreenTodayView);
    }

    public Boolean getAllowLockScreenTodayView() {
        if (allowLockScreenTodayView != null)
            return allowLockScreenTodayView.boolValue();
        else
            return null;
    }

    private void setAllowLockScreenWifiModification(NSNumber allowLockScreenWifiModification) {
        this.allowLockScreenWifiModification = allowLockScreenWifiModification;
    }

    /**
     * Setter named with Wifi, but toDict writes the key allowLockScreenWiFiModification.
     */
    public void setAllowLockScreenWifiModification(Boolean allowLockScreenWifiModification) {
        this.allowLockScreenWifiModification = new NSNumber(allowLockScreenWifiModification);
    }

    public Boolean getAllowLockScreenWifiModification() {
        if (allowLockScreenWifiModification != null)
            return allowLockScreenWifiModification.boolValue();
        else
            return null;
    }

    private void setAllowMultiplayerGaming(NSNumber allowMultiplayerGaming) {
        this.allowMultiplayerGaming = allowMultiplayerGaming;
    }

    /**
     * A null argument throws during unboxing rather than clearing allowMultiplayerGaming.
     */
    public void setAllowMultiplayerGaming(Boolean allowMultiplayerGaming) {
        this.allowMultiplayerGaming = new NSNumber(allowMultiplayerGaming);
    }

    public Boolean getAllowMultiplayerGaming() {
        if (allowMultiplayerGaming != null)
            return allowMultiplayerGaming.boolValue();
        else
            return null;
    }

    private void setAllowOpenFromManagedToUnManaged(NSNumber allowOpenFromManagedToUnManaged) {
        this.allowOpenFromManagedToUnManaged = allowOpenFromManagedToUnManaged;
    }

    /**
     * Sets the managed-to-unmanaged open flag; the UnManaged spelling belongs to the method name
     * only, not to the key written.
     */
    public void setAllowOpenFromManagedToUnManaged(Boolean allowOpenFromManagedToUnManaged) {
        this.allowOpenFromManagedToUnManaged = new NSNumber(allowOpenFromManagedToUnManaged);
    }

    public Boolean getAllowOpenFromManagedToUnManaged() {
        if (allowOpenFromManagedToUnManaged != null)
            return allowOpenFromManagedToUnManaged.boolValue();
        else
            return null;
    }

    private void setAllowOpenFromUnManagedToManaged(NSNumber allowOpenFromUnManagedToManaged) {
        this.allowOpenFromUnManagedToManaged = allowOpenFromUnManagedToManaged;
    }

    /**
     * Sets the reverse direction, unmanaged to managed; it is independent of the
     * managed-to-unmanaged flag and nothing keeps the two consistent.
     */
    public void setAllowOpenFromUnManagedToManaged(Boolean allowOpenFromUnManagedToManaged) {
        this.allowOpenFromUnManagedToManaged = new NSNumber(allowOpenFromUnManagedToManaged);
    }

    public Boolean getAllowOpenFromUnManagedToManaged() {
        if (allowOpenFromUnManagedToManaged != null)
            return allowOpenFromUnManagedToManaged.boolValue();
        else
            return null;
    }

    private void setAllowOTAPKIUpdates(NSNumber allowOTAPKIUpdates) {
        this.allowOTAPKIUpdates = allowOTAPKIUpdates;
    }

    /**
     * Explicit true or false; toDict writes allowOTAPKIUpdates whenever this field is non-null.
     */
    public void setAllowOTAPKIUpdates(Boolean allowOTAPKIUpdates) {
        this.allowOTAPKIUpdates = new NSNumber(allowOTAPKIUpdates);
    }

    public Boolean getAllowOTAPKIUpdates() {
        if (allowOTAPKIUpdates != null)
            return allowOTAPKIUpdates.boolValue();
        else
            return null;
    }

    private void setAllowPhotoStream(NSNumber allowPhotoStream) {
        this.allowPhotoStream = allowPhotoStream;
    }

    /**
     * Passing null throws NullPointerException from unboxing; the field keeps its previous value.
     */
    public void setAllowPhotoStream(Boolean allowPhotoStream) {
        this.allowPhotoStream = new NSNumber(allowPhotoStream);
    }

    public Boolean getAllowPhotoStream() {
        if (allowPhotoStream != null)
            return allowPhotoStream.boolValue();
        else
            return null;
    }

    private void setAllowSafari(NSNumber allowSafari) {
        this.allowSafari = allowSafari;
    }

    /**
     * Once set, allowSafari appears in every later toDict output until initFromDict loads a
     * dictionary without that key.
     */
    public void setAllowSafari(Boolean allowSafari) {
        this.allowSafari = new NSNumber(allowSafari);
    }

    public Boolean getAllowSafari() {
        if (allowSafari != null)
            return allowSafari.boolValue();
        else
            return null;
    }

    private void setAllowScreenShot(NSNumber allowScreenShot) {
        this.allowScreenShot = allowScreenShot;
    }

    /**
     * Sets the screenshot flag; initFromDict reads this key twice, and the second read stores the
     * same object again.
     */
    public void setAllowScreenShot(Boolean allowScreenShot) {
        this.allowScreenShot = new NSNumber(allowScreenShot);
    }

    public Boolean getAllowScreenShot() {
        if (allowScreenShot != null)
            return allowScreenShot.boolValue();
        else
            return null;
    }

    private void setAllowTextDefine(NSNumber allowTextDefine) {
        this.allowTextDefine = allowTextDefine;
    }

    /**
     * Outside callers can set the text-define flag but cannot unset it, because the null-accepting
     * overload is private.
     */
    public void setAllowTextDefine(Boolean allowTextDefine) {
        this.allowTextDefine = new NSNumber(allowTextDefine);
    }

    public Boolean getAllowTextDefine() {
        if (allowTextDefine != null)
            return allowTextDefine.boolValue();
        else
            return null;
    }

    private void setAllowUntrustedTLSPrompt(NSNumber allowUntrustedTLSPrompt) {
        this.allowUntrustedTLSPrompt = allowUntrustedTLSPrompt;
    }

    /**
     * Unboxes into a boolean NSNumber; null input fails.
     */
    public void setAllowUntrustedTLSPrompt(Boolean allowUntrustedTLSPrompt) {
        this.allowUntrustedTLSPrompt = new NSNumber(allowUntrustedTLSPrompt);
    }

    public Boolean getAllowUntrustedTLSPrompt() {
        if (allowUntrustedTLSPrompt != null)
            return allowUntrustedTLSPrompt.boolValue();
        else
            return null;
    }

    private void setAllowVideoConferencing(NSNumber allowVideoConferencing) {
        this.allowVideoConferencing = allowVideoConferencing;
    }

    /**
     * Sets allowVideoConferencing; false is written explicitly by toDict, unlike an unset value.
     */
    public void setAllowVideoConferencing(Boolean allowVideoConferencing) {
        this.allowVideoConferencing = new NSNumber(allowVideoConferencing);
    }

    public Boolean getAllowVideoConferencing() {
        if (allowVideoConferencing != null)
            return allowVideoConferencing.boolValue();
        else
            return null;
    }

    private void setAllowVoiceDialing(NSNumber allowVoiceDialing) {
        this.allowVoiceDialing = allowVoiceDialing;
    }

    /**
     * Same unboxing rule as every Boolean setter here: null throws, and true or false is stored as
     * a fresh NSNumber.
     */
    public void setAllowVoiceDialing(Boolean allowVoiceDialing) {
        this.allowVoiceDialing = new NSNumber(allowVoiceDialing);
    }

    public Boolean getAllowVoiceDialing() {
        if (allowVoiceDialing != null)
            return allowVoiceDialing.boolValue();
        else
            return null;
    }

    private void setAllowYouTube(NSNumber allowYouTube) {
        this.allowYouTube = allowYouTube;
    }

    /**
     * Writes the flag that toDict emits under allowYouTube; initFromDict resets it to null
     * whenever the loaded dictionary lacks that key.
     */
    public void setAllowYouTube(Boolean allowYouTube) {
        this.allowYouTube = new NSNumber(allowYouTube);
    }

    public Boolean getAllowYouTube() {
        if (allowYouTube != null)
            return allowYouTube.boolValue();
        else
            return null;
    }

    private void setAllowiTunes(NSNumber allowiTunes) {
        this.allowiTunes = allowiTunes;
    }

    /**
     * A null argument throws before assignment; the previous allowiTunes value stays.
     */
    public void setAllowiTunes(Boolean allowiTunes) {
        this.allowiTunes = new NSNumber(allowiTunes);
    }

    public Boolean getAllowiTunes() {
        if (allowiTunes != null)
            return allowiTunes.boolValue();
        else
            return null;
    }

    /**
     * Stores the caller's array reference without copying; null clears the list so toDict omits
     * the key, while an empty array is still written as an empty set.
     */
    public void setAutonomousSingleAppModePermittedAppIDs(String[] autonomousSingleAppModePermittedAppIDs) {
        this.autonomousSingleAppModePermittedAppIDs = autonomousSingleAppModePermittedAppIDs;
    }

    /**
     * Returns the internal array itself, so writing to its elements changes what toDict will emit.
     */
    public String[] getAutonomousSingleAppModePermittedAppIDs() {
        return autonomousSingleAppModePermittedAppIDs;
    }

    private void setForceAssistantProfanityFilter(NSNumber forceAssistantProfanityFilter) {
        this.forceAssistantProfanityFilter = forceAssistantProfanityFilter;
    }

    /**
     * Unboxes to a boolean NSNumber; null input throws instead of clearing the profanity-filter
     * flag.
     */
    public void setForceAssistantProfanityFilter(Boolean forceAssistantProfanityFilter) {
        this.forceAssistantProfanityFilter = new NSNumber(forceAssistantProfanityFilter);
    }

    public Boolean getForceAssistantProfanityFilter() {
        if (forceAssistantProfanityFilter != null)
            return forceAssistantProfanityFilter.boolValue();
        else
            return null;
    }

    private void setForceEncryptedBackup(NSNumber forceEncryptedBackup) {
        this.forceEncryptedBackup = forceEncryptedBackup;
    }

    /**
     * Sets forceEncryptedBackup explicitly; only null, reachable just through the private
     * overload, omits the key.
     */
    public void setForceEncryptedBackup(Boolean forceEncryptedBackup) {
        this.forceEncryptedBackup = new NSNumber(forceEncryptedBackup);
    }

    public Boolean getForceEncryptedBackup() {
        if (forceEncryptedBackup != null)
            return forceEncryptedBackup.boolValue();
        else
            return null;
    }

    private void setForceITunesStorePasswordEntry(NSNumber forceITunesStorePasswordEntry) {
        this.forceITunesStorePasswordEntry = forceITunesStorePasswordEntry;
    }

    /**
     * A null argument throws during unboxing.
     */
    public void setForceITunesStorePasswordEntry(Boolean forceITunesStorePasswordEntry) {
        this.forceITunesStorePasswordEntry = new NSNumber(forceITunesStorePasswordEntry);
    }

    public Boolean getForceITunesStorePasswordEntry() {
        if (forceITunesStorePasswordEntry != null)
            return forceITunesStorePasswordEntry.boolValue();
        else
            return null;
    }

    private void setForceLimitAdTracking(NSNumber forceLimitAdTracking) {
        this.forceLimitAdTracking = forceLimitAdTracking;
    }

    /**
     * Outside callers can set but not clear forceLimitAdTracking.
     */
    public void setForceLimitAdTracking(Boolean forceLimitAdTracking) {
        this.forceLimitAdTracking = new NSNumber(forceLimitAdTracking);
    }

    public Boolean getForceLimitAdTracking() {
        if (forceLimitAdTracking != null)
            return forceLimitAdTracking.boolValue();
        else
            return null;
    }

    private void setRatingApps(NSNumber ratingApps) {
        this.ratingApps = ratingApps;
    }

    /**
     * Takes a primitive int, so null cannot be passed and no range is checked; for example 1000 is
     * stored and written unchanged as integer 1000.
     */
    public void setRatingApps(int ratingApps) {
        this.ratingApps = new NSNumber(ratingApps);
    }

    /**
     * Null when unset, otherwise intValue of the stored number, boxed to Integer.
     */
    public Integer getRatingApps() {
        if (ratingApps != null)
            return ratingApps.intValue();
        else
            return null;
    }

    private void setRatingMovies(NSNumber ratingMovies) {
        this.ratingMovies = ratingMovies;
    }

    /**
     * Same int encoding as setRatingApps; every int value is accepted without a range check.
     */
    public void setRatingMovies(int ratingMovies) {
        this.ratingMovies = new NSNumber(ratingMovies);
    }

    public Integer getRatingMovies() {
        if (ratingMovies != null)
            return ratingMovies.intValue();
        else
            return null;
    }

    private void setRatingRegion(NSString ratingRegion) {
        this.ratingRegion = ratingRegion;
    }

    /**
     * The only String setter, and it maps null to unset, so toDict then omits ratingRegion.
     */
    public void setRatingRegion(String ratingRegion) {
        if (ratingRegion == null)
            this.ratingRegion = null;
        else
            this.ratingRegion = new NSString(ratingRegion);
    }

    /**
     * Returns the NSString's text, or null when unset.
     */
    public String getRatingRegion() {
        if (ratingRegion != null)
            return ratingRegion.toString();
        else
            return null;
    }

    private void setRatingTVShows(NSNumber ratingTVShows) {
        this.ratingTVShows = ratingTVShows;
    }

    /**
     * Int-to-NSNumber like the other rating setters; unsetting requires the private NSNumber
     * overload.
     */
    public void setRatingTVShows(int ratingTVShows) {
        this.ratingTVShows = new NSNumber(ratingTVShows);
    }

    public Integer getRatingTVShows() {
        if (ratingTVShows != null)
            return ratingTVShows.intValue();
        else
            return null;
    }

    private void setSafariAcceptCookies(NSNumber safariAcceptCookies) {
        this.safariAcceptCookies = safariAcceptCookies;
    }

    /**
     * Chooses the encoding by value: 2.0 % 1 is 0, so it stores the integer 2, while 1.5 % 1 is
     * 0.5, so it stores the real 1.5. A whole value beyond the int range, such as 3e10, is cast
     * and saturates to 2147483647.
     */
    public void setSafariAcceptCookies(double safariAcceptCookies) {
        // NaN and infinities give NaN for % 1, which fails the comparison, so they are stored as
        // real numbers.
        if (safariAcceptCookies % 1 == 0) {
            final int safariAcceptCookiesInt = (int) safariAcceptCookies;
            this.safariAcceptCookies = new NSNumber(safariAcceptCookiesInt);
        } else
            this.safariAcceptCookies = new NSNumber(safariAcceptCookies);
    }

    /**
     * Returns 0 when unset, so an unset field cannot be told apart from an explicit 0. A stored
     * integer 2 comes back as 2.0.
     */
    public double getSafariAcceptCookies() {
        if (safariAcceptCookies != null)
            return safariAcceptCookies.doubleValue();
        else
            return 0;
    }

    private void setSafariAllowAutoFill(NSNumber safariAllowAutoFill) {
        this.safariAllowAutoFill = safariAllowAutoFill;
    }

    /**
     * Unboxes to a boolean NSNumber; null throws, and outside callers cannot unset
     * safariAllowAutoFill.
     */
    public void setSafariAllowAutoFill(Boolean safariAllowAutoFill) {
        this.safariAllowAutoFill = new NSNumber(safariAllowAutoFill);
    }

    public Boolean getSafariAllowAutoFill() {
        if (safariAllowAutoFill != null)
            return safariAllowAutoFill.boolValue();
        else
            return null;
    }

    private void setSafariAllowJavaScript(NSNumber safariAllowJavaScript) {
        this.safariAllowJavaScript = safariAllowJavaScript;
    }

    /**
     * Sets the JavaScript flag explicitly; false is written to the dictionary, not omitted.
     */
    public void setSafariAllowJavaScript(Boolean safariAllowJavaScript) {
        this.safariAllowJavaScript = new NSNumber(safariAllowJavaScript);
    }

    public Boolean getSafariAllowJavaScript() {
        if (safariAllowJavaScript != null)
            return safariAllowJavaScript.boolValue();
        else
            return null;
    }

    private void setSafariAllowPopups(NSNumber safariAllowPopups) {
        this.safariAllowPopups = safariAllowPopups;
    }

    /**
     * A null argument throws during unboxing, and the popups flag keeps its old value.
     */
    public void setSafariAllowPopups(Boolean safariAllowPopups) {
        this.safariAllowPopups = new NSNumber(safariAllowPopups);
    }

    public Boolean getSafariAllowPopups() {
        if (safariAllowPopups != null)
            return safariAllowPopups.boolValue();
        else
            return null;
    }

    private void setSafariForceFraudWarning(NSNumber safariForceFraudWarning) {
        this.safariForceFraudWarning = safariForceFraudWarning;
    }

    /**
     * Stores a fresh boolean NSNumber that toDict writes under safariForceFraudWarning.
     */
    public void setSafariForceFraudWarning(Boolean safariForceFraudWarning) {
        this.safariForceFraudWarning = new NSNumber(safariForceFraudWarning);
    }

    public Boolean getSafariForceFraudWarning() {
        if (safariForceFraudWarning != null)
            return safariForceFraudWarning.boolValue();
        else
            return null;
    }

    private void setAllowSharedStream(NSNumber allowSharedStream) {
        this.allowSharedStream = allowSharedStream;
    }

    /**
     * Outside callers reach only this overload, so allowSharedStream cannot be returned to unset
     * from outside.
     */
    public void setAllowSharedStream(Boolean allowSharedStream) {
        this.allowSharedStream = new NSNumber(allowSharedStream);
    }

    public Boolean getAllowSharedStream() {
        if (allowSharedStream != null)
            return allowSharedStream.boolValue();
        else
            return null;
    }

    private void setAllowPassbookWhileLocked(NSNumber allowPassbookWhileLocked) {
        this.allowPassbookWhileLocked = allowPassbookWhileLocked;
    }

    /**
     * Null input fails on unboxing; true or false is stored as a new NSNumber.
     */
    public void setAllowPassbookWhileLocked(Boolean allowPassbookWhileLocked) {
        this.allowPassbookWhileLocked = new NSNumber(allowPassbookWhileLocked);
    }

    public Boolean getAllowPassbookWhileLocked() {
        if (allowPassbookWhileLocked != null)
            return allowPassbookWhileLocked.boolValue();
        else
            return null;
    }

    private void setAllowBookstore(NSNumber allowBookstore) {
        this.allowBookstore = allowBookstore;
    }

    /**
     * Sets allowBookstore; initFromDict reads it together with the bookstore-erotica and
     * game-center keys, and toDict writes it after the Safari keys.
     */
    public void setAllowBookstore(Boolean allowBookstore) {
        this.allowBookstore = new NSNumber(allowBookstore);
    }

    public Boolean getAllowBookstore() {
        if (allowBookstore != null)
            return allowBookstore.boolValue();
        else
            return null;
    }

    private void setAllowBookstoreErotica(NSNumber allowBookstoreErotica) {
        this.allowBookstoreErotica = allowBookstoreErotica;
    }

    /**
     * Independent of allowBookstore; nothing links the two flags when either is set.
     */
    public void setAllowBookstoreErotica(Boolean allowBookstoreErotica) {
        this.allowBookstoreErotica = new NSNumber(allowBookstoreErotica);
    }

    public Boolean getAllowBookstoreErotica() {
        if (allowBookstoreErotica != null)
            return allowBookstoreErotica.boolValue();
        else
            return null;
    }

    private void setAllowGameCenter(NSNumber allowGameCenter) {
        this.allowGameCenter = allowGameCenter;
    }

    /**
     * A null argument throws instead of clearing allowGameCenter.
     */
    public void setAllowGameCenter(Boolean allowGameCenter) {
        this.allowGameCenter = new NSNumber(allowGameCenter);
    }

    public Boolean getAllowGameCenter() {
        if (allowGameCenter != null)
            return allowGameCenter.boolValue();
        else
            return null;
    }

    private void setAllowUIConfigurationProfileInstallation(NSNumber allowUIConfigurationProfileInstallation) {
        this.allowUIConfigurationProfileInstallation = allowUIConfigurationProfileInstallation;
    }

    /**
     * Explicit true or false; omitted from toDict only while the field is null.
     */
    public void setAllowUIConfigurationProfileInstallation(Boolean allowUIConfigurationProfileInstallation) {
        this.allowUIConfigurationProfileInstallation = new NSNumber(allowUIConfigurationProfileInstallation);
    }

    public Boolean getAllowUIConfigurationProfileInstallation() {
        if (allowUIConfigurationProfileInstallation != null)
            return allowUIConfigurationProfileInstallation.boolValue();
        else
            return null;
    }

    private void setAllowManagedAppsCloudSync(NSNumber allowManagedAppsCloudSync) {
        this.allowManagedAppsCloudSync = allowManagedAppsCloudSync;
    }

    /**
     * Same unboxing rule: null throws and the field is unchanged.
     */
    public void setAllowManagedAppsCloudSync(Boolean allowManagedAppsCloudSync) {
        this.allowManagedAppsCloudSync = new NSNumber(allowManagedAppsCloudSync);
    }

    public Boolean getAllowManagedAppsCloudSync() {
        if (allowManagedAppsCloudSync != null)
            return allowManagedAppsCloudSync.boolValue();
        else
            return null;
    }

    private void setAllowEraseContentAndSettings(NSNumber allowEraseContentAndSettings) {
        this.allowEraseContentAndSettings = allowEraseContentAndSettings;
    }

    /**
     * Sets allowEraseContentAndSettings; false is written explicitly, unlike unset.
     */
    public void setAllowEraseContentAndSettings(Boolean allowEraseContentAndSettings) {
        this.allowEraseContentAndSettings = new NSNumber(allowEraseContentAndSettings);
    }

    public Boolean getAllowEraseContentAndSettings() {
        if (allowEraseContentAndSettings != null)
            return allowEraseContentAndSettings.boolValue();
        else
            return null;
    }

    private void setAllowSpotlightInternetResults(NSNumber allowSpotlightInternetResults) {
        this.allowSpotlightInternetResults = allowSpotlightInternetResults;
    }

    /**
     * Outside callers cannot clear this flag, because the NSNumber overload that takes null is
     * private.
     */
    public void setAllowSpotlightInternetResults(Boolean allowSpotlightInternetResults) {
        this.allowSpotlightInternetResults = new NSNumber(allowSpotlightInternetResults);
    }

    public Boolean getAllowSpotlightInternetResults() {
        if (allowSpotlightInternetResults != null)
            return allowSpotlightInternetResults.boolValue();
        else
            return null;
    }

    private void setAllowEnablingRestrictions(NSNumber allowEnablingRestrictions) {
        this.allowEnablingRestrictions = allowEnablingRestrictions;
    }

    /**
     * Unboxes into a boolean NSNumber; null input fails.
     */
    public void setAllowEnablingRestrictions(Boolean allowEnablingRestrictions) {
        this.allowEnablingRestrictions = new NSNumber(allowEnablingRestrictions);
    }

    public Boolean getAllowEnablingRestrictions() {
        if (allowEnablingRestrictions != null)
            return allowEnablingRestrictions.boolValue();
        else
            return null;
    }

    private void setAllowActivityContinuation(NSNumber allowActivityContinuation) {
        this.allowActivityContinuation = allowActivityContinuation;
    }

    /**
     * Sets allowActivityContinuation, which toDict writes whenever this field is non-null.
     */
    public void setAllowActivityContinuation(Boolean allowActivityContinuation) {
        this.allowActivityContinuation = new NSNumber(allowActivityContinuation);
    }

    public Boolean getAllowActivityContinuation() {
        if (allowActivityContinuation != null)
            return allowActivityContinuation.boolValue();
        else
            return null;
    }

    private void setAllowEnterpriseBookBackup(NSNumber allowEnterpriseBookBackup) {
        this.allowEnterpriseBookBackup = allowEnterpriseBookBackup;
    }

    /**
     * A null argument throws before assignment, keeping the earlier value.
     */
    public void setAllowEnterpriseBookBackup(Boolean allowEnterpriseBookBackup) {
        this.allowEnterpriseBookBackup = new NSNumber(allowEnterpriseBookBackup);
    }

    public Boolean getAllowEnterpriseBookBackup() {
        if (allowEnterpriseBookBackup != null)
            return allowEnterpriseBookBackup.boolValue();
        else
            return null;
    }

    private void setAllowEnterpriseBookMetadataSync(NSNumber allowEnterpriseBookMetadataSync) {
        this.allowEnterpriseBookMetadataSync = allowEnterpriseBookMetadataSync;
    }

    /**
     * Same conversion as allowEnterpriseBookBackup, but the two flags are stored and written
     * independently.
     */
    public void setAllowEnterpriseBookMetadataSync(Boolean allowEnterpriseBookMetadataSync) {
        this.allowEnterpriseBookMetadataSync = new NSNumber(allowEnterpriseBookMetadataSync);
    }

    public Boolean getAllowEnterpriseBookMetadataSync() {
        if (allowEnterpriseBookMetadataSync != null)
            return allowEnterpriseBookMetadataSync.boolValue();
        else
            return null;
    }

    /**
     * Getter placed before its setters here; it returns null when unset, otherwise boolValue.
     */
    public Boolean getForceAirDropUnmanaged() {
        if (forceAirDropUnmanaged != null)
            return forceAirDropUnmanaged.boolValue();
        else
            return null;
    }

    /**
     * Public NSNumber overload, so outside callers can clear this flag with (NSNumber) null. A
     * bare null literal matches both public overloads and does not compile.
     */
    public void setForceAirDropUnmanaged(NSNumber forceAirDropUnmanaged) {
        this.forceAirDropUnmanaged = forceAirDropUnmanaged;
    }

    public void setForceAirDropUnmanaged(Boolean forceAirDropUnmanaged) {
        this.forceAirDropUnmanaged = new NSNumber(forceAirDropUnmanaged);
    }

    public Boolean getAllowUIAppInstallation() {
        if (allowUIAppInstallation != null)
            return allowUIAppInstallation.boolValue();
        else
            return null;
    }

    /**
     * Public like the forceAirDropUnmanaged overload; a cast null clears the field, and
     * initFromDict also reaches this method through its NSNumber cast.
     */
    public void setAllowUIAppInstallation(NSNumber allowUIAppInstallation) {
        this.allowUIAppInstallation = allowUIAppInstallation;
    }

    public void setAllowUIAppInstallation(Boolean allowUIAppInstallation) {
        this.allowUIAppInstallation = new NSNumber(allowUIAppInstallation);
    }

    public Boolean getAllowKeyboardShortcuts() {
        if (allowKeyboardShortcuts != null)
            return allowKeyboardShortcuts.boolValue();
        else
            return null;
    }

    /**
     * Public NSNumber overload: callers may store any NSNumber here, and the getter reports it
     * through boolValue.
     */
    public void setAllowKeyboardShortcuts(NSNumber allowKeyboardShortcuts) {
        this.allowKeyboardShortcuts = allowKeyboardShortcuts;
    }

    public void setAllowKeyboardShortcuts(Boolean allowKeyboardShortcuts) {
        this.allowKeyboardShortcuts = new NSNumber(allowKeyboardShortcuts);
    }

    public Boolean getAllowPairedWatch() {
        if (allowPairedWatch != null)
            return allowPairedWatch.boolValue();
        else
            return null;
    }

    /**
     * Public overload that accepts null, so allowPairedWatch is one of the flags an outside caller
     * can unset.
     */
    public void setAllowPairedWatch(NSNumber allowPairedWatch) {
        this.allowPairedWatch = allowPairedWatch;
    }

    public void setAllowPairedWatch(Boolean allowPairedWatch) {
        this.allowPairedWatch = new NSNumber(allowPairedWatch);
    }

    public Boolean getAllowPasscodeModification() {
        if (allowPasscodeModification != null)
            return allowPasscodeModification.boolValue();
        else
            return null;
    }

    /**
     * Stores the passed NSNumber as it is, which is also how initFromDict loads
     * allowPasscodeModification.
     */
    public void setAllowPasscodeModification(NSNumber allowPasscodeModification) {
        this.allowPasscodeModification = allowPasscodeModification;
    }

    public void setAllowPasscodeModification(Boolean allowPasscodeModification) {
        this.allowPasscodeModification = new NSNumber(allowPasscodeModification);
    }

    public Boolean getAllowDeviceNameModification() {
        if (allowDeviceNameModification != null)
            return allowDeviceNameModification.boolValue();
        else
            return null;
    }

    /**
     * Public NSNumber setter; a null argument needs a cast to pick this overload over the Boolean
     * one.
     */
    public void setAllowDeviceNameModification(NSNumber allowDeviceNameModification) {
        this.allowDeviceNameModification = allowDeviceNameModification;
    }

    public void setAllowDeviceNameModification(Boolean allowDeviceNameModification) {
        this.allowDeviceNameModification = new NSNumber(allowDeviceNameModification);
    }

    public Boolean getAllowWallpaperModification() {
        if (allowWallpaperModification != null)
            return allowWallpaperModification.boolValue();
        else
            return null;
    }

    /**
     * Accepts null to unset allowWallpaperModification, unlike the Boolean overload below, which
     * would throw.
     */
    public void setAllowWallpaperModification(NSNumber allowWallpaperModification) {
        this.allowWallpaperModification = allowWallpaperModification;
    }

    public void setAllowWallpaperModification(Boolean allowWallpaperModification) {
        this.allowWallpaperModification = new NSNumber(allowWallpaperModification);
    }

    public Boolean getAllowAutomaticAppDownloads() {
        if (allowAutomaticAppDownloads != null)
            return allowAutomaticAppDownloads.boolValue();
        else
            return null;
    }

    /**
     * Unlike its public neighbours, this NSNumber overload is private, so outside callers cannot
     * unset allowAutomaticAppDownloads.
     */
    private void setAllowAutomaticAppDownloads(NSNumber allowAutomaticAppDownloads) {
        this.allowAutomaticAppDownloads = allowAutomaticAppDownloads;
    }

    public void setAllowAutomaticAppDownloads(Boolean allowAutomaticAppDownloads) {
        this.allowAutomaticAppDownloads = new NSNumber(allowAutomaticAppDownloads);
    }

    public Boolean getAllowEnterpriseAppTrust() {
        if (allowEnterpriseAppTrust != null)
            return allowEnterpriseAppTrust.boolValue();
        else
            return null;
    }

    /**
     * Public, so outside code can set or clear allowEnterpriseAppTrust with an NSNumber directly.
     */
    public void setAllowEnterpriseAppTrust(NSNumber allowEnterpriseAppTrust) {
        this.allowEnterpriseAppTrust = allowEnterpriseAppTrust;
    }

    public void setAllowEnterpriseAppTrust(Boolean allowEnterpriseAppTrust) {
        this.allowEnterpriseAppTrust = new NSNumber(allowEnterpriseAppTrust);
    }

    public Boolean getAllowCloudPhotoLibrary() {
        if (allowCloudPhotoLibrary != null)
            return allowCloudPhotoLibrary.boolValue();
        else
            return null;
    }

    /**
     * Public NSNumber overload; clearing it takes a null cast to NSNumber, because a plain null
     * literal is ambiguous.
     */
    public void setAllowCloudPhotoLibrary(NSNumber allowCloudPhotoLibrary) {
        this.allowCloudPhotoLibrary = allowCloudPhotoLibrary;
    }

    public void setAllowCloudPhotoLibrary(Boolean allowCloudPhotoLibrary) {
        this.allowCloudPhotoLibrary = new NSNumber(allowCloudPhotoLibrary);
    }

    public Boolean getAllowNews() {
        if (allowNews != null)
            return allowNews.boolValue();
        else
            return null;
    }

    /**
     * Stores the given NSNumber unchanged, so a cast null removes allowNews from later toDict
     * output.
     */
    public void setAllowNews(NSNumber allowNews) {
        this.allowNews = allowNews;
    }

    public void setAllowNews(Boolean allowNews) {
        this.allowNews = new NSNumber(allowNews);
    }

    public Boolean getAllowMusicService() {
        if (allowMusicService != null)
            return allowMusicService.boolValue();
        else
            return null;
    }

    /**
     * Public overload accepting null; the Boolean overload below throws on null instead.
     */
    public void setAllowMusicService(NSNumber allowMusicService) {
        this.allowMusicService = allowMusicService;
    }

    public void setAllowMusicService(Boolean allowMusicService) {
        this.allowMusicService = new NSNumber(allowMusicService);
    }

    public Boolean getAllowRadioService() {
        if (allowRadioService != null)
            return allowRadioService.boolValue();
        else
            return null;
    }

    /**
     * Allows outside callers to unset allowRadioService by passing a null cast to NSNumber.
     */
    public void setAllowRadioService(NSNumber allowRadioService) {
        this.allowRadioService = allowRadioService;
    }

    public void setAllowRadioService(Boolean allowRadioService) {
        this.allowRadioService = new NSNumber(allowRadioService);
    }

    /**
     * Returns the stored array itself or null when unset; both branches return the field.
     */
    public String[] getBlacklistedAppBundleIDs() {
        if (blacklistedAppBundleIDs != null)
            return blacklistedAppBundleIDs;
        else
            return null;
    }

    /**
     * Keeps the caller's array without copying; null makes toDict omit the blacklist key.
     */
    public void setBlacklistedAppBundleIDs(String[] blacklistedAppBundleIDs) {
        this.blacklistedAppBundleIDs = blacklistedAppBundleIDs;
    }

    /**
     * Returns the internal whitelist array, so element changes by the caller alter this payload.
     */
    public String[] getWhitelistedAppBundleIDs() {
        if (whitelistedAppBundleIDs != null)
            return whitelistedAppBundleIDs;
        else
            return null;
    }

    /**
     * Stores the reference as given; an empty array is still written, as an empty set.
     */
    public void setWhitelistedAppBundleIDs(String[] whitelistedAppBundleIDs) {
        this.whitelistedAppBundleIDs = whitelistedAppBundleIDs;
    }

    public Boolean getAllowBluetoothModification() {
        if (allowBluetoothModification != null)
            return allowBluetoothModification.boolValue();
        else
            return null;
    }

    private void setAllowBluetoothModification(NSNumber allowBluetoothModification) {
        this.allowBluetoothModification = allowBluetoothModification;
    }

    /**
     * Outside callers can set allowBluetoothModification but not clear it, because the
     * null-accepting overload is private.
     */
    public void setAllowBluetoothModification(Boolean allowBluetoothModification) {
        this.allowBluetoothModification = new NSNumber(allowBluetoothModification);
    }

    public Boolean getForceWiFiWhitelisting() {
        if (forceWiFiWhitelisting != null)
            return forceWiFiWhitelisting.boolValue();
        else
            return null;
    }

    /**
     * Unboxes into a boolean NSNumber; null throws, and the private overload below is the only
     * route to unset.
     */
    public void setForceWiFiWhitelisting(Boolean forceWiFiWhitelisting) {
        this.forceWiFiWhitelisting = new NSNumber(forceWiFiWhitelisting);
    }

    private void setForceWiFiWhitelisting(NSNumber forceWiFiWhitelisting) {
        this.forceWiFiWhitelisting = forceWiFiWhitelisting;
    }

    public Boolean getAllowDictation() {
        if (allowDictation != null)
            return allowDictation.boolValue();
        else
            return null;
    }

    /**
     * Null input throws here; clearing goes through the public NSNumber overload below.
     */
    public void setAllowDictation(Boolean allowDictation) {
        this.allowDictation = new NSNumber(allowDictation);
    }

    /**
     * Public NSNumber overload, so outside code can unset allowDictation with a cast null.
     */
    public void setAllowDictation(NSNumber allowDictation) {
        this.allowDictation = allowDictation;
    }

    public Boolean getAllowAirPrint() {
        if (allowAirPrint != null)
            return allowAirPrint.boolValue();
        else
            return null;
    }

    private void setAllowAirPrint(NSNumber allowAirPrint) {
        this.allowAirPrint = allowAirPrint;
    }

    /**
     * A null argument throws during unboxing, and allowAirPrint keeps its previous value.
     */
    public void setAllowAirPrint(Boolean allowAirPrint) {
        this.allowAirPrint = new NSNumber(allowAirPrint);
    }

    public Boolean getAllowAirPrintCredentialsStorage() {
        if (allowAirPrintCredentialsStorage != null)
            return allowAirPrintCredentialsStorage.boolValue();
        else
            return null;
    }

    private void setAllowAirPrintCredentialsStorage(NSNumber allowAirPrintCredentialsStorage) {
        this.allowAirPrintCredentialsStorage = allowAirPrintCredentialsStorage;
    }

    /**
     * Sets the credentials-storage flag independently of allowAirPrint; nothing here ties the two
     * together.
     */
    public void setAllowAirPrintCredentialsStorage(Boolean allowAirPrintCredentialsStorage) {
        this.allowAirPrintCredentialsStorage = new NSNumber(allowAirPrintCredentialsStorage);
    }

    public Boolean getForceAirPrintTrustedTLSRequirement() {
        if (forceAirPrintTrustedTLSRequirement != null)
            return forceAirPrintTrustedTLSRequirement.boolValue();
        else
            return null;
    }

    private void setForceAirPrintTrustedTLSRequirement(NSNumber forceAirPrintTrustedTLSRequirement) {
        this.forceAirPrintTrustedTLSRequirement = forceAirPrintTrustedTLSRequirement;
    }

    /**
     * Explicit true or false; false is emitted by toDict rather than omitted.
     */
    public void setForceAirPrintTrustedTLSRequirement(Boolean forceAirPrintTrustedTLSRequirement) {
        this.forceAirPrintTrustedTLSRequirement = new NSNumber(forceAirPrintTrustedTLSRequirement);
    }

    public Boolean getAllowAirPrintiBeaconDiscovery() {
        if (allowAirPrintiBeaconDiscovery != null)
            return allowAirPrintiBeaconDiscovery.boolValue();
        else
            return null;
    }

    private void setAllowAirPrintiBeaconDiscovery(NSNumber allowAirPrintiBeaconDiscovery) {
        this.allowAirPrintiBeaconDiscovery = allowAirPrintiBeaconDiscovery;
    }

    /**
     * Outside callers cannot unset allowAirPrintiBeaconDiscovery; the NSNumber overload is
     * private.
     */
    public void setAllowAirPrintiBeaconDiscovery(Boolean allowAirPrintiBeaconDiscovery) {
        this.allowAirPrintiBeaconDiscovery = new NSNumber(allowAirPrintiBeaconDiscovery);
    }

    public Boolean getAllowProximitySetupToNewDevice() {
        if (allowProximitySetupToNewDevice != null)
            return allowProximitySetupToNewDevice.boolValue();
        else
            return null;
    }

    private void setAllowProximitySetupToNewDevice(NSNumber allowProximitySetupToNewDevice) {
        this.allowProximitySetupToNewDevice = allowProximitySetupToNewDevice;
    }

    /**
     * Unboxes into a new NSNumber; null fails before assignment.
     */
    public void setAllowProximitySetupToNewDevice(Boolean allowProximitySetupToNewDevice) {
        this.allowProximitySetupToNewDevice = new NSNumber(allowProximitySetupToNewDevice);
    }

    public Boolean getAllowSystemAppRemoval() {
        if (allowSystemAppRemoval != null)
            return allowSystemAppRemoval.boolValue();
        else
            return null;
    }

    private void setAllowSystemAppRemoval(NSNumber allowSystemAppRemoval) {
        this.allowSystemAppRemoval = allowSystemAppRemoval;
    }

    /**
     * Sets allowSystemAppRemoval; it is stored and written separately from allowAppRemoval.
     */
    public void setAllowSystemAppRemoval(Boolean allowSystemAppRemoval) {
        this.allowSystemAppRemoval = new NSNumber(allowSystemAppRemoval);
    }

    public Boolean getAllowVPNCreation() {
        if (allowVPNCreation != null)
            return allowVPNCreation.boolValue();
        else
            return null;
    }

    private void setAllowVPNCreation(NSNumber allowVPNCreation) {
        this.allowVPNCreation = allowVPNCreation;
    }

    /**
     * A null argument throws instead of clearing allowVPNCreation.
     */
    public void setAllowVPNCreation(Boolean allowVPNCreation) {
        this.allowVPNCreation = new NSNumber(allowVPNCreation);
    }

    /**
     * Null when unset, otherwise intValue, so a loaded real number is truncated toward zero, for
     * example 7.9 gives 7.
     */
    public Integer getEnforcedSoftwareUpdateDelay() {
        if (enforcedSoftwareUpdateDelay != null)
            return enforcedSoftwareUpdateDelay.intValue();
        else
            return null;
    }

    private void setEnforcedSoftwareUpdateDelay(NSNumber enforcedSoftwareUpdateDelay) {
        this.enforcedSoftwareUpdateDelay = enforcedSoftwareUpdateDelay;
    }

    /**
     * The only boxed Integer setter: it checks for null first, so null clears the field rather
     * than throwing.
     */
    public void setEnforcedSoftwareUpdateDelay(Integer enforcedSoftwareUpdateDelay) {

        // A non-null Integer is unboxed into an integer NSNumber; for example 30 is stored as
        // integer 30.
        if (enforcedSoftwareUpdateDelay != null)
            this.enforcedSoftwareUpdateDelay = new NSNumber(enforcedSoftwareUpdateDelay);
        else
            this.enforcedSoftwareUpdateDelay = null;
    }

    private void setForceDelayedSoftwareUpdates(NSNumber forceDelayedSoftwareUpdates) {
        this.forceDelayedSoftwareUpdates = forceDelayedSoftwareUpdates;
    }

    public Boolean getForceDelayedSoftwareUpdates() {
        if (forceDelayedSoftwareUpdates != null)
            return forceDelayedSoftwareUpdates.boolValue();
        else
            return null;
    }

    /**
     * Unboxes to a boolean NSNumber and throws on null; it does not check
     * enforcedSoftwareUpdateDelay, and the two are written independently.
     */
    public void setForceDelayedSoftwareUpdates(Boolean forceDelayedSoftwareUpdates) {
        this.forceDelayedSoftwareUpdates = new NSNumber(forceDelayedSoftwareUpdates);
    }

    private void setAllowUSBRestrictedMode(NSNumber allowUSBRestrictedMode) {
        this.allowUSBRestrictedMode = allowUSBRestrictedMode;
    }

    public Boolean getAllowUSBRestrictedMode() {
        if (allowUSBRestrictedMode != null)
            return allowUSBRestrictedMode.boolValue();
        else
            return null;
    }

    /**
     * Outside callers can set allowUSBRestrictedMode but not clear it.
     */
    public void setAllowUSBRestrictedMode(Boolean allowUSBRestrictedMode) {
        this.allowUSBRestrictedMode = new NSNumber(allowUSBRestrictedMode);
    }

    /**
     * Null input throws during unboxing; the private NSNumber overload below is what initFromDict
     * uses.
     */
    public void setAllowManagedToWriteUnmanagedContacts(Boolean allowManagedToWriteUnmanagedContacts) {
        this.allowManagedToWriteUnmanagedContacts = new NSNumber(allowManagedToWriteUnmanagedContacts);
    }

    private void setAllowManagedToWriteUnmanagedContacts(NSNumber allowManagedToWriteUnmanagedContacts) {
        this.allowManagedToWriteUnmanagedContacts = allowManagedToWriteUnmanagedContacts;
    }

    public Boolean getAllowManagedToWriteUnmanagedContacts() {
        if (allowManagedToWriteUnmanagedContacts != null)
            return allowManagedToWriteUnmanagedContacts.boolValue();
        else
            return null;
    }

    /**
     * Sets the reverse contact-sharing direction from allowManagedToWriteUnmanagedContacts; the
     * two flags are independent.
     */
    public void setAllowUnmanagedToReadManagedContacts(Boolean allowUnmanagedToReadManagedContacts) {
        this.allowUnmanagedToReadManagedContacts = new NSNumber(allowUnmanagedToReadManagedContacts);
    }

    private void setAllowUnmanagedToReadManagedContacts(NSNumber allowUnmanagedToReadManagedContacts) {
        this.allowUnmanagedToReadManagedContacts = allowUnmanagedToReadManagedContacts;
    }

    public Boolean getAllowUnmanagedToReadManagedContacts() {
        if (allowUnmanagedToReadManagedContacts != null)
            return allowUnmanagedToReadManagedContacts.boolValue();
        else
            return null;
    }

    /**
     * A null argument throws before assignment, keeping any previous allowPasswordAutoFill value.
     */
    public void setAllowPasswordAutoFill(Boolean allowPasswordAutoFill) {
        this.allowPasswordAutoFill = new NSNumber(allowPasswordAutoFill);
    }

    private void setAllowPasswordAutoFill(NSNumber allowPasswordAutoFill) {
        this.allowPasswordAutoFill = allowPasswordAutoFill;
    }

    public Boolean getAllowPasswordAutoFill() {
        if (allowPasswordAutoFill != null)
            return allowPasswordAutoFill.boolValue();
        else
            return null;
    }

    /**
     * Explicit true or false; only a null field, set through the private overload, is omitted from
     * toDict.
     */
    public void setAllowPasswordProximityRequests(Boolean allowPasswordProximityRequests) {
        this.allowPasswordProximityRequests = new NSNumber(allowPasswordProximityRequests);
    }

    private void setAllowPasswordProximityRequests(NSNumber allowPasswordProximityRequests) {
        this.allowPasswordProximityRequests = allowPasswordProximityRequests;
    }

    public Boolean getAllowPasswordProximityRequests() {
        if (allowPasswordProximityRequests != null)
            return allowPasswordProximityRequests.boolValue();
        else
            return null;
    }

    /**
     * Unboxes into a fresh boolean NSNumber; null input fails.
     */
    public void setAllowPasswordSharing(Boolean allowPasswordSharing) {
        this.allowPasswordSharing = new NSNumber(allowPasswordSharing);
    }

    private void setAllowPasswordSharing(NSNumber allowPasswordSharing) {
        this.allowPasswordSharing = allowPasswordSharing;
    }

    public Boolean getAllowPasswordSharing() {
        if (allowPasswordSharing != null)
            return allowPasswordSharing.boolValue();
        else
            return null;
    }

    /**
     * Outside callers cannot return forceAutomaticDateAndTime to unset once they have set it.
     */
    public void setForceAutomaticDateAndTime(Boolean forceAutomaticDateAndTime) {
        this.forceAutomaticDateAndTime = new NSNumber(forceAutomaticDateAndTime);
    }

    private void setForceAutomaticDateAndTime(NSNumber forceAutomaticDateAndTime) {
        this.forceAutomaticDateAndTime = forceAutomaticDateAndTime;
    }

    public Boolean getForceAutomaticDateAndTime() {
        if (forceAutomaticDateAndTime != null)
            return forceAutomaticDateAndTime.boolValue();
        else
            return null;
    }

    /**
     * Copies through serialized text rather than field by field. The toDict output becomes an XML
     * property list, is parsed back, and is handed to a new instance's inherited fromDict. On
     * failure the error is only logged and the bare new instance is returned, so callers always
     * get an object.
     */
    public Restrictions getClone() {
        // Built from toDict, so only set fields and the basic properties are carried over; fields
        // that are unset here are absent from the text.
        final String dictionary = toDict().toXMLPropertyList();
        // The constructor runs first and gives this instance its own random UUID and matching
        // identifier.
        Restrictions clone = new Restrictions();

        try {
            // The XML text is encoded as UTF-8 bytes, and PropertyListParser.parse detects the
            // format from those bytes.
            final NSObject content = PropertyListParser.parse(dictionary.getBytes(StandardCharsets.UTF_8));
            // The root object is the dictionary that toDict produced, so the cast matches what was
            // serialized.
            final NSDictionary dict = (NSDictionary) content;
            clone.fromDict(dict);
        } catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException |
                SAXException e) {
            // Parse and XML-parser failures are logged and swallowed; the method still returns the
            // clone as the constructor built it, with no restriction fields set.
            LOGGER.error("An error occurred while cloning restriction.", e);
        }

        return clone;
    }

    public Boolean getAllowAutoCorrection() {
        if (allowAutoCorrection != null)
            return allowAutoCorrection.boolValue();
        else
            return null;
    }

    /**
     * Unboxes to a boolean NSNumber; null throws, and outside callers cannot unset
     * allowAutoCorrection.
     */
    public void setAllowAutoCorrection(Boolean allowAutoCorrection) {
        this.allowAutoCorrection = new NSNumber(allowAutoCorrection);
    }

    private void setAllowAutoCorrection(NSNumber allowAutoCorrection) {
        this.allowAutoCorrection = allowAutoCorrection;
    }

    public Boolean getAllowPredictiveKeyboard() {
        if (allowPredictiveKeyboard != null)
            return allowPredictiveKeyboard.boolValue();
        else
            return null;
    }

    private void setAllowPredictiveKeyboard(NSNumber allowPredictiveKeyboard) {
        this.allowPredictiveKeyboard = allowPredictiveKeyboard;
    }

    /**
     * A null argument throws; the private overload above, reached through initFromDict, is the
     * only path that stores null.
     */
    public void setAllowPredictiveKeyboard(Boolean allowPredictiveKeyboard) {
        this.allowPredictiveKeyboard = new NSNumber(allowPredictiveKeyboard);
    }

    public Boolean getAllowSpellCheck() {
        if (allowSpellCheck != null)
            return allowSpellCheck.boolValue();
        else
            return null;
    }

    private void setAllowSpellCheck(NSNumber allowSpellCheck) {
        this.allowSpellCheck = allowSpellCheck;
    }

    /**
     * Sets allowSpellCheck explicitly; false appears in the dictionary, unset does not.
     */
    public void setAllowSpellCheck(Boolean allowSpellCheck) {
        this.allowSpellCheck = new NSNumber(allowSpellCheck);
    }

    public Boolean getForceWatchWristDetection() {
        if (forceWatchWristDetection != null)
            return forceWatchWristDetection.boolValue();
        else
            return null;
    }

    private void setForceWatchWristDetection(NSNumber forceWatchWristDetection) {
        this.forceWatchWristDetection = forceWatchWristDetection;
    }

    /**
     * Unboxes into a new NSNumber; null input fails before assignment.
     */
    public void setForceWatchWristDetection(Boolean forceWatchWristDetection) {
        this.forceWatchWristDetection = new NSNumber(forceWatchWristDetection);
    }

    public Boolean getAllowNotificationsModification() {
        if (allowNotificationsModification != null)
            return allowNotificationsModification.boolValue();
        else
            return null;
    }

    /**
     * The parameter name is singular, but the field and key are allowNotificationsModification;
     * this private overload is what initFromDict calls.
     */
    private void setAllowNotificationsModification(NSNumber allowNotificationModification) {
        this.allowNotificationsModification = allowNotificationModification;
    }

    /**
     * A null argument throws during unboxing, leaving the notifications flag unchanged.
     */
    public void setAllowNotificationsModification(Boolean allowNotificationModification) {
        this.allowNotificationsModification = new NSNumber(allowNotificationModification);
    }

    public Boolean getForceAuthenticationBeforeAutoFill() {
        if (forceAuthenticationBeforeAutoFill != null)
            return forceAuthenticationBeforeAutoFill.boolValue();
        else
            return null;
    }

    /**
     * Outside callers can set forceAuthenticationBeforeAutoFill to true or false, but cannot clear
     * it.
     */
    public void setForceAuthenticationBeforeAutoFill(Boolean forceAuthenticationBeforeAutoFill) {
        this.forceAuthenticationBeforeAutoFill = new NSNumber(forceAuthenticationBeforeAutoFill);
    }

    private void setForceAuthenticationBeforeAutoFill(NSNumber forceAuthenticationBeforeAutoFill) {
        this.forceAuthenticationBeforeAutoFill = forceAuthenticationBeforeAutoFill;
    }

    /**
     * Unboxes into a boolean NSNumber; null throws rather than unsetting the flag.
     */
    public void setAllowContinuousPathKeyboard(Boolean allowContinuousPathKeyboard) {
        this.allowContinuousPathKeyboard = new NSNumber(allowContinuousPathKeyboard);
    }

    private void setAllowContinuousPathKeyboard(NSNumber allowContinuousPathKeyboard) {
        this.allowContinuousPathKeyboard = allowContinuousPathKeyboard;
    }

    public Boolean getAllowContinuousPathKeyboard() {
        if (allowContinuousPathKeyboard != null)
            return allowContinuousPathKeyboard.boolValue();
        else
            return null;
    }

    /**
     * Sets allowFindMyDevice independently of allowFindMyFriends; toDict writes each only while it
     * is non-null.
     */
    public void setAllowFindMyDevice(Boolean allowFindMyDevice) {
        this.allowFindMyDevice = new NSNumber(allowFindMyDevice);
    }

    private void setAllowFindMyDevice(NSNumber allowFindMyDevice) {
        this.allowFindMyDevice = allowFindMyDevice;
    }

    public Boolean getAllowFindMyDevice() {
        if (allowFindMyDevice != null)
            return allowFindMyDevice.boolValue();
        else
            return null;
    }

    /**
     * Stores the find-my-friends flag, which is separate from allowFindMyFriendsModification and
     * written under a different key.
     */
    public void setAllowFindMyFriends(Boolean allowFindMyFriends) {
        this.allowFindMyFriends = new NSNumber(allowFindMyFriends);
    }

    private void setAllowFindMyFriends(NSNumber allowFindMyFriends) {
        this.allowFindMyFriends = allowFindMyFriends;
    }

    public Boolean getAllowFindMyFriends() {
        if (allowFindMyFriends != null)
            return allowFindMyFriends.boolValue();
        else
            return null;
    }

    /**
     * Null input fails on unboxing; true or false is stored as a fresh NSNumber.
     */
    public void setForceWiFiPowerOn(Boolean forceWiFiPowerOn) {
        this.forceWiFiPowerOn = new NSNumber(forceWiFiPowerOn);
    }

    private void setForceWiFiPowerOn(NSNumber forceWiFiPowerOn) {
        this.forceWiFiPowerOn = forceWiFiPowerOn;
    }

    public Boolean getForceWiFiPowerOn() {
        if (forceWiFiPowerOn != null)
            return forceWiFiPowerOn.boolValue();
        else
            return null;
    }

    /**
     * Sets allowFilesNetworkDriveAccess independently of the USB-drive flag.
     */
    public void setAllowFilesNetworkDriveAccess(Boolean allowFilesNetworkDriveAccess) {
        this.allowFilesNetworkDriveAccess = new NSNumber(allowFilesNetworkDriveAccess);
    }

    private void setAllowFilesNetworkDriveAccess(NSNumber allowFilesNetworkDriveAccess) {
        this.allowFilesNetworkDriveAccess = allowFilesNetworkDriveAccess;
    }

    public Boolean getAllowFilesNetworkDriveAccess() {
        if (allowFilesNetworkDriveAccess != null)
            return allowFilesNetworkDriveAccess.boolValue();
        else
            return null;
    }

    /**
     * A null argument throws before assignment, keeping the previous allowFilesUSBDriveAccess
     * value.
     */
    public void setAllowFilesUSBDriveAccess(Boolean allowFilesUSBDriveAccess) {
        this.allowFilesUSBDriveAccess = new NSNumber(allowFilesUSBDriveAccess);
    }

    private void setAllowFilesUSBDriveAccess(NSNumber allowFilesUSBDriveAccess) {
        this.allowFilesUSBDriveAccess = allowFilesUSBDriveAccess;
    }

    public Boolean getAllowFilesUSBDriveAccess() {
        if (allowFilesUSBDriveAccess != null)
            return allowFilesUSBDriveAccess.boolValue();
        else
            return null;
    }

    /**
     * Throws on null during unboxing; use the public NSNumber overload below to clear this
     * setting.
     */
    public void setAllowSharedDeviceTemporarySession(Boolean allowSharedDeviceTemporarySession) {
        this.allowSharedDeviceTemporarySession = new NSNumber(allowSharedDeviceTemporarySession);
    }

    /**
     * Public NSNumber overload accepting null; a bare null literal matches both overloads, so
     * callers cast it to NSNumber.
     */
    public void setAllowSharedDeviceTemporarySession(NSNumber allowSharedDeviceTemporarySession) {
        this.allowSharedDeviceTemporarySession = allowSharedDeviceTemporarySession;
    }

    public Boolean getAllowSharedDeviceTemporarySession() {
        if (allowSharedDeviceTemporarySession != null)
            return allowSharedDeviceTemporarySession.boolValue();
        else
            return null;
    }

    /**
     * Null when unset, otherwise boolValue; the key written is the one held by the constant with
     * the shortened PWD name.
     */
    public Boolean getForceAirPlayOutgoingRequestsPairingPassword() {
        if (forceAirPlayOutgoingRequestsPairingPassword != null)
            return forceAirPlayOutgoingRequestsPairingPassword.boolValue();
        else
            return null;
    }

    private void setForceAirPlayOutgoingRequestsPairingPassword(NSNumber forceAirPlayOutgoingRequestsPairingPassword) {
        this.forceAirPlayOutgoingRequestsPairingPassword = forceAirPlayOutgoingRequestsPairingPassword;
    }

    /**
     * Unboxes into a boolean NSNumber; null throws, and outside callers cannot unset this flag
     * because the NSNumber overload is private.
     */
    public void setForceAirPlayOutgoingRequestsPairingPassword(Boolean forceAirPlayOutgoingRequestsPairingPassword) {
        this.forceAirPlayOutgoingRequestsPairingPassword = new NSNumber(forceAirPlayOutgoingRequestsPairingPassword);
    }
}

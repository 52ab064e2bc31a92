/*
 * Builds the XML property-list command payloads that an iOS MDM server sends to devices, and
 * parses the plists that devices send back. Every command builder derives its CommandUUID from two
 * longs: a transition or assigned-object id in the high 64 bits and a per-command id in the low 64
 * bits, so both numbers can be read back from the UUID. Commands with fixed shape fill string
 * templates with String.format, while commands with optional or nested parts build an NSDictionary
 * tree and serialize it with the plist library. Other helpers turn managed-app, error-chain,
 * OS-update and settings results into domain values, verify a device's CMS signature, merge
 * reported profiles into a Device, and keep a Transition's list of command results. The class
 * holds no mutable state and every member is static.
 */
package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdate;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.AppSource;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfigurationParam;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ExtendedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestination;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.jboss.logging.Logger;

public final class IOSMDMTools {

    private static final Logger LOGGER = Logger.getLogger(IOSMDMTools.class);

    /**
     * Shared template for commands that carry only a RequestType: the first %s receives the
     * CommandUUID and the second the request type name, and both are inserted without escaping.
     */
    private static final String SIMPLE_REQUEST_TEMPLATE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>%s</string></dict></dict></plist>";

    /**
     * Erase template; the third and fourth %s take a whole boolean element, PLIST_TRUE or
     * PLIST_FALSE, not a bare word, so PreserveDataPlan and DisallowProximitySetup are always
     * present in the command.
     */
    private static final String WIPE_DEVICE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>%s</string><key>PreserveDataPlan</key>%s<key>DisallowProximitySetup</key>%s</dict></dict></plist>";

    /**
     * Generic removal template used for profile, enrollment-policy and app removal; its arguments
     * are the CommandUUID, the RequestType and the Identifier value, in that order.
     */
    private static final String REMOVE_OBJECT_COMMAND_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>%s</string><key>Identifier</key><string>%s</string></dict></dict></plist>";

    /**
     * Unlike the generic removal template, the request type is fixed here and the second %s is the
     * profile's UUID rather than an identifier.
     */
    private static final String REMOVE_PROVISIONING_PROFILE_COMMAND_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>RemoveProvisioningProfile</string><key>UUID</key><string>%s</string></dict></dict></plist>";

    private static final String REQUEST_DEVICE_INFORMATION_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>DeviceInformation</string><key>Queries</key><array><string>DeviceName</string><string>OSVersion</string><string>ModelName</string><string>Model</string><string>ProductName</string><string>SerialNumber</string><string>DeviceCapacity</string><string>AvailableDeviceCapacity</string><string>IMEI</string><string>MEID</string><string>ICCID</string><string>WiFiMAC</string><string>CurrentCarrierNetwork</string><string>SIMCarrierNetwork</string><string>PhoneNumber</string><string>DataRoamingEnabled</string><string>IsRoaming</string><string>BatteryLevel</string><string>IsDeviceLocatorServiceEnabled</string><string>PersonalHotspotEnabled</string><string>SubscriberCarrierNetwork</string><string>IsSupervised</string><string>EthernetMACs</string><string>EASDeviceIdentifier</string><string>IsActivationLockEnabled</string><string>IsMDMLostModeEnabled</string></array></dict></dict></plist>";

    /**
     * The Payload %s lands inside a <data> element, so it must already be Base64 text; every
     * caller passes Base64.encodeBase64String output.
     */
    private static final String INSTALL_PROFILE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>InstallProfile</string><key>Payload</key><data>%s</data></dict></dict></plist>";

    /**
     * Same rule as the profile template: the provisioning profile goes into <data> as Base64 text.
     */
    private static final String INSTALL_PROVISIONING_PROFILE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>InstallProvisioningProfile</string><key>ProvisioningProfile</key><data>%s</data></dict></dict></plist>";


    /**
     * The two trailing %s receive the optional Message and PhoneNumber fragments below or empty
     * strings, so an absent value leaves no key at all in the Command dictionary.
     */
    private static final String LOCK_DEVICE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>DeviceLock</string>%s%s</dict></dict></plist>";
    /**
     * Optional lock fragments; createLockDeviceCommand escapes the value with escapeXml10 before
     * formatting it in.
     */
    private static final String LOCK_DEVICE_MSG = "<key>Message</key><string>%s</string>";
    private static final String LOCK_DEVICE_PHONENUMBER = "<key>PhoneNumber</key><string>%s</string>";
    private static final String CLEAR_PASSCODE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>ClearPasscode</string><key>UnlockToken</key><data>%s</data></dict></dict></plist>";

    /**
     * Outer Settings command; the two %s after the UUID take whole <dict> items, and either may be
     * an empty string, giving an array with zero, one or both groups of items.
     */
    private static final String EXTENDED_SETTINGS_PLIST_TEMPLATE =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>Settings</string><key>Settings</key><array>%s%s</array></dict></dict></plist>";

    /**
     * Three Settings items in fixed order, each taking a boolean element for Enabled; they are
     * sent together or not at all.
     */
    private static final String EXTENDED_SETTINGS_PLIST =
            "<dict><key>Item</key><string>DataRoaming</string><key>Enabled</key>%s</dict><dict><key>Item</key><string>VoiceRoaming</string><key>Enabled</key>%s</dict><dict><key>Item</key><string>PersonalHotspot</string><key>Enabled</key>%s</dict>";

    /**
     * Wallpaper item: Image takes Base64 text inside <data>, and Where is written as the text of
     * an <integer> element.
     */
    private static final String EXTENDED_SETTINGS_WALLPAPER_PLIST =
            "<dict><key>Item</key><string>Wallpaper</string><key>Image</key><data>%s</data><key>Where</key><integer>%s</integer></dict>";

    /**
     * Fixed MDMOptions settings command that sets ActivationLockAllowedWhileSupervised to true;
     * only the CommandUUID varies between calls.
     */
    private static final String ACTIVATION_LOCK_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Command</key><dict><key>RequestType</key><string>Settings</string><key>Settings</key><array><dict><key>Item</key><string>MDMOptions</string><key>MDMOptions</key><dict><key>ActivationLockAllowedWhileSupervised</key><true/></dict></dict></array></dict></dict></plist>";

    /**
     * The three trailing %s take the optional Message, PhoneNumber and Footnote fragments, in that
     * order, each possibly empty.
     */
    private static final String ENABLE_LOST_MODE_PLIST =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\"" +
                    " \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict>" +
                    "<key>CommandUUID</key><string>%s</string><key>Command</key><dict>" +
                    "<key>RequestType</key><string>EnableLostMode</string>" +
                    "%s%s%s</dict></dict></plist>";
    /**
     * Lost-mode fragments; createEnableLostModeCommand escapes each value with escapeXml10 before
     * formatting.
     */
    private static final String ENABLE_LOST_MODE_MESSAGE = "<key>Message</key><string>%s</string>";
    private static final String ENABLE_LOST_MODE_PHONENUMBER = "<key>PhoneNumber</key><string>%s</string>";
    private static final String ENABLE_LOST_MODE_FOOTNOTE = "<key>Footnote</key><string>%s</string>";


    /**
     * Boolean plist elements substituted into the string templates, which have no other way to
     * express a bool.
     */
    private static final String PLIST_TRUE = "<true/>";
    private static final String PLIST_FALSE = "<false/>";

    // Constant for ManagementFlags parameter
    private static final int INSTALL_APP_FLAGS_PREVENT_BACKUP_REMOVE_WITH_PROFILE = 5;

    /**
     * Settings item keys shared by the add and remove app-configuration commands, so both target
     * an entry named ApplicationConfiguration.
     */
    private static final String PARAM_ITEM = "Item";
    private static final String PARAM_ITEM_VALUE_APPCONFIGURATION = "ApplicationConfiguration";
    public static final String PARAM_CONFIGURATION = "Configuration";

    /**
     * Key of the single string parameter that createSmcAppRevision puts into the client app's
     * managed configuration.
     */
    public static final String SMC_APP_CONFIG_PARAM_ENROLLMENT_URL = "enrollmentUrl";

    /**
     * Matches a model name with an optional leading F, M, N or P, then captures four capital
     * letters or digits as group simplified, followed by up to two letters, an optional slash and
     * up to two letters; the whole input must match. Example: MQ3D2ZD/A yields Q3D2.
     */
    private static final Pattern MODEL_PATTERN_WITH_SOURCE_LETTER = Pattern.compile("[FMNP]?(?<simplified>[A-Z0-9]{4})[A-Z]{0,2}[/]{0,1}[A-Z]{0,2}?");

    /**
     * Same shape without the optional leading letter, so the captured group starts at the first
     * character. Example: A1B2LL yields A1B2.
     */
    private static final Pattern MODEL_PATTERN_WITHOUT_SOURCE_LETTER = Pattern.compile("(?<simplified>[A-Z0-9]{4})[A-Z]{0,2}[/]{0,1}[A-Z]{0,2}?");

    /**
     * Bundle identifiers of the management client app and of the encryption app; the latter is the
     * target of the legacy settings removal command.
     */
    public static final String SMC_MDM_CLIENT_IDENTIFIER = "com.dalvavio.mobilecontrol.mdmclient";
    public static final String SMC_ENC_APP_IDENTIFIER = "com.dalvavio.mobile.encryption";

    /**
     * The only status strings checkScheduleOsResult accepts; any other status in a
     * ScheduleOSUpdate result makes it return false.
     */
    public static final String SCHEDULE_OS_UPDATE_STATUS_IDLE = "Idle";
    public static final String SCHEDULE_OS_UPDATE_STATUS_DOWNLOADING = "Downloading";
    public static final String SCHEDULE_OS_UPDATE_STATUS_INSTALLING = "Installing";

    public static final String MDM_PROFILE_IDENTIFIER = "com.mdm";

    /**
     * Maven version objects compare iOS versions numerically by component: "11.10" ranks above
     * "11.3", which a plain string comparison would get wrong.
     */
    public static final DefaultArtifactVersion PRESERVE_DATAPLAN_MIN_VERSION = new DefaultArtifactVersion("11.0");

    public static final DefaultArtifactVersion DISALLOW_PROXIMITY_SETUP_MIN_VERSION = new DefaultArtifactVersion("11.3");

    /**
     * Identifier, plugin name and display name of the web content filter profile built by
     * generateIosSmSecWebContentFilterProfile; the identifier is also what the matching remove
     * command names.
     */
    public static final String SMSEC_WEB_CONTENT_FILTER_PROFILE_IDENTIFIER = "com.dalvavio.mobile.security.webcontentfilter";

    public static final String SMSEC_WEB_CONTENT_FILTER_PROFILE_PLUGIN_USER_DEFINED_NAME = "Dalvavio Intercept X for Mobile";

    public static final String SMSEC_WEB_CONTENT_FILTER_PROFILE_DISPLAY_NAME = "Enables Dalvavio Intercept X for Mobile web content filtering.";


    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private IOSMDMTools() {
    }


    /**
     * Delegates to the installed-apps request, so the first information query for an iOS device
     * carries the REQUEST_INSTALLED_APPS_ID command UUID.
     */
    public static String getFirstIosDeviceInfoRequestCommand(final Long transitionId) {
        return createRequestInstalledAppsCommand(transitionId);
    }

    /**
     * Uses REMOVE_PROFILE_ID as the low half of the UUID; the profile identifier goes into the
     * Identifier string as given.
     */
    public static String createRemoveProfileCommand(final Long transitionId, final String profileIdentifier) {
        return createRemoveProfileCommand(transitionId, profileIdentifier, IOSMDMCommand.REMOVE_PROFILE_ID);
    }

    /**
     * A null transition falls back to -1, which fills the high half of the UUID with ones: with a
     * command id of 3 the UUID would be ffffffff-ffff-ffff-0000-000000000003.
     */
    public static String createRemoveSmsecWebContentFilterPluginProfileCommand(final Transition transition) {
        // Tweaking the commandId here to get a different commandUUID for that
        // special removeProfileCommand.
        Long transitionId = transition != null ? transition.getTransitionId() : -1L;
        return createRemoveProfileCommand(transitionId, SMSEC_WEB_CONTENT_FILTER_PROFILE_IDENTIFIER, IOSMDMCommand.REMOVE_SMSEC_WEB_CONTENT_FILTER_PROFILE);
    }

    /**
     * Core of the profile removal builders. new UUID(transitionId, commandId) puts the transition
     * id in the most significant 64 bits and the command id in the least, so transition 42 with
     * command id 7 gives 00000000-0000-002a-0000-000000000007. Both Long arguments are unboxed, so
     * neither may be null.
     */
    protected static String createRemoveProfileCommand(final Long transitionId,
                                                       final String profileIdentifier,
                                                       final Long commandId) {
        String commandUUID = new UUID(transitionId, commandId).toString();
        return String.format(REMOVE_OBJECT_COMMAND_PLIST, commandUUID, "RemoveProfile",
                profileIdentifier);
    }


    /**
     * Keys the UUID on the assigned object id instead of a transition id, so every removal for the
     * same assignment produces the same CommandUUID.
     */
    public static String createRemoveAssignedIosUserEnrollmentPolicyCommand(final Long assignedObjectId, final String profileIdentifier) {
        String commandUUID = new UUID(assignedObjectId, IOSMDMCommand.REMOVE_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID).toString();
        return String.format(REMOVE_OBJECT_COMMAND_PLIST, commandUUID, "RemoveProfile",
                profileIdentifier);
    }

    /**
     * Puts the profile UUID under a UUID key rather than Identifier, and its template fixes the
     * request type, so only two values are formatted in.
     */
    public static String createRemoveProvisioningProfileCommand(final Long transitionId, final String profileIdentifier) {
        // The UUID argument is inserted without escaping.
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REMOVE_PROVISIONING_PROFILE_ID).toString();
        return String.format(REMOVE_PROVISIONING_PROFILE_COMMAND_PLIST, commandUUID, profileIdentifier);
    }


    /**
     * Generic removal template with RemoveApplication; the app identifier goes into the Identifier
     * string as given.
     */
    public static String createRemoveAppCommand(final Long transitionId, final String appIdentifier) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REMOVE_APP_ID).toString();
        return String.format(REMOVE_OBJECT_COMMAND_PLIST, commandUUID, "RemoveApplication",
                appIdentifier);
    }

    public static String createRequestDeviceInformationCommand(final Long transitionId) {
        // The query list is fixed in the template; a new device field has to be
        // added there.
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_DEVICE_INFO_ID).toString();
        return String.format(REQUEST_DEVICE_INFORMATION_PLIST, commandUUID);
    }


    /**
     * Both flags are always written as explicit boolean elements, so a false flag still sends its
     * key with <false/>; the finished command is logged at debug level before it is returned.
     */
    public static String createEraseDeviceCommand(final Long transitionId, final boolean preserveDataPlan, final boolean disallowProximitySetup) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.WIPE_DEVICE_ID).toString();


        final String preserveDataPlanPList = preserveDataPlan == true ? PLIST_TRUE : PLIST_FALSE;
        final String disallowProximitySetupPList = disallowProximitySetup == true ? PLIST_TRUE : PLIST_FALSE;

        String command = String.format(WIPE_DEVICE_PLIST, commandUUID, "EraseDevice", preserveDataPlanPList, disallowProximitySetupPList);

        LOGGER.debug("Created wipe command: " + command);

        return command;

    }

    public static String createRequestSecurityInformationCommand(final Long transitionId) {
        // The ids below 1000 are used for information queries, and those from 1000
        // up for actions.
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_SECURITY_INFO_ID).toString();
        String securityInfoRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "SecurityInfo");
        return securityInfoRequest;
    }

    /**
     * The simple request builders differ only in their command id and RequestType; the distinct
     * command ids keep the UUIDs of different requests for one transition apart.
     */
    public static String createRequestInstalledAppsCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_INSTALLED_APPS_ID).toString();
        String installedAppsRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "InstalledApplicationList");
        return installedAppsRequest;
    }

    public static String createRequestManagedAppsCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_MANAGED_APPS_LIST_ID).toString();
        String managedAppsRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "ManagedApplicationList");
        return managedAppsRequest;
    }

    public static String createRequestProfilesCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_INSTALLED_PROFILES_ID).toString();
        String profilesRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "ProfileList");
        return profilesRequest;
    }

    public static String createRequestProfilesAfterSmsecWebContentProfileCommand(final Transition transition) {
        // Tweaking the commandId here to get a different commandUUID for that
        // special profileListCommand.
        Long transitionId = transition != null ? transition.getTransitionId() : -1L;
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_SMSEC_WEB_CONTENT_PROFILE_LIST).toString();
        String profilesRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "ProfileList");
        return profilesRequest;
    }

    /**
     * The payload has no parameters, so the template needs only the UUID.
     */
    public static String createAllowActivationLockCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.ALLOW_ACTIVATION_LOCK_ID).toString();
        return String.format(ACTIVATION_LOCK_PLIST, commandUUID);
    }

    public static String createRequestActivationLockBypassCodeCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_ACTIVATION_LOCK_BYPASS_CODE_ID).toString();
        String bypassRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "ActivationLockBypassCode");
        return bypassRequest;
    }

    public static String createRequestProvisioningProfilesCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_INSTALLED_PROVISIONING_PROFILES_ID).toString();
        String provisioningProfilesRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "ProvisioningProfileList");
        return provisioningProfilesRequest;
    }

    public static String createRequestCertificatesCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_INSTALLED_CERTIFICATES_ID).toString();
        String certificatesRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "CertificateList");
        return certificatesRequest;
    }

    public static String createRequestAvailableOsUpdateCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_AVAILABLE_OS_UPDATES_ID).toString();
        String availableOsUpdateRequest =
                String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "AvailableOSUpdates");
        return availableOsUpdateRequest;
    }


    /**
     * Message and phone number are optional: a null or empty value leaves its fragment empty, and
     * a present value is XML-escaped first, so a message "A & B" becomes <string>A &amp;
     * B</string>.
     */
    public static String createLockDeviceCommand(final Long transitionId, final String lockMsg, final String phonenumber) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.LOCK_DEVICE_ID).toString();
        String tmpMsg = "";
        if (StringUtils.isNotEmpty(lockMsg)) {
            tmpMsg = String.format(LOCK_DEVICE_MSG, StringEscapeUtils.escapeXml10(lockMsg));
        }
        String tmpPhonenumber = "";
        if (StringUtils.isNotEmpty(phonenumber)) {
            tmpPhonenumber = String.format(LOCK_DEVICE_PHONENUMBER, StringEscapeUtils.escapeXml10(phonenumber));
        }
        return String.format(LOCK_DEVICE_PLIST, commandUUID, tmpMsg, tmpPhonenumber);
    }


    /**
     * Built as an NSDictionary tree instead of a template, so each destination key is added only
     * when its value is non-empty and the plist library serializes the strings. destination itself
     * must be non-null, since its getters are called unconditionally.
     */
    public static String createRequestAirPlayCommand(final Long transitionId, final IOSAirPlayDestination destination) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_AIRPLAY_ID).toString();

        NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        NSDictionary commandDict = new NSDictionary();

        commandDict.put("RequestType", "RequestMirroring");

        if (StringUtils.isNotEmpty(destination.getMacAddress())) {
            commandDict.put("DestinationDeviceID", NSObject.fromJavaObject(destination.getMacAddress()));
        }
        if (StringUtils.isNotEmpty(destination.getDeviceName())) {
            commandDict.put("DestinationName", NSObject.fromJavaObject(destination.getDeviceName()));
        }
        if (StringUtils.isNotEmpty(destination.getPassword())) {
            commandDict.put("Password", NSObject.fromJavaObject(destination.getPassword()));
        }

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }


    /**
     * unlockToken goes straight into the <data> element, so it must already be Base64 text.
     */
    public static String createClearPasscodeCommand(final Long transitionId, final String unlockToken) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.CLEAR_PASSCODE_ID).toString();

        return String.format(CLEAR_PASSCODE_PLIST, commandUUID, unlockToken);
    }


    /**
     * Encodes the raw profile bytes to Base64 here and then reuses the shared builder with
     * INSTALL_PROFILE_ID; a null transition gives the all-ones high half.
     */
    public static String createInstallProfileCommand(final Transition transition, final byte[] profileData) {

        Long transitionId = transition != null ? transition.getTransitionId() : -1L;

        return createInstallProfileCommand(transitionId,
                Base64.encodeBase64String(profileData), IOSMDMCommand.INSTALL_PROFILE_ID);
    }


    public static String createInstallSmsecWebContentFilterPluginProfileCommand(final Transition transition, final byte[] profileData) {

        // Tweaking the commandId here to get a different commandUUID for that
        // special installProfileCommand.
        Long transitionId = transition != null ? transition.getTransitionId() : -1L;

        return createInstallProfileCommand(transitionId,
                Base64.encodeBase64String(profileData), IOSMDMCommand.INSTALL_SMSEC_WEB_CONTENT_FILTER_PROFILE);
    }

    /**
     * Takes the profile as text, turns it into UTF-8 bytes and Base64-encodes them, and keys the
     * UUID on the assigned object id, like the matching removal command.
     */
    public static String createInstallAssignedIosUserEnrollmentPolicy(Long assignedObjectId, String profile) {
        String commandUUID = new UUID(assignedObjectId, IOSMDMCommand.INSTALL_ASSIGNED_IOS_USER_ENROLLMENT_POLICY_ID).toString();
        return String.format(INSTALL_PROFILE_PLIST, commandUUID,
                Base64.encodeBase64String(profile.getBytes(StandardCharsets.UTF_8)));
    }


    /**
     * profile must already be Base64 text; both public callers encode the bytes before calling.
     */
    protected static String createInstallProfileCommand(final Long transitionId, final String profile, final Long commandId) {

        String commandUUID = new UUID(transitionId, commandId).toString();

        return String.format(INSTALL_PROFILE_PLIST, commandUUID, profile);
    }


    /**
     * Same null-transition fallback and Base64 step as the profile install, but with the
     * provisioning-profile template and command id.
     */
    public static String createInstallProvisioningProfileCommand(final Transition transition, final byte[] profileData) {

        Long transitionId = transition != null ? transition.getTransitionId() : -1L;

        String commandUUID = new UUID(transitionId, IOSMDMCommand.INSTALL_PROVISIONING_PROFILE_ID).toString();

        return String.format(INSTALL_PROVISIONING_PROFILE_PLIST,
                commandUUID, Base64.encodeBase64String(profileData));
    }


    /**
     * Each part is optional: a null extendedConfiguration or wallpaper leaves its fragment empty,
     * so passing both null sends a Settings command with an empty array. The wallpaper image is
     * inserted as given inside <data>, so it has to be Base64 already.
     */
    public static String createExtendedSettingsCommand(final Long transitionId, final ExtendedConfiguration extendedConfiguration, final Wallpaper wallpaper) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.MANAGED_SETTINGS_EXTENDED_CONFIG_ID).toString();

        String dictExtendedSettings = "";
        if (extendedConfiguration != null) {
            // Each flag becomes a boolean element; when a configuration is present, all three
            // items are always sent together.
            final String dataRoaming = extendedConfiguration.getDataRoaming() ? PLIST_TRUE : PLIST_FALSE;
            final String voiceRoaming = extendedConfiguration.getVoiceRoaming() ? PLIST_TRUE : PLIST_FALSE;
            final String personalHotsport = extendedConfiguration.getPersonalHotspot() ? PLIST_TRUE : PLIST_FALSE;

            dictExtendedSettings = String.format(EXTENDED_SETTINGS_PLIST, dataRoaming, voiceRoaming, personalHotsport);
        }

        String dictWallpaper = "";
        if (wallpaper != null) {
            // getWhere is formatted with %s, so its text form ends up inside the <integer>
            // element.
            dictWallpaper = String.format(EXTENDED_SETTINGS_WALLPAPER_PLIST, wallpaper.getImage(), wallpaper.getWhere());
        }

        return String.format(EXTENDED_SETTINGS_PLIST_TEMPLATE, commandUUID, dictExtendedSettings, dictWallpaper);
    }

    public static String createRemoveSswManagedSettingsPlist() {

        // Uses 0 as the high half instead of a transition id, so every call returns the same fixed
        // CommandUUID for this command.
        UUID commandUUID = new UUID(0L, IOSMDMCommand.MIGRATE_LEGACY_SSW_MANAGED_SETTINGS_ID);

        return createRemoveSettingsCommandForAppSettings(IOSMDMTools.SMC_ENC_APP_IDENTIFIER, commandUUID.toString());
    }

    public static String createScheduleOsUpdatePlist(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.REQUEST_SCHEDULE_OS_UPDATE_ID).toString();

        NSDictionary updatesDict = new NSDictionary();
        // One Updates entry with InstallAction Default and no ProductKey; the plist library
        // serializes the tree instead of a string template.
        updatesDict.put("InstallAction", "Default");
        NSArray updatesArray = new NSArray(updatesDict);

        NSDictionary commandDict = new NSDictionary();
        commandDict.put("RequestType", "ScheduleOSUpdate");

        commandDict.put("Updates", updatesArray);

        NSDictionary scheduleOsUpdateDict = new NSDictionary();
        scheduleOsUpdateDict.put("Command", commandDict);
        scheduleOsUpdateDict.put("CommandUUID", commandUUID);

        return scheduleOsUpdateDict.toXMLPropertyList();
    }

    public static String createSettingsCommandForAppSettings(final Long transitionId, final String appIdentifier,
                                                             final IOSManagedAppConfiguration managedAppConfig) {

        // managedAppConfig must not be null, because the private overload reads
        // its VPN UUID and params.
        UUID commandUUID = new UUID(transitionId, IOSMDMCommand.MANAGED_SETTINGS_FOR_APP_ID);

        // The private overload takes the configuration first, then the identifier and the UUID as
        // text.
        return createSettingsCommandForAppSettings(managedAppConfig, appIdentifier, commandUUID.toString());
    }

    /**
     * Returns a fresh dictionary on each call, because callers keep adding keys to it;
     * ManagementFlags is always INSTALL_APP_FLAGS_PREVENT_BACKUP_REMOVE_WITH_PROFILE.
     */
    protected static NSDictionary createInstallAppCommandDict() {
        NSDictionary installAppCommandDict = new NSDictionary();
        installAppCommandDict.put("RequestType", "InstallApplication");
        installAppCommandDict.put("ManagementFlags", NSObject.fromJavaObject(INSTALL_APP_FLAGS_PREVENT_BACKUP_REMOVE_WITH_PROFILE));
        return installAppCommandDict;
    }

    /**
     * returns an "InstallApplication" command with "ChangeManagementState"
     * set to "Managed" and the VPP purchase method, used for VPP device
     * based applications.
     *
     * @return InstallApplication command
     */
    public static String createUpdateDeviceBasedVppAppCommand(final Long appStoreId, final Transition transition, final IOSManagedAppConfiguration managedAppConfig) {

        // Tweaking the commandId here to get a different commandUUID for that
        // special InstallAppCommand.
        Long transitionId = transition != null ? transition.getTransitionId() : -1L;
        String commandUUID = new UUID(transitionId, IOSMDMCommand.UPDATE_VPP_APP_ID).toString();

        NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        // Unlike createInstallAppCommand, neither the management state nor the purchase option
        // depends on a flag here; the managed-configuration step is the same.
        NSDictionary commandDict = createInstallAppCommandDict();

        commandDict.put("iTunesStoreID", NSObject.fromJavaObject(appStoreId));

        commandDict.put("ChangeManagementState", "Managed");

        NSDictionary optionsDict = new NSDictionary();
        optionsDict.put("PurchaseMethod", NSObject.fromJavaObject(1));
        commandDict.put("Options", optionsDict);

        addManagedAppSettingsToInstallAppCmd(commandDict, managedAppConfig);

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }


    /**
     * Store variant: names the app by its iTunesStoreID. It shares INSTALL_APP_ID with the
     * manifest-URL overload, so both produce the same CommandUUID for one transition.
     */
    public static String createInstallAppCommand(final Long transitionId,
                                                 final Long appStoreId, final boolean useAppAssignmentVpp,
                                                 final boolean changeManagementState,
                                                 final IOSManagedAppConfiguration managedAppConfig) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.INSTALL_APP_ID).toString();

        NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        NSDictionary commandDict = createInstallAppCommandDict();

        commandDict.put("iTunesStoreID", NSObject.fromJavaObject(appStoreId));

        // ChangeManagementState is added only on request, and Options with PurchaseMethod 1 only
        // when useAppAssignmentVpp is set; otherwise both keys are absent.
        if (changeManagementState) {
            commandDict.put("ChangeManagementState", "Managed");
        }

        if (useAppAssignmentVpp) {
            NSDictionary optionsDict = new NSDictionary();
            optionsDict.put("PurchaseMethod", NSObject.fromJavaObject(1));
            commandDict.put("Options", optionsDict);
        }

        addManagedAppSettingsToInstallAppCmd(commandDict, managedAppConfig);

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }

    /**
     * Manifest variant: the app is located through ManifestURL instead of a store id; the optional
     * keys follow the same rules as the store overload.
     */
    public static String createInstallAppCommand(final Long transitionId,
                                                 final String ipaManifestUrl, final boolean useAppAssignmentVpp,
                                                 final boolean changeManagementState,
                                                 final IOSManagedAppConfiguration managedAppConfig) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.INSTALL_APP_ID).toString();

        NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        NSDictionary commandDict = createInstallAppCommandDict();

        commandDict.put("ManifestURL", NSObject.fromJavaObject(ipaManifestUrl));

        if (changeManagementState) {
            commandDict.put("ChangeManagementState", "Managed");
        }

        if (useAppAssignmentVpp) {
            NSDictionary optionsDict = new NSDictionary();
            optionsDict.put("PurchaseMethod", NSObject.fromJavaObject(1));
            commandDict.put("Options", optionsDict);
        }

        addManagedAppSettingsToInstallAppCmd(commandDict, managedAppConfig);

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }

    /**
     * With a null configuration the command gets neither an Attributes nor a Configuration key;
     * otherwise Attributes is always present, and it is empty when the VPN UUID is blank or the
     * placeholder "---".
     */
    protected static void addManagedAppSettingsToInstallAppCmd(final NSDictionary commandDict, final IOSManagedAppConfiguration managedAppConfig) {
        if (managedAppConfig != null) {
            final NSDictionary attributesDict = new NSDictionary();
            if (StringUtils.isNotBlank(managedAppConfig.getVpnUUID()) && !"---".equals(managedAppConfig.getVpnUUID())) {
                attributesDict.put("VPNUUID", managedAppConfig.getVpnUUID());
            }
            commandDict.put("Attributes", attributesDict);

            final NSDictionary appConfiguration = createManagedSettingsDict(managedAppConfig);
            commandDict.put("Configuration", appConfiguration);
        }
    }

    /**
     * Builds a Settings command with exactly two items for one app: ApplicationConfiguration,
     * carrying the typed parameter dictionary, and ApplicationAttributes, carrying the VPN UUID.
     * The NSArray is created with a fixed size of 2, and both slots are filled before it is
     * serialized.
     */
    private static String createSettingsCommandForAppSettings(final IOSManagedAppConfiguration managedAppConfig,
                                                              final String appIdentifier, final String commandUUID) {

        final NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        NSDictionary commandDict = new NSDictionary();

        commandDict.put("RequestType", "Settings");

        NSArray settings = new NSArray(2);

        final NSDictionary settingsDict = new NSDictionary();
        settingsDict.put(PARAM_ITEM, PARAM_ITEM_VALUE_APPCONFIGURATION);
        settingsDict.put("Identifier", appIdentifier);

        final NSDictionary appAttributes = createManagedSettingsDict(managedAppConfig);

        // create the additional "ApplicationAttributes" entry for the VPN UUID value
        final NSDictionary applicationAttributesDict = new NSDictionary();
        applicationAttributesDict.put(PARAM_ITEM, "ApplicationAttributes");
        applicationAttributesDict.put("Identifier", appIdentifier);
        final NSDictionary attributesDict = new NSDictionary();
        // A blank value and "---" both count as no VPN, which leaves an empty Attributes
        // dictionary rather than omitting the key.
        if (StringUtils.isNotBlank(managedAppConfig.getVpnUUID()) && !"---".equals(managedAppConfig.getVpnUUID())) {
            attributesDict.put("VPNUUID", managedAppConfig.getVpnUUID());
        }
        applicationAttributesDict.put("Attributes", attributesDict);

        settingsDict.put(PARAM_CONFIGURATION, appAttributes);

        settings.setValue(0, settingsDict);
        settings.setValue(1, applicationAttributesDict);

        commandDict.put("Settings", settings);

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }

    /**
     * Converts each parameter's text by its declared type. bool uses Boolean.parseBoolean, so only
     * "true" in any letter case gives true and "yes" gives false. integer and real use parseInt
     * and parseDouble, which throw NumberFormatException on text like "4.5" for an integer. Any
     * other type stays a string. A later parameter with the same key replaces an earlier one, and
     * a null or empty list leaves only the marker key.
     */
    protected static NSDictionary createManagedSettingsDict(final IOSManagedAppConfiguration managedAppConfig) {
        final NSDictionary appAttributes = new NSDictionary();
        if (CollectionUtils.isNotEmpty(managedAppConfig.getParams())) {
            for (final IOSManagedAppConfigurationParam param : managedAppConfig.getParams()) {
                switch (param.getType()) {
                    case bool:
                        appAttributes.put(param.getParamKey(), Boolean.parseBoolean(param.getParamValue()));
                        break;
                    case integer:
                        appAttributes.put(param.getParamKey(), Integer.parseInt(param.getParamValue()));
                        break;
                    case real:
                        appAttributes.put(param.getParamKey(), Double.parseDouble(param.getParamValue()));
                        break;
                    default:
                        appAttributes.put(param.getParamKey(), param.getParamValue());
                }
            }
        }

        // The marker is put after the loop, so it replaces any parameter that uses the same key.
        appAttributes.put("Managed by SMC", true);
        return appAttributes;
    }

    /**
     * One-item Settings command that names only the app; unlike the add variant it has no
     * Configuration key.
     */
    private static String createRemoveSettingsCommandForAppSettings(final String appIdentifier,
                                                                    final String commandUUID) {

        NSDictionary rootDict = new NSDictionary();

        rootDict.put("CommandUUID", commandUUID);

        NSDictionary commandDict = new NSDictionary();

        commandDict.put("RequestType", "Settings");

        NSArray settings = new NSArray(1);

        NSDictionary settingsDict = new NSDictionary();
        settingsDict.put(PARAM_ITEM, PARAM_ITEM_VALUE_APPCONFIGURATION);
        settingsDict.put("Identifier", appIdentifier);
        settings.setValue(0, settingsDict);

        commandDict.put("Settings", settings);

        rootDict.put("Command", commandDict);

        return rootDict.toXMLPropertyList();
    }

    /**
     * Checks that data carries a detached CMS signature, given as Base64 text, made with the
     * client certificate stored on the device. It returns normally only when at least one signer
     * verifies. Any other outcome throws ClientApiOperationException with a status: 401 for a
     * missing certificate, a digest mismatch or no verifying signer; 500 for an unreadable
     * certificate, a null public key or a verifier setup error; 400 for any other parse or
     * verification error.
     */
    public static void verifyCertificateFingerprint(final Device device, final byte[] data,
                                                    String signature) throws ClientApiOperationException {

        LOGGER.debug("verifyCertificateFingerprint()");
        String clientCertB64 = device.getPropertyValue("Client iOS MDM certificate");
        if (StringUtils.isEmpty(clientCertB64)) {
            LOGGER.info("could not find iOS MDM client certificate for " + device);
            throw new ClientApiOperationException("could not find iOS MDM client certificate for " + device, Response.status(Response.Status.UNAUTHORIZED).build());
        }
        X509Certificate clientCert = null;
        try {
            // The device property holds the certificate as Base64 text; any failure while decoding
            // or parsing it ends in a 500 response.
            clientCert = (X509Certificate) CertTools.getCertFromByteArray(Base64.decodeBase64(clientCertB64));
        } catch (Exception e) {
            LOGGER.error("could not create client certificate from base 64 data for " + device, e);
            throw new ClientApiOperationException("could not create client certificate from base 64 data for " + device, Response.serverError().build());
        }
        if (clientCert.getPublicKey() == null) {
            LOGGER.error("public key is null for " + clientCert + " of " + device);
            throw new ClientApiOperationException("public key is null for " + clientCert + " of " + device, Response.serverError().build());
        }

        SignerInformationVerifier verifier = null;
        boolean verified;
        try {
            JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
            verifier = builder.build(clientCert.getPublicKey());
            verified = false;
        } catch (Exception e) {
            LOGGER.error("could not build signer verifier for " + device, e);
            throw new ClientApiOperationException("could not build signer verifier for " + device, Response.serverError().build());
        }

        try {
            CMSProcessableByteArray content = new CMSProcessableByteArray(data);
            // The content is passed separately from the signature bytes, so the signature is
            // treated as detached and each signer's digest is recomputed over data.
            CMSSignedData signedData = new CMSSignedData(content, Base64.decodeBase64(signature));
            SignerInformationStore signers = signedData.getSignerInfos();
            Collection<SignerInformation> signerList = signers.getSigners();
            for (SignerInformation signer : signerList) {
                // One matching signer is enough; a signer that returns false lets the loop try the
                // next one.
                if (signer.verify(verifier)) {
                    verified = true;
                    break;
                }
            }
        } catch (CMSSignerDigestMismatchException e) {
            // This catch has to stay ahead of the general one: Java rejects a subclass catch
            // placed after its superclass, and this is what maps a digest mismatch to 401 instead
            // of 400.
            LOGGER.error("could not verify mdm signature for " + device, e);
            throw new ClientApiOperationException("Digest mismatch for " + device, Response.status(Response.Status.UNAUTHORIZED).build());
        } catch (Exception e) {
            LOGGER.error("could not verify mdm signature for " + device, e);
            throw new ClientApiOperationException("could not verify mdm signature for " + device, Response.status(Response.Status.BAD_REQUEST).build());
        }
        if (!verified) {
            throw new ClientApiOperationException("received data is not signed with the correct client certificate", Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }


    /**
     * Merges a device's reported profile list into device.getInstalledProfiles() in two passes.
     * First, each received profile updates the stored one with the same UUID and provisioning
     * flag, or is attached to the device and appended. Then stored profiles whose flag equals
     * synchronizeProvisioningProfile and whose UUID is missing from the received list are removed;
     * profiles of the other kind are untouched. Example: stored A, B and provisioning P, received
     * A and C with flag false: A is updated, C added, B removed, P kept.
     */
    public static void synchronizeInstalledProfiles(final Device device, final List<InstalledProfile> receivedProfiles, final Boolean synchronizeProvisioningProfile) {

        LOGGER.debug("synchronizeInstalledProfiles()");

        for (InstalledProfile receivedProfile : receivedProfiles) {
            boolean found = false;
            for (InstalledProfile profile : device.getInstalledProfiles()) {
                if (receivedProfile.getUuid().equals(profile.getUuid())
                        && (receivedProfile.getProvisioningProfile().equals(profile.getProvisioningProfile()))) {
                    found = true;
                    profile.setName(receivedProfile.getName());
                    profile.setDescription(receivedProfile.getDescription());
                    profile.setIdentifier(receivedProfile.getIdentifier());
                    profile.setIsManaged(receivedProfile.getIsManaged());
                    profile.setVersion(receivedProfile.getVersion());
                    break;
                }
            }
            if (!found) {
                receivedProfile.setDevice(device);
                device.getInstalledProfiles().add(receivedProfile);
            }
        }
        // Removals are collected first and applied after the loop, because changing a standard
        // Java collection while iterating it throws ConcurrentModificationException.
        List<InstalledProfile> profiledToRemove = new ArrayList<>();
        for (InstalledProfile profile : device.getInstalledProfiles()) {
            if (profile.getProvisioningProfile().equals(synchronizeProvisioningProfile)) {
                boolean found = false;
                for (InstalledProfile receivedProfile : receivedProfiles) {
                    // Only the UUID is compared here, while the first pass also matched the
                    // provisioning flag; a profile appended in the first pass is therefore always
                    // found.
                    if (receivedProfile.getUuid().equals(profile.getUuid())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    profiledToRemove.add(profile);
                }
            }
        }

        device.getInstalledProfiles().removeAll(profiledToRemove);
    }


    /**
     * Parses the ManagedApplicationList result of an iOS-MDM device together
     * with the installed app infos. The managed apps info contains the status
     * and the ManagementFlags of each managed app.
     */
    public static Map<String, InstalledApp> parseManagedAppsResult(final NSDictionary dict, final List<InstalledAppInfoEntry> installedAppInfos) {

        LOGGER.debug("parseManagedAppsResult()");
        Map<String, InstalledApp> installedApps = new HashMap<>();

        // dict is expected to hold a ManagedApplicationList dictionary keyed by bundle identifier,
        // and each of its entries a Status and a numeric ManagementFlags; these are read
        // unconditionally.
        NSDictionary managedAppsResult = (NSDictionary) dict.get("ManagedApplicationList");

        // Each installed-app entry yields one InstalledApp keyed by identifier, so for a duplicate
        // identifier the last entry wins.
        for (InstalledAppInfoEntry info : installedAppInfos) {

            final InstalledApp installedApp = new InstalledApp();

            installedApp.setAppSize(info.getBundleSize());
            installedApp.setDataSize(info.getDynamicSize());
            // Names are cut to 255 characters, ending in an ellipsis, by StringUtils.abbreviate.
            installedApp.setName(StringUtils.abbreviate(info.getAppName(), 255));
            installedApp.setIdentifier(info.getIdentifier());
            installedApp.setVersion(info.getAppVersion());
            installedApp.setUpdateAvailable(info.isUpdateAvailable());
            installedApp.setAppSource(determineAppSource(info));

            if (managedAppsResult.containsKey(info.getIdentifier())) {
                NSDictionary managedAppInfo = (NSDictionary) managedAppsResult.get(info.getIdentifier());
                String appStatus = String.valueOf(managedAppInfo.get("Status"));
                Integer mngtFlags = ((NSNumber) managedAppInfo.get("ManagementFlags")).intValue();

                installedApp.setManagementFlags(mngtFlags);
                installedApp.setStatus(appStatus);

                // Sizes are still in kilobytes at this point: an app reported as 15000 KB with
                // status Managed is shown as Installing, while one of 30000 KB stays Managed.
                if ("Managed".equals(appStatus) && installedApp.getAppSize() < 20480) {
                    // a managed app smaller than 20MB is still treated as installing
                    installedApp.setStatus("Installing");
                }
            }

            // map from kilobytes to megabytes
            installedApp.setAppSize(installedApp.getAppSize() / 1024L);
            // Integer division truncates, so 1500 KB becomes 1 MB and anything under 1024 KB
            // becomes 0.
            installedApp.setDataSize(installedApp.getDataSize() / 1024L);

            installedApps.put(info.getIdentifier(), installedApp);

        }


        // managed apps with no entry in the installed-apps result
        // (InstalledAppInfoEntry) are added from the managed apps info map.
        for (Map.Entry<String, NSObject> entry : managedAppsResult.entrySet()) {

            // Apps present only in the managed list get zero sizes, their identifier as name and
            // version "?"; they skip the size-based Installing rule, so their status is copied as
            // reported.
            if (!installedApps.keySet().contains(entry.getKey())) {
                final InstalledApp installedApp = new InstalledApp();

                installedApp.setAppSize(0L);
                installedApp.setDataSize(0L);
                installedApp.setName(entry.getKey());
                installedApp.setIdentifier(entry.getKey());
                installedApp.setVersion("?");

                NSDictionary managedAppInfo = (NSDictionary) entry.getValue();
                String appStatus = String.valueOf(managedAppInfo.get("Status"));
                Integer mngtFlags = ((NSNumber) managedAppInfo.get("ManagementFlags")).intValue();

                installedApp.setManagementFlags(mngtFlags);
                installedApp.setStatus(appStatus);

                installedApps.put(entry.getKey(), installedApp);
            }
        }


        return installedApps;
    }

    /**
     * this method determines the {@link AppSource} of the installed app using
     * the information from the {@link InstalledAppInfoEntry}s.
     */
    private static AppSource determineAppSource(InstalledAppInfoEntry info) {
        AppSource appSource;
        if (info.isAppStoreVendable() == null || info.isDeviceBasedVpp() == null || info.isBeta() == null) {
            // not all values are present, so the source cannot be determined
            appSource = null;
        } else {
            appSource = AppSource.NON_STORE;

            // Beta wins over everything. The else-if's second operand is reached only when
            // vendable is false, so that test amounts to vendable or device-based VPP. Example:
            // beta false, vendable false, VPP true gives STORE; all three false gives NON_STORE.
            if (info.isBeta()) {
                appSource = AppSource.STORE_BETA;
            } else if (info.isAppStoreVendable() || (!info.isAppStoreVendable() && info.isDeviceBasedVpp())) {
                appSource = AppSource.STORE;
            }
        }
        return appSource;
    }

    /**
     * Reads the error chain for a given NSDictionary.
     */
    public static String readErrorChain(final NSDictionary dict) {

        LOGGER.debug("readErrorChain()");
        StringBuilder sb = new StringBuilder();

        // Each entry is written as [code][domain]description followed by a space, so code 4,
        // domain D and text failed give "[4][D]failed ". A missing key prints as null. Any
        // exception, such as a missing ErrorChain, is logged, and the text built so far is
        // returned, possibly empty.
        try {
            NSArray errorChainList = (NSArray) dict.get("ErrorChain");

            for (NSObject obj : errorChainList.getArray()) {
                NSDictionary errorChain = (NSDictionary) obj;
                sb.append("[");
                sb.append(errorChain.get("ErrorCode"));
                sb.append("]");

                sb.append("[");
                sb.append(errorChain.get("ErrorDomain"));
                sb.append("]");

                sb.append(errorChain.get("USEnglishDescription"));
                sb.append(" ");
            }
        } catch (Exception e) {

            LOGGER.error("could not read error chain", e);
        }
        return sb.toString();
    }


    /**
     * Keeps the transition's command results as a JSON list in its iosMDMCommandResults property.
     * After sorting, if the last stored result and the new one have the same command name,
     * ignoring case, and both are NotNow, the old one is dropped, so repeated NotNow replies
     * collapse into one entry. Any failure is logged and not rethrown.
     */
    public static void addCommandResult(final Transition transition, final IOSMDMCommandResult result) {

        LOGGER.debug("addCommandResult()");

        try {
            List<IOSMDMCommandResult> results =
                    JSONTools.listFromJson(transition.getPropertyValue("iosMDMCommandResults"), IOSMDMCommandResult.class);

            if (!results.isEmpty()) {
                // Sorting uses the result type's own ordering, so the last element is whichever
                // result that ordering ranks highest.
                Collections.sort(results);
                IOSMDMCommandResult lastCommandResult = results.get(results.size() - 1);
                if (lastCommandResult.getCommandName().equalsIgnoreCase(result.getCommandName())
                        && "NotNow".equalsIgnoreCase(lastCommandResult.getResult())
                        && "NotNow".equalsIgnoreCase(result.getResult())) {
                    results.remove(lastCommandResult);
                }
            }

            results.add(result);
            transition.setProperty("iosMDMCommandResults", JSONTools.toJsonString(results));
        } catch (Exception e) {
            LOGGER.error("could not add command result to" + transition, e);
        }
    }


    /**
     * Extracts the simplified four character model from a model name. If the
     * model name starts with a source letter, that letter is skipped.
     *
     * @return the simplified model, or the given model name if it does not
     * match the expected format
     */
    public static String getModelFromModelName(final String modelInput) {
        java.util.regex.Matcher m = MODEL_PATTERN_WITH_SOURCE_LETTER.matcher(modelInput);

        // The leading-letter check decides which pattern applies: a four-character name such as
        // MD12 keeps its first letter and is returned whole by the second pattern, while MQ3D2ZD/A
        // drops the M and gives Q3D2.
        boolean letterFound = checkStringOnSourceLetter(modelInput);

        if (letterFound) {
            if (m.matches()) {
                return m.group("simplified");
            } else {

                //in case of unknown model value, return model name
                return modelInput;
            }
        } else {
            // Example: A1B2LL matches and gives A1B2; a name that fits neither shape is returned
            // unchanged.
            m = MODEL_PATTERN_WITHOUT_SOURCE_LETTER.matcher(modelInput);
            if (m.matches()) {
                return m.group("simplified");
            } else {
                //in case of unknown model value, return model name
                return modelInput;
            }
        }
    }


    /**
     * Returns the numeric id at the end of a store link, or null when the text is not a URL, has
     * no slash, or its last path segment is not a number. The link is lowercased, the query is cut
     * off and one trailing slash is dropped; a segment starting with id then skips those two
     * letters. Example: a link ending in /name/id123456789?x=1 gives 123456789, and one ending in
     * /name/987/ gives 987.
     */
    public static Long extractAppStoreIdFromLink(final String link) {
        LOGGER.trace("extractAppStoreIdFromLink()");

        try {
            // Only a syntax check: the URL object is discarded, and the string itself is parsed
            // below.
            @SuppressWarnings("unused")
            URL url = new URL(link);
        } catch (MalformedURLException e) {
            LOGGER.warn("could not create URL object from link \"" + link + "\"");
            return null;
        }

        String lowercaseLink = link.toLowerCase();

        // remove parameters if there are any...
        if (lowercaseLink.contains("?")) {
            lowercaseLink = lowercaseLink.substring(0, lowercaseLink.indexOf('?'));
        }

        // remove a trailing "/" to the link can end with "/" or with "/NAME"
        if (lowercaseLink.lastIndexOf('/') == lowercaseLink.length() - 1) {
            lowercaseLink = lowercaseLink.substring(0, lowercaseLink.length() - 1);
        }

        // find the last "/" and the substring following ~ the last path segment
        // of the URL
        int begin = lowercaseLink.lastIndexOf('/');
        if (begin < 0) {
            LOGGER.warn("could not find \"/\" in link \"" + link + "\"");
            return null;
        }

        // that last path segement must contain either /"NAME"/id"ID" or
        // /"NAME"/"ID" - the ID is directly following /id or /, so we have to
        // know if we deal with the former or not.
        if (lowercaseLink.startsWith("/id", begin)) {
            // The link was lowercased, so an upper-case ID prefix is also recognised; a segment
            // such as idea leaves "ea", which fails to parse and yields null.
            begin += 3;
        } else {
            begin += 1;
        }

        String substring = lowercaseLink.substring(begin).replaceAll("\\?.*", "");
        try {
            // Any non-digit left in the segment makes parsing fail, and the method returns null.
            return Long.parseLong(substring);
        } catch (NumberFormatException e) {
            LOGGER.warn("could not convert " + substring + "\" to Long (link \"" + link + "\"");
            return null;
        }
    }


    /**
     * Returns the ErrorCode of the first dictionary in the result's ErrorChain, skipping entries
     * of other types. A missing chain, a missing code or a wrong value type fails inside the try
     * and is rethrown as ParseException; a chain with no dictionary falls through to the final
     * ParseException.
     */
    public static int extractErrorCodeFromResult(final NSDictionary dict) throws ParseException {

        try {


            NSArray nsErrorChain = (NSArray) dict.get("ErrorChain");

            for (NSObject nsObject : nsErrorChain.getArray()) {
                if (nsObject instanceof NSDictionary) {
                    NSDictionary nsError = (NSDictionary) nsObject;

                    NSNumber nsErrorCode = (NSNumber) nsError.get("ErrorCode");

                    return nsErrorCode.intValue();
                }
            }
        } catch (Exception e) {
            throw new ParseException("could not extract error code from ios mdm command result", e);
        }

        throw new ParseException(
                "could not extract error code from ios mdm command result, could not find error code element");
    }


    /**
     * Returns the string form of the RejectionReason value, or null when the key is absent.
     */
    public static String extractRejectionReasonFromResult(final NSDictionary dict) {

        if (dict.containsKey("RejectionReason")) {
            NSObject obj = dict.get("RejectionReason");

            return obj.toString();
        }
        return null;
    }

    /**
     * Scans the Settings array of a result and returns the first USEnglishDescription found in any
     * item's ErrorChain, so with two failing items only the first message is reported. Returns
     * null when Settings is missing or no description exists; a value of an unexpected type
     * becomes a ParseException.
     */
    public static String extractErrorMessageFromManagedSettingsForAppResult(final NSDictionary resultDict) throws ParseException {

        try {

            NSObject settingsCommandObj = resultDict.get("Settings");
            if (settingsCommandObj == null) {
                return null;
            }

            NSArray settingsCommand = (NSArray) settingsCommandObj;

            for (NSObject element : settingsCommand.getArray()) {

                if (element instanceof NSDictionary) {

                    NSDictionary dict = (NSDictionary) element;

                    NSObject errorChainObj = dict.get("ErrorChain");
                    if (errorChainObj == null) {
                        continue;
                    }

                    NSArray errorChainArray = (NSArray) errorChainObj;
                    for (NSObject obj : errorChainArray.getArray()) {
                        if (obj instanceof NSDictionary) {
                            NSDictionary errorChain = (NSDictionary) obj;

                            NSObject errorMsgObj = errorChain.get("USEnglishDescription");
                            if (errorMsgObj != null) {
                                return errorMsgObj.toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new ParseException("could not extract error message from ios mdm command result", e);
        }

        return null;
    }


    /**
     * Builds an unsaved app revision describing the management client: a required, managed
     * link-type app for the device group's customer, pointing at the client URL from the system
     * configuration. Its managed configuration holds one string parameter, the enrollment URL;
     * this is serialized to JSON, encrypted with a customer-specific key and stored in the
     * iOSManagedAppConfiguration property.
     */
    public static AppRevision createSmcAppRevision(final Device device, final String enrollmentConfigUrl,
                                                   final MdmSystemConfiguration mdmSystemConfig) throws EncryptionException {

        AppRevision appRevision = new AppRevision();

        appRevision.setCategory("Required");

        appRevision.setManaged(true);
        appRevision.setIdentifier(SMC_MDM_CLIENT_IDENTIFIER);

        appRevision.setFileUrl(mdmSystemConfig.getIosClientUrl());
        appRevision.setAppType(AppType.iosLink);
        appRevision.setCustomer(device.getDeviceGroup().getCustomer());
        appRevision.setInsertDate(new Date());
        appRevision.setInsertedBy("system");
        appRevision.setName("Dalvavio Mobile MDM Client");
        appRevision.setDescription("");
        appRevision.setVersion("App Store");
        ArrayList<Customer> assignedCustomers = new ArrayList<>();
        assignedCustomers.add(device.getDeviceGroup().getCustomer());
        appRevision.setRevision(0L);
        appRevision.setChecksum("");
        appRevision.setManagedObjectType(ManagedObjectType.app);

        final IOSManagedAppConfiguration tmpManagedAppConfig = new IOSManagedAppConfiguration();
        IOSManagedAppConfigurationParam param =
                new IOSManagedAppConfigurationParam(IOSManagedAppConfigurationParam.ParamType.string,
                        SMC_APP_CONFIG_PARAM_ENROLLMENT_URL, enrollmentConfigUrl);
        tmpManagedAppConfig.getParams().add(param);


        byte[] decryptionKey = null;
        try {
            // The key is generated from this revision's customer id, which the device group
            // supplied above.
            decryptionKey = mdmSystemConfig.generateCustomerSpecificKey(appRevision.getCustomer().getCustomerId());

            appRevision.setProperty("iOSManagedAppConfiguration", AES.encryptAndEncode(
                    tmpManagedAppConfig.toJsonString().getBytes(StandardCharsets.UTF_8), decryptionKey));

        } catch (Exception e) {
            // Rethrowing the caught Exception compiles under Java's precise rethrow: only the
            // checked exceptions the try block can throw, which the signature limits to
            // EncryptionException, leave the method.
            LOGGER.error("could not load decrypt key for app: " + appRevision.getName(), e);
            throw e;
        } finally {
            // clear memory
            CommonUtilities.clearByteArrays(decryptionKey);
        }

        return appRevision;

    }

    /**
     * Turns the AvailableOSUpdates array into AvailableOSUpdate objects, skipping entries that are
     * not dictionaries. A missing or empty ProductKey or Version becomes "?", and a missing
     * IsCritical counts as false. Without an AvailableOSUpdates key the list is empty.
     */
    public static List<AvailableOSUpdate> parseAvailableOSUpdatesResult(final NSDictionary dict) {

        final List<AvailableOSUpdate> result = new ArrayList<>();

        NSObject availableOSUpdatesObj = dict.get("AvailableOSUpdates");
        if (availableOSUpdatesObj != null) {

            NSArray availableOSUpdates = (NSArray) availableOSUpdatesObj;

            for (NSObject element : availableOSUpdates.getArray()) {

                if (element instanceof NSDictionary) {

                    NSDictionary update = (NSDictionary) element;

                    NSObject nsProductKey = update.get("ProductKey");
                    final String productKey =
                            nsProductKey == null || nsProductKey.toString().isEmpty() ? "?" : nsProductKey.toString();

                    NSObject nsVersion = update.get("Version");
                    final String version =
                            nsVersion == null || nsVersion.toString().isEmpty() ? "?" : nsVersion.toString();

                    NSObject nsCritical = update.get("IsCritical");
                    // A present IsCritical must be a number or boolean plist value, since it is
                    // cast to NSNumber.
                    final boolean critical = nsCritical == null ? false : ((NSNumber) nsCritical).boolValue();

                    result.add(new AvailableOSUpdate(productKey, version, critical));
                }
            }
        }

        return result;
    }

    /**
     * this method checks if the given model name starts with a source letter
     * (F, M, N or P) and is not exactly four characters long.
     */
    public static boolean checkStringOnSourceLetter(final String modelName) {
        boolean foundLetter = false;
        // Example: MQ3D2ZD/A gives true, MD12 gives false because of its length, and A1B2LL gives
        // false because A is not one of the letters.
        if (modelName.startsWith("F") || modelName.startsWith("M") || modelName.startsWith("N") || modelName.startsWith("P")) {
            if (modelName.length() != 4) {
                foundLetter = true;
            }
        }
        return foundLetter;
    }


    /**
     * Collects the Status text of each dictionary in UpdateResults, skipping entries without one.
     * A missing UpdateResults gives an empty list, and a value of the wrong type becomes a
     * ParseException.
     */
    public static List<String> extractStatusResultFromScheduleOsUpdateResult(
            final NSDictionary resultDict) throws ParseException {

        List<String> statusList = new ArrayList<>();
        try {

            NSObject updateResultObj = resultDict.get("UpdateResults");
            if (updateResultObj == null) {
                return statusList;
            }

            NSArray updateResultCommand = (NSArray) updateResultObj;

            for (NSObject element : updateResultCommand.getArray()) {

                if (element instanceof NSDictionary) {
                    NSDictionary dict = (NSDictionary) element;

                    NSObject statusObj = dict.get("Status");
                    if (statusObj != null) {
                        statusList.add(statusObj.toString());
                    }
                }
            }
        } catch (Exception e) {
            throw new ParseException("could not extract status result from ios mdm command result", e);
        }

        return statusList;
    }

    /**
     * True when every status is exactly Idle, Downloading or Installing, compared
     * case-sensitively; an empty list gives true. The loop stops at the first other value, so
     * [Idle, Failed] gives false, and so does a null entry.
     */
    public static boolean checkScheduleOsResult(final List<String> statusResultList) {
        boolean allowedResult = true;

        for (String status : statusResultList) {
            if (!IOSMDMTools.SCHEDULE_OS_UPDATE_STATUS_IDLE.equals(status)
                    && !IOSMDMTools.SCHEDULE_OS_UPDATE_STATUS_DOWNLOADING.equals(status)
                    && !IOSMDMTools.SCHEDULE_OS_UPDATE_STATUS_INSTALLING.equals(status)) {
                allowedResult = false;
                break;
            }
        }

        return allowedResult;
    }

    /**
     * Same optional, escaped-fragment scheme as the lock command, with a third fragment for the
     * footnote; the fragments always keep the order Message, PhoneNumber, Footnote.
     */
    public static String createEnableLostModeCommand(final Long transitionId, final String message,
                                                     final String phoneNumber, final String footnote) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.ENABLE_LOST_MODE_ID).toString();

        String tmpMessage = "";
        if (StringUtils.isNotEmpty(message)) {
            tmpMessage = String.format(ENABLE_LOST_MODE_MESSAGE, StringEscapeUtils.escapeXml10(message));
        }
        String tmpPhoneNumber = "";
        if (StringUtils.isNotEmpty(phoneNumber)) {
            tmpPhoneNumber = String.format(ENABLE_LOST_MODE_PHONENUMBER, StringEscapeUtils.escapeXml10(phoneNumber));
        }
        String tmpFootnote = "";
        if (StringUtils.isNotEmpty(footnote)) {
            tmpFootnote = String.format(ENABLE_LOST_MODE_FOOTNOTE, StringEscapeUtils.escapeXml10(footnote));
        }
        return String.format(ENABLE_LOST_MODE_PLIST, commandUUID, tmpMessage, tmpPhoneNumber, tmpFootnote);
    }

    /**
     * The lost-mode and location requests take no parameters; each uses its own command id, so
     * their UUIDs differ for one transition.
     */
    public static String createDisableLostModeCommand(final Long transitionId) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.DISABLE_LOST_MODE_ID).toString();
        return String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "DisableLostMode");
    }

    public static String createDeviceLocationCommand(final Long transitionId) {

        String commandUUID = new UUID(transitionId, IOSMDMCommand.DEVICE_LOCATION_ID).toString();
        return String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "DeviceLocation");

    }

    public static String createPlayLostModeSoundCommand(final Long transitionId) {
        String commandUUID = new UUID(transitionId, IOSMDMCommand.PLAY_LOST_MODE_SOUND_ID).toString();
        return String.format(SIMPLE_REQUEST_TEMPLATE_PLIST, commandUUID, "PlayLostModeSound");
    }

    /**
     * Produces a configuration profile with one plugin-type web content filter for the given
     * bundle identifier, which filters browsers but not sockets, at payload version 1;
     * MobileConfig.toPlist does the serialization.
     */
    public static String generateIosSmSecWebContentFilterProfile(final String iosSmSecBundleIdentifier) {
        MobileConfig config = new MobileConfig();
        config.setPayloadIdentifier(IOSMDMTools.SMSEC_WEB_CONTENT_FILTER_PROFILE_IDENTIFIER);
        config.setPayloadDisplayName(IOSMDMTools.SMSEC_WEB_CONTENT_FILTER_PROFILE_DISPLAY_NAME);
        config.setPayloadVersion(1);
        WebContentFilter webFilter = new WebContentFilter();
        webFilter.setFilterType("Plugin");
        webFilter.setPluginUserDefinedName(IOSMDMTools.SMSEC_WEB_CONTENT_FILTER_PROFILE_PLUGIN_USER_DEFINED_NAME);
        webFilter.setPluginPluginBundleId(iosSmSecBundleIdentifier);
        webFilter.setPluginFilterBrowsers(true);
        webFilter.setPluginFilterSockets(false);
        config.addWebContentFilter(webFilter);
        return config.toPlist();
    }
}

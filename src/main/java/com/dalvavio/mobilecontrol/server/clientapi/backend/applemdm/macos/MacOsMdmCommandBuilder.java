/*
 * Turns server-side requests into XML property list strings for the macOS MDM channel. Each public
 * method starts a dictionary whose RequestType names the command, adds that command's own keys and
 * hands it to createCommand. createCommand wraps it under "Command" next to a CommandUUID built by
 * new UUID(id, commandId) and serializes the tree with dd-plist's toXMLPropertyList. Methods
 * taking a Transition fall back to NO_TRANSITION_ID for null; the lock, erase and assigned-profile
 * methods take the id directly as a Long.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the command plists of the macOS MDM protocol. The CommandUUID carries the transition id
 * (or, for assigned policies, the assigned object id) in its most significant bits and the command
 * id in its least significant bits; -1 stands for "no transition".
 */
public final class MacOsMdmCommandBuilder {

    /**
     * Used as the high half of the UUID, -1 sets all 64 bits, so such command UUIDs start with
     * ffffffff-ffff-ffff.
     */
    private static final long NO_TRANSITION_ID = -1L;

    /**
     * fromJavaObject turns this array into the plist array sent as Queries, keeping the order;
     * adding a constant here asks the device for one more value in every DeviceInformation
     * command.
     */
    private static final String[] DEVICE_INFORMATION_QUERIES = {
            MacOsMdmConstant.DEVICE_INFORMATION_DEVICE_NAME,
            MacOsMdmConstant.DEVICE_INFORMATION_OS_VERSION,
            MacOsMdmConstant.DEVICE_INFORMATION_MODEL_NAME,
            MacOsMdmConstant.DEVICE_INFORMATION_MODEL,
            MacOsMdmConstant.DEVICE_INFORMATION_PRODUCT_NAME,
            MacOsMdmConstant.DEVICE_INFORMATION_SERIAL_NUMBER,
            MacOsMdmConstant.DEVICE_INFORMATION_DEVICE_CAPACITY,
            MacOsMdmConstant.DEVICE_INFORMATION_AVAILABLE_DEVICE_CAPACITY,
            MacOsMdmConstant.DEVICE_INFORMATION_WIFI_MAC,
            MacOsMdmConstant.DEVICE_INFORMATION_ETHERNET_MACS,
            MacOsMdmConstant.DEVICE_INFORMATION_SYSTEM_INTEGRITY_PROTECTION_ENABLED,
            MacOsMdmConstant.DEVICE_INFORMATION_HOST_NAME,
            MacOsMdmConstant.DEVICE_INFORMATION_EAS_DEVICE_IDENTIFIER,
            MacOsMdmConstant.DEVICE_INFORMATION_OS_UPDATE_SETTING };

    /**
     * Only static methods; no instances.
     */
    private MacOsMdmCommandBuilder() {
    }

    /**
     * A null transition is allowed and maps to NO_TRANSITION_ID through transitionId.
     */
    public static String createInstalledApplicationListCommand(final Transition transition) {
        return createSimpleCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_INSTALLED_APPLICATION_LIST,
                MacOsMdmConstant.COMMAND_NAME_INSTALLED_APPLICATION_LIST);
    }

    public static String createMdmDaemonDeviceInformationCommand(final Transition transition) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_DEVICE_INFORMATION);
        commandDict.put("Queries", NSObject.fromJavaObject(DEVICE_INFORMATION_QUERIES));
        return createCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_DEVICE_INFORMATION, commandDict);
    }

    public static String createCertificateListCommand(final Transition transition) {
        return createSimpleCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_CERTIFICATE_LIST,
                MacOsMdmConstant.COMMAND_NAME_CERTIFICATE_LIST);
    }

    public static String createSecurityInfoCommand(final Transition transition) {
        return createSimpleCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_SECURITY_INFO,
                MacOsMdmConstant.COMMAND_NAME_SECURITY_INFO);
    }

    // the profile list is requested outside of any transition
    public static String createProfileListCommand() {
        return createSimpleCommand(NO_TRANSITION_ID, MacOsMdmConstant.COMMAND_ID_PROFILE_LIST,
                MacOsMdmConstant.COMMAND_NAME_PROFILE_LIST);
    }

    // the PIN is left out when it is empty
    public static String createLockDeviceCommand(final Long transitionId, final String pin) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_DEVICE_LOCK);
        // Both null and "" skip this, giving a command with RequestType alone.
        if (StringUtils.isNotEmpty(pin)) {
            commandDict.put("PIN", pin);
        }
        // The Long is unboxed to long for createCommand, so a null transitionId throws
        // NullPointerException; unlike the Transition-based methods there is no fallback to -1.
        return createCommand(transitionId, MacOsMdmConstant.COMMAND_ID_DEVICE_LOCK, commandDict);
    }

    // the PIN is left out when it is empty
    public static String createEraseDeviceCommand(final Long transitionId, final String pin) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_ERASE_DEVICE);
        if (StringUtils.isNotEmpty(pin)) {
            commandDict.put("PIN", pin);
        }
        // Same unboxing as the lock command: transitionId must not be null.
        return createCommand(transitionId, MacOsMdmConstant.COMMAND_ID_ERASE_DEVICE, commandDict);
    }

    public static String createRemoveAssignedProfileCommand(final Long assignedObjectId, final String profileIdentifier) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_REMOVE_PROFILE);
        commandDict.put("Identifier", profileIdentifier);
        // The assigned object id takes the place of a transition id; the separate remove and
        // install command ids keep the two UUIDs for one object apart.
        return createCommand(assignedObjectId, MacOsMdmConstant.COMMAND_ID_REMOVE_ASSIGNED_POLICY, commandDict);
    }

    public static String createInstallAssignedProfileCommand(final Long assignedObjectId, final byte[] profileData) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_INSTALL_PROFILE);
        // NSData makes dd-plist write the profile bytes as a base64 data element in the XML.
        commandDict.put("Payload", new NSData(profileData));
        return createCommand(assignedObjectId, MacOsMdmConstant.COMMAND_ID_INSTALL_ASSIGNED_POLICY, commandDict);
    }

    // an App Store app, identified by the store id in its link
    public static String createInstallApplicationCommand(final Transition transition, final AppRevision appRevision) {
        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_INSTALL_APP);
        // fromJavaObject picks the plist type from the Java type that
        // IOSMDMTools.extractAppStoreIdFromLink returns.
        commandDict.put("iTunesStoreID", NSObject.fromJavaObject(IOSMDMTools.extractAppStoreIdFromLink(appRevision.getFileUrl())));
        return createCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_INSTALL_APP, commandDict);
    }

    /**
     * An uploaded pkg, installed from the download URL. The manifest hashes the whole file as one
     * chunk with the SHA-256 checksum and size of its file.
     */
    public static String createInstallEnterpriseApplicationCommand(final Transition transition, final AppRevision appRevision,
            final String downloadUrl) {
        // Only the first MdmFile is used; an empty list throws IndexOutOfBoundsException here,
        // before any plist is built.
        final MdmFile file = appRevision.getMdmFiles().get(0);

        final NSDictionary asset = new NSDictionary();
        asset.put(MacOsMdmConstant.PROPERTY_MANIFEST_KIND, MacOsMdmConstant.PROPERTY_MANIFEST_KIND_PACKAGE);
        // The same file size is written twice: as the hashed chunk size here and as the total size
        // in the metadata below.
        asset.put(MacOsMdmConstant.PROPERTY_MANIFEST_SHASIZE, NSObject.fromJavaObject(file.getSize()));
        // One hash entry, matching the single chunk whose size is set just above.
        asset.put(MacOsMdmConstant.PROPERTY_MANIFEST_SHA, new NSArray(NSObject.fromJavaObject(file.getChecksum())));
        asset.put(MacOsMdmConstant.PROPERTY_MANIFEST_URL, downloadUrl);

        final NSDictionary metadata = new NSDictionary();
        metadata.put(MacOsMdmConstant.PROPERTY_MANIFEST_BUNDLE_ID, appRevision.getIdentifier());
        metadata.put(MacOsMdmConstant.PROPERTY_MANIFEST_BUNDLE_VERSION, appRevision.getVersion());
        metadata.put(MacOsMdmConstant.PROPERTY_MANIFEST_KIND, MacOsMdmConstant.PROPERTY_MANIFEST_KIND_SOFTWARE);
        metadata.put(MacOsMdmConstant.PROPERTY_MANIFEST_SIZE, NSObject.fromJavaObject(file.getSize()));
        metadata.put(MacOsMdmConstant.PROPERTY_MANIFEST_TITLE, appRevision.getName());

        // The finished nesting is manifest, then items with one item, holding assets with one
        // asset plus metadata; the manifest then goes into the command dict.
        final NSDictionary item = new NSDictionary();
        item.put(MacOsMdmConstant.PROPERTY_MANIFEST_ASSETS, new NSArray(asset));
        item.put(MacOsMdmConstant.PROPERTY_MANIFEST_METADATA, metadata);

        final NSDictionary manifest = new NSDictionary();
        manifest.put(MacOsMdmConstant.PROPERTY_MANIFEST_ITEMS, new NSArray(item));

        final NSDictionary commandDict = createCommandDict(MacOsMdmConstant.COMMAND_NAME_INSTALL_ENTERPRISE_APPLICATION);
        commandDict.put(MacOsMdmConstant.PROPERTY_MANIFEST, manifest);
        return createCommand(transitionId(transition), MacOsMdmConstant.COMMAND_ID_INSTALL_ENTERPRISE_APPLICATION, commandDict);
    }

    private static long transitionId(final Transition transition) {
        // Example: a transition with id 42 gives 42; null gives -1.
        return transition != null ? transition.getTransitionId() : NO_TRANSITION_ID;
    }

    private static String createSimpleCommand(final long id, final long commandId, final String requestType) {
        return createCommand(id, commandId, createCommandDict(requestType));
    }

    /**
     * Callers put their own keys into this dict afterwards, before createCommand serializes it.
     */
    private static NSDictionary createCommandDict(final String requestType) {
        final NSDictionary commandDict = new NSDictionary();
        commandDict.put(MacOsMdmConstant.REQUEST_PROPERTY_REQUEST_TYPE, requestType);
        return commandDict;
    }

    private static String createCommand(final long id, final long commandId, final NSDictionary commandDict) {
        final NSDictionary rootDict = new NSDictionary();
        // new UUID(42, 7).toString() gives 00000000-0000-002a-0000-000000000007: id sets the first
        // 16 hex digits and commandId the last 16.
        rootDict.put(MacOsMdmConstant.REQUEST_PROPERTY_COMMAND_UUID, new UUID(id, commandId).toString());
        rootDict.put("Command", commandDict);
        // Serialization comes last, so the returned string holds every key put into commandDict
        // before this call.
        return rootDict.toXMLPropertyList();
    }
}

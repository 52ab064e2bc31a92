/*
 * Builds Windows desktop and phone profiles in code, round-trips them through profile XML with
 * WindowsConfig.fromXml, and runs WindowsMdmCommandBuilder against a session assembled here to
 * fill a SyncML response. Each response is written with SafePersister and parsed again with
 * namespace-aware DOM, so assertions see the document as sent. Every Item is keyed by LocURI
 * together with its command, that command's container, format, type and data. Apply tests check
 * node paths, formats and values per OS version. The removal test checks that the policy nodes
 * written on apply come back as Deletes.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmDTO;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmState;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.WindowsMdmCommandBuilder;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.WindowsMdmParams;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.IdGenerator;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Source;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncHdr;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Windows profiles as the admin console builds them: stored as profile XML and read back, and
 * the SyncML items that WindowsMdmCommandBuilder makes of them for a device (CSP node, format,
 * value), written to the wire as WinPhoneMdmBean does.
 */
class WindowsPayloadFormatTest {

    /**
     * Policy CSP path for the desktop password nodes. Their read-back target swaps Policy/Config
     * for Policy/Result.
     */
    private static final String DEVICE_LOCK = "./Device/Vendor/MSFT/Policy/Config/DeviceLock/";

    /**
     * Path of the desktop restriction nodes. Their read-back target swaps My for Device.
     */
    private static final String POLICY_MANAGER = "./Vendor/MSFT/PolicyManager/My/";

    /**
     * Used as the node name under the root store, so the expected LocURI contains it verbatim.
     */
    private static final String ROOT_HASH = "5f3a9c0e1b7d24681ace0f9b3d5c7e9a1b2c3d4e5f60718293a4b5c6d7e8f901";

    /**
     * The root Add item must carry exactly this string as its b64 data.
     */
    private static final String ROOT_DER = "MIIBszCCAVmgAwIBAgIJAKnP2Q==";

    /**
     * App id that must appear inside the AssignedAccess JSON value.
     */
    private static final String KIOSK_AUMID = "Microsoft.WindowsCalculator_8wekyb3d8bbwe!App";

    /**
     * App on the phone deny list. The AppPolicy XML wraps it in braces.
     */
    private static final String DENIED_APP = "A4A2F9E8-6B4C-4A7E-9D2B-1C3E5F7A9B0D";

    /** One SyncML item: the command around it, its target and its content. */
    private record SyncItem(String command, String parent, String locUri, String format, String type, String data) {
    }

    /** A desktop profile as WinDesktopProfileModelManager builds it: defaults, then the admin's choices. */
    private static WindowsDesktopConfig desktopProfile() {
        // Desktop defaults go in first, then the test overrides a few fields. Asserted values such
        // as AllowBrowser and AllowBluetooth come from those defaults rather than from setters
        // here.
        final WindowsDesktopConfig config = new WindowsDesktopConfig();

        final PasswordPolicy passwordPolicy = new PasswordPolicy();
        ManagedObjectUtils.initWinDesktopPasswordPolicyDefault(passwordPolicy);
        passwordPolicy.setMinDevicePasswordLength(8);
        passwordPolicy.setAlphanumericDevicePasswordRequired(1);
        passwordPolicy.setMaxDevicePasswordFailedAttempts(10);
        passwordPolicy.setMaxInactivityTimeDeviceLock(5);
        passwordPolicy.setDevicePasswordExpiration(90);
        config.setPasswordPolicy(passwordPolicy);

        final Restrictions restrictions = new Restrictions();
        ManagedObjectUtils.initWinDesktopDefaultRestrictions(restrictions);
        restrictions.setForbidCamera(true);
        restrictions.setAllowStorageCard(false);
        restrictions.setDeviceEncryption(true);
        // Telemetry and safe search take ManagedObjectUtils constants rather than booleans, and
        // they come out as AllowTelemetry 1 and SafeSearchPermissions 0.
        restrictions.setForbidSystemTelemetry(ManagedObjectUtils.forbidSystemTelemetryBasic);
        restrictions.setSafeSearchPermission(ManagedObjectUtils.safeSearchPermissionStrict);
        config.setRestrictions(restrictions);

        final RootCertificate rootCertificate = new RootCertificate();
        rootCertificate.setCertificateName("CN=Corp Root CA");
        rootCertificate.setCertificateHash(ROOT_HASH);
        rootCertificate.setEncodedCertificate(ROOT_DER);
        config.addRootCertificate(rootCertificate);

        // Client certificate with a password. The builder emits the password as chr and the blob
        // as b64 under the certificate's payload UUID.
        final Pkcs12Certificate clientCertificate = new Pkcs12Certificate();
        clientCertificate.setCertificateName("CN=jdoe");
        clientCertificate.setCertificateHash("0a1b2c3d4e5f60718293a4b5c6d7e8f901234567");
        clientCertificate.setCertificatePassword("p12-secret");
        clientCertificate.setEncodedCertificate("MIIKaQIBAzCCCi8GCSqG");
        config.addPkcs12Certificate(clientCertificate);

        // Only the AUMID is set on the kiosk entry.
        final AssignedAccess assignedAccess = new AssignedAccess();
        assignedAccess.setAumid(KIOSK_AUMID);
        config.setAssignedAccess(assignedAccess);
        return config;
    }

    @Test
    void desktopProfileBecomesPolicyCspItems() throws Exception {
        // Going through toXml and fromXml means the builder works on what the stored profile XML
        // keeps, not on the object built above.
        final WindowsConfig stored = WindowsConfig.fromXml(WindowsDesktopConfig.toXml(desktopProfile()),
                OsPlatform.windowsdesktop);
        final Device device = device(OsPlatform.windowsdesktop, "10.0.19045");
        // Apply session: the stored profile to apply, nothing to remove, and the same OS version
        // as the device.
        final WindowsMdmDTO dto = session("10.0.19045", stored, null);

        final SyncML response = response();
        // The builder appends its commands to the response body and must report true for this
        // profile.
        assertTrue(new WindowsMdmCommandBuilder().createApplyProfileCommands(response, device, dto));
        final Map<String, SyncItem> items = items(response);

        // password policy: Policy CSP DeviceLock area, ints, booleans as 0/1, password enabled = 0
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "DevicePasswordEnabled", "int", "0");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "MinDevicePasswordLength", "int", "8");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "AlphanumericDevicePasswordRequired", "int", "1");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "MaxDevicePasswordFailedAttempts", "int", "10");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "MaxInactivityTimeDeviceLock", "int", "5");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "DevicePasswordExpiration", "int", "90");
        // Neither value is set in desktopProfile, so the expected 0 comes from an untouched
        // desktop password policy as the builder renders it.
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "AllowSimpleDevicePassword", "int", "0");
        assertItem(items, "Sequence", "Replace", DEVICE_LOCK + "AllowIdleReturnWithoutPassword", "int", "0");

        // restrictions: forbid -> Allow policy 0, not forbidden -> 1 (Bluetooth 2), storage negated
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "Camera/AllowCamera", "int", "0");
        // Browser, Bluetooth and manual Wi-Fi are not touched by the test, so these values come
        // from the default restrictions.
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "Browser/AllowBrowser", "int", "1");
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "Connectivity/AllowBluetooth", "int", "2");
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "WiFi/AllowManualWiFiConfiguration", "int", "1");
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "Security/RequireDeviceEncryption", "int", "1");
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "System/AllowTelemetry", "int", "1");
        assertItem(items, "Sequence", "Replace", POLICY_MANAGER + "Search/SafeSearchPermissions", "int", "0");
        // The Storage CSP node takes a bool and lies outside both policy roots, so the read-back
        // loop below skips it.
        assertItem(items, "Sequence", "Replace", "./Vendor/MSFT/Storage/Disable", "bool", "true");

        // every policy node is read back (ManagementPhaseHandler) under a target the builder queries
        for (final String locUri : items.keySet()) {
            // Only nodes under the two policy roots get a read-back target. Every other item keeps
            // null and is skipped.
            String readBack = null;
            if (locUri.startsWith(POLICY_MANAGER)) {
                // For example, PolicyManager/My/Camera/AllowCamera becomes
                // PolicyManager/Device/Camera/AllowCamera, whose parent area plus ?list=StructData
                // must be in the builder's list.
                readBack = locUri.replace("/PolicyManager/My/", "/PolicyManager/Device/");
            } else if (locUri.startsWith(DEVICE_LOCK)) {
                readBack = locUri.replace("/Policy/Config/DeviceLock/", "/Policy/Result/DeviceLock/");
            }
            if (readBack != null) {
                // Cuts off the leaf to get the area node, appends the list query, and reports the
                // failing LocURI as the message.
                assertTrue(WindowsMdmCommandBuilder.POLICY_MANAGER_TARGETS_WM10.contains(
                        readBack.substring(0, readBack.lastIndexOf('/')) + "?list=StructData"), locUri);
            }
        }

        // root certificate into the system root store, kiosk app as AUMID JSON
        assertItem(items, "Sequence", "Add",
                "./Vendor/MSFT/CertificateStore/Root/System/" + ROOT_HASH + "/EncodedCertificate", "b64", ROOT_DER);
        // The kiosk Add sits directly in SyncBody, outside any Sequence, unlike the policy items.
        assertItem(items, "SyncBody", "Add", "./Vendor/MSFT/AssignedAccess/KioskModeApp", "chr",
                "{\"AUMID\":\"" + KIOSK_AUMID + "\"}");

        // client certificate: one Atomic of Adds under the payload UUID, the blob (which installs) last
        final String pfx = "./User/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall/"
                + stored.getPkcs12Certificates().get(0).getPayloadUUID() + "/";
        // The test sets neither KeyLocation nor PFXKeyExportable, so 3 and false are what the
        // builder writes for this certificate.
        assertItem(items, "Atomic", "Add", pfx + "KeyLocation", "int", "3");
        assertItem(items, "Atomic", "Add", pfx + "PFXKeyExportable", "bool", "false");
        assertItem(items, "Atomic", "Add", pfx + "PFXCertPasswordEncryptionType", "int", "0");
        assertItem(items, "Atomic", "Add", pfx + "PFXCertPassword", "chr", "p12-secret");
        assertItem(items, "Atomic", "Add", pfx + "PFXCertBlob", "b64", "MIIKaQIBAzCCCi8GCSqG");
        // The items map keeps document order, so filtering by the prefix lists the PFX nodes in
        // the order sent.
        final List<String> pfxOrder = items.keySet().stream().filter(u -> u.startsWith(pfx)).collect(Collectors.toList());
        assertEquals(pfx + "PFXCertBlob", pfxOrder.get(pfxOrder.size() - 1));
    }

    @Test
    void phoneProfileFollowsOsVersion() throws Exception {
        // Phone profile: on top of the phone password defaults, only the minimum length and one
        // denied app are set.
        final WindowsPhoneConfig config = new WindowsPhoneConfig();
        final PasswordPolicy passwordPolicy = new PasswordPolicy();
        ManagedObjectUtils.initWinPhonePasswordPolicyDefault(passwordPolicy);
        passwordPolicy.setMinDevicePasswordLength(6);
        config.setPasswordPolicy(passwordPolicy);
        final AppRestrictions appRestrictions = new AppRestrictions();
        appRestrictions.setGuids(new ArrayList<>(Arrays.asList(DENIED_APP)));
        config.setAppRestrictions(appRestrictions);

        final WindowsConfig stored = WindowsConfig.fromXml(WindowsPhoneConfig.toXml(config), OsPlatform.windowsphone);
        // Reading the XML back as windowsphone must give the phone subtype and not a plain
        // WindowsConfig.
        assertInstanceOf(WindowsPhoneConfig.class, stored);

        // Windows Phone 8.1: PolicyManager DeviceLock, and the deny list as AppPolicy XML
        Map<String, SyncItem> items = apply(device(OsPlatform.windowsphone, "8.10.14219"), "8.10.14219", stored);
        // On 8.1 the password node sits under PolicyManager/My/DeviceLock and not under the
        // desktop Policy CSP path.
        assertItem(items, "Sequence", "Replace", "./Vendor/MSFT/PolicyManager/My/DeviceLock/MinDevicePasswordLength",
                "int", "6");
        // Looked up directly instead of through assertItem, because the text/plain type is checked
        // as well and assertItem ignores type.
        final SyncItem appPolicy = items.get(
                "./Vendor/MSFT/PolicyManager/My/ApplicationManagement/ApplicationRestrictions");
        assertNotNull(appPolicy);
        assertEquals("chr", appPolicy.format());
        assertEquals("text/plain", appPolicy.type());
        // The policy carries Version 1 in the phone policy namespace, with the denied GUID in
        // braces as the ProductId.
        assertEquals("<AppPolicy Version=\"1\" xmlns=\"http://schemas.microsoft.com/phone/2013/policy\">"
                + "<Deny><App ProductId=\"{" + DENIED_APP + "}\"/></Deny></AppPolicy>", appPolicy.data());

        // Windows Phone 8.0: DeviceLock CSP of the enrolled provider, no app restrictions
        final Device wp80 = device(OsPlatform.windowsphone, "8.0.10521");
        // On 8.0 the DeviceLock provider segment comes from this server-type device property, so
        // the path contains the value set here.
        wp80.setProperty("OmaDmServerId", "MobileControl", DevicePropertyType.server);
        items = apply(wp80, "8.0.10521", stored);
        assertItem(items, "Sequence", "Replace", "./Vendor/MSFT/DeviceLock/Provider/MobileControl/MinDevicePasswordLength",
                "int", "6");
        // On 8.0 there is no PolicyManager node at all, so the deny list is not sent. The key set
        // serves as the failure message.
        assertFalse(items.keySet().stream().anyMatch(u -> u.contains("PolicyManager")), items.keySet().toString());
    }

    @Test
    void removingDesktopProfileDeletesTheNodesItSet() throws Exception {
        final WindowsConfig stored = WindowsConfig.fromXml(WindowsDesktopConfig.toXml(desktopProfile()),
                OsPlatform.windowsdesktop);
        final Device device = device(OsPlatform.windowsdesktop, "10.0.19045");
        // The same profile is applied first so the removal can be compared against the nodes that
        // apply produced.
        final Map<String, SyncItem> applied = apply(device, "10.0.19045", stored);

        // Removal session: nothing to apply, and the stored profile as the one to remove.
        final WindowsMdmDTO dto = session("10.0.19045", null, stored);
        // the device reported a disabled SD card (Get of ./Vendor/MSFT/Storage/Disable answered 200)
        final Status storageStatus = new Status(3L);
        storageStatus.setData(new Data("200"));
        final Item storageDisabled = new Item(new Source("./Vendor/MSFT/Storage/Disable"));
        storageDisabled.setData(new Data("true"));
        // The device's Get answer goes into the params as a status plus its result items, which
        // the removal consults for the storage node.
        dto.getWindowsMdmParams().setStatusForRestrictions(storageStatus);
        dto.getWindowsMdmParams().setResultItemsForRestrictions(List.of(storageDisabled));
        final SyncML response = response();
        // Removal also appends to the response and must report true.
        assertTrue(new WindowsMdmCommandBuilder().createRemoveProfileCommands(response, device, dto));
        final Map<String, SyncItem> removed = items(response);

        // each DeviceLock and PolicyManager node set on apply is deleted again
        final Set<String> policyNodes = new HashSet<>();
        // Collects every policy node from the apply output. Each one must then appear in the
        // removal output as a Delete without data.
        for (final String locUri : applied.keySet()) {
            if (locUri.startsWith(DEVICE_LOCK) || locUri.startsWith(POLICY_MANAGER)) {
                policyNodes.add(locUri);
            }
        }
        for (final String locUri : policyNodes) {
            final SyncItem item = removed.get(locUri);
            assertNotNull(item, locUri);
            assertEquals("Delete", item.command());
            assertNull(item.data(), locUri);
        }
        // Password nodes are deleted inside an Atomic while restriction nodes stay in a Sequence,
        // so the container differs between the two roots.
        assertItem(removed, "Atomic", "Delete", DEVICE_LOCK + "MinDevicePasswordLength", null, null);
        assertItem(removed, "Sequence", "Delete", POLICY_MANAGER + "Camera/AllowCamera", null, null);
        // the card is enabled again only because the device has it disabled
        assertItem(removed, "Sequence", "Delete", "./Vendor/MSFT/Storage/Disable", null, null);
        // The kiosk Delete, like its Add, sits directly in SyncBody.
        assertItem(removed, "SyncBody", "Delete", "./Vendor/MSFT/AssignedAccess/KioskModeApp", null, null);
        // The client certificate is removed with one Delete of its PFXCertInstall node rather than
        // one per child written on apply.
        assertItem(removed, "Sequence", "Delete", "./User/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall/"
                + stored.getPkcs12Certificates().get(0).getPayloadUUID(), null, null);
    }

    /**
     * Minimal device: OS platform and version, plus empty assigned-object and certificate sets so
     * the builder meets none.
     */
    private static Device device(final OsPlatform platform, final String version) {
        final Os os = new Os();
        os.setPlatform(platform);
        os.setVersion(version);
        final Device device = new Device();
        device.setOs(os);
        device.setAssignedObjects(new HashSet<>());
        device.setInstalledCertificates(new HashSet<>());
        return device;
    }

    /**
     * Builds the session the builder reads: params with OS version, the configs to apply and
     * remove and an empty certificate-node map, plus a state with an empty command map.
     */
    private static WindowsMdmDTO session(final String osVersion, final WindowsConfig toApply,
                                         final WindowsConfig toRemove) {
        final WindowsMdmParams params = new WindowsMdmParams();
        // Params and DTO each get their own IdGenerator, built with different start values.
        params.setCmdIdGen(new IdGenerator(10));
        params.setOsVersion(osVersion);
        params.setWindowsConfigToApply(toApply);
        params.setWindowsConfigToRemove(toRemove);
        params.setCertificateHashToNode(new HashMap<>());
        final WindowsMdmState state = new WindowsMdmState();
        state.setCommandMap(new HashMap<>());
        final WindowsMdmDTO dto = new WindowsMdmDTO();
        dto.setCmdIdGen(new IdGenerator(100));
        dto.setWindowsMdmParams(params);
        dto.setWindowsMdmState(state);
        return dto;
    }

    private static Map<String, SyncItem> apply(final Device device, final String osVersion, final WindowsConfig config)
            throws Exception {
        // Apply helper: a fresh response and an apply-only session, returned already parsed into
        // items.
        final SyncML response = response();
        assertTrue(new WindowsMdmCommandBuilder().createApplyProfileCommands(response, device,
                session(osVersion, config, null)));
        return items(response);
    }

    private static SyncML response() {
        // The header only has to be well formed for the writer. The tests read nothing but the
        // items.
        return new SyncML(new SyncHdr("1.2", "DM/1.2", "1", "1", new Target("urn:uuid:device"),
                new Source("https://mdm.example.com/omadm")), new SyncBody());
    }

    /** The response as written to the device, its Items by LocURI in document order. */
    private static Map<String, SyncItem> items(final SyncML response) throws Exception {
        // Writing and parsing again means the assertions check the XML as it goes out, not the
        // object tree.
        final StringWriter out = new StringWriter();
        new SafePersister().write(response, out);
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing with wildcard lookups finds Item elements whatever namespace the
        // writer puts on them.
        factory.setNamespaceAware(true);
        final NodeList items = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(out.toString())))
                .getElementsByTagNameNS("*", "Item");
        // Insertion order is document order. If a LocURI occurs twice, the entry keeps its first
        // position but takes the later item's values.
        final Map<String, SyncItem> result = new LinkedHashMap<>();
        for (int i = 0; i < items.getLength(); i++) {
            final Element item = (Element) items.item(i);
            // An Item's parent is its command, such as Add, Replace or Delete, and that command's
            // parent is Sequence, Atomic or SyncBody.
            final Element command = (Element) item.getParentNode();
            final Element parent = (Element) command.getParentNode();
            // LocURI is searched among all descendants, so it can come from Target or Source, and
            // the first match wins.
            final String locUri = text(item, "LocURI");
            result.put(locUri, new SyncItem(command.getLocalName(), parent.getLocalName(), locUri,
                    text(item, "Format"), text(item, "Type"), text(item, "Data")));
        }
        return result;
    }

    private static String text(final Element element, final String localName) {
        final NodeList nodes = element.getElementsByTagNameNS("*", localName);
        // Gives the first matching descendant's text, or null when there is none, so a Delete
        // without Data yields null data.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * Compares command, container, LocURI, format and data in one equals and leaves type out by
     * setting it to null on both sides. A null expected format or data requires that element to be
     * absent.
     */
    private static void assertItem(final Map<String, SyncItem> items, final String parent, final String command,
                                   final String locUri, final String format, final String data) {
        final SyncItem item = items.get(locUri);
        assertNotNull(item, locUri);
        assertEquals(new SyncItem(command, parent, locUri, format, null, data),
                new SyncItem(item.command(), item.parent(), item.locUri(), item.format(), null, item.data()));
    }
}

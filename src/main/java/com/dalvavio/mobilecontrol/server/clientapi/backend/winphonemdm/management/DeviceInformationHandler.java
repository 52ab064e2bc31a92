/*
 * Reads the Results items of an incoming SyncML message and writes their values onto a Device as
 * named properties. On first use, updateDevicePropertiesFromResponse builds a map from locURI to
 * property name, based on the device's platform and its OmaDmServerId property. It then walks
 * every item. Network-identifier and cellular-identity nodes are collected per interface and
 * merged into comma-separated properties after the loop. Other mapped nodes are stored directly or
 * reformatted first (device ID, RAM, storage, processor, edition, Defender state). The map is kept
 * in the instance, so it reflects the first device passed in.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.WindowsEditionMapping;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Results;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * The DeviceInformationHandler class serves as a helper to collect and apply
 * information from the device. This information includes for instance the
 * device name or the OS version.
 */
public class DeviceInformationHandler implements Serializable
{
    private static final long serialVersionUID = 1874814360176628399L;

    private static final Logger LOGGER = Logger.getLogger( DeviceInformationHandler.class );

    /**
     * device language ID
     */
    public static final String NODE_DEV_INFO_LANG = "./DevInfo/Lang";

    /**
     * device UUID
     */
    public static final String NODE_DEV_INFO_DEV_ID = "./DevInfo/DevId";

    /**
     * device name
     */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_DEVICE_NAME = "./DevDetail/Ext/Microsoft/DeviceName";

    /**
     * mobile operator name
     */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_COMMERCIALIZATION_OPERATOR = "./DevDetail/Ext/Microsoft/CommercializationOperator";

    /**
     * device SMBIOS serial number
     */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_SMBIOS_SERIAL_NUMBER = "./DevDetail/Ext/Microsoft/SMBIOSSerialNumber";

    /**
     * total storage
     */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_TOTALSTORAGE = "./DevDetail/Ext/Microsoft/TotalStorage";

    /**
     * total RAM
     */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_TOTALRAM = "./DevDetail/Ext/Microsoft/TotalRAM";

    /**
     * Wi-FI MAC address
     */
    public static final String NODE_DEV_DETAIL_EXT_WLANMAC_ADDRESS = "./DevDetail/Ext/WLANMACAddress";

    /**
     * Wi-FI IPV4 address
     */
    public static final String NODE_DEV_DETAIL_EXT_WLANIPV4_ADDRESS = "./DevDetail/Ext/WlanIPv4Address";

    /**
     * device hardware data (win desktop only)
     */
    public static final String NODE_DEV_DETAIL_EXT_DEVICE_HARDWARE_DATA = "./DevDetail/Ext/DeviceHardwareData";

    /**
     * device OS version
     */
    public static final String NODE_DEV_DETAIL_SW_V = "./DevDetail/SwV";

    /**
     * device OEM
     */
    public static final String NODE_DEV_DETAIL_OEM = "./DevDetail/OEM";

    /**
     * device type
     */
    public static final String NODE_DEV_DETAIL_DEV_TYP = "./DevDetail/DevTyp";

    /**
     * encryption enabled
     */
    private static final String NODE_REGISTRY_DEVICE_ENCRYPTION_ENABLED = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled";

    /**
     * require device encryption
     */
    public static final String NODE_POLICY_MANAGER_DEVICE_SECURITY_REQUIRE_ENCRYPTION = "./Vendor/MSFT/PolicyManager/Device/Security/RequireDeviceEncryption";

    /**
     * ActiveSync ID
     */
    public static final String NODE_FMT_DM_CLIENT_EXCHANGEID = "./Vendor/MSFT/DMClient/Provider/%s/ExchangeID";

    /**
     * Push notification: PFN
     */
    public static final String NODE_FMT_DM_CLIENT_PUSH_PFN = "./Vendor/MSFT/DMClient/Provider/%s/Push/PFN";

    /**
     * Push notification: status
     */
    public static final String NODE_FMT_DM_CLIENT_PUSH_STATUS = "./Vendor/MSFT/DMClient/Provider/%s/Push/Status";

    /**
     * Push notification: channel URI
     */
    public static final String NODE_FMT_DM_CLIENT_PUSH_CHANNEL_URI = "./Vendor/MSFT/DMClient/Provider/%s/Push/ChannelURI";

    /**
     * Removed by normalizeDeviceId only when the DevInfo/DevId value starts with it; only then are
     * non-hex characters also stripped.
     */
    private static final String DEVICE_ID_PREFIX = "urn:uuid:";

    /**
     * Network identifiers
     */
    public static final String NODE_DEVICE_STATUS_NETWORKIDENTIFIERS = "./Vendor/MSFT/DeviceStatus/NetworkIdentifiers";

    /**
     * Encryption compliance
     */
    public static final String NODE_DEVICE_STATUS_ENCRYPTION = "./Vendor/MSFT/DeviceStatus/Compliance/EncryptionCompliance";

    /**
     * Mapped to "OS Edition", whose raw value is replaced by WindowsEditionMapping.getFriendlyName
     * before it is stored.
     */
    public static final String NODE_WINDOWS_LICENSING_EDITION = "./Vendor/MSFT/WindowsLicensing/Edition";

    /**
     * Defender health
     */
    public static final String NODE_DEFENDER_HEALTH_COMPUTERSTATE = "./Vendor/MSFT/Defender/Health/ComputerState";
    /**
     * Each Defender health node maps to its own property; only ComputerState is translated, the
     * others are stored as the device sends them.
     */
    public static final String NODE_DEFENDER_HEALTH_DEFENDERENABLED = "./Vendor/MSFT/Defender/Health/DefenderEnabled";
    public static final String NODE_DEFENDER_HEALTH_SIGNATUREOUTOFDATE = "./Vendor/MSFT/Defender/Health/SignatureOutOfDate";
    public static final String NODE_DEFENDER_HEALTH_RTPENABLED = "./Vendor/MSFT/Defender/Health/RtpEnabled";
    public static final String NODE_DEFENDER_HEALTH_NISENABLED = "./Vendor/MSFT/Defender/Health/NisEnabled";

    /**
     * Cellular status information, such as IMEI and roaming
     */
    public static final String NODE_DEVICE_STATUS_CELLULAR_STATUS = "./Vendor/MSFT/DeviceStatus/CellularIdentities";

    /**
     * Built lazily by createNodePropertyMapping and never rebuilt, so the platform-specific
     * entries and the OmaDmServerId in the dynamic paths come from the first device given to this
     * instance.
     */
    private Map<String, String> nodePropertyMapping;

    /**
     * Extracts information from an incoming message
     * and fills them to the device object.
     *
     * @param message the incoming SyncML message
     * @param device the device to update
     */
    public void updateDevicePropertiesFromResponse( final SyncML message, final Device device )
    {
        // Must run before the item loop, because the lookup below reads the map without a null
        // check.
        if ( nodePropertyMapping == null )
        {
            createNodePropertyMapping( device );
        }

        // Special handling for network interface settings, since they may contain a list of interfaces.
        final Map<String, NetworkInterface> networkInterfaces = new HashMap<>();
        // Keyed by the path segment after CellularIdentities, so several items for the same
        // identity merge into one entry.
        final Map<String, CellularInterface> cellularInterfaces = new HashMap<>();

        // Every Results element and each of its items is visited in message order; for a mapped
        // node repeated later, the later value overwrites the earlier property.
        final List<Results> results = message.getSyncBody().getResultList();
        for ( final Results result : results )
        {
            final List<Item> items = result.getItems();
            for ( final Item item : items )
            {
                // Prefix checks run before the map lookup, because these list nodes carry an
                // instance segment and never match a fixed map key.
                String node = item.getSource().getLocURI();

                // Special handling for list-based properties, that is, properties that have a dynamic
                // node string, as they are organized as lists, often with the instance-ID inside.
                // An example is NetworkIdentifiers
                if ( node.startsWith( NODE_DEVICE_STATUS_NETWORKIDENTIFIERS ) )
                {
                    // For "./Vendor/MSFT/DeviceStatus/NetworkIdentifiers/001122334455/IPAddressV4"
                    // this yields "001122334455"; a URI with nothing after the node name yields
                    // null and the item is dropped.
                    final String mac = extracSegmentFromLocUri( node, "NetworkIdentifiers" );
                    if ( mac == null ) continue;

                    // The interface entry is created before the data checks, so an item without
                    // data still registers a MAC address with no addresses or type.
                    NetworkInterface nic = networkInterfaces.get( mac );
                    if ( nic == null )
                    {
                        nic = new NetworkInterface();
                        nic.macAddress = mac;
                        networkInterfaces.put( mac, nic );
                    }

                    if ( item.getData() == null ) continue;
                    final String nodeValue = item.getData().getContent();
                    if ( nodeValue == null ) continue;

                    // Only the IPAddressV4, IPAddressV6 and Type leaves are kept; any other leaf
                    // under the interface is ignored.
                    if ( node.endsWith( "/IPAddressV4" ) )
                    {
                        nic.ipV4 = nodeValue;
                    }
                    else if ( node.endsWith( "/IPAddressV6" ) )
                    {
                        nic.ipV6 = nodeValue;
                    }
                    else if ( node.endsWith( "/Type" ) )
                    {
                        nic.type = nodeValue;
                    }
                    // List items never fall through to the mapped-property handling below.
                    continue;
                }

                // This is the same handling, but for cellular information such as IMEI
                else if ( node.startsWith( NODE_DEVICE_STATUS_CELLULAR_STATUS ) )
                {
                    // The segment after CellularIdentities is taken as the IMEI and used as the
                    // key for this interface.
                    final String imei = extracSegmentFromLocUri( node, "CellularIdentities" );
                    if ( imei == null ) continue;

                    CellularInterface cic = cellularInterfaces.get( imei );
                    if ( cic == null )
                    {
                        cic = new CellularInterface();
                        cic.imei = imei;
                        cellularInterfaces.put( imei, cic );
                    }

                    if ( item.getData() == null ) continue;
                    final String nodeValue = item.getData().getContent();
                    if ( nodeValue == null ) continue;

                    // Only RoamingStatus is read; other leaves for this identity only ensure the
                    // entry exists.
                    if ( node.endsWith( "/RoamingStatus" ) )
                    {
                        // Boolean.valueOf yields true only for "true" in any letter case; any
                        // other text becomes false.
                        cic.roamingStatus = Boolean.valueOf( nodeValue );
                    }
                    continue;
                }

                // Items without data, or whose node has no map entry, are skipped silently and
                // leave the device unchanged.
                if ( item.getData() == null ) continue;

                String nodeValue = item.getData().getContent();
                boolean skipOriginalProperty = false;

                final String propertyKey = nodePropertyMapping.get( node );
                if ( propertyKey == null ) continue;

                // Special handling for password
                if ( propertyKey.equals( "PasscodePresent" ) )
                {
                    if ( "0".equals( nodeValue ) )
                    {
                        nodeValue = "1";
                    }
                    else
                    {
                        nodeValue = "0";
                    }
                }

                // Special handling for device ID. Identifiers with the urn:uuid: prefix are shortened.
                else if ( propertyKey.equals( "UDID" ) )
                {
                    // The same normalized ID is written to both UDID and serial number, so the raw
                    // value is never stored.
                    String normalizedDeviceId = normalizeDeviceId( nodeValue );
                    device.setProperty( "UDID", normalizedDeviceId, DevicePropertyType.device );
                    device.setProperty( "serial number", normalizedDeviceId, DevicePropertyType.device );
                    skipOriginalProperty = true;

                    LOGGER.debug( "setting device UDID to \"" + normalizedDeviceId + "\" " + device );
                    LOGGER.debug( "result for cmdId=\"" + result.getCmdRef() + "\" found, setting result value=\"" +
                            normalizedDeviceId + "\" for item locUri=\"" + node + "\" assigned to mapped property \"UDID\"" );
                    LOGGER.debug( "result for cmdId=\"" + result.getCmdRef() + "\" found, setting result value=\"" +
                            normalizedDeviceId + "\" for item locUri=\"" + node + "\" assigned to mapped property \"serial number\"" );
                }

                // Special handling for Wi-Fi MAC address
                else if ( propertyKey.equals( "MAC address" ) )
                {
                    // The normalized form is only used in the log lines; the raw value is what
                    // gets handed to DeviceUtils.setProperty.
                    final String wifiMac = DeviceUtils.normalizeMacAdress( nodeValue );
                    DeviceUtils.setProperty( device, "Wi-Fi MAC address", nodeValue );
                    skipOriginalProperty = true;

                    LOGGER.debug( "setting device Wi-Fi MAC address to \"" + wifiMac + "\" " + device );
                    LOGGER.debug( "result for cmdId=\"" + result.getCmdRef() + "\" found, setting result value=\"" +
                            wifiMac + "\" for item locUri=\"" + node + "\" assigned to mapped property \"" + propertyKey + "\"" );
                }

                // Special handling for Windows edition, to get a readable name
                else if ( propertyKey.equals( "OS Edition" ) )
                {
                   // The friendly name then takes the normal store path below, under "OS Edition".
                   nodeValue = WindowsEditionMapping.getFriendlyName( nodeValue );
                }

                // Special handling for Defender
                else if ( propertyKey.equals( "Defender computer state" ) )
                {
                    // Codes 0, 1, 2, 4, 8 and 16 become labels; any other code is stored
                    // unchanged.
                    nodeValue = mapDefenderComputerState( nodeValue );
                }

                // Special handling for ActiveSync ID. Values longer than 32 characters are additionally
                // stored, shortened to 32 characters, in a separate property.
                else if ( propertyKey.equals( "ActiveSync ID" ) )
                {
                    // A 40-character ID stores its first 32 characters under "ActiveSync ID
                    // shortened", and the full 40 characters still go to "ActiveSync ID" below.
                    if ( nodeValue.length() > 32 )
                    {
                        final String shortenedId = nodeValue.substring( 0, 32 );
                        device.setProperty( "ActiveSync ID shortened", shortenedId, DevicePropertyType.device );
                    }
                }

                // MEID/EMEID are stored through the device utilities
                else if ( DeviceUtils.isMeidOrEmeidKey( propertyKey ) )
                {
                    // Delegated to DeviceUtils, so the generic store at the end is skipped.
                    skipOriginalProperty = true;
                    DeviceUtils.setProperty( device, propertyKey, nodeValue );
                }

                // Special handling for RAM and storage amounts
                else if ( propertyKey.equals( "Total RAM" ) )
                {
                    final StringBuilder resultToShow = new StringBuilder();
                    // Long.parseLong throws NumberFormatException for non-numeric text, which is
                    // not caught here and ends the whole update. "%,8d" pads to width 8 with
                    // locale grouping, so 16384 becomes "  16,384 MB" with a comma separator.
                    resultToShow.append( String.format( "%,8d", Long.parseLong( nodeValue ) ) );
                    resultToShow.append( " MB" );
                    device.setProperty( "Total RAM", resultToShow.toString(), DevicePropertyType.device );
                    skipOriginalProperty = true;
                }

                else if ( propertyKey.equals( "Total Storage" ) )
                {
                    // Integer division truncates: 250000 becomes 244 (250000 / 1024 = 244.14),
                    // stored as "244 GB". Non-numeric text throws NumberFormatException out of
                    // this method.
                    final int totalStorageSizeInGb = Integer.parseInt( nodeValue ) / 1024;
                    final StringBuilder resultToShow = new StringBuilder();
                    resultToShow.append( totalStorageSizeInGb );
                    resultToShow.append( " GB" );
                    device.setProperty("Total Storage", resultToShow.toString(), DevicePropertyType.device );
                    skipOriginalProperty = true;
                }

                else if ( propertyKey.equals( "Processor" ) )
                {
                    // Stays "undefined" when the marker or the expected null-byte boundaries are
                    // missing, or when any step throws.
                    String cpuInfoToShow = "undefined";
                    try {
                        // The value arrives Base64-encoded. The decoded bytes are kept for the
                        // null-byte scan, and the same bytes decoded as UTF-8 text are used for
                        // the marker search and the final substring.
                        byte[] b64decodedNodeValueAsByteArray = Base64.decodeBase64(nodeValue.getBytes());
                        byte[] specialSymbolSequence = {1, 0, 3, 3, 0, 17, 0};

                        nodeValue = new String(b64decodedNodeValueAsByteArray, "UTF-8");
                        String specialSymbolSequenceString = new String(specialSymbolSequence, "UTF-8");

                        // The processor area starts right after the first occurrence of this
                        // marker sequence; without it the catch block below is reached.
                        int cpuInfoAreaStartPosition = nodeValue.indexOf(specialSymbolSequenceString);

                        if (cpuInfoAreaStartPosition == -1) {
                            throw new IllegalArgumentException("No processor information found");
                        }

                        cpuInfoAreaStartPosition += specialSymbolSequenceString.length();
                        // Both stay -1 unless the scan finds at least three, respectively four,
                        // null bytes after the marker.
                        int processorTypeStartPosition = -1;
                        int processorTypeEndPosition = -1;
                        int nullCount = 0;

                        // the processor type lies between the third and the fourth null byte
                        for (int currentPosition=cpuInfoAreaStartPosition;
                             nullCount != 4 && currentPosition < b64decodedNodeValueAsByteArray.length; currentPosition++)
                        {
                            // The loop ends at the fourth null byte or at the end of the data. The
                            // third null marks the start and the fourth the end, so the text
                            // between them is taken, and trim removes the leading null character.
                            if (b64decodedNodeValueAsByteArray[currentPosition] == (byte) 0) {
                                ++nullCount;
                                if (nullCount == 3) {
                                    processorTypeStartPosition = currentPosition;
                                }
                                if (nullCount == 4) {
                                    processorTypeEndPosition = currentPosition;
                                }
                            }
                        }

                        // Needs both boundaries with the end after the start; with fewer than four
                        // nulls after the marker the value stays "undefined".
                        if (processorTypeStartPosition != -1 && processorTypeEndPosition > processorTypeStartPosition) {
                            cpuInfoToShow = nodeValue.substring(processorTypeStartPosition, processorTypeEndPosition).trim();
                        }
                    } catch (Exception ex) {
                        // Parsing errors are only logged at debug level, so a malformed value
                        // still results in "Processor" being set to "undefined".
                        LOGGER.debug("Cannot parse processor type information", ex);
                    }
                    device.setProperty("Processor", cpuInfoToShow, DevicePropertyType.device);
                    skipOriginalProperty = true;
                }

                // Branches that already wrote their own properties set the flag, so the mapped key
                // is not written a second time with the raw value.
                if (!skipOriginalProperty)
                {
                    device.setProperty(propertyKey, nodeValue, DevicePropertyType.device );
                    LOGGER.debug( "result for cmdId=\"" + result.getCmdRef() + "\" found, setting result value=\"" +
                            nodeValue + "\" for item locUri=\"" + node + "\" assigned to mapped property \"" + propertyKey + "\"" );
                }
            }
        }

        // On Windows desktop, as opposed to Win Phone, there can
        // be more than one MAC address, and we take all of them.
        if ( device.getOs().isWinDesktopPlatform() )
        {
            // On desktop, each of these four properties is written after the loop even when no
            // interfaces were reported, then as empty strings. The Wi-Fi MAC set from
            // WLANMACAddress earlier is replaced.
            final StringBuilder lanMacAddressProp = new StringBuilder();
            final StringBuilder wifiMacAddressProp = new StringBuilder();
            final StringBuilder ipV4Prop = new StringBuilder();
            final StringBuilder ipV6Prop = new StringBuilder();

            // HashMap iteration order is unspecified, so the order of entries in each
            // comma-separated list can differ between calls.
            for ( Map.Entry<String, NetworkInterface> nic : networkInterfaces.entrySet() )
            {
                if ( StringUtils.isNotEmpty( nic.getValue().ipV4 ) )
                {
                    if ( ipV4Prop.length() > 0 )
                    {
                        ipV4Prop.append( ", " );
                    }
                    ipV4Prop.append( nic.getValue().ipV4 );
                }

                if ( StringUtils.isNotEmpty( nic.getValue().ipV6 ) )
                {
                    if ( ipV6Prop.length() > 0 )
                    {
                        ipV6Prop.append( ", " );
                    }
                    ipV6Prop.append( nic.getValue().ipV6 );
                }

                // Type "1" interfaces feed the LAN MAC list and type "2" the Wi-Fi MAC list; an
                // interface of any other type contributes only its IP addresses.
                if ( "1".equals( nic.getValue().type ) &&
                        StringUtils.isNotEmpty( nic.getValue().macAddress ) )
                {
                    if ( lanMacAddressProp.length() > 0 )
                    {
                        lanMacAddressProp.append( ", " );
                    }
                    lanMacAddressProp.append( nic.getValue().macAddress );
                }

                if ( "2".equals( nic.getValue().type ) &&
                     StringUtils.isNotEmpty( nic.getValue().macAddress ) )
                {
                    if ( wifiMacAddressProp.length() > 0 )
                    {
                        wifiMacAddressProp.append( ", " );
                    }
                    wifiMacAddressProp.append( nic.getValue().macAddress );
                }
            }

            // LAN and Wi-Fi MAC go through DeviceUtils, while the IP lists are stored directly as
            // device properties.
            DeviceUtils.setProperty( device, "LAN MAC address", lanMacAddressProp.toString() );
            DeviceUtils.setProperty( device, "Wi-Fi MAC address", wifiMacAddressProp.toString() );
            device.setProperty( "IPv4 address", ipV4Prop.toString(), DevicePropertyType.device );
            device.setProperty( "IPv6 address", ipV6Prop.toString(), DevicePropertyType.device );
        }

        // Cellular data is merged on every platform, but only when at least one CellularIdentities
        // item was seen.
        if ( !cellularInterfaces.isEmpty() )
        {
            final StringBuilder imeiProp = new StringBuilder();
            // "1" only when every identity reported a true RoamingStatus. One that sent no
            // RoamingStatus item keeps the default false and turns the result to "0".
            String roamingStatus = "1";

            for ( Map.Entry<String, CellularInterface> cic : cellularInterfaces.entrySet() )
            {
                if ( StringUtils.isNotEmpty( cic.getValue().imei ) )
                {
                    if ( imeiProp.length() > 0 )
                    {
                        imeiProp.append( ", " );
                    }
                    imeiProp.append( cic.getValue().imei );
                }

                if (!cic.getValue().roamingStatus)
                {
                    roamingStatus = "0";
                }
            }

            DeviceUtils.setProperty( device, "IMEI", imeiProp.toString() );
            device.setProperty( "Data roaming enabled", roamingStatus, DevicePropertyType.device );
        }

        LOGGER.debug( "successfully updated device information of " + device );
    }

    /**
     * If the given deviceId begins with "urn:uuid:" it is removed, and all non hexadecimal characters are removed,
     * during this also "-" is removed, which results in a deviceId of up to 32 characters (09AF...)
     * In every case the result is converted to lower case.
     *
     * @param deviceId device ID coming from the device
     * @return a shortened device ID
     */
    private String normalizeDeviceId( String deviceId )
    {
        // A value without the prefix is only lower-cased: "ABC-123" becomes "abc-123". With the
        // prefix, "urn:uuid:AB-CD" becomes "abcd".
        String result = deviceId;
        if ( result.startsWith( DEVICE_ID_PREFIX ) )
        {
            result = result.substring( DEVICE_ID_PREFIX.length() );
            // Applied only after the prefix is removed, so hyphens and any other non-hex
            // characters are dropped only for urn:uuid: IDs.
            result = result.replaceAll( "[^0-9A-Fa-f]", "" );
        }
        return result.toLowerCase();
    }

    /**
     * Initialize a map that binds properties to locURIs.
     */
    private void createNodePropertyMapping( final Device device )
    {
        // Keys are exact locURIs compared by string equality, and several nodes may share one
        // property name.
        final Map<String, String> map = new HashMap<>();

        // common for both
        map.put( NODE_DEV_INFO_DEV_ID, "UDID" );
        map.put( NODE_DEV_INFO_LANG, "Device language" );
        map.put( NODE_DEV_DETAIL_DEV_TYP, "Model number" );
        map.put( NODE_DEV_DETAIL_OEM, "OEM" );
        map.put( NODE_DEV_DETAIL_EXT_WLANMAC_ADDRESS, "MAC address" );
        map.put( NODE_DEV_DETAIL_EXT_MICROSOFT_COMMERCIALIZATION_OPERATOR, "Mobile operator name" );
        map.put( NODE_DEV_DETAIL_EXT_MICROSOFT_DEVICE_NAME, "User specified device name" );

        // A device that is neither phone nor desktop gets only the common and dynamic entries, so
        // SwV is not mapped for it.
        if ( device.getOs().isWinPhonePlatform() )
        {
            map.put( NODE_DEV_DETAIL_SW_V, "WinPhoneVersion" );
            map.put( NODE_REGISTRY_DEVICE_ENCRYPTION_ENABLED, "Device encryption status" );
            // Two nodes feed the same property on phones; whichever arrives later in a message
            // decides the stored value.
            map.put( NODE_POLICY_MANAGER_DEVICE_SECURITY_REQUIRE_ENCRYPTION, "Device encryption status" );
        }
        else if ( device.getOs().isWinDesktopPlatform() )
        {
            map.put( NODE_DEV_DETAIL_SW_V, "WinDesktopVersion" );
            map.put( NODE_DEVICE_STATUS_ENCRYPTION, "Device encryption status" );
            map.put( NODE_DEV_DETAIL_EXT_MICROSOFT_SMBIOS_SERIAL_NUMBER, "SMBIOS serial number" );
            map.put( NODE_DEV_DETAIL_EXT_MICROSOFT_TOTALRAM, "Total RAM" );
            map.put( NODE_DEV_DETAIL_EXT_MICROSOFT_TOTALSTORAGE, "Total Storage" );
            map.put( NODE_DEV_DETAIL_EXT_WLANIPV4_ADDRESS, "Wi-Fi IPv4 address" );
            map.put( NODE_DEV_DETAIL_EXT_DEVICE_HARDWARE_DATA, "Processor" );
        }

        // add dynamic nodes
        final String providerId = device.getPropertyValue( "OmaDmServerId" );

        // The provider segment comes from the OmaDmServerId property. String.format writes "null"
        // into the path if that property is null, so only URIs containing that text would match.
        final String dynamicNode = String.format( NODE_FMT_DM_CLIENT_EXCHANGEID, providerId );
        map.put( dynamicNode, "ActiveSync ID" );

        map.put( String.format( NODE_FMT_DM_CLIENT_PUSH_PFN, providerId ), "Push PFN" );
        map.put( String.format( NODE_FMT_DM_CLIENT_PUSH_STATUS, providerId ), "Push status" );
        map.put( String.format( NODE_FMT_DM_CLIENT_PUSH_CHANNEL_URI, providerId ), "Push channel URI" );

        map.put( NODE_WINDOWS_LICENSING_EDITION, "OS Edition" );

        map.put( NODE_DEFENDER_HEALTH_COMPUTERSTATE, "Defender computer state" );
        map.put( NODE_DEFENDER_HEALTH_DEFENDERENABLED, "Defender enabled" );
        map.put( NODE_DEFENDER_HEALTH_SIGNATUREOUTOFDATE, "Defender signature out of date" );
        map.put( NODE_DEFENDER_HEALTH_RTPENABLED, "Defender real-time protection running" );
        map.put( NODE_DEFENDER_HEALTH_NISENABLED, "Defender network protection running" );

        map.put( "./Vendor/MSFT/DeviceStatus/Antivirus/SignatureStatus", "Antivirus SignatureStatus" );
        map.put( "./Vendor/MSFT/DeviceStatus/Antivirus/Status", "Antivirus Status" );
        map.put( "./Vendor/MSFT/DeviceStatus/Antispyware/SignatureStatus", "Antispyware SignatureStatus" );
        map.put( "./Vendor/MSFT/DeviceStatus/Antispyware/Status", "Antispyware Status" );
        map.put( "./Vendor/MSFT/DeviceStatus/Firewall/Status", "Firewall Status" );

        // Assigned only once it is complete, so the field never points to a partly filled map.
        nodePropertyMapping = map;
    }

    /**
     * Returns null for null and passes unknown codes through, so "3" is stored as "3".
     */
    protected String mapDefenderComputerState( final String value )
    {
        if ( value == null )
        {
            return null;
        }

        switch ( value )
        {
            case "0":
                return "Clean";

            case "1":
                return "Pending full scan";

            case "2":
                return "Pending reboot";

            case "4":
                return "Pending manual steps";

            case "8":
                return "Pending offline scan";

            case "16":
                return "Pending critical failure";

            default:
                return value;
        }
    }

    /**
     * Returns the single path segment after "/sourceNode/". It returns null for an empty URI, a
     * missing node, or nothing after the node. The leading slash stops a node name that is only a
     * suffix of another segment from matching.
     */
    protected String extracSegmentFromLocUri( final String locUri, final String sourceNode )
    {
        if ( StringUtils.isEmpty( locUri ) )
        {
            return null;
        }

        final String nodeWithSlashes = "/" + sourceNode + "/";
        int pos = locUri.indexOf( nodeWithSlashes );
        if ( pos == -1 ) return null;

        // If no slash follows, the remaining suffix is itself the segment, as in
        // "…/CellularIdentities/123456".
        final String suffix = locUri.substring( pos + nodeWithSlashes.length(), locUri.length() );
        if ( suffix.isEmpty() ) return null;
        pos = suffix.indexOf( "/" );
        if ( pos == -1 ) return suffix;
        return suffix.substring( 0, pos );
    }

    /**
     * Auxiliary data structure for network interfaces
     */

    private static class NetworkInterface
    {
        /**
         * Filled from separate result items that share the same MAC key; type holds the device's
         * raw Type string, compared later against "1" and "2".
         */
        String macAddress;
        String ipV4;
        String ipV6;
        String type;
    }

    /**
     * One entry per identity segment; roamingStatus defaults to false until a RoamingStatus item
     * sets it.
     */
    private static class CellularInterface
    {
        String imei;
        boolean roamingStatus;
    }
}

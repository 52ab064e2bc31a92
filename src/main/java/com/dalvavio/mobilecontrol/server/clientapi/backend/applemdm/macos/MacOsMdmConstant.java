package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

/**
 * Holds the plist keys, values and command ids of the macOS MDM protocol. Renaming a string breaks
 * matching with device messages.
 */
public final class MacOsMdmConstant {

    /**
     * Not instantiable; the class only holds constants.
     */
    private MacOsMdmConstant() {
    }

    /**
     * Property name in check in request that sets device udid.
     */
    public static final String PROPERTY_UDID = "UDID";

    /**
     * UserId property in check in request that is only set when the check in request is
     * not from the MDM Daemon but MDM Agent.
     */
    public static final String PROPERTY_USERID = "UserID";

    /**
     * Name of current logged in user in macOS specific dictionary/storage safe format.
     */
    public static final String PROPERTY_USERNAME_SHORT = "UserShortName";

    /**
     * Full name of current logged in user
     */
    public static final String PROPERTY_USERNAME_LONG = "UserLongName";


    /**
     *  Message types for the MDM checkin request from devices
     */
    public static final String CHECKIN_MESSAGETYPE_AUTHENTICATE =
            "Authenticate";

    /**
     * Compared with the check-in MessageType value to select token update handling.
     */
    public static final String CHECKIN_MESSAGETYPE_TOKENUPDATE =
            "TokenUpdate";

    /**
     * Compared with the check-in MessageType value to select check out handling.
     */
    public static final String CHECKIN_MESSAGETYPE_CHECKOUT =
            "CheckOut";

    /**
     * Sent by the MDM agent; handled according to the customer's user management mode.
     */
    public static final String CHECKIN_MESSAGETYPE_USER_AUTHENTICATE =
            "UserAuthenticate";

    /**
     * Property names in check in request for gathering relevant data needed
     * for mdm daemon and agent
     */
    public static final String CHECKIN_PROPERTY_MESSAGETYPE = "MessageType";
    /**
     * Read on token update and stored per user (agent) or per device (daemon).
     */
    public static final String CHECKIN_PROPERTY_PUSHMAGIC = "PushMagic";
    /**
     * This value is binary plist data, not a string.
     */
    public static final String CHECKIN_PROPERTY_TOKEN = "Token";
    /**
     * Stored as the profile topic next to the push token.
     */
    public static final String CHECKIN_PROPERTY_TOPIC = "Topic";

    /**
     * Property in MDM Server response indicating result of commmand processing.
     */
    public static final String STATUS = "Status";

    /**
     * Property value indicating that a command was processed successfully
     */
    public static final String STATUS_IDLE = "Idle";

    /**
     * Property value indicating that a command was acknowledged
     */
    public static final String STATUS_ACKNOWLEDGED = "Acknowledged";

    /**
     * Property value indicating that device needs some user interaction
     */
    public static final String STATUS_NOTNOW = "NotNow";

    /**
     * Property value indicating that device got an error during command
     * processing
     */
    public static final String STATUS_ERROR = "Error";

    /**
     * Property name for UNSuccessful command processing
     */
    public static final String STATUS_ERROR_ERROR_CHAIN = "ErrorChain";

    /**
     * Error code for problems during command processing
     */
    public static final String STATUS_ERROR_ERROR_CODE = "ErrorCode";

    /**
     * Error domain for problems during command processing.
     */
    public static final String STATUS_ERROR_CHAIN_DOMAIN = "ErrorDomain";

    /**
     * Error description in english for problems during command processing
     */
    public static final String STATUS_ERROR_CHAIN_DESCRIPTION = "USEnglishDescription";
    /**
     * Key for the localized error description in an error chain entry.
     */
    public static final String STATUS_ERROR_CHAIN_LOCALIZED_DESCRIPTION = "LocalizedDescription";

    /**
     * Error code used if the profile could not be installed.
     */
    public static final int ERROR_CODE_PROFILE_NOT_INSTALLED = 12075;

    /**
     * Error code used if the profile could not be found.
     */
    public static final int ERROR_CODE_PROFILE_NOT_FOUND = 89;

    /**
     * Properties that will be sent as part of a mdm command
     */
    public static final String REQUEST_PROPERTY_COMMAND_UUID = "CommandUUID";

    /**
     * Key that names the command in an MDM request.
     */
    public static final String REQUEST_PROPERTY_REQUEST_TYPE = "RequestType";

    /**
     * RequestType for the MDM command with relevant data being
     * the list of installed applications
     */
    public static final String COMMAND_NAME_INSTALLED_APPLICATION_LIST =
            "InstalledApplicationList";

    /**
     * RequestType for the MDM command with relevant data: Device Name,
     * Model Version, Capacity, UDID, etc.
     */
    public static final String COMMAND_NAME_DEVICE_INFORMATION = "DeviceInformation";

    /**
     * RequestType for the MDM command with relevant data: security information
     */
    public static final String COMMAND_NAME_SECURITY_INFO = "SecurityInfo";

    /**
     * RequestType for the MDM command to wipe the device
     */
    public static final String COMMAND_NAME_ERASE_DEVICE = "EraseDevice";

    /**
     * RequestType for the MDM command to lock device and set passcode.
     */
    public static final String COMMAND_NAME_DEVICE_LOCK = "DeviceLock";

    /**
     * RequestType for the MDM command to remove an installed profile.
     */
    public static final String COMMAND_NAME_REMOVE_PROFILE = "RemoveProfile";

    /**
     * RequestType for the MDM command to install a profile.
     */
    public static final String COMMAND_NAME_INSTALL_PROFILE = "InstallProfile";

    /**
     * RequestType for the MDM command to install an application.
     */
    public static final String COMMAND_NAME_INSTALL_APP = "InstallApplication";

    /**
     * RequestType for the MDM command with relevant data: list of installed certificates and identities
     */
    public static final String COMMAND_NAME_CERTIFICATE_LIST = "CertificateList";
    
    /**
     * RequestType for the MDM command with relevant data: list of installed profiles
     */
    public static final String COMMAND_NAME_PROFILE_LIST = "ProfileList";

    /**
     * RequestType for the MDM command with relevant data to install the
     * MDM agent for user enrollments.
     */
    public static final String COMMAND_NAME_INSTALL_ENTERPRISE_APPLICATION =
            "InstallEnterpriseApplication";

    /**
     * Command id that is used when installed application list is requested
     */
    public static final long COMMAND_ID_INSTALLED_APPLICATION_LIST = 1L;

    /**
     * Command id that is used when device information is requested
     */
    public static final long COMMAND_ID_DEVICE_INFORMATION = 2L;
    
    /**
     * Command id that is used when certificates and identities are requested
     */
    public static final long COMMAND_ID_CERTIFICATE_LIST = 3L;
    
    /**
     * Command id that is used when security info is requested
     */
    public static final long COMMAND_ID_SECURITY_INFO = 4L;
    
    /**
     * Command id that is used when profiles information is requested
     */
    public static final long COMMAND_ID_PROFILE_LIST = 5L;

    /**
     * Command id that is used for locking the device.
     */
    public static final long COMMAND_ID_DEVICE_LOCK = 1001L;

    /**
     * Command id that is used for wiping the device.
     */
    public static final long COMMAND_ID_ERASE_DEVICE = 1002L;

    /**
     * Command id that is used to remove an assigned certificate or profile.
     */
    public static final long COMMAND_ID_REMOVE_ASSIGNED_POLICY = 2001L;

    /**
     * Command id that is used to install an certificate or profile or to verify that
     * it has been installed correctly.
     */
    public static final long COMMAND_ID_INSTALL_ASSIGNED_POLICY = 2002L;

    /**
     * Command id that is used to install an app or to verify that it has been installed correctly.
     */
    public static final long COMMAND_ID_INSTALL_APP = 2003L;

    /**
     * Command id that is used to install the mdm agent for user enrollment.
     */
    public static final long COMMAND_ID_INSTALL_ENTERPRISE_APPLICATION = 2004L;

    /**
     * Property names that will be found in response to MDM Server request
     */
    public static final String DEVICE_INFORMATION_QUERY_RESPONSE =
            "QueryResponses";

    /**
     * Keys below are read from the device information query response.
     */
    public static final String DEVICE_INFORMATION_WIFI_MAC =
            "WiFiMAC";

    /**
     * Key for the device's Ethernet MAC addresses.
     */
    public static final String DEVICE_INFORMATION_ETHERNET_MACS =
            "EthernetMACs";

    /**
     * Key for the device name.
     */
    public static final String DEVICE_INFORMATION_DEVICE_NAME =
            "DeviceName";

    /**
     * Key for the OS version.
     */
    public static final String DEVICE_INFORMATION_OS_VERSION =
            "OSVersion";
    
    /**
     * Key for the model name.
     */
    public static final String DEVICE_INFORMATION_MODEL_NAME =
            "ModelName";

    /**
     * Key for the model.
     */
    public static final String DEVICE_INFORMATION_MODEL =
            "Model";

    /**
     * Key for the product name.
     */
    public static final String DEVICE_INFORMATION_PRODUCT_NAME =
            "ProductName";

    /**
     * Key for the serial number.
     */
    public static final String DEVICE_INFORMATION_SERIAL_NUMBER =
            "SerialNumber";

    /**
     * Key for the device capacity.
     */
    public static final String DEVICE_INFORMATION_DEVICE_CAPACITY =
            "DeviceCapacity";

    /**
     * Key for the available device capacity.
     */
    public static final String DEVICE_INFORMATION_AVAILABLE_DEVICE_CAPACITY =
            "AvailableDeviceCapacity";

    /**
     * Indicates if the System Integrity Protection is enabled on the device
     */
    public static final String DEVICE_INFORMATION_SYSTEM_INTEGRITY_PROTECTION_ENABLED =
            "SystemIntegrityProtectionEnabled";

    /**
     * Key for the host name.
     */
    public static final String DEVICE_INFORMATION_HOST_NAME =
            "HostName";

    /**
     * Key for the EAS device identifier.
     */
    public static final String DEVICE_INFORMATION_EAS_DEVICE_IDENTIFIER =
            "EASDeviceIdentifier";

    /**
     * Key for the dictionary that holds the OS update flags defined below.
     */
    public static final String DEVICE_INFORMATION_OS_UPDATE_SETTING =
            "OSUpdateSettings";

    /**
     * Indicates if the automatic checks for the latest OS updates are enabled
     */
    public static final String DEVICE_INFORMATION_OS_UPDATE_SETTING_AUTOMATIC_CHECK_ENABLED =
            "AutoCheckEnabled";

    /**
     * Indicates if OS updates are scheduled to be downloaded and installed automatically in the background
     */
    public static final String DEVICE_INFORMATION_OS_UPDATE_SETTING_AUTOMATIC_OS_INSTALLATION_ENABLED =
            "AutomaticOSInstallationEnabled";

    /**
     * Indicates if the device will automatically install downloaded critical updates and security patches
     */
    public static final String DEVICE_INFORMATION_OS_UPDATE_SETTING_AUTOMATIC_SECURTITY_UPDATES_ENABLED =
            "AutomaticSecurityUpdatesEnabled";

    /**
     * Indicates if the device will automatically install apps downloaded from the App Store.
     */
    public static final String DEVICE_INFORMATION_OS_UPDATE_SETTING_AUTOMATIC_APP_INSTALLATION_ENABLED =
            "AutomaticAppInstallationEnabled";

    /**
     * Key for the security info data in the response.
     */
    public static final String SECURITY_INFO =
            "SecurityInfo";

    /**
     * Indicates the security features of the hardware encryption of the primary internal disk.
     */
    public static final String SECURITY_INFO_HARDWARE_ENCRYPTION_CAPS =
            "HardwareEncryptionCaps";

    /**
     * Keys for FileVault disk encryption state and its recovery keys.
     */
    public static final String SECURITY_INFO_FDE_ENABLED =
            "FDE_Enabled";

    /**
     * Key for whether a personal recovery key exists.
     */
    public static final String SECURITY_INFO_FDE_HAS_PERSONAL_RECOVERY_KEY =
            "FDE_HasPersonalRecoveryKey";

    /**
     * Key for whether an institutional recovery key exists.
     */
    public static final String SECURITY_INFO_FDE_HAS_INSTITUTIONAL_RECOVERY_KEY =
            "FDE_HasInstitutionalRecoveryKey";

    /**
     * Key for the dictionary that holds FirewallEnabled.
     */
    public static final String SECURITY_INFO_FIREWALL_SETTINGS =
            "FirewallSettings";

    /**
     * Key for whether the firewall is enabled, inside FirewallSettings.
     */
    public static final String SECURITY_INFO_FIREWALL_SETTINGS_FIREWALL_ENABLED =
            "FirewallEnabled";

    /**
     * The key string is "FirmwarePasswordStatus", although the constant is named for settings.
     */
    public static final String SECURITY_INFO_FIRMWARE_PASSWORD_SETTINGS =
            "FirmwarePasswordStatus";

    /**
     * Key for whether a firmware password exists, inside FirmwarePasswordStatus.
     */
    public static final String SECURITY_INFO_FIRMWARE_PASSWORD_SETTINGS_PASSWORD_EXISTS =
            "PasswordExists";

    /**
     * Key for the list of installed applications, which uses the same name as the command.
     */
    public static final String INSTALLED_APPLICATION_LIST =
            "InstalledApplicationList";

    /**
     * Key for an installed application's identifier.
     */
    public static final String INSTALLED_APPLICATION_LIST_IDENTIFIER =
            "Identifier";

    /**
     * Key for an installed application's name.
     */
    public static final String INSTALLED_APPLICATION_LIST_NAME =
            "Name";

    /**
     * The version key is ShortVersion, not Version.
     */
    public static final String INSTALLED_APPLICATION_LIST_VERSION =
            "ShortVersion";
    
    /**
     * Key for the list of certificates, which uses the same name as the command.
     */
    public static final String CERTIFICATE_LIST =
            "CertificateList";
    
    /**
     * Key for a certificate's common name.
     */
    public static final String CERTIFICATE_LIST_COMMON_NAME =
            "CommonName";
    
    /**
     * Key for a certificate's data.
     */
    public static final String CERTIFICATE_LIST_DATA =
            "Data";
    
    /**
     * Key for whether a certificate entry is an identity.
     */
    public static final String CERTIFICATE_LIST_IS_IDENTITY =
            "IsIdentity";
    
    /**
     * Key for the list of profiles, which uses the same name as the command.
     */
    public static final String PROFILE_LIST =
            "ProfileList";
    
    /**
     * Each profile is identified by its PayloadIdentifier.
     */
    public static final String PROFILE_LIST_PROFILE_IDENTIFIER =
            "PayloadIdentifier";
    
    /**
     * Keys used in the app install manifest.
     */
    public static final String PROPERTY_MANIFEST =
            "Manifest";

    /**
     * Key for the items in the manifest.
     */
    public static final String PROPERTY_MANIFEST_ITEMS =
            "items";

    /**
     * Key for the assets of a manifest item.
     */
    public static final String PROPERTY_MANIFEST_ASSETS =
            "assets";

    /**
     * Key for the kind of a manifest asset or item.
     */
    public static final String PROPERTY_MANIFEST_KIND =
            "kind";

    /**
     * Property name/value to describe a software package
     */
    public static final String PROPERTY_MANIFEST_KIND_PACKAGE =
            "software-package";

    /**
     * Property name/value to describe a software
     */
    public static final String PROPERTY_MANIFEST_KIND_SOFTWARE =
            "software";

    /**
     * Property name for size of the apple package file in the manifest
     */
    public static final String PROPERTY_MANIFEST_SHASIZE =
            "sha256-size";

    /**
     * Property name holding value of the sha checksum of the apple package
     * file in the manifest
     */
    public static final String PROPERTY_MANIFEST_SHA =
            "sha256s";

    /**
     * Property name holding value of the download link
     */
    public static final String PROPERTY_MANIFEST_URL =
            "url";

    /**
     * Key for the metadata that holds bundle id, version, size and titles.
     */
    public static final String PROPERTY_MANIFEST_METADATA =
            "metadata";

    /**
     * Property name/value to describe bundle identifier for the software package.
     */
    public static final String PROPERTY_MANIFEST_BUNDLE_ID =
            "bundle-identifier";

    /**
     * Property name/value to describe bundle version for the software package.
     */
    public static final String PROPERTY_MANIFEST_BUNDLE_VERSION =
            "bundle-version";

    /**
     * Property name for the size of the apple package file in metadata
     */
    public static final String PROPERTY_MANIFEST_SIZE =
            "sizeInBytes";

    /**
     * Property name for shown install task title
     */
    public static final String PROPERTY_MANIFEST_SUBTITLE =
            "subtitle";

    /**
     * Property name for shown app name
     */
    public static final String PROPERTY_MANIFEST_TITLE =
            "title";
}

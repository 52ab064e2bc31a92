/*
 * Holds the string constants for the Windows MDM protocol, all public static final and never
 * instantiated because the only constructor is private. They fall into groups: CmdId reference
 * values, node URIs on the device, command verbs and data formats, relative path segments that are
 * appended to node URIs, String.format templates with %s placeholders, alert type names, and one
 * OS build number. Code that builds commands and code that reads device replies must use the same
 * constant for the match to work.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

/**
 * Constants for the Windows MDM protocol, including the predefined CmdId values.
 */
public class WindowsMdmConstants {
    /* COMMAND ID Mapper */
    public final static String COMMAND_ID_REF_OS_VERSION = "1";
    public final static String COMMAND_ID_REF_CERTIFICATE_STORE = "2";
    public final static String COMMAND_ID_REF_RESTRICTIONS = "3";
    public final static String COMMAND_ID_REF_EAS_ACCOUNTS = "4";
    public final static String COMMAND_ID_REF_SCEPS = "5";
    public final static String COMMAND_ID_REF_AET = "6";
    public final static String COMMAND_ID_REF_PUSH_PFN = "7";
    public final static String COMMAND_ID_REF_SERVICE_ADDRESS = "8";
    /**
     * The ids from 9 through 14 follow the same order as the six RemoteFind Location child nodes
     * further down, from Latitude to Age.
     */
    public final static String COMMAND_ID_REF_REMOTEFIND_LATITUDE = "9";
    public final static String COMMAND_ID_REF_REMOTEFIND_LONGITUDE = "10";
    public final static String COMMAND_ID_REF_REMOTEFIND_ALTITUDE = "11";
    public final static String COMMAND_ID_REF_REMOTEFIND_ACCURACY = "12";
    public final static String COMMAND_ID_REF_REMOTEFIND_ALTITUDEACCURACY = "13";
    public final static String COMMAND_ID_REF_REMOTEFIND_AGE = "14";
    public final static String COMMAND_ID_REF_IMAP_ACCOUNTS = "15";


    /**
     * The app inventory ids, 16 to 19, each have their own matching app management node below:
     * Win32 inventory, NonStore, AppStore and System.
     */
    public final static String COMMAND_ID_REF_APP_WIN32 = "16";
    public final static String COMMAND_ID_REF_APP_NON_STORE = "17";
    public final static String COMMAND_ID_REF_APP_STORE = "18";
    public final static String COMMAND_ID_REF_APP_SYSTEM = "19";

    /**
     * These ids continue the sequence after 19, so every CmdId in this class stays unique. A
     * reply's CmdRef can then be traced back to exactly one request.
     */
    public final static String COMMAND_ID_REF_APP_UNINSTALL = "20";
    public final static String COMMAND_ID_REF_APP_INSTALL_EXEC = "21";

    /**
     * This has the same value as FORMAT_CHR, so the two can be used interchangeably as the "chr"
     * format.
     */
    public final static String PARM_DATATYPE_CHARACTER = "chr";

    /**
     * WindowsMdmUtilities.isUserConfiguredItems reads these four names. It matches Schedule,
     * MailAgeFilter and Logging only as a URI suffix, but matches ContentTypes anywhere in the
     * URI.
     */
    public final static String EAS_USER_CONFIGURED_NODE_CONTENT_TYPES = "ContentTypes";
    public final static String EAS_USER_CONFIGURED_NODE_LOGGING = "Logging";
    public final static String EAS_USER_CONFIGURED_NODE_MAILAGEFILTER = "MailAgeFilter";
    public final static String EAS_USER_CONFIGURED_NODE_SCHEDULE = "Schedule";

    /**
     * This begins with '?', so it is a query string to put after a node URI, not a node path of
     * its own.
     */
    public final static String NODE_QUERY_STRUCTDATA = "?list=StructData";
    public final static String NODE_VENDOR_MSFT_DM_CLIENT_PROVIDER = "./Vendor/MSFT/DMClient/Provider";
    public final static String NODE_VENDOR_MSFT_ACTIVE_SYNC_ACCOUNTS = "./Vendor/MSFT/ActiveSync/Accounts";
    public final static String NODE_VENDOR_MSFT_ENTERPRISE_APP_MANAGEMENT = "./Vendor/MSFT/EnterpriseAppManagement";
    /**
     * Unlike most node URIs here, this one ends with a '/', so a child segment can be appended
     * directly with no separator. The same holds for the SCEP store node below.
     */
    public final static String NODE_VENDOR_MSFT_EMAIL2 = "./Vendor/MSFT/EMAIL2/";
    public final static String NODE_VENDOR_MSFT_DEVICE_LOCK_PROVIDER = "./Vendor/MSFT/DeviceLock/Provider";
    public final static String NODE_VENDOR_MSFT_DEVICE_LOCK = "./Vendor/MSFT/DeviceLock";
    public final static String NODE_VENDOR_MSFT_CERTIFICATE_STORE = "./Vendor/MSFT/CertificateStore";
    public final static String NODE_VENDOR_MSFT_CERTIFICATE_STORE_CA = "./Vendor/MSFT/CertificateStore/CA";
    public final static String NODE_VENDOR_MSFT_CERTIFICATE_STORE_ROOT = "./Vendor/MSFT/CertificateStore/ROOT";
    public final static String NODE_VENDOR_MSFT_CERTIFICATE_STORE_MY_USER = "./Vendor/MSFT/CertificateStore/My/User";
    public final static String NODE_VENDOR_MSFT_CERTIFICATE_STORE_MY_SCEP = "./Vendor/MSFT/CertificateStore/My/SCEP/";

    public final static String NODE_VENDOR_MSFT_STORAGE_DISABLE = "./Vendor/MSFT/Storage/Disable";
    public final static String NODE_VENDOR_MSFT_REGISTRY_HKLM_SOFTWARE_MICROSOFT_DEVICE_ENCRYPTION_ENABLED =
            "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled";
    /**
     * These are exec-style action nodes: wipe, protected wipe, lock, lock with PIN reset, and
     * unenroll. NewPINValue sits under the same RemoteLock node.
     */
    public final static String NODE_VENDOR_MSFT_REMOTE_WIPE = "./Vendor/MSFT/RemoteWipe/doWipe";
    public final static String NODE_VENDOR_MSFT_REMOTE_WIPE_PROTECTED = "./Vendor/MSFT/RemoteWipe/doWipeProtected";
    public final static String NODE_VENDOR_MSFT_REMOTE_LOCK = "./Vendor/MSFT/RemoteLock/Lock";
    public final static String NODE_VENDOR_MSFT_REMOTE_LOCK_LOCKANDRESET = "./Vendor/MSFT/RemoteLock/LockAndResetPIN";
    public final static String NODE_VENDOR_MSFT_REMOTE_LOCK_NEWPINVALUE = "./Vendor/MSFT/RemoteLock/NewPINValue";
    public final static String NODE_VENDOR_MSFT_DM_CLIENT_UNENROLL = "./Vendor/MSFT/DMClient/Unenroll";

    /**
     * Every device-scope PolicyManager area shares the prefix
     * "./Vendor/MSFT/PolicyManager/Device/" followed by the area name.
     */
    public final static String NODE_POLICY_MANAGER_DEVICE_WIFI = "./Vendor/MSFT/PolicyManager/Device/WiFi";
    public final static String NODE_POLICY_MANAGER_DEVICE_SYSTEM = "./Vendor/MSFT/PolicyManager/Device/System";
    public final static String NODE_POLICY_MANAGER_DEVICE_CAMERA = "./Vendor/MSFT/PolicyManager/Device/Camera";
    public final static String NODE_POLICY_MANAGER_DEVICE_SEARCH = "./Vendor/MSFT/PolicyManager/Device/Search";
    public final static String NODE_POLICY_MANAGER_DEVICE_BROWSER = "./Vendor/MSFT/PolicyManager/Device/Browser";
    public final static String NODE_POLICY_MANAGER_DEVICE_ACCOUNTS = "./Vendor/MSFT/PolicyManager/Device/Accounts";
    public final static String NODE_POLICY_MANAGER_DEVICE_SECURITY = "./Vendor/MSFT/PolicyManager/Device/Security";
    public final static String NODE_POLICY_MANAGER_DEVICE_ABOVELOCK = "./Vendor/MSFT/PolicyManager/Device/AboveLock";
    public final static String NODE_POLICY_MANAGER_DEVICE_EXPERIENCE = "./Vendor/MSFT/PolicyManager/Device/Experience";
    public final static String NODE_POLICY_MANAGER_DEVICE_DEVICE_LOCK = "./Vendor/MSFT/PolicyManager/Device/DeviceLock";
    public final static String NODE_POLICY_MANAGER_DEVICE_CONNECTIVITY =
            "./Vendor/MSFT/PolicyManager/Device/Connectivity";
    public final static String NODE_POLICY_MANAGER_DEVICE_APPMANAGEMENT =
            "./Vendor/MSFT/PolicyManager/Device/ApplicationManagement";
    public final static String NODE_POLICY_MANAGER_DEVICE_SETTINGS = "./Vendor/MSFT/PolicyManager/Device/Settings";

    /**
     * This node uses the My scope, not the Device scope. The Result node on the next line starts
     * with "./Device/", while the PolicyManager constants above do not.
     */
    public final static String NODE_POLICY_MANAGER_MY_DEVICE_LOCK = "./Vendor/MSFT/PolicyManager/My/DeviceLock";
    public final static String NODE_POLICY_RESULT_DEVICE_LOCK = "./Device/Vendor/MSFT/Policy/Result/DeviceLock";
    public final static String NODE_APP_RESTRICTIONS =
            "./Vendor/MSFT/PolicyManager/My/ApplicationManagement/ApplicationRestrictions";

    /**
     * The command verbs are lowercase strings.
     */
    public final static String CMD_EXEC = "exec";
    public final static String CMD_ADD = "add";
    public final static String CMD_REPLACE = "replace";

    public final static String FORMAT_CHR = "chr";


    /**
     * This is the parent of the six Location child URIs that follow. Each child is this path plus
     * "/" and a field name.
     */
    public final static String NODE_LOCATION = "./Vendor/MSFT/RemoteFind/Location";
    public final static String NODE_LOCATION_LATITUDE = "./Vendor/MSFT/RemoteFind/Location/Latitude";
    public final static String NODE_LOCATION_LONGITUDE = "./Vendor/MSFT/RemoteFind/Location/Longitude";
    public final static String NODE_LOCATION_ALTITUDE = "./Vendor/MSFT/RemoteFind/Location/Altitude";
    public final static String NODE_LOCATION_ACCURACY = "./Vendor/MSFT/RemoteFind/Location/Accuracy";
    public final static String NODE_LOCATION_ALTITUDEACCURACY = "./Vendor/MSFT/RemoteFind/Location/AltitudeAccuracy";
    public final static String NODE_LOCATION_AGE = "./Vendor/MSFT/RemoteFind/Location/Age";

    /**
     * These segments start with '/' so they can be appended straight after an app node URI. For
     * example, APP_INVENTORY_WIN32_INSTALLED_PROGRAM + "/x" + APP_MANAGEMENT_VERSION gives
     * ".../Win32InstalledProgram/x/Version".
     */
    public final static String APP_MANAGEMENT_VERSION = "/Version";
    public final static String APP_MANAGEMENT_NAME = "/Name";
    public final static String APP_MANAGEMENT_PRODUCT_CODE = "/MsiProductCode";
    /**
     * The System, NonStore and AppStore nodes below use the "./Device/" scope. The two nodes that
     * follow them use "./User/".
     */
    public final static String APP_INVENTORY_WIN32_INSTALLED_PROGRAM =
            "./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram";
    public final static String APP_MANAGEMENT_SYSTEM =
            "./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/System";
    public final static String APP_MANAGEMENT_NON_STORE =
            "./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/NonStore";
    public final static String APP_MANAGEMENT_APP_STORE =
            "./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/AppStore";
    public final static String APP_MANAGEMENT_USER_NON_STORE =
            "./User/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/NonStore";
    public final static String APP_MANAGEMENT_USER_STORE =
            "./User/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/AppStore";

    /**
     * This node ends with '/', so an identifier can be appended and then followed by
     * APP_MANAGEMENT_MSI_DOWNLOAD_INSTALL.
     */
    public final static String APP_MANAGEMENT_MSI =
            "./Device/Vendor/MSFT/EnterpriseDesktopAppManagement/MSI/";
    public final static String APP_MANAGEMENT_MSI_DOWNLOAD_INSTALL = "/DownloadInstall";
    /**
     * The template takes five %s values, in this order: job id (the template wraps it in braces),
     * product version, content URL, file hash and command line. TimeOut 5, RetryCount 3 and
     * RetryInterval 1 are fixed. With String.format, missing arguments throw an exception and
     * extra arguments are ignored.
     */
    public final static String APP_MANAGEMENT_MSI_INSTALL_JOB = "<MsiInstallJob id=\"{%s}\"><Product Version=\"%s\">" +
            "<Download><ContentURLList><ContentURL>" +
            "%s</ContentURL></ContentURLList></Download>" +
            "<Validation><FileHash>%s</FileHash></Validation>" +
            "<Enforcement><CommandLine>%s</CommandLine>" +
            "<TimeOut>5</TimeOut><RetryCount>3</RetryCount><RetryInterval>1</RetryInterval></Enforcement>" +
            "</Product></MsiInstallJob>";

    /**
     * The single %s fills one path segment under AppInstallation.
     */
    public final static String APP_MANAGEMENT_APP_STORE_INSTALL =
            "./User/Vendor/MSFT/EnterpriseModernAppManagement/AppInstallation/%s/StoreInstall";
    /**
     * The two %s values are the application id and the skuid, in that order. The flags attribute
     * is always "0".
     */
    public final static String APP_MANAGEMENT_APP_STORE_INSTALL_APPLICATION_XML =
            "<Application id=\"%s\" flags=\"0\" skuid=\"%s\"/>";


    /**
     * Each alert type is one complete string. The concatenated pieces below join into names with
     * the same "Reversed-Domain-Name:" prefix.
     */
    public static final String ALERT_TYPE_WIN32CSP_INSTALL = "Reversed-Domain-Name:com.microsoft.mdm.win32csp_install";
    public final static String ALERT_TYPE_ENTERPRISE_APP_UNINSTALL_RESULT = "Reversed-Domain-Name" +
            ":com.microsoft.mdm" +
            ".EnterpriseAppUninstall" +
            ".result";
    public final static String ALERT_TYPE_ENTERPRISE_STORE_APP_INSTALL_RESULT = "Reversed-Domain-Name:com.microsoft" +
            ".mdm" +
            ".EnterpriseStoreAppInstall.result";


    /**
     * The build number is kept as a string, not a number.
     */
    public final static String WIN10_VERSION_1703_CREATORSUPDATE_BUILD_NUMBER = "10.0.15063";


    /**
     * Static class - no need to instantiate
     */
    private WindowsMdmConstants() {
    }
}

package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Constants for general iOS MDM message attributes.
 */
public class IOSMDMConstants {

	/**
	 * Property of response & checkin messages containing status information 
	 */
	public static final String REQUEST_PROPERTY_STATUS = "Status";
	
	/**
	 * Value of status property indicating no error and that the device is idle 
	 */
	public static final String STATUS_IDLE = "Idle";
	/**
	 * Value of status property indicating no error and that the device has 
	 * completed the operation 
	 */
	public static final String STATUS_ACKNOWLEDGED = "Acknowledged";
	/**
	 * Value of status property indicating that the request was not rejected
	 * for an error, but that the device refuses to execute it at the moment 
	 */
	public static final String STATUS_NOTNOW = "NotNow";
	/**
	 * Value of status property indicating that the device has an error
	 */
	public static final String STATUS_ERROR = "Error";
	/**
	 * Value of status property indicating that the request had an error and 
	 * has refused to do anything
	 */
	public static final String STATUS_COMMANDFORMATERROR = "CommandFormatError";
	/**
	 * Value of status property that might be received from device on
	 * trying to apply a profile  
	 */
	public static final String STATUS_RESULT_PARSE_ERROR = "ResultParseError";
	/**
	 * Wallpaper result status
	 */
	public static final String STATUS_RESULT_NOT_SUPERVISED = "WallpaperResultNotSupervised";
	
	/**
	 * Property of response messages containing information about the rejection reason
	 */
	public static final String PROPERTY_REJECTION_REASON = "RejectionReason";
	
	/**
	 * Rejection reason: app was already installed on the device
	 */
	public static final String REJECTION_REASON_APP_ALREADY_INSTALLED = "AppAlreadyInstalled";
	
	/**
	 * Property of response messages the error chain returned by the device, 
	 * consisting of ErrorCode and ErrorDescription   
	 */
	public static final String PROPERTY_ERROR_CHAIN = "ErrorChain";
	/**
	 * Property of response / checkin messages containing error code information
	 * returned by the device 
	 */
	public static final String PROPERTY_ERROR_CODE = "ErrorCode";
	
	/**
	 * Property of the checkin plist containing the device's udid
	 */
	public static final String PROPERTY_UDID = "UDID";
	
	/**
	 * Property of the homebrew plist containing a unique id for the command
	 */
	public static final String REQUEST_PROPERTY_COMMAND_UUID = "CommandUUID";
	
	/**
	 * Property of the homebrew plist containing the command itself. The content 
	 * of the property depends on the command  
	 */
	public static final String REQUEST_PROPERTY_COMMAND = "Command";
	
	/**
	 * Property of the homebrew plist containing the request type, e.g. "DeviceInformation" 
	 * asking for information from the device. You won't need to set this in any
	 * request, as it is already set by the commands
	 */
	public static final String REQUEST_PROPERTY_REQUEST_TYPE = "RequestType";
	
	/**
	 * Property of the homebrew plist containing a wrapper property with settings
	 * for application configuration on iOS 7 devices. You won't need to set this
	 * in any request 
	 */
	public static final String REQUEST_PROPERTY_SETTINGS = "Settings";
	
	/**
	 * Wrapper property containing requests 
	 *  
	 */
	public static final String REQUEST_PROERTY_ITEM = "Item";
	
	/**
	 * Request property for application configuration containing a wrapper for device attributes
	 */
	public static final String REQUEST_PROPERTY_APP_ATTRIBUTES = "ApplicationAttributes";
	
	/**
	 * Request property for application configuration specifying the application identifier
	 */
	public static final String REQUEST_PROPERTY_APP_IDENTIFIER = "Identifier";
	
	/**
	 * Request property for application configuration specifying additional attributes
	 */
	public static final String REQUEST_PROPERTY_ATTRIBUTES = "Attributes";
	
	/**
	 * Request property for application configuration specifying the VPN UUID
	 */
	public static final String REQUEST_PROPERTY_VPN_UUID = "VPNUUID";
	
	/**
	 * Request property to install an application
	 */
	public static final String REQUEST_PROPERTY_INSTALL_APP = "InstallApplication";

	/**
	 * Request property to initiate an AirPlay mirroring
	 */
	public static final String REQUEST_PROPERTY_AIRPLAY_MIRRORING = "RequestMirroring";

	/**
	 * Request property to send OS Update Schedule
	 */
	public static final String REQUEST_PROPERTY_SCHEDULE_OS_UPDATE = "ScheduleOSUpdate";
	
	/**
	 * Request property specifying the enrollment id
	 */
	public static final String REQUEST_PROPERTY_ENROLLMENT_ID = "EnrollmentID";

	/**
	 * Response property containing the SecurityInfo data
	 */
	public static final String PROPERTY_SECURITY_INFO = "SecurityInfo";
	
	/**
	 * Response property containing a list of Restrictions 
	 */
	public static final String PROPERTY_GLOBAL_RESTRICTIONS = "GlobalRestrictions";
	
	/**
	 * Property inside the GlobalRestrictions dict containing disallowed apps list 
	 */
	public static final String PROPERTY_BOOL_RESTRICTIONS = "restrictedBool";
	
	/**
	 * Property inside the GlobalRestrictions dict containing allowed apps list 
	 */
	public static final String PROPERTY_VALUE_RESTRICTIONS = "restrictedValue";
	

	
	// Check in message types

	/**
	 * Message is an Authenticate type message
	 */
	public static final String CHECKIN_MESSAGETYPE_AUTHENTICATE = "Authenticate";
	
	/**
	 * Message is an TokenUpdate type message
	 */
	public static final String CHECKIN_MESSAGETYPE_TOKENUPDATE = "TokenUpdate";
	
	/**
	 * Message is an CheckOut type message
	 */
	public static final String CHECKIN_MESSAGETYPE_CHECKOUT = "CheckOut";

	/**
	 * Message is an UserAuthenticate type message
	 */
	public static final String CHECKIN_MESSAGETYPE_USER_AUTHENTICATE = "UserAuthenticate";

	// check in properties

	/**
	 * Property of the checkin plist containing the message type
	 */
	public static final String CHECKIN_PROPERTY_MESSAGETYPE = "MessageType";
	
	/**
	 * Property of the checkin plist containing the PushMagic code that has
	 * been generated for enrolling the device
	 */
	public static final String CHECKIN_PROPERTY_PUSHMAGIC = "PushMagic";
	
	/**
	 * Property of the checkin plist containing the token that can be used
	 * to push
	 */
	public static final String CHECKIN_PROPERTY_TOKEN = "Token";
	
	/**
	 * Property of the checkin plist containing the topic that has
	 * to be used for triggering push
	 */
	public static final String CHECKIN_PROPERTY_TOPIC = "Topic";
	
	/**
	 * Property of the checkin plist containing a token generated from 
	 * the Passcode for unlocking bootstrap tokens
	 */
	public static final String CHECKIN_PROPERTY_UNLOCKTOKEN = "UnlockToken";


	// device information properties
	
	/**
	 * Property of the response plist containing the responses to device info requests
	 */
	public static final String DEVICE_INFO_QUERY_RESPONSE = "QueryResponses";
	
	/**
	 * Property of the QueryResponses plist containing the phone number
	 */
	public static final String DEVICE_INFO_PHONENUMBER = "PhoneNumber";
	/**
	 * Property of the QueryResponses plist containing the Wifi Mac address
	 */
	public static final String DEVICE_INFO_WIFIMAC = "WiFiMAC";
	/**
	 * Property of the QueryResponses plist containing the iOS battery level
	 */
	public static final String DEVICE_INFO_BATTERY_LEVEL = "BatteryLevel";
	/**
	 * Property of the QueryResponses plist containing the Exchange device IDs  
	 */
	public static final String DEVICE_INFO_EASDEVICEIDENTIFIER = "EASDeviceIdentifier";
	/**
	 * Property of the QueryResponses plist containing the OS version
	 */
	public static final String DEVICE_INFO_OSVERSION = "OSVersion";
	/**
	 * Property of the QueryResponses plist containing the model number
	 */
	public static final String DEVICE_INFO_MODEL = "Model";
	/**
	 * Property of the QueryResponses plist containing the device name
	 */
	public static final String DEVICE_INFO_DEVICE_NAME = "DeviceName";
	/**
	 * Property of the QueryResponses plist containing the ICCID
	 */
	public static final String DEVICE_INFO_ICCID = "ICCID";
	/**
	 * Property of the QueryResponses plist containing the CurrentCarrierNetwork
	 */
	public static final String DEVICE_INFO_CURRENT_CARRIER_NETWORK = "CurrentCarrierNetwork";

	/**
	 * Placeholder if value is unknown
	 */
	public static final String VALUE_UNKNOWN = "---";  //Do NOT change this value

	// Certificates properties

	/**
	 * The plist containing a list of certificates
	 */
	public static final String CERTIFICATES_CERTIFICATE_LIST = "CertificateList";

	/**
	 * Every certificate contains this property to identify the certificate object
	 */
	public static final String CERTIFICATES_COMMON_NAME = "CommonName";
	
	/**
	 * The object that contains the original raw certificate file
	 */
	public static final String CERTIFICATES_DATA = "Data";
	
	/**
	 * Property that identifies the certificate as an identity certificate
	 */
	public static final String CERTIFICATES_IS_IDENTITY = "IsIdentity";
	
	// Properties of ManagedApplications query responses
	
	/**
	 * Property of the QueryResponse plist containing the list of managed applications on iOS 7 devices
	 */
	public static final String MANAGED_APPS_LIST = "ManagedApplicationList";
	
	/**
	 * Property of the ManagedApplications plist containing the installation status of a managed app
	 */
	public static final String MANAGED_APPS_STATUS = "Status";
	
	/**
	 * Property of the managed application list plist containing a flag whether app configuration has been set
	 */
	public static final String MANAGED_APPS_HAS_CONFIG = "HasConfiguration";
	/**
	 * Property of the managed application list plist containing a flag whether app configuration has been received
	 */
	public static final String MANAGED_APPS_HAS_FEEDBACK = "HasFeedback";
	/**
	 * Property of the managed application list plist containing an integer of management flags
	 */
	public static final String MANAGED_APPS_MNGT_FLAGS = "ManagementFlags";
	
	// Properties of InstalledApplicationList query response

	/**
	 * Property of the QueryResponse plist containing the list of installed applications
	 */
	public static final String INSTALLED_APPS_LIST = "InstalledApplicationList";
	/**
	 * Property of the InstalledApplicationList plist containing an integer of the application size
	 */
	public static final String INSTALLED_APPS_BUNDLE_SIZE = "BundleSize";
	/**
	 * Property of the InstalledApplicationList plist containing an integer of the application dynamic size
	 */
	public static final String INSTALLED_APPS_DYNAMIC_SIZE = "DynamicSize";
	/**
	 * Property of the InstalledApplicationList plist containing the application bundle identifier
	 */
	public static final String INSTALLED_APPS_IDENTIFIER = "Identifier";
	/**
	 * Property of the InstalledApplicationList plist containing the application name
	 */
	public static final String INSTALLED_APPS_NAME = "Name";
	/**
	 * Property of the InstalledApplicationList plist containing the application version
	 */
	public static final String INSTALLED_APPS_VERSION = "ShortVersion";
	/**
	 * Property of the InstalledApplicationList plist containing a flag whether the app is a device based VPP app
	 */
	public static final String INSTALLED_APPS_DEVICE_BASED_VPP = "DeviceBasedVPP";
	/**
	 * Property of the InstalledApplicationList plist containing a flag whether a new version is available
	 */
	public static final String INSTALLED_APPS_HAS_UPDATE_AVAILABLE = "HasUpdateAvailable";
	/**
	 * Property of the InstalledApplicationList plist containing a flag whether thr application is on the AppStore
	 */
	public static final String INSTALLED_APPS_APPSTORE_VENDABLE = "AppStoreVendable";
	/**
	 * Property of the InstalledApplicationList plist containing a flag whether this is a beta app
	 */
	public static final String INSTALLED_APPS_BETA = "BetaApp";
	/**
	 * Property of the InstalledApplicationList plist containing a flag whether thr application is being installed on iOS
	 */
	public static final String INSTALLED_APPS_INSTALLING = "Installing";

	// Properties of ProfileList query response
	
	/**
	 * Property of the QueryResponse plist containing the list of installed profiles on the device
	 */
	public static final String INSTALLED_PROFILE_LIST = "ProfileList";
	/**
	 * Property of the profile info plist containing the profile description
	 */
	public static final String INSTALLED_PROFILE_DESCRIPTION = "PayloadDescription";
	/**
	 * Property of the profile info plist containing the profile name
	 */
	public static final String INSTALLED_PROFILE_NAME = "PayloadDisplayName";
	/**
	 * Property of the profile info plist containing the profile identifier
	 */
	public static final String INSTALLED_PROFILE_IDENTIFIER = "PayloadIdentifier";
	/**
	 * Property of the profile info plist containing the profile UUID
	 */
	public static final String INSTALLED_PROFILE_UUID = "PayloadUUID";
	/**
	 * Property of the profile info plist containing a flag whether the profile is managed
	 */
	public static final String INSTALLED_PROFILE_ISMANAGED = "IsManaged";
	/**
	 * Property of the profile info plist containing a flag whether the profile is encrypted
	 */
	public static final String INSTALLED_PROFILE_ISENRYPTED = "IsEncrypted";
	/**
	 * Property of the profile info plist containing a flag whether the profile has a removal passcode
	 */
	public static final String INSTALLED_PROFILE_HASREMOVALPASSCODE = "HasRemovalPasscode";
	/**
	 * Property of the profile info plist containing the profile/payload type 
	 */
	public static final String INSTALLED_PROFILE_TYPE = "PayloadType";
	
	/**
	 * Property of the profile info plist containing the encrypted profile as binary data
	 */
	public static final String INSTALLED_PROFILE_ENCRYPTED_PAYLOAD_CONTENT = "EncryptedPayloadContent";
	
	// Properties of ProvisioningProfileList query response
	
	/**
	 * Property of the QueryResponse plist containing the list of installed provisioning profiles on the device
	 */
	public static final String INTALLED_PROVISIONING_PROFILE_LIST = "ProvisioningProfileList";
	/**
	 * Property of the provisioning profile info plist containing the profile name
	 */
	public static final String INTALLED_PROVISIONING_PROFILE_NAME = "Name";
	/**
	 * Property of the provisioning profile info plist containing the profile UUID
	 */
	public static final String INSTALLED_PROVISIONING_PROFILE_UUID = "UUID";
	/**
	 * Property of the profile info plist containing the provisioning profile expiry date
	 */
	public static final String INTALLED_PROVISIONING_PROFILE_EXPIRYDATE = "ExpiryDate";
	
	// Properties of AvailableOSUpdates query response
	/**
	 * Property of the QueryResponse plist. Contains the plist of available OS updates
	 */
	public static final String AVAILABLE_OS_UPDATES = "AvailableOSUpdates";
	
	/**
	 * Property of the AvailableOSUpdates plist containing the version string of an available update
	 */
	public static final String AVAILABLE_OS_UPDATE_VERSION = "Version";

	/**
	 * Property of the AvailableOSUpdates plist containing the IsCritical flag of an available update
	 */
	public static final String AVAILABLE_OS_UPDATE_CRITICAL = "IsCritical";
	
	/**
	 * Property of the AvailableOSUpdates plist containing a string that identifies the product
	 */
	public static final String AVAILABLE_OS_UPDATE_PRODUCT_KEY = "ProductKey";
	
	// Properties for an ErrorChain
	
	/**
	 * Property of the HomeBrew plist. The ErrorChain consists of several errors that caused the one reported in the ErrorInfo
	 */
	public static final String ERROR_CHAIN = "ErrorChain";
	
	/**
	 * Property of an ErrorChain plist. Reports the error code for an entry
	 */
	public static final String ERROR_CHAIN_CODE = "ErrorCode";
	
	/**
	 * Property of an ErrorChain plist. Reports the error domain for an entry
	 */
	public static final String ERROR_CHAIN_DOMAIN = "ErrorDomain";
	
	/**
	 * Property of an ErrorChain plist. Reports the error description for an entry
	 */
	public static final String ERROR_CHAIN_DESCRIPTION = "USEnglishDescription";

	/**
	 * Error code that Apple devices return when a profile is missing
	 */
	public static final int ERROR_CODE_PROFILE_NOT_INSTALLED = 12075;

	/**
	 * Error code that Mac OS devices return when a profile could not be found
	 */
	public static final int ERROR_CODE_PROFILE_NOT_FOUND = 89;
	
	// Properties of InstallApplication request
	
	/**
	 * Property of the InstallApplication plist. If this is set, it will cause a redemption from VPP
	 */
	public static final String INSTALL_APP_STOREID = "iTunesStoreID";
	
	/**
	 * Property of the InstallApplication plist. URL to MDM manifest which contains contains the URL of the of the App
	 */
	public static final String INSTALL_APP_MANIFEST_URL = "ManifestURL";
	
	/**
	 * Property of the InstallApplication plist. Flags that determine the management level
	 */
	public static final String INSTALL_APP_MNGT_FLAGS = "ManagementFlags";

	/**
	 * Property of the InstallApplication plist. options
	 */
	public static final String INSTALL_APP_OPTIONS = "Options";

	/**
	 * Property of the InstallApplication plist. PurchaseMethod: 1 => VPP
	 */
	public static final String INSTALL_APP_PURCHASE_METHOD = "PurchaseMethod";

	/**
	 * Property of the InstallApplication plist. Change management mode
	 */
	public static final String INSTALL_APP_CHANGE_MANGEMENT_MODE = "ChangeManagementState";

	/**
	 * Property of the InstallApplication plist. Set management state => Managed mode
	 */
	public static final String INSTALL_APP_CHANGE_MNGT_MODE_MANGED = "Managed";

	/**
	 * Property of the InstallApplication plist containing the result of an VPP-redemption
	 */
	public static final String INSTALL_APP_RESULT_STATE = "State";

	/**
	 * Value of the "State" attribute which indicates that an app is in "managed" state, but not
	 * actually installed on the device
	 */
	public static final String INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED = "ManagedButUninstalled";

	/**
	 * Lower case version of INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED for case independent comparison
	 */
	public static final String INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED_LOWER_CASE =
			StringUtils.lowerCase( INSTALL_APP_STATE_MANAGED_BUT_UNINSTALLED );

	/**
	 * Value of the "State" attribute which indicates that an app is installed in "managed" state
	 */
	public static final String INSTALL_APP_STATE_MANAGED = "Managed";

	/**
	 * Value of the "State" attribute which indicates that an app was installed outside of MDM
	 */
	public static final String INSTALL_APP_STATE_USER_INSTALLED = "UserInstalledApp";

	/**
	 * Value of the "State" attribute which indicates that a update attempt has been rejected
	 */
	public static final String INSTALL_APP_STATE_MNGMT_REJECTED = "ManagementRejected";


	/**
	 * Values of the "State" attribute of the InstallApplication result; the in-progress states are
	 * also provided in lower case for case independent comparison
	 */
	public static final String INSTALL_APP_STATE_USER_INSTALLING = "Installing";
	/**
	 * NeedsRedemption is kept apart and is not one of the in-progress states listed below.
	 */
	public static final String INSTALL_APP_STATE_NEEDS_REDEMPTION = "NeedsRedemption";
	/**
	 * The list is unmodifiable. Each entry is compared against the "State" value of an
	 * InstallApplication result to tell whether the install is still running.
	 */
	public static final List<String> INSTALL_APP_IN_PROGRESS_STATES = Collections
			.unmodifiableList( Arrays.asList(
					"Prompting", "PromptingForLogin", INSTALL_APP_STATE_USER_INSTALLING,
					"ValidatingPurchase", "PromptingForUpdate", "PromptingForManagement",
					"PromptingForUpdateLogin", "Updating", "ValidatingUpdate","Queued" ) );
	/**
	 * This list is built from the list above in the same order, so the two stay aligned entry by
	 * entry. For example, "PromptingForLogin" becomes "promptingforlogin". A state added above
	 * shows up here automatically.
	 */
	public static final List<String> INSTALL_APP_IN_PROGRESS_STATES_LOWER_CASE = INSTALL_APP_IN_PROGRESS_STATES
			.stream().map( key -> StringUtils.lowerCase( key ) ).collect( Collectors.toList() );

	// Properties for the request MirroringRequest
	/**
	 * Property of the AirplayMirroring request. DestinationName shows a human readable destination name for AirPlay
	 */
	public static final String AIRPLAY_DESTINATIONNAME = "DestinationName";
	/**
	 * Property of the AirplayMirroring request. DestinationDeviceID defines a deviceID of the destination for AirPlay
	 */
	public static final String AIRPLAY_DESTINATIONDEVICEID = "DestinationDeviceID";
	/**
	 * Property of the AirplayMirroring request. ScanTime defines the time to search for a valid destination in seconds
	 */
	public static final String AIRPLAY_SCANTIME = "ScanTime";
	/**
	 * Property of the AirplayMirroring request. Password defines the password to allow AirPlay
	 */
	public static final String AIRPLAY_PASSWORD = "Password";
	/**
	 * Property of result for AirPlay request
	 */
	public static final String AIRPLAY_RESULT = "MirroringResult";

	/**
	 * Value of result code
	  */
	public static final String AIRPLAY_RESULT_PARAM_PROMPTING = "Prompting";

	/**
	 * Property of result for ScheduleOSUpdate request
	 */
	public static final String SCHEDULE_OS_UPDATE_RESULT = "UpdateResults";

	/**
	 * Predefined install actions determine the action to perform on installation of an update
	 */
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION = "InstallAction";
	/**
	 * These are the allowed values for the InstallAction property of a ScheduleOSUpdate request,
	 * sent to the device exactly as written.
	 */
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION_DEFAULT = "Default";
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION_DOWNLOAD_ONLY = "DownloadOnly";
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION_INSTALL_ASAP = "InstallASAP";
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION_NOTIFY_ONLY = "NotifyOnly";
	public static final String SCHEDULE_OS_UPDATE_INSTALL_ACTION_INSTALL_LATER = "InstallLater";

	/**
	 * List to the products
	  */
	public static final String SCHEDULE_OS_UPDATE_UPDATES = "Updates";

	/**
	 * The CheckOSUpdate request returns the error 12050, when the provided Product Key cannot be found
	 * any more among the available products
	 */
	public static final int ERROR_CODE_CHECK_OS_UPDATE_FAILED = 12050;

	/**
	 * The CheckOSUpdate request returns the error 12048, when no updates are available
	 */
	public static final int ERROR_CODE_CHECK_OS_UPDATE_NO_UPDATE_AVAILABLE1 = 12048;

	/**
	 * The CheckOSUpdate request returns the error 2213, when no updates are available on Macs
	 */
	public static final int ERROR_CODE_CHECK_OS_UPDATE_NO_UPDATE_AVAILABLE2 = 2213;


	// Properties to parse device location responses
	/**
	 * Property of the DeviceLocation plist. Longitude is the horizontal position on the GPS coordinates system.
	 */
	public static final String LOCATION_LONGITUDE = "Longitude";

	/**
	 * Property of the DeviceLocation plist. Latitude is the vertical position on the GPS coordinates system.
	 */
	public static final String LOCATION_LATITUDE = "Latitude";

	/**
	 * Property of the DeviceLocation plist. Horizontal accuracy in meters.
	 */
	public static final String LOCATION_HORIZONTAL_ACCURACY = "HorizontalAccuracy";

	/**
	 * Property of the DeviceLocation plist. Timestamp of the location request.
	 */
	public static final String LOCATION_TIMESTAMP = "Timestamp";

	/**
	 * This class shall not be instantiated
	 */
	private IOSMDMConstants() {}
	
}

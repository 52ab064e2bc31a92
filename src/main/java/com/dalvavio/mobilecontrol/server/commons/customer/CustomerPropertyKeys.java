package com.dalvavio.mobilecontrol.server.commons.customer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Size;

/**
 * Container for the key names of the customer properties. Using this constants prevents typos and makes usage easy in different code places.
 */
public class CustomerPropertyKeys {

    /**
     * General platform properties. They shouldn't be exposed to the REST consumers.
     */
    public static final String PLATFORM_ANDROID_ENABLED = "PLATFORM_ANDROID_ENABLED";
    /**
     * These platform flags are not in MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST.
     */
    public static final String PLATFORM_IOS_ENABLED = "PLATFORM_IOS_ENABLED";
    public static final String PLATFORM_WINDOWSPHONE_ENABLED = "PLATFORM_WINDOWSPHONE_ENABLED";
    public static final String PLATFORM_WINDOWSDESKTOP_ENABLED = "PLATFORM_WINDOWSDESKTOP_ENABLED";
    public static final String PLATFORM_MACOS_ENABLED = "PLATFORM_MACOS_ENABLED";
    public static final String PLATFORM_CHROME_ENABLED = "PLATFORM_CHROME_ENABLED";

    /**
     * The android customer properties. This component specific properties starts with "android.". They may be exposed to the REST consumer.
     */
    public static final String ANDROID_MANAGEMENT_MODE = "android.management.mode";
    /**
     * Allowed values for ANDROID_MANAGEMENT_MODE. They are values, not keys.
     */
    public static final String ANDROID_MANAGEMENT_MODE_BOTH = "both";
    public static final String ANDROID_MANAGEMENT_MODE_ENTERPRISE = "enterprise";
    public static final String ANDROID_MANAGEMENT_MODE_DEVICE = "device";

    /**
     * The general customer properties .
     */
    public static final String GENERAL_ALLOW_SSP_LOCATE = "general.locate";
    /**
     * The locate keys, like the app visibility keys below, come in pairs: one allows an admin
     * action and one records that the capability was granted.
     */
    public static final String GENERAL_ALLOW_ADMIN_LOCATE = "general.allowAdminLocate";
    public static final String GENERAL_LOCATE_CAPABILITY_GRANTED = "general.locateCapabilityGranted";

    /**
     * Pair of keys that allow app visibility for admins and record that it was granted.
     */
    public static final String GENERAL_ALLOW_ADMIN_APPS_VISIBILITY = "general.allowAdminAppsVisibility";
    public static final String GENERAL_APPS_VISIBILITY_GRANTED = "general.appsVisibilityGranted";

    /**
     * Customer properties for the password policy.
     */
    public static final String PWDPOLICY_MIN_LENGTH = "pwdpolicy.minLength";
    /**
     * Most of these keys appear in MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST, but
     * PWDPOLICY_MIN_LETTERS does not, so it is not copied.
     */
    public static final String PWDPOLICY_MIN_LOWERCASE = "pwdpolicy.minLowerCase";
    public static final String PWDPOLICY_MIN_UPPERCASE = "pwdpolicy.minUpperCase";
    public static final String PWDPOLICY_MIN_DIGITS = "pwdpolicy.minDigits";
    public static final String PWDPOLICY_MIN_LETTERS = "pwdpolicy.minLetters";
    public static final String PWDPOLICY_MIN_SYMBOLS = "pwdpolicy.minSymbols";
    public static final String PWDPOLICY_CHANGE_INTERVAL_DAYS = "pwdpolicy.changeIntervalDays";
    public static final String PWDPOLICY_HISTORY_LENGTH = "pwdpolicy.historyLength";
    public static final String PWDPOLICY_MAX_FAILED_LOGINS = "pwdpolicy.maxFailedLogins";

    /**
     * Customer properties for the licensing of the advanced customers.<br>
     * The source of this properties are the DataFeedService and the VAR Portal.
     */
    public static final String ADVANCED_LICENSE_NUMBER_OF_LICENSES = "serverLicense.advanced.numberOfLicenses";
    /**
     * This key works together with ADVANCED_LICENSE_ACTIVE_LICENSEKEY below to decide whether a
     * tracking key is needed.
     */
    public static final String ADVANCED_LICENSE_VALID_UNTIL = "serverLicense.advanced.licenseValidUntil";
    /**
     * Field to track the currently active license key.<br>
     * This field is required in case a customer changes the license key.<br>
     * If no active key is available and the field {@link CustomerPropertyKeys#ADVANCED_LICENSE_VALID_UNTIL} expired,
     * a tracking key is required. As a new license key can always overwrite a property this
     * field allows knowledge about which key was installed before.
     */
    public static final String ADVANCED_LICENSE_ACTIVE_LICENSEKEY = "serverLicense.advanced.licenseActiveKey";

    /**
     * Properties for native client management of iOS devices.
     */
    public static final String NATIVE_IOS_ACTIVATION_LOCK_BYPASS_ENABLED = "native.ios.activationLockBypassEnabled";
    /**
     * Both native iOS keys are copied during the UC->MTA migration.
     */
    public static final String NATIVE_IOS_SYNC_DEVICE_NAME_ENABLED = "native.ios.syncDeviceNameEnabled";

    /** Intervall for the OMA DM commands sent to the devices of the given type */
    public static final String DMCLIENT_WINPHONE_OMADM_SYNC_INTERVAL = "dmclient.winphone.omaDmSyncInterval";
    /**
     * All three sync interval keys are in MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST.
     */
    public static final String DMCLIENT_WINMOBILE_OMADM_SYNC_INTERVAL = "dmclient.winmobile.omaDmSyncInterval";
    public static final String DMCLIENT_WINDESKTOP_OMADM_SYNC_INTERVAL = "dmclient.windesktop.omaDmSyncInterval";

    /**
     * Default language for mails in case no language can be retrieved from any other source.
     */
    public static final String EMAIL_SETTINGS_DEFAULT_LANGUAGE = "email.default.language";
    /**
     * Name of the sender which is shown in the mail client of the receiper next to the senders address.
     */
    public static final String EMAIL_SETTINGS_PERSONALNAME = "email.personalName";
    //adminmail.eventhistory
    public static final String EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_RECIPIENTS = "email.eventHistory.adminmail.recipients";
    /**
     * These keys are in MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST, so they are copied during the
     * migration.
     */
    public static final String EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_TIMETABLE = "email.eventHistory.adminmail.timetable";
    public static final String EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_SEVERITY = "email.eventHistory.adminmail.severity";

    /**
     * Allowed values for EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_SEVERITY. Each value is a wider
     * severity set than the one before it.
     */
    public static final String EMAIL_SETTINGS_EVENT_SEVERITY_HIGH = "HIGH";
    public static final String EMAIL_SETTINGS_EVENT_SEVERITY_HIGH_MED = "HIGH_MEDIUM";
    public static final String EMAIL_SETTINGS_EVENT_SEVERITY_HIGH_MED_LOW = "HIGH_MEDIUM_LOW";


    /**
     * Properties for the Technical Contact.
     */
    public static final String TC_FIRSTNAME = "tc.firstName";
    /**
     * All technical contact keys are in MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST.
     */
    public static final String TC_LASTNAME = "tc.lastName";
    public static final String TC_EMAIL = "tc.email";
    public static final String TC_PHONE = "tc.phone";
    public static final String TC_MOBILE = "tc.mobile";
    public static final String TC_INFO = "tc.info";

    /**
     * Properties for the Server Side Portal (SSP).
     */
    public static final String SSP_PREFIX = "ssp.";
    /**
     * Built as the prefix plus the index 0 formatted to two digits, so the key reads
     * "ssp.00.android.enabled"; a different index or width would produce a different key.
     */
    public static final String SSP_LEGACY_PROPERTY = SSP_PREFIX + String.format("%02d", 0) + ".android.enabled";
    /**
     * This is a suffix, not a full key. It carries no prefix and has to be appended after
     * SSP_PREFIX and an index, the way the legacy key above is built.
     */
    public static final String SSP_ANDROID_ENABLED = ".android.enabled";
    /**
     * Unlike SSP_ANDROID_ENABLED, these keys are complete and carry no index.
     */
    public static final String SSP_SHOW_INSTALL_APP_INSTRUCTIONS = "ssp.showInstallAppInstruction";
    public static final String SSP_DEVICE_OWNERSHIP_PRESELECT = "ssp.deviceOwnershipPreselect";
    public static final String SSP_HELPDOCUMENT_URL = "ssp.helpdocumenturl";

    /**
     * Key for the flag which is set if a APNS notification failed because the certificate is revoked.
     */
    public static final String APNS_REVOKED = "APNS revoked";

    /**
     * Key for the date when the APNS certificate of the customer expires.
     */
    public static final String APNS_EXPIRY_DATE = "APNS expiry date";

    /**
     * Server Key for PKCS12 keystore containing server certificate for Apple Push Notification Server.
     */
    public static final String APPLE_PUSHSERVER_PKCS12_KEYSTORE = "APPLE_PUSHSERVER_PKCS12_KEYSTORE";

    /**
     * Server Key for PKCS12 keystore password containing server certificate for Apple Push Notification Server.
     */
    public static final String APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD = "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD";

    /**
     * Server Key for PKCS12 trusful signing keystore password containing server certificate for ipa signing.
     */
    public static final String TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE = "TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE";

    /**
     * Server Key for Apple ID that has been used to get the APNS certificate.
     */
    public static final String APPLE_PUSHSERVER_APPLEID = "APPLE_PUSHSERVER_APPLEID";

    /**
     * Topic for push notifications for iOS.
     */
    public static final String APPLE_PUSHSERVER_TOPIC = "APPLE_PUSHSERVER_TOPIC";
    /**
     * Predefined Airplay destinations, which  will be assigned automatically to every protected device once the device has been added to the SMC.
     */
    public static final String APPLE_AIRPLAY_DESTINATIONS = "apple.airplay.destinations";

    /**
     * SMC Server Property key for the strategy of automatically assigning VPP applications.
     */
    public static final String APPLE_VPP_AUTOASSIGN = "apple.vpp.autoassign";
    /**
     * Allowed values for APPLE_VPP_AUTOASSIGN.
     */
    public static final String APPLE_VPP_AUTOASSIGN_VALUE_DISABLED = "disabled";
    public static final String APPLE_VPP_AUTOASSIGN_VALUE_DEVICE = "device";
    public static final String APPLE_VPP_AUTOASSIGN_VALUE_USER = "user";

    /**
     * SMC Server Property key to store a flag if a VPP sync is currently in progress.
     */
    public static final String APPLE_VPP_SYNC_IN_PROGRESS = "apple.vpp.syncInProgress";

    /**
     * Boolean flag to store if automatic updates for VPP apps must be performed.
     */
    public static final String APPLE_VPP_APP_AUTO_UPDATE = "apple.vpp.appautoupdate";

    /**
     * The stored VPP token together with its metadata: the Apple ID, the upload date and the
     * country.
     */
    public static final String APPLE_VPP_STOKEN = "apple.vpp.stoken";
    public static final String APPLE_VPP_STOKEN_APPLEID = "apple.vpp.stoken.appleid";
    public static final String APPLE_VPP_STOKEN_UPLOADDATE = "apple.vpp.stoken.uploaddate";
    public static final String APPLE_VPP_STOKEN_COUNTRY = "apple.vpp.stoken.country";
    /**
     * Key to store the next timestamp, when a VPP Api retry is allowed.
     */
    public static final String APPLE_VPP_RETRY_AFTER = "apple.vpp.retryAfter";

    /**
     * Legacy reap certificate fingerprint sha1 version1 customer property key.
     * This must be followed by an index
     */
    public static final String REAP_CERT_LEGACY_FINGERPRINT_V1 = "reap.cert.fingerprint.";

    /**
     * New reap certificate fingerprint sha256 or higher version2 customer property key.
     * This must be followed by an index
     */
    public static final String REAP_CERT_FINGERPRINT_V2 = "reap.cert.v2.fingerprint.";

    /**
     * New reap certificate version customer property key.
     * This must be followed by an index
     */
    public static final String REAP_CERT_VERSION = "reap.version.";

    /**
     * Reap certificate API data.
     */
    public static final String REAP_CERT_DATA = "reap.cert.b64data.";

    /**
     * Property key for allowing SSE only.
     */
    public static final String REAP_ALLOW_SSE_ONLY = "reap.general.allowSSEOnly";

    /** the current reap version. It's also the version of the client certificate
     **/
    public static final String REAP_CURRENT_VERSION = "3";

    /**
     * NAC certificate fingerprint sha1 version1 customer property key, this index will be use for the authentication.
     * This must be followed by an index
     */
    public static final String NAC_CERT_LEGACY_FINGERPRINT_V1 = "nac.cert.fingerprint.";

    /**
     * New NAC certificate fingerprint sha256 or higher version2 customer property key, this index will be use for the authentication.
     * This must be followed by an index
     */
    public static final String NAC_CERT_FINGERPRINT_V2 = "nac.cert.v2.fingerprint.";

    /**
     * NAC certificate data from SMC WS API.
     */
    public static final String NAC_CERT_DATA = "nac.cert.b64data.";

    /**
     * Type of the NAC function as specified within the values below, e.g. cisco_ise. The default value is "none"
     */
    public static final String NAC_TYPE = "nac.type";
    /**
     * Allowed values for NAC_TYPE. NAC_TYPE_VALUE_NONE is the default named in the comment above.
     */
    public static final String NAC_TYPE_VALUE_NONE = "none";
    public static final String NAC_TYPE_VALUE_CHECKPOINT = "checkpoint";
    public static final String NAC_TYPE_VALUE_CISCO_ISE = "cisco_ise";
    public static final String NAC_TYPE_VALUE_DALVAVIO_UTM = "dalvavio_utm";
    public static final String NAC_TYPE_VALUE_WEBSERVICE = "webservice";
    public static final String NAC_TYPE_VALUE_CUSTOM = "custom";
    public static final String NAC_TYPE_VALUE_CENTRAL_WIRELESS_INTEGRATION = "central_wireless_integration";
    /**
     * Configuration variables for the Cisco ISE component.
     */
    /**
     * The Cisco ISE user name.
     */
    public static final String CISCO_ISE_USER_NAME = "nac.ciscoise.username";

    /**
     * The Cisco ISE password.
     */
    public static final String CISCO_ISE_PASSWORD = "nac.ciscoise.password";

    /**
     * The Cisco ISE redirect URL
     */
    public static final String CISCO_ISE_REDIRECT_URL = "nac.ciscoise.redirectUrl";

    /**
     * The Check Point user name.
     */
    public static final String CHECKPOINT_USER_NAME = "nac.checkpoint.username";

    /**
     * The Check Point password.
     */
    public static final String CHECKPOINT_PASSWORD = "nac.checkpoint.password";

    // SCEP customer (property) specific configuration parameters
    /**
     * Customer specific URL pointing to the SCEP service of the PKI.
     */
    public static final String SCEP_SERVERURL = "scep.serverURL";

    /**
     * Customer specific URL pointing to the SCEP challenge service.
     */
    public static final String SCEP_SERVERCHALLENGEURL = "scep.serverChallengeURL";

    /**
     * Customer specific user name.
     */
    public static final String SCEP_CHALLENGEUSER = "scep.challengeUsr";

    /**
     * Customer specific password for the SCEP service.
     */
    public static final String SCEP_CHALLENGEPASSWORD = "scep.challengePwd";

    /**
     * Customer specific length of the generated challenge password..
     * Number of characters which a generated password should have's
     */
    public static final String SCEP_CHALLENGELENGTH = "scep.challengeLength";

    /**
     * Customer specific string containing characters allowed for the generation of the challenge password
     */
    public static final String SCEP_CHALLENGECHARACTERS = "scep.challengeCharacters";

    /**
     * SCEP setting that decides whether the HTTP proxy is used. The Duo variant below uses the
     * "duo." namespace.
     */
    public static final String SCEP_USEHTTPPROXY = "scep.useHttpProxy";

    /**
     * Duo customer (property) specific configuration parameters for SCEP
     * Default values should the same for every customer
     */
    public static final String DUO_SCEP_SERVERURL = "duo.scep.serverURL";
    /**
     * These are default values, not keys. They pair with DUO_SCEP_SERVERURL and
     * DUO_SCEP_SERVERCHALLENGEURL.
     */
    public static final String DUO_SCEP_SERVERURL_DEFAULT = "https://duo101cms.csspki.com/SCEP/api/scep";
    public static final String DUO_SCEP_SERVERCHALLENGEURL = "duo.scep.serverChallengeURL";
    public static final String DUO_SCEP_SERVERCHALLENGEURL_DEFAULT = "https://duo101cms.csspki.com/SCEP";
    public static final String DUO_SCEP_CHALLENGEUSER = "duo.scep.challengeUsr";
    public static final String DUO_SCEP_CHALLENGEPASSWORD = "duo.scep.challengePwd";
    public static final String DUO_SCEP_CHALLENGELENGTH = "duo.scep.challengeLength";
    public static final String DUO_SCEP_CHALLENGECHARACTERS = "duo.scep.challengeCharacters";
    public static final String DUO_SCEP_USEHTTPPROXY = "duo.scep.useHttpProxy";

    /**
     * Customer property key for specifying the customer specific way of user management.
     */
    @Size(max = 8)
    public static final String USER_MANAGEMENT_MODE = "general.usermanagement.mode";
    /**
     * The property value for external user management.
     */
    public static final String USER_MANAGEMENT_MODE_EXTERNAL = "external";
    /**
     * The property value for internal user management.
     */
    public static final String USER_MANAGEMENT_MODE_INTERNAL = "internal";

    /**
     * The property value for cloud user management.
     */
    public static final String USER_MANAGEMENT_MODE_CLOUD = "cloud";

    /**
     * The property value for azure user management.
     */
    public static final String USER_MANAGEMENT_MODE_AZURE = "azure";

    /**
     * The property value for none user management.
     */
    public static final String USER_MANAGEMENT_MODE_NONE = "none";

    /**
     * Prefix for storing all values for the customer LDAP server.
     */
    public static final String LDAPSERVERCONFIG_PREFIX = "ldap.";

    /**
     * Customer property key for the display name of the ldap directory used.
     */
    public static final String LDAPSERVERCONFIG_DISPLAYNAME = "ldap.DisplayName";

    /**
     * Customer property key for the internal name of the ldap directory used.
     */
    public static final String LDAPSERVERCONFIG_INTERNALDIRECTORY = "ldap.InternalDirectory";

    /**
     * Customer property key for the primary URL of the ldap directory used.
     */
    public static final String LDAPSERVERCONFIG_URL_PRIMARY = "ldap.Url.Primary";

    /**
     * Customer property key for the optional secondardy URL of the ldap directory used.
     */
    public static final String LDAPSERVERCONFIG_URL_BACKUP = "ldap.Url.Backup";

    /**
     * Customer property key for the alternative login field in the ldap directory used (e.g. mail address).
     */
    public static final String LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD = "ldap.AlternativeLoginField";

    /**
     * Customer property key for the alternative GUID field in the ldap directory used (e.g. objectCLass).
     */
    public static final String LDAPSERVERCONFIG_ALTERNATIVE_GUID = "ldap.AlternativeGuid";

    /**
     * Customer property key for the LDAP search base
     */
    public static final String LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE = "ldap.Lookup.SearchBase";

    /**
     * Customer property key for the LDAP user used for using the LDAP directory
     */
    public static final String LDAPSERVERCONFIG_LOOKUP_USER = "ldap.Lookup.User";

    /**
     * Customer property key for the LDAP password used for using the LDAP directory
     */
    public static final String LDAPSERVERCONFIG_LOOKUP_PASSWORD = "ldap.Lookup.Password";

    /**
     * Customer property key for the LDAP field containing the email address
     */
    public static final String LDAPSERVERCONFIG_FIELD_EMAIL = "ldap.Field.EmailAddress";

    /**
     * Customer property key for the LDAP field containing the username
     */
    public static final String LDAPSERVERCONFIG_FIELD_USERNAME = "ldap.Field.Username";

    /**
     * Customer property key for the LDAP field containing the firstname
     */
    public static final String LDAPSERVERCONFIG_FIELD_FIRSTNAME = "ldap.Field.Firstname";

    /**
     * Customer property key for the LDAP field containing the lastname
     */
    public static final String LDAPSERVERCONFIG_FIELD_LASTNAME = "ldap.Field.Lastname";

    /**
     * Customer property key for defining which LDAP group is allowed to access the SSP
     */
    public static final String LDAPSERVERCONFIG_SSP_LOGIN_GROUP = "ldap.Ssp.LoginGroup";

    /**
     * Customer property key for defining which LDAP type the customer uses (is only needed for OpenLDAP)
     */
    public static final String LDAPSERVERCONFIG_TYPE = "ldap.Type";

    /**
     * Separate customer property key for storing the server FQDN.
     */
    public static final String SERVER_FQDN = "core.ServerFqdn";

    /**
     * X509 Root Cert, with Public and Private Key, PEM encoded.
     * Legacy Root cert. Use CA and RA certificates instead of this certificate, e.g. for VPN endpoints.
     */
    public static final String PROPERTY_X509_LEGACY_ROOT_CERT = "X509_ROOT_CERT";

    /**
     * X509 Root Cert, with Public Key only, PEM encoded and Base64 encoded.
     */
    public static final String PROPERTY_X509_LEGACY_ROOT_CERT_PUBLIC_KEY = "X509_ROOT_CERT_PUBLIC_KEY";

    /**
     * X509 Root Cert, with Private Key only, PEM encoded and Base64 encoded.
     */
    public static final String PROPERTY_X509_LEGACY_ROOT_CERT_PRIVATE_KEY = "X509_ROOT_CERT_PRIVATE_KEY";

    /**
     * PKCS12 stores for the CA and RA certificates. The legacy root certificate comment above
     * points to these as its replacement.
     */
    public static final String PROPERTY_X509_CA_PKCS12 = "X509_CA_PKCS12";
    public static final String PROPERTY_X509_RA_PKCS12 = "X509_RA_PKCS12";

    /**
     * Samsung Knox license key.
     */
    public static final String SAMSUNG_KNOX_LICENSE_KEY = "samsung.knox.licenseKey";
    /**
     * Number of Samsung Knox licenses available for the customer.
     */
    public static final String SAMSUNG_KNOX_NUMBER_OF_LICENSES = "samsung.knox.numberOfLicenses";
    /**
     * Date until the Samsung Knox licenses are valid.
     */
    public static final String SAMSUNG_KNOX_LICENSE_VALID_UNTIL = "samsung.knox.licenseValidUntil";

    /**
     * Client update keys
     */
    public static final String ANDROID_CLIENT_URL = "androidClientUrl";
    /**
     * Client update keys. They have no "android." prefix, unlike ANDROID_BAIDU_PUSH_ENABLED and
     * ANDROID_CLIENT_SYNC_INTERVAL.
     */
    public static final String ANDROID_CLIENT_SMSEC_URL = "androidClientSmSecUrl";
    public static final String ANDROID_CLIENT_APK_URL = "androidClientApkUrl";
    public static final String ANDROID_CLIENT_APK_SMSEC_URL = "androidClientSmSecApkUrl";
    public static final String ANDROID_BAIDU_PUSH_ENABLED = "android.baiduPushEnabled";

    /**
     * Client sync interval for Android. CHROME_CLIENT_SYNC_INTERVAL follows the same pattern under
     * "chrome.".
     */
    public static final String ANDROID_CLIENT_SYNC_INTERVAL = "android.ClientSyncInterval";

    /**
     * Customer Properties for managing state details of a Google Android For Work Account of the customer
     */
    public static final String ANDROID_FOR_WORK_PROPERTY_PREFIX = "android.afw.";
    /**
     * Every key in this group is built from ANDROID_FOR_WORK_PROPERTY_PREFIX, so it keeps the
     * "android.afw." namespace. Changing the prefix renames all of these keys at once.
     */
    public static final String ANDROID_FOR_WORK_DOMAIN = ANDROID_FOR_WORK_PROPERTY_PREFIX + "domain";
    public static final String ANDROID_FOR_WORK_EMAIL = ANDROID_FOR_WORK_PROPERTY_PREFIX + "email";
    public static final String ANDROID_FOR_WORK_SERVICE_ACCOUNT = ANDROID_FOR_WORK_PROPERTY_PREFIX + "serviceAccount";
    public static final String ANDROID_FOR_WORK_ENTERPRISE_ID = ANDROID_FOR_WORK_PROPERTY_PREFIX + "enterpriseId";
    public static final String ANDROID_FOR_WORK_PROJECT_ID = ANDROID_FOR_WORK_PROPERTY_PREFIX + "projectId";
    public static final String ANDROID_FOR_WORK_PRIVATE_KEY_ID = ANDROID_FOR_WORK_PROPERTY_PREFIX + "privateKeyId";
    public static final String ANDROID_FOR_WORK_PRIVATE_KEY = ANDROID_FOR_WORK_PROPERTY_PREFIX + "privateKey";
    public static final String ANDROID_FOR_WORK_CLIENT_ID = ANDROID_FOR_WORK_PROPERTY_PREFIX + "clientId";
    /**
     * Prefix for the page id keys below. Each one appends a page name, so for example "enterprise"
     * becomes "android.afw.pageid.enterprise".
     */
    public static final String ANDROID_FOR_WORK_PAGE_ID_PREFIX = ANDROID_FOR_WORK_PROPERTY_PREFIX + "pageid.";
    public static final String ANDROID_FOR_WORK_USED_EMAIL = ANDROID_FOR_WORK_PROPERTY_PREFIX + "used.email";
    /*
     * google predefined values for use on weblets used by an android device
     */
    public static final String ANDROID_FOR_WORK_PAGE_ID_ENTERPRISE = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "enterprise";
    /**
     * Page id keys built from ANDROID_FOR_WORK_PAGE_ID_PREFIX, as in
     * "android.afw.pageid.business".
     */
    public static final String ANDROID_FOR_WORK_PAGE_ID_BUSINESS = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "business";
    public static final String ANDROID_FOR_WORK_PAGE_ID_TRAVEL = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "travel";
    public static final String ANDROID_FOR_WORK_PAGE_ID_PRODUCTIVITY = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "productivity";
    public static final String ANDROID_FOR_WORK_PAGE_ID_COMMUNICATION = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "communication";
    public static final String ANDROID_FOR_WORK_PAGE_ID_FINANCIAL = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "financial";
    public static final String ANDROID_FOR_WORK_PAGE_ID_MEDIA = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "media";
    public static final String ANDROID_FOR_WORK_PAGE_ID_SOCIAL = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "social";
    public static final String ANDROID_FOR_WORK_PAGE_ID_EDUCATION = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "education";
    public static final String ANDROID_FOR_WORK_PAGE_ID_UTILITIES = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "utilities";
    public static final String ANDROID_FOR_WORK_PAGE_ID_OTHER = ANDROID_FOR_WORK_PAGE_ID_PREFIX + "other";

    /** Last time stamp of an update of the play store content received */
    public static final String ANDROID_FOR_WORK_LAST_PLAYSTORE_UPDATE = "android.afw.lastPlaystoreUpdate";

    /** last time stamp of an update of the approved apps done in a well defined way */
    public static final String ANDROID_FOR_WORK_LAST_APPROVED_APP_SYNCHRONIZATION = "android.afw.lastApprovedAppSynchronization";

    /**
     * Token for handling Google sign up on a single use token to get an enterprise token.
     * The definition is static but the value is set dynamically. Do not delete the property
     * otherwise it leads to a null pointer on the next signup request handling.
     */
    public static final String ANDROID_FOR_WORK_SIGNUP_COMPLETION_TOKEN = "android.afw.signUpCompletionToken";

    /**
     * Token received to be able to use the enterprise management service. Store the token here.
     */
    public static final String ANDROID_FOR_WORK_ENTERPRISE_TOKEN = "android.afw.enterpriseToken";

    /**
     * Enrollment Type of the customer. A customer is managed bases on the enrollment.
     */
    public static final String ANDROID_FOR_WORK_ENROLLMENT_TYPE = "android.afw.enrollmentType";
    /**
     * Enrollment type used for google managed google accounts for customers not using Android tokens.
     */
    public static final String ANDROID_FOR_WORK_ENROLLMENT_TYPE_MGA = "Managed Google Accounts";

    /**
     * 0 if Google returned HTTP_FORBIDDEN, the associated service account is not yet enrolled to the enterprise, errors can be ignored.
     */
    public static final String ANDROID_FOR_WORK_FORBIDDEN_NOT_ENROLLED = "android.afw.forbiddenNotEnrolled";

    /**
     * 0 if Google returned HTTP_NOT_FOUND, the associated enterprises could not be found, errors will be reported.
     */
    public static final String ANDROID_FOR_WORK_ENTERPRISE_NOT_FOUND = "android.afw.enterpriseNotFound";

    /**
     * Key pair for factory reset protection: an enabled flag and a list of ids.
     */
    public static final String ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_ENABLED = "android.afw.factoryResetProtection.enabled";
    public static final String ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_ID_LIST = "android.afw.factoryResetProtection.idList";

    /**
     * The customer properties of original customer, the current customer is bound to
     */
    public static final String ANDROID_FOR_WORK_CUSTOMER_BINDING_ORIGINAL_SERVER_FQDN = "android.afw.customerBindingOriginalServerFqdn";
    /**
     * These keys describe the original customer that this customer is bound to, alongside the
     * original server FQDN.
     */
    public static final String ANDROID_FOR_WORK_CUSTOMER_BINDING_ORIGINAL_CUSTOMER_ID = "android.afw.customerBindingOriginalCustomerId";
    public static final String ANDROID_FOR_WORK_CUSTOMER_BINDING_ORIGINAL_CUSTOMER_NAME = "android.afw.customerBindingOriginalCustomerName";

    /**
     * Sync interval key for Chrome clients.
     */
    public static final String CHROME_CLIENT_SYNC_INTERVAL = "chrome.ClientSyncInterval";

    /**
     * Customer property for storing the URL of the SGN server.
     */
    public static final String SGN_SERVER_URL = "sgn.serverUrl";

    //
    // New apple DEP customer properties
    //

    /**
     * The customer token for a server. Core uses this token to identify itself with the Apple DEP web service.
     * The customer can have more than one instance. This token applies for one core instance.
     * The maximum size is 8 KB.
     */
    public static final String APPLE_DEP_SERVER_TOKEN = "apple.dep.serverToken";

    /**
     * An object containing basic account details, including (but not limited to) the account name, admin/shipto addresses, & the current shipping destination setting.
     * The maximum size is 2 KB group, not common per group always. update per group every sync.
     */
    public static final String APPLE_DEP_ACCOUNT_DETAILS = "apple.dep.accountDetails";

    /**
     * The last cursor value received when syncing devices.
     */
    public static final String APPLE_DEP_DEVICE_SYNC_CURSOR = "apple.dep.deviceSyncCursor";

    /**
     * The last cursor value with the full listing of devices (cursor = null)
     */
    public static final String APPLE_DEP_DEVICE_FETCH_CURSOR = "apple.dep.deviceFetchCursor";

    /**
     * The last timestamp from synchronization.
     */
    public static final String APPLE_DEP_DEVICE_SYNC_LAST_TIMESTAMP = "apple.dep.deviceSyncLastTimestamp";

    /**
     * The alias for the default profile assigned to all devices when syncing.
     */
    public static final String APPLE_DEP_DEFAULT_PROFILE = "apple.dep.defaultProfile";

    /**
     * This default profile for macOS is separate from APPLE_DEP_DEFAULT_PROFILE.
     */
    public static final String APPLE_DEP_DEFAULT_MACOS_PROFILE = "apple.dep.defaultMacOsProfile";
    /**
     * A flag indicating that its saved in customer properties. Note that after reboot or shutdown this flag should reset.
     */
    public static final String APPLE_DEP_DEVICE_SYNC_IN_PROGRESS = "apple.dep.deviceSyncInProgress";

    /**
     * This key is part of MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST, so it is copied during the
     * UC->MTA migration.
     */
    public static final String CLIENT_FEATURE_USER_INITIATED_UNENROLLMENT_DENIAL = "client.features.userInitiatedUnenrollmentDenial";

    //
    // Cloud management related keys
    //

    /**
     * The start string of all customer properties related to cloud management
     */
    public static final String CLOUD_PREFIX = "cloud.";

    /**
     * The start string of all customer properties related to cloud management feature specific customer properties
     */
    public static final String CLOUD_FEATURE_CODE_PREFIX = CLOUD_PREFIX + "feature.";

    /**
     * The expiry date suffix for features and layers e.g. cloud.feature.f_mob.expiryDate of cloud.feature.f_mob_container_docs.expiryDate.
     */
    public static final String CLOUD_EXPIRY_DATE_SUFFIX = ".expiryDate";

    /**
     * The id of the cloud customer.
     */
    public static final String CLOUD_CUSTOMER_ID = CLOUD_PREFIX + "customer.id";

    /**
     * Flag indicating if the customer is a beta user. Beta users do nor automatically get updates.
     */
    public static final String CLOUD_BETA_FLAG = CLOUD_PREFIX + "beta.flag";

    /**
     * Flag indicating that a customer is a managed service provider allowed to manage other customers through the UMC.
     */
    public static final String CLOUD_MSP_FLAG = CLOUD_PREFIX + "msp.flag";

    /**
     * Flag indicating that the service or customer is deleted but not yet physically deleted. Delete a database after a defined time.
     */
    public static final String CLOUD_SOFT_DELETE_TRIGGERED = CLOUD_PREFIX + "delete.softly";

    /**
     * The raw technical feature code of the browser container.
     * Note: This constants is only used for license validation, for everything else replace with feature able mapped correctly.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_BROWSER = "f_mob_container_browser";

    /**
     * The raw technical feature code of mcd.
     * Note: This constants is only used for license validation, for everything else replace with feature able mapped correctly.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_DOCS = "f_mob_container_docs";

    /**
     * The raw technical feature code of mcm.
     * Note: This constants is only used for license validation, for everything else replace with feature able mapped correctly.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_MCM = "f_mob_container_mcm";

    /**
     * The raw technical feature code of mce.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_EMAIL = "f_mob_container_email";

    /**
     * The raw technical feature code of the smsec product or feature.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_SMSEC = "f_smsec";

    /**
     * The raw technical feature code of the mobile product or feature.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_MOB = "f_mob";

    /**
     * The technical feature code of the endpoint antivirus module.
     */
    public static final String CLOUD_RAW_FEATURE_CODE_F_ENDPOINT_ANTIVIRUS = "f_ep_av";

    /** Technical feature code of the mobile product or feature. */
    public static final String CLOUD_FEATURE_F_MOB = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_MOB;

    /**
     * Technical feature code of the smsec product or feature.
     */
    public static final String CLOUD_FEATURE_F_SMSEC = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_SMSEC;

    /** Technical feature code of the mail container. */
    public static final String CLOUD_FEATURE_F_MOB_CONTAINER_EMAIL = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_EMAIL;

    /** Technical feature code of the manage container. */
    public static final String CLOUD_FEATURE_F_MOB_CONTAINER_MCM = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_MCM;

    /** Technical feature code of the document container. */
    public static final String CLOUD_FEATURE_F_MOB_CONTAINER_DOCS = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_DOCS;

    /** Technical feature code of the browser container. */
    public static final String CLOUD_FEATURE_F_MOB_CONTAINER_BROWSER = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_MOB_CONTAINER_BROWSER;

    /** Technical feature code of the Endpoint Antivirus feature. */
    public static final String CLOUD_FEATURE_CODE_F_ENDPOINT_ANTIVIRUS = CLOUD_FEATURE_CODE_PREFIX + CLOUD_RAW_FEATURE_CODE_F_ENDPOINT_ANTIVIRUS;

    /**
     * Property key if the customer never logged in via the ssp.
     */
    public static final String CLOUD_NEVER_LOGGED_IN = CLOUD_PREFIX + "never.logged.in";
    /**
     * Property key if the customer was already initialized. For a cloud or central customer this should only be the case once.
     */
    public static final String CLOUD_INITIALIZE = CLOUD_PREFIX + "initialize";

    /**
     * This is a prefix that ends in a dot, so a full key is formed by appending an identifier.
     * Used alone it names no single property.
     */
    public static final String CLOUD_COMPLIANCE_POLICY_DEVICE_GROUP_RELATION = CLOUD_PREFIX + "compliance.";

    /**
     * Property to specify if the user logged into the cloud portal used the active directory or the user ui to auth.
     */
    public static final String LDAP_USER_AUTH = "ldap.user.auth";

    /**
     * Property key for the SSL truststore for the communication with IDP.
     */
    public static final String SSL_TRUSTSTORE = "config.SSLTrustStore";

    /**
     * Property key for the password of the SSL truststore for the communication with IDP.
     */
    public static final String SSL_TRUSTSTORE_PASSWORD = "config.SSLTrustStorePassword";

    /**
     * Event lock keys, each one a fixed string under "event.lock.".
     */
    public static final String EVENT_LOCK_CUSTOMER_APNS_EXPIRED = "event.lock.customerApnsExpired";

    /**
     * Lock key used when the customer has no APNS certificate.
     */
    public static final String EVENT_LOCK_CUSTOMER_NO_APNS_CERTIFICATE = "event.lock.noCustomerApns";

    /**
     * Lock key used when the customer's APNS certificate is revoked.
     */
    public static final String EVENT_LOCK_CUSTOMER_APNS_REVOKED = "event.lock.customerApnsRevoked";

    /**
     * Lock key used when the DEP terms must be accepted.
     */
    public static final String EVENT_LOCK_CUSTOMER_DEP_ACCEPTING_TERMS_REQUIRED = "event.lock.depAcceptingTermsRequired";

    /**
     * Prefix ending in a dot. A full lock key is formed by appending an identifier to it, which
     * gives one lock key per appended value.
     */
    public static final String EVENT_LOCK_CUSTOMER_AFW_REQUIRED_APP_NOT_APPROVED_PREFIX = "event.lock.requiredAppNotApproved.";

    /**
     * Customer properties to store max file size, with 0 means no (unacceptable value).
     */
    public static final String MAX_FILESIZE_ANDROID_APK = "config.maxFileSize.androidApk";
    /**
     * Follows the same rule as the line above: 0 means no acceptable value.
     */
    public static final String MAX_FILESIZE_IOS_IPA = "config.maxFileSize.iosIpa";
    /**
     * Maximum file size key for macOS packages.
     */
    public static final String MAX_FILESIZE_MACOS_PKG = "config.maxFileSize.macosPkg";
    /**
     * Maximum file size key for managed documents.
     */
    public static final String MAX_FILESIZE_MANAGEDDOCUMENT = "config.maxFileSize.managedDocument";

    /**
     * Location of a configuration file used for defining predefined drop down options for device properties.
     */
    public static final String DEVICE_PROPERTY_TEMPLATE = "config.gui.DevicePropertyTemplate";

    /**
     * Customer properties of the unmanaged customer, which performs the UC->MTA migration.
     */
    public static final List<String> MTA_CLONED_CUSTOMER_PROPERTIES_WHITELIST =
            Collections.unmodifiableList(Arrays.asList(new String[]{
                    APPLE_PUSHSERVER_APPLEID,
                    APPLE_PUSHSERVER_PKCS12_KEYSTORE,
                    APPLE_PUSHSERVER_TOPIC,
                    NATIVE_IOS_ACTIVATION_LOCK_BYPASS_ENABLED,
                    NATIVE_IOS_SYNC_DEVICE_NAME_ENABLED,
                    DMCLIENT_WINDESKTOP_OMADM_SYNC_INTERVAL,
                    DMCLIENT_WINMOBILE_OMADM_SYNC_INTERVAL,
                    DMCLIENT_WINPHONE_OMADM_SYNC_INTERVAL,
                    EMAIL_SETTINGS_DEFAULT_LANGUAGE,
                    EMAIL_SETTINGS_PERSONALNAME,
                    EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_RECIPIENTS,
                    EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_TIMETABLE,
                    EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_SEVERITY,
                    PWDPOLICY_MIN_LENGTH,
                    PWDPOLICY_MIN_LOWERCASE,
                    PWDPOLICY_MIN_UPPERCASE,
                    PWDPOLICY_MIN_DIGITS,
                    PWDPOLICY_MIN_SYMBOLS,
                    PWDPOLICY_CHANGE_INTERVAL_DAYS,
                    PWDPOLICY_HISTORY_LENGTH,
                    PWDPOLICY_MAX_FAILED_LOGINS,
                    TC_FIRSTNAME,
                    TC_LASTNAME,
                    TC_EMAIL,
                    TC_PHONE,
                    TC_MOBILE,
                    TC_INFO,
                    CLIENT_FEATURE_USER_INITIATED_UNENROLLMENT_DENIAL
            }));

    //
    // Keys for Microsoft Azure
    //
    public static final String MICROSOFT_AZURE_PREFIX = "microsoft.azure.";
    /**
     * These keys are built from MICROSOFT_AZURE_PREFIX, so changing the prefix renames all of
     * them.
     */
    public static final String MICROSOFT_AZURE_APPLICATION_ID = MICROSOFT_AZURE_PREFIX + "applicationid";
    public static final String MICROSOFT_AZURE_KEYSTORE = MICROSOFT_AZURE_PREFIX + "keystore";
    public static final String MICROSOFT_AZURE_KEYSTORE_PASSWORD = MICROSOFT_AZURE_PREFIX + "keystore.password";
    public static final String MICROSOFT_AZURE_TENANT_ID = MICROSOFT_AZURE_PREFIX + "tenantid";
    /**
     * This key deliberately uses a different namespace, "microsoft.azuremtd.", instead of
     * MICROSOFT_AZURE_PREFIX. The result is "microsoft.azuremtd.tenantid", so a search by the
     * Azure prefix does not match it.
     */
    public static final String MICROSOFT_AZURE_MTD_TENANT_ID = "microsoft.azuremtd." + "tenantid";

    /**
     * A flag to record if the setup process on central lightning is succeed.
     */
    public static final String CENTRAL_LIGHTNING_SSP_INITIALIZED = "central.lightning.ssp.initialized";

    /**
     * A flag to record the properties behavior for user deletion.
     */
    public static final String USER_DELETION_BEHAVIOR = "user.deletion.behavior";
    /**
     * Allowed values for USER_DELETION_BEHAVIOR. The spelling of "decomission" is part of the
     * stored value, so correcting it would break matching against values that are already stored.
     */
    public static final String USER_DELETION_BEHAVIOR_VALUE_DELETE_DEVICE = "delete.device";
    public static final String USER_DELETION_BEHAVIOR_VALUE_DECOMISSION_DEVICE = "decomission.device";


    /**
     * Customer properties for the TeamViewer integration.
     */
    public static final String TEAMVIEWER_CLIENT_ID = "teamViewer.clientId";
    /**
     * TeamViewer credential keys and the stored access token JSON.
     */
    public static final String TEAMVIEWER_CLIENT_SECRET = "teamViewer.clientSecret";
    /**
     * Email address key for the TeamViewer integration.
     */
    public static final String TEAMVIEWER_EMAIL = "teamViewer.email";
    /**
     * Key that holds the access token as JSON.
     */
    public static final String TEAMVIEWER_ACCESS_TOKEN_JSON = "teamViewer.accessTokenJson";

    //Keys for exporting from SAAS central core to UMC social.
    /**
     * Customer property key to identify that the current customer is migrated from SAAS-Central.
     * This is set on the global customer, and is copied to imported customers.
     */
    public static final String CENTRAL_EXPORT_MIGRATION_FLAG = "centralexport.migrationflag";

    /**
     * Customer property key for a JSON Web Token which is created after migration and
     * sent as header with every migration request.
     * This is set on the global customer, and is copied to imported customers.
     */
    public static final String CENTRAL_EXPORT_MIGRATION_JWT = "centralimport.migrationjwt";

    /**
     * Customer property key for a lock to prevent the migration request from calling
     * the CentralCore of SAAS-Central in parallel, leading to data inconsistencies.
     */
    public static final String CENTRAL_EXPORT_MIGRATION_LOCK = "centralexport.migrationlock";

    /**
     * Customer property key for marking all migrated customers with a unique flag.
     */
    public static final String CENTRAL_EXPORT_UNIQUE_FLAG = "centralexport.uniqueflag";

    /**
     * Customer property key for marking customers that do not have a SuperAdmin with the
     * property {@code CENTRAL_EXPORT_COPY_FROM_SUPERADMIN_FAILED} and set the migration
     * flag {@code CENTRAL_EXPORT_MIGRATION_FLAG}.
     */
    public static final String CENTRAL_EXPORT_COPY_FROM_SUPERADMIN_FAILED = "centralexport.copyfromsuperadmin.failed";

    /**
     * Customer property key for marking migrated customers as finished.
     */
    public static final String CENTRAL_EXPORT_MIGRATION_FINISHED = "centralexport.migration.finished";

    /**
     * Customer property key for storing DEP sync state during customer migration
     * Values: "success", "not.started", "sync.auth.error", "sync.device.error"
     */
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE = "centralexport.dep.snyc.state";
    /**
     * Customer property key for storing timestamp when the DEP sync started.
     */
    public static final String CENTRAL_EXPORT_DEP_SYNC_START_TIMESTAMP = "centralexport.dep.sync.starttimestamp";
    /**
     * Allowed values for CENTRAL_EXPORT_DEP_SYNC_STATE. The list includes timeout, profile, common
     * and connection errors in addition to the ones named in the comment above.
     */
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_SUCCESS = "success";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_NOT_STARTED = "not.started";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_DEP_SYNC_AUTH_ERROR = "sync.auth.error";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_DEP_SYNC_DEVICE_ERROR = "sync.device.error";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_DEP_SYNC_TIMEOUT_ERROR = "sync.timeout.error";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_DEP_SYNC_PROFILE_ERROR = "sync.profile.error";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_DEP_COMMON_ERROR = "common.error";
    public static final String CENTRAL_EXPORT_DEP_SYNC_STATE_VALUE_CONNECTION_ERROR = "connection.error";

    /**
     * Customer property prefix to store that a customer sub-module is migrated.
     */
    public static final String CENTRAL_EXPORT_PROPERTY_MIGRATED_PREFIX = "centralexport.migrated.";
    /**
     * Customer property key to store that the DEP information is migrated for the customer.
     */
    public static final String CENTRAL_EXPORT_DEP_MIGRATED = CENTRAL_EXPORT_PROPERTY_MIGRATED_PREFIX + APPLE_DEP_SERVER_TOKEN;

    /**
     * Customer property key to store that the Android For Work information is migrated for the customer.
     */
    public static final String CENTRAL_EXPORT_AFW_MIGRATED = CENTRAL_EXPORT_PROPERTY_MIGRATED_PREFIX + "afw";

    /**
     * Customer property key to intentionally fail the migration for the customer.
     */
    public static final String CENTRAL_EXPORT_FAIL_INTENTIONALLY = "centralexport.fail.migration.for.test";
    /**
     * Customer property key to check that all DeviceGroups where correctly moved to MTA.
     */
    public static final String CENTRAL_EXPORT_V2_DEVICEGROUP_RESULT = "centralexport.v2.dg.result";
    /**
     * This is a value for CENTRAL_EXPORT_V2_DEVICEGROUP_RESULT, not a separate key.
     */
    public static final String CENTRAL_EXPORT_V2_DEVICEGROUP_RESULT_VALUE_FAILED = "centralexport.v2.dg.result.failed";
    /**
     * Key that holds details of a migration error.
     */
    public static final String CENTRAL_EXPORT_MIGRATION_ERROR_DETAILS = "centralexport.error.details";

    /**
     * The constructor is private so this constants holder cannot be instantiated.
     */
    private CustomerPropertyKeys() {

    }
}

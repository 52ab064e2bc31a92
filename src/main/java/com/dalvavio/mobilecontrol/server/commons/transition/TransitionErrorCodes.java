package com.dalvavio.mobilecontrol.server.commons.transition;

import java.util.List;

/**
 * Error codes for transitions and transition-export errors
 */
public class TransitionErrorCodes {
    // private ctor to forbid instantiation
    private TransitionErrorCodes() {
    }

    /**
     * Zero is the only success value; every error code is negative, so callers can test a code
     * against zero.
     */
    public static final int NO_ERROR = 0;

    /**
     * Codes are persisted and exchanged with clients as plain integers, so an existing value must
     * never be renumbered or reused for another meaning.
     */
    public static final int ERROR_DEVICEBUSY = -1;
    /**
     * No answer to notification
     */
    public final static int ERROR_NOTIFIED_TIMEOUT = -4;
    /**
     * The numbering has gaps (for example -2, -3, -6 to -9); those values are not defined here and
     * should not be taken for new codes without checking the stored data.
     */
    public static final int ERROR_EXPORTED_TIMEOUT = -5;
    public static final int ERROR_PROCESS_TRANSITION = -10;
    public static final int PROCESSOR_WRONG_OBJECTTYPE = -13;
    public static final int ERROR_ILLEGAL_EXPORTMETHOD_FOR_MANAGED_OBJECT = -18;
    public static final int ERROR_RESULT_NOT_FOUND = -26;
    /**
     * ERROR_INTERNAL_ERROR_TIMEOUT (-79) is a separate code; a timeout reported through this code
     * is not distinguishable from other internal errors.
     */
    public static final int ERROR_INTERNAL_ERROR = -27;
    public static final int ERROR_COMMAND_UNKNOWN = -28;
    public static final int ERROR_LDAP_UNAVAILABLE = -34;
    public static final int ERROR_LDAP_CONFIGURATION_INVALID = -35;

    //-42 error on export (basically not replaced template placeholder)
    public static final int ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING = -42;

    /**
     * Could not connect to the APNS (e.g. missing/expired/revoked certificate)
     */
    public static final int ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE = -43;
    /**
     * APNS could not be notified (sending the push message to the client failed)
     */
    public static final int ERROR_IOS_APNS_NOTIFICATION_FAILED = -44;
    /**
     * Sits after the two APNS codes above; -56 to -59 below give finer-grained APNS certificate
     * and connection failures.
     */
    public static final int ERROR_IOS_MDM_ERROR = -45;

    /**
     * There were no transitions in the queue but the device claims to be busy. => release the device
     */
    public final static int ERROR_DEVICE_CLAIMS_TO_BE_BUSY = -46;

    /**
     * signals to predecessor that a task bundle one of its successors was cancelled/deleted
     */
    public final static int ERROR_TASK_BUNDLE_PREDECESSOR_DELETED = -48;

    public static final int ERROR_CONFIG_VALUE_MISSING = -49;

    /**
     * The GCM codes (-50, -51, -65) are kept alongside the FCM codes (-129, -130); both families
     * stay defined so stored values still map to a constant.
     */
    public static final int ERROR_GCM_NOTIFICATION_FAILED = -50;

    public static final int ERROR_GCM_MISSING_REGISTRATION_ID = -51;

    public static final int ERROR_EMAIL_NOTIFICATION_FAILED = -52;

    public static final int ERROR_WINPHONE_MPNS_NOTIFICATION_FAILED = -53;

    public static final int ERROR_DEVICE_ALREADY_ENROLLED = -54;

    public static final int ERROR_DEVICE_NOT_MANAGED = -55;

    public static final int ERROR_IOS_NO_APNS_CERT = -56;
    public static final int ERROR_IOS_APNS_CERT_EXPIRED = -57;
    public static final int ERROR_IOS_APNS_CERT_REVOKED = -58;
    public static final int ERROR_IOS_APNS_CONNECTION_FAILED = -59;
    
    public static final int ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE = -60;
    public static final int ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE = -61;
    public static final int ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE = -62;
    public static final int ERROR_IOS_APP_APNS_CONNECTION_FAILED = -63;

    public static final int ERROR_DEVICE_OS_WRONG = -64;

    public static final int ERROR_GCM_CONNECTION_FAILED = -65;

    public static final int ERROR_USER_INTERACTION_TIMEOUT = -66;
    public static final int ERROR_APP_ALREADY_INSTALLED_UNMANAGED = -67;
    
    public static final int ERROR_OUT_OF_MEMORY = -68;
    public static final int ERROR_PERMISSION_DENIED = -69;
    public static final int ERROR_CANCELLED_BY_USER = -70;
    public static final int ERROR_NO_PASSCODE_SET = -71;
    public static final int ERROR_WINPHONE_MPNS_MISSING_REGISTRATION_URL = -72;
    /**
     * Distinct from ERROR_EXECUTION_TIMEOUT (-119) and ERROR_USER_INTERACTION_TIMEOUT (-66); pick
     * the code matching the waiting side.
     */
    public static final int ERROR_TIMEOUT_CLIENT_COMMAND = -73;
    
    /**
     * Unspecified error when sending the push message to the Windows handset
     */
    public static final int ERROR_WNS_UNKNOWN = -74;
    
    /**
     * Provided credentials are invalid
     */
    public static final int ERROR_WNS_INVALID_CREDENTIALS = -75;
    
    /**
     * Notification couldn't be sent due to throttling (too many requests directed at a single channel URI within a short period of time). 
     */
    public static final int ERROR_WNS_NOTIFICATION_CHANNELTHROTTLED = -76;
    
    /**
     * Notification dropped (channel expired, invalid request, etc.).
     */
    public static final int ERROR_WNS_NOTIFICATION_DROPPED = -77;
    
    /**
     * Channel not registered with WNS
     */
    public static final int ERROR_WNS_DEVICE_NOT_REGISTERED = -78;

    public static final int ERROR_INTERNAL_ERROR_TIMEOUT = -79;

    public final static int ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED = -80;

    /**
     * -81 to -94 are generic codes with no platform in their name, usable by any processor.
     */
    public final static int ERROR_NOT_FOUND = -81;
    public final static int ERROR_GENERAL = -82;
    public final static int ERROR_CANCEL = -83;
    public final static int ERROR_NOT_SUPPORTED = -84;
    public final static int ERROR_WRONG_ARGUMENT = -85;
    public final static int ERROR_ALREADY_EXIST = -86;
    public final static int ERROR_IN_USE = -87;
    public final static int ERROR_COMPLETION = -88;
    public final static int ERROR_NOT_READY = -89;
    public final static int ERROR_UNKNOWN = -90;
    public final static int ERROR_CORRUPT = -91;
    public final static int ERROR_ACCESS_DENIED = -92;
    public final static int ERROR_LOCKED = -93;
    public final static int ERROR_WRITE = -94;

    public final static int ERROR_COMMAND_FAILED_MULTIPLE_TIMES = -95;

    public final static int ERROR_FEATURE_NOT_ACTIVATED = -96;
    
    public final static int ERROR_DEVICE_BYPASS_CODE_NOT_FOUND = -97;
    
    public final static int ERROR_DEVICE_NOT_SUPERVISED = -98;
    
    /**
     * The ALBP group runs -99 to -102 with no gap; a new ALBP code has to take the next free
     * number at the end of the list.
     */
    public final static int ERROR_ALBP_BAD_REQUEST = -99;
    public final static int ERROR_ALBP_NOT_FOUND_OR_BYPASS_CODE_INVALID = -100;
    public final static int ERROR_ALBP_SERVER_ERROR = -101;
    public final static int ERROR_ALBP_CONNECTION_FAILED = -102;
    
    
    public final static int ERROR_RELATED_APP_UNENROLLED = -103;
    
    public final static int ERROR_RELATED_APP_ALREADY_ACTIVATED = -104;
    
    public final static int ERROR_DEVICE_OS_NOT_MATCHING_WITH_ENROLLMENT_TRANSITION = -105;

    /**
     * for example if the device is a profile owner, but is assigned to the wrong android profile (device profile) in AFW
     */
    public final static int ERROR_DEVICE_AFW_ENROLLED_AFW_USER_UNKNOWN = -106;
    
    public final static int ERROR_AFW_NO_DEVICE_FOUND_FOR_ID = -107;
    
    public final static int ERROR_AFW_NO_INSTALL_FOUND_FOR_ID = -108;
    
    public final static int ERROR_AFW_APP_PERMISSION_NOT_ACCCEPTED = -109;
    
    public final static int ERROR_AFW_GENERAL = -110;

    /**
     * device profile app found, not the unmanaged but filetransfer app
     */
    public final static int ERROR_DEVICE_AFW_ENROLLED_DEVICE_PROFILE_INSTALLATION_NOT_PERMITTED = -111;

    /**
     * regular app found, not the unmanaged but filetransfer app
     */
    public final static int ERROR_DEVICE_AFW_ENROLLED_REGULAR_APP_INSTALLATION_NOT_PERMITTED = -112;

    /**
     * AFW app in unmanaged profile where installation is not permitted
     */
    public final static int ERROR_DEVICE_AFW_NOT_ENROLLED_AFW_APP_INSTALLATION_NOT_PERMITTED = -113;

	/**
     * if a specific active device user is required for deletion (AFW device assigned to an invalid user)
     */
    public final static int ERROR_DEVICE_USER_REQUIRED = -114;

    public final static int ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE = -115;

    /**
     * Thrown when a localization key cannot be translated inside the client.
     * Thrown in the client when a translation fails because of an exception
     */
    public final static int ERROR_LOCALIZATION_FAILED = -116;

    /**
     * Thrown in the client by sec.android.app.dexonfly crashes
     */
    public final static int ERROR_LOCALIZATION_PERMISSION_DENIED = -117;

    /**
     * New codes are appended with the next lower free number; the lowest value currently in use is
     * -148.
     */
    public static final int ERROR_CLIENT_DOES_NOT_SUPPORT_DESIRED_ENROLLMENT_MODE = -118;

    public static final int ERROR_EXECUTION_TIMEOUT = -119;

    public static final int ERROR_INSTALL_PACKAGE_NOT_VERIFIED = -120;

	/**
     * As the name says, the device is not lost
     */
    public static final int ERROR_DEVICE_NOT_IN_LOST_MODE = -121;
    
    public static final int ERROR_IMPORTED_APP_CONTENT_NOT_UPLOADED = -122;

    public static final int ERROR_AFW_PRODUCT_NOT_COMPATIBLE_WITH_DEVICE = -123;
    
    public static final int ERROR_AFW_PRODUCT_NOT_AVAILABLE_IN_COUNTRY = -124;
    
    public static final int ERROR_AFW_PRODUCT_NOT_APPROVED = -125;

    public static final int ERROR_APNS_PUSH_TOPIC_CHANGED = -126;

    public static final int ERROR_AFW_ENTERPRISE_NOT_ENROLLED = -127;

    public static final int ERROR_AFW_TOO_MANY_DEVICES_PER_USER = -128;

    public static final int ERROR_FCM_NOTIFICATION_FAILED = -129;

    public static final int ERROR_FCM_MISSING_REGISTRATION_ID = -130;

    public static final int ERROR_SCEP_PASSWORD_CACHE_FULL = -131;

    /**
     * The deprecated codes -132 to -138, -141 and -142 keep their values so history rows that
     * already hold them still resolve to a name.
     */
    @Deprecated
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_CUSTOMER_DISABLED = -132;
    @Deprecated
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_DEVICE_INVALID = -133;
    @Deprecated    
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_INTERNAL_ERROR = -134;
    @Deprecated
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_CENTRAL_ERROR = -135;
    @Deprecated
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_CONNECTION_FAILED = -136;
    @Deprecated
    public static final int ERROR_CENTRAL_NOTIFICATION_FAILED_FOR_DEVICE_DEVICE_NOT_MANAGED = -137;
    
    @Deprecated
    public static final int ERROR_CENTRAL_ENDPOINT_INSTALLER_CREATION_FAILED = -138;
    
    /**
     * Connecting to SCEP failed
     */
    public static final int ERROR_SCEP_CONNECTION_FAILED = -139;
    
    /**
     * Failed to connect to the specified server
     */
    public static final int ERROR_CENTRAL_CONNECTION_FAILED = -140;

    @Deprecated
    public static final int ERROR_CENTRAL_ENDPOINT_ENROLLMENT_FOR_EXISTING_COMPUTER_RELATION = -141;

    @Deprecated
    public static final int ERROR_UEM_DEVICE_ALREADY_MDM_ENROLLED = -142;

    /**
     * VPP codes -143 and -144 are separate from the APNS group, even though both are Apple
     * services.
     */
    public static final int ERROR_APPLE_VPP_NOT_CONFIGURED = -143;

    public static final int ERROR_APPLE_VPP_FAILED = -144;

    public static final int ERROR_AFW_NO_GOOGLE_USER_FOUND_FOR_ID = -145;

    public static final int ERROR_AFW_GOOGLE_INTERNAL_ERROR = -146;
    
    public static final int ERROR_APPLE_USER_ENROLLMENT_MANAGED_APPLE_ID_IS_MISSING = -147;

    /**
     * The exclusively supported modern manamgent is not supported by the local
     * client installation; this error should not be returned by any server side
     * attempt, but shall be created locally by the client, directly propagated
     * and interpreted by the server. This means it producess no issue in
     * operation and thus this code is limited to client side supported code.
     */
    public static final int ERROR_ANDROID_LEGACY_ENROLLMENT_NOT_SUPPORTED = -148;

    /**
     * These error codes will be generated by the client and should not be
     * exported to the server and not be internationalized. Thus these errors
     * shall not be translated.
     */
    public static final List<Integer> CLIENT_SIDE_SUPPORTED = List.of(ERROR_ANDROID_LEGACY_ENROLLMENT_NOT_SUPPORTED);
    
}

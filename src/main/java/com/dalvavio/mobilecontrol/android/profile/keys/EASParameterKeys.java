package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Key names for Exchange accounts. The same keys apply to the plain and Knox sections.
 */
public interface EASParameterKeys {

    /**
     * Section identifier for Exchange Account Settings
     */
    String SECTION_TYPE_EAS = "exchangeAccount";

    /**
     * Section identifier for Exchange Account Settings configured via Knox
     */
    String SECTION_TYPE_EAS_KNOX = "exchangeAccountKnox";

    /*
        Exchange Account settings
     */

    /**
     * Display Name
     */
    String PARAM_EAS_DISPLAYNAME = "displayName";

    /**
     * Mail Address
     */
    String PARAM_EAS_MAILADRESS = "emailAddress";

    /**
     * Username
     */
    String PARAM_EAS_USER = "easUser";

    /**
     * Domain
     */
    String PARAM_EAS_DOMAIN = "easDomain";

    /**
     * The number of days Calender Data and E-Mail are deep synchronized
     */
    String PARAM_EAS_SYNCLOOKBACK = "syncLookback";
    /**
     * Lookback codes are ordinal indexes, not day counts: "2" means three days, not two.
     */
    String VALUE_EAS_SYNCLOOKBACK_ALL = "0";
    /**
     * One day.
     */
    String VALUE_EAS_SYNCLOOKBACK_ONE_DAY = "1";
    /**
     * Three days.
     */
    String VALUE_EAS_SYNCLOOKBACK_THREE_DAYS = "2";
    /**
     * One week.
     */
    String VALUE_EAS_SYNCLOOKBACK_ONE_WEEK = "3";
    /**
     * Two weeks.
     */
    String VALUE_EAS_SYNCLOOKBACK_TWO_WEEKS = "4";
    /**
     * One month.
     */
    String VALUE_EAS_SYNCLOOKBACK_ONE_MONTH = "5";

    /**
     * The interval in which data are synchronized from the server
     */
    String PARAM_EAS_SYNCINTERVAL = "syncInterval";
    /**
     * Negative codes are special modes. Positive values are minutes, e.g. "15" is fifteen minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_AUTOMATIC_PUSH = "-2";
    /**
     * Never sync automatically.
     */
    String VALUE_EAS_SYNCINTERVAL_NEVER = "-1";
    /**
     * Five minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_FIVE_MINUTES = "5";
    /**
     * Ten minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_TEN_MINUTES = "10";
    /**
     * Fifteen minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_FIFTEEN_MINUTES = "15";
    /**
     * Thirty minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_THIRTY_MINUTES = "30";
    /**
     * Sixty minutes.
     */
    String VALUE_EAS_SYNCINTERVAL_SIXTY_MINUTES = "60";

    /**
     * Boolean value: is exchange account the default account for sending them
     */
    String PARAM_EAS_ISDEFAULT = "isDefault";

    /**
     * Sender name in sent E-Mails
     */
    String PARAM_EAS_SENDERNAME = "senderName";

    /**
     * Protocol version of exchange server
     */
    String PARAM_EAS_PROTOCOLVERSION = "protocolVersion";

    /**
     * Signature which will be used in every mail
     */
    String PARAM_EAS_SIGNATURE = "signature";

    /**
     * Instant vibration if new email arrives
     */
    String PARAM_EAS_EMAIL_NOTIFICATION_VIBRATE_ALWAYS = "emailNotificationVibrateAlways";

    /**
     * Instant vibration if new email arrives but only if phone is set to silent
     */
    String PARAM_EAS_EMAIL_NOTIFICATION_VIBRATE_SILENT = "emailNotificationVibrateWhenSilent";


    // Fields for setting advanced account's configuration.

    /**
     * Address of the exchange server
     */
    String PARAM_EAS_SERVER_ADDRESS = "serverAddress";

    /**
     * Whether or not to use a SSL encryption for this server
     */
    String PARAM_EAS_USE_SSL = "useSsl";

    /**
     * Whether or not to use TLS
     */
    String PARAM_EAS_USE_TLS = "useTls";

    /**
     * Whether this service accepts all certificates.
     */
    String PARAM_EAS_ACCEPT_ALL_CERTIFICATES = "acceptAllCertificates";


    // Additional server fields

    /**
     * The password for the server. It is not the password of the user which could be different,
     * it is the password which is used to set up the exchange account.
     */
    String PARAM_EAS_SERVERPASSWORD = "serverPassword";

    /**
     * The server path prefix setting from EAS service
     */
    String PARAM_EAS_SERVERPATHPREFIX = "serverPathPrefix";

    /**
     * The client cert for the server
     */
    String PARAM_EAS_CLIENT_CERTIFICATE = "clientCertificate";


    // Restrictions for TouchDown
    /**
     * Whether or not it is allowed to copy the content to the phone book
     */
    String PARAM_EAS_TOUCHDOWN_DISABLE_COPY_TO_PHONEBOOK = "disableCopyToPhoneBook";

    /**
     * Whether or not it is allowed to copy the content using copy and paste
     */
    String PARAM_EAS_TOUCHDOWN_DISABLE_COPY_PASTE = "disableCopyPaste";

    /**
     * Whether or not it is allowed to print the content
     */
    String PARAM_EAS_TOUCHDOWN_DISABLE_PRINTING = "disablePrinting";

    /**
     * Whether or not it is allowed to sync exchange account when roaming
     */
    String PARAM_EAS_TOUCHDOWN_MANUAL_SYNC_WHEN_ROAMING = "manualSyncWhenRoaming";

    /**
     * Sets the license for the Touchdown key
     */
    String PARAM_EAS_TOUCHDOWN_LICENSE_KEY = "touchdownLicenseKey";

    /**
     * Data types to synchronize, combined as bit flags
     */
    String PARAM_EAS_SET_DATA_SVNCS = "setDataSyncs";
    /**
     * Flags are powers of two and may be combined. For example, calendar plus contacts is 1+2=3,
     * and all four give 15.
     */
    String VALUE_EAS_DATA_SVNCS_CALENDER = "1";
    /**
     * Contacts flag.
     */
    String VALUE_EAS_DATA_SVNCS_CONTACTS = "2";
    /**
     * Tasks flag.
     */
    String VALUE_EAS_DATA_SVNCS_TASKS = "4";
    /**
     * Notes flag.
     */
    String VALUE_EAS_DATA_SVNCS_NOTES = "8";
    /**
     * Constant name is misspelled; the value string is correct and is what must match.
     */
    String PARAM_EAS_SET_INCOMING_ATTAXCHMENT_SIZE = "setIncomingAttachmentsSize";
    /**
     * The age filters use the VALUE_EAS_AGE codes below.
     */
    String PARAM_EAS_SET_MAX_CALENDAR_AGE_FILTER = "setMaxCalendarAgeFilter";
    /**
     * Email age filter, using the same codes.
     */
    String PARAM_EAS_SET_MAX_EMAIL_AGE_FILTER = "setMaxEmailAgeFilter";
    /**
     * Days to sync; the codes below are ordinal indexes, not day counts.
     */
    String PARAM_EAS_SET_PAST_DAYS_TO_SYNC = "setPastDaysToSync";
    /**
     * Age codes are ordinal: "6" means three months, "7" means six months.
     */
    String VALUE_EAS_AGE_ALL = "0";
    /**
     * One day.
     */
    String VALUE_EAS_AGE_1DAY = "1";
    /**
     * Three days.
     */
    String VALUE_EAS_AGE_3DAYS = "2";
    /**
     * One week.
     */
    String VALUE_EAS_AGE_1WEEK = "3";
    /**
     * Two weeks.
     */
    String VALUE_EAS_AGE_2WEEKS = "4";
    /**
     * One month.
     */
    String VALUE_EAS_AGE_1MONTH = "5";
    /**
     * Three months.
     */
    String VALUE_EAS_AGE_3MONTHS = "6";
    /**
     * Six months.
     */
    String VALUE_EAS_AGE_6MONTHs = "7";

    /**
     * Whether or not content can be forwarded via E-Mail
     */
    String PARAM_RESTRICTION_ALLOW_EMAIL_FORWARD = "allowEmailForwarding";

    /**
     * Whether or not HTML E-Mails are allowed
     */
    String PARAM_RESTRICTION_ALLOW_HTML_EMAIL = "allowHtmlEmail";

    /**
     * Whether unmanaged accounts may be added.
     */
    String PARAM_EAS_ALLOW_UNMANAGED_ACCOUNTS = "allowUnmanagedAccounts";

    /**
     * Takes one of the three string values below.
     */
    String PARAM_EAS_AUTHENTICATION_TYPE = "auth_type";

    /**
     * Modern authentication.
     */
    String VALUE_EAS_AUTHENTICATION_TYPE_MODERN = "modern";

    /**
     * Basic authentication.
     */
    String VALUE_EAS_AUTHENTICATION_TYPE_BASIC   = "basic";

    /**
     * Both methods are allowed.
     */
    String VALUE_EAS_AUTHENTICATION_TYPE_BOTH= "both";

}

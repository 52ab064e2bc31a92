package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class only holds constants and is not meant to be instantiated.
 */
public class CentralExportConstants {
    /**
     * This modifier string identifies migration-related processing.
     */
    public static final String MIGRATION_MODIFIER = "Migration";

    /**
     * These are the task property names whose values are kept encrypted. The list is unmodifiable,
     * so an add or remove at runtime throws UnsupportedOperationException.
     */
    public static final List<String> ENCRYPTED_TASK_PROPERTY_KEYS = Collections.unmodifiableList(Arrays.asList("sendMessageContent","wipePin", "lockPin"));
    public static final String NODE_TYPE = "node_type";
    /**
     * This is the node type suffix that will be set to a node if a conflict occurs while importing
     * the results of the migration.
     */
    
   public static final String NODE_CONFLICTED ="_conflicted";
    /**
     * This is the node type that will be set to a node if any Errors occur while importing the results of the migration.
     */
   public static final String NODE_ERROR = "_error";

    /**
     * This suffix is appended to a node type, like NODE_CONFLICTED and NODE_ERROR, to mark content
     * that must be copied from the super admin.
     */
    public static final String NODE_NEEDS_COPY_FROM_SUPERADMIN = "_needs_copy_from_superadmin";

    /**
     * Node type of the license.
     */
    public static final String NODE_TYPE_LICENSE = "node_type_license";
    /**
     * Is getting displayed if the license could not be imported because of conflicting licenses.
     */
    public static final String NODE_TYPE_LICENSE_CONFLICTED = "node_type_license_conflicted";
    /**
     * Is displayed if any error occurred during the import of the license.
     */
    public static final String NODE_TYPE_LICENSE_ERROR = "node_type_license_error";
    /**
     * This is the node type that will be set to a node if it is not possible to save two or more objects with the same name in the same category.
     */
    public static final String NODE_TYPE_DUPLICATED_ERROR = "node_type_duplicated_error";

    /**
     * The device groups category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_DEVICE_GROUP = "node_type_root_device_group";
    /**
     * The device group is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_DEVICE_GROUP = "node_type_device_group";
    /**
     * If any error occur while importing the device group.
     */
    public static final String NODE_TYPE_DEVICE_GROUP_ERROR = "node_type_device_group_error";
    /**
     * If there are conflicting device groups.
     */
    public static final String NODE_TYPE_DEVICE_GROUP_CONFLICTED = "node_type_device_group_conflicted";

    /**
     * The devices category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_DEVICE = "node_type_root_device";
    /**
     * The device is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_DEVICE = "node_type_device";
    /**
     * If any error occur while importing the device.
     */
    public static final String NODE_TYPE_DEVICE_ERROR = "node_type_device_error";
    /**
     * If any Android device fails to import
     */
    public static final String NODE_TYPE_DEVICE_ANDROID_ERROR = "node_type_device_android_error";
    /**
     * If any iOS device fails to import
     */
    public static final String NODE_TYPE_DEVICE_IOS_ERROR = "node_type_device_ios_error";
    /**
     * If any iOS container device fails to import
     */
    public static final String NODE_TYPE_DEVICE_IOS_CONTAINER_ERROR = "node_type_device_ios_container_error";
    /**
     * If any iOS device uses an iOS version lower than 9.3
     */
    public static final String NODE_TYPE_DEVICE_IOS_OS_VERSION_ERROR = "node_type_device_ios_os_version_error";
    /**
     * If any Chrome device fails to import
     */
    public static final String NODE_TYPE_DEVICE_CHROME_ERROR = "node_type_device_chrome_error";

    /**
     * If any WinPhone device fails to import
     */
    public static final String NODE_TYPE_DEVICE_WINPHONE_ERROR = "node_type_device_winphone_error";
    /**
     * The user groups category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_USER_GROUP = "node_type_root_user_group";
    /**
     * The user group is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_USER_GROUP = "node_type_user_group";

    /**
     * The users category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_USER = "node_type_root_user";
    /**
     * The user is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_USER = "node_type_user";
    /**
     * If any error occur while importing the user.
     */
    public static final String NODE_TYPE_USER_ERROR = "node_type_user_error";
    /**
     * This is set when a user cannot be imported because its GUID duplicates another user's.
     */
    public static final String NODE_TYPE_USER_DUPLICATED_GUID_ERROR = "node_type_user_duplicated_guid_error";
    /**
     * The profiles category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_PROFILE = "node_type_root_profile";
    /**
     * The OS profile category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_OS_PROFILE = "node_type_os_profile";
    /**
     * The profile is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_PROFILE = "node_type_profile";
    /**
     * If there are conflicting profiles.
     */
   public static final String NODE_TYPE_PROFILE_CONFLICTED = "node_type_profile_conflicted";

   /**
    * If any error occur while importing the profile.
    */
   public static final String NODE_TYPE_PROFILE_ERROR = "node_type_profile_error";

    /**
     * If the profile was renamed while migrating because a profile with the same id already exists.
     */
    public static final String NODE_TYPE_PROFILE_WARNING_DUPLICATE_ID = "node_type_profile_duplicated_id_conflicted";

    /**
     * Some AppGroups could not be imported properly.
     */
    public static final String NODE_TYPE_PROFILE_APPGROUPIDS_NOT_CONVERTED_ERROR = "node_type_profile_appgroupids_not_converted_error";

    /**
     * Some AppGroups that were referenced by the profile have not been migrated.
     */
    public static final String NODE_TYPE_PROFILE_UNASSIGNED_APP_GROUPS_ERROR = "node_type_profile_unassigned_appgroups_error";

    /**
     * This is the node type that will be set to a node if a Profile is imported.
     */
   public static final String NODE_TYPE_IMPORT_PROFILE = "node_type_import_profile";

    /**
     * The task bundles category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_TASKBUNDLE = "node_type_root_taskbundle";
    /**
     * The taskbundle is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_OS_TASKBUNDLE = "node_type_os_taskbundle";
    /**
     * The taskbundle is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_TASKBUNDLE = "node_type_taskbundle";
    /**
     * If there are conflicting task bundles.
     */
    public static final String NODE_TYPE_TASKBUNDLE_CONFLICTED = "node_type_taskbundle_conflicted";
    /**
     * If any error occur while importing the task bundle.
     */
    public static final String NODE_TYPE_TASKBUNDLE_ERROR = "node_type_taskbundle_error";
    /**
     * There are no profiles present that are required by the task bundle.
     */
    public static final String NODE_TYPE_TASKBUNDLE_UNASSIGNED_PROFILES_ERROR = "node_type_taskbundle_unassigned_profiles_error";

    /**
     * This is the node type that will be set to a node that is linked to an App.
     */
    public static final String NODE_TYPE_ROOT_APP = "node_type_root_app";
    /**
     * This is the node type that will be set to a node that is linked to an OS and thereby an App.
     */
    public static final String NODE_TYPE_OS_APP = "node_type_os_app";
    /**
     * This is the node type that will be set to a node that is linked to an App.
     */
    public static final String NODE_TYPE_APP = "node_type_app";
    /**
     * This is the node type that is shown for android Enterprise apps.
     */
    public static final String NODE_TYPE_APP_LINK = "node_type_app_link";
    /**
     * This is the node type that is shown for android regular and Windows apps.
     */
    public static final String NODE_TYPE_APP_FILE = "node_type_app_file";
    /**
     * This is the node type that is shown for conflicting app links.
     */
    public static final String NODE_TYPE_APP_LINK_CONFLICTED = "node_type_app_link_conflicted";


    /**
     * This is the node type for app files that conflict with existing ones on the destination.
     */
    public static final String NODE_TYPE_APP_FILE_CONFLICTED = "node_type_app_file_conflicted";

    /**
     * This is the node type for app files whose binary must be copied from the super admin.
     */
    public static final String NODE_TYPE_APP_FILE_NEEDS_COPY_FROM_SUPERADMIN = "node_type_app_file_needs_copy_from_superadmin";

    /**
     * This is the node type that is linked to a managed document.
     */
    public static final String NODE_TYPE_ROOT_MANAGED_DOCUMENT = "node_type_root_documents";
    /**
     * This is the node type that is linked to a managed document.
     * {@link #NODE_ERROR} can be refined, in case any Error occurred while importing this document.
     */
    public static final String NODE_TYPE_MANAGED_DOCUMENT = "node_type_document";
    /**
     * This is the node type that is linked to a managed document, that exists with the same name and same version on the destination server.
     */
    public static final String NODE_TYPE_MANAGED_DOCUMENT_CONFLICTED = "node_type_document_conflicted";

    /**
     * This is the node type that will be set to a node if compliances should be imported.
     */
    public static final String NODE_TYPE_ROOT_COMPLIANCE = "node_type_root_compliance";
    /**
     * The compliance is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_COMPLIANCE = "node_type_compliance";
    /**
     * If there are conflicting compliances.
     */
   public static final String NODE_TYPE_COMPLIANCE_CONFLICTED = "node_type_compliance_conflicted";
   
   /**
     * The app groups category is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_ROOT_APP_GROUP = "node_type_root_app_group";
    /**
     * The app group is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_OS_APP_GROUP  = "node_type_os_app_group";
    /**
     * The app group is only shown, if there is an error, warning or conflict nested below.
     */
    public static final String NODE_TYPE_APP_GROUP = "node_type_app_group";
    /**
     * If there are conflicting app groups.
     */
    public static final String NODE_TYPE_APP_GROUP_CONFLICTED = "node_type_app_group_conflicted";
    /**
     * If any error occur while importing the app group.
     */
    public static final String NODE_TYPE_APP_GROUP_ERROR = "node_type_app_group_error";

    /**
     * This is the node type that will be set to a node if any configuration should be imported.
     */
    public static final String NODE_TYPE_SETUP = "node_type_setup";

    /**
     * This is the node type that will be set to a node if the server general settings configuration should be imported.
     */
    public static final String NODE_TYPE_SETUP_GENERAL = "node_type_setup_general";
    /**
     * An error occurred during the import of the SMC App.
     */
    public static final String NODE_TYPE_SETUP_GENERAL_SMC_APP = "node_type_setup_general_smc_app";
    /**
     * An error occurred during the import of the email configuration settings.
     */
    public static final String NODE_TYPE_SETUP_GENERAL_EMAIL_CONFIG = "node_type_setup_general_email_config";
    /**
     * An error occurred during the import of the tec contact settings.
     */
    public static final String NODE_TYPE_SETUP_GENERAL_TEC_CONTACT = "node_type_setup_general_tec_contact";
    /**
     * An error occurred during the import of the privacy settings.
     */
    public static final String NODE_TYPE_SETUP_GENERAL_PRIVACY = "node_type_setup_general_privacy";

    /**
     * This is the node type that should be set to a node if the SSP
     * {@link com.dalvavio.mobilecontrol.server.commons.centralimport.model.ConfigClass} is processed while import.
     */
    public static final String NODE_TYPE_SETUP_SSP = "node_type_setup_ssp";
    /**
     * This is the node type that should be set to a node if the SSPNotificationTemplates
     * {@link com.dalvavio.mobilecontrol.server.commons.centralimport.model.SSPNotificationTemplate} is processed while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATES = "node_type_setup_ssp_text_templates";
    /**
     * This is the node type that should be set to a node if the SSPNotificationTemplates
     * {@link com.dalvavio.mobilecontrol.server.commons.centralimport.model.SSPNotificationTemplate} is processed while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE = "node_type_setup_ssp_text_template";

    /**
     * This is the node type that should be set to a node if the SSPNotificationTemplate
     * has a conflict while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_TEXT_TEMPLATE_CONFLICTED = "node_type_setup_ssp_text_template_conflicted";


    /**
     * This is the node type that should be set to a node if the SSP configurations
     * {@link com.dalvavio.mobilecontrol.server.commons.centralimport.model.config.ConfigurationLocalized} is processed while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATIONS = "node_type_setup_ssp_configurations";

    /**
     * This is the node type that should be set to a node if the SSP
     * {@link com.dalvavio.mobilecontrol.server.commons.centralimport.model.config.ConfigurationLocalized} is processed while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION = "node_type_setup_ssp_configuration";
    /**
     * This is the node type that should be set to a node if the SSPConfigurationsLocalized
     * has a conflict while import.
     */
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION_CONFLICTED = "node_type_setup_ssp_configuration_conflicted";


    /**
     * In case any error occurred during the import of the SSP configurations.
     */
    public static final String NODE_TYPE_SETUP_SSP_CONFIGURATION_ERROR = "node_type_setup_ssp_configuration_error";

    /**
     * This is the node type that will be set to a node if the iOS configuration settings should be imported.
     */
    public static final String NODE_TYPE_SETUP_APPLE = "node_type_setup_apple";
    /**
     * An error occurred during the import of the iOS client configuration settings.
     */
    public static final String NODE_TYPE_SETUP_APPLE_CLIENT_CONF = "node_type_setup_apple_client_conf";
    /**
     * If there are conflicting APNS certificates.
     */
    public static final String NODE_TYPE_SETUP_APPLE_APNS_CONFLICTED = "node_type_setup_apple_apns_conflicted";
    /**
     * If an error occurs while importing the APNS certificate.
     */
    public static final String NODE_TYPE_SETUP_APPLE_APNS = "node_type_setup_apple_apns";
    /**
     * An error occurred during the import of the DEP settings.
     */
    public static final String NODE_TYPE_SETUP_APPLE_DEP = "node_type_setup_apple_dep";

    /**
     * An error occurred during the import of the DEP settings.
     */
    public static final String NODE_TYPE_SETUP_APPLE_DEP_ERROR = "node_type_setup_apple_dep_error";

    /**
     * An error occurred during the import of the Airplay settings.
     */
    public static final String NODE_TYPE_SETUP_APPLE_AIRPLAY = "node_type_setup_apple_airplay";
    /**
     * This is the node type that will be set to a node if the Android configuration settings should be imported.
     */
    public static final String NODE_TYPE_SETUP_ANDROID = "node_type_setup_android";
    /**
     * An error occurred during the import of the Android client configuration settings.
     */
    public static final String NODE_TYPE_SETUP_ANDROID_CLIENT_CONF = "node_type_setup_android_client_conf";
    /**
     * An error occurred during the import of the Samsung Knox license.
     */
    public static final String NODE_TYPE_SETUP_ANDROID_KNOX_LICENSE = "node_type_setup_android_knox_license";

    
    /**
     * An error occurred during the import of the Android Enterprise settings.
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_ENTERPRISE = "node_type_setup_android_android_enterprise";

    /**
     * An error occurred as the google play sync is active.
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_ENTERPRISE_PLAYSTORE_SYNC_ACTIVE_ERROR = "node_type_setup_android_android_enterprise_playstore_sync_active_error";

    /**
     * An error occurred as the Google Play account is already bound to another Central customer.
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_ENTERPRISE_CENTRAL_CUSTOMER_ALREADY_CONFIGURED_ERROR = "node_type_setup_android_android_enterprise_central_customer_already_configured_error";

    /**
     * Error Kiosk Mode Enrollment Active
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_AUTOENROLLMENT_KME_ACTIVE = "node_type_setup_android_android_autoenrollment_kme_active_error";

    /**
     * Error Zero Touch Enrollment Active
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_AUTOENROLLMENT_ZT_ACTIVE = "node_type_setup_android_android_autoenrollment_zt_active_error";

    /**
     * Error QR Code Enrollment Active
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_AUTOENROLLMENT_QRCODE_ACTIVE = "node_type_setup_android_android_autoenrollment_qrcode_active_error";

    /**
     * Error Unknown Enrollment Active
     */
    public static final String NODE_TYPE_SETUP_ANDROID_ANDROID_AUTOENROLLMENT_UNKNOWN_ACTIVE = "node_type_setup_android_android_autoenrollment_unknown_active_error";


    /**
     * This is the node type that will be set to a node if the Microsoft configuration settings should be imported.
     */
    public static final String NODE_TYPE_SETUP_MICROSOFT = "node_type_setup_microsoft";
    /**
     * An error occurred during the import of the Microsoft client configuration settings.
     */
    public static final String NODE_TYPE_SETUP_MICROSOFT_CLIENT_CONF = "node_type_setup_microsoft_client_conf";
    /**
     * An error occurred during the import of the Azure settings.
     */
    public static final String NODE_TYPE_SETUP_MICROSOFT_AZURE_ERROR = "node_type_microsoft_azure_error";
    /**
     * This is the node type that will be set to a node if the Dalvavio specific configuration settings should be imported.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO = "node_type_setup_dalvavio";
    /**
     * An error occurred during the import of the SGN proxy settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_SGN = "node_type_setup_dalvavio_sgn";
    /**
     * An error occurred during the import of the NAC settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_NAC = "node_type_setup_dalvavio_nac";
    /**
     * An error occurred during the import of the SCEP settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_SCEP = "node_type_setup_dalvavio_scep";
    /**
     * An error occurred during the import of the Duo SCEP settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_DUO_SCEP = "node_type_setup_dalvavio_duo_scep";
    /**
     * An error occurred during the import of the DeviceProperties
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_DEVICE_PROPERTIES = "node_type_setup_dalvavio_device_properties";
    /**
     * An error occurred during the import of CustomProperties
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_CUSTOM_PROPERTIES = "node_type_setup_dalvavio_custom_properties";
    /**
     * An error occurred during the import of the 3rd party EMM settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_3RD_PARTY_EMM_ERROR = "node_type_setup_dalvavio_3rd_party_emm_error";
    /**
     * An error occurred during the import of TeamViewer settings.
     */
    public static final String NODE_TYPE_SETUP_DALVAVIO_TEAMVIEWER_ERROR = "node_type_setup_dalvavio_teamviewer_error";
    /**
     * This is the node type that will be set to a node if the Chrome OS configuration settings should be imported.
     */
    public static final String NODE_TYPE_SETUP_CHROME = "node_type_setup_chrome";
    /**
     * An error occurred during the import of the Chrome OS client configuration settings.
     */
    public static final String NODE_TYPE_SETUP_CHROME_CLIENT_CONF = "node_type_setup_chrome_client_conf";
    /**
     * An error occurred during the import of the G Suite Configuration settings.
     */
    public static final String NODE_TYPE_SETUP_CHROME_GSUITE_ERROR = "node_type_setup_chrome_gsuite_error";


    /**
     * This is the root node type for Android Enterprise apps.
     */
    public static final String NODE_TYPE_ROOT_AFW_APP = "node_type_root_afw_app";
    /**
     * This is the node type for a single Android Enterprise app.
     */
    public static final String NODE_TYPE_AFW_APP = "node_type_afw_app";
    

    /**
     * Key to store the central redirect url in the cache.
     */
    public static final String CENTRAL_REDIRECT_URL_CACHE_KEY_PREFIX = "centralRedirectUrl";

    /**
     * The api version 1 for api client
     */
    public static final String CLIENT_API_VERSION_1 = "/v1";

    /**
     * The api version 2 for api client
     */
    public static final String CLIENT_API_VERSION_2 = "/v2";

    /**
     * The api migration  path
     */
    public static final String CLIENT_API_MIGRATION_PATH = "/centralexport";

    /**
     * These relative resource paths are appended after a version prefix such as
     * CLIENT_API_VERSION_1 and CLIENT_API_MIGRATION_PATH.
     */
    public static final String CLIENT_API_IMPORT_PREVIEW_PATH = "/import-previews";

    public static final String CLIENT_API_MIGRATE_BUSINESS_DATA_PATH = "/data-migrations";

    public static final String CLIENT_API_POLL_BUSINESS_DATA_RESULT_PATH = "/data-migration-results";

    public static final String CLIENT_API_MIGRATE_BINARY_DATA_PATH = "/binary-migrations";

    public static final String CLIENT_API_MIGRATE_DEVICE_DATA_PATH = "/device-migrations";

    public static final String CLIENT_API_CUSTOMER_UNLOCK_PATH = "/customer-unlocks";

    public static final String CLIENT_API_POLL_DEP_SYNCH_STATE_PATH = "/dep-synch-states";

    public static final String CLIENT_API_CONFIRM_FAILED_BINARY_PATH = "/confirm-failed-binaries";

    public static final String CLIENT_API_MIGRATE_TOKEN_PATH = "/migrate-token";

    /**
     * This is the template variable name used in CLIENT_API_CUSTOMER_UUID_PATH_PART.
     * Path-parameter lookups must use this same string.
     */
    public static final String CLIENT_API_CUSTOMER_UUID = "customerUUID";

    /**
     * Path template with a regex: the customer UUID must be exactly 36 characters from lowercase
     * hex letters, digits and hyphens. For example, "123e4567-e89b-12d3-a456-426614174000"
     * matches, but an uppercase UUID fails the route match.
     */
    public static final String CLIENT_API_CUSTOMER_UUID_PATH_PART = "/{" + CLIENT_API_CUSTOMER_UUID + ": [a-z0-9\\-]{36}}";



    public static final String CLIENT_API_MANAGEDOBJECT_PATH = "/managedobjects";

    /**
     * This is the template variable name used in CLIENT_API_MANAGEDOBJECT_UUID_PATH_PART.
     */
    public static final String CLIENT_API_MANAGEDOBJECT_UUID = "managedObjectUUID";

    /**
     * This is the managed objects path followed by a 36-character UUID segment that uses the same
     * pattern as the customer UUID. For example, it produces "/managedobjects/{managedObjectUUID:
     * [a-z0-9\-]{36}}".
     */
    public static final String CLIENT_API_MANAGEDOBJECT_UUID_PATH_PART = CLIENT_API_MANAGEDOBJECT_PATH +"/{" + CLIENT_API_MANAGEDOBJECT_UUID + ": [a-z0-9\\-]{36}}";



    public static final String CLIENT_API_INDEX_PATH = "/indices";

    /**
     * This is the template variable name used in CLIENT_API_INDEX_PATH_PART.
     */
    public static final String CLIENT_API_INDEX = "index";

    /**
     * The index segment accepts one or more decimal digits only, so negative or signed values do
     * not match the route. The literal "/indices" here repeats CLIENT_API_INDEX_PATH, so a change
     * to one must be made in the other.
     */
    public static final String CLIENT_API_INDEX_PATH_PART = "/indices/{" + CLIENT_API_INDEX + ": [0-9]+}";

    /**
     * The api last segment
     */
    public static final String CLIENT_API_LAST_SEGMENT = "lastSeg";

    /**
     * The last-segment flag only matches the literal lowercase "true" or "false"; "True" or "1" do
     * not match.
     */
    public static final String CLIENT_API_LAST_SEGMENT_PATH = "/{" + CLIENT_API_LAST_SEGMENT + ": (true|false)}";

    /**
     * The delimiter used for splitting a string of migration flags.
     */
    public static final String MIGRATION_FLAG_DELIMITER = ";";

    /**
     * Not Available payload.
     */
    public static final String NOT_AVAILABLE = "N/A";

    /**
     * Claim name of the central customer id the JWT.
     */
    public static final String JWT_CLAIM_CENTRAL_CUSTOMER_ID = "centralCustomerId";
    /**
     * Claim name of the central customer name the JWT.
     */
    public static final String JWT_CLAIM_CENTRAL_CUSTOMER_NAME = "customerName";
    /**
     * Claim name of the central migration ID the JWT.
     */
    public static final String JWT_CLAIM_CENTRAL_MIGRATION_ID = "migrationId";
    /**
     * Claim name of the central customer region the JWT.
     */
    public static final String JWT_CLAIM_CENTRAL_CUSTOMER_REGION = "customerRegion";
    /**
     * Claim name of the server version the JWT.
     */
    public static final String JWT_CLAIM_CENTRAL_SERVER_VERSION = "serverVersion";
    /**
     * Claim name for the centralMC account name id.
     */
    public static final String JWT_CLAIM_CENTRAL_ACCOUNT = "centralAccount";



    /**
     * The maximum attempts to import a binary content of a certain product, if migration of a binary content fails.
     */
    public static final int MAX_APP_BINARY_MIGRATE_ATTEMPTS = 10;

    /**
     * http header for unique flag
     */

    public static final String HTTP_HEADER_UNIQUE_FLAG = "x-smc-unique-flag";

    /**
     * iOS 9.3 is the minimum supported iOS version by MDM
     */
    public static final String MIN_IOS_OS_VERSION = "9.3";

    /**
     * The apps that have a migrate priority flag set on will be migrated first.
     * It will be the threshold value for the time period before the app migration of a customer has started.
     * -1 for disabled, 0 for unlimited, all other values will be interpreted as a number of milliseconds
     */
    public static final Long BINARY_MIGRATION_THRESHOLD_DISABLED = -1L;

    /**
     * Cache key for binary migration priority customer.
     */
    public static final String BINARY_MIGRATION_PRIORITY_CACHE_KEY = "centralBinaryMigrationPriorityObjectUUID";

    /**
     * Customer properties that must not be set while information are imported.
     */
    public static final List<String> CUSTOM_CUSTOMER_PROPERTY_BLACKLIST;
    static {
        // The list is built in this static block and published once through the final field, so
        // the content is fixed when the class is first loaded. Duplicates are not filtered, so
        // each key should appear only once.
        List<String> blacklist = new ArrayList<>();

        //migration client
        blacklist.add("centralexport.fail.migration.for.test");
        //platform selection
        blacklist.add("PLATFORM_ANDROID_ENABLED");
        // The platform enable flags are kept out of imported customer properties.
        blacklist.add("PLATFORM_IOS_ENABLED");
        blacklist.add("PLATFORM_WINDOWSPHONE_ENABLED");
        blacklist.add("PLATFORM_WINDOWSDESKTOP_ENABLED");
        blacklist.add("PLATFORM_MACOS_ENABLED");
        blacklist.add("PLATFORM_CHROME_ENABLED");

        // Samsung Knox
        blacklist.add("android.management.mode");

        //server config
        blacklist.add("general.locate");
        // Server configuration keys are excluded from the import.
        blacklist.add("general.allowAdminAppsVisibility");

        //password policy
        blacklist.add("pwdpolicy.minLength");
        // Password policy keys are not taken over from imported data.
        blacklist.add("pwdpolicy.minLowerCase");
        blacklist.add("pwdpolicy.minUpperCase");
        blacklist.add("pwdpolicy.minDigits");
        blacklist.add("pwdpolicy.minLetters");
        blacklist.add("pwdpolicy.minSymbols");
        blacklist.add("pwdpolicy.changeIntervalDays");
        blacklist.add("pwdpolicy.historyLength");
        blacklist.add("pwdpolicy.maxFailedLogins");

        //license
        blacklist.add("serverLicense.advanced.numberOfLicenses");
        // License values are not overwritten by an import.
        blacklist.add("serverLicense.advanced.licenseValidUntil");
        blacklist.add("serverLicense.advanced.licenseActiveKey");

        //iOS management
        blacklist.add("native.ios.activationLockBypassEnabled");
        // iOS management switches are kept out of the import.
        blacklist.add("native.ios.syncDeviceNameEnabled");

        // Windows management
        blacklist.add("dmclient.winphone.omaDmSyncInterval");
        // Windows OMA-DM sync intervals are excluded from the import.
        blacklist.add("dmclient.winmobile.omaDmSyncInterval");
        blacklist.add("dmclient.windesktop.omaDmSyncInterval");

        //email config
        blacklist.add("email.default.language");
        // Email sender settings are excluded from the import.
        blacklist.add("email.personalName");

        // event notifications
        blacklist.add("email.eventHistory.adminmail.recipients");
        // Admin event-mail settings are excluded from the import.
        blacklist.add("email.eventHistory.adminmail.timetable");
        blacklist.add("email.eventHistory.adminmail.severity");

        //TEC data
        blacklist.add("tc.firstName");
        // Technical contact fields are excluded from the import.
        blacklist.add("tc.lastName");
        blacklist.add("tc.email");
        blacklist.add("tc.phone");
        blacklist.add("tc.mobile");
        blacklist.add("tc.info");

        // SSP
        blacklist.add(CustomerPropertyKeys.SSP_LEGACY_PROPERTY);
        // SSP display settings are excluded from the import.
        blacklist.add("ssp.showInstallAppInstruction");
        blacklist.add("ssp.deviceOwnershipPreselect");
        blacklist.add("ssp.helpdocumenturl");

        // Apple
        blacklist.add("APNS revoked");
        // APNS certificate and keystore keys are excluded from the import.
        blacklist.add("APNS expiry date");
        blacklist.add("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
        blacklist.add("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
        blacklist.add("TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE");
        blacklist.add("APPLE_PUSHSERVER_APPLEID");
        blacklist.add("APPLE_PUSHSERVER_TOPIC");

        // AirPlay destinations are excluded from the import.
        blacklist.add("apple.airplay.destinations");

        blacklist.add("apple.vpp.autoassign");
        // "disabled", "device" and "user" are bare words, not dotted keys. Exact matching against
        // them excludes any customer property whose whole key is one of these words.
        blacklist.add("disabled");
        blacklist.add("device");
        blacklist.add("user");
        // VPP token and sync state keys are excluded from the import.
        blacklist.add("apple.vpp.syncInProgress");
        blacklist.add("apple.vpp.appautoupdate");
        blacklist.add("apple.vpp.stoken");
        blacklist.add("apple.vpp.stoken.appleid");
        blacklist.add("apple.vpp.stoken.uploaddate");
        blacklist.add("apple.vpp.stoken.country");
        blacklist.add("apple.vpp.retryAfter");

        // Dalvavio
        blacklist.add("reap.cert.fingerprint.");
        // REAP certificate and version prefixes are excluded from the import.
        blacklist.add("reap.cert.v2.fingerprint.");
        blacklist.add("reap.version.");
        blacklist.add("reap.cert.b64data.");
        blacklist.add("reap.general.allowSSEOnly");

        blacklist.add("nac.cert.fingerprint.");
        // NAC certificate and credential keys are excluded from the import.
        blacklist.add("nac.cert.v2.fingerprint.");
        blacklist.add("nac.cert.b64data.");
        blacklist.add("nac.type");
        blacklist.add("nac.ciscoise.username");
        blacklist.add("nac.ciscoise.password");
        blacklist.add("nac.ciscoise.redirectUrl");
        blacklist.add("nac.checkpoint.username");
        blacklist.add("nac.checkpoint.password");

        blacklist.add("scep.serverURL");
        // SCEP server and challenge keys are excluded from the import.
        blacklist.add("scep.serverChallengeURL");
        blacklist.add("scep.challengeUsr");
        blacklist.add("scep.challengePwd");
        blacklist.add("scep.challengeLength");
        blacklist.add("scep.challengeCharacters");
        blacklist.add("scep.useHttpProxy");

        blacklist.add("duo.scep.serverURL");
        // These URL strings sit in the list next to the Duo SCEP keys. They exclude only a
        // property whose key equals the URL text, not a property whose value does.
        blacklist.add("https://duo101cms.csspki.com/SCEP/api/scep");
        // Duo SCEP server and challenge keys are excluded from the import.
        blacklist.add("duo.scep.serverChallengeURL");
        blacklist.add("https://duo101cms.csspki.com/SCEP");
        blacklist.add("duo.scep.challengeUsr");
        blacklist.add("duo.scep.challengePwd");
        blacklist.add("duo.scep.challengeLength");
        blacklist.add("duo.scep.challengeCharacters");
        blacklist.add("duo.scep.useHttpProxy");

        // LDAP

        blacklist.add("general.usermanagement.mode");
        // LDAP connection and field-mapping keys are excluded from the import.
        blacklist.add("ldap.DisplayName");
        blacklist.add("ldap.InternalDirectory");
        blacklist.add("ldap.Url.Primary");
        blacklist.add("ldap.Url.Backup");
        blacklist.add("ldap.AlternativeLoginField");
        blacklist.add("ldap.AlternativeGuid");
        blacklist.add("ldap.Lookup.SearchBase");
        blacklist.add("ldap.Lookup.User");
        blacklist.add("ldap.Lookup.Password");
        blacklist.add("ldap.Field.EmailAddress");
        blacklist.add("ldap.Field.Username");
        blacklist.add("ldap.Field.Firstname");
        blacklist.add("ldap.Field.Lastname");
        blacklist.add("ldap.Ssp.LoginGroup");
        blacklist.add("ldap.Type");

        // The server FQDN is excluded from the import.
        blacklist.add("core.ServerFqdn");

        // root cert
        blacklist.add("X509_ROOT_CERT");
        // Root and CA certificate material is excluded from the import.
        blacklist.add("X509_ROOT_CERT_PUBLIC_KEY");
        blacklist.add("X509_ROOT_CERT_PRIVATE_KEY");
        blacklist.add("X509_CA_PKCS12");
        blacklist.add("X509_RA_PKCS12");

        // Samsung Knox
        blacklist.add("samsung.knox.licenseKey");
        // Knox license keys are excluded from the import.
        blacklist.add("samsung.knox.numberOfLicenses");
        blacklist.add("samsung.knox.licenseValidUntil");

        // Android specific properties
        blacklist.add("androidClientUrl");
        // Android client URLs and sync settings are excluded from the import.
        blacklist.add("androidClientSmSecUrl");
        blacklist.add("androidClientApkUrl");
        blacklist.add("androidClientSmSecApkUrl");
        blacklist.add("android.baiduPushEnabled");
        blacklist.add("android.ClientSyncInterval");

        //android afw properties
        blacklist.add("android.afw.domain");
        // Android Enterprise binding and token keys are excluded from the import.
        blacklist.add("android.afw.email");
        blacklist.add("android.afw.serviceAccount");
        blacklist.add("android.afw.enterpriseId");
        blacklist.add("android.afw.projectId");
        blacklist.add("android.afw.privateKeyId");
        blacklist.add("android.afw.privateKey");
        blacklist.add("android.afw.clientId");
        blacklist.add("android.afw.pageid.");
        blacklist.add("android.afw.used.email");
        // The specific "android.afw.pageid.*" keys are listed one by one as well as under the
        // "android.afw.pageid." prefix. That keeps them excluded even where lookups use exact
        // equality.
        blacklist.add("android.afw.pageid.enterprise");
        blacklist.add("android.afw.pageid.business");
        blacklist.add("android.afw.pageid.travel");
        blacklist.add("android.afw.pageid.productivity");
        blacklist.add("android.afw.pageid.communication");
        blacklist.add("android.afw.pageid.financial");
        blacklist.add("android.afw.pageid.media");
        blacklist.add("android.afw.pageid.social");
        blacklist.add("android.afw.pageid.education");
        blacklist.add("android.afw.pageid.utilities");
        blacklist.add("android.afw.pageid.other");
        blacklist.add("android.afw.lastPlaystoreUpdate");
        blacklist.add("android.afw.lastApprovedAppSynchronization");
        blacklist.add("android.afw.signUpCompletionToken");
        blacklist.add("android.afw.enterpriseToken");
        blacklist.add("android.afw.enrollmentType");
        blacklist.add("Managed Google Accounts");
        blacklist.add("android.afw.forbiddenNotEnrolled");
        blacklist.add("android.afw.enterpriseNotFound");
        blacklist.add("android.afw.factoryResetProtection.enabled");
        blacklist.add("android.afw.factoryResetProtection.idList");
        blacklist.add("android.afw.customerBindingOriginalServerFqdn");
        blacklist.add("android.afw.customerBindingOriginalCustomerId");
        blacklist.add("android.afw.customerBindingOriginalCustomerName");

        // Chrome specific properties
        blacklist.add("chrome.ClientSyncInterval");

        // SGN specific properties
        blacklist.add("sgn.serverUrl");

        // DEP specific properties
        blacklist.add("apple.dep.serverToken");
        // DEP token, cursor and profile keys are excluded from the import.
        blacklist.add("apple.dep.accountDetails");
        blacklist.add("apple.dep.deviceSyncCursor");
        blacklist.add("apple.dep.deviceFetchCursor");
        blacklist.add("apple.dep.deviceSyncLastTimestamp");
        blacklist.add("apple.dep.defaultProfile");
        blacklist.add("apple.dep.defaultMacOsProfile");
        blacklist.add("apple.dep.deviceSyncInProgress");

        // unenroll properties
        blacklist.add("client.features.userInitiatedUnenrollmentDenial");

        // Dalvavio Mobile Only Cloud specific properties
        blacklist.add("cloud.customer.id");
        // Cloud customer and feature flags are excluded from the import.
        blacklist.add("cloud.beta.flag");
        blacklist.add("cloud.delete.softly");
        blacklist.add("cloud.feature.f_mob");
        blacklist.add("cloud.feature.f_smsec");
        blacklist.add("cloud.feature.f_mob_container_email");
        blacklist.add("cloud.feature.f_mob_container_mcm");
        blacklist.add("cloud.feature.f_mob_container_docs");
        blacklist.add("cloud.feature.f_mob_container_browser");
        blacklist.add("cloud.never.logged.in");
        blacklist.add("cloud.initialize");
        blacklist.add("cloud.compliance.");

        // The LDAP user authentication flag is excluded from the import.
        blacklist.add("ldap.user.auth");

        blacklist.add("config.SSLTrustStore");
        // The SSL trust store and its password are excluded from the import.
        blacklist.add("config.SSLTrustStorePassword");

        // Locking Events
        blacklist.add("event.lock.customerApnsExpired");
        // Lock event flags are excluded from the import.
        blacklist.add("event.lock.noCustomerApns");
        blacklist.add("event.lock.customerApnsRevoked");

        // The DEP terms lock event is excluded from the import.
        blacklist.add("event.lock.depAcceptingTermsRequired");

        // The required-app-not-approved lock event, used as a prefix, is excluded from the import.
        blacklist.add("event.lock.requiredAppNotApproved.");

        // Internal Properties
        blacklist.add("config.maxFileSize.androidApk");
        // The maximum file size limits are excluded from the import.
        blacklist.add("config.maxFileSize.iosIpa");
        blacklist.add("config.maxFileSize.macosPkg");
        blacklist.add("config.maxFileSize.managedDocument");
        blacklist.add("config.gui.DevicePropertyTemplate");

        //Microsoft
        blacklist.add("microsoft.azure.applicationid");
        // Azure application and keystore keys are excluded from the import.
        blacklist.add("microsoft.azure.keystore");
        blacklist.add("microsoft.azure.keystore.password");
        blacklist.add("microsoft.azure.tenantid");
        blacklist.add("microsoft.azuremtd.tenantid");

        // Lightning
        blacklist.add("central.lightning.ssp.initialized");

        // The user deletion behavior setting is excluded from the import.
        blacklist.add("user.deletion.behavior");

        // TeamViewer
        blacklist.add("teamViewer.clientId");
        // TeamViewer credentials are excluded from the import.
        blacklist.add("teamViewer.clientSecret");
        blacklist.add("teamViewer.email");
        blacklist.add("teamViewer.accessTokenJson");

        // Migration state keys themselves are excluded, so an import never overwrites the
        // migration's own flags, lock, JWT or DEP sync state.
        blacklist.add("centralexport.migrationflag");
        blacklist.add("centralimport.migrationjwt");
        blacklist.add("centralexport.migrationlock");
        blacklist.add("centralexport.uniqueflag");
        blacklist.add("centralexport.copyfromsuperadmin.failed");
        blacklist.add("centralexport.dep.snyc.state");
        blacklist.add("centralexport.dep.sync.starttimestamp");

        // Arrays.asList over a copied array gives a fixed-size list: set() still works, but add()
        // and remove() throw UnsupportedOperationException. Unlike ENCRYPTED_TASK_PROPERTY_KEYS,
        // it is not wrapped in Collections.unmodifiableList. The copy also detaches it from the
        // builder list, so later changes to "blacklist" cannot reach it.
        CUSTOM_CUSTOMER_PROPERTY_BLACKLIST = Arrays.asList(blacklist.toArray(new String[0]));
    }

    /**
     * The private constructor blocks instantiation.
     */
    private CentralExportConstants(){

    }

}

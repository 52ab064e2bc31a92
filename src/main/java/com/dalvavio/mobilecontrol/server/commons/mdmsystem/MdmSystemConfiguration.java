/*
 * Persists system-wide settings as key/value rows and reads them back through the inherited
 * readConfiguration, fieldByKeystring and cache container, with one static String key per setting
 * whose ConfigurationParam annotation declares its value type, default and whether
 * setConfiguration encrypts it. The AES keys are derived, not stored: each is a SHA-256 over the
 * init timestamp followed by the reversed licence id, plus extra bytes for the per-customer and
 * messaging keys, so values encrypted earlier decrypt only while both stored strings stay
 * unchanged. Every write method ends by storing a fresh UUID under the update token key inside its
 * REQUIRED transaction, while reads run with the class-wide SUPPORTS. Concurrency is bean-managed,
 * so the container does not lock methods; the shown methods keep no state of their own and work on
 * locals.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.configuration.ConfigurationParam;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * System wide configuration read from the mdm_system table (key/value rows). Each parameter is a
 * static key field annotated with ConfigurationParam; values are cached by AbstractConfigurationCacheBean
 * and the cache is invalidated on all nodes through the update token.
 * Looked up as java:app/smc-commons/MdmSystemConfiguration.
 */
@Singleton
@LocalBean
// the caches live in the cache container of the on-premise module, which must be up first
@DependsOn("smc-onprem-impl.jar#CacheContainerImpl")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class MdmSystemConfiguration extends AbstractConfigurationCacheBean {

    private static final Logger LOGGER = Logger.getLogger(MdmSystemConfiguration.class);

    // separator of list values (e.g. recipients, certificates)
    private static final String LIST_SEPARATOR = ",";

    /**
     * The leading slash makes getResourceAsStream look the resource up from the classpath root
     * instead of this class's package; loadVersionProperties opens it anew on each version call.
     */
    private static final String VERSION_RESOURCE = "/smc-version.properties";

    // changed on every write; MdmSystemConfigurationCacheInvalidator compares it to evict caches on all nodes
    static final String CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN = "core.lastMdmSystemUpdateToken";

    // licence state, written into the caches by TransitionStateTools only
    private static final String TRANSITIONS_LEGACY_LEVEL = "core.transitions.legacyLevel";
    /**
     * Like TRANSITIONS_LEGACY_LEVEL, these keys carry no ConfigurationParam annotation;
     * getTransitionsUser and getTransitionsInterval read them only from mdmSystemConfigLongCache,
     * never through readConfiguration, while getTransitionState reads a row under any key
     * directly.
     */
    private static final String TRANSITIONS_USER = "core.transitions.user";
    private static final String TRANSITIONS_INTERVAL = "core.transitions.interval";

    /**
     * First part of the system key material: getAesKeyData takes the UTF-8 bytes of this stored
     * string exactly as stored, so rewriting it, even as the same instant in another format,
     * changes generateAesKey and every key derived from it.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_INIT_TIMESTAMP = "config.core.InitTimestamp";
    /**
     * Second part of the key material, reversed character by character before encoding: a licence
     * id "ab12" contributes the bytes of "21ba" after the timestamp bytes.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_LICENSE_ID = "config.core.LicenseId";
    /**
     * Settings marked encrypted = true are encrypted by setConfiguration with the system key when
     * given non-empty, and the encoded result is what is stored; their getters below decrypt on
     * each call and give null when unset or not decryptable.
     */
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_SMTP_PASSWORD = "config.core.SmtpPassword";
    /**
     * Keystore text opened together with CORE_SMTP_TRUST_STORE_PASSWORD by readKeyStore; when it
     * is unset or fails to open, getCoreSmtpTrustStoreKeyStore uses the core SSL trust store
     * instead.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_SMTP_TRUST_STORE = "config.core.SMTPTrustStore";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_SMTP_TRUST_STORE_PASSWORD = "config.core.SmtpTrustStorePassword";
    /**
     * Opened by getCoreSSLKeyStoreKeyStore with CORE_SSL_KEY_STORE_PASSWORD; unlike the trust
     * stores it has no fallback, so an unset or unreadable value yields null.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_SSL_KEY_STORE = "config.core.SSLKeyStore";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_SSL_KEY_STORE_PASSWORD = "config.core.SSLKeyStorePassword";
    /**
     * When unset or unreadable, getCoreSSLTrustStoreKeyStore falls back to the JRE CA certificate
     * store, which in turn is the last fallback of the SMTP trust store.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_SSL_TRUST_STORE = "config.core.SSLTrustStore";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_SSL_TRUST_STORE_PASSWORD = "config.core.SSLTrustStorePassword";
    /**
     * Opened with the signing keystore password below; getCoreTrustfulSigningKeyStore gives null
     * when the store is unset or cannot be opened, with no fallback.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_TRUSTFUL_SIGNING_KEY_STORE = "config.trustful.signing.keystore";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_TRUSTFUL_SIGNING_KEY_STORE_PASSWORD = "config.trustful.signing.keystorePassword";
    /**
     * Opened with EAS_SSL_TRUSTSTORE_PWD by getEasSslTruststoreKeystore; null when unset or not
     * openable.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String EAS_SSL_TRUSTSTORE = "config.eas.sslTruststore";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String EAS_SSL_TRUSTSTORE_PWD = "config.eas.sslTruststorePwd";
    /**
     * Besides its getter, generateMessagingAesKey mixes the decrypted value into the messaging
     * key, so changing this password changes that key.
     */
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_MESSAGING_KEY_STORE_PASSWORD = "config.messaging.keystorePassword";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_MIGRATION_KEY_STORE_PASSWORD = "config.migration.keystorePassword";
    @ConfigurationParam(refresh = true)
    static final String CORE_HTTP_PROXY_USER = "config.core.HttpProxyUser";
    @ConfigurationParam(encrypted = true, logConfig = false, refresh = true)
    static final String CORE_HTTP_PROXY_PASSWORD = "config.core.HttpProxyPassword";
    /**
     * List setting stored as one comma-joined string by the list overload of setConfiguration and
     * split again by splitList; an entry that itself contains a comma comes back as several
     * entries.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_SERVER_SSL_CERTIFICATES = "config.core.ServerSSLCertificates";
    /**
     * Comma-separated list; getEmailExceptionsRecipients returns the trimmed non-empty entries, or
     * an empty array when unset.
     */
    @ConfigurationParam(refresh = true)
    static final String EMAIL_EXCEPTIONS_RECIPIENTS = "config.core.EmailExceptionsRecipients";
    @ConfigurationParam(refresh = true)
    static final String CORE_RE_CAPTCHA_ADDITIONAL_HOST_NAMES = "config.core.reCaptchaAdditionalHostNames";
    /**
     * Not marked encrypted, so setConfiguration stores the given text unchanged, yet
     * getCoreAuditLogKeyAsByteArray decrypts it with the system key; the value therefore has to be
     * written already in encrypted, encoded form, e.g. via setConfigurations or alreadyEncrypted
     * true. The checksum key below is handled the same way.
     */
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_AUDIT_LOG_KEY = "config.core.auditLogKey";
    @ConfigurationParam(logConfig = false, refresh = true)
    static final String CORE_AUDIT_LOG_CHECKSUM_KEY = "config.core.auditLogChecksumKey";
    /**
     * Comma-separated list; getClusterMembers returns trimmed entries and drops blank ones.
     */
    @ConfigurationParam(refresh = true)
    static final String CLUSTER_MEMBERS = "config.cluster.members";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_ENROLLMENT_URL = "config.core.winPhoneEnrollmentUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_SERVICE_URL = "config.core.winPhoneServiceUrl";

    @ConfigurationParam(refresh = true)
    static final String AFW_SERVICE_URL = "config.afw.serviceUrl";
    /**
     * For type = Long.class settings the getters take the result of readConfiguration as Long, and
     * those that need an int narrow it themselves; Boolean.class settings are read as Boolean, and
     * the getters of settings without a type return String.
     */
    @ConfigurationParam(type = Long.class, defaultValue = "10", refresh = true)
    static final String AFW_MAX_ALLOWED_DEVICES_PER_USER = "config.afw.maxAllowedDevicesPerUser";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String AFW_STORE_LAYOUT_MAX_ALLOWED_APPS_PER_CATEGORY = "config.afw.storeLayoutMaxAllowedAppsPerCategory";
    @ConfigurationParam(type = Long.class, defaultValue = "20", refresh = true)
    static final String AFW_STORE_LAYOUT_MAX_ALLOWED_CATEGORIES_PER_PAGE = "config.afw.storeLayoutMaxAllowedCategoriesPerPage";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_CLIENT_PLAYSTORE_URL = "config.android.clientPlaystoreUrl";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_CLIENT_SM_SEC_PLAYSTORE_URL = "config.android.clientSmSecPlaystoreUrl";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMC_ID = "config.android.smcId";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMC_TITLE = "config.android.smcTitle";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMC_URL = "config.android.smcUrl";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMSEC_DESCRIPTION = "config.android.smsecDescription";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMSEC_ID = "config.android.smsecId";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMSEC_TITLE = "config.android.smsecTitle";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SMSEC_URL = "config.android.smsecUrl";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSE_DESCIPTION = "config.android.sseDesciption";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSE_ID = "config.android.sseId";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSE_TITLE = "config.android.sseTitle";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSE_URL = "config.android.sseUrl";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSW_DESCRIPTION = "config.android.sswDescription";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSW_ID = "config.android.sswId";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSW_TITLE = "config.android.sswTitle";
    @ConfigurationParam(refresh = true)
    static final String ANDROID_SSW_URL = "config.android.sswUrl";
    @ConfigurationParam(refresh = true)
    static final String CHROME_SECURITY_EXTENSION_WEBSTORE_URL = "config.chrome.securityExtensionWebstoreUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "5", refresh = true)
    static final String CLUSTER_NOT_ASSIGNED_TRANSITION_CHECK_UNTIL_BOUNDARY = "config.cluster.notAssignedTransitionCheckUntilBoundary";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CLUSTER_ORPHANED_TRANSITION_CHECK_BATCH = "config.cluster.orphanedTransitionCheckBatch";
    @ConfigurationParam(type = Long.class, defaultValue = "300", refresh = true)
    static final String CLUSTER_ORPHANED_TRANSITION_CHECK_INTERVAL = "config.cluster.orphanedTransitionCheckInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "10", refresh = true)
    static final String CLUSTER_ORPHANED_TRANSITION_CHECK_SINCE_DIFFERENCE = "config.cluster.orphanedTransitionCheckSinceDifference";
    @ConfigurationParam(type = Long.class, defaultValue = "86400000", refresh = true)
    static final String CONFIG_FILE_SYSTEM_MAX_ACCESS_AGE = "config.fileSystemMaxAccessAge";
    @ConfigurationParam(refresh = true)
    static final String CORE_AFW_QR_CODE_ENROLLMENT_ADMIN_COMPONENT_NAME = "config.core.afwQrCodeEnrollmentAdminComponentName";
    @ConfigurationParam(refresh = true)
    static final String CORE_AFW_QR_CODE_ENROLLMENT_COMPONENT_CHECKSUM = "config.core.afwQrCodeEnrollmentComponentChecksum";
    @ConfigurationParam(refresh = true)
    static final String CORE_AFW_QR_CODE_ENROLLMENT_DOWNLOAD_LOCATION = "config.core.afwQrCodeEnrollmentDownloadLocation";
    @ConfigurationParam(refresh = true)
    static final String CORE_APP_APPLE_PUSH_SERVER_URL = "config.core.appApplePushServerUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_ACTIVATION_LOCK_BYPASS_URL = "config.core.appleActivationLockBypassUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_APNS_PRODUCTION_URL = "config.core.appleApnsProductionUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_ACCOUNT_URL = "config.core.appleDepAccountUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_ASSIGN_PROFILE_URL = "config.core.appleDepAssignProfileUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_DEVICES_URL = "config.core.appleDepDevicesUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_FETCH_DEVICES_URL = "config.core.appleDepFetchDevicesUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_PROFILE_URL = "config.core.appleDepProfileUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "500", refresh = true)
    static final String CORE_APPLE_DEP_RESPONSE_ENTRY_LIMIT = "config.core.appleDepResponseEntryLimit";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_DEP_SYNC_DEVICES_URL = "config.core.appleDepSyncDevicesUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_TRUST_STORE_CHECKSUM = "config.core.AppleTrustStoreChecksum";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_TRUST_STORE_CHECKSUM_LOCATION = "config.core.AppleTrustStoreChecksumLocation";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_TRUST_STORE_LOCATION = "config.core.AppleTrustStoreLocation";
    @ConfigurationParam(refresh = true)
    static final String CORE_APPLE_VPP_SERVICE_CONFIG_URL = "config.core.appleVppServiceConfigUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_ANDROID_PROFILE_MEMBER = "config.core.auditLogAndroidProfileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_APP_MEMBER = "config.core.auditLogAppMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_APP_REPUTATION_MEMBER = "config.core.auditLogAppReputationMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_APPLE_DEP_DEVICE_MEMBER = "config.core.auditLogAppleDepDeviceMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_APPLE_DEP_PROFILE_MEMBER = "config.core.auditLogAppleDepProfileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_APPLE_VPP_USER_MEMBER = "config.core.auditLogAppleVppUserMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_ASSIGNED_OBJECT_MEMBER = "config.core.auditLogAssignedObjectMember";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_AUDIT_LOG_BATCH_INTERVAL = "config.core.auditLogBatchInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "1000", refresh = true)
    static final String CORE_AUDIT_LOG_BATCH_MAX_AMOUNT = "config.core.auditLogBatchMaxAmount";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_CHROME_POLICY_MEMBER = "config.core.auditLogChromePolicyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_CLASS_LIST = "config.core.auditLogClassList";
    @ConfigurationParam(type = Long.class, defaultValue = "365", refresh = true)
    static final String CORE_AUDIT_LOG_CLEANUP_INTERVAL = "config.core.auditLogCleanupInterval";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_COMPLIANCE_CRITERIA_MEMBER = "config.core.auditLogComplianceCriteriaMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_COMPLIANCE_CRITERIA_SET_MEMBER = "config.core.auditLogComplianceCriteriaSetMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_COMPLIANCE_VIOLATION_ACTION_MEMBER = "config.core.auditLogComplianceViolationActionMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_CUSTOMER_MEMBER = "config.core.auditLogCustomerMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_CUSTOMER_PROPERTY_KEYS = "config.core.auditLogCustomerPropertyKeys";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_CUSTOMER_PROPERTY_MEMBER = "config.core.auditLogCustomerPropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_DEVICE_GROUP_MEMBER = "config.core.auditLogDeviceGroupMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_DEVICE_MEMBER = "config.core.auditLogDeviceMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_DEVICE_PROPERTY_MEMBER = "config.core.auditLogDevicePropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_DEVICE_PROPERTY_TYPES = "config.core.auditLogDevicePropertyTypes";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_EXTERNAL_USER_MEMBER = "config.core.auditLogExternalUserMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_INTERNAL_USER_GROUP_MEMBER = "config.core.auditLogInternalUserGroupMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_INTERNAL_USER_MEMBER = "config.core.auditLogInternalUserMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_IOS_PROFILE_MEMBER = "config.core.auditLogIosProfileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MAC_OS_POLICY_MEMBER = "config.core.auditLogMacOsPolicyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MANAGED_DOCUMENT_MEMBER = "config.core.auditLogManagedDocumentMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MANAGED_OBJECT_PROPERTY_MEMBER = "config.core.auditLogManagedObjectPropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MDM_FILE_MEMBER = "config.core.auditLogMdmFileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MDM_SYSTEM_MEMBER = "config.core.auditLogMdmSystemMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MDM_SYSTEM_PROPERTY_KEYS = "config.core.auditLogMdmSystemPropertyKeys";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MDM_USER_MEMBER = "config.core.auditLogMdmUserMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_MDM_USER_PROPERTY_MEMBER = "config.core.auditLogMdmUserPropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_SYSTEM_MESSAGE_MEMBER = "config.core.auditLogSystemMessageMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_TASKBUNDLE_MEMBER = "config.core.auditLogTaskbundleMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_TASKBUNDLE_TASK_MEMBER = "config.core.auditLogTaskbundleTaskMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_TASKBUNDLE_TASK_PROPERTY_MEMBER = "config.core.auditLogTaskbundleTaskPropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_THIRD_PARTY_ENROLLMENT_CONFIGURATION_MEMBER = "config.core.auditLogThirdPartyEnrollmentConfigurationMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_THIRD_PARTY_ENROLLMENT_PACKAGE_MEMBER = "config.core.auditLogThirdPartyEnrollmentPackageMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_TRANSITION_MEMBER = "config.core.auditLogTransitionMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_USER_PROPERTY_MEMBER = "config.core.auditLogUserPropertyMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_WINDESKTOP_PROFILE_MEMBER = "config.core.auditLogWindesktopProfileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUDIT_LOG_WINPHONE_PROFILE_MEMBER = "config.core.auditLogWinphoneProfileMember";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUTO_CONFIGURED_DEVICE_DESCRIPTION = "config.core.autoConfiguredDeviceDescription";
    @ConfigurationParam(refresh = true)
    static final String CORE_AUTO_CONFIGURED_DEVICE_NAME_PREFIX = "config.core.autoConfiguredDeviceNamePrefix";
    @ConfigurationParam(refresh = true)
    static final String CORE_AZURE_JWKS_URL = "config.core.azureJwksUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_AZURE_MTD_SIGN_IN_URL = "config.core.azureMtdSignInUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_BAIDU_PUSH_API_KEY = "config.core.baiduPushApiKey";
    @ConfigurationParam(refresh = true)
    static final String CORE_BAIDU_PUSH_SERVICE_URL = "config.core.baiduPushServiceUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "10000", refresh = true)
    static final String CORE_CENTRAL_IMPORT_MAX_OBJECTS = "config.core.centralImportMaxObjects";
    @ConfigurationParam(refresh = true)
    static final String CORE_CISCO_ISE_API_PATH = "config.core.ciscoISEApiPath";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_CISCO_ISE_QUERY_SIZE = "config.core.ciscoISEQuerySize";
    @ConfigurationParam(type = Long.class, defaultValue = "3600", refresh = true)
    static final String CORE_COMPLIANCE_CHECK_INTERVAL = "config.core.complianceCheckInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_CUSTOMER_DELETION_BATCH_SIZE = "config.core.customerDeletionBatchSize";
    @ConfigurationParam(refresh = true)
    static final String CORE_DALVAVIO_APNS_CSR_SIGNING_URL = "config.core.dalvavioApnsCsrSigningUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_DALVAVIO_MESSAGE_SERVICE_URL = "config.core.dalvavioMessageServiceUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_DATASOURCE_JNDI_NAME = "config.core.datasourceJndiName";
    @ConfigurationParam(type = Long.class, defaultValue = "30", refresh = true)
    static final String CORE_DELETED_DEVICE_RETENTION_DAYS = "config.core.deletedDeviceRetentionDays";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_DEVICE_IS_LOCKED_PROCESS_BATCH_SIZE = "config.core.deviceIsLockedProcessBatchSize";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_DEVICE_IS_LOCKED_TIMEOUT = "config.core.deviceIsLockedTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "10", refresh = true)
    static final String CORE_DIAGNOSTIC_LOGGER_THRESHOLD = "config.core.diagnosticLoggerThreshold";
    @ConfigurationParam(type = Long.class, defaultValue = "60000", refresh = true)
    static final String CORE_DISTRIBUTED_LOCKING_DEVICE_TRANSITION_LIFESPAN_MILLIS = "config.core.distributedLockingDeviceTransitionLifespanMillis";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_EXPORTED_TIMEOUT = "config.core.exportedTimeout";
    @ConfigurationParam(refresh = true)
    static final String CORE_FCM_CONNECTION_URL = "config.core.FCMConnectionUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_FCM_SERVER_KEY = "config.core.FCMServerKey";
    @ConfigurationParam(refresh = true)
    static final String CORE_GCM_CONNECTION_URL = "config.core.GCMConnectionUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_GCM_PROJECT_ID = "config.core.GCMProjectId";
    @ConfigurationParam(refresh = true)
    static final String CORE_GCM_SERVER_KEY = "config.core.GCMServerKey";
    @ConfigurationParam(type = Long.class, defaultValue = "30", refresh = true)
    static final String CORE_HTTP_CONNECT_TIMEOUT = "config.core.httpConnectTimeout";
    /**
     * Gates getCoreHttpProxy: only a value equal to Boolean.TRUE enables the proxy, so null counts
     * as off; the declared default is false.
     */
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CORE_HTTP_PROXY_ACTIVE = "config.core.HttpProxyActive";
    /**
     * An empty host also keeps getCoreHttpProxy at Proxy.NO_PROXY, even when the active flag is
     * true.
     */
    @ConfigurationParam(refresh = true)
    static final String CORE_HTTP_PROXY_HOST = "config.core.HttpProxyHost";
    /**
     * Read as Long and narrowed to Integer by getCoreHttpProxyPort; getCoreHttpProxy unboxes it
     * into InetSocketAddress, which rejects ports outside 0 to 65535 with
     * IllegalArgumentException.
     */
    @ConfigurationParam(type = Long.class, defaultValue = "8080", refresh = true)
    static final String CORE_HTTP_PROXY_PORT = "config.core.HttpProxyPort";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_HTTP_READ_TIMEOUT = "config.core.httpReadTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "1440", refresh = true)
    static final String CORE_IOS_MDM_DEVICE_INFO_UPDATE_INTERVAL = "config.core.iosMdmDeviceInfoUpdateInterval";
    @ConfigurationParam(refresh = true)
    static final String CORE_ITUNES_APP_SEARCH_URL = "config.core.itunesAppSearchUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_ITUNES_STORE_LOOKUP_URL = "config.core.itunesStoreLookupUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_KNOX_MOBILE_ENROLLMENT_CLIENT_APK = "config.core.knoxMobileEnrollmentClientApk";
    @ConfigurationParam(refresh = true)
    static final String CORE_LICENSE_TOKEN = "config.core.LicenseToken";
    @ConfigurationParam(refresh = true)
    static final String CORE_LOG_ARCHIVER_ARCHIVE_DIR = "config.core.logArchiverArchiveDir";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CORE_LOG_ARCHIVER_ENABLED = "config.core.logArchiverEnabled";
    @ConfigurationParam(type = Long.class, defaultValue = "1440", refresh = true)
    static final String CORE_MAC_OS_MDM_AGENT_INFO_UPDATE_INTERVAL = "config.core.macOsMdmAgentInfoUpdateInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "1440", refresh = true)
    static final String CORE_MAC_OS_MDM_DEVICE_INFO_UPDATE_INTERVAL = "config.core.macOsMdmDeviceInfoUpdateInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "1440", refresh = true)
    static final String CORE_MACOS_MAX_AGE_FOR_PKG_DOWNLOAD = "config.core.macosMaxAgeForPkgDownload";
    @ConfigurationParam(type = Long.class, defaultValue = "2", refresh = true)
    static final String CORE_MAINTENANCE_TIME_HOURS = "config.core.maintenanceTimeHours";
    @ConfigurationParam(type = Long.class, defaultValue = "0", refresh = true)
    static final String CORE_MAINTENANCE_TIME_MINUTES = "config.core.maintenanceTimeMinutes";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_MANAGED_BUT_UNINSTALLED_TIMEOUT = "config.core.managedButUninstalledTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "1000", refresh = true)
    static final String CORE_MAX_ACTIVE_TRANSITION_COUNT = "config.core.maxActiveTransitionCount";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_MAX_AMOUNT_MIGRATION_APP_BINARY = "config.core.maxAmountMigrationAppBinary";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_MAX_AMOUNT_MIGRATION_DOCUMENTS = "config.core.maxAmountMigrationDocuments";
    @ConfigurationParam(type = Long.class, defaultValue = "524288000", refresh = true)
    static final String CORE_MAX_FILESIZE_APK = "config.core.maxFilesizeApk";
    @ConfigurationParam(type = Long.class, defaultValue = "524288000", refresh = true)
    static final String CORE_MAX_FILESIZE_BINARY = "config.core.maxFilesizeBinary";
    @ConfigurationParam(type = Long.class, defaultValue = "104857600", refresh = true)
    static final String CORE_MAX_FILESIZE_DOCUMENT = "config.core.maxFilesizeDocument";
    @ConfigurationParam(type = Long.class, defaultValue = "10485760", refresh = true)
    static final String CORE_MAX_FILESIZE_IMPORT = "config.core.maxFilesizeImport";
    @ConfigurationParam(type = Long.class, defaultValue = "524288000", refresh = true)
    static final String CORE_MAX_FILESIZE_IPA = "config.core.maxFilesizeIpa";
    @ConfigurationParam(type = Long.class, defaultValue = "524288000", refresh = true)
    static final String CORE_MAX_FILESIZE_MIGRATION_APP_BINARY = "config.core.maxFilesizeMigrationAppBinary";
    @ConfigurationParam(type = Long.class, defaultValue = "104857600", refresh = true)
    static final String CORE_MAX_FILESIZE_MIGRATION_DOC_BINARY = "config.core.maxFilesizeMigrationDocBinary";
    @ConfigurationParam(type = Long.class, defaultValue = "524288000", refresh = true)
    static final String CORE_MAX_FILESIZE_PKG = "config.core.maxFilesizePkg";
    @ConfigurationParam(type = Long.class, defaultValue = "3", refresh = true)
    static final String CORE_MAX_NOTIFY_RETRIES = "config.core.maxNotifyRetries";
    @ConfigurationParam(type = Long.class, defaultValue = "104857600", refresh = true)
    static final String CORE_MAX_SIZE_MIGRATION_BUSINESS_DATA = "config.core.maxSizeMigrationBusinessData";
    @ConfigurationParam(type = Long.class, defaultValue = "104857600", refresh = true)
    static final String CORE_MAX_SIZE_MIGRATION_DEVICE_DATA = "config.core.maxSizeMigrationDeviceData";
    @ConfigurationParam(type = Long.class, defaultValue = "3", refresh = true)
    static final String CORE_MAX_WAIT_FOR_EXPORTED_RETRIES = "config.core.maxWaitForExportedRetries";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_MDM_FILE_CLEANER_BATCH_SIZE = "config.core.mdmFileCleanerBatchSize";
    @ConfigurationParam(type = Long.class, defaultValue = "24", refresh = true)
    static final String CORE_MESSAGING_DISCARD_MESSAGE_GAP_HOURS = "config.core.messagingDiscardMessageGapHours";
    @ConfigurationParam(refresh = true)
    static final String CORE_MESSAGING_KEY_STORE = "config.messaging.keystore";
    @ConfigurationParam(type = Long.class, defaultValue = "10485760", refresh = true)
    static final String CORE_MIGRATION_FILE_SEGMENT_THRESHOLD = "config.core.migrationFileSegmentThreshold";
    @ConfigurationParam(refresh = true)
    static final String CORE_MIGRATION_KEY_STORE = "config.migration.keystore";
    @ConfigurationParam(type = Long.class, defaultValue = "300000", refresh = true)
    static final String CORE_MIN_APNS_TRIGGER_ATTEMPT_GAP = "config.core.minApnsTriggerAttemptGap";
    @ConfigurationParam(type = Long.class, defaultValue = "300000", refresh = true)
    static final String CORE_MIN_APP_TRIGGER_ATTEMPT_GAP = "config.core.minAppTriggerAttemptGap";
    @ConfigurationParam(type = Long.class, defaultValue = "300000", refresh = true)
    static final String CORE_MIN_SM_SEC_APP_TRIGGER_ATTEMPT_GAP = "config.core.minSmSecAppTriggerAttemptGap";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_MODEL_MAPPER_PARTITION_SIZE = "config.core.modelMapperPartitionSize";
    @ConfigurationParam(refresh = true)
    static final String CORE_MODEL_MAPPER_SERVICE_URL = "config.core.modelMapperServiceUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_MPNS_URL = "config.core.mpnsUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "2048", refresh = true)
    static final String CORE_MS_AZURE_CERT_KEY_SIZE = "config.core.msAzureCertKeySize";
    @ConfigurationParam(type = Long.class, defaultValue = "730", refresh = true)
    static final String CORE_MS_AZURE_CERT_VALIDITY_DAYS = "config.core.msAzureCertValidityDays";
    @ConfigurationParam(refresh = true)
    static final String CORE_MS_AZURE_URL_ADMIN_CONSENT = "config.core.msAzureUrlAdminConsent";
    @ConfigurationParam(refresh = true)
    static final String CORE_MS_AZURE_URL_AUTHORIZATION = "config.core.msAzureUrlAuthorization";
    @ConfigurationParam(refresh = true)
    static final String CORE_MS_AZURE_URL_GRAPH = "config.core.msAzureUrlGraph";
    @ConfigurationParam(refresh = true)
    static final String CORE_MS_AZURE_URL_TOKEN = "config.core.msAzureUrlToken";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_NOTIFIED_TIMEOUT = "config.core.notifiedTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "5", refresh = true)
    static final String CORE_NOTIFY_RETRY_DELAY = "config.core.notifyRetryDelay";
    @ConfigurationParam(type = Long.class, defaultValue = "3650", refresh = true)
    static final String CORE_PKI_CA_CERT_VALIDITY_DAYS = "config.core.pkiCACertValidityDays";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_QUERY0_REBALANCE_THRESHOLD = "config.core.query0RebalanceThreshold";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL0 = "config.core.queryInterval0";
    @ConfigurationParam(type = Long.class, defaultValue = "60000", refresh = true)
    static final String CORE_QUERY_INTERVAL107 = "config.core.queryInterval107";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL11 = "config.core.queryInterval11";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL13 = "config.core.queryInterval13";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL6 = "config.core.queryInterval6";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL7 = "config.core.queryInterval7";
    @ConfigurationParam(type = Long.class, defaultValue = "5000", refresh = true)
    static final String CORE_QUERY_INTERVAL8 = "config.core.queryInterval8";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String CORE_QUERY_PARTITION_SIZE0 = "config.core.queryPartitionSize0";
    @ConfigurationParam(type = Long.class, defaultValue = "2", refresh = true)
    static final String CORE_QUERY_THREADS_PER_CPU0 = "config.core.queryThreadsPerCpu0";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CORE_RE_CAPTCHA_DISABLED = "config.core.reCaptchaDisabled";
    @ConfigurationParam(refresh = true)
    static final String CORE_RE_CAPTCHA_SECRET_KEY = "config.core.reCaptchaSecretKey";
    @ConfigurationParam(refresh = true)
    static final String CORE_RE_CAPTCHA_SITE_KEY = "config.core.reCaptchaSiteKey";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_RESULT_RECEIVED_TIMEOUT = "config.core.resultReceivedTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "5", refresh = true)
    static final String CORE_RETRY_DELAYED_INTERVAL = "config.core.retryDelayedInterval";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CORE_SMCAAS = "config.core.SMCaaS";
    @ConfigurationParam(refresh = true)
    static final String CORE_SAMSUNG_KPE_BACKWARDS_COMPATIBLE_KEY = "config.core.samsungKpeBackwardsCompatibleKey";
    @ConfigurationParam(refresh = true)
    static final String CORE_SAMSUNG_KPE_STANDARD_KEY = "config.core.samsungKpeStandardKey";
    @ConfigurationParam(refresh = true)
    static final String CORE_SAMSUNG_SAFE_VENDOR_KEY = "config.core.samsungSafeVendorKey";
    @ConfigurationParam(type = Long.class, defaultValue = "730", refresh = true)
    static final String CORE_SCEP_CLIENT_CERT_VALIDITY_DAYS = "config.core.scepClientCertValidityDays";
    @ConfigurationParam(refresh = true)
    static final String CORE_SERVER_FQDN = "config.core.ServerFqdn";
    @ConfigurationParam(refresh = true)
    static final String CORE_SERVER_SSL_CERTIFICATE_HASHES = "config.core.ServerSSLCertificateHashes";
    @ConfigurationParam(type = Long.class, defaultValue = "300000", refresh = true)
    static final String CORE_SM_SEC_APP_SILENT_TRIGGER_ATTEMPT_GAP = "config.core.smSecAppSilentTriggerAttemptGap";
    @ConfigurationParam(refresh = true)
    static final String CORE_SM_SEC_APPLE_PUSH_SERVER_URL = "config.core.smSecApplePushServerUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMC_MODULE_EVAL_SERVER_URL = "config.core.smcModuleEvalServerUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMC_MODULE_FULL_SERVER_URL = "config.core.smcModuleFullServerUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMC_MODULE_LICENSE_SERVER_URL = "config.core.smcModuleLicenseServerUrl";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CORE_SMTP_ERROR_MAILS_ACTIVE = "config.core.SmtpErrorMailsActive";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMTP_HOST = "config.core.SmtpHost";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMTP_ORIGINATOR = "config.core.SmtpOriginator";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMTP_PERSONAL_NAME = "config.core.SmtpPersonalName";
    @ConfigurationParam(type = Long.class, defaultValue = "25", refresh = true)
    static final String CORE_SMTP_PORT = "config.core.SmtpPort";
    @ConfigurationParam(refresh = true)
    static final String CORE_SMTP_USERNAME = "config.core.SmtpUsername";
    @ConfigurationParam(refresh = true)
    static final String CORE_SSE_LICENSE = "config.core.sseLicense";
    @ConfigurationParam(type = Long.class, defaultValue = "0", refresh = true)
    static final String CORE_SYSTEM_MESSAGE_LAST_UPDATE_TIMESTAMP = "config.systemmessage.lastUpdateTimeStamp";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_ACCESS_TOKEN_ENDPOINT = "config.core.teamViewerAccessTokenEndpoint";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_AUTHORIZATION_ENDPOINT = "config.core.teamViewerAuthorizationEndpoint";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_DALVAVIO_SCRIPT_TOKEN = "config.core.teamViewerDalvavioScriptToken";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_REGISTER_USER_ENDPOINT = "config.core.teamViewerRegisterUserEndpoint";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_REGISTRATION_PAGE = "config.core.teamViewerRegistrationPage";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_REVOKE_ACCESS_TOKEN_ENDPOINT = "config.core.teamViewerRevokeAccessTokenEndpoint";
    @ConfigurationParam(refresh = true)
    static final String CORE_TEAM_VIEWER_SESSION_ENDPOINT = "config.core.teamViewerSessionEndpoint";
    @ConfigurationParam(refresh = true)
    static final String CORE_UNIQUE_ID = "config.core.uniqueId";
    @ConfigurationParam(type = Long.class, defaultValue = "24", refresh = true)
    static final String CORE_USAGE_REPORT_INTERVAL_HOURS = "config.core.usageReport.intervalHours";
    @ConfigurationParam(type = Long.class, defaultValue = "0", refresh = true)
    static final String CORE_USAGE_REPORT_LAST_CALL = "config.core.usageReport.lastCall";
    @ConfigurationParam(refresh = true)
    static final String CORE_USAGE_REPORT_URL = "config.core.usageReport.url";
    @ConfigurationParam(type = Long.class, defaultValue = "5", refresh = true)
    static final String CORE_WAIT_FOR_EXPORTED_RETRY_DELAY = "config.core.waitForExportedRetryDelay";
    @ConfigurationParam(type = Long.class, defaultValue = "1440", refresh = true)
    static final String CORE_WAITS_FOR_EXECUTION_TIMEOUT = "config.core.waitsForExecutionTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "10080", refresh = true)
    static final String CORE_WAITS_FOR_USER_INTERACTION_TIMEOUT = "config.core.waitsForUserInteractionTimeout";
    @ConfigurationParam(refresh = true)
    static final String CORE_WEBSITE_CA_CERTIFICATE = "config.core.websiteCaCertificate";
    @ConfigurationParam(type = Long.class, defaultValue = "42", refresh = true)
    static final String CORE_WIN_PHONE_CERT_RENEWAL_PERIOD = "config.core.winPhoneCertRenewalPeriod";
    @ConfigurationParam(type = Long.class, defaultValue = "365", refresh = true)
    static final String CORE_WIN_PHONE_CERT_VALIDITY = "config.core.winPhoneCertValidity";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String CORE_WIN_PHONE_DALVAVIO_ENROLLMENT_TOKEN_CACHE_TIMEOUT = "config.core.winPhoneDalvavioEnrollmentTokenCacheTimeout";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_DALVAVIO_ENROLLMENT_TOKEN_URL = "config.core.winPhoneDalvavioEnrollmentTokenUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_PUSH_CLIENT_SECRET = "config.core.winPhonePushClientSecret";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_PUSH_PFN = "config.core.winPhonePushPFN";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_PUSH_SID = "config.core.winPhonePushSID";
    @ConfigurationParam(refresh = true)
    static final String CORE_WIN_PHONE_SERVICE_NAME = "config.core.winPhoneServiceName";
    @ConfigurationParam(refresh = true)
    static final String CORE_WNS_AUTHENTICATION_URL = "config.core.wnsAuthenticationUrl";
    @ConfigurationParam(refresh = true)
    static final String CORE_WNS_PUSH_SERVICE_URL = "config.core.wnsPushServiceUrl";
    @ConfigurationParam(refresh = true)
    static final String CUSTOM_SMC_APP_TITLE = "config.core.customSmcAppTitle";
    @ConfigurationParam(refresh = true)
    static final String EAS_ACTIVE_SYNC_USERNAME_PROPERTY = "config.eas.activeSyncUsernameProperty";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String EAS_EWS_ENABLED = "config.eas.ewsEnabled";
    @ConfigurationParam(refresh = true)
    static final String EAS_EWS_URI = "config.eas.ewsUri";
    @ConfigurationParam(type = Long.class, defaultValue = "30", refresh = true)
    static final String EAS_EXCHANGE_CONNECT_TIMEOUT = "config.eas.exchangeConnectTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "600000", refresh = true)
    static final String EAS_EXCHANGE_HTTP_LISTENER_READ_TIMEOUT = "config.eas.exchangeHttpListenerReadTimeout";
    @ConfigurationParam(refresh = true)
    static final String EAS_EXCHANGE_URL = "config.eas.exchangeUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "300", refresh = true)
    static final String EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT = "config.eas.permissionAllowedCacheTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "60", refresh = true)
    static final String EAS_PERMISSION_DENIED_CACHE_TIMEOUT = "config.eas.permissionDeniedCacheTimeout";
    @ConfigurationParam(type = Long.class, defaultValue = "3600", refresh = true)
    static final String EAS_REAP_MAX_CACHE_LIST_TIME = "config.eas.reapMaxCacheListTime";
    @ConfigurationParam(type = Long.class, defaultValue = "3600", refresh = true)
    static final String EAS_REAP_MAX_RESOLVE_CACHE_TIME = "config.eas.reapMaxResolveCacheTime";
    @ConfigurationParam(type = Long.class, defaultValue = "300", refresh = true)
    static final String EAS_REAP_REFRESH_LIST_INTERVAL = "config.eas.reapRefreshListInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "300", refresh = true)
    static final String EAS_REAP_RESOLVE_CACHE_TIME = "config.eas.reapResolveCacheTime";
    @ConfigurationParam(type = Long.class, defaultValue = "403", refresh = true)
    static final String EAS_RESPONSE_CODE_ACCESS_DENIED = "config.eas.responseCodeAccessDenied";
    @ConfigurationParam(type = Long.class, defaultValue = "500", refresh = true)
    static final String EAS_RESPONSE_CODE_INTERNAL_ERROR = "config.eas.responseCodeInternalError";
    @ConfigurationParam(type = Boolean.class, defaultValue = "true", refresh = true)
    static final String EAS_VERIFICATION_ENABLED = "config.eas.verificationEnabled";
    /**
     * Declares a default but no type; its getter returns String.
     */
    @ConfigurationParam(defaultValue = "en", refresh = true)
    static final String EMAIL_EXCEPTIONS_LOCALE = "config.core.EmailExceptionsLocale";
    @ConfigurationParam(type = Long.class, defaultValue = "1", refresh = true)
    static final String ERROR_MAILER_HIGH_THRESHOLD = "config.error.mailerHighThreshold";
    @ConfigurationParam(type = Long.class, defaultValue = "3600000", refresh = true)
    static final String ERROR_MAILER_LIST_RESET_INTERVAL = "config.error.mailerListResetInterval";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String ERROR_MAILER_LIST_SIZE = "config.error.mailerListSize";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String ERROR_MAILER_LOW_THRESHOLD = "config.error.mailerLowThreshold";
    @ConfigurationParam(type = Long.class, defaultValue = "10", refresh = true)
    static final String ERROR_MAILER_MEDIUM_THRESHOLD = "config.error.mailerMediumThreshold";
    @ConfigurationParam(type = Long.class, defaultValue = "90", refresh = true)
    static final String EVENT_HISTORY_THRESHOLD = "config.event.historyThreshold";
    @ConfigurationParam(refresh = true)
    static final String GUI_ABOUT_DOCUMENTATION_LINK = "config.gui.aboutDocumentationLink";
    @ConfigurationParam(refresh = true)
    static final String GUI_ABOUT_KNOWLEDGE_BASE = "config.gui.aboutKnowledgeBase";
    @ConfigurationParam(refresh = true)
    static final String GUI_ABOUT_TWITTER_LINK = "config.gui.aboutTwitterLink";
    @ConfigurationParam(refresh = true)
    static final String GUI_ABOUT_USER_VOICE = "config.gui.aboutUserVoice";
    @ConfigurationParam(refresh = true)
    static final String GUI_ACCESS_IP_WHITELIST = "config.gui.AccessIPWhitelist";
    @ConfigurationParam(refresh = true)
    static final String GUI_DEVICE_PROPERTY_KEYS_SHOW_STATUS_ONLY = "config.gui.devicePropertyKeysShowStatusOnly";
    @ConfigurationParam(refresh = true)
    static final String GUI_DEVICE_PROPERTY_TEMPLATE = "config.gui.DevicePropertyTemplate";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_CLOUD = "config.gui.helpLinkCloud";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_CLOUD_SM_SEC = "config.gui.helpLinkCloudSMSec";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_ON_PREM = "config.gui.helpLinkOnPrem";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_ON_PREM_SM_SEC = "config.gui.helpLinkOnPremSMSec";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_PDF_CLOUD = "config.gui.helpLinkPdfCloud";
    @ConfigurationParam(refresh = true)
    static final String GUI_HELP_LINK_PDF_ON_PREM = "config.gui.helpLinkPdfOnPrem";
    @ConfigurationParam(refresh = true)
    static final String GUI_LOGIN_PRESELECTED_CUSTOMER = "config.gui.loginPreselectedCustomer";
    @ConfigurationParam(type = Long.class, defaultValue = "1800", refresh = true)
    static final String GUI_SESSION_TIMEOUT = "config.gui.SessionTimeout";
    @ConfigurationParam(defaultValue = "UTC", refresh = true)
    static final String GUI_TIMEZONE_FOR_DISPLAY = "config.gui.timezoneForDisplay";
    @ConfigurationParam(refresh = true)
    static final String GUI_WEBSERVICE_DOCS_LINK = "config.gui.webserviceDocsLink";
    @ConfigurationParam(refresh = true)
    static final String IOS_CLIENT_NATIVE_URL = "config.ios.clientNativeUrl";
    @ConfigurationParam(refresh = true)
    static final String IOS_CLIENT_SM_SEC_URL = "config.ios.clientSmSecUrl";
    @ConfigurationParam(refresh = true)
    static final String IOS_CLIENT_URL = "config.ios.clientUrl";
    @ConfigurationParam(refresh = true)
    static final String IOS_SMC_ID = "config.ios.smcId";
    @ConfigurationParam(refresh = true)
    static final String IOS_SMSEC_DESCRIPTION = "config.ios.smsecDescription";
    @ConfigurationParam(refresh = true)
    static final String IOS_SMSEC_ID = "config.ios.smsecId";
    @ConfigurationParam(refresh = true)
    static final String IOS_SMSEC_TITLE = "config.ios.smsecTitle";
    @ConfigurationParam(refresh = true)
    static final String IOS_SMSEC_URL = "config.ios.smsecUrl";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSE_DESCIPTION = "config.ios.sseDesciption";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSE_ID = "config.ios.sseId";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSE_TITLE = "config.ios.sseTitle";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSE_URL = "config.ios.sseUrl";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSW_DESCRIPTION = "config.ios.sswDescription";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSW_ID = "config.ios.sswId";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSW_TITLE = "config.ios.sswTitle";
    @ConfigurationParam(refresh = true)
    static final String IOS_SSW_URL = "config.ios.sswUrl";
    @ConfigurationParam(type = Long.class, defaultValue = "10", refresh = true)
    static final String MAX_CUSTOMER_FOR_EXTENDED_LOG_DOWNLOAD = "config.max.customerForExtendedLogDownload";
    @ConfigurationParam(refresh = true)
    static final String MIGRATION_JWKS = "config.migration.jwks";
    @ConfigurationParam(refresh = true)
    static final String MIGRATION_ROLLOUT_URL = "config.migration.rolloutUrl";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String NAC_MTA_CONFIGURED = "config.nac.mtaConfigured";
    @ConfigurationParam(type = Long.class, defaultValue = "300", refresh = true)
    static final String NAC_REFRESH_LIST_INTERVAL = "config.nac.refreshListInterval";
    @ConfigurationParam(refresh = true)
    static final String PASSWORD_RESET_SERVLET_URL = "config.password.resetServletUrl";
    @ConfigurationParam(refresh = true)
    static final String PASSWORD_RESET_SERVLET_URL_FOR_SSP = "config.password.resetServletUrlForSsp";
    @ConfigurationParam(type = Long.class, defaultValue = "3600000", refresh = true)
    static final String RS_AUTH_TOKEN_VALIDITY = "config.rs.authTokenValidity";
    @ConfigurationParam(type = Long.class, defaultValue = "100", refresh = true)
    static final String SM_SEC_APP_DEVICE_TRIGGER_MAX_DEVICES_PER_ITERATION = "config.smsec.appDeviceTriggerMaxDevicesPerIteration";
    @ConfigurationParam(refresh = true)
    static final String SSP_ACCESS_IP_WHITELIST = "config.ssp.AccessIPWhitelist";
    @ConfigurationParam(refresh = true)
    static final String SSP_DEFAULT_CUSTOMER = "config.ssp.defaultCustomer";
    @ConfigurationParam(refresh = true)
    static final String SSP_DESKTOP_HELP_LINK = "config.ssp.desktopHelpLink";
    @ConfigurationParam(type = Long.class, defaultValue = "30", refresh = true)
    static final String SSP_DEVICE_LIST_POLL_INTERVAL = "config.ssp.deviceListPollInterval";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String SSP_LINK_TO_ADMIN_PORTAL_ON_LOGIN_PAGE = "config.ssp.linkToAdminPortalOnLoginPage";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String SSP_PASSWORD_RESET_ON_LOGIN_PAGE = "config.ssp.resetPasswordOnLoginPage";
    @ConfigurationParam(refresh = true)
    static final String SSP_PRESELECTED_CUSTOMER = "config.ssp.preselectedCustomer";
    @ConfigurationParam(type = Long.class, defaultValue = "1800", refresh = true)
    static final String SSP_SESSION_TIMEOUT = "config.ssp.SessionTimeout";
    @ConfigurationParam(refresh = true)
    static final String UNIVERSAL_WINDOWS_SMC_APP_URL = "config.universal.windowsSmcAppUrl";
    @ConfigurationParam(refresh = true)
    static final String WIN_PHONE_CLIENT_URL = "config.winphone.clientUrl";
    /**
     * Written as the text "true" or "false" by setAllowAllEasTrafficForCentralMigration and read
     * back by isAllowAllEasTrafficForCentralMigration.
     */
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String ALLOW_ALL_EAS_TRAFFIC_FOR_CENTRAL_MIGRATION = "config.eas.allowAllTrafficForCentralMigration";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String AUDIT_LOG_ENABLED = "config.core.auditLogEnabled";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String CUSTOM_SMC_APP_TITLE_ACTIVATED = "config.core.customSmcAppTitleActivated";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String EAS_ACTIVE_SYNC_ID_RESOLVER_ENABLED = "config.eas.activeSyncIdResolverEnabled";
    @ConfigurationParam(type = Boolean.class, defaultValue = "false", refresh = true)
    static final String GUI_SOME_SETTINGS_MODIFIABLE_BY_MTA_ONLY = "config.gui.someSettingsModifiableByMtaOnly";

    /**
     * Container callback run once after the singleton is created and before it serves client
     * calls; it passes this class to the inherited buildFieldMap and then calls
     * registerConfigurationsWithCatalog.
     */
    @PostConstruct
    protected void init() {
        buildFieldMap(MdmSystemConfiguration.class);
        registerConfigurationsWithCatalog();
    }

    // ---------------------------------------------------------------- writing

    /**
     * Stores the value under the key; values of encrypted parameters are encrypted with the
     * system key first. The local cache entry is dropped and the update token changed, so all
     * nodes reload the value.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Interceptors(DaoExceptionInterceptor.class)
    public void setConfiguration(final String paramKey, final String value, final String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, NonUniqueException {
        // Delegates with alreadyEncrypted false, so a plain value for a setting marked encrypted
        // is encrypted before storing.
        setConfiguration(paramKey, value, modifier, false);
    }

    /**
     * Like setConfiguration(key, value, modifier); with alreadyEncrypted the value is stored as
     * given even for encrypted parameters.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Interceptors(DaoExceptionInterceptor.class)
    public void setConfiguration(final String paramKey, final String value, final String modifier,
            final boolean alreadyEncrypted)
            throws PersistenceOperationException, ConcurrentModificationException, NonUniqueException {
        // Starts as the given value; only the encryption branch replaces it.
        String valueToStore = value;
        // Unknown keys are allowed: with no field, config stays null, so the value is stored
        // without encryption and no cache entry is dropped; the update token still changes.
        final Field field = fieldByKeystring.get(paramKey);
        final ConfigurationParam config = field != null ? field.getAnnotation(ConfigurationParam.class) : null;
        // Empty or null values are never encrypted, so clearing an encrypted setting stores the
        // empty value itself, which readDecrypted treats as unset. With alreadyEncrypted true the
        // caller takes on providing the value in already encrypted, encoded form.
        if (!alreadyEncrypted && config != null && config.encrypted() && StringUtils.isNotEmpty(value)) {
            valueToStore = encryptValue(value);
        }
        // The row is written before the local cache entry is dropped and before the token changes,
        // all in one transaction; if storeValue throws, neither of the later steps runs.
        storeValue(paramKey, valueToStore, modifier);
        // Only keys with an annotated field have a cache entry to drop; for them the entry goes
        // regardless of whether the value was encrypted.
        if (config != null) {
            invalidateCacheEntry(config, field);
        }
        // Runs on every call, known key or not and changed value or not, so each write produces a
        // new token.
        changeUpdateToken(modifier);
    }

    // list values are stored joined by LIST_SEPARATOR
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Interceptors(DaoExceptionInterceptor.class)
    public void setConfiguration(final String paramKey, final List<String> values, final String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, NonUniqueException {
        // A null list stores the empty string; entries are joined as given, so ["a", " b ", "c,d",
        // ""] is stored as "a, b ,c,d," and splitList reads it back as [a, b, c, d]: padding,
        // embedded commas and empty entries do not survive the round trip.
        setConfiguration(paramKey, values == null ? "" : String.join(LIST_SEPARATOR, values), modifier);
    }

    /**
     * Stores all given values as they are (encrypted values must already be encrypted, see
     * createEncryptedPasswordConfiguration) in one transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Interceptors(DaoExceptionInterceptor.class)
    public void setConfigurations(final String modifier, final ConfigDTO... configs)
            throws PersistenceOperationException, ConcurrentModificationException, NonUniqueException {
        // Varargs: called with no configs only the token changes, while an explicit null array
        // throws NullPointerException before any row is written.
        for (ConfigDTO dto : configs) {
            // Stored exactly as given, with no encryption even for settings marked encrypted; an
            // unknown key gets a row just like a known one.
            storeValue(dto.getParamKey(), dto.getParamValue(), modifier);
            final Field field = fieldByKeystring.get(dto.getParamKey());
            // Cache invalidation is opt-in per entry and needs a known key; with the flag false
            // the local cache keeps its old value and only the token written after the loop
            // announces the change.
            if (dto.isInvalidateCache() && field != null) {
                invalidateCacheEntry(field.getAnnotation(ConfigurationParam.class), field);
            }
        }
        // One token for the whole batch, written after all rows; an exception from any row ends
        // the loop and skips the token.
        changeUpdateToken(modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Interceptors(DaoExceptionInterceptor.class)
    public void setAllowAllEasTrafficForCentralMigration(final boolean allowAllTraffic, final String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, NonUniqueException {
        // String.valueOf gives "true" or "false"; the setting is not marked encrypted, so that
        // text is the stored value.
        setConfiguration(ALLOW_ALL_EAS_TRAFFIC_FOR_CENTRAL_MIGRATION, String.valueOf(allowAllTraffic), modifier);
    }

    // encrypts the password with the system key, for storing it via setConfigurations
    public String createEncryptedPasswordConfiguration(final char[] value) throws EncryptionException {
        // Declared outside the try so the finally block can wipe the derived system key whether
        // the two-argument call returns or throws; the returned String cannot be wiped.
        byte[] key = null;
        try {
            key = generateAesKey();
            return createEncryptedPasswordConfiguration(value, key);
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    /**
     * Load or create the row by key, set the value, then persist an entity without a param id or
     * merge one that has it; the modifier goes only to loadMdmSystemOrCreateNew, and a null value
     * is written as null.
     */
    private void storeValue(final String paramKey, final String value, final String modifier) {
        final MdmSystem entity = loadMdmSystemOrCreateNew(paramKey, modifier);
        entity.setValue(value);
        if (entity.getParamId() == null) {
            em.persist(entity);
        } else {
            em.merge(entity);
        }
    }

    /**
     * A random UUID in its 36-character text form; only its difference from the previous token
     * matters. It goes through storeValue like any other value, so it commits or rolls back with
     * the change it announces.
     */
    private void changeUpdateToken(final String modifier) {
        final String token = UUID.randomUUID().toString();
        storeValue(CORE_LAST_MDM_SYSTEM_UPDATE_TOKEN, token, modifier);
    }

    /**
     * Encodes the text as UTF-8, encrypts it with a freshly derived system key and returns the
     * encoded result; key and clear bytes are wiped in finally. An EncryptionException becomes
     * PersistenceOperationException, which is unchecked here since this method declares no
     * exceptions, so setConfiguration reports it like a storage error.
     */
    private String encryptValue(final String value) {
        byte[] key = null;
        byte[] clear = null;
        try {
            key = generateAesKey();
            // value is non-null here because setConfiguration only calls this for non-empty
            // values.
            clear = value.getBytes(StandardCharsets.UTF_8);
            return AES.encryptAndEncode(clear, key);
        } catch (EncryptionException e) {
            throw new PersistenceOperationException("could not encrypt configuration value", e);
        } finally {
            CommonUtilities.clearByteArrays(key, clear);
        }
    }

    // ---------------------------------------------------------------- keys

    /**
     * The system key: SHA-256 over the init timestamp followed by the reversed licence id (the same
     * derivation as the setup tool uses).
     */
    public byte[] generateAesKey() {
        // Recomputed on each call from the two stored settings, 32 bytes long as every SHA-256
        // digest; the caller owns the array, and createEncryptedPasswordConfiguration,
        // encryptValue and readDecrypted wipe it in finally. Example: init timestamp "123" and
        // licence id "AB7" give key data "1237BA", whose digest is the key.
        return sha256(getAesKeyData());
    }

    /**
     * The key of one customer: SHA-256 over the system key data followed by the customer id as 8
     * big-endian bytes.
     */
    public byte[] generateCustomerSpecificKey(final Long customerId) {
        // Unboxes customerId when calling the static overload, so a null id throws
        // NullPointerException; the key data is wiped in finally even then, and the result is 32
        // bytes like the system key.
        final byte[] aesKeyData = getAesKeyData();
        try {
            return generateCustomerSpecificKey(aesKeyData, customerId);
        } finally {
            CommonUtilities.clearByteArrays(aesKeyData);
        }
    }

    /**
     * Appends the id big-endian in the last 8 bytes: step i writes bits 8i to 8i+7 into position
     * length-1-i, so id 258 (0x102) gives the tail 00 00 00 00 00 00 01 02. The unsigned shift
     * keeps negative ids well defined, -1 giving eight FF bytes. Static and package-private, it
     * needs only the key data passed in, no bean or stored settings.
     */
    static byte[] generateCustomerSpecificKey(final byte[] aesKeyData, final long customerId) {
        final byte[] customerKeyData = new byte[aesKeyData.length + 8];
        System.arraycopy(aesKeyData, 0, customerKeyData, 0, aesKeyData.length);
        for (int i = 0; i < 8; i++) {
            customerKeyData[customerKeyData.length - 1 - i] = (byte) ((customerId >>> (8 * i)) & 0xFF);
        }
        try {
            return sha256(customerKeyData);
        } finally {
            // Wipes only this method's copy; the aesKeyData argument stays with its caller, which
            // wipes it.
            CommonUtilities.clearByteArrays(customerKeyData);
        }
    }

    // key of the messages between the nodes, derived from the system key data and the messaging keystore password
    public byte[] generateMessagingAesKey() {
        // Hashes key data followed by the UTF-8 bytes of the decrypted messaging keystore
        // password; an unset or undecryptable password contributes no bytes, in which case the
        // result equals generateAesKey. Key data, password bytes, combined data and password chars
        // are all wiped in finally.
        final byte[] aesKeyData = getAesKeyData();
        final char[] password = getCoreMessagingKeyStorePassword();
        final byte[] passwordBytes = password != null ? CommonUtilities.charsToBytes(password, StandardCharsets.UTF_8) : new byte[0];
        final byte[] data = new byte[aesKeyData.length + passwordBytes.length];
        System.arraycopy(aesKeyData, 0, data, 0, aesKeyData.length);
        System.arraycopy(passwordBytes, 0, data, aesKeyData.length, passwordBytes.length);
        try {
            return sha256(data);
        } finally {
            CommonUtilities.clearByteArrays(aesKeyData, passwordBytes, data);
            CommonUtilities.clearCharArrays(password);
        }
    }

    /**
     * Null settings count as empty strings; reversal happens before UTF-8 encoding, and the array
     * length is the sum of both byte lengths, e.g. "123" and "AB7" give the 6 bytes of "1237BA".
     * Static so key derivation can run on values passed in directly.
     */
    static byte[] getAesKeyData(final String initTimestamp, final String licenseId) {
        final byte[] s1 = StringUtils.defaultString(initTimestamp).getBytes(StandardCharsets.UTF_8);
        final byte[] s2 = StringUtils.reverse(StringUtils.defaultString(licenseId)).getBytes(StandardCharsets.UTF_8);
        final byte[] keyData = new byte[s1.length + s2.length];
        System.arraycopy(s1, 0, keyData, 0, s1.length);
        System.arraycopy(s2, 0, keyData, s1.length, s2.length);
        return keyData;
    }

    /**
     * Reads both settings through readConfiguration on each call; generateCustomerSpecificKey and
     * generateMessagingAesKey wipe the returned array after use.
     */
    private byte[] getAesKeyData() {
        return getAesKeyData(readConfiguration(CORE_INIT_TIMESTAMP), readConfiguration(CORE_LICENSE_ID));
    }

    /**
     * MessageDigest.getInstance returns a new digest per call, so concurrent callers share no
     * digest state under bean-managed concurrency; SHA-256 is required on every Java platform, so
     * the IllegalStateException path marks a broken runtime rather than bad input.
     */
    static byte[] sha256(final byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    // decrypts a value stored by an encrypted parameter; null if not set or not decryptable
    private byte[] readDecrypted(final String paramKey) {
        // Returns null for an unset or empty value and, after logging the key but not the value,
        // for a value that fails with DecryptionException, so callers cannot tell these cases
        // apart.
        final String encrypted = readConfiguration(paramKey);
        if (StringUtils.isEmpty(encrypted)) {
            return null;
        }
        byte[] key = null;
        try {
            // The key is derived from the current init timestamp and licence id, so a value
            // encrypted while either held another value fails here.
            key = generateAesKey();
            return AES.decodeAndDecrypt(encrypted, key);
        } catch (DecryptionException e) {
            LOGGER.error("could not decrypt configuration \"" + paramKey + "\"", e);
            return null;
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    /**
     * Decodes the clear bytes as strict UTF-8: malformed input is logged and turned into null like
     * a missing value, and the clear bytes are wiped on every path; the returned chars belong to
     * the caller.
     */
    private char[] readDecryptedChars(final String paramKey) {
        final byte[] clear = readDecrypted(paramKey);
        try {
            return clear == null ? null : CommonUtilities.bytesToChar(clear, StandardCharsets.UTF_8);
        } catch (CharacterCodingException e) {
            LOGGER.error("configuration \"" + paramKey + "\" is no valid UTF-8", e);
            return null;
        } finally {
            CommonUtilities.clearByteArrays(clear);
        }
    }

    /**
     * new String never fails on malformed UTF-8 but substitutes U+FFFD, unlike readDecryptedChars;
     * the byte array is wiped, while the returned String cannot be.
     */
    private String readDecryptedString(final String paramKey) {
        final byte[] clear = readDecrypted(paramKey);
        try {
            return clear == null ? null : new String(clear, StandardCharsets.UTF_8);
        } finally {
            CommonUtilities.clearByteArrays(clear);
        }
    }

    // opens a base64 PKCS12 keystore stored under keystoreKey with the password stored under passwordKey
    private KeyStore readKeyStore(final String keystoreKey, final String passwordKey) {
        // Unset keystore text gives null before the password is even decrypted. Any exception
        // while opening, such as a wrong password or unreadable text, is logged with the key name
        // and also gives null, the same result as an unset store, which is what lets the
        // trust-store getters fall back; the password chars are wiped in every case.
        final String keystoreB64 = readConfiguration(keystoreKey);
        if (StringUtils.isEmpty(keystoreB64)) {
            return null;
        }
        final char[] password = readDecryptedChars(passwordKey);
        try {
            return KeyStoreUtils.openKeystoreB64(keystoreB64, password);
        } catch (Exception e) {
            LOGGER.error("could not open keystore \"" + keystoreKey + "\"", e);
            return null;
        } finally {
            CommonUtilities.clearCharArrays(password);
        }
    }

    /**
     * Blank input (null, empty or only whitespace) gives an empty array, never null; otherwise the
     * value is split on the separator, each part trimmed and empty parts dropped, so " a, ,b "
     * gives [a, b]. String.split treats the separator as a regular expression: a comma has no
     * special meaning there, but a separator such as "|" would.
     */
    private static String[] splitList(final String value) {
        if (StringUtils.isBlank(value)) {
            return new String[0];
        }
        return Arrays.stream(value.split(LIST_SEPARATOR)).map(String::trim).filter(StringUtils::isNotEmpty)
                .toArray(String[]::new);
    }

    // ---------------------------------------------------------------- special getters

    public String getCoreSmtpPassword() {
        // Decrypts on each call and returns the clear password as a String, which the caller
        // cannot wipe, unlike the char[] getters below; null when unset or not decryptable.
        return readDecryptedString(CORE_SMTP_PASSWORD);
    }

    /**
     * readKeyStore decrypts its own char[] copy of this password when opening the SSL key store,
     * so this String form is only for callers that need text.
     */
    public String getCoreSSLKeyStorePassword() {
        return readDecryptedString(CORE_SSL_KEY_STORE_PASSWORD);
    }

    /**
     * The char[] belongs to the caller, who can clear it; generateMessagingAesKey clears its copy
     * right after hashing.
     */
    public char[] getCoreMessagingKeyStorePassword() {
        return readDecryptedChars(CORE_MESSAGING_KEY_STORE_PASSWORD);
    }

    public char[] getCoreMigrationKeyStorePassword() {
        return readDecryptedChars(CORE_MIGRATION_KEY_STORE_PASSWORD);
    }

    public char[] getCoreTrustfulSigningKeyStorePassword() {
        return readDecryptedChars(CORE_TRUSTFUL_SIGNING_KEY_STORE_PASSWORD);
    }

    /**
     * getEasSslTruststoreKeystore decrypts its own copy of this password through readKeyStore,
     * independent of this getter.
     */
    public char[] getEasSslTruststorePwd() {
        return readDecryptedChars(EAS_SSL_TRUSTSTORE_PWD);
    }

    /**
     * null when the key store is unset or cannot be opened; there is no fallback.
     */
    public KeyStore getCoreSSLKeyStoreKeyStore() {
        return readKeyStore(CORE_SSL_KEY_STORE, CORE_SSL_KEY_STORE_PASSWORD);
    }

    // the configured trust store, or the trust store of the JRE when none is configured
    public KeyStore getCoreSSLTrustStoreKeyStore() {
        // Falls back to the JRE CA store not only when no trust store is stored but also when the
        // stored one fails to open, since readKeyStore returns null in both cases.
        final KeyStore trustStore = readKeyStore(CORE_SSL_TRUST_STORE, CORE_SSL_TRUST_STORE_PASSWORD);
        return trustStore != null ? trustStore : KeyStoreUtils.getJRECaCertsKeystore();
    }

    // a modifiable copy of the core trust store
    public KeyStore getCoreSSLTrustStoreKeyStoreCopy() {
        // Decrypts the trust store password again because readKeyStore wiped its own copy; the
        // password is passed even when the source is the JRE fallback store. An IOException while
        // copying is logged and gives null, and the password is wiped on every path.
        final char[] password = readDecryptedChars(CORE_SSL_TRUST_STORE_PASSWORD);
        try {
            return KeyStoreUtils.copyTrustStore(getCoreSSLTrustStoreKeyStore(), password);
        } catch (IOException e) {
            LOGGER.error("could not copy the core trust store", e);
            return null;
        } finally {
            CommonUtilities.clearCharArrays(password);
        }
    }

    // the SMTP trust store, or the core trust store when none is configured
    public KeyStore getCoreSmtpTrustStoreKeyStore() {
        // Chain of fallbacks: SMTP store, else core SSL trust store, else JRE CA store; a wrong
        // SMTP store password therefore moves on to the core store with only a log entry.
        final KeyStore trustStore = readKeyStore(CORE_SMTP_TRUST_STORE, CORE_SMTP_TRUST_STORE_PASSWORD);
        return trustStore != null ? trustStore : getCoreSSLTrustStoreKeyStore();
    }

    /**
     * null when the signing keystore is unset or cannot be opened; there is no fallback.
     */
    public KeyStore getCoreTrustfulSigningKeyStore() {
        return readKeyStore(CORE_TRUSTFUL_SIGNING_KEY_STORE, CORE_TRUSTFUL_SIGNING_KEY_STORE_PASSWORD);
    }

    /**
     * null when the EAS trust store is unset or cannot be opened; unlike the SMTP store it does
     * not fall back to the core trust store.
     */
    public KeyStore getEasSslTruststoreKeystore() {
        return readKeyStore(EAS_SSL_TRUSTSTORE, EAS_SSL_TRUSTSTORE_PWD);
    }

    // the configured http proxy; Proxy.NO_PROXY when the proxy is not active
    public Proxy getCoreHttpProxy() {
        // Both the active flag and a non-empty host are required; the host is read once for the
        // test and again to build the address. The port is unboxed into the int parameter, so a
        // null port throws NullPointerException; the declared default is 8080.
        if (!Boolean.TRUE.equals(getCoreHttpProxyActive()) || StringUtils.isEmpty(getCoreHttpProxyHost())) {
            return Proxy.NO_PROXY;
        }
        // InetSocketAddress(host, port) resolves the host at once; a name that does not resolve
        // still gives an address marked unresolved instead of an exception.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getCoreHttpProxyHost(), getCoreHttpProxyPort()));
    }

    public List<String> getCoreServerSSLCertificates() {
        // Copied into a new ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove entries; changes affect only the returned list, never the stored setting.
        return new ArrayList<>(Arrays.asList(splitList(readConfiguration(CORE_SERVER_SSL_CERTIFICATES))));
    }

    /**
     * A fresh array from splitList on each call, never null and empty when unset.
     */
    public String[] getEmailExceptionsRecipients() {
        return splitList(readConfiguration(EMAIL_EXCEPTIONS_RECIPIENTS));
    }

    public String[] getCoreReCaptchaAdditionalHostNames() {
        return splitList(readConfiguration(CORE_RE_CAPTCHA_ADDITIONAL_HOST_NAMES));
    }

    public String[] getClusterMembers() {
        return splitList(readConfiguration(CLUSTER_MEMBERS));
    }

    /**
     * Returns the stored text as is, still in encrypted, encoded form; only
     * getCoreAuditLogKeyAsByteArray decrypts it.
     */
    public String getCoreAuditLogKey() {
        return readConfiguration(CORE_AUDIT_LOG_KEY);
    }

    public String getCoreAuditLogChecksumKey() {
        return readConfiguration(CORE_AUDIT_LOG_CHECKSUM_KEY);
    }

    /**
     * Set means the stored text is non-empty; whether it decrypts is not checked here.
     */
    public boolean isCoreAuditLogKeySet() {
        return StringUtils.isNotEmpty(getCoreAuditLogKey());
    }

    public boolean isCoreAuditLogChecksumKeySet() {
        return StringUtils.isNotEmpty(getCoreAuditLogChecksumKey());
    }

    // the audit log keys are stored encrypted with the system key
    public byte[] getCoreAuditLogKeyAsByteArray() {
        // null when unset or not decryptable; the caller receives the clear key bytes and owns
        // them.
        return readDecrypted(CORE_AUDIT_LOG_KEY);
    }

    public byte[] getCoreAuditLogChecksumKeyAsByteArray() {
        return readDecrypted(CORE_AUDIT_LOG_CHECKSUM_KEY);
    }

    // the FQDN of the customer, or the FQDN of the server when the customer has none
    public String getCustomerizedServerUrl(final String customerFqdn) {
        // Only null or "" counts as unset: "" falls back to the server FQDN, while a blank " " is
        // returned as it is.
        return StringUtils.isNotEmpty(customerFqdn) ? customerFqdn : getCoreServerFqdn();
    }

    public String getCustomerizedServerUrl(final Customer customer) {
        // A null customer behaves like a customer without the "core.ServerFqdn" property, falling
        // back to the server FQDN.
        return getCustomerizedServerUrl(customer != null ? customer.getPropertyValue("core.ServerFqdn") : null);
    }

    // https URL on the (customer) FQDN with the configured path
    public String getCoreWinPhoneEnrollmentUrl(final String customerFqdn) {
        return "https://" + getCustomerizedServerUrl(customerFqdn) + StringUtils.defaultString(readConfiguration(CORE_WIN_PHONE_ENROLLMENT_URL));
    }

    /**
     * Same construction as the enrollment URL, with the service path setting.
     */
    public String getCoreWinPhoneServiceUrl(final String customerFqdn) {
        return "https://" + getCustomerizedServerUrl(customerFqdn) + StringUtils.defaultString(readConfiguration(CORE_WIN_PHONE_SERVICE_URL));
    }

    // raw value of a row, not cached
    public String getTransitionState(final String paramKey) {
        // Takes any key, annotated or not, and reads the row through getByParamKey; the transition
        // getters below read caches only, so their result can differ from what this returns.
        return getByParamKey(paramKey);
    }

    // licence state: only what TransitionStateTools put into the caches counts
    public Boolean getTransitionsLegacyLevel() {
        // Only a cached Boolean.TRUE counts; a missing entry or false gives false, so this getter
        // never returns null.
        final Boolean value = mdmSystemCacheContainer.<String, Boolean>getCache("mdmSystemConfigBooleanCache", Boolean.class)
                .get(TRANSITIONS_LEGACY_LEVEL);
        return Boolean.TRUE.equals(value);
    }

    public Long getTransitionsUser() {
        // A missing cache entry gives 0, never null.
        final Long value = mdmSystemCacheContainer.<String, Long>getCache("mdmSystemConfigLongCache", Long.class).get(TRANSITIONS_USER);
        return value != null ? value : 0L;
    }

    public Long getTransitionsInterval() {
        // Unlike the two getters above, a missing cache entry gives null, and a caller that
        // unboxes the result then gets NullPointerException.
        return mdmSystemCacheContainer.<String, Long>getCache("mdmSystemConfigLongCache", Long.class).get(TRANSITIONS_INTERVAL);
    }

    public String getJbossNodeName() {
        // JVM system property read on each call; null when the server runs without
        // jboss.node.name.
        return System.getProperty("jboss.node.name");
    }

    // ---------------------------------------------------------------- version

    private static Properties loadVersionProperties() {
        // Loads the resource on every call, with no caching. try-with-resources skips close for a
        // null stream, so a missing resource gives empty Properties, as a read error does after
        // logging; the version getters then return null.
        final Properties properties = new Properties();
        try (InputStream in = MdmSystemConfiguration.class.getResourceAsStream(VERSION_RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            LOGGER.error("could not read " + VERSION_RESOURCE, e);
        }
        return properties;
    }

    // version without revision, e.g. "9.1.2"
    public static String getSmcVersionWithoutRevision() {
        // Static and independent of the bean, so it works before or without the container; null
        // when the resource or its "version" entry is absent.
        return loadVersionProperties().getProperty("version");
    }

    public static String getSmcRevisionFromResources() {
        return loadVersionProperties().getProperty("revision");
    }

    // version with revision, e.g. "9.1.2.1234"
    public static String getSmcVersionFromResources() {
        // Each of the two getters reloads the resource. Version V and revision R give "V.R"; a
        // null or empty revision gives V alone; a null version gives null even when a revision
        // exists.
        final String version = getSmcVersionWithoutRevision();
        final String revision = getSmcRevisionFromResources();
        if (version == null || StringUtils.isEmpty(revision)) {
            return version;
        }
        return version + "." + revision;
    }

    // major and minor part of the version, e.g. "9.1"
    public String getSmcVersionMajorMinor() {
        // Splits on literal dots, the pattern being escaped because split takes a regular
        // expression: "9.1.2" gives "9.1", a longer version keeps only its first two parts, and a
        // version without a dot comes back unchanged.
        final String version = getSmcVersionWithoutRevision();
        if (version == null) {
            return null;
        }
        final String[] parts = version.split("\\.");
        return parts.length < 2 ? version : parts[0] + "." + parts[1];
    }

    // ---------------------------------------------------------------- plain parameters

    public String getAFWServiceUrl() {
        // From here on most getters are a single readConfiguration call on their key.
        // readConfiguration's generic result is cast to the declared return type at each call, so
        // that type has to match the annotation's type (String where none is given); a mismatch
        // throws ClassCastException at the caller.
        return readConfiguration(AFW_SERVICE_URL);
    }

    public Long getAfwMaxAllowedDevicesPerUser() {
        return readConfiguration(AFW_MAX_ALLOWED_DEVICES_PER_USER);
    }

    public Long getAfwStoreLayoutMaxAllowedAppsPerCategory() {
        return readConfiguration(AFW_STORE_LAYOUT_MAX_ALLOWED_APPS_PER_CATEGORY);
    }

    public Long getAfwStoreLayoutMaxAllowedCategoriesPerPage() {
        return readConfiguration(AFW_STORE_LAYOUT_MAX_ALLOWED_CATEGORIES_PER_PAGE);
    }

    public String getAndroidClientPlaystoreUrl() {
        return readConfiguration(ANDROID_CLIENT_PLAYSTORE_URL);
    }

    public String getAndroidClientSmSecPlaystoreUrl() {
        return readConfiguration(ANDROID_CLIENT_SM_SEC_PLAYSTORE_URL);
    }

    public String getAndroidSmcId() {
        return readConfiguration(ANDROID_SMC_ID);
    }

    public String getAndroidSmcTitle() {
        return readConfiguration(ANDROID_SMC_TITLE);
    }

    public String getAndroidSmcUrl() {
        return readConfiguration(ANDROID_SMC_URL);
    }

    public String getAndroidSmsecDescription() {
        return readConfiguration(ANDROID_SMSEC_DESCRIPTION);
    }

    public String getAndroidSmsecId() {
        return readConfiguration(ANDROID_SMSEC_ID);
    }

    public String getAndroidSmsecTitle() {
        return readConfiguration(ANDROID_SMSEC_TITLE);
    }

    public String getAndroidSmsecUrl() {
        return readConfiguration(ANDROID_SMSEC_URL);
    }

    public String getAndroidSseDesciption() {
        return readConfiguration(ANDROID_SSE_DESCIPTION);
    }

    public String getAndroidSseId() {
        return readConfiguration(ANDROID_SSE_ID);
    }

    public String getAndroidSseTitle() {
        return readConfiguration(ANDROID_SSE_TITLE);
    }

    public String getAndroidSseUrl() {
        return readConfiguration(ANDROID_SSE_URL);
    }

    public String getAndroidSswDescription() {
        return readConfiguration(ANDROID_SSW_DESCRIPTION);
    }

    public String getAndroidSswId() {
        return readConfiguration(ANDROID_SSW_ID);
    }

    public String getAndroidSswTitle() {
        return readConfiguration(ANDROID_SSW_TITLE);
    }

    public String getAndroidSswUrl() {
        return readConfiguration(ANDROID_SSW_URL);
    }

    public String getChromeSecurityExtensionWebstoreUrl() {
        return readConfiguration(CHROME_SECURITY_EXTENSION_WEBSTORE_URL);
    }

    public Long getClusterNotAssignedTransitionCheckUntilBoundary() {
        return readConfiguration(CLUSTER_NOT_ASSIGNED_TRANSITION_CHECK_UNTIL_BOUNDARY);
    }

    /**
     * Narrowing pattern of the Integer getters: null passes through as null, otherwise intValue
     * keeps the low 32 bits, so a stored 2147483648 would come back as -2147483648; the declared
     * default 100 fits easily.
     */
    public Integer getClusterOrphanedTransitionCheckBatch() {
        final Long value = readConfiguration(CLUSTER_ORPHANED_TRANSITION_CHECK_BATCH);
        return value != null ? value.intValue() : null;
    }

    public Long getClusterOrphanedTransitionCheckInterval() {
        return readConfiguration(CLUSTER_ORPHANED_TRANSITION_CHECK_INTERVAL);
    }

    public Long getClusterOrphanedTransitionCheckSinceDifference() {
        return readConfiguration(CLUSTER_ORPHANED_TRANSITION_CHECK_SINCE_DIFFERENCE);
    }

    public Long getConfigFileSystemMaxAccessAge() {
        return readConfiguration(CONFIG_FILE_SYSTEM_MAX_ACCESS_AGE);
    }

    public String getCoreAfwQrCodeEnrollmentAdminComponentName() {
        return readConfiguration(CORE_AFW_QR_CODE_ENROLLMENT_ADMIN_COMPONENT_NAME);
    }

    public String getCoreAfwQrCodeEnrollmentComponentChecksum() {
        return readConfiguration(CORE_AFW_QR_CODE_ENROLLMENT_COMPONENT_CHECKSUM);
    }

    public String getCoreAfwQrCodeEnrollmentDownloadLocation() {
        return readConfiguration(CORE_AFW_QR_CODE_ENROLLMENT_DOWNLOAD_LOCATION);
    }

    public String getCoreAppApplePushServerUrl() {
        return readConfiguration(CORE_APP_APPLE_PUSH_SERVER_URL);
    }

    public String getCoreAppleActivationLockBypassUrl() {
        return readConfiguration(CORE_APPLE_ACTIVATION_LOCK_BYPASS_URL);
    }

    public String getCoreAppleApnsProductionUrl() {
        return readConfiguration(CORE_APPLE_APNS_PRODUCTION_URL);
    }

    public String getCoreAppleDepAccountUrl() {
        return readConfiguration(CORE_APPLE_DEP_ACCOUNT_URL);
    }

    public String getCoreAppleDepAssignProfileUrl() {
        return readConfiguration(CORE_APPLE_DEP_ASSIGN_PROFILE_URL);
    }

    public String getCoreAppleDepDevicesUrl() {
        return readConfiguration(CORE_APPLE_DEP_DEVICES_URL);
    }

    public String getCoreAppleDepFetchDevicesUrl() {
        return readConfiguration(CORE_APPLE_DEP_FETCH_DEVICES_URL);
    }

    public String getCoreAppleDepProfileUrl() {
        return readConfiguration(CORE_APPLE_DEP_PROFILE_URL);
    }

    /**
     * Narrowed like the other Integer getters; the declared default is 500.
     */
    public Integer getCoreAppleDepResponseEntryLimit() {
        final Long value = readConfiguration(CORE_APPLE_DEP_RESPONSE_ENTRY_LIMIT);
        return value != null ? value.intValue() : null;
    }

    public String getCoreAppleDepSyncDevicesUrl() {
        return readConfiguration(CORE_APPLE_DEP_SYNC_DEVICES_URL);
    }

    public String getCoreAppleTrustStoreChecksum() {
        return readConfiguration(CORE_APPLE_TRUST_STORE_CHECKSUM);
    }

    public String getCoreAppleTrustStoreChecksumLocation() {
        return readConfiguration(CORE_APPLE_TRUST_STORE_CHECKSUM_LOCATION);
    }

    public String getCoreAppleTrustStoreLocation() {
        return readConfiguration(CORE_APPLE_TRUST_STORE_LOCATION);
    }

    public String getCoreAppleVppServiceConfigUrl() {
        return readConfiguration(CORE_APPLE_VPP_SERVICE_CONFIG_URL);
    }

    public String getCoreAuditLogAndroidProfileMember() {
        return readConfiguration(CORE_AUDIT_LOG_ANDROID_PROFILE_MEMBER);
    }

    public String getCoreAuditLogAppMember() {
        return readConfiguration(CORE_AUDIT_LOG_APP_MEMBER);
    }

    public String getCoreAuditLogAppReputationMember() {
        return readConfiguration(CORE_AUDIT_LOG_APP_REPUTATION_MEMBER);
    }

    public String getCoreAuditLogAppleDepDeviceMember() {
        return readConfiguration(CORE_AUDIT_LOG_APPLE_DEP_DEVICE_MEMBER);
    }

    public String getCoreAuditLogAppleDepProfileMember() {
        return readConfiguration(CORE_AUDIT_LOG_APPLE_DEP_PROFILE_MEMBER);
    }

    public String getCoreAuditLogAppleVppUserMember() {
        return readConfiguration(CORE_AUDIT_LOG_APPLE_VPP_USER_MEMBER);
    }

    public String getCoreAuditLogAssignedObjectMember() {
        return readConfiguration(CORE_AUDIT_LOG_ASSIGNED_OBJECT_MEMBER);
    }

    public Long getCoreAuditLogBatchInterval() {
        return readConfiguration(CORE_AUDIT_LOG_BATCH_INTERVAL);
    }

    public Long getCoreAuditLogBatchMaxAmount() {
        return readConfiguration(CORE_AUDIT_LOG_BATCH_MAX_AMOUNT);
    }

    public String getCoreAuditLogChromePolicyMember() {
        return readConfiguration(CORE_AUDIT_LOG_CHROME_POLICY_MEMBER);
    }

    /**
     * Returned as the raw stored string, not split like the list settings; any parsing is left to
     * the caller.
     */
    public String getCoreAuditLogClassList() {
        return readConfiguration(CORE_AUDIT_LOG_CLASS_LIST);
    }

    public Long getCoreAuditLogCleanupInterval() {
        return readConfiguration(CORE_AUDIT_LOG_CLEANUP_INTERVAL);
    }

    public String getCoreAuditLogComplianceCriteriaMember() {
        return readConfiguration(CORE_AUDIT_LOG_COMPLIANCE_CRITERIA_MEMBER);
    }

    public String getCoreAuditLogComplianceCriteriaSetMember() {
        return readConfiguration(CORE_AUDIT_LOG_COMPLIANCE_CRITERIA_SET_MEMBER);
    }

    public String getCoreAuditLogComplianceViolationActionMember() {
        return readConfiguration(CORE_AUDIT_LOG_COMPLIANCE_VIOLATION_ACTION_MEMBER);
    }

    public String getCoreAuditLogCustomerMember() {
        return readConfiguration(CORE_AUDIT_LOG_CUSTOMER_MEMBER);
    }

    public String getCoreAuditLogCustomerPropertyKeys() {
        // Raw stored string as well, with no splitting or trimming here.
        return readConfiguration(CORE_AUDIT_LOG_CUSTOMER_PROPERTY_KEYS);
    }

    public String getCoreAuditLogCustomerPropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_CUSTOMER_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogDeviceGroupMember() {
        return readConfiguration(CORE_AUDIT_LOG_DEVICE_GROUP_MEMBER);
    }

    public String getCoreAuditLogDeviceMember() {
        return readConfiguration(CORE_AUDIT_LOG_DEVICE_MEMBER);
    }

    public String getCoreAuditLogDevicePropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_DEVICE_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogDevicePropertyTypes() {
        return readConfiguration(CORE_AUDIT_LOG_DEVICE_PROPERTY_TYPES);
    }

    public String getCoreAuditLogExternalUserMember() {
        return readConfiguration(CORE_AUDIT_LOG_EXTERNAL_USER_MEMBER);
    }

    public String getCoreAuditLogInternalUserGroupMember() {
        return readConfiguration(CORE_AUDIT_LOG_INTERNAL_USER_GROUP_MEMBER);
    }

    public String getCoreAuditLogInternalUserMember() {
        return readConfiguration(CORE_AUDIT_LOG_INTERNAL_USER_MEMBER);
    }

    public String getCoreAuditLogIosProfileMember() {
        return readConfiguration(CORE_AUDIT_LOG_IOS_PROFILE_MEMBER);
    }

    public String getCoreAuditLogMacOsPolicyMember() {
        return readConfiguration(CORE_AUDIT_LOG_MAC_OS_POLICY_MEMBER);
    }

    public String getCoreAuditLogManagedDocumentMember() {
        return readConfiguration(CORE_AUDIT_LOG_MANAGED_DOCUMENT_MEMBER);
    }

    public String getCoreAuditLogManagedObjectPropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_MANAGED_OBJECT_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogMdmFileMember() {
        return readConfiguration(CORE_AUDIT_LOG_MDM_FILE_MEMBER);
    }

    public String getCoreAuditLogMdmSystemMember() {
        return readConfiguration(CORE_AUDIT_LOG_MDM_SYSTEM_MEMBER);
    }

    public String getCoreAuditLogMdmSystemPropertyKeys() {
        return readConfiguration(CORE_AUDIT_LOG_MDM_SYSTEM_PROPERTY_KEYS);
    }

    public String getCoreAuditLogMdmUserMember() {
        return readConfiguration(CORE_AUDIT_LOG_MDM_USER_MEMBER);
    }

    public String getCoreAuditLogMdmUserPropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_MDM_USER_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogSystemMessageMember() {
        return readConfiguration(CORE_AUDIT_LOG_SYSTEM_MESSAGE_MEMBER);
    }

    public String getCoreAuditLogTaskbundleMember() {
        return readConfiguration(CORE_AUDIT_LOG_TASKBUNDLE_MEMBER);
    }

    public String getCoreAuditLogTaskbundleTaskMember() {
        return readConfiguration(CORE_AUDIT_LOG_TASKBUNDLE_TASK_MEMBER);
    }

    public String getCoreAuditLogTaskbundleTaskPropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_TASKBUNDLE_TASK_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogThirdPartyEnrollmentConfigurationMember() {
        return readConfiguration(CORE_AUDIT_LOG_THIRD_PARTY_ENROLLMENT_CONFIGURATION_MEMBER);
    }

    public String getCoreAuditLogThirdPartyEnrollmentPackageMember() {
        return readConfiguration(CORE_AUDIT_LOG_THIRD_PARTY_ENROLLMENT_PACKAGE_MEMBER);
    }

    public String getCoreAuditLogTransitionMember() {
        return readConfiguration(CORE_AUDIT_LOG_TRANSITION_MEMBER);
    }

    public String getCoreAuditLogUserPropertyMember() {
        return readConfiguration(CORE_AUDIT_LOG_USER_PROPERTY_MEMBER);
    }

    public String getCoreAuditLogWindesktopProfileMember() {
        return readConfiguration(CORE_AUDIT_LOG_WINDESKTOP_PROFILE_MEMBER);
    }

    public String getCoreAuditLogWinphoneProfileMember() {
        return readConfiguration(CORE_AUDIT_LOG_WINPHONE_PROFILE_MEMBER);
    }

    public String getCoreAutoConfiguredDeviceDescription() {
        return readConfiguration(CORE_AUTO_CONFIGURED_DEVICE_DESCRIPTION);
    }

    public String getCoreAutoConfiguredDeviceNamePrefix() {
        return readConfiguration(CORE_AUTO_CONFIGURED_DEVICE_NAME_PREFIX);
    }

    public String getCoreAzureJwksUrl() {
        return readConfiguration(CORE_AZURE_JWKS_URL);
    }

    public String getCoreAzureMtdSignInUrl() {
        return readConfiguration(CORE_AZURE_MTD_SIGN_IN_URL);
    }

    public String getCoreBaiduPushApiKey() {
        return readConfiguration(CORE_BAIDU_PUSH_API_KEY);
    }

    public String getCoreBaiduPushServiceUrl() {
        return readConfiguration(CORE_BAIDU_PUSH_SERVICE_URL);
    }

    /**
     * Narrowed to Integer; the declared default is 10000.
     */
    public Integer getCoreCentralImportMaxObjects() {
        final Long value = readConfiguration(CORE_CENTRAL_IMPORT_MAX_OBJECTS);
        return value != null ? value.intValue() : null;
    }

    public String getCoreCiscoISEApiPath() {
        return readConfiguration(CORE_CISCO_ISE_API_PATH);
    }

    public Integer getCoreCiscoISEQuerySize() {
        final Long value = readConfiguration(CORE_CISCO_ISE_QUERY_SIZE);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreComplianceCheckInterval() {
        return readConfiguration(CORE_COMPLIANCE_CHECK_INTERVAL);
    }

    public Long getCoreCustomerDeletionBatchSize() {
        return readConfiguration(CORE_CUSTOMER_DELETION_BATCH_SIZE);
    }

    public String getCoreDalvavioApnsCsrSigningUrl() {
        return readConfiguration(CORE_DALVAVIO_APNS_CSR_SIGNING_URL);
    }

    public String getCoreDalvavioMessageServiceUrl() {
        return readConfiguration(CORE_DALVAVIO_MESSAGE_SERVICE_URL);
    }

    public String getCoreDatasourceJndiName() {
        return readConfiguration(CORE_DATASOURCE_JNDI_NAME);
    }

    public Long getCoreDeletedDeviceRetentionDays() {
        return readConfiguration(CORE_DELETED_DEVICE_RETENTION_DAYS);
    }

    public Integer getCoreDeviceIsLockedProcessBatchSize() {
        final Long value = readConfiguration(CORE_DEVICE_IS_LOCKED_PROCESS_BATCH_SIZE);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreDeviceIsLockedTimeout() {
        return readConfiguration(CORE_DEVICE_IS_LOCKED_TIMEOUT);
    }

    public Long getCoreDiagnosticLoggerThreshold() {
        return readConfiguration(CORE_DIAGNOSTIC_LOGGER_THRESHOLD);
    }

    public Long getCoreDistributedLockingDeviceTransitionLifespanMillis() {
        return readConfiguration(CORE_DISTRIBUTED_LOCKING_DEVICE_TRANSITION_LIFESPAN_MILLIS);
    }

    public Long getCoreExportedTimeout() {
        return readConfiguration(CORE_EXPORTED_TIMEOUT);
    }

    public String getCoreFCMConnectionUrl() {
        return readConfiguration(CORE_FCM_CONNECTION_URL);
    }

    public String getCoreFCMServerKey() {
        return readConfiguration(CORE_FCM_SERVER_KEY);
    }

    public String getCoreGCMConnectionUrl() {
        return readConfiguration(CORE_GCM_CONNECTION_URL);
    }

    public String getCoreGCMProjectId() {
        return readConfiguration(CORE_GCM_PROJECT_ID);
    }

    public String getCoreGCMServerKey() {
        return readConfiguration(CORE_GCM_SERVER_KEY);
    }

    /**
     * Narrowed to Integer; the declared default is 30, and the value is returned as stored with no
     * unit conversion.
     */
    public Integer getCoreHttpConnectTimeout() {
        final Long value = readConfiguration(CORE_HTTP_CONNECT_TIMEOUT);
        return value != null ? value.intValue() : null;
    }

    /**
     * May return null; getCoreHttpProxy compares it with Boolean.TRUE, so null means inactive
     * there, but a caller that unboxes it directly gets NullPointerException.
     */
    public Boolean getCoreHttpProxyActive() {
        return readConfiguration(CORE_HTTP_PROXY_ACTIVE);
    }

    public String getCoreHttpProxyHost() {
        return readConfiguration(CORE_HTTP_PROXY_HOST);
    }

    /**
     * Narrowed to Integer for getCoreHttpProxy, which unboxes it into InetSocketAddress.
     */
    public Integer getCoreHttpProxyPort() {
        final Long value = readConfiguration(CORE_HTTP_PROXY_PORT);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreHttpReadTimeout() {
        final Long value = readConfiguration(CORE_HTTP_READ_TIMEOUT);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreIosMdmDeviceInfoUpdateInterval() {
        return readConfiguration(CORE_IOS_MDM_DEVICE_INFO_UPDATE_INTERVAL);
    }

    public String getCoreItunesAppSearchUrl() {
        return readConfiguration(CORE_ITUNES_APP_SEARCH_URL);
    }

    public String getCoreItunesStoreLookupUrl() {
        return readConfiguration(CORE_ITUNES_STORE_LOOKUP_URL);
    }

    public String getCoreKnoxMobileEnrollmentClientApk() {
        return readConfiguration(CORE_KNOX_MOBILE_ENROLLMENT_CLIENT_APK);
    }

    public String getCoreLicenseToken() {
        return readConfiguration(CORE_LICENSE_TOKEN);
    }

    public String getCoreLogArchiverArchiveDir() {
        return readConfiguration(CORE_LOG_ARCHIVER_ARCHIVE_DIR);
    }

    public Boolean getCoreLogArchiverEnabled() {
        return readConfiguration(CORE_LOG_ARCHIVER_ENABLED);
    }

    public Long getCoreMacOsMdmAgentInfoUpdateInterval() {
        return readConfiguration(CORE_MAC_OS_MDM_AGENT_INFO_UPDATE_INTERVAL);
    }

    public Long getCoreMacOsMdmDeviceInfoUpdateInterval() {
        return readConfiguration(CORE_MAC_OS_MDM_DEVICE_INFO_UPDATE_INTERVAL);
    }

    public Long getCoreMacosMaxAgeForPkgDownload() {
        return readConfiguration(CORE_MACOS_MAX_AGE_FOR_PKG_DOWNLOAD);
    }

    /**
     * Hours and minutes, declared defaults 2 and 0, are returned as stored; this class checks no
     * range, so values such as 25 hours or 75 minutes pass through unchanged.
     */
    public Integer getCoreMaintenanceTimeHours() {
        final Long value = readConfiguration(CORE_MAINTENANCE_TIME_HOURS);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreMaintenanceTimeMinutes() {
        final Long value = readConfiguration(CORE_MAINTENANCE_TIME_MINUTES);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreManagedButUninstalledTimeout() {
        return readConfiguration(CORE_MANAGED_BUT_UNINSTALLED_TIMEOUT);
    }

    public Integer getCoreMaxActiveTransitionCount() {
        final Long value = readConfiguration(CORE_MAX_ACTIVE_TRANSITION_COUNT);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreMaxAmountMigrationAppBinary() {
        return readConfiguration(CORE_MAX_AMOUNT_MIGRATION_APP_BINARY);
    }

    public Long getCoreMaxAmountMigrationDocuments() {
        return readConfiguration(CORE_MAX_AMOUNT_MIGRATION_DOCUMENTS);
    }

    public Long getCoreMaxFilesizeApk() {
        return readConfiguration(CORE_MAX_FILESIZE_APK);
    }

    public Long getCoreMaxFilesizeBinary() {
        return readConfiguration(CORE_MAX_FILESIZE_BINARY);
    }

    public Long getCoreMaxFilesizeDocument() {
        return readConfiguration(CORE_MAX_FILESIZE_DOCUMENT);
    }

    public Long getCoreMaxFilesizeImport() {
        return readConfiguration(CORE_MAX_FILESIZE_IMPORT);
    }

    public Long getCoreMaxFilesizeIpa() {
        return readConfiguration(CORE_MAX_FILESIZE_IPA);
    }

    public Long getCoreMaxFilesizeMigrationAppBinary() {
        return readConfiguration(CORE_MAX_FILESIZE_MIGRATION_APP_BINARY);
    }

    public Long getCoreMaxFilesizeMigrationDocBinary() {
        return readConfiguration(CORE_MAX_FILESIZE_MIGRATION_DOC_BINARY);
    }

    public Long getCoreMaxFilesizePkg() {
        return readConfiguration(CORE_MAX_FILESIZE_PKG);
    }

    public Integer getCoreMaxNotifyRetries() {
        final Long value = readConfiguration(CORE_MAX_NOTIFY_RETRIES);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreMaxSizeMigrationBusinessData() {
        return readConfiguration(CORE_MAX_SIZE_MIGRATION_BUSINESS_DATA);
    }

    public Long getCoreMaxSizeMigrationDeviceData() {
        return readConfiguration(CORE_MAX_SIZE_MIGRATION_DEVICE_DATA);
    }

    public Integer getCoreMaxWaitForExportedRetries() {
        final Long value = readConfiguration(CORE_MAX_WAIT_FOR_EXPORTED_RETRIES);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreMdmFileCleanerBatchSize() {
        final Long value = readConfiguration(CORE_MDM_FILE_CLEANER_BATCH_SIZE);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreMessagingDiscardMessageGapHours() {
        return readConfiguration(CORE_MESSAGING_DISCARD_MESSAGE_GAP_HOURS);
    }

    public String getCoreMessagingKeyStore() {
        return readConfiguration(CORE_MESSAGING_KEY_STORE);
    }

    public Long getCoreMigrationFileSegmentThreshold() {
        return readConfiguration(CORE_MIGRATION_FILE_SEGMENT_THRESHOLD);
    }

    public String getCoreMigrationKeyStore() {
        return readConfiguration(CORE_MIGRATION_KEY_STORE);
    }

    public Long getCoreMinApnsTriggerAttemptGap() {
        return readConfiguration(CORE_MIN_APNS_TRIGGER_ATTEMPT_GAP);
    }

    public Long getCoreMinAppTriggerAttemptGap() {
        return readConfiguration(CORE_MIN_APP_TRIGGER_ATTEMPT_GAP);
    }

    public Long getCoreMinSmSecAppTriggerAttemptGap() {
        return readConfiguration(CORE_MIN_SM_SEC_APP_TRIGGER_ATTEMPT_GAP);
    }

    public Integer getCoreModelMapperPartitionSize() {
        final Long value = readConfiguration(CORE_MODEL_MAPPER_PARTITION_SIZE);
        return value != null ? value.intValue() : null;
    }

    public String getCoreModelMapperServiceUrl() {
        return readConfiguration(CORE_MODEL_MAPPER_SERVICE_URL);
    }

    public String getCoreMpnsUrl() {
        return readConfiguration(CORE_MPNS_URL);
    }

    public Integer getCoreMsAzureCertKeySize() {
        final Long value = readConfiguration(CORE_MS_AZURE_CERT_KEY_SIZE);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreMsAzureCertValidityDays() {
        final Long value = readConfiguration(CORE_MS_AZURE_CERT_VALIDITY_DAYS);
        return value != null ? value.intValue() : null;
    }

    public String getCoreMsAzureUrlAdminConsent() {
        return readConfiguration(CORE_MS_AZURE_URL_ADMIN_CONSENT);
    }

    public String getCoreMsAzureUrlAuthorization() {
        return readConfiguration(CORE_MS_AZURE_URL_AUTHORIZATION);
    }

    public String getCoreMsAzureUrlGraph() {
        return readConfiguration(CORE_MS_AZURE_URL_GRAPH);
    }

    public String getCoreMsAzureUrlToken() {
        return readConfiguration(CORE_MS_AZURE_URL_TOKEN);
    }

    public Long getCoreNotifiedTimeout() {
        return readConfiguration(CORE_NOTIFIED_TIMEOUT);
    }

    public Long getCoreNotifyRetryDelay() {
        return readConfiguration(CORE_NOTIFY_RETRY_DELAY);
    }

    public Integer getCorePkiCACertValidityDays() {
        final Long value = readConfiguration(CORE_PKI_CA_CERT_VALIDITY_DAYS);
        return value != null ? value.intValue() : null;
    }

    public Long getCoreQuery0RebalanceThreshold() {
        return readConfiguration(CORE_QUERY0_REBALANCE_THRESHOLD);
    }

    public Long getCoreQueryInterval0() {
        return readConfiguration(CORE_QUERY_INTERVAL0);
    }

    public Long getCoreQueryInterval107() {
        return readConfiguration(CORE_QUERY_INTERVAL107);
    }

    public Long getCoreQueryInterval11() {
        return readConfiguration(CORE_QUERY_INTERVAL11);
    }

    public Long getCoreQueryInterval13() {
        return readConfiguration(CORE_QUERY_INTERVAL13);
    }

    public Long getCoreQueryInterval6() {
        return readConfiguration(CORE_QUERY_INTERVAL6);
    }

    public Long getCoreQueryInterval7() {
        return readConfiguration(CORE_QUERY_INTERVAL7);
    }

    public Long getCoreQueryInterval8() {
        return readConfiguration(CORE_QUERY_INTERVAL8);
    }

    public Integer getCoreQueryPartitionSize0() {
        final Long value = readConfiguration(CORE_QUERY_PARTITION_SIZE0);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreQueryThreadsPerCpu0() {
        final Long value = readConfiguration(CORE_QUERY_THREADS_PER_CPU0);
        return value != null ? value.intValue() : null;
    }

    public Boolean getCoreReCaptchaDisabled() {
        return readConfiguration(CORE_RE_CAPTCHA_DISABLED);
    }

    public String getCoreReCaptchaSecretKey() {
        return readConfiguration(CORE_RE_CAPTCHA_SECRET_KEY);
    }

    public String getCoreReCaptchaSiteKey() {
        return readConfiguration(CORE_RE_CAPTCHA_SITE_KEY);
    }

    public Long getCoreResultReceivedTimeout() {
        return readConfiguration(CORE_RESULT_RECEIVED_TIMEOUT);
    }

    public Long getCoreRetryDelayedInterval() {
        return readConfiguration(CORE_RETRY_DELAYED_INTERVAL);
    }

    public Boolean getCoreSMCaaS() {
        return readConfiguration(CORE_SMCAAS);
    }

    public String getCoreSamsungKpeBackwardsCompatibleKey() {
        return readConfiguration(CORE_SAMSUNG_KPE_BACKWARDS_COMPATIBLE_KEY);
    }

    public String getCoreSamsungKpeStandardKey() {
        return readConfiguration(CORE_SAMSUNG_KPE_STANDARD_KEY);
    }

    public String getCoreSamsungSafeVendorKey() {
        return readConfiguration(CORE_SAMSUNG_SAFE_VENDOR_KEY);
    }

    public Integer getCoreScepClientCertValidityDays() {
        final Long value = readConfiguration(CORE_SCEP_CLIENT_CERT_VALIDITY_DAYS);
        return value != null ? value.intValue() : null;
    }

    public String getCoreServerFqdn() {
        return readConfiguration(CORE_SERVER_FQDN);
    }

    public String getCoreServerSSLCertificateHashes() {
        return readConfiguration(CORE_SERVER_SSL_CERTIFICATE_HASHES);
    }

    public Long getCoreSmSecAppSilentTriggerAttemptGap() {
        return readConfiguration(CORE_SM_SEC_APP_SILENT_TRIGGER_ATTEMPT_GAP);
    }

    public String getCoreSmSecApplePushServerUrl() {
        return readConfiguration(CORE_SM_SEC_APPLE_PUSH_SERVER_URL);
    }

    public String getCoreSmcModuleEvalServerUrl() {
        return readConfiguration(CORE_SMC_MODULE_EVAL_SERVER_URL);
    }

    public String getCoreSmcModuleFullServerUrl() {
        return readConfiguration(CORE_SMC_MODULE_FULL_SERVER_URL);
    }

    public String getCoreSmcModuleLicenseServerUrl() {
        return readConfiguration(CORE_SMC_MODULE_LICENSE_SERVER_URL);
    }

    public Boolean getCoreSmtpErrorMailsActive() {
        return readConfiguration(CORE_SMTP_ERROR_MAILS_ACTIVE);
    }

    public String getCoreSmtpHost() {
        return readConfiguration(CORE_SMTP_HOST);
    }

    public String getCoreSmtpOriginator() {
        return readConfiguration(CORE_SMTP_ORIGINATOR);
    }

    public String getCoreSmtpPersonalName() {
        return readConfiguration(CORE_SMTP_PERSONAL_NAME);
    }

    public Integer getCoreSmtpPort() {
        final Long value = readConfiguration(CORE_SMTP_PORT);
        return value != null ? value.intValue() : null;
    }

    public String getCoreSmtpUsername() {
        return readConfiguration(CORE_SMTP_USERNAME);
    }

    public String getCoreSseLicense() {
        return readConfiguration(CORE_SSE_LICENSE);
    }

    public Long getCoreSystemMessageLastUpdateTimestamp() {
        return readConfiguration(CORE_SYSTEM_MESSAGE_LAST_UPDATE_TIMESTAMP);
    }

    public String getCoreTeamViewerAccessTokenEndpoint() {
        return readConfiguration(CORE_TEAM_VIEWER_ACCESS_TOKEN_ENDPOINT);
    }

    public String getCoreTeamViewerAuthorizationEndpoint() {
        return readConfiguration(CORE_TEAM_VIEWER_AUTHORIZATION_ENDPOINT);
    }

    public String getCoreTeamViewerDalvavioScriptToken() {
        return readConfiguration(CORE_TEAM_VIEWER_DALVAVIO_SCRIPT_TOKEN);
    }

    public String getCoreTeamViewerRegisterUserEndpoint() {
        return readConfiguration(CORE_TEAM_VIEWER_REGISTER_USER_ENDPOINT);
    }

    public String getCoreTeamViewerRegistrationPage() {
        return readConfiguration(CORE_TEAM_VIEWER_REGISTRATION_PAGE);
    }

    public String getCoreTeamViewerRevokeAccessTokenEndpoint() {
        return readConfiguration(CORE_TEAM_VIEWER_REVOKE_ACCESS_TOKEN_ENDPOINT);
    }

    public String getCoreTeamViewerSessionEndpoint() {
        return readConfiguration(CORE_TEAM_VIEWER_SESSION_ENDPOINT);
    }

    public String getCoreUniqueId() {
        return readConfiguration(CORE_UNIQUE_ID);
    }

    public Long getCoreUsageReportIntervalHours() {
        return readConfiguration(CORE_USAGE_REPORT_INTERVAL_HOURS);
    }

    public Long getCoreUsageReportLastCall() {
        return readConfiguration(CORE_USAGE_REPORT_LAST_CALL);
    }

    public String getCoreUsageReportUrl() {
        return readConfiguration(CORE_USAGE_REPORT_URL);
    }

    public Long getCoreWaitForExportedRetryDelay() {
        return readConfiguration(CORE_WAIT_FOR_EXPORTED_RETRY_DELAY);
    }

    public Long getCoreWaitsForExecutionTimeout() {
        return readConfiguration(CORE_WAITS_FOR_EXECUTION_TIMEOUT);
    }

    public Long getCoreWaitsForUserInteractionTimeout() {
        return readConfiguration(CORE_WAITS_FOR_USER_INTERACTION_TIMEOUT);
    }

    public String getCoreWebsiteCaCertificate() {
        return readConfiguration(CORE_WEBSITE_CA_CERTIFICATE);
    }

    public Integer getCoreWinPhoneCertRenewalPeriod() {
        final Long value = readConfiguration(CORE_WIN_PHONE_CERT_RENEWAL_PERIOD);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreWinPhoneCertValidity() {
        final Long value = readConfiguration(CORE_WIN_PHONE_CERT_VALIDITY);
        return value != null ? value.intValue() : null;
    }

    public Integer getCoreWinPhoneDalvavioEnrollmentTokenCacheTimeout() {
        final Long value = readConfiguration(CORE_WIN_PHONE_DALVAVIO_ENROLLMENT_TOKEN_CACHE_TIMEOUT);
        return value != null ? value.intValue() : null;
    }

    public String getCoreWinPhoneDalvavioEnrollmentTokenUrl() {
        return readConfiguration(CORE_WIN_PHONE_DALVAVIO_ENROLLMENT_TOKEN_URL);
    }

    public String getCoreWinPhonePushClientSecret() {
        return readConfiguration(CORE_WIN_PHONE_PUSH_CLIENT_SECRET);
    }

    public String getCoreWinPhonePushPFN() {
        return readConfiguration(CORE_WIN_PHONE_PUSH_PFN);
    }

    public String getCoreWinPhonePushSID() {
        return readConfiguration(CORE_WIN_PHONE_PUSH_SID);
    }

    public String getCoreWinPhoneServiceName() {
        return readConfiguration(CORE_WIN_PHONE_SERVICE_NAME);
    }

    public String getCoreWnsAuthenticationUrl() {
        return readConfiguration(CORE_WNS_AUTHENTICATION_URL);
    }

    public String getCoreWnsPushServiceUrl() {
        return readConfiguration(CORE_WNS_PUSH_SERVICE_URL);
    }

    public String getCustomSmcAppTitle() {
        return readConfiguration(CUSTOM_SMC_APP_TITLE);
    }

    public String getEasActiveSyncUsernameProperty() {
        return readConfiguration(EAS_ACTIVE_SYNC_USERNAME_PROPERTY);
    }

    public Boolean getEasEwsEnabled() {
        return readConfiguration(EAS_EWS_ENABLED);
    }

    public String getEasEwsUri() {
        return readConfiguration(EAS_EWS_URI);
    }

    public Integer getEasExchangeConnectTimeout() {
        final Long value = readConfiguration(EAS_EXCHANGE_CONNECT_TIMEOUT);
        return value != null ? value.intValue() : null;
    }

    /**
     * Narrowed to Integer; the declared default 600000 lies well within int range, so narrowing
     * keeps it unchanged.
     */
    public Integer getEasExchangeHttpListenerReadTimeout() {
        final Long value = readConfiguration(EAS_EXCHANGE_HTTP_LISTENER_READ_TIMEOUT);
        return value != null ? value.intValue() : null;
    }

    public String getEasExchangeUrl() {
        return readConfiguration(EAS_EXCHANGE_URL);
    }

    public Long getEasPermissionAllowedCacheTimeout() {
        return readConfiguration(EAS_PERMISSION_ALLOWED_CACHE_TIMEOUT);
    }

    public Long getEasPermissionDeniedCacheTimeout() {
        return readConfiguration(EAS_PERMISSION_DENIED_CACHE_TIMEOUT);
    }

    public Long getEasReapMaxCacheListTime() {
        return readConfiguration(EAS_REAP_MAX_CACHE_LIST_TIME);
    }

    public Long getEasReapMaxResolveCacheTime() {
        return readConfiguration(EAS_REAP_MAX_RESOLVE_CACHE_TIME);
    }

    public Long getEasReapRefreshListInterval() {
        return readConfiguration(EAS_REAP_REFRESH_LIST_INTERVAL);
    }

    public Long getEasReapResolveCacheTime() {
        return readConfiguration(EAS_REAP_RESOLVE_CACHE_TIME);
    }

    /**
     * HTTP-style status codes narrowed to Integer; the declared defaults are 403 here and 500
     * below.
     */
    public Integer getEasResponseCodeAccessDenied() {
        final Long value = readConfiguration(EAS_RESPONSE_CODE_ACCESS_DENIED);
        return value != null ? value.intValue() : null;
    }

    public Integer getEasResponseCodeInternalError() {
        final Long value = readConfiguration(EAS_RESPONSE_CODE_INTERNAL_ERROR);
        return value != null ? value.intValue() : null;
    }

    public Boolean getEasVerificationEnabled() {
        return readConfiguration(EAS_VERIFICATION_ENABLED);
    }

    public String getEmailExceptionsLocale() {
        return readConfiguration(EMAIL_EXCEPTIONS_LOCALE);
    }

    public Long getErrorMailerHighThreshold() {
        return readConfiguration(ERROR_MAILER_HIGH_THRESHOLD);
    }

    public Long getErrorMailerListResetInterval() {
        return readConfiguration(ERROR_MAILER_LIST_RESET_INTERVAL);
    }

    public Long getErrorMailerListSize() {
        return readConfiguration(ERROR_MAILER_LIST_SIZE);
    }

    public Long getErrorMailerLowThreshold() {
        return readConfiguration(ERROR_MAILER_LOW_THRESHOLD);
    }

    public Long getErrorMailerMediumThreshold() {
        return readConfiguration(ERROR_MAILER_MEDIUM_THRESHOLD);
    }

    public Long getEventHistoryThreshold() {
        return readConfiguration(EVENT_HISTORY_THRESHOLD);
    }

    public String getGuiAboutDocumentationLink() {
        return readConfiguration(GUI_ABOUT_DOCUMENTATION_LINK);
    }

    public String getGuiAboutKnowledgeBase() {
        return readConfiguration(GUI_ABOUT_KNOWLEDGE_BASE);
    }

    public String getGuiAboutTwitterLink() {
        return readConfiguration(GUI_ABOUT_TWITTER_LINK);
    }

    public String getGuiAboutUserVoice() {
        return readConfiguration(GUI_ABOUT_USER_VOICE);
    }

    /**
     * Returned as one raw string, not split like the list settings above; parsing is left to the
     * caller.
     */
    public String getGuiAccessIpWhitelist() {
        return readConfiguration(GUI_ACCESS_IP_WHITELIST);
    }

    public String getGuiDevicePropertyKeysShowStatusOnly() {
        return readConfiguration(GUI_DEVICE_PROPERTY_KEYS_SHOW_STATUS_ONLY);
    }

    public String getGuiDevicePropertyTemplate() {
        return readConfiguration(GUI_DEVICE_PROPERTY_TEMPLATE);
    }

    public String getGuiHelpLinkCloud() {
        return readConfiguration(GUI_HELP_LINK_CLOUD);
    }

    public String getGuiHelpLinkCloudSMSec() {
        return readConfiguration(GUI_HELP_LINK_CLOUD_SM_SEC);
    }

    public String getGuiHelpLinkOnPrem() {
        return readConfiguration(GUI_HELP_LINK_ON_PREM);
    }

    public String getGuiHelpLinkOnPremSMSec() {
        return readConfiguration(GUI_HELP_LINK_ON_PREM_SM_SEC);
    }

    public String getGuiHelpLinkPdfCloud() {
        return readConfiguration(GUI_HELP_LINK_PDF_CLOUD);
    }

    public String getGuiHelpLinkPdfOnPrem() {
        return readConfiguration(GUI_HELP_LINK_PDF_ON_PREM);
    }

    public String getGuiLoginPreselectedCustomer() {
        return readConfiguration(GUI_LOGIN_PRESELECTED_CUSTOMER);
    }

    public Long getGuiSessionTimeout() {
        return readConfiguration(GUI_SESSION_TIMEOUT);
    }

    public String getGuiTimezoneForDisplay() {
        return readConfiguration(GUI_TIMEZONE_FOR_DISPLAY);
    }

    public String getGuiWebserviceDocsLink() {
        return readConfiguration(GUI_WEBSERVICE_DOCS_LINK);
    }

    public String getIosClientNativeUrl() {
        return readConfiguration(IOS_CLIENT_NATIVE_URL);
    }

    public String getIosClientSmSecUrl() {
        return readConfiguration(IOS_CLIENT_SM_SEC_URL);
    }

    public String getIosClientUrl() {
        return readConfiguration(IOS_CLIENT_URL);
    }

    public String getIosSmcId() {
        return readConfiguration(IOS_SMC_ID);
    }

    public String getIosSmsecDescription() {
        return readConfiguration(IOS_SMSEC_DESCRIPTION);
    }

    public String getIosSmsecId() {
        return readConfiguration(IOS_SMSEC_ID);
    }

    public String getIosSmsecTitle() {
        return readConfiguration(IOS_SMSEC_TITLE);
    }

    public String getIosSmsecUrl() {
        return readConfiguration(IOS_SMSEC_URL);
    }

    public String getIosSseDesciption() {
        return readConfiguration(IOS_SSE_DESCIPTION);
    }

    public String getIosSseId() {
        return readConfiguration(IOS_SSE_ID);
    }

    public String getIosSseTitle() {
        return readConfiguration(IOS_SSE_TITLE);
    }

    public String getIosSseUrl() {
        return readConfiguration(IOS_SSE_URL);
    }

    public String getIosSswDescription() {
        return readConfiguration(IOS_SSW_DESCRIPTION);
    }

    public String getIosSswId() {
        return readConfiguration(IOS_SSW_ID);
    }

    public String getIosSswTitle() {
        return readConfiguration(IOS_SSW_TITLE);
    }

    public String getIosSswUrl() {
        return readConfiguration(IOS_SSW_URL);
    }

    public Long getMaxCustomerForExtendedLogDownload() {
        return readConfiguration(MAX_CUSTOMER_FOR_EXTENDED_LOG_DOWNLOAD);
    }

    public String getMigrationJwks() {
        return readConfiguration(MIGRATION_JWKS);
    }

    public String getMigrationRolloutUrl() {
        return readConfiguration(MIGRATION_ROLLOUT_URL);
    }

    public Boolean getNacMtaConfigured() {
        return readConfiguration(NAC_MTA_CONFIGURED);
    }

    public Long getNacRefreshListInterval() {
        return readConfiguration(NAC_REFRESH_LIST_INTERVAL);
    }

    public String getPasswordResetServletUrl() {
        return readConfiguration(PASSWORD_RESET_SERVLET_URL);
    }

    public String getPasswordResetServletUrlForSsp() {
        return readConfiguration(PASSWORD_RESET_SERVLET_URL_FOR_SSP);
    }

    public Long getRsAuthTokenValidity() {
        return readConfiguration(RS_AUTH_TOKEN_VALIDITY);
    }

    public Integer getSmSecAppDeviceTriggerMaxDevicesPerIteration() {
        final Long value = readConfiguration(SM_SEC_APP_DEVICE_TRIGGER_MAX_DEVICES_PER_ITERATION);
        return value != null ? value.intValue() : null;
    }

    public String getSspAccessIpWhitelist() {
        return readConfiguration(SSP_ACCESS_IP_WHITELIST);
    }

    public String getSspDefaultCustomer() {
        return readConfiguration(SSP_DEFAULT_CUSTOMER);
    }

    public String getSspDesktopHelpLink() {
        return readConfiguration(SSP_DESKTOP_HELP_LINK);
    }

    public Long getSspDeviceListPollInterval() {
        return readConfiguration(SSP_DEVICE_LIST_POLL_INTERVAL);
    }

    public Boolean getSspLinkToAdminPortalOnLoginPage() {
        return readConfiguration(SSP_LINK_TO_ADMIN_PORTAL_ON_LOGIN_PAGE);
    }

    public Boolean getSspPasswordResetOnLoginPage() {
        return readConfiguration(SSP_PASSWORD_RESET_ON_LOGIN_PAGE);
    }

    public String getSspPreselectedCustomer() {
        return readConfiguration(SSP_PRESELECTED_CUSTOMER);
    }

    public Long getSspSessionTimeout() {
        return readConfiguration(SSP_SESSION_TIMEOUT);
    }

    public String getUniversalWindowsSmcAppUrl() {
        return readConfiguration(UNIVERSAL_WINDOWS_SMC_APP_URL);
    }

    public String getWinPhoneClientUrl() {
        return readConfiguration(WIN_PHONE_CLIENT_URL);
    }

    /**
     * Despite the is prefix this returns a boxed Boolean; where readConfiguration yields null, a
     * caller that unboxes it gets NullPointerException. The same holds for the remaining is
     * getters.
     */
    public Boolean isAllowAllEasTrafficForCentralMigration() {
        return readConfiguration(ALLOW_ALL_EAS_TRAFFIC_FOR_CENTRAL_MIGRATION);
    }

    public Boolean isAuditLogEnabled() {
        return readConfiguration(AUDIT_LOG_ENABLED);
    }

    public Boolean isCustomSmcAppTitleActivated() {
        return readConfiguration(CUSTOM_SMC_APP_TITLE_ACTIVATED);
    }

    public Boolean isEasActiveSyncIdResolverEnabled() {
        return readConfiguration(EAS_ACTIVE_SYNC_ID_RESOLVER_ENABLED);
    }

    /**
     * Last boxed Boolean getter; null, where readConfiguration yields it, reaches the caller
     * unchanged.
     */
    public Boolean isGuiSomeSettingsModifiableByMtaOnly() {
        return readConfiguration(GUI_SOME_SETTINGS_MODIFIABLE_BY_MTA_ONLY);
    }
}

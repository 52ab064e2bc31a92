/*
 * Migrates one customer's business data from this server to a remote central system in two phases.
 * copyObjectsFromSuperAdmin first turns objects owned by the MTA customer but assigned to the
 * migrating customer into customer-owned copies. It re-encrypts their secrets from the MTA key to
 * the customer key and rewrites every stored reference through maps from old ids to new entities.
 * startMigration then locks the customer, records a CentralExport progress row, runs precondition
 * checks, builds a CentralExportJSON with decrypted secrets and sends it; any object still owned
 * by the MTA customer aborts that build, so the copy phase must succeed first.
 * pollDataMigrationState, the confirm methods and finishMigration then follow the remote transfer,
 * store central device group ids and remove the lock.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportCustomerUnlockJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultV2JSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.appgroup.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportApprovedAfwAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportChromePolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedDocumentJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportTaskbundleTaskJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportWindesktopProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CenralExportDepProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAndroidJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAppleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsChromeOsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsGeneralJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsMicrosoftJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsDalvavioJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.user.CentralExportUserJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectHandlerBean;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

/**
 * Class-level NOT_SUPPORTED applies to each public business method that declares no attribute of
 * its own. When the package-private helpers are called from inside this bean they run in the
 * caller's transaction, because self-invocation does not pass through the container and its
 * interceptors.
 */
@Stateless
@Interceptors(value = {DebugMethodCallInterceptor.class})
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class CentralExportService {

    private final static Logger LOGGER = Logger.getLogger(CentralExportService.class);

    // Length of the random password that setKeystore generates for each re-packaged keystore;
    // every call draws a fresh one.
    private static final int NEW_PASSWORD_LENGTH = 8;

    // Platforms whose app groups, apps and task bundles are copied from the super admin and listed
    // by buildExport; objects on any other platform are skipped in those loops. Profiles are not
    // filtered by this list, since each profile type has its own DAO.
    public static final List<OsPlatform> SUPPORTED_PLATFORMS = Arrays.asList(
            OsPlatform.android, OsPlatform.chrome, OsPlatform.ios, OsPlatform.macos, OsPlatform.windowsdesktop);

    // Profile entity classes listed in the same order as SUPPORTED_PLATFORMS, so the entry at each
    // index belongs to the platform at that index.
    public static final List<Class<?>> SUPPORTED_PLATFORM_CLASSES = Arrays.asList(
            AndroidProfile.class,
            ChromePolicy.class,
            IosProfile.class,
            MacOsPolicy.class,
            WindowsDesktopProfile.class);

    // Used directly for flushing in startMigration and for persisting device properties without
    // loading the devices first.
    @PersistenceContext
    protected EntityManager em;

    // Carries the export payload to the central system, polls it for the transfer state and sends
    // the final unlock message.
    @Inject
    private CentralExportHttpClient centralClient;

    // Derives the per-customer keys used to decrypt and re-encrypt stored secrets and supplies the
    // server addresses written into the Android enterprise binding data.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // Reads and writes the CentralExport progress row; its OwnTx methods commit independently of
    // the caller's transaction.
    @Inject
    private CentralExportDAO centralExportDAO;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    @Inject
    private ChromePolicyDAO chromePolicyDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private ManagedDocumentDAO managedDocumentDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    @Inject
    private UserDAO userDAO;

    @Inject
    private ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    @Resource
    private SessionContext sessionContext;

    @Inject
    private AppleDepProfileDAO appleDepProfileDAO;

    @Inject
    private AppleDepDeviceDAO appleDepDeviceDAO;

    @Inject
    private ApprovedAfwAppDAO approvedAfwAppDAO;

    // Records a revision for each super-admin original after this customer is removed from its
    // assignments.
    @Inject
    private ManagedObjectHandlerBean managedObjectHandlerBean;

    // Holds the per-device mapping rows whose central device ids are sent in the unlock message by
    // finishMigration.
    @Inject
    private CentralExportDeviceMappingDAO deviceMappingDAO;

    @Inject
    protected AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDao;

    // Runs asynchronously in a new transaction with a one-hour timeout, so the long export is not
    // bound to the caller's thread or transaction. Order matters: the lock and the progress row
    // come first so a failing check can still be recorded as FAILED, and the key is derived only
    // once every check has passed.
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(value = 1, unit = TimeUnit.HOURS)
    public void startMigration(Long customerId) throws Exception {

        Customer customer = customerDAO.getById(customerId);
        // Starts as an empty array so the finally block always has a non-null array to clear, even
        // when a check throws before a key is derived.
        byte[] customerKey = new byte[0];
        // Stays null when the failure happens before the progress row exists; the catch block then
        // skips the state update.
        CentralExport exportEntity = null;

        try {

            // Sets the lock property on the managed customer; finishMigration deletes the same
            // property when the migration completes.
            lockForMigration(customer);

            // The row is written through persistOrMergeOwnTx, so its TRANSFERING_DATA state is
            // committed on its own and stays visible even if this method's transaction does not
            // commit.
            exportEntity = createExportStarted(customer);

            // With Android enterprise configured, both the last approved-app sync and the last
            // Play Store update must lie far enough in the past; the thresholds live in AFWUtils.
            // If either check fails, the migration aborts and has to be retried later.
            if (CustomerUtils.isAfwConfigured(customer)) {
                if (!AFWUtils.isLastApprovedAppSyncLongEnoughAgo(customer) || !AFWUtils.isLastUpdatePlayStoreLongEnoughAgo(customer)) {
                    throw new IllegalStateException("Afw is configured and sync is not long enough ago. Retry later.");
                }
            }

            // A non-null, non-empty settings list blocks the migration; an empty or null list lets
            // it continue.
            List<AndroidAutoEnrollmentSettings> androidAutoEnrollmentSettings = androidAutoEnrollmentSettingsDao.listByCustomer(customer);
            if (CollectionUtils.isNotEmpty(androidAutoEnrollmentSettings)) {
                throw new IllegalStateException("Autoenrollment is active. Disable before migration.");
            }

            // A non-empty Azure keystore property counts as an active Azure connection and blocks
            // the migration.
            if (StringUtils.isNotEmpty(customer.getPropertyValue("microsoft.azure.keystore"))) {
                throw new IllegalStateException("Microsoft Azure is active. Disable before migration.");
            }

            if (CollectionUtils.isNotEmpty(thirdPartyEnrollmentConfigurationDAO.list(customerId))) {
                throw new IllegalStateException("Third party enrollment is active. Disable before migration.");
            }

            // The DAO lists users of this customer that share an email address; a single duplicate
            // is enough to abort.
            if (CollectionUtils.isNotEmpty(userDAO.listDuplicatedEmailsByCustomer(customerId))) {
                throw new IllegalStateException("Detected users with duplicated email address");
            }

            // Counts managed Android devices that lack the "migration.capable" property; one such
            // device aborts the migration.
            if (deviceDAO.countManagedDevicesByCustomerIdAndPlatformAndNotPropertyKeyExists(customerId,
                    "migration.capable", OsPlatform.android) > 0L) {
                throw new IllegalStateException("Detected android devices unable to migrate. Update SMC app for these devices.");
            }

            // The readiness rules for iOS devices are in the DAO query; any count above zero
            // aborts.
            if (deviceDAO.countIosDevicesNotReadyForMigration(customerId) > 0L) {
                throw new IllegalStateException("Detected ios devices unable to migrate. Update SMC app for these devices.");
            }

            if (deviceDAO.countIosContainerEnrolledDevicesNotReadyForMigration(customerId) > 0L) {
                throw new IllegalStateException("Detected ios container managed devices unable to migrate. Update SMC app for these devices.");
            }

            // Only managed iOS devices are loaded for the version check below.
            List<Device> iOsDevices = deviceDAO.listDevicesByCustomerAndPlatformAndManagedState(customerId, OsPlatform.ios, ManagedState.managed);

            // Each device must report an OS version of at least 9.3; a device reporting 9.2, for
            // example, makes anyMatch true and aborts the migration.
            if (iOsDevices.stream().anyMatch(device -> !DeviceUtils.isOsVersionHigherOrEqualGiven(device, "9.3"))) {
                throw new IllegalStateException("Detected too low os version for iOS device");
            }

            // The count comes back as a boxed number, which is unboxed before the comparison; any
            // Windows phone device found by the DAO aborts the migration.
            if (deviceDAO.countDevicesByPlatform(customerId, OsPlatform.windowsphone).longValue() > 0L) {
                throw new IllegalStateException("Detected winphone device");
            }

            // Derived only after all checks pass; the finally block clears it whatever the
            // outcome.
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            // Besides returning the payload, buildExport writes migration flag properties onto the
            // exported entities inside this transaction.
            CentralExportJSON centralExportJSON = buildExport(customer, exportEntity, customerKey);
            centralClient.sendBusinessDataToCentral(customer, centralExportJSON);

            // Test switch: when the customer property parses as true, a
            // ConcurrentModificationException is thrown after the data was already sent, which
            // runs the failure path below.
            if (BooleanParser.isValueTrue(customer.getPropertyValue("centralexport.fail.migration.for.test"))) {
                throw new ConcurrentModificationException("Test Exception for migration retry");
            }

            // Flushing inside the try makes pending entity changes, such as the lock and the flag
            // properties, hit the database here, so a persistence error is caught below and marks
            // the export as failed instead of surfacing only at commit.
            em.flush();

        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while migration of business data to Dalvavio Central");
            if (exportEntity != null) {
                CentralExportProgressState centralExportProgressState = CentralExportProgressState.FAILED;
                // Only the direct cause is inspected: an UnautorizedException wrapped one level
                // deep gives FAILED_UNAUTHORIZED, while a deeper nesting leaves the state at
                // FAILED.
                if (e.getCause() instanceof UnautorizedException) {
                    centralExportProgressState = CentralExportProgressState.FAILED_UNAUTHORIZED;
                } else if (e.getCause() instanceof CentralExportValidationException) {
                    // For validation errors the state stays FAILED, and the error JSON returned by
                    // the central system is stored on the customer so the details stay available.
                    CentralExportValidationException cause = (CentralExportValidationException) e.getCause();
                    customerDAO.insertOrUpdateCustomerProperty(
                            customerId,
                            "centralexport.error.details",
                            cause.getErrorJson(),
                            "Migration");
                }
                // updateProgressState reloads and saves the row in its own transaction, so the
                // failure state is recorded separately from this method's transaction.
                updateProgressState(exportEntity, centralExportProgressState);
            }
            // Rethrown after recording, so the asynchronous caller still sees the original
            // exception.
            throw e;
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    // Joins the caller's transaction or starts one. Only a finished transfer triggers the local
    // follow-up: the central device group ids are stored on devices and the VPP settings are
    // removed from the customer.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CentralExportResultV2JSON pollDataMigrationState(Customer customer) throws CentralExportHttpClient.CentralConnectionException {
        CentralExportResultV2JSON resultJson = centralClient.pollForMigrationState(customer);
        if (resultJson.isTransferFinished()) {
            setCentralDeviceGroupIdAsDeviceProperty(customer, resultJson);
            deleteVppToken(customer);
        }
        return resultJson;
    }

    // Runs only when a DEP server token is present, so a second call is a no-op. It first records
    // that the token was migrated, then removes the token, the account details and the terms lock
    // flag, and deletes the customer's DEP device and profile rows in the caller's transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDepToken(Customer customer) {
        if (StringUtils.isNotEmpty(customer.getPropertyValue("apple.dep.serverToken"))) {
            customer.setProperty("centralexport.migrated.apple.dep.serverToken", "true");
            customer.deleteProperty("apple.dep.serverToken");
            customer.deleteProperty("apple.dep.accountDetails");
            customer.deleteProperty("event.lock.depAcceptingTermsRequired");
            appleDepDeviceDAO.deleteByCustomerId(customer.getCustomerId());
            appleDepProfileDAO.deleteByCustomerId(customer.getCustomerId());
        }
    }

    // Removes every VPP-related customer property, whether or not it is set. In this class it is
    // called from pollDataMigrationState once the transfer has finished, after buildSettingsApple
    // has already exported the token.
    void deleteVppToken(Customer customer) {
        customer.deleteProperty("apple.vpp.appautoupdate");
        customer.deleteProperty("apple.vpp.autoassign");
        customer.deleteProperty("apple.vpp.retryAfter");
        customer.deleteProperty("apple.vpp.stoken");
        customer.deleteProperty("apple.vpp.stoken.appleid");
        customer.deleteProperty("apple.vpp.stoken.country");
        customer.deleteProperty("apple.vpp.stoken.uploaddate");
        customer.deleteProperty("apple.vpp.syncInProgress");
    }

    // Runs asynchronously in a new transaction. It needs two keys: the MTA key decrypts data
    // stored for super-admin objects, and the customer key re-encrypts that data for the
    // customer-owned copies.
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void copyObjectsFromSuperAdmin(final Long customerId)
            throws Exception {

        byte[] customerKey = new byte[0];
        byte[] mtaKey = new byte[0];

        try {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
            mtaKey = mdmSystemConfiguration.generateCustomerSpecificKey(Customer.MTA_CUSTOMER_ID);
            Customer customer = customerDAO.getById(customerId);
            CustomerInfoWithMtaKeyDTO customerInfo = new CustomerInfoWithMtaKeyDTO(customer, customerKey, mtaKey);

            // Resets the failure flag at the start; the catch block sets it to "true" again if any
            // step throws.
            customerDAO.insertOrUpdateCustomerProperty(
                    customerId,
                    "centralexport.copyfromsuperadmin.failed",
                    "false",
                    "Migration");

            // Order is required: app groups come first because profiles map their app group ids,
            // and profiles and apps must be copied before task bundles because cloned tasks point
            // at the copied profiles and apps.
            Map<Long, AppReputation> appGroupIdMapping = copyAppGroupsFromSuperAdmin(customer);
            Map<Long, ManagedObject> policyIdMapping = copyProfilesFromSuperAdmin(customerInfo, appGroupIdMapping);
            Map<Long, App> appIdMapping = copyAppsFromSuperAdmin(customerInfo);
            Map<Long, TaskBundle> taskBundleIdMapping = copyTaskBundlesFromSuperAdmin(customerInfo, policyIdMapping, appIdMapping);
            // From here on, references held by customer data are rewritten from old super-admin
            // ids to the ids of the new copies. Each step compares an expected count with the rows
            // it updated and throws CentralExportUnresolvedReferenceException on a mismatch, which
            // aborts the whole copy.
            updatePolicies(customerInfo, policyIdMapping, appGroupIdMapping);
            updateTaskBundles(customerInfo, policyIdMapping, appIdMapping);
            updateCompliancePolicies(customerInfo, appGroupIdMapping, taskBundleIdMapping);
            updateComplianceViolations(customerInfo, taskBundleIdMapping);
            updateSspEnrollmentConfigurations(customerInfo, taskBundleIdMapping);
            updateAssignedObjects(customerInfo, policyIdMapping);
            updateThirdPartyEnrollmentPackage(customerInfo, policyIdMapping);
            updateAppleDepProfiles(customerInfo, taskBundleIdMapping);
            // Runs last so it also covers profiles created by this call.
            updateDuplicatedProfileIdenfifiers(customerInfo.getCustomerId());


        } catch (Exception e) {
            // Only a generic message is logged at error level; the exception details are logged at
            // debug level before the exception is rethrown.
            LOGGER.error("Error occured while copy from superadmin");
            LOGGER.debug(e.getMessage(), e);
            customerDAO.insertOrUpdateCustomerProperty(
                    customerId,
                    "centralexport.copyfromsuperadmin.failed",
                    "true",
                    "Migration");
            throw e;
        } finally {
            // Clears both keys on success and on failure.
            CommonUtilities.clearByteArrays(customerKey, mtaKey);
        }
    }

    // For the customer's own Android and iOS profiles whose identifier is reported as duplicated
    // by the DAO, a random UUID is assigned; iOS identifiers get a fixed prefix in front of it.
    // The changes are made on managed entities and are written when the transaction commits.
    void updateDuplicatedProfileIdenfifiers(Long customerId) {
        // replace duplicated profile identifiers of the customer's own profiles with random ones
        List<AndroidProfile> androidDuplicatedIdentifiers = androidProfileDAO.listByCustomerOwnerAndDuplicatedProfileIdentifer(customerId);
        for(AndroidProfile profileWithDuplictedIdentifier: androidDuplicatedIdentifiers){
            profileWithDuplictedIdentifier.setAndroidProfileIdentifier(UUID.randomUUID().toString());
        }
        List<IosProfile> iosDuplicatedIdentifiers = iosProfileDAO.listByCustomerOwnerAndDuplicatedProfileIdentifer(customerId);
        for(IosProfile profileWithDuplictedIdentifier: iosDuplicatedIdentifiers){
            profileWithDuplictedIdentifier.setIosProfileIdentifier("com.dalvavio.mobilecontrol." + UUID.randomUUID().toString());
        }
    }


    void updateComplianceViolations(CustomerInfoDTO customerInfo, Map<Long, TaskBundle> taskBundleIdMapping) {
        // Counts the violations that reference any old task bundle id, then rewrites them bundle
        // by bundle and sums the updated rows. For example, 5 referencing violations updated as 3
        // for bundle 10 and 2 for bundle 11 match; any other total throws.
        int expectedCount = deviceDAO.countComplianceViolationsByCustomerIdAndTaskBundleIds(
                customerInfo.getCustomerId(), taskBundleIdMapping.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, TaskBundle> entry : taskBundleIdMapping.entrySet()) {
            totalUpdatedCount += deviceDAO.updateComplianceViolationByCustomerIdAndTaskBundleId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " compliance violatinos referencing taskbundles owned by superadmin");
        }
    }

    void updateAppleDepProfiles(CustomerInfoDTO customerInfo, Map<Long, TaskBundle> taskBundleIdMapping) {
        // Same count-then-update rule for Apple DEP profiles whose task bundle points at a
        // super-admin bundle; each is switched to the id of the customer-owned copy.
        int expectedCount = appleDepProfileDAO.countTaskBundleByCustomerIdAndTaskBundleIds(
                customerInfo.getCustomerId(), taskBundleIdMapping.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, TaskBundle> entry : taskBundleIdMapping.entrySet()) {
            totalUpdatedCount += appleDepProfileDAO.updateTaskBundleByCustomerIdAndTaskBundleId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " Apple DEP profiles referencing taskbundles owned by superadmin");
        }
    }

    void updateThirdPartyEnrollmentPackage(CustomerInfoDTO customerInfo, Map<Long, ManagedObject> policyIdMapping) {
        // Third-party enrollment packages that point at a copied super-admin profile are switched
        // to the copy's id; only the profile map is used here, not the app map.
        int expectedCount = thirdPartyEnrollmentConfigurationDAO.countEnrollmentPackageByCustomerIdAndEnrollemntPackageManagedObjectIds(
                customerInfo.getCustomerId(), policyIdMapping.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, ManagedObject> entry : policyIdMapping.entrySet()) {
            totalUpdatedCount += thirdPartyEnrollmentConfigurationDAO.updateEnrollmentPackageByCustomerIdAndEnrollemntPackage(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " third party enrollment referencing app or policy owned by superadmin");
        }
    }

    void updateAssignedObjects(CustomerInfoDTO customerInfo, Map<Long, ManagedObject> policyIdMapping) {
        // Devices' assigned-object rows that point at copied super-admin profiles are switched to
        // the copies; a total updated count different from the expected count aborts.
        int expectedCount = deviceDAO.countAssignedObjectsByCustomerIdAndAssigned(
                customerInfo.getCustomerId(), policyIdMapping.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, ManagedObject> entry : policyIdMapping.entrySet()) {
            totalUpdatedCount += deviceDAO.updateAssignedObjectByCustomerIdAndAssigned(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " assigned object referencing policies owned by superadmin");
        }
    }

    void updateSspEnrollmentConfigurations(CustomerInfoDTO customerInfo, Map<Long, TaskBundle> taskBundleIdMapping) {
        // SSP enrollment configurations referencing super-admin task bundles are switched to the
        // copies, with the same expected-versus-updated check as the other update methods.
        int expectedCount = sspGroupConfigurationDAO.countSspEnrollmentConfigurationByCustomerIdAndTaskBundleId(
                customerInfo.getCustomerId(), taskBundleIdMapping.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, TaskBundle> entry : taskBundleIdMapping.entrySet()) {
            totalUpdatedCount += sspGroupConfigurationDAO.updateSspEnrollmentConfigurationByCustomerIdAndTaskBundleId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " ssp enrollment configurations referencing task bundles owned by superadmin");
        }
    }

    // Two independent passes with the same count-then-update rule: compliance criteria that
    // reference app groups, and compliance criteria actions that reference task bundles.
    void updateCompliancePolicies(CustomerInfoDTO customerInfo,
                                  Map<Long, AppReputation> appGroupIdMapping,
                                  Map<Long, TaskBundle> taskBundleIdMapping) {

        /* app groups */
        int expectedCountAppGroup = complianceCriteriaSetDAO.countCriteriaByCustomerIdAndAppGroupId(
                customerInfo.getCustomerId(), appGroupIdMapping.keySet());
        // The update uses the new AppReputation id of the cloned group, which exists because the
        // clone was saved in copyAppGroupsFromSuperAdmin.
        int totalUpdatedCountAppGroup = 0;
        for (Entry<Long, AppReputation> entry : appGroupIdMapping.entrySet()) {
            totalUpdatedCountAppGroup += complianceCriteriaSetDAO.updateCriteriaByCustomerIdAndAppGroupId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getAppReputationId());
        }
        if (expectedCountAppGroup != totalUpdatedCountAppGroup) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCountAppGroup + " compliance criteria referencing app groups owned by superadmin");
        }

        /* task bundles */
        Set<String> assignedTasBundleIds = taskBundleIdMapping.keySet().stream()
                .map(String::valueOf)
                .collect(Collectors.toSet());

        // The count query receives the task bundle ids as strings, so old id 42 is passed as "42",
        // while the update below receives each id as a Long.
        int expectedCountTaskBundle = complianceCriteriaSetDAO.countCriteriaActionByCustomerIdAndTaskbundleId(
                customerInfo.getCustomerId(), assignedTasBundleIds);
        int totalUpdatedCountTaskBundle = 0;
        for (Entry<Long, TaskBundle> entry : taskBundleIdMapping.entrySet()) {
            totalUpdatedCountTaskBundle += complianceCriteriaSetDAO.updateCriteriaActionByCustomerIdAndTaskbundleId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue().getManagedObjectId());
        }
        if (expectedCountTaskBundle != totalUpdatedCountTaskBundle) {
            // A mismatch in the task bundle pass aborts the copy like the other checks, but the
            // exception carries no customer or message.
            throw new CentralExportUnresolvedReferenceException();
        }
    }

    // Tasks can point at profiles or apps, so both maps are merged into one map keyed by old
    // managed object id. Because putAll runs in this order, an app entry replaces a profile entry
    // with the same old id.
    void updateTaskBundles(CustomerInfoDTO customerInfo, Map<Long, ManagedObject> profileIdMapping,
                           Map<Long, App> appIdMapping) {

        Map<Long, ManagedObject> allMappings = new HashMap<>();
        allMappings.putAll(profileIdMapping);
        allMappings.putAll(appIdMapping);
        int expectedCount = taskBundleDAO.countTasksByOwnerCustomerAndManagedObjectId(customerInfo.getCustomerId(),
                allMappings.keySet());
        int totalUpdatedCount = 0;
        for (Entry<Long, ManagedObject> entry : allMappings.entrySet()) {
            // The update receives the new entity itself, not just its id.
            totalUpdatedCount += taskBundleDAO.updateTasksSetNewManagedObjectByOwnerCustomerAndManagedObjectId(
                    customerInfo.getCustomerId(), entry.getKey(), entry.getValue());
        }
        if (expectedCount != totalUpdatedCount) {
            throw new CentralExportUnresolvedReferenceException(
                    customerInfo.getCustomer(), null,
                    "Expected to update " + expectedCount + " task bundles referencing app or policy owned by superadmin");
        }
    }

    // Rewrites app group references in the properties that the DAO lists for the new profile ids.
    // Ids of app groups not owned by the MTA customer are kept as they are; ids of MTA-owned
    // groups must be present in the mapping, or the copy aborts.
    void updatePolicies(CustomerInfoDTO customerInfo, Map<Long, ManagedObject> profileIdMapping,
                        Map<Long, AppReputation> appGroupIdMapping) {

        List<Long> newProfileIds = profileIdMapping.values().stream()
                .map(ManagedObject::getManagedObjectId)
                .collect(Collectors.toList());

        // update app group references in the copied policies
        List<ManagedObjectProperty> properties = androidProfileDAO.listPropertiesForCopyFromAdmin(
                customerInfo.getCustomerId(), newProfileIds);
        for (ManagedObjectProperty property : properties) {
            // This key holds a list of app group ids separated by ";"; every other listed property
            // holds a single id.
            if ("AppReputationIdIosNetworkUsageRules".equals(property.getPropertyKey())) {
                List<String> appGroupIds = new LinkedList<>();
                // StringTokenizer treats repeated delimiters as one and skips empty tokens, so
                // "12;;34" yields the two ids 12 and 34 and the rewritten value has no empty slot.
                StringTokenizer tokens = new StringTokenizer(property.getValue(), ";");
                while (tokens.hasMoreTokens()) {
                    String nextToken = tokens.nextToken();
                    Long mappedAppGroupId = Long.valueOf(nextToken);
                    // Customer-owned ids pass through unchanged. For example, "12;34", with 12
                    // owned by the customer and 34 owned by the MTA customer and mapped to 90,
                    // becomes "12;90".
                    if (!appReputationDAO.checkExistsForOwner(mappedAppGroupId, Customer.MTA_CUSTOMER_ID)) {
                        appGroupIds.add(String.valueOf(mappedAppGroupId));
                        continue;
                    }
                    AppReputation appGroup = appGroupIdMapping.get(mappedAppGroupId);
                    if (appGroup == null) {
                        throw new CentralExportUnresolvedReferenceException(
                                customerInfo.getCustomer(), property.getManagedObject(),
                                "Can't find app group referenced by policy", nextToken);
                    }
                    Long newAppGroupId = appGroup.getAppReputationId();
                    appGroupIds.add(String.valueOf(newAppGroupId));
                }
                String newValue = appGroupIds.stream().collect(Collectors.joining(";"));
                property.setValue(newValue);
            } else {
                // A value that is empty or not numeric makes Long.valueOf throw
                // NumberFormatException, which aborts the copy.
                Long refAppGroupId = Long.valueOf(property.getValue());
                if (!appReputationDAO.checkExistsForOwner(refAppGroupId, Customer.MTA_CUSTOMER_ID)) {
                    continue;
                }
                AppReputation mappedAppGroup = appGroupIdMapping.get(refAppGroupId);
                if (mappedAppGroup != null) {
                    property.setValue(String.valueOf(mappedAppGroup.getAppReputationId()));
                } else {
                    throw new CentralExportUnresolvedReferenceException(
                            customerInfo.getCustomer(), property.getManagedObject(),
                            "Can't find app group referenced by policy", String.valueOf(refAppGroupId));
                }
            }
        }
    }

    // Clones every super-admin app assigned to the customer on a supported platform. Apps on other
    // platforms are skipped before copyManagedObjectFromSuperAdmin runs, so they keep their
    // assignment to this customer.
    Map<Long, App> copyAppsFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo)
            throws AssignedCustomerInconsistencyException, DecryptionException, EncryptionException {

        Map<Long, App> idMapping = new HashMap<>();
        // The validate predicate returns true when the name is unique; saveWithUniqueName keeps
        // renaming until it does.
        Predicate<App> validateAction = a -> appDAO.validateUniquenessSilent(a);
        SaveAction saveAction = a -> appDAO.save((App) a, "Migration");

        List<ManagedObject> apps = appDAO.listByAssignedCustomersAndOwnedBySuperAdmin(customerInfo.getCustomerId());
        for (ManagedObject appUncast : apps) {
            App app = (App) appUncast;

            if (!SUPPORTED_PLATFORMS.contains(app.getOsPlatform())) {
                continue;
            }

            App clonedApp = new App();
            copyManagedObjectFromSuperAdmin(customerInfo, app, clonedApp);
            clonedApp.setAppType(app.getAppType());
            clonedApp.setCategory(app.getCategory());
            clonedApp.setFileUrl(app.getFileUrl());
            clonedApp.setIdentifier(app.getIdentifier());
            clonedApp.setManaged(app.getManaged());
            // keep only the recommended device groups of the migrating customer
            Set<DeviceGroup> devicegroupsOfCustomer = new HashSet<>();

            for (DeviceGroup deviceGroupFromSaApp : app.getAssignedRecommendedDeviceGroups()) {
                if (deviceGroupFromSaApp.getCustomer().getCustomerId().equals(customerInfo.getCustomerId())) {
                    devicegroupsOfCustomer.add(deviceGroupFromSaApp);
                }
            }

            clonedApp.setAssignedRecommendedDeviceGroups(devicegroupsOfCustomer);

            // For file-based apps only the file metadata is cloned, with no data segments, so the
            // binary itself is not copied here.
            if (AppType.APP_FILE_TYPES.contains(app.getAppType())) {
                MdmFile mdmFileFromSuperAdmin = ManagedObjectUtils.getMdmFileFromManagedObject(app);
                if (mdmFileFromSuperAdmin != null) {
                    MdmFile mdmFileNoSegments = new MdmFile();
                    mdmFileNoSegments.setChecksum(mdmFileFromSuperAdmin.getChecksum());
                    mdmFileNoSegments.setFileName(mdmFileFromSuperAdmin.getFileName());
                    mdmFileNoSegments.setMimeType(mdmFileFromSuperAdmin.getMimeType());
                    mdmFileNoSegments.setRdbmsPersistence(mdmFileFromSuperAdmin.getRdbmsPersistence());
                    mdmFileNoSegments.setS3location(mdmFileFromSuperAdmin.getS3location());
                    mdmFileNoSegments.setSize(mdmFileFromSuperAdmin.getSize());
                    clonedApp.setMdmFiles(Sets.newHashSet(mdmFileNoSegments));
                    // Marks the clone with the original's managed object id, for example "4711",
                    // as the source from which the binary still has to be copied.
                    clonedApp.setProperty("CentralExportNeedsCopyOfBinaryFromSuperadmin", String.valueOf(app.getManagedObjectId()));
                }
            }

            for (ManagedObjectProperty property : app.getManagedObjectProperties().values()) {
                String value = property.getValue();
                String key = property.getPropertyKey();
                if ("iOSManagedAppConfiguration".equals(key)) {
                    // The configuration is decrypted with the MTA key and re-encrypted with the
                    // customer key, because the clone belongs to the customer and buildExport
                    // later decrypts it with the customer key.
                    byte[] decrypted = AES.decodeAndDecrypt(value, customerInfo.getMtaKey());
                    value = AES.encryptAndEncode(decrypted, customerInfo.getCustomerKey());
                }
                clonedApp.setProperty(key, value);
            }

            // The mapping is keyed by the original id and holds the saved clone. The update
            // methods later read the clone's getManagedObjectId(), so the save must have given it
            // an id.
            saveWithUniqueName(validateAction, saveAction, clonedApp);
            idMapping.put(app.getManagedObjectId(), clonedApp);
        }
        return idMapping;
    }

    // Clones super-admin task bundles on supported platforms. Bundle-level properties are copied
    // verbatim; the tasks are copied by copyTaskbundleTasksFromSuperAdmin, which re-encrypts
    // secret task properties and points tasks at the copied profiles and apps.
    Map<Long, TaskBundle> copyTaskBundlesFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo,
                                                        Map<Long, ManagedObject> profileIdMapping,
                                                        Map<Long, App> appIdMapping)
            throws DecryptionException, EncryptionException, AssignedCustomerInconsistencyException {

        Map<Long, TaskBundle> idMapping = new HashMap<>();
        Predicate<TaskBundle> validateAction = tb -> taskBundleDAO.validateUniquenessSilent(tb);
        SaveAction saveAction = tb -> taskBundleDAO.save((TaskBundle) tb, "Migration");

        List<ManagedObject> taskBundles = taskBundleDAO.listByAssignedCustomersAndOwnedBySuperAdmin(customerInfo.getCustomerId());
        for (ManagedObject taskBundleUncast : taskBundles) {
            // The platform check runs on the uncast object, so bundles on other platforms are
            // skipped without a cast and keep their assignment.
            if (!SUPPORTED_PLATFORMS.contains(taskBundleUncast.getOsPlatform())) {
                continue;
            }
            TaskBundle taskBundle = (TaskBundle) taskBundleUncast;
            TaskBundle taskBundleCloned = new TaskBundle();
            copyManagedObjectFromSuperAdmin(customerInfo, taskBundle, taskBundleCloned);
            taskBundleCloned.setPlatform(taskBundle.getPlatform());
            taskBundleCloned.setUsableAsComplianceAction(taskBundle.getUsableAsComplianceAction());

            // set task bundle properties
            for (ManagedObjectProperty property : taskBundle.getManagedObjectProperties().values()) {
                String value = property.getValue();
                taskBundleCloned.setProperty(property.getPropertyKey(), value);
            }

            // Tasks are attached before saving, so they are part of the object handed to the save
            // action.
            copyTaskbundleTasksFromSuperAdmin(customerInfo, profileIdMapping, appIdMapping, taskBundle, taskBundleCloned);

            saveWithUniqueName(validateAction, saveAction, taskBundleCloned);
            idMapping.put(taskBundle.getManagedObjectId(), taskBundleCloned);
        }
        return idMapping;
    }

    // Appends a clone of each task to the cloned bundle, creating the list first if it is null.
    // The same position and transition type are kept, and each clone points back to the new
    // bundle.
    void copyTaskbundleTasksFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo,
                                           Map<Long, ManagedObject> profileIdMapping,
                                           Map<Long, App> appIdMapping,
                                           TaskBundle taskBundle,
                                           TaskBundle taskBundleCloned)
            throws DecryptionException, EncryptionException {

        if (taskBundleCloned.getTaskBundleTasks() == null) {
            taskBundleCloned.setTaskBundleTasks(new ArrayList<>());
        }

        // clone task bundle tasks
        for (TaskBundleTask task : taskBundle.getTaskBundleTasks()) {
            TaskBundleTask taskCloned = new TaskBundleTask();
            taskCloned.setName(task.getName());
            taskCloned.setPosition(task.getPosition());
            taskCloned.setTaskBundle(taskBundleCloned);
            taskCloned.setTransitionType(task.getTransitionType());
            taskCloned.setTaskBundle(taskBundleCloned);
            taskBundleCloned.getTaskBundleTasks().add(taskCloned);
            for (TaskBundleTaskProperty property : task.getTaskBundleTaskProperties().values()) {
                String value = property.getValue();
                // Null values are copied as null. Non-null values under the encrypted task keys
                // are moved from the MTA key to the customer key, matching
                // decryptTaskPropertyValues, which later decrypts them with the customer key.
                if (value != null && CentralExportConstants.ENCRYPTED_TASK_PROPERTY_KEYS.contains(property.getPropertyKey())) {
                    // encrypted task properties are re-encrypted from the mta key to the customer key
                    byte[] decrypted = AES.decodeAndDecrypt(value, customerInfo.getMtaKey());
                    String encrypted = AES.encryptAndEncode(decrypted, customerInfo.getCustomerKey());
                    value = encrypted;
                }
                taskCloned.setProperty(property.getPropertyKey(), value, "Migration");
            }

            if (task.getManagedObject() != null) {
                ManagedObject managedObjectCloned = null;
                Long managedObjectId = task.getManagedObject().getManagedObjectId();
                // The profile map is checked before the app map. An object missing from both, such
                // as an app skipped for an unsupported platform, throws and aborts the copy.
                if (profileIdMapping.get(managedObjectId) != null) {
                    managedObjectCloned = profileIdMapping.get(managedObjectId);
                } else if (appIdMapping.get(managedObjectId) != null) {
                    managedObjectCloned = appIdMapping.get(managedObjectId);
                }

                if (managedObjectCloned == null) {
                    throw new CentralExportUnresolvedReferenceException(
                            customerInfo.getCustomer(), taskBundle,
                            "Can't find managed object for task bundle task",
                            String.valueOf(managedObjectId));
                }
                taskCloned.setManagedObject(managedObjectCloned);
            }
        }
    }

    // Copies each profile type through copyProfileFromSuperAdmin with its own DAO, validator, save
    // action and type-specific step, then merges the per-type maps into one map keyed by old
    // managed object id.
    Map<Long, ManagedObject> copyProfilesFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo,
                                                        Map<Long, AppReputation> appGroupIdMapping)
            throws IOException, EncryptionException, InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, AssignedCustomerInconsistencyException {

        Map<Long, ManagedObject> idMapping = new HashMap<>();

        // Snapshots of id and identifier for profiles assigned to the customer are taken before
        // any clone is saved, so clones made during this call are not part of the duplicate check.
        List<ObjectIdNameDTO> androidProfileIdAndIdentifier = androidProfileDAO.listIdProfileIdentifierByAssignedCustomer(customerInfo.getCustomerId());
        List<ObjectIdNameDTO> iosProfileIdAndIdentifier = iosProfileDAO.listIdProfileIdentifierByAssignedCustomer(customerInfo.getCustomerId());
        /* android profiles */
        BiConsumer<ManagedObject, ManagedObject> typeSpecificAndroid = (profile, cloned) -> {
            // Keeps the original Android identifier unless another profile in the snapshot, with a
            // different id, uses the same one. For example, super-admin profile 5 and profile 9
            // both using "x" gives the clone of 5 a random UUID.
            Optional<ObjectIdNameDTO> duplicated = androidProfileIdAndIdentifier.stream().filter(idIdentifier -> !idIdentifier.getObjectId().equals(profile.getManagedObjectId())).filter(idIdentifier -> idIdentifier.getObjectName().equals(((AndroidProfile) profile).getAndroidProfileIdentifier())).findFirst();
            if(duplicated.isPresent()){
                ((AndroidProfile) cloned).setAndroidProfileIdentifier(UUID.randomUUID().toString());
            } else {
                ((AndroidProfile) cloned).setAndroidProfileIdentifier(((AndroidProfile) profile).getAndroidProfileIdentifier());
            }
            ((AndroidProfile) cloned).setAndroidProfileType(((AndroidProfile) profile).getAndroidProfileType());
        };
        Predicate<AndroidProfile> validateAndroid = mo -> androidProfileDAO.validateUniquenessSilent(mo);
        SaveAction saveAndroid = mo -> androidProfileDAO.save((AndroidProfile) mo, "Migration");
        Map<Long, ManagedObject> idMappingAndroid = copyProfileFromSuperAdmin(customerInfo,
                androidProfileDAO,
                validateAndroid,
                saveAndroid,
                appGroupIdMapping,
                typeSpecificAndroid);
        idMapping.putAll(idMappingAndroid);

        /* ios profiles */
        BiConsumer<ManagedObject, ManagedObject> typeSpecificIos = (profile, cloned) -> {
            // Same rule for iOS, with the random identifier prefixed by
            // "com.dalvavio.mobilecontrol.".
            Optional<ObjectIdNameDTO> duplicated = iosProfileIdAndIdentifier.stream().filter(idIdentifier -> !idIdentifier.getObjectId().equals(profile.getManagedObjectId())).filter(idIdentifier -> idIdentifier.getObjectName().equals(((IosProfile) profile).getIosProfileIdentifier())).findFirst();
            if(duplicated.isPresent()){
                ((IosProfile) cloned).setIosProfileIdentifier("com.dalvavio.mobilecontrol." + UUID.randomUUID().toString());
            } else {
                ((IosProfile) cloned).setIosProfileIdentifier(((IosProfile) profile).getIosProfileIdentifier());
            }
            ((IosProfile) cloned).setIosProfileType(((IosProfile) profile).getIosProfileType());
        };
        Predicate<IosProfile> validateIos = mo -> iosProfileDAO.validateUniquenessSilent(mo);
        SaveAction saveIos = mo -> iosProfileDAO.save((IosProfile) mo, "Migration");
        Map<Long, ManagedObject> idMappingIos = copyProfileFromSuperAdmin(customerInfo,
                iosProfileDAO,
                validateIos,
                saveIos,
                appGroupIdMapping,
                typeSpecificIos);
        idMapping.putAll(idMappingIos);

        /* macos policies */
        BiConsumer<ManagedObject, ManagedObject> typeSpecificMacOs = (profile, cloned) -> {
            ((MacOsPolicy) cloned).setMacOsPolicyIdentifier(((MacOsPolicy) profile).getMacOsPolicyIdentifier());
            ((MacOsPolicy) cloned).setMacOsPolicyType(((MacOsPolicy) profile).getMacOsPolicyType());
        };
        Predicate<MacOsPolicy> validateMacOs = mo -> macOsPolicyDAO.validateUniquenessSilent(mo);
        SaveAction saveMacOs = mo -> macOsPolicyDAO.save((MacOsPolicy) mo, "Migration");
        Map<Long, ManagedObject> idMappingMacOs = copyProfileFromSuperAdmin(customerInfo,
                macOsPolicyDAO,
                validateMacOs,
                saveMacOs,
                appGroupIdMapping,
                typeSpecificMacOs);
        idMapping.putAll(idMappingMacOs);

        /* windows desktop profiles */
        Predicate<WindowsDesktopProfile> validateWinDesktop = mo -> windowsDesktopProfileDAO.validateUniquenessSilent(mo);
        SaveAction saveWinDesktop = mo -> windowsDesktopProfileDAO.save((WindowsDesktopProfile) mo, "Migration");
        // Windows desktop profiles need no type-specific step, so an empty consumer is passed.
        Map<Long, ManagedObject> idMappingWindesktop = copyProfileFromSuperAdmin(customerInfo,
                windowsDesktopProfileDAO,
                validateWinDesktop,
                saveWinDesktop,
                appGroupIdMapping,
                (p, c) -> {
                });
        idMapping.putAll(idMappingWindesktop);

        /* chrome policies */
        BiConsumer<ManagedObject, ManagedObject> typeSpecificChrome = (profile, cloned) -> {
            ((ChromePolicy) cloned).setChromePolicyIdentifier(((ChromePolicy) profile).getChromePolicyIdentifier());
            ((ChromePolicy) cloned).setChromePolicyType(((ChromePolicy) profile).getChromePolicyType());
        };
        Predicate<ChromePolicy> validateChrome = mo -> chromePolicyDAO.validateUniquenessSilent(mo);
        SaveAction saveChrome = mo -> chromePolicyDAO.save((ChromePolicy) mo, "Migration");
        Map<Long, ManagedObject> idMappingChrome = copyProfileFromSuperAdmin(customerInfo,
                chromePolicyDAO,
                validateChrome,
                saveChrome,
                appGroupIdMapping,
                typeSpecificChrome);
        idMapping.putAll(idMappingChrome);

        return idMapping;
    }

    <T extends ManagedObject> Map<Long, ManagedObject> copyProfileFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo,
                                                                                 AbstractProfileDAO<T> dao,
                                                                                 Predicate<T> validateAction,
                                                                                 SaveAction saveAction,
                                                                                 Map<Long, AppReputation> appGroupIdMapping,
                                                                                 BiConsumer<ManagedObject, ManagedObject> typeSpecific)
            throws IOException, EncryptionException, InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, AssignedCustomerInconsistencyException {

        // For each super-admin profile of this DAO assigned to the customer: instantiate the same
        // concrete class, copy the base fields, apply the type-specific step, re-encrypt the
        // profile file, map app group ids in the properties, and save under a unique name. The
        // result maps old id to saved clone.
        Map<Long, ManagedObject> idMapping = new HashMap<>();
        List<ManagedObject> profiles = dao.listByAssignedCustomersAndOwnedBySuperAdmin(customerInfo.getCustomerId());
        for (ManagedObject profile : profiles) {

            // Reflection creates the clone with the original's concrete class; a class without a
            // public no-arg constructor makes getConstructor throw NoSuchMethodException.
            ManagedObject clonedProfile = profile.getClass().getConstructor().newInstance();
            copyManagedObjectFromSuperAdmin(customerInfo, profile, clonedProfile);
            typeSpecific.accept(profile, clonedProfile);
            // Only profile types carry a file; copyMdmFromSuperAdmin returns null when the
            // original has none.
            if (clonedProfile instanceof IsProfile) {
                ((IsProfile) clonedProfile).setMdmFile(copyMdmFromSuperAdmin(customerInfo, profile));
            }

            for (ManagedObjectProperty property : profile.getManagedObjectProperties().values()) {
                String key = property.getPropertyKey();
                String value = property.getValue();
                // Unlike updatePolicies, every id in these properties must be in the mapping,
                // whatever its owner, or the copy aborts; empty values are copied unchanged.
                if (StringUtils.isNotEmpty(value) && ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY.contains(key)) {
                    Long mappedAppGroupId = Long.valueOf(value);
                    AppReputation appGroup = appGroupIdMapping.get(mappedAppGroupId);
                    if (appGroup == null) {
                        throw new CentralExportUnresolvedReferenceException(
                                customerInfo.getCustomer(), profile,
                                "Can't find app group for policy", value);
                    }
                    Long newAppGroupId = appGroup.getAppReputationId();
                    value = String.valueOf(newAppGroupId);

                } else if (StringUtils.isNotEmpty(value) && "AppReputationIdIosNetworkUsageRules".equals(key)) {
                    List<String> appGroupIds = new LinkedList<>();
                    StringTokenizer tokens = new StringTokenizer(value, ";");
                    while (tokens.hasMoreTokens()) {
                        Long mappedAppGroupId = Long.valueOf(tokens.nextToken());
                        AppReputation appGroup = appGroupIdMapping.get(mappedAppGroupId);
                        if (appGroup == null) {
                            throw new CentralExportUnresolvedReferenceException(
                                    customerInfo.getCustomer(), profile,
                                    "Can't find app group for policy", String.valueOf(mappedAppGroupId));
                        }
                        Long newAppGroupId = appGroup.getAppReputationId();
                        appGroupIds.add(String.valueOf(newAppGroupId));
                    }
                    value = appGroupIds.stream().collect(Collectors.joining(";"));
                }
                clonedProfile.setProperty(key, value);
            }
            saveWithUniqueName(validateAction, saveAction, clonedProfile);
            idMapping.put(profile.getManagedObjectId(), clonedProfile);
        }
        return idMapping;
    }

    // Changes the original as well as the clone: the customer is removed from the original's
    // assignments, its checksum is recomputed after that removal, its revision is raised by one
    // and a revision record is written. The clone is assigned to and owned by the customer only
    // and starts at revision 0.
    void copyManagedObjectFromSuperAdmin(CustomerInfoDTO customerInfo,
                                         ManagedObject fromSuperAdmin,
                                         ManagedObject cloned) {

        Customer customer = customerInfo.getCustomer();
        fromSuperAdmin.getAssignedCustomers().remove(customer);
        String newChecksum = ManagedObjectUtils.calculateObjectChecksum(fromSuperAdmin);
        fromSuperAdmin.setChecksum(newChecksum);
        fromSuperAdmin.setUpdatedBy("Migration");
        fromSuperAdmin.setUpdateDate(new Date());
        fromSuperAdmin.setRevision(fromSuperAdmin.getRevision() + 1);

        managedObjectHandlerBean.createUpdateRevision(fromSuperAdmin);

        cloned.setAssignedCustomers(Sets.newHashSet(customer));
        // The clone takes the checksum just recomputed on the original, not the one it had before
        // the removal.
        cloned.setChecksum(fromSuperAdmin.getChecksum());
        cloned.setCustomer(customer);
        cloned.setDescription(fromSuperAdmin.getDescription());
        cloned.setManagedObjectType(fromSuperAdmin.getManagedObjectType());
        // The suffix marks the object as a copy; saveWithUniqueName may still append a counter
        // afterwards.
        cloned.setName(addSuperAdminSuffix(fromSuperAdmin.getName()));
        cloned.setRevision(0L);
        cloned.setVersion(fromSuperAdmin.getVersion());
    }

    // Returns null when the object has no file. Otherwise the original file is read through a
    // stream that decrypts it with the MTA key, and a new MdmFile is built from that content with
    // the customer key.
    MdmFile copyMdmFromSuperAdmin(CustomerInfoWithMtaKeyDTO customerInfo, ManagedObject managedObject)
            throws IOException, EncryptionException {

        MdmFile mdmFile = ManagedObjectUtils.getMdmFileFromManagedObject(managedObject);

        if (mdmFile == null) {
            return null;
        }

        MdmFileInputStream fileInputStream = new MdmFileInputStream(customerInfo.getCustomer(), mdmFile, customerInfo.getMtaKey());
        return MdmFileUtilities.getMdmFileFromInputStream(fileInputStream,
                mdmFile.getFileName(),
                mdmFile.getMimeType(),
                customerInfo.getCustomerKey(),
                false);
    }

    // Clones super-admin app groups on supported platforms and returns a map from old
    // AppReputation id to the saved clone. Unlike managed objects, the original only loses its
    // assignment to this customer; no checksum or revision is updated.
    Map<Long, AppReputation> copyAppGroupsFromSuperAdmin(Customer customer)
            throws AssignedCustomerInconsistencyException {

        Map<Long, AppReputation> appGroupIdMapping = new HashMap<>();
        List<AppReputation> appGroups = appReputationDAO.listAssignedByCustomersAndOwnedBySuperAdmin(customer.getCustomerId());
        Predicate<AppReputation> validateAppGroup = mo -> appReputationDAO.validateUniquenessSilent(mo);
        SaveAction saveAppGroup = mo -> appReputationDAO.save((AppReputation) mo, "Migration");
        for (AppReputation appGroup : appGroups) {
            if (!SUPPORTED_PLATFORMS.contains(appGroup.getPlatform())) {
                continue;
            }
            appGroup.getAssignedCustomers().remove(customer);
            AppReputation clonedAppGroup = new AppReputation();
            clonedAppGroup.setAppList(appGroup.getAppList());
            clonedAppGroup.setApplistChecksum(appGroup.getApplistChecksum());
            clonedAppGroup.setAssignedCustomers(Sets.newHashSet(customer));
            clonedAppGroup.setCustomer(customer);
            clonedAppGroup.setName(addSuperAdminSuffix(appGroup.getName()));
            clonedAppGroup.setPlatform(appGroup.getPlatform());
            clonedAppGroup.setSize(appGroup.getSize());
            saveWithUniqueName(validateAppGroup, saveAppGroup, clonedAppGroup);
            appGroupIdMapping.put(appGroup.getAppReputationId(), clonedAppGroup);
        }
        return appGroupIdMapping;
    }

    // Example: "Wifi" becomes "Wifi - Copy". A null name makes the StringBuilder constructor throw
    // NullPointerException.
    String addSuperAdminSuffix(String objectName) {
        return new StringBuilder(objectName).append(" - Copy").toString();
    }

    <T extends Base & HasId> void saveWithUniqueName(Predicate<T> validateAction,
                                                     SaveAction saveAction,
                                                     HasName clonedManagedObject)
            throws AssignedCustomerInconsistencyException {

        // Renames until the validator accepts the name and then saves exactly once. For example,
        // if "Wifi - Copy" and "Wifi - Copy_1" are taken, the object is saved as "Wifi - Copy_2".
        // The unchecked cast means the object must have the predicate's entity type.
        boolean isNameUnique = false;
        while (!isNameUnique) {
            isNameUnique = validateAction.test((T) clonedManagedObject);
            if (isNameUnique) {
                saveAction.save(clonedManagedObject);
            } else {
                clonedManagedObject.setName(incrementCountSuffix(clonedManagedObject.getName()));
            }
        }
    }

    // The greedy pattern anchors on the last underscore followed only by digits. "Name_9" becomes
    // "Name_10", "Name" becomes "Name_1", and "Name_" becomes "Name__1"; a digit run too large for
    // an int makes Integer.valueOf throw NumberFormatException.
    String incrementCountSuffix(String name) {
        // increment numbers behind _ or add _1
        Pattern pattern = Pattern.compile(".*(_([0-9]+))");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            Integer counter = Integer.valueOf(matcher.group(2));
            String newName = name.replace(matcher.group(1), "_" + ++counter);
            return newName;
        } else {
            return name + "_1";
        }
    }

    // Lets DAO save calls that throw AssignedCustomerInconsistencyException be passed as lambdas;
    // the parameter is Object, so each lambda casts to its entity type.
    interface SaveAction {
        void save(Object newObject) throws AssignedCustomerInconsistencyException;
    }

    // For each entry, which maps a local device group id to a central one, a server-type property
    // holding the central id is persisted on every device of that group. For example, mapping 7 to
    // 1203 with devices 1 and 2 in group 7 gives two properties with value "1203"; a null mapping
    // does nothing.
    void setCentralDeviceGroupIdAsDeviceProperty(Customer customer, CentralExportResultJSON exportDataResult) {
        if (exportDataResult.getDeviceGroupMapping() == null) {
            return;
        }
        for (Entry<Long, Long> entry : exportDataResult.getDeviceGroupMapping().entrySet()) {
            List<Long> deviceIds = deviceDAO.listDeviceIdsByCustomerIdAndDevicegroupId(customer.getCustomerId(), entry.getKey());
            for (Long deviceId : deviceIds) {
                DeviceProperty deviceProperty = new DeviceProperty();
                deviceProperty.setPropertyKey("central.devicegroupid");
                // getReference avoids loading each device just to set the relation.
                deviceProperty.setDevice(em.getReference(Device.class, deviceId));
                deviceProperty.setType(DevicePropertyType.server);
                deviceProperty.setValue(String.valueOf(entry.getValue()));
                em.persist(deviceProperty);
            }
        }
    }

    // Set on the managed customer and written when the surrounding transaction commits;
    // finishMigration deletes it.
    void lockForMigration(Customer customer) {
        customer.setProperty("centralexport.migrationlock", "true");
    }

    // Reuses the customer's existing progress row, reloaded in its own transaction, or creates a
    // new one with dataMigrated false; an existing row keeps its dataMigrated value. Either way
    // the start time, state and binary counters are reset, and device totals are recounted before
    // the row is saved in its own transaction.
    CentralExport createExportStarted(Customer customer) {
        Long customerId = customer.getCustomerId();

        Optional<CentralExport> centralExportOpt = centralExportDAO.getByCustomerId(customerId);
        CentralExport centralExportEntity = null;
        if(centralExportOpt.isPresent()){
            centralExportEntity = centralExportDAO.getByIdOwnTx(centralExportOpt.get().getId());
        }else{
            centralExportEntity = new CentralExport();
            centralExportEntity.setDataMigrated(false);
        }

        centralExportEntity.setCustomer(customer);
        centralExportEntity.setStartedAt(new Date());
        centralExportEntity.setProgressState(CentralExportProgressState.TRANSFERING_DATA);

        centralExportEntity.setAppBinaryTransferCount(0L);
        centralExportEntity.setDocumentBinaryTransferCount(0L);

        // The true flag selects managed devices; each supported platform gets its own total, used
        // as the basis for progress reporting.
        long androidDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(customerId, OsPlatform.android, true).longValue();
        centralExportEntity.setAndroidDeviceTotalCount(androidDeviceCount);

        long iosDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(customerId, OsPlatform.ios, true).longValue();
        centralExportEntity.setIosDeviceTotalCount(iosDeviceCount);

        long macosDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(customerId, OsPlatform.macos, true).longValue();
        centralExportEntity.setMacOsDeviceTotalCount(macosDeviceCount);

        long windowsDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(customerId, OsPlatform.windowsdesktop, true).longValue();
        centralExportEntity.setWindowsDeviceTotalCount(windowsDeviceCount);

        long chromeDeviceCount = deviceDAO.countDevicesByPlatformAndManagedState(customerId, OsPlatform.chrome, true).longValue();
        centralExportEntity.setChromeDeviceTotalCount(chromeDeviceCount);

        // The returned instance, not the local one, is what later gets reloaded by id in
        // updateProgressState.
        centralExportEntity = centralExportDAO.persistOrMergeOwnTx(centralExportEntity, "system");
        LOGGER.debug("Created CentralExport with id: " + centralExportEntity.getId());

        return centralExportEntity;
    }

    // Fills the export in a fixed order, and most fromEntity calls receive the export built so
    // far, so moving a section ahead of one it currently follows changes what those calls can see.
    // Secrets stored encrypted with the customer key are written into the JSON in decrypted form.
    CentralExportJSON buildExport(Customer customer, CentralExport exportEntity, byte[] customerKey) throws Exception {

        CentralExportJSON centralExportJSON = new CentralExportJSON();
        centralExportJSON.setSmcVersion(MdmSystemConfiguration.getSmcVersionWithoutRevision());
        Long customerId = customer.getCustomerId();
        centralExportJSON.setUserManagementMode(CustomerUtils.getUserManagementMode(customer));

        // Both customer keystores are re-packaged under new random passwords before any object is
        // exported.
        setCustomerCerts(customer, centralExportJSON, customerKey);

        /* Begin: App Reputation migration */
        for (OsPlatform osPlatform : SUPPORTED_PLATFORMS) {
            for (AppReputation appReputation : appReputationDAO.list(customerId, osPlatform)) {
                // Any object still owned by the MTA customer aborts the export, which means
                // copyObjectsFromSuperAdmin has to be run again.
                validateOwner(appReputation);
                CentralExportAppGroupJSON json = CentralExportAppGroupJSON.fromEntity(appReputation);
                centralExportJSON.getAppGroups().add(json);
            }
        }
        /* End: App Reputation migration */

        CustomerInfoDTO customerInfo = new CustomerInfoDTO(customer, customerKey);

        /* Begin: Android profile migration */
        centralExportJSON.setAndroidProfiles(
                policiesToJSON(customerInfo, androidProfileDAO, centralExportJSON, CentralExportAndroidProfileJSON::fromEntity));
        /* End: Android profile migration */

        /* Begin: Apple IOS profile migration */
        centralExportJSON.setIosProfiles(
                policiesToJSON(customerInfo, iosProfileDAO, centralExportJSON, CentralExportIosProfileJSON::fromEntity));
        /* End: Apple IOS profile migration */

        /* Begin: Apple macos policy migration */
        centralExportJSON.setMacOsPolicies(
                policiesToJSON(customerInfo, macOsPolicyDAO, centralExportJSON, CentralExportMacOsPolicyJSON::fromEntity));
        /* End: Apple macos policy migration */

        /* Begin: Windows desktop profile migration */
        centralExportJSON.setWindesktopProfiles(
                policiesToJSON(customerInfo, windowsDesktopProfileDAO, centralExportJSON, CentralExportWindesktopProfileJSON::fromEntity));
        /* End: Windows desktop profile migration */

        /* Begin: Chrome Policy migration */
        centralExportJSON.setChromePolicies(
                policiesToJSON(customerInfo, chromePolicyDAO, centralExportJSON, CentralExportChromePolicyJSON::fromEntity));
        /* End: Chrome Policy migration */

        /* Begin: App migration */
        List<App> exportedApps = new LinkedList<>();
        for (OsPlatform osPlatform : SUPPORTED_PLATFORMS) {
            for (App app : appDAO.listByPlatform(customerId, osPlatform)) {
                validateOwner(app);
                CentralExportAppJSON json = CentralExportAppJSON.fromEntity(app, centralExportJSON);
                // The iOS managed app configuration is stored encrypted and goes into the JSON as
                // plain text.
                decryptIosManagedAppConfiguration(customerKey, app, json);
                // Only file-based apps get the per-customer flag property holding the JSON UUID,
                // which ties the local app to its exported element.
                if (AppType.APP_FILE_TYPES.contains(app.getAppType())) {
                    String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
                    app.setProperty(key, json.getUuid());
                }
                centralExportJSON.getApps().add(json);
                exportedApps.add(app);
            }
        }

        // Approved Android enterprise apps are built after the regular apps and passed the export
        // as it stands at this point.
        centralExportJSON.setAfwApps(buildAfwApps(customer, centralExportJSON, customerKey));

        /* End: App migration */

        /* Begin: Taskbundle migration */
        for (OsPlatform osPlatform : SUPPORTED_PLATFORMS) {
            for (TaskBundle taskBundle : taskBundleDAO.list(customerId, osPlatform)) {
                validateOwner(taskBundle);

                CentralExportTaskbundleJSON json = CentralExportTaskbundleJSON.fromEntity(taskBundle, centralExportJSON);

                decryptTaskPropertyValues(customerKey, taskBundle, json);

                String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
                // Every exported task bundle gets the flag property, not just some of them.
                taskBundle.setProperty(key, json.getUuid());

                centralExportJSON.getTaskBundles().add(json);
            }
        }

        /* End: Taskbundle migration */

        /* Begin: Compliance criteria set migration */
        for (ComplianceCriteriaSet criteriaSet : complianceCriteriaSetDAO.list(customerId)) {
            // Compliance criteria sets are exported without an owner check.
            CentralExportComplianceCriteriaSetJSON json = CentralExportComplianceCriteriaSetJSON.fromEntity(criteriaSet, centralExportJSON);
            centralExportJSON.getComplianceCriterias().add(json);
        }

        /* End: Compliance criteria set migration */

        /* Begin: Device group migration */
        for (DeviceGroup deviceGroup : deviceGroupDAO.list(customerId)) {
            // A group with autoenrollment enabled aborts the whole export.
            validateDeviceGroup(deviceGroup);
            CentralExportDeviceGroupJSON json = CentralExportDeviceGroupJSON.fromEntity(deviceGroup, centralExportJSON);
            centralExportJSON.getDeviceGroups().add(json);
        }

        // Runs only after all device groups are in the export, so the apps' recommended groups can
        // be resolved against them.
        for (App app : exportedApps) {
            CentralExportAppJSON.updateAssignedRecommendedDeviceGroups(app, centralExportJSON);
        }

        /* Begin: Managed document migration */
        for (ManagedDocument managedDocument : managedDocumentDAO.listByCustomerId(customerId)) {
            CentralExportManagedDocumentJSON json = CentralExportManagedDocumentJSON.fromEntity(managedDocument, centralExportJSON);
            String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
            managedDocument.setProperty(key, json.getUuid());
            centralExportJSON.getDocuments().add(json);
        }

        /* End: Managed document migration */

        /* Begin: SSP content */
        byte[] customerKeyFinal = customerKey;
        // Decrypts raw template ciphertext with the customer key and decodes the result as UTF-8.
        CentralExportSspTextTemplateJSON.DecryptFunction decryptFnct = (byte[] cipher)  -> {
            return new String(
                    AES.decrypt(cipher, customerKeyFinal), StandardCharsets.UTF_8);
        };
        for (SspTextTemplate textTemplate : sspTextTemplateDAO.list(customerId)) {
            CentralExportSspTextTemplateJSON textTemplateJSON =
                    CentralExportSspTextTemplateJSON.fromEntity(textTemplate, decryptFnct);
            centralExportJSON.getSspTextTemplates().add(textTemplateJSON);
        }

        // The user management mode is passed to each group configuration so the JSON can be built
        // for that mode.
        String managementMode = customer.getPropertyValue("general.usermanagement.mode");
        for (SspGroupConfiguration groupConfiguration : sspGroupConfigurationDAO.list(customerId)) {
            CentralExportSspGroupConfigurationJSON groupConfigJson =
                    CentralExportSspGroupConfigurationJSON.fromEntity(groupConfiguration, centralExportJSON, managementMode);
            centralExportJSON.getSspGroupConfigurations().add(groupConfigJson);
        }
        /* End: SSP content */

        /* Begin: Users */
        for (User user : userDAO.list(customerId)) {
            CentralExportUserJSON userJSON = CentralExportUserJSON.fromEntity(user);
            centralExportJSON.getUsers().add(userJSON);
            // Users get the flag under a fixed key rather than the per-customer key used for the
            // managed objects above.
            user.setProperty(
                    "CentralExportMigrationFlag",
                    userJSON.getUuid());
        }
        /* End: Users */

        /* Begin: Settings */
        centralExportJSON.setSettingsGeneral(buildSettingsGeneral(customer));
        centralExportJSON.setSettingsAndroid(buildSettingsAndroid(customer, customerKey));
        // Apple settings need the export so far, because the DEP profile JSON built there is given
        // the export as well.
        centralExportJSON.setSettingsApple(buildSettingsApple(customer, customerKey, centralExportJSON));
        centralExportJSON.setSettingsMicrosoft(buildSettingsMicrosoft(customer));
        centralExportJSON.setSettingsChromeOs(buildSettingsChromeOs(customer));
        centralExportJSON.setSettingsDalvavio(buildSettingsDalvavio(customer, customerKey));
        /* End: Settings */

        return centralExportJSON;
    }

    // A null flag counts as disabled; only an explicit true throws and aborts the export.
    void validateDeviceGroup(DeviceGroup deviceGroup) {
        // cause of exception if autoenrollment for device group is active
        if (deviceGroup.getAutoEnrollmentEnabled() != null &&
                deviceGroup.getAutoEnrollmentEnabled()) {
            throw new IllegalArgumentException(
                    "Device group has autoenrollment enabled. " + deviceGroup);
        }
    }

    // Compares the owner's id with the MTA customer id; a match means the copy phase did not cover
    // this object.
    void validateOwner(HasOwner hasOwner) {
        if (Customer.MTA_CUSTOMER_ID.equals(hasOwner.getCustomer().getId())) {
            throw new IllegalArgumentException(
                    "The exported object is not owned by the migrating customer. Repeat 'copy from superadmin'. " + hasOwner);
        }
    }

    // Each approved app is owner-checked, converted, and has its restriction config and schema
    // decrypted before it is added.
    protected List<CentralExportApprovedAfwAppJSON> buildAfwApps(Customer customer, CentralExportJSON centralExportJSON, byte[] customerKey) throws DecryptionException {
        List<CentralExportApprovedAfwAppJSON> afwApps = new LinkedList<>();
        for (ApprovedAfwApp afwApp : approvedAfwAppDAO.listByCustomer(customer.getCustomerId())) {
            validateOwner(afwApp);
            CentralExportApprovedAfwAppJSON json = CentralExportApprovedAfwAppJSON.fromEntity(afwApp, centralExportJSON);
            decryptApprovedAfwAppProperties(customerKey, json);
            afwApps.add(json);
        }
        return afwApps;
    }

    // The CA keystore is re-packaged with the three listed aliases and the RA keystore with one. A
    // missing property leaves the matching JSON fields unset.
    void setCustomerCerts(Customer customer, CentralExportJSON centralExportJSON, byte[] customerKey) throws Exception {
        String property = customer.getPropertyValue("X509_CA_PKCS12");
        setKeystore(property,
                customerKey,
                centralExportJSON::setCustomerCaKeystore,
                centralExportJSON::setCustomerCaPw,
                "smc_ca", "smc_signature", "smc_apple_dep");
        property = customer.getPropertyValue("X509_RA_PKCS12");
        setKeystore(property,
                customerKey,
                centralExportJSON::setCustomerRaKeystore,
                centralExportJSON::setCustomerRaPw,
        		"smc_ra");
    }

    /**
     * Copies the key entries of the given aliases from a customer keystore into a new PKCS12 keystore
     * protected by a random password and passes the Base64 encoded keystore and the password to the setters.
     */
    public void setKeystore(String keystoreB64,
                             byte[] customerKey,
                             Consumer<String> setterKeystore,
                             Consumer<String> setterPw,
                             String... aliases) throws Exception {
    	
    	// Null or empty input returns before either setter is called.
    	if(StringUtils.isEmpty(keystoreB64)){
    		return;
    	}

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            // the stored keystore is protected with the Base64 encoded customer key
            char[] currentPassword = Base64.encodeBase64String(customerKey).toCharArray();

            byte[] keystore = Base64.decodeBase64(keystoreB64);
            InputStream keystoreIn = new ByteArrayInputStream(keystore);
            KeyStore currentKeystore = KeyStore.getInstance("PKCS12");
            // Loading fails with an exception if the stored keystore cannot be opened with the
            // derived password; the catch block logs it and rethrows.
            currentKeystore.load(keystoreIn, currentPassword);

            // A fresh password is generated on every call, so the CA and RA packages end up with
            // different passwords.
            char[] newPassword = SecureRandomStringUtils.random(NEW_PASSWORD_LENGTH, true, true).toCharArray();

            KeyStore transientKeyStore = KeyStore.getInstance("PKCS12");
            // Loading with nulls initializes an empty keystore, which is required before entries
            // can be added.
            transientKeyStore.load(null, null);

            // Aliases that have no key or no certificate chain are skipped without an error; the
            // resulting keystore may be empty but is still stored and returned.
            for(String alias : aliases){
            	PrivateKey privateKey = (PrivateKey)currentKeystore.getKey(alias, currentPassword);
            	Certificate[] certs = currentKeystore.getCertificateChain(alias);
            	if(privateKey != null && certs != null){
            		transientKeyStore.setKeyEntry(alias, privateKey, newPassword, certs);
            	}
            }

            // The same new password protects the keystore and every key entry in it, and it is
            // handed to the caller in plain form next to the Base64 keystore.
            transientKeyStore.store(baos, newPassword);
            setterPw.accept(String.valueOf(newPassword));
            String newKeystoreB64 = Base64.encodeBase64String(baos.toByteArray());
            setterKeystore.accept(newKeystoreB64);

        } catch (Exception e) {
            LOGGER.debug("Could not export keystore", e);
            throw e;
        }
    }

    // Decrypts with the customer key and builds the string with the platform default charset.
    void decryptIosManagedAppConfiguration(byte[] customerKey, App app, CentralExportAppJSON json)
            throws DecryptionException {

        for (CentralExportPropertyJSON propertyJSON : json.getManagedObjectProperties()) {
            if ("iOSManagedAppConfiguration".equals(propertyJSON.getKey())) {
                byte[] decrypted = AES.decodeAndDecrypt(propertyJSON.getValue(), customerKey);
                propertyJSON.setValue(new String(decrypted));
            }
        }
    }

    // Only properties under the encrypted task keys are decrypted; null values are left as null.
    // Like the app configuration, the plain bytes are turned into a string with the platform
    // default charset.
    void decryptTaskPropertyValues(byte[] customerKey, TaskBundle taskBundle, CentralExportTaskbundleJSON json)
            throws DecryptionException {

        for (CentralExportTaskbundleTaskJSON task : json.getTaskBundleTasks()) {
            for (CentralExportPropertyJSON property : task.getProperties()) {
                if (CentralExportConstants.ENCRYPTED_TASK_PROPERTY_KEYS.contains(property.getKey())) {
                    String message = property.getValue();
                    if (message != null) {
                        byte[] decrypted = AES.decodeAndDecrypt(message, customerKey);
                        property.setValue(new String(decrypted));
                    }
                }
            }
        }
    }

    // Restriction config and schema are decrypted and then Base64 encoded instead of being turned
    // into a string, so their bytes pass through unchanged.
    protected void decryptApprovedAfwAppProperties(byte[] customerKey, CentralExportApprovedAfwAppJSON json)
            throws DecryptionException {
        for (CentralExportPropertyJSON propertyJSON : json.getManagedObjectProperties()) {
            if ("AndroidForWorkAppRestrictionsConfig".equals(propertyJSON.getKey())
                || "AndroidForWorkAppRestrictionsSchema".equals(propertyJSON.getKey())) {
                byte[] decrypted = AES.decodeAndDecrypt(propertyJSON.getValue(), customerKey);
                propertyJSON.setValue(Base64.encodeBase64String(decrypted));
            }
        }
    }

    // Copies general customer settings into the JSON; the email default language falls back to
    // "en" when the property is missing.
    CentralExportSettingsGeneralJSON buildSettingsGeneral(Customer customer) {
        CentralExportSettingsGeneralJSON json = new CentralExportSettingsGeneralJSON();
        json.setSmcAppDenyUserInitiatedUnenrollment(getCustomerPropertyBool(customer, "client.features.userInitiatedUnenrollmentDenial"));
        json.setEmailConfigurationDefaultLanguage(CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en"));
        json.setEmailConfigurationOriginator(customer.getPropertyValue("email.personalName"));
        json.setEmailConfigurationEventMailRecipients(customer.getPropertyValue("email.eventHistory.adminmail.recipients"));
        json.setEmailConfigurationEventMailTimes(customer.getPropertyValue("email.eventHistory.adminmail.timetable"));
        json.setEmailConfigurationEventSeverity(customer.getPropertyValue("email.eventHistory.adminmail.severity"));
        json.setTechnicalContactEmail(customer.getPropertyValue("tc.email"));
        json.setTechnicalContactFirstName(customer.getPropertyValue("tc.firstName"));
        json.setTechnicalContactLastName(customer.getPropertyValue("tc.lastName"));
        json.setTechnicalContactInfo(customer.getPropertyValue("tc.info"));
        json.setTechnicalContactMobileNumber(customer.getPropertyValue("tc.mobile"));
        json.setTechnicalContactPhoneNumber(customer.getPropertyValue("tc.phone"));
        json.setPrivacyAdminLocateGranted(getCustomerPropertyBool(customer, "general.locateCapabilityGranted"));
        json.setPrivacyAppVisibilityGranted(getCustomerPropertyBool(customer, "general.appsVisibilityGranted"));
        return json;
    }

    // Knox license counts and expiry fall back to "0" and become 0 when the value is not numeric.
    CentralExportSettingsAndroidJSON buildSettingsAndroid(Customer customer, byte[] customerKey) {
        CentralExportSettingsAndroidJSON json = new CentralExportSettingsAndroidJSON();
        json.setManagementMode(customer.getPropertyValue("android.management.mode"));
        json.setSmcAppSyncInterval(customer.getPropertyValue("android.ClientSyncInterval"));
        json.setBaiduPushEnabled(getCustomerPropertyBool(customer, "android.baiduPushEnabled"));
        json.setClientAPKURL(customer.getPropertyValue("androidClientApkUrl"));
        json.setClientURL(customer.getPropertyValue("androidClientUrl"));
        json.setClientSmSecAPKURL(customer.getPropertyValue("androidClientSmSecApkUrl"));
        json.setClientSmSecURL(customer.getPropertyValue("androidClientSmSecUrl"));
        json.setKnoxPremiumLicenseKey(customer.getPropertyValue("samsung.knox.licenseKey"));
        json.setKnoxNumberOfLicenses(getCustomerPropertyLong(customer, "samsung.knox.numberOfLicenses", "0"));
        json.setKnoxLicenseValidUntil(getCustomerPropertyLong(customer, "samsung.knox.licenseValidUntil", "0"));
        return json;
    }

    // The APNs keystore is exported only when both its password and keystore properties are set.
    // Failures in the APNs or VPP parts are logged and rethrown, aborting the export. DEP settings
    // are added last.
    public CentralExportSettingsAppleJSON buildSettingsApple(Customer customer, byte[] customerKey, CentralExportJSON centralExportJSON)
            throws Exception {
        CentralExportSettingsAppleJSON appleJSON = new CentralExportSettingsAppleJSON();
        appleJSON.setActivationLockBypassEnabled(getCustomerPropertyBool(customer, "native.ios.activationLockBypassEnabled"));
        appleJSON.setSynchronizeDeviceName(getCustomerPropertyBool(customer, "native.ios.syncDeviceNameEnabled"));

        if (StringUtils.isNotEmpty(customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD"))
                && StringUtils.isNotEmpty(customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE"))) {
            try {
                APNSKeystoreTools keystoreTools = new APNSKeystoreTools(customer, customerKey);
                KeyStore keyStore = keystoreTools.getKeystore();

                String tmpKeystorePwd = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
                // The stored password is decrypted with the customer key and decoded as UTF-8; the
                // keystore is then written out under that same password, and both are sent.
                char[] keystorePassword = new String(AES.decodeAndDecrypt(tmpKeystorePwd, customerKey), StandardCharsets.UTF_8).toCharArray();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                keyStore.store(baos, keystorePassword);

                appleJSON.setPushServerPKCS12KeystorePassword(new String(keystorePassword));
                appleJSON.setPushServerPKCS12Keystore(Base64.encodeBase64String(baos.toByteArray()));
                appleJSON.setPushServerTopic(customer.getPropertyValue("APPLE_PUSHSERVER_TOPIC"));
                appleJSON.setPushServerAppleId(customer.getPropertyValue("APPLE_PUSHSERVER_APPLEID"));

                // The property keys contain spaces and are used exactly as stored.
                appleJSON.setApnsExpiryDate(customer.getPropertyValue("APNS expiry date"));
                appleJSON.setApnsRevoked(getCustomerPropertyBool(customer, "APNS revoked"));
            } catch (Exception e) {
                LOGGER.debug("Could not export APNs: " + e.getMessage());
                throw e;
            }
        }

        appleJSON.setAirPlayConfiguration(customer.getPropertyValue("apple.airplay.destinations"));

        // set vpp token and related information
        String vppToken = customer.getPropertyValue("apple.vpp.stoken");
        if (StringUtils.isNotEmpty(vppToken)) {
            try {
                // The VPP token is decrypted and then Base64 encoded, so the raw token bytes
                // survive the JSON.
                appleJSON.setVppSToken(Base64.encodeBase64String(AES.decodeAndDecrypt(vppToken, customerKey)));
                appleJSON.setVppSTokenUploadDate(getCustomerPropertyLong(customer, "apple.vpp.stoken.uploaddate", "0"));
                appleJSON.setVppAppleId(customer.getPropertyValue("apple.vpp.stoken.appleid"));
                appleJSON.setVppCountry(customer.getPropertyValue("apple.vpp.stoken.country"));
                appleJSON.setVppAutoAssign(customer.getPropertyValue("apple.vpp.autoassign"));
                appleJSON.setVppAppAutoUpdate(getCustomerPropertyBool(customer, "apple.vpp.appautoupdate"));
            } catch (Exception e) {
                LOGGER.error("Could not export sToken: " + e.getMessage());
                throw e;
            }
        }

        buildSettingsAppleDep(customer, customerKey, appleJSON, centralExportJSON);

        return appleJSON;
    }

    // Runs only when a DEP server token is present. The exported account details are decrypted and
    // Base64 encoded, and every DEP profile of the customer is added to the Apple settings.
    void buildSettingsAppleDep(Customer customer, byte[] customerKey, CentralExportSettingsAppleJSON json,
                               CentralExportJSON centralExportJSON) throws Exception {
        String depToken = customer.getPropertyValue("apple.dep.serverToken");
        if (StringUtils.isNotEmpty(depToken)) {
            char[] keyStorePwd = null;
            try (ByteArrayOutputStream depKeystoreOutputStream = new ByteArrayOutputStream()) {
                // The decrypted token is discarded; this call only makes a token that cannot be
                // decrypted with the customer key fail the export before DEP is marked configured.
                AES.decodeAndDecrypt(depToken, customerKey);
                json.setAppleDepConfigured(true);
                json.setAppleDepAccountDetails(Base64.encodeBase64String(
                        AES.decodeAndDecrypt(customer.getPropertyValue("apple.dep.accountDetails"), customerKey)));
                json.setAppleDepDefaultIosProfileUuid(customer.getPropertyValue("apple.dep.defaultProfile"));
                json.setAppleDepDefaultMacosProfileUuid(customer.getPropertyValue("apple.dep.defaultMacOsProfile"));
                for (AppleDepProfile appleDepProfile : appleDepProfileDAO.listByCustomer(customer.getCustomerId())) {
                    CenralExportDepProfileJSON depProfileJSON = CenralExportDepProfileJSON.fromEntity(centralExportJSON, appleDepProfile);
                    json.getAppDepProfiles().add(depProfileJSON);
                }
            } catch (Exception e) {
                LOGGER.error("Could not export DEP: " + e.getMessage());
                throw e;
            } finally {
                CommonUtilities.clearCharArrays(keyStorePwd);
            }
        }
    }

    // The sync interval falls back to "1440" when missing and becomes 0 when the stored value is
    // not numeric.
    CentralExportSettingsMicrosoftJSON buildSettingsMicrosoft(Customer customer) {
        CentralExportSettingsMicrosoftJSON json = new CentralExportSettingsMicrosoftJSON();
        json.setWinDesktopMdmSyncInterval(getCustomerPropertyLong(customer, "dmclient.windesktop.omaDmSyncInterval", "1440"));
        return json;
    }

    CentralExportSettingsChromeOsJSON buildSettingsChromeOs(Customer customer) {
        CentralExportSettingsChromeOsJSON json = new CentralExportSettingsChromeOsJSON();
        json.setSyncInterval(getCustomerPropertyLong(customer,
                "chrome.ClientSyncInterval",
                "1440"));
        return json;
    }

    // Exports SCEP settings for both providers with their challenge passwords decrypted and Base64
    // encoded, plus the device property template and the custom customer properties. Missing
    // string values fall back to the given defaults.
    CentralExportSettingsDalvavioJSON buildSettingsDalvavio(Customer customer, byte[] customerKey)
            throws DecryptionException {

        String pwdValue;
        String pwd;

        CentralExportSettingsDalvavioJSON json = new CentralExportSettingsDalvavioJSON();
        json.setScepServerUrl(CustomerUtils.getPropertyValueOrDefault(customer, "scep.serverURL", ""));
        json.setScepServerChallengeUrl(CustomerUtils.getPropertyValueOrDefault(customer, "scep.serverChallengeURL", ""));
        json.setScepChallengeUser(CustomerUtils.getPropertyValueOrDefault(customer, "scep.challengeUsr", ""));
        pwdValue = CustomerUtils.getPropertyValueOrDefault(customer, "scep.challengePwd", "");
        pwd = "";
        // isNotBlank also treats a value of only whitespace as absent, which leaves the exported
        // password as "".
        if (StringUtils.isNotBlank(pwdValue)) {
            pwd = Base64.encodeBase64String(AES.decodeAndDecrypt(pwdValue, customerKey));
        }
        json.setScepChallengePwd(pwd);
        json.setScepChallengeLength(CustomerUtils.getPropertyValueOrDefault(customer, "scep.challengeLength", "16"));
        json.setScepChallengeCharacters(CustomerUtils.getPropertyValueOrDefault(customer, "scep.challengeCharacters", "[0-9A-F]"));
        json.setScepUseProxy(getCustomerPropertyBool(customer, "scep.useHttpProxy"));

        json.setDuoScepServerUrl(CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.serverURL", "https://duo101cms.csspki.com/SCEP/api/scep"));
        json.setDuoScepServerChallengeUrl(CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.serverChallengeURL", "https://duo101cms.csspki.com/SCEP"));
        json.setDuoScepChallengeUser(CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.challengeUsr", ""));
        String duoPwdValue = CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.challengePwd", "");
        String duoPwd = "";
        if (StringUtils.isNotBlank(duoPwdValue)) {
            duoPwd = Base64.encodeBase64String(AES.decodeAndDecrypt(duoPwdValue, customerKey));
        }
        json.setDuoScepChallengePwd(duoPwd);

        json.setDefaultDevicePropertiesJson(customer.getPropertyValue("config.gui.DevicePropertyTemplate"));

        // Every custom property is exported except those whose key is on the blacklist.
        List<CustomerProperty> customerPropetries = customerDAO.listCustomPropertiesByCustomerId(customer.getCustomerId());

        List<CentralExportPropertyJSON> customerPropetriesJson =  customerPropetries.stream()
                .filter(p -> !CentralExportConstants.CUSTOM_CUSTOMER_PROPERTY_BLACKLIST.contains(p.getPropertyKey()))
                .map(p -> new CentralExportPropertyJSON(p.getPropertyKey(), p.getValue()))
                .collect(Collectors.toList());
        json.setCustomCustomerProperties(customerPropetriesJson);

        return json;
    }

    // Does nothing unless Android enterprise is configured. Every "android.afw." property is
    // copied verbatim except the private key, which is decrypted and Base64 encoded. Three binding
    // entries are then added: the original server address, customer id and customer name.
    public void addAndroidEnterpriseSettingsToSettingsJson(Customer customer, byte[] customerKey,
                                                           CentralExport3rdPartyTokenJson json) throws DecryptionException {

        if (CustomerUtils.isAfwConfigured(customer)) {
            HashMap<String, String> afwProperties = new HashMap<>();
            for (Map.Entry<String, CustomerProperty> propertyEntry : customer.getCustomerProperties().entrySet()) {
                if (!propertyEntry.getKey().startsWith("android.afw.")) {
                    continue;
                }

                if ("android.afw.privateKey".equals(propertyEntry.getKey())) {
                    byte[] plainAfwPrivateKey = AES.decodeAndDecrypt(propertyEntry.getValue().getValue(), customerKey);
                    afwProperties.put("android.afw.privateKey", Base64.encodeBase64String(plainAfwPrivateKey));
                    continue;
                }

                afwProperties.put(propertyEntry.getKey(), propertyEntry.getValue().getValue());
            }

            // With a managed Google domain the core server address is used; otherwise the
            // customer-specific server URL is used.
            if (CustomerUtils.isAfwManagedGoogleDomainConfigured(customer)) {
                afwProperties.put("android.afw.customerBindingOriginalServerFqdn",
                        mdmSystemConfiguration.getCoreServerFqdn());
            } else {
                afwProperties.put("android.afw.customerBindingOriginalServerFqdn",
                        mdmSystemConfiguration.getCustomerizedServerUrl(customer));
            }
            afwProperties.put("android.afw.customerBindingOriginalCustomerId", String.valueOf(customer.getCustomerId()));
            afwProperties.put("android.afw.customerBindingOriginalCustomerName", customer.getName());
            json.setAfwCustomerSettings(afwProperties);
        }
    }

    /**
     * return true if the customer property of the given key has a value,
     * which is evaluated to "true" by the boolean parser.
     */
    private boolean getCustomerPropertyBool(Customer customer, String key) {
        return BooleanParser.isValueTrue(customer.getPropertyValue(key));
    }

    // Missing values take the given default; a value NumberUtils does not accept, such as "abc",
    // gives 0.
    private long getCustomerPropertyLong(Customer customer, String key, String defaultValue) {
        String value = CustomerUtils.getPropertyValueOrDefault(customer, key, defaultValue);
        if (NumberUtils.isCreatable(value)) {
            return Long.valueOf(value);
        } else {
            return 0L;
        }
    }

    // The row is reloaded by id and saved in its own transaction, so the new state is written
    // regardless of the caller's transaction.
    void updateProgressState(CentralExport exportEntity, CentralExportProgressState state) {

        CentralExport exportEntityReloaded = centralExportDAO.getByIdOwnTx(exportEntity.getId());
        exportEntityReloaded.setProgressState(state);
        centralExportDAO.persistOrMergeOwnTx(exportEntityReloaded, "system");
    }

    // Matches the fromEntity factories of the policy JSON types, which also receive the key and
    // the object's revision history.
    private interface PolicyRevisionFunction<T extends CentralExportPolicyJSON> {
        T apply(byte[] key, ManagedObject entity, CentralExportJSON exportJson, List<ManagedObjectRevision> revisions);
    }

    <T extends CentralExportPolicyJSON> List<T> policiesToJSON(CustomerInfoDTO customerInfo, AbstractManagedObjectDAO<?> dao, CentralExportJSON exportJson,
                                                               PolicyRevisionFunction<T> jsonProducer)
            throws IOException {
        // For each object the DAO lists for the customer: check the owner, load its revisions,
        // build the JSON, flag the entity with the JSON UUID, and then attach the decrypted
        // profile content in Base64.
        List<T> jsonList = new LinkedList<>();
        Long customerId = customerInfo.getCustomerId();
        for (ManagedObject profile : dao.listByCustomerId(customerId)) {
            validateOwner(profile);
            List<ManagedObjectRevision> revisions = dao.listManagedObjectRevisionByCustomerIdAndManagedObjectId(
                    customerId, profile.getManagedObjectId());

            T json = jsonProducer.apply(customerInfo.getCustomerKey(), profile, exportJson, revisions);
            String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
            profile.setProperty(key, json.getUuid());

            setProfileContentAsB64(customerInfo.getCustomerKey(), profile, json);
            jsonList.add(json);
        }
        return jsonList;
    }

    void setProfileContentAsB64(byte[] customerKey, ManagedObject managedObject, CentralExportManagedObjectJSON json)
            throws IOException {
        // The object must be a profile or the cast throws ClassCastException. The file is read
        // through a stream that decrypts it with the customer key, and the whole content is held
        // in memory before encoding.
        IsProfile profile = (IsProfile) managedObject;
        try (MdmFileInputStream in = new MdmFileInputStream(
                managedObject.getCustomer(), profile.getMdmFile(), customerKey)) {
            byte[] data = IOUtils.toByteArray(in);
            json.setProfileContentB64(Base64.encodeBase64String(data));
        }
    }

    // Groups the customer, its id and its key for the copy and export helpers. The constructor
    // keeps the caller's array reference, not a copy, so clearing the key in the caller's finally
    // block affects what this object holds.
    public static class CustomerInfoDTO {
        private Customer customer;
        private Long customerId;
        private byte[] customerKey;

        public CustomerInfoDTO(Customer customer, byte[] customerKey) {
            this.customer = customer;
            this.customerId = customer.getCustomerId();
            this.customerKey = customerKey;
        }

        public Customer getCustomer() {
            return customer;
        }

        public Long getCustomerId() {
            return customerId;
        }

        public byte[] getCustomerKey() {
            return customerKey;
        }
    }

    // Adds the MTA key, which the copy phase needs to decrypt data stored for super-admin objects.
    public static class CustomerInfoWithMtaKeyDTO extends CustomerInfoDTO {

        private byte[] mtaKey;

        public CustomerInfoWithMtaKeyDTO(Customer customer, byte[] customerKey, byte[] mtaKey) {
            super(customer, customerKey);
            this.mtaKey = mtaKey;
        }

        public byte[] getMtaKey() {
            return mtaKey;
        }
    }

    // Sends the central ids of the devices waiting for central sync in the unlock message first.
    // Only after that call returns does it mark the export finished, delete those mapping rows and
    // remove the migration lock in the caller's transaction, so a failed send leaves local state
    // unchanged.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void finishMigration(Long customerId) throws Exception {

        Customer customer = customerDAO.getById(customerId);
        List<Long> centralDeviceIds = deviceMappingDAO.listCentralDeviceIdsByCustomerIdAndState(customerId, CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
        CentralExportCustomerUnlockJSON unlockJson = new CentralExportCustomerUnlockJSON(centralDeviceIds);
        centralClient.sendUnlockCustomerToCentral(customer, unlockJson);

        Optional<CentralExport> exportOpt = centralExportDAO.getByCustomerId(customerId);
        if (exportOpt.isPresent()) {
            CentralExport centralExport = exportOpt.get();
            centralExport.setFinishedAt(new Date());
            centralExport.setProgressState(CentralExportProgressState.FINISHED);
        }

        deviceMappingDAO.deleteByCustomerIdAndState(customerId, CentralExportDeviceState.WAITING_FOR_CENTRAL_SYNC);
        customer.deleteProperty("centralexport.migrationlock");
    }

    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deactivateAfw(Customer customer) {
        if (CustomerUtils.isAfwConfigured(customer)) {

            customer.getCustomerProperties().keySet().stream()
                    .filter(propertyKey -> propertyKey.startsWith("android.afw."))
                    .forEach(propertyKey ->
                            customerDAO.updateCustomerPropertyKey(
                                    customer.getCustomerId(),
                                    propertyKey,
                                    "centralexport.migrated." + propertyKey));

            // mark android enterprise as migrated
            customerDAO.insertOrUpdateCustomerPropertyInRunningTransaction(
                    customer.getCustomerId(),
                    "centralexport.migrated.afw",
                    "true",
                    "Migration");
        }
    }

    // Runs in its own transaction; a null or empty list does nothing. Each UUID must match an app
    // carrying the failed-binary marker with that value; the marker is removed, and a missing
    // match throws. The app transfer counter then grows by the list size, for example from 3 to 5
    // for two UUIDs.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void confirmAppsUploadedInCentral(List<String> confirmedUUIDs, Long customerId) {

        if(CollectionUtils.isEmpty(confirmedUUIDs)){
            return;
        }

        for (String confirmedUUId : confirmedUUIDs){
            Optional<App> failedAppOpt = appDAO.getAppByCustomerIdAndManagedObjectPropertyKeyAndValue(customerId, "CentralExportMigrateBinaryFailedMarker", confirmedUUId);
            if (failedAppOpt.isPresent()){
                ManagedObject failedApp = failedAppOpt.get();
                failedApp.removeProperty("CentralExportMigrateBinaryFailedMarker");
            } else {
                throw new ObjectNotFoundException("App not found");
            }
        }

        Optional<CentralExport> centralExportOpt = centralExportDAO.getByCustomerId(customerId);
        if (centralExportOpt.isPresent()) {
            CentralExport centralExport  = centralExportOpt.get();
            // Increments by the number of UUIDs passed in, which equals the number of markers
            // removed because any unmatched UUID has already thrown.
            centralExport.setAppBinaryTransferCount(centralExport.getAppBinaryTransferCount() + confirmedUUIDs.size());
        } else {
            throw new ObjectNotFoundException("System should be in migration mode");
        }
    }

    // Same flow as for apps, but for managed documents and the document transfer counter; a
    // missing document or a missing progress row throws ObjectNotFoundException.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void confirmManagedDocumentsUploadedInCentral(List<String> confirmedUUIDs, Long customerId) {

        if(CollectionUtils.isEmpty(confirmedUUIDs)){
            return;
        }

        for (String confirmedUUId : confirmedUUIDs){
            Optional<ManagedDocument> failedDocOpt = managedDocumentDAO.getDocByCustomerIdAndManagedObjectPropertyKeyAndValue(customerId, "CentralExportMigrateBinaryFailedMarker", confirmedUUId);
            if (failedDocOpt.isPresent()){
                ManagedObject failedDoc = failedDocOpt.get();
                failedDoc.removeProperty("CentralExportMigrateBinaryFailedMarker");
            } else {
                throw new ObjectNotFoundException("Managed Document not found");
            }
        }

        Optional<CentralExport> centralExportOpt = centralExportDAO.getByCustomerId(customerId);
        if (centralExportOpt.isPresent()) {
            CentralExport centralExport  = centralExportOpt.get();
            centralExport.setDocumentBinaryTransferCount(centralExport.getDocumentBinaryTransferCount() + confirmedUUIDs.size());
        } else {
            throw new ObjectNotFoundException("System should be in migration mode");
        }
    }
}

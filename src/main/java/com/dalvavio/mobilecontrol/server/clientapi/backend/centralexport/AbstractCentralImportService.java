/*
 * Imports a customer export, received as a CentralExportJSON, into this server and supports the
 * migration steps around it. doDataImport runs fixed phases, such as app groups, profiles,
 * compliance sets, device groups, apps, documents, task bundles, SSP data, settings and users.
 * Each phase adds entities keyed by their export uuid to one shared map, and later phases resolve
 * their references through that map, so the phase order is what makes references resolvable.
 * centralImportDAO.saveFinal then receives the map, the old properties to drop and the customer.
 * Objects that already exist under the same name, compared without case, are reused and detached
 * rather than duplicated. Devices are then imported one per call with doDeviceImport, which finds
 * the saved objects again through the CentralImportMigrationFlag property written during the data
 * import; unlockCustomer ends the migration.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceSynchronizationService;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.appledep.AuthDTO;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport3rdPartyTokenJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportFeatureJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.appgroup.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceViolationActionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportActiveAssignedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportAssignedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportComplianceViolationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportDeviceJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportDevicePropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportInstalledAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportInstalledCertificateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportInstalledProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportOsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportScanDetailJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportScanResultJSON;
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
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CenralExportDepProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAndroidJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAppleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsChromeOsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsGeneralJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsMicrosoftJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsDalvavioJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspEnrollmentConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.user.CentralExportAppleVppUserJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.user.CentralExportUserJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.NameAppTypeDTO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserCreateDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserListDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.Asynchronous;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Imports exported customer data, settings and devices.
 */
public abstract class AbstractCentralImportService {

    /**
     * Shared JBoss logger; the timing calls in doDataImport also go through it via
     * CentralExportUtils.logTime.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractCentralImportService.class);
    /**
     * Used with find(), not matches(), so any run of digits or dots anywhere in the value counts.
     * For example, "14.2" and "iOS 14" both qualify, while "latest" does not.
     */
    private static final Pattern OS_PATTERN = Pattern.compile("[0-9\\.]+");
    /**
     * Fallback description that handleProfilePerOs gives to profiles whose exported description is
     * blank or whitespace only.
     */
    static final String DESCRIPTION = "Dalvavio Mobile";
    /**
     * Page size that setUserResult passes to userService when it walks the customer's users page
     * by page.
     */
    static final int BATCH_SIZE_USER_QUERY = 500;
    /**
     * Chunk size for bulk user creation in resolveUsers. For example, 250 exported users give
     * three createUserBulk calls of 100, 100 and 50.
     */
    private static final int BATCH_SIZE_CREATE_USERS = 100;
    /**
     * Retry count handed to SynchronousRetryHandler by upsertCustomerProperty when a customer
     * property write fails.
     */
    private static final int PROPERTY_PERSIST_RETRY_COUNT = 2;
    /**
     * Persistence context used to detach reused entities, so edits made during the import are not
     * flushed on their own, and to get revision references in getAssignedObjects.
     */
    @PersistenceContext
    private EntityManager em;
    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;
    @Inject
    protected CustomerDAO customerDAO;
    @Inject
    private DeviceDAO deviceDAO;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private CentralImportDAO centralImportDAO;
    @Inject
    private DeviceGroupDAO deviceGroupDAO;
    @Inject
    private GenericProfileDAO genericProfileDAO;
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
    private TaskBundleDAO taskBundleDAO;
    @Inject
    private AppDAO appDAO;
    @Inject
    private ApprovedAfwAppDAO afwAppDAO;
    @Inject
    private ManagedDocumentDAO managedDocumentDAO;
    @Inject
    private AppReputationDAO appReputationDAO;
    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;
    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;
    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;
    @Inject
    private OsDAO osDAO;
    @Inject
    private UserDAO userDAO;
    @Inject
    private AppleDepDeviceSynchronizationService depSynchronizationService;
    @Inject
    private AppleDepAuthenticationService authService;
    @Inject
    private AppleDepWebserviceInterface appleDepWebserviceInterface;
    @Inject
    private AppleDepProfileDAO depProfileDAO;
    @Inject
    @BasicUserService
    private UserService userService;

    /**
     * Result of one import phase for managed objects. It holds the new or reused entities keyed by
     * export uuid, plus the properties that reused objects carried before the import. doDataImport
     * gathers those old properties so saveFinal can delete them, because the reused objects'
     * property maps are cleared and refilled from the export.
     */
    static class ManagedObjectResult<T extends ManagedObject> {

        private Map<String, T> objectsToSave;
        private List<ManagedObjectProperty> propertiesToRemove;

        public ManagedObjectResult(Map<String, T> objectsToSave, List<ManagedObjectProperty> propertiesToRemove) {
            this.objectsToSave = objectsToSave;
            this.propertiesToRemove = propertiesToRemove;
        }

        public Map<String, T> getObjectsToSave() {
            return objectsToSave;
        }

        public List<ManagedObjectProperty> getPropertiesToRemove() {
            return propertiesToRemove;
        }
    }

    /**
     * Runs the whole non-device import for one customer. Each phase adds entities keyed by export
     * uuid to the entities map, and later phases depend on earlier ones: compliance sets need app
     * groups, device groups need compliance sets, apps and documents need device groups, task
     * bundles need profiles, apps and documents, SSP configs need text templates and device
     * groups, and the Apple DEP settings need device groups and task bundles. resolvedUsers must
     * come from resolveUsers, because handleAllUsers fails on any exported user missing from it.
     * Nothing from the map is persisted until saveFinal, whose device group id mapping is returned
     * so the caller can pass central group ids to doDeviceImport.
     */
    protected CentralExportResultJSON doDataImport(CentralExportJSON export, Customer customer, byte[] key, Map<String, User> resolvedUsers, Map<String, String> userGroupsNameToId)
            throws Exception {
        // Detaching means the many setProperty calls below change only the in-memory customer. The
        // customer is then handed to saveFinal together with everything else, instead of being
        // flushed piecemeal by the persistence context.
        em.detach(customer);
        // Read once and used only as a tag in the timing log lines.
        String cloudCustomerId = customer.getPropertyValue("cloud.customer.id");

        // lock customer
        customer.setProperty("centralexport.migrationlock", "true");

        CentralExportUtils.logTime(LOGGER, "start import customer certs", cloudCustomerId);
        // The CA and RA keystores are re-encrypted with the customer key before any other phase
        // runs. A failure here aborts the import before any entity is built.
        handleCustomerCerts(export, customer, key);

        CentralExportUtils.logTime(LOGGER, "start import app groups", cloudCustomerId);
        // Shared lookup from export uuid to entity. Phases that take it as a parameter resolve
        // references through it, and the SSP, text template and DEP phases also write into it
        // directly.
        Map<String, HasId> entities = new HashMap<>();
        // Collects the old properties of reused profiles, apps and documents;
        // handleAllApprovedAfwApps always contributes an empty list.
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        // App groups go first because handleAllCompliancePolicies looks up the app group of each
        // criterion in entities.
        Map<String, AppReputation> allAppGroups = handleAllAppGroups(export, customer);
        entities.putAll(allAppGroups);

        CentralExportUtils.logTime(LOGGER, "start import policies", cloudCustomerId);
        // Profiles come before device groups and task bundles, because task bundle tasks and SSP
        // enrollment packages reference profiles by export uuid.
        ManagedObjectResult<ManagedObject> profileResult = this.handleAllProfiles(export, key, customer);
        entities.putAll(profileResult.getObjectsToSave());
        propertiesToRemove.addAll(profileResult.getPropertiesToRemove());

        CentralExportUtils.logTime(LOGGER, "start import compliance policies", cloudCustomerId);
        // Compliance sets must be in entities before handleAllDeviceGroups, which resolves the
        // corporate and employee sets of each group from it.
        Map<String, ComplianceCriteriaSet> allCompliancePolicies = handleAllCompliancePolicies(export, customer, entities);
        entities.putAll(allCompliancePolicies);

        CentralExportUtils.logTime(LOGGER, "start import device groups", cloudCustomerId);
        // Device groups must precede apps, documents, SSP configs and the Apple DEP settings,
        // which all look up device groups by uuid.
        Map<String, DeviceGroup> alldeviceGroups = handleAllDeviceGroups(export, customer, entities);
        entities.putAll(alldeviceGroups);

        CentralExportUtils.logTime(LOGGER, "start import apps", cloudCustomerId);
        // Apps need the device groups for their recommended assignments, and they are added before
        // task bundles so tasks can point at them.
        ManagedObjectResult<App> allApps = handleAllApps(export, customer, key, entities);
        entities.putAll(allApps.getObjectsToSave());
        propertiesToRemove.addAll(allApps.getPropertiesToRemove());

        CentralExportUtils.logTime(LOGGER, "start import afw apps", cloudCustomerId);
        // Approved Android for Work apps are resolved by product id and need no other entities;
        // their properties-to-remove list is always empty, so it is not merged.
        ManagedObjectResult<ApprovedAfwApp> allAfwApps = handleAllApprovedAfwApps(export, customer, key);
        entities.putAll(allAfwApps.getObjectsToSave());

        CentralExportUtils.logTime(LOGGER, "start import documents", cloudCustomerId);
        // Documents resolve their assigned device groups from entities and are added before task
        // bundles, which may reference them.
        ManagedObjectResult<ManagedDocument> allManagedDocuments = handleAllManagedDocuments(export, customer, entities);
        entities.putAll(allManagedDocuments.getObjectsToSave());
        propertiesToRemove.addAll(allManagedDocuments.getPropertiesToRemove());

        CentralExportUtils.logTime(LOGGER, "start import taskbundles", cloudCustomerId);
        // Task bundles run after all managed-object phases so each task's managed object uuid can
        // be resolved; the DEP settings later look task bundles up in entities.
        Map<String, TaskBundle> allTaskBundles = handleAllTaskBundles(export, customer, entities);
        entities.putAll(allTaskBundles);

        CentralExportUtils.logTime(LOGGER, "start import ssp text templates", cloudCustomerId);
        // Text templates are written straight into entities, and they must be there before
        // handleSspGroupConfigs resolves post-install and terms-of-use texts.
        handleSppTextTemplates(export, customer, key, entities);

        CentralExportUtils.logTime(LOGGER, "start import ssp configs", cloudCustomerId);
        // Replaces every SSP group configuration of the customer; user groups are matched by name
        // through userGroupsNameToId, which maps a group name to its cloud id.
        handleSspGroupConfigs(export, customer, entities, userGroupsNameToId);

        CentralExportUtils.logTime(LOGGER, "start import settings", cloudCustomerId);
        // The settings calls only write customer properties, except handleSettingsApple, which may
        // also add DEP profiles to entities and therefore needs device groups and task bundles
        // already present.
        handleSettingsGeneral(export, customer);
        handleSettingsAndroid(export, customer, key);
        handleSettingsApple(export, customer, key, entities);
        handleSettingsMicrosoft(export, customer);
        handleSettingsChromeOs(export, customer);
        handleSettingsDalvavio(export, customer, key);

        CentralExportUtils.logTime(LOGGER, "start import users", cloudCustomerId);
        // Users come last; they copy exported fields onto the users that resolveUsers already
        // created.
        Map<String, User> allUsers = handleAllUsers(export, customer, resolvedUsers);
        entities.putAll(allUsers);

        CentralExportUtils.logTime(LOGGER, "start saveFinal", cloudCustomerId);
        // Single persistence step for the collected entities, the old properties and the customer.
        // The returned map translates device group ids, and the caller needs it for
        // doDeviceImport.
        Map<Long, Long> deviceGroupIdMapping = centralImportDAO.saveFinal(export, entities, propertiesToRemove, customer, key);
        CentralExportUtils.logTime(LOGGER, "finished saveFinal", cloudCustomerId);

        // Only the device group id mapping is reported back; all other results live in the
        // database after saveFinal.
        return new CentralExportResultJSON(deviceGroupIdMapping);
    }

    /**
     * Checks that a migration request belongs to the session that started the migration. On the
     * first call the customer has no stored unique flag, so the session's flag is stored and the
     * comparison passes for that part. For example, with a stored flag "A", a session flag "A",
     * and a migration flag equal to the session's migration uuid, the result is true. A different
     * session flag, a blank migration flag, or a different migration uuid gives false and logs an
     * error.
     */
    public boolean checkUniqueFlags(Customer customer, CentralExportSession session) {
        String uniqueFlagCustomer = customer.getPropertyValue("centralexport.uniqueflag");
        String migrationFlag = customer.getPropertyValue("centralexport.migrationflag");

        if (StringUtils.isEmpty(uniqueFlagCustomer)) {
            uniqueFlagCustomer = session.getUniqueFlag();
            // Storing the flag here ties every later request to the first session that reached
            // this check.
            customerDAO.insertOrUpdateCustomerProperty(customer.getCustomerId(), "centralexport.uniqueflag", uniqueFlagCustomer, "system");
        }

        // All four conditions must hold; a blank migration flag on the customer rejects every
        // session, even one whose unique flag matches.
        boolean isUnique = (StringUtils.isNotBlank(migrationFlag) &&
                StringUtils.isNotBlank(uniqueFlagCustomer) &&
                uniqueFlagCustomer.equals(session.getUniqueFlag()) &&
                migrationFlag.equals(session.getMigrationUuid()));

        if (!isUnique) {
            LOGGER.error("Request denied for customer: " + session.getCustomerUuid() + ". Token is invalid.");
        }

        return isUnique;
    }

    /**
     * The export carries up to two PKCS12 keystores, one for CA and one for RA. Each one present
     * is re-encrypted with the customer key and stored in its own customer property; an absent
     * keystore is skipped without touching the existing property.
     */
    private void handleCustomerCerts(CentralExportJSON export, Customer customer, byte[] customerKey) throws Exception {
        handleKeystore(export::getCustomerCaKeystore,
                export::getCustomerCaPw,
                customer,
                customerKey,
                "X509_CA_PKCS12");

        handleKeystore(export::getCustomerRaKeystore,
                export::getCustomerRaPw,
                customer,
                customerKey,
                "X509_RA_PKCS12");
    }

    /**
     * Converts an exported Base64 PKCS12 keystore into a new PKCS12 protected by a password
     * derived from the customer key, and stores it Base64-encoded under propertyKey. An empty
     * keystore string returns at once, so the password supplier is not read. Only aliases with
     * both a private key and a certificate chain are copied; an alias that holds only a trusted
     * certificate has no key, so it is dropped. Any failure is logged at debug level and rethrown,
     * which stops the whole import.
     */
    void handleKeystore(Supplier<String> getterKeystore, Supplier<String> getterPw, Customer customer, byte[] customerKey,
                        String propertyKey) throws Exception {
        if (StringUtils.isEmpty(getterKeystore.get())) {
            return;
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The exported password opens the source store and is also used for each key entry, so
            // the source must use one password for all its entries.
            char[] currentPassword = getterPw.get().toCharArray();
            byte[] keystoreBytes = Base64.decodeBase64(getterKeystore.get());
            KeyStore currentKeystore = KeyStore.getInstance("PKCS12");
            currentKeystore.load(new ByteArrayInputStream(keystoreBytes), currentPassword);

            KeyStore transientKeyStore = KeyStore.getInstance("PKCS12");
            // Loading with null creates an empty keystore, which is required before entries can be
            // set on it.
            transientKeyStore.load(null, null);
            // The new store and entry password is the Base64 text of the customer key, read as
            // UTF-8 characters; code that later opens these keystores must derive the same
            // characters from the same key.
            char[] newPassword = CommonUtilities.bytesToChar(Base64.encodeBase64(customerKey), StandardCharsets.UTF_8);
            Enumeration<String> aliases = currentKeystore.aliases();

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                PrivateKey privateKey = (PrivateKey) currentKeystore.getKey(alias, currentPassword);
                Certificate[] certs = currentKeystore.getCertificateChain(alias);

                if (privateKey != null && certs != null) {
                    transientKeyStore.setKeyEntry(alias, privateKey, newPassword, certs);
                }
            }

            // Writing with the new password re-encrypts both the store and its entries, so the
            // exported password is no longer needed.
            transientKeyStore.store(baos, newPassword);
            String migratedKeytoreB64 = Base64.encodeBase64String(baos.toByteArray());
            customer.setProperty(propertyKey, migratedKeytoreB64);
            LOGGER.debug("Added keystore: " + propertyKey);
        } catch (Exception e) {
            LOGGER.debug("Could not import keystore", e);
            throw e;
        }
    }

    /**
     * Copies the exported profile data onto the users that resolveUsers created, matching each
     * exported user by uuid. A uuid with no entry in resolvedUsers throws at once, so the import
     * stops on the first unresolved user. Each entry is cast to CloudUser, so the resolved users
     * must be of that type. The result maps export uuid to user and is merged into the entities
     * map for saveFinal.
     */
    Map<String, User> handleAllUsers(CentralExportJSON export, Customer customer, Map<String, User> resolvedUsers) {
        Map<String, User> result = new HashMap<>();

        for (CentralExportUserJSON userJSON : export.getUsers()) {
            String userUUID = userJSON.getUuid();
            CloudUser cloudUser = (CloudUser) resolvedUsers.get(userUUID);
            if (cloudUser == null) {
                throw new CentralExportUnresolvedReferenceException(customer, cloudUser, "Could not find resolved user", userUUID);
            }
            cloudUser.setCustomer(customer);
            cloudUser.setDisplayName(userJSON.getDisplayName());
            cloudUser.setEmail(userJSON.getEmail());
            cloudUser.setFirstName(userJSON.getFirstName());
            cloudUser.setLastName(userJSON.getLastName());

            // Exported properties are applied first, so the migration flag set next replaces any
            // exported property with the same key.
            for (CentralExportPropertyJSON propertyJSON : userJSON.getUserProperties()) {
                cloudUser.setProperty(propertyJSON.getKey(), propertyJSON.getValue());
            }
            // getUser in the device import finds this user again through this property, so the
            // flag is what links imported devices to users.
            cloudUser.setProperty("CentralImportMigrationFlag", userJSON.getUuid());

            CentralExportAppleVppUserJSON appleVppUserJSON = userJSON.getAppleVppUser();
            // A VPP user record is created only when the export has one; it is linked both ways,
            // from the VPP user to the user and back.
            if (appleVppUserJSON != null) {
                AppleVppUser appleVppUser = new AppleVppUser();
                appleVppUser.setClientUserIdStr(appleVppUserJSON.getClientUserIdStr());
                appleVppUser.setCustomer(customer);
                appleVppUser.setInvitationDate(appleVppUserJSON.getInvitationDate());
                appleVppUser.setInvited(appleVppUserJSON.isInvited());
                appleVppUser.setInviteUrl(appleVppUserJSON.getInviteUrl());
                appleVppUser.setUser(cloudUser);
                appleVppUser.setManagedAppleId(appleVppUserJSON.getManagedAppleId());
                cloudUser.setAppleVppUser(appleVppUser);
            }

            // Keyed by the export uuid, the same key used in resolvedUsers and in the device
            // JSON's user uuid.
            result.put(userJSON.getUuid(), cloudUser);
        }

        return result;
    }

    /**
     * Imports apps in four passes, one per platform pair: Android, iOS, macOS and Windows desktop.
     * Each pass checks for existing apps only among its own app types, so an app named "Mail" for
     * Android never collides with one named "Mail" for iOS. Exported apps whose type is in none of
     * the four lists are not imported. The per-pass entities and old properties are merged into
     * one result.
     */
    ManagedObjectResult<App> handleAllApps(CentralExportJSON export, Customer customer, byte[] key, Map<String, HasId> objectsToSafe) throws EncryptionException {
        Map<String, App> resultToSave = new HashMap<>();
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();
        // Reused for each pass; every pass result is merged before the variable is overwritten.
        ManagedObjectResult<App> appsToSave = null;
        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.androidFile, AppType.androidLink));
        resultToSave.putAll(appsToSave.getObjectsToSave());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.iosFile, AppType.iosLink));
        resultToSave.putAll(appsToSave.getObjectsToSave());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.macosPkgFile, AppType.macosLink));
        resultToSave.putAll(appsToSave.getObjectsToSave());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.windesktopAppStoreLink, AppType.windesktopWin32Link));
        resultToSave.putAll(appsToSave.getObjectsToSave());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        return new ManagedObjectResult<>(resultToSave, propertiesToRemove);
    }

    /**
     * Builds apps for one set of app types. A single DAO query returns the names and types of
     * existing apps among the exported names, and checkAppExists matches each exported app against
     * that list. A matched app is loaded, its current properties are kept aside for deletion, it
     * is detached, and its properties, files and recommended groups are cleared so only exported
     * data remains. A new app starts at revision 0. Recommended device groups are looked up in
     * objectsToSafe, so device groups must already be in the map.
     */
    ManagedObjectResult<App> handleAppsByType(CentralExportJSON export, Customer customer, byte[] key, Map<String, HasId> objectsToSafe,
                                              List<AppType> appTypes) throws EncryptionException {
        Map<String, App> result = new HashMap<>();
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();
        Long customerId = customer.getCustomerId();
        // The export holds apps of every type; only the types in this pass are kept, and both the
        // duplicate query and the loop use this filtered list.
        List<CentralExportAppJSON> appsByType = export.getApps().stream().filter(a -> appTypes.contains(a.getAppType())).collect(Collectors.toList());
        List<String> appNames = appsByType.stream().map(CentralExportManagedObjectJSON::getName).collect(Collectors.toList());
        List<NameAppTypeDTO> duplicateNameDtos = appDAO.listNameAppTypeByAppNamesAndAppTypes(customerId, appNames, appTypes);

        for (CentralExportAppJSON appJson : appsByType) {
            App app = null;

            if (checkAppExists(appJson, duplicateNameDtos)) {
                // The load uses the exported name and type; it relies on the duplicate query
                // having matched a stored app for this customer under that name.
                app = appDAO.getByCustomerIdAndNameAndAppType(customerId, appJson.getName(), appJson.getAppType());
                // Collected before the map is cleared, because clearing detaches these rows from
                // the app, and saveFinal must delete them separately.
                propertiesToRemove.addAll(app.getManagedObjectProperties().values());
                // Detaching before the clears keeps them from being flushed as changes to the
                // stored app; the changes reach the database only through saveFinal.
                em.detach(app);
                app.getManagedObjectProperties().clear();
                app.getMdmFiles().clear();
                app.getAssignedRecommendedDeviceGroups().clear();
            } else {
                app = new App();
                app.setAssignedRecommendedDeviceGroups(new HashSet<>());
                // New apps start at revision 0; reused apps keep the revision they already had.
                app.setRevision(0L);
            }

            app.setDescription(appJson.getDescription());
            app.setAppType(appJson.getAppType());
            // Replaces any earlier customer assignment with this customer alone.
            app.setAssignedCustomers(Sets.newHashSet(customer));
            app.setCategory(appJson.getCategory());
            app.setChecksum(appJson.getChecksum());
            app.setCustomer(customer);
            app.setFileUrl(appJson.getFileUrl());
            app.setIdentifier(appJson.getIdentifier());
            app.setManaged(appJson.isManaged());
            app.setManagedObjectType(appJson.getManagedObjectType());
            app.setName(appJson.getName());
            app.setVersion(appJson.getVersion());

            for (CentralExportPropertyJSON propertyJson : appJson.getManagedObjectProperties()) {
                String propValue = propertyJson.getValue();

                // This one property is stored encrypted: its exported plain text is encrypted with
                // the customer key and Base64-encoded by AES.encryptAndEncode, and every other
                // property is stored as exported.
                if ("iOSManagedAppConfiguration".equals(propertyJson.getKey())) {
                    String clear = propertyJson.getValue();
                    propValue = AES.encryptAndEncode(clear.getBytes(StandardCharsets.UTF_8), key);
                }

                app.setProperty(propertyJson.getKey(), propValue);
            }

            for (String deviceGroupUuid : appJson.getAssignedRecommendedDeviceGroupUuids()) {
                HasId referencedDeviceGroup = objectsToSafe.get(deviceGroupUuid);

                // A non-empty uuid that is not in the map throws an unresolved-reference error
                // naming the app and the missing uuid.
                if (StringUtils.isNotEmpty(deviceGroupUuid) && null == referencedDeviceGroup) {
                    throw new CentralExportUnresolvedReferenceException(customer, app,
                            "Can't find recommended device group for app", deviceGroupUuid);
                }
                app.getAssignedRecommendedDeviceGroups().add((DeviceGroup) referencedDeviceGroup);
            }

            // Link apps have no binary, so only file app types get the migration flag and a
            // placeholder file record. confirmFailedBinaries later searches apps by this flag.
            if (AppType.APP_FILE_TYPES.contains(appJson.getAppType())) { // Only set for file apps
                app.setProperty("CentralImportMigrationFlag", appJson.getUuid());

                // A reused app's file set was already cleared above, but a new App may have no set
                // yet, so this branch also covers a null collection.
                if (app.getMdmFiles() != null) {
                    app.getMdmFiles().clear();
                } else {
                    app.setMdmFiles(new HashSet<>());
                }

                // Placeholder file record built only from the exported metadata, with database
                // persistence set, "none" as the storage location and "Migration" as the inserting
                // user; the binary content itself is not part of this step.
                MdmFile mdmFile = new MdmFile();
                mdmFile.setChecksum(appJson.getChecksum());
                mdmFile.setFileName(appJson.getMdmFileName());
                mdmFile.setInsertDate(new Date());
                mdmFile.setInsertedBy("Migration");
                mdmFile.setMimeType(appJson.getMdmFileMimeType());
                mdmFile.setSize(appJson.getFileSize());
                mdmFile.setRdbmsPersistence(true);
                mdmFile.setS3location("none");
                app.getMdmFiles().add(mdmFile);
            }

            // Keyed by export uuid; task bundle tasks and SSP enrollment configurations resolve
            // apps through this key.
            result.put(appJson.getUuid(), app);
        }

        return new ManagedObjectResult<>(result, propertiesToRemove);
    }

    /**
     * Returns true when any existing name-and-type pair has the same name, ignoring case, and an
     * equal app type. For example, an exported "Mail" of type iosFile matches a stored "mail" of
     * type iosFile but not a stored "Mail" of type iosLink.
     */
    boolean checkAppExists(CentralExportAppJSON appJson, List<NameAppTypeDTO> duplicateNameDtos) {
        for (NameAppTypeDTO nameDto : duplicateNameDtos) {
            if (appJson.getName().equalsIgnoreCase(nameDto.getName()) && appJson.getAppType().equals(nameDto.getAppType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Imports managed documents with the same reuse pattern as apps, except every document gets
     * the migration flag and a placeholder file record. Existing documents are found by a
     * case-insensitive name match, loaded with the metamodel attributes for properties and
     * assigned device groups that the code then reads and clears, detached, and refilled. Assigned
     * device groups are resolved from objectsToSave, so device groups must be imported first.
     */
    ManagedObjectResult<ManagedDocument> handleAllManagedDocuments(CentralExportJSON export, Customer customer, Map<String, HasId> objectsToSave) {
        Map<String, ManagedDocument> result = new HashMap<>();
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();
        Long customerId = customer.getCustomerId();
        List<String> appNames = export.getDocuments().stream().map(CentralExportManagedObjectJSON::getName).collect(Collectors.toList());
        List<NameCheckDTO> duplicateNamesAndCustomerId = managedDocumentDAO.listNameCustomerIdByNames(customerId, appNames);
        // Names are lowercased here and compared with lowercased export names, so "Guide.pdf" and
        // "guide.pdf" count as the same document.
        List<String> duplicateNames = duplicateNamesAndCustomerId.stream().map(NameCheckDTO::getName)
                .map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportManagedDocumentJSON json : export.getDocuments()) {
            ManagedDocument document = null;

            if (duplicateNames.contains(json.getName().toLowerCase())) {
                document = managedDocumentDAO.getByCustomerIdAndName(customerId, json.getName(),
                        ManagedObject_.managedObjectProperties, ManagedDocument_.assignedDeviceGroups);
                // The old properties are kept for saveFinal to delete, because the map is cleared
                // right after detaching.
                propertiesToRemove.addAll(document.getManagedObjectProperties().values());
                em.detach(document);
                document.getManagedObjectProperties().clear();
                document.getAssignedDeviceGroups().clear();
            } else {
                document = new ManagedDocument();
                document.setAssignedDeviceGroups(new HashSet<>());
                // New documents start at revision 0; reused ones keep their existing revision.
                document.setRevision(0L);
            }

            document.setDescription(json.getDescription());
            document.setAssignedCustomers(Sets.newHashSet(customer));
            document.setCategory(json.getCategory());
            document.setChecksum(json.getChecksum());
            document.setCustomer(customer);
            document.setManagedObjectType(json.getManagedObjectType());
            document.setName(json.getName());
            document.setVersion(json.getVersion());
            document.setCategory(json.getCategory());

            document.setDlpTakeOffline(json.getDlpTakeOffline());
            document.setDlpShare(json.getDlpShare());
            document.setDlpCopyContent(json.getDlpCopyContent());

            for (String deviceGroupUuid : json.getAssignedDeviceGroupUuids()) {
                HasId referencedDeviceGroup = objectsToSave.get(deviceGroupUuid);

                // A non-empty uuid with no entry in the map stops the import with an
                // unresolved-reference error naming the document.
                if (StringUtils.isNotEmpty(deviceGroupUuid) && null == referencedDeviceGroup) {
                    throw new CentralExportUnresolvedReferenceException(customer, document,
                            "Can't find assigned device group for managed document.", deviceGroupUuid);
                }
                document.getAssignedDeviceGroups().add((DeviceGroup) referencedDeviceGroup);
            }

            // Set on every document, unlike apps, where only file types get the flag.
            document.setProperty("CentralImportMigrationFlag", json.getUuid());

            // The placeholder record takes checksum, name, MIME type and size from the export and
            // marks database persistence with the location "none"; setMdmFile replaces any file
            // the reused document had.
            MdmFile mdmFile = new MdmFile();
            mdmFile.setChecksum(json.getChecksum());
            mdmFile.setFileName(json.getMdmFileName());
            mdmFile.setInsertDate(new Date());
            mdmFile.setInsertedBy("Migration");
            mdmFile.setMimeType(json.getMdmFileMimeType());
            mdmFile.setSize(json.getFileSize());
            mdmFile.setRdbmsPersistence(true);
            mdmFile.setS3location("none");

            document.setMdmFile(mdmFile);

            result.put(json.getUuid(), document);
        }

        return new ManagedObjectResult<>(result, propertiesToRemove);
    }

    /**
     * Imports device groups, reusing an existing group with the same name, ignoring case, so its
     * database id is kept. Each group's corporate and employee compliance sets are resolved from
     * objectsToSave, which therefore must already hold the sets from handleAllCompliancePolicies.
     * An empty uuid leaves the set null, while a non-empty uuid missing from the map throws.
     */
    Map<String, DeviceGroup> handleAllDeviceGroups(CentralExportJSON export, Customer customer, Map<String, HasId> objectsToSave) {
        Map<String, DeviceGroup> resultToSave = new HashMap<>();
        Long customerId = customer.getCustomerId();
        List<String> names = export.getDeviceGroups().stream().map(CentralExportDeviceGroupJSON::getName).collect(Collectors.toList());
        // The DAO returns names of existing groups among the exported names; lowercasing allows
        // the case-insensitive comparison in the loop.
        List<String> duplicatedNames = deviceGroupDAO.listNameByCustomerAndDeviceGroupNames(customerId, names).stream()
                .map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportDeviceGroupJSON deviceGroupJSON : export.getDeviceGroups()) {
            DeviceGroup deviceGroup = null;
            String name = deviceGroupJSON.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                deviceGroup = deviceGroupDAO.getDeviceGroupByName(customerId, name);
                // Detached so the changes below stay in memory until saveFinal; unlike other
                // phases, nothing on the group is cleared, because every field set here is
                // replaced outright.
                em.detach(deviceGroup);
            } else {
                deviceGroup = new DeviceGroup();
            }

            deviceGroup.setDescription(deviceGroupJSON.getDescription());
            deviceGroup.setCustomer(customer);
            deviceGroup.setName(deviceGroupJSON.getName());

            // HashMap accepts a null key, so a missing uuid just yields null instead of failing
            // the lookup.
            HasId corporateCcs = objectsToSave.get(deviceGroupJSON.getCorporateComplianceCriteriaSetUuid());

            if (StringUtils.isNotEmpty(deviceGroupJSON.getCorporateComplianceCriteriaSetUuid()) && null == corporateCcs) {
                throw new CentralExportUnresolvedReferenceException(customer, deviceGroup,
                        "Can't resolve corporate criteria set for device group",
                        deviceGroupJSON.getCorporateComplianceCriteriaSetUuid());
            }

            deviceGroup.setCorporateComplianceCriteriaSet((ComplianceCriteriaSet) corporateCcs);

            HasId employeeCcs = objectsToSave.get(deviceGroupJSON.getEmployeeComplianceCriteriaSetUuid());

            if (StringUtils.isNotEmpty(deviceGroupJSON.getEmployeeComplianceCriteriaSetUuid()) && null == employeeCcs) {
                throw new CentralExportUnresolvedReferenceException(customer, deviceGroup,
                        "Can't resolve personal criteria set for device group",
                        deviceGroupJSON.getEmployeeComplianceCriteriaSetUuid());
            }

            deviceGroup.setEmployeeComplianceCriteriaSet((ComplianceCriteriaSet) employeeCcs);
            // Keyed by export uuid so apps, documents, SSP configs and DEP profiles can find the
            // group.
            resultToSave.put(deviceGroupJSON.getUuid(), deviceGroup);
        }

        return resultToSave;
    }

    /**
     * Imports compliance criteria sets, reusing existing sets by case-insensitive name; a reused
     * set is loaded with its criteria, detached, and its criteria are cleared and rebuilt.
     * Criteria for platforms outside CentralExportService.SUPPORTED_PLATFORMS are dropped without
     * error. Each criterion's app group is resolved from objectsToSafe, so app groups must already
     * be imported.
     */
    Map<String, ComplianceCriteriaSet> handleAllCompliancePolicies(CentralExportJSON export, Customer customer,
                                                                   Map<String, HasId> objectsToSafe) {
        Map<String, ComplianceCriteriaSet> resultToSave = new HashMap<>();
        Long customerId = customer.getCustomerId();
        List<String> names = export.getComplianceCriterias().stream().map(CentralExportComplianceCriteriaSetJSON::getName)
                .collect(Collectors.toList());
        List<String> duplicatedNames = complianceCriteriaSetDAO.listNameByCustomerAndComplianceCriteriaNames(customerId, names)
                .stream().map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportComplianceCriteriaSetJSON criteriaSetJSON : export.getComplianceCriterias()) {
            ComplianceCriteriaSet criteriaSet = null;
            String name = criteriaSetJSON.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                criteriaSet = complianceCriteriaSetDAO.getByNameAndCustomerIdWithCriterionsAndActions(name, customerId);
                em.detach(criteriaSet);
                // Only the criteria collection is rebuilt; the scalar fields are overwritten
                // below.
                criteriaSet.getComplianceCriterias().clear();
            } else {
                criteriaSet = new ComplianceCriteriaSet();
                criteriaSet.setComplianceCriterias(new HashSet<>());
            }

            criteriaSet.setDescription(criteriaSetJSON.getDescription());
            criteriaSet.setAndroidEnabled(criteriaSetJSON.isAndroidEnabled());
            criteriaSet.setCustomer(customer);
            criteriaSet.setIosEnabled(criteriaSetJSON.isIosEnabled());
            criteriaSet.setMacOsEnabled(criteriaSetJSON.isMacOsEnabled());
            criteriaSet.setName(criteriaSetJSON.getName());
            criteriaSet.setWindesktopEnabled(criteriaSetJSON.isWindesktopEnabled());
            // The Windows Phone flag is always false after import, whatever the source set had.
            criteriaSet.setWinphoneEnabled(false);
            criteriaSet.setChromeEnabled(criteriaSetJSON.isChromeEnabled());

            for (CentralExportComplianceCriteriaJSON criteriaJson : criteriaSetJSON.getComplianceCriterias()) {
                // Unsupported platforms are skipped instead of rejected, so a set may end up with
                // fewer criteria than the export lists.
                if (!CentralExportService.SUPPORTED_PLATFORMS.contains(criteriaJson.getPlatform())) {
                    continue;
                }

                ComplianceCriteria complianceCriteria = new ComplianceCriteria();
                complianceCriteria.setComplianceCriteriaSet(criteriaSet);
                complianceCriteria.setCriteriaKey(criteriaJson.getCriteriaKey());
                complianceCriteria.setPlatform(criteriaJson.getPlatform());
                // For minimum and maximum OS version criteria, the referenced OS version must
                // exist. If the value contains digits or dots, an Os row for the platform and the
                // full value is looked up and created at once through osDAO when absent; this
                // write is not deferred to saveFinal.
                if (ComplianceCriteriaType.general_min_osversion.equals(criteriaJson.getCriteriaKey()) ||
                        ComplianceCriteriaType.general_max_osversion.equals(criteriaJson.getCriteriaKey())) {
                    String osVersion = criteriaJson.getValue();
                    Matcher matcher = OS_PATTERN.matcher(osVersion);
                    // A value without any digit or dot, such as "latest", skips the OS lookup but
                    // is still stored as the criterion value.
                    if (matcher.find()) {
                        Optional<Os> os = osDAO.getByPlatformAndVersion(criteriaJson.getPlatform(), osVersion);
                        if (!os.isPresent()) {
                            osDAO.createOsForMigration(criteriaJson.getPlatform(), osVersion, "Migration");
                        }
                    }
                }
                complianceCriteria.setValue(criteriaJson.getValue());

                // The cast is to AppReputation because app group uuids map to app groups from the
                // first phase; a null or empty uuid gives null.
                AppReputation appReputation = (AppReputation) objectsToSafe.get(criteriaJson.getAppGroupUuid());
                if (StringUtils.isNotEmpty(criteriaJson.getAppGroupUuid()) && null == appReputation) {
                    throw new CentralExportUnresolvedReferenceException(customer, complianceCriteria,
                            "Can't resolve app group for compliance criteria", criteriaJson.getAppGroupUuid());
                }

                complianceCriteria.setAppReputation(appReputation);

                for (CentralExportComplianceViolationActionJSON complianceActionJson :
                        criteriaJson.getComplianceViolationActions()) {
                    // Actions with a null value are dropped, so a criterion can end up with fewer
                    // actions than exported, or with a null action set if all are dropped.
                    if (complianceActionJson.getValue() != null) {
                        ComplianceViolationAction complianceViolationAction = new ComplianceViolationAction();
                        complianceViolationAction.setActionKey(complianceActionJson.getActionKey());
                        complianceViolationAction.setValue(complianceActionJson.getValue());
                        complianceViolationAction.setComplianceCriteria(complianceCriteria);

                        // The action set is created on first use only, which is why a criterion
                        // with no kept actions keeps a null set.
                        if (complianceCriteria.getComplianceViolationActions() == null) {
                            complianceCriteria.setComplianceViolationActions(new HashSet<>());
                        }
                        complianceCriteria.getComplianceViolationActions().add(complianceViolationAction);
                    }
                }
                criteriaSet.getComplianceCriterias().add(complianceCriteria);
            }

            // Keyed by export uuid; device groups look up their compliance sets through this key.
            resultToSave.put(criteriaSetJSON.getUuid(), criteriaSet);
        }

        return resultToSave;
    }

    /**
     * Copies the general settings onto customer properties; booleans are turned into strings by
     * BooleanParser.parseStringNumber, and every other value is stored as exported.
     */
    void handleSettingsGeneral(CentralExportJSON export, Customer customer) {
        CentralExportSettingsGeneralJSON settingsGeneral = export.getSettingsGeneral();
        customer.setProperty("client.features.userInitiatedUnenrollmentDenial",
                BooleanParser.parseStringNumber(settingsGeneral.isSmcAppDenyUserInitiatedUnenrollment()));
        customer.setProperty("email.default.language", settingsGeneral.getEmailConfigurationDefaultLanguage());
        customer.setProperty("email.personalName", settingsGeneral.getEmailConfigurationOriginator());
        customer.setProperty("email.eventHistory.adminmail.recipients", settingsGeneral.getEmailConfigurationEventMailRecipients());
        customer.setProperty("email.eventHistory.adminmail.timetable", settingsGeneral.getEmailConfigurationEventMailTimes());
        customer.setProperty("email.eventHistory.adminmail.severity", settingsGeneral.getEmailConfigurationEventSeverity());
        customer.setProperty("tc.email", settingsGeneral.getTechnicalContactEmail());
        customer.setProperty("tc.firstName", settingsGeneral.getTechnicalContactFirstName());
        customer.setProperty("tc.lastName", settingsGeneral.getTechnicalContactLastName());
        customer.setProperty("tc.info", settingsGeneral.getTechnicalContactInfo());
        customer.setProperty("tc.mobile", settingsGeneral.getTechnicalContactMobileNumber());
        customer.setProperty("tc.phone", settingsGeneral.getTechnicalContactPhoneNumber());
        customer.setProperty("general.locateCapabilityGranted",
                BooleanParser.parseStringNumber(settingsGeneral.isPrivacyAdminLocateGranted()));
        customer.setProperty("general.appsVisibilityGranted",
                BooleanParser.parseStringNumber(settingsGeneral.isPrivacyAppVisibilityGranted()));
    }

    /**
     * Copies Android settings onto customer properties. The three Knox license properties are
     * written only when a license key is exported; otherwise they are deleted, so a target
     * customer that had a license ends up without one when the export carries none.
     */
    void handleSettingsAndroid(CentralExportJSON export, Customer customer, byte[] customerKey) throws EncryptionException {
        CentralExportSettingsAndroidJSON settingsAndroid = export.getSettingsAndroid();
        customer.setProperty("android.management.mode", settingsAndroid.getManagementMode());
        customer.setProperty("android.ClientSyncInterval", settingsAndroid.getSmcAppSyncInterval());
        customer.setProperty("android.baiduPushEnabled",
                BooleanParser.parseStringNumber(settingsAndroid.isBaiduPushEnabled()));
        customer.setProperty("androidClientApkUrl", settingsAndroid.getClientAPKURL());
        customer.setProperty("androidClientUrl", settingsAndroid.getClientURL());
        customer.setProperty("androidClientSmSecApkUrl", settingsAndroid.getClientSmSecAPKURL());
        customer.setProperty("androidClientSmSecUrl", settingsAndroid.getClientSmSecURL());
        if (StringUtils.isNotEmpty(settingsAndroid.getKnoxPremiumLicenseKey())) {
            customer.setProperty("samsung.knox.licenseKey", settingsAndroid.getKnoxPremiumLicenseKey());
            customer.setProperty("samsung.knox.numberOfLicenses",
                    String.valueOf(settingsAndroid.getKnoxNumberOfLicenses()));
            customer.setProperty("samsung.knox.licenseValidUntil",
                    String.valueOf(settingsAndroid.getKnoxLicenseValidUntil()));
        } else {
            customer.deleteProperty("samsung.knox.licenseKey");
            customer.deleteProperty("samsung.knox.numberOfLicenses");
            customer.deleteProperty("samsung.knox.licenseValidUntil");
        }
    }

    /**
     * Copies Apple settings onto the customer. APNs, AirPlay and VPP each follow the same rule:
     * when the export has the data, the properties are written, and otherwise they are deleted, so
     * no earlier value on the target survives. The APNs password and the VPP token are stored
     * encrypted with the customer key. The DEP part is handled last by handleSettingsAppleDEP,
     * which needs the entities map.
     */
    void handleSettingsApple(CentralExportJSON export, Customer customer, byte[] customerKey,
                             Map<String, HasId> objectsToSave) throws EncryptionException, KeyStoreException {
        CentralExportSettingsAppleJSON settingsApple = export.getSettingsApple();
        customer.setProperty("native.ios.activationLockBypassEnabled",
                BooleanParser.parseStringNumber(settingsApple.isActivationLockBypassEnabled()));
        customer.setProperty("native.ios.syncDeviceNameEnabled",
                BooleanParser.parseStringNumber(settingsApple.isSynchronizeDeviceName()));
        // APNs is imported only when both the keystore and its password are present; either one
        // missing deletes all six APNs properties.
        if (StringUtils.isNotEmpty(settingsApple.getPushServerPKCS12Keystore())
                && StringUtils.isNotEmpty(settingsApple.getPushServerPKCS12KeystorePassword())) {
            try {
                byte[] keystoreBytes = Base64.decodeBase64(settingsApple.getPushServerPKCS12Keystore());
                // The keystore is opened with its password before anything is stored, so a bad
                // keystore or password fails here; the push topic is also read from it.
                APNSKeystoreTools keystoreTools = new APNSKeystoreTools(keystoreBytes,
                        settingsApple.getPushServerPKCS12KeystorePassword().toCharArray());
                // Decoding and re-encoding gives the stored keystore a standard Base64 form; the
                // bytes themselves are unchanged.
                customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE",
                        Base64.encodeBase64String(keystoreBytes));
                // The keystore password is stored AES-encrypted with the customer key, unlike the
                // keystore, which is stored as Base64 only.
                String pw = AES.encryptAndEncode(settingsApple.getPushServerPKCS12KeystorePassword().getBytes(StandardCharsets.UTF_8), customerKey);
                customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", pw);
                customer.setProperty("APPLE_PUSHSERVER_TOPIC",
                        keystoreTools.getPushTopic());
                customer.setProperty("APPLE_PUSHSERVER_APPLEID",
                        settingsApple.getPushServerAppleId());
                customer.setProperty("APNS expiry date",
                        settingsApple.getApnsExpiryDate());
                customer.setProperty("APNS revoked",
                        BooleanParser.parseStringNumber(settingsApple.isApnsRevoked()));
            } catch (Exception e) {
                // Only the message is logged before rethrowing, and the rethrow stops the whole
                // import.
                LOGGER.error("Could not import APNs: " + e.getMessage());
                throw e;
            }
        } else {
            customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
            customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
            customer.deleteProperty("APPLE_PUSHSERVER_TOPIC");
            customer.deleteProperty("APPLE_PUSHSERVER_APPLEID");
            customer.deleteProperty("APNS expiry date");
            customer.deleteProperty("APNS revoked");
        }
        if (StringUtils.isNotBlank(settingsApple.getAirPlayConfiguration())) {
            customer.setProperty("apple.airplay.destinations", settingsApple.getAirPlayConfiguration());
        } else {
            customer.deleteProperty("apple.airplay.destinations");
        }

        // The VPP token is exported as Base64; it is decoded and then encrypted with the customer
        // key. A blank token deletes all six VPP properties.
        if (StringUtils.isNotBlank(settingsApple.getVppSToken())) {
            customer.setProperty("apple.vpp.stoken",
                    AES.encryptAndEncode(Base64.decodeBase64(settingsApple.getVppSToken()), customerKey));
            customer.setProperty("apple.vpp.stoken.uploaddate",
                    String.valueOf(settingsApple.getVppSTokenUploadDate()));
            customer.setProperty("apple.vpp.stoken.appleid",
                    settingsApple.getVppAppleId());
            customer.setProperty("apple.vpp.stoken.country",
                    settingsApple.getVppCountry());
            customer.setProperty("apple.vpp.autoassign",
                    settingsApple.getVppAutoAssign());
            customer.setProperty("apple.vpp.appautoupdate",
                    BooleanParser.parseStringNumber(settingsApple.isVppAppAutoUpdate()));
        } else {
            customer.deleteProperty("apple.vpp.stoken");
            customer.deleteProperty("apple.vpp.stoken.uploaddate");
            customer.deleteProperty("apple.vpp.stoken.appleid");
            customer.deleteProperty("apple.vpp.stoken.country");
            customer.deleteProperty("apple.vpp.autoassign");
            customer.deleteProperty("apple.vpp.appautoupdate");
        }

        handleSettingsAppleDEP(customer, customerKey, export, objectsToSave);
    }

    /**
     * Imports Apple DEP settings only when the export says DEP is configured; otherwise existing
     * DEP data on the customer is left untouched. When configured, the customer's existing DEP
     * profiles are deleted at once through the DAO, the sync state is set to "not.started", and
     * each exported profile is rebuilt with its device group and optional task bundle resolved
     * from objectsToSave. The new profiles go into objectsToSave itself, which is the shared
     * entities map, so saveFinal persists them; synchronizeDepAsync later registers them with the
     * DEP service.
     */
    void handleSettingsAppleDEP(Customer customer, byte[] customerKey, CentralExportJSON exportJson,
                                Map<String, HasId> objectsToSave) throws EncryptionException {
        CentralExportSettingsAppleJSON settingsApple = exportJson.getSettingsApple();

        if (settingsApple.isAppleDepConfigured()) {
            // APPLE DEP related import
            depProfileDAO.deleteByCustomerId(customer.getCustomerId());
            // synchronizeDepAsync overwrites this state with "success" or an error value.
            customer.setProperty("centralexport.dep.snyc.state", "not.started");

            // Account details arrive Base64-encoded and are stored encrypted with the customer
            // key.
            String depAccountDetailsEncypted = AES.encryptAndEncode(Base64.decodeBase64(settingsApple.getAppleDepAccountDetails()),
                    customerKey);
            customer.setProperty("apple.dep.accountDetails", depAccountDetailsEncypted);
            // The default profile uuids are stored as exported; synchronizeDepAsync replaces them
            // when the DEP service assigns a new uuid.
            customer.setProperty("apple.dep.defaultProfile", settingsApple.getAppleDepDefaultIosProfileUuid());
            customer.setProperty("apple.dep.defaultMacOsProfile", settingsApple.getAppleDepDefaultMacosProfileUuid());

            for (CenralExportDepProfileJSON depProfileJSON : settingsApple.getAppDepProfiles()) {
                AppleDepProfile appleDepProfile = new AppleDepProfile();
                appleDepProfile.setCustomer(customer);
                appleDepProfile.setDescription(depProfileJSON.getDescription());
                appleDepProfile.setInstallClientAfterEnrollment(depProfileJSON.isInstallClientAfterEnrollment());
                appleDepProfile.setJson(depProfileJSON.getJson());
                appleDepProfile.setPlatform(depProfileJSON.getPlatform());
                appleDepProfile.setProfileName(depProfileJSON.getProfileName());
                appleDepProfile.setProfileUUID(depProfileJSON.getProfileUUID());
                appleDepProfile.setUserAuthentication(depProfileJSON.isUserAuthentication());

                String deviceGroupUuid = depProfileJSON.getDeviceGroupUuid();
                DeviceGroup deviceGroup = (DeviceGroup) objectsToSave.get(deviceGroupUuid);

                // The device group is mandatory: unlike most lookups here, even an empty uuid
                // throws.
                if (deviceGroup == null) {
                    throw new CentralExportUnresolvedReferenceException(customer, appleDepProfile,
                            "Can't resolve mandatory device group for Apple DEP profile", deviceGroupUuid);
                }
                appleDepProfile.setDeviceGroup(deviceGroup);

                // The task bundle is optional; only a non-empty uuid with no matching task bundle
                // throws.
                if (StringUtils.isNotEmpty(depProfileJSON.getTaskBundleUuid())) {
                    TaskBundle taskBundle = (TaskBundle) objectsToSave.get(depProfileJSON.getTaskBundleUuid());

                    if (taskBundle == null) {
                        throw new CentralExportUnresolvedReferenceException(customer, appleDepProfile,
                                "Can't resolve task bundle for Apple DEP profile", depProfileJSON.getTaskBundleUuid());
                    }
                    appleDepProfile.setTaskBundle(taskBundle);
                }

                // The round trip through the JSON form is how the exported device list is attached
                // to the profile.
                DepProfile depProfile = appleDepProfile.toJson();
                depProfile.setDevices(depProfileJSON.getAssignedDevices());
                appleDepProfile.fromJson(depProfile);
                // Stored under the DEP profile's export uuid in the shared map.
                objectsToSave.put(depProfileJSON.getUuid(), appleDepProfile);
            }
        }
    }

    /**
     * Stores the Windows desktop sync interval as its string form.
     */
    void handleSettingsMicrosoft(CentralExportJSON export, Customer customer) {
        CentralExportSettingsMicrosoftJSON settingsMicrosoft = export.getSettingsMicrosoft();
        customer.setProperty("dmclient.windesktop.omaDmSyncInterval",
                String.valueOf(settingsMicrosoft.getWinDesktopMdmSyncInterval()));
    }

    /**
     * Stores the Chrome OS sync interval as its string form.
     */
    void handleSettingsChromeOs(CentralExportJSON export, Customer customer) {
        CentralExportSettingsChromeOsJSON settingsChromeOs = export.getSettingsChromeOs();
        customer.setProperty("chrome.ClientSyncInterval",
                String.valueOf(settingsChromeOs.getSyncInterval()));
    }

    /**
     * Copies SCEP, Duo SCEP, default device property and custom customer settings. Both challenge
     * passwords arrive Base64-encoded and are decoded and encrypted with the customer key before
     * storing.
     */
    void handleSettingsDalvavio(CentralExportJSON export, Customer customer, byte[] customerKey) throws EncryptionException {
        CentralExportSettingsDalvavioJSON settingsDalvavio = export.getSettingsDalvavio();
        customer.setProperty("scep.serverURL", settingsDalvavio.getScepServerUrl());
        customer.setProperty("scep.serverChallengeURL", settingsDalvavio.getScepServerChallengeUrl());
        customer.setProperty("scep.challengeUsr", settingsDalvavio.getScepChallengeUser());
        customer.setProperty("scep.challengeLength", settingsDalvavio.getScepChallengeLength());
        customer.setProperty("scep.challengePwd",
                AES.encryptAndEncode(Base64.decodeBase64(settingsDalvavio.getScepChallengePwd()), customerKey));
        customer.setProperty("scep.challengeCharacters", settingsDalvavio.getScepChallengeCharacters());
        // Stored as a string produced by BooleanParser.parseStringNumber, like the other boolean
        // settings.
        customer.setProperty("scep.useHttpProxy",
                BooleanParser.parseStringNumber(settingsDalvavio.isScepUseProxy()));

        // Duo
        customer.setProperty("duo.scep.serverURL", settingsDalvavio.getDuoScepServerUrl());
        customer.setProperty("duo.scep.serverChallengeURL", settingsDalvavio.getDuoScepServerChallengeUrl());
        customer.setProperty("duo.scep.challengeUsr", settingsDalvavio.getDuoScepChallengeUser());
        customer.setProperty("duo.scep.challengePwd",
                AES.encryptAndEncode(Base64.decodeBase64(settingsDalvavio.getDuoScepChallengePwd()), customerKey));

        // default device properties
        customer.setProperty("config.gui.DevicePropertyTemplate", settingsDalvavio.getDefaultDevicePropertiesJson());

        // custom customer props
        for (CentralExportPropertyJSON prop : settingsDalvavio.getCustomCustomerProperties()) {
            // Custom properties carry the custom property type, which keeps them apart from the
            // system-typed keys above.
            customer.setProperty(prop.getKey(), prop.getValue(), CustomerPropertyType.custom);
        }
    }

    /**
     * Replaces all SSP group configurations of the customer. Existing ones are deleted through the
     * DAO at once, before the new ones are built, so a failure later in the import has already
     * removed them. Each configuration's enrollment configurations need a device group and an
     * enrollment package from objectsToSave; post-install text and terms of use are optional. User
     * groups are kept only when their name is in userGroupsNameToId.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void handleSspGroupConfigs(CentralExportJSON export, Customer customer, Map<String, HasId> objectsToSave, Map<String, String> userGroupsNameToId)
            throws ExternalServiceIOException, ExternalServicePreconditionException {
        // The delete happens immediately, not through saveFinal.
        sspGroupConfigurationDAO.deleteAllByCustomerId(customer.getCustomerId());
        List<CentralExportSspGroupConfigurationJSON> configs = export.getSspGroupConfigurations();


        for (CentralExportSspGroupConfigurationJSON configJSON : configs) {
            SspGroupConfiguration groupConfiguration = new SspGroupConfiguration();
            groupConfiguration.setAvailableUserActions(configJSON.getAvailableUserActions());
            groupConfiguration.setConfiguredPlatforms(configJSON.getConfiguredPlatforms());
            groupConfiguration.setCustomer(customer);
            groupConfiguration.setName(configJSON.getName());
            groupConfiguration.setNumberOfAllowedDevices(configJSON.getNumberOfAllowedDevices());
            // Both counts come from the exported lists; the user group count includes names that
            // the loop below does not find in userGroupsNameToId.
            groupConfiguration.setNumberOfConfigurations(configJSON.getSspEnrollmentConfigurations().size());
            groupConfiguration.setNumberOfUserGroups(configJSON.getSspGroups().size());

            // Priority runs opposite to list order. For example, with three configurations, the
            // first gets 3 - 1 - 0 = 2 and the last gets 3 - 1 - 2 = 0. indexOf returns the first
            // equal element, so equal configurations in the list would share a priority.
            int priority = configs.size() - 1 - configs.indexOf(configJSON); // inverse order of the export list
            groupConfiguration.setPriority(priority);

            for (CentralExportSspEnrollmentConfigurationJSON enrollmentConfigurationJSON :
                    configJSON.getSspEnrollmentConfigurations()) {
                SspEnrollmentConfiguration enrollmentConfiguration = new SspEnrollmentConfiguration();

                enrollmentConfiguration.setDescription(enrollmentConfigurationJSON.getDescription());
                enrollmentConfiguration.setName(enrollmentConfigurationJSON.getName());
                enrollmentConfiguration.setOwnership(enrollmentConfigurationJSON.getOwnership());
                enrollmentConfiguration.setPlatform(enrollmentConfigurationJSON.getPlatform());

                DeviceGroup deviceGroup =
                        (DeviceGroup) objectsToSave.get(enrollmentConfigurationJSON.getDeviceGroupUuid());

                // The device group is mandatory; a missing or empty uuid throws.
                if (null == deviceGroup) {
                    throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
                            "Can't find device group for ssp enrollment configuration",
                            enrollmentConfigurationJSON.getDeviceGroupUuid());
                }

                enrollmentConfiguration.setDeviceGroup(deviceGroup);
                String enrollmentPackageUuid = enrollmentConfigurationJSON.getEnrollmentPackageUuid();
                // The enrollment package can be any managed object from the shared map, such as a
                // profile or a task bundle, and it is mandatory.
                ManagedObject enrollmentPackage = (ManagedObject) objectsToSave.get(enrollmentPackageUuid);

                if (null == enrollmentPackage) {
                    throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
                            "Can't find enrollment package for ssp enrollment configuration",
                            enrollmentPackageUuid);

                }

                enrollmentConfiguration.setEnrollmentPackage(enrollmentPackage);
                String postInstallTextUuid = enrollmentConfigurationJSON.getPostInstallTextUuid();
                SspTextTemplate sspTextTemplatePostInstall = (SspTextTemplate) objectsToSave.get(postInstallTextUuid);

                // An empty post-install uuid leaves the text null; a non-empty uuid must resolve
                // to a text template imported by handleSppTextTemplates.
                if (StringUtils.isNotEmpty(postInstallTextUuid) && null == sspTextTemplatePostInstall) {
                    throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
                            "Can't find post install text template for ssp enrollment configuration",
                            postInstallTextUuid);
                }

                enrollmentConfiguration.setPostInstallText(sspTextTemplatePostInstall);
                String termsOfUseUuid = enrollmentConfigurationJSON.getTermsOfUseUuid();
                SspTextTemplate sspTextTemplateTermsOfUse = (SspTextTemplate) objectsToSave.get(termsOfUseUuid);

                // Terms of use follow the same rule: optional when the uuid is empty, an error
                // when a non-empty uuid is not found.
                if (StringUtils.isNotEmpty(termsOfUseUuid) && null == sspTextTemplateTermsOfUse) {
                    throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
                            "Can't find term of use text template for ssp enrollment configuration",
                            termsOfUseUuid);
                }

                enrollmentConfiguration.setTermsOfUse(sspTextTemplateTermsOfUse);

                groupConfiguration.addSspEnrollmentConfiguration(enrollmentConfiguration);
            }

            for (String groupName : configJSON.getSspGroups()) {
                // Group names not in the map are skipped without error, and a kept group is stored
                // with its cloud group id.
                if (userGroupsNameToId.containsKey(groupName)) {
                    SspGroup sspGroup = new SspGroup();
                    sspGroup.setCloudUserGroupId(userGroupsNameToId.get(groupName));
                    groupConfiguration.addSspGroup(sspGroup);
                }
            }

            ((Map) objectsToSave).put(configJSON.getUuid(), groupConfiguration);
        }
    }

    /**
     * Imports SSP text templates and writes them straight into the shared map. Duplicate detection
     * is done separately for post-install texts and terms of use, so the same name may exist once
     * for each type. Reused templates are loaded by name and type, then detached. The text is
     * encrypted with the customer key using AES.encrypt, not encryptAndEncode, unlike the other
     * encrypted values here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void handleSppTextTemplates(CentralExportJSON export, Customer customer, byte[] key, Map<String, HasId> objectsToSafe)
            throws EncryptionException {
        Long customerId = customer.getCustomerId();

        List<String> namesForPostInstall =
                export.getSspTextTemplates().stream().filter(tt -> SspTextTemplateType.POST_INSTALL_TEXT.equals(tt.getSspTextTemplateType()))
                        .map(CentralExportSspTextTemplateJSON::getName).collect(Collectors.toList());
        List<String> namesForTermsOfUse =
                export.getSspTextTemplates().stream().filter(tt -> SspTextTemplateType.TERMS_OF_USE.equals(tt.getSspTextTemplateType()))
                        .map(CentralExportSspTextTemplateJSON::getName).collect(Collectors.toList());


        // One query per type, each limited to the names exported for that type.
        List<String> duplicatedNamesPostInstall = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customerId,
                namesForPostInstall, SspTextTemplateType.POST_INSTALL_TEXT);
        List<String> duplicatedNamesTermsOfUse = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customerId,
                namesForTermsOfUse, SspTextTemplateType.TERMS_OF_USE);

        // Lowercased so the comparison in the loop ignores case.
        duplicatedNamesPostInstall = duplicatedNamesPostInstall.stream().map(String::toLowerCase).collect(Collectors.toList());
        duplicatedNamesTermsOfUse = duplicatedNamesTermsOfUse.stream().map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportSspTextTemplateJSON sspTextTemplateJSON : export.getSspTextTemplates()) {
            SspTextTemplate sspTextTemplate = null;
            String name = sspTextTemplateJSON.getName();
            // A template counts as existing only when its name is taken within its own type.
            boolean duplicatedByPostInstall = SspTextTemplateType.POST_INSTALL_TEXT.equals(sspTextTemplateJSON.getSspTextTemplateType())
                    && duplicatedNamesPostInstall.contains(name.toLowerCase());
            boolean duplicatedByTermsOfUse = SspTextTemplateType.TERMS_OF_USE.equals(sspTextTemplateJSON.getSspTextTemplateType())
                    && duplicatedNamesTermsOfUse.contains(name.toLowerCase());

            if (duplicatedByPostInstall || duplicatedByTermsOfUse) {
                sspTextTemplate = sspTextTemplateDAO.getByCustomerIdAndNameAndType(customerId, name, sspTextTemplateJSON.getSspTextTemplateType());
                em.detach(sspTextTemplate);
            } else {
                sspTextTemplate = new SspTextTemplate();
            }

            sspTextTemplate.setCustomer(customer);
            sspTextTemplate.setName(name);
            sspTextTemplate.setSspTextTemplateType(sspTextTemplateJSON.getSspTextTemplateType());
            try {
                // An encryption failure is logged and rethrown, which stops the import.
                sspTextTemplate.setTextdata(AES.encrypt(sspTextTemplateJSON.getTextdata().getBytes(StandardCharsets.UTF_8), key));
            } catch (EncryptionException e) {
                LOGGER.error("Could not encrypt text template: " + e.getMessage());
                LOGGER.debug(e);
                throw e;
            }
            ((Map) objectsToSafe).put(sspTextTemplateJSON.getUuid(), sspTextTemplate);
        }
    }

    /**
     * Imports task bundles in five per-platform passes: Android, iOS, macOS, Windows desktop and
     * Chrome. Bundles for any other platform are not imported. It runs after all managed-object
     * phases, because tasks reference those objects by uuid.
     */
    Map<String, TaskBundle> handleAllTaskBundles(CentralExportJSON export, Customer customer,
                                                 Map<String, HasId> objectsToSafe) throws EncryptionException {
        Map<String, TaskBundle> allTaskBundles = new HashMap<>();
        Map<String, TaskBundle> taskBundlesToSave = null;
        // Handle task bundles for each OS manually
        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.android, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);
        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.ios, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);
        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.macos, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);
        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.windowsdesktop, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);
        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.chrome, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        return allTaskBundles;
    }

    /**
     * Imports the task bundles of one platform, reusing an existing bundle of the same platform
     * whose name matches without regard to case. Properties are copied as exported and then the
     * migration flag is set; the tasks are rebuilt by handleTaskBundleTasks. The result is keyed
     * by export uuid for the DEP settings and the SSP enrollment packages.
     */
    Map<String, TaskBundle> handleTaskBundlesPerOs(Customer customer, CentralExportJSON export, OsPlatform osPlatform,
                                                   Map<String, HasId> objectsToSafe) throws EncryptionException {
        Map<String, TaskBundle> resultToSave = new HashMap<>();
        Long customerId = customer.getCustomerId();
        List<String> names = export.getTaskBundles().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .map(CentralExportManagedObjectJSON::getName)
                .collect(Collectors.toList());

        // Names are checked only against this customer's bundles of the same platform.
        List<NameCheckDTO> dublicatedTaskbundleNamesAndCustomerId = taskBundleDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, names, osPlatform);
        List<String> duplicatedNames = dublicatedTaskbundleNamesAndCustomerId.stream().map(NameCheckDTO::getName)
                .map(String::toLowerCase).collect(Collectors.toList());

        List<CentralExportTaskbundleJSON> taskBundlesByPlatform = export.getTaskBundles().stream().filter(ag -> ag.getOsPlatform().equals(osPlatform)).collect(Collectors.toList());

        for (CentralExportTaskbundleJSON taskBundleJson : taskBundlesByPlatform) {
            TaskBundle taskBundle = null;
            String name = taskBundleJson.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                taskBundle = taskBundleDAO.getByCustomerIdAndNameAndPlatform(customerId, name, osPlatform);
                // Detached so the rebuild below is not flushed on its own.
                em.detach(taskBundle);
            } else {
                taskBundle = new TaskBundle();
            }

            taskBundle.setDescription(taskBundleJson.getDescription());
            taskBundle.setCustomer(customer);
            taskBundle.setAssignedCustomers(Sets.newHashSet(customer));
            taskBundle.setName(taskBundleJson.getName());
            taskBundle.setPlatform(osPlatform);
            taskBundle.setChecksum(taskBundleJson.getChecksum());
            taskBundle.setManagedObjectType(taskBundleJson.getManagedObjectType());
            taskBundle.setUsableAsComplianceAction(taskBundleJson.isUsableAsComplianceAction());
            taskBundle.setVersion(taskBundleJson.getVersion());
            for (CentralExportPropertyJSON propertyJson : taskBundleJson.getManagedObjectProperties()) {
                taskBundle.setProperty(propertyJson.getKey(), propertyJson.getValue());
            }
            // getComplianceViolations uses this flag during device import to map a violation's
            // task bundle uuid to the saved bundle id.
            taskBundle.setProperty("CentralImportMigrationFlag", taskBundleJson.getUuid());
            handleTaskBundleTasks(objectsToSafe, taskBundleJson, taskBundle);
            resultToSave.put(taskBundleJson.getUuid(), taskBundle);
        }
        return resultToSave;
    }

    /**
     * Rebuilds the tasks of a task bundle from the export. The existing list is cleared, or a new
     * LinkedList is created when there is none. Each task's managed object is resolved from the
     * shared map: an empty uuid leaves it null, and a non-empty uuid that is missing throws.
     * Properties listed in CentralExportConstants.ENCRYPTED_TASK_PROPERTY_KEYS go through
     * ManagedObjectUtils.setContentEncrypted, and the rest are set in plain form with "Migration"
     * as the author.
     */
    void handleTaskBundleTasks(Map<String, HasId> objectsToSafe,
                               CentralExportTaskbundleJSON taskBundleJson, TaskBundle taskBundle) throws EncryptionException {
        if (taskBundle.getTaskBundleTasks() != null) {
            taskBundle.getTaskBundleTasks().clear();
        } else {
            taskBundle.setTaskBundleTasks(new LinkedList<>());
        }

        for (CentralExportTaskbundleTaskJSON taskJson : taskBundleJson.getTaskBundleTasks()) {
            TaskBundleTask task = new TaskBundleTask();
            task.setName(taskJson.getName());
            // The exported position is kept, so task order does not depend on the order of the
            // export list.
            task.setPosition(taskJson.getPosition());
            task.setTaskBundle(taskBundle);
            task.setTransitionType(taskJson.getTransitionType());

            HasId reference = objectsToSafe.get(taskJson.getManagedObjectUuid());
            if (StringUtils.isNotEmpty(taskJson.getManagedObjectUuid()) && reference == null) {
                throw new CentralExportUnresolvedReferenceException(taskBundle.getCustomer(), taskBundle,
                        "Can't find managed object for task bundle task", taskJson.getManagedObjectUuid());
            }

            // The lookup returns a HasId; the cast requires every referenced uuid to belong to a
            // managed object such as a profile, app, document or app group.
            ManagedObject referencedProfile = (ManagedObject) reference;
            task.setManagedObject(referencedProfile);

            for (CentralExportPropertyJSON taskPropertyJson : taskJson.getProperties()) {
                if (CentralExportConstants.ENCRYPTED_TASK_PROPERTY_KEYS.contains(taskPropertyJson.getKey())) {
                    // Encryption failures are logged with the message, plus the stack at debug
                    // level, and rethrown, which stops the import.
                    try {
                        ManagedObjectUtils.setContentEncrypted(taskPropertyJson.getKey(),
                                taskPropertyJson.getValue(), taskBundle, task, mdmSystemConfiguration, "Migration");
                    } catch (EncryptionException e) {
                        LOGGER.error(e.getMessage());
                        LOGGER.debug("Stacktrace of caught error", e);
                        throw e;
                    }
                } else {
                    task.setProperty(taskPropertyJson.getKey(), taskPropertyJson.getValue(), "Migration");
                }
            }

            // addTaskBundleTask is used rather than adding to the list directly, after the
            // back-reference was set above.
            taskBundle.addTaskBundleTask(task);
        }
    }

    /**
     * Imports app groups in five per-platform passes: Android, iOS, macOS, Windows desktop and
     * Chrome. This phase runs first and depends on no other entities; compliance criteria
     * reference the groups it produces.
     */
    Map<String, AppReputation> handleAllAppGroups(CentralExportJSON export, Customer customer) {
        Map<String, AppReputation> allAppGroups = new HashMap<>();
        Map<String, AppReputation> appGroupsToSave = null;

        // Handle every OS platform separately
        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.android);
        allAppGroups.putAll(appGroupsToSave);
        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.ios);
        allAppGroups.putAll(appGroupsToSave);
        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.macos);
        allAppGroups.putAll(appGroupsToSave);
        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.windowsdesktop);
        allAppGroups.putAll(appGroupsToSave);
        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.chrome);
        allAppGroups.putAll(appGroupsToSave);

        return allAppGroups;
    }

    /**
     * Imports the policy profiles of all five platforms through handleProfilePerOs. Each call adds
     * handlers that copy the platform-specific type and identifier fields from the export's
     * subtype onto the entity. Windows desktop profiles have no extra fields. The casts in the
     * handlers rely on each export list holding its own JSON subtype.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    ManagedObjectResult<ManagedObject> handleAllProfiles(CentralExportJSON export, byte[] key, Customer customer) throws Exception {
        Map<String, ManagedObject> allProfiles = new HashMap<>();
        List<ManagedObjectProperty> allProperties = new LinkedList<>();
        // A wildcard result type lets one variable hold each platform's result before it is merged
        // into the combined maps.
        ManagedObjectResult<? extends ManagedObject> result = null;

        // Handle profiles manually here to set specific fields
        result = handleProfilePerOs(key, customer, export.getAndroidProfiles(), androidProfileDAO, AndroidProfile.class,
                (j, m) -> m.setAndroidProfileIdentifier(((CentralExportAndroidProfileJSON) j).getAndroidProfileIdentifier()),
                (j, m) -> m.setAndroidProfileType(((CentralExportAndroidProfileJSON) j).getAndroidProfileType()));
        allProfiles.putAll(result.getObjectsToSave());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getIosProfiles(), iosProfileDAO, IosProfile.class,
                (j, m) -> m.setIosProfileType(((CentralExportIosProfileJSON) j).getIosProfileType()),
                (j, m) -> m.setIosProfileIdentifier(((CentralExportIosProfileJSON) j).getIosProfileIdentifier()));
        allProfiles.putAll(result.getObjectsToSave());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getMacOsPolicies(), macOsPolicyDAO, MacOsPolicy.class,
                (j, m) -> m.setMacOsPolicyType(((CentralExportMacOsPolicyJSON) j).getMacOsPolicyType()),
                (j, m) -> m.setMacOsPolicyIdentifier(((CentralExportMacOsPolicyJSON) j).getMacOsPolicyIdentifier()));
        allProfiles.putAll(result.getObjectsToSave());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getWindesktopProfiles(), windowsDesktopProfileDAO, WindowsDesktopProfile.class);
        allProfiles.putAll(result.getObjectsToSave());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getChromePolicies(), chromePolicyDAO, ChromePolicy.class,
                (j, m) -> m.setChromePolicyIdentifier(((CentralExportChromePolicyJSON) j).getChromePolicyIndentifier()),
                (j, m) -> m.setChromePolicyType(((CentralExportChromePolicyJSON) j).getChromePolicyType()));
        allProfiles.putAll(result.getObjectsToSave());
        allProperties.addAll(result.getPropertiesToRemove());
        return new ManagedObjectResult<>(allProfiles, allProperties);
    }

    /**
     * Generic import of one platform's profiles. Existing profiles are found by case-insensitive
     * name and loaded with their properties. Their old properties are kept for deletion, they are
     * detached and cleared, and their stored revisions are deleted at once through
     * genericProfileDAO. New profiles are created through the no-argument constructor of type.
     * Each profile then gets the exported fields, properties, the migration flag and the platform
     * handlers, and the Base64 profile content is turned into an MdmFile with the customer key.
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    final <T extends ManagedObject> ManagedObjectResult<T> handleProfilePerOs(byte[] key, Customer customer,
                                                                              List<? extends CentralExportPolicyJSON> profileJsons, AbstractProfileDAO<T> dao, Class<T> type,
                                                                              BiConsumer<CentralExportManagedObjectJSON, T>... specificHandlers) throws Exception {
        Map<String, T> resultToSave = new HashMap<>();
        Long customerId = customer.getCustomerId();
        List<String> profileNames = profileJsons.stream().map(CentralExportManagedObjectJSON::getName).collect(Collectors.toList());
        List<NameCheckDTO> dublicatedProfileNamesAndCustomerId = dao.listNameAndCustomerIdByAssignedCustomerAndProfileNames(customerId, profileNames);
        List<String> dublicatedProfileNames = dublicatedProfileNamesAndCustomerId.stream().map(NameCheckDTO::getName)
                .map(String::toLowerCase).collect(Collectors.toList());
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        for (CentralExportPolicyJSON profileJson : profileJsons) {
            T profile = null;

            if (dublicatedProfileNames.contains(profileJson.getName().toLowerCase())) {
                // The lookup uses the lowercased name, so it relies on the DAO matching without
                // regard to case.
                profile = dao.getByCustomerIdAndName(customerId, profileJson.getName().toLowerCase(), ManagedObject_.managedObjectProperties);
                propertiesToRemove.addAll(profile.getManagedObjectProperties().values());
                em.detach(profile);
                profile.getManagedObjectProperties().clear();
                // Revision deletion happens immediately, not through saveFinal.
                genericProfileDAO.deleteManagedObjectRevisionsByCustomerIdAndManagedObjectId(customerId, profile.getManagedObjectId());
            }

            if (profile == null) {
                profile = type.getConstructor().newInstance();
            }

            // A blank description, including whitespace only, is replaced by DESCRIPTION.
            if (StringUtils.isBlank(profileJson.getDescription())) {
                profile.setDescription(DESCRIPTION);
            } else {
                profile.setDescription(profileJson.getDescription());
            }

            profile.setManagedObjectType(profileJson.getManagedObjectType());
            profile.setName(profileJson.getName());
            profile.setVersion(profileJson.getVersion());
            profile.setChecksum(profileJson.getChecksum());
            profile.setCustomer(customer);
            profile.setAssignedCustomers(Sets.newHashSet(customer));
            // Unlike apps and documents, profiles take their revision number from the export.
            profile.setRevision(profileJson.getRevision());

            for (CentralExportPropertyJSON propertyJson : profileJson.getManagedObjectProperties()) {
                profile.setProperty(propertyJson.getKey(), propertyJson.getValue());
            }

            // Set after the exported properties, so it replaces an exported property with the same
            // key; getAssignedObjects uses it to find the profile during device import.
            profile.setProperty("CentralImportMigrationFlag", profileJson.getUuid());

            // Platform handlers run last, after the common fields.
            for (BiConsumer<CentralExportManagedObjectJSON, T> specificHandler : specificHandlers) {
                specificHandler.accept(profileJson, profile);
            }

            // The exported content is Base64; MdmFileUtilities builds the file record from the
            // decoded bytes using the customer key and the central-backend flag from
            // systemProperties.
            byte[] profileContent = Base64.decodeBase64(profileJson.getProfileContentB64());
            ByteArrayInputStream bis = new ByteArrayInputStream(profileContent);
            String fileName = new StringBuilder(profileJson.getMdmFileName()).toString();
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, fileName, profileJson.getMdmFileMimeType(), key,
                    systemProperties.isCentralBackend());
            ((IsProfile) profile).setMdmFile(mdmFile);

            resultToSave.put(profileJson.getUuid(), profile);
        }
        return new ManagedObjectResult<>(resultToSave, propertiesToRemove);
    }

    /**
     * Imports one platform's app groups, reusing an existing group of the same platform whose name
     * matches without regard to case. New groups start with an empty compliance criteria set, and
     * reused groups are detached and keep theirs. Every other field is replaced from the export,
     * and the result is keyed by export uuid for compliance criteria lookups.
     */
    @SuppressWarnings("unchecked")
    Map<String, AppReputation> handleAppGroupPerOs(Customer customer, CentralExportJSON export, OsPlatform osPlatform) {
        Map<String, AppReputation> resultToSave = new HashMap<>();
        Long customerId = customer.getCustomerId();
        List<String> names = export.getAppGroups().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .map(CentralExportAppGroupJSON::getName)
                .collect(Collectors.toList());

        List<NameCheckDTO> dublicatedAppGroupNamesAndCustomerId = appReputationDAO.listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, names, osPlatform);
        List<String> duplicatedNames = dublicatedAppGroupNamesAndCustomerId.stream().map(NameCheckDTO::getName)
                .map(String::toLowerCase).collect(Collectors.toList());

        List<CentralExportAppGroupJSON> appGroupsByPlatform = export.getAppGroups().stream().filter(ag -> ag.getOsPlatform().equals(osPlatform)).collect(Collectors.toList());

        for (CentralExportAppGroupJSON appGroupJson : appGroupsByPlatform) {
            AppReputation appGroup = null;
            String name = appGroupJson.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                appGroup = appReputationDAO.getByCustomerIdAndNameAndPlatform(customerId, name, osPlatform);
                em.detach(appGroup);
            } else {
                appGroup = new AppReputation();
                appGroup.setComplianceCriteria(Sets.newHashSet());
            }

            appGroup.setAppList(appGroupJson.getAppList());
            appGroup.setApplistChecksum(appGroupJson.getApplistChecksum());
            appGroup.setCustomer(customer);
            appGroup.setAssignedCustomers(Sets.newHashSet(customer));
            appGroup.setName(appGroupJson.getName());
            appGroup.setPlatform(osPlatform);
            appGroup.setSize(appGroupJson.getSize());
            resultToSave.put(appGroupJson.getUuid(), appGroup);
        }

        return resultToSave;
    }

    /**
     * Imports one device in its own transaction, so each device commits or fails on its own. The
     * call can be repeated: a device already tagged with this source device id is returned without
     * changes. The device JSON must carry the central device group id produced by saveFinal; a
     * group that is missing or belongs to another customer throws. Users, task bundles, profiles
     * and revisions are found through the migration flag, so the data import must have been saved
     * first. A device service failure is rethrown as an unresolved-reference error carrying the
     * source device id.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Long doDeviceImport(CentralExportDeviceJSON deviceJSON, Customer customer) throws EncryptionException {
        // check if the device has already been imported
        Optional<Device> deviceOpt = deviceDAO.getByPropertykeyValueAndCustomer("centralexport.sourcedeviceid",
                String.valueOf(deviceJSON.getSourceDeviceId()), customer.getCustomerId());

        // A repeated call returns the existing id, so retrying a partly failed device batch
        // creates no duplicates.
        if (deviceOpt.isPresent()) {
            return deviceOpt.get().getDeviceId();
        }

        Device device = initDevice(deviceJSON);
        DeviceGroup deviceGroup = null;
        Long centralDeviceGroupId = deviceJSON.getCentralDeviceGroupId();

        try {
            // The owner check ties the group to this customer; ObjectNotFoundException is turned
            // into an unresolved-reference error.
            deviceGroup = deviceGroupDAO.getByIdWithOwnerCheck(centralDeviceGroupId, customer.getCustomerId());
        } catch (ObjectNotFoundException e) {
            throw new CentralExportUnresolvedReferenceException(customer, device,
                    "Expected devicegroup is not present for the device", String.valueOf(centralDeviceGroupId));
        }

        device.setDeviceGroup(deviceGroup);

        // key for encrypting device properties and installed profile payloads
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

        try {
            device.setDeviceProperties(getDeviceProperties(device, deviceJSON, encryptionKey));
        } catch (EncryptionException e) {
            String message = "Could not encrypt device properties for migrated device " + device;
            LOGGER.error(message, e);
            throw e;
        }

        // Each builder sets the back-reference to this device on its children; the device is saved
        // once at the end with all of them attached.
        device.setAssignedObjects(getAssignedObjects(customer, device, deviceJSON));
        device.setComplianceViolations(getComplianceViolations(customer, device, deviceJSON));
        device.setInstalledApps(getInstalledApps(device, deviceJSON));
        device.setInstalledCertificates(getInstalledCertificates(device, deviceJSON));
        device.setInstalledProfiles(getInstalledProfiles(device, deviceJSON, encryptionKey));
        // May create an Os row right away when none matches.
        device.setOs(getOrCreateOs(deviceJSON));
        device.setScanResult(getScanResult(deviceJSON));
        device.setUser(getUser(deviceJSON, customer, device));

        // Added after the device properties are in place; this is the property the lookup at the
        // start of the method finds on a repeated call.
        device.setProperty("centralexport.sourcedeviceid",
                String.valueOf(deviceJSON.getSourceDeviceId()), DevicePropertyType.server);

        try {
            // "Migration" is recorded as the author of the save.
            deviceDAO.save(device, "Migration", false, false);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            String message = "Could not create Central mobile endpoint for migrated device.";
            LOGGER.error(message, e);
            throw new CentralExportUnresolvedReferenceException(customer, device,
                    message, String.valueOf(deviceJSON.getSourceDeviceId()));
        }

        // The id is read after saving and returned to the caller.
        return device.getDeviceId();
    }

    /**
     * Finds the device's user by the migration flag that handleAllUsers wrote. An empty user uuid
     * gives null, leaving the device without a user; a non-empty uuid that matches no user throws.
     */
    User getUser(CentralExportDeviceJSON deviceJSON, Customer customer, Device device) {
        String userUUID = deviceJSON.getUserUUID();

        if (StringUtils.isNotEmpty(userUUID)) {
            Optional<User> user = userDAO.getByCustomerIdAndPropKeyAndPropValue(customer.getCustomerId(),
                    "CentralImportMigrationFlag", userUUID);

            if (user.isPresent()) {
                return user.get();
            } else {
                throw new CentralExportUnresolvedReferenceException(customer, device, "Could not resolve user for device", userUUID);
            }
        }

        return null;
    }

    /**
     * Copies the exported scan result and its details; a missing scan result gives null, and a
     * missing detail list leaves the details unset instead of empty.
     */
    ScanResult getScanResult(CentralExportDeviceJSON deviceJSON) {
        CentralExportScanResultJSON scanResultJSON = deviceJSON.getScanResult();

        if (scanResultJSON == null) {
            return null;
        }

        ScanResult scanResult = new ScanResult();
        scanResult.setLowReputationCount(scanResultJSON.getLowReputationCount());
        scanResult.setMaliciousCount(scanResultJSON.getMaliciousCount());
        scanResult.setPuaCount(scanResultJSON.getPuaCount());
        scanResult.setScanDate(scanResultJSON.getScanDate());
        scanResult.setSuspiciousCount(scanResultJSON.getSuspiciousCount());

        if (scanResultJSON.getScanDetails() != null) {
            Set<ScanDetail> scanDetails = new HashSet<>();

            for (CentralExportScanDetailJSON detailJSON : scanResultJSON.getScanDetails()) {
                ScanDetail scanDetail = new ScanDetail();
                scanDetail.setAddedToQuarantine(detailJSON.getAddedToQuarantine());
                scanDetail.setIdentifier(detailJSON.getIdentifier());
                scanDetail.setName(detailJSON.getName());
                // Each detail points back to its scan result.
                scanDetail.setScanResult(scanResult);
                scanDetail.setThreatId(detailJSON.getThreatId());
                scanDetail.setThreatLink(detailJSON.getThreatLink());
                scanDetail.setThreatName(detailJSON.getThreatName());
                scanDetail.setThreatType(detailJSON.getThreatType());
                scanDetail.setVersion(detailJSON.getVersion());
                scanDetails.add(scanDetail);
            }

            scanResult.setScanDetails(scanDetails);
        }

        return scanResult;
    }

    /**
     * Returns the first stored Os with the exported platform and version. If there is none, one is
     * created from the export and persisted at once with "Migration" as the author.
     */
    Os getOrCreateOs(CentralExportDeviceJSON deviceJSON) {
        CentralExportOsJSON osJSON = deviceJSON.getOs();
        List<Os> oss = osDAO.listByPlatformAndVersion(osJSON.getPlatform(), osJSON.getVersion());

        if (!oss.isEmpty()) {
            return oss.get(0);
        }

        Os os = new Os();
        os.setName(osJSON.getName());
        os.setPlatform(osJSON.getPlatform());
        os.setVersion(osJSON.getVersion());
        return osDAO.persistOrMerge(os, "Migration");
    }

    /**
     * Copies the installed profiles of a device. For Android and Windows desktop devices the
     * payload is Base64-decoded and then encrypted with the customer key. For other platforms it
     * is stored exactly as exported.
     */
    Set<InstalledProfile> getInstalledProfiles(Device device, CentralExportDeviceJSON deviceJSON, byte[] encryptionKey) throws EncryptionException {
        Set<InstalledProfile> installedProfiles = new HashSet<>();

        for (CentralExportInstalledProfileJSON installedProfileJSON : deviceJSON.getInstalledProfiles()) {
            InstalledProfile installedProfile = new InstalledProfile();

            installedProfile.setContainerProfile(installedProfileJSON.getContainerProfile());
            installedProfile.setDescription(installedProfileJSON.getDescription());
            installedProfile.setDevice(device);
            installedProfile.setEncrypted(installedProfileJSON.getEncrypted());
            installedProfile.setExpiryDate(installedProfileJSON.getExpiryDate());
            installedProfile.setHasRemovalPasscode(installedProfileJSON.getHasRemovalPasscode());
            installedProfile.setIdentifier(installedProfileJSON.getIdentifier());
            installedProfile.setIsManaged(installedProfileJSON.getIsManaged());
            installedProfile.setName(installedProfileJSON.getName());
            installedProfile.setProvisioningProfile(installedProfileJSON.getProvisioningProfile());
            installedProfile.setVersion(installedProfileJSON.getVersion());
            installedProfile.setUuid(installedProfileJSON.getUuid());

            String payload = installedProfileJSON.getPayload();
            OsPlatform platform = deviceJSON.getOs().getPlatform();
            // The platform comes from the device's OS data, not from the profile, so all profiles
            // of one device are treated the same way.
            if (OsPlatform.android.equals(platform) || OsPlatform.windowsdesktop.equals(platform)) {
                byte[] b64Decoded = Base64.decodeBase64(payload);
                payload = AES.encryptAndEncode(b64Decoded, encryptionKey);
            }
            installedProfile.setPayload(payload);
            installedProfiles.add(installedProfile);
        }

        return installedProfiles;
    }

    /**
     * Copies the installed certificates of a device one to one, each pointing back to the device.
     */
    Set<InstalledCertificate> getInstalledCertificates(Device device, CentralExportDeviceJSON deviceJSON) {
        Set<InstalledCertificate> installedCertificates = new HashSet<>();
        for (CentralExportInstalledCertificateJSON certificateJSON : deviceJSON.getInstalledCertificates()) {
            InstalledCertificate installedCertificate = new InstalledCertificate();

            installedCertificate.setCertificateType(certificateJSON.getCertificateType());
            installedCertificate.setCommonName(certificateJSON.getCommonName());
            installedCertificate.setDevice(device);
            installedCertificate.setFingerprint(certificateJSON.getFingerprint());
            installedCertificate.setIssuerDN(certificateJSON.getIssuerDN());
            installedCertificate.setSubjectDN(certificateJSON.getSubjectDN());
            installedCertificate.setValidFrom(certificateJSON.getValidFrom());
            installedCertificate.setValidTo(certificateJSON.getValidTo());
            installedCertificate.setX509Data(certificateJSON.getX509Data());
            installedCertificates.add(installedCertificate);
        }
        return installedCertificates;
    }

    /**
     * Copies the installed apps of a device one to one, each pointing back to the device.
     */
    Set<InstalledApp> getInstalledApps(Device device, CentralExportDeviceJSON deviceJSON) {
        Set<InstalledApp> installedApps = new HashSet<>();
        for (CentralExportInstalledAppJSON installedAppJSON : deviceJSON.getInstalledApps()) {
            InstalledApp installedApp = new InstalledApp();

            installedApp.setAppSize(installedAppJSON.getAppSize());
            installedApp.setAppSource(installedAppJSON.getAppSource());
            installedApp.setDataSize(installedAppJSON.getDataSize());
            installedApp.setDevice(device);
            installedApp.setIdentifier(installedAppJSON.getIdentifier());
            installedApp.setIdentifierLowerCase(installedAppJSON.getIdentifierLowerCase());
            installedApp.setManagementFlags(installedAppJSON.getManagementFlags());
            installedApp.setName(installedAppJSON.getName());
            installedApp.setStatus(installedAppJSON.getStatus());
            installedApp.setUpdateAvailable(installedAppJSON.getUpdateAvailable());
            installedApp.setVersion(installedAppJSON.getVersion());
            installedApps.add(installedApp);
        }
        return installedApps;
    }

    /**
     * Builds the device property map keyed by property key, so a key exported twice keeps only the
     * last value. The "SME MCM password" property is encrypted with the customer key when it is
     * non-empty; all others keep their exported value and type.
     */
    Map<String, DeviceProperty> getDeviceProperties(Device device, CentralExportDeviceJSON deviceJSON, byte[] encryptionKey)
        throws EncryptionException {
        Map<String, DeviceProperty> deviceProperties = new HashMap<>();

        for (CentralExportDevicePropertyJSON devicePropertyJSON : deviceJSON.getDeviceProperties()) {
            String value = devicePropertyJSON.getValue();

            if ("SME MCM password".equals(devicePropertyJSON.getKey())
                    && StringUtils.isNotEmpty(devicePropertyJSON.getValue())) {
                value = AES.encryptAndEncode(devicePropertyJSON.getValue().getBytes(StandardCharsets.UTF_8), encryptionKey);
            }

            DeviceProperty deviceProperty = new DeviceProperty();
            deviceProperty.setPropertyKey(devicePropertyJSON.getKey());
            deviceProperty.setDevice(device);
            deviceProperty.setType(devicePropertyJSON.getDevicePropertyType());
            deviceProperty.setValue(value);
            deviceProperties.put(devicePropertyJSON.getKey(), deviceProperty);
        }

        return deviceProperties;
    }

    /**
     * Copies compliance violations. When a violation names a task bundle for its transfer action,
     * the bundle is found by its migration flag and its managed object id is stored as a string; a
     * uuid that cannot be found throws.
     */
    Set<ComplianceViolation> getComplianceViolations(Customer customer, Device device, CentralExportDeviceJSON deviceJSON) {
        Set<ComplianceViolation> complianceViolations = new HashSet<>();

        for (CentralExportComplianceViolationJSON complianceViolationJSON : deviceJSON.getComplianceViolations()) {
            ComplianceViolation complianceViolation = new ComplianceViolation();

            complianceViolation.setActionDisallowDocs(complianceViolationJSON.getActionDisallowDocs());
            complianceViolation.setActionDisallowEas(complianceViolationJSON.getActionDisallowEas());
            complianceViolation.setActionDisallowNac(complianceViolationJSON.getActionDisallowNac());
            complianceViolation.setActionEmailAdmin(complianceViolationJSON.getActionEmailAdmin());
            complianceViolation.setInfo(complianceViolationJSON.getInfo());
            complianceViolation.setResolvedDate(complianceViolationJSON.getResolvedDate());
            complianceViolation.setType(complianceViolationJSON.getType());
            complianceViolation.setDevice(device);

            // handle action transfer as it links an compliance violation on a device to a central task bundle
            String taskBundleUuid = complianceViolationJSON.getActionTransferTaskBundleUUID();

            if (StringUtils.isNotEmpty(taskBundleUuid)) {
                Optional<ManagedObject> taskBundle = taskBundleDAO.getByCustomerIdAndManagedObjectPropertyKeyAndValue(customer.getCustomerId(),
                        "CentralImportMigrationFlag", taskBundleUuid);

                if (taskBundle.isPresent()) {
                    complianceViolation.setActionTransferTaskBundle(String.valueOf(taskBundle.get().getManagedObjectId()));
                } else {
                    throw new CentralExportUnresolvedReferenceException(customer, device,
                            "Could not resolve taskbundle for compliance violation", taskBundleUuid);
                }
            }
            complianceViolations.add(complianceViolation);
        }

        return complianceViolations;
    }

    /**
     * Rebuilds the assigned objects of a device. The assigned managed object is found by migration
     * flag and type. Each active revision is found by the migration flag and turned into a
     * reference with getReference, which does not load the revision. A non-empty uuid that cannot
     * be found throws. An empty active uuid records the component and error with a null revision.
     */
    @SuppressWarnings("unchecked")
    Set<AssignedObject> getAssignedObjects(Customer customer, Device device, CentralExportDeviceJSON deviceJSON) {
        Set<AssignedObject> assignedObjects = new HashSet<>();

        for (CentralExportAssignedObjectJSON assignedObjectJSON : deviceJSON.getAssignedObjects()) {
            AssignedObject assignedObject = new AssignedObject();
            assignedObject.setManagedObjectType(assignedObjectJSON.getManagedObjectType());
            assignedObject.setDevice(device);

            if (StringUtils.isNotEmpty(assignedObjectJSON.getAssignedUUID())) {
                Optional<ManagedObject> managedObject = genericProfileDAO.getByProperty(customer.getCustomerId(),
                        "CentralImportMigrationFlag", assignedObjectJSON.getAssignedUUID(),
                        assignedObjectJSON.getManagedObjectType());

                if (managedObject.isPresent()) {
                    assignedObject.setAssigned(managedObject.get());
                } else {
                    throw new CentralExportUnresolvedReferenceException(customer, device,
                            "Can't resolve managedobject for assigned object", assignedObjectJSON.getAssignedUUID());
                }
            }

            for (CentralExportActiveAssignedObjectJSON activeAssignedObjectJSON :
                    assignedObjectJSON.getActiveAssignedObjects()) {
                ManagedObjectRevision activeRevision = null;

                if (StringUtils.isNotEmpty(activeAssignedObjectJSON.getActiveUUID())) {
                    Optional<Long> activeId =
                            genericProfileDAO.getRevisionIdByCustomerIdAndPropKeyAndPropValue(customer.getCustomerId(),
                                    "CentralImportMigrationFlag", activeAssignedObjectJSON.getActiveUUID());

                    if (activeId.isPresent()) {
                        activeRevision =
                                em.getReference(ManagedObjectRevision.class, activeId.get());
                    } else {
                        throw new CentralExportUnresolvedReferenceException(customer, device,
                                "Couldn't find revision for active assigned object",
                                activeAssignedObjectJSON.getActiveUUID());
                    }
                }

                // Called once per exported active entry, with the component, the revision or null,
                // and the error.
                assignedObject.setActiveRevision(activeAssignedObjectJSON.getComponent(), activeRevision,
                        activeAssignedObjectJSON.getError());
            }

            assignedObjects.add(assignedObject);
        }

        return assignedObjects;
    }

    /**
     * Builds the device from scalar fields only; collections, group, OS, scan result and user are
     * attached later by doDeviceImport.
     */
    Device initDevice(CentralExportDeviceJSON deviceJSON) {
        Device device = new Device();
        device.setComplianceViolationSeverity(deviceJSON.getComplianceViolationSeverity());
        device.setCompliant(deviceJSON.getCompliant());
        device.setContainerActive(deviceJSON.getContainerActive());
        device.setContainerState(deviceJSON.getContainerState());
        device.setDescription(deviceJSON.getDescription());
        device.setDeviceOwner(deviceJSON.getDeviceOwner());
        device.setEasState(deviceJSON.getEasState());
        device.setEmail(deviceJSON.getEmail());
        device.setLastAppSyncDate(deviceJSON.getLastAppSyncDate());
        device.setLastNativeSyncDate(deviceJSON.getLastNativeSyncDate());
        device.setLastSeenDate(deviceJSON.getLastSeenDate());
        device.setManagedState(deviceJSON.getManagedState());
        device.setManagementType(deviceJSON.getManagementType());
        device.setModelName(deviceJSON.getModelName());

        /* Map the exported NAC states to the Central ones:
         * ALLOWED_BY_ADMIN to GREEN_BY_ADMIN
         * ALLOWED_BY_COMPLIANCE to GREEN_BY_COMPLIANCE
         * DENIED_BY_ADMIN to RED_BY_ADMIN
         * DENIED_BY_COMPLIANCE to RED_BY_COMPLIANCE
         */
        NACState nacState = convertToCentralNacState(deviceJSON.getNacState());

        device.setNacState(nacState);
        device.setName(deviceJSON.getName());
        device.setPhonenumber(deviceJSON.getPhonenumber());
        device.setSspState(deviceJSON.getSspState());
        return device;
    }

    /**
     * Maps the four exported NAC states to their central equivalents and returns any other state
     * unchanged. A null state is not accepted, because a switch on a null enum throws
     * NullPointerException.
     */
    NACState convertToCentralNacState(NACState nacState) {
        switch (nacState) {
            case ALLOWED_BY_ADMIN:
                return NACState.GREEN_BY_ADMIN;
            case ALLOWED_BY_COMPLIANCE:
                return NACState.GREEN_BY_COMPLIANCE;
            case DENIED_BY_ADMIN:
                return NACState.RED_BY_ADMIN;
            case DENIED_BY_COMPLIANCE:
                return NACState.RED_BY_COMPLIANCE;
            default:
                return nacState;
        }
    }

    /**
     * Lists what the target customer already holds, so the caller can show conflicts before
     * importing: user matches, licence and feature codes, managed device count, and names of
     * device groups, profiles, task bundles, apps, documents, compliance sets and app groups per
     * platform. It also adds the APNs topic, whether a DEP token exists, and the Android for Work
     * enterprise id. Nothing is written.
     */
    public CentralExportImportPreviewResultJSON getImportPreview(Customer customer, CentralExportImportPreviewJSON previewJSON) throws Exception {
        Long customerId = customer.getCustomerId();

        CentralExportImportPreviewResultJSON result = new CentralExportImportPreviewResultJSON();

        this.setUserResult(customerId, result, previewJSON);

        result.setMspLicense(BooleanParser.isValueTrue(customer.getPropertyValue("cloud.msp.flag")));
        List<String> allFeatures = CustomerUtils.getAllFeatures(customer);
        // Each feature code is paired with its expiry date as read from the customer.
        result.setFeatureCodes(allFeatures.stream().map(f -> new CentralExportFeatureJson(f, CustomerUtils.getExpiryDateForFeatureCode(customer, f))).collect(Collectors.toList()));
        this.setManagedDeviceCount(customerId, result);
        this.setDeviceGroupResult(customerId, result);
        this.setProfileResult(customerId, result::setAndroidPolicyNames, androidProfileDAO);
        this.setProfileResultIos(customerId, result);
        this.setProfileResultMacOs(customerId, result);
        this.setProfileResult(customerId, result::setWinDesktopPolicyNames, windowsDesktopProfileDAO);
        this.setProfileResult(customerId, result::setChromePolicyNames, chromePolicyDAO);
        this.setTaskbundleResult(customerId, result::setAndroidTaskbundleNames, OsPlatform.android);
        this.setTaskbundleResult(customerId, result::setIosTaskbundleNames, OsPlatform.ios);
        this.setTaskbundleResult(customerId, result::setMacOsTaskbundleNames, OsPlatform.macos);
        this.setTaskbundleResult(customerId, result::setWinDesktopTaskbundleNames, OsPlatform.windowsdesktop);
        this.setTaskbundleResult(customerId, result::setChromeTaskbundleNames, OsPlatform.chrome);
        this.setAppResult(customerId, result::setAndroidAppNames, OsPlatform.android);
        this.setAppResult(customerId, result::setIosAppNames, OsPlatform.ios);
        this.setAppResult(customerId, result::setWinDesktopAppNames, OsPlatform.windowsdesktop);
        this.setManagedDocumentResult(customerId, result);
        this.setComliancePolicyResult(customerId, result);
        this.setAppGroupResult(customerId, result::setAndroidAppGroupNames, OsPlatform.android);
        this.setAppGroupResult(customerId, result::setIosAppGroupNames, OsPlatform.ios);
        this.setAppGroupResult(customerId, result::setMacOsAppGroupNames, OsPlatform.macos);
        this.setAppGroupResult(customerId, result::setWinDesktopAppGroupNames, OsPlatform.windowsdesktop);
        this.setAppGroupResult(customerId, result::setChromeAppGroupNames, OsPlatform.chrome);
        this.setApnsPushTopic(customer, result);
        this.setDepTokenExists(customer, result);
        this.setAfwEnterpriseId(customer, result);
        return result;
    }

    /**
     * Counts how many exported user identifiers already exist on the target and, for "internal"
     * mode, which of them occur more than once. Users are read page by page until an empty page is
     * returned, collecting lowercased, non-blank emails in "internal" mode or external ids in
     * "external" mode. For example, with target emails a@x, a@x and b@x and exported identifiers
     * a@x and c@x, the resolved count is 1 and the duplicated list is [a@x].
     */
    void setUserResult(Long customerId, CentralExportImportPreviewResultJSON result,
                       CentralExportImportPreviewJSON previewJSON) throws ExternalServiceIOException, ExternalServicePreconditionException {
        List<String> identifiersFromPec = new ArrayList<>();
        UserListDTO userList = null;
        int offset = 0;

        do {
            // Each call asks for BATCH_SIZE_USER_QUERY users starting at offset.
            userList = userService.searchByStringGetUserListDTO(null, customerId, BATCH_SIZE_USER_QUERY, offset,
                    null, true);
            if ("internal".equals(previewJSON.getUserManagementMode())) {
                List<String> pecUserEmails = userList.getItems().stream().map(UserDTO::getEmail).filter(StringUtils::isNotBlank)
                        .map(String::toLowerCase).collect(Collectors.toList());
                identifiersFromPec.addAll(pecUserEmails);
            } else if ("external".equals(previewJSON.getUserManagementMode())) {
                identifiersFromPec.addAll(userList.getItems().stream().map(UserDTO::getExternalId).collect(Collectors.toList()));
            }
            // The offset grows by the number of items actually returned, and the loop stops on the
            // first empty page.
            offset += userList.getItems().size();
        } while (CollectionUtils.isNotEmpty(userList.getItems()));

        // contains on a list makes this a linear scan for each exported identifier.
        int resolvedCount = (int) previewJSON.getResolvableUserIdentifiers().stream().filter(identifiersFromPec::contains).count();
        result.setResolvedUserCount(resolvedCount);

        if ("internal".equals(previewJSON.getUserManagementMode())) {
            // Duplicates are reported only in "internal" mode, where the identifier is the email
            // address.
            List<String> duplicatedUserEmails = previewJSON.getResolvableUserIdentifiers().stream()
                    .filter(i -> Collections.frequency(identifiersFromPec, i) > 1).collect(Collectors.toList());
            result.setDuplicatedUserEmails(duplicatedUserEmails);
        }
    }

    /**
     * Counts only devices in the managed state and narrows the count to an int.
     */
    void setManagedDeviceCount(Long customerId, CentralExportImportPreviewResultJSON result) {
        result.setManagedDeviceCount(deviceDAO.countDevicesByCustomerIdAndManagedState(customerId, ManagedState.managed)
                .intValue());
    }

    /**
     * Reads the APNs push topic from the customer's stored keystore. When no keystore is stored,
     * nothing is set. Any failure is logged and the topic is left unset instead of failing the
     * preview. The derived customer key is cleared in finally, on every path after it is created.
     */
    void setApnsPushTopic(Customer customer, CentralExportImportPreviewResultJSON result) {
        if (StringUtils.isEmpty(customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE"))) {
            return;
        }

        byte[] customerKey = null;

        try {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            result.setApnsPushTopic(APNSKeystoreTools.getPushTopic(customer, customerKey));
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return;
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    /**
     * Lists only device groups whose update date is set, as the DAO method name says.
     */
    void setDeviceGroupResult(Long customerId, CentralExportImportPreviewResultJSON result) {
        List<String> deviceGroupNames = deviceGroupDAO.listNameByCustomerIdAndUpdateDateNotNull(customerId);
        result.setDeviceGroupNames(deviceGroupNames);
    }

    /**
     * Shared by the platforms whose preview needs only profile names; the setter chooses the field
     * of the result.
     */
    void setProfileResult(Long customerId, Consumer<List<String>> setter, AbstractProfileDAO<?> dao) {
        List<String> names = dao.listNameByAssignedCustomer(customerId);
        setter.accept(names);
    }

    /**
     * iOS needs names mapped to profile identifiers, not just names.
     */
    void setProfileResultIos(Long customerId, CentralExportImportPreviewResultJSON result) {
        Map<String, String> nameToIdentifier = iosProfileDAO.listNameProfileIdentifierByAssignedCustomer(customerId);
        result.setIosPolicyNames(nameToIdentifier);
    }

    /**
     * macOS also needs names mapped to policy identifiers.
     */
    void setProfileResultMacOs(Long customerId, CentralExportImportPreviewResultJSON result) {
        Map<String, String> nameToIdentifier = macOsPolicyDAO.listNameProfileIdentifierByAssignedCustomer(customerId);
        result.setMacOsPolicyNames(nameToIdentifier);
    }

    /**
     * Task bundle names for one platform; the setter chooses the result field.
     */
    void setTaskbundleResult(Long customerId, Consumer<List<String>> setter, OsPlatform platform) {
        List<String> names = taskBundleDAO.listNameByAssignedCustomerAndPlatform(customerId, platform);
        setter.accept(names);
    }

    /**
     * Lists only compliance sets whose update date is set.
     */
    void setComliancePolicyResult(Long customerId, CentralExportImportPreviewResultJSON result) {
        List<String> names = complianceCriteriaSetDAO.listNameByCustomerIdAndUpdateDateNotNull(customerId);
        result.setCompliancePolicyNames(names);
    }

    /**
     * The platform is turned into its set of app types, and names are listed across all of them.
     */
    void setAppResult(Long customerId, Consumer<List<String>> setter, OsPlatform platform) {
        List<String> names = appDAO.listNameByAssignedCustomerAndPlatform(customerId, AppType.getAppTypesForPlatform(platform));
        setter.accept(names);
    }

    void setManagedDocumentResult(Long customerId, CentralExportImportPreviewResultJSON result) {
        result.setManagedDocumentNames(managedDocumentDAO.listNamesByCustomerId(customerId));
    }

    /**
     * App group names for one platform; the setter chooses the result field.
     */
    void setAppGroupResult(Long customerId, Consumer<List<String>> setter, OsPlatform platform) {
        List<String> names = appReputationDAO.listNameByAssignedCustomerAndOsPlatform(customerId, platform);
        setter.accept(names);
    }

    /**
     * Only ever sets true; when no token property exists, the result keeps its default.
     */
    void setDepTokenExists(Customer customer, CentralExportImportPreviewResultJSON result) {
        if (customer.getProperty("apple.dep.serverToken") != null) {
            result.setDepTokenExists(true);
        }
    }

    /**
     * Copies the enterprise id as stored, which may be null.
     */
    void setAfwEnterpriseId(Customer customer, CentralExportImportPreviewResultJSON result) {
        result.setAfwEnterpriseId(customer.getPropertyValue("android.afw.enterpriseId"));
    }

    /**
     * Runs after the import, in the background, to register the imported DEP data with the DEP
     * service. Each stage records its outcome in the customer property
     * "centralexport.dep.snyc.state": "sync.auth.error", "sync.device.error",
     * "sync.profile.error", "common.error", or "success" when every profile was handled. A
     * customer without a DEP server token returns at once without touching the state. Each profile
     * is defined again at the service with this server's enrollment URL, and the local profile and
     * any default-profile property take the uuid the service returns.
     */
    @Asynchronous
    public void synchronizeDepAsync(Long customerId) {
        String depServerToken = customerDAO.getCustomerPropertyValue(customerId, "apple.dep.serverToken");

        if (StringUtils.isEmpty(depServerToken)) {
            return;
        }

        String cloudCustomerId = customerDAO.getCustomerPropertyValue(customerId, "cloud.customer.id");
        AuthDTO authDTO;

        try {
            // The server token is read from the customer and used to authenticate; any failure
            // there stops the sync.
            ServerToken token = authService.getServerTokenFromCustomer(customerId);
            authDTO = authService.authenticate(token);
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed extracting server token");
            upsertCustomerProperty(customerId, cloudCustomerId, "centralexport.dep.snyc.state", "sync.auth.error");
            return;
        }

        // synchronize devices with the authenticated DTO
        try {
            Customer customer = customerDAO.getById(customerId);
            // Devices are synced before profiles, without a cursor.
            depSynchronizationService.synchronizeAppleDepDevicesWithoutCursor(customer, authDTO);
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to synchronize DEP devices");
            upsertCustomerProperty(customerId, cloudCustomerId, "centralexport.dep.snyc.state", "sync.device.error");
            return;
        }

        // Read once before the loop and compared with each profile's old uuid.
        String iosDefaultProfile = customerDAO.getCustomerPropertyValue(customerId, "apple.dep.defaultProfile");
        String macOsDefaultProfile = customerDAO.getCustomerPropertyValue(customerId, "apple.dep.defaultMacOsProfile");

        // handle profiles
        for (AppleDepProfile depProfile : depProfileDAO.listByCustomer(customerId)) {
            try {
                DepProfile depProfileJson = depProfile.toJson();
                // The anchor certificate list is emptied and the enrollment URL is pointed at this
                // server's DEP endpoint for the customer before the profile is defined.
                depProfileJson.setAnchorCerts(new ArrayList<>());
                depProfileJson.setUrl("https://" + mdmSystemConfiguration.getCoreServerFqdn()
                        + "/client-api/auto-enrollment/dep/" + customerId);

                DefineAndAssignProfileResponse response = appleDepWebserviceInterface.defineProfile(authDTO, depProfileJson);
                // update the default profile references if the profile got a new UUID
                String propertyKey = null;

                // When a default profile gets a new uuid, the matching default property must
                // follow. If the same uuid were both the iOS and the macOS default, the macOS key
                // would win, because propertyKey is overwritten below.
                if (depProfile.getProfileUUID().equals(iosDefaultProfile)
                        && !depProfile.getProfileUUID().equals(response.getProfileUUID())) {
                    propertyKey = "apple.dep.defaultProfile";
                }

                if (depProfile.getProfileUUID().equals(macOsDefaultProfile)
                        && !depProfile.getProfileUUID().equals(response.getProfileUUID())) {
                    propertyKey = "apple.dep.defaultMacOsProfile";
                }

                // A failed upsert throws PersistenceOperationException, which the generic catch
                // below turns into "common.error" and which stops the loop.
                if (propertyKey != null && !upsertCustomerProperty(customerId, cloudCustomerId, propertyKey, response.getProfileUUID())) {
                    throw new PersistenceOperationException(MessageFormat.format(
                            "Could not upsert customer property {0} for customer {1} ({2})",
                            propertyKey, customerId, cloudCustomerId));
                }

                // The local record takes the service's uuid and the adjusted JSON before it is
                // saved with "Migration" as the author.
                depProfile.setProfileUUID(response.getProfileUUID());
                depProfile.fromJson(depProfileJson);
                depProfileDAO.save(depProfile, "Migration");
            } catch (AppleDepSessionExpiredException | AppleDepInvalidServerTokenException
                    | AppleDepWebserviceException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while DEP service communication");
                upsertCustomerProperty(customerId, cloudCustomerId, "centralexport.dep.snyc.state", "sync.profile.error");
                return;
            } catch (Exception e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Common error occured while DEP service communication");
                upsertCustomerProperty(customerId, cloudCustomerId, "centralexport.dep.snyc.state", "common.error");
                return;
            }
        }

        upsertCustomerProperty(customerId, cloudCustomerId, "centralexport.dep.snyc.state", "success");
    }

    /**
     * Tries to save a customer property with retries and returns if the operation finished successfully.
     *
     * @param customerId
     *         Id of the customer storing the property.
     * @param cloudCustomerId
     *         Cloud id of the customer for logging.
     * @param key
     *         The key of the property to save.
     * @param value
     *         The value to store.
     * @return Indicates if the upsert was successful.
     */
    protected boolean upsertCustomerProperty(Long customerId, String cloudCustomerId, String key, String value) {
        // Handler used when the retries fail: it logs through ExceptionConstants and turns the
        // failure into false.
        Function<Exception, Boolean> propertySaveExceptionHandler = exception -> {
            String message = MessageFormat.format(
                    "Could not upsert customer property {0} for customer {2} ({3}): {1}",
                    key, exception.getMessage(), customerId, cloudCustomerId);
            ExceptionConstants.handleKnownException(LOGGER, exception, message);
            return false;
        };

        // Every attempt writes the property with "Migration" as the author; the boolean result is
        // what callers such as synchronizeDepAsync check.
        return SynchronousRetryHandler.processAndRetryGenericVoidCall(
                () -> {
                    customerDAO.insertOrUpdateCustomerProperty(customerId, key, value, "Migration");
                },
                LOGGER, PROPERTY_PERSIST_RETRY_COUNT, propertySaveExceptionHandler, true);
    }

    /**
     * Imports approved Android for Work apps, matched to existing ones by exact product id, so
     * case matters here, unlike the name-based phases. A matched app is loaded and updated in
     * place. The restriction config and schema properties arrive Base64-encoded and are decoded
     * and encrypted with the customer key. The properties-to-remove list is always empty.
     */
    protected ManagedObjectResult<ApprovedAfwApp> handleAllApprovedAfwApps(CentralExportJSON export, Customer customer, byte[] key)
            throws EncryptionException {
        Long customerId = customer.getCustomerId();
        Map<String, ApprovedAfwApp> result = new HashMap<>();
        List<String> sourceProductIds = export.getAfwApps().stream().map(CentralExportApprovedAfwAppJSON::getProductId).collect(Collectors.toList());
        List<String> duplicateProductIds = afwAppDAO.listProductIdsByCustomerIdAndProductIds(customerId, sourceProductIds);

        for (CentralExportApprovedAfwAppJSON json : export.getAfwApps()) {
            ApprovedAfwApp afwApp = new ApprovedAfwApp();

            if (duplicateProductIds.contains(json.getProductId())) {
                // Optional.get relies on the product id found by the list query still being
                // present.
                afwApp = afwAppDAO.getByCustomerIdAndProductId(customerId, json.getProductId()).get();
            }

            // The managed object type is always set to afwapprovedapp, whatever the export says.
            afwApp.setManagedObjectType(ManagedObjectType.afwapprovedapp);
            afwApp.setName(json.getName());
            afwApp.setCustomer(customer);
            afwApp.setAssignedCustomers(Sets.newHashSet(customer));
            afwApp.setChecksum(json.getChecksum());
            afwApp.setVersion(json.getVersion());
            afwApp.setDescription(json.getDescription());
            afwApp.setProductId(json.getProductId());
            afwApp.setProductPricing(json.getProductPricing());
            afwApp.setDetailsUrl(json.getDetailsUrl());
            afwApp.setWorkDetailsUrl(json.getWorkDetailsUrl());
            afwApp.setCategory(json.getCategory());
            afwApp.setPage(json.getPage());
            afwApp.setDistributionChannel(json.getDistributionChannel());

            for (CentralExportPropertyJSON propertyJson : json.getManagedObjectProperties()) {
                String propValue = propertyJson.getValue();

                if ("AndroidForWorkAppRestrictionsConfig".equals(propertyJson.getKey())
                        || "AndroidForWorkAppRestrictionsSchema".equals(propertyJson.getKey())) {
                    byte[] clear = Base64.decodeBase64(propertyJson.getValue());
                    propValue = AES.encryptAndEncode(clear, key);
                }
                afwApp.setProperty(propertyJson.getKey(), propValue);
            }

            // Keyed by export uuid like the other managed objects.
            result.put(json.getUuid(), afwApp);
        }

        return new ManagedObjectResult<>(result, Collections.emptyList());
    }

    /**
     * Given the uuids of binaries the caller reports as failed, returns those for which no app
     * carries that migration flag. For example, with failed uuids u1 and u2 where only u2 is found
     * on an app, the result is [u1].
     */
    public List<String> confirmFailedBinaries(List<String> failedBinaryUUIDs, Long customerId) {
        List<String> confirmUUIDs = new ArrayList<>();

        for (String failedBinaryUUID : failedBinaryUUIDs) {
            Optional<ManagedObject> managedObject = appDAO.getByCustomerIdAndManagedObjectPropertyKeyAndValue(customerId,
                    "CentralImportMigrationFlag", failedBinaryUUID);

            if (!managedObject.isPresent()) {
                confirmUUIDs.add(failedBinaryUUID);
            }
        }

        return confirmUUIDs;
    }

    /**
     * Moves third-party tokens in its own transaction. A DEP server token arrives Base64-encoded
     * and is stored encrypted with the customer key. Android for Work settings are copied as
     * given, except "android.afw.privateKey", which is decoded and encrypted. Missing or empty
     * inputs leave the related properties untouched.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doTokenMigration(CentralExport3rdPartyTokenJson tokenJson, byte[] key, Long customerId) throws EncryptionException {
        Customer customer = customerDAO.getById(customerId);

        if (StringUtils.isNotEmpty(tokenJson.getAppleDepServerToken())) {
            String depTokenEncypted = AES.encryptAndEncode(Base64.decodeBase64(tokenJson.getAppleDepServerToken()), key);
            customer.setProperty("apple.dep.serverToken", depTokenEncypted);
        }

        if (MapUtils.isNotEmpty(tokenJson.getAfwCustomerSettings())) {
            for (Map.Entry<String, String> entry : tokenJson.getAfwCustomerSettings().entrySet()) {
                if ("android.afw.privateKey".equals(entry.getKey())) {
                    byte[] privateKey = Base64.decodeBase64(entry.getValue()); // Base64 encoded file content
                    customer.setProperty(entry.getKey(), AES.encryptAndEncode(privateKey, key));
                } else {
                    customer.setProperty(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Ends the migration: removes the lock set in doDataImport, calls genericProfileDAO with the
     * "Migrated" prefix and the migration flag key for both revision properties and managed object
     * properties, deletes the listed devices, and marks the migration finished. Because device
     * import and confirmFailedBinaries look objects up by the migration flag, they are meant to
     * run before this. Each device is deleted in its own transaction, and a device that no longer
     * exists is logged and skipped.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void unlockCustomer(Customer customer, List<Long> deviceIdsToDelete) throws ExternalServiceIOException,
            PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException,
            ExternalServicePreconditionException {
        customer.deleteProperty("centralexport.migrationlock");
        genericProfileDAO.updateRevisionPropertyKeyWithPrefix(customer.getCustomerId(), "Migrated",
                "CentralImportMigrationFlag");
        genericProfileDAO.updateManagedObjectPropertyKeyWithPrefix(customer.getCustomerId(), "Migrated",
                "CentralImportMigrationFlag");


        for (Long deviceId : deviceIdsToDelete) {
            try {
                // A missing device raises ObjectNotFoundException, which is only logged, so the
                // list may contain ids that are already gone.
                deviceDAO.deleteInOwnTx(deviceId, "Migration", true, false, true);
            } catch (ObjectNotFoundException e) {
                LOGGER.debug(e.getMessage() + ": Could not delete device: " + deviceId);
                // ignore if device is not present
            }
        }

        // Set only after every listed device was handled; any exception other than
        // ObjectNotFoundException leaves it unset.
        customer.setProperty("centralexport.migration.finished", "true");
    }

    /**
     * Creates the exported users on the target in bulks of BATCH_SIZE_CREATE_USERS and maps each
     * export uuid to the resulting User, which handleAllUsers later needs. Each returned user is
     * matched to its exported user by guid in "external" mode, and otherwise, or when no guid
     * matches, by email ignoring case. A returned user that matches no exported user by either
     * rule throws.
     */
    public Map<String, User> resolveUsers(Customer customer, CentralExportJSON exportJson)
            throws ExternalServiceIOException, ExternalServicePreconditionException {
        Map<String, User> resolveResult = new HashMap<>();

        // Guava's partition gives consecutive views of the list; the last chunk may be smaller.
        List<List<CentralExportUserJSON>> partitionedUsers = Lists.partition(exportJson.getUsers(), BATCH_SIZE_CREATE_USERS);

        for (List<CentralExportUserJSON> userBulk : partitionedUsers) {
            List<UserCreateDTO> userCreateDTOs = userBulk.stream().map(userJSON -> {
                UserCreateDTO createDTO = new UserCreateDTO();
                createDTO.setEmail(userJSON.getEmail());
                createDTO.setExchangeLogin(userJSON.getLogin());
                createDTO.setName(userJSON.getDisplayName());
                createDTO.setGroups(userJSON.getUserGroups());
                createDTO.setGuid(userJSON.getGuid());
                return createDTO;
            }).collect(Collectors.toList());

            // Each chunk is sent as one request; the returned list is what gets matched back to
            // the exported users.
            UserListDTO userList = userService.createUserBulk(customer.getCustomerId(), userCreateDTOs);


            for (UserDTO userDto : userList.getItems()) {
                Optional<CentralExportUserJSON> foundUser = null;

                // In "external" mode the guid is tried first; only when no exported user has a
                // matching guid does the code fall through to the email match.
                if ("external".equals(exportJson.getUserManagementMode())) {
                    foundUser = userBulk.stream().filter(u -> u.getGuid().equals(userDto.getExternalId())).findFirst();

                    if (foundUser.isPresent()) {
                        User resolvedUser = userService.getUserByUserDTO(customer, userDto);
                        resolveResult.put(foundUser.get().getUuid(), resolvedUser);
                        continue;
                    }
                }

                // Email matching ignores case, so "A@x" in the export matches "a@x" returned by
                // the service.
                foundUser = userBulk.stream().filter(u -> u.getEmail().equalsIgnoreCase(userDto.getEmail())).findFirst();

                if (foundUser.isPresent()) {
                    User resolvedUser = userService.getUserByUserDTO(customer, userDto);
                    resolveResult.put(foundUser.get().getUuid(), resolvedUser);
                } else {
                    // The exception passes no entity, only a message with the unmatched email.
                    throw new CentralExportUnresolvedReferenceException(customer, null, "User not found by email: " + userDto.getEmail());
                }
            }
        }
        return resolveResult;
    }
}

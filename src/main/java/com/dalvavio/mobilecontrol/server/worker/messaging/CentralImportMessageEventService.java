/*
 * Rebuilds a customer's configuration from an encrypted central export when an import message
 * arrives. onMessage decrypts the customer's pending CentralImport into a CentralExportJSON, and
 * doImport then walks the export in a fixed order: app groups, profiles, compliance sets, device
 * groups, apps, task bundles and system settings. Each step finds the objects it references in a
 * shared map keyed by export uuid. An object whose name already exists for the customer is loaded,
 * detached and overwritten, otherwise a new one is created, and the built objects are handed to
 * centralImportDAO.saveFinal at the end. After each step updateProgressState records progress on
 * the import row, and an exception marks the row FAILED.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidIotPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportComplianceCriteriaJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportComplianceViolationActionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportManagedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspEnrollmentConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSystemSettingsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportTaskbundleTaskJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralImportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.NameAppTypeDTO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.ImportMessage;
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
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestinationConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean whose business method calls pass through DebugMethodCallInterceptor; it keeps no
 * per-import state in fields, since all import data travels through method parameters.
 */
@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralImportMessageEventService {

    private static final Logger LOGGER = Logger.getLogger(CentralImportMessageEventService.class);

    // Used to find, refresh and detach entities; loaded entities are detached so that edits made
    // during the import are not flushed on their own.
    @PersistenceContext
    private EntityManager em;

    // Supplies the per-customer key and is passed to ManagedObjectUtils when task properties are
    // stored encrypted.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // Its isCentralBackend flag is passed on when profile content is turned into an MdmFile.
    @Inject
    private SystemProperties systemProperties;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private CentralImportDAO centralImportDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private AndroidIotPolicyDAO androidIotPolicyDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    @Inject
    private WindowsPhoneProfileDAO windowsPhoneProfileDAO;

    @Inject
    private WindowsIotPolicyDAO windowsIotPolicyDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    // Runs in a transaction of its own, independent of any caller's transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void onMessage(ImportMessage importMessage) throws Exception {
        LOGGER.debug("onMessage(");

        // Declared outside the try so that the finally block can zero the key and the catch block
        // can mark the import FAILED.
        byte[] key = null;
        CentralImport centralImport = null;
        String modifier = importMessage.getLoggedInUserName();
        try {

            Long customerId = importMessage.getCustomerId();

            // The customer-specific key serves both to decrypt the export and to encrypt secrets
            // as they are imported; the finally block clears it on every path.
            key = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

            List<CentralImport> imports = centralImportDAO.listByCustomerId(customerId);
            // Only the first import of the list is processed; an empty or null list ends the
            // method with no progress update at all.
            if (CollectionUtils.isNotEmpty(imports)) {
                centralImport = imports.get(0);

                CentralExportJSON export = getExportObject(centralImport, key);
                // A decryption failure has already been logged by getExportObject; the row keeps
                // its current state and is not marked FAILED.
                if (export == null) {
                    return;
                }

                // STARTED is written before the first step runs, so the row shows the import as
                // begun even if that step throws.
                updateProgressState(centralImport, CentralImportProgressState.STARTED, modifier);

                doImport(export, customerId, key, centralImport, modifier);
            }
        } catch (Exception e) {

            ExceptionConstants.handleKnownException(LOGGER, e, "Error consuming CentralImportMessage");

            // Adds a readable summary for assigned-customer conflicts, e.g. "AppReputation 'Games'
            // has inconsistent customer assignments with following ManagedObjects: 'Kiosk',
            // 'Mail'".
            if (e instanceof AssignedCustomerInconsistencyException) {
                AssignedCustomerInconsistencyException assignedExc = (AssignedCustomerInconsistencyException) e;
                AppReputation appReputation = assignedExc.getAppReputation();

                String message = "AppReputation '" + appReputation.getName()
                        + "' has inconsistent customer assignments with following ManagedObjects: "
                        + assignedExc.getManagedObjects().stream().map(mO -> "'" + mO.getName() + "'").collect(Collectors.joining(", "));

                LOGGER.error(message);
            }

            // centralImport is still null when the failure came from key generation or listing the
            // imports, so no state can be written then.
            if (centralImport != null) {
                updateProgressState(centralImport, CentralImportProgressState.FAILED, modifier);
            }

            // Rethrown after FAILED is recorded, so the caller still sees the original exception.
            throw e;
        } finally {
            // Runs after success, the early return and a rethrow alike.
            CommonUtilities.clearByteArrays(key);
        }

    }

    // Builds every imported entity in memory and hands all of them to saveFinal in a single call.
    // The order of steps is required: each later step resolves export uuids against the map filled
    // by earlier ones, and most lookups that miss are skipped silently, so moving a step before
    // the one it depends on drops references without an error.
    void doImport(CentralExportJSON export, Long customerId, byte[] key, CentralImport centralImport, String modifier) throws Exception {

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        // the import row has loaded the customer without its properties, and the fetch graph reads none of a loaded
        // customer: they are read before it is detached
        customer.getCustomerProperties().size();
        // Detached so that the property edits made by handleSystemSettings are not flushed on
        // their own; the customer is passed to saveFinal instead.
        em.detach(customer);

        // Shared registry of every imported object by export uuid; because all kinds share one
        // map, a uuid used by two kinds keeps only the object put last.
        Map<String, HasId> entities = new HashMap<>();

        // Holds the old properties of reused profiles and apps, collected before their property
        // maps are cleared.
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        // App groups come first because nothing they contain refers to other imported objects.
        Map<String, AppReputation> allAppGroups = handleAllAppGroups(export, centralImport, customer, modifier);
        entities.putAll(allAppGroups);

        ManagedObjectResult<ManagedObject> profileResult = handleAllProfiles(export, key, centralImport, customer, modifier);
        entities.putAll(profileResult.getObjectsToSafe());
        propertiesToRemove.addAll(profileResult.getPropertiesToRemove());

        // after all appgroups and profiles are handled => handle compliance criteria
        Map<String, ComplianceCriteriaSet> allCompliancePolicies = handleAllCompliancePolicies(export, centralImport, customer, modifier, entities);
        entities.putAll(allCompliancePolicies);

        // Device groups follow compliance sets because they link corporate and employee sets by
        // uuid.
        Map<String, DeviceGroup> alldeviceGroups = handleAllDeviceGroups(export, centralImport, customer, modifier, entities);
        entities.putAll(alldeviceGroups);

        // Apps follow device groups because their recommended device groups are looked up in the
        // map.
        ManagedObjectResult<App> allApps = handleAllApps(export, centralImport, customer, key, entities, modifier);
        entities.putAll(allApps.getObjectsToSafe());
        propertiesToRemove.addAll(allApps.getPropertiesToRemove());

        // Task bundles follow profiles and apps because each task may reference a managed object
        // by uuid.
        Map<String, TaskBundle> allTaskBundles = handleAllTaskBundles(export, centralImport, customer, modifier, entities);
        entities.putAll(allTaskBundles);

        // System settings go last; this step puts SSP text templates and group configurations
        // straight into entities instead of returning them, and the group configurations point at
        // device groups, managed objects and templates.
        handleSystemSettings(export, centralImport, customer, key, modifier, entities);

        // the progress states were written in transactions of their own, after this one first read (repeatable read):
        // the import row is read again as committed, with a lock, so that saveFinal writes on its latest version
        em.refresh(em.find(CentralImport.class, centralImport.getId()), LockModeType.PESSIMISTIC_WRITE);
        // Receives the full uuid map, the collected old properties and the detached customer in
        // one call.
        centralImportDAO.saveFinal(centralImport, export, entities, propertiesToRemove, customer, modifier);
    }

    // Imports apps in four platform families, each with its own duplicate lookup, so an existing
    // app is matched only within its family. Export apps whose type is in none of the four lists
    // are not imported. The family results are merged into one map and one property list, then
    // APPS_DONE is written.
    ManagedObjectResult<App> handleAllApps(CentralExportJSON export, CentralImport centralImport, Customer customer,
                                           byte[] key, Map<String, HasId> objectsToSafe, String modifier) throws EncryptionException {

        Map<String, App> resultToSave = new HashMap<>();
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        ManagedObjectResult<App> appsToSave = null;

        // Android file and link apps share one lookup, so an export link app can reuse an existing
        // file app of the same name.
        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.androidFile, AppType.androidLink));
        resultToSave.putAll(appsToSave.getObjectsToSafe());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.iosFile, AppType.iosLink));
        resultToSave.putAll(appsToSave.getObjectsToSafe());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.windesktopAppStoreLink, AppType.windesktopWin32Link));
        resultToSave.putAll(appsToSave.getObjectsToSafe());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        appsToSave = handleAppsByType(export, customer, key, objectsToSafe, Arrays.asList(AppType.winphoneLink));
        resultToSave.putAll(appsToSave.getObjectsToSafe());
        propertiesToRemove.addAll(appsToSave.getPropertiesToRemove());

        updateProgressState(centralImport, CentralImportProgressState.APPS_DONE, modifier);

        return new ManagedObjectResult<>(resultToSave, propertiesToRemove);

    }

    // Builds App objects for the export apps of the given types. A name already used by this
    // customer for an app of one of these types reuses that app, and anything else becomes a new
    // App. A reused app is detached, its old properties are collected, and its properties, files
    // and recommended device groups are emptied before the export values are copied in.
    ManagedObjectResult<App> handleAppsByType(CentralExportJSON export, Customer customer, byte[] key, Map<String, HasId> objectsToSafe, List<AppType> appTypes)
            throws EncryptionException {
        Map<String, App> result = new HashMap<>();
        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        Long customerId = customer.getCustomerId();
        // Only export apps whose type is in appTypes take part; the list keeps export order.
        List<CentralExportAppJSON> appsByType = export.getApps().stream()
                .filter(a -> appTypes.contains(a.getAppType()))
                .collect(Collectors.toList());
        List<String> appNames = appsByType.stream()
                .map(CentralExportAppJSON::getName)
                .collect(Collectors.toList());

        // One query covers all names of the family; its names are lower-cased so that 'Mail' in
        // the export matches 'mail' in the database.
        List<NameAppTypeDTO> duplicateNamesAndAppTypes = appDAO
                .listNameAppTypeByAppNamesAndAppTypes(customerId, appNames, appTypes);

        List<String> duplicateNames = duplicateNamesAndAppTypes.stream()
                .map(NameAppTypeDTO::getName)
                .map(String::toLowerCase)
                .collect(Collectors.toList());

        for (CentralExportAppJSON appJson : appsByType) {
            App app = null;
            if (duplicateNames.contains(appJson.getName().toLowerCase())) {
                // The name may belong to an app of a sibling type of the same platform; an app of
                // the imported type is taken first.
                List<AppType> existingTypes = duplicateNamesAndAppTypes.stream()
                        .filter(dto -> dto.getName().equalsIgnoreCase(appJson.getName()))
                        .map(NameAppTypeDTO::getAppType)
                        .collect(Collectors.toList());
                // For example, an export androidLink 'Mail' while the customer only has an
                // androidFile 'Mail' gives existingTypes [androidFile]; that app is loaded and
                // turned into an androidLink by setAppType below. If both types exist, the
                // androidLink app is taken.
                app = appDAO.getByCustomerIdAndNameAndAppType(customerId, appJson.getName(),
                        existingTypes.contains(appJson.getAppType()) ? appJson.getAppType() : existingTypes.get(0));
                // Collected before the clear below, so the old property rows are still reachable
                // through propertiesToRemove after the app's own map is empty.
                if (app.getManagedObjectProperties() != null) {
                    propertiesToRemove.addAll(app.getManagedObjectProperties().values());
                }
                // Detached before the collections are emptied, so the clears stay in memory and
                // are not flushed as changes of a managed entity.
                em.detach(app);

                app.getManagedObjectProperties().clear();
                app.getMdmFiles().clear();
                app.getAssignedRecommendedDeviceGroups().clear();
            } else {
                app = new App();
                // New apps need a set here because the device-group loop below adds to it.
                app.setAssignedRecommendedDeviceGroups(new HashSet<>());
            }
            app.setAppType(appJson.getAppType());
            // Replaces any earlier assignment with exactly this one customer.
            app.setAssignedCustomers(Sets.newHashSet(customer));
            app.setCategory(appJson.getCategory());
            app.setChecksum(appJson.getChecksum());
            app.setCustomer(customer);
            app.setDescription(appJson.getDescription());
            app.setFileUrl(appJson.getFileUrl());
            app.setIdentifier(appJson.getIdentifier());
            app.setManaged(appJson.isManaged());
            app.setManagedObjectType(appJson.getManagedObjectType());
            app.setName(appJson.getName());
            app.setVersion(appJson.getVersion());

            // Properties are copied as given, except the managed app configuration.
            for (CentralExportPropertyJSON propertyJson : appJson.getManagedObjectProperties()) {
                String propValue = propertyJson.getValue();

                // the managed app configuration is stored encrypted
                if ("iOSManagedAppConfiguration".equals(propertyJson.getKey())) {
                    String clear = propertyJson.getValue();
                    // Encrypted with the customer key and encoded to a string before storage; an
                    // EncryptionException leaves the method.
                    propValue = AES.encryptAndEncode(clear.getBytes(StandardCharsets.UTF_8), key);
                }

                app.setProperty(propertyJson.getKey(), propValue);
            }

            // Device groups are already in the map because handleAllDeviceGroups runs before apps;
            // unknown uuids, and uuids of other kinds, fail the instanceof test and are skipped.
            for (String deviceGroupUuid : appJson.getAssignedRecommendedDeviceGroupUuids()) {

                HasId referencedDeviceGruop = objectsToSafe.get(deviceGroupUuid);

                if (referencedDeviceGruop instanceof DeviceGroup) {
                    app.getAssignedRecommendedDeviceGroups().add((DeviceGroup) referencedDeviceGruop);
                }

            }

            // Apps of a file type get a marker property set to "1".
            if (AppType.APP_FILE_TYPES.contains(appJson.getAppType())) {
                app.setProperty("ImportedAppFileFlag", "1");
            }

            // Keyed by export uuid so that tasks and SSP enrollment configurations can refer to
            // the app later.
            result.put(appJson.getUuid(), app);
        }

        return new ManagedObjectResult<>(result, propertiesToRemove);
    }

    // Creates or overwrites one DeviceGroup per export entry, matched case-insensitively by name
    // within the customer, and links compliance sets that handleAllCompliancePolicies put into the
    // map. DEVICE_GROUPS_DONE is written after the loop.
    Map<String, DeviceGroup> handleAllDeviceGroups(CentralExportJSON export, CentralImport centralImport,
                                                   Customer customer, String modifier, Map<String, HasId> objectsToSafe) {

        Map<String, DeviceGroup> resultToSave = new HashMap<>();

        Long customerId = customer.getCustomerId();

        List<String> names = export.getDeviceGroups().stream()
                .map(CentralExportDeviceGroupJSON::getName)
                .collect(Collectors.toList());
        // Stored names are lower-cased for the contains check below; the export name itself keeps
        // its case.
        List<String> duplicatedNames = deviceGroupDAO.listNameByCustomerAndDeviceGroupNames(customerId, names)
                .stream().map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportDeviceGroupJSON deviceGroupJSON : export.getDeviceGroups()) {

            DeviceGroup deviceGroup = null;
            String name = deviceGroupJSON.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                // Loaded by the export name and detached, so its edits reach the database only
                // through saveFinal.
                deviceGroup = deviceGroupDAO.getDeviceGroupByName(customerId, name);
                em.detach(deviceGroup);
            } else {
                deviceGroup = new DeviceGroup();
            }

            deviceGroup.setCustomer(customer);
            deviceGroup.setDescription(deviceGroupJSON.getDescription());
            deviceGroup.setName(deviceGroupJSON.getName());

            // A null or unknown uuid yields no ComplianceCriteriaSet, so the setter is skipped and
            // a reused group keeps the set it had before.
            HasId corporateCcs = objectsToSafe.get(deviceGroupJSON.getCorporateComplianceCriteriaSetUuid());
            if (corporateCcs instanceof ComplianceCriteriaSet) {
                deviceGroup.setCorporateComplianceCriteriaSet((ComplianceCriteriaSet) corporateCcs);
            }

            HasId employeeCcs = objectsToSafe.get(deviceGroupJSON.getEmployeeComplianceCriteriaSetUuid());
            if (employeeCcs instanceof ComplianceCriteriaSet) {
                deviceGroup.setEmployeeComplianceCriteriaSet((ComplianceCriteriaSet) employeeCcs);
            }

            // Registered by uuid for the apps and SSP enrollment configurations that refer to it.
            resultToSave.put(deviceGroupJSON.getUuid(), deviceGroup);

        }

        updateProgressState(centralImport, CentralImportProgressState.DEVICE_GROUPS_DONE, modifier);

        return resultToSave;
    }

    // Creates or overwrites compliance sets by name. A reused set loses all its criteria, and
    // every criterion in the export is rebuilt as a new object with its own violation actions. App
    // groups are resolved from the map that handleAllAppGroups filled. COMPLIANCE_RULES_DONE is
    // written after the loop.
    Map<String, ComplianceCriteriaSet> handleAllCompliancePolicies(CentralExportJSON export, CentralImport centralImport,
                                                                   Customer customer, String modifier, Map<String, HasId> objectsToSafe) {

        Map<String, ComplianceCriteriaSet> resultToSave = new HashMap<>();

        Long customerId = customer.getCustomerId();

        List<String> names = export.getComplianceCriterias().stream()
                .map(CentralExportComplianceCriteriaSetJSON::getName)
                .collect(Collectors.toList());
        List<String> duplicatedNames = complianceCriteriaSetDAO.listNameByCustomerAndComplianceCriteriaNames(customerId, names)
                .stream().map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportComplianceCriteriaSetJSON criteriaSetJSON : export.getComplianceCriterias()) {

            ComplianceCriteriaSet criteriaSet = null;
            String name = criteriaSetJSON.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                // Loaded together with criteria and actions, then detached before the criteria are
                // cleared, so the clear is not flushed by itself.
                criteriaSet = complianceCriteriaSetDAO.getByNameAndCustomerIdWithCriterionsAndActions(name, customerId);
                em.detach(criteriaSet);
                criteriaSet.getComplianceCriterias().clear();
            } else {
                criteriaSet = new ComplianceCriteriaSet();
                // New sets start with an empty criteria set, so the loop below can add to it in
                // both cases.
                criteriaSet.setComplianceCriterias(new HashSet<>());
            }

            // Each platform flag is copied separately; a reused set takes all of them from the
            // export.
            criteriaSet.setAndroidEnabled(criteriaSetJSON.isAndroidEnabled());
            criteriaSet.setAndroidIotEnabled(criteriaSetJSON.isAndroidIotEnabled());
            criteriaSet.setCustomer(customer);
            criteriaSet.setDescription(criteriaSetJSON.getDescription());
            criteriaSet.setIosEnabled(criteriaSetJSON.isIosEnabled());
            criteriaSet.setMacOsEnabled(criteriaSetJSON.isMacOsEnabled());
            criteriaSet.setName(criteriaSetJSON.getName());
            criteriaSet.setWindesktopEnabled(criteriaSetJSON.isWindesktopEnabled());
            criteriaSet.setWindowsIotEnabled(criteriaSetJSON.isWindowsIotEnabled());
            criteriaSet.setWinphoneEnabled(criteriaSetJSON.isWinphoneEnabled());

            for (CentralExportComplianceCriteriaJSON criteriaJson : criteriaSetJSON.getComplianceCriterias()) {

                ComplianceCriteria complianceCriteria = new ComplianceCriteria();
                // The back reference is set on each criterion because every criterion is a new
                // object.
                complianceCriteria.setComplianceCriteriaSet(criteriaSet);
                complianceCriteria.setCriteriaKey(criteriaJson.getCriteriaKey());
                complianceCriteria.setPlatform(criteriaJson.getPlatform());
                complianceCriteria.setValue(criteriaJson.getValue());

                // A null or unknown uuid leaves the criterion without an app group.
                HasId appReputation = objectsToSafe.get(criteriaJson.getAppGroupUuid());
                if (appReputation instanceof AppReputation) {
                    complianceCriteria.setAppReputation((AppReputation) appReputation);
                }

                for (CentralExportComplianceViolationActionJSON complianceActionJson : criteriaJson.getComplianceViolationActions()) {

                    // Actions with a null value are dropped; the action set of a criterion is only
                    // created when its first kept action arrives.
                    if (complianceActionJson.getValue() != null) {

                        ComplianceViolationAction complianceViolationAction = new ComplianceViolationAction();
                        complianceViolationAction.setActionKey(complianceActionJson.getActionKey());
                        complianceViolationAction.setValue(complianceActionJson.getValue());
                        complianceViolationAction.setComplianceCriteria(complianceCriteria);

                        if (complianceCriteria.getComplianceViolationActions() == null) {
                            complianceCriteria.setComplianceViolationActions(new HashSet<>());
                        }

                        complianceCriteria.getComplianceViolationActions().add(complianceViolationAction);

                    }
                }

                criteriaSet.getComplianceCriterias().add(complianceCriteria);

            }

            // Keyed by uuid for the device groups that refer to the set.
            resultToSave.put(criteriaSetJSON.getUuid(), criteriaSet);

        }

        updateProgressState(centralImport, CentralImportProgressState.COMPLIANCE_RULES_DONE, modifier);

        return resultToSave;
    }

    // Copies the export's system settings onto the detached customer as properties, then imports
    // SSP text templates and group configurations. The APNs, Knox and Azure groups are only
    // written when their key values are present and are deleted otherwise. A failure inside the
    // APNs, AirPlay or Azure block is logged, stops setting that block's remaining properties and
    // does not fail the import. SYSTEM_SETTINGS_DONE is written at the end.
    void handleSystemSettings(CentralExportJSON export, CentralImport centralImport, Customer customer, byte[] key,
                              String modifier, Map<String, HasId> objectsToSafe) {

        CentralExportSystemSettingsJSON systemSettingsJSON = export.getSystemSettings();
        // Flags are stored through BooleanParser.parseStringNumber, and poll intervals as decimal
        // strings, e.g. 60 becomes "60".
        customer.setProperty("client.features.userInitiatedUnenrollmentDenial",
                BooleanParser.parseStringNumber(systemSettingsJSON.isSmcClientConfigDisableUnenrollment()));
        customer.setProperty("android.baiduPushEnabled",
                BooleanParser.parseStringNumber(systemSettingsJSON.isBaiduPushEnabled()));
        customer.setProperty("native.ios.activationLockBypassEnabled",
                BooleanParser.parseStringNumber(systemSettingsJSON.isActivationLockBypassEnabled()));
        customer.setProperty("native.ios.syncDeviceNameEnabled",
                BooleanParser.parseStringNumber(systemSettingsJSON.isSynchronizeDeviceName()));
        customer.setProperty("dmclient.winmobile.omaDmSyncInterval",
                String.valueOf(systemSettingsJSON.getWindowsMobilePollInterval()));
        customer.setProperty("dmclient.windesktop.omaDmSyncInterval",
                String.valueOf(systemSettingsJSON.getWindowsDesktopPollInterval()));

        customer.setProperty("email.default.language",
                systemSettingsJSON.getEmailConfigLanguage());
        customer.setProperty("email.personalName",
                systemSettingsJSON.getEmailConfigOriginatorName());
        customer.setProperty("tc.firstName",
                systemSettingsJSON.getTechnicalContactFirstName());
        customer.setProperty("tc.lastName",
                systemSettingsJSON.getTechnicalContactLastName());
        customer.setProperty("tc.email",
                systemSettingsJSON.getTechnicalContactEmail());
        customer.setProperty("tc.phone",
                systemSettingsJSON.getTechnicalContactPhoneNumber());
        customer.setProperty("tc.mobile",
                systemSettingsJSON.getTechnicalContactMobileNumber());
        customer.setProperty("tc.info",
                systemSettingsJSON.getTechnicalContactInfo());

        // Custom properties are stored with the custom property type.
        for (CentralExportPropertyJSON propertyJson : systemSettingsJSON.getCustomCustomerProperties()) {
            customer.setProperty(propertyJson.getKey(), propertyJson.getValue(), CustomerPropertyType.custom);
        }

        // Templates must come first, because handleSspGroupConfigs looks up post-install texts and
        // terms of use in objectsToSafe by uuid.
        handleSppTextTemplates(export, customer, key, objectsToSafe);

        handleSspGroupConfigs(export, customer, objectsToSafe);

        // Both the keystore and its password must be non-empty; if either is missing, both stored
        // properties are removed.
        if (StringUtils.isNotEmpty(systemSettingsJSON.getApnsKeystore()) &&
                StringUtils.isNotEmpty(systemSettingsJSON.getApnsPassword())) {

            try {
                // Decoded and encoded again, so the stored value is the base64 of exactly the
                // bytes that passed validation; invalid base64 throws and is caught below.
                byte[] keystoreBytes = Base64.getDecoder().decode(systemSettingsJSON.getApnsKeystore());
                new APNSKeystoreTools(keystoreBytes, systemSettingsJSON.getApnsPassword().toCharArray()); // validate keystore
                customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE", Base64.getEncoder().encodeToString(keystoreBytes));

                // The password is kept encrypted with the customer key and encoded as a string.
                String pw = AES.encryptAndEncode(systemSettingsJSON.getApnsPassword().getBytes(StandardCharsets.UTF_8), key);
                customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", pw);
            } catch (Exception e) {
                // Only the message is logged; the remaining settings are still imported.
                LOGGER.error("Could not import APNs: " + e.getMessage());
            }
        } else {
            customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
            customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
        }

        try {
            // A missing AirPlay configuration removes the stored destinations; a serialization
            // error is logged without failing the import.
            IOSAirPlayDestinationConfiguration airPlayDestinationConfiguration = systemSettingsJSON.getAirplayConfiguration();
            if (airPlayDestinationConfiguration != null) {
                customer.setProperty("apple.airplay.destinations", airPlayDestinationConfiguration.toJsonString());
            } else {
                customer.deleteProperty("apple.airplay.destinations");
            }
        } catch (Exception e) {
            LOGGER.error("Could not import airplay: " + e.getMessage());
        }

        // The license key decides the whole block: with it, the count and validity are stored
        // through String.valueOf; without it, all three properties are removed.
        if (StringUtils.isNotEmpty(systemSettingsJSON.getKnoxLicenseKey())) {
            customer.setProperty("samsung.knox.licenseKey", systemSettingsJSON.getKnoxLicenseKey());
            customer.setProperty("samsung.knox.numberOfLicenses", String.valueOf(systemSettingsJSON.getKnoxNumberOfLicense()));
            customer.setProperty("samsung.knox.licenseValidUntil", String.valueOf(systemSettingsJSON.getKnoxValidUntil()));
        } else {
            customer.deleteProperty("samsung.knox.licenseKey");
            customer.deleteProperty("samsung.knox.numberOfLicenses");
            customer.deleteProperty("samsung.knox.licenseValidUntil");
        }

        // Both the password and the keystore must be non-empty; the password is stored encrypted,
        // while application id, tenant id and keystore are stored as given.
        if (StringUtils.isNotEmpty(systemSettingsJSON.getMicrosoftAzureKeystorePassword()) &&
                StringUtils.isNotEmpty(systemSettingsJSON.getMicrosoftAzureKeystore())) {
            try {
                String passwordClear = systemSettingsJSON.getMicrosoftAzureKeystorePassword();
                String passwordEnc = AES.encryptAndEncode(passwordClear.getBytes(StandardCharsets.UTF_8), key);
                customer.setProperty("microsoft.azure.keystore.password", passwordEnc);
                customer.setProperty("microsoft.azure.applicationid", systemSettingsJSON.getMicrosoftAzureApplicationId());
                customer.setProperty("microsoft.azure.tenantid", systemSettingsJSON.getMicrosoftAzureTenantId());
                customer.setProperty("microsoft.azure.keystore", systemSettingsJSON.getMicrosoftAzureKeystore());
            } catch (Exception e) {
                // Logged with the stack trace, unlike the APNs and AirPlay blocks, which log only
                // the message.
                LOGGER.error("Could not import Microsoft Azure settings: ", e);
            }
        } else {
            customer.deleteProperty("microsoft.azure.keystore.password");
            customer.deleteProperty("microsoft.azure.applicationid");
            customer.deleteProperty("microsoft.azure.tenantid");
            customer.deleteProperty("microsoft.azure.keystore");
        }

        updateProgressState(centralImport, CentralImportProgressState.SYSTEM_SETTINGS_DONE, modifier);
    }

    // Replaces the SSP group configurations of the customer: deleteAllByCustomerId is called
    // before any new one is built. Every configuration is then a new object that holds its
    // enrollment configurations and SSP groups, and it is added to objectsToSafe under its uuid.
    void handleSspGroupConfigs(CentralExportJSON export, Customer customer, Map<String, HasId> objectsToSafe) {

        sspGroupConfigurationDAO.deleteAllByCustomerId(customer.getCustomerId());

        List<CentralExportSspGroupConfigurationJSON> configs = export.getSspGroupConfigurations();

        for (CentralExportSspGroupConfigurationJSON configJSON : configs) {

            SspGroupConfiguration groupConfiguration = new SspGroupConfiguration();
            groupConfiguration.setAvailableUserActions(configJSON.getAvailableUserActions());
            groupConfiguration.setConfiguredPlatforms(configJSON.getConfiguredPlatforms());
            groupConfiguration.setCustomer(customer);
            groupConfiguration.setName(configJSON.getName());
            groupConfiguration.setNumberOfAllowedDevices(configJSON.getNumberOfAllowedDevices());
            // Both counts come from the export lists; the user group count includes names that the
            // loop below skips for lack of a resolved id.
            groupConfiguration.setNumberOfConfigurations(configJSON.getSspEnrollmentConfigurations().size());
            groupConfiguration.setNumberOfUserGroups(configJSON.getSspGroups().size());

            // Priority reverses the export order: with three configurations the first gets 2, the
            // second 1 and the last 0.
            int priority = configs.size() - 1 - configs.indexOf(configJSON);
            groupConfiguration.setPriority(priority);

            for (CentralExportSspEnrollmentConfigurationJSON enrollmentConfigurationJSON : configJSON.getSspEnrollmentConfigurations()) {

                SspEnrollmentConfiguration enrollmentConfiguration = new SspEnrollmentConfiguration();
                enrollmentConfiguration.setDescription(enrollmentConfigurationJSON.getDescription());
                enrollmentConfiguration.setName(enrollmentConfigurationJSON.getName());
                enrollmentConfiguration.setOwnership(enrollmentConfigurationJSON.getOwnership());
                enrollmentConfiguration.setPlatform(enrollmentConfigurationJSON.getPlatform());

                // References are resolved by uuid from the map; the casts expect each uuid to name
                // an object of that kind, and a missing uuid gives null.
                enrollmentConfiguration.setDeviceGroup((DeviceGroup) objectsToSafe.get(enrollmentConfigurationJSON.getDeviceGroupUuid()));
                enrollmentConfiguration.setEnrollmentPackage((ManagedObject) objectsToSafe.get(enrollmentConfigurationJSON.getEnrollmentPackageUuid()));
                enrollmentConfiguration.setPostInstallText((SspTextTemplate) objectsToSafe.get(enrollmentConfigurationJSON.getPostInstallTextUuid()));
                enrollmentConfiguration.setTermsOfUse((SspTextTemplate) objectsToSafe.get(enrollmentConfigurationJSON.getTermsOfUseUuid()));

                groupConfiguration.addSspEnrollmentConfiguration(enrollmentConfiguration);
            }

            for (String groupName : configJSON.getSspGroups()) {
                // The export maps each group name to a cloud user group id; names without an entry
                // get no SspGroup.
                Map<String, String> resolvedUserGroups = export.getResolvedGroupNames();
                if (resolvedUserGroups.containsKey(groupName)) {
                    SspGroup sspGroup = new SspGroup();
                    sspGroup.setCloudUserGroupId(resolvedUserGroups.get(groupName));
                    groupConfiguration.addSspGroup(sspGroup);
                }
            }

            // Added to the shared map directly, so doImport gets these configurations without a
            // return value.
            objectsToSafe.put(configJSON.getUuid(), groupConfiguration);
        }

    }

    // Creates or overwrites SSP text templates. Duplicates are checked per template type, so the
    // same name may exist once as post-install text and once as terms of use: an export
    // POST_INSTALL_TEXT 'Welcome' reuses only a stored POST_INSTALL_TEXT 'Welcome', and a stored
    // TERMS_OF_USE 'Welcome' does not match it. Each template is registered in objectsToSafe under
    // its uuid.
    void handleSppTextTemplates(CentralExportJSON export, Customer customer, byte[] key, Map<String, HasId> objectsToSafe) {

        Long customerId = customer.getCustomerId();
        List<String> namesForPostInstall = export.getSspTextTemplates().stream()
                .filter(tt -> SspTextTemplateType.POST_INSTALL_TEXT.equals(tt.getSspTextTemplateType()))
                .map(CentralExportSspTextTemplateJSON::getName)
                .collect(Collectors.toList());
        List<String> namesForTermsOfUse = export.getSspTextTemplates().stream()
                .filter(tt -> SspTextTemplateType.TERMS_OF_USE.equals(tt.getSspTextTemplateType()))
                .map(CentralExportSspTextTemplateJSON::getName)
                .collect(Collectors.toList());

        List<String> duplicatedNamesPostInstall = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customerId, namesForPostInstall,
                SspTextTemplateType.POST_INSTALL_TEXT);
        List<String> duplicatedNamesTermsOfUse = sspTextTemplateDAO.listNameByCustomerIdAndInNamesAndType(customerId, namesForTermsOfUse,
                SspTextTemplateType.TERMS_OF_USE);

        // Lower-cased so the contains checks below ignore case.
        duplicatedNamesPostInstall = duplicatedNamesPostInstall.stream().map(String::toLowerCase).collect(Collectors.toList());
        duplicatedNamesTermsOfUse = duplicatedNamesTermsOfUse.stream().map(String::toLowerCase).collect(Collectors.toList());

        for (CentralExportSspTextTemplateJSON sspTextTemplateJSON : export.getSspTextTemplates()) {
            SspTextTemplate sspTextTemplate = null;
            String name = sspTextTemplateJSON.getName();
            boolean duplicatedByPostInstall = (SspTextTemplateType.POST_INSTALL_TEXT.equals(sspTextTemplateJSON.getSspTextTemplateType())) &&
                    duplicatedNamesPostInstall.contains(name.toLowerCase());
            boolean duplicatedByTermsOfUse = SspTextTemplateType.TERMS_OF_USE.equals(sspTextTemplateJSON.getSspTextTemplateType())
                    && duplicatedNamesTermsOfUse.contains(name.toLowerCase());
            if (duplicatedByPostInstall || duplicatedByTermsOfUse) {
                // Loaded by name and type, then detached so that its edits go only through
                // saveFinal.
                sspTextTemplate = sspTextTemplateDAO.getByCustomerIdAndNameAndType(customerId, name, sspTextTemplateJSON.getSspTextTemplateType());
                em.detach(sspTextTemplate);
            } else {
                sspTextTemplate = new SspTextTemplate();
            }

            sspTextTemplate.setCustomer(customer);
            sspTextTemplate.setName(name);
            sspTextTemplate.setSspTextTemplateType(sspTextTemplateJSON.getSspTextTemplateType());
            try {
                // AES.encrypt produces raw encrypted bytes, unlike the encoded strings used for
                // other secrets here.
                sspTextTemplate.setTextdata(AES.encrypt(sspTextTemplateJSON.getTextdata().getBytes(StandardCharsets.UTF_8), key));
            } catch (EncryptionException e) {
                // On failure only the message is logged, and the template is still registered
                // below without new text data.
                LOGGER.error("Could not encrypt text template: " + e.getMessage());
                LOGGER.debug(e);
            }
            objectsToSafe.put(sspTextTemplateJSON.getUuid(), sspTextTemplate);
        }
    }

    // Imports task bundles for five platforms in turn and merges them; export bundles of any other
    // platform are not imported. TASK_BUNDLES_DONE is written afterwards.
    private Map<String, TaskBundle> handleAllTaskBundles(CentralExportJSON export, CentralImport centralImport, Customer customer, String modifier, Map<String, HasId> objectsToSafe) {

        Map<String, TaskBundle> allTaskBundles = new HashMap<>();
        Map<String, TaskBundle> taskBundlesToSave = null;

        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.android, modifier, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.ios, modifier, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.macos, modifier, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.windowsphone, modifier, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        taskBundlesToSave = handleTaskBundlesPerOs(customer, export, OsPlatform.windowsdesktop, modifier, objectsToSafe);
        allTaskBundles.putAll(taskBundlesToSave);

        updateProgressState(centralImport, CentralImportProgressState.TASK_BUNDLES_DONE, modifier);

        return allTaskBundles;

    }

    // Creates or overwrites task bundles of one platform, matched case-insensitively by name
    // within the customer and platform. A reused bundle keeps its existing properties, and the
    // export properties are set over them, while its task list is rebuilt by
    // handleTaskBundleTasks.
    Map<String, TaskBundle> handleTaskBundlesPerOs(Customer customer, CentralExportJSON export, OsPlatform osPlatform, String modifier, Map<String, HasId> objectsToSafe) {

        Map<String, TaskBundle> resultToSave = new HashMap<>();

        Long customerId = customer.getCustomerId();

        List<String> names = export.getTaskBundles().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .map(CentralExportTaskbundleJSON::getName)
                .collect(Collectors.toList());

        // Only the names of this platform go into the query, so a bundle with the same name on
        // another platform is not a duplicate.
        List<NameCheckDTO> dublicatedTaskbundleNamesAndCustomerId = taskBundleDAO
                .listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, names, osPlatform);

        List<String> duplicatedNames = dublicatedTaskbundleNamesAndCustomerId.stream()
                .map(NameCheckDTO::getName)
                .map(String::toLowerCase)
                .collect(Collectors.toList());

        List<CentralExportTaskbundleJSON> taskBundlesByPlatform = export.getTaskBundles().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .collect(Collectors.toList());

        for (CentralExportTaskbundleJSON taskBundleJson : taskBundlesByPlatform) {

            TaskBundle taskBundle = null;
            String name = taskBundleJson.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                // Loaded by name and platform, then detached before it is changed.
                taskBundle = taskBundleDAO.getByCustomerIdAndNameAndPlatform(customerId, name, osPlatform);
                em.detach(taskBundle);
            } else {
                taskBundle = new TaskBundle();
            }

            taskBundle.setCustomer(customer);
            // Replaces any earlier assignment with exactly this one customer.
            taskBundle.setAssignedCustomers(Sets.newHashSet(customer));
            taskBundle.setName(taskBundleJson.getName());
            taskBundle.setPlatform(osPlatform);
            taskBundle.setChecksum(taskBundleJson.getChecksum());
            taskBundle.setDescription(taskBundleJson.getDescription());
            taskBundle.setManagedObjectType(taskBundleJson.getManagedObjectType());
            taskBundle.setUsableAsComplianceAction(taskBundleJson.isUsableAsComplianceAction());
            taskBundle.setVersion(taskBundleJson.getVersion());

            for (CentralExportPropertyJSON propertyJson : taskBundleJson.getManagedObjectProperties()) {
                taskBundle.setProperty(propertyJson.getKey(), propertyJson.getValue());
            }

            // Tasks are rebuilt after the bundle's own fields are set, and each new task points
            // back to this bundle.
            handleTaskBundleTasks(objectsToSafe, taskBundleJson, taskBundle, modifier);

            resultToSave.put(taskBundleJson.getUuid(), taskBundle);

        }

        return resultToSave;
    }

    // Replaces the task list of the bundle with new tasks built from the export. Each task may
    // reference a managed object through objectsToSafe, which holds the profiles and apps at this
    // point. Properties whose key is listed in
    // CentralExportMessageEventService.ENCRYPTED_TASK_PROPERTY_KEYS go through
    // ManagedObjectUtils.setContentEncrypted, and all others are set in clear.
    private void handleTaskBundleTasks(Map<String, HasId> objectsToSafe, CentralExportTaskbundleJSON taskBundleJson, TaskBundle taskBundle, String modifier) {
        // A reused bundle keeps its list object, which is emptied; a bundle without a list gets a
        // new LinkedList.
        if (taskBundle.getTaskBundleTasks() != null) {
            taskBundle.getTaskBundleTasks().clear();
        } else {
            taskBundle.setTaskBundleTasks(new LinkedList<>());
        }
        for (CentralExportTaskbundleTaskJSON taskJson : taskBundleJson.getTaskBundleTasks()) {

            TaskBundleTask task = new TaskBundleTask();
            task.setName(taskJson.getName());
            // The position is copied from the export as given, and tasks are added in export
            // order.
            task.setPosition(taskJson.getPosition());
            task.setTaskBundle(taskBundle);
            task.setTransitionType(taskJson.getTransitionType());

            HasId reference = objectsToSafe.get(taskJson.getManagedObjectUuid());
            // A null or unknown uuid, or one of another kind, leaves the task without a managed
            // object.
            if (reference instanceof ManagedObject) {
                ManagedObject referencedProfile = (ManagedObject) reference;
                task.setManagedObject(referencedProfile);
            }

            for (CentralExportPropertyJSON taskPropertyJson : taskJson.getProperties()) {
                if (CentralExportMessageEventService.ENCRYPTED_TASK_PROPERTY_KEYS.contains(taskPropertyJson.getKey())) {
                    try {
                        // Receives both the bundle and the task along with the system
                        // configuration and the modifier.
                        ManagedObjectUtils.setContentEncrypted(taskPropertyJson.getKey(), taskPropertyJson.getValue(),
                                taskBundle, task, mdmSystemConfiguration, modifier);
                    } catch (EncryptionException e) {
                        // A failed encryption drops only that property; the task and its other
                        // properties are still added.
                        LOGGER.error(e.getMessage());
                        LOGGER.debug("Stacktrace of caught error", e);
                    }
                } else {
                    task.setProperty(taskPropertyJson.getKey(), taskPropertyJson.getValue(), modifier);
                }
            }
            taskBundle.addTaskBundleTask(task);
        }
    }

    // Runs first in doImport, so it receives no shared map and resolves nothing. App groups of
    // five platforms are imported in turn and merged, and export groups of other platforms are not
    // imported. APPGROUPS_DONE is written afterwards.
    private Map<String, AppReputation> handleAllAppGroups(CentralExportJSON export, CentralImport centralImport, Customer customer, String modifier) {

        Map<String, AppReputation> allAppGroups = new HashMap<>();

        Map<String, AppReputation> appGroupsToSave = null;

        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.android);
        allAppGroups.putAll(appGroupsToSave);

        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.ios);
        allAppGroups.putAll(appGroupsToSave);

        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.macos);
        allAppGroups.putAll(appGroupsToSave);

        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.windowsphone);
        allAppGroups.putAll(appGroupsToSave);

        appGroupsToSave = handleAppGroupPerOs(customer, export, OsPlatform.windowsdesktop);
        allAppGroups.putAll(appGroupsToSave);

        updateProgressState(centralImport, CentralImportProgressState.APPGROUPS_DONE, modifier);

        return allAppGroups;
    }

    // Imports the seven profile and policy kinds one after another through handleProfilePerOs and
    // merges their objects and old properties. The lambdas copy kind-specific identifiers and
    // types by casting the export entry to its concrete JSON type; the three Windows kinds have no
    // kind-specific fields. PROFILES_DONE is written at the end.
    ManagedObjectResult<ManagedObject> handleAllProfiles(CentralExportJSON export, byte[] key, CentralImport centralImport, Customer customer, String modifier) throws Exception {

        Map<String, ManagedObject> allProfiles = new HashMap<>();
        List<ManagedObjectProperty> allProperties = new LinkedList<>();

        ManagedObjectResult<? extends ManagedObject> result = null;

        result = handleProfilePerOs(key, customer, export.getAndroidProfiles(), androidProfileDAO, AndroidProfile.class,
                (j, m) -> m.setAndroidProfileIdentifier(((CentralExportAndroidProfileJSON) j).getAndroidProfileIdentifier()),
                (j, m) -> m.setAndroidProfileType(((CentralExportAndroidProfileJSON) j).getAndroidProfileType())
        );
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getAndroidIotPolicies(), androidIotPolicyDAO, AndroidIotPolicy.class,
                (j, m) -> m.setAndroidIotPolicyIdentifier(((CentralExportAndroidIotPolicyJSON) j).getAndroidIotPolicyIdentifier())
        );
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getIosProfiles(), iosProfileDAO, IosProfile.class,
                (j, m) -> m.setIosProfileType(((CentralExportIosProfileJSON) j).getIosProfileType()),
                (j, m) -> m.setIosProfileIdentifier(((CentralExportIosProfileJSON) j).getIosProfileIdentifier())
        );
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getMacOsPolicies(), macOsPolicyDAO, MacOsPolicy.class,
                (j, m) -> m.setMacOsPolicyType(((CentralExportMacOsPolicyJSON) j).getMacOsPolicyType()),
                (j, m) -> m.setMacOsPolicyIdentifier(((CentralExportMacOsPolicyJSON) j).getMacOsPolicyIdentifier())
        );
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getWindesktopProfiles(), windowsDesktopProfileDAO, WindowsDesktopProfile.class);
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getWinphoneProfiles(), windowsPhoneProfileDAO, WindowsPhoneProfile.class);
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        result = handleProfilePerOs(key, customer, export.getWindowsIotPolicies(), windowsIotPolicyDAO, WindowsIotPolicy.class);
        allProfiles.putAll(result.getObjectsToSafe());
        allProperties.addAll(result.getPropertiesToRemove());

        updateProgressState(centralImport, CentralImportProgressState.PROFILES_DONE, modifier);

        return new ManagedObjectResult<>(allProfiles, allProperties);
    }

    // Generic worker for one profile kind: names are matched case-insensitively within the
    // customer through the kind's DAO. A reused profile has its properties collected and cleared
    // after it is detached, and a new name gets a fresh instance of type. Common fields and
    // properties come first and the kind-specific handlers run last, so they can override them.
    // The base64 content becomes an MdmFile for each profile. @SafeVarargs on an instance method
    // requires it to be final.
    @SafeVarargs
    final <T extends ManagedObject> ManagedObjectResult<T> handleProfilePerOs(
            byte[] key, Customer customer, List<? extends CentralExportManagedObjectJSON> profileJsons,
            AbstractProfileDAO<T> dao, Class<T> type, BiConsumer<CentralExportManagedObjectJSON, T>... specificHandlers) throws Exception {

        Map<String, T> resultToSafe = new HashMap<>();

        Long customerId = customer.getCustomerId();

        List<String> profileNames = profileJsons.stream()
                .map(CentralExportManagedObjectJSON::getName)
                .collect(Collectors.toList());

        List<NameCheckDTO> dublicatedProfileNamesAndCustomerId = dao
                .listNameAndCustomerIdByAssignedCustomerAndProfileNames(customerId, profileNames);

        List<String> dublicatedProfileNames = dublicatedProfileNamesAndCustomerId.stream()
                .map(NameCheckDTO::getName)
                .map(String::toLowerCase)
                .collect(Collectors.toList());

        List<ManagedObjectProperty> propertiesToRemove = new ArrayList<>();

        for (CentralExportManagedObjectJSON profileJson : profileJsons) {

            T profile = null;

            // The lookup goes by name only, because the DAO already limits it to this kind.
            if (dublicatedProfileNames.contains(profileJson.getName().toLowerCase())) {

                // The DAO result is cast to the requested type, so its methods can be used without
                // an unchecked cast.
                profile = type.cast(dao.getByCustomerIdAndName(customerId, profileJson.getName()));
                if (profile.getManagedObjectProperties() != null) {
                    // Collected before the detach and clear, so the old property rows stay
                    // reachable for saveFinal.
                    propertiesToRemove.addAll(profile.getManagedObjectProperties().values());
                }
                em.detach(profile);

                profile.getManagedObjectProperties().clear();
            }
            // Still null only when the name was not found for this customer.
            if (profile == null) {
                // create new managed object
                profile = type.newInstance();
            }

            profile.setDescription(profileJson.getDescription());
            profile.setManagedObjectType(profileJson.getManagedObjectType());
            profile.setName(profileJson.getName());
            profile.setVersion(profileJson.getVersion());
            profile.setChecksum(profileJson.getChecksum());
            profile.setCustomer(customer);
            profile.setAssignedCustomers(Sets.newHashSet(customer));

            for (CentralExportPropertyJSON propertyJson : profileJson.getManagedObjectProperties()) {
                profile.setProperty(propertyJson.getKey(), propertyJson.getValue());
            }

            for (BiConsumer<CentralExportManagedObjectJSON, T> specificHandler : specificHandlers) {
                specificHandler.accept(profileJson, profile);
            }

            // Invalid base64 throws IllegalArgumentException, which also ends the whole import as
            // FAILED.
            byte[] profileContent = Base64.getDecoder().decode(profileJson.getProfileContentB64());
            ByteArrayInputStream bis = new ByteArrayInputStream(profileContent);
            // The file name joins the profile name and suffix with a dot, e.g. name 'Wifi' with
            // suffix 'xml' gives 'Wifi.xml'.
            String fileName = new StringBuilder(profileJson.getName())
                    .append(".")
                    .append(profileJson.getMdmFileNameSuffix()).toString();
            // The file is built with the customer key and the central-backend flag; the cast
            // expects every type passed here to implement IsProfile.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, fileName, profileJson.getMdmFileMimeType(), key, systemProperties.isCentralBackend());
            ((IsProfile) profile).setMdmFile(mdmFile);

            resultToSafe.put(profileJson.getUuid(), profile);

        }

        return new ManagedObjectResult<>(resultToSafe, propertiesToRemove);
    }

    // Creates or overwrites app groups of one platform, matched case-insensitively by name within
    // the customer and platform. New groups get an empty compliance criteria set, while reused
    // groups keep theirs, and the app list, checksum and size are taken from the export.
    Map<String, AppReputation> handleAppGroupPerOs(Customer customer, CentralExportJSON export, OsPlatform osPlatform) {

        Map<String, AppReputation> resultToSave = new HashMap<>();

        Long customerId = customer.getCustomerId();

        List<String> names = export.getAppGroups().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .map(CentralExportAppGroupJSON::getName)
                .collect(Collectors.toList());

        // Only names of this platform are queried, so an app group with the same name on another
        // platform is not treated as a duplicate.
        List<NameCheckDTO> dublicatedAppGroupNamesAndCustomerId = appReputationDAO
                .listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(customerId, names, osPlatform);

        List<String> duplicatedNames = dublicatedAppGroupNamesAndCustomerId.stream()
                .map(NameCheckDTO::getName)
                .map(String::toLowerCase)
                .collect(Collectors.toList());

        List<CentralExportAppGroupJSON> appGroupsByPlatform = export.getAppGroups().stream()
                .filter(ag -> ag.getOsPlatform().equals(osPlatform))
                .collect(Collectors.toList());

        for (CentralExportAppGroupJSON appGroupJson : appGroupsByPlatform) {

            AppReputation appGroup = null;
            String name = appGroupJson.getName();

            if (duplicatedNames.contains(name.toLowerCase())) {
                appGroup = appReputationDAO.getByCustomerIdAndNameAndPlatform(customerId, name, osPlatform);
                // Detached before its fields are overwritten, so they reach the database only
                // through saveFinal.
                em.detach(appGroup);
            } else {
                appGroup = new AppReputation();
                appGroup.setComplianceCriteria(Sets.newHashSet());
            }

            appGroup.setAppList(appGroupJson.getAppList());
            appGroup.setApplistChecksum(appGroupJson.getApplistChecksum());
            appGroup.setCustomer(customer);
            // Replaces any earlier assignment with exactly this one customer.
            appGroup.setAssignedCustomers(Sets.newHashSet(customer));
            appGroup.setName(appGroupJson.getName());
            appGroup.setPlatform(osPlatform);
            appGroup.setSize(appGroupJson.getSize());

            resultToSave.put(appGroupJson.getUuid(), appGroup);
        }

        return resultToSave;

    }

    // Decrypts the stored export with the customer key and parses it as JSON. A
    // DecryptionException is logged and gives null, which onMessage treats as a reason to stop
    // without marking the import FAILED; other exceptions propagate.
    CentralExportJSON getExportObject(CentralImport centralImport, byte[] key) {
        try {
            byte[] clear = AES.decodeAndDecrypt(centralImport.getExportData(), key);
            return JSONTools.fromJson(clear, CentralExportJSON.class);
        } catch (DecryptionException e) {
            LOGGER.error("error decrypting import ", e);
            return null;
        }
    }

    // Reloads the import row by id, sets the state and saves it through the DAO's own-transaction
    // methods. The passed object serves only for its id and is not changed, which is why doImport
    // refreshes the row before the final save.
    void updateProgressState(CentralImport centralImport, CentralImportProgressState state, String modifier) {
        CentralImport exportEntityReloaded = centralImportDAO.getByIdOwnTx(centralImport.getId());
        exportEntityReloaded.setProgressState(state);
        centralImportDAO.persistOrMergeOwnTx(exportEntityReloaded, modifier);
    }

    // Pairs the built objects, keyed by export uuid, with the old properties of reused objects, so
    // that callers can merge several results into the shared map and the removal list.
    static class ManagedObjectResult<T extends ManagedObject> {

        /**
         * Keyed by the export uuid of each object.
         */
        private Map<String, T> objectsToSafe;
        /**
         * Old properties of reused objects, gathered before their property maps were cleared.
         */
        private List<ManagedObjectProperty> propertiesToRemove;

        public ManagedObjectResult(Map<String, T> objectsToSafe, List<ManagedObjectProperty> propertiesToRemove) {
            this.objectsToSafe = objectsToSafe;
            this.propertiesToRemove = propertiesToRemove;
        }

        public Map<String, T> getObjectsToSafe() {
            return objectsToSafe;
        }

        public List<ManagedObjectProperty> getPropertiesToRemove() {
            return propertiesToRemove;
        }

    }

}

/*
 * Builds an encrypted export of selected configuration objects for one customer and stores it on a
 * CentralExport record. onMessage removes the customer's earlier export, persists a new record in
 * STARTED state, and then buildExport loads each requested id through its DAO, converts it to
 * JSON, and decrypts stored secrets with the key of the object's owner. After each group of
 * objects, buildExport advances the record's progress state. Objects owned by the MTA customer are
 * collected apart from other objects so their names can get a suffix when they clash. If anything
 * fails after the record exists, it is marked FAILED and the exception is rethrown.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidIotPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportContainerJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportManagedObjectJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportSystemSettingsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportTaskbundleTaskJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindesktopProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindowsIotPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWindowsPhoneProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.ExportMessage;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.airplay.IOSAirPlayDestinationConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralExportMessageEventService {


	private static final Logger LOGGER = Logger.getLogger(CentralExportMessageEventService.class);

	// Keys of task properties whose values are stored encrypted; decryptTaskPropertyValues
	// decrypts only these before export. The list is unmodifiable.
	public static final List<String> ENCRYPTED_TASK_PROPERTY_KEYS = Collections.unmodifiableList(
			Arrays.asList(
					"sendMessageContent",
					"wipePin"
			)
	);

	// Supplies the major/minor version string, which is used both as associated text for
	// encryption and as the container's version, and derives the per-customer keys used for
	// decryption.
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;
	@Inject
	private CentralExportDAO centralExportDAO;
	@Inject
	private CustomerDAO customerDAO;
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
	private AppReputationDAO appReputationDAO;
	@Inject
	private TaskBundleDAO taskBundleDAO;
	@Inject
	private AppDAO appDAO;
	@Inject
	private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;
	@Inject
	private SspTextTemplateDAO sspTextTemplateDAO;
	@Inject
	private SspGroupConfigurationDAO sspGroupConfigurationDAO;

	// Runs in a new transaction; the export record's progress changes are written through the
	// DAO's OwnTx methods rather than through this method's own entity instance.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void onMessage(ExportMessage exportMessage) throws Exception {
		LOGGER.debug("onMessage(");

		// Stays null until the record is persisted, so the catch block marks FAILED only if a
		// record exists. If getById or deleteExistingExport throws, the exception is rethrown
		// without any state change.
		CentralExport exportEntity = null;
		try {
			Customer customer = customerDAO.getById(exportMessage.getCustomerId());
			// Deletes the previous export before the new record is created, so the list lookup in
			// deleteExistingExport cannot return the record made on the next line.
			deleteExistingExport(exportMessage.getCustomerId());
			exportEntity = createExportStarted(customer);

			// buildExport reloads the customer by id itself and writes intermediate progress
			// states to the record; the customer loaded here is used for the feature codes.
			CentralExportJSON centralExportJSON = buildExport(exportMessage, exportEntity);
			setFeatures(centralExportJSON, customer);


			// Source ids are cleared on each of these collections only after the whole export is
			// built and before serialization, so the serialized JSON carries none of them.
			centralExportJSON.getDeviceGroups().forEach(p-> p.setSourceId(null));
			centralExportJSON.getAndroidProfiles().forEach(p-> p.setSourceId(null));
			centralExportJSON.getAndroidIotPolicies().forEach(p-> p.setSourceId(null));
			centralExportJSON.getIosProfiles().forEach(p-> p.setSourceId(null));
			centralExportJSON.getMacOsPolicies().forEach(p-> p.setSourceId(null));
			centralExportJSON.getWindesktopProfiles().forEach(p-> p.setSourceId(null));
			centralExportJSON.getWindowsIotPolicies().forEach(p-> p.setSourceId(null));
			centralExportJSON.getWinphoneProfiles().forEach(p-> p.setSourceId(null));
			centralExportJSON.getAppGroups().forEach(p-> p.setSourceId(null));
			centralExportJSON.getTaskBundles().forEach(p-> p.setSourceId(null));
			centralExportJSON.getApps().forEach(p-> p.setSourceId(null));
			centralExportJSON.getComplianceCriterias().forEach(p-> p.setSourceId(null));
			centralExportJSON.getSspTextTemplates().forEach(p-> p.setSourceId(null));

			final String export = JSONTools.toJsonString(centralExportJSON);
			// Encrypts the UTF-8 JSON with the key carried in the message and passes the system
			// version as associated text. The same version string is also placed in clear in the
			// container below.
			final String encrypted = AES.encryptAndEncodeWithAssociatedText(
					export.getBytes(StandardCharsets.UTF_8),
					exportMessage.getEncryptKey(),
					mdmSystemConfiguration.getSmcVersionMajorMinor()
			);

			// The container holds the salt from the message unchanged, the encoded ciphertext, and
			// the version, so a reader gets the version and salt without decrypting.
			final CentralExportContainerJSON container = new CentralExportContainerJSON();
			container.setSalt(exportMessage.getSalt());
			container.setEncrypted(encrypted);
			container.setVersion(mdmSystemConfiguration.getSmcVersionMajorMinor());
			
			LOGGER.debug("Getting CentralExport with id: " + exportEntity.getId() + " for finish");
			// saveFinal stores the serialized container on the record, using the instance returned
			// by createExportStarted.
			centralExportDAO.saveFinal(exportEntity, JSONTools.toJsonString(container));

		} catch (Exception e) {
			// Logs the error, marks the record FAILED when it exists, and rethrows so the caller
			// still sees the failure.
			ExceptionConstants.handleKnownException(LOGGER, e, "Error consuming CentralExportMessage");
			if (exportEntity != null) {
				updateProgressState(exportEntity, CentralExportProgressState.FAILED);
			}
			throw e;
		}
	}

	// Collects the full keys, prefix included, of customer properties that start with
	// "cloud.feature." and whose value BooleanParser reads as true. For example,
	// {"cloud.feature.a":"true", "cloud.feature.b":"false", "x":"true"} gives ["cloud.feature.a"].
	// The order follows the iteration order of the property map.
	void setFeatures(final CentralExportJSON centralExportJSON, final Customer customer) {
		final List<String> featureCodes = customer.getCustomerProperties().entrySet().stream()
				.filter(e -> e.getKey().startsWith("cloud.feature."))
				.filter(e -> BooleanParser.isValueTrue(e.getValue().getValue()))
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());

		centralExportJSON.setFeatureCodes(featureCodes);
	}

	// Creates the new export record in STARTED state with the start time set and all counters set
	// to zero, persists it, and returns the persisted instance. Later progress updates look the
	// record up by that instance's id.
	CentralExport createExportStarted(Customer customer) {
		CentralExport centralExportEntity = new CentralExport();
		centralExportEntity.setCustomer(customer);
		centralExportEntity.setStartedAt(new Date());
		centralExportEntity.setProgressState(CentralExportProgressState.STARTED);
		// the columns that the entity requires: the file export migrates no data, binaries or devices
		centralExportEntity.setDataMigrated(false);
		centralExportEntity.setAppBinaryTransferCount(0L);
		centralExportEntity.setDocumentBinaryTransferCount(0L);
		centralExportEntity.setAndroidDeviceTotalCount(0L);
		centralExportEntity.setIosDeviceTotalCount(0L);
		centralExportEntity.setMacOsDeviceTotalCount(0L);
		centralExportEntity.setWindowsDeviceTotalCount(0L);
		centralExportEntity.setChromeDeviceTotalCount(0L);

		// The returned instance is kept because it carries the id that updateProgressState and
		// saveFinal depend on.
		centralExportEntity = centralExportDAO.persistOrMergeOwnTx(centralExportEntity, "system");
		LOGGER.debug("Created CentralExport with id: " + centralExportEntity.getId());
		return centralExportEntity;
	}

	// Deletes only the first record that listByCustomerId returns; CollectionUtils.isNotEmpty
	// treats a null or empty list as nothing to delete.
	void deleteExistingExport(Long customerId) {
		final List<CentralExport> exports = centralExportDAO.listByCustomerId(customerId);
		if (CollectionUtils.isNotEmpty(exports)) {
			final CentralExport centralExport = exports.get(0);
			LOGGER.debug("Deleting CentralExport with id: " + centralExport.getId());

			centralExportDAO.deleteOwnTx(centralExport, "system");
		}
	}

	// Fills the export in a fixed order: app groups, the seven profile kinds, compliance sets,
	// device groups, apps, task bundles, SSP text templates, SSP group configurations, and finally
	// system settings. Several fromEntity calls receive the partly filled export, so what they
	// find there depends on which stages have already run. Progress states are written between the
	// stages.
	CentralExportJSON buildExport(ExportMessage exportMessage, CentralExport exportEntity) throws IOException, DecryptionException {
		CentralExportJSON centralExportJSON = new CentralExportJSON();
		Long customerId = exportMessage.getCustomerId();
		Customer customer = customerDAO.getById(customerId);

		List<CentralExportAppGroupJSON> appGroups = new LinkedList<>();
		List<HasName> appGroupsFromMta = new LinkedList<>();
		List<HasName> appGroupsFromNonMta = new LinkedList<>();
		// Each app group gets a fresh random UUID, so exporting the same ids twice yields
		// different UUIDs.
		for (Long appGroupId : exportMessage.getAppGrouIds()) {
			AppReputation appReputation = appReputationDAO.getById(appGroupId);
			CentralExportAppGroupJSON json = CentralExportAppGroupJSON.fromEntity(appReputation);
			json.setUuid(UUID.randomUUID().toString());
			appGroups.add(json);
			collectObjectsForNameComparison(appGroupsFromMta, appGroupsFromNonMta, appReputation, json);
		}

		// The suffix check runs after the loop, so every non-MTA name is known before any MTA name
		// is compared.
		addSuffixForDuplicatedMtaObject(appGroupsFromMta, appGroupsFromNonMta);
		centralExportJSON.setAppGroups(appGroups);

		// App groups are finished before any key is generated, because this stage decrypts
		// nothing.
		updateProgressState(exportEntity, CentralExportProgressState.APPGROUPS_DONE);

		// Starts as empty arrays so the finally block has arrays to clear even if key generation
		// throws.
		byte[] customerKey = new byte[0];
		byte[] mtaKey = new byte[0];
		try {
		
			// Two keys are derived: one for the exporting customer and one for the MTA customer.
			// resolveDecryptKey picks between them by the owner of each object.
			customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
			mtaKey = mdmSystemConfiguration.generateCustomerSpecificKey(Customer.MTA_CUSTOMER_ID);

			centralExportJSON.setAndroidProfiles(getProfiles(customerKey, mtaKey, 
					exportMessage.getAndoidProfileIds(), androidProfileDAO, centralExportJSON, CentralExportAndroidProfileJSON::fromEntity));
			centralExportJSON.setAndroidIotPolicies(getProfiles(customerKey, mtaKey, 
					exportMessage.getAndroidIotPolicyIds(), androidIotPolicyDAO, centralExportJSON, CentralExportAndroidIotPolicyJSON::fromEntity));
			centralExportJSON.setIosProfiles(getProfiles(customerKey, mtaKey, 
					exportMessage.getIosProfileIds(), iosProfileDAO, centralExportJSON, CentralExportIosProfileJSON::fromEntity));
			centralExportJSON.setMacOsPolicies(getProfiles(customerKey, mtaKey, 
					exportMessage.getMacosPolicyIds(), macOsPolicyDAO, centralExportJSON, CentralExportMacOsPolicyJSON::fromEntity));
			centralExportJSON.setWindesktopProfiles(getProfiles(customerKey, mtaKey, 
					exportMessage.getWindesktopProfileIds(), windowsDesktopProfileDAO, centralExportJSON, CentralExportWindesktopProfileJSON::fromEntity));
			centralExportJSON.setWinphoneProfiles(getProfiles(customerKey, mtaKey, 
					exportMessage.getWinphoneProfileIds(), windowsPhoneProfileDAO, centralExportJSON, CentralExportWindowsPhoneProfileJSON::fromEntity));
			centralExportJSON.setWindowsIotPolicies(getProfiles(customerKey, mtaKey, 
					exportMessage.getWindowsIotPolicyIds(), windowsIotPolicyDAO, centralExportJSON, CentralExportWindowsIotPolicyJSON::fromEntity));


			updateProgressState(exportEntity, CentralExportProgressState.PROFILES_DONE);

			// Each compliance set is converted together with the partly built export and then gets
			// a new random UUID.
			for (Long complianceId : exportMessage.getComplianceCriteriaSetIds()) {
				ComplianceCriteriaSet criteriaSet = complianceCriteriaSetDAO.getById(complianceId);
				CentralExportComplianceCriteriaSetJSON json =
						CentralExportComplianceCriteriaSetJSON.fromEntity(criteriaSet, centralExportJSON);
				json.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getComplianceCriterias().add(json);
			}

			updateProgressState(exportEntity, CentralExportProgressState.COMPLIANCE_RULES_DONE);

			for (Long deviceGroupId : exportMessage.getDeviceGroupIds()) {
				DeviceGroup deviceGroup = deviceGroupDAO.getById(deviceGroupId);
				CentralExportDeviceGroupJSON json = CentralExportDeviceGroupJSON.fromEntity(deviceGroup, centralExportJSON);
				json.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getDeviceGroups().add(json);
			}

			updateProgressState(exportEntity, CentralExportProgressState.DEVICE_GROUPS_DONE);

			// For each app, the iOS managed app configuration is decrypted before the app is
			// added, and owner classification follows for the MTA name suffix.
			List<HasName> appsFromMta = new LinkedList<>();
			List<HasName> appsFromNonMta = new LinkedList<>();
			for (Long appId : exportMessage.getAppIds()) {
				App app = appDAO.getById(appId);
				CentralExportAppJSON json = CentralExportAppJSON.fromEntity(app, centralExportJSON);
				decryptIosManagedAppConfiguration(customerKey, mtaKey, app, json);
				json.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getApps().add(json);
				collectObjectsForNameComparison(appsFromMta, appsFromNonMta, app, json);
			}
			addSuffixForDuplicatedMtaObject(appsFromMta, appsFromNonMta);
			updateProgressState(exportEntity, CentralExportProgressState.APPS_DONE);
			
			
			List<HasName> taskbundlesFromMta = new LinkedList<>();
			List<HasName> taskbundlesFromNonMta = new LinkedList<>();
			for (Long taskBundleId : exportMessage.getTaskbundleIds()) {
				TaskBundle taskBundle = taskBundleDAO.getById(taskBundleId);
				CentralExportTaskbundleJSON json = CentralExportTaskbundleJSON.fromEntity(taskBundle, centralExportJSON);
				// Decrypts only the task properties named in ENCRYPTED_TASK_PROPERTY_KEYS, using
				// the bundle owner's key, before the JSON is added.
				decryptTaskPropertyValues(customerKey, mtaKey, taskBundle, json);
				json.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getTaskBundles().add(json);
				collectObjectsForNameComparison(taskbundlesFromMta, taskbundlesFromNonMta, taskBundle, json);
			}
			addSuffixForDuplicatedMtaObject(taskbundlesFromMta, taskbundlesFromNonMta);
			updateProgressState(exportEntity, CentralExportProgressState.TASK_BUNDLES_DONE);

			// The lambda captures the same array that the finally block clears. SSP templates are
			// always decrypted with the exporting customer's key, never with the MTA key.
			final byte[] customerKeyFinal = customerKey;
			CentralExportSspTextTemplateJSON.DecryptFunction decryptFnct = (cipher) -> new String(AES.decrypt(cipher, customerKeyFinal), StandardCharsets.UTF_8);
			for (Long textTemplateId : exportMessage.getSspTextTemplateIds()) {
				SspTextTemplate textTemplate = sspTextTemplateDAO.getById(textTemplateId);
				CentralExportSspTextTemplateJSON textTemplateJSON = CentralExportSspTextTemplateJSON.fromEntity(
						textTemplate,
						decryptFnct
				);
				textTemplateJSON.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getSspTextTemplates().add(textTemplateJSON);
			}

			// The user management mode is read once and passed to each group configuration
			// conversion.
			String managementMode = customer.getPropertyValue("general.usermanagement.mode");
			for (Long groupConfigurationId : exportMessage.getSspGroupConfigIds()) {
				final SspGroupConfiguration groupConfiguration = sspGroupConfigurationDAO.getById(groupConfigurationId);
				final CentralExportSspGroupConfigurationJSON groupConfigJson
						= CentralExportSspGroupConfigurationJSON.fromEntity(groupConfiguration, centralExportJSON, managementMode);
				groupConfigJson.setUuid(UUID.randomUUID().toString());
				centralExportJSON.getSspGroupConfigurations()
						.add(groupConfigJson);
			}

			// System settings are built last and use the customer key, which is still uncleared at
			// this point.
			centralExportJSON.setSystemSettings(buildSystemSettings(customer, customerKey, centralExportJSON));
			updateProgressState(exportEntity, CentralExportProgressState.SYSTEM_SETTINGS_DONE);
		} finally {
			// Clears both key arrays on success or failure, once all decryption in this method is
			// done.
			CommonUtilities.clearByteArrays(customerKey, mtaKey);
		}

		return centralExportJSON;
	}


	// Replaces the value of each property keyed "iOSManagedAppConfiguration" with its decrypted
	// text, using the MTA key when the app belongs to MTA and the customer key otherwise. The
	// stored value is passed straight to decodeAndDecrypt, and the result is turned into a String
	// with the platform's default charset.
	private void decryptIosManagedAppConfiguration(byte[] customerKey, byte[] mtaKey, App app, CentralExportAppJSON json) throws DecryptionException {
		for (CentralExportPropertyJSON propertyJSON : json.getManagedObjectProperties()) {

			if ("iOSManagedAppConfiguration".equals(propertyJSON.getKey())) {
				byte[] key = resolveDecryptKey(customerKey, mtaKey, app);
				byte[] decrypted = AES.decodeAndDecrypt(propertyJSON.getValue(), key);
				propertyJSON.setValue(new String(decrypted));
			}

		}
	}
	

	// Walks every property of every task and decrypts those whose key is in
	// ENCRYPTED_TASK_PROPERTY_KEYS. Values that are null stay null, and other keys are left as
	// stored.
	private void decryptTaskPropertyValues(byte[] customerKey, byte[] mtaKey, TaskBundle taskBundle, 
			CentralExportTaskbundleJSON json) throws DecryptionException {
		for (CentralExportTaskbundleTaskJSON task : json.getTaskBundleTasks()) {
			for (CentralExportPropertyJSON property : task.getProperties()) {

				if (ENCRYPTED_TASK_PROPERTY_KEYS.contains(property.getKey())) {
					byte[] key = resolveDecryptKey(customerKey, mtaKey, taskBundle);
					String message = property.getValue();
					if(message != null) {
						byte[] decrypted = AES.decodeAndDecrypt(message, key);
						property.setValue(new String(decrypted));
					}
				}

			}
		}
	}

	// Picks the MTA key when the owner's customer id equals MTA_CUSTOMER_ID and the customer key
	// otherwise. Because equals is called on the constant, a null owner id selects the customer
	// key.
	private byte[] resolveDecryptKey(byte[] customerKey, byte[] mtaKey, HasOwner hasOwner) {
		byte[] key = null;
		if(Customer.MTA_CUSTOMER_ID.equals(hasOwner.getCustomer().getId())) {
			key = mtaKey;
		} else {
			key = customerKey;
		}
		return key;
	}


	// Copies selected customer properties into the settings JSON. The booleans come from
	// BooleanParser, and the numbers come from getCustomerPropertyLong with the given defaults,
	// e.g. 1440 for Windows Mobile and 360 for Windows desktop when the property is absent. The
	// APNs, AirPlay and Azure parts are each guarded, so a failure there only logs and leaves
	// those fields unset.
	CentralExportSystemSettingsJSON buildSystemSettings(Customer customer, byte[] customerKey, CentralExportJSON centralExportJSON) {
		CentralExportSystemSettingsJSON json = new CentralExportSystemSettingsJSON();
		json.setSmcClientConfigDisableUnenrollment(getCustomerPropertyBool(customer, "client.features.userInitiatedUnenrollmentDenial"));
		json.setBaiduPushEnabled(getCustomerPropertyBool(customer, "android.baiduPushEnabled"));
		json.setActivationLockBypassEnabled(getCustomerPropertyBool(customer, "native.ios.activationLockBypassEnabled"));
		json.setSynchronizeDeviceName(getCustomerPropertyBool(customer, "native.ios.syncDeviceNameEnabled"));
		json.setWindowsMobilePollInterval(getCustomerPropertyLong(customer, "dmclient.winmobile.omaDmSyncInterval", "1440"));
		json.setWindowsDesktopPollInterval(getCustomerPropertyLong(customer, "dmclient.windesktop.omaDmSyncInterval", "360"));

		String emailLanguage = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en");
		json.setEmailConfigLanguage(emailLanguage);
		json.setEmailConfigOriginatorName(customer.getPropertyValue("email.personalName"));

		json.setTechnicalContactFirstName(customer.getPropertyValue("tc.firstName"));
		json.setTechnicalContactLastName(customer.getPropertyValue("tc.lastName"));
		json.setTechnicalContactEmail(customer.getPropertyValue("tc.email"));
		json.setTechnicalContactPhoneNumber(customer.getPropertyValue("tc.phone"));
		json.setTechnicalContactMobileNumber(customer.getPropertyValue("tc.mobile"));
		json.setTechnicalContactInfo(customer.getPropertyValue("tc.info"));

		// Only properties of type custom are copied, as plain key/value pairs, in the iteration
		// order of the property map's values.
		List<CustomerProperty> customCustomerProperties = new ArrayList<>(customer.getCustomerProperties().values())
				.stream()
				.filter(cp-> CustomerPropertyType.custom.equals(cp.getType()))
				.collect(Collectors.toList());
		
		for(CustomerProperty customerProperty : customCustomerProperties) {
			String key = customerProperty.getPropertyKey();
			String value =customerProperty.getValue();
			json.getCustomCustomerProperties().add(new CentralExportPropertyJSON(key, value));
		}


		// Loads the APNs keystore, decrypts its stored password with the customer key, and
		// re-stores the keystore with that password into memory. Both the keystore bytes (as
		// Base64) and the password are put into the export. Any exception here logs only its
		// message and leaves both fields unset.
		try {
			APNSKeystoreTools keystoreTools = new APNSKeystoreTools(customer, customerKey);
			KeyStore keyStore = keystoreTools.getKeystore();
			String tmpKeystorePwd = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
			char[] keystorePassword = new String(AES.decodeAndDecrypt(tmpKeystorePwd, customerKey), StandardCharsets.UTF_8).toCharArray();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			keyStore.store(baos, keystorePassword);
			json.setApnsPassword(new String(keystorePassword));
			json.setApnsKeystore(Base64.getEncoder().encodeToString(baos.toByteArray()));
		} catch (Exception e) {
			LOGGER.error("Could not export APNs: " + e.getMessage());
		}

		// The AirPlay configuration is parsed only when the property is present; a ParseException
		// is logged with its stack trace at debug level and the field stays unset.
		final String tmpConfigString = customer.getPropertyValue("apple.airplay.destinations");
		if(tmpConfigString != null){
			try {
				final IOSAirPlayDestinationConfiguration airplayConfig = IOSAirPlayDestinationConfiguration.readFromBytes(tmpConfigString.getBytes(StandardCharsets.UTF_8));
				json.setAirplayConfiguration(airplayConfig);
			} catch (ParseException e) {
				LOGGER.error("Could not export IOSAirPlayDestinationConfiguration: " + e.getMessage());
				LOGGER.debug("Stacktrace of caught error", e);
			}
		}

		json.setKnoxLicenseKey(customer.getPropertyValue("samsung.knox.licenseKey"));
		// Missing Knox counts default to "0"; a value that is not numeric also yields 0 through
		// getCustomerPropertyLong.
		json.setKnoxNumberOfLicense(getCustomerPropertyLong(customer, "samsung.knox.numberOfLicenses", "0"));
		json.setKnoxValidUntil(getCustomerPropertyLong(customer, "samsung.knox.licenseValidUntil", "0"));

		// The password is decrypted first, so if decryption throws, none of the four Azure fields
		// is set and only the message is logged.
		try {
			String tmpKeystorePwd = customer.getPropertyValue("microsoft.azure.keystore.password");
			String microsoftAzureKeystorePassword = new String(AES.decodeAndDecrypt(tmpKeystorePwd, customerKey), StandardCharsets.UTF_8);
			json.setMicrosoftAzureKeystorePassword(microsoftAzureKeystorePassword);
			json.setMicrosoftAzureApplicationId(customer.getPropertyValue("microsoft.azure.applicationid"));
			json.setMicrosoftAzureTenantId(customer.getPropertyValue("microsoft.azure.tenantid"));
			json.setMicrosoftAzureKeystore(customer.getPropertyValue("microsoft.azure.keystore"));
		} catch (Exception e) {
			LOGGER.error("Could not export Microsotf Azure keystore: " + e.getMessage());
		}
		return json;
	}

	private boolean getCustomerPropertyBool(Customer customer, String key) {
		// The boolean comes from BooleanParser's reading of the stored property value.
		return BooleanParser.isValueTrue(customer.getPropertyValue(key));
	}

	// Reads the property with a fallback default and converts it to a long. For example, a stored
	// "360" gives 360, and a non-numeric stored value such as "abc" gives 0 rather than the
	// default.
	private long getCustomerPropertyLong(Customer customer, String key, String defaultValue) {
		String value = CustomerUtils.getPropertyValueOrDefault(customer, key, defaultValue);
		if(NumberUtils.isCreatable(value)) {
			return Long.valueOf(value);
		} else {
			return 0L;
		}
	}


	// Reloads the record by id and writes the new state on the reloaded instance, so the instance
	// passed in is not changed. For example, after the PROFILES_DONE update, the exportEntity held
	// by onMessage still shows STARTED.
	void updateProgressState(CentralExport exportEntity, CentralExportProgressState state) {
		CentralExport exportEntityReloaded = centralExportDAO.getByIdOwnTx(exportEntity.getId());
		exportEntityReloaded.setProgressState(state);
		centralExportDAO.persistOrMergeOwnTx(exportEntityReloaded, "system");
	}


	<T extends CentralExportManagedObjectJSON> List<T> getProfiles(byte[] customerKey, byte[] mtaKey, List<Long> profileIds, 
			AbstractManagedObjectDAO<?> dao, CentralExportJSON exportJson, 
			BiFunction<ManagedObject, CentralExportJSON, T> jsonProducer) throws IOException {
		// Builds one JSON per profile id with a new random UUID and the profile file content as
		// Base64, decrypted with the owner's key. After all ids are converted, MTA-owned entries
		// whose names clash with non-MTA entries get the suffix. The ids are processed in the
		// order given.
		final List<T> jsonList = new LinkedList<>();
		List<HasName> objectsFromMta = new LinkedList<>();
		List<HasName> objectsFromNonMta = new LinkedList<>();
		for (Long profileId : profileIds) {
			ManagedObject profile = dao.getById(profileId);
			T json = jsonProducer.apply(profile, exportJson);
			json.setUuid(UUID.randomUUID().toString());
			setProfileContentAsB64(customerKey, mtaKey, profile, json);

			jsonList.add(json);
			collectObjectsForNameComparison(objectsFromMta, objectsFromNonMta, profile, json);
		}
		addSuffixForDuplicatedMtaObject(objectsFromMta, objectsFromNonMta);
		return jsonList;
	}
	
	// Renames only MTA entries, and only when a non-MTA entry has the same name ignoring case. For
	// example, MTA "VPN" against non-MTA "vpn" becomes "VPN (mta)". Two MTA entries with the same
	// name are left unchanged. The lists hold the JSON objects, so the stored entities keep their
	// names.
	void addSuffixForDuplicatedMtaObject(List<HasName> objectsFromMta, List<HasName> objectsFromNonMta) {
		for (HasName objectFromMta : objectsFromMta) {
			boolean hasNameConfilct = objectsFromNonMta.stream()
				.anyMatch(nonMta -> objectFromMta.getName().equalsIgnoreCase(nonMta.getName()));
			
			if (hasNameConfilct) {
				String nameWithSuffix = new StringBuilder(objectFromMta.getName()).append(" ").append("(mta)").toString();
				objectFromMta.setName(nameWithSuffix);
			}
		}
	}

	// Puts the JSON object in the MTA list when its source object's owner has the MTA customer id,
	// and in the other list otherwise. The JSON is added rather than the entity, so later renames
	// affect only the export.
	void collectObjectsForNameComparison(List<HasName> objectsFromMta, List<HasName> objectsFromNonMta, 
			HasOwner concernedObject, HasName json) {
		if (Customer.MTA_CUSTOMER_ID.equals(concernedObject.getCustomer().getCustomerId())) {
			objectsFromMta.add(json);
		} else {
			objectsFromNonMta.add(json);
		}
	}
	
	void setProfileContentAsB64(byte[] customerKey, byte[] mtaKey, ManagedObject managedObject, 
			CentralExportManagedObjectJSON json) throws IOException {
		// Every object passed here must implement IsProfile, or this cast throws
		// ClassCastException.
		IsProfile profile = (IsProfile) managedObject;
		byte[] key = resolveDecryptKey(customerKey, mtaKey, managedObject);
		// Reads the whole profile file through the owner-keyed stream into memory, Base64-encodes
		// it, and closes the stream when done, including on error.
		try (MdmFileInputStream in = new MdmFileInputStream(managedObject.getCustomer(), profile.getMdmFile(), key)) {
			byte[] data = IOUtils.toByteArray(in);
			json.setProfileContentB64(Base64.getEncoder().encodeToString(data));
		}
	}

}

/*
 * Holds the Android compliance settings of one policy as one group of fields per criterion: a
 * value (a string, or an AppReputation list for the three list criteria), violation actions (the
 * DisallowEas, DisallowNac, DisallowSME and SendAdminMail flags, a report-health string and a
 * transfer-taskbundle string) and a criteria-type key. initCriteria loads one ComplianceCriteria
 * at a time into the matching group and then rebuilds the inherited single app-list view from the
 * whitelist or the blacklist. saveCriterias runs the other way: it splits that view back into the
 * two lists, updates every Android entry of a ComplianceCriteriaSet, appends entries for keys it
 * did not find, and finally rejects a minimum OS version above the maximum. Actions move through
 * inherited helpers that receive only a property-name constant per group. Values changed through
 * setters reach a criteria set only when saveCriterias runs.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Implementation for android compliance criteria set. This class encapsulates
 * an object from criteria specific to devices running android.
 */
public class AndroidComplianceCriteriaSet extends PlatformComplianceCriteriaSet {
	/**
	 * Property names for compliance criteria
	 */
	private final static String SMSEC_ACCESS_USAGE_REQUIRED = "smsecAccessUsageRequired";
	/**
	 * Each property-name constant is the shared prefix of one field group below, for example
	 * rootAllowed with rootAllowedActionDisallowEas and rootAllowedActionTransferTaskbundle. In
	 * initCriteria and saveCriterias the constant is the only argument that names the group in
	 * each call to the inherited action helpers.
	 */
	private final static String ACCESS_USAGE_REQUIRED = "accessUsageRequired";
	private final static String LOCATE_REQUIRED = "locateRequired";
	private final static String MIN_CLIENT_VERSION = "minClientVersion";
	private final static String CONTAINER_ACTIVE = "containerActive";
	private final static String DATA_ROAMING_ALLOWED = "dataRoamingAllowed";
	private final static String ENCRYPTION_ACTIVE = "encryptionActive";
	/**
	 * The three list constants name groups whose value is an AppReputation rather than a string;
	 * saveCriterias writes null as the entry value for these keys and hands the list over
	 * separately through setAppReputation.
	 */
	private final static String MANDATORY_APP_REPUTATION = "mandatoryAppReputation";
	private final static String WHITELISTED_APP_REPUTATION = "whitelistedAppReputation";
	private final static String BLACKLISTED_APP_REPUTATION = "blacklistedAppReputation";
	private final static String SMSEC_UNWANTED_ALLOWED = "smsecUnwantedAllowed";
	private final static String SMSEC_SUSPICIOUS_ALLOWED = "smsecSuspiciousAllowed";
	private final static String SMSEC_MALWARE_ALLOWED = "smsecMalwareAllowed";
	private final static String MAX_SMSEC_SCAN_GAP = "maxSmsecScanGap";
	private final static String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
	/**
	 * The text is "maxSMSecSyncGap", which matches the field maxSMSecSyncGap rather than the
	 * spelling of the constant's own name; the static getMaxSmsecSyncGap returns this same text.
	 */
	private final static String MAX_SMSEC_SYNC_GAP = "maxSMSecSyncGap";
	private final static String MAX_VERSION = "maxVersion";
	private final static String MIN_VERSION = "minVersion";
	private final static String ADB_ALLOWED = "adbAllowed";
	private final static String NON_MARKET_ALLOWED = "nonMarketAllowed";
	/**
	 * Starting value of every transfer-taskbundle field that has one; saveCriterias writes the
	 * same "---" literal when it resets the two list groups. The constructor uses "---" as a
	 * separate literal to mark the minimum and maximum OS versions as unset.
	 */
	private final static String DEFAULT_TRANSFER_TASKBUNDLE = "---";
	/**
	 * Names the managed group, whose value both initCriteria and saveCriterias replace with the
	 * true form from BooleanParser.parseStringNumber instead of using what is stored.
	 */
	private final static String MANAGED = "managed";
	private final static String ROOT_ALLOWED = "rootAllowed";
	private final static String PASSCODE_PRESENT = "passcodePresent";
	private final static String SAFETYNET_INTEGRITY_CHECK_REQUIRED = "safetyNetIntegrityCheckRequired";
	private final static String DEVICE_ADMINISTRATOR_MANAGEMENT_ALLOWED = "deviceAdministratorManagementAllowed";
	/**
	 * Compliance criteria values
	 */
	private String rootAllowed;
	/**
	 * Action fields of the root group: the boolean flags start false, the report-health string
	 * starts null, and the transfer string starts at the default. initCriteria and saveCriterias
	 * pass only ROOT_ALLOWED to the inherited helpers and never touch these fields by name; the
	 * other groups follow the same pattern.
	 */
	private boolean rootAllowedActionDisallowEas;
	private boolean rootAllowedActionDisallowNac;
	private String rootAllowedActionReportHealth;
	private boolean rootAllowedActionDisallowSME;
	private boolean rootAllowedActionSendAdminMail;
	private String rootAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	/**
	 * Each Type field holds the key of its group. initCriteria and saveCriterias compare entry
	 * keys against ComplianceCriteriaType constants directly and never read these fields, so
	 * changing one through its setter does not change which entry is matched or created.
	 */
	private ComplianceCriteriaType rootAllowedType = ComplianceCriteriaType.android_root_allowed;
	/**
	 * Defaults to the false form; in initCriteria and saveCriterias it is the first test of the
	 * else-if chain that follows the separate root check.
	 */
	private String safetyNetIntegrityCheckRequired;
	private boolean safetyNetIntegrityCheckRequiredActionDisallowEas;
	private boolean safetyNetIntegrityCheckRequiredActionDisallowNac;
	private String safetyNetIntegrityCheckRequiredActionReportHealth;
	private boolean safetyNetIntegrityCheckRequiredActionDisallowSME;
	private boolean safetyNetIntegrityCheckRequiredActionSendAdminMail;
	private String safetyNetIntegrityCheckRequiredActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType safetyNetIntegrityCheckRequiredType = ComplianceCriteriaType.android_safetynet_integrity_check_required;
	/**
	 * Matched by the general_passcode_present key, which saveCriterias stores with platform
	 * android on an appended entry; the constructor default is the true form.
	 */
	private String passcodePresent;
	private boolean passcodePresentActionDisallowEas;
	private boolean passcodePresentActionDisallowNac;
	private String passcodePresentActionReportHealth;
	private boolean passcodePresentActionDisallowSME;
	private boolean passcodePresentActionSendAdminMail;
	private String passcodePresentActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType passcodePresentType = ComplianceCriteriaType.general_passcode_present;
	/**
	 * Defaults to the true form; written to the android_nonmarket_allowed entry on save.
	 */
	private String nonMarketAllowed;
	private boolean nonMarketAllowedActionDisallowEas;
	private boolean nonMarketAllowedActionDisallowNac;
	private String nonMarketAllowedActionReportHealth;
	private boolean nonMarketAllowedActionDisallowSME;
	private boolean nonMarketAllowedActionSendAdminMail;
	private String nonMarketAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType nonMarketAllowedType = ComplianceCriteriaType.android_nonmarket_allowed;
	/**
	 * Defaults to the true form; written to the android_adb_allowed entry on save.
	 */
	private String adbAllowed;
	private boolean adbAllowedActionDisallowEas;
	private boolean adbAllowedActionDisallowNac;
	private String adbAllowedActionReportHealth;
	private boolean adbAllowedActionDisallowSME;
	private boolean adbAllowedActionSendAdminMail;
	private String adbAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType adbAllowedType = ComplianceCriteriaType.android_adb_allowed;
	/**
	 * Holds a version string or "---" for unset. saveCriterias parses it with
	 * DefaultArtifactVersion and compares it with maxVersion only when neither field is null or
	 * "---".
	 */
	private String minVersion;
	private boolean minVersionActionDisallowEas;
	private boolean minVersionActionDisallowNac;
	private String minVersionActionReportHealth;
	private boolean minVersionActionDisallowSME;
	private boolean minVersionActionSendAdminMail;
	private String minVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType minVersionType = ComplianceCriteriaType.general_min_osversion;
	/**
	 * Upper bound of the OS version range checked at the end of saveCriterias; "---" or null turns
	 * the check off.
	 */
	private String maxVersion;
	private boolean maxVersionActionDisallowEas;
	private boolean maxVersionActionDisallowNac;
	private String maxVersionActionReportHealth;
	private boolean maxVersionActionDisallowSME;
	private boolean maxVersionActionSendAdminMail;
	private String maxVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxVersionType = ComplianceCriteriaType.general_max_osversion;
	/**
	 * Kept as a string exactly as loaded or set; this class never parses it. The constructor sets
	 * "-1".
	 */
	private String maxClientSyncGap;
	private boolean maxClientSyncGapActionDisallowEas;
	private boolean maxClientSyncGapActionDisallowNac;
	private String maxClientSyncGapActionReportHealth;
	private boolean maxClientSyncGapActionDisallowSME;
	private boolean maxClientSyncGapActionSendAdminMail;
	private String maxClientSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxClientSyncGapType = ComplianceCriteriaType.general_max_client_sync_gap;
	/**
	 * Replaced at the start of saveCriterias from the inherited appList when the list mode is the
	 * blacklist, and set to null otherwise, so a value placed here directly is lost on save.
	 */
	private AppReputation blacklistedAppReputation;
	private boolean blacklistedAppReputationActionDisallowEas;
	private boolean blacklistedAppReputationActionDisallowNac;
	private String blacklistedAppReputationActionReportHealth;
	private boolean blacklistedAppReputationActionDisallowSME;
	private boolean blacklistedAppReputationActionSendAdminMail;
	private String blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType blacklistedAppReputationType = ComplianceCriteriaType.general_blacklisted_apps;
	/**
	 * When non-null after any initCriteria call, the whitelist becomes the mirrored app list and
	 * the list mode becomes general_whitelisted_apps.
	 */
	private AppReputation whitelistedAppReputation;
	private boolean whitelistedAppReputationActionDisallowEas;
	private boolean whitelistedAppReputationActionDisallowNac;
	private String whitelistedAppReputationActionReportHealth;
	private boolean whitelistedAppReputationActionDisallowSME;
	private boolean whitelistedAppReputationActionSendAdminMail;
	private String whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType whitelistedAppReputationType = ComplianceCriteriaType.general_whitelisted_apps;
	/**
	 * Not part of the whitelist/blacklist mirror: initCriteria stores the entry's AppReputation
	 * here and saveCriterias writes it back unchanged.
	 */
	private AppReputation mandatoryAppReputation;
	private boolean mandatoryAppReputationActionDisallowEas;
	private boolean mandatoryAppReputationActionDisallowNac;
	private String mandatoryAppReputationActionReportHealth;
	private boolean mandatoryAppReputationActionDisallowSME;
	private boolean mandatoryAppReputationActionSendAdminMail;
	private String mandatoryAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType mandatoryAppReputationType = ComplianceCriteriaType.general_mandatory_apps;
	/**
	 * Both initCriteria and saveCriterias use the true form for managed, so neither an entry's
	 * value nor setManaged changes what is saved.
	 */
	private String managed;
	private boolean managedActionDisallowEas;
	private boolean managedActionDisallowNac;
	private String managedActionReportHealth;
	private boolean managedActionDisallowSME;
	private boolean managedActionSendAdminMail;
	/**
	 * The managed group has no transfer-taskbundle field, unlike the other groups in this class.
	 */
	private ComplianceCriteriaType managedType = ComplianceCriteriaType.general_managed;
	/**
	 * Defaults to the false form and is matched by the android_encryption_active key.
	 */
	private String encryptionActive;
	private boolean encryptionActiveActionDisallowEas;
	private boolean encryptionActiveActionDisallowNac;
	private String encryptionActiveActionReportHealth;
	private boolean encryptionActiveActionDisallowSME;
	private boolean encryptionActiveActionSendAdminMail;
	private String encryptionActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType encryptionActiveType = ComplianceCriteriaType.android_encryption_active;
	/**
	 * Paired with the general_data_roaming_enabled key even though its property name says allowed;
	 * defaults to the true form.
	 */
	private String dataRoamingAllowed;
	private boolean dataRoamingAllowedActionDisallowEas;
	private boolean dataRoamingAllowedActionDisallowNac;
	private String dataRoamingAllowedActionReportHealth;
	private boolean dataRoamingAllowedActionDisallowSME;
	private boolean dataRoamingAllowedActionSendAdminMail;
	private String dataRoamingAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType dataRoamingAllowedType = ComplianceCriteriaType.general_data_roaming_enabled;
	/**
	 * Defaults to the false form. The isContainerAvailable flag given to saveCriterias goes to the
	 * action helper for every entry and does not decide whether this value is written.
	 */
	private String containerActive;
	private boolean containerActiveActionDisallowEas;
	private boolean containerActiveActionDisallowNac;
	private String containerActiveActionReportHealth;
	private boolean containerActiveActionDisallowSME;
	private boolean containerActiveActionSendAdminMail;
	private String containerActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType containerActiveType = ComplianceCriteriaType.general_container_active;
	/**
	 * Defaults to an empty string rather than the "---" used for OS versions; saved as is.
	 */
	private String minClientVersion;
	private boolean minClientVersionActionDisallowEas;
	private boolean minClientVersionActionDisallowNac;
	private String minClientVersionActionReportHealth;
	private boolean minClientVersionActionDisallowSME;
	private boolean minClientVersionActionSendAdminMail;
	private String minClientVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType minClientVersionType = ComplianceCriteriaType.general_min_clientversion;
	/**
	 * Stored as a string, default "-1". On save an existing entry receives it only when
	 * isSmSecAvailable is true, but a missing entry is appended with it in either case.
	 */
	private String maxSmsecScanGap;
	private boolean maxSmsecScanGapActionDisallowEas;
	private boolean maxSmsecScanGapActionDisallowNac;
	private String maxSmsecScanGapActionReportHealth;
	private boolean maxSmsecScanGapActionDisallowSME;
	private boolean maxSmsecScanGapActionSendAdminMail;
	private String maxSmsecScanGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxSmsecScanGapType = ComplianceCriteriaType.general_smsec_max_scan_gap;
	/**
	 * SMSEC values
	 */
	private String smsecMalwareAllowed;
	/**
	 * The malware, suspicious and unwanted groups follow the same save rule as maxSmsecScanGap:
	 * existing entries change only when isSmSecAvailable is true. Malware and suspicious default
	 * to the false form, unwanted to the true form.
	 */
	private boolean smsecMalwareAllowedActionDisallowEas;
	private boolean smsecMalwareAllowedActionDisallowNac;
	private String smsecMalwareAllowedActionReportHealth;
	private boolean smsecMalwareAllowedActionDisallowSME;
	private boolean smsecMalwareAllowedActionSendAdminMail;
	private String smsecMalwareAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType smsecMalwareAllowedType = ComplianceCriteriaType.general_smsec_malware_allowed;
	private String smsecSuspiciousAllowed;
	private boolean smsecSuspiciousAllowedActionDisallowEas;
	private boolean smsecSuspiciousAllowedActionDisallowNac;
	private String smsecSuspiciousAllowedActionReportHealth;
	private boolean smsecSuspiciousAllowedActionDisallowSME;
	private boolean smsecSuspiciousAllowedActionSendAdminMail;
	private String smsecSuspiciousAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType smsecSuspiciousAllowedType = ComplianceCriteriaType.general_smsec_suspicious_allowed;
	private String smsecUnwantedAllowed;
	private boolean smsecUnwantedAllowedActionDisallowEas;
	private boolean smsecUnwantedAllowedActionDisallowNac;
	private String smsecUnwantedAllowedActionReportHealth;
	private boolean smsecUnwantedAllowedActionDisallowSME;
	private boolean smsecUnwantedAllowedActionSendAdminMail;
	private String smsecUnwantedAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType smsecUnwantedAllowedType = ComplianceCriteriaType.general_smsec_unwanted_allowed;

	/**
	 * Matched by the ios_app_locate_active key in both directions, and saveCriterias appends it
	 * with platform android when it is missing.
	 */
	private String locateRequired;
	private boolean locateRequiredActionDisallowEas;
	private boolean locateRequiredActionDisallowNac;
	private String locateRequiredActionReportHealth;
	private boolean locateRequiredActionDisallowSME;
	private boolean locateRequiredActionSendAdminMail;
	private String locateRequiredActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType locateRequiredType = ComplianceCriteriaType.ios_app_locate_active;

	/**
	 * Matched by the android_usage_access key; defaults to the false form.
	 */
	private String accessUsageRequired;
	private boolean accessUsageRequiredActionDisallowEas;
	private boolean accessUsageRequiredActionDisallowNac;
	private String accessUsageRequiredActionReportHealth;
	private boolean accessUsageRequiredActionDisallowSME;
	private boolean accessUsageRequiredActionSendAdminMail;
	private String accessUsageRequiredActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType accessUsageRequiredType = ComplianceCriteriaType.android_usage_access;

	/**
	 * Unlike the four SMSec groups above, saveCriterias writes this value to an existing entry
	 * without checking isSmSecAvailable.
	 */
	private String smsecAccessUsageRequired;
	private boolean smsecAccessUsageRequiredActionDisallowEas;
	private boolean smsecAccessUsageRequiredActionDisallowNac;
	private String smsecAccessUsageRequiredActionReportHealth;
	private boolean smsecAccessUsageRequiredActionDisallowSME;
	private boolean smsecAccessUsageRequiredActionSendAdminMail;
	private String smsecAccessUsageRequiredActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType smsecAccessUsageRequiredType = ComplianceCriteriaType.general_smsec_usage_access;

	/**
	 * Stored as a string with default "-1"; like smsecAccessUsageRequired, it is saved whether or
	 * not isSmSecAvailable is true.
	 */
	private String maxSMSecSyncGap;
	private boolean maxSMSecSyncGapActionDisallowEas;
	private boolean maxSMSecSyncGapActionDisallowNac;
	private String maxSMSecSyncGapActionReportHealth;
	private boolean maxSMSecSyncGapActionDisallowSME;
	private boolean maxSMSecSyncGapActionSendAdminMail;
	private String maxSMSecSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxSMSecSyncGapType = ComplianceCriteriaType.general_max_smsec_sync_gap;

	/**
	 * Defaults to the true form and uses the android_device_administrator_management_allowed key.
	 */
	private String deviceAdministratorManagementAllowed;
	private boolean deviceAdministratorManagementAllowedActionDisallowEas;
	private boolean deviceAdministratorManagementAllowedActionDisallowNac;
	private String deviceAdministratorManagementAllowedActionReportHealth;
	private boolean deviceAdministratorManagementAllowedActionDisallowSME;
	private boolean deviceAdministratorManagementAllowedActionSendAdminMail;
	private String deviceAdministratorManagementAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	/**
	 * This type field is named without "Allowed", unlike the value and action fields of its group;
	 * as with the other Type fields, nothing in load or save reads it.
	 */
	private ComplianceCriteriaType deviceAdministratorManagementType = ComplianceCriteriaType.android_device_administrator_management_allowed;

	/**
	 * Default constructor
	 */
	public AndroidComplianceCriteriaSet() {
		// Boolean settings are held as the strings BooleanParser.parseStringNumber returns for
		// true or false. Loaded values later replace them as given, with no conversion, so a group
		// keeps its default only when initCriteria never sees its key.
		managed = BooleanParser.parseStringNumber(true);
		rootAllowed = BooleanParser.parseStringNumber(false);
		nonMarketAllowed = BooleanParser.parseStringNumber(true);
		adbAllowed = BooleanParser.parseStringNumber(true);
		// Setting both versions to "---" keeps the range check in saveCriterias skipped until both
		// hold real versions.
		minVersion = "---";
		maxVersion = "---";
		// Gap limits are kept as strings; "-1" is the starting value for the client sync gap, the
		// SMSec scan gap and the SMSec sync gap.
		maxClientSyncGap = "-1";
		maxSmsecScanGap = "-1";
		smsecMalwareAllowed = BooleanParser.parseStringNumber(false);
		smsecSuspiciousAllowed = BooleanParser.parseStringNumber(false);
		smsecUnwantedAllowed = BooleanParser.parseStringNumber(true);
		encryptionActive = BooleanParser.parseStringNumber(false);
		safetyNetIntegrityCheckRequired = BooleanParser.parseStringNumber(false);
		dataRoamingAllowed = BooleanParser.parseStringNumber(true);
		containerActive = BooleanParser.parseStringNumber(false);
		// An empty string here is saved as is; no check compares it with anything in this class.
		minClientVersion = "";
		// Clears the inherited mirrored list; initCriteria refills it on its first call from
		// whichever of the whitelist or blacklist is set.
		this.appList = null;
		// With all three lists null, a save without any loaded list entries writes null
		// reputations to the blacklist, whitelist and mandatory entries.
		blacklistedAppReputation = null;
		whitelistedAppReputation = null;
		mandatoryAppReputation = null;
		// Locate, usage access and SMSec usage access start as the false form.
		locateRequired = BooleanParser.parseStringNumber(false);
		accessUsageRequired = BooleanParser.parseStringNumber(false);
		smsecAccessUsageRequired = BooleanParser.parseStringNumber(false);
		passcodePresent = BooleanParser.parseStringNumber(true);
		maxSMSecSyncGap = "-1";
		// Device administrator management starts as the true form, like managed, non-market, adb
		// and roaming.
		deviceAdministratorManagementAllowed = BooleanParser.parseStringNumber(true);
	}

	/**
	 * initCriteria copies one entry into the group whose key it matches: the value, or the
	 * AppReputation for list keys, and then the actions through the inherited check helper with
	 * the group's property name and isCentral. It does not look at the entry's platform. An
	 * unknown key changes no group, but the list mirror below is still rebuilt.
	 */
	@Override
	public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException {
		// The root test is a separate if ahead of the chain; a root entry matches none of the
		// chain's keys, so at most one group changes per call.
		if (ComplianceCriteriaType.android_root_allowed.equals(crit.getCriteriaKey())) {
			rootAllowed = crit.getValue();
			checkActionsForComplianceCriteria(ROOT_ALLOWED, crit.getComplianceViolationActions(), isCentral);
		}
		if (ComplianceCriteriaType.android_safetynet_integrity_check_required.equals(crit.getCriteriaKey())) {
			safetyNetIntegrityCheckRequired = crit.getValue();
			checkActionsForComplianceCriteria(SAFETYNET_INTEGRITY_CHECK_REQUIRED, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
			passcodePresent = crit.getValue();
			checkActionsForComplianceCriteria(PASSCODE_PRESENT, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
			// The managed group ignores crit.getValue() and is set to the true form every time a
			// managed entry arrives; only its actions come from the entry.
			managed = BooleanParser.parseStringNumber(true);
			checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.android_nonmarket_allowed.equals(crit.getCriteriaKey())) {
			nonMarketAllowed = crit.getValue();
			checkActionsForComplianceCriteria(NON_MARKET_ALLOWED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.android_adb_allowed.equals(crit.getCriteriaKey())) {
			adbAllowed = crit.getValue();
			checkActionsForComplianceCriteria(ADB_ALLOWED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
			minVersion = crit.getValue();
			checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
			maxVersion = crit.getValue();
			checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
			maxClientSyncGap = crit.getValue();
			checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_smsec_max_scan_gap.equals(crit.getCriteriaKey())) {
			maxSmsecScanGap = crit.getValue();
			checkActionsForComplianceCriteria(MAX_SMSEC_SCAN_GAP, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_smsec_malware_allowed.equals(crit.getCriteriaKey())) {
			smsecMalwareAllowed = crit.getValue();
			checkActionsForComplianceCriteria(SMSEC_MALWARE_ALLOWED, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_smsec_suspicious_allowed.equals(crit.getCriteriaKey())) {
			smsecSuspiciousAllowed = crit.getValue();
			checkActionsForComplianceCriteria(SMSEC_SUSPICIOUS_ALLOWED, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_smsec_unwanted_allowed.equals(crit.getCriteriaKey())) {
			smsecUnwantedAllowed = crit.getValue();
			checkActionsForComplianceCriteria(SMSEC_UNWANTED_ALLOWED, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
			// List groups take the entry's AppReputation; the entry's string value is not read for
			// these keys.
			blacklistedAppReputation = crit.getAppReputation();
			checkActionsForComplianceCriteria(BLACKLISTED_APP_REPUTATION, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
			whitelistedAppReputation = crit.getAppReputation();
			checkActionsForComplianceCriteria(WHITELISTED_APP_REPUTATION, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
			mandatoryAppReputation = crit.getAppReputation();
			checkActionsForComplianceCriteria(MANDATORY_APP_REPUTATION, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.android_encryption_active.equals(crit.getCriteriaKey())) {
			encryptionActive = crit.getValue();
			checkActionsForComplianceCriteria(ENCRYPTION_ACTIVE, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_data_roaming_enabled.equals(crit.getCriteriaKey())) {
			dataRoamingAllowed = crit.getValue();
			checkActionsForComplianceCriteria(DATA_ROAMING_ALLOWED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_container_active.equals(crit.getCriteriaKey())) {
			containerActive = crit.getValue();
			checkActionsForComplianceCriteria(CONTAINER_ACTIVE, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
			minClientVersion = crit.getValue();
			checkActionsForComplianceCriteria(MIN_CLIENT_VERSION, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
			locateRequired = crit.getValue();
			checkActionsForComplianceCriteria(LOCATE_REQUIRED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.android_usage_access.equals(crit.getCriteriaKey())) {
			accessUsageRequired = crit.getValue();
			checkActionsForComplianceCriteria(ACCESS_USAGE_REQUIRED, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.general_smsec_usage_access.equals(crit.getCriteriaKey())) {
			smsecAccessUsageRequired = crit.getValue();
			checkActionsForComplianceCriteria(SMSEC_ACCESS_USAGE_REQUIRED, crit.getComplianceViolationActions(),
					isCentral);
		} else if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(crit.getCriteriaKey())) {
			maxSMSecSyncGap = crit.getValue();
			checkActionsForComplianceCriteria(MAX_SMSEC_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
		} else if (ComplianceCriteriaType.android_device_administrator_management_allowed.equals(crit.getCriteriaKey())) {
			deviceAdministratorManagementAllowed = crit.getValue();
			checkActionsForComplianceCriteria(DEVICE_ADMINISTRATOR_MANAGEMENT_ALLOWED, crit.getComplianceViolationActions(), isCentral);
		}
		// The mirror is rebuilt after every call, so the last call decides. For example, loading a
		// blacklist entry L sets mode blacklisted with appList L; loading a whitelist entry W next
		// switches to mode whitelisted with appList W, and later calls keep W because it is
		// non-null. The action fields are copied after this call's check step has run.
		if (whitelistedAppReputation != null) {
			appListMode = ComplianceCriteriaType.general_whitelisted_apps;
			appList = whitelistedAppReputation;
			appListActionDisallowEas = whitelistedAppReputationActionDisallowEas;
			appListActionDisallowNac = whitelistedAppReputationActionDisallowNac;
			appListActionReportHealth = whitelistedAppReputationActionReportHealth;
			appListActionDisallowSME = whitelistedAppReputationActionDisallowSME;
			appListActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
			appListActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
		} else {
			appListMode = ComplianceCriteriaType.general_blacklisted_apps;
			appList = blacklistedAppReputation;
			appListActionDisallowEas = blacklistedAppReputationActionDisallowEas;
			appListActionDisallowNac = blacklistedAppReputationActionDisallowNac;
			appListActionReportHealth = blacklistedAppReputationActionReportHealth;
			appListActionDisallowSME = blacklistedAppReputationActionDisallowSME;
			appListActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
			appListActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
		}
	}

	/**
	 * Writes this set's values and actions into the given criteria set. Existing android entries
	 * are updated, missing ones are appended, and the OS range is then checked. Existing SMSec
	 * entries are updated only when isSmSecAvailable, which is unboxed, so it must not be null.
	 */
	@Override
	public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable, Boolean isSmSecAvailable,
			boolean isCentral) throws ReflectiveOperationException, InconsistentComplianceSettingException {

		// One found flag per key, 25 in all; a flag turns true when any Android entry with that
		// key is seen, and every duplicate Android entry with the same key is updated.
		boolean foundRootAllowed = false;
		boolean foundSafetyNetIntegrityCheck = false;
		boolean foundNonMarketAllowed = false;
		boolean foundAdbAllowed = false;
		boolean foundMinVersion = false;
		boolean foundMaxVersion = false;
		boolean foundMaxClientSyncGap = false;
		boolean foundSmsecMalwareAllowed = false;
		boolean foundSmsecSuspiciousAllowed = false;
		boolean foundSmsecUnwantedAllowed = false;
		boolean foundSmsecUsageAccess = false;
		boolean foundMaxSmsecScanGap = false;
		boolean foundManaged = false;
		boolean foundEncryptionRequiered = false;
		boolean foundDataRoamingAllowed = false;
		boolean foundContainerActive = false;
		boolean foundMinClientVersion = false;
		boolean foundLocateRequired = false;
		boolean foundBlacklistedApps = false;
		boolean foundWhitelistedApps = false;
		boolean foundMandatoryApps = false;
		boolean foundUsageAccess = false;
		boolean foundPasscodePresent = false;
		boolean foundMaxSMSecSyncGap = false;
		boolean foundDeviceAdministratorManagementAllowed = false;

		// Both list groups are reset before one is refilled: flags false, report-health "0",
		// transfer "---". The side not chosen below therefore keeps these defaults rather than
		// stale values.
		blacklistedAppReputationActionDisallowEas = false;
		blacklistedAppReputationActionDisallowNac = false;
		blacklistedAppReputationActionReportHealth = "0";
		blacklistedAppReputationActionDisallowSME = false;
		blacklistedAppReputationActionSendAdminMail = false;
		blacklistedAppReputationActionTransferTaskbundle = "---";

		whitelistedAppReputationActionDisallowEas = false;
		whitelistedAppReputationActionDisallowNac = false;
		whitelistedAppReputationActionReportHealth = "0";
		whitelistedAppReputationActionDisallowSME = false;
		whitelistedAppReputationActionSendAdminMail = false;
		whitelistedAppReputationActionTransferTaskbundle = "---";

		// Clearing both lists makes the inherited appList the only source of the saved whitelist
		// or blacklist; values set through setBlacklistedAppReputation or
		// setWhitelistedAppReputation are dropped here.
		blacklistedAppReputation = null;
		whitelistedAppReputation = null;

		// Any mode other than general_blacklisted_apps, including null, takes the whitelist
		// branch. Example: mode general_whitelisted_apps with appList W gives whitelisted W with
		// the appList flags, while blacklisted stays null with false flags, report "0" and
		// transfer "---"; the loop then writes W to the whitelist entry and null to the blacklist
		// entry.
		if (ComplianceCriteriaType.general_blacklisted_apps.equals(this.appListMode)) {
			blacklistedAppReputation = appList;
			blacklistedAppReputationActionDisallowEas = appListActionDisallowEas;
			blacklistedAppReputationActionDisallowNac = appListActionDisallowNac;
			blacklistedAppReputationActionReportHealth = appListActionReportHealth;
			blacklistedAppReputationActionDisallowSME = appListActionDisallowSME;
			blacklistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
			blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
		} else {
			whitelistedAppReputation = appList;
			whitelistedAppReputationActionDisallowEas = appListActionDisallowEas;
			whitelistedAppReputationActionDisallowNac = appListActionDisallowNac;
			whitelistedAppReputationActionReportHealth = appListActionReportHealth;
			whitelistedAppReputationActionDisallowSME = appListActionDisallowSME;
			whitelistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
			// When the mirrored list is null, the transfer value lands on the blacklist group and
			// the whitelist transfer stays "---". For example, mode whitelisted, appList null and
			// appList transfer "bundleA" leave blacklisted null but with transfer "bundleA".
			if (whitelistedAppReputation == null) {
				blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
			} else {
				whitelistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
			}
		}

		//if there is no set of criteria yet, start with an empty one
		if (complianceCriteriaSet.getComplianceCriterias() == null) {
			// A set without a collection gets an empty HashSet, so the loop runs zero times and
			// all 25 entries are appended below.
			complianceCriteriaSet.setComplianceCriterias(new HashSet<ComplianceCriteria>());
		}

		// Matching entries are updated in place during the loop; new entries are created only
		// after the loop ends, so this method does not add to the collection while it is being
		// iterated.
		for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias()) {
			// Entries of other platforms are skipped; they are neither changed nor counted as
			// found, so an iOS entry with a shared general_ key does not stop the Android one from
			// being appended.
			if (!OsPlatform.android.equals(crit.getPlatform())) {
				continue;
			}
			if (ComplianceCriteriaType.android_root_allowed.equals(crit.getCriteriaKey())) {
				foundRootAllowed = true;
				crit.setValue(rootAllowed);
				appendActionsForComplianceCritera(ROOT_ALLOWED, crit, isContainerAvailable, isCentral);
			}
			if (ComplianceCriteriaType.android_safetynet_integrity_check_required.equals(crit.getCriteriaKey())) {
				foundSafetyNetIntegrityCheck = true;
				crit.setValue(safetyNetIntegrityCheckRequired);
				appendActionsForComplianceCritera(SAFETYNET_INTEGRITY_CHECK_REQUIRED, crit, isContainerAvailable,
						isCentral);
			} else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
				foundPasscodePresent = true;
				crit.setValue(passcodePresent);
				appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
				foundManaged = true;
				// The managed entry receives the true form directly; the managed field is not read
				// here.
				crit.setValue(BooleanParser.parseStringNumber(true));
				appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.android_nonmarket_allowed.equals(crit.getCriteriaKey())) {
				foundNonMarketAllowed = true;
				crit.setValue(nonMarketAllowed);
				appendActionsForComplianceCritera(NON_MARKET_ALLOWED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.android_adb_allowed.equals(crit.getCriteriaKey())) {
				foundAdbAllowed = true;
				crit.setValue(adbAllowed);
				appendActionsForComplianceCritera(ADB_ALLOWED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
				foundMaxClientSyncGap = true;
				crit.setValue(maxClientSyncGap);
				appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_smsec_max_scan_gap.equals(crit.getCriteriaKey())) {
				foundMaxSmsecScanGap = true;
				// With isSmSecAvailable false, the entry still counts as found, so it keeps its
				// old value and actions and no replacement is appended.
				if (isSmSecAvailable) {
					crit.setValue(maxSmsecScanGap);
					appendActionsForComplianceCritera(MAX_SMSEC_SCAN_GAP, crit, isContainerAvailable, isCentral);
				}
			} else if (ComplianceCriteriaType.general_smsec_malware_allowed.equals(crit.getCriteriaKey())) {
				foundSmsecMalwareAllowed = true;
				if (isSmSecAvailable) {
					crit.setValue(smsecMalwareAllowed);
					appendActionsForComplianceCritera(SMSEC_MALWARE_ALLOWED, crit, isContainerAvailable, isCentral);
				}
			} else if (ComplianceCriteriaType.general_smsec_suspicious_allowed.equals(crit.getCriteriaKey())) {
				foundSmsecSuspiciousAllowed = true;
				if (isSmSecAvailable) {
					crit.setValue(smsecSuspiciousAllowed);
					appendActionsForComplianceCritera(SMSEC_SUSPICIOUS_ALLOWED, crit, isContainerAvailable, isCentral);
				}
			} else if (ComplianceCriteriaType.general_smsec_unwanted_allowed.equals(crit.getCriteriaKey())) {
				foundSmsecUnwantedAllowed = true;
				if (isSmSecAvailable) {
					crit.setValue(smsecUnwantedAllowed);
					appendActionsForComplianceCritera(SMSEC_UNWANTED_ALLOWED, crit, isContainerAvailable, isCentral);
				}
			} else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
				foundMinVersion = true;
				crit.setValue(minVersion);
				appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
				foundMaxVersion = true;
				crit.setValue(maxVersion);
				appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
				foundBlacklistedApps = true;
				// List entries get a null value, their actions, and then the current list, which
				// may be null; the mandatory and whitelist branches below follow the same order.
				crit.setValue(null);
				appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
				crit.setAppReputation(blacklistedAppReputation);
			} else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
				foundMandatoryApps = true;
				crit.setValue(null);
				appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
				crit.setAppReputation(mandatoryAppReputation);
			} else if (ComplianceCriteriaType.android_encryption_active.equals(crit.getCriteriaKey())) {
				foundEncryptionRequiered = true;
				crit.setValue(encryptionActive);
				appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_data_roaming_enabled.equals(crit.getCriteriaKey())) {
				foundDataRoamingAllowed = true;
				crit.setValue(dataRoamingAllowed);
				appendActionsForComplianceCritera(DATA_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_container_active.equals(crit.getCriteriaKey())) {
				foundContainerActive = true;
				// The key is written back with the same key this branch just matched, followed by
				// the value and actions as in the other branches.
				crit.setCriteriaKey(ComplianceCriteriaType.general_container_active);
				crit.setValue(containerActive);
				appendActionsForComplianceCritera(CONTAINER_ACTIVE, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
				foundMinClientVersion = true;
				crit.setValue(minClientVersion);
				appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
				foundLocateRequired = true;
				crit.setValue(locateRequired);
				appendActionsForComplianceCritera(LOCATE_REQUIRED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
				foundWhitelistedApps = true;
				crit.setValue(null);
				appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
				crit.setAppReputation(whitelistedAppReputation);
			} else if (ComplianceCriteriaType.android_usage_access.equals(crit.getCriteriaKey())) {
				foundUsageAccess = true;
				crit.setValue(accessUsageRequired);
				appendActionsForComplianceCritera(ACCESS_USAGE_REQUIRED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_smsec_usage_access.equals(crit.getCriteriaKey())) {
				// SMSec usage access and, two branches later, the SMSec sync gap are written
				// without the isSmSecAvailable test used for the other SMSec keys.
				foundSmsecUsageAccess = true;
				crit.setValue(smsecAccessUsageRequired);
				appendActionsForComplianceCritera(SMSEC_ACCESS_USAGE_REQUIRED, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(crit.getCriteriaKey())) {
				foundMaxSMSecSyncGap = true;
				crit.setValue(maxSMSecSyncGap);
				appendActionsForComplianceCritera(MAX_SMSEC_SYNC_GAP, crit, isContainerAvailable, isCentral);
			} else if (ComplianceCriteriaType.android_device_administrator_management_allowed.equals(crit.getCriteriaKey())) {
				foundDeviceAdministratorManagementAllowed = true;
				crit.setValue(deviceAdministratorManagementAllowed);
				appendActionsForComplianceCritera(DEVICE_ADMINISTRATOR_MANAGEMENT_ALLOWED, crit, isContainerAvailable, isCentral);
			}

		}

		//Add the criteria if it is not contained in the set
		if (!foundRootAllowed) {
			// Each key missing from the Android entries gets a new entry with platform android,
			// this object's value and its actions, added through addComplianceCritieria.
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_root_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(rootAllowed);
			appendActionsForComplianceCritera(ROOT_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}
		if (!foundSafetyNetIntegrityCheck) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_safetynet_integrity_check_required);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(safetyNetIntegrityCheckRequired);
			appendActionsForComplianceCritera(SAFETYNET_INTEGRITY_CHECK_REQUIRED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// The passcode entry is created here with platform android although its key is a general_
		// one.
		if (!foundPasscodePresent) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_passcode_present);
			crit.setValue(passcodePresent);
			crit.setPlatform(OsPlatform.android);
			appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// A new managed entry also gets the true form directly, not the managed field.
		if (!foundManaged) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(BooleanParser.parseStringNumber(true));
			appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundNonMarketAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_nonmarket_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(nonMarketAllowed);
			appendActionsForComplianceCritera(NON_MARKET_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundAdbAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_adb_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(adbAllowed);
			appendActionsForComplianceCritera(ADB_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundMinVersion) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(minVersion);
			appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundMaxVersion) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(maxVersion);
			appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundMaxClientSyncGap) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(maxClientSyncGap);
			appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// Missing SMSec entries are appended whatever isSmSecAvailable holds; the test guards only
		// updates to existing entries.
		if (!foundMaxSmsecScanGap) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_smsec_max_scan_gap);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(maxSmsecScanGap);
			appendActionsForComplianceCritera(MAX_SMSEC_SCAN_GAP, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundSmsecMalwareAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_smsec_malware_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(smsecMalwareAllowed);
			appendActionsForComplianceCritera(SMSEC_MALWARE_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundSmsecSuspiciousAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_smsec_suspicious_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(smsecSuspiciousAllowed);
			appendActionsForComplianceCritera(SMSEC_SUSPICIOUS_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundSmsecUnwantedAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_smsec_unwanted_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(smsecUnwantedAllowed);
			appendActionsForComplianceCritera(SMSEC_UNWANTED_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// New list entries receive the current list, as updated entries do.
		if (!foundBlacklistedApps) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_blacklisted_apps);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(null);
			appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
			crit.setAppReputation(blacklistedAppReputation);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// The mandatory entry is appended with the stored mandatory list, which the list-mode
		// reset at the top of this method leaves unchanged.
		if (!foundMandatoryApps) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_mandatory_apps);
			crit.setValue(null);
			crit.setPlatform(OsPlatform.android);
			appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
			crit.setAppReputation(mandatoryAppReputation);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundEncryptionRequiered) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_encryption_active);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(encryptionActive);
			appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundDataRoamingAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_data_roaming_enabled);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(dataRoamingAllowed);
			appendActionsForComplianceCritera(DATA_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundContainerActive) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_container_active);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(containerActive);
			appendActionsForComplianceCritera(CONTAINER_ACTIVE, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundMinClientVersion) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_min_clientversion);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(minClientVersion);
			appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// The appended locate entry carries the ios_app_locate_active key with platform android,
		// matching what initCriteria and the loop expect.
		if (!foundLocateRequired) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.ios_app_locate_active);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(locateRequired);
			appendActionsForComplianceCritera(LOCATE_REQUIRED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// The whitelist entry is appended even when the whitelist is null, so a saved set holds
		// entries for both list keys whatever the mode.
		if (!foundWhitelistedApps) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_whitelisted_apps);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(null);
			appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
			crit.setAppReputation(whitelistedAppReputation);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundUsageAccess) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_usage_access);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(accessUsageRequired);
			appendActionsForComplianceCritera(ACCESS_USAGE_REQUIRED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundSmsecUsageAccess) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_smsec_usage_access);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(smsecAccessUsageRequired);
			appendActionsForComplianceCritera(SMSEC_ACCESS_USAGE_REQUIRED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundMaxSMSecSyncGap) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.general_max_smsec_sync_gap);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(maxSMSecSyncGap);
			appendActionsForComplianceCritera(MAX_SMSEC_SYNC_GAP, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		if (!foundDeviceAdministratorManagementAllowed) {
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey(ComplianceCriteriaType.android_device_administrator_management_allowed);
			crit.setPlatform(OsPlatform.android);
			crit.setValue(deviceAdministratorManagementAllowed);
			appendActionsForComplianceCritera(DEVICE_ADMINISTRATOR_MANAGEMENT_ALLOWED, crit, isContainerAvailable, isCentral);
			complianceCriteriaSet.addComplianceCritieria(crit);
		}

		// The check needs both versions set; null or "---" on either side skips it entirely.
		if (minVersion != null && maxVersion != null && !"---".equals(minVersion) && !"---".equals(maxVersion)) {
			DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
			DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);
			// DefaultArtifactVersion compares versions part by part, not as text. Example: min
			// "8.1" with max "10" passes because 8 is less than 10, although "8.1" sorts after
			// "10" as a string; min "11" with max "10" gives compareTo above zero and the
			// exception.
			if (min.compareTo(max) > 0) {
				// The exception comes after all updates and appends, so a caller that catches it
				// already holds a criteria set with the new entries and this object's reset list
				// groups.
				throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent",
						OsPlatform.android);
			}
		}
	}

	/**
	 * Returns the value loaded by initCriteria, set by setRootAllowed, or the false-form default;
	 * saveCriterias writes it to the android_root_allowed entry.
	 */
	public String getRootAllowed() {
		return rootAllowed;
	}

	/**
	 * Returns the true form unless setManaged changed it; saveCriterias never reads this field.
	 */
	public String getManaged() {
		return managed;
	}

	/**
	 * A value set here is returned by getManaged but never saved, because saveCriterias writes the
	 * true form for managed, and a later initCriteria call for the managed key replaces it again.
	 */
	public void setManaged(String managed) {
		this.managed = managed;
	}

	/**
	 * Managed action fields, like the others, are not read by name in this class; saveCriterias
	 * passes only MANAGED to the inherited helper.
	 */
	public boolean isManagedActionDisallowEas() {
		return managedActionDisallowEas;
	}

	public void setManagedActionDisallowEas(boolean managedActionDisallowEas) {
		this.managedActionDisallowEas = managedActionDisallowEas;
	}

	/**
	 * The new value reaches the criteria set on the next saveCriterias, for both existing and
	 * appended root entries.
	 */
	public void setRootAllowed(String rootAllowed) {
		this.rootAllowed = rootAllowed;
	}

	public boolean isRootAllowedActionDisallowEas() {
		return rootAllowedActionDisallowEas;
	}

	public void setRootAllowedActionDisallowEas(boolean rootAllowedActionDisallowEas) {
		this.rootAllowedActionDisallowEas = rootAllowedActionDisallowEas;
	}

	/**
	 * Defaults to the true form; saved to the android_nonmarket_allowed entry.
	 */
	public String getNonMarketAllowed() {
		return nonMarketAllowed;
	}

	public void setNonMarketAllowed(String nonMarketAllowed) {
		this.nonMarketAllowed = nonMarketAllowed;
	}

	public boolean isNonMarketAllowedActionDisallowEas() {
		return nonMarketAllowedActionDisallowEas;
	}

	public void setNonMarketAllowedActionDisallowEas(boolean nonMarketAllowedActionDisallowEas) {
		this.nonMarketAllowedActionDisallowEas = nonMarketAllowedActionDisallowEas;
	}

	/**
	 * Returns a version string or "---"; saveCriterias parses it with DefaultArtifactVersion only
	 * when maxVersion is also set.
	 */
	public String getMinVersion() {
		return minVersion;
	}

	/**
	 * Setting a value above maxVersion is accepted here; the inconsistency is reported only when
	 * saveCriterias runs, after it has already changed the target set.
	 */
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public boolean isMinVersionActionDisallowEas() {
		return minVersionActionDisallowEas;
	}

	public void setMinVersionActionDisallowEas(boolean minVersionActionDisallowEas) {
		this.minVersionActionDisallowEas = minVersionActionDisallowEas;
	}

	/**
	 * The string is passed through unparsed; "-1" is the constructor default.
	 */
	public String getMaxClientSyncGap() {
		return maxClientSyncGap;
	}

	public void setMaxClientSyncGap(String maxClientSyncGap) {
		this.maxClientSyncGap = maxClientSyncGap;
	}

	/**
	 * Returns the stored scan gap even when it was not saved because isSmSecAvailable was false.
	 */
	public String getMaxSmsecScanGap() {
		return maxSmsecScanGap;
	}

	/**
	 * The value reaches an existing entry only when saveCriterias is called with isSmSecAvailable
	 * true; a missing entry is appended with it either way.
	 */
	public void setMaxSmsecScanGap(String maxSmsecScanGap) {
		this.maxSmsecScanGap = maxSmsecScanGap;
	}

	public boolean isMaxSmsecScanGapActionDisallowEas() {
		return maxSmsecScanGapActionDisallowEas;
	}

	public void setMaxSmsecScanGapActionDisallowEas(boolean maxSmsecScanGapActionDisallowEas) {
		this.maxSmsecScanGapActionDisallowEas = maxSmsecScanGapActionDisallowEas;
	}

	public boolean isMaxSmsecScanGapActionSendAdminMail() {
		return maxSmsecScanGapActionSendAdminMail;
	}

	public void setMaxSmsecScanGapActionSendAdminMail(boolean maxSmsecScanGapActionSendAdminMail) {
		this.maxSmsecScanGapActionSendAdminMail = maxSmsecScanGapActionSendAdminMail;
	}

	/**
	 * Transfer-taskbundle values start at "---" until a loaded entry's actions or this setter
	 * change them.
	 */
	public String getMaxSmsecScanGapActionTransferTaskbundle() {
		return maxSmsecScanGapActionTransferTaskbundle;
	}

	public void setMaxSmsecScanGapActionTransferTaskbundle(String maxSmsecScanGapActionTransferTaskbundle) {
		this.maxSmsecScanGapActionTransferTaskbundle = maxSmsecScanGapActionTransferTaskbundle;
	}

	public boolean isMaxClientSyncGapActionDisallowEas() {
		return maxClientSyncGapActionDisallowEas;
	}

	public void setMaxClientSyncGapActionDisallowEas(boolean maxClientSyncGapActionDisallowEas) {
		this.maxClientSyncGapActionDisallowEas = maxClientSyncGapActionDisallowEas;
	}

	/**
	 * Defaults to the false form; written to the android_encryption_active entry.
	 */
	public String getEncryptionActive() {
		return encryptionActive;
	}

	public void setEncryptionActive(String encryptionActive) {
		this.encryptionActive = encryptionActive;
	}

	public boolean isEncryptionActiveActionDisallowEas() {
		return encryptionActiveActionDisallowEas;
	}

	public void setEncryptionActiveActionDisallowEas(boolean encryptionActiveActionDisallowEas) {
		this.encryptionActiveActionDisallowEas = encryptionActiveActionDisallowEas;
	}

	/**
	 * Defaults to an empty string; saved without any check.
	 */
	public String getMinClientVersion() {
		return minClientVersion;
	}

	/**
	 * Any string is accepted, including null, and is written as the entry value on save.
	 */
	public void setMinClientVersion(String minClientVersion) {
		this.minClientVersion = minClientVersion;
	}

	public boolean isMinClientVersionActionDisallowEas() {
		return minClientVersionActionDisallowEas;
	}

	public void setMinClientVersionActionDisallowEas(boolean minClientVersionActionDisallowEas) {
		this.minClientVersionActionDisallowEas = minClientVersionActionDisallowEas;
	}

	public boolean isRootAllowedActionSendAdminMail() {
		return rootAllowedActionSendAdminMail;
	}

	public void setRootAllowedActionSendAdminMail(boolean rootAllowedActionSendAdminMail) {
		this.rootAllowedActionSendAdminMail = rootAllowedActionSendAdminMail;
	}

	public boolean isNonMarketAllowedActionSendAdminMail() {
		return nonMarketAllowedActionSendAdminMail;
	}

	public void setNonMarketAllowedActionSendAdminMail(boolean nonMarketAllowedActionSendAdminMail) {
		this.nonMarketAllowedActionSendAdminMail = nonMarketAllowedActionSendAdminMail;
	}

	public boolean isMinVersionActionSendAdminMail() {
		return minVersionActionSendAdminMail;
	}

	public void setMinVersionActionSendAdminMail(boolean minVersionActionSendAdminMail) {
		this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
	}

	public boolean isMaxClientSyncGapActionSendAdminMail() {
		return maxClientSyncGapActionSendAdminMail;
	}

	public void setMaxClientSyncGapActionSendAdminMail(boolean maxClientSyncGapActionSendAdminMail) {
		this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
	}

	public boolean isManagedActionSendAdminMail() {
		return managedActionSendAdminMail;
	}

	public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
		this.managedActionSendAdminMail = managedActionSendAdminMail;
	}

	public boolean isEncryptionActiveActionSendAdminMail() {
		return encryptionActiveActionSendAdminMail;
	}

	public void setEncryptionActiveActionSendAdminMail(boolean encryptionActiveActionSendAdminMail) {
		this.encryptionActiveActionSendAdminMail = encryptionActiveActionSendAdminMail;
	}

	public boolean isMinClientVersionActionSendAdminMail() {
		return minClientVersionActionSendAdminMail;
	}

	public void setMinClientVersionActionSendAdminMail(boolean minClientVersionActionSendAdminMail) {
		this.minClientVersionActionSendAdminMail = minClientVersionActionSendAdminMail;
	}

	/**
	 * Returns "---" until load or a setter changes it; saveCriterias does not read it by name.
	 */
	public String getRootAllowedActionTransferTaskbundle() {
		return rootAllowedActionTransferTaskbundle;
	}

	public void setRootAllowedActionTransferTaskbundle(String rootAllowedActionTransferTaskbundle) {
		this.rootAllowedActionTransferTaskbundle = rootAllowedActionTransferTaskbundle;
	}

	public String getNonMarketAllowedActionTransferTaskbundle() {
		return nonMarketAllowedActionTransferTaskbundle;
	}

	public void setNonMarketAllowedActionTransferTaskbundle(String nonMarketAllowedActionTransferTaskbundle) {
		this.nonMarketAllowedActionTransferTaskbundle = nonMarketAllowedActionTransferTaskbundle;
	}

	public String getMinVersionActionTransferTaskbundle() {
		return minVersionActionTransferTaskbundle;
	}

	public void setMinVersionActionTransferTaskbundle(String minVersionActionTransferTaskbundle) {
		this.minVersionActionTransferTaskbundle = minVersionActionTransferTaskbundle;
	}

	public String getMaxClientSyncGapActionTransferTaskbundle() {
		return maxClientSyncGapActionTransferTaskbundle;
	}

	public void setMaxClientSyncGapActionTransferTaskbundle(String maxClientSyncGapActionTransferTaskbundle) {
		this.maxClientSyncGapActionTransferTaskbundle = maxClientSyncGapActionTransferTaskbundle;
	}

	public String getEncryptionActiveActionTransferTaskbundle() {
		return encryptionActiveActionTransferTaskbundle;
	}

	public void setEncryptionActiveActionTransferTaskbundle(String encryptionActiveActionTransferTaskbundle) {
		this.encryptionActiveActionTransferTaskbundle = encryptionActiveActionTransferTaskbundle;
	}

	public String getMinClientVersionActionTransferTaskbundle() {
		return minClientVersionActionTransferTaskbundle;
	}

	public void setMinClientVersionActionTransferTaskbundle(String minClientVersionActionTransferTaskbundle) {
		this.minClientVersionActionTransferTaskbundle = minClientVersionActionTransferTaskbundle;
	}

	/**
	 * Defaults to the true form; written to the android_adb_allowed entry.
	 */
	public String getAdbAllowed() {
		return adbAllowed;
	}

	public void setAdbAllowed(String adbAllowed) {
		this.adbAllowed = adbAllowed;
	}

	public boolean isAdbAllowedActionDisallowEas() {
		return adbAllowedActionDisallowEas;
	}

	public void setAdbAllowedActionDisallowEas(boolean adbAllowedActionDisallowEas) {
		this.adbAllowedActionDisallowEas = adbAllowedActionDisallowEas;
	}

	public boolean isAdbAllowedActionSendAdminMail() {
		return adbAllowedActionSendAdminMail;
	}

	public void setAdbAllowedActionSendAdminMail(boolean adbAllowedActionSendAdminMail) {
		this.adbAllowedActionSendAdminMail = adbAllowedActionSendAdminMail;
	}

	public String getAdbAllowedActionTransferTaskbundle() {
		return adbAllowedActionTransferTaskbundle;
	}

	public void setAdbAllowedActionTransferTaskbundle(String adbAllowedActionTransferTaskbundle) {
		this.adbAllowedActionTransferTaskbundle = adbAllowedActionTransferTaskbundle;
	}

	/**
	 * Stored value; it reaches an existing entry only when saveCriterias runs with
	 * isSmSecAvailable true.
	 */
	public String getSmsecMalwareAllowed() {
		return smsecMalwareAllowed;
	}

	/**
	 * Like the other gated SMSec setters, the change is written to an existing entry only when
	 * SMSec is available at save time.
	 */
	public void setSmsecMalwareAllowed(String smsecMalwareAllowed) {
		this.smsecMalwareAllowed = smsecMalwareAllowed;
	}

	public boolean isSmsecMalwareAllowedActionDisallowEas() {
		return smsecMalwareAllowedActionDisallowEas;
	}

	public void setSmsecMalwareAllowedActionDisallowEas(boolean smsecMalwareAllowedActionDisallowEas) {
		this.smsecMalwareAllowedActionDisallowEas = smsecMalwareAllowedActionDisallowEas;
	}

	public boolean isSmsecMalwareAllowedActionSendAdminMail() {
		return smsecMalwareAllowedActionSendAdminMail;
	}

	public void setSmsecMalwareAllowedActionSendAdminMail(boolean smsecMalwareAllowedActionSendAdminMail) {
		this.smsecMalwareAllowedActionSendAdminMail = smsecMalwareAllowedActionSendAdminMail;
	}

	public String getSmsecMalwareAllowedActionTransferTaskbundle() {
		return smsecMalwareAllowedActionTransferTaskbundle;
	}

	public void setSmsecMalwareAllowedActionTransferTaskbundle(String smsecMalwareAllowedActionTransferTaskbundle) {
		this.smsecMalwareAllowedActionTransferTaskbundle = smsecMalwareAllowedActionTransferTaskbundle;
	}

	/**
	 * Defaults to the false form; subject to the same isSmSecAvailable rule as malware.
	 */
	public String getSmsecSuspiciousAllowed() {
		return smsecSuspiciousAllowed;
	}

	public void setSmsecSuspiciousAllowed(String smsecSuspiciousAllowed) {
		this.smsecSuspiciousAllowed = smsecSuspiciousAllowed;
	}

	public boolean isSmsecSuspiciousAllowedActionDisallowEas() {
		return smsecSuspiciousAllowedActionDisallowEas;
	}

	public void setSmsecSuspiciousAllowedActionDisallowEas(boolean smsecSuspiciousAllowedActionDisallowEas) {
		this.smsecSuspiciousAllowedActionDisallowEas = smsecSuspiciousAllowedActionDisallowEas;
	}

	public boolean isSmsecSuspiciousAllowedActionSendAdminMail() {
		return smsecSuspiciousAllowedActionSendAdminMail;
	}

	public void setSmsecSuspiciousAllowedActionSendAdminMail(boolean smsecSuspiciousAllowedActionSendAdminMail) {
		this.smsecSuspiciousAllowedActionSendAdminMail = smsecSuspiciousAllowedActionSendAdminMail;
	}

	public String getSmsecSuspiciousAllowedActionTransferTaskbundle() {
		return smsecSuspiciousAllowedActionTransferTaskbundle;
	}

	public void setSmsecSuspiciousAllowedActionTransferTaskbundle(String smsecSuspiciousAllowedActionTransferTaskbundle) {
		this.smsecSuspiciousAllowedActionTransferTaskbundle = smsecSuspiciousAllowedActionTransferTaskbundle;
	}

	/**
	 * Defaults to the true form, unlike the other two SMSec detection settings.
	 */
	public String getSmsecUnwantedAllowed() {
		return smsecUnwantedAllowed;
	}

	public void setSmsecUnwantedAllowed(String smsecUnwantedAllowed) {
		this.smsecUnwantedAllowed = smsecUnwantedAllowed;
	}

	public boolean isSmsecUnwantedAllowedActionDisallowEas() {
		return smsecUnwantedAllowedActionDisallowEas;
	}

	public void setSmsecUnwantedAllowedActionDisallowEas(boolean smsecUnwantedAllowedActionDisallowEas) {
		this.smsecUnwantedAllowedActionDisallowEas = smsecUnwantedAllowedActionDisallowEas;
	}

	public boolean isSmsecUnwantedAllowedActionSendAdminMail() {
		return smsecUnwantedAllowedActionSendAdminMail;
	}

	public void setSmsecUnwantedAllowedActionSendAdminMail(boolean smsecUnwantedAllowedActionSendAdminMail) {
		this.smsecUnwantedAllowedActionSendAdminMail = smsecUnwantedAllowedActionSendAdminMail;
	}

	public String getSmsecUnwantedAllowedActionTransferTaskbundle() {
		return smsecUnwantedAllowedActionTransferTaskbundle;
	}

	public void setSmsecUnwantedAllowedActionTransferTaskbundle(String smsecUnwantedAllowedActionTransferTaskbundle) {
		this.smsecUnwantedAllowedActionTransferTaskbundle = smsecUnwantedAllowedActionTransferTaskbundle;
	}

	/**
	 * NAC flags start false and, like the other action fields, are handed over only through the
	 * group's property name.
	 */
	public boolean isRootAllowedActionDisallowNac() {
		return rootAllowedActionDisallowNac;
	}

	public void setRootAllowedActionDisallowNac(boolean rootAllowedActionDisallowNac) {
		this.rootAllowedActionDisallowNac = rootAllowedActionDisallowNac;
	}

	public boolean isNonMarketAllowedActionDisallowNac() {
		return nonMarketAllowedActionDisallowNac;
	}

	public void setNonMarketAllowedActionDisallowNac(boolean nonMarketAllowedActionDisallowNac) {
		this.nonMarketAllowedActionDisallowNac = nonMarketAllowedActionDisallowNac;
	}

	public boolean isAdbAllowedActionDisallowNac() {
		return adbAllowedActionDisallowNac;
	}

	public void setAdbAllowedActionDisallowNac(boolean adbAllowedActionDisallowNac) {
		this.adbAllowedActionDisallowNac = adbAllowedActionDisallowNac;
	}

	public boolean isMinVersionActionDisallowNac() {
		return minVersionActionDisallowNac;
	}

	public void setMinVersionActionDisallowNac(boolean minVersionActionDisallowNac) {
		this.minVersionActionDisallowNac = minVersionActionDisallowNac;
	}

	public boolean isMaxClientSyncGapActionDisallowNac() {
		return maxClientSyncGapActionDisallowNac;
	}

	public void setMaxClientSyncGapActionDisallowNac(boolean maxClientSyncGapActionDisallowNac) {
		this.maxClientSyncGapActionDisallowNac = maxClientSyncGapActionDisallowNac;
	}

	public boolean isManagedActionDisallowNac() {
		return managedActionDisallowNac;
	}

	public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
		this.managedActionDisallowNac = managedActionDisallowNac;
	}

	public boolean isEncryptionActiveActionDisallowNac() {
		return encryptionActiveActionDisallowNac;
	}

	public void setEncryptionActiveActionDisallowNac(boolean encryptionActiveActionDisallowNac) {
		this.encryptionActiveActionDisallowNac = encryptionActiveActionDisallowNac;
	}

	public boolean isMinClientVersionActionDisallowNac() {
		return minClientVersionActionDisallowNac;
	}

	public void setMinClientVersionActionDisallowNac(boolean minClientVersionActionDisallowNac) {
		this.minClientVersionActionDisallowNac = minClientVersionActionDisallowNac;
	}

	public boolean isMaxSmsecScanGapActionDisallowNac() {
		return maxSmsecScanGapActionDisallowNac;
	}

	public void setMaxSmsecScanGapActionDisallowNac(boolean maxSmsecScanGapActionDisallowNac) {
		this.maxSmsecScanGapActionDisallowNac = maxSmsecScanGapActionDisallowNac;
	}

	public boolean isSmsecMalwareAllowedActionDisallowNac() {
		return smsecMalwareAllowedActionDisallowNac;
	}

	public void setSmsecMalwareAllowedActionDisallowNac(boolean smsecMalwareAllowedActionDisallowNac) {
		this.smsecMalwareAllowedActionDisallowNac = smsecMalwareAllowedActionDisallowNac;
	}

	public boolean isSmsecSuspiciousAllowedActionDisallowNac() {
		return smsecSuspiciousAllowedActionDisallowNac;
	}

	public void setSmsecSuspiciousAllowedActionDisallowNac(boolean smsecSuspiciousAllowedActionDisallowNac) {
		this.smsecSuspiciousAllowedActionDisallowNac = smsecSuspiciousAllowedActionDisallowNac;
	}

	public boolean isSmsecUnwantedAllowedActionDisallowNac() {
		return smsecUnwantedAllowedActionDisallowNac;
	}

	public void setSmsecUnwantedAllowedActionDisallowNac(boolean smsecUnwantedAllowedActionDisallowNac) {
		this.smsecUnwantedAllowedActionDisallowNac = smsecUnwantedAllowedActionDisallowNac;
	}

	public boolean isDataRoamingAllowedActionDisallowNac() {
		return dataRoamingAllowedActionDisallowNac;
	}

	public void setDataRoamingAllowedActionDisallowNac(boolean dataRoamingAllowedActionDisallowNac) {
		this.dataRoamingAllowedActionDisallowNac = dataRoamingAllowedActionDisallowNac;
	}

	/**
	 * Returns a version string or "---"; an unset value turns the range check off.
	 */
	public String getMaxVersion() {
		return maxVersion;
	}

	/**
	 * Example: with minVersion "9" and this set to "8", the next saveCriterias updates the set and
	 * then throws MinMaxOsInconsistentException for android.
	 */
	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	public boolean isMaxVersionActionDisallowEas() {
		return maxVersionActionDisallowEas;
	}

	public void setMaxVersionActionDisallowEas(boolean maxVersionActionDisallowEas) {
		this.maxVersionActionDisallowEas = maxVersionActionDisallowEas;
	}

	public boolean isMaxVersionActionDisallowNac() {
		return maxVersionActionDisallowNac;
	}

	public void setMaxVersionActionDisallowNac(boolean maxVersionActionDisallowNac) {
		this.maxVersionActionDisallowNac = maxVersionActionDisallowNac;
	}

	public boolean isMaxVersionActionSendAdminMail() {
		return maxVersionActionSendAdminMail;
	}

	public void setMaxVersionActionSendAdminMail(boolean maxVersionActionSendAdminMail) {
		this.maxVersionActionSendAdminMail = maxVersionActionSendAdminMail;
	}

	public String getMaxVersionActionTransferTaskbundle() {
		return maxVersionActionTransferTaskbundle;
	}

	public void setMaxVersionActionTransferTaskbundle(String maxVersionActionTransferTaskbundle) {
		this.maxVersionActionTransferTaskbundle = maxVersionActionTransferTaskbundle;
	}

	/**
	 * Defaults to the false form; saved whether or not isContainerAvailable is true.
	 */
	public String getContainerActive() {
		return containerActive;
	}

	/**
	 * The new value is written on save; isContainerAvailable affects only what the action helper
	 * receives.
	 */
	public void setContainerActive(String containerActive) {
		this.containerActive = containerActive;
	}

	public boolean isContainerActiveActionDisallowEas() {
		return containerActiveActionDisallowEas;
	}

	public void setContainerActiveActionDisallowEas(boolean containerActiveActionDisallowEas) {
		this.containerActiveActionDisallowEas = containerActiveActionDisallowEas;
	}

	public boolean isContainerActiveActionDisallowNac() {
		return containerActiveActionDisallowNac;
	}

	public void setContainerActiveActionDisallowNac(boolean containerActiveActionDisallowNac) {
		this.containerActiveActionDisallowNac = containerActiveActionDisallowNac;
	}

	public boolean isContainerActiveActionSendAdminMail() {
		return containerActiveActionSendAdminMail;
	}

	public void setContainerActiveActionSendAdminMail(boolean containerActiveActionSendAdminMail) {
		this.containerActiveActionSendAdminMail = containerActiveActionSendAdminMail;
	}

	public String getContainerActiveActionTransferTaskbundle() {
		return containerActiveActionTransferTaskbundle;
	}

	public void setContainerActiveActionTransferTaskbundle(String containerActiveActionTransferTaskbundle) {
		this.containerActiveActionTransferTaskbundle = containerActiveActionTransferTaskbundle;
	}

	public boolean isRootAllowedActionDisallowSME() {
		return rootAllowedActionDisallowSME;
	}

	public void setRootAllowedActionDisallowSME(boolean rootAllowedActionDisallowSME) {
		this.rootAllowedActionDisallowSME = rootAllowedActionDisallowSME;
	}

	public boolean isNonMarketAllowedActionDisallowSME() {
		return nonMarketAllowedActionDisallowSME;
	}

	public void setNonMarketAllowedActionDisallowSME(boolean nonMarketAllowedActionDisallowSME) {
		this.nonMarketAllowedActionDisallowSME = nonMarketAllowedActionDisallowSME;
	}

	public boolean isAdbAllowedActionDisallowSME() {
		return adbAllowedActionDisallowSME;
	}

	public void setAdbAllowedActionDisallowSME(boolean adbAllowedActionDisallowSME) {
		this.adbAllowedActionDisallowSME = adbAllowedActionDisallowSME;
	}

	public boolean isMinVersionActionDisallowSME() {
		return minVersionActionDisallowSME;
	}

	public void setMinVersionActionDisallowSME(boolean minVersionActionDisallowSME) {
		this.minVersionActionDisallowSME = minVersionActionDisallowSME;
	}

	public boolean isMaxVersionActionDisallowSME() {
		return maxVersionActionDisallowSME;
	}

	public void setMaxVersionActionDisallowSME(boolean maxVersionActionDisallowSME) {
		this.maxVersionActionDisallowSME = maxVersionActionDisallowSME;
	}

	public boolean isMaxClientSyncGapActionDisallowSME() {
		return maxClientSyncGapActionDisallowSME;
	}

	public void setMaxClientSyncGapActionDisallowSME(boolean maxClientSyncGapActionDisallowSME) {
		this.maxClientSyncGapActionDisallowSME = maxClientSyncGapActionDisallowSME;
	}

	public boolean isManagedActionDisallowSME() {
		return managedActionDisallowSME;
	}

	public void setManagedActionDisallowSME(boolean managedActionDisallowSME) {
		this.managedActionDisallowSME = managedActionDisallowSME;
	}

	public boolean isEncryptionActiveActionDisallowSME() {
		return encryptionActiveActionDisallowSME;
	}

	public void setEncryptionActiveActionDisallowSME(boolean encryptionActiveActionDisallowSME) {
		this.encryptionActiveActionDisallowSME = encryptionActiveActionDisallowSME;
	}

	/**
	 * Stored under the general_data_roaming_enabled key; defaults to the true form.
	 */
	public String getDataRoamingAllowed() {
		return dataRoamingAllowed;
	}

	public void setDataRoamingAllowed(String dataRoamingAllowed) {
		this.dataRoamingAllowed = dataRoamingAllowed;
	}

	public boolean isDataRoamingAllowedActionDisallowEas() {
		return dataRoamingAllowedActionDisallowEas;
	}

	public void setDataRoamingAllowedActionDisallowEas(boolean dataRoamingAllowedActionDisallowEas) {
		this.dataRoamingAllowedActionDisallowEas = dataRoamingAllowedActionDisallowEas;
	}

	public boolean isDataRoamingAllowedActionDisallowSME() {
		return dataRoamingAllowedActionDisallowSME;
	}

	public void setDataRoamingAllowedActionDisallowSME(boolean dataRoamingAllowedActionDisallowSME) {
		this.dataRoamingAllowedActionDisallowSME = dataRoamingAllowedActionDisallowSME;
	}

	public boolean isDataRoamingAllowedActionSendAdminMail() {
		return dataRoamingAllowedActionSendAdminMail;
	}

	public void setDataRoamingAllowedActionSendAdminMail(boolean dataRoamingAllowedActionSendAdminMail) {
		this.dataRoamingAllowedActionSendAdminMail = dataRoamingAllowedActionSendAdminMail;
	}

	public String getDataRoamingAllowedActionTransferTaskbundle() {
		return dataRoamingAllowedActionTransferTaskbundle;
	}

	public void setDataRoamingAllowedActionTransferTaskbundle(String dataRoamingAllowedActionTransferTaskbundle) {
		this.dataRoamingAllowedActionTransferTaskbundle = dataRoamingAllowedActionTransferTaskbundle;
	}

	public boolean isContainerActiveActionDisallowSME() {
		return containerActiveActionDisallowSME;
	}

	public void setContainerActiveActionDisallowSME(boolean containerActiveActionDisallowSME) {
		this.containerActiveActionDisallowSME = containerActiveActionDisallowSME;
	}

	public boolean isMinClientVersionActionDisallowSME() {
		return minClientVersionActionDisallowSME;
	}

	public void setMinClientVersionActionDisallowSME(boolean minClientVersionActionDisallowSME) {
		this.minClientVersionActionDisallowSME = minClientVersionActionDisallowSME;
	}

	public boolean isMaxSmsecScanGapActionDisallowSME() {
		return maxSmsecScanGapActionDisallowSME;
	}

	public void setMaxSmsecScanGapActionDisallowSME(boolean maxSmsecScanGapActionDisallowSME) {
		this.maxSmsecScanGapActionDisallowSME = maxSmsecScanGapActionDisallowSME;
	}

	public boolean isSmsecMalwareAllowedActionDisallowSME() {
		return smsecMalwareAllowedActionDisallowSME;
	}

	public void setSmsecMalwareAllowedActionDisallowSME(boolean smsecMalwareAllowedActionDisallowSME) {
		this.smsecMalwareAllowedActionDisallowSME = smsecMalwareAllowedActionDisallowSME;
	}

	public boolean isSmsecSuspiciousAllowedActionDisallowSME() {
		return smsecSuspiciousAllowedActionDisallowSME;
	}

	public void setSmsecSuspiciousAllowedActionDisallowSME(boolean smsecSuspiciousAllowedActionDisallowSME) {
		this.smsecSuspiciousAllowedActionDisallowSME = smsecSuspiciousAllowedActionDisallowSME;
	}

	public boolean isSmsecUnwantedAllowedActionDisallowSME() {
		return smsecUnwantedAllowedActionDisallowSME;
	}

	public void setSmsecUnwantedAllowedActionDisallowSME(boolean smsecUnwantedAllowedActionDisallowSME) {
		this.smsecUnwantedAllowedActionDisallowSME = smsecUnwantedAllowedActionDisallowSME;
	}

	/**
	 * Loaded from and saved to the ios_app_locate_active key on this Android set.
	 */
	public String getLocateRequired() {
		return locateRequired;
	}

	/**
	 * The value goes to an Android entry carrying the iOS-prefixed key on the next save.
	 */
	public void setLocateRequired(String locateRequired) {
		this.locateRequired = locateRequired;
	}

	public boolean isLocateRequiredActionDisallowEas() {
		return locateRequiredActionDisallowEas;
	}

	public void setLocateRequiredActionDisallowEas(boolean locateRequiredActionDisallowEas) {
		this.locateRequiredActionDisallowEas = locateRequiredActionDisallowEas;
	}

	public boolean isLocateRequiredActionDisallowNac() {
		return locateRequiredActionDisallowNac;
	}

	public void setLocateRequiredActionDisallowNac(boolean locateRequiredActionDisallowNac) {
		this.locateRequiredActionDisallowNac = locateRequiredActionDisallowNac;
	}

	public boolean isLocateRequiredActionDisallowSME() {
		return locateRequiredActionDisallowSME;
	}

	public void setLocateRequiredActionDisallowSME(boolean locateRequiredActionDisallowSME) {
		this.locateRequiredActionDisallowSME = locateRequiredActionDisallowSME;
	}

	public boolean isLocateRequiredActionSendAdminMail() {
		return locateRequiredActionSendAdminMail;
	}

	public void setLocateRequiredActionSendAdminMail(boolean locateRequiredActionSendAdminMail) {
		this.locateRequiredActionSendAdminMail = locateRequiredActionSendAdminMail;
	}

	public String getLocateRequiredActionTransferTaskbundle() {
		return locateRequiredActionTransferTaskbundle;
	}

	public void setLocateRequiredActionTransferTaskbundle(String locateRequiredActionTransferTaskbundle) {
		this.locateRequiredActionTransferTaskbundle = locateRequiredActionTransferTaskbundle;
	}

	/**
	 * After saveCriterias this is either the mirrored list or null, depending on the list mode at
	 * save time.
	 */
	public AppReputation getBlacklistedAppReputation() {
		return blacklistedAppReputation;
	}

	/**
	 * A list set here is overwritten at the start of the next saveCriterias from the inherited
	 * appList, so to change the saved blacklist the mirror has to change.
	 */
	public void setBlacklistedAppReputation(AppReputation blacklistedAppReputation) {
		this.blacklistedAppReputation = blacklistedAppReputation;
	}

	/**
	 * Blacklist action fields are reset or refilled from the mirror at the start of each save, so
	 * values set through these setters do not survive it.
	 */
	public boolean isBlacklistedAppReputationActionDisallowEas() {
		return blacklistedAppReputationActionDisallowEas;
	}

	public void setBlacklistedAppReputationActionDisallowEas(boolean blacklistedAppReputationActionDisallowEas) {
		this.blacklistedAppReputationActionDisallowEas = blacklistedAppReputationActionDisallowEas;
	}

	public boolean isBlacklistedAppReputationActionDisallowNac() {
		return blacklistedAppReputationActionDisallowNac;
	}

	public void setBlacklistedAppReputationActionDisallowNac(boolean blacklistedAppReputationActionDisallowNac) {
		this.blacklistedAppReputationActionDisallowNac = blacklistedAppReputationActionDisallowNac;
	}

	public boolean isBlacklistedAppReputationActionDisallowSME() {
		return blacklistedAppReputationActionDisallowSME;
	}

	public void setBlacklistedAppReputationActionDisallowSME(boolean blacklistedAppReputationActionDisallowSME) {
		this.blacklistedAppReputationActionDisallowSME = blacklistedAppReputationActionDisallowSME;
	}

	public boolean isBlacklistedAppReputationActionSendAdminMail() {
		return blacklistedAppReputationActionSendAdminMail;
	}

	public void setBlacklistedAppReputationActionSendAdminMail(boolean blacklistedAppReputationActionSendAdminMail) {
		this.blacklistedAppReputationActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
	}

	/**
	 * After a save in whitelist mode with a null list, this holds the mirrored transfer value even
	 * though the blacklist itself is null.
	 */
	public String getBlacklistedAppReputationActionTransferTaskbundle() {
		return blacklistedAppReputationActionTransferTaskbundle;
	}

	public void setBlacklistedAppReputationActionTransferTaskbundle(String blacklistedAppReputationActionTransferTaskbundle) {
		this.blacklistedAppReputationActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
	}

	/**
	 * Non-null here after a load makes the whitelist win the mirror, even if a blacklist was
	 * loaded too.
	 */
	public AppReputation getWhitelistedAppReputation() {
		return whitelistedAppReputation;
	}

	/**
	 * Like the blacklist setter, overwritten from appList at the start of saveCriterias; setting
	 * it affects only the next initCriteria call's mirror choice.
	 */
	public void setWhitelistedAppReputation(AppReputation whitelistedAppReputation) {
		this.whitelistedAppReputation = whitelistedAppReputation;
	}

	public boolean isWhitelistedAppReputationActionDisallowEas() {
		return whitelistedAppReputationActionDisallowEas;
	}

	public void setWhitelistedAppReputationActionDisallowEas(boolean whitelistedAppReputationActionDisallowEas) {
		this.whitelistedAppReputationActionDisallowEas = whitelistedAppReputationActionDisallowEas;
	}

	public boolean isWhitelistedAppReputationActionDisallowNac() {
		return whitelistedAppReputationActionDisallowNac;
	}

	public void setWhitelistedAppReputationActionDisallowNac(boolean whitelistedAppReputationActionDisallowNac) {
		this.whitelistedAppReputationActionDisallowNac = whitelistedAppReputationActionDisallowNac;
	}

	public boolean isWhitelistedAppReputationActionDisallowSME() {
		return whitelistedAppReputationActionDisallowSME;
	}

	public void setWhitelistedAppReputationActionDisallowSME(boolean whitelistedAppReputationActionDisallowSME) {
		this.whitelistedAppReputationActionDisallowSME = whitelistedAppReputationActionDisallowSME;
	}

	public boolean isWhitelistedAppReputationActionSendAdminMail() {
		return whitelistedAppReputationActionSendAdminMail;
	}

	public void setWhitelistedAppReputationActionSendAdminMail(boolean whitelistedAppReputationActionSendAdminMail) {
		this.whitelistedAppReputationActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
	}

	/**
	 * Keeps "---" after a save in whitelist mode when the mirrored list is null, because that
	 * value goes to the blacklist group.
	 */
	public String getWhitelistedAppReputationActionTransferTaskbundle() {
		return whitelistedAppReputationActionTransferTaskbundle;
	}

	public void setWhitelistedAppReputationActionTransferTaskbundle(String whitelistedAppReputationActionTransferTaskbundle) {
		this.whitelistedAppReputationActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
	}

	/**
	 * Returns the list loaded from the general_mandatory_apps entry, or null; save writes it
	 * unchanged.
	 */
	public AppReputation getMandatoryAppReputation() {
		return mandatoryAppReputation;
	}

	/**
	 * Unlike the whitelist and blacklist, a list set here survives saveCriterias and is written to
	 * the mandatory entry.
	 */
	public void setMandatoryAppReputation(AppReputation mandatoryAppReputation) {
		this.mandatoryAppReputation = mandatoryAppReputation;
	}

	public boolean isMandatoryAppReputationActionDisallowEas() {
		return mandatoryAppReputationActionDisallowEas;
	}

	public void setMandatoryAppReputationActionDisallowEas(boolean mandatoryAppReputationActionDisallowEas) {
		this.mandatoryAppReputationActionDisallowEas = mandatoryAppReputationActionDisallowEas;
	}

	public boolean isMandatoryAppReputationActionDisallowNac() {
		return mandatoryAppReputationActionDisallowNac;
	}

	public void setMandatoryAppReputationActionDisallowNac(boolean mandatoryAppReputationActionDisallowNac) {
		this.mandatoryAppReputationActionDisallowNac = mandatoryAppReputationActionDisallowNac;
	}

	public boolean isMandatoryAppReputationActionDisallowSME() {
		return mandatoryAppReputationActionDisallowSME;
	}

	public void setMandatoryAppReputationActionDisallowSME(boolean mandatoryAppReputationActionDisallowSME) {
		this.mandatoryAppReputationActionDisallowSME = mandatoryAppReputationActionDisallowSME;
	}

	public boolean isMandatoryAppReputationActionSendAdminMail() {
		return mandatoryAppReputationActionSendAdminMail;
	}

	public void setMandatoryAppReputationActionSendAdminMail(boolean mandatoryAppReputationActionSendAdminMail) {
		this.mandatoryAppReputationActionSendAdminMail = mandatoryAppReputationActionSendAdminMail;
	}

	public String getMandatoryAppReputationActionTransferTaskbundle() {
		return mandatoryAppReputationActionTransferTaskbundle;
	}

	public void setMandatoryAppReputationActionTransferTaskbundle(String mandatoryAppReputationActionTransferTaskbundle) {
		this.mandatoryAppReputationActionTransferTaskbundle = mandatoryAppReputationActionTransferTaskbundle;
	}

	/**
	 * Defaults to the false form; saved to the android_usage_access entry.
	 */
	public String getAccessUsageRequired() {
		return accessUsageRequired;
	}

	public void setAccessUsageRequired(String accessUsageRequired) {
		this.accessUsageRequired = accessUsageRequired;
	}

	public boolean isAccessUsageRequiredActionDisallowEas() {
		return accessUsageRequiredActionDisallowEas;
	}

	public void setAccessUsageRequiredActionDisallowEas(boolean accessUsageRequiredActionDisallowEas) {
		this.accessUsageRequiredActionDisallowEas = accessUsageRequiredActionDisallowEas;
	}

	public boolean isAccessUsageRequiredActionDisallowNac() {
		return accessUsageRequiredActionDisallowNac;
	}

	public void setAccessUsageRequiredActionDisallowNac(boolean accessUsageRequiredActionDisallowNac) {
		this.accessUsageRequiredActionDisallowNac = accessUsageRequiredActionDisallowNac;
	}

	public boolean isAccessUsageRequiredActionDisallowSME() {
		return accessUsageRequiredActionDisallowSME;
	}

	public void setAccessUsageRequiredActionDisallowSME(boolean accessUsageRequiredActionDisallowSME) {
		this.accessUsageRequiredActionDisallowSME = accessUsageRequiredActionDisallowSME;
	}

	public boolean isAccessUsageRequiredActionSendAdminMail() {
		return accessUsageRequiredActionSendAdminMail;
	}

	public void setAccessUsageRequiredActionSendAdminMail(boolean accessUsageRequiredActionSendAdminMail) {
		this.accessUsageRequiredActionSendAdminMail = accessUsageRequiredActionSendAdminMail;
	}

	public String getAccessUsageRequiredActionTransferTaskbundle() {
		return accessUsageRequiredActionTransferTaskbundle;
	}

	public void setAccessUsageRequiredActionTransferTaskbundle(String accessUsageRequiredActionTransferTaskbundle) {
		this.accessUsageRequiredActionTransferTaskbundle = accessUsageRequiredActionTransferTaskbundle;
	}

	/**
	 * Saved to the general_smsec_usage_access entry without the isSmSecAvailable test used for the
	 * other SMSec settings.
	 */
	public String getSmsecAccessUsageRequired() {
		return smsecAccessUsageRequired;
	}

	public void setSmsecAccessUsageRequired(String smsecAccessUsageRequired) {
		this.smsecAccessUsageRequired = smsecAccessUsageRequired;
	}

	public boolean isSmsecAccessUsageRequiredActionDisallowEas() {
		return smsecAccessUsageRequiredActionDisallowEas;
	}

	public void setSmsecAccessUsageRequiredActionDisallowEas(boolean smsecAccessUsageRequiredActionDisallowEas) {
		this.smsecAccessUsageRequiredActionDisallowEas = smsecAccessUsageRequiredActionDisallowEas;
	}

	public boolean isSmsecAccessUsageRequiredActionDisallowNac() {
		return smsecAccessUsageRequiredActionDisallowNac;
	}

	public void setSmsecAccessUsageRequiredActionDisallowNac(boolean smsecAccessUsageRequiredActionDisallowNac) {
		this.smsecAccessUsageRequiredActionDisallowNac = smsecAccessUsageRequiredActionDisallowNac;
	}

	public boolean isSmsecAccessUsageRequiredActionDisallowSME() {
		return smsecAccessUsageRequiredActionDisallowSME;
	}

	public void setSmsecAccessUsageRequiredActionDisallowSME(boolean smsecAccessUsageRequiredActionDisallowSME) {
		this.smsecAccessUsageRequiredActionDisallowSME = smsecAccessUsageRequiredActionDisallowSME;
	}

	public boolean isSmsecAccessUsageRequiredActionSendAdminMail() {
		return smsecAccessUsageRequiredActionSendAdminMail;
	}

	public void setSmsecAccessUsageRequiredActionSendAdminMail(boolean smsecAccessUsageRequiredActionSendAdminMail) {
		this.smsecAccessUsageRequiredActionSendAdminMail = smsecAccessUsageRequiredActionSendAdminMail;
	}

	public String getSmsecAccessUsageRequiredActionTransferTaskbundle() {
		return smsecAccessUsageRequiredActionTransferTaskbundle;
	}

	public void setSmsecAccessUsageRequiredActionTransferTaskbundle(String smsecAccessUsageRequiredActionTransferTaskbundle) {
		this.smsecAccessUsageRequiredActionTransferTaskbundle = smsecAccessUsageRequiredActionTransferTaskbundle;
	}

	/**
	 * Defaults to the true form; an appended entry gets the general_passcode_present key with
	 * platform android.
	 */
	public String getPasscodePresent() {
		return passcodePresent;
	}

	public void setPasscodePresent(String passcodePresent) {
		this.passcodePresent = passcodePresent;
	}

	public boolean isPasscodePresentActionDisallowEas() {
		return passcodePresentActionDisallowEas;
	}

	public void setPasscodePresentActionDisallowEas(boolean passcodePresentActionDisallowEas) {
		this.passcodePresentActionDisallowEas = passcodePresentActionDisallowEas;
	}

	public boolean isPasscodePresentActionDisallowNac() {
		return passcodePresentActionDisallowNac;
	}

	public void setPasscodePresentActionDisallowNac(boolean passcodePresentActionDisallowNac) {
		this.passcodePresentActionDisallowNac = passcodePresentActionDisallowNac;
	}

	public boolean isPasscodePresentActionDisallowSME() {
		return passcodePresentActionDisallowSME;
	}

	public void setPasscodePresentActionDisallowSME(boolean passcodePresentActionDisallowSME) {
		this.passcodePresentActionDisallowSME = passcodePresentActionDisallowSME;
	}

	public boolean isPasscodePresentActionSendAdminMail() {
		return passcodePresentActionSendAdminMail;
	}

	public void setPasscodePresentActionSendAdminMail(boolean passcodePresentActionSendAdminMail) {
		this.passcodePresentActionSendAdminMail = passcodePresentActionSendAdminMail;
	}

	public String getPasscodePresentActionTransferTaskbundle() {
		return passcodePresentActionTransferTaskbundle;
	}

	public void setPasscodePresentActionTransferTaskbundle(String passcodePresentActionTransferTaskbundle) {
		this.passcodePresentActionTransferTaskbundle = passcodePresentActionTransferTaskbundle;
	}

	/**
	 * Informational key; changing it does not change which entry initCriteria or saveCriterias
	 * match.
	 */
	public ComplianceCriteriaType getRootAllowedType() {
		return rootAllowedType;
	}

	public void setRootAllowedType(ComplianceCriteriaType rootAllowedType) {
		this.rootAllowedType = rootAllowedType;
	}

	public ComplianceCriteriaType getPasscodePresentType() {
		return passcodePresentType;
	}

	public void setPasscodePresentType(ComplianceCriteriaType passcodePresentType) {
		this.passcodePresentType = passcodePresentType;
	}

	public ComplianceCriteriaType getNonMarketAllowedType() {
		return nonMarketAllowedType;
	}

	public void setNonMarketAllowedType(ComplianceCriteriaType nonMarketAllowedType) {
		this.nonMarketAllowedType = nonMarketAllowedType;
	}

	public ComplianceCriteriaType getAdbAllowedType() {
		return adbAllowedType;
	}

	public void setAdbAllowedType(ComplianceCriteriaType adbAllowedType) {
		this.adbAllowedType = adbAllowedType;
	}

	public ComplianceCriteriaType getMinVersionType() {
		return minVersionType;
	}

	public void setMinVersionType(ComplianceCriteriaType minVersionType) {
		this.minVersionType = minVersionType;
	}

	public ComplianceCriteriaType getMaxVersionType() {
		return maxVersionType;
	}

	public void setMaxVersionType(ComplianceCriteriaType maxVersionType) {
		this.maxVersionType = maxVersionType;
	}

	public ComplianceCriteriaType getMaxClientSyncGapType() {
		return maxClientSyncGapType;
	}

	public void setMaxClientSyncGapType(ComplianceCriteriaType maxClientSyncGapType) {
		this.maxClientSyncGapType = maxClientSyncGapType;
	}

	/**
	 * Returns general_blacklisted_apps unless changed; the list-mode test in saveCriterias uses
	 * the constant, not this field.
	 */
	public ComplianceCriteriaType getBlacklistedAppReputationType() {
		return blacklistedAppReputationType;
	}

	public void setBlacklistedAppReputationType(ComplianceCriteriaType blacklistedAppReputationType) {
		this.blacklistedAppReputationType = blacklistedAppReputationType;
	}

	public ComplianceCriteriaType getWhitelistedAppReputationType() {
		return whitelistedAppReputationType;
	}

	public void setWhitelistedAppReputationType(ComplianceCriteriaType whitelistedAppReputationType) {
		this.whitelistedAppReputationType = whitelistedAppReputationType;
	}

	public ComplianceCriteriaType getMandatoryAppReputationType() {
		return mandatoryAppReputationType;
	}

	public void setMandatoryAppReputationType(ComplianceCriteriaType mandatoryAppReputationType) {
		this.mandatoryAppReputationType = mandatoryAppReputationType;
	}

	/**
	 * Returns general_managed unless changed; neither load nor save reads it.
	 */
	public ComplianceCriteriaType getManagedType() {
		return managedType;
	}

	public void setManagedType(ComplianceCriteriaType managedType) {
		this.managedType = managedType;
	}

	public ComplianceCriteriaType getEncryptionActiveType() {
		return encryptionActiveType;
	}

	public void setEncryptionActiveType(ComplianceCriteriaType encryptionActiveType) {
		this.encryptionActiveType = encryptionActiveType;
	}

	public ComplianceCriteriaType getDataRoamingAllowedType() {
		return dataRoamingAllowedType;
	}

	public void setDataRoamingAllowedType(ComplianceCriteriaType dataRoamingAllowedType) {
		this.dataRoamingAllowedType = dataRoamingAllowedType;
	}

	public ComplianceCriteriaType getContainerActiveType() {
		return containerActiveType;
	}

	public void setContainerActiveType(ComplianceCriteriaType containerActiveType) {
		this.containerActiveType = containerActiveType;
	}

	public ComplianceCriteriaType getMinClientVersionType() {
		return minClientVersionType;
	}

	public void setMinClientVersionType(ComplianceCriteriaType minClientVersionType) {
		this.minClientVersionType = minClientVersionType;
	}

	public ComplianceCriteriaType getMaxSmsecScanGapType() {
		return maxSmsecScanGapType;
	}

	public void setMaxSmsecScanGapType(ComplianceCriteriaType maxSmsecScanGapType) {
		this.maxSmsecScanGapType = maxSmsecScanGapType;
	}

	public ComplianceCriteriaType getSmsecMalwareAllowedType() {
		return smsecMalwareAllowedType;
	}

	public void setSmsecMalwareAllowedType(ComplianceCriteriaType smsecMalwareAllowedType) {
		this.smsecMalwareAllowedType = smsecMalwareAllowedType;
	}

	public ComplianceCriteriaType getSmsecSuspiciousAllowedType() {
		return smsecSuspiciousAllowedType;
	}

	public void setSmsecSuspiciousAllowedType(ComplianceCriteriaType smsecSuspiciousAllowedType) {
		this.smsecSuspiciousAllowedType = smsecSuspiciousAllowedType;
	}

	public ComplianceCriteriaType getSmsecUnwantedAllowedType() {
		return smsecUnwantedAllowedType;
	}

	public void setSmsecUnwantedAllowedType(ComplianceCriteriaType smsecUnwantedAllowedType) {
		this.smsecUnwantedAllowedType = smsecUnwantedAllowedType;
	}

	/**
	 * Returns ios_app_locate_active unless changed, the same key load and save use as constants.
	 */
	public ComplianceCriteriaType getLocateRequiredType() {
		return locateRequiredType;
	}

	public void setLocateRequiredType(ComplianceCriteriaType locateRequiredType) {
		this.locateRequiredType = locateRequiredType;
	}

	public ComplianceCriteriaType getAccessUsageRequiredType() {
		return accessUsageRequiredType;
	}

	public void setAccessUsageRequiredType(ComplianceCriteriaType accessUsageRequiredType) {
		this.accessUsageRequiredType = accessUsageRequiredType;
	}

	public ComplianceCriteriaType getSmsecAccessUsageRequiredType() {
		return smsecAccessUsageRequiredType;
	}

	public void setSmsecAccessUsageRequiredType(ComplianceCriteriaType smsecAccessUsageRequiredType) {
		this.smsecAccessUsageRequiredType = smsecAccessUsageRequiredType;
	}

	/**
	 * Instance value of the SMSec sync gap, default "-1"; not to be confused with the static
	 * getMaxSmsecSyncGap, which returns the property name.
	 */
	public String getMaxSMSecSyncGap() {
		return maxSMSecSyncGap;
	}

	/**
	 * Saved without the isSmSecAvailable test, both for existing and for appended entries.
	 */
	public void setMaxSMSecSyncGap(String maxSMSecSyncGap) {
		this.maxSMSecSyncGap = maxSMSecSyncGap;
	}

	public boolean isMaxSMSecSyncGapActionDisallowEas() {
		return maxSMSecSyncGapActionDisallowEas;
	}

	public void setMaxSMSecSyncGapActionDisallowEas(boolean maxSMSecSyncGapActionDisallowEas) {
		this.maxSMSecSyncGapActionDisallowEas = maxSMSecSyncGapActionDisallowEas;
	}

	public boolean isMaxSMSecSyncGapActionDisallowNac() {
		return maxSMSecSyncGapActionDisallowNac;
	}

	public void setMaxSMSecSyncGapActionDisallowNac(boolean maxSMSecSyncGapActionDisallowNac) {
		this.maxSMSecSyncGapActionDisallowNac = maxSMSecSyncGapActionDisallowNac;
	}

	public boolean isMaxSMSecSyncGapActionDisallowSME() {
		return maxSMSecSyncGapActionDisallowSME;
	}

	public void setMaxSMSecSyncGapActionDisallowSME(boolean maxSMSecSyncGapActionDisallowSME) {
		this.maxSMSecSyncGapActionDisallowSME = maxSMSecSyncGapActionDisallowSME;
	}

	public boolean isMaxSMSecSyncGapActionSendAdminMail() {
		return maxSMSecSyncGapActionSendAdminMail;
	}

	public void setMaxSMSecSyncGapActionSendAdminMail(boolean maxSMSecSyncGapActionSendAdminMail) {
		this.maxSMSecSyncGapActionSendAdminMail = maxSMSecSyncGapActionSendAdminMail;
	}

	public String getMaxSMSecSyncGapActionTransferTaskbundle() {
		return maxSMSecSyncGapActionTransferTaskbundle;
	}

	public void setMaxSMSecSyncGapActionTransferTaskbundle(String maxSMSecSyncGapActionTransferTaskbundle) {
		this.maxSMSecSyncGapActionTransferTaskbundle = maxSMSecSyncGapActionTransferTaskbundle;
	}

	/**
	 * Returns general_max_smsec_sync_gap unless changed; unused by load and save.
	 */
	public ComplianceCriteriaType getMaxSMSecSyncGapType() {
		return maxSMSecSyncGapType;
	}

	public void setMaxSMSecSyncGapType(ComplianceCriteriaType maxSMSecSyncGapType) {
		this.maxSMSecSyncGapType = maxSMSecSyncGapType;
	}

	/**
	 * @return the property name of the max SMSec sync gap criteria
	 */
	public static String getMaxSmsecSyncGap() {
		// Differs from the instance getter getMaxSMSecSyncGap only in letter case and in being
		// static; it returns the constant "maxSMSecSyncGap", not a configured gap.
		return MAX_SMSEC_SYNC_GAP;
	}

	/**
	 * @return the managedActionReportHealth
	 */
	public String getManagedActionReportHealth() {
		return managedActionReportHealth;
	}

	/**
	 * Report-health values are strings that start null; only the two list groups are set to "0" by
	 * the reset in saveCriterias.
	 */
	public void setManagedActionReportHealth(String managedActionReportHealth) {
		this.managedActionReportHealth = managedActionReportHealth;
	}

	public String getRootAllowedActionReportHealth() {
		return rootAllowedActionReportHealth;
	}

	public void setRootAllowedActionReportHealth(String rootAllowedActionReportHealth) {
		this.rootAllowedActionReportHealth = rootAllowedActionReportHealth;
	}

	public String getPasscodePresentActionReportHealth() {
		return passcodePresentActionReportHealth;
	}

	public void setPasscodePresentActionReportHealth(String passcodePresentActionReportHealth) {
		this.passcodePresentActionReportHealth = passcodePresentActionReportHealth;
	}

	public String getNonMarketAllowedActionReportHealth() {
		return nonMarketAllowedActionReportHealth;
	}

	public void setNonMarketAllowedActionReportHealth(String nonMarketAllowedActionReportHealth) {
		this.nonMarketAllowedActionReportHealth = nonMarketAllowedActionReportHealth;
	}

	public String getAdbAllowedActionReportHealth() {
		return adbAllowedActionReportHealth;
	}

	public void setAdbAllowedActionReportHealth(String adbAllowedActionReportHealth) {
		this.adbAllowedActionReportHealth = adbAllowedActionReportHealth;
	}

	public String getMinVersionActionReportHealth() {
		return minVersionActionReportHealth;
	}

	public void setMinVersionActionReportHealth(String minVersionActionReportHealth) {
		this.minVersionActionReportHealth = minVersionActionReportHealth;
	}

	public String getMaxVersionActionReportHealth() {
		return maxVersionActionReportHealth;
	}

	public void setMaxVersionActionReportHealth(String maxVersionActionReportHealth) {
		this.maxVersionActionReportHealth = maxVersionActionReportHealth;
	}

	public String getMaxClientSyncGapActionReportHealth() {
		return maxClientSyncGapActionReportHealth;
	}

	public void setMaxClientSyncGapActionReportHealth(String maxClientSyncGapActionReportHealth) {
		this.maxClientSyncGapActionReportHealth = maxClientSyncGapActionReportHealth;
	}

	/**
	 * After a save in whitelist mode this is "0"; in blacklist mode it holds the mirrored
	 * report-health value.
	 */
	public String getBlacklistedAppReputationActionReportHealth() {
		return blacklistedAppReputationActionReportHealth;
	}

	public void setBlacklistedAppReputationActionReportHealth(String blacklistedAppReputationActionReportHealth) {
		this.blacklistedAppReputationActionReportHealth = blacklistedAppReputationActionReportHealth;
	}

	/**
	 * After a save in blacklist mode this is "0"; in whitelist mode it holds the mirrored value,
	 * even when the list is null.
	 */
	public String getWhitelistedAppReputationActionReportHealth() {
		return whitelistedAppReputationActionReportHealth;
	}

	public void setWhitelistedAppReputationActionReportHealth(String whitelistedAppReputationActionReportHealth) {
		this.whitelistedAppReputationActionReportHealth = whitelistedAppReputationActionReportHealth;
	}

	/**
	 * Not touched by the list reset, so it keeps whatever load or the setter stored, starting from
	 * null.
	 */
	public String getMandatoryAppReputationActionReportHealth() {
		return mandatoryAppReputationActionReportHealth;
	}

	public void setMandatoryAppReputationActionReportHealth(String mandatoryAppReputationActionReportHealth) {
		this.mandatoryAppReputationActionReportHealth = mandatoryAppReputationActionReportHealth;
	}

	public String getEncryptionActiveActionReportHealth() {
		return encryptionActiveActionReportHealth;
	}

	public void setEncryptionActiveActionReportHealth(String encryptionActiveActionReportHealth) {
		this.encryptionActiveActionReportHealth = encryptionActiveActionReportHealth;
	}

	public String getDataRoamingAllowedActionReportHealth() {
		return dataRoamingAllowedActionReportHealth;
	}

	public void setDataRoamingAllowedActionReportHealth(String dataRoamingAllowedActionReportHealth) {
		this.dataRoamingAllowedActionReportHealth = dataRoamingAllowedActionReportHealth;
	}

	public String getContainerActiveActionReportHealth() {
		return containerActiveActionReportHealth;
	}

	public void setContainerActiveActionReportHealth(String containerActiveActionReportHealth) {
		this.containerActiveActionReportHealth = containerActiveActionReportHealth;
	}

	public String getMaxSmsecScanGapActionReportHealth() {
		return maxSmsecScanGapActionReportHealth;
	}

	public void setMaxSmsecScanGapActionReportHealth(String maxSmsecScanGapActionReportHealth) {
		this.maxSmsecScanGapActionReportHealth = maxSmsecScanGapActionReportHealth;
	}

	public String getSmsecMalwareAllowedActionReportHealth() {
		return smsecMalwareAllowedActionReportHealth;
	}

	public void setSmsecMalwareAllowedActionReportHealth(String smsecMalwareAllowedActionReportHealth) {
		this.smsecMalwareAllowedActionReportHealth = smsecMalwareAllowedActionReportHealth;
	}

	public String getSmsecSuspiciousAllowedActionReportHealth() {
		return smsecSuspiciousAllowedActionReportHealth;
	}

	public void setSmsecSuspiciousAllowedActionReportHealth(String smsecSuspiciousAllowedActionReportHealth) {
		this.smsecSuspiciousAllowedActionReportHealth = smsecSuspiciousAllowedActionReportHealth;
	}

	public String getSmsecUnwantedAllowedActionReportHealth() {
		return smsecUnwantedAllowedActionReportHealth;
	}

	public void setSmsecUnwantedAllowedActionReportHealth(String smsecUnwantedAllowedActionReportHealth) {
		this.smsecUnwantedAllowedActionReportHealth = smsecUnwantedAllowedActionReportHealth;
	}

	public String getLocateRequiredActionReportHealth() {
		return locateRequiredActionReportHealth;
	}

	public void setLocateRequiredActionReportHealth(String locateRequiredActionReportHealth) {
		this.locateRequiredActionReportHealth = locateRequiredActionReportHealth;
	}

	public String getAccessUsageRequiredActionReportHealth() {
		return accessUsageRequiredActionReportHealth;
	}

	public void setAccessUsageRequiredActionReportHealth(String accessUsageRequiredActionReportHealth) {
		this.accessUsageRequiredActionReportHealth = accessUsageRequiredActionReportHealth;
	}

	public String getSmsecAccessUsageRequiredActionReportHealth() {
		return smsecAccessUsageRequiredActionReportHealth;
	}

	public void setSmsecAccessUsageRequiredActionReportHealth(String smsecAccessUsageRequiredActionReportHealth) {
		this.smsecAccessUsageRequiredActionReportHealth = smsecAccessUsageRequiredActionReportHealth;
	}

	public String getMaxSMSecSyncGapActionReportHealth() {
		return maxSMSecSyncGapActionReportHealth;
	}

	public void setMaxSMSecSyncGapActionReportHealth(String maxSMSecSyncGapActionReportHealth) {
		this.maxSMSecSyncGapActionReportHealth = maxSMSecSyncGapActionReportHealth;
	}

	public String getMinClientVersionActionReportHealth() {
		return minClientVersionActionReportHealth;
	}

	public void setMinClientVersionActionReportHealth(String minClientVersionActionReportHealth) {
		this.minClientVersionActionReportHealth = minClientVersionActionReportHealth;
	}

	/**
	 * Defaults to the false form; saved to the android_safetynet_integrity_check_required entry.
	 */
	public String getSafetyNetIntegrityCheckRequired() {
		return safetyNetIntegrityCheckRequired;
	}

	/**
	 * The value is written on the next save, like the other string settings, with no format check
	 * here.
	 */
	public void setSafetyNetIntegrityCheckRequired(String safetyNetIntegrityCheckRequired) {
		this.safetyNetIntegrityCheckRequired = safetyNetIntegrityCheckRequired;
	}

	public boolean isSafetyNetIntegrityCheckRequiredActionDisallowEas() {
		return safetyNetIntegrityCheckRequiredActionDisallowEas;
	}

	public void setSafetyNetIntegrityCheckRequiredActionDisallowEas(
			boolean safetyNetIntegrityCheckRequiredActionDisallowEas) {
		this.safetyNetIntegrityCheckRequiredActionDisallowEas = safetyNetIntegrityCheckRequiredActionDisallowEas;
	}

	public boolean isSafetyNetIntegrityCheckRequiredActionDisallowNac() {
		return safetyNetIntegrityCheckRequiredActionDisallowNac;
	}

	public void setSafetyNetIntegrityCheckRequiredActionDisallowNac(
			boolean safetyNetIntegrityCheckRequiredActionDisallowNac) {
		this.safetyNetIntegrityCheckRequiredActionDisallowNac = safetyNetIntegrityCheckRequiredActionDisallowNac;
	}

	public String getSafetyNetIntegrityCheckRequiredActionReportHealth() {
		return safetyNetIntegrityCheckRequiredActionReportHealth;
	}

	public void setSafetyNetIntegrityCheckRequiredActionReportHealth(
			String safetyNetIntegrityCheckRequiredActionReportHealth) {
		this.safetyNetIntegrityCheckRequiredActionReportHealth = safetyNetIntegrityCheckRequiredActionReportHealth;
	}

	public boolean isSafetyNetIntegrityCheckRequiredActionDisallowSME() {
		return safetyNetIntegrityCheckRequiredActionDisallowSME;
	}

	public void setSafetyNetIntegrityCheckRequiredActionDisallowSME(
			boolean safetyNetIntegrityCheckRequiredActionDisallowSME) {
		this.safetyNetIntegrityCheckRequiredActionDisallowSME = safetyNetIntegrityCheckRequiredActionDisallowSME;
	}

	public boolean isSafetyNetIntegrityCheckRequiredActionSendAdminMail() {
		return safetyNetIntegrityCheckRequiredActionSendAdminMail;
	}

	public void setSafetyNetIntegrityCheckRequiredActionSendAdminMail(
			boolean safetyNetIntegrityCheckRequiredActionSendAdminMail) {
		this.safetyNetIntegrityCheckRequiredActionSendAdminMail = safetyNetIntegrityCheckRequiredActionSendAdminMail;
	}

	public String getSafetyNetIntegrityCheckRequiredActionTransferTaskbundle() {
		return safetyNetIntegrityCheckRequiredActionTransferTaskbundle;
	}

	public void setSafetyNetIntegrityCheckRequiredActionTransferTaskbundle(
			String safetyNetIntegrityCheckRequiredActionTransferTaskbundle) {
		this.safetyNetIntegrityCheckRequiredActionTransferTaskbundle = safetyNetIntegrityCheckRequiredActionTransferTaskbundle;
	}

	public ComplianceCriteriaType getSafetyNetIntegrityCheckRequiredType() {
		return safetyNetIntegrityCheckRequiredType;
	}

	public void setSafetyNetIntegrityCheckRequiredType(ComplianceCriteriaType safetyNetIntegrityCheckRequiredType) {
		this.safetyNetIntegrityCheckRequiredType = safetyNetIntegrityCheckRequiredType;
	}

	/**
	 * Defaults to the true form; saved to the android_device_administrator_management_allowed
	 * entry.
	 */
	public String getDeviceAdministratorManagementAllowed() {
		return deviceAdministratorManagementAllowed;
	}

	/**
	 * Written on the next saveCriterias to existing and appended entries alike.
	 */
	public void setDeviceAdministratorManagementAllowed(String deviceAdministratorManagementAllowed) {
		this.deviceAdministratorManagementAllowed = deviceAdministratorManagementAllowed;
	}

	public boolean isDeviceAdministratorManagementAllowedActionDisallowEas() {
		return deviceAdministratorManagementAllowedActionDisallowEas;
	}

	public void setDeviceAdministratorManagementAllowedActionDisallowEas(
			boolean deviceAdministratorManagementAllowedActionDisallowEas) {
		this.deviceAdministratorManagementAllowedActionDisallowEas = deviceAdministratorManagementAllowedActionDisallowEas;
	}

	public boolean isDeviceAdministratorManagementAllowedActionDisallowNac() {
		return deviceAdministratorManagementAllowedActionDisallowNac;
	}

	public void setDeviceAdministratorManagementAllowedActionDisallowNac(
			boolean deviceAdministratorManagementAllowedActionDisallowNac) {
		this.deviceAdministratorManagementAllowedActionDisallowNac = deviceAdministratorManagementAllowedActionDisallowNac;
	}

	public String getDeviceAdministratorManagementAllowedActionReportHealth() {
		return deviceAdministratorManagementAllowedActionReportHealth;
	}

	public void setDeviceAdministratorManagementAllowedActionReportHealth(
			String deviceAdministratorManagementAllowedActionReportHealth) {
		this.deviceAdministratorManagementAllowedActionReportHealth = deviceAdministratorManagementAllowedActionReportHealth;
	}

	public boolean isDeviceAdministratorManagementAllowedActionDisallowSME() {
		return deviceAdministratorManagementAllowedActionDisallowSME;
	}

	public void setDeviceAdministratorManagementAllowedActionDisallowSME(
			boolean deviceAdministratorManagementAllowedActionDisallowSME) {
		this.deviceAdministratorManagementAllowedActionDisallowSME = deviceAdministratorManagementAllowedActionDisallowSME;
	}

	public boolean isDeviceAdministratorManagementAllowedActionSendAdminMail() {
		return deviceAdministratorManagementAllowedActionSendAdminMail;
	}

	public void setDeviceAdministratorManagementAllowedActionSendAdminMail(
			boolean deviceAdministratorManagementAllowedActionSendAdminMail) {
		this.deviceAdministratorManagementAllowedActionSendAdminMail = deviceAdministratorManagementAllowedActionSendAdminMail;
	}

	public String getDeviceAdministratorManagementAllowedActionTransferTaskbundle() {
		return deviceAdministratorManagementAllowedActionTransferTaskbundle;
	}

	public void setDeviceAdministratorManagementAllowedActionTransferTaskbundle(
			String deviceAdministratorManagementAllowedActionTransferTaskbundle) {
		this.deviceAdministratorManagementAllowedActionTransferTaskbundle = deviceAdministratorManagementAllowedActionTransferTaskbundle;
	}

	/**
	 * Returns android_device_administrator_management_allowed unless changed; load and save use
	 * the constant instead.
	 */
	public ComplianceCriteriaType getDeviceAdministratorManagementType() {
		return deviceAdministratorManagementType;
	}

	/**
	 * Changing this key has no effect on which entry saveCriterias updates or appends for this
	 * group.
	 */
	public void setDeviceAdministratorManagementType(ComplianceCriteriaType deviceAdministratorManagementType) {
		this.deviceAdministratorManagementType = deviceAdministratorManagementType;
	}

}

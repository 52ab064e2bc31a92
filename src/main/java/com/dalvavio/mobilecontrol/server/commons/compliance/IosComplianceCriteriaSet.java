/*
 * Keeps the iOS compliance settings of one policy as flat fields and converts them to and from a
 * set of ComplianceCriteria records. Each criterion owns a value field, a group of
 * violation-action fields and a type field. initCriteria takes one stored criterion at a time: it
 * copies the value into the matching field, hands the actions to the inherited
 * checkActionsForComplianceCriteria, and then re-derives the inherited appList fields from the
 * whitelist or blacklist reputation. saveCriterias goes the other way: it maps appList back onto
 * the list fields, writes every field into the matching iOS criterion of the given set, creates
 * any criterion that is absent, and finally rejects a minimum OS version above the maximum.
 * Between these calls, callers edit the fields through plain getters and setters, none of which
 * validates its argument.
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
 * Holds all compliance criterias for ios platform
 */
public class IosComplianceCriteriaSet extends PlatformComplianceCriteriaSet {

    /**
     * Each key string spells exactly the name of its value field (for example maxSMSecSyncGap),
     * and that criterion's action fields begin with the same text. initCriteria and saveCriterias
     * pass these keys, never the fields themselves, to the inherited action helpers, which declare
     * ReflectiveOperationException.
     */
    private static final String WHITELISTED_APP_REPUTATION = "whitelistedAppReputation";
    private static final String MIN_CLIENT_VERSION = "minClientVersion";
    private static final String LOCATE_REQUIRED = "locateRequired";
    private static final String DATA_ROAMING_ALLOWED = "dataRoamingAllowed";
    private static final String VOICE_ROAMING_ALLOWED = "voiceRoamingAllowed";
    private static final String MANDATORY_APP_REPUTATION = "mandatoryAppReputation";
    private static final String BLACKLISTED_APP_REPUTATION = "blacklistedAppReputation";
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
    private static final String MAX_SMSEC_SYNC_GAP = "maxSMSecSyncGap";
    private static final String MAX_VERSION = "maxVersion";
    private static final String MIN_VERSION = "minVersion";
    private static final String MANDATORY_OS_UPDATE = "mandatoryOsUpdate";
    private static final String MAX_APP_SYNC_GAP = "maxAppSyncGap";
    private static final String MANAGED = "managed";
    private static final String PASSCODE_PRESENT = "passcodePresent";
    private static final String JAILBREAK_ALLOWED = "jailbreakAllowed";
    /**
     * The placeholder "---" has two roles. It is the starting task bundle choice of every action
     * group, and it is the unset value of minVersion, maxVersion and mandatoryOsUpdate. The
     * min/max check in saveCriterias skips a version equal to it, so an unset bound never takes
     * part in the comparison.
     */
    private static final String DEFAULT_TRANSFER_TASKBUNDLE = "---";

    /**
     * Three further keys whose strings follow the field names rather than the constant names. For
     * example, NONSTORE_APP_INSTALLED holds "nonStoreAppsAllowed" and WEBFILTERING_ACTIVE holds
     * "webfilteringActiveRequired".
     */
    private static final String THIRD_PARTY_PROFILES_ALLOWED = "thirdPartyProfilesAllowed";
    private static final String NONSTORE_APP_INSTALLED = "nonStoreAppsAllowed";
    private static final String WEBFILTERING_ACTIVE = "webfilteringActiveRequired";

    /**
     * Public choices for mandatoryOsUpdate. Only "None" is translated: saveCriterias replaces it
     * with the "---" placeholder when it meets an existing mandatory-update criterion. The other
     * two strings are stored exactly as given.
     */
    public static final String IOS_MANDATORY_OS_UPDATE_NONE = "None";
    public static final String IOS_MANDATORY_OS_UPDATE_LATEST = "Latest available update";
    public static final String IOS_MANDATORY_OS_UPDATE_CRITICAL = "Latest required update";

    /**
     * Jailbreak criterion. Every criterion below uses the same group of fields: a value, boolean
     * flags for the EAS, NAC and SME disallow actions and for the admin mail, a String for the
     * health report choice, a String for the task bundle to transfer, and the
     * ComplianceCriteriaType that names it. The managed group is the one group without a task
     * bundle field, and the report-health strings start out null.
     */
    private String jailbreakAllowed;
    private boolean jailbreakAllowedActionDisallowEas;
    private boolean jailbreakAllowedActionDisallowNac;
    private String jailbreakAllowedActionReportHealth;
    private boolean jailbreakAllowedActionDisallowSME;
    private boolean jailbreakAllowedActionSendAdminMail;
    /**
     * Starts at the placeholder, so a group that was never configured reports "---" rather than
     * null as its task bundle.
     */
    private String jailbreakAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    /**
     * Initialised to the enum constant that initCriteria and saveCriterias match for this
     * criterion. Those methods compare against the constant directly, so changing this field
     * through its setter does not change which criterion is read or written.
     */
    private ComplianceCriteriaType jailbreakAllowedType = ComplianceCriteriaType.ios_jailbreak_allowed;

    /**
     * Minimum OS version as text, or "---" when unset. When both bounds are set, saveCriterias
     * parses them with Maven's DefaultArtifactVersion and throws if this one sorts above
     * maxVersion.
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
     * Maximum OS version, "---" when unset. It is paired with minVersion in the closing check of
     * saveCriterias, and only when both are set.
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
     * Holds one of the IOS_MANDATORY_OS_UPDATE strings or the placeholder. When saveCriterias
     * finds an existing mandatory-update criterion, it overwrites a "None" here with "---".
     * Reading the field after a save can therefore give a different string than the one that was
     * set.
     */
    private String mandatoryOsUpdate;
    private boolean mandatoryOsUpdateActionDisallowEas;
    private boolean mandatoryOsUpdateActionDisallowNac;
    private String mandatoryOsUpdateActionReportHealth;
    private boolean mandatoryOsUpdateActionDisallowSME;
    private boolean mandatoryOsUpdateActionSendAdminMail;
    private String mandatoryOsUpdateActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType mandatoryOsUpdateType = ComplianceCriteriaType.ios_mandatory_os_update;

    /**
     * Maximum client sync gap. It is kept as text and copied to and from the criterion value
     * without parsing, and the constructor default is "-1".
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
     * Gap stored under the ios_max_app_sync_gap key, which saveCriterias tracks with the flag
     * foundMaxMdmSyncGap. It defaults to "-1" and is copied as text without parsing.
     */
    private String maxAppSyncGap;
    private boolean maxAppSyncGapActionDisallowEas;
    private boolean maxAppSyncGapActionDisallowNac;
    private String maxAppSyncGapActionReportHealth;
    private boolean maxAppSyncGapActionDisallowSME;
    private boolean maxAppSyncGapActionSendAdminMail;
    private String maxAppSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType maxAppSyncGapType = ComplianceCriteriaType.ios_max_app_sync_gap;

    /**
     * Blacklist reputation. It and the whitelist reputation mirror the inherited appList fields:
     * initCriteria copies one of them into appList, and saveCriterias clears both and copies
     * appList back into one. A value put here directly is therefore replaced on the next save.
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
     * Whitelist reputation. When it is non-null after a load, the whitelist wins: initCriteria
     * sets appListMode to the whitelist type even if a blacklist criterion was loaded as well.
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
     * Mandatory app reputation. Unlike the two list reputations, it takes no part in the appList
     * mirroring; initCriteria and saveCriterias pass it straight between field and criterion.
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
     * Managed criterion, whose group has no task bundle field. Its value is pinned: initCriteria
     * and saveCriterias both use BooleanParser's true form instead of the stored value or the
     * current field.
     */
    private String managed;
    private boolean managedActionDisallowEas;
    private boolean managedActionDisallowNac;
    private String managedActionReportHealth;
    private boolean managedActionDisallowSME;
    private boolean managedActionSendAdminMail;
    private ComplianceCriteriaType managedType = ComplianceCriteriaType.general_managed;

    /**
     * Passcode criterion. Its value is the string BooleanParser.parseStringNumber gives, the true
     * form by default, and it is copied verbatim in both directions.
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
     * Voice roaming criterion. It defaults to BooleanParser's true form and is copied verbatim
     * between field and criterion.
     */
    private String voiceRoamingAllowed;
    private boolean voiceRoamingAllowedActionDisallowEas;
    private boolean voiceRoamingAllowedActionDisallowNac;
    private String voiceRoamingAllowedActionReportHealth;
    private boolean voiceRoamingAllowedActionDisallowSME;
    private boolean voiceRoamingAllowedActionSendAdminMail;
    private String voiceRoamingAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType voiceRoamingAllowedType = ComplianceCriteriaType.general_voice_roaming_enabled;

    /**
     * Data roaming criterion, handled exactly like voice roaming under its own key,
     * general_data_roaming_enabled.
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
     * Minimum client version. It defaults to an empty string rather than the placeholder, so a
     * save that never saw a value writes an empty value. It plays no part in the OS version bound
     * check.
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
     * Locate criterion, stored under ios_app_locate_active, with BooleanParser's false form as its
     * default.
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
     * Sync gap for the key maxSMSecSyncGap, defaulting to "-1". The static getMaxSmsecSyncGap
     * returns the key text, not this value.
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
     * Third-party profile criterion, stored under general_3rdparty_profiles_allowed, with
     * BooleanParser's true form as its default.
     */
    private String thirdPartyProfilesAllowed;
    private boolean thirdPartyProfilesAllowedActionDisallowEas;
    private boolean thirdPartyProfilesAllowedActionDisallowNac;
    private String thirdPartyProfilesAllowedActionReportHealth;
    private boolean thirdPartyProfilesAllowedActionDisallowSME;
    private boolean thirdPartyProfilesAllowedActionSendAdminMail;
    private String thirdPartyProfilesAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType thirdPartyProfilesAllowedType = ComplianceCriteriaType.general_3rdparty_profiles_allowed;

    /**
     * Non-store app criterion, stored under ios_unmanaged_nonstore_app_installed, with
     * BooleanParser's true form as its default.
     */
    private String nonStoreAppsAllowed;
    private boolean nonStoreAppsAllowedActionDisallowEas;
    private boolean nonStoreAppsAllowedActionDisallowNac;
    private String nonStoreAppsAllowedActionReportHealth;
    private boolean nonStoreAppsAllowedActionDisallowSME;
    private boolean nonStoreAppsAllowedActionSendAdminMail;
    private String nonStoreAppsAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType nonStoreAppsAllowedType = ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed;

    /**
     * Web filtering criterion, stored under ios_app_web_filtering_active, with BooleanParser's
     * false form as its default.
     */
    private String webfilteringActiveRequired;
    private boolean webfilteringActiveRequiredActionDisallowEas;
    private boolean webfilteringActiveRequiredActionDisallowNac;
    private String webfilteringActiveRequiredActionReportHealth;
    private boolean webfilteringActiveRequiredActionDisallowSME;
    private boolean webfilteringActiveRequiredActionSendAdminMail;
    private String webfilteringActiveRequiredActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType webfilteringActiveRequiredType = ComplianceCriteriaType.ios_app_web_filtering_active;

    /**
     * Gives each criterion a starting value, so saveCriterias has something to write for every key
     * even before any criterion was loaded. Booleans come from BooleanParser, unset versions are
     * "---", sync gaps are "-1" and the app lists are empty.
     */
    public IosComplianceCriteriaSet() {
        // Managed starts as the true form here, and every initCriteria call for that key resets it
        // to the same form.
        managed = BooleanParser.parseStringNumber(true);
        jailbreakAllowed = BooleanParser.parseStringNumber(false);
        // Placeholders rather than real versions, so the bound check in saveCriterias treats both
        // limits as unset until values arrive.
        minVersion = DEFAULT_TRANSFER_TASKBUNDLE;
        maxVersion = DEFAULT_TRANSFER_TASKBUNDLE;
        mandatoryOsUpdate = DEFAULT_TRANSFER_TASKBUNDLE;
        // Sync gaps start as the text "-1" and are never parsed in this class.
        maxClientSyncGap = "-1";
        maxAppSyncGap = "-1";
        passcodePresent = BooleanParser.parseStringNumber(true);
        voiceRoamingAllowed = BooleanParser.parseStringNumber(true);
        dataRoamingAllowed = BooleanParser.parseStringNumber(true);
        // An empty string, not "---": minClientVersion is written as an empty value when it was
        // never set.
        minClientVersion = "";
        // The inherited app list and all three reputations start as null. A save before any load
        // therefore writes null reputations into the list criteria.
        appList = null;
        blacklistedAppReputation = null;
        whitelistedAppReputation = null;
        mandatoryAppReputation = null;
        locateRequired = BooleanParser.parseStringNumber(false);
        maxSMSecSyncGap = "-1";
        thirdPartyProfilesAllowed = BooleanParser.parseStringNumber(true);
        nonStoreAppsAllowed = BooleanParser.parseStringNumber(true);
        webfilteringActiveRequired = BooleanParser.parseStringNumber(false);
    }

    /**
     * Reads one ComplianceCriteria into its field group. The value goes to the value field (the
     * reputation for the app-list keys), and the violation actions go, with the key string and
     * isCentral, to the inherited checkActionsForComplianceCriteria. An unknown key changes no
     * field, but the appList re-derivation at the end still runs, so any call refreshes appList
     * from the current reputations. The criterion's platform is not examined here, whereas
     * saveCriterias skips non-iOS entries.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException {

        // Chain of key comparisons where the first match wins. Each branch calls equals on the
        // constant, so a null key falls through every branch without an exception.
        if (ComplianceCriteriaType.ios_jailbreak_allowed.equals(crit.getCriteriaKey())) {
            jailbreakAllowed = crit.getValue();
            checkActionsForComplianceCriteria(JAILBREAK_ALLOWED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
            passcodePresent = crit.getValue();
            checkActionsForComplianceCriteria(PASSCODE_PRESENT, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
            // The stored value is discarded: managed always becomes BooleanParser's true form,
            // whatever the criterion holds.
            managed = BooleanParser.parseStringNumber(true);
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.ios_max_app_sync_gap.equals(crit.getCriteriaKey())) {
            maxAppSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_APP_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
            minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
            maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.ios_mandatory_os_update.equals(crit.getCriteriaKey())) {
            // Kept exactly as stored. A "---" written by an earlier save comes back as "---", not
            // as "None".
            mandatoryOsUpdate = crit.getValue();
            checkActionsForComplianceCriteria(MANDATORY_OS_UPDATE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
            maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
            // For the app-list keys, the actions are checked before the reputation is stored, and
            // the criterion's plain value is not read at all.
            checkActionsForComplianceCriteria(BLACKLISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            blacklistedAppReputation = crit.getAppReputation();
        } else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
            checkActionsForComplianceCriteria(MANDATORY_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            mandatoryAppReputation = crit.getAppReputation();
        } else if (ComplianceCriteriaType.general_voice_roaming_enabled.equals(crit.getCriteriaKey())) {
            voiceRoamingAllowed = crit.getValue();
            checkActionsForComplianceCriteria(VOICE_ROAMING_ALLOWED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_data_roaming_enabled.equals(crit.getCriteriaKey())) {
            dataRoamingAllowed = crit.getValue();
            checkActionsForComplianceCriteria(DATA_ROAMING_ALLOWED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
            locateRequired = crit.getValue();
            checkActionsForComplianceCriteria(LOCATE_REQUIRED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
            minClientVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_CLIENT_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
            checkActionsForComplianceCriteria(WHITELISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            // Storing a non-null whitelist here makes the block below switch appListMode to the
            // whitelist on this same call.
            whitelistedAppReputation = crit.getAppReputation();
        } else if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(crit.getCriteriaKey())) {
            maxSMSecSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_SMSEC_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_3rdparty_profiles_allowed.equals(crit.getCriteriaKey())) {
            thirdPartyProfilesAllowed = crit.getValue();
            checkActionsForComplianceCriteria(THIRD_PARTY_PROFILES_ALLOWED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed.equals(crit.getCriteriaKey())) {
            nonStoreAppsAllowed = crit.getValue();
            checkActionsForComplianceCriteria(NONSTORE_APP_INSTALLED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.ios_app_web_filtering_active.equals(crit.getCriteriaKey())) {
            webfilteringActiveRequired = crit.getValue();
            checkActionsForComplianceCriteria(WEBFILTERING_ACTIVE, crit.getComplianceViolationActions(), isCentral);
        }

        // Re-derived after every call. A non-null whitelist selects whitelist mode; otherwise
        // blacklist mode is chosen even when the blacklist is also null. A policy with neither
        // list therefore ends in blacklist mode with appList null.
        if (whitelistedAppReputation != null) {
            appListMode = ComplianceCriteriaType.general_whitelisted_apps;

            // Copies the whitelist reputation reference and its six action settings into the
            // inherited appList fields, which saveCriterias later copies back.
            appList = whitelistedAppReputation;
            appListActionDisallowEas = whitelistedAppReputationActionDisallowEas;
            appListActionDisallowNac = whitelistedAppReputationActionDisallowNac;
            appListActionReportHealth = whitelistedAppReputationActionReportHealth;
            appListActionDisallowSME = whitelistedAppReputationActionDisallowSME;
            appListActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
            appListActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
        } else {
            // Fallback branch, where the blacklist reputation and actions become the appList
            // values. For example, loading only a blacklist criterion leaves
            // whitelistedAppReputation null, so appListMode becomes general_blacklisted_apps and
            // appList is the blacklist.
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
     * Writes the current fields into complianceCriteriaSet, in four steps: map appList back onto
     * the blacklist or whitelist fields, update each existing iOS criterion with a known key, add
     * an iOS criterion for each key not found, and check the OS version bounds. The set is changed
     * in place before the check. A MinMaxOsInconsistentException therefore leaves the updated and
     * added criteria in the caller's set.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable,
                              Boolean isSmSecAvailable, boolean isCentral)
            throws ReflectiveOperationException, InconsistentComplianceSettingException {

        // One flag per key. A flag stays false only when no iOS criterion with that key was met in
        // the loop, and that triggers creation of a new criterion after the loop.
        boolean foundManaged = false;
        boolean foundJailbreakAllowed = false;
        boolean foundMaxMdmSyncGap = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;
        boolean foundMandatoryOsUpdate = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundPasscodePresent = false;
        boolean foundVoiceRoamingAllowed = false;
        boolean foundDataRoamingAllowed = false;
        boolean foundMinClientVersion = false;
        boolean foundLocateRequired = false;
        boolean foundBlacklistedApps = false;
        boolean foundWhitelistedApps = false;
        boolean foundMandatoryApps = false;
        boolean foundMaxSMSecSyncGap = false;
        boolean found3rdPartyProfilesAllowed = false;
        boolean foundNonStoreAppInstalled = false;
        boolean foundWebfilteringActiveRequired = false;

        // Both list action groups are reset before the appList copy. The list that is not selected
        // ends with no actions: false flags, report health "0" and task bundle "---".
        blacklistedAppReputationActionDisallowEas = false;
        blacklistedAppReputationActionDisallowNac = false;
        blacklistedAppReputationActionReportHealth = "0";
        blacklistedAppReputationActionDisallowSME = false;
        blacklistedAppReputationActionSendAdminMail = false;
        blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

        whitelistedAppReputationActionDisallowEas = false;
        whitelistedAppReputationActionDisallowNac = false;
        whitelistedAppReputationActionReportHealth = "0";
        whitelistedAppReputationActionDisallowSME = false;
        whitelistedAppReputationActionSendAdminMail = false;
        whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

        // Both reputations are cleared, and only the one matching appListMode gets appList back.
        // The other list criterion is saved with a null reputation.
        blacklistedAppReputation = null;
        whitelistedAppReputation = null;

        // Blacklist mode copies appList and all six action settings into the blacklist fields.
        if (ComplianceCriteriaType.general_blacklisted_apps.equals(appListMode)) {
            blacklistedAppReputation = appList;
            blacklistedAppReputationActionDisallowEas = appListActionDisallowEas;
            blacklistedAppReputationActionDisallowNac = appListActionDisallowNac;
            blacklistedAppReputationActionReportHealth = appListActionReportHealth;
            blacklistedAppReputationActionDisallowSME = appListActionDisallowSME;
            blacklistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
            blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
        } else {
            // Any other appListMode, null included, takes the whitelist branch, because the
            // blacklist comparison is made on the constant.
            whitelistedAppReputation = appList;
            whitelistedAppReputationActionDisallowEas = appListActionDisallowEas;
            whitelistedAppReputationActionDisallowNac = appListActionDisallowNac;
            whitelistedAppReputationActionReportHealth = appListActionReportHealth;
            whitelistedAppReputationActionDisallowSME = appListActionDisallowSME;
            whitelistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
            // Here the task bundle target depends on appList. When appList is null, the choice
            // lands in the blacklist task bundle field and the whitelist task bundle stays "---".
            // Otherwise it goes to the whitelist field like the other five actions.
            if (whitelistedAppReputation == null)
                blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
            else
                whitelistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;

        }

        // A null collection is replaced by an empty HashSet. The loop then finds nothing, and
        // every criterion is created below.
        if (complianceCriteriaSet.getComplianceCriterias() == null) {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<>());
        }
        for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias()) {
            // Criteria of other platforms share the set and are left untouched.
            if (!OsPlatform.ios.equals(crit.getPlatform()))
                continue;

            // Each iOS criterion with a known key gets its value overwritten from the field and
            // its actions appended by the inherited helper. If two criteria share a key, both are
            // updated the same way. Unknown iOS keys are left as they are.
            if (ComplianceCriteriaType.ios_jailbreak_allowed.equals(crit.getCriteriaKey())) {
                foundJailbreakAllowed = true;
                crit.setValue(jailbreakAllowed);
                appendActionsForComplianceCritera(JAILBREAK_ALLOWED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
                foundPasscodePresent = true;
                crit.setValue(passcodePresent);
                appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
                foundManaged = true;
                // Written as BooleanParser's true form, not taken from the managed field.
                crit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.ios_max_app_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxMdmSyncGap = true;
                crit.setValue(maxAppSyncGap);
                appendActionsForComplianceCritera(MAX_APP_SYNC_GAP, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxClientSyncGap = true;
                crit.setValue(maxClientSyncGap);
                appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
                foundMinVersion = true;
                crit.setValue(minVersion);
                appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
                foundMaxVersion = true;
                crit.setValue(maxVersion);
                appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.ios_mandatory_os_update.equals(crit.getCriteriaKey())) {
                foundMandatoryOsUpdate = true;
                // "None" is stored as the "---" placeholder
                if (IosComplianceCriteriaSet.IOS_MANDATORY_OS_UPDATE_NONE.equals(mandatoryOsUpdate)) {
                    // This assignment changes the field itself, so the object keeps "---" after
                    // the save, and later reads see the placeholder.
                    mandatoryOsUpdate = DEFAULT_TRANSFER_TASKBUNDLE;
                }
                crit.setValue(mandatoryOsUpdate);
                appendActionsForComplianceCritera(MANDATORY_OS_UPDATE, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
                foundBlacklistedApps = true;
                // App-list criteria carry no plain value. The value is nulled, the actions are
                // appended, and then the reputation chosen above is attached.
                crit.setValue(null);
                appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                // Null for the list that appListMode did not select, because both reputations were
                // cleared beforehand.
                crit.setAppReputation(blacklistedAppReputation);
            } else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
                foundMandatoryApps = true;
                crit.setValue(null);
                appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                crit.setAppReputation(mandatoryAppReputation);
            } else if (ComplianceCriteriaType.general_voice_roaming_enabled.equals(crit.getCriteriaKey())) {
                foundVoiceRoamingAllowed = true;
                crit.setValue(voiceRoamingAllowed);
                appendActionsForComplianceCritera(VOICE_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_data_roaming_enabled.equals(crit.getCriteriaKey())) {
                foundDataRoamingAllowed = true;
                crit.setValue(dataRoamingAllowed);
                appendActionsForComplianceCritera(DATA_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
                foundLocateRequired = true;
                crit.setValue(locateRequired);
                appendActionsForComplianceCritera(LOCATE_REQUIRED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
                foundMinClientVersion = true;
                crit.setValue(minClientVersion);
                appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
                foundWhitelistedApps = true;
                crit.setValue(null);
                appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                crit.setAppReputation(whitelistedAppReputation);
            } else if (ComplianceCriteriaType.general_max_smsec_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxSMSecSyncGap = true;
                crit.setValue(maxSMSecSyncGap);
                appendActionsForComplianceCritera(MAX_SMSEC_SYNC_GAP, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_3rdparty_profiles_allowed.equals(crit.getCriteriaKey())) {
                found3rdPartyProfilesAllowed = true;
                crit.setValue(thirdPartyProfilesAllowed);
                appendActionsForComplianceCritera(THIRD_PARTY_PROFILES_ALLOWED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed.equals(crit.getCriteriaKey())) {
                foundNonStoreAppInstalled = true;
                crit.setValue(nonStoreAppsAllowed);
                appendActionsForComplianceCritera(NONSTORE_APP_INSTALLED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.ios_app_web_filtering_active.equals(crit.getCriteriaKey())) {
                foundWebfilteringActiveRequired = true;
                crit.setValue(webfilteringActiveRequired);
                appendActionsForComplianceCritera(WEBFILTERING_ACTIVE, crit, isContainerAvailable, isCentral);
            }
        }

        // Creation of missing criteria. Each new one gets its key, the iOS platform, the field
        // value and the actions, and is then added through addComplianceCritieria.
        if (!foundJailbreakAllowed) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_jailbreak_allowed);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(jailbreakAllowed);
            appendActionsForComplianceCritera(JAILBREAK_ALLOWED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundPasscodePresent) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_passcode_present);
            crit.setValue(passcodePresent);
            crit.setPlatform(OsPlatform.ios);
            appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundManaged) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.ios);
            // As in the loop branch, the new managed criterion gets the true form regardless of
            // the managed field.
            crit.setValue(BooleanParser.parseStringNumber(true));
            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMaxMdmSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_max_app_sync_gap);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(maxAppSyncGap);
            appendActionsForComplianceCritera(MAX_APP_SYNC_GAP, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMinVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(minVersion);
            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMaxVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(maxVersion);
            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMandatoryOsUpdate) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_mandatory_os_update);
            crit.setPlatform(OsPlatform.ios);
            // A new mandatory-update criterion takes the field exactly as it stands. The "None" to
            // "---" translation happens only in the loop branch above.
            crit.setValue(mandatoryOsUpdate);
            appendActionsForComplianceCritera(MANDATORY_OS_UPDATE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMaxClientSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(maxClientSyncGap);
            appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        // New app list criteria get a null value, their actions and their app reputation.
        if (!foundBlacklistedApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_blacklisted_apps);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(null);
            appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            crit.setAppReputation(blacklistedAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        // After this block a whitelist criterion exists. Its reputation is null unless whitelist
        // mode was selected with a non-null appList.
        if (!foundWhitelistedApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_whitelisted_apps);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(null);
            appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            crit.setAppReputation(whitelistedAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        // Mandatory apps keep their own reputation field, independent of appListMode.
        if (!foundMandatoryApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_mandatory_apps);
            crit.setValue(null);
            crit.setPlatform(OsPlatform.ios);
            appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            crit.setAppReputation(mandatoryAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundVoiceRoamingAllowed) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_voice_roaming_enabled);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(voiceRoamingAllowed);
            appendActionsForComplianceCritera(VOICE_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundDataRoamingAllowed) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_data_roaming_enabled);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(dataRoamingAllowed);
            appendActionsForComplianceCritera(DATA_ROAMING_ALLOWED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundLocateRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_app_locate_active);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(locateRequired);
            appendActionsForComplianceCritera(LOCATE_REQUIRED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMinClientVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_clientversion);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(minClientVersion);
            appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMaxSMSecSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_smsec_sync_gap);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(maxSMSecSyncGap);
            appendActionsForComplianceCritera(MAX_SMSEC_SYNC_GAP, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!found3rdPartyProfilesAllowed) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_3rdparty_profiles_allowed);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(thirdPartyProfilesAllowed);
            appendActionsForComplianceCritera(THIRD_PARTY_PROFILES_ALLOWED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundNonStoreAppInstalled) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(nonStoreAppsAllowed);
            appendActionsForComplianceCritera(NONSTORE_APP_INSTALLED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }
       // Web filtering is the last key handled. By the end of this block, an iOS criterion has
       // been found or added for each of the nineteen keys tracked by the flags.
       if (!foundWebfilteringActiveRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_app_web_filtering_active);
            crit.setPlatform(OsPlatform.ios);
            crit.setValue(webfilteringActiveRequired);
           appendActionsForComplianceCritera(WEBFILTERING_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // The bound check runs only when both versions are set, meaning non-null and not "---". A
        // single bound is never compared with anything.
        if (minVersion != null && !DEFAULT_TRANSFER_TASKBUNDLE.equals(minVersion) &&
            maxVersion != null && !DEFAULT_TRANSFER_TASKBUNDLE.equals(maxVersion)) {
            // DefaultArtifactVersion compares the numeric parts as numbers rather than as text.
            // For example, min "10.3" and max "9.3" give major versions 10 and 9, so compareTo is
            // positive and the exception is thrown. Min "9.3" with max "10.3" passes, and so do
            // equal versions, where compareTo is 0.
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);
            if (min.compareTo(max) > 0) {
                // Thrown after the set has already been rewritten. It carries OsPlatform.ios along
                // with the message.
                throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent", OsPlatform.ios);
            }
        }
    }

    /**
     * Plain accessors follow. None of them validates, converts or cross-checks its value, so bound
     * consistency is tested only when saveCriterias runs.
     */
    public String getJailbreakAllowed() {
        return jailbreakAllowed;
    }


    /**
     * After any initCriteria call for the managed key, this returns BooleanParser's true form.
     */
    public String getManaged() {
        return managed;
    }

    /**
     * A value set here does not reach the saved criterion. saveCriterias writes the true form, and
     * initCriteria resets the field to it.
     */
    public void setManaged(String managed) {
        this.managed = managed;
    }

    public boolean isManagedActionDisallowEas() {
        return managedActionDisallowEas;
    }

    public void setManagedActionDisallowEas(boolean managedActionDisallowEas) {
        this.managedActionDisallowEas = managedActionDisallowEas;
    }

    public void setJailbreakAllowed(String jailbreakAllowed) {
        this.jailbreakAllowed = jailbreakAllowed;
    }

    public boolean isJailbreakAllowedActionDisallowEas() {
        return jailbreakAllowedActionDisallowEas;
    }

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


    public void setJailbreakAllowedActionDisallowEas(boolean jailbreakAllowedActionDisallowEas) {
        this.jailbreakAllowedActionDisallowEas = jailbreakAllowedActionDisallowEas;
    }

    public String getMaxAppSyncGap() {
        return maxAppSyncGap;
    }

    /**
     * The parameter has a different name, but the value goes to maxAppSyncGap, which is saved
     * under ios_max_app_sync_gap.
     */
    public void setMaxAppSyncGap(String maxMdmSyncGap) {
        this.maxAppSyncGap = maxMdmSyncGap;
    }

    public boolean isMaxAppSyncGapActionDisallowEas() {
        return maxAppSyncGapActionDisallowEas;
    }

    public void setMaxAppSyncGapActionDisallowEas(boolean maxAppSyncGapActionDisallowEas) {
        this.maxAppSyncGapActionDisallowEas = maxAppSyncGapActionDisallowEas;
    }

    public String getMinVersion() {
        return minVersion;
    }

    /**
     * Accepts any string. A "---" or null means unset for the bound check in saveCriterias, and
     * anything else is parsed there as a version.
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

    public String getMaxClientSyncGap() {
        return maxClientSyncGap;
    }

    public void setMaxClientSyncGap(String maxClientSyncGap) {
        this.maxClientSyncGap = maxClientSyncGap;
    }

    public boolean isMaxClientSyncGapActionDisallowEas() {
        return maxClientSyncGapActionDisallowEas;
    }

    public void setMaxClientSyncGapActionDisallowEas(boolean maxClientSyncGapActionDisallowEas) {
        this.maxClientSyncGapActionDisallowEas = maxClientSyncGapActionDisallowEas;
    }

    public String getVoiceRoamingAllowed() {
        return voiceRoamingAllowed;
    }

    public void setVoiceRoamingAllowed(String voiceRoamingAllowed) {
        this.voiceRoamingAllowed = voiceRoamingAllowed;
    }

    public boolean isVoiceRoamingAllowedActionDisallowEas() {
        return voiceRoamingAllowedActionDisallowEas;
    }

    public void setVoiceRoamingAllowedActionDisallowEas(boolean voiceRoamingAllowedActionDisallowEas) {
        this.voiceRoamingAllowedActionDisallowEas = voiceRoamingAllowedActionDisallowEas;
    }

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

    public String getMinClientVersion() {
        return minClientVersion;
    }

    public void setMinClientVersion(String minClientVersion) {
        this.minClientVersion = minClientVersion;
    }

    public boolean isMinClientVersionActionDisallowEas() {
        return minClientVersionActionDisallowEas;
    }

    public void setMinClientVersionActionDisallowEas(boolean minClientVersionActionDisallowEas) {
        this.minClientVersionActionDisallowEas = minClientVersionActionDisallowEas;
    }


    public boolean isJailbreakAllowedActionSendAdminMail() {
        return jailbreakAllowedActionSendAdminMail;
    }

    public void setJailbreakAllowedActionSendAdminMail(boolean jailbreakAllowedActionSendAdminMail) {
        this.jailbreakAllowedActionSendAdminMail = jailbreakAllowedActionSendAdminMail;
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

    public boolean isMaxAppSyncGapActionSendAdminMail() {
        return maxAppSyncGapActionSendAdminMail;
    }

    public void setMaxAppSyncGapActionSendAdminMail(boolean maxAppSyncGapActionSendAdminMail) {
        this.maxAppSyncGapActionSendAdminMail = maxAppSyncGapActionSendAdminMail;
    }

    public boolean isManagedActionSendAdminMail() {
        return managedActionSendAdminMail;
    }

    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    public boolean isPasscodePresentActionSendAdminMail() {
        return passcodePresentActionSendAdminMail;
    }

    public void setPasscodePresentActionSendAdminMail(boolean passcodePresentActionSendAdminMail) {
        this.passcodePresentActionSendAdminMail = passcodePresentActionSendAdminMail;
    }

    public boolean isVoiceRoamingAllowedActionSendAdminMail() {
        return voiceRoamingAllowedActionSendAdminMail;
    }

    public void setVoiceRoamingAllowedActionSendAdminMail(boolean voiceRoamingAllowedActionSendAdminMail) {
        this.voiceRoamingAllowedActionSendAdminMail = voiceRoamingAllowedActionSendAdminMail;
    }

    public boolean isDataRoamingAllowedActionSendAdminMail() {
        return dataRoamingAllowedActionSendAdminMail;
    }

    public void setDataRoamingAllowedActionSendAdminMail(boolean dataRoamingAllowedActionSendAdminMail) {
        this.dataRoamingAllowedActionSendAdminMail = dataRoamingAllowedActionSendAdminMail;
    }

    public boolean isMinClientVersionActionSendAdminMail() {
        return minClientVersionActionSendAdminMail;
    }

    public void setMinClientVersionActionSendAdminMail(boolean minClientVersionActionSendAdminMail) {
        this.minClientVersionActionSendAdminMail = minClientVersionActionSendAdminMail;
    }

    public String getJailbreakAllowedActionTransferTaskbundle() {
        return jailbreakAllowedActionTransferTaskbundle;
    }

    public void setJailbreakAllowedActionTransferTaskbundle(String jailbreakAllowedActionTransferTaskbundle) {
        this.jailbreakAllowedActionTransferTaskbundle = jailbreakAllowedActionTransferTaskbundle;
    }

    public String getMaxClientSyncGapActionTransferTaskbundle() {
        return maxClientSyncGapActionTransferTaskbundle;
    }

    public void setMaxClientSyncGapActionTransferTaskbundle(String maxClientSyncGapActionTransferTaskbundle) {
        this.maxClientSyncGapActionTransferTaskbundle = maxClientSyncGapActionTransferTaskbundle;
    }

    public String getMaxAppSyncGapActionTransferTaskbundle() {
        return maxAppSyncGapActionTransferTaskbundle;
    }

    public void setMaxAppSyncGapActionTransferTaskbundle(String maxAppSyncGapActionTransferTaskbundle) {
        this.maxAppSyncGapActionTransferTaskbundle = maxAppSyncGapActionTransferTaskbundle;
    }

    public String getPasscodePresentActionTransferTaskbundle() {
        return passcodePresentActionTransferTaskbundle;
    }

    public void setPasscodePresentActionTransferTaskbundle(String passcodePresentActionTransferTaskbundle) {
        this.passcodePresentActionTransferTaskbundle = passcodePresentActionTransferTaskbundle;
    }

    public String getVoiceRoamingAllowedActionTransferTaskbundle() {
        return voiceRoamingAllowedActionTransferTaskbundle;
    }

    public void setVoiceRoamingAllowedActionTransferTaskbundle(String voiceRoamingAllowedActionTransferTaskbundle) {
        this.voiceRoamingAllowedActionTransferTaskbundle = voiceRoamingAllowedActionTransferTaskbundle;
    }

    public String getDataRoamingAllowedActionTransferTaskbundle() {
        return dataRoamingAllowedActionTransferTaskbundle;
    }

    public void setDataRoamingAllowedActionTransferTaskbundle(String dataRoamingAllowedActionTransferTaskbundle) {
        this.dataRoamingAllowedActionTransferTaskbundle = dataRoamingAllowedActionTransferTaskbundle;
    }

    public String getMinClientVersionActionTransferTaskbundle() {
        return minClientVersionActionTransferTaskbundle;
    }

    public void setMinClientVersionActionTransferTaskbundle(String minClientVersionActionTransferTaskbundle) {
        this.minClientVersionActionTransferTaskbundle = minClientVersionActionTransferTaskbundle;
    }

    public String getMinVersionActionTransferTaskbundle() {
        return minVersionActionTransferTaskbundle;
    }

    public void setMinVersionActionTransferTaskbundle(String minVersionActionTransferTaskbundle) {
        this.minVersionActionTransferTaskbundle = minVersionActionTransferTaskbundle;
    }

    public String getLocateRequired() {
        return locateRequired;
    }

    public void setLocateRequired(String locateRequired) {
        this.locateRequired = locateRequired;
    }

    public boolean isLocateRequiredActionDisallowEas() {
        return locateRequiredActionDisallowEas;
    }

    public void setLocateRequiredActionDisallowEas(boolean locateRequiredActionDisallowEas) {
        this.locateRequiredActionDisallowEas = locateRequiredActionDisallowEas;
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

    public boolean isJailbreakAllowedActionDisallowNac() {
        return jailbreakAllowedActionDisallowNac;
    }

    public void setJailbreakAllowedActionDisallowNac(boolean jailbreakAllowedActionDisallowNac) {
        this.jailbreakAllowedActionDisallowNac = jailbreakAllowedActionDisallowNac;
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

    public boolean isMaxAppSyncGapActionDisallowNac() {
        return maxAppSyncGapActionDisallowNac;
    }

    public void setMaxAppSyncGapActionDisallowNac(boolean maxAppSyncGapActionDisallowNac) {
        this.maxAppSyncGapActionDisallowNac = maxAppSyncGapActionDisallowNac;
    }

    public boolean isManagedActionDisallowNac() {
        return managedActionDisallowNac;
    }

    public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
        this.managedActionDisallowNac = managedActionDisallowNac;
    }

    public boolean isPasscodePresentActionDisallowNac() {
        return passcodePresentActionDisallowNac;
    }

    public void setPasscodePresentActionDisallowNac(boolean passcodePresentActionDisallowNac) {
        this.passcodePresentActionDisallowNac = passcodePresentActionDisallowNac;
    }

    public boolean isVoiceRoamingAllowedActionDisallowNac() {
        return voiceRoamingAllowedActionDisallowNac;
    }

    public void setVoiceRoamingAllowedActionDisallowNac(boolean voiceRoamingAllowedActionDisallowNac) {
        this.voiceRoamingAllowedActionDisallowNac = voiceRoamingAllowedActionDisallowNac;
    }

    public boolean isDataRoamingAllowedActionDisallowNac() {
        return dataRoamingAllowedActionDisallowNac;
    }

    public void setDataRoamingAllowedActionDisallowNac(boolean dataRoamingAllowedActionDisallowNac) {
        this.dataRoamingAllowedActionDisallowNac = dataRoamingAllowedActionDisallowNac;
    }

    public boolean isMinClientVersionActionDisallowNac() {
        return minClientVersionActionDisallowNac;
    }

    public void setMinClientVersionActionDisallowNac(boolean minClientVersionActionDisallowNac) {
        this.minClientVersionActionDisallowNac = minClientVersionActionDisallowNac;
    }

    public boolean isLocateRequiredActionDisallowNac() {
        return locateRequiredActionDisallowNac;
    }

    public void setLocateRequiredActionDisallowNac(boolean locateRequiredActionDisallowNac) {
        this.locateRequiredActionDisallowNac = locateRequiredActionDisallowNac;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    /**
     * No check against minVersion happens here. An inverted pair is rejected only when
     * saveCriterias reaches its closing check.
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

    public String getMandatoryOsUpdate() {
        return mandatoryOsUpdate;
    }

    /**
     * May take any IOS_MANDATORY_OS_UPDATE string. "None" stays as given until saveCriterias
     * translates it for an existing criterion.
     */
    public void setMandatoryOsUpdate(String mandatoryOsUpdate) {
        this.mandatoryOsUpdate = mandatoryOsUpdate;
    }

    public boolean isMandatoryOsUpdateActionDisallowEas() {
        return mandatoryOsUpdateActionDisallowEas;
    }

    public void setMandatoryOsUpdateActionDisallowEas(boolean mandatoryOsUpdateActionDisallowEas) {
        this.mandatoryOsUpdateActionDisallowEas = mandatoryOsUpdateActionDisallowEas;
    }

    public boolean isMandatoryOsUpdateActionDisallowNac() {
        return mandatoryOsUpdateActionDisallowNac;
    }

    public void setMandatoryOsUpdateActionDisallowNac(boolean mandatoryOsUpdateActionDisallowNac) {
        this.mandatoryOsUpdateActionDisallowNac = mandatoryOsUpdateActionDisallowNac;
    }

    public boolean isMandatoryOsUpdateActionDisallowSME() {
        return mandatoryOsUpdateActionDisallowSME;
    }

    public void setMandatoryOsUpdateActionDisallowSME(boolean mandatoryOsUpdateActionDisallowSME) {
        this.mandatoryOsUpdateActionDisallowSME = mandatoryOsUpdateActionDisallowSME;
    }

    public boolean isMandatoryOsUpdateActionSendAdminMail() {
        return mandatoryOsUpdateActionSendAdminMail;
    }

    public void setMandatoryOsUpdateActionSendAdminMail(boolean mandatoryOsUpdateActionSendAdminMail) {
        this.mandatoryOsUpdateActionSendAdminMail = mandatoryOsUpdateActionSendAdminMail;
    }

    public String getMandatoryOsUpdateActionTransferTaskbundle() {
        return mandatoryOsUpdateActionTransferTaskbundle;
    }

    public void setMandatoryOsUpdateActionTransferTaskbundle(String mandatoryOsUpdateActionTransferTaskbundle) {
        this.mandatoryOsUpdateActionTransferTaskbundle = mandatoryOsUpdateActionTransferTaskbundle;
    }

    public boolean isJailbreakAllowedActionDisallowSME() {
        return jailbreakAllowedActionDisallowSME;
    }

    public void setJailbreakAllowedActionDisallowSME(boolean jailbreakAllowedActionDisallowSME) {
        this.jailbreakAllowedActionDisallowSME = jailbreakAllowedActionDisallowSME;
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

    public boolean isMaxAppSyncGapActionDisallowSME() {
        return maxAppSyncGapActionDisallowSME;
    }

    public void setMaxAppSyncGapActionDisallowSME(boolean maxAppSyncGapActionDisallowSME) {
        this.maxAppSyncGapActionDisallowSME = maxAppSyncGapActionDisallowSME;
    }

    public boolean isManagedActionDisallowSME() {
        return managedActionDisallowSME;
    }

    public void setManagedActionDisallowSME(boolean managedActionDisallowSME) {
        this.managedActionDisallowSME = managedActionDisallowSME;
    }

    public boolean isPasscodePresentActionDisallowSME() {
        return passcodePresentActionDisallowSME;
    }

    public void setPasscodePresentActionDisallowSME(boolean passcodePresentActionDisallowSME) {
        this.passcodePresentActionDisallowSME = passcodePresentActionDisallowSME;
    }

    public boolean isVoiceRoamingAllowedActionDisallowSME() {
        return voiceRoamingAllowedActionDisallowSME;
    }

    public void setVoiceRoamingAllowedActionDisallowSME(boolean voiceRoamingAllowedActionDisallowSME) {
        this.voiceRoamingAllowedActionDisallowSME = voiceRoamingAllowedActionDisallowSME;
    }

    public boolean isDataRoamingAllowedActionDisallowSME() {
        return dataRoamingAllowedActionDisallowSME;
    }

    public void setDataRoamingAllowedActionDisallowSME(boolean dataRoamingAllowedActionDisallowSME) {
        this.dataRoamingAllowedActionDisallowSME = dataRoamingAllowedActionDisallowSME;
    }

    public boolean isMinClientVersionActionDisallowSME() {
        return minClientVersionActionDisallowSME;
    }

    public void setMinClientVersionActionDisallowSME(boolean minClientVersionActionDisallowSME) {
        this.minClientVersionActionDisallowSME = minClientVersionActionDisallowSME;
    }

    public boolean isLocateRequiredActionDisallowSME() {
        return locateRequiredActionDisallowSME;
    }

    public void setLocateRequiredActionDisallowSME(boolean locateRequiredActionDisallowSME) {
        this.locateRequiredActionDisallowSME = locateRequiredActionDisallowSME;
    }

    /**
     * After initCriteria this holds the loaded blacklist. After saveCriterias it holds appList in
     * blacklist mode and null otherwise.
     */
    public AppReputation getBlacklistedAppReputation() {
        return blacklistedAppReputation;
    }

    /**
     * saveCriterias replaces this with appList (blacklist mode) or with null, so a value set here
     * is not what gets saved.
     */
    public void setBlacklistedAppReputation(AppReputation blacklistedAppReputation) {
        this.blacklistedAppReputation = blacklistedAppReputation;
    }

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
     * In whitelist mode with a null appList, saveCriterias puts the appList task bundle here
     * rather than in the whitelist field.
     */
    public String getBlacklistedAppReputationActionTransferTaskbundle() {
        return blacklistedAppReputationActionTransferTaskbundle;
    }

    public void setBlacklistedAppReputationActionTransferTaskbundle(String blacklistedAppReputationActionTransferTaskbundle) {
        this.blacklistedAppReputationActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
    }

    /**
     * A non-null value here after initCriteria makes the whitelist the active app list.
     */
    public AppReputation getWhitelistedAppReputation() {
        return whitelistedAppReputation;
    }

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
     * Stays "---" after a save unless whitelist mode had a non-null appList to copy from.
     */
    public String getWhitelistedAppReputationActionTransferTaskbundle() {
        return whitelistedAppReputationActionTransferTaskbundle;
    }

    public void setWhitelistedAppReputationActionTransferTaskbundle(String whitelistedAppReputationActionTransferTaskbundle) {
        this.whitelistedAppReputationActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
    }

    /**
     * Passed unchanged between field and criterion by both conversion methods, whatever the
     * app-list mode.
     */
    public AppReputation getMandatoryAppReputation() {
        return mandatoryAppReputation;
    }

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
     * Type accessors. The conversion methods never read these fields and match on the enum
     * constants directly, so the setters only change what the getters return.
     */
    public ComplianceCriteriaType getJailbreakAllowedType() {
        return jailbreakAllowedType;
    }

    public void setJailbreakAllowedType(ComplianceCriteriaType jailbreakAllowedType) {
        this.jailbreakAllowedType = jailbreakAllowedType;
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

    public ComplianceCriteriaType getMandatoryOsUpdateType() {
        return mandatoryOsUpdateType;
    }

    public void setMandatoryOsUpdateType(ComplianceCriteriaType mandatoryOsUpdateType) {
        this.mandatoryOsUpdateType = mandatoryOsUpdateType;
    }

    public ComplianceCriteriaType getMaxClientSyncGapType() {
        return maxClientSyncGapType;
    }

    public void setMaxClientSyncGapType(ComplianceCriteriaType maxClientSyncGapType) {
        this.maxClientSyncGapType = maxClientSyncGapType;
    }

    public ComplianceCriteriaType getMaxAppSyncGapType() {
        return maxAppSyncGapType;
    }

    public void setMaxAppSyncGapType(ComplianceCriteriaType maxAppSyncGapType) {
        this.maxAppSyncGapType = maxAppSyncGapType;
    }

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

    public ComplianceCriteriaType getManagedType() {
        return managedType;
    }

    public void setManagedType(ComplianceCriteriaType managedType) {
        this.managedType = managedType;
    }

    public ComplianceCriteriaType getPasscodePresentType() {
        return passcodePresentType;
    }

    public void setPasscodePresentType(ComplianceCriteriaType passcodePresentType) {
        this.passcodePresentType = passcodePresentType;
    }

    public ComplianceCriteriaType getVoiceRoamingAllowedType() {
        return voiceRoamingAllowedType;
    }

    public void setVoiceRoamingAllowedType(ComplianceCriteriaType voiceRoamingAllowedType) {
        this.voiceRoamingAllowedType = voiceRoamingAllowedType;
    }

    public ComplianceCriteriaType getDataRoamingAllowedType() {
        return dataRoamingAllowedType;
    }

    public void setDataRoamingAllowedType(ComplianceCriteriaType dataRoamingAllowedType) {
        this.dataRoamingAllowedType = dataRoamingAllowedType;
    }

    public ComplianceCriteriaType getMinClientVersionType() {
        return minClientVersionType;
    }

    public void setMinClientVersionType(ComplianceCriteriaType minClientVersionType) {
        this.minClientVersionType = minClientVersionType;
    }

    public ComplianceCriteriaType getLocateRequiredType() {
        return locateRequiredType;
    }

    public void setLocateRequiredType(ComplianceCriteriaType locateRequiredType) {
        this.locateRequiredType = locateRequiredType;
    }

    public String getMaxSMSecSyncGap() {
        return maxSMSecSyncGap;
    }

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

    public ComplianceCriteriaType getMaxSMSecSyncGapType() {
        return maxSMSecSyncGapType;
    }

    public void setMaxSMSecSyncGapType(ComplianceCriteriaType maxSMSecSyncGapType) {
        this.maxSMSecSyncGapType = maxSMSecSyncGapType;
    }

    /**
     * Static, and returns the key string "maxSMSecSyncGap", not the gap value of any instance;
     * getMaxSMSecSyncGap gives the value.
     */
    public static String getMaxSmsecSyncGap() {
        return MAX_SMSEC_SYNC_GAP;
    }

    /**
     * Report-health choices are strings. Only the two list groups get a default ("0"), and only
     * during saveCriterias.
     */
    public String getJailbreakAllowedActionReportHealth() {
        return jailbreakAllowedActionReportHealth;
    }

    public void setJailbreakAllowedActionReportHealth(String jailbreakAllowedActionReportHealth) {
        this.jailbreakAllowedActionReportHealth = jailbreakAllowedActionReportHealth;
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

    public String getMandatoryOsUpdateActionReportHealth() {
        return mandatoryOsUpdateActionReportHealth;
    }

    public void setMandatoryOsUpdateActionReportHealth(String mandatoryOsUpdateActionReportHealth) {
        this.mandatoryOsUpdateActionReportHealth = mandatoryOsUpdateActionReportHealth;
    }

    public String getMaxClientSyncGapActionReportHealth() {
        return maxClientSyncGapActionReportHealth;
    }

    public void setMaxClientSyncGapActionReportHealth(String maxClientSyncGapActionReportHealth) {
        this.maxClientSyncGapActionReportHealth = maxClientSyncGapActionReportHealth;
    }

    public String getMaxAppSyncGapActionReportHealth() {
        return maxAppSyncGapActionReportHealth;
    }

    public void setMaxAppSyncGapActionReportHealth(String maxAppSyncGapActionReportHealth) {
        this.maxAppSyncGapActionReportHealth = maxAppSyncGapActionReportHealth;
    }

    /**
     * Reset to "0" by saveCriterias unless blacklist mode copies appListActionReportHealth here.
     */
    public String getBlacklistedAppReputationActionReportHealth() {
        return blacklistedAppReputationActionReportHealth;
    }

    public void setBlacklistedAppReputationActionReportHealth(String blacklistedAppReputationActionReportHealth) {
        this.blacklistedAppReputationActionReportHealth = blacklistedAppReputationActionReportHealth;
    }

    /**
     * Reset to "0" by saveCriterias unless whitelist mode copies appListActionReportHealth here.
     */
    public String getWhitelistedAppReputationActionReportHealth() {
        return whitelistedAppReputationActionReportHealth;
    }

    public void setWhitelistedAppReputationActionReportHealth(String whitelistedAppReputationActionReportHealth) {
        this.whitelistedAppReputationActionReportHealth = whitelistedAppReputationActionReportHealth;
    }

    public String getMandatoryAppReputationActionReportHealth() {
        return mandatoryAppReputationActionReportHealth;
    }

    public void setMandatoryAppReputationActionReportHealth(String mandatoryAppReputationActionReportHealth) {
        this.mandatoryAppReputationActionReportHealth = mandatoryAppReputationActionReportHealth;
    }

    public String getManagedActionReportHealth() {
        return managedActionReportHealth;
    }

    public void setManagedActionReportHealth(String managedActionReportHealth) {
        this.managedActionReportHealth = managedActionReportHealth;
    }

    public String getPasscodePresentActionReportHealth() {
        return passcodePresentActionReportHealth;
    }

    public void setPasscodePresentActionReportHealth(String passcodePresentActionReportHealth) {
        this.passcodePresentActionReportHealth = passcodePresentActionReportHealth;
    }

    public String getVoiceRoamingAllowedActionReportHealth() {
        return voiceRoamingAllowedActionReportHealth;
    }

    public void setVoiceRoamingAllowedActionReportHealth(String voiceRoamingAllowedActionReportHealth) {
        this.voiceRoamingAllowedActionReportHealth = voiceRoamingAllowedActionReportHealth;
    }

    public String getDataRoamingAllowedActionReportHealth() {
        return dataRoamingAllowedActionReportHealth;
    }

    public void setDataRoamingAllowedActionReportHealth(String dataRoamingAllowedActionReportHealth) {
        this.dataRoamingAllowedActionReportHealth = dataRoamingAllowedActionReportHealth;
    }

    public String getMinClientVersionActionReportHealth() {
        return minClientVersionActionReportHealth;
    }

    public void setMinClientVersionActionReportHealth(String minClientVersionActionReportHealth) {
        this.minClientVersionActionReportHealth = minClientVersionActionReportHealth;
    }

    public String getLocateRequiredActionReportHealth() {
        return locateRequiredActionReportHealth;
    }

    public void setLocateRequiredActionReportHealth(String locateRequiredActionReportHealth) {
        this.locateRequiredActionReportHealth = locateRequiredActionReportHealth;
    }

    public String getMaxSMSecSyncGapActionReportHealth() {
        return maxSMSecSyncGapActionReportHealth;
    }

    public void setMaxSMSecSyncGapActionReportHealth(String maxSMSecSyncGapActionReportHealth) {
        this.maxSMSecSyncGapActionReportHealth = maxSMSecSyncGapActionReportHealth;
    }

    /**
     * Third-party profile value, copied verbatim to the general_3rdparty_profiles_allowed
     * criterion on save.
     */
    public String getThirdPartyProfilesAllowed() {
        return thirdPartyProfilesAllowed;
    }

    public void setThirdPartyProfilesAllowed(String thirdPartyProfilesAllowed) {
        this.thirdPartyProfilesAllowed = thirdPartyProfilesAllowed;
    }

    public boolean isThirdPartyProfilesAllowedActionDisallowEas() {
        return thirdPartyProfilesAllowedActionDisallowEas;
    }

    public void setThirdPartyProfilesAllowedActionDisallowEas(boolean thirdPartyProfilesAllowedActionDisallowEas) {
        this.thirdPartyProfilesAllowedActionDisallowEas = thirdPartyProfilesAllowedActionDisallowEas;
    }

    public boolean isThirdPartyProfilesAllowedActionDisallowNac() {
        return thirdPartyProfilesAllowedActionDisallowNac;
    }

    public void setThirdPartyProfilesAllowedActionDisallowNac(boolean thirdPartyProfilesAllowedActionDisallowNac) {
        this.thirdPartyProfilesAllowedActionDisallowNac = thirdPartyProfilesAllowedActionDisallowNac;
    }

    public String getThirdPartyProfilesAllowedActionReportHealth() {
        return thirdPartyProfilesAllowedActionReportHealth;
    }

    public void setThirdPartyProfilesAllowedActionReportHealth(String thirdPartyProfilesAllowedActionReportHealth) {
        this.thirdPartyProfilesAllowedActionReportHealth = thirdPartyProfilesAllowedActionReportHealth;
    }

    public boolean isThirdPartyProfilesAllowedActionDisallowSME() {
        return thirdPartyProfilesAllowedActionDisallowSME;
    }

    public void setThirdPartyProfilesAllowedActionDisallowSME(boolean thirdPartyProfilesAllowedActionDisallowSME) {
        this.thirdPartyProfilesAllowedActionDisallowSME = thirdPartyProfilesAllowedActionDisallowSME;
    }

    public boolean isThirdPartyProfilesAllowedActionSendAdminMail() {
        return thirdPartyProfilesAllowedActionSendAdminMail;
    }

    public void setThirdPartyProfilesAllowedActionSendAdminMail(boolean thirdPartyProfilesAllowedActionSendAdminMail) {
        this.thirdPartyProfilesAllowedActionSendAdminMail = thirdPartyProfilesAllowedActionSendAdminMail;
    }

    public String getThirdPartyProfilesAllowedActionTransferTaskbundle() {
        return thirdPartyProfilesAllowedActionTransferTaskbundle;
    }

    public void setThirdPartyProfilesAllowedActionTransferTaskbundle(String thirdPartyProfilesAllowedActionTransferTaskbundle) {
        this.thirdPartyProfilesAllowedActionTransferTaskbundle = thirdPartyProfilesAllowedActionTransferTaskbundle;
    }

    public ComplianceCriteriaType getThirdPartyProfilesAllowedType() {
        return thirdPartyProfilesAllowedType;
    }

    public void setThirdPartyProfilesAllowedType(ComplianceCriteriaType thirdPartyProfilesAllowedType) {
        this.thirdPartyProfilesAllowedType = thirdPartyProfilesAllowedType;
    }

    /**
     * Value for the ios_unmanaged_nonstore_app_installed criterion. The accessor names follow the
     * field, not the enum key.
     */
    public String getNonStoreAppsAllowed() {
        return nonStoreAppsAllowed;
    }

    public void setNonStoreAppsAllowed(String nonStoreAppsAllowed) {
        this.nonStoreAppsAllowed = nonStoreAppsAllowed;
    }

    public boolean isNonStoreAppsAllowedActionDisallowEas() {
        return nonStoreAppsAllowedActionDisallowEas;
    }

    public void setNonStoreAppsAllowedActionDisallowEas(boolean nonStoreAppsAllowedActionDisallowEas) {
        this.nonStoreAppsAllowedActionDisallowEas = nonStoreAppsAllowedActionDisallowEas;
    }

    public boolean isNonStoreAppsAllowedActionDisallowNac() {
        return nonStoreAppsAllowedActionDisallowNac;
    }

    public void setNonStoreAppsAllowedActionDisallowNac(boolean nonStoreAppsAllowedActionDisallowNac) {
        this.nonStoreAppsAllowedActionDisallowNac = nonStoreAppsAllowedActionDisallowNac;
    }

    public String getNonStoreAppsAllowedActionReportHealth() {
        return nonStoreAppsAllowedActionReportHealth;
    }

    public void setNonStoreAppsAllowedActionReportHealth(String nonStoreAppsAllowedActionReportHealth) {
        this.nonStoreAppsAllowedActionReportHealth = nonStoreAppsAllowedActionReportHealth;
    }

    public boolean isNonStoreAppsAllowedActionDisallowSME() {
        return nonStoreAppsAllowedActionDisallowSME;
    }

    public void setNonStoreAppsAllowedActionDisallowSME(boolean nonStoreAppsAllowedActionDisallowSME) {
        this.nonStoreAppsAllowedActionDisallowSME = nonStoreAppsAllowedActionDisallowSME;
    }

    public boolean isNonStoreAppsAllowedActionSendAdminMail() {
        return nonStoreAppsAllowedActionSendAdminMail;
    }

    public void setNonStoreAppsAllowedActionSendAdminMail(boolean nonStoreAppsAllowedActionSendAdminMail) {
        this.nonStoreAppsAllowedActionSendAdminMail = nonStoreAppsAllowedActionSendAdminMail;
    }

    public String getNonStoreAppsAllowedActionTransferTaskbundle() {
        return nonStoreAppsAllowedActionTransferTaskbundle;
    }

    public void setNonStoreAppsAllowedActionTransferTaskbundle(String nonStoreAppsAllowedActionTransferTaskbundle) {
        this.nonStoreAppsAllowedActionTransferTaskbundle = nonStoreAppsAllowedActionTransferTaskbundle;
    }

    public ComplianceCriteriaType getNonStoreAppsAllowedType() {
        return nonStoreAppsAllowedType;
    }

    public void setNonStoreAppsAllowedType(ComplianceCriteriaType nonStoreAppsAllowedType) {
        this.nonStoreAppsAllowedType = nonStoreAppsAllowedType;
    }

    /**
     * Value for ios_app_web_filtering_active, with BooleanParser's false form by default.
     */
    public String getWebfilteringActiveRequired() {
        return webfilteringActiveRequired;
    }

    public void setWebfilteringActiveRequired(String webfilteringActiveRequired) {
        this.webfilteringActiveRequired = webfilteringActiveRequired;
    }

    public boolean isWebfilteringActiveRequiredActionDisallowEas() {
        return webfilteringActiveRequiredActionDisallowEas;
    }

    public void setWebfilteringActiveRequiredActionDisallowEas(boolean webfilteringActiveRequiredActionDisallowEas) {
        this.webfilteringActiveRequiredActionDisallowEas = webfilteringActiveRequiredActionDisallowEas;
    }

    public boolean isWebfilteringActiveRequiredActionDisallowNac() {
        return webfilteringActiveRequiredActionDisallowNac;
    }

    public void setWebfilteringActiveRequiredActionDisallowNac(boolean webfilteringActiveRequiredActionDisallowNac) {
        this.webfilteringActiveRequiredActionDisallowNac = webfilteringActiveRequiredActionDisallowNac;
    }

    public String getWebfilteringActiveRequiredActionReportHealth() {
        return webfilteringActiveRequiredActionReportHealth;
    }

    public void setWebfilteringActiveRequiredActionReportHealth(String webfilteringActiveRequiredActionReportHealth) {
        this.webfilteringActiveRequiredActionReportHealth = webfilteringActiveRequiredActionReportHealth;
    }

    public boolean isWebfilteringActiveRequiredActionDisallowSME() {
        return webfilteringActiveRequiredActionDisallowSME;
    }

    public void setWebfilteringActiveRequiredActionDisallowSME(boolean webfilteringActiveRequiredActionDisallowSME) {
        this.webfilteringActiveRequiredActionDisallowSME = webfilteringActiveRequiredActionDisallowSME;
    }

    public boolean isWebfilteringActiveRequiredActionSendAdminMail() {
        return webfilteringActiveRequiredActionSendAdminMail;
    }

    public void setWebfilteringActiveRequiredActionSendAdminMail(boolean webfilteringActiveRequiredActionSendAdminMail) {
        this.webfilteringActiveRequiredActionSendAdminMail = webfilteringActiveRequiredActionSendAdminMail;
    }

    public String getWebfilteringActiveRequiredActionTransferTaskbundle() {
        return webfilteringActiveRequiredActionTransferTaskbundle;
    }

    public void setWebfilteringActiveRequiredActionTransferTaskbundle(String webfilteringActiveRequiredActionTransferTaskbundle) {
        this.webfilteringActiveRequiredActionTransferTaskbundle = webfilteringActiveRequiredActionTransferTaskbundle;
    }

    /**
     * As with the other type fields, changing this does not change the key saveCriterias writes
     * for a new web filtering criterion; that method uses ios_app_web_filtering_active directly.
     */
    public ComplianceCriteriaType getWebfilteringActiveRequiredType() {
        return webfilteringActiveRequiredType;
    }

    public void setWebfilteringActiveRequiredType(ComplianceCriteriaType webfilteringActiveRequiredType) {
        this.webfilteringActiveRequiredType = webfilteringActiveRequiredType;
    }
}

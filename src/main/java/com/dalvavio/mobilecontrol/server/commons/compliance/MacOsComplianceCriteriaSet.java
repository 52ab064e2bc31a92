/*
 * Holds the macOS compliance settings of a policy as flat fields and converts them to and from
 * ComplianceCriteria entries. initCriteria is called once per loaded criterion. It copies the
 * criterion's value or app reputation into the matching field, passes the violation actions to the
 * inherited checkActionsForComplianceCriteria, and then re-derives the inherited app-list fields
 * from the whitelist or the blacklist. saveCriterias works the other way: it splits the app list
 * back into whitelist or blacklist fields, overwrites every macOS criterion in the target set,
 * creates any of the eleven criteria that are absent, and finally rejects a minimum OS version
 * above the maximum. Each criterion owns a group of fields sharing one prefix: the setting, a
 * ComplianceCriteriaType, and DisallowNac, ReportHealth and SendAdminMail actions. Every group
 * except managed also has a TransferTaskbundle action.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class MacOsComplianceCriteriaSet extends PlatformComplianceCriteriaSet {
    /**
     * Group names handed to the inherited action helpers together with each criterion. Each string
     * equals the prefix of one field group below; for example, WHITELISTED_APP_REPUTATION matches
     * whitelistedAppReputationActionDisallowNac. Rename a constant and its fields together so they
     * keep matching.
     */
    private static final String WHITELISTED_APP_REPUTATION = "whitelistedAppReputation";
    private static final String ENCRYPTION_ACTIVE = "encryptionActive";
    /**
     * The value keeps the capital W of the fireWallActive field group, not the spelling of the
     * constant's own name.
     */
    private static final String FIREWALL_ACTIVE = "fireWallActive";
    private static final String SYSTEM_INTEGRITY_PROTECTION_ACTIVE = "systemIntegrityProtectionActive";
    /**
     * The constant's name is plural, but its value is "securityUpdateActive", the prefix of the
     * securityUpdateActive field group below.
     */
    private static final String SECURITY_UPDATES_ACTIVE = "securityUpdateActive";
    private static final String MANDATORY_APP_REPUTATION = "mandatoryAppReputation";
    private static final String BLACKLISTED_APP_REPUTATION = "blacklistedAppReputation";
    /**
     * Passed with the sync-gap criterion both when loading in initCriteria and when writing in
     * saveCriterias.
     */
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";

    private static final String MAX_VERSION = "maxVersion";

    private static final String MIN_VERSION = "minVersion";

    /**
     * MANAGED names the one group that has no TransferTaskbundle field; its setting is always the
     * true string, whatever is stored.
     */
    private static final String MANAGED = "managed";

    /**
     * Default value of a transfer task bundle name.
     */
    static final String DEFAULT_TRANSFER_TASKBUNDLE = "---";

    /**
     * The string "---" (DEFAULT_TRANSFER_TASKBUNDLE) doubles here as the marker for an unset lower
     * bound. saveCriterias compares the two version bounds only when neither of them holds it.
     */
    private String minVersion;
    /**
     * The action fields of each group start as false or null, except the task bundle fields, which
     * start at "---".
     */
    private boolean minVersionActionDisallowNac;
    private String minVersionActionReportHealth;
    private boolean minVersionActionSendAdminMail;
    /**
     * "---" is also the value saveCriterias restores for the blacklist and whitelist task bundles
     * before refilling one of them from the app list.
     */
    private String minVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    /**
     * Each Type field defaults to the enum constant of its own criterion key; initCriteria and
     * saveCriterias match keys against the constants directly.
     */
    private ComplianceCriteriaType minVersionType = ComplianceCriteriaType.general_min_osversion;

    /**
     * Upper OS version bound, with the same "---" marker as minVersion, so a single bound never
     * triggers the consistency check.
     */
    private String maxVersion;
    private boolean maxVersionActionDisallowNac;
    private String maxVersionActionReportHealth;
    private boolean maxVersionActionSendAdminMail;
    private String maxVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType maxVersionType = ComplianceCriteriaType.general_max_osversion;

    /**
     * Kept as text and never parsed in this class; it is copied verbatim to and from the criterion
     * value, with "-1" as the constructor default.
     */
    private String maxClientSyncGap;
    private boolean maxClientSyncGapActionDisallowNac;
    private String maxClientSyncGapActionReportHealth;
    private boolean maxClientSyncGapActionSendAdminMail;
    private String maxClientSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType maxClientSyncGapType = ComplianceCriteriaType.general_max_client_sync_gap;

    /**
     * Reputation for blocked apps. saveCriterias nulls it and the whitelist field, then refills at
     * most one of them from the inherited appList.
     */
    private AppReputation blacklistedAppReputation;
    private boolean blacklistedAppReputationActionDisallowNac;
    private String blacklistedAppReputationActionReportHealth;
    private boolean blacklistedAppReputationActionSendAdminMail;
    private String blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType blacklistedAppReputationType = ComplianceCriteriaType.general_blacklisted_apps;

    /**
     * When non-null, initCriteria picks this over the blacklist as the inherited appList and sets
     * appListMode to general_whitelisted_apps.
     */
    private AppReputation whitelistedAppReputation;
    private boolean whitelistedAppReputationActionDisallowNac;
    private String whitelistedAppReputationActionReportHealth;
    private boolean whitelistedAppReputationActionSendAdminMail;
    private String whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType whitelistedAppReputationType = ComplianceCriteriaType.general_whitelisted_apps;

    /**
     * Stands outside the app-list mechanism: loaded directly from its criterion and written back
     * unchanged by saveCriterias.
     */
    private AppReputation mandatoryAppReputation;
    private boolean mandatoryAppReputationActionDisallowNac;
    private String mandatoryAppReputationActionReportHealth;
    private boolean mandatoryAppReputationActionSendAdminMail;
    private String mandatoryAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType mandatoryAppReputationType = ComplianceCriteriaType.general_mandatory_apps;

    /**
     * Always the BooleanParser string for true, set by the constructor and by initCriteria;
     * saveCriterias writes that same string without reading this field.
     */
    private String managed;
    private boolean managedActionDisallowNac;
    private String managedActionReportHealth;
    private boolean managedActionSendAdminMail;
    /**
     * This group ends with its type field, without a task bundle.
     */
    private ComplianceCriteriaType managedType = ComplianceCriteriaType.general_managed;

    /**
     * The four macOS-specific toggles are strings in the BooleanParser form. They default to false
     * in the constructor and are copied verbatim between field and criterion value.
     */
    private String encryptionActive;
    private boolean encryptionActiveActionDisallowNac;
    private String encryptionActiveActionReportHealth;
    private boolean encryptionActiveActionSendAdminMail;
    private String encryptionActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType encryptionActiveType = ComplianceCriteriaType.macos_encryption_active;

    private String fireWallActive;
    private boolean fireWallActiveActionDisallowNac;
    private String fireWallActiveActionReportHealth;
    private boolean fireWallActiveActionSendAdminMail;
    private String fireWallActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType fireWallActiveType = ComplianceCriteriaType.macos_firewall_enabled;

    /**
     * The field name is long, so the type field below is wrapped onto a second line, but it
     * follows the same group pattern.
     */
    private String systemIntegrityProtectionActive;
    private boolean systemIntegrityProtectionActiveActionDisallowNac;
    private String systemIntegrityProtectionActiveActionReportHealth;
    private boolean systemIntegrityProtectionActiveActionSendAdminMail;
    private String systemIntegrityProtectionActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType systemIntegrityProtectionActiveType =
            ComplianceCriteriaType.macos_sys_integrity_protection_enabled;

    /**
     * Its prefix is securityUpdateActive, matching the SECURITY_UPDATES_ACTIVE constant's value.
     */
    private String securityUpdateActive;
    private boolean securityUpdateActiveActionDisallowNac;
    private String securityUpdateActiveActionReportHealth;
    private boolean securityUpdateActiveActionSendAdminMail;
    private String securityUpdateActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType securityUpdateActiveType = ComplianceCriteriaType.macos_security_updates_enabled;

    /**
     * Sets the values saveCriterias writes when no criterion has overridden them: managed true,
     * the four macOS toggles false, both version bounds "---", the sync gap "-1", and no app
     * reputations.
     */
    public MacOsComplianceCriteriaSet() {
        // init default values
        managed = BooleanParser.parseStringNumber(true);
        // Using the "---" marker for both bounds means a fresh instance passes the min/max check
        // in saveCriterias without parsing any version.
        minVersion = DEFAULT_TRANSFER_TASKBUNDLE;
        maxVersion = DEFAULT_TRANSFER_TASKBUNDLE;
        // Plain text rather than a number, so saveCriterias writes "-1" as the sync-gap value when
        // nothing else was loaded or set.
        maxClientSyncGap = "-1";
        // parseStringNumber turns the boolean into the string form that every toggle field and
        // criterion value uses.
        encryptionActive = BooleanParser.parseStringNumber(false);
        fireWallActive = BooleanParser.parseStringNumber(false);
        systemIntegrityProtectionActive = BooleanParser.parseStringNumber(false);
        securityUpdateActive = BooleanParser.parseStringNumber(false);

        // The inherited appList and all three reputations start empty, so a save before any load
        // or setter writes null reputations on the three app-list criteria.
        appList = null;
        blacklistedAppReputation = null;
        whitelistedAppReputation = null;
        mandatoryAppReputation = null;
    }

    /**
     * Initialize compliance criteria for mac os device.
     */
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException {
        // Dispatches on the criterion key alone; the platform is not checked here. A key matching
        // none of the branches changes no field, but it still reaches the app-list selection at
        // the end.
        if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
            // The criterion's stored value is not read; managed becomes the true string whatever
            // was saved.
            managed = BooleanParser.parseStringNumber(true);
            // Each recognised key hands its violation actions, its group name and isCentral to the
            // inherited helper. Exceptions from that helper, such as ReflectiveOperationException,
            // leave the method before the app-list selection runs.
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
            // The raw value is stored unparsed; a stored "---" keeps this bound inactive for the
            // check in saveCriterias.
            minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
            // The upper bound is stored as given, with no comparison against minVersion at load
            // time.
            maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
            // Copied as text; "-1" and any other string pass through unchanged.
            maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
            // For the three app-list keys, the actions are checked before the reputation is
            // stored, and the criterion's value is not read.
            checkActionsForComplianceCriteria(BLACKLISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            // A criterion with a null reputation clears a blacklist loaded earlier, and that
            // changes the app-list selection below.
            blacklistedAppReputation = crit.getAppReputation();
        } else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
            checkActionsForComplianceCriteria(MANDATORY_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            // Mandatory apps are stored here only and do not feed the app-list fields.
            mandatoryAppReputation = crit.getAppReputation();
        } else if (ComplianceCriteriaType.macos_encryption_active.equals(crit.getCriteriaKey())) {
            // Encryption, firewall, integrity-protection and update toggles each store the raw
            // value and then check actions, in that order.
            encryptionActive = crit.getValue();
            checkActionsForComplianceCriteria(ENCRYPTION_ACTIVE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.macos_firewall_enabled.equals(crit.getCriteriaKey())) {
            fireWallActive = crit.getValue();
            checkActionsForComplianceCriteria(FIREWALL_ACTIVE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.macos_sys_integrity_protection_enabled.equals(crit.getCriteriaKey())) {
            // Integrity protection follows the same pattern as the other toggles; only its long
            // names wrap the helper call.
            systemIntegrityProtectionActive = crit.getValue();
            checkActionsForComplianceCriteria(SYSTEM_INTEGRITY_PROTECTION_ACTIVE, crit.getComplianceViolationActions(),
                    isCentral);
        } else if (ComplianceCriteriaType.macos_security_updates_enabled.equals(crit.getCriteriaKey())) {
            // Stored under the securityUpdateActive group, matching the SECURITY_UPDATES_ACTIVE
            // value.
            securityUpdateActive = crit.getValue();
            checkActionsForComplianceCriteria(SECURITY_UPDATES_ACTIVE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
            // The whitelist branch comes last in the chain, but it still runs before the selection
            // below, so a whitelist loaded by this call takes effect at once.
            checkActionsForComplianceCriteria(WHITELISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            // Storing a non-null whitelist here makes the following selection switch the app list
            // to it.
            whitelistedAppReputation = crit.getAppReputation();
        }

        // Runs after every call, so the app list reflects whatever reputations have been loaded so
        // far. A non-null whitelist wins. For example, loading a blacklist and then a whitelist
        // switches appListMode to general_whitelisted_apps, while loading only a blacklist leaves
        // general_blacklisted_apps.
        if (whitelistedAppReputation != null) {
            appListMode = ComplianceCriteriaType.general_whitelisted_apps;
            // The reputation and its DisallowNac, SendAdminMail and TransferTaskbundle actions are
            // copied to the inherited appList fields; a later call overwrites them.
            appList = whitelistedAppReputation;
            appListActionDisallowNac = whitelistedAppReputationActionDisallowNac;
            appListActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
            appListActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
        } else {
            // With no whitelist, the blacklist becomes the app list even if it is null too.
            // appListMode is then general_blacklisted_apps with a null appList.
            appListMode = ComplianceCriteriaType.general_blacklisted_apps;
            // The blacklist action fields copied here are the ones the action helper filled for
            // the blacklist criterion, if one was loaded.
            appList = blacklistedAppReputation;
            appListActionDisallowNac = blacklistedAppReputationActionDisallowNac;
            appListActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
            appListActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
        }
    }

    /**
     * Writes this object's state into complianceCriteriaSet in four stages. First the inherited
     * app list is split back into whitelist or blacklist fields. Then each macOS criterion already
     * present is overwritten, and absent ones are created. Last the two version bounds are
     * compared. isContainerAvailable and isCentral are passed to appendActionsForComplianceCritera
     * for every criterion.
     */
    @Override
    public void saveCriterias(final ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable,
                              Boolean isSmSecAvailable,
                              boolean isCentral)
            throws ReflectiveOperationException,
            InconsistentComplianceSettingException {
        // One flag per criterion key records whether the loop met a macOS entry with that key;
        // each flag still false afterwards leads to a newly created entry.
        boolean foundManaged = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundEncryptionRequired = false;
        boolean foundFirewallRequired = false;
        boolean foundIntegrityProtectionRequired = false;
        boolean foundSecurityUpdatesRequired = false;
        boolean foundBlacklistedApps = false;
        boolean foundWhitelistedApps = false;
        boolean foundMandatoryApps = false;

        // Resetting the send-mail and task-bundle actions of both lists first means the list not
        // refilled below holds false and "---" rather than values from an earlier save.
        blacklistedAppReputationActionSendAdminMail = false;
        blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
        whitelistedAppReputationActionSendAdminMail = false;
        whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

        // reset blackListed and whiteListed app reputation settings
        blacklistedAppReputation = null;
        whitelistedAppReputation = null;

        // appListMode decides where the app list goes. general_blacklisted_apps fills the
        // blacklist fields; any other value, null included, fills the whitelist fields.
        if (ComplianceCriteriaType.general_blacklisted_apps.equals(appListMode)) {
            blacklistedAppReputation = appList;
            // On this path whitelistedAppReputation stays null from the reset above, so the
            // whitelist criterion is saved with no reputation.
            blacklistedAppReputationActionDisallowNac = appListActionDisallowNac;
            blacklistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
            blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
        } else {
            // The whitelist reputation may be null here when no app list was loaded or set, and
            // that changes where the task bundle is stored below.
            whitelistedAppReputation = appList;
            whitelistedAppReputationActionDisallowNac = appListActionDisallowNac;
            whitelistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
            // When the whitelist path carries no reputation, the app-list task bundle is stored on
            // the blacklist field and the whitelist task bundle stays "---".
            if (whitelistedAppReputation == null) {
                blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
            } else {
                whitelistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
            }
        }

        // A null collection is replaced by an empty HashSet. The loop then runs zero times, and
        // all eleven criteria are created by the blocks that follow.
        if (complianceCriteriaSet.getComplianceCriterias() == null) {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<>());
        }

        // Each macOS entry with a matching key gets this object's value and actions. If the set
        // holds two entries with the same key, both are updated, and entries with other keys are
        // left as they are.
        for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias()) {
            // Entries for other platforms are skipped, so one set can hold criteria for several
            // platforms while only the macOS ones change.
            if (!OsPlatform.macos.equals(crit.getPlatform())) {
                continue;
            }
            // The branches test the same keys as initCriteria, but in a different order; the order
            // does not matter because each entry matches one key at most.
            if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
                foundManaged = true;
                // Managed is always written as the true string, regardless of the managed field or
                // a setter call.
                crit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxClientSyncGap = true;
                // The sync gap is written as stored, "-1" when nothing was loaded or set.
                crit.setValue(maxClientSyncGap);
                appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
                foundMinVersion = true;
                // "---" is written back as is, so a later initCriteria restores the unset marker.
                crit.setValue(minVersion);
                appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
                foundMaxVersion = true;
                // The upper bound is written before the consistency check runs, so an inconsistent
                // pair is already in the set when the exception is thrown.
                crit.setValue(maxVersion);
                appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_blacklisted_apps.equals(crit.getCriteriaKey())) {
                foundBlacklistedApps = true;
                // App-list criteria carry no value, so any stored value is cleared; the reputation
                // is set after the actions are appended.
                crit.setValue(null);
                appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                // On the whitelist path blacklistedAppReputation was nulled above, so an existing
                // blacklist entry loses its reputation.
                crit.setAppReputation(blacklistedAppReputation);
            } else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
                foundMandatoryApps = true;
                crit.setValue(null);
                appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                // Writes the mandatory reputation as held, independent of appListMode.
                crit.setAppReputation(mandatoryAppReputation);
            } else if (ComplianceCriteriaType.macos_encryption_active.equals(crit.getCriteriaKey())) {
                foundEncryptionRequired = true;
                // The four toggles are written verbatim from their fields, for example the
                // BooleanParser false string from the constructor.
                crit.setValue(encryptionActive);
                appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.macos_firewall_enabled.equals(crit.getCriteriaKey())) {
                foundFirewallRequired = true;
                // Firewall uses the FIREWALL_ACTIVE name, spelled like its fireWallActive fields.
                crit.setValue(fireWallActive);
                appendActionsForComplianceCritera(FIREWALL_ACTIVE, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.macos_sys_integrity_protection_enabled.equals(crit.getCriteriaKey())) {
                foundIntegrityProtectionRequired = true;
                // Integrity protection is written from its own field, with the action call wrapped
                // only for length.
                crit.setValue(systemIntegrityProtectionActive);
                appendActionsForComplianceCritera(SYSTEM_INTEGRITY_PROTECTION_ACTIVE, crit, isContainerAvailable,
                        isCentral);
            } else if (ComplianceCriteriaType.macos_security_updates_enabled.equals(crit.getCriteriaKey())) {
                foundSecurityUpdatesRequired = true;
                // Uses the securityUpdateActive group through SECURITY_UPDATES_ACTIVE.
                crit.setValue(securityUpdateActive);
                appendActionsForComplianceCritera(SECURITY_UPDATES_ACTIVE, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_whitelisted_apps.equals(crit.getCriteriaKey())) {
                foundWhitelistedApps = true;
                crit.setValue(null);
                appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
                // On the blacklist path whitelistedAppReputation is null here, so an existing
                // whitelist entry is saved without a reputation.
                crit.setAppReputation(whitelistedAppReputation);
            }
        }

        // Each creation block mirrors its loop branch: key, the macos platform, value, actions,
        // then the entry is added to the set.
        if (!foundManaged) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.macos);
            // A created managed entry also gets the true string, as in the loop.
            crit.setValue(BooleanParser.parseStringNumber(true));
            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            // Adding happens only after the loop has finished; adding to a HashSet while iterating
            // it would make the for-each fail with ConcurrentModificationException.
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.macos);
            // A new lower-bound entry carries "---" unless a version was loaded or set, which
            // keeps the final check inactive.
            crit.setValue(minVersion);
            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.macos);
            // A new upper-bound entry carries maxVersion, likewise "---" by default.
            crit.setValue(maxVersion);
            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxClientSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.macos);
            // A new sync-gap entry carries the stored text, "-1" by default.
            crit.setValue(maxClientSyncGap);
            appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // A newly created blacklist entry receives blacklistedAppReputation, as an existing one does.
        if (!foundBlacklistedApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_blacklisted_apps);
            crit.setPlatform(OsPlatform.macos);
            crit.setValue(null);
            appendActionsForComplianceCritera(BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            crit.setAppReputation(blacklistedAppReputation);
            // Added with a null reputation when the whitelist path was taken above.
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // A newly created whitelist entry likewise receives whitelistedAppReputation.
        if (!foundWhitelistedApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_whitelisted_apps);
            crit.setPlatform(OsPlatform.macos);
            crit.setValue(null);
            appendActionsForComplianceCritera(WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            // Added with a null reputation when the blacklist path was taken above.
            crit.setAppReputation(whitelistedAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // A newly created mandatory-apps entry also receives mandatoryAppReputation.
        if (!foundMandatoryApps) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_mandatory_apps);
            crit.setValue(null);
            crit.setPlatform(OsPlatform.macos);
            appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            // Set after the actions are appended, the same order as the existing-entry branch.
            crit.setAppReputation(mandatoryAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundEncryptionRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.macos_encryption_active);
            crit.setPlatform(OsPlatform.macos);
            // New toggle entries carry the field value, the BooleanParser false string unless
            // loaded or set.
            crit.setValue(encryptionActive);
            appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundFirewallRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.macos_firewall_enabled);
            crit.setPlatform(OsPlatform.macos);
            // Firewall entries are created the same way as the other toggles.
            crit.setValue(fireWallActive);
            appendActionsForComplianceCritera(FIREWALL_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundIntegrityProtectionRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.macos_sys_integrity_protection_enabled);
            crit.setPlatform(OsPlatform.macos);
            // Integrity protection uses the long group name for its actions.
            crit.setValue(systemIntegrityProtectionActive);
            appendActionsForComplianceCritera(SYSTEM_INTEGRITY_PROTECTION_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundSecurityUpdatesRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.macos_security_updates_enabled);
            crit.setPlatform(OsPlatform.macos);
            // The last created entry; all eleven keys now exist for macOS in the set.
            crit.setValue(securityUpdateActive);
            appendActionsForComplianceCritera(SECURITY_UPDATES_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // The bounds are compared only when both are non-null and neither is "---". A single
        // bound, or none, never throws.
        if ((minVersion != null) && !DEFAULT_TRANSFER_TASKBUNDLE.equals(minVersion) && (maxVersion != null) &&
                !DEFAULT_TRANSFER_TASKBUNDLE.equals(maxVersion)) {
            // DefaultArtifactVersion compares dotted versions segment by segment as numbers. For
            // example, min "10.15" and max "10.9" compare 15 against 9, so min is greater and the
            // exception is thrown, although a plain string comparison would rank them the other
            // way.
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);

            // Equal bounds such as "11" and "11" pass, since only a positive compareTo result
            // throws.
            if (min.compareTo(max) > 0) {
                // The exception carries OsPlatform.macos, so the caller can tell which platform's
                // bounds clash.
                throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent",
                        OsPlatform.macos);
            }
        }
    }

    /**
     * @return the managed
     */
    public String getManaged() {
        // Returns the BooleanParser string form, not a boolean.
        return managed;
    }

    /**
     * @param managed the managed to set
     */
    public void setManaged(String managed) {
        // Has no effect on a save: saveCriterias writes the true string for managed without
        // reading this field, and initCriteria resets it to that string.
        this.managed = managed;
    }

    /**
     * @return the minVersion
     */
    public String getMinVersion() {
        // Returns "---" while no lower bound is set.
        return minVersion;
    }

    /**
     * @param minVersion the minVersion to set
     */
    public void setMinVersion(String minVersion) {
        // Pass "---" to leave the lower bound unset. Any other non-null value is parsed by
        // DefaultArtifactVersion during saveCriterias and compared against maxVersion.
        this.minVersion = minVersion;
    }

    /**
     * @return the maxClientSyncGap
     */
    public String getMaxClientSyncGap() {
        // Returns the text as stored, "-1" by default.
        return maxClientSyncGap;
    }

    /**
     * @param maxClientSyncGap the maxClientSyncGap to set
     */
    public void setMaxClientSyncGap(String maxClientSyncGap) {
        // Stored unchecked and written unchanged as the sync-gap criterion's value on the next
        // save.
        this.maxClientSyncGap = maxClientSyncGap;
    }

    /**
     * @return the encryptionActive
     */
    public String getEncryptionActive() {
        // Returns the raw string copied from the encryption criterion, or the constructor's false
        // string.
        return encryptionActive;
    }

    /**
     * @param encryptionActive the encryptionActive to set
     */
    public void setEncryptionActive(String encryptionActive) {
        // Copied verbatim into the encryption criterion's value on save; the constructor default
        // is the BooleanParser form of false.
        this.encryptionActive = encryptionActive;
    }

    /**
     * @return the minVersionActionSendAdminMail
     */
    public boolean isMinVersionActionSendAdminMail() {
        // Starts false, as Java's boolean default, unless the action helpers or this setter change
        // it.
        return minVersionActionSendAdminMail;
    }

    /**
     * @param minVersionActionSendAdminMail the minVersionActionSendAdminMail to set
     */
    public void setMinVersionActionSendAdminMail(boolean minVersionActionSendAdminMail) {
        // saveCriterias hands the MIN_VERSION group to appendActionsForComplianceCritera rather
        // than setting actions itself.
        this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
    }

    /**
     * @return the maxClientSyncGapActionSendAdminMail
     */
    public boolean isMaxClientSyncGapActionSendAdminMail() {
        return maxClientSyncGapActionSendAdminMail;
    }

    /**
     * @param maxClientSyncGapActionSendAdminMail the maxClientSyncGapActionSendAdminMail to set
     */
    public void setMaxClientSyncGapActionSendAdminMail(boolean maxClientSyncGapActionSendAdminMail) {
        // Part of the MAX_CLIENT_SYNC_GAP group used when the sync-gap criterion's actions are
        // appended.
        this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
    }

    /**
     * @return the managedActionSendAdminMail
     */
    public boolean isManagedActionSendAdminMail() {
        return managedActionSendAdminMail;
    }

    /**
     * @param managedActionSendAdminMail the managedActionSendAdminMail to set
     */
    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
        // Part of the MANAGED group, whose only actions are DisallowNac, ReportHealth and
        // SendAdminMail.
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    /**
     * @return the encryptionActiveActionSendAdminMail
     */
    public boolean isEncryptionActiveActionSendAdminMail() {
        return encryptionActiveActionSendAdminMail;
    }

    /**
     * @param encryptionActiveActionSendAdminMail the encryptionActiveActionSendAdminMail to set
     */
    public void setEncryptionActiveActionSendAdminMail(boolean encryptionActiveActionSendAdminMail) {
        this.encryptionActiveActionSendAdminMail = encryptionActiveActionSendAdminMail;
    }

    /**
     * @return the maxClientSyncGapActionTransferTaskbundle
     */
    public String getMaxClientSyncGapActionTransferTaskbundle() {
        // Returns "---" until a task bundle is set.
        return maxClientSyncGapActionTransferTaskbundle;
    }

    /**
     * @param maxClientSyncGapActionTransferTaskbundle the maxClientSyncGapActionTransferTaskbundle to set
     */
    public void setMaxClientSyncGapActionTransferTaskbundle(String maxClientSyncGapActionTransferTaskbundle) {
        // "---" is the default, shared with the other task bundle fields through
        // DEFAULT_TRANSFER_TASKBUNDLE.
        this.maxClientSyncGapActionTransferTaskbundle = maxClientSyncGapActionTransferTaskbundle;
    }

    /**
     * @return the encryptionActiveActionTransferTaskbundle
     */
    public String getEncryptionActiveActionTransferTaskbundle() {
        return encryptionActiveActionTransferTaskbundle;
    }

    /**
     * @param encryptionActiveActionTransferTaskbundle the encryptionActiveActionTransferTaskbundle to set
     */
    public void setEncryptionActiveActionTransferTaskbundle(String encryptionActiveActionTransferTaskbundle) {
        // Part of the ENCRYPTION_ACTIVE group.
        this.encryptionActiveActionTransferTaskbundle = encryptionActiveActionTransferTaskbundle;
    }

    /**
     * @return the minVersionActionTransferTaskbundle
     */
    public String getMinVersionActionTransferTaskbundle() {
        return minVersionActionTransferTaskbundle;
    }

    /**
     * @param minVersionActionTransferTaskbundle the minVersionActionTransferTaskbundle to set
     */
    public void setMinVersionActionTransferTaskbundle(String minVersionActionTransferTaskbundle) {
        // Part of the MIN_VERSION group; unlike minVersion itself, this "---" plays no part in the
        // bounds check.
        this.minVersionActionTransferTaskbundle = minVersionActionTransferTaskbundle;
    }

    /**
     * @return the maxVersion
     */
    public String getMaxVersion() {
        return maxVersion;
    }

    /**
     * @param maxVersion the maxVersion to set
     */
    public void setMaxVersion(String maxVersion) {
        // Setting both bounds to values other than "---" enables the consistency check on the next
        // save, which throws MinMaxOsInconsistentException if the minimum is higher.
        this.maxVersion = maxVersion;
    }

    /**
     * @return the maxVersionActionSendAdminMail
     */
    public boolean isMaxVersionActionSendAdminMail() {
        return maxVersionActionSendAdminMail;
    }

    /**
     * @param maxVersionActionSendAdminMail the maxVersionActionSendAdminMail to set
     */
    public void setMaxVersionActionSendAdminMail(boolean maxVersionActionSendAdminMail) {
        // Part of the MAX_VERSION group.
        this.maxVersionActionSendAdminMail = maxVersionActionSendAdminMail;
    }

    /**
     * @return the maxVersionActionTransferTaskbundle
     */
    public String getMaxVersionActionTransferTaskbundle() {
        return maxVersionActionTransferTaskbundle;
    }

    /**
     * @param maxVersionActionTransferTaskbundle the maxVersionActionTransferTaskbundle to set
     */
    public void setMaxVersionActionTransferTaskbundle(String maxVersionActionTransferTaskbundle) {
        // Part of the MAX_VERSION group; "---" by default.
        this.maxVersionActionTransferTaskbundle = maxVersionActionTransferTaskbundle;
    }

    /**
     * @return the blacklistedAppReputation
     */
    public AppReputation getBlacklistedAppReputation() {
        // After saveCriterias, non-null only when appListMode was general_blacklisted_apps.
        return blacklistedAppReputation;
    }

    /**
     * @param blacklistedAppReputation the blacklistedAppReputation to set
     */
    public void setBlacklistedAppReputation(AppReputation blacklistedAppReputation) {
        // saveCriterias nulls this field and refills it from the inherited appList only in
        // blacklist mode, so a value set here alone does not survive a save.
        this.blacklistedAppReputation = blacklistedAppReputation;
    }

    /**
     * @return the blacklistedAppReputationActionSendAdminMail
     */
    public boolean isBlacklistedAppReputationActionSendAdminMail() {
        // Reset to false by saveCriterias unless blacklist mode copies the app-list value back.
        return blacklistedAppReputationActionSendAdminMail;
    }

    /**
     * @param blacklistedAppReputationActionSendAdminMail the blacklistedAppReputationActionSendAdminMail to set
     */
    public void setBlacklistedAppReputationActionSendAdminMail(boolean blacklistedAppReputationActionSendAdminMail) {
        // Overwritten on each save: false, or the app-list send-mail flag in blacklist mode.
        this.blacklistedAppReputationActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
    }

    /**
     * @return the blacklistedAppReputationActionTransferTaskbundle
     */
    public String getBlacklistedAppReputationActionTransferTaskbundle() {
        // Can hold the app-list task bundle even in whitelist mode when the whitelist reputation
        // is null.
        return blacklistedAppReputationActionTransferTaskbundle;
    }

    /**
     * @param blacklistedAppReputationActionTransferTaskbundle the blacklistedAppReputationActionTransferTaskbundle to
     *                                                         set
     */
    public void setBlacklistedAppReputationActionTransferTaskbundle(
            String blacklistedAppReputationActionTransferTaskbundle) {
        // Reset to "---" on save, then set from appList in blacklist mode, or on the whitelist
        // path when no whitelist reputation exists.
        this.blacklistedAppReputationActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
    }

    /**
     * @return the whitelistedAppReputation
     */
    public AppReputation getWhitelistedAppReputation() {
        // After saveCriterias, non-null only when appListMode was not general_blacklisted_apps and
        // appList was non-null.
        return whitelistedAppReputation;
    }

    /**
     * @param whitelistedAppReputation the whitelistedAppReputation to set
     */
    public void setWhitelistedAppReputation(AppReputation whitelistedAppReputation) {
        // A non-null value becomes the app list at the end of the next initCriteria call, but
        // saveCriterias replaces it from appList first.
        this.whitelistedAppReputation = whitelistedAppReputation;
    }

    /**
     * @return the whitelistedAppReputationActionSendAdminMail
     */
    public boolean isWhitelistedAppReputationActionSendAdminMail() {
        // Copied into the inherited app-list send-mail flag by initCriteria when the whitelist is
        // selected.
        return whitelistedAppReputationActionSendAdminMail;
    }

    /**
     * @param whitelistedAppReputationActionSendAdminMail the whitelistedAppReputationActionSendAdminMail to set
     */
    public void setWhitelistedAppReputationActionSendAdminMail(boolean whitelistedAppReputationActionSendAdminMail) {
        // Reset to false on save, then set from appList on the whitelist path.
        this.whitelistedAppReputationActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
    }

    /**
     * @return the whitelistedAppReputationActionTransferTaskbundle
     */
    public String getWhitelistedAppReputationActionTransferTaskbundle() {
        // Stays "---" after a save unless the whitelist path has a non-null reputation.
        return whitelistedAppReputationActionTransferTaskbundle;
    }

    /**
     * @param whitelistedAppReputationActionTransferTaskbundle the whitelistedAppReputationActionTransferTaskbundle to
     *                                                         set
     */
    public void setWhitelistedAppReputationActionTransferTaskbundle(
            String whitelistedAppReputationActionTransferTaskbundle) {
        // On save, set from appList only when the whitelist reputation is non-null.
        this.whitelistedAppReputationActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
    }

    /**
     * @return the mandatoryAppReputation
     */
    public AppReputation getMandatoryAppReputation() {
        // Not touched by the app-list logic; it keeps whatever initCriteria or this setter stored.
        return mandatoryAppReputation;
    }

    /**
     * @param mandatoryAppReputation the mandatoryAppReputation to set
     */
    public void setMandatoryAppReputation(AppReputation mandatoryAppReputation) {
        // Mandatory apps are not part of the app list, so this value is written to its criterion
        // on save as is.
        this.mandatoryAppReputation = mandatoryAppReputation;
    }

    /**
     * @return the mandatoryAppReputationActionSendAdminMail
     */
    public boolean isMandatoryAppReputationActionSendAdminMail() {
        return mandatoryAppReputationActionSendAdminMail;
    }

    /**
     * @param mandatoryAppReputationActionSendAdminMail the mandatoryAppReputationActionSendAdminMail to set
     */
    public void setMandatoryAppReputationActionSendAdminMail(boolean mandatoryAppReputationActionSendAdminMail) {
        // Part of the MANDATORY_APP_REPUTATION group, unaffected by the resets in saveCriterias.
        this.mandatoryAppReputationActionSendAdminMail = mandatoryAppReputationActionSendAdminMail;
    }

    /**
     * @return the mandatoryAppReputationActionTransferTaskbundle
     */
    public String getMandatoryAppReputationActionTransferTaskbundle() {
        return mandatoryAppReputationActionTransferTaskbundle;
    }

    /**
     * @param mandatoryAppReputationActionTransferTaskbundle the mandatoryAppReputationActionTransferTaskbundle to set
     */
    public void setMandatoryAppReputationActionTransferTaskbundle(
            String mandatoryAppReputationActionTransferTaskbundle) {
        // Keeps "---" until changed here or by the action helpers.
        this.mandatoryAppReputationActionTransferTaskbundle = mandatoryAppReputationActionTransferTaskbundle;
    }

    /**
     * @return the minVersionType
     */
    public ComplianceCriteriaType getMinVersionType() {
        return minVersionType;
    }

    /**
     * @param minVersionType the minVersionType to set
     */
    public void setMinVersionType(ComplianceCriteriaType minVersionType) {
        // Defaults to general_min_osversion, the key initCriteria and saveCriterias match for the
        // lower bound.
        this.minVersionType = minVersionType;
    }

    /**
     * @return the maxVersionType
     */
    public ComplianceCriteriaType getMaxVersionType() {
        return maxVersionType;
    }

    /**
     * @param maxVersionType the maxVersionType to set
     */
    public void setMaxVersionType(ComplianceCriteriaType maxVersionType) {
        // Defaults to general_max_osversion.
        this.maxVersionType = maxVersionType;
    }

    /**
     * @return the maxClientSyncGapType
     */
    public ComplianceCriteriaType getMaxClientSyncGapType() {
        return maxClientSyncGapType;
    }

    /**
     * @param maxClientSyncGapType the maxClientSyncGapType to set
     */
    public void setMaxClientSyncGapType(ComplianceCriteriaType maxClientSyncGapType) {
        // Defaults to general_max_client_sync_gap.
        this.maxClientSyncGapType = maxClientSyncGapType;
    }

    /**
     * @return the blacklistedAppReputationType
     */
    public ComplianceCriteriaType getBlacklistedAppReputationType() {
        return blacklistedAppReputationType;
    }

    /**
     * @param blacklistedAppReputationType the blacklistedAppReputationType to set
     */
    public void setBlacklistedAppReputationType(ComplianceCriteriaType blacklistedAppReputationType) {
        // Defaults to general_blacklisted_apps.
        this.blacklistedAppReputationType = blacklistedAppReputationType;
    }

    /**
     * @return the whitelistedAppReputationType
     */
    public ComplianceCriteriaType getWhitelistedAppReputationType() {
        return whitelistedAppReputationType;
    }

    /**
     * @param whitelistedAppReputationType the whitelistedAppReputationType to set
     */
    public void setWhitelistedAppReputationType(ComplianceCriteriaType whitelistedAppReputationType) {
        // Defaults to general_whitelisted_apps.
        this.whitelistedAppReputationType = whitelistedAppReputationType;
    }

    /**
     * @return the mandatoryAppReputationType
     */
    public ComplianceCriteriaType getMandatoryAppReputationType() {
        return mandatoryAppReputationType;
    }

    /**
     * @param mandatoryAppReputationType the mandatoryAppReputationType to set
     */
    public void setMandatoryAppReputationType(ComplianceCriteriaType mandatoryAppReputationType) {
        // Defaults to general_mandatory_apps.
        this.mandatoryAppReputationType = mandatoryAppReputationType;
    }

    /**
     * @return the managedType
     */
    public ComplianceCriteriaType getManagedType() {
        return managedType;
    }

    /**
     * @param managedType the managedType to set
     */
    public void setManagedType(ComplianceCriteriaType managedType) {
        // Defaults to general_managed.
        this.managedType = managedType;
    }

    /**
     * @return the encryptionActiveType
     */
    public ComplianceCriteriaType getEncryptionActiveType() {
        return encryptionActiveType;
    }

    /**
     * @param encryptionActiveType the encryptionActiveType to set
     */
    public void setEncryptionActiveType(ComplianceCriteriaType encryptionActiveType) {
        // Defaults to macos_encryption_active.
        this.encryptionActiveType = encryptionActiveType;
    }

    /**
     * @return the fireWallActive
     */
    public String getFireWallActive() {
        // Returns the raw string copied from the firewall criterion, or the constructor's false
        // string.
        return fireWallActive;
    }

    /**
     * @param fireWallActive the fireWallActive to set
     */
    public void setFireWallActive(String fireWallActive) {
        // Written verbatim as the firewall criterion's value on save.
        this.fireWallActive = fireWallActive;
    }

    /**
     * @return fireWallActiveActionSendAdminMail
     */

    public boolean isFireWallActiveActionSendAdminMail() {
        return fireWallActiveActionSendAdminMail;
    }

    /**
     * @param fireWallActiveActionSendAdminMail the fireWallActiveActionSendAdminMail to set
     */
    public void setFireWallActiveActionSendAdminMail(boolean fireWallActiveActionSendAdminMail) {
        // Part of the FIREWALL_ACTIVE group.
        this.fireWallActiveActionSendAdminMail = fireWallActiveActionSendAdminMail;
    }

    /**
     * @return fireWallActiveActionTransferTaskbundle
     */

    public String getFireWallActiveActionTransferTaskbundle() {
        return fireWallActiveActionTransferTaskbundle;
    }

    /**
     * @param fireWallActiveActionTransferTaskbundle the fireWallActiveActionTransferTaskbundle to set
     */
    public void setFireWallActiveActionTransferTaskbundle(String fireWallActiveActionTransferTaskbundle) {
        // Part of the FIREWALL_ACTIVE group; "---" by default.
        this.fireWallActiveActionTransferTaskbundle = fireWallActiveActionTransferTaskbundle;
    }

    /**
     * @return fireWallActiveType
     */

    public ComplianceCriteriaType getFireWallActiveType() {
        return fireWallActiveType;
    }

    /**
     * @param fireWallActiveType the fireWallActiveType to set
     */
    public void setFireWallActiveType(ComplianceCriteriaType fireWallActiveType) {
        // Defaults to macos_firewall_enabled.
        this.fireWallActiveType = fireWallActiveType;
    }

    /**
     * @return systemIntegrityProtectionActive
     */
    public String getSystemIntegrityProtectionActive() {
        return systemIntegrityProtectionActive;
    }

    /**
     * @param systemIntegrityProtectionActive the systemIntegrityProtectionActive to set
     */
    public void setSystemIntegrityProtectionActive(String systemIntegrityProtectionActive) {
        // Written verbatim as the integrity-protection criterion's value on save; the
        // BooleanParser false string by default.
        this.systemIntegrityProtectionActive = systemIntegrityProtectionActive;
    }

    /**
     * @return systemIntegrityProtectionActiveActionSendAdminMail
     */
    public boolean isSystemIntegrityProtectionActiveActionSendAdminMail() {
        return systemIntegrityProtectionActiveActionSendAdminMail;
    }

    /**
     * @param systemIntegrityProtectionActiveActionSendAdminMail the systemIntegrityProtectionActiveActionSendAdminMail to set
     */
    public void setSystemIntegrityProtectionActiveActionSendAdminMail(
            boolean systemIntegrityProtectionActiveActionSendAdminMail) {
        // Part of the SYSTEM_INTEGRITY_PROTECTION_ACTIVE group.
        this.systemIntegrityProtectionActiveActionSendAdminMail = systemIntegrityProtectionActiveActionSendAdminMail;
    }

    /**
     * @return systemIntegrityProtectionActiveType
     */
    public ComplianceCriteriaType getSystemIntegrityProtectionActiveType() {
        return systemIntegrityProtectionActiveType;
    }

    /**
     * @param systemIntegrityProtectionActiveType the systemIntegrityProtectionActiveType to set
     */
    public void setSystemIntegrityProtectionActiveType(ComplianceCriteriaType systemIntegrityProtectionActiveType) {
        // Defaults to macos_sys_integrity_protection_enabled.
        this.systemIntegrityProtectionActiveType = systemIntegrityProtectionActiveType;
    }

    /**
     * @return securityUpdateActive
     */
    public String getSecurityUpdateActive() {
        return securityUpdateActive;
    }

    /**
     * @param securityUpdateActive the securityUpdateActive to set
     */
    public void setSecurityUpdateActive(String securityUpdateActive) {
        // Written verbatim as the security-update criterion's value on save; the BooleanParser
        // false string by default.
        this.securityUpdateActive = securityUpdateActive;
    }

    /**
     * @return securityUpdateActiveActionSendAdminMail
     */
    public boolean isSecurityUpdateActiveActionSendAdminMail() {
        return securityUpdateActiveActionSendAdminMail;
    }

    /**
     * @param securityUpdateActiveActionSendAdminMail the securityUpdateActiveActionSendAdminMail to set
     */
    public void setSecurityUpdateActiveActionSendAdminMail(boolean securityUpdateActiveActionSendAdminMail) {
        // Part of the group named by SECURITY_UPDATES_ACTIVE.
        this.securityUpdateActiveActionSendAdminMail = securityUpdateActiveActionSendAdminMail;
    }

    /**
     * @return systemIntegrityProtectionActiveActionTransferTaskbundle
     */

    public String getSystemIntegrityProtectionActiveActionTransferTaskbundle() {
        return systemIntegrityProtectionActiveActionTransferTaskbundle;
    }

    /**
     * @param systemIntegrityProtectionActiveActionTransferTaskbundle the systemIntegrityProtectionActiveActionTransferTaskbundle to set
     */
    public void setSystemIntegrityProtectionActiveActionTransferTaskbundle(
            String systemIntegrityProtectionActiveActionTransferTaskbundle) {
        // "---" by default, like every task bundle field.
        this.systemIntegrityProtectionActiveActionTransferTaskbundle = systemIntegrityProtectionActiveActionTransferTaskbundle;
    }

    /**
     * @return securityUpdateActiveActionTransferTaskbundle
     */
    public String getSecurityUpdateActiveActionTransferTaskbundle() {
        return securityUpdateActiveActionTransferTaskbundle;
    }

    /**
     * @param securityUpdateActiveActionTransferTaskbundle the securityUpdateActiveActionTransferTaskbundle to set
     */
    public void setSecurityUpdateActiveActionTransferTaskbundle(String securityUpdateActiveActionTransferTaskbundle) {
        // Part of the securityUpdateActive group.
        this.securityUpdateActiveActionTransferTaskbundle = securityUpdateActiveActionTransferTaskbundle;
    }

    /**
     * @return securityUpdateActiveType
     */
    public ComplianceCriteriaType getSecurityUpdateActiveType() {
        return securityUpdateActiveType;
    }

    /**
     * @param securityUpdateActiveType the securityUpdateActiveType to set
     */
    public void setSecurityUpdateActiveType(ComplianceCriteriaType securityUpdateActiveType) {
        // Defaults to macos_security_updates_enabled.
        this.securityUpdateActiveType = securityUpdateActiveType;
    }

    /**
     * @return the minVersionActionDisallowNac
     */
    public boolean isMinVersionActionDisallowNac() {
        return minVersionActionDisallowNac;
    }

    /**
     * @param minVersionActionDisallowNac the minVersionActionDisallowNac to set
     */
    public void setMinVersionActionDisallowNac(boolean minVersionActionDisallowNac) {
        // Part of the MIN_VERSION group; false by default.
        this.minVersionActionDisallowNac = minVersionActionDisallowNac;
    }

    /**
     * @return the maxVersionActionDisallowNac
     */
    public boolean isMaxVersionActionDisallowNac() {
        return maxVersionActionDisallowNac;
    }

    /**
     * @param maxVersionActionDisallowNac the maxVersionActionDisallowNac to set
     */
    public void setMaxVersionActionDisallowNac(boolean maxVersionActionDisallowNac) {
        // Part of the MAX_VERSION group; false by default.
        this.maxVersionActionDisallowNac = maxVersionActionDisallowNac;
    }

    /**
     * @return the maxClientSyncGapActionDisallowNac
     */
    public boolean isMaxClientSyncGapActionDisallowNac() {
        return maxClientSyncGapActionDisallowNac;
    }

    /**
     * @param maxClientSyncGapActionDisallowNac the maxClientSyncGapActionDisallowNac to set
     */
    public void setMaxClientSyncGapActionDisallowNac(boolean maxClientSyncGapActionDisallowNac) {
        // Part of the MAX_CLIENT_SYNC_GAP group; false by default.
        this.maxClientSyncGapActionDisallowNac = maxClientSyncGapActionDisallowNac;
    }

    /**
     * @return the blacklistedAppReputationActionDisallowNac
     */
    public boolean isBlacklistedAppReputationActionDisallowNac() {
        return blacklistedAppReputationActionDisallowNac;
    }

    /**
     * @param blacklistedAppReputationActionDisallowNac the blacklistedAppReputationActionDisallowNac to set
     */
    public void setBlacklistedAppReputationActionDisallowNac(boolean blacklistedAppReputationActionDisallowNac) {
        // In blacklist mode saveCriterias overwrites this from the inherited app-list DisallowNac
        // flag; initCriteria copies it the other way when no whitelist is loaded.
        this.blacklistedAppReputationActionDisallowNac = blacklistedAppReputationActionDisallowNac;
    }

    /**
     * @return the whitelistedAppReputationActionDisallowNac
     */
    public boolean isWhitelistedAppReputationActionDisallowNac() {
        return whitelistedAppReputationActionDisallowNac;
    }

    /**
     * @param whitelistedAppReputationActionDisallowNac the whitelistedAppReputationActionDisallowNac to set
     */
    public void setWhitelistedAppReputationActionDisallowNac(boolean whitelistedAppReputationActionDisallowNac) {
        // In whitelist mode saveCriterias overwrites this from the app-list DisallowNac flag, even
        // when the whitelist reputation is null.
        this.whitelistedAppReputationActionDisallowNac = whitelistedAppReputationActionDisallowNac;
    }

    /**
     * @return the mandatoryAppReputationActionDisallowNac
     */
    public boolean isMandatoryAppReputationActionDisallowNac() {
        return mandatoryAppReputationActionDisallowNac;
    }

    /**
     * @param mandatoryAppReputationActionDisallowNac the mandatoryAppReputationActionDisallowNac to set
     */
    public void setMandatoryAppReputationActionDisallowNac(boolean mandatoryAppReputationActionDisallowNac) {
        // Part of the MANDATORY_APP_REPUTATION group; no app-list copy reads or writes it.
        this.mandatoryAppReputationActionDisallowNac = mandatoryAppReputationActionDisallowNac;
    }

    /**
     * @return the managedActionDisallowNac
     */
    public boolean isManagedActionDisallowNac() {
        return managedActionDisallowNac;
    }

    /**
     * @param managedActionDisallowNac the managedActionDisallowNac to set
     */
    public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
        // Part of the MANAGED group.
        this.managedActionDisallowNac = managedActionDisallowNac;
    }

    /**
     * @return the encryptionActiveActionDisallowNac
     */
    public boolean isEncryptionActiveActionDisallowNac() {
        return encryptionActiveActionDisallowNac;
    }

    /**
     * @param encryptionActiveActionDisallowNac the encryptionActiveActionDisallowNac to set
     */
    public void setEncryptionActiveActionDisallowNac(boolean encryptionActiveActionDisallowNac) {
        // Part of the ENCRYPTION_ACTIVE group.
        this.encryptionActiveActionDisallowNac = encryptionActiveActionDisallowNac;
    }

    /**
     * @return the fireWallActiveActionDisallowNac
     */
    public boolean isFireWallActiveActionDisallowNac() {
        return fireWallActiveActionDisallowNac;
    }

    /**
     * @param fireWallActiveActionDisallowNac the fireWallActiveActionDisallowNac to set
     */
    public void setFireWallActiveActionDisallowNac(boolean fireWallActiveActionDisallowNac) {
        // Part of the FIREWALL_ACTIVE group.
        this.fireWallActiveActionDisallowNac = fireWallActiveActionDisallowNac;
    }

    /**
     * @return the systemIntegrityProtectionActiveActionDisallowNac
     */
    public boolean isSystemIntegrityProtectionActiveActionDisallowNac() {
        return systemIntegrityProtectionActiveActionDisallowNac;
    }

    /**
     * @param systemIntegrityProtectionActiveActionDisallowNac the systemIntegrityProtectionActiveActionDisallowNac to set
     */
    public void setSystemIntegrityProtectionActiveActionDisallowNac(
            boolean systemIntegrityProtectionActiveActionDisallowNac) {
        // Part of the SYSTEM_INTEGRITY_PROTECTION_ACTIVE group.
        this.systemIntegrityProtectionActiveActionDisallowNac = systemIntegrityProtectionActiveActionDisallowNac;
    }

    /**
     * @return the securityUpdateActiveActionDisallowNac
     */
    public boolean isSecurityUpdateActiveActionDisallowNac() {
        return securityUpdateActiveActionDisallowNac;
    }

    /**
     * @param securityUpdateActiveActionDisallowNac the securityUpdateActiveActionDisallowNac to set
     */
    public void setSecurityUpdateActiveActionDisallowNac(boolean securityUpdateActiveActionDisallowNac) {
        // Part of the securityUpdateActive group.
        this.securityUpdateActiveActionDisallowNac = securityUpdateActiveActionDisallowNac;
    }

    /**
     * @return the minVersionActionReportHealth
     */
    public String getMinVersionActionReportHealth() {
        return minVersionActionReportHealth;
    }

    /**
     * @param minVersionActionReportHealth the minVersionActionReportHealth to set
     */
    public void setMinVersionActionReportHealth(String minVersionActionReportHealth) {
        // Report-health actions are strings that start as null, unlike the task bundle fields,
        // which start at "---".
        this.minVersionActionReportHealth = minVersionActionReportHealth;
    }

    /**
     * @return the maxVersionActionReportHealth
     */
    public String getMaxVersionActionReportHealth() {
        return maxVersionActionReportHealth;
    }

    /**
     * @param maxVersionActionReportHealth the maxVersionActionReportHealth to set
     */
    public void setMaxVersionActionReportHealth(String maxVersionActionReportHealth) {
        // Null until set here or by the action helpers.
        this.maxVersionActionReportHealth = maxVersionActionReportHealth;
    }

    /**
     * @return the maxClientSyncGapActionReportHealth
     */
    public String getMaxClientSyncGapActionReportHealth() {
        return maxClientSyncGapActionReportHealth;
    }

    /**
     * @param maxClientSyncGapActionReportHealth the maxClientSyncGapActionReportHealth to set
     */
    public void setMaxClientSyncGapActionReportHealth(String maxClientSyncGapActionReportHealth) {
        // Null until set here or by the action helpers.
        this.maxClientSyncGapActionReportHealth = maxClientSyncGapActionReportHealth;
    }

    /**
     * @return the blacklistedAppReputationActionReportHealth
     */
    public String getBlacklistedAppReputationActionReportHealth() {
        return blacklistedAppReputationActionReportHealth;
    }

    /**
     * @param blacklistedAppReputationActionReportHealth the blacklistedAppReputationActionReportHealth to set
     */
    public void setBlacklistedAppReputationActionReportHealth(String blacklistedAppReputationActionReportHealth) {
        // Not among the fields copied to the inherited app list by initCriteria.
        this.blacklistedAppReputationActionReportHealth = blacklistedAppReputationActionReportHealth;
    }

    /**
     * @return the whitelistedAppReputationActionReportHealth
     */
    public String getWhitelistedAppReputationActionReportHealth() {
        return whitelistedAppReputationActionReportHealth;
    }

    /**
     * @param whitelistedAppReputationActionReportHealth the whitelistedAppReputationActionReportHealth to set
     */
    public void setWhitelistedAppReputationActionReportHealth(String whitelistedAppReputationActionReportHealth) {
        // Not among the fields copied to the inherited app list by initCriteria.
        this.whitelistedAppReputationActionReportHealth = whitelistedAppReputationActionReportHealth;
    }

    /**
     * @return the mandatoryAppReputationActionReportHealth
     */
    public String getMandatoryAppReputationActionReportHealth() {
        return mandatoryAppReputationActionReportHealth;
    }

    /**
     * @param mandatoryAppReputationActionReportHealth the mandatoryAppReputationActionReportHealth to set
     */
    public void setMandatoryAppReputationActionReportHealth(String mandatoryAppReputationActionReportHealth) {
        // Part of the MANDATORY_APP_REPUTATION group; null by default.
        this.mandatoryAppReputationActionReportHealth = mandatoryAppReputationActionReportHealth;
    }

    /**
     * @return the managedActionReportHealth
     */
    public String getManagedActionReportHealth() {
        return managedActionReportHealth;
    }

    /**
     * @param managedActionReportHealth the managedActionReportHealth to set
     */
    public void setManagedActionReportHealth(String managedActionReportHealth) {
        // Part of the MANAGED group; null by default.
        this.managedActionReportHealth = managedActionReportHealth;
    }

    /**
     * @return the encryptionActiveActionReportHealth
     */
    public String getEncryptionActiveActionReportHealth() {
        return encryptionActiveActionReportHealth;
    }

    /**
     * @param encryptionActiveActionReportHealth the encryptionActiveActionReportHealth to set
     */
    public void setEncryptionActiveActionReportHealth(String encryptionActiveActionReportHealth) {
        // Part of the ENCRYPTION_ACTIVE group; null by default.
        this.encryptionActiveActionReportHealth = encryptionActiveActionReportHealth;
    }

    /**
     * @return the fireWallActiveActionReportHealth
     */
    public String getFireWallActiveActionReportHealth() {
        return fireWallActiveActionReportHealth;
    }

    /**
     * @param fireWallActiveActionReportHealth the fireWallActiveActionReportHealth to set
     */
    public void setFireWallActiveActionReportHealth(String fireWallActiveActionReportHealth) {
        // Part of the FIREWALL_ACTIVE group; null by default.
        this.fireWallActiveActionReportHealth = fireWallActiveActionReportHealth;
    }

    /**
     * @return the systemIntegrityProtectionActiveActionReportHealth
     */
    public String getSystemIntegrityProtectionActiveActionReportHealth() {
        return systemIntegrityProtectionActiveActionReportHealth;
    }

    /**
     * @param systemIntegrityProtectionActiveActionReportHealth the systemIntegrityProtectionActiveActionReportHealth to set
     */
    public void setSystemIntegrityProtectionActiveActionReportHealth(
            String systemIntegrityProtectionActiveActionReportHealth) {
        // Part of the SYSTEM_INTEGRITY_PROTECTION_ACTIVE group; null by default.
        this.systemIntegrityProtectionActiveActionReportHealth = systemIntegrityProtectionActiveActionReportHealth;
    }

    /**
     * @return the securityUpdateActiveActionReportHealth
     */
    public String getSecurityUpdateActiveActionReportHealth() {
        return securityUpdateActiveActionReportHealth;
    }

    /**
     * @param securityUpdateActiveActionReportHealth the securityUpdateActiveActionReportHealth to set
     */
    public void setSecurityUpdateActiveActionReportHealth(String securityUpdateActiveActionReportHealth) {
        // Part of the securityUpdateActive group; null by default, like the other report-health
        // fields.
        this.securityUpdateActiveActionReportHealth = securityUpdateActiveActionReportHealth;
    }
}

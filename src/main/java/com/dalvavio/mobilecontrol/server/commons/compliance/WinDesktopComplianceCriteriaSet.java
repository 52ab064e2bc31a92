/*
 * Holds the Windows desktop compliance settings as flat, form-style properties and converts them
 * to and from generic ComplianceCriteria records. initCriteria copies one stored criterion into
 * its matching field and hands that criterion's violation actions to the inherited check helper.
 * saveCriterias goes the other way: it overwrites the value of every Windows desktop criterion in
 * a set from the fields, creates any of the ten keys that are absent, and finally rejects a
 * minimum OS version that is greater than the maximum. Each criterion has a group of action fields
 * named after one string key constant. The fields are the only state, so saveCriterias writes
 * whatever initCriteria or the setters last left in them.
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
 * Overrides the two conversion methods of PlatformComplianceCriteriaSet; everything else is field
 * storage with plain accessors.
 */
public class WinDesktopComplianceCriteriaSet extends PlatformComplianceCriteriaSet {

    /**
     * Keys passed to the inherited action helpers. Each value is spelled exactly like the name
     * prefix of one group of fields below, for example passcodePresent and
     * passcodePresentActionDisallowEas, so keep the two spelled alike when renaming either.
     */
    private static final String ENCRYPTION_ACTIVE = "encryptionActive";
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
    private static final String MAX_VERSION = "maxVersion";
    private static final String MIN_VERSION = "minVersion";
    private static final String PASSCODE_PRESENT = "passcodePresent";
    private static final String MANAGED = "managed";
    private static final String DEFENDER_ENABLED = "defenderEnabled";
    private static final String DEFENDER_COMPUTER_STATE_CLEAN = "defenderComputerStateClean";
    private static final String DEFENDER_SIGNATURE_UP_TO_DATE = "defenderSignatureUpToDate";
    private static final String MANDATORY_APP_REPUTATION = "mandatoryAppReputation";

    /**
     * Starting value of every transfer task bundle field. The constructor and saveCriterias use
     * the same three-dash string as the "no version set" marker for minVersion and maxVersion, but
     * they write it as a literal rather than through this constant.
     */
    private static final String DEFAULT_TRANSFER_TASKBUNDLE = "---";

    /**
     * The managed group has no transfer task bundle field, unlike the other nine groups.
     */
    private String managed;
    private boolean managedActionDisallowEas;
    private boolean managedActionDisallowNac;
    /**
     * Report-health settings are strings, not flags, and start null because no initializer or
     * constructor assignment gives them a value.
     */
    private String managedActionReportHealth;
    private boolean managedActionSendAdminMail;

    /**
     * Minimum OS version as text, or "---" when unset. saveCriterias compares it with maxVersion
     * only when both are non-null and not "---".
     */
    private String minVersion;
    private boolean minVersionActionDisallowEas;
    private boolean minVersionActionDisallowNac;
    private String minVersionActionReportHealth;
    private boolean minVersionActionSendAdminMail;
    /**
     * Set by the field initializer, which runs before the constructor body, so a new object
     * already has "---" here.
     */
    private String minVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    /**
     * Upper OS version bound as text, using the same "---" marker as minVersion.
     */
    private String maxVersion;
    private boolean maxVersionActionDisallowEas;
    private boolean maxVersionActionDisallowNac;
    private String maxVersionActionReportHealth;
    private boolean maxVersionActionSendAdminMail;
    private String maxVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    /**
     * Kept as text and copied verbatim into the criterion's value; nothing in this class parses it
     * as a number.
     */
    private String maxClientSyncGap;
    private boolean maxClientSyncGapActionDisallowEas;
    private boolean maxClientSyncGapActionDisallowNac;
    private String maxClientSyncGapActionReportHealth;
    private boolean maxClientSyncGapActionSendAdminMail;
    private String maxClientSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    /**
     * Holds a flag in BooleanParser's string form rather than as a boolean, like passcodePresent
     * and the three Defender values.
     */
    private String encryptionActive;
    private boolean encryptionActiveActionDisallowEas;
    private boolean encryptionActiveActionDisallowNac;
    private String encryptionActiveActionReportHealth;
    private boolean encryptionActiveActionSendAdminMail;
    private String encryptionActiveActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    private String passcodePresent;
    private boolean passcodePresentActionDisallowEas;
    private boolean passcodePresentActionDisallowNac;
    private String passcodePresentActionReportHealth;
    private boolean passcodePresentActionSendAdminMail;
    private String passcodePresentActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    /**
     * The three Defender values are saved as three independent criteria, each with its own action
     * group.
     */
    private String defenderEnabled;
    private boolean defenderEnabledActionDisallowEas;
    private boolean defenderEnabledActionDisallowNac;
    private String defenderEnabledActionReportHealth;
    private boolean defenderEnabledActionSendAdminMail;
    private String defenderEnabledActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    private String defenderComputerStateClean;
    private boolean defenderComputerStateCleanActionDisallowEas;
    private boolean defenderComputerStateCleanActionDisallowNac;
    private String defenderComputerStateCleanActionReportHealth;
    private boolean defenderComputerStateCleanActionSendAdminMail;
    private String defenderComputerStateCleanActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    private String defenderSignatureUpToDate;
    private boolean defenderSignatureUpToDateActionDisallowEas;
    private boolean defenderSignatureUpToDateActionDisallowNac;
    private String defenderSignatureUpToDateActionReportHealth;
    private boolean defenderSignatureUpToDateActionSendAdminMail;
    private String defenderSignatureUpToDateActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

    /**
     * This group carries an AppReputation object instead of a string value; the criterion saved
     * for it gets a null string value and this object as its reputation.
     */
    private AppReputation mandatoryAppReputation;
    private boolean mandatoryAppReputationActionDisallowEas;
    private boolean mandatoryAppReputationActionDisallowNac;
    private String mandatoryAppReputationActionReportHealth;
    private boolean mandatoryAppReputationActionSendAdminMail;
    private String mandatoryAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    /**
     * Starts as the mandatory apps criteria type; neither initCriteria nor saveCriterias reads it.
     */
    private ComplianceCriteriaType mandatoryAppReputationType = ComplianceCriteriaType.general_mandatory_apps;

    /**
     * Sets the values that saveCriterias writes when no criterion has been loaded: managed and
     * passcodePresent take BooleanParser's string for true, encryption and the three Defender
     * values its string for false, both versions "---" and the sync gap "-1". Action booleans stay
     * false by Java default.
     */
    public WinDesktopComplianceCriteriaSet() {
        this.managed = BooleanParser.parseStringNumber(true);
        this.minVersion = "---";
        this.maxVersion = "---";
        // Stored as the text "-1" exactly like the other values; it is not interpreted anywhere in
        // this class.
        this.maxClientSyncGap = "-1";
        this.passcodePresent = BooleanParser.parseStringNumber(true);
        this.encryptionActive = BooleanParser.parseStringNumber(false);
        this.defenderEnabled = BooleanParser.parseStringNumber(false);
        this.defenderComputerStateClean = BooleanParser.parseStringNumber(false);
        this.defenderSignatureUpToDate = BooleanParser.parseStringNumber(false);
        // Explicitly null, so a saved mandatory apps criterion carries no reputation until
        // initCriteria or the setter supplies one.
        this.mandatoryAppReputation = null;
    }

    /**
     * Dispatches on the criterion key: the matching field takes the criterion's value, and the
     * violation actions go to the inherited check helper together with the key constant and
     * isCentral. A key that matches no branch is ignored without error. Unlike saveCriterias, this
     * method does not look at the criterion's platform. A null key matches nothing, because each
     * test calls equals on an enum constant and equals with a null argument returns false.
     */
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException {
        if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
            // the managed criterion is always enforced, regardless of the stored value
            this.managed = BooleanParser.parseStringNumber(true);
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
            // Copied as-is, so a null value from storage replaces the constructor default.
            this.passcodePresent = crit.getValue();
            checkActionsForComplianceCriteria(PASSCODE_PRESENT, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
            this.minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
            this.maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
            this.maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wd_encryption_active.equals(crit.getCriteriaKey())) {
            this.encryptionActive = crit.getValue();
            checkActionsForComplianceCriteria(ENCRYPTION_ACTIVE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wd_defender_enabled.equals(crit.getCriteriaKey())) {
            this.defenderEnabled = crit.getValue();
            checkActionsForComplianceCriteria(DEFENDER_ENABLED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wd_defender_computer_state_clean.equals(crit.getCriteriaKey())) {
            this.defenderComputerStateClean = crit.getValue();
            checkActionsForComplianceCriteria(DEFENDER_COMPUTER_STATE_CLEAN, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wd_defender_signature_up_to_date.equals(crit.getCriteriaKey())) {
            this.defenderSignatureUpToDate = crit.getValue();
            checkActionsForComplianceCriteria(DEFENDER_SIGNATURE_UP_TO_DATE, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_mandatory_apps.equals(crit.getCriteriaKey())) {
            // Here the actions are checked before the field is assigned, the reverse of the other
            // branches. If the check throws, mandatoryAppReputation keeps its old value, while in
            // the other branches the new value is already in place when an exception leaves the
            // method.
            checkActionsForComplianceCriteria(MANDATORY_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral);
            this.mandatoryAppReputation = crit.getAppReputation();
        }
    }

    /**
     * Reconciles the given set with this object's fields in three passes: overwrite matching
     * Windows desktop criteria in place, add a new criterion for each key not seen, then validate
     * the version range. isContainerAvailable and isCentral go unchanged to the inherited append
     * helper for every criterion touched. The set passed in is changed in place and nothing is
     * returned.
     */
    @Override
    public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable, Boolean isSmSecAvailable, boolean isCentral) throws ReflectiveOperationException, InconsistentComplianceSettingException {
        // One flag per key. A flag set during the loop stops that key from being created
        // afterwards, so calling this again on the same set updates the earlier entries instead of
        // adding more.
        boolean foundManaged = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundPasscodePresent = false;
        boolean foundEncryptionActive = false;
        boolean foundDefenderEnabled = false;
        boolean foundDefenderComputerStateClean = false;
        boolean foundDefenderSignatureUpToDate = false;
        boolean foundMandatoryApps = false;

        ComplianceCriteria crit;

        // A null collection is replaced by an empty HashSet so that the loop can run and the later
        // adds have a target; in that case all ten criteria are created.
        if (complianceCriteriaSet.getComplianceCriterias() == null) {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<ComplianceCriteria>());
        }

        // Each Windows desktop entry with a known key gets its value overwritten from the matching
        // field and its actions appended; existing entries are updated, not replaced.
        for (ComplianceCriteria anyCrit : complianceCriteriaSet.getComplianceCriterias()) {
            // Criteria of other platforms are skipped untouched, so one set can hold several
            // platforms' settings side by side.
            if (!OsPlatform.windowsdesktop.equals(anyCrit.getPlatform())) {
                continue;
            }

            // If two Windows desktop entries share a key, both are overwritten with the same value
            // and both get the actions appended; the flag only records that at least one existed.
            if (ComplianceCriteriaType.general_managed.equals(anyCrit.getCriteriaKey())) {
                foundManaged = true;
                // The managed field is not read here: the stored value is always BooleanParser's
                // string for true, matching what initCriteria forces on load.
                anyCrit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(MANAGED, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_passcode_present.equals(anyCrit.getCriteriaKey())) {
                foundPasscodePresent = true;
                anyCrit.setValue(this.passcodePresent);
                appendActionsForComplianceCritera(PASSCODE_PRESENT, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(anyCrit.getCriteriaKey())) {
                foundMaxClientSyncGap = true;
                anyCrit.setValue(this.maxClientSyncGap);
                appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_min_osversion.equals(anyCrit.getCriteriaKey())) {
                foundMinVersion = true;
                anyCrit.setValue(this.minVersion);
                appendActionsForComplianceCritera(MIN_VERSION, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_max_osversion.equals(anyCrit.getCriteriaKey())) {
                foundMaxVersion = true;
                anyCrit.setValue(this.maxVersion);
                appendActionsForComplianceCritera(MAX_VERSION, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.wd_encryption_active.equals(anyCrit.getCriteriaKey())) {
                foundEncryptionActive = true;
                anyCrit.setValue(this.encryptionActive);
                appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.wd_defender_enabled.equals(anyCrit.getCriteriaKey())) {
                foundDefenderEnabled = true;
                anyCrit.setValue(this.defenderEnabled);
                appendActionsForComplianceCritera(DEFENDER_ENABLED, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.wd_defender_computer_state_clean.equals(anyCrit.getCriteriaKey())) {
                foundDefenderComputerStateClean = true;
                anyCrit.setValue(this.defenderComputerStateClean);
                appendActionsForComplianceCritera(DEFENDER_COMPUTER_STATE_CLEAN, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.wd_defender_signature_up_to_date.equals(anyCrit.getCriteriaKey())) {
                foundDefenderSignatureUpToDate = true;
                anyCrit.setValue(this.defenderSignatureUpToDate);
                appendActionsForComplianceCritera(DEFENDER_SIGNATURE_UP_TO_DATE, anyCrit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_mandatory_apps.equals(anyCrit.getCriteriaKey())) {
                foundMandatoryApps = true;
                // Mandatory apps keep no string value; the value is cleared to null and the
                // AppReputation object is attached after the actions are appended.
                anyCrit.setValue(null);
                appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, anyCrit, isContainerAvailable, isCentral);
                anyCrit.setAppReputation(this.mandatoryAppReputation);
            }
        }

        // New criteria are added only after the loop has finished, because adding inside it would
        // change the collection while it is being iterated.
        if (!foundManaged) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.windowsdesktop);
            // The same fixed value as in the loop, so a newly created managed criterion also
            // ignores the managed field.
            crit.setValue(BooleanParser.parseStringNumber(true));

            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // Each missing key is built from the same field and passed to the same helper as in the
        // loop, so the stored value and actions do not depend on whether the entry existed before.
        if (!foundPasscodePresent) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_passcode_present);
            crit.setValue(this.passcodePresent);
            crit.setPlatform(OsPlatform.windowsdesktop);

            appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinVersion) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.minVersion);

            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundEncryptionActive) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wd_encryption_active);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.encryptionActive);

            appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxVersion) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.maxVersion);

            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxClientSyncGap) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.maxClientSyncGap);

            appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundDefenderEnabled) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wd_defender_enabled);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.defenderEnabled);

            appendActionsForComplianceCritera(DEFENDER_ENABLED, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundDefenderComputerStateClean) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wd_defender_computer_state_clean);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.defenderComputerStateClean);

            appendActionsForComplianceCritera(DEFENDER_COMPUTER_STATE_CLEAN, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundDefenderSignatureUpToDate) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wd_defender_signature_up_to_date);
            crit.setPlatform(OsPlatform.windowsdesktop);
            crit.setValue(this.defenderSignatureUpToDate);

            appendActionsForComplianceCritera(DEFENDER_SIGNATURE_UP_TO_DATE, crit, isContainerAvailable,
                    isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // A newly created mandatory apps criterion gets a null value, its actions and this
        // object's app reputation.
        if (!foundMandatoryApps) {
            crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_mandatory_apps);
            crit.setValue(null);
            crit.setPlatform(OsPlatform.windowsdesktop);
            appendActionsForComplianceCritera(MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral);
            crit.setAppReputation(this.mandatoryAppReputation);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // Runs last, after every criterion has been written and added, so when it throws, the
        // caller's set already holds the new values. Example: min "10.0.22000" and max
        // "10.0.19045" compare part by part, 10 equals 10, 0 equals 0, 22000 is greater than
        // 19045, so compareTo is positive and the exception is thrown. Equal versions give 0 and
        // pass, and "---" or null on either side skips the check.
        if ((this.minVersion != null && !"---".equals(minVersion)) && (maxVersion != null && !"---".equals(maxVersion))) {
            // Maven's version parsing compares numeric parts as numbers, so "10.0" sorts after
            // "6.3" even though a plain string comparison would put it first.
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);
            if (min.compareTo(max) > 0) {
                // Thrown with the Windows desktop platform attached; no field is reset and the set
                // is not rolled back.
                throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent", OsPlatform.windowsdesktop);
            }
        }

    }

    /**
     * After initCriteria has seen a managed criterion, this returns BooleanParser's string for
     * true, whatever was stored.
     */
    public String getManaged() {
        return managed;
    }

    /**
     * Has no effect on what saveCriterias stores for the managed criterion, which is fixed, and a
     * later initCriteria call with the managed key overwrites it.
     */
    public void setManaged(String managed) {
        this.managed = managed;
    }

    /**
     * The action flags are plain booleans that start false; the two conversion methods never
     * assign them directly.
     */
    public boolean isManagedActionDisallowEas() {
        return managedActionDisallowEas;
    }

    public void setManagedActionDisallowEas(boolean managedActionDisallowEas) {
        this.managedActionDisallowEas = managedActionDisallowEas;
    }

    public boolean isManagedActionSendAdminMail() {
        return managedActionSendAdminMail;
    }

    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    /**
     * Returns "---" until a min version criterion is loaded or the setter is called.
     */
    public String getMinVersion() {
        return minVersion;
    }

    /**
     * Accepts any string. The only validation in this class is the range check in saveCriterias,
     * and that runs only when both versions are set to something other than "---".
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

    public boolean isMinVersionActionSendAdminMail() {
        return minVersionActionSendAdminMail;
    }

    public void setMinVersionActionSendAdminMail(boolean minVersionActionSendAdminMail) {
        this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
    }

    /**
     * Returned as text; a non-numeric value is saved unchanged because nothing here parses it.
     */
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

    public boolean isMaxClientSyncGapActionSendAdminMail() {
        return maxClientSyncGapActionSendAdminMail;
    }

    public void setMaxClientSyncGapActionSendAdminMail(
            boolean maxClientSyncGapActionSendAdminMail) {
        this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
    }

    /**
     * Returns BooleanParser's string form, not a boolean, and starts as its string for false.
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

    public void setEncryptionActiveActionDisallowEas(
            boolean encryptionActiveActionDisallowEas) {
        this.encryptionActiveActionDisallowEas = encryptionActiveActionDisallowEas;
    }

    public boolean isEncryptionActiveActionSendAdminMail() {
        return encryptionActiveActionSendAdminMail;
    }

    public void setEncryptionActiveActionSendAdminMail(
            boolean encryptionActiveActionSendAdminMail) {
        this.encryptionActiveActionSendAdminMail = encryptionActiveActionSendAdminMail;
    }

    /**
     * Starts as BooleanParser's string for true, unlike the encryption and Defender values, which
     * start as its string for false.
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

    public void setPasscodePresentActionDisallowEas(
            boolean passcodePresentActionDisallowEas) {
        this.passcodePresentActionDisallowEas = passcodePresentActionDisallowEas;
    }

    public boolean isPasscodePresentActionSendAdminMail() {
        return passcodePresentActionSendAdminMail;
    }

    public void setPasscodePresentActionSendAdminMail(
            boolean passcodePresentActionSendAdminMail) {
        this.passcodePresentActionSendAdminMail = passcodePresentActionSendAdminMail;
    }

    public boolean isManagedActionDisallowNac() {
        return managedActionDisallowNac;
    }

    public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
        this.managedActionDisallowNac = managedActionDisallowNac;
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

    public void setMaxClientSyncGapActionDisallowNac(
            boolean maxClientSyncGapActionDisallowNac) {
        this.maxClientSyncGapActionDisallowNac = maxClientSyncGapActionDisallowNac;
    }

    public boolean isEncryptionActiveActionDisallowNac() {
        return encryptionActiveActionDisallowNac;
    }

    public void setEncryptionActiveActionDisallowNac(
            boolean encryptionActiveActionDisallowNac) {
        this.encryptionActiveActionDisallowNac = encryptionActiveActionDisallowNac;
    }

    public boolean isPasscodePresentActionDisallowNac() {
        return passcodePresentActionDisallowNac;
    }

    public void setPasscodePresentActionDisallowNac(
            boolean passcodePresentActionDisallowNac) {
        this.passcodePresentActionDisallowNac = passcodePresentActionDisallowNac;
    }

    /**
     * "---" here makes saveCriterias skip the min/max comparison.
     */
    public String getMaxVersion() {
        return maxVersion;
    }

    /**
     * A value lower than minVersion is accepted here; the inconsistency only shows up as the
     * exception from saveCriterias.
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

    /**
     * Starts as BooleanParser's string for false, like the other two Defender values.
     */
    public String getDefenderEnabled() {
        return defenderEnabled;
    }

    public void setDefenderEnabled(String defenderEnabled) {
        this.defenderEnabled = defenderEnabled;
    }

    public boolean isDefenderEnabledActionDisallowEas() {
        return defenderEnabledActionDisallowEas;
    }

    public void setDefenderEnabledActionDisallowEas(boolean defenderEnabledActionDisallowEas) {
        this.defenderEnabledActionDisallowEas = defenderEnabledActionDisallowEas;
    }

    public boolean isDefenderEnabledActionDisallowNac() {
        return defenderEnabledActionDisallowNac;
    }

    public void setDefenderEnabledActionDisallowNac(boolean defenderEnabledActionDisallowNac) {
        this.defenderEnabledActionDisallowNac = defenderEnabledActionDisallowNac;
    }

    public boolean isDefenderEnabledActionSendAdminMail() {
        return defenderEnabledActionSendAdminMail;
    }

    public void setDefenderEnabledActionSendAdminMail(boolean defenderEnabledActionSendAdminMail) {
        this.defenderEnabledActionSendAdminMail = defenderEnabledActionSendAdminMail;
    }

    /**
     * Copied by initCriteria from the criterion with the computer-state key, and written back to
     * that same key by saveCriterias.
     */
    public String getDefenderComputerStateClean() {
        return defenderComputerStateClean;
    }

    public void setDefenderComputerStateClean(String defenderComputerStateClean) {
        this.defenderComputerStateClean = defenderComputerStateClean;
    }

    public boolean isDefenderComputerStateCleanActionDisallowEas() {
        return defenderComputerStateCleanActionDisallowEas;
    }

    public void setDefenderComputerStateCleanActionDisallowEas(boolean defenderComputerStateCleanActionDisallowEas) {
        this.defenderComputerStateCleanActionDisallowEas = defenderComputerStateCleanActionDisallowEas;
    }

    public boolean isDefenderComputerStateCleanActionDisallowNac() {
        return defenderComputerStateCleanActionDisallowNac;
    }

    public void setDefenderComputerStateCleanActionDisallowNac(boolean defenderComputerStateCleanActionDisallowNac) {
        this.defenderComputerStateCleanActionDisallowNac = defenderComputerStateCleanActionDisallowNac;
    }

    public boolean isDefenderComputerStateCleanActionSendAdminMail() {
        return defenderComputerStateCleanActionSendAdminMail;
    }

    public void setDefenderComputerStateCleanActionSendAdminMail(boolean defenderComputerStateCleanActionSendAdminMail) {
        this.defenderComputerStateCleanActionSendAdminMail = defenderComputerStateCleanActionSendAdminMail;
    }

    /**
     * Copied by initCriteria from the criterion with the signature key, and written back to that
     * same key by saveCriterias.
     */
    public String getDefenderSignatureUpToDate() {
        return defenderSignatureUpToDate;
    }

    public void setDefenderSignatureUpToDate(String defenderSignatureUpToDate) {
        this.defenderSignatureUpToDate = defenderSignatureUpToDate;
    }

    public boolean isDefenderSignatureUpToDateActionDisallowEas() {
        return defenderSignatureUpToDateActionDisallowEas;
    }

    public void setDefenderSignatureUpToDateActionDisallowEas(boolean defenderSignatureUpToDateActionDisallowEas) {
        this.defenderSignatureUpToDateActionDisallowEas = defenderSignatureUpToDateActionDisallowEas;
    }

    public boolean isDefenderSignatureUpToDateActionDisallowNac() {
        return defenderSignatureUpToDateActionDisallowNac;
    }

    public void setDefenderSignatureUpToDateActionDisallowNac(boolean defenderSignatureUpToDateActionDisallowNac) {
        this.defenderSignatureUpToDateActionDisallowNac = defenderSignatureUpToDateActionDisallowNac;
    }

    public boolean isDefenderSignatureUpToDateActionSendAdminMail() {
        return defenderSignatureUpToDateActionSendAdminMail;
    }

    public void setDefenderSignatureUpToDateActionSendAdminMail(boolean defenderSignatureUpToDateActionSendAdminMail) {
        this.defenderSignatureUpToDateActionSendAdminMail = defenderSignatureUpToDateActionSendAdminMail;
    }

    /**
     * May be null, which is its constructor value; saveCriterias then stores a null reputation on
     * the mandatory apps criterion.
     */
    public AppReputation getMandatoryAppReputation() {
        return mandatoryAppReputation;
    }

    /**
     * initCriteria overwrites this whenever it loads a mandatory apps criterion, even when that
     * criterion's reputation is null.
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

    public boolean isMandatoryAppReputationActionSendAdminMail() {
        return mandatoryAppReputationActionSendAdminMail;
    }

    public void setMandatoryAppReputationActionSendAdminMail(boolean mandatoryAppReputationActionSendAdminMail) {
        this.mandatoryAppReputationActionSendAdminMail = mandatoryAppReputationActionSendAdminMail;
    }

    /**
     * Starts as the mandatory apps type and changes only through the setter below.
     */
    public ComplianceCriteriaType getMandatoryAppReputationType() {
        return mandatoryAppReputationType;
    }

    public void setMandatoryAppReputationType(ComplianceCriteriaType mandatoryAppReputationType) {
        this.mandatoryAppReputationType = mandatoryAppReputationType;
    }

    /**
     * The transfer task bundle fields start as "---" rather than null, unlike the report-health
     * strings.
     */
    public String getPasscodePresentActionTransferTaskbundle() {
        return passcodePresentActionTransferTaskbundle;
    }

    public void setPasscodePresentActionTransferTaskbundle(
            String passcodePresentActionTransferTaskbundle) {
        this.passcodePresentActionTransferTaskbundle = passcodePresentActionTransferTaskbundle;
    }

    public String getMinVersionActionTransferTaskbundle() {
        return minVersionActionTransferTaskbundle;
    }

    public void setMinVersionActionTransferTaskbundle(
            String minVersionActionTransferTaskbundle) {
        this.minVersionActionTransferTaskbundle = minVersionActionTransferTaskbundle;
    }

    public String getMaxVersionActionTransferTaskbundle() {
        return maxVersionActionTransferTaskbundle;
    }

    public void setMaxVersionActionTransferTaskbundle(
            String maxVersionActionTransferTaskbundle) {
        this.maxVersionActionTransferTaskbundle = maxVersionActionTransferTaskbundle;
    }

    public String getMaxClientSyncGapActionTransferTaskbundle() {
        return maxClientSyncGapActionTransferTaskbundle;
    }

    public void setMaxClientSyncGapActionTransferTaskbundle(
            String maxClientSyncGapActionTransferTaskbundle) {
        this.maxClientSyncGapActionTransferTaskbundle = maxClientSyncGapActionTransferTaskbundle;
    }

    public String getEncryptionActiveActionTransferTaskbundle() {
        return encryptionActiveActionTransferTaskbundle;
    }

    public void setEncryptionActiveActionTransferTaskbundle(
            String encryptionActiveActionTransferTaskbundle) {
        this.encryptionActiveActionTransferTaskbundle = encryptionActiveActionTransferTaskbundle;
    }

    public String getDefenderEnabledActionTransferTaskbundle() {
        return defenderEnabledActionTransferTaskbundle;
    }

    public void setDefenderEnabledActionTransferTaskbundle(String defenderEnabledActionTransferTaskbundle) {
        this.defenderEnabledActionTransferTaskbundle = defenderEnabledActionTransferTaskbundle;
    }

    public String getDefenderComputerStateCleanActionTransferTaskbundle() {
        return defenderComputerStateCleanActionTransferTaskbundle;
    }

    public void setDefenderComputerStateCleanActionTransferTaskbundle(String defenderComputerStateCleanActionTransferTaskbundle) {
        this.defenderComputerStateCleanActionTransferTaskbundle = defenderComputerStateCleanActionTransferTaskbundle;
    }

    public String getDefenderSignatureUpToDateActionTransferTaskbundle() {
        return defenderSignatureUpToDateActionTransferTaskbundle;
    }

    public void setDefenderSignatureUpToDateActionTransferTaskbundle(String defenderSignatureUpToDateActionTransferTaskbundle) {
        this.defenderSignatureUpToDateActionTransferTaskbundle = defenderSignatureUpToDateActionTransferTaskbundle;
    }

    public String getMandatoryAppReputationActionTransferTaskbundle() {
        return mandatoryAppReputationActionTransferTaskbundle;
    }

    public void setMandatoryAppReputationActionTransferTaskbundle(String mandatoryAppReputationActionTransferTaskbundle) {
        this.mandatoryAppReputationActionTransferTaskbundle = mandatoryAppReputationActionTransferTaskbundle;
    }

    /**
     * Report-health accessors only expose their fields; like the action flags, these strings are
     * not assigned by initCriteria or saveCriterias.
     */
    public String getManagedActionReportHealth() {
        return managedActionReportHealth;
    }

    public void setManagedActionReportHealth(String managedActionReportHealth) {
        this.managedActionReportHealth = managedActionReportHealth;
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

    public String getEncryptionActiveActionReportHealth() {
        return encryptionActiveActionReportHealth;
    }

    public void setEncryptionActiveActionReportHealth(String encryptionActiveActionReportHealth) {
        this.encryptionActiveActionReportHealth = encryptionActiveActionReportHealth;
    }

    public String getPasscodePresentActionReportHealth() {
        return passcodePresentActionReportHealth;
    }

    public void setPasscodePresentActionReportHealth(String passcodePresentActionReportHealth) {
        this.passcodePresentActionReportHealth = passcodePresentActionReportHealth;
    }

    public String getDefenderEnabledActionReportHealth() {
        return defenderEnabledActionReportHealth;
    }

    public void setDefenderEnabledActionReportHealth(String defenderEnabledActionReportHealth) {
        this.defenderEnabledActionReportHealth = defenderEnabledActionReportHealth;
    }

    public String getDefenderComputerStateCleanActionReportHealth() {
        return defenderComputerStateCleanActionReportHealth;
    }

    public void setDefenderComputerStateCleanActionReportHealth(String defenderComputerStateCleanActionReportHealth) {
        this.defenderComputerStateCleanActionReportHealth = defenderComputerStateCleanActionReportHealth;
    }

    public String getDefenderSignatureUpToDateActionReportHealth() {
        return defenderSignatureUpToDateActionReportHealth;
    }

    public void setDefenderSignatureUpToDateActionReportHealth(String defenderSignatureUpToDateActionReportHealth) {
        this.defenderSignatureUpToDateActionReportHealth = defenderSignatureUpToDateActionReportHealth;
    }

    /**
     * Returns null until the setter is called, because this field has no initializer.
     */
    public String getMandatoryAppReputationActionReportHealth() {
        return mandatoryAppReputationActionReportHealth;
    }

    public void setMandatoryAppReputationActionReportHealth(String mandatoryAppReputationActionReportHealth) {
        this.mandatoryAppReputationActionReportHealth = mandatoryAppReputationActionReportHealth;
    }

}

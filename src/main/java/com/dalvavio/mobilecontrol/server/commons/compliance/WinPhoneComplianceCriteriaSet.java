/*
 * Holds the Windows Phone compliance settings and copies them between this object and a generic
 * ComplianceCriteriaSet. Each criterion has one value plus four violation-action settings.
 * initCriteria takes one stored criterion at a time, loads its value into the matching field by
 * key, and passes its violation actions to an inherited helper under that field group's name.
 * saveCriterias goes the other way: it overwrites each Windows Phone criterion in the set with the
 * field values, then adds a criterion for every key that was missing. Finally it rejects a minimum
 * OS version above the maximum. The fields are filled by initCriteria or the setters and read back
 * by saveCriterias.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Each criterion owns a group of five fields sharing one prefix: the value as a String, three
 * boolean actions (DisallowEas, DisallowNac, SendAdminMail) and a ReportHealth String. Apart from
 * the accessors, no code in this class reads or writes the action fields directly.
 */
public class WinPhoneComplianceCriteriaSet extends PlatformComplianceCriteriaSet {

    /**
     * Each constant's text equals the prefix of one field group below, for example "maxAppSyncGap"
     * for maxAppSyncGap and maxAppSyncGapActionDisallowEas. It is the name handed to the inherited
     * checkActionsForComplianceCriteria and appendActionsForComplianceCritera, together with the
     * criterion or its actions.
     */
    private static final String LOCATE_REQUIRED = "locateRequired";
    private static final String MIN_CLIENT_VERSION = "minClientVersion";
    private static final String ENCRYPTION_ACTIVE = "encryptionActive";
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
    private static final String MAX_VERSION = "maxVersion";
    private static final String MIN_VERSION = "minVersion";
    private static final String PASSCODE_PRESENT = "passcodePresent";
    private static final String MAX_APP_SYNC_GAP = "maxAppSyncGap";
    private static final String MANAGED = "managed";

    /**
     * Starts as the string form of true. initCriteria resets it to true instead of reading the
     * stored value, and saveCriterias writes true without reading it.
     */
    private String managed = BooleanParser.parseStringNumber(true);
    private boolean managedActionDisallowEas;
    private boolean managedActionDisallowNac;
    private String managedActionReportHealth;
    private boolean managedActionSendAdminMail;

    private String minClientVersion;
    private boolean minClientVersionActionDisallowEas;
    private boolean minClientVersionActionDisallowNac;
    private String minClientVersionActionReportHealth;
    private boolean minClientVersionActionSendAdminMail;

    /**
     * The "---" marker is what saveCriterias treats as no bound: while minVersion or maxVersion is
     * "---" or null, the min/max consistency check is skipped. This holds for the default, so a
     * fresh object never fails that check.
     */
    private String minVersion = "---";
    private boolean minVersionActionDisallowEas;
    private boolean minVersionActionDisallowNac;
    private String minVersionActionReportHealth;
    private boolean minVersionActionSendAdminMail;

    private String maxVersion = "---";
    private boolean maxVersionActionDisallowEas;
    private boolean maxVersionActionDisallowNac;
    private String maxVersionActionReportHealth;
    private boolean maxVersionActionSendAdminMail;

    /**
     * Both sync-gap limits start at "-1" and are kept as strings. This class never parses or
     * compares them; it only copies them into and out of criteria.
     */
    private String maxClientSyncGap = "-1";
    private boolean maxClientSyncGapActionDisallowEas;
    private boolean maxClientSyncGapActionDisallowNac;
    private String maxClientSyncGapActionReportHealth;
    private boolean maxClientSyncGapActionSendAdminMail;

    private String maxAppSyncGap = "-1";
    private boolean maxAppSyncGapActionDisallowEas;
    private boolean maxAppSyncGapActionDisallowNac;
    private String maxAppSyncGapActionReportHealth;
    private boolean maxAppSyncGapActionSendAdminMail;

    private String encryptionActive;
    private boolean encryptionActiveActionDisallowEas;
    private boolean encryptionActiveActionDisallowNac;
    private String encryptionActiveActionReportHealth;
    private boolean encryptionActiveActionSendAdminMail;

    /**
     * Starts as the string form of true, the opposite default to encryptionActive and
     * locateRequired. Unlike managed, its stored value is read by initCriteria and written back by
     * saveCriterias.
     */
    private String passcodePresent = BooleanParser.parseStringNumber(true);
    private boolean passcodePresentActionDisallowEas;
    private boolean passcodePresentActionDisallowNac;
    private String passcodePresentActionReportHealth;
    private boolean passcodePresentActionSendAdminMail;

    private String locateRequired;
    private boolean locateRequiredActionDisallowEas;
    private boolean locateRequiredActionDisallowNac;
    private String locateRequiredActionReportHealth;
    private boolean locateRequiredActionSendAdminMail;

    /**
     * Sets the three value defaults that have no field initialiser. After construction all nine
     * value fields are non-null, every boolean action is false, and every ReportHealth string is
     * null until a setter or initCriteria's helper changes them.
     */
    public WinPhoneComplianceCriteriaSet() {
        encryptionActive = BooleanParser.parseStringNumber(false);
        minClientVersion = "";
        locateRequired = BooleanParser.parseStringNumber(false);
    }

    /**
     * Dispatches on the criterion's key with a chain of equals tests, so a key matching none of
     * the nine branches changes nothing. The platform is not checked here, unlike in
     * saveCriterias: any criterion with one of these keys overwrites the field. The value is
     * copied as is, so a null value nulls the field; for the OS bounds that turns the min/max
     * check off. Each branch then passes the violation actions and isCentral to the inherited
     * helper under the group's constant.
     */
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral)
            throws ReflectiveOperationException {
        // The stored value of the managed criterion is ignored. The field is always set to true,
        // matching what saveCriterias writes back.
        if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
            managed = BooleanParser.parseStringNumber(true);
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wp_max_app_sync_gap.equals(crit.getCriteriaKey())) {
            maxAppSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_APP_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
            passcodePresent = crit.getValue();
            checkActionsForComplianceCriteria(PASSCODE_PRESENT, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
            // For minVersion and maxVersion, a stored "---" is kept as is and later skips the
            // consistency check. Any other text is compared as a version when saving.
            minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
            maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
            maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.wp_encryption_active.equals(crit.getCriteriaKey())) {
            encryptionActive = crit.getValue();
            checkActionsForComplianceCriteria(
                    ENCRYPTION_ACTIVE, crit.getComplianceViolationActions(), isCentral
            );
        } else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
            minClientVersion = crit.getValue();
            checkActionsForComplianceCriteria(
                    MIN_CLIENT_VERSION,
                    crit.getComplianceViolationActions(),
                    isCentral
            );
        } else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
            locateRequired = crit.getValue();
            checkActionsForComplianceCriteria(
                    LOCATE_REQUIRED, crit.getComplianceViolationActions(), isCentral
            );
        }
    }

    /**
     * Writes this object's values into the given set in place and returns nothing.
     * isContainerAvailable and isCentral are only forwarded to the inherited
     * appendActionsForComplianceCritera, once for every criterion that is rewritten or created.
     */
    @Override
    public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet,
                              Boolean isContainerAvailable, Boolean isSmSecAvailable, boolean isCentral)
            throws ReflectiveOperationException, InconsistentComplianceSettingException {
        // One flag per key records whether a Windows Phone criterion with that key is already in
        // the set. A key found once or more is never added again. For example, a set holding only
        // the Windows Phone passcode criterion ends the method with nine Windows Phone criteria:
        // one rewritten and eight created.
        boolean foundManaged = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundMaxAppSyncGap = false;
        boolean foundPasscodePresent = false;
        boolean foundEncryptionActive = false;
        boolean foundMinClientVersion = false;
        boolean foundLocateRequired = false;

        // A null collection is replaced by an empty HashSet. The loop then runs zero times and all
        // nine criteria are created fresh instead of failing on a null iteration.
        if (complianceCriteriaSet.getComplianceCriterias() == null) {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<>());
        }

        // Only criteria of the windowsphone platform are rewritten; other platforms' criteria and
        // Windows Phone criteria with other keys are left untouched. If two Windows Phone criteria
        // share a key, both receive the same value and actions.
        for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias()) {
            if (!OsPlatform.windowsphone.equals(crit.getPlatform())) {
                continue;
            }

            if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
                foundManaged = true;
                // The managed criterion is always saved as true, whatever the managed field holds.
                crit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(
                        MANAGED, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.general_passcode_present.equals(crit.getCriteriaKey())) {
                foundPasscodePresent = true;
                crit.setValue(passcodePresent);
                appendActionsForComplianceCritera(
                        PASSCODE_PRESENT, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.wp_max_app_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxAppSyncGap = true;
                crit.setValue(maxAppSyncGap);
                appendActionsForComplianceCritera(
                        MAX_APP_SYNC_GAP, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
                foundMaxClientSyncGap = true;
                crit.setValue(maxClientSyncGap);
                appendActionsForComplianceCritera(
                        MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
                foundMinVersion = true;
                crit.setValue(minVersion);
                appendActionsForComplianceCritera(
                        MIN_VERSION, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
                foundMaxVersion = true;
                crit.setValue(maxVersion);
                appendActionsForComplianceCritera(
                        MAX_VERSION, crit, isContainerAvailable, isCentral
                );
            } else if (ComplianceCriteriaType.wp_encryption_active.equals(crit.getCriteriaKey())) {
                foundEncryptionActive = true;
                crit.setValue(encryptionActive);
                appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
            } else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey())) {
                foundMinClientVersion = true;
                crit.setValue(minClientVersion);
                appendActionsForComplianceCritera(
                        MIN_CLIENT_VERSION,
                        crit,
                        isContainerAvailable,
                        isCentral
                );
            } else if (ComplianceCriteriaType.ios_app_locate_active.equals(crit.getCriteriaKey())) {
                foundLocateRequired = true;
                crit.setValue(locateRequired);
                appendActionsForComplianceCritera(LOCATE_REQUIRED, crit, isContainerAvailable, isCentral);
            }

        }

        // New criteria are added only after the loop has finished. Adding to the collection while
        // iterating over it could make a HashSet iterator throw ConcurrentModificationException.
        // Each block builds the criterion completely, key, platform, value and actions, before
        // adding it to the set.
        if (!foundManaged) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.windowsphone);
            // Like the rewrite in the loop, a newly created managed criterion is set to true
            // rather than to the managed field.
            crit.setValue(BooleanParser.parseStringNumber(true));
            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundPasscodePresent) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_passcode_present);
            crit.setValue(passcodePresent);
            crit.setPlatform(OsPlatform.windowsphone);
            appendActionsForComplianceCritera(PASSCODE_PRESENT, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(minVersion);
            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundEncryptionActive) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wp_encryption_active);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(encryptionActive);
            appendActionsForComplianceCritera(ENCRYPTION_ACTIVE, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinClientVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_clientversion);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(minClientVersion);
            appendActionsForComplianceCritera(
                    MIN_CLIENT_VERSION,
                    crit,
                    isContainerAvailable,
                    isCentral
            );
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(maxVersion);
            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxClientSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(maxClientSyncGap);
            appendActionsForComplianceCritera(
                    MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral
            );
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxAppSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.wp_max_app_sync_gap);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(maxAppSyncGap);
            appendActionsForComplianceCritera(
                    MAX_APP_SYNC_GAP, crit, isContainerAvailable, isCentral
            );
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundLocateRequired) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.ios_app_locate_active);
            crit.setPlatform(OsPlatform.windowsphone);
            crit.setValue(locateRequired);
            appendActionsForComplianceCritera(
                    LOCATE_REQUIRED, crit, isContainerAvailable, isCentral
            );
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // Runs only after every criterion has been rewritten or added, so when it throws, the
        // caller's set already holds the new values. A null or "---" on either side skips the
        // comparison entirely, so a single bound is never checked.
        if (minVersion != null
                && !"---".equals(minVersion)
                && maxVersion != null
                && !"---".equals(maxVersion)) {
            // both min and max version can be set so the they have to be consistent; if they're
            // not saving will be aborted
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            // DefaultArtifactVersion from Maven compares version segments numerically. For
            // example, min "10.0" against max "8.1" compares 10 with 8, and compareTo is positive.
            // A plain string comparison would order "10.0" before "8.1".
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);
            // Only a strictly greater minimum fails. Equal bounds such as "8.1" and "8.1" give
            // zero and are accepted.
            if (min.compareTo(max) > 0) {
                throw new MinMaxOsInconsistentException(
                        "min os and max os compliance settings are inconsistent",
                        OsPlatform.windowsphone
                );
            }
        }
    }

    public String getManaged() {
        return managed;
    }

    /**
     * A value set here has no effect on saving: saveCriterias always writes true for the managed
     * criterion, and initCriteria resets the field to true.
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

    public boolean isManagedActionSendAdminMail() {
        return managedActionSendAdminMail;
    }

    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    public String getMinClientVersion() {
        return minClientVersion;
    }

    /**
     * Written unchanged into the general_min_clientversion criterion. Unlike the OS bounds, it is
     * never compared with anything in this class.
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

    public boolean isMinClientVersionActionSendAdminMail() {
        return minClientVersionActionSendAdminMail;
    }

    public void setMinClientVersionActionSendAdminMail(boolean minClientVersionActionSendAdminMail) {
        this.minClientVersionActionSendAdminMail = minClientVersionActionSendAdminMail;
    }

    public String getMinVersion() {
        return minVersion;
    }

    /**
     * A value other than null or "---" takes part in the min/max check in saveCriterias, which
     * throws if it orders above a set maximum.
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

    public String getMaxClientSyncGap() {
        return maxClientSyncGap;
    }

    /**
     * Stored as text and written unchanged into the general_max_client_sync_gap criterion; no
     * range or number check happens here.
     */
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

    public void setMaxClientSyncGapActionSendAdminMail(boolean maxClientSyncGapActionSendAdminMail) {
        this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
    }

    public String getMaxAppSyncGap() {
        return maxAppSyncGap;
    }

    /**
     * Stored as text and written unchanged into the wp_max_app_sync_gap criterion, with the same
     * lack of validation as the client sync gap.
     */
    public void setMaxAppSyncGap(String maxAppSyncGap) {
        this.maxAppSyncGap = maxAppSyncGap;
    }

    public boolean isMaxAppSyncGapActionDisallowEas() {
        return maxAppSyncGapActionDisallowEas;
    }

    public void setMaxAppSyncGapActionDisallowEas(boolean maxAppSyncGapActionDisallowEas) {
        this.maxAppSyncGapActionDisallowEas = maxAppSyncGapActionDisallowEas;
    }

    public boolean isMaxAppSyncGapActionSendAdminMail() {
        return maxAppSyncGapActionSendAdminMail;
    }

    public void setMaxAppSyncGapActionSendAdminMail(boolean maxAppSyncGapActionSendAdminMail) {
        this.maxAppSyncGapActionSendAdminMail = maxAppSyncGapActionSendAdminMail;
    }

    public String getEncryptionActive() {
        return encryptionActive;
    }

    /**
     * Written back under the wp_encryption_active key; a null here makes the saved criterion's
     * value null as well.
     */
    public void setEncryptionActive(String encryptionActive) {
        this.encryptionActive = encryptionActive;
    }

    public boolean isEncryptionActiveActionDisallowEas() {
        return encryptionActiveActionDisallowEas;
    }

    public void setEncryptionActiveActionDisallowEas(boolean encryptionActiveActionDisallowEas) {
        this.encryptionActiveActionDisallowEas = encryptionActiveActionDisallowEas;
    }

    public boolean isEncryptionActiveActionSendAdminMail() {
        return encryptionActiveActionSendAdminMail;
    }

    public void setEncryptionActiveActionSendAdminMail(boolean encryptionActiveActionSendAdminMail) {
        this.encryptionActiveActionSendAdminMail = encryptionActiveActionSendAdminMail;
    }

    public String getPasscodePresent() {
        return passcodePresent;
    }

    /**
     * Written back under the general_passcode_present key, with the same lack of validation as the
     * other value fields.
     */
    public void setPasscodePresent(String passcodePresent) {
        this.passcodePresent = passcodePresent;
    }

    public boolean isPasscodePresentActionDisallowEas() {
        return passcodePresentActionDisallowEas;
    }

    public void setPasscodePresentActionDisallowEas(boolean passcodePresentActionDisallowEas) {
        this.passcodePresentActionDisallowEas = passcodePresentActionDisallowEas;
    }

    public boolean isPasscodePresentActionSendAdminMail() {
        return passcodePresentActionSendAdminMail;
    }

    public void setPasscodePresentActionSendAdminMail(boolean passcodePresentActionSendAdminMail) {
        this.passcodePresentActionSendAdminMail = passcodePresentActionSendAdminMail;
    }

    public String getLocateRequired() {
        return locateRequired;
    }

    /**
     * Written back under the ios_app_locate_active key, not a Windows Phone specific one.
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

    public boolean isLocateRequiredActionSendAdminMail() {
        return locateRequiredActionSendAdminMail;
    }

    public void setLocateRequiredActionSendAdminMail(boolean locateRequiredActionSendAdminMail) {
        this.locateRequiredActionSendAdminMail = locateRequiredActionSendAdminMail;
    }

    /**
     * The DisallowNac flags are plain bean properties like the other actions; no method in this
     * class besides these accessors reads them.
     */
    public boolean isManagedActionDisallowNac() {
        return managedActionDisallowNac;
    }

    public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
        this.managedActionDisallowNac = managedActionDisallowNac;
    }

    public boolean isMinClientVersionActionDisallowNac() {
        return minClientVersionActionDisallowNac;
    }

    public void setMinClientVersionActionDisallowNac(boolean minClientVersionActionDisallowNac) {
        this.minClientVersionActionDisallowNac = minClientVersionActionDisallowNac;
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

    public boolean isEncryptionActiveActionDisallowNac() {
        return encryptionActiveActionDisallowNac;
    }

    public void setEncryptionActiveActionDisallowNac(boolean encryptionActiveActionDisallowNac) {
        this.encryptionActiveActionDisallowNac = encryptionActiveActionDisallowNac;
    }

    public boolean isPasscodePresentActionDisallowNac() {
        return passcodePresentActionDisallowNac;
    }

    public void setPasscodePresentActionDisallowNac(boolean passcodePresentActionDisallowNac) {
        this.passcodePresentActionDisallowNac = passcodePresentActionDisallowNac;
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
     * Like setMinVersion, a value other than null or "---" is compared against the minimum when
     * saving. A maximum that orders below a set minimum makes saveCriterias throw.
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
     * The ReportHealth settings are Strings, unlike the three boolean actions in each group. Apart
     * from these accessors, no method in this class reads them.
     */
    public String getManagedActionReportHealth() {
        return managedActionReportHealth;
    }

    public void setManagedActionReportHealth(String managedActionReportHealth) {
        this.managedActionReportHealth = managedActionReportHealth;
    }

    public String getMinClientVersionActionReportHealth() {
        return minClientVersionActionReportHealth;
    }

    public void setMinClientVersionActionReportHealth(String minClientVersionActionReportHealth) {
        this.minClientVersionActionReportHealth = minClientVersionActionReportHealth;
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

    public String getMaxAppSyncGapActionReportHealth() {
        return maxAppSyncGapActionReportHealth;
    }

    public void setMaxAppSyncGapActionReportHealth(String maxAppSyncGapActionReportHealth) {
        this.maxAppSyncGapActionReportHealth = maxAppSyncGapActionReportHealth;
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

    public String getLocateRequiredActionReportHealth() {
        return locateRequiredActionReportHealth;
    }

    public void setLocateRequiredActionReportHealth(String locateRequiredActionReportHealth) {
        this.locateRequiredActionReportHealth = locateRequiredActionReportHealth;
    }

}

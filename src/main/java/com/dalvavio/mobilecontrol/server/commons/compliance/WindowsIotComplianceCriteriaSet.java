/*
 * Holds the Windows IoT compliance settings (managed flag, maximum client sync gap, minimum and
 * maximum OS version) as strings and moves them between these fields and a ComplianceCriteriaSet.
 * initCriteria copies one stored criterion's value into the matching field and checks its
 * violation actions. saveCriterias writes the fields back: it updates each windowsiot criterion
 * already present and adds any of the four keys that are missing. Both methods pass the key
 * constants to inherited action helpers. After writing, saveCriterias rejects a minimum version
 * that sorts above the maximum.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Compliance criteria set for windows iot devices.
 */
public class WindowsIotComplianceCriteriaSet extends PlatformComplianceCriteriaSet {
    /**
     * Keys handed to the inherited action helpers; each matches the prefix of the related
     * ActionSendAdminMail and ActionDisallowNac field names, e.g. MANAGED and
     * managedActionSendAdminMail.
     */
    private static final String MANAGED = "managed";
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
    private static final String MAX_VERSION = "maxVersion";
    private static final String MIN_VERSION = "minVersion";

    /**
     * Marks a version bound as unset: saveCriterias only compares the two bounds when neither of
     * them equals this value.
     */
    private static final String DEFAULT_VERSION = "---";

    /**
     * Starts as the string BooleanParser gives for true; initCriteria resets it to that same
     * string whatever the criterion holds.
     */
    private String managed = BooleanParser.parseStringNumber(true);
    private boolean managedActionSendAdminMail;
    private boolean managedActionDisallowNac;

    private String maxClientSyncGap;
    private boolean maxClientSyncGapActionSendAdminMail;
    private boolean maxClientSyncGapActionDisallowNac;

    private String maxVersion;
    private boolean maxVersionActionSendAdminMail;
    private boolean maxVersionActionDisallowNac;

    private String minVersion = DEFAULT_VERSION;
    private boolean minVersionActionSendAdminMail;
    private boolean minVersionActionDisallowNac;

    /**
     * Gives maxVersion the unset marker and maxClientSyncGap the string "-1". saveCriterias writes
     * these values when initCriteria has not loaded others.
     */
    public WindowsIotComplianceCriteriaSet() {
        this.maxVersion = DEFAULT_VERSION;
        this.maxClientSyncGap = "-1";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable,
            Boolean isSmSecAvailable, boolean isCentral) throws ReflectiveOperationException, InconsistentComplianceSettingException {
        boolean foundManaged = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;

        // A null collection is replaced by an empty set so that the loop and the later adds work;
        // the caller's set object then holds the new criteria.
        if (complianceCriteriaSet.getComplianceCriterias() == null) {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<>());
        }

        // Existing criteria are updated in place, and the found flags record which of the four
        // keys were seen so that the blocks below add only the missing ones. Criteria of other
        // platforms are left untouched. If a key appears twice for windowsiot, every copy gets the
        // same value and actions.
        for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias()) {
            if (!OsPlatform.windowsiot.equals(crit.getPlatform())) {
                continue;
            }

            if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
                foundManaged = true;
                // The managed criterion is always written with the true string, not with the
                // managed field.
                crit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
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
            }
        }

        // Each missing key gets a new windowsiot criterion holding the current field value, built
        // the same way as the in-place update, so after this point the set holds all four keys for
        // this platform.
        if (!foundManaged) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.windowsiot);
            crit.setValue(BooleanParser.parseStringNumber(true));
            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxClientSyncGap) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.windowsiot);
            crit.setValue(maxClientSyncGap);
            appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.windowsiot);
            crit.setValue(minVersion);
            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxVersion) {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.windowsiot);
            crit.setValue(maxVersion);
            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // Runs only after the set has been changed, so a caller that catches the exception still
        // holds the updated criteria. A null bound, or one equal to DEFAULT_VERSION, skips the
        // check.
        if (minVersion != null && !DEFAULT_VERSION.equals(minVersion) && maxVersion != null && !DEFAULT_VERSION
                .equals(maxVersion)) {
            // Maven's DefaultArtifactVersion compares numeric parts as numbers. For example, min
            // "11" against max "10" throws, while min "10.0" against max "10.0.1" passes because
            // 10.0 sorts below 10.0.1; equal versions also pass.
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);

            if (min.compareTo(max) > 0) {
                throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent",
                        OsPlatform.windowsphone);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException {
        // Reads one criterion back into the fields, and keys other than the four are ignored. A
        // null value stored for a version bound leaves that bound null, which turns off the
        // min/max check in saveCriterias.
        if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey())) {
            managed = BooleanParser.parseStringNumber(true);
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey())) {
            maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey())) {
            minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        } else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey())) {
            maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        }
    }

    public String getManaged() {
        return managed;
    }

    public void setManaged(String managed) {
        this.managed = managed;
    }

    public boolean isManagedActionSendAdminMail() {
        return managedActionSendAdminMail;
    }

    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail) {
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    public String getMaxClientSyncGap() {
        return maxClientSyncGap;
    }

    public void setMaxClientSyncGap(String maxClientSyncGap) {
        this.maxClientSyncGap = maxClientSyncGap;
    }

    public boolean isMaxClientSyncGapActionSendAdminMail() {
        return maxClientSyncGapActionSendAdminMail;
    }

    public void setMaxClientSyncGapActionSendAdminMail(boolean maxClientSyncGapActionSendAdminMail) {
        this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public boolean isMaxVersionActionSendAdminMail() {
        return maxVersionActionSendAdminMail;
    }

    public void setMaxVersionActionSendAdminMail(boolean maxVersionActionSendAdminMail) {
        this.maxVersionActionSendAdminMail = maxVersionActionSendAdminMail;
    }

    public String getMinVersion() {
        return minVersion;
    }

    /**
     * Accepts any string; the value is not parsed until saveCriterias compares it with maxVersion.
     */
    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public boolean isMinVersionActionSendAdminMail() {
        return minVersionActionSendAdminMail;
    }

    public void setMinVersionActionSendAdminMail(boolean minVersionActionSendAdminMail) {
        this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
    }

    public boolean isManagedActionDisallowNac() {
        return managedActionDisallowNac;
    }

    public void setManagedActionDisallowNac(boolean managedActionDisallowNac) {
        this.managedActionDisallowNac = managedActionDisallowNac;
    }

    public boolean isMaxClientSyncGapActionDisallowNac() {
        return maxClientSyncGapActionDisallowNac;
    }

    public void setMaxClientSyncGapActionDisallowNac(boolean maxClientSyncGapActionDisallowNac) {
        this.maxClientSyncGapActionDisallowNac = maxClientSyncGapActionDisallowNac;
    }

    public boolean isMaxVersionActionDisallowNac() {
        return maxVersionActionDisallowNac;
    }

    public void setMaxVersionActionDisallowNac(boolean maxVersionActionDisallowNac) {
        this.maxVersionActionDisallowNac = maxVersionActionDisallowNac;
    }

    public boolean isMinVersionActionDisallowNac() {
        return minVersionActionDisallowNac;
    }

    public void setMinVersionActionDisallowNac(boolean minVersionActionDisallowNac) {
        this.minVersionActionDisallowNac = minVersionActionDisallowNac;
    }
}

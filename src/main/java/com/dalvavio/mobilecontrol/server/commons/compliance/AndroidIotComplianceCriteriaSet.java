/*
 * Holds the Android IoT compliance settings as flat fields and copies them to and from the generic
 * criterion rows of a ComplianceCriteriaSet. initCriteria takes one stored criterion and loads its
 * value and violation actions into the matching field. saveCriterias goes the other way: it
 * overwrites the Android IoT rows for the five handled keys and adds a row for each key that is
 * missing. The managed criterion is always written as the true value, whatever the field holds.
 * After saving, the minimum and maximum OS versions are compared, and a minimum above the maximum
 * raises MinMaxOsInconsistentException.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Pojo class for the Android Iot compliance criteria set
 *
 * @see PlatformComplianceCriteriaSet
 */
public class AndroidIotComplianceCriteriaSet extends PlatformComplianceCriteriaSet
{
    // since the Iot policy does not support 'managed = false' 'managed' is always set to true (1)
    private String managed = BooleanParser.parseStringNumber(true);

    /**
     * Each of the five criteria has a DisallowNac and a SendAdminMail flag pair, named after its
     * key prefix constant below; these flags are set and read only through the accessors.
     */
    private boolean managedActionDisallowNac;
    private boolean managedActionSendAdminMail;

    /**
     * Kept as a string and copied unchanged into the criterion value; the constructor default is
     * "-1".
     */
    private String maxClientSyncGap;
    private boolean maxClientSyncGapActionDisallowNac;
    private boolean maxClientSyncGapActionSendAdminMail;

    // app version string
    private String minClientVersion;
    private boolean minClientVersionActionDisallowNac;
    private boolean minClientVersionActionSendAdminMail;

    /**
     * OS version bounds, compared with Maven version ordering in saveCriterias unless either bound
     * is null or DEFAULT_VERSION.
     */
    private String maxVersion;
    private boolean maxVersionActionDisallowNac;
    private boolean maxVersionActionSendAdminMail;

    private String minVersion;
    private boolean minVersionActionDisallowNac;
    private boolean minVersionActionSendAdminMail;

    /**
     * Key prefixes handed to the inherited action helpers together with each criterion; each one
     * matches the start of its setting's field names, for example MAX_VERSION and
     * maxVersionActionDisallowNac.
     */
    private static final String MANAGED = "managed";
    private static final String MAX_CLIENT_SYNC_GAP = "maxClientSyncGap";
    private static final String MAX_VERSION = "maxVersion";
    private static final String MIN_VERSION = "minVersion";
    private static final String MIN_CLIENT_VERSION = "minClientVersion";

    // the default version for a new compliance criteria set; a version setting with only this value
    // is not checked against the other version bound
    private static final String DEFAULT_VERSION = "---";


    /**
     * Defaults for a new set: both OS bounds are DEFAULT_VERSION, so the min/max check is skipped,
     * the sync gap is "-1" and the minimum client version is empty. managed gets its value from
     * its field initializer.
     */
    public AndroidIotComplianceCriteriaSet()
    {
        minVersion = DEFAULT_VERSION;
        maxVersion = DEFAULT_VERSION;
        maxClientSyncGap = "-1";
        minClientVersion = "";
    }

    /**
     * Writes this object's settings into complianceCriteriaSet. The loop handles only criteria
     * whose platform is androidiot and whose key is one of the five handled ones. For each, it
     * sets the value and lets appendActionsForComplianceCritera attach actions for that key
     * prefix; rows of other platforms or other keys are left as they are. The found flags then
     * decide which of the five criteria still have to be created.
     */
    @Override
    public void saveCriterias(ComplianceCriteriaSet complianceCriteriaSet, Boolean isContainerAvailable, Boolean isSmSecAvailable, boolean isCentral) throws ReflectiveOperationException, InconsistentComplianceSettingException
    {
        // One flag per handled key. If the set holds two androidiot rows with the same key, the
        // loop updates both, the flag stays true and no further row is added.
        boolean foundManaged = false;
        boolean foundMaxClientSyncGap = false;
        boolean foundMinVersion = false;
        boolean foundMaxVersion = false;
        boolean foundMinClientVersion = false;

        // A set with no collection gets an empty HashSet, so the loop runs zero times and all five
        // criteria are created below.
        if (complianceCriteriaSet.getComplianceCriterias() == null)
        {
            complianceCriteriaSet.setComplianceCriterias(new HashSet<>());
        }

        for (ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias())
        {
            // Rows of other platforms in the same set are skipped; without this filter an Android
            // IoT save would overwrite another platform's values stored under the same keys.
            if (!OsPlatform.androidiot.equals(crit.getPlatform())) continue;

            if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey()))
            {
                foundManaged = true;
                // The stored value is replaced by the true value even if the row or the managed
                // field held something else.
                crit.setValue(BooleanParser.parseStringNumber(true));
                appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);
            }
            else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey()))
            {
                foundMaxClientSyncGap = true;
                crit.setValue(maxClientSyncGap);
                appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);

            }
            else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey()))
            {
                foundMinVersion = true;
                crit.setValue(minVersion);
                appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);
            }
            else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey()))
            {
                foundMaxVersion = true;
                crit.setValue(maxVersion);
                appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);
            }
            else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey()))
            {
                foundMinClientVersion = true;
                crit.setValue(minClientVersion);
                appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);
            }
        }

        // Missing criteria are built with the same key, platform, value and action handling as the
        // update branches above, then added to the set. For example, a set that holds only the
        // androidiot general_managed row ends up with five androidiot rows.
        if (!foundManaged)
        {
            // since the Iot policy does not support 'managed = false' 'managed' will always be set to true (1)
            // => Iot devices are always managed
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_managed);
            crit.setPlatform(OsPlatform.androidiot);
            crit.setValue(BooleanParser.parseStringNumber(true));
            appendActionsForComplianceCritera(MANAGED, crit, isContainerAvailable, isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMaxClientSyncGap)
        {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_client_sync_gap);
            crit.setPlatform(OsPlatform.androidiot);
            crit.setValue(maxClientSyncGap);
            appendActionsForComplianceCritera(MAX_CLIENT_SYNC_GAP, crit, isContainerAvailable, isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinClientVersion)
        {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_clientversion);
            crit.setPlatform(OsPlatform.androidiot);
            crit.setValue(minClientVersion);
            appendActionsForComplianceCritera(MIN_CLIENT_VERSION, crit, isContainerAvailable, isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        if (!foundMinVersion)
        {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_min_osversion);
            crit.setPlatform(OsPlatform.androidiot);
            crit.setValue(minVersion);
            appendActionsForComplianceCritera(MIN_VERSION, crit, isContainerAvailable, isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }
        if (!foundMaxVersion)
        {
            ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey(ComplianceCriteriaType.general_max_osversion);
            crit.setPlatform(OsPlatform.androidiot);
            crit.setValue(maxVersion);
            appendActionsForComplianceCritera(MAX_VERSION, crit, isContainerAvailable, isCentral);

            complianceCriteriaSet.addComplianceCritieria(crit);
        }

        // Runs after the criteria have been written, so when the exception is thrown the set
        // already carries the new values. The comparison happens only when both bounds are
        // non-null and neither is DEFAULT_VERSION.
        if (minVersion != null && !DEFAULT_VERSION.equals(minVersion) && maxVersion != null && !DEFAULT_VERSION.equals(maxVersion))
        {
            DefaultArtifactVersion max = new DefaultArtifactVersion(maxVersion);
            DefaultArtifactVersion min = new DefaultArtifactVersion(minVersion);
            // DefaultArtifactVersion compares the version numerically by component, not as text.
            // With min "10" and max "9" the result is positive and the exception is thrown, while
            // min "9.1" and max "10" pass even though "9.1" sorts after "10" as a string. Equal
            // bounds compare as zero and pass.
            if (min.compareTo(max) > 0)
            {
                throw new MinMaxOsInconsistentException("min os and max os compliance settings are inconsistent", OsPlatform.android);
            }
        }
    }

    /**
     * Copies one stored criterion into the matching field and passes its violation actions, with
     * the key prefix, to checkActionsForComplianceCriteria. The criterion's platform is not
     * checked here, and a key other than the five handled ones leaves the object unchanged.
     */
    @Override
    public void initCriteria(ComplianceCriteria crit, boolean isCentral) throws ReflectiveOperationException
    {
        if (ComplianceCriteriaType.general_managed.equals(crit.getCriteriaKey()))
        {
            // The stored value is ignored and managed is reset to true, matching what
            // saveCriterias writes.
            this.managed = BooleanParser.parseStringNumber(true);
            checkActionsForComplianceCriteria(MANAGED, crit.getComplianceViolationActions(), isCentral);
        }
        else if (ComplianceCriteriaType.general_max_client_sync_gap.equals(crit.getCriteriaKey()))
        {
            // Values are copied as stored, including null; a null OS bound makes saveCriterias
            // skip the min/max comparison later.
            this.maxClientSyncGap = crit.getValue();
            checkActionsForComplianceCriteria(MAX_CLIENT_SYNC_GAP, crit.getComplianceViolationActions(), isCentral);
        }
        else if (ComplianceCriteriaType.general_min_osversion.equals(crit.getCriteriaKey()))
        {
            this.minVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_VERSION, crit.getComplianceViolationActions(), isCentral);
        }
        else if (ComplianceCriteriaType.general_max_osversion.equals(crit.getCriteriaKey()))
        {
            this.maxVersion = crit.getValue();
            checkActionsForComplianceCriteria(MAX_VERSION, crit.getComplianceViolationActions(), isCentral);
        }
        else if (ComplianceCriteriaType.general_min_clientversion.equals(crit.getCriteriaKey()))
        {
            this.minClientVersion = crit.getValue();
            checkActionsForComplianceCriteria(MIN_CLIENT_VERSION, crit.getComplianceViolationActions(), isCentral);
        }
    }

    public String getManaged()
    {
        return managed;
    }

    /**
     * A value set here is returned by getManaged but is not what saveCriterias writes, since that
     * method always stores true.
     */
    public void setManaged(String managed)
    {
        this.managed = managed;
    }

    public boolean isManagedActionSendAdminMail()
    {
        return managedActionSendAdminMail;
    }

    public void setManagedActionSendAdminMail(boolean managedActionSendAdminMail)
    {
        this.managedActionSendAdminMail = managedActionSendAdminMail;
    }

    public String getMaxClientSyncGap()
    {
        return maxClientSyncGap;
    }

    public void setMaxClientSyncGap(String maxClientSyncGap)
    {
        this.maxClientSyncGap = maxClientSyncGap;
    }

    public boolean isMaxClientSyncGapActionSendAdminMail()
    {
        return maxClientSyncGapActionSendAdminMail;
    }

    public void setMaxClientSyncGapActionSendAdminMail(boolean maxClientSyncGapActionSendAdminMail)
    {
        this.maxClientSyncGapActionSendAdminMail = maxClientSyncGapActionSendAdminMail;
    }

    public String getMinClientVersion()
    {
        return minClientVersion;
    }

    public void setMinClientVersion(String minClientVersion)
    {
        this.minClientVersion = minClientVersion;
    }

    public boolean isMinClientVersionActionSendAdminMail()
    {
        return minClientVersionActionSendAdminMail;
    }

    public void setMinClientVersionActionSendAdminMail(boolean minClientVersionActionSendAdminMail)
    {
        this.minClientVersionActionSendAdminMail = minClientVersionActionSendAdminMail;
    }

    public String getMaxVersion()
    {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion)
    {
        this.maxVersion = maxVersion;
    }

    public boolean isMaxVersionActionSendAdminMail()
    {
        return maxVersionActionSendAdminMail;
    }

    public void setMaxVersionActionSendAdminMail(boolean maxVersionActionSendAdminMail)
    {
        this.maxVersionActionSendAdminMail = maxVersionActionSendAdminMail;
    }

    public String getMinVersion()
    {
        return minVersion;
    }

    public void setMinVersion(String minVersion)
    {
        this.minVersion = minVersion;
    }

    public boolean isMinVersionActionSendAdminMail()
    {
        return minVersionActionSendAdminMail;
    }

    public void setMinVersionActionSendAdminMail(boolean minVersionActionSendAdminMail)
    {
        this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
    }

    public boolean isManagedActionDisallowNac()
    {
        return managedActionDisallowNac;
    }

    public void setManagedActionDisallowNac(boolean managedActionDisallowNac)
    {
        this.managedActionDisallowNac = managedActionDisallowNac;
    }

    public boolean isMaxClientSyncGapActionDisallowNac()
    {
        return maxClientSyncGapActionDisallowNac;
    }

    public void setMaxClientSyncGapActionDisallowNac(boolean maxClientSyncGapActionDisallowNac)
    {
        this.maxClientSyncGapActionDisallowNac = maxClientSyncGapActionDisallowNac;
    }

    public boolean isMinClientVersionActionDisallowNac()
    {
        return minClientVersionActionDisallowNac;
    }

    public void setMinClientVersionActionDisallowNac(boolean minClientVersionActionDisallowNac)
    {
        this.minClientVersionActionDisallowNac = minClientVersionActionDisallowNac;
    }

    public boolean isMaxVersionActionDisallowNac()
    {
        return maxVersionActionDisallowNac;
    }

    public void setMaxVersionActionDisallowNac(boolean maxVersionActionDisallowNac)
    {
        this.maxVersionActionDisallowNac = maxVersionActionDisallowNac;
    }

    public boolean isMinVersionActionDisallowNac()
    {
        return minVersionActionDisallowNac;
    }

    public void setMinVersionActionDisallowNac(boolean minVersionActionDisallowNac)
    {
        this.minVersionActionDisallowNac = minVersionActionDisallowNac;
    }
}

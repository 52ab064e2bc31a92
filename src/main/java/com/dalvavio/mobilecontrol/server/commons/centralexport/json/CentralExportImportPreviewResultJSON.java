/*
 * Collects what an import preview reports. This covers names of device groups, policies, task
 * bundles, apps, app groups, managed documents, compliance policies and text templates, mostly one
 * list per platform, plus feature codes, counts and flags. It is a plain mutable bean with an
 * implicit no-argument constructor and one getter and setter per field, and it does no checks or
 * copying. Reference fields start null, and the int and boolean fields start at 0 and false, so a
 * value that was never set reads the same as a real zero or false.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import java.util.List;
import java.util.Map;

/**
 * An object holding the json data of the import preview result.
 *
 */
public class CentralExportImportPreviewResultJSON
{
    /**
     * Lists are stored exactly as handed over, so a null list and an empty list stay distinct to
     * anyone reading this object.
     */
    private List<String> deviceGroupNames;
    private List<String> androidPolicyNames;
    /**
     * iOS and macOS policy names are kept as String-to-String maps, unlike the lists used for the
     * other platforms. What the keys and values stand for is decided by whoever fills the maps.
     */
    private Map<String,String> iosPolicyNames;
    private Map<String,String> macOsPolicyNames;
    private List<String> winDesktopPolicyNames;
    private List<String> chromePolicyNames;
    private List<String> androidTaskbundleNames;
    private List<String> iosTaskbundleNames;
    private List<String> macOsTaskbundleNames;
    private List<String> winDesktopTaskbundleNames;
    private List<String> chromeTaskbundleNames;
    /**
     * Apps have no Chrome list, while policies, task bundles and app groups each have one for
     * Chrome.
     */
    private List<String> androidAppNames;
    private List<String> iosAppNames;
    private List<String> macOsAppNames;
    private List<String> winDesktopAppNames;
    private List<String> managedDocumentNames;
    private List<String> compliancePolicyNames;
    private List<String> androidAppGroupNames;
    private List<String> iosAppGroupNames;
    private List<String> macOsAppGroupNames;
    private List<String> winDesktopAppGroupNames;
    private List<String> chromeAppGroupNames;
    private List<String> sspTextTemplatePostInstallNames;
    private List<String> sspTextTemplateTermsOfUseNames;
    /**
     * Primitive boolean that stays false until setMspLicense(true) is called.
     */
    private boolean mspLicense;
    /**
     * Each entry pairs a feature code with its date as a CentralExportFeatureJson.
     */
    private List<CentralExportFeatureJson> featureCodes;

    private String apnsPushTopic;
    /**
     * Primitive int that reads zero both when it was never set and when the count really is zero.
     */
    private int managedDeviceCount;
    private boolean depTokenExists;

    private String afwEnterpriseId;

    private int resolvedUserCount;
    /**
     * Kept apart from resolvedUserCount, and nothing in this class keeps the two consistent with
     * each other.
     */
    private List<String> duplicatedUserEmails;

    public List<String> getDeviceGroupNames()
    {
        return deviceGroupNames;
    }

    public void setDeviceGroupNames( List<String> deviceGroupNames )
    {
        this.deviceGroupNames = deviceGroupNames;
    }

    public List<String> getAndroidPolicyNames()
    {
        return androidPolicyNames;
    }

    public void setAndroidPolicyNames( List<String> androidPolicyNames )
    {
        this.androidPolicyNames = androidPolicyNames;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show through this object.
     */
    public Map<String,String> getIosPolicyNames()
    {
        return iosPolicyNames;
    }

    public void setIosPolicyNames(Map<String,String> iosPolicyNames)
    {
        this.iosPolicyNames = iosPolicyNames;
    }

    public Map<String, String> getMacOsPolicyNames()
    {
        return macOsPolicyNames;
    }

    public void setMacOsPolicyNames( Map<String, String> macOsPolicyNames )
    {
        this.macOsPolicyNames = macOsPolicyNames;
    }

    public List<String> getWinDesktopPolicyNames()
    {
        return winDesktopPolicyNames;
    }

    public void setWinDesktopPolicyNames(List<String> winDesktopPolicyNames)
    {
        this.winDesktopPolicyNames = winDesktopPolicyNames;
    }

    public List<String> getAndroidTaskbundleNames()
    {
        return androidTaskbundleNames;
    }

    public void setAndroidTaskbundleNames( List<String> androidTaskbundleNames )
    {
        this.androidTaskbundleNames = androidTaskbundleNames;
    }

    public List<String> getIosTaskbundleNames()
    {
        return iosTaskbundleNames;
    }

    public void setIosTaskbundleNames( List<String> iosTaskbundleNames )
    {
        this.iosTaskbundleNames = iosTaskbundleNames;
    }

    public List<String> getMacOsTaskbundleNames()
    {
        return macOsTaskbundleNames;
    }

    public void setMacOsTaskbundleNames( List<String> macOsTaskbundleNames )
    {
        this.macOsTaskbundleNames = macOsTaskbundleNames;
    }

    public List<String> getWinDesktopTaskbundleNames()
    {
        return winDesktopTaskbundleNames;
    }

    public void setWinDesktopTaskbundleNames(List<String> winDesktopTaskbundleNames)
    {
        this.winDesktopTaskbundleNames = winDesktopTaskbundleNames;
    }

    /**
     * Returns the stored list reference. A caller that adds to it changes this object's Android
     * app names.
     */
    public List<String> getAndroidAppNames()
    {
        return androidAppNames;
    }

    public void setAndroidAppNames( List<String> androidAppNames )
    {
        this.androidAppNames = androidAppNames;
    }

    public List<String> getIosAppNames()
    {
        return iosAppNames;
    }

    public void setIosAppNames( List<String> iosAppNames )
    {
        this.iosAppNames = iosAppNames;
    }

    public List<String> getMacOsAppNames()
    {
        return macOsAppNames;
    }

    public void setMacOsAppNames( List<String> macOsAppNames )
    {
        this.macOsAppNames = macOsAppNames;
    }

    public List<String> getWinDesktopAppNames()
    {
        return winDesktopAppNames;
    }

    public void setWinDesktopAppNames(List<String> winDesktopAppNames)
    {
        this.winDesktopAppNames = winDesktopAppNames;
    }

    public List<String> getManagedDocumentNames()
    {
        return managedDocumentNames;
    }

    public void setManagedDocumentNames( List<String> managedDocumentNames )
    {
        this.managedDocumentNames = managedDocumentNames;
    }

    public List<String> getCompliancePolicyNames() { return compliancePolicyNames; }

    /**
     * Assigns the reference as given, including null, just like the multi-line setters.
     */
    public void setCompliancePolicyNames(List<String> compliancePolicyNames) { this.compliancePolicyNames = compliancePolicyNames; }

    public List<String> getAndroidAppGroupNames()
    {
        return androidAppGroupNames;
    }

    public void setAndroidAppGroupNames( List<String> androidAppGroupNames )
    {
        this.androidAppGroupNames = androidAppGroupNames;
    }

    public List<String> getIosAppGroupNames()
    {
        return iosAppGroupNames;
    }

    public void setIosAppGroupNames( List<String> iosAppGroupNames )
    {
        this.iosAppGroupNames = iosAppGroupNames;
    }

    public List<String> getMacOsAppGroupNames()
    {
        return macOsAppGroupNames;
    }

    public void setMacOsAppGroupNames( List<String> macOsAppGroupNames )
    {
        this.macOsAppGroupNames = macOsAppGroupNames;
    }

    public List<String> getWinDesktopAppGroupNames()
    {
        return winDesktopAppGroupNames;
    }

    public void setWinDesktopAppGroupNames( List<String> winDesktopAppGroupNames )
    {
        this.winDesktopAppGroupNames = winDesktopAppGroupNames;
    }

    public List<String> getSspTextTemplatePostInstallNames()
    {
        return sspTextTemplatePostInstallNames;
    }

    public void setSspTextTemplatePostInstallNames(List<String> sspTextTemplatePostInstallNames)
    {
        this.sspTextTemplatePostInstallNames = sspTextTemplatePostInstallNames;
    }

    public List<String> getSspTextTemplateTermsOfUseNames()
    {
        return sspTextTemplateTermsOfUseNames;
    }

    public void setSspTextTemplateTermsOfUseNames(List<String> sspTextTemplateTermsOfUseNames)
    {
        this.sspTextTemplateTermsOfUseNames = sspTextTemplateTermsOfUseNames;
    }

    public String getApnsPushTopic()
    {
        return apnsPushTopic;
    }

    public void setApnsPushTopic( String apnsPushTopic )
    {
        this.apnsPushTopic = apnsPushTopic;
    }

    /**
     * No range check is made, so a negative count is stored and returned as given.
     */
    public int getManagedDeviceCount()
    {
        return managedDeviceCount;
    }

    public void setManagedDeviceCount( int managedDeviceCount )
    {
        this.managedDeviceCount = managedDeviceCount;
    }

    public List<String> getChromePolicyNames()
    {
        return chromePolicyNames;
    }

    public void setChromePolicyNames(List<String> chromePolicyNames)
    {
        this.chromePolicyNames = chromePolicyNames;
    }

    public List<String> getChromeTaskbundleNames()
    {
        return chromeTaskbundleNames;
    }

    public void setChromeTaskbundleNames(List<String> chromeTaskbundleNames)
    {
        this.chromeTaskbundleNames = chromeTaskbundleNames;
    }

    public List<String> getChromeAppGroupNames()
    {
        return chromeAppGroupNames;
    }

    public void setChromeAppGroupNames( List<String> chromeAppGroupNames )
    {
        this.chromeAppGroupNames = chromeAppGroupNames;
    }

    /**
     * Boolean getters use the is prefix, which bean-style mappers expect for boolean properties
     * such as depTokenExists.
     */
    public boolean isDepTokenExists()
    {
        return depTokenExists;
    }

    public void setDepTokenExists( boolean depTokenExists )
    {
        this.depTokenExists = depTokenExists;
    }

    /**
     * Returns the list reference, so adding to it changes this object's feature codes.
     */
    public List<CentralExportFeatureJson> getFeatureCodes()
    {
        return featureCodes;
    }

    public void setFeatureCodes( List<CentralExportFeatureJson> featureCodes )
    {
        this.featureCodes = featureCodes;
    }

    public int getResolvedUserCount()
    {
        return resolvedUserCount;
    }

    /**
     * Stores any int. Nothing ties the value to the size of any user list.
     */
    public void setResolvedUserCount( int resolvedUserCount )
    {
        this.resolvedUserCount = resolvedUserCount;
    }

    public List<String> getDuplicatedUserEmails()
    {
        return duplicatedUserEmails;
    }

    public void setDuplicatedUserEmails( List<String> duplicatedUserEmails )
    {
        this.duplicatedUserEmails = duplicatedUserEmails;
    }

    public boolean isMspLicense()
    {
        return mspLicense;
    }

    public void setMspLicense( boolean mspLicense )
    {
        this.mspLicense = mspLicense;
    }

    public String getAfwEnterpriseId()
    {
        return afwEnterpriseId;
    }

    /**
     * Stores any string without a format check, and the field stays null until this setter runs.
     */
    public void setAfwEnterpriseId( String afwEnterpriseId )
    {
        this.afwEnterpriseId = afwEnterpriseId;
    }
}

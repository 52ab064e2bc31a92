/*
 * Carries one export request as a mutable holder: a customer ID, key bytes and a salt, and one
 * list of numeric IDs for each kind of item to export. The item kinds include device groups,
 * per-platform profiles and policies, apps, documents, compliance sets and SSP entries. Every
 * field starts as null and changes only through its setter, and the class checks nothing itself.
 * Setters store the passed array or list reference, and getters return that same reference.
 * Changes a caller makes after setting a value are therefore visible to every reader of the
 * message.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import java.util.List;

public class ExportMessage {

    /**
     * Boxed, so a customer that was never set reads as null rather than zero.
     */
    private Long customerId;

    /**
     * Stored by reference without a copy, so the caller and the message share one array, and a
     * change made on either side shows on the other.
     */
    private byte[] encryptKey;

    /**
     * Held as given under the same sharing rule as the key; it reads as null when never set.
     */
    private byte[] salt;

    /**
     * Each list holds the IDs of one item kind. No list is created here, so a kind that was never
     * set reads as null rather than as an empty list. Duplicates and ordering are whatever the
     * caller supplies.
     */
    private List<Long> deviceGroupIds;
    /**
     * Field names such as andoidProfileIds and appGrouIds are mirrored in their accessor names, so
     * renaming a field changes the public accessors and every caller of them.
     */
    private List<Long> andoidProfileIds;
    private List<Long> androidIotPolicyIds;
    private List<Long> iosProfileIds;
    private List<Long> macosPolicyIds;
    private List<Long> winphoneProfileIds;
    private List<Long> windesktopProfileIds;
    private List<Long> windowsIotPolicyIds;
    private List<Long> chromePolicyIds;
    private List<Long> approvedAfwApps;
    private List<Long> taskbundleIds;
    private List<Long> appIds;
    private List<Long> managedDocumentIds;
    private List<Long> complianceCriteriaSetIds;
    private List<Long> appGrouIds;
    private List<Long> sspTextTemplateIds;
    private List<Long> sspGroupConfigIds;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * Returns the stored array itself, so writing into the result changes the key the message
     * carries.
     */
    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    /**
     * @return the andoidProfileIds
     */
    public List<Long> getAndoidProfileIds() {
        return andoidProfileIds;
    }

    /**
     * @param andoidProfileIds the andoidProfileIds to set
     */
    public void setAndoidProfileIds(List<Long> andoidProfileIds) {
        this.andoidProfileIds = andoidProfileIds;
    }

    /**
     * @return the iosProfileIds
     */
    public List<Long> getIosProfileIds() {
        return iosProfileIds;
    }

    /**
     * @param iosProfileIds the iosProfileIds to set
     */
    public void setIosProfileIds(List<Long> iosProfileIds) {
        this.iosProfileIds = iosProfileIds;
    }

    /**
     * @return the macosPolicyIds
     */
    public List<Long> getMacosPolicyIds() {
        return macosPolicyIds;
    }

    /**
     * @param macosPolicyIds the macosPolicyIds to set
     */
    public void setMacosPolicyIds(List<Long> macosPolicyIds) {
        this.macosPolicyIds = macosPolicyIds;
    }

    /**
     * @return the winphoneProfileIds
     */
    public List<Long> getWinphoneProfileIds() {
        return winphoneProfileIds;
    }

    /**
     * @param winphoneProfileIds the winphoneProfileIds to set
     */
    public void setWinphoneProfileIds(List<Long> winphoneProfileIds) {
        this.winphoneProfileIds = winphoneProfileIds;
    }

    /**
     * @return the windesktopProfileIds
     */
    public List<Long> getWindesktopProfileIds() {
        return windesktopProfileIds;
    }

    /**
     * @param windesktopProfileIds the windesktopProfileIds to set
     */
    public void setWindesktopProfileIds(List<Long> windesktopProfileIds) {
        this.windesktopProfileIds = windesktopProfileIds;
    }

    /**
     * @return the appGrouIds
     */
    public List<Long> getAppGrouIds() {
        return appGrouIds;
    }

    /**
     * @param appGrouIds the appGrouIds to set
     */
    public void setAppGrouIds(List<Long> appGrouIds) {
        this.appGrouIds = appGrouIds;
    }

    /**
     * @return the taskbundleIds
     */
    public List<Long> getTaskbundleIds() {
        return taskbundleIds;
    }

    /**
     * @param taskbundleIds the taskbundleIds to set
     */
    public void setTaskbundleIds(List<Long> taskbundleIds) {
        this.taskbundleIds = taskbundleIds;
    }

    /**
     * @return the complianceCriteriaSetIds
     */
    public List<Long> getComplianceCriteriaSetIds() {
        return complianceCriteriaSetIds;
    }

    /**
     * @param complianceCriteriaSetIds the complianceCriteriaSetIds to set
     */
    public void setComplianceCriteriaSetIds(List<Long> complianceCriteriaSetIds) {
        this.complianceCriteriaSetIds = complianceCriteriaSetIds;
    }

    /**
     * @return the deviceGroupIds
     */
    public List<Long> getDeviceGroupIds() {
        return deviceGroupIds;
    }

    /**
     * @param deviceGroupIds the deviceGroupIds to set
     */
    public void setDeviceGroupIds(List<Long> deviceGroupIds) {
        this.deviceGroupIds = deviceGroupIds;
    }

    /**
     * @return the appIds
     */
    public List<Long> getAppIds() {
        return appIds;
    }

    /**
     * @param appIds the appIds to set
     */
    public void setAppIds(List<Long> appIds) {
        this.appIds = appIds;
    }

    /**
     * @return the managedDocumentIds
     */
    public List<Long> getManagedDocumentIds() {
        return managedDocumentIds;
    }

    /**
     * @param managedDocumentIds the managedDocumentIds to set
     */
    public void setManagedDocumentIds(List<Long> managedDocumentIds) {
        this.managedDocumentIds = managedDocumentIds;
    }

    /**
     * This setter and the later ones declare final parameters, but they behave like the earlier
     * setters and store the given list as is.
     */
    public List<Long> getSspTextTemplateIds() {
        return sspTextTemplateIds;
    }

    public void setSspTextTemplateIds(final List<Long> sspTextTemplateIds) {
        this.sspTextTemplateIds = sspTextTemplateIds;
    }

    public List<Long> getSspGroupConfigIds() {
        return sspGroupConfigIds;
    }

    public void setSspGroupConfigIds(final List<Long> sspGroupConfigIds) {
        this.sspGroupConfigIds = sspGroupConfigIds;
    }

    public List<Long> getChromePolicyIds() {
        return chromePolicyIds;
    }

    public void setChromePolicyIds(final List<Long> chromePolicyIds) {
        this.chromePolicyIds = chromePolicyIds;
    }

    /**
     * Holds Long IDs like every other list here, not app objects.
     */
    public List<Long> getApprovedAfwApps() {
        return approvedAfwApps;
    }

    public void setApprovedAfwApps(final List<Long> approvedAfwApps) {
        this.approvedAfwApps = approvedAfwApps;
    }

    public List<Long> getAndroidIotPolicyIds() {
        return androidIotPolicyIds;
    }

    public void setAndroidIotPolicyIds(final List<Long> androidIotPolicyIds) {
        this.androidIotPolicyIds = androidIotPolicyIds;
    }

    /**
     * The Windows IoT list is independent of windesktopProfileIds; filling one leaves the other
     * null.
     */
    public List<Long> getWindowsIotPolicyIds() {
        return windowsIotPolicyIds;
    }

    public void setWindowsIotPolicyIds(final List<Long> windowsIotPolicyIds) {
        this.windowsIotPolicyIds = windowsIotPolicyIds;
    }
}

/*
 * Configuration for the Apple VPP web service, which Jackson binds from JSON through the setters
 * because the fields are private. It holds the endpoint URLs, per-request batch limits for
 * associating and disassociating licenses, and a table of known error codes. getErrorCodeByNumber
 * turns a raw error number into an entry from that table, or into a generic one if the number is
 * not listed.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * <p>
 * Configuration properties for the Apple VPP web service
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceConfig {

    private String invitationEmailUrl;
    private String registerUserSrvUrl;
    private String retireUserSrvUrl;
    private String getUsersSrvUrl;
    private String getUserSrvUrl;
    private String getLicensesSrvUrl;
    private String getVPPAssetsSrvUrl;
    private String manageVPPLicensesByAdamIdSrvUrl;
    /**
     * The batch limits are plain ints, so they default to 0 when the JSON omits them.
     */
    private int maxBatchAssociateLicenseCount;
    private int maxBatchDisassociateLicenseCount;

    /**
     * Lookup table for getErrorCodeByNumber; it stays null until setErrorCodes runs and must be
     * set before that lookup is called.
     */
    private List<ErrorCode> errorCodes;


    /**
     * Returns the first entry whose errorNumber equals number, scanning in list order, so when a
     * number appears twice the earlier entry wins.
     */
    public ErrorCode getErrorCodeByNumber(final int number) {

        for (final ErrorCode e : errorCodes) {
            if (e.getErrorNumber() == number) {
                return e;
            }
        }

        // With no match, a fresh ErrorCode is built on each call and is not added to errorCodes;
        // with only 9601 and 9603 listed, 9999 yields "9999 : unknown error".
        final ErrorCode newError = new ErrorCode();
        newError.setErrorNumber(number);
        newError.setErrorMessage("unknown error");
        return newError;

    }

    @Override
    public String toString() {

        // Only the eight endpoint URLs are printed; the batch limits and error codes are left out.
        final StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP ServiceConfig [");
        sb.append("invitationEmailUrl=" + this.invitationEmailUrl);
        sb.append(", registerUserSrvUrl=" + this.registerUserSrvUrl);
        sb.append(", retireUserSrvUrl=" + this.retireUserSrvUrl);
        sb.append(", getUsersSrvUrl=" + this.getUsersSrvUrl);
        sb.append(", getLicensesSrvUrl=" + this.getLicensesSrvUrl);
        sb.append(", getVPPAssetsSrvUrl=" + this.getVPPAssetsSrvUrl);
        sb.append(", manageVPPLicensesByAdamIdSrvUrl=" + this.manageVPPLicensesByAdamIdSrvUrl);
        sb.append(", getUserSrvUrl=" + this.getUserSrvUrl);
        sb.append("]");

        return sb.toString();

    }

    /**
     * @return the invitationEmailUrl
     */
    public String getInvitationEmailUrl() {
        return this.invitationEmailUrl;
    }

    /**
     * @param inviteUrl the inviteUrl to set
     */
    public void setInvitationEmailUrl(final String inviteUrl) {
        // Jackson takes the property name from the setter, so the parameter name inviteUrl has no
        // effect and the JSON key is invitationEmailUrl.
        this.invitationEmailUrl = inviteUrl;
    }

    /**
     * @return the registerUserSrvUrl
     */
    public String getRegisterUserSrvUrl() {
        return this.registerUserSrvUrl;
    }

    /**
     * @param registerUrl the registerUrl to set
     */
    public void setRegisterUserSrvUrl(final String registerUrl) {
        this.registerUserSrvUrl = registerUrl;
    }

    /**
     * @return the retireUserSrvUrl
     */
    public String getRetireUserSrvUrl() {
        return this.retireUserSrvUrl;
    }

    /**
     * @param retireUrl the retireUrl to set
     */
    public void setRetireUserSrvUrl(final String retireUrl) {
        this.retireUserSrvUrl = retireUrl;
    }

    /**
     * @return the getUsersSrvUrl
     */
    public String getGetUsersSrvUrl() {
        // The doubled get prefix makes the bean property name getUsersSrvUrl, which matches the
        // field and its JSON key; renaming the accessor would change that key.
        return this.getUsersSrvUrl;
    }

    /**
     * @param getUsersUrl the getUsersUrl to set
     */
    public void setGetUsersSrvUrl(final String getUsersUrl) {
        this.getUsersSrvUrl = getUsersUrl;
    }

    public String getGetUserSrvUrl() {
        return this.getUserSrvUrl;
    }

    public void setGetUserSrvUrl(final String getUserSrvUrl) {
        this.getUserSrvUrl = getUserSrvUrl;
    }

    /**
     * @return the getLicensesSrvUrl
     */
    public String getGetLicensesSrvUrl() {
        return this.getLicensesSrvUrl;
    }

    /**
     * @param getLicensesUrl the getLicensesUrl to set
     */
    public void setGetLicensesSrvUrl(final String getLicensesUrl) {
        this.getLicensesSrvUrl = getLicensesUrl;
    }

    /**
     * @return the getVPPAssetsSrvUrl
     */
    public String getGetVPPAssetsSrvUrl() {
        return this.getVPPAssetsSrvUrl;
    }

    /**
     * @param getVPPAssetsSrvUrl the getVPPAssetsSrvUrl to set
     */
    public void setGetVPPAssetsSrvUrl(final String getVPPAssetsSrvUrl) {
        this.getVPPAssetsSrvUrl = getVPPAssetsSrvUrl;
    }

    /**
     * @return the manageVPPLicensesByAdamIdSrvUrl
     */
    public String getManageVPPLicensesByAdamIdSrvUrl() {
        return this.manageVPPLicensesByAdamIdSrvUrl;
    }

    /**
     * @param manageVPPLicensesByAdamIdSrvUrl the manageVPPLicensesByAdamIdSrvUrl to set
     */
    public void setManageVPPLicensesByAdamIdSrvUrl(final String manageVPPLicensesByAdamIdSrvUrl) {
        this.manageVPPLicensesByAdamIdSrvUrl = manageVPPLicensesByAdamIdSrvUrl;
    }

    /**
     * @return the maxBatchAssociateLicenseCount
     */
    public int getMaxBatchAssociateLicenseCount() {
        return this.maxBatchAssociateLicenseCount;
    }

    /**
     * @param maxBatchAssociateLicenseCount the maxBatchAssociateLicenseCount to set
     */
    public void setMaxBatchAssociateLicenseCount(final int maxBatchAssociateLicenseCount) {
        this.maxBatchAssociateLicenseCount = maxBatchAssociateLicenseCount;
    }

    /**
     * @return the maxBatchDisassociateLicenseCount
     */
    public int getMaxBatchDisassociateLicenseCount() {
        return this.maxBatchDisassociateLicenseCount;
    }

    /**
     * @param maxBatchDisassociateLicenseCount the maxBatchDisassociateLicenseCount to set
     */
    public void setMaxBatchDisassociateLicenseCount(final int maxBatchDisassociateLicenseCount) {
        this.maxBatchDisassociateLicenseCount = maxBatchDisassociateLicenseCount;
    }

    /**
     * @return the errorCodes
     */
    public List<ErrorCode> getErrorCodes() {
        // Returns the stored list itself, so changes made by the caller affect later lookups.
        return this.errorCodes;
    }

    /**
     * @param errorCodes the errorCodes to set
     */
    public void setErrorCodes(final List<ErrorCode> errorCodes) {
        // Keeps the given list without copying it, so later edits by the caller change what
        // getErrorCodeByNumber finds.
        this.errorCodes = errorCodes;
    }

}

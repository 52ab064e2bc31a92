package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored, so a changed license payload still parses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseJson {
    private String licenseId;
    private String adamId;
    private String status;
    private String pricingParam;
    private String productTypeName;
    /**
     * Bound through isIrrevocable and setIrrevocable, so the JSON property is "irrevocable".
     */
    private boolean isIrrevocable;
    /**
     * A license may carry a user, a serial number or neither, depending on how it is associated,
     * so each of these can be null.
     */
    private String clientUserIdStr;
    private String userId;
    private String serialNumber;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP License json [");
        sb.append("licenseId=" + this.licenseId);
        sb.append(", adamId=" + this.adamId);
        sb.append(", status=" + this.status);
        sb.append(", pricingParam=" + this.pricingParam);
        sb.append(", productTypeName=" + this.productTypeName);
        sb.append(", isIrrevocable=" + this.isIrrevocable);

        // Identifiers that are not set are left out of the log line rather than printed as null.
        if (this.userId != null) {
            sb.append(", userId=" + this.userId);
        }
        if (this.clientUserIdStr != null) {
            sb.append(", clientUserIdStr=" + this.clientUserIdStr);
        }
        if (this.serialNumber != null) {
            sb.append(", serialNumber=" + this.serialNumber);
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * @return the licenseId
     */
    public String getLicenseId() {
        return this.licenseId;
    }

    /**
     * @param licenseId the licenseId to set
     */
    public void setLicenseId(final String licenseId) {
        this.licenseId = licenseId;
    }

    /**
     * @return the adamId
     */
    public String getAdamId() {
        return this.adamId;
    }

    /**
     * @param adamId the adamId to set
     */
    public void setAdamId(final String adamId) {
        this.adamId = adamId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * @return the pricingParam
     */
    public String getPricingParam() {
        return this.pricingParam;
    }

    /**
     * @param pricingParam the pricingParam to set
     */
    public void setPricingParam(final String pricingParam) {
        this.pricingParam = pricingParam;
    }

    /**
     * @return the productTypeName
     */
    public String getProductTypeName() {
        return this.productTypeName;
    }

    /**
     * @param productTypeName the productTypeName to set
     */
    public void setProductTypeName(final String productTypeName) {
        this.productTypeName = productTypeName;
    }

    /**
     * @return the isIrrevocable
     */
    public boolean isIrrevocable() {
        return this.isIrrevocable;
    }

    /**
     * @param isIrrevocable the isIrrevocable to set
     */
    public void setIrrevocable(final boolean isIrrevocable) {
        this.isIrrevocable = isIrrevocable;
    }

    /**
     * @return the clientUserIdStr
     */
    public String getClientUserIdStr() {
        return this.clientUserIdStr;
    }

    /**
     * @param clientUserIdStr the clientUserIdStr to set
     */
    public void setClientUserIdStr(final String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }
}

package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One per-license outcome from a manage-licenses call; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicenseResult {
    private String clientUserIdStr;
    private String licenseIdStr;
    private String serialNumber;
    /**
     * Primitive, so a result without an error code reads as 0.
     */
    private int errorCode;
    private String errorMessage;
    
    /**
     * Not part of the JSON; set locally to record whether the request was an associate or a
     * disassociate, so results can be told apart afterwards.
     */
    @JsonIgnore
    private boolean associate;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP manage license result [");
        sb.append("clientUserIdStr=" + this.clientUserIdStr);
        sb.append(", licenseIdStr=" + this.licenseIdStr);
        sb.append(", serialNumber=" + this.serialNumber);
        sb.append(", errorCode=" + this.errorCode);
        sb.append(", isAssociate=" + this.associate);
        sb.append(", errorMessage="+this.errorMessage);
        sb.append("]");

        return sb.toString();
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
     * @return the licenseIdStr
     */
    public String getLicenseIdStr() {
        return this.licenseIdStr;
    }

    /**
     * @param licenseIdStr the licenseIdStr to set
     */
    public void setLicenseIdStr(final String licenseIdStr) {
        this.licenseIdStr = licenseIdStr;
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

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the associate
     */
    public boolean isAssociate() {
        return this.associate;
    }

    /**
     * @param associate the associate to set
     */
    public void setAssociate(final boolean associate) {
        this.associate = associate;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored, so new fields added by the service do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetJson {
    private String adamIdStr;
    /**
     * Counts are primitive ints, so a count missing from the JSON reads as 0, not null.
     */
    private int assignedCount;
    private int availableCount;
    private int retiredCount;
    private int totalCount;
    private String productTypeName;
    private boolean deviceAssignable;
    private String pricingParam;
    /**
     * Jackson derives the property name from the accessors isIrrevocable and setIrrevocable, so
     * this maps to JSON "irrevocable", not "isIrrevocable"; renaming the accessors changes the
     * binding.
     */
    private boolean isIrrevocable;

    @Override
    public String toString() {
        // Lists every field for logs; the values come from the service.
        final StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP Asset json [");
        sb.append(" adamIdStr=" + this.adamIdStr);
        sb.append(", productTypeName=" + this.productTypeName);
        sb.append(", pricingParam=" + this.pricingParam);
        sb.append(", deviceAssignable=" + this.deviceAssignable);
        sb.append(", totalCount=" + this.totalCount);
        sb.append(", assignedCount=" + this.assignedCount);
        sb.append(", retiredCount=" + this.retiredCount);
        sb.append(", availableCount=" + this.availableCount);
        sb.append(", isIrrevocable=" + this.isIrrevocable);
        sb.append(" ]");

        return sb.toString();

    }

    /**
     * @return the adamIdStr
     */
    public String getAdamIdStr() {
        return this.adamIdStr;
    }

    /**
     * @param adamIdStr the adamIdStr to set
     */
    public void setAdamIdStr(final String adamIdStr) {
        this.adamIdStr = adamIdStr;
    }

    /**
     * @return the assignedCount
     */
    public int getAssignedCount() {
        return this.assignedCount;
    }

    /**
     * @param assignedCount the assignedCount to set
     */
    public void setAssignedCount(final int assignedCount) {
        this.assignedCount = assignedCount;
    }

    /**
     * @return the availableCount
     */
    public int getAvailableCount() {
        return this.availableCount;
    }

    /**
     * @param availableCount the availableCount to set
     */
    public void setAvailableCount(final int availableCount) {
        this.availableCount = availableCount;
    }

    /**
     * @return the retiredCount
     */
    public int getRetiredCount() {
        return this.retiredCount;
    }

    /**
     * @param retiredCount the retiredCount to set
     */
    public void setRetiredCount(final int retiredCount) {
        this.retiredCount = retiredCount;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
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
     * @return the deviceAssignable
     */
    public boolean isDeviceAssignable() {
        return this.deviceAssignable;
    }

    /**
     * @param deviceAssignable the deviceAssignable to set
     */
    public void setDeviceAssignable(final boolean deviceAssignable) {
        this.deviceAssignable = deviceAssignable;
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

}

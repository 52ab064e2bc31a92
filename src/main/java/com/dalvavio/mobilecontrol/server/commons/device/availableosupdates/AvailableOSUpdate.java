package com.dalvavio.mobilecontrol.server.commons.device.availableosupdates;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class represents an available OS update for a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailableOSUpdate implements Serializable
{
    /**
     * Serial UID to be compatible with different versions.
     */
    private static final long serialVersionUID = 1611186673772244647L;

    /**
     * Publishing ID.
     */
    @JsonProperty(value = "productKey", required = true)
    protected String productKey;

    /**
     * Readable version.
     */
    @JsonProperty(value = "version", required = true)
    protected String version;

    /**
     * Indicates whether the available OS update is a critical patch.
     */
    @JsonProperty("critical")
    protected boolean critical;

    /**
     * Default constructor.
     */
    public AvailableOSUpdate()
    {
        // do nothing
    }

    /**
     * @param productKey
     *            publishing ID
     * @param version
     *            readable version
     * @param critical
     *            whether the update is a critical patch
     */
    public AvailableOSUpdate(final String productKey, final String version, final boolean critical)
    {
        // No validation is done; the JSON "required" rule applies only when Jackson deserializes.
        this.productKey = productKey;
        this.version = version;
        this.critical = critical;
    }

    /**
     * @return publishing ID
     */
    public String getProductKey()
    {
        // May be null for instances built with the default constructor and never populated.
        return productKey;
    }

    /**
     * @param productKey
     *            publishing ID
     */
    public void setProductKey(final String productKey)
    {
        this.productKey = productKey;
    }

    /**
     * @return version (for example, "10.3.2 Build 14F89")
     */
    public String getVersion()
    {
        // The comparator strips spaces from this value, so it must not be null when sorting.
        return version;
    }

    /**
     * @param version
     *            readable version
     */
    public void setVersion(final String version)
    {
        this.version = version;
    }

    /**
     * Defaults to false when the JSON omits "critical", since the field is a primitive.
     */
    public boolean isCritical()
    {
        return critical;
    }

    /**
     * Unlike productKey and version, this property is optional in JSON input.
     */
    public void setCritical(final boolean critical)
    {
        this.critical = critical;
    }
}

/*
 * Holds one installed application entry. Jackson builds it from JSON, or callers use the
 * all-arguments constructor, and toString renders it for logs. Every property is a boxed type, so
 * null stands for a value that was not reported. The getters and setters read and write the fields
 * with no checks.
 */
package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so extra keys in the
 * payload do not stop an entry from being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstalledAppInfoEntry implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable; changing it makes previously serialized
     * entries fail to deserialize.
     */
    private static final long serialVersionUID = -6727043501714337037L;

    private String identifier;
    private String appName;
    private String appVersion;
    /**
     * Sizes are Long so that an absent value stays null rather than 0, which toString relies on to
     * omit them.
     */
    private Long bundleSize;
    private Long dynamicSize;
    private Boolean deviceBasedVpp;
    /**
     * is an application update available?
     */
    private Boolean updateAvailable;
    private Boolean appStoreVendable;
    private Boolean beta;

    private Boolean installing;

    public InstalledAppInfoEntry()
    {
    }

    /**
     * Stores each argument as given, with no null checks or defaults.
     */
    public InstalledAppInfoEntry(final String identifier,
                                 final String appName, final String appVersion,
                                 final Long bundleSize, final Long dynamicSize,
                                 final Boolean deviceBasedVpp,
                                 final Boolean updateAvailable,
                                 final Boolean appStoreVendable,
                                 final Boolean beta,
                                 final Boolean installing
    )
    {
        super();
        this.identifier = identifier;
        this.appName = appName;
        this.appVersion = appVersion;
        this.bundleSize = bundleSize;
        this.dynamicSize = dynamicSize;
        this.deviceBasedVpp = deviceBasedVpp;
        this.updateAvailable = updateAvailable;
        this.appStoreVendable = appStoreVendable;
        this.beta = beta;
        this.installing = installing;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setBundleSize(Long bundleSize)
    {
        this.bundleSize = bundleSize;
    }

    public void setDynamicSize(Long dynamicSize)
    {
        this.dynamicSize = dynamicSize;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public Long getBundleSize()
    {
        return bundleSize;
    }

    public Long getDynamicSize()
    {
        return dynamicSize;
    }

    public Boolean isDeviceBasedVpp()
    {
        return deviceBasedVpp;
    }

    public void setDeviceBasedVpp(Boolean deviceBasedVpp)
    {
        this.deviceBasedVpp = deviceBasedVpp;
    }

    public Boolean isUpdateAvailable()
    {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable)
    {
        this.updateAvailable = updateAvailable;
    }

    public Boolean isAppStoreVendable()
    {
        return appStoreVendable;
    }

    public void setAppStoreVendable(Boolean appStoreVendable)
    {
        this.appStoreVendable = appStoreVendable;
    }

    public Boolean isBeta()
    {
        return beta;
    }

    public void setBeta(Boolean beta)
    {
        this.beta = beta;
    }

    /**
     * identifier, appVersion, bundleSize and dynamicSize appear only when non-null, while
     * deviceBasedVpp, updateAvailable and installing are always printed, possibly as null;
     * appStoreVendable and beta are never shown.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("InstalledAppInfo [");
        if (identifier != null)
        {
            builder.append("identifier=");
            builder.append(identifier);
            builder.append(", ");
        }
        if (appName != null)
        {
            builder.append("appName=");
            builder.append(AdditionalStringUtils.obfuscate(appName));
            builder.append(", ");
        }
        if (appVersion != null)
        {
            builder.append("appVersion=");
            builder.append(appVersion);
            builder.append(", ");
        }
        builder.append("deviceBasedVpp=");
        builder.append(deviceBasedVpp);
        builder.append(", ");
        builder.append("updateAvailable=");
        builder.append(updateAvailable);
        builder.append(", ");
        builder.append("installing=");
        builder.append(installing);
        builder.append(", ");
        if (bundleSize != null)
        {
            builder.append("bundleSize=");
            builder.append(bundleSize);
            builder.append(", ");
        }
        // dynamicSize is last, so no separator follows it; with identifier "a", bundleSize 5,
        // dynamicSize 7 and all booleans null the result is "InstalledAppInfo [identifier=a,
        // deviceBasedVpp=null, updateAvailable=null, installing=null, bundleSize=5,
        // dynamicSize=7]".
        if (dynamicSize != null)
        {
            builder.append("dynamicSize=");
            builder.append(dynamicSize);
        }
        builder.append("]");
        return builder.toString();
    }

    public Boolean getInstalling()
    {
        return installing;
    }

    public void setInstalling(Boolean installing)
    {
        this.installing = installing;
    }
}

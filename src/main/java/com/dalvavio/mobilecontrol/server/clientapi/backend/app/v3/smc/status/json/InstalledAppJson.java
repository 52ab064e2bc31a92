package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

/**
 * One entry of the installed app list a device reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstalledAppJson {

    /**
     * The JSON keys "name" and "identifier" map to appName and appIdentifier. The rename also
     * applies to the getter and setter Jackson binds through.
     */
    @JsonProperty("name")
    private String appName;

    @JsonProperty("identifier")
    private String appIdentifier;

    @JsonProperty("version")
    private String version;

    /**
     * Size in bytes; boxed so that a missing size stays null.
     */
    @JsonProperty("size")
    private Long appSize;

    /**
     * Jackson fills this through setStatus rather than the field, so a parsed value is already
     * lower case.
     */
    @JsonProperty("status")
    private String status;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Null when the device sent no size; unboxing it unchecked throws NullPointerException.
     */
    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize(Long appSize) {
        this.appSize = appSize;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores the status in lower case, as the v2 status data does, so "Installed" and "installed"
     * compare equal later; null stays null.
     */
    public void setStatus(String status) {
        this.status = StringUtils.lowerCase(status);
    }

    @Override
    public String toString() {
        return "InstalledAppJson [appName=" + appName + ", appIdentifier=" + appIdentifier + ", version=" + version
                + ", appSize=" + appSize + ", status=" + status + "]";
    }
}

package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

/**
 * Request of the remote EAS proxy (protocol version 2): the command ("list", "resolve" or
 * "config"), an ISO zoned timestamp and, for "resolve", the ActiveSync id to resolve with the
 * data of its user and device.
 */
public class ReapRequestJson {
    private String cmd;
    private String timestamp;
    private String version;
    /**
     * Filled only for the "resolve" command; for "list" and "config" it stays null.
     */
    private String activeSyncId;
    private String username;
    private String deviceType;
    private String deviceOs;
    private boolean supportTraveler;
    /**
     * Set when the proxy found the device through PowerShell, which gives the device type and OS.
     */
    private boolean powershell;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getActiveSyncId() {
        return activeSyncId;
    }

    public void setActiveSyncId(String activeSyncId) {
        this.activeSyncId = activeSyncId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public boolean isSupportTraveler() {
        return supportTraveler;
    }

    public void setSupportTraveler(boolean supportTraveler) {
        this.supportTraveler = supportTraveler;
    }

    /**
     * Named get rather than is; Jackson still reads it as the boolean property "powershell", like
     * isSupportTraveler for "supportTraveler".
     */
    public boolean getPowershell() {
        return powershell;
    }

    public void setPowershell(boolean powershell) {
        this.powershell = powershell;
    }

    @Override
    public String toString() {
        return "ReapRequestJson [cmd=" + cmd + ", timestamp=" + timestamp + ", version=" + version + ", activeSyncId="
                + activeSyncId + ", username=" + AdditionalStringUtils.obfuscate(username) + ", deviceType=" + deviceType
                + ", deviceOs=" + deviceOs + ", supportTraveler=" + supportTraveler + ", powershell=" + powershell + "]";
    }
}

/*
 * Mutable record for one row of a device import. The constructor fixes the row number. The parsed
 * columns (name, description, platform, device owner, group, user, email and phone number) are
 * filled through setters, and the error code records the outcome of the checks. Nothing is
 * validated here, so every setter accepts null or any string.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.deviceimport;

import java.io.Serializable;

// One line of a device import file with the result of its checks (error code, 0 = ok).
public class DeviceImportEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so this keeps the value passed to the constructor.
     */
    private int lineNumber;

    /**
     * Starts at 0, the ok value, so an entry reads as ok until a check sets another code.
     */
    private int errorCode;

    private String name;

    private String description;

    private String platform;

    private String deviceowner;

    private String group;

    private String user;

    private String email;

    private String phonenumber;

    public DeviceImportEntry(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceowner() {
        return deviceowner;
    }

    public void setDeviceowner(String deviceowner) {
        this.deviceowner = deviceowner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    @Override
    public String toString() {
        // Lists every field, including email and phone number.
        return "DeviceImportEntry [lineNumber=" + lineNumber + ", errorCode=" + errorCode + ", name=" + name + ", description=" + description + ", platform=" + platform + ", deviceowner=" + deviceowner + ", group=" + group + ", user=" + user + ", email=" + email + ", phonenumber=" + phonenumber + "]";
    }
}


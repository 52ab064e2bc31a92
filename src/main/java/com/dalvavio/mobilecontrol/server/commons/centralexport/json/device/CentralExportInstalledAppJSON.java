/*
 * Flat export copy of one installed app: fromEntity reads ten values from an InstalledApp and
 * stores each in the field of the same name, and the other methods are plain accessors.
 * CentralExportDeviceJSON.addInstalledApps calls fromEntity once for each app on a device.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.device.installedapp.AppSource;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;

public class CentralExportInstalledAppJSON {
    private String identifier;
    /**
     * Copied from the entity as stored, not derived from identifier here, so it matches identifier
     * only as far as the entity's two values match.
     */
    private String identifierLowerCase;
    private String name;
    private String version;
    /**
     * The sizes are Long wrappers, so the field can hold null as well as a number.
     */
    private Long appSize;
    private Long dataSize;
    /**
     * Copied as an Integer without interpretation; no flag bits are read or changed here.
     */
    private Integer managementFlags;
    private String status;
    private Boolean updateAvailable;
    private AppSource appSource;

    /**
     * Performs no null checks or conversion; a null installedApp throws NullPointerException at
     * the first getter call. The order of the setter calls does not matter, because each one
     * writes a separate field.
     */
    public static CentralExportInstalledAppJSON fromEntity(InstalledApp installedApp) {
        CentralExportInstalledAppJSON installedAppJSON = new CentralExportInstalledAppJSON();

        installedAppJSON.setAppSize(installedApp.getAppSize());
        installedAppJSON.setAppSource(installedApp.getAppSource());
        installedAppJSON.setDataSize(installedApp.getDataSize());
        installedAppJSON.setIdentifier(installedApp.getIdentifier());
        installedAppJSON.setIdentifierLowerCase(installedApp.getIdentifierLowerCase());
        installedAppJSON.setManagementFlags(installedApp.getManagementFlags());
        installedAppJSON.setName(installedApp.getName());
        // Status is a free-form String, passed through unchecked.
        installedAppJSON.setStatus(installedApp.getStatus());
        installedAppJSON.setUpdateAvailable(installedApp.getUpdateAvailable());
        installedAppJSON.setVersion(installedApp.getVersion());

        return installedAppJSON;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierLowerCase() {
        return identifierLowerCase;
    }

    public void setIdentifierLowerCase(String identifierLowerCase) {
        this.identifierLowerCase = identifierLowerCase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize(Long appSize) {
        this.appSize = appSize;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Integer getManagementFlags() {
        return managementFlags;
    }

    public void setManagementFlags(Integer managementFlags) {
        this.managementFlags = managementFlags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public AppSource getAppSource() {
        return appSource;
    }

    public void setAppSource(AppSource appSource) {
        this.appSource = appSource;
    }
}

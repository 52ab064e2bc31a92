/*
 * Describes one enrollment configuration inside an exported SSP group configuration, with its
 * device group, enrollment package, terms of use and post-install text referenced by uuids from
 * the same export instead of source ids. CentralExportSspGroupConfigurationJSON.fromEntity creates
 * and fills these beans, and a uuid field stays null when no matching item is found in the export.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

/**
 * Has no equals or hashCode of its own, so the group configuration's HashSet keeps every instance,
 * even two with identical fields.
 */
public class CentralExportSspEnrollmentConfigurationJSON {

    protected String name;
    protected String description;
    protected DeviceOwner ownership;
    protected OsPlatform platform;
    protected String deviceGroupUuid;
    /**
     * Uuid of a task bundle, or of a Windows Phone profile when platform is windowsphone.
     */
    protected String enrollmentPackageUuid;

    /**
     * Both uuids point at SSP text templates in the export and stay null when the configuration
     * has no such text.
     */
    protected String termsOfUseUuid;
    protected String postInstallTextUuid;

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

    public DeviceOwner getOwnership() {
        return ownership;
    }

    public void setOwnership(DeviceOwner ownership) {
        this.ownership = ownership;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    public String getDeviceGroupUuid() {
        return deviceGroupUuid;
    }

    public void setDeviceGroupUuid(String deviceGroupUuid) {
        this.deviceGroupUuid = deviceGroupUuid;
    }

    public String getEnrollmentPackageUuid() {
        return enrollmentPackageUuid;
    }

    public void setEnrollmentPackageUuid(String enrollmentPackageUuid) {
        this.enrollmentPackageUuid = enrollmentPackageUuid;
    }

    public String getTermsOfUseUuid() {
        return termsOfUseUuid;
    }

    public void setTermsOfUseUuid(String termsOfUseUuid) {
        this.termsOfUseUuid = termsOfUseUuid;
    }

    public String getPostInstallTextUuid() {
        return postInstallTextUuid;
    }

    public void setPostInstallTextUuid(String postInstallTextUuid) {
        this.postInstallTextUuid = postInstallTextUuid;
    }
}

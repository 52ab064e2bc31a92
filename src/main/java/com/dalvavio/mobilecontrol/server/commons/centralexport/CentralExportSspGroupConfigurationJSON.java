/*
 * Builds the export form of an SSP group configuration, turning each reference to another entity
 * into the uuid that entity carries in the same export. fromEntity copies the plain fields, then
 * creates one enrollment configuration bean per entity and fills its references through the four
 * resolve methods. After that it records the SSP user groups as external DNs or internal group
 * names, depending on the user management mode. The resolve methods only read the device groups,
 * task bundles, Windows Phone profiles and text templates already in centralExportJSON, so those
 * must be exported and given uuids first.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Jackson skips unknown JSON properties when reading this bean instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspGroupConfigurationJSON implements HasName {

    /**
     * Returns a new bean with uuid unset; centralExportJSON is only read, never changed.
     */
    public static CentralExportSspGroupConfigurationJSON fromEntity(SspGroupConfiguration groupConfiguration,
                                                                    CentralExportJSON centralExportJSON,
                                                                    String userManagementMode) {
        CentralExportSspGroupConfigurationJSON configurationJSON = new CentralExportSspGroupConfigurationJSON();

        configurationJSON.setName(groupConfiguration.getName());
        configurationJSON.setNumberOfAllowedDevices(groupConfiguration.getNumberOfAllowedDevices());
        configurationJSON.setAvailableUserActions(groupConfiguration.getAvailableUserActions());
        configurationJSON.setConfiguredPlatforms(groupConfiguration.getConfiguredPlatforms());

        for (SspEnrollmentConfiguration enrollmentConfiguration : groupConfiguration.getSspEnrollmentConfigurations()) {
            CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON = new CentralExportSspEnrollmentConfigurationJSON();
            // Added before its fields are set; this works because the bean hashes by identity, so
            // the later setters do not move it within the HashSet.
            configurationJSON.getSspEnrollmentConfigurations().add(enrollmentConfigJSON);

            enrollmentConfigJSON.setName(enrollmentConfiguration.getName());
            enrollmentConfigJSON.setDescription(enrollmentConfiguration.getDescription());
            enrollmentConfigJSON.setOwnership(enrollmentConfiguration.getOwnership());
            enrollmentConfigJSON.setPlatform(enrollmentConfiguration.getPlatform());
            // Each resolve call writes a different field and reads only the export, so their order
            // does not change the result.
            resolveDeviceGroup(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);
            resolveEnrollmentPackage(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);
            resolvePostInstallText(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);

            resolveTermsOfUse(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);
        }

        // Any other mode, null included, leaves sspGroups as the empty set it starts as.
        if ("external".equals(userManagementMode) ||
                "azure".equals(userManagementMode)) {
            // Collecting into a set folds SSP groups with the same DN into one entry.
            Set<String> userGroupDns = groupConfiguration.getSspGroups().stream()
                    .map(SspGroup::getExternalUserGroupDn)
                    .collect(Collectors.toSet());
            configurationJSON.setSspGroups(userGroupDns);
        } else if ("internal".equals(userManagementMode)) {
            // Two SSP groups on the same internal group yield a single name here.
            Set<String> userGroupNames = groupConfiguration.getSspGroups().stream()
                    .map(SspGroup::getInternalUserGroup)
                    .map(InternalUserGroup::getName)
                    .collect(Collectors.toSet());
            configurationJSON.setSspGroups(userGroupNames);
        }

        return configurationJSON;
    }

    /**
     * Looks up the post-install text among the exported templates by source id.
     * CentralExportSspTextTemplateJSON.fromEntity sets that source id from getSspTextTemplateId,
     * the same id read here. No text, or no exported match, leaves the uuid null.
     */
    static void resolvePostInstallText(CentralExportJSON centralExportJSON, SspEnrollmentConfiguration enrollmentConfiguration, CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
        if (enrollmentConfiguration.getPostInstallText() != null) {
            Long postInstallTestId = enrollmentConfiguration.getPostInstallText().getSspTextTemplateId();

            Optional<CentralExportSspTextTemplateJSON> postInstallText = centralExportJSON.getSspTextTemplates()
                    .stream()
                    .filter(tt -> tt.getSourceId().equals(postInstallTestId))
                    .findFirst();
            if (postInstallText.isPresent()) {
                enrollmentConfigJSON.setPostInstallTextUuid(postInstallText.get().getUuid());
            }
        }
    }

    /**
     * Same lookup as resolvePostInstallText, for the terms of use; both search one template list,
     * and the template type is not checked.
     */
    static void resolveTermsOfUse(CentralExportJSON centralExportJSON, SspEnrollmentConfiguration enrollmentConfiguration, CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
        if (enrollmentConfiguration.getTermsOfUse() != null) {
            Long termsOfUseId = enrollmentConfiguration.getTermsOfUse().getSspTextTemplateId();

            Optional<CentralExportSspTextTemplateJSON> termsOfUse = centralExportJSON.getSspTextTemplates()
                    .stream()
                    .filter(tt -> tt.getSourceId().equals(termsOfUseId))
                    .findFirst();
            if (termsOfUse.isPresent()) {
                enrollmentConfigJSON.setTermsOfUseUuid(termsOfUse.get().getUuid());
            }
        }
    }

    /**
     * Chooses the list by platform. A windowsphone configuration takes its package uuid from the
     * exported Windows Phone profiles, and any other platform, null included, from the task
     * bundles. Both match against the package's managedObjectId, and with no match the uuid stays
     * null.
     */
    static void resolveEnrollmentPackage(CentralExportJSON centralExportJSON,
                                         SspEnrollmentConfiguration enrollmentConfiguration,
                                         CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
        Long enrollPackageId = enrollmentConfiguration.getEnrollmentPackage().getManagedObjectId();
        if (!OsPlatform.windowsphone.equals(enrollmentConfiguration.getPlatform())) {
            Optional<CentralExportTaskbundleJSON> taskBundle = centralExportJSON.getTaskBundles()
                    .stream()
                    .filter(tb -> tb.getSourceId().equals(enrollPackageId))
                    .findFirst();
            if (taskBundle.isPresent()) {
                enrollmentConfigJSON.setEnrollmentPackageUuid(taskBundle.get().getUuid());
            }
        } else {
            Optional<CentralExportWindowsPhoneProfileJSON> winPhoneProfile = centralExportJSON.getWinphoneProfiles()
                    .stream()
                    .filter(tb -> tb.getSourceId().equals(enrollPackageId))
                    .findFirst();
            if (winPhoneProfile.isPresent()) {
                enrollmentConfigJSON.setEnrollmentPackageUuid(winPhoneProfile.get().getUuid());
            }
        }
    }

    /**
     * Copies the uuid of the exported device group whose source id equals the configuration's
     * device group id; with no match the field stays null.
     */
    static void resolveDeviceGroup(CentralExportJSON centralExportJSON,
                                   SspEnrollmentConfiguration enrollmentConfiguration,
                                   CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
        Long deviceGoupId = enrollmentConfiguration.getDeviceGroup().getDeviceGroupId();
        Optional<CentralExportDeviceGroupJSON> deviceGroup = centralExportJSON.getDeviceGroups()
                .stream()
                .filter(dg -> dg.getSourceId().equals(deviceGoupId))
                .findFirst();
        if (deviceGroup.isPresent()) {
            enrollmentConfigJSON.setDeviceGroupUuid(deviceGroup.get().getUuid());
        }
    }

    private String name;

    private Integer numberOfAllowedDevices;

    private String availableUserActions;

    private String configuredPlatforms;

    /**
     * Starts empty so fromEntity can add to it directly.
     */
    private Set<CentralExportSspEnrollmentConfigurationJSON> sspEnrollmentConfigurations = new HashSet<>();

    /**
     * Holds external DNs or internal group names depending on the mode fromEntity was given,
     * without recording which.
     */
    private Set<String> sspGroups = new HashSet<>();

    /**
     * Not set by fromEntity.
     */
    private String uuid;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumberOfAllowedDevices() {
        return numberOfAllowedDevices;
    }

    public void setNumberOfAllowedDevices(Integer numberOfAllowedDevices) {
        this.numberOfAllowedDevices = numberOfAllowedDevices;
    }

    public String getAvailableUserActions() {
        return availableUserActions;
    }

    public void setAvailableUserActions(String availableUserActions) {
        this.availableUserActions = availableUserActions;
    }

    public String getConfiguredPlatforms() {
        return configuredPlatforms;
    }

    public void setConfiguredPlatforms(String configuredPlatforms) {
        this.configuredPlatforms = configuredPlatforms;
    }

    public Set<CentralExportSspEnrollmentConfigurationJSON> getSspEnrollmentConfigurations() {
        return sspEnrollmentConfigurations;
    }

    public void setSspEnrollmentConfigurations(
            Set<CentralExportSspEnrollmentConfigurationJSON> sspEnrollmentConfigurations) {
        this.sspEnrollmentConfigurations = sspEnrollmentConfigurations;
    }

    public Set<String> getSspGroups() {
        return sspGroups;
    }

    public void setSspGroups(Set<String> sspGroups) {
        this.sspGroups = sspGroups;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

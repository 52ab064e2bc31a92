/*
 * Builds the export form of an SSP group configuration from its entity. fromEntity copies the
 * scalar fields and turns each enrollment configuration on a supported platform into a
 * CentralExportSspEnrollmentConfigurationJSON. It replaces every database reference with the uuid
 * of an entry already present in the given CentralExportJSON, and throws
 * CentralExportUnresolvedReferenceException when one cannot be found, so device groups, task
 * bundles and text templates must be added to CentralExportJSON before this runs. The user groups
 * are then exported as distinguished names or as internal group names, depending on the user
 * management mode.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Unknown keys are ignored on read, so extra properties in the JSON do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspGroupConfigurationJSON implements HasName {

  private String name;

  private Integer numberOfAllowedDevices;

  private String availableUserActions;

  private String configuredPlatforms;

  /**
   * Both sets start empty rather than null, so fromEntity can add to them at once, and an
   * unmatched user management mode leaves sspGroups empty.
   */
  private Set<CentralExportSspEnrollmentConfigurationJSON> sspEnrollmentConfigurations = new HashSet<>();

  private Set<String> sspGroups = new HashSet<>();

  /**
   * Assigned a fresh random UUID on each fromEntity call, so exporting the same entity twice
   * yields two different uuids.
   */
  private String uuid;

  /**
   * Generate from entity.
   *
   * @param groupConfiguration the entity
   * @return the generated object
   */
  public static CentralExportSspGroupConfigurationJSON fromEntity(SspGroupConfiguration groupConfiguration,
      CentralExportJSON centralExportJSON, String userManagementMode) {
    final CentralExportSspGroupConfigurationJSON configurationJSON = new CentralExportSspGroupConfigurationJSON();
    configurationJSON.setUuid(UUID.randomUUID().toString());
    configurationJSON.setName(groupConfiguration.getName());
    configurationJSON.setNumberOfAllowedDevices(groupConfiguration.getNumberOfAllowedDevices());
    configurationJSON.setAvailableUserActions(groupConfiguration.getAvailableUserActions());
    configurationJSON.setConfiguredPlatforms(groupConfiguration.getConfiguredPlatforms());
    for (SspEnrollmentConfiguration enrollmentConfiguration : groupConfiguration.getSspEnrollmentConfigurations()) {
      // Configurations on platforms outside SUPPORTED_PLATFORMS are dropped silently, producing
      // neither an entry nor an error.
      if (!CentralExportService.SUPPORTED_PLATFORMS.contains(enrollmentConfiguration.getPlatform())) {
        continue;
      }
      CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON = new CentralExportSspEnrollmentConfigurationJSON();
      // Adding the entry before filling it is harmless because that class does not override
      // hashCode, so later changes to its fields do not disturb the set. The resolve steps below
      // run in order: device group, package, post install text, terms of use. If any of them
      // throws, the whole fromEntity call fails and the partly built object is never returned.
      configurationJSON.getSspEnrollmentConfigurations().add(enrollmentConfigJSON);
      enrollmentConfigJSON.setName(enrollmentConfiguration.getName());
      enrollmentConfigJSON.setDescription(enrollmentConfiguration.getDescription());
      enrollmentConfigJSON.setOwnership(enrollmentConfiguration.getOwnership());
      enrollmentConfigJSON.setPlatform(enrollmentConfiguration.getPlatform());

      // resolve device group
      resolveDeviceGroup(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);

      // resolve enrollment package
      resolveEnrollmentPackage(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);

      // resolve post install text if any
      resolvePostInstallText(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);

      // resolve terms of use if any
      resolveTermsOfUse(centralExportJSON, enrollmentConfiguration, enrollmentConfigJSON);
    }

    // Mode strings are matched case-sensitively. For external or azure, each SspGroup contributes
    // its external DN; for internal, it contributes its internal user group's name. Any other
    // value, including null, leaves sspGroups as the empty set.
    if ("external".equals(userManagementMode)
        || "azure".equals(userManagementMode)) { // sspGroups: external dns / azure group dns
      // Collecting to a set drops duplicates, so two SspGroups with the same DN yield a single
      // entry.
      Set<String> userGroupDns = groupConfiguration.getSspGroups().stream()
          .map(SspGroup::getExternalUserGroupDn)
          .collect(Collectors.toSet());
      configurationJSON.setSspGroups(userGroupDns);
    } else if ("internal".equals(userManagementMode)) { // sspGroups: internal user group name
      Set<String> userGroupNames = groupConfiguration.getSspGroups().stream()
          .map(SspGroup::getInternalUserGroup)
          .map(InternalUserGroup::getName)
          .collect(Collectors.toSet());
      configurationJSON.setSspGroups(userGroupNames);
    }
    return configurationJSON;
  }

  /**
   * Optional reference: with no post install text, nothing changes. Otherwise the template id is
   * matched against the sourceId of the exported text templates, and that template's uuid is
   * stored. For example, a text with id 42 takes the uuid of the exported template whose sourceId
   * is 42; if there is none, the method throws and passes "42" as the unresolved reference.
   */
  static void resolvePostInstallText(CentralExportJSON centralExportJSON,
      SspEnrollmentConfiguration enrollmentConfiguration,
      CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
    if (enrollmentConfiguration.getPostInstallText() != null) {
      Long postInstallTestId = enrollmentConfiguration.getPostInstallText().getSspTextTemplateId();
      // Long.equals compares values, so boxed ids match even when they are different objects; when
      // several templates match, the first in list order wins.
      Optional<CentralExportSspTextTemplateJSON> postInstallText = centralExportJSON.getSspTextTemplates().stream()
          .filter(tt -> tt.getSourceId().equals(postInstallTestId)).findFirst();
      if (!postInstallText.isPresent()) {
        Customer customer = enrollmentConfiguration.getSspGroupConfiguration().getCustomer();
        throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
            "SspEnrollmentConfiguration has post install text configured that cannot be resolved",
            String.valueOf(postInstallTestId));
      }
      enrollmentConfigJSON.setPostInstallTextUuid(postInstallText.get().getUuid());
    }
  }

  /**
   * Same lookup as resolvePostInstallText, applied to the terms of use against the same text
   * template list; when there are no terms of use, termsOfUseUuid stays null.
   */
  static void resolveTermsOfUse(CentralExportJSON centralExportJSON,
      SspEnrollmentConfiguration enrollmentConfiguration,
      CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
    if (enrollmentConfiguration.getTermsOfUse() != null) {
      Long termsOfUseId = enrollmentConfiguration.getTermsOfUse().getSspTextTemplateId();
      Optional<CentralExportSspTextTemplateJSON> termsOfUse = centralExportJSON.getSspTextTemplates().stream()
          .filter(tt -> tt.getSourceId().equals(termsOfUseId)).findFirst();
      if (!termsOfUse.isPresent()) {
        Customer customer = enrollmentConfiguration.getSspGroupConfiguration().getCustomer();
        throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
            "SspEnrollmentConfiguration has terms of use configured that cannot be resolved",
            String.valueOf(termsOfUseId));
      }
      enrollmentConfigJSON.setTermsOfUseUuid(termsOfUse.get().getUuid());
    }
  }

  /**
   * Required reference: the enrollment package is read before the platform check, so it must be
   * non-null whatever the platform. When called from fromEntity the platform check always passes,
   * since unsupported platforms were already skipped; a direct caller with an unsupported platform
   * gets no uuid and no error.
   */
  static void resolveEnrollmentPackage(CentralExportJSON centralExportJSON,
      SspEnrollmentConfiguration enrollmentConfiguration,
      CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
    Long enrollPackageId = enrollmentConfiguration.getEnrollmentPackage().getManagedObjectId();
    if (CentralExportService.SUPPORTED_PLATFORMS
        .contains(enrollmentConfiguration.getPlatform())) {
      // Task bundles are matched by sourceId against the package's managed object id.
      Optional<CentralExportTaskbundleJSON> taskBundle = centralExportJSON.getTaskBundles().stream()
          .filter(tb -> tb.getSourceId().equals(enrollPackageId)).findFirst();
      if (!taskBundle.isPresent()) {
        Customer customer = enrollmentConfiguration.getSspGroupConfiguration().getCustomer();
        throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
            "SspEnrollmentConfiguration has task bundle configured that cannot be resolved",
            String.valueOf(enrollPackageId));
      }
      enrollmentConfigJSON.setEnrollmentPackageUuid(taskBundle.get().getUuid());
    }
  }

  /**
   * Required reference: unlike the text templates, there is no null branch, so every enrollment
   * configuration needs a device group. An id with no matching exported group throws, with that id
   * passed as text.
   */
  static void resolveDeviceGroup(CentralExportJSON centralExportJSON,
      SspEnrollmentConfiguration enrollmentConfiguration,
      CentralExportSspEnrollmentConfigurationJSON enrollmentConfigJSON) {
    Long deviceGoupId = enrollmentConfiguration.getDeviceGroup().getDeviceGroupId();
    Optional<CentralExportDeviceGroupJSON> deviceGroup = centralExportJSON.getDeviceGroups().stream()
        .filter(dg -> dg.getSourceId().equals(deviceGoupId)).findFirst();
    if (deviceGroup.isPresent()) {
      enrollmentConfigJSON.setDeviceGroupUuid(deviceGroup.get().getUuid());
    } else {
      Customer customer = enrollmentConfiguration.getSspGroupConfiguration().getCustomer();
      throw new CentralExportUnresolvedReferenceException(customer, enrollmentConfiguration,
          "SspEnrollmentConfiguration has devicegroup configured that cannot be resolved",
          String.valueOf(deviceGoupId));
    }
  }

  /**
   * The name accessors implement HasName.
   */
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

  /**
   * fromEntity replaces this set wholesale with the collected one instead of adding to the initial
   * empty set.
   */
  public void setSspGroups(Set<String> sspGroups) {
    this.sspGroups = sspGroups;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Includes every field, nesting each enrollment configuration's own toString output.
   */
  @Override
  public String toString() {
    return "CentralExportSspGroupConfigurationJSON [name=" + name + ", numberOfAllowedDevices=" + numberOfAllowedDevices
        + ", availableUserActions=" + availableUserActions + ", configuredPlatforms=" + configuredPlatforms
        + ", sspEnrollmentConfigurations=" + sspEnrollmentConfigurations + ", sspGroups=" + sspGroups + ", uuid=" + uuid
        + "]";
  }


}

/*
 * Backs the admin page that manages the G Suite Chrome security third-party enrollment
 * configuration. The check methods gate the page and its buttons on user rights and on whether a
 * configuration code exists. refreshSelectables builds the option lists and copies the current
 * configuration into chromePolicy, additionalData and gsuiteEnterpriseManagedOnly.
 * transferSelectedValues writes these fields back into the configuration and relies on
 * refreshSelectables having set additionalData first. generateGSuiteConfigurationJson turns the
 * stored configuration code into a wrapped JSON document.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.chrome_setup;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractThirdPartySettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.GsuiteEnrollmentPlatform;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.SmcDataValue;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.SmcDataWrappedJson;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentGSuiteAdditionalDataJson;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("chromeGsuiteEnrollmentBean")
public class ChromeGsuiteEnrollmentBean extends AbstractThirdPartySettingsBean implements Serializable {

  private static final long serialVersionUID = -9046820424933782266L;

  private static final Logger LOGGER = Logger.getLogger(ChromeGsuiteEnrollmentBean.class);

  /**
   * Right required by the save, generate, regenerate and revoke checks.
   */
  private static final String UPDATE_RIGHT = "CHROME_UPDATE_3RD_PARTY_ENROLLMENT";

  /**
   * Right required to see the settings at all and to copy the configuration code.
   */
  private static final String SHOW_RIGHT = "CHROME_SETUP_USAGE";

  private static final ThirdPartyType THIRD_PARTY_TYPE = ThirdPartyType.GSUITE_CHROME_SECURITY;

  @Inject
  private ChromePolicyDAO chromePolicyDAO;

  /**
   * Managed object id of the selected Chrome security policy; null means no policy, and
   * transferSelectedValues then removes any existing security package.
   */
  private Long chromePolicy = null;

  /**
   * Transient, so it is not serialized with the view and is rebuilt by refreshSelectables.
   */
  private transient List<SelectItem> selectableChromePolicies;

  protected ThirdPartyEnrollmentGSuiteAdditionalDataJson additionalData;

  /**
   * Mirrors whether UNKNOWN is missing from the G Suite platform list of additionalData.
   */
  protected boolean gsuiteEnterpriseManagedOnly;

  @Override
  @PostConstruct
  public void init() {
    LOGGER.trace("init()");
    super.init();
  }

  @Override
  public boolean checkShowThirdPartySettings() {
    // All four conditions must hold: not an MTA working in its own account, SmSec available for
    // the customer, the Chrome platform active, and the show right granted.
    boolean notMtaInMtaAccount = !sessionInformation.isMtaWorkingInMtaAccount();
    boolean smSecAvailable = CustomerUtils.isSmSecAvailable(customerProvider.get());
    boolean anySupportedPlatformActive = userBean.isPlatformChromeActive();
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(SHOW_RIGHT);
    return notMtaInMtaAccount && smSecAvailable && anySupportedPlatformActive && hasUserSufficientRights;
  }

  @Override
  public boolean checkSaveButton() {
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(UPDATE_RIGHT);
    // Save and regenerate need an existing code, while generate (below) needs none; StringUtils
    // treats both null and "" as empty.
    boolean codeGiven = StringUtils.isNotEmpty(this.getConfigurationCode());
    return hasUserSufficientRights && codeGiven;
  }

  @Override
  public boolean checkGenerateButton() {
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(UPDATE_RIGHT);
    boolean codeGiven = StringUtils.isEmpty(this.getConfigurationCode());
    return hasUserSufficientRights && codeGiven;
  }

  @Override
  public boolean checkReGenerateButton() {
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(UPDATE_RIGHT);
    boolean codeGiven = StringUtils.isNotEmpty(this.getConfigurationCode());
    return hasUserSufficientRights && codeGiven;
  }

  @Override
  public boolean checkCopyButton() {
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(SHOW_RIGHT);
    boolean codeGiven = StringUtils.isNotEmpty(this.getConfigurationCode());
    return hasUserSufficientRights && codeGiven;
  }

  @Override
  public boolean checkRevokeButton() {
    boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(UPDATE_RIGHT);
    boolean codeGiven = StringUtils.isNotEmpty(this.getConfigurationCode());
    // Revoke also needs a persisted configuration, which is recognised by a non-null id.
    boolean notNewConfig = this.getThirdPartyEnrollmentConfiguration().getThirdPartyEnrollmentConfigurationId() != null;

    return hasUserSufficientRights && codeGiven && notNewConfig;
  }

  /** {@inheritDoc} */
  @Override
  protected ThirdPartyType getThirdPartyType() {
    return THIRD_PARTY_TYPE;
  }

  /** {@inheritDoc} */
  @Override
  public void refreshSelectables() {
    final Long currentCustomerId = sessionInformation.getCurrentCustomerId();

    // Sized for exactly the two owner choices, corporate and employee.
    selectableDeviceOwnerItems = new ArrayList<>(2);
    selectableDeviceOwnerItems.add(
      new SelectItem(DeviceOwner.corporate, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
    selectableDeviceOwnerItems.add(
      new SelectItem(DeviceOwner.employee, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

    List<DeviceGroup> deviceGroups = deviceGroupDAO.list(currentCustomerId);
    selectableDeviceGroups = deviceGroups.stream()
      .map(dg -> new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true))
      .collect(Collectors.toList());

    List<SelectItem> policiesFromDb = chromePolicyDAO.listByType(currentCustomerId,
      Arrays.asList(ChromePolicyType.CHROME_SECURITY)).stream()
      .map(profile -> new SelectItem(profile.getManagedObjectId(), StringUtils.replace(profile.getName(), "\"", "''"), null,
        false, true))
      .collect(Collectors.toList());

    // Sized to the policy count, then filled from the database list.
    selectableChromePolicies = new ArrayList<>(policiesFromDb.size());

    // Add entries from db to list
    selectableChromePolicies.addAll(policiesFromDb);

    // Init selected entries
    initSelectedDeviceGroup();
    // These run after the lists are built, so each selection is taken from the current
    // configuration.
    initSelectedChromePackage();
    this.initEnterpriseEnrollment();
  }

  /**
   * Init the selected chrome policy from the current configuration
   */
  protected void initSelectedChromePackage() {
    ThirdPartyEnrollmentPackage policyCurrent =
      this.getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(ChromePolicyType.CHROME_SECURITY);

    // Without a security package the field keeps its previous value instead of being reset to
    // null.
    if (policyCurrent != null) {
      this.chromePolicy = policyCurrent.getEnrollmentPackage().getManagedObjectId();
    }
  }

  /**
   * Init whether only enterprise managed devices can enroll
   */
  protected void initEnterpriseEnrollment() {
    // Init data
    additionalData = this.getThirdPartyEnrollmentConfiguration().getGSuiteAdditionalData();
    // With no stored additional data a fresh object is used, so later code can read and change it
    // without a null check.
    if (additionalData == null) {
      additionalData = new ThirdPartyEnrollmentGSuiteAdditionalDataJson();
    }

    // For example, a stored list holding only CHROME_OS_ENTERPRISE_MANAGED gives true, and a list
    // that also holds UNKNOWN gives false.
    gsuiteEnterpriseManagedOnly = !additionalData.getGsuitePlatforms().contains(GsuiteEnrollmentPlatform.UNKNOWN);
  }

  /**
   * Add additional data for ThirdPartyEnrollment
   */
  protected void addAdditionalDataToThirdPartyEnrollmentConfiguration() {
    List<GsuiteEnrollmentPlatform> enabledPlatforms = additionalData.getGsuitePlatforms();
    // The list held by additionalData is changed in place, so that object always carries the
    // rebuilt platform set.
    enabledPlatforms.clear();
    // The enterprise-managed platform is always enabled, and UNKNOWN is added only when enrollment
    // is not restricted to enterprise-managed devices.
    enabledPlatforms.add(GsuiteEnrollmentPlatform.CHROME_OS_ENTERPRISE_MANAGED);

    if (!gsuiteEnterpriseManagedOnly) {
      enabledPlatforms.add(GsuiteEnrollmentPlatform.UNKNOWN);
    }

    // The whole additionalData object is serialized to a JSON string and stored on the
    // configuration.
    this.getThirdPartyEnrollmentConfiguration().setAdditionalData(JSONTools.toJsonString(additionalData));
  }

  @Override
  public boolean transferSelectedValues() {
    boolean status = true;
    try {
      // deviceGroup is the id chosen in the inherited selection field.
      this.getThirdPartyEnrollmentConfiguration()
          .setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

      if (chromePolicy != null) {
        this.getThirdPartyEnrollmentConfiguration()
            .addThirdPartyEnrollmentPackage(chromePolicyDAO.getById(chromePolicy));
      } else {
        // With no policy chosen, the package found for the Chrome security type is removed from
        // the configuration.
        this.getThirdPartyEnrollmentConfiguration()
            .removeThirdPartyEnrollmentPackage(this.getThirdPartyEnrollmentConfiguration()
              .findThirdPartyEnrollmentPackage(ChromePolicyType.CHROME_SECURITY));
      }

      this.addAdditionalDataToThirdPartyEnrollmentConfiguration();
    } catch (final Exception e) {
      LOGGER.error("could not transfer selected values: " + e.getMessage());
      LOGGER.debug(e);
      status = false;
    }
    return status;
  }

  public Long getChromePolicy() {
    return this.chromePolicy;
  }

  public void setChromePolicy(final Long chromePolicy) {
    this.chromePolicy = chromePolicy;
  }

  public List<SelectItem> getSelectableChromePolicies() {
    return selectableChromePolicies;
  }

  public void setSelectableChromePolicies(List<SelectItem> selectableChromePolicies) {
    this.selectableChromePolicies = selectableChromePolicies;
  }

  /**
   * Wraps the smc-data configuration in a JSON object
   *
   * @return the wrapped configuration JSON, or an empty string on failure
   */
  public String generateGSuiteConfigurationJson() {
    try {
      // The configuration code is taken as Base64, decoded to raw bytes and nested inside the
      // SmcData wrapper objects before serialization.
      SmcDataWrappedJson smcDataWrappedJson = new SmcDataWrappedJson(new SmcDataValue(Base64.decodeBase64(getConfigurationCode())));

      return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(smcDataWrappedJson);
    } catch (JsonProcessingException e) {
      // On a serialization failure the user sees the generic error message and the caller receives
      // an empty string.
      getLogger().error("Failed to generate configuration JSON for GSuite", e);
      facesContextService.displayErrorOccuredMessage();

      return "";
    }
  }

  /**
   * Whether GSuite users should only enroll devices into the Enterprise Management
   *
   * @return true if only enterprise managed enrollment is allowed
   */
  public boolean isGsuiteEnterpriseManagedOnly() {
    return gsuiteEnterpriseManagedOnly;
  }

  /**
   * Set whether GSuite users should only enroll devices into the Enterprise Management
   *
   * @param gsuiteEnterpriseManagedOnly true if only enterprise managed enrollment is allowed
   */
  public void setGsuiteEnterpriseManagedOnly(boolean gsuiteEnterpriseManagedOnly) {
    // Read back by addAdditionalDataToThirdPartyEnrollmentConfiguration when the values are
    // transferred.
    this.gsuiteEnterpriseManagedOnly = gsuiteEnterpriseManagedOnly;
  }

  @Override
  protected Logger getLogger() {
    // Supplies this class's logger to inherited code and to generateGSuiteConfigurationJson, which
    // logs through getLogger.
    return LOGGER;
  }
}

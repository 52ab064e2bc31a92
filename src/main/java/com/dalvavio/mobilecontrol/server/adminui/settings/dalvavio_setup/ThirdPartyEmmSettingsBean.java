/*
 * Drives the third-party EMM settings page for the GENERIC_SMSEC enrollment type, on top of the
 * shared third-party settings base class. refreshSelectables builds the device-owner, device-group
 * and per-platform SMSec policy dropdowns for the current customer. It then seeds the chosen group
 * and policies from the current enrollment configuration. transferSelectedValues writes the chosen
 * values back onto that configuration, adding or removing one SMSec package per platform. The
 * check methods decide whether the page and each button appear, based on user rights and on
 * whether a configuration code exists.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractThirdPartySettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;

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

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("thirdPartyEmmSettingsBean")
public class ThirdPartyEmmSettingsBean extends AbstractThirdPartySettingsBean implements Serializable {
    private static final long serialVersionUID = 4185925959745145325L;
    private static final Logger LOGGER = Logger.getLogger(ThirdPartyEmmSettingsBean.class);

    /**
     * The show right gates page visibility and the copy button; the update right below gates save,
     * generate, regenerate and revoke.
     */
    private static final String THIRD_PARTY_SETTINGS_SHOW_RIGHT = "3RD_PARTY_EMM_SETTINGS_SHOW";
    private static final String THIRD_PARTY_SETTINGS_UPDATE_RIGHT = "3RD_PARTY_EMM_SETTINGS_UPDATE";
    private static final ThirdPartyType THIRD_PARTY_TYPE = ThirdPartyType.GENERIC_SMSEC;

    @Inject
    private AndroidProfileDAO androidProfileDAO;
    @Inject
    private IosProfileDAO iosProfileDAO;

    /**
     * Id of the chosen Android SMSec profile; null is the "none" entry, which makes
     * transferSelectedValues remove the Android package.
     */
    private Long androidSMSecPolicy = null;

    /**
     * Id of the chosen iOS SMSec profile; null means "none" and removes the iOS package on
     * transfer.
     */
    private Long iOSSMSecPolicy = null;

    /**
     * Transient, so after the view is deserialized the list stays null until refreshSelectables
     * builds it again.
     */
    private transient List<SelectItem> selectableAndroidSMSecPolicies;

    private transient List<SelectItem> selectableIosSMSecPolicies;

    @PostConstruct
    @Override
    public void init() {
        // Only logs and delegates; the dropdown lists are built in refreshSelectables, not here.
        LOGGER.trace("init()");
        super.init();
    }

    @Override
    public boolean checkShowThirdPartySettings() {
        // All four conditions must hold, so the page is hidden for an MTA user working in an MTA
        // account, for a customer without SMSec, when neither Android nor iOS is active, or
        // without the show right.
        final boolean notMtaInMtaAccount = !this.sessionInformation.isMtaWorkingInMtaAccount();
        final boolean smSecAvailable = CustomerUtils.isSmSecAvailable(this.customerProvider.get());
        final boolean anySupportedPlatformActive = isAnySupportedPlatformActive();
        final boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_SHOW_RIGHT);

        return notMtaInMtaAccount &&
                smSecAvailable &&
                anySupportedPlatformActive &&
                hasUserSufficientRights;
    }

    @Override
    public boolean checkSaveButton() {
        // Save and regenerate use the same condition. Generate is their opposite on the code
        // check, so a user with the update right sees either generate or regenerate, never both.
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) &&
                StringUtils.isNotEmpty(this.getConfigurationCode());
    }

    @Override
    public boolean checkGenerateButton() {
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) &&
                StringUtils.isEmpty(this.getConfigurationCode());
    }

    @Override
    public boolean checkReGenerateButton() {
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) &&
                StringUtils.isNotEmpty(this.getConfigurationCode());
    }

    @Override
    public boolean checkCopyButton() {
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_SHOW_RIGHT) &&
                StringUtils.isNotEmpty(this.getConfigurationCode());
    }

    @Override
    public boolean checkRevokeButton() {
        // Revoke also needs the configuration to carry an id; a code that exists on a
        // configuration without an id offers regenerate but not revoke.
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) &&
                StringUtils.isNotEmpty(this.getConfigurationCode()) &&
                this.getThirdPartyEnrollmentConfiguration().getThirdPartyEnrollmentConfigurationId() != null;
    }

    @Override
    protected ThirdPartyType getThirdPartyType() {
        return THIRD_PARTY_TYPE;
    }

    /**
     * Refresh all selectable stuff
     */
    @Override
    public void refreshSelectables() {
        // All three lookups are scoped to this customer id, so each list only holds that
        // customer's groups and profiles.
        final Long currentCustomerId = this.sessionInformation.getCurrentCustomerId();

        // Capacity 2 matches the two fixed owner entries, corporate and employee.
        this.selectableDeviceOwnerItems = new ArrayList<>(2);
        this.selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.corporate, this.facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        this.selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.employee, this.facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        final List<DeviceGroup> deviceGroups = this.deviceGroupDAO.list(currentCustomerId);
        // Double quotes in names become two single quotes, e.g. My "VIP" group turns into My
        // ''VIP'' group. The last SelectItem argument asks the page to escape the label.
        this.selectableDeviceGroups = deviceGroups.stream()
                .map(dg -> new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());


        final List<SelectItem> androidPoliciesFromDb = this.androidProfileDAO
                .listByType(currentCustomerId, Arrays.asList(AndroidProfileType.SMSEC_CONFIGURATION)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), StringUtils.replace(profile.getName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());
        // The extra slot holds the leading "none" entry with a null value, which binds to a null
        // androidSMSecPolicy.
        this.selectableAndroidSMSecPolicies = new ArrayList<>(androidPoliciesFromDb.size() + 1);
        this.selectableAndroidSMSecPolicies.add(new SelectItem(null, this.facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        this.selectableAndroidSMSecPolicies.addAll(androidPoliciesFromDb);

        final List<SelectItem> iosPoliciesFromDb = this.iosProfileDAO
                .listByType(currentCustomerId, Arrays.asList(IosProfileType.smsec)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), StringUtils.replace(profile.getName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());
        this.selectableIosSMSecPolicies = new ArrayList<>(iosPoliciesFromDb.size() + 1);
        this.selectableIosSMSecPolicies.add(new SelectItem(null, this.facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        this.selectableIosSMSecPolicies.addAll(iosPoliciesFromDb);

        // Selections are seeded only after the lists exist. They read
        // getThirdPartyEnrollmentConfiguration without a null check, so the configuration must
        // already be loaded when this runs.
        initSelectedDeviceGroup();
        initSelectedAndroidPackage();
        initSelectedIosPackage();
    }

    /**
     * Initialize the selected iOS policy from the current configuration
     **/
    protected void initSelectedIosPackage() {
        // Looks up the package stored under the iOS SMSec profile type and takes its managed
        // object id as the current selection.
        final ThirdPartyEnrollmentPackage iOSSMSecPolicyCurrent = this.getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(IosProfileType.smsec);

        // With no matching package the field is left as it is, so a value chosen earlier in the
        // view survives a refresh.
        if (iOSSMSecPolicyCurrent != null) {
            this.iOSSMSecPolicy = iOSSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();
        }
    }

    /**
     * Initialize the selected Android policy from the current configuration
     **/
    protected void initSelectedAndroidPackage() {
        // Same pattern as the iOS case, keyed on the Android SMSec configuration type.
        final ThirdPartyEnrollmentPackage androidSMSecPolicyCurrent = this.getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION);
        if (androidSMSecPolicyCurrent != null) {
            this.androidSMSecPolicy = androidSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();

        }

    }

    /**
     * Transfer local selected values to underlying configuration object
     *
     * @return true if successful
     */
    @Override
    public boolean transferSelectedValues() {
        boolean status = true;

        try {
            // Any exception from a lookup or package change is caught below and turns into false.
            // Steps already applied stay on the configuration, e.g. a new device group remains set
            // if the Android lookup then fails.
            this.getThirdPartyEnrollmentConfiguration().setDeviceGroup(this.deviceGroupDAO.getById(this.deviceGroup));

            // A chosen id adds that profile as a package; null removes whatever Android SMSec
            // package the configuration holds. The iOS choice is handled separately, so Android
            // can be "none" while iOS keeps a profile.
            if (this.androidSMSecPolicy != null) {
                this.getThirdPartyEnrollmentConfiguration().addThirdPartyEnrollmentPackage(this.androidProfileDAO.getById(this.androidSMSecPolicy));
            } else {
                this.getThirdPartyEnrollmentConfiguration().removeThirdPartyEnrollmentPackage(this.getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION));
            }

            if (this.iOSSMSecPolicy != null) {
                this.getThirdPartyEnrollmentConfiguration().addThirdPartyEnrollmentPackage(this.iosProfileDAO.getById(this.iOSSMSecPolicy));
            } else {
                this.getThirdPartyEnrollmentConfiguration().removeThirdPartyEnrollmentPackage(this.getThirdPartyEnrollmentConfiguration().findThirdPartyEnrollmentPackage(IosProfileType.smsec));
            }
        } catch (Exception e) {
            // Only the message is logged at error level; the full exception goes to debug.
            LOGGER.error("could not transfer selected values: " + e.getMessage());
            LOGGER.debug(e);
            status = false;
        }

        return status;
    }

    /**
     * Determine if iOS platform is set to active for the current customer
     *
     * @return <code>true</code>if iOS platform is active
     */
    public boolean isIosActive() {
        return this.userBean.isPlatformIosActive();
    }

    /**
     * Determine if Android platform is set to active for the current customer
     *
     * @return <code>true</code>if Android platform is active
     */
    public boolean isAndroidActive() {
        return this.userBean.isPlatformAndroidActive();
    }

    /**
     * Determine if any of the supported platforms is active
     *
     * @return True if either Android or iOS is active
     */
    protected boolean isAnySupportedPlatformActive() {
        // Feeds checkShowThirdPartySettings: one active platform is enough to show the page.
        return isAndroidActive() || isIosActive();
    }

    public Long getAndroidSMSecPolicy() {
        return androidSMSecPolicy;
    }

    public void setAndroidSMSecPolicy(Long androidSMSecPolicy) {
        this.androidSMSecPolicy = androidSMSecPolicy;
    }

    public Long getiOSSMSecPolicy() {
        return iOSSMSecPolicy;
    }

    public void setiOSSMSecPolicy(Long iOSSMSecPolicy) {
        this.iOSSMSecPolicy = iOSSMSecPolicy;
    }

    public List<SelectItem> getSelectableAndroidSMSecPolicies() {
        return selectableAndroidSMSecPolicies;
    }

    public List<SelectItem> getSelectableIosSMSecPolicies() {
        return selectableIosSMSecPolicies;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}

/*
 * Backs the Azure MTD settings tab for the current customer: it shows whether the integration is
 * bound and lets an authorised user bind, unbind, or choose the device group and the Android and
 * iOS SMSec policies used for enrollment. init checks the show right, treats a stored tenant id as
 * "configured", and then loads, or creates and persists, the customer's AZURE_MTD_SMSEC
 * third-party enrollment configuration. refreshSelectables builds the drop-down options and
 * preselects the values stored in that configuration. onSave copies the selections back with
 * transferSelectedValues, persists the result and reloads the options. Bind and unbind each follow
 * a two-step dialog whose confirm handler checks the update right again.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.mobilethreatdefense.AzureMtdSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningException;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.BasicAzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("azureMtdSettingsBean")
@ViewScoped
public class AzureMtdSettingsBean implements Serializable {

    private static final long serialVersionUID = -6171533328882872421L;

    private static final Logger LOGGER = Logger.getLogger(AzureMtdSettingsBean.class);

    /**
     * Right names passed to SecurityUtilities.hasUserSufficientRights. Viewing needs the first and
     * changing needs the second.
     */
    public static final String AZURE_MTD_UPDATE_RIGHT = "AZURE_MTD_UPDATE_RIGHT";
    public static final String AZURE_MTD_SHOW_RIGHT = "AZURE_MTD_SHOW_RIGHT";

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected UserBean userBean;

    @Inject
    protected AzureMtdSessionBean mtdSessionBean;

    @Inject
    protected CustomerDAO customerDao;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected DeviceGroupDAO deviceGroupDAO;

    @Inject
    protected AndroidProfileDAO androidProfileDAO;

    @Inject
    protected IosProfileDAO iosProfileDAO;

    @Inject
    protected ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    @Inject
    @BasicAzureMtdProvisioningService
    protected AzureMtdProvisioningService registrationHandler;

    /**
     * True only when init found a non-blank tenant id property for the current customer. It stays
     * false when the user lacks the show right, because init returns early.
     */
    protected boolean azureMtdConfigured;

    /**
     * The customer's AZURE_MTD_SMSEC configuration, which every selection is read from and written
     * to. It is null unless init found the integration configured, so the select/save paths assume
     * it was loaded.
     */
    protected ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfig;

    /**
     * Ids of the chosen device group and profiles. The two policy ids are null when "none" is
     * selected.
     */
    protected Long selectedDeviceGroup;
    protected Long selectedAndroidSmsecPolicy;
    protected Long selectedIosSmsecPolicy;

    /**
     * Transient, so these lists are not serialized with the view. They stay null after
     * deserialization until refreshSelectables runs again.
     */
    protected transient List<SelectItem> selectableDeviceOwnerItems;
    protected transient List<SelectItem> selectableDeviceGroups;
    protected transient List<SelectItem> selectableAndroidSMSecPolicies;
    protected transient List<SelectItem> selectableIosSMSecPolicies;

    /**
     * Drive the visibility of the confirm dialogs. Each on... handler sets or clears its flag
     * before any rights check.
     */
    protected boolean showUnbindDialog;
    protected boolean showBindDialog;

    /**
     * Loads nothing unless the user has the show right. A configured customer without a stored
     * AZURE_MTD_SMSEC configuration gets a new one persisted right away, so the later selection
     * code always has an object to read.
     */
    @PostConstruct
    public void init() {
        LOGGER.trace("init()");
        if (!checkShowAzureMtdSettings()) {
            return;
        }

        // A stored tenant id marks the integration as configured.
        String mtdTenantId = customerDao.getCustomerPropertyValue(sessionInformation.getCurrentCustomerId(), "microsoft.azuremtd.tenantid");
        azureMtdConfigured = StringUtils.isNotBlank(mtdTenantId);
        if (azureMtdConfigured) {
            List<ThirdPartyEnrollmentConfiguration> tpecList = thirdPartyEnrollmentConfigurationDAO.list(sessionInformation.getCurrentCustomerId());
            // Only the first configuration of type AZURE_MTD_SMSEC is used if the list holds
            // several.
            Optional<ThirdPartyEnrollmentConfiguration> mtdConfigOptional = tpecList.stream().filter(tpec -> ThirdPartyType.AZURE_MTD_SMSEC.equals(tpec.getThirdPartyType())).findFirst();
            if (mtdConfigOptional.isPresent()) {
                this.thirdPartyEnrollmentConfig = mtdConfigOptional.get();
            } else {
                thirdPartyEnrollmentConfig = generateNewThirdPartyConfiguration();
            }
            refreshSelectables();
        }
    }

    /**
     * Rebuilds all four option lists from the database for the current customer, then sets the
     * selected ids from the stored configuration. onSave calls it too, so the page reflects the
     * merged state after saving.
     */
    public void refreshSelectables() {
        Long currentCustomerId = sessionInformation.getCurrentCustomerId();
        selectableDeviceOwnerItems = new ArrayList<>(2);
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.corporate, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.employee, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        List<DeviceGroup> deviceGroups = deviceGroupDAO.list(currentCustomerId);
        selectableDeviceGroups = deviceGroups.stream().map(dg -> new SelectItem(dg.getDeviceGroupId(), dg.getName())).collect(Collectors.toList());

        List<SelectItem> androidPoliciesFromDb = androidProfileDAO.listByType(currentCustomerId, Arrays.asList(AndroidProfileType.SMSEC_CONFIGURATION)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), profile.getName())).collect(Collectors.toList());
        selectableAndroidSMSecPolicies = new ArrayList<>(androidPoliciesFromDb.size() + 1);
        // The leading "none" item has a null value. Choosing it sets selectedAndroidSmsecPolicy to
        // null, which makes transferSelectedValues remove the Android package. The iOS list below
        // works the same way.
        selectableAndroidSMSecPolicies.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        selectableAndroidSMSecPolicies.addAll(androidPoliciesFromDb);

        List<SelectItem> iosPoliciesFromDb = iosProfileDAO.listByType(currentCustomerId, Arrays.asList(IosProfileType.smsec)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), profile.getName())).collect(Collectors.toList());
        selectableIosSMSecPolicies = new ArrayList<>(iosPoliciesFromDb.size() + 1);
        selectableIosSMSecPolicies.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        selectableIosSMSecPolicies.addAll(iosPoliciesFromDb);

        // Selections are set only when the configuration holds a value. Otherwise the previous
        // field value stays in place.
        initSelectedDeviceGroup();
        initSelectedAndroidPackage();
        initSelectedIosPackage();
    }

    /**
     * Finds the configuration's package of iOS type smsec and selects its profile id. The Android
     * variant below does the same for SMSEC_CONFIGURATION.
     */
    protected void initSelectedIosPackage() {
        ThirdPartyEnrollmentPackage iOSSMSecPolicyCurrent = this.thirdPartyEnrollmentConfig.findThirdPartyEnrollmentPackage(IosProfileType.smsec);
        if (iOSSMSecPolicyCurrent != null) {
            this.selectedIosSmsecPolicy = iOSSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();
        }
    }

    protected void initSelectedAndroidPackage() {
        ThirdPartyEnrollmentPackage androidSMSecPolicyCurrent = this.thirdPartyEnrollmentConfig.findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION);

        if (androidSMSecPolicyCurrent != null) {
            this.selectedAndroidSmsecPolicy = androidSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();
        }
    }

    /**
     * Leaves selectedDeviceGroup unchanged when the configuration has no device group.
     */
    protected void initSelectedDeviceGroup() {
        if (this.thirdPartyEnrollmentConfig.getDeviceGroup() != null) {
            this.selectedDeviceGroup = this.thirdPartyEnrollmentConfig.getDeviceGroup().getDeviceGroupId();
        }
    }

    /**
     * Creates and persists the default configuration: an empty token, corporate ownership, the
     * customer's first listed device group and no packages. Returns the instance that
     * persistOrMerge gives back, so the caller holds the stored object.
     */
    protected ThirdPartyEnrollmentConfiguration generateNewThirdPartyConfiguration() {
        ThirdPartyEnrollmentConfiguration newConfig = new ThirdPartyEnrollmentConfiguration();
        newConfig.setToken(new byte[0]);
        newConfig.setThirdPartyType(ThirdPartyType.AZURE_MTD_SMSEC);
        newConfig.setCustomer(customerDao.getById(sessionInformation.getCurrentCustomerId()));
        newConfig.setOwnership(DeviceOwner.corporate);
        // Expects the customer to have at least one device group. get(0) on an empty list throws
        // IndexOutOfBoundsException.
        newConfig.setDeviceGroup(deviceGroupDAO.list(sessionInformation.getCurrentCustomerId()).get(0));
        newConfig.setThirdPartyEnrollmentPackages(new HashSet<>());
        return thirdPartyEnrollmentConfigurationDAO.persistOrMerge(newConfig, sessionInformation.getLoggedInUserName());
    }

    /**
     * Copies the page's selections into the configuration without saving it. For each platform, a
     * non-null id adds the profile loaded by that id as a package, and a null id removes the
     * package currently found for that profile type.
     */
    protected void transferSelectedValues() {
        this.thirdPartyEnrollmentConfig.setDeviceGroup(deviceGroupDAO.getById(selectedDeviceGroup));
        if (selectedAndroidSmsecPolicy != null) {
            this.thirdPartyEnrollmentConfig.addThirdPartyEnrollmentPackage(androidProfileDAO.getById(selectedAndroidSmsecPolicy));
        } else {
            this.thirdPartyEnrollmentConfig.removeThirdPartyEnrollmentPackage(this.thirdPartyEnrollmentConfig.findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION));
        }

        if (selectedIosSmsecPolicy != null) {
            this.thirdPartyEnrollmentConfig.addThirdPartyEnrollmentPackage(iosProfileDAO.getById(selectedIosSmsecPolicy));
        } else {
            this.thirdPartyEnrollmentConfig.removeThirdPartyEnrollmentPackage(this.thirdPartyEnrollmentConfig.findThirdPartyEnrollmentPackage(IosProfileType.smsec));
        }
    }

    /**
     * All three conditions must hold: the session is not an MTA working in its MTA account, the
     * user holds the given right, and SmSec is available to the user.
     */
    protected boolean checkAzureMtdSettingsRight(String right) {
        return !sessionInformation.isMtaWorkingInMtaAccount() && SecurityUtilities.hasUserSufficientRights(right) && userBean.isSmSecAvailable();
    }

    public boolean checkShowAzureMtdSettings() {
        return checkAzureMtdSettingsRight(AZURE_MTD_SHOW_RIGHT);
    }

    public boolean checkUpdateAzureMtdSettings() {
        return checkAzureMtdSettingsRight(AZURE_MTD_UPDATE_RIGHT);
    }

    /**
     * Bind and unbind buttons also require the cloud deployment flag from UserBean, on top of the
     * update right.
     */
    public boolean checkBindUnbindButton() {
        return checkUpdateAzureMtdSettings() && userBean.isSmcInCloud();
    }

    public void onBind() {
        LOGGER.trace("onBind()");
        showBindDialog = true;
    }

    /**
     * The dialog closes first, so it stays closed even if the right check rejects the request or
     * the redirect fails. An IOException from the redirect is logged and shown as a generic error.
     */
    public void onConfirmBindAzureMtd() {
        LOGGER.trace("onConfirmBindAzureMtd()");
        showBindDialog = false;

        // Checked again on confirm because showing the dialog required no right.
        if (!checkUpdateAzureMtdSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        try {
            mtdSessionBean.onConfirmRedirect();
        } catch (IOException e) {
            LOGGER.error("Microsoft Azure MTD bind failed", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public void onCancelBind() {
        LOGGER.trace("onCancelBind()");
        showBindDialog = false;
    }

    public void onUnbind() {
        LOGGER.trace("onUnbind()");
        showUnbindDialog = true;
    }

    public void onConfirmUnbindAzureMtd() {
        LOGGER.trace("onConfirmUnbindAzureMtd()");
        showUnbindDialog = false;

        if (!checkUpdateAzureMtdSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // The configuration is null when init skipped loading it. The configuration is deleted
        // before deregistration, so a failed deregistration still leaves it deleted.
        if (thirdPartyEnrollmentConfig != null) {
            thirdPartyEnrollmentConfigurationDAO.deleteThirdPartyEnrollmentConfiguration(thirdPartyEnrollmentConfig, sessionInformation.getLoggedInUserName());
        }

        try {
            // Success and failure each add their own message, and navigation below happens in both
            // cases.
            registrationHandler.deregisterCustomer(sessionInformation.getCurrentCustomerId());
            facesContextService.displayGeneralModificationsSavedMessage();
        } catch (AzureMtdProvisioningException e) {
            LOGGER.error("Microsoft Azure MTD unbind failed", e);
            facesContextService.displayErrorOccuredMessage();
        }

        // Reloads the setup tabs page on the Azure MTD tab without a redirect, so the page shows
        // the unbound state.
        Utilities.navigateToPageNoRedirect("/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?tab=" + DalvavioSetupTabsBean.DalvavioSetupTabs.AZURE_MTD.getUrlParam());
    }

    /**
     * Saves only after the update right check. Any of the three caught persistence exceptions is
     * logged and shown as a generic error.
     */
    public void onSave() {
        LOGGER.trace("onSave()");

        if (!checkUpdateAzureMtdSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        try {
            transferSelectedValues();
            // Keeps the instance returned by persistOrMerge, so later saves and selections work on
            // the stored object rather than the one sent in.
            thirdPartyEnrollmentConfig = thirdPartyEnrollmentConfigurationDAO.persistOrMerge(thirdPartyEnrollmentConfig, sessionInformation.getLoggedInUserName());
            refreshSelectables();
            facesContextService.displayGeneralModificationsSavedMessage();
        } catch (PersistenceOperationException | ConcurrentModificationException | ObjectNotFoundException e) {
            LOGGER.error("Failed to save Azure MTD settings [" + e.getMessage() + "]", e);
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public void onCancelUnbind() {
        LOGGER.trace("onCancelUnbind()");
        showUnbindDialog = false;
    }

    public boolean isShowUnbindDialog() {
        return showUnbindDialog;
    }

    public boolean isShowBindDialog() {
        return showBindDialog;
    }

    public boolean isAzureMtdConfigured() {
        return azureMtdConfigured;
    }

    public ThirdPartyEnrollmentConfiguration getThirdPartyEnrollmentConfig() {
        return thirdPartyEnrollmentConfig;
    }

    public void setThirdPartyEnrollmentConfig(ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfig) {
        this.thirdPartyEnrollmentConfig = thirdPartyEnrollmentConfig;
    }

    public Long getSelectedDeviceGroup() {
        return selectedDeviceGroup;
    }

    public void setSelectedDeviceGroup(Long selectedDeviceGroup) {
        this.selectedDeviceGroup = selectedDeviceGroup;
    }

    public Long getSelectedAndroidSmsecPolicy() {
        return selectedAndroidSmsecPolicy;
    }

    public void setSelectedAndroidSmsecPolicy(Long selectedAndroidSmsecPolicy) {
        this.selectedAndroidSmsecPolicy = selectedAndroidSmsecPolicy;
    }

    public Long getSelectedIosSmsecPolicy() {
        return selectedIosSmsecPolicy;
    }

    public void setSelectedIosSmsecPolicy(Long selectedIosSmsecPolicy) {
        this.selectedIosSmsecPolicy = selectedIosSmsecPolicy;
    }

    public List<SelectItem> getSelectableDeviceOwnerItems() {
        return selectableDeviceOwnerItems;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public List<SelectItem> getSelectableAndroidSMSecPolicies() {
        return selectableAndroidSMSecPolicies;
    }

    public List<SelectItem> getSelectableIosSMSecPolicies() {
        return selectableIosSMSecPolicies;
    }
}

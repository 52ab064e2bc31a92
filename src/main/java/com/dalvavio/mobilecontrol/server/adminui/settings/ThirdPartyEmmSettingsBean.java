package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.SmcDataJson;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Backing bean to configure settings for third party vendors.
 * <p/>
 * Users can copy the configuration code to provide it to a third party vendor.
 * <p/>
 * In addition, the code can be revoked or re-generated.
 */
@Named("thirdPartyEmmSettingsBean")
@ViewScoped
public class ThirdPartyEmmSettingsBean implements Serializable {

    private static final long serialVersionUID = 4185925959745145325L;
    private static final Logger LOGGER = Logger.getLogger(ThirdPartyEmmSettingsBean.class);

    private static final String THIRD_PARTY_SETTINGS_SHOW_RIGHT = "3RD_PARTY_EMM_SETTINGS_SHOW";
    private static final String THIRD_PARTY_SETTINGS_UPDATE_RIGHT = "3RD_PARTY_EMM_SETTINGS_UPDATE";
    private static final String GENERAL_MODIFICATIONS_SAVED = "general_modifications_saved";
    private static final String NEW_VALUE_SET_PLEASE_SAVE = "new_value_set_please_save";
    private static final ThirdPartyType THIRD_PARTY_TYPE = ThirdPartyType.GENERIC_SMSEC;

    @Inject
    protected FacesContextService facesContextService;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private MdmSystemConfiguration config;
    @Inject
    private CustomerDAO customerDAO;
    @Inject
    private DeviceGroupDAO deviceGroupDAO;
    @Inject
    private AndroidProfileDAO androidProfileDAO;
    @Inject
    private IosProfileDAO iosProfileDAO;
    @Inject
    private ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    @Inject
    private UserBean userBean;

    /**
     * Base64 encoded JSON containing the security token, customer ID and enrollment URL.
     */
    protected String configurationCode = null;
    /**
     * Whether to show the revoke dialog or not.
     */
    protected boolean showRevokeDialog = false;
    /**
     * whether to show the re-generate dialog or not.
     */
    protected boolean showReGenerateConfigurationCodeDialog = false;
    /**
     * Current customer.
     */
    protected Customer customer;
    /**
     * Current configuration.
     */
    protected ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration;
    /**
     * Assigned device group.
     */
    protected Long deviceGroup = null;
    /**
     * Android SMSec policy.
     */
    protected Long androidSMSecPolicy = null;
    /**
     * iOS SMSec Policy.
     */
    protected Long iOSSMSecPolicy = null;
    /**
     * Selectable device owners.
     */
    protected List<SelectItem> selectableDeviceOwnerItems;
    /**
     * Configurable device groups.
     */
    protected List<SelectItem> selectableDeviceGroups;
    /**
     * Configurable Android SMSec policies.
     */
    protected List<SelectItem> selectableAndroidSMSecPolicies;
    /**
     * Configurable iOS SMSec Policies.
     */
    protected List<SelectItem> selectableIosSMSecPolicies;

    /**
     * Initialize the view attributes.
     */
    @PostConstruct
    public void init() {
        LOGGER.trace("init()");

        // The customer is loaded before the visibility check because checkShowThirdPartySettings
        // needs it for the SMSec availability test.
        this.customer = customerDAO.getById(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

        // Without the show right or a supported platform nothing is loaded, leaving the
        // configuration and select lists null; getters used by the page then return null.
        if (!checkShowThirdPartySettings()) {
            return;
        }

        refreshView();
    }

    /**
     * Show the revoke dialog.
     */
    public void onRevoke() {
        showRevokeDialog = true;
    }

    /**
     * Show the re-generate dialog.
     */
    public void onReGenerateConfigurationCode() {
        showReGenerateConfigurationCodeDialog = true;
    }

    /**
     * Confirm revoke action.
     */
    public void onConfirmRevoke() {
        if (!checkRevokeButton()) {
            return;
        }

        // configurationCode is cleared before the delete so the code is gone from the view even if
        // the delete throws.
        try {
            configurationCode = null;
            showRevokeDialog = false;
            thirdPartyEnrollmentConfigurationDAO.deleteThirdPartyEnrollmentConfiguration(thirdPartyEnrollmentConfiguration, sessionInformation.getLoggedInUserName());
            facesContextService.addGlobalMessageToContext(GENERAL_MODIFICATIONS_SAVED, FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            LOGGER.error("Failed to revoke third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        }
        // Refreshing after the attempt reloads from the database, so after a failed delete the
        // stored configuration and its code reappear.
        refreshView();
    }

    /**
     * Cancel revoke action.
     */
    public void onCancelRevoke() {
        showRevokeDialog = false;
    }

    /**
     * Cancel re-generate configuration code action.
     */
    public void onCancelReGenerate() {
        showReGenerateConfigurationCodeDialog = false;
    }

    /**
     * Generate a configuration code.
     */
    public void onGenerateConfigurationCode() {

        // aesKey starts as null so the finally block can clear it even when key generation is
        // never reached or fails; the plain token is sent out only inside the configuration code,
        // while the entity keeps only the encrypted bytes.
        byte[] aesKey = null;
        byte[] securityTokenEnc;
        String securityToken = null;
        try {
            securityToken = CustomerUtils.generateSecurityToken();
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            securityTokenEnc = AES.encrypt(securityToken.getBytes(StandardCharsets.UTF_8), aesKey);

            // The new token is set only on the in-memory entity; nothing is persisted until
            // onSave, so leaving the view without saving keeps the previously stored token.
            thirdPartyEnrollmentConfiguration.setToken(securityTokenEnc);

            // The code is built from the plain token, not the encrypted one, because the receiver
            // of the code must present the token itself.
            configurationCode = generateSmcDataJsonBase64Encoded(securityToken);
            // Closing the dialog only after success keeps it open when generation throws, so the
            // user sees the error alongside it.
            showReGenerateConfigurationCodeDialog = false;
            facesContextService.addGlobalMessageToContext(NEW_VALUE_SET_PLEASE_SAVE, FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            LOGGER.error("Failed to generate third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            // The key bytes are wiped whether or not encryption succeeded; nulling the String only
            // drops this reference and does not erase its contents.
            CommonUtilities.clearByteArrays(aesKey);
            securityToken = null;
        }
    }

    /**
     * Save current configuration.
     */
    public void onSave() {
        // The rights and code checks are repeated on the server because the button state alone
        // does not stop a request.
        if (!checkSaveButton()) {
            return;
        }

        // Selected IDs are copied onto the entity before validation, since validation reads the
        // entity and not the bean fields.
        if (!transferSelectedValues()) {
            facesContextService.displayErrorOccuredMessage();
            return;
        }

        // Token, device group and ownership must all be set; the two SMSec policies are optional
        // and may be null.
        if (!validateThirdPartyEnrollmentConfiguration()) {
            facesContextService.addGlobalMessageToContext("user_settings_systemSetup_tab_thirdPartyEmm_requiredFieldsMissing", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            thirdPartyEnrollmentConfigurationDAO.persistOrMerge(thirdPartyEnrollmentConfiguration, sessionInformation.getLoggedInUserName());
            facesContextService.addGlobalMessageToContext(GENERAL_MODIFICATIONS_SAVED, FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            LOGGER.error("Failed to save third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        }

        // After saving, the view is reloaded from the database so the IDs and code show the stored
        // state, including after a failed save.
        refreshView();
    }

    /**
     * Show this entire tab or not.
     *
     * @return <code>true</code> if tab is visible, else <code>false</code>
     */
    public boolean checkShowThirdPartySettings() {
        // All four conditions must hold; an MTA working inside an MTA account never sees this tab.
        boolean notMtaInMtaAccount = !sessionInformation.isMtaWorkingInMtaAccount();
        boolean smSecAvailable = CustomerUtils.isSmSecAvailable(this.customer);
        boolean anySupportedPlatformActive = isAnySupportedPlatformActive();
        boolean hasUserSufficientRights = SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_SHOW_RIGHT);

        return notMtaInMtaAccount && smSecAvailable && anySupportedPlatformActive && hasUserSufficientRights;
    }

    /**
     * Enable save button or not.
     *
     * @return <code>true</code> if save button is to be enabled, else <code>false</code>
     */
    public boolean checkSaveButton() {
        // Save and re-generate share one rule: update right plus an existing code. Generate is the
        // exact opposite on the code, so only one of them is ever enabled.
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) && StringUtils.isNotEmpty(configurationCode);
    }

    /**
     * Enable generate button or not.
     *
     * @return <code>true</code> if generate button is to be enabled, else <code>false</code>
     */
    public boolean checkGenerateButton() {
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) && StringUtils.isEmpty(configurationCode);
    }

    /**
     * Enable re-generate button or not.
     *
     * @return <code>true</code> if re-generate button is to be enabled, else <code>false</code>
     */
    public boolean checkReGenerateButton() {
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) && StringUtils.isNotEmpty(configurationCode);
    }

    /**
     * Enable copy button or not.
     * @return <code>true</code> if copy button is to be enabled, else <code>false</code>
     */
    public boolean checkCopyButton() {
        // Copying needs only the show right, so read-only users can still hand the code out.
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_SHOW_RIGHT) && StringUtils.isNotEmpty(configurationCode);
    }

    /**
     * Enable revoke button or not.
     *
     * @return <code>true</code> if revoke button is to be enabled, else <code>false</code>
     */
    public boolean checkRevokeButton() {
        // Revoke also needs a persisted entity; a code just generated but not yet saved cannot be
        // revoked.
        return SecurityUtilities.hasUserSufficientRights(THIRD_PARTY_SETTINGS_UPDATE_RIGHT) && StringUtils.isNotEmpty(configurationCode) && thirdPartyEnrollmentConfiguration.getThirdPartyEnrollmentConfigurationId()
                != null;
    }

    /**
     * refresh the page.
     */
    protected void refreshView() {
        // Order matters: the code and the selected values are derived from the configuration
        // loaded first.
        refreshConfiguration();
        refreshConfigurationCode();
        refreshSelectables();
    }

    /**
     * Refresh the configuration from the DB.
     */
    protected void refreshConfiguration() {
        List<ThirdPartyEnrollmentConfiguration> tpecList = thirdPartyEnrollmentConfigurationDAO.list(sessionInformation.getCurrentCustomerId());

        // orElse evaluates its argument eagerly, so a new unsaved configuration is built on every
        // refresh even when a stored one of THIRD_PARTY_TYPE exists; only the first match of that
        // type is used if several are listed.
        thirdPartyEnrollmentConfiguration = tpecList.stream()
                .filter(tpec -> THIRD_PARTY_TYPE.equals(tpec.getThirdPartyType()))
                .findFirst()
                .orElse(generateNewThirdPartyConfiguration());
    }

    /**
     * Generate a new third party configuration (not yet persisted).
     *
     * @return new generated {@link ThirdPartyEnrollmentConfiguration}
     */
    protected ThirdPartyEnrollmentConfiguration generateNewThirdPartyConfiguration() {
        ThirdPartyEnrollmentConfiguration configuration = new ThirdPartyEnrollmentConfiguration();
        configuration.setThirdPartyType(THIRD_PARTY_TYPE);
        configuration.setCustomer(customer);
        return configuration;
    }

    /**
     * Refresh the third-party configuration code.
     * <p/>
     * The third-party configuration code is a Base64 encoded JSON containing the decrypted security token,
     * the customer ID and an enrollment URL.
     */
    protected void refreshConfigurationCode() {

        byte[] aesKey = null;
        String securityTokenDec = null;
        try {
            // A configuration without a token yields no code, which in turn disables save,
            // re-generate, copy and revoke and enables generate.
            if (thirdPartyEnrollmentConfiguration.getToken() != null) {
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                securityTokenDec = new String(AES.decrypt(thirdPartyEnrollmentConfiguration.getToken(), aesKey), StandardCharsets.UTF_8);

                configurationCode = generateSmcDataJsonBase64Encoded(securityTokenDec);
            } else {
                configurationCode = null;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            // The customer-specific key is regenerated on each call and cleared here rather than
            // held in this serializable bean.
            CommonUtilities.clearByteArrays(aesKey);
            securityTokenDec = null;
        }
    }

    /**
     * Validate configuration prior persisting it.
     *
     * @return <code>true</code> if the entity can be persisted, else <code>false</code>
     */
    protected boolean validateThirdPartyEnrollmentConfiguration() {
        return thirdPartyEnrollmentConfiguration != null
                && thirdPartyEnrollmentConfiguration.getToken() != null
                && thirdPartyEnrollmentConfiguration.getDeviceGroup() != null
                && thirdPartyEnrollmentConfiguration.getOwnership() != null;
    }


    /**
     * Generate a JSON object containing the security token, customer ID and the enrollment URL.
     * <p/>
     * Base 64 encode the JSON string.
     *
     * @return Base 64 encoded JSON string
     */
    protected String generateSmcDataJsonBase64Encoded(String token) {

        Long currentCustomerId = sessionInformation.getCurrentCustomerId();

        // The enrollment URL comes from the customer's own server FQDN property, mapped to the
        // customer-specific server URL.
        String serverFqdn = customerDAO.getCustomerPropertyValue(currentCustomerId, "core.ServerFqdn");
        String customerFqdn = config.getCustomerizedServerUrl(serverFqdn);
        String customerIdStr = String.valueOf(currentCustomerId);

        String url = EnrollmentUtils.generateEnrollmentUrlForThirdPartyEnrollments(customerFqdn);
        SmcDataJson smcDataJson = new SmcDataJson(token, customerIdStr, url);

        // The result is the JSON form of token, customer ID as text and URL, then Base64 encoded.
        return JSONTools.toJsonStringB64(smcDataJson);
    }

    /**
     * Refresh selectable settings.
     */
    public void refreshSelectables() {

        Long currentCustomerId = sessionInformation.getCurrentCustomerId();

        //Select-able device owners
        selectableDeviceOwnerItems = new ArrayList<>(2);
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.corporate, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        selectableDeviceOwnerItems.add(new SelectItem(DeviceOwner.employee, facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        //Select-able device groups
        List<DeviceGroup> deviceGroups = deviceGroupDAO.list(currentCustomerId);
        selectableDeviceGroups = deviceGroups.stream().map(dg -> new SelectItem(dg.getDeviceGroupId(), dg.getName())).collect(Collectors.toList());

        //Select-able Android SMSec Policies
        List<SelectItem> androidPoliciesFromDb = androidProfileDAO.listByType(currentCustomerId, Arrays.asList(AndroidProfileType.SMSEC_CONFIGURATION)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), profile.getName()))
                .collect(Collectors.toList());

        // Capacity is one more than the database list to hold the leading "none" entry, whose
        // value null means no policy.
        selectableAndroidSMSecPolicies = new ArrayList<>(androidPoliciesFromDb.size() + 1);
        selectableAndroidSMSecPolicies.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        selectableAndroidSMSecPolicies.addAll(androidPoliciesFromDb);

        //Select-able iOS SMSec policies
        List<SelectItem> iosPoliciesFromDb = iosProfileDAO.listByType(currentCustomerId, Arrays.asList(IosProfileType.smsec)).stream()
                .map(profile -> new SelectItem(profile.getManagedObjectId(), profile.getName()))
                .collect(Collectors.toList());

        selectableIosSMSecPolicies = new ArrayList<>(iosPoliciesFromDb.size() + 1);
        selectableIosSMSecPolicies.add(new SelectItem(null, facesContextService.getLocalizedMessage("user_settings_systemSetup_tab_thirdPartyEmm_none")));
        selectableIosSMSecPolicies.addAll(iosPoliciesFromDb);

        //init selected values
        initSelectedDeviceGroup();
        initSelectedAndroidPackage();
        initSelectedIosPackage();
    }

    /**
     * init iOS SMSec policy.
     */
    protected void initSelectedIosPackage() {
        ThirdPartyEnrollmentPackage iOSSMSecPolicyCurrent =
                thirdPartyEnrollmentConfiguration.findThirdPartyEnrollmentPackage(IosProfileType.smsec);

        if (iOSSMSecPolicyCurrent != null) {
            iOSSMSecPolicy = iOSSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();
        }
    }

    /**
     * init Android SMSec policy.
     */
    protected void initSelectedAndroidPackage() {
        ThirdPartyEnrollmentPackage androidSMSecPolicyCurrent =
                thirdPartyEnrollmentConfiguration.findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION);
        if (androidSMSecPolicyCurrent != null) {
            androidSMSecPolicy = androidSMSecPolicyCurrent.getEnrollmentPackage().getManagedObjectId();
        }
    }

    /**
     * init the device group.
     */
    protected void initSelectedDeviceGroup() {
        if (thirdPartyEnrollmentConfiguration.getDeviceGroup() != null) {
            deviceGroup = thirdPartyEnrollmentConfiguration.getDeviceGroup().getDeviceGroupId();
        }
    }

    /**
     * Transfer all selected values to current instance of {@link #thirdPartyEnrollmentConfiguration}.
     *
     * @return <code>true</code> if all values could be set, else <code>false</code>
     */
    public boolean transferSelectedValues() {
        boolean status = true;
        try {
            // A null deviceGroup may throw here or yield no group; either way save stops, by the
            // error message or by validation.
            thirdPartyEnrollmentConfiguration.setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

            // A null selection removes any existing package of that type, which is how choosing
            // "none" clears a policy.
            if (androidSMSecPolicy != null) {
                thirdPartyEnrollmentConfiguration.addThirdPartyEnrollmentPackage(androidProfileDAO.getById(androidSMSecPolicy));
            } else {
                thirdPartyEnrollmentConfiguration.removeThirdPartyEnrollmentPackage(
                        thirdPartyEnrollmentConfiguration.findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION));
            }

            if (iOSSMSecPolicy != null) {
                thirdPartyEnrollmentConfiguration.addThirdPartyEnrollmentPackage(iosProfileDAO.getById(iOSSMSecPolicy));
            } else {
                thirdPartyEnrollmentConfiguration.removeThirdPartyEnrollmentPackage(
                        thirdPartyEnrollmentConfiguration.findThirdPartyEnrollmentPackage(IosProfileType.smsec));
            }
        } catch (Exception e) {
            // Only the message is logged at error level; the full stack trace goes to debug.
            LOGGER.error("could not transfer selected values: " + e.getMessage());
            LOGGER.debug(e);
            status = false;
        }

        return status;
    }

    /**
     * Check whether iOS is active in the current account or not.
     *
     * @return <code>true</code> if iOS is active, else <code>false</code>
     */
    public boolean isIosActive() {
        return userBean.isPlatformIosActive();
    }

    /**
     * Check whether Android is active in the current account or not.
     *
     * @return <code>true</code> if Android is active, else <code>false</code>
     */
    public boolean isAndroidActive() {
        return userBean.isPlatformAndroidActive();
    }

    /**
     * Check whether at least one supported mobile OS (Android or iOS) is activated in the current account or not.
     *
     * @return <code>true</code> if at least one OS is active, else <code>false</code>
     */
    protected boolean isAnySupportedPlatformActive() {
        // The tab needs at least one of Android or iOS to be active.
        return isAndroidActive() || isIosActive();
    }

    /**
     * Get whether the revoke dialog is visible or not.
     *
     * @return <code>true</code> if the dialog is visible, else <code>false</code>
     */
    public boolean isShowRevokeDialog() {
        return showRevokeDialog;
    }


    /**
     * Get the configuration code;
     *
     * @return String containing the configuration code.
     */
    public String getConfigurationCode() {
        return configurationCode;
    }


    /**
     * get the current value of {@link #thirdPartyEnrollmentConfiguration}.
     *
     * @return {@link #thirdPartyEnrollmentConfiguration}
     */
    public ThirdPartyEnrollmentConfiguration getThirdPartyEnrollmentConfiguration() {
        return thirdPartyEnrollmentConfiguration;
    }

    /**
     * Indicates whether to show the re-generate confirmation dialog or not.
     *
     * @return <code>true</code> if the dialog must be visible, else <code>false</code>
     */
    public boolean isShowReGenerateConfigurationCodeDialog() {
        return showReGenerateConfigurationCodeDialog;
    }

    /**
     * Get the selected device group.
     *
     * @return device group ID if set, else <code>null</code>
     */
    public Long getDeviceGroup() {
        return deviceGroup;
    }

    /**
     * Set the selected device group.
     *
     * @param deviceGroup device group ID
     */
    public void setDeviceGroup(Long deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    /**
     * Get the selected Android SMSec policy if set.
     * <p/>
     * Note: this may be <code>null</code>.
     *
     * @return Android SMSec Policy object ID if set, else <code>null</code>
     */
    public Long getAndroidSMSecPolicy() {
        return androidSMSecPolicy;
    }

    /**
     * Set the android SMSec policy.
     *
     * @param androidSMSecPolicy MObjectId of {@link AndroidProfile}.
     */
    public void setAndroidSMSecPolicy(Long androidSMSecPolicy) {
        this.androidSMSecPolicy = androidSMSecPolicy;
    }

    /**
     * Get the selected iOS SMSec Policy if set.
     * <p/>
     * Note, this may be <code>null</code>.
     *
     * @return iOS SMSec Policy Object ID if set, else <code>null</code>
     */
    public Long getiOSSMSecPolicy() {
        return iOSSMSecPolicy;
    }

    /**
     * Sets the iOS SMSec policy.
     *
     * @param iOSSMSecPolicy MObjectId of {@link IosProfile}
     */
    public void setiOSSMSecPolicy(Long iOSSMSecPolicy) {
        this.iOSSMSecPolicy = iOSSMSecPolicy;
    }

    /**
     * Get a list of selectable device groups.
     *
     * @return Device groups available for the current account.
     */
    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    /**
     * Get a list of selectable device owner items.
     * <p/>
     * Note: Will always return a list of Corporate, Employee, i.e. in this order.
     *
     * @return List of device owners.
     */
    public List<SelectItem> getSelectableDeviceOwnerItems() {
        return selectableDeviceOwnerItems;
    }

    /**
     * Get list of selectable Android SMSec policies.
     *
     * @return List of selectable Android SMSec policies.
     */
    public List<SelectItem> getSelectableAndroidSMSecPolicies() {
        return selectableAndroidSMSecPolicies;
    }

    /**
     * Get list of selectable iOS SMSec policies.
     *
     * @return List of selectable iOS SMSec policies.
     */
    public List<SelectItem> getSelectableIosSMSecPolicies() {
        return selectableIosSMSecPolicies;
    }
}

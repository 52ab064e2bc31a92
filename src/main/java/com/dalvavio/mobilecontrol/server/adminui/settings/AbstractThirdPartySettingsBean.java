/*
 * Drives an admin settings page for one third-party enrollment integration, whose type each
 * subclass supplies, on top of the platform flags loaded by the parent class. After init,
 * refreshView loads the customer's stored configuration for that type, or builds an unsaved new
 * one, then rebuilds the shareable configuration code from its encrypted token and lets the
 * subclass fill its selection lists. Generating a code puts a freshly encrypted token only on the
 * in-memory configuration. onSave persists it once the subclass has copied the page selections in
 * and validation passes. Revoke and regenerate take two steps: one handler opens a confirmation
 * dialog flag and another acts on it.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.SmcDataJson;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.jboss.logging.Logger;

public abstract class AbstractThirdPartySettingsBean extends AbstractSettingsBean {

    /**
     * Message key shown after a code is generated, telling the admin that the new token is not
     * stored until they save.
     */
    private static final String USER_SETTINGS_CHROME_GSUITE_THIRD_PARTY_CONFIGURATION_GENERATED_PLEASE_SAVE = "user_settings_chrome_gsuite_third_party_configuration_generated_please_save";
    // Fixed token of the UEM integrations, which use no generated configuration code.
    protected static final byte[] UEM_TOKEN = "UEM".getBytes(StandardCharsets.UTF_8);

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected DeviceGroupDAO deviceGroupDAO;

    @Inject
    protected ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    /**
     * Configuration being edited: either loaded from the DAO, or built by
     * generateNewThirdPartyConfiguration and not yet persisted.
     */
    private ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration;

    /**
     * Device group id chosen on the page; initSelectedDeviceGroup copies it from the
     * configuration.
     */
    protected Long deviceGroup = null;

    /**
     * Transient, so these option lists are left out when the bean is serialized; only subclass
     * code assigns them.
     */
    protected transient List<SelectItem> selectableDeviceOwnerItems;

    protected transient List<SelectItem> selectableDeviceGroups;

    /**
     * Text handed to the third party, derived from the decrypted token; refreshConfigurationCode
     * sets it to null when the configuration has no token.
     */
    private String configurationCode = null;

    protected boolean showRevokeDialog = false;

    protected boolean showReGenerateConfigurationCodeDialog = false;

    @Override
    public void init() {
        super.init();

        if (!checkShowThirdPartySettings()) {
            return;
        }

        refreshView();
    }

    /**
     * Only opens the confirmation dialog; the deletion happens in onConfirmRevoke.
     */
    public void onRevoke() {
        this.showRevokeDialog = true;
    }

    public void onReGenerateConfigurationCode() {
        this.showReGenerateConfigurationCodeDialog = true;
    }

    /**
     * Clears the shown code and deletes the stored configuration under the logged-in user's name.
     * refreshView then finds no match for the type and builds a fresh unsaved configuration with
     * no token, so the page shows no code. The refresh also runs when the deletion fails,
     * reloading whatever is still stored.
     */
    public void onConfirmRevoke() {
        try {
            setConfigurationCode(null);
            this.showRevokeDialog = false;

            // delete the configuration
            thirdPartyEnrollmentConfigurationDAO
                    .deleteThirdPartyEnrollmentConfiguration(getThirdPartyEnrollmentConfiguration(),
                            sessionInformation.getLoggedInUserName());
            facesContextService.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            getLogger().error("Failed to revoke third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        }

        refreshView();
    }

    public void onCancelRevoke() {
        this.showRevokeDialog = false;
    }

    public void onCancelReGenerate() {
        this.showReGenerateConfigurationCodeDialog = false;
    }

    /**
     * Creates a new security token, encrypts it with a key derived for the current customer and
     * sets it on the in-memory configuration, then builds the code from the plain token. Nothing
     * is persisted here, so any token already stored stays in the database until onSave. The key
     * bytes are cleared in finally, whether generation succeeds or fails.
     */
    public void onGenerateConfigurationCode() {
        byte[] aesKey = null;
        byte[] securityTokenEnc = null;
        String securityToken = null;

        try {
            securityToken = CustomerUtils.generateSecurityToken();

            // Get the encryption key for AES encryption
            aesKey = this.config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            // Encrypt the security token and store it in the configuration
            securityTokenEnc = AES.encrypt(securityToken.getBytes(StandardCharsets.UTF_8), aesKey);
            getThirdPartyEnrollmentConfiguration().setToken(securityTokenEnc);

            setConfigurationCode(generateSmcDataJsonBase64Encoded(securityToken));

            // close message dialog, because generation was successful
            this.showReGenerateConfigurationCodeDialog = false;

            facesContextService.addGlobalMessageToContext(USER_SETTINGS_CHROME_GSUITE_THIRD_PARTY_CONFIGURATION_GENERATED_PLEASE_SAVE,
                    FacesMessage.SEVERITY_INFO);

        } catch (Exception e) {
            getLogger().error("Failed to generate third party EMM settings",
                    e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
            securityToken = null;
        }
    }

    /**
     * The checks run in order and each one stops at its first failure: the subclass button check
     * returns with no message, the transfer of page selections shows a generic error, and
     * validation shows a missing-fields message. Only a full pass reaches persistOrMerge, and only
     * these early returns skip the final refreshView.
     */
    public void onSave() {
        if (!checkSaveButton()) {
            return;
        } else if (!transferSelectedValues()) {
            facesContextService.displayErrorOccuredMessage();
            return;
        } else if (!validateThirdPartyEnrollmentConfiguration()) {
            facesContextService.addGlobalMessageToContext("user_settings_systemSetup_tab_thirdPartyEmm_requiredFieldsMissing",
                    FacesMessage.SEVERITY_ERROR);
            return;
        } else {
            try {
                thirdPartyEnrollmentConfigurationDAO
                        .persistOrMerge(getThirdPartyEnrollmentConfiguration(), sessionInformation.getLoggedInUserName());
                facesContextService.addGlobalMessageToContext("general_modifications_saved",
                        FacesMessage.SEVERITY_INFO);
            } catch (Exception e) {
                getLogger().error("Failed to save third party EMM settings",
                        e);
                facesContextService.displayErrorOccuredMessage();
            }
        }

        // Reloads from the DAO so the page shows what is actually stored, also after a failed
        // save.
        refreshView();
    }

    /**
     * The order matters because the code is derived from the configuration that
     * refreshConfiguration picks first.
     */
    protected void refreshView() {
        refreshConfiguration();
        refreshConfigurationCode();
        refreshSelectables();
    }

    protected void refreshConfiguration() {
        List<ThirdPartyEnrollmentConfiguration> tpecList = thirdPartyEnrollmentConfigurationDAO
                .list(sessionInformation.getCurrentCustomerId());

        // Takes the first stored configuration whose type equals this bean's type. orElse
        // evaluates its argument eagerly, so a new configuration object is built on every call,
        // even when a match exists.
        setThirdPartyEnrollmentConfiguration(tpecList.stream()
                .filter(tpec -> getThirdPartyType().equals(tpec.getThirdPartyType()))
                .findFirst()
                .orElse(generateNewThirdPartyConfiguration()));
    }

    protected ThirdPartyEnrollmentConfiguration generateNewThirdPartyConfiguration() {
        ThirdPartyEnrollmentConfiguration configuration = new ThirdPartyEnrollmentConfiguration();
        configuration.setThirdPartyType(getThirdPartyType());
        configuration.setCustomer(customerProvider.get());
        // do not persist yet
        return configuration;
    }

    /**
     * Rebuilds the code shown on the page by decrypting the stored token with the same
     * customer-specific key used when generating it. On an exception the previous code is left as
     * it was and an error message is shown.
     */
    protected void refreshConfigurationCode() {
        byte[] aesKey = null;
        String securityTokenDec = null;

        try {
            if (getThirdPartyEnrollmentConfiguration().getToken() != null) {
                // Generate the AES key for decryption of the security token
                aesKey = this.config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                // Decrypt the stored security token of the configuration
                securityTokenDec = new String(
                        AES.decrypt(getThirdPartyEnrollmentConfiguration().getToken(), aesKey),
                        StandardCharsets.UTF_8);

                setConfigurationCode(generateSmcDataJsonBase64Encoded(securityTokenDec));
            } else {
                setConfigurationCode(null);
            }
        } catch (Exception e) {
            getLogger().error("Failed to load third party EMM settings", e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
            securityTokenDec = null;
        }
    }

    /**
     * Please implement in derived class for custom checks
     * @return true if ready to save, false otherwise
     */
    protected boolean validateThirdPartyEnrollmentConfiguration() {
        // Base rule: the configuration needs a token, a device group and an ownership, so a fresh
        // configuration fails until a code has been generated.
        return getThirdPartyEnrollmentConfiguration() != null
                && getThirdPartyEnrollmentConfiguration().getToken() != null
                && getThirdPartyEnrollmentConfiguration().getDeviceGroup() != null
                && getThirdPartyEnrollmentConfiguration().getOwnership() != null;
    }

    /**
     * Builds the payload from the current customer. Its core.ServerFqdn property becomes a
     * customer-specific server URL and then the third-party enrollment URL. The token, the
     * customer id as decimal text (42 becomes "42") and that URL go into SmcDataJson, which
     * JSONTools turns into the returned string.
     */
    protected String generateSmcDataJsonBase64Encoded(String token) {
        Long currentCustomerId = sessionInformation.getCurrentCustomerId();
        String serverFqdn = customerDAO.getCustomerPropertyValue(currentCustomerId, "core.ServerFqdn");
        String customerFqdn = this.config.getCustomerizedServerUrl(serverFqdn);
        String customerIdStr = String.valueOf(currentCustomerId);
        String url = EnrollmentUtils.generateEnrollmentUrlForThirdPartyEnrollments(customerFqdn);

        SmcDataJson smcDataJson = new SmcDataJson(token, customerIdStr, url);
        return JSONTools.toJsonStringB64(smcDataJson);
    }

    /**
     * The configuration of the third party should already exist before calling this method
     */
    public void initSelectedDeviceGroup() {
        // When the configuration has no group, the previous selection is kept.
        if (getThirdPartyEnrollmentConfiguration().getDeviceGroup() != null) {
            deviceGroup = getThirdPartyEnrollmentConfiguration().getDeviceGroup().getDeviceGroupId();
        }
    }

    /**
     * Copies the page selections into the configuration; returning false makes onSave show a
     * generic error and save nothing.
     */
    public abstract boolean transferSelectedValues();

    public abstract void refreshSelectables();

    /**
     * @return true if the current tab with 3PE settings should be loaded
     */
    public abstract boolean checkShowThirdPartySettings();

    /**
     * Each check method gates one page action; for this one, false makes onSave return without any
     * message.
     */
    public abstract boolean checkSaveButton();

    public abstract boolean checkGenerateButton();

    public abstract boolean checkReGenerateButton();

    public abstract boolean checkCopyButton();

    public abstract boolean checkRevokeButton();

    /**
     * Decides which stored configuration refreshConfiguration picks, and is set on newly built
     * ones.
     */
    protected abstract ThirdPartyType getThirdPartyType();

    /**
     * Logger that every failure path in this class writes to.
     */
    protected abstract Logger getLogger();

    public boolean isShowRevokeDialog() {
        return showRevokeDialog;
    }

    public String getConfigurationCode() {
        return configurationCode;
    }

    public ThirdPartyEnrollmentConfiguration getThirdPartyEnrollmentConfiguration() {
        return thirdPartyEnrollmentConfiguration;
    }

    public boolean isShowReGenerateConfigurationCodeDialog() {
        return showReGenerateConfigurationCodeDialog;
    }

    public Long getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(final Long deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public List<SelectItem> getSelectableDeviceOwnerItems() {
        return selectableDeviceOwnerItems;
    }

    /**
     * Replaced on every refreshConfiguration, so edits that were not saved are lost when the view
     * refreshes.
     */
    public void setThirdPartyEnrollmentConfiguration(final ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration) {
        this.thirdPartyEnrollmentConfiguration = thirdPartyEnrollmentConfiguration;
    }

    public void setConfigurationCode(final String configurationCode) {
        this.configurationCode = configurationCode;
    }
}

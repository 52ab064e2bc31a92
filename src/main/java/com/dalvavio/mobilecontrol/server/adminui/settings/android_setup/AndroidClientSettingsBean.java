/*
 * Backs the Android client settings form as a view-scoped JSF bean that loads, shows and saves
 * customer properties. `init` builds the option lists, and `refreshAndroidClientSettings` copies
 * the stored customer properties into the editable fields. The page edits those fields, and
 * `checkIfLegacyWarningIsDisplayed` either saves at once or raises the legacy warning flag.
 * `onSaveAndroidClientSettings` checks rights and hosted URLs, writes every property inside one
 * `customerProvider.save` callback, then reloads the customer and reruns the refresh so the fields
 * match what was stored. The `check*` methods decide panel visibility from `userBean`,
 * `sessionInformation` and the system settings.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("androidClientSettingsBean")
@ViewScoped
public class AndroidClientSettingsBean extends AbstractSettingsBean implements Serializable{

    private static final long serialVersionUID = 6545947204746847967L;

    private static final Logger LOGGER = Logger.getLogger(AndroidClientSettingsBean.class);

    /**
     * Client ids that `checkHostedApkUrl` attaches validation errors to; they must match the ids
     * the form renders, or the messages land on no component.
     */
    public static final String CMP_ID_SMSEC_HOSTED_APK_URL = "androidSettingsForm:androidSetupTabView:settingsGeneralAndroidClientSmSecSettingsHostedApkUrl";
    public static final String CMP_ID_SMC_HOSTED_APK_URL = "androidSettingsForm:androidSetupTabView:settingsGeneralAndroidClientSettingsHostedApkUrl";

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SessionInformation sessionInformation;

    /**
     * Holds either "playstore" or "hosted". It is not stored as its own property:
     * `refreshAndroidClientSettings` derives it from the stored client URLs on every load.
     */
    private String clientAndroidInstallationSource;
    private String clientAndroidInstallationSourceHostedApkUrl;
    private List<SelectItem> clientAndroidInstallationSources;

    private boolean androidBaiduPushEnabled;
    
    /**
     * Interval kept as a string. It is loaded and saved only while `checkShowAppSyncIntervalPanel`
     * holds, so otherwise it keeps whatever value it had before.
     */
    private String clientAndroidSyncInterval;
    private List<SelectItem> clientAndroidSyncIntervalItems;

    private String clientAndroidSmSecInstallationSourceHostedApkUrl;

    private List<SelectItem> androidManagementModeSelectItems;
    /**
     * The mode picked in the form. `checkIfLegacyWarningIsDisplayed` compares it against the
     * stored mode returned by `getCurrentlyUsedManagementMode`.
     */
    private String selectedAndroidManagementMode;
    /**
     * Set true only when the user leaves "enterprise" while the stored mode is neither "both" nor
     * "device". Every save path and the cancel action clear it.
     */
    private boolean legacyWarningDisplayed;



    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");

        // Runs before any customer property is read in the refresh below.
        super.init();

        refreshAndroidClientSettings();

        clientAndroidInstallationSources = Utilities.generateClientAndroidInstallationSourcesSelectItems();
        clientAndroidSyncIntervalItems = Utilities.generateClientAndroidSyncIntervalSelectItems();

        androidManagementModeSelectItems = Utilities.generateAndroidManagementModeSelectItems();

        // Each new view starts with the warning hidden.
        legacyWarningDisplayed = false;
    }

    public void refreshAndroidClientSettings() {
        LOGGER.debug("refreshAndroidClientSettings()");

        // Fields are reloaded from the customer, so unsaved form edits are dropped whenever this
        // runs.
        androidBaiduPushEnabled = customerProvider.getPropertyValueAsBoolean("android.baiduPushEnabled");

        String androidClientURL = customerProvider.getPropertyValue("androidClientUrl");
        String androidClientSmSecURL = customerProvider
                .getPropertyValue("androidClientSmSecUrl");

        // The source counts as hosted if either stored URL is non-empty and differs from the
        // system Play Store URL for its product. For example, an empty SMC URL plus an SmSec URL
        // equal to the SmSec store URL gives "playstore". Any non-empty SMC URL that differs from
        // the store URL gives "hosted".
        if ((!StringUtils.isEmpty(androidClientURL)
                && !androidClientURL.equals(mdmSystemConfig.getAndroidClientPlaystoreUrl()))
                || (!StringUtils.isEmpty(androidClientSmSecURL)
                        && !androidClientSmSecURL.equals(mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl()))) {
            clientAndroidInstallationSource = "hosted";
        } else {
            clientAndroidInstallationSource = "playstore";
        }

        // The APK URLs load whatever the source, so switching the form to hosted shows the last
        // stored values.
        clientAndroidInstallationSourceHostedApkUrl = customerProvider
                .getPropertyValue("androidClientApkUrl");
        clientAndroidSmSecInstallationSourceHostedApkUrl = customerProvider
                .getPropertyValue("androidClientSmSecApkUrl");
        if (checkShowAppSyncIntervalPanel()) {
            // "1440" is used when the customer has no stored interval.
            clientAndroidSyncInterval = CustomerUtils.getPropertyValueOrDefault(customerProvider.get(),
                    "android.ClientSyncInterval", "1440");
        }

        selectedAndroidManagementMode = CustomerUtils.getPropertyValueOrDefault(customerProvider.get(),
                "android.management.mode", "enterprise");
    }

    public boolean checkUpdateAndroidClientTab(boolean methodCallByUi) {
        // `methodCallByUi` is passed through unchanged; the save path passes false.
        return checkShowAndroidClientTab()
                && SecurityUtilities.hasUserSufficientRights("UPDATE_ANDROID_CLIENT_CONFIG",
                methodCallByUi);
    }

    public boolean checkShowAndroidClientTab() {
        // `&&` binds tighter than `||`. If the MTA check is false, the inner part reduces to
        // smcInCloud, smcAvailable or smSecAvailable. The whole condition is therefore (MTA in MTA
        // account, or any of those three) and both platform checks.
        return (sessionInformation.isMtaWorkingInMtaAccount() ||
                (userBean.isSmcInCloud() || (userBean.isSmcAvailable() || userBean.isSmSecAvailable()) &&
                        (userBean.isSmcInCloud() || !sessionInformation.isMtaWorkingInMtaAccount())))
                && isPlatformAndroidAvailable()
                && isPlatformAndroid();
    }

    public boolean checkShowAndroidManagementModePanel() {
        return userBean.isSmcAvailable();
    }

    public boolean checkShowAppSourcePanel() {
        if (userBean.isSmcAvailable() || userBean.isSmSecAvailable()) {
            // Central UI or core SMCaaS flips the rule, showing the panel outside an MTA account
            // instead of only inside one.
            if (systemProperties.isCentralUI() || mdmSystemConfig.getCoreSMCaaS()) {
                return !sessionInformation.isMtaWorkingInMtaAccount();
            }
            return sessionInformation.isMtaWorkingInMtaAccount();
        } else {
            return false;
        }
    }

    public boolean checkShowAppSourceUrlSmc() {
        return userBean.isSmcAvailable() && "hosted"
                .equals(clientAndroidInstallationSource);
    }

    public boolean checkShowAppSourceUrlSmsec() {
        return userBean.isSmSecAvailable()
                && "hosted".equals(clientAndroidInstallationSource);
    }

    public boolean checkShowAppSyncIntervalPanel() {
        return userBean.isSmcAvailable() && !sessionInformation.isMtaWorkingInMtaAccount();
    }

    public boolean checkShowBaiduCloudPushPanel() {
        if (userBean.isSmcAvailable() || userBean.isSmSecAvailable()) {
            return !sessionInformation.isMtaWorkingInMtaAccount();
        } else {
            return false;
        }
    }

    public boolean checkShowMandatoryFieldDescription() {
        return checkShowAppSourcePanel() && "hosted"
                .equals(clientAndroidInstallationSource);
    }

    /**
     * "enterprise" saves directly. Another selection saves only when the stored mode is already
     * "both" or "device". Otherwise, for example when the stored mode is "enterprise", it only
     * raises the warning and saves nothing here.
     */
    public void checkIfLegacyWarningIsDisplayed() {
        if (!"enterprise".equals(getSelectedAndroidManagementMode())) {
            String currentManagementModeString = getCurrentlyUsedManagementMode();
            if ("both".equals(currentManagementModeString) || "device".equals(currentManagementModeString)) {
                setLegacyWarningDisplayed(false);
                onSaveAndroidClientSettings();
            } else {
                setLegacyWarningDisplayed(true);
            }
        } else {
            setLegacyWarningDisplayed(false);
            onSaveAndroidClientSettings();
        }
    }

    protected String getCurrentlyUsedManagementMode() {
        // Reads the persisted mode, not the form field, with "enterprise" as default when the
        // property is unset.
        return CustomerUtils.getPropertyValueOrDefault(customerProvider.get(),
                "android.management.mode", "enterprise");
    }

    public void onCancelLegacyWarning() {
        setLegacyWarningDisplayed(false);
    }

    public void onSaveAndroidClientSettings() {
        LOGGER.debug("onSaveAndroidClientSettings()");

        // The rights check runs with `methodCallByUi` false, and any failure returns before
        // anything is written.
        if (!checkUpdateAndroidClientTab(false)) {
            return;
        }

        // Hosted URLs are validated only on MTA or central backends, the same condition under
        // which they are written below.
        if (isMtaOrCentralBackend() && !checkHostedApkUrl()) {
            return;
        }

        // All property writes happen inside this one callback on the customer that
        // `customerProvider` supplies.
        customerProvider.save(customer -> {
            customer.setProperty("android.management.mode",
                    getSelectedAndroidManagementMode());
            customer.setProperty("android.baiduPushEnabled",
                    BooleanParser.parseStringText(androidBaiduPushEnabled));

            // The stored values are read here so the helpers can skip writing properties that
            // would not change.
            String androidClientURL = customer.getPropertyValue("androidClientUrl");
            String androidClientAPKURL = customer.getPropertyValue("androidClientApkUrl");
            String androidClientSmSecURL = customer.getPropertyValue("androidClientSmSecUrl");
            String androidClientSmSecAPKURL = customer
                    .getPropertyValue("androidClientSmSecApkUrl");
            // Play Store restores the system store URLs. Hosted writes URLs only on MTA or central
            // backends, so elsewhere choosing hosted changes no URL property.
            if ("playstore".equals(clientAndroidInstallationSource)) {
                setSourceFromSystemConfig(customer, androidClientURL, androidClientSmSecURL);
            } else if (isMtaOrCentralBackend()) {
                setSourceFromUserInput(customer, androidClientAPKURL, androidClientSmSecAPKURL);
            }

            if (checkShowAppSyncIntervalPanel()) {
                customer.setProperty("android.ClientSyncInterval", clientAndroidSyncInterval);
            }

        });

        // reset the legacy warning status
        setLegacyWarningDisplayed(false);

        // Reload comes before refresh so the derived installation source and the other fields are
        // recomputed from the persisted values.
        customerProvider.reloadCustomer();
        refreshAndroidClientSettings();
        // Called last, after the customer has been reloaded.
        userBean.refresh();
    }

    protected boolean isMtaOrCentralBackend() {
        // Equivalent to `isCentralBackend() || isMtaInMtaCustomer()`, since the first operand's
        // extra condition is covered by the second.
        return (userBean.isMtaInMtaCustomer() && !systemProperties.isCentralBackend()) || systemProperties.isCentralBackend();
    }

    /**
     * For each available product, the hosted URL goes into both the APK URL property and the
     * client URL property. The comparison only skips an unchanged APK URL write; the client URL is
     * written every time. A stored null APK URL is always overwritten.
     */
    private void setSourceFromUserInput(Customer customer, String androidClientAPKURL,
            String androidClientSmSecAPKURL) {
        if (userBean.isSmcAvailable()) {
            if (androidClientAPKURL == null || !androidClientAPKURL.equals(clientAndroidInstallationSourceHostedApkUrl)) {
                customer.setProperty("androidClientApkUrl",
                        clientAndroidInstallationSourceHostedApkUrl);
            }

            customer.setProperty("androidClientUrl",
                    clientAndroidInstallationSourceHostedApkUrl);
        }

        if (userBean.isSmSecAvailable()) {
            if (androidClientSmSecAPKURL == null
                    || !androidClientSmSecAPKURL.equals(clientAndroidSmSecInstallationSourceHostedApkUrl)) {
                customer.setProperty("androidClientSmSecApkUrl",
                        clientAndroidSmSecInstallationSourceHostedApkUrl);
            }
            customer.setProperty("androidClientSmSecUrl",
                    clientAndroidSmSecInstallationSourceHostedApkUrl);
        }
    }

    private void setSourceFromSystemConfig(Customer customer, String androidClientURL,
            String androidClientSmSecURL) {
        // `equals` is called on the system value, so a stored null URL compares unequal and is
        // replaced without error.
        if (!mdmSystemConfig.getAndroidClientPlaystoreUrl().equals(androidClientURL)) {
            customer.setProperty("androidClientUrl",
                    mdmSystemConfig.getAndroidClientPlaystoreUrl());
        }
        if (!mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl().equals(androidClientSmSecURL)) {
            customer.setProperty("androidClientSmSecUrl",
                    mdmSystemConfig.getAndroidClientSmSecPlaystoreUrl());
        }
    }

    /**
     * Skips all validation for "playstore". Otherwise it checks SMC and SmSec separately without
     * stopping at the first failure, so both fields can get errors from one save. `new URL` only
     * checks the syntax and a known protocol; it does not contact the host.
     */
    private boolean checkHostedApkUrl() {
        boolean urlsValid = true;
        if (!"playstore".equals(clientAndroidInstallationSource)) {
            if (userBean.isSmcAvailable()) {
                try {
                    new URL(clientAndroidInstallationSourceHostedApkUrl);
                } catch (MalformedURLException mURLE) {
                    LOGGER.error("hosted client apk URL not valid");

                    // The same message key serves as both the summary and the detail.
                    Utilities.addErrorToComponent(CMP_ID_SMC_HOSTED_APK_URL,
                            "url_not_invalid",
                            "url_not_invalid",
                            FacesMessage.SEVERITY_ERROR);
                    urlsValid = false;
                }
            }
            if (userBean.isSmSecAvailable()) {
                try {
                    new URL(clientAndroidSmSecInstallationSourceHostedApkUrl);
                } catch (MalformedURLException mURLE) {
                    LOGGER.error("hosted client apk URL not valid");

                    Utilities.addErrorToComponent(CMP_ID_SMSEC_HOSTED_APK_URL,
                            "url_not_invalid",
                            "url_not_invalid",
                            FacesMessage.SEVERITY_ERROR);
                    urlsValid = false;
                }
            }
        }
        return urlsValid;
    }

    public String getClientAndroidInstallationSource() {
        return clientAndroidInstallationSource;
    }

    public void setClientAndroidInstallationSource(String clientAndroidInstallationSource) {
        this.clientAndroidInstallationSource = clientAndroidInstallationSource;
    }

    public List<SelectItem> getClientAndroidInstallationSources() {
        return clientAndroidInstallationSources;
    }

    public String getClientAndroidInstallationSourceHostedApkUrl() {
        return clientAndroidInstallationSourceHostedApkUrl;
    }

    public void setClientAndroidInstallationSourceHostedApkUrl(String clientAndroidInstallationSourceHostedApkUrl) {
        this.clientAndroidInstallationSourceHostedApkUrl = clientAndroidInstallationSourceHostedApkUrl;
    }

    /**
     * The page uses these values for the source options; they must stay equal to the literals
     * compared in refresh, save and validation.
     */
    public String getPlaystoreSource() {
        return "playstore";
    }

    public String getHostedApkSource() {
        return "hosted";
    }

    public boolean isAndroidBaiduPushEnabled() {
        return androidBaiduPushEnabled;
    }

    public void setAndroidBaiduPushEnabled(boolean androidBaiduPushEnabled) {
        this.androidBaiduPushEnabled = androidBaiduPushEnabled;
    }

    public void setClientAndroidSyncInterval(String clientAndroidSyncInterval) {
        this.clientAndroidSyncInterval = clientAndroidSyncInterval;
    }

    public String getClientAndroidSyncInterval() {
        return clientAndroidSyncInterval;
    }

    public List<SelectItem> getClientAndroidSyncIntervalItems() {
        return clientAndroidSyncIntervalItems;
    }

    public String getClientAndroidSmSecInstallationSourceHostedApkUrl() {
        return clientAndroidSmSecInstallationSourceHostedApkUrl;
    }

    public void setClientAndroidSmSecInstallationSourceHostedApkUrl(
            String clientAndroidSmSecInstallationSourceHostedApkUrl) {
        this.clientAndroidSmSecInstallationSourceHostedApkUrl = clientAndroidSmSecInstallationSourceHostedApkUrl;
    }

    public List<SelectItem> getAndroidManagementModeSelectItems() {
        return androidManagementModeSelectItems;
    }

    public void setAndroidManagementModeSelectItems(
            List<SelectItem> androidManagementModeSelectItems) {
        this.androidManagementModeSelectItems = androidManagementModeSelectItems;
    }

    public String getSelectedAndroidManagementMode() {
        return selectedAndroidManagementMode;
    }

    /**
     * The form writes this value before `checkIfLegacyWarningIsDisplayed` reads it; it reaches the
     * customer only through a save.
     */
    public void setSelectedAndroidManagementMode(String selectedAndroidManagementMode) {
        this.selectedAndroidManagementMode = selectedAndroidManagementMode;
    }

    public boolean isLegacyWarningDisplayed() {
        return legacyWarningDisplayed;
    }

    /**
     * Besides the page, save and cancel also reset this flag.
     */
    public void setLegacyWarningDisplayed(boolean legacyWarningDisplayed) {
        this.legacyWarningDisplayed = legacyWarningDisplayed;
    }
}
